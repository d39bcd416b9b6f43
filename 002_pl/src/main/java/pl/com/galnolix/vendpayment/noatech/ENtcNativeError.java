package pl.com.galnolix.vendpayment.noatech;

/**
 * Ogólny wyjątek serwera EPP NTC z numerem błędu.
 */
public class ENtcNativeError extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorNo;
	
	public int getErrorNo() {
		return errorNo;
	}

	/**
	 * errorNo carries the server's native error number alongside the message.
	 */
	public ENtcNativeError(int errorNo, String message) {
		super(message);
		this.errorNo = errorNo;
	}
}
