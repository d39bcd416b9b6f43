/*
 * Adapts the parsed TEPayProduct entries to the IPrepaidProducts view. Each entry becomes a
 * product keyed by its barcode, with exactly one denomination that carries the entry's value and
 * VAT. Everything is built once in the constructor and does not change afterwards.
 */
package pl.com.galnolix.prepaid.devices.epay;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TEPayPrepaidProductList implements IPrepaidProducts{

    private final ArrayList<IPrepaidProduct> products = new ArrayList<>();
    
    /**
     * Entries are converted in list order, and an empty list yields an empty product set.
     */
    TEPayPrepaidProductList(List<TEPayProductList.TEPayProduct> list) {
        for(TEPayProductList.TEPayProduct product : list){
            products.add(new TPrepaidProduct(product));
        }
    }
    
    @Override
    public IPrepaidProduct[] getProducts() {
        // Each call returns a new array, so callers cannot alter the stored list through it.
        return products.toArray(new IPrepaidProducts.IPrepaidProduct[products.size()]);
    }

    @Override
    public boolean isPriceInName() {
        // This product source reports true unconditionally.
        return true;
    }
    
    private class TPrepaidProduct implements IPrepaidProducts.IPrepaidProduct{

        private final String barcode;
        private final String name;
                
        private final ArrayList<TPrepaidDenomination> denominations = new ArrayList<>();
                
        private TPrepaidProduct(TEPayProductList.TEPayProduct product) {
            this.barcode = product.getBarCode();
            this.name = product.getTitle();
            
            // The VAT string arrives with any % already removed by TEPayProduct, so "23%" reaches
            // createNumber as "23".
            denominations.add(new TPrepaidDenomination(barcode, product.getValue(), TNumbersFactory.createNumber(product.getVAT())));
        }

        @Override
        public String getCode() {
            return barcode;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public IPrepaidDenomination[] getDenominations() {
           return denominations.toArray(new IPrepaidDenomination[denominations.size()]);
        }
    }
    
    private class TPrepaidDenomination implements IPrepaidProducts.IPrepaidDenomination{

        private final String barcode;
        private final INumber value;
        private final INumber vat;
        
        private TPrepaidDenomination(String barcode, INumber value, INumber vat) {
            // A null barcode is replaced by an empty string, while value and VAT are stored as
            // given, null included.
            this.barcode = (barcode != null) ? barcode : "";
            this.value = value;
            this.vat = vat;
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
            return vat;
        }
    }
    
    
}
