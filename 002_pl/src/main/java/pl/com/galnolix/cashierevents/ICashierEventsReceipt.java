package pl.com.galnolix.cashierevents;

import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * A read-only view of the current order that is passed with every receipt event.
 */
public interface ICashierEventsReceipt {

    /**
     * Inforamcja czy wpisany przez klienta numer zatwierdzono, potwierdzono
     * czyli czy ma rabat, czy ma wprowadzone specjalne marketingi
     *
     */
    public boolean isInLoyaltyMode();

    /**
     * The order positions, including package returns, which items mark with isPackage and
     * isReturn.
     */
    public ICashierEventsReceiptItem[] getItems();

    public INumber getTotalBrutto();

    public INumber getDiscountValuePerReceipt();

    public String getReceiptId();

    public ICustomer getCustomer();

    public String getCustomerCard();

    /**
     * Order total after discounts, as opposed to getTotalBrutto.
     */
    public INumber getTotalValueDiscounted();
}
