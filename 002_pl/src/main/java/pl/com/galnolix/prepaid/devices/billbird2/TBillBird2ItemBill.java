/*
 * Holds the receipt data for one bill payment handled by the prepaid service. It is built either
 * from a product description before the transaction runs, or from a transaction result afterwards,
 * and updateData refreshes it from a later result. Money values from the client objects are
 * divided by one hundred on arrival. The print variant is chosen by changing this same object:
 * getOriginal and getCopy set the copy flag, and getCancel and getCancelError set the header type,
 * each returning this, so the variant must be picked right before the object is handed to
 * printing. getMarketingNotices builds the free text from those flags, the ticket fields and the
 * payments given to setPayments, which are also passed to a linked prepaid item.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

import java.util.GregorianCalendar;
import java.util.List;

import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.devices.billbird2.client.ProductInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.TransactionInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.TransactionParameter;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Serves both as printable receipt data and as the prepaid item's bill, so both interfaces read
 * the same fields.
 */
class TBillBird2ItemBill implements IBillPrintableData, IPrepaidItem.IPrepaidItemBill {

    private final IShopInfo shopInfo;
    private final int posNumber;
    private int receiptNumber = 0;
    private final String cashierName;
    private final String tid;
    private boolean isProcessed = false;
    /**
     * Starts true, so until getOriginal is called the notice text uses the shorter copy layout.
     */
    private boolean isCopy = true;

    private String barcode;
    /**
     * Stays null for a bill built from a product until updateData, getCancel or getCancelError
     * sets it.
     */
    private HeaderTypes docType;

    /**
     * Stays null when the service has no menu catalog, which is why the notice code checks it
     * before printing it.
     */
    private String retailerNumber = null;

    private INumber amount;
    private INumber totalAmount;
    private INumber commission;
    private GregorianCalendar creationTime;
    private String productName = "";
    private String serviceProviderName = "";
    private String hashCode = "";
    private String marketingNotice = "";
    private String ticketText = "";
    private String arrn = "";
    private int cnt;
    /**
     * Filled only from a transaction parameter named "ticketContent"; it is never null because it
     * starts empty.
     */
    private String ticketContent = "";

    /**
     * Set only by the product constructor; a bill built from a transaction keeps it null.
     */
    List<TransactionParameter> params;
    /**
     * Decides the issuer text in getIssuer and the bill category in getBillType.
     */
    int serviceId;
    /**
     * Fixed text placed at the top of the notices when the header type is CANCEL_ERROR.
     */
    static final String CANCEL_ERROR = "Anulacja nie przebiegła prawidłowo, skontaktuj się z Billbird pod nr telefonu 12 000 00 00";

    IPrepaidSession.EPrepaidSessionPayment[] payments;

    TBillBird2ItemPrepaid prepaid = null;
    
