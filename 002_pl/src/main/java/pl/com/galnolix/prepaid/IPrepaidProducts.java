/*
 * Catalogue of prepaid products read from a service. Each product has a code, a name and an array
 * of denominations, and each denomination carries a barcode, a value and a VAT amount.
 */
package pl.com.galnolix.prepaid;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPrepaidProducts {
    public IPrepaidProduct[] getProducts();
    
    public boolean isPriceInName();

    /**
     * Nominał prepaidu
     */
    public static interface IPrepaidDenomination {

        public String getBarcode();

        public INumber getValue();

        public INumber getVat();
    }

    /**
     * Prepaid
     */
    public static interface IPrepaidProduct {

        public String getCode();

        public String getName();

        public IPrepaidDenomination[] getDenominations();
    }
}
