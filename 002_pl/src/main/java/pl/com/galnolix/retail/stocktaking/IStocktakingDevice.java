package pl.com.galnolix.retail.stocktaking;

import pl.com.galnolix.configurable.IConfigurable;
import pl.com.galnolix.retail.documentimport.IDocumentEdiData;

/**
 * Urządzenie inwentaryzujące
 */
public interface IStocktakingDevice extends IConfigurable {

	/**
	 * Receives each imported document together with the name of the file it came from.
	 */
	static interface IStocktakingImportListener {
		void fireImport(IDocumentEdiData edi, String filesource);
	}

	/**
	 * Zwraca typ konfiguracji
	 */
	public TStocktakingDeviceFactory.StocktakingDevice getDeviceType();

	/**
	 * Zwraca nazwę konfiguracji
	 */
	public String getDeviceName();

	/**
	 * Eksportuje indeksy
	 * 
	 * @throws EStocktakingException
	 */
	public void exportProducts(IStocktakingExportData data) throws EStocktakingException;

	/**
	 * Metoda zwraca <code>true</code> jeżeli podczas eksportu, importu ma być wyświetlone okno informacji o postępie
	 * Metoda zwraca <code>false</code> jeżeli podczas importu, eksportu <b>nie</b> ma być wyświetlone okno informacji o
	 * postępie
	 */
	public boolean showProgresWindow();

	/**
	 * Importuje zliczone indeksy
	 * 
	 * @throws EStocktakingException
	 */
	public IDocumentEdiData importStocks() throws EStocktakingException;

}
