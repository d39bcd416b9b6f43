/*
 * Contract for a property whose value is one currency chosen from a list, readable as an ICurrency
 * or as a list index, and null only where isNullValueAllowed permits. IPropertyCurrencyDataSource
 * supplies the rows as a closable iterator and reads, writes or deletes records, while
 * ICurrencyPropertyOwner holds the chosen currency.
 */
package pl.com.galnolix.retail.currency;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public interface ICurrencyProperty {
	interface IPropertyCurrencyDataSource{
		UdrClosableIterator getListData();
		boolean isListReadOnly();
		boolean isExternalIdSupported();
		void deleteCurrency(UdrIdentifier id) throws CurrencyActionException;
		void writeCurrency(UdrStruct data) throws CurrencyActionException;
		ICurrency readCurrency(UdrIdentifier id) throws CurrencyActionException;
	}
	interface ICurrencyPropertyOwner{
		ICurrency getCurrency();
		void setCurrency(ICurrency data);
	}
	
	ICurrencyListEditor getCurrencyListEditor();
	
	ICurrency getValueAsCurrency();
	int getValueAsListIndex();
	void setValueAsListIndex(int index);
	
	boolean isNullValue();
	boolean isNullValueAllowed();
}
