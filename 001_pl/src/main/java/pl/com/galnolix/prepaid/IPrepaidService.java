/*
 * Connection to one prepaid provider. The signatures suggest logging in, then creating sessions
 * and finally calling logOff or dispose. The service also reports whether several sessions or a
 * product read are allowed, and runs extra named functions chosen by their index in
 * exFuncGetNames.
 */
package pl.com.galnolix.prepaid;

public interface IPrepaidService {

	public String getNameUnique();
	
	public void logIn(String pPOSNumber, String pTerminal, String pPassword, int pParam1) throws EPrepaidException;
	public void logOff();
	
	public IPrepaidSession createSession() throws EPrepaidException;
	public void dispose();
	
	public boolean isMultipleSessionsAllowed();
	public boolean isActive();
	public boolean isReadProductsAllowed();

	public String[] exFuncGetNames();
	public String exFuncExecute(int pFunctionIndex) throws EPrepaidException;
	public IPrepaidProducts readProducts() throws EPrepaidException;	
}
