/*
 * Declares the product card contract as mostly paired getters and setters covering identity,
 * pricing, barcodes, links to a VAT rate, unit, group and package, sales flags, icon, categories
 * and descriptions. A record goes out as a UdrStruct through asUdr, and a write result comes back
 * through setWriteResult. The nested IProductAdditionalDS resolves referenced records, mostly by
 * UdrIdentifier into raw UdrStruct rows, and the two enums fix the allowed product types and
 * price-modification levels.
 */
package pl.com.galnolix.retail.product;

import java.awt.image.BufferedImage;

import pl.com.galnolix.retail.category.ICategoryValue;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Barcodes, category values and descriptions are reached by an int index; the barcode and category
 * accessors declare ProductPropertyNotFoundException, while the description accessors declare
 * none.
 */
public interface IProduct {

    /**
     * Every method declares ProductInvalidParameterException, and all but readZeroVatRate return
     * raw UdrStruct data rather than typed objects.
     */
    public interface IProductAdditionalDS {

        public UdrStruct readVatRate(UdrIdentifier vatRateId) throws ProductInvalidParameterException;

        // Dostep do przeznaczonej dla edytora pozycji zerowej
        public IVatRate readZeroVatRate() throws ProductInvalidParameterException;

        public UdrStruct readUnitName(UdrIdentifier unitNameId) throws ProductInvalidParameterException;

        public UdrStruct readProductGroup(UdrIdentifier productGroupId) throws ProductInvalidParameterException;

        /**
         * Lookup by identifier returns one row, but the barcode overload below returns an array,
         * so callers must handle zero or several matching cards.
         */
        public UdrStruct readProduct(UdrIdentifier productId) throws ProductInvalidParameterException;
        // Pobranie definicji powiązanej karty towarowej za pomocą normalizowanego barkodu
        public UdrStruct[] readProduct(String barcode) throws ProductInvalidParameterException;

        public UdrStruct readCategory(UdrIdentifier tag) throws ProductInvalidParameterException;

    }

    /**
     * FUEL is a product type here, while isFuel and setIsFuel form a separate flag; the interface
     * has independent setters for the two.
     */
    public static enum ProductType {

        ARTICLE, PACKAGE, SERVICE, PREPAID, FUEL, VIGNETTE, GASTROSET
    }

    public static enum PriceModify {

        ALWAYS, NEVER, DISCOUNT_CARD_ONLY
    }

    // Identyfikacja biznesowa obiektu
    //----------------------------------------------
    //    Is_Products*Id
    //    Is_Products*Version
    //    Is_Products*Deleted
    //    Is_Products*Types
    public UdrIdentifier getId();

    /**
     * setId replaces the identity; duplicate below uses includeId to decide whether the copy keeps
     * it.
     */
    public void setId(UdrIdentifier value);

    public boolean isDeleted();

    public boolean isReadOnly();

    public IProduct duplicate(boolean includeId);

    //----------------------------------------------
    // Is_Products*Name
    public String getName();

    public void setName(String value);

    //----------------------------------------------
    // Jesli obiekt archiwizowany - sugerowany brak dostepnosci przez rato.
    public void setActive(boolean active);

    public boolean isActive();

    //----------------------------------------------
    // Is_Products*ShortNam
    public String getAbbrevName();

    public void setAbbrevName(String value);

    //----------------------------------------------
    // Is_Products*VatRates_Id
    // Is_Products*Vatrates_Version
    // Is_Products*Vatrates_Deleted
    public IVatRate getVatRate();

    public void setVatRate(IVatRate value);

    //----------------------------------------------

    public INumber getDefaultPurchasePrice(boolean withVAT);

    /**
     * Each price is addressed with a boolean, withVAT on read and is_Brutto on write, matching the
     * paired Netto and Brutto columns listed for each price.
     */
    public void setDefaultPurchasePrice(INumber value, boolean is_Brutto);

    //----------------------------------------------
    // Is_Products*Price1Netto
    // Is_Products*Price1Brutto
    public INumber getPrice1(boolean withVAT);

    public void setPrice1(INumber value, boolean is_Brutto);

    //----------------------------------------------
    // Is_Products*Price2Brutto
    // Is_Products*Price2Netto
    public INumber getPrice2(boolean withVAT);

