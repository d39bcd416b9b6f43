/*
 * Holds one line read from a stocktaking device: barcode, counted quantity, one price and a
 * product name, all filled through setters. Every retail and purchase value getter, with or
 * without discount, returns the same Price wrapper, so one amount answers them all. addQuantity
 * lets TStocktakingImportDocEdi.pack sum the counts of lines that share a barcode.
 */
package pl.com.galnolix.retail.stocktaking;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.documentimport.IDocumentEdiItem;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TStocktakingImportDocEdiItem implements IDocumentEdiItem {
    private String barcode = "";
    /**
     * Starting at zero lets addQuantity work on an item whose quantity was never set.
     */
    private INumber quantity = TNumbersFactory.ZERO;
    /**
     * An item without setPrice still answers the value getters with a zero brutto price.
     */
    private Price price = new Price((TNumbersFactory.ZERO));
    private String productName = "";

    void addQuantity(INumber q) {
        // Stores the result of add, so quantity 2 plus 3 leaves the item holding 5.
        quantity = quantity.add(q);
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    @Override
    public IPriceValueInfo getOrignalRetailValueAfterDiscount() {
        // Returns the same object as the other seven value getters, so discount and retail versus
        // purchase make no difference to the amount.
        return price;
    }

    @Override
    public IPriceValueInfo getOriginalRetailValue() {
        return price;
    }

    @Override
    public IDiscount getDiscount() {
        return null;
    }

    @Override
    public IPriceValueInfo getOriginalPurchaseValueAfterDiscount() {
        return price;
    }

    @Override
    public IPriceValueInfo getOriginalPurchaseValue() {
        return price;
    }

    @Override
    public INumber getOriginalQuantity() {
        // Stays null; the counted amount is available only through getQuantity.
        return null;
    }

    @Override
    public String getPkwiu() {
        return null;
    }

    @Override
    public String getProductId() {
        return null;
    }

    @Override
    public String getProductGroup() {
        return null;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    @Override
    public IPriceValueInfo getRetailValueAfterDiscount() {
        return price;
    }

    @Override
    public IPriceValueInfo getRetailValue() {
        return price;
    }

    @Override
    public IPriceValueInfo getPurchaseValueAfterDiscount() {
        return price;
    }

    @Override
    public IPriceValueInfo getPurchaseValue() {
        return price;
    }

    @Override
    public INumber getQuantity() {
        return quantity;
    }

    @Override
    public IVatRate getVatRate() {
        return null;
    }

    @Override
    public String getUnitName() {
        return null;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setPrice(INumber price) {
        // Wraps the number in a new Price, so the previous wrapper handed out by the getters keeps
        // its old value.
        this.price = new Price(price);
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(INumber quantity) {
        this.quantity = quantity;
    }    

    @Override
    public IPriceValueInfo getRetailPirceValue() {
        return null;
    }

    @Override
    public UdrIdentifier getDbId() {
        return UdrFactory.createNullIdentifier();
    }
 
    /**
     * Reports its number as a gross (brutto) price, never as a net one.
     */
    private static class Price implements IPriceValueInfo {

        private INumber price = null;

        private Price(INumber price) {
            this.price = price;
        }
        
        @Override
        public INumber getValue() {
            return price;
        }

        @Override
        public boolean isPrice() {
            return true;
        }

        @Override
        public boolean isBrutto() {
            return true;
        }
        
    }
}
