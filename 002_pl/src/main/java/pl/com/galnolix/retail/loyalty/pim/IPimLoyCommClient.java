package pl.com.galnolix.retail.loyalty.pim;

import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Klient komunikacji z centralnym serwisem lojalnościowym PIM.
 */
interface IPimLoyCommClient {

    /** Separator pól rekordu karty i rekordu punktów. */
    String SEPARATOR = ";";

    /**
     * Pobiera szczegóły karty klienta.
     */
    TPimCardDetails funGetCardDetails(String cardCode) throws EPimLoyCommException;

    /**
     * Przyznaje (lub odejmuje) klientowi punkty za transakcję.
     */
    void funAwardPoints(TPimLoyTransactionInfo transactionInfo) throws EPimLoyCommException;

    /**
     * Szczegóły karty odczytane z rekordu serwisu. Pola rekordu (rozdzielone SEPARATOR):
     * opis właściciela karty, data ważności (yyyyMMdd), saldo początkowe, saldo zrealizowane,
     * saldo, (pole nieużywane), minimalna kwota paragonu na punkt, karta aktywna (1/0), ...
     */
    static class TPimCardDetails {
        final String cardOwnerDescription;
        final IDateTime validityDate;
        final int initialBalance;
        final int realizedBalance;
        final int balance;
        final int receiptMinAmount;
        final boolean isCardActive;
        final boolean isCardOffline;

        TPimCardDetails(String record, boolean isCardOffline) throws EPimLoyCommException {
            String[] f = record.split(SEPARATOR, -1);
            if (f.length < 8) {
                throw new EPimLoyCommException("Nieprawidłowy rekord karty: " + record);
            }
            try {
                this.cardOwnerDescription = f[0].trim();
                this.validityDate = TDateTimeFactory.createDateTime("yyyyMMdd", f[1].trim());
                this.initialBalance = Integer.parseInt(f[2].trim());
                this.realizedBalance = Integer.parseInt(f[3].trim());
                this.balance = Integer.parseInt(f[4].trim());
                this.receiptMinAmount = Integer.parseInt(f[6].trim());
                this.isCardActive = "1".equals(f[7].trim());
            } catch (EInvalidDateTimeException | NumberFormatException ex) {
                throw new EPimLoyCommException("Nieprawidłowy rekord karty: " + record, ex);
            }
            this.isCardOffline = isCardOffline;
        }
    }
}
