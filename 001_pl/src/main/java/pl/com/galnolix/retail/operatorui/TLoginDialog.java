/*
 * Shows an operator login form inside a container supplied by the caller, and hands the entered
 * credentials to an `IOperatorLoginVerifier`. The form has two modes. In password mode the user
 * enters an identifier and a password. In card mode a card code is typed, scanned as a barcode, or
 * read from track 2 of a magnetic stripe. The constructor only copies settings from the config.
 * `create` builds the components and picks the starting mode, `setKeyboardContext` installs the
 * key bindings and starts a 20-second inactivity timer, and `clearKeyboardContext` removes both.
 * Success, cancel and timeout all detach the reader listeners and close the container, while exit
 * hands control to the config's exit action.
 */
package pl.com.galnolix.retail.operatorui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.FocusManager;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.barcodereader.BarcodeListener;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.msrreader.IMsrReader;
import pl.com.galnolix.retail.operators.IOperatorLoginVerifier;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * 
 * Wizualna wizytówka logowania operatora
 *
 */
class TLoginDialog implements IVisualEditor, BarcodeListener, IMsrListener {
    
    //klawiatura wirtualna
    private IVisualKeypad virtKeyPad = null;
    
    //referencja do komponentu który ma zawsze focus
    private Component locFocused = null;

    //kolory
    private final static Color colorFocused = Color.WHITE;
    /**
     * A null background makes a Swing component inherit its parent's background, so an unfocused
     * field takes the container's colour while the focused one is white.
     */
    private final static Color colorUnfocused = null;
    
    //czcionka labeli pól
    private Font locLabelFont = null;
    
    //czcionka pól tekstowych
    private Font locTextFieldFont = null;

    //klawisze specjalne
    private IVirtualKey locSpecExitProgram = null;
    
    /**
     * The three navigation keys come from the config in the constructor and are bound to the OK,
     * Cancel and Exit buttons in `create` through the shared keyboard context.
     */
    private IVirtualKey locStdCancel = null;
    
    private IVirtualKey locStdOk = null;
    
    //interfejs UI
    private IUiToolkit locUiTolkit = null;
    
    //interfejs reprezentujący kontener wizytówki
    private IVisualEditorContainer locViCont = null;
    
    //timer
    private java.util.Timer timer = null;
    
    //interfejsy pomocnicznicze
    
    //interfejs skanera
    private IBarcodeReader locBcdReader = null;
    
    //interfejs czytnika kart
    private IMsrReader locMsrReader = null;
    
    /**
     * Ikona przycisku "Zatwierdź"
     */
    private IVirtualIcon locIconYes = null;

    /**
     * Ikona przycisku "Anuluj"
     */
    private IVirtualIcon locIconCancel = null;

    /**
     * Ikona przycisku "Koniec pracy"
     */
    private IVirtualIcon locIconExit = null;

    /**
     * Ikona przycisku zmiany trybu logowania
     */
    private IVirtualIcon locIconChangeOperator = null;

    /**
     * Klawisz przełączający tryb logowania (hasło / karta)
     */
    private IVirtualKey locKeySwitchLoginMode = null;

    /**
     * Czy używać klawiatury wirtualnej
     */
    private boolean locUseVirtualKbd = false;
    
    /**
     * Konfiguracja wizytówki
     */
    private ILoginDialogConfig locConfig = null;
    
    //aktualny tryb logowania(prawda --- po karcie)
    private boolean locFlagModeCard = false;
    
    //przycisk zmiany trybu
    private TIconedKeyButton changeModeBtn = null;
    
    //przycisk zatwierdź
    private TIconedKeyButton okBtn = null;

    //przycisk anuluj
    private TIconedKeyButton cancelBtn = null;
    
    /**
     * przycisk - wyjscie
     */
    private TIconedKeyButton exitBtn = null;
    
    /**
     * etykieta pola nazwa operatora
     */
    private JLabel lblName = null;
    
    /**
     * etykieta pola hasła
     */
    private JLabel lblPass = null;

    /**
     * pole wejsciowe nazwa operatora
     */
    private JTextField edName = null;

    /**
     * pole wejsciowe hasła
     */
    private JPasswordField edPass = null;
    
