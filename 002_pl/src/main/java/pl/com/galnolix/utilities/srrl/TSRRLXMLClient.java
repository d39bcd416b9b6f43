/*
 * Sends SRRL requests over an XML communication client and turns each reply into a TSRRLResponse
 * or one of three exceptions. sendAndReceive fills in a missing payload and delegates to
 * doSendAndReceive, which builds the packet, sends it, checks the reply's id and dispatches on the
 * result code. Successive calls share the per-instance counter currentPacketId: the request header
 * carries it, the reply must echo it, and it advances only after a successful exchange, so a
 * failed call leaves the same id for the next one.
 */
package pl.com.galnolix.utilities.srrl;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;

/**
 * Klient protokołu SRRL/XML. Implementuje metodę wysyłającą żądanie na serwer i
 * zwracającą zgodnie z nim przetworzony wynik.
 *
 */
public class TSRRLXMLClient {

    private final TXMLCommClient xClient;
    private final String tid;
    private final int protocolVer;
    private final String appVer;
    private final String lang;
    private final IEventJournal eventLog;
    //
    private int currentPacketId = 1;

    /**
     * @param xClient Klient XML protokołu komunikacji.
     * @param tid Identyfikator TID.
     * @param protocolVer Wersja protokołu komunikacji.
     * @param lang
     * @param programName Nazwa aplikacji.
     * @param programVersion Wersja aplikacji.
     * @param eventLog
     */
    public TSRRLXMLClient( TXMLCommClient xClient, String tid, int protocolVer,
	    String lang, String programName, String programVersion, IEventJournal eventLog ) {
	this.xClient = xClient;
	this.tid = tid;
	this.protocolVer = protocolVer;
	this.lang = lang;
	this.eventLog = eventLog;
	// Formats a fixed client description sent in every header, e.g. name "App" and version "1.2"
	// give "App ver. 1.2, JVM: <vendor> <version>, OS: <os name>".
	this.appVer = String.format( "%s ver. %s, JVM: %s %s, OS: %s",
		programName, programVersion,
		System.getProperty( "java.vendor" ),
		System.getProperty( "java.version" ),
		System.getProperty( "os.name" ) );
    }

    /**
     * Wysyła żądanie SRRL do serwera i zwraca wynik.
     *
     * @param method Nazwa wywolywanej metody.
     * @param xPayload Treść żądania.
     * @return Odpowiedź serwera.
     * @throws ESRRLException
     * @throws ESRRLNativeError
     * @throws ESRRLNativeException
     */
    public TSRRLResponse sendAndReceive( String method, TXMLElement xPayload )
	    throws ESRRLException, ESRRLNativeError, ESRRLNativeException {

	ESRRLException lastException = null;
	if ( xPayload == null ) {
	    xPayload = new TXMLElement( "body", "" );
	}
	// With a bound of 1 the body runs once; an ESRRLException is kept and rethrown after the loop,
	// while ESRRLNativeError and ESRRLNativeException pass straight through.
	for ( int attempt = 0; attempt < 1; attempt++ ) {
	    try {
		TSRRLResponse result =
			doSendAndReceive( method, xPayload );
		currentPacketId++;
		// Keeps ids in 1..99999: after a successful call with id 99999 the counter reaches 100000
		// and resets to 1.
		if ( currentPacketId >= 100000 ) {
		    currentPacketId = 1;
		}
		return result;
	    } catch ( ESRRLException res ) {
		lastException = res;
	    }
	}
	throw lastException;
    }

