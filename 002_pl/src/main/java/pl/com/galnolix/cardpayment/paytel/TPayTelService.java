/*
 * Holds the terminal settings, read once at construction, together with the serial port and the
 * event journal, and hands them to each transaction it creates. Transactions read these
 * package-visible fields directly, so every transaction from one service shares the same port and
 * timeout. The capability queries return fixed answers, and dispose closes the port if it is still
 * open.
 */
package pl.com.galnolix.cardpayment.paytel;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Usługa płatności kartą przez terminal PayTel podłączony do portu
 * szeregowego.
 */
class TPayTelService implements ICardPaymentService {

    /**
     * Wartość domyślna, tekst konekcyjny portu RS232.
     */
    private static String CFG_CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

    final ISIngleSectionConfigParams configParams;
    final IEventJournal eventLog;
    /**
     * Wykorzystywane medium do połączenia z terminalem.
     * <ul>
     * <li>0 - RS-232</li>
     * <li>1 - TCP/IP</li>
     * </ul>
     */
    final int cfgMedium = 0;
    
    final String cfgRs232ConnectString;
    final int cfgTimeoutSec;
    final ISerialPort serialPort;

    /**
     * Tworzy obiekt usługi.
     *
     * @param serialPort port szeregowy terminala
     * @param configParams dostęp do parametrów
     * @param journal dziennik rejestracji prac sterownika
     */
    TPayTelService(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal journal) {
        this.configParams = configParams;
        // Events go to a journal derived from the given one and tagged with the type "PPT".
        this.eventLog = EventJournalFactory.createTypeDependentEventJournal("PPT", journal);

        cfgRs232ConnectString = configParams.readParamAsStringWithDefault("PT_RS232ConnectString", CFG_CONNECTSTRING_DEFAULT);
        // The configured value is in seconds but is stored in milliseconds, so the default 60
        // becomes 60000, which is what the transaction passes to the port timeout.
        cfgTimeoutSec = configParams.readParamAsIntWithDefault("PT_TimeoutSec", 60) * 1000;

        // The port is opened at the start of each transaction and closed in its finally block.
        this.serialPort = serialPort;
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditor) {
        // Each call builds a new transaction bound to this service.
        return new TPayTelTransaction(visualEditor, this);
    }

    @Override
    public void dispose() {
        // The null check lets dispose run even without a port.
        if (serialPort != null && serialPort.isActive()) {
            serialPort.close();
        }
    }

    @Override
    public boolean isActive() {
        // Reports active whatever the port's state.
        return true;
    }

    @Override
    public boolean isLastTransactionAvailable() {
        return false;
    }

    @Override
    public boolean isDailyReportAvailable() {
        return false;
    }

    @Override
    public boolean isFeatureWaitForCardSwipe() {
        return false;
    }

    @Override
    public String getName() {
        return "PayTel";
    }

    @Override
    public String getDescription() {
        return "Terminal PayTel VeriFone Vx-510";
    }

}
