/*
 * Holds the state of one discount paid for with loyalty points. The expected discount, the points
 * available and the rule id come in through the constructor. Callers later fill in the discount
 * value granted, the points used and a rejection flag through the setters. The fields are plain
 * values with no checks between them.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

//##################################################
 public class TPCLoyaltyDiscountForPoints implements IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints
 {
     //==============================================
     private INumber discountExpected = TNumbersFactory.ZERO;
     /**
      * Stays zero until setDiscountValue runs, so zero here can also mean no discount has been
      * granted yet.
      */
     private INumber discountValue = TNumbersFactory.ZERO;
     private INumber pointsAvailable = TNumbersFactory.ZERO;
     /**
      * Returned by getPoints; it is separate from pointsAvailable and stays zero until
      * setPointsUsed runs.
      */
     private INumber pointsUsed = TNumbersFactory.ZERO;
     private boolean isDiscountRejected = false;
     /**
      * A null identifier from the id factory, replaced by the constructor's argument and again by
      * setRuleId.
      */
     private UdrIdentifier ruleId = TUdrIdFactory.createIdFactory().createNullIdentifier();

     //==============================================
     public TPCLoyaltyDiscountForPoints(INumber discountExpected,INumber pointsAvailable,UdrIdentifier ruleId)
     {
           this.discountExpected = discountExpected;
           this.pointsAvailable = pointsAvailable;
           this.ruleId = ruleId;
     }
     
     //==============================================
     @Override
     public INumber getDiscountValue()
     { 
        return discountValue;
     }

     //==============================================
     @Override
     public void setDiscountValue(INumber discountValue)
     {
         this.discountValue = discountValue;
     }
     
     //==============================================
     @Override
     public INumber getDiscountExpected()
     {
         return discountExpected;
     }

     //==============================================
     @Override
     public void setDiscountExpected(INumber discountExpected)
     {
         this.discountExpected = discountExpected;
     }

     //==============================================
     @Override
     public INumber getPointsAvailable() {
        return pointsAvailable;
     }

     //==============================================
     @Override
     public INumber getPoints() {
         // Returns the points used, not the points available.
         return pointsUsed;
     }

     //==============================================
     @Override
     public void setPointsUsed(INumber points) {
        this.pointsUsed = points;
     }

     //==============================================
     @Override
     public boolean isDiscountRejected() {
         return isDiscountRejected;
     }

     //==============================================
     @Override
     public void setDiscountRejected(boolean isDiscountRejected) {
         // Nothing here ties this flag to discountValue or pointsUsed; each is set on its own.
         this.isDiscountRejected = isDiscountRejected;
     }

     //==============================================
     @Override
     public void setRuleId(UdrIdentifier ruleId) {
         this.ruleId = ruleId;
     }

     @Override
     public UdrIdentifier getRuleId() {
          return ruleId;
     }
}
