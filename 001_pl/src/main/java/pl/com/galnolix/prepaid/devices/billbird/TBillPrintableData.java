/*
 * Gathers every value printed on the customer part of a bill receipt and exposes it through the
 * IBillPrintableData getters. The regular constructor combines an open transaction, an
 * assign-product answer and identifiers from the caller. The prepayment constructor reads dates
 * and identifiers from an authorization answer, whose invoice payment date may be null. Both
 * constructors clone the calendars they keep, split the security hash into blocks of four, and
 * build marketing notices only for an original, leaving a copy with the empty string. Only a
 * prepayment original appends an agent notice, chosen by the configuration flag assigned earlier
 * in that constructor.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.util.GregorianCalendar;

import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// Zbiór danych do wykorzystania w czasie wydruku rachunku
// w części prezentowanej przez klienta
class TBillPrintableData implements IBillPrintableData {

   // -------------------------------------------------------------------------
   // Szczegółowe dane wydruku
   // Data wpłaty
   private final GregorianCalendar dateInvoicePayment;
   
   // Bieżąca data i godzina
   private final GregorianCalendar dateTimeCurrent;

   // Nazwa usługi
   private final String productName;   
   
   // Kod usługi
   private final String productCode;
   
   // Kod paskowy dokumentu
   private final String productBarcode;
   
   // Właściciel formularza rachunku
   private final String billerName;
   
   // Ostrzeżenia i uwagi
   private final String marketingNotices;

   // Kod bezpieczeństwa
   private final String hashCode; 

   // Numer transakcji
   private final int transactionNo;
   
   // Numer zbioru transakcji
   private final int transactionSetNo;

   // Nazwa kasjera
   private final String cashierName;

   // Numer POS
   private final int posNo; 
   
   // Informacje o sklepie i jego sieci
   private final IShopInfo shopInfo;
      
   // Tekst notki agenta z konfiguracji
   private final String cfgAgentInfoNotice;

   // Flaga wykorzystania tekstu przygotowanego z konfiguracji
   private final boolean cfgUseCfgAgentInfoNotice; 
                                
   // Identyfikator POS'a                                           
   private final String posTID; 
                                                                                     
   // Wartosc operacji
   private final INumber valTotal;
   
   // Wartosc platnosci rachunku
   private final INumber valOrgAmount;
   /**
    * Commission and interest are kept next to the original amount and the total, so each of the
    * four amounts can be printed on its own line.
    */
   private final INumber valComission;
   private final INumber valInterest;   

   // -------------------------------------------------------------------------
   // Konstruktor - interfejs zwykly
   TBillPrintableData(TBillBirdUpperCommunication.ITransactionOpen transaction
                      ,TBillBirdUpperCommunication.IAssignProductAnswer answer   // odpowiedź uzupełniona o pozycje
                      ,int transactionId
                      ,int transactionSetId
                      ,String cashierName
                      ,int posNo 
                      ,String posTID
                      ,IShopInfo shopInfo
                      ,String infoNotice
                      ,boolean useCfgNotice 
                      ,INumber amount2Pay
                      ,INumber interest
                      ,INumber comission
                      ,INumber totalValue
                      ,boolean isCopy) {
      // Odczytaj najważniejsze dane
      this.dateInvoicePayment = (GregorianCalendar)answer.getInvoicePaymentDate().clone();
      // The current date on the receipt is the creation date of the open transaction, not a date
      // from the answer; both calendars are cloned, so later changes to the source objects do not
      // reach the printout.
      this.dateTimeCurrent = (GregorianCalendar)transaction.getTransactionCreationDate().clone();
      this.productName = new String(answer.getProductName());
      this.productCode = new String(answer.getProductCode());
      this.productBarcode = new String(answer.getPrimaryBarcode());
      this.billerName = new String(answer.getBillerName());      
      // The raw hash is stored already grouped; for example, twelve characters become three blocks
      // of four joined by hyphens.
      this.hashCode = formatHashCode(answer.getHashCode());
      // In this constructor the transaction and set numbers come from the parameters, not from the
      // answer.
      this.transactionNo = transactionId;
      this.transactionSetNo = transactionSetId;
      this.cashierName = new String(cashierName);
      this.posNo = posNo;
      this.shopInfo = shopInfo;
      this.cfgAgentInfoNotice = infoNotice;
      this.cfgUseCfgAgentInfoNotice = useCfgNotice; 
      this.posTID = new String(posTID);
      this.valTotal = TNumbersFactory.createNumber(totalValue);
      this.valOrgAmount = TNumbersFactory.createNumber(amount2Pay);
      this.valComission = TNumbersFactory.createNumber(comission);
      this.valInterest = TNumbersFactory.createNumber(interest);

      // Uwagi marketingowe
      if(!isCopy) {
         // Each notice is followed by a blank line: notices "A" and "B" fill the builder with
         // "A\n\nB\n\n", which becomes "A\n\nB" once trailing newlines are stripped.
         StringBuilder notices = new StringBuilder();
         String[] liNotices = answer.getMarketingNotices();
         for(String notice : liNotices) {
            notices.append(notice);
            notices.append("\n\n");
         }
         // usunmy nadmiarowe nowe linie na końcu
         while(notices.length() > 0 && (notices.charAt(notices.length()-1) == '\n')) {
            // Strips every trailing newline, including any that the last notice ended with, and
            // stops on an empty builder, so an empty notice array gives the empty string; "$n" is
            // replaced only afterwards, so a "$n" at the very end still yields a final newline.
            notices.deleteCharAt(notices.length() - 1);
         }
         // zwróć to co otrzymaliśmy
         this.marketingNotices = notices.toString().replace("$n", "\n");
      } // nie kopia rachunku
      else {
         // A copy gets the empty string rather than null, so the field is never null after this
         // constructor.
         this.marketingNotices = "";
      } // kopia rachunku
    }
   // Konstruktor - interfejs dla przedpłaty
    
   TBillPrintableData(
    TBillBirdUpperCommunication.IProductAuthorizationAnswer answer
   ,String cashierName
   ,int posNo
   ,String posTID
   ,IShopInfo shopInfo
   ,String infoNotice
   ,boolean useCfgNotice 
   ,INumber amount2Pay
   ,INumber interest
   ,INumber comission
   ,INumber totalValue
   ,boolean isCopy) {
      // Odczytaj najważniejsze dane
      this.dateInvoicePayment = answer.getInvoicePaymentDate() == null ? null
                    : (GregorianCalendar)answer.getInvoicePaymentDate().clone();
      // Unlike the invoice payment date just above, which may be null, the creation date is cloned
      // without a check and must be present.
      this.dateTimeCurrent = (GregorianCalendar)answer.getTransactionCreationDate().clone();
      this.productName = new String(answer.getProductName());
      this.productCode = new String(answer.getProductCode());
      this.productBarcode = new String(answer.getPrimaryBarcode());
      this.billerName = new String(answer.getBillerName());      
      this.hashCode = formatHashCode(answer.getHashCode());
      // Here the transaction and set numbers come from the authorization answer itself.
      this.transactionNo = answer.getTransactionId();
      this.transactionSetNo = answer.getTransactionSetId();
      this.cashierName = new String(cashierName);
      this.posNo = posNo;
      this.shopInfo = shopInfo;
      // The shop info, notice text and flag are assigned before the marketing notices below
      // because getAgentInfoNotice reads these three fields.
      this.cfgAgentInfoNotice = infoNotice;
      this.cfgUseCfgAgentInfoNotice = useCfgNotice; 
      this.posTID = new String(posTID);
      this.valOrgAmount = TNumbersFactory.createNumber(amount2Pay);
      this.valComission = TNumbersFactory.createNumber(comission);
      this.valInterest = TNumbersFactory.createNumber(interest);
      this.valTotal = TNumbersFactory.createNumber(totalValue);

      // Uwagi marketingowe
      if(!isCopy) {
         // Notices are built as in the regular constructor, and then the agent notice is appended
         // directly with no separator; a copy gets neither.
         StringBuilder notices = new StringBuilder();
         String[] liNotices = answer.getMarketingNotices();
         for(String notice : liNotices) {
            notices.append(notice);
            notices.append("\n\n");
         }
         // usunmy nadmiarowe nowe linie na końcu
         while(notices.length() > 0 && (notices.charAt(notices.length()-1) == '\n')) {
            notices.deleteCharAt(notices.length() - 1);
         }
         // zwróć to co otrzymaliśmy
         this.marketingNotices = notices.toString().replace("$n", "\n") + getAgentInfoNotice(answer);
      } // nie kopia rachunku
      else {
         this.marketingNotices = "";
      } // kopia rachunku
    }	   

   // -------------------------------------------------------------------------
   // Metoda zwracająca poprawioną notkę agenta
   private String getAgentInfoNotice(
      TBillBirdUpperCommunication.IProductAuthorizationAnswer answer ) {
      // If the flag is set, the configured text is used with placeholders filled from the shop;
      // otherwise the notice is built from the answer's footer lines.
      if(cfgUseCfgAgentInfoNotice) {
         // zwrócimy treść tekstu z konfiguracji uprzednio przetworzoną
         String rawNotice = cfgAgentInfoNotice;
         // usuwamy pierwszy ewentualny znak &
         if(rawNotice.startsWith("&")) {
            // Only one leading '&' is removed, so "&&text" becomes "&text".
            rawNotice = rawNotice.substring(1);
         }
         // Replaces every _shopName_ and _shopCity_ with the shop's name and city, then every "$n"
         // with a newline; shopInfo must not be null on this branch.
         return rawNotice
                   .replace("_shopName_", shopInfo.getName())
                   .replace("_shopCity_", shopInfo.getCity())
                   .replace("$n", "\n");
      }
      else {
         StringBuilder notices = new StringBuilder();
         // Footer lines are joined the same way as marketing notices: a blank line between
         // entries, trailing newlines stripped, then each "$n" turned into a newline.
         String[] liNotices = answer.getFooterLine();
         for(String notice : liNotices) {
            notices.append(notice);
            notices.append("\n\n");
         }
         // usunmy nadmiarowe nowe linie na końcu
         while( notices.length() > 0 && (notices.charAt(notices.length()-1) == '\n')) {
            notices.deleteCharAt(notices.length() - 1);
         }
         // zwróć to co otrzymaliśmy
         return notices.toString().replace("$n", "\n");
      }
   }

   // -------------------------------------------------------------------------
   // Metoda formatująca kod bezpieczeństwa
   private String formatHashCode(String hashCode) {
      // podzielmy tekst co cztery znaki myślnikiem
      StringBuilder builder = new StringBuilder();
      // Adds a hyphen before every fourth character except the first, so "ABCDEFGHIJ" gives
      // "ABCD-EFGH-IJ"; an empty hash stays empty, and a null hash throws NullPointerException.
      for(int i=0; i < hashCode.length(); i++) {
         if((i != 0) && (i % 4 == 0)) {
            builder.append('-');
         }
         builder.append(hashCode.charAt(i));      
      }
      return builder.toString();
   }
   
   // -------------------------------------------------------------------------
   // Metody wymaganego interfejsu IBillPrintableData
   @Override
   public String getBillerName() {
      return this.billerName;
   }

   @Override
   public String getCashierName() {
      return this.cashierName;
   }

   @Override
   public int getPOSNumber() {
      return this.posNo;
   }

   @Override
   public GregorianCalendar getDateInvoicePayment() {
      return this.dateInvoicePayment;
   }

   @Override
   public GregorianCalendar getDateTimeCurrent() {
      return this.dateTimeCurrent;
   }

   @Override
   public HeaderTypes getHeaderType() {
      // Every instance reports the bill-acceptance header, for regular and prepayment data alike.
      return HeaderTypes.ACCEPT_BILL;
   }

   @Override
   public String getMarketingNotices() {
      return this.marketingNotices;
   }

   @Override
   public String getHashCode() {
      return this.hashCode;
   }

   @Override
   public String getPID() {
      // No PID is held for bills, so the empty string is returned.
      return "";
   }

   @Override
   public String getProductBarcode() {
      return this.productBarcode;
   }

   @Override
   public String getProductCode() {
      return this.productCode;
   }

   @Override
   public String getProductName() {
      return this.productName;
   }

   @Override
   public String getTID() {
      return this.posTID;
   }

   @Override
   public int getTransactionNo() {
      return this.transactionNo;
   }

   @Override
   public int getTransactionSetNo() {
      return this.transactionSetNo;
   }

   @Override
   public String getUID() {
      // No UID is held for bills, so the empty string is returned.
      return "";
   }

   @Override
   public INumber getValCommission() {
      return this.valComission;
   }

   @Override
   public INumber getValInterest() {
      return this.valInterest;
   }

   @Override
   public INumber getValOriginalAmount() {
      return this.valOrgAmount;
   }

   @Override
   public INumber getValTotal() {
      return this.valTotal;
   }
   
   // -------------------------------------------------------------------------
   // Metody dodatkowe 
   @Override
   public IShopInfo getShopInfo() {
      return shopInfo;                                           
   }
}
