package pl.com.galnolix.utilities.srrl;

import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Read-only view of a request packet, built on the server side from the received XML.
 */
public class TSRRLRequest {

    private final int id;
    private final String method;
    private final String lang;
    private final String tid;
    private final int protocolVer;
    private final String appl;
    private final IXMLElement body;

    /**
     * Konstruktor żądania.
     *
     * @param xRequest Obiekt reprezentujący żądanie przesłane przez klienta.
     * @throws NoSuchFieldException Gdy obiekt żądania ma nieprawidłową strukturę
     * (nie ma wymaganego podelementu).
     */
    public TSRRLRequest( IXMLElement xRequest )
	    throws NoSuchFieldException {

	// Every header field except the body is required; a missing one aborts construction with
	// NoSuchFieldException.
	IXMLElement xHdr = xRequest.getSubelement( "header" );
	this.method = xHdr.getSubelement( "method" ).getValue();
	// A non-numeric "id" or "protocol_ver" throws NumberFormatException instead of
	// NoSuchFieldException.
	this.id = Integer.valueOf( xHdr.getSubelement( "id" ).getValue() );
	this.protocolVer = Integer.valueOf( xHdr.getSubelement( "protocol_ver" ).getValue() );
	this.tid = xHdr.getSubelement( "tid" ).getValue();
	this.appl = xHdr.getSubelement( "appl" ).getValue();
	this.lang = xHdr.getSubelement( "lang" ).getValue();

	IXMLElement el;
	// An absent "body" is replaced by an empty one, so getBody never returns null.
	try {
	    el = xRequest.getSubelement( "body" );
	} catch ( NoSuchFieldException e ) {
	    el = new TXMLElement( "body", "" );
	}
	this.body = el;
    }

    /**
     * Zwraca nazwę żądanej metody SRRL.
     *
     * @return Nazwa żądanej metody.
     */
    public String getMethod() {
	return this.method;
    }

    /**
     * Zwraca identyfikator żądania.
     *
     * @return Identyfikator żądania.
     */
    public int getId() {
	return this.id;
    }

    /**
     * Zwraca numer wersji protokołu.
     *
     * @return Numer wersji protokołu.
     */
    public int getProtocolVer() {
	return this.protocolVer;
    }

    /**
     * Zwraca identyfikator terminala.
     *
     * @return Identyfikator terminala.
     */
    public String getTID() {
	return this.tid;
    }

    /**
     * Zwraca język żądania.
     *
     * @return Język żądania.
     */
    public String getLang() {
	return this.lang;
    }

    /**
     * Zwraca nazwę i wersję aplikacji klienta.
     *
     * @return Nazwa i wersja aplikacji klienta.
     */
    public String getAppl() {
	return this.appl;
    }

    /**
     * Zwraca treść żądania SRRL.
     *
     * @return Treść żądania.
     */
    public IXMLElement getBody() {
	return this.body;
    }
}
