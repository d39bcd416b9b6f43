/*
 * Builds SOAP requests for a gift-card host and turns the replies into TBoncardGcResult objects.
 * Each operation starts an envelope with createMessage and appends numbered fields through
 * addField. It then calls sendAndReceive, which posts the whole envelope with a SOAPAction header
 * and returns the reply's fields element for the result to parse. TID and MID are fixed at
 * construction. STAN and transactionUUID are instance fields rewritten by the request methods, and
 * each result gets the STAN of its own call. Transport errors and badly structured replies surface
 * as EBoncardGcCommunicationException.
 */
package pl.com.galnolix.giftcards.boncard;

import java.net.SocketTimeoutException;
import java.util.Random;
import java.util.UUID;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

class TBoncardGcCommClient {

	private final TXMLCommClient comClient;
	/**
	 * Operation names, each used as the ns2 request element and as the stem for the action and
	 * response names; for example, ProcessRequest yields action ProcessRequestRequest and expected
	 * reply element ProcessRequestResponse.
	 */
	private static final String REQUEST_PROCESS = "ProcessRequest";
	private static final String REQUEST_REVERSAL = "ProcessReversal";

	private static final String SOAP_REQUEST_PROCESS = REQUEST_PROCESS + "Request";
	private static final String SOAP_REQUEST_REVERSAL = REQUEST_REVERSAL + "Request";
	private static final String SOAP_RESPONSE_PROCESS = REQUEST_PROCESS + "Response";
	private static final String SOAP_RESPONSE_REVERSAL = REQUEST_REVERSAL + "Response";

	/**
	 * Written into the msgType element: sale, top-up, activation and check send "200", while
	 * reversal sends "400".
	 */
	private static final String REQUEST_0200 = "200";
	private static final String REQUEST_0400 = "400";

	/**
	 * Numbers written into each field's number element by addField; package-visible, unlike the
	 * other constants here.
	 */
	static final int PRIMARY_ACCT_NUM = 2;
	static final int PROCESSING_CODE = 3;
	static final int AMOUNT_TRANS = 4;
	static final int SYSTEMS_TRACE_NO = 11;
	static final int TIME_LOCAL_TRANS = 12;
	static final int DATE_LOCAL_TRANS = 13;
	static final int DATE_EXPIRATION = 14;
	static final int POINT_OF_SERVICE_ENTRY_MODE = 22;
	static final int TRACK_2_DATA = 35;
	static final int AUTH_ID_RESPONSE = 38;
	static final int RESPONSE_CODE = 39;
	static final int TERMINAL_ID = 41;
	static final int CARD_ACQ_ID = 42;
	static final int TRANSACTION_CURRENCY_CODE = 49;
	static final int TRANSACTION_NUMBER = 61;
	static final int CASHIER_NO = 62;
	static final int ADDITIONAL_DATA = 63;

	/**
	 * Padded in the constructor and sent unchanged in every request as fields 41 and 42.
	 */
	private String TID;
	private String MID;
	/**
	 * Given a new random value by every request method except executeReversal, which takes its
	 * STAN as a parameter; each result is built with this value.
	 */
	private int STAN;
	/**
	 * Set by executeSale, executeTopUp and executeActivate and copied into their results;
	 * executeCheck and executeReversal leave the previous value in place.
	 */
	UUID transactionUUID;

	/**
	 * The host and both timeouts go straight to TXMLCommClient; if it cannot be created,
	 * construction fails with EBoncardGcCommunicationException wrapping the cause.
	 */
	TBoncardGcCommClient( String host, String TID, String MID, int connectionTimeout,
                          int readTimeout, IEventJournal evLog )
			throws EBoncardGcCommunicationException {
		// TTools.strPadRight gets width 8 for TID and 15 for MID, both with fill character '0'.
		this.TID = TTools.strPadRight( TID, 8, '0' );
		this.MID = TTools.strPadRight( MID, 15, '0' );
		try {
			comClient = new TXMLCommClient( host, connectionTimeout, readTimeout, null,
					null, new String[]{}, evLog, new TXMLHandlerCreator() );
		} catch (EXMLCommException e) {
			throw new EBoncardGcCommunicationException("BonCard: błąd uruchomienia klienta komunikacyjnego",e);
		}	
	}
	
