package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Read-only summary of a product card for display; see getPrice for the receipt price.
 */
public interface IProductInfo {

    /**
     * Category name and value pair for display.
     */
    public interface ICategoryValueInfo {

        /**
         * Nazwa przypisanej Kategorii
         *
         * @return Nazwa definicji kategorii
         */
        public String getCategoryName();

        /**
         * Wartosc kategorii
         *
         * @return Wartosc dla pola kategorii
         */
        public String getCategoryValueName();
    }

    /**
     * Cena bazowa dla kwitu
     *
     * @return
     */
    public INumber getPrice();

    /**
     * Cena dla ListaCen = 1
     *
     * @return
     */
    public INumber getPrice1();

    /**
     * Cena dla ListaCen = 2
     *
     * @return
     */
    public INumber getPrice2();

    /**
     * Cena dla ListaCen = 3
     *
     * @return
     */
    public INumber getPrice3();

    /**
     * Cena dla ListaCen = 4
     *
     * @return
     */
    public INumber getPrice4();

    /**
     * Cena MINIMALNA towaru
     *
     * @return
     */
    public INumber getPriceMin();

    /**
     * cena zakupu netto
     *
     * @return
     */
    public INumber getPricePurchaseNetto();

    /**
     * Nazwa towaru user-friendly
     *
     * @return
     */
    public String getName();

    /**
     * Kod kreskowy towaru
     *
     * @return
     */
    public String getBarcode();

    /**
     * Stawka VAT towaru
     *
     * @return
     */
    public IVatRate getVatRate();

    /**
     * Informacja czy karta jest pakietem
     *
     * @return
     */
    public boolean isPackage();

    /**
     * Informacja czy towar zaliczkowy
     *
     * @return
     */
    public boolean isPrepaid();

    /**
     * Informacja czy uslugowy
     *
     * @return
     */
    public boolean isService();

    /**
     * Informacja czy towar jest paliwem
     *
     * @return
     */
    public boolean isFuel();

    /**
     * Jednostka miary juz jako obiekt
     *
     * @return
     */
    public IUnitName getUnitName();

    /**
     * PKWiU jesli wspierane
     *
     * @return
     */
    public String getPkwiu();

    /**
     * Indeks karty
     *
     * @return
     */
    public String getIndeks();

    /**
     * aktualny stan
     *
     * @return
     */
    public INumber getCurrentStock();

    /**
     * Czy karta jest skladowana
     *
     * @return
     */
    public boolean isStockSupported();

    /**
     * Lista powiazanych kategorii
     *
     * @return
     */
    public ICategoryValueInfo[] getCategoryValues();

    /**
     * ustaw kontekst kodu kreskowego
     *
     * @param value
     */
    public void setBarcodeContext(String value);

    /**
     * Opis karty user-friendly
     *
     * @return
     */
    public String getDescription();

}
