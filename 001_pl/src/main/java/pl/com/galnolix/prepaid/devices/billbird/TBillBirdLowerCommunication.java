/*
 * Sends BillBird EPOS commands over a TCP socket, optionally with SSL, and returns the payload of
 * each reply. Callers build a command from IByteableData records: a message type, fixed texts,
 * length-prefixed texts and BCD numbers. sendAndReceive joins their bytes. sendData opens the
 * connection lazily and writes the bytes behind a 15-byte header that carries the length and a
 * checksum. receiveResponse reads a header and then as many bytes as that header declares, and
 * checkResponse validates the frame and turns error replies into exceptions. The socket and its
 * two streams are shared state, set by openConnection and cleared together by closeConnection,
 * which sendAndReceive always calls at the end.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Random;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Warstwa niższa komunikacji z serwerem EPOS BillBird.
 * Protokół TCP
 * 
 */
class TBillBirdLowerCommunication {

	// parametry konfiguracyjne urządzenia (wartości domyślno/stałe i ustawione w pliku preferencji)
	private final ISIngleSectionConfigParams cfgParams;
	//
	private Socket socket = null;
	/**
	 * Both streams are non-null only while socket is; closeConnection resets all three together.
	 */
	private OutputStream oStream = null;
	private InputStream iStream = null;
	//
	private final IEventJournal eventJournal;
	
	/**
	 * konstruktor
	 * 
	 * @param cfgParams	 - parametry konfiguracyjne urządzenia
	 * @param eventJournal - rejestrator zdarzeń
	 */
	protected TBillBirdLowerCommunication( ISIngleSectionConfigParams cfgParams, IEventJournal eventJournal ) {
		this.cfgParams			= cfgParams;
		this.eventJournal		= eventJournal;
	}	
	
	/**
	 * Does nothing while a socket already exists, so a retry inside one sendAndReceive writes
	 * again on the same connection.
	 */
	private void openConnection() throws EBillBirdCommunicationException {
		if ( socket == null ) {
			String address	= cfgParams.readParamAsStringWithDefault( "BillBird_Address", "203.0.113.73" );
			int port		= cfgParams.readParamAsIntWithDefault( "BillBird_Port", 4444 );
			// The value is in seconds and is multiplied by 1000 for the socket calls, e.g. 5 gives
			// 5000 ms.
			int timeoutSeconds	= cfgParams.readParamAsIntWithDefault( "BillBird_ConnectionTimeout", 5 );
			boolean useSsl	= cfgParams.readParamAsBooleanWithDefault( "BillBird_UseSSL", false );
			String keyStoreFile	= cfgParams.readParamAsStringWithDefault( "BillBird_SSLKeyStorageFile", ".\\billbird\\sslcerts.jks" );
			String keyStorePassword	= cfgParams.readParamAsStringWithDefault( "BillBird_SSLKeyStoragePassword", "changeit" );

			// Try to connect to remote host (SSL with client authentication)
			//
			try {
				if ( useSsl ) {

		            // These are process-wide JVM properties read by the default SSL factory, and
		            // the same file and password serve as both key store and trust store.
		            System.setProperty( "javax.net.ssl.keyStore",			keyStoreFile );
		            System.setProperty( "javax.net.ssl.keyStorePassword",	keyStorePassword );
		            System.setProperty( "javax.net.ssl.trustStore",			keyStoreFile );
		            System.setProperty( "javax.net.ssl.trustStorePassword",	keyStorePassword );
		            
		            // Create SSLSocket instance and connect to remote host
					//
					socket = SSLSocketFactory.getDefault().createSocket( address, port );
					((SSLSocket)socket).startHandshake();
				}
				else {
					socket = new Socket();
					// The configured timeout limits only this plain connect; both branches apply
					// it to reads just below.
					socket.connect( new InetSocketAddress( address, port ), timeoutSeconds * 1000 );
				}
				
				// Set timeout for receving data (in seconds)
				socket.setSoTimeout( timeoutSeconds * 1000 );
				
				// The cached streams are what sendData and receiveFromTcp use; they stay valid
				// until closeConnection.
				iStream	= socket.getInputStream();
				oStream	= socket.getOutputStream();
			}
			catch ( Exception e ) {
				// Every failure here, including a failed handshake, reaches the caller as one
				// communication exception that names address and port.
				eventJournal.logEvent( Level.FINE, "openConnection() FAILED!" );
				throw new EBillBirdCommunicationException( "Nie można nawiązać połączenia z serwerem "
														 + address
														 + ":"
														 + port, e );
			}
		}
	}

