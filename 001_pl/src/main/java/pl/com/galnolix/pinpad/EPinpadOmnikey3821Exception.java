/*
 * Turns a numeric pinpad error code into a checked exception whose text comes from a fixed
 * code-to-message table, and keeps the number for callers through getErrorNo. The String
 * constructor reads the code twice: setMessageByErrorNo parses and normalizes it to build the
 * message before the field is set, then the constructor parses it again to store the number. The
 * long constructor stores the number as given and sets no message. Table entries marked with a
 * leading '#' are shown alone; all others are wrapped with the code in four-digit hex.
 */
package pl.com.galnolix.pinpad;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Wyjątek dla pinpada Omnikey3821. Zawiera numer i tłumaczenie błędu
 */
class EPinpadOmnikey3821Exception extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Error number: within 0..0xFFFF when built from a String, any value when built from a long.
     */
    private final long errorNo;

    /** Konstruktor */
    EPinpadOmnikey3821Exception(String errorNo) {
        // super must come first, so the message is computed by the static helper before errorNo is
        // assigned.
        super(setMessageByErrorNo(errorNo));
        // An unparseable string stores 9999, while the message path treats it as 0xFFFF and
        // reports "not known error". Masking is separate from the message's range check, so a code
        // of 0x10001 stores 1 here but the message is built for 0xFFFF.
        this.errorNo = TTools.parseLong(errorNo, 9999L) & 0xFFFF;
    }

    /** Konstruktor */
    EPinpadOmnikey3821Exception(long errorNo) {
        // Uses Exception's no-argument constructor, so getMessage() returns null; the number is
        // not masked.
        this.errorNo = errorNo;
    }

    /** Zwraca numer błędu */
    long getErrorNo() {
        return errorNo;
    }

    /** Zwraca komunikat błędu na podstawie numeru błędu */
    private static String setMessageByErrorNo(String vErrorNo) {
        String ret;
        // An unparseable string falls back to 0xFFFF, which has no case below.
        long errorNo = TTools.parseLong(vErrorNo, 0xFFFFL);
        // Zero, negative values and anything above 16 bits are forced to 0xFFFF, so they all end
        // in the default branch.
        if ((errorNo <= 0) || (errorNo > 0xFFFF)) {
            errorNo = 0xFFFFL;
        }
        // After the range check the value already fits 16 bits; the mask and cast keep it usable
        // as an int switch key.
        errorNo = (int) (errorNo & 0xFFFF);
        String msg;
        switch ((int) errorNo) {
        // 10001 is decimal (0x2711), inside the accepted range, so only that exact code reaches
        // this entry.
        case 10001:
            msg = "#Niezidentyfikowany błąd obsługi pinpada. Włącz logowanie sterownika.";
            break;
        case 0x0001:
            msg = "Nieprawidłowy PIN lub błąd odczytu karty. Ilość prób zmniejszona o 1.";
            break;
        case 0x0009:
            msg = "#Brak czytnika.";
            break;
        case 0x0069:
            msg = "#Brak karty w czytniku.";
            break;
        case 0x0002:
            msg = "The action was cancelled by an SCardCancel request.";
            break;
        case 0x0003:
            msg = "The supplied handle was invalid.";
            break;
        case 0x0004:
            msg = "One or more of the supplied parameters could not be properly interpreted.";
            break;
        case 0x0005:
            msg = "Registry startup information is missing or invalid.";
            break;
        case 0x0006:
            msg = "Not enough memory available to complete this command.";
            break;
        case 0x0007:
            msg = "An internal consistency timer has expired.";
            break;
        case 0x0008:
            msg = "The data buffer to receive returned data is too small for the returned data.";
            break;
        case 0x000F:
            msg = "Niewłaściwa karta w czytniku. Wyjmij ją natychmiast i nie baw się już w ten sposób, bo zepsujesz!";
            break;
        case 0x000A:
            msg = "The user-specified timeout value has expired.";
            break;
        case 0x000B:
            msg = "The smart card cannot be accessed because of other connections outstanding.";
            break;
        case 0x000C:
            msg = "The operation requires a Smart Card, but no Smart Card is currently in the device.";
            break;
        case 0x000D:
            msg = "The specified smart card name is not recognized.";
            break;
        case 0x000E:
            msg = "The system could not dispose of the media in the requested manner.";
            break;
        case 0x0010:
            msg = "The reader or smart card is not ready to accept commands.";
            break;
        case 0x0011:
            msg = "One or more of the supplied parameters values could not be properly interpreted.";
            break;
        case 0x0012:
            msg = "The action was cancelled by the system, presumably to log off or shut down.";
            break;
        case 0x0013:
            msg = "An internal communications error has been detected.";
            break;
        case 0x0014:
            msg = "An internal error has been detected, but the source is unknown.";
            break;
        case 0x0015:
            msg = "An ATR obtained from the registry is not a valid ATR string.";
            break;
        case 0x0016:
            msg = "An attempt was made to end a non-existent transaction.";
            break;
        case 0x0017:
            msg = "The specified reader is not currently available for use.";
            break;
        case 0x0018:
            msg = "The operation has been aborted to allow the server application to exit.";
            break;
        case 0x0019:
            msg = "The PCI Receive buffer was too small.";
            break;
        case 0x001A:
            msg = "The reader driver does not meet minimal requirements for support.";
            break;
        case 0x001B:
            msg = "The reader driver did not produce a unique reader name.";
            break;
        case 0x001C:
            msg = "The smart card does not meet minimal requirements for support.";
            break;
        case 0x001D:
            msg = "The Smart card resource manager is not running.";
            break;
        case 0x001E:
            msg = "The Smart card resource manager has shut down.";
            break;
        case 0x001F:
            msg = "An unexpected card error has occurred.";
            break;
        case 0x0020:
            msg = "No Primary Provider can be found for the smart card.";
            break;
        case 0x0021:
            msg = "The requested order of object creation is not supported.";
            break;
        case 0x0022:
            msg = "This smart card does not support the requested feature.";
            break;
        case 0x0023:
            msg = "The identified directory does not exist in the smart card.";
            break;
        case 0x0024:
            msg = "The identified file does not exist in the smart card.";
            break;
        case 0x0025:
            msg = "The supplied path does not represent a smart card directory.";
            break;
        case 0x0026:
            msg = "The supplied path does not represent a smart card file.";
            break;
        case 0x0027:
            msg = "Access is denied to this file.";
            break;
        case 0x0028:
            msg = "An attempt was made to write more data than would fit in the target object.";
            break;
        case 0x0029:
            msg = "There was an error trying to set the smart card file object pointer.";
            break;
        case 0x002A:
            msg = "The supplied PIN is incorrect.";
            break;
        case 0x002B:
            msg = "An unrecognized error code was returned from a layered component.";
            break;
        case 0x002C:
            msg = "The requested certificate does not exist.";
            break;
        case 0x002D:
            msg = "The requested certificate could not be obtained.";
            break;
        case 0x002E:
            msg = "Cannot find a smart card reader.";
            break;
        case 0x002F:
            msg = "A communications error with the smart card has been detected.  Retry the operation.";
            break;
        case 0x0065:
            msg = "The reader cannot communicate with the smart card, due to ATR configuration conflicts.";
            break;
        case 0x0066:
            msg = "The smart card is not responding to a reset.";
            break;
        case 0x0067:
            msg = "Power has been removed from the smart card, so that further communication is not possible.";
            break;
        case 0x0068:
            msg = "The smart card has been reset, so any shared state information is invalid.";
            break;
        case 0x006A:
            msg = "Access was denied because of a security violation.";
            break;
        case 0x006B:
            msg = "The card cannot be accessed because the wrong PIN was presented.";
            break;
        case 0x006C:
            msg = "The card cannot be accessed because the maximum number of PIN entry attempts has been reached.";
            break;
        case 0x006D:
            msg = "The end of the smart card file has been reached.";
            break;
        case 0x006E:
            msg = "The action was cancelled by the user.";
            break;
        // Covers 0xFFFF, hence every unparseable or out-of-range code, and any code not listed
        // above.
        default:
            msg = "not known error";
            break;
        }
        // Example: a code parsed as 42 (0x002A) gives "Błąd obsługi pinpada nr 0x002A", a newline,
        // then "The supplied PIN is incorrect." in quotes.
        if (!msg.startsWith("#")) {
            ret = String.format("Błąd obsługi pinpada nr 0x%04X\n\"%s\"", errorNo, msg);
        } else {
            // The '#' only marks the entry; stripping it gives, e.g., for code 0x0009 just "Brak
            // czytnika." with no number.
            ret = msg.substring(1);
        }
        return ret;
    }
}
