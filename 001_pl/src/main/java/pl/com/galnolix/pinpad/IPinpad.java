package pl.com.galnolix.pinpad;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/** Interface pomiędzy klasą a implementacją pinpada */
public interface IPinpad {

    /** Weryfikacja użytkownika. Zwraca informacje o weryfikacji */
    IPinpadVerifyInfo verify(IPinpadVisualEditorListener pinpadVisualEditorListener);

    /** Czy obsługiwany jest odczyt danych karty. */
    boolean isCardReadingSupported();

    /** Is a mock pinpad - only for testing or emulation. */
    boolean isSpoofDevice();

    /* Interfejsy wyniku weryfikacji */
    public interface IPinpadVerifyInfo {
        /**
         * Result of one verification; only pr00_Ok means the card and PIN were accepted.
         */
        enum EPinpadResult {
            pr00_Ok,
            pr01_ErrorReadingCard,
            pr02_ErrorVerifyPIN,
            pr03_ErrorOther,
            pr04_TransactionCancelledByUser,
            pr05_CardUnsupported,
            pr99_ErrorCommunication,
        }

        /**
         * Callers check this code first; the other getters are meaningful for a successful result.
         */
        public abstract EPinpadResult getResultCode();                                      // kod wyniku weryfikacji
        public abstract String getResultMessage();                                          // komunikat o wyniku weryfikacji
        /**
         * The card number as read from the card; the demo UTA reader takes it from the first 17
         * characters of track 2.
         */
        public abstract String getCardPAN();                                                // numer karty
        public abstract String getTrack1();                                                 // tor magnetyczny
        public abstract String getTrack2();                                                 // tor magnetyczny
        /**
         * Vehicle mileage entered during verification, as a whole number.
         */
        public abstract int getCarCounterValue();                                           // przebieg pojazdu
        public abstract String getCustomerName();                                           // Nazwa klienta, jesli dostepna
        public abstract String getLocation();                                               // Miejsce transakcji (adres, miasto), jesli dostepne
        public abstract String getCarLicensePlateNo();                                      // numer rejstracyjny samochodu
        public abstract IDateTime getCardExpiry();                                          // data wazności karty
        /**
         * In the demo UTA reader this is one character taken from a fixed position of track 2.
         */
        public abstract String getRestrictionLevel1();                                      // Poziom blokady na stacjach sieci uta
        public abstract String getRestrictionLevel2();                                      // Poziom blokady na stacjach innych sieci
        public abstract INumber getLimit();                                                 // Limit karty
        public abstract String getFleetName();                                              // Nazwa karty
        public abstract String getCustomerNameShort();                                      // Nazwa skrócona karty
        public abstract String getCarDriverName();                                          // Nazwa kierowcy
        public abstract String getCustomerCode();                                           // Kod klienta
        public abstract String getCustomerPhoneNo();                                        // Nr telefonu
        public abstract String getCustomerEmail();                                          // email
        public abstract String getCustomerStreet();                                         // Ulica
        public abstract String getCustomerCity();                                           // Miasto
        public abstract String getCustomerPostalCode();                                     // Kod pocztowy
        public abstract String getCustomerCountryCode();                                    // Kod kraju np. PL
        public abstract String getCustomerNip();                                            // NIP
        /**
         * When true, the caller must collect this value before finishing the transaction.
         */
        public abstract boolean isMandatoryCarRegNo();                                      // nr rejestracyjny wymagany
        public abstract boolean isMandatoryCarDriverName();                                 // kierowca wymagany
        public abstract boolean isMandatoryCarCounterValue();                               // przebieg wymagany
    }
}
