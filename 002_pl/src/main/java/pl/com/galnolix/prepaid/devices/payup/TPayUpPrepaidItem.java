/*
 * Builds one sold prepaid item from the server's purchase response. It copies the product name,
 * instructions, serial number and code, parses the price into a number, and keeps our own request
 * ID. The fields are package-visible so that the printable receipt data can read them directly.
 */
package pl.com.galnolix.prepaid.devices.payup;

import java.util.GregorianCalendar;

import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.devices.payup.client.PurchaseResponse;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obiekt pozycji sesji prepaid
 *
 */
class TPayUpPrepaidItem implements IPrepaidItem.IPrepaidItemPrepaid {

    String name = "";
    INumber value;
    IPrepaidSession.EPrepaidSessionPayment payment;
    GregorianCalendar dateTimeCurrent;
    GregorianCalendar dateTimeExpiration;
    String serialNo;
    String instructions;
    String barcode = "";
    String requestId;                       // id transakcji u nas

    UdrIdentifier id = null;

    /**
     * Konstruktor
     *
     * @param pr odpowiedź serwera na zakup produktu
     * @param requestId id transakcji u nas
     */
    TPayUpPrepaidItem(PurchaseResponse pr, String requestId) {
        // Payment starts unset; the printable data maps a null payment to the cash label.
        payment = null;
        name = pr.getProductTypeInfo().getDisplayName();
        // Every character that is not a digit or a dot is removed before parsing, so a price such
        // as "12.50 PLN" becomes "12.50".
        value = TNumbersFactory.createNumber(pr.getProductTypeInfo().getPrice().replaceAll("[^\\d.]", "").trim());
        this.requestId = requestId;
        instructions = pr.getProductTypeInfo().getInstruction();
        serialNo = pr.getProduct().getSerialNumber();
        barcode = pr.getProduct().getCode();

        // Records the local time at which the item was built, which is later printed as the sale
        // time.
        dateTimeCurrent = TDateTimeFactory.createDateTime().getCalendar();

        // format daty: yyyy-MM-ddTHH:mm
        try {
            // Replacing the T with a space makes the server's date fit the pattern. If parsing
            // fails, the expiration stays null and only a console line is printed.
            dateTimeExpiration = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm", pr.getProduct().getExpirationDate().replace('T', ' ')).getCalendar();
        } catch (Exception ex) {
            System.out.println("Zła data");
        }
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    @Override
    public String getProductName() {
        return name;
    }

    @Override
    public UdrIdentifier getId() {
        return id;
    }

    @Override
    public IPrepaidItem.EPrepaidItemType getType() {
        return IPrepaidItem.EPrepaidItemType.sp_Prepaid;
    }

    @Override
    public INumber getValue() {
        return value;
    }

    @Override
    public String getTransactionId() {
        // A constant, so every printable built from this item shows transaction number 0.
        return "0";
    }

    @Override
    public IPrepaidSession.EPrepaidSessionPayment getPayment() {
        return payment;
    }
}
