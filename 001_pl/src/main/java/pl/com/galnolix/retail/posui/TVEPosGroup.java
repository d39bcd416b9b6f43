/*
 * Edits the name of one POS group in a modal, fixed-size dialog. The constructor stores keys,
 * icons, fonts and the IPosGroupEditor. create then builds the name field, the OK and Cancel
 * buttons and a keyboard context. After that, setKeyboardContext binds the up and down keys to
 * focus moves and installs the context. Typing pushes the name into the editor at once. OK calls
 * acceptChanges and Cancel calls cancelChanges. Both close the container, drop the editor and
 * container references and clear the keyboard context, so after closing the object holds no
 * editor.
 */
package pl.com.galnolix.retail.posui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.pos.IPosGroupEditor;
import pl.com.galnolix.retail.pos.PosPrinterActionException;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Class to edit POS Group.
 */
public class TVEPosGroup implements IVisualEditor {

	/**
	 *  Key for accept changes and go to previous form
	 */
	private IVirtualKey locStdAcceptAll = null;
	
	/**
	 *  Key to exit from this form
	 */
	private IVirtualKey locStdCancel = null;
	
	/**
	 *  Moving UP cursor
	 */
	private IVirtualKey locStdUP = null;		
	
	/**
	 *  Moving DOWN cursor
	 */
	private IVirtualKey locStdDown = null;
	

	private static final long serialVersionUID = 1L;
	/**
	 * Set by create and cleared to null when the dialog closes.
	 */
	private IVisualEditorContainer locCont = null;
	/**
	 * Set in the constructor and cleared to null once the dialog is accepted or cancelled.
	 */
	private IPosGroupEditor posEditor = null;

	private JTextField nameTxt = null;
	
	private TIconedKeyButton okBtn = null;
	private TIconedKeyButton cancelBtn = null;

	private final IUiToolkit locUiToolkit;
	private IVirtualIcon locIconYes = null;
	private IVirtualIcon locIconCancel = null;
	
	private Font locLblFont = null;
	private Font locTxtFont = null;

	/**
	 * Built in create. It is shared by both buttons and the up and down actions.
	 */
	private TKbdContext locContext;

	
	public TVEPosGroup( 
			IUiToolkit locUiToolkit, 
			IPosGroupEditor posEditor,
			IVirtualKey locStdAcceptAll, 
			IVirtualKey locStdCancel,
			IVirtualKey locStdUP,
			IVirtualKey locStdDown,
			IVirtualIcon locIconYes, 
			IVirtualIcon locIconCancel, 
			Font locLblFont, 
			Font locTxtFont )
	{
		this.posEditor = posEditor;
		this.locStdAcceptAll = locStdAcceptAll;
		this.locStdCancel = locStdCancel;
		this.locStdUP = locStdUP;
		this.locStdDown = locStdDown;
		this.locUiToolkit = locUiToolkit;
		this.locIconYes = locIconYes;
		this.locIconCancel = locIconCancel;
		this.locLblFont = locLblFont;
		this.locTxtFont = locTxtFont;		
	}


	/**
	 * Accept all entered data and store the POS group
	 */
	private void accept()
	{
		// The text is copied again even though the document listener already keeps the editor in
		// step with the field.
		posEditor.setName( nameTxt.getText() );

		// Accept the changes and store them
		try {
			posEditor.acceptChanges();
		} catch ( PosPrinterActionException e )
		{
			// On failure the dialog stays open with the error shown and the editor kept, so the
			// user can fix the name and press OK again.
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEPosGroup.Blad"), e.getMessage());
			return;
		}

		// Close dialog
		if ( locCont != null )
			locCont.close();
		posEditor = null;
		locCont = null;
		
		// The context is cleared after closing, so keys no longer reach this dialog's buttons.
		clearKeyboardContext();
	}
	
