/*
 * Runs one customer's loyalty session at the till against the PC-Loyalty rule set. It reads the
 * active rules, recalculates item discounts and coupon emissions each time the receipt changes,
 * and verifies the finished transaction with the service. newCalculateDiscount is the hub: it
 * clears earlier results, applies rule discounts using the entered coupons, then manual and card
 * discounts, then emission and cashier-notice rules, and publishes the results. setCouponsList and
 * addVoucher must verify coupons and vouchers before the calculation that should use them.
 * transactionTotalVerify sends the receipt online, reusing buffered request ids, or marks it for
 * offline sending.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import java.io.ByteArrayInputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.androshared.TAndroSharedTools;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtCouponAddionalInfo;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.coupons.pcl.TPCLVoucherCalcInfo;
import pl.com.galnolix.coupons.pcl.payments.EPCLoyaltyPaymentCalculatePointException;
import pl.com.galnolix.coupons.pcl.payments.TWebLoyaltyPaymentsFuntions;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyInterfaceException;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceDataProvider;
import pl.com.galnolix.pcloyaltyinterface.TPCLoyaltyRequestIdException;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCardEntry;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCoupon;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCouponEntry;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransInfoAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransInfoEntry;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransaction;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionCoupon;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionVoucher;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.image.TPosImage;
import pl.com.galnolix.retail.loyalty.ALoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IReceiptStatusNotify;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.retail.loyalty.IUsedNotifyRuleDesc;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyCheckerRule;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TNarzucanieRabatowZReguly;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponEmissionCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLoyaltyRuleOfflineCoupon;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleOffline;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.online.coupon.TPCLoyaltyRuleOnlineCoupon;
import pl.com.galnolix.retail.loyalty.pcl.online.rule.TPCLoyaltyRuleOnline;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDiscountForPoints;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFuntionsPeriodicity;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

public class TPCLoyaltyCustomerSession extends ALoyaltyCustomerSession implements ILoyaltyCustomerSession {

    /**
     * Set only by the full constructor. When true, newCalculatePosDiscount applies the card
     * discount and the product's additional discount, and the Regula_RabatZaPunkty case may apply
     * a points discount. The short constructor leaves it false.
     */
    private boolean locAcceptedOnline = false;
    /**
     * Rules walked in array order by the discount, emission and cashier-notice passes, and
     * searched by isContainsRuleRabatZaPunkty. It starts empty and is replaced by the full
     * constructor, by readRule on the first calculation, by reloadDiscountRule or by
     * setWebRuleTab.
     */
    private IWebLoyaltyDiscountRule[] locWebRuleTab = new IWebLoyaltyDiscountRule[0];
    /**
     * Card type used to read rules when the read type is BY_CARD_TYPE; it stays -1 unless the full
     * constructor sets it. That constructor takes an Integer, so a null argument throws
     * NullPointerException when it is unboxed into this int.
     */
    private int locCardType = -1;
    /**
     * Active amount-coupon realization rules. Offline amount-coupon emission receives them, and
     * verifyDiscountsCoupons matches entered codes against their parameters to type a coupon as
     * VALUE.
     */
    private IWebLoyaltyDiscountRule[] locWebRuleCouponValueRealization = new IWebLoyaltyDiscountRule[0];
    /**
     * Active percent-coupon realization rules. verifyDiscountsCoupons checks them before the
     * amount rules, so a code matching both kinds is typed RATE.
     */
    private IWebLoyaltyDiscountRule[] locWebRuleCouponPercentRealization = new IWebLoyaltyDiscountRule[0];
    /**
     * Holds at most one coupon, because the first emission loop stops at the first rule that
     * yields one. getCoupon and the emission status both read it.
     */
    private ICouponsPmtCoupon couponOfflineEm = null;
    /**
     * Coupon issued for points by transactionCouponForPointsEmission after the service answers.
     * Each recalculation clears it, and getCoupon returns it after any offline coupon.
     */
    private ICouponsPmtCoupon couponPointsEm = null;
    /**
     * addVoucher appends here only after a successful calculation, and removeVouchers empties it.
     * A non-empty array alone makes isTransactionSendOnline true, even without a card.
     */
    protected ILoyaltyDiscountSetter.IVoucherInfo[] vouchersRe = new ILoyaltyDiscountSetter.IVoucherInfo[0]; //bony wprowadzone w transakcji
    /**
     * Rebuilt by every emission pass. transactionVoucherEmission later fills code, dates and image
     * into these objects, matching service answers by coupon id.
     */
    protected ICouponsPmtCoupon[] vouchersEm = new ICouponsPmtCoupon[0]; //bony wyemitowane w transakcji
    //kupony online wyemitowane w transakcji
    protected ICouponsPmtCoupon[] couponsOnlineEm = new ICouponsPmtCoupon[0];
    //lista wprowadzonych kuponów rabatowych
    protected ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsOnlineRe = new ISaleTransactionInfo.ILoyaltyDiscountCoupon[0];
    /**
     * Offline discount coupons left after verifyDiscountsCoupons has typed and filtered them. They
     * become new calculation objects on every recalculation and feed the amount and percent coupon
     * realization rules.
     */
    protected ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsRe = new ISaleTransactionInfo.ILoyaltyDiscountCoupon[0];
    //wprowadzone kupony punktowe
    private ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsPointsRe = new ISaleTransactionInfo.ILoyaltyDiscountCoupon[0];
    //rabat za punkty wymieniony z serwisu - obliczony
    private TPCLoyaltyDiscountForPoints discountForPoints = new TPCLoyaltyDiscountForPoints(TNumbersFactory.ZERO, TNumbersFactory.ZERO, TUdrIdFactory.createIdFactory().createNullIdentifier());
    //przechowuje informacje o numerze żądania oraz transakcji w celu ponownego użycia
    private TPCLoyaltyPackageBuffer pcLoyaltyPackageBuffer = new TPCLoyaltyPackageBuffer();
    /**
     * Null until transactionVerify runs. createPointsSession passes the current value on, so it
     * reflects only the latest verification.
     */
    private TPCLoyaltyTransInfoPoints transInfoPoints = null;
    //kontroler kontaktu z serwisem lojalnościowym PC-Loyalty
    protected TPCLoyaltyOnlineControler pcLoyaltyOnlineController;
    private IPCLoyaltyServiceDataProvider locPCLDataProv = null;
    private boolean locIsShowCustomerName = false;
    protected boolean locIsPCLoyaltyAvailable = true;
    protected IRuleManager locRuleManager = null;
    protected boolean isWorkWithOtherSession = false;

    /**
     * Stores the collaborators and leaves the rule arrays empty until readRule runs on the first
     * calculation. isAcceptedOnline goes to the base class, not to locAcceptedOnline, so card and
     * product discounts stay off in sessions built only this way.
     */
    public TPCLoyaltyCustomerSession(ILoyaltyUserInterface loyaltyUserInterface, IEventJournal eventLog, IDefaultLoyaltyServiceDataProvider dataProv, ICouponsPmtPrinter couponPrinter, IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] ptdr, boolean isAcceptedOnline, boolean isClearDiscountOnZeroCardCode, Exception e, IRuleManager ruleMng, TPCLoyaltyOnlineControler pcLoyaltyOnlineCtroller, IPCLoyaltyServiceDataProvider pcLDataProv, boolean isShowCustomerName, IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType pcLoyaltyDiscountRuleRead) {
        super(loyaltyUserInterface, eventLog, dataProv, couponPrinter, ptdr, isAcceptedOnline, isClearDiscountOnZeroCardCode, e, pcLoyaltyDiscountRuleRead);
        locRuleManager = ruleMng;
        this.pcLoyaltyOnlineController = pcLoyaltyOnlineCtroller;
        locPCLDataProv = pcLDataProv;
        locIsShowCustomerName = isShowCustomerName;
    }

    /**
     * Builds a session whose card, discount, validity and rule arrays are already known.
     * isAcForPoints goes to the base class as its acceptance flag, isAcceptedOnline sets
     * locAcceptedOnline, and acceptedOnline sets locAccepted.
     */
    public TPCLoyaltyCustomerSession(ICustomerCard customerCard, ILoyaltyDiscountSetter.IDiscountWithFrom discount, IRuleManager ruleMng, IWebLoyaltyDiscountRule[] locWebRuleTab, IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType pcLoyaltyDiscountRuleRead, Integer cardType, boolean acceptedOnline, IDateTime validUntil, int defaultPriceLevel, boolean isAcceptedOnline, IWebLoyaltyDiscountRule[] locWebRuleCouponValueRealization, IWebLoyaltyDiscountRule[] locWebRuleCouponPercentRealization, IEventJournal eventLog, TPCLoyaltyOnlineControler pcLoyaltyOnlineCtroller, IDefaultLoyaltyServiceDataProvider dataProv, IPCLoyaltyServiceDataProvider pcLDataProv,
            ILoyaltyUserInterface loyaltyUserInterface, ICouponsPmtPrinter couponPrinter, IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] ptdr, boolean isAcForPoints, boolean isClearDiscountOnZeroCardCode, boolean isShowCustomerName) {
        this(loyaltyUserInterface, eventLog, dataProv, couponPrinter, ptdr, isAcForPoints, isClearDiscountOnZeroCardCode, null, ruleMng, pcLoyaltyOnlineCtroller, pcLDataProv, isShowCustomerName, pcLoyaltyDiscountRuleRead);
        locDefaultPriceLevel = defaultPriceLevel;
        locCard = customerCard;
        locDiscount = discount;
        locAccepted = acceptedOnline;
        locAcceptedOnline = isAcceptedOnline;
        locValidUntil = validUntil;
        this.locWebRuleTab = locWebRuleTab;
        locCardType = cardType;
        this.locWebRuleCouponValueRealization = locWebRuleCouponValueRealization;
        this.locWebRuleCouponPercentRealization = locWebRuleCouponPercentRealization;
        // Sorts the supplied array in place by ascending priority number, so the discount pass
        // meets the lowest number first; priorities 5, 1, 3 become 1, 3, 5. The caller's array is
        // the same object and is reordered too. This class does not sort arrays installed later.
        Arrays.sort(this.locWebRuleTab, new Comparator<IWebLoyaltyDiscountRule>() {
            public int compare(IWebLoyaltyDiscountRule arg0, IWebLoyaltyDiscountRule arg1) {
                if (arg0.getPriority() == arg1.getPriority()) {
                    return 0;
                } else if (arg0.getPriority() > arg1.getPriority()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        // Reads the customer name only when name display is on and the card has a non-empty code.
        // A null customer, or a failed read (which is printed), leaves locName unchanged.
        if (locIsShowCustomerName && locCard != null) {
            if (locCard.getCustomerCode().length() > 0) {
                try {
                    ICustomer customer = locDataProv.readCustomerByCard(locCard);
                    if (customer != null) {
                        locName = customer.getName();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts the offline coupon first and the points coupon second, skipping either when null, so
     * the result has zero to two entries.
     */
    public ICouponsPmtCoupon[] getCoupon() {
        ArrayList<ICouponsPmtCoupon> array = new ArrayList<ICouponsPmtCoupon>();
        if (couponOfflineEm != null) {
            array.add(couponOfflineEm);
        }
        if (couponPointsEm != null) {
            array.add(couponPointsEm);
        }
        return array.toArray(new ICouponsPmtCoupon[array.size()]);
    }

    /**
     * NONE empties all three arrays. ALL reads the main array using ruleSourceRead, and
     * BY_CARD_TYPE reads it by locCardType. Any other read type keeps the current main array but
     * still rereads both coupon-realization arrays. Every read is filtered to rules active now.
     */
    private void readRule() {
        if (locPCLoyaltyDiscountRuleRead == IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE) {
            locWebRuleTab = new IWebLoyaltyDiscountRule[]{};
            locWebRuleCouponValueRealization = new IWebLoyaltyDiscountRule[]{};
            locWebRuleCouponPercentRealization = new IWebLoyaltyDiscountRule[]{};
        } else {
            switch (locPCLoyaltyDiscountRuleRead) {
                case ALL:
                    locWebRuleTab = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebLoyaltyDiscountRules(ruleSourceRead));
                    break;
                case BY_CARD_TYPE:
                    locWebRuleTab = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locPCLDataProv.readWebLoyaltyDiscountRules(locCardType));
                    break;
                default:
                    break;
            }

            locWebRuleCouponValueRealization = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebLoyaltyDiscountRulesByRuleType(new IWebLoyaltyDiscountRule.WebLoyaltyRuleType[]{IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyRealizacja}, ruleSourceRead));
            locWebRuleCouponPercentRealization = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebLoyaltyDiscountRulesByRuleType(new IWebLoyaltyDiscountRule.WebLoyaltyRuleType[]{IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponProcentowyRealizacja}, ruleSourceRead));
        }
    }

    /**
     * Works in a fixed order: clear emitted coupons and earlier discounts, apply rule discounts
     * with the entered coupons, apply manual, card and product discounts, run emission and notice
     * rules, then publish the results. isSubtotal reaches every stage. Both rule stages are
     * skipped when isCalculateRule(isSubtotal) is false, leaving only the POS discount stage.
     */
    public void newCalculateDiscount(ILoyaltyDiscountSetter idb, boolean isSubtotal) throws ELoyaltyException {

        // An empty receipt returns before anything is reset, so emitted coupons and the
        // points-discount record keep their previous values.
        if (idb.getItemsCount() == 0) {
            return;
        }
        // Rules are loaded once per session, on the first non-empty calculation. After that only
        // reloadDiscountRule or setWebRuleTab change the main array.
        if (!isReadRule) {
            readRule();
            isReadRule = true;
        }
        // Only the value, used points and rejection flag are reset here. The expected value and
        // rule id, which the Regula_RabatZaPunkty case tests, are left as they were.
        discountForPoints.setDiscountValue(TNumbersFactory.ZERO);
        discountForPoints.setPointsUsed(TNumbersFactory.ZERO);
        discountForPoints.setDiscountRejected(false);
        idb.getStatusInfo().getInvalidCouponInformation().setMessage(null);
        // With isRuleCalculateOnSubtotal set, texts from the previous pass stay, and this pass's
        // rule texts are appended after them.
        if (!isRuleCalculateOnSubtotal) {
            idb.clearAdditionalTextEnd();
        }

        /* Na poczatek czysci wszystkie kupony jakie byly wyemitowane,
         * w przeciwnym wypadku jesli wyemitowano jakis kupon i nie zostal wydrukowany
         * a przy kolejnym przeliczeniu nie bedzie to kupon kwotowy bądź procentowy,
         * to wykryty zostanie jako wydrukowany, mimo iz nie bdzie go na wydruku
         */
        couponOfflineEm = null;
        couponPointsEm = null;
        vouchersEm = new ICouponsPmtCoupon[0];
        couponsOnlineEm = new ICouponsPmtCoupon[0];
        //Czyscimy wczesniej nalozony rabat
        if (!isRuleCalculateOnSubtotal && locEnableClearDiscount) {

            // Earlier discounts are reset only when clearing is enabled and rules are not
            // calculated on subtotal. Storno lines keep theirs. Recalculation is switched off for
            // the loop and back on after it, and locEnableClearDiscount is set true at the end of
            // every completed pass.
            idb.setTurnOffRecalculate(true);

            for (int i = 0; i < idb.getItemsCount(); i++) {
                if (!idb.isItemStorno(i)) {
                    idb.resetDiscount(i);
                }
            }
            idb.setTurnOffRecalculate(false);
        }
        // The used-rule list starts from what createNewRulesFromTransaction returns. The same
        // TPCLPruductUsedController instance is handed to both the rule stage and the POS stage.
        ArrayList<IPCLRuleUsed> usedRules = createNewRulesFromTransaction(idb);
        TPCLPruductUsedController pucl = new TPCLPruductUsedController(idb);
        // Entered coupons are turned into fresh calculation objects on every pass. Online and
        // points coupons copy their discount value; offline ones do not. These three arrays are
        // also what the coupon-realization status receives at the end.
        TPCLCouponCalculated[] couponCalculated = createCouponCalculated(couponsRe);
        TPCLCouponCalculated[] couponOnlineCalculated = createCouponOnlineCalculated(couponsOnlineRe);
        TPCLCouponCalculated[] couponPointsCalculated = createCouponOnlineCalculated(couponsPointsRe);
        if (isCalculateRule(isSubtotal)) {
            // Rule discounts run before newCalculatePosDiscount, which skips any line for which
            // isUsedWebRule is true.
            usedRules.addAll(newCalculatePcLoyaltyDiscountRule(isSubtotal, idb, pucl, couponCalculated, couponOnlineCalculated, couponPointsCalculated));
        }
        //Nakladanie rabatów recznych, z karty klienta i z towarow
        newCalculatePosDiscount(idb, isSubtotal, pucl);
        IUsedNotifyRuleDesc notyfyRuleUsed = null;
        if (isCalculateRule(isSubtotal)) {
            // Emission and notice rules run after all discount stages. The notice rule receives
            // the complete used-rule list, including the emission entries just added.
            usedRules.addAll(newCalculatePcLoyaltyEmissionRule(idb, isSubtotal));
            notyfyRuleUsed = newCalculatePcLoyaltyNotifyRule(idb, usedRules);
        }
        // Emission results reach the status only when the coupon printer is available. The ternary
        // passes couponOfflineEm through unchanged, null included.
        if (locCouponPrinter.isCouponPrinterAvailable()) {
            IReceiptStatusNotify.IReceiptStatusNotifyItemCouponEmission ce = idb.getStatusInfo().getCouponEmissionInformation();
            {
                ce.setCouponOffline(couponOfflineEm != null ? couponOfflineEm : null);
                ce.setCouponsOnLine(couponsOnlineEm);
                ce.setVoucherOnLine(vouchersEm);
            }
        }

        // A notice is published only in ICON or QUESTION mode. Any other mode, or no matching
        // rule, clears the cashier notice.
        if (notyfyRuleUsed != null && notyfyRuleUsed.getMode() == IUsedNotifyRuleDesc.NotifyRuleShowMode.ICON
                || notyfyRuleUsed != null && notyfyRuleUsed.getMode() == IUsedNotifyRuleDesc.NotifyRuleShowMode.QUESTION) {
            idb.getStatusInfo().getNotifyCashierInformation().setNotifyRuleDesc(notyfyRuleUsed);
        } else {
            idb.getStatusInfo().getNotifyCashierInformation().setNotifyRuleDesc(null);
        }

        // Publishes the coupon arrays, the points-discount record and the used rules.
        // locEnableClearDiscount then becomes true, so the next pass resets item discounts again.
        idb.getStatusInfo().getCouponRealizationInformation().setLoyaltyCouponCalculated(couponCalculated, couponOnlineCalculated, couponPointsCalculated);
        idb.getStatusInfo().getNotifyPcLPointDiscount().setDiscountForPoints(discountForPoints);
        idb.setUsedRules(usedRules);
        locEnableClearDiscount = true;
    }

    /**
     * Applies non-rule discounts line by line in this order: card rate plus product rate when
     * accepted online; product rate alone; receipt-wide manual rate or markup rate; per-line
     * manual markup rate or rate. Remaining lines are collected for a manual amount discount or
     * markup, which is spread over the receipt after the loop. An ELoyaltyException on a line is
     * logged and the loop goes on.
     */
    private void newCalculatePosDiscount(ILoyaltyDiscountSetter idb, boolean isSubtotal, TPCLPruductUsedController pucl) throws ELoyaltyException {
        //Recznie wprowadzony rabat
        boolean rabatKwotowy = false, narzutKwotowy = false, mamRabatProcentowy = false, mamNarzutProcentowy = false;

        // Only a positive manual discount counts. Its type sets at most one of the four flags; any
        // other type sets none.
        if (locManualDiscount.getValue().isPositive()) {
            if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) {
                rabatKwotowy = true;
            } else if (locManualDiscount.getType() == IDiscount.DiscountType.MARKUP_VALUE) {
                narzutKwotowy = true;
            } else if (locManualDiscount.getType() == IDiscount.DiscountType.RATE) {
                mamRabatProcentowy = true;
            } else if (locManualDiscount.getType() == IDiscount.DiscountType.MARKUP_RATE) {
                mamNarzutProcentowy = true;
            }
        }

        //Pozycje do rozlozenia rabatu/narzutu kwotowego, osobno z cena bazowa i z cena zmieniona
        ArrayList<TWebLoyalty.TProductPosition> listaTowarowCena = new ArrayList<TWebLoyalty.TProductPosition>();
        // Both lists are filled only while a manual amount discount or markup is active.
        ArrayList<TWebLoyalty.TProductPosition> listaTowarowInnaCena = new ArrayList<TWebLoyalty.TProductPosition>();
        for (int i = 0; i < idb.getItemsCount(); i++) {
            // Storno, return, prepaid and package lines, and lines already taken by a web rule,
            // are never changed. A line must also allow a price change or a card discount.
            if (!idb.isItemStorno(i) && !idb.isItemReturn(i) && !idb.isItemPrepaid(i)
                    && !idb.isItemPackage(i) && !idb.isUsedWebRule(i)) {
                boolean itemPriceChangeAllowed = idb.isItemPriceChangeAllowed(i);
                boolean itemDiscountForCardAllowed = idb.isItemDiscountForCardAllowed(i);
                if (itemPriceChangeAllowed || itemDiscountForCardAllowed) {
                    try {
                        INumber cMojRabat = TNumbersFactory.ZERO;
                        // The product's additional rate is read only when accepted online;
                        // otherwise cMojRabat stays zero, so the card discount is set on its own.
                        if (locAcceptedOnline) {
                            cMojRabat = idb.getItemProductAdditionalDiscount(i);
                        }
                        // Per-line manual discounts are keyed by the line's unique id written as a
                        // decimal string; a missing key gives null.
                        IDiscount iDiscount = locManualItemDiscount.get(Integer.toString(idb.getItemUniqueId(i)));

                        // Card and product rates are added and capped below 100. Card 15 plus
                        // product 90 gives 105, which is set as 99.99; card 15 plus product 5
                        // gives 20. With no product rate, the card discount object is set
                        // unchanged.
                        if (locAcceptedOnline && locDiscount.getValue().isPositive()) {
                            if (cMojRabat.isPositive()) {
                                INumber gm = locDiscount.getValue().add(cMojRabat);
                                if (gm.compareTo(TNumbersFactory.HUNDRED) >= 0) {
                                    gm = TNumbersFactory.createNumber("99.99");
                                }
                                idb.setDiscount(i, TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, gm));

                            } else {
                                idb.setDiscount(i, locDiscount);
                            }
                        } //W innym wypadku rabat ze wskazanej pozycji
                        else if (locAcceptedOnline && idb.getItemProductAdditionalDiscount(i).isPositive()) {
                            idb.setDiscount(i, TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, idb.getItemProductAdditionalDiscount(i)));
                        } //Jak jest rabat procentowy wprowadzony recznie to tylko ten jest uwzgledniony
                        else if (mamRabatProcentowy && itemPriceChangeAllowed) {
                            // The receipt-wide manual rate or markup rate wins over per-line
                            // manual discounts but needs itemPriceChangeAllowed. A line that
                            // allows only card discounts gets nothing from this stage when one of
                            // these is active.
                            idb.setDiscount(i, locManualDiscount);
                        } else if (mamNarzutProcentowy && itemPriceChangeAllowed) {
                            idb.setDiscount(i, locManualDiscount);
                        } else if (iDiscount != null && iDiscount.getType() == IDiscount.DiscountType.MARKUP_RATE
                                && iDiscount.getValue().isPositive() && itemPriceChangeAllowed) {
                            idb.setDiscount(i, iDiscount);

                        } else if (iDiscount != null && iDiscount.getType() == IDiscount.DiscountType.RATE
                                && iDiscount.getValue().isPositive() && itemPriceChangeAllowed) {
                            idb.setDiscount(i, iDiscount);
                        } else if (rabatKwotowy || narzutKwotowy) {
                            if (itemPriceChangeAllowed || itemDiscountForCardAllowed) {
                                TWebLoyalty.TProductPosition pp = new TWebLoyalty.TProductPosition(idb.getItemProductCode(i).getHashCode(), i, idb.getItemQuantity(i),
                                        idb.getPrice(i), idb.getItemBasePrice(i), idb.getItemBasePriceMin(i),
                                        idb.getItemValue(i), idb.getItemBaseValue(i), idb.getItemUUID(i), idb.isItemPriceOpenOrOnlyDiscountFromCard(i));
                                // Lines are split by comparing the current price with the base
                                // price. A line at 10.00 with base 10.00 goes to listaTowarowCena;
                                // a line at 8.00 with base 10.00 goes to listaTowarowInnaCena.
                                if (idb.getPrice(i).compareTo(idb.getItemBasePrice(i)) == 0) {
                                    listaTowarowCena.add(pp);
                                } else {
                                    listaTowarowInnaCena.add(pp);
                                }
                            }
                        }
                    } catch (ELoyaltyException ee) {
                        locLog.logEvent(Level.SEVERE, ee.getMessage(), ee);
                    }
                }
            }
        }
        // The manual amount is spread over the lines collected above. Only the discount variant
        // receives isSubtotal. A markup entered as 5.00 arrives as -5.00.
        if (rabatKwotowy) {
            TPCLoyaltyDefaultFunction.wykonajRabatKwotowyNaCalyParagon(idb, locManualDiscount.getValue(),
                    listaTowarowCena, listaTowarowInnaCena, isSubtotal);
        } else if (narzutKwotowy) {
            //narzut kwotowy przekazywany jest jako ujemna wartosc
            TPCLoyaltyDefaultFunction.wykonajNarzutKwotowyNaCalyParagon(idb, locManualDiscount.getValue().negate(),
                    listaTowarowCena, listaTowarowInnaCena);
        }
    }

    /**
     * Walks the rules in array order, computes each active rule's result and merges its used
     * rules. A rule adds its receipt-end text only when its result lists at least one used rule.
     * The walk stops after the first result that discounts all items, so later rules add nothing
     * to a fully discounted receipt.
     */
    public ArrayList<IPCLRuleUsed> newCalculatePcLoyaltyDiscountRule(boolean isSubtotal, ILoyaltyDiscountSetter ilds, TPCLPruductUsedController pucl, TPCLCouponCalculated[] couponCalculated, TPCLCouponCalculated[] couponOnlineCalculated, TPCLCouponCalculated[] couponPointsCalculated) {
        ArrayList<IPCLRuleUsed> usedRules = new ArrayList<IPCLRuleUsed>();
        TDaneObliczonePrzezRegule danePoRegule = null;
        TLoyaltyRuleCalculated loyaltyRuleCalculated = null;
        boolean rabatNaWszystkiePozycje = false;
        for (IWebLoyaltyDiscountRule wldr : locWebRuleTab) {
            // Activity is checked against the current time for each rule, on top of the filtering
            // done when rules were read.
            if (wldr.isActual(TDateTimeFactory.createDateTime())) {
                danePoRegule = null;
                loyaltyRuleCalculated = new TLoyaltyRuleCalculated();
                // A points coupon whose priority number is lower than this rule's is applied
                // before the rule; only the first entered points coupon's priority is compared.
                // Its result stays in loyaltyRuleCalculated unless the rule's case assigns one of
                // its own. If it covers all items, the rule is skipped and the walk ends after
                // merging.
                if (couponsPointsRe.length > 0 && couponsPointsRe[0].getCouponPriority() < wldr.getPriority()) {
                    loyaltyRuleCalculated = TPCLoyaltyRuleOnlineCoupon.obslugaKuponuPunktowego(ilds, pucl, couponPointsCalculated, null, isSubtotal, locLog);
                    rabatNaWszystkiePozycje = loyaltyRuleCalculated.isDiscountOnAllItems();
                }
                if (!rabatNaWszystkiePozycje) {
                    // Where a check exists, each case validates the rule's parameters first. A
                    // failed check leaves the fresh empty result, which merges nothing. Only
                    // Regula_Towary_plus_gratis returns item data, and that data is applied
                    // separately below.
                    switch (wldr.getType()) {
                        case Regula_Towary_plus_gratis:
                            if (TPCLoyaltyRuleOffline.checkTowaryPlusGratis(wldr, locLog)) {
                                danePoRegule = TPCLoyaltyRuleOffline.towaryPlusGratis(wldr, ilds, pucl, isSubtotal, locLog);
                            }
                            break;
                        case Regula_ZestawZaKwote:
                            if (TPCLoyaltyRuleOffline.checkZestawZaKwote(wldr)) {
                                loyaltyRuleCalculated = TPCLoyaltyRuleOffline.zestawZaKwote(wldr, ilds, pucl, usedRules, isSubtotal, locLog);
                            }
                            break;
                        case Regula_Wielopak:
                            if (TPCLoyaltyRuleOffline.checkWielopak(wldr, locLog)) {
                                loyaltyRuleCalculated = TPCLoyaltyRuleOffline.calculateWielopak(wldr, ilds, pucl, isSubtotal, locLog);
                            }
                            break;
                        case Regula_RabatOdIlosciTow:
                            if (TPCLoyaltyRuleOffline.checkRabatOdIlosci(wldr, locLog)) {
                                loyaltyRuleCalculated = TPCLoyaltyRuleOffline.rabatOdIlosci(wldr, ilds, pucl, isSubtotal, locLog);
                            }
                            break;
                        case Regula_KuponKwotowyRealizacja:
                            // Coupon realization cases run only when coupons of the matching kind
                            // were entered. The percent case uses only the first offline coupon.
                            if (couponCalculated.length > 0) {
                                loyaltyRuleCalculated = TPCLoyaltyRuleOfflineCoupon.obslugaKuponuKwotowegoOdParagonu(wldr, ilds, isSubtotal, pucl, couponCalculated, locLog);
                            }
                            break;
                        case Regula_KuponProcentowyRealizacja:
                            if (couponCalculated.length > 0) {
                                loyaltyRuleCalculated = TPCLoyaltyRuleOfflineCoupon.obslugaKuponuProcentowegoOdParagonu(wldr, ilds, pucl, couponCalculated[0]);
                            }
                            break;
                        case Regula_KuponKwotowyOnlineRealizacja:
                            if (couponOnlineCalculated.length > 0) {
                                loyaltyRuleCalculated = TPCLoyaltyRuleOnlineCoupon.obslugaKuponuKwotowegoOnline(wldr, ilds, pucl, couponOnlineCalculated, isSubtotal, locLog);
                            }
                            break;
                        case Regula_KuponPunktowy:
                            if (couponsPointsRe.length > 0) {
                                loyaltyRuleCalculated = TPCLoyaltyRuleOnlineCoupon.obslugaKuponuPunktowego(ilds, pucl, couponPointsCalculated, wldr, isSubtotal, locLog);
                                rabatNaWszystkiePozycje = loyaltyRuleCalculated.isDiscountOnAllItems();
                            }
                            break;
                        case Regula_RabatZaPunkty:
                            try {
                                if (locAcceptedOnline) {
                                    // The points discount applies only if the expected value is
                                    // positive, it was not rejected, and its rule id equals this
                                    // rule's. Any exception is printed, and the rule yields the
                                    // empty result.
                                    if (discountForPoints.getDiscountExpected().isPositive() && !discountForPoints.isDiscountRejected()
                                            && discountForPoints.getRuleId().compareUdr(wldr.getRuleId()) == 0) {
                                        loyaltyRuleCalculated = TPCLoyaltyRuleOnline.discountForPoints(wldr, discountForPoints, ilds, pucl, locLog);
                                    }
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                            break;
                        case Regula_Rabat_na_najtansze:
                            if (TPCLoyaltyRuleOffline.checkRabatNaNajtansze(wldr, locLog)) {
                                loyaltyRuleCalculated = TPCLoyaltyRuleOffline.rabatNaNajtansze(wldr, ilds, isSubtotal, pucl, locLog);
                            }
                            break;
                        case Regula_RabatOdWartosciPar:
                            if (TPCLoyaltyRuleOffline.checkRabatOdWartosciParagonu(wldr)) {
                                loyaltyRuleCalculated = TPCLoyaltyRuleOffline.rabatOdWartosciParagonu(wldr, ilds, isSubtotal, pucl, locLog);
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Gift data goes through narzucRabaty, which splits lines by discount value only
                // in subtotal mode and only when the setter allows splitting.
                if (danePoRegule != null) {

                    usedRules.addAll(TNarzucanieRabatowZReguly.narzucRabaty(danePoRegule, ilds,
                            isSubtotal && ilds.isSplitItemsByDiscountValue(), wldr, pucl));
                }
                if (loyaltyRuleCalculated != null) {
                    if (loyaltyRuleCalculated.getUsedRuleList().size() > 0) {
                        usedRules.addAll(loyaltyRuleCalculated.getUsedRuleList());
                        String tekstDopisany = wldr.getTextReceiptEnd();
                        if (tekstDopisany != null) {
                            ilds.addAdditionalTextEnd(tekstDopisany);
                        }
                    }
                    // Either this rule's result or an earlier points-coupon result covering all
                    // items ends the walk.
                    if (loyaltyRuleCalculated.isDiscountOnAllItems() || rabatNaWszystkiePozycje) {
                        break;
                    }
                }
            }
        }
        // Points coupons not yet absorbed by an all-items result get one more pass with no rule,
        // so they apply even when no rule with a higher priority number triggered them. Only used
        // rules are merged here; no receipt-end text is added.
        if (!rabatNaWszystkiePozycje && couponsPointsRe.length > 0) {
            loyaltyRuleCalculated = TPCLoyaltyRuleOnlineCoupon.obslugaKuponuPunktowego(ilds, pucl, couponPointsCalculated, null, isSubtotal, locLog);
            if (loyaltyRuleCalculated.getUsedRuleList().size() > 0) {
                usedRules.addAll(loyaltyRuleCalculated.getUsedRuleList());
            }
        }
        return usedRules;
    }

    /**
     * Makes two passes over the active rules. The first picks at most one offline coupon and stops
     * at the first rule that yields an emission, whether or not the printer is available. The
     * second collects every amount voucher and online amount coupon, taking the first emission and
     * used rule from each result when the printer is available.
     */
    public ArrayList<IPCLRuleUsed> newCalculatePcLoyaltyEmissionRule(ILoyaltyDiscountSetter ilds, boolean isSubtotal) {
        ArrayList<IPCLRuleUsed> usedRules = new ArrayList<IPCLRuleUsed>();
        TPCLCouponEmissionCalculated couponOfflineCalculated;

        for (IWebLoyaltyDiscountRule wldr : locWebRuleTab) {
            if (wldr.isActual(TDateTimeFactory.createDateTime())) {
                couponOfflineCalculated = new TPCLCouponEmissionCalculated();

                switch (wldr.getType()) {
                    case Regula_KuponKwotowyEmisja:
                        //Obsluga kuponu
                        if (TPCLoyaltyRuleOfflineCoupon.checkEmisjaKuponu(wldr)) {
                            couponOfflineCalculated = TPCLoyaltyRuleOfflineCoupon.emisjaKuponuKwotowegoOdParagonu(wldr, ilds, locWebRuleCouponValueRealization, locLog, locDataProv.getFirstDefaultCurrencyCode());
                        }
                        break;
                    case Regula_KuponProcentowyEmisja:
                        //Obsluga kuponu procentowego
                        if (TPCLoyaltyRuleOfflineCoupon.checkEmisjaKuponu(wldr)) {
                            couponOfflineCalculated = TPCLoyaltyRuleOfflineCoupon.emisjaKuponuProcentowegoOdParagonu(wldr, ilds, locWebRuleCouponPercentRealization, locLog, locDataProv.getFirstDefaultCurrencyCode());
                        }
                        break;
                    default:
                        break;
                }
                // Without a printer the coupon is only logged, and the loop still stops, so no
                // later offline emission rule is tried.
                if (couponOfflineCalculated.getCouponEmission().size() > 0) {
                    //dopuszczony jest tylko jeden kupon offlinowy
                    if (!locCouponPrinter.isCouponPrinterAvailable()) {
                        locLog.logEvent(Level.FINER, Messages.getInstance().getString("TPCLoyaltyService.Drukarka_fiskalna_nie_obsluguje_wydruku_kuponow"));
                    } else {
                        couponOfflineEm = couponOfflineCalculated.getCouponEmission().get(0);

                        usedRules.add(couponOfflineCalculated.getUsedRuleList().get(0));
                    }
                    break;
                }
            }
        }

        // These lists replace vouchersEm and couponsOnlineEm once the loop ends, so emissions from
        // a previous pass never carry over.
        ArrayList<ICouponsPmtCoupon> lCoupon = new ArrayList<ICouponsPmtCoupon>();
        ArrayList<ICouponsPmtCoupon> lCouponOnline = new ArrayList<ICouponsPmtCoupon>();
        for (IWebLoyaltyDiscountRule wldr : locWebRuleTab) {
            if (wldr.isActual(TDateTimeFactory.createDateTime())) {
                switch (wldr.getType()) {
                    case Regula_BonKwotowyEmisja:
                        if (TPCLoyaltyRuleOnlineCoupon.checkEmisjaBonu(wldr)) {
                            TPCLCouponEmissionCalculated couponOnlineCalculated = TPCLoyaltyRuleOnlineCoupon.emisjaBonuKwotowegoOdParagonu(wldr, ilds, locDataProv.getFirstDefaultCurrencyCode());
                            if (couponOnlineCalculated.getUsedRuleList().size() > 0) {
                                if (!locCouponPrinter.isCouponPrinterAvailable()) {
                                    locLog.logEvent(Level.FINER, Messages.getInstance().getString("TPCLoyaltyService.Drukarka_fiskalna_nie_obsluguje_wydruku_kuponow"));
                                } else {
                                    usedRules.add(couponOnlineCalculated.getUsedRuleList().get(0));
                                    lCoupon.add(couponOnlineCalculated.getCouponEmission().get(0));
                                }
                            }
                        }
                        break;
                    case Regula_KuponKwotowyOnlineEmisja:
                        //Obsluga kuponu kwotowego online
                        if (TPCLoyaltyRuleOfflineCoupon.checkEmisjaKuponu(wldr)) {
                            TPCLCouponEmissionCalculated couponOnlineCalculated = TPCLoyaltyRuleOnlineCoupon.emisjaKuponuKwotowegoOnlineOdParagonu(wldr, ilds, locDataProv.getFirstDefaultCurrencyCode(), locLog);
                            if (couponOnlineCalculated.getUsedRuleList().size() > 0) {
                                if (!locCouponPrinter.isCouponPrinterAvailable()) {
                                    locLog.logEvent(Level.FINER, Messages.getInstance().getString("TPCLoyaltyService.Drukarka_fiskalna_nie_obsluguje_wydruku_kuponow"));
                                } else {
                                    usedRules.add(couponOnlineCalculated.getUsedRuleList().get(0));
                                    lCouponOnline.add(couponOnlineCalculated.getCouponEmission().get(0));

                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        // The arrays are replaced even when empty, which transactionVoucherEmission and
        // transactionCouponEmission rely on to find this pass's objects by coupon id.
        vouchersEm = lCoupon.toArray((new ICouponsPmtCoupon[lCoupon.size()]));
        couponsOnlineEm = lCouponOnline.toArray((new ICouponsPmtCoupon[lCouponOnline.size()]));
        return usedRules;
    }

    /**
     * Returns the first non-null notice from an active cashier-notice rule, in array order, or
     * null when none yields one.
     */
    public IUsedNotifyRuleDesc newCalculatePcLoyaltyNotifyRule(ILoyaltyDiscountSetter ilds, ArrayList<IPCLRuleUsed> usedRules) {
        IUsedNotifyRuleDesc notifyRuleUsed = null;
        for (IWebLoyaltyDiscountRule wldr : locWebRuleTab) {
            if (wldr.isActual(TDateTimeFactory.createDateTime())) {
                if (wldr.getType() == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KomunikatDlaKasjera) {
                    notifyRuleUsed = TPCLoyaltyRuleOffline.komunikatDlaKasjera(wldr, ilds, usedRules, locLog);
                    if (notifyRuleUsed != null) {
                        return notifyRuleUsed;
                    }
                }
            }
        }
        return notifyRuleUsed;
    }

    //Przerabianie wprowadzonych kuponów na kupony do obliczen
    private TPCLCouponCalculated[] createCouponCalculated(ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsRe) {
        // Wraps each entered coupon without copying its discount value, which the offline
        // realization rules do not read from here.
        TPCLCouponCalculated[] coupon = new TPCLCouponCalculated[couponsRe.length];
        for (int i = 0; i < couponsRe.length; i++) {
            coupon[i] = new TPCLCouponCalculated(couponsRe[i]);
        }
        return coupon;
    }

    //Przerabianie wprowadzonych kuponów na kupony do obliczen, z wartoscia rabatu kuponu
    private TPCLCouponCalculated[] createCouponOnlineCalculated(ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsRe) {
        TPCLCouponCalculated[] coupon = new TPCLCouponCalculated[couponsRe.length];
        for (int i = 0; i < couponsRe.length; i++) {
            coupon[i] = new TPCLCouponCalculated(couponsRe[i]);
            // The discount value is copied so the online and points coupon rules know what each
            // coupon is worth.
            coupon[i].setValue(couponsRe[i].getDiscount().getValue());
        }
        return coupon;
    }

    /**
     * In fiscal-present editor mode the online controller does the calculation; any other mode
     * runs a full recalculation outside subtotal mode.
     */
    public void calculateDiscount(ILoyaltyDiscountSetter idb) throws ELoyaltyException {
        if (idb.isEditorModeWydaniePrezentuFiskalnego()) {
            calculateFiscalPresent(idb);
        } else {
            newCalculateDiscount(idb, false);
        }
    }

    /**
     * Requires locCard, because its code is read without a null check; an empty receipt returns
     * before that.
     */
    private void calculateFiscalPresent(ILoyaltyDiscountSetter idb) throws ELoyaltyException {
        if (idb.getItemsCount() == 0) {
            return;
        }
        pcLoyaltyOnlineController.calculateFiscalPresent(locCard.getCustomerCodeWithoutLeadingZeros(), idb);
    }

    /**
     * Routes each coupon by its code: 13 characters starting 991 or 16 starting 891 go to points;
     * 13 starting 993 or 16 starting 893 go to online; anything else is an offline discount
     * coupon. Online codes are de-duplicated here, while points codes are de-duplicated later by
     * map key. All three lists are emptied first.
     */
    public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo couponInfo) {
        //Uwzgledniac tylko kupony, ktore potem zostaly poprawnie zweryfikowane
        clearCoupons();
        ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> listPointsCoupon = new ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon>();
        ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> listCoupon = new ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon>();
        ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> listOnlineDiscountCoupon = new ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon>();
        // Holds online codes already taken, so the first entry of a repeated code wins.
        HashSet<String> couponNumbers = new HashSet<String>();
        for (int i = 0; i < couponInfo.getCoupons().length; i++) {
            String couponNumber = couponInfo.getCoupons()[i].getCouponCode();
            if (checkIsPointCoupon(couponNumber)) {
                listPointsCoupon.add(couponInfo.getCoupons()[i]);
            } else if (checkIsOnlineCoupon(couponNumber)) {
                if (!couponNumbers.contains(couponNumber)) {
                    listOnlineDiscountCoupon.add(couponInfo.getCoupons()[i]);
                    couponNumbers.add(couponNumber);
                }
            } else {
                listCoupon.add(couponInfo.getCoupons()[i]);
            }
        }

        // Each kind is verified only when present. Because clearCoupons ran first, a kind with no
        // entries ends empty rather than keeping earlier coupons.
        if (listCoupon.size() > 0) {
            couponsRe = verifyDiscountsCoupons(listCoupon.toArray(new ISaleTransactionInfo.ILoyaltyDiscountCoupon[listCoupon.size()]));
        }
        if (listPointsCoupon.size() > 0) {
            couponsPointsRe = verifyPointsCoupons(listPointsCoupon.toArray(new ISaleTransactionInfo.ILoyaltyDiscountCoupon[listPointsCoupon.size()]));
        }
        if (listOnlineDiscountCoupon.size() > 0) {
            couponsOnlineRe = verifyOnlineCoupons(listOnlineDiscountCoupon.toArray(new ISaleTransactionInfo.ILoyaltyDiscountCoupon[listOnlineDiscountCoupon.size()]));
        }
    }

    /**
     * 9911234567890 (13 characters) is a points code. 8911234567890 is not, because the 891 prefix
     * needs 16 characters.
     */
    private boolean checkIsPointCoupon(String couponNumber) {
        if (couponNumber.length() == 13 && couponNumber.substring(0, 3).equals("991")) {
            return true;
        } else if (couponNumber.length() == 16 && couponNumber.substring(0, 3).equals("891")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same length rule as the points check: 13 characters with 993, or 16 characters with 893.
     */
    private boolean checkIsOnlineCoupon(String couponNumber) {
        if (couponNumber.length() == 13 && couponNumber.substring(0, 3).equals("993")) {
            return true;
        } else if (couponNumber.length() == 16 && couponNumber.substring(0, 3).equals("893")) {
            return true;
        } else {
            return false;
        }
    }

    private void clearCoupons() {
        couponsRe = new ISaleTransactionInfo.ILoyaltyDiscountCoupon[]{};
        couponsPointsRe = new ISaleTransactionInfo.ILoyaltyDiscountCoupon[]{};
        couponsOnlineRe = new ISaleTransactionInfo.ILoyaltyDiscountCoupon[]{};
    }

    /**
     * Needs the service online and a card; otherwise the cashier is told and nothing is kept.
     * Sixteen-character codes starting 891 pass the local check directly. Other codes must equal
     * calculateEAN13Sum of their first twelve characters, and codes that fail are reported as
     * invalid. Accepted codes go to the service, and only those sharing the lowest priority number
     * survive: priorities 2, 1, 1 keep the two with 1.
     */
    private ISaleTransactionInfo.ILoyaltyDiscountCoupon[] verifyPointsCoupons(ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsTabRe) {
        if (!pcLoyaltyOnlineController.isPCLoyaltyOnline()) {
            locLoyaltyUserInterface.showInfoMessage("Uwaga",
                    "Obsługa kuponów punktowych, wymaga połączenia online z serwisem lojalnościowym PC-Loyalty. Bez połączenia z serwisem PC-Loyalty kupony nie zostaną wykorzystane. ");
            return new ISaleTransactionInfo.ILoyaltyDiscountCoupon[]{};
        }
        if (locCard == null) {
            locLoyaltyUserInterface.showInfoMessage("Uwaga",
                    "Obsługa kuponów punktowych, wymaga przypisania karty. Bez przypisania karty, kupony punktowe nie zostaną wykorzystane. ");
            return new ISaleTransactionInfo.ILoyaltyDiscountCoupon[]{};
        }

        // Keyed by code, so a code entered twice is sent once.
        HashMap<String, ISaleTransactionInfo.ILoyaltyDiscountCoupon> couponPoints = new HashMap<String, ISaleTransactionInfo.ILoyaltyDiscountCoupon>();
        HashSet<String> couponsInfo = new HashSet<String>();
        for (int i = 0; i < couponsTabRe.length; i++) {
            String couponCode = couponsTabRe[i].getCouponCode();
            if (couponCode.length() == 16 && couponCode.startsWith("891")) {
                couponPoints.put(couponCode, couponsTabRe[i]);
            } else if (TTools.calculateEAN13Sum(couponCode.substring(0, 12)).equals(couponCode)) {
                couponPoints.put(couponCode, couponsTabRe[i]);
            } else {
                couponsInfo.add(couponCode);
            }
        }
        HashSet<String> couponsVerify = new HashSet<String>();
        ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> startupCoupons = new ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon>();
        if (couponPoints.size() > 0) {
            // Any exception from the service check is dropped, leaving the accepted list empty, so
            // no points coupon is used for this entry.
            try {
                String cardCode = "";
                if (locCard != null) {
                    cardCode = locCard.getCustomerCodeWithoutLeadingZeros();
                } else {
                    cardCode = getAccountInfo().getCustomerCardCode();
                }
                startupCoupons = pcLoyaltyOnlineController.checkCouponPoints(cardCode, couponPoints, couponsVerify);
            } catch (Exception ee) {

            }
        }
        // For an empty list priority stays null, and the filter loop below does not run.
        Integer priority = null;
        for (ISaleTransactionInfo.ILoyaltyDiscountCoupon product : startupCoupons) {
            if (priority == null || product.getCouponPriority() < priority) {
                priority = product.getCouponPriority();
            }
        }
        // Coupons with any other priority are collected so the cashier is told they were not
        // taken.
        HashSet<String> obcyPriorytet = new HashSet<String>();
        ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> startupCouponsTemp = new ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon>();
        for (ISaleTransactionInfo.ILoyaltyDiscountCoupon product : startupCoupons) {
            if (product.getCouponPriority() == priority) {
                startupCouponsTemp.add(product);
            } else {
                obcyPriorytet.add(product.getCouponCode());
            }
        }
        startupCoupons = startupCouponsTemp;
        TPCLoyaltyServiceMessage.showInvalidCouponsInfo(couponsInfo, couponsVerify, obcyPriorytet, locLoyaltyUserInterface);
        // After filtering, all kept coupons share one priority, so the comparator returns 0 for
        // every pair and the stable sort keeps the service's order.
        Collections.sort(startupCoupons, new TCouponsValueComparator());
        return startupCoupons.toArray(new ISaleTransactionInfo.ILoyaltyDiscountCoupon[startupCoupons.size()]);
    }

    /**
     * Needs the service online; otherwise the cashier is told and nothing is kept. The whole
     * entered array goes to the controller's verifyOnlineCoupons, and whatever it returns is kept.
     */
    private ISaleTransactionInfo.ILoyaltyDiscountCoupon[] verifyOnlineCoupons(ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsTabRe) {
        if (!pcLoyaltyOnlineController.isPCLoyaltyOnline()) {
            locLoyaltyUserInterface.showInfoMessage("Uwaga",
                    "Obsługa kuponów rabatowych, wymaga połączenia online z serwisem lojalnościowym PC-Loyalty. Bez połączenia z serwisem PC-Loyalty kupony nie zostaną wykorzystane. ");
            return new ISaleTransactionInfo.ILoyaltyDiscountCoupon[]{};
        }

        HashMap<String, ISaleTransactionInfo.ILoyaltyDiscountCoupon> couponPoints = new HashMap<String, ISaleTransactionInfo.ILoyaltyDiscountCoupon>();
        HashSet<String> couponsInfo = new HashSet<String>();
        for (int i = 0; i < couponsTabRe.length; i++) {
            String couponCode = couponsTabRe[i].getCouponCode();
            if (couponCode.length() == 16 && couponCode.startsWith("891")) {
                couponPoints.put(couponCode, couponsTabRe[i]);
            } else if (TTools.calculateEAN13Sum(couponCode.substring(0, 12)).equals(couponCode)) {
                couponPoints.put(couponCode, couponsTabRe[i]);
            } else {
                couponsInfo.add(couponCode);
            }
        }

        HashSet<String> couponsVerify = new HashSet<String>();
        ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> startupCoupons = new ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon>();
        if (couponsTabRe.length > 0) {
            startupCoupons = pcLoyaltyOnlineController.verifyOnlineCoupons(couponsTabRe, couponsVerify);

        }
        // Only couponsVerify is passed to the message; the other two sets are empty.
        TPCLoyaltyServiceMessage.showInvalidCouponsInfo(new HashSet<String>(), couponsVerify, new HashSet<String>(), locLoyaltyUserInterface);
        return startupCoupons.toArray(new ISaleTransactionInfo.ILoyaltyDiscountCoupon[startupCoupons.size()]);
    }

    /**
     * Gives each offline coupon a type and priority from the realization rules, then keeps either
     * one percent coupon or a group of equal-priority value coupons. A warning with the resulting
     * discount is shown whenever more than one coupon was in play.
     */
    private ISaleTransactionInfo.ILoyaltyDiscountCoupon[] verifyDiscountsCoupons(ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsTabRe) {
        int i;

        // Codes shorter than seven characters are skipped and keep their existing type and
        // priority, so they stay out of the result unless already typed.
        for (i = 0; i < couponsTabRe.length; i++) {
            if (couponsTabRe[i].getCouponCode().length() < 7) {
                continue;
            }
            // For code 1230045…, prefix is 123 and forIndex is 45. Integer.valueOf throws
            // NumberFormatException when these characters are not digits, and the exception leaves
            // the method.
            Integer prefix = Integer.valueOf(couponsTabRe[i].getCouponCode().substring(0, 3));
            Integer forIndex = Integer.valueOf(couponsTabRe[i].getCouponCode().substring(3, 7));
            Integer param1RuleCompare, param2RuleCompare;
            boolean couponPercentExists = false;
            for (IWebLoyaltyDiscountRule rule : locWebRuleCouponPercentRealization) {
                // The first three characters are compared with param type 5's second parameter,
                // and characters four to seven with param type 20's. A missing parameter counts as
                // zero.
                param1RuleCompare = 0;
                param2RuleCompare = 0;
                for (TWebParamDiscountRule wldr : rule.getParamList()) {
                    switch (wldr.getParamType()) {
                        case 5:
                            param1RuleCompare = Integer.valueOf(wldr.getParam2());
                            break;
                        case 20:
                            param2RuleCompare = Integer.valueOf(wldr.getParam2());
                            break;
                        default:
                            continue;
                    }
                }
                if (param1RuleCompare.intValue() == prefix.intValue()
                        && param2RuleCompare.intValue() == forIndex.intValue()) {
                    couponsTabRe[i].setCouponPriority(rule.getPriority());
                    couponsTabRe[i].setCouponType(IDiscount.DiscountType.RATE);
                    couponPercentExists = true;
                    break;
                }
            }
            // Amount rules are searched only when no percent rule matched. A match sets the rule's
            // priority and type VALUE.
            if (!couponPercentExists) {
                for (IWebLoyaltyDiscountRule rule : locWebRuleCouponValueRealization) {
                    param1RuleCompare = 0;
                    param2RuleCompare = 0;
                    for (TWebParamDiscountRule wldr : rule.getParamList()) {
                        switch (wldr.getParamType()) {
                            case 5:
                                param1RuleCompare = Integer.valueOf(wldr.getParam2());
                                break;
                            case 20:
                                param2RuleCompare = Integer.valueOf(wldr.getParam2());
                                break;
                            default:
                                continue;
                        }
                    }
                    if (param1RuleCompare.intValue() == prefix.intValue()
                            && param2RuleCompare.intValue() == forIndex.intValue()) {
                        couponsTabRe[i].setCouponPriority(rule.getPriority());
                        couponsTabRe[i].setCouponType(IDiscount.DiscountType.VALUE);
                        boolean couponValueExists = true;
                        break;
                    }
                }
            }
        }
        ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> couponsVoucherTabRe = new ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon>();
        Collections.addAll(couponsVoucherTabRe, couponsTabRe);
        ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> couponsVoucherTabRe2 = new ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon>();
        ISaleTransactionInfo.ILoyaltyDiscountCoupon percentageCoupon = null;
        boolean ostrzezenie = false;
        // Among value coupons, the lowest priority number wins. A lower number restarts the group,
        // an equal one joins it, and a higher one is dropped: priorities 3, 2, 2 end as the two
        // 2s. Any value coupon after the first sets the warning.
        for (ISaleTransactionInfo.ILoyaltyDiscountCoupon c : couponsVoucherTabRe) {
            if (c.getCouponType() == IDiscount.DiscountType.VALUE) {

                if (!couponsVoucherTabRe2.isEmpty()) {
                    if (couponsVoucherTabRe2.get(0).getCouponPriority() > c.getCouponPriority()) {
                        couponsVoucherTabRe2.clear();
                        couponsVoucherTabRe2.add(c);
                    } else {
                        if (c.getCouponPriority() == couponsVoucherTabRe2.get(0).getCouponPriority()) {
                            couponsVoucherTabRe2.add(c);
                        }
                    }
                    ostrzezenie = true;
                } else {
                    couponsVoucherTabRe2.add(c);
                }
            }
        }

        // One percent coupon is kept: the lowest priority number, with ties going to the smaller
        // number formed by the five characters before the last one. Any percent coupon after the
        // first sets the warning.
        for (ISaleTransactionInfo.ILoyaltyDiscountCoupon c : couponsVoucherTabRe) {
            if (c.getCouponType() != null
                    && c.getCouponType() == IDiscount.DiscountType.RATE) {
                if (percentageCoupon == null) {
                    percentageCoupon = c;
                    continue;
                }
                //Przy rownym priorytecie wybierany jest kupon o nizszym numerze
                if (c.getCouponPriority() < percentageCoupon.getCouponPriority()) {
                    percentageCoupon = c;
                } else if (c.getCouponPriority() == percentageCoupon.getCouponPriority()) {
                    if (Integer.valueOf(c.getCouponCode().substring(c.getCouponCode().length() - 6, c.getCouponCode().length() - 1)) < Integer.valueOf(percentageCoupon.getCouponCode().substring(percentageCoupon.getCouponCode().length() - 6, percentageCoupon.getCouponCode().length() - 1))) {
                        percentageCoupon = c;
                    }
                }
                ostrzezenie = true;
            }
        }
        // With both kinds present, the percent coupon wins only with a strictly lower priority
        // number; percent 2 against value coupons at 2 keeps the value group. Both kinds together
        // always raise the warning. With neither kind the result is an empty array.
        ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsTabReUsed = null;
        if (percentageCoupon == null) {
            couponsTabReUsed = couponsVoucherTabRe2.toArray(new ISaleTransactionInfo.ILoyaltyDiscountCoupon[couponsVoucherTabRe2.size()]);
        } else {
            if (couponsVoucherTabRe2.isEmpty()) {
                couponsTabReUsed = new ISaleTransactionInfo.ILoyaltyDiscountCoupon[]{percentageCoupon};
            } else {
                ostrzezenie = true;
                if (percentageCoupon.getCouponPriority() < couponsVoucherTabRe2.get(0).getCouponPriority()) {
                    couponsTabReUsed = new ISaleTransactionInfo.ILoyaltyDiscountCoupon[]{percentageCoupon};
                } else {
                    couponsTabReUsed = couponsVoucherTabRe2.toArray(new ISaleTransactionInfo.ILoyaltyDiscountCoupon[couponsVoucherTabRe2.size()]);
                }
            }
        }
        // The message shows the discount calculateCouponDiscountInfo computes for the coupons
        // finally kept.
        if (ostrzezenie) {
            locLoyaltyUserInterface.showInfoMessage(Messages.getInstance().getString("TPCLoyaltyService.Uwaga"),
                    Messages.getInstance().getString("TPCLoyaltyService.W_przypadku_zarejestreowania_2_lub_wiecej_regul_zostanie_naliczony_rabat_centralnie")
                    + "!\n\n"
                    + Messages.getInstance().getString("TPCLoyaltyService.Dla_aktualnie_wczytanych_rabat_wyniesie")
                    + " " + TPCLoyaltyRuleOfflineCoupon.calculateCouponDiscountInfo(couponsTabReUsed)
            );
        }
        return couponsTabReUsed;
    }

    /* Sortuje kupony malejaco wg priorytetu
     */
    private class TCouponsValueComparator implements java.util.Comparator<ISaleTransactionInfo.ILoyaltyDiscountCoupon> {

        /**
         * Higher priority numbers sort first: priorities 1, 3, 2 become 3, 2, 1.
         */
        public int compare(ISaleTransactionInfo.ILoyaltyDiscountCoupon iCoupon1, ISaleTransactionInfo.ILoyaltyDiscountCoupon iCoupon2) {
            return iCoupon1.getCouponPriority() > iCoupon2.getCouponPriority() ? -1
                    : iCoupon1.getCouponPriority() == iCoupon2.getCouponPriority() ? 0 : 1;
        }

    }

    /**
     * The changed-line indexes are not used; the receipt is recalculated in full, as in
     * calculateDiscount.
     */
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter idb, int[] zmienioneRekordy) throws ELoyaltyException {
        if (idb.isEditorModeWydaniePrezentuFiskalnego()) {
            calculateFiscalPresent(idb);
        } else {
            newCalculateDiscount(idb, false);
        }
    }

    /**
     * udrId and receipt are ignored. The session gets the points record from the last
     * verification, which is null if transactionVerify has not run.
     */
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier udrId, ISaleTransactionInfo receipt) {
        return new TPCLoyaltyPointsSesssion(transInfoPoints);
    }

    /**
     * Builds a new account-info object on every call from the controller, data provider, card and
     * cached name.
     */
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        return new TPCLoyaltyAccountInfo(pcLoyaltyOnlineController, locDataProv, locCard, locName);
    }

    public boolean isAcceptedOnline() {
        return locAcceptedOnline;
    }

    /**
     * The points record is reset first, so a refund or a receipt that is not sent reports an empty
     * one. In fiscal-present mode with a card, the controller's own verification is used, and a
     * null result keeps the empty record.
     */
    public void transactionVerify(ISaleTransactionInfo receipt) throws ELoyaltyException {
        transInfoPoints = new TPCLoyaltyTransInfoPoints();
        if (receipt.isReceiptRefund()) {
            return;
        }
        if (receipt.isEditorModeWydaniePrezentuFiskalnego()) {
            if (locCard != null) {
                TPCLoyaltyTransInfoPoints tip = pcLoyaltyOnlineController.transactionTotalFiscalPresentVerify(locCard.getCustomerCodeWithoutLeadingZeros(), receipt, pcLoyaltyPackageBuffer);
                if (tip != null) {
                    transInfoPoints = tip;
                }
            }
        } else {
            // Other receipts go to the service only when they are saved as receipts and
            // isTransactionSendOnline allows it.
            if (receipt.isSaveAsReceipt() && isTransactionSendOnline(receipt)) {
                transactionTotalVerify(receipt);
            }
        }
    }

    /**
     * Returns false only when there is no card code and all four voucher and online-coupon arrays
     * are empty; any one of them makes the transaction go.
     */
    public boolean isTransactionSendOnline(ISaleTransactionInfo receipt) {
        return (!(receipt.getCustomerCard().length() == 0
                && vouchersEm.length == 0
                && vouchersRe.length == 0
                && couponsOnlineEm.length == 0
                && couponsOnlineRe.length == 0));
    }

    /**
     * First finds which online-only features the receipt uses: points coupon, points discount,
     * online amount coupon, voucher or points payment.
     */
    private void transactionTotalVerify(ISaleTransactionInfo receipt) throws ELoyaltyException {
        boolean mamPlatnosciPunktami = receipt.getPCLoyaltyPointPayments().size() > 0;
        boolean mamKuponPunktowy = isTransactionUsedDiscount(receipt, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponPunktowy);
        boolean mamRabatZaPunkty = isTransactionUsedDiscount(receipt, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatZaPunkty);
        boolean mamKuponOnline = isTransactionUsedDiscount(receipt, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyOnlineRealizacja);
        boolean mamBonPrezent = isTransactionUsedVoucher(receipt);
        // If any such feature is used, a connection is attempted. Still offline, it throws with
        // the message for the first matching feature in the order tested.
        if (mamKuponPunktowy || mamRabatZaPunkty || mamBonPrezent || mamPlatnosciPunktami || mamKuponOnline) {
            pcLoyaltyOnlineController.connectToPCLService();
            if (!pcLoyaltyOnlineController.locPcLoyaltyOffLineThread.isServiceOnline()) {
                if (mamKuponPunktowy) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie kuponów punktowych serwisu PC-Loyalty wymaga połączenia online.");
                } else if (mamRabatZaPunkty) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie rabatów za punkty z serwisu PC-Loyalty wymaga wymaga połączenia online.");
                } else if (mamBonPrezent) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie bonów serwisu PC-Loyalty wymaga połączenia online.");
                } else if (mamPlatnosciPunktami) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Płatność punktami wymaga połączenia online.");
                } else if (mamKuponOnline) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie kuponów kwotowych online serwisu PC-Loyalty wymaga połączenia online.");
                }
            }
            // The card's current points must equal the points the discount was computed from;
            // computed with 500 while the card now shows 450 throws. Every failure here, the
            // mismatch included, is rethrown as an ELoyaltyException with only the message.
            if (mamRabatZaPunkty) {
                try {
                    String cardCode = "";
                    if (locCard != null) {
                        cardCode = locCard.getCustomerCodeWithoutLeadingZeros();
                    } else {
                        cardCode = receipt.getCustomerCard();
                    }
                    TRPCLCardEntry ce = pcLoyaltyOnlineController.readCardInfoFromService(cardCode);
                    INumber iloscAktulnychPunktowNaKarcie = ce.getPoints();
                    if (iloscAktulnychPunktowNaKarcie.compareTo(discountForPoints.getPointsAvailable()) != 0) {
                        throw new ELoyaltyException("Obecna liczba punktów na karcie jest inna niż ilość punktów, która została wzięta do przeliczenia rabatów z reguły: rabat za punkty.\nNależy usunąć rabat za punkty, a następnie wprowadzić ten rabat ponownie.");
                    }
                } catch (Exception ee) {
                    throw new ELoyaltyException(ee.getMessage());
                }
            }
        }

        // The online state is read again after the connection attempt. Only the online path clears
        // the receipt's request id.
        boolean polaczenieZaOnline = pcLoyaltyOnlineController.locPcLoyaltyOffLineThread.isServiceOnline();
        INumber requestId = null;
        transInfoPoints = new TPCLoyaltyTransInfoPoints();
        boolean przejdizOffline = false;
        if (polaczenieZaOnline) {
            try {
                locLog.logEvent(Level.FINER, "-> transactionTotalVerify() [ONLINE]");
                String numerDokumentu = locPCLDataProv.prepareDocNumber(receipt);

                // The offline thread is paused for the online exchange and resumed in finally on
                // every path, rethrown exceptions included.
                pcLoyaltyOnlineController.locPcLoyaltyOffLineThread.pause(true);

                String cardCode = "";
                if (locCard != null) {
                    cardCode = locCard.getCustomerCodeWithoutLeadingZeros();
                } else {
                    cardCode = receipt.getCustomerCard();
                }
                TRPCLTransaction transakcjaOnline = pcLoyaltyOnlineController.prepareTransactionOnline(receipt, cardCode, numerDokumentu, vouchersEm,
                        couponsOnlineEm, discountForPoints.getPointsAvailable());

                // If the new transaction compares equal to the last one sent, the buffered
                // transaction and its request id are reused, so a retry of the same receipt
                // carries the same id; otherwise a new id is drawn. The buffer is updated before
                // the request, so a failed request leaves that id ready for the retry.
                if (pcLoyaltyPackageBuffer.isLastTransaction()
                        && transakcjaOnline.compareTo(pcLoyaltyPackageBuffer.getLastTransaction()) == 0) {
                    transakcjaOnline = pcLoyaltyPackageBuffer.getLastTransaction();
                    requestId = pcLoyaltyPackageBuffer.getLastTransactionRequestId();
                } else {
                    requestId = locPCLDataProv.getRequestIdWithThrow();
                }
                pcLoyaltyPackageBuffer.setLastTransaction(transakcjaOnline);
                pcLoyaltyPackageBuffer.setLastTransactionRequestId(requestId);
                TRPCLTransInfoAnswer answTransInfo = pcLoyaltyOnlineController.locPcLoyaltyServiceClient.transInfoRequest(transakcjaOnline, requestId, true);
                // Errors in the answer are checked only when an online-only feature is used;
                // otherwise the answer is taken as it is.
                if (mamKuponPunktowy || mamRabatZaPunkty || mamBonPrezent || mamPlatnosciPunktami || mamKuponOnline) {
                    pcLoyaltyOnlineController.checkTransactionError(answTransInfo.getResult());
                }
                TRPCLTransInfoEntry tiEntry = answTransInfo.getTransInfoEntry();
                // Points before 100 and after 130 give a change of 30. Without an entry, the empty
                // record created above stays.
                if (tiEntry != null) {
                    INumber pointsBefore = tiEntry.getPointsBefore();
                    INumber pointsAfter = tiEntry.getPointsAfter();
                    INumber pointsChange = pointsAfter.subtract(pointsBefore);
                    transInfoPoints = new TPCLoyaltyTransInfoPoints(pointsBefore, pointsAfter, pointsChange,
                            tiEntry.getPointsIncome(), tiEntry.getPointsOutcome());
                }
                receipt.setServiceRequestId(null);
                locLog.logEvent(Level.FINER, "<- transactionTotalVerify() [ONLINE]");
                // Emissions run only after a successful answer: coupon for points first, then
                // vouchers, then online coupons.
                transactionCouponForPointsEmission(receipt, answTransInfo.getCouponEntry(), numerDokumentu);
                transactionVoucherEmission(answTransInfo.getVoucherEmissionList());
                transactionCouponEmission(answTransInfo.getCouponEmissionList());

            } catch (NoSuchFieldException ee) {
                // Marks the receipt for offline handling. For a points coupon, points discount,
                // voucher or online coupon, it throws instead, so the cashier can remove them.
                przejdizOffline = true;
                ee.printStackTrace();
                locLog.logEvent(Level.FINER, "<- transactionTotalVerify() [NoSuchFieldException][ONLINE]");
                if (mamKuponPunktowy) {
                    throw new ELoyaltyException("Błąd przetwarzania transakcji na stanowisku kasowym. Wykorzystanie kuponów punktowych na tym stanowisku, w obecnej chwili nie jest możliwe. Usuń wprowadzone kupony punktowe serwisu PC-Loyalty.");
                } else if (mamRabatZaPunkty) {
                    throw new ELoyaltyException("Błąd przetwarzania transakcji na stanowisku kasowym. Wykorzystanie rabatów z reguły rabat za punkty w obecnej chwili nie jest możliwe. Usuń rabat za punkty.");
                } else if (mamBonPrezent) {
                    throw new ELoyaltyException("Błąd przetwarzania transakcji na stanowisku kasowym. Wykorzystanie rabatów z reguły rabat za punkty w obecnej chwili nie jest możliwe. Usuń rabat za punkty.");
                } else if (mamKuponOnline) {
                    throw new ELoyaltyException("Błąd przetwarzania transakcji na stanowisku kasowym. Wykorzystanie kuponów kwotowych na tym stanowisku, w obecnej chwili nie jest możliwe. Usuń wprowadzone kupony kwotowe serwisu PC-Loyalty.");
                }
            } catch (EPCLoyaltyInterfaceException ee) {
                przejdizOffline = true;
                ee.printStackTrace();
                locLog.logEvent(Level.FINER, "<- transactionTotalVerify() [EPCLoayltyInterfaceException][ONLINE]");

            } catch (SocketTimeoutException ee) {
                // Timeouts and XML communication errors also mark the service offline through
                // locPcLoyaltyOffLineThread before making the same throw-or-offline choice.
                przejdizOffline = true;
                //przelaczenie serwisu w tryb offline
                pcLoyaltyOnlineController.locPcLoyaltyOffLineThread.setServiceOnline(false);
                ee.printStackTrace();
                locLog.logEvent(Level.FINER, "<- transactionTotalVerify() [SocketTimeoutException][ONLINE]");
                if (mamKuponPunktowy) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie kuponów punktowych serwisu PC-Loyalty wymaga połączenia online.");
                } else if (mamRabatZaPunkty) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie rabatów z reguły rabat za punkty serwisu PC-Loyalty wymaga połączenia online.");
                } else if (mamBonPrezent) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie bonów PC-Loyalty wymaga połączenia online.");
                } else if (mamPlatnosciPunktami) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Płatność punktami wymaga połączenia online.");
                } else if (mamKuponOnline) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie kuponów kwotowych serwisu PC-Loyalty wymaga połączenia online.");
                }
            } catch (EXMLCommException ee) {
                przejdizOffline = true;
                //przelaczenie serwisu w tryb offline
                pcLoyaltyOnlineController.locPcLoyaltyOffLineThread.setServiceOnline(false);
                ee.printStackTrace();
                locLog.logEvent(Level.FINER, "<- transactionTotalVerify() [EXMLCommException][ONLINE]");
                if (mamKuponPunktowy) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie kuponów punktowych serwisu PC-Loyalty wymaga połączenia online.");
                } else if (mamRabatZaPunkty) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie rabatów z reguły rabat za punkty serwisu PC-Loyalty wymaga połączenia online.");
                } else if (mamBonPrezent) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie bonów PC-Loyalty wymaga połączenia online.");
                } else if (mamPlatnosciPunktami) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Płatność punktami wymaga połączenia online.");
                } else if (mamKuponOnline) {
                    throw new ELoyaltyException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie kuponów kwotowych serwisu PC-Loyalty wymaga połączenia online.");
                }
            } catch (TPCLoyaltyRequestIdException ee) {
                // A request-id failure is rethrown at once and does not mark the receipt for
                // offline handling.
                ee.printStackTrace();
                locLog.logEvent(Level.FINER, "<- transactionTotalVerify() [TPCLoyaltyRequestIdException][ONLINE]");
                throw new ELoyaltyException(ee.getMessage());
            } finally {
                pcLoyaltyOnlineController.locPcLoyaltyOffLineThread.pause(false);
            }
        }
        // After an online attempt, accepted points coupons that do not appear in any used
        // Regula_KuponPunktowy rule on the receipt are listed to the cashier.
        if (polaczenieZaOnline && couponsPointsRe.length > 0) {
            HashSet<String> listaKuponPunktowyUzytych = new HashSet<String>();
            for (IPCLRuleUsed iPCLR : receipt.getUsedRules()) {
                if (iPCLR.getRuleType() == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponPunktowy) {
                    listaKuponPunktowyUzytych.add(iPCLR.getCouponCode());
                }
            }

            HashSet<String> listaKuponPunktowyNieUzyty = new HashSet<String>();
            for (ISaleTransactionInfo.ILoyaltyDiscountCoupon wldc : couponsPointsRe) {
                if (!listaKuponPunktowyUzytych.contains(wldc.getCouponCode())) {
                    listaKuponPunktowyNieUzyty.add(wldc.getCouponCode());
                }
            }
            if (listaKuponPunktowyNieUzyty.size() > 0) {
                TPCLoyaltyServiceMessage.showNotUsedCouponsInfo(listaKuponPunktowyNieUzyty, locLoyaltyUserInterface);
            }
        }
        // On the offline path, an id is drawn only if the online attempt got none, so an id
        // already buffered for this transaction is kept. Failing to get an id throws.
        if (!polaczenieZaOnline || przejdizOffline) {
            if (requestId == null) {
                try {
                    requestId = locPCLDataProv.getRequestIdWithThrow();
                } catch (TPCLoyaltyRequestIdException e) {
                    e.printStackTrace();
                    locLog.logEvent(Level.FINER, "Punkty dla transakcji [" + receipt.getTransactionNumber() + "] nie mogą zostać naliczone przy pomocy komunikacji [ONLINE] i [OFFLINE]. Bład generowania numeru żądania.");
                    throw new ELoyaltyException(e.getMessage());
                }
            }
            locLog.logEvent(Level.FINER, "Punkty dla transakcji [" + receipt.getTransactionNumber() + "] zostaną naliczonę przy użyciu komunikacji [OFFLINE] ");
            // The id is stored on the receipt as a decimal string, which marks the transaction for
            // offline point accrual.
            receipt.setServiceRequestId("" + requestId.asInt());
        }
    }

    /**
     * True as soon as any non-storno line carries a PC-Loyalty discount whose source is the given
     * rule type, compared by reference.
     */
    private boolean isTransactionUsedDiscount(ISaleTransactionInfo receipt, ILoyaltyDiscountSetter.IDiscountFrom ruleType) throws ELoyaltyException {
        for (int i = 0; i < receipt.getItemsCount(); i++) {
            if (receipt.isItemStorno(i)) {
                continue;
            }
            for (ILoyaltyDiscountSetter.IDiscountItemRule itemRule : receipt.getPCLoyaltyDiscount(i)) {
                if (itemRule.getDiscountFrom() == ruleType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any non-storno line carries a positive PC-Loyalty voucher value.
     */
    private boolean isTransactionUsedVoucher(ISaleTransactionInfo receipt) throws ELoyaltyException {
        for (int i = 0; i < receipt.getItemsCount(); i++) {
            if (receipt.isItemStorno(i)) {
                continue;
            }
            if (receipt.getPCLoyaltyVouchersValue(i).isPositive()) {
                return true;
            }
        }
        return false;
    }

    private void transactionCouponForPointsEmission(ISaleTransactionInfo receipt, TRPCLCouponEntry couponEntry,
            String numerDokumentu) throws ELoyaltyException, TPCLoyaltyRequestIdException {
        // Nothing is issued without a coupon entry in the answer or without a coupon printer.
        if (couponEntry == null) {
            return;
        }
        if (!locCouponPrinter.isCouponPrinterAvailable()) {
            locLog.logEvent(Level.FINER, "Drukarka fiskalna nie obsługuje wydruku kuponów systemu PC-Loyalty");
            return;
        }
        try {
            locLog.logEvent(Level.FINER, "-> transactionCouponForPointsEmission() [ONLINE]");
            // An optional emission needs the cashier's YES; any other answer skips it without a
            // request.
            if (!couponEntry.isEmissionObligatory()) {
                //Jesli wyemitowanie kuponu nie jest wymagane, pytamy czy wydac kupon
                if (locLoyaltyUserInterface.showQuestion("Czy wydać kupon za punkty zgromadzone na koncie klienta?",
                        "Czy wydać kupon rabatowy serwisu lojalnościowego PC-Loyalty online? Po wydrukowaniu kuponu serwis lojalnościowy PC-Loyalty online odpowiednio zmniejszy ilość punktów zebranych na koncie klienta. Wartość kuponu: " + couponEntry.getNominal().toStringFormatted("0.00") + ".") != ILoyaltyUserInterface.AnswerType.YES) {
                    return;
                }
            }
            String cardCode = "";
            if (locCard != null) {
                cardCode = locCard.getCustomerCodeWithoutLeadingZeros();
            } else {
                cardCode = receipt.getCustomerCard();
            }
            TRPCLCoupon coupon = new TRPCLCoupon(cardCode,
                    receipt.getTransactionUUID().toString(), String.valueOf(receipt.getTransactionNumber()),
                    numerDokumentu, receipt.getTransactionTime(), couponEntry.getNominal());
            INumber requestId;
            // Uses the same reuse rule as the transaction: an equal coupon request keeps its
            // buffered request id, so a retry is not counted as a new emission.
            if (pcLoyaltyPackageBuffer.isLastCouponEmission()
                    && coupon.compareTo(pcLoyaltyPackageBuffer.getLastCouponEmission()) == 0) {
                coupon = pcLoyaltyPackageBuffer.getLastCouponEmission();
                requestId = pcLoyaltyPackageBuffer.getLastCouponEmissionRequestId();
            } else {
                requestId = locPCLDataProv.getRequestIdWithThrow();
            }
            pcLoyaltyPackageBuffer.setLastCouponEmission(coupon);
            pcLoyaltyPackageBuffer.setLastCouponEmissionRequestId(requestId);
            couponEntry = pcLoyaltyOnlineController.locPcLoyaltyServiceClient.couponEmissionRequest(coupon, requestId).getCouponEntry();
            if (couponEntry != null) {

                // Only 12- or 16-character codes produce a coupon, and the 16-character flag goes
                // into createCoupon. The validity date printed is one day before the service's
                // date.
                boolean czyBdzieKuponTemp = couponEntry.getCode().length() == 12;
                boolean czyBdzieKuponStaly = couponEntry.getCode().length() == 16;
                if (czyBdzieKuponTemp || czyBdzieKuponStaly) {
                    IDateTime dataEmisji = receipt.getTransactionTime();
                    IDateTime dataWaznosci = couponEntry.getValidTo();
                    if (dataWaznosci != null) {
                        dataWaznosci.subtractDays(1);
                    }
                    couponPointsEm = TFactoryCouponsPmt.createCoupon(couponEntry.getCode(), couponEntry.getNominal(),
                            dataEmisji, dataWaznosci, "", couponEntry.getInfo(),
                            ICouponsPmtCoupon.CouponAmountType.kwota, false, czyBdzieKuponStaly, locDataProv.getFirstDefaultCurrencyCode());
                } else {
                    locLog.logEvent(Level.FINER, "Kupon nie może zostać wyemitowany, nieprawidłowa długość kodu kuponu.");
                }
            }
        } catch (NoSuchFieldException ee) {
            // Communication failures are printed and dropped, so verification still completes
            // without the coupon. Timeouts and XML errors also mark the service offline.
            ee.printStackTrace();
            return;
        } catch (EPCLoyaltyInterfaceException ee) {
            ee.printStackTrace();
            return;
        } catch (SocketTimeoutException ee) {
            //przelaczenie serwisu w tryb offline
            pcLoyaltyOnlineController.locPcLoyaltyOffLineThread.setServiceOnline(false);
            ee.printStackTrace();
            return;
        } catch (EXMLCommException ee) {
            //przelaczenie serwisu w tryb offline
            pcLoyaltyOnlineController.locPcLoyaltyOffLineThread.setServiceOnline(false);
            ee.printStackTrace();
            return;
        } finally {
            locLog.logEvent(Level.FINER, "<- transactionCouponForPointsEmission() [ONLINE]");
        }
    }

    /**
     * Fills this pass's voucher objects from the service answer. An empty answer or a missing
     * printer leaves them unfilled.
     */
    private void transactionVoucherEmission(ArrayList<TRPCLTransactionVoucher> voucherEmissionList) {
        if (voucherEmissionList.size() == 0) {
            return;
        }
        if (!locCouponPrinter.isCouponPrinterAvailable()) {
            locLog.logEvent(Level.FINER, "Drukarka fiskalna nie obsługuje wydruku bonów systemu PC-Loyalty");
            return;
        }
        try {
            locLog.logEvent(Level.FINER, "-> transactionVoucherEmission()");
            HashMap<String, ICouponsPmtCoupon> listaKuponow = new HashMap<String, ICouponsPmtCoupon>();
            for (ICouponsPmtCoupon couponsPmtCoupon : vouchersEm) {
                listaKuponow.put(couponsPmtCoupon.getCouponId(), couponsPmtCoupon);
            }
            for (TRPCLTransactionVoucher transactionVoucher : voucherEmissionList) {
                // Each answer's tmp id is looked up among vouchersEm by coupon id, and the
                // matching object is filled in place.
                ICouponsPmtCoupon coupon = listaKuponow.get(transactionVoucher.getTmpId());
                ICouponsPmtCouponAddionalInfo info = coupon.getAdditionalInfo();
                // A non-null error code other than "0" (ignoring case) leaves the voucher unfilled
                // and logs the rule's external id.
                if (transactionVoucher.getErrCode() != null && !transactionVoucher.getErrCode().equalsIgnoreCase("0")) {
                    String ruleId = info.getRuleExtId();
                    locLog.logEvent(Level.WARNING,
                            "Bon kwotowy, obliczony przez regułe systemu lojalnościowego PC-Loyalty o identyfikatorze zewnętrznym: [" + ruleId + "], nie zostanie wyemitowany. Odpowiedź od serwisu PC-Loyalty podczas generowania bonu: "
                            + transactionVoucher.getErrCode());
                } else {
                    // Only the first image read for the rule is used. An unreadable image is
                    // printed, and the voucher is filled without one.
                    ArrayList<TPosImage> images = locDataProv.readImage(info.getRuleId(), info.getImgName1());
                    JavaAwt_Image image = null;
                    if (images.size() > 0) {
                        try {
                            ByteArrayInputStream bais = new ByteArrayInputStream(images.get(0).getBytes());
                            image = TAndroSharedTools.readImage(bais);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                    // A service valid-to date of the 31st prints as the 30th; a null date stays
                    // null.
                    IDateTime validTo = transactionVoucher.getValidTo();
                    if (validTo != null) {
                        validTo.subtractDays(1);
                    }
                    coupon.fillCoupon(transactionVoucher.getCode(), transactionVoucher.getValidFrom(), validTo, image);
                }
            }
        } finally {
            locLog.logEvent(Level.FINER, "<- transactionVoucherEmission()");
        }
    }

    /**
     * Fills this pass's online coupon objects from the service answer, matched by coupon id
     * against couponsOnlineEm, under the same error, image and date rules as vouchers.
     */
    private void transactionCouponEmission(ArrayList<TRPCLTransactionCoupon> couponEmissionList) {
        if (couponEmissionList.size() == 0) {
            return;
        }
        if (!locCouponPrinter.isCouponPrinterAvailable()) {
            locLog.logEvent(Level.FINER, "Drukarka fiskalna nie obsługuje wydruku kuponów systemu PC-Loyalty");
            return;
        }
        try {
            locLog.logEvent(Level.FINER, "-> transactionCouponEmission()");
            HashMap<String, ICouponsPmtCoupon> listaKuponow = new HashMap<String, ICouponsPmtCoupon>();
            for (ICouponsPmtCoupon couponsPmtCoupon : couponsOnlineEm) {
                listaKuponow.put(couponsPmtCoupon.getCouponId(), couponsPmtCoupon);
            }
            for (TRPCLTransactionCoupon transactionCoupon : couponEmissionList) {
                ICouponsPmtCoupon coupon = listaKuponow.get(transactionCoupon.getTmpId());
                ICouponsPmtCouponAddionalInfo info = coupon.getAdditionalInfo();
                if (transactionCoupon.getErrCode() != null && !transactionCoupon.getErrCode().equalsIgnoreCase("0")) {
                    String ruleId = info.getRuleExtId();
                    locLog.logEvent(Level.WARNING,
                            "Kupon kwotowy, obliczony przez regułe systemu lojalnościowego PC-Loyalty o identyfikatorze zewnętrznym: [" + ruleId + "], nie zostanie wyemitowany. Odpowiedź od serwisu PC-Loyalty podczas generowania kuponu: "
                            + transactionCoupon.getErrCode());
                } else {
                    ArrayList<TPosImage> images = locDataProv.readImage(info.getRuleId(), info.getImgName1());
                    JavaAwt_Image image = null;
                    if (images.size() > 0) {
                        try {
                            ByteArrayInputStream bais = new ByteArrayInputStream(images.get(0).getBytes());
                            image = TAndroSharedTools.readImage(bais);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                    IDateTime validTo = transactionCoupon.getValidTo();
                    if (validTo != null) {
                        validTo.subtractDays(1);
                    }
                    coupon.fillCoupon(transactionCoupon.getCode(), transactionCoupon.getValidFrom(), validTo, image);
                }
            }
        } finally {
            locLog.logEvent(Level.FINER, "<- transactionCouponEmission()");
        }
    }

    /**
     * Recalculates in subtotal mode. An ELoyaltyException is printed and reported as an
     * unsuccessful subtotal instead of propagating.
     */
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter idb) {
        try {
            newCalculateDiscount(idb, true);
            return new TLoyaltyReceiptSubtotalInfo(true, false, "");
        } catch (ELoyaltyException ee) {
            ee.printStackTrace();
        }
        return new TLoyaltyReceiptSubtotalInfo(false, false, "");

    }

    public void setIsCardDiscountDisabled(boolean newValue) {
    }

    /**
     * Lists online coupons first, then vouchers.
     */
    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
        ArrayList<ICouponsPmtCoupon> lista = new ArrayList<ICouponsPmtCoupon>();
        for (ICouponsPmtCoupon c : couponsOnlineEm) {
            lista.add(c);
        }
        for (ICouponsPmtCoupon c : vouchersEm) {
            lista.add(c);
        }
        return lista.toArray(new ICouponsPmtCoupon[lista.size()]);
    }

    /**
     * A voucher whose code is already entered is rejected before any calculation. Otherwise it is
     * appended only when the calculation succeeds; on failure the returned info carries the error
     * and vouchersRe is unchanged.
     */
    TPCLVoucherCalcInfo addVoucher(ILoyaltyDiscountSetter setterWithItems, ILoyaltyDiscountSetter.IVoucherInfo voucher) {
        boolean czyIstnieje = false; //czy ten bon juz nie jest wczytany
        for (ILoyaltyDiscountSetter.IVoucherInfo voucherTab : vouchersRe) {
            if (voucherTab.getCode().equals(voucher.getCode())) {
                czyIstnieje = true;
            }
        }
        if (czyIstnieje) {
            return new TPCLVoucherCalcInfo("Bon o tym numerze został już wprowadzony. ");
        }
        TPCLVoucherCalcInfo voucherCalcInfo = calculateVoucher(setterWithItems, voucher);
        if (voucherCalcInfo.isCalcSuccess()) {
            ArrayList<ILoyaltyDiscountSetter.IVoucherInfo> listaBonow = new ArrayList<ILoyaltyDiscountSetter.IVoucherInfo>(Arrays.asList(vouchersRe));
            listaBonow.add(voucher);
            vouchersRe = listaBonow.toArray(new ILoyaltyDiscountSetter.IVoucherInfo[listaBonow.size()]);
        }
        return voucherCalcInfo;
    }

    /**
     * Uses the first voucher realization rule whose external id equals the voucher id. When there
     * are no such rules, or none matches, it returns an info carrying the reason.
     */
    private TPCLVoucherCalcInfo calculateVoucher(ILoyaltyDiscountSetter setterWithItems, ILoyaltyDiscountSetter.IVoucherInfo voucher) {
        TPCLVoucherCalcInfo voucherCalcInfo = null;
        IWebLoyaltyDiscountRule[] wldrArray = getRuleVoucherRealisation(setterWithItems);
        if (wldrArray.length == 0) {
            voucherCalcInfo = new TPCLVoucherCalcInfo("Brak reguł realizacji bonu. ");
            return voucherCalcInfo;
        }
        for (IWebLoyaltyDiscountRule wldr : wldrArray) {
            if (voucher.getId().equals(wldr.getExternalId())) {
                voucherCalcInfo = TPCLoyaltyRuleOnlineCoupon.obslugaBonuKwotowegoOdParagonu(wldr, voucher, setterWithItems);
                return voucherCalcInfo;
            }
        }
        voucherCalcInfo = new TPCLVoucherCalcInfo("Brak reguły przypisanej do bonu. ");
        return voucherCalcInfo;
    }

    /**
     * Rules come from the card type the service reports when a card code is known. With no card,
     * or when the card or rule read fails, it falls back to the local ALL_WITHOUT_LOYALTY_POINT
     * set. Only active voucher realization rules are returned.
     */
    private IWebLoyaltyDiscountRule[] getRuleVoucherRealisation(ILoyaltyDiscountSetter setterWithItems) {
        IWebLoyaltyDiscountRule[] wldrArray = null;
        String cardCode = "";
        if (locCard != null) {
            cardCode = locCard.getCustomerCodeWithoutLeadingZeros();
        } else {
            cardCode = setterWithItems.getCustomerCard();
        }
        if (cardCode.length() > 0) {
            Integer cardType;
            try {
                TRPCLCardEntry ce = pcLoyaltyOnlineController.readCardInfoFromService(cardCode);
                cardType = Integer.valueOf(ce.getCardType());
                wldrArray = locPCLDataProv.readWebLoyaltyDiscountRules(cardType);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        if (wldrArray == null) {
            wldrArray = locDataProv.readWebLoyaltyDiscountRules(AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead.ALL_WITHOUT_LOYALTY_POINT);
        }
        ArrayList<IWebLoyaltyDiscountRule> lista = new ArrayList<IWebLoyaltyDiscountRule>();
        for (IWebLoyaltyDiscountRule wldr : wldrArray) {
                    if (wldr.getType() != IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_BonKwotowyRealizacja) {
                        continue;
                    } else if (!wldr.isActual(TDateTimeFactory.createDateTime())) {
                        continue;
                    }
                    lista.add(wldr);

        }
        return lista.toArray(new IWebLoyaltyDiscountRule[lista.size()]);
    }

    /**
     * Clears voucher data on every line, printing per-line errors and continuing, then forgets all
     * entered vouchers.
     */
    public void removeVouchers(ILoyaltyDiscountSetter setterWithItems) {
        for (int i = 0; i < setterWithItems.getItemsCount(); i++) {
            try {
                setterWithItems.clearPcLoyaltyVouchers(i);
            } catch (ELoyaltyException ee) {
                ee.printStackTrace();
            }
        }
        vouchersRe = new ILoyaltyDiscountSetter.IVoucherInfo[0];
    }

    /**
     * Requires locCard. If the card read fails, points stay zero and it returns. Rules are read
     * only for a positive balance, and the first active points-payment rule handles the payment
     * and ends the method; with no such rule nothing happens.
     */
    public void calculatePointsPayment(ILoyaltyDiscountSetter setterWithItems, INumber nalezoscDoZaplaty) throws EPCLoyaltyPaymentCalculatePointException  {
        String cardCode = "";
        cardCode = locCard.getCustomerCodeWithoutLeadingZeros();

        if (cardCode.length() == 0) {
            return;
        }
        IWebLoyaltyDiscountRule[] wldrArray = new IWebLoyaltyDiscountRule[]{};
        Integer cardType;
        INumber points = TNumbersFactory.ZERO;
        try {
            TRPCLCardEntry ce = pcLoyaltyOnlineController.readCardInfoFromService(cardCode);
            cardType = Integer.valueOf(ce.getCardType());
            points = ce.getPoints();
            if (points.isPositive()) {
                wldrArray = locPCLDataProv.readWebLoyaltyDiscountRules(cardType);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        if (points.isZero()) {
            return;
        }
        for (IWebLoyaltyDiscountRule wldr : wldrArray) {
            if (wldr.getType() != IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_PlatnoscPunktami) {
                continue;
            } else if (!wldr.isActual(TDateTimeFactory.createDateTime())) {
                continue;
            }
            TWebLoyaltyPaymentsFuntions.obslugaPlatnosciPunktamiOdParagonu(wldr, setterWithItems, nalezoscDoZaplaty, points);
            return;
        }
        return;
    }

    /**
     * Oblicza maksymalna kwote platnosci punktami dla podanej naleznosci
     */
    public INumber calculateMaxValuePointsPayment(ILoyaltyDiscountSetter setterWithItems, INumber nalezoscDoZaplaty) {
        // Works like calculatePointsPayment but returns the largest amount the first active
        // points-payment rule allows. It returns zero for an empty card code, zero points, a
        // failed read or no active rule.
        String cardCode = "";
        cardCode = locCard.getCustomerCodeWithoutLeadingZeros();

        if (cardCode.length() == 0) {
            return TNumbersFactory.ZERO;
        }
        IWebLoyaltyDiscountRule[] wldrArray = new IWebLoyaltyDiscountRule[]{};
        Integer cardType;
        INumber points = TNumbersFactory.ZERO;
        try {
            TRPCLCardEntry ce = pcLoyaltyOnlineController.readCardInfoFromService(cardCode);
            cardType = Integer.valueOf(ce.getCardType());
            points = ce.getPoints();
            if (points.isPositive()) {
                wldrArray = locPCLDataProv.readWebLoyaltyDiscountRules(cardType);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        if (points.isZero()) {
            return TNumbersFactory.ZERO;
        }
        for (IWebLoyaltyDiscountRule wldr : wldrArray) {
            if (wldr.getType() != IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_PlatnoscPunktami) {
                continue;
            } else if (!wldr.isActual(TDateTimeFactory.createDateTime())) {
                continue;
            }
            return TWebLoyaltyPaymentsFuntions.obliczWartoscZaPlatnoscPunktami(setterWithItems, wldr, nalezoscDoZaplaty, points);
        }
        return TNumbersFactory.ZERO;
    }

    public void clearPointsPayment(ILoyaltyDiscountSetter setterWithItems) {
        setterWithItems.clearPCLoyaltyPayments();
    }

    /**
     * Checks the type only, so an expired points-discount rule still counts.
     */
    public boolean isContainsRuleRabatZaPunkty() {
        for (IWebLoyaltyDiscountRule wldr : locWebRuleTab) {
            if (wldr.getType() == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatZaPunkty) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each points-discount rule, reads the card's current points and asks
     * createRuleDiscountForPoints, returning the first non-null result. Requires locCard. Throws
     * one message when no such rule exists and another when none met its start conditions.
     */
    public IWebLoyaltyCheckerRule.IWebLoyaltyCheckerRuleRabatZaPunkty checkRuleDiscountForPoints(ILoyaltyDiscountSetter setterWithItems) throws Exception {
        boolean znalezionoRegule = false;
        for (IWebLoyaltyDiscountRule wldr : locWebRuleTab) {
            if (wldr.getType() == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatZaPunkty) {
                znalezionoRegule = true;
                String cardCode = "";
                cardCode = locCard.getCustomerCodeWithoutLeadingZeros();
                TRPCLCardEntry ce = pcLoyaltyOnlineController.readCardInfoFromService(cardCode);
                INumber iloscAktulnychPunktowNaKarcie = ce.getPoints();
                TPCLoyaltyDiscountForPoints newDiscountForPoints = new TPCLoyaltyDiscountForPoints(TNumbersFactory.ZERO, TNumbersFactory.ZERO, TUdrIdFactory.createIdFactory().createNullIdentifier());
                IWebLoyaltyCheckerRule.IWebLoyaltyCheckerRuleRabatZaPunkty regulaSpelniona =
                        TPCLoyaltyRuleOnline.createRuleDiscountForPoints(wldr, setterWithItems, iloscAktulnychPunktowNaKarcie, newDiscountForPoints, setterWithItems.getValueDiscountPriceRoundupMethod());
                // The rule id is set on newDiscountForPoints; the session record changes only
                // through setPCLPointsDiscount.
                if (regulaSpelniona != null) {
                    newDiscountForPoints.setRuleId(wldr.getRuleId());
                    return regulaSpelniona;
                }
            }
        }
        if (!znalezionoRegule) {
            throw new Exception("Nie znaleziono reguły o typie: rabat za punkty.");
        } else {
            throw new Exception("Nie spełniono warunków początkowych do wyzwolenia reguły.");
        }
    }

    /**
     * Replaces the record that the Regula_RabatZaPunkty case and the points check in
     * transactionTotalVerify read. Recalculation resets only its value, used points and rejection
     * flag.
     */
    public void setPCLPointsDiscount(TPCLoyaltyDiscountForPoints discountForPoints) {
        this.discountForPoints = discountForPoints;
    }

    public TPCLoyaltyDiscountForPoints getPCLPointsDiscount() {
        return discountForPoints;
    }

    /**
     * Returns false for NONE and for any read type other than ALL or BY_CARD_TYPE. Otherwise it
     * rereads the rules, filters them to those active now and compares them with the current
     * array.
     */
    public boolean isTheSameDiscountRule() {
        try {
            if (locPCLoyaltyDiscountRuleRead == IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE) {
                return false;
            }
            if (locPCLoyaltyDiscountRuleRead != IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL
                    && locPCLoyaltyDiscountRuleRead != IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.BY_CARD_TYPE) {
                return false;
            }
            IWebLoyaltyDiscountRule[] tempWebRuleTab = new IWebLoyaltyDiscountRule[]{};
            if (locPCLoyaltyDiscountRuleRead == IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL) {
                tempWebRuleTab = locDataProv.readWebLoyaltyDiscountRules(AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead.ALL_WITHOUT_LOYALTY_POINT);
            } else if (locPCLoyaltyDiscountRuleRead == IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.BY_CARD_TYPE) {
                tempWebRuleTab = locPCLDataProv.readWebLoyaltyDiscountRules(locCardType);
            }
            return TPCLoyaltyRuleTools.isPCLoyaltyRuleTabEquals(TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(tempWebRuleTab), locWebRuleTab);
        } catch (Exception ee) {
            // Any failure while rereading or comparing counts as unchanged, so the method returns
            // true.
            ee.printStackTrace();
        }
        return true;
    }

    /**
     * Rereads only the main rule array with the same read-type rules as isTheSameDiscountRule. The
     * coupon realization arrays stay as they are, and the method always returns false.
     */
    public boolean reloadDiscountRule() {
        if (locPCLoyaltyDiscountRuleRead == IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE) {
            return false;
        }
        if (locPCLoyaltyDiscountRuleRead != IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL
                && locPCLoyaltyDiscountRuleRead != IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.BY_CARD_TYPE) {
            return false;
        }
        IWebLoyaltyDiscountRule[] tempWebRuleTab = new IWebLoyaltyDiscountRule[]{};
        if (locPCLoyaltyDiscountRuleRead == IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL) {
            tempWebRuleTab = locDataProv.readWebLoyaltyDiscountRules(AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead.ALL_WITHOUT_LOYALTY_POINT);
        } else if (locPCLoyaltyDiscountRuleRead == IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.BY_CARD_TYPE) {
            tempWebRuleTab = locPCLDataProv.readWebLoyaltyDiscountRules(locCardType);
        }
        locWebRuleTab = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(tempWebRuleTab);
        return false;
    }

    /**
     * Installs the given array with no filtering or sorting. readRule can still replace it on the
     * first calculation if rules have not been read yet.
     */
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] locWebRuleWeekTab) {
        locWebRuleTab = locWebRuleWeekTab;
    }
}
