/*
 * Public entry point that builds the mPay payment service from configuration, journal and working
 * directory, keeping TMpayService package-private.
 */
package pl.com.galnolix.cardpayment.mpay;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;

public class TMpayFactory {
	public static ICardPaymentService createServiceMpay(final ISIngleSectionConfigParams configParams,
			final IEventJournal eventLog, final String workingPath) {
		
		return new TMpayService(configParams, eventLog, workingPath);
	}
}
