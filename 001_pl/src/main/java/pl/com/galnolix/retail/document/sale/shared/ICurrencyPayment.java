package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.retail.currency.ICurrency;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * 
 * Przechowuje informację o płatnościach złożonych ze wszystkich
 * płatności jednej waluty.
 * 
 */
public interface ICurrencyPayment {
	
	/**
	 * 
	 * Przechowuje informacje o pojedynczej formie płatności.
	 * 
	 */
	public interface ISinglePaymentFormInfo {
		/**
		 * Read-only form info except description and the currency amount; setting the amount may
		 * be rejected with an exception.
		 */
		public IPaymentForm getPaymentForm();
		public String getDescription();
		public void setDescription(String desc);
		public INumber getValue();
		public INumber getValueInCurrency();
		public void setValueInCurrency(INumber valueInCurrency) throws Exception;
	}

	/**
	 * Zwraca waluta'e dla tej płatności.
	 * 
	 * @return obiekt waluty
	 */
	public ICurrency getCurrency();
	
	/**
	 * Zwraca kurs waluty.
	 * 
	 * @return kurs waluty
	 */
	public INumber getCurrencyRate();
	
	/**
	 * Zwraca kwotę wartości płatności w PLN.
	 * 
	 * @return wartość płatności
	 */
	public INumber getTotal();

	/**
	 * Zwraca kwotę wartości płatności w walucie.
	 * 
	 * @return wartość płatności
	 */
	public INumber getTotalInCurrency();

	/**
	 * Zwraca kwotę reszty w PLN.
	 * 
	 * @return wartość reszty
	 */
	public INumber getChange();

	/**
	 * Zwraca kwotę reszty w walucie.
	 * 
	 * @return kwota reszty
	 */
	public INumber getChangeInCurrency();
	
	/**
	 * Ustawia kwotę reszty w walucie.
	 * 
	 * @param changeInCurrency - kwota reszty
	 */
	public void setChangeInCurrency(INumber changeInCurrency);
	
	/**
	 * 
	 * Zwraca informacje o każdej poszczególnej formie przy płatności.
	 * 
	 * @return informacja o każdej formie płatności
	 */
	public ISinglePaymentFormInfo[] getForms();
	
	/**
	 * 
	 * Ustawia poszczególne formy płatości dla danej waluty.
	 * 
	 * @param forms - poszczególne formy płatności
	 */
	public void setForms(ISinglePaymentFormInfo[] forms);
	
	
	/**
	 * 
	 * Zwraca informację o pojedynczej formie płatności.
	 * 
	 * @param paymentForm szczegóły formy płatności
	 * @param description opis płatności
	 * @param value kwota płatności
	 * @return informacja o formie płatności
	 */
	public ISinglePaymentFormInfo getSinglePaymentFormInfo(IPaymentForm paymentForm, String description, INumber value);
}
