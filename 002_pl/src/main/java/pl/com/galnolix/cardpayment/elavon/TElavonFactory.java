/*
 * Static factory that picks the Elavon terminal transport: the overload taking a serial port
 * builds an RS232 service, and the overload without one builds an IP service.
 */
package pl.com.galnolix.cardpayment.elavon;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Fabryka obiektow typu {@link ICardPaymentService}
 */
public class TElavonFactory {

	/**
	 * Both overloads return the package-private TElavonService through its ICardPaymentService
	 * interface.
	 */
	public static ICardPaymentService createServiceElavon(final ISerialPort serialPort, final ISIngleSectionConfigParams configParams, final IEventJournal eventLog) {
		return new TElavonService(serialPort, configParams, eventLog);
	}

	public static ICardPaymentService createServiceElavon(final ISIngleSectionConfigParams configParams, final IEventJournal eventLog) {
		return new TElavonService(configParams, eventLog);
	}

}
