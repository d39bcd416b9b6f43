/*
 * Configures the card payment service for a networked terminal and hands itself to each new
 * transaction. The constructor runs once and fixes everything: it wraps the given event journal
 * under the "PSE" type and reads the host, API key, installer ID and print mode from one config
 * section, falling back to defaults. The fields are package-visible, and createTransaction passes
 * this service to each TPmtSenseTransaction. The capability methods return constants: the service
 * is always active, offers a daily report, does not wait for a card swipe and offers no
 * last-transaction lookup.
 */
package pl.com.galnolix.cardpayment.paymentsense;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.PRINT_MODE;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

class TPmtSenseService implements ICardPaymentService {

    final ISIngleSectionConfigParams configParams;
    final ICardPaymentPrinter printer;
    final IEventJournal eventLog;
    final boolean isCashBackAvailable;
    final String transactionDir;
    final String reportDir;

    String cfgHost;
    String cfgApiKey;
    String cfgInstallerID;
    PRINT_MODE cfgPrintMode;

    TPmtSenseService(ISIngleSectionConfigParams aConfigParams,
            ICardPaymentPrinter aPrinter,
            IEventJournal aEventLog,
            boolean aIsCashBackAvailable,
            String aTransactionDir,
            String aReportDir) {
        configParams = aConfigParams;
        printer = aPrinter;
        // The stored journal is a "PSE"-typed wrapper around aEventLog, not aEventLog itself.
        eventLog = EventJournalFactory.createTypeDependentEventJournal("PSE", aEventLog);
        isCashBackAvailable = aIsCashBackAvailable;
        transactionDir = aTransactionDir;
        reportDir = aReportDir;

        cfgHost = configParams.readParamAsStringWithDefault("Paymentsense_Host", "http://your-account.connect.paymentsense.cloud");
        cfgApiKey = configParams.readParamAsStringWithDefault("Paymentsense_ApiKey", "");
        cfgInstallerID = configParams.readParamAsStringWithDefault("Paymentsense_InstallerID", "");
        try {
            // valueOf needs the exact constant name, so a value in another case also falls to the
            // catch.
            cfgPrintMode = PRINT_MODE.valueOf(aConfigParams.readParamAsStringWithDefault("Paymentsense_PrintMode", PRINT_MODE.ORIGINAL_AND_ASK_FOR_COPY.toString()));
        } catch (Exception e) {
            // An unrecognised value gives ORIGINAL_AND_COPY, while a missing parameter gives
            // ORIGINAL_AND_ASK_FOR_COPY through the default above.
            cfgPrintMode = PRINT_MODE.ORIGINAL_AND_COPY;
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isActive() {
        // Fixed at true and not based on any config value such as an empty API key.
        return true;
    }

    @Override
    public boolean isFeatureWaitForCardSwipe() {
        return false;
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener aVisualEditor) {
        return new TPmtSenseTransaction(aVisualEditor, this);
    }

    @Override
    public String getDescription() {
        return "Paymentsense Ingenico iWL250";
    }

    @Override
    public String getName() {
        return "Paymentsense";
    }

    @Override
    public boolean isDailyReportAvailable() {
        return true;
    }

    @Override
    public boolean isLastTransactionAvailable() {
        return false;
    }

}
