/*
 * A table of category groups that is also an IDbIdDataFilter, ITableColumnFilter and
 * IBufferDataChangeListener, so it can be passed wherever a buffer takes such a listener. It maps
 * row positions to ids and names, and ids back to positions.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

public interface ICategoryGroupTable extends IDbIdDataFilter, IBufferDataChangeListener, ITableColumnFilter {

    public int getCount();

    public UdrIdentifier getIdAt(int n) throws ProductGroupInvalidParameterException;

    public String getNameAt(int n) throws ProductGroupInvalidParameterException;

    /**
     * Inverse of getIdAt. A lookup failure is reported through
     * ProductGroupPropertyNotFoundException and not through the int result.
     */
    public int getIndexById(UdrIdentifier id) throws ProductGroupPropertyNotFoundException;

    public boolean isObjectReadOnly(int n);

    public void dispose();

    public void setTableDataChangeListener(ITableDataChangeListener listener);
}
