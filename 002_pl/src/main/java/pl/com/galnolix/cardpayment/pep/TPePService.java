/*
 * Adapts the terminal to the generic card payment service interface. The constructor reads the
 * connection, timeout, TID, logging, network and print mode settings once from one configuration
 * section into package-visible fields. Each transaction gets a TPePTransaction that receives this
 * service, with those settings and collaborators. dispose closes the serial port, while the
 * feature queries return fixed answers.
 */
package pl.com.galnolix.cardpayment.pep;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

class TPePService implements ICardPaymentService {

    /**
     * Used when the configuration lacks SPeP_RS232ConnectString: COM4, 9600 baud, no parity, 1
     * stop bit, 8 data bits.
     */
    private static String CFG_CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

    final ISIngleSectionConfigParams configParams;
    final ICardPaymentPrinter printer;
    final ICardPaymentPrintContainer printContainer;
    final IEventJournal eventLog;
    final IEventJournal terminalLog; 
    final boolean isCashBackAvailable;
    final int cfgMedium;
    final String cfgRs232ConnectString;
    final String cfgTID;
    final int cfgTimeoutSec;
    ICardPaymentPrinter.PRINT_MODE cfgPrintMode;
    final boolean cfgLogRejected;
    final String cfgIP;
    final String cfgBroadcast;
    final ISerialPort serialPort;
    final String pathDailyReport;

    TPePService(ISerialPort serialPort, ISIngleSectionConfigParams configParams, ICardPaymentPrinter printer, ICardPaymentPrintContainer printContainer,
            IEventJournal eventLog, IEventJournal terminalLog, boolean isCashBackAvailable, String pathDailyReport, boolean originalOnly) {

        this.configParams = configParams;
        this.printer = printer;
        this.printContainer = printContainer;
        // Only the event log is wrapped in a journal typed "SEP"; the terminal log is kept as
        // passed.
        this.eventLog = EventJournalFactory.createTypeDependentEventJournal("SEP", eventLog);
        this.terminalLog = terminalLog;
        this.pathDailyReport = pathDailyReport;

        // Only the exact string "RS232" gives 0; any other value, in any letter case, selects 1.
        cfgMedium = configParams.readParamAsStringWithDefault("SPeP_TypeConnection", "RS232").equals("RS232") ? 0 : 1; // 0 - RS232, 1 - ETH
        cfgRs232ConnectString = configParams.readParamAsStringWithDefault("SPeP_RS232ConnectString", CFG_CONNECTSTRING_DEFAULT);
        // The setting is read in seconds and stored in milliseconds, so the default 60 becomes
        // 60000.
        cfgTimeoutSec = configParams.readParamAsIntWithDefault("SPeP_WaitTimeoutSec", 60) * 1000; // ms
        cfgTID = configParams.readParamAsStringWithDefault("SPeP_TID", "00000001");
        cfgLogRejected = configParams.readParamAsBooleanWithDefault("SPeP_RejectedTrans", false);
        cfgIP = configParams.readParamAsStringWithDefault("SPeP_EthIP", "");
        cfgBroadcast = configParams.readParamAsStringWithDefault("SPeP_EthBroadcast", "");

        this.serialPort = serialPort;
        this.isCashBackAvailable = isCashBackAvailable;
        // The computed default is used only when SPeP_PrintMode is missing. originalOnly forces
        // ORGINAL_ONLY. Otherwise a pause setting chooses ask-for-copy over original-and-copy, and
        // turning off the first PIN receipt switches to SCO.
        try {
            String printModeDefaultValue;
            if (originalOnly) {
                printModeDefaultValue = ICardPaymentPrinter.PRINT_MODE.ORGINAL_ONLY.toString();
            } else {
                boolean cfgPrintPause = configParams.readParamAsBooleanWithDefault("SPeP_ReceiptPrintPause", false);
                boolean cfgPrintFirstReceipt = configParams.readParamAsBooleanWithDefault("SPeP_PrintFirstPINReceipt", true);
                String printModeNoSco = cfgPrintPause ? ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_ASK_FOR_COPY.toString() : ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY.toString();
                printModeDefaultValue = cfgPrintFirstReceipt ? printModeNoSco : ICardPaymentPrinter.PRINT_MODE.SCO.toString();
            }
            cfgPrintMode = ICardPaymentPrinter.PRINT_MODE.valueOf(configParams.readParamAsStringWithDefault("SPeP_PrintMode", printModeDefaultValue));
        } catch (Exception ex) {
            // Reached when valueOf gets a name that is not a PRINT_MODE constant, or when reading
            // any of these parameters throws.
            cfgPrintMode = ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY;
        }
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener askForNumber) {
        return new TPePTransaction(askForNumber, this);
    }

    @Override
    public void dispose() {
        // Skips a null port and one that is already inactive.
        if (serialPort != null && serialPort.isActive()) {
            serialPort.close();
        }
    }

    @Override
    public boolean isActive() {
        // Reports active regardless of the serial port's state.
        return true;
    }

    @Override
    public boolean isFeatureWaitForCardSwipe() {
        return false;
    }

    @Override
    public String getDescription() {
        return "SoftTerminal PeP Ingenico iPP320";
    }

    @Override
    public String getName() {
        return "SPeP";
    }

    @Override
    public boolean isDailyReportAvailable() {
        return true;
    }

    @Override
    public boolean isLastTransactionAvailable() {
        return true;
    }

}