	/**
	 * Sale request with processing code "000000", the caller's UUID as the transaction number and
	 * the scaled amount; returns the parsed reply tagged with this call's STAN and UUID.
	 */
	TBoncardGcResult executeSale( String primaryAcountNo, INumber amount, UUID transactionUUID,
          						String userNo )
			throws EBoncardGcCommunicationException, EBoncardGcNativeException {

		TXMLElement messageRequest = createMessage( REQUEST_0200, REQUEST_PROCESS );

		// The card code must be exactly 20 characters: the first 16 go to field 2 and the last 4
		// to field 14, so a code ending in 2512 sends 2512 as the expiration; a null code throws
		// NullPointerException here.
		if( primaryAcountNo.length() != 20 )
			throw new EBoncardGcCommunicationException( "Nieprawidłowa długość kodu karty" );
		
		// Random.nextInt(900000) yields 0 to 899999, so STAN is always six digits, from 100000 to
		// 999999.
		STAN = 100000 + new Random().nextInt( 900000 );
		this.transactionUUID = transactionUUID;

		messageRequest = addField( messageRequest, PRIMARY_ACCT_NUM, primaryAcountNo.substring( 0, 16 ) );
		messageRequest = addField( messageRequest, PROCESSING_CODE, "000000" );
		// The amount is multiplied by TNumbersFactory.HUNDRED and sent as an integer string, so
		// with HUNDRED at 100 an amount of 12.50 goes out as 1250.
		messageRequest = addField( messageRequest, AMOUNT_TRANS, String.valueOf( amount.multiply( TNumbersFactory.HUNDRED ).asInt() ) );
		messageRequest = addField( messageRequest, SYSTEMS_TRACE_NO, Integer.toString( STAN ) );
		messageRequest = addField( messageRequest, DATE_EXPIRATION,	primaryAcountNo.substring( 16, 20 ) );
		messageRequest = addField( messageRequest, POINT_OF_SERVICE_ENTRY_MODE, "011" );
		messageRequest = addField( messageRequest, TERMINAL_ID, TID );
		messageRequest = addField( messageRequest, CARD_ACQ_ID, MID );
		messageRequest = addField( messageRequest, TRANSACTION_CURRENCY_CODE, "PLN" );
		messageRequest = addField( messageRequest, TRANSACTION_NUMBER, this.transactionUUID.toString() );
		messageRequest = addField( messageRequest, CASHIER_NO, userNo );

		// The reply must contain Body, then ProcessRequestResponse, then response, then fields, or
		// sendAndReceive reports a malformed structure.
		IXMLElement messageResponse = sendAndReceive( messageRequest,
				SOAP_REQUEST_PROCESS, SOAP_RESPONSE_PROCESS );
		
		// The result is built from the returned fields element and this call's STAN, then tagged
		// with the UUID used in the request.
		TBoncardGcResult result = new TBoncardGcResult( messageResponse, STAN);
		result.setTransactionUUID( this.transactionUUID );
		return result;
	}	
	
