package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.retail.barcode.IBarcodeFormat;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * One barcode row of a product card, with its multiplier, price level and per-code product name.
 */
public interface IBarcode {
    //
    // Il_Barcodes
    //
    // nieco*ID
    // nieco*DELETED
    // nieco*TYPES
    //
    // CODE1
    // CODE2
    // NAME1
    // NAME2
    // PRICELEVEL
    // MULTIPLIER


    //********************************************************************************************
    //    Podstawowe właściwości - widoczne w interfejsie UDR
    //********************************************************************************************

    public UdrIdentifier getId();

    /**
     * Deleted rows stay in the data with this flag set instead of being removed.
     */
    public boolean isDeleted();

    /**
     * When true, callers must not apply setters.
     */
    public boolean isReadOnly();

    /**
     * Serialised form used for UDR transfer.
     */
    public UdrStruct asUdr();

    /**
     * Utworzenie kolejnej instancji obiektu.
     * Parametr definiuje, czy kolejna instancja ma przenosic takze identyfikator.
     * Jesli obiekt ma byc zapisany jako nowy w bazie, nalezy przeslac fałsz.
     *
     * @param includeId
     * @return
     */
    public IBarcode duplicate(boolean includeId);

    /**
     * Quantity this code stands for, for example 6 when the code marks a six-pack.
     */
    public INumber getMultiplier();

    public void setMultiplier(INumber value);

    public String getCode();

    /**
     * Throws when the value is not an acceptable barcode.
     */
    public void setCode(String value) throws EBarcodeException;

    /**
     * Normalizowany do EAN13 kod towarowy.
     * Formatowanie zależne od formatu kodu towarowego - jako opcja komunikacyjna
     *
     * @return
     */
    public String getNormalizedCode();

    /**
     * Dotyczy kodow wazonych.
     * Zwraca te cyfry, ktore traktowane sa jako marker numeru GTIN.
     * Pozostale cyfry traktowane sa jako zmienna część kodu
     *
     * @return
     */
    public String getConstantPart();

    /**
     * True when part of the code carries a variable weight or price value.
     */
    public boolean isWeighed();

    /**
     * Tells whether the variable part holds a quantity or a value; it is decided by the matching
     * barcode format.
     */
    public IBarcodeFormat.WeighedPartInterpretation getWeighedPartInterpretation() throws EBarcodeException;

    /**
     * Value decoded from the variable part of the code itself.
     */
    public INumber getWeighedPartValue() throws EBarcodeException;

    /**
     * Sprawdzenie ze zdefiniowanym formatem kodu jest potrzebne by wiedziec, czy
     * numeric value powinien tu wejsc jako wartość, czy ilość.
     *
     * @param value PLN/kg lub szt.
     * @return
     */
    public INumber getWeighedPartQuantity(INumber value) throws EBarcodeException;

    /**
     * Sprawdzenie ze zdefiniowanym formatem kodu jest potrzebne by wiedziec, czy
     * numeric value powinien tu wejsc jako wartość, czy ilość.
     *
     * @param value PLN/kg lub PLN, zależy, czy ważony, czy nie
     * @return
     */
    public INumber getWeighedPartValue(INumber value) throws EBarcodeException;

    /**
     * Throws when no known format matches the code.
     */
    public IBarcodeFormat getCompatibleBarcodeFormat() throws EBarcodeException;

    //
    // Il_Barcodes_types
    //
    // nieco*ID
    // TYPE
    // NAME
    // FORMAT

    public int getPriceLevel();

    /**
     * Product name tied to this particular code.
     */
    public String getName();

    /**
     * Selects which of the product's price lists, Price1 to Price4, applies when this code is
     * scanned.
     */
    public void setPriceLevel(int value);

    public void setName(String value);

}
