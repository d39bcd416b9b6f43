/*
 * Turns the server's product catalog tree into the POS list of prepaid products. The constructor
 * walks every top-level catalog recursively; a catalog with no children counts as a product and is
 * kept only if its parameters carry a barcode. Each product gets exactly one denomination, built
 * from its price and VAT parameters.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

import java.util.ArrayList;

import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.prepaid.devices.billbird2.client.Catalog;
import pl.com.galnolix.prepaid.devices.billbird2.client.Parameters;
import pl.com.galnolix.prepaid.devices.billbird2.client.ProductCatalogInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TBillBird2ProductListPrepaid
        implements IPrepaidProducts {

    private final ArrayList<TPrepaidProduct> products = new ArrayList<TPrepaidProduct>();

    TBillBird2ProductListPrepaid(final ProductCatalogInfo productCatalogInfo) {

        for (Catalog catalog : productCatalogInfo.getCatalogs().getCatalog()) {
            processCatalog(catalog);
        }
    }

    /**
     * Leaf catalogs become products. A child whose name equals the excluded name is skipped
     * together with its whole subtree, but a top-level catalog with that name is still walked.
     */
    private void processCatalog(final Catalog catalog) {
        if (catalog.getCatalog().size() == 0) {
            processProduct(catalog);
        } else {
            for (Catalog subcatalog : catalog.getCatalog()) {
                if (subcatalog.getName().equals("PaySafeCard")) continue;
                processCatalog(subcatalog);
            }
        }
    }

    private void processProduct(final Catalog catalog) {
        Parameters parameters = catalog.getParameters();
        // Leaves without a barcode parameter are dropped, so the list can be shorter than the
        // number of leaves.
        if (parameters.getBarcode() != null) {

            TPrepaidProduct product = new TPrepaidProduct(
                    catalog.getName(),
                    parameters);

            products.add(product);
        }
    }

    @Override
    public IPrepaidProducts.IPrepaidProduct[] getProducts() {
        // Returns a fresh array on each call; the product objects themselves are shared.
        return products.toArray(new IPrepaidProducts.IPrepaidProduct[products.size()]);
    }

    @Override
    public boolean isPriceInName() {
        return true;
    }

    private class TPrepaidProduct implements IPrepaidProducts.IPrepaidProduct {

        private final String barcode;
        private final String name;

        private final ArrayList<TPrepaidDenomination> denominations = new ArrayList<TPrepaidDenomination>();

        private TPrepaidProduct(final String name, final Parameters parameters) {

            this.barcode = parameters.getBarcode() != null ? parameters.getBarcode().getValue() : "";
            this.name = name != null ? name : "";

            // A product without a price gets one denomination of zero with no VAT.
            if (parameters.getPrice() == null) {
                this.denominations.add(new TPrepaidDenomination(this.barcode, TNumbersFactory.createNumber(TNumbersFactory.ZERO), null));
            } else {
                // The price is in hundredths, so 1000 gives 10; the VAT is taken as given and not
                // scaled.
                INumber amount = TNumbersFactory.createNumber(parameters.getPrice().getValue()).divideStd(TNumbersFactory.HUNDRED, 2);
                INumber vat = parameters.getVat() != null ? TNumbersFactory.createNumber(parameters.getVat().getValue()) : null;
                // Products whose name contains this text, in any letter case, get the fixed VAT
                // value 98.99 instead of the catalog's own VAT.
                if (this.name.toLowerCase().contains("paysafecard")) {
                    this.denominations.add(new TPrepaidDenomination(this.barcode, amount, TNumbersFactory.createNumber("98.99")));
                } else {
                    this.denominations.add(new TPrepaidDenomination(this.barcode, amount, vat));
                }
            }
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
        public IPrepaidProducts.IPrepaidDenomination[] getDenominations() {
            return denominations.toArray(new IPrepaidProducts.IPrepaidDenomination[denominations.size()]);
        }
    }

    private class TPrepaidDenomination implements IPrepaidProducts.IPrepaidDenomination {

        private final String barcode;
        private final INumber value;
        private final INumber vat;

        private TPrepaidDenomination(final String barcode, final INumber value, final INumber vat) {
            // A null barcode is stored as an empty string.
            this.barcode = barcode != null ? barcode : "";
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
