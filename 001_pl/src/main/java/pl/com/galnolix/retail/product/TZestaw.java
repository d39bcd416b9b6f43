/*
 * Holds a set as a list of component editors and converts it to and from a UdrStruct with a single
 * Skladniki table field. Each row of that table is a component's own UDR structure. Because each
 * component is written through its editor's asUdr, only accepted component changes are stored.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Zestaw złożony z listy składników.
 */
public class TZestaw implements IZestaw {

	/**
	 * Returned directly by getSkladniki, so callers change this list in place.
	 */
	private List<ISkladnikZestawuEditor> locSkladniki = new ArrayList<ISkladnikZestawuEditor>();
	
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see IZestaw#getSkladniki()
	 */
	@Override
	public List<ISkladnikZestawuEditor> getSkladniki() {
		return locSkladniki;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IZestaw#addSkladnik(ISkladnikZestawuEditor)
	 */
	@Override
	public void addSkladnik(ISkladnikZestawuEditor aEdytor) {
		locSkladniki.add( aEdytor );
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see IZestaw#deleteSkladnik(int)
	 */
	@Override
	public void deleteSkladnik(int aId) {
		// aId is an index; an out-of-range value throws IndexOutOfBoundsException.
		locSkladniki.remove( aId );
	}

	
	/**
	 * Tworzy nowy zestaw.
	 */
	public TZestaw() {
	}
	
	/**
	 * Tworzy zestaw na podstawie wartości pobranych ze struktury UDR.
	 * 
	 * @param aValues
	 *            - wartości parametrów
	 * @throws UdrException
	 *             - jeśli struktura UDR jest nieprawidłowa
	 */
	public TZestaw(UdrStruct aValues) throws UdrException {
		// Without a Skladniki field the set stays empty, and null rows are skipped.
		if( aValues.hasField( "Skladniki" ) ) {
			locSkladniki = new ArrayList<ISkladnikZestawuEditor>();
			
			UdrTable skladniki = aValues.getFieldTableValue( "Skladniki" );
			
			for (int i=0; i<skladniki.getCount(); i++) {
				UdrStruct value = (UdrStruct) skladniki.getValue(i);
				if(value != null)
					locSkladniki.add( new TSkladnikZestawuEditor( value ) );
			}
		}
		
	}	

	
	/**
	 * {@inheritDoc}
	 * 
	 * @see IZestaw#asUdr()
	 */
	@Override
	public UdrStruct asUdr() {
		TBasicUdrStruct retStruct = new TBasicUdrStruct();

		// An empty set writes no Skladniki field, which reads back as an empty list.
		if(locSkladniki != null && locSkladniki.size()>0) {
			TBaseUdrTable skladnikiZestawu = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			// A failing component prints its stack trace and ends the loop, and the rows added so
			// far are still stored.
			try {
				for(int i=0; i<locSkladniki.size(); i++) {
					skladnikiZestawu.addElement( locSkladniki.get(i).asUdr() );
				}
            } catch (UdrException e) {
                e.printStackTrace();
            }
			
			retStruct.addTableValue( "Skladniki", skladnikiZestawu );
		}
		
		return retStruct;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IZestaw#duplicate()
	 */
	@Override
	public IZestaw duplicate() {
    	TZestaw zestaw = new TZestaw();

    	// Each component editor is duplicated, carrying both its saved and working states.
    	if(locSkladniki != null) {
    		zestaw.locSkladniki = new ArrayList<ISkladnikZestawuEditor>();
    		
    		for(int i=0; i<locSkladniki.size(); i++)
    			zestaw.locSkladniki.add( locSkladniki.get(i).duplicate() );
    	}
    	
    	return zestaw; 
	}

}
