/*
 * Spreads an amount-based discount or markup over the positions of a whole receipt through an
 * ILoyaltyDiscountSetter. For a discount, wykonajRabatKwotowyNaCalyParagon loops over
 * calculateRabatKwotowy, and each pass either applies the per-position discounts or finds that the
 * rounded total differs from the amount to spread. In that case positions are marked for
 * splitting, the split is carried out on the setter, the position list is rebuilt from the receipt
 * and the calculation runs again. If splitting fails or the list holds more than 30 virtual items,
 * the loop restores the saved list and calculates without splitting. The markup path computes and
 * applies everything in a single pass.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.TDefaultDiscountItemRule;
import pl.com.galnolix.retail.loyalty.TDefaultDiscountRuleFactory;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycjiFunction;
import pl.com.galnolix.retail.loyalty.TRoznicaWWartosciRabatu;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

//--------------------------------------------------------------
public class TPCLoyaltyDefaultFunction {
    
    public static void wykonajRabatKwotowyNaCalyParagon(ILoyaltyDiscountSetter poz,INumber wartoscDoRozlozenia_,ArrayList<TWebLoyalty.TProductPosition> listaZakwalifikowanychPozycjiRabatowanych_, ArrayList<TWebLoyalty.TProductPosition> pozycjeRabatowane_,boolean rozbijPozycjeWRabacieKwotowym) throws ELoyaltyException
    {
       // A zero amount leaves the receipt untouched and skips all list work.
       if (wartoscDoRozlozenia_.isZero())
          return;

       // This deep copy keeps the qualifying positions as they stand on the receipt; splitting changes
       // the list, and a fallback pass has to start again from the last state of the receipt.
       ArrayList<TWebLoyalty.TProductPosition> kopiaListyZakwalifikowanychPozycjiRabatowanych = copy(listaZakwalifikowanychPozycjiRabatowanych_);

       // rabat liniowy na calym 1 rabat kwotowy na cały paragon
       ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuKwotowego = TPCLoyaltyRuleTools.ustalPozycjeDoRabatuKwotowego(pozycjeRabatowane_);

       // Splitting happens only when both the setter and the caller allow it; once the fallback
       // below clears it, it stays off for the rest of the loop.
       boolean rozbijPozycje = poz.isSplitItemsByDiscountValue() && rozbijPozycjeWRabacieKwotowym;
       boolean rozbijPozycjeRecursive = false;

       TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType wynikObliczenRabatu = null;
       do
       {
           // True only on the pass right after one that returned PRZELICZ_JESZCZE_RAZ. In that
           // pass, calculateRabatKwotowy returns ROZBIJ instead of applying discounts once the
           // totals agree, so the prepared split is carried out below. Trace: pass 1 finds 10.00
           // spread as 9.99 and returns PRZELICZ_JESZCZE_RAZ; if pass 2 finds agreeing totals it
           // returns ROZBIJ; pass 3 runs on the split positions with this flag false and applies
           // the discounts.
           rozbijPozycjeRecursive = rozbijPozycje && (wynikObliczenRabatu == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ);

           // jesli nie udalo sie rozbic pozycji lub liczba rozbitych pozycji jest za duza, liczymy rabat bez rozbijania pozycji
           if ((wynikObliczenRabatu == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI) || (TRozbiciePozycjiFunction.countVirtualItems(listaZakwalifikowanychPozycjiRabatowanych_) > 30))
           {
              // Fallback after a failed split or more than 30 virtual items: splitting is switched
              // off for good and the list returns to the saved copy. With both flags false, the
              // next calculation skips the split branch and ends in PRZELICZONO, which ends the
              // loop.
              rozbijPozycjeRecursive = false;
              rozbijPozycje = false;
              // przywrocenie kopii listy poczatkowej
              listaZakwalifikowanychPozycjiRabatowanych_ = kopiaListyZakwalifikowanychPozycjiRabatowanych;
           }
           // Each pass recomputes the qualifying amounts from the current list but reuses the
           // target positions computed once from pozycjeRabatowane_ before the loop.
           wynikObliczenRabatu =
           calculateRabatKwotowy(poz, wartoscDoRozlozenia_, listaZakwalifikowanychPozycjiRabatowanych_, pozycjeDoRabatuKwotowego,rozbijPozycje,rozbijPozycjeRecursive);
           
           if (wynikObliczenRabatu == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ )
           {
               // The item count before splitting marks where new positions start: each index from
               // here up to the new count belongs to a position the split created.
               int ileRozbitychPozycji= poz.getItemsCount();
               HashMap<String,TRozbiciePozycji> rozbicie = TRozbiciePozycjiFunction.przygotujRozbiciePozycji(listaZakwalifikowanychPozycjiRabatowanych_);
               Iterator<TRozbiciePozycji> iter = rozbicie.values().iterator();
               
               TRozbiciePozycji rp = null;
               while (iter.hasNext())
               {
                  rp = iter.next();
                  // Each prepared split is applied to the receipt through the setter, in HashMap
                  // iteration order.
                  poz.rozbijPozycje(rp);
               }

                ArrayList<TWebLoyalty.TProductPosition> listaDoPonownegoPrzeliczenia = new ArrayList<>();
                // Positions from the saved copy are re-read from the receipt at their old indexes,
                // so their quantities and values reflect the split; voided positions are left out.
                for (TWebLoyalty.TProductPosition pp : kopiaListyZakwalifikowanychPozycjiRabatowanych) {
                    if (poz.isItemStorno(pp.indexOnReceipt))
                        continue;
                    TWebLoyalty.TProductPosition pozycja = new TWebLoyalty.TProductPosition(
                            poz.getItemProductCode(pp.indexOnReceipt).getHashCode(),
                            pp.indexOnReceipt,
                            poz.getItemQuantity(pp.indexOnReceipt),
                            poz.getPrice(pp.indexOnReceipt),
                            poz.getItemBasePrice(pp.indexOnReceipt),
                            poz.getItemBasePriceMin(pp.indexOnReceipt),
                            poz.getItemValue(pp.indexOnReceipt),
                            poz.getItemBaseValue(pp.indexOnReceipt),
                            poz.getItemUUID(pp.indexOnReceipt),
                            poz.isItemPriceOpenOrOnlyDiscountFromCard(pp.indexOnReceipt)
                            );
                    listaDoPonownegoPrzeliczenia.add(pozycja);
                }

                // Positions created by the split are appended, again skipping voided ones.
                for(int index=ileRozbitychPozycji;index<poz.getItemsCount();index++)
                {
                    if ( poz.isItemStorno(index)) continue;
                    TWebLoyalty.TProductPosition pozycja = new TWebLoyalty.TProductPosition(
                            poz.getItemProductCode(index).getHashCode(),
                            index,
                            poz.getItemQuantity(index),
                            poz.getPrice(index),
                            poz.getItemBasePrice(index),
                            poz.getItemBasePriceMin(index),
                            poz.getItemValue(index),
                            poz.getItemBaseValue(index),
                            poz.getItemUUID(index),
                            poz.isItemPriceOpenOrOnlyDiscountFromCard(index)
                            );
                    listaDoPonownegoPrzeliczenia.add(pozycja);
                }

               listaZakwalifikowanychPozycjiRabatowanych_ = listaDoPonownegoPrzeliczenia;
               // The copy is refreshed so that a later fallback restores the split list rather
               // than the list from before the split.
               kopiaListyZakwalifikowanychPozycjiRabatowanych = copy(listaDoPonownegoPrzeliczenia);

           }

       } while (wynikObliczenRabatu != TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO );
    }

    private static TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType calculateRabatKwotowy(ILoyaltyDiscountSetter poz, INumber wartoscDoRozlozenia_, ArrayList<TWebLoyalty.TProductPosition> listaZakwalifikowanychPozycjiRabatowanych_, ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuKwotowego, boolean rozbijPozycjeWRabacieKwotowym,boolean rozbijPozycjeRecursive) throws ELoyaltyException
    {
       // The setter's rounding method is used to compute per-unit discounts for the qualifying
       // positions against the target positions.
       ArrayList<TPozycjaDoRabatuKwotowego> pozycjeZakwalifikowaneDoRabatu = TPCLoyaltyRuleTools.ustalPozycjeDoRabatuKwotowego(listaZakwalifikowanychPozycjiRabatowanych_);
       ArrayList<TPositionDiscount> rabatyJedPoz = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(pozycjeZakwalifikowaneDoRabatu, pozycjeDoRabatuKwotowego, wartoscDoRozlozenia_ ,  poz.getValueDiscountPriceRoundupMethod() , true);
       ArrayList<TWebLoyalty.TRabatKwotowyDoNalozenia> listaRabatowDoNalozenia = new ArrayList<>();

        INumber wartoscRabatowPrzedRozbiciemNaIlosc = TNumbersFactory.ZERO;
        for (TPositionDiscount rabatJedPoz : rabatyJedPoz) {
            INumber qty = rabatJedPoz.getQuantity();
            // This adds the discount actually granted after rounding to two decimals: basePrice
            // times quantity, minus the discounted price times quantity. Example: base price 3.33,
            // discount in price 0.33 and quantity 3 give 9.99 minus 9.00, so 0.99.
            wartoscRabatowPrzedRozbiciemNaIlosc = wartoscRabatowPrzedRozbiciemNaIlosc.add(rabatJedPoz.basePrice.multiply(qty).round(2).subtract((rabatJedPoz.basePrice.subtract(rabatJedPoz.discountInPrice)).multiply(qty).round(2)));
            rabatJedPoz.discountInPrice.multiply(qty).round(2);
            listaRabatowDoNalozenia.add(new TWebLoyalty.TRabatKwotowyDoNalozenia(rabatJedPoz, rabatJedPoz.getValueDiscount(), qty));
        }
       // jesli wartosc rabatow po zaokragleniu na ilosc rozni sie od wartosci do rozlozenia,
       // pozycje trzeba rozbic i przeliczyc rabat jeszcze raz

        if (listaZakwalifikowanychPozycjiRabatowanych_.size() > 0 && rozbijPozycjeWRabacieKwotowym &&
            obliczRozniceWRabatachKwotowych(poz.isSplitItemsByDiscountValue(),wartoscRabatowPrzedRozbiciemNaIlosc, wartoscDoRozlozenia_, pozycjeZakwalifikowaneDoRabatu) != null)
       {
           // Reached only when the list is not empty, splitting is allowed and the rounded total
           // differs from the amount to spread, such as 9.99 against 10.00; the setter then
           // prepares a split of the qualifying positions.
           TRozbiciePozycji kwotowe = poz.przygotujRozbiciePozycji(pozycjeZakwalifikowaneDoRabatu,wartoscDoRozlozenia_,TNumbersFactory.ZERO);
           if (kwotowe != null)
           {
               // The qualifying list is marked for splitting under the standard-with-split-items
               // rounding, and the caller loops again.
               TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(listaZakwalifikowanychPozycjiRabatowanych_, new TWebLoyalty.TTRansactionProductGroupManager(TDiscountRoundup.ValueDiscountPriceRoundup.VDPR_STANDARD_WITH_SPLIT_ITEMS, listaZakwalifikowanychPozycjiRabatowanych_, poz.getItemsCount()), kwotowe);
               return TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ;
           }
           else
           {
               // The caller reacts to this result by switching splitting off and restoring the
               // saved list.
               return TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI;
           }
       }

       // On the pass after a split was prepared, discounts are not applied yet; the caller must
       // first carry out the split on the receipt.
       if (rozbijPozycjeRecursive)
           return TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ;

       for (TWebLoyalty.TRabatKwotowyDoNalozenia rabatDoNalozenia : listaRabatowDoNalozenia) {
           TPositionDiscount rabatKwotowy = rabatDoNalozenia.posDiscount;

           // dla rabatu VALUE
           IDiscount discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabatKwotowy.getValueDiscount());
           // Each position gets a VALUE discount equal to its per-unit discount in price, tagged
           // as coming from the whole-receipt amount discount.
           TDefaultDiscountItemRule rule = TDefaultDiscountRuleFactory.createItemRule(rabatKwotowy.getValueDiscount(), discount, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KWOTOWY_NA_CALY_PARAGON);

           poz.addDiscount(rabatKwotowy.getIndex(), rule, false, false, false);
        }

       return TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO;
    }

    /**
     * Each element is duplicated, so changing the working list during splitting leaves the saved
     * positions as they were.
     */
    private static ArrayList<TWebLoyalty.TProductPosition> copy(ArrayList<TWebLoyalty.TProductPosition> DiscountForSource)
    {
       ArrayList<TWebLoyalty.TProductPosition> kopia = new ArrayList<>();

        for (TWebLoyalty.TProductPosition pp : DiscountForSource) {
            kopia.add(pp.duplicate());
        }

       return kopia;
    }

    //************************************************** 
    public static void wykonajNarzutKwotowyNaCalyParagon(ILoyaltyDiscountSetter posRabatujacy, INumber wartoscDoRozlozenia_, ArrayList<TWebLoyalty.TProductPosition> listaZakwalifikowanychPozycjiRabatowanych_, ArrayList<TWebLoyalty.TProductPosition> pozycjeRabatowaneNailosc_) throws ELoyaltyException
    {
       // rabat liniowy na calym 1 rabat kwotowy na cały paragon
       ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuKwotowego = TPCLoyaltyRuleTools.ustalPozycjeDoRabatuKwotowego(listaZakwalifikowanychPozycjiRabatowanych_);
       // Here the target positions come from the per-quantity list passed in.
       ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuKwotowego2 = TPCLoyaltyRuleTools.ustalPozycjeDoRabatuKwotowego(pozycjeRabatowaneNailosc_);

       // obliczenie rabatów 
       ArrayList<TPositionDiscount> rabatyJedPoz = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(pozycjeDoRabatuKwotowego, pozycjeDoRabatuKwotowego2, wartoscDoRozlozenia_ , posRabatujacy.getValueDiscountPriceRoundupMethod(), false);
       
       for(TPositionDiscount rabatKwotowy : rabatyJedPoz)
       {
          // Unlike the discount path, there is no zero check, no split and no retry: one pass adds
          // a MARKUP_VALUE rule for each position.
          IDiscount zaokraglenie = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.MARKUP_VALUE, rabatKwotowy.getValueDiscount());
          TDefaultDiscountItemRule rule = TDefaultDiscountRuleFactory.createItemRule(rabatKwotowy.getValueDiscount(),zaokraglenie , ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KWOTOWY_NA_CALY_PARAGON);
          
          posRabatujacy.addDiscount(rabatKwotowy.getIndex(),rule ,false,false,false);
          // Right after the rule is added, the position's discount is reset to a zero
          // MARKUP_VALUE.
          posRabatujacy.setDiscount(rabatKwotowy.getIndex(), TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.MARKUP_VALUE, TNumbersFactory.ZERO));
       }
    }

    //**************************************************     
    public static TRoznicaWWartosciRabatu obliczRozniceWRabatachKwotowych(boolean rozbijJezeliWystapiRoznicaWRabatach,INumber oczekiwanaWartoscRabatu_,INumber rzeczywistaWartoscRabatow_,ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatuKwotowego)
    {
       // Null means no split is needed; it is returned when splitting is disabled or the two
       // amounts compare equal.
       if (!rozbijJezeliWystapiRoznicaWRabatach)
          return null;

       if (oczekiwanaWartoscRabatu_.compareTo(rzeczywistaWartoscRabatow_) == 0)
           return null;
       

       // Otherwise every given position index is listed, not only those whose rounding caused the
       // gap. For example, 10.00 against 9.99 over positions 0, 2 and 5 lists all three.
       ArrayList<Integer> listaPozycjiDotknietychRoznicowaWRabatach = new ArrayList<>();

       for(TPozycjaDoRabatuKwotowego pozDoRabatu : pozycjeDoRabatuKwotowego)
       {
           listaPozycjiDotknietychRoznicowaWRabatach.add(pozDoRabatu.poz);
       }
       return new TRoznicaWWartosciRabatu(oczekiwanaWartoscRabatu_,rzeczywistaWartoscRabatow_,listaPozycjiDotknietychRoznicowaWRabatach);
    }
}
