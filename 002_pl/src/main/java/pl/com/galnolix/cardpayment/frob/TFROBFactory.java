/*
 * Builds the card payment service behind the ICardPaymentService interface, so code outside this
 * package reaches the package-private TFROBService only through this method.
 */
package pl.com.galnolix.cardpayment.frob;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

public class TFROBFactory {

	public static ICardPaymentService createService(
			ISerialPort serialPort,
			IEventJournal eventLog, 
			String terminalId, 
			boolean isCashBackAvailable) {
		return new TFROBService(serialPort, eventLog, terminalId, isCashBackAvailable);
	}

}
