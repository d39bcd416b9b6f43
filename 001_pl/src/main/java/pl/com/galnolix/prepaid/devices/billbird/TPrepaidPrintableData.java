/*
 * Gathers the values printed on a prepaid voucher receipt, taking them from an authorization
 * answer plus the cashier, POS, terminal and shop details given by the caller. The header type
 * depends on whether the answer has a voucher expiration date. Only an original gets the full
 * instructions text and voucher code; a copy gets empty instructions and a masked code. The amount
 * arrives in grosze and is divided by one hundred, and getLogo loads a bundled image on every
 * call, returning null if loading fails.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.awt.Image;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;

import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// Zbiór danych do wykorzystania w czasie wydruku przedpłaty
// w czêœci prezentowanej przez klienta
class TPrepaidPrintableData implements IPrepaidPrintableData {

   // Nazwa usługi  
   private final String productName;
   // Nazwa p³atnoœci
   private final String paymentName;

   // Nazwa kasjera
   private final String cashierName;

   // Kod
   private final String code;

   // Czas aktualny
   private final GregorianCalendar dateTimeCurrent;
   
   // Czas wygaœniêcia przedp³aty
   private final GregorianCalendar dateTimeExpiration;

   // Typ nag³ówka
   private final IPrepaidPrintableData.HeaderTypes headerType;

   // Instrukcje do wydruku
   private final String instructions;   
   
   // Identyfikator klienta
   private final String pid;
   
   // Identyfikator POS'a
   private final int posNumber;
   
   // Numer zbioru transakcji
   private final String packetNo;
   
   // Numer telefonu
   private final String phoneNo;
   
   // Numer seryjny przedp³aty
   private final String serialNo;
   
   // Identyfikator terminala
   private final String tid;
   
   // Identyfikator operacji
   private final String transactionNo;   
   
   // Identyfikator u¿ytkownika
   private final String uid;
   
   // Wartoœæ
   private final INumber value;	  
   
   // Kod bezpieczeñstwa
   private final String hashCode;

   // Informacje o sklepie i jego sieci
   private final IShopInfo shopInfo;   
   
   // -------------------------------------------------------------------------
   // Konstruktor
   public TPrepaidPrintableData(
      boolean isCopy // czy bêdzie to kopia
     ,TBillBirdUpperCommunication.IPrepaidAuthorizationAnswer answer
     ,String cashierName
     ,int posNumber
     ,String tid
     ,IShopInfo shopInfo
     ,String productName
     ,String paymentName)  {
      
      this.productName = productName;
      this.paymentName = paymentName;
      this.cashierName = cashierName;
      // Both calendars are stored as the answer returns them, without calling clone().
      this.dateTimeCurrent = answer.getTransactionCreationDate();
      this.dateTimeExpiration = answer.getVoucherExpirationDate();
      // A null expiration date selects the ACCEPT_PREPAID header, and any date selects
      // ACCEPT_TELEKOD.
      if(dateTimeExpiration == null) {
         headerType = HeaderTypes.ACCEPT_PREPAID;
      }
      else {
         headerType = HeaderTypes.ACCEPT_TELEKOD;
      }
      if(!isCopy) {
         // Unlike bill notices, entries are separated by a single newline: "A" and "B" give "A\nB"
         // once trailing newlines are stripped.
         StringBuilder instructions = new StringBuilder();
         String[] instructs = answer.getMarketingNotices();
         for(String instr : instructs) {
            instructions.append(instr);
            instructions.append("\n");
         }
         // usunmy nadmiarowe nowe linie na koñcu
         while(instructions.length() > 0 && (instructions.charAt(instructions.length()-1) == '\n')) {
            instructions.deleteCharAt(instructions.length() - 1);
         }
         // The print text is added only when it is not empty, always after a blank line even if no
         // notices came before it; any "$n" in either part becomes a newline afterwards.
         if(answer.getPrintText().length() > 0) {
            instructions.append("\n\n");
            instructions.append(answer.getPrintText());
         }
         // zwróæ to co otrzymaliœmy
         this.instructions = instructions.toString().replace("$n", "\n");         
      }
      else {
         this.instructions = "";
      }
      this.posNumber = posNumber;
      // The set and transaction identifiers are kept as decimal strings.
      this.packetNo = String.valueOf(answer.getTransactionSetId());
      this.serialNo = answer.getVoucherSerialNumber();
      this.tid = tid;
      this.shopInfo = shopInfo;
      this.transactionNo = String.valueOf(answer.getTransactionId());
      // UID, phone number and PID are always empty on this receipt.
      this.uid = "";
      this.phoneNo = "";
      this.pid = "";
      // For example, an amount of 1250 gives a stored value of 12.50.
      this.value = TNumbersFactory.createNumber(answer.getAmount()).divideStd(TNumbersFactory.HUNDRED,2); /* dziel przez sto, bo jest w groszach */
      this.hashCode = formatHashCode(answer.getHashCode());
      
      // na kopiê nie wysy³amy kodu TELEKOD
      if(isCopy) {
         // On a copy, an existing code is replaced by eight question marks, while a missing code
         // stays empty, so the copy shows no placeholder where there was no code.
         if(answer.getVoucherTelecod().length() > 0) {
            this.code = "????????";
         }
         else {
            this.code = "";
         }
      }
      else {
            // Only the original carries the real voucher code.
            this.code = answer.getVoucherTelecod();
      }
   }

   // -------------------------------------------------------------------------
   // Metoda formatuj¹ca kod bezpieczeñstwa
   private String formatHashCode(String hashCode) {
      // podzielmy tekst co cztery znaki myœlnikiem
      StringBuilder builder = new StringBuilder();
      // Uses the same grouping as for bills: "ABCDEFGH" gives "ABCD-EFGH", and a null hash throws
      // NullPointerException.
      for(int i=0; i < hashCode.length(); i++) {
         if((i != 0) && (i % 4 == 0)) {
            builder.append('-');
         }
         builder.append(hashCode.charAt(i));      
      }
      return builder.toString();
   }
   
   // -------------------------------------------------------------------------
   // Metody wymaganego interfejsu IPrepaidPrintableData
   @Override
   public String getCashierName() {
      return this.cashierName;
   }

   @Override
   public String getCode() {
      return this.code;
   }

   @Override
   public GregorianCalendar getDateTimeCurrent() {
      return this.dateTimeCurrent;
   }

   @Override
   public GregorianCalendar getDateTimeExpiration() {
      return this.dateTimeExpiration;
   }

   @Override
   public HeaderTypes getHeaderType() {
      return this.headerType;
   }

   @Override
   public String getInstructions() {
      return this.instructions;
   }

   @Override
   public String getPID() {
      return this.pid;
   }

   @Override
   public int getPOSNumber() {
      return this.posNumber;
   }

   @Override
   public String getPacketNo() {
      return this.packetNo;
   }

   @Override
   public String getPhoneNo() {
      return this.phoneNo;
   }

   @Override
   public String getSerialNo() {
      return this.serialNo;
   }

   @Override
   public String getTID() {
      return this.tid;
   }

   @Override
   public String getTransactionNo() {
      return this.transactionNo;
   }

   @Override
   public String getUID() {
      return this.uid;
   }

   @Override
   public INumber getValue() {
      return this.value;
   }

   @Override
   public String getHashCode() {
      return this.hashCode;
   }

   @Override
   public IShopInfo getShopInfo() {
      return shopInfo;
   }
   
   // -------------------------------------------------------------------------
   // Nazwa us³ugi
   @Override
   public String getProductName() { 
     return this.productName;
   }   
   
   // -------------------------------------------------------------------------
   // Nazwa platnosci
   @Override
   public String getPaymentName() {
     return this.paymentName; 
   } 


   @Override
   public Image getLogo() {
      try {
          // Loads the PNG from the classpath and builds a new ImageIcon on each call; any
          // Throwable raised while loading makes the method return null, so the receipt is then
          // printed without a logo.
          ImageIcon icon = new ImageIcon(TPrepaidPrintableData.class.getResource("/pl/com/galnolix/prepaid/devices/billbird/via_moje_prn_pixel.png"));
          return icon.getImage();
      }
      catch (Throwable exception) {
        // nie uda³o siê za³adowaæ logo, wydruk bez logo
        return null;
      }
   }   
}
