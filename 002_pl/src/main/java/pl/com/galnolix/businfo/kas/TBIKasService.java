/*
 * Builds the KAS service. A journal scoped under the KAS type wraps the given journal, and the
 * comm client shares it, with a 5000 ms connect timeout and a 15000 ms read timeout. Each
 * createTransaction call returns a new transaction over this one client.
 */
package pl.com.galnolix.businfo.kas;

import pl.com.galnolix.businfo.IBIService;
import pl.com.galnolix.businfo.IBITransaction;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

public class TBIKasService implements IBIService {
    final IEventJournal log;
    final TBIKasCommClient commClient;

    public TBIKasService(IEventJournal journal) {
        log= EventJournalFactory.createTypeDependentEventJournal("KAS", journal);
        commClient= new TBIKasCommClient(5000, 15000, log);
    }

    @Override
    public String getName() {
        return "TBIKasService";
    }

    @Override
    public String getDescription() {
        return "KAS";
    }

    @Override
    public void dispose() {
    }

    @Override
    public IBITransaction createTransaction() {
        return new TBIKasTransaction(this);
    }

}
