/*
 * Works out amount coupons for a loyalty rule. Emission decides whether a transaction earns a
 * coupon, how much it is worth and which coupon to build. Realization redeems scanned coupons of
 * the rule as value discounts on transaction items. Both measure the transaction through
 * TPCLoyaltyRuleTools using the rule's threshold checker. Realization filters and sorts coupons
 * with checkCouponToRealization, then calls realizationRule again and again, splitting items
 * through the setter when the amount cannot be spread exactly, until it gets PRZELICZONO. The
 * setter and productUsedController are shared state: discounts, splits and used-up quantities
 * written here stay in place for later rules.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.UUID;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyCouponCalculated;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TPozycjaDoZmiany;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycjiFunction;
import pl.com.galnolix.retail.loyalty.TRoznicaWWartosciRabatu;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Stateless holder of static methods; the only state touched is in the setter, the product
 * controller and the coupon objects passed in.
 */
class TRuleCouponValue {

    /**
     * Returns an empty TPCLCouponEmissionCalculated when the computed value is not positive or the
     * rule lacks code or prefix; otherwise returns the coupon and its rule-used record.
     */
    static TPCLCouponEmissionCalculated emission(IWebLoyaltyDiscountRule rule,
            ILoyaltyDiscountSetter splsetter,
            IWebLoyaltyDiscountRule allEmissionRules[],
            IEventJournal eventJournal, String DBName) {

        TPCLRuleCouponEmission ruleCoupon = new TPCLRuleCouponEmission(rule);
        INumber iw1 = TNumbersFactory.ZERO;
        INumber iw2 = TNumbersFactory.ZERO;
        INumber iw3 = TNumbersFactory.ZERO;
        INumber iwIloscProgow = TNumbersFactory.ZERO;

        // When getInt4() is 1, the threshold that was reached is subtracted from the base value
        // before the coupon value is computed.
        boolean isOdejmowac = rule.getInt4() == 1;

        // iw4 is the value of the items that pass the rule's threshold checker; it becomes the
        // base for both threshold tests and percentage calculation.
        INumber iw4 = TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(splsetter,
                TPCLProductCheck.createCheckerTreshold(rule), true);

        // Caps the base at the limit value when a limit is set, so thresholds and percentages
        // never see more than the limit.
        if (ruleCoupon.isOgraniczenie() && iw4.compareTo(ruleCoupon.getOgraniczenieValue()) == 1) {
            iw4 = ruleCoupon.getOgraniczenieValue();
        }

        // The second threshold (number2 with amount number4) is used only when both numbers are
        // non-zero. Its count is the floored quotient, so 250 / 200 gives 1 and 150 / 200 gives 0.
        if (rule.getNumber2() != null && !rule.getNumber2().isZero()
                && rule.getNumber4() != null && !rule.getNumber4().isZero()) {
            iwIloscProgow = iw4.divide(rule.getNumber2(), 0, INumber.ROUNDING_MODE.DOWN);
        }

        // Below the second threshold the first tier applies. With number1 zero the amount number3
        // is granted with no threshold, and iw3 stays zero.
        if (iwIloscProgow.isZero()) {
            if (rule.getNumber1().isZero()) {
                iw2 = rule.getNumber3();
            } else {
                // A floored quotient above zero means iw4 >= number1; for example 80 / 100 floors
                // to 0, so no amount is set and the coupon value ends as zero.
                if (iw4.divide(rule.getNumber1(), 0, INumber.ROUNDING_MODE.DOWN).isPositive()) {
                    iw2 = rule.getNumber3();
                    iw3 = rule.getNumber1();
                }
            }
        } else {
            // Reaching the second threshold replaces the first tier completely: amount number4,
            // threshold number2.
            iw2 = rule.getNumber4();
            iw3 = rule.getNumber2();
        }

        if (ruleCoupon.isOgraniczenie() && iw4.compareTo(ruleCoupon.getOgraniczenieValue()) == 1) {
            iw4 = ruleCoupon.getOgraniczenieValue();
        }

        // Example: iw4 = 250 with second threshold 200 leaves 50 as the base.
        if (isOdejmowac) {
            iw4 = iw4.subtract(iw3);
        }

        // getInt3() selects how iw2 is turned into the coupon value; values other than 0, 1 and 2
        // leave iw2 as the tier amount.
        switch (rule.getInt3()) {
            case 0: //procent od wartości podlegającej ograniczeniu
                // Percent mode: iw2 holds a percentage. With base 50 and iw2 = 10, the result is
                // 50 * 10 / 100 = 5.00.
                iw2 = iw4.multiply(iw2).divideStd(TNumbersFactory.HUNDRED, 2);
                break;
            // Fixed mode: the tier amount from above is the coupon value as it stands.
            case 1: //stała stawka dla przedziału od progu wartości
                break;
            // Amount mode changes iw2 only when subtraction is on and iw2 is non-zero, giving base
            // minus amount; the result may be zero or negative and is then rejected below.
            case 2: //stała korzyśc kwotowa
                if (!iw2.isZero()) {
                    if (isOdejmowac) {
                        if (iw4.compareTo(iw2) == 1) {
                            iw2 = iw4.subtract(iw2);
                        } else {
                            iw2 = iw4.subtract(iw2);
                        }
                    }
                }
                break;
        }

        // Rounds down to a multiple of the rounding step using integer division. Example: value
        // 137 with step 10 gives 137 / 10 = 13, then 13 * 10 = 130.
        if (ruleCoupon.isZaokraglenie() && ruleCoupon.getZaokraglenie().asInt() != 0) {
            iw2 = TNumbersFactory.createNumber((iw2.asInt() / ruleCoupon.getZaokraglenie().asInt()) * ruleCoupon.getZaokraglenie().asInt());
        }

        // Coupons carry whole amounts; fractions are cut off, so 5.99 becomes 5.
        INumber iwCouponValue = iw2.round(0, INumber.ROUNDING_MODE.DOWN);

        // Zero or negative values never produce a coupon and leave no message for the operator.
        if (!iwCouponValue.isPositive()) {
            return new TPCLCouponEmissionCalculated();
        }

        // emisja kuponu
        if (ruleCoupon.isKod() && ruleCoupon.isPrefix()) {

            // Dates start from the rule's own date1 and date2 and may be replaced below.
            INumber kwota = iwCouponValue;

            IDateTime dataOd = rule.getDate1();
            IDateTime dataDo = rule.getDate2();

            // Takes the description template from param type 20. If there are several, the last
            // one wins.
            String szablonOpis = "";
            for (TWebParamDiscountRule paramsForCoupon : rule.getParamList()) {
                if (paramsForCoupon.getParamType() == 20) {
                    szablonOpis = paramsForCoupon.getParam2();
                }
            }

            // Any emission rule with the same type-20 template overrides the dates, and the last
            // match in array order wins. getInt2() equal to 1 makes the start date pass through
            // createDateOnlyWithDefaultDate.
            for (int s = 0; s < allEmissionRules.length; s++) {
                ArrayList<TWebParamDiscountRule> ruleParamList = allEmissionRules[s].getParamList();
                for (int j = 0; j < ruleParamList.size(); j++) {
                    if (ruleParamList.get(j).getParamType() == 20
                            && szablonOpis.equals(ruleParamList.get(j).getParam2())) {

                        if (allEmissionRules[s].getInt2() == 1) {
                            dataOd = TPCLoyaltyRuleOfflineCouponTools.createDateOnlyWithDefaultDate(allEmissionRules[s].getDate1());
                        } else {
                            dataOd = allEmissionRules[s].getDate1();
                        }
                        dataDo = allEmissionRules[s].getDate2();
                    }
                }
            }

            // The coupon code is prefix followed by kod. That is the same pair
            // checkCouponToRealization later matches at positions 0–3 and 3–7 of a scanned code.
            ICouponsPmtCoupon coupon = TFactoryCouponsPmt.createCoupon(ruleCoupon.getPrefix() + ruleCoupon.getKod(),
                    kwota,
                    dataOd,
                    dataDo,
                    "",
                    ruleCoupon.getInfo(),
                    ICouponsPmtCoupon.CouponAmountType.kwota,
                    true,
                    false, DBName);

            // The rule-used record takes barcode and amount from the created coupon rather than
            // from the local values, so it matches what was actually issued.
            IPCLRuleUsed pCLRuleUsed = TWebLoyaltyFactory.createRuleDescCouponEmission(rule.getRuleId(),
                    coupon.getBarcode(), coupon.getAmount(), rule.getType());

            return new TPCLCouponEmissionCalculated(pCLRuleUsed, coupon);

        } else {
            // Reached only when the rule lacks code or prefix. The operator gets a message, the
            // journal gets a FINEST entry, and an empty result is returned.
            splsetter.getStatusInfo().getInvalidCouponInformation().setMessage("Uwaga: uszkodzona informacja o regule emisji kuponu procentowego, kupon nie zostanie wyemitowany.");
            eventJournal.logEvent(Level.FINEST, "Uszkodzona informacja o regule emisji kuponu kwotowego [" + rule.getRuleId() + "], kupon nie został wyemitowany.");
        }

        return new TPCLCouponEmissionCalculated();
    }

