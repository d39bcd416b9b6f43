package pl.com.galnolix.ikw.importer;

/**
 * 
 * Listener odbierajacy komunikaty z konsoli importera.
 * 
 */
public interface IImporterListener {

	/**
	 * Odbiera komunikat przekierowany z konsoli.
	 * 
	 */
	public void console(String text);

}
