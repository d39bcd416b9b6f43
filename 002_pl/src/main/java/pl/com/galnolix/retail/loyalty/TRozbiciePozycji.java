/*
 * Groups the planned changes for splitting a receipt position into three lists: positions whose
 * quantity changes in place, positions to cancel, and positions to add.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TRozbiciePozycji {

    public ArrayList<TPozycjaDoZmiany> pozycjeDoZmianyIlosciList = new ArrayList<>();    
    public ArrayList<TPozycjaDoZmiany> pozycjeDoStornowaniaList = new ArrayList<>();    
    public ArrayList<TPozycjaDoZmiany> pozycjeDoDodaniaList = new ArrayList<>();
    /**
     * Limit on virtual split positions; TRozbiciePozycjiFunction.log warns when more than this
     * many exist.
     */
    public static final int maxRozbic = 30;

    public TRozbiciePozycji() {
    }

    /**
     * With czyNieRobicWybiorow set, the item's quantity is simply changed to newOnlineQuantity1.
     * Otherwise the item is cancelled through a zero-quantity entry and re-added with
     * newOnlineQuantity1 as a non-new entry. That entry is appended to the caller's list, which
     * this object then keeps and shares with the caller.
     */
    public TRozbiciePozycji(TPozycjaDoRabatuKwotowego itemNr1, INumber newOnlineQuantity1, ArrayList<TPozycjaDoZmiany> pozycjeDoDodaniaList, boolean czyNieRobicWybiorow) {
        TPozycjaDoZmiany poz1 = new TPozycjaDoZmiany(itemNr1.poz, itemNr1.uuId, newOnlineQuantity1, false);
        ArrayList<TPozycjaDoZmiany> listTmp1 = new ArrayList<>();
        ArrayList<TPozycjaDoZmiany> listTmp2 = new ArrayList<>();
        if (czyNieRobicWybiorow) {
            listTmp2.add(poz1);
        } else {
            listTmp1.add(new TPozycjaDoZmiany(itemNr1.poz, itemNr1.uuId, TNumbersFactory.ZERO, false));
            pozycjeDoDodaniaList.add(poz1);            
        }
        pozycjeDoZmianyIlosciList = listTmp2;
        pozycjeDoStornowaniaList = listTmp1;
        this.pozycjeDoDodaniaList = pozycjeDoDodaniaList;
    }
}
