/*
 * Computes the 'goods plus gift' loyalty rule for one sale. calculate matches receipt lines
 * against the rule's products, sorts them into trigger, gift and extra products, and builds sets
 * of trigger units plus discounted units. A set sharing no receipt line with another set is
 * discounted on its own; overlapping sets either get one shared percentage per line or have their
 * value discounts pooled per product and split back per set. With compensation, the value left on
 * the discounted lines after their discount is also taken off trigger lines. Discounts are written
 * into aSaleInfo, used lines get zero available quantity in aSaleController, and one description
 * per set is returned.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reguła 'Towary + gratis': z pozycji paragonu budowane są zestawy (pozycje wyzwalające + pozycje rabatowane),
 * a na pozycje rabatowane nakładany jest rabat zależny od rodzaju pomniejszenia zdefiniowanego w regule.
 */
class TRuleTowaryPlusGratisBezRozbijania {
    

    /**
     * Validates a rule before calculation and logs the reason for each rejection with the rule id.
     * number1 is the count of trigger entries a set needs and number2 the discounted quantity
     * collected per set, so with either missing or zero no set could be formed. An empty product
     * list can match no receipt line, which is only a warning rather than a severe error.
     */
    public static boolean check(IWebLoyaltyDiscountRule rule, IEventJournal aEventJournal) {
        if (rule.getNumber1() == null || rule.getNumber1().isZero() || rule.getNumber2() == null || rule.getNumber2().isZero()) {
            aEventJournal.logEvent(Level.SEVERE, "Błędna definicja reguły o id = " + rule.getRuleId());
            return false;
        }
        if (rule.getProductList().size() == 0) {
            aEventJournal.logEvent(Level.WARNING, "Brak zdefiniowanych towarów dla reguły o id: " + rule.getRuleId());
            return false;
        }


        // int3 selects how discounted lines are reduced in calculateRule: 0 reads rulePrice as a
        // percentage, 1 as a value taken off per unit, 2 as the unit price after the discount.
        int rodzajPomniejszeniaPoz = rule.getInt3();
        boolean kompensuj = rule.getInt2() == 1;//czy kompensować różnice między sumami pozycji

        // Compensation together with the percentage kind is refused here; calculateRule replaces
        // kind 0 by kind 1 whenever int2 is 1, so a percentage in the definition would otherwise
        // be read as a value per unit.
        if (kompensuj && rodzajPomniejszeniaPoz == 0) {
            aEventJournal.logEvent(Level.SEVERE, "Od wersji 7.5.60.0 reguła towary plus gratis nie obsługuje rabatów procentowych z kompensacją niezerowej ceny (zmień rodzaju rabatu w definicji reguły). Pominięta zostaje reguła [" + rule.getRuleId() + "]");
            return false;
        }

        return true;
    }

    /**
     * metoda oblicza regułę 'Towary + Gratis'
     *
     * @param aRule definicja reguły do przeliczenia
     * @param aSaleInfo informacje o paragonie
     * @param aSaleController dane nt. użycia produktów na paragonie
     * @param rozbijaj czy dopuszczalne jest rozbijanie pozycji po kwocie rabatu
     * @param aEventJournal dziennik zdarzeń
     * @return obliczona reguła
     * @throws UdrException
     * @throws ELoyaltyException
     */
    public static TLoyaltyRuleCalculated calculate(IWebLoyaltyDiscountRule aRule, ILoyaltyDiscountSetter aSaleInfo, TPCLPruductUsedController aSaleController, boolean rozbijaj, IEventJournal aEventJournal) throws UdrException, ELoyaltyException {

        //w tej regule wykorzystywany jest hashcode calkowity
        HashMap<Object, TWebProductDiscountRule> productList = new HashMap<>();
        for (TWebProductDiscountRule product : aRule.getProductList()) {
            productList.put(aRule.useCode() == true ? product.getProductCode() : product.getProductId().getHashCode(), product);
        }

        TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType poprzedniTypPrzeliczenia = null;

        // Splitting lines by discount value needs both the sale's own setting and the caller's
        // rozbijaj; the combined flag is what calculateRule receives as rozbijaj.
        boolean splitItemsByDiscountValueAllow = aSaleInfo.isSplitItemsByDiscountValue() && rozbijaj;
        TLoyaltyRuleCalculated ruleTowaryPlusGratisDescList = calculateRule(aRule, aSaleInfo, aSaleController, aEventJournal, splitItemsByDiscountValueAllow, splitItemsByDiscountValueAllow && poprzedniTypPrzeliczenia == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ);

        if (ruleTowaryPlusGratisDescList.getCalculatedType() == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO) {
            return ruleTowaryPlusGratisDescList;
        } else {
            return ruleTowaryPlusGratisDescList;
        }
    }

