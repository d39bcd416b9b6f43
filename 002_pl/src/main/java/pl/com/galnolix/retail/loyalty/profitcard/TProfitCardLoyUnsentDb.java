/*
 * Stores undelivered ProfitCard transactions using the shared unsent-transaction database base
 * class. The base class receives the base directory, the file name and the log, and each stored
 * XML element is rebuilt as a transaction.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.unsent.AUnsentTransactionDatabase;
import pl.com.galnolix.unsent.IUnsentTransaction;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Baza niewysłanych transakcji Profit Card
 *
 */
class TProfitCardLoyUnsentDb extends AUnsentTransactionDatabase {

    protected TProfitCardLoyUnsentDb(String baseDir, String dbFilename, IEventJournal log) {
        super(baseDir, dbFilename, log);
    }

    @Override
    protected IUnsentTransaction createUnsentTransaction(String name, IXMLElement elem) throws Exception {
        // The name argument is not used; only the XML element is passed on.
        return new TProfitCardLoyTransactionInfo(elem);
    }
    
}
