/*
 * Works out a loyalty discount that depends on the receipt value and applies it to the
 * transaction's eligible items. calculate checks that the basket reaches the rule's threshold and
 * any optional ceiling, then picks one of two discount tiers. It then calls calculateRule
 * repeatedly, and each pass either applies the discount or asks for item splitting. Between passes
 * the transaction (setter), the quantities in pclController and the rebuilt product list are the
 * shared state. Splitting happens when an amount discount cannot be spread evenly over item
 * prices, and after splitting the product list must be rebuilt before the next pass.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TPozycjaDoZmiany;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycjiFunction;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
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
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

//------------------------------------------------------------------------------
class TRuleRabatOdWartosciParagonu 
//------------------------------------------------------------------------------
{
    /**
     * Returns true only when both getNumber1 and getNumber3 are non-null; calculate uses these as
     * the base threshold and base discount without checking them itself, so this acts as its
     * precondition.
     */
    public static boolean check( IWebLoyaltyDiscountRule rule ) {
        boolean result = (rule.getNumber1() != null) && (rule.getNumber3() != null);
        return result;
    }

    /**
     * Returns an empty result when the basket is below the threshold or above the ceiling.
     * Otherwise it loops and exits only when calculateRule reports PRZELICZONO; every other
     * reported type, such as ROZBIJ or NIE_UDALO_ROZBIC_SIE_POZYCJI, leads to another pass.
     */
    public static TLoyaltyRuleCalculated calculate(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter, boolean rozbijIJesliBedzieDostepnaInformacja, TPCLPruductUsedController pclController, IEventJournal eventJournal) throws ELoyaltyException {

        // ToDo: Sprawdzic, czy nie trzeba uzględniać storno
        INumber koszyk = TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(setter, TPCLProductCheck.createCheckerTreshold(rule), false);

        // Example: with getNumber1 = 100 and a qualifying basket of 80, the rule gives nothing.
        if( koszyk.compareTo(rule.getNumber1()) < 0 ) {
            return new TLoyaltyRuleCalculated();
        }

        // -1 means no ceiling; only a positive param2 turns it on.
        INumber granicaWlaczeniaMaksymalnejWartosciParagonu = TNumbersFactory.ONE.negate();
        for( TWebParamDiscountRule w : rule.getParamList() ) {
            // Takes the first parameter of type 10 whose param2 is non-null; type-10 entries with
            // a null param2 are skipped.
            if( w.getParamType() == 10 ) {
                if( w.getParam2() != null ) {
                    granicaWlaczeniaMaksymalnejWartosciParagonu = TNumbersFactory.createNumber(w.getParam2());

                    break;
                }
            }
        }

        // compareTo == 1 means strictly greater, so a basket equal to the ceiling still qualifies;
        // for example, with a ceiling of 500, a basket of 500 passes and 500.01 gets an empty
        // result.
        if( granicaWlaczeniaMaksymalnejWartosciParagonu.isPositive() ) {
            if( koszyk.compareTo(granicaWlaczeniaMaksymalnejWartosciParagonu) == 1 ) {
                return new TLoyaltyRuleCalculated();
            }
        }

        INumber wysokoscRabatu = TNumbersFactory.ZERO;
        INumber granicaWartosciParagonu = TNumbersFactory.ZERO;

        // The second tier (threshold getNumber2, discount getNumber4) applies only when both are
        // non-null and non-zero and the basket is strictly above getNumber2. Example: number1=100,
        // number3=5, number2=300, number4=10; a basket of 250 or of exactly 300 gets 5 with
        // boundary 100, and a basket of 350 gets 10 with boundary 300.
        if( rule.getNumber2() == null || rule.getNumber2().isZero() == true || rule.getNumber4() == null || rule.getNumber4().isZero() == true
                || koszyk.compareTo(rule.getNumber2()) <= 0
                ) {
            wysokoscRabatu = rule.getNumber3();
            granicaWartosciParagonu = rule.getNumber1();
        } else {
            wysokoscRabatu = rule.getNumber4();
            granicaWartosciParagonu = rule.getNumber2();
        }

        // This checker selects products for every rebuild of the list and is passed to
        // calculateRule, where its concrete type decides the uzyte flag of the result.
        IPCLProductCheck checkerUsedItem = TPCLProductCheck.createChecker(rule, true);

        IPCLProductCheck checker = null;
        // Starts as null so the first pass is neither a recalculation nor a fallback.
        TLoyaltyRuleCalculatedType calculatedType = null;

        // Rebuilt whenever the transaction is split, because setter.rozbijPozycje changes the item
        // positions this list is built from.
        ArrayList<TWebLoyalty.TProductPosition> products
                = TPCLoyaltyRuleTools.prepareProductListFromTransaction(setter, pclController, rule.useCode(), checkerUsedItem);

        TDiscountRoundup.ValueDiscountPriceRoundup roundup = setter.getValueDiscountPriceRoundupMethod();

        // Splitting is possible only when both the setter setting and the caller's flag allow it;
        // the fallback below can switch it off for good.
        boolean rozbijIJesliBedzieDostepnaInformacja2 = setter.isSplitItemsByDiscountValue() && rozbijIJesliBedzieDostepnaInformacja;

        while (true) {
            // True only on the pass right after PRZELICZ_JESZCZE_RAZ while splitting is still
            // enabled; calculateRule then returns ROZBIJ instead of applying discounts.
            boolean przeliczJeszczeRaz = rozbijIJesliBedzieDostepnaInformacja2 
                    && (calculatedType == TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ);
            
            // Fallback after a failed split or once more than 30 virtual items exist. It logs,
            // turns splitting off and rebuilds the list, so the next calculateRule call skips both
            // split branches and goes straight to applying discounts.
            if ((calculatedType == TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI) 
                    || (TRozbiciePozycjiFunction.countVirtualItems(products) > 30))
            {
                TRozbiciePozycjiFunction.log(eventJournal, rule, calculatedType, products );
                
                przeliczJeszczeRaz = false;
                rozbijIJesliBedzieDostepnaInformacja2 = false;
                products = TPCLoyaltyRuleTools.prepareProductListFromTransaction(setter, pclController, rule.useCode(), checkerUsedItem);                
            }
            
            TLoyaltyRuleCalculated calculatedRule = calculateRule(
                    rule, 
                    koszyk, 
                    wysokoscRabatu, 
                    granicaWartosciParagonu, 
                    setter, 
                    products, 
                    checkerUsedItem, 
                    pclController, 
                    roundup, 
                    rozbijIJesliBedzieDostepnaInformacja2, 
                    przeliczJeszczeRaz);

            // Kept for the next iteration, where it drives przeliczJeszczeRaz and the fallback
            // check.
            calculatedType = calculatedRule.getCalculatedType();

            if (calculatedType == TLoyaltyRuleCalculatedType.PRZELICZONO) {
                return calculatedRule;
            }

            // Splits the positions the setter prepared. The controller grows by one entry per
            // cancelled position, each with zero available quantity, and one per added position
            // with its new quantity, each appended at index getSize().
            if (calculatedType == TLoyaltyRuleCalculatedType.ROZBIJ) {
                
                HashMap<String, TRozbiciePozycji> rozbijPozycje 
                        = TRozbiciePozycjiFunction.przygotujRozbiciePozycji( products );
                
                for( TRozbiciePozycji rp : rozbijPozycje.values() ) {
                                        
                    setter.rozbijPozycje(rp);
                    for( int i=0; i<rp.pozycjeDoStornowaniaList.size(); i++ ) {
                        pclController.setAvailableQuantity(pclController.getSize(), TNumbersFactory.ZERO);
                    }
                    for( TPozycjaDoZmiany p : rp.pozycjeDoDodaniaList ) {
                        pclController.setAvailableQuantity(pclController.getSize(), p.quantity);
                    }
                }

                // calculatedType stays ROZBIJ, so on the next pass przeliczJeszczeRaz is false and
                // the discount is recalculated on the split items.
                products = TPCLoyaltyRuleTools.prepareProductListFromTransaction(setter, pclController, rule.useCode(), checkerUsedItem);
            }
        }
    }
    
    /**
     * Does one calculation pass. It first collects pending percentage (rp) or amount (rk)
     * discounts without touching the items, then may return a split request, and only after that
     * applies the discounts through the setter. Because of this order, a pass that ends in a split
     * request adds no discounts.
     */
    private static TLoyaltyRuleCalculated calculateRule(
            IWebLoyaltyDiscountRule rule, INumber koszyk, 
            INumber wysokoscRabatu, 
            INumber granicaWartosciParagonu, 
            ILoyaltyDiscountSetter setter, 
            ArrayList<TWebLoyalty.TProductPosition> products, 
            IPCLProductCheck checker,
            TPCLPruductUsedController pclController,
            TDiscountRoundup.ValueDiscountPriceRoundup roundup,
            boolean rozbijIJesliBedzieDostepnaInformacja,
            boolean przeliczJeszczeRaz
    ) throws ELoyaltyException {

        // Used only when building split positions.
        TWebLoyalty.TTRansactionProductGroupManager tmgm 
                = new TWebLoyalty.TTRansactionProductGroupManager(roundup, products, setter.getItemsCount());
        
        String tekstNaparagonie = rule.getTextDiscount() != null ? rule.getTextDiscount() : "";
        
        // When getInt4 is 1, the discount is based on the part of the basket above the chosen tier
        // boundary.
        boolean rabatDoPozostalejWartosciKoszyka = (rule.getInt4() == 1);
        
        INumber rabat = TNumbersFactory.ZERO;
        INumber wartoscRabatuKwotowego = TNumbersFactory.ZERO;
        INumber wartoscRabatKwotowy = null;
        INumber wartoscRabatProcentowy = null;
        ArrayList<TPCLRuleUsedItem> usedRules = new ArrayList<TPCLRuleUsedItem>();
        List<TWebLoyalty.TRabatKwotowyDoNalozenia> rk = new ArrayList<TWebLoyalty.TRabatKwotowyDoNalozenia>();
        List<TWebLoyalty.TRabatProcentowyDoNalozenia> rp = new ArrayList<TWebLoyalty.TRabatProcentowyDoNalozenia>();
        ArrayList<TPozycjaDoRabatuKwotowego> przeliczoneKwotowo = new ArrayList<TPozycjaDoRabatuKwotowego>();
        
        // getInt3 selects the mode: 0 for a percentage, 1 for an amount. Any other value leaves
        // both lists empty, so the pass returns an empty result unless przeliczJeszczeRaz forces
        // ROZBIJ.
        switch (rule.getInt3()) {
            case 0:
                // Example: basket 350, boundary 300, rate 10 gives (50 × 10) / 100 = 5.00, spread
                // over the items as an amount discount and rounded to 2 decimals.
                if( rabatDoPozostalejWartosciKoszyka == true ) {
                    // Procent liczony od nadwyzki koszyka ponad granice, naliczany jako rabat kwotowy
                    wysokoscRabatu = TNumbersFactory.createNumber( koszyk.subtract(granicaWartosciParagonu) ).multiply(wysokoscRabatu).divideStd(TNumbersFactory.HUNDRED, 2);

                    // A basket exactly at the boundary gives 0 here, so nothing is queued.
                    if( wysokoscRabatu.isPositive() ) {
                        przeliczoneKwotowo = TPCLoyaltyRuleTools.ustalPozycjeDoRabatuKwotowego(products);
                        ArrayList<TPositionDiscount> przeliczoneKwotowo2
                                = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(
                                    przeliczoneKwotowo, 
                                    new ArrayList<TPozycjaDoRabatuKwotowego>(), 
                                    wysokoscRabatu, 
                                    roundup,
                                    true
                                    );

                        // Keeps the requested amount for the description; wartoscRabatuKwotowego
                        // sums what the distribution actually produced, and the split check
                        // compares the two.
                        wartoscRabatKwotowy = wysokoscRabatu;

                        for (TPositionDiscount positionDiscount : przeliczoneKwotowo2) {
                            INumber q = positionDiscount.getQuantity();

                            wartoscRabatuKwotowego = wartoscRabatuKwotowego.add(positionDiscount.getDiscountValueCalculated());

                            rk.add( new TWebLoyalty.TRabatKwotowyDoNalozenia( positionDiscount, positionDiscount.getValueDiscount(), q) );
                        }
                    }
                } else {
                    // Plain percentage mode puts the rate on every eligible position.
                    // przeliczoneKwotowo stays empty, so the split check below can never trigger
                    // in this mode.
                    wartoscRabatProcentowy = wysokoscRabatu;

                    for (TPozycjaDoRabatuKwotowego p : TPCLoyaltyRuleTools.ustalPozycjeDoRabatuKwotowego(products)) {
                        IDiscount newDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, wysokoscRabatu);
                        TPCLDiscount pclDiscount = TPCLDiscountFactory.createItemRule(
                                rule.getRuleId(), 
                                TNumbersFactory.ZERO, 
                                newDiscount, 
                                tekstNaparagonie, 
                                ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, 
                                IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatOdWartosciPar);
                        rp.add( new TWebLoyalty.TRabatProcentowyDoNalozenia( p.poz, pclDiscount, p.quantity) );
                    }
                }
                break;

            case 1:
                if( rabatDoPozostalejWartosciKoszyka == true ) {
                    // Caps the amount at the surplus: an amount of 20 with basket 310 and boundary
                    // 300 becomes 10, while a larger surplus leaves the amount unchanged.
                    INumber k = TNumbersFactory.createNumber( koszyk.subtract(granicaWartosciParagonu) );
                    if( k.compareTo(wysokoscRabatu) < 0 ) {
                        wysokoscRabatu = TNumbersFactory.createNumber( k );
                    }
                }

                wartoscRabatKwotowy = wysokoscRabatu;

                przeliczoneKwotowo = TPCLoyaltyRuleTools.ustalPozycjeDoRabatuKwotowego(products);
                ArrayList<TPositionDiscount> przeliczoneKwotowo2
                        = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(
                            przeliczoneKwotowo, 
                            new ArrayList<TPozycjaDoRabatuKwotowego>(), 
                            wysokoscRabatu, 
                            roundup,
                            true
                            );

                for (TPositionDiscount positionDiscount : przeliczoneKwotowo2) {
                    INumber q = positionDiscount.getQuantity();
                    INumber kn = positionDiscount.basePrice;
                    INumber vb = kn.multiply(q).round(2);
                    INumber vs = kn.subtract(positionDiscount.discountInPrice).multiply(q).round(2);
                    INumber vd = positionDiscount.discountInPrice.multiply(q).round(2);
                    // The amount actually removed from the position is the rounded line value
                    // before minus after. Example: basePrice 3.33, discountInPrice 0.33, q 3 gives
                    // vb 9.99, vs 9.00 and a difference of 0.99.
                    INumber vbvs = vb.subtract(vs);

                    wartoscRabatuKwotowego = wartoscRabatuKwotowego.add(vbvs);

                    rk.add( new TWebLoyalty.TRabatKwotowyDoNalozenia( positionDiscount, positionDiscount.getValueDiscount(), q) );
                }
                break;
        }
        
        // Gdy rabat kwotowy nie rozklada sie rowno na pozycje, przygotuj ich rozbicie
        if( przeliczoneKwotowo.size() > 0 && rozbijIJesliBedzieDostepnaInformacja
                && TPCLoyaltyDefaultFunction.obliczRozniceWRabatachKwotowych(true, wartoscRabatuKwotowego, wysokoscRabatu, przeliczoneKwotowo) != null ) {
            // A null proposal from the setter means the items cannot be split, and calculate
            // answers that with the fallback; otherwise the type of the returned result is decided
            // by przygotujPozycjeDoRozbicia.
            TRozbiciePozycji rozbicie = setter.przygotujRozbiciePozycji(przeliczoneKwotowo, wysokoscRabatu, TNumbersFactory.ZERO);
            if( rozbicie != null ) {
                return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(products, tmgm, rozbicie);
            } else {
                return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI);
            }
        }

        // On the recalculation pass, splitting is requested without applying anything, so
        // calculate performs the split and recalculates.
        if( przeliczJeszczeRaz ) {
            return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculatedType.ROZBIJ);
        }

        for( TWebLoyalty.TRabatProcentowyDoNalozenia r : rp ) {
            // Prices are read before addDiscount, so calculateRealDiscountedValue receives the
            // figures from before this discount; reading them after the call would pass
            // already-discounted values.
            INumber p = setter.getPrice(r.index).round(2);
            INumber ip = setter.getItemBasePrice(r.index).round(2);

            setter.addDiscount(r.index, r.discount, true, false, true);

            INumber vd 
                    = TPCLoyaltyRuleTools.calculateRealDiscountedValue(setter, r.index, r.quantity, p, ip);

            usedRules.add(
                    TWebLoyaltyFactory.createPCLRuleUsedItem(
                            r.index, 
                            setter.getItemUUID(r.index), 
                            TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, 
                            IDiscount.DiscountType.RATE, 
                            vd, 
                            wysokoscRabatu, 
                            r.quantity,
                            TNumbersFactory.ZERO)
                    );

            // rabat sums the discount value actually obtained on each position, and this sum
            // decides whether the rule produced anything.
            rabat = rabat.add(vd);

            // Marks the whole position as used up in the controller.
            pclController.setAvailableQuantity(r.index, TNumbersFactory.ZERO);
        }

        for( TWebLoyalty.TRabatKwotowyDoNalozenia r : rk ) {
            TPositionDiscount pd = r.posDiscount;

            INumber p = setter.getPrice(pd.getIndex()).round(2);
            INumber ip = setter.getItemBasePrice(pd.getIndex()).round(2);

            // Unlike the percentage path, which passes zero, the item rule here carries the
            // per-position amount both as its value and inside the VALUE adapter.
            IDiscount newDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, pd.getValueDiscount());
            TPCLDiscount pclDiscount = TPCLDiscountFactory.createItemRule(
                    rule.getRuleId(), 
                    pd.getValueDiscount(), 
                    newDiscount, 
                    tekstNaparagonie, 
                    ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, 
                    IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatOdWartosciPar);

            setter.addDiscount(pd.getIndex(), pclDiscount, true, false, true);
            INumber vd 
                    = TPCLoyaltyRuleTools.calculateRealDiscountedValue(setter, pd.getIndex(), r.quantity, p, ip);

            usedRules.add(
                    TWebLoyaltyFactory.createPCLRuleUsedItem(
                            pd.getIndex(), 
                            setter.getItemUUID(pd.getIndex()), 
                            TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, 
                            IDiscount.DiscountType.VALUE, 
                            vd, 
                            wysokoscRabatu, 
                            r.quantity,
                            TNumbersFactory.ZERO)
                    );

            rabat = rabat.add(vd);

            pclController.setAvailableQuantity(pd.getIndex(), TNumbersFactory.ZERO);
        }
        
        // A result is produced only when something was really discounted; uzyte is set only for
        // the TLocCheckProductStornoAndPriceNotClosed checker type.
        if( rabat.isPositive() ) {
        
            boolean uzyte = false;

            if( checker instanceof TPCLProductCheck.TLocCheckProductStornoAndPriceNotClosed ) {
                uzyte = true;
            }

            List<IPCLRuleUsed> descDiscountList = new ArrayList<IPCLRuleUsed>();
            descDiscountList.add(
                    TWebLoyaltyFactory.createRuleDescDiscount(
                            rule, 
                            rabat, 
                            wartoscRabatKwotowy, 
                            wartoscRabatProcentowy, 
                            // ToDo: Sprawdzic, czy nie konieczny cost
                            TNumbersFactory.ZERO, 
                            IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatOdWartosciPar,
                            usedRules,
                            1,
                            0
                            )
            );

            // The single description carries the total obtained, the requested amount or the rate
            // (whichever the mode set), and the per-position used items.
            return new TLoyaltyRuleCalculated(descDiscountList, uzyte);
        } else {
            return new TLoyaltyRuleCalculated();
        }
    }
}