    /**
     * Runs the rule once over the current receipt state: collects matching lines, builds sets with
     * pobierzZestaw, splits them into separate and overlapping sets, applies discounts and
     * compensation to aSaleInfo, and finally builds one description per set. Returns an empty
     * TLoyaltyRuleCalculated when the receipt holds nothing to discount or no complete set can be
     * formed, before any discount is applied.
     */
    private static TLoyaltyRuleCalculated calculateRule(IWebLoyaltyDiscountRule aRule, ILoyaltyDiscountSetter aSaleInfo, final TPCLPruductUsedController aSaleController, IEventJournal aEventJournal, boolean rozbijaj, boolean czyPrzerozbijac) throws ELoyaltyException, UdrException {
        ArrayList discountList = new ArrayList<>();
        // When int1 is 1, pobierzZestaw takes triggers one unit at a time instead of the rule
        // quantity of each trigger product.
        boolean gratisCalyKoszyk = aRule.getInt1() == 1;
        boolean kompensuj = aRule.getInt2() == 1;
        boolean useCode = aRule.useCode();
        // number2 is how much discounted quantity pobierzZestaw collects for each set; number1,
        // read through asInt, is how many trigger entries every set needs.
        INumber rabatRepeat = aRule.getNumber2();
        INumber productIlosc = aRule.getNumber1();
        // Rule products in definition order; each receipt line is compared with all of them.
        ArrayList<TWebProductDiscountRule> productList = aRule.getProductList();
        // Collects the matching lines grouped by item code into trigger, gift and extra products;
        // each TProduct keeps its lines and the units already reserved for sets, and that
        // reservation state is what stops one unit from serving two sets.
        TProductsForRule productsFroRule = new TProductsForRule();

        // Lines are read in index order, and lines of one product keep that order, which decides
        // which line pobierzSztuk reserves units from first.
        for (int itemIndex = 0; itemIndex < aSaleInfo.getItemsCount(); itemIndex++) {
            // Only lines the controller reports as having more than zero available, and that are
            // neither voided nor returns, take part, so a line whose available quantity was set to
            // zero is left out.
            if (aSaleController.isMoreThanZero(itemIndex)) {
                if (!aSaleInfo.isItemStorno(itemIndex) && !aSaleInfo.isItemReturn(itemIndex)) {
                    // The whole line quantity is recorded; sets later reserve parts of it.
                    INumber ilosc = aSaleInfo.getItemQuantity(itemIndex);

                    // Every rule product is checked, so a line matching two rule products is added
                    // to two product groups.
                    for (TWebProductDiscountRule product : productList) {
                        String itemCode = "";
                        boolean productCodeEquals;
                        // With codes the key is the item barcode, otherwise the hash string of the
                        // product code; the same key names the product group here and, later, the
                        // pools from which compensation is drawn.
                        if (useCode) {
                            itemCode = aSaleInfo.getItemBarcode(itemIndex);
                            productCodeEquals = itemCode.equals(product.getProductCode());
                        } else {
                            itemCode = aSaleInfo.getItemProductCode(itemIndex).getHashCode();
                            productCodeEquals = itemCode.equals(product.getProductId().getHashCode());
                        }

                        if (productCodeEquals) {
                            INumber cena = aSaleInfo.getItemBasePrice(itemIndex);
                            // A missing rule quantity or rule price counts as zero from here on.
                            INumber regulProductQuantity = TNumbersFactory.ZERO;
                            if (product.getQuantity() != null) {
                                regulProductQuantity = product.getQuantity();
                            }

                            INumber rulePrice = TNumbersFactory.ZERO;
                            if (product.getPrice() != null) {
                                rulePrice = product.getPrice();
                            }

                            // Type 0 is a trigger, type 1 a gift, type 2 an extra that is
                            // discounted or, when triggers run short, used as a trigger; any other
                            // type is ignored.
                            switch (product.getType()) {
                                //TYPE 0 - pozycja wyzwalająca
                                case 0:
                                    // Triggers carry no rule price; only their line, quantity,
                                    // price and rule quantity are recorded.
                                    productsFroRule.addProductWyzwalajacy(itemCode, itemIndex, ilosc, cena, product.getType(), regulProductQuantity);
                                    break;
                                //ITEMTYPE 1 - produkt za gratis
                                case 1:
                                    // A gift line is kept only if
                                    // isItemPriceOpenOrOnlyDiscountFromCard holds for it; a
                                    // failing gift line takes no part in the rule at all.
                                    if (aSaleInfo.isItemPriceOpenOrOnlyDiscountFromCard(itemIndex)) {
                                        productsFroRule.addProductDarmowy(itemCode, itemIndex, cena, ilosc, product.getType(), regulProductQuantity, rulePrice);
                                    }
                                    break;
                                //ITEMTYPE 2 - produkt za rabat
                                case 2:
                                    // Extras face the same test as gifts, but a failing extra is
                                    // not dropped.
                                    if (aSaleInfo.isItemPriceOpenOrOnlyDiscountFromCard(itemIndex)) {
                                        productsFroRule.addProductDodatkowy(itemCode, itemIndex, cena, ilosc, rulePrice, product.getType(), regulProductQuantity);
                                    } else {
                                        //patrzymy jako na pozycje wyzwalajacą
                                        productsFroRule.addProductWyzwalajacy(itemCode, itemIndex, ilosc, cena, 0, regulProductQuantity);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Early exit: without extras, a set needs gifts and triggers both. When extras exist the
        // rule goes on even with no triggers and no gifts, because pobierzZestaw can take both
        // trigger entries and discounted units from extras.
        if (productsFroRule.getListaDodatkowych().isEmpty()) {
            if (productsFroRule.getListaDarmowych().isEmpty()) {
                return new TLoyaltyRuleCalculated();
            } else {
                if (productsFroRule.getListaWyzwalajacych().isEmpty()) {
                    return new TLoyaltyRuleCalculated();
                }
            }
        }


        //sortujemy listy rosnąco - produkty o najniższej cenie na górze
        productsFroRule.sortByPriceAsceding();

        //tworzymy zestawy dla rabatu
        ArrayList<TZestaw> zestawyOrg = productsFroRule.pobierzZestaw(gratisCalyKoszyk, productIlosc.asInt(), rabatRepeat);
        // The sort before this makes pobierzZestaw discount the cheapest gifts and extras first
        // and fill missing triggers from the dearest extras; if not even one complete set exists
        // the rule returns an empty result.
        if (zestawyOrg.size() == 0) {
            return new TLoyaltyRuleCalculated();
        }

        //obliczamy sumę planowanych rabatów zależnie od rodzaju rabatu
        int rodzajPomniejszeniaPoz = aRule.getInt3();
        //1. jesli kompensuje to zawsze rabat wartosci 
        if (kompensuj) {
            // With compensation the discounted lines always get rulePrice per unit as a value
            // discount, and the rest of their value is placed on trigger lines; kind 2 is
            // therefore also replaced by kind 1.
            rodzajPomniejszeniaPoz = 1;
        }

        //2. dzielimy zestawy na te z powtarzającymi się pozycjami i na oddzielne pozycje
        TGrupujZestawyWgPowtarzajacychSiePozycji grupujZestawy = new TGrupujZestawyWgPowtarzajacychSiePozycji(zestawyOrg);
        // A set counts as overlapping when any of its trigger or discounted lines also belongs to
        // another set; such sets need shared handling because one line's discount has to be
        // divided between several sets.
        grupujZestawy.grupuj();
        ArrayList<TZestaw> zestawyNaPowtarzajaceSiePozycje = grupujZestawy.getZestawyNaPowtarzajaceSiePozycje();
        ArrayList<TZestaw> zestawyNaOddzielnePozycje = grupujZestawy.getZestawyNaOddzielnePozycje();

        // Filled only for the percentage kind, with overlapping sets whose quantities cover their
        // discounted lines completely; keyed by the text form of the discounted-line set.
        HashMap<String, ArrayList<TZestaw>> zestawyDlaRabatuProcentowegoMap = new HashMap<>();
        // Sets that get a pooled value discount: every overlapping set for kinds 1 and 2, and for
        // kind 0 the overlapping sets that could not take the percentage directly.
        ArrayList<TZestaw> zestawyPozostale = new ArrayList<>();

        //3. obsluga zestawów z powtarzającymi się pozycjami
        if (rodzajPomniejszeniaPoz != 0) {
            //bez rabatu procentowego - wszystkie trafiają do zestawów pozostałych
            for (TZestaw zes : zestawyNaPowtarzajaceSiePozycje) {
                zestawyPozostale.add(zes);
            }
        } else {
            //rabat procentowy - grupujemy zestawy po pozycjach rabatowanych
            TGrupujZestawyDlaRabatuProcentowego grupujZestawyProcentowe = new TGrupujZestawyDlaRabatuProcentowego(zestawyNaPowtarzajaceSiePozycje);
            // For percentage, overlapping sets are grouped by their discounted lines; a group
            // covering those lines in full takes the rate directly, the others fall back to pooled
            // value discounts.
            grupujZestawyProcentowe.grupuj(aSaleInfo);

            zestawyPozostale = grupujZestawyProcentowe.getZestawyPozostale();
            zestawyDlaRabatuProcentowegoMap = grupujZestawyProcentowe.getZestawyDlaRabatuProcentowegoMap();
        }

        // A missing discount text becomes an empty string on every discount of this rule.
        String disctountText = aRule.getTextDiscount() != null ? aRule.getTextDiscount() : "";

        //1. Rabat procentowy niekompensowany
        //oddzielne traktowanie rabatu procentowego
        if (zestawyDlaRabatuProcentowegoMap.size() > 0) {

            // All sets of a group discount exactly the same lines, so the first set's lines stand
            // for the whole group and each line receives one rate discount, whose value is then
            // shared among the sets.
            for (ArrayList<TZestaw> zestawy : zestawyDlaRabatuProcentowegoMap.values()) {

                //obliczamy wartość rabatu
                for (ProduktDoZestawu produktDoZestawu : zestawy.get(0).pozycjeRabatowaneList) {
                    for (TPozycjaIlosc pozycjaIloscDoRabatu : produktDoZestawu.pozycje) {


                        // The receipt quantity of the line turns the measured discount into a
                        // per-unit amount below.
                        INumber itemQuantity = aSaleInfo.getItemQuantity(pozycjaIloscDoRabatu.pozycja);

                        // rulePrice is used as the percentage rate; the rule is created with a
                        // zero value because the real value is only known after the discount is
                        // applied.
                        IDiscount rabatProc = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, produktDoZestawu.rulePrice);
                        TPCLDiscount dr = TPCLDiscountFactory.createItemRule(aRule.getRuleId(), TNumbersFactory.ZERO, rabatProc, disctountText, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);

                        //tu jeszcze obliczamy rzeczywista wartosc rabatu (bo moze być uzyta cena z karty lub koniec paragonu))
                        INumber cenaOryg = aSaleInfo.getItemValue(pozycjaIloscDoRabatu.pozycja);
                        aSaleInfo.addDiscount(pozycjaIloscDoRabatu.pozycja, dr, true, false, true);
                        INumber cenaPoRabacie = aSaleInfo.getItemValue(pozycjaIloscDoRabatu.pozycja);
                        // The real discount is the line value before minus after, then divided by
                        // the line quantity. Example: a 3-unit line falling from 30.00 to 20.00
                        // gives 10.00, or 3.33 per unit.
                        INumber wartoscRabatuWPozycji = cenaOryg.subtract(cenaPoRabacie);
                        INumber kwotowyRabatDoPozycji = wartoscRabatuWPozycji.divideStd(itemQuantity, 2);
                        INumber sumaRabatu = TNumbersFactory.ZERO;
                        //rozdysponowanie kwotowego
                        for (int i = 0; i < zestawy.size(); i++) {
                            TZestaw zestaw = zestawy.get(i);

                            // Each set's share is its own quantity on this line times the per-unit
                            // amount. Example with 10.00 and 3.33 per unit: sets holding 1 and 2
                            // units get 3.33 and then 10.00 - 3.33 = 6.67, so the parts match the
                            // measured discount exactly.
                            INumber wartoscRabatu = zestaw.getPozycjaRabatu(pozycjaIloscDoRabatu.pozycja).quantity.multiply(kwotowyRabatDoPozycji);
                            //ostatni jest rabatowany wszystkim co zostalo
                            if (i == zestawy.size() - 1) {
                                wartoscRabatu = wartoscRabatuWPozycji.subtract(sumaRabatu);
                            }

                            //informacja uzyciu pozycji
                            UUID itemUUID = aSaleInfo.getItemUUID(pozycjaIloscDoRabatu.pozycja);
                            // The used-item record stores the set's share as discount value, the
                            // rate as the discount and the set's quantity on the line.
                            TPCLRuleUsedItem wykorzystanaPozycja = TWebLoyaltyFactory.createPCLRuleUsedItem(pozycjaIloscDoRabatu.pozycja, itemUUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.RATE, wartoscRabatu, produktDoZestawu.rulePrice, pozycjaIloscDoRabatu.quantity, TNumbersFactory.ZERO);
                            zestaw.addDiscount(wykorzystanaPozycja);
                            // sumaRabatu holds the shares given so far; the last set's remainder
                            // is taken from it.
                            sumaRabatu = sumaRabatu.add(wartoscRabatu);

                            //oznaczamy pozycję jako wykorzystana i nam jest obojetnie ile sztuk w niej bylo
                            aSaleController.setAvailableQuantity(pozycjaIloscDoRabatu.pozycja, TNumbersFactory.ZERO);
                        }
                    }
                }
            }
        }


        //zestawy pozostale - rabat nakladamy kwotowo po obliczeniu kwoty
        if (zestawyPozostale.size() > 0) {

            //1. grupowanie pozycji i łączna wartosc rabatu
            HashMap<String, TProductDoRabatu> produktyDoRabatuMap = new HashMap<>();
            // Step 1 computes, per set, each discounted product's expected discount and adds it up
            // per product key across sets, because overlapping sets share lines of the same
            // product and the discount has to be applied to those lines once.
            for (TZestaw zestaw : zestawyPozostale) {
                // Reset per zestaw; with compensation it sums the values over all discounted
                // products of this zestaw.
                INumber compensationExpectedValue = TNumbersFactory.ZERO;
                for (ProduktDoZestawu pDoZ : zestaw.pozycjeRabatowaneList) {
                    // iloscPoz is the set's quantity of this product across all its lines.
                    INumber iloscPoz = TNumbersFactory.ZERO;
                    
                    INumber sumaCenaPozOryg = TNumbersFactory.ZERO;
                    for (TPozycjaIlosc poz : pDoZ.pozycje) {
                        iloscPoz = iloscPoz.add(poz.quantity);
                        // Original value is price times the set's quantity on each line, rounded
                        // to two places per line before adding.
                        sumaCenaPozOryg = sumaCenaPozOryg.add(aSaleInfo.getPrice(poz.pozycja).multiply(poz.quantity).round(2));
                    }

                    INumber discountExpectedValue = TNumbersFactory.ZERO;
                    // With compensation the expected discount is rulePrice per unit, and the value
                    // left after it is added to the set's compensation. Example: 2 units at 4.50
                    // with rulePrice 1.00 give a discount of 2.00 and compensation 9.00 - 2.00 =
                    // 7.00.
                    if (kompensuj) {
                        discountExpectedValue = pDoZ.rulePrice.multiply(iloscPoz).round(2);
                        compensationExpectedValue = compensationExpectedValue.add(sumaCenaPozOryg.subtract(discountExpectedValue));
                    } else {
                        if (rodzajPomniejszeniaPoz == 1) {
                            //wartosc rabatu za cala pozycje
                            discountExpectedValue = pDoZ.rulePrice.multiply(iloscPoz).round(2);
                        } else if (rodzajPomniejszeniaPoz == 2) {
                            //rabat rozdzielamy 
                            INumber iloscMnoznika = TNumbersFactory.createNumber(iloscPoz);//ilosc ktora rozdysponowuje
                            // Kind 2 prices up to iloscMnoznika units at rulePrice and the rest at
                            // the line price; the discount is the value before minus the value
                            // after. Example: 2 units at 12.50 with rulePrice 9.99 give 25.00
                            // before, 19.98 after and a discount of 5.02.
                            INumber wartoscPrzedRabatem = TNumbersFactory.ZERO;
                            INumber wartoscPoRabacie = TNumbersFactory.ZERO;
                            //jak iloscMnoznika >= ilosci pozycji to cala pozycja wchodzi po cenie z reguly
                            //jak mniejsza to iloscMnoznika po cenie z reguly, a reszta po cenie pozycji
                            for (TPozycjaIlosc pozIlosc : pDoZ.pozycje) {
                                INumber wartoscPozycji = aSaleInfo.getPrice(pozIlosc.pozycja).multiply(pozIlosc.quantity);
                                wartoscPrzedRabatem = wartoscPrzedRabatem.add(wartoscPozycji);

                                // A line fitting wholly within iloscMnoznika is priced at
                                // rulePrice; otherwise only iloscMnoznika units are, the rest
                                // stays at the line price, and iloscMnoznika drops to zero so any
                                // later lines keep their own price.
                                if (iloscMnoznika.compareTo(pozIlosc.quantity) >= 0) {
                                    iloscMnoznika = iloscMnoznika.subtract(pozIlosc.quantity);
                                    wartoscPoRabacie = wartoscPoRabacie.add(pDoZ.rulePrice.multiply(pozIlosc.quantity)).round(2);
                                } else {
                                    INumber iloscKtoraWchodziNaCene = pozIlosc.quantity.subtract(iloscMnoznika);
                                    INumber kwotaZaRabat = wartoscPoRabacie.add(iloscMnoznika.multiply(pDoZ.rulePrice)).round(2);

                                    kwotaZaRabat = kwotaZaRabat.add(iloscKtoraWchodziNaCene.multiply(aSaleInfo.getPrice(pozIlosc.pozycja))).round(2);
                                    wartoscPoRabacie = kwotaZaRabat;
                                    iloscMnoznika = TNumbersFactory.ZERO;
                                }
                            }
                            // The value after is rounded as it grows, while the value before is
                            // summed unrounded.
                            discountExpectedValue = wartoscPrzedRabatem.subtract(wartoscPoRabacie);
                        } else if (rodzajPomniejszeniaPoz == 0) {
                            //rabat procentowy liczony od sumy wartosci pozycji rabatowanych
                            INumber procentowaWartoscRabatu = pDoZ.rulePrice;
                            // Kind 0 takes rulePrice percent of the original value. Example:
                            // rulePrice 15 on 40.00 gives 6.00.
                            discountExpectedValue = procentowaWartoscRabatu.multiply(TNumbersFactory.createNumber("0.01")).multiply(sumaCenaPozOryg).round(2);
                        }
                    }

                    // Stored on the set's product so step 3 can draw exactly this set's part from
                    // the pooled discount.
                    pDoZ.setDiscountExpectedValue(discountExpectedValue);

                    // Products of different sets with the same key merge into one
                    // TProductDoRabatu, looked up by the key's text.
                    TProductDoRabatu pDoRabatu = new TProductDoRabatu(pDoZ.key);
                    if (produktyDoRabatuMap.containsKey(pDoZ.key.toString())) {
                        pDoRabatu = produktyDoRabatuMap.get(pDoZ.key.toString());

                    }

                    for (TPozycjaIlosc poz : pDoZ.pozycje) {
                        pDoRabatu.addPozycje(poz.pozycja);
                    }
                    // Expected values of one product from several sets add up here, while each set
                    // keeps its own on its ProduktDoZestawu; the line set removes lines repeated
                    // across sets.
                    pDoRabatu.addExpectedValue(discountExpectedValue);

                    produktyDoRabatuMap.put(pDoZ.key.toString(), pDoRabatu);
                }
                // Set after all products so it holds the sum over this set's products; without
                // compensation it stays zero.
                zestaw.setTotalCompensationExpectedValue(compensationExpectedValue);
            }

            //2. rozdysponowanie rabatu między pozycje produktów
            TRabatyDoRozdysponowania rabatyDoRozdysponowania = new TRabatyDoRozdysponowania();
            // Step 2: each product key's summed expected discount is split over its lines, applied
            // as value discounts, and the amounts really granted are stored in a pool under the
            // product key.
            for (TProductDoRabatu pDoRabatu : produktyDoRabatuMap.values()) {

                ArrayList<TPozycjaDoRabatuKwotowego> tPozyjeDoRabatuKwotowego = new ArrayList<>();
                for (Integer pozInteger : pDoRabatu.getPozycjeSet()) {
                    // Each distinct line appears once, whatever number of sets share it.
                    TPozycjaDoRabatuKwotowego pozDoKwot = new TPozycjaDoRabatuKwotowego(aSaleInfo, true, pozInteger);
                    tPozyjeDoRabatuKwotowego.add(pozDoKwot);
                }

                ArrayList<TPositionDiscount> rabatDoRozdysponowania = new ArrayList<>();
                // The split follows the sale's rounding method for value discounts; the result
                // gives per line an index, a discount value and a quantity.
                rabatDoRozdysponowania = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(tPozyjeDoRabatuKwotowego, new ArrayList<>(), pDoRabatu.getExpectedValue(), aSaleInfo.getValueDiscountPriceRoundupMethod(), true);

                for (TPositionDiscount rabatTwPoz : rabatDoRozdysponowania) {

                    // Prices are read, rounded to two places, before the discount is added, so
                    // calculateRealDiscountedValue can compare them with the line afterwards.
                    INumber cenaPrzedBezZaokr = aSaleInfo.getPrice(rabatTwPoz.getIndex()).round(2);
                    INumber cenaBaPrzedRabatem = aSaleInfo.getItemBasePrice(rabatTwPoz.getIndex()).round(2);

                    // The value discount carries the split value, which is also passed to the rule
                    // entry as its amount.
                    IDiscount rabat = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabatTwPoz.getValueDiscount());
                    TPCLDiscount rabatOrg = TPCLDiscountFactory.createItemRule(aRule.getRuleId(), rabatTwPoz.getValueDiscount(), rabat, disctountText, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);

                    aSaleInfo.addDiscount(rabatTwPoz.getIndex(), rabatOrg, true, false, true);
                    // Only the value calculateRealDiscountedValue reports, not the planned one,
                    // enters the pool.
                    INumber wartoscRzeczywistegoUdzielonegoRabatu = TPCLoyaltyRuleTools.calculateRealDiscountedValue(aSaleInfo, rabatTwPoz.getIndex(), rabatTwPoz.getQuantity(), cenaPrzedBezZaokr, cenaBaPrzedRabatem);


                    // A new pool entry starts with nothing handed out; step 3 draws from it.
                    TPozycjaRabatNalozony ALRabatNalozony = new TPozycjaRabatNalozony(rabatTwPoz.getIndex(), wartoscRzeczywistegoUdzielonegoRabatu);

                    //oznaczamy pozycję jako wykorzystana i nam jest obojetnie ile sztuk w niej bylo
                    aSaleController.setAvailableQuantity(rabatTwPoz.getIndex(), TNumbersFactory.ZERO);

                    // Keyed by the product key, which is what ProduktDoZestawu.key holds in every
                    // set, so sets can find their product's entries.
                    rabatyDoRozdysponowania.addRabatNalozony(pDoRabatu.key.toString(), ALRabatNalozony);
                }
            }

            //podzielenie rabatów na poszczególne zestawy
            for (TZestaw zestaw : zestawyPozostale) {
                // Step 3: sets draw from the pool in list order, each asking for its own expected
                // value per product; if the granted total falls short of the planned one, the sets
                // drawing last get less.
                for (ProduktDoZestawu pDoZ : zestaw.pozycjeRabatowaneList) {
                    pDoZ.setRabatUdzielonyList(rabatyDoRozdysponowania.pobierzRabat(pDoZ.key.toString(), pDoZ.getDiscountExpectedValue()));
                }
            }


            // The sets' compensation is summed first; it is positive only with kompensuj, because
            // compensationExpectedValue stays zero otherwise.
            INumber sumaDoKompensowaniaMax = TNumbersFactory.ZERO;
            for (TZestaw zes : zestawyPozostale) {
                sumaDoKompensowaniaMax = sumaDoKompensowaniaMax.add(zes.totalCompensationExpectedValue);
            }
            // Nothing to compensate leaves the pooled sets with their step 2 discounts only.
            if (sumaDoKompensowaniaMax.isPositive() != false) {
                //mamy kompensacje do zrobienia
                TKompensacjaRabatuPrzezGrupowanie grupujDoKompensaty = new TKompensacjaRabatuPrzezGrupowanie(zestawyPozostale);
                // First pass: sets whose related sets all have exactly the same trigger lines are
                // compensated together, as one amount on those shared lines.
                grupujDoKompensaty.pogrupujZestawy();

                // Each map entry holds the sets with one identical trigger-line key.
                Map<String, ArrayList<TZestaw>> pozycjeGrupowaneMap = grupujDoKompensaty.getPogrupowane();


                for (ArrayList<TZestaw> zestawy : pozycjeGrupowaneMap.values()) {
                    INumber sumaDoKompensowania = TNumbersFactory.ZERO;
                    for (TZestaw zestaw : zestawy) {
                        sumaDoKompensowania = sumaDoKompensowania.add(zestaw.totalCompensationExpectedValue);
                    }
                    //kompensata dla całej grupy zestawów z identycznymi wyzwalaczami
                    ArrayList<TPositionDiscount> rabatyDoNalozeniaZKompensacji = zestawy.get(0).sprobujUdzielicKompensatyNaWyzwalajacePozycje(sumaDoKompensowania, aSaleInfo);
                    // No exact fit, so the closest fit not above the amount is tried; any
                    // shortfall is not placed elsewhere.
                    if (rabatyDoNalozeniaZKompensacji.size() == 0) {
                        //próbujemy inaczej 
                        rabatyDoNalozeniaZKompensacji = zestawy.get(0).sprobujUdzielicKompensatyJakNajblizszejOczekiwanej(sumaDoKompensowania, aSaleInfo);
                    }

                    // If neither attempt yields discounts, the group stays uncompensated and is
                    // not handed to the later passes.
                    if (rabatyDoNalozeniaZKompensacji.size() > 0) {


                        // Discounts are applied and pooled per item code of the compensated line;
                        // each set then draws its own compensation from its trigger products'
                        // pools.
                        TRabatyDoRozdysponowania rabatyDoRozdysponowania1 = nalozRabatZKompensacji(aRule, aSaleInfo, aSaleController, rabatyDoNalozeniaZKompensacji);
                        //rozdysponowujemy po zestawach
                        for (TZestaw zes : zestawy) {
                            for (ProduktDoZestawu poz : zes.pozycjeWyzwalajaceList) {
                                // Each trigger product is asked for the set's full compensation;
                                // the loop ends at the first product whose draw reaches it.
                                List<TRabatRozdysponowany> rabatyZkompensowane = rabatyDoRozdysponowania1.pobierzRabat(poz.key.toString(), zes.totalCompensationExpectedValue);
                                poz.addRabatZkompensowanyList(rabatyZkompensowane);

                                INumber wartoscRabatuZrozdysponowana = obliczRabatZKopensacji(rabatyZkompensowane);
                                if (wartoscRabatuZrozdysponowana.compareTo(zes.totalCompensationExpectedValue) == 0) {
                                    break;
                                }
                            }
                        }
                    }
                }



                // Sets left out of the grouping, because their trigger lines only partly overlap
                // another set's, go through finer passes.
                List<TZestaw> pozostale = grupujDoKompensaty.getPozostale();

                if (pozostale.size() > 0) {
                    //analizujemy pozycje wyzwalające z pozostałych zestawów
                    TKompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza kompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza = new TKompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza(pozostale);
                    kompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza.kompensuj(aSaleInfo);

                    //do zbudowanych list dokonujemy rozdysponowania wartosci
                    if (kompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza.getZestawZKompensacjaList().size() > 0) {
                        for (TZestawZKompensacja zestaw : kompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza.getZestawZKompensacjaList()) {
                            // Applies this set's compensation and lets only this set draw from it.
                            TRabatyDoRozdysponowania rabatyDoRozdysponowania1 = nalozRabatZKompensacji(aRule, aSaleInfo, aSaleController, zestaw.rabatyList);

                            //rozdysponowujemy po pozycjach wyzwalajacych
                            for (ProduktDoZestawu poz : zestaw.zestaw.pozycjeWyzwalajaceList) {
                                List<TRabatRozdysponowany> rabatyZkompensowane = rabatyDoRozdysponowania1.pobierzRabat(poz.key.toString(), zestaw.zestaw.totalCompensationExpectedValue);
                                poz.addRabatZkompensowanyList(rabatyZkompensowane);

                                INumber wartoscRabatuZrozdysponowana = obliczRabatZKopensacji(rabatyZkompensowane);
                                if (wartoscRabatuZrozdysponowana.compareTo(zestaw.zestaw.totalCompensationExpectedValue) == 0) {
                                    break;
                                }
                            }
                        }
                    }

                    // Third pass on what is left: a trigger line shared by several sets takes
                    // their summed compensation in one go.
                    List<TZestaw> pozostaleZRepowtarzajacePozycje = kompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza.getZestawPozostale();
                    //Teraz próbujemy grupować po powtarzających się wyzwalaczach
                    if (pozostaleZRepowtarzajacePozycje.size() > 0) {
                        TKompensacjaRabatuPrzezPowtarzajaceSiePozycjeWyzwalacza kompensacjaRabatuPrzezPowtarzajaceSiePozycjeWyzwalacza = new TKompensacjaRabatuPrzezPowtarzajaceSiePozycjeWyzwalacza(pozostaleZRepowtarzajacePozycje);
                        kompensacjaRabatuPrzezPowtarzajaceSiePozycjeWyzwalacza.kompensuj(aSaleInfo);
                        // Each group applies the summed compensation once, and every set in it
                        // draws its own part from the trigger products' pools in list order.
                        for (TZestawyZKompensacja zestawZKompensacjaPP : kompensacjaRabatuPrzezPowtarzajaceSiePozycjeWyzwalacza.getZestawZKompensacjaList()) {
                            TRabatyDoRozdysponowania rabatyDoRozdysponowania1 = nalozRabatZKompensacji(aRule, aSaleInfo, aSaleController, zestawZKompensacjaPP.rabatyList);

                            //rozdysponowujemy po pozycjach wyzwalajacych
                            for (TZestaw zestaw : zestawZKompensacjaPP.zestawyUzywajaceWyzwalacza) {
                                for (ProduktDoZestawu poz : zestaw.pozycjeWyzwalajaceList) {
                                    List<TRabatRozdysponowany> rabatyZkompensowane = rabatyDoRozdysponowania1.pobierzRabat(poz.key.toString(), zestaw.totalCompensationExpectedValue);
                                    poz.addRabatZkompensowanyList(rabatyZkompensowane);

                                    INumber wartoscRabatuZrozdysponowana = obliczRabatZKopensacji(rabatyZkompensowane);
                                    if (wartoscRabatuZrozdysponowana.compareTo(zestaw.totalCompensationExpectedValue) == 0) {
                                        break;
                                    }
                                }
                            }
                        }

                        // Sets that failed the third pass get one more unique-line pass; the list
                        // is now smaller, so more of their trigger lines may be used by a single
                        // set only.
                        pozostaleZRepowtarzajacePozycje = kompensacjaRabatuPrzezPowtarzajaceSiePozycjeWyzwalacza.getZestawPozostale();


                        //ponowna próba przez unikalne pozycje wyzwalacza
                        if (pozostaleZRepowtarzajacePozycje.size() > 0) {

                            TKompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza kompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza2 = new TKompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza(pozostaleZRepowtarzajacePozycje);
                            kompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza2.kompensuj(aSaleInfo);

                            //do zbudowanych list dokonujemy rozdysponowania wartosci
                            if (kompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza2.getZestawZKompensacjaList().size() > 0) {
                                for (TZestawZKompensacja zestaw : kompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza2.getZestawZKompensacjaList()) {
                                    TRabatyDoRozdysponowania rabatyDoRozdysponowania1 = nalozRabatZKompensacji(aRule, aSaleInfo, aSaleController, zestaw.rabatyList);

                                    //rozdysponowujemy po pozycjach wyzwalajacych
                                    for (ProduktDoZestawu poz : zestaw.zestaw.pozycjeWyzwalajaceList) {
                                        List<TRabatRozdysponowany> rabatyZkompensowane = rabatyDoRozdysponowania1.pobierzRabat(poz.key.toString(), zestaw.zestaw.totalCompensationExpectedValue);
                                        poz.addRabatZkompensowanyList(rabatyZkompensowane);

                                        INumber wartoscRabatuZrozdysponowana = obliczRabatZKopensacji(rabatyZkompensowane);
                                        if (wartoscRabatuZrozdysponowana.compareTo(zestaw.zestaw.totalCompensationExpectedValue) == 0) {
                                            break;
                                        }
                                    }
                                }
                            }

                            // Sets still left keep their step 2 discounts but get no compensation;
                            // only a warning is logged.
                            if (kompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza2.getZestawPozostale().size() > 0) {
                                //już nie mozna nic zrobic
                                aEventJournal.logEvent(Level.WARNING, "Reguła towary + gratis o identyfikatorze [" + aRule.getRuleId() + "] - nie skompensowano wartości rabatu ");
                            }
                        }
                    }
                }
            }
        }


        //teraz obslugujemy zestawy na oddzielnych pozycjach
        for (TZestaw zestaw : zestawyNaOddzielnePozycje) {

            // Separate sets share no line, so each is discounted directly on its own lines.
            // sumaWartosciRabatu sums the discounts really granted; its difference from
            // wartoscRabatuop is the compensation.
            INumber sumaWartosciRabatu = TNumbersFactory.ZERO;
            // wartoscRabatuop collects the original value of the set's discounted lines over all
            // its products.
            INumber wartoscRabatuop = TNumbersFactory.ZERO;

            //pozycje do rabatu dla zestawu kwotowo 
            for (ProduktDoZestawu pDoZ : zestaw.pozycjeRabatowaneList) {

                // objetosc is the set's quantity of this product, while listTpoz holds whole
                // receipt lines.
                INumber objetosc = TNumbersFactory.ZERO;

                //tworzymy pozycje do rabatu - mamy info ile sztuk bedzie zuzyte
                ArrayList<TPozycjaDoRabatuKwotowego> listTpoz = new ArrayList<>();
                for (TPozycjaIlosc pozIlosc : pDoZ.pozycje) {
                    // Built from the sale line itself, so its price, quantity and value are the
                    // line's, not the set's.
                    TPozycjaDoRabatuKwotowego pozycjaDoRabatuKwotowego = new TPozycjaDoRabatuKwotowego(aSaleInfo, true, pozIlosc.pozycja);
                    objetosc = objetosc.add(pozIlosc.quantity);
                    listTpoz.add(pozycjaDoRabatuKwotowego);

                    // Original value uses the set's quantity on the line, rounded per line.
                    wartoscRabatuop = wartoscRabatuop.add(aSaleInfo.getPrice(pozIlosc.pozycja).multiply(pozIlosc.quantity).round(2));
                }

                // Example for kind 1: rulePrice 2.00 on 3 units gives 6.00 to spread over the
                // lines.
                if (rodzajPomniejszeniaPoz == 1) {
                    //wartosc rabatu za cala pozycje
                    INumber wartoscRabatuDoRozdysponowania = pDoZ.rulePrice.multiply(objetosc).round(2);

                    ArrayList<TPositionDiscount> rabatDoRozdysponowania = new ArrayList<>();
                    // The split follows the sale's rounding method for value discounts, as in the
                    // pooled branch.
                    rabatDoRozdysponowania = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(listTpoz, new ArrayList<>(), wartoscRabatuDoRozdysponowania, aSaleInfo.getValueDiscountPriceRoundupMethod(), true);
                    for (TPositionDiscount rabatt : rabatDoRozdysponowania) {

                        INumber ilosc = rabatt.getQuantity();

                        INumber cenaPrzedBezZaokr = aSaleInfo.getPrice(rabatt.getIndex()).round(2);
                        INumber cenaBaPrzedRabatem = aSaleInfo.getItemBasePrice(rabatt.getIndex()).round(2);

                        // Planned total for the line, discount value times quantity, kept next to
                        // the granted value in the used-item record.
                        INumber sumaRabatuDodunaDoPozycji = rabatt.getValueDiscount().multiply(ilosc).round(2);

                        IDiscount rabat = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabatt.getValueDiscount());
                        TPCLDiscount rabatOrg = TPCLDiscountFactory.createItemRule(aRule.getRuleId(), rabatt.getValueDiscount(), rabat, disctountText, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);

                        aSaleInfo.addDiscount(rabatt.getIndex(), rabatOrg, true, false, true);
                        // The granted value is measured against the prices read before the
                        // discount was added.
                        INumber wartoscRzeczywistegoUdzielonegoRabatu = TPCLoyaltyRuleTools.calculateRealDiscountedValue(aSaleInfo, rabatt.getIndex(), rabatt.getQuantity(), cenaPrzedBezZaokr, cenaBaPrzedRabatem);
                        
                        UUID itemUUID = aSaleInfo.getItemUUID(rabatt.getIndex());
                        // Records the granted value, the planned total and the quantity for this
                        // line.
                        TPCLRuleUsedItem wykorzystanaPozycja = TWebLoyaltyFactory.createPCLRuleUsedItem(rabatt.getIndex(), itemUUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE, wartoscRzeczywistegoUdzielonegoRabatu, sumaRabatuDodunaDoPozycji, ilosc, TNumbersFactory.ZERO);

                        zestaw.addDiscount(wykorzystanaPozycja);
                        // Only granted values count toward the compensation base.
                        sumaWartosciRabatu = sumaWartosciRabatu.add(wartoscRzeczywistegoUdzielonegoRabatu);

                        //oznaczamy pozycję jako wykorzystana i nam jest obojetnie ile sztuk w niej bylo
                        aSaleController.setAvailableQuantity(rabatt.getIndex(), TNumbersFactory.ZERO);
                    }
                } else if (rodzajPomniejszeniaPoz == 2) {
                    //rabat rozdzielamy 
                    INumber iloscMnoznika = TNumbersFactory.createNumber(objetosc);//ilosc ktora rozdysponowuje
                    // Example for kind 2: a 3-unit line at 10.00, set quantity 2, rulePrice 6.00
                    // gives 30.00 before, 2 x 6.00 + 1 x 10.00 = 22.00 after, and a discount of
                    // 8.00.
                    INumber wartoscPrzedRabatem = TNumbersFactory.ZERO;
                    INumber wartoscPoRabacie = TNumbersFactory.ZERO;
                    //jak iloscMnoznika >= ilosci pozycji to cala pozycja wchodzi po cenie z reguly
                    //jak mniejsza to iloscMnoznika po cenie z reguly, a reszta po cenie pozycji
                    for (TPozycjaDoRabatuKwotowego pozIlosc : listTpoz) {
                        // Line price and line quantity are used here, whereas the pooled branch
                        // uses the set's quantity.
                        INumber wartoscPozycji = pozIlosc.price.multiply(pozIlosc.quantity);
                        wartoscPrzedRabatem = wartoscPrzedRabatem.add(wartoscPozycji);

                        if (iloscMnoznika.compareTo(pozIlosc.quantity) >= 0) {
                            iloscMnoznika = iloscMnoznika.subtract(pozIlosc.quantity);
                            wartoscPoRabacie = wartoscPoRabacie.add(pDoZ.rulePrice.multiply(pozIlosc.quantity)).round(2);
                        } else {
                            INumber iloscKtoraWchodziNaCene = pozIlosc.quantity.subtract(iloscMnoznika);
                            INumber kwotaZaRabat = wartoscPoRabacie.add(iloscMnoznika.multiply(pDoZ.rulePrice)).round(2);

                            kwotaZaRabat = kwotaZaRabat.add(iloscKtoraWchodziNaCene.multiply(pozIlosc.price)).round(2);
                            wartoscPoRabacie = kwotaZaRabat;
                            iloscMnoznika = TNumbersFactory.ZERO;
                        }
                    }
                    // The discount is the value before minus the value after, then split over the
                    // lines like kind 1.
                    INumber sumaRabatow = wartoscPrzedRabatem.subtract(wartoscPoRabacie);

                    ArrayList<TPositionDiscount> rabatDoRozdysponowania = new ArrayList<>();
                    rabatDoRozdysponowania = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(listTpoz, new ArrayList<>(), sumaRabatow, aSaleInfo.getValueDiscountPriceRoundupMethod(), true);

                    for (TPositionDiscount rabatt : rabatDoRozdysponowania) {

                        INumber ilosc = rabatt.getQuantity();

                        INumber wartoscRzeczywistegoUdzielonegoRabatu;

                        INumber cenaPrzedBezZaokr = aSaleInfo.getPrice(rabatt.getIndex()).round(2);
                        INumber cenaBaPrzedRabatem = aSaleInfo.getItemBasePrice(rabatt.getIndex()).round(2);

                        INumber sumaRabatuDodunaDoPozycji = rabatt.getValueDiscount().multiply(ilosc).round(2);

                        IDiscount rabat = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabatt.getValueDiscount());
                        TPCLDiscount rabatOrg = TPCLDiscountFactory.createItemRule(aRule.getRuleId(), rabatt.getValueDiscount(), rabat, disctountText, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);

                        aSaleInfo.addDiscount(rabatt.getIndex(), rabatOrg, true, false, true);
                        wartoscRzeczywistegoUdzielonegoRabatu = TPCLoyaltyRuleTools.calculateRealDiscountedValue(aSaleInfo, rabatt.getIndex(), rabatt.getQuantity(), cenaPrzedBezZaokr, cenaBaPrzedRabatem);
                        
                        UUID itemUUID = aSaleInfo.getItemUUID(rabatt.getIndex());
                        TPCLRuleUsedItem wykorzystanaPozycja = TWebLoyaltyFactory.createPCLRuleUsedItem(rabatt.getIndex(), itemUUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE, wartoscRzeczywistegoUdzielonegoRabatu, sumaRabatuDodunaDoPozycji, ilosc, TNumbersFactory.ZERO);

                        zestaw.addDiscount(wykorzystanaPozycja);
                        sumaWartosciRabatu = sumaWartosciRabatu.add(wartoscRzeczywistegoUdzielonegoRabatu);

                        //oznaczamy pozycję jako wykorzystana i nam jest obojetnie ile sztuk w niej bylo
                        aSaleController.setAvailableQuantity(rabatt.getIndex(), TNumbersFactory.ZERO);
                    }
                } else if (rodzajPomniejszeniaPoz == 0) {
                    //rabat procentowy
                    INumber objetoscProc = TNumbersFactory.ZERO;
                    // objetoscProc sums the lines' full quantities and ilosc sums the lines'
                    // values.
                    INumber ilosc = TNumbersFactory.ZERO;
                    for (TPozycjaDoRabatuKwotowego poz : listTpoz) {
                        objetoscProc = objetoscProc.add(poz.quantity);
                        ilosc = ilosc.add(poz.value);
                    }

                    //jesli zestaw obejmuje cale pozycje to nakladamy na nie rabat procentowy
                    if (objetoscProc.compareTo(objetosc) == 0) {

                        // Each line gets the rate directly, and the granted value is measured as
                        // line value before minus after.
                        for (TPozycjaDoRabatuKwotowego poz : listTpoz) {
                            IDiscount rabatProc = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, pDoZ.rulePrice);
                            TPCLDiscount dr = TPCLDiscountFactory.createItemRule(aRule.getRuleId(), TNumbersFactory.ZERO, rabatProc, disctountText, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);

                            //tu jeszcze obliczamy rzeczywista wartosc rabatu (bo moze być uzyta cena z karty lub koniec paragonu))
                            INumber cenaOryg = aSaleInfo.getItemValue(poz.poz);
                            aSaleInfo.addDiscount(poz.poz, dr, true, false, true);
                            INumber cenaPoRabacie = aSaleInfo.getItemValue(poz.poz);
                            INumber wartoscRabatu = cenaOryg.subtract(cenaPoRabacie);
                            
                            UUID itemUUID = aSaleInfo.getItemUUID(poz.poz);
                            // The record stores the rate as the discount and no quantity.
                            TPCLRuleUsedItem wykorzystanaPozycja = TWebLoyaltyFactory.createPCLRuleUsedItem(poz.poz, itemUUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.RATE, wartoscRabatu, pDoZ.rulePrice, null, TNumbersFactory.ZERO);
                            zestaw.addDiscount(wykorzystanaPozycja);

                            //oznaczamy pozycję jako wykorzystana
                            aSaleController.setAvailableQuantity(poz.poz, TNumbersFactory.ZERO);
                        }
                    } else {
                        //jesli nie wszystkie to z rabatu procentowego obliczamy kwotowy i go dzielimy na pozycje
                        INumber srtotalreprezentacja = ilosc.divideStd(objetoscProc, 2);
                        // The average unit value is total value over total quantity, and the value
                        // discount is rulePrice percent of it. Example: lines worth 30.00 over 3
                        // units with rulePrice 20 give 10.00 and a discount of 2.00.
                        INumber procentowaWartoscRabatu = pDoZ.rulePrice;
                        INumber kwotowyRabatDoPozycji = procentowaWartoscRabatu.multiply(TNumbersFactory.createNumber("0.01")).multiply(srtotalreprezentacja).round(2);

                        //rabat kwotowy z wartosci proc
                        ArrayList<TPositionDiscount> rabatDoRozdysponowania = new ArrayList<>();
                        // The percentage-derived amount is split over the lines like a value
                        // discount.
                        rabatDoRozdysponowania = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(listTpoz, new ArrayList<>(), kwotowyRabatDoPozycji, aSaleInfo.getValueDiscountPriceRoundupMethod(), true);
                        for (TPositionDiscount rabatt : rabatDoRozdysponowania) {

                            INumber ile = rabatt.getQuantity();
                            INumber cenaPrzedBezZaokr = aSaleInfo.getPrice(rabatt.getIndex()).round(2);
                            INumber cenaBaPrzedRabatem = aSaleInfo.getItemBasePrice(rabatt.getIndex()).round(2);


                            INumber sumaRabatuDodunaDoPozycji = rabatt.getValueDiscount().multiply(ile).round(2);

                            IDiscount rabat = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabatt.getValueDiscount());
                            TPCLDiscount rabatOrg = TPCLDiscountFactory.createItemRule(aRule.getRuleId(), rabatt.getValueDiscount(), rabat, disctountText, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
                            aSaleInfo.addDiscount(rabatt.getIndex(), rabatOrg, true, false, true);
                            INumber wartoscRzeczywistegoUdzielonegoRabatu = TPCLoyaltyRuleTools.calculateRealDiscountedValue(aSaleInfo, rabatt.getIndex(), rabatt.getQuantity(), cenaPrzedBezZaokr, cenaBaPrzedRabatem);
                            
                            UUID itemUUID = aSaleInfo.getItemUUID(rabatt.getIndex());
                            // The record carries granted and planned values but no quantity.
                            TPCLRuleUsedItem wykorzystanaPozycja = TWebLoyaltyFactory.createPCLRuleUsedItem(rabatt.getIndex(), itemUUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE, wartoscRzeczywistegoUdzielonegoRabatu, sumaRabatuDodunaDoPozycji, null, TNumbersFactory.ZERO);

                            zestaw.addDiscount(wykorzystanaPozycja);
                            sumaWartosciRabatu = sumaWartosciRabatu.add(wartoscRzeczywistegoUdzielonegoRabatu);

                            //oznaczamy pozycję jako wykorzystana i nam jest obojetnie ile sztuk w niej bylo
                            aSaleController.setAvailableQuantity(rabatt.getIndex(), TNumbersFactory.ZERO);
                        }
                    }
                }
            }

            //kompensujemy roznice miedzy wartoscia pozycji a udzielonym rabatem na pozycjach wyzwalajacych
            if (kompensuj) {
                // Compensation base: original value of the discounted lines minus what was really
                // granted. Example: 9.00 worth with 2.00 granted leaves 7.00 for the triggers.
                INumber doRozdyspinowania = wartoscRabatuop.subtract(sumaWartosciRabatu);

                ArrayList<TPositionDiscount> rabatyDoRozdysponowania = new ArrayList<>();
                // Only an exact fit on the trigger lines is tried here; without one the set gets
                // no compensation.
                rabatyDoRozdysponowania = zestaw.sprobujUdzielicKompensatyNaWyzwalajacePozycje(doRozdyspinowania, aSaleInfo);
                if (rabatyDoRozdysponowania.size() > 0) {
                    for (TPositionDiscount rabatt : rabatyDoRozdysponowania) {

                        INumber ilosc = rabatt.getQuantity();

                        INumber wartoscRzeczywistegoUdzielonegoRabatu;

                        INumber cenaPrzedBezZaokr = aSaleInfo.getPrice(rabatt.getIndex()).round(2);
                        INumber cenaBaPrzedRabatem = aSaleInfo.getItemBasePrice(rabatt.getIndex()).round(2);

                        INumber sumaRabatuDodunaDoPozycji = rabatt.getValueDiscount().multiply(ilosc).round(2);

                        IDiscount rabat = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabatt.getValueDiscount());
                        TPCLDiscount rabatOrg = TPCLDiscountFactory.createItemRule(aRule.getRuleId(), rabatt.getValueDiscount(), rabat, disctountText, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
                        aSaleInfo.addDiscount(rabatt.getIndex(), rabatOrg, true, false, true);
                        wartoscRzeczywistegoUdzielonegoRabatu = TPCLoyaltyRuleTools.calculateRealDiscountedValue(aSaleInfo, rabatt.getIndex(), rabatt.getQuantity(), cenaPrzedBezZaokr, cenaBaPrzedRabatem);
                        
                        UUID itemUUID = aSaleInfo.getItemUUID(rabatt.getIndex());
                        // Recorded with the compensation mode so the description tells it apart
                        // from the set's own discounts.
                        TPCLRuleUsedItem wykorzystanaPozycja = TWebLoyaltyFactory.createPCLRuleUsedItem(rabatt.getIndex(), itemUUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT_BY_COMPENSATION, IDiscount.DiscountType.VALUE, wartoscRzeczywistegoUdzielonegoRabatu, sumaRabatuDodunaDoPozycji, null, TNumbersFactory.ZERO);

                        // Kept apart from discountList; the description adds it after the trigger
                        // lines.
                        zestaw.addCompensation(wykorzystanaPozycja);

                        //oznaczamy pozycję jako wykorzystana i nam jest obojetnie ile sztuk w niej bylo
                        aSaleController.setAvailableQuantity(rabatt.index, TNumbersFactory.ZERO);
                    }
                }
            }
        }

        //generujemy opisy rabatow dla zestawow z rabatem procentowym

        for (ArrayList<TZestaw> zestawy : zestawyDlaRabatuProcentowegoMap.values()) {
            // Descriptions for percentage groups: saldo sums the shares recorded for each set, and
            // trigger lines are added with zero value.
            for (TZestaw zestaw : zestawy) {
                INumber saldo = TNumbersFactory.ZERO;
                ArrayList listPozRabatu = new ArrayList<>();
                for (TPCLRuleUsedItem poz : zestaw.getDiscountList()) {
                    listPozRabatu.add(poz);
                    saldo = saldo.add(poz.getDiscountValue());
                }
                for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeWyzwalajaceList) {
                    for (TPozycjaIlosc pozycj : produktDoZestawu.pozycje) {
                        
                        UUID itemUUID = aSaleInfo.getItemUUID(pozycj.pozycja);
                        TPCLRuleUsedItem poz = TWebLoyaltyFactory.createPCLRuleUsedItem(pozycj.pozycja, itemUUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.TRIGGER, IDiscount.DiscountType.NONE, TNumbersFactory.ZERO, TNumbersFactory.ZERO, pozycj.quantity, TNumbersFactory.ZERO);
                        // Trigger lines are marked used while the descriptions are built, so every
                        // described set's triggers end up unavailable.
                        aSaleController.setAvailableQuantity(pozycj.pozycja, TNumbersFactory.ZERO);
                        listPozRabatu.add(poz);
                    }
                }
                // One description per set, with saldo as its value and the collected used-item
                // records.
                discountList.add(TWebLoyaltyFactory.createRuleDescDiscount(aRule, saldo, null, null, TNumbersFactory.ZERO, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis, listPozRabatu, 1, 0));
            }
        }

        //dodanie zestawow pozostalych
        for (TZestaw zestaw : zestawyPozostale) {

            // For pooled sets the description is built from the draws made in step 3 and in the
            // compensation passes.
            ArrayList listPozRabatu = new ArrayList<>();
            INumber saldo = TNumbersFactory.ZERO;

            //1. pozycje rabatowane
            for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeRabatowaneList) {

                // Portions this product drew from the step 2 pool; each becomes a value discount
                // record and adds to saldo.
                List<TRabatRozdysponowany> rozdysponowanePozycjeList = produktDoZestawu.rabatUdzielonyList;
                for (TRabatRozdysponowany rabat : rozdysponowanePozycjeList) {
                        UUID itemUUID = aSaleInfo.getItemUUID(rabat.pozycja);
                    listPozRabatu.add(TWebLoyaltyFactory.createPCLRuleUsedItem(rabat.pozycja, itemUUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE, rabat.value, null, null, TNumbersFactory.ZERO));
                    saldo = saldo.add(rabat.value);
                }
            }

            // Trigger lines are listed with zero value and their set quantity, and marked used.
            for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc pozycj : produktDoZestawu.pozycje) {
                        UUID itemUUID = aSaleInfo.getItemUUID(pozycj.pozycja);
                    TPCLRuleUsedItem poz = TWebLoyaltyFactory.createPCLRuleUsedItem(pozycj.pozycja, itemUUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.TRIGGER, IDiscount.DiscountType.NONE, TNumbersFactory.ZERO, TNumbersFactory.ZERO, pozycj.quantity, TNumbersFactory.ZERO);
                    aSaleController.setAvailableQuantity(pozycj.pozycja, TNumbersFactory.ZERO);
                    listPozRabatu.add(poz);
                }

                //2. dodaj te z kompensacji
                List<TRabatRozdysponowany> rozdysponowanePozycjeList = produktDoZestawu.rabatZkompensowanyList;
                // Compensation portions drawn through this trigger product, recorded as discounts
                // by compensation.
                for (TRabatRozdysponowany rabat : rozdysponowanePozycjeList) {
                        UUID itemUUID = aSaleInfo.getItemUUID(rabat.pozycja);
                    listPozRabatu.add(TWebLoyaltyFactory.createPCLRuleUsedItem(rabat.pozycja, itemUUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT_BY_COMPENSATION, IDiscount.DiscountType.VALUE, rabat.value, null, null, TNumbersFactory.ZERO));
                    saldo = saldo.add(rabat.value);
                }
            }

