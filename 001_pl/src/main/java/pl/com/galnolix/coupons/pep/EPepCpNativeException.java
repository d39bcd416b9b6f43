package pl.com.galnolix.coupons.pep;

/**
 * Błąd zgłoszony przez serwer kuponów: kod odpowiedzi różny od "OK" i jego rozszerzony opis.
 */
class EPepCpNativeException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String responseCode;

    public EPepCpNativeException(String responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    @Override
    public String getMessage() {
        return responseCode + ": " + super.getMessage();
    }
}
