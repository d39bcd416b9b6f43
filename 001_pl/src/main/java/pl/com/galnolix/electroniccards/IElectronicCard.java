package pl.com.galnolix.electroniccards;

/**
 * Implementations connect on demand. The PIN state belongs to one connection and is lost on
 * disconnect.
 */
public interface IElectronicCard {

    /**
     * Nawiązuje połączenie z pierwszą karta w danym terminalu
     *
     * @throws EElectronicCardException Błąd połączenia
     */
    public void connect() throws EElectronicCardException;

    /**
     * Zamyka połączenie z terminalem
     */
    public void disconnect();

    /**
     * Próbuje zweryfikować PIN
     *
     * @precondition
     *
     * - PIN2 ma długość dwóch bajtów
     *
     * @param pin2 PIN2
     */
    public void presentPIN(byte[] pin2) throws EElectronicCardException, EAPDUException;

    /**
     * Czy PIN2 został prezentowany do karty i możliwy jest zapis
     *
     * @return true, gdy PIN 2 został wprowadzony poprawnie
     */
    public boolean isPINPresented() throws EElectronicCardException;

    /**
     * Próbuje zweryfikować PIN2, a jak się powiedzie to zmienia pierwszy bajt
     * PIN2 na bajt z "newPIN"
     *
     * @precondition
     *
     * - PIN2 i newPIN mają dokładnie długość 2 bajtów.
     *
     * - W czasie wykonywania żadna inna aplikacja nie może współdzielić karty.
     *
     * @param pin stary PIN2
     * @param newPIN nowy PIN
     */
    public void changePIN(byte[] pin, byte[] newPIN) throws EElectronicCardException, EAPDUException;

    /**
     * Maksymalna pojemność zapisu / odczytu w bloku danych
     *
     * @return wielkość w bajtach
     */
    public int getDataBlockSize() throws EElectronicCardException;

    /**
     * Zapis kawałka danych do karty elektronicznej; dane nie mogą być
     * szyfrowane.
     *
     * @precondition
     *
     * - PIN2 musi zostać zaprezentowany i poprawny.
     *
     * - Dane muszą zawierać się w adresowalnym obszarze pamięci
     *
     * - W czasie wykonywania żadna inna aplikacja nie może współdzielić karty
     *
     * @param data tablica danych do przekazania na kartę
     */
    public void writeDataBlock(byte[] data) throws EElectronicCardException, EAPDUException;

    /**
     * Odczytuje całe dane zapisane na karcie
     *
     * @return zapisany blok danych
     */
    public byte[] readDataBlock() throws EElectronicCardException, EAPDUException;
    
    /**
     * Usuwa z karty zapisany blok danych
     */
    public void clearDataBlock() throws EElectronicCardException, EAPDUException;
    
    /**
     * Zapisuje na kartę kod identyfikujący daną kartę
     * @param cardCode kod karty (tylko cyfry, max 16)
     */
    public void writeCardCode(String cardCode) throws EElectronicCardException, EAPDUException;
    
    /**
     * Czyta z karty kod identyfikujący kartę
     */
    public String readCardCode() throws EElectronicCardException, EAPDUException;
    
    
    /**
     * Czyta z karty numer seryjny karty
     */
    public byte[] readRID() throws EElectronicCardException, EAPDUException;

    /**
     * Maksymalna pojemność zapisu / odczytu z obszaru Random Access
     *
     * @return wielkość w bajtach
     */
    public int getRandomSize() throws EElectronicCardException;
    
    /**
     * Wysyła do obszaru Random Access komende zapisu konkretnych bajtow
     * @param address adres od którego mają być zapisywane dane
     * @param data   dane do zapisu
     */
    public void writeRandom(int address, byte[] data) throws EElectronicCardException, EAPDUException;
    
    /**
     * Wysyła do obszaru Random Access komendę odczytu konkretnych bajtow.
     * @param address adres od którego mają być odczytywane dane
     * @param count   liczba bajtów do odczytu
     * @return bajty odczytane z Random Access
     */
    public byte[] readRandom(int address, int count) throws EElectronicCardException, EAPDUException;

    /**
     * Zwolnienie połączenia z kartą
     */
    public void dispose();
}
