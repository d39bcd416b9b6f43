/*
 * Swing panel base class; every subclass must implement switching between an active and an
 * inactive state.
 */
package pl.com.galnolix.appbasegui;

import javax.swing.JPanel;

public abstract class ABaseWallpaperPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public abstract void setActive(boolean active);

}
