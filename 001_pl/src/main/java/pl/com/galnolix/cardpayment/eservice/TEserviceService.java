/*
 * Holds the configuration and serial port of one payment terminal and hands them to each
 * transaction it creates. The constructor reads the connect string, the response timeout and, for
 * the pep subtype only, the contactless flag from the configuration section, using keys formed as
 * prefix + "_" + name. It also wraps the journal in a type-dependent one built with the same
 * prefix. Transactions read these package-private fields directly when they build a
 * TEserviceTerminal, so the service itself opens nothing, and dispose only closes the port if it
 * is still active.
 */
package pl.com.galnolix.cardpayment.eservice;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

class TEserviceService implements ICardPaymentService {
	enum EServiceSubType {
		eService, pep
	}

	/**
	 * Used when the configuration has no connect-string entry: the terminal is then expected on
	 * COM4 at 9600 baud, 8 data bits, no parity and one stop bit.
	 */
	private static String CFG_CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

	private final EServiceSubType subType;

	final ISerialPort serialPort;
	final ISIngleSectionConfigParams configParams;
	final IEventJournal eventLog;

	/**
	 * Stays 0; TEserviceTerminal keeps its own medium setting and does not receive this field.
	 */
	final int cfgMedium = 0; // 0 - RS232, 1 - TCPIP
	final String cfgRs232ConnectString;
	final int cfgTimeoutSec;
	final boolean cfgUseContactless;
	
	
	TEserviceService(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal eventLog, EServiceSubType subType) {
		String cfgPrefix;

		switch (subType) {
		case eService:
			cfgPrefix = "";
			break;
		case pep:
			cfgPrefix = "";
			break;
		default:
			cfgPrefix = "???";
			break;
		}

		this.configParams = configParams;
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal(cfgPrefix, eventLog);

		this.cfgRs232ConnectString = configParams.readParamAsStringWithDefault(cfgPrefix + "_" + "RS232ConnectString", CFG_CONNECTSTRING_DEFAULT);
		// Seconds; TEserviceTerminal multiplies it by 1000 for the port timeout used while waiting
		// for terminal frames, so the default 60 gives 60000 ms.
		this.cfgTimeoutSec = configParams.readParamAsIntWithDefault(cfgPrefix + "_" + "TimeoutSec", 60);

		if (subType == EServiceSubType.pep) {
			// The contactless flag is read only for pep; eService always gets false regardless of
			// configuration.
			this.cfgUseContactless = configParams.readParamAsBooleanWithDefault(cfgPrefix + "_" + "UseContactless", false);
		} else {
			this.cfgUseContactless = false;
		}

		this.serialPort = serialPort;
		this.subType = subType;
	}

	@Override
	public void dispose() {
		if ((this.serialPort != null) && this.serialPort.isActive()) {
			this.serialPort.close();
		}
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
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditor) {
		switch (this.subType) {
		case eService:
			return new TEserviceTransaction(visualEditor, this);
		case pep:
			return new TPePTransaction(visualEditor, this);
		default:
			return null;
		}
	}

	@Override
	public String getDescription() {
		switch (this.subType) {
		case eService:
			return "Terminal eService";
		case pep:
			return "Terminal Polskie ePłatności";
		default:
			return this.subType.toString() + "?";
		}
	}

	@Override
	public String getName() {
		switch (this.subType) {
		case eService:
			return "eService";
		case pep:
			return "";
		default:
			return this.subType.toString() + "?";
		}
	}
}
