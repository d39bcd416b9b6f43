/*
 * Keeps the bill items of a transaction set in two lists: all items, and those added since the
 * session list was last cleared. Each add overload builds one TBillItem and appends it to both
 * lists, and removal drops it from both. Totals, counts and iteration read only the full list.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TBillTransactionSet implements Iterable<TBillItem> {

    /**
     * Passed only into items built by the first add overload; clear resets it to 0.
     */
    int transactionSetId = 0;
    private ArrayList<TBillItem> positions = new ArrayList<TBillItem>();
    private ArrayList<TBillItem> currSessionPositions = new ArrayList<TBillItem>();  // positions added in current sales doc

    TBillTransactionSet() {
    }

    void clear() {
        transactionSetId = 0;
        positions.clear();
        currSessionPositions.clear();
    }

    /**
     * The full list is kept, so earlier items still count in the total.
     */
    void clearItemsAddedInThisNewBillSession() {
        currSessionPositions.clear();
    }

    /**
     * A new array, so later adds or removes do not change it.
     */
    TBillItem[] getItemsAddedInThisNewBillSession() {
        TBillItem[] ret = new TBillItem[currSessionPositions.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = currSessionPositions.get(i);
        }
        return ret;
    }

    void addBillPosition(TEposSession session, TBillBirdUpperCommunication.ITransactionOpen openTran, TBillBirdUpperCommunication.IAssignProductAnswer assignProd,
            int transactionId, INumber baseValue, INumber interest, INumber commission, INumber totalValue, String service) {
        TBillItem newItem = new TBillItem(openTran, assignProd, transactionId, transactionSetId, session, baseValue, interest, commission, totalValue, service);
        positions.add(newItem);
        currSessionPositions.add(newItem);
    }

    void addBillPosition(TEposSession session, TBillBirdUpperCommunication.IProductAuthorizationAnswer packet5,
            INumber baseValue, INumber interest, INumber commission, INumber totalValue, String service) {
        TBillItem newItem = new TBillItem(packet5, session, baseValue, interest, commission, totalValue, service);
        positions.add(newItem);
        currSessionPositions.add(newItem);
    }

    /**
     * ArrayList.remove matches by equals and drops only the first match per list; an absent item
     * is ignored.
     */
    void removeBillPosition(TBillItem billItem) {
        positions.remove(billItem);
        currSessionPositions.remove(billItem);
    }

    INumber getTotalValue() {
        // Starting at ZERO makes an empty set total zero.
        INumber ret = TNumbersFactory.ZERO;
        for (TBillItem it : positions) {
            ret = ret.add(it.getValue());
        }
        return ret;
    }

    int getBillCount() {
        return positions.size();
    }

    @Override
    public Iterator<TBillItem> iterator() {
        return positions.iterator();
    }
};
