/*
 * Stores a button's key, icon and display options for IButtonDefinition. Each constructor fills a
 * leading subset of the fields, and the rest keep their initial values. There are no setters, so
 * values never change after construction, and each getter returns its stored field as is.
 */
package pl.com.galnolix.appbasegui;

import java.awt.event.ActionListener;

import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

class JButtonDefinition implements IButtonDefinition {
	
	private IVirtualKey locKey = null;
	private IVirtualIcon locIcon = null;
	/**
	 * Values kept when a constructor omits them: visible, scale 100, icon on the left, text not on
	 * top, and no action.
	 */
	private boolean locVisible = true;
	private int locScale = 100;
	private TIconedKeyButton.ButtonAlignment locButtonAlignment = TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT;
	private boolean isButtonTextOnTop = false;
	private ActionListener locAction = null;
		
	
	/**
	 * Two-argument form: a key and an icon give a visible button at scale 100 with the icon on the
	 * left and no action.
	 */
	JButtonDefinition(IVirtualKey locKey, IVirtualIcon locIcon) {
		this.locKey = locKey;
		this.locIcon = locIcon;
	}
	
	JButtonDefinition(IVirtualKey locKey, IVirtualIcon locIcon, boolean locVisible) {
		this.locKey = locKey;
		this.locIcon = locIcon;
		this.locVisible = locVisible;
	}
	
	JButtonDefinition(IVirtualKey locKey, IVirtualIcon locIcon, boolean locVisible, int locScale, TIconedKeyButton.ButtonAlignment locButtonAlignment) {
		this.locKey = locKey;
		this.locIcon = locIcon;
		this.locVisible = locVisible;
		this.locScale = locScale;
		this.locButtonAlignment = locButtonAlignment;
	}
		
	/**
	 * Of the two six-argument forms, this one sets an action listener and leaves isButtonTextOnTop
	 * false. The next one sets the text flag and leaves the action null, so no constructor sets
	 * both.
	 */
	JButtonDefinition(IVirtualKey locKey, IVirtualIcon locIcon, boolean locVisible, int locScale, TIconedKeyButton.ButtonAlignment locButtonAlignment, ActionListener locAction) {
		this.locKey = locKey;
		this.locIcon = locIcon;
		this.locVisible = locVisible;
		this.locScale = locScale;
		this.locButtonAlignment = locButtonAlignment;
		this.locAction = locAction;
	}
		
	JButtonDefinition(IVirtualKey locKey, IVirtualIcon locIcon, boolean locVisible, int locScale, TIconedKeyButton.ButtonAlignment locButtonAlignment, boolean isButtonTextOnTop) {
		this.locKey = locKey;
		this.locIcon = locIcon;
		this.locVisible = locVisible;
		this.locScale = locScale;
		this.locButtonAlignment = locButtonAlignment;		
		this.isButtonTextOnTop = isButtonTextOnTop;
	}
			
	
	@Override
	public boolean isButtonTextOnTop() {
		return isButtonTextOnTop;
	}

	@Override
	public IVirtualIcon getIcon() {
		return locIcon;
	}

	@Override
	public IVirtualKey getKey() {
		return locKey;
	}

	@Override
	public boolean isVisible() {
		return locVisible;
	}

	@Override
	public int getScale() {
		return locScale;
	}

	@Override
	public TIconedKeyButton.ButtonAlignment getAligment() {
		return locButtonAlignment;
	}

	@Override
	public ActionListener getAction() {
		return locAction;
	}
		

}
