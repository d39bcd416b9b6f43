/*
 * Edits a single product group in a modal dialog. The constructor only stores the editor, keys,
 * icons and fonts, and create builds the form inside the given container. The name field, plus an
 * external id field when the editor supports one, is filled from the IProductGroupEditor. Save
 * writes the fields back and calls acceptChanges, while Cancel calls cancelChanges. Both paths
 * close the container, drop the editor and container references and clear the keyboard context, so
 * one instance serves one editing session. create must run before setKeyboardContext, because the
 * TKbdContext that receives the key bindings is made in create.
 */
package pl.com.galnolix.retail.productui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.product.IProductGroupEditor;
import pl.com.galnolix.retail.product.ProductEditingException;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEProductGroup implements IVisualEditor {

	/**
	 * Stays null unless create added the external id panel; ok uses that null to skip
	 * setExternalId.
	 */
	private JTextField ExtIdTxt = null;
	/**
	 * Made fresh in each create call. The Save and Cancel buttons bind their virtual keys into it,
	 * and setKeyboardContext adds the up/down focus actions before installing it.
	 */
	private TKbdContext locContext;

	private Font	locLabelFont = null;
	private Font	locTextFieldFont = null;

	private  IVirtualKey  	locStdAcceptAll = null;
	private  IVirtualKey  	locStdCancel = null;
	private  IVirtualKey 	locStdUP = null;
	private  IVirtualKey 	locStdDown = null;
	
	private  IVirtualIcon   locIconYes = null;
	private  IVirtualIcon   locIconCancel = null;

	private IVisualEditorContainer locCont = null;
	private IProductGroupEditor pgEditor = null;
	
	/**
	 * This initial field is replaced by a 20-column one in create, so ok reads the text the user
	 * actually sees.
	 */
	private JTextField edTxt 		= new JTextField(10);

	private TIconedKeyButton okBtn		= null;
	private TIconedKeyButton cancelBtn	= null;
	
	private final IUiToolkit  locUiToolkit;

	public TVEProductGroup(IUiToolkit uiToolkit, 
			IProductGroupEditor productGroupEditor,
			IVirtualKey virtualStdAcceptAll,
			IVirtualKey virtualStdCancel,
			IVirtualKey virtualStdUP,
			IVirtualKey virtualStdDown,
			IVirtualIcon virtualIconYes,
			IVirtualIcon virtualIconCancel,
			Font labelFont,
			Font textFieldFont
			) {

		pgEditor = productGroupEditor;

		locStdUP  	= virtualStdUP;
		locStdDown  	= virtualStdDown;
		
		locStdAcceptAll = virtualStdAcceptAll;
		locStdCancel = virtualStdCancel;

		locUiToolkit = uiToolkit;
		locIconYes = virtualIconYes;
		locIconCancel = virtualIconCancel;

		locLabelFont = labelFont;
		locTextFieldFont = textFieldFont;
	}

	/**
	 * Save handler. The name is written to the editor before the try, so it is set even if the
	 * external id write or acceptChanges then fails. On ProductEditingException the error is
	 * logged and shown and the method returns early, leaving the dialog open with the editor still
	 * attached so the user can correct the input and save again.
	 */
	private void ok() {
		pgEditor.setName(edTxt.getText());

		try {
			if(ExtIdTxt != null) {
				pgEditor.setExternalId(ExtIdTxt.getText());
			}
			pgEditor.acceptChanges();
		} catch (ProductEditingException peex) {
			locUiToolkit.getLog().logEvent(Level.SEVERE, "", peex);
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductGroup.Blad"),
					Messages.getInstance().getString("TVEProductGroup.Blad_podczas_zapisu_asortymentu"), peex);
			return;
		}

		// Reached only after a successful accept; clearing the editor and container here ends the
		// session in the same way cancel does.
		if(locCont!= null) {
			locCont.close();
		}
		pgEditor = null;
		locCont = null;
		clearKeyboardContext();
	}

	/**
	 * Discards the editor's changes and then closes in the same way ok does; the hard flag is not
	 * consulted.
	 */
	@Override
	public void cancel(boolean hard) throws EVisualEditingException {
		pgEditor.cancelChanges();

		if(locCont!= null) {
			locCont.close();
		}
		pgEditor = null;
		locCont = null;
		clearKeyboardContext();
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		throw new EVisualEditingException(Messages.getInstance().getString(""));
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	/**
	 * Builds the label/field pair for the external id. Calling it also assigns ExtIdTxt, which is
	 * what enables the external id write in ok. The grid size comes from the component count: 2
	 * components / 2 = 1 row of 2 columns.
	 */
	private JPanel createExternalIdPanel(String pExternalId) {
		JPanel locPanel = null;
		JLabel locLabel = null;

		locLabel = new JLabel(Messages.getInstance().getString("TVEProductGroup.Zewnetrzny_identyfikator"));
		locPanel = new JPanel(new SpringLayout());
		ExtIdTxt = new JTextField(10);

		locLabel.setFont(locLabelFont);
		ExtIdTxt.setFont(locTextFieldFont);
		ExtIdTxt.setText(pExternalId);

		locPanel.add(locLabel);
		locPanel.add(ExtIdTxt);

		locPanel.setBorder(BorderFactory.createTitledBorder(""));
		TSpringUtilities.makeCompactGrid(locPanel,locPanel.getComponentCount()/2, 2, 10, 10, 10, 10);	    
		return locPanel;

	}

	@Override
	public void create(IVisualEditorContainer container) throws EVisualEditingException {
		JPanel locP   = null;
		JPanel locPan = null;
		JPanel locPanLabel = null;

		JLabel locLabel = null;

		locCont = container;

		locContext = new TKbdContext();

		// BorderLayout: the buttons go SOUTH, and the name panel, with the optional external id
		// panel below it, goes CENTER.
		locCont.getContentPane().setLayout(new BorderLayout());

		//panel dolny
		locP   = new JPanel(new FlowLayout(FlowLayout.CENTER));

		okBtn = locUiToolkit.createIconedKeyButton(locIconYes, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

		// Binding the accept key into locContext lets the keyboard trigger Save once
		// setKeyboardContext installs the context.
		okBtn.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext, locStdAcceptAll.getKeyText());
		okBtn.setText(Messages.getInstance().getString("TVEProductGroup.Zapisz"));
		okBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				ok();
			}
		});
		locP.add(okBtn);

		cancelBtn = locUiToolkit.createIconedKeyButton(locIconCancel, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
		cancelBtn.setText(Messages.getInstance().getString("TVEProductGroup.Anuluj"));
		cancelBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				try {
					// Takes the same path as the cancel key: cancelChanges, close, then clear the
					// keyboard context.
					cancel(false);
				} catch (EVisualEditingException e) {
				}
			}
		});

		locP.add(cancelBtn);

		locCont.getContentPane().add(locP,BorderLayout.SOUTH);

		locPan 		= new JPanel(new SpringLayout());

		locLabel		= new JLabel(Messages.getInstance().getString("TVEProductGroup.Nazwa"),SwingConstants.TRAILING);
		locLabel.setFont(locLabelFont);

		edTxt 		= new JTextField(20);
		edTxt.setFont(locTextFieldFont);
		edTxt.setText(pgEditor.getName());

		locPan.add(locLabel);
		locPan.add(edTxt);

		TSpringUtilities.makeCompactGrid(locPan,

				1, 2, //rows, cols
				10, 10,        //initX, initY
				10, 10);       //xPad, yPad

		locPanLabel = new JPanel(new BorderLayout());
		locPanLabel.add(locPan,BorderLayout.CENTER);
		
		// The external id panel is added only when the editor supports it; otherwise ExtIdTxt
		// stays null.
		if(pgEditor.isExternalIdSupported()) locPanLabel.add(createExternalIdPanel(pgEditor.getExternalId()),BorderLayout.SOUTH);

		locCont.getContentPane().add(locPanLabel, BorderLayout.CENTER);
		  
		// The title is the localized label followed directly by the current name, with no
		// separator added here.
		locCont.setTitle(Messages.getInstance().getString("TVEProductGroup.Asortyment")+ pgEditor.getName());
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	@Override
	public void setKeyboardContext() {
		// Does nothing before create, since locContext is only made there.
		if(locContext != null) {

			locContext.addAction(locStdUP.getKeyDefinitions(),new IExternalAction() {
				@Override
				public boolean executeAction(Component pSource, int pVKeyCode, KeyEvent pVKeyEvent) {
					// Focus moves only when the code equals KEY_RELEASED, but the action returns
					// true whatever the code is.
					if(pVKeyCode == KeyEvent.KEY_RELEASED) {
						onBtnUp();
					}

					return true;
				}}
			);

			
			locContext.addAction(locStdDown.getKeyDefinitions(),new IExternalAction() {
				@Override
				public boolean executeAction(Component pSource, int pVKeyCode, KeyEvent pVKeyEvent) {
					if(pVKeyCode == KeyEvent.KEY_RELEASED) {
						onBtnDown();
					}

					return true;
				}}
			);

			locUiToolkit.getKeyboard().setContext(locContext);
		}
	}

	@Override
	public void clearKeyboardContext() {
		// Called by both ok and cancel when the dialog closes, so the keys bound in locContext
		// stop acting.
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public void onVisibilitySet(boolean visible) {
	}

	private void onBtnUp() {
		locCont.prevFocus();
	}

	private void onBtnDown() {
		locCont.nextFocus();
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}
}
