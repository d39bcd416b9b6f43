/*
 * Keeps a map from line index to a quantity. The getter-based constructor fills the map, and
 * callers update it through setAvailableQuantity. The query methods compare one entry with zero or
 * one and return false for an index that is not in the map.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.HashMap;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa kontroluje dla każdej pozycji paragonu zakupy. Tzn ilość towaru
 * kwalifikującego do rabatu na danej pozycji, nie biorąc pod uwagę tej z której
 * był liczony ewentualny rabat.
 */
public class TPCLPruductUsedController {

    private HashMap<Integer, INumber> mapa = new HashMap<Integer, INumber>();

    public TPCLPruductUsedController() {
    }

    /**
     * Storno lines and lines for which isUsedWebRule is true start at zero, and every other line
     * starts at its full quantity, so the keys run from 0 to getItemsCount() - 1.
     * ELoyaltyException is passed on to the caller.
     */
    public TPCLPruductUsedController( ILoyaltyDiscountSetter saleCalculationGetter )
            throws ELoyaltyException {
        // przy starcie inicjalizowane ilosci hold
        for( int i = 0; i < saleCalculationGetter.getItemsCount(); i++ ) {
            INumber qty = TNumbersFactory.ZERO;
            if( !saleCalculationGetter.isItemStorno( i ) && !saleCalculationGetter.isUsedWebRule( i ) ) {
                qty = saleCalculationGetter.getItemQuantity( i );
            }
            this.setAvailableQuantity( i, qty );    // ma byc przekazane zmianiane jesli naliczony rabat na tej pozycji
        }
    }

    public void setAvailableQuantity( int index, INumber qty ) {
        mapa.put( index, qty );
    }

    public INumber get( int index ) {
        // Returns null for an index that was never set.
        return mapa.get( index );
    }

    public int getSize() {
        return this.mapa.size();
    }

    /**
     * Example: a quantity of 0.5 gives false here but true from isMoreThanZero.
     */
    protected boolean isMoreOrEqualsThanOne( int index ) {
        if( mapa.containsKey( index ) ) {
            if( mapa.get( index ).compareTo( TNumbersFactory.ONE ) >= 0 ) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isMoreThanZero( int index ) {
        if( mapa.containsKey( index ) ) {
            if( mapa.get( index ).compareTo( TNumbersFactory.ZERO ) > 0 ) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Looks up keys 0 to size() - 1, so it expects contiguous indexes such as the getter-based
     * constructor creates; with a gap, get returns null and the comparison throws
     * NullPointerException. Returns false for an empty map, and true only when no quantity is
     * above zero; for example, {0: 0, 1: 2} gives false.
     */
    protected boolean czyNaWszystkichPozycjachWystapilRabat() {
        if( this.mapa.size() == 0 ) {
            return false;
        } else {
            for( int i = 0; i < mapa.size(); i++ ) {
                if( mapa.get( i ).compareTo( TNumbersFactory.ZERO ) > 0 ) {
                    return false;
                }
            }
            return true;
        }
    }

}