	/**
	 * Built like executeSale except for processing code "200000" and a transaction id passed as a
	 * string.
	 */
	TBoncardGcResult executeTopUp( String primaryAcountNo, INumber amount, String userId, String transactionId )
			throws EBoncardGcCommunicationException, EBoncardGcNativeException {

		TXMLElement messageRequest = createMessage( REQUEST_0200, REQUEST_PROCESS );
		
		if( primaryAcountNo.length() != 20 )
			throw new EBoncardGcCommunicationException( "Nieprawidłowa długość kodu karty" );
		
		STAN = 100000 + new Random().nextInt( 900000 );
		// UUID.fromString throws IllegalArgumentException on a malformed id before anything is
		// sent; field 61 then carries the UUID's own toString form, which can differ in letter
		// case from the input.
		transactionUUID = UUID.fromString( transactionId );

		messageRequest = addField( messageRequest, PRIMARY_ACCT_NUM, primaryAcountNo.substring( 0, 16 ) );
		messageRequest = addField( messageRequest, PROCESSING_CODE, "200000" );
		messageRequest = addField( messageRequest, AMOUNT_TRANS, String.valueOf( amount.multiply( TNumbersFactory.HUNDRED ).asInt() ) );
		messageRequest = addField( messageRequest, SYSTEMS_TRACE_NO, Integer.toString( STAN ) );
		messageRequest = addField( messageRequest, DATE_EXPIRATION, primaryAcountNo.substring( 16, 20 ) );
		messageRequest = addField( messageRequest, POINT_OF_SERVICE_ENTRY_MODE, "011" );
		messageRequest = addField( messageRequest, TERMINAL_ID, TID );
		messageRequest = addField( messageRequest, CARD_ACQ_ID, MID );
		messageRequest = addField( messageRequest, TRANSACTION_CURRENCY_CODE, "PLN" );
		messageRequest = addField( messageRequest, TRANSACTION_NUMBER, transactionUUID.toString() );
		messageRequest = addField( messageRequest, CASHIER_NO, userId );

		IXMLElement messageResponse = sendAndReceive( messageRequest, SOAP_REQUEST_PROCESS, SOAP_RESPONSE_PROCESS );
		TBoncardGcResult result = new TBoncardGcResult( messageResponse, STAN);
		result.setTransactionUUID(  transactionUUID );
		return result;
	}
	
	/**
	 * Activation request with processing code "030000"; the rest is built like executeTopUp.
	 */
	TBoncardGcResult executeActivate( String primaryAcountNo, INumber amount, String userNo, String transactionId )
			throws EBoncardGcCommunicationException, EBoncardGcNativeException {

		TXMLElement messageRequest = createMessage( REQUEST_0200, REQUEST_PROCESS );
		if( primaryAcountNo.length() != 20 )
			throw new EBoncardGcCommunicationException( "Nieprawidłowa długość kodu karty" );
		
		STAN = 100000 + new Random().nextInt( 900000 );
		transactionUUID = UUID.fromString( transactionId );
		
		messageRequest = addField( messageRequest, PRIMARY_ACCT_NUM, primaryAcountNo.substring( 0, 16 ) );
		messageRequest = addField( messageRequest, PROCESSING_CODE, "030000" );
		messageRequest = addField( messageRequest, AMOUNT_TRANS, String.valueOf( amount.multiply( TNumbersFactory.HUNDRED ).asInt() ) );
		messageRequest = addField( messageRequest, SYSTEMS_TRACE_NO, Integer.toString( STAN ) );
		messageRequest = addField( messageRequest, DATE_EXPIRATION, primaryAcountNo.substring( 16, 20 ) );
		messageRequest = addField( messageRequest, POINT_OF_SERVICE_ENTRY_MODE, "011" );
		messageRequest = addField( messageRequest, TERMINAL_ID, TID );
		messageRequest = addField( messageRequest, CARD_ACQ_ID, MID );
		messageRequest = addField( messageRequest, TRANSACTION_CURRENCY_CODE, "PLN" );
		// Unlike top-up, the raw transactionId string is sent rather than the parsed UUID's
		// toString, while the result still gets the parsed UUID.
		messageRequest = addField( messageRequest, TRANSACTION_NUMBER, transactionId );
		messageRequest = addField( messageRequest, CASHIER_NO, userNo );
		
		IXMLElement messageResponse = sendAndReceive( messageRequest,
				SOAP_REQUEST_PROCESS, SOAP_RESPONSE_PROCESS );
		TBoncardGcResult result = new TBoncardGcResult( messageResponse, STAN);
		result.setTransactionUUID( transactionUUID );
		return result;
	}
	
