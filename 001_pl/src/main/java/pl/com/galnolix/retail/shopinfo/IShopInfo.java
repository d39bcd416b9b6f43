package pl.com.galnolix.retail.shopinfo;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Shop identification and bank details that can be converted to a UDR structure.
 */
public interface IShopInfo {

	/**
	 * Utwórz obiekt z bieczace wypelnionymi polami
	 * @return IShopInfo 
	 */
	public IShopInfo duplicate();

	/**
	 * Ustaw nazwe firmy
	 * @param aValue
	 */
	public void setName( String aValue );

	/**
	 * Pobierz nazwe firmy
	 * @return String
	 */
	public String getName();

	/**
	 * Ustaw miasto
	 * @param aValue
	 */
	public void setCity( String aValue );

	/**
	 * Pobierz miasto
	 * @return String
	 */
	public String getCity();

	/**
	 * Ustaw kod pocztowy
	 * @param aValue
	 */
	public void setZIPCode( String aValue );

	/**
	 * Pobierz kod pocztowy
	 * @return String
	 */
	public String getZIPCode();

	/**
	 * Ustaw ulice
	 * @param aValue
	 */
	public void setStreet( String aValue );

	/**
	 * Pobierz ulice
	 * @return String
	 */
	public String getStreet();

	/**
	 * Ustaw nazwe banku
	 * @param aValue
	 */
	public void setBankName( String aValue) ;

	/**
	 * Pobierz nazwe banku
	 * @return String
	 */
	public String getBankName();

	/**
	 * Ustaw numer konta bankowego
	 * @param aValue
	 */
	public void setBankAccount( String aValue ) ;

	/**
	 * Pobierz numer konta bankowego
	 * @return String
	 */
	public String getBankAccount();

	/**
	 * Ustaw numer identyfikacji podatkowej
	 * @param aValue
	 */
	public void setNip( String aValue ) ;

	/**
	 * Pobierz numer identyfikacji podatkowej
	 * @return String
	 */
	public String getNip();
	
	/**
	 * Ustaw numer telefonu kontatkowego
	 * @param aValue
	 */
	public void setPhoneNumber( String aValue ) ;

	/**
	 * Pobierz numer telefonu kontatkowego
	 */
	public String getPhoneNumber();

	/**
	 * Number of the shop; serialized under the UDR field "Number".
	 */
	public int getShopNumber();

	public void setShopNumber(int shopNumber);

	/**
	 * Zamien na strukture UDR
	 * @return UdrStruct
	 */
	public UdrStruct asUdr();
}
