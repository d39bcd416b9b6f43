/*
 * Declares a product-valued property that can be set by list index or by barcode. Either can be
 * done plainly or for a document, where a barcode also takes a quantity and a single-unit flag.
 * The property can be cleared to a null value, and it exposes its list editor.
 */
package pl.com.galnolix.retail.productui;

import pl.com.galnolix.retail.product.IProductListEditor;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IVEProductProperty {

    public IProductListEditor getProductListEditor();

    public int getValueAsListIndex();

    public boolean setValueAsListIndex(int aIndex) throws Exception;

    public boolean setValueAsListForDocument(int aIndex) throws Exception;

    public void setValueByBarcode(String aBarcode) throws Exception;

    public void setValueByBarcodeForDocument(String aBarcode, INumber aQuantity, boolean aIsSingleUnit) throws Exception;

    public void fillInfoAboutLotPart() throws Exception;

    public boolean isNullValue();

    public boolean isNullValueAllowed();

    public void setNullValue();
}
