package pl.com.galnolix.retail.shopinfo;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Fabryka informacji o sklepie
 */
public class TShopInfoFactory {
	/**
	 * Tworzy pustą implementację informacji o sklepie
	 */
	public static IShopInfo createShopInfo() {
		return new TShopInfo();
	}

	/***********************************************************************************
	 * Tworzy implementację informacji o sklepie na podstawie obiektu <CODE>UdrStruct</CODE>
	 * 
	 * @param source
	 *            obiekt źródłowy parametry sklepu
	 * @return nowa instancja informacji o sklepie
	 */

	public static IShopInfo createShopInfo(UdrStruct source) {
		// Each call builds a new instance from the given structure.
		return new TShopInfo(source);
	}

	/***********************************************************************************
	 * Tworzy implementację edytora informacji o sklepie
	 * 
	 * @param dataSource
	 *            dostawa danych
	 * @return nowa instancja edytora informacji o sklepie
	 * @throws EShopInfoEditingException
	 */
	public static IShopInfoEditor createShopInfoEditor(IShopInfoEditorDS dataSource) throws EShopInfoEditingException {
		// The editor reads the current shop info in its constructor, so a read failure surfaces
		// from this call.
		return new TShopInfoEditor(dataSource);
	}

	/***********************************************************************************
	 * Tworzy implementację edytora informacji o firmie
	 * 
	 * @param dataSource
	 *            dostawa danych
	 * @return nowa instancja edytora informacji o firmie
	 * @throws EShopInfoEditingException
	 */
	public static IShopInfoEditor createCompanyInfoEditor(IShopInfoEditorDS dataSource) throws EShopInfoEditingException {
		// Same data source type as the shop editor, but a different implementation is returned.
		return new TCompanyInfoEditor(dataSource);
	}
}