    /**
     * Pre-transaction bill: no hash, transaction id or ticket text yet, creation time is the
     * current time, and the bill is unprocessed with no header type until updateData is called.
     */
    TBillBird2ItemBill( TBillBird2Service service, ProductInfo product, List<TransactionParameter> params, String barcode) {
        this.shopInfo = service.shopInfo;
        this.posNumber = service.posNo;
        this.cashierName = service.cashierName;
        this.tid = service.posTID;
        // A missing menu catalog is allowed and just leaves the retailer number unset.
        if ( service.menuCatalog != null )
            this.retailerNumber = service.menuCatalog.getRetailerNumber();
        
        this.barcode = barcode;
        // Raw values are divided by one hundred to two places, so an amount of 1250 is stored as
        // 12.50; the same applies to the total and the commission.
        amount = TNumbersFactory
                .createNumber( product.getAmount())
                .divideStd( TNumbersFactory.HUNDRED, 2);
        totalAmount = TNumbersFactory
                .createNumber( product.getTotalAmount())
                .divideStd( TNumbersFactory.HUNDRED, 2);
        commission = TNumbersFactory
                .createNumber( product.getCommission())
                .divideStd( TNumbersFactory.HUNDRED, 2);
        productName = product.getProductName();
        serviceProviderName = product.getServiceProviderName();
        cnt = product.getCtn();
        marketingNotice = product.getMarketingNotice();
        creationTime = TDateTimeFactory.createDateTime().getCalendar();
        this.params = params;
        serviceId = product.getServiceId();
    }
    
    
    /**
     * Post-transaction bill: it copies every printable field from the result and is marked
     * processed with an accept header.
     */
    TBillBird2ItemBill( TBillBird2Service service, TransactionInfo transactionInfo, String barcode) {
        this.shopInfo = service.shopInfo;
        this.posNumber = service.posNo;
        this.cashierName = service.cashierName;
        this.tid = service.posTID;
        if ( service.menuCatalog != null )
            this.retailerNumber = service.menuCatalog.getRetailerNumber();
        
        
        this.barcode = barcode;
        amount = TNumbersFactory
                .createNumber( transactionInfo.getAmount())
                .divideStd( TNumbersFactory.HUNDRED, 2);
        totalAmount = TNumbersFactory
                .createNumber( transactionInfo.getTotalAmount())
                .divideStd( TNumbersFactory.HUNDRED, 2);
        commission = TNumbersFactory
                .createNumber( transactionInfo.getCommission())
                .divideStd( TNumbersFactory.HUNDRED, 2);
        productName = transactionInfo.getProductName();
        serviceProviderName = transactionInfo.getServiceProviderName();
        hashCode = transactionInfo.getHashCode();
        arrn = transactionInfo.getArrn();
        cnt = transactionInfo.getCtn();
        marketingNotice = transactionInfo.getMarketingNotice();
        ticketText = transactionInfo.getTicketText();
        
        // Any failure parsing the transaction time falls back to the current time, so the receipt
        // always has a date.
        try {
            creationTime = TDateTimeFactory
                    .createDateTime( "yyyy-MM-dd HH:mm:ss", transactionInfo.getCreationTime())
                    .getCalendar();
        } catch (Exception ex) {
            creationTime = TDateTimeFactory.createDateTime().getCalendar();
        }
        
        // If several parameters are named "ticketContent", the last one wins; "&#xd;" is the XML
        // character reference for a carriage return, turned here into a line break.
        if ( transactionInfo.getParameters() != null ) {
            for ( TransactionParameter parameter : transactionInfo.getParameters() ) {
                if ( parameter.getName().equals("ticketContent")) {
                    ticketContent = parameter.getValue().replaceAll("&#xd;", "\n");
                }
            }
        }
        
        docType = HeaderTypes.ACCEPT_BILL;
        isProcessed = true;
        serviceId = transactionInfo.getServiceId();
    }
    
    /**
     * Repeats the transaction constructor's field copying on an existing bill, but keeps its
     * barcode, parameters and service id, and turns it into an accepted, processed bill.
     */
    public void updateData( TransactionInfo transactionInfo) {
        amount = TNumbersFactory
                .createNumber( transactionInfo.getAmount())
                .divideStd( TNumbersFactory.HUNDRED, 2);
        totalAmount = TNumbersFactory
                .createNumber( transactionInfo.getTotalAmount())
                .divideStd( TNumbersFactory.HUNDRED, 2);
        commission = TNumbersFactory
                .createNumber( transactionInfo.getCommission())
                .divideStd( TNumbersFactory.HUNDRED, 2);
        productName = transactionInfo.getProductName();
        serviceProviderName = transactionInfo.getServiceProviderName();
        hashCode = transactionInfo.getHashCode();
        arrn = transactionInfo.getArrn();
        cnt = transactionInfo.getCtn();
        marketingNotice = transactionInfo.getMarketingNotice();
        ticketText = transactionInfo.getTicketText();
        
        try {
            creationTime = TDateTimeFactory
                    .createDateTime( "yyyy-MM-dd HH:mm:ss", transactionInfo.getCreationTime())
                    .getCalendar();
        } catch (Exception ex) {
            creationTime = TDateTimeFactory.createDateTime().getCalendar();
        }
        
        if ( transactionInfo.getParameters() != null ) {
            for ( TransactionParameter parameter : transactionInfo.getParameters() ) {
                if ( parameter.getName().equals("ticketContent")) {
                    ticketContent = parameter.getValue().replaceAll("&#xd;", "\n");
                }
            }
        }
        
        docType = HeaderTypes.ACCEPT_BILL;
        isProcessed = true;
    }