	/**
	 * Can be called repeatedly. A failed close is only logged, and the references are cleared
	 * anyway so the next openConnection builds a new connection.
	 */
	void closeConnection() {
		if ( socket != null ) {
			try {
				socket.close();
			}
			catch( IOException e ) {
				eventJournal.logEvent( Level.FINE, "closeConnection() FAILED!" );
			}
			socket		= null;
			iStream		= null;
			oStream		= null;
		}
	}
	
	/**
	 * Wysyła rozkaz złożony z podanych rekordów i zwraca dane odpowiedzi
	 * (do 3 prób), na końcu zamyka połączenie.
	 * 
	 * @param lowerData
	 * @throws EBillBirdCommunicationException
	 * @throws EBillBirdSystemException
	 * @throws EBillBirdProtocolException
	 */
	protected byte[] sendAndReceive( IByteableData... lowerData ) throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException  {
		
		// The finally block closes the connection after a success, after three failed attempts,
		// and when checkResponse throws a system or protocol exception, so no connection outlives
		// one call.
		try {
			//
			// Ilość rekordów komunikacyjnych zawierających komendę
			//
			byte[][] dataBytes = new byte[ lowerData.length][];
			//
			//	Zbudowanie łańcucha rekordów komunikacyjnych zawierających komendę w postaci tablicy bajtów
			//
			for ( int i = 0; i < dataBytes.length; i++ ) {
				// Records are serialized in argument order, so the message type record must come
				// first: checkResponse compares the reply's first byte with the first byte sent.
				dataBytes[i] = lowerData[i].asBytes();
			}
			byte[] packet = TTools.splitTables( dataBytes );

			// At most three attempts. An attempt fails when checkResponse rejects the frame (isAck
			// false) or an IOException such as a read timeout occurs. System and protocol
			// exceptions are not caught and end the call at once.
			int retryNum = 0;
			do {
				try {
					//
					//	wysłanie rozkazu
					//
					sendData( packet );
					//
					//	odebranie odpowiedzi i próba interpretacji
					//
					TCheckResponseResult tmp = checkResponse( packet, receiveResponse() );
					if ( tmp.isAck )
						//
						//	sukces - wyjście z procedury i przekazanie uzyskanej odpowiedzi
						//
						return tmp.receivedData;
				}
				catch( IOException e ) {}
				retryNum++;
			} while ( retryNum < 3 );
		
			// Reached only after the third failed attempt.
			throw new EBillBirdCommunicationException( "Błąd komunikacji z serwerem EPOS" );
		}
		finally {
			closeConnection();
		}
	}
	
	//
	private class TCheckResponseResult {
		/**
		 * When false, the frame was rejected and receivedData is empty; sendAndReceive then
		 * retries.
		 */
		public final boolean	isAck;
		public final byte[]		receivedData;
		//
		TCheckResponseResult( boolean isAck, byte[] receivedData ) {
			this.isAck = isAck;
			this.receivedData = receivedData;
		}
	}

