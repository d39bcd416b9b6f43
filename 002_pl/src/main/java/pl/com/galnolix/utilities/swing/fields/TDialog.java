/*
 * JDialog that closes itself on Escape and centres itself on the screen when shown; the Escape
 * dispatcher is registered on construction and removed by dispose.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

/**
 * Dialog posiadający nasłuchiwanie esc
 */

public class TDialog extends JDialog{
	private static final long serialVersionUID = 1L;
	private EscapeListener escapeKeyListener;
	
	TDialog(){
		super();
		this.escapeKeyListener = new EscapeListener();
		this.addEscapeListener();
	}
	
	public TDialog(Window owner, String title, Dialog.ModalityType defaultModalityType) {
		super(owner, title, defaultModalityType);
		this.escapeKeyListener = new EscapeListener();
		this.addEscapeListener();
	}

	public synchronized void setVisible(boolean visible) {
	      // Pack and centring run unless a visible dialog is being hidden; e.g. a 400x300 dialog
	      // on a 1920x1080 screen is placed at (760, 390).
	      if(visible || !this.isVisible()) {
	         this.pack();
	         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	         this.setLocation((screenSize.width - this.getWidth()) / 2, (screenSize.height - this.getHeight()) / 2);
	      }
	      
	      super.setVisible(visible);
	   }
	
	private void addEscapeListener() {
		// The dispatcher is global, but Escape closes this dialog only while it has focus,
		// until dispose removes it.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(escapeKeyListener);
	}
	
	public void centerOnScreen() {
	         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	         this.setLocation((screenSize.width - this.getWidth()) / 2, (screenSize.height - this.getHeight()) / 2);
	   }
	
	public void dispose() {
		// Unregisters the dispatcher so the focus manager keeps no reference to the disposed
		// dialog.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(escapeKeyListener);
		super.dispose();
	}
	
	private class EscapeListener implements KeyEventDispatcher {

		public boolean dispatchKeyEvent(KeyEvent e) {
			// Only a key press while this dialog is focused counts; returning true consumes the
			// event so no component receives that Escape.
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE && e.getID() == KeyEvent.KEY_PRESSED && TDialog.this.isFocused()) {
				TDialog.this.dispose();
				return true;
			} else {
				return false;
			}
		}
	}
}
