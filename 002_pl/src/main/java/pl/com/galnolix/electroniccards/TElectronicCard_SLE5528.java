/*
 * Drives a card through a PC/SC reader via javax.smartcardio, exposing a 0x400-byte address space,
 * a length-prefixed data block, a card code and PIN handling. connect picks a reader and records
 * whether its name marks it as ACS or HID, and that type selects the command header and
 * status-word rules in later exchanges. Public operations connect lazily, then go through
 * readRandom or writeRandom, which split a range into pieces of at most 127 bytes; readRandomBlock
 * or writeRandomBlock sends each piece through sendAPDUCommand, and EAPDUException checks the
 * reply. Writes require a successful presentPIN first, and disconnect drops both the card and that
 * PIN state.
 */
package pl.com.galnolix.electroniccards;

import java.util.List;
import java.util.logging.Level;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

import pl.com.galnolix.electroniccards.EElectronicCardException.ECardExceptionType;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

class TElectronicCard_SLE5528 implements IElectronicCard {

	/**
	 * Reader families are told apart by name in connect; the code only tests for ACS, so HID and
	 * UNKNOWN take the same command and status paths.
	 */
	enum TERMINAL_TYPE {
		HID,
		ACS,
		UNKNOWN
	};
	
	private final String terminalName;
	private TERMINAL_TYPE terminalType = TERMINAL_TYPE.UNKNOWN;
	
	private final IEventJournal log;
	
	/**
	 * Set only after presentPIN gets an accepting response and cleared by disconnect; writeRandom
	 * refuses to run without it, while the read methods do not check it.
	 */
	private boolean isPinPresented = false;
	
	/**
	 * Null until connect succeeds; the public card operations call connect whenever they find it
	 * null.
	 */
	private Card card = null;

	public TElectronicCard_SLE5528( String terminalName, IEventJournal log) {
		this.terminalName = terminalName;
		this.log = EventJournalFactory.createTypeDependentEventJournal("ICC", log);
		
		// With no reader name given, the names of the available readers are logged so one can be
		// chosen; errors while listing are ignored and construction still completes.
		if( this.terminalName == null || this.terminalName.length() == 0 ) {
			try {
		        TerminalFactory factory = TerminalFactory.getDefault();
		        List< CardTerminal > terminals = factory.terminals().list();
		        
		        this.log.logEvent( Level.INFO, "Lista czytników:" );
		        for( CardTerminal t : terminals ) {
		        	this.log.logEvent( Level.INFO, "- "+t.getName() );
		        }
			}
			catch( Exception e ) {
				
			}
		}
		
	}
	
	@Override
	public void connect() throws EElectronicCardException {

		// Releasing any earlier card first also resets isPinPresented, so a reconnect always needs
		// the PIN again.
		disconnect();
		
		CardTerminal cardTerminal;
		try {
	        TerminalFactory factory = TerminalFactory.getDefault();
	        List< CardTerminal > terminals = factory.terminals().list();
	        
	        // The name is matched case-insensitively as a substring, and the first matching reader
	        // in list order wins; for example "hid" matches a reader listed as "HID Reader 0".
	        if( terminalName != null && terminalName.length() != 0 ) {
	        	CardTerminal searchTerminal = null;
	        	for( CardTerminal cardTerminal0 : terminals ) 
	           	if( cardTerminal0.getName().toUpperCase().contains( terminalName.toUpperCase() ) ) {
	           		searchTerminal = cardTerminal0;
	        		break;
	        	}	
	        	if( searchTerminal == null ) 
	        		throw new EElectronicCardException( ECardExceptionType.ce_02NoTerminalSuchName );
	        	else
	        		cardTerminal = searchTerminal;
	        }
	        else {
		        if( terminals.isEmpty() ) 
		    		throw new EElectronicCardException( ECardExceptionType.ce_01NoTerminal );
		        // Without a name, the first reader in the list is used.
		        cardTerminal = terminals.get( 0 );
	        }
		} catch( CardException e ) {
    		throw new EElectronicCardException( ECardExceptionType.ce_01NoTerminal, e );
		}
		
		try {
			// The "*" protocol string lets javax.smartcardio connect with any protocol the reader
			// and card support.
			card = cardTerminal.connect( "*" );
			
			// The type is taken from the reader name; a name containing neither text keeps the
			// previous terminalType, which is UNKNOWN on a new instance.
			if( cardTerminal.getName().toUpperCase().contains( "HID" ) ) {
				terminalType = TERMINAL_TYPE.HID;
			}
			else
			if( cardTerminal.getName().toUpperCase().contains( "ACS" ) ) {
				terminalType = TERMINAL_TYPE.ACS;
			}
		} catch( CardException e ) {
    		throw new EElectronicCardException( ECardExceptionType.ce_03NoCardInserted, e );
		}
	}

