/*
 * Static factory that returns the currency implementations behind their interfaces. The list table
 * model, currency table and property binding classes are package-private, so code outside this
 * package reaches them through these methods.
 */
package pl.com.galnolix.retail.currency;

import javax.swing.table.TableModel;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TRetailCurrencyFactory {

	public static ICurrency createCurrency() {
		return new TCurrency();
	}
	public static ICurrency createCurrency(UdrStruct udr) throws UdrException { 
		return new TCurrency(udr);
	}
	
	public static ICurrencyEditor createCurrencyEditor(ICurrency src, boolean isExternalIdSupported) {
		return new TCurrencyEditor(src, isExternalIdSupported);
	}
	
	public static ICurrencyListEditor createCurrencyListEditor(UdrClosableIterator it, ICurrencyListEditor.CurrencyListActions actions, boolean isListReadonly, boolean isExternalIdSupported) throws CurrencyInvalidParameterException {
		return new TCurrencyListEditor(it, actions, isListReadonly, isExternalIdSupported);
	}

	/**
	 * A blank caption leaves its column out of the model.
	 */
	public static TableModel createCurrencyListTableModel(ICurrencyListEditor unle, String NameColumnName, String CodeColumnName, String RateColumnName, String IsDefColumnName) {
		return new TCurrencyListTableModel(unle, NameColumnName, CodeColumnName, RateColumnName, IsDefColumnName);
	}

	public static ICurrencyProperty createCurrencyPropertyDef(ICurrencyProperty.ICurrencyPropertyOwner Owner, ICurrencyProperty.IPropertyCurrencyDataSource locDS, boolean IsNullValueAllowed) throws CurrencyInvalidParameterException {
		return new TPropertyCurrencyDef(Owner, locDS, IsNullValueAllowed);
	}
	
	/**
	 * The new table registers itself with the buffer; call dispose to remove it.
	 */
	public static ICurrencyTable createCurrencyTable(TCurrencyBuffer locCurrencyTab) {
		return new TCurrencyTable(locCurrencyTab);
	}
}
