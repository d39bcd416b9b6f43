/*
 * Read-only accessors for a connection's connect string, drivers, serial number and user name,
 * comparable for sorting.
 */
package pl.com.galnolix.utilities.swing.dbconf;

public interface JdbcFacet extends Comparable<JdbcFacet>{
 
	public String getConnectString();

	public String getDrivers();

	public String getSerialNo();

	public String getUserName();
	
}
