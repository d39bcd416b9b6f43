/*
 * Sets up the card payment service for this terminal. The constructor reads the connection
 * settings from one config section, using defaults for each, and wraps the given event journal
 * under the type "ITC". createTransaction passes this service, and with it the port and settings,
 * to each new TITCardTransaction. dispose closes the serial port if it is open, and the capability
 * queries return fixed answers.
 */
package pl.com.galnolix.cardpayment.itcard;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

class TITCardService implements ICardPaymentService
{	
	final ISerialPort serialPort;
	
	final ISIngleSectionConfigParams configParams;
	final IEventJournal eventLog;

	// 0 - RS232, 1 - TCP/IP
	final int cfgMedium;

	final String cfgRs232ConnectString;
	
	final String cfgHostIP;
	final int cfgPortIP;
	final int cfgWaitTimeoutMs;
	static private String CFG_CONNECTSTRING_DEFAULT = "Port:COM1|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";
	

	/**
	 * A fixed 20-second value, kept apart from cfgWaitTimeoutMs, which comes from configuration.
	 */
	final int waitTimeoutMs = 20 * 1000;
	
	// Czy jest ustawiona opcja CashBack
	final boolean isCashBackAvailable;

	TITCardService(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal eventLog, boolean isCashBackAvailable)
	{

		this.serialPort = serialPort;
		this.configParams = configParams;

		// Journal entries from this service are written through a wrapper created for the type
		// "ITC", not straight into the given journal.
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("ITC", eventLog);

		// Only the exact string "RS232" selects 0. Any other value, such as "rs232" or "TCP",
		// selects 1, meaning TCP/IP.
		this.cfgMedium = ( configParams.readParamAsStringWithDefault("ITC_TypeConnection", "RS232").equals("RS232") ) ? 0 : 1;
				
		this.cfgRs232ConnectString = this.configParams.readParamAsStringWithDefault("ITC_RS232ConnectString", CFG_CONNECTSTRING_DEFAULT);
		this.cfgHostIP = this.configParams.readParamAsStringWithDefault("ITC_HostIP", "127.0.0.1");
		this.cfgPortIP = this.configParams.readParamAsIntWithDefault("ITC_PortIP", 4000);
		// The config value is in seconds. The default of 60 becomes 60000 ms.
		this.cfgWaitTimeoutMs = 1000 * this.configParams.readParamAsIntWithDefault("ITC_Timeout", 60);
		
		this.isCashBackAvailable = isCashBackAvailable;
		
		
	}
	
	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditorListener)
	{
		return new TITCardTransaction(visualEditorListener, this);
	}

	@Override
	public void dispose()
	{
		// The port may be null. It is closed only while active, so calling dispose a second time
		// does nothing.
		if (serialPort != null && serialPort.isActive() )
		{
			serialPort.close();
		}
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
		return "ITCard VeriFone Vx 520";
	}

	@Override
	public String getName()
	{
		return "ITCard";
	}

	@Override
	public boolean isDailyReportAvailable()
	{
		return false;
	}

	@Override
	public boolean isLastTransactionAvailable()
	{
		return false;
	}

}
