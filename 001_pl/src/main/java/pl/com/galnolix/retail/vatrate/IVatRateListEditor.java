/*
 * Edits an indexed list of VAT rates: items are read by position, edited through per-item editors,
 * added or deleted, and acceptChanges commits the list.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public interface IVatRateListEditor {
	
	/**
	 * Callbacks through which deletions and writes of list items reach storage.
	 */
	public static interface VatRateListActions {
		void deleteVatRate(UdrIdentifier aVatRateId) throws VatRateActionException;
		void writeVatRate(UdrStruct aDbStruct) throws VatRateActionException;		
	}
	
	int getCount();
	UdrIdentifier getIdAt(int aIndex) throws VatRateInvalidParameterException;
	String getNameAt(int aIndex) throws VatRateInvalidParameterException;
	IVatRateEditor getItemEditor(int aIndex) throws VatRateInvalidParameterException;
	void deleteItem(int aIndex) throws VatRateInvalidParameterException;
	IVatRateEditor createNewItemEditor() throws VatRateInvalidParameterException;
	void cancelChanges();
	void acceptChanges() throws VatRateActionException;
	boolean isModified();	
	void dispose();
	public boolean isListReadOnly();
	public boolean isVatRateReadOnly(int aIndex);
}
