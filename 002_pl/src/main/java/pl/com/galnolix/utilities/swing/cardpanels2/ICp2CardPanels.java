package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Runtime view of the card panels, exposing the Swing panel and its scroll pane for embedding.
 */
public interface ICp2CardPanels {

	JPanel getJPanel();

	JScrollPane getScrollPane();

	void setEditorSize(Dimension d);

	void resetView();

	void setPopupEnabled(boolean showPopup);

	void refreshQuantity(INumber totalQty);

	/**
	 * Obsluga zmiany wielkości wykonywana jest poprzez przesanie informacji o
	 * nowej wielkosci siatki do obiektu.
	 * 
	 * @param sizeGr
	 *            nowa wielkość siatki
	 */
	void refreshGridSize(Dimension sizeGr);
        
        /**
         * Releases resources held by the card panels; the object should not be used afterwards.
         */
        void dispose();
}
