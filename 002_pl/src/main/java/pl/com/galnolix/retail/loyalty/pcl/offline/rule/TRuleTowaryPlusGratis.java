/*
 * Computes a "goods plus gratis" discount: once enough trigger units are on the receipt, a fixed
 * quantity of further goods is marked down. check validates the rule definition, and calculate
 * gathers the eligible receipt positions and hands them to calculateRule. calculateRule sorts
 * positions into trigger, bonus and trigger-or-discounted maps of TProductTG. It then repeats
 * passes, each consuming trigger units and placing one gratis quantity, and counts the passes
 * where both succeed. The quantityUsed and quantityToDiscount counters on those shared TProductTG
 * objects carry state between passes and decide at the end which positions get which discount and
 * which are reported as used triggers.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/*
Reguła towary + gratis.

Rodzaj rabatu:
1. Z kompensacją niezerowej ceny - rabat kwotowy równy cenie towaru
pomniejszonej o 1 grosz; suma tych groszy trafia jako osobny rabat
na inne pozycje paragonu.

2. Procentowo - wartość rabatu to procent ceny towaru z produktów
 dodatkowych.

3. Kwotowo - wartość rabatu to kwota podana w definicji reguły.

4. Do wartości - wartośc rabatu obliczona jako różnica pomiędzy
 ceną towaru a wartością podaną w definicji reguły.

 */
class TRuleTowaryPlusGratis {

  /**
   * Logs and returns false when Number1 or Number2 is null or zero, when the rule has no products,
   * or when Int2 is 1 (compensation) together with Int3 0 (percentage). calculateRule uses Number1
   * as the trigger count per gratis, and its pass loops stop only when the available triggers fall
   * below Number1, so a zero there would never stop them. Number2 is the quantity each gratis must
   * cover.
   */
  public static boolean check(IWebLoyaltyDiscountRule webRule, IEventJournal journal) {
    // sprawdz czy reguła rabatowa jest poprawnie zdefiniowana
    if (webRule.getNumber1() == null || webRule.getNumber1().isZero()
            || webRule.getNumber2() == null || webRule.getNumber2().isZero()) {
      journal.logEvent(Level.SEVERE, "Błędna definicja reguły o id = " + webRule.getRuleId());
      return false;
    }
    // sprawdz czy reguła zawiera towar do wyzwolenia
    if (webRule.getProductList().size() == 0) {
      journal.logEvent(Level.WARNING, "Brak zdefiniowanych towarów dla reguły o id: " + webRule.getRuleId());
      return false;
    }
    // walidacja dla wersji >= 7.5.60
    boolean procentowo = webRule.getInt3() == 0;
    // calculateRule tests compensation before it looks at Int3, so a percentage rule with
    // compensation would never get its percentage. Such rules are logged as SEVERE and rejected.
    boolean kompensacjaCzyNie = webRule.getInt2() == 1;
    if (kompensacjaCzyNie && procentowo) {
      journal.logEvent(Level.SEVERE, "Od wersji 7.5.60.0 reguła towary + gratis "
              + "nie obsługuje rabatów procentowych z kompensacją niezerowej ceny "
              + "(zmień rodzaju rabatu w definicji reguły). Pominięta zostaje reguła ["
              + webRule.getRuleId() + "]");
      return false;
    }
    return true;
  }

  /**
   * Returns null when the rule does not fire, otherwise the discounts computed by calculateRule.
   * The lookup map built first uses the same key that calculateRule matches positions by: the
   * product code when useCode() is true, otherwise the product id's hash code.
   */
  public static TDaneObliczonePrzezRegule calculate(IWebLoyaltyDiscountRule webRule, ILoyaltyDiscountSetter receiptData,
          TPCLPruductUsedController controller, boolean operatorOnReceipt, IEventJournal journal) throws UdrException, ELoyaltyException {
    // przepakuj towary uczestniczące w regule do HashMap, w celu szybkiego wyszukiwania
    HashMap<String, TWebProductDiscountRule> rabatowaneMap = new HashMap<>();
    for (TWebProductDiscountRule product : webRule.getProductList()) {
      // A later rule product with the same key replaces an earlier one in this lookup map.
      rabatowaneMap.put(webRule.useCode() ? product.getProductCode() : product.getProductId().getHashCode(), product);
    }
    // pobierz towary z paragonu, które mogą uczestniczyć w regule
    ArrayList<TWebLoyalty.TProductPosition> productList = TPCLoyaltyRuleTools.prepareProductListFromTransactionTowaryPlusGratis(receiptData, controller, webRule.useCode(), rabatowaneMap);
    return calculateRule(webRule, productList, operatorOnReceipt, receiptData, controller);
  }

