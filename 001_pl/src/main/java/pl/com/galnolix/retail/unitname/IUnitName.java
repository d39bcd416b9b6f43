package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs jednostki zamówienia
 */
public interface IUnitName {

	/**
	 * Pobranie id jednostki zamówienia
	 * @return id jednostki zamówienia
	 */
	public UdrIdentifier getId();
	
	/**
	 * Metoda informująca, czy jednostka zamówienia jest zaznaczona jako 'Usunięty'
	 * @return true, jeśli zaznaczono jako 'Usunięty', false w przeciwnym przypadku
	 */
	public boolean isDeleted();
	
	/**
	 * Meteda informująca, czy jednosta zamówienia jest do odczytu.
	 * @return true, jeśli jest do odczytu, false w przeciwnym przypadku
	 */
	public boolean isReadOnly();
	
	/**
	 * Nazwa jednostki zamówienia
	 * @return Nazwa jednostki zamówienia
	 */
	public String getName();
	
	/**
	 * Ustalenie nazwy jednostki zamówienia
	 * @param s Nazwa jednostki zamówienia
	 */
	public void setName( String s );
	
	/**
	 * Zwraca liczbę miejsc dziesiętnych dla danej jednostki.
	 * @return - liczba miejsc dziesiętnych.
	 */
	public int getPrecision();
	
	/**
	 * Ustala liczbę miejsc dziesiętnych dla danej jednostki miary.
	 * @param afterComma - liczba miejsc dziesiętnych.
	 */
	public void setPrecision( int afterComma );
	
	/**
	 * Zwraca włąśność sprawdzającą dopuszczalność wprowadzonej wartości z uwagi na liczbę miejsc
	 * dziesiętnych.
	 * @param nb - wartość do sprawdzenia
	 * @return true - dopuszczalna, false - niedopuszczalna
	 */
	public boolean isValidPrecission( INumber nb );
	
	/**
	 * Duplikowanie jednostki zamówienia
	 * @param copyId true, jeśli kopiowac id, false w przeciwnym wypadku
	 * @return skopiowana jednostka zamówienia
	 */
	public IUnitName duplicate( boolean copyId );
	
	/**
	 * Metoda zwraca wewnętrzną reprezentację UDR struktury jednostki zamówienia
	 * @return wewnętrzna reprezentacja UDR struktury jednostki zamówienia
	 */
	public UdrStruct asUdr();
	
	/**
	 * Metoda ustala wynik zapisu jednostki zamówienia 
	 * @param writeResult wynik zapisu jednostki zamówienia, lub null
	 * @throws UdrException 
	 */
	public void setWriteResult( UdrStruct writeResult ) throws UdrException;
	
	/**
	 * Metoda zwraca zewnętrzne ID
	 * @return zewnętrzne ID
	 */
	public String getExternalId();
	
	/**
	 * Metoda ustala zewnętrzne ID
	 * @param sId zewnętrzne ID
	 */
	public void setExternalId( String sId );
	
	/**
	 * Zaokraglenie liczby dla danej jednostki miary.
	 * @param nb - wartość do zaokrąglenia.
	 * @return - wartość po zaokrąglęniu.
	 */
	public INumber round( INumber nb );
	
	/**
	 * Sformatowanie liczby z uwzględnieniem posiadanej precyzji.
	 * @param nb - liczba do sformatowania
	 * @param nbSpread - czy rozpinać zawartość na szerokość (wypełniać blankami)
	 * @return sformatowana liczba
	 */
	public String numberToString( INumber nb, boolean nbSpread );
	
	/**
	 * Zwraca podstawową wielkość ułamkową
	 * @return podstawowa wielkość ułamkowa
	 */
	public INumber getBaseFraction();
}
