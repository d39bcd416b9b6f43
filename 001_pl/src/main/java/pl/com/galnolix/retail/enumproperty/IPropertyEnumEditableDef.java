package pl.com.galnolix.retail.enumproperty;

/**
 * Like IPropertyEnumDef, but the value can also be set and read as free text, so it may hold a
 * value outside the domain.
 */
public interface IPropertyEnumEditableDef {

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

    /**
     * Ustawia wartość na podstawie tekstu
     *
     * @param value
     */
    void setValueAsString(String value);

    /**
     * Pobiera wartość w postaci tekstu
     *
     * @return
     */
    String getValueAsString();
}
