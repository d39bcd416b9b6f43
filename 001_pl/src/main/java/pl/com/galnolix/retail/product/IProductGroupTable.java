/*
 * Read-side table of product groups that is also a data filter, a buffer change listener and a
 * column filter through the interfaces it extends. Rows are reached by index, and getIndexById
 * maps an identifier back to a row.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

public interface IProductGroupTable  extends IDbIdDataFilter, IBufferDataChangeListener, ITableColumnFilter {

    public int getCount();
    public UdrIdentifier getIdAt(int index) throws ProductGroupInvalidParameterException;
    public String getNameAt(int index) throws ProductGroupInvalidParameterException;
    /**
     * Declares ProductGroupPropertyNotFoundException, unlike the index accessors above, which
     * declare ProductGroupInvalidParameterException.
     */
    public int getIndexById(UdrIdentifier id) throws ProductGroupPropertyNotFoundException;

    public boolean isObjectReadOnly(int index);

    public void dispose();
    

    public void setTableDataChangeListener(ITableDataChangeListener dataChangeListener);
}
