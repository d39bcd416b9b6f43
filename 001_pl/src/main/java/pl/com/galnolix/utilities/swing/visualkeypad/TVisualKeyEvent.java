/*
 * Marks key events that the keypad synthesizes: consumeTypedEvent lets them through, while
 * shouldBeRefused rejects them.
 */
package pl.com.galnolix.utilities.swing.visualkeypad;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Wykorzystywany do wysylania zdarzen klawiatury ekranowej
 */
class TVisualKeyEvent extends KeyEvent {

	private static final long serialVersionUID = 1L;

	TVisualKeyEvent(Component _source, int _id, long _when, int _modifiers, int _keyCode, char _keyChar) {
		super(_source, _id, _when, _modifiers, _keyCode, _keyChar);
	}
}
