/*
 * Static helpers for amount-based loyalty discounts on a receipt, which they reach through
 * ILoyaltyDiscountSetter. The prepareProduct* methods scan receipt positions and filter them by
 * storno, return, package, prepaid and open-price flags and by product code or barcode. Each kept
 * position is wrapped as a TWebLoyalty.TProductPosition that carries its receipt index.
 * ustalPozycjeDoRabatuKwotowego turns that list into input for obliczRabatKwotowyDoPozycji, which
 * spreads a total discount into per-unit whole-cent discounts. The sprawdz* methods run that split
 * and then total or check the result. The class holds no state, and every method works only on its
 * arguments.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCLoyaltyRuleTools {    
 
    /**
     * Splits rabatDoPozycjiZastostowania across the allowed positions in proportion to their
     * value, then places the rounding remainder in up to three passes: quantity-one entries first,
     * then entries with quantity of at least one in whole cents per unit, and finally new entries
     * built from listaPozycjiWszystkich. Each returned TPositionDiscount holds a per-unit discount
     * rounded to 2 places. Positions with isAllowDiscount false are ignored in every pass over
     * listaPozycjiDoRabatu. The returned total may still differ from the target when no pass has
     * room, so callers total it with sprawdzWartoscRabatu.
     */
    public static ArrayList<TPositionDiscount> obliczRabatKwotowyDoPozycji( ArrayList<TPozycjaDoRabatuKwotowego> listaPozycjiDoRabatu, ArrayList<TPozycjaDoRabatuKwotowego> listaPozycjiWszystkich, INumber rabatDoPozycjiZastostowania, TDiscountRoundup.ValueDiscountPriceRoundup zaokraglenieRabatu, boolean najpierwProporcjonalnie ) throws ELoyaltyException {        
        ArrayList<TPositionDiscount> listRocuct = new ArrayList<>();
        // Reserve of one cent per unit for positions whose basePriceMin is positive, so such a
        // position keeps at least a cent; only the 0.01 floor is used here, not the basePriceMin
        // value itself.
        INumber sumaRabatowMin = TNumbersFactory.ZERO;    
        INumber sumaWartosciPozycji = TNumbersFactory.ZERO;
        INumber wspolczynnikRozdysponowania = TNumbersFactory.ZERO;
        // One cent, the smallest price and per-unit step used throughout this method.
        INumber cenaMinimalna = TNumbersFactory.createNumber("0.01");
        for ( TPozycjaDoRabatuKwotowego item : listaPozycjiDoRabatu ) {
            if ( !item.isAllowDiscount ) continue;
            INumber cenaMinPozycji = TNumbersFactory.ZERO;
            if ( item.basePriceMin != null && item.basePriceMin.isPositive() ) {
                cenaMinPozycji = TNumbersFactory.createNumber( cenaMinimalna );
            }
            // Sums item.value, not price times quantity, so the coefficient is relative to the
            // values as supplied.
            sumaWartosciPozycji = sumaWartosciPozycji.add( item.value ); 
            sumaRabatowMin = sumaRabatowMin.add( cenaMinPozycji.multiply( item.quantity ) );
        }
        // The coefficient is the discount per unit of value. In proportional-first mode the cent
        // reserve is first taken off the value, e.g. discount 10 over values 30 and 70, both
        // reserved, quantity 1: 10 / (100 - 0.02) = 0.100020 to 6 places. When the branch
        // conditions fail, e.g. on zero total value, the coefficient stays zero and the whole
        // discount goes to the remainder passes.
        if ( najpierwProporcjonalnie && rabatDoPozycjiZastostowania.isPositive() && sumaWartosciPozycji.compareTo(sumaRabatowMin) > 0 ) {            
            wspolczynnikRozdysponowania = rabatDoPozycjiZastostowania.divideStd(sumaWartosciPozycji.subtract(sumaRabatowMin), 6);
        } else if ( !najpierwProporcjonalnie && !rabatDoPozycjiZastostowania.isZero() && !sumaWartosciPozycji.isZero() ) {
            // The other mode divides by the full value and also accepts a negative discount.
            wspolczynnikRozdysponowania = rabatDoPozycjiZastostowania.divideStd(sumaWartosciPozycji, 6);
        }            
        // Running total of value-level discounts already assigned (per-unit discount times
        // quantity, rounded); the target minus this is the remainder.
        INumber sumaRabatow = TNumbersFactory.ZERO;        
        INumber rabatDoPozycji;
        // Przerzucenie wartości rabatu ma pozycje.
        // Do tego miejsca tylko pozycja zawierająca zmianę.
        if (!rabatDoPozycjiZastostowania.isZero() ) {
            for (TPozycjaDoRabatuKwotowego item : listaPozycjiDoRabatu) {
                if ( !item.isAllowDiscount ) continue;
                // Stops as soon as the target is met exactly, and later positions then get no
                // entry at all.
                if ( sumaRabatow.compareTo( rabatDoPozycjiZastostowania ) == 0 ) break;
                rabatDoPozycji = TNumbersFactory.ZERO;
                INumber ilosc = item.quantity;
                // The share below is computed from price, while the per-unit discount is capped
                // against basePrice.
                INumber cenaPozycji = item.basePrice;
                // UWAGA: Tutaj zmiana cena powną być cena z paragonu :)
                INumber wartoscPozycji = item.price.multiply( ilosc ).round(2);
                INumber cenaMinPozycji = TNumbersFactory.ZERO;
                if ( item.basePriceMin != null && item.basePriceMin.isPositive() ) {
                    cenaMinPozycji = TNumbersFactory.createNumber( cenaMinimalna );
                }
                INumber wartoscMinPozycji = cenaMinPozycji.multiply( ilosc ).round(2);
                // Position share = coefficient times value, minus that position's cent reserve,
                // rounded to 2 places. With the example above, 0.100020 x 30 = 3.0006, minus 0.01,
                // gives 2.99, and the 70 position gives 6.99.
                INumber wartoscRabatuDoWydzielenia = wspolczynnikRozdysponowania.multiply( wartoscPozycji ).subtract( wartoscMinPozycji ).round(2);
                // The per-unit discount is the share divided by quantity to 2 places, rounded
                // down, up or in the standard way according to the setting. Both standard settings
                // behave the same here, and a setting not listed leaves the discount at zero.
                switch ( zaokraglenieRabatu ) {
                    case VDPR_ALWAYS_DOWN:
                        rabatDoPozycji = wartoscRabatuDoWydzielenia.divide( ilosc,2, INumber.ROUNDING_MODE.DOWN );
                        break;
                    case VDPR_ALWAYS_UP:
                        rabatDoPozycji = wartoscRabatuDoWydzielenia.divide( ilosc,2, INumber.ROUNDING_MODE.UP );
                        break;
                    case VDPR_STANDARD:                    
                    case VDPR_STANDARD_WITH_SPLIT_ITEMS:
                        rabatDoPozycji = wartoscRabatuDoWydzielenia.divideStd( ilosc,2 );
                        break;
                }
                // jeżeli cena do rabatu z marży wytwarza cenę poniżej marży to ustawić na marżę.                    
                INumber wartoscDoPozycjiPoRabacie1 = ( cenaPozycji.subtract( rabatDoPozycji ) );
                // Clamp so that the price after discount does not fall below wartoscMinPozycji.
                if ( wartoscDoPozycjiPoRabacie1.compareTo( wartoscMinPozycji ) < 0 ) {
                    rabatDoPozycji = cenaPozycji.subtract( wartoscMinPozycji );
                }
                // A discount equal to or above the price is cut to the price less one cent; a zero
                // or negative discount is left as it is.
                if ( rabatDoPozycji.compareTo(cenaPozycji)>=0 ) {
                    if ( rabatDoPozycji.isPositive() ) {
                        rabatDoPozycji = cenaPozycji.subtract(TNumbersFactory.createNumber(0.01) );
                    }
                }
                INumber nowaCena = cenaPozycji.subtract( rabatDoPozycji );                    
                // For a fractional quantity whose new line value would round below one cent, the
                // discount is reduced so the line still rounds to a cent. For quantity 0.2, 0.005
                // / 0.2 = 0.025 rounds up to 0.03, leaving a unit price of 0.03 and a line value
                // of 0.006, which rounds to 0.01.
                if ( ilosc.compareTo( TNumbersFactory.ONE ) < 0 && nowaCena.multiply( ilosc ).round(2).compareTo( TNumbersFactory.createNumber( "0.01" ) )<0 ) {
                    INumber korekta = TNumbersFactory.createNumber( "0.005" );
                    rabatDoPozycji = cenaPozycji.subtract( korekta.divide(ilosc, 2, INumber.ROUNDING_MODE.UP ) );
                }
                rabatDoPozycji = rabatDoPozycji.round(2);
                // Because the per-unit discount is rounded before being multiplied back by
                // quantity, this value can drift from the share, and that drift is what builds the
                // remainder.
                INumber wartoscRabatuPozycji = rabatDoPozycji.multiply(ilosc).round(2);
                sumaRabatow = sumaRabatow.add(wartoscRabatuPozycji);                                                                                      
                // The base price goes in both as the entry price and as the last argument, and
                // item.value goes in as the item value.
                listRocuct.add( new TPositionDiscount( item.poz, rabatDoPozycji, cenaPozycji, ilosc, item.value, item.basePrice ) );
            }
        }        
        // Nothing left to place ends the method here. Otherwise the remainder is positive when
        // rounding fell short and negative when rounding up overshot.
        if ( rabatDoPozycjiZastostowania.isZero() || rabatDoPozycjiZastostowania.subtract(sumaRabatow).isZero() ) {
            return listRocuct;
        }
        // In the example, 10 - (2.99 + 6.99) leaves 0.02 to place.
        INumber rochuca = rabatDoPozycjiZastostowania.subtract(sumaRabatow);
        // ustawiam poprawne ulamki.        
        Collections.sort( listRocuct, new Comparator<TPositionDiscount>(){
            @Override
            public int compare( TPositionDiscount item1, TPositionDiscount item2 ) {
                INumber disc1 = item1.getBasePriceMin();
                INumber disc2 = item2.getBasePriceMin();
                return disc1.compareTo( disc2 );
            }
        });
        // wypróbować dodać wartość do pozycji z ilością 1.
        for ( int i=0; i<listRocuct.size(); i++ ) {
            // Pass one touches only quantity-one entries, where changing the per-unit discount by
            // a cent changes the line value by exactly that cent.
            TPositionDiscount item = listRocuct.get(i);
            if ( item.isQuantityEqualOne() ) {
                // jeżeli wyliczenie pozycji z kosztem min daje w wyniku 1 grosz to olewmay te pozycję.
                INumber cenaSpradawalnaUzyskana = item.getBasePriceMin().subtract( item.getValueDiscount() ).round(2);
                // Entries where getBasePriceMin minus the discount is exactly one cent are passed
                // over.
                if ( cenaSpradawalnaUzyskana.compareTo(cenaMinimalna ) !=0 ) {
                    if ( rochuca.isPositive() ) {
                        INumber basePrice = item.basePrice;
                        // Room left on the entry = basePrice minus the current discount minus one
                        // cent. In the example the 30 entry has 30 - 2.99 - 0.01 = 27.00, enough
                        // for the 0.02, so its discount becomes 3.01 and the loop ends.
                        cenaSpradawalnaUzyskana = basePrice.subtract( item.getValueDiscount() ).subtract( cenaMinimalna );
                        if ( cenaSpradawalnaUzyskana.compareTo( rochuca ) >= 0 ) {
                            item.setValueDiscountInPrice( item.getValueDiscount().add( rochuca ) );                            
                            rochuca = TNumbersFactory.ZERO;
                            break;
                        } else {
                            // Not enough room, so the discount is raised to the price less one
                            // cent and only the increase is taken off the remainder.
                            INumber rabatPoprzedni = item.getValueDiscount();
                            INumber rabat = basePrice.subtract( cenaMinimalna );
                            item.setValueDiscountInPrice( rabat );
                            rochuca = rochuca.subtract( rabat.subtract(rabatPoprzedni) );
                        }
                    } else if ( rochuca.isNegative() ) {
                        // Overshoot: the excess is taken back from this entry's discount. When the
                        // discount is smaller than the excess, the discount drops to zero and the
                        // rest carries on to later entries.
                        INumber rabatPozycji = item.getValueDiscount();
                        rabatPozycji = item.getValueDiscount();
                        if ( rabatPozycji.abs().compareTo( rochuca.abs() ) >= 0 ) {
                            item.setValueDiscountInPrice( rabatPozycji.subtract( rochuca.abs() ) );
                            rochuca = TNumbersFactory.ZERO;
                            break;
                        } else {
                            rochuca = rochuca.add( rabatPozycji.abs() );
                            item.setValueDiscountInPrice( TNumbersFactory.ZERO );
                        }
                    }
                    if ( rochuca.isZero() ) break;
                }
            }            
        }
        // Pass two adds whole cents per unit to entries with quantity of at least one, so each
        // added value is a multiple of quantity x 0.01. Negative remainders are not handled after
        // pass one.
        if ( rochuca.isPositive() ) {
            INumber rabatDoDoDodania;
            for ( int i=0; i< listRocuct.size(); i++ ) {
                TPositionDiscount pozycjaRabatowana = listRocuct.get(i);
                INumber ilosc = pozycjaRabatowana.getQuantity();
                if ( ilosc.compareTo( TNumbersFactory.ONE ) < 0 ) continue;
                INumber cenaSpradawalnaUzyskana = pozycjaRabatowana.getBasePriceMin().subtract( pozycjaRabatowana.getValueDiscount() );
                if ( cenaSpradawalnaUzyskana.compareTo(cenaMinimalna ) ==0 ) continue;
                INumber wartosPozycjiPoStosowaniuRabatu = pozycjaRabatowana.getValueDiscount().multiply( ilosc );
                // Value still undiscounted on the entry: itemValue minus the per-unit discount
                // times quantity.
                INumber rabatDoOdajePozyskiPoRabacie = pozycjaRabatowana.itemValue.subtract( wartosPozycjiPoStosowaniuRabatu );
                INumber wartoscMinDoDodania = ilosc.multiply( cenaMinimalna );
                // jest miejsce przy ilości, żeby dodać
                if ( wartoscMinDoDodania.compareTo( rochuca ) <=0 && rabatDoOdajePozyskiPoRabacie.compareTo( wartoscMinDoDodania ) > 0 ) {                                                 
                    INumber wartoscDodanaMax1 = rochuca.divideAndRemainder( wartoscMinDoDodania )[0];
                    INumber wartoscDodanaMax2 = rabatDoOdajePozyskiPoRabacie.divideAndRemainder( wartoscMinDoDodania )[0];
                    INumber wartoscDodania = wartoscDodanaMax1;
                    if ( wartoscDodanaMax2.compareTo(wartoscDodania)<0 ) { 
                        wartoscDodania = wartoscDodanaMax2;
                    }
                    rabatDoDoDodania = wartoscDodania.multiply(cenaMinimalna );
                    INumber wartoRabatDoDodaniDl = rabatDoDoDodania.multiply( ilosc );
                    // Passes over the entry if the addition would use up all of its remaining
                    // value.
                    if ( rabatDoOdajePozyskiPoRabacie.compareTo(wartoRabatDoDodaniDl)<=0) continue;
                    pozycjaRabatowana.setValueDiscountInPrice( pozycjaRabatowana.getValueDiscount().add( rabatDoDoDodania ) );
                    rochuca = rochuca.subtract( wartoRabatDoDodaniDl );
                    if ( rochuca.isZero() ) {
                        break;
                    }
                }
            }
            // Jeżeli dalej nie wykorzystane to trzeba dodać do innych pozycji o innej wartości x * ilosc zawsze
            if ( rochuca.isPositive() ) {
                // Pass three falls back to every position in listaPozycjiWszystkich, in the order
                // the TWebLoyalty comparator gives, and sorts the caller's list in place.
                Collections.sort( listaPozycjiWszystkich, new TWebLoyalty.TPozycjaDoRabatuKwotowegoComparator());
                for ( TPozycjaDoRabatuKwotowego itemW : listaPozycjiWszystkich ) {
                    INumber iloscW = itemW.quantity;
                    INumber cena = itemW.price;
                    INumber wartosc = itemW.value;
                    INumber wartoscMinDoDodania = iloscW.multiply( cenaMinimalna );
                    // Needs a step no larger than the remainder and a unit price above one step;
                    // the cent count is then capped by price / step as well as by remainder /
                    // step.
                    if ( wartoscMinDoDodania.compareTo( rochuca ) > 0 || cena.compareTo( wartoscMinDoDodania )<=0 ) continue;
                    INumber wartoscDodana = rochuca.divideAndRemainder( wartoscMinDoDodania )[0];
                    INumber wartoscDodanaMax1 = cena.divideAndRemainder( wartoscMinDoDodania )[0];
                    if ( wartoscDodanaMax1.compareTo( wartoscDodana ) < 0 ) {
                        wartoscDodana=wartoscDodanaMax1;
                    }                    
                    rabatDoDoDodania = wartoscDodana.multiply(cenaMinimalna );
                    // If the per-unit addition equals the whole position value, one cent is taken
                    // off it.
                    if ( wartosc.compareTo( rabatDoDoDodania )==0 ) {
                        rabatDoDoDodania = rabatDoDoDodania.subtract(cenaMinimalna);
                    }
                    INumber wartRabatDoDodania = rabatDoDoDodania.multiply( iloscW );
                    // Passes over the position when the added value would exceed its unit price.
                    if ( cena.compareTo( wartRabatDoDodania ) < 0 ) continue;
                    
                    // Adds a new entry rather than changing an existing one; here the position
                    // value goes in the third argument, where the allocation pass put the base
                    // price.
                    listRocuct.add( new TPositionDiscount( itemW.poz, rabatDoDoDodania, wartosc, iloscW, itemW.value, itemW.basePrice ) );
                    rochuca = rochuca.subtract( wartRabatDoDodania );
                    if ( rochuca.isZero() ) {
                        break;
                    }                    
                }
            }
        }                
        return listRocuct;
    }
    
    /**
     * Copies each product position, in order, into the input form used by
     * obliczRabatKwotowyDoPozycji, keeping the receipt index and UUID so results map back to the
     * receipt. An empty input gives an empty list.
     */
    public static ArrayList<TPozycjaDoRabatuKwotowego> ustalPozycjeDoRabatuKwotowego( ArrayList<TWebLoyalty.TProductPosition> inProductPosition ) {
        ArrayList<TPozycjaDoRabatuKwotowego> result = new ArrayList<>();
        for ( TWebLoyalty.TProductPosition item : inProductPosition ) {
            result.add( new TPozycjaDoRabatuKwotowego( item.quantity, item.price, item.value, item.basePrice, item.basePriceMin, item.indexOnReceipt, item.uuid ) );
        }
        return result;
    }
    
     /**
      * Returns the unit price after the rule for the entry at maxMarzaIndex, which must be a valid
      * index into listaProductBuy. rule.getInt3() picks the mode. Mode 0 applies a percent taken
      * from getRulePrice to the setter's price, so price 20 and 15 give 20 x 85 / 100 = 17.00.
      * Mode 1 subtracts getRulePrice as an amount from the product's getPrice. Any other value
      * uses getRulePrice as the fixed price.
      */
     public static INumber calculatePrice( IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter, ArrayList<TWebLoyalty.TLoyaltyProduct> listaProductBuy, int maxMarzaIndex ) throws ELoyaltyException { 
        INumber discountPrice = TNumbersFactory.ZERO;
        INumber price;
        switch( rule.getInt3() ) {
            case 0:
                // discount procentowo skladowy     
                price = setter.getPrice(
                    listaProductBuy.get( maxMarzaIndex ).getProductPosition()
                );
                price = price.multiply( TNumbersFactory.HUNDRED.subtract( listaProductBuy.get(maxMarzaIndex).getRulePrice() ) );
                discountPrice = price.divideStd( TNumbersFactory.HUNDRED, 2);
                break;
            // discount kwotowy od ceny
            case 1:
                price = listaProductBuy.get( maxMarzaIndex ).getPrice();
                discountPrice = price.subtract( listaProductBuy.get( maxMarzaIndex ).getRulePrice() );
                break;
            default:
                // discount stała cena
                discountPrice = listaProductBuy.get( maxMarzaIndex ).getRulePrice();
                break;
        }
        // Zabezpiecznie na ujemne i zerowe
        if(!discountPrice.isPositive()){
            // A zero or negative result is raised to one cent, so the method never returns zero or
            // a negative price.
            discountPrice =  TNumbersFactory.createNumber( 0.01);
        }
        return discountPrice;
    }
     
    /**
     * Sums the values of positions that checker accepts, gross through getItemValue or, when
     * inGrossValue is false, through getItemBaseValueNew. Each accepted value goes to exactly one
     * of returns, packages or sales, with the return flag checked first.
     */
    public static INumber calculateTransactionValueWithChecker( ILoyaltyDiscountSetter setter, IPCLProductCheck checker, boolean inGrossValue ) {
        INumber sales = TNumbersFactory.ZERO;
        INumber packages = TNumbersFactory.ZERO;
        INumber returns = TNumbersFactory.ZERO;
        
        for ( int i=0; i < setter.getItemsCount(); i++ ) {
            try {
                boolean storno = setter.isItemStorno( i );
                boolean openPrice = setter.isItemPriceOpenOrOnlyDiscountFromCard( i );

                UdrIdentifier productId = setter.getItemProductCode( i );
                UdrIdentifier productGroupId = setter.getItemProductGroupId( i );
                String barcode = setter.getItemBarcode( i );

                // Storno positions are not filtered here; checker receives the raw flags and
                // decides.
                if ( checker.check( storno, productId, barcode, productGroupId, openPrice ) ) {
                    INumber itemValue = TNumbersFactory.ZERO;
                    if ( inGrossValue ) {
                        itemValue = setter.getItemValue( i );
                    } else {
                        itemValue = setter.getItemBaseValueNew( i );
                    }
                    if ( setter.isItemReturn(i) ) {
                        returns = returns.add(itemValue);
                    } else if ( setter.isItemPackage(i) ) {
                        packages = packages.add(itemValue);
                    } else {
                        sales = sales.add(itemValue);
                    }
                }
            } catch (ELoyaltyException ex) {
                // A failure on one position prints the trace and leaves that position out, and the
                // sum goes on with the next index.
                ex.printStackTrace();
            }
        }
        
        INumber bilonManagerSales = TNumbersFactory.ZERO;
        // Returns count only against packages and never below zero. Sales 100, packages 10 and
        // returns 4 give 106; packages 5 and returns 8 give 100. Returns are never subtracted from
        // sales.
        if ( packages.compareTo(returns) >=0 ) {
            bilonManagerSales = packages.subtract(returns);
        }
        bilonManagerSales = sales.add(bilonManagerSales);
        
        return bilonManagerSales;
          
    }
    
    /**
     * Rescales the setter's discounted value at poz from quantity to realQuantity by the
     * difference times discountPrice, rounded to 2 places. For example, discounted value 12.00,
     * quantity 3, realQuantity 2 and discountPrice 4 give 12.00 - 4.00 = 8.00. Equal quantities
     * return the setter value unchanged.
     */
    public static INumber calculateRealDiscountedValue( ILoyaltyDiscountSetter setter, int poz, INumber discountPrice, INumber realQuantity, INumber quantity ) throws ELoyaltyException {
        INumber realDiscountPrice = TNumbersFactory.ZERO;
        if ( quantity.compareTo( realQuantity ) == 0 ) {
            realDiscountPrice = setter.getItemDiscountedValue( poz );
        } else if ( realQuantity.compareTo( quantity ) < 0 ) {
            realDiscountPrice = setter.getItemDiscountedValue( poz );
            realDiscountPrice = realDiscountPrice.subtract( ( quantity.subtract( realQuantity ) ).multiply( discountPrice ).round(2) ); 
        } else if ( realQuantity.compareTo( quantity ) > 0 ) {
            realDiscountPrice = setter.getItemDiscountedValue( poz );
            realDiscountPrice = realDiscountPrice.add( ( realQuantity.subtract( quantity ) ).multiply( discountPrice ).round(2) ); 
        }  
        return realDiscountPrice;
    }
    
    /**
     * True when both arrays have the same length and every rule id in each has a compareUdr match
     * in the other, in any order. Matching is by membership, so with duplicated ids [A, A, B] and
     * [A, B, B] also compare equal. Two empty arrays are equal.
     */
    public static boolean isPCLoyaltyRuleTabEquals( IWebLoyaltyDiscountRule[] localTab, IWebLoyaltyDiscountRule[] webTab ) throws UdrException {
        if ( localTab.length != webTab.length ) return false;
        boolean result;
        // test czy każdy lokalny ma odpowiednik w Web
        for ( IWebLoyaltyDiscountRule webItem : localTab ) {
            result = false;
            for ( IWebLoyaltyDiscountRule localItem : webTab ) {
                if ( webItem.getRuleId().compareUdr( localItem.getRuleId() ) == 0 ) {
                    result = true;
                    break;
                }
            }
            if ( result == false ) return false;
        }
        // test czy każdy z Web ma lokalny
        for ( IWebLoyaltyDiscountRule localItem : webTab ) {
            result = false;
            for ( IWebLoyaltyDiscountRule webItem : localTab ) {
                if ( webItem.getRuleId().compareUdr( localItem.getRuleId() ) == 0 ) {
                    result = true;
                    break;
                }
            }
            if ( result == false ) return false;
        }
        return true;
    }
     
    /**
     * Runs the split in proportional-first mode with an empty list of all positions, so the last
     * fallback pass adds nothing. Returns the computed list if the running total of per-unit
     * discount times quantity, rounded, hits rabatKwotowyPoObliczeniuPozycji after any entry;
     * otherwise it returns an empty list.
     */
    public static ArrayList<TPositionDiscount> sprawdzCzyMoznaNalozycRabatKwotowyODokladnejWartosci( INumber rabatKwotowyPoObliczeniuPozycji, TDiscountRoundup.ValueDiscountPriceRoundup rundUpDiscount, ArrayList<TPozycjaDoRabatuKwotowego> itemDiscountConcern ) throws ELoyaltyException {
        // obliczanie wartości procentowej.
        ArrayList<TPositionDiscount> listaItemDiscountCalculate = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(itemDiscountConcern, new ArrayList<TPozycjaDoRabatuKwotowego>(), rabatKwotowyPoObliczeniuPozycji, rundUpDiscount, true );
        ArrayList<TPositionDiscount> result =  new ArrayList<>();
        INumber razemPozycjeRabat = TNumbersFactory.ZERO;
        for(TPositionDiscount item :  listaItemDiscountCalculate ) {
            INumber rabat = item.getValueDiscount();
            INumber wartoscRabatu = rabat.multiply( item.getQuantity() ).round(2);
            razemPozycjeRabat = razemPozycjeRabat.add( wartoscRabatu );
            // The result becomes the whole list, not the prefix, and once set it stays set even if
            // later entries move the total.
            if ( razemPozycjeRabat.compareTo( rabatKwotowyPoObliczeniuPozycji ) == 0 ) result = listaItemDiscountCalculate;
        }
        return result;                                
    }
    
    /**
     * Takes the same inputs as obliczRabatKwotowyDoPozycji and returns the total discount value
     * its result gives.
     */
    public static INumber sprawdzWartoscRabatu( ArrayList<TPozycjaDoRabatuKwotowego> itemDiscountConcern, ArrayList<TPozycjaDoRabatuKwotowego> allPosition, INumber rabatKwotowyPoObliczeniuPozycji, TDiscountRoundup.ValueDiscountPriceRoundup discountPriceRundUp, boolean najpierwProporcjonalnie  ) throws ELoyaltyException {
        // obliczanie wartości procentowej.
        ArrayList<TPositionDiscount> listaItemDiscountCalculate = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(itemDiscountConcern, allPosition, rabatKwotowyPoObliczeniuPozycji, discountPriceRundUp, najpierwProporcjonalnie );            
        return sprawdzWartoscRabatu( listaItemDiscountCalculate );        
    }
    
    /**
     * Sums getDiscountValueCalculated over the entries; an empty list gives zero.
     */
    public static INumber sprawdzWartoscRabatu( ArrayList<TPositionDiscount> listaItemDiscountCalculate ) throws ELoyaltyException {        
        INumber razemPozycjeRabat = TNumbersFactory.ZERO;
        for ( TPositionDiscount item :  listaItemDiscountCalculate ) {
            INumber wartoscRabatu = item.getDiscountValueCalculated();
            razemPozycjeRabat = razemPozycjeRabat.add( wartoscRabatu );
        }
        return razemPozycjeRabat;                                
    }
    
    /**
     * Keeps receipt positions for which the controller reports more than zero, that are not
     * storno, return, prepaid or package, and that have the open-price-or-card-discount flag set.
     * The key is the barcode or the product code hash, and a position is kept only when
     * productUsed holds that key. The conditions short-circuit, so later setter calls run only for
     * positions that pass the earlier ones.
     */
    static public ArrayList<TWebLoyalty.TProductPosition> prepareProductListFromTransaction( ILoyaltyDiscountSetter setter, TPCLPruductUsedController controller, boolean onBarcode, HashMap<String, TWebProductDiscountRule> productUsed ) throws ELoyaltyException {
        ArrayList<TWebLoyalty.TProductPosition> listProduct = new ArrayList<>();
        String product;        
        for ( int i=0; i < setter.getItemsCount(); i++ ) {
            if ( 
                controller.isMoreThanZero(i)
                && !setter.isItemStorno(i)
                && !setter.isItemReturn(i)
                && !setter.isItemPrepaid(i)
                && setter.isItemPriceOpenOrOnlyDiscountFromCard(i)
                && !setter.isItemPackage(i)
            ) {
                // filtr on Barcode or product id
                product = onBarcode? setter.getItemBarcode(i) : setter.getItemProductCode(i).getHashCode();
                if(productUsed.containsKey(product))
                    listProduct.add( new TWebLoyalty.TProductPosition( product, i, setter.getItemQuantity(i), setter.getPrice(i), setter.getItemBasePrice(i), setter.getItemBasePriceMin(i), setter.getItemValue(i), setter.getItemBaseValue(i), setter.getItemUUID(i), setter.isItemPriceOpenOrOnlyDiscountFromCard(i) ) );
            }
        }
        return listProduct;
    }

    /**
     * Uses a looser filter than prepareProductListFromTransaction, checking only the controller
     * and the storno and return flags. Packages, prepaid positions and positions without the
     * open-price-or-card flag are therefore kept too when their key is in productUsed.
     */
    static public ArrayList<TWebLoyalty.TProductPosition> prepareProductListFromTransactionTowaryPlusGratis( ILoyaltyDiscountSetter setter, TPCLPruductUsedController controller, boolean onBarcode, HashMap<String, TWebProductDiscountRule> productUsed ) throws ELoyaltyException {
        ArrayList<TWebLoyalty.TProductPosition> listProduct = new ArrayList<>();
        String product;        
        for ( int i=0; i < setter.getItemsCount(); i++ ) {
            if ( 
                controller.isMoreThanZero(i)
                && !setter.isItemStorno(i)
                && !setter.isItemReturn(i)
            ) {
                // filtr on Barcode or product id
                product = onBarcode? setter.getItemBarcode(i) : setter.getItemProductCode(i).getHashCode();
                if(productUsed.containsKey(product))
                    listProduct.add( new TWebLoyalty.TProductPosition( product, i, setter.getItemQuantity(i), setter.getPrice(i), setter.getItemBasePrice(i), setter.getItemBasePriceMin(i), setter.getItemValue(i), setter.getItemBaseValue(i), setter.getItemUUID(i), setter.isItemPriceOpenOrOnlyDiscountFromCard(i) ) );
            }
        }
        return listProduct;
    }

    /**
     * Uses the same flag filter as the map-based variant but without the package exclusion.
     * productCheck decides membership instead of a key lookup, and the key is built only after
     * productCheck accepts the position.
     */
    static public ArrayList<TWebLoyalty.TProductPosition> prepareProductListFromTransaction( ILoyaltyDiscountSetter setter, TPCLPruductUsedController controller, boolean onBarcode, IPCLProductCheck productCheck ) throws ELoyaltyException {
        ArrayList<TWebLoyalty.TProductPosition> listProduct = new ArrayList<>();   
        for ( int i=0; i < setter.getItemsCount(); i++ ) {
            if ( 
                controller.isMoreThanZero(i)
                && !setter.isItemStorno(i)
                && !setter.isItemReturn(i)
                && !setter.isItemPrepaid(i)
                && setter.isItemPriceOpenOrOnlyDiscountFromCard(i)
            ) {                                
                String barcode =  setter.getItemBarcode(i);
                // The storno argument is false here, since storno positions were filtered out
                // above.
                if ( !productCheck.check( setter.isItemStorno(i), setter.getItemProductCode(i), barcode, setter.getItemProductGroupId(i), setter.isItemPriceOpenOrOnlyDiscountFromCard(i) ) ) continue;
                String product = onBarcode? barcode : setter.getItemProductCode(i).getHashCode();
                listProduct.add( new TWebLoyalty.TProductPosition( product, i, setter.getItemQuantity(i), 
                                    setter.getPrice(i), setter.getItemBasePrice(i), setter.getItemBasePriceMin(i), 
                                    setter.getItemValue(i), setter.getItemBaseValue(i), setter.getItemUUID(i), setter.isItemPriceOpenOrOnlyDiscountFromCard(i) ) );
                
            }
        }
        return listProduct;
    }
    
    /**
     * rule.useCode() picks the key type: the barcode when true, otherwise the product code hash.
     * This filter excludes packages but not returns, unlike the map-based variants.
     */
    static public ArrayList<TWebLoyalty.TProductPosition> prepareProductListFromTransaction( IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter transaction, TPCLPruductUsedController controller ) throws ELoyaltyException {
        boolean barcode = rule.useCode();
        ArrayList<TWebLoyalty.TProductPosition> listProduct = new ArrayList<>();
        for ( int i=0; i < transaction.getItemsCount(); i++ ) {
            if ( controller.isMoreThanZero(i) 
                && !transaction.isItemStorno(i)
                && !transaction.isItemPackage(i)
                && !transaction.isItemPrepaid(i)
                && transaction.isItemPriceOpenOrOnlyDiscountFromCard(i)
            ) {
                String product;
                if( !barcode ) {
                    product = transaction.getItemProductCode(i).getHashCode();
                } else {
                    product = transaction.getItemBarcode(i);
                }
                boolean inList = false;
                // Linear scan of the rule's products, comparing the same kind of key while
                // ignoring case.
                for ( TWebProductDiscountRule item : rule.getProductList() ) {
                    if( !barcode && item.getProductId().getHashCode().equalsIgnoreCase( product ) ) {
                        inList = true;
                        break;
                    } else if ( barcode && item.getProductCode().equalsIgnoreCase( product ) ) {
                        inList = true;
                        break;
                    }
                }
                if ( inList )
                listProduct.add( new TWebLoyalty.TProductPosition( product, i, transaction.getItemQuantity(i), 
                                    transaction.getPrice(i), transaction.getItemBasePrice(i), transaction.getItemBasePriceMin(i), 
                                    transaction.getItemValue(i), transaction.getItemBaseValue(i), transaction.getItemUUID(i), transaction.isItemPriceOpenOrOnlyDiscountFromCard(i) ) );
            }
        }
        return listProduct;
    }
    
    /**
     * Keeps eligible positions (returns included, packages and prepaid excluded) whose key equals
     * the single productUsed code or id. This comparison is case-sensitive, unlike the rule-based
     * variant.
     */
    static public ArrayList<TWebLoyalty.TProductPosition> prepareProductList( ILoyaltyDiscountSetter transaction, TPCLPruductUsedController controller, boolean onBarcode, TWebProductDiscountRule productUsed ) throws ELoyaltyException {
        ArrayList<TWebLoyalty.TProductPosition> listProduct = new ArrayList<>();
        for (int i=0; i < transaction.getItemsCount(); i++) {
            if (controller.isMoreThanZero(i)
                    && !transaction.isItemStorno(i)
                    && !transaction.isItemPackage(i)
                    && !transaction.isItemPrepaid(i)
                    && transaction.isItemPriceOpenOrOnlyDiscountFromCard(i)
            ) {
                String product = null;
                if(onBarcode) {
                    product = transaction.getItemBarcode(i);
                    if(productUsed.getProductCode().equals(product))
                        listProduct.add(new TWebLoyalty.TProductPosition(product, i, transaction.getItemQuantity(i),
                                transaction.getPrice(i), transaction.getItemBasePrice(i), transaction.getItemBasePriceMin(i),
                                transaction.getItemValue(i), transaction.getItemBaseValue(i), transaction.getItemUUID(i), transaction.isItemPriceOpenOrOnlyDiscountFromCard(i)));
                } else {
                    product = transaction.getItemProductCode(i).getHashCode();
                    if(productUsed.getProductId().getHashCode().equals(product))
                        listProduct.add(new TWebLoyalty.TProductPosition(product, i, transaction.getItemQuantity(i),
                                transaction.getPrice(i), transaction.getItemBasePrice(i), transaction.getItemBasePriceMin(i),
                                transaction.getItemValue(i), transaction.getItemBaseValue(i), transaction.getItemUUID(i), transaction.isItemPriceOpenOrOnlyDiscountFromCard(i)));
                }
            }
        }
        return listProduct;
    }
    
    /**
     * Returns all eligible positions with no product filter; returns, packages, prepaid and storno
     * positions are left out, and the controller is asked last.
     */
    static public ArrayList<TWebLoyalty.TProductPosition> prepareProductList( ILoyaltyDiscountSetter transaction, TPCLPruductUsedController controller, boolean onBarcode ) throws ELoyaltyException {
        ArrayList<TWebLoyalty.TProductPosition> listProduct = new ArrayList<>();   
        for (int i=0; i < transaction.getItemsCount(); i++) {
            if ( !transaction.isItemStorno(i)
                && !transaction.isItemReturn(i)
                && !transaction.isItemPackage(i)
                && !transaction.isItemPrepaid(i)
                && transaction.isItemPriceOpenOrOnlyDiscountFromCard(i)
                && controller.isMoreThanZero(i)
            ) {                                
                String product = onBarcode? transaction.getItemBarcode(i) : transaction.getItemProductCode(i).getHashCode();
                listProduct.add( new TWebLoyalty.TProductPosition( product, i, transaction.getItemQuantity(i), 
                                    transaction.getPrice(i), transaction.getItemBasePrice(i), transaction.getItemBasePriceMin(i), 
                                    transaction.getItemValue(i), transaction.getItemBaseValue(i), transaction.getItemUUID(i), transaction.isItemPriceOpenOrOnlyDiscountFromCard(i) ) );
            }
        }
        return listProduct;
    }
    
    /**
     * Builds positions for the receipt indexes in productUsed, in list order, with no eligibility
     * checks; a repeated index gives repeated entries.
     */
    static public ArrayList<TWebLoyalty.TProductPosition> prepareProductList( ILoyaltyDiscountSetter transaction, ArrayList<TPozycjaDoRabWyzw> productUsed, boolean onBarcode ) throws ELoyaltyException {
        
        ArrayList<TWebLoyalty.TProductPosition> listProductPosition = new ArrayList<>(); 
        for ( TPozycjaDoRabWyzw item : productUsed ) {
            int poz = item.getIndex();
            String product  = onBarcode? transaction.getItemBarcode(poz) : transaction.getItemProductCode(poz).getHashCode();
            listProductPosition.add( new TWebLoyalty.TProductPosition( product, poz, transaction.getItemQuantity(poz), 
                                    transaction.getPrice(poz), transaction.getItemBasePrice(poz), transaction.getItemBasePriceMin( poz ), 
                                    transaction.getItemValue( poz ), transaction.getItemBaseValue(poz), transaction.getItemUUID(poz), transaction.isItemPriceOpenOrOnlyDiscountFromCard(poz) ) );
        }        
        return listProductPosition;
    }
       
    /**
     * Builds a single-position list for receipt index poz, with no eligibility checks.
     */
    static public ArrayList<TWebLoyalty.TProductPosition> prepareProductList( ILoyaltyDiscountSetter transaction, int poz, boolean onBarcode ) throws ELoyaltyException {
        ArrayList<TWebLoyalty.TProductPosition> listProductPosition = new ArrayList<>();   
        String product = onBarcode? transaction.getItemBarcode( poz ) : transaction.getItemProductCode(poz).getHashCode();
        listProductPosition.add( new TWebLoyalty.TProductPosition( product, poz, transaction.getItemQuantity(poz), 
                                    transaction.getPrice(poz), transaction.getItemBasePrice(poz), transaction.getItemBasePriceMin(poz), 
                                    transaction.getItemValue(poz), transaction.getItemBaseValue(poz), transaction.getItemUUID(poz), transaction.isItemPriceOpenOrOnlyDiscountFromCard(poz) ) );
        return listProductPosition;
    }
    
    /**
     * Keeps the positions whose code equals productCode exactly, in their original order.
     * productCode must not be null when listProduct is non-empty, since equals is called on it.
     */
    static public ArrayList<TWebLoyalty.TProductPosition> filtrPrepareProductList(List<TWebLoyalty.TProductPosition> listProduct, String productCode){
        ArrayList<TWebLoyalty.TProductPosition> listProduct_ = new ArrayList<>();
        for (TWebLoyalty.TProductPosition item : listProduct){
            if(productCode.equals(item.code)){
                listProduct_.add(item);
            }
        }
        return listProduct_;
    }
}
