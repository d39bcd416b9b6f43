/*
 * Implements the product-picking action. doAction passes a lazily built inner property to the UI.
 * When the UI sets that property by list index or by barcode, the product id is resolved through
 * the data sources, an IProduct is built by TRetailProductFactory and stored in locProd, and every
 * registered listener is notified with it. The selected product is shared between the outer action
 * and the inner property, and it outlives a single doAction call.
 */
package pl.com.galnolix.crm.workflow.actions.product;

import java.util.ArrayList;

import pl.com.galnolix.crm.workflow.base.TBaseWorkflowAction;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IProductListEditor;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.retail.product.IPropertyProductDef;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.udr.UdrIdentifier;

public class TWorkflowActionProduct extends TBaseWorkflowAction implements IWorkflowActionProduct{
    
    /**
     * Listeners are kept in registration order, and addChangeListener keeps duplicates out, so
     * each listener is notified once per change.
     */
    private ArrayList<ProductValueChangeListener> locValueChangeList=new ArrayList<ProductValueChangeListener>();
    private IEventJournal locLog=null;
    private IProductListEditor locProdListEd=null;
    private IProductTableView locProdTab=null;    
    private IProduct.IProductAdditionalDS locProdAddDs=null;
    private IBarcodeFormatDS locBcdFmtDs=null;
    private IPropertyProductDef.IPropertyProductDataSource locProdDs=null;
    /**
     * Holds the last selected product; it stays null until a selection succeeds, which is what
     * isNullValue reports.
     */
    private IProduct locProd=null;
    private TLocPropertyProduct locPropProd=null;
    
    @Override
    public void doAction(IWorkflowActionProductUi ui) throws Exception{
       ui.selectProduct(getPropertyProduct());
    }
    
    /**
     * The property is created on first use and reused afterwards, so every doAction call gives the
     * UI the same property instance, still holding the previous selection.
     */
    private TLocPropertyProduct getPropertyProduct(){
        if(locPropProd==null)
            locPropProd=new TLocPropertyProduct();
        return locPropProd;        
    }
 
    
    /**
     * 
     * @param locProdListEd
     * @param locProdDs
     * @param locBcdFmtDs
     * @param locProdAddDs
     * @param locLog
     */
    public TWorkflowActionProduct(IProductListEditor locProdListEd, IPropertyProductDef.IPropertyProductDataSource locProdDs,
            IBarcodeFormatDS locBcdFmtDs, IProduct.IProductAdditionalDS locProdAddDs,IEventJournal locLog){
        super();
        
        this.locLog=locLog;
        this.locProdListEd=locProdListEd;
        // The table view is fetched once here from the list editor, so the editor must be
        // non-null, and setValueAsListIndex later resolves indices through this view.
        this.locProdTab=this.locProdListEd.getListDefinition();
        this.locProdDs=locProdDs;
        this.locProdAddDs=locProdAddDs;
        this.locBcdFmtDs=locBcdFmtDs;
       
    }

    public void addChangeListener(ProductValueChangeListener l) {
        if(!locValueChangeList.contains(l))
            locValueChangeList.add(l);
    }

    public void removeChangeListener(ProductValueChangeListener l) {
        locValueChangeList.remove(l);
    }
    /**
     * Walks the live list by index and passes the current locProd to each listener.
     */
    private void notifyChange(){
       
        for(int i=0;i<locValueChangeList.size();i++){
            locValueChangeList.get(i).notifyChange(locProd);
        }
       
    }

    private class TLocPropertyProduct implements IPropertyProductDef{

        public IProductListEditor getProductListEditor() {
             return locProdListEd;
        }


        public int getValueAsListIndex() {
           return -1;
        }

        /**
         * Maps the list row to a product id through the table view, reads and builds the product,
         * then notifies listeners; it returns true whenever no exception is thrown.
         */
        public boolean setValueAsListIndex(int index) throws Exception {
            UdrIdentifier idt= locProdTab.getProductId(index);
            locProd=TRetailProductFactory.createProduct(locProdDs.readProduct(idt), locBcdFmtDs,locProdAddDs,locLog);
            notifyChange();
            return true;
        }

        public IProduct getValueAsProduct() {
            return locProd;
        }

        public boolean isNullValue() {
            if(locProd==null)
                return true;
            else
                return false;
        }

        public boolean isNullValueAllowed() {
            return false;
        }

        public void setNullValue() {
            
        }

        /**
         * Looks up ids for the barcode and uses only the first one, so if two products share a
         * barcode, idList[0] wins. An empty result leaves locProd unchanged and fires no
         * notification.
         */
        public void setValueByBarcode(String l_barcode) throws Exception {
            UdrIdentifier[] idList= locProdDs.readProductIdByBarcode(l_barcode);
            if(idList.length>0){
                UdrIdentifier idt=idList[0];
                locProd=TRetailProductFactory.createProduct(locProdDs.readProduct(idt), locBcdFmtDs,locProdAddDs,locLog);
                notifyChange();            
            }
        }
        
    }
}
