package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs reguły dla dowolnego produktu ze zbiory
 */
public interface ILoyaltyPointsAnyProductFromGroupRule extends ILoyaltyPointsRule {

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
     * Pobiera liczbę naliczanych punktów
     *
     * @return Ilość naliczania punktów za jeden produkt
     */
    INumber getPointsNumberForAnyProduct();

    /**
     * Pobiera grupę produktów objętych regułą naliczania punktów
     *
     * @return pobiera tablicę obiektów produktów objętych regułą naliczania
     * punktów
     */
    ILoyaltyPointsRule.ILoyaltyProductDef[] getProductGroup();
}