	/**
	 * Sprawdza dane przesłane jako odpowiedź i albo przekazuje zwróconą odpowiedź bezpośrednio
	 * albo sygnalizuje błąd
	 * 
	 * @param sentPacket
	 * @param responsePacket
	 * @throws EBillBirdSystemException
	 * @throws EBillBirdProtocolException
	 */
	private TCheckResponseResult checkResponse( byte[] sentPacket, byte[] responsePacket ) throws EBillBirdSystemException, EBillBirdProtocolException {
		//
		//	Odebrano mniej danych niż rozmiar nagłówka
		//
		if( responsePacket.length < 15 )
			return new TCheckResponseResult( false, new byte[0] );
		//
		//	Sygnatura pakietu odpowiedzi "EPOS"
		//
		if( 0x45 != responsePacket[0]
		||	0x50 != responsePacket[1]
		||	0x4F != responsePacket[2]
		||	0x53 != responsePacket[3] )
			return new TCheckResponseResult( false, new byte[0] );
		//
		//	Odrzucenie pakietu o identyfikatorze 0xFF
		//
		if( 0xFF == ( responsePacket[4] & 0xFF ) )
			return new TCheckResponseResult( false, new byte[0] );
		//
		//	Pobieranie rozmiaru danych do odebrania
		//
		int receivedDataSize = ( (int)responsePacket[7]  & 0x000000FF )
		                     + (((int)responsePacket[8]  & 0x000000FF ) * 256 )
		                     + (((int)responsePacket[9]  & 0x000000FF ) * 65536 )
		                     + (((int)responsePacket[10] & 0x000000FF ) * 16777216 );
		//
		//	Odebrano tylko dane wymagane przez nagłówek
		//
		if( responsePacket.length != receivedDataSize + 15 )
			return new TCheckResponseResult( false, new byte[0] );
		//
		//	Wykopanie danych z pola danych
		//
		byte[] receivedData = new byte[receivedDataSize];
		// The length field at offsets 7–10 is little-endian, e.g. 0x10 0x00 0x00 0x00 gives 16, so
		// only a 31-byte frame gets this far. The payload is copied from offset 15 to the end.
		int l = 0;
		int p = 15;
		while( l < receivedDataSize ) {
			receivedData[l] = responsePacket[p];
			l++;
			p++;
		}
		//
		//	Sprawdzenie tożsamości pakietu odpowiedzi
		//
		if ( receivedData.length > 0 ) {
			// The reply must echo the first byte of the sent payload (the BCD message type) or be
			// 0x00, which marks a system error handled below. Any other value is rejected and
			// retried.
			if( receivedData[0] != sentPacket[0]
			&&	receivedData[0] != 0x00 )
				return new TCheckResponseResult( false, new byte[0] );
		}
		//
		//	Błąd protokołu
		//
		if( receivedData.length >= 2
		&&	receivedData[1] == 0x21 ) {
			// An error reply needs the type byte, the 0x21 marker and two BCD code bytes; anything
			// shorter is rejected and retried rather than reported.
			if( receivedData.length < 4 )
				return new TCheckResponseResult( false, new byte[0] );
			//
			//	Kod deklarowanego błędu
			//
			int errRecognizedCode = TTools.bcdBytes2Int( new byte[]{ receivedData[2], receivedData[3] } );
			//
			//	Sprawdzenie zdefiniowanego algorytmu interpretacji błędów
			//
			if( receivedData[0] == 0x00 )
				throw new EBillBirdSystemException( errRecognizedCode );

			// The first byte is the BCD message type, so 0x23, 0x27, 0x28, 0x30 and 0x31 are the
			// ordinals of PrepaidAuthorization, PreparePrepaidAuthorization, PrepaidReversal,
			// GetPrepaidAuthorizationParametersRequest and
			// SetPrepaidAuthorizationParametersRequest.
			switch( receivedData[0] ) {
				//
				//	Rozkazy, których odpowiedź błędu zawiera opis tekstowy
				//
				case 0x30:
				case 0x31:
				case 0x23:
				case 0x27:
				case 0x28:
					String errMsg = "";
					// The text has a 2-byte little-endian length at offset 4, e.g. 0x05 0x00 means
					// 5 bytes at offsets 6–10.
					errMsg = float2String( receivedData, 4, 2 );
					throw new EBillBirdProtocolException( errRecognizedCode, errMsg );
				//
				//	Domyślnie
				//
				default:
					// Other commands report only the numeric code.
					throw new EBillBirdProtocolException( errRecognizedCode );
			}
		}
		//
		//	Poprawna odpowiedź - przekazanie odebranych danych
		//
		return new TCheckResponseResult( true, receivedData );
	}
	
	/**
	 * Same effect as closeConnection; calling it when nothing is open does nothing.
	 */
	void dispose() {
		closeConnection();
	}

