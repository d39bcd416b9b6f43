/*
 * Contract for one value of a category: an identifier, a name, an optional icon, deleted and
 * read-only flags, and a link to its parent category. As with the category, asUdr builds the
 * record to write, and setWriteResult takes back the result of that write.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public interface ICategoryValue {

    public UdrIdentifier getId();

    public boolean isDeleted();

    public boolean isReadOnly();

    public String getName();

    public void setName(String name);

    public boolean isIcon();

    public BufferedImage getIcon() throws CategoryPropertyNotFoundException;;

    public void setIcon(BufferedImage icon);

    public ICategory getParentCategory();

    public ICategoryValue duplicate(boolean copyId);

    public UdrStruct asUdr();

    public void setWriteResult(UdrStruct eWrite) throws UdrException;

}
