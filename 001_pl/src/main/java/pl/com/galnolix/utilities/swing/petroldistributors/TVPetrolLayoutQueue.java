package pl.com.galnolix.utilities.swing.petroldistributors;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout manager for components.
 * Every new component is placed below previous one.
 * When the constraints of panel is exceeded, the new component is placed on the
 * right of the column.
 */
class TVPetrolLayoutQueue implements LayoutManager {
	
	private static final int GAP = 4; // Free space between elements
	
	public void removeLayoutComponent(Component comp) {
	}
	
	public void addLayoutComponent(String name, Component comp) { 
	}
	
	/**
	 * Components run top-down in one column until the next one would reach a fixed bottom limit of
	 * 400 pixels, then a new column starts. Invisible components are skipped and take no space.
	 */
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int x = insets.left;
		int y = insets.top;
		int num = parent.getComponentCount();
		int colWidth = 0;
		
		for (int i = 0; i < num; i++) {
			Component comp = parent.getComponent(i);
			
			if (comp.isVisible()) {
				if (y + comp.getPreferredSize().height + insets.bottom >= 400) {
					y = insets.top;
					// The new column is offset by the width of the widest component in the
					// previous column.
					x += colWidth + GAP;
					colWidth = 0;
				}
				comp.setBounds(x, y, comp.getPreferredSize().width, comp.getPreferredSize().height); 
				colWidth = Math.max(colWidth, comp.getWidth());
				// Uses the height just set by setBounds, so the next component starts GAP pixels
				// below this one.
				y += comp.getHeight() + GAP;
			}
		}
	}
	
	public Dimension minimumLayoutSize(Container parent) {
		return calculateContainerSize(parent);
	}
	
	public Dimension preferredLayoutSize(Container parent) {
		return calculateContainerSize(parent);
	}
	
	/**
	 * Re-calculate the size of the panel.
	 * @param parent the parent of layout
	 * @return the dimension of the parent
	 */
	private Dimension calculateContainerSize(Container parent) {
		int xPref = 0;
		int yPref = 0;
		int x;
		int y;
		
		// Sizing runs a full layout first and then reads the resulting bounds, so asking for a
		// size also moves the components.
		layoutContainer(parent); 
		
		Component[] comps = parent.getComponents();
		for (Component comp : comps) {
			x = comp.getBounds().x + comp.getBounds().width;
			
			if (x > xPref) {
				xPref = x;
			}
			y = comp.getBounds().y + comp.getBounds().height;
			
			if (y > yPref) {
				yPref = y;
			}
		}
		// The left and top insets are already in the bounds, so only right and bottom are added.
		// Example: insets of 2 and a lowest bottom edge of 98 give a height of 100.
		return new Dimension(xPref + parent.getInsets().right, yPref + parent.getInsets().bottom);
	}
}
