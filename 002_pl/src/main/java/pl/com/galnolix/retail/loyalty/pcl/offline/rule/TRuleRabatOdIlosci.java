/*
 * Applies a quantity-based loyalty discount rule to a transaction. check accepts a rule only when
 * it has a threshold, has products and uses a supported mode (getInt2). calculate first compares
 * the threshold value sum with getNumber1 and then calls calculateRule in a loop. That loop can
 * ask for receipt positions to be split (ROZBIJ), or fall back to working without splitting.
 * calculateRule works out, per product, how much quantity the rule covers and builds value, price
 * or rate discounts. It applies them through loyaltyDiscountSetter, zeroes the used quantities in
 * usedProductController and returns the rule-used records.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TPozycjaDoZmiany;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycjiFunction;
import pl.com.galnolix.retail.loyalty.TRoznicaWWartosciRabatu;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TRuleRabatOdIlosci {

    /**
     * Returns true only when getNumber1 is non-null, the product list is non-empty, and int2 is
     * -1, 0 or 1, or int2 is 3 with a non-zero getNumber1. A warning is logged only for the empty
     * product list.
     */
    static boolean check(IWebLoyaltyDiscountRule rule, IEventJournal eventLog) {

        // calculate compares the transaction sum against getNumber1, so a rule without it cannot
        // be evaluated.
        if (rule.getNumber1() == null) {
            return false;
        }

        if (rule.getProductList().size() == 0) {
            eventLog.logEvent(Level.WARNING, "Brak zdefiniowanych towarów dla reguły o id: " + rule.getRuleId());
            return false;
        }

        switch (rule.getInt2()) {
            case -1:
            case 0:
            case 1:
                return true;
            // Mode 3 divides the transaction sum by getNumber1 in calculateRule, so a zero
            // threshold is refused here.
            case 3: {
                return !rule.getNumber1().isZero();
            }
        }
        // Any int2 value not listed above rejects the rule.
        return false;
    }

    /**
     * Runs calculateRule repeatedly until it reports PRZELICZONO. On ROZBIJ it splits receipt
     * positions through loyaltyDiscountSetter, grows usedProductController to match and rebuilds
     * the position list before the next pass. czyWykonacRozbijanie lets the caller forbid
     * splitting for this call, even when the setter has it enabled.
     */
    static TLoyaltyRuleCalculated calculate(IWebLoyaltyDiscountRule rule,
                                            ILoyaltyDiscountSetter loyaltyDiscountSetter,
                                            TPCLPruductUsedController usedProductController,
                                            boolean czyWykonacRozbijanie,
                                            IEventJournal eventlog) throws ELoyaltyException, UdrException {

        // Sums the transaction value of the positions accepted by the rule's threshold checker.
        // Example: getNumber1 = 100 and a sum of 80 gives an empty result without touching the
        // receipt.
        INumber sumaPozycji = TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(loyaltyDiscountSetter, TPCLProductCheck.createCheckerTreshold(rule), false);
        if (sumaPozycji.compareTo(rule.getNumber1()) < 0) {
            return new TLoyaltyRuleCalculated();
        }

        // Modes 1 and 3 count the discount in whole sets of the rule quantity. This flag limits
        // each position's split to the remaining set quantity and keeps one result record per
        // product instead of merging them.
        boolean duzeLiczby = false;
        switch (rule.getInt2()) {
            case 1:
            case 3:
                duzeLiczby = true;
                break;
        }

        ArrayList<TWebLoyalty.TProductPosition> pozycjeTransakcji = null;

        TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType typWyjatku = null;

        // The position list is built with usedProductController, so quantities already consumed by
        // other rules are taken into account.
        pozycjeTransakcji = TPCLoyaltyRuleTools.prepareProductListFromTransaction(rule, loyaltyDiscountSetter, usedProductController);

        //rozbijanie pozycji tylko gdy włączone w ustawieniach i dozwolone dla tego wywołania
        boolean wykonanoRozbijanie = loyaltyDiscountSetter.isSplitItemsByDiscountValue() && czyWykonacRozbijanie;

        // Each pass either returns on PRZELICZONO, re-reads positions after a split on ROZBIJ, or
        // loops again. A NIE_UDALO_ROZBIC_SIE_POZYCJI result makes the next pass drop splitting.
        while (true) {

            // True only when splitting is active and the previous pass returned
            // PRZELICZ_JESZCZE_RAZ. calculateRule then stops with ROZBIJ before it adds any
            // discount to the receipt.
            boolean czyPrzelicz_Raz_JeszczeRaz = wykonanoRozbijanie && typWyjatku ==  TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ;

            // Splitting is abandoned when a split failed or when the positions hold more than 30
            // virtual items. The case is logged first, with the current type and positions.
            if (typWyjatku == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI || TRozbiciePozycjiFunction.countVirtualItems(pozycjeTransakcji) > 30) {

                TRozbiciePozycjiFunction.log(eventlog, rule, typWyjatku, pozycjeTransakcji);

                //nie udało się rozbić lub zbyt wiele pozycji -> przeliczamy bez rozbijania
                czyPrzelicz_Raz_JeszczeRaz = false;
                // Once turned off here, splitting stays off for the remaining passes of this call.
                wykonanoRozbijanie = false;
                // Re-reads the positions from the transaction, so the next pass does not work on
                // the list prepared for splitting.
                pozycjeTransakcji = TPCLoyaltyRuleTools.prepareProductListFromTransaction(rule, loyaltyDiscountSetter, usedProductController);
            }

            TLoyaltyRuleCalculated calculatedRule = calculateRule(rule, loyaltyDiscountSetter, pozycjeTransakcji, sumaPozycji, duzeLiczby, usedProductController, wykonanoRozbijanie, czyPrzelicz_Raz_JeszczeRaz);
            typWyjatku = calculatedRule.getCalculatedType();

            if (typWyjatku == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO) {
                return calculatedRule;
            }

            if (typWyjatku == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ) {

                // Groups the pending splits into one TRozbiciePozycji per map key. Each is applied
                // to the receipt separately.
                HashMap<String, TRozbiciePozycji> rozbiciePozycji = TRozbiciePozycjiFunction.przygotujRozbiciePozycji(pozycjeTransakcji);

                for (TRozbiciePozycji pRozbicia : rozbiciePozycji.values()) {

                    loyaltyDiscountSetter.rozbijPozycje(pRozbicia);

                    // Each cancelled position gets a new controller slot at index getSize() with
                    // zero available quantity, so it cannot be discounted again. Added positions
                    // then get slots holding their own quantity. Slots are appended in list order,
                    // cancellations first.
                    for (int i = 0; i < pRozbicia.pozycjeDoStornowaniaList.size(); i++) {
                        usedProductController.setAvailableQuantity(usedProductController.getSize(), TNumbersFactory.ZERO);
                    }

                    for (TPozycjaDoZmiany pDoDodania : pRozbicia.pozycjeDoDodaniaList) {
                        usedProductController.setAvailableQuantity(usedProductController.getSize(), pDoDodania.quantity);
                    }
                }

                // Re-reads the positions so the next pass sees the lines created by the split.
                pozycjeTransakcji = TPCLoyaltyRuleTools.prepareProductListFromTransaction(rule, loyaltyDiscountSetter, usedProductController);
                continue;
            }


        }
    }

    /**
     * Collects, for one product taken into the rule, the queued value discounts, the queued rate
     * discounts and the rule quantity. The rule quantity later divides the used quantity to count
     * how many times the rule applied.
     */
    private static class TPowiazaniePozycjiRegulyZRabatami {

        private ArrayList<TWebLoyalty.TRabatKwotowyDoNalozenia> rabatKwotowyList = new ArrayList<>();
        private ArrayList<TWebLoyalty.TRabatProcentowyDoNalozenia> rabatProcentowyList = new ArrayList<>();
        private INumber ruleProductQuantity = TNumbersFactory.ZERO;

        public TPowiazaniePozycjiRegulyZRabatami(ArrayList<TWebLoyalty.TRabatKwotowyDoNalozenia> rabatKwotowyList, ArrayList<TWebLoyalty.TRabatProcentowyDoNalozenia> rabatProcentowyList, INumber ruleProductQuantity) {
            this.rabatKwotowyList = rabatKwotowyList;
            this.rabatProcentowyList = rabatProcentowyList;
            this.ruleProductQuantity = ruleProductQuantity;
        }
    }

    /**
     * Decides the covered quantity per product, turns it into per-position discounts and applies
     * them. It returns early without applying anything in three cases: when a value discount needs
     * a split (the split itself, or NIE_UDALO_ROZBIC_SIE_POZYCJI), or on a second pass (ROZBIJ).
     * splitItems only affects the comparison of calculated and requested value discounts.
     */
    private static TLoyaltyRuleCalculated calculateRule(IWebLoyaltyDiscountRule rule,
                                                        ILoyaltyDiscountSetter loyaltyDiscountSetter,
                                                        ArrayList<TWebLoyalty.TProductPosition> pozycjeTransakcji,
                                                        INumber sumaPozycji,
                                                        boolean duzeLiczby,
                                                        TPCLPruductUsedController usedProductController,
                                                        boolean splitItems, boolean czyPrzelicz_Raz_JeszczeRaz) throws ELoyaltyException, UdrException {

        // Groups the transaction positions by product. With no groups there is nothing to discount
        // and an empty result is returned.
        TWebLoyalty.TTRansactionProductGroupManager itemManagerProcess = new TWebLoyalty.TTRansactionProductGroupManager(loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod(), pozycjeTransakcji, loyaltyDiscountSetter.getItemsCount());
        if (itemManagerProcess.getProductMap().size() == 0) {
            return new TLoyaltyRuleCalculated();
        }

        // Parameter 9 (its param2) caps the total quantity discounted across all products. Without
        // that parameter the cap stays null and no limit applies.
        INumber remindMaxProductList = null;
        TWebParamDiscountRule p = rule.getParam(9);
        if (p != null) {
            remindMaxProductList = TNumbersFactory.createNumber(p.getParam2());
        }

        // Keys follow rule.useCode(), either the product code or the product id hash. The loop
        // below looks products up by the position code.
        HashMap<String, TProductItemRule> produktyZRegulyMap = getProductFromRule(rule.getProductList(), rule.useCode());

        //poniższa mapa zawiera towary, które w 100% uczestniczą w naliczeniu rabatu
        HashMap<String, TItemDiscountPrepare> ruleProductMapToDiscount = new HashMap<>();
        // Groups are visited in the order given by getProductListOrderByPrice, so the shared cap
        // is used up by earlier groups first.
        for (TWebLoyalty.TProductList productList : itemManagerProcess.getProductListOrderByPrice()) {

            // The cap is exhausted, so no further product can be covered.
            if (remindMaxProductList != null && remindMaxProductList.isZero()) {
                break;
            }

            INumber ilosc = productList.getTotalQuantity();
            String idProduct = productList.getProductList().get(0).code;

            INumber ruleProductQuantity = TNumbersFactory.ZERO;
            TProductItemRule ruleProductData = produktyZRegulyMap.get(idProduct);
            // -1/0 covers the whole bought quantity if it reaches the rule quantity, else nothing
            // (rule 3, bought 5 gives 5, bought 2 gives 0). 1 floors the quantity, clipped to the
            // max, to whole sets (bought 7, rule 3 gives 6). 3 also limits the sets by sum /
            // getNumber1. For example, bought 7 and rule 3 give 2 sets, a sum of 150 with
            // threshold 100 gives 1, so 3 are covered.
            switch (rule.getInt2()) {
                case -1:
                case 0: {
                    if (ilosc.compareTo(ruleProductData.ruleProductQuantityRemaining) >= 0) {
                        ruleProductQuantity = ilosc;
                    }
                    // The per-product maximum from param1 clips the covered quantity. Example: 5
                    // bought with a max of 4 gives 4.
                    if (ruleProductData.ruleMaxQuantity != null && ruleProductQuantity.compareTo(ruleProductData.ruleMaxQuantity) > 0) {
                        ruleProductQuantity = ruleProductData.ruleMaxQuantity;
                    }
                    break;
                }
                case 1: {
                    INumber ruleProductQuantityTemp = TNumbersFactory.createNumber(ilosc);

                    if (ruleProductData.ruleMaxQuantity != null && ruleProductQuantityTemp.compareTo(ruleProductData.ruleMaxQuantity) > 0) {
                        ruleProductQuantityTemp = TNumbersFactory.createNumber(ruleProductData.ruleMaxQuantity);
                    }
                    ruleProductQuantity = ruleProductQuantityTemp.divideAndRemainder(ruleProductData.ruleProductQuantityRemaining)[0].multiply(ruleProductData.ruleProductQuantityRemaining);
                    break;
                }
                case 3: {
                    INumber ruleProductQuantityTemp = TNumbersFactory.createNumber(ilosc);

                    if (ruleProductData.ruleMaxQuantity != null && ruleProductQuantityTemp.compareTo(ruleProductData.ruleMaxQuantity) > 0) {
                        ruleProductQuantityTemp = TNumbersFactory.createNumber(ruleProductData.ruleMaxQuantity);
                    }
                    INumber[] resultDivideAndRemainder1 = ruleProductQuantityTemp.divideAndRemainder(ruleProductData.ruleProductQuantityRemaining);
                    INumber[] resultDivideAndRemainder2 = sumaPozycji.divideAndRemainder(rule.getNumber1());

                    INumber ileRazyWszystkoMozeWystapic = (resultDivideAndRemainder1[0].compareTo(resultDivideAndRemainder2[0]) < 0) ? resultDivideAndRemainder1[0] : resultDivideAndRemainder2[0];
                    ruleProductQuantity = ileRazyWszystkoMozeWystapic.multiply(ruleProductData.ruleProductQuantityRemaining);
                    break;
                }
            }

            if (ruleProductQuantity.isZero()) {
                continue;
            }
            // The cap is shared by all products. Example: cap 5 and a first product covering 3
            // leaves 2. A next product covering 6 is cut to 2 and the cap becomes zero, so the
            // following iteration stops.
            if (remindMaxProductList != null) {
                if (ruleProductQuantity.compareTo(remindMaxProductList) >= 0) {
                    ruleProductQuantity = remindMaxProductList;
                    remindMaxProductList = TNumbersFactory.ZERO;
                } else {
                    remindMaxProductList = remindMaxProductList.subtract(ruleProductQuantity);
                }
            }

            if (ruleProductQuantity.isZero()) {
                continue;
            }

            // For int3 == 0 only positions up to the covered quantity are kept. For other types
            // the full list is passed on, and prepareItemToDiscount picks the positions.
            if (rule.getInt3() == 0) { //rabat procentowy - lista pozycji ograniczona do ilości objętej rabatem
                if (productList.getTotalQuantity().compareTo(ruleProductQuantity) != 0) {
                    ArrayList<TWebLoyalty.TProductPosition> productListQuantity = productList.getProductListToUse(ruleProductQuantity);
                    productList = new TWebLoyalty.TProductList();
                    productList.setProductList(productListQuantity);
                }
            }

            // One entry per product id. It carries the rule discount, the rule quantity, the
            // covered quantity and the position list used for splitting.
            ruleProductMapToDiscount.put(idProduct, new TItemDiscountPrepare(rule.getInt3(), ruleProductData.ruleProductDiscount, ruleProductData.ruleProductQuantityRemaining, ruleProductQuantity, productList));
        }

        //rozbicie prezentowane jest w formie, pozycje wyjściowe jakie się pojawią na paragonie
        TRozbiciePozycji rozbiciePozycji = null;

        //wygenerowane reguły z rabatami dla tego co ruleProductMapToDiscount
        ArrayList<IPCLRuleUsed> reguly = new ArrayList<>();

        // A missing rule text becomes an empty description on every discount created below.
        String ruleDiscountDesc = (rule.getTextDiscount() != null) ? rule.getTextDiscount() : "";
        //poniższa mapa to – numer reguly o towarach na niej, wterzej te towary z reguły są rozbijane do rabatów kwotowych i procentowych
        //po drodzę rabaty kwotowe są załatwiane
        int indexNumerRegulyAsKey = 0;
        // The key is a running counter, so each product with a prepared discount gets its own
        // entry in the order the map yields them.
        HashMap<Integer, TPowiazaniePozycjiRegulyZRabatami> ruleDiscount = new HashMap<>();
        for (TItemDiscountPrepare itemDiscount : ruleProductMapToDiscount.values()) {

            //pozycje towaru, które biorą udział w naliczeniu rabatu
            ArrayList<TItemDiscount> itemsForDiscount = itemDiscount.prepareItemToDiscount();
            if (itemsForDiscount.size() == 0) {
                continue;
            }

            // A working copy of the covered quantity. In modes 1 and 3 it is reduced per position
            // so a position's share never exceeds what is left.
            INumber quantity = TNumbersFactory.createNumber(itemDiscount.quantityToDiscount);

            ArrayList<TWebLoyalty.TRabatKwotowyDoNalozenia> rabatWartosciowyList = new ArrayList<>();
            ArrayList<TWebLoyalty.TRabatProcentowyDoNalozenia> rabatProcentowyList = new ArrayList<>();

            INumber totalDiscount = TNumbersFactory.ZERO;
            for (TItemDiscount itemDiscountAgain : itemsForDiscount) {

                int index = itemDiscountAgain.indexOnReceipt;

                INumber discount = itemDiscountAgain.getDiscount();
                INumber itemQuantity = itemDiscountAgain.quantity;

                // A value discount is the rule amount per unit times the quantity. A price
                // discount is the base price minus the target price, times the quantity. Examples:
                // 1.5 off with quantity 4 gives 6; base 10, target 7, quantity 2 gives 6.
                if (itemDiscountAgain.isDiscountValue() || itemDiscountAgain.isDiscountPrice()) {

                    INumber newDiscountValue = TNumbersFactory.ZERO;
                    if (itemDiscountAgain.isDiscountValue()) {
                        newDiscountValue = discount.multiply(itemQuantity);
                    } else if (itemDiscountAgain.isDiscountPrice()) {
                        INumber cena = loyaltyDiscountSetter.getItemBasePrice(index);
                        newDiscountValue = cena.subtract(discount).multiply(itemQuantity);
                    }

                    // A zero or negative amount, e.g. a target price above the base price, adds
                    // nothing for this position.
                    if (!newDiscountValue.isNegative() && !newDiscountValue.isZero()) {

                        totalDiscount = totalDiscount.add(newDiscountValue);

                        ArrayList<TPozycjaDoRabatuKwotowego> pozycjeTransakcjiDoRabatu = new ArrayList();
                        TWebLoyalty.TProductPosition pozaDoRabatu = itemManagerProcess.getProduct(index);

                        pozycjeTransakcjiDoRabatu.add(new TPozycjaDoRabatuKwotowego(
                                pozaDoRabatu.quantity, pozaDoRabatu.price, pozaDoRabatu.value,
                                pozaDoRabatu.basePrice, pozaDoRabatu.basePriceMin, index, pozaDoRabatu.uuid));

                        // The amount is spread over a single position with the setter's rounding
                        // method, so the first result entry is that position's discount.
                        ArrayList<TPositionDiscount> rabatPozycji = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(pozycjeTransakcjiDoRabatu, new ArrayList<>(), newDiscountValue, loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod(), true);

                        INumber quantityForDiscount = TNumbersFactory.ZERO;

                        TPositionDiscount posDiscount = rabatPozycji.get(0);

                        quantityForDiscount = posDiscount.quantity;

                        // Example: 6 left to cover and a position discount over 4 gives 4 for this
                        // position and leaves 2. The next position of 4 then gets only 2.
                        if (duzeLiczby) {
                            if (quantity.compareTo(posDiscount.quantity) >= 0) {

                                quantityForDiscount = posDiscount.quantity;
                                quantity = quantity.subtract(quantityForDiscount);
                            } else {
                                //nie ma już pełnych kompletów
                                quantityForDiscount = quantity;
                                quantity = TNumbersFactory.ZERO;
                            }
                        }

                        // Compares the discount actually computed for the position with the
                        // requested amount. A non-null result means the amount cannot be placed on
                        // the position as it stands.
                        TRoznicaWWartosciRabatu different = TPCLoyaltyDefaultFunction.obliczRozniceWRabatachKwotowych(splitItems, posDiscount.getDiscountValueCalculated(), newDiscountValue, pozycjeTransakcjiDoRabatu);
                        //różnice w rabatach, wszystko trzeba będzie rozbić
                        if (different != null) {
                            // Returns before any discount is applied, so calculate can split the
                            // receipt and start again. If no split can be prepared, calculate
                            // falls back to working without splitting.
                            rozbiciePozycji = loyaltyDiscountSetter.przygotujRozbiciePozycji(pozycjeTransakcjiDoRabatu, newDiscountValue, quantityForDiscount);
                            if (rozbiciePozycji != null) {
                                //rozbij pozycje i wyjdź
                                return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(pozycjeTransakcji, itemManagerProcess, rozbiciePozycji);
                            } else {
                                return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI);
                            }

                        } else {
                            rabatWartosciowyList.add(new TWebLoyalty.TRabatKwotowyDoNalozenia(posDiscount, newDiscountValue, itemQuantity));
                        }

                    }
                } else {

                    // Any other position gets a rate discount whose value is the rule percentage.
                    // The amount argument is zero.
                    IDiscount iDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, discount);
                    TPCLDiscount rabatDrugiegoRzutu = TPCLDiscountFactory.createItemRule(rule.getRuleId(), TNumbersFactory.ZERO, iDiscount, ruleDiscountDesc, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatOdIlosciTow);
                    rabatProcentowyList.add(new TWebLoyalty.TRabatProcentowyDoNalozenia(index, rabatDrugiegoRzutu, itemQuantity));
                }
            }

            ruleDiscount.put(indexNumerRegulyAsKey, new TPowiazaniePozycjiRegulyZRabatami(rabatWartosciowyList, rabatProcentowyList, itemDiscount.ruleProductQuantity));
            indexNumerRegulyAsKey++;
        }

        //wykonywanie rabatu
        if (czyPrzelicz_Raz_JeszczeRaz) {
            return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ);
        }
        // Discounts are now added to the receipt, one TPowiazaniePozycjiRegulyZRabatami at a time.
        for (TPowiazaniePozycjiRegulyZRabatami pozycjePowiazane : ruleDiscount.values()) {

            ArrayList<TPCLRuleUsedItem> pclRuleUsedItemList = new ArrayList<>();
            INumber rabat = TNumbersFactory.ZERO;
            INumber discountExpected = TNumbersFactory.ZERO;

            //rabaty kwotowe
            for (TWebLoyalty.TRabatKwotowyDoNalozenia obj : pozycjePowiazane.rabatKwotowyList) {

                TPositionDiscount rabatDoKwotowegoDoNalozenia = obj.posDiscount;

                // Price, base price and quantity are read before addDiscount, rounded to 2
                // decimals. calculateRealDiscountedValue therefore compares the state before and
                // after this rule's discount.
                INumber cena = loyaltyDiscountSetter.getPrice(rabatDoKwotowegoDoNalozenia.getIndex()).round(2);
                INumber cenaBazowa = loyaltyDiscountSetter.getItemBasePrice(rabatDoKwotowegoDoNalozenia.getIndex()).round(2);
                INumber ilosc = loyaltyDiscountSetter.getItemQuantity(rabatDoKwotowegoDoNalozenia.getIndex());

                IDiscount iDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabatDoKwotowegoDoNalozenia.getValueDiscount());
                TPCLDiscount rabatDrugiegoRzutu = TPCLDiscountFactory.createItemRule(rule.getRuleId(), rabatDoKwotowegoDoNalozenia.getValueDiscount(), iDiscount, ruleDiscountDesc, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatOdIlosciTow);
                loyaltyDiscountSetter.addDiscount(rabatDoKwotowegoDoNalozenia.getIndex(), rabatDrugiegoRzutu, true, false, true);

                INumber cenaPoRabacie = TPCLoyaltyRuleTools.calculateRealDiscountedValue(loyaltyDiscountSetter, rabatDoKwotowegoDoNalozenia.getIndex(), ilosc, cena, cenaBazowa);
                INumber calculated = rabatDoKwotowegoDoNalozenia.getValueDiscount();

                TPCLRuleUsedItem pclRuleUsedItems = TWebLoyaltyFactory.createPCLRuleUsedItem(rabatDoKwotowegoDoNalozenia.getIndex().intValue(), loyaltyDiscountSetter.getItemUUID(rabatDoKwotowegoDoNalozenia.getIndex().intValue()), TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE, cenaPoRabacie, calculated, obj.quantity, TNumbersFactory.ZERO);
                pclRuleUsedItemList.add(pclRuleUsedItems);

                rabat = rabat.add(cenaPoRabacie);

                // The position's available quantity drops to zero, so later rules or passes cannot
                // reuse it.
                usedProductController.setAvailableQuantity(rabatDoKwotowegoDoNalozenia.index, TNumbersFactory.ZERO);
            }

            //rabaty procentowe
            for (TWebLoyalty.TRabatProcentowyDoNalozenia obj : pozycjePowiazane.rabatProcentowyList) {

                // discountExpected is only ever zero or null here. The record condition below
                // therefore depends on rabat alone.
                discountExpected = null;
                INumber cena = loyaltyDiscountSetter.getPrice(obj.index).round(2);
                INumber cenaBazowa = loyaltyDiscountSetter.getItemBasePrice(obj.index).round(2);
                INumber ilosc = loyaltyDiscountSetter.getItemQuantity(obj.index);

                loyaltyDiscountSetter.addDiscount(obj.index, obj.discount, true, false, true);

                INumber cenaPoRabacie = TPCLoyaltyRuleTools.calculateRealDiscountedValue(loyaltyDiscountSetter, obj.index, ilosc, cena, cenaBazowa);
                rabat = rabat.add(cenaPoRabacie);

                UUID itemUUID = loyaltyDiscountSetter.getItemUUID(obj.index);
                TPCLRuleUsedItem pclRuleUsedItems = TWebLoyaltyFactory.createPCLRuleUsedItem(obj.index, itemUUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.RATE, cenaPoRabacie, obj.discount.getDiscount().getValue(), obj.quantity, TNumbersFactory.ZERO);
                pclRuleUsedItemList.add(pclRuleUsedItems);

                usedProductController.setAvailableQuantity(obj.index, TNumbersFactory.ZERO);
            }

            //ilu takich było, trzeba wydzielić ile razy była reguła użyta

            int ruleUsedListCount = 1;
            // Modes 1 and 3 count uses as the summed used quantity divided by the rule quantity.
            // Example: items of 4 and 2 with a rule quantity of 3 give 2 uses. Other modes always
            // count 1.
            if (duzeLiczby) {
                INumber ileTowarowBraloUdzialZdefiniowanychWRegule = TNumbersFactory.ZERO;

                for (TPCLRuleUsedItem prui : pclRuleUsedItemList) {
                    ileTowarowBraloUdzialZdefiniowanychWRegule = ileTowarowBraloUdzialZdefiniowanychWRegule.add(prui.getQuantity());
                }

                INumber[] dzialanie = ileTowarowBraloUdzialZdefiniowanychWRegule.divideAndRemainder(pozycjePowiazane.ruleProductQuantity);
                ruleUsedListCount = dzialanie[0].asInt();
            }

            // A product whose applied discounts total zero produces no record.
            if (!rabat.isZero() || (discountExpected != null && !discountExpected.isZero())) {
                reguly.add(TWebLoyaltyFactory.createRuleDescDiscount(rule, rabat, discountExpected, null, TNumbersFactory.ZERO, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatOdIlosciTow, pclRuleUsedItemList, ruleUsedListCount, 0));
            }
        }

        // No product produced a record, so the rule reports an empty result.
        if (reguly.size() == 0) {
            return new TLoyaltyRuleCalculated();
        }

        ArrayList<IPCLRuleUsed> pclRuleUsedCalculated = new ArrayList<IPCLRuleUsed>();
        // Modes 1 and 3 keep one record per product. Other modes merge them into one record with
        // the summed discount, all used items and a use count of 1. There roznica equals rabat.
        if (duzeLiczby) {
            pclRuleUsedCalculated.addAll(reguly);
        } else {

            ArrayList<TPCLRuleUsedItem> usedItems = new ArrayList<>();
            INumber rabat = TNumbersFactory.ZERO;
            INumber roznica = TNumbersFactory.ZERO;
            for (IPCLRuleUsed ob : reguly) {
                rabat = rabat.add(ob.getDiscount());
                roznica = roznica.add(ob.getDiscount());
                usedItems.addAll(ob.getUsedItemList());
            }

            pclRuleUsedCalculated.add(TWebLoyaltyFactory.createRuleDescDiscount(rule, rabat, roznica, null, TNumbersFactory.ZERO, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatOdIlosciTow, usedItems, 1, 0));

        }

        return new TLoyaltyRuleCalculated(pclRuleUsedCalculated, false);
    }

    /**
     * Builds the per-product rule data. param1 is divided by 10000 at 4 decimals to give the
     * maximum quantity, e.g. 25000 gives 2.5. A null param1 means no maximum. Products sharing a
     * key overwrite earlier ones.
     */
    private static HashMap<String, TProductItemRule> getProductFromRule(ArrayList<TWebProductDiscountRule> productList, boolean czyKod) throws UdrException {

        HashMap<String, TProductItemRule> produktyZRegulyMap = new HashMap<>();

        for (TWebProductDiscountRule product : productList) {
            INumber ruleProductDiscount = product.getPrice();
            INumber ruleProductQuantity = product.getQuantity();

            INumber ruleMaxProductQuantity = null;
            if (product.getParam1() != null) {
                ruleMaxProductQuantity = product.getParam1().divideStd(TNumbersFactory.createNumber(10000), 4);
            }

            TProductItemRule pData = new TProductItemRule(ruleProductDiscount, ruleProductQuantity, ruleMaxProductQuantity);
            produktyZRegulyMap.put((czyKod) ? product.getProductCode() : product.getProductId().getHashCode(), pData);
        }

        return produktyZRegulyMap;
    }

    /**
     * Rule data for one product: the discount (product price field), the rule quantity and the
     * optional maximum. In calculateRule the rule quantity serves as the minimum quantity or set
     * size and is never reduced.
     */
    static class TProductItemRule {

        INumber ruleProductDiscount = TNumbersFactory.ZERO;
        INumber ruleProductQuantityRemaining = TNumbersFactory.ZERO;
        INumber ruleMaxQuantity = null;

        TProductItemRule(INumber ruleProductDiscount, INumber ruleProductQuantityRemaining, INumber ruleMaxQuantity) {
            this.ruleProductDiscount = ruleProductDiscount;
            this.ruleProductQuantityRemaining = ruleProductQuantityRemaining;
            this.ruleMaxQuantity = ruleMaxQuantity;
        }
    }

    /**
     * One receipt position's share of a product discount. discountType comes from the rule's int3.
     * Values other than 1 and 2 fall to the rate branch in calculateRule unless a price discount
     * is forced.
     */
    public static class TItemDiscount {

        int indexOnReceipt = 0;
        INumber discountFromRule = TNumbersFactory.ZERO;
        INumber quantity = TNumbersFactory.ZERO;
        INumber discountCalculated = TNumbersFactory.ZERO;
        int discountType = 0; //1 wartościowy 2 cena
        boolean isForcePriceDiscount = false;

        public TItemDiscount(int indexOnReceipt, INumber discountFromRule, INumber quantity, int discountType, boolean isForcePriceDiscount, INumber discountCalculated) {
            this.indexOnReceipt = indexOnReceipt;
            this.discountFromRule = discountFromRule;
            this.quantity = quantity;
            this.discountType = discountType;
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
         * A forced price discount overrides the type, so a partly covered percentage rule is
         * applied as a target price.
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
         * For a forced price discount the computed target price replaces the rule value.
         */
        public INumber getDiscount() {

            if (isForcePriceDiscount) {
                return discountCalculated;
            }

            return discountFromRule;
        }
    }

    /**
     * Holds one product's covered quantity and positions. It turns them into TItemDiscount
     * entries, with ruleInt3 passed on as the discount type.
     */
    static class TItemDiscountPrepare {

        private INumber ruleProductDiscount = TNumbersFactory.ZERO;
        private INumber ruleProductQuantity = TNumbersFactory.ZERO;
        public INumber quantityToDiscount = TNumbersFactory.ZERO;
        private TWebLoyalty.TProductList productList = null;
        private int ruleInt3 = -1;

        TItemDiscountPrepare(int ruleInt3, INumber ruleProductDiscount, INumber ruleProductQuantity, INumber quantityToDiscount, TWebLoyalty.TProductList productList) {

            this.ruleInt3 = ruleInt3;
            this.ruleProductDiscount = ruleProductDiscount;
            this.ruleProductQuantity = ruleProductQuantity;
            this.quantityToDiscount = quantityToDiscount;
            this.productList = productList;
        }

        /**
         * When the covered quantity equals the list total, every position gets the rule discount
         * as it stands. Otherwise the quantity is taken from getProductListToUse position by
         * position until used up. Example: 5 needed over positions of 3 and 4 gives 3, then 2.
         */
        ArrayList<TItemDiscount> prepareItemToDiscount() {

            ArrayList<TItemDiscount> itemDiscountList = new ArrayList<>();

            boolean allDiscount = false;
            if (quantityToDiscount.compareTo(productList.getTotalQuantity()) == 0) {
                allDiscount = true;
            }

            if (allDiscount) {
                for (TWebLoyalty.TProductPosition p : productList.getProductList()) {
                    itemDiscountList.add(new TItemDiscount(p.indexOnReceipt, ruleProductDiscount, p.quantity, ruleInt3, false, TNumbersFactory.ZERO));
                }

                return itemDiscountList;
            }

            boolean forcePriceDiscount = false;
            INumber discountPrice = TNumbersFactory.ZERO;

            // A percentage over part of a position becomes a target price on the first position's
            // base price, with the percent part rounded down to 2 decimals. Example: base 19.99 at
            // 15% gives 2.99 off, so a price of 17.00.
            if (ruleInt3 == 0) {
                INumber basePrice = productList.getProductList().get(0).basePrice;

                INumber price = basePrice.subtract(basePrice.multiply(ruleProductDiscount).divide(TNumbersFactory.HUNDRED, 2, INumber.ROUNDING_MODE.DOWN));

                discountPrice = price;
                forcePriceDiscount = true;
            }

            INumber ileTrzebaJeszcze = quantityToDiscount;
            for (TWebLoyalty.TProductPosition product : productList.getProductListToUse(ileTrzebaJeszcze)) {

                INumber ileDoRabatuPojednczejPozycji = TNumbersFactory.ZERO;
                if (ileTrzebaJeszcze.compareTo(product.quantity) > 0) {
                    ileDoRabatuPojednczejPozycji = product.quantity;
                } else {
                    ileDoRabatuPojednczejPozycji = ileTrzebaJeszcze;
                }

                ileTrzebaJeszcze = ileTrzebaJeszcze.subtract(ileDoRabatuPojednczejPozycji);

                itemDiscountList.add(new TItemDiscount(product.indexOnReceipt, ruleProductDiscount, ileDoRabatuPojednczejPozycji, ruleInt3, forcePriceDiscount, discountPrice));

                if (ileTrzebaJeszcze.isZero()) {
                    break;
                }
            }

            return itemDiscountList;
        }
    }
}
