/*
 * Static entry point that builds the CS-Ticket payment service from its configuration section,
 * event journal, printer and receipt. It returns the service as ICardPaymentService, so callers
 * outside the package never see the TCSTicketService type.
 */
package pl.com.galnolix.cardpayment.csticket;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cashierevents.ICashierEventsReceipt;
import pl.com.galnolix.eventlog.IEventJournal;

public class TCSTicketFactory {

    public static ICardPaymentService createServiceCSTicket(
            ISIngleSectionConfigParams	serviceConfigParams,
            IEventJournal				eventJournal,
            ICardPaymentPrinter			printer,
            ICashierEventsReceipt		cashierEventsReceipt) throws ECardPaymentException {
        // The service constructor checks the configuration and may throw ECardPaymentException,
        // which passes straight through to the caller.
        return new TCSTicketService(serviceConfigParams, eventJournal, printer, cashierEventsReceipt);
    }
}
