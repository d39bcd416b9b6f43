/*
 * Holds the configuration and connection handles for an Elavon card terminal reached over RS232 or
 * TCP/IP. Both constructors read the same keys from one config section; they differ only in
 * cfgMedium and in whether a serial port is kept. createTransaction passes this object to each
 * TElavonTransaction, which can reach these package-visible fields. dispose closes only the serial
 * port.
 */
package pl.com.galnolix.cardpayment.elavon;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

class TElavonService implements ICardPaymentService {

	/**
	 * Used when ELV_RS232ConnectString is absent: COM4 at 9600 baud, no parity, one stop bit and
	 * eight data bits.
	 */
	private static String CFG_CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR__9600|"+
		"Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8"; 

	final ISIngleSectionConfigParams configParams;
	final IEventJournal eventLog;

	// medium przenoszenia datagramow: 0-RS232, 1-IP
	final int cfgMedium;

	// wlasciwosci portu RS do którego podłaczony jest elavon
	final String cfgRs232ConnectString;

	// wałsciwosci połaczenia IP do którego podłączony jest elavon
	final String cfgHostIP;
	final int cfgPortIP;

	// timeout oczekiwania w milisekundach
	final int cfgWaitTimeoutMs;

	// otwart port RS dla połączenia z elavonem
	final ISerialPort serialPort;

	// otwarty socket dla połaczenia IP
	Socket socket = null;

	// otwarte strumienie TCP
	OutputStream oStream = null;
	InputStream iStream = null;

	// konstruktor dla połaczenia poprzez RS232
	TElavonService(final ISerialPort serialPort, final ISIngleSectionConfigParams configParams,
			final IEventJournal eventLog) {

		this.configParams = configParams;
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("ELV", eventLog);

		// RS232 mode. The IP settings are still read so that every final field gets assigned.
		cfgMedium = 0;
		cfgRs232ConnectString = configParams.readParamAsStringWithDefault("ELV_RS232ConnectString",
				CFG_CONNECTSTRING_DEFAULT);
		cfgHostIP = configParams.readParamAsStringWithDefault("ELV_HostIP", "127.0.0.1");
		cfgPortIP = configParams.readParamAsIntWithDefault("ELV_PortIP", 4000);
		// The config value is in seconds, so the default of 180 becomes 180000 ms.
		cfgWaitTimeoutMs = configParams.readParamAsIntWithDefault("ELV_WaitTimeoutSec", 180) * 1000;

		this.serialPort = serialPort;
	}

	// konstruktor dla połaczenia poprzez IP
	TElavonService(final ISIngleSectionConfigParams configParams, final IEventJournal eventLog) {

		this.configParams = configParams;
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("ELV", eventLog);

		cfgMedium = 1;
		cfgRs232ConnectString = configParams.readParamAsStringWithDefault("ELV_RS232ConnectString",
				CFG_CONNECTSTRING_DEFAULT);
		cfgHostIP = configParams.readParamAsStringWithDefault("ELV_HostIP", "127.0.0.1");
		cfgPortIP = configParams.readParamAsIntWithDefault("ELV_PortIP", 4000);
		cfgWaitTimeoutMs = configParams.readParamAsIntWithDefault("ELV_WaitTimeoutSec", 180) * 1000;

		// No serial port exists in IP mode, which is why dispose checks for null.
		this.serialPort = null;
	}

	public ICardPaymentTransaction createTransaction(final ICardPaymentVisualEditorListener visualEditor) {
		return new TElavonTransaction(visualEditor, this);
	}

	public void dispose() {
		// Closes the port only when one was supplied and it is still active.
		if (serialPort != null)
			if (serialPort.isActive())
				serialPort.close();
	}

	public boolean isActive() {
		return true;
	}

	public boolean isDailyReportAvailable() {
		return false;
	}

	public boolean isFeatureWaitForCardSwipe() {
		return false;
	}

	public boolean isLastTransactionAvailable() {
		return false;
	}

	public String getDescription() {
		return "Terminal Elavon";
	}

	public String getName() {
		return "Elavon";
	}
}
