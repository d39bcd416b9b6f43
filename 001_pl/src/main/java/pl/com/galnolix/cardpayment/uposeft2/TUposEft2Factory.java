/*
 * Offers one static entry point that builds the UPOS EFT version 2 card-payment service as a
 * TCardPaymentServiceUpos2, passing the name, configuration, printer, print container and both
 * event journals through unchanged.
 */
package pl.com.galnolix.cardpayment.uposeft2;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Fabryka usługi karty płatnicze UPOS EFT , wersja 2.
 */
public class TUposEft2Factory {

    // tworzenie usługi 
    public static ICardPaymentService createServiceUposEft2(String serviceName,
            ISIngleSectionConfigParams config,
            ICardPaymentPrinter printer,
            ICardPaymentPrintContainer printContainer,
            IEventJournal eventLog,
            IEventJournal eventLogEFT) throws ECardPaymentException {
        // The constructor takes printer and printContainer before config, which is a different
        // order from this method's parameters.
        return new TCardPaymentServiceUpos2(serviceName, printer, printContainer, config, eventLog, eventLogEFT);
    }

}
