/*
 * Declares a shop or company record: name, address parts, Poczta, Wojewodztwo, Powiat and Gmina,
 * bank, tax and contact data, BDO, shop number and role. duplicate and asUdr copy the record and
 * convert it to a UdrStruct, which is the form TShopInfo can read back in its constructor. Besides
 * the plain accessors, two methods return composed address lines.
 */
package pl.com.galnolix.retail.shopinfo;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa reprezentująca informacje o sklepie.
 */
public interface IShopInfo {

    /**
     * Returns a separate record. TShopInfo builds it by a round trip through asUdr.
     */
    IShopInfo duplicate();

    /**
     * Ustawia nazwę sklepu.
     *
     * @param name
     */
    void setName(String name);

    String getName();

    void setCity(String city);

    String getCity();

    void setZIPCode(String zipCode);

    String getZIPCode();

    void setStreet(String street);

    String getStreet();

    void setHouse(String locHouse);

    String getHouse();

    void setApartment(String locApartment);

    String getApartment();

    /**
     * Joins street, house and apartment into one line. TShopInfo falls back to the city when the
     * street is empty.
     */
    String getUlicaDomLokal(); // ulica dom/lokal

    /**
     * Joins ZIP code and post town. TShopInfo puts the city in front only when it differs from the
     * post town.
     */
    String getMiastoPoczta();

    void setBankName(String bankName);

    String getBankName();

    void setBankAccount(String bankAccount);

    String getBankAccount();

    void setNip(String nip);

    String getNip();

    void setPhoneNumber(String phoneNumber);

    String getPhoneNumber();

    int getShopNumber();

    void setShopNumber(int locNumber);

    int getRola();

    UdrStruct asUdr();

    void setRola(Integer rola);

    String getEmail();

    String getFax();

    void setEmail(String locEmail);

    void setFax(String locFax);

    String getShortName();

    void setShortName(String locShortName);

    String getPoczta();

    void setPoczta(String poczta);

    String getWojewodztwo();

    void setWojewodztwo(String wojewodztwo);

    String getPowiat();

    void setPowiat(String powiat);

    String getGmina();

    void setGmina(String gmina);

    String getBDO();  // numer BDO


    /**
     * Konto bankowe sklepu.
     */
    interface IShopKontoBankoweInfo {

        String getBankNazwa();

        String getNazwa();

        String getNumer();

        int getDomyslne();

        int getWykazVat();
    }
}
