/*
 * Contract for a category: a named list of ordered values with an optional icon, a database
 * identifier, and deleted and read-only flags. asUdr turns the category into a record for writing.
 * setWriteResult must then be given the record that write returned, so the stored identifier and
 * flags are updated from it.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public interface ICategory {

    public UdrIdentifier getId();

    public boolean isDeleted();

    public boolean isReadOnly();

    public String getName();

    public void setName(String name);

    public boolean isIcon();

    public BufferedImage getIcon() throws CategoryPropertyNotFoundException;;

    public void setIcon(BufferedImage icon);

    public int getValuesCount();

    public ICategoryValue getValue(int index);

    public int getOrdinal(ICategoryValue value) throws CategoryInvalidParameterException;

    public void addValue(String name, BufferedImage icon);

    public void removeValue(ICategoryValue value);

    public void moveUpInList(ICategoryValue value);

    public void moveDownInList(ICategoryValue value);

    /**
     * In TCategory the copy takes the identifier only when copyId is true; otherwise it keeps a
     * null identifier.
     */
    public ICategory duplicate(boolean copyId);

    public UdrStruct asUdr();

    public void setWriteResult(UdrStruct eWrite) throws UdrException;

}
