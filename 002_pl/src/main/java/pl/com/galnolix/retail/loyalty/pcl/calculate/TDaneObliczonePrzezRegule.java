/*
 * Holds what one rule computed: its discounts with the positions each applies to, the positions
 * that triggered it, and its firing count and limit. Callers ask whether a UUID already takes
 * part, look up trigger positions by index, and check for one shared percentage.
 */
package pl.com.galnolix.retail.loyalty.pcl.calculate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.utilities.numbers.INumber;

public class TDaneObliczonePrzezRegule {

    private ArrayList<TRabatObliczonyPrzezRegule> rabatList = new ArrayList<TRabatObliczonyPrzezRegule>();
    private ArrayList<TPozycjaDoRabWyzw> pozycjeDoWyzwalaczaList = new ArrayList<TPozycjaDoRabWyzw>();
    private int iloscZadzialanReguly = 0;
    private int limitZadzialanReguly = 0;

    /**
     * Keeps the passed lists themselves, not copies. Changes made by the caller, or through the
     * getters, therefore show up here.
     */
    public TDaneObliczonePrzezRegule(ArrayList<TRabatObliczonyPrzezRegule> rabatList, ArrayList<TPozycjaDoRabWyzw> pozycjaDoWyzwalaczaList, int iloscZadzialanReguly, int limitZadzialanReguly) {
        this.rabatList = rabatList;
        this.pozycjeDoWyzwalaczaList = pozycjaDoWyzwalaczaList;
        this.iloscZadzialanReguly = iloscZadzialanReguly;
        this.limitZadzialanReguly = limitZadzialanReguly;
    }

    public ArrayList<TRabatObliczonyPrzezRegule> getRabatList() {
        return rabatList;
    }

    public void setRabatList(ArrayList<TRabatObliczonyPrzezRegule> rabatList) {
        this.rabatList = rabatList;
    }

    public void setPozycjeDoWyzwalaczaList(ArrayList<TPozycjaDoRabWyzw> pozycjeDoWyzwalaczaList) {
        this.pozycjeDoWyzwalaczaList = pozycjeDoWyzwalaczaList;
    }

    public ArrayList<TPozycjaDoRabWyzw> getPozycjeDoWyzwalaczaList() {
        return pozycjeDoWyzwalaczaList;
    }

    /**
     * Compares each position UUID's string form with the given text, checking discounted positions
     * first and then trigger positions. It returns true on the first match and false if nothing
     * matches.
     */
    public boolean containsUUID(String uuid) {
        for (TRabatObliczonyPrzezRegule r : rabatList) {
            for (TPozycjaDoRabWyzw pozycjaDoRabWyzw : r.getPozycjaDoRabatu()) {
                if (pozycjaDoRabWyzw.getUuid().toString().equals(uuid)) {
                    return true;
                }
            }
        }
        for (TPozycjaDoRabWyzw uuidContainer2 : pozycjeDoWyzwalaczaList) {
            if (uuidContainer2.getUuid().toString().equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    public HashMap<Integer, TPozycjaDoRabWyzw> getPozycjeDoWyzwalaczaAsMap() {
        HashMap<Integer, TPozycjaDoRabWyzw> result = new HashMap<Integer, TPozycjaDoRabWyzw>();
        for (TPozycjaDoRabWyzw pozWyzw : this.pozycjeDoWyzwalaczaList) {
            // Keys are position indexes. If two trigger positions share an index, the later one in
            // the list replaces the earlier.
            result.put(pozWyzw.getIndex(), pozWyzw);
        }
        return result;
    }

    public int getIloscZadzialanReguly() {
        return iloscZadzialanReguly;
    }

    public int getLimitZadzialanReguly() {
        return limitZadzialanReguly;
    }

    /**
     * Returns the common rate only when every discount has type RATE and all the values are equal
     * under INumber's equals and hashCode. For example, rates 10 and 10 give 10, while 10 and 15
     * give null. Any non-rate discount, or an empty list, also gives null.
     */
    public INumber getTakiSamRabatProcentowy() {
        HashSet<INumber> res = new HashSet<INumber>();
        for (TRabatObliczonyPrzezRegule r : rabatList) {
            if (r.getDiscount().getType() == IDiscount.DiscountType.RATE) {
                res.add(r.getDiscount().getValue());
                if (res.size() > 1) {
                    return null;
                }
            } else {
                return null;
            }
        }
        if (res.size() == 1) {
            return res.iterator().next();
        } else {
            return null;
        }

    }

    /**
     * Prints each discount's value to standard output, followed by its positions indented by three
     * spaces.
     */
    public void debug() {
        for (TRabatObliczonyPrzezRegule rabatObliczonyPrzezRegule : getRabatList()) {
            System.out.println("Oczekiwana wartość rabatu: " + rabatObliczonyPrzezRegule.getDiscount().getValue());
            for (TPozycjaDoRabWyzw pozycjaDoRabWyzw : rabatObliczonyPrzezRegule.getPozycjaDoRabatu()) {
                pozycjaDoRabWyzw.debug("   ");
            }
        }
    }
}
