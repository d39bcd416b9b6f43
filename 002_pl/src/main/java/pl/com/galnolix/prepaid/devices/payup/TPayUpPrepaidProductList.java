/*
 * Turns the server's product type list into the prepaid product interface the rest of the program
 * reads. Each entry becomes one product with exactly one denomination, whose barcode is the PLU
 * and whose value is the parsed price. An entry that fails to convert is skipped. The getters hand
 * out new arrays, and prices are not embedded in names.
 */
package pl.com.galnolix.prepaid.devices.payup;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.prepaid.devices.payup.client.ProductTypeInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Lista produktów prepaid.
 *
 */
class TPayUpPrepaidProductList implements IPrepaidProducts {

    /**
     * Produkty.
     */
    private final ArrayList<TPrepaidProduct> products = new ArrayList<>();

    /**
     * Konstruktor klasy
     *
     * @param productTypes
     */
    TPayUpPrepaidProductList(List<ProductTypeInfo> productTypes) {
        // An exception skips only the bad entry and is logged; the remaining products are still read.
        for (ProductTypeInfo productTypeInfo : productTypes) {
            try {
                // The code and the product type both come from the type's ID, so that ID is both
                // the product code and the last field of the composed name.
                TPrepaidProduct u = new TPrepaidProduct(productTypeInfo.getType().getId(),
                        productTypeInfo.getDisplayName(),
                        productTypeInfo.getType().getProviderId(),
                        productTypeInfo.getType().getId());

                // Prices are cleaned the same way as in the sold item: every character other than
                // a digit or a dot is removed before parsing. A null price throws and skips the
                // entry.
                TPrepaidDenomination d = new TPrepaidDenomination(productTypeInfo.getPlu(), TNumbersFactory.createNumber(productTypeInfo.getPrice().replaceAll("[^\\d.]", "").trim()));
                u.denominations.add(d);
                products.add(u);
            } catch (Exception ex) {
                Logger.getLogger(TPayUpPrepaidProductList.class.getName()).log(Level.WARNING, "Skipped invalid prepaid product entry", ex);
            }
        }
    }

    @Override
    public IPrepaidProduct[] getProducts() {
        // A new array on each call, so changing it does not alter the stored list.
        IPrepaidProduct[] r = products.toArray(new IPrepaidProduct[products.size()]);
        return r;
    }

    @Override
    public boolean isPriceInName() {
        // False, because the composed name carries the provider and type but not the price.
        return false;
    }

    /**
     * Opis pojedyńczej denominacji produktu prepaid.
     */
    private class TPrepaidDenomination implements IPrepaidDenomination {

        private final String barcode;
        private final INumber value;

        private TPrepaidDenomination(String barcode, INumber value) {
            // A null PLU becomes an empty barcode, so getBarcode never returns null.
            this.barcode = barcode != null ? barcode : "";
            this.value = value;
        }

        @Override
        public String getBarcode() {
            return barcode;
        }

        @Override
        public INumber getValue() {
            return value;
        }

        @Override
        public INumber getVat() {
            // No VAT rate is supplied for these products, so callers always get null.
            return null;
        }
    }

    /**
     * Opis produktu prepaid.
     */
    private class TPrepaidProduct implements IPrepaidProduct {

        private final String code;
        private final String name;
        private final ArrayList<TPrepaidDenomination> denominations = new ArrayList<>();

        private TPrepaidProduct(String code, String name, String provider, String productType) {
            if (code != null) {
                this.code = code;
            } else {
                this.code = "";
            }
            // A name "Top 10" with provider "P2" and type "T5" becomes "Top 10;P2;T5;". A null
            // provider or type is formatted as the text null, while a null name gives an empty
            // string.
            if (name != null) {
                this.name = String.format("%s;%s;%s;", name, provider, productType);
            } else {
                this.name = "";
            }
        }

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public IPrepaidDenomination[] getDenominations() {
            IPrepaidDenomination[] r = denominations.toArray(new IPrepaidDenomination[denominations.size()]);
            return r;
        }
    }
}
