package pl.com.galnolix.retail.product;

import java.awt.image.BufferedImage;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.retail.unitname.IPropertyUnitNameDef;
import pl.com.galnolix.retail.vatrate.IPropertyVatRateDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Edytor pojedynczej karty towarowej
 */
public interface IProductEditor {
    //**************************************
    // Podstawowe parametry karty towarowej
    
    /**
     * Pobiera nazwę karty towarowej
     * @return 
     */
    public String getName();
    /**
     * Ustala nazwę karty towarowej
     * @param value 
     */
    public void setName(String value);
    
    /**
     * Znacznik wskazujący wykorzystanie operacyjne karty towarowej
     * @param value 
     */
    public void setActive(boolean value);
    /**
     * Znacznik wykorzystania operacyjnego karty towarowej
     * @return 
     */
    public boolean isActive();
    /**
     * Pobranie zdefiniowanej nazwy krótkiej karty towarowej
     * @return 
     */
    public String getAbbrevName();
    /**
     * Ustala nazwę krótką karty towarowej
     * @param value 
     */
    public void setAbbrevName(String value);
    /**
     * Pobiera definicję typu karty towarowej
     * @return 
     */
    public IPropertyEnumDef getTypeDefinition();
    /**
     * Pobiera definicję stawki vat karty towarowej
     * @return 
     */
    public IPropertyVatRateDef getVatRateDefinition();
    
    /**
     * Pobiera definicję jednostki miary karty towarowej
     * @return 
     */
    public IPropertyUnitNameDef getUnitNameDefinition();
    /**
     * Pobiera definicję grupy towarowej karty towarowej
     * @return 
     */
    public IPropertyProductGroupDef getProductGroupDefinition();
    /**
     * Barcode list definition used by the editor.
     */
    public IPropertyBarcodeListDef getBarcodeDefinition();

    //****************************************
    // Ceny i dane powiązane
    public INumber getDefaultPurchasePrice(boolean isBrutto);
    /**
     * isBrutto states whether value already includes VAT.
     */
    public void setDefaultPurchasePrice(INumber value, boolean isBrutto);

    /**
     * Price list 1, net or gross by the flag.
     */
    public INumber getPrice1(boolean isBrutto);
    /**
     * Price list 1 setter; the flag marks gross input.
     */
    public void setPrice1(INumber value, boolean isBrutto);

    /**
     * Price list 2, net or gross by the flag.
     */
    public INumber getPrice2(boolean isBrutto);
    /**
     * Price list 2 setter; the flag marks gross input.
     */
    public void setPrice2(INumber value, boolean isBrutto);
    
    /**
     * Price list 3, net or gross by the flag.
     */
    public INumber getPrice3(boolean isBrutto);
    /**
     * Price list 3 setter; the flag marks gross input.
     */
    public void setPrice3(INumber value, boolean isBrutto);

    /**
     * Price list 4, net or gross by the flag.
     */
    public INumber getPrice4(boolean isBrutto);
    /**
     * Price list 4 setter; the flag marks gross input.
     */
    public void setPrice4(INumber value, boolean isBrutto);
    
    /**
     * Lowest allowed price, net or gross by the flag.
     */
    public INumber getPriceMin(boolean isBrutto);
    /**
     * Lowest allowed price setter; the flag marks gross input.
     */
    public void setPriceMin(INumber value, boolean isBrutto);
    
    //****************************************
    // Zaawansowane parametry karty towarowej
    
    /*
     * Pobiera definicję powiązanej karty opakowania
    */
    public IPropertyProductDef getPackageDef();
    
