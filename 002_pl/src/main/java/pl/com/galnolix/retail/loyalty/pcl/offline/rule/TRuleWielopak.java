/*
 * Computes a multipack discount: for each product of a loyalty rule it counts the complete sets
 * present in the transaction, turns them into a fixed amount, spreads that amount over the
 * matching positions and records what was applied. check screens a rule before use. calculate
 * orders the rule's products by ascending average price and calls ruleCalculate for each one
 * repeatedly, splitting positions through the setter when the amount cannot be spread as computed.
 * An optional set limit is shared by all products: ruleCalculate leaves the remainder in a
 * per-thread slot, which calculate reads and clears after each call.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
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
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Has only static members; its one piece of state is the per-thread remaining-set count handed
 * from ruleCalculate back to calculate.
 */
class TRuleWielopak {

    /**
     * Liczba zestawów pozostała po ostatnim naliczeniu rabatu w ruleCalculate, lub null.
     */
    private static final ThreadLocal<INumber> pozostaloZestawow = new ThreadLocal<>();

    /**
     * Weryfikacja poprawności definicji regulamina.
     *
     * @param rule definicja reguły lojalnościowej
     * @param journal dziennik zdarzeń
     * @return true jeśli reguła może być wykorzystana do naliczenia rabatu.
     */
    public static boolean check(IWebLoyaltyDiscountRule rule, IEventJournal journal) {
        // Both checks run, so a rule with a bad definition and no products logs both problems;
        // only the product check returns at once.
        boolean mozliwaDoWykorzystania = true;
        // number1 is multiplied by the set count and int1 is a divisor in both branches of
        // ruleCalculate, so neither may be missing or zero.
        if (rule.getNumber1() == null
                || rule.getNumber1().isZero()
                || rule.getInt1() == 0) {
            journal.logEvent(Level.SEVERE, "Błędna definicja reguły o id = " + rule.getRuleId());
            mozliwaDoWykorzystania = false;
        }
        if (rule.getProductList().size() == 0) {
            journal.logEvent(Level.WARNING, "Brak zdefiniowanych towarów dla reguły o id: " + rule.getRuleId());
            return false;

        }
        return mozliwaDoWykorzystania;
    }

