/*
 * Turns a card's APDU response into a checked exception whose message is built from the status
 * word. Callers pass each response to throwIfError. It lets success and the SW1 range 0x61–0x63
 * through and wraps anything else. getMessage then maps the full status word to a fixed
 * description and embeds the hex code, and getResponseAPDU returns the raw response for further
 * checks.
 */
package pl.com.galnolix.electroniccards;

import javax.smartcardio.ResponseAPDU;

/**
 * Wyjątek zwracany przez protokół APDU. Komunikacja z kartą odbywa się przy pomocy
 * wymiany komend. Każda odpowiedź karty jest zakończona słowem statusu, które
 * w miarę możliwości zawiera kod błędu.
 */
public class EAPDUException extends Exception {

    private static final long serialVersionUID = 1L;
    
    /**
     * The response is kept instead of a prebuilt message, so the text is only computed when
     * getMessage or getLocalizedMessage is called.
     */
    private final ResponseAPDU respAPDU;
    
    public EAPDUException(ResponseAPDU respAPDU) {
        // No message is passed to the superclass, because getMessage is overridden to derive the
        // text from respAPDU.
        super();
        
        this.respAPDU = respAPDU;
    }
    
    @Override
    public String getMessage() {
        String errNumStr = "";
        
        // The switch matches the complete two-byte status word, so only exact codes get a
        // description. For example, 0x6A82 gets a text, while 0x6A8B or 0x6C10 leave errNumStr
        // empty.
        switch (this.respAPDU.getSW()) {
            case 0x6400:
            case 0x6401:
                errNumStr = "State of non-volatile memory is unchanged";
            break;
            case 0x6500:
            case 0x6581:
                errNumStr = "State of non-volatile memory has changed";
            break;
            case 0x6600:
                errNumStr = "Security-related issues";
            break;
            case 0x6700:
                errNumStr = "Wrong length; no further indication";
            break;
            case 0x6800:
                errNumStr = "Functions in CLA not supported";
            break;
            case 0x6881:
                errNumStr = "Logical channel not supported";
            break;
            case 0x6882:
                errNumStr = "Secure messaging not supported";
            break;
            case 0x6883:
                errNumStr = "Last command of the chain expected";
            break;
            case 0x6884:
                errNumStr = "Command chaining not supported";
            break;
            case 0x6900:
                errNumStr = "Operacja niedozwolona";
            break;
            case 0x6981:
                errNumStr = "Operacja niedozwolona - rozkaz niezgodny ze strukturą plików karty";
            break;
            case 0x6982:
                errNumStr = "Operacja niedozwolona - nie wprowadzono kodów bezpieczeństwa";
            break;
            case 0x6983:
                errNumStr = "Operacja niedozwolona - autoryzacja PIN jest zablokowana";
            break;
            case 0x6984:
                errNumStr = "Operacja niedozwolona - dane referencyjne nie są użyteczne";
            break;
            case 0x6985:
                errNumStr = "Operacja niedozwolona - nie spełniono warunków";
            break;
            case 0x6986:
                errNumStr = "Operacja niedozwolona";
            break;
            case 0x6987:
                errNumStr = "Operacja niedozwolona - nieprawidłowy rekord krypto";
            break;
            case 0x6988:
                errNumStr = "Operacja niedozwolona - nieprawidłowy rekord krypto";
            break;
            case 0x6A00:
                errNumStr = "Nieprawidłowy parametr";
            break;
            case 0x6A80:
                errNumStr = "Nieprawidłowy parametr - data field";
            break;
            case 0x6A81:
                errNumStr = "Funkcja nieobsługiwana";
            break;
            case 0x6A82:
                errNumStr = "Plik lub aplikacja nieznaleziona";
            break;
            case 0x6A83:
                errNumStr = "Rekord nie znaleziony";
            break;
            case 0x6A84:
                errNumStr = "Brak pamięci";
            break;
            case 0x6A85:
                errNumStr = "Parametr Nc niezgodny ze strukturą TLV";
            break;
            case 0x6A86:
                errNumStr = "Nieprawidłowe parametry P1-P2";
            break;
            case 0x6A87:
                errNumStr = "Parametr Nc niezgodny z parametrami P1-P2";
            break;
            case 0x6A88:
                errNumStr = "Dane nieodnalezione";
            break;
            case 0x6A89:
                errNumStr = "Plik już istnieje";
            break;
            case 0x6A8A:
                errNumStr = "DF już istnieje";
            break;
            case 0x6B00:
                errNumStr = "Nieprawidłowe parametry P1-P2";
            break;
            case 0x6C00:
                errNumStr = "Nieprawidłowe pole";
            break;
            case 0x6D00:
                errNumStr = "Funkcja (INS) nieobsługiwana";
            break;
            case 0x6E00:
                errNumStr = "Klasa (CLA) nieobsługiwana";
            break;
            case 0x6F00:
                errNumStr = "Brak precyzyjnej diagnozy";
            break;
        }
        
        // The code is printed as four uppercase hex digits, then CRLF, then the description in
        // quotes. For example, SW 0x6A82 gives "Karta zwróciła błąd nr 0x6A82." followed by "Plik
        // lub aplikacja nieznaleziona" in quotes. An unlisted code yields empty quotes.
        return String.format("Karta zwróciła błąd nr 0x%04X.\r\n\"%s\"", this.respAPDU.getSW(), errNumStr);

    }

    @Override
    public String getLocalizedMessage() {
        // Returns exactly the getMessage text, so there is no separate localized variant.
        return getMessage();
    }

    public ResponseAPDU getResponseAPDU() {
        return this.respAPDU;
    }

    /**
     * The card class calls this after every transmit, so this check decides which responses count
     * as errors.
     */
    public static void throwIfError(ResponseAPDU response) throws EAPDUException {
        // Only 0x9000 and status words with SW1 from 0x61 to 0x63 pass. For example, 0x63C2
        // returns normally so the caller can read the retry count from SW2, while 0x6982 or 0x6400
        // throws.
        if (response.getSW() != 0x9000 && (response.getSW1() < 0x61 || response.getSW1() > 0x63)) {
            throw new EAPDUException(response);
        }
    }
}
