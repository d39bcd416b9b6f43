/*
 * Read view of category values addressed by row index, giving each row's identifier and name.
 */
package pl.com.galnolix.retail.category;

import pl.com.galnolix.udr.UdrIdentifier;

public interface ICategoryValueTable {

    public int getCount();

    public UdrIdentifier getIdAt(int index) throws CategoryInvalidParameterException;

    public String getNameAt(int index) throws CategoryInvalidParameterException;

}
