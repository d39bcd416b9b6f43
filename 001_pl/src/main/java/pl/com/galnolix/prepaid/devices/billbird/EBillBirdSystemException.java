/*
 * Represents a system-level error code reported by the EPOS server, kept as a bare integer with no
 * server text. getMessage maps the code through a fixed switch to a Polish description and formats
 * it together with the code. The readable text is therefore produced on demand rather than stored
 * in the Exception. The constructor is package-private, so only code in the billbird package can
 * create this exception.
 */
package pl.com.galnolix.prepaid.devices.billbird;

class EBillBirdSystemException extends Exception
{
    private static final long serialVersionUID = 1L;

	@Override
    public String getMessage()
    {
        String customMessage;
        switch( errorCode )
        {
            case 0x0001:
                customMessage = "Nie można wylogować operatora z powodu istniejących otwartych zestawów transakcji dla kasy";
                break;
            case 0x0002:
                customMessage = "Brak możliwości identyfikacji kasy";
                break;
            case 0x0003:
                customMessage = "Sesja nie istnieje";
                break;
            case 0x0004:
                customMessage = "Zestaw nie jest otwarty";
                break;
            case 0x0005:
                customMessage = "Brak otwartego zestawu dla kasy";
                break;
            case 0x0006:
                customMessage = "Brak zestawu transakcji o identyfikatorze przesłanym przez kasę";
                break;
            case 0x0007:
                customMessage = "Transakcja otwarta na innej kasie";
                break;
            case 0x0008:
                customMessage = "Użytkownik nie ma praw do przeglądania określonej transakcji";
                break;
            case 0x0009:
                customMessage = "Brak możliwości znalezienia transakcji w aktualnym zestawie dla danej kasy";
                break;
            case 0x000a:
                customMessage = "Operacja niedostępna dla tego użytkownika";
                break;
            case 0x000b:
                customMessage = "Nieznany plik";
                break;
            case 0x000c:
                customMessage = "Plik zestawu został juz zaakceptowany";
                break;
            case 0x000d:
                customMessage = "Kasa nie jest aktywna";
                break;
            case 0x000e:
                customMessage = "Użytkownik nie istnieje";
                break;
            case 0x000f:
                customMessage = "Kasa nie istnieje";
                break;
            case 0x0010:
                customMessage = "Kasa jest zablokowana";
                break;
            // The listed codes skip 0x0011, 0x0013 and 0x0015 through 0x001d, so those values fall
            // through to the default branch.
            case 0x0012:
                customMessage = "Nie znaleziono transakcji dla podanych kryteriów";
                break;
            case 0x0014:
                customMessage = "Transakcja nie jest aktywna";
                break;
            case 0x001e:
                customMessage = "Transakcja jest już zamknięta";
                break;
            case 0x001f:
                customMessage = "Transakcja nie istnieje";
                break;
            case 0x038d:
                customMessage = "Błąd serwera EPOS";
                break;
            // An unlisted code appears twice in the result, once inside this description and once
            // in the outer format: for example 0x0011 gives 0017 in both places.
            default:
                customMessage = String.format( "Nieznany błąd systemowy o kodzie %04d", errorCode );
                break;
        }

        // %04d prints decimal rather than hex, so 0x038d is shown as 0909 and 0x001e as 0030.
        String message = String.format( "Błąd syst. EPOS nr %04d - \"%s\"", errorCode, customMessage );
        return message;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    EBillBirdSystemException( int errorCode )
    {
        this.errorCode = errorCode;
    }
    
    /**
     * The only state of this exception; it is final and set once in the constructor.
     */
    private final int errorCode;
}