    /**
     * Returns an empty result when no coupon matches the rule or the transaction is too small.
     * Otherwise it loops over realizationRule until PRZELICZONO, applying item splits in between.
     * Coupon statuses and values are updated in place.
     */
    static TLoyaltyRuleCalculated realization(IWebLoyaltyDiscountRule rule,
            ILoyaltyDiscountSetter setter,
            boolean numberVariable,
            TPCLPruductUsedController productUsedController,
            TPCLCouponCalculated[] couponRuleList,
            IEventJournal eventJournal) throws ELoyaltyException {

        // Verifies, prices and sorts the matching coupons by value, largest first, so the
        // threshold limit below keeps the most valuable ones.
        ArrayList<TPCLCouponCalculated> couponList = checkCouponToRealization(couponRuleList, rule);
        if (couponList.size() == 0) {
            return new TLoyaltyRuleCalculated();
        }

        INumber avalueTransactionValue = TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(setter,
                TPCLProductCheck.createCheckerTreshold(rule), true);

        // A transaction below number1 rejects every matching coupon with
        // TRANSACTIONVALUE_IS_TOO_LOW.
        if (avalueTransactionValue.compareTo(rule.getNumber1()) == -1) {
            for (TPCLCouponCalculated coupon : couponList) {
                coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.TRANSACTIONVALUE_IS_TOO_LOW);
            }
            return new TLoyaltyRuleCalculated();
        }
//ounicznie moze byc pewna liczba kuponów do zrealizowania
        int avalueValueCouponIloscMaxima = couponList.size();

