/*
 * Package entry point that returns the gateway service as an ICardPaymentService, so callers never
 * see the package-private classes behind it.
 */
package pl.com.galnolix.cardpayment.smoopay;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;

public class TSmoopayFactory {

	public static ICardPaymentService createServiceSmoopay(
			ISIngleSectionConfigParams configParams,
			ICardPaymentPrinter printer, IEventJournal eventLog) {
		return new TSmoopayService(configParams, printer, eventLog);
	}
}
