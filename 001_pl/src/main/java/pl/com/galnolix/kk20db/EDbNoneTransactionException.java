package pl.com.galnolix.kk20db;

/**
 * <code>EDbNoneTransactionException</code> opisuje wyjątki baz danych
 * powstałe na początku transakcji, co do którego stanu rozkaz rollback może być zbędny.
 */
public class EDbNoneTransactionException extends Exception
{
	/**
	 * Standardowy konstruktor.
	 * @param s opis wyjątku.
	 */
	public EDbNoneTransactionException (String s)
	{
		// Signals a failure at transaction start, where a rollback may be unnecessary.
		super (s);
	}

	/**
	 * Rozszerzony konstruktor obsługujący tzw. zagnieżdżone wyjątki.
	 * @param s opis wyjątku.
	 */
	public EDbNoneTransactionException (String s, Throwable nested)
	{
		super (s, nested);
	}

	private static final long serialVersionUID = 1L;
}
