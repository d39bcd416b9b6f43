/*
 * Contract for deciding whether to ask the customer for a postal code, and for storing and
 * returning that code.
 */
package pl.com.galnolix.postalcode;

public interface IPostalCodeInquire {
	
	public boolean askForCode();
	public void setPostalCode(String code);
	public String getPostalCode();

}
