/*
 * Static entry point that builds the SkiWin points payment service, which callers outside this
 * package see only as an ICardPaymentService.
 */
package pl.com.galnolix.cardpayment.skiwin;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Fabryka serwisu transakcji punktami
 */
public class TSkiWinFactory {

	public static ICardPaymentService createServiceSkiWin(
		ISIngleSectionConfigParams configParams,	
		IEventJournal eventLog,
		ICardPaymentPrinter printer ) throws ECardPaymentException 
	{
		// Constructor failures, such as a missing place name, propagate unchanged to the caller.
		return new TSkiWinService( configParams, eventLog, printer);	
	}

}
