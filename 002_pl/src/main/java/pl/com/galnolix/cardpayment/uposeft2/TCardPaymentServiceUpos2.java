/*
 * Builds a card payment service around one TUposEft2Server, created from the "DllPath" setting and
 * the service name. Each transaction from createTransaction is a TCardPaymentTransactionUpos2 that
 * reads this object's package-private printer, print container, configuration, server and journals
 * directly. The service always reports itself active, does not wait for a card swipe, and offers
 * no daily report or last transaction. Its description is chosen from the service name.
 */
package pl.com.galnolix.cardpayment.uposeft2;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

class TCardPaymentServiceUpos2 implements ICardPaymentService {

    /**
     * Package-private so that transactions can use the printer, container, configuration, server
     * and journals without accessors.
     */
    final ICardPaymentPrinter eftPrinter;
    final ICardPaymentPrintContainer eftPrintContainer;
    final ISIngleSectionConfigParams cfgParams;
    final TUposEft2Server eftServer;
    final IEventJournal eventLog;
    final IEventJournal eventLogEFT;
    final String serviceName;

    TCardPaymentServiceUpos2(String serviceName,
            ICardPaymentPrinter eftPrinter, ICardPaymentPrintContainer eftPrintContainer,
            ISIngleSectionConfigParams cfgParams, IEventJournal journal, IEventJournal eftJournal) throws ECardPaymentException {
        super();
        this.serviceName = serviceName;
        // A missing DllPath setting becomes an empty string, which is passed to the server
        // unchanged.
        String dllPath = cfgParams.readParamAsStringWithDefault("DllPath", "");
        // One server per service instance; every transaction created later shares it.
        eftServer = new TUposEft2Server(dllPath, serviceName, journal, eftJournal);
        this.eftPrinter = eftPrinter;
        this.eftPrintContainer = eftPrintContainer;
        this.cfgParams = cfgParams;
        // Both journals are wrapped with the "EMV" type; transactions log severe callback errors
        // through eventLog.
        eventLog = EventJournalFactory.createTypeDependentEventJournal("EMV", journal);
        eventLogEFT = EventJournalFactory.createTypeDependentEventJournal("EMV", eftJournal);
    }
    
    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener veListener) {
        return new TCardPaymentTransactionUpos2(this, veListener);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isFeatureWaitForCardSwipe() {
        return false;
    }

    @Override
    public String getDescription() {
        // Matching ignores case, so "uposemv3" picks the second text, and any other name falls
        // through to the last branch.
        if(serviceName.equalsIgnoreCase("UposEMV")) {
            return "EuroKARTA II (wer. 8.0.0.0)";
        } else if(serviceName.equalsIgnoreCase("UposEMV3")) {
            return "EuroKARTA II (wer. 9.2.0.0)";
        } else {
            return "UPOS, ale jaki???";
        }
    }

    @Override
    public String getName() {
        return serviceName;
    }

    @Override
    public boolean isDailyReportAvailable() {
        return false;
    }

    @Override
    public boolean isLastTransactionAvailable() {
        return false;
    }
}