  private static TDaneObliczonePrzezRegule calculateRule(IWebLoyaltyDiscountRule webRule, ArrayList<TWebLoyalty.TProductPosition> productList,
          boolean operatorOnReceipt, ILoyaltyDiscountSetter receiptData, TPCLPruductUsedController controller) throws ELoyaltyException, UdrException {

    // Splitting a partly discounted position is allowed only when the receipt asks for it and an
    // operator is on the receipt; only the percentage branch reads this flag.
    boolean rozbic = receiptData.isSplitItemsByDiscountValue() && operatorOnReceipt;
    // Int1 equal to 1 selects the repeat counting, where one rule code can supply several triggers
    // in a pass. Int3 picks the discount kind: 0 percentage, 1 amount, 2 down to a value.
    boolean powtarzanie = webRule.getInt1() == 1;
    boolean kompensuj = webRule.getInt2() == 1;
    int rodzajRabatu = webRule.getInt3();
    boolean useCode = webRule.useCode();
    // Number2 is the quantity each gratis covers and Number1 is how many triggers are needed to
    // earn one gratis.
    INumber ilePromoCenaMaMiecKazdyGratis = webRule.getNumber2();
    INumber ileMusialemKupicZeobyWyzwolicGratis = webRule.getNumber1();
    ArrayList<TWebProductDiscountRule> rabatowaneList = webRule.getProductList();

    // All three maps are keyed by position code, and each value holds one TProductTG per matching
    // receipt position. The placement methods below mutate these same objects, which is how
    // consumed units stay consumed across passes.
    HashMap<String, ArrayList<TProductTG>> productToTriggerMap = new HashMap<>();
    HashMap<String, ArrayList<TProductTG>> productToDiscountMap = new HashMap<>();
    HashMap<String, ArrayList<TProductTG>> productToBonusMap = new HashMap<>();

    // Each position is compared with every rule entry, so a position matching two entries is added
    // once per match and may land in two maps.
    for (TWebLoyalty.TProductPosition productPosition : productList) {
      for (TWebProductDiscountRule rule : rabatowaneList) {
        String indeks = productPosition.code;
        if (useCode ? !indeks.equals(rule.getProductCode()) : !indeks.equals(rule.getProductId().getHashCode())) {
          continue;
        }
        // Type 0 always goes to the trigger map. Type 1 becomes a bonus only when
        // isItemPriceOpenOrOnlyDiscountFromCard is set, and is dropped otherwise. Type 2 goes to
        // the discount map when that flag is set and to the trigger map when it is not. Any other
        // type is ignored.
        switch (rule.getType()) {
          case 0:
            // Produkt wyzwalający
            addProductToMap(indeks, createProductTG(productPosition), productToTriggerMap);
            break;
          case 1:
            // Produkt dodatkowy
            if (productPosition.isItemPriceOpenOrOnlyDiscountFromCard) {
              addProductToMap(indeks, createProductTG(productPosition), productToBonusMap);
            }
            break;
          case 2:
            // Produkt wyzwalający / rabatowany
            if (productPosition.isItemPriceOpenOrOnlyDiscountFromCard) {
              addProductToMap(indeks, createProductTG(productPosition), productToDiscountMap);
            } else {
              addProductToMap(indeks, createProductTG(productPosition), productToTriggerMap);
            }
            break;
        }
      }
    }

    // jeśli nie ma produktów rabatowanych, a brakuje produktów dodatkowych lub wyzwalających, to nie wyzwolę
    if (productToDiscountMap.isEmpty()) {
      if (productToBonusMap.isEmpty()) {
        return null;
      } else if (productToTriggerMap.isEmpty()) {
        return null;
      }
    }

    ArrayList<TProductTG> triggerProductList;
    // razy counts the passes that both consumed triggers and placed a gratis; it becomes the
    // repeat count in the result.
    int razy = 0;
    // Each pass counts the triggers that are possible now, takes Number1 of them, and fills any
    // shortfall from discount-map positions. Example: Number1 2, trigger code A needs 1 unit with
    // 1 free, discount code B needs 1 with 3 free. The count for A alone is 1, below 2, and 1 + 3
    // >= 2, so one trigger is taken from A and one from B. Consumed units raise quantityUsed, so
    // the free stock shrinks until a pass breaks out. Units stay consumed even when no gratis
    // could be placed.
    if (powtarzanie) {
      while (true) {
        triggerProductList = new ArrayList<>();
        int isonwyzwalajac = sprawdzIleMozeszWyzwolicZPowtorzeniami(productToTriggerMap, webRule);
        if (isonwyzwalajac >= ileMusialemKupicZeobyWyzwolicGratis.asInt()) // wyzwalam tyle ile ustalilem
        {
          triggerProductList.addAll(ustawProduktDoWyzwoleniaZPowtorzeniami(productToTriggerMap, webRule, ileMusialemKupicZeobyWyzwolicGratis.asInt()));
        } else if (isonwyzwalajac + sprawdzIleMozeszWyzwolicZPowtorzeniami(productToDiscountMap, webRule) >= ileMusialemKupicZeobyWyzwolicGratis.asInt()) {
          // Produktów Wzyzwalajacych nie wystarcza - uzupełnie tą lukę produktami do rabatowania
          triggerProductList.addAll(ustawProduktDoWyzwoleniaZPowtorzeniami(productToTriggerMap, webRule, isonwyzwalajac));
          triggerProductList.addAll(ustawProduktDoWyzwoleniaZPowtorzeniami(productToDiscountMap, webRule, ileMusialemKupicZeobyWyzwolicGratis.asInt() - isonwyzwalajac));
        } else {
          break;
        }
        if (triggerProductList.size() > 0
                && ustawProduktDoZRabatowania(productToBonusMap, productToDiscountMap, ilePromoCenaMaMiecKazdyGratis).size() > 0) {
          razy++;
        }
      }
    } else {
      // Without repetition, a trigger is one rule code whose free units reach that code's required
      // quantity. Each code yields at most one trigger per pass; otherwise the pass runs as in the
      // repeat branch.
      while (true) {
        triggerProductList = new ArrayList<>();
        int isonwyzwalajac = sprawdzIleMozeszWyzwolicBezPowtorzen(productToTriggerMap, webRule);
        if (isonwyzwalajac >= ileMusialemKupicZeobyWyzwolicGratis.asInt()) // wyzwalam tyle ile ustalilem
        {
          triggerProductList.addAll(ustawProduktDoWyzwoleniaBezPowtorzen(productToTriggerMap, webRule, ileMusialemKupicZeobyWyzwolicGratis.asInt()));
        } else if (isonwyzwalajac + sprawdzIleMozeszWyzwolicBezPowtorzen(productToDiscountMap, webRule) >= ileMusialemKupicZeobyWyzwolicGratis.asInt()) {
          // Produktów Wzyzwalajacych nie wystarcza - uzupełnie tą lukę produktami do rabatowania
          triggerProductList.addAll(ustawProduktDoWyzwoleniaBezPowtorzen(productToTriggerMap, webRule, isonwyzwalajac));
          triggerProductList.addAll(ustawProduktDoWyzwoleniaBezPowtorzen(productToDiscountMap, webRule, ileMusialemKupicZeobyWyzwolicGratis.asInt() - isonwyzwalajac));
        } else {
          break;
        }

        if (triggerProductList.size() > 0
                && ustawProduktDoZRabatowania(productToBonusMap, productToDiscountMap, ilePromoCenaMaMiecKazdyGratis).size() > 0) {
          razy++;
        }
      }
    }
    // No pass placed a gratis, so the rule did not fire.
    if (razy == 0) {
      return null;
    }

    // Gratis positions are those with quantityToDiscount > 0, bonus positions first and then
    // discount-map positions; every discount kind below iterates this list.
    ArrayList<TProductTG> productToDiscountList = new ArrayList<>();
    productToDiscountList.addAll(getProduktDodatkowyList(productToBonusMap));
    productToDiscountList.addAll(getProduktDodatkowyList(productToDiscountMap));

    ArrayList<TRabatObliczonyPrzezRegule> wynik = new ArrayList<>();
    ArrayList<TPozycjaDoRabWyzw> pozycjePoUstawieniuRabatu = new ArrayList<>();

    // Trigger positions are reported with the whole quantity consumed by passes; positions no pass
    // touched are left out.
    for (ArrayList<TProductTG> productTGs : productToTriggerMap.values()) {
      for (TProductTG productTG : productTGs) {
        if (productTG.quantityUsed.isZero()) {
          continue;
        }
        TPozycjaDoRabWyzw wyzwalajaca = new TPozycjaDoRabWyzw(productTG.index, productTG.quantityUsed, productTG.uuid);
        pozycjePoUstawieniuRabatu.add(wyzwalajaca);
      }
    }
    for (ArrayList<TProductTG> productTGs : productToDiscountMap.values()) {
      for (TProductTG productTG : productTGs) {
        if (productTG.quantityUsed.isZero()) {
          continue;
        }
        // Discount-map positions report only the units used as triggers. Example: quantity 3,
        // quantityUsed 3, quantityToDiscount 1 gives 2 trigger units.
        INumber ilePozostaloDoRabatu = productTG.quantityUsed.subtract(productTG.quantityToDiscount);
        if (ilePozostaloDoRabatu.isPositive()) {
          TPozycjaDoRabWyzw wyzwalajacaIRabatowana = new TPozycjaDoRabWyzw(productTG.index, ilePozostaloDoRabatu, productTG.uuid);
          pozycjePoUstawieniuRabatu.add(wyzwalajacaIRabatowana);
        }
      }
    }

    // Compensation brings each gratis unit down to 0.01 and passes the sum of those cents to other
    // positions as a separate VALUE discount. Example: price 4.00 with 2 units discounted gives
    // costOneItem 7.98 and compensation 0.02.
    if (kompensuj) {
      INumber kompensacjaKosztaNaJednym = TNumbersFactory.ZERO;
      INumber kompensacjaKosztaNaWszystkich = TNumbersFactory.ZERO;
      INumber grosz = TNumbersFactory.createNumber("0.01");
      // Pomocnicze dane do rozliczenia kompensacji
      HashSet<Integer> produktRabatowanyUzytyDoReguly = new HashSet<>();
      for (TProductTG productTG : productToDiscountList) {
        INumber costOneItem = productTG.price.subtract(grosz).multiply(productTG.quantityToDiscount);
        INumber compensation = grosz.multiply(productTG.quantityToDiscount);
        kompensacjaKosztaNaJednym = kompensacjaKosztaNaJednym.add(costOneItem);
        kompensacjaKosztaNaWszystkich = kompensacjaKosztaNaWszystkich.add(compensation);
        produktRabatowanyUzytyDoReguly.add(productTG.index);
      }

      // Limit na którym mogę kompensować koszt towaru dodatkowego
      INumber maksymalnaWartoscKompensaty = getMaksymalnaWartoscKompensatyNaWyzwalajace(productToTriggerMap, produktRabatowanyUzytyDoReguly);
      // A fully discounted position keeps 0.01 per unit and adds those cents to
      // ilePrzebudowanoNaGratisie. A partly discounted position is discounted at full price and
      // adds nothing. Example: price 5.00 with all 2 units discounted gives 9.98 and 0.02
      // collected; quantity 3 with 2 discounted gives 10.00.
      if (maksymalnaWartoscKompensaty.isZero()) {
        // stwierdzam, że nie mam żadnego docellowego produktu do uwzględnienia kompensacji
        // zatem kompensuje koszt cenami gratisów
        INumber ilePrzebudowanoNaGratisie = TNumbersFactory.ZERO;
        for (TProductTG productTG : productToDiscountList) {
          INumber wartoscRabatu;
          if (productTG.quantity.compareTo(productTG.quantityToDiscount) == 0) {
            // Cała pozycja rabatowana - zostawiam 1 grosz na sztuce
            wartoscRabatu = productTG.price.subtract(grosz).multiply(productTG.quantityToDiscount);
            // Zapamiętuje ile przebudowałem aby potem rozdzielić na pozostałe pozycje
            ilePrzebudowanoNaGratisie = ilePrzebudowanoNaGratisie.add(grosz.multiply(productTG.quantityToDiscount));
          } else {
            // Część pozycji - rabat na pełną cenę
            wartoscRabatu = productTG.price.multiply(productTG.quantityToDiscount);
          }
          IDiscount discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, wartoscRabatu);
          TPozycjaDoRabWyzw pozycjaToDiscount = new TPozycjaDoRabWyzw(productTG.index, productTG.quantityToDiscount, productTG.uuid);
          ArrayList<TPozycjaDoRabWyzw> pozycjaToDiscountList = new ArrayList<>();
          pozycjaToDiscountList.add(pozycjaToDiscount);
          TRabatObliczonyPrzezRegule rabatObliczonyPrzezRegule = new TRabatObliczonyPrzezRegule(discount, pozycjaToDiscountList);
          wynik.add(rabatObliczonyPrzezRegule);
        }
        // Rozdzielam kompensację kosztów na nierabatowane pozycje rabatowanych towarów
        if (ilePrzebudowanoNaGratisie.isPositive()) {
          // The collected cents become one VALUE discount over discount-map positions that
          // received no gratis and whose index is not a gratis index. If none qualifies, the
          // discount is still added with an empty position list.
          ArrayList<TPozycjaDoRabWyzw> pozycjaDoWyzwoleniaList = new ArrayList<>();
          ArrayList<TProductTG> tmpProductToDiscountList = new ArrayList<>();
          for (ArrayList<TProductTG> productTGs : productToDiscountMap.values()) {
            for (TProductTG productTG : productTGs) {
              if (productTG.quantityToDiscount.isZero()) {
                tmpProductToDiscountList.add(productTG);
              }
            }
          }
          for (TProductTG productTG : tmpProductToDiscountList) {
            // Every entry here has zero quantityToDiscount, so this test reduces to the index not
            // being in produktRabatowanyUzytyDoReguly.
            if (!(produktRabatowanyUzytyDoReguly.contains(productTG.index) || (!productTG.quantityToDiscount.isZero()))) {
              TPozycjaDoRabWyzw pozycjaToDiscount = new TPozycjaDoRabWyzw(productTG.index, productTG.quantityToDiscount, productTG.uuid);
              pozycjaDoWyzwoleniaList.add(pozycjaToDiscount);
            }
          }
          IDiscount discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE,
                  ilePrzebudowanoNaGratisie);
          TRabatObliczonyPrzezRegule rabatObliczonyPrzezRegule = new TRabatObliczonyPrzezRegule(discount, pozycjaDoWyzwoleniaList);
          wynik.add(rabatObliczonyPrzezRegule);
        }

      } else {
        // A. TP Rabatowane
        for (TProductTG productTG : productToDiscountList) {
          // Each gratis position is discounted to 0.01 per discounted unit, whether or not the
          // whole position is covered.
          INumber wartoscRabatu = productTG.price.subtract(grosz).multiply(productTG.quantityToDiscount);
          IDiscount discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, wartoscRabatu);
          TPozycjaDoRabWyzw pozycjaToDiscount = new TPozycjaDoRabWyzw(productTG.index, productTG.quantityToDiscount, productTG.uuid);
          ArrayList<TPozycjaDoRabWyzw> pozycjaToDiscountList = new ArrayList<>();
          pozycjaToDiscountList.add(pozycjaToDiscount);
          TRabatObliczonyPrzezRegule rabatObliczonyPrzezRegule = new TRabatObliczonyPrzezRegule(discount, pozycjaToDiscountList);
          wynik.add(rabatObliczonyPrzezRegule);
        }

