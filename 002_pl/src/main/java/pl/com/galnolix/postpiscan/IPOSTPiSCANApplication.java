/*
 * Callback contract that the POS side implements for the self-checkout interface. The adapter
 * passes it to both its main group and its cancel group, and the cancel group forwards cancel
 * requests to cancel(). Each process* handler except cancel reports failure by throwing
 * EPOSTPiSCANApplication, whose text and result kind can be rendered as interface error objects.
 * Item quantities in the compute and weight calls arrive as strings.
 */
package pl.com.galnolix.postpiscan;

import java.util.List;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPOSTPiSCANApplication {

  /**
   * State queries with no throws clause, so an implementation must answer them without a checked
   * failure.
   */
  public TPosTPiSCANTypes.TTPiSCANPosStatus 
  getPosStatus();

  
  public TPosTPiSCANTypes.TTPiSCANGlobalProperties
  getGlobalProperties();

  
  public void 
  processSignOn(final String operator,
                final String password,
                final boolean trainingModeFlag)
  throws EPOSTPiSCANApplication;
  
  
  public void
  processSignOff()
  throws EPOSTPiSCANApplication;

  
  public void 
  processStartTransaction(final String transaction_id,
                          final boolean suspended)
  throws EPOSTPiSCANApplication;

  
  /**
   * processItemDetails, processItemCompute, processItemWeight and processGetPicture are the only
   * handlers here that return data. The rest signal only by completing or by throwing.
   */
  public TPosTPiSCANTypes.TTPiSCANItemDetails 
  processItemDetails(final String barcode,
                     final boolean sales_stats)
  throws EPOSTPiSCANApplication;
 

  public TPosTPiSCANTypes.TTPiSCANPrice 
  processItemCompute(final String barcode,
                     final String qty,
                     final Integer selectedAttr,
                     final Integer cls)
  throws EPOSTPiSCANApplication;
  
  
  public TPosTPiSCANTypes.TTPiSCANWeight 
  processItemWeight(final String barcode,
                    final String qty)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processItem(final TPosTPiSCANTypes.TTPiSCANItemInfo item)
  throws EPOSTPiSCANApplication;

  
  public void 
  processItemList(final List<TPosTPiSCANTypes.TTPiSCANItemInfo> item_list)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processPriceChange(final String barcode,
                     final String unit_price,
                     final long quantity)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processItemDiscount(final String id,
                      final String name,
                      final long amount)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processReceiptDiscount(final String id,
                         final long amount)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processPerformCustomerCard()
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processCustomerCard(final String ccid)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processUnregisterCustomer()
  throws EPOSTPiSCANApplication;

  
  public void 
  processVerifiedCustomerAge(final int age)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processVoidEntry(final String position_id)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processVoidTransaction(final String transaction_id)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processPreparePayment()
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processUnpreparePayment()
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processPerformPayment(final String pay_code,
                        final long amount)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processTransactionFinished()
  throws EPOSTPiSCANApplication;
  
  
  /**
   * Store takes a numeric slot while recall takes a transaction_id, so the two calls do not share
   * a key type.
   */
  public void 
  processStoreTransaction(final int slot)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processRecallTransaction(final String transaction_id)
  throws EPOSTPiSCANApplication;
  
  
  /**
   * Loan and pickup take INumber amounts, unlike the long amounts of discounts and payment.
   */
  public void 
  processLoan(final INumber amount)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processPickup(final INumber amount)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processPrint(final String flags,
               final List<String> lines)
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processTillReport()
  throws EPOSTPiSCANApplication;
  
  
  public void 
  processSpecial(final String abort_label,
                 final List<String> warning_lines,
                 final String continue_label)
  throws EPOSTPiSCANApplication;

  
  public void 
  processHandleAnomaly(final String id,
                       final String string_value)
  throws EPOSTPiSCANApplication;
  
  
  public byte[] 
  processGetPicture(final String item_id)
  throws EPOSTPiSCANApplication;
  
  
  /**
   * No throws clause. TPosTPiSCANCancelGroup calls this and then always replies IFC_OK, so the
   * interface sees no outcome from here unless an unchecked exception escapes the group.
   */
  public void
  cancel();
  
}
