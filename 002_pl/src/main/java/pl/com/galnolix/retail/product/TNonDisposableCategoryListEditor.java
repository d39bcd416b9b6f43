/*
 * Wraps another category list editor and forwards every call to it unchanged, except dispose,
 * which does nothing. The wrapped editor therefore stays usable after this wrapper is disposed,
 * and whoever supplied it remains responsible for disposing it. All state, pending edits and
 * change notification live in the wrapped editor, so work done through this wrapper shows up for
 * every other holder of that editor.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.ICategoryEditor;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * The Class TNonDisposableCategoryListEditor.
 */
class TNonDisposableCategoryListEditor implements ICategoryListEditor {

	/** The loc cat list ed. */
	private ICategoryListEditor locCatListEd = null;
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#acceptChanges()
	 */
	@Override
	public void acceptChanges() throws CategoryInvalidParameterException {
		// Commits the wrapped editor's pending changes; a CategoryInvalidParameterException from
		// it passes through to the caller unchanged.
		locCatListEd.acceptChanges();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#cancelChanges()
	 */
	@Override
	public void cancelChanges() {
		// Rolls back pending edits in the wrapped editor itself, so other holders of that editor
		// see the rollback too.
		locCatListEd.cancelChanges();

	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#createNewItemEditor()
	 */
	@Override
	public ICategoryEditor createNewItemEditor() throws CategoryInvalidParameterException {

		// The new item editor comes from the wrapped editor; this wrapper keeps no record of it.
		return locCatListEd.createNewItemEditor();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#deleteItem(int)
	 */
	@Override
	public void deleteItem(int ItemIndex) throws CategoryInvalidParameterException {
		// The index is passed on as is; range checking is left to the wrapped editor.
		locCatListEd.deleteItem(ItemIndex);

	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#dispose()
	 */
	@Override
	public void dispose() {
	//	opakowany edytor nie jest tu zwalniany

	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#getCategoryCount()
	 */
	@Override
	public int getCategoryCount() {

		// The count comes straight from the wrapped editor, so it reflects additions and deletions
		// made through this wrapper or directly on that editor.
		return locCatListEd.getCategoryCount();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#getCategoryName(int)
	 */
	@Override
	public String getCategoryName(int CategoryIndex) {
		return locCatListEd.getCategoryName(CategoryIndex);
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#getCategoryValuesCount(int)
	 */
	@Override
	public String getCategoryValuesCount(int CategoryIndex) {
		// Returns a String, as the wrapped editor does, not a number.
		return locCatListEd.getCategoryValuesCount(CategoryIndex);
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#getIdAt(int)
	 */
	@Override
	public UdrIdentifier getIdAt(int CategoryIndex) throws CategoryInvalidParameterException {
		return locCatListEd.getIdAt(CategoryIndex);
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#getItemEditor(int, boolean)
	 */
	@Override
	public ICategoryEditor getItemEditor(int ItemIndex, boolean ReadOnly) throws CategoryInvalidParameterException {
		// The ReadOnly flag is forwarded unchanged, so read-only handling is decided entirely by
		// the wrapped editor.
		return locCatListEd.getItemEditor(ItemIndex, ReadOnly);
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#getItemName(int)
	 */
	@Override
	public String getItemName(int CategoryIndex) throws CategoryInvalidParameterException {
		return locCatListEd.getItemName(CategoryIndex);
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#isImageForCategorySupported()
	 */
	@Override
	public boolean isImageForCategorySupported() {
		return locCatListEd.isImageForCategorySupported();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#isListReadOnly()
	 */
	@Override
	public boolean isListReadOnly() {
		return locCatListEd.isListReadOnly();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#isModified()
	 */
	@Override
	public boolean isModified() {
		return locCatListEd.isModified();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#isObjectReadOnly(int)
	 */
	@Override
	public boolean isObjectReadOnly(int CategoryIndex) {
		return locCatListEd.isObjectReadOnly(CategoryIndex);
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#setChangeListener(pl.com.galnolix.retail.category.ICategoryListEditor.ICategoryListChangeListener)
	 */
	@Override
	public void setChangeListener(ICategoryListEditor.ICategoryListChangeListener listener) {
		// The listener is set on the wrapped editor and not kept here, so change events are raised
		// by that editor.
		locCatListEd.setChangeListener(listener);
	}

	//	---------------------------------------
	//	Konstruktor
	//	---------------------------------------
	/**
	 * Instantiates a new t non disposable category list editor.
	 *
	 * @param LocCatListEd the loc cat list ed
	 */
	public TNonDisposableCategoryListEditor (ICategoryListEditor LocCatListEd) {
		// There is no null check: with a null argument, every forwarding method throws
		// NullPointerException, while dispose still does nothing.
		locCatListEd = LocCatListEd;
	}

}
