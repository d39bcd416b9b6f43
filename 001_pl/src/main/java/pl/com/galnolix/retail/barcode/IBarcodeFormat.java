package pl.com.galnolix.retail.barcode;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * <p>
 * <strong>Accessor do formatu kodu kreskowego</strong>
 * </p>
 * 
 * <p>
 * Format kodu kreskowego pozwala m.in. na okreslenie, czy dany kod kreskowy
 * to kod wazony, z ilu cyfr sklada sie numer artykulu
 * oraz w jaki sposob interpretowac czesc zmienna kodu
 * </p>
 * 
 * <p>
 * Obiekt zawiera w sobie <strong>dane</strong>
 * </p>
 *
 */
public interface IBarcodeFormat {

	// Types
	
	static enum WeighedPartPrecision {
		/**
		 * TBarcodeFormat stores these values by ordinal in the UDR record ("WeighedPrecision") and
		 * reads them back with values()[n]. Reordering or inserting constants changes the meaning
		 * of records already saved. The constant gives the number of decimal places in the
		 * variable part, from 0 for INTEGRAL to 3 for THOUSANDTH.
		 */
		INTEGRAL, TENTH, HUNDREDTH, THOUSANDTH
	}
	
	/**
	 * Persisted by ordinal under "WeighedInterpretation", so the order of constants must not
	 * change.
	 */
	static enum WeighedPartInterpretation {
		/**
		 * Only labels the variable part; TBarcodeFormat decodes it the same way for both values.
		 */
		QUANTITY, VALUE
	}
	
	/**
	 * Persisted by ordinal under "PluGroupIdentifier". The group digits count toward the article
	 * number length, so TBarcodeFormat refuses a group identifier as long as or longer than that
	 * length.
	 */
	static enum PluGroupIdentifier {
		/**
		 * NONE, ONE_DIGIT and TWO_DIGITS mean 0, 1 and 2 leading digits of the constant part.
		 */
		NONE, ONE_DIGIT, TWO_DIGITS
	}
	
	/**
	 * Persisted by ordinal under "NumberLength", where ONE is 0 and EIGTH is 7. Keep the constants
	 * in ascending order.
	 */
	static enum ArticleNumberLength {
		/**
		 * The constant part is 1 to 8 digits long, and it includes any PLU group digits.
		 */
		ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGTH
	}

	/**
	 * <p>
	 * <strong>Identyfikator</strong>
	 * </p>
	 * 
	 * <p>
	 * Identyfikator formatu kodu kreskowego
	 * </p>
	 * 
	 * <p>
	 * Test null zwroconego identyfikatora w ten sposob:
	 * <code> obj.getId().isNull()</code>
	 * </p> 
	 * 
	 * @return kopia identyfikatora formatu; dla formatu niezapisanego w bazie danych
	 * jest to identyfikator pusty
	 */
	UdrIdentifier getId();

	/**
	 * <p>
	 * <strong>Czy usuniety</strong>
	 * </p>
	 * 
	 * @return true jesli obiekt zostal ustawiony jako usuniety
	 */
	boolean isDeleted();
	
	/**
	 * <p>
	 * <strong>Czy tylko do odczytu</strong>
	 * </p>
	 * 
	 * @return true jesli obiekt zostal ustawiony jako tylko do odczytu
	 */
	boolean isReadOnly();

	/**
	 * <p>
	 * <strong>Duplikacja</strong>
	 * </p>
	 * 
	 * <p>
	 * Tworzy kopie szkicu formatu, do ktorej zostaja skopiowane wszystkie wartosci nastaw (w tym id, jesli withid jest true!)
	 * </p>
	 * 
	 * <p>
	 * <i>Identyfikator jest kopiowany per value, nie per reference</i>
	 * </p>
	 * 
	 * @param withid czy skopiowac rowniez id
	 * 
	 * @return kopia szkicu
	 */
	IBarcodeFormat duplicate(boolean withid);


	/**
	 * <p>
	 * <strong>Nazwa formatu</strong> 
	 * </p>
	 * 
	 * @return kopia Stringa pozwalajacego okreslic nazwe formatu w sposob czytelny dla operatora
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
	 * <p>
	 * <i>Implementacja zapisuje referencje podanego obiektu. Jesli ma byc unikniete polaczenie obiektu argumetu
	 * ze stanem wewnetrznym obiektu wykonujacego wywolanie, nalezy uprzednio skopiowac argument
	 * </i>
	 * </p>
	 * 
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
	 * @return kopia Stringa zawierajacego prefiks
	 */
	String getPrefix();
	
	/**
	 * <p>
	 * <strong>Ustawnienie prefiksu</strong>
	 * </p>
	 * 
	 * <p>
	 * Metoda pozwala ustawic prefiks szkicu
	 * </p>
	 * 
	 * <p>
	 * <i>Implementacja zapisuje referencje podanego obiektu. Jesli ma byc unikniete polaczenie obiektu argumetu
	 * ze stanem wewnetrznym obiektu wykonujacego wywolanie, nalezy uprzednio skopiowac argument
	 * </i>
	 * </p>
	 * 
	 * @param str string ustawiany jako nastawa
	 */
	void setPrefix(String str);
	
