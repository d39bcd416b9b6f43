/*
 * Applies manual discounts to receipt lines. A per-item RATE discount, keyed by the item's unique
 * id, wins over the receipt-wide RATE, and a receipt-wide VALUE discount is passed to the
 * transaction as an amount. calculateDiscount walks every line, while
 * calculateDiscountChangedLines walks only the given line indexes. Both skip return and storno
 * lines, and both log a per-line ELoyaltyException instead of passing it on. Manual settings stay
 * in this object between calls, so setManualDiscount and setManualItemDiscount affect only later
 * calculations.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Abstrakcyjna implementacja funkcjonalności naliczania rabatu na paragonie na
 * podstawie rabatu paragonowego i rabatów pozycyjnych
 */
public abstract class ALoyaltyDiscountCalculator implements ILoyaltyCustomerSession {

    /**
     * Receipt-wide manual discount, which starts as type NONE with value zero.
     */
    private IDiscount locManualDiscount = null;
    /**
     * Per-item manual discounts keyed by the decimal string of the item's unique id; for example,
     * id 42 is stored under "42".
     */
    private final HashMap<String, IDiscount> locManualItemDiscount = new HashMap();
    private final IEventJournal log;

    /**
     * @param log
     */
    public ALoyaltyDiscountCalculator(IEventJournal log) {
        this.log = log;
        locManualDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO);
    }

    /**
     * Włącza silnik obliczenia rabatu na paragonie
     *
     * @param setter
     * @throws ELoyaltyException
     */
    @Override
    public final void calculateDiscount(ILoyaltyDiscountSetter setter) throws ELoyaltyException {

        if (locManualDiscount == null) {
            return;
        }

        for (int i = 0; i < setter.getItemsCount(); i++) {
            try {
                INumber discountRate = TNumbersFactory.ZERO;
                IDiscount dc = setter.getItemDiscount(i);

                if (setter.isItemReturn(i) || setter.isItemStorno(i)) {
                    continue;
                }

                IDiscount processingDiscount = locManualItemDiscount.get(Integer.toString(setter.getItemUniqueId(i)));

                // Only a RATE item discount counts. For example, an item with RATE 10 gets 10 even
                // when the receipt rate is 5, while an item VALUE discount falls through to the
                // receipt rate.
                if (processingDiscount != null && processingDiscount.getType() == IDiscount.DiscountType.RATE) {
                    discountRate = processingDiscount.getValue();
                } else if (locManualDiscount.getType() == IDiscount.DiscountType.RATE) {
                    // A receipt rate that is zero or negative leaves the line rate at zero.
                    if (locManualDiscount.getValue().isPositive()) {
                        discountRate = locManualDiscount.getValue();
                    }
                }

                IDiscount discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, discountRate);

                // The line is set only when its current discount is not a RATE or has a different
                // value, so a line already at the computed rate is left as is.
                if (dc.getType() != IDiscount.DiscountType.RATE || dc.getValue().compareTo(discountRate) != 0) {
                    setter.setDiscount(i, discount);
                }
            } catch (ELoyaltyException e) {
                log.logEvent(Level.SEVERE, e.getMessage(), e);
            }
            // Runs once for each line that is not skipped, passing the same amount each time.
            if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) {
                setter.setValueDiscountOnTransaction(locManualDiscount.getValue());
            }
        }
    }

    @Override
    public final void calculateDiscountChangedLines(ILoyaltyDiscountSetter setter, int[] changedLines) throws ELoyaltyException {

        if (locManualDiscount != null) {
            for (int i = 0; i < changedLines.length; i++) {
                try {
                    INumber discountRate = TNumbersFactory.ZERO;

                    if (setter.isItemReturn(changedLines[i]) || setter.isItemStorno(changedLines[i])) {
                        continue;
                    }

                    IDiscount processingDiscount = locManualItemDiscount.get(Integer.toString(setter.getItemUniqueId(changedLines[i])));

                    if (processingDiscount != null && processingDiscount.getType() == IDiscount.DiscountType.RATE) {
                        discountRate = processingDiscount.getValue();
                    } else if (locManualDiscount.getType() == IDiscount.DiscountType.RATE) {
                        if (locManualDiscount.getValue().isPositive()) {
                            discountRate = locManualDiscount.getValue();
                        }
                    }

                    IDiscount discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, discountRate);

                    // Changed lines are always set, without comparing against the line's current
                    // discount.
                    setter.setDiscount(changedLines[i], discount);
                } catch (ELoyaltyException e) {
                    log.logEvent(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        // Here the VALUE amount is passed once, after the loop, even when changedLines is empty.
        if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) {
            setter.setValueDiscountOnTransaction(locManualDiscount.getValue());
        }
    }

    @Override
    public final void setManualDiscount(IDiscount locManualDiscount) throws ELoyaltyException {
        this.locManualDiscount = locManualDiscount;
        // A NONE type or a zero value drops all per-item discounts; any other discount keeps them.
        if (locManualDiscount.getType() == IDiscount.DiscountType.NONE || locManualDiscount.getValue().isZero()) {
            locManualItemDiscount.clear();
        }
    }

    @Override
    public final IDiscount getManualDiscount() {
        return locManualDiscount;
    }

    @Override
    public final void setManualItemDiscount(int uniqueId, IDiscount value) throws ELoyaltyException {
        locManualItemDiscount.put(Integer.toString(uniqueId), value);
    }

    @Override
    public final boolean isManualDiscountOverride() {
        return true;
    }

    @Override
    public final boolean isManualDiscountSet() {
        // Only the value is checked, so any non-zero value reports true whatever the type.
        if (!locManualDiscount.getValue().isZero()) {
            return true;
        } else {
            return false;
        }
    }
}
