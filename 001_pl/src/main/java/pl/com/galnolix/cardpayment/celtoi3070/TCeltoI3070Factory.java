package pl.com.galnolix.cardpayment.celtoi3070;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Entry point for the TCP/IP-based Celto I3070 terminal; no native library is loaded.
 */
public class TCeltoI3070Factory {
	/***************************************************************************
	 * Returns ICardPaymentService service implementation
	 * Direct initialization over SIngleSectionConfigParams
	 * @param cfgParams			-- [single section] config. params
	 * @param eventLog 			-- instance of the IEventJournal
	 * @param printer 			-- instance of the ICardPaymentPrinter
	 * @return service object
	 * @throws ECardPaymentException
	 **************************************************************************/
	public static ICardPaymentService createServiceCeltoI3070(final ISIngleSectionConfigParams cfgParams, IEventJournal eventLog, ICardPaymentPrinter printer) throws ECardPaymentException {
		// Construction does no I/O; connection problems appear only when a payment runs.
		return new TCeltoI3070Service(cfgParams, eventLog, printer);
	}
}
