/*
 * Builds the database controller by passing the connection settings, query timeout, event journal
 * and identifier factory unchanged to the TCLPSDbController constructor, and returns it through
 * the ICLPSDbController interface.
 */
package pl.com.galnolix.clps.db;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

/**
 *
 * Tworzenie obiektów implementujących interfejs ICLPSDbController
 *
 */

public class TCLPSDbControllerFactory {

	public static ICLPSDbController createCLPSDbController(IEventJournal logJournal,
			String dbServer, String dbName,
			String username, String password, String adapterName,
                        int sqlQueryTimeout, IUdrIdFactory udrIdFactory)
			throws EDbCLPSControllerException {

		return new TCLPSDbController(logJournal,
				dbServer, dbName, username, password, adapterName, sqlQueryTimeout, udrIdFactory);

	}

}
