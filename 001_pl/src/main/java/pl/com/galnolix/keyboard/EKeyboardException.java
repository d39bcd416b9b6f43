package pl.com.galnolix.keyboard;

/**
 * Wyjątek zgłaszany przez {@link IProgrammableKeyboard}.
 */
public class EKeyboardException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Konstruktor.
     * @param message - komunikat dla użytkownika.
     * @param detail - dane dla specjalisty zajmującego się serwisem.
     */
    public EKeyboardException(String message, String detail)
    {
        // The detail argument is not stored anywhere; only the message reaches the exception.
        super(message);
    }

    /**
     * Konstruktor.
     * @param message - komunikat dla użytkownika.
     */
    public EKeyboardException(String message)
    {
        super(message);
    }

    /**
     * Konstruktor
     * @param message - komunikat dla użytkownika
     * @param detail - dane dla specjalisty zajmującego się serwisem
     * @param cause - przyczyna błędu
     */
    public EKeyboardException(String message, String detail, Throwable cause)
    {
        // As in the two-argument form, detail is dropped and only message and cause are kept.
        super(message, cause);
    }

    /**
     * Konstruktor
     * @param message - komunikat dla użytkownika
     * @param cause - przyczyna błędu
     */
    public EKeyboardException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
