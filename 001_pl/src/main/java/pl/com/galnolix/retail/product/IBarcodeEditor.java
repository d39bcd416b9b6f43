package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs edycji pojedynczych parametrow towarowych
 */
public interface IBarcodeEditor {

    // deklaracja kodu towarowego
    public String getCode();
    /**
     * Throws when the value is rejected as a barcode.
     */
    public void setCode(String value) throws EBarcodeException;

    /**
     * Normalizacja kodu do 1-13 znakow
     * @return
     */
    public String getNormalizedCode();

    /**
     * czy rozpoznano kod jako wazony
     * @return
     */
    public boolean isWeighed();
    /**
     * Enum definition offered to the editor for choosing how the weighed part is read.
     */
    public IPropertyEnumDef getWeighedPartInterpretationDefinition();

    // Wycofanie zmian
    public void cancelChanges();

    // zatwierdzenie zmian
    public void acceptChanges() throws EBarcodeException;

    // Zwrocenie informacji, czy obiekt uleg zmianie
    public boolean isModified();


    /**
     * Name shown for this code, which may differ from the product name.
     */
    public void setProductName(String value);

    /**
     * Price list number used when this code is scanned.
     */
    public void setPriceLevel(int value);

    public int getPriceLevel();

    public String getProductName();

    /**
     * Quantity counted per scan of this code.
     */
    public INumber getMultiplier();

    public void setMultiplier(INumber value);

    /**
     * Only one code per product should be the default; setAsDefault marks this one.
     */
    public boolean isDefault();

    public void setAsDefault();

}