	/**
	 * Balance query with processing code "300000"; the returned result carries no transaction
	 * UUID.
	 */
	TBoncardGcResult executeCheck( String primaryAcountNo, String userNo )
			throws EBoncardGcCommunicationException, EBoncardGcNativeException {
		
		TXMLElement messageRequest = createMessage( REQUEST_0200, REQUEST_PROCESS );
		if( primaryAcountNo.length() != 20 )
			throw new EBoncardGcCommunicationException( "Nieprawidłowa długość kodu karty" );
		
		// Only STAN is refreshed; transactionUUID keeps whatever the last sale, top-up or
		// activation set.
		STAN = 100000 + new Random().nextInt( 900000 );
		
		messageRequest = addField( messageRequest, PRIMARY_ACCT_NUM, primaryAcountNo.substring( 0, 16 ) );
		messageRequest = addField( messageRequest, PROCESSING_CODE, "300000" );
		// The amount is fixed at "0", and no TRANSACTION_NUMBER field is added to this request.
		messageRequest = addField( messageRequest, AMOUNT_TRANS, "0" );
		messageRequest = addField( messageRequest, SYSTEMS_TRACE_NO, Integer.toString( STAN ) );
		messageRequest = addField( messageRequest, DATE_EXPIRATION, primaryAcountNo.substring( 16, 20 ) );
		messageRequest = addField( messageRequest, POINT_OF_SERVICE_ENTRY_MODE, "011" );
		messageRequest = addField( messageRequest, TERMINAL_ID, TID );
		messageRequest = addField( messageRequest, CARD_ACQ_ID, MID );
		messageRequest = addField( messageRequest, TRANSACTION_CURRENCY_CODE, "PLN" );
		messageRequest = addField( messageRequest, CASHIER_NO, userNo );		
			
		IXMLElement messageResponse = sendAndReceive( messageRequest,
				SOAP_REQUEST_PROCESS, SOAP_RESPONSE_PROCESS );
		
		return new TBoncardGcResult( messageResponse, STAN);
	}
	
	/**
	 * Builds a "400" reversal from data of an earlier transaction: the caller supplies STAN,
	 * processing code and amount, and the expiration comes from dateTime.
	 */
	TBoncardGcResult executeReversal( String primaryAcountNo, IDateTime dateTime, String STAN,
			  INumber amount, String AuthId, String newAuthId, String procCode )
			throws EBoncardGcCommunicationException, EBoncardGcNativeException {
		
		
		TXMLElement messageRequest = createMessage( REQUEST_0400, REQUEST_REVERSAL );
		// The card number is sent whole, with neither the 20-character check nor the 16/4 split
		// used by the other requests.
		messageRequest = addField( messageRequest, PRIMARY_ACCT_NUM, primaryAcountNo );
		messageRequest = addField( messageRequest, PROCESSING_CODE, procCode );
		messageRequest = addField( messageRequest, AMOUNT_TRANS, String.valueOf( amount.multiply( TNumbersFactory.HUNDRED ).asInt() ) );
		messageRequest = addField( messageRequest, SYSTEMS_TRACE_NO, STAN );
		// dateTime is formatted as a two-digit year followed by a two-digit month.
		messageRequest = addField( messageRequest, DATE_EXPIRATION, dateTime.toStringFormatted( "yyMM" ) );
		messageRequest = addField( messageRequest, POINT_OF_SERVICE_ENTRY_MODE, "011" );
		// newAuthId goes into field 38; a reversal carries no currency, transaction number or
		// cashier field.
		messageRequest = addField( messageRequest, AUTH_ID_RESPONSE, newAuthId );
		messageRequest = addField( messageRequest, TERMINAL_ID, TID );
		messageRequest = addField( messageRequest, CARD_ACQ_ID, MID );
			
		// Uses the reversal action and expects Body, then ProcessReversalResponse, then response,
		// then fields in the reply.
		IXMLElement messageResponse = sendAndReceive( messageRequest,
				SOAP_REQUEST_REVERSAL, SOAP_RESPONSE_REVERSAL );
		
		// STAN is parsed only after the exchange, so a non-numeric STAN throws
		// NumberFormatException after the reversal has already been sent.
		return new TBoncardGcResult( messageResponse, Integer.parseInt( STAN ) );		
	}
	
