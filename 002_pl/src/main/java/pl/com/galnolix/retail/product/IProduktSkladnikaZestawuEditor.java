package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Editable form of a set component's product. Setter changes stay pending until acceptChanges, and
 * cancelChanges reverts them.
 */
public interface IProduktSkladnikaZestawuEditor {
	/**
	 * Ustawia referencje do towaru skladowego zestawu
	 * 
	 * @param towarId
	 */
	public void setTowarId(UdrIdentifier towarId);

	/**
	 * Pobiera identyfikator produktu skladowego zestawu
	 * @return
	 */
	public UdrIdentifier getTowarId();

	/**
	 * Ustawia ilosc produktu
	 * 
	 * @param ilosc
	 */
	public void setIlosc(INumber ilosc);

	/**
	 * Quantity of this product within the component.
	 */
	public INumber getIlosc();

	/**
	 * Ustaw nowa cene produktu
	 * 
	 * @param cena
	 */
	public void setCena(INumber cena);

	/**
	 * Podaj aktualna cene produktu
	 * 
	 * @return
	 */
	public INumber getCena();

	/**
	 * Cofnij wszystkie wprowadzone do tej pory zmiany
	 */
	public void cancelChanges();

	/**
	 * Zaakceptuj wszystkie wprowadzone do tej pory zmiany
	 */
	public void acceptChanges();

	/**
	 * Podaj postac zgodna ze struktura UDR
	 * 
	 * @return
	 */
	public UdrStruct asUdr();

	/**
	 * Zwraca kopie zawartosci obiektu
	 * 
	 * @return
	 */
	public IProduktSkladnikaZestawuEditor duplicate();

	/**
	 * Ustaw dla komponentu nazwe komponentu wyliczona jako konkatenacja nazw poszczegolnych towarow
	 * 
	 * @param nazwa
	 */
	public void setNazwa(String nazwa);

	/**
	 * Zwraca wyliczona dla komponentu nazwe jako konkatenacje nazw poszczegolnych towarow
	 * 
	 * @return
	 */
	public String getNazwa();

	/**
	 * Wartosc stawki VAT w procentach
	 * 
	 * @param wartoscStawki
	 */
	public void setStawkaVat(Integer wartoscStawki);

	/**
	 * Zwraca wartosc stawki VAT w procentach
	 * 
	 * @return
	 */
	public Integer getStawkaVat();

	/**
	 * Ustaw aby skladnik byl wyswietlany jako wybrany w danym zestawie
	 * 
	 * @param selected
	 */
	public void setSelected(Boolean selected);

	/**
	 * Pobierz informacje na temat zaznaczenia skladnika w liscie zawartosci zestawu
	 * 
	 * @return
	 */
	public Boolean isSelected();

	/**
	 * Pobierz informacja czy dany skladnik jest domyslnie wybrany w danym zestawie
	 * 
	 * @return
	 */
	public Boolean isDefault();

	/**
	 * Ustaw informacje na temat tego czy dany skladnik ma byc domyslnie wybrany
	 * 
	 * @param isDefault
	 */
	public void setDefault(Boolean isDefault);
	
	/**
	 * Pobierz flage czy dany skladnik jest pobiera cene od produktu
	 * 
	 * @return 1 - produkt pobiera cene spisana na tym zestawie 
	 * 		   0 - produkt pobiera cene z teczki(jako cene indywidualna)
	 */
	public boolean isPriceFromProduct();
	
	/**
	 * Metoda ustawia czy wartosc ma zostac przypisana z ceny od produktu
	 * 
	 * @param isPriceFromProduct
	 */
	public void setPriceFromProduct(boolean isPriceFromProduct);
	
}
