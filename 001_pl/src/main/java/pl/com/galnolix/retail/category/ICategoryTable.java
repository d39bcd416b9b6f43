/*
 * Read view of categories addressed by row index, giving each row's identifier, name and value
 * count, with a reverse lookup from identifier to row. Through its parent interfaces it also acts
 * as a buffer change listener and as an identifier and column filter, and it accepts one table
 * change listener.
 */
package pl.com.galnolix.retail.category;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

public interface ICategoryTable extends IDbIdDataFilter, IBufferDataChangeListener, ITableColumnFilter {

    public int getCount();

    public UdrIdentifier getIdAt(int i) throws CategoryInvalidParameterException;

    public String getNameAt(int i) throws CategoryInvalidParameterException;

    public int getValuesCountAt(int index) throws CategoryInvalidParameterException;

    public int getIndexById(UdrIdentifier id) throws CategoryPropertyNotFoundException;

    public boolean isObjectReadOnly(int i);

    public void dispose();

    public void setTableDataChangeListener(ITableDataChangeListener tableChngList);
}
