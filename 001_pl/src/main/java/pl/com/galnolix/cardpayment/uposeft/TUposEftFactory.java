/*
 * Builds card payment services by wrapping an IEftServer in TCardPaymentServiceUpos. The server is
 * either TUposEftDemo or TUposEft, the latter set up from the section's DllPath parameter and an
 * event journal.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;

public class TUposEftFactory {
	
	public static ICardPaymentService createServiceUposEftDemo( final ISIngleSectionConfigParams pParams, 
			final ICardPaymentPrinter printer, final ICardPaymentPrintContainer pDepartmentContainer )
			throws ECardPaymentException {

	    // TUposEftDemo takes no configuration; pParams reach only the wrapping service.
	    IEftServer lServer = new TUposEftDemo();

	    return new TCardPaymentServiceUpos( lServer, printer, pDepartmentContainer, pParams );
	}

	public static ICardPaymentService createServiceUposEft( final ISIngleSectionConfigParams pParams, 
					final ICardPaymentPrinter printer, final ICardPaymentPrintContainer pDepartmentContainer, final IEventJournal pEventJournal ) throws ECardPaymentException{

			// A missing DllPath yields the empty default, which is passed unchanged. The same
			// pParams also configure the service.
			String lFPdllPath	= pParams.readParamAsStringWithDefault("DllPath", "");

			IEftServer lServer = new TUposEft( lFPdllPath, pEventJournal );

			return new TCardPaymentServiceUpos( lServer, printer, pDepartmentContainer, pParams );
	}

}
