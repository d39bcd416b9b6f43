package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Rule that grants a fixed number of points for any product in the listed groups; each date is
 * used only when its isXDate flag is true.
 */
public interface ILoyaltyPointsAnyProductFromGroupRule extends ILoyaltyPointsRule {
    
    /**
     * Czy reguła ma ustawioną datę początkową
     * @return 
     */
    boolean isStartDate();
    
    /**
     * Data początkowa
     * @return 
     */
    IDateTime getStartDate();

    /**
     * Czy reguła ma ustawioną datę końcową
     * @return 
     */
    boolean isEndDate();
    
    /**
     * Data końcowa
     * @return 
     */
    IDateTime getEndDate();

    /**
     * Zwróć ilość punktów na dowolny produkt.
     * @return 
     */
    INumber getPointsNumberForAnyProduct();

    /**
     * Zwróc tablicę grup.
     * @return 
     */
    ILoyaltyProductDef[] getProductGroup();
    
    /**
     * Czy należy naliczać punkty lojalnościowe także za pozycje podlegające grupie koncernowej
     * @return 
     */
    boolean isCalculatePointsOnAccountMother();
}
