/*
 * Applies the discounts that a loyalty rule has already computed to receipt items, and reports
 * what was used. When asked to, narzucRabaty first calls rozbijPozycje. That step may append
 * matching unused receipt items, or have the data controller split items, so that a value discount
 * lands exactly; it then rewrites quantities and refreshes item indices by UUID. Next, each value
 * or rate discount is attached per item, the real discounted amounts are summed, and every
 * discounted and trigger item is logged and given zero available quantity. Everything is packed
 * into one used-rule record, with znajdzZListy and przygotujPozycjeDoRabatu as lookup and grouping
 * helpers.
 */
package pl.com.galnolix.retail.loyalty.pcl.calculate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TPozycjaDoZmiany;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycjiFunction;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Narzuca rabaty na pozycje paragonu na podstawie obliczen dokonanych przez
 * regule
 *
 */
public class TNarzucanieRabatowZReguly {

    /**
     * Returns a list with exactly one used-rule record, or an empty list when any exception is
     * thrown, because the whole body sits in a catch that only prints the stack trace. Discounts
     * already handed to dataController before such an exception stay attached to the items.
     * Splitting must run first because it changes the quantities, positions and indices that the
     * rest of the method reads.
     */
    public static ArrayList<IPCLRuleUsed> narzucRabaty(TDaneObliczonePrzezRegule daneReguly,
            ILoyaltyDiscountSetter dataController, boolean manageDevider,
            IWebLoyaltyDiscountRule regula, TPCLPruductUsedController productUsedController
    ) {
        ArrayList<IPCLRuleUsed> listaUzytychPromocji = new ArrayList<IPCLRuleUsed>();
        try {

            if (manageDevider == true) {
                rozbijPozycje(daneReguly, dataController, regula);
            }
            
            // valueSetted sums the discounts actually realised on items, for both value and rate
            // discounts. pclvalue sums only the nominal amounts of value discounts.
            INumber valueSetted = TNumbersFactory.ZERO;
            INumber pclvalue = TNumbersFactory.ZERO;

            // Collects per-item records in order: all DISCOUNT entries first, then the TRIGGER
            // entries added after the main loop.
            ArrayList listaPromocjiItems = new ArrayList();

            // A null rule text becomes an empty string, so every item rule receives a non-null
            // description.
            String opisPromocji = regula.getTextDiscount() == null ? "" : regula.getTextDiscount();
            INumber percentageDiscountForBasket = daneReguly.getTakiSamRabatProcentowy();

            for (TRabatObliczonyPrzezRegule rabat : daneReguly.getRabatList()) {
                // A value discount is spread over all of its positions. The per-position amounts
                // and their rounding come from obliczRabatKwotowyDoPozycji, using the controller's
                // value rounding method.
                if (IDiscount.DiscountType.VALUE == rabat.getDiscount().getType()) {
                    INumber rabatKwotowy = rabat.getDiscount().getValue();
                    ArrayList<TPozycjaDoRabWyzw> pozycjaDoRabatu = rabat.getPozycjaDoRabatu();

                    ArrayList<TPozycjaDoRabatuKwotowego> items = new ArrayList<TPozycjaDoRabatuKwotowego>();
                    for (TPozycjaDoRabWyzw poz : pozycjaDoRabatu) {
                        items.add(new TPozycjaDoRabatuKwotowego(dataController,  true, poz.getIndex()));
                    }

                    ArrayList<TPositionDiscount> discounts = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(items, new ArrayList(),
                            rabatKwotowy, dataController.getValueDiscountPriceRoundupMethod(), true);

                    // The full requested amount is added once per discount, not once per item it
                    // is spread over.
                    pclvalue = pclvalue.add(rabatKwotowy);

                    for (TPositionDiscount discount : discounts) {
                        INumber itemQuantity = dataController.getItemQuantity(discount.getIndex());

                        // Price and base price are rounded to two decimals before they are used to
                        // measure the real discount.
                        INumber price = dataController.getPrice(discount.getIndex()).round(2);
                        INumber initial_price = dataController.getItemBasePrice(discount.getIndex()).round(2);

                        IDiscount price_discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, discount.getValueDiscount());
                        // The position's amount is multiplied by the item quantity and rounded,
                        // e.g. 0.333 times 3 gives 0.999, which becomes 1.00.
                        INumber valueDiscount = discount.getValueDiscount().multiply(itemQuantity).round(2);

                        TPCLDiscount rule = TPCLDiscountFactory.createItemRule(regula.getRuleId(), discount.getValueDiscount(),
                                price_discount, opisPromocji, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, regula.getType());
                        dataController.addDiscount(discount.getIndex(), rule, true, false, true);

                        // The real discount is measured after the rule is attached, so it reflects
                        // what the controller actually applied. Here the quantity comes from the
                        // position discount, whereas the rate branch uses the item quantity.
                        INumber realDiscount = TPCLoyaltyRuleTools.calculateRealDiscountedValue(dataController,
                                discount.getIndex(), discount.getQuantity(), price, initial_price);

                        valueSetted = valueSetted.add(realDiscount);

                        UUID itemUuid = dataController.getItemUUID(discount.getIndex());
                        // The quantity reported for the item is taken from the rule's own position
                        // list, matched by UUID, not from the computed position discount.
                        TPozycjaDoRabWyzw pozycja = znajdzZListy(pozycjaDoRabatu, itemUuid);

                        INumber quantity = pozycja.getQuantity();
                        listaPromocjiItems.add(TWebLoyaltyFactory.createPCLRuleUsedItem(discount.getIndex(), itemUuid,
                                TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE,
                                realDiscount, valueDiscount, quantity, TNumbersFactory.ZERO));

                        // The whole item is recorded in productUsedController as having no
                        // available quantity left.
                        productUsedController.setAvailableQuantity(discount.getIndex(), TNumbersFactory.ZERO);
                    }

                } else if (IDiscount.DiscountType.RATE == rabat.getDiscount().getType()) {
                    // Only the first position of a rate discount is used. When a positive quantity
                    // to split was set, rozbijPozycje has already split that item to the required
                    // quantity.
                    INumber rabatProcentowy = rabat.getDiscount().getValue();

                    TPozycjaDoRabWyzw pozycja = rabat.getPozycjaDoRabatu().get(0);
                    INumber price = dataController.getPrice(pozycja.getIndex()).round(2);
                    INumber initial_price = dataController.getItemBasePrice(pozycja.getIndex()).round(2);
                    INumber itemQuantity = dataController.getItemQuantity(pozycja.getIndex());

                    IDiscount price_discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, rabatProcentowy);
                    // The item rule carries a zero fixed amount; the rate is held only in
                    // price_discount.
                    TPCLDiscount rule = TPCLDiscountFactory.createItemRule(regula.getRuleId(), TNumbersFactory.ZERO,
                            price_discount, opisPromocji, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, regula.getType());
                    dataController.addDiscount(pozycja.getIndex(), rule, true, false, true);

                    // wyliczenie rzeczywistej wartosci jaka zostala ustawiona
                    INumber realDiscount = TPCLoyaltyRuleTools.calculateRealDiscountedValue(dataController,
                            pozycja.getIndex(), itemQuantity, price, initial_price);
                    valueSetted = valueSetted.add(realDiscount);

                    UUID itemUuid = dataController.getItemUUID(pozycja.getIndex());
                    // For rate entries, the logged discount value is the rate itself rather than
                    // an amount, and the quantity is the item's full quantity.
                    listaPromocjiItems.add(TWebLoyaltyFactory.createPCLRuleUsedItem(pozycja.getIndex(), itemUuid,
                            TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.RATE,
                            realDiscount, rabatProcentowy, itemQuantity, TNumbersFactory.ZERO));

                    productUsedController.setAvailableQuantity(pozycja.getIndex(), TNumbersFactory.ZERO);
                }
            }

