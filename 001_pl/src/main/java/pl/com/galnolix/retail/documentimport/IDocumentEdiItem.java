package pl.com.galnolix.retail.documentimport;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs pozycji dokumentu .
 */
public interface IDocumentEdiItem {


    /**
     * Price or value together with flags telling whether it is gross and whether it is a unit
     * price rather than a line value.
     */
    public interface IPriceValueInfo{
        INumber getValue();
        boolean isBrutto();
        boolean isPrice();
    }

    /**
     * Kod EAN towaru
     * @return string z zapisem kodu EAN
     */
    String getBarcode();

    /**
     * Ilość towaru do przyjęcia
     * @return
     */
    INumber getQuantity();

    /**
     * Quantity as read from the source, before any changes made while handling the document.
     */
    INumber getOriginalQuantity();

    /**
     * Rabat pozycji dokumentu
     * @return
     */
    IDiscount getDiscount();

    /**
     * Zwraca nazwę towaru na pozycji dokumentu
     * @return nazwa towaru
     */
    String getProductName();

    /**
     * Stawka vat importowane z dowodu
     * @return
     */
    IVatRate getVatRate();
    /**
     * Nazwa jednostki miary importowana z dowodu
     * @return
     */
    String getUnitName();
    /**
     * Zwraca ID produktu pozycji dokumentu z pliku importu
     * @return
     */
    String getProductId();
    /**
     * Zwraca ID produktu pozycji dokumentu z bazy produktów
     * @return
     */
    UdrIdentifier getDbId();
    /**
     * Nazwa grupy towarowej
     * @return - albo null - gdy grupy nie zdefiniowano
     */
    String getProductGroup();
    /**
     * Symbol PKWiU
     * @return
     */
    String getPkwiu();

    /**
     * Cena zakupu na dokumencie EDI
     * @return cena zakupu
     */
    IPriceValueInfo getPurchaseValue();

    /**
     * Cena sprzedaży na dokumencie EDI
     * @return cena sprzedaży
     */
    IPriceValueInfo getRetailPirceValue();

    /**
     * Cena zakupu przed opcjami kopiowania z EDI
     * @return
     */
    IPriceValueInfo getOriginalPurchaseValueAfterDiscount();
    /**
     * Cena sprzedaży przed opcjami kopiowania z EDI
     * @return
     */
    IPriceValueInfo getOriginalRetailValue();
    /**
     * Cena sprzedaży po opcjach kopiowania z EDI
     * @return
     */
    IPriceValueInfo getOrignalRetailValueAfterDiscount();
    /**
     * Cena zakupu po opcjach kopiowania z EDI
     * @return
     */
    IPriceValueInfo getOriginalPurchaseValue();
    /**
     * Cena zakupu po opcjach kopiowania i po rabacie towaru
     * @return
     */
    IPriceValueInfo getPurchaseValueAfterDiscount();

    /**
     * Cena sprzedaży po opcjach kopiowania z EDI i zaciągnięciu z cennika / ceny towaru
     * @return
     */
    IPriceValueInfo getRetailValue();

    /**
     * Cena sprzedaży po opcjach kopiowania z EDI,
     * zaciągnięciu z cennika / ceny towaru i po rabacie towaru
     * @return
     */
    IPriceValueInfo getRetailValueAfterDiscount();


}