	@Override
	public void disconnect() {
		// The card is released without a reset, and the finally block clears the reference and the
		// PIN flag even when that call fails.
		try {
			if( card != null )
				card.disconnect( false );
		} catch( CardException e ) {
			log.logEvent( Level.WARNING, "Błąd podczas odłączania karty", e );
		}
		finally {
			card = null;
			isPinPresented = false;
		}
	}

	@Override
	public void presentPIN( byte[] PIN ) throws EElectronicCardException, EAPDUException {

		if( card == null )
			connect();
		
		// Exactly two bytes are required, but only the first is sent as given: the second is
		// replaced by 0xFF before the header is prepended.
		if( PIN.length != 2 ) 
			throw new EElectronicCardException( ECardExceptionType.ce_06BadPINFormat );
		
		byte[] pinBytes = new byte[] { PIN[0], PIN[1] };
		pinBytes[1] = (byte) 0xFF;
		byte[] headerBytes = TTools.hexString2Bytes( "FF20000002" );
		ResponseAPDU responseAPDU = this.sendAPDUCommand( card, TTools.splitTables( headerBytes, pinBytes ) );
		// A rejected PIN throws here, so the flag below is set only on acceptance.
		EAPDUException.throwIfErrorWrongPIN( responseAPDU, this.terminalType );
		
		isPinPresented = true;
	}

	@Override
	public boolean isPINPresented() throws EElectronicCardException {
		return isPinPresented;
	}

	@Override
	public void changePIN( byte[] oldPIN, byte[] newPIN ) throws EElectronicCardException, EAPDUException {

		if( card == null )
			connect();
		
		if( oldPIN.length != 2 || newPIN.length != 2 ) 
			throw new EElectronicCardException( ECardExceptionType.ce_06BadPINFormat );
	
		// These assignments also change the caller's arrays. The old PIN is then verified, which
		// sets isPinPresented before the change command is sent.
		oldPIN[1] = (byte) 0xFF;
		newPIN[1] = (byte) 0xFF;
		presentPIN( oldPIN );
		
		byte[] headerBytes = null;
		byte[] commandBytes = null;
		
		ResponseAPDU responseAPDU = null;
		
		// ACS readers get their header followed by both bytes of the new PIN; other readers get a
		// different header followed by only its first byte.
		if( terminalType == TERMINAL_TYPE.ACS ) {
			headerBytes = TTools.hexString2Bytes( "FFD003FD03FF" );
			commandBytes = TTools.splitTables( headerBytes, newPIN );
			
			responseAPDU = this.sendAPDUCommand( card, commandBytes );
		}
		else {
			headerBytes = TTools.hexString2Bytes( "FFD603FE01" );
			commandBytes = TTools.splitTables( headerBytes, new byte[] { newPIN[0] } );
			
			responseAPDU = this.sendAPDUCommand( card, commandBytes );
		}
		EAPDUException.throwIfError( responseAPDU, terminalType );
	}

	@Override
	public int getDataBlockSize() throws EElectronicCardException {
		// This is the size of the payload that may follow the two-byte length at 0x20; 0x22 +
		// 0x3CE = 0x3F0, which stays below getRandomSize.
		return 0x03CE;
	}

	@Override
	public void writeDataBlock( byte[] data ) throws EElectronicCardException, EAPDUException {

		if( card == null )
			connect();
		
		if( data.length > this.getDataBlockSize() )
			throw new EElectronicCardException( ECardExceptionType.ce_08OutOfAddressable );
		
		// The length is stored big-endian at 0x20, and the payload follows from 0x22 in the same
		// write; for example 300 bytes gives 0x01 0x2C.
		byte[] lenPartBytes = new byte[2];
		int len = data.length;
		lenPartBytes[0] = (byte) ((len >> 8) & 0xFF);
		lenPartBytes[1] = (byte) (len & 0xFF);
		
		writeRandom( 0x20, TTools.splitTables( lenPartBytes, data ) );
	}

