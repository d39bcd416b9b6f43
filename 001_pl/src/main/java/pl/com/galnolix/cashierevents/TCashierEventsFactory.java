/*
 * Static creation points that let callers obtain the event-log dispatcher, the serial and TCP/IP
 * listeners and the receipt builder through their interface types.
 */
package pl.com.galnolix.cashierevents;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

public class TCashierEventsFactory {

	public TCashierEventsFactory() {
		
	}
	
	
	/**
	 * Each call builds a new dispatcher with an empty listener list; listeners must be attached
	 * afterwards with addListener.
	 */
	public static ICashierEventDispatcher createCashierEventLogDispatcher(IEventJournal systemLog, String posName) {
		return new TCashierEventLogDispatcher(systemLog, posName);
	}
	
	
	/**
	 * Declared to throw ECashierEventsException out of the listener's constructor, so callers must
	 * handle a failed setup.
	 */
	public static ICashierEventListener createCashierEventListenerSerial(ISIngleSectionConfigParams config, ISerialPort serialPort, IEventJournal systemLog) throws ECashierEventsException {
		return new TCashierEventListenerSerial(config, serialPort, systemLog);
	}
	
	public static ICashierEventListener createCashierEventListenerTCPIP(ISIngleSectionConfigParams config, IEventJournal systemLog) throws ECashierEventsException {
		return new TCashierEventListenerTCPIP(config, systemLog);	
	}
	
	/**
	 * The returned object also implements ICashierEventsReceipt; once added to a dispatcher, it
	 * rebuilds receipts from the events it receives.
	 */
	public static ICashierEventListener createCashierEventsReceipt() {
		return new TCashierEventsReceipt();
	}

}
