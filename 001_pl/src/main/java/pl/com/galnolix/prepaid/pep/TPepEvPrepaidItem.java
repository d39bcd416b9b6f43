/*
 * Holds the state of one prepaid sale line across the authorization steps: barcode, name, id,
 * payment, receipt number, decrypted telecode and the result objects from steps 01 to 03. Getters
 * prefer server data once it is set: name and value come from the step 02 result, and the
 * transaction id comes from step 03. Before that, they fall back to the local name, zero and -1.
 * clear resets every field so the object can serve another sale.
 */
package pl.com.galnolix.prepaid.pep;

import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Element elementu doładowywanego (niezależnie czy doładowanie czy pakiet)
 *
 */
class TPepEvPrepaidItem implements
        IPrepaidItem.IPrepaidItemPrepaid {

    // numer transakcji z kasy (w raz ze wszystkimi elementami)
    int receiptNo;
    //
    // wartości
    String barcode = "";
    String name = "";

    UdrIdentifier id = null;
    IPrepaidSession.EPrepaidSessionPayment payment = null;
    //
    // odszyfrowany telekod
    String decryptedTelecode;
    //
    // akceptowanie transakcji
    TPepEvCommClient.TResultGetPrepaidProductEntries ans01 = null;
    TPepEvCommClient.TResultPreparePrepaidAuthorization ans02 = null;
    TPepEvCommClient.TResultPrepaidAuthorization ans03 = null;

    /**
     * decryptedTelecode becomes an empty string here, while a fresh object starts with null, so
     * only a cleared item can have its telecode length read safely.
     */
    void clear() {
        barcode = "";
        name = "";
        id = null;
        payment = null;
        receiptNo = 0;
        decryptedTelecode = "";
        //
        ans01 = null;
        ans02 = null;
        ans03 = null;
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    @Override
    public String getProductName() {
        if (ans02 != null) {
            return ans02.print_text;
        } else {
            return name;
        }
    }

    @Override
    public UdrIdentifier getId() {
        return id;
    }

    @Override
    public IPrepaidItem.EPrepaidItemType getType() {
        return IPrepaidItem.EPrepaidItemType.sp_Prepaid;
    }

    @Override
    public INumber getValue() {
        if (ans02 != null) {
            return ans02.amount;
        } else {
            return TNumbersFactory.ZERO;
        }
    }

    @Override
    public int getTransactionId() {
        if (ans03 == null) {
            return -1;
        }
        return ans03.transaction_id;
    }

    @Override
    public IPrepaidSession.EPrepaidSessionPayment getPayment() {
        return payment;
    }
}
