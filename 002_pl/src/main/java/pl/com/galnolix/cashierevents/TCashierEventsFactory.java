/*
 * Static creation points for the cashier event types: one builds the journaling dispatcher for a
 * named station, and the others build the various listeners. Each call returns a new instance.
 */
package pl.com.galnolix.cashierevents;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

public class TCashierEventsFactory
{
	/**
	 * The only way for code outside this package to build the package-private journaling
	 * dispatcher.
	 */
	static public ICashierEventDispatcher createCashierEventLogDispatcher( IEventJournal aLog, String aPosName ) {
		return new TCashierEventLogDispatcher( aLog, aPosName );
	}	

	/**
	 * Listener constructors can reject their settings with ECashierEventsException, and these
	 * methods pass it straight to the caller.
	 */
	static public ICashierEventListener createCashierEventListenerSerial( ISIngleSectionConfigParams aConfParms,	ISerialPort aPort, IEventJournal aLog ) throws ECashierEventsException {
		return new TCashierEventListenerSerial( aConfParms, aPort, aLog );
	}	

	static public ICashierEventListener createCashierEventListenerTCPIP( ISIngleSectionConfigParams aConfParms,	IEventJournal aLog ) throws ECashierEventsException {
		return new TCashierEventListenerTCPIP( aConfParms, aLog );
	}	

	static public ICashierEventListener createCashierEventsReceipt() {
		return new TCashierEventsReceipt();
	}

	static public ICashierEventListener createEventListenerFullDataTcpIp( ISIngleSectionConfigParams aSettings, String aPortName, IEventJournal aLog ) throws ECashierEventsException {
		return new TEventListenerFullData( aSettings, aPortName, aLog );
	}	

	static public ICashierEventListener createEventListenerFullDataHttp( ISIngleSectionConfigParams aSettings, String aPortName, IEventJournal aLog ) throws ECashierEventsException {
		return new TEventListenerFullDataHttp( aSettings, aPortName, aLog );
	}	

}
