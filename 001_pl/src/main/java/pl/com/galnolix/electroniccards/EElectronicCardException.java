package pl.com.galnolix.electroniccards;

/**
 * Wyjątek komunikacji z kartą elektroniczną
 */
public class EElectronicCardException extends Exception {

    /**
     * Fixed serial version; changing the fields breaks deserialization of instances stored
     * earlier.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Typ wyjątku
     */
    public enum ECardExceptionType {
        /** Brak terminala kart */
        ce_01NoTerminal,
        /** Brak terminala kart o nazwie ustawionej w konfiguracji */
        ce_02NoTerminalSuchName,
        /** Karta nie jest włożona do terminala */
        ce_03NoCardInserted,
        /** PIN nie został wprowadzony */
        ce_04PinNotPresent,
        /** Error podczas komunikacji z kartą elektroniczną */
        ce_05CommunicationError,
        /** Niepoprawny format danych PIN (podawaj dokładnie 2 bajty w postaci liczby) */
        ce_06BadPINFormat,
        /** Niepoprawny PIN */
        ce_07WrongPIN,
        /** Próba odczytu/zapisu obszaru karty, który nie jest adresowalny */
        ce_08OutOfAddressable, 
        /** Na karcie nie ma zapisanego bloku danych */
        ce_09DataBlockNotInitialized,
        /** Na karcie nie ma zapisanego kodu karty */
        ce_10CardCodeNotInitialized,
        /** Niepoprawny format kodu karty (tylko cyfry, do 16. pozycji) */
        ce_11BadCardCodeFormat
    }

    private final ECardExceptionType type;
    private final String addMessage;

    public EElectronicCardException(ECardExceptionType type) {
        super();
        
        this.type = type;
        // An empty extra text keeps getMessage free of null for every type that does not use
        // addMessage.
        this.addMessage = "";
    }

    public EElectronicCardException(ECardExceptionType type, String addMessage) {
        super();
        
        this.type = type;
        // Only ce_07WrongPIN puts addMessage into its text, where it holds the number of retries
        // left.
        this.addMessage = addMessage;
    }

    public EElectronicCardException(ECardExceptionType type, Throwable ex) {
        // The cause is kept for the stack trace, but getMessage below never includes its text.
        super(ex);
        
        this.type = type;
        this.addMessage = "";
    }

    @Override
    public String getMessage() {
        // Every enum value has its own case, so default is reached only if a new type is added
        // without a message here.
        switch (this.type) {
            case ce_01NoTerminal:
                return "Brak terminala kart";
            case ce_03NoCardInserted:
                return "Karta nie jest włożona do terminala";
            case ce_04PinNotPresent:
                return "PIN nie został wprowadzony";
            case ce_02NoTerminalSuchName:
                return "Brak terminala kart o nazwie ustawionej w konfiguracji";
            case ce_05CommunicationError:
                return "Błąd komunikacji z kartą elektroniczną";
            case ce_06BadPINFormat:
                return "Nieprawidłowy format kodu PIN";
            case ce_07WrongPIN:
                return String.format("Nieprawidłowy PIN. Pozostało prób: %s", addMessage);
            case ce_08OutOfAddressable:
                return "Próba zapisu/odczytu poza adresowalnym obszarem pamięci karty";
            case ce_09DataBlockNotInitialized:
                return "Karta nie jest spersonalizowana";
            case ce_10CardCodeNotInitialized:
                return "Karta nie jest spersonalizowana (brak kodu karty)";
            case ce_11BadCardCodeFormat:
                return "Nieprawidłowy kod karty (max 16 cyfr)";
            default:
                return "Nieznany kod błedu: " + this.type.toString();
        }
    }

    @Override
    public String getLocalizedMessage() {
        return getMessage();
    }

    public ECardExceptionType getType() {
        return type;
    }
}
