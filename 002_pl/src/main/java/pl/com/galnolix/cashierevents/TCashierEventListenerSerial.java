/*
 * Forwards cashier event texts to a device on a serial port. sendText, the hook overridden from
 * the base class, only queues each text on a message thread; this object is registered as that
 * thread's listener, and its deliveryMessage callback recodes the text into the configured
 * character set and writes it to the port. The port is opened once in the constructor and stays
 * open until dispose closes it and stops the thread.
 */
package pl.com.galnolix.cashierevents;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TMessageThread;
import pl.com.galnolix.stela.tools.TTools;

class TCashierEventListenerSerial extends ACashierEventListener implements ICashierEventListener, TMessageThread.IMessageThreadListener<String> {

    private final ISerialPort serialPort;
    private final IEventJournal eventLog;
    // Parametry
    private static final String CFG_PARNAME_CONNECT_STRING = "SerialConnectString";
    /**
     * Pipe-separated key:value pairs, used when the SerialConnectString parameter is missing from
     * the section.
     */
    private static final String CFG_CONNECT_STRING_DEFAULT = "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";
    private final TTools.PlCharSet cfgCharSet;
    private final TMessageThread<String> mthrd = new TMessageThread<>(300);

    TCashierEventListenerSerial(ISIngleSectionConfigParams cfgParamsCashierEvent, ISerialPort serialPort, IEventJournal eventLog) throws ECashierEventsException {
        super(cfgParamsCashierEvent, eventLog);
        this.serialPort = serialPort;
        // This listener logs through a journal tagged "CES" that wraps the journal passed in.
        this.eventLog = EventJournalFactory.createTypeDependentEventJournal("CES", eventLog);

        this.cfgCharSet = TTools.getCharSet(cfgParamsCashierEvent.readParamAsStringWithDefault("CharSet", "WINDOWS"));

        // If the port cannot be opened, construction fails with ECashierEventsException, so the
        // listener is registered with the thread only once the port is open.
        openSerialPort();

        this.mthrd.addListener(this);
    }

    private void openSerialPort() throws ECashierEventsException {
        String ConnectString = cfgParams.readParamAsStringWithDefault(CFG_PARNAME_CONNECT_STRING, CFG_CONNECT_STRING_DEFAULT);
        try {
            eventLog.logEvent(Level.INFO, "Otwieranie portu COM");
            serialPort.open(ConnectString);
        } catch (ESerialPortException ex) {
            eventLog.logEvent(Level.SEVERE, ex.getMessage());
            throw new ECashierEventsException("B\u0142\u0105d otwarcia portu zdarze\u0144 kasjerskich", ex);
        }
    }

    @Override
    public void dispose() {
        // The check lets dispose run even when the port is not active; the message thread is
        // stopped in either case.
        if (serialPort.isActive()) {
            eventLog.logEvent(Level.INFO, "Zamykanie portu COM");
            serialPort.close();
        }
        mthrd.dispose();
    }

    @Override
    protected void sendText(String str) {
        try {
            this.mthrd.addMessage(str);
        } catch (Exception ex) {
            eventLog.logEvent(Level.SEVERE, ex.getMessage());
        }
    }

    @Override
    public boolean deliveryMessage(String txt) {
        // Texts arrive as UTF-8 and are recoded to the CharSet parameter, WINDOWS by default.
        txt = TTools.convertPl(txt, TTools.PlCharSet.UTF8, cfgCharSet);
        try {
            serialPort.write(txt, false);
        } catch (ESerialPortException ex) {
            eventLog.logEvent(Level.SEVERE, ex.getMessage());
        }
        // Returns true even when the write failed; the error is only logged.
        return true;
    }

}
