package pl.com.galnolix.kk20db;

/**
 * <code>EDbControllerException</code> opisuje wyjątki baz danych.
 */
public class EDbControllerException extends Exception
{
	/**
	 * Standardowy konstruktor.
	 * @param s opis wyjątku.
	 */
	public EDbControllerException (String s)
	{
		super (s);
	}

	/**
	 * Rozszerzony konstruktor obsługujący tzw. zagnieżdżone wyjątki.
	 * @param s opis wyjątku.
	 */
	public EDbControllerException (String s, Throwable nested)
	{
		super (s, nested);
	}

	/**
	 * @param message description of error
	 * @param detailedMessage detailed description of error (not stored)
	 */
	public EDbControllerException (java.lang.String message, java.lang.String detailedMessage)
	{
		// The detailed message is dropped; getDetailedMessage always returns an empty string.
		super (message);
	}

	/**
	 * @param message description of error
	 * @param detailedMessage detailed description of error (not stored)
	 * @param cause nested exception
	 */
	public EDbControllerException (java.lang.String message, java.lang.String detailedMessage, java.lang.Throwable cause)
	{
		super (message, cause);
	}

	/**
	 * @return always an empty string
	 */
	public java.lang.String getDetailedMessage ()
	{
		// Always empty because no constructor keeps the detailed message.
		return "";
	}
	private static final long serialVersionUID = 1L;
}
