/*
 * Works out and applies splits of receipt positions so that an amount discount recomputed by
 * TPCLoyaltyRuleTools.sprawdzWartoscRabatu equals the requested value exactly. The first overload
 * searches for such a split over TPozycjaDoRabatuKwotowego snapshots and returns a
 * TRozbiciePozycji plan, or null if none is found. The second overload builds a plan for a fixed
 * quantity without checking the discount. przygotujPozycjeDoRozbicia writes a plan into the online
 * TProductPosition list, adding virtual positions, and asks for a recalculation. The map-returning
 * overload reads those flags back into plans grouped by UUID, and log reports a failed split or
 * too many virtual positions.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TRozbiciePozycjiFunction {

    /**
     * Returns null when neither the single-item shortcut nor the unit-by-unit search gives a
     * computed discount equal to wartoscDoRabatu.
     */
    public static TRozbiciePozycji przygotujRozbiciePozycji(ArrayList<TPozycjaDoRabatuKwotowego> itemsFromDiscount, INumber wartoscDoRabatu, INumber ilscDoRozbicia, boolean czyNieRobicWybiorow) throws ELoyaltyException {
        //uproszczona metoda rozbijania i tylko na jednym produkcie 
        if (itemsFromDiscount.size() == 1 && itemsFromDiscount.get(0).quantity.isIntegral()) {//nie dzielimy na ulamki
            boolean czyIloscJestCalkowita = ilscDoRozbicia.isPositive();
            if (czyIloscJestCalkowita) {
                // A non-positive ilscDoRozbicia skips the shortcut. Otherwise the remainder of
                // wartoscDoRabatu divided by ilscDoRozbicia must be a whole number of cents: a
                // remainder of 0.015 becomes 1.5 after multiplying by 100, so the shortcut is
                // skipped.
                INumber[] result = wartoscDoRabatu.divideAndRemainder(ilscDoRozbicia);
                INumber tmpIloscCent = result[1].multiply(TNumbersFactory.HUNDRED);
                czyIloscJestCalkowita = tmpIloscCent.isIntegral();//reszta z dzielenia musi byc pelna iloscia groszy
            }
            if (czyIloscJestCalkowita) {//wartosc liczona jako ilosc * cena                      
                TPozycjaDoRabatuKwotowego itemOriginal = itemsFromDiscount.get(0).duplicate();
                // The piece is valued as price times the split quantity rather than taken from the
                // stored value.
                INumber tmpValue = itemOriginal.price.multiply(ilscDoRozbicia);
                TPozycjaDoRabatuKwotowego poz1 = new TPozycjaDoRabatuKwotowego(
                        ilscDoRozbicia,
                        itemOriginal.price,
                        tmpValue,
                        itemOriginal.basePrice,
                        itemOriginal.basePriceMin,
                        itemOriginal.poz,
                        itemOriginal.uuId);
                // For a quantity of 5 split at 2, the piece holds 2 and the remainder of 3 becomes
                // a new position.
                INumber tmpIloscReszta = itemOriginal.quantity.subtract(ilscDoRozbicia);
                // The discount is recomputed on the piece alone with split-item rounding. Only an
                // exact match with wartoscDoRabatu accepts the split; otherwise the general search
                // below runs.
                INumber calculatedDiscoutValue = TPCLoyaltyRuleTools.sprawdzWartoscRabatu(new ArrayList<>(Arrays.asList(poz1)), new ArrayList<>(),
                        wartoscDoRabatu, TDiscountRoundup.ValueDiscountPriceRoundup.VDPR_STANDARD_WITH_SPLIT_ITEMS, true);
                int roznicaWymaganejIWylzaczonejKwotyRabatu = wartoscDoRabatu.compareTo(calculatedDiscoutValue);
                if (roznicaWymaganejIWylzaczonejKwotyRabatu == 0) {
                    ArrayList<TPozycjaDoZmiany> listTmp1 = new ArrayList<>();
                    //reszta ilosci wydzielona jako nowa pozycja
                    listTmp1.add(new TPozycjaDoZmiany(itemOriginal.poz,
                            itemOriginal.uuId,
                            tmpIloscReszta,
                            true));
                    // The original position keeps ilscDoRozbicia, through either the in-place or
                    // the cancel-and-re-add route chosen by czyNieRobicWybiorow.
                    return new TRozbiciePozycji(itemOriginal, ilscDoRozbicia, listTmp1, czyNieRobicWybiorow);
                }

            }
        }

        // Holds items already tried and left whole. They come before the candidate item in every
        // test list, so receipt order is kept.
        ArrayList<TPozycjaDoRabatuKwotowego> itemsPrzed = new ArrayList<>();
        for (int i = 0; i < itemsFromDiscount.size(); i++) {
            TPozycjaDoRabatuKwotowego itemOriginal = itemsFromDiscount.get(i);
            TPozycjaDoRabatuKwotowego item = itemOriginal.duplicate();
            INumber qty = item.quantity;
            //dzielenie tylko ilosci wieksze niz jeden
            if (qty.compareTo(TNumbersFactory.ONE) > 0) {
                List<TPozycjaDoRabatuKwotowego> itemsPo = new ArrayList<>();
                if (i < itemsFromDiscount.size()) {
                    itemsPo = itemsFromDiscount.subList(i + 1, itemsFromDiscount.size());
                }
                ArrayList<TPozycjaDoRabatuKwotowego> itemsSrodek = new ArrayList<>();
                INumber tmpIloscReszta = qty;
                ArrayList<TPozycjaDoZmiany> listTmp1 = new ArrayList<>();
                // Trace for quantity 4: the tests are [1, rest 3], [1, 1, rest 2] and [1, 1, 1,
                // rest 1], then the loop stops because the rest is no longer above 1. For 2.5 the
                // tests are [1, rest 1.5] and [1, 1, rest 0.5].
                while (tmpIloscReszta.compareTo(TNumbersFactory.ONE) > 0) {
                    tmpIloscReszta = tmpIloscReszta.subtract(TNumbersFactory.ONE);
                    INumber tmpValue = item.price.multiply(TNumbersFactory.ONE);
                    itemsSrodek.add(new TPozycjaDoRabatuKwotowego(
                            TNumbersFactory.ONE,
                            item.price,
                            tmpValue,
                            item.basePrice,
                            item.basePriceMin,
                            item.poz,
                            item.uuId));
                    // Each peeled unit becomes a new one-unit position in the plan, so a match
                    // after k units adds k new positions.
                    listTmp1.add(new TPozycjaDoZmiany(item.poz,
                            item.uuId,
                            TNumbersFactory.ONE,
                            true));
                    tmpValue = item.price.multiply(tmpIloscReszta);
                    // The rest keeps the original item's position and UUID and is valued as price
                    // times the remaining quantity.
                    TPozycjaDoRabatuKwotowego poz1 = new TPozycjaDoRabatuKwotowego(
                            tmpIloscReszta,
                            item.price,
                            tmpValue,
                            item.basePrice,
                            item.basePriceMin,
                            item.poz,
                            item.uuId);

                    ArrayList<TPozycjaDoRabatuKwotowego> itemsRozbicie = new ArrayList<>();

                    itemsRozbicie.addAll(itemsPrzed);
                    itemsRozbicie.addAll(itemsSrodek);
                    itemsRozbicie.add(poz1);
                    itemsRozbicie.addAll(itemsPo);
                    // The whole candidate list is checked with the same rounding as the shortcut,
                    // so the discount spread over the other items counts too.
                    INumber calculatedDiscoutValue = TPCLoyaltyRuleTools.sprawdzWartoscRabatu(itemsRozbicie, new ArrayList<>(),
                            wartoscDoRabatu, TDiscountRoundup.ValueDiscountPriceRoundup.VDPR_STANDARD_WITH_SPLIT_ITEMS, true);
                    int roznicaWymaganejIWylzaczonejKwotyRabatu = wartoscDoRabatu.compareTo(calculatedDiscoutValue);
                    if (roznicaWymaganejIWylzaczonejKwotyRabatu == 0) {
                        // The original position is reduced to the rest quantity, and the peeled
                        // units in listTmp1 are added as new positions.
                        return new TRozbiciePozycji(item, tmpIloscReszta, listTmp1, czyNieRobicWybiorow);
                        //mamy wyliczone i koncze
                    }
                    if (tmpIloscReszta.compareTo(TNumbersFactory.ONE) <= 0) {
                        break;
                    }
                }
                // After a failed search the original goes into the prefix and the next item is
                // tried.
                itemsPrzed.add(itemOriginal);//wrzucamy oryginal
            } else {
                itemsPrzed.add(item);
            }
        }

        // Reached when no item gives an exact match.
        return null;

    }

    /**
     * Keeps ilscDoRozbicia on the original position and adds the item's quantity minus
     * ilscDoRozbicia as a new position, without recomputing the discount.
     */
    public static TRozbiciePozycji przygotujRozbiciePozycji(TPozycjaDoRabatuKwotowego item, INumber ilscDoRozbicia, boolean czyNieRobicWybiorow) throws ELoyaltyException {

        TPozycjaDoRabatuKwotowego itemOriginal = item.duplicate();
        INumber tmpIloscReszta = itemOriginal.quantity.subtract(ilscDoRozbicia);
        ArrayList<TPozycjaDoZmiany> listTmp1 = new ArrayList<>();
        listTmp1.add(new TPozycjaDoZmiany(itemOriginal.poz, itemOriginal.uuId, tmpIloscReszta, true));
        TRozbiciePozycji rozbiciePozycji = new TRozbiciePozycji(itemOriginal, ilscDoRozbicia, listTmp1, czyNieRobicWybiorow);
        return rozbiciePozycji;
    }

    /**
     * Order matters. Quantity changes and cancellations are applied to existing products first.
     * Non-new additions then overwrite the quantity of the product at their index. Finally, new
     * entries are duplicated from the already updated source product before their own quantity is
     * set.
     */
    public static TLoyaltyRuleCalculated przygotujPozycjeDoRozbicia(ArrayList<TWebLoyalty.TProductPosition> onlineTransactionProductPosition, TWebLoyalty.TTRansactionProductGroupManager tTRansactionProductGroupManager, TRozbiciePozycji rozbiciePozycji) {
        for (TPozycjaDoZmiany poz : rozbiciePozycji.pozycjeDoZmianyIlosciList) {
            TWebLoyalty.TProductPosition item = tTRansactionProductGroupManager.getProduct(poz.index);
            item.quantity = poz.quantity;
            // Value and base value are recomputed from the new quantity and rounded to 2 decimals;
            // for example, 3 × 4.99 gives 14.97.
            item.value = item.quantity.multiply(item.price).round(2);
            item.baseValue = item.quantity.multiply(item.basePrice).round(2);
            item.isQuantityChanged = true;
        }
        
            for (TPozycjaDoZmiany poz : rozbiciePozycji.pozycjeDoStornowaniaList) {
                TWebLoyalty.TProductPosition item = tTRansactionProductGroupManager.getProduct(poz.index);
                item.forceStorno = true;
            }
                // Non-new additions are the re-add half of a cancel-and-re-add plan: the same
                // product is flagged for cancellation and also given the new quantity.
                for (TPozycjaDoZmiany poz : rozbiciePozycji.pozycjeDoDodaniaList) {
            if (poz.isWydzielonaJakoNowa) continue;
            TWebLoyalty.TProductPosition item = tTRansactionProductGroupManager.getProduct(poz.index);
            item.quantity = poz.quantity;
            item.value = item.quantity.multiply(item.price).round(2);
            item.baseValue = item.quantity.multiply(item.basePrice).round(2);
            item.isQuantityChanged = true;
        }
                    int licznik = 0;
                    for (TPozycjaDoZmiany poz : rozbiciePozycji.pozycjeDoDodaniaList) {
            if(!poz.isWydzielonaJakoNowa)continue;
           TWebLoyalty.TProductPosition item = tTRansactionProductGroupManager.getProduct(poz.index);
            TWebLoyalty.TProductPosition itemNew = item.duplicate();
            itemNew.quantity = poz.quantity;
            itemNew.value = itemNew.quantity.multiply(itemNew.price).round(2);
            itemNew.baseValue = itemNew.quantity.multiply(itemNew.basePrice).round(2);
            itemNew.isVirtual = true;
            // New positions get receipt indexes counting up from the manager's product count, one
            // per new entry in list order.
            itemNew.indexOnReceipt = tTRansactionProductGroupManager.getProductCount() + licznik;
            // The source may have been flagged for cancellation above, and the duplicate would
            // otherwise carry that flag.
            itemNew.forceStorno = false;
            onlineTransactionProductPosition.add(itemNew);
            licznik++;
        }
        

        // Always asks the caller to recalculate with the changed positions.
        TLoyaltyRuleCalculated prl = new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ);
        return prl;
    }

    /**
     * Rebuilds plans from the flags that przygotujPozycjeDoRozbicia sets, one plan per UUID
     * string. Positions sharing a UUID, such as an original and its virtual splits, end up in one
     * plan, and positions with none of the three flags are skipped.
     */
    public static HashMap<String, TRozbiciePozycji> przygotujRozbiciePozycji(ArrayList<TWebLoyalty.TProductPosition> onlineTransactionProductPosition) {
        TRozbiciePozycji rozbiciePozycji;
        HashMap<String, TRozbiciePozycji> rozbiciePozycjiMap = new HashMap<>();
        
        for (TWebLoyalty.TProductPosition item : onlineTransactionProductPosition) {
            if (!item.isVirtual && !item.isQuantityChanged && !item.forceStorno) {
                continue;
            }
            // Every flagged position needs a non-null uuid, because its string form is the map
            // key.
            rozbiciePozycji = rozbiciePozycjiMap.get(item.uuid.toString());
            if(rozbiciePozycji == null){
                rozbiciePozycji = new TRozbiciePozycji();
            }
            // Cancellation takes precedence over the other flags. It is recorded as a
            // zero-quantity cancel plus a non-new re-add with the current quantity, matching the
            // cancel-and-re-add plan.
            if(item.forceStorno  ){       
                        rozbiciePozycji.pozycjeDoStornowaniaList.add(new TPozycjaDoZmiany(item.indexOnReceipt,item.uuid,TNumbersFactory.ZERO, false));
                        rozbiciePozycji.pozycjeDoDodaniaList.add(new TPozycjaDoZmiany(item.indexOnReceipt,item.uuid,item.quantity, false)); 
            }
            else if (item.isVirtual){
                rozbiciePozycji.pozycjeDoDodaniaList.add(new TPozycjaDoZmiany(item.indexOnReceipt,item.uuid,item.quantity, true));
            }
            else if (item.isQuantityChanged){
                rozbiciePozycji.pozycjeDoZmianyIlosciList.add(new TPozycjaDoZmiany(item.indexOnReceipt,item.uuid,item.quantity, false));
            }
            rozbiciePozycjiMap.put(item.uuid.toString(),rozbiciePozycji);
        }        
        return rozbiciePozycjiMap;

    }
    
    /**
     * Counts positions created by splitting; log compares this count with
     * TRozbiciePozycji.maxRozbic.
     */
    public static int countVirtualItems(ArrayList<TWebLoyalty.TProductPosition> onlineTransactionProductPosition) {
        int licznik = 0;
        for (TWebLoyalty.TProductPosition item : onlineTransactionProductPosition) {
            if(item.isVirtual){
            licznik++;
            }
        }
        
        return licznik;
    }

    /**
     * Logs a warning with the lower-cased rule type name and the rule id in two cases: when the
     * rule reported NIE_UDALO_ROZBIC_SIE_POZYCJI, or when more than maxRozbic virtual positions
     * exist. In any other case nothing is logged.
     */
    public static void log(IEventJournal audytLogger, IWebLoyaltyDiscountRule discountRule, TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType exceptionType, ArrayList<TWebLoyalty.TProductPosition> onlineTransactionProductPosition) {
        String ruleName = AWebLoyaltyDiscountRule.getRuleTypeName(discountRule.getType()).toLowerCase();
        ruleName +=" [ruleId ="+discountRule.getRuleId()+"] ";
        if (exceptionType == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI) {
            audytLogger.logEvent(Level.WARNING, "Nie udało rozbić się rabatu w regule: " + ruleName);
            return;
        }

        // With 31 virtual positions the warning names the count and the limit of 30; exactly 30
        // logs nothing.
        int virtualItemsCount = countVirtualItems(onlineTransactionProductPosition);
        if (virtualItemsCount > TRozbiciePozycji.maxRozbic) {
            String allert = "";
            allert += ". Ilość pozycji wprowadzonych z rozbicia " + virtualItemsCount + " przekracza dopuszczalną ilość: " + TRozbiciePozycji.maxRozbic;
            audytLogger.logEvent(Level.WARNING, "Nie udało rozbić się rabatu w regule: " + ruleName + allert);
            return;
        }

    }

}
