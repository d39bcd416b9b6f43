/*
 * Carries a refusal reported by the BonCard server, holding the numeric response code and its
 * text, and getMessage shows that text as a quoted refusal.
 */
package pl.com.galnolix.coupons.boncard;

/**
 * Wyjątek rzucany w przypadku, gdy Boncard zwróci informację o błędzie realizacji transakcji.
 * 
 */
class EBoncardCpNativeException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorNumber;
    private final String errorMessage;

    /**
     * Nothing is passed to the superclass, so the overridden getMessage is the only source of the
     * message text.
     */
    public EBoncardCpNativeException(int errorNumber, String errorMessage) {
        this.errorNumber = errorNumber;
        this.errorMessage = errorMessage;
    }

    @Override
    public String getMessage() {
        // A null errorMessage comes out as the text null inside the quotes.
        return String.format("Odmowa: \"%s\"", errorMessage);
    }
    
    public int getErrorNumber() {
        return errorNumber;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