	//
	private byte[] receiveResponse() throws EBillBirdCommunicationException, SocketTimeoutException {
		//
		// Reading Header.
		//
		byte[] header			= receiveFromTcp( 15 );
		// Exactly the declared number of payload bytes is read, so checkResponse's length
		// comparison always holds for frames built here. A length with the top bit set becomes a
		// negative int, which receiveFromTcp rejects.
		int lengthFieldOffset	= 7;
		int lengthFieldEpos		=   ( (int)header[lengthFieldOffset]	& 0x000000FF )
								  + ( ( (int)header[lengthFieldOffset+1]& 0x000000FF ) *	256 )
								  + ( ( (int)header[lengthFieldOffset+2]& 0x000000FF ) *	65536 )
								  + ( ( (int)header[lengthFieldOffset+3]& 0x000000FF ) *	16777216 );
		//
		// Reading data. Length of Data is in header.
		//
		byte[] data = receiveFromTcp( lengthFieldEpos );
		//
		// Reading Header and data to build frame
		//
		byte[] tmp = TTools.splitTables( header, data );
		//
		//	dziennikowanie
		//
		eventJournal.logBytes( Level.FINEST, "Received header:", header );
		// The payload is logged at FINER; the header and whole frame appear only at FINEST.
		eventJournal.logBytes( Level.FINER, "Received data:", data );
		eventJournal.logBytes( Level.FINEST, "Received packet:", tmp );
		
		return tmp;
	}

	//
	private byte[] receiveFromTcp( int dataLenght ) throws EBillBirdCommunicationException, SocketTimeoutException {

		// Also guards the sign-extended case from the 32-bit length field; zero returns an empty
		// array.
		if ( dataLenght < 0 )
			throw new EBillBirdCommunicationException( "Błędna długość danych od serwera EPOS" );

		// The initial capacity is capped at 8192 so a large declared length does not reserve that
		// memory up front; the buffer grows as bytes arrive.
		ByteArrayOutputStream data = new ByteArrayOutputStream( Math.min( dataLenght, 8192 ) );

		try {
			for ( int i = 0; i < dataLenght; i++ ) {
				// Reads byte by byte, and each read may block up to the socket timeout set in
				// openConnection.
				int tmp = this.iStream.read();

				if ( -1 == tmp )
					throw new EBillBirdCommunicationException( "Zerwane połączenie z serwerem EPOS" );

				data.write( tmp & 0x000000FF );
			}
			return data.toByteArray();
		}
		catch ( SocketTimeoutException e ) {
			// The timeout is rethrown unchanged so that sendAndReceive's IOException handler can
			// retry it; other IO errors become communication exceptions.
			eventJournal.logEvent( Level.SEVERE, "<EPOS nie odpowiada>" );
			throw e;
		}
		catch ( IOException e ) {
			throw new EBillBirdCommunicationException( "Błąd podczas odczytu danych z portu TCP", e.getMessage() );
		}
	}

	//
	private void sendData( byte[] lowerData ) throws EBillBirdCommunicationException {

		// The connection opens lazily here, on the first send of each sendAndReceive.
		this.openConnection();
		
		try {

			// The frame is the header followed by the payload; only the payload is kept for
			// checkResponse's echo test.
			byte[] frame = createPacket( lowerData );
			//
			//	dziennikowanie
			//
			eventJournal.logBytes( Level.FINER, "Sent data:", lowerData );
			eventJournal.logBytes( Level.FINEST, "Sent packet:", frame );
			//
			this.oStream.write( frame );
		}
		catch ( IOException e ) {
			throw new EBillBirdCommunicationException(	"Błąd podczas wysyłania danych do serwera EPOS",
														e );
		}
	}

	/**
	 * Copies the 15 header bytes first and then the data into one array of their summed length.
	 */
	private byte[] createPacket( byte[] data ) {

		byte[] header = createHeader( data );
		byte[] tmp = new byte[ header.length + data.length ];
		int i = 0;

		for ( byte b : header ) {
			tmp[i] = b;
			i++;
		}

		for ( byte b : data ) {
			tmp[i] = b;
			i++;
		}

		return tmp;
	}