	@Override
	public byte[] readDataBlock() throws EElectronicCardException, EAPDUException {

		if( card == null )
			connect();
		
		byte[] lenPartBytes = readRandom( 0x20, 2 );
		if( lenPartBytes.length != 2 )
    		throw new EElectronicCardException( ECardExceptionType.ce_05CommunicationError );
		
		// The two stored bytes are passed to TTools.cast low byte first. 0xFFFF is the marker that
		// clearDataBlock writes, and any value above the block size is also rejected as
		// uninitialised.
		int len = TTools.cast( lenPartBytes[1], lenPartBytes[0] );
		if( len == 0xFFFF || len > this.getDataBlockSize() )
			throw new EElectronicCardException( ECardExceptionType.ce_09DataBlockNotInitialized );
		
		return readRandom( 0x22, len );
	}

	@Override
	public void clearDataBlock() throws EElectronicCardException, EAPDUException {
		
		if( card == null )
			connect();
		
		byte[] lenPartBytes = readRandom( 0x20, 2 );
		if( lenPartBytes.length != 2 )
    		throw new EElectronicCardException( ECardExceptionType.ce_05CommunicationError );
		
		int len = TTools.cast( lenPartBytes[1], lenPartBytes[0] );
		if( len == 0xFFFF || len > this.getDataBlockSize() )
			throw new EElectronicCardException( ECardExceptionType.ce_09DataBlockNotInitialized );
		
		// The marker is written before the payload is overwritten, so readDataBlock reports the
		// block as uninitialised even if the second write fails; only the previously stored length
		// is filled with 0xFF.
		writeRandom( 0x20, new byte[] { (byte) 0xFF, (byte) 0xFF } );
		
		byte[] emptyBytes = new byte[len];
		for( int i = 0; i < emptyBytes.length; i++ ) emptyBytes[i] =  (byte) 0xFF;
		writeRandom( 0x22, emptyBytes );
	}

	@Override
	public void writeCardCode( String code ) throws EElectronicCardException, EAPDUException {

		if( card == null )
			connect();
		
		// Up to 16 decimal digits are accepted. Padding with '0' to 16 characters and reading them
		// as hex packs two digits per byte, so "1234" becomes 0x12 0x34 followed by six 0x00
		// bytes, stored at 0x0D to 0x14.
		if( code.length() > 0x10 )
			throw new EElectronicCardException( ECardExceptionType.ce_11BadCardCodeFormat );
		
		if( TTools.containsAnyOtherChar( code, TTools.DIGITS ) )
			throw new EElectronicCardException( ECardExceptionType.ce_11BadCardCodeFormat );
		
		code = TTools.strPadRight( code, 0x10, '0' );
		byte[] codeBytes = TTools.hexString2Bytes( code );
		
		writeRandom( 0x0D, codeBytes );
	}

	@Override
	public String readCardCode() throws EElectronicCardException, EAPDUException {

		if( card == null )
			connect();
		
		byte[] codeBytes = readRandom( 0x0D, 8 );
		// A first byte of 0xFF is taken as never written; any other content is decoded two digits
		// per byte.
		if( codeBytes[0] == (byte) 0xFF )
			throw new EElectronicCardException( ECardExceptionType.ce_10CardCodeNotInitialized );
		
		return TTools.bcdBytes2String( codeBytes );
	}

	@Override
	public byte[] readRID() throws EElectronicCardException, EAPDUException {

		if( card == null )
			connect();
		
		return readRandom( 0x15, 5 );
	}

	@Override
	public int getRandomSize() throws EElectronicCardException {		
		return 0x400;
	}

	@Override
	public void writeRandom( int address, byte[] data ) throws EElectronicCardException, EAPDUException {
		
		// The range is checked before connecting, so an out-of-range request fails even without a
		// card.
		if( address + data.length > this.getRandomSize() )
			throw new EElectronicCardException( ECardExceptionType.ce_08OutOfAddressable );
		
		if( card == null )
			connect();
		
		if( ! isPinPresented )
			throw new EElectronicCardException( ECardExceptionType.ce_04PinNotPresent );
		
		try {
			// Pieces of at most 127 bytes keep the length field in its one-byte short form; for
			// example 300 bytes go as 127 at address, 127 at address+127 and 46 at address+254.
			if( data.length <= 127 ) {
				this.writeRandomBlock( address, data );
			}
			else {
				for( int b = 0; b < data.length; b +=127 )
					writeRandomBlock( address + b, TTools.subTable( data, b, (data.length - b) <= 127 ? (data.length - b) : 127  ) );
			}
		} catch( IllegalStateException e ) {
			// An IllegalStateException from the card layer leads to a disconnect, which also
			// clears isPinPresented, before a communication error is reported.
			disconnect();
    		throw new EElectronicCardException( ECardExceptionType.ce_05CommunicationError );
		}
	}

