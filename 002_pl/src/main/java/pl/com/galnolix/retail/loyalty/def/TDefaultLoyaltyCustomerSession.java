/*
 * Holds one customer card's loyalty state for a point-of-sale receipt and turns it into line
 * discounts, price changes, coupons, limit checks and points sessions. `calculateDiscount`,
 * `calculateDiscountChangedLines` and `receiptSubtotal` choose between three paths. One is fiscal
 * gift issue. One is the rule-based path in `newCalculateDiscount`, which reads the web rules
 * lazily and runs rule discounts before the card discount. The last is the older threshold path,
 * used when PC Loyalty is off and rules are not calculated on subtotal. Payment form notifications
 * change `locDiscountTurnedOff` and `locDiscountReduction` and trigger a recalculation.
 * `setCouponsList` picks the coupons that the next calculation realizes, and `receiptCompleted`
 * writes a permanent threshold rate back to the customer.
 */
package pl.com.galnolix.retail.loyalty.def;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ALoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ELoyaltyFiscalPresentException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IPcmDiscountRule;
import pl.com.galnolix.retail.loyalty.IUsedNotifyRuleDesc;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TDiscountCoupon;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TRoznicaWWartosciRabatu;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TNarzucanieRabatowZReguly;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponEmissionCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLoyaltyRuleOfflineCoupon;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleOffline;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFuntionsPeriodicity;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * One instance lives for one card session, and its fields carry state between calls.
 * `getDiscountRateByValue` leaves `locLastRule` for `receiptCompleted`. Payment notifications
 * leave `locDiscountTurnedOff` and `locDiscountReduction` for the next calculation.
 * `setCouponsList` leaves `couponsRe` for `newCalculateDiscount`, which leaves `couponEm` for
 * `getCoupon`.
 */
public class TDefaultLoyaltyCustomerSession extends ALoyaltyCustomerSession {

    /**
     * A null value skips both limit checks in the calculation paths. If `checkTransactionInLimits`
     * or `checkTransactionInQuantityLimits` were called directly with null, they would throw.
     */
    private IStoreChainSaleLimitInfo locLimitInfo = null;
    /**
     * Threshold rules, sorted ascending by threshold in the full constructor so that
     * `getDiscountRateByValue` can scan from the end.
     */
    private IPcmDiscountRule[] locPcmRuleTab = new IPcmDiscountRule[0];
    /**
     * Web loyalty rules that the rule loops walk in array order. Wherever a loop stops at the
     * first hit, the earlier rule wins.
     */
    private IWebLoyaltyDiscountRule[] locWebRuleTab = new IWebLoyaltyDiscountRule[0];
    /**
     * Rules for realizing value (amount) coupons. `verifyDiscountsCoupons` matches coupon codes
     * against their prefix and suffix parameters, and amount-coupon emission receives them.
     */
    private IWebLoyaltyDiscountRule[] locWebRuleCouponValueRealization = new IWebLoyaltyDiscountRule[0];
    /**
     * Rules for realizing percentage coupons. They are checked before the value rules when a
     * coupon code is matched, and percentage-coupon emission receives them.
     */
    private IWebLoyaltyDiscountRule[] locWebRuleCouponPercentRealization = new IWebLoyaltyDiscountRule[0];
    /**
     * Points rules handed unchanged to the points sessions built in `createPointsSession`.
     */
    private ILoyaltyPointsRule[] locPointsRuleTab = new ILoyaltyPointsRule[0];
    /**
     * Minimum receipt value for the card's own discount. Below it `getDiscountRateByValue` returns
     * zero.
     */
    private INumber locSessionThreshold = TNumbersFactory.ZERO;
    /**
     * Threshold rule that produced the last rate, or null. It is overwritten on every
     * `getDiscountRateByValue` call, so it reflects the most recent value checked.
     */
    private IPcmDiscountRule.IPcmThresholdDiscountRule locLastRule = null;
    /**
     * Gates all threshold rules. When false, only the card discount and the session threshold
     * decide the rate, and `receiptCompleted` writes nothing.
     */
    private boolean locSesRegulyRabatoweAktywne = false;
    /**
     * Set by `notifyPaymentFormUsed` for a forbidden payment type and cleared only by
     * `clearUsedPaymentFormInfo`. While true the base rate is forced to zero.
     */
    private boolean locDiscountTurnedOff = false;
    /**
     * Percentage points subtracted from the base rate. It holds the largest reduction among the
     * matching payment types, and the result is clamped at zero.
     */
    private INumber locDiscountReduction = TNumbersFactory.ZERO;
    /**
     * At most one emitted coupon. It is reset at the start of every `newCalculateDiscount` and set
     * only when a printer is available.
     */
    private ICouponsPmtCoupon couponEm = null;
    /**
     * Coupons chosen by `setCouponsList`. They are wrapped into `TPCLCouponCalculated` objects on
     * each rule-based calculation.
     */
    private ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsRe = new ISaleTransactionInfo.ILoyaltyDiscountCoupon[]{};
    /**
     * Set during `verifyDiscountsCoupons` when more than one coupon takes part in the choice.
     * `setCouponsList` then shows the cashier the resulting discount.
     */
    private boolean locCzyNastapilaZmianaRegulKuponow = false;
    /**
     * Enables value limits (daily, weekly, monthly), checked only when `locLimitInfo` is not null.
     */
    private boolean locCzyObslugaLimitow;
    /**
     * Enables monthly per-product quantity limits, again only when `locLimitInfo` is not null.
     */
    private boolean locCzyObslugaLimitowIlosciowych;
    private String locImgBaseUrl = null;
    /**
     * Passed to `TDefaultLoyaltyPointsSession` to control whether points are recorded locally.
     */
    boolean locZapisPunktowLokalnie = false;
    /**
     * Service switches read throughout: PC Loyalty availability, price rounding mode, account
     * support and refund handling.
     */
    private TLoyaltyServiceParams locParams = null;

