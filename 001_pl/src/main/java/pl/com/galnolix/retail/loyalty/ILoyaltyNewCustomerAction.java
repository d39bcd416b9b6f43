package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * What to do when a new customer appears on a receipt.
 */
public interface ILoyaltyNewCustomerAction {

    /**
     * Pobiera wiadomość do wyświetlenia użytkownikowi
     *
     * @return
     */
    public ILoyaltyMessage[] getMessage();

    /**
     * Sprawdza, czy jest potrzeba podczepienia nowego klienta pod paragon
     *
     * @return true, gdy nowy klient do wykrycia
     */
    public boolean requestNewCustomer();

    /**
     * Pobiera stawkę rabatu dla nowego klienta
     *
     * @return informacja o rabacie lub null, gdy użytkownik rezygnuje z rabatu
     */
    public INumber getDiscountRate();

    /**
     * Pobiera nr poziomu domyślnego dla nowego klienta
     *
     * @return
     */
    public int getDiscountLevel();
}
