/*
 * Binds one key code and modifier combination to executable behaviour; TBaseKbdContext sorts and
 * searches these by code and modifiers.
 */
package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Akcja kontekstu klawiatury, służy wewnętrznym celom implementacji.
 */
public interface IKeyboardContextAction
{
	public boolean execute(Component source, KeyEvent e);
	
	public int getKeyCode();
	
	public boolean isAltDown();

	public boolean isControlDown();

	public boolean isShiftDown();
}
