package pl.com.galnolix.config.editors;

/**
 * Opis elementu struktury edycji konfiguracji
 */
public interface IParamInfo {

    /**
     * Nazwa parametru
     *
     * @return tekst nazwy parametru
     */
    public String getName();

    /**
     * Parametry wyswietlane
     *
     * @return tablica parametrow wyswietlanych
     */
    public String[] getValues();

    /**
     * Parametry przekazywane
     *
     * @return tablica parametrow przekazywanych
     */
    public String[] getValuesNames();

    /**
     * Opis parametru
     *
     * @return opis parametru
     */
    public String getDescription();

    /**
     * Wartosc parametru
     *
     * @return parametr
     */
    public String getValue();

    /**
     * Typ wartosci
     *
     * @return true, jesli wartosc jest liczba calkowita
     */
    public boolean isInteger();

    /**
     * Ustawienie wartosci parametru
     *
     * @param value nowa wartosc parametru
     */
    public void setValue(String value);

    // true, jesli parametr jest tytulem
    public boolean isHeader();
}
