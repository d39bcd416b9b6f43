/*
 * Adapts an XML communication server to SRRL: the constructor registers an inner listener that
 * parses each incoming packet into a TSRRLRequest, passes it to the listener set through
 * setListener and builds the reply packet. Every outcome, including failures, produces a reply
 * with a "result" element holding code, error_no and message, plus a header echoing the request
 * id. Until setListener is called, requests are answered with an "exception" result.
 */
package pl.com.galnolix.utilities.srrl;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.server.IXMLCommServerListener;
import pl.com.galnolix.utilities.xmlcomm.server.TXMLCommServer;

/**
 * Implementacja serwera SRRL/XML.
 *
 */
public class TSRRLXMLServer {

    private final TXMLCommServer xmlServer;
    private final String appVer;
    private final IEventJournal eventJournal;
    /**
     * Read on every incoming packet; null means requests get an "exception" reply.
     */
    private ISRRLServerListener srrlListener = null;

    /**
     * Konstruktor serwera SRRL/XML.
     *
     * @param xmlServer Implementacja serwera komunikacji XML.
     * @param programName Nazwa aplikacji serwera.
     * @param programVersion Wersja aplikacji serwera.
     * @param eventJournal
     */
    public TSRRLXMLServer( TXMLCommServer xmlServer, String programName,
	    String programVersion, IEventJournal eventJournal ) {
	this.xmlServer = xmlServer;
	this.eventJournal = eventJournal;
	this.appVer = String.format( "%s ver. %s, JVM: %s %s, OS: %s",
		programName, programVersion,
		System.getProperty( "java.vendor" ),
		System.getProperty( "java.version" ),
		System.getProperty( "os.name" ) );
	this.xmlServer.setListener( new TXMLCommListener() );
    }

    /**
     * Ustawia obiekt nasłuchujący komunikatów SRRL.
     *
     * @param srrlListener Listener do przesłanego żądania
     * komunikacji SRRL.
     */
    public void setListener( ISRRLServerListener srrlListener ) {
	this.srrlListener = srrlListener;
    }

    /**
     * Uruchamia serwer komunikacji.
     *
     * @throws ESRRLException Wystąpienie problemu w trakcie uruchamia serwera.
     */
    public void start() throws ESRRLException {
	try {
	    this.xmlServer.start();
	} catch ( EXMLCommException e ) {
	    String msg = "Nie można uruchomić serwera SRRL/XML";
	    this.eventJournal.logEvent( Level.SEVERE, msg, e );
	    throw new ESRRLException( msg, e );
	}
    }

    /**
     * Zwalnia zasoby używane przez serwer.
     */
    public void dispose() {
	this.xmlServer.dispose();
    }

    private class TXMLCommListener implements IXMLCommServerListener {

	@Override
	public IXMLElement onDataReceived( IXMLElement xRequest ) {

	    // Stays empty when no listener is set or the header id cannot be read; the client accepts
	    // an empty id without comparing it.
	    String reqId = "";
	    TXMLElement xResult = new TXMLElement( "result", "" );
	    TSRRLResponse xResponseBody = null;
	    // Uruchomienie dedykowanego listenera
	    try {

		if ( srrlListener == null ) {
		    throw new ESRRLNativeException( "No listener connected!" );
		}

		// Odczytanie id pakietu żądania
		reqId = xRequest.getSubelement( "header", "id" ).getValue();

		// A missing header field or a non-numeric id or protocol_ver in TSRRLRequest ends in the
		// Throwable branch as an "exception" result.
		xResponseBody = srrlListener.onDataReceived( new TSRRLRequest( xRequest ) );

		// Przetworzone poprawnie
		xResult.addSubElement( "code", "ok" );
		xResult.addSubElement( "error_no", "0" );
		xResult.addSubElement( "message", "" );
	    } catch ( ESRRLNativeError e ) {

		// Błąd zgłoszony przez listener
		xResult.addSubElement( "code", "error" );
		// Listener-reported errors are not logged, unlike both exception branches; the client
		// turns code "error" back into ESRRLNativeError carrying this number.
		xResult.addSubElement( "error_no", String.valueOf( e.getErrorNo() ) );
		xResult.addSubElement( "message", e.getMessage() );
	    } catch ( ESRRLNativeException e ) {

		// Błąd
		eventJournal.logEvent( Level.SEVERE, e.getMessage(), e );
		xResult.addSubElement( "code", "exception" );
		xResult.addSubElement( "error_no", "0" );
		xResult.addSubElement( "message", e.getMessage() );
	    } catch ( Throwable e ) {

		// Nieobsługiwany wyjątek
		eventJournal.logEvent( Level.SEVERE, "Wyłapano błąd typu Throwable", e );
		xResult.addSubElement( "code", "exception" );
		xResult.addSubElement( "error_no", "0" );
		xResult.addSubElement( "message", "Throwable exception: " + e.getMessage() );
	    }

	    // Zbudowanie pakietu odpowiedzi:
	    TXMLElement xResponse = new TXMLElement( "srrl", "" );

	    xResponse.addSubElement( "type", "response" );
	    TXMLElement xHdr = xResponse.addSubElement( "header", "" );
	    xHdr.addSubElement( "id", reqId );
	    xHdr.addSubElement( "date_time",
		    TDateTimeFactory.createDateTime()
		    .toStringFormatted( "yyyy-MM-dd HH:mm:ss.SSS" ) );
	    xHdr.addSubElement( "appl", appVer );
	    xResponse.addSubElement( xResult );
	    // The body is added only when the listener returned a response, so failure replies carry
	    // no body; the cast requires that body to be a TXMLElement.
	    if ( xResponseBody != null ) {
		xResponse.addSubElement( (TXMLElement) xResponseBody.xmlBody );
	    }
	    return xResponse;
	}
    }
}
