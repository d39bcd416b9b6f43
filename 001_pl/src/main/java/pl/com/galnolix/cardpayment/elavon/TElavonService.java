/*
 * Holds the shared configuration, journal and serial port for Elavon transactions and creates one
 * TElavonTransaction per payment, passing itself so the transaction can read these fields
 * directly. The RS-232 connect string and the wait timeout are read once, at construction. The
 * port is opened and closed by each transaction; dispose closes it as well if it is still open.
 */
package pl.com.galnolix.cardpayment.elavon;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

class TElavonService implements ICardPaymentService {

	/**
	 * Used when ELV_RS232ConnectString is missing from the configuration section.
	 */
	private static String CFG_CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

	final ISIngleSectionConfigParams configParams;
	final IEventJournal eventLog;

	/**
	 * Fixed at 0, which TElavonTransaction treats as RS-232, so its medium switches always take
	 * the serial-port branch.
	 */
	final int cfgMedium = 0; // 0 - RS232, 1 - TCP/IP 
	final String cfgRs232ConnectString;
	final int cfgWaitTimeoutMs;

	final ISerialPort serialPort;
	
	TElavonService(ISerialPort aSerialPort,
			ISIngleSectionConfigParams aConfigParams,
			IEventJournal journal){
		
		configParams = aConfigParams;
		// Journal entries from this service and its transactions are tagged with the type "ELV".
		eventLog = EventJournalFactory.createTypeDependentEventJournal("ELV", journal);

		cfgRs232ConnectString = configParams.readParamAsStringWithDefault("ELV_RS232ConnectString", CFG_CONNECTSTRING_DEFAULT);
		// Configured in seconds and stored in milliseconds: the default 180 becomes 180000 ms,
		// used while waiting for the terminal's final message.
		cfgWaitTimeoutMs = configParams.readParamAsIntWithDefault("ELV_WaitTimeoutSec", 180) * 1000;
		
		serialPort = aSerialPort;
	}

	@Override
	public ICardPaymentTransaction createTransaction(
			ICardPaymentVisualEditorListener visualEditor) {
		
		return new TElavonTransaction(visualEditor, this);
	}

	@Override
	public void dispose() {
		// Closes the port only if it is non-null and still open.
		if (serialPort != null)
			if (serialPort.isActive())
				serialPort.close();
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
		return "Terminal Elavon";
	}

	@Override
	public String getName() {
		return "Elavon";
	}

}
