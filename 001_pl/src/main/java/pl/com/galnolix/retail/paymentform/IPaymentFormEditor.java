package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;

/**
 * Edycja definicji formy płatności.
 *
 */
public interface IPaymentFormEditor
{
	/**
	 * Name and type are edited here; setName may reject a name that is too long or already used.
	 */
	String getName();
	IPropertyEnumDef getTypeDefinition();
	void setName(String name) throws EPaymentFormEditingException;
	/**
	 * Sprawdza, czy dozwolone jest wydawanie reszty dla danej formy płatności.
	 *
	 * @return <code>true</code> jeżeli dozwolone jest wydawanie reszty dla danej formy płatności.
	 */
	public boolean isChangeAllowed();
	/**
	 * Ustawia flagę dozwolenia wydawania reszty dla danej formy płatności.
	 *
	 * @param flag nowy stan flagi dozwolenia wydawania reszty dla danej formy płatności.
	 */
	public void setChangeAllowed(boolean flag);
	/**
	 * Anuluje zmiany i ładuje oryginał z bazy.
	 *
	 */
	void cancelChanges();
	/**
	 * Zatwierdza zmiany i zapisuje w bazie.
	 * @throws EPaymentFormEditingException w przypadku błędu.
	 *
	 */
	public void acceptChanges() throws EPaymentFormEditingException;
	/**
	 * Czy zmieniono definicję formy płatności.
	 *
	 * @return <code>true</code> jeżeli zmieniono definicję formy płatności.
	 */
	public boolean isModified();
	/**
	 * Identyfikator zewnetrzny.
	 * Czy obsługiwana jest integracja poprzez podawanie identyfikatora
	 * zewnetrznego.
	 * @return <code>true</code> jeżeli obsługiwana jest integracja poprzez podawanie identyfikatora zewnetrznego
	 */
	public boolean isExternalIdSupported();
	/**
	 * Identyfikator zewnetrzny. Zwraca identyfikator zewnetrzny odpowiadajacy formie platnosci.
	 * @return identyfikator odpowiadajacy formie platnosci. 
	 */
	public String getExternalId();
	/**
	 * Identyfikator zewnetrzny. Ustawia identyfikator zewnetrzny, rowny identyfikatorowi
	 * w dowolnym systemie zewnetrznym, dzieki czemu mozliwa jest integracja z narzedziami
	 * sprzegajacymi rozne systemy.
	 * @param id identyfikator zewnętrzny 
	 */
	public void setExternalId(String id) throws EPaymentFormEditingException;
	
	/**
	 * Uchwyta, ktory pozwala na modyfikacje wlasnosci okreslajacej nazwe
	 * serwisu obslugujacego polecenie PAYMENT_AUTHORIZE
	 * @return uchwyt do wlasnosci
	 */
	public IPropertyEnumDef getPaymentServiceDef();
	
	/**
	 * Uchwyt, ktory pozwala na modyfikacje wlasnosci okreslajacej nazwe
	 * serwisu obslugujacego polecenie COUPON_AUTHORIZE
	 * @return uchwyt do wlasnosci
	 */
	public IPropertyEnumDef getCouponServiceDef();	
	
	/**
	 * Czy wlasnosc wyboru identyfikatora serwisu jest obslugiwana
	 * @return <code>true</code> jesli obslugiwana
	 */
	public boolean isPaymentServiceNameSupported();
	
	/**
	 * Czy wlasnosc wyboru identyfikatora serwisu jest obslugiwana
	 * @return <code>true</code> jesli obslugiwana
	 */
	public boolean isCouponServiceNameSupported();
}
