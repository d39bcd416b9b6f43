/*
 * Links a unit-name value held by an owner to a list editor built from a data source. The owner
 * holds the current IUnitName. Index-based getters and setters translate between that unit and
 * positions on the list editor, while list edits are forwarded to the data source's delete and
 * write methods.
 */
package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa obsługi własności 
 */
class TPropertyUnitNameDef implements IPropertyUnitNameDef{
	
	private IUnitNamePropertyOwner locOwner = null;
	private IPropertyUnitNameDataSource locDS = null;
	private IUnitNameListEditor locUnle = null;
	private boolean locIsNullValueAllowed = false;
	
	TPropertyUnitNameDef( IUnitNamePropertyOwner owner, 
	                            IPropertyUnitNameDataSource dataSource,
	                            boolean nullValueAllowed ) throws UnitNameInvalidParameterException{
		this.locOwner = owner;
		this.locDS = dataSource;
		this.locIsNullValueAllowed = nullValueAllowed;
		// The list editor is built once here from the data source's iterator and flags. Its delete
		// and write actions call straight through to the data source.
		this.locUnle = TRetailUnitNameFactory.createUnitNameListEditor( this.locDS.getListData(),
		        new IUnitNameListEditor.UnitNameListActions(){
		            @Override
		            public void deleteUnitName( UdrIdentifier itemId ) throws UnitNameActionException{
		                locDS.deleteUnitName( itemId );
		            }
		
		            @Override
		            public void writeUnitName( UdrStruct itemData ) throws UnitNameActionException{
		                locDS.writeUnitName( itemData );
		            }
		        }, locDS.isListReadOnly(), locDS.isExternalIdSupported() );
	}
	
	@Override
	public IUnitNameListEditor getUnitNameListEditor(){
		return this.locUnle;
	}
	
	@Override
	public int getValueAsListIndex(){
		// -1 is returned when no list id matches the owner's unit name.
		int lastIndex = -1;
		IUnitName current = this.locOwner.getUnitName();
		// a null unit name has no position on the list
		if( current == null ){
			return lastIndex;
		}
		// Linear scan that compares UDR ids. An entry whose id cannot be read or compared is
		// skipped rather than ending the search.
		for( int a = 0; a < this.locUnle.getCount(); a++ ){
			try{
				UdrIdentifier id = this.locUnle.getIdAt( a );
				if( id.compareUdr( current.getId() ) == 0 ){
					return a;
				}
			}
			catch( UdrException | UnitNameInvalidParameterException ex ){
			}
		}
		return lastIndex;
	}
	
	@Override
	public IUnitName getValueAsUnitName() throws UnitNameInvalidParameterException{
		return this.locOwner.getUnitName();
	}
	
	@Override
	public boolean isNullValue(){
		if( this.locOwner.getUnitName() == null ){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isNullValueAllowed(){
		return this.locIsNullValueAllowed;
	}
	
	@Override
	public void setNullValue(){
		// When null values are not allowed, the call does nothing and the current unit name stays.
		if( this.locIsNullValueAllowed ){
			this.locOwner.setUnitName( null );
		}
	}
	
	@Override
	public void setValueAsListIndex( int listIndex ){
		IUnitName on;
		try {
			// The unit is read back from the data source by the id at that index. If the index
			// lookup or the read throws, the owner keeps its previous value.
			on = this.locDS.readUnitName( this.locUnle.getIdAt( listIndex ) );
			this.locOwner.setUnitName( on );
		} catch ( UnitNameActionException ex ) {
		} catch ( UnitNameInvalidParameterException ex ) {
		}
	}

}
