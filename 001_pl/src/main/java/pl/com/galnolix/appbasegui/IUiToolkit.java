/*
 * Central factory and service contract for the Swing UI. Implementations build iconed key buttons,
 * on-screen keypads, number, text and password fields, button definitions and a numeric value
 * editor. They also show visual editors as dialogs or tabs and expose the clock, event journal,
 * keyboard and context clipboard. Because this interface extends IUiToolkitBase and
 * IVisualBlockingProgressProvider, every implementation must also provide the message, question
 * and progress dialogs declared there.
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
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;
import pl.com.galnolix.utilities.swing.visualkeypad.VisualKeypadException;
import pl.com.galnolix.utilities.systemclock.ISystemClock;

public interface IUiToolkit extends IUiToolkitBase, IVisualBlockingProgressProvider {

	/**
	 * All three icon-button factories take an icon and an alignment; the WithScale variant adds an
	 * explicit icon scale.
	 */
	abstract public TIconedKeyButton createIconedKeyButton( IVirtualIcon icon, TIconedKeyButton.ButtonAlignment buttonAligment);
	
	abstract public TIconedKeyButton createIconedKeyButtonUnscaled( IVirtualIcon icon, TIconedKeyButton.ButtonAlignment buttonAligment);
	
	abstract public TIconedKeyButton createIconedKeyButtonWithScale( IVirtualIcon icon, TIconedKeyButton.ButtonAlignment buttonAligment, int iconScale);
	

	
	/**
	 * Unlike the factories above, takes plain ImageIcon objects for the normal and pressed icons
	 * instead of an IVirtualIcon.
	 */
	abstract public TIconedKeyButton createDefaultIconedButton( ImageIcon icon, ImageIcon pressedIcon, TIconedKeyButton.ButtonAlignment isAlignVertical);
	

	abstract public IVisualKeypad createNumKeypad( IVisualKeypad.IKeypadListener listener, Component parentApp, boolean useCompactKeyboard, boolean useIsoKeypad, boolean addInsertDeleteKeys)
			throws VisualKeypadException ;
	
	/**
	 * Same parameters as the overload above, plus a font size and a keyboard font.
	 */
	abstract public IVisualKeypad createNumKeypad( IVisualKeypad.IKeypadListener listener, Component parentApp, boolean useCompactKeyboard, boolean useIsoKeypad, boolean addInsertDeleteKeys, int fontSize, Font kbdFont)
			throws VisualKeypadException ;

	
	abstract public IVisualKeypad createAlfaKeypad( IVisualKeypad.IKeypadListener listener, Component parentApp)
		throws VisualKeypadException ;





	/**
	 * Every keypad factory can throw VisualKeypadException; the UnPressed variant below takes the
	 * same parameters as this one.
	 */
	abstract public IVisualKeypad createAlfaNumKeypad( IVisualKeypad.IKeypadListener listener, Component parentApp, boolean allowNumStatusIndicator, boolean allowCapslockStatusIndicator, boolean allowExtendedCharacters)
		throws VisualKeypadException ;
	

	abstract public IVisualKeypad createAlfaNumKeypadUnPressed( IVisualKeypad.IKeypadListener listener, Component parentApp, boolean allowNumStatusIndicator, boolean allowCapslockStatusIndicator, boolean allowExtendedCharacters)
		throws VisualKeypadException ;



	
	abstract public IVisualKeypad createCursorsKeypad( IVisualKeypad.KeypadCursorsLayout layout, IVisualKeypad.IKeypadListener listener)
		throws VisualKeypadException ;


	
	/**
	 * There are two number-field factories: this one takes a numeric tolerance and a decimal
	 * length, the next takes the tolerance as a string.
	 */
	abstract public TNumberField createDefaultNumberField( int tolerance, int lenDecimal);

	
	abstract public TNumberField createDefaultNumberField( String staticTolerance);

	
	abstract public JTextField createRightAlignedNonFocusableTextField();

	
	abstract public JPasswordField createDefaultPasswordField();

	
	abstract public void showVisualEditorAsModalDialogDisposeOnClose(IVisualEditor visualEditor, boolean centered);

	abstract public void showVisualEditorAsModalDialogDoNothingOnClose(IVisualEditor visualEditor, boolean centered);

	abstract public int showVisualEditorAsTab(IVisualEditor visualEditor, boolean floating);


	abstract public ISystemClock getTimer();


	abstract public IEventJournal getLog();

	
	abstract public IProgrammableKeyboard getKeyboard();
	
	abstract public IContextClipboard getClipboard();

	/**
	 * These overloads take the same parameter lists as the JButtonDefinition constructors. The
	 * last two differ only in what follows the alignment: an action listener or a text-on-top
	 * flag.
	 */
	abstract public IButtonDefinition createButtonDefinition(IVirtualKey locKey, IVirtualIcon locIcon);
	abstract public IButtonDefinition createButtonDefinition(IVirtualKey locKey, IVirtualIcon locIcon, boolean locVisible);
	abstract public IButtonDefinition createButtonDefinition(IVirtualKey locKey, IVirtualIcon locIcon, boolean locVisible, int scale, TIconedKeyButton.ButtonAlignment aligment);
	abstract public IButtonDefinition createButtonDefinition(IVirtualKey locKey, IVirtualIcon locIcon, boolean locVisible, int locScale, TIconedKeyButton.ButtonAlignment locButtonAlignment, ActionListener locAction);
	abstract public IButtonDefinition createButtonDefinition(IVirtualKey locKey, IVirtualIcon locIcon, boolean locVisible, int locScale, TIconedKeyButton.ButtonAlignment locButtonAlignment, boolean isButtonTextOnTop);

	/**
	 * Builds a button from a keyboard context and an IButtonDefinition, which carries key, icon,
	 * scale, visibility, alignment, action and text placement in one argument.
	 */
	abstract public TIconedKeyButton createIconedKeyButton( TKbdContext context, IButtonDefinition buttonDefinition);

	/**
	 * Returns an IVisualEditor, the type the show methods above accept. It takes the
	 * INumberAcceptAction callback, digit and decimal counts, the barcode and msr readers, button
	 * settings and font settings.
	 */
	abstract public IVisualEditor createNumericValueEditor( String dialogTitle, String explanation, INumber initialNumber, INumberAcceptAction acceptAction, int digits, int decimals, boolean showNumpad, boolean showBackSpaceButton, IBarcodeReader bcReader, boolean addReader, IMsrReader msrReader, boolean showButtons, IVirtualKey acceptButton, IVirtualIcon acceptButtonIcon, Font editorFont, int fontSize);

	/**
	 * Answer type returned by showQuestion and showQuestionWithOption in IUiToolkitBase.
	 */
	enum AnswerType {
		NO,
		YES,
		OPTION1
	}

	/**
	 * Nested contract for anything that can report a version string.
	 */
	public interface IAppVersionProvider {
	
		public abstract String getVersionString();
	}

	abstract public IFocusLoopController createFocusLoopController();

	boolean isHintUndecoretedInUse();
	
}
