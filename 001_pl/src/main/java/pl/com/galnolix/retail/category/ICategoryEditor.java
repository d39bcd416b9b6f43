/*
 * Contract for editing one category: its name, its icon and an ordered list of values, each edited
 * through its own value editor. Edits stay pending until acceptChanges, which may reject them with
 * an exception, or until cancelChanges drops them. isModified reports whether edits are pending.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;

public interface ICategoryEditor {

    public String getName();

    public void setName(String name);

    public boolean isIcon();

    public BufferedImage getIcon() throws CategoryPropertyNotFoundException;;

    public void setIcon(BufferedImage icon);

    public int getCategoryValueCount();

    public String getCategoryValueName(int index) throws CategoryInvalidParameterException;



    public ICategoryValueEditor getItemEditor(int index) throws CategoryInvalidParameterException;

    public void deleteItem(int index);

    public void moveUpInList(int index);

    public void moveDownInList(int index);

    public String getItemName(int i) throws CategoryInvalidParameterException;

    public ICategoryValueEditor createNewItemEditor();

    public boolean isModified();

    public void acceptChanges() throws CategoryInvalidParameterException;

    public void cancelChanges();

    /**
     * Callbacks the editor needs in order to store a finished category and to learn whether
     * category images can be used.
     */
    public interface ICategoryEditorActions {

        public void writeCategory(ICategory categoryToWrite) throws CategoryInvalidParameterException;

        public boolean isImageForCategorySupported();
    }

    public boolean isImageForCategorySupported();
}
