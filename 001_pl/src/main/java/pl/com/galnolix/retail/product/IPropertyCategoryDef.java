/*
 * Exposes a category list editor and the current selection in it as a list index.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.category.ICategoryListEditor;

public interface IPropertyCategoryDef {

	ICategoryListEditor getCategoryListEditor();
	
	int getValueAsListIndex();
	
	void setValueAsListIndex(int listIndex);
	
}
