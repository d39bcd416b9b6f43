package pl.com.galnolix.retail.loyalty.pim;

import java.util.List;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;

/**
 * Lokalna baza transakcji PIM oczekujących na wysłanie do serwisu.
 */
interface IPimLoyDb {

    /** Przyczyna, dla której transakcji nie da się wysłać. */
    enum PimDbError {
        InvalidChecksum("Nieprawidłowa suma kontrolna transakcji"),
        CardInactive("Karta nieaktywna lub po terminie ważności"),
        IncorrectMinAmount("Nieprawidłowa minimalna kwota paragonu"),
        ArchivedTransactionError("Błąd archiwizacji transakcji"),
        InvalidCardCode("Nieprawidłowy kod karty");

        private final String message;

        private PimDbError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    void initialize() throws ELoyaltyException;

    String saveTransaction(TPimLoyTransactionInfo transactionInfo) throws ELoyaltyException;

    List<TPimLoyTransactionInfo> getUnsentTransactions() throws ELoyaltyException;

    void setTransactionSent(TPimLoyTransactionInfo transactionInfo);

    void setTransactionError(TPimLoyTransactionInfo transactionInfo, PimDbError error);
}