	// 15 bytes
	private byte[] createHeader( byte[] data ) {

		// Header layout: 0–3 signature, 4 random session byte, 5–6 fixed 0x01, 7–10 little-endian
		// payload length, 11–12 checksum low byte first, 13–14 fixed 0x30. For example, a 300-byte
		// payload gives 0x2C 0x01 0x00 0x00 at 7–10.
		byte tab[] = new byte[15];
		Random r = new Random();
		// The session byte is not stored, and checkResponse never compares the reply's byte 4 with
		// it.
		byte sessionId = (byte) ( r.nextInt() % 255 );

		tab[0] = 0x45;
		tab[1] = 0x50;
		tab[2] = 0x4F;
		tab[3] = 0x53;
		tab[4] = sessionId;
		tab[5] = 0x01;
		tab[6] = 0x01;
		tab[7] = (byte) ( data.length & 0x000000FF );
		tab[8] = (byte) ( ( data.length >> 8 ) & 0x000000FF );
		tab[9] = (byte) ( ( data.length >> 16 ) & 0x000000FF );
		tab[10] = (byte) ( ( data.length >> 24 ) & 0x000000FF );
		tab[11] = (byte) ( calculateCrc( data ) & 0x000000FF );
		tab[12] = (byte) ( ( calculateCrc( data ) >> 8 ) & 0x000000FF );
		tab[13] = 0x30;
		tab[14] = 0x30;
		
		return tab;
	}

	/**
	 * Starts from 0 and feeds the bytes through crc in order; crc keeps the running value within
	 * 16 bits, which matches the two header bytes.
	 */
	private long calculateCrc( byte[] data ) {

		long calculatedCrc = 0x00000000;
		int i;

		for ( i = 0; i < data.length; i++ ) {
			calculatedCrc = crc( data[i], calculatedCrc );
		}
		return calculatedCrc;
	}

	/**
	 * After the k-th left shift, bit 8 of calculatedCrc holds bit 8-k of the byte, so data bits
	 * are taken from the most significant bit down. Each bit is shifted into crc, and when bit
	 * 0x8000 was set beforehand the result is XORed with 0x1021.
	 */
	private long crc( byte data, long crc ) {

		int calculatedCrc = data;
		int i;

		for ( i = 7; i >= 0; i-- ) {
		    calculatedCrc <<= 1;
		    
		    int s = ( ( calculatedCrc >>> 8 ) & 0x01 );
		    
		    if ( ( crc & 0x00008000 ) != 0 ) {
		    	long t = (long) s;
		    	
		        crc = ( ( crc << 1 ) + t ) ^ 0x00001021;
		    }
		    else {
		        crc = ( crc << 1 ) + s;
		    }
		}
		return crc & 0x0000FFFF;
	}

	/**
	 * The length is read as sizeOfLengthField little-endian bytes at startingOffset, and the text
	 * follows right after it. new String(bytes, 0) maps each byte to one char unchanged, so
	 * convertPl still receives Latin II codes.
	 */
	protected String float2String( byte[] data, int startingOffset, int sizeOfLengthField ) {
	
		int	length = 0;
		String	returnString = "";
		//
		//	wylicz wartość liczby 'length', zapisanej na N bajtach little endian
		//
		for ( int i = 0; i < sizeOfLengthField; i++ ) {
			length	+= ( (int)data[startingOffset+i] & 0x000000FF ) << (8*i);
		}
		//
		//	przepisz wynikowe dane do tablicy przekazywanej jako jeden z parametrów do konstruktora String
		//
		byte[] stringData	= new byte[length];
		for ( int i = 0; i < length; i++ ) {
			stringData[i] = data[startingOffset+sizeOfLengthField+i]; 
		}
		//
		//	przekonwertuj na UTF-8
		//
		returnString = TTools.convertPl( new String( stringData, 0 ), TTools.PlCharSet.LATINII, TTools.PlCharSet.UTF8 );

		return returnString;
	}

	/**
	 * Same framing as float2String, but returns the raw bytes without character conversion.
	 */
	protected byte[] float2Bytes( byte[] data, int startingOffset, int sizeOfLengthField ) {
	
		int	length = 0;
		//
		//	wylicz wartość liczby 'length', zapisanej na N bajtach little endian
		//
		for ( int i = 0; i < sizeOfLengthField; i++ ) {
			length	+= ( (int)data[startingOffset+i] & 0x000000FF ) << (8*i);
		}
		//
		//	przepisz wynikowe dane do tablicy wynikowej
		//
		byte[] byteData	= new byte[length];
		for ( int i = 0; i < length; i++ ) {
			byteData[i] = data[startingOffset+sizeOfLengthField+i]; 
		}

		return byteData;
	}

