/*
 * Holds one prepaid top-up transaction and exposes it as receipt print data. One constructor
 * builds an unprocessed item from a product and its request parameters before the sale; the other
 * constructor and updateData fill it from a server transaction reply and mark it processed. They
 * read the amount, reference numbers, texts and the named parameters. Shop, POS number, cashier
 * and terminal ID are copied from the service at construction. Callers pick the print variant by
 * calling getOriginal, getCopy or getCancel on the same instance before reading the getters,
 * because these change state that getCode, getInstructions and getHeaderType read.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

import java.awt.Image;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ImageIcon;

import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.devices.billbird2.client.ProductInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.TransactionInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.TransactionParameter;
import pl.com.galnolix.prepaid.devices.payup.TPayUpPrepaidPrintable;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implements both the printable-data and prepaid-item views over the same fields, so the printer
 * and the session read one object.
 */
class TBillBird2ItemPrepaid
        implements IPrepaidPrintableData, IPrepaidItem.IPrepaidItemPrepaid {

    private final IShopInfo shopInfo;
    private final int posNumber;
    private final String cashierName;
    private final String tid;
    private boolean isProcessed = false;
    /**
     * Starts true, so until getOriginal is called getCode hides the voucher code and
     * getInstructions shows only the retailer number and payments.
     */
    private boolean isCopy = true;

    private String barcode = "";
    /**
     * Receipt header chosen from vdcode: a non-empty code selects the TELEKOD variants, otherwise
     * the PREPAID ones; getCancel swaps accept for cancel.
     */
    private IPrepaidPrintableData.HeaderTypes docType;
    private String retailerNumber = null;
    private INumber amount;
    private GregorianCalendar creationTime;
    /**
     * Voucher expiry from the VED parameter; it stays null when the parameter is absent or
     * unparsable, and getDateTimeExpiration then returns null.
     */
    private GregorianCalendar ved;
    private String vsn = "";
    private String vdcode = "";
    private String productName = "";
    private String hashCode = "";
    private String marketingNotice = "";
    private String ticketText = "";
    private String arrn = "";
    private String s1rc = "";
    private String s2rc = "";
    private String trst = "";
    private String id = "";
    private int cnt;
    List<TransactionParameter> params;
    IPrepaidSession.EPrepaidSessionPayment[] payments;

    /**
     * Pre-sale constructor: takes the price and texts from the product, stamps the current time
     * and keeps the request parameters for getParams. It leaves isProcessed false, with no
     * reference number, hash or code, until updateData runs.
     */
    TBillBird2ItemPrepaid(final TBillBird2Service service, final ProductInfo productInfo, final List<TransactionParameter> params, String barcode, String retailerNumber) {

        this.shopInfo = service.shopInfo;
        this.posNumber = service.posNo;
        this.cashierName = service.cashierName;
        this.tid = service.posTID;
        this.retailerNumber = retailerNumber;
        this.barcode = barcode;
        // Server amounts are in hundredths, so 2500 becomes 25.
        this.amount = TNumbersFactory.createNumber(productInfo.getAmount()).divideStd(TNumbersFactory.HUNDRED, 2);
        this.productName = productInfo.getProductName();
        this.cnt = productInfo.getCtn();
        this.marketingNotice = productInfo.getMarketingNotice();
        this.creationTime = TDateTimeFactory.createDateTime().getCalendar();

        this.docType = IPrepaidPrintableData.HeaderTypes.ACCEPT_PREPAID;
        this.params = params;
    }

    /**
     * Builds an item straight from a transaction reply and marks it processed; the parsing is the
     * same as in updateData.
     */
    TBillBird2ItemPrepaid(final TBillBird2Service service, final TransactionInfo transactionInfo, String barcode, String retailerNumber) {

        this.shopInfo = service.shopInfo;
        this.posNumber = service.posNo;
        this.cashierName = service.cashierName;
        this.tid = service.posTID;
        this.retailerNumber = retailerNumber;
        this.barcode = barcode;
        this.amount = TNumbersFactory.createNumber(transactionInfo.getAmount()).divideStd(TNumbersFactory.HUNDRED, 2);
        this.productName = transactionInfo.getProductName();
        this.hashCode = transactionInfo.getHashCode();
        this.arrn = transactionInfo.getArrn();
        this.cnt = transactionInfo.getCtn();
        this.marketingNotice = transactionInfo.getMarketingNotice();
        this.ticketText = transactionInfo.getTicketText();

        try {
            // The reply time must match yyyy-MM-dd HH:mm:ss; any parse failure falls back to the
            // current local time, so the receipt still gets a timestamp.
            this.creationTime = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss",
                    transactionInfo.getCreationTime()).getCalendar();
        } catch (Exception e) {
            this.creationTime = TDateTimeFactory.createDateTime().getCalendar();
        }
        //parameters
        if (transactionInfo.getParameters() != null) {
            // Only the seven listed names are read and others are ignored; if a name repeats, its
            // last value wins.
            for (TransactionParameter s : transactionInfo.getParameters()) {
                if (s.getName().equals("VSN")) {
                    this.vsn = s.getValue();
                } else if (s.getName().equals("VDCODE")) {
                    this.vdcode = s.getValue();
                } else if (s.getName().equals("VED")) {
                    try {
                        // VED is read as a yyyyMMdd date; a bad value leaves ved null rather than
                        // failing the whole item.
                        this.ved = TDateTimeFactory.createDateTime("yyyyMMdd", s.getValue()).getCalendar();
                    } catch (Exception e) {
                        this.ved = null;
                    }
                } else if (s.getName().equals("S1RC")) {
                    this.s1rc = s.getValue();
                } else if (s.getName().equals("S2RC")) {
                    this.s2rc = s.getValue();
                } else if (s.getName().equals("TRST")) {
                    this.trst = s.getValue();
                } else if (s.getName().equals("ID")) {
                    this.id = s.getValue();
                }
            }
        }
        // Decided after the loop, so a VDCODE parameter in any position counts.
        if (vdcode != null && vdcode.length() > 0) {
            this.docType = IPrepaidPrintableData.HeaderTypes.ACCEPT_TELEKOD;
        } else {
            this.docType = IPrepaidPrintableData.HeaderTypes.ACCEPT_PREPAID;
        }
        this.isProcessed = true;
    }

    /**
     * Fills an item made by the pre-sale constructor with the server's reply and marks it
     * processed. Parameters absent from the reply keep their earlier values, because a field is
     * only overwritten when its name appears. The header type is recomputed, which also undoes an
     * earlier getCancel.
     */
    public void updateData(TransactionInfo transactionInfo) {
        this.amount = TNumbersFactory.createNumber(transactionInfo.getAmount()).divideStd(TNumbersFactory.HUNDRED, 2);
        this.productName = transactionInfo.getProductName();
        this.hashCode = transactionInfo.getHashCode();
        this.arrn = transactionInfo.getArrn();
        this.cnt = transactionInfo.getCtn();
        this.marketingNotice = transactionInfo.getMarketingNotice();
        this.ticketText = transactionInfo.getTicketText();

        try {
            this.creationTime = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss",
                    transactionInfo.getCreationTime()).getCalendar();
        } catch (Exception e) {
            this.creationTime = TDateTimeFactory.createDateTime().getCalendar();
        }
        //parameters
        if (transactionInfo.getParameters() != null) {
            for (TransactionParameter s : transactionInfo.getParameters()) {
                if (s.getName().equals("VSN")) {
                    this.vsn = s.getValue();
                } else if (s.getName().equals("VDCODE")) {
                    this.vdcode = s.getValue();
                } else if (s.getName().equals("VED")) {
                    try {
                        this.ved = TDateTimeFactory.createDateTime("yyyyMMdd", s.getValue()).getCalendar();
                    } catch (Exception e) {
                        this.ved = null;
                    }
                } else if (s.getName().equals("S1RC")) {
                    this.s1rc = s.getValue();
                } else if (s.getName().equals("S2RC")) {
                    this.s2rc = s.getValue();
                } else if (s.getName().equals("TRST")) {
                    this.trst = s.getValue();
                } else if (s.getName().equals("ID")) {
                    this.id = s.getValue();
                }
            }
        }
        if (vdcode != null && vdcode.length() > 0) {
            this.docType = IPrepaidPrintableData.HeaderTypes.ACCEPT_TELEKOD;
        } else {
            this.docType = IPrepaidPrintableData.HeaderTypes.ACCEPT_PREPAID;
        }
        this.isProcessed = true;
    }

    /**
     * Stored only for the payment line that getInstructions appends.
     */
    public void setPayments(IPrepaidSession.EPrepaidSessionPayment[] payments) {
        this.payments = payments;
    }

    public List<TransactionParameter> getParams() {
        return this.params;
    }

    public boolean isProcessed() {
        return isProcessed;
    }

    /**
     * Sets the isCopy flag and returns this same object, not a new one; the flag stays set for
     * every later read until getOriginal is called.
     */
    public TBillBird2ItemPrepaid getCopy() {
        this.isCopy = true;
        return this;
    }

    /**
     * Clears the flag, so getCode returns the real voucher code and getInstructions adds ticket
     * text, result codes, ID and the marketing notice.
     */
    public TBillBird2ItemPrepaid getOriginal() {
        this.isCopy = false;
        return this;
    }

    /**
     * Switches the header to the cancel variant on this instance; getCopy and getOriginal leave it
     * in place, and only updateData sets it back to an accept header.
     */
    public TBillBird2ItemPrepaid getCancel() {
        if (vdcode != null && vdcode.length() > 0) {
            this.docType = IPrepaidPrintableData.HeaderTypes.CANCEL_TELEKOD;
        } else {
            this.docType = IPrepaidPrintableData.HeaderTypes.CANCEL_PREPAID;
        }
        return this;
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    @Override
    public UdrIdentifier getId() {
        // No UDR identifier and no single payment are kept here; payments for the receipt text
        // come from setPayments instead.
        return null;
    }

    @Override
    public IPrepaidItem.EPrepaidItemType getType() {
        return IPrepaidItem.EPrepaidItemType.sp_Prepaid;
    }

    @Override
    public INumber getValue() {
        return amount;
    }

    @Override
    public String getTransactionId() {
        // The server reference arrn serves as the transaction ID; it is empty on an item that has
        // not yet been filled from a reply.
        return arrn;
    }

    @Override
    public IPrepaidSession.EPrepaidSessionPayment getPayment() {
        return null;
    }

    @Override
    public IPrepaidPrintableData.HeaderTypes getHeaderType() {
        return docType;
    }

    @Override
    public String getTID() {
        return tid;
    }

    @Override
    public String getUID() {
        return "";
    }

    @Override
    public String getPID() {
        return "";
    }

    @Override
    public String getPaymentName() {
        return "";
    }

    @Override
    public String getCashierName() {
        return cashierName;
    }

    @Override
    public int getPOSNumber() {
        return posNumber;
    }

    @Override
    public GregorianCalendar getDateTimeCurrent() {
        return creationTime;
    }

    @Override
    public GregorianCalendar getDateTimeExpiration() {
        return ved;
    }

    @Override
    public String getCode() {
        if (isCopy) {
            // On a copy the code is replaced by a value built from an empty string, with the
            // code's length as both bounds and '?' as the fill character, so the characters of
            // vdcode are not used.
            return TTools.strMinMax("", vdcode.length(), vdcode.length(), '?');
        } else {
            return vdcode;
        }
    }

    @Override
    public String getPacketNo() {
        return "";
    }

    @Override
    public String getTransactionNo() {
        // cnt is printed as a plain decimal string.
        return Integer.toString(cnt);
    }

    @Override
    public String getSerialNo() {
        return vsn;
    }

    @Override
    public String getPhoneNo() {
        return "";
    }

    @Override
    public String getInstructions() {
        // Builds free text for the receipt body. A copy gets only the retailer line. An original
        // also gets the ticket text, which is appended without its own newline, then the S1RC,
        // S2RC, TRST and ID lines when they are non-empty, and the marketing notice.
        String notatka = "";
        if (this.isCopy) {
            if (this.retailerNumber != null && this.retailerNumber.length() > 0) {
                notatka += "NA: " + this.retailerNumber + "\n";
            }
        } else {
            if (this.retailerNumber != null && this.retailerNumber.length() > 0) {
                notatka += "NA: " + this.retailerNumber + "\n";
            }
            if (this.ticketText != null && this.ticketText.length() > 0) {
                notatka += ticketText;
            }
            if (this.s1rc.length() > 0) {
                notatka += "S1RC: " + this.s1rc + "\n";
            }
            if (this.s2rc.length() > 0) {
                notatka += "S2RC: " + this.s2rc + "\n";
            }
            if (this.trst.length() > 0) {
                notatka += "TRST: " + this.trst + "\n";
            }
            if (this.id.length() > 0) {
                notatka += "ID: " + this.id + "\n";
            }
            if (marketingNotice != null && marketingNotice.length() > 0) {
                notatka += marketingNotice + "\n";
            }
        }
        // Each payment adds its label followed by ", ", and the last two characters are then cut,
        // so [sp_Cash, sp_Card] ends as "Gotówka, Karta płatnicza".
        if (payments != null && payments.length > 0) {
            notatka += "\nForma płatności: ";
            for (IPrepaidSession.EPrepaidSessionPayment payment : payments) {
                switch (payment) {
                    case sp_Card:
                        notatka += "Karta płatnicza, ";
                        break;
                    case sp_Cash:
                        notatka += "Gotówka, ";
                        break;
                    case sp_Check:
                        notatka += "Czek, ";
                        break;
                    case sp_Coupon:
                        notatka += "Bon, ";
                        break;
                    case sp_Credit:
                        notatka += "Karta kredytowa, ";
                        break;
                    case sp_MoneyTransfer:
                        notatka += "Przelew, ";
                        break;
                    case sp_Other:
                        notatka += "Inna, ";
                        break;
                }
            }
            notatka = notatka.substring(0, notatka.length() - 2);
        }
        return notatka;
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
    public Image getLogo() {
        try {
            // The path is absolute, so looking it up through another class still finds it; any
            // Throwable, including one from a missing resource, makes the method return null
            // instead of throwing.
            return new ImageIcon(TPayUpPrepaidPrintable.class.getResource("/pl/com/galnolix/prepaid/devices/billbird2/billbird.png")).getImage();
        } catch (Throwable e) {
        }

        return null;
    }

}
