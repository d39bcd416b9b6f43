package pl.com.galnolix.retail.loyalty.pcl.online.rule;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyCheckerRule;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa metod statycznych zawierająca funckcjnoaność obliczeń regulowanych przez systemem
 * programu lojalnościowego PCL Online
 *
 */
public class TPCLoyaltyRuleOnline {

    /**
     * 
     * Tworzy obiekt przechowujący szczegóły zastosowania regułt rabat za punkty do transakcji sprzedaży
     * 
     * @param rule				         Obiekt reguły zawierający parametry reguły
     * @param discountSetter             Przekazywany obiekt klasy ILoyaltyDiscountSetter do wyznaczania wartości wejściowych do
     *                                   metod obliczających wartości atrybutów reguły
     * @param discountMax	             Dostępna liczba punktów <br>
     * @param discountForPoints          Obiekt interfejsu IPCLoyaltyDiscountForPoints
     * @param amountRoundMethod          Przekazywana metoda zaokrąglania rabatu udzielanego do pozycji.
     * @throws Exception Złapany wyjątek <br>
     *
     **/
    public static IWebLoyaltyCheckerRule.IWebLoyaltyCheckerRuleRabatZaPunkty createRuleDiscountForPoints(
	    IWebLoyaltyDiscountRule rule,
	    ILoyaltyDiscountSetter discountSetter,
	    INumber discountMax,
	    IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints discountForPoints,
	    TDiscountRoundup.ValueDiscountPriceRoundup amountRoundMethod) throws Exception {

	// Delegates to the package-private implementation. Any Exception it throws (for example a zero
	// 'number1' in the rule) reaches the caller unchanged. A null result means the rule does not
	// apply to this transaction.
	return TRuleDiscountForPoints.createRule(
		rule,
		discountSetter,
		discountMax,
		discountForPoints,
		amountRoundMethod
	);
    }

    /**
     * Metoda modulująca zastosowanie reguły rabat za punkty w systemach
     * lojalnościowych PCL <br> 
     * Udzielanie rabatu reguły: W oparciu o:
     * - stan podstawowy systemu obejmujący przekazaną listę produktów
     *   do udzielenia rabatu 
     * - wartość udzielanego rabatu uzyskaną z balana karty lojalnościowej <br>
     * 
     * Udzielaie rabatu kwotowego do pozycji proporcjonalnie do wartości pozycji<br>
     * Wartości procytowe rabatu dla poszczególnych pozycji zapisane są w liście <br>
     * discounts rzczywiste udzielanie rabatu odbywa sie za pomocą metody:
     * addDiscount interfejsu ILoyaltyDiscountSetter<br>
     * W wyniku udzielenia rabatow do pozycji metoda uzupełnia zawartość obiektu <br>
     * discountForPoints
     *
     *
     * @param rule                      Obiekt reguły zawierający parametry definicji reguły
     * @param discountForPoints         Obiekt interfejsu IPCLoyaltyDiscountForPoints
     * @param discountSetter            Przekazywany obiekt klasy ILoyaltyDiscountSetter do wyznaczania<br>
     *                                  wartości wejściowych do metod obliczających wartości atrybutów reguły
     * @param pozycjeDoRabatuKwotowego  Kontroler dostępnych ilości produktów w pozycjach
     * @param journal                   Przekazywane obiekt dziennika zdarzeń
     *
     * @return                          Obiekt klasy TLoyaltyRuleCalculated
     *
     */
    public static TLoyaltyRuleCalculated discountForPoints(
	    IWebLoyaltyDiscountRule rule,
	    IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints discountForPoints,
	    ILoyaltyDiscountSetter discountSetter,
	    TPCLPruductUsedController pozycjeDoRabatuKwotowego,
	    IEventJournal journal) {

	// Only ELoyaltyException is turned into an empty result here. Other runtime exceptions from
	// the calculation still reach the caller.
	try {
	    return TRuleDiscountForPoints.calculate(
		    rule,
		    discountForPoints,
		    discountSetter,
		    pozycjeDoRabatuKwotowego,
		    journal
	    );
	} catch (ELoyaltyException ex) {
	    // The failure is logged before the empty result is returned. Without the log it could not
	    // be told apart from a rule that simply did not apply.
	    journal.logEvent(Level.SEVERE, ex.getMessage(), ex);
	    // An empty TLoyaltyRuleCalculated means no discount was granted. Discounts already passed
	    // to addDiscount before the failure are not rolled back here.
	    return new TLoyaltyRuleCalculated();
	}
    }

}
