/*
 * Holds a TIN and a country code and renders them as the urn:checkTin element that TTINService
 * places inside the SOAP body, with countryCode added before tinNumber.
 */
package pl.com.galnolix.retail.customers.tin;

import pl.com.galnolix.utilities.xml.TXMLElement;

class TTINAnswer {
	private String tin = null;
	private String contryCode = null;
	
	public TTINAnswer(String aTin, String aContryCode) {
		tin = aTin;
		contryCode = aContryCode;
	}
	
	public TXMLElement toXML() {
		TXMLElement txmlVerify = new TXMLElement("urn:checkTin", "");
		txmlVerify.addSubElement("urn:countryCode", contryCode);
		txmlVerify.addSubElement("urn:tinNumber", tin);
		return txmlVerify; 
	}
	
}
