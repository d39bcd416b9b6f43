/*
 * Edits a name, quantity, price and a list of IProduktSkladnikaZestawuEditor entries, which
 * addTowar adds and deleteTowar removes by position, with accept and cancel, duplicate and asUdr.
 */
package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ISkladnikZestawuEditor {

	void setNazwaSkladnika(String nazwa);
	String getNazwaSkladnika();
	void setIloscSkladnika(INumber ilosc);
	INumber getIloscSkladnika();
	void setCenaSkladnika(INumber cena);
	INumber getCenaSkladnika();

	List<IProduktSkladnikaZestawuEditor> getListaTowarow();
	void deleteTowar(int numerTowaru);

	void acceptChanges();
	void cancelChanges();
	ISkladnikZestawuEditor duplicate();
	UdrStruct asUdr() throws UdrException;


	void addTowar(IProduktSkladnikaZestawuEditor towar);

	/**
	 * Returns Integer, not int, so check the result for null before unboxing it.
	 */
	Integer calculateMaxStawkaVat();

	Boolean isAnyProductSelected();
}
