/*
 * Runs an edit session on one product. Most fields are plain getter and setter pairs, but type,
 * VAT rate, unit name, product group, barcodes, package, price-modify level and category values
 * are exposed as property definition objects. The session ends with acceptChanges, which may throw
 * ProductEditingException, or with cancelChanges. The editor also checks its barcodes against
 * local and remote databases.
 */
package pl.com.galnolix.retail.product;

import java.awt.image.BufferedImage;
import java.util.List;

import pl.com.galnolix.pcpos7dataexchange.base.EDataExchangeException;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.retail.unitname.IPropertyUnitNameDef;
import pl.com.galnolix.retail.vatrate.IPropertyVatRateDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IProductEditor {

    public String getName();

    public void setName(String name);

    public void setActive(boolean value);

    public boolean isActive();

    public String getAbbrevName();

    public void setAbbrevName(String name);

    /**
     * Returns an IPropertyEnumDef, not a ProductType, so the type is edited through that
     * definition object. The price-modify level is handled the same way, through
     * getPriceModifyLevelDefinition.
     */
    public IPropertyEnumDef getTypeDefinition();

    public IPropertyVatRateDef getVatRateDefinition();

    /**
     * The gross flag has the same meaning as in IProduct's price accessors.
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

    public IPropertyUnitNameDef getUnitNameDefinition();

    public IPropertyProductGroupDef getProductGroupDefinition();

    public IPropertyBarcodeListDef getBarcodeDefinition();

    public IPropertyProductDef getPackageDef();

    public IPropertyEnumDef getPriceModifyLevelDefinition();

    public String getPkwiu();

    public void setPkwiu(String pkwiu);

    public String getIndeks();

    public void setIndeks(String indeks);

    public boolean isExisable();

    public void setExisable(boolean value);

    public boolean isAdditionalFiscalPrinter();

    public void setAdditionalFiscalPrinter(boolean value);

    public boolean isQuantityRequired();

    public void setQuantityRequired(boolean value);

    public boolean isWeightRequired();

    public void setWeightRequired(boolean value);

    /**
     * isFuel, getLotProfileId, getId, getStatusOrd and getProductArticle have no setter in this
     * editor, so they cannot be changed through it.
     */
    public boolean isFuel();

    public int getLotProfileId();

    public boolean isIcon();

    public BufferedImage getIcon() throws ProductPropertyNotFoundException;

    public void setIcon(BufferedImage img);

    public INumber getPackageWeight();

    public UdrIdentifier getId();

    public int getCustomerAge();

    public void setPackageWeight(INumber packageWeight);

    public void setCustomerAge(int customerAge);

    public int[] getKitchenPrinterNumberTab();

    public void setKitchenPrinterNumberTab(int[] aKitchenPrinterNumberTab);

    /**
     * Of the two calls that end an edit, only acceptChanges declares an exception.
     */
    public void cancelChanges();

    public void acceptChanges() throws ProductEditingException;

    public boolean isModified();

    public IPropertyCategoryValueListDef getCategoryValuesDefinition();

    /**
     * Reported apart from the external id accessors, so a caller can test it before reading or
     * setting the external id.
     */
    public boolean isExternalIdSupported();

    public String getExternalId();

    public void setExternalId(String externalId);

    public INumber getAdditionalDiscount();

    public void setAdditionalDiscount(INumber additionalDiscount);

    public String getDescription(int index);

    public void setDescription(int index, String value);

    public void setGastroComments(String[] commentsSetList);

    public String[] getGastroComments();

    public boolean isLocalProduct();

    public void setIsLocalProduct(boolean isLocalProduct);

    public IZestawEditor getZestawEditor();

    public void setZestawEditor(IZestawEditor ze);

    public boolean isDanieNaWage();

    public void setDanieNaWage(boolean danieNaWage);

    /**
     * The editor declares no getter for the category group id.
     */
    public void setCatGroupId(UdrIdentifier catGroupId);

    /**
     * Declares both ProductInvalidParameterException and ProductPropertyNotFoundException. This
     * method and the two checks below take no barcode argument, unlike IProductAdditionalDS, so
     * they work from the editor's own state.
     */
    public boolean isTheSameBarcode() throws ProductInvalidParameterException, ProductPropertyNotFoundException;

    public List<TBarcodeProductExists> checkBarcodeOnLocalDatabase() throws ProductInvalidParameterException;

    /**
     * Also declares EDataExchangeException, which the local check does not.
     */
    public List<TBarcodeProductExists> checkBarcodeOnRemoteDatabase() throws ProductInvalidParameterException, EDataExchangeException;

    public int getStatusOrd();

    public TProductArticle getProductArticle();

}
