/*
 * Works out a discount that depends on how many units of the rule's products a transaction holds.
 * check rejects a rule with no Number1, no products or an unknown counting mode (Int2). calculate
 * first requires the value of the items the rule's threshold checker accepts to reach Number1. It
 * then passes the matching positions to calculateRule, which groups them by product and picks a
 * unit count per group. That count is capped by the rule's maximum and by a shared limit from
 * parameter 9, and TItemDiscountPrepare splits it over receipt positions. calculateDiscount wraps
 * every resulting amount or rate entry in its own single-position TRabatObliczonyPrzezRegule.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Rabat od ilości towarów.
 */
public class TRuleRabatOdIlosciNew {

    /**
     * Returns false for a rule that cannot be computed, so calculate may assume Number1 is set,
     * products exist and Int2 is one of -1, 0, 1 or 3.
     */
    static boolean check(IWebLoyaltyDiscountRule rule, IEventJournal eventJournal) {
        // Number1 is the transaction value that calculate compares against, so a rule without it
        // cannot be evaluated.
        if (rule.getNumber1()==null) return false;

        // An empty product list is logged with the rule id before rejection, so a misconfigured
        // rule leaves a trace in the journal instead of being silently skipped.
        if (rule.getProductList().size() == 0) {
            eventJournal.logEvent(Level.WARNING, "Brak zdefiniowanych towarów dla reguły o id: " +  rule.getRuleId());
            return false;
        }

        // Int2 - sposób liczenia ilości do rabatu
        switch (rule.getInt2()) {
            case 0:
            case -1:
            case 1:
                break;
            // tryb 3 dzieli wartość transakcji przez Number1, więc Number1 nie może być zerem
            case 3:
                if (rule.getNumber1().isZero()) return false;
                break;
            // Any other counting mode, for example 2, rejects the rule, because calculateRule's
            // switch has no branch for it and would leave every count at zero.
            default:
                return false;

        }

        return true;
    }


    /**
     * Returns null when the rule does not apply: the threshold is not reached, no position groups
     * exist or no discount entry comes out. Otherwise it returns the computed discounts.
     */
    static TDaneObliczonePrzezRegule calculate(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter discountSetter,
                                               TPCLPruductUsedController useController, boolean limitByQuantity, IEventJournal eventJournal) throws ELoyaltyException, UdrException {

        INumber total = TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(discountSetter, TPCLProductCheck.createCheckerTreshold(rule), false);

        // The threshold is inclusive: with Number1 = 100, a total of 100 passes and 99.99 returns
        // null.
        if (total.compareTo(rule.getNumber1()) < 0) {
            return null;
        }
        boolean allowManyDiscount = false;

        switch (rule.getInt2()) {
            case 1:
            case 3: {
                allowManyDiscount = true;
                break;
            }
        }

        ArrayList<TWebLoyalty.TProductPosition> tmpProductList = null;
        // Only positions that match the rule's products and pass the use controller are collected,
        // and calculateRule groups these by product.
        tmpProductList = TPCLoyaltyRuleTools.prepareProductListFromTransaction(rule, discountSetter, useController);

        return calculateRule(rule, discountSetter, tmpProductList, total, allowManyDiscount, useController, limitByQuantity);
    }

