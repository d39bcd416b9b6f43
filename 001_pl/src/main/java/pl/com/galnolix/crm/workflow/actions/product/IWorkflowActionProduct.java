/*
 * Declares a product-picking workflow action. doAction hands a UI callback a product property to
 * fill in, and listeners added through addChangeListener are given an IProduct through
 * notifyChange.
 */
package pl.com.galnolix.crm.workflow.actions.product;

import pl.com.galnolix.crm.workflow.base.IWorkflowAction;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IPropertyProductDef;

public interface IWorkflowActionProduct extends IWorkflowAction {
        
    public static interface ProductValueChangeListener{        
        public void notifyChange(IProduct prod);
    }
    public void addChangeListener(ProductValueChangeListener l);
    public void removeChangeListener(ProductValueChangeListener l);
    

    
    public static interface IWorkflowActionProductUi{
        public void selectProduct(IPropertyProductDef l_property);
     }
    public void doAction(IWorkflowActionProductUi ui) throws Exception;

    
}
