/*
 * Editing contract for the whole currency list, with entries addressed by list index. It offers
 * getters per index, item editors for existing and new entries, deletion, and the index of the
 * default currency. isModified, acceptChanges, cancelChanges and dispose act on the list as a
 * whole, and read-only checks exist for the list and for each entry.
 */
package pl.com.galnolix.retail.currency;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICurrencyListEditor {
	/**
	 * Callback pair through which a single currency record is deleted or written; either call can
	 * fail with CurrencyActionException.
	 */
	interface CurrencyListActions{
		void deleteCurrency(UdrIdentifier id) throws CurrencyActionException;
		void writeCurrency(UdrStruct data) throws CurrencyActionException;
	}
	
	int getDefaultAsListIndex();
	void setDefaultAsListIndex(int index);
	ICurrencyEditor getItemEditor(int index) throws CurrencyInvalidParameterException;
	void deleteItem(int index) throws CurrencyInvalidParameterException;

	UdrIdentifier getIdAt(int index) throws CurrencyInvalidParameterException;
	String getNameAt(int index) throws CurrencyInvalidParameterException;
	String getAbbreviationAt(int index) throws CurrencyInvalidParameterException;
	String getCodeAt(int index) throws CurrencyInvalidParameterException;
	INumber getRateAt(int index) throws CurrencyInvalidParameterException;
	
	ICurrencyEditor createNewItemEditor() throws CurrencyActionException;
	int getCount();
	
	boolean isModified();
	void cancelChanges();
	void acceptChanges() throws CurrencyActionException;
	void dispose();
	
	boolean isListReadOnly();
	boolean isCurrencyReadOnly(int index);
}