    private TSRRLResponse doSendAndReceive( String method,
	    TXMLElement xPayload )
	    throws ESRRLException, ESRRLNativeError, ESRRLNativeException {

	// Zbudowanie pakietu żądania:
	TXMLElement xRequest = new TXMLElement( "srrl", "" );
	xRequest.addSubElement( "type", "request" );
	TXMLElement xHeader = xRequest.addSubElement( "header", "" );
	xHeader.addSubElement( "method", method );
	xHeader.addSubElement( "id", String.valueOf( currentPacketId ) );
	xHeader.addSubElement( "date_time",
		TDateTimeFactory.createDateTime().toStringFormatted( "yyyy-MM-dd HH:mm:ss.SSS" ) );
	xHeader.addSubElement( "tid", this.tid );
	xHeader.addSubElement( "protocol_ver", String.valueOf( this.protocolVer ) );
	xHeader.addSubElement( "appl", this.appVer );
	xHeader.addSubElement( "lang", this.lang );
	TXMLElement xBody = null;
	// A payload not named "body" has its TXMLElement children copied into a new body element;
	// children of other IXMLElement types are dropped.
	if ( !xPayload.getName().equals( "body" ) ) {
	    xBody = new TXMLElement( "body", "" );
	    for ( IXMLElement el : xPayload.getSubelements() ) {
		if ( el instanceof TXMLElement ) {
		    xBody.addSubElement( (TXMLElement) el );
		}
	    }
	} else {
	    xBody = xPayload;
	}
	xRequest.addSubElement( xBody );

	// Wysłanie pakietu żądania:
	IXMLElement xResponse = null;
	try {
	    xResponse = this.xClient.sendAndReceive( xRequest );
	    // Odebrano odpowiedź. Sprawdzenie wynikowego IXMLElement:
	    try {
		// An empty reply id skips the check; a non-empty one must equal currentPacketId, which
		// still holds this request's id because the increment happens only after this method
		// returns.
		IXMLElement id = xResponse.getSubelement( "header", "id" );
		if ( !id.getValue().isEmpty()
			&& Integer.valueOf( id.getValue() ) != this.currentPacketId ) {
		    throw new ESRRLException( "Nieprawidłowe ID pakietu odebranego z serwera." );
		}
	    } catch ( NoSuchFieldException e ) {
		throw new ESRRLException( "Błędna struktura pakietu odebranego z serwera. "
			+ "Brak pola \"header\\id\".", e );
	    }

	    // A missing "result" element, or a non-numeric id or error_no, raises an exception caught
	    // by the Throwable branch and reported as a general communication error.
	    IXMLElement xResult = xResponse.getSubelement( "result" );
	    String code = xResult.getSubelementValueNoThrow( "code" );

	    if ( code.equals( "ok" ) ) { // Nie wystąpił wyjątek
		try {
		    // A successful reply without a body yields a response with an empty body.
		    return new TSRRLResponse( xResponse.getSubelement( "body" ) );
		} catch ( NoSuchFieldException e ) {
		    return new TSRRLResponse( null );
		}
	    } else if ( code.equals( "error" ) ) { // Błąd narzucony przez serwer
		int errorNo = Integer.valueOf( xResult.getSubelementValueNoThrow( "error_no" ) );
		String errorMsg = xResult.getSubelementValueNoThrow( "message" );
		throw new ESRRLNativeError( errorNo, errorMsg );
	    } else if ( code.equals( "exception" ) ) { // Błąd przetwarzania po stronie serwera
		String errorMsg = xResult.getSubelementValueNoThrow( "message" );
		throw new ESRRLNativeException( errorMsg );
	    } else {
		throw new ESRRLException( "Błędna struktura pakietu odebranego z serwera. "
			+ "Brak pola \"result\"." );
	    }
	} catch ( ESRRLNativeError e ) {
	    // Both native exception types extend Exception rather than ESRRLException, so these
	    // explicit catches are needed to keep the Throwable branch from wrapping them; they are
	    // rethrown unlogged.
	    throw e;
	} catch ( ESRRLNativeException e ) {
	    throw e;
	} catch ( ESRRLException e ) {
	    this.eventLog.logEvent( Level.SEVERE, e.getMessage(), e );
	    throw e;
	} catch ( Throwable e ) {
	    this.eventLog.logEvent( Level.SEVERE, e.getMessage(), e );
	    throw new ESRRLException( "Wystąpił błąd podczas komunikacji z serwerem.", e );
	}
    }
}
