/*
 * Exposes a category editor and the selected category value, both as an ICategoryValue and as a
 * list index.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.category.ICategoryEditor;
import pl.com.galnolix.retail.category.ICategoryValue;

public interface IPropertyCategoryValueDef {
	
	public ICategoryEditor getCategoryEditor();
	
	public ICategoryValue getValueAsCategoryValue();
	
	public int getValueAsListIndex();
	
	public void setValueAsListIndex(int categoryIndex);
}