            // Trigger items come from the map's values and are logged with VALUE type, zero
            // amounts and their own quantity. They are also marked as having no available quantity
            // left.
            for (TPozycjaDoRabWyzw pozycja : daneReguly.getPozycjeDoWyzwalaczaAsMap().values()) {
                UUID itemUuid = dataController.getItemUUID(pozycja.getIndex());
                listaPromocjiItems.add(TWebLoyaltyFactory.createPCLRuleUsedItem(pozycja.getIndex(), itemUuid,
                        TPCLRuleUsedItem.TPCLRuleUsedItemMode.TRIGGER, IDiscount.DiscountType.VALUE,
                        TNumbersFactory.ZERO, TNumbersFactory.ZERO, pozycja.getQuantity(), TNumbersFactory.ZERO));

                productUsedController.setAvailableQuantity(pozycja.getIndex(), TNumbersFactory.ZERO);
            }

            // All per-item records, the realised and nominal totals, the uniform percentage taken
            // from daneReguly, and the rule's activation count and limit are merged into a single
            // record.
            IPCLRuleUsed promocja = TWebLoyaltyFactory.createRuleDescDiscount(regula, valueSetted, pclvalue,
                    percentageDiscountForBasket, TNumbersFactory.ZERO, regula.getType(), listaPromocjiItems,
                    daneReguly.getIloscZadzialanReguly(),
                    daneReguly.getLimitZadzialanReguly());

