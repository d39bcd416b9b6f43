package pl.com.galnolix.cardpayment.paymentsense;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Фабрика реализующая сервис PmtSense
 */
public class TPmtSenseFactory {

    /**
     * Tworzy obiekt obsługujący sterownik dla CardPayment w oparciu o usługę PmtSense
     *
     * @param configs {@link ISIngleSectionConfigParams} parametry konfiguracyjne
     * @param printer {@link ICardPaymentPrinter} obsługa drukowania
     * @param journal {@link IEventJournal} dziennik zdarzeń
     * @param test    czy tryb testowy
     * @param login   {@link String} login w systemie
     * @param number  {@link String} numer
     * @return {@link ICardPaymentService} obiekt systemu obsługi płatności kartą
     */
    public static ICardPaymentService createService(final ISIngleSectionConfigParams configs, final ICardPaymentPrinter printer,
                                                    final IEventJournal journal, final boolean test, final String login, final String number) {
        // Argument order matches TPmtSenseService's constructor; login and number are passed
        // through unchanged.
        return new TPmtSenseService(configs, printer, journal, test, login, number);
    }

}
