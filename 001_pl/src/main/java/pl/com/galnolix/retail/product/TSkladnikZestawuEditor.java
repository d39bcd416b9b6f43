/*
 * Wraps one set component in two copies, a saved one and a working one. Every getter, setter and
 * list change in this class goes to the working copy. acceptChanges copies the working copy over
 * the saved one, and cancelChanges restores the working copy from the saved one. asUdr serialises
 * only the saved copy, so edits reach the output only after acceptChanges.
 */
package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa pomocnicza edycji parametrów składnika zestawu.
 * Rozróżnia programowo zapisane zmiany od zmian edytowanych.
 */
public class TSkladnikZestawuEditor implements ISkladnikZestawuEditor {

	/**
	 * Last accepted state; only the constructors, acceptChanges and duplicate assign it.
	 */
	private ISkladnikZestawu locSkladnikSaved = null;
	/**
	 * State being edited. It starts as a duplicate of the saved state, so edits do not touch the
	 * saved one until accepted.
	 */
	private ISkladnikZestawu locSkladnikTemp = null;
	
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#setNazwaSkladnika(java.lang.String)
	 */
	@Override
	public void setNazwaSkladnika(String aString ) {
		locSkladnikTemp.setNazwa( aString );
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#getNazwaSkladnika()
	 */
	@Override
	public String getNazwaSkladnika() {
		return locSkladnikTemp.getNazwa();
	}
	
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#setIloscSkladnika(pl.com.galnolix.utilities.numbers.INumber)
	 */
	@Override
	public void setIloscSkladnika(INumber aNumber ) {
		locSkladnikTemp.setIlosc( aNumber );
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#getIloscSkladnika()
	 */
	@Override
	public INumber getIloscSkladnika() {
		return locSkladnikTemp.getIlosc();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#setCenaSkladnika(pl.com.galnolix.utilities.numbers.INumber)
	 */
	@Override
	public void setCenaSkladnika(INumber aNumber ) {
		locSkladnikTemp.setCena( aNumber );
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#getCenaSkladnika()
	 */
	@Override
	public INumber getCenaSkladnika() {
		return locSkladnikTemp.getCena();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#calculateMaxStawkaVat()
	 */
	@Override
	public Integer calculateMaxStawkaVat() {
		// Returns the highest VAT-rate value among the working copy's products, starting from 0.
		// Rates 2, 5 and 1 give 5, an empty list gives 0, and a negative value is never returned.
		// The product list must not be null.
		Integer maxStawkaVat = new Integer(0);
		
		List<IProduktSkladnikaZestawuEditor> listProdSkladnika = locSkladnikTemp.getProdukty();
			
		for(int i=0; i<listProdSkladnika.size(); i++) {
			if( listProdSkladnika.get(i).getStawkaVat().intValue() > maxStawkaVat.intValue() )
				maxStawkaVat = new Integer( listProdSkladnika.get(i).getStawkaVat().intValue() );				
		}
		return maxStawkaVat;
	}
	
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#isAnyProductSelected()
	 */
    @Override
	public Boolean isAnyProductSelected() {
		return locSkladnikTemp.isAnyProductSelected();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#getListaTowarow()
	 */
	@Override
	public List<IProduktSkladnikaZestawuEditor> getListaTowarow() {
		return locSkladnikTemp.getProdukty();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#addTowar(IProduktSkladnikaZestawuEditor)
	 */
	@Override
	public void addTowar(IProduktSkladnikaZestawuEditor aSkEdytor) {
		// Adds to the working copy only, so cancelChanges drops the addition.
		locSkladnikTemp.getProdukty().add( aSkEdytor );
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#deleteTowar(int)
	 */
	@Override
	public void deleteTowar(int aId) {
		// aId is a list index; an index outside the list throws IndexOutOfBoundsException.
		locSkladnikTemp.getProdukty().remove(aId);
	}
	
	
	/**
	 * Tworzy nowy składnik zestawu.
	 */
	public TSkladnikZestawuEditor() {
		// The working copy must be a duplicate, not the same object, or edits would change the
		// saved state directly.
		locSkladnikSaved = new TSkladnikZestawu();					
		locSkladnikTemp = locSkladnikSaved.duplicate();
	}
	
	/**
	 * Tworzy edytor parametrów składnika zestawu na podstawie wartości pobranych
	 * ze struktury UDR.
	 * 
	 * @param aValues
	 *            - wartości parametrów
	 * @throws UdrException
	 *             - jeśli struktura UDR jest nieprawidłowa
	 */
	public TSkladnikZestawuEditor(UdrStruct aValues) throws UdrException {
		locSkladnikSaved = new TSkladnikZestawu( aValues );
		locSkladnikTemp = locSkladnikSaved.duplicate();
	}
	
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#asUdr()
	 */
	@Override
	public UdrStruct asUdr() throws UdrException {
		// Edits that have not been accepted are left out of the result.
		return locSkladnikSaved.asUdr();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ISkladnikZestawuEditor#duplicate()
	 */
	@Override
	public ISkladnikZestawuEditor duplicate() {
    	// The states created by the no-argument constructor are replaced at once with duplicates
    	// of this editor's two states, so pending edits carry over to the copy.
    	TSkladnikZestawuEditor skladnik = new TSkladnikZestawuEditor();

    	skladnik.locSkladnikSaved = locSkladnikSaved.duplicate();
    	skladnik.locSkladnikTemp = locSkladnikTemp.duplicate();
    	
    	return skladnik; 
	}

	@Override
	public void acceptChanges() {
		// Duplicates rather than assigns, so the working copy can keep changing without altering
		// what was accepted.
		locSkladnikSaved = locSkladnikTemp.duplicate();
	}

	@Override
	public void cancelChanges() {
		// Discards every edit since the last accept, including added or removed products.
		locSkladnikTemp = locSkladnikSaved.duplicate();
	}
	
}
