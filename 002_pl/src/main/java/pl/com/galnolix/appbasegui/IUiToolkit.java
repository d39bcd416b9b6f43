/*
 * Main UI factory and service access point, extending the base message dialogs and the
 * blocking-progress provider. It creates iconed key buttons, visual keypads, number, text and
 * password fields, button definitions and numeric value editors. It shows IVisualEditor instances
 * as modal dialogs or tabs. It exposes the shared clock, event journal, programmable keyboard and
 * clipboard. The nested AnswerType is the result type of the question dialogs declared in
 * IUiToolkitBase.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrReader;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad.IKeypadListener;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad.KeypadCursorsLayout;
import pl.com.galnolix.utilities.swing.visualkeypad.VisualKeypadException;
import pl.com.galnolix.utilities.systemclock.ISystemClock;

/**
 * Interfejs parametrów odpowiedzialnych za wygląd apletu.
 *
 */
public interface IUiToolkit extends IUiToolkitBase, IVisualBlockingProgressProvider {

    /* KOMPONENTY */
    public TIconedKeyButton createIconedKeyButton(IVirtualIcon micon, ButtonAlignment align);
    /**
     * Same inputs as createIconedKeyButton, but the icon is not scaled.
     */
    public TIconedKeyButton createIconedKeyButtonUnscaled(IVirtualIcon micon, ButtonAlignment align);
    /**
     * Takes an explicit scaletenth value in place of the default icon scaling.
     */
    public TIconedKeyButton createIconedKeyButtonWithScale(IVirtualIcon micon, ButtonAlignment align, int scaletenth);
    /**
     * Builds the button from two ready ImageIcon objects rather than from an IVirtualIcon.
     */
    public TIconedKeyButton createDefaultIconedButton(ImageIcon defaulticon, ImageIcon suppicon, ButtonAlignment align);
    /**
     * The three flags choose whether the separator, left and right parts of the numeric keypad are
     * shown. Key input goes to numKeyPadListener.
     */
    public IVisualKeypad createNumKeypad(IKeypadListener numKeyPadListener, Component fallBackComponent, boolean showSeparator, boolean showleft, boolean showright) throws VisualKeypadException;
    /**
     * Same as the overload above, adding a button font size and a font for the keypad's text
     * field.
     */
    public IVisualKeypad createNumKeypad(IKeypadListener numKeyPadListener, Component fallBackComponent, boolean showSeparator, boolean showleft, boolean showright, int aButtonFontSize, Font aTextFieldFont) throws VisualKeypadException;
    /**
     * Klawiatura alfanumeryczna.
     */
    public IVisualKeypad createAlfaKeypad(IKeypadListener keyPadListener, Component fallBackComponent) throws VisualKeypadException;

    /**
     * The spSvc, copyBuffer and empty flags select optional parts of the alphanumeric keypad.
     */
    public IVisualKeypad createAlfaNumKeypad(IKeypadListener keyPadListener, Component fallBackComponent, boolean spSvc, boolean copyBuffer, boolean empty) throws VisualKeypadException;

    /**
     * Takes the same parameters as createAlfaNumKeypad and differs only in the unpressed variant
     * named.
     */
    public IVisualKeypad createAlfaNumKeypadUnPressed(IKeypadListener keyPadListener, Component fallBackComponent, boolean spSvc, boolean copyBuffer, boolean empty) throws VisualKeypadException;

    /**
     * Klawiatura kursorów.
     */
    public IVisualKeypad createCursorsKeypad(KeypadCursorsLayout gridColumnCount, IKeypadListener apad) throws VisualKeypadException;

    /**
     * Pole liczbowe z klawiaturą numeryczną.
     */
    public TNumberField createDefaultNumberField(int defaultDigits, int defaultStyle);

    /**
     * Overload that starts from initial text instead of a digit count and style.
     */
    public TNumberField createDefaultNumberField(String initText);

    /**
     * Pole tekstowe z blokadą focusa i wyrównaniem do prawej.
     */
    public JTextField createRightAlignedNonFocusableTextField();

    /**
     * Pole z hasłem.
     */
    public JPasswordField createDefaultPasswordField();

