/*
 * Holds one immutable payment line and derives two values in its constructor. lineItemType comes
 * from the tender type. The passed change value is routed to either change or cash back. A voided
 * tender reports zero for both; Credit and Debit treat the passed value as cash back, and every
 * other type treats it as change.
 */
package pl.com.galnolix.posbc;

import pl.com.galnolix.posbc.IPOSApplication.ETenderType;
import pl.com.galnolix.posbc.IPOSApplication.IItemTender;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

final class TItemTender implements IItemTender
{
   private final INumber amount;
   private final boolean balanceDueSatisfield;
   private final INumber cashBackAmount;
   private final INumber change;
   private final String description;
   /**
    * "Cash" only for ETenderType.Cash; every other type, including EBTCash, gets "EPSEFT".
    */
   private final String lineItemType;
   private final ETenderType type;
   private final boolean voidFlag;
    
   TItemTender(INumber amount,
           boolean balanceDueSatisfied,
           INumber change, 
           String description,
           ETenderType type, 
           boolean voidFlag)
   {
       this.amount = amount;
       this.balanceDueSatisfield = balanceDueSatisfied;
       this.description = description;
       this.type = type;
       this.voidFlag = voidFlag;
       
       if (this.type == ETenderType.Cash) { 
           lineItemType = "Cash";
       } else {
           lineItemType = "EPSEFT";
       }
       
       // Checked before the switch, so a void tender of any type gets zero change and zero cash
       // back. This also means type may be null only when voidFlag is true, since switching on a
       // null enum throws NullPointerException.
       if (voidFlag) {
           cashBackAmount = TNumbersFactory.ZERO;
           this.change = TNumbersFactory.ZERO;
       } else {
           switch (type) {
               // Card tenders move the value to cash back: Debit with 20 gives change 0 and cash
               // back 20.
               case Credit:
               case Debit:
                   this.change = TNumbersFactory.ZERO;
                   cashBackAmount = change;
                   break;
               case Cash:
               case EBTCash:
               case EBTFoodStamp:
               case GiftCard:
               case Misc:
               // Any other type, including constants not listed, keeps the value as change: Cash
               // with 5 gives change 5 and cash back 0.
               default:
                   this.change = change;
                   cashBackAmount = TNumbersFactory.ZERO;
                   break;
           }
       }
   }

    @Override
	public INumber getAmount()
    {
        return amount;
    }

    @Override
	public boolean getBalanceDueSatisfied()
    {
        return balanceDueSatisfield;
    }

    @Override
	public INumber getCashBackAmount()
    {
        return cashBackAmount;
    }

    @Override
	public INumber getChange()
    {
        return change;
    }

    @Override
	public String getDescription()
    {
        return description;
    }

    @Override
	public String getLineItemType()
    {
        return lineItemType;
    }

    @Override
	public ETenderType getType()
    {
        return type;
    }

    @Override
	public boolean getVoidFlag()
    {
        return voidFlag;
    }
    
}
