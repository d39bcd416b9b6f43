/*
 * Computes a "towary plus gratis" loyalty rule over receipt positions. check rejects rule
 * definitions that cannot be evaluated. calculate calls calculateRule in a loop, splitting receipt
 * positions through the ILoyaltyDiscountSetter and rebuilding the position list until a pass
 * reports PRZELICZONO. Each calculateRule pass matches positions to the rule's trigger, free and
 * additional products, builds sets greedily by reserving quantities, sorts the sets by whether
 * they share receipt positions, and works out the expected discount for each set from the discount
 * kind in getInt3. Most expected discounts are queued and applied in step 4, after every point
 * that can return a split request; compensation on leftover trigger positions is applied as soon
 * as it is found, and every touched position is then given zero available quantity in the
 * TPCLPruductUsedController.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Raw HashMap and ArrayList constructions are used throughout the class, so both unchecked and
 * raw-type warnings are suppressed for all of it.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
class TRuleTowaryPlusGratisZRozbijaniemPozycjiNieDokonczona {

    // Returns false and logs an event for each definition calculateRule cannot evaluate: a missing
    // or zero getNumber1, which calculateRule takes as the trigger count per set; a missing or
    // zero getNumber2, which is the free quantity per set; an empty product list; or compensation
    // (getInt2 == 1) combined with discount kind 0. Every other rule passes.
    static public boolean check(final IWebLoyaltyDiscountRule rule, IEventJournal eventJournal) {

        // With a trigger count of 0, the per-piece branch of pobierzZestaw would accept an empty
        // trigger list and build sets from free items alone.
        if (rule.getNumber1() == null || rule.getNumber1().isZero()) {

            eventJournal.logEvent(Level.SEVERE,
                    "Błędna definicja reguły o id = " + rule.getRuleId());

            return false;
        }

        // calculateRule uses this number as the free quantity each set must collect. With zero,
        // the free-item loops collect nothing, so no set is ever kept.
        if (rule.getNumber2() == null || rule.getNumber2().isZero()) {

            eventJournal.logEvent(Level.SEVERE,
                    "Błędna definicja reguły o id = " + rule.getRuleId());

            return false;
        }

        // A rule without products cannot match any receipt position, so it is rejected with a
        // warning rather than an error.
        if (rule.getProductList().size() == 0) {

            eventJournal.logEvent(Level.WARNING,
                    "Brak zdefiniowanych towarów dla reguły o id: " + rule.getRuleId());

            return false;
        }

        // The discount kind as calculateRule reads it. Kind 0 takes rulePrice as a percentage of
        // the position value. Kind 1 takes rulePrice times the quantity as the discount amount.
        // Kind 2 takes rulePrice as the unit price left after the discount.
        int rodzajRabatu = rule.getInt3(); // 0 - rabat procentowy

        // Rabat procentowy z kompensacją nie jest obsługiwany
        boolean zKompensacja = (rule.getInt2() == 1);
        // calculateRule overrides the kind to 1 for every compensating rule. Without this check,
        // kind 0 with compensation would be computed as kind 1 without any message.
        if (zKompensacja == true) {

            if (rodzajRabatu == 0) {

                eventJournal.logEvent(Level.SEVERE,
                        "Od wersji 7.5.60.0 reguła towary plus gratis nie obsługuje rabatów procentowych z kompensacją niezerowej ceny " +
                                "(zmień rodzaju rabatu w definicji reguły). Pominięta zostaje reguła [" +
                                rule.getRuleId() + "]");

                return false;
            }
        }

        return true;
    }

    // Keeps recalculating until calculateRule reports PRZELICZONO. A ROZBIJ result makes calculate
    // carry out the prepared splits and rebuild the position list. A NIE_UDALO_ROZBIC_SIE_POZYCJI
    // result, or more than 30 virtual items, switches splitting off for the remaining passes.
    // After a PRZELICZ_JESZCZE_RAZ result, the next pass runs with rozbijPozycje true, so that
    // pass ends in ROZBIJ unless an earlier result stops it first.
    static public TLoyaltyRuleCalculated calculate(final IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter loyaltyDiscountSetter,
                                                   TPCLPruductUsedController pclPruductUsedController, boolean czyPelnePrzeliczenie,
                                                   IEventJournal eventJournal) throws UdrException, ELoyaltyException {

        // Towary reguły wg klucza produktu
        HashMap<String, TWebProductDiscountRule> mapRuleProduct = new HashMap();
        // Keys follow rule.useCode(): either the product code or the hash code of the product id.
        // A later rule product with the same key replaces the earlier one in the map.
        for (TWebProductDiscountRule webProductDiscountRule : rule.getProductList()) {
            String productId = (rule.useCode() ? webProductDiscountRule.getProductCode() : webProductDiscountRule.getProductId().getHashCode());
            mapRuleProduct.put(productId, webProductDiscountRule);
        }

        //Przygotowuje liste produktow w transakcji
        ArrayList<TWebLoyalty.TProductPosition> productForRuleList = TPCLoyaltyRuleTools.prepareProductListFromTransactionTowaryPlusGratis(loyaltyDiscountSetter, pclPruductUsedController,
                rule.useCode(), mapRuleProduct);

        // Holds the type of the previous pass result. It is null before the first pass, so the
        // first pass never forces a split.
        TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType iMode = null;
        TLoyaltyRuleCalculated loyaltyRuleCalculated = null;

        // Splitting positions is allowed only when the setter splits items by discount value and a
        // full recalculation was requested. Once the fallback clears this flag, it stays false.
        boolean iNeedBreakWork = loyaltyDiscountSetter.isSplitItemsByDiscountValue() && czyPelnePrzeliczenie;

        while (true) {

            // True only on the pass right after a PRZELICZ_JESZCZE_RAZ result, and only while
            // splitting is still allowed. calculateRule then returns ROZBIJ instead of applying
            // discounts.
            boolean iSplitItemsByDiscountValue = iNeedBreakWork && iMode == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ;

            // Nie udało się rozbić pozycji lub jest ich za dużo - liczymy bez rozbijania
            if (iMode == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI || TRozbiciePozycjiFunction.countVirtualItems(productForRuleList) > 30) {

                TRozbiciePozycjiFunction.log(eventJournal, rule, iMode, productForRuleList);

                // Clearing iNeedBreakWork as well keeps every later pass, not only this one, from
                // splitting. The position list is rebuilt from the receipt as it now stands.
                iSplitItemsByDiscountValue = false;
                iNeedBreakWork = false;

                productForRuleList = TPCLoyaltyRuleTools.prepareProductListFromTransactionTowaryPlusGratis(loyaltyDiscountSetter, pclPruductUsedController,
                        rule.useCode(), mapRuleProduct);

            }

            //Zaczynam liczenie
            loyaltyRuleCalculated = calculateRule(rule, productForRuleList, loyaltyDiscountSetter,
                    pclPruductUsedController, eventJournal, iNeedBreakWork, iSplitItemsByDiscountValue);
            // The result type drives the next pass; only PRZELICZONO leaves the loop.
            iMode = loyaltyRuleCalculated.getCalculatedType();
            if (iMode == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO) {
                return loyaltyRuleCalculated;
            }

            //Logika rozbicia pozycji na nowo
            if (iMode == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ) {

                // przygotujRozbiciePozycji returns a raw map, hence the Object loop variable and
                // the cast. Each split is handed to the setter first, and then the used-quantity
                // controller gets matching entries.
                for (Object rozbicie : TRozbiciePozycjiFunction.przygotujRozbiciePozycji(productForRuleList).values()) {

                    TRozbiciePozycji rozbiciePozycji = (TRozbiciePozycji) rozbicie;

                    //Rozbijamy pozycje
                    loyaltyDiscountSetter.rozbijPozycje(rozbiciePozycji);

                    // Pozycje stornowane dopisywane są bez dostępnej ilości
                    for (int i = 0; i < rozbiciePozycji.pozycjeDoStornowaniaList.size(); i++) {
                        // One entry per storno position, written at the controller's current size
                        // with zero available quantity, so nothing more can be drawn from it.
                        // Storno entries are written before the entries for added positions.
                        pclPruductUsedController.setAvailableQuantity(pclPruductUsedController.getSize(), TNumbersFactory.ZERO);
                    }

                    // Pozycje dodane dopisywane są z ich ilością
                    for (TPozycjaDoZmiany pozycjaDoZmiany : rozbiciePozycji.pozycjeDoDodaniaList) {
                        // Each added position gets an entry at the next index, with its own
                        // quantity available.
                        pclPruductUsedController.setAvailableQuantity(pclPruductUsedController.getSize(), pozycjaDoZmiany.quantity);
                    }
                }

                // The list is rebuilt from the transaction after a split, so the next pass sees
                // the split positions with their new indexes and quantities.
                productForRuleList = TPCLoyaltyRuleTools.prepareProductListFromTransactionTowaryPlusGratis(loyaltyDiscountSetter, pclPruductUsedController,
                        rule.useCode(), mapRuleProduct);
            }
        }
    }

    // One pass runs five steps: it identifies rule products on the receipt (1), builds sets (2),
    // works out expected discounts for whole-position percentage groups, shared positions and
    // separate positions (3.1 to 3.3), applies them (4) and describes them (5). czyMoznaRozbijac
    // lets a mismatch between computed and expected amounts end the pass with a split request.
    // rozbijPozycje makes the pass return ROZBIJ just before step 4. Empty results come back when
    // no set can be formed.
    private static TLoyaltyRuleCalculated calculateRule(final IWebLoyaltyDiscountRule rule,
                                                        ArrayList<TWebLoyalty.TProductPosition> productForRuleList,
                                                        ILoyaltyDiscountSetter loyaltyDiscountSetter,
                                                        TPCLPruductUsedController pclPruductUsedController,
                                                        IEventJournal eventJournal, boolean czyMoznaRozbijac,
                                                        boolean rozbijPozycje) throws ELoyaltyException, UdrException {

        // Collects one rule description per set; the list becomes the returned result.
        ArrayList discountTPCLRuleUsedItemList = new ArrayList();

        // When int1 is 1, each trigger entry is a single unit and a set needs getNumber1 units.
        // Otherwise each trigger entry takes the rule product's quantity, and a set needs
        // getNumber1 such product entries.
        boolean wyzwalaczePoSztuce = rule.getInt1() == 1;
        boolean zKompensacja = (rule.getInt2() == 1);
        boolean useCode = rule.useCode();
        INumber iloscGratisow = rule.getNumber2();
        INumber iloscWyzwalaczy = rule.getNumber1();
        ArrayList<TWebProductDiscountRule> productList = rule.getProductList();

        // 1. Identyfikujemy towary reguły na paragonie
        TProductsForRule listaTowarow = new TProductsForRule();
        // Each position is compared with every rule product. A position that matches several rule
        // products is added to each matching list, and each list keeps its own reservation for
        // that position.
        for (TWebLoyalty.TProductPosition productPosition : productForRuleList) {

            INumber iloscItemuNaParagonie = productPosition.quantity;
            int pozycjaNaParagonie = productPosition.indexOnReceipt;

            for (TWebProductDiscountRule productDiscountRule : productList) {

                String kluczProduktu;

                // The rule-side key switches with useCode in the same way mapRuleProduct was keyed
                // in calculate. The position side is read from productPosition.code in both modes.
                if (useCode) {
                    //Porownywanie po kodzie
                    kluczProduktu = productPosition.code;
                    if (!kluczProduktu.equals(productDiscountRule.getProductCode()))
                        continue;
                } else {
                    //Porownywanie po ID
                    kluczProduktu = productPosition.code;
                    if (!kluczProduktu.equals(productDiscountRule.getProductId().getHashCode()))
                        continue;
                }

                INumber itemPrice = productPosition.price;
                INumber discountQuantity = TNumbersFactory.ZERO;

                // A missing rule quantity or rule price counts as zero.
                if (productDiscountRule.getQuantity() != null)
                    discountQuantity = productDiscountRule.getQuantity();

                INumber discountPrice = TNumbersFactory.ZERO;

                if (productDiscountRule.getPrice() != null)
                    discountPrice = productDiscountRule.getPrice();

                // Type 0 is a trigger, type 1 a free item, and type 2 an additional item that can
                // fill either role.
                switch (productDiscountRule.getType()) {
                    case 0: // towar wyzwalający

                        // Trigger products are stored with a rule price of zero. Only free and
                        // additional products carry the rule price into the sets.
                        listaTowarow.addProductWyzwalajacy(kluczProduktu,
                                pozycjaNaParagonie,
                                iloscItemuNaParagonie,
                                itemPrice,
                                productDiscountRule.getType(),
                                discountQuantity);

                        break;
                    case 1: // towar gratis

                        // A free item is taken only from positions flagged
                        // isItemPriceOpenOrOnlyDiscountFromCard. Other positions of that product
                        // take no part in this rule.
                        if (productPosition.isItemPriceOpenOrOnlyDiscountFromCard) {

                            listaTowarow.addProductDarmowy(kluczProduktu,
                                    pozycjaNaParagonie,
                                    itemPrice,
                                    iloscItemuNaParagonie,
                                    productDiscountRule.getType(),
                                    discountQuantity,
                                    discountPrice);

                        }

                        break;
                    case 2: // towar dodatkowy

                        // A flagged additional position joins the additional list. An unflagged
                        // one is stored as an ordinary trigger with type 0, so this rule never
                        // discounts it.
                        if (productPosition.isItemPriceOpenOrOnlyDiscountFromCard) {

                            listaTowarow.addProductDodatkowy(kluczProduktu,
                                    pozycjaNaParagonie,
                                    itemPrice,
                                    iloscItemuNaParagonie,
                                    discountPrice,
                                    productDiscountRule.getType(),
                                    discountQuantity);

                        } else {

                            listaTowarow.addProductWyzwalajacy(kluczProduktu,
                                    pozycjaNaParagonie,
                                    iloscItemuNaParagonie,
                                    itemPrice,
                                    0,
                                    discountQuantity);

                        }

                        break;
                    default:
                        break;
                }

            }

        }

        // When additional products exist, the pass continues even without triggers or free items,
        // because additional products can fill both roles. Without additional products, both the
        // free list and the trigger list must be non-empty.
        if (listaTowarow.getListaDodatkowych().isEmpty() == true) {

            if (listaTowarow.getListaDarmowych().isEmpty() == true) {
                return new TLoyaltyRuleCalculated();
            }

            if (listaTowarow.getListaWyzwalajacych().isEmpty() == true) {
                return new TLoyaltyRuleCalculated();
            }

        }

        // Free and additional products are ordered by average unit price, while triggers keep
        // receipt order. pobierzZestaw then takes free items from the cheapest first, takes
        // additional items as triggers from the most expensive, and takes additional items as free
        // items from the cheapest. Sets reserve quantities as they are built, so within one list
        // each unit goes to at most one set.
        listaTowarow.sortByPriceAsceding();

        // 2. Tworze zestawy
        ArrayList<TZestaw> zestawList = listaTowarow.pobierzZestaw(wyzwalaczePoSztuce, iloscWyzwalaczy.asInt(), iloscGratisow);

        // No set could be formed, so no discount is given.
        if (zestawList.size() == 0)
            return new TLoyaltyRuleCalculated(); // Ponieważ nie ma z czego udzielić promocji

        int rodzajRabatu = rule.getInt3(); // 0 - rabat procentowy

        // Compensation always uses kind 1, whatever getInt3 holds.
        if (zKompensacja == true)
            rodzajRabatu = 1;

        // Splits the sets into those that touch a position another set also uses and those whose
        // positions are their own.
        TGrupujZestawyWgPowtarzajacychSiePozycji grupujZestawy = new TGrupujZestawyWgPowtarzajacychSiePozycji(zestawList);
        grupujZestawy.grupuj();
        ArrayList<TZestaw> zestawyNaPowtarzajaceSiePozycje = grupujZestawy.getZestawyNaPowtarzajaceSiePozycje();
        ArrayList<TZestaw> zestawyNaOddzielnePozycje = grupujZestawy.getZestawyNaOddzielnePozycje();

        HashMap<String, ArrayList<TZestaw>> rabatProcentowyDoNalozenaMap = new HashMap();
        ArrayList<TZestaw> zestawyPowtarzajaceSiePozycjeList = new ArrayList();
        ArrayList<TRabatProcentowyDoNalozenia2> rabatyProcentoweDoNalozeniaList = new ArrayList();
        ArrayList<TRabatNaTeSamePozycjeLubCenaKoncowa> rabatyNaPozycjeDoNalozeniaList = new ArrayList();

        // Only kind 0 pulls whole-position groups out of the sharing sets for direct percentage
        // discounts. Every other kind sends all sharing sets to step 3.2.
        if (rodzajRabatu != 0) {

            for (TZestaw zestaw : zestawyNaPowtarzajaceSiePozycje) {
                zestawyPowtarzajaceSiePozycjeList.add(zestaw);
            }

        } else {

            // The grouping reads full position quantities from productForRuleList to decide
            // whether a group covers whole positions.
            TGrupujZestawyDlaRabatuProcentowego grupujZestawyDlaRabatuProcentowego = new TGrupujZestawyDlaRabatuProcentowego(zestawyNaPowtarzajaceSiePozycje);
            grupujZestawyDlaRabatuProcentowego.grupuj(productForRuleList);
            zestawyPowtarzajaceSiePozycjeList = grupujZestawyDlaRabatuProcentowego.getZestawyPozostale();
            rabatProcentowyDoNalozenaMap = grupujZestawyDlaRabatuProcentowego.getZestawyDlaRabatuProcentowegoMap();

        }

        String textDiscount = rule.getTextDiscount() != null ? rule.getTextDiscount() : "";

        // Used only when a pass ends in a split request, where it is passed to
        // przygotujPozycjeDoRozbicia.
        TWebLoyalty.TTRansactionProductGroupManager menager = new TWebLoyalty.TTRansactionProductGroupManager(
                loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod(), productForRuleList, loyaltyDiscountSetter.getItemsCount());

        // 3.1 Rabaty procentowe na całe pozycje
        if (rabatProcentowyDoNalozenaMap.size() > 0) {

            // Creates one RATE discount per discounted position, taken from the first set of the
            // group. All sets in a group share the same discounted positions, so one discount
            // covers them all, and step 4 shares its applied value among the sets.
            for (ArrayList<TZestaw> zestawArrayList : rabatProcentowyDoNalozenaMap.values()) {

                for (ProduktDoZestawu produktDoZestawu : zestawArrayList.get(0).pozycjeRabatowaneList) {
                    for (TPozycjaIlosc pozIlosc : produktDoZestawu.pozycje) {

                        // rulePrice serves as the rate. The amount passed to createItemRule is
                        // zero because step 4 finds the amount by comparing the item value before
                        // and after addDiscount.
                        IDiscount iDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, produktDoZestawu.rulePrice);
                        TPCLDiscount iPCLDiscount = TPCLDiscountFactory.createItemRule(rule.getRuleId(),
                                TNumbersFactory.ZERO, iDiscount, textDiscount,
                                ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
                        rabatyProcentoweDoNalozeniaList.add(new TRabatProcentowyDoNalozenia2(pozIlosc.pozycja, iPCLDiscount, produktDoZestawu, pozIlosc, zestawArrayList));

                    }

                }

            }

        }

        // Grouped compensation discounts found in step 3.2 are collected here and applied in step
        // 4.
        ArrayList<TRabatDoNalozeniaZKompensacji2> rabatyZKompensacjiGrupList = new ArrayList();

        // 3.2 Rabaty kwotowe na powtarzające się pozycje
        if (zestawyPowtarzajaceSiePozycjeList.size() > 0) {

            // Merges the discounted products of all sharing sets by product key, so one amount
            // discount is worked out per product over the union of its positions.
            HashMap<String, TProductDoRabatu> productDoRabatuMap = new HashMap();

            for (TZestaw zestaw : zestawyPowtarzajaceSiePozycjeList) {

                // Sum over the set's discounted products of position value minus expected
                // discount. It is filled only when compensation is on.
                INumber totalCompensation = TNumbersFactory.ZERO;

                for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeRabatowaneList) {

                    // Quantities and values come from the units this set took; each line value is
                    // rounded to 2 places before it is summed.
                    INumber iloscDoRabatu = TNumbersFactory.ZERO;
                    INumber wartoscPozycji = TNumbersFactory.ZERO;
                    for (TPozycjaIlosc pozIlosc : produktDoZestawu.pozycje) {
                        iloscDoRabatu = iloscDoRabatu.add(pozIlosc.quantity);
                        wartoscPozycji = wartoscPozycji.add(pobierzProdukt(productForRuleList, pozIlosc.pozycja).price.multiply(pozIlosc.quantity)
                                .round(2));
                    }

                    // Expected discount per kind. Kind 1: rulePrice 2.00 times 3 units gives 6.00.
                    // Kind 2: 2 units at 4.00 with rulePrice 1.00 give 8.00 minus 2.00, which is
                    // 6.00. Kind 0: rulePrice 10 on a value of 25.00 gives 2.50. With
                    // compensation, always kind 1, the same 6.00 is expected, and the value minus
                    // 6.00 is added to the set's compensation; for example, 3 units at 3.00 give
                    // 9.00 minus 6.00, which is 3.00.
                    INumber expectedValue = TNumbersFactory.ZERO;
                    if (zKompensacja) {
                        if (rodzajRabatu == 1) {
                            expectedValue = produktDoZestawu.rulePrice.multiply(iloscDoRabatu).round(2);
                            totalCompensation = totalCompensation.add(wartoscPozycji.subtract(expectedValue));
                        }
                    } else if (rodzajRabatu == 1) {
                        expectedValue = produktDoZestawu.rulePrice.multiply(iloscDoRabatu).round(2);
                    } else if (rodzajRabatu == 2) {
                        // Units are discounted in position order until the taken quantity is used
                        // up. Any remaining units of a position keep their own price.
                        INumber pozostalaIlosc = TNumbersFactory.createNumber(iloscDoRabatu);
                        INumber wartoscPoRabacie = TNumbersFactory.ZERO;
                        INumber wartoscPrzedRabatem = TNumbersFactory.ZERO;
                        for (TPozycjaIlosc pozIlosc : produktDoZestawu.pozycje) {
                            INumber price = pobierzProdukt(productForRuleList, pozIlosc.pozycja).price;
                            wartoscPrzedRabatem = wartoscPrzedRabatem.add(price.multiply(pozIlosc.quantity));
                            if (pozostalaIlosc.compareTo(pozIlosc.quantity) >= 0) {
                                pozostalaIlosc = pozostalaIlosc.subtract(pozIlosc.quantity);
                                wartoscPoRabacie = wartoscPoRabacie.add(pozIlosc.quantity.multiply(produktDoZestawu.rulePrice)).round(2);
                                continue;
                            }
                            INumber iloscBezRabatu = pozIlosc.quantity.subtract(pozostalaIlosc);
                            wartoscPoRabacie = wartoscPoRabacie.add(pozostalaIlosc.multiply(produktDoZestawu.rulePrice)).round(2)
                                    .add(iloscBezRabatu.multiply(price)).round(2);
                            pozostalaIlosc = TNumbersFactory.ZERO;
                        }
                        expectedValue = wartoscPrzedRabatem.subtract(wartoscPoRabacie);
                    } else if (rodzajRabatu == 0) {
                        expectedValue = produktDoZestawu.rulePrice.multiply(TNumbersFactory.createNumber("0.01")).multiply(wartoscPozycji)
                                .round(2);
                    }
                    // Stored on the ProduktDoZestawu so that step 4 can draw exactly this amount
                    // back from the applied discounts.
                    produktDoZestawu.setDiscountExpectedValue(expectedValue);
                    produktDoZestawu.setTotalIloscPozycjiDoRabatu(iloscDoRabatu);
                }

                // Compensation is recorded on the set, and the trigger value is compared with a
                // floor of 0.01 per unit.
                if (zKompensacja) {
                    zestaw.setTotalCompensationExpectedValue(totalCompensation);

                    // Wartość wyzwalaczy pomniejszona o minimalną cenę 0.01 za sztukę
                    INumber wartoscWyzwalaczy = TNumbersFactory.ZERO;
                    INumber minimalnaWartosc = TNumbersFactory.ZERO;
                    for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeWyzwalajaceList) {
                        for (TPozycjaIlosc pozIlosc : produktDoZestawu.pozycje) {
                            // The trigger value and floor use the whole receipt position's
                            // quantity, not only the units this set took.
                            TWebLoyalty.TProductPosition productPosition = pobierzProdukt(productForRuleList, pozIlosc.pozycja);
                            wartoscWyzwalaczy = wartoscWyzwalaczy.add(productPosition.price.multiply(productPosition.quantity)).round(2);
                            // Splits the position quantity into a whole part and a fractional
                            // part. Example: 2.6 units at 3.00 add 7.80 to the trigger value and
                            // 0.02 + 0.01 = 0.03 to the floor, leaving at most 7.77.
                            INumber[] czesciIlosci = productPosition.quantity.divideAndRemainder(TNumbersFactory.ONE);
                            INumber minimum = TNumbersFactory.createNumber("0.01").multiply(czesciIlosci[0]);
                            if (czesciIlosci[1].compareTo(TNumbersFactory.createNumber("0.5")) > 0) {
                                minimum = minimum.add(TNumbersFactory.createNumber("0.01"));
                            }
                            // A position below one unit, with a fraction of 0.5 or less, still
                            // counts as 0.01.
                            if (minimum.isZero()) {
                                minimum = TNumbersFactory.createNumber("0.01");
                            }
                            minimalnaWartosc = minimalnaWartosc.add(minimum);
                        }
                    }
                    INumber maksymalnaKompensacja = wartoscWyzwalaczy.subtract(minimalnaWartosc);
                    if (totalCompensation.compareTo(maksymalnaKompensacja) > 0) {
                        System.out.println(totalCompensation.subtract(maksymalnaKompensacja));
                    }
                }

                // Sets that touch the same discounted product add their positions to one entry,
                // where the HashSet drops repeats, and add their expected values to one sum.
                // Example: two sets each expecting 2.00 on product K at position 4 give one entry
                // {4} with 4.00.
                for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeRabatowaneList) {

                    TProductDoRabatu productDoRabatu = new TProductDoRabatu(produktDoZestawu.key);
                    if (productDoRabatuMap.containsKey(produktDoZestawu.key.toString())) {
                        productDoRabatu = productDoRabatuMap.get(produktDoZestawu.key.toString());
                    }

                    for (TPozycjaIlosc pozIlosc : produktDoZestawu.pozycje) {
                        productDoRabatu.addPozycje(pozIlosc.pozycja);
                    }
                    productDoRabatu.addExpectedValue(produktDoZestawu.getDiscountExpectedValue());
                    productDoRabatuMap.put(produktDoZestawu.key.toString(), productDoRabatu);

                }

            }

            // For each merged product, obliczRabatKwotowyDoPozycji spreads the summed expected
            // value over whole positions, and the computed position discounts are totalled.
            for (TProductDoRabatu productDoRabatu : productDoRabatuMap.values()) {

                ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuList = new ArrayList();
                for (Integer iPosition : productDoRabatu.getPozycjeSet()) {

                    TWebLoyalty.TProductPosition productPosition = pobierzProdukt(productForRuleList, iPosition);
                    // Whole receipt positions are passed here, not just the units the sets took.
                    pozycjeDoRabatuList.add(new TPozycjaDoRabatuKwotowego(productPosition.quantity, productPosition.price, productPosition.value,
                            productPosition.basePrice, productPosition.basePriceMin, iPosition.intValue(), productPosition.uuid));

                }

                ArrayList<TPositionDiscount> rabatPozycjiList = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(pozycjeDoRabatuList, new ArrayList(),
                        productDoRabatu.getExpectedValue(), loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod(), true);

                INumber discountValue = TNumbersFactory.ZERO;
                for (TPositionDiscount positionDiscount : rabatPozycjiList) {
                    discountValue = discountValue.add(positionDiscount.getDiscountValueCalculated());
                }
                // A non-null result from obliczRozniceWRabatachKwotowych ends the pass. If the
                // setter prepares a split, it is returned for calculate to carry out; if it does
                // not, the pass reports NIE_UDALO_ROZBIC_SIE_POZYCJI and calculate retries without
                // splitting.
                if (TPCLoyaltyDefaultFunction.obliczRozniceWRabatachKwotowych(czyMoznaRozbijac, discountValue, productDoRabatu.getExpectedValue(),
                        pozycjeDoRabatuList) != null) { // Program rozbija pozycje

                    TRozbiciePozycji rozbiciePozycji = loyaltyDiscountSetter.przygotujRozbiciePozycji(pozycjeDoRabatuList, productDoRabatu.getExpectedValue(),
                            TNumbersFactory.ZERO);
                    if (rozbiciePozycji != null) {
                        return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(productForRuleList, menager, rozbiciePozycji);
                    }
                    return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI);
                }

                // Queued for step 4 together with the merged product, whose key the applied values
                // are filed under.
                rabatyNaPozycjeDoNalozeniaList.add(new TRabatNaTeSamePozycjeLubCenaKoncowa(rabatPozycjiList, productDoRabatu));

            }

            // Total taken quantity of all sharing sets. It is passed to the setter as the quantity
            // when a trigger position is split for grouped compensation.
            INumber iloscRabatowana = TNumbersFactory.ZERO;
            INumber totalCompensationExpectedValue = TNumbersFactory.ZERO;

            for (TZestaw zestaw : zestawyPowtarzajaceSiePozycjeList) {
                totalCompensationExpectedValue = totalCompensationExpectedValue.add(zestaw.totalCompensationExpectedValue);
                for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeRabatowaneList) {
                    for (TPozycjaIlosc pozIlosc : produktDoZestawu.pozycje) {
                        iloscRabatowana = iloscRabatowana.add(pozIlosc.quantity);
                    }
                }
            }

            // Only compensating rules set a non-zero compensation, so this block runs only for
            // them, and only when the free items are worth more than their expected discounts.
            if (totalCompensationExpectedValue.isPositive() == true) {

                // Sets with identical trigger positions land in one group, and a set with no
                // overlap forms a group of its own. Sets that only partly share triggers go to
                // getPozostale.
                TKompensacjaRabatuPrzezGrupowanie grupowanie = new TKompensacjaRabatuPrzezGrupowanie(zestawyPowtarzajaceSiePozycjeList);
                grupowanie.pogrupujZestawy();

                for (ArrayList<TZestaw> zestawyPogrupowane : grupowanie.getPogrupowane().values()) {

                    // The group's compensation is the sum over its sets. It is placed on the first
                    // set's trigger positions, because every set in the group has the same ones.
                    INumber expectedValue = TNumbersFactory.ZERO;

                    for (TZestaw zestaw : zestawyPogrupowane) {
                        expectedValue = expectedValue.add(zestaw.totalCompensationExpectedValue);
                    }

                    // Exact placement is tried first; an empty list means no exact amount could be
                    // placed.
                    ArrayList<TPositionDiscount> rabatyDoNalozenia = zestawyPogrupowane.get(0).sprobujUdzielicKompensatyNaWyzwalajacePozycje(
                            expectedValue, productForRuleList, loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod());
                    if (rabatyDoNalozenia.size() == 0) { // Kompensacja nie została udzielona

                        // Each trigger position is offered to the setter on its own with the whole
                        // group compensation, and the first prepared split ends the pass. If no
                        // split can be prepared, the group gets no compensation.
                        if (czyMoznaRozbijac == true) { // nalezy rozbić pozycje wyzwalające

                            for (ProduktDoZestawu productDoZestawu : zestawyPogrupowane.get(0).pozycjeWyzwalajaceList) {

                                for (TPozycjaIlosc pozycjaIlosc : productDoZestawu.pozycje) {

                                    ArrayList<TPozycjaDoRabatuKwotowego> positionToDiscountList = new ArrayList();
                                    positionToDiscountList.add(createPozycjaDoRabatu(productForRuleList, pozycjaIlosc));

                                    TRozbiciePozycji rozbiciePozycji = loyaltyDiscountSetter.przygotujRozbiciePozycji(positionToDiscountList, expectedValue, iloscRabatowana);
                                    if (rozbiciePozycji != null) {
                                        return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(productForRuleList, menager, rozbiciePozycji);
                                    }

                                }
                            }

                        } else { // nakładam rabat jak najbliższy oczekiwanej wartości
                            // Without splitting, the closest amount that does not exceed the
                            // target is accepted.
                            rabatyDoNalozenia = zestawyPogrupowane.get(0).sprobujUdzielicKompensatyJakNajblizszejOczekiwanej(expectedValue, productForRuleList, loyaltyDiscountSetter);
                        }
                    }
                    if (rabatyDoNalozenia.size() > 0) {
                        rabatyZKompensacjiGrupList.add(new TRabatDoNalozeniaZKompensacji2(rabatyDoNalozenia, zestawyPogrupowane));
                    }

                }

                // Leftover sets pass through three stages: first sets whose trigger position no
                // other set uses, then sets that share a trigger position and are compensated
                // together, then the unique-position stage again on whatever remains. Anything
                // still left after that is logged.
                List<TZestaw> pozostaleList = grupowanie.getPozostale();

                if (pozostaleList.size() > 0) {

                    TKompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza uniqeKompensacja = new TKompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza(pozostaleList);
                    uniqeKompensacja.kompensuj(productForRuleList, loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod());

                    if (uniqeKompensacja.getZestawZKompensacjaList().size() > 0) {

                        for (TZestawZKompensacja zestawZKompensacja : uniqeKompensacja.getZestawZKompensacjaList()) {

                            // These compensation discounts are applied to the transaction at once
                            // rather than queued for step 4.
                            TRabatyDoRozdysponowania rozdysponowanie = nalozRabatZKompensacji(rule, loyaltyDiscountSetter,
                                    pclPruductUsedController, zestawZKompensacja.rabatyList);

                            // Each trigger product of the set asks for the set's full compensation
                            // from the applied discounts filed under its key. The loop stops at
                            // the first product that received the full amount.
                            for (ProduktDoZestawu produktDoZestawu : zestawZKompensacja.zestaw.pozycjeWyzwalajaceList) {

                                List<TRabatRozdysponowany> rabatyList = rozdysponowanie.pobierzRabat(produktDoZestawu.key.toString(),
                                        zestawZKompensacja.zestaw.totalCompensationExpectedValue);
                                produktDoZestawu.addRabatZkompensowanyList(rabatyList);

                                if (obliczRabatZKopensacji(rabatyList).compareTo(zestawZKompensacja.zestaw.totalCompensationExpectedValue) == 0) {
                                    break;
                                }

                            }

                        }

                    }

                    List<TZestaw> zestawyPozostaleList = uniqeKompensacja.getZestawPozostale();
                    if (zestawyPozostaleList.size() > 0) {

                        // Sets sharing a trigger position are compensated together, with their
                        // summed compensation placed on that one position.
                        TKompensacjaRabatuPrzezPowtarzajaceSiePozycjeWyzwalacza kompensacjaPowtarzajaceSiePozycje = new TKompensacjaRabatuPrzezPowtarzajaceSiePozycjeWyzwalacza(zestawyPozostaleList);
                        kompensacjaPowtarzajaceSiePozycje.kompensuj(productForRuleList, loyaltyDiscountSetter);

                        for (TZestawyZKompensacja zestawyZKompensacja : kompensacjaPowtarzajaceSiePozycje.getZestawZKompensacjaList()) {

                            TRabatyDoRozdysponowania rozdysponowanie = nalozRabatZKompensacji(rule, loyaltyDiscountSetter,
                                    pclPruductUsedController, zestawyZKompensacja.rabatyList);

                            // Each set in a shared group draws its own compensation from the
                            // single pool applied for the group.
                            for (TZestaw iZestaw : zestawyZKompensacja.zestawyUzywajaceWyzwalaczaList) {

                                for (ProduktDoZestawu produktDoZestawu : iZestaw.pozycjeWyzwalajaceList) {

                                    List<TRabatRozdysponowany> rabatyList = rozdysponowanie.pobierzRabat(produktDoZestawu.key.toString(),
                                            iZestaw.totalCompensationExpectedValue);
                                    produktDoZestawu.addRabatZkompensowanyList(rabatyList);

                                    if (obliczRabatZKopensacji(rabatyList).compareTo(iZestaw.totalCompensationExpectedValue) == 0) {
                                        break;
                                    }

                                }

                            }

                        }

                        List<TZestaw> zestawyPozostale2 = kompensacjaPowtarzajaceSiePozycje.getZestawPozostale();

                        if (zestawyPozostale2.size() > 0) {

                            // The second unique-position pass works on a smaller list, so
                            // positions that were shared earlier can now count as unique.
                            TKompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza uniqeKompensacja2 = new TKompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza(zestawyPozostale2);
                            uniqeKompensacja2.kompensuj(productForRuleList, loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod());

                            if (uniqeKompensacja2.getZestawZKompensacjaList().size() > 0) {

                                for (TZestawZKompensacja zestawZKompensacja : uniqeKompensacja2.getZestawZKompensacjaList()) {

                                    TRabatyDoRozdysponowania rozdysponowanie = nalozRabatZKompensacji(rule, loyaltyDiscountSetter,
                                            pclPruductUsedController, zestawZKompensacja.rabatyList);

                                    for (ProduktDoZestawu produktDoZestawu : zestawZKompensacja.zestaw.pozycjeWyzwalajaceList) {

                                        List<TRabatRozdysponowany> rabatyList = rozdysponowanie.pobierzRabat(produktDoZestawu.key.toString(),
                                                zestawZKompensacja.zestaw.totalCompensationExpectedValue);
                                        produktDoZestawu.addRabatZkompensowanyList(rabatyList);

                                        if (obliczRabatZKopensacji(rabatyList).compareTo(zestawZKompensacja.zestaw.totalCompensationExpectedValue) == 0) {
                                            break;
                                        }

                                    }

                                }

                            }

                            // Sets still left at this point keep their free-item discounts but
                            // carry no compensation.
                            if (uniqeKompensacja2.getZestawPozostale().size() > 0)
                                eventJournal.logEvent(Level.WARNING, "Reguła towary + gratis o identyfikatorze [" + rule.getRuleId()
                                        + "] - nie skompensowano wartości rabatu ");

                        }
                    }

                }

            }

        }

        // 3.3 Rabaty na oddzielne pozycje
        ArrayList<TRabatDoNalozeniaKwotowy> rabatyKwotoweDoNalozeniaList = new ArrayList();
        ArrayList<TRabatProcentowyDoNalozenia3> rabatyProcentoweNaPozycjeList = new ArrayList();
        ArrayList<TRabatDoNalozeniaZKompensacji> rabatyZKompensacjiList = new ArrayList();

        // Each separate set is handled on its own, one discounted product at a time.
        // wartoscPozycji and wartoscRabatu are summed over the whole set for the compensation
        // below.
        for (TZestaw zestaw : zestawyNaOddzielnePozycje) {

            INumber wartoscRabatu = TNumbersFactory.ZERO;
            INumber wartoscPozycji = TNumbersFactory.ZERO;
            // A set whose triggers are exactly its discounted positions gets no compensation,
            // because no other position is there to carry it.
            boolean pozycjaWyzwalajacaIRabatowana = zestaw.isPozycjaWyzwalajacaIRabatowana();

            for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeRabatowaneList) {

                ArrayList<TPozycjaDoRabatuKwotowego> positionToDiscountList = new ArrayList();
                INumber quantity = TNumbersFactory.ZERO;

                for (TPozycjaIlosc pozIlosc : produktDoZestawu.pozycje) {

                    TWebLoyalty.TProductPosition productPosition = pobierzProdukt(productForRuleList, pozIlosc.pozycja);

                    // Entries carry the whole position's quantity and value, while quantity sums
                    // only the units this set took.
                    TPozycjaDoRabatuKwotowego pozycjaDoRabatuKwotowego = createPozycjaDoRabatu(productForRuleList, pozIlosc);

                    quantity = quantity.add(pozIlosc.quantity);
                    positionToDiscountList.add(pozycjaDoRabatuKwotowego);
                    wartoscPozycji = wartoscPozycji.add(productPosition.price.multiply(pozIlosc.quantity).round(2));

                }

                // Only kind 1 goes through the split check. A non-null difference ends the pass
                // with a split request or NIE_UDALO_ROZBIC_SIE_POZYCJI, as in step 3.2.
                if (rodzajRabatu == 1) {

                    INumber expectedValue = produktDoZestawu.rulePrice.multiply(quantity).round(2);
                    ArrayList<TPositionDiscount> rabatPozycjiList = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(positionToDiscountList, new ArrayList(),
                            expectedValue, loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod(), true);
                    INumber discountValue = TPCLoyaltyRuleTools.sprawdzWartoscRabatu(rabatPozycjiList);
                    wartoscRabatu = wartoscRabatu.add(discountValue);

                    if (TPCLoyaltyDefaultFunction.obliczRozniceWRabatachKwotowych(czyMoznaRozbijac, discountValue, expectedValue,
                            positionToDiscountList) != null) { // Program rozbija pozycje

                        TRozbiciePozycji rozbiciePozycji = loyaltyDiscountSetter.przygotujRozbiciePozycji(positionToDiscountList, expectedValue, quantity);
                        if (rozbiciePozycji != null) {
                            return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(productForRuleList, menager, rozbiciePozycji);
                        }
                        return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI);
                    }

                    rabatyKwotoweDoNalozeniaList.add(new TRabatDoNalozeniaKwotowy(rabatPozycjiList, zestaw));
                    continue;
                }

                // Kind 2 uses the whole position entries, so part of a position can stay at full
                // price. Example: the set took 1 unit of a 3-unit position at 4.00 with rulePrice
                // 1.00. The value before is 12.00 and after is 1 × 1.00 + 2 × 4.00 = 9.00, so 3.00
                // is expected.
                if (rodzajRabatu == 2) {

                    INumber pozostalaIlosc = TNumbersFactory.createNumber(quantity);
                    INumber wartoscPoRabacie = TNumbersFactory.ZERO;
                    INumber wartoscPrzedRabatem = TNumbersFactory.ZERO;
                    for (TPozycjaDoRabatuKwotowego pozycjaDoRabatu : positionToDiscountList) {
                        wartoscPrzedRabatem = wartoscPrzedRabatem.add(pozycjaDoRabatu.price.multiply(pozycjaDoRabatu.quantity));
                        if (pozostalaIlosc.compareTo(pozycjaDoRabatu.quantity) >= 0) {
                            pozostalaIlosc = pozostalaIlosc.subtract(pozycjaDoRabatu.quantity);
                            wartoscPoRabacie = wartoscPoRabacie.add(pozycjaDoRabatu.quantity.multiply(produktDoZestawu.rulePrice)).round(2);
                            continue;
                        }
                        INumber iloscBezRabatu = pozycjaDoRabatu.quantity.subtract(pozostalaIlosc);
                        wartoscPoRabacie = wartoscPoRabacie.add(pozostalaIlosc.multiply(produktDoZestawu.rulePrice)).round(2)
                                .add(iloscBezRabatu.multiply(pozycjaDoRabatu.price)).round(2);
                        pozostalaIlosc = TNumbersFactory.ZERO;
                    }
                    INumber expectedValue = wartoscPrzedRabatem.subtract(wartoscPoRabacie);
                    ArrayList<TPositionDiscount> rabatPozycjiList = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(positionToDiscountList, new ArrayList(),
                            expectedValue, loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod(), true);
                    wartoscRabatu = wartoscRabatu.add(TPCLoyaltyRuleTools.sprawdzWartoscRabatu(rabatPozycjiList));
                    rabatyKwotoweDoNalozeniaList.add(new TRabatDoNalozeniaKwotowy(rabatPozycjiList, zestaw));
                    continue;
                }

                // Kind 0 either puts the rate on whole positions directly or turns it into an
                // amount when the set took only part of them.
                if (rodzajRabatu == 0) {

                    // iloscPozycji sums whole position quantities. When it equals the taken units,
                    // the set owns those positions entirely and step 4 puts the rate on them
                    // directly; in that case wartoscRabatu is not increased.
                    INumber iloscPozycji = TNumbersFactory.ZERO;
                    INumber wartoscPozycjiDoRabatu = TNumbersFactory.ZERO;
                    for (TPozycjaDoRabatuKwotowego pozycjaDoRabatu : positionToDiscountList) {
                        iloscPozycji = iloscPozycji.add(pozycjaDoRabatu.quantity);
                        wartoscPozycjiDoRabatu = wartoscPozycjiDoRabatu.add(pozycjaDoRabatu.value);
                    }

                    // Całe pozycje - rabat procentowy bezpośrednio na pozycje
                    if (iloscPozycji.compareTo(quantity) == 0) {
                        rabatyProcentoweNaPozycjeList.add(new TRabatProcentowyDoNalozenia3(positionToDiscountList, zestaw, produktDoZestawu));
                        continue;
                    }

                    // Average unit value is rounded to 2 places and multiplied by the units taken
                    // before the percentage is taken. Example: 30.00 over 3 units is 10.00, and
                    // 2 units taken at 10% give 2.00.
                    INumber sredniaWartosc = wartoscPozycjiDoRabatu.divideStd(iloscPozycji, 2);
                    INumber expectedValue = produktDoZestawu.rulePrice.multiply(TNumbersFactory.createNumber("0.01")).multiply(sredniaWartosc.multiply(quantity))
                            .round(2);
                    ArrayList<TPositionDiscount> rabatPozycjiList = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(positionToDiscountList, new ArrayList(),
                            expectedValue, loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod(), true);
                    wartoscRabatu = wartoscRabatu.add(TPCLoyaltyRuleTools.sprawdzWartoscRabatu(rabatPozycjiList));
                    rabatyKwotoweDoNalozeniaList.add(new TRabatDoNalozeniaKwotowy(rabatPozycjiList, zestaw));
                }

            }

            // Compensation is the value of the discounted units minus the discount given. Example:
            // a free unit worth 5.00 with rulePrice 3.00 gets 3.00 off, and the remaining 2.00 is
            // sought on the trigger positions.
            if (zKompensacja && !pozycjaWyzwalajacaIRabatowana) {

                INumber kompensacja = wartoscPozycji.subtract(wartoscRabatu);
                ArrayList<TPositionDiscount> rabatyDoNalozenia = zestaw.sprobujUdzielicKompensatyNaWyzwalajacePozycje(kompensacja, productForRuleList,
                        loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod());

                // When no exact placement exists and splitting is allowed, each trigger position
                // is offered to the setter on its own, and the first prepared split ends the pass.
                if (rabatyDoNalozenia.size() == 0 && czyMoznaRozbijac) {

                    for (ProduktDoZestawu productDoZestawu : zestaw.pozycjeWyzwalajaceList) {

                        for (TPozycjaIlosc pozycjaIlosc : productDoZestawu.pozycje) {

                            ArrayList<TPozycjaDoRabatuKwotowego> positionToDiscountList = new ArrayList();
                            positionToDiscountList.add(createPozycjaDoRabatu(productForRuleList, pozycjaIlosc));

                            TRozbiciePozycji rozbiciePozycji = loyaltyDiscountSetter.przygotujRozbiciePozycji(positionToDiscountList, kompensacja,
                                    TNumbersFactory.ZERO);
                            if (rozbiciePozycji != null) {
                                return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(productForRuleList, menager, rozbiciePozycji);
                            }

                        }
                    }

                }

                // An empty list is still queued; it applies nothing in step 4.
                rabatyZKompensacjiList.add(new TRabatDoNalozeniaZKompensacji(rabatyDoNalozenia, zestaw));
            }
        }

        // The forced split request comes after every check above, so it is reached only when no
        // earlier split or failure result ended the pass.
        if (rozbijPozycje) {
            return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ);
        }

        // 4. Nakładanie rabatów
        for (TRabatProcentowyDoNalozenia2 rabatProcentowy : rabatyProcentoweDoNalozeniaList) {

            // Quantity and value are read before addDiscount, and the drop in value is the applied
            // discount, spread over the group's sets per unit. Example: 3 units worth 30.00 at 10%
            // fall to 27.00, which is 1.00 per unit. Sets taking 1 and 2 units get 1.00 and 3.00 −
            // 1.00 = 2.00, because the last set takes the rest, so the shares always add up to the
            // applied amount.
            INumber itemQuantity = loyaltyDiscountSetter.getItemQuantity(rabatProcentowy.index);
            INumber itemValue = loyaltyDiscountSetter.getItemValue(rabatProcentowy.index);
            loyaltyDiscountSetter.addDiscount(rabatProcentowy.index, rabatProcentowy.discount, true, false, true);
            ArrayList<TZestaw> zestawArrayList = rabatProcentowy.zestawList;
            INumber wartoscRabatu = itemValue.subtract(loyaltyDiscountSetter.getItemValue(rabatProcentowy.index));
            INumber rabatNaSztuke = wartoscRabatu.divideStd(itemQuantity, 2);
            INumber rozdysponowano = TNumbersFactory.ZERO;

            for (int i = 0; i < zestawArrayList.size(); i++) {

                TZestaw zestaw = zestawArrayList.get(i);
                INumber rabatZestawu = zestaw.getPozycjaRabatu(rabatProcentowy.index).quantity.multiply(rabatNaSztuke);
                // Ostatni zestaw dostaje resztę rabatu
                if (i == zestawArrayList.size() - 1) {
                    rabatZestawu = wartoscRabatu.subtract(rozdysponowano);
                }
                UUID itemUUID = loyaltyDiscountSetter.getItemUUID(rabatProcentowy.index);
                zestaw.addDiscount(TWebLoyaltyFactory.createPCLRuleUsedItem(rabatProcentowy.pozIlosc.pozycja, itemUUID,
                        TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.RATE, rabatZestawu,
                        rabatProcentowy.produktDoZestawu.rulePrice, rabatProcentowy.pozIlosc.quantity, TNumbersFactory.ZERO));
                rozdysponowano = rozdysponowano.add(rabatZestawu);
                // The position is given zero available quantity, so later rules cannot draw on it.
                pclPruductUsedController.setAvailableQuantity(rabatProcentowy.pozIlosc.pozycja, TNumbersFactory.ZERO);

            }
        }

        // Amount discounts on shared positions are applied and filed under the product key. Each
        // set's discounted product then draws its expected value from them, in set order, so later
        // sets take what earlier ones left.
        if (rabatyNaPozycjeDoNalozeniaList.size() > 0) {

            TRabatyDoRozdysponowania rozdysponowanie = new TRabatyDoRozdysponowania();

            for (TRabatNaTeSamePozycjeLubCenaKoncowa rabatNaPozycje : rabatyNaPozycjeDoNalozeniaList) {

                for (TPositionDiscount positionDiscount : rabatNaPozycje.listaRabatowKwotowych) {

                    // Price and base price from the pass's position list are passed to
                    // calculateRealDiscountedValue, and its result is filed as the amount applied
                    // to the position.
                    INumber price = pobierzProdukt(productForRuleList, positionDiscount.getIndex()).price.round(2);
                    INumber basePrice = pobierzProdukt(productForRuleList, positionDiscount.getIndex()).basePrice.round(2);
                    IDiscount iDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE,
                            positionDiscount.getValueDiscount());
                    TPCLDiscount iPCLDiscount = TPCLDiscountFactory.createItemRule(rule.getRuleId(),
                            positionDiscount.getValueDiscount(), iDiscount, textDiscount,
                            ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
                            IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
                    loyaltyDiscountSetter.addDiscount(positionDiscount.getIndex(), iPCLDiscount, true, false, true);
                    INumber wartoscRabatowana = TPCLoyaltyRuleTools.calculateRealDiscountedValue(loyaltyDiscountSetter, positionDiscount.getIndex(),
                            positionDiscount.getQuantity(), price, basePrice);
                    pclPruductUsedController.setAvailableQuantity(positionDiscount.getIndex(), TNumbersFactory.ZERO);
                    TPozycjaRabatNalozony rabatNalozony = new TPozycjaRabatNalozony(positionDiscount.getIndex(), wartoscRabatowana);
                    rozdysponowanie.addRabatNalozony(rabatNaPozycje.productDoRabatu.key.toString(), rabatNalozony);

                }
            }

            for (TZestaw zestaw : zestawyPowtarzajaceSiePozycjeList) {
                for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeRabatowaneList) {
                    produktDoZestawu.setRabatUdzielonyList(rozdysponowanie.pobierzRabat(produktDoZestawu.key.toString(),
                            produktDoZestawu.getDiscountExpectedValue()));
                }
            }
        }

        if (rabatyKwotoweDoNalozeniaList.size() > 0) {

            for (TRabatDoNalozeniaKwotowy rabatKwotowy : rabatyKwotoweDoNalozeniaList) {

                for (TPositionDiscount positionDiscount : rabatKwotowy.listaRabatowKwotowych) {

                    INumber quantity = positionDiscount.getQuantity();
                    // Read before addDiscount, so they describe the position as it stood before
                    // this discount.
                    INumber price = loyaltyDiscountSetter.getPrice(positionDiscount.getIndex()).round(2);
                    INumber basePrice = loyaltyDiscountSetter.getItemBasePrice(positionDiscount.getIndex()).round(2);
                    // getValueDiscount times the quantity, rounded to 2 places; for example, 0.50
                    // × 3 = 1.50. It is recorded next to the real discounted value.
                    INumber wartoscRabatuPozycji = positionDiscount.getValueDiscount().multiply(quantity).round(2);
                    IDiscount iDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE,
                            positionDiscount.getValueDiscount());
                    TPCLDiscount iPCLDiscount = TPCLDiscountFactory.createItemRule(rule.getRuleId(),
                            positionDiscount.getValueDiscount(), iDiscount, textDiscount,
                            ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
                            IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
                    loyaltyDiscountSetter.addDiscount(positionDiscount.getIndex(), iPCLDiscount, true, false, true);
                    INumber wartoscRabatowana = TPCLoyaltyRuleTools.calculateRealDiscountedValue(loyaltyDiscountSetter, positionDiscount.getIndex(),
                            positionDiscount.getQuantity(), price, basePrice);
                    UUID itemUUID = loyaltyDiscountSetter.getItemUUID(positionDiscount.getIndex());
                    TPCLRuleUsedItem usedItem = TWebLoyaltyFactory.createPCLRuleUsedItem(positionDiscount.getIndex(), itemUUID,
                            TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE, wartoscRabatowana,
                            wartoscRabatuPozycji, quantity, TNumbersFactory.ZERO);
                    rabatKwotowy.zestaw.addDiscount(usedItem);
                    pclPruductUsedController.setAvailableQuantity(positionDiscount.getIndex(), TNumbersFactory.ZERO);

                }
            }
        }

        // Whole positions of separate sets get the rule rate directly.
        if (rabatyProcentoweNaPozycjeList.size() > 0) {

            for (TRabatProcentowyDoNalozenia3 rabatProcentowy : rabatyProcentoweNaPozycjeList) {

                for (TPozycjaDoRabatuKwotowego pozycjaDoRabatu : rabatProcentowy.pozycje) {

                    IDiscount iDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE,
                            rabatProcentowy.produktDoZestawu.rulePrice);
                    TPCLDiscount iPCLDiscount = TPCLDiscountFactory.createItemRule(rule.getRuleId(), TNumbersFactory.ZERO,
                            iDiscount, textDiscount, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
                            IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
                    // The value before the rate comes from the list built at the start of the
                    // pass. The applied amount is that value minus the setter's value after
                    // addDiscount.
                    INumber value = pobierzProdukt(productForRuleList, pozycjaDoRabatu.poz).value;
                    loyaltyDiscountSetter.addDiscount(pozycjaDoRabatu.poz, iPCLDiscount, true, false, true);
                    INumber wartoscRabatu = value.subtract(loyaltyDiscountSetter.getItemValue(pozycjaDoRabatu.poz));
                    UUID itemUUID = loyaltyDiscountSetter.getItemUUID(pozycjaDoRabatu.poz);
                    TPCLRuleUsedItem usedItem = TWebLoyaltyFactory.createPCLRuleUsedItem(pozycjaDoRabatu.poz, itemUUID,
                            TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.RATE, wartoscRabatu,
                            rabatProcentowy.produktDoZestawu.rulePrice, null, TNumbersFactory.ZERO);
                    rabatProcentowy.zestaw.addDiscount(usedItem);
                    pclPruductUsedController.setAvailableQuantity(pozycjaDoRabatu.poz, TNumbersFactory.ZERO);

                }
            }
        }

        // Compensation for separate sets is recorded on the set in compensation mode, and step 5
        // adds it to the set's total.
        if (rabatyZKompensacjiList.size() > 0) {

            for (TRabatDoNalozeniaZKompensacji rabatZKompensacji : rabatyZKompensacjiList) {

                for (TPositionDiscount positionDiscount : rabatZKompensacji.listaRabatowKwotowych) {

                    INumber quantity = positionDiscount.getQuantity();
                    INumber price = pobierzProdukt(productForRuleList, positionDiscount.getIndex()).price.round(2);
                    INumber basePrice = pobierzProdukt(productForRuleList, positionDiscount.getIndex()).basePrice.round(2);
                    INumber wartoscRabatuPozycji = positionDiscount.getValueDiscount().multiply(quantity).round(2);
                    IDiscount iDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE,
                            positionDiscount.getValueDiscount());
                    TPCLDiscount iPCLDiscount = TPCLDiscountFactory.createItemRule(rule.getRuleId(),
                            positionDiscount.getValueDiscount(), iDiscount, textDiscount,
                            ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
                            IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
                    loyaltyDiscountSetter.addDiscount(positionDiscount.getIndex(), iPCLDiscount, true, false, true);
                    INumber wartoscRabatowana = TPCLoyaltyRuleTools.calculateRealDiscountedValue(loyaltyDiscountSetter, positionDiscount.getIndex(),
                            positionDiscount.getQuantity(), price, basePrice);
                    UUID itemUUID = loyaltyDiscountSetter.getItemUUID(positionDiscount.getIndex());
                    TPCLRuleUsedItem usedItem = TWebLoyaltyFactory.createPCLRuleUsedItem(positionDiscount.getIndex(), itemUUID,
                            TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT_BY_COMPENSATION,
                            IDiscount.DiscountType.VALUE, wartoscRabatowana, wartoscRabatuPozycji, null, TNumbersFactory.ZERO);
                    rabatZKompensacji.zestaw.addCompensation(usedItem);
                    pclPruductUsedController.setAvailableQuantity(positionDiscount.index, TNumbersFactory.ZERO);

                }
            }
        }

        // Grouped compensation is applied here and shared among the sets of each group.
        if (rabatyZKompensacjiGrupList.size() > 0) {

            for (TRabatDoNalozeniaZKompensacji2 rabatZKompensacji : rabatyZKompensacjiGrupList) {

                TRabatyDoRozdysponowania rozdysponowanie = new TRabatyDoRozdysponowania();

                for (TPositionDiscount positionDiscount : rabatZKompensacji.listaRabatowKwotowych) {

                    INumber price = loyaltyDiscountSetter.getPrice(positionDiscount.getIndex()).round(2);
                    INumber basePrice = loyaltyDiscountSetter.getItemBasePrice(positionDiscount.getIndex()).round(2);
                    IDiscount iDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE,
                            positionDiscount.getValueDiscount());
                    // Compensation discounts carry an empty text, as in nalozRabatZKompensacji,
                    // instead of the rule's discount text.
                    TPCLDiscount iPCLDiscount = TPCLDiscountFactory.createItemRule(rule.getRuleId(),
                            positionDiscount.getValueDiscount(), iDiscount, "",
                            ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
                            IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
                    loyaltyDiscountSetter.addDiscount(positionDiscount.getIndex(), iPCLDiscount, true, false, true);
                    INumber wartoscRabatowana = TPCLoyaltyRuleTools.calculateRealDiscountedValue(loyaltyDiscountSetter, positionDiscount.getIndex(),
                            positionDiscount.getQuantity(), price, basePrice);
                    TPozycjaRabatNalozony rabatNalozony = new TPozycjaRabatNalozony(positionDiscount.getIndex(), wartoscRabatowana);
                    pclPruductUsedController.setAvailableQuantity(positionDiscount.getIndex(), TNumbersFactory.ZERO);
                    // Filed under the item barcode when the rule uses codes, otherwise under the
                    // product code text.
                    rozdysponowanie.addRabatNalozony(rule.useCode()
                            ? loyaltyDiscountSetter.getItemBarcode(positionDiscount.getIndex().intValue())
                            : loyaltyDiscountSetter.getItemProductCode(positionDiscount.getIndex().intValue()).toString(), rabatNalozony);

                }

                // Each set's trigger products draw the set's compensation from the pool, stopping
                // at the first product that received all of it.
                for (TZestaw zestaw : rabatZKompensacji.zestawList) {
                    for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeWyzwalajaceList) {
                        List<TRabatRozdysponowany> rabatyList = rozdysponowanie.pobierzRabat(produktDoZestawu.key.toString(),
                                zestaw.totalCompensationExpectedValue);
                        produktDoZestawu.addRabatZkompensowanyList(rabatyList);
                        if (obliczRabatZKopensacji(rabatyList).compareTo(zestaw.totalCompensationExpectedValue) == 0) {
                            break;
                        }
                    }
                }
            }
        }

        // 5. Opis udzielonych rabatów
        for (ArrayList<TZestaw> zestawArrayList : rabatProcentowyDoNalozenaMap.values()) {

            for (TZestaw zestaw : zestawArrayList) {

                INumber discountValue = TNumbersFactory.ZERO;
                ArrayList<TPCLRuleUsedItem> usedItemList = new ArrayList();
                for (TPCLRuleUsedItem usedItem : zestaw.getDiscountList()) {
                    usedItemList.add(usedItem);
                    discountValue = discountValue.add(usedItem.getDiscountValue());
                }

                for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeWyzwalajaceList) {
                    for (TPozycjaIlosc pozIlosc : produktDoZestawu.pozycje) {
                        UUID itemUUID = loyaltyDiscountSetter.getItemUUID(pozIlosc.pozycja);
                        TPCLRuleUsedItem usedItem = TWebLoyaltyFactory.createPCLRuleUsedItem(pozIlosc.pozycja, itemUUID,
                                TPCLRuleUsedItem.TPCLRuleUsedItemMode.TRIGGER, IDiscount.DiscountType.NONE,
                                TNumbersFactory.ZERO, TNumbersFactory.ZERO, pozIlosc.quantity, TNumbersFactory.ZERO);
                        pclPruductUsedController.setAvailableQuantity(pozIlosc.pozycja, TNumbersFactory.ZERO);
                        usedItemList.add(usedItem);
                    }
                }

                discountTPCLRuleUsedItemList.add(TWebLoyaltyFactory.createRuleDescDiscount(rule, discountValue, null, null, TNumbersFactory.ZERO,
                        IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis, usedItemList, 1, 0));
            }
        }

        // Sharing sets list the shares drawn in step 4, then their TRIGGER items, then their
        // compensation shares. The compensation shares count toward the set's total.
        for (TZestaw zestaw : zestawyPowtarzajaceSiePozycjeList) {

            ArrayList<TPCLRuleUsedItem> usedItemList = new ArrayList();
            INumber discountValue = TNumbersFactory.ZERO;

            for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeRabatowaneList) {
                for (TRabatRozdysponowany rabatRozdysponowany : produktDoZestawu.rabatUdzielonyList) {
                    UUID itemUUID = loyaltyDiscountSetter.getItemUUID(rabatRozdysponowany.pozycja);
                    usedItemList.add(TWebLoyaltyFactory.createPCLRuleUsedItem(rabatRozdysponowany.pozycja, itemUUID,
                            TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE,
                            rabatRozdysponowany.value, null, null, TNumbersFactory.ZERO));
                    discountValue = discountValue.add(rabatRozdysponowany.value);
                }
            }

            for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc pozIlosc : produktDoZestawu.pozycje) {
                    UUID itemUUID = loyaltyDiscountSetter.getItemUUID(pozIlosc.pozycja);
                    TPCLRuleUsedItem usedItem = TWebLoyaltyFactory.createPCLRuleUsedItem(pozIlosc.pozycja, itemUUID,
                            TPCLRuleUsedItem.TPCLRuleUsedItemMode.TRIGGER, IDiscount.DiscountType.NONE,
                            TNumbersFactory.ZERO, TNumbersFactory.ZERO, pozIlosc.quantity, TNumbersFactory.ZERO);
                    pclPruductUsedController.setAvailableQuantity(pozIlosc.pozycja, TNumbersFactory.ZERO);
                    usedItemList.add(usedItem);
                }
                for (TRabatRozdysponowany rabatRozdysponowany : produktDoZestawu.rabatZkompensowanyList) {
                    UUID itemUUID = loyaltyDiscountSetter.getItemUUID(rabatRozdysponowany.pozycja);
                    usedItemList.add(TWebLoyaltyFactory.createPCLRuleUsedItem(rabatRozdysponowany.pozycja, itemUUID,
                            TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT_BY_COMPENSATION,
                            IDiscount.DiscountType.VALUE, rabatRozdysponowany.value, null, null, TNumbersFactory.ZERO));
                    discountValue = discountValue.add(rabatRozdysponowany.value);
                }
            }

            discountTPCLRuleUsedItemList.add(TWebLoyaltyFactory.createRuleDescDiscount(rule, discountValue, null, null, TNumbersFactory.ZERO,
                    IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis, usedItemList, 1, 0));
        }

        // Separate sets list their discount items, then TRIGGER items, then compensation items,
        // with all discount and compensation values summed.
        for (TZestaw zestaw : zestawyNaOddzielnePozycje) {

            INumber discountValue = TNumbersFactory.ZERO;
            ArrayList<TPCLRuleUsedItem> usedItemList = new ArrayList();
            for (TPCLRuleUsedItem usedItem : zestaw.getDiscountList()) {
                usedItemList.add(usedItem);
                discountValue = discountValue.add(usedItem.getDiscountValue());
            }

            for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc pozIlosc : produktDoZestawu.pozycje) {
                    UUID itemUUID = loyaltyDiscountSetter.getItemUUID(pozIlosc.pozycja);
                    TPCLRuleUsedItem usedItem = TWebLoyaltyFactory.createPCLRuleUsedItem(pozIlosc.pozycja, itemUUID,
                            TPCLRuleUsedItem.TPCLRuleUsedItemMode.TRIGGER, IDiscount.DiscountType.NONE,
                            TNumbersFactory.ZERO, TNumbersFactory.ZERO, pozIlosc.quantity, TNumbersFactory.ZERO);
                    pclPruductUsedController.setAvailableQuantity(pozIlosc.pozycja, TNumbersFactory.ZERO);
                    usedItemList.add(usedItem);
                }
            }

            for (TPCLRuleUsedItem usedItem : zestaw.getCompensationList()) {
                usedItemList.add(usedItem);
                discountValue = discountValue.add(usedItem.getDiscountValue());
            }

            discountTPCLRuleUsedItemList.add(TWebLoyaltyFactory.createRuleDescDiscount(rule, discountValue, null, null, TNumbersFactory.ZERO,
                    IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis, usedItemList, 1, 0));
        }

        // calculate returns this result only when its type is PRZELICZONO.
        return new TLoyaltyRuleCalculated(discountTPCLRuleUsedItemList, false);
    }

    // A rate discount waiting for step 4 on one position of a whole-position percentage group.
    // index is the receipt position, and zestawList is the group that shares its value.
    public static class TRabatProcentowyDoNalozenia2 {
        int index = 0;
        TPCLDiscount discount = null;
        ArrayList<TZestaw> zestawList;
        ProduktDoZestawu produktDoZestawu;
        TPozycjaIlosc pozIlosc;

        public TRabatProcentowyDoNalozenia2(int index, TPCLDiscount discount, ProduktDoZestawu produktDoZestawu, TPozycjaIlosc pozIlosc,
                                            ArrayList<TZestaw> zestawList) {
            this.discount = discount;
            this.index = index;
            this.zestawList = zestawList;
            this.pozIlosc = pozIlosc;
            this.produktDoZestawu = produktDoZestawu;

        }
    }

    // Whole positions of one discounted product in a separate set, which get the rule rate
    // directly.
    public static class TRabatProcentowyDoNalozenia3 {

        private ArrayList<TPozycjaDoRabatuKwotowego> pozycje;
        private TZestaw zestaw;
        private ProduktDoZestawu produktDoZestawu;

        public TRabatProcentowyDoNalozenia3(ArrayList<TPozycjaDoRabatuKwotowego> pozycje, TZestaw zestaw, ProduktDoZestawu produktDoZestawu) {
            this.pozycje = pozycje;
            this.zestaw = zestaw;
            this.produktDoZestawu = produktDoZestawu;
        }
    }

    // Amount discounts computed for one discounted product of a separate set, together with the
    // set that records them.
    public static class TRabatDoNalozeniaKwotowy {

        ArrayList<TPositionDiscount> listaRabatowKwotowych;
        private TZestaw zestaw;

        public TRabatDoNalozeniaKwotowy(ArrayList<TPositionDiscount> listaRabatowKwotowych, TZestaw zestaw) {
            this.listaRabatowKwotowych = listaRabatowKwotowych;
            this.zestaw = zestaw;
        }

    }

    // Amount discounts for one product merged across sharing sets, with the merged product whose
    // key the applied values are filed under.
    public static class TRabatNaTeSamePozycjeLubCenaKoncowa {

        private ArrayList<TPositionDiscount> listaRabatowKwotowych;
        private TProductDoRabatu productDoRabatu;

        public TRabatNaTeSamePozycjeLubCenaKoncowa(ArrayList<TPositionDiscount> listaRabatowKwotowych, TProductDoRabatu productDoRabatu) {
            this.listaRabatowKwotowych = listaRabatowKwotowych;
            this.productDoRabatu = productDoRabatu;

        }
    }

    public static class TRabatKwotowyDoNalozenia {

        public TPositionDiscount posDiscount = null;
        public INumber expectedValue = null;

        public INumber quantity = null;

        public TRabatKwotowyDoNalozenia(TPositionDiscount posDiscount, INumber expectedValue, INumber quantity) {
            this.posDiscount = posDiscount;
            this.expectedValue = expectedValue;
            this.quantity = quantity;

        }

    }

    // Compensation discounts for the trigger positions of a separate set.
    public static class TRabatDoNalozeniaZKompensacji {
        private ArrayList<TPositionDiscount> listaRabatowKwotowych;
        private TZestaw zestaw;

        public TRabatDoNalozeniaZKompensacji(ArrayList<TPositionDiscount> listaRabatowKwotowych, TZestaw zestaw) {
            this.listaRabatowKwotowych = listaRabatowKwotowych;
            this.zestaw = zestaw;
        }
    }

    // Compensation discounts for a group of sets with identical trigger positions; every set in
    // zestawList draws from them.
    public static class TRabatDoNalozeniaZKompensacji2 {
        private ArrayList<TPositionDiscount> listaRabatowKwotowych;
        private ArrayList<TZestaw> zestawList;

        public TRabatDoNalozeniaZKompensacji2(ArrayList<TPositionDiscount> listaRabatowKwotowych, ArrayList<TZestaw> zestawList) {
            this.listaRabatowKwotowych = listaRabatowKwotowych;
            this.zestawList = zestawList;
        }
    }

    // Builds an amount-discount entry for the whole receipt position, not only the units in
    // pozycjaIlosc. For a position missing from the list, pobierzProdukt returns null and the
    // field reads throw NullPointerException.
    private static TPozycjaDoRabatuKwotowego createPozycjaDoRabatu(ArrayList<TWebLoyalty.TProductPosition> productPositionList, TPozycjaIlosc pozycjaIlosc) {

        TWebLoyalty.TProductPosition productPosition2 = pobierzProdukt(productPositionList, pozycjaIlosc.pozycja);
        return new TPozycjaDoRabatuKwotowego(productPosition2.quantity,
                productPosition2.price,
                productPosition2.value,
                productPosition2.basePrice,
                productPosition2.basePriceMin,
                pozycjaIlosc.pozycja, productPosition2.uuid);

    }

    // Linear search by receipt index; the first match wins, and null comes back when there is
    // none.
    private static TWebLoyalty.TProductPosition pobierzProdukt(ArrayList<TWebLoyalty.TProductPosition> productPositionList, int pozycja) {

        for (TWebLoyalty.TProductPosition productPosition : productPositionList) {
            if (productPosition.indexOnReceipt == pozycja) {
                return productPosition;
            }
        }
        return null;
    }

    // Applies each compensation discount immediately and marks its position as used. It files the
    // real discounted value under the item's barcode when the rule uses codes, otherwise under its
    // product code text, and callers then hand that pool out to sets.
    private static TRabatyDoRozdysponowania nalozRabatZKompensacji(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter transactionAssistant,
                                                                   TPCLPruductUsedController pclPruductUsedController,
                                                                   ArrayList<TPositionDiscount> compensationProductRuleList) throws ELoyaltyException {

        TRabatyDoRozdysponowania zRabatemDoRozdysponowania = new TRabatyDoRozdysponowania();
        for (TPositionDiscount iCompensation : compensationProductRuleList) {

            // Read before addDiscount, so calculateRealDiscountedValue gets the values from before
            // this discount.
            INumber valueReal = transactionAssistant.getPrice(iCompensation.getIndex()).round(2);
            INumber basePrice = transactionAssistant.getItemBasePrice(iCompensation.getIndex()).round(2);

            IDiscount iDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, iCompensation.getValueDiscount());
            TPCLDiscount iPCLDiscount = TPCLDiscountFactory.createItemRule(rule.getRuleId(), iCompensation.getValueDiscount(), iDiscount, "",
                    ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
            transactionAssistant.addDiscount(iCompensation.getIndex(), iPCLDiscount, true, false, true);

            INumber wartoscRabatowana = TPCLoyaltyRuleTools.calculateRealDiscountedValue(transactionAssistant, iCompensation.getIndex(), iCompensation.getQuantity(),
                    valueReal, basePrice);

            TPozycjaRabatNalozony rabatuDostepny = new TPozycjaRabatNalozony(iCompensation.getIndex(), wartoscRabatowana);

            pclPruductUsedController.setAvailableQuantity(iCompensation.getIndex(), TNumbersFactory.ZERO);

            zRabatemDoRozdysponowania.addRabatNalozony(rule.useCode() ? transactionAssistant.getItemBarcode(iCompensation.getIndex().intValue()) :
                    transactionAssistant.getItemProductCode(iCompensation.getIndex().intValue()).toString(), rabatuDostepny);

        }

        return zRabatemDoRozdysponowania;
    }

    private static TRabatyDoRozdysponowania nalozRabatZKompensacji2(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter transactionAssistant,
                                                                    TPCLPruductUsedController pclPruductUsedController,
                                                                    ArrayList<TPositionDiscount> compensationProductRuleList) throws ELoyaltyException {

        TRabatyDoRozdysponowania zRabatemDoRozdysponowania = new TRabatyDoRozdysponowania();
        for (TPositionDiscount iCompensation : compensationProductRuleList) {

            INumber valueReal = transactionAssistant.getPrice(iCompensation.getIndex()).round(2);
            INumber basePrice = transactionAssistant.getItemBasePrice(iCompensation.getIndex()).round(2);

            IDiscount iDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, iCompensation.getValueDiscount());
            TPCLDiscount iPCLDiscount = TPCLDiscountFactory.createItemRule(rule.getRuleId(), iCompensation.getValueDiscount(), iDiscount, "",
                    ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
            transactionAssistant.addDiscount(iCompensation.getIndex(), iPCLDiscount, true, false, true);

            INumber wartoscRabatowana = TPCLoyaltyRuleTools.calculateRealDiscountedValue(transactionAssistant, iCompensation.getIndex(), iCompensation.getQuantity(),
                    valueReal, basePrice);

            TPozycjaRabatNalozony rabatuDostepny = new TPozycjaRabatNalozony(iCompensation.getIndex(), wartoscRabatowana);

            pclPruductUsedController.setAvailableQuantity(iCompensation.getIndex(), TNumbersFactory.ZERO);

            zRabatemDoRozdysponowania.addRabatNalozony(rule.useCode() ? transactionAssistant.getItemBarcode(iCompensation.getIndex().intValue()) :
                    transactionAssistant.getItemProductCode(iCompensation.getIndex().intValue()).toString(), rabatuDostepny);

        }

        return zRabatemDoRozdysponowania;
    }

    // Pool of applied discounts, which sets draw from by product key.
    private static class TRabatyDoRozdysponowania {

        // Identyfikator produktu -> rabaty nałożone na jego pozycje
        HashMap<String, ArrayList<TPozycjaRabatNalozony>> rabatyNalozoneMap = new HashMap();

        /**
         * Appends to the key's list and creates the list on first use, so draws follow the order
         * in which the discounts were applied.
         */
        void addRabatNalozony(String key, TPozycjaRabatNalozony rabatNalozony) {

            ArrayList<TPozycjaRabatNalozony> rabatNalozonyList = new ArrayList();

            if (rabatyNalozoneMap.containsKey(key))
                rabatNalozonyList = rabatyNalozoneMap.get(key);

            rabatNalozonyList.add(rabatNalozony);
            rabatyNalozoneMap.put(key, rabatNalozonyList);

        }

        /**
         * Greedily hands out discount already applied to this product's positions, in insertion
         * order, up to the requested amount. Example: applied 3.00 on position 1 and 2.00 on
         * position 2, request 4.00. The result is 3.00 from position 1 and 1.00 from position 2,
         * and 1.00 stays available on position 2 for the next request. When less is available, the
         * result sums to less than requested. An unknown key gives an empty result.
         */
        List<TRabatRozdysponowany> pobierzRabat(String key, INumber ilocNaPozycje) {

            List<TPozycjaRabatNalozony> rabatyDlaTowaru = rabatyNalozoneMap.get(key);
            ArrayList<TRabatRozdysponowany> rabatyDoZwrocenia = new ArrayList();

            if (rabatyDlaTowaru == null)
                return rabatyDoZwrocenia;

            // The loop either covers the remaining request from one entry and stops, or drains the
            // entry and carries the shortfall forward. An entry with nothing left still yields a
            // zero share when the request is larger.
            INumber ileMogeRabatuDac = TNumbersFactory.createNumber(ilocNaPozycje);

            for (TPozycjaRabatNalozony tPozycjaRabatNalozony : rabatyDlaTowaru) {

                if (tPozycjaRabatNalozony.getAvailableValue().compareTo(ileMogeRabatuDac) >= 0) {
                    tPozycjaRabatNalozony.setUsedValue(tPozycjaRabatNalozony.getUsedValue().add(ileMogeRabatuDac));

                    rabatyDoZwrocenia.add(new TRabatRozdysponowany(tPozycjaRabatNalozony.pozycja, ileMogeRabatuDac));
                    break;
                } else {
                    INumber dostepnyRabat = tPozycjaRabatNalozony.getAvailableValue();
                    tPozycjaRabatNalozony.setUsedValue(tPozycjaRabatNalozony.getUsedValue().add(dostepnyRabat));

                    rabatyDoZwrocenia.add(new TRabatRozdysponowany(tPozycjaRabatNalozony.pozycja, dostepnyRabat));
                    ileMogeRabatuDac = ileMogeRabatuDac.subtract(dostepnyRabat);
                }

            }

            return rabatyDoZwrocenia;

        }
    }

    // Sum of the shares. Callers compare it with a set's compensation so they can stop once one
    // trigger product has received all of it.
    private static INumber obliczRabatZKopensacji(List<TRabatRozdysponowany> rabatyList) {

        INumber totalValue = TNumbersFactory.ZERO;
        for (TRabatRozdysponowany iCompensation : rabatyList) {
            totalValue = totalValue.add(iCompensation.value);
        }
        return totalValue;
    }

    // Discount applied to one position (value) and how much of it sets have drawn (usedValue). For
    // example, 3.00 applied with 1.00 drawn leaves 2.00 available.
    private static class TPozycjaRabatNalozony {

        private int pozycja = 0;
        private INumber value = TNumbersFactory.ZERO;
        private INumber usedValue = TNumbersFactory.ZERO;

        public TPozycjaRabatNalozony(int pozycja, INumber value) {

            this.pozycja = pozycja;
            this.value = value;

        }

        public INumber getAvailableValue() {

            return value.subtract(usedValue);
        }

        public INumber getUsedValue() {
            return usedValue;
        }

        public void setUsedValue(INumber usedValue) {
            this.usedValue = usedValue;
        }
    }

    // A share of an applied discount assigned to a set's product; step 5 turns it into a used
    // item.
    private static class TRabatRozdysponowany {

        private int pozycja = 0;
        private INumber value = TNumbersFactory.ZERO;

        public TRabatRozdysponowany(int pozycja, INumber value) {

            this.pozycja = pozycja;
            this.value = value;

        }
    }

    // Sets sharing a trigger position, together with the compensation discounts placed on it for
    // all of them.
    private static class TZestawyZKompensacja {
        ArrayList<TZestaw> zestawyUzywajaceWyzwalaczaList = new ArrayList();
        ArrayList<TPositionDiscount> rabatyList = new ArrayList();

        public TZestawyZKompensacja(ArrayList<TZestaw> zestawyUzywajaceWyzwalaczaList, ArrayList<TPositionDiscount> rabatyList) {

            this.zestawyUzywajaceWyzwalaczaList = zestawyUzywajaceWyzwalaczaList;
            this.rabatyList = rabatyList;
        }

    }

    // One set and the compensation discounts found for it alone.
    private static class TZestawZKompensacja {
        private TZestaw zestaw = null;
        private ArrayList<TPositionDiscount> rabatyList = new ArrayList();

        public TZestawZKompensacja(TZestaw zestaw, ArrayList<TPositionDiscount> rabatyList) {

            this.zestaw = zestaw;
            this.rabatyList = rabatyList;
        }

    }

    // Compensates sets that share a trigger position by placing their summed compensation on that
    // position.
    private static class TKompensacjaRabatuPrzezPowtarzajaceSiePozycjeWyzwalacza {

        private List<TZestaw> zestawyOrgList = new ArrayList();
        private List<TZestawyZKompensacja> zestawZKompensacjaList = new ArrayList();
        private List<TZestaw> zestawPozostale = new ArrayList();

        public TKompensacjaRabatuPrzezPowtarzajaceSiePozycjeWyzwalacza(List<TZestaw> zestawyOrgList) {

            this.zestawyOrgList = zestawyOrgList;
        }

        public List<TZestawyZKompensacja> getZestawZKompensacjaList() {
            return zestawZKompensacjaList;
        }

        public List<TZestaw> getZestawPozostale() {
            return zestawPozostale;
        }

        /**
         * Takes the first set and, for each of its trigger positions, gathers the other sets using
         * that position, adds the first set, and tries to place the sum exactly there, stopping at
         * the first success. Example: B, C and A all trigger on position 5 with 1.00 each, so the
         * list [B, C, A] asks for 3.00 on position 5. Either way, the first set and the last
         * gathered list leave the working list, as one compensated group or as leftovers.
         */
        public void kompensuj(ArrayList<TWebLoyalty.TProductPosition> productPositionList,
                              ILoyaltyDiscountSetter loyaltyDiscountSetter) throws ELoyaltyException {

            ArrayList<TZestaw> zestawyOstatnieList = new ArrayList();

            zestawyOstatnieList.addAll(zestawyOrgList);

            while (zestawyOstatnieList.size() > 0) {

                TZestaw zestaw = zestawyOstatnieList.get(0);

                ArrayList<TZestaw> zestawArrayList = new ArrayList();  // zestawy używające tej samej pozycji wyzwalacza
                ArrayList<TPositionDiscount> compensationProductRuleList = new ArrayList();
                for (Integer iPosRef : zestaw.getPozycjeWyzwalacza()) {

                    zestawArrayList = new ArrayList();
                    // Starts at 1 to skip the first set itself.
                    for (int i = 1; i < zestawyOstatnieList.size(); i++) {

                        TZestaw iComp = zestawyOstatnieList.get(i);
                        if (iComp.czyUzytaJestPozycjaWyzwalacza(iPosRef)) {
                            zestawArrayList.add(iComp);
                        }
                    }

                    // A position no other set uses is skipped here; the unique-position stage
                    // handles it.
                    if (zestawArrayList.size() <= 0)
                        continue;

                    zestawArrayList.add(zestaw);
                    INumber iRabatuDoRozdysponowanej = TNumbersFactory.ZERO;
                    for (TZestaw zestawWspolny : zestawArrayList)
                        iRabatuDoRozdysponowanej = iRabatuDoRozdysponowanej.add(zestawWspolny.totalCompensationExpectedValue);

                    compensationProductRuleList = zestaw.sprobujUdzielicKompensatyNaWyzwalajacaPozycje(iRabatuDoRozdysponowanej, iPosRef, productPositionList,
                            loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod());
                    if (compensationProductRuleList.size() > 0) {
                        break;
                    }

                }

                // Sets gathered for earlier positions whose attempt failed stay in the working
                // list and are tried again later.
                zestawyOstatnieList.remove(zestaw);
                for (TZestaw removedZestaw : zestawArrayList)
                    zestawyOstatnieList.remove(removedZestaw);

                if (compensationProductRuleList.size() > 0) {

                    zestawZKompensacjaList.add(new TZestawyZKompensacja(zestawArrayList, compensationProductRuleList));

                } else { // Pozostale

                    zestawPozostale.add(zestaw);
                    // The first set is already among the leftovers, so it is not added a second
                    // time when it also sits in zestawArrayList.
                    for (TZestaw removedZestaw : zestawArrayList)
                        if (removedZestaw != zestaw)
                            zestawPozostale.add(removedZestaw);

                }

            }

        }
    }

    // Compensates a set on one of its trigger positions that no other set in the current list
    // uses, with that set's own compensation.
    private static class TKompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza {

        private List<TZestaw> zestawyOrgList = new ArrayList();
        private List<TZestawZKompensacja> zestawZKompensacjaList = new ArrayList();
        private List<TZestaw> zestawPozostale = new ArrayList();

        public TKompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza(List<TZestaw> zestawyOrgList) {

            this.zestawyOrgList = zestawyOrgList;
        }

        public List<TZestaw> getZestawPozostale() {
            return zestawPozostale;
        }

        public List<TZestawZKompensacja> getZestawZKompensacjaList() {
            return zestawZKompensacjaList;
        }

        /**
         * Sets are taken in order and removed after their attempt. Uniqueness is checked against
         * the sets still in the list, so a position shared with an earlier set becomes unique once
         * that set is gone. Example: A and B both trigger on position 3; A sees 3 as shared and
         * becomes a leftover, and then B sees it as unique.
         */
        public void kompensuj(ArrayList<TWebLoyalty.TProductPosition> productPositionList, TDiscountRoundup.ValueDiscountPriceRoundup valueDiscountPriceRoundup) throws ELoyaltyException {

            ArrayList<TZestaw> zestawyCurrentList = new ArrayList();
            zestawyCurrentList.addAll(zestawyOrgList);

            while (zestawyCurrentList.size() > 0) {

                TZestaw zestawOrg = zestawyCurrentList.get(0);

                ArrayList<TPositionDiscount> compensationProductRuleList = new ArrayList();
                for (ProduktDoZestawu iWyzw : zestawOrg.pozycjeWyzwalajaceList) {

                    for (TPozycjaIlosc iPosRef : iWyzw.pozycje) {

                        // A shared position leaves the previous result unchanged. That result is
                        // empty here, because the loops stop at the first success.
                        if (czyPozycjaWyzwalaczaUzytaJestTylkoWJednymZestawie(iPosRef.pozycja, zestawyCurrentList) == true) {

                            compensationProductRuleList = zestawOrg.sprobujUdzielicKompensatyNaWyzwalajacaPozycje(zestawOrg.totalCompensationExpectedValue, iPosRef.pozycja,
                                    productPositionList, valueDiscountPriceRoundup);
                        }
                        if (compensationProductRuleList.size() > 0)
                            break;
                    }

                    if (compensationProductRuleList.size() > 0)
                        break;
                }

                zestawyCurrentList.remove(zestawOrg);

                if (compensationProductRuleList.size() > 0) {

                    zestawZKompensacjaList.add(new TZestawZKompensacja(zestawOrg, compensationProductRuleList));

                } else {

                    zestawPozostale.add(zestawOrg);

                }

            }

        }

        /**
         * Counts the sets in the list that use the position and stops at two; zero or one user
         * counts as unique.
         */
        public boolean czyPozycjaWyzwalaczaUzytaJestTylkoWJednymZestawie(int wyzwalacz, ArrayList<TZestaw> zestawyCurrentList) {

            int ileUzywa = 0;
            for (TZestaw iZestaw : zestawyCurrentList) {

                if (iZestaw.czyUzytaJestPozycjaWyzwalacza(wyzwalacz))
                    ileUzywa++;

                if (ileUzywa > 1)
                    return false; // nie jest unikalna pozycja

            }

            return true;

        }
    }

    // One product's merged discount: its positions and the summed expected value of every sharing
    // set that discounts it.
    private static class TProductDoRabatu {

        private String key = null;
        private HashSet<Integer> pozycjeSet = new HashSet();
        private INumber expectedValue = TNumbersFactory.ZERO;

        TProductDoRabatu(String key) {
            this.key = key;
        }

        public HashSet<Integer> getPozycjeSet() {
            return pozycjeSet;
        }

        void addPozycje(Integer pozycja) {
            pozycjeSet.add(pozycja);
        }

        void addExpectedValue(INumber value) {
            expectedValue = expectedValue.add(value);
        }

        public INumber getExpectedValue() {
            return expectedValue;
        }
    }

    // One receipt position of a rule product and how much of it sets have reserved. Reservations
    // persist across every set built from the same TProductsForRule.
    private static class TProductPozycjeIlosc {

        private int pozycjaParagonu = -1;
        private INumber ilosc = TNumbersFactory.ZERO;
        private INumber iloscZarezerwowana = TNumbersFactory.ZERO;
        private INumber cena = TNumbersFactory.ZERO;
        private boolean czyWzietaDoRabatu = false;

        TProductPozycjeIlosc(int pozycjaParagonu, INumber ilosc, INumber cena) {
            this.pozycjaParagonu = pozycjaParagonu;
            this.ilosc = ilosc;
            this.cena = cena;
        }

        /**
         * Value of the unreserved units; for example, 2.50 × (3 − 1) = 5.00.
         */
        INumber obliczWartoscPozycji() {
            return cena.multiply(ilosc.subtract(iloscZarezerwowana)).round(2);
        }

        /**
         * Reserves the whole quantity, leaving nothing available.
         */
        void setZarezerwujMax() {
            iloscZarezerwowana = TNumbersFactory.createNumber(ilosc);
        }

        void addZarezerwuj(INumber iloscDoZarezerwowania) {
            iloscZarezerwowana = iloscZarezerwowana.add(iloscDoZarezerwowania);
        }

        INumber getIloscDostepna() {
            return ilosc.subtract(iloscZarezerwowana);
        }

        boolean czyWzietaDoRabatu() {
            return czyWzietaDoRabatu;
        }
    }

    // A receipt position and the quantity of it that one set took.
    private static class TPozycjaIlosc {

        int pozycja;
        INumber quantity = null;

        public TPozycjaIlosc(int pozycja, INumber quantity) {
            this.pozycja = pozycja;
            this.quantity = quantity;
        }
    }

    // A rule product with its matching receipt positions. ruleProductQuantity is the number of
    // units per entry when triggers are not counted per piece, and rulePrice is the rule's price
    // or rate.
    private static class TProduct {

        private String key = null;
        private INumber rulePrice = TNumbersFactory.ZERO;
        private INumber ruleProductQuantity = TNumbersFactory.ZERO;

        private ArrayList<TProductPozycjeIlosc> produktPozycjeList = new ArrayList();

        public TProduct(String key, INumber productQuantity, INumber rulePrice) {

            this.key = key;
            this.ruleProductQuantity = productQuantity;
            this.rulePrice = rulePrice;

        }

        /**
         * Plain average of unit prices that ignores quantities, rounded to 2 places. For example,
         * 2.00 and 3.50 give 2.75; no positions give 0.
         */
        public INumber getSredniaCenaPozycji() {
            INumber iSuma = TNumbersFactory.ZERO;

            for (TProductPozycjeIlosc iPozycji : produktPozycjeList) {
                iSuma = iSuma.add(iPozycji.cena);
            }

            if (produktPozycjeList.size() > 0)
                iSuma = iSuma.divideStd(TNumbersFactory.createNumber(produktPozycjeList.size()), 2);
            else
                iSuma = TNumbersFactory.ZERO;
            return iSuma;
        }

        /**
         * Reserves ileSztuk units across positions in list order and returns what was taken, or
         * null when the positions cannot supply that many. Example: asking for 4 from positions
         * with 2 and 3 available takes 2 from the first and 2 from the second, which keeps 1.
         */
        public ProduktDoZestawu pobierzSztuk(INumber ileSztuk) {

            INumber cos = TNumbersFactory.ZERO;
            INumber wartosc = TNumbersFactory.ZERO;

            ArrayList<TPozycjaIlosc> pozycjaIloscArrayList = new ArrayList();
            for (TProductPozycjeIlosc pozIlosc : produktPozycjeList) {

                INumber iloscDostepna2 = pozIlosc.getIloscDostepna();
                if (iloscDostepna2.isPositive() == false)
                    continue;

                INumber iIlosc = ileSztuk.subtract(cos);

                INumber jakacosdodanna = TNumbersFactory.ZERO;

                // The cases rely on compareTo returning exactly -1, 0 or 1. The positive case
                // takes just the missing units; the other cases take everything available.
                switch (iloscDostepna2.compareTo(iIlosc)) {

                    case 1:

                        cos = cos.add(iIlosc);
                        wartosc = wartosc.add(pozIlosc.cena.multiply(iIlosc).round(2));

                        pozIlosc.addZarezerwuj(iIlosc);
                        jakacosdodanna = iIlosc;
                        break;
                    case -1:
                    case 0:

                        cos = cos.add(pozIlosc.getIloscDostepna());
                        wartosc = wartosc.add(pozIlosc.obliczWartoscPozycji());
                        jakacosdodanna = pozIlosc.getIloscDostepna();
                        pozIlosc.setZarezerwujMax();

                        break;
                    default:
                        break;
                }

                if (pozIlosc.czyWzietaDoRabatu() == false) // Na te pozycje jeszcze nie byl udzielony rabat
                    pozycjaIloscArrayList.add(new TPozycjaIlosc(pozIlosc.pozycjaParagonu, jakacosdodanna));

                // Returns as soon as the reserved total equals the request. A request of zero
                // returns after the first position that has stock.
                if (cos.compareTo(ileSztuk) == 0) {
                    if (pozycjaIloscArrayList.size() > 0)
                        return new ProduktDoZestawu(key, pozycjaIloscArrayList, rulePrice);
                    else
                        return null;
                }

            }

            //Nie znaleziono produktu
            return null;
        }

        /**
         * Sum of unreserved units over all positions.
         */
        public INumber getIloscDostepna() {
            INumber iIloscDostepna = TNumbersFactory.ZERO;
            for (TProductPozycjeIlosc pozIlosc : produktPozycjeList) {

                INumber iloscDostepna2 = pozIlosc.getIloscDostepna();
                iIloscDostepna = iIloscDostepna.add(iloscDostepna2);
            }

            return iIloscDostepna;

        }

    }

    // One application of the rule: trigger products and discounted products with the positions and
    // units they took, the discount and compensation items recorded in step 4, and the
    // compensation worked out in step 3.2.
    private static class TZestaw {

        private List<ProduktDoZestawu> pozycjeWyzwalajaceList = new ArrayList();
        private List<ProduktDoZestawu> pozycjeRabatowaneList = new ArrayList();
        private List<TPCLRuleUsedItem> discountList = new ArrayList();
        private List<TPCLRuleUsedItem> compensationList = new ArrayList();

        private INumber totalCompensationExpectedValue = TNumbersFactory.ZERO;

        TZestaw(List<ProduktDoZestawu> pozycjeWyzwalajaceList, List<ProduktDoZestawu> pozycjeRabatowaneList) {
            this.pozycjeWyzwalajaceList = pozycjeWyzwalajaceList;
            this.pozycjeRabatowaneList = pozycjeRabatowaneList;
        }

        /**
         * True when the trigger positions and the discounted positions form the same set, for
         * example one receipt position serving both roles. Sizes are compared first, then every
         * discounted position is looked up among the triggers.
         */
        public boolean isPozycjaWyzwalajacaIRabatowana() {

            HashSet<Integer> pozycjeRecord = new HashSet();
            HashSet<Integer> pozycja3Record = new HashSet();
            for (ProduktDoZestawu produktDoZestawu : pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc pozycjaIdx : produktDoZestawu.pozycje) {
                    pozycjeRecord.add(pozycjaIdx.pozycja);
                }
            }

            for (ProduktDoZestawu produktDoZestawu : pozycjeRabatowaneList) {
                for (TPozycjaIlosc pozycjaIdx : produktDoZestawu.pozycje) {
                    pozycja3Record.add(pozycjaIdx.pozycja);
                }
            }

            if (pozycjeRecord.size() != pozycja3Record.size())
                return false;

            for (Integer xPos : pozycja3Record) {

                if (pozycjeRecord.contains(xPos) == false)
                    return false;

            }

            return true;
        }

        public List<TPCLRuleUsedItem> getDiscountList() {
            return discountList;
        }

        public void addDiscount(TPCLRuleUsedItem discount) {
            this.discountList.add(discount);
        }

        public List<TPCLRuleUsedItem> getCompensationList() {
            return compensationList;
        }

        public void addCompensation(TPCLRuleUsedItem compensation) {
            this.compensationList.add(compensation);
        }

        /**
         * True when any of this set's trigger or discounted positions is in the given set.
         */
        public boolean sprawdzCzyZestawDzialaNaPozycje(Set<Integer> dzialajaNaPozycje) {

            for (Integer pozycja : getPozycje()) {

                if (dzialajaNaPozycje.contains(pozycja) == true)
                    return true;

            }

            return false;
        }

        /**
         * Compares this set's trigger positions with the given ones: IDENTYCZNE_POZYCJE for equal
         * sets, WSZYSTKIE_INNE_POZYCJE for no overlap, KTORAS_POZYCJA_JEST_INNA otherwise. Example
         * with triggers {1,2}: {1,2} is identical, {3} is entirely different, and {2,3} is partly
         * different. Two empty sets count as identical.
         */
        public POZYCJE_WYZWALACZA sprawdzCzyWyzwalaczeDzialajaNaPozycje(Set<Integer> dzialajaNaPozycje) {

            HashSet<Integer> pozycjaWyzwalacza = getPozycjeWyzwalacza();

            if (dzialajaNaPozycje.size() == pozycjaWyzwalacza.size()) { // dzialają na te same itemy
                boolean dzialaNaIdenyczne = true;
                for (Integer pozycja : pozycjaWyzwalacza) {

                    if (dzialajaNaPozycje.contains(pozycja) == false) {
                        dzialaNaIdenyczne = false;
                        break;
                    }

                }

                if (dzialaNaIdenyczne == true)
                    return POZYCJE_WYZWALACZA.IDENTYCZNE_POZYCJE;
            }

            boolean dzialaNaInne = true;
            for (Integer pozycja : pozycjaWyzwalacza) {

                if (dzialajaNaPozycje.contains(pozycja) == true) {
                    dzialaNaInne = false;
                    break;
                }

            }

            if (dzialaNaInne == true)
                return POZYCJE_WYZWALACZA.WSZYSTKIE_INNE_POZYCJE;

            return POZYCJE_WYZWALACZA.KTORAS_POZYCJA_JEST_INNA;

        }

        /**
         * Union of the discounted positions and the trigger positions.
         */
        public HashSet<Integer> getPozycje() {
            HashSet<Integer> pozycjeRecord = new HashSet();

            pozycjeRecord.addAll(getPozycjeRabatu());
            pozycjeRecord.addAll(getPozycjeWyzwalacza());

            return pozycjeRecord;
        }

        public HashSet<Integer> getPozycjeRabatu() {

            HashSet<Integer> pozycjeRecord = new HashSet();
            for (ProduktDoZestawu produktDoZestawu : pozycjeRabatowaneList) {

                for (TPozycjaIlosc pozycjaIdx : produktDoZestawu.pozycje) {
                    pozycjeRecord.add(pozycjaIdx.pozycja);
                }

            }

            return pozycjeRecord;

        }

        /**
         * First entry for that position among the discounted products, or null when there is none.
         */
        public TPozycjaIlosc getPozycjaRabatu(int pozycja) {

            for (ProduktDoZestawu produktDoZestawu : pozycjeRabatowaneList) {

                for (TPozycjaIlosc pozitem : produktDoZestawu.pozycje) {

                    if (pozitem.pozycja == pozycja)
                        return pozitem;

                }
            }
            return null;
        }

        public HashSet<Integer> getPozycjeWyzwalacza() {

            HashSet<Integer> pozycjeRecord = new HashSet();
            for (ProduktDoZestawu produktDoZestawu : pozycjeWyzwalajaceList) {

                for (TPozycjaIlosc pozycjaIdx : produktDoZestawu.pozycje) {
                    pozycjeRecord.add(pozycjaIdx.pozycja);
                }

            }

            return pozycjeRecord;

        }

        /**
         * Text key of the trigger positions in list order, for example "Wyzw: 4,7,". Sets listing
         * the same positions in a different order get different keys.
         */
        private String getKluczWyzw() {

            String out = "Wyzw: ";
            for (ProduktDoZestawu produktDoZestawu : pozycjeWyzwalajaceList) {

                for (TPozycjaIlosc pozycjaIdx : produktDoZestawu.pozycje)
                    out += pozycjaIdx.pozycja + ",";

            }

            return out;
        }

        public void setTotalCompensationExpectedValue(INumber totalCompensationExpectedValue) {
            this.totalCompensationExpectedValue = totalCompensationExpectedValue;
        }

        /**
         * True when any trigger entry of the set uses the given receipt position.
         */
        public boolean czyUzytaJestPozycjaWyzwalacza(int asPosition) {

            for (ProduktDoZestawu produktDoZestawu : pozycjeWyzwalajaceList) {

                for (TPozycjaIlosc pozitem : produktDoZestawu.pozycje) {

                    if (pozitem.pozycja == asPosition)
                        return true;
                }

            }

            return false;
        }

        /**
         * Tries to place exactly wartoscKompensacji on one trigger position; callers treat an
         * empty list as failure.
         */
        public ArrayList<TPositionDiscount> sprobujUdzielicKompensatyNaWyzwalajacaPozycje(INumber wartoscKompensacji, int pozycja,
                                                                                          ArrayList<TWebLoyalty.TProductPosition> iPositionAll,
                                                                                          TDiscountRoundup.ValueDiscountPriceRoundup roundupValue) throws ELoyaltyException {

            ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuList = new ArrayList();
            TWebLoyalty.TProductPosition productPosition = TRuleTowaryPlusGratisZRozbijaniemPozycjiNieDokonczona.pobierzProdukt(iPositionAll, pozycja);
            pozycjeDoRabatuList.add(new TPozycjaDoRabatuKwotowego(productPosition.quantity, productPosition.price, productPosition.value,
                    productPosition.basePrice, productPosition.basePriceMin, pozycja, productPosition.uuid));
            return TPCLoyaltyRuleTools.sprawdzCzyMoznaNalozycRabatKwotowyODokladnejWartosci(wartoscKompensacji, roundupValue, pozycjeDoRabatuList);
        }

        // Próby kolejno: pojedyncza pozycja, pozycje jednego produktu, wszystkie pozycje wyzwalające
        public ArrayList<TPositionDiscount> sprobujUdzielicKompensatyNaWyzwalajacePozycje(INumber wartoscKompensacji,
                                                                                          ArrayList<TWebLoyalty.TProductPosition> iPositionAll,
                                                                                          TDiscountRoundup.ValueDiscountPriceRoundup roundupValue) throws ELoyaltyException {

            // Each stage returns the first non-empty result. If every stage fails, the last
            // attempt, which is empty, is returned.
            ArrayList<TPositionDiscount> rabatyList = new ArrayList();

            for (ProduktDoZestawu produktDoZestawu : pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc pozycjaIlosc : produktDoZestawu.pozycje) {
                    ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuList = new ArrayList();
                    TWebLoyalty.TProductPosition productPosition = TRuleTowaryPlusGratisZRozbijaniemPozycjiNieDokonczona.pobierzProdukt(iPositionAll,
                            pozycjaIlosc.pozycja);
                    pozycjeDoRabatuList.add(new TPozycjaDoRabatuKwotowego(productPosition.quantity, productPosition.price, productPosition.value,
                            productPosition.basePrice, productPosition.basePriceMin, pozycjaIlosc.pozycja, productPosition.uuid));
                    rabatyList = TPCLoyaltyRuleTools.sprawdzCzyMoznaNalozycRabatKwotowyODokladnejWartosci(wartoscKompensacji, roundupValue,
                            pozycjeDoRabatuList);
                    if (rabatyList.size() > 0) {
                        return rabatyList;
                    }
                }
            }

            // The second stage grows the candidate list one position at a time within each product
            // and tries after each addition. With product P1 at positions 1 and 2 and P2 at
            // position 3, it tries {1}, {1,2} and {3}.
            for (ProduktDoZestawu produktDoZestawu : pozycjeWyzwalajaceList) {
                ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuList = new ArrayList();
                for (TPozycjaIlosc pozycjaIlosc : produktDoZestawu.pozycje) {
                    TWebLoyalty.TProductPosition productPosition = TRuleTowaryPlusGratisZRozbijaniemPozycjiNieDokonczona.pobierzProdukt(iPositionAll,
                            pozycjaIlosc.pozycja);
                    pozycjeDoRabatuList.add(new TPozycjaDoRabatuKwotowego(productPosition.quantity, productPosition.price, productPosition.value,
                            productPosition.basePrice, productPosition.basePriceMin, pozycjaIlosc.pozycja, productPosition.uuid));
                    rabatyList = TPCLoyaltyRuleTools.sprawdzCzyMoznaNalozycRabatKwotowyODokladnejWartosci(wartoscKompensacji, roundupValue,
                            pozycjeDoRabatuList);
                    if (rabatyList.size() > 0) {
                        return rabatyList;
                    }
                }
            }

            // This list is not reset between products, so the third stage tries {1}, {1,2} and
            // {1,2,3} in the example above, and its last attempt covers every trigger position of
            // the set.
            ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuList = new ArrayList();
            for (ProduktDoZestawu produktDoZestawu : pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc pozycjaIlosc : produktDoZestawu.pozycje) {
                    TWebLoyalty.TProductPosition productPosition = TRuleTowaryPlusGratisZRozbijaniemPozycjiNieDokonczona.pobierzProdukt(iPositionAll,
                            pozycjaIlosc.pozycja);
                    pozycjeDoRabatuList.add(new TPozycjaDoRabatuKwotowego(productPosition.quantity, productPosition.price, productPosition.value,
                            productPosition.basePrice, productPosition.basePriceMin, pozycjaIlosc.pozycja, productPosition.uuid));
                    rabatyList = TPCLoyaltyRuleTools.sprawdzCzyMoznaNalozycRabatKwotowyODokladnejWartosci(wartoscKompensacji, roundupValue,
                            pozycjeDoRabatuList);
                    if (rabatyList.size() > 0) {
                        return rabatyList;
                    }
                }
            }

            return rabatyList;
        }

        // Wybiera rabat najbliższy oczekiwanej wartości, nie większy od niej
        public ArrayList<TPositionDiscount> sprobujUdzielicKompensatyJakNajblizszejOczekiwanej(INumber wartoscKompensacji,
                                                                                               ArrayList<TWebLoyalty.TProductPosition> iPositionAll,
                                                                                               ILoyaltyDiscountSetter loyaltyDiscountSetter) throws ELoyaltyException {

            // Candidate lists follow the same three stages as the exact search. A candidate
            // qualifies when its total does not exceed the target and leaves a smaller shortfall
            // than the best one so far.
            ArrayList<TPositionDiscount> najlepszeRabatyList = new ArrayList();
            // The best shortfall starts at the full target, so a candidate that gives nothing
            // never qualifies, and an empty result means nothing fitted. Example: with a target of
            // 5.00 and candidates 4.50, 5.10 and 4.99, 4.50 is kept, 5.10 is over the target, and
            // 4.99 is kept and ends the search with a shortfall of 0.01.
            INumber minRabDyfer = wartoscKompensacji;

            for (ProduktDoZestawu produktDoZestawu : pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc pozycjaIlosc : produktDoZestawu.pozycje) {
                    ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuList = new ArrayList();
                    TWebLoyalty.TProductPosition productPosition = TRuleTowaryPlusGratisZRozbijaniemPozycjiNieDokonczona.pobierzProdukt(iPositionAll,
                            pozycjaIlosc.pozycja);
                    pozycjeDoRabatuList.add(new TPozycjaDoRabatuKwotowego(productPosition.quantity, productPosition.price, productPosition.value,
                            productPosition.basePrice, productPosition.basePriceMin, pozycjaIlosc.pozycja, productPosition.uuid));
                    ArrayList<TPositionDiscount> rabatyList = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(pozycjeDoRabatuList, new ArrayList(),
                            wartoscKompensacji, loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod(), true);
                    INumber wartoscRabatu = TPCLoyaltyRuleTools.sprawdzWartoscRabatu(rabatyList);
                    if (wartoscKompensacji.subtract(wartoscRabatu).compareTo(TNumbersFactory.ZERO) >= 0
                            && wartoscKompensacji.subtract(wartoscRabatu).compareTo(minRabDyfer) < 0) {
                        najlepszeRabatyList = rabatyList;
                        minRabDyfer = wartoscKompensacji.subtract(wartoscRabatu);
                    }
                    // A shortfall of exactly 0.01 ends the search. An exact hit is kept as well,
                    // and no later candidate can beat it.
                    if (minRabDyfer.compareTo(TNumbersFactory.createNumber("0.01")) == 0) {
                        return najlepszeRabatyList;
                    }
                }
            }

            for (ProduktDoZestawu produktDoZestawu : pozycjeWyzwalajaceList) {
                ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuList = new ArrayList();
                for (TPozycjaIlosc pozycjaIlosc : produktDoZestawu.pozycje) {
                    TWebLoyalty.TProductPosition productPosition = TRuleTowaryPlusGratisZRozbijaniemPozycjiNieDokonczona.pobierzProdukt(iPositionAll,
                            pozycjaIlosc.pozycja);
                    pozycjeDoRabatuList.add(new TPozycjaDoRabatuKwotowego(productPosition.quantity, productPosition.price, productPosition.value,
                            productPosition.basePrice, productPosition.basePriceMin, pozycjaIlosc.pozycja, productPosition.uuid));
                    ArrayList<TPositionDiscount> rabatyList = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(pozycjeDoRabatuList, new ArrayList(),
                            wartoscKompensacji, loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod(), true);
                    INumber wartoscRabatu = TPCLoyaltyRuleTools.sprawdzWartoscRabatu(rabatyList);
                    if (wartoscKompensacji.subtract(wartoscRabatu).compareTo(TNumbersFactory.ZERO) >= 0
                            && wartoscKompensacji.subtract(wartoscRabatu).compareTo(minRabDyfer) < 0) {
                        najlepszeRabatyList = rabatyList;
                        minRabDyfer = wartoscKompensacji.subtract(wartoscRabatu);
                    }
                    if (minRabDyfer.compareTo(TNumbersFactory.createNumber("0.01")) == 0) {
                        return najlepszeRabatyList;
                    }
                }
            }

            ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuList = new ArrayList();
            for (ProduktDoZestawu produktDoZestawu : pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc pozycjaIlosc : produktDoZestawu.pozycje) {
                    TWebLoyalty.TProductPosition productPosition = TRuleTowaryPlusGratisZRozbijaniemPozycjiNieDokonczona.pobierzProdukt(iPositionAll,
                            pozycjaIlosc.pozycja);
                    pozycjeDoRabatuList.add(new TPozycjaDoRabatuKwotowego(productPosition.quantity, productPosition.price, productPosition.value,
                            productPosition.basePrice, productPosition.basePriceMin, pozycjaIlosc.pozycja, productPosition.uuid));
                    ArrayList<TPositionDiscount> rabatyList = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(pozycjeDoRabatuList, new ArrayList(),
                            wartoscKompensacji, loyaltyDiscountSetter.getValueDiscountPriceRoundupMethod(), true);
                    INumber wartoscRabatu = TPCLoyaltyRuleTools.sprawdzWartoscRabatu(rabatyList);
                    if (wartoscKompensacji.subtract(wartoscRabatu).compareTo(TNumbersFactory.ZERO) >= 0
                            && wartoscKompensacji.subtract(wartoscRabatu).compareTo(minRabDyfer) < 0) {
                        najlepszeRabatyList = rabatyList;
                        minRabDyfer = wartoscKompensacji.subtract(wartoscRabatu);
                    }
                    if (minRabDyfer.compareTo(TNumbersFactory.createNumber("0.01")) == 0) {
                        return najlepszeRabatyList;
                    }
                }
            }

            return najlepszeRabatyList;
        }

        public void debug() {

            System.out.println("Zestaw:");

            System.out.println("  Pozycje wyzwalające:");
            for (ProduktDoZestawu produktDoZestawu : pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc iPosProduct : produktDoZestawu.pozycje) {
                    System.out.println("     Poz = " + iPosProduct.pozycja + " ilość = " + iPosProduct.quantity);
                }
            }

            System.out.println("  Pozycje rabatowane:");
            for (ProduktDoZestawu produktDoZestawu : pozycjeRabatowaneList) {
                for (TPozycjaIlosc iPosProduct : produktDoZestawu.pozycje) {
                    System.out.println("     Poz = " + iPosProduct.pozycja + " ilość = " + iPosProduct.quantity);
                }
            }

        }

    }

    // Overlap result returned by sprawdzCzyWyzwalaczeDzialajaNaPozycje.
    private enum POZYCJE_WYZWALACZA {
        IDENTYCZNE_POZYCJE,
        KTORAS_POZYCJA_JEST_INNA,
        WSZYSTKIE_INNE_POZYCJE
    }

    // One product's part of a set: the positions and units taken, plus the rule price. Step 3.2
    // fills in the expected discount and total units, and step 4 the shares of applied and
    // compensation discounts that step 5 reports.
    private static class ProduktDoZestawu {

        private String key = null;
        private ArrayList<TPozycjaIlosc> pozycje = new ArrayList();
        private INumber rulePrice = TNumbersFactory.ZERO;
        private INumber discountExpectedValue = TNumbersFactory.ZERO;
        private INumber totalIloscPozycjiDoRabatu = TNumbersFactory.ZERO;
        private List<TRabatRozdysponowany> rabatUdzielonyList = new ArrayList();
        private List<TRabatRozdysponowany> rabatZkompensowanyList = new ArrayList();

        public ProduktDoZestawu(String key, ArrayList<TPozycjaIlosc> pozycje, INumber rulePrice) {
            this.key = key;
            this.pozycje = pozycje;
            this.rulePrice = rulePrice;
        }

        public void setTotalIloscPozycjiDoRabatu(INumber totalIloscPozycjiDoRabatu) {
            this.totalIloscPozycjiDoRabatu = totalIloscPozycjiDoRabatu;
        }

        public INumber getDiscountExpectedValue() {
            return discountExpectedValue;
        }

        public void setDiscountExpectedValue(INumber discountExpectedValue) {
            this.discountExpectedValue = discountExpectedValue;
        }

        public void setRabatUdzielonyList(List<TRabatRozdysponowany> rabatUdzielonyList) {
            this.rabatUdzielonyList = rabatUdzielonyList;
        }

        public void addRabatZkompensowanyList(List<TRabatRozdysponowany> rabatZkompensowanyList) {
            this.rabatZkompensowanyList = rabatZkompensowanyList;
        }
    }

    // Rule products found on the receipt, with one TProduct per key in each role list.
    private static class TProductsForRule {

        ArrayList<TProduct> listaWyzwalajacych = new ArrayList();
        ArrayList<TProduct> listaDarmowych = new ArrayList();
        ArrayList<TProduct> listaDodatkowych = new ArrayList();

        public TProductsForRule() {
        }

        /**
         * Reuses the product with this key or creates one, and adds an entry for each matching
         * position.
         */
        public void addProductWyzwalajacy(String key, int pozycja, INumber ilosc, INumber cena, Integer typ,
                                          INumber ruleProductQuantity) throws UdrException {
            TProduct product = getProductById(key, listaWyzwalajacych);
            if (product == null) {
                product = new TProduct(key, ruleProductQuantity, TNumbersFactory.ZERO);
                listaWyzwalajacych.add(product);
            }
            product.produktPozycjeList.add(new TProductPozycjeIlosc(pozycja, ilosc, cena));
        }

        public void addProductDarmowy(String key, int pozycja, INumber cena, INumber ilosc, int typ, INumber ruleProductQuantity,
                                      INumber rulePrice) throws UdrException {
            TProduct product = getProductById(key, listaDarmowych);
            if (product == null) {
                product = new TProduct(key, ruleProductQuantity, rulePrice);
                listaDarmowych.add(product);
            }
            product.produktPozycjeList.add(new TProductPozycjeIlosc(pozycja, ilosc, cena));
        }

        public void addProductDodatkowy(String key, int pozycja, INumber cena, INumber ilosc, INumber rulePrice,
                                        Integer typ, INumber ruleProductQuantity) throws UdrException {
            TProduct product = getProductById(key, listaDodatkowych);
            if (product == null) {
                product = new TProduct(key, ruleProductQuantity, rulePrice);
                listaDodatkowych.add(product);
            }
            product.produktPozycjeList.add(new TProductPozycjeIlosc(pozycja, ilosc, cena));
        }

        /**
         * Collections.sort is stable, so products with equal average prices keep the order in
         * which they were found.
         */
        public void sortByPriceAsceding() {
            Collections.sort(listaDarmowych, new Comparator<TProduct>() {
                @Override
                public int compare(TProduct product, TProduct product1) {
                    return product.getSredniaCenaPozycji().compareTo(product1.getSredniaCenaPozycji());
                }
            });
            Collections.sort(listaDodatkowych, new Comparator<TProduct>() {
                @Override
                public int compare(TProduct product, TProduct product1) {
                    return product.getSredniaCenaPozycji().compareTo(product1.getSredniaCenaPozycji());
                }
            });
        }

        /**
         * Linear search for a product whose key equals the given one; null when absent.
         */
        private TProduct getProductById(String key, ArrayList<TProduct> productList) throws UdrException {
            for (TProduct product : productList) {
                if (product.key.equals(key)) {
                    return product;
                }
            }
            return null;
        }

        public ArrayList<TProduct> getListaDarmowych() {
            return listaDarmowych;
        }

        public ArrayList<TProduct> getListaDodatkowych() {
            return listaDodatkowych;
        }

        public ArrayList<TProduct> getListaWyzwalajacych() {
            return listaWyzwalajacych;
        }

        /**
         * Builds sets until triggers or free items run out. Each kept set reserves units, so the
         * loop ends. Example, per piece with 2 triggers and 1 free item: a trigger product with 5
         * units and a free product with 2 units give two sets, and the third pass finds only 1
         * trigger unit and returns.
         */
        public ArrayList<TZestaw> pobierzZestaw(boolean poSztuce, int iloscWyzwalaczy, INumber iloscGratisow) {

            ArrayList<TZestaw> zestawList = new ArrayList();
            while (true) {

                // Wyzwalacze zestawu - najpierw towary wyzwalające, potem dodatkowe od najdroższych
                ArrayList<ProduktDoZestawu> wyzwalaczeList = new ArrayList();
                // Per piece, each entry is one unit. Trigger products are drained in receipt order
                // first, then additional products from the most expensive.
                if (poSztuce) {
                    for (TProduct product : listaWyzwalajacych) {
                        while (wyzwalaczeList.size() < iloscWyzwalaczy) {
                            ProduktDoZestawu produktDoZestawu = product.pobierzSztuk(TNumbersFactory.ONE);
                            if (produktDoZestawu == null) {
                                break;
                            }
                            wyzwalaczeList.add(produktDoZestawu);
                        }
                        if (wyzwalaczeList.size() == iloscWyzwalaczy) {
                            break;
                        }
                    }
                    if (wyzwalaczeList.size() < iloscWyzwalaczy) {
                        // Walking the ascending list backwards takes the most expensive additional
                        // product first.
                        for (int i = listaDodatkowych.size() - 1; i >= 0; i--) {
                            TProduct product = listaDodatkowych.get(i);
                            while (wyzwalaczeList.size() < iloscWyzwalaczy) {
                                ProduktDoZestawu produktDoZestawu = product.pobierzSztuk(TNumbersFactory.ONE);
                                if (produktDoZestawu == null) {
                                    break;
                                }
                                wyzwalaczeList.add(produktDoZestawu);
                            }
                            if (wyzwalaczeList.size() == iloscWyzwalaczy) {
                                break;
                            }
                        }
                    }
                } else {
                    // Otherwise each product contributes at most one entry of its rule quantity
                    // per set. Additional products join only while they still hold their full rule
                    // quantity.
                    for (TProduct product : listaWyzwalajacych) {
                        ProduktDoZestawu produktDoZestawu = product.pobierzSztuk(product.ruleProductQuantity);
                        if (produktDoZestawu != null) {
                            wyzwalaczeList.add(produktDoZestawu);
                        }
                        if (wyzwalaczeList.size() == iloscWyzwalaczy) {
                            break;
                        }
                    }
                    if (wyzwalaczeList.size() < iloscWyzwalaczy) {
                        for (int i = listaDodatkowych.size() - 1; i >= 0; i--) {
                            TProduct product = listaDodatkowych.get(i);
                            if (product.getIloscDostepna().compareTo(product.ruleProductQuantity) >= 0) {
                                ProduktDoZestawu produktDoZestawu = product.pobierzSztuk(product.ruleProductQuantity);
                                if (produktDoZestawu != null) {
                                    wyzwalaczeList.add(produktDoZestawu);
                                }
                                if (wyzwalaczeList.size() == iloscWyzwalaczy) {
                                    break;
                                }
                            }
                        }
                    }
                }

                // Too few trigger entries end the building, and the sets built so far are
                // returned.
                if (wyzwalaczeList.size() != iloscWyzwalaczy) {
                    return zestawList;
                }

                // Gratisy zestawu - najpierw towary gratis, potem dodatkowe od najtańszych
                ArrayList<ProduktDoZestawu> gratisyList = new ArrayList();
                // Free items are taken from the cheapest free product first, with partial
                // quantities allowed, until iloscGratisow has been collected.
                INumber zebrano = TNumbersFactory.ZERO;
                for (TProduct product : listaDarmowych) {
                    while (!product.getIloscDostepna().isZero()) {
                        INumber brakuje = iloscGratisow.subtract(zebrano);
                        INumber doPobrania;
                        if (product.getIloscDostepna().compareTo(brakuje) >= 0) {
                            doPobrania = brakuje;
                        } else {
                            doPobrania = product.getIloscDostepna();
                        }
                        // doPobrania is the smaller of what is still missing and what the product
                        // has available.
                        gratisyList.add(product.pobierzSztuk(doPobrania));
                        zebrano = zebrano.add(doPobrania);
                        if (zebrano.compareTo(iloscGratisow) == 0) {
                            break;
                        }
                    }
                    if (zebrano.compareTo(iloscGratisow) == 0) {
                        break;
                    }
                }

                if (zebrano.compareTo(iloscGratisow) < 0) {
                    for (TProduct product : listaDodatkowych) {
                        // Additional products fill the remaining free slots, cheapest first,
                        // counting entries against iloscGratisow.asInt(). Each entry takes one
                        // unit, or the rest when less than one unit is left.
                        while (gratisyList.size() < iloscGratisow.asInt() && !product.getIloscDostepna().isZero()) {
                            INumber doPobrania = TNumbersFactory.ONE;
                            if (product.getIloscDostepna().compareTo(TNumbersFactory.ONE) < 0) {
                                doPobrania = product.getIloscDostepna();
                            }
                            ProduktDoZestawu produktDoZestawu = product.pobierzSztuk(doPobrania);
                            if (produktDoZestawu == null) {
                                break;
                            }
                            zebrano = zebrano.add(TNumbersFactory.ONE);
                            gratisyList.add(produktDoZestawu);
                        }
                        if (gratisyList.size() == iloscGratisow.asInt()) {
                            break;
                        }
                    }
                }

                // A set is kept once any free quantity was collected, so the last set can hold
                // fewer free units than iloscGratisow. With none collected, the building ends.
                if (zebrano.isZero()) {
                    return zestawList;
                }

                zestawList.add(new TZestaw(wyzwalaczeList, gratisyList));
            }
        }
    }

    // Splits the sets into those that share receipt positions with another set and those that do
    // not.
    private static class TGrupujZestawyWgPowtarzajacychSiePozycji {

        private List<TZestaw> zestawyOrgList = new ArrayList();

        private ArrayList<TZestaw> zestawyNaPowtarzajaceSiePozycje = new ArrayList();
        private ArrayList<TZestaw> zestawyNaOddzielnePozycje = new ArrayList();

        public TGrupujZestawyWgPowtarzajacychSiePozycji(ArrayList<TZestaw> zestawyOrgList) {

            this.zestawyOrgList = zestawyOrgList;
        }

        public ArrayList<TZestaw> getZestawyNaPowtarzajaceSiePozycje() {
            return zestawyNaPowtarzajaceSiePozycje;
        }

        public ArrayList<TZestaw> getZestawyNaOddzielnePozycje() {
            return zestawyNaOddzielnePozycje;
        }

        /**
         * A set counts as sharing when any other set touches one of its trigger or discounted
         * positions. With only one set the inner loop never compares, so the flag keeps its
         * initial true and that set goes to the sharing list.
         */
        public void grupuj() {

            for (int i = 0; i < zestawyOrgList.size(); i++) {
                TZestaw iZestaw = zestawyOrgList.get(i);
                Set<Integer> pozycjeZestawu = iZestaw.getPozycje();

                boolean dzialaNaWspolnePozycje = true;

                for (int t = 0; t < zestawyOrgList.size(); t++) {

                    if (i != t) {
                        dzialaNaWspolnePozycje = zestawyOrgList.get(t).sprawdzCzyZestawDzialaNaPozycje(pozycjeZestawu);
                        if (dzialaNaWspolnePozycje == true)
                            break;
                    }
                }

                if (dzialaNaWspolnePozycje == true && zestawyOrgList.size() > 0) {
                    zestawyNaPowtarzajaceSiePozycje.add(iZestaw);
                } else {
                    zestawyNaOddzielnePozycje.add(iZestaw);
                }

            }

        }
    }

    // Under kind 0, pulls out groups of sharing sets that discount exactly the same positions and
    // together take every unit of them.
    private static class TGrupujZestawyDlaRabatuProcentowego {

        private List<TZestaw> zestawyOrgList = new ArrayList();

        private ArrayList<TZestaw> zestawyPozostale = new ArrayList();
        private HashMap<String, ArrayList<TZestaw>> zestawyDlaRabatuProcentowegoMap = new HashMap();

        public TGrupujZestawyDlaRabatuProcentowego(
                ArrayList<TZestaw> zestawyPowtarzajaceSiePozycjeList) {

            this.zestawyOrgList = zestawyPowtarzajaceSiePozycjeList;
        }

        public ArrayList<TZestaw> getZestawyPozostale() {
            return zestawyPozostale;
        }

        public HashMap<String, ArrayList<TZestaw>> getZestawyDlaRabatuProcentowegoMap() {
            return zestawyDlaRabatuProcentowegoMap;
        }

        /**
         * Groups sets by the text of their discounted position sets and sums each position's taken
         * units over the group. A group goes to the percentage map only when every sum equals the
         * position's receipt quantity. Example: position 7 holds 2 units; two sets taking 1 each
         * form a group, while a single set taking 1 stays with the remaining sets.
         */
        public void grupuj(ArrayList<TWebLoyalty.TProductPosition> productPositionList) throws ELoyaltyException {

            HashMap<String, ArrayList<TZestaw>> rabatProcentowyMap = new HashMap();

            for (TZestaw iZestaw : zestawyOrgList) {

                Set<Integer> pozRabatu = iZestaw.getPozycjeRabatu();

                ArrayList<TZestaw> zestawList = new ArrayList();
                if (rabatProcentowyMap.containsKey(pozRabatu.toString())) {

                    zestawList = rabatProcentowyMap.get(pozRabatu.toString());

                }

                zestawList.add(iZestaw);

                rabatProcentowyMap.put(pozRabatu.toString(), zestawList);

            }

            for (ArrayList<TZestaw> items : rabatProcentowyMap.values()) {

                HashMap<Integer, INumber> iProductCount = new HashMap();

                // Wylicz ile produktu
                for (TZestaw iZestaw : items) {

                    for (ProduktDoZestawu produktDoZestawu : iZestaw.pozycjeRabatowaneList) {

                        for (TPozycjaIlosc pozycja : produktDoZestawu.pozycje) {

                            INumber ilosc = TNumbersFactory.ZERO;
                            if (iProductCount.containsKey(pozycja.pozycja))
                                ilosc = iProductCount.get(pozycja.pozycja);

                            ilosc = ilosc.add(pozycja.quantity);
                            iProductCount.put(pozycja.pozycja, ilosc);

                        }

                    }

                }

                // Czy zestawy nie obejmują całych pozycji
                boolean istniejaWiecejWystapienProduktu = false;
                for (Map.Entry<Integer, INumber> ilpl : iProductCount.entrySet()) {

                    TWebLoyalty.TProductPosition iPositonAll = TRuleTowaryPlusGratisZRozbijaniemPozycjiNieDokonczona.pobierzProdukt(productPositionList, ilpl.getKey());
                    istniejaWiecejWystapienProduktu = iPositonAll.quantity.compareTo(ilpl.getValue()) != 0 ? true : false;

                    if (istniejaWiecejWystapienProduktu == true)
                        break;

                }

                for (TZestaw iZestaw : items) {

                    if (istniejaWiecejWystapienProduktu == false) {
                        ArrayList<TZestaw> zestawList = new ArrayList();
                        // The key here is the same text as the outer grouping key, so each
                        // qualifying group ends up in a single map entry.
                        if (zestawyDlaRabatuProcentowegoMap.containsKey(iZestaw.getPozycjeRabatu().toString()))
                            zestawList = zestawyDlaRabatuProcentowegoMap.get(iZestaw.getPozycjeRabatu().toString());

                        zestawList.add(iZestaw);

                        zestawyDlaRabatuProcentowegoMap.put(iZestaw.getPozycjeRabatu().toString(), zestawList);

                    } else {
                        zestawyPozostale.add(iZestaw);
                    }

                }

            }

        }

    }

    // Groups sets with identical trigger positions for joint compensation, and sets aside those
    // that only partly share triggers.
    private static class TKompensacjaRabatuPrzezGrupowanie {

        private List<TZestaw> zestawyOrgList = new ArrayList();

        private Map<String, ArrayList<TZestaw>> pogrupowane = new HashMap<>();
        private List<TZestaw> pozostale = new ArrayList();

        public TKompensacjaRabatuPrzezGrupowanie(ArrayList<TZestaw> zestawyOrgList) {

            this.zestawyOrgList = zestawyOrgList;
        }

        public List<TZestaw> getPozostale() {
            return pozostale;
        }

        public Map<String, ArrayList<TZestaw>> getPogrupowane() {
            return pogrupowane;
        }

        /**
         * Takes the first set and scans the rest: sets with disjoint triggers are skipped and
         * identical ones collected. The first partial overlap moves the collected sets, and every
         * later overlapping set whether identical or not, into the partial list. Without any
         * partial overlap, the set and its identical sets join pogrupowane under the trigger key;
         * otherwise they all go to pozostale. Example: A {1,2}, B {1,2} and C {2,3} all end up in
         * pozostale.
         */
        public void pogrupujZestawy() {

            ArrayList<TZestaw> zestawyList = new ArrayList();
            zestawyList.addAll(zestawyOrgList);

            while (zestawyList.size() > 0) {

                TZestaw iZestaw = zestawyList.get(0);
                zestawyList.remove(0);

                ArrayList<TZestaw> zestawyIdenyczen = new ArrayList();
                ArrayList<TZestaw> zestawyWszedzieGdzieDzialaIdentycznosc = new ArrayList();

                Set<Integer> pozycjaWyzwalacza_ = iZestaw.getPozycjeWyzwalacza();

                for (TZestaw noId : zestawyList) {

                    POZYCJE_WYZWALACZA asIdentyczny = noId.sprawdzCzyWyzwalaczeDzialajaNaPozycje(pozycjaWyzwalacza_);

                    if (asIdentyczny == POZYCJE_WYZWALACZA.WSZYSTKIE_INNE_POZYCJE) {
                        continue;

                    } else if (asIdentyczny == POZYCJE_WYZWALACZA.IDENTYCZNE_POZYCJE && zestawyWszedzieGdzieDzialaIdentycznosc.size() == 0) {
                        zestawyIdenyczen.add(noId);

                    } else { // zestawy częściowo dzielące pozycje wyzwalacza

                        if (zestawyIdenyczen.size() > 0) {
                            zestawyWszedzieGdzieDzialaIdentycznosc.addAll(zestawyIdenyczen);
                            zestawyIdenyczen.clear();
                        }

                        zestawyWszedzieGdzieDzialaIdentycznosc.add(noId);
                    }

                }

                if (zestawyWszedzieGdzieDzialaIdentycznosc.size() == 0) {
                    zestawyIdenyczen.add(iZestaw);
                } else {
                    zestawyWszedzieGdzieDzialaIdentycznosc.add(iZestaw);
                }

                for (TZestaw zestaw : zestawyIdenyczen) {

                    // Removes the grouped sets from the working list so that each set is handled
                    // only once.
                    zestawyList.remove(zestaw);

                    ArrayList<TZestaw> zestawArrayList2 = new ArrayList<>();
                    if (pogrupowane.containsKey(zestaw.getKluczWyzw()))
                        zestawArrayList2 = pogrupowane.get(zestaw.getKluczWyzw());

                    zestawArrayList2.add(zestaw);

                    pogrupowane.put(zestaw.getKluczWyzw(), zestawArrayList2);

                }
                for (TZestaw zestaw : zestawyWszedzieGdzieDzialaIdentycznosc) {

                    zestawyList.remove(zestaw);
                    pozostale.add(zestaw);

                }

            }

        }

    }

}
