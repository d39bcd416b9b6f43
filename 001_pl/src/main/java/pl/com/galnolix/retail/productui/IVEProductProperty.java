/*
 * Binds a product-valued property to a list editor: its value can be read or set as a list index
 * or found by barcode text, and it can be cleared to null when that is allowed.
 */
package pl.com.galnolix.retail.productui;

import pl.com.galnolix.retail.product.IProductListEditor;

/**
 * Interface visual edytora pozycji sklepowej
 *
 */
public interface IVEProductProperty {
    
    IProductListEditor getProductListEditor();
           
    int getValueAsListIndex();
    
    boolean setValueAsListIndex(int listSelectedIndex) throws Exception;

    void setValueByBarcode(String barcodeSearchText) throws Exception; 
    
    boolean isNullValue();
    
    boolean isNullValueAllowed();
    
    void setNullValue();
    
}
