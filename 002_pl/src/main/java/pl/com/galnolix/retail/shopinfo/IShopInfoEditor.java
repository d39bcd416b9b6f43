package pl.com.galnolix.retail.shopinfo;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;

/**
 * Klasa odpowiedzialna za cykl życia klasy <code>TShopInfo</code>.
 */
public interface IShopInfoEditor {

    /**
     * Ustawia nazwę informacji o sklepie.
     *
     * @param name
     */
    void setName(String name);

    /**
     * Zwraca nazwę informacji o sklepie.
     *
     * @return nazwa informacji o sklepie.
     */
    String getName();

    /**
     * Ustawia miasto w informacjach o sklepie.
     *
     * @param city miasto do edycji.
     */
    void setCity(String city);

    /**
     * Zwraca miasto z informacji o sklepie.
     *
     * @return miasto z informacji o sklepie.
     */
    String getCity();

    /**
     * Ustawia kod pocztowy w informacjach o sklepie.
     *
     * @param zipCode kod pocztowy do ustawienia.
     */
    void setZIPCode(String zipCode);

    /**
     * Zwraca kod pocztowy z informacji o sklepie.
     *
     * @return kod pocztowy z informacji o sklepie.
     */
    String getZIPCode();

    /**
     * Ustawia ulicę w informacjach o sklepie.
     *
     * @param street ulica do ustawienia.
     */
    void setStreet(String street);

    /**
     * Zwraca ulicę z informacji o sklepie.
     *
     * @return ulica z informacji o sklepie.
     */
    String getStreet();

    /**
     * Ustawia numer domu do edycji.
     *
     * @param locHouse numer domu.
     */
    void setHouse(String locHouse);

    /**
     * Zwraca numer dom do edycji.
     *
     * @return numer dom z informacji o sklepie.
     */
    String getHouse();

    /**
     * Ustawia nuemr mieszkania/lokalu.
     *
     * @param locApartment do edycji.
     */
    void setApartment(String locApartment);

    /**
     * Zwraca numer mieszkania/lokalu z edytowanych informacji.
     *
     * @return nr mieszkania.
     */
    String getApartment();

    /**
     * Ustawienie nazwy banku do informacji o sklepie.
     *
     * @param name nazwa banku do edycji.
     */
    void setBankName(String name);

    /**
     * Zwraca nazwę banku z edycji.
     *
     * @return nazwa banku.
     */
    String getBankName();

    /**
     * Ustawia numer rachunku bankowego, dla edycji sklepu.
     *
     * @param bankAccount numer rachunku bankowego.
     */
    void setBankAccount(String bankAccount);

    /**
     * Zwraca numer rachunku bankowego z edytowanych informacji o sklepie.
     *
     * @return numer rachunku bankowego.
     */
    String getBankAccount();

    /**
     * Ustawia NIP dla edytowanej firmy.
     *
     * @param nip NIP firmy.
     */
    void setNip(String nip);

    /**
     * Zwraca NIP firmy z edycji.
     *
     * @return NIP firmy z edycji.
     */
    String getNip();

    /**
     * Ustawia numer telefonu do edycji.
     *
     * @param phoneNumber numer telefonu.
     */
    void setPhoneNumber(String phoneNumber);

    /**
     * Zwraca numer telefonu z edytowanych informacji o sklepie.
     *
     * @return numer telefonu.
     */
    String getPhoneNumber();

    /**
     * Anuluje wszystkie zmiany wprowadzno do informacji o sklepie.
     */
    void cancelChanges();

    /**
     * Zapisuje informacje o sklepie.
     */
    void acceptChanges() throws EShopInfoEditingException;

    /**
     * Sprawdza, czy informacje o sklepie zostały zmienione.
     *
     * @return true jeśli w wyników zmian obiekt realnej definicji różni się od
     * obiektu pomocniczego definicji.
     */
    boolean isModified();

    /**
     * Ustawia aktualnie edytowanemu sklepowi numer.
     *
     * @param locNumber
     */
    void setShopNumber(int locNumber);

    /**
     * Zwraca aktualnie edytowany numer sklepu w procesie edycji.
     *
     * @return numer sklepu.
     */
    int getShopNumber();

    /**
     * Zwraca Pocztę sklepu.
     *
     * @return poczta
     */
    String getPoczta();

    /**
     * Ustawia poczte.
     *
     * @param poczta
     */
    void setPoczta(String poczta);

    /**
     * Zwraca właściwość województwa sklepu.
     *
     * @return właściwość województwa
     */
    IPropertyEnumDef getPropertyWojewodztwo() throws EShopInfoEditingException;

    /**
     * Zwraca Powiat sklepu.
     *
     * @return powiat
     */
    String getPowiat();

    /**
     * Ustawia powiat.
     *
     * @param powiat
     */
    void setPowiat(String powiat);

    /**
     * Zwraca Gmine sklepu.
     *
     * @return gmina
     */
    String getGmina();

    /**
     * Ustawia gmine.
     *
     * @param gmina
     */
    void setGmina(String gmina);

    /**
     * Zwraca numer BDO sklepu.
     *
     * @return bdo
     */
    String getBDO();  // numer BDO   

}
