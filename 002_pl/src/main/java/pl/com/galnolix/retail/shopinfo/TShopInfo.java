/*
 * Holds one shop or company record as plain string and int fields, which start out as empty
 * strings and 0. A record can be filled from a UdrStruct by name-keyed fields, turned back into
 * one with asUdr, and copied with duplicate, which runs both steps in sequence. Besides getters
 * and setters, it builds two display lines from the address parts.
 */
package pl.com.galnolix.retail.shopinfo;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * <p>
 * Implementacja interfejsu informacji o sklepie.
 */
class TShopInfo implements IShopInfo {

    private String locName = "";
    private String locShortName = "";
    private String locCity = "";
    private String locZIPCode = "";
    private String locStreet = "";
    private String locHouse = "";
    private String locApartment = "";
    private String locPoczta = "";
    private String locWojewodztwo = "";
    private String locPowiat = "";
    private String locGmina = "";
    private String locBDO = "";
    private String locBankName = "";
    private String locBankAccount = "";
    private String locNip = "";
    private String locPhone = "";
    private String locEmail = "";
    private String locFax = "";
    private int locNumber = 0;
    private int locRola = 0;

    TShopInfo() {
    }

    /**
     * The required fields are read in a fixed order. If any read throws UdrException, the stack
     * trace is printed and reading stops: fields already read keep their new values, the rest keep
     * their defaults, and the exception is not passed on to the caller.
     */
    TShopInfo(UdrStruct struct) {
        try {

            locName = new String(struct.getFieldStringValue("Name"));
            locCity = new String(struct.getFieldStringValue("City"));
            locZIPCode = new String(struct.getFieldStringValue("ZIPCode"));
            locStreet = new String(struct.getFieldStringValue("Street"));
            locApartment = new String(struct.getFieldStringValue("Apartment"));
            locPoczta = new String(struct.getFieldStringValue("Poczta"));
            locWojewodztwo = new String(struct.getFieldStringValue("Wojewodztwo"));
            locPowiat = new String(struct.getFieldStringValue("Powiat"));
            locGmina = new String(struct.getFieldStringValue("Gmina"));
            locHouse = new String(struct.getFieldStringValue("House"));

            locBankName = new String(struct.getFieldStringValue("BankName"));
            locBankAccount = new String(struct.getFieldStringValue("BankAccount"));
            locNip = new String(struct.getFieldStringValue("NIP"));
            locPhone = new String(struct.getFieldStringValue("PhoneNumber"));

            // Number, Rola, Email, Fax, ShortName and bdo are optional. hasField guards each one,
            // and an absent field keeps its default.
            if (struct.hasField("Number")) {
                locNumber = struct.getFieldIntegerValue("Number");
            }

            if (struct.hasField("Rola")) {
                locRola = struct.getFieldIntegerValue("Rola");
            }

            if (struct.hasField("Email")) {
                locEmail = struct.getFieldStringValue("Email");
            }

            if (struct.hasField("Fax")) {
                locFax = struct.getFieldStringValue("Fax");
            }

            if (struct.hasField("ShortName")) {
                locShortName = struct.getFieldStringValue("ShortName");
            }
            if (struct.hasField("bdo")) {
                locBDO = struct.getFieldStringValue("bdo");
            }

        } catch (UdrException e) {
            e.printStackTrace();
        }
    }

    @Override
    public UdrStruct asUdr() {
        TBasicUdrStruct struct = new TBasicUdrStruct();
        struct.addStringValue("Name", new String(locName));
        struct.addStringValue("City", new String(locCity));
        struct.addStringValue("ZIPCode", new String(locZIPCode));
        struct.addStringValue("Street", new String(locStreet));
        struct.addStringValue("House", new String(locHouse));
        struct.addStringValue("Apartment", new String(locApartment));
        struct.addStringValue("Poczta", new String(locPoczta));
        struct.addStringValue("Wojewodztwo", new String(locWojewodztwo));
        struct.addStringValue("Powiat", new String(locPowiat));
        struct.addStringValue("Gmina", new String(locGmina));

        struct.addStringValue("BankName", new String(locBankName));
        struct.addStringValue("BankAccount", new String(locBankAccount));
        struct.addStringValue("NIP", new String(locNip));
        struct.addStringValue("PhoneNumber", new String(locPhone));
        struct.addIntegerValue("Number", locNumber);
        struct.addIntegerValue("Rola", locRola);
        struct.addStringValue("Email", locEmail);
        struct.addStringValue("Fax", locFax);
        struct.addStringValue("ShortName", locShortName);
        struct.addStringValue("bdo", locBDO);
        return struct;
    }

    @Override
    public IShopInfo duplicate() {
        // Copies by a round trip through asUdr and the struct constructor, so any new field must
        // be added to both or duplicate will lose it.
        return new TShopInfo(asUdr());
    }

