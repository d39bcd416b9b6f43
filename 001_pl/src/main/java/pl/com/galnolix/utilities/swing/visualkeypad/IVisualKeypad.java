/*
 * Defines the contract for an on-screen keypad: a Swing component whose buttons and matching
 * physical key events become logical key codes reported to a listener. Implementations get button
 * images from a KeypadIconProvider and report character entry, accept, cancel and cursor moves
 * through IKeypadListener. Keypads can be nested, since one keypad can offer an event to others
 * and merge their used key codes.
 */
package pl.com.galnolix.utilities.swing.visualkeypad;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Ekranowa Klawiatura Numeryczna.
 */
@SuppressWarnings("PublicInnerClass")
public interface IVisualKeypad {
	
	/**
	 * Logical keys, independent of AWT key codes; processKeyEvent receives one of these together
	 * with the raw KeyEvent, and getUsedKeyCodes returns the subset a keypad actually shows.
	 */
	enum KeypadKeyCode{A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q,
		R, S, T, U, V, W, X, Y, Z, SPACE, CAPS, SHIFT, ALT, ZERO, ONE,
		TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, DOUBLEZERO, CLEAR,
		DECIMALPOINT, OK, CANCEL, SLASH, MINUS, COMMA,
		CURSOR_LEFT, CURSOR_RIGHT, CURSOR_UP, CURSOR_DOWN,
		EXTKBD, NORMALKBD, BACKSLASH, COLON, SEMICOLON, PARENTH_OPEN,
		PARENTH_CLOSE, APOSTROPHE, PERIOD, QUESTION_MARK, EXCLAMATION,
		AT, HASH, DOLLAR, PERCENT, AMPERSAND, ASTERISK, PLUS,
		UNDERSCORE, EQUALS, TILDE, BRACKET1_OPEN, BRACKET1_CLOSE,
		BRACKET2_OPEN, BRACKET2_CLOSE, BRACKET3_OPEN, BRACKET3_CLOSE,
		VERTICAL_BAR, SINGLE_APOSTROPHE};

	/**
	 * Selects which arrow keys a cursor keypad places: only up and down, only left and right, or
	 * all four.
	 */
	public enum KeypadCursorsLayout {UP_DOWN, LEFT_RIGHT, ALL};

	/**
	 * Image identifiers, kept separate from key codes; a keypad maps each of its key codes to one
	 * of these before asking the provider for an image.
	 */
	enum KeypadIconType {NUM_YES_VERTICAL, NUM_CANCEL_VERTICAL, NUM_YES_HORIZONTAL, NUM_CANCEL_HORIZONTAL, 
		NUM_0, NUM_1, NUM_2, NUM_3, NUM_4, NUM_5, NUM_6, NUM_7, NUM_8, NUM_9, NUM_COMMA, NUM_C, NUM_00,
		CURSOR_RIGHT, CURSOR_LEFT, CURSOR_UP, CURSOR_DOWN, 
		ALPHA_Q, ALPHA_W, ALPHA_E, ALPHA_R, ALPHA_T, ALPHA_Y, ALPHA_U, ALPHA_I, ALPHA_O, ALPHA_P,
		ALPHA_CAPS, ALPHA_A, ALPHA_S, ALPHA_D, ALPHA_F, ALPHA_G, ALPHA_H, ALPHA_J, ALPHA_K, ALPHA_L, ALPHA_SLASH,
		ALPHA_SHIFT, ALPHA_Z, ALPHA_X, ALPHA_C, ALPHA_V, ALPHA_B, ALPHA_N, ALPHA_M, ALPHA_COMMA, ALPHA_MINUS,
		ALPHA_SPACE, ALPHA_ALT, ALPHA_EXTKBD, ALPHA_NORMALKBD,
		ALPHA_BACKSLASH, ALPHA_COLON, ALPHA_SEMICOLON, ALPHA_PARENTH_OPEN, ALPHA_PARENTH_CLOSE, ALPHA_APOSTROPHE,
		ALPHA_PERIOD, ALPHA_QUESTION_MARK, ALPHA_EXCLAMATION, ALPHA_AT, ALPHA_HASH, ALPHA_DOLLAR, ALPHA_PERCENT, ALPHA_AMPERSAND,
		ALPHA_ASTERISK, ALPHA_PLUS, ALPHA_UNDERSCORE, ALPHA_EQUALS, ALPHA_TILDE,
		ALPHA_BRACKET1_OPEN, ALPHA_BRACKET1_CLOSE, ALPHA_BRACKET2_OPEN, ALPHA_BRACKET2_CLOSE, ALPHA_BRACKET3_OPEN, ALPHA_BRACKET3_CLOSE,
		ALPHA_VERTICAL_BAR, ALPHA_SINGLE_APOSTROPHE};

	public interface KeypadIconProvider {
		/**
		 * _iconScalePercent is a percentage of the base size, so 100 means unscaled; _rollover
		 * true asks for the hover image. The declared exception propagates out of keypad
		 * constructors that load icons.
		 */
		public ImageIcon getIcon(KeypadIconType _iconType, int _iconScalePercent, boolean _rollover) throws VisualKeypadException;
	}

	public interface IKeypadListener {
		/**
		 * Carries the key together with the Shift and Alt states and the resulting character text.
		 */
		public void virtualCodeEntered(KeypadKeyCode _virtCode, boolean _shiftPressed, boolean _altPressed, String _unicodeChar);
		public void accept();
		public void cancel();
		/**
		 * The four cursor callbacks are invoked by cursor keypad buttons, one per arrow direction.
		 */
		public void cursorUp();
		public void cursorDown();
		public void cursorLeft();
		public void cursorRight();
	}


	/**
	 * Przetworz	zdarzenie klawiatury
	 */
	boolean processKeyEvent(IVisualKeypad.KeypadKeyCode _vk, KeyEvent _ke);

	/**
	 * Okresla, czy Javowy komponent powinien skonsumowac zdarzenie keyTyped
	 */
	boolean consumeTypedEvent(KeyEvent _ke);

	/**
	 * Wylacz/wlacz klawiature
	 */
	void setEnabled(boolean _enabled);

	/**
	 * Zwroc visualny komponent, ktory to reprezentuje
	 */
	Component getKeypadComponent();

	/**
	 * Zwroc tablice uzywanych klawiszy
	 */
	KeypadKeyCode[] getUsedKeyCodes();

	/**
	 * Ustawia komponent, do ktorego wysylamy wyemulowany tekst
	 */
	void setTargetComponent(Component _c);
}
