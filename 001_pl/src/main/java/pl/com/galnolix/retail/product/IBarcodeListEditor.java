package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Editor for the barcode list of one product card; changes stay pending until acceptChanges or
 * cancelChanges.
 */
public interface IBarcodeListEditor {
    
    /**
     * Zwraca ilosc kodow towarowych powiazanych z karta towarowa
     *
     * @return
     */
    public int getCount();

    /**
     * Zwraca znormalizowany identyfikator kodu towarowego
     *
     * @param index
     *
     * @return
     *
     */
    public String getCodeAt(int index) throws ProductPropertyNotFoundException;

    /**
     * Zwraca mnoznik dla wskazanego kod towarowego
     *
     * @param index
     * @return
     * @throws ProductPropertyNotFoundException
     */
    public INumber getMultiplierAt(int index) throws ProductPropertyNotFoundException;

    /**
     * Zwraca informacje o tym czy kod towarowy jest kodem z cena
     *
     * @param index
     *
     * @return
     *
     */
    public boolean isWeighedAt(int index) throws ProductPropertyNotFoundException;

    /**
     * Zwraca informacje o nazwie towaru widocznej dla kupujacego
     * (np. owoce/banan)
     *
     * @param index
     *
     * @return
     *
     */
    public String getProductNameAt(int index) throws ProductPropertyNotFoundException;

    /**
     * Zwraca numer cennika dla definiowanego kodu towarowego
     *
     * @param index
     *
     * @return
     *
     * @throws ProductPropertyNotFoundException
     */
    public int getProductPriceLevel(int index) throws ProductPropertyNotFoundException;

    /**
     * Index ranges over 0 to getCount()-1; an index outside that range throws
     * ProductPropertyNotFoundException.
     */
    public IBarcodeEditor getItemEditor(int index) throws ProductPropertyNotFoundException;

    /**
     * usuniecie wskazanego kodu
     * @param idx
     */
    public void deleteItem(int idx);
    // getItemName - Zwraca nazwę wskazanego kodu do wstawienia w naglowku bloku konfiguracji skladowej
    public String getItemName(int idx) throws EBarcodeException;

    /**
     * The new editor is not part of the list until its own acceptChanges is called.
     */
    public IBarcodeEditor createNewItemEditor()throws EBarcodeException;

    /**
     * True while there are changes not yet accepted or cancelled.
     */
    public boolean isModified();

    /**
     * Commits all pending list changes and throws if any code is rejected.
     */
    public void acceptChanges() throws EBarcodeException;

    /**
     * Throws away every pending change since the last accept.
     */
    public void cancelChanges();

    /**
     * Call when the editor is no longer used.
     */
    public void dispose();

    // NoCan edit
    public boolean isListReadOnly();

    /**
     * Read-only state of a single row; the list may still be editable.
     */
    public boolean isObjectReadOnly(int index);

}
