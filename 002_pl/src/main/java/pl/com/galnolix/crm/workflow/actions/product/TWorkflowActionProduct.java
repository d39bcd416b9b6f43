/*
 * Workflow action that lets the user choose one product and reports each new choice to registered
 * listeners. doAction hands the UI a single, lazily created property adapter. The adapter can set
 * the product from a list row index or from a barcode. Either way it reads the stored record
 * through the data source, wraps it with the product factory, stores it as the current product and
 * notifies every listener. Reading the current product back returns that stored value, while the
 * document-related and null-setting operations do nothing.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class TWorkflowActionProduct extends TBaseWorkflowAction implements IWorkflowActionProduct {

    /**
     * Registration order is kept, and notifyChange calls listeners in that order.
     */
    private ArrayList<ProductValueChangeListener> locValueChangeList = new ArrayList<ProductValueChangeListener>();
    private IEventJournal locLog = null;
    private IProductListEditor locProdListEd = null;
    private IProductTableView locProdTab = null;
    private IProduct.IProductAdditionalDS locProdAddDs = null;
    private IBarcodeFormatDS locBcdFmtDs = null;
    private IPropertyProductDef.IPropertyProductDataSource locProdDs = null;
    private IProduct locProd = null;
    /**
     * Created on first use and reused afterwards, so every doAction call hands out the same
     * adapter, and the adapter reads and writes this object's current product.
     */
    private TLocPropertyProduct locPropProd = null;

    @Override
    public void doAction(IWorkflowActionProductUi aUiContainer) throws Exception {
        aUiContainer.selectProduct(getPropertyProduct());
    }

    private TLocPropertyProduct getPropertyProduct() {
        if (locPropProd == null) {
            locPropProd = new TLocPropertyProduct();
        }
        return locPropProd;
    }

    public TWorkflowActionProduct(IProductListEditor aProdListEd, IPropertyProductDef.IPropertyProductDataSource aProdDs,
            IBarcodeFormatDS aBcdFmtDs, IProduct.IProductAdditionalDS aProdAddDs, IEventJournal aLog) {

        locLog = aLog;
        locProdListEd = aProdListEd;
        // The table view is taken once here, so list indexes given to setValueAsListIndex are
        // resolved against this view.
        locProdTab = locProdListEd.getListDefinition();
        locProdDs = aProdDs;
        locProdAddDs = aProdAddDs;
        locBcdFmtDs = aBcdFmtDs;
    }

    @Override
    public void addChangeListener(ProductValueChangeListener aListener) {
        // A listener that is already registered (by equals) is not added again, so it is notified
        // only once per change.
        if (locValueChangeList.contains(aListener) == false) {
            locValueChangeList.add(aListener);
        }
    }

    @Override
    public void removeChangeListener(ProductValueChangeListener aListener) {
        locValueChangeList.remove(aListener);
    }

    /**
     * Passes the current product, which can still be null if nothing has been chosen yet.
     */
    private void notifyChange() {
        for (int i = 0; i < locValueChangeList.size(); i++) {
            locValueChangeList.get(i).notifyChange(locProd);
        }
    }

    private class TLocPropertyProduct implements IPropertyProductDef {

        @Override
        public IProductListEditor getProductListEditor() {
            return locProdListEd;
        }

        @Override
        public int getValueAsListIndex() {
            // The current choice is never reported as a list row; the UI always gets -1.
            return -1;
        }

        /**
         * The index is turned into a product id through the table view, and then the record is
         * read and wrapped. If any of these steps throws, the current product stays as it was and
         * no listener is told. On success the method always returns true.
         */
        @Override
        public boolean setValueAsListIndex(int aIndex) throws Exception {
            UdrIdentifier locProdId = locProdTab.getProductId(aIndex);
            locProd = TRetailProductFactory.createProduct(locProdDs.readProduct(locProdId), locBcdFmtDs, locProdAddDs, locLog);
            notifyChange();
            return true;
        }

        @Override
        public IProduct getValueAsProduct() {
            return locProd;
        }

        /**
         * True until a product has been chosen, because nothing in the adapter sets the current
         * product back to null.
         */
        @Override
        public boolean isNullValue() {
            if (locProd == null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean isNullValueAllowed() {
            return false;
        }

        @Override
        public void setNullValue() {
        }

        /**
         * If the barcode matches no ids, nothing changes and no listener is notified. If it
         * matches several, only the first id is used.
         */
        @Override
        public void setValueByBarcode(String aValue) throws Exception {
            UdrIdentifier[] locIds = locProdDs.readProductIdByBarcode(aValue);
            if (locIds.length > 0) {
                locProd = TRetailProductFactory.createProduct(locProdDs.readProduct(locIds[0]), locBcdFmtDs, locProdAddDs, locLog);
                notifyChange();
            }
        }

        @Override
        public void fillInfoAboutLotPart() throws Exception {
        }

        @Override
        public boolean setValueAsListForDocument(int newValue) throws Exception {
            return false;
        }

        @Override
        public void setValueByBarcodeForDocument(String value, INumber quantity, boolean countedMode) throws Exception {
        }

    }
}