    @Override
    public String getBankAccount() {
        return locBankAccount;
    }

    @Override
    public String getBankName() {
        return locBankName;
    }

    @Override
    public String getCity() {
        return locCity;
    }

    @Override
    public String getName() {
        return locName;
    }

    @Override
    public String getNip() {
        return locNip;
    }

    @Override
    public String getPhoneNumber() {
        return locPhone;
    }

    @Override
    public String getStreet() {
        return locStreet;
    }

    @Override
    public void setHouse(String locHouse) {
        this.locHouse = locHouse;
    }

    @Override
    public String getHouse() {
        return locHouse;
    }

    @Override
    public void setApartment(String locApartment) {
        this.locApartment = locApartment;
    }

    @Override
    public String getApartment() {
        return locApartment;
    }

    /**
     * Example: street Polna, house 5, apartment 3 gives "Polna 5/3". With no street, city Wola and
     * house 12, it gives "Wola 12".
     */
    @Override
    public String getUlicaDomLokal() {
        String str = "";
        if (locStreet.length() > 0) {
            str = str + locStreet;
        } else {
            str = str + locCity;
        }
        if (locHouse.length() > 0) {
            str = str + " " + locHouse;
        }
        if (locApartment.length() > 0) {
            str = str + "/" + locApartment;
        }
        return str;
    }

    /**
     * The city leads only when a street, a post town and a city differing from that post town are
     * all present. Example: city Wola, street Polna, ZIP 87-600, Poczta Lipno gives "Wola, 87-600
     * Lipno". With Poczta also Wola, it gives "87-600 Wola".
     */
    @Override
    public String getMiastoPoczta() {
        String str = "";
        if ((locStreet.length() > 0)
                && (locPoczta.length() > 0)
                && (!locCity.equalsIgnoreCase(locPoczta))) {
            str = str + locCity;
        }
        if (locZIPCode.length() > 0) {
            if (str.length() > 0) {
                str = str + ", ";
            }
            str = str + locZIPCode;
        }
        if (locPoczta.length() > 0) {
            str = str + " " + locPoczta;
        } else {
            str = str + " " + locCity;
        }
        return str;
    }

    @Override
    public String getZIPCode() {
        return locZIPCode;
    }

    @Override
    public void setBankAccount(String bankAccount) {
        // new String(...) throws NullPointerException for null, so the setters that copy this way
        // reject null, while setHouse, setApartment and the other plain setters store whatever
        // they are given.
        this.locBankAccount = new String(bankAccount);
    }

    @Override
    public void setBankName(String bankName) {
        this.locBankName = new String(bankName);
    }

    @Override
    public void setCity(String city) {
        this.locCity = new String(city);
    }

    @Override
    public void setName(String name) {
        this.locName = new String(name);
    }

    @Override
    public void setNip(String nip) {
        this.locNip = new String(nip);
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        this.locPhone = new String(phoneNumber);
    }

    @Override
    public void setStreet(String street) {
        this.locStreet = new String(street);
    }

    @Override
    public void setZIPCode(String zipCode) {
        this.locZIPCode = new String(zipCode);
    }

    @Override
    public void setShopNumber(int locNumber) {
        this.locNumber = locNumber;
    }

    @Override
    public String getEmail() {
        return locEmail;
    }

    @Override
    public void setEmail(String locEmail) {
        this.locEmail = locEmail;
    }

    @Override
    public String getFax() {
        return locFax;
    }

    @Override
    public void setFax(String locFax) {
        this.locFax = locFax;
    }

    @Override
    public int getShopNumber() {
        return locNumber;
    }

    @Override
    public String getShortName() {
        return locShortName;
    }

    @Override
    public void setShortName(String locShortName) {
        this.locShortName = locShortName;
    }

    @Override
    public int getRola() {
        return locRola;
    }

    @Override
    public void setRola(Integer rola) {
        // The Integer is unboxed here, so passing null throws NullPointerException.
        locRola = rola;
    }

    @Override
    public String getPoczta() {
        return locPoczta;
    }

    @Override
    public void setPoczta(String locPoczta) {
        this.locPoczta = locPoczta;
    }

    @Override
    public String getWojewodztwo() {
        return locWojewodztwo;
    }

    @Override
    public void setWojewodztwo(String locWojewodztwo) {
        this.locWojewodztwo = locWojewodztwo;
    }

    @Override
    public String getPowiat() {
        return locPowiat;
    }

    @Override
    public void setPowiat(String locPowiat) {
        this.locPowiat = locPowiat;
    }

    @Override
    public String getGmina() {
        return locGmina;
    }

    @Override
    public void setGmina(String locGmina) {
        this.locGmina = locGmina;
    }

    @Override
    public String getBDO() {
        return locBDO;
    }
}
