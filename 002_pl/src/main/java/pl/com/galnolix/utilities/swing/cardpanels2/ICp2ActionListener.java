/*
 * Callbacks that receive an item button's action string or a panel button's panel name.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

public interface ICp2ActionListener {

	void onItemButtonPressed(String action);

	void onPanelButtonPressed(String panelName);

}
