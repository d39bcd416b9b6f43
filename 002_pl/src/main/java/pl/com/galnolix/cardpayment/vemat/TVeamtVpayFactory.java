/*
 * Builds the card payment service, passing the configuration section, the event journal and the
 * directory that holds the native library straight to its constructor.
 */
package pl.com.galnolix.cardpayment.vemat;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;

public class TVeamtVpayFactory {

	public static ICardPaymentService createServiceVeamtVPay(
			ISIngleSectionConfigParams configParams,IEventJournal eventLog, String workingDir){
		
		return new TVematVpayService(configParams, eventLog, workingDir);
		
	}
}
