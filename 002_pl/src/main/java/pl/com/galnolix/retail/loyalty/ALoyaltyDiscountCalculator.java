/*
 * Keeps a whole-transaction manual discount plus per-item manual discounts, and applies them to a
 * transaction's lines as rate discounts. setManualDiscount and setManualItemDiscount record the
 * values. calculateDiscount walks every line, while calculateDiscountChangedLines walks only the
 * given indexes. Each gives a line its per-item rate, else the positive global rate, else a zero
 * rate. A global VALUE discount is passed to the transaction as a whole instead of being spread
 * over the lines.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public abstract class ALoyaltyDiscountCalculator implements ILoyaltyCustomerSession {

  private IDiscount locManualDiscount = null;
  /**
   * Keyed by the item's unique id written as a decimal string; setManualItemDiscount stores under
   * its position argument, so callers must pass that unique id for the lookup to match.
   */
  private final HashMap<String, IDiscount> locManualItemDiscount = new HashMap<String, IDiscount>();
  private final IEventJournal log;

  public ALoyaltyDiscountCalculator(IEventJournal log) {
    this.log = log;
    this.locManualDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO);
  }

  public final void calculateDiscount(ILoyaltyDiscountSetter transaction) throws ELoyaltyException {
    if (locManualDiscount != null) {
      for (int i = 0; i < transaction.getItemsCount(); i++) {
        try {
          INumber value = TNumbersFactory.ZERO;
          IDiscount discount = null;

          IDiscount currentDiscount = transaction.getItemDiscount(i);

          // Pozycje zwrotu i storna sa pomijane w calosci
          if (transaction.isItemReturn(i) || transaction.isItemStorno(i)) {
            // The continue also skips the VALUE-discount step at the end of this iteration, so
            // that step runs only for lines that are neither return nor storno.
            continue;
          }
          discount = locManualItemDiscount.get(Integer.toString(transaction.getItemUniqueId(i)));
          if (discount != null && discount.getType() == IDiscount.DiscountType.RATE) {
            value = discount.getValue();
          } else if (locManualDiscount.getType() == IDiscount.DiscountType.RATE && locManualDiscount.getValue().isPositive()) {
            value = locManualDiscount.getValue();
          }
          IDiscount targetDiscount =TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, value);
          // Writes only when the line differs, so a line whose current discount is already RATE 5
          // with a target of 5 is left untouched.
          if (currentDiscount.getType() != IDiscount.DiscountType.RATE || currentDiscount.getValue().compareTo(value) != 0) {
            transaction.setDiscount(i, targetDiscount);
          }
        } catch (ELoyaltyException elex) {
          log.logEvent(Level.SEVERE, elex.getMessage(), elex);
        }
        // This sits inside the loop, so the value discount is set once per processed line, and not
        // at all when the transaction has no processable lines.
        if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) {
          transaction.setValueDiscountOnTransaction(locManualDiscount.getValue());
        }
      }
    }
  }

  /**
   * Przelicza rabat tylko dla wskazanych pozycji transakcji.
   * 
   * @param transaction --> parametr transakcja
   * @param indeksy --> parametr pozycji, które maja zostac przeliczone
   * @throws pl.com.galnolix.retail.loyalty.ELoyaltyException
   */
  public final void calculateDiscountChangedLines(ILoyaltyDiscountSetter transaction, int indeksy[]) throws ELoyaltyException {
    if (locManualDiscount != null) {
      for (int i = 0; i < indeksy.length; i++) {
        try {
          INumber value = TNumbersFactory.ZERO;
          IDiscount discount = null;

          if (!transaction.isItemReturn(indeksy[i])) {
            if (transaction.isItemStorno(indeksy[i]) == false) {
              discount = locManualItemDiscount.get(Integer.toString(transaction.getItemUniqueId(indeksy[i])));
              if (discount != null && discount.getType() == IDiscount.DiscountType.RATE) {
                value = discount.getValue();
              } else if (locManualDiscount.getType() == IDiscount.DiscountType.RATE && locManualDiscount.getValue().isPositive()) {
                value = locManualDiscount.getValue();
              }
              IDiscount targetDiscount =TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, value);
              // Unlike calculateDiscount, the discount is set without comparing it with the line's
              // current one.
              transaction.setDiscount(indeksy[i], targetDiscount);
            }
          }
        } catch (ELoyaltyException elex) {
          log.logEvent(Level.SEVERE, elex.getMessage(), elex);
        }
      }
    }
    // Here the value discount is set once, after all the listed lines.
    if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) {
      transaction.setValueDiscountOnTransaction(locManualDiscount.getValue());
    }
  }

  public final void setManualDiscount(IDiscount discount) throws ELoyaltyException {
    this.locManualDiscount = discount;
    // An empty, zero or missing global discount also drops every per-item discount; the discount
    // itself is stored first, even when it is null.
    if (discount == null || discount.getType() == IDiscount.DiscountType.NONE || discount.getValue().isZero()) {
      locManualItemDiscount.clear();
    }

  }

  public final IDiscount getManualDiscount() {
    return this.locManualDiscount;
  }

  /**
   * Fixed to true for every subclass, since the method is final.
   */
  public final boolean isManualDiscountOverride(){
    return true;
  }

  public final void setManualItemDiscount(int position, IDiscount discount,
          ILoyaltyDiscountSetter.IDiscountFrom from)
          throws ELoyaltyException {
    locManualItemDiscount.put(Integer.toString(position), discount);
  }

  public final boolean isManualDiscountSet() {
    if (!(locManualDiscount.getValue().isZero())) {
      return true;
    } else {
      return false;
    }
  }


}
