/*
 * Pairs one discount computed by a rule with the receipt items it covers and an optional quantity
 * to split.
 */
package pl.com.galnolix.retail.loyalty.pcl.calculate;

import java.util.ArrayList;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Rabat i pozycje ktore zostaly do niego wykorzystane
 *
 */
public class TRabatObliczonyPrzezRegule {
        
    /**
     * Zero by default. A positive value makes rozbijPozycje split items: for a rate discount, the
     * first item is split to this quantity; for a value discount, the list is narrowed to the
     * position with exactly this quantity.
     */
    private INumber iloscDoRozbicia = TNumbersFactory.ZERO;
    private IDiscount discount = null;
    /**
     * The list is stored and returned by reference, so a caller that adds, removes or changes
     * positions through the getter alters this object directly.
     */
    private ArrayList<TPozycjaDoRabWyzw> pozycjaDoRabatu = new ArrayList<TPozycjaDoRabWyzw>();

    public TRabatObliczonyPrzezRegule(IDiscount discount, ArrayList<TPozycjaDoRabWyzw> pozycjaDoRabatu) {
        this.discount = discount;
        this.pozycjaDoRabatu = pozycjaDoRabatu;
    }

    public IDiscount getDiscount() {
        return discount;
    }

    public ArrayList<TPozycjaDoRabWyzw> getPozycjaDoRabatu() {
        return pozycjaDoRabatu;
    }

    public void setPozycjaDoRabatu(ArrayList<TPozycjaDoRabWyzw> pozycjaDoRabatu) {
        this.pozycjaDoRabatu = pozycjaDoRabatu;
    }

    public INumber getIloscDoRozbicia() {
        return iloscDoRozbicia;
    }

    public void setIloscDoRozbicia(INumber iloscDoRozbicia) {
        this.iloscDoRozbicia = iloscDoRozbicia;
    }
}
