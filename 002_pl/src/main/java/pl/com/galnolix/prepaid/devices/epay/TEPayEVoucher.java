/*
 * Holds one ePay e-voucher or bill result for the prepaid framework. setData copies the amount and
 * transaction id out of a TEPayResponse and keeps the response for receipt, PIN and EAN13 lookups,
 * while the product name and id come from separate setters. setData must be called first, because
 * the response-backed getters dereference the stored response and fail before it is set.
 */
package pl.com.galnolix.prepaid.devices.epay;

import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TEPayEVoucher implements IPrepaidItem.IPrepaidItemPrepaid, IPrepaidItem.IPrepaidItemBill{

    private IPrepaidItem.EPrepaidItemType type;
    private TEPayResponse response;
    private String productID;
    private String name;
    private INumber amount;
    private String transactionID;
    /**
     * Package-private and set only by setData; it is true solely for a SALE response in DIRECT
     * mode.
     */
    boolean isProcessed;
    
    TEPayEVoucher(IPrepaidItem.EPrepaidItemType type) {
        this.type = type;
    }

    public void setData(TEPayResponse response){
        this.response = response;
        // The amount is already divided by 100 in TEPayResponse, and it is null if the reply
        // carried no AMOUNT element.
        this.amount = this.response.getAmount();
        // The numeric txID becomes its decimal string, so 42 gives "42"; TEPayResponse rejects
        // replies whose txID differs from the request's, so this matches the id that was sent.
        this.transactionID = Integer.toString(this.response.getTxID()); 
        if(response.getType() == TEPayCommunicationClient.TYPE.SALE && response.getMode() == TEPayCommunicationClient.MODE.DIRECT)
            isProcessed = true;
        else
            isProcessed = false;
    }
    
    public void setName(String name){
        this.name = name;
    }
    
    public void setProductID(String productID){
        this.productID = productID;
    }
    
    public boolean isProcessed(){
        return isProcessed;
    }
    
    public String getProductID(){
        return productID;
    }
    
    public String[] getReceiptMerchant(){
        // Copies the response's receipt lines into a new array, so changes to the array do not
        // reach the response.
        return response.getReceiptMerchant().toArray(new String[0]);
    }
    
    public String[] getReceiptCustomer(){
        return response.getReceiptCustomer().toArray(new String[0]);
    }
    
    public String getMerchantEAN13(){
        return response.getMerchantEAN13();
    }
    
    public String getCustomerEAN13(){
        return response.getCustomerEAN13();
    }
    
    public String getPIN(){
        return response.getPin();
    }
    
    @Override
    public IPrepaidItem.EPrepaidItemType getType() {
       return this.type;
    }

    /**
     * Returns the product id set by setProductID; there is no separate barcode field.
     */
    @Override
    public String getBarcode() {
         return this.productID;
    }

    @Override
    public INumber getValue() {
         return this.amount;
    }

    @Override
    public String getTransactionId() {
         return this.transactionID;
    }

    @Override
    public UdrIdentifier getId() {
       return null;
    }

    @Override
    public String getProductName() {
       return this.name;
    }

    @Override
    public IPrepaidSession.EPrepaidSessionPayment getPayment() {
        return null;
    }

    @Override
    public INumber getInterest() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getCommission() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public String getReason() {
        return "eVoucher";
    }

    /**
     * Issuer and product name both return the name given to setName.
     */
    @Override
    public String getIssuer() {
        return this.name;
    }

    @Override
    public IPrepaidItem.EBillType getBillType() {
       return IPrepaidItem.EBillType.BILL;
    }
    
}
