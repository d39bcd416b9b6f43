/*
 * Presents the lines read from a stocktaking device as an EDI document of the inventory type.
 * Items come in through the constructor or addItem, and pack merges lines with the same barcode
 * into one line with the summed quantity. Header data such as number, dates, payment and sender or
 * recipient details is absent: those getters return null or an empty string, and only the item
 * count and item access reflect real content.
 */
package pl.com.galnolix.retail.stocktaking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import pl.com.galnolix.retail.documentimport.EDocumentEdiException;
import pl.com.galnolix.retail.documentimport.IDocumentEdiData;
import pl.com.galnolix.retail.documentimport.IDocumentEdiItem;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TStocktakingImportDocEdi implements IDocumentEdiData {
    private ArrayList<TStocktakingImportDocEdiItem> docItems = null;
    
    /**
     * Copies the varargs into a new ArrayList because Arrays.asList is fixed in size and addItem
     * and pack must be able to change the list.
     */
    TStocktakingImportDocEdi(TStocktakingImportDocEdiItem... items) { 
        docItems = new ArrayList<TStocktakingImportDocEdiItem>(Arrays.asList(items));
    }
    
    TStocktakingImportDocEdi() {
        docItems = new ArrayList<TStocktakingImportDocEdiItem>();
    }

    /**
     * Keeps one item per barcode, the last one met, carrying the sum of all quantities for that
     * barcode. Example: A("590", 2) then B("590", 3) leaves only B with quantity 5, plus B's price
     * and name. The resulting order follows the HashMap, not the scan order, and the surviving
     * item objects are changed in place.
     */
    synchronized void pack() {
        HashMap<String, TStocktakingImportDocEdiItem> hm = new HashMap<String, TStocktakingImportDocEdiItem>();
        
        for (TStocktakingImportDocEdiItem i: this.docItems) {
            // Lines with an empty barcode are merged with one another like any other shared value.
            TStocktakingImportDocEdiItem o = hm.get(i.getBarcode());
            if (o != null) {
                i.addQuantity(o.getQuantity());
            }
            hm.put(i.getBarcode(), i);
        }
        
        ArrayList<TStocktakingImportDocEdiItem> al = new ArrayList<TStocktakingImportDocEdiItem>(hm.values().size());
        // addAll returns false only when the map is empty, in which case docItems was already
        // empty and is kept.
        if (al.addAll(hm.values())) {
            docItems = al;
        }
    }
    
    void addItem(TStocktakingImportDocEdiItem item) {
        docItems.add(item);
    }
    
    @Override
    public void close() {
        // do nothing
    }

    @Override
    public EdiDocumentType getType() {
        return EdiDocumentType.edtInwentaryzator;
    }

    /**
     * Returns null, as do the other header getters below apart from the description and author id,
     * which return an empty string; callers reading these fields get no data.
     */
    @Override
    public String getDocumentNumber() {
        return null;
    }

    @Override
    public IDateTime getLastUpdateTime() {
        // Builds a new value on every call instead of storing one with the document.
        return TDateTimeFactory.createDateTime();
    }

    @Override
    public IDateTime getDocumentDate() {
        return null;
    }

    @Override
    public IDateTime getPaymentDate() {
        return null;
    }

    @Override
    public IPaymentForm.PaymentType getPaymentType() {
        return null;
    }

    @Override
    public String getSenderStoreChainNuber() {
        return null;
    }

    @Override
    public String getSenderName() {
        return null;
    }

    @Override
    public String getSenderStreet() {
        return null;
    }

    @Override
    public String getSenderPostalCode() {
        return null;
    }

    @Override
    public String getSenderTown() {
        return null;
    }

    @Override
    public String getSenderPhoneNumber() {
        return null;
    }

    @Override
    public String getSenderBankingAccount() {
        return null;
    }

    @Override
    public String getRecipientStoreChainNuber() {
        return null;
    }

    @Override
    public String getRecipientName() {
        return null;
    }

    @Override
    public String getRecipientStreet() {
        return null;
    }

    @Override
    public String getRecipientPostalCode() {
        return null;
    }

    @Override
    public String getRecipientTown() {
        return null;
    }

    @Override
    public String getRecipientPhoneNumber() {
        return null;
    }

    @Override
    public String getRecipientBankingAccount() {
        return null;
    }

    @Override
    public String getSenderNip() {
        return null;
    }

    @Override
    public String getRecipientNip() {
        return null;
    }

    @Override
    public String getDocumentDescription() {
        return "";
    }

    @Override
    public int getItemCount() {
        return docItems.size();
    }

    @Override
    public IDocumentEdiItem getItem(int itemNumber) throws EDocumentEdiException {
        try {
            // Valid indexes run from 0 to getItemCount() - 1; the list's own exception is turned
            // into the document exception the interface declares.
            return docItems.get(itemNumber);
        } catch (IndexOutOfBoundsException e) {
            throw new EDocumentEdiException("Brak pozycji dokumentu z inwentaryzatora", e);
        }
    }

    @Override
    public boolean isChangedByFifo() {
        return false;
    }

    @Override
    public UdrIdentifier getCustomerId() {
        // Returns a null identifier object rather than a Java null.
        return UdrFactory.createNullIdentifier();
    }

    @Override
    public String getAuthorExternalId() {
        return "";
    }

    @Override
    public String getEdiOrginalClearedDocumentNumber() {
        return null;
    }

    @Override
    public String getClearedDocumentNumber() {
        return null;
    }

    @Override
    public boolean isActive() {
        return false;
    }    

}
