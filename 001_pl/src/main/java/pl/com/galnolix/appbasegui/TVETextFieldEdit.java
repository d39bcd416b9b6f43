/*
 * Shows a modal dialog with a prompt label and one text field prefilled with the given text, plus
 * OK and Cancel buttons and, if requested, an on-screen alphanumeric keypad. OK copies the field's
 * text into locText and sets the accepted flag before closing. Cancel clears the flag and closes,
 * so getText keeps the initial text or the last accepted one. create builds the keyboard context
 * in which the buttons register their keys, so setKeyboardContext installs those bindings only
 * after create has run.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

public class TVETextFieldEdit implements IVisualEditor {
	
	private IVisualKeypad virtKeyPad = null;
	
	private String locText="";
	private Font locFldFont=null;
	private String locPrompt="";
	private String locTitle="";
	private boolean locUseVirtualKbd=true;
	private boolean locIsAccepted=false;
	private Component focusedComp = null;
	private JTextField FldEditTxt = new JTextField(10);
	
	private IVirtualKey locStdOk= null,locStdCancel=null;
	private IVirtualIcon locIconOk=null,locIconCancel=null;
	private IUiToolkit locUiToolkit= null;
	
	private IVisualEditorContainer locCont=null;
	
	/**
	 * Replaced in create, with the keypad when locUseVirtualKbd is set and without it otherwise.
	 */
	private TKbdContext locContext = new TKbdContext();
	
	public TVETextFieldEdit(IUiToolkit locUiToolkit,
							IVirtualKey locStdOk,IVirtualIcon locIconOk,
							IVirtualKey locStdCancel,IVirtualIcon locIconCancel,
							Font locFldFont,
							String locPrompt,
							String locTitle,
							String locText,
							boolean locUseVirtualKbd){
	super();	
	
	this.locUiToolkit=locUiToolkit;
	
	this.locStdOk=locStdOk;
	this.locStdCancel=locStdCancel;
	
	this.locIconOk= locIconOk;
	this.locIconCancel=locIconCancel;
	
	this.locText=locText;
	this.locFldFont=locFldFont;
	this.locPrompt=locPrompt;
	this.locTitle=locTitle;
	this.locUseVirtualKbd=locUseVirtualKbd;
	
	
	}


	/**
	 * @return  the locIsAccepted
	 */
	public boolean getIsAccepted() {
		return locIsAccepted;
	}

	public String getText() {
		return locText;
	}	

	@Override
	public void create(final IVisualEditorContainer container) throws EVisualEditingException {
		
		this.locCont=container;
				
		this.locCont.getContentPane().setLayout(new BorderLayout()); 	      
		FldEditTxt = this.locUiToolkit.createRightAlignedNonFocusableTextField();
        FldEditTxt.setBackground(Color.WHITE); 	        
	    FldEditTxt = new JTextField(10);
	    this.FldEditTxt.setFont(locFldFont);
			
		this.FldEditTxt.setText(locText);
		
		JPanel cenPnl=new JPanel(new SpringLayout());
		JLabel lab=new JLabel(locPrompt,SwingConstants.RIGHT);
		lab.setFont(locFldFont);
		
		cenPnl.add(lab);
		cenPnl.add(FldEditTxt);
	    
	    // The text field is the component passed to createAlfaNumKeypad below, so this assignment
	    // has to come before the keypad is created.
	    focusedComp = FldEditTxt;
	    
	     
	    if(locUseVirtualKbd){
		     try {
				virtKeyPad = locUiToolkit.createAlfaNumKeypad(null, focusedComp, false, false, false);
			} catch (Exception e) {
				// Any failure creating the keypad is rethrown as EVisualEditingException with the
				// original exception as cause.
				throw new EVisualEditingException(e.getMessage(),e);
			}
			locContext = new TKbdContext(virtKeyPad);
	    } else {
	    	locContext = new TKbdContext();
	    }
	   

		/*
		 * current mode button pane
		 */
		JPanel buttonsPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonsPane.setLayout(new BorderLayout());

		/*
		 * buttons
		 */
		JPanel buttonsBar = new JPanel(new FlowLayout(FlowLayout.CENTER));

		TIconedKeyButton btn=locUiToolkit.createIconedKeyButton(this.locIconOk, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btn.setText(Messages.getInstance().getString("TVETextFieldEdit.Zatwierdz")); //$NON-NLS-1$
		// Registers the OK key in locContext, which must already be the context created above.
		btn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
		btn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				accept();
			}

		});
		
		buttonsBar.add(btn);
		
		TIconedKeyButton btnCancel = locUiToolkit.createIconedKeyButton(this.locIconCancel, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnCancel.setText(Messages.getInstance().getString("TVETextFieldEdit.Anuluj")); //$NON-NLS-1$
		btnCancel.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
		btnCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				
					try {
						// cancel ignores canwarn here, and a failure is shown through the
						// toolkit's error message.
						cancel(false);
					} catch (EVisualEditingException e) {
						locUiToolkit.showErrorMessage("", e.getMessage(),e); //$NON-NLS-1$
					}
				
			}

		});
		buttonsBar.add(btnCancel);

		buttonsPane.add(buttonsBar, BorderLayout.SOUTH);

		this.locCont.getContentPane().add(buttonsPane, BorderLayout.SOUTH);
		
		// From here on, getFocusedComponent returns the OK button, not the text field.
		focusedComp = btn;

		if (locUseVirtualKbd) {
			buttonsPane.add(virtKeyPad.getKeypadComponent(), BorderLayout.NORTH);
		}	
	    
	    
	    // Lays out the label and the field as one row of two cells with 10-pixel padding and gaps.
	    TSpringUtilities.makeCompactGrid(cenPnl,1,2,10, 10, 10, 10);
	        
		this.locCont.getContentPane().add(cenPnl,BorderLayout.NORTH);
		this.locCont.setTitle(locTitle);
		
		
	}



	private void accept() {
		// locText changes only here, so a cancelled edit leaves getText returning the previous
		// value.
		this.locText=FldEditTxt.getText();
		this.locIsAccepted=true;
		locCont.close();
	}

	@Override
	public void setKeyboardContext() {
	
		locUiToolkit.getKeyboard().setContext(locContext);	
		
	}
	
	@Override
	public void clearKeyboardContext() {
		
		locUiToolkit.getKeyboard().clearContext();
	}

	
	@Override
	public void cancel(boolean canwarn) throws EVisualEditingException {
		// Closes whatever canwarn is; locCont is set only in create, so create must have run.
		this.locIsAccepted=false;
		locCont.close();
	}


	@Override
	public Component getFocusedComponent() throws EVisualEditingException {		
		return this.focusedComp;
	}


	@Override
	public Point getHintLocation() {
		
		return null;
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
	public Dimension getHintSize() throws EVisualEditingException {		
		// Always throws, so no size hint is ever returned.
		throw new EVisualEditingException(""); //$NON-NLS-1$
	}


	@Override
	public void onVisibilitySet(boolean visible) {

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
