/*
 * Edits a product list by row index, with an IProductTableView as the list definition. It offers
 * per-row editors, creation, deletion, item names, label printing and product info lookups, and
 * failures are reported as ProductEditingException.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IProductListEditor {

    public IProductTableView getListDefinition();

    public IProductEditor getItemEditor(int n, boolean readOnly)
                                               throws ProductEditingException;

    public void deleteItem(int n) throws ProductEditingException;

    public String getItemName(int n) throws ProductEditingException;

    public IProductEditor createNewItemEditor() throws ProductEditingException;

    public void dispose();

    public boolean isListReadOnly();

    public boolean isObjectReadOnly(int n);

    public void printLabel(int aProductIndex, int type, INumber format,
                           boolean date) throws ProductEditingException;

    public IProductInfo getProductInfo(int productIndex)
                                                throws ProductEditingException;

    /**
     * Unlike the group list editors, this interface declares no setChangeListener for its listener
     * type.
     */
    public static interface IProductListChangeListener {

        public void updateData();
    }
}
