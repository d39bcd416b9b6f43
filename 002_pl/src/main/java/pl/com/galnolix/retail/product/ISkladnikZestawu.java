package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs skladnika zestawu
 */
public interface ISkladnikZestawu {
	/**
	 * Ustawia nazwe skladnika, ktora bedzie wyswietlana na kasie
	 * 
	 * @param nazwa
	 */
	public void setNazwa(String nazwa);

	/**
	 * Zwraca nazwe skladnika
	 * 
	 * @return
	 */
	public String getNazwa();

	/**
	 * Ustawia ilosc skladnika jaka ma byc sprzedawana w momencie sprzedazy zestawu
	 * 
	 * @param ilosc
	 */
	public void setIlosc(INumber ilosc);

	/**
	 * Zwraca ilosc skladnika jaka ma byc sprzedawana w momencie sprzedazy zestawu
	 * 
	 * @return
	 */
	public INumber getIlosc();

	/**
	 * Ustawia cene jaka ma miec skladnik kiedy jest sprzedawany samodzielnie
	 * 
	 * @param cena
	 */
	public void setCena(INumber cena);

	/**
	 * Zwraca cene jaka ma miec skladnik kiedy jest sprzedawany samodzielnie
	 * 
	 * @return
	 */
	public INumber getCena();

	/**
	 * Metoda ustawia liste produktow wchodzacych w sklad zestawu
	 * 
	 * @param produkty
	 */
	public void setProdukty(List<IProduktSkladnikaZestawuEditor> produkty);

	/**
	 * Pobierz liste towarow wchodzacych w sklad zestawu
	 * 
	 * @return
	 */
	public List<IProduktSkladnikaZestawuEditor> getProdukty();

	/**
	 * Duplikuje cala zawartosc skladnika
	 * 
	 * @return
	 */
	public ISkladnikZestawu duplicate();

	/**
	 * Zwraca POD postacia UDR
	 * 
	 * @return
	 */
	public UdrStruct asUdr() throws UdrException;

	/**
	 * Typ skladnika okresla czy do sprzedazy wybierany jest tylko jeden czy tez wiele towarow w danym, dla danej
	 * kategorii
	 * 
	 * @param typSkladnika
	 */
	public void setTyp(TypSkladnika typSkladnika);

	/**
	 * Pobierz typ skladnika
	 * 
	 * @return
	 */
	public TypSkladnika getTyp();

	/**
	 * ta metoda okresla czy jakis towar jest aktualnie wybrany w danym skladniku
	 * 
	 * @return
	 */
	public Boolean isAnyProductSelected();

	/**
	 * Ustawia informacje o tym czy moga byc rozne ceny w skladniku
	 * 
	 * @param rozneCenyTowarowWSkladniku
	 */
	public void setRozneCenyTowarowWSkladniku(boolean rozneCenyTowarowWSkladniku);

	/**
	 * Dopuszczalne typy skladnika
	 */
	public static enum TypSkladnika {
		/**
		 * The _OBLIG variants require a choice. ONE versus MANY sets how many products can be
		 * picked in the component.
		 */
		ONE_OBLIG, MANY_OBLIG, ONE, MANY
	}

}
