package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Definicja formy płatności.
 *
 */
public interface IPaymentForm
{
	/**
	 * Rodzaj płatności.
	 */
	public enum PaymentType
	{
		/**
		 * Ordinals are not stored; TRetailPaymentFormFactory.convertPaymentType maps these to and
		 * from the integer "Type" field.
		 */
		CASH,
		CREDIT,
		CARD,
		CHECK,
		COUPON,
		MONEY_TRANSFER,
		OTHER
	};
	
	/**
	 * Tworzy kopię formy płatności. Jeżeli flaga jest ustawiona, kopia będzie posiadała
	 * ten sam identyfikator, co oryginał.
	 * @param delflag czy skopiować identyfikator oryginału.
	 * @return kopia formy płatności.
	 */
	IPaymentForm duplicate(boolean delflag);
	
	/**
	 * Pobiera identyfikator formy płatności.
	 * @return identyfikator formy płatności.
	 */
	UdrIdentifier getId();
	/**
	 * Nazwa definicji formy płatności.
	 * @return nazwa definicji formy płatności.
	 */
	String getName();
	/**
	 * Ustawia nazwę formy płatności.
	 * @param name nazwa.
	 */
	void setName(String name);
	/**
	 * Rodzaj formy płatności.
	 * @return rodzaj formy płatności.
	 */
	PaymentType getType();
	/**
	 * Ustawia rodzaj formy płatności.
	 * @param typ rodzaj.
	 */
	void setType(PaymentType typ);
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
	 * Zwraca strukturę UDR reprezentującą dane definicji formy płatności.
	 * @return  struktura UDR reprezentująca dane definicji formy płatności.
	 */
	public UdrStruct asUdr();
	/**
	 * W przypadku nowej formy płatności ustawia identyfikator, nadany formie przez 
	 * zewnętrzny system (bazę danych). Ustawia flagę IsDeleted.
	 *
	 * @param item element UDR zawierający identyfikator formy płatności oraz flagę
	 * IsDeleted.
	 *
	 * @throws UdrException w przypadku błędu.
	 */	
	public void setWriteResult(UdrStruct item) throws UdrException;
	
	/**
	 * Czy forma płatności została usunięta.
	 * @return <code>true</code> jeżeli forma płatności została usunięta.
	 */
	public boolean isDeleted();

	/**
	 * Czy forma płatności jest tylko do odczytu.
	 *
	 * @return <code>true</code> jeżeli forma płatności jest tylko do odczytu.
	 */
	boolean isReadOnly();
	
	/**
	 * Ustawia identyfikator zewnetrzny. Nie jest on edytowany przez uzytkownika.
	 * Wykorzystywany podczas integracji z zewnetrznymi programami.
	 * @param externalId identyfikator zewnetrzny
	 */
	public void setExternalId(String externalId);
	
	/**
	 * Zwraca identyfikator zewnetrzny. Nie jest on edytowany przez uzytkownika.
	 * Wykorzystywany podczas integracji z zewnetrznymi programami.
	 * @return identyfikator zewnetrzny
	 */
	public String getExternalId();

	/**
	 * Zwraca nazwe serwisu obslugujacego operacje poleceniem PAYMENT_AUTHORIZE
	 * @return nazwa serwisu
	 */
	public String getPaymentServiceName();
	
	/**
	 * Ustawia nazwe serwisu obslugujacego opeercje poleceniem PAYMENT_AUTHORIZE
	 * @param serviceName nazwa serwisu
	 */
	public void setPaymentServiceName(String serviceName);
	
	/**
	 * Zwraca nazwe serwisu obslugujacego operacje poleceniem COUPON_AUTHORIZE
	 * @return nazwa serwisu
	 */
	public String getCouponServiceName();
	
	/**
	 * Ustawa nazwe serwisu obslugujacego operacje poleceniem COUPON_AUTHORIZE 
	 * @param serviceName nazwa serwisu
	 */
	public void setCouponServiceName(String serviceName);
}
