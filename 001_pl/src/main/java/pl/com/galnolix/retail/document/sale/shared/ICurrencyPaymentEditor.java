package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.retail.currency.ICurrency;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Edits all payments in one currency; edits stay pending until acceptChanges or cancelChanges.
 */
public interface ICurrencyPaymentEditor {

	/**
	 * Coupons are compared with equals(), which implementations must override for couponInfoRemove
	 * to find them.
	 */
	public interface ICouponInfo {
		public String getBarcode();
		public INumber getValue();
		
		@Override
		public boolean equals(Object another);
	}
		
	//pojedyncza forma płatności (waluta = waluta zrodlowa tego edytora)
	public interface ISinglePaymentValueEditor {
		public IPaymentForm getPaymentForm();
		public String getDescription();
		public void setDescription(String desc);
		public INumber getValue();
		public INumber getValueInCurrency();
		public void setValueInCurrency(INumber valueInCurrency) throws Exception;
		
		//dla kuponów

		public void couponInfoAdd(ICouponInfo couponInfo);
		/**
		 * Returns false when the coupon was not attached.
		 */
		public boolean couponInfoRemove(ICouponInfo couponInfo);
		public ICouponInfo[] couponInfoGet();

		/**
		 * Discards this form's pending edits only.
		 */
		public void cancelChanges();
		public void acceptChanges() throws Exception;
		public boolean isModified();
	}

	/**
	 * Zwraca waluta'e dla tej płatności.
	 * 
	 * @return obiekt waluty
	 */
	public ICurrency getCurrency();
	/**
	 * Code of the same currency returned by getCurrency.
	 */
	public String getCurrencyCode();
	
	/**
	 * Zwraca kurs waluty.
	 * 
	 * @return kurs waluty
	 */
	public INumber getCurrencyRate();
	
	/**
	 * Zwraca czy waluta domniemana?
	 * 
	 * @return czy waluta domniemana
	 */
	public boolean isDefaultCurrency();
	
	/**
	 * Czy jest dopuszczalne podanie kwoty wyzszej niz do zaplacenia
	 * 
	 * @return czy reszta dopuszczalna
	 */
	public boolean isChangeAllowed();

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
	public void setChangeInCurrency(INumber changeInCurrency) throws Exception;
	
	/**
	 * 
	 * Zwraca ile jest dostępnych SinglePaymentValueEditor
	 * 
	 * @return ilosc dostepnych SinglePaymentValueEditor
	 */
	public int 	getPaymentCount();

	/**
	 * 
	 * Zwraca i-ty obiekt ISinglePaymentValueEditor
	 * 
	 * @param index indeks ISinglePaymentValueEditor
	 * @return SinglePaymentValueEditor edytora
	 * @throws Exception
	 */
	public ISinglePaymentValueEditor getPaymentValueEditor(int index) throws Exception;

	/**
	 * 
	 * Anuluje wszystkie zmiany wykonane przez edytory
	 * 
	 */
	public void cancelChanges();

	/**
	 * 
	 * Akceptuje zmiany wykonane przez edytory
	 * 
	 */
	public void acceptChanges() throws Exception;

	
	/**
	 * 
	 * Czy dane cos zmienione
	 * 
	 */
	public boolean isModified();

}