    /**
     * Interfejs weryfikatora tożsamości operatora.
     */
    private IOperatorLoginVerifier locVerifier = null;
    
    //stałe
    private static final long serialVersionUID = 1L;
    
    //stała - interwał zamknięcia wizytówki na podstawie timera
    private static final int CLOSE_TIMEOUT_MS = 20 * 1000;
    
    /**
     * Zadanie zamknięcia wizytówki
     */
    private class TClosingTask extends TimerTask {
        
        //timer
        private final java.util.Timer locTimer;
        
        //czas odliczania wyrażony w milisekundach
        private final long delay;
        
        /**
         * Creating the task is enough to arm it, because it schedules itself as a one-shot run
         * after `delay` ms on the given timer; `restartTimer` therefore does not keep the
         * reference.
         */
        TClosingTask(java.util.Timer _timer, long _delay) {
            locTimer = _timer;
            delay = _delay;
            locTimer.schedule(this, delay);
        }
        
        @Override
        public void run() {
            // `run` executes on the timer's own thread, not the event dispatch thread, so the
            // cancel, which touches Swing and the readers, is posted to the event queue.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // The qualifier is needed because an unqualified `cancel()` here would resolve
                    // to `TimerTask.cancel()` of the enclosing task, not to the dialog's cancel.
                    TLoginDialog.this.cancel();
                }
            });
        }
        
    }
    
    /**
     * Constructor
     * 
     * @param _verifier
     * @param _config
     */
    TLoginDialog(IUiToolkit _uiTolkit, IOperatorLoginVerifier _verifier, ILoginDialogConfig _config) {

        super();
        
        // No components exist yet: `edName`, `edPass`, the buttons and `locViCont` stay null until
        // `create` runs, so nothing may call the UI methods before that.
        locUiTolkit = _uiTolkit;
        locConfig = _config;
        
        // klawisze nawigacyjne z konfiguracji 
        locStdOk = locConfig.getKeyOk();
        locStdCancel = locConfig.getKeyCancel();
        locSpecExitProgram = locConfig.getKeyExitProgram();
        
        //parametry z konfiguracji
        locBcdReader = locConfig.getBcdReader();
        locMsrReader = locConfig.getMsrReader();
        locIconYes = locConfig.getIconYes();
        locIconCancel = locConfig.getIconCancel();
        locIconChangeOperator = locConfig.getIconSwitchLoginMode();
        locIconExit = locConfig.getIconExit();
        locKeySwitchLoginMode = locConfig.getKeySwitchLoginMode();
        locUseVirtualKbd = locConfig.getUseVirtualKbd();
        locLabelFont = locConfig.getLblFont();
        locTextFieldFont = locConfig.getTxtFieldFont();

        locVerifier = _verifier;
    }
    
    /**
     * Próbuje sie zalogować jako operator. Jeśli się nie uda, 
     * wyświetla komunikat o błędzie logowania. Jeśli się uda to zamyka wizytówkę.
     */
    private void accept() {
        // The first accept while the identifier field is the target only moves input to the
        // password field; verification runs only when the target is some other component. For
        // example, OK in the name field moves to the password, and a second OK verifies.
        if (locFocused == edName)
            setFocus(edPass); 
        else {
            //ustaw operatora
            char[] password = edPass.getPassword();
            IOperatorLoginVerifier.OperatorLogInStatus status;
            // In card mode the password field holds the card code and the identifier field is
            // ignored.
            if (locFlagModeCard) {
                status = locVerifier.setOperatorByIdCardCode(password);
            } else {
                status = locVerifier.setOperator(edName.getText(), password);
            }
            
            //wyczyść hasło
            for (int nbChar = 0; nbChar < password.length; nbChar++) {
                // The array from `getPassword` is zeroed once the verifier call has returned, so
                // the characters do not stay in this array.
                password[nbChar] = '\0';
            }
            
            // Each non-OK status except ACCESS_ERROR gets the same mode-dependent message as
            // LOGIN_ERROR, so new status values fall into the default branch.
            if (status != IOperatorLoginVerifier.OperatorLogInStatus.OK) {
            	
                String message = "";
                
                switch (status) {
                    case LOGIN_ERROR:
                    	if(locFlagModeCard)
                    		message = Messages.getInstance().getString("TLoginDialog.Nieprawidlowy_kod_karty"); //$NON-NLS-1$
                    	else
                    		message = Messages.getInstance().getString("TLoginDialog.Nieprawidlowy_identyfikator_lub_haslo"); //$NON-NLS-1$
                        break;
                    case ACCESS_ERROR:
                        message = Messages.getInstance().getString("TLoginDialog.Operator_nie_ma_uprawnien_do_obslugi_programu"); //$NON-NLS-1$
                        break;
                    default:
                    	if(locFlagModeCard)
                    		message = Messages.getInstance().getString("TLoginDialog.Nieprawidlowy_kod_karty"); //$NON-NLS-1$
                    	else
                    		message = Messages.getInstance().getString("TLoginDialog.Nieprawidlowy_identyfikator_lub_haslo"); //$NON-NLS-1$
                }
                locUiTolkit.showErrorMessage(Messages.getInstance().getString("TLoginDialog.Logowanie"), message); //$NON-NLS-1$
                
                // After a failure both fields are emptied and input goes back to the field where
                // the current mode starts: the card-code field in card mode, the identifier
                // otherwise.
                edName.setText(""); //$NON-NLS-1$
                edPass.setText(""); //$NON-NLS-1$
                
                if(locFlagModeCard)
                	setFocus(edPass);
                else
                	setFocus(edName);
                
            } else {
                // If the verifier's `accept` throws, the message is shown and the method returns
                // before teardown, so the dialog stays open with its fields and listeners as they
                // were.
                try {
                    locVerifier.accept();
                } catch (Exception e) {
                    locUiTolkit.showErrorMessage(Messages.getInstance().getString("TLoginDialog.Logowanie"), e.getMessage()); //$NON-NLS-1$
                    return ;
                }
                // Clearing the keyboard context also stops the inactivity timer, so a pending
                // closing task cannot call cancel on the verifier after a successful login.
                clearKeyboardContext();
                if (locMsrReader != null) {
                    locMsrReader.removeAllMsrListeners();
                }
                if (locBcdReader != null) {
                    locBcdReader.removeAllBarcodeListeners();
                }
                locViCont.close();
            }
        }
    }

	/**
	 * metoda ustawia wskazany parametrem komponent jako komponent nam którym
	 * aktualnie spoczywa
	 * 
	 * @param focus
	 *            komponent
	 */
	private void setFocus(Component focus) {
		// The previous target goes back to the inherited background before the new one is painted
		// white, so at most one field looks highlighted.
		if (locFocused != null)
			locFocused.setBackground(colorUnfocused);
		locFocused = focus;
		// With the virtual keypad the fields are not focusable, so the keypad is redirected to the
		// component instead of asking Swing for focus.
		if (virtKeyPad != null)
			virtKeyPad.setTargetComponent(locFocused);
		else
			locFocused.requestFocusInWindow();
		locFocused.setBackground(colorFocused);
	}
    
    /**
     * Anuluj logowanie.
     * Anuluje logowanie w weryfikatorze i zamyka wizytówkę.
     */
    private void cancel() {
        // Listeners are removed before the verifier is told, so reader events that arrive later
        // cannot reach a closed dialog.
        if (locMsrReader != null) {
            locMsrReader.removeAllMsrListeners();
        }
        if (locBcdReader != null) {
            locBcdReader.removeAllBarcodeListeners();
        }
        locVerifier.cancel();
        locViCont.close();
    }
    
    /**
     * Kończy pracę programu.
     */
    private void exit() {
        if (locMsrReader != null) {
            locMsrReader.removeAllMsrListeners();
        }
        if (locBcdReader != null) {
            locBcdReader.removeAllBarcodeListeners();
        }
        // The dialog does not close itself here; ending the program is left wholly to the config
        // action.
        locConfig.actionExitApplication();
    }
    
    private void changeMode(final boolean _cardMode) {
        // The flag changes at once on the calling thread, while the visible switch happens later
        // on the event queue.
        locFlagModeCard = _cardMode;
        
        // The stripe listener is registered in both modes because a card swipe while in password
        // mode switches to card mode in `notifyTrackRead`.
        if (locMsrReader != null) {
            locMsrReader.removeAllMsrListeners();
            locMsrReader.registerMsrListener(this);
        }
        
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The runnable reads the field, not `_cardMode`, so when several calls are queued,
                // as in `create`, every one of them applies the mode set last.
                if (locFlagModeCard) {
                    // The barcode listener is attached only in card mode and removed in password
                    // mode, so scanned codes are accepted only as card codes.
                    if (locBcdReader != null) {
                        locBcdReader.removeAllBarcodeListeners();
                        locBcdReader.registerBarcodeListener(TLoginDialog.this);
                    }
                    lblName.setText("");  //$NON-NLS-1$
                    lblPass.setText(Messages.getInstance().getString("TLoginDialog.Kod_karty")); //$NON-NLS-1$
                    changeModeBtn.setText(Messages.getInstance().getString("TLoginDialog.Na_haslo")); //$NON-NLS-1$
                    edName.setText(""); //$NON-NLS-1$
                    edPass.setText(""); //$NON-NLS-1$
                    edName.addMouseListener(null);
                    // In card mode only the password field is used, so the identifier field is
                    // disabled and input goes straight to the card-code field.
                    edName.setEnabled(false);
                    setFocus(edPass);
                    edPass.requestFocusInWindow();
                } else {
                    if (locBcdReader != null)
                        locBcdReader.removeAllBarcodeListeners();
                    lblName.setText(Messages.getInstance().getString("TLoginDialog.Identyfikator")); //$NON-NLS-1$
                    lblPass.setText(Messages.getInstance().getString("TLoginDialog.Haslo")); //$NON-NLS-1$
                    changeModeBtn.setText(Messages.getInstance().getString("TLoginDialog.Na_karte")); //$NON-NLS-1$
                    edName.setText(""); //$NON-NLS-1$
                    edPass.setText(""); //$NON-NLS-1$
                    edName.setEnabled(true);
                    edName.addMouseListener(new TSetFocusOnClicked());
                    setFocus(edName);
                    edName.requestFocusInWindow();
                }
                //przelicz układ okna
                locViCont.validate(true);
                locViCont.repaint();
            }
        });
    }
    
    //IVisualEditor
    
    @Override
    public void create(IVisualEditorContainer _container) throws EVisualEditingException {

        // The container is stored first because the title, the content pane and later calls to
        // `changeMode` and `accept` use it.
        locViCont = _container;
        
        try {
            // The keypad is created only when the config asks for it; an exception here is printed
            // and leaves `virtKeyPad` null.
            if (locUseVirtualKbd) {
                virtKeyPad = locUiTolkit.createAlfaNumKeypadUnPressed(null, null, false, false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //kbd
        createKbdContext();
        
        //panel przycisków
        JPanel buttonsPanel = new JPanel(new BorderLayout());
        // OK and Cancel sit centred in the bottom bar, and Exit is pinned to its right edge.
        JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(leftPanel, BorderLayout.CENTER);
        buttonsPanel.add(rightPanel, BorderLayout.EAST);
        
        //tytuł wizytówki
        locViCont.setTitle(locConfig.getDialogTitle());
        
        //przycisk ok
        okBtn = locUiTolkit.createIconedKeyButton(
                locIconYes,
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        
        okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
        okBtn.setText(Messages.getInstance().getString("TLoginDialog.Zapisz")); //$NON-NLS-1$
        okBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent _ae) {
                // A key binding can trigger the button even when the config hides it, so the
                // visibility check keeps a hidden button's action inert.
                if (okBtn.isVisible())
                    accept();
            }
        });
        leftPanel.add(okBtn);
        
        //przycisk anuluj
        cancelBtn = locUiTolkit.createIconedKeyButton(
                locIconCancel,
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        cancelBtn.setText(Messages.getInstance().getString("TLoginDialog.Anuluj")); //$NON-NLS-1$
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent _ae) {
                if (cancelBtn.isVisible())
                    cancel();
            }
        });
        leftPanel.add(cancelBtn);
        
        //przycisk - wyjscie
        exitBtn = locUiTolkit.createIconedKeyButton(locIconExit,
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        exitBtn
                .setText(Messages.getInstance().getString("TLoginDialog.Koniec_pracy_programu")); //$NON-NLS-1$

        exitBtn.setVirtualKey(locSpecExitProgram.getKeyDefinitions(), locContext, locSpecExitProgram.getKeyText());
        
        exitBtn.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent arg0) {
                if (exitBtn.isVisible())
                    exit();
            }
        });
        rightPanel.add(exitBtn);
        
        // zwraca informacje o tym czy przycisk musi być widoczny
        okBtn.setVisible(locConfig.isOkBtnVisible());
        okBtn.setEnabled(locConfig.isOkBtnVisible());
        cancelBtn.setVisible(locConfig.isCancelBtnVisible());
        cancelBtn.setEnabled(locConfig.isCancelBtnVisible());
        exitBtn.setVisible(locConfig.isExitBtnVisible());
        exitBtn.setEnabled(locConfig.isExitBtnVisible());
        
        //panel główny
        JPanel mainPanel = new JPanel(new SpringLayout());
        
        //etykieta nazwa operatora
        lblName = new JLabel(Messages.getInstance().getString("TLoginDialog.Identyfikator"), SwingConstants.RIGHT); //$NON-NLS-1$
        lblName.setFont(locLabelFont);
        //pole wejściowe nazwa operatora
        edName = new JTextField(30);
        edName.setFont(locTextFieldFont);
        edName.setText(""); //$NON-NLS-1$
        // The identifier starts white to match `setFocus(edName)` below, which makes it the first
        // input target.
        edName.setBackground(colorFocused);
        //klawiatura wirtualna
        if (locUseVirtualKbd) {
            // With the virtual keypad both fields are neither focusable nor editable; text arrives
            // through the keypad target, and a click chooses that target.
            edName.setFocusable(false);
            edName.setEditable(false);
        } else {
            edName.setFocusable(true);
            edName.setEditable(true);
        }
        //ustaw komponent tekstowy jako miejsce na które klika użytkownik
        //wpisuje się tam z klawiatury wirtualnej
        edName.addMouseListener(new TSetFocusOnClicked());
        // Any caret movement in the field restarts the 20-second timer, so typing keeps the dialog
        // open.
        edName.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent arg0) {
                restartTimer();
            }
        });
        //dopiero teraz wpisuj w nazwę
        setFocus(edName);
        //etykieta hasła
        lblPass = new JLabel(Messages.getInstance().getString("TLoginDialog.Haslo"), SwingConstants.RIGHT); //$NON-NLS-1$
        lblPass.setFont(locLabelFont);
        //pole wejściowe hasła
        edPass = new JPasswordField(30);
        edPass.setFont(locTextFieldFont);
        edPass.setText(""); //$NON-NLS-1$
        edPass.setBackground(colorUnfocused);
        //klawiatura wirtualna
        if (locUseVirtualKbd) {
            edPass.setFocusable(false);
            edPass.setEditable(false);
        } else {
            edPass.setFocusable(true);
            edPass.setEditable(true);
        }
        //ustaw komponent tekstowy jako miejsce na które klika użytkownik
        //wpisuje się tam z klawiatury wirtualnej
        edPass.addMouseListener(new TSetFocusOnClicked());
        edPass.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent arg0) {
                restartTimer();
            }
        });
        
        //dodajemy składowe
        mainPanel.add(lblName);
        mainPanel.add(edName);
        mainPanel.add(lblPass);
        mainPanel.add(edPass);
        //posortuj układ na panelu głównym
        TSpringUtilities.makeCompactGrid(mainPanel,
                2, 2, //liczba wierszy i kolumn 
                10, 10, //odstępy między komórkami
                15, 15); //wcięcia od zewnątrz okna
        // zmiana trybu nazwa/haslo na karta
        JPanel subPanel = new JPanel(new SpringLayout());
        changeModeBtn = locUiTolkit.createIconedKeyButton(
                locIconChangeOperator,
                TIconedKeyButton.ButtonAlignment.ICON_ON_TOP);

        changeModeBtn.setVirtualKey(locKeySwitchLoginMode.getKeyDefinitions(),
                locContext, locKeySwitchLoginMode.getKeyText());
        changeModeBtn.setText(Messages.getInstance().getString("TLoginDialog.Na_karte")); //$NON-NLS-1$
        // The mode button counts as activity, so it restarts the timer before toggling to the
        // opposite mode.
        changeModeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent _ae) {
                restartTimer();
                changeMode(!locFlagModeCard);
            }
        });
        
        //dodajemy składowe
        subPanel.add(mainPanel);
        subPanel.add(changeModeBtn);
        //posortuj układ na panelu głównym
        TSpringUtilities.makeCompactGrid(subPanel,
                1, 2, //liczba wierszy i kolumn 
                10, 10, //odstępy między komórkami
                15, 15); //wcięcia od zewnątrz okna
        
        //konstruuj ostateczny widok wizytówki
        locViCont.getContentPane().setLayout(new BorderLayout());
        // This first call uses the flag's starting value, false, which is password mode, so the
        // labels and button texts are set before the configured default is applied below.
        changeMode(locFlagModeCard);
        locViCont.getContentPane().add(subPanel, BorderLayout.NORTH);
        if (locUseVirtualKbd) {
            locViCont.getContentPane().add(virtKeyPad.getKeypadComponent(), BorderLayout.CENTER);
        }
        locViCont.getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
        
        //ustaw focus
        edName.requestFocusInWindow();
        
        //domyślny sposób logowania operatora - po karcie lub po identyfikatorze
        if (locConfig.getDefaultLoginType() == ILoginDialogConfig.LoginType.User) {
            changeMode(false);
        } else 
        if (locConfig.getDefaultLoginType() == ILoginDialogConfig.LoginType.Code) {
            changeMode(true);
        }
    }
    
    //referencja do kontekstu klawiatury
    private TKbdContext locContext;
    
    //metoda tworzy kontekst
    private void createKbdContext() {
        //kbd
        if (locUseVirtualKbd) {
            // With the virtual keypad, the context is built around the keypad.
            locContext = new TKbdContext(virtKeyPad);
        } else {
            locContext = new TKbdContext();
        }
    }
    
    @Override
    public void setKeyboardContext() {
        // The context becomes the keyboard's active one, and the focus-cycle keys are added to it
        // before the inactivity timer starts.
        locUiTolkit.getKeyboard().setContext(locContext);
        locContext.addAction(TCommonVirtualKeys.Std_FocusCycle.getKeyDefinitions(), new IExternalAction() {
            @Override
            public boolean executeAction(Component arg0, int arg1, KeyEvent arg2) {
                // The focus manager moves focus to the next component, but the highlight and
                // keypad target are updated afterwards, asynchronously.
                FocusManager.getCurrentManager().focusNextComponent();
                retargetToFocusOwner();
                return false;
            }
        });
        locContext.addAction(TCommonVirtualKeys.Std_FocusCycleRevert.getKeyDefinitions(), new IExternalAction() {
            @Override
            public boolean executeAction(Component arg0, int arg1, KeyEvent arg2) {
                FocusManager.getCurrentManager().focusPreviousComponent();
                retargetToFocusOwner();
                return false;
            }
        });
        
        restartTimer();
    }
    
    /**
     * Ustawia komponent z focusem po przetworzeniu zdarzeń zmiany focusu
     */
    private void retargetToFocusOwner() {
        // Focus changes are delivered as later events, so reading the owner in a queued runnable
        // sees the new owner; when nothing in the application has focus it is null and the target
        // stays unchanged.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Component owner = FocusManager.getCurrentManager().getFocusOwner();
                if (owner != null)
                    setFocus(owner);
            }
        });
    }
    
    @Override
    public void clearKeyboardContext() {
        // Removing the context also stops the timer, so a closing task no longer fires once the
        // dialog is no longer active.
        locUiTolkit.getKeyboard().clearContext();
        clearTimer();
    }
    
    /**
     * Restartuj timer
     */
    private void restartTimer() {
        // A `java.util.Timer` cannot be scheduled again after `cancel()`, so each restart discards
        // the old timer and its pending task and creates a new one.
        if (timer != null)
            timer.cancel();
        timer = new java.util.Timer();
        new TClosingTask(timer, CLOSE_TIMEOUT_MS);
    }
    
    /**
     * Wyczyść timer
     */
    private void clearTimer() {
        // The null check and reset let this run any number of times without effect after the
        // first.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }    
    }
 
    
    @Override
    public void cancel(boolean _force) throws EVisualEditingException {
        // `_force` is not used; every cancel detaches the readers, cancels in the verifier and
        // closes.
        cancel();
    }
    
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // The component to focus first follows the mode: the card-code field in card mode, the
        // identifier otherwise.
        if (locFlagModeCard)
            return edPass;
        else
            return edName;
    }
    
    @Override
    public Point getHintLocation() {
        // Null leaves the position to the container, and the following hints ask for a modal,
        // fixed-size, decorated window.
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
    public boolean getHintUndecorated() {
        return false;
    }
    
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // No size is ever returned; the call always ends in an exception.
        throw new EVisualEditingException(""); //$NON-NLS-1$
    }
    
    @Override
    public void onVisibilitySet(boolean _visible) {
    }
    
    //komponent, który ma być spoczynkowo przyklejony
    @Override
    public Component getHintStickyComponent() {
        return null;
    }
    
    //BarcodeListener
    @Override
    public boolean notifyBarcode(final String _barcode) {
        // The scanner is paused until the queued handler has run, so a second scan cannot arrive
        // while the first is processed; the method reports the barcode as handled in both modes.
        locBcdReader.pauseScanner(true);
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // A scanned code is used only in card mode, where it replaces the field content
                // and is submitted at once; in password mode it is ignored but the scanner is
                // still resumed.
                if (locFlagModeCard) {
                    edPass.setText(_barcode);
                    accept();
                }
                locUiTolkit.getLog().logEvent(Level.FINE, "TVEReceipt.notifyBarcode()"); //$NON-NLS-1$
                locBcdReader.pauseScanner(false);
            }
        });
        return true;
    }
    
    @Override
    public void notifyTrackRead(final String _track1, final String _track2, final String _track3, String _track4) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // A swipe in password mode first makes the same changes as `changeMode(true)`,
                // done inline since this code already runs on the event queue. The stripe listener
                // is not registered again because it is already in place.
                if (!locFlagModeCard) {
                    if (locBcdReader != null) {
                        locBcdReader.removeAllBarcodeListeners();
                        locBcdReader.registerBarcodeListener(TLoginDialog.this);
                    }
                    lblName.setText("");  //$NON-NLS-1$
                    lblPass.setText(Messages.getInstance().getString("TLoginDialog.Kod_karty")); //$NON-NLS-1$
                    changeModeBtn.setText(Messages.getInstance().getString("TLoginDialog.Na_haslo")); //$NON-NLS-1$
                    edName.setText(""); //$NON-NLS-1$
                    edPass.setText(""); //$NON-NLS-1$
                    edName.addMouseListener(null);
                    edName.setEnabled(false);
                    setFocus(edPass);
                    edPass.requestFocusInWindow();
                    // The flag is set only after the inline switch, so the check below then sees
                    // card mode and submits the swiped code in the same run.
                    locFlagModeCard = true;
                }
                if (locFlagModeCard) {
                    // Only track 2 is used as the card code; tracks 1, 3 and 4 are ignored.
                    // `setFocus(edPass)` above makes `accept` verify at once rather than move the
                    // input target.
                    edPass.setText(new String(_track2));
                    accept();
                }
            }
        });
    }
    
    //--klasa ustawiająca klikany komponente jako ten któremu
    //--- wysyłane są wszystkie kody pochodzące z klawiatury wirtualnej
    private class TSetFocusOnClicked implements MouseListener {
        
        @Override
        public void mouseClicked(MouseEvent e) {
            // The clicked component becomes the input target and is highlighted; with the virtual
            // keypad this is the only way to choose which field receives keypad input.
            setFocus(e.getComponent());
        }
        
        @Override
        public void mouseEntered(MouseEvent arg0) {
        }
        
        @Override
        public void mouseExited(MouseEvent arg0) {
        }
        
        @Override
        public void mousePressed(MouseEvent arg0) {
        }
        
        @Override
        public void mouseReleased(MouseEvent arg0) {
        }
        
    }
}
