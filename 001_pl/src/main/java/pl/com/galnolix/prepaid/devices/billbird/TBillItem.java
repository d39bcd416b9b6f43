/*
 * Holds one bill position together with the two receipt printouts built for it. Each constructor
 * builds a pair of TBillPrintableData objects from the same inputs, differing only in the copy
 * flag. It then keeps the barcode, biller, product name, amounts and identifiers that the
 * IPrepaidItemBill getters return. The first constructor takes the transaction and set identifiers
 * from its caller and the session key from the TEposSession, while the prepayment constructor
 * reads all three from the authorization answer. Every field is final, so an item never changes
 * after construction.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// Obiekt pozycji na liście płatności rachunku
class TBillItem implements IPrepaidItem.IPrepaidItemBill {

   // Wydruk danych rachunku                                        
   private final IBillPrintableData printable;
   /**
    * Printout for a bill copy, built with the copy flag set so that its marketing notices are the
    * empty string; getPrintable(true) returns it.
    */
   private final IBillPrintableData printableCopy;

   // Całkowita kwota do zapłaty
   private final INumber totalValue;

   // Kod paskowy dokumentu
   private final String barcode;

   // Naliczone odsetki
   private final INumber interest;

   // Naliczona prowizja
   private final INumber commission;

   // Wystawca rachunku
   private final String issuer;

   // Opis usługi, dla której generowana jest pozycja
   private final String reason;

   // Identyfikator transakcji
   private final int transactionId;

   // Identyfikator sesji lokalnej
   private final String sessionKey;

   // Identyfikator zbioru transakcji
   private final int transactionSetId;
   
   // -------------------------------------------------------------------------
   // Konstruktor klasy
   TBillItem(
           TBillBirdUpperCommunication.ITransactionOpen transaction
           ,TBillBirdUpperCommunication.IAssignProductAnswer answer   // odpowiedź uzupełniona o pozycje
           ,int transactionId
           ,int transactionSetId
           ,TEposSession session
           ,INumber amount2Pay
           ,INumber interest
           ,INumber comission
           ,INumber totalValue) {
              
      // Przypisz dane wydruku
      this.printableCopy = new TBillPrintableData(
                            transaction
                           ,answer
                           ,transactionId
                           ,transactionSetId
                           ,session.cashierName
                           ,session.posNo
                           ,session.posTID
                           ,session.shopInfo 
                           ,session.agentInfoNotice
                           ,session.useCfgAgentInfoNotice
                           ,amount2Pay
                           ,interest
                           ,comission
                           ,totalValue
                           ,true);  // jest to kopia
      // Built from the same arguments as the copy except the final flag, so only this original
      // printout carries the marketing notices from the answer.
      this.printable = new TBillPrintableData(
                             transaction
                            ,answer
                            ,transactionId
                            ,transactionSetId
                            ,session.cashierName
                            ,session.posNo
                            ,session.posTID
                            ,session.shopInfo
                            ,session.agentInfoNotice
                            ,session.useCfgAgentInfoNotice
                            ,amount2Pay
                            ,interest
                            ,comission
                            ,totalValue
                            ,false); // to nie kopia 
                                             
      // Zapamiętaj pozostałe dane
      this.totalValue = TNumbersFactory.createNumber(totalValue);
      // Barcode, biller name and product name are read from the answer again, separately from the
      // printouts; new String throws NullPointerException on a null value, so the answer must
      // supply all three.
      this.barcode = new String(answer.getPrimaryBarcode());
      this.interest = TNumbersFactory.createNumber(interest);
      this.commission = TNumbersFactory.createNumber(comission);
      this.issuer = new String(answer.getBillerName());
      this.reason = new String(answer.getProductName());
      // In this constructor the transaction and set identifiers come from the caller rather than
      // from the answer, and TBillTransactionSet passes its current transactionSetId field.
      this.transactionId = transactionId;
      // The session key comes from the local session object here, whereas the prepayment
      // constructor reads it from the answer.
      this.sessionKey = session.sessionKey;
      this.transactionSetId = transactionSetId;
   }

   // -------------------------------------------------------------------------
   // Konstruktor klasy dla przedpłaty
   TBillItem(TBillBirdUpperCommunication.IProductAuthorizationAnswer answer
                                          ,TEposSession  session
                                          ,INumber amount2Pay
                                          ,INumber interest
                                          ,INumber comission
                                          ,INumber totalValue) {
      // Przypisz dane wydruku
      this.printableCopy = new TBillPrintableData(
                            answer
                           ,session.cashierName
                           ,session.posNo
                           ,session.posTID
                           ,session.shopInfo
                           ,session.agentInfoNotice
                           ,session.useCfgAgentInfoNotice
                           ,amount2Pay
                           ,interest
                           ,comission
                           ,totalValue
                           ,true);  // jest to kopia
      // For a prepayment the original printout appends an agent notice after the marketing
      // notices, taken either from configuration or from the answer's footer lines depending on
      // the session flag.
      this.printable = new TBillPrintableData(
                             answer
                            ,session.cashierName
                            ,session.posNo
                            ,session.posTID
                            ,session.shopInfo
                            ,session.agentInfoNotice
                            ,session.useCfgAgentInfoNotice
                            ,amount2Pay
                            ,interest
                            ,comission
                            ,totalValue
                            ,false); // to nie kopia 
                                             
      // Zapamiętaj pozostałe dane
      this.commission = TNumbersFactory.createNumber(comission);
      this.interest = TNumbersFactory.createNumber(interest);
      this.totalValue = TNumbersFactory.createNumber(totalValue);
      this.barcode = new String(answer.getPrimaryBarcode());
      this.issuer = new String(answer.getBillerName());
      this.reason = new String(answer.getProductName());
      // On the prepayment path both identifiers and the session key come from the authorization
      // answer, so the TEposSession only supplies cashier, POS and shop details for the printouts.
      this.transactionId = answer.getTransactionId();
      this.transactionSetId = answer.getTransactionSetId();
      this.sessionKey = new String(answer.getSessionKey());
   }

   // -------------------------------------------------------------------------
   // Metody wymaganego interfejsu IPrepaidItem.IPrepaidItemBill
   @Override
   public IPrepaidItem.EPrepaidItemType getType() {
      // Both constructors report the same item type, so prepayments also appear as bills.
      return IPrepaidItem.EPrepaidItemType.sp_Bill;
   }

   @Override
   public String getBarcode() {
      return this.barcode;
   }

   @Override
   public INumber getValue() {
      // Returns the totalValue argument, not amount2Pay; TBillTransactionSet.getTotalValue adds
      // these values over all its positions.
      return this.totalValue;
   }

   @Override
   public INumber getInterest() {
      return this.interest;
   }

   @Override
   public INumber getCommission() {
      return this.commission;
   }

   @Override
   public String getIssuer() {
      return this.issuer;
   }

   @Override
   public String getReason() {
      return this.reason;
   }

   @Override
   public int getTransactionId() {
      return this.transactionId;
   }

   // -------------------------------------------------------------------------
   // Metody dodatkowe
   int getTransactionSetId() {
      return this.transactionSetId;
   }

   String getSessionKey() {
      return this.sessionKey;
   }

   /**
    * Picks one of the two printouts made at construction; nothing is rebuilt, so repeated calls
    * return the same objects.
    */
   IBillPrintableData getPrintable(boolean isBillCopy) {
      if(isBillCopy) {
         return this.printableCopy;                                           
      }
      else {
         return this.printable;
      }   
   }
}