    /**
     * Obliczenie i przypisanie rabatu wielopaku do pozycji transakcji dla
     * kolejnych produktów reguły, począwszy od najniższej średniej ceny.
     *
     * @param rule definicja reguły lojalnościowej
     * @param setter dostęp do pozycji transakcji i nakładanych rabatów
     * @param controller kontroler dostępnych ilości pozycji
     * @param przelicz czy dopuszczalne jest rozbijanie pozycji i ponowne przeliczenie
     * @param journal dziennik zdarzeń
     * @return lista naliczonych rabatów
     * @throws ELoyaltyException
     */
    public static TLoyaltyRuleCalculated calculate(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter,
            TPCLPruductUsedController controller,
            boolean przelicz, IEventJournal journal) throws ELoyaltyException {
        // Collects the used-rule entries of every product that reached PRZELICZONO; they make up
        // the whole returned result.
        ArrayList listBackout = new ArrayList<>();
        // useCode selects matching by product code instead of product-id hash, and is also passed
        // on as the summary-document flag when positions are prepared.
        boolean czyDokumentSumaryczny = rule.useCode();
        String nameRule = rule.getTextDiscount() != null ? rule.getTextDiscount() : "";
        INumber maxSets = null;

        // Parameter 9, when present, caps the number of sets over all products together; null
        // means no cap.
        TWebParamDiscountRule param = rule.getParam(9);
        if (param != null) {
            maxSets = TNumbersFactory.createNumber(param.getParam2());
        }

        List<TRuleProductWithProductList> productWithProductListsSorted = new ArrayList<>();
        // This first pass only selects and orders products; their position lists are prepared
        // again in the second pass, after earlier products may have changed controller quantities.
        for (TWebProductDiscountRule productRule : rule.getProductList()) {

            ArrayList<TWebLoyalty.TProductPosition> productListToAnalyse = TPCLoyaltyRuleTools.prepareProductList(setter, controller, czyDokumentSumaryczny, productRule);
            String key = rule.useCode() ? productRule.getProductCode() : productRule.getProductId().getHashCode();
            TWebLoyalty.TProductList tProductList = new TWebLoyalty.TTRansactionProductGroupManager(setter.getValueDiscountPriceRoundupMethod(),
                    productListToAnalyse, setter.getItemsCount()).getProductMap().get(key);
            // A product with no matching group in the transaction is skipped.
            if (tProductList == null) {
                continue;
            }
            INumber suma = tProductList.getTotalQuantity();
            INumber sumBaseValue = tProductList.getTotalBaseValue();
            //Pomijamy produkty bez ilości lub bez wartości
            if (suma.isZero() || sumBaseValue.isZero()) {
                continue;
            }

            productWithProductListsSorted.add(new TRuleProductWithProductList(tProductList, productRule));
        }
        // Ascending average price, so when a set cap runs out, the cheaper products are the ones
        // that received the discount.
        Collections.sort(productWithProductListsSorted, new Comparator<TRuleProductWithProductList>() {
            @Override
            public int compare(TRuleProductWithProductList o1, TRuleProductWithProductList o2) {
                return o1.productToDiscountList.getPriceAvg().compareTo(o2.productToDiscountList.getPriceAvg());
            }
        });

        //Przeliczamy wszystkie produkty
        for (TRuleProductWithProductList productWithProductList : productWithProductListsSorted) {
            TWebProductDiscountRule productRule = productWithProductList.productDiscountRule;
            // Splitting is allowed only when both the setter's setting and the caller's flag
            // permit it.
            boolean bRecalculate = setter.isSplitItemsByDiscountValue() && przelicz;
            boolean mCzyRozbicPozycje = false;
            TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType mTypeCalculated = null;
            TLoyaltyRuleCalculated mRecalculated = null;
            ArrayList<TWebLoyalty.TProductPosition> mProductListToAnalyse = TPCLoyaltyRuleTools.prepareProductList(setter, controller, czyDokumentSumaryczny, productRule);

            // Leaves only through the break on PRZELICZONO; a ROZBIJ result splits positions and
            // retries on a rebuilt list, and any other result retries with flags derived from it.
            do {
                // Requests a split-only pass when the previous attempt returned
                // PRZELICZ_JESZCZE_RAZ and splitting is still allowed.
                mCzyRozbicPozycje = bRecalculate && mTypeCalculated == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ;
                // A failed split, or more than 30 virtual items, turns splitting off for the rest
                // of this product and restarts from a freshly prepared list.
                if ((mTypeCalculated == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI)
                        || TRozbiciePozycjiFunction.countVirtualItems(mProductListToAnalyse) > 30/*
                                 * Ograniczenie przy rozbiciach, żeby nam się nie
                                 * przeciążyło za bardzo dla jednej reguły
                                 */) {
                    TRozbiciePozycjiFunction.log(journal, rule, mTypeCalculated, mProductListToAnalyse);
                    mCzyRozbicPozycje = false;
                    bRecalculate = false;
                    mProductListToAnalyse = TPCLoyaltyRuleTools.prepareProductList(setter, controller, czyDokumentSumaryczny, productRule);
                }

                // Cleared before each call so that a value left by an earlier call is not read as
                // this call's remainder.
                pozostaloZestawow.remove();
                mRecalculated = ruleCalculate(rule, maxSets, setter, controller, nameRule, productRule, mProductListToAnalyse, journal, bRecalculate, mCzyRozbicPozycje);
                // Carries the reduced cap to this product's next attempt and to the following
                // products. Example: cap 5, this product uses 3, so later products may use at most
                // 2.
                if (pozostaloZestawow.get() != null) {
                    maxSets = pozostaloZestawow.get();
                    pozostaloZestawow.remove();
                }
                //jeśli rabat naliczony przerwa, jeśli potrzeba rozbicia pozycji rozbij i przelicz ponownie
                mTypeCalculated = mRecalculated.getCalculatedType();
                if (mTypeCalculated == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO) {
                    listBackout.addAll(mRecalculated.getUsedRuleList());
                    break;
                } else if (mTypeCalculated == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ) {
                    TRozbiciePozycji rozbicie;
                    // Applies each prepared split to the transaction, then registers it in the
                    // controller, using the controller's current size as the index: a zero
                    // quantity for each reversed position and the new quantity for each added
                    // position.
                    for (Iterator<TRozbiciePozycji> it = TRozbiciePozycjiFunction.przygotujRozbiciePozycji(mProductListToAnalyse).values().iterator(); it.hasNext();) {
                        rozbicie = it.next();
                        setter.rozbijPozycje(rozbicie);
                        for (int i = 0; i < rozbicie.pozycjeDoStornowaniaList.size(); i++) {
                            controller.setAvailableQuantity(controller.getSize(), TNumbersFactory.ZERO);
                        }

                        for (TPozycjaDoZmiany pozycjaDoZmiany : rozbicie.pozycjeDoDodaniaList) {
                            controller.setAvailableQuantity(controller.getSize(), pozycjaDoZmiany.quantity);
                        }
                    }
                    // Prepared again so the next attempt sees the positions the split created.
                    mProductListToAnalyse = TPCLoyaltyRuleTools.prepareProductList(setter, controller, czyDokumentSumaryczny, productRule);
                }
            } while (true);
        }
        return new TLoyaltyRuleCalculated(listBackout, false);
    }

