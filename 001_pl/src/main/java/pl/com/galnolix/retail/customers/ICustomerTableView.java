/*
 * Declares a row-indexed view of a customer list for a table. getCount bounds the row indexes,
 * each per-row getter maps a row to one column value, and getIndexById and getCustomerId convert
 * between rows and identifiers. By extending the buffer listener and filter interfaces it receives
 * buffer change notifications and can filter by database id and by column.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

public interface ICustomerTableView extends IDbIdDataFilter,IBufferDataChangeListener,ITableColumnFilter {
	
	/**
	 * Applies or clears one column filter from a flag, column name, condition and comparison
	 * value.
	 */
	void Filtr(boolean active,String columnName,ITableColumnFilter.ColumnFilterConditionType condition,String value);

	int getCount();

	/**
	 * The id lookup and every per-row getter declare CustomerInvalidParameterException, so callers
	 * must handle it.
	 */
	int getIndexById(UdrIdentifier id) throws CustomerInvalidParameterException; 

	UdrIdentifier getCustomerId(int row) throws CustomerInvalidParameterException;

	String getCustomerName(int row) throws CustomerInvalidParameterException;

	String getCustomerCity(int row) throws CustomerInvalidParameterException;

	String getCustomerZipCode(int row) throws CustomerInvalidParameterException;

	String getCustomerStreet(int row) throws CustomerInvalidParameterException;

	String getCustomerBankName(int row) throws CustomerInvalidParameterException;

	String getCustomerBankAccount(int row) throws CustomerInvalidParameterException;

	String getCustomerNIP(int row) throws CustomerInvalidParameterException;

	String getCustomerPhone(int row) throws CustomerInvalidParameterException;

	String getCustomerCode(int row) throws CustomerInvalidParameterException;

	String getCustomerAbbrevName(int row) throws CustomerInvalidParameterException;

    /**
     * Sprawdza czy poszczegolne obiekty listy sa dostepne do edycji. Nie mozna usunac obiektu domyslnego
     */
    boolean isObjectReadOnly(int row);

	/**
	 * Holds one table listener: the remove method takes no argument.
	 */
	void setTableDataChangeListener(ITableDataChangeListener listener);

	void removeTableDataChangeListener();

	ITableDataChangeListener getTableChangeListener();

	void dispose();

	/**
	 * Takes one flag for each customer-type flag in ICustomerEditor.
	 */
	void filtrByCustomerType(boolean retailCustomer, boolean customer, boolean propertyManufactured, boolean propertySupplier, boolean propertyShop, boolean propertyCentralStore);

}
