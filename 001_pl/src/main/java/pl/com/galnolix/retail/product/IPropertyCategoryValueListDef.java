/*
 * Indexed list of category value editors with count, per-item editor, name and delete, plus
 * creation of a new IPropertyCategoryDef; getItemName declares ProductEditingException.
 */
package pl.com.galnolix.retail.product;

public interface IPropertyCategoryValueListDef {

	public abstract int getValuesCount();

	public abstract IPropertyCategoryValueDef getItemEditor(int itemIndex);

	public abstract IPropertyCategoryDef createNewCategoryEditor();

	public abstract void deleteItem(int index);

	public abstract String getItemName(int index)
			throws ProductEditingException;
}
