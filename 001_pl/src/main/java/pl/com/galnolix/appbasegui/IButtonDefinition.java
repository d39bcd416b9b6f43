/*
 * Read-only description of an on-screen key button: its key, icon, icon scale, visibility,
 * alignment, text placement and action listener.
 */
package pl.com.galnolix.appbasegui;

import java.awt.event.ActionListener;

import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

public interface IButtonDefinition {
	IVirtualKey getKey();
	IVirtualIcon getIcon();
	int getScale();
	boolean isVisible();
	
	boolean isButtonTextOnTop();

	TIconedKeyButton.ButtonAlignment getAligment();
	ActionListener getAction();
}
