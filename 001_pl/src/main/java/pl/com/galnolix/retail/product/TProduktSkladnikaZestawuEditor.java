/*
 * Edits a set component using a saved copy and a working copy. Every getter and setter works on
 * the working copy only. acceptChanges replaces the saved copy with a duplicate of the working
 * one, and cancelChanges does the reverse. asUdr serialises only the saved copy, so edits not yet
 * accepted never reach the output.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class TProduktSkladnikaZestawuEditor implements
		IProduktSkladnikaZestawuEditor {
	
	//obiekt produktu zapisany
	private IProduktSkladnikaZestawu locProduktSaved = null;
	//obiekt produktu tymczasywy
	private IProduktSkladnikaZestawu locProduktTemp = null;

	@Override
	public void setTowarId(UdrIdentifier towarId) {
		// Getters also read the working copy, so they show edits that have not been accepted yet.
		this.locProduktTemp.setProduktId(towarId);
	}
	
	@Override
	public UdrIdentifier getTowarId() {
		return this.locProduktTemp.getProduktId();
	}
	
	@Override
	public void setNazwa(String nazwa) {
		this.locProduktTemp.setNazwa(nazwa);
	}
	
	@Override
	public String getNazwa() {
		return this.locProduktTemp.getNazwa();
	}
	
	@Override
	public void setIlosc(INumber ilosc) {
		this.locProduktTemp.setIlosc(ilosc);
	}
	
	@Override
	public INumber getIlosc() {
		return this.locProduktTemp.getIlosc();
	}
	
	@Override
	public void setCena(INumber cena) {
		this.locProduktTemp.setCena(cena);
	}
	
	@Override
	public INumber getCena() {
		return this.locProduktTemp.getCena();
	}

	@Override
	public void setStawkaVat(Integer stawka) {
		this.locProduktTemp.setStawkaVat(stawka);
	}
	
	@Override
	public Integer getStawkaVat() {
		return this.locProduktTemp.getStawkaVat();
	}

	@Override
	public void setSelected(Boolean selected) {
		this.locProduktTemp.setSelected(selected);
	}

	@Override
	public Boolean isSelected() {
		return this.locProduktTemp.isSelected();
	}

	public TProduktSkladnikaZestawuEditor() {
		super();
		this.locProduktSaved = new TProduktSkladnikaZestawu();
		// The working copy is a duplicate, so edits leave the saved copy untouched until
		// acceptChanges.
		this.locProduktTemp = this.locProduktSaved.duplicate();
	}

	public TProduktSkladnikaZestawuEditor(UdrStruct towarStruct) throws UdrException {
		super();
		try {
			this.locProduktSaved = new TProduktSkladnikaZestawu(towarStruct);
			this.locProduktTemp = this.locProduktSaved.duplicate(); 	
		} catch (UdrException e) {
			throw e;
		}
	}

	@Override
	public UdrStruct asUdr() {
		return this.locProduktSaved.asUdr();
	}
	
	@Override
	public IProduktSkladnikaZestawuEditor duplicate() {
		// The pair created by this constructor is replaced at once by duplicates of this editor's
		// own copies, so pending edits carry over.
		TProduktSkladnikaZestawuEditor loDuplicat = new TProduktSkladnikaZestawuEditor();
		loDuplicat.locProduktSaved = this.locProduktSaved.duplicate();
		loDuplicat.locProduktTemp = this.locProduktTemp.duplicate();
		return loDuplicat;
	}

	@Override
	public void acceptChanges() {
		// A duplicate is stored, so later edits to the working copy do not leak into the saved
		// one.
		this.locProduktSaved = this.locProduktTemp.duplicate();
	}
	
	@Override
	public void cancelChanges() {
		this.locProduktTemp = this.locProduktSaved.duplicate();
	}

}