    /**
     * Wyświetla edytor jako modalne okno dialogowe.
     *
     * @param visualEditor
     * @param askConfirmOnDispose
     */
    public void showVisualEditorAsModalDialogDisposeOnClose(IVisualEditor visualEditor, boolean askConfirmOnDispose);

    /**
     * Takes the same arguments as the DisposeOnClose variant above and differs in the close
     * behaviour its name states.
     */
    public void showVisualEditorAsModalDialogDoNothingOnClose(IVisualEditor visualEditor, boolean askConfirmOnDispose);

    /**
     * Tworzy dla IVisualEditor modalne okno dialogowe i zwraca jego uchwyt.
     *
     * @param visualEditor Odwzorowanie edytowalnej encji.
     * @param askConfirmOnDispose
     * @return Uchwyt okna.
     */
    public IEditorForm createAsModalDialogDoNothingOnClose(IVisualEditor visualEditor, boolean askConfirmOnDispose);

    /**
     * Places the editor in a tab instead of a dialog and returns an int to the caller.
     */
    public int showVisualEditorAsTab(IVisualEditor visualEditor, boolean withNavigationBar);

    /**
     * Zegar
     */
    public ISystemClock getTimer();

    /**
     * Dziennik zdarzeń.
     */
    public IEventJournal getLog();

    /**
     * Klawiatura programowalna.
     */
    public IProgrammableKeyboard getKeyboard();

    /**
     * Schowek komunikatów.
     */
    public IContextClipboard getClipboard();

    /* DEFINICJE BUTTONÓW */
    public IButtonDefinition createButtonDefinition(IVirtualKey vkey, IVirtualIcon icon);

    /**
     * Each following overload adds parameters to the previous one, so callers pass only what
     * differs from the defaults.
     */
    public IButtonDefinition createButtonDefinition(IVirtualKey vkey, IVirtualIcon icon, boolean closeonclick);

    /**
     * Adds an icon scaletenth value and button alignment to the close-on-click form.
     */
    public IButtonDefinition createButtonDefinition(IVirtualKey vkey, IVirtualIcon icon, boolean closeonclick, int iconscaletenth, ButtonAlignment align);

    /**
     * Same as the previous overload, plus an ActionListener for the button.
     */
    public IButtonDefinition createButtonDefinition(IVirtualKey vkey, IVirtualIcon icon, boolean closeonclick, int iconscaletenth, ButtonAlignment align, ActionListener listener);

    /**
     * Here closeonclick moves to the last position and useSupperDarkIcon takes its place. Two
     * boolean arguments in this order are easy to swap by mistake.
     */
    public IButtonDefinition createButtonDefinition(IVirtualKey vkey, IVirtualIcon icon, boolean useSupperDarkIcon, int iconscaletenth, ButtonAlignment align, boolean closeonclick);
    
    /**
     * Creates a ready button from a keyboard context and a definition produced by one of the
     * createButtonDefinition methods.
     */
    public TIconedKeyButton createIconedKeyButton(TKbdContext aContext, IButtonDefinition aDefinition);
    
    /**
     * The returned IVisualEditor can be passed to the showVisualEditor and createAsModalDialog
     * methods above. The entered value goes to aAcceptAction, and the readers and flags set
     * scanning, escape and tab behaviour.
     */
    public IVisualEditor createNumericValueEditor(String aContext, String aCaption, INumber aNumber, INumberAcceptAction aAcceptAction, int alignment, int decimalPlaces, boolean bAcceptDefaultOnEscape, boolean bShowTitle, IBarcodeReader aBarcodeReader, boolean bGenerateTabEsc, IMsrReader aMsrReader, boolean bAllowScan, IVirtualKey aAcceptKey, IVirtualIcon aIcon, Font aFont, int aNumericKeypadSettings);

    /**
     * Factory for a focus loop controller used to cycle focus between components.
     */
    public IFocusLoopController createFocusLoopController();

    /**
     * Result of the showQuestion methods in IUiToolkitBase. OPTION1 is a third outcome beside NO
     * and YES.
     */
    public enum AnswerType {

        NO,
        YES,
        OPTION1
    }

    /**
     * Tells whether the undecorated window hint is in use, in the spelling the method keeps.
     */
    public boolean isHintUndecoretedInUse();
    
    /**
     * Small callback interface whose only method supplies the application version as a string.
     */
    public static interface IAppVersionProvider {
    public String getVersionString();
    }
}
