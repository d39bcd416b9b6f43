/*
 * Edits one set component through two copies: setters and getters act on a working copy, while
 * asUdr serialises the saved copy. acceptChanges makes the working copy the new saved one and
 * cancelChanges restores the working copy from the saved one, in both cases through duplicate.
 * Working-copy edits therefore reach serialisation only after acceptChanges.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class TProduktSkladnikaZestawuEditor implements IProduktSkladnikaZestawuEditor {
	private IProduktSkladnikaZestawu	locProduktSaved = null;
	private IProduktSkladnikaZestawu	locProduktTemp = null;
	
	
	public void setTowarId(UdrIdentifier parTowarId) {
		locProduktTemp.setProduktId(parTowarId);
	}

	public UdrIdentifier getTowarId() {
		return locProduktTemp.getProduktId();
	}

	public void setNazwa(String parNazwa) {
		locProduktTemp.setNazwa(parNazwa);
	}

	public String getNazwa() {
		return locProduktTemp.getNazwa();
	}

	public void setIlosc(INumber parIlosc) {
		locProduktTemp.setIlosc(parIlosc);
	}

	public INumber getIlosc() {
		return locProduktTemp.getIlosc();
	}

	public void setCena(INumber parCena) {
		locProduktTemp.setCena(parCena);
	}

	public INumber getCena() {
		// The product's own price replaces the component price only when both the gastro flag and
		// the price-source flag are set; for example, with component price 5 and product price 7,
		// both flags give 7, otherwise 5.
		if(locProduktTemp.isGastroSetDifferentPrice() && locProduktTemp.isPriceFromProduct())
			return locProduktTemp.getPriceFromProduct();
		
		return locProduktTemp.getCena();
	}

	public void setStawkaVat(Integer parStawkaVat) {
		locProduktTemp.setStawkaVat(parStawkaVat);
	}

	public Integer getStawkaVat() {
		return locProduktTemp.getStawkaVat();
	}

	@Override
	public void setSelected(Boolean parSelected) {
		locProduktTemp.setSelected(parSelected);
	}

	@Override
	public Boolean isSelected() {
		return locProduktTemp.isSelected();
	}
	
	@Override
	public Boolean isDefault() {
		return locProduktTemp.isDefault();
	}
	
	public boolean isPriceFromProduct(){
		// Unboxes the component's Boolean flag into a primitive.
		return this.locProduktTemp.isPriceFromProduct();
	}

	@Override
	public void setDefault(Boolean parDefault) {
		this.locProduktTemp.setDefault(parDefault);
	}

	@Override
	public void setPriceFromProduct(boolean priceFromProduct) {
		this.locProduktTemp.setIsPriceFromProduct(priceFromProduct);
	}	

	public TProduktSkladnikaZestawuEditor() {
		// Starts from an empty component, so saved and working copies both hold null fields and
		// false flags.
		locProduktSaved = new TProduktSkladnikaZestawu();
		locProduktTemp = locProduktSaved.duplicate();
	}
	
	public TProduktSkladnikaZestawuEditor(UdrStruct parProduktSkladnikaZestawuAsUdr, boolean isGastroSetDifferentPrice) throws UdrException {
		try {
			locProduktSaved = new TProduktSkladnikaZestawu(parProduktSkladnikaZestawuAsUdr, isGastroSetDifferentPrice); 
			locProduktTemp = locProduktSaved.duplicate();
		} catch (UdrException e) {
			throw e;
		}
	}
	
	public UdrStruct asUdr() {
		// Pending edits on the working copy are not included until acceptChanges.
		return locProduktSaved.asUdr();
	}

	public IProduktSkladnikaZestawuEditor duplicate() {
		// The fresh pair built by the default constructor is replaced at once, so the copy keeps
		// this editor's pending edits as well as its saved state.
		TProduktSkladnikaZestawuEditor ProduktSkladnikaZestawuEditor = new TProduktSkladnikaZestawuEditor();
		
		ProduktSkladnikaZestawuEditor.locProduktSaved = this.locProduktSaved.duplicate();
		ProduktSkladnikaZestawuEditor.locProduktTemp = this.locProduktTemp.duplicate();
		
		return ProduktSkladnikaZestawuEditor;
	}

	public void acceptChanges() {
		// A duplicate is stored rather than the working copy itself, so further edits do not leak
		// into the saved state.
		locProduktSaved = locProduktTemp.duplicate();
	}


	@Override
	public void cancelChanges() {
		// Discards every edit since the last acceptChanges or construction.
		locProduktTemp = locProduktSaved.duplicate();		
	}
}