	@Override
	public byte[] readRandom( int address, int length ) throws EElectronicCardException, EAPDUException {

		try {
			if( address + length > this.getRandomSize() )
				throw new EElectronicCardException( ECardExceptionType.ce_08OutOfAddressable );
			
			if( card == null )
				connect();
			
			if( length <= 127 ) {
				return readRandomBlock( address, length );
			}
			else {
				byte[] data = new byte[length];
				
				// Each piece is copied to offset b of the result, using the same 127-byte split as
				// writeRandom.
				for( int b = 0; b < length; b +=127 ) {
					byte[] tmp = readRandomBlock( address + b, (length - b) <= 127 ? (length - b) : 127  );
					for( int i = 0; i < tmp.length; i++ )
						data[b+i] = tmp[i];
				}
				
				return data;
			}
		} catch( IllegalStateException e ) {
			disconnect();
    		throw new EElectronicCardException( ECardExceptionType.ce_05CommunicationError );
		}
		
	}

	@Override
	public void dispose() {
		this.disconnect();
	}
	
	private void writeRandomBlock( int address, byte[] data ) throws EElectronicCardException, EAPDUException {
		byte[] baseBytes = null;
		// Only the first two header bytes depend on the reader type; the address and length bytes
		// are built the same way for both.
		if( terminalType == TERMINAL_TYPE.ACS ) {
			baseBytes = TTools.hexString2Bytes( "FFD0" );
		}
		else {
			baseBytes = TTools.hexString2Bytes( "FFD6" );
		}
		byte[] addressBytes = new byte[2];
		// The address goes big-endian into two bytes, so 0x0D becomes 0x00 0x0D.
		addressBytes[0] = (byte) ((address >> 8) & 0xFF);
		addressBytes[1] = (byte) (address & 0xFF);
		byte[] lengthBytes = codeLengthBytes( data.length );
		
		ResponseAPDU responseAPDU = this.sendAPDUCommand( card, TTools.splitTables( baseBytes, addressBytes, lengthBytes, data ) );
		
		
		EAPDUException.throwIfError( responseAPDU, terminalType );
	}
	
	private byte[] readRandomBlock( int address, int length ) throws EElectronicCardException, EAPDUException {
		byte[] baseBytes = TTools.hexString2Bytes( "FFB0" );
		byte[] addressBytes = new byte[2];
		addressBytes[0] = (byte) ((address >> 8) & 0xFF);
		addressBytes[1] = (byte) (address & 0xFF);
		byte[] lengthBytes = codeLengthBytes( length );
		
		ResponseAPDU responseAPDU = this.sendAPDUCommand( card, TTools.splitTables( baseBytes, addressBytes, lengthBytes ) );
		EAPDUException.throwIfError( responseAPDU, terminalType );
		
		// Only the data part is returned, without the status word already checked above.
		return responseAPDU.getData();
	}

	// Short form: one byte; long form: 0x80 | byte count, followed by the length big-endian
	private byte[] codeLengthBytes( int len ) {
		// Example: 100 gives {0x64}. 300 is hex "12c", three digits rounded up to two bytes, so it
		// gives {0x82, 0x01, 0x2C}.
		if( len <= 127 ) {
			return new byte[] { (byte) (len & 0xFF) };
		}
		else {
			int lnn = Integer.toHexString( len ).length();
			if( lnn % 2 != 0 )
				++lnn;
			lnn /= 2;
			byte lenn = (byte) ((0x80 | lnn) & 0xFF);
			byte[] data = new byte[lnn];
			for( int i = 0; i < data.length; i++ )
				data[data.length-i-1] = (byte) ((len >> (i*8)) & 0xFF);
			return  TTools.splitTables( new byte[] { lenn }, data );
		}
	}
	
	private ResponseAPDU sendAPDUCommand( Card card, byte[] data ) throws EElectronicCardException {
		try {
			CommandAPDU commandAPDU = new CommandAPDU( data );
			// Every command goes over the basic channel. A CardException from transmit becomes a
			// communication error, while card-level failures come back in the status word for the
			// caller to check.
			CardChannel cardChannel = card.getBasicChannel();
			ResponseAPDU responseAPDU = cardChannel.transmit( commandAPDU );
			
			return responseAPDU;
		} catch( CardException e ) {
    		throw new EElectronicCardException( ECardExceptionType.ce_05CommunicationError, e );
		}
	}
	
}
