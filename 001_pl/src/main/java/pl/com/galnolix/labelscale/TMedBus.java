/*
 * Builds and parses MedBus frames exchanged with label scales over a USB HID link. makePlu turns a
 * product into one or more PLU records. makePacket wraps a data table with its table number and
 * function codes, appends a checksum, escapes bytes 124–127, frames the result and pads it to 255
 * bytes. sendAndReceive writes that frame, reads a 255-byte reply and hands it to the
 * ReceivePacket constructor, which validates the reply, undoes the escaping and keeps the payload.
 * The static logger must be assigned before sendAndReceive runs; otherwise the first log call
 * throws and the call ends with an error packet.
 */
package pl.com.galnolix.labelscale;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.usb.EUsbException;
import pl.com.galnolix.usb.IUsbHid;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obsługa protokołu MedBus wag przez port USB
 */
class TMedBus {

	/**
	 * Level attached to every send and receive log entry.
	 */
	private static Level level = Level.ALL;
	/**
	 * Falls back to CR LF when the system property is absent; used between rows of the hex dumps.
	 */
	private static String lineSeparator = System.getProperty( "line.separator", "\r\n" );

	static IEventJournal logger = null;

	/**
	 * Each constant pairs a table number with the order byte sent and the order byte expected in
	 * the reply. Reads use 75 and writes use 76, and each reply order is the send order plus 128
	 * (75+128=203, 76+128=204). Else is the placeholder used when nothing matches.
	 */
	enum MedBusFunction {
		Else( -1, 0, 0 ), //
		ProductRead( 1, 75, 203 ), //
		ProductWrite( 1, 76, 204 ), //
		ProductGroupRead( 2, 75, 203 ), //
		ProductGroupWrite( 2, 76, 204 ), //
		PrintHeaderRead( 0, 75, 203 ), //
		PrintHeaderWrite( 0, 76, 204 ), //
		BigBitmapWrite( 39, 76, 204 ), //
		SmallBitmapWrite( 38, 76, 204 ), //
		KeyShortcutRead( 4, 75, 203 ), //
		KeyShortcutWrite( 4, 76, 204 ), //
		BarcodeRead( 28, 75, 203 ), //
		BarcodeWrite( 28, 76, 204 ), //
		ReceiptsOperationRead( 31, 75, 203 ), //
		ReceiptsTotalizerRead( 30, 75, 203 ), //
		ReceiptsDelete( 30, 76, 204 ), //
		;

		private int fnumber;
		private int sendOrder;
		private int receiveOrder;

		MedBusFunction( int fnumber, int sendOrder, int receiveOrder ) {
			this.fnumber = fnumber;
			this.sendOrder = sendOrder;
			this.receiveOrder = receiveOrder;
		}

		// -----------------------------------------------------------------------------

		int asInt() {
			return fnumber;
		}

		int getReceiveOrder() {
			return receiveOrder;
		}

		int getSendOrder() {
			return sendOrder;
		}

		/**
		 * Ignores the instance it is called on and scans all constants. It returns the first
		 * constant whose table number and reply order both match, or Else.
		 */
		MedBusFunction parse( int fnumber_, int receiveOrder_ ) {
			for( MedBusFunction f : MedBusFunction.values() ) {
				if( f.fnumber == fnumber_ && f.receiveOrder == receiveOrder_ ) return f;
			}
			return MedBusFunction.Else;
		}
	}

	/**
	 * Sent frames are zero-padded to this length, reads request this many bytes, and hex dumps
	 * start a new block after this many bytes.
	 */
	private static final int MEDUSB_RECORD_SIZE = 255;
	private static final int[] PACKET_START = { 124, 124 };
	private static final int PACKET_END = 125;
	/** Wielkość pola nazwa w rekordzie */
	private static final int NAME_SIZE = 24;

	final static String USB_DEVICE_NAME = "US-BUS CONTROLLER";

