/*
 * Builds the configuration reader: each call creates a new TCfParamConfigReaderBase, which loads
 * the parameter name map from the database immediately.
 */
package pl.com.galnolix.paramconfigbase;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ISqlDatabase;

/**
 * Configuration factory
 */
public class TCfBaseFactory {

    public static ICfParamConfigReader createParamReader(
            ISqlDatabase db, IEventJournal eventLog) throws ECfException {
        return new TCfParamConfigReaderBase(db, eventLog);
    }
}
