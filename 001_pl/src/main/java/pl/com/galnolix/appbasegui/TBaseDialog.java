/*
 * Base class for dialogs that keeps one static stack of shown dialogs so that only the most
 * recently shown one is raised. Showing a dialog through setVisible(true) pushes it and lowers the
 * previous top one; the windowClosed event that follows dispose pops it and raises the dialog now
 * on top. Raising uses always-on-top on Windows and toFront/toBack on other systems, chosen per
 * instance from os.name. Subclasses supply windowClosing for close requests, and can place
 * themselves with stickToComponent or centerOnScreen, both of which read the dialog's current
 * size.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

public abstract class TBaseDialog extends JDialog {

	private boolean isWindows = true;
	
	/**
	 * Shared by all instances; the last element is the dialog currently raised.
	 */
	private static ArrayList<TBaseDialog> locWindowStack = new ArrayList<TBaseDialog>();
	
	/**
	 * Nothing checks for duplicates, so showing an already visible dialog adds it to the stack a
	 * second time.
	 */
	private static void appendNewDialog(TBaseDialog pDialog) {
		if (locWindowStack.size()>0) {
			locWindowStack.get(locWindowStack.size()-1).setBringToFront(false);
		}
		locWindowStack.add(pDialog);
		pDialog.setBringToFront(true);
	}
	
	/**
	 * Only removing the top entry changes which dialog is raised; a dialog found lower down is
	 * just dropped from the list (first occurrence). On an empty stack this does nothing.
	 */
	private static void removeDialog(TBaseDialog pDialog) {
		if (locWindowStack.size()>0) {
			TBaseDialog d = locWindowStack.get(locWindowStack.size()-1);
			if (d == pDialog) {
				d.setBringToFront(false);
				locWindowStack.remove(locWindowStack.size()-1);
				if (locWindowStack.size()>0) {
					locWindowStack.get(locWindowStack.size()-1).setBringToFront(true);
				}
			} else {
				locWindowStack.remove(pDialog);
			}
		}
	}
	
	/**
	 * Tries below the component first, then above, and leaves the location unchanged if neither
	 * fits. Example: screen 1920x1080, component at (100,200) sized 200x30, dialog 300x150:
	 * bottom=230, 230+150+1<1080, horiz=200, 50>0 and 350<1920, so the dialog goes to (50,231).
	 * The component must be showing, since getLocationOnScreen needs it on screen, and the dialog
	 * should already be sized.
	 */
	protected void stickToComponent(Component pComponent)
	{
		Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dm = this.getSize();
		int top = pComponent.getLocationOnScreen().y;
		int right = pComponent.getLocationOnScreen().x + pComponent.getWidth();
		int bottom = pComponent.getLocationOnScreen().y + pComponent.getHeight();
		int vert = pComponent.getLocationOnScreen().y + pComponent.getHeight()/2;
		int horiz = pComponent.getLocationOnScreen().x + pComponent.getWidth()/2;

		// 1. sprawdzamy czy mieszcz si pod spodem
		if (bottom+dm.height+1<sz.height)
		{
			// mieszcza si pod spodem
			// czy z centrowaniem si mieszcz?
			if (horiz-dm.width/2>0 && horiz+dm.width/2<sz.width)
			{
				this.setLocation(new Point(horiz-dm.width/2,bottom+1));
			}
			else if (horiz-dm.width/2>0 && horiz+dm.width/2>=sz.width)
			{
				this.setLocation(new Point(sz.width-dm.width-1,bottom+1));				
			}
			else
			{
				this.setLocation(new Point(0,bottom+1));				
			}
		}
		//2. sprawdzamy czy mieszcz si nad spodem
		else if (top-dm.height-1>0)
		{
			if (horiz-dm.width/2>0 && horiz+dm.width/2<sz.width)
			{
				this.setLocation(new Point(horiz-dm.width/2,top-dm.height-1));
			}
			else if (horiz-dm.width/2>0 && horiz+dm.width/2>=sz.width)
			{
				this.setLocation(new Point(sz.width-dm.width-1,top-dm.height-1));				
			}
			else
			{
				this.setLocation(new Point(0,top-dm.height-1));				
			}
		}
	}

	/**
	 * Example: a 400x200 dialog on a 1920x1080 screen lands at (760,440); a dialog larger than the
	 * screen gets a negative coordinate.
	 */
	protected void centerOnScreen()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int locx = (screenSize.width - this.getWidth()) / 2;
		int locy = (screenSize.height - this.getHeight()) / 2;
		this.setLocation(locx, locy);
	}

	/**
	 * Called by the window listener when the user asks to close the window; an
	 * EVisualEditingException thrown here is caught there and goes no further.
	 */
	protected abstract void windowClosing() throws EVisualEditingException;
	
	protected String key = "";
	
	
	protected TBaseDialog(JFrame pParent)
	{
		super(pParent);
		// Inside the anonymous listener, this refers to the listener, so the dialog is reached
		// through self.
		final TBaseDialog self = this;
		
		String os = System.getProperty("os.name").toLowerCase();
		isWindows = os.startsWith("windows");
	
		// Closing must dispose the window so that windowClosed fires and the dialog leaves the
		// stack.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.addWindowListener(new WindowListener() {

			@Override
			public void windowActivated(WindowEvent arg0) {
			}

			@Override
			public void windowClosed(WindowEvent arg0) {
				removeDialog(self);
			}

			@Override
			public void windowClosing(WindowEvent arg0) {
				try {
					self.windowClosing();
				} catch (EVisualEditingException e) {
				}
			}

			@Override
			public void windowDeactivated(WindowEvent arg0) {
			}

			@Override
			public void windowDeiconified(WindowEvent arg0) {
			}

			@Override
			public void windowIconified(WindowEvent arg0) {
			}

			@Override
			public void windowOpened(WindowEvent arg0) {
			}
			
		});
		
	}

	/**
	 * On Windows the dialog stays raised through the always-on-top flag; elsewhere it is only
	 * moved in front of or behind other windows once.
	 */
	private void setBringToFront(boolean pOnOff)
	{
		if (isWindows == true)
		{
			this.setAlwaysOnTop(pOnOff);
		}
		else
		{
			if (pOnOff == true)
				super.toFront();
			else
				super.toBack();
		}
	}
	
	/**
	 * The push comes before super.setVisible because, for a modal dialog, that call does not
	 * return until the dialog is hidden. Hiding does not pop the stack; only windowClosed after
	 * dispose does.
	 */
	@Override
	public void setVisible(boolean pActive) {
		if (pActive == true)
		{
			appendNewDialog(this);
		}
		super.setVisible(pActive);
	}

	protected boolean isRealAlwaysOnTop = true;
	
	private static final long serialVersionUID = 1L;

}
