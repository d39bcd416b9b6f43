/*
 * Read access to a sale transaction for loyalty and coupon logic. It covers header data such as
 * customer, card, cashier, vehicle, time and totals, per-item data addressed by index, and loyalty
 * rule results, plus a few setters and item-splitting operations. Each item getter takes an index
 * bounded by getItemsCount and declares ELoyaltyException. The splitting works in two steps: a
 * przygotuj method returns a TRozbiciePozycji, which rozbijPozycje then accepts.
 */
package pl.com.galnolix.retail.document.sale.shared;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IProductGroup;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ISaleTransactionInfo {

    /**
     * Values returned by ILoyaltyCouponInfo.getCouponType.
     */
    public static enum SaleCouponType {

        None,
        StandardCoupon,
        DiscountCoupon,
        PcloyaltyCoupon,
        ShellCoupon
    };

    /**
     * A discount coupon from loyalty: a code, its IDiscount, validity bounds and a rule id. Type
     * and priority are the only parts that can be set.
     */
    interface ILoyaltyDiscountCoupon {

        String getCouponCode();

        IDiscount getDiscount();

        /**
         * The coupon type is set independently of getDiscount().getType(), and nothing in the
         * contract keeps the two in step.
         */
        void setCouponType(IDiscount.DiscountType type);

        void setCouponPriority(int priority);

        IDiscount.DiscountType getCouponType();

        int getCouponPriority();

        IDateTime getValidFrom();

        IDateTime getValidTo();

        /**
         * Returns a boxed Integer, unlike the int getRuleId in ILoyaltyDiscountCouponUsed. A null
         * return is therefore possible and must be checked before unboxing.
         */
        Integer getRuleId();

    }

    /**
     * Records a coupon together with the rule that used it. The int rule id here cannot be null.
     */
    interface ILoyaltyDiscountCouponUsed {

        ILoyaltyDiscountCoupon getCoupon();

        int getRuleId();
    }

    /**
     * Groups a set of loyalty discount coupons under a single SaleCouponType.
     */
    interface ILoyaltyCouponInfo {

        SaleCouponType getCouponType();

        ILoyaltyDiscountCoupon[] getCoupons();
    }

    interface ISaleSubtotalInfo {

        boolean isCalculationsDone();

        boolean isCancelled();

        String getComment();
    }

    boolean isReceiptRefund();

    String getCarLicensePlate();

    String getCarDriverName();
    
    String getCarMileageValue();

    INumber getValueDiscount();

    String getSystemNumber();

    ICustomer getCustomer();

    String getCustomerCard();

    String getEcrNumber();

    /**
     * Unlike most header getters, the cashier getters and the loyalty card getters that follow
     * declare ELoyaltyException, so callers must handle a lookup failure.
     */
    String getCashierNumber() throws ELoyaltyException;

    String getCashierName() throws ELoyaltyException;

    String getLoyaltyCardCode() throws ELoyaltyException;

    INumber getLoyaltyCardPoints() throws ELoyaltyException;

    IDateTime getTransactionTime();

    INumber getTransactionBaseValue();

    INumber getLastAddedItemsValue();

    INumber getLastAddedItemsTransactionValue();

    INumber getTransactionValue();

    INumber getTransactionPackagesValue();

    /**
     * Upper bound for every method below that takes an item index, including the per-item loyalty
     * discount and voucher lists.
     */
    int getItemsCount();

    IProductGroup getItemProductGroup(int index) throws ELoyaltyException;

    UdrIdentifier getItemProductGroupId(int index) throws ELoyaltyException;

    IVatRate getItemProductVatRate(int index) throws ELoyaltyException;

    IUnitName getItemProductUnitName(int index) throws ELoyaltyException;

    UdrIdentifier getItemProductCode(int index) throws ELoyaltyException;

    String getItemProductDefaultBarcode(int index) throws ELoyaltyException;

    String getItemProductName(int index) throws ELoyaltyException;

    String getItemProductExternalId(int index) throws ELoyaltyException;

    String[] getItemProductDescriptionTab(int index) throws ELoyaltyException;

    INumber getItemQuantity(int index) throws ELoyaltyException;

    INumber getItemBasePrice(int index) throws ELoyaltyException;

    INumber getItemBaseValue(int index) throws ELoyaltyException;
    
    INumber getItemBaseValueNew(int index) throws ELoyaltyException;
 
    String getItemBarcode(int index) throws ELoyaltyException;

    INumber getItemValue(int index) throws ELoyaltyException;

    INumber getItemValueNet(int index) throws ELoyaltyException;

    INumber getItemValueVat(int index) throws ELoyaltyException;

    IDiscount getItemDiscount(int index) throws ELoyaltyException;

    INumber getItemProductAdditionalDiscount(int index) throws ELoyaltyException;

    int getItemProductAgeRestricted(int index) throws ELoyaltyException;

    IProduct.ProductType getItemProductType(int index) throws ELoyaltyException;

    /**
     * Returns a boolean despite the get prefix. The unique id below is an int, while getItemUUID
     * gives a UUID for the same index.
     */
    boolean getItemIsExcisable(int index) throws ELoyaltyException;
    int getItemUniqueId(int index) throws ELoyaltyException;

    UUID getItemUUID(int index) throws ELoyaltyException;

    boolean isItemReturn(int index) throws ELoyaltyException;

    boolean isItemStorno(int index) throws ELoyaltyException;

    boolean isItemHasPackage(int index) throws ELoyaltyException;

    boolean isItemPriceChangeAllowed(int index) throws ELoyaltyException;

    boolean isItemPriceOpenOrOnlyDiscountFromCard(int index) throws ELoyaltyException;

    boolean isItemDiscountForCardAllowed(int index) throws ELoyaltyException;

    /**
     * This mode flag, like isEditorModeWydaniePrezentu and isSaveAsReceipt, takes no index and
     * describes the whole transaction.
     */
    boolean isEditorModeWydaniePrezentuFiskalnego();

    boolean isSaveAsReceipt();
    
    boolean isItemPrepaid(int index) throws ELoyaltyException;
    
    boolean isItemGastroSet(int index) throws ELoyaltyException;

    boolean isItemPackage(int index) throws ELoyaltyException;

    UUID getTransactionUUID();

    int getTransactionNumber();

    /**
     * Write-only here: no getter for the service request id exists in this interface.
     */
    void setServiceRequestId(String s);

    /**
     * Declared as a concrete ArrayList, so implementations must return that class or a subclass,
     * not any List.
     */
    ArrayList<ILoyaltyDiscountSetter.IDiscountItemRule> getPCLoyaltyDiscount(int index) throws ELoyaltyException;

    boolean isEditorModeWydaniePrezentu();

    INumber getTotalLoyaltyPoints();

    UdrIdentifier getAccountId();

    UdrIdentifier getAccountMotherId();

    ArrayList<ILoyaltyDiscountSetter.IVoucherItemRule> getPCLoyaltyVoucher(int index) throws ELoyaltyException;

    /**
     * Gives one number per item alongside the voucher rule list for the same index.
     */
    INumber getPCLoyaltyVouchersValue(int index) throws ELoyaltyException;

    /**
     * Unlike the discount and voucher lists, point payments are not per item and take no index.
     */
    ArrayList<ILoyaltyDiscountSetter.ILoyaltyPointsPayments> getPCLoyaltyPointPayments();

    ArrayList<IPCLRuleUsed> getUsedRules();

    /**
     * Paired with getLoyaltyTransactionId, unlike the service request id, which has only a setter.
     */
    void setLoyaltyTransactionId(String s);

    String getLoyaltyTransactionId();

    /**
     * Another setter with no matching getter in this interface.
     */
    void setTurnOffRecalculate(boolean b);

    /**
     * Takes a list of TPozycjaDoRabatuKwotowego plus the two amounts iloscRabat and wartosc, and
     * returns a TRozbiciePozycji for rozbijPozycje to apply.
     */
    TRozbiciePozycji przygotujRozbiciePozycji(ArrayList<TPozycjaDoRabatuKwotowego> lista, INumber iloscRabat, INumber wartosc) throws ELoyaltyException;

    /**
     * Single-position variant of the method above, driven by one ilosc amount instead of a list.
     */
    TRozbiciePozycji przygotujRozbiciePozycjiZIloscia(TPozycjaDoRabatuKwotowego pozycja, INumber ilosc) throws ELoyaltyException;

    /**
     * Applies a TRozbiciePozycji produced by either przygotuj method. Its failures come back as
     * ELoyaltyException.
     */
    void rozbijPozycje(TRozbiciePozycji rozbicie) throws ELoyaltyException;

    /**
     * Texts are added one at a time but can only be removed all at once, through
     * clearAdditionalTextEnd.
     */
    void addAdditionalTextEnd(String s);

    void clearAdditionalTextEnd();
}
