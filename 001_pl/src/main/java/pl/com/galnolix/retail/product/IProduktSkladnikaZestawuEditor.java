/*
 * Carries the same entry data as IProduktSkladnikaZestawu, with the product id under setTowarId
 * and getTowarId, plus acceptChanges and cancelChanges to end an edit; ISkladnikZestawu and
 * ISkladnikZestawuEditor hold lists of this type.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IProduktSkladnikaZestawuEditor {

	public void setTowarId(UdrIdentifier towarId);

	public UdrIdentifier getTowarId();

	public void setIlosc(INumber ilosc);

	public INumber getIlosc();

	public void setCena(INumber cena);

	public INumber getCena();

	public void acceptChanges() ;
	public void cancelChanges() ;

	UdrStruct asUdr() ;

	IProduktSkladnikaZestawuEditor duplicate();

	void setNazwa(String nazwa);
	String getNazwa();

	void setStawkaVat(Integer stawkaVat);
	Integer getStawkaVat();

	/**
	 * As a Boolean it may be null, so check for null before unboxing.
	 */
	void setSelected(Boolean selected);
	Boolean isSelected();
}