	/**
	 * Java bytes are signed, so values above 127 become negative ints; for example, 0xC8 becomes
	 * -56. Later byte casts and the 0xFF mask in getCheckSum bring them back to the same byte.
	 */
	private static int[] asIntTab( byte... bytes ) {
		int[] result = new int[bytes.length];
		for( int i = 0; i < result.length; i++ ) {
			result[i] = bytes[i];
		}
		return result;
	}

	/** Zamienia znaki specjalne (124-127) na parę: znak 126 i przesunięcie względem 124.
	 */
	private static int[] convertSpecificChars( final int[] symbol ) {
		int[] b = new int[symbol.length * 2];
		int p = 0;
		for( int i : symbol ) {
			switch( i ) {
				case 124:
				case 125:
				case 126:
				case 127:
					b[p++] = 126;
					b[p++] = i - 124;
					break;
				default:
					b[p++] = i;
			}
		}
		return Arrays.copyOf( b, p );
	}

	/**
	 * Each block of up to 255 bytes gives three rows: the index, the hex value and the character.
	 * Bytes below a space print as a space.
	 */
	private static String createLogLine( byte[] bytes, String text ) {
		StringBuilder result = new StringBuilder();
		if( text != null ) result.append( text + lineSeparator );
		String d1, d2, d3;
		for( int i = 0; i < bytes.length; ) {
			d1 = d2 = d3 = "";
			for( int j = 0; j < MEDUSB_RECORD_SIZE && i < bytes.length; j++, i++ ) {
				d1 += String.format( "%-3d |", i );
				d2 += String.format( "0x%02X|", bytes[i] );
				d3 += String.format( "'%1c' |", bytes[i] < ' ' ? ' ' : (char)bytes[i] );
			}
			result.append( //
					d1 + lineSeparator //
							+ d2 + lineSeparator //
							+ d3 + lineSeparator //
			);
		}
		return result.toString();
	}

	/**
	 * Same dump without the character row; each value is cast to byte, so only its low 8 bits are
	 * shown.
	 */
	private static String createLogLine( int[] bytes, String text ) {
		StringBuilder result = new StringBuilder();
		if( text != null ) result.append( text + lineSeparator );
		String d1, d2;
		for( int i = 0; i < bytes.length; ) {
			d1 = d2 = "";
			for( int j = 0; j < MEDUSB_RECORD_SIZE && i < bytes.length; j++, i++ ) {
				d1 += String.format( "%-3d |", i );
				d2 += String.format( "0x%02X|", (byte)bytes[i] );
			}
			result.append( //
					d1 + lineSeparator //
							+ d2 + lineSeparator //
			);
		}
		return result.toString();
	}

	/**
	 * The record is laid out as: code low byte then high byte (300 gives 44, 1), record index,
	 * 24-char padded name, 3-byte BCD price in hundredths (12.34 gives 1234), a zero, three age
	 * bytes (zeros when null) and a final zero.
	 */
	private static IntTab createPluRecord( int code, int index, String name, INumber price, int[] age ) {
		int[][] params = new int[7][];

		params[0] = new int[] { code % 256, code / 256 };
		params[1] = new int[] { index };
		params[2] = getStringAsTab( name, NAME_SIZE, true );
		params[3] = getBCD( price.moveDecimalPoint( 2 ).round( 0 ).asInt(), 3 );
		params[4] = new int[] { 0 };
		params[5] = ( age != null ? age : new int[] { 0, 0, 0 } );
		params[6] = new int[] { 0 };

		return new IntTab( splitTables( params ) );
	}

	/**
	 * Keeps only the first sizeSum bytes when TTools returns more; a shorter result is returned
	 * unchanged.
	 */
	private static int[] getBCD( int val, int sizeSum ) {
		final byte tab[] = TTools.int2BcdBytes( val, sizeSum );
		byte[] fixedTab;
		if( tab.length > sizeSum ) {
			fixedTab = new byte[sizeSum];
			for( int i = 0; i < sizeSum; i++ ) {
				fixedTab[i] = tab[i];
			}
		} else {
			fixedTab = tab;
		}
		return asIntTab( fixedTab );
	}

