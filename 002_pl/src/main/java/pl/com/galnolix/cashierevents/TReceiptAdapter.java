/*
 * Wraps a sale transaction as an ICashierEventsReceipt by copying its non-storno lines and its
 * totals once, at construction. Line data is read from ISaleTransactionInfo into private item
 * objects. The customer, receipt id, card and discounted total are read from the stored
 * transaction on each call. A null transaction yields an empty receipt with zero totals.
 */
package pl.com.galnolix.cashierevents;

import java.util.ArrayList;

import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IProductGroup;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TReceiptAdapter implements ICashierEventsReceipt{

    private TCashierEventsReceiptItem[] tItems;
    private ISaleTransactionInfo trInfo;
    private INumber totalBrutto;
    private INumber totalDiscountValue;
    /**
     * Only the two-argument constructor sets this; the other constructor leaves it false.
     */
    private boolean locIsInLoyaltyMode = false;

    public TReceiptAdapter(ISaleTransactionInfo saleTransactionInfo, boolean isInLoyaltyMode) {
        locIsInLoyaltyMode = isInLoyaltyMode;
        init(saleTransactionInfo);
    }
    
    public TReceiptAdapter(ISaleTransactionInfo saleTransactionInfo) {
        init(saleTransactionInfo);
    }

    private void init(ISaleTransactionInfo saleTransactionInfo) {
            
        // With no transaction, trInfo stays null, so getCustomer, getReceiptId,
        // getTotalValueDiscounted and getCustomerCard need an adapter built from a real
        // transaction.
        if (saleTransactionInfo == null) {
            tItems = new TCashierEventsReceiptItem[0];
            trInfo = null;
            totalBrutto = TNumbersFactory.ZERO;
            totalDiscountValue = TNumbersFactory.ZERO;
        } else {
            ArrayList<TCashierEventsReceiptItem> items = new ArrayList<TCashierEventsReceiptItem>();

            // Storno lines are skipped. A line whose reads throw ELoyaltyException is dropped
            // after its stack trace is printed, and the loop continues with the next index.
            for (int idx = 0; idx < saleTransactionInfo.getItemsCount(); idx++) {
                try {
                    if (!saleTransactionInfo.isItemStorno(idx)) {
                        TCashierEventsReceiptItem newItem = new TCashierEventsReceiptItem();

                        newItem.barcode = saleTransactionInfo.getItemProductDefaultBarcode(idx);
                        // The line discount is base value minus actual value: base 10.00 and value
                        // 8.50 give 1.50, which getValue later subtracts from quantity × base
                        // price.
                        newItem.discountValue = saleTransactionInfo.getItemBaseValue(idx).subtract(saleTransactionInfo.getItemValue(idx));
                        newItem.isPackage = saleTransactionInfo.getItemProductType(idx) == IProduct.ProductType.PACKAGE;
                        newItem.name = saleTransactionInfo.getItemProductName(idx);
                        // Every line gets the same posId, parsed from the transaction's ECR number
                        // with 0 passed as the second argument of TTools.parseInt.
                        newItem.posId = TTools.parseInt(saleTransactionInfo.getEcrNumber(), 0);
                        newItem.price = saleTransactionInfo.getItemBasePrice(idx);
                        newItem.quantity = saleTransactionInfo.getItemQuantity(idx);
                        newItem.vatRate = saleTransactionInfo.getItemProductVatRate(idx);

                        newItem.locUn = saleTransactionInfo.getItemProductUnitName(idx);
                        newItem.locPg = saleTransactionInfo.getItemProductGroup(idx);
                        newItem.locBaseValue = saleTransactionInfo.getItemBaseValue(idx);
                        newItem.locProductExternalId = saleTransactionInfo.getItemProductExternalId(idx);
                        newItem.descriptionTab = saleTransactionInfo.getItemProductDescriptionTab(idx);
                        newItem.isReturn = saleTransactionInfo.isItemReturn(idx);

                        items.add(newItem);
                    }
                } catch (ELoyaltyException e) {
                    e.printStackTrace();
                }
            }
            tItems = items.toArray(new TCashierEventsReceiptItem[items.size()]);
            this.trInfo = saleTransactionInfo;
            // Package values are added on top of the transaction value; for example, 20.00 plus
            // 0.50 of packages gives 20.50.
            this.totalBrutto = this.trInfo.getTransactionValue().add(this.trInfo.getTransactionPackagesValue());
            this.totalDiscountValue = this.trInfo.getValueDiscount();
        }
    }
    
    public ICashierEventsReceiptItem[] getItems() {
        // Returns the internal array itself, so all callers share one array.
        return tItems;
    }

    public INumber getTotalBrutto() {
        return totalBrutto;
    }

    public INumber getDiscountValuePerReceipt() {
        return totalDiscountValue;
    }

    public ICustomer getCustomer() {
        return trInfo.getCustomer();
    }

    public String getReceiptId() {
        return trInfo.getSystemNumber();
    }

    public INumber getTotalValueDiscounted() {
        // Computed on each call from the transaction: base value 100.00 and value 92.50 give 7.50.
        return trInfo.getTransactionBaseValue().subtract(trInfo.getTransactionValue());
    }
    
    public String getCustomerCard() {
        return trInfo.getCustomerCard();
    }

    public boolean isInLoyaltyMode() {
        return locIsInLoyaltyMode;
    }
		
    /**
     * Its fields are filled by init and never changed afterwards. Unlike the event-built receipt
     * line, it also carries the base value, product data and description lines.
     */
    private class TCashierEventsReceiptItem implements ICashierEventsReceiptItem {

        private int posId = 0;
        private String barcode = "";    
        private String name = ""; 
        private INumber quantity = TNumbersFactory.ZERO; 
        private INumber price = TNumbersFactory.ZERO; 
        private INumber discountValue = TNumbersFactory.ZERO;      
        private IVatRate vatRate = null;  
        private IUnitName locUn = null;
        private IProductGroup locPg = null;
        private INumber locBaseValue = null;    
        private String locProductExternalId = "";      
        private boolean isPackage = false;
        private String[] descriptionTab = new String[0];
        private boolean isReturn = false;
        
        public String getBarcode() {
            return barcode;
        }

        public String getName() {
            return name;
        }

        public int getPosId() {
            return posId;
        }

        public INumber getPrice() {
            return price;
        }

        public INumber getQuantity() {
            return quantity;
        }

        public IVatRate getVatRate() {
            return vatRate;
        }

        public INumber getDiscountValue() {
            return discountValue;
        }

        public INumber getValue() {
            // Quantity times base price, rounded with round(2), minus the discount: 2 × 5.00 =
            // 10.00, minus 1.50 gives 8.50.
            return quantity.multiply(price).round(2).subtract(discountValue);
        }

        public boolean isPackage() {
            return isPackage;
        }

        public String toString() {
            return String.format("posId: %d\n   barcode: %s\n   name: %s\n   quantity: %s\n   price: %s\n   discountValue: %s\n   vatRate: %s\n   isPackage: %s\n", 
                                 posId, barcode, name, quantity.toStringFormatted("0.00") ,price.toStringFormatted("0.00"), discountValue.toStringFormatted("0.00"), vatRate.getName(), isPackage);
        }

        public INumber getBaseValue() {
            // The transaction's item base value, the same figure the line discount was derived
            // from.
            return locBaseValue;
        }

        public String getProductExternalId() {
            return locProductExternalId;
        }

        public IProductGroup getProductGroup() {
            return locPg;
        }

        public IUnitName getUnitName() {
            return locUn;
        }

        public String[] getDescriptionTab() {
            return descriptionTab;
        }

        public boolean isReturn() {
            return isReturn;
        }
    }    
}
