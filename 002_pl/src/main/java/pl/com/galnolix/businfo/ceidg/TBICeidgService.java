package pl.com.galnolix.businfo.ceidg;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.businfo.IBIService;
import pl.com.galnolix.businfo.IBITransaction;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

/**
 * Usługa CEIDG (Centralna Ewidencja i Informacja o Działalności Gospodarczej): dane firmy po NIP.
 * Token użytkownika z parametru CEIDG_Token, adres usługi z parametru CEIDG_Url.
 */
public class TBICeidgService implements IBIService {

    final IEventJournal log;
    final TBICeidgCommClient commClient;

    public TBICeidgService(ISIngleSectionConfigParams params, IEventJournal commEventLog, IXMLHandlerCreator xmlHandlerCreator, IBIService.ETokenSet tokenSet) throws EBIException {
        log = EventJournalFactory.createTypeDependentEventJournal("CEI", commEventLog);
        String url = params.readParamAsStringWithDefault("CEIDG_Url", "https://datastore.ceidg.gov.pl/CEIDG.DataStore/services/DataStoreProvider.svc");
        String token = params.readParamAsStringWithDefault("CEIDG_Token", "");
        // limity czasu: 5 s na połączenie i 15 s na odczyt
        commClient = new TBICeidgCommClient(url, token, 5000, 15000, log, xmlHandlerCreator);
    }

    @Override
    public String getName() {
        return "TBICeidgService";
    }

    @Override
    public String getDescription() {
        return "CEIDG";
    }

    @Override
    public void dispose() {
    }

    @Override
    public IBITransaction createTransaction() {
        return new TBICeidgTransaction(this);
    }
}
