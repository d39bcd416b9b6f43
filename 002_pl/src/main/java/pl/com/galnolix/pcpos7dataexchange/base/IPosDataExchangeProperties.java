/*
 * Reads and writes named string properties and reports database time; each call may throw
 * EDataExchangeException.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IPosDataExchangeProperties {
	String readProperty(String name) throws EDataExchangeException;
	
	void writeProperty(String name, String value) throws  EDataExchangeException;
	
	IDateTime getDatabaseTime() throws EDataExchangeException;
}
