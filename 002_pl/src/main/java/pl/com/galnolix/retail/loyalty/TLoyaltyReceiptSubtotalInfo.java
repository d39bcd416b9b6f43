/*
 * Holds a fixed subtotal outcome for a sale transaction. The constructor sets three values once:
 * whether calculations are done, whether the subtotal is cancelled, and a comment. The getters
 * return those values unchanged.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;

public class TLoyaltyReceiptSubtotalInfo implements ISaleTransactionInfo.ISaleSubtotalInfo
{
  private boolean locDone = false;
  private boolean locCancelled = false;
  private String locComment = "";

  public TLoyaltyReceiptSubtotalInfo(boolean done, boolean cancelled, String comment)
  {
    locDone = done;
    locCancelled = cancelled;
    locComment = comment;
  }

  @Override
  public String getComment()
  {
    return locComment;
  }

  @Override
  public boolean isCalculationsDone()
  {
    return locDone;
  }

  @Override
  public boolean isCancelled()
  {
    return locCancelled;
  }
}