    /**
     * @param rule
     * @param discountSetter
     * @param tmpProductList
     * @param total
     * @param allowManyDiscount
     * @param useController
     * @return
     */
    private static TDaneObliczonePrzezRegule calculateRule(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter discountSetter, ArrayList<TWebLoyalty.TProductPosition> tmpProductList, INumber total, boolean allowManyDiscount,
                                                           TPCLPruductUsedController useController, boolean limitByQuantity) throws ELoyaltyException, UdrException {

        // Reassigned for each discounted group in the second loop, so the value passed on comes
        // from the group handled last.
        Integer depth = 0;  // ile razy zadziałała promocja

        // Groups the collected positions per product. With no group there is nothing to discount,
        // so the method ends with null as if the threshold had failed.
        TWebLoyalty.TTRansactionProductGroupManager groupProduct = new TWebLoyalty.TTRansactionProductGroupManager(discountSetter.getValueDiscountPriceRoundupMethod(), tmpProductList, discountSetter.getItemsCount());
        if (groupProduct.getProductMap().size() == 0) {
            return null;
        }

        // limit ilości rabatowanych sztuk (parametr 9), null - bez limitu
        INumber loyaltyCount = null;
        // Param2 of parameter 9 is a limit on discounted units across all groups together; it is
        // decremented as groups consume it, and null means no limit.
        TWebParamDiscountRule loyaltypParam = rule.getParam(9);

        if (loyaltypParam != null) {
            loyaltyCount = TNumbersFactory.createNumber(loyaltypParam.getParam2());
        }

        // Keys are product codes or product id hashes depending on useCode. The loop looks groups
        // up by the first position's code, so every group key must be present here or
        // productItemRule is null.
        HashMap<String, TProductItemRule> mapProductFromRule = getProductFromRule(rule.getProductList(), rule.useCode());

        String productIdentKey = null;

        HashMap<String, TItemDiscountPrepare> groupProductForDiscount = new HashMap<String, TItemDiscountPrepare>();

        // Groups come in price order, so when the parameter 9 limit runs out, the groups reached
        // first receive the discounted units.
        for (TWebLoyalty.TProductList item : groupProduct.getProductListOrderByPrice()) {

            // Once the shared limit is used up, no later group can get units, so the loop stops
            // early.
            if (loyaltyCount != null && loyaltyCount.isZero()) {
                break;
            }

            INumber productQuantity = item.getTotalQuantity();
            // grupa produktow
            productIdentKey = item.getProductList().get(0).code;

            // Zero means the group gets no discount; it stays zero when a mode's condition is not
            // met.
            INumber productCntToDiscount = TNumbersFactory.ZERO;
            TProductItemRule productItemRule = mapProductFromRule.get(productIdentKey);


            switch (rule.getInt2()) {

                // cała ilość, o ile osiągnięto ilość z reguły
                case -1:
                // All-or-nothing: with rule quantity 3, a basket of 5 units discounts all 5 and a
                // basket of 2 discounts none. A maximum of 4 then cuts the 5 down to 4.
                case 0:
                    if (productQuantity.compareTo(productItemRule.ruleProductQuantityRemaining) >= 0) {
                        productCntToDiscount = productQuantity;
                    }
                    if (productItemRule.ruleMaxQuantity != null && productCntToDiscount.compareTo(productItemRule.ruleMaxQuantity) > 0) {
                        productCntToDiscount = productItemRule.ruleMaxQuantity;
                    }

                    break;

                // pełne wielokrotności ilości z reguły
                case 1: {
                    INumber productQuantityForDiscount = TNumbersFactory.createNumber(productQuantity);
                    if (productItemRule.ruleMaxQuantity != null && productQuantityForDiscount.compareTo(productItemRule.ruleMaxQuantity) > 0) {
                        productQuantityForDiscount = TNumbersFactory.createNumber(productItemRule.ruleMaxQuantity);
                    }

                    // Only whole multiples of the rule quantity count: 7 units with quantity 3
                    // gives 7 div 3 = 2, so 6 units. With a maximum of 5 it is 5 div 3 = 1, so 3
                    // units. The rule quantity must be non-zero for the division.
                    INumber[] result = productQuantityForDiscount.divideAndRemainder(productItemRule.ruleProductQuantityRemaining);

                    // finalna ilosc
                    productCntToDiscount = result[0].multiply(productItemRule.ruleProductQuantityRemaining);
                    break;
                }
                // wielokrotności ograniczone także wartością transakcji podzieloną przez Number1
                case 3: {

                    INumber productQuantityForDiscount = TNumbersFactory.createNumber(productQuantity);
                    if (productItemRule.ruleMaxQuantity != null && productQuantityForDiscount.compareTo(productItemRule.ruleMaxQuantity) > 0) {
                        productQuantityForDiscount = TNumbersFactory.createNumber(productItemRule.ruleMaxQuantity);
                    }

                    INumber[] tmpCountDiscountForProduct = productQuantityForDiscount.divideAndRemainder(productItemRule.ruleProductQuantityRemaining);
                    // The transaction value allows total div Number1 repetitions, which is why
                    // check forbids a zero Number1 in this mode.
                    INumber[] tmpCountDiscountForTransaction = total.divideAndRemainder(rule.getNumber1());

                    // The smaller repetition count wins: 7 units with quantity 3 allow 2, and a
                    // total of 150 with Number1 = 100 allows 1, so 1 × 3 = 3 units are discounted.
                    INumber newDepth = tmpCountDiscountForProduct[0].compareTo(tmpCountDiscountForTransaction[0]) < 0 ? tmpCountDiscountForProduct[0] : tmpCountDiscountForTransaction[0];

                    productCntToDiscount = newDepth.multiply(productItemRule.ruleProductQuantityRemaining);


                    break;
                }


            }

            if (!productCntToDiscount.isZero()) {

                // sprawdzamy do jakiego limitu
                if (loyaltyCount != null) {
                    // Caps the group at the remaining limit. With a limit of 4 and 6 wanted, 4 are
                    // discounted and the limit drops to 0, which stops the loop. With a limit of
                    // 10, all 6 pass and 4 remain.
                    if (productCntToDiscount.compareTo(loyaltyCount) >= 0) {
                        productCntToDiscount = loyaltyCount;
                        loyaltyCount = TNumbersFactory.ZERO;
                    } else {
                        loyaltyCount = loyaltyCount.subtract(productCntToDiscount);
                    }
                }

                if (!productCntToDiscount.isZero()) {
                    // For a percentage rule (Int3 0) on part of a group, the group is narrowed to
                    // the positions that cover the count. If they add up exactly,
                    // prepareItemToDiscount takes its whole-quantity path and keeps a rate
                    // discount; otherwise it turns the percentage into a price.
                    if (rule.getInt3() == 0 && item.getTotalQuantity().compareTo(productCntToDiscount) != 0) {
                        ArrayList<TWebLoyalty.TProductPosition> productLis = item.getProductListToUse(productCntToDiscount);
                        item = new TWebLoyalty.TProductList();
                        item.setProductList(productLis);
                    }
                    TItemDiscountPrepare itemDiscountPrepare = new TItemDiscountPrepare(rule.getInt3(),
                            productItemRule.ruleProductDiscount, productItemRule.ruleProductQuantityRemaining,
                            productCntToDiscount, item
                    );
                    // One prepared entry is stored per product key, so a later group with the same
                    // key replaces the earlier one.
                    groupProductForDiscount.put(productIdentKey, itemDiscountPrepare);
                }
            }

        }
        // The rule text labels the rate discounts built below; a null text becomes an empty
        // string.
        String ruleRate = rule.getTextDiscount() != null ? rule.getTextDiscount() : "";

        List<TWebLoyalty.TRabatKwotowyDoNalozenia> ruleValueList = new ArrayList<TWebLoyalty.TRabatKwotowyDoNalozenia>();
        List<TWebLoyalty.TRabatProcentowyDoNalozenia> ruleRateList = new ArrayList<TWebLoyalty.TRabatProcentowyDoNalozenia>();

        INumber discountCntCalculated = TNumbersFactory.ZERO;

        // HashMap values come in no defined order, so the order of the produced entries, and which
        // group sets depth, is not fixed.
        for (TItemDiscountPrepare itemDiscountPrepare : groupProductForDiscount.values()) {

            ArrayList<TItemDiscount> discountList = itemDiscountPrepare.prepareItemToDiscount();

            if (discountList.size() == 0) {
                continue;
            }

            // Copies the group's discounted count for the per-group bookkeeping in the
            // limitByQuantity branch.
            INumber ruleAvaiable = TNumbersFactory.createNumber(itemDiscountPrepare.quantityToDiscount);
            INumber allDiscount = TNumbersFactory.ZERO;
            int indexOnReceipt=0;
            for (TItemDiscount item : discountList) {
                indexOnReceipt=item.indexOnReceipt;


                INumber expectedDiscountItem = item.getDiscount();
                INumber quantity = item.quantity;
                // Amount rules (Int3 1) give amount × quantity. Price rules (Int3 2, or a forced
                // price from a partial percentage) give (base price − rule price) × quantity; base
                // 10 and rule price 7 for 2 units give 6.
                if (item.isDiscountValue() || item.isDiscountPrice()) {
                    INumber discountExpectedValue = TNumbersFactory.ZERO;
                    if (item.isDiscountValue()) {
                        discountExpectedValue = expectedDiscountItem.multiply(quantity);
                    } else if (item.isDiscountPrice()) {
                        // rabat cenowy: różnica między ceną bazową a ceną z reguły
                        INumber basePrice = discountSetter.getItemBasePrice(indexOnReceipt);
                        discountExpectedValue = basePrice.subtract(expectedDiscountItem).multiply(quantity);
                    }

                    // A rule price at or above the base price gives no discount, and that position
                    // is left out entirely instead of getting a zero entry.
                    if (discountExpectedValue.isNegative() || discountExpectedValue.isZero()) {
                        continue;
                    }


                    allDiscount = allDiscount.add(discountExpectedValue);
                    ArrayList<TPozycjaDoRabatuKwotowego> productToDiscounts = new ArrayList<TPozycjaDoRabatuKwotowego>();
                    TWebLoyalty.TProductPosition t = groupProduct.getProduct(indexOnReceipt);
                    // A single-position list makes obliczRabatKwotowyDoPozycji place the whole
                    // amount on this position, so its first result is the only one read.
                    productToDiscounts.add(new TPozycjaDoRabatuKwotowego(t.quantity, t.price, t.value, t.basePrice, t.basePriceMin, indexOnReceipt, t.uuid));
                    ArrayList<TPositionDiscount> calcluateDiscount = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(productToDiscounts, new ArrayList<>(), discountExpectedValue, discountSetter.getValueDiscountPriceRoundupMethod(), true);
                    TPositionDiscount tmpValueDiscount = calcluateDiscount.get(0);
                    if (!limitByQuantity) {
                        discountCntCalculated = discountCntCalculated.add(tmpValueDiscount.quantity);
                    } else {
                        if (ruleAvaiable.compareTo(tmpValueDiscount.quantity) >= 0) {
                            discountCntCalculated = discountCntCalculated.add(tmpValueDiscount.quantity);
                            ruleAvaiable = ruleAvaiable.subtract(discountCntCalculated);
                        } else {
                            discountCntCalculated = discountCntCalculated.add(ruleAvaiable);
                            ruleAvaiable = TNumbersFactory.ZERO;
                        }
                    }



                    // Keeps the position's computed discount together with the full expected
                    // amount and quantity; calculateDiscount builds a VALUE adapter from that
                    // amount.
                    ruleValueList.add(new TWebLoyalty.TRabatKwotowyDoNalozenia(tmpValueDiscount, discountExpectedValue, quantity));
                } else {
                    // rate
                    IDiscount discountAdapter = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, expectedDiscountItem );

                    TPCLDiscount pclDiscount = TPCLDiscountFactory.createItemRule(rule.getRuleId(),TNumbersFactory.ZERO,
                            discountAdapter, ruleRate, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,  IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatOdIlosciTow);
                    ruleRateList.add(new TWebLoyalty.TRabatProcentowyDoNalozenia(indexOnReceipt, pclDiscount, quantity));
                }

            }
            // Records how often the rule fired for this group; see getIleRazyZadzialalaRegula.
            depth = getIleRazyZadzialalaRegula(rule.getInt2(), itemDiscountPrepare);
        }
        // When every position was skipped, for example because all prices were at or above base,
        // the rule counts as not applying.
        if (ruleValueList.size() == 0 && ruleRateList.size() == 0) {
            return null;
        }

