package pl.com.galnolix.serialport;

/**
 * Znaki sterujące protokołów szeregowych i ich czytelne nazwy do logów, np. 0x02 jako "[STX]".
 */
public class CommunicationConstants {

	public static final byte SOH = 0x01;
	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;

	private static final String[] NAMES = { "NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL", "BS", "HT",
			"LF", "VT", "FF", "CR", "SO", "SI", "DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB", "CAN", "EM",
			"SUB", "ESC", "FS", "GS", "RS", "US" };

	/**
	 * Znak sterujący jako jego nazwa w nawiasach, np. "[STX]"; pozostałe znaki bez zmian.
	 */
	public static String toString(byte b) {
		int c = b & 0xFF;
		if (c < NAMES.length) {
			return "[" + NAMES[c] + "]";
		}
		if (c == 0x7F) {
			return "[DEL]";
		}
		return String.valueOf((char) c);
	}
}
