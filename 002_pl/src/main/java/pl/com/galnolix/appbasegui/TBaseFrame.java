package pl.com.galnolix.appbasegui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

/**
 * Bazowe okno główne aplikacji.
 */
public class TBaseFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Ustawia okno na środku ekranu; korzysta z bieżącego rozmiaru okna, więc należy ją wywołać
	 * po pack().
	 */
	protected void centerOnScreen() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation((screenSize.width - this.getWidth()) / 2, (screenSize.height - this.getHeight()) / 2);
	}
}
