/*
 * Holds a product id, price, quantity, name, VAT rate and selected flag for one entry; asUdr gives
 * it as a UdrStruct and duplicate gives a copy.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interface produktu skladnika zestawu, zawiera referencję do produktu oraz ilość
 *
 */
public interface IProduktSkladnikaZestawu {
	
	public void setProduktId(UdrIdentifier produktId);
	public UdrIdentifier getProduktId();
	public void setCena(INumber cena);
	public INumber getCena();
	void setIlosc(INumber ilosc);
	INumber getIlosc();
	UdrStruct asUdr();
	IProduktSkladnikaZestawu duplicate();
	void setNazwa(String nazwa);
	String getNazwa();

	void setStawkaVat(Integer stawkaVat);
	Integer getStawkaVat();

	/**
	 * Takes a Boolean, not a boolean, so null can be stored; unboxing a null isSelected() result
	 * throws NullPointerException.
	 */
	void setSelected(Boolean selected);
	Boolean isSelected();
}