    /**
     * Metoda wykonuje przypisanie rabatu do przekazanej listy. Jeżeli próba nie
     * udana zwraca typ do rozbicia.
     *
     * @param rule definicja reguły
     * @param czasyTegoRabaturegulyZrealizowane maksymalna liczba zestawów lub null
     * @param nazwaRabatu nazwa rabatu widoczna przez użytkownika
     * @param productToAnalyse produkty do których ma być zastosowany rabat
     * @param journal dziennik zdarzeń
     * @param przelicz czy zamiast naliczenia rabatu zwrócić żądanie rozbicia pozycji
     *
     * @return wynik naliczenia rabatu
     * @throws ELoyaltyException
     */
    private static TLoyaltyRuleCalculated ruleCalculate(IWebLoyaltyDiscountRule rule, INumber czasyTegoRabaturegulyZrealizowane, ILoyaltyDiscountSetter setter,
            TPCLPruductUsedController controller, String nazwaRabatu, TWebProductDiscountRule productToDiscountRule, ArrayList<TWebLoyalty.TProductPosition> productToAnalyse,
            IEventJournal journal, boolean czyNiePrzeliczylDO, boolean przelicz) throws ELoyaltyException {

        // A cap already used up gives an empty result without touching any position.
        if (czasyTegoRabaturegulyZrealizowane != null && czasyTegoRabaturegulyZrealizowane.isZero()) {
            return new TLoyaltyRuleCalculated();
        }

        TWebLoyalty.TTRansactionProductGroupManager manager = new TWebLoyalty.TTRansactionProductGroupManager(setter.getValueDiscountPriceRoundupMethod(),
                productToAnalyse, setter.getItemsCount());

        String key = rule.useCode() ? productToDiscountRule.getProductCode() : productToDiscountRule.getProductId().getHashCode();
        INumber illosc;
        INumber sumTotalValue;
        TWebLoyalty.TProductList list = manager.getProductMap().get(key);
        illosc = list.getTotalQuantity();

        sumTotalValue = list.getTotalBaseValue();
        INumber wartoscRabatu = TNumbersFactory.ZERO;
        INumber iloscPozycjiDoNalozeniaRabatu = TNumbersFactory.ZERO;
        INumber wykorzystaneZestawy = TNumbersFactory.ZERO;
        INumber przedzialyCzyKROTNOSCprzedzialow = null;
        // With a larger bundle size int2 and its extra amount number2, whole bundles are counted
        // first and the rest in sets of int1. Example: int1=2, number1=3, int2=6, number2=4,
        // quantity 15: 2 bundles cover 12 items, and the 3 left give 1 set. So 14 items share
        // 2*3+2*4+1*3=17, and 3 sets are used.
        if (rule.getInt2() != -1 && rule.getInt2() != 0 && rule.getNumber2() != null) {
            przedzialyCzyKROTNOSCprzedzialow = illosc.divide(TNumbersFactory.createNumber(rule.getInt2()), 0, INumber.ROUNDING_MODE.DOWN);

            // Bundles alone are cut to the cap first.
            if (czasyTegoRabaturegulyZrealizowane != null
                    && przedzialyCzyKROTNOSCprzedzialow.compareTo(czasyTegoRabaturegulyZrealizowane) > 0) {
                przedzialyCzyKROTNOSCprzedzialow = czasyTegoRabaturegulyZrealizowane;
            }
            INumber wkrotnosciach = przedzialyCzyKROTNOSCprzedzialow.multiply(TNumbersFactory.createNumber(rule.getInt2()));

            INumber indivial = illosc.subtract(wkrotnosciach).divide(TNumbersFactory.createNumber(rule.getInt1()), 0, INumber.ROUNDING_MODE.DOWN);

            // Bundles plus single sets never exceed the cap. With cap 2 in the example above, the
            // 2 bundles use it all, single sets fall to 0, and 12 items share 14.
            if (czasyTegoRabaturegulyZrealizowane != null
                    && indivial.compareTo(czasyTegoRabaturegulyZrealizowane.subtract(przedzialyCzyKROTNOSCprzedzialow)) > 0) {
                indivial = czasyTegoRabaturegulyZrealizowane.subtract(przedzialyCzyKROTNOSCprzedzialow);
            }

            iloscPozycjiDoNalozeniaRabatu = wkrotnosciach.add(indivial.multiply(TNumbersFactory.createNumber(rule.getInt1())));
            INumber grupy = przedzialyCzyKROTNOSCprzedzialow.multiply(rule.getNumber1());
            INumber grupaRabatKWOTOWY = przedzialyCzyKROTNOSCprzedzialow.multiply(rule.getNumber2());
            INumber later = indivial.multiply(rule.getNumber1());
            // Each bundle earns number1 plus number2; each single set earns number1.
            wartoscRabatu = grupy.add(grupaRabatKWOTOWY).add(later);
            wykorzystaneZestawy = indivial.add(przedzialyCzyKROTNOSCprzedzialow);
        } else {
            // Without bundles: sets are the quantity divided by int1 and rounded down, then
            // capped. Example: int1=3, number1=5, quantity 7 gives 2 sets, 6 items and a discount
            // of 10.
            przedzialyCzyKROTNOSCprzedzialow = illosc.divide(TNumbersFactory.createNumber(rule.getInt1()), 0, INumber.ROUNDING_MODE.DOWN);

            if (czasyTegoRabaturegulyZrealizowane != null
                    && przedzialyCzyKROTNOSCprzedzialow.compareTo(czasyTegoRabaturegulyZrealizowane) > 0) {
                przedzialyCzyKROTNOSCprzedzialow = czasyTegoRabaturegulyZrealizowane;
            }

            iloscPozycjiDoNalozeniaRabatu = przedzialyCzyKROTNOSCprzedzialow.multiply(TNumbersFactory.createNumber(rule.getInt1()));
            wartoscRabatu = przedzialyCzyKROTNOSCprzedzialow.multiply(rule.getNumber1());
            wykorzystaneZestawy = przedzialyCzyKROTNOSCprzedzialow;
        }

        // No complete set, or a zero amount, gives an empty result.
        if (iloscPozycjiDoNalozeniaRabatu.asInt() == 0 || wartoscRabatu.isZero()) {
            return new TLoyaltyRuleCalculated();
        }

        //sprawdzenie czy wielkość rabatu nie jest większa od wartości sprzedaży:
        if (wartoscRabatu.compareTo(sumTotalValue) == 1/* czy rabat jest wiekszy od wartości sprzedaży */) {
            // A discount larger than the base value of all matching positions is refused outright,
            // not reduced.
            journal.logEvent(Level.WARNING, "Upust po przekroczeniu przedziałów wielopaku jest większy od wartości pozycji ");
            return new TLoyaltyRuleCalculated();
        }

        // Only the positions covering the counted items are copied for distribution; the rest of
        // the product keeps its price.
        ArrayList<TPozycjaDoRabatuKwotowego> pozycjadoNalozeniaRabatuList = new ArrayList<>();
        for (TWebLoyalty.TProductPosition pozycja
                : list.getProductListToUse(iloscPozycjiDoNalozeniaRabatu)) {
            pozycjadoNalozeniaRabatuList.add(new TPozycjaDoRabatuKwotowego(pozycja.quantity, pozycja.price, pozycja.value, pozycja.basePrice, pozycja.basePriceMin, pozycja.indexOnReceipt, pozycja.uuid));
        }

        // Spreads the total over the copied positions as per-unit values, rounded by the setter's
        // method; each value is later multiplied by a quantity.
        ArrayList<TPositionDiscount> detale = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(pozycjadoNalozeniaRabatuList, new ArrayList<>(), wartoscRabatu, setter.getValueDiscountPriceRoundupMethod(), true);
        //Sprawdzanie czy rabat udało się rozdzielić
        INumber suma = TNumbersFactory.ZERO;
        for (TPositionDiscount positionDiscount : detale) {
            suma = suma.add(positionDiscount.getDiscountValueCalculated());
        }
        // A non-null result from comparing the distributed sum with the total sends the call into
        // splitting instead of applying the discount.
        TRoznicaWWartosciRabatu salda = TPCLoyaltyDefaultFunction.obliczRozniceWRabatachKwotowych(czyNiePrzeliczylDO, suma, wartoscRabatu, pozycjadoNalozeniaRabatuList);
        if (salda != null) {
            TRozbiciePozycji rozbicie = setter.przygotujRozbiciePozycji(pozycjadoNalozeniaRabatuList, wartoscRabatu, TNumbersFactory.ZERO);
            if (rozbicie != null) {
                // calculate acts on the returned type; NIE_UDALO_ROZBIC_SIE_POZYCJI makes it turn
                // splitting off and retry on unsplit positions.
                return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(productToAnalyse, manager, rozbicie);
            } else {
                return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI);
            }
        }

