package pl.com.galnolix.udrchannel;

/**
 * Wyjątek kanału komunikacji UDR (błąd wysyłania/odbioru/konwersji pakietu).
 * Znacznik (tag) 1 oznacza, że nie odebrano żadnych danych; 0 - pozostałe błędy.
 *
 */
public class UdrChannelException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int tag;

	public UdrChannelException(String message) {
		this(message, 0);
	}

	public UdrChannelException(String message, int tag) {
		super(message);
		this.tag = tag;
	}

	public UdrChannelException(String message, Throwable cause) {
		this(message, cause, 0);
	}

	public UdrChannelException(String message, Throwable cause, int tag) {
		super(message, cause);
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}
}
