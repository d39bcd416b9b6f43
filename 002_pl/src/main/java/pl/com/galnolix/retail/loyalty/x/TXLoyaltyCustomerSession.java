/*
 * Customer session of the dedicated loyalty service that recomputes line discounts on a sale
 * document through an ILoyaltyDiscountSetter. A recalculation first clears existing discounts when
 * allowed, then applies each currently valid web rule loaded from the provider, and stores the
 * rules used on the setter. Last, it applies card, manual and amount discounts to lines not
 * claimed by a web rule. The inherited flag locEnableClearDiscount links clearRateDiscounts to the
 * next recalculation. Clearing sets it false so the following pass skips its own reset, and that
 * pass sets it back to true. Coupons, points sessions and transaction verification return empty
 * results or do nothing.
 */
package pl.com.galnolix.retail.loyalty.x;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ALoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TNarzucanieRabatowZReguly;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.x.rule.TXPromocjaCenowaPakietowa;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TXLoyaltyCustomerSession extends ALoyaltyCustomerSession implements ILoyaltyCustomerSession {

    protected IRuleManager locRuleManager = null;
    /**
     * When false, newCalculateDiscount skips newCalculatePosDiscount, so only web rules change
     * discounts.
     */
    protected boolean isAllowPosDiscount = true;
    /**
     * Read once in the constructor and never replaced, because setWebRuleTab ignores its argument.
     * newCalculateRules iterates it without a null check, so the provider has to return an array,
     * which may be empty.
     */
    private IWebLoyaltyDiscountRule [] locWebRuleTab = null;
    
    public TXLoyaltyCustomerSession(IEventJournal log,
                                    IDefaultLoyaltyServiceDataProvider provider,
                                    IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] forbiddenPaymentTypes,
                                    boolean czyObslugaPoziomuCen,
                                    boolean isShowCustomerName,
                                    Exception error,
                                    IRuleManager ruleManager) {
        
        super(null, log, provider, null, forbiddenPaymentTypes,
                czyObslugaPoziomuCen, isShowCustomerName, error, null);
        locRuleManager = ruleManager;
        // Reading the rules here means every session construction makes a provider call.
        locWebRuleTab = provider.readWebRulesForXLoyaltyService(); 
    }
    
    public TXLoyaltyCustomerSession(
            IRuleManager ruleManager,
            IEventJournal log,
            IDefaultLoyaltyServiceDataProvider provider,
            IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] forbiddenPaymentTypes,
            boolean czyObslugaPoziomuCen,
            boolean isShowCustomerName,
            boolean isManualDiscountOverride,
            boolean connected,
            Exception error) {
        
        this(log, provider, forbiddenPaymentTypes,
                czyObslugaPoziomuCen,
                isShowCustomerName,
                error,
                ruleManager);
        // The delegated constructor leaves locAccepted at the base default; it is set here from
        // the connected argument.
        locAccepted = connected;
    }
        
    public void setAllowPosDiscount(boolean value) {
        isAllowPosDiscount = value;
    }
    
    @Override
    public ICouponsPmtCoupon[] getCoupon() {
        // A fresh empty array on each call.
        ArrayList<ICouponsPmtCoupon> couponsList = new ArrayList<ICouponsPmtCoupon>();
        return couponsList.toArray(new ICouponsPmtCoupon[couponsList.size()]);
    }
    
    public void newCalculateDiscount(ILoyaltyDiscountSetter disSetter, boolean usePromoPrices) throws ELoyaltyException {
        // An empty document returns before the additional text is cleared or
        // locEnableClearDiscount is touched, so a pending skip from clearRateDiscounts carries
        // over to the next non-empty pass.
        if (disSetter.getItemsCount() == 0)
            return;

        disSetter.clearAdditionalTextEnd();
        // Seeded with each line's full quantity, and the same instance is handed to every rule
        // evaluated in this pass.
        TPCLPruductUsedController pprdCntrl = new TPCLPruductUsedController();
        for (int i = 0; i < disSetter.getItemsCount(); i++) {
            pprdCntrl.setAvailableQuantity(i, disSetter.getItemQuantity(i));
        }
        // Czyścimy rabaty
        if (locEnableClearDiscount) {
            // Recalculation is suspended while lines are reset and switched back on afterwards.
            // Storno lines keep their discounts.
            disSetter.setTurnOffRecalculate(true);
            
            for (int i = 0; i < disSetter.getItemsCount(); i++) {
                if (!disSetter.isItemStorno(i))
                    disSetter.resetDiscount(i);
            }
            disSetter.setTurnOffRecalculate(false);
        }

        ArrayList<IPCLRuleUsed> rulesUsedList = new ArrayList<IPCLRuleUsed>();
        // Web rules run before POS discounts, so the POS pass can skip lines the setter reports
        // through isUsedWebRule.
        disSetter.setUsedRules(newCalculateRules(disSetter, usePromoPrices, pprdCntrl));

        if (isAllowPosDiscount)
            newCalculatePosDiscount(disSetter);
        // Restoring true confines the skip requested by clearRateDiscounts to a single pass.
        locEnableClearDiscount = true;
    }

     private void newCalculatePosDiscount(ILoyaltyDiscountSetter disSetter) throws ELoyaltyException {
        boolean locRabatKwotowyPos = false;
        boolean locNarzutKwotowyPos = false;
        boolean locRabatProcentowyPos = false;
        boolean locNarzutProcentowyPos = false;

        // At most one of the four flags is set, and only for a positive manual value, so a zero or
        // negative manual discount applies nothing receipt-wide.
        if (locManualDiscount.getValue().isPositive()) {
            if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) 
                locRabatKwotowyPos = true;
            else if (locManualDiscount.getType() == IDiscount.DiscountType.MARKUP_VALUE) 
                 locNarzutKwotowyPos = true;
            else if (locManualDiscount.getType() == IDiscount.DiscountType.RATE) 
                locRabatProcentowyPos = true;
            else if (locManualDiscount.getType() == IDiscount.DiscountType.MARKUP_RATE)
                locNarzutProcentowyPos = true;
        }
        ArrayList<TWebLoyalty.TProductPosition> pozycjeZCeniaOgolna = new ArrayList<TWebLoyalty.TProductPosition>();
        ArrayList<TWebLoyalty.TProductPosition> pozycjeZZmienionaCena = new ArrayList<TWebLoyalty.TProductPosition>();
        
        for (int i = 0; i < disSetter.getItemsCount(); i++) {
            // Storno, return, prepaid, package and web-rule lines never receive POS discounts.
            if (!disSetter.isItemStorno(i) && !disSetter.isItemReturn(i) && !disSetter.isItemPrepaid(i)
                    && !disSetter.isItemPackage(i) && !disSetter.isUsedWebRule(i)) {
                boolean itemPriceChangeAllowed = disSetter.isItemPriceChangeAllowed(i);
                boolean itemDiscountForCardAllowed = disSetter.isItemDiscountForCardAllowed(i);
                // Rabat się liczy tylko jeżeli zmiana ceny lub rabat z karty jest dozwolony
                if (!itemPriceChangeAllowed && !itemDiscountForCardAllowed) {
                    continue;
                }
                try {
                    INumber newRate;
                    INumber additionalDiscount = TNumbersFactory.ZERO;
                    // The product's additional discount counts only with a non-empty card code and
                    // card discounts enabled; otherwise it stays zero.
                    if (locCard != null && locCard.getCardCode().length() > 0 && !isCardDiscountDisabled)
                        additionalDiscount = disSetter.getItemProductAdditionalDiscount(i);
                    IDiscount manualItemDiscount = locManualItemDiscount.get(Integer.toString(disSetter.getItemUniqueId(i)));
                    // The branches are tried in order: card discount (plus product extra), product
                    // extra alone, receipt-wide manual percentage or markup, per-item manual
                    // markup or rate, then amount discounts. Only the percentage branches check
                    // itemPriceChangeAllowed.
                    if (locCard != null && locCard.getCardCode().length() > 0 && !isCardDiscountDisabled && locDiscount.getValue().isPositive()) {
                        if (additionalDiscount.isPositive()) {
                            // Example: a card rate of 10 plus a product extra of 5 gives a rate of
                            // 15. A card rate of 95 plus 10 gives 105, which reaches 100 and is
                            // capped at 99.99.
                            newRate = locDiscount.getValue().add(additionalDiscount);
                            if (newRate.compareTo(TNumbersFactory.HUNDRED) >= 0) {
                                newRate = TNumbersFactory.createNumber("99.99");
                            }
                            disSetter.setDiscount(i, TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, newRate));
                        } else {
                            disSetter.setDiscount(i, locDiscount);
                        }
                    } else if (locCard != null && locCard.getCardCode().length() > 0
                            && !isCardDiscountDisabled && disSetter.getItemProductAdditionalDiscount(i).isPositive()) {
                        disSetter.setDiscount(i, TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, disSetter.getItemProductAdditionalDiscount(i)));
                    } else if (locRabatProcentowyPos && itemPriceChangeAllowed) {
                            disSetter.setDiscount(i, locManualDiscount);
                    } else if (locNarzutProcentowyPos && itemPriceChangeAllowed) {
                        disSetter.setDiscount(i, locManualDiscount);
                    } else if (manualItemDiscount != null && manualItemDiscount.getType() == IDiscount.DiscountType.MARKUP_RATE && manualItemDiscount.getValue().isPositive()
                            && itemPriceChangeAllowed) {
                        disSetter.setDiscount(i, manualItemDiscount);
                    } else if (manualItemDiscount != null && manualItemDiscount.getType() == IDiscount.DiscountType.RATE && manualItemDiscount.getValue().isPositive()
                            && itemPriceChangeAllowed) {
                        disSetter.setDiscount(i, manualItemDiscount);
                    } else if ((locRabatKwotowyPos || locNarzutKwotowyPos) && (itemPriceChangeAllowed || itemDiscountForCardAllowed)) {
                        // Lines for an amount discount are not changed here; they are collected
                        // and split by whether the current price still equals the base price.
                        TWebLoyalty.TProductPosition prPos = new TWebLoyalty.TProductPosition(disSetter.getItemProductCode(i).getHashCode(),
                                i, disSetter.getItemQuantity(i), disSetter.getPrice(i), disSetter.getItemBasePrice(i), disSetter.getItemBasePriceMin(i),
                                disSetter.getItemValue(i), disSetter.getItemBaseValue(i), disSetter.getItemUUID(i), disSetter.isItemPriceOpenOrOnlyDiscountFromCard(i));
                        if (disSetter.getPrice(i).compareTo(disSetter.getItemBasePrice(i)) == 0)
                            pozycjeZCeniaOgolna.add(prPos);
                        else
                            pozycjeZZmienionaCena.add(prPos);
                    }
                } catch (ELoyaltyException ex) {
                    // A failure on one line is logged and the loop moves on to the next line.
                    locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
        // The collected positions get the whole-receipt amount. A markup passes the negated manual
        // value, and only one of the two runs.
        if (locRabatKwotowyPos) {
            TPCLoyaltyDefaultFunction.wykonajRabatKwotowyNaCalyParagon(disSetter, locManualDiscount.getValue(), pozycjeZCeniaOgolna, pozycjeZZmienionaCena,true);
        }else if(locNarzutKwotowyPos){ 
            TPCLoyaltyDefaultFunction.wykonajNarzutKwotowyNaCalyParagon(disSetter, locManualDiscount.getValue().negate(), pozycjeZCeniaOgolna, pozycjeZZmienionaCena);
        }
    }
     
    public ArrayList<IPCLRuleUsed> newCalculateRules(ILoyaltyDiscountSetter disSetter, boolean usePromoPrices, TPCLPruductUsedController pLProductCntrl) throws ELoyaltyException {
        ArrayList<IPCLRuleUsed> rabatList = new ArrayList<IPCLRuleUsed>();        
        for (IWebLoyaltyDiscountRule pclwebRule : locWebRuleTab) {
            // Validity is checked separately for each rule against the time of the check.
            if (pclwebRule.isActual(TDateTimeFactory.createDateTime() )) {
                TDaneObliczonePrzezRegule daneObliczonePrzezRegule = TXPromocjaCenowaPakietowa.calculateRule(pclwebRule, disSetter, pLProductCntrl, locLog);
                // A null result or an empty discount list contributes nothing. Otherwise the
                // discounts are applied and the used-rule entries are appended in rule order.
                if (daneObliczonePrzezRegule != null && daneObliczonePrzezRegule.getRabatList().size() > 0) {
                    rabatList.addAll(TNarzucanieRabatowZReguly.narzucRabaty(daneObliczonePrzezRegule, disSetter, usePromoPrices, pclwebRule, pLProductCntrl));
                }
            }
        }
        return rabatList;
    }

    @Override
    public void calculateDiscount(ILoyaltyDiscountSetter disSetter) throws ELoyaltyException {
        // A full recalculation without promotional prices.
        newCalculateDiscount(disSetter, false);
    }
    
    @Override
    public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo couponInfo) {
    }
    
    @Override
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter disSetter, int[] uuids) throws ELoyaltyException {
        // The uuids are not used; every line is recalculated.
        newCalculateDiscount(disSetter, false);
    }
    
    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier udrIdentifier, ISaleTransactionInfo operationInfo) {
        // This service opens no points session.
        return null;
    }
    
    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        // A new account view on each call, built from the session's current card, name and
        // provider.
        return new TXLoyaltyAccountInfo(locCard,
                locName, locDataProv);
    }

    @Override
    public void transactionVerify(ISaleTransactionInfo ti) throws ELoyaltyException {
    }
    
    @Override
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter disSetter) {
        try {
            // Subtotal recalculates with promotional prices. A failure is returned as a subtotal
            // info whose first flag is false instead of being thrown.
            newCalculateDiscount(disSetter, true);
            return new TLoyaltyReceiptSubtotalInfo(true, false, "");
        } catch (ELoyaltyException ex) {
            ex.printStackTrace();
            return new TLoyaltyReceiptSubtotalInfo(false, false, "");
        }
    }
    
    @Override
    public void clearRateDiscounts(ILoyaltyDiscountSetter disSetter) throws ELoyaltyException{
        for (int i = 0; i < disSetter.getItemsCount(); i++) {
            if (!disSetter.isItemStorno(i))
                disSetter.resetDiscount(i);
        }
        // Makes the next newCalculateDiscount skip its reset, since the lines were just reset
        // here.
        locEnableClearDiscount = false;
    }
    
    @Override
    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
        ArrayList<ICouponsPmtCoupon> couponsList = new ArrayList<ICouponsPmtCoupon>();
        return couponsList.toArray(new ICouponsPmtCoupon[couponsList.size()]);
    }
    
    public void clearPointsPayment(ILoyaltyDiscountSetter disSetter) {
        disSetter.clearPCLoyaltyPayments();
    }
    
    @Override
    public boolean isTheSameDiscountRule() {
        // Always true, and reloadDiscountRule always false, so callers are never told to reload
        // rules.
        return true;
    }
    @Override
    public boolean reloadDiscountRule() {
        return false;
    }
    @Override
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] webRuleTab) {
    }
}
