package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Top-level payment editor for a bill: currency payments, the default-currency payment and
 * coupons.
 */
public interface IPaymentListEditor {

	/**
	 * 
	 * Usuwa wszystkie istniejace walutowe platnosci
	 * 
	 */
	public void clearCurrencyPayments();
	
	/**
	 * 
	 * Zwraca ile jest płatnosci walutowych
	 * 
	 * @return ilosc walutowych
	 */
	public int getCurrencyPaymentCount();

	/**
	 * 
	 * Zwraca edytor i-tej płatności wypełniony zawartoscia
	 * 
	 * @param index indeks walutowego edytora
	 * @return edytor wprowadzania wartosci walutowych
	 * @throws Exception exceptions
	 */
	public ICurrencyPaymentEditor getCurrencyPaymentEditor(int index) throws Exception;
	
	/**
	 * 
	 * Zwraca edytor domniemanej płatności
	 * 
	 * @return domniemana płatnosc
	 */
	public ICurrencyPaymentEditor getDefaultCurrencyPaymentEditor();

	/**
	 * 
	 * Zwraca edytor kuponów
	 * 
	 * @return edytor kuponów
	 */
	public ICouponPaymentEditor getCouponPaymentEditor();

	/**
	 * 
	 * Zwraca sumę płatności
	 * 
	 * @return suma platnosci
	 */
	public INumber getTotal();

	/**
	 * 
	 * Zwraca wartosc rachunku
	 * 
	 * @return kwota z rachunku
	 */
	public INumber getBillTotal();

	/**
	 * 
	 * Zwraca wartosc płatności prepaid
	 * 
	 * @return kwota prepaid
	 */
	public INumber getPrepaidTotal();
	
	/**
	 * Smallest amount that has to be paid in cash.
	 */
	public INumber getMinimalCashPayment();

	/**
	 * Amount still owed after the payments entered so far.
	 */
	public INumber getRemainsToPay();
	
	/**
	 * 
	 * Anuluje wszytkie oczekiwanie zmiany
	 * 
	 */
	public void cancelChanges();

	/**
	 * 
	 * Akceptuje wszytkie oczekiwanie zmiany
	 * 
	 * @throws Exception exceptions
	 */
	public void acceptChanges() throws Exception;
}
