/*
 * Creates the card-payment objects for the serial terminal. The two service variants differ only
 * in the subtype passed to TEserviceService, which later picks the transaction class, decides
 * whether the contactless setting is read and sets the names reported. The pinpad variant hands
 * the same port, configuration and journal to TEserviceUTAPinpad.
 */
package pl.com.galnolix.cardpayment.eservice;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.serialport.ISerialPort;

public class TEserviceFactory {
	public static ICardPaymentService createServiceEservice(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal log) {
		return new TEserviceService(serialPort, configParams, log, TEserviceService.EServiceSubType.eService);
	}
	
	public static ICardPaymentService createServicePeP(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal log) {
		return new TEserviceService(serialPort, configParams, log, TEserviceService.EServiceSubType.pep);
	}
	
	public static IPinpad createUTAPinpad(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal log) {
		return new TEserviceUTAPinpad(serialPort, configParams, log);
	}
}
