/*
 * Entry point of the VAT status lookup. The constructor builds VAP-type event journals and one
 * TBIVatPayerCommClient. createTransaction hands out transactions that reach both through the
 * package-private fields log and commClient.
 */
package pl.com.galnolix.businfo.vatpayer;

import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.businfo.IBIService;
import pl.com.galnolix.businfo.IBITransaction;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

public class TBIVatService implements IBIService {

    final IEventJournal log;
    final TBIVatPayerCommClient commClient;

    public enum VatStatus {
        NieZarejestrowany,
        ZarejestrowanyJakoCzynny,
        ZarejestrowanyJakoZwolniony
    }

    public TBIVatService(IEventJournal commEventLog, IXMLHandlerCreator xmlHandlerCreator) throws EBIException {
        super();
        log = EventJournalFactory.createTypeDependentEventJournal("VAP", commEventLog);
        String businfoType = "VAP";
        IEventJournal ej = EventJournalFactory.createTypeDependentEventJournal(businfoType, commEventLog);
        // 5000 and 15000 go to the client as its connection and read timeout values; the user
        // name, password and encoding are empty.
        commClient = new TBIVatPayerCommClient(5000, 15000, "", "", "", ej, xmlHandlerCreator);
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
        // Each call returns a new transaction, but all of them share this service's client and
        // journal.
        IBITransaction result = new TBIVatPayerTransaction(this);
        return result;
    }

}