	/**
	 * <p>
	 * <strong>Dlugosc czesci stalej</strong>
	 * </p>
	 * 
	 * <p>
	 * Zwraca dlugosc (w cyfrach) czesci stalej formatu
	 * </p>
	 * 
	 * @return dlugosc (w cyfrach) czesci za prefiksem przeznaczonej na numer artykulu
	 * (wraz z identyfikatorem grupy PLU)
	 */
	ArticleNumberLength getArticleNumberLength();
	
	/**
	 * <p>
	 * <strong>Ustawienie dlugosci czesci stalej</strong>
	 * </p>
	 * 
	 * <p>
	 * Okresla dlugosc (liczba znakow) w czesci stalej (czesc ta
	 * to czesc numeru kodu kreskowego za prefiksem)
	 * </p>
	 * 
	 * @param size dlugosc (w cyfrach) czesci za prefiksem przeznaczonej na numer artykulu
	 * (wraz z identyfikatorem grupy PLU)
	 */
	void setArticleNumberLength(ArticleNumberLength size);
	
	/**
	 * <p>
	 * <strong>Ilosc cyfr identyfikatora grupy PLU</strong>
	 * </p>
	 * 
	 * @return ilosc cyfr, z ktorych sklada sie identyfikator grupy PLU (okresla, czy parametr ten wystepuje)
	 */
	PluGroupIdentifier getPluGroupIdentifier();
	
	/**
	 * <p>
	 * <strong>Ustawienie ilosci cyfr identyfikatora PLU</strong>
	 * </p>
	 * 
	 * @param prec ilosc cyfr, z ktorych sklada sie identyfikator grupy PLU (okresla, czy parametr ten wystepuje)
	 */
	void setPluGroupIdentifier(PluGroupIdentifier prec);
	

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
	 * <strong>Sposob interpretacji czesci zmiennej</strong>
	 * </p>
	 * 
	 * <p>
	 * wartosc zwracana okresla parametr, jaki powstaje przy odczytaniu wartosci bedacej czescia zmienna
	 * </p>
	 * 
	 * @return okresla, czy wartosc odczytywana z czesci zmiennej kodu to ilosc czy wartosc
	 */
	WeighedPartInterpretation getWeighedPartInterpretation();
	
	/**
	 * <p>
	 * <strong>Ustawnienie sposobu interpretacji czesci zmiennej</strong>
	 * </p>
	 * 
	 * 
	 * @param mode nowa nastawa
	 */
	void setWeighedPartInterpretation(WeighedPartInterpretation mode);
	
	/**
	 * <p>
	 * <strong>Dokladnosc zapisu czesci zmiennej</strong>
	 * </p>
	 * 
	 * @return poziom dokladnosci (miejsc dziesietnych) zapisu wartosc w czesci zmiennej kodu
	 */
	WeighedPartPrecision getWeighedPartPrecision();
	
	/**
	 * <p>
	 * <strong>Ustawienie dokladnosci zapisu czesci zmiennej</strong>
	 * </p>
	 * 
	 * @param newPres nowa dokladnosc
	 */
	void setWeighedPartPrecision(WeighedPartPrecision newPres);
	
	
	/**
	 * <p>
	 * <strong>Format wyswietlania numeru zgodny z formatem</strong>
	 * </p>
	 * 
	 * 
	 * @return typowe wyswietlenie numeru kreskowego zgodnego z
	 * formatem zawartym w klasie (napis, gdzie kazdy znak poza prefiksem jest literowym przedstawieniem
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
	 * czesci zmiennej; kod niezgodny z formatem jest zwracany bez zmian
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
	 * <strong>Numer artykulu</strong>
	 * </p>
	 * 
	 * <p>
	 * Metoda zwraca z zadanego kodu cyfry numeru artykulu, bez prefiksu
	 * i bez identyfikatora grupy PLU
	 * </p> 
	 * 
	 * @param str kod kreskowy
	 * @return numer artykulu
	 * @throws EBarcodeException jesli zadany kod nie jest zgodny z formatem
	 */
	String getArticleNumber(String str) throws EBarcodeException;
	
	/**
	 * <p>
	 * <strong>Zapis szkicu do rekordu danych</strong>
	 * </p>
	 * 
	 * @return struktura z argumentami opisujacymi format
	 */
	UdrStruct asUdr();
	
	/**
	 * <p>
	 * <strong>Udostepnianie formatowi id wygenerowanego przez baze</strong>
	 * </p>
	 * 
	 * <p>
	 * Identyfikator jest przejmowany tylko przez format, ktory jeszcze go nie ma;
	 * flaga usuniecia jest przejmowana zawsze
	 * </p>
	 * 
	 * @param record rekord wynikowy
	 * @throws UdrException niepoprawna struktura lub nie ma identyfikatora
	 */
	void setWriteResult(UdrStruct record) throws UdrException;
	
	
}
