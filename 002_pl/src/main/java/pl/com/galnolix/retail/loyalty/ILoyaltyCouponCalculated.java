package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Informacje o danym kuponie z programu PC Loyalty (kupon, stan aktualnej
 * realizacji rodzaj husz
 */
public interface ILoyaltyCouponCalculated {

    /**
     * Typ kuponu lojalnościowego
     * 
     * @return 
     */
    public TPCLoyaltyCouponType getCouponType();
    
    /**
     * The coupon type can be changed after creation, so getCouponType reflects the most recent
     * setting.
     */
    public void setCouponType(TPCLoyaltyCouponType couponType);

    /**
     * Informacje odnośnie kuponu
     * 
     * @return 
     */
    public ISaleTransactionInfo.ILoyaltyDiscountCoupon getCoupon();

    /**
     * Stan realizacji kuponu
     * 
     * @return 
     */
    public TPCLoyaltyCouponStatus getStatus();

    /**
     * Stan realizacji kuponu
     * 
     * @param status 
     */
    public void setStatus(TPCLoyaltyCouponStatus status);
    
    /**
     * Pobierz sktórczony opis stanu
     * 
     * @return 
     */
    public String getStatusAsString();
    
    /**
     * Zrealizowana wartość kuponu
     * 
     * @param valueUsed 
     */
    public void setValueUsed(INumber valueUsed);
    
        /**
     * Zrealizowana wartość kuponu
     * 
     * @return 
     */
    public INumber getValueUsed();

    /**
     * Wartość do realizacji kuponu
     * 
     * @param value 
     */
    public void setValue(INumber value);
    
    /**
     * Value still available for realization, as opposed to getValueUsed.
     */
    public INumber getValue();
    
    public Integer getRuleId();

    /**
     * OFFLINE and ONLINE coupons are kept in separate lists in the realization status notice, and
     * points coupons in their own list.
     */
    public enum TPCLoyaltyCouponType {
        UNKOWN,
        OFFLINE_VALUE,
        OFFLINE_RATE,
        ONLINE_DISCOUNT,
        ONLINE_POINTS;
    }
    
    /**
     * OK_NOT_FULL_USED means the coupon was applied but only part of its value was used. Every
     * other value except OK means it was not applied.
     */
    public enum TPCLoyaltyCouponStatus {
        UNKOWN,
        WRONG_CODE,
        RULE_NOT_FIND,
        TRANSACTIONVALUE_IS_TOO_LOW,
        TRANSACTIONVALUE_IS_TOO_HIGH,
        NO_ITEMS_TO_DISCOUNT,
        OK,
        OK_NOT_FULL_USED;
    }
}
