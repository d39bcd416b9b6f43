package pl.com.galnolix.prepaid.pep;

/**
 * Błąd komunikacji z serwerem Polskie ePłatności (transport albo nieprawidłowa odpowiedź).
 */
class EPepEvCommunicationException extends Exception {

    private static final long serialVersionUID = 1L;

    public EPepEvCommunicationException(String message) {
        super(message);
    }

    public EPepEvCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