            listaUzytychPromocji.add(promocja);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listaUzytychPromocji;
    }

    /**
     * Adjusts a rule's discount positions so that each discount can be applied as computed,
     * mutating the lists inside daneReguly and, through dataController, the receipt itself. For a
     * value discount, it first checks whether the existing positions absorb the amount exactly. If
     * not, it tries appending unused receipt items with the same product code, and only when that
     * also fails does it ask the controller to split items. For a rate discount, it splits the
     * first position whenever a positive quantity to split is set.
     */
    private static void rozbijPozycje(TDaneObliczonePrzezRegule daneReguly, ILoyaltyDiscountSetter dataController,
            
            IWebLoyaltyDiscountRule regula
    ) throws ELoyaltyException {
        // jezeli wykorzystano co najmniej jedna pozycje to potrzebne sa
        // aktualizacje danych obliczonych przez regule
        boolean update = false;
        
        // kopia listy pozycji wyzwalajacych
        ArrayList<TPozycjaDoRabWyzw> pozycjeDoWyzwalaczaList = daneReguly.getPozycjeDoWyzwalaczaList();
        
        // przejdz po rabatach obliczonych przez regule
        for (TRabatObliczonyPrzezRegule rabat : daneReguly.getRabatList()) {

            // These stay null unless a split is planned; a non-null rozbiciePozycji is the signal
            // that the receipt must be split for this discount.
            TRozbiciePozycji rozbiciePozycji = null;
            ArrayList productList = null;
            ArrayList<TPozycjaDoRabatuKwotowego> startItems = null;
            
            // lista pozycji do rabatu
            ArrayList<TPozycjaDoRabWyzw> pozycjaDoRabatu = rabat.getPozycjaDoRabatu();

            // wartosc rabatu
            INumber value = rabat.getDiscount().getValue();
                    
            if (rabat.getDiscount().getType() == IDiscount.DiscountType.VALUE) {
                // przygotuj kopie pozycji do rabatu w wersji zagregowanej
                ArrayList<TPozycjaDoRabatuKwotowego> pozycjeStartowe = new ArrayList<TPozycjaDoRabatuKwotowego>();
                for (TPozycjaDoRabWyzw poz : pozycjaDoRabatu) {
                    pozycjeStartowe.add(new TPozycjaDoRabatuKwotowego(dataController,  true, poz.getIndex()));
                }
                
                // sprawdzenie czy najniejsza mozliwa wartosc ustawionego rabatu 
                // dla istniejacych pozycji jest rozna od zadanej wartosc rabatu
                boolean wymaganeRozbicie = TPCLoyaltyRuleTools.sprawdzWartoscRabatu(pozycjeStartowe,
                        new ArrayList(), value, 
                        TDiscountRoundup.ValueDiscountPriceRoundup.VDPR_STANDARD_WITH_SPLIT_ITEMS, true)
                        .compareTo(value) == 0 ? false : true;
                
                // jezeli tak to sprawdz czy mozna uzyc innych pozycji
                if (wymaganeRozbicie) {
                    // znajdz wszystkie produkty ktore pasuja do zadanych pozycji
                    // zapamietaj uuid pozycji zeby nie wybierac ponownie tego samego
                    HashSet<String> uuids = new HashSet<String>();
                    // zapamietaj kod produktu pozycji zeby potem wyszukac tylko
                    // produkty o tym samym kodzie
                    HashSet<String> names = new HashSet<String>();
                    for (TPozycjaDoRabWyzw poz : pozycjaDoRabatu) {
                        // zapamietaj UUID pozycji
                        uuids.add(poz.getUuid().toString());
                        
                        // znajdz pozycje po UUID i zapamietaj
                        // kod produktu pozycji
                        for(int i=0; i<dataController.getItemsCount(); i++) {
                            
                            // Cancelled items are skipped. The first remaining item whose UUID
                            // matches supplies the product code, and the loop stops there.
                            if (!dataController.isItemStorno(i)) {
                                if (dataController.getItemUUID(i).compareTo(poz.getUuid()) == 0) {
                                    names.add(dataController.getItemProductCode(i).toString());
                                    break;
                                }
                            }
                        }
                    }
                    
                    // przygotuj liste pozycji pasujacych do zalozen w ktorej
                    // nie sa juz uzyte w reguly
                    ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoPrzypisaniaIlosci = new ArrayList();
                    // A candidate must not be cancelled, must not already be used by a web rule,
                    // must share a product code with this discount's items, must not already be in
                    // this discount, and must not be referenced anywhere in daneReguly.
                    for(int i=0; i<dataController.getItemsCount(); i++) {
                        
                        if (!dataController.isItemStorno(i) && 
                                !dataController.isUsedWebRule(i)) {
                            // czy pasuje kod produktu pozycji
                            if (names.contains(dataController.getItemProductCode(i).toString())) {
                                String uuid = dataController.getItemUUID(i)
                                        .toString();
                                
                                // nie jest to juz wykorzystana pozycja
                                // i pozycja jeszcze nie zostala uzyta przez regule
                                if (!uuids.contains(uuid) &&
                                        daneReguly.containsUUID(uuid) == false) {
                                    
                                    // dodaj pozycje do liscie
                                    pozycjeDoPrzypisaniaIlosci.add(new TPozycjaDoRabatuKwotowego(dataController, true, i));
                                }
                            }
                        }
                    }
                                        
                    // sprawndz czy istnieja pozyvje ktore po polaczeniu z 
                    // istniejacymi pozycjami reguly podadaja warunkom regui
                    // idz po kolei i dla kazdej liczby pozycji sprawdzaj 
                    // kolejne kombinacje, sa to kominacje liniowe
                    for(int ilosc=1; ilosc<=pozycjeDoPrzypisaniaIlosci.size(); ilosc++) {
                        
                        // Groups are contiguous runs in list order, not every subset. For
                        // candidates A, B, C and ilosc 2 they are [A,B] and [B,C]. Smaller sizes
                        // are tried first, so the first fit adds as few items as possible.
                        ArrayList<ArrayList<TPozycjaDoRabatuKwotowego>> sklejoneKombinacje = przygotujPozycjeDoRabatu(pozycjeDoPrzypisaniaIlosci, ilosc);
                        for(ArrayList<TPozycjaDoRabatuKwotowego> kombinacja : sklejoneKombinacje) {
                            // polacz liste mozliwych kombinacji z danymi 
                            // z reguli i sprawdz ponownie wysokosc rabatu
                            ArrayList<TPozycjaDoRabatuKwotowego> sklejone = new ArrayList<TPozycjaDoRabatuKwotowego>();
                            sklejone.addAll(pozycjeStartowe);
                            sklejone.addAll(kombinacja);
                            
                            boolean wartoscRabatuOk = TPCLoyaltyRuleTools.sprawdzWartoscRabatu(
                                sklejone,
                                new ArrayList(), value, 
                                TDiscountRoundup.ValueDiscountPriceRoundup.VDPR_STANDARD_WITH_SPLIT_ITEMS, true)
                                .compareTo(value) 
                                    == 0 ? true : false;
                            
                            // warunki spelnial uzyto juz pozycji i zadne dalsze 
                            // sprawdzanie kombinacji nie jest potrzebne
                            if (wartoscRabatuOk) {
                                
                                // dodaj pozycje do pozycji do rabatu reguly
                                for(TPozycjaDoRabatuKwotowego poz : kombinacja) {
                                    // Accepted candidates are appended with zero quantity.
                                    // pozycjaDoRabatu is the list owned by rabat, so narzucRabaty
                                    // later sees them.
                                    pozycjaDoRabatu.add(new TPozycjaDoRabWyzw(poz.poz, TNumbersFactory.ZERO, 
                                        poz.uuId) );
                                }
                                // Clearing the flag ends this loop here and the outer size loop
                                // through the check that follows it.
                                wymaganeRozbicie = false;
                                break;
                            }
                        }
                        
                        // jezeli uda sie uzyc juz istniejacych pozycji
                        if (!wymaganeRozbicie)
                            break;
                    }
                    
                    
                }
                // jezeli nadal jest wymagane rozbicie z powodu zlych warunkow na
                // rabat to wykonaj rozbicie
                if (wymaganeRozbicie) {
                    // The controller split is prepared from the starting positions only, not from
                    // any candidates, together with the discount's quantity to split.
                    rozbiciePozycji = dataController.przygotujRozbiciePozycji(
                        pozycjeStartowe, value,
                        rabat.getIloscDoRozbicia());

                    // The product list that drives the split is built from the discount's
                    // positions, matched by code or not according to the rule's useCode.
                    productList = TPCLoyaltyRuleTools.prepareProductList(dataController, pozycjaDoRabatu, regula.useCode());
                }
            } else if (rabat.getDiscount().getType() == IDiscount.DiscountType.RATE) {
                // W przypadku rabatu procentowego pozycja moze zostac rabatowane
                // od calej ilosci pozycji jezeli nie zostala byla niedostepna 
                // ilosc pozycji
                INumber iloscDostepna = rabat.getIloscDoRozbicia();
                // A zero or negative quantity means no split, so the rate later applies to the
                // whole item.
                if (iloscDostepna.isPositive()) {
                    TPozycjaDoRabWyzw poz = rabat.getPozycjaDoRabatu().get(0);

                    rozbiciePozycji = dataController.przygotujRozbiciePozycjiZIloscia(
                            new TPozycjaDoRabatuKwotowego(dataController, true, poz.getIndex()),
                            iloscDostepna);

                    productList = TPCLoyaltyRuleTools.prepareProductList(dataController, poz.getIndex(), regula.useCode());
                }
            }

            // Ustaw ilosci po ostatecznym podzielniu pozycji w ilosciach do rabatu i wyzwalacza
            if (rozbiciePozycji != null) {
                // Marks that the receipt changed, which enables the final index refresh after all
                // discounts are processed.
                update = true;

                // algorytm dziala w dwoch etapach, pierwszy to przygotowanie
                // malych kawalkow obejmujacych jedna ilosc z pozycji do rabatu
                // i pozycji wyzwalacza a nastepnie sprawdza mozliwosc 
                // poloczenia kawalkow tak, aby uzyskac jak najmniej pozycji

                // przygotuj pozycje do rozbicia
                TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(productList, 
                        new TWebLoyalty.TTRansactionProductGroupManager(
                            dataController.getValueDiscountPriceRoundupMethod(), 
                            productList,
                            dataController.getItemsCount()),
                        rozbiciePozycji);
                // rozbij na pojedyncze pozycje
                for (Object element : TRozbiciePozycjiFunction.przygotujRozbiciePozycji(productList).values()) {
                    // Each split result changes the receipt through dataController. Splitting and
                    // cancelling can move items to other indices, so positions are tracked by UUID
                    // and their indices are re-resolved afterwards.
                    TRozbiciePozycji rozbicie = (TRozbiciePozycji) element;
                    dataController.rozbijPozycje(rozbicie);

                    // znajdz pozycje z modyfikowanych pozycji i zmien ilosc
                    for (TPozycjaDoZmiany poz : rozbicie.pozycjeDoZmianyIlosciList) {
                        // A quantity change is mirrored in the trigger list when the same UUID
                        // also appears there.
                        TPozycjaDoRabWyzw znaleziona = znajdzZListy(pozycjaDoRabatu, poz.uuid);
                        znaleziona.setQuantity(poz.quantity);

                        TPozycjaDoRabWyzw analogicznaZListyWyzwalacza = znajdzZListy(
                                pozycjeDoWyzwalaczaList, poz.uuid);
                        if (analogicznaZListyWyzwalacza != null) {
                            analogicznaZListyWyzwalacza.setQuantity(poz.quantity);
                        }
                    }

                    // znajdz pozycje ktore zostaly storno i usun je
                    for (TPozycjaDoZmiany poz : rozbicie.pozycjeDoStornowaniaList) {
                        // Items cancelled by the split are removed from the discount list and,
                        // when present, from the trigger list.
                        pozycjaDoRabatu.remove(znajdzZListy(pozycjaDoRabatu, poz.uuid));

                        TPozycjaDoRabWyzw analogicznaZListyWyzwalacza = znajdzZListy(
                                pozycjeDoWyzwalaczaList, poz.uuid);
                        if (analogicznaZListyWyzwalacza != null) {
                            pozycjeDoWyzwalaczaList.remove(analogicznaZListyWyzwalacza);
                        }
                    }

                    // dodaj nowe pozycje do przedzialu rabatowego
                    for (TPozycjaDoZmiany poz : rozbicie.pozycjeDoDodaniaList) {
                        // New items created by the split join only this discount's list, not the
                        // trigger list.
                        pozycjaDoRabatu.add(new TPozycjaDoRabWyzw(poz.index, 
                                poz.quantity, poz.uuid));                        
                    }
                }
                
                // przypisz indeksy pozycji bo formula rabatu uzywa indeksow
                for(TRabatObliczonyPrzezRegule use : daneReguly.getRabatList()) {
                    // Indices of every discount's positions, not just the current one, are
                    // resolved again by UUID against non-cancelled items, with the first match
                    // winning.
                    for(TPozycjaDoRabWyzw poz : use.getPozycjaDoRabatu()) {
                        for(int i=0; i<dataController.getItemsCount(); i++) {
                            if (!dataController.isItemStorno(i)) {
                                UUID myUUID = dataController.getItemUUID(i);
                                if (myUUID.compareTo(poz.getUuid()) == 0) {
                                    poz.setIndex(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                
                // jezeli wystapil rabat kwotowy z iloscia do rozbicia, zostaw
                // tylko pozycje o tej ilosci
                if (rabat.getIloscDoRozbicia().isPositive() &&
                        rabat.getDiscount().getType() == IDiscount.DiscountType.VALUE) {
                    // Example: with a quantity to split of 2 and positions of quantities 3 and 2
                    // after the split, the list is reduced to the single position of quantity 2.
                    // If no position matches, the list is kept unchanged.
                    for(TPozycjaDoRabWyzw poz : rabat.getPozycjaDoRabatu()) {
                        if (poz.getQuantity().compareTo(rabat.getIloscDoRozbicia()) == 0) {
                            pozycjaDoRabatu.clear();
                            pozycjaDoRabatu.add(poz);
                            break;
                        }
                    }
                }
            }
            // przypisz pozycje do rabatu
            rabat.setPozycjaDoRabatu(pozycjaDoRabatu);
        }

        // przypisz pozycje do wyzwalacza
        daneReguly.setPozycjeDoWyzwalaczaList(pozycjeDoWyzwalaczaList);
        
        // jezeli zgly byl bupdate to ponownie przeleec po wszyskich rabatach 
        // i odnow przypisania indeksow
        if (update) {
            // Once every discount has been handled, the indices of all discount positions are
            // resolved by UUID once more. The trigger list positions are not re-indexed by this
            // loop.
            for(TRabatObliczonyPrzezRegule use : daneReguly.getRabatList()) {
                for(TPozycjaDoRabWyzw poz : use.getPozycjaDoRabatu()) {
                    for(int i=0; i<dataController.getItemsCount(); i++) {
                        if (!dataController.isItemStorno(i)) {
                            UUID myUUID = dataController.getItemUUID(i);
                            if (myUUID.compareTo(poz.getUuid()) == 0) {
                                poz.setIndex(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
        

    }
    
    /**
     * Przygotuj pozycje do rabatu pogrupowane do kawalkow zadanej wielkosci
     */
    private static ArrayList<ArrayList<TPozycjaDoRabatuKwotowego>> przygotujPozycjeDoRabatu(
            ArrayList<TPozycjaDoRabatuKwotowego> nowePozycjeDoPrzypisaniaIlosci,
            int ilosc 
    ) {
        // For 1 <= ilosc <= n candidates the result holds n - ilosc + 1 runs, and it is empty when
        // ilosc exceeds n. Runs share the candidate objects themselves.
        ArrayList<ArrayList<TPozycjaDoRabatuKwotowego>> result = new ArrayList<ArrayList<TPozycjaDoRabatuKwotowego>>();
        
        ArrayList<TPozycjaDoRabatuKwotowego> dane = new ArrayList<TPozycjaDoRabatuKwotowego>();
        // Each start index i seeds a run, which the inner loop extends with the following elements
        // until it reaches ilosc elements.
        for(int i=0; i<nowePozycjeDoPrzypisaniaIlosci.size(); i++) {
            dane.add(nowePozycjeDoPrzypisaniaIlosci.get(i));
            for(int y=i; y<nowePozycjeDoPrzypisaniaIlosci.size(); y++) {
                // The run is complete, so it is stored and a fresh list is started for the next
                // start index.
                if (dane.size() == ilosc) {
                    result.add(dane);
                    dane = new ArrayList<TPozycjaDoRabatuKwotowego>();
                    break;
                } else {
                    if (y+1 < nowePozycjeDoPrzypisaniaIlosci.size() ) {
                        dane.add(nowePozycjeDoPrzypisaniaIlosci.get(y+1));
                    } else {
                        // Fewer than ilosc elements remain from this start, so the partial run is
                        // discarded. Every later start index ends the same way.
                        dane = new ArrayList<TPozycjaDoRabatuKwotowego>();
                        break;
                    }
                } 
            }
        }
        
        return result;
    }

    /**
     * A linear search that returns the first position with an equal UUID, or null when none
     * matches; two callers check for that null before use.
     */
    private static TPozycjaDoRabWyzw znajdzZListy(
            ArrayList<TPozycjaDoRabWyzw> lista,
            UUID uuId) {
        for (TPozycjaDoRabWyzw poz : lista) {
            if (poz.getUuid().compareTo(uuId) == 0) 
            {
                return poz;
            }
        }
        return null;
    }
}
