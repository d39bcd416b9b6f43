package pl.com.galnolix.kk20db;

/**
 * <code>EDataExchangeException</code> opisuje wyjątki zaistniałe podczas zamiany
 * obiektów między strukturami a rekordami.
 */
public class EDataExchangeException extends Exception
{
	/**
	 * Standardowy konstruktor.
	 * @param s opis wyjątku.
	 */
	public EDataExchangeException (String s)
	{
		// Exception for conversion between structures and records; serialVersionUID is fixed at 1.
		super (s);
	}

	/**
	 * Rozszerzony konstruktor obsługujący tzw. zagnieżdżone wyjątki.
	 * @param s opis wyjątku.
	 */
	public EDataExchangeException (String s, Throwable nested)
	{
		super (s, nested);
	}

	private static final long serialVersionUID = 1L;
}
