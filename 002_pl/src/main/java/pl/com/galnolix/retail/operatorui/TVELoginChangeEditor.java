/*
 * Shows a modal dialog for changing an operator's login identifier, password and ID card code; the
 * password must be typed twice. create() builds the buttons and the labelled fields, and stores
 * the container and a new keyboard context that later methods rely on. setKeyboardContext() routes
 * barcode and magnetic-card reads into the card field and binds the up and down keys to focus
 * moves. clearKeyboardContext() undoes those routes. The OK button runs accept(), which checks the
 * input, optionally records the changes in a monitoring change set, writes the values into the
 * operator editor and closes the dialog.
 */
package pl.com.galnolix.retail.operatorui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.barcodereader.BarcodeListener;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.retail.operators.EOperatorException;
import pl.com.galnolix.retail.operators.IOperatorEditor;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Edytor operatora logującego się do systemu
 *
 */
class TVELoginChangeEditor implements IVisualEditor, BarcodeListener, 
                                                       IMsrListener{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Set only in create(); accept(), cancel() and the focus moves all dereference it, so they
	 * work only after create() has run.
	 */
	private IVisualEditorContainer locCont = null;
	private TIconedKeyButton okBtn;
	private TIconedKeyButton cancelBtn;
	
	/**
	 * Receives the edited values only in accept(); until then the fields hold copies taken in
	 * create().
	 */
	private IOperatorEditor editor = null;
	private JTextField IdentyfTxt = new JTextField(15);
    private JPasswordField Haslo1Txt = new JPasswordField(10);
    private JPasswordField Haslo2Txt = new JPasswordField(10);
    /**
     * Declared as a plain text field but built as a password field, so the card code is masked on
     * screen.
     */
    private JTextField IdCardTxt = new JPasswordField(20);

	/**
	 * The four keys are read from the configuration once, in the constructor, and are bound to
	 * buttons or actions later in create() and setKeyboardContext().
	 */
	private IVirtualKey locStdAcceptAll = null;
	private IVirtualKey locStdCancel = null;
	private IVirtualKey locStdUP = null;
	private IVirtualKey locStdDown = null;
	
	private final IUiToolkit locUiToolkit;
	
	private IVEOperatorListConfig locCfg = null;

	/**
	 * Created anew in each create(); the OK and Cancel virtual keys are bound into it, and
	 * setKeyboardContext() adds the up and down keys before installing it on the keyboard.
	 */
	private TKbdContext locContext;

	/**
	 * Null disables change logging; createLoginChange in TVEOperatorFactory always passes null.
	 */
	private TMonChangeSet locMonChangeset = null;


	/**
	 * 
	 * @param aUiToolkit interfejs narzędzi
	 * @param aEditor edytowany obiekt
	 * @param aCfg konfiguracja operatorów
	 * @param aMonChangeset opcjonalnie zestaw zmian do opisu w dzienniku, lub null, jeśli dziennik nie jest wymagany
	 */
	TVELoginChangeEditor( 	  IUiToolkit aUiToolkit
							, IOperatorEditor aEditor
							, IVEOperatorListConfig aCfg
							, TMonChangeSet aMonChangeset) {
		super();
		this.editor = aEditor;
		this.locCfg = aCfg;
		this.locStdAcceptAll = locCfg.getKeyAcceptAll();
		this.locStdCancel = locCfg.getKeyCancel();
		this.locUiToolkit = aUiToolkit;
		this.locStdDown = locCfg.getKeyCursorDown();
		this.locStdUP = locCfg.getKeyCursorUp();
		this.locMonChangeset = aMonChangeset;
	}

	/**
	 * Validates the passwords, logs any changes, writes the name, password and card code into the
	 * editor in that order, then closes; any early return leaves the dialog open.
	 */
	private void accept() {
        String p1 = new String (Haslo1Txt.getPassword());
        String p2 = new String (Haslo2Txt.getPassword());
        // compareTo returns 0 only for identical character sequences, so "abc" against "abC" is
        // rejected as different.
        if (p1.compareTo(p2) != 0){
            locUiToolkit.showInfoMessage("", Messages.getInstance().getString("TVELoginChangeEditor.Wpisane_hasla_sa_rozne"));
            return;
        }
        // Checked after the equality test, so two empty fields pass the first check and are
        // stopped here.
        if (p1.length() == 0) {
            locUiToolkit.showInfoMessage("", Messages.getInstance().getString("TVELoginChangeEditor.Haslo_nie_moze_byc_puste"));
            return;
		}

		// Comparisons run before any setter, so the editor still reports the old values; the
		// password is never put into the change set.
		if(locMonChangeset != null){
			//nazwa (identyfikator)
			if(!editor.getName().equals(IdentyfTxt.getText()))
				locMonChangeset.addChange(editor.getName(), IdentyfTxt.getText(), TVEOperatorFactory.TMonOperatorChangeTypes.login);
			//kod karty
			try{
				// If reading the old card code fails, the error is only logged and saving goes on
				// without a card-code change entry.
				if(!editor.getIdCardCode().equals(IdCardTxt.getText()))
					locMonChangeset.addChange(editor.getIdCardCode(), IdCardTxt.getText(), TVEOperatorFactory.TMonOperatorChangeTypes.cardCode);
			}catch (EOperatorException eOE){
				locUiToolkit.getLog().logEvent(Level.SEVERE, eOE.getMessage(), eOE);
			}
		}
		// The name is written before the password; if setPasswd throws, the new name is already in
		// the editor while the card code is not, and the dialog stays open.
		editor.setName(IdentyfTxt.getText());
        
        try {
			editor.setPasswd(p1);
		} catch (Exception e) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVELoginChangeEditor.Blad"),
					Messages.getInstance().getString("TVELoginChangeEditor.Blad_podczas_kodowania_hasla")
					, e);
			return;
		}
        editor.setIdCardCode(IdCardTxt.getText());
        
        
        // Reached only when every setter succeeded.
        locCont.close();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galnolix.appbasegui.IVisualEditor#getHintSize()
	 */
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galnolix.appbasegui.IVisualEditor#getHintModal()
	 */
	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galnolix.appbasegui.IVisualEditor#getHintResizable()
	 */
	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galnolix.appbasegui.IVisualEditor#getHintLocation()
	 */
	@Override
	public Point getHintLocation() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galnolix.appbasegui.IVisualEditor#getFocusedComponent()
	 */
	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		// The identifier field gets the initial focus.
		return IdentyfTxt;
	}
	
	@Override
	public void setKeyboardContext() {
		// Every other listener is removed first, so while this dialog is active scans reach only
		// this editor.
		locCfg.getBarcodeReader().removeAllBarcodeListeners();
		locCfg.getBarcodeReader().registerBarcodeListener(this);
		locCfg.getMsrReader().removeAllMsrListeners();
		locCfg.getMsrReader().registerMsrListener(this);
		// locContext is non-null only after create(); before that, no keys are bound and the
		// keyboard context is not changed.
		if(locContext != null && locContext != null){
			locContext.addAction(locStdUP.getKeyDefinitions(), new IExternalAction() {
				@Override
				public boolean executeAction(Component aSource, int aKeyCode,
						KeyEvent aEvt) {
					// The focus moves only when the code passed in equals KEY_RELEASED, yet the
					// action returns true for every call.
					if(aKeyCode == KeyEvent.KEY_RELEASED)
						onBtnUp();
					return true;
				}
			});

			locContext.addAction(locStdDown.getKeyDefinitions(), new IExternalAction() {
				@Override
				public boolean executeAction(Component aSource, int aKeyCode,
						KeyEvent aEvt) {
					if(aKeyCode == KeyEvent.KEY_RELEASED)
						onBtnDown();
					return true;
				}
			});
			// Installed after both actions are added, so the context carries the button keys and
			// the up and down keys together.
			locUiToolkit.getKeyboard().setContext(locContext);
		}
	}

	@Override
	public void clearKeyboardContext() {
		// Only this editor's listeners are removed; the ones cleared in setKeyboardContext() are
		// not registered again here.
		locCfg.getBarcodeReader().removeBarcodeListener(this);
		locCfg.getMsrReader().removeMsrListener(this);
		locUiToolkit.getKeyboard().clearContext();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galnolix.appbasegui.IVisualEditor#cancel(boolean)
	 */
	@Override
	public void cancel(boolean aCloseByOK) throws EVisualEditingException {
		// Closes without writing anything to the editor; the flag is not used.
		locCont.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galnolix.appbasegui.IVisualEditor#create(
	 * pl.com.galnolix.appbasegui
	 * .IVisualEditorContainer)
	 */
	@Override
	public void create(IVisualEditorContainer aCont)
			throws EVisualEditingException {
		locCont = aCont;
		// A fresh context per create() call; the setVirtualKey calls below bind the OK and Cancel
		// keys into it.
		locContext = new TKbdContext();
		
		//////////////////////////przyciski///////////////////////////
		locCont.getContentPane().setLayout(new BorderLayout());
		
		JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
		okBtn = locUiToolkit.createIconedKeyButton(locCfg.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		okBtn.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext, locStdAcceptAll.getKeyText());
		okBtn.setText(Messages.getInstance().getString("TVELoginChangeEditor.Zapisz"));
		okBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accept();
			}
		});
		btnPnl.add(okBtn);
		
		cancelBtn = locUiToolkit.createIconedKeyButton(locCfg.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
		cancelBtn.setText(Messages.getInstance().getString("TVELoginChangeEditor.Anuluj"));
		cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The Cancel button closes the dialog through the same path as an external
					// cancel.
					cancel(false);
				} catch (EVisualEditingException e1) {
				}
			}
		});
		btnPnl.add(cancelBtn);
		
		locCont.getContentPane().add(btnPnl, BorderLayout.SOUTH);

		/////////////////////////pola edycyjne////////////////////////////
        JLabel lblIdentyf = new JLabel(Messages.getInstance().getString("TVELoginChangeEditor.Identyfikator"), SwingConstants.LEFT);
        lblIdentyf.setFont(locCfg.getLabelFont());
        IdentyfTxt.setFont(locCfg.getTextFieldFont());
        // The identifier is prefilled from the editor, while both password fields start blank, so
        // a new password must be entered every time.
        IdentyfTxt.setText(editor.getName());
        IdentyfTxt.setToolTipText(Messages.getInstance().getString(
        		"TVELoginChangeEditor.Identyfikator_lub_inaczej_krotka_nazwa") + //$NON-NLS-1$
        		Messages.getInstance().getString(
        		"TVELoginChangeEditor.Uzywany_podczas_recznego_logowania_operatora_w_oknie_logowania")); //$NON-NLS-1$
        
        JLabel lblHaslo2 = new JLabel(Messages.getInstance().getString("TVELoginChangeEditor.Powtorz_nowe_haslo"), SwingConstants.LEFT);
        lblHaslo2.setFont(locCfg.getLabelFont());
        Haslo2Txt.setFont(locCfg.getTextFieldFont());
        Haslo2Txt.setText("");
        Haslo2Txt.setToolTipText(Messages.getInstance().getString(
        		"TVELoginChangeEditor.Haslo_operatora") + //$NON-NLS-1$
        		Messages.getInstance().getString(
        		"TVELoginChangeEditor.Uzywane_podczas_recznego_logowania_operatora_w_oknie_logowania")); //$NON-NLS-1$
        
        JLabel lblHaslo1 = new JLabel(Messages.getInstance().getString("TVELoginChangeEditor.Nowe_haslo"), SwingConstants.LEFT);
        lblHaslo1.setFont(locCfg.getLabelFont());
        Haslo1Txt.setFont(locCfg.getTextFieldFont());
        Haslo1Txt.setText("");
        Haslo1Txt.setToolTipText(Messages.getInstance().getString(
        		"TVELoginChangeEditor.Haslo_operatora") + //$NON-NLS-1$
        		Messages.getInstance().getString(
        		"TVELoginChangeEditor.Uzywane_podczas_recznego_logowania_operatora_w_oknie_logowania")); //$NON-NLS-1$

        JLabel lblIdCard = new JLabel(Messages.getInstance().getString("TVELoginChangeEditor.Kod_karty_id"));
        lblIdCard.setFont(locCfg.getLabelFont());
        IdCardTxt.setFont(locCfg.getTextFieldFont());
        // If the editor cannot supply the current card code, the field starts empty.
        try {
			IdCardTxt.setText(editor.getIdCardCode());
		} catch (EOperatorException e1) {
			IdCardTxt.setText("");
		}
        IdCardTxt.setToolTipText(Messages.getInstance().getString(
        		"TVELoginChangeEditor.Kod_karty_identyfikacyjnej") + //$NON-NLS-1$
        		Messages.getInstance().getString(
        		"TVELoginChangeEditor.Wprowadz_recznie_odczytaj_czytnikiem_kodow")); //$NON-NLS-1$

        //Create and populate the panel.
        JPanel p = new JPanel(new SpringLayout());
        // The fields are added as label and field pairs, so makeCompactGrid turns the 8 components
        // into 4 rows of 2 columns.
        p.add(lblIdentyf);
        p.add(IdentyfTxt);

        p.add(lblHaslo1);
        p.add(Haslo1Txt);
        
        p.add(lblHaslo2);
        p.add(Haslo2Txt);
        
        p.add(lblIdCard);
        p.add(IdCardTxt);
                
        //Lay out the panel.
        TSpringUtilities.makeCompactGrid(p,
                                        p.getComponentCount()/2, 2, //rows, cols
                                        10, 10,        //initX, initY
                                        10, 10);       //xPad, yPad
        locCont.getContentPane().add(p, BorderLayout.CENTER);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galnolix.appbasegui.IVisualEditor#onVisibilitySet(boolean)
	 */
	@Override
	public void onVisibilitySet(boolean aVisible) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galnolix.barcodereader.BarcodeListener#notifyBarcode(java.lang.String)
	 */
	@Override
	public boolean notifyBarcode(String aCode) {
		// invokeLater runs the check and the field update on the AWT event thread; true is
		// returned at once, before that update runs.
		final String barcode = new String (aCode);
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Codes of up to 20 characters are accepted: a 20-character code fills the field,
				// while a 21-character code shows an error and leaves the field as it was.
				if (barcode.length() > 20) {
		        	locUiToolkit.showErrorMessage("", Messages.getInstance().getString( 
		        			"TVELoginChangeEditor.Kod_karty_kasjera_nie_moze_byc_dluzszy_niz_20_znakow")); //$NON-NLS-1$
		        } else
		        	IdCardTxt.setText(barcode);
			}
		});
        return true;

	}

	@Override
	public void notifyTrackRead(String aTrack1, String aTrack2, String aTrack3,
			String aTrack4) {
	        // Only track 2 is used, with the same 20-character limit as barcodes; the other tracks
	        // are ignored.
	        final String track = new String (aTrack2);
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
			        if (track.length() > 20) {
			        	locUiToolkit.showErrorMessage("", Messages.getInstance().getString( 
			        			"TVELoginChangeEditor.Kod_karty_kasjera_nie_moze_byc_dluzszy_niz_20_znakow")); //$NON-NLS-1$
			        } else
			        	IdCardTxt.setText(track);
				}
        	});
	}

	/**
	 * Bound to the configured cursor-up key and moves focus to the previous field in the
	 * container.
	 */
	private void onBtnUp() {
		locCont.prevFocus();
	}

	/**
	 * Bound to the configured cursor-down key and moves focus to the next field.
	 */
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