    /**
     * Only a prepaid item already linked through setPrepiad receives the payments, so link it
     * first.
     */
    public void setPayments( IPrepaidSession.EPrepaidSessionPayment[] payments) {
        this.payments = payments;
        if ( prepaid != null )
            prepaid.setPayments(payments);
    }

    public void setPrepiad( TBillBird2ItemPrepaid prepaid) {
        this.prepaid = prepaid;
    }
    
    /**
     * Works only after setPrepiad has linked a prepaid item.
     */
    public void updatePrepaid(TransactionInfo transactionInfo) {
        this.prepaid.updateData(transactionInfo);
    }
    
    public TBillBird2ItemPrepaid getPrepaid() {
        return prepaid;
    }
    
    public List<TransactionParameter> getParams() {
        return params;
    }

    public boolean isProcessed() {
        return isProcessed;
    }
    
    /**
     * Returns the same instance, not a new object; the flag change stays in effect for later
     * prints.
     */
    public TBillBird2ItemBill getCopy() {
        isCopy = true;
        return this;
    }
    
    public TBillBird2ItemBill getOriginal() {
        isCopy = false;
        return this;
    }
    
    /**
     * Leaves the copy flag as it was; the cancel layout in getMarketingNotices ignores it anyway.
     */
    public TBillBird2ItemBill getCancel() {
        docType = HeaderTypes.CANCEL_BILL;
        return this;
    }
    
