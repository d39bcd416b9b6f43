/*
 * Declares the operations a client runs against the POS: login, starting a transaction, adding
 * products, bags and a loyalty card, committing payments, and ending or cancelling, plus the data
 * holders those calls return. HTSCReceipt gathers the transaction state, the item and payment
 * lists and the money totals. HTSCProduct describes one item and can link another as its package
 * product. HTSCPayment and HTSCCustomer hold single payment and customer details. Classes nested
 * in an interface are implicitly public and static, so they are created without an outer instance
 * and filled through setters.
 */
package pl.com.galnolix.poshtsc;

import java.util.List;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPOSHTSCApplication {

    /**
     * Credentials arrive as plain Strings; because the method returns nothing, failure shows only
     * as a thrown EPOSHTSCApplication.
     */
    void login(String login, String password) throws EPOSHTSCApplication;

    /**
     * logout, transactionStatus, transactionEnd, productSearch, getCashierMenuList and
     * getPosVersion declare no checked exception, so implementations cannot throw
     * EPOSHTSCApplication from them.
     */
    void logout();

    HTSCReceipt transactionStatus();

    HTSCReceipt transactionStart() throws EPOSHTSCApplication;

    /**
     * Quantity and weight come in as Strings but are held as INumber in the returned HTSCProduct,
     * so any parsing happens in the implementation.
     */
    HTSCProduct transactionAddProduct(String id, String barcode, String quantity, String weight) throws EPOSHTSCApplication;

    /**
     * Returns an array of products rather than one, with quantity again passed as a String.
     */
    HTSCProduct[] transactionAddBags(String bag, String quantity, String companyId) throws EPOSHTSCApplication;

    void transactionRemoveProduct(String productId) throws EPOSHTSCApplication;

    HTSCCustomer transactionAddLoyalty(String loyaltyCard) throws EPOSHTSCApplication;

    HTSCReceipt transactionEnd();

    void transactionCancel(boolean cancelBCPayment) throws EPOSHTSCApplication;

    /**
     * The amount is passed as a String, while the returned HTSCPayment stores paymentAmount and
     * paidAmount as INumber.
     */
    HTSCPayment commitPayment(int paymentId, int paymentNumber, String paymentAmount, String receiptNumber) throws EPOSHTSCApplication;

    void paymentsCancel() throws EPOSHTSCApplication;

    HTSCProduct[] productSearch(String input, int queryLength, String queryLock);

    String[] getCashierMenuList();

    void processCashierMenuSelection(String selection) throws EPOSHTSCApplication;

    void processAddNIP(String NIP) throws EPOSHTSCApplication;

    void shutdownPos() throws EPOSHTSCApplication;

    String getPosVersion();

    /**
     * Mutable transaction snapshot: id starts at -1 and every other field at null, so a freshly
     * built receipt has no state, items, payments or amounts until setters fill them.
     */
    public class HTSCReceipt {

        private int id = -1;
        private TPosHTSCData.ENUM_TR_STATE state = null;
        private String loyaltyCard = null;
        /**
         * The lists are stored by reference: the setter keeps and the getter returns the same List
         * object, so changes made through either are seen by the receipt.
         */
        private List<HTSCProduct> transactionItems = null;
        private List<HTSCPayment> transactionPayments = null;
        private INumber totalAmount = null;
        private INumber balanceDue = null;
        private INumber changeDue = null;
        private INumber discount = null;

        public HTSCReceipt() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public TPosHTSCData.ENUM_TR_STATE getState() {
            return state;
        }

        public void setState(TPosHTSCData.ENUM_TR_STATE state) {
            this.state = state;
        }

        public String getLoyaltyCard() {
            return loyaltyCard;
        }

        public void setLoyaltyCard(String loyaltyCard) {
            this.loyaltyCard = loyaltyCard;
        }

        public List<HTSCProduct> getTransactionItems() {
            return transactionItems;
        }

        public void setTransactionItems(List<HTSCProduct> transactionItems) {
            this.transactionItems = transactionItems;
        }

        public List<HTSCPayment> getTransactionPayments() {
            return transactionPayments;
        }

        public void setTransactionPayments(List<HTSCPayment> transactionPayments) {
            this.transactionPayments = transactionPayments;
        }

        public INumber getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(INumber totalAmount) {
            this.totalAmount = totalAmount;
        }

        public INumber getBalanceDue() {
            return balanceDue;
        }

        public void setBalanceDue(INumber balanceDue) {
            this.balanceDue = balanceDue;
        }

        public INumber getChangeDue() {
            return changeDue;
        }

        public void setChangeDue(INumber changeDue) {
            this.changeDue = changeDue;
        }

        public INumber getDiscount() {
            return discount;
        }

        public void setDiscount(INumber discount) {
            this.discount = discount;
        }

        @Override
        public String toString() {
            // The lists are printed through their own toString, which for standard List types
            // calls toString on each HTSCProduct or HTSCPayment element.
            return "HTSCReceipt [id=" + id + ", state=" + state + ", loyaltyCard=" + loyaltyCard + ", transactionItems=" + transactionItems
                    + ", transactionPayments=" + transactionPayments + ", totalAmount=" + totalAmount + ", discount=" + discount + "]";
        }
    }

    /**
     * One product line; fields keep Java defaults (0, null, false) until set, and packageProduct
     * can hold a further HTSCProduct linked to this one.
     */
    public class HTSCProduct {

        private int id;
        private String barcode;
        private String name;

        private String groupName;
        private INumber price;
        private INumber discount;
        private INumber unitPrice;
        private String unitPriceDesc;
        private INumber quantity;
        private INumber weight;
        private HTSCProduct packageProduct;

        /**
         * All requirement flags start false and stay so until a caller sets them.
         */
        private boolean isQuantityRequired;
        private boolean isWeightRequired;
        private boolean isPriceRequired;
        private boolean isAgeRequired;
        private boolean isVisualVerificationRequired;

        private boolean itemException;

        public HTSCProduct() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public INumber getPrice() {
            return price;
        }

        public void setPrice(INumber price) {
            this.price = price;
        }

        public INumber getDiscount() {
            return discount;
        }

        public void setDiscount(INumber discount) {
            this.discount = discount;
        }

        public INumber getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(INumber unitPrice) {
            this.unitPrice = unitPrice;
        }

        public String getUnitPriceDesc() {
            return unitPriceDesc;
        }

        public void setUnitPriceDesc(String unitPriceDesc) {
            this.unitPriceDesc = unitPriceDesc;
        }

        public INumber getQuantity() {
            return quantity;
        }

        public void setQuantity(INumber quantity) {
            this.quantity = quantity;
        }

        public INumber getWeight() {
            return weight;
        }

        /**
         * The linked product is stored by reference, not copied.
         */
        public void setPackageProduct(HTSCProduct packageProduct) {
            this.packageProduct = packageProduct;
        }

        public HTSCProduct getPackageProduct() {
            return this.packageProduct;
        }

        public void setWeight(INumber weight) {
            this.weight = weight;
        }

        public boolean isQuantityRequired() {
            return isQuantityRequired;
        }

        public void setQuantityRequired(boolean isQuantityRequired) {
            this.isQuantityRequired = isQuantityRequired;
        }

        public boolean isWeightRequired() {
            return isWeightRequired;
        }

        public void setWeightRequired(boolean isWeightRequired) {
            this.isWeightRequired = isWeightRequired;
        }

        public boolean isPriceRequired() {
            return isPriceRequired;
        }

        public void setPriceRequired(boolean isPriceRequired) {
            this.isPriceRequired = isPriceRequired;
        }

        public boolean isAgeRequired() {
            return isAgeRequired;
        }

        public void setAgeRequired(boolean isAgeRequired) {
            this.isAgeRequired = isAgeRequired;
        }

        public boolean isVisualVerificationRequired() {
            return isVisualVerificationRequired;
        }

        public void setVisualVerificationRequired(boolean isVisualVerificationRequired) {
            this.isVisualVerificationRequired = isVisualVerificationRequired;
        }

        public boolean isItemException() {
            return itemException;
        }

        public void setItemException(boolean itemException) {
            this.itemException = itemException;
        }

        @Override
        public String toString() {
            // packageProduct is printed through its own toString, so a linked product appears
            // nested inline, one level per link.
            return "HTSCProduct [id=" + id + ", barcode=" + barcode + ", name=" + name + ", groupName=" + groupName + ", price=" + price
                    + ", unitPrice=" + unitPrice + ", unitPriceDesc=" + unitPriceDesc + ", quantity=" + quantity + ", weight=" + weight
                    + ", packageProduct=" + packageProduct
                    + ", isQuantityRequired=" + isQuantityRequired + ", isWeightRequired=" + isWeightRequired + ", isPriceRequired=" + isPriceRequired
                    + ", isAgeRequired=" + isAgeRequired + ", isVisualVerificationRequired=" + isVisualVerificationRequired
                    + ", itemException=" + itemException + "]";
        }
    }

    /**
     * Holds only a customer name; transactionAddLoyalty returns this type.
     */
    public class HTSCCustomer {

        private String name;

        public HTSCCustomer() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "HTSCCustomer [name=" + name + "]";
        }
    }

    /**
     * Has no explicit constructor, so the default one leaves both numbers at 0 and both amounts
     * null; commitPayment returns this type.
     */
    public class HTSCPayment {

        private int paymentId;
        private int paymentNumber;
        private INumber paymentAmount;
        private INumber paidAmount;

        public int getPaymentId() {
            return paymentId;
        }

        public void setPaymentId(int paymentId) {
            this.paymentId = paymentId;
        }

        public int getPaymentNumber() {
            return paymentNumber;
        }

        public void setPaymentNumber(int paymentNumber) {
            this.paymentNumber = paymentNumber;
        }

        public INumber getPaymentAmount() {
            return paymentAmount;
        }

        public void setPaymentAmount(INumber paymentAmount) {
            this.paymentAmount = paymentAmount;
        }

        public INumber getPaidAmount() {
            return paidAmount;
        }

        public void setPaidAmount(INumber paidAmount) {
            this.paidAmount = paidAmount;
        }

        @Override
        public String toString() {
            return "HTSCPayment [paymentId=" + paymentId + ", paymentNumber=" + paymentNumber + ", paymentAmount=" + paymentAmount
                    + ", paidAmount=" + paidAmount + "]";
        }
    }

}
