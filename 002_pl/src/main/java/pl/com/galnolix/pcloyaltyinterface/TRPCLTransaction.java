/*
 * Collects one receipt for the loyalty service. Identifiers and time are fixed in the constructor,
 * and items, discount corrections, vouchers, coupons and payments are appended through the add
 * methods. toXML serializes everything into one element, and toXMLtransInfo also appends the
 * receipt amount. compareTo checks two transactions field by field and list by list.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Standardowa transakcja
 */
public class TRPCLTransaction implements Comparable<TRPCLTransaction> {

//obow 
    private String cardCode = null;
    private String transUUid = null;
    private String receiptNo = null;
    private String sysNo = null;
    private IDateTime receiptTime = null;
    private INumber receiptAmount = null;
    //obow
    private ArrayList<TRPCLTransactionItem> listTransactionItem = new ArrayList<>();
    //opc
    private ArrayList<TRPCLTransactionDiscountCorrection> listDiscountCorrectionItem = new ArrayList<>();
    private ArrayList<TRPCLTransactionVoucher> voucherEmissionList = new ArrayList<>();
    private ArrayList<TRPCLTransactionVoucher> voucherRealizationList = new ArrayList<>();
    private ArrayList<TRPCLTransactionCoupon> couponEmissionList = new ArrayList<>();
    private ArrayList<TRPCLTransactionCoupon> couponRealizationList = new ArrayList<>();
    private ArrayList<TRPCLPayment> paymentList = new ArrayList<>();

    
            
    /**
     *
     * @param cardCode identyfikator karty
     * @param transUUid unikatowy identyfikator transakcji
     * @param receiptNo autorski numer paragonu 
     * @param sysNo systemowy numer transakcji
     * @param receiptTime czas transakcji
     */
    public TRPCLTransaction(String cardCode, String transUUid, String receiptNo, String sysNo, IDateTime receiptTime ){
        // This leaves receiptAmount null, so toXMLtransInfo cannot be used on an object built
        // here. Use the six-argument constructor when the amount is needed.
        this(cardCode, transUUid, receiptNo, sysNo, receiptTime, null);
    }
    
    public TRPCLTransaction(String cardCode, String transUUid, String receiptNo, String sysNo, IDateTime receiptTime, INumber receiptAmount) {
        this.cardCode = cardCode;
        this.transUUid = transUUid;
        this.receiptNo = receiptNo;
        this.sysNo = sysNo;
        this.receiptTime = receiptTime;
        this.receiptAmount = receiptAmount;
    }
    
    /**
     * Builds the full toXML element and then appends receiptAmount last, formatted with pattern
     * "0.00". receiptAmount must be non-null.
     */
    public TXMLElement toXMLtransInfo() {              
        TXMLElement rootTran = toXML();
        rootTran.addSubElement("receiptAmount", receiptAmount.toStringFormatted("0.00"));
        return rootTran;
    }
    
