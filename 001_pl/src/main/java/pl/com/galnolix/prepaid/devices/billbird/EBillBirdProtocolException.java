/*
 * Carries a numeric error code and optional server text from the EPOS server, and turns them into
 * a readable message only when getMessage is called. The code is looked up in a fixed switch of
 * known values, each paired with a Polish description, and the result is then wrapped together
 * with the code and the server text. Because the message is built in the getMessage override
 * rather than passed to the Exception constructor, getLocalizedMessage and toString also show this
 * composed text.
 */
package pl.com.galnolix.prepaid.devices.billbird;

/**
 * This exception is thrown when the EPOS server reports an error code.
 * 
 */
class EBillBirdProtocolException extends Exception
{
    private static final long serialVersionUID = 1L;

	/**
	 * Recomputes the text on every call and caches nothing; the result cannot change between calls
	 * because both fields it reads are final.
	 */
	@Override
    public String getMessage()
    {
        String customMessage;
        switch( errorCode )
        {
            // Code 0x0001 has an empty description, so the final message shows an empty pair of
            // quotes in its middle part and relies on the server text for detail.
            case 0x0001:
                customMessage = "";
                break;
            case 0x0065:
                customMessage = "Błędne hasło";
                break;
            case 0x0066:
                customMessage = "Błędny identyfikator operatora (login name)";
                break;
            case 0x0067:
                customMessage = "Brak możliwości utworzenia nowej sesji";
                break;
            case 0x0068:
                customMessage = "Aktywna sesja dla określonej kasy już istnieje w systemie (Próba ponownego zalogowania z kasy bez wcześniejszego wylogowania)";
                break;
            case 0x018f:
                customMessage = "Błąd podczas otwierania nowej transakcji";
                break;
            case 0x0190:
                customMessage = "Brak możliwości znalezienia produktu poprzez kod produktu";
                break;
            case 0x0191:
                customMessage = "Brak możliwości znalezienia produktu poprzez główny i drugi kod kreskowy. (Nierozpoznany kod kreskowy)";
                break;
            case 0x0192:
                customMessage = "Brak możliwości znalezienia produktu poprzez główny kod kreskowy, a drugi kod kreskowy nie został podany";
                break;
            case 0x0193:
                customMessage = "Błąd w procesie generacji unikalnego identyfikatora transakcji";
                break;
            case 0x0194:
                customMessage = "Próba ponownego przypisania produktu do transakcji";
                break;
            case 0x0195:
                customMessage = "Nie można w ten sposób sprzedawać prepaidów (błędny protokół komunikacji)";
                break;
            case 0x01f3:
                customMessage = "Błąd podczas przypisywania produktu do transakcji";
                break;
            case 0x01f5:
                customMessage = "Kwota produktu nie może być zmieniona";
                break;
            case 0x01f6:
                customMessage = "Brak przypisanego produktu do transakcji";
                break;
            case 0x01f8:
                customMessage = "Błąd podczas wyliczania prowizji";
                break;
            case 0x0257:
                customMessage = "Błąd podczas zmiany danych transakcji";
                break;
            case 0x02bd:
                customMessage = "Niewłaściwa wartość pola ENTRY_VALUES";
                break;
            case 0x0321:
                customMessage = "Wycofanie sprzedaży niedozwolone dla tego produktu";
                break;
            case 0x0383:
                customMessage = "Błąd podczas zamykania transakcji";
                break;
            case 0x03e7:
                customMessage = "Błąd podczas pobierania danych transakcji";
                break;
            case 0x03e9:
                customMessage = "Transakcja została już usunięta";
                break;
            case 0x044b:
                customMessage = "Błąd podcas usuwania danych transakcji";
                break;
            case 0x04af:
                customMessage = "Błąd podczas pobierania danych zestawu transakcji";
                break;
            case 0x04b1:
                customMessage = "Brak transakcji w zamykanym zestawie";
                break;
            case 0x04b2:
                customMessage = "Zamykany zestaw zawiera wciąż otwarte transakcje";
                break;
            case 0x04b3:
                customMessage = "Niedozwolone wycofanie transakcji z zamkniętego seta";
                break;
            case 0x0513:
                customMessage = "Błąd podczas zamykania zestawu transakcji";
                break;
            case 0x0515:
                customMessage = "Brak możliwości usunięcia niezamkniętego zestawu transakcji";
                break;
            case 0x0516:
                customMessage = "Set został już usunięty";
                break;
            case 0x0517:
                customMessage = "Brak możliwości usunięcia zaakceptowanego seta";
                break;
            case 0x0577:
                customMessage = "Błąd podczas usuwania zestawu transakcji";
                break;
            case 0x05db:
                customMessage = "Błąd podczas pobierania zestawów ransakcji w okreslonym stanie";
                break;
            case 0x05dd:
                customMessage = "Nie można zatwierdzić zestawów transakcji ponieważ niektóre z nich sa jeszcze otwarte (istnieją otwarte zestawy transakcji dla zatwierdzanego pliku rozliczeniowego)";
                break;
            case 0x0647:
                customMessage = "Błąd w trakcie zatwierdzania zestawów transakcji";
                break;
            // For an unlisted code this description already contains the code and the server text,
            // so both appear twice in the final message.
            default:
                customMessage = String.format( "Nieznany błąd serwera EPOS nr %04d, \"%s\"", errorCode, this.eposMessage );
                break;
        }

        // %04d prints the code in decimal, zero-padded to four digits, not in the hex used by the
        // case labels: for example 0x0065 becomes 0101 and 0x018f becomes 0399.
        String message = String.format( "Błąd EPOS nr %04d - \"%s\", \"%s\"", errorCode, customMessage, this.eposMessage );
        return message;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getMessageEpos()
    {
        return eposMessage;
    }

    /**
     * new String copies the server text and throws NullPointerException when eposMessage is null,
     * so a caller without server text has to use the single-argument constructor.
     */
    public EBillBirdProtocolException( int errorCode, String eposMessage )
    {
        this.errorCode = errorCode;
        this.eposMessage = new String( eposMessage );
    }

    /**
     * Uses an empty server text, so getMessage ends with an empty pair of quotes and
     * getMessageEpos returns an empty string rather than null.
     */
    public EBillBirdProtocolException( int errorCode )
    {
        this.errorCode = errorCode;
        this.eposMessage = "";
    }
    
    /**
     * Set once in a constructor and read by getMessage, getErrorCode and getMessageEpos.
     */
    private final int errorCode;
    private final String eposMessage;
}
