package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Rule that grants points for a set of products bought together. getStartDate and getEndDate count
 * only when the matching flag is true.
 */
public interface ILoyaltyPointsProductMixRule extends ILoyaltyPointsRule {
    
    /**
     * Czy reguła ma ustawioną datę początkową
     * @return 
     */
    boolean isStartDate();
    
    /**
     * Data początkowa.
     * @return 
     */
    IDateTime getStartDate();

    /**
     * Czy reguła ma ustawioną datę końcową.
     * @return 
     */
    boolean isEndDate();

    /**
     * Data końcowa.
     * @return 
     */
    IDateTime getEndDate();
    
    /**
     * Zwróć ilość punktów na zestaw produktów.
     * @return 
     */
    INumber getPointsNumberForMix();
    
    /**
     * Zwróc tablicę produktów
     * @return
     */
    ILoyaltyProductDef[] getProductMix();
    
    /**
     * Czy należy naliczać punkty lojalnościowe także za pozycje podlegające grupie koncernowej
     * @return 
     */
    boolean isCalculatePointsOnAccountMother();
}
