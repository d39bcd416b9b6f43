/*
 * Opens a 600x400 frame with no layout manager that holds one small button with an HTML label. The
 * frame closes only through its own window listener, and every key event passing through the focus
 * manager is printed.
 */
package test;

import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;

public class TestButton extends JFrame {

	private static final long serialVersionUID = 1L;

	public static void main(String[] args) {
		final TestButton fm = new TestButton();
		
		fm.setTitle("Test przycisku");
		fm.setSize(600, 400);
		// With a null layout nothing positions children, so the button keeps the bounds from
		// createButton: its 70x60 size and the default location at the top left.
		fm.setLayout(null);
		
		JButton b = createButton();
		
		fm.add(b);
		fm.setVisible(true);
		// DO_NOTHING_ON_CLOSE leaves closing to windowClosing below, which prints "Closing" and
		// disposes the frame.
		fm.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		fm.addWindowListener(new WindowListener() {

			public void windowActivated(WindowEvent e) {
			}

			public void windowClosed(WindowEvent e) {
			}

			public void windowClosing(WindowEvent e) {
	    		System.out.print("Closing");
	    		fm.dispose();
			}

			public void windowDeactivated(WindowEvent e) {
			}

			public void windowDeiconified(WindowEvent e) {
			}

			public void windowIconified(WindowEvent e) {
			}

			public void windowOpened(WindowEvent e) {
			}
			
		});
		
		KeyboardFocusManager kfManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		kfManager.addKeyEventDispatcher(new KeyEventDispatcher() {

			// Returning false lets each event continue to normal dispatch after it is printed;
			// returning true would swallow every keystroke.
			public boolean dispatchKeyEvent(KeyEvent e) {
				System.out.println(e.toString());
				return false;
			}
		});
	}
	
	static JButton createButton() {
		// The <html> wrapper lets the label wrap over several lines inside the 70-pixel width, and
		// the 1-pixel margin leaves nearly all of the button for that text.
		JButton b = new JButton("<html>Zwykły tekst zawijany</html>");
		b.setMargin(new Insets(1, 1, 1, 1));
		b.setSize(70, 60);
		return b;
	}

}
