/*
 * Exposes a card-panel view as a Swing JPanel for embedding.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import javax.swing.JPanel;

public interface ICp2CardPanels {

	JPanel getJPanel();
}
