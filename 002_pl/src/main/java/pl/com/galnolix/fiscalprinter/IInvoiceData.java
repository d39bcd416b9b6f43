package pl.com.galnolix.fiscalprinter;

import java.util.List;

import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * All data for printing a VAT invoice, including package turnover kept apart from sale items.
 */
public interface IInvoiceData {

    /**
     * Numer faktury
     */
    String getDocumentNumber();

    /**
     * Data wystawienia faktury
     */
    IDateTime getDocumentDate();

    /**
     * Data sprzedaży
     */
    IDateTime getDocumentDateOfSale();

    /**
     * Numer paragonu, na bazie którego wystawiono fakturę
     */
    String getBaseReceiptDocumentNumber();

    /**
     * Flaga duplikatu faktury
     */
    boolean isDuplicate();

    /**
     * Name of the point of sale the invoice was issued at.
     */
    String getPosName();

    /**
     * Nazwa kasjera
     */
    String getCashierName();

    /**
     * Kwota wpłacona
     */
    INumber getValuePaid();

    /**
     * Kwota do zapłaty
     */
    INumber getValueToPay();

    /**
     * Sposób zapłaty
     */
    String getPaymentMethod();

    /**
     * Rodzaj daty płatności
     */
    PAYMENT_DATE_TYPE getPaymentType();

    /**
     * Data płatności
     */
    IDateTime getPaymentDate();

    /**
     * Opis dokumentu
     */
    String getDocumentComment();

    /**
     * Informacje o sklepie
     */
    IVatInvoiceShopInfo getShopInfo();

    /**
     * Informacje o kliencie
     */
    IVatInvoiceCustomer getCustomerInfo();

    /**
     * Informacje o podatniku
     */
    IVatInvoiceTaxPayer getTaxPayerInfo();

    /**
     * Pozycje sprzedaży
     */
    List<IInvoiceVATItem> getItems();

    /**
     * Rozchody
     */
    List<IVatInvoicePackageItem> getPackagesSold();

    /**
     * Kwota rozchodów
     */
    INumber getPackagesSoldAmount();

    /**
     * Przychody
     */
    List<IVatInvoicePackageItem> getPackagesReturned();

    /**
     * Kwota przychodów
     */
    INumber getPackagesReturnedAmount();

    /**
     * Lista stawek
     */
    ISingleVatRateInfo[] getVatInfo();

    /**
     * Podsumowanie netto
     */
    INumber getVatTotalNetto();

    /**
     * Podsumowanie podatku
     */
    INumber getVatTotalVat();

    /**
     * Podsumowanie brutto
     */
    INumber getVatTotalBrutto();

    /**
     * Komentarz
     */
    String getComment();

    /**
     * Całkowita wartość rozchodów
     */
    INumber getTotalPackages();

    /**
     * Całkowita wartość rabatów
     */
    INumber getTotalDiscount();

    /**
     * Całkowita wartość do zapłaty
     */
    INumber getTotal();

    /**
     * Całkowita wartość do zapłaty z rozchodami
     */
    INumber getTotalWithPackages();

    /**
     * Flaga pobrania ceny z bruttto (true) lub netto (false)
     */
    boolean isSourceRetailValueBrutto();

    /**
     * DAY pairs with getPaymentDate as a fixed date; TERM marks a payment term.
     */
    enum PAYMENT_DATE_TYPE {

        DAY, TERM;

    }

    /**
     * One invoice line; getVatRate returns the rate as text, not an IFPVatRate.
     */
    interface IInvoiceVATItem {
        /**
         * Nazwa towaru
         */
        String getProductName();

        /**
         * Ilość
         */
        INumber getQuantity();

        /**
         * Cena Brutto
         */
        INumber getPriceBrutto();

        /**
         * Cena Netto
         */
        INumber getPriceNetto();

        /**
         * Cena roboczo Brutto
         */
        INumber getPriceBaseBrutto();

        /**
         * Cena roboczo Netto
         */
        INumber getPriceBaseNetto();

        /**
         * Wartość rabatu
         */
        INumber getDiscountValue();

        /**
         * Kwota Netto
         */
        INumber getAmountNetto();

        /**
         * Kwota Brutto
         */
        INumber getAmountBrutto();

        /**
         * Stawka VAT
         */
        String getVatRate();

        /**
         * Kwota VAT
         */
        INumber getVatAmount();

        /**
         * Opis #1
         */
        String getDescription1();

        /**
         * Opis #2
         */
        String getDescription2();

        /**
         * Opis #3
         */
        String getDescription3();

        /**
         * Opis #4
         */
        String getDescription4();

        /**
         * Opis #5
         */
        String getDescription5();

        /**
         * Kod kreskowy
         */
        String getBarcode();

        /**
         * Nazwa jednostki
         */
        String getUnitName();

    }

    interface IVatInvoiceShopInfo {

        /**
         * Nazwa firmy
         */
        String getName();

        /**
         * Ulica adresowa
         */
        String getStreet();

        /**
         * Kod pocztowy
         */
        String getZIPCode();

        /**
         * Miasto adresowe
         */
        String getCity();

        /**
         * NIP
         */
        String getNip();

        /**
         * Miasto poczta
         */
        String getMiastoPoczta();

        /**
         * Numer konta bankowego
         */
        String getBankAccount();

    }

    /**
     * Package line of an invoice; getAmount is the value, as opposed to getQuantity.
     */
    interface IVatInvoicePackageItem {

        /**
         * Nazwa towaru
         */
        String getProductName();

        /**
         * Ilość
         */
        INumber getQuantity();

        /**
         * Cena
         */
        INumber getPrice();

        /**
         * Kwota
         */
        INumber getAmount();

    }

    /**
     * Besides address data, this carries vehicle and driver fields for fleet sales.
     */
    interface IVatInvoiceCustomer {

        /**
         * Nazwa klienta
         */
        String getName();

        /**
         * Ulica
         */
        String getStreet();

        /**
         * Kod pocztowy
         */
        String getZIPCode();

        /**
         * Poczta
         */
        String getMiastoPoczta();

        /**
         * Miasto
         */
        String getCity();

        /**
         * NIP
         */
        String getNip();

        /**
         * Imię i Nazwisko kierowcy
         */
        String getDriveName();

        /**
         * Numery rejestracyjne
         */
        String getRegistrationNumber();

        /**
         * Przebieg pojazdu
         */
        String getMeterInfo();

        /**
         * Model samochodu
         */
        String getCarType();

        /**
         * Uwagi dodatkowe
         */
        String getComment();

    }

    interface IVatInvoiceTaxPayer {

        /**
         * Nazwa podatnika
         */
        String getName();

        /**
         * Ulica
         */
        String getStreet();

        /**
         * Kod pocztowy
         */
        String getZIPCode();

        /**
         * Poczta
         */
        String getMiastoPoczta();

        /**
         * Miasto
         */
        String getCity();

        /**
         * NIP
         */
        String getNip();

    }

}