        // B. TP Wyzwalające
        ArrayList<TPozycjaDoRabWyzw> pozycjaDoWyzwoleniaList = new ArrayList<>();
        for (ArrayList<TProductTG> productTGs : productToTriggerMap.values()) {
          for (TProductTG productTG : productTGs) {
            // W metodzie getMaksymalnaWartoscKompensatyNaWyzwalajace,
            // licze tylko te towary, które nie wzięły udziału bezpośrednio w regule
            if (produktRabatowanyUzytyDoReguly.contains(productTG.index)) {
              // Odfiltrowuje tylko ilość wyzwalającą
              continue;
            }
            TPozycjaDoRabWyzw pozycjaToDiscount = new TPozycjaDoRabWyzw(productTG.index, productTG.quantityToDiscount, productTG.uuid);
            pozycjaDoWyzwoleniaList.add(pozycjaToDiscount);
          }
        }
        if (pozycjaDoWyzwoleniaList.size() > 0) {
          IDiscount discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE,
                  kompensacjaKosztaNaWszystkich);
          TRabatObliczonyPrzezRegule rabatObliczonyPrzezRegule = new TRabatObliczonyPrzezRegule(discount, pozycjaDoWyzwoleniaList);
          wynik.add(rabatObliczonyPrzezRegule);
        } else {
          // brak listy wyzwalającej (na paragonie przecena tylko gratis, ew. nie ma jej wcale)
          // Rozwiazanie - "doczepiam" rabat do nierabatowanych pozycji produktów rabatowanych
          ArrayList<TPozycjaDoRabWyzw> pozycjaDoWyzwoleniaList2 = new ArrayList<>();
          ArrayList<TProductTG> tmpProductToDiscountList = new ArrayList<>();
          for (ArrayList<TProductTG> productTGs : productToDiscountMap.values()) {
            for (TProductTG productTG : productTGs) {
              if (productTG.quantityToDiscount.isZero()) {
                tmpProductToDiscountList.add(productTG);
              }
            }
          }
          for (TProductTG productTG : tmpProductToDiscountList) {
            if (produktRabatowanyUzytyDoReguly.contains(productTG.index)) {
              continue;
            }
            if (!productTG.quantityToDiscount.isZero()) {
              continue;
            }
            TPozycjaDoRabWyzw pozycjaToDiscount = new TPozycjaDoRabWyzw(productTG.index, productTG.quantityToDiscount, productTG.uuid);
            pozycjaDoWyzwoleniaList2.add(pozycjaToDiscount);
          }
          IDiscount discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE,
                  kompensacjaKosztaNaWszystkich);
          TRabatObliczonyPrzezRegule rabatObliczonyPrzezRegule = new TRabatObliczonyPrzezRegule(discount, pozycjaDoWyzwoleniaList2);
          wynik.add(rabatObliczonyPrzezRegule);
        }

      }
    } else if (rodzajRabatu == 0) {
      // RodzajRabatu = %
      for (TProductTG productTG : productToDiscountList) {
        // routemTen is true when only part of the position gets the gratis; the rule product's
        // price field holds the percentage.
        boolean routemTen = productTG.quantityToDiscount.compareTo(productTG.quantity) != 0;
        // Without splitting, a partial position gets a VALUE discount. Example: price 3.99 and 15
        // percent give 59.85 / 100 = 0.5985, rounded down to 0.59 per unit, so 2 units get 1.18.
        if (routemTen && !rozbic) {
          // Rabat % na części pozycji - zamieniony na kwotę (zaokrąglenie w dół do 2 miejsc)
          INumber rabatNaSztuce = productTG.price.multiply(webRule.getProductByCode(productTG.code).getPrice())
                  .divide(TNumbersFactory.HUNDRED, 2, INumber.ROUNDING_MODE.DOWN);
          INumber kwotaDoRabatu = rabatNaSztuce.multiply(productTG.quantityToDiscount);

          // ustaw rabat
          ArrayList<TPozycjaDoRabWyzw> pozycjaToDiscountList = new ArrayList<>();
          pozycjaToDiscountList.add(new TPozycjaDoRabWyzw(productTG.index, productTG.quantityToDiscount, productTG.uuid));
          TRabatObliczonyPrzezRegule rabatObliczonyPrzezRegule = new TRabatObliczonyPrzezRegule(TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, kwotaDoRabatu), pozycjaToDiscountList);
          wynik.add(rabatObliczonyPrzezRegule);

        } else {
          // Rabat w procentach
          INumber procentRabatu = webRule.getProductByCode(productTG.code).getPrice();

          // ustaw rabat
          ArrayList<TPozycjaDoRabWyzw> pozycjaToDiscountList = new ArrayList<>();
          pozycjaToDiscountList.add(new TPozycjaDoRabWyzw(productTG.index, productTG.quantityToDiscount, productTG.uuid));
          TRabatObliczonyPrzezRegule rabatObliczonyPrzezRegule = new TRabatObliczonyPrzezRegule(TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, procentRabatu), pozycjaToDiscountList);
          // When splitting is allowed, the discounted quantity is passed on so the position can be
          // split before the RATE discount applies to that part.
          if (routemTen && rozbic) {
            rabatObliczonyPrzezRegule.setIloscDoRozbicia(productTG.quantityToDiscount);
          }
          wynik.add(rabatObliczonyPrzezRegule);
        }
      }
    } else if (rodzajRabatu == 1) {
      // Kwotowy
      for (TProductTG productTG : productToDiscountList) {
        // The rule product's price is the amount off per unit. Example: 2.50 with 3 units
        // discounted gives 7.50.
        INumber wartoscRabatu = webRule.getProductByCode(productTG.code).getPrice().multiply(productTG.quantityToDiscount);
        TPozycjaDoRabWyzw pozycjaToDiscount = new TPozycjaDoRabWyzw(productTG.index, productTG.quantityToDiscount, productTG.uuid);
        ArrayList<TPozycjaDoRabWyzw> pozycjaToDiscountList = new ArrayList<>();
        pozycjaToDiscountList.add(pozycjaToDiscount);
        TRabatObliczonyPrzezRegule rabatObliczonyPrzezRegule = new TRabatObliczonyPrzezRegule(TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, wartoscRabatu), pozycjaToDiscountList);
        wynik.add(rabatObliczonyPrzezRegule);
      }
    } else if (rodzajRabatu == 2) {
      // Do wartości
      for (TProductTG productTG : productToDiscountList) {
        // The rule product's price is the target unit price. Example: price 10.00, target 1.00 and
        // 2 units give (10.00 - 1.00) * 2 = 18.00. A target above the price would make the value
        // negative.
        INumber wartoscDoRabatu = webRule.getProductByCode(productTG.code).getPrice();
        INumber wartoscRabatu = productTG.price.subtract(wartoscDoRabatu).multiply(productTG.quantityToDiscount);
        TPozycjaDoRabWyzw pozycjaToDiscount = new TPozycjaDoRabWyzw(productTG.index, productTG.quantityToDiscount, productTG.uuid);
        ArrayList<TPozycjaDoRabWyzw> pozycjaToDiscountList = new ArrayList<>();
        pozycjaToDiscountList.add(pozycjaToDiscount);
        TRabatObliczonyPrzezRegule rabatObliczonyPrzezRegule = new TRabatObliczonyPrzezRegule(TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, wartoscRabatu), pozycjaToDiscountList);
        wynik.add(rabatObliczonyPrzezRegule);
      }
    }
    // Returns the discounts, the positions consumed as triggers, and the pass count; the last
    // argument is always 0 here.
    return new TDaneObliczonePrzezRegule(wynik, pozycjePoUstawieniuRabatu, razy, 0);
  }

  /**
   * Filters the given map down to positions that received at least one gratis unit, in the map's
   * iteration order.
   */
  private static ArrayList<TProductTG> getProduktDodatkowyList(HashMap<String, ArrayList<TProductTG>> productToDiscountMap) {
    ArrayList<TProductTG> productDodatkowyList = new ArrayList<>();
    for (ArrayList<TProductTG> productTGs : productToDiscountMap.values()) {
      for (TProductTG productTG : productTGs) {
        if (productTG.quantityToDiscount.isPositive()) {
          productDodatkowyList.add(productTG);
        }
      }
    }
    return productDodatkowyList;
  }

  /**
   * Sums (price - 0.01) * quantity over trigger positions outside the gratis indexes. Example: one
   * position at 2.00 with quantity 3 gives 5.97. calculateRule only tests whether the sum is zero.
   */
  private static INumber getMaksymalnaWartoscKompensatyNaWyzwalajace(HashMap<String, ArrayList<TProductTG>> productToTriggerMap, HashSet<Integer> produktRabatowanyUzytyDoReguly) {
    INumber maxKompensata = TNumbersFactory.ZERO;
    for (ArrayList<TProductTG> productTGs : productToTriggerMap.values()) {
      for (TProductTG productTG : productTGs) {
        if (produktRabatowanyUzytyDoReguly.contains(productTG.index)) {
          // Pomijam pozycje, na których ustawiono rabat
          continue;
        }
        // Liczymy max możliwa kompensacje
        maxKompensata = maxKompensata.add(
                productTG.price.subtract(TNumbersFactory.createNumber("0.01")).multiply(productTG.quantity)
        );
      }
    }
    return maxKompensata;
  }

  /**
   * Prints each TProductTG's counters to standard output when the list is not empty.
   */
  private static void debug(ArrayList<TProductTG> productToDiscountList) {
    if (productToDiscountList.size() > 0) {
      System.out.println("productToDiscountList");
      for (TProductTG o : productToDiscountList) {
        o.debug();
      }
    }
  }

  /**
   * Prints info as a heading and then every position in the map, when the map is not empty.
   */
  private static void debug(HashMap<String, ArrayList<TProductTG>> productToTriggerList, String info) {
    if (productToTriggerList.size() > 0) {
      System.out.println(info);
      for (ArrayList<TProductTG> productTGs : productToTriggerList.values()) {
        for (TProductTG productTG : productTGs) {
          productTG.debug();
        }
      }
    }
  }

  /**
   * For each code, divides its free units (quantity minus quantityUsed, summed over its positions)
   * by the code's required quantity and adds the integer quotient. Example: code A needs 2 with 5
   * free gives 2, code B needs 3 with 3 free gives 1, so the result is 3. It reads state and
   * changes nothing.
   */
  private static int sprawdzIleMozeszWyzwolicZPowtorzeniami(HashMap<String, ArrayList<TProductTG>> productToTriggerMap, IWebLoyaltyDiscountRule rule) {
    int sumaOdGory = 0;
    // Podzial na poszczegolne produkty
    for (Map.Entry<String, ArrayList<TProductTG>> produkty : productToTriggerMap.entrySet()) {
      String ean13 = produkty.getKey();
      ArrayList<TProductTG> productTGFromList = produkty.getValue();
      INumber ileMusialemZebyWyzwolic = rule.getProductByCode(ean13).getQuantity();

      INumber isLacznie = TNumbersFactory.ZERO;
      for (TProductTG productTG : productTGFromList) {
        INumber wolneNaProduktach = productTG.quantity.subtract(productTG.quantityUsed);
        isLacznie = isLacznie.add(wolneNaProduktach);
      }

      INumber opowtarzaniuc = isLacznie;
      INumber wyznaczyl[] = opowtarzaniuc.divideAndRemainder(ileMusialemZebyWyzwolic);
      INumber naPowtorze = wyznaczyl[0]; // ile moge powtorzyc w jednym powtorzeniu ...
      sumaOdGory += naPowtorze.asInt();
    }

    return sumaOdGory;
  }

  /**
   * Counts the codes whose free units reach their required quantity, so each code adds at most 1.
   * Example: A needs 2 with 5 free, B needs 3 with 2 free, so the result is 1. It changes nothing.
   */
  private static int sprawdzIleMozeszWyzwolicBezPowtorzen(HashMap<String, ArrayList<TProductTG>> productToTriggerMap, IWebLoyaltyDiscountRule rule) {
    int sumaOdGory = 0;
    // Podzial na poszczegolne produkty
    for (Map.Entry<String, ArrayList<TProductTG>> produkty : productToTriggerMap.entrySet()) {
      String ean13 = produkty.getKey();
      ArrayList<TProductTG> productTGFromList = produkty.getValue();
      INumber ileMusialemZebyWyzwolic = rule.getProductByCode(ean13).getQuantity();

      INumber isLacznie = TNumbersFactory.ZERO;
      for (TProductTG productTG : productTGFromList) {
        INumber wolneNaProduktach = productTG.quantity.subtract(productTG.quantityUsed);
        isLacznie = isLacznie.add(wolneNaProduktach);
      }

      if (isLacznie.compareTo(ileMusialemZebyWyzwolic) >= 0) {
        sumaOdGory++;
      }
    }

    return sumaOdGory;
  }

  /**
   * Consumes up to ileTrzebaWyzwolic triggers by raising quantityUsed on the map's own objects,
   * and returns copies that calculateRule only counts. Codes are visited in HashMap iteration
   * order, not receipt order.
   */
  private static ArrayList<TProductTG> ustawProduktDoWyzwoleniaZPowtorzeniami(
          HashMap<String, ArrayList<TProductTG>> productToTriggerMap,
          IWebLoyaltyDiscountRule rule,
          int ileTrzebaWyzwolic) {
    ArrayList<TProductTG> produktyUzyteDoReguly = new ArrayList<>();
    int iloscSztukWyzwolen = 0;
    // Podzial na poszczegolne produkty
    for (Map.Entry<String, ArrayList<TProductTG>> produkty : productToTriggerMap.entrySet()) {
      String ean13 = produkty.getKey();
      ArrayList<TProductTG> productTGFromList = produkty.getValue();
      INumber isLacznie = TNumbersFactory.ZERO;
      for (TProductTG productTG : productTGFromList) {
        INumber wolneNaProduktach = productTG.quantity.subtract(productTG.quantityUsed);
        isLacznie = isLacznie.add(wolneNaProduktach);
      }
      INumber ileMusialemZebyWyzwolic = rule.getProductByCode(ean13).getQuantity();
      INumber wyznaczyl[] = isLacznie.divideAndRemainder(ileMusialemZebyWyzwolic);
      int naPowtorze = wyznaczyl[0].asInt(); // ile moge powtorzyc w jednym powtorzeniu ...

      if (naPowtorze == 0) {
        // nie wyzwolę z tego produktu nic
        continue;
      }

      int ileWyzwolilem = 0;
      // Caps the last code's share at what is still needed. Example: 3 needed, code A gives 2,
      // then code B could give 4 but only 3 - 2 = 1 is taken.
      if (iloscSztukWyzwolen + naPowtorze >= ileTrzebaWyzwolic) {
        // Ostatnie wyzwolenie
        ileWyzwolilem = ileTrzebaWyzwolic - iloscSztukWyzwolen;
        iloscSztukWyzwolen += ileWyzwolilem;
      } else {
        ileWyzwolilem = naPowtorze;
        iloscSztukWyzwolen += ileWyzwolilem;
      }

      // przepakuj do/na produkty wyzwalające
      INumber quantityUsedTab[] = new INumber[]{TNumbersFactory.createNumber(ileWyzwolilem)};
      // The units to consume are the triggers taken multiplied by the required units per trigger.
      // Example: 2 triggers at 2 units each take 4 units.
      INumber quantityUsed = quantityUsedTab[0].multiply(ileMusialemZebyWyzwolic);
      for (TProductTG productTG : productTGFromList) {
        // Fully consumed positions are skipped; units are taken from positions in list order until
        // quantityUsed reaches zero.
        if (productTG.quantity.compareTo(productTG.quantityUsed) != 0) { // zabezpieczenie ...
          TProductTG productTGWyzwalajacy = productTG.copyWithoutQuantityUsedDiscount();
          // ilość aktualna wolna z produktu ...
          INumber roznica = (productTG.quantity.subtract(productTG.quantityUsed));

          // wyznaczenie ile jestem w stanie wykorzystać z produktu
          if (roznica.compareTo(quantityUsed) >= 0) {
            // wystarczy to jeden produkt (i nie potrzebuję robić iteracji po piewszej tablicy)
            productTG.quantityUsed = productTG.quantityUsed.add(quantityUsed);
            quantityUsed = TNumbersFactory.ZERO;
            productTGWyzwalajacy.quantityUsed = quantityUsed;
          } else {
            quantityUsed = quantityUsed.subtract(roznica);
            productTG.quantityUsed = productTG.quantity;
            productTGWyzwalajacy.quantityUsed = productTG.quantity;
          }
          produktyUzyteDoReguly.add(productTGWyzwalajacy);
          if (quantityUsed.isZero()) {
            break;
          }

        }
      }
      // Stops at the first code that brings the count to the requested number.
      if (iloscSztukWyzwolen >= ileTrzebaWyzwolic) {
        break;
      } // wyzwalam tyle ile ustalilem
    }

    return produktyUzyteDoReguly;
  }

  /**
   * Takes one trigger from each code that has enough free units, consuming exactly that code's
   * required quantity, and stops once ileTrzebaWyzwolic codes have been used. Example: 2 needed, A
   * needs 3 with 4 free, B needs 1 with 1 free; A is left with 1 free and B with 0.
   */
  private static ArrayList<TProductTG> ustawProduktDoWyzwoleniaBezPowtorzen(
          HashMap<String, ArrayList<TProductTG>> productToTriggerMap,
          IWebLoyaltyDiscountRule rule,
          int ileTrzebaWyzwolic) {
    ArrayList<TProductTG> produktyUzyteDoReguly = new ArrayList<>();
    int iloscSztukWyzwolen = 0;
    // Podzial na poszczegolne produkty
    for (Map.Entry<String, ArrayList<TProductTG>> produkty : productToTriggerMap.entrySet()) {
      String ean13 = produkty.getKey();
      ArrayList<TProductTG> productTGFromList = produkty.getValue();
      INumber isLacznie = TNumbersFactory.ZERO;
      for (TProductTG productTG : productTGFromList) {
        INumber wolneNaProduktach = productTG.quantity.subtract(productTG.quantityUsed);
        isLacznie = isLacznie.add(wolneNaProduktach);
      }
      INumber ileMusialemZebyWyzwolic = rule.getProductByCode(ean13).getQuantity();

      if (isLacznie.compareTo(ileMusialemZebyWyzwolic) < 0) {
        // nie wyzwolę z tego produktu nic
        continue;
      }

      // The one-element array holds the units still to take for this code and is reduced as
      // positions are drawn down.
      INumber quantityUsedTab[] = new INumber[]{ileMusialemZebyWyzwolic};
      for (TProductTG productTG : productTGFromList) {
        if (productTG.quantity.compareTo(productTG.quantityUsed) != 0) { // zabezpieczenie ...
          TProductTG productTGWyzwalajacy = productTG.copyWithoutQuantityUsedDiscount();
          // ilość aktualna wolna z produktu ...
          INumber roznica = (productTG.quantity.subtract(productTG.quantityUsed));
          // wyznaczenie ile jestem w stanie wykorzystać z produktu
          if (roznica.compareTo(quantityUsedTab[0]) >= 0) {
            // wystarczy to jeden produkt (i nie potrzebuję robić iteracji po piewszej tablicy)
            productTG.quantityUsed = productTG.quantityUsed.add(quantityUsedTab[0]);
            quantityUsedTab[0] = TNumbersFactory.ZERO;
            productTGWyzwalajacy.quantityUsed = quantityUsedTab[0];
          } else {
            productTG.quantityUsed = productTG.quantityUsed.add(roznica);
            quantityUsedTab[0] = quantityUsedTab[0].subtract(roznica);
            productTGWyzwalajacy.quantityUsed = roznica;
          }
          produktyUzyteDoReguly.add(productTGWyzwalajacy);
          if (quantityUsedTab[0].isZero()) {
            // wyliczona ilość jest wystarczająca
            break;
          }
        }
      }
      // Counted after the position loop, so a code that passed the free-units test above counts as
      // one trigger.
      iloscSztukWyzwolen++;
      if (iloscSztukWyzwolen == ileTrzebaWyzwolic) {
        break;
      } // wyzwalam tyle ile ustalilem
    }
    return produktyUzyteDoReguly;
  }

  /**
   * Rozmieszcza ilość gratisu najpierw na towarach dodatkowych, a w dalszej kolejności na towarach rabatowanych.
   *
   * @param productToBonusMap towary dodatkowe
   * @param productToDiscountMap towary wyzwalające / rabatowane
   * @param ileMaMiecKazdyProduktDodatkowy ile ilosci# ma miec kazdy gratis
   * @return kopie pozycji, na których rozmieszczono gratis
   */
  private static ArrayList<TProductTG> ustawProduktDoZRabatowania(
          HashMap<String, ArrayList<TProductTG>> productToBonusMap,
          HashMap<String, ArrayList<TProductTG>> productToDiscountMap,
          INumber ileMaMiecKazdyProduktDodatkowy) {
    // Returns an empty list when nothing was placed; calculateRule counts a pass when the list is
    // non-empty, even if the full quantity could not be placed. The copies in the list are only
    // counted, while the counters change on the map's own objects. Example: gratis quantity 2 with
    // bonus positions at 3.00 x1 and 5.00 x3. No quantity equals 2, so the greedy pass uses the
    // one unit at 3.00 and then one at 5.00.
    ArrayList<TProductTG> whereWeDiscountList = new ArrayList<>();
    // Najpierw ustawiam rabaty TP_Dodatkowe, dopiero potem TP_Rabatowane
    ArrayList<TProductTG> productTGList = new ArrayList<>();
    for (ArrayList<TProductTG> productTGs : productToBonusMap.values()) {
      productTGList.addAll(productTGs);
    }

    // zrob sortowanie po cenie
    Collections.sort(productTGList, new TComparator());

    // The bonus list is now sorted cheapest first, because TComparator orders by price.
    // wartoscDoRozmiescienia is the gratis quantity still to place.
    INumber wartoscDoRozmiescienia = TNumbersFactory.createNumber(ileMaMiecKazdyProduktDodatkowy);

    // Jeśli mam towar równy tyle co mam rozmieścić na 1 gratisie, to nie dzielę
    // i nie rozbijam
    for (TProductTG productTG : productTGList) { // TP_Dodatkowe
      // The first pass looks for an untouched bonus position whose quantity equals the whole
      // gratis quantity and takes it, so the gratis is not split when one position fits exactly.
      if (productTG.quantity.compareTo(productTG.quantityUsed) == 0) {
        // Wyzwolenie z tego produktu już zostało wykonane
        continue;
      }

      // 1. Czy w ogóle rabat będzie ustawiony na produkcie ???
      if (!productTG.quantityUsed.isZero() || productTG.quantity.compareTo(wartoscDoRozmiescienia) != 0) {
        continue;
      }

      productTG.quantityUsed = productTG.quantityUsed.add(wartoscDoRozmiescienia);
      productTG.quantityToDiscount = productTG.quantityToDiscount.add(wartoscDoRozmiescienia);
      TProductTG forWyzwaleniePunktowList = productTG.copyWithoutQuantityUsedDiscount();
      forWyzwaleniePunktowList.quantityUsed = wartoscDoRozmiescienia;
      whereWeDiscountList.add(forWyzwaleniePunktowList);
      return whereWeDiscountList;
    }

    // dopiero zaczynam rozmieszczac
    for (TProductTG productTG : productTGList) { // TP_Dodatkowe
      // The greedy pass runs from the cheapest bonus position, taking its free units until the
      // remaining quantity reaches zero.
      if (productTG.quantity.compareTo(productTG.quantityUsed) == 0) {
        // Wyzwolenie z tego produktu już zostało wykonane
        continue;
      }

      TProductTG forWyzwaleniePunktowList = productTG.copyWithoutQuantityUsedDiscount();
      // ilość aktualna wolna z produktu ...
      INumber roznica = (productTG.quantity.subtract(productTG.quantityUsed));

      // wyznaczenie ile jestem w stanie wykorzystać z produktu
      if (roznica.compareTo(wartoscDoRozmiescienia) >= 0) {
        // wystarczy to jeden produkt (i nie potrzebuję robić iteracji po piewszej tablicy)
        productTG.quantityUsed = productTG.quantityUsed.add(wartoscDoRozmiescienia);
        productTG.quantityToDiscount = productTG.quantityToDiscount.add(wartoscDoRozmiescienia);
        wartoscDoRozmiescienia = TNumbersFactory.ZERO;
        forWyzwaleniePunktowList.quantityUsed = wartoscDoRozmiescienia;
      } else {
        wartoscDoRozmiescienia = wartoscDoRozmiescienia.subtract(roznica);
        productTG.quantityUsed = productTG.quantity;
        productTG.quantityToDiscount = productTG.quantityToDiscount.add(roznica);
        forWyzwaleniePunktowList.quantityUsed = roznica;
      }
      whereWeDiscountList.add(forWyzwaleniePunktowList);
      if (wartoscDoRozmiescienia.isZero()) {
        return whereWeDiscountList;
      }
    }

    // TP_Rabatowane
    ArrayList<TProductTG> tmpProductList = new ArrayList<>();
    for (ArrayList<TProductTG> productTGs : productToDiscountMap.values()) { // TP_Rabatowane
      tmpProductList.addAll(productTGs);
    }

    // The exact-match search over discount-map positions runs only when no gratis unit went onto a
    // bonus position. Discount-map positions are not sorted by price.
    if (wartoscDoRozmiescienia.compareTo(ileMaMiecKazdyProduktDodatkowy) == 0) {

      for (TProductTG productTG : tmpProductList) { // TP_Rabatowane
        if (productTG.quantity.compareTo(productTG.quantityUsed) == 0) {
          // Wyzwolenie z tego produktu już zostało wykonane
          continue;
        }

        // 1. Czy w ogóle rabat będzie ustawiony na produkcie ???
        if (!productTG.quantityUsed.isZero() || productTG.quantity.compareTo(wartoscDoRozmiescienia) != 0) {
          continue;
        }

        productTG.quantityUsed = productTG.quantityUsed.add(wartoscDoRozmiescienia);
        productTG.quantityToDiscount = productTG.quantityToDiscount.add(wartoscDoRozmiescienia);
        TProductTG forWyzwaleniePunktowList = productTG.copyWithoutQuantityUsedDiscount();
        forWyzwaleniePunktowList.quantityUsed = wartoscDoRozmiescienia;
        whereWeDiscountList.add(forWyzwaleniePunktowList);
        return whereWeDiscountList;
      }
    }

    // This greedy pass over discount-map positions sets roznica to zero when one position covers
    // the rest, which ends the method; otherwise it keeps drawing positions.
    for (TProductTG productTG : tmpProductList) { // TP_Rabatowane
      if (productTG.quantity.compareTo(productTG.quantityUsed) == 0) {
        // Wyzwolenie z tego produktu już zostało wykonane
        continue;
      }

      TProductTG forWyzwaleniePunktowList = productTG.copyWithoutQuantityUsedDiscount();
      // ilość aktualna wolna z produktu ...
      INumber roznica = (productTG.quantity.subtract(productTG.quantityUsed));

      // wyznaczenie ile jestem w stanie wykorzystać z produktu
      if (roznica.compareTo(wartoscDoRozmiescienia) >= 0) {
        // wystarczy to jeden produkt (i nie potrzebuję robić iteracji po piewszej tablicy)
        productTG.quantityUsed = productTG.quantityUsed.add(wartoscDoRozmiescienia);
        productTG.quantityToDiscount = productTG.quantityToDiscount.add(wartoscDoRozmiescienia);
        roznica = TNumbersFactory.ZERO;
        forWyzwaleniePunktowList.quantityUsed = wartoscDoRozmiescienia;
      } else {
        wartoscDoRozmiescienia = wartoscDoRozmiescienia.subtract(roznica);
        productTG.quantityUsed = productTG.quantity;
        productTG.quantityToDiscount = productTG.quantityToDiscount.add(roznica);
        forWyzwaleniePunktowList.quantityUsed = roznica;
      }
      whereWeDiscountList.add(forWyzwaleniePunktowList);

      if (roznica.isZero()) {
        return whereWeDiscountList;
      }
    }
    return whereWeDiscountList;
  }

  /**
   * Appends the position to the list under indeks and creates the list on first use, so several
   * receipt positions with one code share a key.
   */
  private static void addProductToMap(String indeks, TProductTG productTG, HashMap<String, ArrayList<TProductTG>> singleMap) {
    ArrayList<TProductTG> productTGs = new ArrayList<>();
    if (singleMap.get(indeks) != null) {
      productTGs = singleMap.get(indeks);
    }
    productTGs.add(productTG);
    singleMap.put(indeks, productTGs);
  }

  /**
   * Copies code, receipt index, quantity, price and uuid from the receipt position; both counters
   * start at zero.
   */
  private static TProductTG createProductTG(TWebLoyalty.TProductPosition productPosition) {
    TProductTG productTG = new TProductTG(productPosition.code, productPosition.indexOnReceipt, productPosition.quantity, productPosition.price, productPosition.uuid);
    return productTG;
  }

  /**
   * Orders ascending by price. Collections.sort is stable, so positions with equal prices keep
   * their map order.
   */
  private static class TComparator implements Comparator<TProductTG> {

    @Override
    public int compare(TProductTG o1, TProductTG o2
    ) {
      return o1.price.compareTo(o2.price);
    }
  }

  /**
   * One receipt position's state within this rule. Both counters are only raised, and by at most
   * the free units, so quantityToDiscount <= quantityUsed <= quantity holds throughout.
   */
  private static class TProductTG {

    /**
     * The receipt index, which the gratis index set and the TPozycjaDoRabWyzw entries use to name
     * the position.
     */
    int index = 0;
    String code = "";
    INumber quantity = TNumbersFactory.ZERO;
    INumber quantityUsed = TNumbersFactory.ZERO; // ile produktów nadałem już reguły
    INumber quantityToDiscount = TNumbersFactory.ZERO; // ile produktów nadałem rabat
    INumber price = TNumbersFactory.ZERO;
    UUID uuid;

    public TProductTG(String code, int index, INumber quantity, INumber price, UUID uuid) {
      this.code = code;
      this.index = index;
      this.quantity = quantity;
      this.price = price;
      this.uuid = uuid;
    }

    public TProductTG() {
    }

    /**
     * Returns a copy of code, quantity and price with both counters at zero; index and uuid stay
     * at their defaults. The placement methods then set the copy's quantityUsed, and callers only
     * count the copies.
     */
    public TProductTG copyWithoutQuantityUsedDiscount() {
      TProductTG copyProduct = new TProductTG();
      copyProduct.code = new String(this.code);
      copyProduct.quantity = TNumbersFactory.createNumber(this.quantity);
      copyProduct.quantityUsed = TNumbersFactory.ZERO;
      copyProduct.quantityToDiscount = TNumbersFactory.ZERO;
      copyProduct.price = TNumbersFactory.createNumber(this.price);
      return copyProduct;
    }

    /**
     * Prints the receipt index and the three quantities to standard output, followed by a blank
     * line.
     */
    private void debug() {
      System.out.println("  index              = " + this.index);
      System.out.println("  quantity           = " + this.quantity);
      System.out.println("  quantityUsed       = " + this.quantityUsed);
      System.out.println("  quantityToDiscount = " + this.quantityToDiscount);
      System.out.println();
    }
  }
}