        // With a non-zero threshold, each full multiple of number1 admits one coupon. Example:
        // value 250 and threshold 100 allow at most 2 coupons, even if 3 were scanned.
        if (!rule.getNumber1().isZero()) {
//ograniczenie wynika z progu
            int avalueValueCouponIlosc = avalueTransactionValue.divide(rule.getNumber1(), 0, INumber.ROUNDING_MODE.DOWN).asInt();

            if (avalueValueCouponIlosc <= avalueValueCouponIloscMaxima) {
                avalueValueCouponIloscMaxima = avalueValueCouponIlosc;
            }
        }

        INumber wadtyIloscKwalifikowanych = TNumbersFactory.ZERO;
        ArrayList<TPCLCouponCalculated> qualifySkipped = new ArrayList<TPCLCouponCalculated>();

//zliczenie wartości kuponów
        for (int s = 0; s < couponList.size(); s++) {
            TPCLCouponCalculated coupon = couponList.get(s);

            // Because the list is sorted descending, the first avalueValueCouponIloscMaxima
            // coupons are the highest valued. The rest are marked TRANSACTIONVALUE_IS_TOO_LOW.
            if (s < avalueValueCouponIloscMaxima) {

                String CBarcode = coupon.getCoupon().getCouponCode();
                // The coupon amount is read from the code itself: the five characters before the
                // last one, so positions 7–11 of a 13-character code, for example "00150" giving
                // 150.
                String kwota = CBarcode.substring(CBarcode.length() - 6, CBarcode.length() - 1);

                wadtyIloscKwalifikowanych = wadtyIloscKwalifikowanych.add(TNumbersFactory.createNumber(kwota));

                qualifySkipped.add(coupon);

            } else {
                coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.TRANSACTIONVALUE_IS_TOO_LOW);
            }
        }

        // Total amount of the admitted coupons; this is what realizationRule tries to spread over
        // items.
        if (!wadtyIloscKwalifikowanych.isPositive()) {
            return new TLoyaltyRuleCalculated();
        }

        IPCLProductCheck couponChecker = TPCLProductCheck.createChecker(rule, true);

        boolean rozbijCoUdaloSie = false;
        TLoyaltyRuleCalculated wynikRuleCalculated = null;

        // Items may be split only when the setter allows it and numberVariable is set. Failures or
        // too many items turn this off for the rest of the call.
        boolean rozbijPozycjeTransakcji = setter.isSplitItemsByDiscountValue() && numberVariable;
        ArrayList<TWebLoyalty.TProductPosition> listaProduktowDoFiltrowania = TPCLoyaltyRuleTools.prepareProductListFromTransaction(setter,
                productUsedController,
                rule.useCode(),
                couponChecker);

        // The loop ends only when realizationRule returns PRZELICZONO. ROZBIJ applies a split and
        // rebuilds the list; any other result just goes round again with the state set below.
        while (true) {

            rozbijCoUdaloSie = false;

            // After a PRZELICZ_JESZCZE_RAZ result, the next pass runs with flagaRozbijajaca true,
            // so realizationRule can answer ROZBIJ when the prepared amounts now divide exactly.
            if (rozbijPozycjeTransakcji && wynikRuleCalculated != null && wynikRuleCalculated.getCalculatedType() == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ) {
                rozbijCoUdaloSie = true;
            }

            // A failed split, or more than 30 virtual items, logs the case and falls back to
            // realizing without splitting on a freshly built item list.
            if (wynikRuleCalculated != null && wynikRuleCalculated.getCalculatedType() == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI
                    || TRozbiciePozycjiFunction.countVirtualItems(listaProduktowDoFiltrowania) > 30) {

                TRozbiciePozycjiFunction.log(eventJournal, rule, wynikRuleCalculated != null ? wynikRuleCalculated.getCalculatedType() : null, listaProduktowDoFiltrowania);

                rozbijCoUdaloSie = false;
                rozbijPozycjeTransakcji = false;

                listaProduktowDoFiltrowania = TPCLoyaltyRuleTools.prepareProductListFromTransaction(setter,
                        productUsedController,
                        rule.useCode(),
                        couponChecker);
            }

            wynikRuleCalculated = realizationRule(rule,
                    setter,
                    couponChecker,
                    listaProduktowDoFiltrowania,
                    productUsedController,
                    qualifySkipped,
                    wadtyIloscKwalifikowanych,
                    rozbijPozycjeTransakcji,
                    rozbijCoUdaloSie);

            if (wynikRuleCalculated.getCalculatedType() == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO) {
                return wynikRuleCalculated;

            } else {
                // ROZBIJ: the split groups prepared from the current list are applied to the
                // transaction through the setter.
                if (wynikRuleCalculated.getCalculatedType() == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ) {

                    Iterator<TRozbiciePozycji> iteratorRozbijPozycje = TRozbiciePozycjiFunction.przygotujRozbiciePozycji(listaProduktowDoFiltrowania).values().iterator();
                    while (iteratorRozbijPozycje.hasNext()) {
                        TRozbiciePozycji rozbicie = iteratorRozbijPozycje.next();

                        // The controller gets one entry per voided item with zero quantity and one
                        // per added item with its quantity, always at index getSize(), past its
                        // current end. This keeps it aligned with the setter's items.
                        setter.rozbijPozycje(rozbicie);
                        for (int s = 0; s < rozbicie.pozycjeDoStornowaniaList.size(); s++) {
                            productUsedController.setAvailableQuantity(productUsedController.getSize(), TNumbersFactory.ZERO);
                        }
                        Iterator<TPozycjaDoZmiany> iteratorZmianyPozycji = rozbicie.pozycjeDoDodaniaList.iterator();
                        while (iteratorZmianyPozycji.hasNext()) {
                            TPozycjaDoZmiany pozycjaDoZmiany = iteratorZmianyPozycji.next();
                            productUsedController.setAvailableQuantity(productUsedController.getSize(), pozycjaDoZmiany.quantity);
                        }
                    }

                    // Item indexes and quantities changed, so the list must be rebuilt before the
                    // next pass.
                    listaProduktowDoFiltrowania = TPCLoyaltyRuleTools.prepareProductListFromTransaction(setter,
                            productUsedController,
                            rule.useCode(),
                            couponChecker);

                }
            }
        }
    }

    /**
     * One attempt to spread the coupon total over qualifying items. It returns a split request (a
     * prepared split, NIE_UDALO_ROZBIC_SIE_POZYCJI or ROZBIJ) when the amount does not divide
     * exactly. Otherwise it adds the discounts, shares them among coupons and returns the
     * rule-used records.
     */
    private static TLoyaltyRuleCalculated realizationRule(IWebLoyaltyDiscountRule rule,
            ILoyaltyDiscountSetter setter,
            IPCLProductCheck couponChecker,
            ArrayList<TWebLoyalty.TProductPosition> raulProductList,
            TPCLPruductUsedController productUsedController,
            ArrayList<TPCLCouponCalculated> qualifySkipped,
            INumber wadtyIloscKwalifikowanych,
            boolean prubaRozbijaniaPozycji,
            boolean flagaRozbijajaca) throws ELoyaltyException {

        String discountNote = rule.getTextDiscount() != null ? rule.getTextDiscount() : "";

        // Picks the items eligible for an amount discount from the filtered product list.
        ArrayList zakwalifikowaneDoRabatuPozycje = TPCLoyaltyRuleTools.ustalPozycjeDoRabatuKwotowego(raulProductList);

        ArrayList<TPositionDiscount> wskazaneDoRabatu = null;
        // Divides the coupon total over the eligible items with the setter's price rounding
        // method; each result holds a per-unit discount and the calculated total for that item.
        wskazaneDoRabatu = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(
                zakwalifikowaneDoRabatuPozycje,
                new ArrayList<>(),
                wadtyIloscKwalifikowanych,
                setter.getValueDiscountPriceRoundupMethod(),
                true);


        INumber avalueValueCouponDiscountValueSum = TNumbersFactory.ZERO;
        for (int w = 0; w < wskazaneDoRabatu.size(); w++) {
            TPositionDiscount rabatDoPozycji = wskazaneDoRabatu.get(w);

            avalueValueCouponDiscountValueSum = avalueValueCouponDiscountValueSum.add(rabatDoPozycji.getDiscountValueCalculated());
        }

        // A non-null difference means the rounded per-item discounts do not add up to the coupon
        // total; prubaRozbijaniaPozycji is passed so splitting can be taken into account.
        TRoznicaWWartosciRabatu diffInDiscountValue = TPCLoyaltyDefaultFunction.obliczRozniceWRabatachKwotowych(prubaRozbijaniaPozycji,
                avalueValueCouponDiscountValueSum,
                wadtyIloscKwalifikowanych,
                zakwalifikowaneDoRabatuPozycje);

        if (diffInDiscountValue != null) {
            // przygotuj rozbijanie pozycji
            TWebLoyalty.TTRansactionProductGroupManager pozycjeTowarWgEAN = new TWebLoyalty.TTRansactionProductGroupManager(setter.getValueDiscountPriceRoundupMethod(), raulProductList, setter.getItemsCount());

            // Asks the setter for a split that would let the total be reached exactly; null means
            // no split is possible and the caller falls back to no splitting.
            TRozbiciePozycji rozbijPozycje = setter.przygotujRozbiciePozycji(zakwalifikowaneDoRabatuPozycje, wadtyIloscKwalifikowanych, TNumbersFactory.ZERO);

            if (rozbijPozycje != null) {
                return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(raulProductList, pozycjeTowarWgEAN, rozbijPozycje);
            } else {

                return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI);
            }
        } else if (flagaRozbijajaca) // tak podjęto dotychczas próbę rozbicia pozycji
        {
            // No difference remains on a pass flagged by the caller, so the prepared split is good
            // and the caller must apply it.
            return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ);
        }

