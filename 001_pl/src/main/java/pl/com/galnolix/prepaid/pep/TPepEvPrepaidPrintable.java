/*
 * Holds everything a voucher printout needs, copied in the constructor from a sale item and the
 * service and then exposed through read-only getters. The constructor reads the item's step 02 and
 * 03 results and decrypted telecode without null checks, so the item must have completed
 * authorization. The transaction number and hash code are both the step 03 transaction id as text.
 * The payment name is the card label only for sp_Card and the cash label for any other value,
 * including null.
 */
package pl.com.galnolix.prepaid.pep;

import java.awt.Image;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;

import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 *
 * Dane do wydrukowania po dokonaniu zakupu pakietu (wydrukowanie miniKodu
 * oraz rachunku).
 *
 */
public class TPepEvPrepaidPrintable implements IPrepaidPrintableData {

    private final String cashierName;
    private final String code;
    private final GregorianCalendar dateTimeCurrent;
    private final GregorianCalendar dateTimeExpiration;
    private final HeaderTypes headerType;
    private final String instructions;
    private final String pid;
    private final int posNumber;
    private final String packetNo;
    private final String phoneNo;
    private final String serialNo;
    private final String tid;
    private final String transactionNo;
    private final String uid;
    private final INumber value;
    private final String hashCode;
    private final IShopInfo shopInfo;
    private final String productName;
    private final String paymentName;

    public TPepEvPrepaidPrintable(
            TPepEvPrepaidItem item,
            TPePEvService service,
            boolean masked) {
        // Imię i nazwisko kasjera
        cashierName = service.cashierName;

        //
        // data i czas aktualny
        dateTimeCurrent = item.ans03.transaction_creation_date.getCalendar();
        // Both dates come from the step 03 reply: the current time is the server's transaction
        // creation time, not the local clock.
        dateTimeExpiration = item.ans03.voucher_expiration_date.getCalendar();
        //
        // typ nagłówka biletu do wydruku
        headerType = HeaderTypes.ACCEPT_TELEKOD;
        //
        // PID (nie używany w tym serwisie)
        pid = "";
        //
        // numer stanowiska sprzedającego
        posNumber = service.posNo;
        //
        // numer pakietu (nie używany w tym serwisie)
        packetNo = "";
        //
        // numer telefonu (nie używany w tym serwisie)
        phoneNo = "";
        //
        // numer seryjny sprzedanego biletu
        serialNo = item.ans03.voucher_serial_number;
        //
        // numer TID stanowiska sprzedającego
        tid = service.posTID;
        //
        // kolejny numer transakcji
        transactionNo = String.valueOf(item.ans03.transaction_id);
        //
        // UID (nie używany w tym serwisie)
        uid = "";
        //
        // wartość rachunku
        value = item.ans03.amount;
        //
        // hash kod
        hashCode = String.valueOf(item.ans03.transaction_id);
        //
        // informacje o sklepie
        shopInfo = service.shopInfo;
        //
        // nazwa produktu
        productName = item.ans02.print_text;
        //
        // rodzaj płatności
        paymentName = item.payment == IPrepaidSession.EPrepaidSessionPayment.sp_Card ? "KARTA PŁATNICZA" : "GOTÓWKA";
        if (masked) {
            // zaślepiony minikod
            String m = "";
            // strMinMax is given the telecode length as both minimum and maximum with '?' as
            // filler, so the masked code has as many question marks as the real code has
            // characters.
            code = TTools.strMinMax(m, item.decryptedTelecode.length(), item.decryptedTelecode.length(), '?');
            //
            // zaślepione instrukcje
            instructions = "";
        } else {
            // przekazanie minikodu i instrukcji
            code = item.decryptedTelecode;
            // String.replace matches literally, so each two-character sequence $n becomes a line
            // break with no regex escaping of $.
            instructions = item.ans03.marketing_notices.replace("$n", "\n");
        }
    }

    @Override
    public String getCashierName() {
        return cashierName;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public GregorianCalendar getDateTimeCurrent() {
        return dateTimeCurrent;
    }

    @Override
    public GregorianCalendar getDateTimeExpiration() {
        return dateTimeExpiration;
    }

    @Override
    public HeaderTypes getHeaderType() {
        return headerType;
    }

    @Override
    public String getInstructions() {
        return instructions;
    }

    @Override
    public String getPID() {
        return pid;
    }

    @Override
    public int getPOSNumber() {
        return posNumber;
    }

    @Override
    public String getPacketNo() {
        return packetNo;
    }

    @Override
    public String getPhoneNo() {
        return phoneNo;
    }

    @Override
    public String getSerialNo() {
        return serialNo;
    }

    @Override
    public String getTID() {
        return tid;
    }

    @Override
    public String getTransactionNo() {
        return transactionNo;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public INumber getValue() {
        return value;
    }

    @Override
    public String getHashCode() {
        return hashCode;
    }

    @Override
    public IShopInfo getShopInfo() {
        return shopInfo;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    @Override
    public String getPaymentName() {
        return paymentName;
    }

    @Override
    public Image getLogo() {
        try {
            // Loads the bundled image from the classpath on every call; any failure, including a
            // missing resource, gives null instead of an exception, so callers must accept a
            // missing logo.
            return (new ImageIcon(TPepEvPrepaidPrintable.class.getResource("/pl/com/galnolix/prepaid/pep/via_moje_prn_pep.png"))).getImage();
        } catch (Throwable ex) {
            return null;
        }
    }
}
