/*
 * Models a product: identity and deleted or read-only state, names, VAT rate, a purchase price and
 * four price levels plus a minimum, unit, type and group. It also covers barcodes with per-barcode
 * multiplier, price level and name, an optional package product, sales flags, category values,
 * icon and UdrStruct conversion. The nested IProductAdditionalDS reads related rows by identifier
 * or barcode. The two nested enums give the price-modify policy and the kind of product.
 */
package pl.com.galnolix.retail.product;

import java.awt.image.BufferedImage;
import java.util.List;

import pl.com.galnolix.pcpos7dataexchange.base.EDataExchangeException;
import pl.com.galnolix.retail.category.ICategoryValue;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IProduct {

    public UdrIdentifier getId();

    public void setId(UdrIdentifier id);

    public boolean isDeleted();

    public boolean isReadOnly();

    public IProduct duplicate(boolean preserveId);

    public String getName();

    public void setName(String name);

    public void setActive(boolean value);

    public boolean isActive();

    public String getAbbrevName();

    public void setAbbrevName(String name);

    public IVatRate getVatRate();

    public void setVatRate(IVatRate vatRate);

    /**
     * Every price getter and setter from here through setPriceMin takes a gross flag that selects
     * the gross or the net figure. For setters, the flag states which form the supplied INumber is
     * in.
     */
    public INumber getDefaultPurchasePrice(boolean gross);

    public void setDefaultPurchasePrice(INumber price, boolean gross);

    public INumber getPrice1(boolean gross);

    public void setPrice1(INumber price, boolean gross);

    public INumber getPrice2(boolean gross);

    public void setPrice2(INumber price, boolean gross);

    public INumber getPrice3(boolean gross);

    public void setPrice3(INumber price, boolean gross);

    public INumber getPrice4(boolean gross);

    public void setPrice4(INumber price, boolean gross);

    public INumber getPriceMin(boolean gross);

    public void setPriceMin(INumber price, boolean gross);

    /**
     * Unlike the price pairs above, this coefficient has no gross flag.
     */
    public INumber getPriceForUnitCoeff();

    public void setPriceForUnitCoeff(INumber ppj);

    public IUnitName getUnitName();

    public void setUnitName(IUnitName unitName);

    public ProductType getProductType();

    public void setProductType(ProductType productType);

    public IProductGroup getGroup();

    public void setGroup(IProductGroup group);

    /**
     * Barcodes are addressed by index, and getBarcodeCount is the bound. setBarcode and
     * removeBarcode declare ProductPropertyNotFoundException, while addBarcode declares none.
     */
    public int getBarcodeCount();

    public IBarcode getBarcode(int index) throws ProductPropertyNotFoundException;

    public void setBarcode(int index, IBarcode element)
                                      throws ProductPropertyNotFoundException;

    public void removeBarcode(IBarcode barcode)
                                      throws ProductPropertyNotFoundException;

    /**
     * Sets the new barcode's price level and product name in the same call. The index-based
     * setters below change those values later.
     */
    public void addBarcode(IBarcode barcode, int pricelevel, String productname);

    /**
     * The per-barcode getters are keyed by the barcode string, but the matching setters are keyed
     * by index. A caller therefore needs both forms to read back what it set.
     */
    public INumber getBarcodeMultiplier(String barcode)
                                                throws ProductPropertyNotFoundException;

    public void setBarcodeMultiplier(int index, INumber value)
                                                 throws ProductPropertyNotFoundException;

    public int getBarcodePriceLevel(String barcode)
                                                throws ProductPropertyNotFoundException;

    public void setBarcodePriceLevel(int index, int value)
                                                 throws ProductPropertyNotFoundException;

    public String getBarcodeProductName(String barcode)
                                                throws ProductPropertyNotFoundException;

    public void setBarcodeProductName(int index, String value)
                                                 throws ProductPropertyNotFoundException;

    /**
     * getDefaultBarcode declares ProductPropertyNotFoundException, but setAsDefaultBarcode
     * declares no exception.
     */
    public IBarcode getDefaultBarcode() throws ProductPropertyNotFoundException;

    public void setAsDefaultBarcode(IBarcode barcode);

    /**
     * Pairs with getPackage, which declares ProductPropertyNotFoundException. The package value is
     * itself an IProduct.
     */
    public boolean isPackageDefined();

    public IProduct getPackage() throws ProductPropertyNotFoundException;

    public void setPackage(IProduct element);

    /**
     * The level is one of ALWAYS, NEVER or DISCOUNT_CARD_ONLY from the nested PriceModify enum.
     */
    public IProduct.PriceModify getPriceModifyLevel();

    public void setPriceModifyLevel(IProduct.PriceModify level);

    public String getPkwiu();

    public void setPkwiu(String pkwiu);

    public String getIndeks();

    public void setIndeks(String indeks);

    public boolean isExisable();

    public void setExisable(boolean value);

    public boolean isQuantityRequired();

    public void setQuantityRequired(boolean value);

    public boolean isWeightRequired();

    public void setWeightRequired(boolean value);

    public boolean isVisualVerifyRequired();

    public void setVisualVerifyRequired(boolean value);

    public boolean isAdditionalFiscalPrinter();

    public void setAdditionalFiscalPrinter(boolean value);

    public boolean isFuel();

    /**
     * The setter is named setIsFuel, while the getter is isFuel.
     */
    public void setIsFuel(boolean value);

    /**
     * The lot profile id has no setter in this interface.
     */
    public int getLotProfileId();

    /**
     * Pairs with getIcon, which declares ProductPropertyNotFoundException. setIcon declares no
     * exception.
     */
    public boolean isIcon();

    public BufferedImage getIcon() throws ProductPropertyNotFoundException;

    public void setIcon(BufferedImage img);

    /**
     * Category values are addressed by index n, and getCategoryValuesCount is the bound. Get, set
     * and remove declare ProductPropertyNotFoundException, while addCategoryValue takes no index
     * and declares none.
     */
    public int getCategoryValuesCount();

    public ICategoryValue getCategoryValue(int n)
                                            throws ProductPropertyNotFoundException;

    public void setCategoryValue(int n, ICategoryValue value)
                                                 throws ProductPropertyNotFoundException;

    public void removeCategoryValue(int n)
                                            throws ProductPropertyNotFoundException;

    public void addCategoryValue(ICategoryValue value);

    public INumber getPackageWeight();

    public int getCustomerAge();

    public void setPackageWeight(INumber packageWeight);

    public void setCustomerAge(int customerAge);

    /**
     * asUdr gives the product as a UdrStruct. setWriteResult takes a UdrStruct parameter list back
     * and may throw UdrException.
     */
    public UdrStruct asUdr();

    public void setWriteResult(UdrStruct parameterList) throws UdrException;

    public String getExternalId();

    public void setExternalId(String externalId);

    public int[] getKitchenPrinterNumberTab();

    public void setKitchenPrinterNumberTab(int[] aKitchenPrinterNumberTab);

    public INumber getAdditionalDiscount();

    public void setAdditionalDiscount(INumber additionalDiscount);

    public String getDescription(int index);

    public void setDescription(int index, String value);

    public void setGastroComments(String[] commentsSetList);

    public String[] getGastroComments();

    public boolean isLocalProduct();

    public void setIsLocalProduct(boolean isLocalProduct);

    public boolean isSerialNumberRequired();

    public IZestawEditor getZestawEditor();

    public void setZestawEditor(IZestawEditor ze);

    public boolean isDanieNaWage();

    public void setDanieNaWage(boolean danieNaWage);

    /**
     * Links the product to a category group by UdrIdentifier, whereas getGroup returns the
     * IProductGroup object itself.
     */
    public UdrIdentifier getCatGroupId();

    public void setCatGroupId(UdrIdentifier catGroupId);

    public INumber getQuantityInBullPack();

    public void setQuantityInBullPack(INumber quantityInBullPack);

    public int getStatusOrd();

    public TProductArticle getProductArticle();

    /**
     * Lookups for a product's related data. Most return a raw UdrStruct, and readZeroVatRate
     * returns an IVatRate object. Every lookup declares ProductInvalidParameterException.
     */
    public static interface IProductAdditionalDS {

        public UdrStruct readVatRate(UdrIdentifier id) throws ProductInvalidParameterException;

        public IVatRate readZeroVatRate() throws ProductInvalidParameterException;

        public UdrStruct readUnitName(UdrIdentifier id) throws ProductInvalidParameterException;

        public UdrStruct readProductGroup(UdrIdentifier id) throws ProductInvalidParameterException;

        public UdrStruct readProduct(UdrIdentifier id) throws ProductInvalidParameterException;

        /**
         * Returns an array, so one barcode may yield several product rows.
         */
        public UdrStruct[] readProduct(String barcode) throws ProductInvalidParameterException;

        public UdrStruct readCategory(UdrIdentifier id) throws ProductInvalidParameterException;

        public List<TBarcodeProductExists> checkBarcodeOnLocalDatabase(String barcode) throws ProductInvalidParameterException;

        /**
         * Unlike the local check, the remote check also declares EDataExchangeException.
         */
        public List<TBarcodeProductExists> checkBarcodeOnRemoteDatabase(String barcode) throws ProductInvalidParameterException, EDataExchangeException;
    }

    public static enum PriceModify {

        ALWAYS, NEVER, DISCOUNT_CARD_ONLY
    };

    /**
     * Seven product kinds, from ARTICLE to GASTROSET.
     */
    public static enum ProductType {

        ARTICLE, PACKAGE, SERVICE, PREPAID, FUEL, VIGNETTE, GASTROSET
    };
}
