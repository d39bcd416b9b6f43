/*
 * Builds the Elavon card payment service from a serial port, its configuration section and an
 * event journal, exposing it only through ICardPaymentService.
 */
package pl.com.galnolix.cardpayment.elavon;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

public class TElavonFactory {
	
	static public ICardPaymentService createServiceElavon(ISerialPort serialPort,
		ISIngleSectionConfigParams configParams,
		IEventJournal journal){
		
		return new TElavonService(serialPort, configParams, journal);
	}
}
