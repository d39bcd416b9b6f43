/*
 * Implements the VAT-rate property by keeping the current value in the owner and building a list
 * editor over the data source's list at construction. List deletes and writes are forwarded back
 * to the same data source, and index lookups match the owner's rate to list items by identifier.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

class TPropertyVatRateDef implements IPropertyVatRateDef {

	private IVatRateListEditor locVrle = null;
	private IVatRatePropertyOwner locOwner = null;
	private IPropertyVatRateDataSource locDS = null;
	private boolean locIsNullValueAllowed = false;
	
	
	TPropertyVatRateDef(IVatRatePropertyOwner aOwner, IPropertyVatRateDataSource aDS, boolean aIsNullValueAllowed) throws VatRateInvalidParameterException {
		super();
		locOwner = aOwner;
		locDS = aDS;
		locIsNullValueAllowed = aIsNullValueAllowed;
		// The actions read locDS when they are called, so deletes and writes go to this data
		// source; getListData is called only here.
		locVrle = TRetailVatRateFactory.createVatRateListEditor(locDS.getListData(), new IVatRateListEditor.VatRateListActions(){
			public void deleteVatRate(UdrIdentifier aVatRateId) throws VatRateActionException {
				locDS.deleteVatRate(aVatRateId);
			}
			public void writeVatRate(UdrStruct aDbStruct) throws VatRateActionException {
				locDS.writeVatRate(aDbStruct);
			}}, locDS.isListReadOnly(), locDS.isExternalIdSupported());
	}

	/**
	 * Linear search by identifier that returns -1 when the value is null or no item matches. Items
	 * whose identifier cannot be read or compared are skipped.
	 */
	public int getValueAsListIndex() {
		int result = -1;
		if ( locOwner.getVatRate()==null ) {
			return result;
		}
		for ( int i=0; i<locVrle.getCount(); i++ ) {
			try {
				if ( 0==locVrle.getIdAt(i).compareUdr(locOwner.getVatRate().getId()) ) {
					return i;
				}
			} catch (UdrException e) {
			} catch (VatRateInvalidParameterException e) {
			}
		}
		return result;
	}

	public IVatRate getValueAsVatRate() {
		return locOwner.getVatRate();
	}

	public IVatRateListEditor getVatRateListEditor() {
		return locVrle;
	}
	
	public boolean isNullValue() {
		if ( locOwner.getVatRate()==null ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isNullValueAllowed() {
		return locIsNullValueAllowed;
	}
	
	public void setNullValue() {
		if ( locIsNullValueAllowed ) {
			locOwner.setVatRate(null);
		}
	}	

	/**
	 * Reloads the rate from the data source by the item's identifier. An invalid index or a failed
	 * read leaves the owner's value unchanged.
	 */
	public void setValueAsListIndex(int aIndex) {
		try {
			IVatRate VatRate = locDS.readVatRate(locVrle.getIdAt(aIndex));
			locOwner.setVatRate(VatRate);
		} catch (VatRateInvalidParameterException e) {
		} catch (VatRateActionException e) {
		}
	}
}
