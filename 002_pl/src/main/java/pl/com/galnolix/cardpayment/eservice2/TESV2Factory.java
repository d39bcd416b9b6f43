/*
 * Static entry point that builds the package-private TESV2Service and returns it as the public
 * ICardPaymentService interface.
 */
package pl.com.galnolix.cardpayment.eservice2;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

public class TESV2Factory {

    public static ICardPaymentService createService(ISerialPort port, ISIngleSectionConfigParams params,
            ICardPaymentPrinter printer, ICardPaymentPrintContainer printContainer, IEventJournal eventLog, IEventJournal testEventLog,
            boolean capableForManualCheckin, String reportDir, boolean isStandardUI) {
        // The capableForManualCheckin flag goes into the service's isCashbackAvailable parameter.
        // The printer, print container, journal, report directory and UI flag are passed through
        // as given.
        return new TESV2Service(port, params, printer, printContainer, eventLog, capableForManualCheckin, reportDir, isStandardUI);
    }
}
