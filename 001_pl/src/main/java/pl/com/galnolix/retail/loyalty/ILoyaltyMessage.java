package pl.com.galnolix.retail.loyalty;

/**
 * A message with its target outputs; one message can go to several targets at once.
 */
public interface ILoyaltyMessage {

    /**
     * Pobiera komunikat do wyświetlenia klientowi
     *
     * @return komunikat do wyświetlenia klientowi
     */
    String[] getMessage();

    /**
     * Czy komunikat ma być wyświetlony na wyświetlaczu dla klienta
     *
     * @return
     */
    boolean isForCustomerDisplay();

    /**
     * Czy komunikat ma być wyświetlony na wyświetlaczu w POS
     *
     * @return
     */
    boolean isForPosDisplay();

    /**
     * Czy komunikat ma być wyświetlony na wydruku
     *
     * @return
     */
    boolean isForPrinter();
}
