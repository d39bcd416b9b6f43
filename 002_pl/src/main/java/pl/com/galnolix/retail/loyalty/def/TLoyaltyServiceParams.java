/*
 * Carries the loyalty-related settings chosen by the application into the loyalty service
 * constructor: seven boolean switches and one price-roundup mode. All values are set once in the
 * constructor and only read back through getters, since there are no setters.
 */
package pl.com.galnolix.retail.loyalty.def;

import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;

/**
 * Class to transfer input parameters from application
 * to loyalty service object constructor.
 */
public class TLoyaltyServiceParams {

    private boolean isSupportDiscountRule = false;
    private boolean isDataExchangeEnable = false;
    private boolean isSupportCustomerAccounts = false;
    private boolean isPCLoyaltyAvailable;
    private boolean isMPlatformAvailable;
    private boolean isProfitCardAvailable;
    /**
     * Stored exactly as passed, so it is null when the caller supplies null.
     */
    private ILoyaltyDiscountSetter.LoyaltyPriceRoundup loyaltyPriceRoundup = null;
    private boolean isSaveLoyaltyPointsLocallyOnReceiptRefund;

    /**
     * Arguments are positional, and seven of the eight are booleans, so swapping two of them
     * compiles without error and silently changes behaviour. Callers must keep this exact order.
     */
    public TLoyaltyServiceParams(
            boolean isSupportDiscountRule,
            boolean isDataExchangeEnable,
            boolean isSupportCustomerAccounts,
            boolean isPCLoyaltyAvailable,
            boolean isMPlatformAvailable,
            boolean isProfitCardAvailable,
            ILoyaltyDiscountSetter.LoyaltyPriceRoundup loyaltyPriceRoundup,
            boolean isSaveLoyaltyPointsLocallyOnReceiptRefund
    ) {

        this.isSupportDiscountRule = isSupportDiscountRule;
        this.isDataExchangeEnable = isDataExchangeEnable;
        this.isSupportCustomerAccounts = isSupportCustomerAccounts;
        this.isPCLoyaltyAvailable = isPCLoyaltyAvailable;
        this.isMPlatformAvailable = isMPlatformAvailable;
        this.isProfitCardAvailable = isProfitCardAvailable;
        this.loyaltyPriceRoundup = loyaltyPriceRoundup;
        this.isSaveLoyaltyPointsLocallyOnReceiptRefund = isSaveLoyaltyPointsLocallyOnReceiptRefund;
    }

    public boolean isSupportDiscountRule() {
        return isSupportDiscountRule;
    }

    public boolean isDataExchangeEnable() {
        return isDataExchangeEnable;
    }

    public boolean isSupportCustomerAccounts() {
        return isSupportCustomerAccounts;
    }

    public boolean isPCLoyaltyAvailable() {
        return isPCLoyaltyAvailable;
    }

    public boolean isMPlatformAvailable() {
        return isMPlatformAvailable;
    }

    public boolean isProfitCardAvailable() {
        return isProfitCardAvailable;
    }

    public ILoyaltyDiscountSetter.LoyaltyPriceRoundup getLoyaltyPriceRoundup() {
        return loyaltyPriceRoundup;
    }

    public boolean isSaveLoyaltyPointsLocallyOnReceiptRefund() {
        return isSaveLoyaltyPointsLocallyOnReceiptRefund;
    }

}
