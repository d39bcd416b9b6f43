/*
 * Card payment service built around one TUposEft2Server, which it creates from the DllPath
 * setting, the service name and the two given journals. Each transaction from createTransaction
 * reads the printer, print container, config, server and event journal straight from this object's
 * package-visible fields, so all transactions share one server. The service always reports itself
 * active, never waits for a card swipe, and picks its description from the service name.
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

class TCardPaymentServiceUpos2 implements ICardPaymentService
{
    /**
     * Read directly by TCardPaymentTransactionUpos2; final, so they are fixed once the constructor
     * returns.
     */
    final ICardPaymentPrinter eftPrinter;
    final ICardPaymentPrintContainer eftPrintContainer;
    final ISIngleSectionConfigParams cfgParams;
    final TUposEft2Server eftServer;
    final IEventJournal eventLog;
    final IEventJournal eventLogEFT;
    final String serviceName;

    TCardPaymentServiceUpos2(String serviceName, ICardPaymentPrinter eftPrn, ICardPaymentPrintContainer eftPrCon, ISIngleSectionConfigParams cfg, IEventJournal elCmd, IEventJournal elEFT) throws ECardPaymentException
    {
        this.serviceName = serviceName;
        String fDllPath = cfg.readParamAsStringWithDefault("DllPath", "");
        eftServer = new TUposEft2Server(fDllPath, serviceName, elCmd, elEFT);
        eftPrinter = eftPrn;
        eftPrintContainer = eftPrCon;
        cfgParams = cfg;
        // The server gets the raw journals, while the service keeps wrappers of both, typed "EMV".
        eventLog = EventJournalFactory.createTypeDependentEventJournal("EMV", elCmd);
        eventLogEFT = EventJournalFactory.createTypeDependentEventJournal("EMV", elEFT);
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener ceListener)
    {
        // Each call builds a new transaction, and its constructor registers it as the server's
        // callback listener.
        return new TCardPaymentTransactionUpos2(this, ceListener);
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public boolean isActive()
    {
        return true;
    }

    @Override
    public boolean isFeatureWaitForCardSwipe()
    {
        return false;
    }

    @Override
    public String getDescription()
    {
        // Case-insensitive match on the name; any name other than the two known ones gets the
        // fallback text.
        if (serviceName.equalsIgnoreCase("UposEMV"))
            return "EuroKARTA II (wer. 8.0.0.0)";
        else if (serviceName.equalsIgnoreCase("UposEMV3"))
            return "EuroKARTA II (wer. 9.2.0.0)";
        else
            return "UPOS, ale jaki???";
    }

    @Override
    public String getName()
    {
        return serviceName;
    }
}
