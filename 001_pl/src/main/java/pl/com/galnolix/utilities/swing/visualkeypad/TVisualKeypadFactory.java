package pl.com.galnolix.utilities.swing.visualkeypad;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad.IKeypadListener;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad.KeypadCursorsLayout;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad.KeypadIconProvider;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad.KeypadKeyCode;

/**
 * Fabryka klawiatur ekranowych (numerycznej, alfanumerycznej, kursorów) i ich przycisków.
 */
public class TVisualKeypadFactory {

	/**
	 * Położenie ikony przycisku względem jego tekstu.
	 */
	public enum KeypadButtonAlignment {ICON_ON_TOP}

	private TVisualKeypadFactory() {
	}

	/**
	 * Klawiatura numeryczna.
	 */
	public static IVisualKeypad createNumericKeypad(IKeypadListener listener, Component target, boolean useAcceptBtn,
			boolean useCancelBtn, boolean horizontal, int scaleFactor, KeypadIconProvider iconProvider, Font font)
			throws VisualKeypadException {
		return new TVisualNumKeypad(listener, target, useAcceptBtn, useCancelBtn, horizontal, scaleFactor,
				iconProvider, font);
	}

	/**
	 * Klawiatura numeryczna z przyciskami bez ramek.
	 */
	public static IVisualKeypad createNumericKeypadNoBorders(IKeypadListener listener, Component target,
			boolean useAcceptBtn, boolean useCancelBtn, boolean horizontal, int scaleFactor,
			KeypadIconProvider iconProvider, Font font) throws VisualKeypadException {
		return new TVisualNumKeypad(listener, target, useAcceptBtn, useCancelBtn, horizontal, scaleFactor,
				iconProvider, font, false);
	}

	/**
	 * Klawiatura alfanumeryczna (QWERTY).
	 */
	public static IVisualKeypad createAlfaKeypad(IKeypadListener listener, Component target, int scaleFactor,
			Font font, KeypadIconProvider iconProvider) throws VisualKeypadException {
		return new TVisualAlfaKeypad(listener, target, font, scaleFactor, iconProvider);
	}

	/**
	 * Klawiatura alfanumeryczna z częścią numeryczną (i kursorami).
	 */
	public static IVisualKeypad createAlfaNumKeypad(IKeypadListener listener, Component target,
			boolean numKeyPressable, boolean cashier, boolean useCursorKeys, int scaleFactor,
			KeypadIconProvider iconProvider, Font font) throws VisualKeypadException {
		return new TVisualAlfaNumKeypad(listener, target, numKeyPressable, cashier, useCursorKeys, scaleFactor,
				iconProvider, font);
	}

	/**
	 * Klawiatura alfanumeryczna, której część numeryczna ma przyciski bez ramek.
	 */
	public static IVisualKeypad createAlfaNumKeypadNoBorders(IKeypadListener listener, Component target,
			boolean numKeyPressable, boolean cashier, boolean useCursorKeys, int scaleFactor,
			KeypadIconProvider iconProvider, Font font) throws VisualKeypadException {
		return new TVisualAlfaNumKeypad(listener, target, numKeyPressable, cashier, useCursorKeys, scaleFactor,
				iconProvider, font, true);
	}

	/**
	 * Klawiatura kursorów.
	 */
	public static IVisualKeypad createCursorsKeypad(KeypadCursorsLayout layout, IKeypadListener listener,
			int scaleFactor, KeypadIconProvider iconProvider, Font font) throws VisualKeypadException {
		return new TVisualCursorsKeypad(layout, listener, scaleFactor, iconProvider, font);
	}

	/**
	 * Przycisk z ikoną; druga ikona jest pokazywana, gdy przycisk jest wciśnięty.
	 */
	public static JButton createIconedButton(ImageIcon icon, ImageIcon iconPressed, KeypadButtonAlignment alignment,
			Font font) {
		JButton button = new JButton(icon);
		if (iconPressed != null) {
			button.setPressedIcon(iconPressed);
		}
		if (alignment == KeypadButtonAlignment.ICON_ON_TOP) {
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setHorizontalTextPosition(SwingConstants.CENTER);
		}
		if (font != null) {
			button.setFont(font);
		}
		button.setFocusable(false);
		return button;
	}

	/**
	 * Znak wprowadzany przez klawisz klawiatury ekranowej (dla klawiszy funkcyjnych - nazwa
	 * klawisza).
	 */
	public static String getNameForKeypadCode(KeypadKeyCode code) {
		switch (code) {
			case SPACE: return " ";
			case ZERO: return "0";
			case ONE: return "1";
			case TWO: return "2";
			case THREE: return "3";
			case FOUR: return "4";
			case FIVE: return "5";
			case SIX: return "6";
			case SEVEN: return "7";
			case EIGHT: return "8";
			case NINE: return "9";
			case DOUBLEZERO: return "00";
			case DECIMALPOINT: return ".";
			case SLASH: return "/";
			case MINUS: return "-";
			case COMMA: return ",";
			case BACKSLASH: return "\\";
			case COLON: return ":";
			case SEMICOLON: return ";";
			case PARENTH_OPEN: return "(";
			case PARENTH_CLOSE: return ")";
			case APOSTROPHE: return "\"";
			case PERIOD: return ".";
			case QUESTION_MARK: return "?";
			case EXCLAMATION: return "!";
			case AT: return "@";
			case HASH: return "#";
			case DOLLAR: return "$";
			case PERCENT: return "%";
			case AMPERSAND: return "&";
			case ASTERISK: return "*";
			case PLUS: return "+";
			case UNDERSCORE: return "_";
			case EQUALS: return "=";
			case TILDE: return "~";
			case BRACKET1_OPEN: return "[";
			case BRACKET1_CLOSE: return "]";
			case BRACKET2_OPEN: return "<";
			case BRACKET2_CLOSE: return ">";
			case BRACKET3_OPEN: return "{";
			case BRACKET3_CLOSE: return "}";
			case VERTICAL_BAR: return "|";
			case SINGLE_APOSTROPHE: return "'";
			default: return code.name();
		}
	}
}