	@Override
	public void cancel(boolean closeall) throws EVisualEditingException {
		// Discards pending edits first, then closes the dialog with the same steps as accept.
		posEditor.cancelChanges();
		// Close dialog
		if ( locCont != null )
			locCont.close();
		posEditor = null;
		locCont = null;
		
		clearKeyboardContext();
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// Always throws, so this editor never supplies a size hint.
		throw new EVisualEditingException( "" );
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

	private void onBtnUp() {
		// Relies on create having set locCont.
		locCont.prevFocus();
	}

	private void onBtnDown() {
		locCont.nextFocus();
	}

	@Override
	public void create(IVisualEditorContainer locCont) throws EVisualEditingException {

		// A new context is made on each create. Both buttons register their keys in it, and
		// setKeyboardContext later adds the up and down actions to the same one.
		locContext = new TKbdContext();
		
	    this.locCont = locCont;

	    this.locCont.getContentPane().setLayout(new BorderLayout());

	    // Add buttons panel
	    JPanel btnPanel1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
	    // "OK" button 
		okBtn= locUiToolkit.createIconedKeyButton(locIconYes, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
		okBtn.setVirtualKey( locStdAcceptAll.getKeyDefinitions(), locContext, locStdAcceptAll.getKeyText());
	    okBtn.setText( Messages.getInstance().getString("TVEPosGroup.Zapisz")  );
	    okBtn.addActionListener( 
	    		new ActionListener() {
	    			// handle the button pressed event
	    			public void actionPerformed(ActionEvent e) 
	    			{
	    				accept();
	    			}	    			
	    		}
	    );
	    btnPanel1.add(okBtn);
	    
	    // "Cancel" button 
		cancelBtn= locUiToolkit.createIconedKeyButton(locIconCancel, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
		cancelBtn.setVirtualKey( locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
		cancelBtn.setText( Messages.getInstance().getString("TVEPosGroup.Anuluj")  );
		cancelBtn.addActionListener( 
	    		new ActionListener() {
	    			// handle the button pressed event
	    			public void actionPerformed(ActionEvent e)
	    			{
	    				try {
							// cancel does not read its flag. As written, it does not throw the
							// caught exception.
							cancel( false );
						} catch (EVisualEditingException e1) {
							// Do nothing
						}
	    			}	    			
	    		}
	    );
	    btnPanel1.add(cancelBtn);
	    this.locCont.getContentPane().add(btnPanel1, BorderLayout.SOUTH);

	    // Add main panel
	    JPanel mainPanel = new JPanel(new BorderLayout());
	    
	    JPanel editPanel = new JPanel( new SpringLayout() );
	    // The field starts with the editor's current name.
	    nameTxt = getStandartTextField( 20, posEditor.getName(), true );
	    nameTxt.getDocument().addDocumentListener( new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent de)
			{
				try {
					// Reads the whole document, so each insert sends the full current name. For
					// example, typing "B" after "A" sends "AB". Asking for the range 0 to length
					// cannot raise BadLocationException.
					posEditor.setName( de.getDocument().getText( 0, de.getDocument().getLength() ) );					
				} catch (BadLocationException e) {
				}				
			}

			@Override
			public void removeUpdate(DocumentEvent de)
			{
				try {
					posEditor.setName( de.getDocument().getText( 0, de.getDocument().getLength() ) );					
				} catch (BadLocationException e) {
				} 
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				// Do nothing
			}
		
		});
	    editPanel.add( getStandartLabel( Messages.getInstance().getString("TVEPosGroup.Nazwa") ) );
	    editPanel.add( nameTxt );
	    // The panel now holds exactly the label and the field, so the grid is one row of two
	    // columns.
	    TSpringUtilities.makeCompactGrid( editPanel, 1, editPanel.getComponentCount(), 10, 10, 10, 10 );
	    mainPanel.add( editPanel, BorderLayout.CENTER );
		this.locCont.getContentPane().add( mainPanel, BorderLayout.CENTER );
	    this.locCont.setTitle(Messages.getInstance().getString("TVEPosGroup.Grupa_kas")); 
	}

	
	JLabel getStandartLabel( String txt )
	{
		JLabel label = new JLabel( txt, JLabel.RIGHT );
		label.setFont( locLblFont );
		return label;
	}

	JTextField getStandartTextField( int numCh, String content, boolean isEditable )
	{
		JTextField txt = new JTextField( 10 );
		txt.setText( content );
		txt.setFont( locTxtFont );
		txt.setEditable( isEditable );
		return txt;		
	}


	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		// Always throws, giving the container no component to focus.
		throw new EVisualEditingException( "" );
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public void setKeyboardContext() {
		// Does nothing before create, because the context is built there.
		if ( locContext != null )
		{
			locContext.addAction( locStdUP.getKeyDefinitions(), new IExternalAction()
			{
				@Override
				public boolean executeAction(Component comp, int keyCode, KeyEvent ke) {
					// Acts only when the code equals KeyEvent.KEY_RELEASED. It returns true for
					// every code.
					if ( keyCode == KeyEvent.KEY_RELEASED )
						onBtnUp();
					return true;
				}
			});
			locContext.addAction( locStdDown.getKeyDefinitions(), new IExternalAction()
			{
				@Override
				public boolean executeAction(Component comp, int keyCode, KeyEvent ke) {
					if ( keyCode == KeyEvent.KEY_RELEASED )
						onBtnDown();
					return true;
				}
			});
			// Installs the combined context on the toolkit keyboard. clearKeyboardContext removes
			// it again.
			locUiToolkit.getKeyboard().setContext( locContext );
		}
	}


	@Override
	public void clearKeyboardContext() {
		// Clears whatever context the keyboard holds, not only this dialog's.
		locUiToolkit.getKeyboard().clearContext();
	}


	/**
	 * Visibility changes need no action here.
	 */
	@Override
	public void onVisibilitySet(boolean visible) {
	}

}