	/**
	 * Returns the value that brings the byte sum to 0 mod 256. For example, a sum of 300 gives 44
	 * and a result of 212, and 300+212=512. A sum that is already a multiple of 256 gives 0.
	 */
	private static int getCheckSum( int[] tab ) {
		int sum = 0;
		for( int b : tab ) {
			sum += b;
		}
		int result = sum & 0xFF;
		if( result != 0 ) {
			result = 256 - result;
		}
		return result;
	}

	/**
	 * Converts Polish letters to the scale charset (or plain ASCII), cuts the text to size and
	 * pads it with trailing spaces, so a non-null text yields exactly size characters before byte
	 * conversion.
	 */
	private static int[] getStringAsTab( String text, int size, boolean isPl ) {
		String txt;
		text = TTools.convertPl( text, TTools.PlCharSet.UTF8, isPl ? TTools.PlCharSet.MEDESA_BLS : TTools.PlCharSet.ASCII );
		text = TTools.strMax( text, size );
		if( text.length() < size ) {
			text = String.format( "%-" + size + "s", text );
		}
		txt = text;
		byte[] result = TTools.strLSBBytes( txt );
		return asIntTab( result );
	}

	/** Składanie pakietu do wysłania z przekazanych danych.
	 * 
	 * @param fun - funkcja przypisana do tego pakietu
	 * @param data - tablica danych wysyłanych razem z pakietem
	 * @param currScale - adres aktualnie przetwarzanej wagi
	 * @param dataTableIndex - indeks tabeli danych (wysyłany powiększony o 1)
	 * @return pakiet przygotowany do wysyłki
	 */
	static Packet makePacket( MedBusFunction fun, int[] data, int currScale, int dataTableIndex ) {
		// The checksummed body is [table index + 1, 0, send order, table number, data...]. The
		// checksum is appended before escaping, so it is escaped too when it falls in 124–127.
		int[][] params = new int[3][];
		params[0] = new int[] { dataTableIndex + 1 };
		params[1] = new int[] { 0, fun.getSendOrder(), fun.asInt() };
		params[2] = data;

		final int[] controlSum = splitTables( params );
		final int[] putPackets = convertSpecificChars(
				splitTables( //
						new int[][] { controlSum, new int[] { getCheckSum( controlSum ) } } ) );

		// The outer frame is [0, scale address, 124, 124, escaped body, 125]. The markers are
		// added after escaping, so inside the frame they are the only raw 124 and 125 values, and
		// ReceivePacket relies on this.
		params = new int[5][];
		params[0] = new int[] { 0 };
		params[1] = new int[] { currScale };
		params[2] = PACKET_START;
		params[3] = putPackets;
		params[4] = new int[] { PACKET_END };

		final int[] outTable = splitTables( params );
		// Frames longer than 255 bytes stay unpadded; sendAndReceive refuses to send them.
		final int[] buffer = ( outTable.length < MEDUSB_RECORD_SIZE ? Arrays.copyOf( outTable, MEDUSB_RECORD_SIZE ) : outTable );
		final byte[] bb = new byte[buffer.length];
		for( int i = 0; i < buffer.length; i++ ) {
			bb[i] = (byte)buffer[i];
		}
		return new Packet( bb, fun );
	}

