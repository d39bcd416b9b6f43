/*
 * Lets a data source exclude the ids that a container's containsId test matches, and later clear
 * that exclusion.
 */
package pl.com.galnolix.retail.databuffer;

import pl.com.galnolix.udr.UdrIdentifier;

public interface IDbIdDataFilter {

	public void excludeIds(IDbIdFilterContainer container);
	public void clearDbIdFilter();
	
	public interface IDbIdFilterContainer {
		public boolean containsId(UdrIdentifier id);
	}
}
