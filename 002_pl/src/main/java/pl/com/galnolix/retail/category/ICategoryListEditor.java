/*
 * Declares the contract for editing a list of categories. The nested actions interface is the
 * backing store. It answers index-based queries and read-only flags, and reads, writes or deletes
 * categories by their identifier. The outer interface is what list screens call: index-based
 * getters, editors for single categories, delete, and accept or cancel of the whole list. Change
 * listeners are handed through to the store, which later calls updateData.
 */
package pl.com.galnolix.retail.category;

import pl.com.galnolix.udr.UdrIdentifier;

public interface ICategoryListEditor {
	/**
	 * Items are addressed by position for queries and by identifier for read, write and delete;
	 * getCategoryId is the bridge from one to the other.
	 */
	public interface ICategoryListEditorActions {
		public void dispose();
		public boolean isCategoryListReadOnly();
		public boolean isObjectReadOnly(int index);
		public int getCategoryCount();
		public String getCategoryName(int index) throws CategoryInvalidParameterException;
		public int getCategoryValuesCount(int index) throws CategoryInvalidParameterException;
		public UdrIdentifier getCategoryId(int index) throws CategoryInvalidParameterException;
		public ICategory readCategoryById(UdrIdentifier id) throws CategoryInvalidParameterException;
		public void writeCategory(ICategory toBeWritten) throws CategoryInvalidParameterException;
		public void deleteCategory(UdrIdentifier catId) throws CategoryInvalidParameterException;
		public boolean isImageForCategorySupported();
		public void setChangeListener(ICategoryListChangeListener changeListener);
	}
	/**
	 * updateData carries no payload, so the receiver has to re-read counts and names.
	 */
	public interface ICategoryListChangeListener {
		public void updateData();
	}
	public abstract void setChangeListener(ICategoryListChangeListener changeListener);
	public abstract int getCategoryCount();
	public abstract String getCategoryName(int index);
	/**
	 * Returns text rather than the int that the actions interface gives.
	 */
	public abstract String getCategoryValuesCount(int index);
	/**
	 * When checkWritable is true, implementations are expected to refuse read-only lists or items.
	 */
	public abstract ICategoryEditor getItemEditor(int index, boolean checkWritable) throws CategoryInvalidParameterException;
	public abstract UdrIdentifier getIdAt(int index) throws CategoryInvalidParameterException;
	public abstract void deleteItem(int index) throws CategoryInvalidParameterException;
	public abstract String getItemName(int index) throws CategoryInvalidParameterException;
	public abstract ICategoryEditor createNewItemEditor() throws CategoryInvalidParameterException;

	public abstract void cancelChanges();
	public abstract void acceptChanges() throws CategoryInvalidParameterException;

	public abstract boolean isModified();
	public abstract boolean isImageForCategorySupported();
	public abstract void dispose();
	public abstract boolean isListReadOnly();
	public abstract boolean isObjectReadOnly(int index);
}
