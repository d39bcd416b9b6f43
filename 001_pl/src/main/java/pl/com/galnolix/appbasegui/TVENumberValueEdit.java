/*
 * Builds a modal editor for one number: a prompt label and a number field, plus either a virtual
 * numeric keypad or a single close button. The static factory hands its settings to the private
 * constructor. The container then calls create to build the layout, and calls setKeyboardContext
 * and clearKeyboardContext to attach and detach the key context and, when enabled, the barcode and
 * MSR listeners. A value is accepted from the keypad's accept key, a scanned barcode or a card's
 * second track. It is stored in an inner action, read back through getAcceptedNumber and
 * getAcceptedText, and passed to the external action when one is given. Released physical keys are
 * routed into the virtual keypad through TNumAction objects.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.barcodereader.BarcodeListener;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.msrreader.IMsrReader;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/** Edycja wartosci liczbowej.
 *
 * Klasa pozwala wywolac okno, ktore umozliwia wprowadzanie i
 * edycje wartosci liczbowej.
 *
 */
class TVENumberValueEdit implements IVisualEditor, BarcodeListener, IMsrListener {

    /** Zewnetrzna akcja akceptacji wartosci
     *
     */
    private INumberAcceptAction extAcceptAction = null;

    /** Wewnetrzna akcja akceptacji wartosci
     *
     */
    private TNumberAcceptAction locAcceptAction = new TNumberAcceptAction();

    /** Domyslna ilosc pozycji (bez separatora dzesietnego)
     *
     */
    private int locDefaultLen = 13;

    /** Czy wartosc startowa jest pusta
     *
     */
    private boolean locEmpty = false;

    /** Liczba miejsc dziesietnych
     *
     */
    private int locDecimal = 0;

    /** Tytul okna edycji wartosci liczbowej
     *
     */
    private String locTitle = "";

    /** Podpowiedz dla wartosci tytulowej
     *
     */
    private String locPrompt = "";

    /** Wartosc startowa
     *
     */
    private INumber locValue = null;

    /** Czy uzywamy skanera
     */
    private final boolean locUseScanner;

    /** Czy uzywamy czytnika MSR
     */
    private final boolean locUseMSRReader;

    /** Czy uruchomic wirtualna klawiatura
     */
    private final boolean locUseKeyboard;

    /** Pole edycji wartosci liczbowej
     *
     */
    private TNumberField edTxt = null;

    /** Kontener
     *
     */
    private IVisualEditorContainer locCont = null;

    /** Nasluchiwacz dla klawiatury liczbowej
     *
     */
    private IVisualKeypad.IKeypadListener locKeyPadActionListener = new TLocNumKeyPadListener();

    /** Wirtualna klawiatura numeryczna
     *
     */
    private IVisualKeypad virtNumKeypad = null;

    /** Kontekst klawiatury
     *
     */
    private TLocContext locContext = new TLocContext();

    /** Standardowe anulowanie okna
     *
     */
    private IVirtualKey locStdCancel = null;

    /** Toolkit interfejsu uzytkownika
     *
     */
    private IUiToolkit locUiToolkit = null;

    /** Czionki z ktorych ma byc zbudowany interfejs
     *
     */
    private Font locLabelFont=null;

    /** Ikona przycisku anuluj
     *
     */
    private IVirtualIcon locCancelIcon = null;

    /** Skaner kodow kreskowych
     *
     */
    private IBarcodeReader locBcdReader = null;

    /** Czytnik MSR
     */
    private IMsrReader locMsrReader = null;

    /** Wspolczynnik skali z jakim skalowana jest wirtualna klawiatura
     * we wzgledem wartosci startowej (w %)
     */
    private int locScaleFactor = 100;

