/*
 * Builds the card payment service for this terminal type by passing every argument straight to the
 * TPePService constructor, which reads its settings from the given configuration section.
 */
package pl.com.galnolix.cardpayment.pep;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

public class TPePFactory {

    public static ICardPaymentService createServicePeP(ISerialPort serialPort, ISIngleSectionConfigParams configParams, ICardPaymentPrinter printer, 
            ICardPaymentPrintContainer printContainer, IEventJournal eventLog, IEventJournal terminalLog, boolean isCashBackAvailable,
            String pathDailyReport, boolean originalOnly) {
        // Each call constructs a new service with nothing cached, so callers own the instance and
        // must call its dispose.
        return new TPePService(serialPort, configParams, printer, printContainer, eventLog, terminalLog, isCashBackAvailable, pathDailyReport, originalOnly);
    }
}
