package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Result of a points calculation, covering the transaction totals, income and outcome points, and
 * the balance.
 */
public interface ILoyaltyPointsInfo {

    /**
     * Pobierz ilość punktów na transakcję.
     *
     * @return
     */
    INumber getTransactionPoints();

    /**
     * Pobierz ilość punktów wchodzących.
     *
     * @return
     */
    INumber getTransactionIncomePoints();

    /**
     * Pobierz ilość punktów schodzących.
     *
     * @return
     */
    INumber getTransactionOutcomePoints();

    /**
     * Pobierz strukturę zawierającą szczegóły przepracowanych reguł promocyjnych 
     * dla przesłanej transakcji.
     * @return 
     */
    UdrStruct getTransactionPointsDetails();

    /**
     * Zwróć bieżący stan punktów klienta.
     *
     * @return
     */
    INumber getAccountBalance();

    /**
     * Zwróć informację o typie wiadomości
     *
     * @return
     */
    ILoyaltyMessage[] getMessage();

    /**
     * Czy narzędzie loyalty wyliczyło rzeczywiście zero punktów. Jeśli tak
     * to można uruchomić dodatkowo lokalne liczenie punktów.
     * @return 
     */
    boolean isCalculatedZeroPoints();
    
    /**
     * Ilość punktów obliczona także dla pozycji podlegających grupie koncernowej
     * @return 
     */
    INumber getTransactionPointsOnAccountMother();
}
