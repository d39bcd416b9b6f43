package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Grants getPointsForValue points for each getValueForPoints of purchase value. Example: 1 point
 * per 10.00 gives 4 points at 45.00 with lprmAlwaysDown, or 5 points with lprmAlwaysUp. Each
 * min/max limit and date applies only when its isX flag is true.
 */
public interface ILoyaltyPointsProportionalRule extends ILoyaltyPointsRule {

    /**
     * Czy reguła ma ustawioną wartość minimalną
     *
     * @return
     */
    boolean isMinimalValue();

    /**
     * Wartość minimalna dla naliczenia punktów
     *
     * @return
     */
    INumber getMinimalValue();

    /**
     * Czy reguła ma ustawioną wartość maksymalną
     *
     * @return
     */
    boolean isMaximalValue();

    /**
     * Wartość maksymalna dla naliczenia punktów
     *
     * @return
     */
    INumber getMaximalValue();

    /**
     * Zwróc wartość, za kotrą naliczana jest ilość podnaczonych punktów
     *
     * @return
     */
    INumber getValueForPoints();

    /**
     * Zwręć ilość pinktów za uzyskaną wartość
     *
     * @return
     */
    INumber getPointsForValue();

    /**
     * Czy naliczać proporcjonalnie naliczać punkty
     *
     * @return
     */
    boolean isProgessiveCalculation();

    /**
     * Od jakich punktów liczyć dalsze punkty proporcjonalnie.
     *
     * @return
     */
    INumber getPointsOffset();

    /**
     * Zwróć sposób zaokrąglenia punktów
     *
     * @return
     */
    LoyaltyPointsRoundingMode getRoundingMode();

    /**
     * Czy wartość aktualnego pakietu jest wykluczona ze sprawdzania ograniczeń
     * min/max.
     *
     * @return
     */
    boolean isPackageValueExcluded();

    /**
     * Czy grupa produktów została wykluczona z naliczenia punktów.
     *
     * @param groupId
     * @return
     */
    boolean isGroupExcluded(UdrIdentifier groupId);

    /**
     * Czy reguła ma ustawioną wartość początkową
     *
     * @return
     */
    boolean isStartDate();
    
    /**
     * Zwróć datę początkową
     *
     * @return
     */
    IDateTime getStartDate();

    /**
     * Czy reguła ma ustawioną wartość końcową
     *
     * @return
     */
    boolean isEndDate();

    /**
     * Zwróć datę końcową
     *
     * @return
     */
    IDateTime getEndDate();
    
    /**
     * Czy należy naliczać punkty lojalnościowe także za pozycje podlegające grupie koncernowej
     * @return 
     */
    public boolean isCalculatePointsOnAccountMother();
    
    /**
     * Zwróć informację czy dla wartości min/max ma być wyłączona wartość pozycji, która daną reguła dotyczy
     * 
     * @return 
     */
    public boolean isMinMaxWithExcludedAsort();

    /**
     * Sposób zaokrąglenia punktów dla reguł ilościowoe
     */
    enum LoyaltyPointsRoundingMode {
        /**
         * lprmAlwaysDown truncates, lprmAlwaysUp rounds any fraction up, lprmMath rounds half up
         * and lprmFractional keeps the fraction.
         */
        lprmAlwaysDown,
        lprmAlwaysUp,
        lprmMath,
        lprmFractional
    };

}
