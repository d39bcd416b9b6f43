/*
 * Receipt statistics for one point of sale, identified by name, identifier and number: the add
 * methods add onto the totals and counts, while the setters replace the totals, the counts and the
 * two averages.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPosState {

   String getPosName();

   UdrIdentifier getPosId();

   INumber getReceiptsTotal();

   int getReceiptsCount();

   void addReceiptsTotal(INumber receiptsTotal);

   void addReceiptsCount(int number);

   Integer getPosNumber();
   
   void setReceiptsTotal(INumber total);

   void setReceiptsCount(int count);

   INumber getReceiptItemsCountAvg();

   void setReceiptItemsCountAvg(INumber avg);

   INumber getReceiptTotalAvg();

   void setReceiptTotalAvg(INumber total);

   IDateTime getMaxReceiptTime();
}