	/** Mapowanie PLU na format wagi. Zawsze tworzy rekord bazowy,
	 * a jeżeli produkt posiada opis, dodaje rekordy opisu (łącznie najwyżej 9 rekordów).
	 */
	static ArrayList<IntTab> makePlu( TExpBuf.TPluRec pluRec ) {
		// Record index written into each record; it also caps the output at 9 records.
		int bodyRumber = 0; //liczniki zapisywanych bloków danych
		ArrayList<IntTab> pluRecords;

		pluRecords = new ArrayList<IntTab>();
		// The base record puts the barcode, parsed with 111 as the fallback and stored as 3-byte
		// BCD, into the age field.
		pluRecords.add( //
				createPluRecord( //
						pluRec.sendPlu,
						bodyRumber++,
						pluRec.product.getName(),
						pluRec.product.getPrice(),
						getBCD( TTools.parseInt( pluRec.sendBarcode, 111 ), 3 ) ) );

		if( pluRec.product.getDescription().length() > 0 ) {
			String description[] = TTools.wrapWordsToStrings( pluRec.product.getDescription(), NAME_SIZE );
			for( int i = 0; i < description.length; i++ ) {
				// A null entry ends the wrapped lines.
				if( description[i] == null ) {
					break;
				}
				int[] age = new int[] { 0, 0, 0 };
				INumber price = TNumbersFactory.createNumber( 0 );
				// Only the first description record repeats the price and carries validity days as
				// BCD; the later ones get zero price and zero age.
				if( i == 0 ) {
					age = getBCD( pluRec.product.getValidityDays(), 3 );
					price = pluRec.product.getPrice();
				}
				if( bodyRumber < 9 ) {
					pluRecords.add(
							createPluRecord( //
									pluRec.sendPlu,
									bodyRumber++,
									description[i],
									price,
									age ) );
				} else {
					break;
				}
			}
		}
		return pluRecords;
	}

	/**
	 * Turns each 126 followed by k into 124+k. A 126 as the final byte makes the read run past the
	 * array, and the ReceivePacket constructor records that as its error.
	 */
	private static int[] revertSpecificChars( byte[] symbol ) {
		int[] b = new int[symbol.length];
		int p = 0;
		for( int i = 0; i < symbol.length; ) {
			int x = TTools.cast( symbol[i++] );
			if( x == 126 ) {
				x = 124 + TTools.cast( symbol[i++] );
			}
			b[p++] = x;
		}
		return Arrays.copyOf( b, p );
	}

	/**
	 * Makes at most three send/read attempts and waits 50 ms before each retry. It returns the
	 * first acknowledged reply; otherwise it returns the last parsed reply, or an error packet
	 * when no reply was parsed.
	 */
	static ReceivePacket sendAndReceive( IUsbHid writer, Packet sendPacket ) {
		Packet pack = new Packet();
		try // global exception
		{
			if( sendPacket.buffer.length > 255 ) {
				pack.error = new Exception( "Wyjściowy pakiet jest większy od 255 znaków i nie może zostać wysłany! Rozmiar: "
						+ sendPacket.buffer.length );
			} else {

				int tryCount = 3;
				ReceivePacket result = null;
				boolean useSleep = true;
				while( tryCount-- > 0 ) {
					try {
						if( !useSleep ) {
							TTools.sleep( 50 );
						}
						useSleep = false;
						// After a timeout reply, the address byte of the caller's own buffer is
						// raised by 4. The < 4 test allows this only once: 1 becomes 5, and 5 is
						// left alone.
						if( result != null && result.timeout ) {
							// timeout'y
							// 1 - 3 indexują adresy urządzeń
							if( sendPacket.buffer[1] < 4 ) {
								sendPacket.buffer[1] += 4;
							}
						}
						//-- wysłanie pakietu na urządzenie
						writer.write( sendPacket.buffer, true );
						logger.logEvent( level, createLogLine( sendPacket.buffer, "S:" ) );

						//-- odebranie pakietu
						pack = new Packet( writer.read( MEDUSB_RECORD_SIZE ), sendPacket.getFunction() );
						result = new ReceivePacket( pack );
						if( result.isACK() ) {
							logger.logEvent( level, createLogLine( pack.buffer, "R:" ) );
							return result;
						}
					} catch( EUsbException ex ) {
						//-- awaria portu USB
						pack.error = new Exception( "Błąd portu USB", ex );
					}
				}
				// When all attempts fail, the last reply is still returned so that the caller can
				// read its error.
				if( result != null ) {
					logger.logEvent( level, createLogLine( result.buffer, "R:" ) );
					return result;
				}
			}
		} catch( Throwable ex ) {
			pack.error = new Exception( "Błąd nieznanego pochodzenia", ex );
		}

		return new ReceivePacket( pack );
	}

