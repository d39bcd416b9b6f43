/*
 * Indexed table of customers for list screens. Through its three parent interfaces it also acts as
 * a database-id filter, a buffer data change listener and a column filter. Rows are addressed by
 * index, and every per-row getter except isObjectReadOnly declares
 * CustomerInvalidParameterException. One table change listener can be set, read and removed, and
 * dispose releases the view.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

public interface ICustomerTableView  extends IDbIdDataFilter, IBufferDataChangeListener, ITableColumnFilter {

    /**
     * Turns a filter on or off for one named column, using a ColumnFilterConditionType operator
     * and a string value; getFiltersCount reports how many filters are held.
     */
    public void Filtr(final boolean enabled , final String columName, final ITableColumnFilter.ColumnFilterConditionType filtrOperator, final String value);

    public int getCount();
    
    /**
     * Maps an identifier back to a row index, the reverse of getCustomerId(index).
     */
    public int getIndexById(final UdrIdentifier id) throws CustomerInvalidParameterException ;
 
    public UdrIdentifier getCustomerId(final int index) throws  CustomerInvalidParameterException;
    
    public String getCustomerName(final int index) throws  CustomerInvalidParameterException;
    
    public String getCustomerCity(final int index) throws  CustomerInvalidParameterException;

    public String getCustomerZipCode(final int index) throws  CustomerInvalidParameterException;
    
    public String getCustomerStreet(final int index) throws  CustomerInvalidParameterException;
    
    public String getCustomerBankName(final int index) throws  CustomerInvalidParameterException;
    
    public String getCustomerBankAccount(final int index) throws  CustomerInvalidParameterException;
    
    public String getCustomerNIP(final int index) throws  CustomerInvalidParameterException;
    
    /**
     * Variant of getCustomerNIP with dashes removed.
     */
    public String getCustomerNIPWithoutDash(final int index) throws  CustomerInvalidParameterException;
    
    public String getCustomerPhone(final int index) throws  CustomerInvalidParameterException;

    public String getCustomerCode(final int index) throws  CustomerInvalidParameterException;
    
    public String getCustomerAbbrevName (final int index) throws  CustomerInvalidParameterException;
    
    public boolean isObjectReadOnly(final int index);
    
    public void setTableDataChangeListener(final ITableDataChangeListener tableChangeListener);
    
    public void removeTableDataChangeListener();
    
    public ITableDataChangeListener getTableChangeListener();
    
    public void dispose();

    /**
     * Takes one flag per customer role, matching the role flags in ICustomerEditor.
     */
    public void filtrByCustomerType(final boolean retailCustomer, final boolean customer, final boolean supplier, final boolean manufacturer, final boolean shop, final boolean centralStore);
    
    /**
     * Per-row card data: a card identifier and the number of cards for that customer.
     */
    public UdrIdentifier getCustomerCardId(final int index) throws CustomerInvalidParameterException;
    public int getCustomerCardCount(final int index) throws CustomerInvalidParameterException;
    public int getFiltersCount();
}
