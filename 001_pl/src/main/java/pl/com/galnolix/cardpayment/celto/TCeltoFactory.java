package pl.com.galnolix.cardpayment.celto;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Entry point for the DLL-based Celto terminal; the returned service wraps a library thread
 * obtained from the configured DllPath.
 */
public class TCeltoFactory {
	/***************************************************************************
	 * Returns ICardPaymentService service implementation
	 * Direct initialization over SIngleSectionConfigParams
	 * @param cfgParams			-- [single section] config. params
	 * @param eventLog 			-- instance of the IEventJournal
	 * @param printer 			-- instance of the ICardPaymentPrinter
	 * @return service object
	 * @throws ECardPaymentException
	 **************************************************************************/
	public static ICardPaymentService createServiceCelto(final ISIngleSectionConfigParams cfgParams, IEventJournal eventLog, ICardPaymentPrinter printer) throws ECardPaymentException {
		// Any failure to load the Celto library surfaces here as ECardPaymentException from the
		// constructor.
		return new TCeltoService(cfgParams, eventLog, printer);
	}
}
