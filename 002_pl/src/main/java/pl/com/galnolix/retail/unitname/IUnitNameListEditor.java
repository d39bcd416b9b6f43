package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Interfejs edytora list jednostek miary.
 *
 */
public interface IUnitNameListEditor {

    /**
     * Callbacks the list editor uses to persist changes; the list itself only calls them from
     * acceptChanges, deletions first, then a write of every remaining entry.
     */
    static public interface UnitNameListActions {

        /**
         * Usuwa jednostkę miary
         *
         * W klasach pochodnych dokonuje realnego zapisu do bazy
         *
         *
         * @param unitNameId identyfikator jednostki miary
         * @throws UnitNameActionException
         */
        public void deleteUnitName(UdrIdentifier unitNameId) throws UnitNameActionException;

        /**
         * Zapisuje jednostkę miary
         *
         * W klasach pochodnych dokonuje realnego zapisu do bazy
         *
         *
         * @param unitName UDR zawierający opis jednostki miary
         * @throws UnitNameActionException
         */
        public void writeUnitName(UdrStruct unitName) throws UnitNameActionException;
    }

    /**
     * Zwraca liczbę jednostek miary na liście
     *
     * @return
     */
    public int getCount();

    /**
     * Zwraca identyfikator jednostki miary w danej pozycji
     *
     * @param pos
     * @return
     * @throws UnitNameInvalidParameterException
     */
    public UdrIdentifier getIdAt(int pos) throws UnitNameInvalidParameterException;

    /**
     * Zwraca nazwę jednostki miary w danej pozycji
     *
     * @param pos
     * @throws UnitNameInvalidParameterException
     * @return
     */
    public String getNameAt(int pos) throws UnitNameInvalidParameterException;

    /**
     * Zwraca precyzję jednostki miary w danej pozycji
     *
     * @param pos
     * @throws UnitNameInvalidParameterException
     * @return
     */
    public int getPrecissionAt(int pos) throws UnitNameInvalidParameterException;

    /**
     * Zwraca edytor dla danej pozycji
     *
     * @param pos
     * @param modifyMode true: edytor ma być przeznaczony do modyfikacji false:
     * edytor jest tworzony w celach informacyjnych
     * @return
     * @throws UnitNameInvalidParameterException
     */
    public IUnitNameEditor getItemEditor(int pos, boolean modifyMode) throws UnitNameInvalidParameterException;

    /**
     * Usuwa daną jednostkę z listy
     *
     * @param pos
     * @throws UnitNameInvalidParameterException
     */
    public void deleteItem(int pos) throws UnitNameInvalidParameterException;

    /**
     * Tworzy i zwraca edytor dla nowej jednostki miary
     *
     *
     * @throws UnitNameInvalidParameterException
     * @return
     */
    public IUnitNameEditor createNewItemEditor() throws UnitNameInvalidParameterException;

    /**
     * Porzuca zmiany na liście
     *
     */
    public void cancelChanges();

    /**
     * Zapisuje zmiany na liście
     *
     * @throws UnitNameActionException
     */
    public void acceptChanges() throws UnitNameActionException;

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
     * Sprawdza, czy lista jednostek miary jest tylko do odczytu
     *
     * @return
     */
    public boolean isListReadOnly();

    /**
     * Sprawdza, czy dana jednostka miary jest tylko do odczytu
     *
     * @param pos
     * @return
     */
    public boolean isUnitNameReadOnly(int pos);

}