// realizacja rabatów
        INumber avalueRealizationSumValue = TNumbersFactory.ZERO;

        ArrayList<TLocRabatUstawiony> aoWskazaneDoRabatuOsiagniete = new ArrayList<TLocRabatUstawiony>();

        // Each item gets its value discount, is marked used up in the controller, and has its real
        // discounted value measured after the discount is added.
        for (int r = 0; r < wskazaneDoRabatu.size(); r++) {
            TPositionDiscount rabatDoPozycji = wskazaneDoRabatu.get(r);

            INumber aPrice = setter.getPrice(rabatDoPozycji.getIndex()).round(2);
            INumber aPriceBase = setter.getItemBasePrice(rabatDoPozycji.getIndex()).round(2);
            INumber ail = setter.getItemQuantity(rabatDoPozycji.getIndex());

            // getValueDiscount() is per unit: the expected total below is it times the item
            // quantity.
            IDiscount discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabatDoPozycji.getValueDiscount());

            TPCLDiscount ruleDiscount = TPCLDiscountFactory.createItemRule(rule.getRuleId(),
                    rabatDoPozycji.getValueDiscount(),
                    discount,
                    discountNote,
                    ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
                    IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyRealizacja);

            setter.addDiscount(rabatDoPozycji.getIndex(),
                    ruleDiscount,
                    true,
                    false,
                    true);

            // Zero available quantity keeps later rules from discounting this item again.
            productUsedController.setAvailableQuantity(rabatDoPozycji.getIndex(), TNumbersFactory.ZERO);

            // The realized amount is measured from the setter after the discount is applied, so
            // price rounding is included. This value, not the planned one, is shared among
            // coupons.
            INumber avalueValueDiscountValue = TPCLoyaltyRuleTools.calculateRealDiscountedValue(setter,
                    rabatDoPozycji.getIndex(),
                    rabatDoPozycji.getQuantity(),
                    aPrice,
                    aPriceBase);

            // Expected total, for example 2.50 per unit × 3 units = 7.50.
            INumber expectedAvalueUsedValue = rabatDoPozycji.getValueDiscount().multiply(ail).round(2);

            aoWskazaneDoRabatuOsiagniete.add(new TLocRabatUstawiony(rabatDoPozycji.getIndex(),
                    avalueValueDiscountValue,
                    expectedAvalueUsedValue));

            avalueRealizationSumValue = avalueRealizationSumValue.add(avalueValueDiscountValue);
        }

        // Default status for every admitted coupon. It is overwritten with OK below when a coupon
        // is fully used, or with NO_ITEMS_TO_DISCOUNT when it got nothing.
        for (int s = 0; s < qualifySkipped.size(); s++) {
            TPCLCouponCalculated coupon = qualifySkipped.get(s);
            coupon.setStatus(avalueRealizationSumValue.isZero()
                    ? ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.NO_ITEMS_TO_DISCOUNT
                    : ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.OK_NOT_FULL_USED);
        }

        ArrayList<IPCLRuleUsed> usedList = new ArrayList<IPCLRuleUsed>();

        // Coupons draw on the item discounts greedily, largest coupon first. usedValue is shared
        // between coupons, so each one starts where the previous stopped.
        if (avalueRealizationSumValue.isPositive()) { // są zrealizowane rabaty

            for (int r = 0; r < qualifySkipped.size(); r++) {
                TPCLCouponCalculated coupon = qualifySkipped.get(r);

                String CBarcode = coupon.getCoupon().getCouponCode();

                // The coupon amount is read again from the code, the same five characters as in
                // checkCouponToRealization.
                INumber kwotaKuponu = TNumbersFactory.createNumber(CBarcode.substring(CBarcode.length() - 6, CBarcode.length() - 1));

                ArrayList pozycjePCLRuleUsed = new ArrayList<>();
                INumber aKuponIloscZrealizowana = TNumbersFactory.ZERO;

                for (int w = 0; w < aoWskazaneDoRabatuOsiagniete.size(); w++) {
                    TLocRabatUstawiony rabatDoPozycji = aoWskazaneDoRabatuOsiagniete.get(w);

                    // The part of this item's realized discount not yet taken by an earlier
                    // coupon.
                    INumber wadtyRabat = rabatDoPozycji.getDiscountValue().subtract(rabatDoPozycji.getUsedValue());

                    if (wadtyRabat.isPositive()) {
                        UUID aIndexRef = setter.getItemUUID(rabatDoPozycji.index);
                        INumber ail = setter.getItemQuantity(rabatDoPozycji.getIndex());

                        INumber pozostałaDoRealizacjiWartoscKuponu = kwotaKuponu.subtract(aKuponIloscZrealizowana); // ile jest do kwoty kuponu

                        // The item covers the rest of the coupon: that rest is taken and the scan
                        // stops. Example: coupons 100 and 50, item discounts 70 and 60. Coupon 100
                        // takes 70, then 30, and stops. Coupon 50 finds only 30 left.
                        if (wadtyRabat.compareTo(pozostałaDoRealizacjiWartoscKuponu) >= 0) { // na pozycji jest więcej niż pozostało do
// realizacji wartości kuponu
                            aKuponIloscZrealizowana = aKuponIloscZrealizowana.add(pozostałaDoRealizacjiWartoscKuponu);

                            rabatDoPozycji.setUsedValue(rabatDoPozycji.getUsedValue().add(pozostałaDoRealizacjiWartoscKuponu));

                            pozycjePCLRuleUsed.add(TWebLoyaltyFactory.createPCLRuleUsedItem(rabatDoPozycji.index,
                                    aIndexRef,
                                    TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT,
                                    IDiscount.DiscountType.VALUE,
                                    pozostałaDoRealizacjiWartoscKuponu,
                                    pozostałaDoRealizacjiWartoscKuponu,
                                    ail,
                                    TNumbersFactory.ZERO));

                            break; // całkowita realizacja wartości kuponu
                        } else { // pozostałość do zrealizowania jest nie mniejsza niż wartość rabatu do zrealizowania
                            // The item covers only part of the rest, so its whole remainder is
                            // taken and the scan moves on to the next item.
                            aKuponIloscZrealizowana = aKuponIloscZrealizowana.add(wadtyRabat);
                            rabatDoPozycji.setUsedValue(rabatDoPozycji.getUsedValue().add(wadtyRabat));

                            pozycjePCLRuleUsed.add(TWebLoyaltyFactory.createPCLRuleUsedItem(rabatDoPozycji.index,
                                    aIndexRef,
                                    TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT,
                                    IDiscount.DiscountType.VALUE,
                                    wadtyRabat,
                                    wadtyRabat,
                                    ail,
                                    TNumbersFactory.ZERO));
                        }
                    }
                }

                coupon.setValueUsed(aKuponIloscZrealizowana);

                // Only a coupon used exactly up to its value becomes OK; in the example above the
                // 50 coupon stays OK_NOT_FULL_USED with 30 used.
                if (aKuponIloscZrealizowana.compareTo(coupon.getValue()) == 0) {
                    coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.OK);
                } else {
                    if (aKuponIloscZrealizowana.isZero()) {
                        coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.NO_ITEMS_TO_DISCOUNT);
                    }
                }

                // Only coupons that actually discounted something produce a rule-used record,
                // carrying the amount used and the full coupon amount.
                if (aKuponIloscZrealizowana.isPositive()) {
                    usedList.add(TWebLoyaltyFactory.createRuleDescCouponRealization(rule, CBarcode, coupon.getCoupon(),
                            IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyRealizacja, aKuponIloscZrealizowana,
                            null, null, kwotaKuponu, pozycjePCLRuleUsed));
                }

            }

        }

        boolean aStorno = false;

        // The void flag of the result depends only on the kind of checker created for the rule.
        if (couponChecker instanceof TPCLProductCheck.TLocCheckProductStornoAndPriceNotClosed) {
            aStorno = true;
        }

        return new TLoyaltyRuleCalculated(usedList, aStorno);
    }

    /**
     * Checks the scanned coupons that are not yet verified and not already WRONG_CODE. Coupons
     * that match this rule get their value, type and verified flag. A coupon with a wrong length
     * gets WRONG_CODE, and a coupon matching another prefix or code gets RULE_NOT_FIND.
     */
    private static ArrayList<TPCLCouponCalculated> checkCouponToRealization(TPCLCouponCalculated[] couponRuleList, IWebLoyaltyDiscountRule rule) {

        TPCLRuleCouponEmission ruleCoupon = new TPCLRuleCouponEmission(rule);

        ArrayList<TPCLCouponCalculated> couponList = new ArrayList<TPCLCouponCalculated>();
        for (TPCLCouponCalculated coupon : couponRuleList) {
            if (!coupon.isCouponVerified()) {
                if (coupon.getStatus() != ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.WRONG_CODE) {
                    ISaleTransactionInfo.ILoyaltyDiscountCoupon couponRealizationCoupon = coupon.getCoupon();

                    // Exactly 13 characters are required; the substrings below rely on it.
                    if (couponRealizationCoupon.getCouponCode().length() != 13) {
                        coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.WRONG_CODE);
                        continue;
                    }

                    // Prefix and kod are compared case-insensitively at positions 0–3 and 3–7.
                    if (couponRealizationCoupon.getCouponCode().substring(0, 3).equalsIgnoreCase(ruleCoupon.getPrefix())
                            && couponRealizationCoupon.getCouponCode().substring(3, 7).equalsIgnoreCase(ruleCoupon.getKod())) {

                        String CBarcode = coupon.getCoupon().getCouponCode();

                        coupon.setValue(TNumbersFactory.createNumber(CBarcode.substring(CBarcode.length() - 6, CBarcode.length() - 1)));
                        coupon.setCouponType(ILoyaltyCouponCalculated.TPCLoyaltyCouponType.OFFLINE_VALUE);
                        // Verified coupons are skipped by later calls, so a coupon is matched to
                        // only one rule.
                        coupon.setCouponVerified(true);

                        couponList.add(coupon);
                    } else {
                        coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.RULE_NOT_FIND);
                    }
                }
            }
        }
        // Descending by amount, so the highest coupons are admitted first and used first.
        Collections.sort(couponList, new TListCouponValueComparator());
        return couponList;
    }

    /**
     * Holds one item's realized discount and how much of it coupons have taken so far; index is
     * the item index in the setter.
     */
    static class TLocRabatUstawiony {

        private int index = 0;
        private INumber usedValue = TNumbersFactory.ZERO;
        private INumber discountValue = TNumbersFactory.ZERO;
        private INumber discountExpected = TNumbersFactory.ZERO;

        public TLocRabatUstawiony(int index, INumber discountValue, INumber discountExpected) {
            this.index = index;
            this.discountValue = discountValue;
            this.discountExpected = discountExpected;
        }

        public INumber getDiscountValue() {
            return discountValue;
        }

        public INumber getDiscountExpected() {
            return discountExpected;
        }

        public int getIndex() {
            return index;
        }

        public INumber getUsedValue() {
            return usedValue;
        }

        public void setUsedValue(INumber usedValue) {
            this.usedValue = usedValue;
        }
    }

    /**
     * Orders coupons by the amount inside their codes, highest first, parsing the code again on
     * every comparison.
     */
    private static class TListCouponValueComparator implements Comparator<TPCLCouponCalculated> {

        public TListCouponValueComparator() {
        }

        @Override
        public int compare(TPCLCouponCalculated rabatDoPozycji, TPCLCouponCalculated rabatDoPozycji1) {
            INumber iwCouponValue1 = TNumbersFactory.createNumber(rabatDoPozycji.getCoupon().getCouponCode().substring(rabatDoPozycji.getCoupon().getCouponCode().length() - 6, rabatDoPozycji.getCoupon().getCouponCode().length() - 1));
            INumber iwCouponValue2 = TNumbersFactory.createNumber(rabatDoPozycji1.getCoupon().getCouponCode().substring(rabatDoPozycji1.getCoupon().getCouponCode().length() - 6, rabatDoPozycji1.getCoupon().getCouponCode().length() - 1));

            // The operands are swapped on purpose to get descending order: values 150 and 50
            // compare as 50.compareTo(150), so 150 sorts first.
            return (iwCouponValue2).compareTo(iwCouponValue1);
        }
    }

}
