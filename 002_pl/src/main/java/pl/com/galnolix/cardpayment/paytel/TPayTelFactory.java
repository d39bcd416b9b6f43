package pl.com.galnolix.cardpayment.paytel;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Entry point for building the PayTel card payment service; callers see only the
 * ICardPaymentService interface, never TPayTelService itself.
 */
public class TPayTelFactory {

    /**
     * Metoda tworzy implementację usługi {@link ICardPaymentService} dla
     * terminala PayTel.
     *
     * @param serialPort referencja do portu szeregowego
     * @param configParams zbiór danych konfiguracyjnych
     * @param journal dziennik logów
     * @return referencja do usługi
     */
    public static ICardPaymentService createServicePayTel(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal journal) {
        // Each call builds a new service around the same serial port, so two services built on one
        // port would both close it on dispose.
        return new TPayTelService(serialPort, configParams, journal);
    }

}
