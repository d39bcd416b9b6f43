package pl.com.galnolix.retail.loyalty;

import java.util.HashMap;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs do ustawiania i czytania informacji o rabacie, rulach rabatu itd.
 */
public interface ILoyaltyDiscountSetter extends ISaleTransactionInfo {

    /**
     * Ustaw cenę sprzedaży
     *
     * @param i nr pozycji
     * @param price
     * @throws ELoyaltyException
     */
    public void setPrice(int i, INumber price) throws ELoyaltyException;

    /**
     * Pobierz cenę sprzedaży
     *
     * @param i
     * @return
     * @throws pl.com.galnolix.retail.loyalty.ELoyaltyException
     */
    public INumber getPrice(int i) throws ELoyaltyException;

    /**
     * Ustawia rabat
     *
     * @param i numer pozycji w paragonie
     * @param discount
     * @throws ELoyaltyException
     */
    public void setDiscount(int i, IDiscount discount) throws ELoyaltyException;

    /**
     * Zapamiętuje informację o regułach rabatu zastosowanych do nalicznia
     *
     * @param usedDiscountRules
     */
    public void setUsedRules(HashMap<String, INumber> usedDiscountRules);

    /**
     * Pobiera informację o użytych regułach
     *
     * @return
     */
    public HashMap<String, INumber> getUsedRules();

    /**
     * Ustawia wartość przypisaną pozycji
     *
     * @param i nr pozycji
     * @param value wartość do przypisania
     * @throws ELoyaltyException
     */
    public void setValue(int i, INumber value) throws ELoyaltyException;

    /**
     * Ustawia wartość rabatu ogólnego na transakcji
     *
     * @param amountDiscount
     * @throws ELoyaltyException
     */
    public void setValueDiscountOnTransaction(INumber amountDiscount) throws ELoyaltyException;
}
