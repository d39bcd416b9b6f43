package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs dla klasy pojedynczego produktu w skladniku zestawu
 */
public interface IProduktSkladnikaZestawu {
	/**
	 * ustaw referencje do produktu skladowego zestawu. UWAGA: w przypadku nowo tworzonych skladnikow zestawu identyfikator nie jest znany (nie trzyma jeszcze w sobie wartosci)
	 * 
	 * @param towarId
	 */
	public void setProduktId(UdrIdentifier towarId);

	/**
	 * Pobierz identyfikator produktu skladowego zestawu. UWAGA: w przypadku nowo tworzonych skladnikow zestawu identyfikator nie jest znany (nie trzyma jeszcze w sobie wartosci)
	 * 
	 * @return
	 */
	public UdrIdentifier getProduktId();

	/**
	 * Ustawia cene jaka ma miec zestaw w chwili sprzedazy
	 * 
	 * @param cena
	 */
	public void setCena(INumber cena);

	/**
	 * Zwraca cene jaka ma miec zestaw w czasie sprzedazy danego produktu
	 * 
	 * @return
	 */
	public INumber getCena();

	/**
	 * Ustawia ilosc skladnika jaka ma byc sprzedawana razem
	 * 
	 * @param ilosc
	 */
	public void setIlosc(INumber ilosc);

	/**
	 * Pobierz ilosc skladnika
	 * 
	 * @return
	 */
	public INumber getIlosc();

	/**
	 * Zwraca postac struktury UDR komponentu
	 * 
	 * @return
	 */
	public UdrStruct asUdr();

	/**
	 * Tworzy kopie skladnika zestawu
	 * 
	 * @return
	 */
	public IProduktSkladnikaZestawu duplicate();

	/**
	 * ustawia nazwe produktu wchodzacego w sklad
	 * 
	 * @param nazwa
	 */
	public void setNazwa(String nazwa);

	/**
	 * Zwraca nazwe produktu w sklad
	 * 
	 * @return
	 */
	public String getNazwa();

	/**
	 * Ustawia stawke VAT dla skladnika (cena uwzgledniona jest jako kwota potraktowana stawka VAT przypisana pierwotnie skladnikowi)
	 * 
	 * @param wartoscStawki
	 */
	public void setStawkaVat(Integer wartoscStawki);

	/**
	 * Zwraca wartosc stawki przypisania dla skladnika
	 * 
	 * @return
	 */
	public Integer getStawkaVat();

	/**
	 * Metoda ustawia w jaki sposób dany skladnik jest wybrany w danym zestawie
	 * 
	 * @param selected
	 */
	public void setSelected(Boolean selected);

	/**
	 * Metoda zwraca informacje podana o zaznaczeniu skladnika
	 * 
	 * @return
	 */
	public Boolean isSelected();

	/**
	 * Metoda ustawia to czy dan skladnik ma byc wybrany domyslnie
	 * 
	 * @param isDefault
	 */
	public void setDefault(Boolean isDefault);

	/**
	 * Metoda podaje informacje czy dany skladnik jest wybrany domyslnie
	 * 
	 * @return
	 */
	public Boolean isDefault();

	/**
	 * Pobierz flage czy dany skladnik jest pobiera cene od produktu
	 * 
	 * @return 1 - produkt pobiera cene spisana na tym zestawie 
	 * 		   0 - produkt pobiera cene z teczki(jako cene indywidualna)
	 */
	public Boolean isPriceFromProduct();
	
	/**
	 * Metoda ustawia czy wartosc ma zostac przypisana z ceny od produktu
	 * 
	 * @param isPriceFromProduct
	 */
	public void setIsPriceFromProduct(boolean isPriceFromProduct);
	
	/**
	 * Pobiera cene produktu
	 */
	public INumber getPriceFromProduct();
	
	/**
	 * Czy dany skladnik ma rozna cene niz ze swojego produktu
	 */
	public boolean isGastroSetDifferentPrice();
}
