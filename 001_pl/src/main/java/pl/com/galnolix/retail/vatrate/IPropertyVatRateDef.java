/*
 * Describes a property whose value is a VAT rate: the rate itself lives in an owner object, while
 * a data source supplies the list of selectable rates and persists changes to it. The property
 * exposes its value either as a rate or as a position in that list, and null is allowed only when
 * configured.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public interface IPropertyVatRateDef {

	
	static public interface IVatRatePropertyOwner {
		IVatRate getVatRate();
		void setVatRate(IVatRate aVatRate);
	}
		
	static public interface IPropertyVatRateDataSource {
		UdrClosableIterator getListData();
		boolean isListReadOnly();
		boolean isExternalIdSupported();
		void deleteVatRate(UdrIdentifier aVatRateId) throws VatRateActionException;
		void writeVatRate(UdrStruct aDbStruct) throws VatRateActionException;
		IVatRate readVatRate(UdrIdentifier aVatRateId) throws VatRateActionException;
	}
	
	IVatRateListEditor getVatRateListEditor();
	
	IVatRate getValueAsVatRate(); // przekazuje nulla jak nie skojarzony VatRate
	int getValueAsListIndex();
	void setValueAsListIndex(int aIndex);
		
	boolean isNullValueAllowed();
	boolean isNullValue();
	void setNullValue();
}
