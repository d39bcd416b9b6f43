package pl.com.galnolix.retail.enumproperty;

/**
 * Ordered list of domain descriptions addressed by a zero-based index.
 */
public interface IEnumValueList {

    /**
     * Ilość opisów w dziedzinie
     *
     * @return
     */
    int getCount();

    /**
     * Pobiera opis o podanym indeksie
     *
     * @param i
     * @return
     */
    String getValueAt(int i);
}
