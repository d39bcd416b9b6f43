/*
 * Customer session for the terminal link whose only real work is sending each completed receipt to
 * the terminal. Nearly every other interface method returns a fixed neutral answer, such as no
 * discount, zero points, empty names or acceptance. The card, account and points data come from
 * small inner classes built the same way. receiptCompleted adds the goods and packages value of a
 * verified transaction and passes it, with the ECR, cashier and system numbers, to the exporter
 * shared through the service. It logs any failure instead of throwing.
 */
package pl.com.galnolix.retail.loyalty.globsoft;

import java.awt.image.BufferedImage;
import java.util.logging.Level;

import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ALoyaltyDiscountCalculator;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * All sessions of one service hold the same exporter, so receipts from every session pass through
 * one synchronized exportReceipt and one packet counter.
 */
class TGlobsoftCustomerSession extends ALoyaltyDiscountCalculator implements ILoyaltyCustomerSession {

    private final IUiToolkitBase ui;
    private final AGlobsoftExporter exporter;

    public TGlobsoftCustomerSession(AGlobsoftExporter exporter,
            IUiToolkitBase ui) {
        // The calculator base logs to the exporter's journal, which is the one the service
        // wrapped.
        super(exporter.log);
        this.exporter = exporter;
        this.ui = ui;
    }

    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier udrId,
            ISaleTransactionInfo transaction) {
        // Returns a new empty points session on each call; udrId and the transaction are not read.
        return new TGlobsoftPointsSession();
    }

    /**
     * There is nothing to undo, because notifyPaymentFormUsed records nothing.
     */
    @Override
    public void clearUsedPaymentFormInfo(
            ILoyaltyDiscountSetter discountSetter) {
    }

    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        return new TGlobsoftAccountInfo();
    }

    @Override
    public int getCustomerDefaultPriceLevel() {
        // Fixed at -1 for every customer.
        return -1;
    }

    @Override
    public ICustomerCardInfo getCardInfo() {
        return new TGlobsoftCustomerCardInfo();
    }

    @Override
    public String getCustomerName() throws ELoyaltyException {
        return "";
    }

    @Override
    public INumber getDefaultDiscountRate() throws ELoyaltyException {
        return TNumbersFactory.ZERO;
    }

    @Override
    public boolean receiptSubtotal(ILoyaltyDiscountSetter discountSetter) {
        // Always false, and the discount setter is left untouched.
        return false;
    }

    @Override
    public boolean isAccepted() throws ELoyaltyException {
        // Every customer is accepted, so getRejectionReason has no reason to give.
        return true;
    }

    @Override
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType type,
            INumber percentage) {
        // Other discounts of any type and percentage are allowed.
        return true;
    }

    @Override
    public boolean isCustomerInfo() {
        return false;
    }

    @Override
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType type,
            String name,
            ILoyaltyDiscountSetter discountSetter) {
    }

    @Override
    public void receiptCompleted(boolean verificationCompleted,
            ISaleTransactionInfo transaction) {
        // Receipts are exported only when verification completed; otherwise nothing is sent.
        if (verificationCompleted) {
            try {
                // Goods plus packages, e.g. 45.00 and 0.50 give 45.50, which exportReceipt sends
                // as 4550.
                INumber total = transaction.getTransactionValue().add(transaction.getTransactionPackagesValue());
                // The cashier number and name fill the exporter's cord and cname parameters, and
                // the system number becomes docNo. This call may block while exportReceipt runs
                // through all its retries.
                exporter.exportReceipt(transaction.getEcrNumber(),
                        transaction.getCashierNumber(),
                        transaction.getCashierName(),
                        TDateTimeFactory.createDateTime(),
                        transaction.getSystemNumber(),
                        total);
            } catch (Throwable ex) {
                // Throwable is caught so receiptCompleted never throws. Only this fixed message is
                // logged here, because each failed send attempt was already logged with its
                // exception inside exportReceipt.
                exporter.log.logEvent(Level.WARNING, "Nie można wysłać paragonu do terminala Globsoft");
            }
        }
    }

    @Override
    public String getRejectionReason() {
        return "";
    }

    @Override
    public void transactionVerify(ISaleTransactionInfo transaction) throws ELoyaltyException {
    }

    @Override
    public boolean isSaveOnlyAsWZ() {
        return false;
    }

    @Override
    public boolean isDiscountRulesDisabled() {
        // Always false. setDiscountRulesDisabled stores nothing, so the flag cannot change.
        return false;
    }

    @Override
    public void setDiscountRulesDisabled(boolean discountRulesDisabled) {
    }

    /**
     * Card info with empty codes and no expiry. isValidUntil is false, which tells callers not to
     * use the null that getValidUntil returns.
     */
    class TGlobsoftCustomerCardInfo implements ICustomerCardInfo {

        @Override
        public String getCardCode() {
            return "";
        }

        @Override
        public String getCustomerCode() {
            return "";
        }

        @Override
        public boolean isValidUntil() {
            return false;
        }

        @Override
        public IDateTime getValidUntil() {
            return null;
        }
    }

    /**
     * Account info with no customer, points, fleet data, sale limit or photo.
     */
    class TGlobsoftAccountInfo implements ILoyaltyAccountInfo {

        @Override
        public String getServiceName() {
            return "Globsoft";
        }

        @Override
        public String getCustomerCardCode() {
            return "";
        }

        @Override
        public String getCustomerName() {
            return "";
        }

        @Override
        public UdrClosableIterator readLoyaltyHistory()
                throws ELoyaltyException {
            // Returns an empty iterator rather than null, so history readers can loop without a
            // special case.
            return UdrFactory.udrStructTab2ClosableIterator(
                    new UdrStruct[]{});
        }

        @Override
        public IStoreChainSaleLimitInfo getSaleLimitInfo() {
            return null;
        }

        @Override
        public boolean isSaleLimitInfo() {
            return false;
        }

        @Override
        public BufferedImage getCustomerPhoto(BlockingProgressListener pl)
                throws ELoyaltyException {
            // isCustomerPhoto reports false, so asking for a photo anyway ends in an exception.
            throw new ELoyaltyException();
        }

        @Override
        public boolean isCustomerPhoto() {
            return false;
        }

        @Override
        public boolean isPoints() {
            return false;
        }

        @Override
        public INumber getPoints() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public boolean getIsFleetMandatoryCarRegNo() {
            return false;
        }

        @Override
        public boolean getIsFleetMandatoryCarCounterValue() {
            return false;
        }

        @Override
        public boolean getIsFleetMandatoryCarDriverName() {
            return false;
        }

        @Override
        public boolean isFleetName() {
            return false;
        }

        @Override
        public String getFleetName() {
            return "";
        }

        @Override
        public boolean isFleetContract() {
            return false;
        }

        @Override
        public String getFleetContract() {
            return "";
        }

        @Override
        public boolean isFleetCarLicencePlate() {
            return false;
        }

        @Override
        public String getFleetCarLicencePlate() {
            return "";
        }

        @Override
        public boolean isFleetCarDriverName() {
            return false;
        }

        @Override
        public String getFleetCarDriverName() {
            return "";
        }

        @Override
        public boolean isFleetCarMileage() {
            return false;
        }

        @Override
        public String getFleetCarMileage() {
            return "";
        }

        @Override
        public boolean isFleetPaymentCurrentLimit() {
            return false;
        }

        @Override
        public INumber getFleetPaymentCurrentLimit() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public ILoyaltyMessage[] getMessage() {
            return new ILoyaltyMessage[]{};
        }
    }

    /**
     * Points session with nothing pending. waitForAnswer returns at once, and getPoints gives a
     * new zero-valued info each time.
     */
    class TGlobsoftPointsSession implements ILoyaltyPointsSession {

        @Override
        public ILoyaltyPointsInfo getPoints() throws ELoyaltyException {
            return new TGlobsoftPoints();
        }

        @Override
        public void waitForAnswer(long maxTimeToWaitForReply) throws ELoyaltyException {
        }

        @Override
        public boolean isSavePointsLocal() {
            return false;
        }

        @Override
        public void completed() {
        }
    }

    /**
     * Zero balance and points, an empty detail struct and no messages.
     */
    class TGlobsoftPoints implements ILoyaltyPointsInfo {

        @Override
        public INumber getAccountBalance() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public INumber getTransactionPoints() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public UdrStruct getTransactionPointsDetails() {
            return new TBasicUdrStruct();
        }

        @Override
        public ILoyaltyMessage[] getMessage() {
            return new ILoyaltyMessage[]{};
        }
    }
}
