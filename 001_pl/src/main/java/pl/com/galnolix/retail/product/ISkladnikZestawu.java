/*
 * Holds a name, quantity, price and type, plus a list of IProduktSkladnikaZestawuEditor entries,
 * with duplicate, isAnyProductSelected and an asUdr that may throw UdrException.
 */
package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ISkladnikZestawu {
	void setNazwa(String nazwa);
	String getNazwa();
	void setIlosc(INumber ilosc);
	INumber getIlosc();
	void setCena(INumber cena);
	INumber getCena();
	public void setProdukty(List<IProduktSkladnikaZestawuEditor> produkty);
	public List<IProduktSkladnikaZestawuEditor> getProdukty();
	ISkladnikZestawu duplicate();
	UdrStruct asUdr() throws UdrException;
	void setTyp(TypSkladnika typ);
	TypSkladnika getTyp();
	Boolean isAnyProductSelected();

	/**
	 * The three constants here are the values that setTyp and getTyp carry.
	 */
	public enum TypSkladnika{
		DOKLADNIE_JEDEN,
		CONAJMNIEJ_JEDEN,
		DOWOLNIE

	}
}
