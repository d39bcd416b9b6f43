package pl.com.galnolix.retail.enumproperty;

/**
 * Enum-like property whose value is stored as an index into getPropertyDomain.
 */
public interface IPropertyEnumDef {

    /**
     * Dopuszczalne wartości właściwości
     */
    IEnumValueList getPropertyDomain();

    /**
     * Indeks w dziedzinie
     */
    int getValueAsDomainIndex();

    /**
     * Ustawia wartość na podstawie indeksu w dziedzinie
     *
     * @param i
     */
    void setValueAsDomainIndex(int i);
}