    /**
     * The root element has an empty name, so the caller wraps or renames it. Header fields come
     * first, then "items", then each optional section in a fixed order.
     */
    TXMLElement toXML() {
        TXMLElement rootTran = new TXMLElement("", "");

        //obow        
        rootTran.addSubElement("cardCode", String.valueOf(cardCode));
        rootTran.addSubElement("transUUID", transUUid);
        rootTran.addSubElement("receiptNo", receiptNo);
        rootTran.addSubElement("sysNo", sysNo);
        // receiptTime must be non-null and is written with milliseconds.
        rootTran.addSubElement("receiptTime", receiptTime.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
        
        // "items" is always written, even when no item was added.
        TXMLElement listItems = new TXMLElement("items", "");
        //obow        
        for (TRPCLTransactionItem it : listTransactionItem) {
            listItems.addSubElement(it.toXML());
        }
        rootTran.addSubElement(listItems);

        // This section and each one below it is written only when its list is non-empty.
        if(listDiscountCorrectionItem.size() > 0){
            TXMLElement listDC = new TXMLElement("discountCorrectionItems", "");
            for (TRPCLTransactionDiscountCorrection it : listDiscountCorrectionItem) {
                listDC.addSubElement(it.toXML());
            }
            rootTran.addSubElement(listDC);
        }
               
        if(voucherEmissionList.size() > 0){
            TXMLElement root = new TXMLElement("voucherEmItems", "");
            for (TRPCLTransactionVoucher it : voucherEmissionList) {
                // The voucher emission and realization lists hold the same type but use different
                // serializers.
                root.addSubElement(it.toEmissionXML());
            }
            rootTran.addSubElement(root);
        }
        
        if(voucherRealizationList.size() > 0){
            TXMLElement root = new TXMLElement("voucherReItems", "");
            for (TRPCLTransactionVoucher it : voucherRealizationList) {
                root.addSubElement(it.toRealizationXML());
            }
            rootTran.addSubElement(root);
        }
        
        if(couponEmissionList.size() > 0){
            TXMLElement root = new TXMLElement("couponEmItems", "");
            for (TRPCLTransactionCoupon it : couponEmissionList) {
                root.addSubElement(it.toEmissionXML());
            }
            rootTran.addSubElement(root);
        }
       
        if(couponRealizationList.size() > 0){
            TXMLElement root = new TXMLElement("couponReItems", "");
            for (TRPCLTransactionCoupon it : couponRealizationList) {
                root.addSubElement(it.toRealizationXML());
            }
            rootTran.addSubElement(root);
        }
        
        if(paymentList.size() > 0){
            TXMLElement root = new TXMLElement("paymentItems", "");
            for (TRPCLPayment it : paymentList) {
                root.addSubElement(it.toXML());
            }
            rootTran.addSubElement(root);
        }
        

        return rootTran;
    }
       
    public void addTransactionItem(TRPCLTransactionItem item) {
        listTransactionItem.add(item);
    }
    
    /**
     * Attaches the discount to the first item whose UUID matches. When no item matches, the
     * discount is dropped without any error. Items must be added before their discounts.
     */
    public void addDiscountItem(UUID uuid, TRPCLTransactionItemDiscount item){
        for(TRPCLTransactionItem it: listTransactionItem){
            if(it.getUuid().compareTo(uuid) == 0){
                it.addDiscount(item);
                break;
            }
        }
    }
    
    public void addDiscountsCorrectionItems(TRPCLTransactionDiscountCorrection item) {
        listDiscountCorrectionItem.add(item);
    }

    public void addVoucherToEmission(TRPCLTransactionVoucher item) {
        voucherEmissionList.add(item);
    }
    
    public void addVoucherToRealization(TRPCLTransactionVoucher item) {
        voucherRealizationList.add(item);
    }

    public void addCouponToEmission(TRPCLTransactionCoupon item) {
        couponEmissionList.add(item);
    }

    public void addCouponToRealization(TRPCLTransactionCoupon item) {
        couponRealizationList.add(item);
    }

    public void addPayments(TRPCLPayment item) {
        paymentList.add(item);
    }

    @Override
    public int compareTo(TRPCLTransaction o) {
        if (!this.cardCode.equals(o.cardCode)) {
            return 1;
        }
        if (!this.transUUid.equals(o.transUUid)) {
            return 1;
        }
        if (!this.receiptNo.equals(o.receiptNo)) {
            return 1;
        }
        // Checking sizes first lets the loops below index the other object's lists with the same i
        // without going out of range.
        if (this.listTransactionItem.size() != o.listTransactionItem.size()) {
            return 1;
        }
        if (this.listDiscountCorrectionItem.size() != o.listDiscountCorrectionItem.size()) {
            return 1;
        }
        if (this.voucherEmissionList.size() != o.voucherEmissionList.size()) {
            return 1;
        }
        if (this.voucherRealizationList.size() != o.voucherRealizationList.size()) {
            return 1;
        }
        if (this.paymentList.size() != o.paymentList.size()) {
            return 1;
        }

        //Porównywanie pozycji
        int cmp;
        // The first non-zero element comparison is returned unchanged. Discount corrections then
        // report -1 for any difference.
        for (int i = 0; i < listTransactionItem.size(); i++) {
            cmp = listTransactionItem.get(i).compareTo(o.listTransactionItem.get(i));
            if (cmp != 0) {
                return cmp;
            }
        }

        for (int i = 0; i < listDiscountCorrectionItem.size(); i++) {
            cmp = listDiscountCorrectionItem.get(i).compareTo(o.listDiscountCorrectionItem.get(i));
            if (cmp != 0) {
                return cmp;
            }
        }

        for (int i = 0; i < voucherEmissionList.size(); i++) {
            cmp = voucherEmissionList.get(i).compareTo(o.voucherEmissionList.get(i));
            if (cmp != 0) {
                return cmp;
            }
        }

        for (int i = 0; i < voucherRealizationList.size(); i++) {
            cmp = voucherRealizationList.get(i).compareTo(o.voucherRealizationList.get(i));
            if (cmp != 0) {
                return cmp;
            }
        }

        for (int i = 0; i < paymentList.size(); i++) {
            cmp = paymentList.get(i).compareTo(o.paymentList.get(i));
            if (cmp != 0) {
                return cmp;
            }
        }

        // Zero means every compared header field, list size and element matched.
        return 0;
    }    
}
