/*
 * Gives a product summary with getters only: identity, prices, names, barcodes, VAT rate, type
 * flags, unit, codes, stock, category values, article and descriptions. setBarcodeContext is the
 * only mutator.
 */
package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IProductInfo {

    public UdrIdentifier getProductId();

    /**
     * Unlike IProduct, no price here takes a gross flag. getPrice has no level number and sits
     * beside the four numbered levels and the minimum.
     */
    public INumber getPrice();

    public INumber getPrice1();

    public INumber getPrice2();

    public INumber getPrice3();

    public INumber getPrice4();

    public INumber getPriceMin();

    public INumber getPricePurchaseNetto();

    public String getName();

    /**
     * Returns a single barcode string, while getBarcodeList returns every IBarcode.
     */
    public String getBarcode();

    public List<IBarcode> getBarcodeList();

    public IVatRate getVatRate();

    public boolean isPackage();

    public boolean isPrepaid();

    public boolean isService();

    public boolean isFuel();

    public IUnitName getUnitName();

    public String getPkwiu();

    public String getIndeks();

    /**
     * Pairs with isStockSupported.
     */
    public INumber getCurrentStock();

    public boolean isStockSupported();

    public ICategoryValueInfo[] getCategoryValues();

    /**
     * The boxed Integer return type allows null.
     */
    public Integer getArticleId();

    public String getArticleName();

    public void setBarcodeContext(String barcode);

    public String getDescription(int index);

    /**
     * Exposes a category value only through its category name and value name.
     */
    public static interface ICategoryValueInfo {

        public String getCategoryName();

        public String getCategoryValueName();
    }
}