        return calculateDiscount(ruleValueList, ruleRateList, groupProduct, depth);
    }

    /**
     * Turns each amount and rate entry into its own discount with one position looked up by
     * receipt index. Amount entries come first, then rate entries. The list of triggering
     * positions is passed on empty.
     */
    public static TDaneObliczonePrzezRegule calculateDiscount(List<TWebLoyalty.TRabatKwotowyDoNalozenia> ruleValueList, List<TWebLoyalty.TRabatProcentowyDoNalozenia> ruleRateList, TWebLoyalty.TTRansactionProductGroupManager prodctsManager, int depth) {

        ArrayList<TRabatObliczonyPrzezRegule> rule = new ArrayList<TRabatObliczonyPrzezRegule>();
        ArrayList<TPozycjaDoRabWyzw> pozycjaWyz = new ArrayList<TPozycjaDoRabWyzw>();


        for (TWebLoyalty.TRabatKwotowyDoNalozenia item : ruleValueList) {
            IDiscount discountAdapter = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, item.expectedValue);
            TPozycjaDoRabWyzw tmpPos = new TPozycjaDoRabWyzw(item.posDiscount.index, item.quantity, prodctsManager
                    .getUUID(item.posDiscount.index));

            ArrayList<TPozycjaDoRabWyzw> newPos = new ArrayList<TPozycjaDoRabWyzw>();
            newPos.add(tmpPos);

            TRabatObliczonyPrzezRegule tmpRegula = new TRabatObliczonyPrzezRegule(discountAdapter, newPos);

            // jesli ilosc pozycji jest wieksza niz jeden
            if (newPos.get(0).getQuantity().compareTo(TNumbersFactory.ONE) > 0) {
                tmpRegula.setIloscDoRozbicia(newPos.get(0).getQuantity());
            }
            rule.add(tmpRegula);
        }

        for (TWebLoyalty.TRabatProcentowyDoNalozenia item : ruleRateList) {
            // The rate is rebuilt from the discount value stored in the TPCLDiscount created in
            // calculateRule.
            IDiscount discountAdapter = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, item.discount.getDiscountValue());

            TPozycjaDoRabWyzw tmpPos = new TPozycjaDoRabWyzw(item.index, item.quantity, prodctsManager.getUUID(item.index));

            ArrayList<TPozycjaDoRabWyzw> newPos = new ArrayList<TPozycjaDoRabWyzw>();
            newPos.add(tmpPos);

            TRabatObliczonyPrzezRegule tmpRegulaPozostal = new TRabatObliczonyPrzezRegule(discountAdapter, newPos);

            // jesli ilosc pozycji jest wieksza niz jeden
            if (newPos.get(0).getQuantity().compareTo(TNumbersFactory.ONE) > 0) {
                tmpRegulaPozostal.setIloscDoRozbicia(newPos.get(0).getQuantity());
            }

            rule.add(tmpRegulaPozostal);
        }

        return new TDaneObliczonePrzezRegule(rule, pozycjaWyz, depth, 0);
    }

    /**
     * Вычисляет сколько раз сработала регула
     *
     * @param ruleType
     * @param prepare
     * @return
     */
    private static int getIleRazyZadzialalaRegula(int ruleType, TItemDiscountPrepare prepare) {
        // сколько раз сработала регула
        int regulaTriggerTime = 0;

        // Modes -1 and 0 count one firing. Modes 1 and 3 count whole multiples plus one for any
        // remainder: a group cut by the shared limit to 4 units with rule quantity 3 counts 1 + 1
        // = 2.
        switch (ruleType) {
            case -1:
            case 0:
                regulaTriggerTime++;
                break;
            case 1:
            case 3:
                INumber[] div = prepare.quantityToDiscount.divideAndRemainder(prepare.ruleProductQuantity);
                regulaTriggerTime += div[0].asInt(); // сколько раз
                if (div[1] != null && div[1].isPositive()) {
                    regulaTriggerTime++;
                }
                break;
        }
        return regulaTriggerTime;
    }

    // mapa: kod lub id produktu -> parametry z reguły; Param1 to maksymalna ilość (dzielona przez 10000)
    private static HashMap<String, TProductItemRule> getProductFromRule(ArrayList<TWebProductDiscountRule> list, boolean useCode) throws UdrException {
        HashMap<String, TProductItemRule> returnValue = new HashMap<String, TProductItemRule>();
        for (TWebProductDiscountRule item : list) {
            INumber ruleDiscount = item.getPrice();
            INumber ruleQuantity = item.getQuantity();
            INumber ruleMaxQuantity = null;
            // Param1 is scaled down with 4 decimals, so a stored 50000 gives a maximum of 5.0000
            // units; without Param1 there is no maximum.
            if (item.getParam1() != null) {
                ruleMaxQuantity = item.getParam1().divideStd(TNumbersFactory.createNumber(10000), 4);
            }
            TProductItemRule element = new TProductItemRule(ruleDiscount, ruleQuantity, ruleMaxQuantity);
            // A product listed twice under the same key keeps only its last entry.
            returnValue.put(useCode ? item.getProductCode() : item.getProductId().getHashCode(), element);
        }
        return returnValue;
    }

    /**
     * Per-group data handed from the counting loop to the discount loop: the rule's discount and
     * quantity, the unit count to discount and the positions it may take from.
     */
    static class TItemDiscountPrepare {
        private INumber ruleProductDiscount = TNumbersFactory.ZERO; // rabat wartosc
        private INumber ruleProductQuantity = TNumbersFactory.ZERO; // ile RP
        public INumber quantityToDiscount = TNumbersFactory.ZERO; // ilosc do rabatowania

        private TWebLoyalty.TProductList productList = null;

        private int ruleInt3 = -1;

        TItemDiscountPrepare(int int3, INumber ruleProductDiscount, INumber ruleProductQuantity, INumber quantityToDiscount, TWebLoyalty.TProductList products) {
            ruleInt3 = int3;
            this.ruleProductDiscount = ruleProductDiscount;
            this.ruleProductQuantity = ruleProductQuantity;
            this.quantityToDiscount = quantityToDiscount;
            productList = products;
        }

        /**
         * Returns one entry per receipt position, with the quantity each position contributes and
         * the discount kind the rule's Int3 selects.
         */
        ArrayList<TItemDiscount> prepareItemToDiscount() {
            ArrayList<TItemDiscount> returnValue = new ArrayList<TItemDiscount>();
            /*
             Int3
                   0 - rabat procentowy
                   1 - rabat kwotowy
                   2 - cena
                 */
            boolean allQty = false;
            // When the count equals the group's total quantity, every position is discounted in
            // full and keeps the rule's own discount type.
            if (quantityToDiscount.compareTo(productList.getTotalQuantity()) == 0) {
                allQty = true;
            }

            // rabat na całą ilość - każda pozycja w całości
            if (allQty) {
                for (TWebLoyalty.TProductPosition item : productList.getProductList()) {
                    returnValue.add(new TItemDiscount(item.indexOnReceipt, ruleProductDiscount, item.quantity, ruleInt3, false, TNumbersFactory.ZERO));
                }
                return returnValue;
            }

            // rabat procentowy na część ilości zamieniany na rabat cenowy
            boolean isForcePriceDiscount = false;
            INumber discountCalculatedByReceiptValue = TNumbersFactory.ZERO;
            // A percentage on part of the group becomes a price, base − base × pct / 100 rounded
            // down to 2 places. Base 19.99 at 15% gives 2.9985, rounded to 2.99, so a price of
            // 17.00. The first position's base price is used for all positions.
            if (ruleInt3 == 0) {
                INumber basePrice = productList.getProductList().get(0).basePrice;
                discountCalculatedByReceiptValue = basePrice.subtract(basePrice.multiply(ruleProductDiscount).divide(TNumbersFactory.HUNDRED, 2, INumber.ROUNDING_MODE.DOWN));
                isForcePriceDiscount = true;
            }

            INumber toGo = quantityToDiscount;
            // Takes from each position the smaller of its quantity and what is still needed:
            // needing 5 from positions of 3 and 4 gives 3, then 2, and then stops.
            for (TWebLoyalty.TProductPosition item : productList.getProductListToUse(toGo)) {
                INumber oneProduct = TNumbersFactory.ZERO;
                if (toGo.compareTo(item.quantity) > 0) {
                    oneProduct = item.quantity;
                } else {
                    oneProduct = toGo;
                }
                toGo = toGo.subtract(oneProduct);

                returnValue.add(new TItemDiscount(item.indexOnReceipt, ruleProductDiscount, oneProduct, ruleInt3, isForcePriceDiscount, discountCalculatedByReceiptValue));
                if (toGo.isZero()) {
                    break;
                }
            }
            return returnValue;
        }
    }

    static class TProductItemToDiscount {
        int index = 0;
        INumber quantityDiscounted = TNumbersFactory.ZERO;
        INumber quantityFromRule = TNumbersFactory.ZERO;


        public TProductItemToDiscount(int index, INumber quantityDiscounted, INumber quantityFromRule) {
            this.index = index;
            this.quantityDiscounted = quantityDiscounted;
            this.quantityFromRule = quantityFromRule;
        }
    }

    /**
     * Rule settings for one product, keyed in getProductFromRule. The quantity field is the rule's
     * step quantity and is only read, never decreased, in the code shown.
     */
    static class TProductItemRule {
        INumber ruleProductDiscount = TNumbersFactory.ZERO; // rabat wartosc
        INumber ruleProductQuantityRemaining = TNumbersFactory.ZERO; // ile RP
        /**
         * Null means the product has no maximum and its whole basket quantity may count.
         */
        INumber ruleMaxQuantity = null;

        TProductItemRule(INumber discount, INumber qty, INumber ruleMaxQuantity) {
            this.ruleProductDiscount = discount;
            this.ruleProductQuantityRemaining = qty;
            this.ruleMaxQuantity = ruleMaxQuantity;
        }

    }

    /**
     * One position's share of a group discount, as read by calculateRule to choose between an
     * amount, a price and a rate.
     */
    public static class TItemDiscount {
        int indexOnReceipt = 0;
        INumber discountFromRule = TNumbersFactory.ZERO; // rabat, kwota lub cena z reguły
        INumber quantity = TNumbersFactory.ZERO;
        INumber discountCalculated = TNumbersFactory.ZERO;
        /**
         * Copied from the rule's Int3: 0 percentage, 1 amount, 2 price.
         */
        int discountType = 0;

        boolean isForcePriceDiscount = false;


        public TItemDiscount(int indexOnReceipt, INumber discountFromRule, INumber quantity, int disType, boolean isForcePriceDiscount, INumber discountCalculated) {
            this.indexOnReceipt = indexOnReceipt;
            this.discountFromRule = discountFromRule;
            this.quantity = quantity;
            this.discountType = disType;
            this.isForcePriceDiscount = isForcePriceDiscount;
            this.discountCalculated = discountCalculated;
        }

        boolean isDiscountValue() {
            if (discountType == 1) {
                return true;
            }
            return false;
        }

        /**
         * A forced price only occurs for Int3 0, so it never overlaps with the amount type checked
         * first in calculateRule.
         */
        boolean isDiscountPrice() {
            if (isForcePriceDiscount) {
                return true;
            }
            if (discountType == 2) {
                return true;
            }
            return false;
        }

        /**
         * A forced price returns the computed price instead of the rule's percentage, so callers
         * always get a price for price-type entries.
         */
        public INumber getDiscount() {
            if (isForcePriceDiscount) {
                return discountCalculated;
            }
            return discountFromRule;
        }
    }


}
