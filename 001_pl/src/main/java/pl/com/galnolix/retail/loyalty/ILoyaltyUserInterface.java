package pl.com.galnolix.retail.loyalty;

/**
 * Callbacks the loyalty code uses to show server errors to the operator.
 */
public interface ILoyaltyUserInterface {

    /**
     * Wyświetlenie błędu serwera
     *
     * @param error
     */
    void showErrorMessage(final String error);

    /**
     * Wyświetlenie błędu serwera
     *
     * @param error
     * @param e
     */
    void showErrorMessage(final String error, final Exception e);
}