	/**
	 * Each record supplies its wire bytes; sendAndReceive concatenates them in argument order.
	 */
	protected interface IByteableData {
		byte[] asBytes();
	}
	
	/**
	 * The ordinal is the message code written in BCD, and the not_used entries keep the ordinals
	 * aligned, so entries must not be reordered or removed.
	 */
	@SuppressWarnings("unused")
	protected enum PacketType {
		not_used_00,
		Login,
		Logout,
		TransactionOpen,
		AssignProduct,
		ChangeTransactionData,
		not_used_06,
		not_used_07,
		TransactionClose,
		GetTransactionRequest,
		RemoveTransaction,
		GetTransactionSet,
		CloseTransactionSet,
		RemoveTransactionSet,
		GetTransactionSets,
		AcceptTransactionSets,
		GetAgentInfoIds,
		GetAgenInfo,
		GetAgentData,
		EnforceTransmission,
		GetTransactionFiles,
		GetTransactionFile,
		EnforceAcceptTransaction,
		PrepaidAuthorization,
		ProductAuthorization,
		GetPrepaidProductsDefinitions,
		GetPrepaidProductEntries,
		PreparePrepaidAuthorization,
		PrepaidReversal,
		FastRemoveTransaction,
		GetPrepaidAuthorizationParametersRequest,
		SetPrepaidAuthorizationParametersRequest,
		GetEposInfoRequest,
		not_used_33,
		not_used_34,
		not_used_35,
		not_used_36,
		not_used_37,
		not_used_38,
		not_used_39,
		ChangeTransactionPayModel,
	}
	
	/**
	 * The ordinal appears only as the third digit of TBDMessageType's text.
	 */
	@SuppressWarnings("unused")
	protected enum PacketSubType {
		Request,
		Answer,
		Error
	}
	
	/**
	 * The ordinal appears only as the fourth digit of TBDMessageType's text.
	 */
	protected enum PacketSender {
		Pos,
		Epos
	}
	
	/**
	 * Element komunikacji - typ komunikatu (BCD)
	 * 
	 */
	protected class TBDMessageType implements IByteableData {

		/**
		 * sData exists only for toString and logging; bData is what goes on the wire.
		 */
		private final String	sData;
		private final byte[]	bData;

		/**
		 * @param pktType
		 */
		protected TBDMessageType(PacketType pktType) {

			// wartości domyślne
			//
			sData	= String.format("%02d%1d%1d", pktType.ordinal(), PacketSubType.Request.ordinal(), PacketSender.Pos.ordinal() ); 
			bData	= new byte[2];
			// Byte 0 is the ordinal as two BCD digits, e.g. PrepaidReversal (ordinal 28) gives
			// (2<<4)+8 = 0x28, and the second byte is 0.
			bData[0]= (byte)(( pktType.ordinal()/10 ) << 4);
			bData[0]= (byte)(bData[0] + (pktType.ordinal() % 10) );
			bData[1]= 0x00;
		}

		/**
		 * @param pktType
		 * @param pktSubType
		 * @param pktSender
		 */
		protected TBDMessageType(PacketType pktType, PacketSubType pktSubType, PacketSender pktSender) {

				// The sub type and sender change only the text, e.g. "2810" for Answer from Pos;
				// the wire bytes equal the one-argument form.
				sData		= String.format("%02d%1d%1d", pktType.ordinal(), pktSubType.ordinal(), pktSender.ordinal() ); 
				bData		= new byte[2];
				bData[0]	= (byte)(( pktType.ordinal()/10 ) << 4);
				bData[0]	= (byte)(bData[0] + (pktType.ordinal() % 10) );
				// drugi bajt pozostaje zerowy
		}
		
		public byte[] asBytes() {
			return bData;
		}

		@Override
		public String toString() {
			return sData;
		}	
	}
	
	/**
	 * Element komunikacji - tekst o stałej długości
	 * 
	 */
	protected class TBDString implements IByteableData {

		private final String	sData;
		private final byte[]	bData;