    /**
     * The factory takes its arguments in a different order from the constructor, where cancelIcon
     * follows scaleFactor and the two readers come last. A swapped pair of same-typed arguments in
     * that call would still compile, so check the order whenever a parameter is added.
     */
    public static IVisualEditor create(
            IUiToolkit uiToolkit,
            String title, String prompt, INumber value,
            INumberAcceptAction acceptAction,
            int openDecimal, int openLength, boolean openEmpty,
            boolean useScanner, IBarcodeReader bcdReader,
            boolean useMSRReader, IMsrReader msrReader,
            boolean useVirtKbd,
            IVirtualKey stdCancel,
            IVirtualIcon cancelIcon,
            Font labelFont,
            int scaleFactor
            ) {
        return new TVENumberValueEdit(
                uiToolkit,
                title, prompt, value, acceptAction,
                openDecimal, openLength, openEmpty,
                useScanner, useMSRReader, useVirtKbd,
                stdCancel,
                labelFont,
                scaleFactor,
                cancelIcon,
                bcdReader,
                msrReader);
    }

    /** Konstruktor
     *
     * @param title Tytul okna
     * @param prompt
     * @param value
     * @param acceptAction
     * @param openDecimal
     * @param openLength
     * @param openEmpty
     */
    private TVENumberValueEdit(
            IUiToolkit uiToolkit,
            String title, String prompt, INumber value,
            INumberAcceptAction acceptAction,
            int openDecimal, int openLength, boolean openEmpty,
            boolean useScanner, boolean useMSRReader, boolean useVirtKbd,
            IVirtualKey stdCancel,
            Font labelFont,
            int scaleFactor,
            IVirtualIcon cancelIcon,
            IBarcodeReader bcdReader,
            IMsrReader msrReader ) {

        locUiToolkit = uiToolkit;
        locTitle = title;
        locPrompt = prompt;
        extAcceptAction = acceptAction;
        locDecimal = openDecimal;
        // The stored start value is whatever TNumbersFactory.createNumber returns for value, not
        // the reference passed in.
        locValue = TNumbersFactory.createNumber(value);
        // openLength replaces the default of 13 positions and, together with locDecimal, shapes
        // the field built in create.
        locDefaultLen = openLength;
        locEmpty = openEmpty;
        locUseScanner = useScanner;
        locUseMSRReader = useMSRReader;
        locUseKeyboard = useVirtKbd;
        locStdCancel = stdCancel;
        locLabelFont = labelFont;
        locCancelIcon = cancelIcon;
        locBcdReader = bcdReader;
        locMsrReader = msrReader;
        // The scale factor is a percentage and is only used when the virtual keypad is created.
        locScaleFactor = scaleFactor;
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // No size hint is offered, so a caller that asks for one gets an exception instead of a
        // value.
        throw new EVisualEditingException("");
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // The window is modal, decorated and not resizable. The null location and null sticky
        // component below mean no preferred position is given.
        return true;
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    @Override
    public Point getHintLocation() {
        return null;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    @Override
    public void create(IVisualEditorContainer container)
            throws EVisualEditingException {

        // Tworzymy i konfigurujemy klawiature
        JLabel lblPrompt = new JLabel(locPrompt);
        lblPrompt.setFont(locLabelFont);

        container.setTitle(locTitle);
        container.getContentPane().setLayout(new BorderLayout());

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(lblPrompt);

        // The field takes locDecimal decimal places and locDefaultLen positions, and it shows the
        // start value first.
        edTxt = locUiToolkit.createDefaultNumberField(locDecimal, locDefaultLen);
        edTxt.setFont(locLabelFont);
        edTxt.setNumber(locValue);
        // For an empty start, the text is cleared after setNumber. The field therefore opens blank
        // while locValue still holds the start number; clearing it before setNumber would be
        // undone.
        if (locEmpty) {
            edTxt.setFormat("#");
            edTxt.setText("");
        }
        edTxt.noFormatAfterDefocus();
        panel.add(edTxt);

        // locCont is null until create runs, which is why cancel and every close path check it for
        // null.
        locCont = container;

        container.getContentPane().add(panel, BorderLayout.NORTH);

        // The keypad goes in the centre or the close button goes at the bottom, never both.
        if (locUseKeyboard) {
            try {
                virtNumKeypad = locUiToolkit.createNumKeypad(
                        locKeyPadActionListener,
                        edTxt, true, true, false,
                        locScaleFactor,
                        locLabelFont
                        );
            } catch (Exception err) {
                // If the keypad cannot be created, create fails as a whole and the keypad
                // component is never added.
                throw new EVisualEditingException(err.getMessage(), err);
            }
            container.getContentPane().add(virtNumKeypad.getKeypadComponent(), BorderLayout.CENTER);

            try {
                // Each key code the keypad uses is mapped to a physical key, and a TNumAction for
                // that key is registered in locContext. Pressing the key then drives the on-screen
                // keypad. Errors here are only printed, so the keypad stays visible but some
                // physical keys may not reach it.
                IVirtualKey[] usedKeys =
                        TCommonVirtualKeys.keypadKey2PcPosKey(
                            virtNumKeypad.getUsedKeyCodes()
                        );
                for(int i=0; i<usedKeys.length; ++i) {
                    locContext.addAction(usedKeys[i].getKeyDefinitions(),
                            new TNumAction(usedKeys[i])
                            );
                }
            } catch(Exception err) {
                err.printStackTrace();
            }
        }
        else {
            // Without the keypad there is no accept control in the window. The only ways left to
            // accept a value are a scanned barcode or a card read.
            TIconedKeyButton cancelAction = locUiToolkit.createIconedKeyButton(
                    locCancelIcon,
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            cancelAction.setText(Messages.getInstance().getString("TVENumberValueEdit.Zamknij"));
            cancelAction.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // cancel ignores its argument and only closes the container, so the
                        // ignored exception changes nothing here.
                        cancel(false);
                    } catch (EVisualEditingException ex) {
                    }
                }
            });
            // Binds the button to the standard cancel key inside locContext, so that key works
            // only while this context is active. locStdCancel must not be null in this branch.
            cancelAction.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
            JPanel civBtns = new JPanel(new FlowLayout(FlowLayout.CENTER));
            civBtns.add(cancelAction);
            container.getContentPane().add(civBtns, BorderLayout.SOUTH);
        }
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // Returns null if asked before create has built the field.
        return edTxt;
    }

    @Override
    public void setKeyboardContext() {
        // Every earlier barcode or MSR listener is removed before this editor registers. This
        // editor becomes the only listener, and clearKeyboardContext does not restore the previous
        // ones.
        locUiToolkit.getKeyboard().setContext(locContext);
        if( locUseScanner && locBcdReader!=null ) {
            locBcdReader.removeAllBarcodeListeners();
            locBcdReader.registerBarcodeListener(this);
        }
        if( locUseMSRReader && locMsrReader!=null ) {
            locMsrReader.removeAllMsrListeners();
            locMsrReader.registerMsrListener(this);
        }
}

    @Override
    public void clearKeyboardContext() {
        // Only this editor is unregistered, so the readers are left with no listeners.
        locUiToolkit.getKeyboard().clearContext();
        if( locUseScanner && locBcdReader!=null ) {
            locBcdReader.removeBarcodeListener(this);
        }
        if( locUseMSRReader && locMsrReader!=null ) {
            locMsrReader.removeMsrListener(this);
        }
    }

    @Override
    public void onVisibilitySet(boolean visible) {
    }

    @Override
    public void cancel(boolean force) throws EVisualEditingException {
        // force is not used. The window is closed only if create has already run.
        if (locCont != null) {
            locCont.close();
        }
    }

    @Override
    public boolean notifyBarcode(String barcode) {
        // The scanned text goes straight into the field, and accepting is deferred to the event
        // queue. The number is then read from the field after setText has taken effect. The window
        // closes only when an external action exists; otherwise the value is stored locally and
        // the editor stays open. The scan is always reported as handled.
        edTxt.setText(barcode);
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                locAcceptAction.numberAccepted(
                        edTxt.getNumber(), edTxt.getText());
                if (extAcceptAction != null) {
                    extAcceptAction.numberAccepted(edTxt.getNumber(), edTxt.getText());
                    if (locCont != null) {
                        locCont.close();
                    }
                }
            }
        });
        return true;
    }

    @Override
    public void notifyTrackRead(
            String track1,
            String track2,
            String track3,
            String track4) {
        // Only the second track is used; tracks 1, 3 and 4 are ignored. Acceptance and closing
        // follow the same deferred rules as a barcode.
        edTxt.setText(track2);
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                locAcceptAction.numberAccepted(
                        edTxt.getNumber(), edTxt.getText());
                if (extAcceptAction != null) {
                    extAcceptAction.numberAccepted(edTxt.getNumber(), edTxt.getText());
                    if (locCont != null) {
                        locCont.close();
                    }
                }
            }
        });
    }

    /** Akcja akceptacji do ktorej w polu 'acceptedNumber'
     * dociera akceptowana wartosc
     */
    private class TNumberAcceptAction implements INumberAcceptAction {

        /**
         * Both fields are null until the first accept, and each later accept overwrites them.
         */
        INumber acceptedNumber = null;
        String acceptedText = null;

        @Override
        public void numberAccepted(INumber number, String text) {
            acceptedNumber = number;
            acceptedText = text;
        }
    }

    /**
     * @return Wprowadzona liczba
     */
    INumber getAcceptedNumber() {
        // Returns null if no value has been accepted yet, for example after a cancel.
        return locAcceptAction.acceptedNumber;
    }

    /**
     * @return Wyswietlany tekst
     */
    String getAcceptedText() {
        return locAcceptAction.acceptedText;
    }

    /**
     * The cursor callbacks and virtualCodeEntered do nothing, so only cancel and accept from the
     * keypad have an effect here.
     */
    private class TLocNumKeyPadListener implements IVisualKeypad.IKeypadListener {

        @Override
        public void cursorRight() {
        }

        @Override
        public void cursorLeft() {
        }

        @Override
        public void cursorUp() {
        }

        @Override
        public void cursorDown() {
        }

        @Override
        public void cancel() {
            if (locCont != null) {
                locCont.close();
            }
        }

        @Override
        public void accept() {
            // The value is stored locally first and then passed to the external action. Unlike the
            // barcode and MSR paths, the window closes even when there is no external action.
            locAcceptAction.numberAccepted(
                    edTxt.getNumber(), edTxt.getText());
            if (extAcceptAction != null) {
                extAcceptAction.numberAccepted(edTxt.getNumber(), edTxt.getText());
            }
            if (locCont != null) {
                locCont.close();
            }
        }

        @Override
        public void virtualCodeEntered(IVisualKeypad.KeypadKeyCode kc, boolean shift, boolean ctrl, String text) {
        }
    }

    private class TLocContext extends TBaseKbdContext {

        public TLocContext() {
            super();
        }

        @Override
        public boolean consumeTypedEvent(KeyEvent e, Component sender) {
            // Returning false lets typed key events pass on, so they still reach the focused
            // number field.
            return false;
        }
    }

    private class TNumAction implements
            IExternalAction {

        private IVirtualKey keyCode;

        TNumAction(IVirtualKey alocKeyCode) {
            keyCode = alocKeyCode;
        }

        @Override
        public boolean executeAction(Component comp, int eventType, KeyEvent event) {
            // Only key releases are forwarded, so presses and typed events return false and are
            // not handled here. A forwarded release returns true, and a failure while forwarding
            // returns false.
            if (eventType == KeyEvent.KEY_RELEASED) {
                try {
                    if (locUseKeyboard) {
                        virtNumKeypad.processKeyEvent(
                            TCommonVirtualKeys.pcPosKey2KeypadKey(keyCode),
                            event
                            );
                    }

                } catch (Exception err) {
                    err.printStackTrace();
                    return false;
                }
                return true;
            }
            return false;
        }
    }
}
