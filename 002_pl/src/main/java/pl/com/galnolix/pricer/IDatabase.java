/*
 * The database contract. ConfigWindow calls only testConnection, passing the driver class, connect
 * URL, user name and serial number, and reports its boolean result.
 */
package pl.com.galnolix.pricer;

public interface IDatabase {
	
	boolean testConnection(String drivers, String connectString, String userName, String serialNo);
	void connect() throws Exception;
	boolean isConnectionEstablished();
	void dispose();
	void updateListOfESL(String codeOnESL, String nameOfESL) throws EDatabaseException;
	void getPricerLinkDescription() throws EDatabaseException;
	String getPricerDirectory(PFIFiles.PFIDir dirType) throws EDatabaseException;
	boolean isProductExist(String skuCode) throws EDatabaseException;
	}