    public void setPrice2(INumber value, boolean is_Brutto);

    //----------------------------------------------
    // Is_Products*Price3Netto
    // Is_Products*Price3Brutto
    public INumber getPrice3(boolean withVAT);

    public void setPrice3(INumber value, boolean is_Brutto);

    //----------------------------------------------
    // Is_Products*Price4Netto
    // Is_Products*Price4Brutto
    public INumber getPrice4(boolean withVAT);

    public void setPrice4(INumber value, boolean is_Brutto);

    //----------------------------------------------
    // Is_Products*PriceMin
    public INumber getPriceMin(boolean withVAT);

    /**
     * Unlike Price1 to Price4, the minimum price is listed with a single PriceMin column, yet it
     * is read and written with the same boolean flag.
     */
    public void setPriceMin(INumber value, boolean is_Brutto);

    //----------------------------------------------
    // Is_Unitnames*TYPE
    // Is_Products*UNITNAMES_ID
    public IUnitName getUnitName();

    // Is_Products*Unitnames_Version
    // Is_Products*Unitnames_Deleted
    public void setUnitName(IUnitName value);

    //----------------------------------------------
    // Is_Products*Types
    public ProductType getProductType();

    public void setProductType(ProductType value);

    //----------------------------------------------
    // Is_Products*ProductGroups_Id
    // Is_Products*ProductGroups_Version
    // Is_Products*ProductGroups_Deleted
    public IProductGroup getGroup();

    /**
     * The group and the product each expose their own quantity, weight and age settings; this
     * interface does not combine the two.
     */
    public void setGroup(IProductGroup value);

    // Barkody
    //----------------------------------------------
    public int getBarcodeCount();

    /**
     * Barcodes are addressed by position here and in setBarcode, but by object in removeBarcode.
     */
    public IBarcode getBarcode(int index) throws ProductPropertyNotFoundException;

    public void setBarcode(int index, IBarcode value) throws ProductPropertyNotFoundException;

    public void removeBarcode(IBarcode toRemove) throws ProductPropertyNotFoundException;

    /**
     * Price level and product name are passed as separate arguments beside the IBarcode, which has
     * its own getPriceLevel and getName; no exception is declared.
     */
    public void addBarcode(IBarcode barcode, int priceLevel, String productName);

    /**
     * Per-barcode multiplier, price level and product name are read by code string but written by
     * index, so a caller editing one barcode needs both its code and its position.
     */
    public INumber getBarcodeMultiplier(String code) throws ProductPropertyNotFoundException;

    public void setBarcodeMultiplier(int index, INumber value) throws ProductPropertyNotFoundException;

    public int getBarcodePriceLevel(String code) throws ProductPropertyNotFoundException;

    public void setBarcodePriceLevel(int index, int value) throws ProductPropertyNotFoundException;

    public String getBarcodeProductName(String code) throws ProductPropertyNotFoundException;

    public void setBarcodeProductName(int index, String value) throws ProductPropertyNotFoundException;

    /**
     * This getter declares ProductPropertyNotFoundException, while setAsDefaultBarcode takes the
     * barcode object itself and declares nothing.
     */
    public IBarcode getDefaultBarcode() throws ProductPropertyNotFoundException;

    public void setAsDefaultBarcode(IBarcode conductor);

    //----------------------------------------------
    // Is_Products*Products_Id
    //----------------------------------------------
    public boolean isPackageDefined();

    /**
     * Declares ProductPropertyNotFoundException; a caller can check isPackageDefined first.
     */
    public IProduct getPackage() throws ProductPropertyNotFoundException;

    public void setPackage(IProduct value);
    // Is_ProductDefinitions*ProductsQuantity

    //----------------------------------------------
    public PriceModify getPriceModifyLevel();

    public void setPriceModifyLevel(PriceModify value);
    // Is_ProductDefinitions*AllowPriceModyfication

    //----------------------------------------------
    public String getPkwiu();

    public void setPkwiu(String value);
    // Is_ProductDefinitions*PKWIU

    //----------------------------------------------
    public String getIndeks();

    public void setIndeks(String value);
    // Is_ProductDefinitions*Indeks

