package pl.com.galnolix.cardpayment.firstdata;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Stateless holder for the factory method; it keeps no reference to the services it creates.
 */
public class TFirstDataFactory {
    /**
     * Funkcja fabryki do tworzenia FirstData
     * @param serialPort obiekt do obsługi portu RS232
     * @param cfgParams parametry działania modułu
     * @param printer obiekt wydruku potwierdzeń 
     * @param printContainer obiekt z agenta do drukarki
     * @param eventJournal obiekt dziennika zdarzeń
     * @param terminalLog dziennik komunikacji terminala
     * @param isCashBackAvailable czy dostępna jest funkcja cash-back
     * @param pathDailyReport ścieżka dostępu do pliku z raportem
     * @return ICardPaymentService obiekt modułu FirstData
     */
    public static ICardPaymentService createServiceFirstData(
            ISerialPort serialPort,
            ISIngleSectionConfigParams cfgParams,
            ICardPaymentPrinter printer,
            ICardPaymentPrintContainer printContainer,
            IEventJournal eventJournal,
    		IEventJournal terminalLog,
            boolean isCashBackAvailable,
            String pathDailyReport
            ) {
        // Only entry point for callers outside the package, since the service class and its
        // constructor are package-private; the arguments are passed through unchanged, with
        // pathDailyReport landing in the service's daily-report path field.
        return new TFirstDataService(
                serialPort,
                cfgParams,
                printer,
                printContainer,
                eventJournal,
                terminalLog,
                isCashBackAvailable,
                pathDailyReport
                );
    }
}