    /**
     * Definicja poziomu dopuszczalnej modyfikacji ceny
     * @return 
     */
    public IPropertyEnumDef getPriceModifyLevelDefinition();
    /**
     * Właściwość PKWiU
     * @return 
     */
    public String getPkwiu();
    /**
     * Właściwość PKWiU
     * @param value 
     */
    public void setPkwiu(String value);
    /**
     * Właściwość Indeks
     * @return 
     */
    public String getIndeks();
    /**
     * Właściwość Indeks
     * @param value 
     */
    public void setIndeks(String value);
    /**
     * Towar akcyzowy
     * @return 
     */
    public boolean isExisable();
    /**
     * Towar akcyzowy
     * @param value 
     */
    public void setExisable(boolean value);
    /**
     * Dodatkowa drukarka fiskalna
     * @return 
     */
    public boolean isAdditionalFiscalPrinter();
    /**
     * Dodatkowa drukarka fiskalna
     * @param value 
     */
    public void setAdditionalFiscalPrinter(boolean value);
    /**
     * Towar wymagający ilości
     * @return 
     */
    public boolean isQuantityRequired();
    /**
     * Towar wymagający ilości
     * @param value 
     */
    public void setQuantityRequired(boolean value);
    /**
     * Towar wymagający podana wagi towaru
     * @return 
     */
    public boolean isWeightRequired();
    /**
     * Towar wymagający podana wagi towaru
     * @param value 
     */
    public void setWeightRequired(boolean value);
    /**
     * Towar jest paliwem
     * @return 
     */
    public boolean isFuel();
    /**
     * Kontrola partii towaru
     * @return 
     */
    public boolean isLotControl();
    /**
     * Kontrola partii towaru
     * @param value 
     */
    public void setIsLotControl(boolean value);
    /**
     * Informacja czy dostarczono bitmapę
     * @return 
     */
    public boolean isIcon();
    /**
     * Pobranie bitmapy
     * @return 
     * @throws pl.com.galnolix.retail.product.ProductPropertyNotFoundException 
     */
    public BufferedImage getIcon() throws ProductPropertyNotFoundException;
    /**
     * Ustawienie bitmapy
     * @param value 
     */
    public void setIcon(BufferedImage value);
    /**
     * Pobranie definicji kategorii
     * @return 
     */
    public IPropertyCategoryValueListDef getCategoryValuesDefinition();
    /**
     * Weight of the package.
     */
    public INumber getPackageWeight();
    /**
     * Identifier of the card being edited.
     */
    public UdrIdentifier getId();
    /**
     * Age limit for selling the product.
     */
    public int getCustomerAge();
    /**
     * Changes stay pending until acceptChanges.
     */
    public void setPackageWeight(INumber value);
    /**
     * Changes stay pending until acceptChanges.
     */
    public void setCustomerAge(int value);
    /**
     * Czy wspierany jest identyfikator zewnętrzny
     * @return 
     */
    public boolean isExternalIdSupported();
    /**
     * ID, o ile supported
     * @return 
     */
    public String getExternalId();
    /**
     * ID, o ile supported
     * @param value 
     */
    public void setExternalId(String value);
    /**
     * Kitchen printer number for the item.
     */
    public int getKitchenPrinterNumber();
    /**
     * Changes stay pending until acceptChanges.
     */
    public void setKitchenPrinterNumber(int value);
    //****************************************
    // Obsługa dodatkowych opisów
    public INumber getAdditionalDiscount();
    /**
     * Extra discount for the product.
     */
    public void setAdditionalDiscount(INumber value);
    /**
     * Descriptions are addressed by index.
     */
    public String getDescription(int index);
    /**
     * Changes stay pending until acceptChanges.
     */
    public void setDescription(int index, String value);
    /**
     * Replaces the whole comment list.
     */
    public void setGastroComments(String[] value);
    /**
     * Preset gastronomy comments.
     */
    public String[] getGastroComments();

    //****************************************
    // Właściwości lokalne
    // Dla obsługi LOCAL | GLOBAL
    public boolean isLocalProduct();
    /**
     * Changes stay pending until acceptChanges.
     */
    public void setIsLocalProduct(boolean value);

    //****************************************
    // Obsługa zestawów w trakcie edycji
    public IZestawEditor getZestawEditor();
    /**
     * Set editing state for the card.
     */
    public void setZestawEditor(IZestawEditor value);
 



    /**
     * Wycofuje zmiany
     */
    public void cancelChanges();

    /**
     * Zatwierdza zmiany karty towarowej
     * @throws pl.com.galnolix.retail.product.ProductEditingException
     */
    public void acceptChanges() throws ProductEditingException;

    /**
     * Sprawdza, czy karta towarowa uległa zmianie
     * @return 
     */
    public boolean isModified();
    
}
