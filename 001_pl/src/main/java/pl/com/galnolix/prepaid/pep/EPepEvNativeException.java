package pl.com.galnolix.prepaid.pep;

/**
 * Błąd zgłoszony przez serwer Polskie ePłatności: kod błędu i jego opis z odpowiedzi.
 */
class EPepEvNativeException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public EPepEvNativeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        return "[" + errorCode + "] " + super.getMessage();
    }
}
