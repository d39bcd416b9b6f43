/*
 * Card payment service that talks to a payment terminal over either a serial link or TCP. The
 * constructor reads its settings from one configuration section, resolves the print mode, wraps
 * the caller's journal and builds a TESV2Terminal with that journal. After that, createTransaction
 * hands out a new TESV2Transaction per call with this service attached, and dispose releases the
 * terminal. The remaining methods return fixed capabilities and names.
 */
package pl.com.galnolix.cardpayment.eservice2;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

final class TESV2Service implements ICardPaymentService {
    private static String CFG_CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

    final IEventJournal eventLog;
    final TESV2Terminal terminal;
    final ICardPaymentPrintContainer printContainer;
    /**
     * Not final because it is assigned in the try block and possibly again in the catch block,
     * which a final field does not allow.
     */
    ICardPaymentPrinter.PRINT_MODE cfgPrintMode;
    final ICardPaymentPrinter printer;
    final String reportDir;
    final boolean isCashbackAvailable;
    final boolean isStandardUI;

    public TESV2Service(ISerialPort port, ISIngleSectionConfigParams params,
            ICardPaymentPrinter printer, ICardPaymentPrintContainer printContainer,
            IEventJournal eventLog, boolean isCashbackAvailable, String reportDir, boolean isStandardUI) {

        this.printer = printer;
        this.printContainer = printContainer;
        this.reportDir = reportDir;
        this.isCashbackAvailable = isCashbackAvailable;

        // Serial mode is chosen only when ESV2_TypeConnection equals "RS232" exactly, with case
        // counting. Any other value, including the default, uses the TCP host and port.
        boolean isRS232 = params.readParamAsStringWithDefault("ESV2_TypeConnection", "Ethernet").equals("RS232");
        String rs232ConnectString = params.readParamAsStringWithDefault("ESV2_RS232ConnectString", CFG_CONNECTSTRING_DEFAULT);
        String ip = params.readParamAsStringWithDefault("ESV2_HostIP", "192.168.5.103");
        int port_no = params.readParamAsIntWithDefault("ESV2_PortIP", 3000);
        // Retry count and timeout are fixed here and are used only for the TCP terminal.
        int retryCount = 3;
        int timeout = 15;

        this.isStandardUI = isStandardUI;

        try {
            // ESV2_PrintMode must name a PRINT_MODE constant. If the setting is absent,
            // PrintFirstPINReceipt picks the default: true gives ORIGINAL_AND_COPY and false gives
            // SCO. An invalid name makes valueOf throw, and the catch falls back to
            // ORIGINAL_AND_COPY.
            cfgPrintMode = ICardPaymentPrinter.PRINT_MODE.valueOf(params.readParamAsStringWithDefault("ESV2_PrintMode", params.readParamAsBooleanWithDefault("PrintFirstPINReceipt", true) ? ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY.toString() : ICardPaymentPrinter.PRINT_MODE.SCO.toString()));
        } catch (Exception ex) {
            cfgPrintMode = ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY;
        }

        // Must run before the terminal is built, since both terminal constructors receive this
        // wrapped journal rather than the caller's.
        this.eventLog = EventJournalFactory.createTypeDependentEventJournal("ES2", eventLog);

        if (isRS232) {
            this.terminal = new TESV2Terminal(port, rs232ConnectString, this.eventLog);
        } else {
            this.terminal = new TESV2Terminal(ip, port_no, retryCount, timeout, this.eventLog);
        }
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener editorListener) {
        return new TESV2Transaction(editorListener, this);
    }

    @Override
    public void dispose() {
        terminal.dispose();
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
    public String getName() {
        return "eService2";
    }

    @Override
    public String getDescription() {
        return "eService (soft-terminal Ingenico iPP3xx)";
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
