package pl.com.galnolix.retail.loyalty.profitcard;

/**
 * Wyjątek sygnalizujący błąd we współpracy z ProfitCard.
 * Kod błędu wraz z informacją otrzymane z serwera.
 *
 */
public class EProfitCardLoyException extends Exception{

    private static final long serialVersionUID = -7142346073626028149L;

    private int errorCode;
    private String srvMsgError;

    /**
     * Local errors with no server code use -1.
     */
    EProfitCardLoyException(String aMessage) {
        super(aMessage);
        errorCode = -1;
    }

    EProfitCardLoyException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
        errorCode = -1;
    }

    /**
     * Builds the message from the server code and optional server text, for example "Nieaktywna
     * karta [3]. text".
     */
    EProfitCardLoyException(int aErrorCode, String aSrvMsgError) {
        super(getMessageForCode(aErrorCode, aSrvMsgError));
        srvMsgError = aSrvMsgError;
        errorCode = aErrorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getSrvMsgError() {
        return srvMsgError;
    }

    /**
     * Unknown codes get an empty prefix, so the message is only " [code]" plus any server text.
     */
    public static String getMessageForCode(int aErrorCode, String aSrvMsgError) {
        String msgPrefix = "";
        switch (aErrorCode) {
            case 0: // Zadanie wykonane poprawnie
                msgPrefix = "Żądanie wykonane poprawnie";
                break;
            case 1: // Niepoprawny klucz
                msgPrefix = "Niepoprawny klucz";
                break;
            case 2: // Błędny numer karty
                msgPrefix = "Błędny numer karty";
                break;
            case 3: // Nieaktywna karta
                msgPrefix = "Nieaktywna karta";
                break;
            case 4: // Błędna kwota w programie
                msgPrefix = "Błędna kwota w programie";
                break;
            case 5: // Błędna kwota paragonu
                msgPrefix = "Błędna kwota paragonu";
                break;
            case 6: // Transakcja powyżej dopuszczalnej kwoty
                msgPrefix = "Transakcja powyżej dopuszczalnej kwoty";
                break;
            case 7: // Błędna data
                msgPrefix = "Błędna data";
                break;
            case 8: // Błędne ID programu lojalnościowego
                msgPrefix = "Błędne ID programu lojalnościowego";
                break;
            case 9: // Błędne ID placówki handlowej
                msgPrefix = "Błędne ID placówki handlowej";
                break;
            case 10: // Niepoprawny przelicznik punktów
                msgPrefix = "Niepoprawny przelicznik punktów";
                break;
            case 11: // Brak zdefiniowanej placówki handlowej w programie lojalnościowym
                msgPrefix = "Brak zdefiniowanej placówki handlowej w programie lojalnościowym";
                break;
            case 12: // Placówka handlowa nieaktywna
                msgPrefix = "Placówka handlowa nieaktywna";
                break;
            case 13: // Uczestnik nieaktywny
                msgPrefix = "Uczestnik nieaktywny";
                break;
            case 14: // Błędne ID nagrody
                msgPrefix = "Błędne ID nagrody";
                break;
            case 15: // Brak wystarczającej ilości punktów
                msgPrefix = "Brak wystarczającej ilości punktów";
                break;
            case 16: // Uczestnik niezarejestrowany
                msgPrefix = "Uczestnik niezarejestrowany";
                break;
            case 17: // Pos_id nie został zarejestrowany
                msgPrefix = "POS ID nie został zarejestrowany";
                break;
            case 18: // Pos zablokowany  
                msgPrefix = "POS zablokowany";
                break;
            case 19: // Metoda nie została zdefiniowana
                msgPrefix = "Metoda nie została zdefiniowana";
                break;
            case 20: // Kupon nieważny
                msgPrefix = "Kupon nieważny";
                break;
            case 21: // Kupon został wykorzystany
                msgPrefix = "Kupon został wykorzystany";
                break;
            case 22: // Błędny nr kuponu (lub brak w bazie)
                msgPrefix = "Błędny nr kuponu (lub brak w bazie)";
                break;
            case 23: // Brak parametru UTN
                msgPrefix = "Brak parametru UTN";
                break;
            case 24: // Błąd w pozycjach paragonu
                msgPrefix = "Błąd w pozycjach paragonu";
                break;
            case 25: // Transakcja już istnieje
                msgPrefix = "Transakcja już istnieje";
                break;
            case 26: // Błędny kod weryfikacyjny
                msgPrefix = "Błędny kod weryfikacyjny";
                break;
            case 27: // Transakcja niedozwolona
                msgPrefix = "Transakcja niedozwolona";
                break;
            case 28: // Dla tego samego UTN przesłano różne parametry
                msgPrefix = "Dla tego samego UTN przesłano różne parametry";
                break;
            case 29: // Niedozwolona data transakcji
                msgPrefix = "Niedozwolona data transakcji";
                break;
            case 30: // Błędne ID operatora
                msgPrefix = "Błędne ID operatora";
                break;
            case 31: // Niepoprawne dane firmy
                msgPrefix = "Niepoprawne dane firmy";
                break;
            case 32: // Niepoprawne dane placówki handlowej
                msgPrefix = "Niepoprawne dane placówki handlowej";
                break;
            case 33: // Zduplikowane UTN lub brak zgłoszenia aktywacji POS
                msgPrefix = "Zduplikowane UTN lub brak zgłoszenia aktywacji POS";
                break;
            case 34: // Błędna ilość nagród
                msgPrefix = "Błędna ilość nagród";
                break;
            case 35: // Zduplikowana autoryzacja dla podanego nr karty, utn i pos_id 
                msgPrefix = "Zduplikowana autoryzacja dla podanego nr karty, utn i pos_id ";
                break;
            case 36: // Błędny nr telefonu
                msgPrefix = "Błędny nr telefonu";
                break;
            case 100: // Błąd wewnętrzny
                msgPrefix = "Wewnętrzny błąd systemu";
                break;
            case 101: // Błąd bazy danych
                msgPrefix = "Błąd bazy danych";
                break;
            case 102: // Brak danych
                msgPrefix = "Brak danych";
                break;
            case 103: // Przekroczono czas wykonania metody
                msgPrefix = "Przekroczono czas wykonania metody";
                break;
        }

        // Server text is appended after a period only when it is non-null.
        return String.format("%s [%d]", msgPrefix, aErrorCode)
                + ((aSrvMsgError != null) ? String.format(". %s", aSrvMsgError) : "");
    }

}
