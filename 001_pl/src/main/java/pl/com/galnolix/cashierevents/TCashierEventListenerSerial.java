/*
 * Sends the base class's text lines to a serial port. sendText only queues each line on a
 * TMessageThread. deliveryMessage, registered as that thread's listener, converts each queued line
 * from UTF-8 to the configured character set and writes it to the port. The port is opened in the
 * constructor, before the listener is registered, and dispose closes it along with the message
 * thread. After construction, failures are logged rather than thrown.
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

class TCashierEventListenerSerial extends ACashierEventListener 
	implements ICashierEventListener, TMessageThread.IMessageThreadListener<String> {

	private final ISerialPort serialPort;
	/**
	 * Hides the inherited journal; the CES-tagged wrapper is built from the constructor's original
	 * journal, not from the CET one.
	 */
	private final IEventJournal eventLog;
	
	private static final String CFG_PARNAME_CONNECT_STRING = "SerialConnectString";
	private static final String CFG_CONNECT_STRING_DEFAULT = 
		"Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";
	
	/**
	 * Hides the inherited field, so this transport's CharSet default is WINDOWS instead of ASCII.
	 */
	private final TTools.PlCharSet cfgCharSet;
	
	TCashierEventListenerSerial(ISIngleSectionConfigParams cfgParams, ISerialPort serialPort, IEventJournal eventLog) 
		throws ECashierEventsException {
		
		super(cfgParams, eventLog);

		this.serialPort = serialPort;
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("CES", eventLog);
		cfgCharSet = TTools.getCharSet(cfgParams.readParamAsStringWithDefault("CharSet", "WINDOWS"));
		
		openSerialPort();
		messageThread.addListener(this);
	}

	/**
	 * Instance initializers run right after super() returns, so this queue exists before the
	 * constructor body uses it, even though it is declared below.
	 */
	private final TMessageThread<String> messageThread = new TMessageThread<String>(300);
	
	private void openSerialPort() throws ECashierEventsException {
		
		String cs = cfgParams.readParamAsStringWithDefault(CFG_PARNAME_CONNECT_STRING, CFG_CONNECT_STRING_DEFAULT);
		try {
			eventLog.logEvent(Level.INFO, "Otwieranie portu COM");
			serialPort.open(cs);
		} catch (ESerialPortException e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage());
			// The port error is logged, then rethrown wrapped with the original kept as the cause.
			throw new ECashierEventsException("Błąd otwarcia portu zdarzeń kasjerskich", e);
		}
	}
	
	@Override
	public void dispose() {

		// Only an active port is closed; the message thread is disposed in either case.
		if (serialPort.isActive()) {
			eventLog.logEvent(Level.INFO, "Zamykanie portu COM");
			serialPort.close();
		}
		messageThread.dispose();
	}
	
	@Override
	protected void sendText(String data) {
		
		try {
			messageThread.addMessage(data);
		} catch (Exception e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage());
		}
	}

	@Override
	public void deliveryMessage(String text) {
		String data = TTools.convertPl(text, TTools.PlCharSet.UTF8, cfgCharSet);
		try {
			// A write error is only logged, so that line is lost and later lines are still
			// attempted.
			serialPort.write(data, false);
		} catch (ESerialPortException e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage());
		}
	}
}