            // The description's value is the sum of drawn discount and compensation portions.
            discountList.add(TWebLoyaltyFactory.createRuleDescDiscount(aRule, saldo, null, null, TNumbersFactory.ZERO, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis, listPozRabatu, 1, 0));
        }



        //zestawy na oddzielnych pozycjach
        for (TZestaw zestaw : zestawyNaOddzielnePozycje) {
            // Separate sets already hold their records, built while their discounts were applied.
            INumber saldo = TNumbersFactory.ZERO;

            ArrayList listPozRabatu = new ArrayList<>();
            for (TPCLRuleUsedItem poz : zestaw.getDiscountList()) {
                listPozRabatu.add(poz);
                saldo = saldo.add(poz.getDiscountValue());
            }
            for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc pozycj : produktDoZestawu.pozycje) {
                        UUID itemUUID = aSaleInfo.getItemUUID(pozycj.pozycja);
                    TPCLRuleUsedItem poz = TWebLoyaltyFactory.createPCLRuleUsedItem(pozycj.pozycja, itemUUID, TPCLRuleUsedItem.TPCLRuleUsedItemMode.TRIGGER, IDiscount.DiscountType.NONE, TNumbersFactory.ZERO, TNumbersFactory.ZERO, pozycj.quantity, TNumbersFactory.ZERO);
                    aSaleController.setAvailableQuantity(pozycj.pozycja, TNumbersFactory.ZERO);
                    listPozRabatu.add(poz);
                }
            }

            //z kompensacji
            for (TPCLRuleUsedItem poz : zestaw.getCompensationList()) {
                // Compensation records add to saldo like the set's own discounts.
                listPozRabatu.add(poz);
                saldo = saldo.add(poz.getDiscountValue());
            }

            discountList.add(TWebLoyaltyFactory.createRuleDescDiscount(aRule, saldo, null, null, TNumbersFactory.ZERO, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis, listPozRabatu, 1, 0));
        }

        // Each description covers one set; the list holds percentage groups, then pooled sets,
        // then separate sets.
        return new TLoyaltyRuleCalculated(discountList, false);
    }

    /**
     * Sums the values of one draw from a pool, so callers can check whether a set's compensation
     * was fully covered.
     */
    private static INumber obliczRabatZKopensacji(List<TRabatRozdysponowany> rabatyZkompensowane) {
        INumber suma = TNumbersFactory.ZERO;
        for (TRabatRozdysponowany rabat : rabatyZkompensowane) {
            suma = suma.add(rabat.value);
        }
        return suma;
    }

    /**
     * Applies each planned compensation as a value discount with empty text, marks the line used,
     * and pools the granted amount. The key is computed like the match key in calculateRule, so it
     * equals the ProduktDoZestawu keys sets later draw with.
     */
    private static TRabatyDoRozdysponowania nalozRabatZKompensacji(IWebLoyaltyDiscountRule aRule, ILoyaltyDiscountSetter aSaleInfo, final TPCLPruductUsedController aSaleController, ArrayList<TPositionDiscount> rabatyDoRozdysponowania) throws ELoyaltyException {
        TRabatyDoRozdysponowania rabatyDoRozdysponowania1 = new TRabatyDoRozdysponowania();
        for (TPositionDiscount rabatt : rabatyDoRozdysponowania) {

            INumber cenaPrzedBezZaokr = aSaleInfo.getPrice(rabatt.getIndex()).round(2);
            INumber cenaBaPrzedRabatem = aSaleInfo.getItemBasePrice(rabatt.getIndex()).round(2);


            IDiscount rabat = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabatt.getValueDiscount());
            //kwotowy rabat z kompensaty
            TPCLDiscount rabatOrg = TPCLDiscountFactory.createItemRule(aRule.getRuleId(), rabatt.getValueDiscount(), rabat, "", ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);


            aSaleInfo.addDiscount(rabatt.getIndex(), rabatOrg, true, false, true);
            INumber wartoscRzeczywistegoUdzielonegoRabatu = TPCLoyaltyRuleTools.calculateRealDiscountedValue(aSaleInfo, rabatt.getIndex(), rabatt.getQuantity(), cenaPrzedBezZaokr, cenaBaPrzedRabatem);

            TPozycjaRabatNalozony alRabatNalozony = new TPozycjaRabatNalozony(rabatt.getIndex(), wartoscRzeczywistegoUdzielonegoRabatu);

            //oznaczamy pozycję jako wykorzystana i nam jest obojetnie ile sztuk w niej bylo
            aSaleController.setAvailableQuantity(rabatt.getIndex(), TNumbersFactory.ZERO);
            rabatyDoRozdysponowania1.addRabatNalozony((aRule.useCode() ? aSaleInfo.getItemBarcode(rabatt.getIndex()) : aSaleInfo.getItemProductCode(rabatt.getIndex()).getHashCode()), alRabatNalozony);

        }
        return rabatyDoRozdysponowania1;
    }

    /**
     * Result of the shared-trigger pass: the sets using one trigger line together with the
     * discounts that compensate their summed amount on it.
     */
    private static class TZestawyZKompensacja {

        ArrayList<TZestaw> zestawyUzywajaceWyzwalacza = new ArrayList<>();
        ArrayList<TPositionDiscount> rabatyList = new ArrayList<>();

        public TZestawyZKompensacja(ArrayList<TZestaw> zestawyUzywajaceWyzwalacza, ArrayList<TPositionDiscount> rabatyList) {
            this.zestawyUzywajaceWyzwalacza = zestawyUzywajaceWyzwalacza;
            this.rabatyList = rabatyList;
        }
    }

    /**
     * Result of a unique-line pass: one set with the discounts compensating its own amount.
     */
    private static class TZestawZKompensacja {

        private TZestaw zestaw = null;
        private ArrayList<TPositionDiscount> rabatyList = new ArrayList<>();

        public TZestawZKompensacja(TZestaw zestaw, ArrayList<TPositionDiscount> rabatyList) {
            this.zestaw = zestaw;
            this.rabatyList = rabatyList;
        }
    }

    /**
     * Compensation pass for sets sharing a trigger line: the summed compensation of all sets using
     * that line is placed on it in one go. Call kompensuj once, then read the compensated groups
     * and the sets left over.
     */
    private static class TKompensacjaRabatuPrzezPowtarzajaceSiePozycjeWyzwalacza {

        private List<TZestaw> zestawyOrgList = new ArrayList<>();
        private List<TZestawyZKompensacja> zestawZKompensacjaList = new ArrayList<>();
        private List<TZestaw> zestawPozostale = new ArrayList<>();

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
         * Each round takes the first remaining set and, for each of its trigger lines, collects
         * the other remaining sets using that line; the first line on which the combined amount
         * fits exactly wins. The examined set and the sets gathered for the last line tried leave
         * the work list either way, so the loop always ends.
         */
        public void kompensuj(ILoyaltyDiscountSetter aSaleInfo) throws ELoyaltyException {
            
            ArrayList<TZestaw> zestawyPozostale = new ArrayList<>();
            // A copy, so the caller's list is not changed by removals.
            zestawyPozostale.addAll(zestawyOrgList);

            while (zestawyPozostale.size() > 0) {

                TZestaw zestaw = zestawyPozostale.get(0);

                HashSet<Integer> pozycjeWyzzwalaczaOrg = zestaw.getPozycjeWyzwalacza();
                ArrayList<TZestaw> mapZestSad = new ArrayList<>();
                ArrayList<TPositionDiscount> rabatyDoNalozeniaZKompensacji = new ArrayList<>();
                for (Integer pozycjaIndex : pozycjeWyzzwalaczaOrg) {

                    // Reset per trigger line, so after the loop it holds the sets of the line that
                    // fitted, or of the last line tried.
                    mapZestSad = new ArrayList<>();
                    //czy pozycja wyzwalacza wystepuje w innych zestawach
                    for (int i1 = 1; i1 < zestawyPozostale.size(); i1++) {
                        TZestaw zes = zestawyPozostale.get(i1);
                        if (zes.czyUzytaJestPozycjaWyzwalacza(pozycjaIndex)) {
                            mapZestSad.add(zes);
                        }
                    }

                    if (mapZestSad.size() > 0) {
                        // The examined set joins its own group so the sum and the later draws
                        // include it.
                        mapZestSad.add(zestaw);
                        INumber sumaDoKompensowania = TNumbersFactory.ZERO;
                        for (TZestaw zestaw2 : mapZestSad) {
                            sumaDoKompensowania = sumaDoKompensowania.add(zestaw2.totalCompensationExpectedValue);
                        }

                        //test dla kompensaty z pozycji wyzwalającej
                        rabatyDoNalozeniaZKompensacji = zestaw.sprobujUdzielicKompensatyNaWyzwalajacaPozycje(sumaDoKompensowania, pozycjaIndex, aSaleInfo);
                        if (rabatyDoNalozeniaZKompensacji.size() > 0) {
                            break;  //wychodzimy do przetworzenia kompensacji
                        }
                    }
                }
                
                //usuwamy
                zestawyPozostale.remove(zestaw);
                for (TZestaw zestaw2 : mapZestSad) {
                    zestawyPozostale.remove(zestaw2);
                }

                //jest co dodac
                if (rabatyDoNalozeniaZKompensacji.size() > 0) {
                    // The group includes the examined set, so every set in it draws its part
                    // later.
                    zestawZKompensacjaList.add(new TZestawyZKompensacja(mapZestSad, rabatyDoNalozeniaZKompensacji));

                } else {
                    // The first zestaw and the sharing zestawy removed with it are kept as
                    // unresolved.
                    zestawPozostale.add(zestaw);
                    for (TZestaw zestaw2 : mapZestSad) {
                        // Skips the examined set, which was already added, when it is part of the
                        // group.
                        if (zestaw2 != zestaw) {
                            zestawPozostale.add(zestaw2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Compensation pass for sets with a trigger line no other remaining set uses: each set's own
     * compensation is tried as an exact fit on one such line.
     */
    private static class TKompensacjaRabatuPrzezUnikalnePozycjeWyzwalacza {

        private List<TZestaw> zestawyOrgList = new ArrayList<>();
        private List<TZestawZKompensacja> zestawZKompensacjaList = new ArrayList<>();
        private List<TZestaw> zestawPozostale = new ArrayList<>();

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
         * Takes sets from the front one at a time; uniqueness is checked against the current set
         * and those not yet processed, so sets already resolved or set aside no longer count.
         */
        public void kompensuj(ILoyaltyDiscountSetter aSaleInfo) throws ELoyaltyException {
            ArrayList<TZestaw> zestawyPozostale = new ArrayList<>();
            zestawyPozostale.addAll(zestawyOrgList);

            while (zestawyPozostale.size() > 0) {
                TZestaw zestaw = zestawyPozostale.get(0);

                ArrayList<TPositionDiscount> rabatyDoNalozeniaZKompensacji = new ArrayList<>();
                //testujemy każdą pozycję która wyzwala
                //jesli jest uzywana tylko w tym zestawie - dodajemy pare wyzwalacz + kompensata
                for (ProduktDoZestawu poz : zestaw.pozycjeWyzwalajaceList) {

                    for (TPozycjaIlosc poz2 : poz.pozycje) {

                        //sprawdzamy czy inne zestawy nie uzywaja tej pozycji
                        if (czyPozycjaWyzwalaczaUzytaJestTylkoWJednymZestawie(poz2.pozycja, zestawyPozostale)) {
                            // Only the set's own compensation is asked for here.
                            rabatyDoNalozeniaZKompensacji = zestaw.sprobujUdzielicKompensatyNaWyzwalajacaPozycje(zestaw.totalCompensationExpectedValue, poz2.pozycja, aSaleInfo);

                            if (rabatyDoNalozeniaZKompensacji.size() > 0) {
                                //mamy kompensację, wychodzimy do przetwarzania
                                break;
                            }
                        }
                    }

                    if (rabatyDoNalozeniaZKompensacji.size() > 0) {
                        //mamy kompensację, wychodzimy do przetwarzania
                        break;
                    }
                }

                // The set leaves the work list whether or not it was compensated.
                zestawyPozostale.remove(zestaw);

                //jest co dodac
                if (rabatyDoNalozeniaZKompensacji.size() > 0) {
                    zestawZKompensacjaList.add(new TZestawZKompensacja(zestaw, rabatyDoNalozeniaZKompensacji));
                } else {
                    zestawPozostale.add(zestaw);
                }
            }
        }

        /**
         * Counts remaining sets using the line and stops at the second; a line used by none or one
         * set counts as unique. The current set is in the list, so a count of one means only it
         * uses the line.
         */
        public boolean czyPozycjaWyzwalaczaUzytaJestTylkoWJednymZestawie(int pozIndex, ArrayList<TZestaw> zestawyList) {
            int ileRazy = 0;
            for (TZestaw zest : zestawyList) {
                if (zest.czyUzytaJestPozycjaWyzwalacza(pozIndex)) {
                    ileRazy++;
                }

                if (ileRazy > 1) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * First compensation pass: groups sets whose trigger lines match exactly, keyed by
     * getKluczWyzw; sets whose trigger lines partly overlap another set's go to pozostale.
     */
    private static class TKompensacjaRabatuPrzezGrupowanie {

        private List<TZestaw> zestawyOrgList = new ArrayList<>();
        private Map<String, ArrayList<TZestaw>> pogrupowane = new HashMap<>();
        private List<TZestaw> pozostale = new ArrayList<>();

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
         * Each round removes the first set and compares every remaining set's triggers with its
         * own: disjoint ones are ignored, identical ones gathered, and a partial overlap moves all
         * gathered and later related sets to the different list. Example: with triggers {1}, {1}
         * and {1,2}, the third partly overlaps, so all three go to pozostale.
         */
        public void pogrupujZestawy() {
            
            ArrayList<TZestaw> zestawyDoGrupowania = new ArrayList<>();
            zestawyDoGrupowania.addAll(zestawyOrgList);

            while (zestawyDoGrupowania.size() > 0) {

                TZestaw zestaw = zestawyDoGrupowania.get(0);

                zestawyDoGrupowania.remove(0);


                ArrayList<TZestaw> identyczneZestawy = new ArrayList<>();
                ArrayList<TZestaw> rozneZestawy = new ArrayList<>();

                // Trigger lines of the first set are the reference for this round.
                HashSet<Integer> tObDzlaniaRabatu = zestaw.getPozycjeWyzwalacza();

                //patrzymy w reszcie czy ktorys ma te pozycje wyzwalacza
                for (TZestaw zestaw2 : zestawyDoGrupowania) {
                    POZYCJE_WYZWALACZA fTest = zestaw2.sprawdzCzyWyzwalaczeDzialajaNaPozycje(tObDzlaniaRabatu);

                    if (fTest == POZYCJE_WYZWALACZA.WSZYSTKIE_INNE_POZYCJE) {
                        //zestaw niezwiazany - pomijamy
                        continue;
                    } else if (fTest == POZYCJE_WYZWALACZA.IDENTYCZNE_POZYCJE && rozneZestawy.size() == 0) {
                        identyczneZestawy.add(zestaw2);
                    } else {
                        //przenosimy zebrane identyczne do roznych
                        if (identyczneZestawy.size() > 0) {
                            rozneZestawy.addAll(identyczneZestawy);
                            identyczneZestawy.clear();
                        }
                        rozneZestawy.add(zestaw2);
                    }

                }

                // The first set joins the identical group only when no related set partly
                // overlapped; a set with no related sets forms a group of one.
                if (rozneZestawy.size() == 0) {
                    //wszystkie powiazane zestawy maja identyczne wyzwalacze
                    identyczneZestawy.add(zestaw);
                } else {
                    rozneZestawy.add(zestaw);
                }

                //dodajemy identyczne do mapy
                for (TZestaw zestaw2 : identyczneZestawy) {


                    // Removed from the work list so a grouped set is not examined again as a first
                    // set.
                    zestawyDoGrupowania.remove(zestaw2);

                    ArrayList<TZestaw> indentyczneZestawyKompensowane = new ArrayList<>();
                    // Sets with the same trigger key collect into one list, also across rounds.
                    if (pogrupowane.containsKey(zestaw2.getKluczWyzw())) {
                        indentyczneZestawyKompensowane = pogrupowane.get(zestaw2.getKluczWyzw());
                    }

                    indentyczneZestawyKompensowane.add(zestaw2);
                    pogrupowane.put(zestaw2.getKluczWyzw(), indentyczneZestawyKompensowane);
                }

                // Sets that partly overlap are also removed from the work list and handled by the
                // later passes.
                for (TZestaw zestaw2 : rozneZestawy) {


                    zestawyDoGrupowania.remove(zestaw2);
                    //wrzucamy do pozostalych co nie sa identyczne
                    pozostale.add(zestaw2);
                }
            }
        }
    }

    /**
     * One portion of a pooled discount handed to a set: the receipt line and the value taken from
     * it.
     */
    private static class TRabatRozdysponowany {

        private int pozycja = 0;
        private INumber value = TNumbersFactory.ZERO;

        public TRabatRozdysponowany(int pozycja, INumber value) {
            this.pozycja = pozycja;
            this.value = value;
        }
    }

    /**
     * Pool of discounts already applied to the sale, listed per key in order of application; sets
     * draw their shares from it.
     */
    private static class TRabatyDoRozdysponowania {

        HashMap<String, ArrayList<TPozycjaRabatNalozony>> rabatyNalozoneMap = new HashMap<>();

        /**
         * Appends to the key's list, so draws consume entries in the order they were applied.
         */
        void addRabatNalozony(String key, TPozycjaRabatNalozony pozRabat) {
            ArrayList<TPozycjaRabatNalozony> rabatyList = new ArrayList<>();
            if (rabatyNalozoneMap.containsKey(key)) {
                rabatyList = rabatyNalozoneMap.get(key);
            }

            rabatyList.add(pozRabat);
            rabatyNalozoneMap.put(key, rabatyList);
        }

        /**
         * Takes the requested value from applied discounts in order, draining each before moving
         * on. A missing key gives an empty result; if the pool runs short the result sums
         * to less than requested.
         */
        List<TRabatRozdysponowany> pobierzRabat(String key, INumber witroscDoRozdysponawania) {
            ArrayList<TPozycjaRabatNalozony> rabatyNalozoneList = rabatyNalozoneMap.get(key);

            ArrayList<TRabatRozdysponowany> result = new ArrayList<>();
            if (rabatyNalozoneList == null) {
                return result;
            }

            INumber doRozdysponowania = TNumbersFactory.createNumber(witroscDoRozdysponawania);
            // Example: entries with 5.00 and 3.00 left and 6.00 requested give 5.00 from the first
            // and 1.00 from the second, which keeps 2.00 for later draws. An entry already drained
            // still yields a zero portion as the loop passes it.
            for (TPozycjaRabatNalozony rabatNalozony : rabatyNalozoneList) {

                INumber iletoZostalo = rabatNalozony.getAvailableValue();

                if (iletoZostalo.compareTo(doRozdysponowania) >= 0) {
                    rabatNalozony.setUsedValue(rabatNalozony.getUsedValue().add(doRozdysponowania));

                    result.add(new TRabatRozdysponowany(rabatNalozony.pozycja, doRozdysponowania));
                    break;
                } else {
                    //bierzemy wszystko co zostalo i szukamy dalej
                    rabatNalozony.setUsedValue(rabatNalozony.getUsedValue().add(iletoZostalo));
                    result.add(new TRabatRozdysponowany(rabatNalozony.pozycja, iletoZostalo));
                    doRozdysponowania = doRozdysponowania.subtract(iletoZostalo);
                }
            }

            return result;
        }
    }

    /**
     * A discount granted on one receipt line, with the part already handed out to sets.
     */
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

    /**
     * For one product key, the lines discounted across all pooled sets, each line once, and their
     * summed expected discount.
     */
    private static class TProductDoRabatu {

        private String key = null;
        private HashSet<Integer> pozycjeSet = new HashSet<>();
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

        void addExpectedValue(INumber expectedValue) {
            this.expectedValue = this.expectedValue.add(expectedValue);
        }

        public INumber getExpectedValue() {
            return expectedValue;
        }
    }

    /**
     * One receipt line within a TProduct: its full quantity, unit price and the quantity sets have
     * reserved so far.
     */
    private static class TProductPozycjeIlosc {

        private int pozycjaParagonu = -1;

        private INumber ilosc = TNumbersFactory.ZERO;//ilosc w pozycji
        private INumber iloscZarezerwowana = TNumbersFactory.ZERO;
        private INumber cena = TNumbersFactory.ZERO;
        private boolean czyWzietaDoRabatu = false;

        TProductPozycjeIlosc(int pozycjaParagonu, INumber iloscDozarezerwowania, INumber cena) {
            this.pozycjaParagonu = pozycjaParagonu;
            this.ilosc = iloscDozarezerwowania;
            this.cena = cena;
        }

        /**
         * Value of the still unreserved units, rounded to two places.
         */
        INumber obliczWartoscPozycji() {
            return cena.multiply(ilosc.subtract(iloscZarezerwowana)).round(2);
        }

        /**
         * Reserves everything left on the line.
         */
        void setZarezerwujMax() {
            iloscZarezerwowana = TNumbersFactory.createNumber(ilosc);
        }

        void addZarezerwuj(INumber value) {
            iloscZarezerwowana = iloscZarezerwowana.add(value);
        }

        INumber getIloscDostepna() {
            return ilosc.subtract(iloscZarezerwowana);
        }

        boolean czyWzietaDoRabatu() {
            return czyWzietaDoRabatu;
        }
    }

    /**
     * A receipt line and the quantity one set takes from it.
     */
    private static class TPozycjaIlosc {

        int pozycja;
        INumber quantity = null;

        public TPozycjaIlosc(int pozycja, INumber iloscRabat) {
            this.pozycja = pozycja;
            this.quantity = iloscRabat;
        }
    }

    /**
     * One rule product as found on the receipt: its key, rule price and rule quantity, and its
     * lines in receipt order.
     */
    private static class TProduct {

        private String key = null;
        private INumber rulePrice = TNumbersFactory.ZERO;
        private INumber ruleProductQuantity = TNumbersFactory.ZERO;
        private ArrayList<TProductPozycjeIlosc> produktPozycjeList = new ArrayList<>();

        public TProduct(String key, INumber ruleProductQuantity, INumber rulePrice) {
            this.key = key;
            this.ruleProductQuantity = ruleProductQuantity;
            this.rulePrice = rulePrice;
        }

        /**
         * Plain mean of the lines' unit prices, not weighted by quantity, used for sorting.
         * Example: lines at 2.00 and 4.00 give 3.00 whatever their quantities.
         */
        public INumber getSredniaCenaPozycji() {
            INumber suma = TNumbersFactory.ZERO;
            for (TProductPozycjeIlosc item : produktPozycjeList) {
                suma = suma.add(item.cena);
            }
            if (produktPozycjeList.size() > 0) {
                return suma.divideStd(TNumbersFactory.createNumber(produktPozycjeList.size()), 2);
            }
            return TNumbersFactory.ZERO;
        }

        //pobiera i rezerwuje podana ilosc sztuk z pozycji produktu
        public ProduktDoZestawu pobierzSztuk(INumber ile) {

            // Walks the lines in order, reserving from each until ile is reached, and returns one
            // entry per line touched; null means ile could not be reached. Example: ile 3 with 2
            // and 5 available takes 2 (the whole line) and 1. Units reserved before a null return
            // stay reserved.
            INumber zebrano = TNumbersFactory.ZERO;
            INumber wartoscZebrano = TNumbersFactory.ZERO;

            ArrayList<TPozycjaIlosc> pozycjeDoRabatuList = new ArrayList<>();

            for (TProductPozycjeIlosc product : produktPozycjeList) {

                INumber iloscDostepna = product.getIloscDostepna();
                // Lines with nothing left are skipped.
                if (!iloscDostepna.isPositive()) {
                    continue;
                }

                // doZestawu is what is still missing for ile.
                INumber doZestawu = ile.subtract(zebrano);


                INumber zestawIlosc = TNumbersFactory.ZERO;
                
                // Any compareTo result other than -1, 0 or 1 would match no case and take nothing
                // from the line.
                switch (iloscDostepna.compareTo(doZestawu)) {
                    case -1:
                        //bierzemy cala dostepna ilosc pozycji
                        zebrano = zebrano.add(product.getIloscDostepna());
                        wartoscZebrano = wartoscZebrano.add(product.obliczWartoscPozycji());
                        zestawIlosc = product.getIloscDostepna();

                        product.setZarezerwujMax();
                        break;
                    case 0:
                        //bierzemy cala dostepna ilosc pozycji
                        zebrano = zebrano.add(product.getIloscDostepna());
                        wartoscZebrano = wartoscZebrano.add(product.obliczWartoscPozycji());
                        zestawIlosc = product.getIloscDostepna();

                        product.setZarezerwujMax();
                        break;
                    case 1:
                        // Only the missing quantity is taken and reserved; the line keeps the rest
                        // for later sets.
                        INumber wziete = doZestawu;
                        zestawIlosc = doZestawu;
                        zebrano = zebrano.add(wziete);
                        wartoscZebrano = wartoscZebrano.add(product.cena.multiply(wziete).round(2));

                        //musimy tez zrobic rezerwacje
                        product.addZarezerwuj(wziete);
                        break;
                }
                
                if (!product.czyWzietaDoRabatu()) {
                    pozycjeDoRabatuList.add(new TPozycjaIlosc(product.pozycjaParagonu, zestawIlosc));
                }

                // The entry is produced only when the collected quantity equals ile exactly.
                if (zebrano.compareTo(ile) == 0) {

                    if (pozycjeDoRabatuList.size() > 0) {
                        return new ProduktDoZestawu(key, pozycjeDoRabatuList, rulePrice);
                    } else {
                        return null;
                    }
                }
            }

            return null;
        }

        /**
         * Unreserved quantity summed over all lines of the product.
         */
        public INumber getIloscDostepna() {

            INumber iloscDoZestawu = TNumbersFactory.ZERO;

            for (TProductPozycjeIlosc product : produktPozycjeList) {
                iloscDoZestawu = iloscDoZestawu.add(product.getIloscDostepna());
            }


            return iloscDoZestawu;
        }
    }

    /**
     * Splits sets into those sharing at least one receipt line with another set and those standing
     * alone.
     */
    private static class TGrupujZestawyWgPowtarzajacychSiePozycji {

        private List<TZestaw> zestawyOrgList = new ArrayList<>();
        private ArrayList<TZestaw> zestawyNaPowtarzajaceSiePozycje = new ArrayList<>();
        private ArrayList<TZestaw> zestawyNaOddzielnePozycje = new ArrayList<>();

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
         * Each set is compared with every other set, trigger and discounted lines alike. Example:
         * sets on lines {1,2} and {2,3} both count as overlapping, while a set on {4} alone stays
         * separate.
         */
        public void grupuj() {
            //zestaw trafia do powtarzajacych sie, jesli inny zestaw dziala na ktoras z jego pozycji
            for (int i = 0; i < zestawyOrgList.size(); i++) {
                TZestaw tabTestowany = zestawyOrgList.get(i);

                Set<Integer> zbiôrPoz = tabTestowany.getPozycje();

                boolean fCzyPoWyawal = false;

                for (int i1 = 0; i1 < zestawyOrgList.size(); i1++) {
                    if (i != i1) {
                        fCzyPoWyawal = zestawyOrgList.get(i1).sprawdzCzyZestawDzialaNaPozycje(zbiôrPoz);
                        if (fCzyPoWyawal) {
                            break;
                        }
                    }
                }

                if (fCzyPoWyawal) {
                    zestawyNaPowtarzajaceSiePozycje.add(tabTestowany);
                } else {
                    zestawyNaOddzielnePozycje.add(tabTestowany);
                }
            }

        }
    }

    /**
     * For the percentage kind: groups overlapping sets by their exact discounted-line set, and
     * keeps a group for direct percentage only when its quantities add up to each line's full
     * receipt quantity.
     */
    private static class TGrupujZestawyDlaRabatuProcentowego {

        private List<TZestaw> zestawyOrgList = new ArrayList<>();
        private ArrayList<TZestaw> zestawyPozostale = new ArrayList<>();
        private HashMap<String, ArrayList<TZestaw>> zestawyDlaRabatuProcentowegoMap = new HashMap<>();

        public TGrupujZestawyDlaRabatuProcentowego(ArrayList<TZestaw> zestawyOrgList) {
            this.zestawyOrgList = zestawyOrgList;
        }

        public ArrayList<TZestaw> getZestawyPozostale() {
            return zestawyPozostale;
        }

        public HashMap<String, ArrayList<TZestaw>> getZestawyDlaRabatuProcentowegoMap() {
            return zestawyDlaRabatuProcentowegoMap;
        }
        
        public void grupuj(ISaleTransactionInfo aSaleInfo) throws ELoyaltyException {
            
            //grupujemy po pozycjach rabatowanych
            HashMap<String, ArrayList<TZestaw>> mapZPowtarzajacymiSiekluczamiPozarabat = new HashMap<>();
            for (TZestaw zestaw : zestawyOrgList) {
                // The grouping key is the text form of the set's discounted-line indices.
                HashSet<Integer> pozRabagowami = zestaw.getPozycjeRabatu();

                ArrayList<TZestaw> listaRabPoz = new ArrayList<>();
                if (mapZPowtarzajacymiSiekluczamiPozarabat.containsKey(pozRabagowami.toString())) {
                    listaRabPoz = mapZPowtarzajacymiSiekluczamiPozarabat.get(pozRabagowami.toString());
                }

                listaRabPoz.add(zestaw);
                mapZPowtarzajacymiSiekluczamiPozarabat.put(pozRabagowami.toString(), listaRabPoz);
            }

            //sprawdzamy czy grupa obejmuje pelne ilosci pozycji rabatowanych
            for (ArrayList<TZestaw> zestawy : mapZPowtarzajacymiSiekluczamiPozarabat.values()) {

                // Sums, per discounted line, the quantities taken by all sets of the group.
                HashMap<Integer, INumber> ilesClacilosc = new HashMap<>();

                for (TZestaw zestaw : zestawy) {
                    for (ProduktDoZestawu produktDoZestawu : zestaw.pozycjeRabatowaneList) {
                        for (TPozycjaIlosc item : produktDoZestawu.pozycje) {
                            INumber poprzedniaIlosc = TNumbersFactory.ZERO;
                            if (ilesClacilosc.containsKey(item.pozycja)) {
                                poprzedniaIlosc = ilesClacilosc.get(item.pozycja);
                            }

                            INumber iloscZSumki = poprzedniaIlosc.add(item.quantity);
                            ilesClacilosc.put(item.pozycja, iloscZSumki);
                        }
                    }
                }

                // Becomes true as soon as some line's summed quantity differs from its receipt
                // quantity. Example: two sets taking 1 unit each of a 2-unit line match; of a
                // 3-unit line they do not, and the whole group goes to zestawyPozostale.
                boolean czyWszystkieSaWMapie = false;
                for (Map.Entry<Integer, INumber> entry : ilesClacilosc.entrySet()) {
                    if (aSaleInfo.getItemQuantity(entry.getKey()).compareTo(entry.getValue()) != 0) {
                        czyWszystkieSaWMapie = true;
                        break;
                    }
                }

                for (TZestaw zestaw : zestawy) {
                    if (czyWszystkieSaWMapie) {
                        //ilosci sie nie zgadzaja - rabat bedzie nakladany kwotowo
                        zestawyPozostale.add(zestaw);
                    } else {
                        //zestawy w formie rabatu procentowego
                        ArrayList<TZestaw> zestawyForRabatProc = new ArrayList<>();
                        if (zestawyDlaRabatuProcentowegoMap.containsKey(zestaw.getPozycjeRabatu().toString())) {
                            zestawyForRabatProc = zestawyDlaRabatuProcentowegoMap.get(zestaw.getPozycjeRabatu().toString());
                        }

                        zestawyForRabatProc.add(zestaw);
                        zestawyDlaRabatuProcentowegoMap.put(zestaw.getPozycjeRabatu().toString(), zestawyForRabatProc);
                    }
                }
            }
        }
    }

    /**
     * One set: trigger and discounted products with the lines and quantities taken, plus the
     * used-item and compensation records and the compensation amount collected while discounting.
     */
    private static class TZestaw {

        private List<ProduktDoZestawu> pozycjeWyzwalajaceList = new ArrayList<>();
        private List<ProduktDoZestawu> pozycjeRabatowaneList = new ArrayList<>();
        private List<TPCLRuleUsedItem> discountList = new ArrayList<>();
        private List<TPCLRuleUsedItem> compensationList = new ArrayList<>();//z ewentualnej kompensaty
        private INumber totalCompensationExpectedValue = TNumbersFactory.ZERO;

        TZestaw(List<ProduktDoZestawu> pozycjeWyzwalajaceList, List<ProduktDoZestawu> pozycjeRabatowaneList) {
            this.pozycjeWyzwalajaceList = pozycjeWyzwalajaceList;
            this.pozycjeRabatowaneList = pozycjeRabatowaneList;
        }

        public List<TPCLRuleUsedItem> getDiscountList() {
            return discountList;
        }

        public void addDiscount(TPCLRuleUsedItem discountList) {
            this.discountList.add(discountList);
        }

        public List<TPCLRuleUsedItem> getCompensationList() {
            return compensationList;
        }

        public void addCompensation(TPCLRuleUsedItem compensationList) {
            this.compensationList.add(compensationList);
        }

        /**
         * True when any of this set's trigger or discounted lines is among the given lines.
         */
        public boolean sprawdzCzyZestawDzialaNaPozycje(Set<Integer> zbiôrPoz) {

            HashSet<Integer> pozycjeRabatu = getPozycje();

            for (Integer poz : pozycjeRabatu) {

                if (zbiôrPoz.contains(poz)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Compares this set's trigger lines with the given lines: same size with all contained
         * means identical, no common line means all other, anything else partial. Example: {1,2}
         * against {2,3} is partial.
         */
        public POZYCJE_WYZWALACZA sprawdzCzyWyzwalaczeDzialajaNaPozycje(Set<Integer> zbiôrPoz) {

            HashSet<Integer> pozycjeAlImMusAppreaciate = getPozycjeWyzwalacza();

            //takie same
            if (zbiôrPoz.size() == pozycjeAlImMusAppreaciate.size()) {
                boolean czyWszystkiePasuja = true;

                for (Integer poz : pozycjeAlImMusAppreaciate) {

                    if (!zbiôrPoz.contains(poz)) {
                        czyWszystkiePasuja = false;
                        break;
                    }
                }

                if (czyWszystkiePasuja) {
                    return POZYCJE_WYZWALACZA.IDENTYCZNE_POZYCJE;
                }
            }


            boolean wszstkieSaInne = true;
            //jesli znaleziono choc jedna wspolna
            for (Integer poz : pozycjeAlImMusAppreaciate) {

                if (zbiôrPoz.contains(poz)) {
                    wszstkieSaInne = false;
                    break;
                }
            }

            if (wszstkieSaInne) {
                //brak wspolnych pozycji
                return POZYCJE_WYZWALACZA.WSZYSTKIE_INNE_POZYCJE;
            }

            //czesc pozycji jest wspolna
            return POZYCJE_WYZWALACZA.KTORAS_POZYCJA_JEST_INNA;
        }

        /**
         * Union of discounted and trigger line indices.
         */
        public HashSet<Integer> getPozycje() {

            HashSet<Integer> ublrystaniePozycj = new HashSet<>();
            ublrystaniePozycj.addAll(getPozycjeRabatu());
            ublrystaniePozycj.addAll(getPozycjeWyzwalacza());

            return ublrystaniePozycj;
        }

        public HashSet<Integer> getPozycjeRabatu() {

            HashSet<Integer> pozycjeRabatowane = new HashSet<>();
            for (ProduktDoZestawu prpdukt : pozycjeRabatowaneList) {
                for (TPozycjaIlosc index : prpdukt.pozycje) {
                    pozycjeRabatowane.add(index.pozycja);
                }
            }

            return pozycjeRabatowane;
        }

        /**
         * This set's entry for the line, or null if the set does not discount it.
         */
        public TPozycjaIlosc getPozycjaRabatu(int pozycja) {

            for (ProduktDoZestawu prpdukt : pozycjeRabatowaneList) {
                for (TPozycjaIlosc index : prpdukt.pozycje) {
                    if (index.pozycja == pozycja) {
                        return index;
                    }
                }
            }

            return null;
        }

        public HashSet<Integer> getPozycjeWyzwalacza() {
            HashSet<Integer> pozycjeWyzwalacza = new HashSet<>();
            for (ProduktDoZestawu prpdukt : pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc index : prpdukt.pozycje) {
                    pozycjeWyzwalacza.add(index.pozycja);
                }
            }

            return pozycjeWyzwalacza;
        }

        /**
         * Lists trigger line indices in list order, for example "Wyzw: 3,5,"; sets with equal keys
         * are grouped together.
         */
        private String getKluczWyzw() {
            String kluczWyzw = "Wyzw: ";
            for (ProduktDoZestawu prpdukt : pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc index : prpdukt.pozycje) {
                    kluczWyzw += index.pozycja + ",";
                }
            }

            return kluczWyzw;
        }

        public void setTotalCompensationExpectedValue(INumber totalCompensationExpectedValue) {
            this.totalCompensationExpectedValue = totalCompensationExpectedValue;
        }

        /**
         * True when any trigger entry of this set refers to the given line.
         */
        public boolean czyUzytaJestPozycjaWyzwalacza(int pozZwlioac) {
            for (ProduktDoZestawu prpdukt : pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc index : prpdukt.pozycje) {
                    if (index.pozycja == pozZwlioac) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Asks whether the exact amount can be taken as a value discount from the one given
         * trigger line; an empty list means it cannot.
         */
        public ArrayList<TPositionDiscount> sprobujUdzielicKompensatyNaWyzwalajacaPozycje(INumber sumaDoKompensowania, int pozZwlioac, ILoyaltyDiscountSetter aSaleInfo) throws ELoyaltyException {
            ArrayList<TPositionDiscount> rabatyDoNalozeniaZKompensacji = new ArrayList<>();
            ArrayList<TPozycjaDoRabatuKwotowego> listKOmpensat = new ArrayList<>();
            listKOmpensat.add(new TPozycjaDoRabatuKwotowego(aSaleInfo, true, pozZwlioac));
            rabatyDoNalozeniaZKompensacji = TPCLoyaltyRuleTools.sprawdzCzyMoznaNalozycRabatKwotowyODokladnejWartosci(sumaDoKompensowania, aSaleInfo.getValueDiscountPriceRoundupMethod(), listKOmpensat);
            return rabatyDoNalozeniaZKompensacji;
        }

        /**
         * Looks for an exact fit in three widening steps and returns the first that works: each
         * trigger line alone, then growing prefixes of each product's lines, then a growing prefix
         * of all trigger lines. Returns an empty list if none fits.
         */
        public ArrayList<TPositionDiscount> sprobujUdzielicKompensatyNaWyzwalajacePozycje(INumber sumaDoKompensowania, ILoyaltyDiscountSetter aSaleInfo) throws ELoyaltyException {

            ArrayList<TPositionDiscount> rabatyDoNalozeniaZKompensacji = new ArrayList<>();

            //1. próbujemy kompensować na pojedynczej pozycji wyzwalającej
            for (ProduktDoZestawu prpdukt : pozycjeWyzwalajaceList) {

                for (TPozycjaIlosc index : prpdukt.pozycje) {

                    ArrayList<TPozycjaDoRabatuKwotowego> listKOmpensat = new ArrayList<>();
                    listKOmpensat.add(new TPozycjaDoRabatuKwotowego(aSaleInfo, true, index.pozycja));
                    rabatyDoNalozeniaZKompensacji = TPCLoyaltyRuleTools.sprawdzCzyMoznaNalozycRabatKwotowyODokladnejWartosci(sumaDoKompensowania, aSaleInfo.getValueDiscountPriceRoundupMethod(), listKOmpensat);
                    if (rabatyDoNalozeniaZKompensacji.size() > 0) {
                        return rabatyDoNalozeniaZKompensacji;
                    }
                }
            }

            //2. próbujemy na narastającej liście pozycji w ramach produktu
            for (ProduktDoZestawu prpdukt : pozycjeWyzwalajaceList) {

                ArrayList<TPozycjaDoRabatuKwotowego> ostatkiListWUKompensowanie = new ArrayList<>();
                for (TPozycjaIlosc index : prpdukt.pozycje) {
                    ostatkiListWUKompensowanie.add(new TPozycjaDoRabatuKwotowego(aSaleInfo, true, index.pozycja));

                    rabatyDoNalozeniaZKompensacji = TPCLoyaltyRuleTools.sprawdzCzyMoznaNalozycRabatKwotowyODokladnejWartosci(sumaDoKompensowania, aSaleInfo.getValueDiscountPriceRoundupMethod(), ostatkiListWUKompensowanie);
                    if (rabatyDoNalozeniaZKompensacji.size() > 0) {
                        return rabatyDoNalozeniaZKompensacji;
                    }
                }
            }

            //3. próbujemy na narastającej liście wszystkich pozycji wyzwalających
            ArrayList<TPozycjaDoRabatuKwotowego> wszystkieItemByKompensowac = new ArrayList<>();
            for (ProduktDoZestawu prpdukt : pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc index : prpdukt.pozycje) {
                    wszystkieItemByKompensowac.add(new TPozycjaDoRabatuKwotowego(aSaleInfo, true, index.pozycja));
                    rabatyDoNalozeniaZKompensacji = TPCLoyaltyRuleTools.sprawdzCzyMoznaNalozycRabatKwotowyODokladnejWartosci(sumaDoKompensowania, aSaleInfo.getValueDiscountPriceRoundupMethod(), wszystkieItemByKompensowac);
                    if (rabatyDoNalozeniaZKompensacji.size() > 0) {
                        return rabatyDoNalozeniaZKompensacji;
                    }
                }
            }

            return rabatyDoNalozeniaZKompensacji;
        }

        /**
         * Used when no exact fit exists: tries the same three steps with a plain split and keeps
         * the result leaving the smallest non-negative remainder, stopping early at 0.01. Example:
         * with 5.00 to compensate, results of 4.97 then 4.99 leave 0.03 and 0.01, and the second
         * is returned at once.
         */
        public ArrayList<TPositionDiscount> sprobujUdzielicKompensatyJakNajblizszejOczekiwanej(INumber sumaDoKompensowania, ILoyaltyDiscountSetter aSaleInfo) throws ELoyaltyException {

            // Starting at the full amount means a result that grants nothing is never kept.
            INumber granicaMax = sumaDoKompensowania;

            ArrayList<TPositionDiscount> rabatyDoNalozeniaZKompensacji = new ArrayList<>();

            //1. pojedyncze pozycje wyzwalające
            for (ProduktDoZestawu prpdukt : pozycjeWyzwalajaceList) {

                for (TPozycjaIlosc index : prpdukt.pozycje) {

                    ArrayList<TPozycjaDoRabatuKwotowego> pojedynczaOstpozycja = new ArrayList<>();
                    pojedynczaOstpozycja.add(new TPozycjaDoRabatuKwotowego(aSaleInfo, true, index.pozycja));

                    ArrayList<TPositionDiscount> result = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(pojedynczaOstpozycja, new ArrayList<>(), sumaDoKompensowania, aSaleInfo.getValueDiscountPriceRoundupMethod(), true);
                    INumber wartoscRabatu = TPCLoyaltyRuleTools.sprawdzWartoscRabatu(result);
                    if (sumaDoKompensowania.subtract(wartoscRabatu).compareTo(TNumbersFactory.ZERO) >= 0 && sumaDoKompensowania.subtract(wartoscRabatu).compareTo(granicaMax) < 0) {

                        granicaMax = sumaDoKompensowania.subtract(wartoscRabatu);
                        rabatyDoNalozeniaZKompensacji = result;
                    }
                    //kończymy, gdy pozostała różnica wynosi 0.01
                    if (granicaMax.compareTo(TNumbersFactory.createNumber("0.01")) == 0) {
                        return rabatyDoNalozeniaZKompensacji;
                    }
                }
            }


            //2. narastająca lista pozycji w ramach produktu
            for (ProduktDoZestawu prpdukt : pozycjeWyzwalajaceList) {

                ArrayList<TPozycjaDoRabatuKwotowego> ostatkiListWUKompensowanie = new ArrayList<>();
                for (TPozycjaIlosc index : prpdukt.pozycje) {
                    ostatkiListWUKompensowanie.add(new TPozycjaDoRabatuKwotowego(aSaleInfo, true, index.pozycja));

                    ArrayList<TPositionDiscount> result = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(ostatkiListWUKompensowanie, new ArrayList<>(), sumaDoKompensowania, aSaleInfo.getValueDiscountPriceRoundupMethod(), true);
                    INumber wartoscRabatu = TPCLoyaltyRuleTools.sprawdzWartoscRabatu(result);
                    if (sumaDoKompensowania.subtract(wartoscRabatu).compareTo(TNumbersFactory.ZERO) >= 0 && sumaDoKompensowania.subtract(wartoscRabatu).compareTo(granicaMax) < 0) {

                        granicaMax = sumaDoKompensowania.subtract(wartoscRabatu);
                        rabatyDoNalozeniaZKompensacji = result;
                    }
                    //kończymy, gdy pozostała różnica wynosi 0.01
                    if (granicaMax.compareTo(TNumbersFactory.createNumber("0.01")) == 0) {
                        return rabatyDoNalozeniaZKompensacji;
                    }
                }
            }


            //3. narastająca lista wszystkich pozycji wyzwalających
            ArrayList<TPozycjaDoRabatuKwotowego> wszystkieItemByKompensowac = new ArrayList<>();
            for (ProduktDoZestawu prpdukt : pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc index : prpdukt.pozycje) {
                    wszystkieItemByKompensowac.add(new TPozycjaDoRabatuKwotowego(aSaleInfo, true, index.pozycja));


                    ArrayList<TPositionDiscount> result = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(wszystkieItemByKompensowac, new ArrayList<>(), sumaDoKompensowania, aSaleInfo.getValueDiscountPriceRoundupMethod(), true);
                    INumber wartoscRabatu = TPCLoyaltyRuleTools.sprawdzWartoscRabatu(result);
                    if (sumaDoKompensowania.subtract(wartoscRabatu).compareTo(TNumbersFactory.ZERO) >= 0 && sumaDoKompensowania.subtract(wartoscRabatu).compareTo(granicaMax) < 0) {

                        granicaMax = sumaDoKompensowania.subtract(wartoscRabatu);
                        rabatyDoNalozeniaZKompensacji = result;
                    }

                    //kończymy, gdy pozostała różnica wynosi 0.01
                    if (granicaMax.compareTo(TNumbersFactory.createNumber("0.01")) == 0) {
                        return rabatyDoNalozeniaZKompensacji;
                    }
                }
            }

            return rabatyDoNalozeniaZKompensacji;
        }

        /**
         * Prints the set's trigger and discounted lines with quantities to standard output.
         */
        public void debug() {
            System.out.println("Zestaw:");
            System.out.println("  Pozycje wyzwalające:");
            for (ProduktDoZestawu prpdukt : pozycjeWyzwalajaceList) {
                for (TPozycjaIlosc index : prpdukt.pozycje) {
                    System.out.println("     Poz = " + index.pozycja + " ilość = " + index.quantity);
                }
            }

            System.out.println("  Pozycje rabatowane:");
            for (ProduktDoZestawu prpdukt : pozycjeRabatowaneList) {
                for (TPozycjaIlosc index : prpdukt.pozycje) {
                    System.out.println("     Poz = " + index.pozycja + " ilość = " + index.quantity);
                }
            }
        }
    }

    /**
     * Result of comparing two sets' trigger lines; see sprawdzCzyWyzwalaczeDzialajaNaPozycje.
     */
    private static enum POZYCJE_WYZWALACZA {
        IDENTYCZNE_POZYCJE, KTORAS_POZYCJA_JEST_INNA, WSZYSTKIE_INNE_POZYCJE
    }

    /**
     * One product's share in a set: its key, the lines and quantities taken, the rule price, and
     * for pooled sets the expected discount and the portions drawn from the pools.
     */
    private static class ProduktDoZestawu {

        private String key = null;
        private ArrayList<TPozycjaIlosc> pozycje = new ArrayList<TPozycjaIlosc>();
        private INumber rulePrice = TNumbersFactory.ZERO;
        private INumber discountExpectedValue = TNumbersFactory.ZERO;
        private List<TRabatRozdysponowany> rabatUdzielonyList = new ArrayList<>();
        private List<TRabatRozdysponowany> rabatZkompensowanyList = new ArrayList<>();

        public ProduktDoZestawu(String key, ArrayList<TPozycjaIlosc> pozycje, INumber rulePrice) {
            this.key = key;
            this.pozycje = pozycje;
            this.rulePrice = rulePrice;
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

        /**
         * Replaces the current list rather than appending to it.
         */
        public void addRabatZkompensowanyList(List<TRabatRozdysponowany> rabatZkompensowanyList) {
            this.rabatZkompensowanyList = rabatZkompensowanyList;
        }
    }

    /**
     * Matching receipt lines grouped per product key in three lists by role; pobierzZestaw
     * consumes them by reserving units.
     */
    private static class TProductsForRule {

        ArrayList<TProduct> listaWyzwalajacych = new ArrayList<TProduct>();
        ArrayList<TProduct> listaDarmowych = new ArrayList<TProduct>();
        ArrayList<TProduct> listaDodatkowych = new ArrayList<TProduct>();

        public TProductsForRule() {
        }

        //itemType == 0
        public void addProductWyzwalajacy(String productId, int itemIndex, INumber itemQuantity, INumber price, Integer itemType, INumber regulProductQuantity) throws UdrException {
            // A line joins the product with the same key, or a new product created with a zero
            // rule price.
            TProduct productTWyzwalajacy = getProductById(productId, listaWyzwalajacych);
            if (productTWyzwalajacy == null) {
                productTWyzwalajacy = new TProduct(productId, regulProductQuantity, TNumbersFactory.ZERO);
                listaWyzwalajacych.add(productTWyzwalajacy);
            }

            productTWyzwalajacy.produktPozycjeList.add(new TProductPozycjeIlosc(itemIndex, itemQuantity, price));
        }

        //type == 1
        public void addProductDarmowy(String productId, int itemIndex, INumber price, INumber itemQuantity, int itemType, INumber regulProductQuantity, INumber rulePriceValue) throws UdrException {
            //pozycja za gratis        
            TProduct productTWyzwalajacy = getProductById(productId, listaDarmowych);
            if (productTWyzwalajacy == null) {
                productTWyzwalajacy = new TProduct(productId, regulProductQuantity, rulePriceValue);
                listaDarmowych.add(productTWyzwalajacy);
            }

            productTWyzwalajacy.produktPozycjeList.add(new TProductPozycjeIlosc(itemIndex, itemQuantity, price));
        }

        //type == 2
        public void addProductDodatkowy(String productId, int itemIndex, INumber price, INumber itemQuantity, INumber rulePrice, Integer itemType, INumber ruleProductPrice) throws UdrException {
            //pozycja za rabat
            TProduct productTWyzwalajacy = getProductById(productId, listaDodatkowych);
            if (productTWyzwalajacy == null) {
                // The caller's rule quantity arrives as ruleProductPrice and becomes the product's
                // ruleProductQuantity.
                productTWyzwalajacy = new TProduct(productId, ruleProductPrice, rulePrice);
                listaDodatkowych.add(productTWyzwalajacy);
            }

            productTWyzwalajacy.produktPozycjeList.add(new TProductPozycjeIlosc(itemIndex, itemQuantity, price));
        }

        /**
         * Triggers stay in receipt order; gifts and extras are sorted by getSredniaCenaPozycji.
         */
        public void sortByPriceAsceding() {

            //sortowanie rosnaco po sredniej cenie pozycji produktu
            Collections.sort(listaDarmowych, new Comparator<TProduct>() {
                public int compare(TProduct m1, TProduct m2) {
                    return m1.getSredniaCenaPozycji().compareTo(m2.getSredniaCenaPozycji());
                }
            });


            Collections.sort(listaDodatkowych, new Comparator<TProduct>() {
                public int compare(TProduct m1, TProduct m2) {
                    return m1.getSredniaCenaPozycji().compareTo(m2.getSredniaCenaPozycji());
                }
            });
        }

        /**
         * Linear search by key; null when no product of that key exists yet.
         */
        private TProduct getProductById(String productId, ArrayList<TProduct> productList) throws UdrException {

            for (TProduct product : productList) {
                if (product.key.equals(productId)) {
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
         * Builds sets until one cannot be completed. Each round gathers ilTriggersow trigger
         * entries, then up to ileDoZgarniecia discounted units, gifts before extras; reservations
         * keep units from being reused in later rounds or roles. Example: 2 triggers and 1
         * discounted unit per set, taken per piece, with 5 trigger units and 2 gift units give two
         * sets; the third round finds only 1 trigger and stops.
         */
        public ArrayList<TZestaw> pobierzZestaw(boolean czyPoSztuce, int ilTriggersow, INumber ileDoZgarniecia) {

            ArrayList<TZestaw> zestawList = new ArrayList<>();

            while (true) {
                ArrayList<ProduktDoZestawu> wyzwalajaceZestawList = new ArrayList<>();

                // Per-piece mode: each trigger entry is one unit, so one product can fill several
                // slots.
                if (czyPoSztuce) {
                    //pobieramy wyzwalacze po jednej sztuce
                    for (TProduct product : listaWyzwalajacych) {
                        while (wyzwalajaceZestawList.size() < ilTriggersow) {
                            ProduktDoZestawu wyzwalajacyZestawProdukt = product.pobierzSztuk(TNumbersFactory.ONE);

                            if (wyzwalajacyZestawProdukt == null) {
                                break;
                            } else {
                                wyzwalajaceZestawList.add(wyzwalajacyZestawProdukt);
                            }

                        }

                        if (wyzwalajaceZestawList.size() == ilTriggersow) {
                            break;
                        }
                    }

                    // Missing trigger slots are filled from extras starting at the end of the
                    // ascending list, the dearest products.
                    if (wyzwalajaceZestawList.size() < ilTriggersow) {
                        //uzupełniamy z produktów dodatkowych, od najdroższych
                        for (int i = listaDodatkowych.size() - 1; i >= 0; i--) {
                            TProduct product = listaDodatkowych.get(i);

                            while (wyzwalajaceZestawList.size() < ilTriggersow) {
                                ProduktDoZestawu wyzwalajacyZestawProdukt = product.pobierzSztuk(TNumbersFactory.ONE);

                                if (wyzwalajacyZestawProdukt == null) {
                                    break;
                                } else {
                                    wyzwalajaceZestawList.add(wyzwalajacyZestawProdukt);
                                }
                            }

                            if (wyzwalajaceZestawList.size() == ilTriggersow) {
                                break;
                            }
                        }
                    }
                } else {
                    // Otherwise each trigger product gives one entry of its rule quantity, and a
                    // product short of that quantity gives none.
                    for (TProduct product : listaWyzwalajacych) {
                        ProduktDoZestawu wyzwalajaceZestawProdukt = product.pobierzSztuk(product.ruleProductQuantity);

                        if (wyzwalajaceZestawProdukt != null) {
                            wyzwalajaceZestawList.add(wyzwalajaceZestawProdukt);
                        }

                        if (wyzwalajaceZestawList.size() == ilTriggersow) {
                            break;
                        }
                    }

                    if (wyzwalajaceZestawList.size() < ilTriggersow) {
                        //uzupełniamy z produktów dodatkowych, od najdroższych
                        for (int i = listaDodatkowych.size() - 1; i >= 0; i--) {
                            TProduct product = listaDodatkowych.get(i);

                            // An extra serves as a trigger only if its full rule quantity is still
                            // available.
                            if (product.getIloscDostepna().compareTo(product.ruleProductQuantity) >= 0) {

                                ProduktDoZestawu wyzwalajacyZestawProdukt = product.pobierzSztuk(product.ruleProductQuantity);

                                if (wyzwalajacyZestawProdukt != null) {
                                    wyzwalajaceZestawList.add(wyzwalajacyZestawProdukt);
                                }

                                if (wyzwalajaceZestawList.size() == ilTriggersow) {
                                    break;
                                }
                            }
                        }
                    }
                }

                // A round without the full count of trigger entries ends building with the sets
                // made so far.
                if (wyzwalajaceZestawList.size() != ilTriggersow) {
                    //brak kompletu wyzwalaczy
                    return zestawList;
                }

                ArrayList<ProduktDoZestawu> rabatoweZestawList = new ArrayList<>();
                INumber zebrane = TNumbersFactory.ZERO;

                //najpierw gratisy
                for (TProduct product : listaDarmowych) {

                    // Gifts, cheapest first, are taken in whatever amounts close the gap to
                    // ileDoZgarniecia. Example: ileDoZgarniecia 3 with gifts of 2 and 5 units
                    // takes 2 and then 1.
                    while (!product.getIloscDostepna().isZero()) {

                        INumber rabatowaZestawIlosc = TNumbersFactory.ZERO;
                        INumber doPobrania = ileDoZgarniecia.subtract(zebrane);
                        if (product.getIloscDostepna().compareTo(doPobrania) >= 0) {
                            rabatowaZestawIlosc = doPobrania;
                        } else {
                            rabatowaZestawIlosc = product.getIloscDostepna();
                        }

                        ProduktDoZestawu rabatowyZestawProdukt = product.pobierzSztuk(rabatowaZestawIlosc);
                        rabatoweZestawList.add(rabatowyZestawProdukt);

                        zebrane = zebrane.add(rabatowaZestawIlosc);

                        if (zebrane.compareTo(ileDoZgarniecia) == 0) {
                            break;
                        }
                    }

                    if (zebrane.compareTo(ileDoZgarniecia) == 0) {
                        break;
                    }
                }

                //jesli nie pobrano wszystkiego to szukamy w produktach dodatkowych
                if (zebrane.compareTo(ileDoZgarniecia) < 0) {
                    // Extras are taken one unit at a time, or their fractional rest below one, and
                    // counted by entries against ileDoZgarniecia.asInt(); each entry adds one to
                    // zebrane.
                    for (TProduct product : listaDodatkowych) {
                        while (rabatoweZestawList.size() < ileDoZgarniecia.asInt()) {

                            if (product.getIloscDostepna().isZero()) {
                                break;
                            }

                            INumber ileWzieto = TNumbersFactory.ONE;
                            if (product.getIloscDostepna().compareTo(TNumbersFactory.ONE) < 0) {
                                ileWzieto = product.getIloscDostepna();
                            }

                            ProduktDoZestawu rabatowyZestawProdukt = product.pobierzSztuk(ileWzieto);

                            if (rabatowyZestawProdukt == null) {
                                break;
                            } else {
                                zebrane = zebrane.add(TNumbersFactory.ONE);
                                rabatoweZestawList.add(rabatowyZestawProdukt);
                            }

                            if (rabatoweZestawList.size() == ileDoZgarniecia.asInt()) {
                                break;
                            }
                        }

                        if (rabatoweZestawList.size() == ileDoZgarniecia.asInt()) {
                            break;
                        }
                    }
                }

                // Triggers with no discounted unit do not make a set, and building ends.
                if (zebrane.isZero()) {
                    //nie zebrano żadnej pozycji rabatowanej - kończymy budowanie zestawów
                    return zestawList;
                }

                TZestaw zestaw = new TZestaw(wyzwalajaceZestawList, rabatoweZestawList);

                zestawList.add(zestaw);
            }
        }
    }
}
