package pl.com.galnolix.retail.barcode;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * <p>
 * <strong>Edytor szkicu formatu kodu kreskowego</strong>
 * </p>
 * 
 * <p>
 * Edytor udostepnia metody do edytowania szkicu formatu kodu kreskowego
 * i pozyskiwania z niego informacji
 * </p>
 * 
 */
public interface IBarcodeFormatEditor {

	// - Accessors
	
	/**
	 * <p>
	 * <strong>Nazwa formatu</strong> 
	 * </p>
	 * 
	 * @return String pozwalajacy okreslic nazwe formatu w sposob czytelny dla operatora
	 */
	String getName();
	
	/**
	 * <p>
	 * <strong>Ustawienie nazwy formatu</strong>
	 * </p>
	 * 
	 * <p>
	 * Metoda pozwala ustawic nazwe formatu; nie ma ona zastosowania logicznego, sluzy wylacznie
	 * do opisu
	 * </p>
	 * 
	 * @param str nazwa formatu
	 */
	void setName(String str);
	
	/**
	 * <p>
	 * <strong>Napis prefiksowy</strong>
	 * </p>
	 * 
	 * <p>
	 * Prefiks to ciag znakow (bedacych cyframi), od ktorych zaczyna sie kod kreskowy. Prefiks oznacza,
	 * ze kod kreskowy tego rodzaju jest kodem wazonym
	 * </p>
	 * 
	 * @return prefiks
	 */
	String getPrefix();
	
	/**
	 * <p>
	 * <strong>Ustawnienie prefiksu</strong>
	 * </p>
	 * 
	 * @param str string ustawiany jako nastawa
	 */
	void setPrefix(String str);
	
	
	/**
	 * <p>
	 * <strong>Definicja dlugosci czesci stalej</strong>
	 * </p>
	 * 
	 * @return definiuje dlugosc czesci stalej kodu (w cyfrach)
	 */
	IPropertyEnumDef getArticleNumberLengthDefinition();

	
	
	/**
	 * <p>
	 * <strong>Definicja ilosci cyfr identyfikatora grupy PLU</strong>
	 * </p>
	 * 
	 * @return definicja ilosci cyfr, z ktorych sklada sie identyfikator grupy PLU (okresla, czy parametr ten wystepuje)
	 */
	IPropertyEnumDef getPluGroupIdentifierDefinition();
	

	/**
	 * <p>
	 * <strong>Czy kod posiada cyfre weryfikujaca ceny</strong>
	 * </p>
	 *  
	 * 
	 * @return true jesli kod zawiera 1 cyfre calkowita weryfikujaca cene
	 */
	boolean isPriceVerifier();
	
	/**
	 * <p>
	 * <strong>Ustawienie cyfry weryfikacji ceny</strong>
	 * </p>
	 * 
	 * 
	 * @param validno true jesli kod zawiera 1 cyfre calkowita weryfikujaca cene
	 */
	void setPriceVerifier(boolean validno);
	
	
	/**
	 * <p>
	 * <strong>Definicja sposobu interpretacji czesci zmiennej</strong>
	 * </p>
	 * 
	 * <p>
	 * wartosc zwracana okresla parametr, jaki powstaje przy odczytaniu wartosci bedacej czescia zmienna
	 * </p>
	 * 
	 * 
	 */
	IPropertyEnumDef getWeighedPartInterpretationDefinition();

	
	/**
	 * <p>
	 * <strong>Definicja dokladnosci zapisu czesci zmiennej</strong>
	 * </p>
	 */
	IPropertyEnumDef getWeighedPartPrecisionDefinition();
	
	
	
	/**
	 * <p>
	 * <strong>Format wyswietlania numeru zgodny z formatem</strong>
	 * </p>
	 * 
	 * 
	 * @return typowe wyswietlenie numeru kreskowego zgodnego z
	 * formatem (napis, gdzie kazdy znak poza prefiksem jest literowym przedstawieniem
	 * rodzaju cyfry)
	 */
	String getDisplayFormat();
	
	/**
	 * <p>
	 * <strong>Czy kod jest wazony zgodnie z formatem</strong>
	 * </p>
	 * 
	 * 
	 * 
	 * @param str napis - numer kreskowy
	 * @return true jesli numer kreskowy jest zgodny pod wzgledem ilosci cyfr
	 * oraz pod wzgledem znakow prefiksu 
	 */
	boolean isWeighedBarcode(String str);
	
	/**
	 * <p>
	 * <strong>Zwraca kod znormalizowany do formatu zapisu</strong>
	 * </p>
	 * 
	 * <p>
	 * Metoda zwraca wycinek czesci statycznej z zadanego kodu; wszystkie znaki niezawarte
	 * w czesci statycznej zostaja zastapione znakami "?" - tak, aby to, co zwrocono mialo
	 * 13 cyfr dlugosci.
	 * </p> 
	 * 
	 * @param str kod kreskowy (nie musi miec dlugosci 13 ani nie musi byc zgodny z formatem)
	 * @return znormalizowany napis, czyli czesc statyczna kodu ze znakami ? w miejscu
	 * czesci zmiennej
	 * @throws EBarcodeException blad normalizacji
	 */
	String getNormalizedCode(String str) throws EBarcodeException;

	/**
	 * <p>
	 * <strong>Czesc zmienna</strong>
	 * </p>
	 * 
	 * @param str string z kodu kreskowym (moze byc dowolnej dlugosci)
	 * @return obiekt liczby, zawierajacy wartosc czesci zmiennej kodu kreskowego,
	 *  o dokladnosci jak czesc zmienna
	 * @throws EBarcodeException kod nie jest zgodny z formatem lub czesc zmienna zawiera znaki '?'
	 */
	INumber getWeighedPart(String str) throws EBarcodeException;
	
	/**
	 * <p>
	 * <strong>Odrzucenie zmian w edytowanym szkicu</strong>
	 * </p>
	 * 
	 */
	void cancelChanges();
	
	/**
	 * <p>
	 * <strong>Zapisanie zmian w edytowanym szkicu</strong>
	 * </p>
	 * 
	 * @throws EBarcodeException jesli szkic ma niepoprawna zawartosc
	 */
	void acceptChanges() throws EBarcodeException;
	
	
	// - State code
	
	/**
	 * <p>
	 * <strong>Czy edytor jest zmodyfikowany pod katem zawartosci</strong>
	 * </p>
	 * 
	 * @return jesli w edytorze cos zmodyfikowano od momentu otwarcia
	 * lub ostatniego wywolania acceptChanges, metoda zwraca <code>true</code>
	 */
	boolean isModified();
	
}
