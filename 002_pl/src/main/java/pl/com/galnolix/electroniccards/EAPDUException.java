/*
 * Turns a card response whose status word signals failure into an exception, and decides per
 * reader type which status words count as failure. getMessage builds its text from the status word
 * of the stored ResponseAPDU. The two static checks are called by the card class after each
 * transmitted command: one for ordinary commands, and one for PIN verification, where a rejected
 * PIN becomes an EElectronicCardException carrying the attempts left instead.
 */
package pl.com.galnolix.electroniccards;

import javax.smartcardio.ResponseAPDU;

import pl.com.galnolix.electroniccards.EElectronicCardException.ECardExceptionType;

public class EAPDUException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Response that caused the failure; getMessage reads its status word on every call, so it must
	 * not be null.
	 */
	private final ResponseAPDU respAPDU;

	public EAPDUException( ResponseAPDU respAPDU ) {
		super();
		this.respAPDU = respAPDU;
	}

	@Override
	public String getMessage() {
		// Status words not matched below leave this empty, so the message then shows only the
		// number followed by empty quotes.
		String sMessage = "";
		switch ( respAPDU.getSW() ) {	
		case 0x6400 :
		case 0x6401 :
			sMessage = "State of non-volatile memory is unchanged"; 
			break;
		case 0x6500 :
		case 0x6581 : 
			sMessage = "State of non-volatile memory has changed"; 
			break;
		case 0x6600: 
			sMessage = "Security-related issues"; 
			break;
		case 0x6700 : 
			sMessage = "Wrong length; no further indication"; 
			break;
		case 0x6800 : 
			sMessage = "Functions in CLA not supported"; 
			break;
		case 0x6881 : 
			sMessage = "Logical channel not supported"; 
			break;
		case 0x6882 : 
			sMessage = "Secure messaging not supported"; 
			break;
		case 0x6883 : 
			sMessage = "Last command of the chain expected"; 
			break;
		case 0x6884 : 
			sMessage = "Command chaining not supported"; 
			break;
		case 0x6900 : 
			sMessage = "Operacja niedozwolona"; 
			break;
		case 0x6981 : 
			sMessage = "Operacja niedozwolona - rozkaz niezgodny ze strukturą plików karty"; 
			break;
		case 0x6982 : 
			sMessage = "Operacja niedozwolona - nie wprowadzono kodów bezpieczeństwa"; 
			break;
		case 0x6983 : 
			sMessage = "Operacja niedozwolona - autoryzacja PIN jest zablokowana"; 
			break;
		case 0x6984 : 
			sMessage = "Operacja niedozwolona - dane referencyjne nie są użyteczne"; 
			break;
		case 0x6985 : 
			sMessage = "Operacja niedozwolona - nie spełniono warunków"; 
			break;
		case 0x6986 : 
			sMessage = "Operacja niedozwolona"; 
			break;
		case 0x6987 : 
			sMessage = "Operacja niedozwolona - nieprawidłowy rekord krypto"; 
			break;
		case 0x6988 : 
			sMessage = "Operacja niedozwolona - nieprawidłowy rekord krypto"; 
			break;
		case 0x6A00 : 
			sMessage = "Nieprawidłowy parametr"; 
			break;
		case 0x6A80 : 
			sMessage = "Nieprawidłowy parametr - data field"; 
			break;
		case 0x6A81 : 
			sMessage = "Funkcja nieobsługiwana"; 
			break;
		case 0x6A82 : 
			sMessage = "Plik lub aplikacja nieznaleziona"; 
			break;
		case 0x6A83 : 
			sMessage = "Rekord nie znaleziony"; 
			break;
		case 0x6A84 : 
			sMessage = "Brak pamięci"; 
			break;
		case 0x6A85 : 
			sMessage = "Parametr Nc niezgodny ze strukturą TLV"; 
			break;
		case 0x6A86 : 
			sMessage = "Nieprawidłowe parametry P1-P2"; 
			break;
		case 0x6A87 : 
			sMessage = "Parametr Nc niezgodny z parametrami P1-P2"; 
			break;
		case 0x6A88 : 
			sMessage = "Dane nieodnalezione"; 
			break;
		case 0x6A89 : 
			sMessage = "Plik już istnieje"; 
			break;
		case 0x6A8A : 
			sMessage = "DF już istnieje"; 
			break;
		case 0x6B00 : 
			sMessage = "Nieprawidłowe parametry P1-P2"; 
			break;
		case 0x6C00 : 
			sMessage = "Nieprawidłowe pole"; 
			break;
		case 0x6D00 : 
			sMessage = "Funkcja (INS) nieobsługiwana"; 
			break;
		case 0x6E00 : 
			sMessage = "Klasa (CLA) nieobsługiwana"; 
			break;
		case 0x6F00 : 
			sMessage = "Brak precyzyjnej diagnozy"; 
			break;
		}
		
		// Example: status 0x6A82 formats as "0x6A82", followed on a new line by its quoted
		// description; %04X pads to four upper-case hex digits.
		return String.format( "Karta zwróciła błąd nr 0x%04X.\r\n\"%s\"", respAPDU.getSW(), sMessage );
	}

	@Override
	public String getLocalizedMessage() {
		return getMessage();
	}

	public ResponseAPDU getResponseAPDU() {
		return respAPDU;
	}
	
	/**
	 * ACS readers pass only status 0x9000, while other reader types also pass any SW1 from 0x61 to
	 * 0x63, so a 0x63xx warning does not throw there.
	 */
	public static void throwIfError( ResponseAPDU responseAPDU, TElectronicCard_SLE5528.TERMINAL_TYPE terminalType ) throws EAPDUException {	
		if( terminalType == TElectronicCard_SLE5528.TERMINAL_TYPE.ACS ) {
			if( responseAPDU.getSW() == 0x9000 )
				return;
			throw new EAPDUException( responseAPDU );
		}
		else {
			if( responseAPDU.getSW() == 0x9000 || (responseAPDU.getSW1() >= 0x61 && responseAPDU.getSW1() <= 0x63) )
				return;
			throw new EAPDUException( responseAPDU );
		}
	}
	
	/**
	 * Throws EAPDUException for a plain failure status and EElectronicCardException with the
	 * remaining attempts as text when the card rejects the PIN; it returns normally only on
	 * acceptance.
	 */
	public static void throwIfErrorWrongPIN( ResponseAPDU responseAPDU, TElectronicCard_SLE5528.TERMINAL_TYPE terminalType ) throws EElectronicCardException, EAPDUException {
		if( terminalType == TElectronicCard_SLE5528.TERMINAL_TYPE.ACS ) {
			if( responseAPDU.getSW1() != 0x90 )
				throw new EAPDUException( responseAPDU );
			
			// On ACS readers SW1 0x90 with SW2 0xFF means accepted, and any other SW2 is a
			// rejection mapped by the table below: for example 0x78 gives 8, and a value missing
			// from the table reports 0.
			if( responseAPDU.getSW1() == 0x90 && responseAPDU.getSW2() != 0xFF ) {
				int nLeftAttempts = 0;
				
				switch( responseAPDU.getSW2() ) {
				case 0x00: nLeftAttempts = 0; break;
				case 0x10: nLeftAttempts = 1; break;
				case 0x20: nLeftAttempts = 2; break;
				case 0x30: nLeftAttempts = 3; break;
				case 0x40: nLeftAttempts = 4; break;
				case 0x50: nLeftAttempts = 5; break;
				case 0x60: nLeftAttempts = 6; break;
				case 0x70: nLeftAttempts = 7; break;
				case 0x78: nLeftAttempts = 8; break;
				case 0x7C: nLeftAttempts = 9; break;
				case 0x7E: nLeftAttempts = 10; break;
				}
	
				throw new EElectronicCardException( ECardExceptionType.ce_07WrongPIN, String.valueOf( nLeftAttempts ) );
			}
		}
		else {
			// This is the same failure test as throwIfError uses for non-ACS readers, so 0x61xx
			// and 0x62xx return silently and 0x63xx goes on to the attempts check.
			if( responseAPDU.getSW() != 0x9000 && (responseAPDU.getSW1() < 0x61 || responseAPDU.getSW1() > 0x63) )
				throw new EAPDUException( responseAPDU );

			if( responseAPDU.getSW1() == 0x63 ) {
				// The low nibble of SW2 is taken as the count, so 0x63C2 reports 2 attempts left.
				int nLeftAttempts = responseAPDU.getSW2() & 0x0F;
	
				throw new EElectronicCardException( ECardExceptionType.ce_07WrongPIN, String.valueOf( nLeftAttempts ) );
			}
		}		
		
	}
	
}