	/**
	 * Concatenates the arrays in argument order into one new array.
	 */
	private static int[] splitTables( final int[]... ff ) {
		int size = 0;
		for( int[] f : ff ) {
			size += f.length;
		}
		int[] result = new int[size];
		int position = 0;
		for( int[] f : ff ) {
			for( int k : f ) {
				result[position++] = k;
			}
		}
		return result;
	}

	/** Klasa opisująca strukture pakietu */
	static class Packet {
		protected byte[] buffer = null;
		protected Exception error = null;
		protected MedBusFunction function = null;

		/**
		 * Konstruktor domyślny
		 */
		private Packet() {
			buffer = new byte[0];
			error = new Exception( "Pakiet nie został zainicjalizowany" );
			function = MedBusFunction.Else;
		}

		/**
		 * Konstruktor przecążony zawierający oryginał bufora i przypisanej mu fukcji MedBus'a
		 */
		protected Packet( byte[] buffer, MedBusFunction function ) {
			this.buffer = buffer;
			this.function = function;
		}

		/**
		 * Metoda zwracająca oryignał zawartości pakietu
		 */
		byte[] getBuffer() {
			return buffer;
		}

		/**
		 * Metoda zwracająca błąd mający miejsce podczas analizy pakietu
		 */
		Exception getError() {
			return error;
		}

		/**
		 * Zwraca funkcję MedesaBusa przypisaną do tego pakietu
		 */
		MedBusFunction getFunction() {
			return function;
		}

		/**
		 * Metoda sprawdzająca czy nastąpił wyjątek podczas analizy przetworzonego pakietu
		 */
		boolean isError() {
			return error != null;
		}
	}

	/** Klas odbierająca i przetwarzająca spakowany pakiet */
	static class ReceivePacket extends Packet {
		private boolean ACK = false;
		private int scaleNumber;
		private int[] data = new int[] {};
		private int channel;
		private boolean timeout = false;

