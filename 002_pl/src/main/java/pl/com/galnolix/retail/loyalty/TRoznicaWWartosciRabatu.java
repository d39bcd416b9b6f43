/*
 * Holds a discounted value, a discount amount and the indexes of the receipt positions it applies
 * to. All three are set at construction, and the class offers only getters.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TRoznicaWWartosciRabatu {

    private INumber discountValue = TNumbersFactory.ZERO;
    private INumber discountedValue = TNumbersFactory.ZERO;
    private ArrayList<Integer> itemIndexList = new ArrayList<>();//RABATOWANE ITEM POZ
    
    public TRoznicaWWartosciRabatu(INumber aDiscountedValue, INumber aDiscountValue, ArrayList<Integer> aItemIndexList) {
        discountedValue = aDiscountedValue;
        discountValue = aDiscountValue;
        itemIndexList = aItemIndexList;
    }
    
    public INumber getDiscountValue() {
        return discountValue;
    }
    
    public INumber getDiscountedValue() {
        return discountedValue;
    }
    
    /**
     * Returns the same list that was passed to the constructor, so changes made through it are
     * seen by everyone holding that list.
     */
    public ArrayList<Integer> getItemIndexList() {
        return itemIndexList;
    }
    
}
