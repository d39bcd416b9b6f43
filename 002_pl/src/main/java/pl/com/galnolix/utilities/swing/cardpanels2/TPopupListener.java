package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Obsługa menu kontekstowego: pokazuje podane menu w miejscu kliknięcia i zapamiętuje
 * położenie (na ekranie), w którym menu zostało otwarte.
 */
public class TPopupListener extends MouseAdapter {

	/**
	 * Położenie ostatniego otwarcia menu (współrzędne ekranu).
	 */
	protected Point popupPosition = null;

	private JPopupMenu popup = null;

	public TPopupListener(JPopupMenu popup) {
		this.popup = popup;
	}

	public Point getPopupPosition() {
		return popupPosition;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	private void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger() && popup != null) {
			popupPosition = e.getLocationOnScreen();
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
