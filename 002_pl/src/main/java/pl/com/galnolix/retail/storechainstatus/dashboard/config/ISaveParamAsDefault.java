package pl.com.galnolix.retail.storechainstatus.dashboard.config;

import pl.com.galnolix.retail.storechainstatus.ui.TVESelectColumnSort;

/**
 * Interfejs udostępniający metodę zapisującą sortowanie jako domyślne
 */
public interface ISaveParamAsDefault {
	
	/**
	 * Stores the given sort column and direction as the default sort for later sessions.
	 */
	public void save(TVESelectColumnSort.SortFieldType sortColumn, TVESelectColumnSort.SortDirection sortDirection);
}
