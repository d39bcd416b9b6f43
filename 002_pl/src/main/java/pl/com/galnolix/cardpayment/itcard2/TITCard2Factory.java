/*
 * Builds the ITCard2 card payment service behind the ICardPaymentService interface, passing the
 * serial port, parent journal, log prefix and cashback flag straight through.
 */
package pl.com.galnolix.cardpayment.itcard2;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

public class TITCard2Factory {

	public static ICardPaymentService createService( ISerialPort aCOMPort, IEventJournal aParentEventLog, String aLogPrefix, boolean aAllowCashBack ) {
		return new TITCard2Service( aCOMPort, aParentEventLog, aLogPrefix, aAllowCashBack );
	}

}
