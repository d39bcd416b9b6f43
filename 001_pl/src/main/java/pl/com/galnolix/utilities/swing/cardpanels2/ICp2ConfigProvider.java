/*
 * Loads and stores the array of panel definitions, reporting failures as ECp2Exception.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

//!Klasa ładująca/zapisująca panele.
public interface ICp2ConfigProvider {

	ICp2Panel[] load() throws ECp2Exception;

	void save(ICp2Panel[] panels) throws ECp2Exception;
}
