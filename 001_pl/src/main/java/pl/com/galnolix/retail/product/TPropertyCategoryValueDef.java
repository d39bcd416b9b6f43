/*
 * Presents one category value of a product as an index into the category's list of values, for
 * edit controls. Reading finds the current value's position by comparing names. Writing stores the
 * chosen category value in the product at slot locIndexVal. If the product has no such property,
 * ProductPropertyNotFoundException is logged at INFO instead of being thrown.
 */
package pl.com.galnolix.retail.product;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.category.ICategory;
import pl.com.galnolix.retail.category.ICategoryEditor;
import pl.com.galnolix.retail.category.ICategoryValue;
import pl.com.galnolix.retail.category.TCategoryFactory;

/**
 * @brief klasa opisuje w sposób mozliwy dla kontrolek pól edycyjnych
 *        wartosc kategorii produktu
 */
public class TPropertyCategoryValueDef implements IPropertyCategoryValueDef {

    //dane
    protected ICategory locCategory = null;
    protected ICategoryValue locCategoryValue = null;
    protected IProduct locProduct = null;
    protected IEventJournal locLog = null;
	/**
	 * Slot in the product passed to setCategoryValue; it is not the list index.
	 */
	protected int locIndexVal = -1;
    //metody
    protected static IPropertyCategoryValueDef create(IProduct locProduct, ICategory locCategory, ICategoryValue locCategoryValue, int locIndexVal, IEventJournal locLog) {
        TPropertyCategoryValueDef loc = new TPropertyCategoryValueDef(locProduct, locCategory, locCategoryValue, locIndexVal, locLog);
        return loc;
    }

    @Override
    public ICategoryEditor getCategoryEditor() {
    	return TCategoryFactory.createCategoryEditor(locCategory); 
    }

    @Override
    public ICategoryValue getValueAsCategoryValue() {
        return (null != this.locCategoryValue ? this.locCategoryValue : null);
    }

    @Override
    public int getValueAsListIndex() {
    	int lo = 0;
        if (null == this.locCategoryValue) {
            // -1 means no current value.
            return -1;
        } 
        for (int loop = 0; loop < this.locCategory.getValuesCount(); loop++) {
        	// Values are matched by name, and the first match wins; for values A, B, C with B
        	// current the result is 1.
        	if (this.locCategoryValue.getName().compareTo(this.locCategory.getValue(loop).getName()) == 0) {
        		lo = loop;
        		break;
        	}
        }
        // If no name matches, 0 is returned, the same as for the first value.
        return lo;
    }

    @Override
    public void setValueAsListIndex(int locListIndex) {
        try {
            // locCategoryValue is not updated here, so getValueAsListIndex keeps reporting the
            // value given at creation.
            this.locProduct.setCategoryValue(this.locIndexVal, this.locCategory.getValue(locListIndex));
        } catch (ProductPropertyNotFoundException e) {
            this.locLog.logEvent(Level.INFO, "", e);
        }
    }

    //konstruktor
    protected TPropertyCategoryValueDef(IProduct locProduct, ICategory locCategory, ICategoryValue locCategoryValue, int locIndexVal, IEventJournal locLog) {
        super();
        this.locProduct = locProduct;
        this.locCategory = locCategory;
        this.locCategoryValue = locCategoryValue;
        this.locIndexVal = locIndexVal;
        this.locLog = locLog;
    }

} // TPropertyCategoryValueDef
