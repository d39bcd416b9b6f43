/*
 * Contract for editing one category value's name and icon. Edits stay pending until acceptChanges,
 * which may reject them, or until cancelChanges drops them.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;

public interface ICategoryValueEditor {

    public String getName();

    public void setName(String name);

    public boolean isIcon();

    public BufferedImage getIcon() throws CategoryPropertyNotFoundException;;

    public void setIcon(BufferedImage icon);

    public ICategory getParentCategory();

    public void cancelChanges();

    public void acceptChanges() throws CategoryInvalidParameterException;

    public boolean isModified();

}