    //----------------------------------------------
    public boolean isExisable();

    public void setExisable(boolean value);
    // Is_ProductDefinitions*Existable

    //----------------------------------------------
    public boolean isQuantityRequired();

    public void setQuantityRequired(boolean value);
    // Is_ProductDefinitions*EnterQuantity

    //----------------------------------------------
    public boolean isWeightRequired();

    public void setWeightRequired(boolean value);
    // Is_ProductDefinitions*EnterWeight

    //----------------------------------------------
    // Flaga rejestracji towaru na dodatkowej drukarce fiskalnej.
    public boolean isAdditionalFiscalPrinter();

    public void setAdditionalFiscalPrinter(boolean value);
    // Is_ProductDefinitions*AdditionalPrinter

    //----------------------------------------------
    // Flaga oznaczajaca produkt jako paliwo.
    public boolean isFuel();

    public void setIsFuel(boolean value);
    // Is_ProductDefinitions*Fuel

    //----------------------------------------------
    // Flaga kontroli partii towaru.
    public boolean isLotControl();

    public void setIsLotControl(boolean value);
    // Is_ProductDefinitions*LoCo

    //----------------------------------------------
    public boolean isIcon();

    /**
     * Declares ProductPropertyNotFoundException; a caller can check isIcon first.
     */
    public BufferedImage getIcon() throws ProductPropertyNotFoundException;

    public void setIcon(BufferedImage image);
    // ProductsIcons*IMG (BLOB binarny)

    //----------------------------------------------
    // CategoryValues
    public int getCategoryValuesCount();

    /**
     * Category values form an index-based list; addCategoryValue takes no index and declares no
     * exception, while get, set and remove declare one.
     */
    public ICategoryValue getCategoryValue(int index) throws ProductPropertyNotFoundException;

    public void setCategoryValue(int index, ICategoryValue value) throws ProductPropertyNotFoundException;

    public void removeCategoryValue(int index) throws ProductPropertyNotFoundException;

    public void addCategoryValue(ICategoryValue value);

    //----------------------------------------------
    // Is_ProductDefinitions*Weight
    public INumber getPackageWeight();

    public void setPackageWeight(INumber value);

    //----------------------------------------------
    // Is_ProductDefinitions*Age
    public int getCustomerAge();

    /**
     * Customer age is a plain int with no declared range, and IProductGroup carries the same
     * property.
     */
    public void setCustomerAge(int value);

    //----------------------------------------------
    public UdrStruct asUdr();

    /**
     * Takes a UdrStruct, the same type that asUdr produces, and declares UdrException.
     */
    public void setWriteResult(UdrStruct value) throws UdrException;

    //----------------------------------------------
    //
    //        property ExternalId: String read FExternalId write FExternalId;
    //
    public String getExternalId();

    public void setExternalId(String value);

    //----------------------------------------------
    //
    //    property KitchenPrinterNumber: Integer read FKitchenPrinterNumber write FKitchenPrinterNumber;
    //
    public int getKitchenPrinterNumber();

    public void setKitchenPrinterNumber(int value);

    //----------------------------------------------
    public INumber getAdditionalDiscount();

    public void setAdditionalDiscount(INumber value);

    //-----------------------------------------------
    // Opisy dodatkowe wg indeksu

    public String getDescription(int index);

    /**
     * Descriptions are addressed by an int index, with no declared exception and no count method.
     */
    public void setDescription(int index, String value);

    // Komentarze gastronomiczne
    public void setGastroComments(String[] value);

    /**
     * Gastro comments are passed as a whole array, not item by item.
     */
    public String[] getGastroComments();

    //
    // Is_Products*Local
    //
    public boolean isLocalProduct();

    public void setIsLocalProduct(boolean value);

    /**
     * Czy towar wymaga podania numeru seryjnego.
     *
     * @return
     */
    public boolean isSerialNumberRequired();
    //********************************************************************************************
    //    Managment czesci prywatnej - edycja kompletu
    //********************************************************************************************

    public IZestawEditor getZestawEditor();

    /**
     * Pairs with getZestawEditor; isSerialNumberRequired above has no setter in this interface.
     */
    public void setZestawEditor(IZestawEditor value);
}
