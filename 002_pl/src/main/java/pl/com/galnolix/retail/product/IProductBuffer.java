/*
 * Combines the product, product group, unit name, VAT rate and category group tabs into one
 * buffer. It adds RowUpdateListner callbacks, a log name and a flag for reading deleted products.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrStruct;

public interface IProductBuffer extends IProductTab, IProductGroupTab, IUnitNameTab, IVatRateTab, ICategoryGroupTab {

    public void setDeletedProductReadedToBuffer(boolean deletedProductReaded);

    public void addRowUpdateListner(RowUpdateListner listner);

    public void setLogName(String name);

    /**
     * rowUpdate receives the row UdrStruct, its index n and an all flag. firstUpdateEnd is a
     * separate callback.
     */
    public static interface RowUpdateListner {

        public void rowUpdate(UdrStruct row, int n, boolean all);

        public void firstUpdateEnd();
    }
}
