package pl.com.galnolix.cashierevents;

import pl.com.galnolix.retail.product.IProductGroup;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * A single position of the order as it is seen by event listeners.
 */
public interface ICashierEventsReceiptItem {

    /**
     * Pozycja na paragonie
     *
     */
    public int getPosId();

    /**
     * Kod kreskowy
     *
     */
    public String getBarcode();

    public String getName();

    /**
     * ID artykułu z zewnetrznego systemu
     *
     */
    public String getProductExternalId();

    public INumber getPrice();

    public INumber getQuantity();

    /**
     * Discount applied to this position.
     */
    public INumber getDiscountValue();

    public IVatRate getVatRate();

    public IUnitName getUnitName();

    public IProductGroup getProductGroup();

    /**
     * Position value. getBaseValue is the value before the position's discount is applied.
     */
    public INumber getValue();

    public INumber getBaseValue();

    /**
     * uzyskiwanie informacji czy pozycja jest opakowaniem
     *
     */
    public boolean isPackage();

    /**
     * Ta metoda pozwala uzyskać dodatkowy opis pozycji, var[0] - jego nazwa,
     * var[1] - jego wartość
     *
     */
    public String[] getDescriptionTab();

    /**
     * Pozycja pochodzi z menu Zwrotu
     *
     */
    boolean isReturn();
}
