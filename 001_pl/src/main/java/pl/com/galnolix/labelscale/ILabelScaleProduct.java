package pl.com.galnolix.labelscale;

import pl.com.galnolix.retail.product.IBarcode;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interface towaru udostępniany obsłudze do zapisu na wagi.
 */
public interface ILabelScaleProduct {

    /**
     * @return id towaru
     */
    public UdrIdentifier getProductId();

    /**
     * @return nazwa towaru
     */
    public String getName();

    /**
     * @param name nowa nazwa
     */
    public void setName(String name);

    /**
     * @return cena
     */
    public INumber getPrice();

    /**
     * @return kody
     */
    public IBarcode[] getBarcodes();

    /**
     * @return informacja czy towar zawiera PLU
     */
    public boolean isAllocated();

    /**
     * @return opis towaru
     */
    public String getDescription();

    /**
     * @return ilość dni ważności towaru
     */
    public int getValidityDays();

    /**
     * @return kod skrótu
     */
    public int getShortcutKeyCode();

    /**
     * @return precyzja jednostki
     */
    public int getUnitPrecision();

}
