package pl.com.galnolix.pinpad;

import java.io.File;

/**
 * Klasa obsługująca działanie pinpad Omnikey 3821 z kartą SLE5528 - interfejs do biblioteki "SPEAdapter.dll" lub "SPEAdapter.so"
 * Używana klasa do obsługi pinpada przez metody OMNIKEY.
 * Nie należy używać tej klasy bezpośrednio.
 */
class TPinpadOmnikey3821Native {

    /**
     * Card disposition values passed to sCardDisconnect.
     */
    static final int SCARD_LEAVE_CARD      = 0;    // Don't do anything special on close
    static final int SCARD_RESET_CARD      = 1;    // Reset the card on close
    static final int SCARD_UNPOWER_CARD    = 2;    // Power down the card on close
    static final int SCARD_EJECT_CARD      = 3;    // Eject the card on close

    /* definicje ekranu pinpad*/
    static final int DISPLAY_MODE_SHOW     = 0;    // Display the input
    static final int DISPLAY_MODE_PASSWORD = 1;    // Display '*' while inputting a password
    static final int DISPLAY_MODE_NONE     = 2;    // Display nothing in case of security

    /* wczytanie biblioteki OMNIKEY SPEADAPTER */
    TPinpadOmnikey3821Native(String omnikeyDLLPath) throws EPinpadException {
        String ext;

        // Only Windows and Linux are supported; any other system fails before anything is loaded.
        String os=System.getProperty("os.name");
        if (os.contains("Windows")) ext = ".dll"; else
            if (os.contains("Linux"))   ext = ".so";  else
                throw new EPinpadException("Niezdefiniowana nazwa biblioteki dla systemu: " + os);

        // Adds the separator so a directory given without a trailing separator still yields a
        // valid file path.
        if (!omnikeyDLLPath.endsWith (File.separator)) omnikeyDLLPath += File.separator;
        String fileName = omnikeyDLLPath + "SPEAdapter" + ext;
        try {
            // System.load needs an absolute path; failure here usually means a missing file or a
            // wrong architecture.
            System.load(fileName);
        } catch (Exception e) {
            throw new EPinpadException("Błąd podczas ładowania biblioteki " + fileName, e);
        } catch (Throwable e) {
            throw new EPinpadException("Błąd typu \"throwable\" podczas ładowania biblioteki " + fileName, e);
        }
    }

    /**
     * The native methods below report failures by throwing EPinpadOmnikey3821Exception carrying
     * the error number.
     */
    native long sEstablishContext() throws EPinpadOmnikey3821Exception;
    native void sReleaseContext(long context) throws EPinpadOmnikey3821Exception;
    native long sCardConnect(long context, String readerName) throws EPinpadOmnikey3821Exception;
    native void sCardDisconnect(long CardHandle, int disposition) throws EPinpadOmnikey3821Exception;
    native void sCardAcquireDisplay(long CardHandle) throws EPinpadOmnikey3821Exception;
    native void sCardReleaseDisplay(long CardHandle) throws EPinpadOmnikey3821Exception;
    native char sCardGetKey(long CardHandle, int timeout, int mode, int x_row, int y_column)  throws EPinpadOmnikey3821Exception;
    native char sCardGetKeyWithoutCard(long context, String readerName, int timeout, int mode, int x_row, int y_column) throws EPinpadOmnikey3821Exception;
    native void sCardWriteDisplay(long CardHandle, int clear_flag, int x_row, int y_column, String text) throws EPinpadOmnikey3821Exception;
    native void sCardWriteDisplayNoCard(long context, String readerName, int x_row, int y_column, String text) throws EPinpadOmnikey3821Exception;
    native void syn3WBPPresentPin(long CardHandle, byte loggingState, byte PINLength) throws EPinpadOmnikey3821Exception;
    native void syn3WBPChangePin(long CardHandle, byte loggingState, byte oldPINLength, byte loggingState2, byte newPINLength) throws EPinpadOmnikey3821Exception;


    /** Method pobierający String z pinpad'a
     *
     * @param CardHandle             - handle do połączonej karty
     * @param timeout                  - timeout dla braku reakcji na pinpadzie
     * @param displayMode           - tryb wyświetlania: DISPLAY_MODE_SHOW /  DISPLAY_MODE_PASSWORD / DISPLAY_MODE_NONE
     * @param x_row                 - pozycja x wyświetlonego ciągu
     * @param y_column              - pozycja y wyświetlonego ciągu
     * @param maxLength             - Maksymalna ilość znaków
     * @return - odczytane znaki
     * @throws EPinpadOmnikey3821Exception
     */
    String inputText(long CardHandle, int timeout, int displayMode, int x_row, int y_column, int maxLength) throws EPinpadOmnikey3821Exception  {
        int loop_x_row = x_row;
        boolean notFinished = true;
        StringBuilder result = new StringBuilder();
        char key = '\0';
        while (notFinished) {
            // Once maxLength digits are entered, the mode switches to DISPLAY_MODE_NONE so further
            // keys are not echoed.
            key = sCardGetKey(CardHandle, timeout, (result.length() < maxLength) ? displayMode : DISPLAY_MODE_NONE, loop_x_row, y_column);
            switch (key) {
            case 0x30: case 0x31: case 0x32: case 0x33: case 0x34: case 0x35: case 0x36: case 0x37: case 0x38: case 0x39: // cyfry
                // Digits beyond maxLength are ignored, but the loop keeps waiting for enter, ESC
                // or timeout.
                if (result.length() < maxLength) {
                    loop_x_row++;
                    result.append(key);
                }
                break;
            case 0x2A: case 0x2E: // asterysk lub kropka
                sCardWriteDisplay(CardHandle, timeout, loop_x_row, y_column, " ");
                break;
            case 0x08: // backspace
                if (result.length() > 0) {
                    // Moves the cursor back and blanks the erased position on the display.
                    loop_x_row--;
                    result.deleteCharAt(result.length() - 1); // kasowanie
                    sCardWriteDisplay(CardHandle, timeout, loop_x_row, y_column, " ");
                }
                break;
            case 0x1B: // esc lub clear
                // ESC clears the input and then ends the loop, so the caller receives an empty
                // string.
                result.setLength(0);
                break;
            // A zero key means timeout; whatever was typed so far is returned.
            case 0x0: // timeout
                notFinished = false;
                break;
            case 0x0D: // enter
                break;
            }
            // Enter, ESC and timeout all end input; only enter keeps the typed text intact.
            if ((key == 0x1B) || (key == 0x0D) || (key == 0)) // ESC, enter lub timeout
                break;
        }
        return result.toString();
    }
}