    public TBillBird2ItemBill getCancelError() {
        docType = HeaderTypes.CANCEL_ERROR;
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
    public IPrepaidItem.EPrepaidItemType getType() {
        return IPrepaidItem.EPrepaidItemType.sp_Prepaid;
    }

    /**
     * Reports the total amount; the amount before commission is available through
     * getValOriginalAmount.
     */
    @Override
    public INumber getValue() {
        return totalAmount;
    }

    @Override
    public String getTransactionId() {
        // Empty for a bill built from a product until updateData supplies the transaction's arrn.
        return arrn;
    }

    @Override
    public INumber getInterest() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getCommission() {
        return commission;
    }

    @Override
    public String getReason() {
        return productName;
    }

    @Override
    public String getIssuer() {
        // For service id 3201, which getBillType maps to PAYSAFECARD, the product name is shown as
        // the issuer instead of the service provider.
        if ( serviceId == 3201 )
            return productName;
        return serviceProviderName;
    }


    @Override
    public HeaderTypes getHeaderType() {
        // Null for a bill built from a product until it is updated or marked as a cancel.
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
    public String getCashierName() {
        return cashierName;
    }

    @Override
    public int getPOSNumber() {
        return posNumber;
    }

    @Override
    public int getReceiptNumber() {
        return receiptNumber;
    }
    
    public void setReceiptNumber( int receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    @Override
    public GregorianCalendar getDateTimeCurrent() {
        return creationTime;
    }
    

    @Override
    public int getTransactionNo() {
        return cnt;
    }

    @Override
    public String getHashCode() {
        return hashCode;
    }


    @Override
    public IShopInfo getShopInfo() {
        return shopInfo;
    }

    /**
     * No invoice payment date applies, so null is returned.
     */
    @Override
    public GregorianCalendar getDateInvoicePayment() {
        return null;
    }

    @Override
    public String getProductCode() {
        return "";
    }

    @Override
    public String getProductBarcode() {
        return barcode;
    }

    @Override
    public String getBillerName() {
        return serviceProviderName;
    }

    @Override
    public String getMarketingNotices() {
        // Both cancel variants return early, so ticket text, marketing notice and payment forms
        // are left out of cancel receipts.
        if ( docType == HeaderTypes.CANCEL_ERROR )
            return CANCEL_ERROR + "\n\nNA: " + retailerNumber;
        if ( docType != HeaderTypes.ACCEPT_BILL )
            return "NA: " + retailerNumber;
        
       String notice = "";
        
        // The copy layout prints only the retailer line and the ticket content.
        if ( isCopy ) {
            if ( retailerNumber != null && retailerNumber.length() > 0 )
                notice += "NA: " + retailerNumber + "\n";
            if ( ticketContent.length() > 0 )
                notice += ticketContent;
        } else {
            if ( ticketText != null && ticketText.length() > 0 )
                notice += "\n" + ticketText;
            if ( retailerNumber != null && retailerNumber.length() > 0 )
                notice += "NA: " + retailerNumber + "\n";
            if ( ticketContent.length() > 0 )
                notice += ticketContent;
            // The blank separator is added only when something was already written, so an empty
            // notice does not start with a line break.
            if ( notice.length() > 0 )
                notice += "\n";
            if ( marketingNotice != null && marketingNotice.length() > 0 )
                notice += marketingNotice + "\n";
        }
        
        
        if ( payments != null && payments.length > 0 ) {
            // Example: with notice "X" and payments cash then card, this becomes "X\nForma
            // płatności: Gotówka, Karta płatnicza, " before the last two characters are cut.
            String payms = notice + "\nForma płatności: ";
            for (IPrepaidSession.EPrepaidSessionPayment pay : payments) {
                switch (pay) {
                    case sp_Card:
                        payms += "Karta płatnicza, ";
                        break;
                    case sp_Cash:
                        payms += "Gotówka, ";
                        break;
                    case sp_Check:
                        payms += "Czek, ";
                        break;
                    case sp_Coupon:
                        payms += "Bon, ";
                        break;
                    case sp_Credit:
                        payms += "Karta kredytowa, ";
                        break;
                    case sp_MoneyTransfer:
                        payms += "Przelew, ";
                        break;
                    case sp_Other:
                        payms += "Inna, ";
                        break;
                    default:
                        break;
                }
            }
            // drop the trailing separator
            notice = payms.substring(0, payms.length()-2);
        }
        
        return notice;
    }

    /**
     * Amount before commission, already scaled by one hundred.
     */
    @Override
    public INumber getValOriginalAmount() {
        return amount;
    }

    @Override
    public INumber getValTotal() {
        return totalAmount;
    }

    @Override
    public INumber getValInterest() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getValCommission() {
        return commission;
    }

    @Override
    public int getTransactionSetNo() {
        return 0;
    }
    
    
    /**
     * Turns ticket text markers into plain text: $n and $l become line breaks, and the other
     * listed markers are removed.
     */
    public String getBillInfo() {
        return ticketText
                .replace("$n", "\n")
                .replace("$l", "\n")
                .replace("$w", "")
                .replace("$i", "")
                .replace("$h", "")
                .replace("$b", "")
                .replace("$e", "")
                .replace("$k", "")
                .replace("$c", "");
    }

    /**
     * Service ids not listed give UNKNOW; ids 20 and 3102 both count as a plain bill.
     */
    @Override
    public IPrepaidItem.EBillType getBillType() {
        IPrepaidItem.EBillType bt = IPrepaidItem.EBillType.UNKNOW;
        switch (serviceId) {
            case 20:
            case 3102:
                bt=IPrepaidItem.EBillType.BILL;
                break;
            case 3201:
                bt=IPrepaidItem.EBillType.PAYSAFECARD;
                break;
            case 1583:
                bt=IPrepaidItem.EBillType.BANK_ACCOUNT_NUMBER;
                break;
            case 680:
                bt=IPrepaidItem.EBillType.ENERGY;
                break;
        }
        return bt;
    }


    
}
