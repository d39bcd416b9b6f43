/*
 * Wraps an ICategoryListEditor and forwards every interface call to it unchanged, except dispose,
 * which does nothing. A holder can therefore dispose this wrapper without releasing the wrapped
 * editor. That editor stays under the control of whoever created it. The wrapper keeps no state of
 * its own, so modification, accept and cancel all act directly on the wrapped editor.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.ICategoryEditor;
import pl.com.galnolix.retail.category.ICategoryListEditor;

class TNonDisposableCategoryListEditor implements ICategoryListEditor{

	
	// celowo pusta: opakowany edytor nie jest zwalniany
	@Override
	public void dispose() {
	}

	
	@Override
	public void setChangeListener(ICategoryListEditor.ICategoryListChangeListener listener) {
		// The listener is registered on the wrapped editor, so change events come from it and not
		// from this wrapper.
		locCatListEd.setChangeListener(listener);
	}

	
	@Override
	public boolean isListReadOnly() {
		return locCatListEd.isListReadOnly();
	}

	
	@Override
	public boolean isObjectReadOnly(int index) {
		return locCatListEd.isObjectReadOnly(index);
	}

	
	@Override
	public boolean isImageForCategorySupported() {
		return locCatListEd.isImageForCategorySupported();
	}

	
	@Override
	public int getCategoryCount() {
		return locCatListEd.getCategoryCount();
	}

	
	@Override
	public String getItemName(int index) throws CategoryInvalidParameterException {
		return locCatListEd.getItemName(index);
	}

	
	@Override
	public ICategoryEditor getItemEditor(int index) throws CategoryInvalidParameterException {
		return locCatListEd.getItemEditor(index);
	}

	
	@Override
	public ICategoryEditor createNewItemEditor() throws CategoryInvalidParameterException {
		return locCatListEd.createNewItemEditor();
	}

	
	@Override
	public void deleteItem(int index) throws CategoryInvalidParameterException {
		locCatListEd.deleteItem(index);
	}

	
	@Override
	public boolean isModified() {
		return locCatListEd.isModified();
	}

	
	@Override
	public void acceptChanges() throws CategoryInvalidParameterException {
		locCatListEd.acceptChanges();
	}

	
	@Override
	public void cancelChanges() {
		locCatListEd.cancelChanges();
	}

	
	@Override
	public String getCategoryName(int categoryNbr) {
		return locCatListEd.getCategoryName(categoryNbr);
	}

	
	@Override
	public String getCategoryValuesCount(int categoryNbr) {
		return locCatListEd.getCategoryValuesCount(categoryNbr);
	}

	
	/**
	 * The wrapped editor must not be null, because every forwarding method dereferences it without
	 * a check.
	 */
	public TNonDisposableCategoryListEditor(ICategoryListEditor catListEd){
		locCatListEd=catListEd;
	}
	
	private ICategoryListEditor locCatListEd=null;
	
}