		/**
		 * Konstruktor przekazywający analizowaną instancję pakietu
		 * @param packet
		 */
		ReceivePacket( Packet packet ) {
			// Parsing runs only when the source packet has no error. The first check that fails
			// stores its exception as the error and leaves ACK false.
			super();

			final int BCC_POSITION = 0;
			final int SCALE_NUMBER_POSITION = 1;
			final int FUNCTION_ID_POSITION = 2;
			final int FUNCTION_COMMAND_POSITION = 3;

			this.buffer = packet.buffer;
			this.error = packet.error;
			this.function = packet.function;
			if( !isError() ) {
				try { // buffer parsing
					if( buffer.length < 8 ) {
						throw new Exception( "Blok otrzymany z urządzenia jest zbyt krótki" );
					}
					if( buffer[BCC_POSITION] != 0 ) {//Pierwszy znak, po którym zaczyna się właściwy pakiet
						throw new Exception( "Niewłaściwy format. Początek bloku jest różny od zera" );
					}

					channel = TTools.cast( buffer[SCALE_NUMBER_POSITION] );
					// Channel values above 3 mean a timeout; sendAndReceive reacts by adding 4 to
					// the address byte of the frame it resends.
					timeout = channel > 3;
					if( timeout ) {

						throw new Exception( "Błąd timeout'u" );
					}

					// Searches the raw buffer for the first 125. Escaping keeps 125 out of the
					// body, and positions 0 and 1 have been checked not to hold it.
					int end = getBlockEndIndex( buffer );
					if( end == -1 ) {
						throw new Exception( "Brak znaku końca bloku" );
					}

					if( buffer[FUNCTION_ID_POSITION] != PACKET_START[0] || buffer[FUNCTION_COMMAND_POSITION] != PACKET_START[1] ) {
						throw new Exception( "Niewłaściwy format. Zły początek rekordu" );
					}

					// Unescapes everything between the second 124 (index 3) and the end marker.
					// The expected reply body is [0, scale address, reply order, table number,
					// data..., checksum].
					final int[] receivingPack = revertSpecificChars(
							Arrays.copyOfRange( buffer, FUNCTION_COMMAND_POSITION + 1, end ) );

					final int getCheckSum = TMedBus.getCheckSum(
							Arrays.copyOfRange(
									receivingPack,
									0,
									receivingPack.length - 1 ) );

					final int postCheckSum = receivingPack[receivingPack.length - 1];
					if( receivingPack[0] != 0 ) {
						throw new Exception( "Adres odbiorcy jest różny od zera" );
					}

					// Compares against the function of the sent packet, so a reply to another
					// command is rejected.
					if( receivingPack[2] != ( function.getReceiveOrder() ) || receivingPack[3] != ( function.asInt() ) ) {
						throw new Exception( "Fukcja wywoływana i otrzymana są różne" );
					}

					if( receivingPack[receivingPack.length - 1] != getCheckSum ) {
						throw new Exception( "Sumy kontrolne są różne: ["
								+ getCheckSum
								+ "] != ["
								+ postCheckSum
								+ "]" );
					}

					scaleNumber = receivingPack[SCALE_NUMBER_POSITION];

					// Drops the four header values and the trailing checksum.
					data = Arrays.copyOfRange( receivingPack, 4, receivingPack.length - 1 );// removes unnecessary indexes of the message

					this.ACK = true;
				} catch( Exception ex ) {
					this.error = ex;
				} catch( Throwable ex ) {
					this.error = new Exception( "Błąd nieznanego pochodzenia", ex );
				}
			}
		}

		/**
		 * Metoda analizująca bufor i zwracająca pozycję na której występuje koniec bloku danych
		 */
		private int getBlockEndIndex( byte[] buffor ) {
			for( int i = 0; i < buffor.length; i++ ) {
				if( buffor[i] == PACKET_END ) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Metoda sprawdzająca czy przetworzony pakiet posiada odpowiednie i właściwe informacje 
		 */
		boolean isACK() {
			return ACK;
		}

		/**
		 * Podstawowa metoda tostring zamienia informajce zawarte w obiekcie na tekst
		 */
		public String toString() {
			// sb must stay effectively final, because the anonymous Writer appends the stack trace
			// text straight into it.
			StringBuffer sb = new StringBuffer();
			if( isError() ) {
				sb.append( "Wyjątek: " );
				error.printStackTrace( new PrintWriter( new Writer() {
					public void write( char[] cbuf, int off, int len ) throws IOException {
						sb.append( Arrays.copyOfRange( cbuf, off, off + len ) );
					}

					public void flush() throws IOException {
					}

					public void close() throws IOException {
					}
				} ) );
				sb.append( "Otrzymany bufor:\n" );
				sb.append( createLogLine( buffer, null ) );
			} else {
				sb.append( "Kanał : " + channel + "\n" );
				sb.append( "Adres wagi : " + scaleNumber + "\n" );
				sb.append( "Funkcja : " + function + "\n" );
				sb.append( createLogLine( buffer, "bufor :" ) );
				sb.append( createLogLine( data, "pakiet:" ) );
			}
			return sb.toString();
		}
	}

	/** Opakowanie tablicy int */
	static class IntTab {
		/**
		 * Holds the given array itself; the constructor does not copy it.
		 */
		int[] tab;

		IntTab( int[] t ) {
			tab = t;
		}
	}
}
