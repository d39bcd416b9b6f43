/*
 * Checked exception for a bad message checksum. getType returns the to or from value given to the
 * constructor.
 */
package pl.com.galnolix.vendpayment.noatech;

/**
 * Suma CRC odebranej / wysłanej wiadomości jest błędna.
 */
public class ENtcCRCError extends Exception {
	private static final long serialVersionUID = 1L;
	
	public enum ENtcCRCType {to, from} 

	private final ENtcCRCType type;

	public ENtcCRCType getType() {
		return type;
	}

	public ENtcCRCError(ENtcCRCType type) {
		this.type = type;
	}
}
