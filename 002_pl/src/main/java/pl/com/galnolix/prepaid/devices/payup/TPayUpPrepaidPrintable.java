/*
 * Immutable snapshot of one sold item and its service, taken at construction and read by the
 * receipt printer through getters. The item supplies the dates, serial number, value, name,
 * barcode and request ID. The service supplies the cashier, POS number, TID and shop info. Fields
 * this integration has no data for are fixed to empty strings. A mask flag decides whether the
 * real code and instructions reach the printout.
 */
package pl.com.galnolix.prepaid.devices.payup;

import java.awt.Image;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;

import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa pomocnicza pobierająca informacje do wydruku.
 */
public class TPayUpPrepaidPrintable implements IPrepaidPrintableData {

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
    /**
     * Holds the item's request ID, not an object hash.
     */
    private final String hashCode;
    private final IShopInfo shopInfo;
    private final String productName;
    private final String paymentName;

    public TPayUpPrepaidPrintable(TPayUpPrepaidItem item, TPayUpService service, boolean codeMask) {
        cashierName = service.cashierName;
        dateTimeCurrent = item.dateTimeCurrent;
        dateTimeExpiration = item.dateTimeExpiration;
        headerType = HeaderTypes.ACCEPT_TELEKOD;
        // PID, packet number, phone number and UID have no source here and always print empty.
        pid = "";
        posNumber = service.posNo;
        packetNo = "";
        phoneNo = "";
        serialNo = item.serialNo;
        tid = service.posTID;
        transactionNo = item.getTransactionId();
        uid = "";
        value = item.value;
        hashCode = item.requestId;
        shopInfo = service.shopInfo;
        productName = item.name;
        // Only sp_Card prints as the card label; any other payment, including null, prints as the
        // cash label.
        paymentName = item.payment == IPrepaidSession.EPrepaidSessionPayment.sp_Card ? "KARTA PŁATNICZA" : "GOTÓWKA";

        // With the mask on, strMinMax is called with the barcode length as both bounds and '?' as
        // the fill character, and the instructions are dropped. The item's barcode must not be
        // null in this branch.
        if (codeMask) {
            code = TTools.strMinMax("", item.barcode.length(), item.barcode.length(), '?');
            instructions = "";
        } else {
            code = item.barcode;
            // Null instructions become an empty string, so the printer never receives null.
            instructions = item.instructions == null ? "" : item.instructions;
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
            // The logo is loaded from the classpath on each call; a missing resource or any load
            // error yields null instead of breaking the printout.
            return new ImageIcon(TPayUpPrepaidPrintable.class.getResource("/pl/com/galnolix/prepaid/devices/payup/payup.png")).getImage();
        } catch (Throwable e) {
            return null;
        }
    }
}
