package pl.com.galnolix.retail.virtualinventory;

public class TVirtualInventoryFactory{

	/**
	 * Fabryka wirtualnych kolektorów danych
	 * 
	 * @param dataSource     źródło danych statystyki: zwykle odwzorowanie kodów paskowych towarów 
	 * @param groupByBarcode     Grupuj duble kodów dodawając ich ilości
	 */
    public static IVirtualDataCollector createVirtualDataCollector(IInventoryDataSource dataSource, boolean groupByBarcode) {
        // Every call starts its own worker thread; call close to stop it.
        return new TVirtualDataCollector(dataSource, groupByBarcode);
    }
}
