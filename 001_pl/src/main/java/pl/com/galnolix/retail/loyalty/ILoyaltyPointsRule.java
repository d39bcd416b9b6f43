package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs podstawowej reguły lojalnościowej
 */
public interface ILoyaltyPointsRule {

    /**
     * Pobiera nazwę reguły naliczania punktów
     *
     * @return nazwa reguły naliczania punktów
     */
    String getRuleName();

    /**
     * Pobiera identyfikator reguły
     *
     * @return identyfikator reguły
     */
    UdrIdentifier getRuleId();

    /**
     * Product together with the quantity it contributes to a rule.
     */
    public interface ILoyaltyProductDef {

        UdrIdentifier getProductId();

        INumber getProductQuantity();
    }
}
