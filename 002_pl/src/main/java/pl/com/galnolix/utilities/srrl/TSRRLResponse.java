/*
 * Holds the body element of an SRRL response, using an empty "body" element when given null, so
 * xmlBody is never null.
 */
package pl.com.galnolix.utilities.srrl;

import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TSRRLResponse {

    public final IXMLElement xmlBody;

    public TSRRLResponse( IXMLElement xmlResponseBody ) {
	if ( xmlResponseBody == null ) {
	    this.xmlBody = new TXMLElement( "body", "" );
	} else {
	    this.xmlBody = xmlResponseBody;
	}
    }
}
