package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs reguły zestawu wielu produktów
 */
public interface ILoyaltyPointsProductMixRule extends ILoyaltyPointsRule {

    /**
     * Sprawdza czy zdefiniowano datę początku ważności
     *
     * @return prawda gdy zdefiniowano datę początku ważności
     */
    boolean isStartDate();

    /**
     * Pobiera datę początku ważności
     *
     * @return data początku ważności
     */
    IDateTime getStartDate();

    /**
     * Sprawdza czy zdefiniowano datę końca ważności
     *
     * @return prawda gdy zdefiniowano datę końca ważności
     */
    boolean isEndDate();

    /**
     * Pobiera datę końca ważności
     *
     * @return data końca ważności
     */
    IDateTime getEndDate();

    /**
     * Pobiera liczbę naliczanych punktów za cały produktmix
     *
     * @return Ilość naliczanych punktów za produktmix
     */
    INumber getPointsNumberForMix();

    /**
     * Pobiera produktmix objęty regułą naliczania punktów
     *
     * @return pobiera tablicę obiektów produktów objętych regułą naliczania
     * punktów
     */
    ILoyaltyPointsRule.ILoyaltyProductDef[] getProductMix();
}
