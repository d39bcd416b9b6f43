package pl.com.galnolix.utilities.swing.fields;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Pusta implementacja WindowListener - klasy pochodne nadpisują tylko potrzebne zdarzenia.
 */
public abstract class TWindowListenerAdapter implements WindowListener {

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}
}
