/*
 * Contract for editing the whole list of categories by row index. Each row is opened, or a new one
 * created, through an ICategoryEditor, and rows can be deleted. The batch is then accepted or
 * cancelled. A single change listener is told when to refresh, and dispose ends the editor's use.
 */
package pl.com.galnolix.retail.category;

import pl.com.galnolix.udr.UdrIdentifier;

public interface ICategoryListEditor {

    public void setChangeListener(ICategoryListChangeListener listChangeListener);

    public int getCategoryCount();

    public String getCategoryName(int index);

    /**
     * The count of values comes back as a String ready for display, while the actions interface's
     * getCategoryValuesCount returns an int.
     */
    public String getCategoryValuesCount(int index);


    public ICategoryEditor getItemEditor(int index) throws CategoryInvalidParameterException;

    public void deleteItem(int index) throws CategoryInvalidParameterException;

    public String getItemName(int index) throws CategoryInvalidParameterException;

    public ICategoryEditor createNewItemEditor() throws CategoryInvalidParameterException;

    public void cancelChanges();

    public void acceptChanges() throws CategoryInvalidParameterException;

    public boolean isModified();

    public boolean isImageForCategorySupported();

    public void dispose();

    public boolean isListReadOnly();

    public boolean isObjectReadOnly(int i);

    /**
     * Receives only a bare signal that the list data changed and must be read again; no row
     * details are passed.
     */
    public interface ICategoryListChangeListener {

        public void updateData();
    }

    /**
     * Storage side behind a list editor. It reads, writes and deletes categories by identifier,
     * and gives indexed access to each category's name, value count and identifier, plus read-only
     * checks for the list and for single rows.
     */
    public interface ICategoryListEditorActions {

        public void writeCategory(ICategory category) throws CategoryInvalidParameterException;

        public boolean isImageForCategorySupported();

        public ICategory readCategoryById(UdrIdentifier id) throws CategoryInvalidParameterException;

        public void deleteCategory(UdrIdentifier id) throws CategoryInvalidParameterException;

        public boolean isCategoryListReadOnly();

        public int getCategoryCount();

        public String getCategoryName(int index) throws CategoryInvalidParameterException;

        public int getCategoryValuesCount(int index) throws CategoryInvalidParameterException;

        public UdrIdentifier getCategoryId(int index) throws CategoryInvalidParameterException;

        public boolean isObjectReadOnly(int i);
        
        public void dispose();

	public void setChangeListener(ICategoryListChangeListener categoryListChangeListener);
    }

}
