/*
 * Product view read by label-scale export: identity, a mutable name, price, barcodes, an
 * allocation flag, numbered description rows, validity days, shortcut key code and unit precision.
 */
package pl.com.galnolix.labelscale;

import pl.com.galnolix.retail.product.IBarcode;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ILabelScaleProduct {

    UdrIdentifier getProductId();
    
    String getName();
    void setName(String aName);

    INumber getPrice();

    IBarcode[] getBarcodes();
    
    boolean isAllocated();
    
    String getDescription(int aRow);
    
    int getValidityDays();
    
    int getShortcutKeyCode();
    
    /**
     * Zwraca dokładność jednostki.
     */
    int getUnitPrecision();
}
