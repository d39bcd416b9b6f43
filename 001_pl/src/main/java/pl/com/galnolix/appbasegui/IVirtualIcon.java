/*
 * Icon source that gives an ImageIcon for a requested size and enabled state.
 */
package pl.com.galnolix.appbasegui;

import javax.swing.ImageIcon;

public interface IVirtualIcon {

	public abstract ImageIcon getIcon(int iconSize, boolean enabled);

}
