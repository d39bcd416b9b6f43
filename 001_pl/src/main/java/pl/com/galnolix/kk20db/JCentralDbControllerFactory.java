package pl.com.galnolix.kk20db;

import java.sql.Connection;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

/**
 * Fabryka z kontrolerami baz centralnych.
 */
@SuppressWarnings("unused")
public class JCentralDbControllerFactory
{
	/**
	 * Standardowy konstruktor.
	 */
	public JCentralDbControllerFactory ()
	{
	}


	/**
	 * Interfejs usługi dostarczającej połączenia do bazy SQL.
	 */
	static interface IConnectionSource
	{
		public Connection getConnection () throws java.lang.Exception;
	}

	/**
	 * Static, process-wide state; both fields stay null until the init methods run, and getters
	 * return null before then.
	 */
	private static /*mutable*/ IUdrIdFactory locUdrFactory = null;
	private static /*mutable*/ IEventJournal locEventJournal = null;

	/**
	 * Inicjujemy dziennik zdarzeń kontrolerów.
	 * @param j dziennik zdarzeń.
	 */
	public static void initLog (IEventJournal j)
	{
		JCentralDbControllerFactory.locEventJournal = j;
	}

	static IEventJournal getLog ()
	{
		return JCentralDbControllerFactory.locEventJournal;
	}

	/**
	 * Inicjujemy fabrykę Udr Id.
	 */
	public static void initUdrIdFactory (IUdrIdFactory udrFactory)
	{
		JCentralDbControllerFactory.locUdrFactory = udrFactory;
	}

	public static IUdrIdFactory getUdrIdFactory ()
	{
		return JCentralDbControllerFactory.locUdrFactory;
	}

	/**
	 * Na podstawie nazwy klasy sterownika zwraca nazwę biblioteki, na której się opiera.
	 */
	static String getBibliotekaNameByDriver (String driver)
	{
		// Matching ignores case; for example "ORG.POSTGRESQL.DRIVER" gives the PostgreSQL jar
		// name.
		if (driver.compareToIgnoreCase ("net.sourceforge.jtds.jdbc.Driver") == 0)
		{
			return String.valueOf ("jtds-1.2.jar");
		}
		else if (driver.compareToIgnoreCase ("com.sybase.jdbc3.jdbc.SybDriver") == 0)
		{
			return String.valueOf ("jconn3d.jar");
		}
		else if (driver.compareToIgnoreCase ("org.postgresql.Driver") == 0)
		{
			return String.valueOf ("postgresql-8.2-504.jdbc3.jar");
		}
		else if (driver.compareToIgnoreCase ("com.sybase.jdbc2.jdbc.SybDriver") == 0)
		{
			return String.valueOf ("jconn2.jar");
		}
		else /* nieznane biblioteki? */
		{
			// Unknown drivers get a descriptive placeholder instead of null, so callers can always
			// print the result.
			return String.valueOf ("<nieznana biblioteka dla sterownika ").concat (String.valueOf (String.valueOf (driver))).concat (String.valueOf (">"));
		}
	}
}
