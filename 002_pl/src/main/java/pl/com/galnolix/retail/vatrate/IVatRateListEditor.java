package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Editing model for a list of VAT rates; changes stay local until acceptChanges and are dropped by
 * cancelChanges.
 */
public interface IVatRateListEditor {

    /**
     * Persistence callbacks for the VAT rate list editor; database work happens only in
     * implementations.
     */
    static public interface VatRateListActions {

        /**
         * Usuwa stawkę VAT
         *
         * W klasach pochodnych dokonuje realnego zapisu do bazy
         *
         *
         * @param vatRateId identyfikator stawki VAT
         * @throws VatRateActionException
         */
        public void deleteVatRate(UdrIdentifier vatRateId) throws VatRateActionException;

        /**
         * Zapisuje stawkę VAT
         *
         * W klasach pochodnych dokonuje realnego zapisu do bazy
         *
         *
         * @param vatRate UDR zawierający opis stawki VAT
         * @throws VatRateActionException
         */
        public void writeVatRate(UdrStruct vatRate) throws VatRateActionException;
    }

    /**
     * Zwraca liczbę zawartych vatów na liście
     *
     * @return
     */
    public int getCount();

    /**
     * Zwraca identyfikator stawki VAT w danej pozycji
     *
     * @param pos
     * @return
     * @throws VatRateInvalidParameterException
     */
    public UdrIdentifier getIdAt(int pos) throws VatRateInvalidParameterException;

    /**
     * Zwraca nazwę stawki VAT w danej pozycji
     *
     * @param pos
     * @throws VatRateInvalidParameterException
     * @return
     */
    public String getNameAt(int pos) throws VatRateInvalidParameterException;

    /**
     * Zwraca edytor dla danej pozycji
     *
     * @param pos
     * @param modifyMode true: edytor ma być przeznaczony do modyfikacji false:
     * edytor jest tworzony w celach informacyjnych
     * @return
     * @throws VatRateInvalidParameterException
     */
    public IVatRateEditor getItemEditor(int pos, boolean modifyMode) throws VatRateInvalidParameterException;

    /**
     * Usuwa daną stawkę VAT z listy
     *
     * @param pos
     * @throws VatRateInvalidParameterException
     */
    public void deleteItem(int pos) throws VatRateInvalidParameterException;

    /**
     * Tworzy i zwraca edytor dla nowej nowego stawki VAT
     *
     *
     * @throws VatRateInvalidParameterException
     * @return
     */
    public IVatRateEditor createNewItemEditor() throws VatRateInvalidParameterException;

    /**
     * Porzuca zmiany na liście
     *
     */
    public void cancelChanges();

    /**
     * Zapisuje zmiany na liście
     *
     * @throws VatRateActionException
     */
    public void acceptChanges() throws VatRateActionException;

    /**
     * Informuje, czy lista uległa zmianie
     *
     * @return
     */
    public boolean isModified();

    /**
     * Zwalnia zasoby zajmowane przez dany edytor
     *
     */
    public void dispose();

    /**
     * Sprawdza, czy lista stawek VAT jest tylko do odczytu
     *
     * @return
     */
    public boolean isListReadOnly();

    /**
     * Sprawdza, czy dana stawka VAT jest tylko do odczytu
     *
     * @param pos
     * @return
     */
    public boolean isVatRateReadOnly(int pos);

}
