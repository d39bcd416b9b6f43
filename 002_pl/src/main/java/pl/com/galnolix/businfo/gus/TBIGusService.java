package pl.com.galnolix.businfo.gus;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.businfo.IBIService;
import pl.com.galnolix.businfo.IBITransaction;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

/**
 * Usługa GUS (BIR1, rejestr REGON): dane podmiotu po NIP. Klucz użytkownika z parametru
 * GUS_Token, adres usługi z parametru GUS_Url.
 */
public class TBIGusService implements IBIService {

    final IEventJournal log;
    final TBIGusCommClient commClient;

    public TBIGusService(ISIngleSectionConfigParams params, IEventJournal commEventLog, IXMLHandlerCreator xmlHandlerCreator, IBIService.ETokenSet tokenSet) throws EBIException {
        log = EventJournalFactory.createTypeDependentEventJournal("GUS", commEventLog);
        String url = params.readParamAsStringWithDefault("GUS_Url", "https://wyszukiwarkaregon.stat.gov.pl/wsBIR/UslugaBIRzewnPubl.svc");
        String key = params.readParamAsStringWithDefault("GUS_Token", "");
        // limity czasu: 5 s na połączenie i 15 s na odczyt
        commClient = new TBIGusCommClient(url, key, 5000, 15000, log, xmlHandlerCreator);
    }

    @Override
    public String getName() {
        return "TBIGusService";
    }

    @Override
    public String getDescription() {
        return "GUS";
    }

    @Override
    public void dispose() {
    }

    @Override
    public IBITransaction createTransaction() {
        return new TBIGusTransaction(this);
    }
}