    /**
     * Builds a fully working session. It stores the card data, discounts and rule tables, sorts
     * both rule arrays, and optionally records an error for an invalidated or disabled card.
     */
    public TDefaultLoyaltyCustomerSession(
            ICustomerCard aCard,
            String aName,
            INumber aDiscount,
            IPcmDiscountRule[] aDiscountRuleTab,
            IWebLoyaltyDiscountRule[] aWebRuleTab,
            IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType aDataRead,
            INumber aSessionThreshold,
            boolean aAcceptDiscountChange,
            IDateTime aValidUntil,
            boolean aSesRegulyRabatoweAktywne,
            ILoyaltyPointsRule[] aPointsRuleTab,
            IStoreChainSaleLimitInfo aLimitInfo,
            int aDefaultPriceLevel,
            IWebLoyaltyDiscountRule[] aRuleCouponValueRealization,
            IWebLoyaltyDiscountRule[] aRuleCouponPercentRealization,
            ILoyaltyUserInterface aUserInteraface,
            IEventJournal aLog,
            IDefaultLoyaltyServiceDataProvider aDataProv,
            boolean aCzyObslugaLimitow,
            boolean aCzyObslugaLimitowIlosciowych,
            ICouponsPmtPrinter aCouponPrinter,
            IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] aForbiddenPaymentTypes,
            String aImgBaseUrl,
            boolean aEnableClearDiscount,
            boolean aZapisPunktowLokalnie,
            boolean checkExpired,
            TLoyaltyServiceParams aParams,
            boolean aShowErrorDailogs) {
        // This constructor passes a null error to the superclass. The error constructor below
        // passes the caller's exception instead.
        super(aUserInteraface, aLog, aDataProv, aCouponPrinter, aForbiddenPaymentTypes, aEnableClearDiscount, aShowErrorDailogs, null, aDataRead);

        locCard = aCard;
        locValidUntil = aValidUntil;
        locDefaultPriceLevel = aDefaultPriceLevel;
        // `new String(aName)` throws `NullPointerException` when `aName` is null, so a name is
        // required.
        locName = new String(aName);

        // The discount's origin is marked as the customer discount only when the rate is positive.
        // A zero or negative rate keeps `NOT_DEFINED`.
        ILoyaltyDiscountSetter.DefaultDiscountFrom discountFrom = ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED;
        if (aDiscount.isPositive()) {
            discountFrom = ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA;
        }
        // The card rate is kept as a VALUE-type adapter. Code in this class reads only its number
        // and wraps it as a RATE where a line discount is needed.
        locDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, aDiscount, discountFrom);
        locAccepted = aAcceptDiscountChange;
        locPcmRuleTab = aDiscountRuleTab;
        locWebRuleTab = aWebRuleTab;
        locWebRuleCouponValueRealization = aRuleCouponValueRealization;
        locWebRuleCouponPercentRealization = aRuleCouponPercentRealization;
        locPointsRuleTab = aPointsRuleTab;
        locLimitInfo = aLimitInfo;
        locSessionThreshold = aSessionThreshold;
        locSesRegulyRabatoweAktywne = aSesRegulyRabatoweAktywne;
        locCzyObslugaLimitow = aCzyObslugaLimitow;
        locCzyObslugaLimitowIlosciowych = aCzyObslugaLimitowIlosciowych;
        locImgBaseUrl = aImgBaseUrl;
        locZapisPunktowLokalnie = aZapisPunktowLokalnie;
        locParams = aParams;

        // The comparator sorts threshold rules by ascending threshold and treats any pair
        // involving a non-threshold rule as equal. Thresholds 200, 50 and 100 become 50, 100, 200,
        // so scanning backwards meets the highest threshold first.
        Arrays.sort(locPcmRuleTab, new Comparator<IPcmDiscountRule>() {
            @Override
            public int compare(IPcmDiscountRule o1, IPcmDiscountRule o2) {
                if ((o1 instanceof IPcmDiscountRule.IPcmThresholdDiscountRule) && (o2 instanceof IPcmDiscountRule.IPcmThresholdDiscountRule)) {
                    IPcmDiscountRule.IPcmThresholdDiscountRule r1 = (IPcmDiscountRule.IPcmThresholdDiscountRule) o1;
                    IPcmDiscountRule.IPcmThresholdDiscountRule r2 = (IPcmDiscountRule.IPcmThresholdDiscountRule) o2;

                    return r1.getThresholdValue().compareTo(r2.getThresholdValue());
                }
                return 0;
            }
        });

        // Web rules are ordered by ascending priority number, so priority 1 is visited before
        // priority 3. Equal priorities compare as 0 and keep their relative order.
        Arrays.sort(locWebRuleTab, new Comparator<IWebLoyaltyDiscountRule>() {
            @Override
            public int compare(IWebLoyaltyDiscountRule o1, IWebLoyaltyDiscountRule o2) {
                if (o1.getPriority() == o2.getPriority()) {
                    return 0;
                } else if (o1.getPriority() > o2.getPriority()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        // When expiry checking is on, an invalidated card takes precedence over a disabled one.
        // The problem is only stored in `locE` as an exception; the constructor itself does not
        // throw.
        if (checkExpired) {
            if (aCard.isInvalidated()) {
                // The message joins localized text, the card code and the invalidation time in
                // year-month-day hours:minutes:seconds format.
                String msg = Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Karta_o_kodzie") + aCard.getCardCode() + Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Karta_o_kodzie_jest_uniewazniona") + aCard.getInvalidate().toStringFormatted("yyyy-MM-dd HH:mm:ss") + "."; //$NON-NLS-1$
                locE = new Exception(msg);
            } else if (aCard.isDisabled()) {
                String msg = Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Karta_o_kodzie") + aCard.getCardCode() + Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Karta_o_kodzie_jest_nieaktywna"); //$NON-NLS-1$
                locE = new Exception(msg);                
            }
        }
    }

    /**
     * Builds a session that carries an error from card lookup. No discount or coupon rules are
     * stored, and the card discount fields are left at their defaults.
     */
    public TDefaultLoyaltyCustomerSession(
            ICustomerCard aCard,
            INumber aSessionThreshold,
            IDateTime aValidUntil,
            boolean aSesRegulyRabatoweAktywne,
            ILoyaltyPointsRule[] aPointsRuleTab,
            Exception aE,
            ILoyaltyUserInterface aUserInteraface,
            IEventJournal aLog,
            IDefaultLoyaltyServiceDataProvider aDataProv,
            boolean aCzyObslugaLimitow,
            boolean aCzyObslugaLimitowIlosciowych,
            boolean aShowError,
            ICouponsPmtPrinter aCouponPrinter,
            IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] aForbiddenPaymentTypes,
            String aImgBaseUrl,
            boolean aEnableClearDiscount,
            boolean aZapisPunktowLokalnie,
            TLoyaltyServiceParams aParams,
            IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType aDataRead) {
        super(aUserInteraface, aLog, aDataProv, aCouponPrinter, aForbiddenPaymentTypes, aEnableClearDiscount, aShowError, aE, aDataRead);

        locCard = aCard;
        locValidUntil = aValidUntil;
       
        // Forcing `NONE` makes `readRule` empty all three web rule arrays, whatever `aDataRead`
        // was given to the superclass. No rule-based discount, emission or notice can apply in
        // this session.
        locPCLoyaltyDiscountRuleRead = IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE;
        locPointsRuleTab = aPointsRuleTab;
        locSessionThreshold = aSessionThreshold;
        locSesRegulyRabatoweAktywne = aSesRegulyRabatoweAktywne;
        locCzyObslugaLimitow = aCzyObslugaLimitow;
        locCzyObslugaLimitowIlosciowych = aCzyObslugaLimitowIlosciowych;
        locImgBaseUrl = aImgBaseUrl;
        locZapisPunktowLokalnie = aZapisPunktowLokalnie;     
        locParams = aParams;
    }

    /**
     * Returns either an empty array or a single coupon, the one that the last rule-based
     * calculation chose to emit.
     */
    @Override
    public ICouponsPmtCoupon[] getCoupon() {
        List<ICouponsPmtCoupon> couponLists = new ArrayList<>();
        if (couponEm != null) {
            couponLists.add(couponEm);
        }
        return couponLists.toArray(new ICouponsPmtCoupon[couponLists.size()]);
    }


    /**
     * Returns the card rate that applies to a receipt of value aValue. Threshold rules count only
     * when locSesRegulyRabatoweAktywne is set, and then only one whose rate is strictly above the
     * card's own discount. A hit also stores the rule in locLastRule, which receiptCompleted reads
     * later; without a hit locLastRule is cleared. Example: thresholds 100 -> 5 and 200 -> 8 with a card discount of 3. A value of 250
     * gives 8. A value of 150 gives 5. A value of 50 falls through to the session threshold check
     * below.
     */
    private INumber getDiscountRateByValue(INumber aValue) {
        locLastRule = null;
        //poszukaj oddzielnie reguly o najwyzszym progu wartosci z mozliwych
        if (locSesRegulyRabatoweAktywne && (locPcmRuleTab.length > 0)) {
            // The scan runs from the highest threshold down because the constructor sorted the
            // table ascending. The first reached threshold whose rate beats the card rate ends the
            // search.
            for (int i = (locPcmRuleTab.length - 1); i >= 0; i--) {
                if (locPcmRuleTab[i] instanceof IPcmDiscountRule.IPcmThresholdDiscountRule) {
                    IPcmDiscountRule.IPcmThresholdDiscountRule thrRule = (IPcmDiscountRule.IPcmThresholdDiscountRule) locPcmRuleTab[i];
                    if (aValue.compareTo(thrRule.getThresholdValue()) >= 0) {
                        //jezeli rabat z reguly jest wyzszy od rabatu ogolnego
                        if (thrRule.getDiscountRate().compareTo(locDiscount.getValue()) > 0) {
                            //wez regule jako aktywna					
                            locLastRule = thrRule;
                            return thrRule.getDiscountRate();
                        }
                    }
                }
            }
        }

        // Reaching the session threshold exactly counts as reached. With a threshold of 50, a
        // value of 49.99 gives 0 and a value of 50 gives the card rate.
        if (aValue.compareTo(locSessionThreshold) < 0) {
            return TNumbersFactory.ZERO;
        } else {
            return locDiscount.getValue();
        }
    }

    /**
     * Rule-based recalculation of the whole receipt. It reads the rules once, resets line
     * discounts when allowed, and applies PC Loyalty discount rules first so that the lines they
     * take are later skipped. It then applies the card discount through `newCalculatePosDiscount`,
     * runs emission and notice rules on the resulting lines, and publishes the coupons, notice and
     * used rules to the setter. `aPodsumowanie` is true only when called from `receiptSubtotal`.
     */
    private void newCalculateDiscount(ILoyaltyDiscountSetter aDiscountSetter,boolean aPodsumowanie) throws ELoyaltyException {
        // An empty receipt returns at once. Nothing is reset, and `couponEm` and the published
        // status keep their earlier values.
        if (aDiscountSetter.getItemsCount() == 0)
            return;
        // Rules are loaded only on the first non-empty calculation of the session. Later calls
        // reuse the arrays until something else replaces them.
        if(!isReadRule) {
            readRule();
            isReadRule=true;
        }
        //komunikaty bledow
        aDiscountSetter.getStatusInfo().getInvalidCouponInformation().setMessage(null);
        //liczenia kuponow
        couponEm = null;
        //jezeli moge odpalac rabaty na podsumowanie paragonu to odpalam            
        if ((!isRuleCalculateOnSubtotal)&&locEnableClearDiscount) {
            // Recalculation is switched off while every non-voided line is reset, then switched
            // back on. This stops the setter from recomputing after each single reset.
            aDiscountSetter.setTurnOffRecalculate(true);
            for (int i = 0; i < aDiscountSetter.getItemsCount(); i++) {
                // Voided lines are never reset.
                if (aDiscountSetter.isItemStorno(i)) {
                    continue;
                }
                aDiscountSetter.resetDiscount(i);
            }
            aDiscountSetter.setTurnOffRecalculate(false);
        }
        //czysc additional text end
        if (!isRuleCalculateOnSubtotal) aDiscountSetter.clearAdditionalTextEnd();

        //lista biorac pod uwage nowe reguly
        ArrayList<IPCLRuleUsed> newUsedRuleList = new ArrayList<>();
        //lista roznic w wartosci rabatu
        ArrayList<TRoznicaWWartosciRabatu> discountChangedList = new ArrayList<>();
        //kontroler
        TPCLPruductUsedController controller = new TPCLPruductUsedController(aDiscountSetter);

        // Defaults to empty, so `newCalculatePosDiscount` and the status update work without
        // coupons when PC Loyalty is off.
        TPCLCouponCalculated[] couponRealization = new TPCLCouponCalculated[0];
       // The list starts from what the inherited `createNewRulesFromTransaction` returns for this
       // transaction, and the rules computed here are appended to it. The same `controller` is
       // shared by all rule calculations and the card discount, so one line is not claimed twice.
       if (locParams.isPCLoyaltyAvailable()) {
            newUsedRuleList = createNewRulesFromTransaction(aDiscountSetter);
            // Coupons selected in `setCouponsList` are wrapped fresh on every call.
            couponRealization = createCouponCalculated(couponsRe);
            if(isCalculateRule(aPodsumowanie)){
                //obsluga regul
                newUsedRuleList.addAll(newCalculatePcLoyaltyDiscountRule(aDiscountSetter, aPodsumowanie, controller, couponRealization));
            }
        }


        // The threshold base is the receipt's base value plus the value of the items just added.
        // With a base of 180 and a new item worth 30, the thresholds are checked against 210.
        INumber defaultSubtotalValueOfChangedItems = aDiscountSetter.getTransactionBaseValue().add(aDiscountSetter.getLastAddedItemsValue());
        // Besides returning the rate, this call refreshes `locLastRule`, which `receiptCompleted`
        // later writes out if it is permanent.
        INumber rateByValue = getDiscountRateByValue(defaultSubtotalValueOfChangedItems);

        //old limits
        if (locLimitInfo != null) {
            //sprawdz czy nie przekrocze limitu
            if (locCzyObslugaLimitow) {
                // The value limit is checked against the larger of the current transaction value
                // and the base value, each including the last added items. For a base of 120 and a
                // discounted value of 110, 120 is checked.
                INumber subtotalValueWithoutItemsExceptValue = aDiscountSetter.getTransactionValue().add(aDiscountSetter.getLastAddedItemsTransactionValue());
                INumber subtotalValue = TNumbersFactory.max(subtotalValueWithoutItemsExceptValue, defaultSubtotalValueOfChangedItems);
                // A limit breach throws out of this method. The card discount, coupon emission and
                // status updates below are then skipped for this call.
                checkTransactionInLimits(subtotalValue);
            }
            //sprawdz limity ilosci
            if (locCzyObslugaLimitowIlosciowych) checkTransactionInQuantityLimits(aDiscountSetter);
        }
        //wielkosc w rabacie POS'owym
        //zrealizuj rabaty do produktu
        newCalculatePosDiscount(aDiscountSetter, controller, discountChangedList,rateByValue,aPodsumowanie);
        
       // The second PC Loyalty block runs after the card discount is applied, so emission and
       // cashier notice rules see the final line values.
       if (locParams.isPCLoyaltyAvailable()) {
                //obsluga regul emisji kuponow
                IUsedNotifyRuleDesc notifyRule = null;
                // Emission rules add their used rule to the list first. The notice rule then
                // receives the full list, so it can react to the rules already applied.
                if(isCalculateRule(aPodsumowanie)){
                    // This may set `couponEm` to the emitted coupon, which the status update below
                    // publishes when a printer exists.
                    newUsedRuleList.addAll(newCalculatePcLoyaltyEmissionRule(aDiscountSetter));
                    //obsluga regul komunikat
                    notifyRule = newCalculatePcLoyaltyNotifyRule(aDiscountSetter, newUsedRuleList);
                }
                //obsluga wydrukow kuponow
                if(locCouponPrinter.isCouponPrinterAvailable()) aDiscountSetter.getStatusInfo().getCouponEmissionInformation().setCouponOffline((couponEm!=null) ? couponEm : null);
                //komunikator
                if((notifyRule != null)&&((notifyRule.getMode() == IUsedNotifyRuleDesc.NotifyRuleShowMode.ICON)
                        || (notifyRule.getMode() == IUsedNotifyRuleDesc.NotifyRuleShowMode.QUESTION)))
                        aDiscountSetter.getStatusInfo().getNotifyCashierInformation().setNotifyRuleDesc(notifyRule);
                else
                        aDiscountSetter.getStatusInfo().getNotifyCashierInformation().setNotifyRuleDesc(null);
                //realizacje kuponow
                aDiscountSetter.getStatusInfo().getCouponRealizationInformation().setLoyaltyCouponCalculated(couponRealization, new TPCLCouponCalculated[] {}, new TPCLCouponCalculated[] {});
                //uzyte reguly
                aDiscountSetter.setUsedRules(newUsedRuleList);
        }

        
        //przy liniowym z przeliczaniem paragonu to bedzie bool zmieniane w liniowym
        locEnableClearDiscount = true;

    }

    /**
     * Fills the web rule arrays according to the read mode. It returns immediately when PC Loyalty
     * is unavailable, and that case leaves the arrays as the constructor set them.
     */
    private void readRule() {
        //tylko gdy dostepny PC Loyalty
        if(!locParams.isPCLoyaltyAvailable()) return;
        //regula
        if(locPCLoyaltyDiscountRuleRead==IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE){
            // `NONE` empties all three arrays, so no discount, emission, notice or coupon
            // realization rule can apply.
            locWebRuleTab = new IWebLoyaltyDiscountRule[0];
            locWebRuleCouponValueRealization = new IWebLoyaltyDiscountRule[0];
            locWebRuleCouponPercentRealization = new IWebLoyaltyDiscountRule[0];
            return;
        }
        // `ALL` and both card or account variants keep only the rules active now.
        // `BY_CUSTOMER_CODE` keeps the raw result, and the rule loops still skip any rule not
        // actual when they run.
        switch(locPCLoyaltyDiscountRuleRead){
                case ALL : locWebRuleTab = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebLoyaltyDiscountRules(ruleSourceRead)); break;
                case BY_CUSTOMER_CODE : locWebRuleTab = locDataProv.readWebLoyaltyDiscountRules(locCard.getCustomerCode()); break;
                // The account id is converted to an int before the read. On any exception the
                // stack trace is printed, and `locWebRuleTab` keeps the value it had before.
                case BY_CUSTOMER_CODE_AND_ACCOUNT_ID:try {
                        locWebRuleTab = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebLoyaltyDiscountRules(locCard.getCustomerCode(),TUdrIdFactory.createIdFactory().getIntFromId(locCard.getAccountId())));
                } catch (Exception e) {
                        e.printStackTrace();
                } break;
                case BY_CARD_CODE:locWebRuleTab = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebLoyaltyDiscountRules(locCard.getCardCode()));break;
                default: break;
        }
        // Coupon realization rules are read by rule type from `ruleSourceRead` in every mode
        // except `NONE`, independently of the main rule read.
        locWebRuleCouponValueRealization = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebLoyaltyDiscountRulesByRuleType(new IWebLoyaltyDiscountRule.WebLoyaltyRuleType[]{IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyRealizacja},ruleSourceRead));
        locWebRuleCouponPercentRealization = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebLoyaltyDiscountRulesByRuleType(new IWebLoyaltyDiscountRule.WebLoyaltyRuleType[]{IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponProcentowyRealizacja},ruleSourceRead));
    }
    
    /**
     * Applies the card discount line by line. The base rate is the threshold or card rate after
     * the payment-form turn-off or reduction. A line's card product discount is added, and a
     * manual line discount overrides the sum. A receipt-wide manual amount or markup is spread
     * over the eligible lines at the end.
     */
    private void newCalculatePosDiscount(ILoyaltyDiscountSetter aDiscountSetter,TPCLPruductUsedController aPCLOfProductUsedController,ArrayList<TRoznicaWWartosciRabatu> aDiscountChangedList,INumber aRateByValue,boolean aPodsumowanie) throws ELoyaltyException{
        //old value -> jak wylaczenie rabaty POSowe
        INumber baseRate = aRateByValue;
        // A payment-form turn-off or a disabled card discount zeroes the base rate. Otherwise a
        // positive reduction is subtracted in percentage points.
        if ((locDiscountTurnedOff == true)||(isCardDiscountDisabled == true)) {
            baseRate = TNumbersFactory.ZERO;
        } else {
            //jesli jest nastawiony program zmniejszania to odejmij to co trzeba
            if (locDiscountReduction.isPositive()) {
                baseRate = baseRate.subtract(locDiscountReduction);
            }
        }
        // Clamped at zero. A rate of 5 with a reduction of 8 gives −3, which becomes 0.
        if (baseRate.isNegative()) {
            baseRate = TNumbersFactory.ZERO;
        }

        //dane
        boolean discountByValue = false;
        boolean discountByReverseValue = false;
        // A positive manual receipt discount of VALUE type marks an amount discount, and one of
        // `MARKUP_VALUE` type marks an amount markup. At most one of the two flags is set.
        if (locManualDiscount.getValue().isPositive()) {
            //rabat kwotowy
            if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) {
                discountByValue = true;
            //narzut kwotowy
            } else if (locManualDiscount.getType() == IDiscount.DiscountType.MARKUP_VALUE) {
                discountByReverseValue = true;
            }
        }
        ArrayList<TWebLoyalty.TProductPosition> discountOnItemList = new ArrayList<>();
        ArrayList<TWebLoyalty.TProductPosition> reverseOnItemList = new ArrayList<>();
        // Voided, returned, prepaid and packaging lines are skipped, as are lines already used by
        // a web rule. This is why rule discounts must run before this method.
        for (int i = 0; i < aDiscountSetter.getItemsCount(); i++) {
            if (aDiscountSetter.isItemStorno(i) == true) {
                continue;
            }

            if (aDiscountSetter.isItemReturn(i) == true) {
                continue;
            }

            if (aDiscountSetter.isItemPrepaid(i) == true) {
                continue;
            }

            if ((aDiscountSetter.isItemPackage(i) == true)||(aDiscountSetter.isUsedWebRule(i) == true)) {
                continue;
            }
            // The flags differ: `changePosDiscount` allows any price or discount change, while
            // `changeCardDiscount` allows only the card discount. Several branches below accept
            // either one.
            boolean changePosDiscount = aDiscountSetter.isItemPriceChangeAllowed(i);
            boolean changeCardDiscount = aDiscountSetter.isItemDiscountForCardAllowed(i);
            try {
                //dane
                IDiscount posDiscount = aDiscountSetter.getItemDiscount(i);
                // Manual line discounts are keyed by the line's unique id as a decimal string.
                IDiscount manualDiscountLinia = locManualItemDiscount.get(Integer.toString(aDiscountSetter.getItemUniqueId(i)));

                //rabat produktowy karty
                INumber rateCard = TNumbersFactory.ZERO;
                //jesli karta
                if((locCard!=null)&&(locCard.getCardCode().length()>0)&&(isCardDiscountDisabled==false)){
                    // The card's product discount counts only for a card with a non-empty code
                    // whose discount is not disabled. With a base of 5 and a product extra of 3,
                    // the line rate is 8, unless a positive manual RATE on the line replaces it.
                    rateCard = aDiscountSetter.getItemProductAdditionalDiscount(i);
                }
                //nowa wartosc rabatu
                INumber rateCardAdd = baseRate.add(rateCard);
                //jak rabat reczny na linii
                if ((manualDiscountLinia != null)&&(manualDiscountLinia.getType() == IDiscount.DiscountType.RATE) && (manualDiscountLinia.getValue().isPositive())) {
                    //rabat z reczny z linii
                    rateCardAdd = manualDiscountLinia.getValue();				
                }
                //nowy rabat
                IDiscount newDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, rateCardAdd);
                //pierwszy przypadek narzut
                if ((manualDiscountLinia!=null)&&(manualDiscountLinia.getType()==IDiscount.DiscountType.MARKUP_RATE)){
                    //jak zmiana mozliwa to wstaw rabat
                    if(changePosDiscount==true) aDiscountSetter.setDiscount(i, manualDiscountLinia);
                }
                //2 przypadek - pos rabat jest rabatem z cen ktory nie byl zmodyfinowany na wejsciu, lub nie jest w ogole rabatem
                else if (((posDiscount.getType() == IDiscount.DiscountType.RATE) && (posDiscount.getValue().compareTo(rateCardAdd) == 0))//ciagle ten sam rabat
                        || (!posDiscount.getValue().isPositive())) //lub byl brak rabatu
                {
                    //jak jest reczny to nakladam                                   
                    if ((manualDiscountLinia != null)&&(manualDiscountLinia.getType() == IDiscount.DiscountType.RATE) && (manualDiscountLinia.getValue().isPositive())) 
                    {
                        //rabat z reczny z linii
                        if(changePosDiscount==true) aDiscountSetter.setDiscount(i, manualDiscountLinia);
                    }
                    else if (newDiscount.getValue().isPositive())
                    {
                        // A positive computed rate is applied to lines that still carry the same
                        // rate or no discount, when either permission flag allows it. A manual
                        // markup line takes the branch above, and a line with a different discount
                        // takes the price branch below.
                        if ((changePosDiscount == true) || (changeCardDiscount == true)) {
                            //ustawiam rabat
                            aDiscountSetter.setDiscount(i, newDiscount);                                            
                        }
                    }                                 
                    //rabat kwotowy
                    else if((discountByValue==true)||discountByReverseValue==true)
                    {
                        //jak zmiana mozliwa
                        if ((changePosDiscount == true) || (changeCardDiscount == true)) {
                            //wstaw do listy
                            TWebLoyalty.TProductPosition productPosition = new TWebLoyalty.TProductPosition(aDiscountSetter.getItemProductCode(i).getHashCode(),i, aDiscountSetter.getItemQuantity(i), aDiscountSetter.getPrice(i), aDiscountSetter.getItemBasePrice(i), aDiscountSetter.getItemBasePriceMin(i),aDiscountSetter.getItemValue(i), aDiscountSetter.getItemBaseValue(i),aDiscountSetter.getItemUUID(i),aDiscountSetter.isItemPriceOpenOrOnlyDiscountFromCard(i));
                            //cena bez zmiany
                            if(aDiscountSetter.getPrice(i).compareTo(aDiscountSetter.getItemBasePrice(i))==0)   discountOnItemList.add(productPosition);
                            else reverseOnItemList.add(productPosition);
                        }
                        
                    }

                }
                //cena tez moze byc zmodyfikowana nie tylko po rabacie
                else {
                    //tylko gdy zmiana ceny dozwolona
                    if (changePosDiscount == true) {

                        // Here the line carries a different discount, of another type or another
                        // rate. Without rounding, the computed rate simply replaces it; with
                        // rounding, the price is recomputed from the base price.
                        if (locParams.getLoyaltyPriceRoundup() == ILoyaltyDiscountSetter.LoyaltyPriceRoundup.NO) {
                            aDiscountSetter.setDiscount(i, newDiscount);

                        }//jak jest zaokraglanie ceny
                        else {
                            //jak cena bazowa to policz normalnie
                            INumber newRow = aDiscountSetter.getItemBasePrice(i);
                            // The new price is base × (1 − rate/100). A base of 9.99 at 10% gives
                            // 8.991.
                            newRow = newRow.multiply((TNumbersFactory.ONE).subtract(newDiscount.getValue().moveDecimalPoint(-2)));

                            // GR10 rounds up to one decimal (8.991 becomes 9.0) and ZL1 rounds up
                            // to a whole unit (8.991 becomes 9). Any other mode keeps the exact
                            // product.
                            switch (locParams.getLoyaltyPriceRoundup()) {
                                case GR10: {
                                    newRow = newRow.round(1, INumber.ROUNDING_MODE.UP);
                                    break;
                                }
                                case ZL1: {
                                    newRow = newRow.round(0, INumber.ROUNDING_MODE.UP);
                                    break;
                                }
                                default:
                                    break;
                            }
                            //rabat
                            aDiscountSetter.setPrice(i, newRow,true);
                        }

                    }

                }

            } catch (ELoyaltyException ex) {
                // A failure on one line is logged at SEVERE level, and the remaining lines are
                // still processed.
                locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
            }
        }
        
        //wykonaj narzuty na wszystkie labele
        if(discountByReverseValue){
                // The markup is passed negated. Lines still at their base price and lines with a
                // changed price are handed over as separate lists.
                TPCLoyaltyDefaultFunction.wykonajNarzutKwotowyNaCalyParagon(aDiscountSetter, locManualDiscount.getValue().negate(), discountOnItemList, reverseOnItemList);
        }//wykonaj rabaty na wszystkie labele
        else if (discountByValue){
                // The amount is spread over the same two lists. `aPodsumowanie` is passed on so
                // the distribution knows whether this is the subtotal pass.
                TPCLoyaltyDefaultFunction.wykonajRabatKwotowyNaCalyParagon(aDiscountSetter,locManualDiscount.getValue() , discountOnItemList, reverseOnItemList, aPodsumowanie);
        }
    }

    /**
     * Returns the first actual cashier-notice rule that yields a description, in `locWebRuleTab`
     * order, or null if none does.
     */
    private IUsedNotifyRuleDesc newCalculatePcLoyaltyNotifyRule(ILoyaltyDiscountSetter aDiscountSetter, ArrayList<IPCLRuleUsed> aNewUsedRuleList) {
        IUsedNotifyRuleDesc notifyRuleDesc = null;
        for (IWebLoyaltyDiscountRule rule : locWebRuleTab) {
            // Actuality is checked against the current time on each call, so a rule can expire
            // between two calculations in one session.
            if (!rule.isActual(TDateTimeFactory.createDateTime())) {
                continue;
            }
            if (rule.getType() == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KomunikatDlaKasjera) {
                notifyRuleDesc = TPCLoyaltyRuleOffline.komunikatDlaKasjera(rule, aDiscountSetter, aNewUsedRuleList, locLog);
                if (notifyRuleDesc != null) {//first found
                    return notifyRuleDesc;
                }
            }
        }
        return notifyRuleDesc;
    }

    /**
     * Looks for a coupon to emit, in rule order. The first rule that yields an emission sets
     * `couponEm` and ends the search, and only that rule's first used entry is returned.
     */
    private ArrayList<IPCLRuleUsed> newCalculatePcLoyaltyEmissionRule(ILoyaltyDiscountSetter aDiscountSetter) {
        ArrayList<IPCLRuleUsed> newUsedRuleList = new ArrayList<>();
        IWebLoyaltyDiscountRule[] rule = locWebRuleTab;

        for (IWebLoyaltyDiscountRule r : rule) {
            if (!r.isActual(TDateTimeFactory.createDateTime())) {
                continue;
            }
            // A fresh empty result, so rule types other than the two emission types fall through
            // with no emission.
            TPCLCouponEmissionCalculated kuponCalculated = new TPCLCouponEmissionCalculated();
            switch (r.getType()) {
                case Regula_KuponKwotowyEmisja: {
                    // The rule must pass `checkEmisjaKuponu` before its amount is computed against
                    // the receipt and the value realization rules.
                    if (TPCLoyaltyRuleOfflineCoupon.checkEmisjaKuponu(r)) {
                        kuponCalculated = TPCLoyaltyRuleOfflineCoupon.emisjaKuponuKwotowegoOdParagonu(r, aDiscountSetter, locWebRuleCouponValueRealization, locLog, locDataProv.getFirstDefaultCurrencyCode());
                    }
                    break;
                }
                case Regula_KuponProcentowyEmisja: {
                    if (TPCLoyaltyRuleOfflineCoupon.checkEmisjaKuponu(r)) {
                        kuponCalculated = TPCLoyaltyRuleOfflineCoupon.emisjaKuponuProcentowegoOdParagonu(r, aDiscountSetter, locWebRuleCouponPercentRealization, locLog, locDataProv.getFirstDefaultCurrencyCode());
                    }
                    break;
                }
                default:
                    break;
            }
            if (kuponCalculated.getCouponEmission().size() > 0) {
                // Without a coupon printer the method logs at FINER level and returns before
                // keeping the coupon, so `couponEm` stays null and the rule is not reported as
                // used.
                if (!locCouponPrinter.isCouponPrinterAvailable()) {
                    String msg2 = Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Drukarka_fiskalna_nie_obsluguje_wydruku_kuponow");
                    locLog.logEvent(Level.FINER, msg2);
                    return newUsedRuleList;
                }
                // Only the first emitted coupon and the first used-rule entry are kept, even if
                // the calculation produced more.
                couponEm = kuponCalculated.getCouponEmission().get(0);
                newUsedRuleList.add(kuponCalculated.getUsedRuleList().get(0));
                // `feelBarcodeWithAmount` is called with the coupon's own amount before the coupon
                // is published.
                couponEm.feelBarcodeWithAmount(couponEm.getAmount());
                break;
            }
        }
        return newUsedRuleList;
    }

    /**
     * Runs each actual discount rule in `locWebRuleTab` order and collects the used-rule entries.
     * Gift rules return a result that `narzucRabaty` applies separately; the other types return
     * their used rules directly. A rule whose discount covers all items stops the loop, so later
     * rules are not tried.
     */
    private ArrayList<IPCLRuleUsed> newCalculatePcLoyaltyDiscountRule(ILoyaltyDiscountSetter aDiscountSetter, boolean aPodsumowanie, TPCLPruductUsedController aPCLOfProductUsedController, TPCLCouponCalculated[] aCouponTab) {
        ArrayList<IPCLRuleUsed> newUsedRuleList = new ArrayList<>();
        for (IWebLoyaltyDiscountRule rule : locWebRuleTab) {
            if (!rule.isActual(TDateTimeFactory.createDateTime())) {
                continue;
            }
            TDaneObliczonePrzezRegule ruleReturn = null;
            // Starts non-null so the all-items check at the end of the loop can be made for rule
            // types that compute nothing.
            TLoyaltyRuleCalculated dataCalculated = new TLoyaltyRuleCalculated();
            switch (rule.getType()) {
                case Regula_Rabat_na_najtansze: {
                    if (TPCLoyaltyRuleOffline.checkRabatNaNajtansze(rule, locLog)) {
                        dataCalculated = TPCLoyaltyRuleOffline.rabatNaNajtansze(rule, aDiscountSetter, aPodsumowanie, aPCLOfProductUsedController, locLog);
                    }
                    break;
                }
                case Regula_Towary_plus_gratis: {
                    if (TPCLoyaltyRuleOffline.checkTowaryPlusGratis(rule, locLog)) {
                        ruleReturn = TPCLoyaltyRuleOffline.towaryPlusGratis(rule, aDiscountSetter, aPCLOfProductUsedController, aPodsumowanie, locLog);
                    }
                    break;
                }
                case Regula_Wielopak: {
                    if (TPCLoyaltyRuleOffline.checkWielopak(rule, locLog)) {
                        dataCalculated = TPCLoyaltyRuleOffline.calculateWielopak(rule, aDiscountSetter, aPCLOfProductUsedController, aPodsumowanie, locLog);
                    }
                    break;
                }
                case Regula_RabatOdWartosciPar: {
                    if (TPCLoyaltyRuleOffline.checkRabatOdWartosciParagonu(rule)) {
                        dataCalculated = TPCLoyaltyRuleOffline.rabatOdWartosciParagonu(rule, aDiscountSetter, aPodsumowanie, aPCLOfProductUsedController, locLog);
                    }
                    break;
                }
                case Regula_RabatOdIlosciTow: {
                    if (TPCLoyaltyRuleOffline.checkRabatOdIlosci(rule, locLog)) {
                        dataCalculated = TPCLoyaltyRuleOffline.rabatOdIlosci(rule, aDiscountSetter, aPCLOfProductUsedController, aPodsumowanie, locLog);
                    }
                    break;
                }
                case Regula_ZestawZaKwote: {
                    if (TPCLoyaltyRuleOffline.checkZestawZaKwote(rule)) {
                        // This rule type also receives the list built so far, so it can take
                        // earlier rules into account.
                        dataCalculated = TPCLoyaltyRuleOffline.zestawZaKwote(rule, aDiscountSetter, aPCLOfProductUsedController, newUsedRuleList, aPodsumowanie, locLog);
                    }
                    break;
                }
                case Regula_KuponKwotowyRealizacja: {
                    // Coupon rules run only when coupons were loaded. The percentage handler
                    // receives just the first coupon, matching `verifyDiscountsCoupons`, which
                    // returns a single coupon when a percentage coupon wins.
                    if (aCouponTab.length > 0) {
                        dataCalculated = TPCLoyaltyRuleOfflineCoupon.obslugaKuponuKwotowegoOdParagonu(rule, aDiscountSetter, aPodsumowanie, aPCLOfProductUsedController, aCouponTab, locLog);
                    }
                    break;
                }
                case Regula_KuponProcentowyRealizacja: {
                    if (aCouponTab.length > 0) {
                        dataCalculated = TPCLoyaltyRuleOfflineCoupon.obslugaKuponuProcentowegoOdParagonu(rule, aDiscountSetter, aPCLOfProductUsedController, aCouponTab[0]);
                    }
                    break;
                }
                default:
                    break;
            }
            if (ruleReturn != null) {
                // Lines are split by discount value only during the subtotal pass, and only when
                // the setter enables splitting.
                List<IPCLRuleUsed> listaRegulPCL = TNarzucanieRabatowZReguly.narzucRabaty(ruleReturn, aDiscountSetter, aPodsumowanie && aDiscountSetter.isSplitItemsByDiscountValue(), rule, aPCLOfProductUsedController);
                newUsedRuleList.addAll(listaRegulPCL);
            }
            if ((dataCalculated != null) && (dataCalculated.getUsedRuleList().size() > 0)) {
                newUsedRuleList.addAll(dataCalculated.getUsedRuleList());
                // The rule's end-of-receipt text is added only when the rule actually produced
                // used entries.
                String endParagon = rule.getTextReceiptEnd();
                if (endParagon != null) {
                    aDiscountSetter.addAdditionalTextEnd(endParagon);
                }
            }
            // Once one rule has discounted the whole receipt, no later rule in the array is tried.
            if (dataCalculated.isDiscountOnAllItems()) {
                break;
            }
        }
        return newUsedRuleList;
    }

    /**
     * Threshold-only recalculation used when PC Loyalty is off and rules are not calculated on
     * subtotal. It computes one base rate, checks the limits, and sets either a rate discount or a
     * rounded price on each eligible line. A manual amount discount is then placed on the whole
     * transaction.
     */
    private void oldCalculateDiscount(ILoyaltyDiscountSetter aDiscountSetter) throws ELoyaltyException {

        // Same threshold base as the rule-based path: the base value plus the value of the last
        // added items.
        INumber defaultSubtotalValueOfChangedItems = aDiscountSetter.getTransactionBaseValue().add(aDiscountSetter.getLastAddedItemsValue());
        INumber discountRate = getDiscountRateByValue(defaultSubtotalValueOfChangedItems);
        if (locLimitInfo != null) {
            //sprawdz czy nie przekrocze limitu
            if (locCzyObslugaLimitow) {
                // The larger of the discounted and the base value is checked, so a receipt can't
                // pass the limit through its discounts alone.
                INumber subtotalValueWithoutItemsExceptValue = aDiscountSetter.getTransactionValue().add(aDiscountSetter.getLastAddedItemsTransactionValue());
                INumber subtotalValue = TNumbersFactory.max(subtotalValueWithoutItemsExceptValue, defaultSubtotalValueOfChangedItems);
                checkTransactionInLimits(subtotalValue);
            }
        }

        // A VALUE-type manual discount of zero is still pushed to the transaction, which sets the
        // transaction's amount discount to zero.
        if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE && locManualDiscount.getValue().isZero()) {
            aDiscountSetter.setValueDiscountOnTransaction(locManualDiscount.getValue());
        }

        if (locLimitInfo != null) {
            //sprawdz limity ilosciowe
            if (locCzyObslugaLimitowIlosciowych) checkTransactionInQuantityLimits(aDiscountSetter);
        }

        //jesli zablokowane rabaty - zeruj je
        if ((locDiscountTurnedOff == true)||(isCardDiscountDisabled == true)) {
            // The turn-off and a disabled card discount override both thresholds and the
            // reduction.
            discountRate = TNumbersFactory.ZERO;
        } else {
            //jesli jest nastawiony program zmniejszania to odejmij to co trzeba
            if (locDiscountReduction.isPositive()) {
                discountRate = discountRate.subtract(locDiscountReduction);
            }
        }
        // Clamped at zero when the reduction is larger than the rate.
        if (discountRate.isNegative()) {
            discountRate = TNumbersFactory.ZERO;
        }
        IDiscount stanDefaultowy = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, discountRate);

        // Voided, returned, prepaid, packaging and web-rule lines are skipped before any change is
        // made.
        for (int i = 0; i < aDiscountSetter.getItemsCount(); i++) {

            if (aDiscountSetter.isItemStorno(i) == true) {
                continue;
            }
            if (aDiscountSetter.isItemReturn(i) == true) {
                continue;
            }

            if (aDiscountSetter.isItemPrepaid(i) == true) {
                continue;
            }

            if (aDiscountSetter.isItemPackage(i) == true) {
                continue;
            }
            if (aDiscountSetter.isUsedWebRule(i) == true) {
                continue;
            }

            try {
                IDiscount rabatProduktu = aDiscountSetter.getItemDiscount(i);

                //gdy wcisnieta rezygnacja towaru
                if ((aDiscountSetter.isItemReturn(i) == true)||(aDiscountSetter.isItemStorno(i) == true)) {
                    continue;
                }

                INumber rabatCard = TNumbersFactory.ZERO;
                //jesli karta to dodaj rabat produktowy z INPUTA
                if ((locCard != null) && (locCard.getCardCode().length() > 0) && (isCardDiscountDisabled == false)) {
                    rabatCard = aDiscountSetter.getItemProductAdditionalDiscount(i);
                }

                //jak rabat z inputa nadpisywal po zerach rabat produktowy karty
                INumber rabatNew = discountRate.add(rabatCard);

                IDiscount manualDiscountLinia = locManualItemDiscount.get(Integer.toString(aDiscountSetter.getItemUniqueId(i)));

                // Priority is: a positive manual RATE on the line, then a positive manual RATE on
                // the receipt, then base rate plus card product discount. With a base of 5, a
                // product extra of 2 and a line manual rate of 12, 12 is used.
                INumber rabatWartoscType = rabatNew;
                if ((manualDiscountLinia != null) && (manualDiscountLinia.getType() == IDiscount.DiscountType.RATE) && (manualDiscountLinia.getValue().isPositive())) {
                    //rabat z linii
                    rabatWartoscType = manualDiscountLinia.getValue();
                } else if ((locManualDiscount.getType() == IDiscount.DiscountType.RATE) && (locManualDiscount.getValue().isPositive())) {
                    //manualny z Input
                    rabatWartoscType = locManualDiscount.getValue();
                }

                IDiscount stanRabatuZmienionego = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, rabatWartoscType);

                //jezeli byl obnizany ze zmiana ceny i jesli rabat jest taki sam jak zmieniany po cenie
                if (rabatProduktu.getType() == IDiscount.DiscountType.RATE && rabatProduktu.getValue().compareTo(rabatWartoscType) == 0) {
                    // A line already at the chosen rate is left alone. The exception is rounding
                    // mode with a manual line RATE of zero, which restores the base price.
                    if ((locParams.getLoyaltyPriceRoundup() != ILoyaltyDiscountSetter.LoyaltyPriceRoundup.NO)
                            && (manualDiscountLinia != null) && (manualDiscountLinia.getType() == IDiscount.DiscountType.RATE)
                            && (manualDiscountLinia.getValue().isZero())) {
                        //przywroc cene
                        aDiscountSetter.setPrice(i, aDiscountSetter.getItemBasePrice(i));
                    }
                } else {

                    // Without rounding, the rate is set as a discount. With rounding, the
                    // reduction is put into the price instead.
                    if (locParams.getLoyaltyPriceRoundup() == ILoyaltyDiscountSetter.LoyaltyPriceRoundup.NO) {
                        aDiscountSetter.setDiscount(i, stanRabatuZmienionego);

                    } else {

                        // The rounded path starts from `getPriceChanged`, not the base price. A
                        // changed price of 20 at 15% gives 17.0, and ZL1 keeps it at 17.
                        INumber cena = aDiscountSetter.getPriceChanged(i);
                        cena = cena.multiply((TNumbersFactory.ONE).subtract(stanRabatuZmienionego.getValue().moveDecimalPoint(-2)));

                        switch (locParams.getLoyaltyPriceRoundup()) {
                            case GR10: {
                                cena = cena.round(1, INumber.ROUNDING_MODE.UP);
                                break;
                            }
                            case ZL1: {
                                cena = cena.round(0, INumber.ROUNDING_MODE.UP);
                                break;
                            }
                            default:
                                break;
                        }

                        aDiscountSetter.setPrice(i, cena, true);

                    }
                }

            } catch (ELoyaltyException ex) {
                // A per-line failure is logged at SEVERE level, and the loop moves on to the next
                // line.
                locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
            }
        }
        //jesli manualny rabat kwotowy dodaj
        if ((locManualDiscount.getType() == IDiscount.DiscountType.VALUE) && (locManualDiscount.getValue().isPositive())) {
            //rabat na paragonie
            aDiscountSetter.setValueDiscountOnTransaction(locManualDiscount.getValue());
        }        
    }

    /**
     * Throws on the first period whose limit would be passed, in the order daily, weekly, monthly.
     * A zero limit disables that period. With a daily limit of 1000 and 950 sold today, a value of
     * 60 gives 1010 and throws, while 50 gives exactly 1000 and passes.
     */
    private void checkTransactionInLimits(INumber aValue) throws ELoyaltyException {
        // Calling this without limit data is an error, not a silent pass.
        if (null == locLimitInfo) {
            throw new ELoyaltyException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Brak_zdefiniowanych_limitow")); //$NON-NLS-1$
        }

        if (!locLimitInfo.getDailyLimit().isZero()) {
            if (aValue.add(locLimitInfo.getTodaysSale()).compareTo(locLimitInfo.getDailyLimit()) > 0) {
                throw new ELoyaltyException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Przekroczony_limit_dzienny_kwota_limitu") + locLimitInfo.getDailyLimit().toStringFormatted("0.00") + Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Kwota_sprzedazy") + locLimitInfo.getTodaysSale().toStringFormatted("0.00")); //$NON-NLS-1$
            }
        }
        if (!locLimitInfo.getWeeklyLimit().isZero()) {
            if (aValue.add(locLimitInfo.getThisWeekSale()).compareTo(locLimitInfo.getWeeklyLimit()) > 0) {
                throw new ELoyaltyException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Przekroczony_limit_tygodniowy_kwota_limitu") + locLimitInfo.getWeeklyLimit().toStringFormatted("0.00") + Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Kwota_sprzedazy") + locLimitInfo.getThisWeekSale().toStringFormatted("0.00")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        if (!locLimitInfo.getMonthlyLimit().isZero()) {
            if (aValue.add(locLimitInfo.getThisMonthSale()).compareTo(locLimitInfo.getMonthlyLimit()) > 0) {
                throw new ELoyaltyException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Przekroczony_limit_miesieczny_kwota_limitu") + locLimitInfo.getMonthlyLimit().toStringFormatted("0.00") + Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Kwota_sprzedazy") + locLimitInfo.getThisMonthSale().toStringFormatted("0.00")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Sums the receipt quantity per product across all lines, without skipping any line type. It
     * adds each product's monthly sales and throws on the first product over its monthly limit.
     */
    private void checkTransactionInQuantityLimits(ILoyaltyDiscountSetter aDiscountSetter) throws ELoyaltyException {
        if (null == locLimitInfo) {
            throw new ELoyaltyException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Brak_zdefiniowanych_limitow")); //$NON-NLS-1$
        }
        // When product quantity limits are off, the check ends without reading any line.
        if (!locLimitInfo.isProductQuantityLimit()) {
            return;
        }
        //skumuluj ilosci po towarze
        HashMap<String, Object[]> sums = new HashMap<String, Object[]>();

        for (int i = 0; i < aDiscountSetter.getItemsCount(); i++) {
            UdrIdentifier pid = aDiscountSetter.getItemProductCode(i);
            // Sums are keyed by the product id's hash-code string. Each entry holds the identifier
            // and its running quantity, so lines of the same product add up.
            Object[] sumInfo = sums.get(pid.getHashCode());
            if (null == sumInfo) {
                sumInfo = new Object[2];
                sumInfo[0] = pid;
                sumInfo[1] = TNumbersFactory.ZERO;
            }
            INumber qty = (INumber) sumInfo[1];
            qty = qty.add(aDiscountSetter.getItemQuantity(i));
            sumInfo[1] = qty;
            sums.put(pid.getHashCode(), sumInfo);
        }
        for (String pid : sums.keySet()) {
            Object[] sumInfo = sums.get(pid);
            UdrIdentifier pid1 = (UdrIdentifier) sumInfo[0];
            INumber quantity = (INumber) sumInfo[1];

            INumber dotychczasowaSprzedZa = locLimitInfo.getMonthlyProductQuantitySale(pid1);
            INumber limit = locLimitInfo.getMonthlyProductQuantityLimit(pid1);

            // Each product's quantity, prior sales and limit are logged at INFO level before the
            // comparison.
            locLog.logEvent(Level.INFO, "id=" + pid1.toString() + ", q=" + quantity.toStringFormatted("0.000") + ", sale=" + dotychczasowaSprzedZa.toStringFormatted("0.000") + ", limit=" + limit.toStringFormatted("0.000"));
            INumber totalQuantity = quantity.add(dotychczasowaSprzedZa);

            // Only going strictly over the limit fails. With a limit of 10, 8 sold and 3 on the
            // receipt, 11 throws; 2 on the receipt gives exactly 10 and passes.
            if (totalQuantity.compareTo(limit) > 0) {
                throw new ELoyaltyException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Przekroczony_limit_ilosciowy_towaru") + limit.toStringFormattedNoTrailingZeros(3) + ", " + Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Ilosc_sprzedana") + totalQuantity.toStringFormattedNoTrailingZeros(3) + ", id = " + pid1);//$NON-NLS-1$
            }
        }
    }

    /**
     * Older recalculation after lines change. It compares the threshold rate before and after the
     * newly added items. If the rate differs, every eligible line is recomputed; otherwise only
     * the changed lines are, with each line's manual discount and the rounding mode applied. A
     * manual amount discount is then set on the transaction.
     */
    private void oldCalculateDiscountChangedLines(ILoyaltyDiscountSetter aDiscountSetter, int[] aChangedLines) throws ELoyaltyException {
        boolean zmianaRabatu = false;
        IDiscount rabatWartosc = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, locDiscount.getValue());
        //ta informacja dotyczy calego transakcji
        INumber subtotalValue = aDiscountSetter.getTransactionBaseValue();
        // The before value is the base value alone, and the after value includes the last added
        // items. The two rates derived from them decide how much of the receipt is redone.
        INumber subtotalValuePlusAddedRecords = aDiscountSetter.getTransactionBaseValue().add(aDiscountSetter.getLastAddedItemsValue());

        if (locLimitInfo != null) {
            //sprawdz czy nie przekrocze limitu
            if (locCzyObslugaLimitow) {
                INumber subtotalValueWithoutItemsExceptValue = aDiscountSetter.getTransactionValue().add(aDiscountSetter.getLastAddedItemsTransactionValue());
                INumber dotychczasowaSprzedaProg = subtotalValueWithoutItemsExceptValue;
                INumber subtotalValue1 = TNumbersFactory.max(dotychczasowaSprzedaProg, subtotalValuePlusAddedRecords);
                
                // The larger of the discounted and the base value, each including the new items,
                // is checked against the value limits.
                checkTransactionInLimits(subtotalValue1);
            }

            if (locCzyObslugaLimitowIlosciowych) checkTransactionInQuantityLimits(aDiscountSetter);
        }

        //jesli jest prog tj. wartosc rabatu wyzsza
        INumber stanDefaultowy = getDiscountRateByValue(subtotalValue);
        INumber stanDefaultowyAfterAll = getDiscountRateByValue(subtotalValuePlusAddedRecords);
        //jesli zablokowane rabaty - zeruj je
        if (locDiscountTurnedOff == true) {
            // In this path only `locDiscountTurnedOff` zeroes the rate; `isCardDiscountDisabled`
            // is not consulted at this point.
            stanDefaultowyAfterAll = TNumbersFactory.ZERO;
        } else {
            //jesli jest nastawiony program zmniejszania to odejmij to co trzeba
            if (locDiscountReduction.isPositive()) stanDefaultowyAfterAll = stanDefaultowyAfterAll.subtract(locDiscountReduction);
        }
        // Only the after rate has the reduction applied. With both rates at 5 and a reduction of
        // 2, the comparison is 3 against 5, so every line is recomputed.
        if (stanDefaultowyAfterAll.isNegative()) {
            stanDefaultowyAfterAll = TNumbersFactory.ZERO;
        }
        //jesli wskoczyl nowy prog rabatu                   
        if (stanDefaultowyAfterAll.compareTo(stanDefaultowy) != 0) {
            // A changed rate, for example crossing from 100 (5%) to 200 (8%), recomputes every
            // eligible line, not just the new ones.
            zmianaRabatu = true;
        }
        TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, stanDefaultowyAfterAll);

        if (zmianaRabatu) {
            for (int i = 0; i < aDiscountSetter.getItemsCount(); i++) {
                try {

                    if (aDiscountSetter.isItemStorno(i) == true) {
                        continue;
                    }
                    if (aDiscountSetter.isItemReturn(i) == true) {
                        continue;
                    }

                    if (aDiscountSetter.isItemPrepaid(i) == true) {
                        continue;
                    }

                    if (aDiscountSetter.isItemPackage(i) == true) {
                        continue;
                    }

                    if (aDiscountSetter.isUsedWebRule(i) == true) {
                        continue;
                    }

                    INumber rabatKarty = TNumbersFactory.ZERO;
                    //jesli karta to dodaj rabat produktowy z INPUTA
                    if ((locCard != null) && (locCard.getCardCode().length() > 0)&&(isCardDiscountDisabled==false)) {
                        // The card product discount is added only for a card with a code whose
                        // discount is not disabled.
                        rabatKarty = aDiscountSetter.getItemProductAdditionalDiscount(i);
                    }

                    INumber rabatSum = stanDefaultowyAfterAll.add(rabatKarty);
                    IDiscount manualDiscountLinia = locManualItemDiscount.get(Integer.toString(aDiscountSetter.getItemUniqueId(i)));

                    INumber rabatWartoscType = rabatSum;
                    if ((manualDiscountLinia != null) && (manualDiscountLinia.getType() == IDiscount.DiscountType.RATE) && (manualDiscountLinia.getValue().isPositive())) {
                        //manualny z linii
                        rabatWartoscType = manualDiscountLinia.getValue();
                    } else if ((locManualDiscount.getType() == IDiscount.DiscountType.RATE) && (locManualDiscount.getValue().isPositive())) {
                        //manualny z Input
                        rabatWartoscType = locManualDiscount.getValue();
                    }
                    IDiscount stanRabatuZmienionego = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, rabatWartoscType);

                    if (locParams.getLoyaltyPriceRoundup() == ILoyaltyDiscountSetter.LoyaltyPriceRoundup.NO) {
                        aDiscountSetter.setDiscount(i, stanRabatuZmienionego);

                    } else {
                        // In rounding mode, a positive rate discount on the line is first reset to
                        // zero. The reduction is then carried by the price alone, so it is not
                        // applied twice.
                        int lineForDiscount = i;
                        //dla przeliczania paragonu chce przeliczac tylko to co zostalo odpalone ponownie rabaty, ktore nie zmienial kasjer
                        IDiscount rbt = aDiscountSetter.getItemDiscount(lineForDiscount);
                        if ((rbt.getType() == IDiscount.DiscountType.RATE) && (rbt.getValue().isPositive())) {
                            aDiscountSetter.setDiscount(lineForDiscount, TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, TNumbersFactory.ZERO));
                        }

                        INumber cena = aDiscountSetter.getPriceChanged(i);
                        cena = cena.multiply((TNumbersFactory.ONE).subtract(stanRabatuZmienionego.getValue().moveDecimalPoint(-2)));

                        switch (locParams.getLoyaltyPriceRoundup()) {
                            case GR10: {
                                cena = cena.round(1, INumber.ROUNDING_MODE.UP);
                                break;
                            }
                            case ZL1: {
                                cena = cena.round(0, INumber.ROUNDING_MODE.UP);
                                break;
                            }
                            default:
                                break;
                        }
                        aDiscountSetter.setPrice(lineForDiscount, cena, true);

                    }
                } catch (ELoyaltyException ex) {
                    locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
                }
            }

        } else {
            // Only the changed lines are recomputed. In this branch the card product discount is
            // added whenever the card has a code, and a manual RATE on the line wins even when it
            // is zero.
            for (int i = 0; i < aChangedLines.length; i++) {
                try {
                    if (aDiscountSetter.isItemStorno(aChangedLines[i]) == true) {
                        continue;
                    }
                    if (aDiscountSetter.isItemReturn(aChangedLines[i]) == true) {
                        continue;
                    }

                    if (aDiscountSetter.isItemPrepaid(aChangedLines[i]) == true) {
                        continue;
                    }

                    if (aDiscountSetter.isItemPackage(aChangedLines[i]) == true) {
                        continue;
                    }

                    INumber rabatKarty = TNumbersFactory.ZERO;
                    if ((locCard != null) && (locCard.getCardCode().length() > 0)) {
                        rabatKarty = aDiscountSetter.getItemProductAdditionalDiscount(aChangedLines[i]);
                    }

                    INumber rabatSum = stanDefaultowyAfterAll.add(rabatKarty);
                    IDiscount manualDiscountLinia = locManualItemDiscount.get(Integer.toString(aDiscountSetter.getItemUniqueId(aChangedLines[i]))); //z labela

                    INumber rabatWartoscType = rabatSum;
                    if ((manualDiscountLinia != null) && (manualDiscountLinia.getType() == IDiscount.DiscountType.RATE)) {
                        //manualny z linii
                        rabatWartoscType = manualDiscountLinia.getValue();
                    } else if ((locManualDiscount.getType() == IDiscount.DiscountType.RATE) && (locManualDiscount.getValue().isPositive())) {
                        //manualny z Input jak nie zero
                        rabatWartoscType = locManualDiscount.getValue();
                    }
                    IDiscount stanRabatuZmienionego = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, rabatWartoscType);

                    if (locParams.getLoyaltyPriceRoundup() == ILoyaltyDiscountSetter.LoyaltyPriceRoundup.NO) {
                        //rozkazuje cos zrobic pozycji tylko jesli wczesniej ja zerowalem
                        IDiscount stanPoprzedni = aDiscountSetter.getItemDiscount(aChangedLines[i]);
                        // Without rounding, a changed line gets the rate only if it currently has
                        // no discount, so discounts set by the cashier are kept.
                        if (stanPoprzedni.getType() == IDiscount.DiscountType.NONE) {
                            aDiscountSetter.setDiscount(aChangedLines[i], stanRabatuZmienionego);
                        }

                    } else {

                        //dla przeliczania paragonu chce przeliczac tylko to co zostalo odpalone ponownie rabaty, ktore nie zmienial kasjer
                        INumber cena = aDiscountSetter.getPriceChanged(aChangedLines[i]);
                        cena = cena.multiply((TNumbersFactory.ONE).subtract(stanRabatuZmienionego.getValue().moveDecimalPoint(-2)));

                        // A positive rate discount is cleared before the rounded price is written,
                        // so the reduction does not stack. The price was already computed from the
                        // changed price above.
                        IDiscount rbt = aDiscountSetter.getItemDiscount(aChangedLines[i]);
                        if ((rbt.getType() == IDiscount.DiscountType.RATE) && (rbt.getValue().isPositive())) {
                            aDiscountSetter.setDiscount(aChangedLines[i], TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, TNumbersFactory.ZERO));
                        }

                        switch (locParams.getLoyaltyPriceRoundup()) {
                            case GR10: {
                                cena = cena.round(1, INumber.ROUNDING_MODE.UP);
                                break;
                            }
                            case ZL1: {
                                cena = cena.round(0, INumber.ROUNDING_MODE.UP);
                                break;
                            }
                            default:
                                break;
                        }
                        aDiscountSetter.setPrice(aChangedLines[i], cena, true);

                    }
                } catch (ELoyaltyException ex) {
                    locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }

        //jesli manualny rabat kwotowy dodaj
        if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) {
            //rabat na paragonie
            aDiscountSetter.setValueDiscountOnTransaction(locManualDiscount.getValue());
        }
    }

    /**
     * Fiscal gift mode takes precedence. Otherwise the rule-based path runs when PC Loyalty is
     * available or rules are calculated on subtotal, and the threshold path runs in every other
     * case.
     */
    @Override
    public void calculateDiscount(ILoyaltyDiscountSetter aDiscountSetter) throws ELoyaltyException {
        if (aDiscountSetter.isEditorModeWydaniePrezentuFiskalnego()) {
            calculateWydaniePrezentuFiskalnego(aDiscountSetter);
        } else {
            // The rule-based path is called with `aPodsumowanie` false, as this is not the
            // subtotal pass.
            if (locParams.isPCLoyaltyAvailable() || isRuleCalculateOnSubtotal) {
                newCalculateDiscount(aDiscountSetter,false);
            } else {
                oldCalculateDiscount(aDiscountSetter);
            }
        }
    }

    /**
     * Validates a fiscal gift receipt and lets the fiscal gift rules price it. The receipt must
     * hold exactly one openly priced item that is not a tandem, set, prepaid or packaging. Every
     * failed check throws `ELoyaltyFiscalPresentException`, and some outcomes show the cashier an
     * explanation.
     */
    private void calculateWydaniePrezentuFiskalnego(ILoyaltyDiscountSetter aDiscountSetter) throws ELoyaltyException {

        if (aDiscountSetter.getItemsCount() == 0) {
            return;
        }

        // Rules are read here from all sources regardless of the read mode. Setting `isReadRule`
        // also stops `newCalculateDiscount` from reading again later in the session.
        if(!isReadRule){
            locWebRuleTab=TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebLoyaltyDiscountRules(AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead.ALL));
            isReadRule=true;
        }
        // Only fiscal gift rules are kept. Their absence is reported before the item checks.
        ArrayList<IWebLoyaltyDiscountRule> newR = new ArrayList<>();
        for (IWebLoyaltyDiscountRule r : locWebRuleTab) {
            if (r.getType() != IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu) {
                continue;
            }
            newR.add(r);
        }
        if (newR.size() == 0) {
            String msg = Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Brak_regul_lojajnosciowych_fiskalnego_wydania_prezentu");
            throw new ELoyaltyFiscalPresentException(msg);
        }
        // The item count is checked after the rules, so a receipt with no rule fails with the rule
        // message even if it has several items.
        if (aDiscountSetter.getItemsCount() != 1) {
            String msg = Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Do_paragonu_moze_byc_przyspisany_tylko_1_prezent");
            throw new ELoyaltyFiscalPresentException(msg);
        }
        if (!aDiscountSetter.isItemPriceOpenOrOnlyDiscountFromCard(0)) {
            String msg = Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Jako_prezent_nie_moze_zostac_wybrany_produkt_ktory_nie_podlega_rabatowaniu");
            throw new ELoyaltyFiscalPresentException(msg);
        }
        if (aDiscountSetter.isItemHasPackage(0)) {
            String msg = Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Jako_prezent_nie_moze_zostac_wybrany_tandem");
            throw new ELoyaltyFiscalPresentException(msg);
        }
        if (aDiscountSetter.isItemGastroSet(0)) {
            String msg = Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Jako_prezent_nie_moze_zostac_wybrany_zestaw");
            throw new ELoyaltyFiscalPresentException(msg);
        }
        if (aDiscountSetter.isItemPrepaid(0)) {
            String msg = Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Jako_prezent_nie_moze_zostac_wybrany_prepaid");
            throw new ELoyaltyFiscalPresentException(msg);
        }
        if (aDiscountSetter.isItemPackage(0)) {
            String msg = Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Jako_prezent_nie_moze_zostac_wybrane_opakowanie");
            throw new ELoyaltyFiscalPresentException(msg);
        }

        ArrayList<IPCLRuleUsed> listRuleUsed = new ArrayList<>();
        // Used rules are stored unless the result says the gift was not accepted. The result also
        // chooses the cashier message below.
        TDefaultLoyaltyFunctions.FiscalPresentChanged fisc = TDefaultLoyaltyFunctions.obslugaRegulDlaWydaniaPrezentuFiskalnego(aDiscountSetter, newR, listRuleUsed, locCard.getAccountId(), locLog);
        if (fisc != TDefaultLoyaltyFunctions.FiscalPresentChanged.BRAK_NIE_ZAAKCEPTOWANY_PREZENT) {
            aDiscountSetter.setUsedRules(listRuleUsed);
        }
        // Only the quantity-correction and extra-payment outcomes produce a message. Other
        // outcomes end silently.
        switch (fisc) {
            case ILOSC_CALKOWITA_PROGRAM_JA_OBNIZYL: {
                locLoyaltyUserInterface.showInfoMessage("", Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.W_ramach_fiskalnego_wydania_prezentu_mozna_wydac_tylko_calkowita_ilosc_towaru_prezentu_minimum_1_a_ilosc_zgromadzonych_punktow_przez_klienta_musi_byc_wystarczajaca_na_wydanie_podanej_ilosci_prezentu")+Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Ilosc_zgromadzonych_punkotw_przez_klienta_jest_za_mala_na_wydanie_podanej_ilosci_tak_aby_mozliwe_bylo_zrealizowanie_wydania_prezentu"));
                break;
            }
            case ILOSC_NIE_CALKOWITA_TYLKO_ZAOKRAGLONO: {
                 locLoyaltyUserInterface.showInfoMessage("", Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.W_ramach_fiskalnego_wydania_prezentu_mozna_wydac_tylko_calkowita_ilosc_towaru_prezentu_minimum_1_a_ilosc_zgromadzonych_punktow_przez_klienta_musi_byc_wystarczajaca_na_wydanie_podanej_ilosci_prezentu")+Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Podana_ilosc_prezentu_do_wydania_nie_jest_calkowita_program_odpowiednio_obnizy_lub_podwzyzszy_do_1_tak_aby_mozliwe_bylo_zrealizowanie_wydania_prezentu"));
                 break;
            }
            case ILOSC_NIE_CALKOWITA_ZAOKRAGLONO_LUB_OBNIZONO: {
                 locLoyaltyUserInterface.showInfoMessage("", Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.W_ramach_fiskalnego_wydania_prezentu_mozna_wydac_tylko_calkowita_ilosc_towaru_prezentu_minimum_1_a_ilosc_zgromadzonych_punktow_przez_klienta_musi_byc_wystarczajaca_na_wydanie_podanej_ilosci_prezentu")+Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Podana_ilosc_prezentu_nie_jest_calkowita_lub_ilosc_zgromadzonych_punktow_przez_klienta_jest_za_mala_program_odpowiednio_obnizy_lub_podyzy_tak_aby_mozliwe_bylo_zrealizowanie_wydania_prezentu"));
                 break;
            }
            case ILOSC_POJEDYNCZA_WYKORZYSTANO_DOPLATE: {
                locLoyaltyUserInterface.showInfoMessage("", "Ilo\u015b\u0107 zgromadzonych punkt\u00f3w przez klienta jest zby\u0142 ma\u0142a do odebrania prezentu w najni\u017cszej cenie, ale jest ona wystarczaj\u0105ca do pozwolenia na dokonanie dop\u0142aty do ceny prezentu."); 
                break;
            }
            case ILOSC_POJEDYNCZA_WYKORZYSTANO_DOPLATE_I_ZAOKRAGLONO: {
                locLoyaltyUserInterface.showInfoMessage("", "Podana ilo\u015b\u0107 prezentu do wydania nie jest ca\u0142kowita, program odpowiednio obni\u017cy lub podwy\u017cszy do 1. "
                        + "Ilo\u015b\u0107 zgromadzonych punkt\u00f3w przez klienta jest zby\u0142 ma\u0142a do odebrania prezentu w najni\u017cszej cenie, ale jest ona wystarczaj\u0105ca do pozwolenia na dokonanie dop\u0142aty do ceny prezentu."); 
                break;

            }
            default:
                break;
        }

    }

    /**
     * The flag is cleared before each new list. The type of the first coupon alone decides whether
     * the list is verified and narrowed or kept as given.
     */
    @Override
    public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo couponList) {
        locCzyNastapilaZmianaRegulKuponow = false;
        // An empty list, or one whose first coupon is not a `TDiscountCoupon`, is stored unchanged
        // without any priority selection.
        if ((couponList.getCoupons().length > 0) && couponList.getCoupons()[0] instanceof TDiscountCoupon) {
            couponsRe = verifyDiscountsCoupons(couponList.getCoupons());
            if (locCzyNastapilaZmianaRegulKuponow) {
                locLoyaltyUserInterface.showInfoMessage(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Uwaga"), Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.W_przypadku_zarejestreowania_2_lub_wiecej_regul_zostanie_naliczony_rabat_centralnie") + "!\n\n" + Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Dla_aktualnie_wczytanych_rabat_wyniesie") + " " + TPCLoyaltyRuleOfflineCoupon.calculateCouponDiscountInfo(couponsRe));
            }
        } else {
            couponsRe = couponList.getCoupons();
        }
    }

    /**
     * Gives each coupon a type and priority by matching its code against the realization rules. It
     * then keeps either the best percentage coupon or the best group of amount coupons. A coupon
     * wins by having the lower priority number; an amount coupon wins a tie against a percentage
     * coupon, and equal-priority amount coupons are all kept.
     */
    private ISaleTransactionInfo.ILoyaltyDiscountCoupon[] verifyDiscountsCoupons(ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsList) {
        if (couponsList.length == 0) {
            return null;
        }
        for (int i = 0; i < couponsList.length; i++) {
            // Codes shorter than seven characters are not matched, and their type and priority
            // stay as they came in.
            if (couponsList[i].getCouponCode().length() < 7) {
                continue;
            }
            // The first three characters form the prefix and the next four the suffix, both read
            // as integers. Non-digit characters make `Integer.valueOf` throw
            // `NumberFormatException`, which is not caught here.
            Integer prefix = Integer.valueOf(couponsList[i].getCouponCode().substring(0, 3));
            Integer sufix = Integer.valueOf(couponsList[i].getCouponCode().substring(3, 7));
            boolean czyZnaleziony = false;
            for (IWebLoyaltyDiscountRule r : locWebRuleCouponPercentRealization) {
                // A rule lacking either parameter compares with 0 for it. Parameter type 5
                // supplies the prefix and type 20 the suffix, both from `getParam2`.
                Integer rulePrefix = 0;
                Integer ruleSuffix = 0;
                for (TWebParamDiscountRule prr : r.getParamList()) {
                    if (prr.getParamType() == 5) {
                        rulePrefix = Integer.valueOf(prr.getParam2());
                    } else if (prr.getParamType() == 20) {
                        ruleSuffix = Integer.valueOf(prr.getParam2());
                    }
                }
                // Percentage rules are tried first, so a code that matches both kinds is treated
                // as a percentage coupon.
                if (rulePrefix.intValue() == prefix.intValue() && ruleSuffix.intValue() == sufix.intValue()) {
                    couponsList[i].setCouponPriority(r.getPriority());
                    couponsList[i].setCouponType(IDiscount.DiscountType.RATE);
                    czyZnaleziony = true;
                    break;
                }
            }
            if (!czyZnaleziony) {
                for (IWebLoyaltyDiscountRule r : locWebRuleCouponValueRealization) {
                    Integer rulePrefix = 0;
                    Integer ruleSuffix = 0;
                    for (TWebParamDiscountRule prr : r.getParamList()) {
                        if (prr.getParamType() == 5) {
                            rulePrefix = Integer.valueOf(prr.getParam2());
                        } else if (prr.getParamType() == 20) {
                            ruleSuffix = Integer.valueOf(prr.getParam2());
                        }
                    }
                    if (rulePrefix.intValue() == prefix.intValue() && ruleSuffix.intValue() == sufix.intValue()) {
                        couponsList[i].setCouponPriority(r.getPriority());
                        couponsList[i].setCouponType(IDiscount.DiscountType.VALUE);
                        czyZnaleziony = true;
                        break;
                    }
                }
            }
        }
        //rozdzial na procentowe i kwotowe
        List<ISaleTransactionInfo.ILoyaltyDiscountCoupon> couponList = new ArrayList<>();
        Collections.addAll(couponList, couponsList);
        List<ISaleTransactionInfo.ILoyaltyDiscountCoupon> amountCouponList = new ArrayList<>();
        ISaleTransactionInfo.ILoyaltyDiscountCoupon percentCoupon = null;
        for (ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon : couponList) {
            if (coupon.getCouponType() != IDiscount.DiscountType.VALUE) {
                continue;
            }
            if (amountCouponList.isEmpty()) {
                amountCouponList.add(coupon);
                continue;
            }
            // A strictly lower priority number replaces the whole amount group, and an equal one
            // joins it. Priorities 3, 1, 1 leave two coupons of priority 1.
            if (amountCouponList.get(0).getCouponPriority() > coupon.getCouponPriority()) {
                //zamien
                amountCouponList.clear();
                amountCouponList.add(coupon);
            } else if (coupon.getCouponPriority() == amountCouponList.get(0).getCouponPriority()) {
                amountCouponList.add(coupon);
            }
            // This line is reached for every amount coupon after the first, so two or more amount
            // coupons raise the flag.
            locCzyNastapilaZmianaRegulKuponow = true;
        }
        for (ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon : couponList) {
            if (coupon.getCouponType() == null) {
                continue;
            }
            if (coupon.getCouponType() != IDiscount.DiscountType.RATE) {
                continue;
            }
            //zamiana procentowego
            if (percentCoupon == null) {
                percentCoupon = coupon;
                continue;
            }
            //jak priorytet mniejszy
            if (coupon.getCouponPriority() < percentCoupon.getCouponPriority()) {
                // A lower priority number replaces the kept percentage coupon. An equal priority
                // is settled by the coupon numbers below.
                percentCoupon = coupon;
            } else if (coupon.getCouponPriority() == percentCoupon.getCouponPriority()) {
                //sprawdzanie 5 cyfr przed ostatnia
                Integer newCouponNumber = Integer.valueOf(coupon.getCouponCode().substring(coupon.getCouponCode().length() - 6, coupon.getCouponCode().length() - 1));
                Integer oldCouponNumber = Integer.valueOf(percentCoupon.getCouponCode().substring(percentCoupon.getCouponCode().length() - 6, percentCoupon.getCouponCode().length() - 1));
                if (newCouponNumber.intValue() < oldCouponNumber.intValue()) {
                    percentCoupon = coupon;
                }
            }
            locCzyNastapilaZmianaRegulKuponow = true;
        }
        // When only one kind is present, that kind is returned without comparing priorities.
        if (percentCoupon == null) {
            //nie ma procentowego
            return amountCouponList.toArray(new ISaleTransactionInfo.ILoyaltyDiscountCoupon[amountCouponList.size()]);
        } else if (amountCouponList.isEmpty()) {
            //nie ma znow kwotowego
            return new ISaleTransactionInfo.ILoyaltyDiscountCoupon[]{percentCoupon};
        }
        //beda oba wiec trzeba porownac: amountCupon na [0] pos
        locCzyNastapilaZmianaRegulKuponow = true;
        // The percentage coupon wins only with a strictly lower priority number. On a tie the
        // amount coupons are returned.
        if (percentCoupon.getCouponPriority() < amountCouponList.get(0).getCouponPriority()) {
            //wygral procentowy
            return new ISaleTransactionInfo.ILoyaltyDiscountCoupon[]{percentCoupon};
        }
        //jak inaczej to wygral kwotowy
        return amountCouponList.toArray(new ISaleTransactionInfo.ILoyaltyDiscountCoupon[amountCouponList.size()]);
    }

    /**
     * Wraps each selected coupon one-to-one, keeping their order, for use by the rule
     * calculations.
     */
    private TPCLCouponCalculated[] createCouponCalculated(ISaleTransactionInfo.ILoyaltyDiscountCoupon[] coupon) {
        TPCLCouponCalculated[] kuponCalculated = new TPCLCouponCalculated[coupon.length];
        for (int i = 0; i < coupon.length; i++) {
            kuponCalculated[i] = new TPCLCouponCalculated(coupon[i]);
        }
        return kuponCalculated;
    }
    
    /**
     * On the rule-based path the changed-line indexes are ignored and the whole receipt is
     * recalculated.
     */
    @Override
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter aDiscountSetter, int[] aChangedLines) throws ELoyaltyException {
        if (aDiscountSetter.isEditorModeWydaniePrezentuFiskalnego()) {
            calculateWydaniePrezentuFiskalnego(aDiscountSetter);
        } else {
            if (locParams.isPCLoyaltyAvailable() || isRuleCalculateOnSubtotal) {
                newCalculateDiscount(aDiscountSetter,false);
            } else {
                oldCalculateDiscountChangedLines(aDiscountSetter, aChangedLines);
            }
        }
    }


    /**
     * A non-zero manual RATE on the receipt takes precedence. Otherwise the card's own rate is
     * returned, without thresholds or payment reductions.
     */
    @Override
    public INumber getDefaultDiscountRate() throws ELoyaltyException {
        if ((locManualDiscount.getType() == IDiscount.DiscountType.RATE) && (!locManualDiscount.getValue().isZero())) {
            //manualny z Input
            return locManualDiscount.getValue();
        } else {
            return locDiscount.getValue();
        }
    }


    /**
     * Chooses a points session. An additional customer session, when set, takes over completely.
     * Otherwise fiscal gift, gift issue and normal sale each get their own session type, with the
     * card's points and account ids.
     */
    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier aCredit, ISaleTransactionInfo aInput) {

        //jak dodatkowy system
        if (locAddCustSessionForPoints != null) {
            // An additional session that has not accepted the card, or that throws anything, gives
            // no points session; the problem is only logged.
            try {
                if (locAddCustSessionForPoints.isAccepted()) {
                    return locAddCustSessionForPoints.createPointsSession(aCredit, aInput);
                } //jak niezaakceptowany to punkty null
                else {
                    locLog.logEvent(Level.SEVERE, "Karta niezaakceptowana przez dodatkowy system do naliczania punktow");
                    return null;
                }

            } catch (Throwable ex) {
                locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
                return null;
            }
        }

        INumber executedLoyaltyPoints = TNumbersFactory.ZERO;
        UdrIdentifier accountId = null;
        UdrIdentifier accountMotherId = null;

        //nie ma dodatkowego systemu, wiec wykonaj normalnie
        if (locCard != null) {
            // Points are read by customer code only when a card exists. Without a card the count
            // stays zero.
            executedLoyaltyPoints = locDataProv.readPointsByCard(locCard.getCustomerCode());
            
            // Account ids are taken from the card only when customer accounts are supported.
            if (locParams.isSupportCustomerAccounts()) {
                //ID konta i ID konta matki
                accountId = locCard.getAccountId();
                accountMotherId = locCard.getAccountMotherId();
            }
        }

        //jesli zwrot paragonu i punkty zapisywane lokalnie przy zwrocie, to konta z transakcji
        if (aInput.isReceiptRefund() && locParams.isSaveLoyaltyPointsLocallyOnReceiptRefund()) {
            accountId = aInput.getAccountId();
            accountMotherId = aInput.getAccountMotherId();
        }

        // Fiscal gift mode sums the discounts of fiscal gift rules used on the receipt. With two
        // such rules at 12 and 8, the session gets 20.
        if (aInput.isEditorModeWydaniePrezentuFiskalnego()) {
            INumber rabattt = TNumbersFactory.ZERO;
            for (IPCLRuleUsed u : aInput.getUsedRules()) {
                if (u.getRuleType() == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu) {
                    rabattt = rabattt.add(u.getDiscount());
                }
            }
            return new TDefaultLoyaltyPointsSessionGiftFiscal(executedLoyaltyPoints,rabattt,locParams.isSupportCustomerAccounts());
        }

        // Gift issue mode receives the points rules and the account id, but no mother account id.
        if (aInput.isEditorModeWydaniePrezentu()) {
            return new TDefaultLoyaltyPointsSessionGiftIssue(aInput, locPointsRuleTab, executedLoyaltyPoints, accountId,locParams.isSupportCustomerAccounts());
        }

        return new TDefaultLoyaltyPointsSession(aInput, executedLoyaltyPoints, locZapisPunktowLokalnie, locPointsRuleTab, accountId, accountMotherId,locParams.isSupportCustomerAccounts(),locLog,locParams.isSaveLoyaltyPointsLocallyOnReceiptRefund());
    }

    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        // A fresh account info object is built on every call from the card, name, image base URL
        // and limit data.
        return new TDefaultLoyaltyAccountInfo(locCard, locName, locImgBaseUrl, locDataProv, locLimitInfo, locLog);
    }

    @Override
    public void receiptCompleted(boolean aFiscal, ISaleTransactionInfo aInput) {
        // Refund receipts never change the stored customer rate.
        if (aInput.isReceiptRefund()) {
            return;
        }

	//Tylko dla regul progowych
        if (locSesRegulyRabatoweAktywne && (locLastRule != null)) {
            //jesli trwała to zapisz do bazy
            if (locLastRule.isDiscountChangePermanent() && (locCard != null)) {
                // The rate of the last threshold rule is written to the customer's record only
                // when that rule is marked permanent and a card exists. Temporary rule rates are
                // dropped with the session.
                locDataProv.writeDiscountRate(locCard.getCustomerCode(), locLastRule.getDiscountRate());
            }
            //jak nietrwała to nic nie rob
        }
    }

    @Override
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter aDiscountSetter) {
        // A payment-form turn-off is cleared together with any reduction, and the receipt is
        // recalculated. The reduction alone is cleared only when no turn-off was set.
        if (locDiscountTurnedOff == true) {
            locDiscountTurnedOff = false;
            locDiscountReduction = TNumbersFactory.ZERO;
            try {
                // A limit exception during this recalculation is logged rather than rethrown, so
                // clearing the payment info always completes.
                calculateDiscount(aDiscountSetter);

            } catch (ELoyaltyException ex) {
                locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
            }
        }
        //jesli zresetowano uzyta forme platnosci to takze wyzeruj ilosc
        else if (locDiscountReduction.isPositive()) {
            // Recalculation runs only when something was actually cleared, so a repeated call does
            // nothing.
            locDiscountReduction = TNumbersFactory.ZERO;
            try {
                calculateDiscount(aDiscountSetter);

            } catch (ELoyaltyException ex) {
                locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Checks the used payment type against the restrictions. A forbidden rate discount turns the
     * discount off, unless the payment form code is listed as an exception. A reduction is kept
     * only if it is larger than the current one, and the receipt is recalculated only when
     * something changed.
     */
    @Override
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType aPaymentFormUsed, String pfCode, ILoyaltyDiscountSetter aDiscountSetter) {
        boolean zmiana = false;
        // Once turned off, no restriction is evaluated again until `clearUsedPaymentFormInfo`
        // runs.
        if (locDiscountTurnedOff == true) {//jesli wylaczone nie sprawdzaj juz nic wiecej
            return;
        }
        for (int i = 0; i < locForbiddenPaymentTypes.length; i++) {
            IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction pt = locForbiddenPaymentTypes[i];

            //sprawdz typ
            if (aPaymentFormUsed == pt.getType()) {
                //zakaz rabatu
                if (pt.isDiscountRateForbidden()) {
                    //wyjatki
                    if (isPfException(pfCode, pt.getExceptionsFromForbidden())) {
                        // A code listed as an exception ends the whole scan, so later restrictions
                        // for the same type are not checked.
                        break;
                    }

                    //zablokuj rabat
                    locDiscountTurnedOff = true;
                    //powiedz o zmianie
                    zmiana = true;
                    // The first matching prohibition ends the scan. Reduction entries, by
                    // contrast, keep the loop going.
                    break;
                }//jesli zmieniamy prog to zapamietaj nowy
                else if (pt.getDiscountRateReduction().isPositive()) {
                    // Only a larger reduction is kept. Matching reductions of 2 and 4 leave 4, and
                    // a later 3 changes nothing.
                    if (pt.getDiscountRateReduction().compareTo(locDiscountReduction) > 0) {
                        zmiana = true;
                        locDiscountReduction = pt.getDiscountRateReduction();
                    }

                }
            }

        }
        //przelicz jesli wykryte zmiany
        if (zmiana) {
            try {
                // Limit exceptions from the recalculation are logged, and the payment notification
                // itself does not fail.
                calculateDiscount(aDiscountSetter);
            } catch (ELoyaltyException ex) {
                locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
            }
        }

    }

    @Override
    public void transactionVerify(ISaleTransactionInfo aTransaction) throws ELoyaltyException {
        // Verification is delegated only when an additional customer session exists; otherwise
        // nothing is checked.
        if (locAddCustSessionForPoints != null) {
            locAddCustSessionForPoints.transactionVerify(aTransaction);
        }

    }

    /**
     * Runs the rule-based pass with `aPodsumowanie` true when that path applies. A loyalty
     * exception gives a negative result, and everything else, including skipping the pass, gives a
     * positive one.
     */
    @Override
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter aDiscountSetter) {
        try {
            if (locParams.isPCLoyaltyAvailable() || isRuleCalculateOnSubtotal) {
                newCalculateDiscount(aDiscountSetter,true);
            }
        } catch (ELoyaltyException e) 
        {
            e.printStackTrace();
            return new TLoyaltyReceiptSubtotalInfo(false, false, "");
        }
        return new TLoyaltyReceiptSubtotalInfo(true, false, "");
    }
    
    /**
     * A new manual discount of type `NONE` or zero also clears every manual line discount. A
     * positive value is marked as a receipt-wide amount discount, and zero or negative values keep
     * `NOT_DEFINED`.
     */
    @Override
    public void setManualDiscount(IDiscount aDiscount) throws ELoyaltyException {
        //czyszczenie rabatow reczny z linii
        if(aDiscount.getType()==IDiscount.DiscountType.NONE || aDiscount.getValue().isZero())
           locManualItemDiscount.clear();
        ILoyaltyDiscountSetter.DefaultDiscountFrom discountFrom=ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED;
        if(aDiscount.getValue().isPositive())  discountFrom=ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KWOTOWY_NA_CALY_PARAGON; 
        locManualDiscount = TDiscountFactory.createDiscountAdapter(aDiscount,discountFrom);
    }
        
    /**
     * Rate discounts are cleared only when PC Loyalty is available. Otherwise the call does
     * nothing.
     */
    @Override
    public void clearRateDiscounts(ILoyaltyDiscountSetter aDiscountSetter) throws ELoyaltyException {
        if(!locParams.isPCLoyaltyAvailable()) return;
        super.clearRateDiscounts(aDiscountSetter);
    }   

    /**
     * Online coupons and vouchers are never offered by this session.
     */
    @Override
    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
        return new ICouponsPmtCoupon[]{};
    }

    /**
     * Always reports the same discount rule.
     */
    @Override
    public boolean isTheSameDiscountRule() {
      return true;
    }

    /**
     * Rules are never reloaded on request, and the call always reports false.
     */
    @Override
    public boolean reloadDiscountRule() {
        return false;
    }

    /**
     * Once set, this session takes over points and transaction verification in
     * `createPointsSession` and `transactionVerify`.
     */
    public void setAddCustomerSessionForPoints(ILoyaltyCustomerSession customSession) {
        locAddCustSessionForPoints = customSession;
    }

    /**
     * Replaces the discount rules directly. If rules have not yet been read, the first non-empty
     * rule-based calculation with PC Loyalty available still runs `readRule` and overwrites this
     * array.
     */
    @Override
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] webRuleTab) {
       locWebRuleTab = webRuleTab;
    }
}