	/**
	 * Posts the full envelope containing request and returns the reply's fields element; messageId
	 * here receives the expected response element name, not the request name.
	 */
	private IXMLElement sendAndReceive( TXMLElement request, String soapAction, String messageId )
		throws EBoncardGcCommunicationException, EBoncardGcNativeException {
		try{
			// The header value is the service namespace plus soapAction, wrapped in literal double
			// quotes.
			TXMLCommProperty prop = new TXMLCommProperty( "SOAPAction", "\"http://service.gcs.org/GCSWS/" + soapAction + "\"" );
			// request is the inner fields element, so getEnvelope climbs to the root before
			// sending.
			IXMLElement part = comClient.sendAndReceive( getEnvelope( request ), prop );			
			return getFields( part, messageId );			
		}
		catch( SocketTimeoutException e )
		{
			// Read timeouts and other communication errors both become
			// EBoncardGcCommunicationException, keeping the original message and cause.
			throw new EBoncardGcCommunicationException( e.getMessage(), e );
		}
		catch( EXMLCommException e )
		{
			throw new EBoncardGcCommunicationException( e.getMessage(), e );
		}		
	}

	/**
	 * Walks from msg through Body, messageId, response and fields; a missing step raises
	 * NoSuchFieldException, which is reported as a malformed server reply.
	 */
	private IXMLElement getFields( IXMLElement msg, String messageId )
			throws EBoncardGcCommunicationException, EBoncardGcNativeException {
		try
		{
			return msg.getSubelement( "Body", messageId, "response", "fields" );
		}
		catch( NoSuchFieldException e )
		{
			throw new EBoncardGcCommunicationException( "Nieprawidłowa struktura odpowiedzi serwera", e );
		}
	}
	
	/**
	 * Follows getParent links up to the element that has no parent, which for messages from
	 * createMessage is the S:Envelope.
	 */
	private IXMLElement getEnvelope( TXMLElement el )
	{
		IXMLElement top = el;
		while( top.getParent() != null )
			top = top.getParent();
		
		return top;
	}
	
	/**
	 * Builds S:Envelope, then S:Body, then an ns2 element named messageId holding msgType and an
	 * empty fields element; it returns fields so callers append to it directly.
	 */
	private static TXMLElement createMessage( String msgType, String messageId )
	{
		TXMLElement envelope = new TXMLElement( "S:Envelope", "" );
		envelope.addAttribute( "xmlns:S", "http://schemas.xmlsoap.org/soap/envelope/" );
		TXMLElement body = envelope.addSubElement( "S:Body", "" );
		TXMLElement messageRequest = body.addSubElement( "ns2:" + messageId, "");
		messageRequest.addAttribute( "xmlns:ns2", "http://service.gcs.org/" );		
		messageRequest.addSubElement( "msgType", msgType );
		
		return messageRequest.addSubElement( "fields", "" );
	}
	
	/**
	 * Appends a field element holding number and value children, so num 41 with TID adds one field
	 * for the terminal; fields appear in call order.
	 */
	private static TXMLElement addField( TXMLElement parent, int num, String value )
	{
		 TXMLElement field = parent.addSubElement( "field", "" );
		 field.addSubElement( "number", Integer.toString( num ) );
		 field.addSubElement( "value", value );	
		 // Returns parent rather than the new field, so each messageRequest = addField(...) step
		 // keeps pointing at the fields element.
		 return parent;
	}
	
    /**
     * Maps a response code to Polish text; only 0, 5, 14, 51, 54, 58 and 62 have their own text.
     */
    public String responseDescription( int responseCode )
    {
    	String description;
    	
    	switch ( responseCode )
    	{
    		case 0 :
    		description = "Transakcja poprawna"; break;
    		case 5 :
    		description = "Nie honorować"; break;
    		case 14 :
    		description = "Karta nieobsługiwana"; break;
    		case 51 :
    		description = "Brak wystarczających środków na karcie."; break;
    		case 54 :
    		description = "Karta nieważna"; break;
    		case 58 :
    		description = "Nieprawidłowy numer klienta"; break;
    		case 62 :
    		description = "Karta nieaktywna"; break;
    		// Every other code, including negative ones, gets this default text.
    		default :
    		description = "Nieznany kod odpowiedźi";
    	}
		
		return description;
    }
}
