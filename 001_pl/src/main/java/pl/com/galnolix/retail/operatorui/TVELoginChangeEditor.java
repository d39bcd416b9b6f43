/*
 * Shows a modal dialog where an operator changes their login name, password and ID-card code, and
 * writes them through an IOperatorEditor. create builds the form and a keyboard context to which
 * the OK and Cancel buttons bind their keys. setKeyboardContext then makes this object the only
 * barcode and magnetic-card listener and adds up/down focus keys. Scanned codes are queued onto
 * the Swing event thread before they reach the card field. create must run before
 * setKeyboardContext, accept or cancel, because it sets the container and the context those
 * methods use.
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
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.retail.operators.EOperatorException;
import pl.com.galnolix.retail.operators.IOperatorEditor;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Implements both reader listener interfaces so that a scanned barcode or a swiped card's track 1
 * can fill the card-code field while this dialog holds the input devices.
 */
class TVELoginChangeEditor implements IVisualEditor, BarcodeListener, IMsrListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Parametry komponentu wizualnego
	 */
	private IVisualEditorContainer locCont = null;
	private TIconedKeyButton okBtn, cancelBtn;
	private IOperatorEditor editor = null;
	/**
	 * The four input fields exist from construction, so getFocusedComponent returns a real
	 * component even before create. The card-code field is built as a password field, so its
	 * contents are masked although its declared type is JTextField.
	 */
	private JTextField IdentyfTxt = new JTextField(15);
	private JPasswordField Haslo1Txt = new JPasswordField(10);
	private JPasswordField Haslo2Txt = new JPasswordField(10);
	private JTextField IdCardTxt = new JPasswordField(20);
	
	/**
	 * The virtual keys are read from the configuration once, in the constructor. create and
	 * setKeyboardContext later call getKeyDefinitions on them, so the configuration must supply
	 * non-null keys.
	 */
	private IVirtualKey locStdAcceptAll = null;
	private IVirtualKey locStdCancel = null;
	private IVirtualKey locStdUP = null;
	private IVirtualKey locStdDown = null;

	/**
	 * Globalny toolkit interfejsu uzytkownika
	 */
	private final IUiToolkit locUiToolkit;

	private IVEOperatorListConfig locCfg = null;
	/**
	 * Created anew in each create call; setKeyboardContext adds the focus keys and installs the
	 * context only when it is non-null.
	 */
	private TKbdContext locContext;
	
	TVELoginChangeEditor(IUiToolkit aUiToolkit, IOperatorEditor aEditor, IVEOperatorListConfig aCfg) {
		editor = aEditor;
		
		locCfg = aCfg;
		locStdAcceptAll = locCfg.getKeyAcceptAll();
		locStdCancel = locCfg.getKeyCancel();
		locUiToolkit = aUiToolkit;
		locStdDown = locCfg.getKeyCursorDown();
		locStdUP = locCfg.getKeyCursorUp();
	}
	
	/**
	 * The mismatch check runs before the emptiness check. Typing "a" and "" reports different
	 * passwords, while two empty fields report an empty password. Either early return leaves the
	 * dialog open with nothing written to the editor.
	 */
	private void accept(){
        String pass1 = new String(Haslo1Txt.getPassword());
        String pass2 = new String(Haslo2Txt.getPassword());
        if (pass1.compareTo(pass2) != 0) {
			locUiToolkit.showInfoMessage("",
					Messages
							.getInstance()
							.getString(
									"TVELoginChangeEditor.Wpisane_hasla_sa_rozne")); //$NON-NLS-1$
			return;
		}
        		
		if (pass1.length() == 0) {
			locUiToolkit
					.showInfoMessage(
							"",
							Messages
									.getInstance()
									.getString(
											"TVELoginChangeEditor.Haslo_nie_moze_byc_puste")); //$NON-NLS-1$
			return;
		}
		
        // The name is written before the password. If setPasswd throws, the editor already holds
        // the new name but not the card code, and the dialog stays open after the error message.
        editor.setName(IdentyfTxt.getText());
        try {
			editor.setPasswd(pass1);
		} catch (Exception e) {
			locUiToolkit
			.showErrorMessage(
					Messages
							.getInstance()
							.getString("TVELoginChangeEditor.Blad"), //$NON-NLS-1$
					Messages
							.getInstance()
							.getString(
									"TVELoginChangeEditor.Blad_podczas_kodowania_hasla"), //$NON-NLS-1$
					e);
			return;
		}
        // The card code is written last, and the container closes only after all three writes have
        // succeeded.
        editor.setIdCardCode(IdCardTxt.getText());
        locCont.close();
	}
	
	
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	/**
	 * The dialog is modal, fixed-size and decorated; the null size and location hints supply no
	 * preference.
	 */
	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return IdentyfTxt;
	}

	/**
	 * Any other reader listeners are removed before this one is registered, so scans go only here
	 * while the dialog is active. clearKeyboardContext later removes just this listener.
	 */
	@Override
	public void setKeyboardContext() {
		locCfg.getBarcodeReader().removeAllBarcodeListeners();
		locCfg.getBarcodeReader().registerBarcodeListener(this);
		locCfg.getMsrReader().removeAllMsrListeners();
		locCfg.getMsrReader().registerMsrListener(this);
		
		if(locContext != null && locContext != null)
		{
			locContext.addAction(locStdUP.getKeyDefinitions(),
					new IExternalAction() {

						@Override
						public boolean executeAction(Component button,
								int keyPressedEventStatus,
								KeyEvent currentKeyEvent2) {
							// Focus moves only on the press event, but the action returns true for
							// every status.
							if (keyPressedEventStatus == KeyEvent.KEY_PRESSED){
								onBtnUp();
							}
							return true;
						}
					});
			locContext.addAction(locStdDown.getKeyDefinitions(),
					new IExternalAction() {

						@Override
						public boolean executeAction(Component button,
								int keyPressedEventStatus,
								KeyEvent currentKeyEvent2) {
							if (keyPressedEventStatus == KeyEvent.KEY_PRESSED){
								onBtnDown();
							}
							return true;
						}
					});

			// The context is installed only after the up/down actions are added to it.
			locUiToolkit.getKeyboard().setContext(locContext);
		}
	}

	@Override
	public void clearKeyboardContext() {
		locCfg.getBarcodeReader().removeBarcodeListener(this);
		locCfg.getMsrReader().removeMsrListener(this);
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public void cancel(boolean aUserCancel) throws EVisualEditingException {
		locCont.close();
	}

	@Override
	public void create(IVisualEditorContainer aContainer)
			throws EVisualEditingException {
		locCont = aContainer;
		JPanel buttonPanel;
		IVirtualKey currentVirtualKey = null;
		// The OK and Cancel buttons register their key definitions into this context through
		// setVirtualKey. Those keys work once setKeyboardContext installs the context.
		locContext = new TKbdContext();
		
		locCont.getContentPane().setLayout(new BorderLayout());
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// Przycisk potwierdzenia
		okBtn = locUiToolkit.createIconedKeyButton(locCfg.getIconYes(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		currentVirtualKey = locStdAcceptAll;
		okBtn.setVirtualKey(currentVirtualKey.getKeyDefinitions(), locContext,
				currentVirtualKey.getKeyText());
		okBtn.setText(Messages
				.getInstance()
				.getString("TVELoginChangeEditor.Zapisz")); //$NON-NLS-1$
		okBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accept();
			}
		});
		buttonPanel.add(okBtn);

		// Przycisk anulowania
		cancelBtn = locUiToolkit.createIconedKeyButton(locCfg.getIconCancel(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		currentVirtualKey = locStdCancel;
		cancelBtn.setVirtualKey(currentVirtualKey.getKeyDefinitions(),
				locContext, currentVirtualKey.getKeyText());
		cancelBtn.setText(Messages
				.getInstance()
				.getString("TVELoginChangeEditor.Anuluj")); //$NON-NLS-1$
		cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					cancel(false);
				} catch (EVisualEditingException e1) {
				}
			}
		});
		buttonPanel.add(cancelBtn);

		locCont.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Identyfikator
		JLabel dfNazwaL = new JLabel(Messages
				.getInstance()
				.getString("TVELoginChangeEditor.Identyfikator"), SwingConstants.LEFT); //$NON-NLS-1$
		dfNazwaL.setFont(locCfg.getLabelFont());
		IdentyfTxt.setFont(locCfg.getTextFieldFont());
		// The identifier is prefilled from the editor. Both password fields start empty, so the
		// stored password is never shown.
		IdentyfTxt.setText(editor.getName());
		IdentyfTxt.setToolTipText(Messages
				.getInstance()
				.getString(
						"TVELoginChangeEditor.Identyfikator_lub_inaczej_krotka_nazwa") //$NON-NLS-1$
				+ Messages
						.getInstance()
						.getString(
								"TVELoginChangeEditor.Uzywany_podczas_recznego_logowania_operatora_w_oknie_logowania")); //$NON-NLS-1$

		// Powtorz haslo
		JLabel repeatP = new JLabel(Messages
				.getInstance()
				.getString("TVELoginChangeEditor.Powtorz_nowe_haslo"), SwingConstants.LEFT); //$NON-NLS-1$
		repeatP.setFont(locCfg.getLabelFont());
		Haslo2Txt.setFont(locCfg.getTextFieldFont());
		Haslo2Txt.setText("");
		Haslo2Txt.setToolTipText(Messages
				.getInstance()
				.getString(
						"TVELoginChangeEditor.Haslo_operatora") //$NON-NLS-1$
				+ Messages
						.getInstance()
						.getString("TVELoginChangeEditor.Uzywane_podczas_recznego_logowania_operatora_w_oknie_logowania")); //$NON-NLS-1$

		// Nowe haslo
		JLabel nowePasswordP = new JLabel(Messages
				.getInstance()
				.getString("TVELoginChangeEditor.Nowe_haslo"), SwingConstants.LEFT); //$NON-NLS-1$
		nowePasswordP.setFont(locCfg.getLabelFont());
		Haslo1Txt.setFont(locCfg.getTextFieldFont());
		Haslo1Txt.setText("");
		Haslo1Txt.setToolTipText(Messages
				.getInstance()
				.getString(
						"TVELoginChangeEditor.Haslo_operatora") //$NON-NLS-1$
				+ Messages
						.getInstance()
						.getString("TVELoginChangeEditor.Uzywane_podczas_recznego_logowania_operatora_w_oknie_logowania")); //$NON-NLS-1$

		// Kod karty identyfikacyjnej
		JLabel nowePasswordConfP = new JLabel(Messages
				.getInstance()
				.getString("TVELoginChangeEditor.Kod_karty_id")); //$NON-NLS-1$
		nowePasswordConfP.setFont(locCfg.getLabelFont());
		IdCardTxt.setFont(locCfg.getTextFieldFont());
		// If the editor cannot supply a card code, the field starts blank instead of the dialog
		// failing.
		try {
			IdCardTxt.setText(editor.getIdCardCode());
		} catch (EOperatorException e) {
			IdCardTxt.setText("");
		}
		IdCardTxt.setToolTipText(Messages.getInstance().getString("TVELoginChangeEditor.Kod_karty_identyfikacyjnej") 
				+ Messages.getInstance().getString("TVELoginChangeEditor.Wprowadz_recznie_odczytaj_czytnikiem_kodow"));

		// The eight components are added as label/field pairs in row order. The component count of
		// 8 divided by 2 gives 4 rows of 2 columns, so the add order decides which label sits
		// beside which field.
		JPanel mainPanel = new JPanel(new SpringLayout());
		mainPanel.add(dfNazwaL);
		mainPanel.add(IdentyfTxt);
		mainPanel.add(nowePasswordP);
		mainPanel.add(Haslo1Txt);
		mainPanel.add(repeatP);
		mainPanel.add(Haslo2Txt);
		mainPanel.add(nowePasswordConfP);
		mainPanel.add(IdCardTxt);
		TSpringUtilities.makeCompactGrid(mainPanel, mainPanel
				.getComponentCount() / 2, 2, 10, 10, 10, 10);
		locCont.getContentPane().add(mainPanel, BorderLayout.CENTER);
	}

	@Override
	public void onVisibilitySet(boolean visible) {

	}

	@Override
	public boolean notifyBarcode(String barcodeText) {
		// The text is copied into a final local so the queued Runnable can use it. true is
		// returned at once, before the length check runs on the event thread. A 21-character code
		// shows an error and leaves the field as it was; a code of 20 characters or fewer replaces
		// the field's contents.
		final String barcode = new String(barcodeText);
		
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				if(barcode.length()>20){
					locUiToolkit.showErrorMessage("", Messages.getInstance().getString("TVELoginChangeEditor.Kod_karty_kasjera_nie_moze_byc_dluzszy_niz_20_znakow")); //$NON-NLS-1$
				}
				else
					IdCardTxt.setText(barcode);
			}
		});

		return true;
	}

	@Override
	public void notifyTrackRead(String fileName, String track1, String track2,
			String track3) {

		// Only track 1 is used; the file name and tracks 2 and 3 are ignored. The same
		// 20-character limit as for barcodes applies.
		final String track = new String(track1);
		
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				if(track.length()>20){
					locUiToolkit.showErrorMessage("", Messages.getInstance().getString("TVELoginChangeEditor.Kod_karty_kasjera_nie_moze_byc_dluzszy_niz_20_znakow")); //$NON-NLS-1$
				}
				else
					IdCardTxt.setText(track);
			}
		});
	}
	/**
	 * The up and down keys bound in setKeyboardContext move focus to the previous or next
	 * component in the container.
	 */
	private void onBtnUp()
	{
		locCont.prevFocus();
	}
	
	private void onBtnDown()
	{
		locCont.nextFocus();
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

}