        // In a split-only pass nothing is applied: ROZBIJ tells calculate to split the positions
        // prepared in productToAnalyse and call again.
        if (przelicz) {
            return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ);
        }

        // Published only when a cap exists, and before any position is changed; calculate reads it
        // after this call returns.
        if (czasyTegoRabaturegulyZrealizowane != null) {
            pozostaloZestawow.set(czasyTegoRabaturegulyZrealizowane.subtract(wykorzystaneZestawy));
        }
        ArrayList daneDoStornaPliczek = new ArrayList<>();
        INumber calkowityRabat = TNumbersFactory.ZERO;
        // Walks the distributed positions while counting down the items still to discount, so each
        // position takes its full quantity or whatever is left. Example: 5 items over positions of
        // 3 and 4 take 3, then 2.
        for (TPositionDiscount positionDiscount : detale) {
            INumber illosc2 = TNumbersFactory.ZERO;
            if (iloscPozycjiDoNalozeniaRabatu.compareTo(positionDiscount.getQuantity()) >= 0) {
                illosc2 = positionDiscount.getQuantity();
                iloscPozycjiDoNalozeniaRabatu = iloscPozycjiDoNalozeniaRabatu.subtract(positionDiscount.getQuantity());
            } else {
                illosc2 = iloscPozycjiDoNalozeniaRabatu;
                iloscPozycjiDoNalozeniaRabatu = TNumbersFactory.ZERO;
            }

            // Both prices are read before addDiscount, so the real discounted value can be
            // measured against them afterwards.
            INumber cena = setter.getPrice(positionDiscount.getIndex()).round(2);
            INumber cena2 = setter.getItemBasePrice(positionDiscount.getIndex()).round(2);
            // Nominal discount for the counted items, rounded to 2 places and stored with the used
            // item.
            INumber rabat = positionDiscount.getValueDiscount().multiply(illosc2).round(2);

            IDiscount discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, positionDiscount.getValueDiscount());
            TPCLDiscount discountPCL = TPCLDiscountFactory.createItemRule(rule.getRuleId(), positionDiscount.getValueDiscount(), discount, nazwaRabatu, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Wielopak);
            setter.addDiscount(positionDiscount.getIndex(), discountPCL, true, true, true);

            // The amount actually taken off the position after the discount is added; the total is
            // summed from these values, not from the nominal ones.
            INumber calculated = TPCLoyaltyRuleTools.calculateRealDiscountedValue(setter, positionDiscount.getIndex(), positionDiscount.getQuantity(), cena, cena2);

            UUID positionGUID = setter.getItemUUID(positionDiscount.getIndex());
            // Each entry keeps the position index and UUID along with its real value, nominal
            // value and counted quantity; they travel inside the rule description.
            daneDoStornaPliczek.add(TWebLoyaltyFactory.createPCLRuleUsedItem(positionDiscount.getIndex().intValue(), positionGUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT,
                    IDiscount.DiscountType.VALUE, calculated, rabat, illosc2, TNumbersFactory.ZERO));
            calkowityRabat = calkowityRabat.add(calculated);
            // Zero available quantity in the controller, which is also passed to
            // prepareProductList for later products and attempts.
            controller.setAvailableQuantity(positionDiscount.getIndex(), TNumbersFactory.ZERO);

        }

        // If no real amount was taken off, no result is reported, although the remaining set count
        // has already been published.
        if (calkowityRabat.isZero()) {
            return new TLoyaltyRuleCalculated();
        }

        ArrayList list1 = new ArrayList<>();
        // One description per call carries the real total, the nominal amount and the per-position
        // entries.
        list1.add(TWebLoyaltyFactory.createRuleDescDiscount(rule, calkowityRabat, wartoscRabatu, null, TNumbersFactory.ZERO, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Wielopak, daneDoStornaPliczek, 1, 0));
        return new TLoyaltyRuleCalculated(list1, false);
    }

    /**
     * Pairs a product's grouped positions with its rule entry, so the products can be sorted by
     * average price and still be processed with their own rule.
     */
    private static class TRuleProductWithProductList {

        /**
         * Supplies the average price used for sorting.
         */
        private TWebLoyalty.TProductList productToDiscountList = null;
        /**
         * Passed back to prepareProductList and ruleCalculate in the second pass.
         */
        private TWebProductDiscountRule productDiscountRule = null;

        public TRuleProductWithProductList(TWebLoyalty.TProductList productToDiscountList, TWebProductDiscountRule productDiscountRule) {
            this.productToDiscountList = productToDiscountList;
            this.productDiscountRule = productDiscountRule;
        }

    }

}
