/*
 * Static factory that builds a TCLPSDbController from an event journal, database file and
 * directory, user and password, charset, isolation mode, a startup logging flag and a
 * UdrIdFactory, and passes on its EDbCLPSControllerException.
 */
package pl.com.galnolix.clps.db;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TCLPSDbControllerFactory {

	public static ICLPSDbController createCLPSDbController(IEventJournal aEventJournal, String aDbCLPSFile,
					String aDbCLPSDir, String aDbCLPSUser, String aDbCLPSPassword, String aDbCLPSCharset,
					int aDbCLPSIsolationMode, boolean logInfoOnStartup, IUdrIdFactory udrIdFactory) throws EDbCLPSControllerException {
		return new TCLPSDbController(aEventJournal, aDbCLPSFile, aDbCLPSDir, aDbCLPSUser, aDbCLPSPassword,
						aDbCLPSCharset, aDbCLPSIsolationMode, logInfoOnStartup, udrIdFactory);
	}

}
