package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa pomocnicza edycji zestawu.
 * Rozróżnia programowo zapisane zmiany od zmian edytowanych.
 */
public class TZestawEditor implements IZestawEditor {

	/**
	 * Saved is the accepted state and Temp the working copy. The list operations act on Temp.
	 */
	private IZestaw locZestawSaved = null;
	private IZestaw locZestawTemp = null;
	
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see IZestawEditor#getListaSkladnikow()
	 */
	@Override
	public List<ISkladnikZestawuEditor> getListaSkladnikow() {
		return locZestawTemp.getSkladniki();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see IZestawEditor#addSkladnik(ISkladnikZestawuEditor)
	 */
	@Override
	public void addSkladnik(ISkladnikZestawuEditor aSkEdytor) {
		locZestawTemp.getSkladniki().add( aSkEdytor );
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see IZestawEditor#deleteSkladnik(int)
	 */
	@Override
	public void deleteSkladnik(int aId) {
		// aId is a list position. A position outside the list throws IndexOutOfBoundsException.
		locZestawTemp.getSkladniki().remove(aId);
	}

	
	/**
	 * {@inheritDoc}
	 * 
	 * @see IZestawEditor#calculateMaxStawkaVatAsIndex()
	 */
	@Override
	public Integer calculateMaxStawkaVatAsIndex() {
		// The highest calculateMaxStawkaVat across all components. With no components the result
		// is 0.
		Integer maxStawkaVat = new Integer(0);
		
		List<ISkladnikZestawuEditor> listSkladnikowZestawu = locZestawTemp.getSkladniki();
			
		for(int i=0; i<listSkladnikowZestawu.size(); i++) {
			Integer stawkaSkladnika = listSkladnikowZestawu.get(i).calculateMaxStawkaVat();
			if( stawkaSkladnika.intValue() > maxStawkaVat.intValue() )
				maxStawkaVat = new Integer( stawkaSkladnika.intValue() );				
		}
		return maxStawkaVat;
	}
	
	
	/**
	 * Tworzy nowy zestaw.
	 */
	public TZestawEditor() {
		locZestawSaved = new TZestaw();					
		locZestawTemp = locZestawSaved.duplicate();
	}
	
	/**
	 * Tworzy zestaw na podstawie wartości pobranych ze struktury UDR.
	 * 
	 * @param aValues
	 *            - wartości parametrów
	 * @throws UdrException
	 *             - jeśli struktura UDR jest nieprawidłowa
	 */
	public TZestawEditor(UdrStruct aValues) throws UdrException {
		locZestawSaved = new TZestaw( aValues );
		// Temp is a deep copy, so edits stay apart from Saved until acceptChanges.
		locZestawTemp = locZestawSaved.duplicate();
	}
	
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see IZestawEditor#asUdr()
	 */
	@Override
	public UdrStruct asUdr() {
		// Serialises the working copy, so edits made to the set itself are written even before
		// acceptChanges.
		return locZestawTemp.asUdr();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IZestawEditor#duplicate()
	 */
	@Override
	public IZestawEditor duplicate() {
    	// The default states created here are overwritten by deep copies of both of this editor's
    	// states.
    	TZestawEditor zestaw = new TZestawEditor();

    	zestaw.locZestawSaved = locZestawSaved.duplicate();
    	zestaw.locZestawTemp = locZestawTemp.duplicate();
    	
    	return zestaw; 
	}
	
	@Override
	public void acceptChanges() {
		// Deep copy, so later edits to Temp do not change Saved.
		locZestawSaved = locZestawTemp.duplicate();
	}
	
	@Override
	public void cancelChanges() {
		// Drops edits to the set by copying Saved back over Temp.
		locZestawTemp = locZestawSaved.duplicate();
	}

}