		/**
		 * @param stringData
		 * @param length
		 */
		protected TBDString( String stringData, int length ) {
			// The text is converted to Latin II, then passed to strMinMax with both bounds equal
			// to length and a space as fill character.
			sData		= TTools.strMinMax( TTools.convertPl( stringData, TTools.PlCharSet.UTF8, TTools.PlCharSet.LATINII ), length, length, ' ' ); 
			bData		= TTools.strLSBBytes( sData );
		}

		public byte[] asBytes() {
			return bData;
		}

		@Override
		public String toString() {
			return sData;
		}	
	}
	
	/**
	 * Element komunikacji - tekst poprzedzony polem długości
	 * 
	 */
	protected class TBDFloatString implements IByteableData {

		private final String	sData;
		private final byte[]	bData;

		/**
		 * @param stringData
		 * @param maxLength
		 * @param sizeOfLengthField
		 */
		protected TBDFloatString( String stringData, int maxLength, int sizeOfLengthField ) {
			// The text is converted to Latin II and bounded by maxLength. The prefix stores its
			// character count in sizeOfLengthField little-endian bytes, e.g. "ABC" with 2 gives
			// 0x03 0x00.
			String tmpString= TTools.strMinMax( TTools.convertPl( stringData, TTools.PlCharSet.UTF8, TTools.PlCharSet.LATINII ), 0, maxLength, ' ' ); 
			byte[] sizeField = new byte[sizeOfLengthField];
			int stringSize= tmpString.length();
			byte[] stringData2= new byte[stringSize]; 

			for ( int i=0; i<sizeOfLengthField; i++ ) {
				sizeField[i] = (byte) ( ( stringSize >> i*8 ) & 0x000000FF );
			}

			byte[] stringDataBytes = TTools.strLSBBytes( tmpString );
			
			bData = TTools.splitTables( sizeField, stringDataBytes );
			//
			//	do debugowania 
			//
			String tmpHex =	"";
			for ( int i=0; i<sizeOfLengthField; i++ ) {
				tmpHex += String.format("[0x%02X]", sizeField[i]);
			}
			// The log text looks like ' [0x03][0x00]"ABC"'.
			sData = " " + tmpHex + "\"" + tmpString + "\"";
		}

		public byte[] asBytes() {
			return bData;
		}

		@Override
		public String toString() {
			return sData;
		}	
	}
	
	/**
	 * Liczba BCD poprzedzona polem długości (little endian), obcięta
	 * do nie więcej niż "pole/2" bajtów.
	 * 
	 */
	protected class TBDFloatBcdNumber implements IByteableData {

		private final String	sData;
		private final byte[]	bData;

		protected TBDFloatBcdNumber( int data, int maxLength, int sizeOfLengthField ) {

			byte[] tmp = TTools.int2BcdBytes( data, 0 );
				
			// Each BCD byte holds two digits, so maxLength counts digits, e.g. 6 allows at most 3
			// bytes, kept from index 0.
			if ( tmp.length > maxLength/2 ) {
				tmp = TTools.subTable( tmp, 0, maxLength/2 );
			}
	
			byte[] sizeField = new byte[sizeOfLengthField];
			int stringSize= tmp.length;

			// The prefix counts BCD bytes, not digits, written little-endian.
			for ( int i=0; i<sizeOfLengthField; i++ ) {
				sizeField[i] = (byte) ( ( stringSize >> i*8 ) & 0x000000FF );
			}

			bData = TTools.splitTables( sizeField, tmp );
			//
			//	do debugowania 
			//
			sData =	String.format("%1$d, 0x%1$08X", data ); 
		}

		public byte[] asBytes() {
			return bData;
		}

		@Override
		public String toString() {
			return sData;
		}	
	}

	/**
	 * Liczba BCD w polu o zadanym rozmiarze.
	 * 
	 */
	protected class TBDBcdNumber implements IByteableData {

		private final String	sData;
		private final byte[]	bData;

		/**
		 * @param data
		 * @param fieldSize
		 */
		protected TBDBcdNumber( int data, int fieldSize ) {
			sData =	String.format("%1$d, 0x%1$08X", data ); 
			// The field size is passed through to int2BcdBytes; the text above is only for
			// logging.
			bData = TTools.int2BcdBytes( data, fieldSize );
		}

		public byte[] asBytes() {
			return bData;
		}

		@Override
		public String toString() {
			return sData;
		}	
	}
}
