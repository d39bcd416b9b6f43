package eu.galnolix.ui;

/**
 * Wyjątek aplikacji: komunikat dla użytkownika (format String.format z parametrami).
 */
public class TAppException extends Exception {

	private static final long serialVersionUID = 1L;

	public TAppException(String m, Object... p) {
		super(p == null || p.length == 0 ? m : String.format(m, p));
	}

	public TAppException(String m) {
		super(m);
	}
}
