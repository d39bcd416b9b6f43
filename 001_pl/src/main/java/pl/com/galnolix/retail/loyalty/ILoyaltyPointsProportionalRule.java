package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Inerferjs reguły proporcjonalnej
 */
public interface ILoyaltyPointsProportionalRule extends ILoyaltyPointsRule {

    /**
     * How the computed point count is rounded; lprmFractional presumably keeps fractions.
     */
    public enum LoyaltyPointsRoundingMode {

        /**
         * Constants are named as they stand; order may matter if stored by ordinal.
         */
        lprmAlwaysDown,
        lprmAlwaysUp,
        lprmMath,
        lprmFractional
    };

    /**
     * Sprawdza czy zdefiniowano minimalną kwotę brutto za którą naliczane są
     * punkty
     *
     * @return prawda gdy zdefiniowano minimalną kwotę brutto za którą naliczane
     * sa punkty
     */
    boolean isMinimalValue();

    /**
     * Pobiera minimalną kwotę brutto za którą naliczane są punkty
     *
     * @return minimalna kwota brutto
     */
    INumber getMinimalValue();

    /**
     * Sprawdza czy zdefiniowano maksymalną kwotę brutto do której naliczane są
     * punkty
     *
     * @return prawda gdy zdefiniowano maksymalną kwotę brutto do której
     * naliczane są punkty
     */
    boolean isMaximalValue();

    /**
     * Pobiera maksymalną kwotę brutto do której naliczane są punkty
     *
     * @return maksymalna kwota brutto
     */
    INumber getMaximalValue();

    /**
     * Pobiera ilość kwoty brutto za którą naliczany jest jeden punkt
     *
     * @return ilość kwoty brutto za którą naliczany jest jeden punkt
     */
    INumber getValueForPoint();

    /**
     * Sprawdza czy punkty naliczane są progresywnie
     *
     * @return prawda, gdy punkty naliczane są progresywnie
     */
    boolean isProgessiveCalculation();

    /**
     * Pobiera przesunięcie naliczania punktów
     *
     * @return offset liczony w ilości naliczonych punktów przed pierwszym
     * naliczonym punktem
     */
    INumber getPointsOffset();

    /**
     * Pobiera sposób zaokrąglania punktów
     *
     * @return rodzaj zaokrąglenia liczby punktów po wyliczeniu
     */
    ILoyaltyPointsProportionalRule.LoyaltyPointsRoundingMode getRoundingMode();

    /**
     * Czy pomijać produkty pakietowe
     *
     * @return prawda, gdy produkty pakietowe sa pomijane
     */
    boolean isPackageValueExcluded();

    /**
     * Czy grupa jest objęta regułą proporcjonalną
     *
     * @param groupId - identyfikator grupy
     * @return prawda, gdy grupa jest wykluczona z obowiązywania reguły
     */
    boolean isGroupExcluded(UdrIdentifier groupId);
}
