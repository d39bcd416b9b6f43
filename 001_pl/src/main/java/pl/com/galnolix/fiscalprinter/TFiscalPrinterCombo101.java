package pl.com.galnolix.fiscalprinter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TCrc16;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterCombo101 extends AFiscalPrinter implements IFiscalPrinter {

   protected boolean cfgPrintLineDiscount = true;
   protected String cfgPortName = "COM1";
   protected String cfgDodLinia1 = "";
   protected String cfgDodLinia2 = "";
   protected String cfgDodLinia3 = "";
   protected ISerialPort port = null;
   protected boolean duringInitialization = false;
   protected boolean duringOpenConnection = false;
   protected long lastInitTime = 0;
   protected String ecrNumber;
   protected INumber[] vatRates = new INumber[7];

   public boolean isCashCalculated() {
      return false;
   }

   public boolean isDepositAsOnlyItemAllowed() {
      return true;
   }

   public boolean isDepositInFirstLineAllowed() {
      return true;
   }

   public boolean isDepositReturnedInFirstLineAllowed() {
      return true;
   }

   public boolean isPackageFractionalQuantityAllowed() {
      return true;
   }

   public boolean isAdditionalDiscountAllowed() {
      return true;
   }

   public boolean isDiscountLinesCountLimited() {
      return false;
   }

   public FPRecItemRoundupMethod getRecItemRoundupMethod() {
      if (cfgPrintLineDiscount) {
         return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
      } else {
         return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
      }
   }

   public int getMaxLinesCount() {
      return 250;
   }
   
   /**
    * Konstruktor
    */
   protected TFiscalPrinterCombo101(IEventJournal journal, IFiscalPrintersConfig config) {
      super(journal, config);
   }

   public void initialize() throws EFiscalPrinterException {
      if (duringInitialization) return;
      duringInitialization = true;
      try {
         lastInitTime = System.currentTimeMillis();
         openConnection();
         readVatRates();
         // ustawienie typu rabatu
         try {
            TParamOut pDT = new TParamOut("dt", false);
            sendAndReceive(new TPacketOut("discounttypeset", pDT));
         } catch (EFiscalPrinterException e) {
            EFiscalPrinterException.IFPErrorDescription dsc = e.getErrorDescription();
            locEventJournal.logEvent(Level.WARNING, (dsc != null) ? e.getErrorDescription().getMessage() : e
                  .getMessage(), e);
         }
         // ustawienie dodatkowych linii
         try {
            StringBuilder sbH = new StringBuilder();
            if (cfgDodLinia1.length() > 0) {
               sbH.append(TTools.strMax(cfgDodLinia1, MAX_LINE_LEN));
               sbH.append('\n');
            }
            if (cfgDodLinia2.length() > 0) {
               sbH.append(TTools.strMax(cfgDodLinia2, MAX_LINE_LEN));
               sbH.append('\n');
            }
            if (cfgDodLinia3.length() > 0) {
               sbH.append(TTools.strMax(cfgDodLinia3, MAX_LINE_LEN));
               sbH.append('\n');
            }
            if (sbH.toString().endsWith("\n")) sbH.deleteCharAt(sbH.length() - 1);
            if (sbH.length() > 0) {
               TParamOut pTx = new TParamOut("tx", convertPl(sbH.toString()));
               TParamOut pLb = new TParamOut("lb", true);
               sendAndReceive(new TPacketOut("ftrinfoset", pTx, pLb));
            }
         } catch (EFiscalPrinterException e) {
            EFiscalPrinterException.IFPErrorDescription dsc = e.getErrorDescription();
            locEventJournal.logEvent(Level.WARNING, (dsc != null) ? e.getErrorDescription().getMessage() : e
                  .getMessage(), e);
         }
         // korekta daty/czasu
         try {
            correctPrinterClock(false);
         } catch (EFiscalPrinterException e) {
            EFiscalPrinterException.IFPErrorDescription dsc = e.getErrorDescription();
            locEventJournal.logEvent(Level.WARNING, (dsc != null) ? e.getErrorDescription().getMessage() : e
                  .getMessage(), e);
         }
      } finally {
         duringInitialization = false;
      }
   }

   protected void openConnection() throws EFiscalPrinterException {
      if (port.isActive()) return;
      if (duringOpenConnection) return;
      duringOpenConnection = true;
      try {
         try {
            // timeout portu 5 sekund
            port.open(cfgPortName, ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8,
                  ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);
            port.setTimeout(5000);
         } catch (ESerialPortException e) {
            throw new EFiscalPrinterException("Błąd otwarcia portu komunikacyjnego", getErrorDescription(
                  EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
         }
         // anuluj ewentualny niedokończony paragon
         if (openedReceiptId == null) {
            cancelReceiptLow();
            if (System.currentTimeMillis() - 600000L > lastInitTime) initialize();
         }
      } finally {
         duringOpenConnection = false;
      }
   }

   public void closeConnection() {
      if (port != null) {
         port.close();
      }
   }

   protected void cancelReceiptLow() throws EFiscalPrinterException {
      if (isInTransaction()) {
         sendAndReceive(new TPacketOut("prncancel"));
      }
   }

   public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
      TPacketIn pRx = sendAndReceive(new TPacketOut("rtcget"));
      return pRx.getParam("da").getValDateTime("da");
   }

   public IFPStatus getPrinterStatus(int aFlags) throws EFiscalPrinterException {
      INumber b;
      // sprawdzenie listy stawek VAT	  
      int maxVatRate = 0;
      if (vatRates[0] == null) readVatRates();
      for (INumber number : vatRates) {
         if (number.compareTo(TNumbersFactory.createNumber(101)) != 0) maxVatRate++;
      }
      TFPStatus ret = new TFPStatus(maxVatRate, "Posnet Combo DF 1.01");
      // liczniki paragonow i raportow
      if ((aFlags & 1) > 0) {
         TPacketIn pRx = sendAndReceive(new TPacketOut("scnt"));
         ret.receiptCount = pRx.getParam("bn").getValNumber("bn").asInt();
         ret.reportCount = pRx.getParam("rd").getValNumber("rd").asInt();
         ret.isReceiptCount = true;
         ret.isReportCount = true;
      }
      if ((aFlags & 2) > 0) {
         // stan gotowki nie jest odczytywany z drukarki
         ret.isCash = false;
      }
      if ((aFlags & 4) > 0) {
         // totalizery sprzedazy w poszczegolnych stawkach
         TPacketIn pRx = sendAndReceive(new TPacketOut("stot"));
         INumber[] totalTable = new INumber[7];
         totalTable[0] = pRx.getParam("pa").getValNumber("pa").divideStd(TNumbersFactory.HUNDRED, 2);
         totalTable[1] = pRx.getParam("pb").getValNumber("pb").divideStd(TNumbersFactory.HUNDRED, 2);
         totalTable[2] = pRx.getParam("pc").getValNumber("pc").divideStd(TNumbersFactory.HUNDRED, 2);
         totalTable[3] = pRx.getParam("pd").getValNumber("pd").divideStd(TNumbersFactory.HUNDRED, 2);
         totalTable[4] = pRx.getParam("pe").getValNumber("pe").divideStd(TNumbersFactory.HUNDRED, 2);
         totalTable[5] = pRx.getParam("pf").getValNumber("pf").divideStd(TNumbersFactory.HUNDRED, 2);
         totalTable[6] = pRx.getParam("pg").getValNumber("pg").divideStd(TNumbersFactory.HUNDRED, 2);

         // stawka 101 oznacza stawke nieaktywna, stawka 100 - zwolniona
         int tNo = 0;
         for (int index = 0; index < vatRates.length; index++) {
            if (vatRates[index].compareTo(TNumbersFactory.createNumber(101)) != 0) {
               boolean b101;
               INumber vatRate;
               if (vatRates[index].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                  b101 = true;
                  vatRate = TNumbersFactory.createNumber(0);
               } else {
                  b101 = false;
                  vatRate = TNumbersFactory.createNumber(vatRates[index]);
               }
               b = (vatRate.divideStd(TNumbersFactory.createNumber(100), 2)).add(TNumbersFactory.ONE);
               INumber nv = totalTable[index].divideStd(b, 2);
               ret.setTotalizer(tNo++, vatRate, b101, nv, totalTable[index]);
            }
         }
         ret.isTotalizers = true;
      }
      if ((aFlags & 8) > 0) {
         TPacketIn pRx = sendAndReceive(new TPacketOut("sfsk"));
         ret.ramClearCount = pRx.getParam("cl").getValNumber("cl").asInt();
         ret.uniqueNumber = pRx.getParam("nu").getValString("nu");
         ret.workMode = pRx.getParam("fs").getValBool("fs") ? FPWorkMode.FISCAL : FPWorkMode.TRAINING;
         ret.isRAMClearCount = true;
         ret.isUniqueNumber = true;
         ret.isWorkMode = true;
         ret.isVersionInfo = false;
      }
      return ret;
   }

   public boolean isInTransaction() throws EFiscalPrinterException {
      TPacketIn pRx = sendAndReceive(new TPacketOut("strns"));
      return (pRx.getParam("to").getValNumber("to").asInt() == 1);
   }

   /**
    * 
    * @param aOper - operator open receipt
    * @param aOptionString - numer kasy
    * @param aSysTransactionId - systemowy numer transakcji
    * @param packaged - paragon rozpoczynany z opakowaniami
    */
   public IFPTransactionId beginFiscalReceipt(IFPOperator aOper, String aOptionString, String aSysTransactionId,
         boolean packaged, IFPAirlineTicketInfo airlineTicketInfo) throws EFiscalPrinterException {
      debugIt("", "############# Rozpoczecie transakcji nr sys. " + aSysTransactionId + " #################", 1);

      // anuluj ewentualnie otwarta transakcje na drukarce
      cancelReceiptLow();
      ecrNumber = aOptionString;

      IFPStatus stat = getPrinterStatus(1);
      debugIt("", "### Numer ostatniego par. na drukarce: " + stat.getReceiptCount(), 1);
      if (openedReceiptId != null) {
         // poprzedni paragon nie zostal zakonczony
         debugIt("", "   ### Istnieje niezniszczony obiekt IFPTransactionId poprzedniego paragonu!!!", 0);
         if (aSysTransactionId.compareTo(((TCombo101TransactionId) openedReceiptId).systemNo) == 0) {
            debugIt("", "   # - numer systemowy zgadza sie z biezacym", 0);
            if (stat.getReceiptCount() == ((TCombo101TransactionId) openedReceiptId).dfParNum) {
               debugIt("", "   # - brak zmiany numeru paragonu na drukarce. Czyli poprzednim razem paragon sie nie wydrukowal",
                     0);
               openedReceiptId = null;
            } else {
               // paragon zostal juz wydrukowany - blokujemy ponowne zapisanie go na drukarce
               debugIt("",
                     "   # - zmiana numeru paragonu na drukarce: "
                           + ((TCombo101TransactionId) openedReceiptId).dfParNum + " na "
                           + stat.getReceiptCount(), 0);
               debugIt("", "   # - praca w trybie symulacji drukowania. Tego paragonu nie nalezy drukowac", 0);
               ((TCombo101TransactionId) openedReceiptId).simulateMode = true;               
            }
         } else {
            debugIt("", "   # - numer systemowy sie nie zgadza", 0);
            openedReceiptId = null;
         }
      }

      if (openedReceiptId == null) {
         // formalnie rozpocznij nowy paragon na drukarce
         if (packaged) {
            sendAndReceive(new TPacketOut("trpackinit"));
         } else {
            TParamOut pBm = new TParamOut("bm", false);
            sendAndReceive(new TPacketOut("trinit", pBm));
         }

         // nowy transaction id
         openedReceiptId = new TCombo101TransactionId(aSysTransactionId, stat.getReceiptCount());
      }
      return openedReceiptId;
   }

   public void printRecItem(IFPTransactionId aRecId, String aDescription, String aUmName, IFPVatRate aVatRate,
         INumber aQty, INumber aPrice, IFPDiscount aDiscount) throws EFiscalPrinterException {
      locPrintRecItem(aRecId, aDescription, aUmName, aVatRate, aQty, aPrice, aDiscount, false);
   }

   public void stornoRecItem(IFPTransactionId aRecId, String aDescription, String aUmName, IFPVatRate aVatRate,
         INumber aQty, INumber aPrice, IFPDiscount aDiscount) throws EFiscalPrinterException {
      locPrintRecItem(aRecId, aDescription, aUmName, aVatRate, aQty, aPrice, aDiscount, true);
   }

   protected void locPrintRecItem(IFPTransactionId aRecId, String aDescription, String aUmName,
         IFPVatRate aVatRate, INumber aQty, INumber aPrice, IFPDiscount aDiscount, boolean aStorno)
         throws EFiscalPrinterException {
      INumber qty0 = TNumbersFactory.ZERO;
      INumber discountValue0 = TNumbersFactory.ZERO;
      INumber value0 = TNumbersFactory.ZERO;
      List<TParamOut> params = new ArrayList<TParamOut>();
      // sprawdzamy czy mamy ustawiona flage simulateMode
      if (aRecId != null && ((TCombo101TransactionId) aRecId).simulateMode) return;
      throwBadReceiptId(aRecId);
      String itemName = formatItemName(aDescription, aVatRate, 1, MAX_LINE_LEN, ' ');
      params.add(new TParamOut("na", itemName));
      params.add(new TParamOut("vt", vatIndex(aVatRate)));
      // ustawienie ceny i rabatu w zaleznosci od parametru
      INumber price0;
      if (cfgPrintLineDiscount) {
         price0 = aPrice;
         (aQty.multiply(aPrice)).round(2);
         value0 = (aQty.multiply(aPrice)).round(2).subtract(
               calculateItemValue(aQty, aPrice, aDiscount, this.getRecItemRoundupMethod()));
      } else {
         INumber itemValue = calculateItemValue(aQty, aPrice, aDiscount, this.getRecItemRoundupMethod());
         if (aDiscount.getType() != FPDiscountType.NONE && !aDiscount.getValue().isZero()) {
            price0 = itemValue.divideStd(aQty, 2);
         } else {
            price0 = aPrice;
         }
         discountValue0 = (aQty.multiply(aPrice)).round(2).subtract(
               (aQty.multiply(price0)).round(2));
      }
      params.add(new TParamOut("pr", TTools.num2Int(price0, 2)));
      params.add(new TParamOut("il", aQty, 3));
      // rabat
      if (cfgPrintLineDiscount) {
         if ((aDiscount.getType() != FPDiscountType.NONE) && (!aDiscount.getValue().isZero())
               && (!value0.isZero())) {
            String kw = (aDiscount.getType() == FPDiscountType.RATE) ? "rp" : "rw";
            params.add(new TParamOut("rd", true));
            params.add(new TParamOut(kw, TTools.num2Int(aDiscount.getValue(), 2)));
         }
      }
      params.add(new TParamOut("jm", convertPl(TTools.strMax(aUmName, 4))));
      params.add(new TParamOut("st", aStorno));
      TParamOut[] tablePOut = (TParamOut[])params.toArray(new TParamOut[params.size()]);
      sendAndReceive(new TPacketOut("trline", tablePOut));
      TCombo101TransactionId rec = (TCombo101TransactionId) openedReceiptId;
      if (aStorno) {
         rec.total = rec.total.subtract(calculateItemValue(aQty, aPrice, aDiscount, this
               .getRecItemRoundupMethod()));
         rec.totalDiscount = rec.totalDiscount.subtract(discountValue0);
      } else {
         rec.total = rec.total.add(calculateItemValue(aQty, aPrice, aDiscount, this
               .getRecItemRoundupMethod()));
         rec.totalDiscount = rec.totalDiscount.add(discountValue0);
      }
   }

   public void printRecPackage(IFPTransactionId aRecId, String aUmName, INumber aQty, INumber aPrice,
         IFPDiscount aDiscount) throws EFiscalPrinterException {
      locPrintRecPackage(aRecId, aUmName, aQty, aPrice, false);
      // podliczenie wartosci opakowan na jeden z list - sprzedane / zwrocone
      TCombo101TransactionId rec = (TCombo101TransactionId) openedReceiptId;
      if (aQty.signum() > 0) {
         rec.packagesSold.add(aUmName, aQty.abs(), aPrice);
      } else {
         rec.packagesReturned.add(aUmName, aQty.abs(), aPrice);
      }
   }

   public void stornoRecPackage(IFPTransactionId aRecId, String aUmName, INumber aQty, INumber aPrice)
         throws EFiscalPrinterException {
      locPrintRecPackage(aRecId, aUmName, aQty, aPrice, true);
      // podliczenie wartosci opakowan na jeden z list - sprzedane / zwrocone
      TCombo101TransactionId rec = (TCombo101TransactionId) openedReceiptId;
      if (aQty.signum() > 0) {
         rec.packagesSold.sub(aUmName, aQty.abs(), aPrice);
      } else {
         rec.packagesReturned.sub(aUmName, aQty.abs(), aPrice);
      }
   }

   protected void locPrintRecPackage(IFPTransactionId aRecId, String aUmName, INumber aQty, INumber aPrice,
         boolean storno) throws EFiscalPrinterException {
      if (aRecId != null && ((TCombo101TransactionId) aRecId).simulateMode) return;
      throwBadReceiptId(aRecId);
      // utworzenie linii z opakowaniem
      TParamOut ne = new TParamOut("ne", aQty.isNegative());
      TParamOut il = new TParamOut("il", aQty.abs(), 3);
      TParamOut pr = new TParamOut("pr", TTools.num2Int(aPrice, 2));
      TParamOut st = new TParamOut("st", storno);
      sendAndReceive(new TPacketOut("trpack", ne, st, pr, il));
   }

   public void endFiscalReceipt(IFPTransactionId aRecId, INumber aChanged, IFPDiscount aRecordDiscount,
         IFPPayment[] aPayment, IFPTransactionExtInfo[] aRecordInfo) throws EFiscalPrinterException {
      
      if (aRecId != null && ((TCombo101TransactionId) aRecId).simulateMode) return;      
      throwBadReceiptId(aRecId);
      try {
         // ustaw ciąg kreskowy                 
         if (cfgPrintBarcodeSystemNo) {
            String barCode = createBarCode(((TCombo101TransactionId) aRecId).systemNo, ecrNumber, null, null);
            TParamOut pBc = new TParamOut("bc", barCode);
            sendAndReceive(new TPacketOut("ftrcfg", pBc));
         }
         // rabat do całego paragonu
         printTRDISCNTBILL(aRecordDiscount);
         // formy płatności w walucie domyślnej i w walutach obcych
         INumber cashNmb = printTRPAYMENT(aPayment).add(printTRPAYMENTCURR(aPayment));
         // zakończenie transakcji
         printTREND(cashNmb, (aChanged.isZero()));
         if (!aChanged.isZero()) {

            // rozliczenie opakowań
            printTRPACKPRNEND();

            // dodatkowe linie stopki
            printTRFTRLN(aRecordInfo);

            // zamknij
            sendAndReceive(new TPacketOut("trftrend"));
         }

      } catch (EFiscalPrinterException e) {
         // anuluj paragon na drukarce
         sendAndReceive(new TPacketOut("prncancel"));
         throw e;
      }
      debugIt("", "### Zakonczono poprawnie", 0);
      openedReceiptId = null;
   }

   protected void printTRFTRLN(IFPTransactionExtInfo[] aRecordInfo) {
      TCombo101TransactionId rec = (TCombo101TransactionId) openedReceiptId;
      try {
         // wydruk linii
         for (IFPTransactionExtInfo info : aRecordInfo) {
            int id = -1;
            String na = "";
            switch (info.getType()) {
            case CUSTOMER_CARD:
               id = 6;
               na = info.getInfo();
               break;
            case LS_POINTS:
               id = 1;
               na = info.getInfo();
               break;
            case LS_POINTS_TOTAL:
               id = 2;
               na = info.getInfo();
               break;
            case NIP_NUMBER:
               id = 30;
               na = "NIP " + info.getInfo();
               break;
            case TRANSACTION_NUMBER:
               id = 0;
               na = info.getInfo();
               break;
            case CAR_LICENSE_PLATE:
               id = 3;
               na = info.getInfo();
               break;
            case CAR_DRIVER_NAME:
               id = 4;
               na = info.getInfo();
               break;
            case CAR_MILEAGE:
               id = 34;
               na = info.getInfo();
               break;
            }
            if (id != -1) {
               TParamOut prId = new TParamOut("id", id);
               TParamOut prNa = new TParamOut("na", TTools.strMax(na, MAX_LINE_LEN));
               sendAndReceive(new TPacketOut("trftrln", prId, prNa));
            }
         }
         // wyslanie podsumowania rabatów liniowych
         if (!cfgPrintLineDiscount) {
            if (!rec.totalDiscount.isZero()) {
               TParamOut prId = new TParamOut("id", 29);
               TParamOut prNa = new TParamOut("na", rec.totalDiscount.toStringFormatted("0.00"));
               sendAndReceive(new TPacketOut("trftrln", prId, prNa));                     
            }            
         }
      } catch (EFiscalPrinterException e) {
         locEventJournal.logEvent(Level.SEVERE, "Błąd podczas drukowania linii dodatkowych stopki", e);
      }
   }

   protected void printTRDISCNTBILL(IFPDiscount aRecordDiscount) throws EFiscalPrinterException {
      if (!aRecordDiscount.getValue().isZero()) {
         TCombo101TransactionId rec = (TCombo101TransactionId) openedReceiptId;
         if (aRecordDiscount.getType() == FPDiscountType.RATE) {
            TParamOut pRp = new TParamOut("rp", TTools.num2Int(aRecordDiscount.getValue(), 2));
            sendAndReceive(new TPacketOut("trdiscntbill", pRp));
            rec.total = calculateItemValue(TNumbersFactory.ONE, rec.total, aRecordDiscount, this
                  .getRecItemRoundupMethod());
         } else if (aRecordDiscount.getType() == FPDiscountType.VALUE) {
            TParamOut pRw = new TParamOut("rw", TTools.num2Int(aRecordDiscount.getValue(), 2));
            sendAndReceive(new TPacketOut("trdiscntbill", pRw));
            rec.total = rec.total.subtract(aRecordDiscount.getValue());
         }
      }
   }

   protected INumber printTRPAYMENT(IFPPayment[] aPayment) throws EFiscalPrinterException {
      INumber result = TNumbersFactory.ZERO;
      for (IFPPayment payment : aPayment) {
         if (payment.isDefaultCurrency()) {
            if (!payment.getCash().isZero()) {
               printTRPAYMENT_2(0, payment.getCash(), "");
               result = result.add(payment.getCash());
            }
            if (!payment.getCard().isZero()) {
               for (IFPExtPaymentDescription desc : payment.getCardDescription()) {
                  printTRPAYMENT_2(2, desc.getValue(), desc.getName());
               result = result.add(desc.getValue());
               }
            }
            if (!payment.getCheck().isZero()) {
               printTRPAYMENT_2(3, payment.getCheck(), payment.getCheckNumber());
               result = result.add(payment.getCheck());
            }
            if (!payment.getCoupon().isZero()) {
               for (IFPExtPaymentDescription desc : payment.getCouponDescription()) {
                  printTRPAYMENT_2(4, desc.getValue(), desc.getName());
                  result = result.add(desc.getValue());
               }
            }
            if (!payment.getCredit().isZero()) {
               printTRPAYMENT_2(2, payment.getCredit(), "kredytowa");
               result = result.add(payment.getCredit());
            }
            if (!payment.getMoneyTransfer().isZero()) {
               printTRPAYMENT_2(8, payment.getMoneyTransfer(), "");
               result = result.add(payment.getMoneyTransfer());
            }
            if (!payment.getResidual().isZero()) {
               printTRPAYMENT_2(6, payment.getResidual(), "");
               result = result.add(payment.getResidual());
            }
         }
      }
      return result;
   }

   protected void printTRPAYMENT_2(int aType, INumber aValue, String aName) throws EFiscalPrinterException {
      TParamOut ty = new TParamOut("ty", aType);
      TParamOut wa = new TParamOut("wa", TTools.num2Int(aValue, 2));
      TParamOut na = new TParamOut("na", convertPl(TTools.strMax(aName, 25)));
      sendAndReceive(new TPacketOut("trpayment", ty, wa, na));
   }

   protected INumber printTRPAYMENTCURR(IFPPayment[] aPayment) throws EFiscalPrinterException {
      INumber result = TNumbersFactory.ZERO;
      for (IFPPayment payment : aPayment) {
         if (!payment.isDefaultCurrency()) {
            if (!payment.getTotalInCurrency().isZero()) {
               TParamOut wa = new TParamOut("wc", TTools.num2Int(payment.getTotalInCurrency(), 2));
               TParamOut kw = new TParamOut("ra", TTools.num2Int(payment.getCurrencyRate(), 4));
               TParamOut na = new TParamOut("na", "");
               TParamOut nb = new TParamOut("sb", convertPl(TTools.strMax(payment.getCurrencyCode(), 25)));
               sendAndReceive(new TPacketOut("trpaymentcurr", wa, kw, na, nb));
               result = result.add(payment.getTotal().round(2));
            }
         }
      }
      return result;
   }

   protected void printTRPACKPRNEND() throws EFiscalPrinterException {
      TCombo101TransactionId rec = (TCombo101TransactionId) openedReceiptId;
      // opakowania sprzedane
      for (int idx = 0; idx < rec.packagesSold.count(); idx++) {
         TPackagesList.TPackage pkg = rec.packagesSold.get(idx);
         TParamOut ne = new TParamOut("ne", false);
         TParamOut pr = new TParamOut("pr", TTools.num2Int(pkg.getPrice(), 2));
         TParamOut il = new TParamOut("il", pkg.getAmount(), 3);
         sendAndReceive(new TPacketOut("trpackprnend", ne, pr, il));
      }
      // opakowania zwrocone
      for (int idx = 0; idx < rec.packagesReturned.count(); idx++) {
         TPackagesList.TPackage pkg = rec.packagesReturned.get(idx);
         TParamOut ne = new TParamOut("ne", true);
         TParamOut pr = new TParamOut("pr", TTools.num2Int(pkg.getPrice(), 2));
         TParamOut il = new TParamOut("il", pkg.getAmount(), 3);
         sendAndReceive(new TPacketOut("trpackprnend", ne, pr, il));
      }
   }

   // zakonczenie transakcji
   protected void printTREND(INumber fiscalPayments, boolean mode) throws EFiscalPrinterException {
      TCombo101TransactionId rec = (TCombo101TransactionId) openedReceiptId;
      // suma paragonu
      TParamOut pTo = new TParamOut("to", TTools.num2Int(rec.total, 2));
      // suma opakowań sprzedanych
      TParamOut pOp = new TParamOut("op", TTools.num2Int(rec.packagesSold.sum(), 2));
      // suma opakowań zwróconych
      TParamOut pOm = new TParamOut("om", TTools.num2Int(rec.packagesReturned.sum(), 2));
      // suma wszystkie - w formach płatności
      TParamOut pFp = new TParamOut("fp", TTools.num2Int(fiscalPayments, 2));
      TParamOut pFe = new TParamOut("fe", mode);
      sendAndReceive(new TPacketOut("trend", pTo, pOp, pOm, pFp, pFe));
   }

   public void cancelReceipt() throws EFiscalPrinterException {
      if (openedReceiptId != null) {
         IFPStatus stat = getPrinterStatus(1);         
         // anulowany paragon nie moze byc wczesniej wydrukowany
         if (((TCombo101TransactionId) openedReceiptId).dfParNum == stat.getReceiptCount() - 1) {
            debugIt("", "### próba anulacji na drukarce paragonu wczesniej wydrukowanego", 0);
            throw new EFiscalPrinterException(
                  "Tego paragonu nie można już anulować. Został już poprawnie wydrukowany na drukarce. Ten paragon należy ZAPISAĆ.",
                  getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0));            
         }
      }
      sendAndReceive(new TPacketOut("prncancel"));
   }

   public void cashIn(IFPOperator aOper, String aOptionString, String aPaymentTypeString, String aComment,
         IFPCurrencyPayment[] aPayment) throws EFiscalPrinterException {
      cashInOut(true, aOper, aOptionString, aPaymentTypeString, aComment, aPayment);
   }

   public void cashOut(IFPOperator aOper, String aOptionString, String aPaymentTypeString, String aComment,
         IFPCurrencyPayment[] aPayment) throws EFiscalPrinterException {
      cashInOut(false, aOper, aOptionString, aPaymentTypeString, aComment, aPayment);
   }

   private void cashInOut(boolean aWpl, IFPOperator aOper, String aOptionString, String aPaymentTypeString,
         String aComment, IFPCurrencyPayment[] aPayment) throws EFiscalPrinterException {
      final int hd = 29;
      printFormStart(hd, aWpl ? 0 : 1);
      try {
         printFormCommand(hd, 0);
         for (IFPCurrencyPayment payment : aPayment) {
            String val = payment.getValue().toStringFormatted("0.00");
            String typeVal = payment.getNameAbbrev();
            typeVal = TTools.strMinMax(typeVal, 3, 3, ' ');
            printFormLine(hd, ((aWpl) ? 7 : 14), val + typeVal);
         }
         printFormCommand(hd, 0);
         printFormLine(hd, 16, "");
         printFormCommand(hd, 0);
         printFormCommand(hd, 0);
         printFormLine(hd, 17, "");
         printFormLine(hd, 18, "");
      } finally {
         printFormEnd(hd);
      }
   }

   public void openDrawer() {
      try {
         sendAndReceive(new TPacketOut("opendrwr"));
      } catch (EFiscalPrinterException e) {
         locEventJournal.logEvent(Level.SEVERE, "Błąd podczas otwierania szuflady", e);
      }
   }

   public void paperFeed(int aLines) throws EFiscalPrinterException {
      int val = aLines * 5;
      if (val > 20) val = 20;
      TParamOut pLn = new TParamOut("ln", val);
      sendAndReceive(new TPacketOut("papfeed", pLn));
   }

   public void operatorLogOn(IFPOperator aOper, String aPasswd) throws EFiscalPrinterException {
      String operCode = formatCashierName(aOper);
      operCode = TTools.strMax(convertPl(operCode), 32);
      TParamOut pNa = new TParamOut("na", operCode);
      TParamOut pNk = new TParamOut("nk", TTools.strMax(aPasswd, 8));
      TParamOut pDr = new TParamOut("dr", true);
      sendAndReceive(new TPacketOut("login", pNa, pNk, pDr));
   }

   public void operatorLogOff(IFPOperator aOper, String aPasswd) throws EFiscalPrinterException {
      String operCode = formatCashierName(aOper);
      operCode = TTools.strMax(convertPl(operCode), 32);
      TParamOut pNa = new TParamOut("na", operCode);
      TParamOut pNk = new TParamOut("nk", TTools.strMax(aPasswd, 8));
      sendAndReceive(new TPacketOut("logout", pNa, pNk));
   }

   public void printCashStatusReport(IFPCustomShiftReportDef aReportDef) throws EFiscalPrinterException {
      final int hd = 5;
      try {
         printFormStart(hd, 0);
         String casherCode = formatCashierName(aReportDef.getOperator());
         printFormLine(hd, 0, convertPl(TTools.strMax(casherCode, 8)));
         int tNo = 1;
         // waluta domyślna -- sumarycznie
         for (IFPPayment payment : aReportDef.getPaymentInfo()) {
            // sumowanie tylko dla domyslnej 
            if (!payment.isDefaultCurrency()) continue;

            if (!payment.getCashInCurrency().isZero()) {
               printCashStatusLine(tNo++, payment.getCurrencyCode(), "GOTÓWKA", payment.getCashInCurrency());
            }
            if (!payment.getCardInCurrency().isZero()) {
               printCashStatusLine(tNo++, payment.getCurrencyCode(), "KARTY", payment.getCardInCurrency());
            }
            if (!payment.getCheckInCurrency().isZero()) {
               printCashStatusLine(tNo++, payment.getCurrencyCode(), "CZEKI", payment.getCheckInCurrency());
            }
            if (!payment.getCouponInCurrency().isZero()) {
               printCashStatusLine(tNo++, payment.getCurrencyCode(), "BONY", payment.getCouponInCurrency());
            }
            if (!payment.getResidualInCurrency().isZero()) {
               printCashStatusLine(tNo++, payment.getCurrencyCode(), "INNE", payment.getResidualInCurrency());
            }
            break;
         }

         for (IFPPayment payment : aReportDef.getPaymentInfo()) {
            // sumowanie tylko dla nie domyslnej 
            if (payment.isDefaultCurrency()) continue;

            if (!payment.getCashInCurrency().isZero()) {
               printCashStatusLine(tNo++, payment.getCurrencyCode(), "GOTÓWKA", payment.getCashInCurrency());
            }
            if (!payment.getCardInCurrency().isZero()) {
               printCashStatusLine(tNo++, payment.getCurrencyCode(), "KARTY", payment.getCardInCurrency());
            }
            if (!payment.getCheckInCurrency().isZero()) {
               printCashStatusLine(tNo++, payment.getCurrencyCode(), "CZEKI", payment.getCheckInCurrency());
            }
            if (!payment.getCouponInCurrency().isZero()) {
               printCashStatusLine(tNo++, payment.getCurrencyCode(), "BONY", payment.getCouponInCurrency());
            }
            if (!payment.getResidualInCurrency().isZero()) {
               printCashStatusLine(tNo++, payment.getCurrencyCode(), "INNE", payment.getResidualInCurrency());
            }
         }
      } finally {
         printFormEnd(hd);
      }
   }

   /**
    * Wydruk pojedynczej formy
    */
   private void printCashStatusLine(int tNo, String coinDescr, String pmType, INumber val)
         throws EFiscalPrinterException {
      String pref = String.format("%02d", tNo);
      coinDescr = convertPl(TTools.strMax(coinDescr, 3));
      pmType = convertPl(TTools.strMax(pmType, 12));
      printFormLine(5, 1, pref, coinDescr, pmType, "");
      String coinValue = TTools.strMax(val.toStringFormatted("0.00"), 15);
      printFormLine(5, 2, "", coinValue);
   }

   @Override
   public void printCustomReport(IFPCustomShiftReportDef aReportDef) throws EFiscalPrinterException {
      final int hd = 26;
      printFormStart(hd, 0);
      try {
         String plate = formatCashierName(aReportDef.getOperator());
         plate = TTools.strPadRight(plate, 22, ' ');
         plate = TTools.strMax(plate, 22);
         plate = convertPl(plate);
         printFormLine(hd, 1, plate);

         printFormCommand(hd, 1);
         printFormLine(hd, 2, aReportDef.getTotalIncome().toStringFormatted("0.00"));
         printFormLine(hd, 3, aReportDef.getTotalCashSale().toStringFormatted("0.00"));
         for (IFPPayment payment : aReportDef.getPaymentInfo()) {
            if (!payment.isDefaultCurrency()) continue;
      
            if (!payment.getCard().isZero()) {
               printFormLine(hd, 4, convertPl("płatnicza"), payment.getCard().toStringFormatted("0.00"));
            }
      
            if (!payment.getCredit().isZero()) {
               printFormLine(hd, 4, "kredytowa", payment.getCredit().toStringFormatted("0.00"));
            }
      
            if (!payment.getCheck().isZero()) {
               printFormLine(hd, 5, "", payment.getCheck().toStringFormatted("0.00"));
            }
      
            if (!payment.getCoupon().isZero()) {
               printFormLine(hd, 6, "", payment.getCoupon().toStringFormatted("0.00"));
            }
      
            if (!payment.getMoneyTransfer().isZero()) {
               printFormLine(hd, 6, "(przelewy)", payment.getMoneyTransfer().toStringFormatted("0.00"));
            }
      
            if (!payment.getResidual().isZero()) {
               printFormLine(hd, 6, convertPl("(inne f. płatn.)"), payment.getResidual().toStringFormatted(
                  "0.00"));
            }
         }
         // -----
         printFormCommand(hd, 0);
         printFormLine(hd, 7, aReportDef.getTotalCashIn().toStringFormatted("0.00"));
         printFormLine(hd, 8, aReportDef.getTotalDeposit().toStringFormatted("0.00"));
         if (!aReportDef.getTotalBill().isZero() || !aReportDef.getTotalPrepaid().isZero()) {
            printFormCommand(hd, 0);
            if (!aReportDef.getTotalBill().isZero()) {
               printFormLine(hd, 6, convertPl("(Moje Rachunki)"), aReportDef.getTotalBill()
                     .toStringFormatted("0.00"));
            }
            if (!aReportDef.getTotalPrepaid().isZero()) {
               printFormLine(hd, 6, convertPl("(Moje Doładow.)"), aReportDef.getTotalPrepaid()
                     .toStringFormatted("0.00"));
            }
         }
         printFormCommand(hd, 1);
         printFormLine(hd, 9, aReportDef.getTotalOutcome().toStringFormatted("0.00"));
         printFormLine(hd, 10, aReportDef.getTotalCashOut().toStringFormatted("0.00"));
         printFormLine(hd, 11, aReportDef.getTotalDepositReturned().toStringFormatted("0.00"));
         printFormCommand(hd, 1);
         printFormLine(hd, 18);
         // EUR 0000.00
         // PLN 0000.00         
         for (IFPPayment payment : aReportDef.getPaymentInfo()) {
            String amount = payment.getCashInCurrency().toStringFormatted("0.00");
            printFormLine(hd, 19, payment.getCurrencyCode() + " " + amount);
         }
         // SUM 0000.00          
         String amount = aReportDef.getTotalCash().toStringFormatted("SUM 0.00");
         printFormLine(hd, 19, amount);
         printFormCommand(hd, 1);
         printFormLine(hd, 20, String.valueOf(aReportDef.getTotalReceiptCount()));
         printFormLine(hd, 21, String.valueOf(aReportDef.getTotalCanceledReceiptCount()));
         printFormLine(hd, 22, String.valueOf(aReportDef.getTotalStornoCount()));
         amount = aReportDef.getShiftBeginTime().toStringFormatted(" MM-dd HH:mm");
         printFormLine(hd, 23, amount);
         amount = aReportDef.getShiftEndTime().toStringFormatted(" MM-dd HH:mm");
         printFormLine(hd, 24, amount);
      } finally {
         printFormEnd(hd);
      }
   }

   public void printTotalCash() throws EFiscalPrinterException {
      // Nie ma takiej formy raportu ani takiej funkcji -- wiec nic nie drukujemy
   }

   public void printDailyReport() throws EFiscalPrinterException {
      TParamOut paDa = new TParamOut("da", TDateTimeFactory.createDateTime(), true);
      sendAndReceive(new TPacketOut("dailyrep", paDa), 20000);
   }

   public void printPeriodicReport(IDateTime aDate1, IDateTime aDate2, FPPeriodicReportType aType)
         throws EFiscalPrinterException {
         // true = sama data, bez czasu
         TParamOut pFd = new TParamOut("fd", aDate1, true);
         TParamOut pTd = new TParamOut("td", aDate2, true);
         TParamOut pSu = new TParamOut("su", aType == FPPeriodicReportType.SUMMARY);
         sendAndReceive(new TPacketOut("periodicrepbydates", pFd, pTd, pSu), 20000);
   }

   public void printSubTotal() throws EFiscalPrinterException {
   }

   public void printRTAP(ICardPaymentPrinter.IEFTPrintableData aPRData) throws ECardPaymentPrinterException {
      final int hd = 22;
      try {
         if (aPRData.getTransactionType().compareTo("R") == 0) {
            printFormStart(hd, 3);
         } else {
            printFormStart(hd, 0);
         }
         try {
            printEFTHeader(hd, aPRData);
            if (aPRData.getTransactionType().compareTo("R") == 0) {
               printFormLine(hd, 22);
            } else {
               printFormLine(hd, 21);
            }
            // -------------------
            printFormCommand(hd, 0);
            // AUTORYZACJA
            printFormLine(hd, 24);
            // -------------------
            printFormCommand(hd, 0);
            // EMV FIELDS
            printEMVFields(hd, aPRData);
            // DATA TRANSAKCJI - jeden wiersz
            printEFTDateTime(hd, aPRData);
         } finally {
            printFormEnd(hd);
         }
      } catch (EFiscalPrinterException e) {
         throw new ECardPaymentPrinterException(e.getMessage(), e);
      }
   }

   public void printRTAS(ICardPaymentPrinter.IEFTPrintableData aPRData) throws ECardPaymentPrinterException {
      final int hd = 22;
      try {
         if (aPRData.getTransactionType().compareTo("R") == 0) {
            printFormStart(hd, 3);
         } else {
            printFormStart(hd, 0);
         }
         try {
            printEFTHeader(hd, aPRData);
            if (aPRData.getTransactionType().compareTo("R") == 0) {
               printFormLine(hd, 22);
            } else {
               printFormLine(hd, 21);
            }
            // -------------------
            printFormCommand(hd, 0);
            printFormCommand(hd, 0);
            // PODPIS
            printFormLine(hd, 25);
            printFormLine(hd, 26);
            // -------------------
            printFormCommand(hd, 0);
            // EMV FIELDS
            printEMVFields(hd, aPRData);
            // DATA TRANSAKCJI - jeden wiersz
            printEFTDateTime(hd, aPRData);
         } finally {
            printFormEnd(hd);
         }
      } catch (EFiscalPrinterException e) {
         throw new ECardPaymentPrinterException(e.getMessage(), e);
      }
   }

   public void printRTC(ICardPaymentPrinter.IEFTPrintableData aPRData) throws ECardPaymentPrinterException {
      printRTD(aPRData);
   }

   public void printRTD(ICardPaymentPrinter.IEFTPrintableData aPRData) throws ECardPaymentPrinterException {
      final int hd = 22;
      try {
         printFormStart(hd, 4);
         try {
            printEFTHeader(hd, aPRData);
            printFormLine(hd, 23);
            // -------------------
            printFormCommand(hd, 0);
            // EMV FIELDS
            printEMVFields(hd, aPRData);
            // DATA TRANSAKCJI - jeden wiersz
            printEFTDateTime(hd, aPRData);
         } finally {
            printFormEnd(hd);
         }
      } catch (EFiscalPrinterException e) {
         throw new ECardPaymentPrinterException(e.getMessage(), e);
      }
   }

   public void printRTE(ICardPaymentPrinter.IEFTPrintableData aPRData) throws ECardPaymentPrinterException {
      final int hd = 22;
      try {
         printFormStart(hd, 4);
         try {
            // [Kasa] [Kasjer] 
            String kasa = TTools.strMax(convertPl(aPRData.getPOSCashierName()), 7);
            printFormLine(hd, 0, String.valueOf(aPRData.getPOSNumber()), kasa);
            // -------------------
            printFormCommand(hd, 0);
            String trxId = String.valueOf(aPRData.getPOSTransactionNumber());
            trxId = TTools.strPadRight(trxId, 19, ' ');
            printFormLine(hd, 5, trxId);
            printFormLine(hd, 23);
            // -------------------
            printFormCommand(hd, 0);
            // EMV FIELDS
            printEMVFields(hd, aPRData);
            // DATA TRANSAKCJI - jeden wiersz
            printEFTDateTime(hd, aPRData);
         } finally {
            printFormEnd(hd);
         }
      } catch (EFiscalPrinterException e) {
         throw new ECardPaymentPrinterException(e.getMessage(), e);
      }
   }

   protected void printEFTDateTime(int hd, ICardPaymentPrinter.IEFTPrintableData aPRData) throws EFiscalPrinterException {
      printFormCommand(hd, 0);
      String v = String.format("Data operacji:  %1$tF %1$tT", aPRData.getDateTimeTransaction());
      printFormLine(hd, 37, v);
      // -------------------
      printFormCommand(hd, 0);
   }

   protected void printEFTHeader(int hd, ICardPaymentPrinter.IEFTPrintableData aPRData) throws EFiscalPrinterException {
      // [Kasa] [Kasjer] 
      String kasa = TTools.strMax(convertPl(aPRData.getPOSCashierName()), 7);
      printFormLine(hd, 0, String.valueOf(aPRData.getPOSNumber()), kasa);
      String trxId = String.valueOf(aPRData.getTransactionNumber());
      trxId = TTools.strPadRight(trxId, 15, ' ');
      printFormLine(hd, 2, trxId);
      // TID, MID
      String sn = TTools.strMax(aPRData.getCardAcceptorTerminalIdentification(), 8);
      String mid = TTools.strMax(aPRData.getCardAcceptorIdentificationCodeMID(), 16);
      printFormLine(hd, 4, sn, mid);
      // -------------------
      printFormCommand(hd, 0);
      String trxId2 = String.valueOf(aPRData.getPOSTransactionNumber());
      trxId2 = TTools.strPadRight(trxId2, 19, ' ');
      printFormLine(hd, 5, trxId2);
      // nazwa karty
      printFormLine(hd, 8, TTools.strMax(aPRData.getCardName(), 33));
      // PAN, data waznosci karty
      String eftPAN = aPRData.getPrimaryAccountNumber_Receipt();
      eftPAN += " (" + aPRData.getCardDataInputModeIndicator() + ")";
      int yy = aPRData.getDateExpiration().get(GregorianCalendar.YEAR);
      String yyS = String.format("%02d", yy % 100);
      int mm = aPRData.getDateExpiration().get(GregorianCalendar.MONTH);
      String mmS = String.format("%02d", mm + 1);
      if (yyS.equals("00")) {
         yyS = "**";
         mmS = "**";
      }
      printFormLine(hd, 9, eftPAN, yyS, mmS);
      // -------------------
      printFormCommand(hd, 0);
      // kwota transakcji
      String eftAmount = TNumbersFactory.createNumber(aPRData.getAmountTransaction()).divideStd(
         TNumbersFactory.createNumber(100), 2).toStringFormatted("0.00");
      eftAmount = TTools.strPadRight(eftAmount, 22, ' ');
      printFormLine(hd, 10, eftAmount);
      // CASHBACK
      if (!aPRData.getCashbackAmountAuthorized().isZero()) {
         String cashback = aPRData.getCashbackAmountAuthorized().toStringFormatted("0.00");
         cashback = TTools.strPadRight(cashback, 22, ' ');
         printFormLine(hd, 11, cashback);
      }
       if (aPRData.getApprovalCode().length()>0) {
           printFormLine(hd, 17, TTools.strMax(aPRData.getApprovalCode(),16));
       }
      printFormCommand(hd, 0);
   }

   protected void printEMVFields(int hd, ICardPaymentPrinter.IEFTPrintableData aPRData) throws EFiscalPrinterException {
      // AID
      if (aPRData.getEMV_AID().length() != 0) {
         String eftEMV_AID = TTools.strMax(aPRData.getEMV_AID(), 33);
         printFormLine(hd, 36, eftEMV_AID);
      }
      // TC
      if (aPRData.getEMV_TC().length() != 0) {
         String eftEMV_TC = TTools.strMax(aPRData.getEMV_TC(), 35);
         printFormLine(hd, 37, eftEMV_TC);
      }
      // AAC
      if (aPRData.getEMV_AAC().length() != 0) {
         String eftEMV_AAC = TTools.strMax(aPRData.getEMV_AAC(), 35);
         printFormLine(hd, 38, eftEMV_AAC);
      }
      // ARQC
      if (aPRData.getEMV_ARQC().length() != 0) {
         String eftEMV_ARQC = TTools.strMax(aPRData.getEMV_ARQC(), 35);
         printFormLine(hd, 41, eftEMV_ARQC);
      }
   }

   public void printBill(IBillPrintableData aBillData, boolean isCopy) throws EPrepaidPrinterException {
      final int hd = 22;
      try {
         printFormStart(hd, 1);
         try {
            String posStr = String.valueOf(aBillData.getPOSNumber());
            String casherCode = TTools.strMax(convertPl(aBillData.getCashierName()), 7);
            printFormLine(hd, 0, posStr, casherCode);
            printFormLine(hd, 2, TTools.strMax(aBillData.getHashCode(), 15));
            if (aBillData.getHashCode().length() > 15) {
               String dl = aBillData.getHashCode().substring(15);
               printFormLine(hd, 2, dl);
            }
            if (aBillData.getTID().length() != 0) {               
               String tidCode = TTools.strMax(aBillData.getTID(), 8);
               String uidCode = TTools.strMax(aBillData.getUID(), 16);
               printFormLine(hd, 3, tidCode, uidCode);
            }
            // ==============================
            printFormCommand(hd, 0);
            String prodName = convertPl(aBillData.getProductName());
            printFormLine(hd, 5, TTools.strMax(prodName, 19));
            String billerName = convertPl(aBillData.getBillerName());
            printFormLine(hd, 6, TTools.strMax(billerName, 35));
            if (aBillData.getDateInvoicePayment() != null) {
               String dateText = String.format("Termin płatn: %-21tF", aBillData.getDateInvoicePayment());
               printFormLine(hd, 37, convertPl(dateText));
            }
            // ==============================
            printFormCommand(hd, 0);
            String val = String.format("%22s", aBillData.getValOriginalAmount().toStringFormatted("0.00"));
            printFormLine(hd, 10, val);
            // jesli sa to pokaz do sumy do zapłaty 
            if (!aBillData.getValCommission().isZero()) {
               val = String.format("%18s", aBillData.getValCommission().toStringFormatted("0.00"));
               printFormLine(hd, 15, val);
            }
            if (!aBillData.getValInterest().isZero()) {
               val = String.format("%18s", aBillData.getValInterest().toStringFormatted("(odsetki) 0.00"));
               printFormLine(hd, 15, val);
            }
            val = String.format("%18s", aBillData.getValTotal().toStringFormatted("0.00"));
            printFormLine(hd, 16, val);
            // ==============================
            printFormCommand(hd, 0);
            // sprawdz czy zawiera litery - do wydruk w formie linii:
            if (TTools.strContainsAnyChar(aBillData.getProductBarcode(), TTools.LETTERS)) {
               // jesli ciąg nie dłuższy niż 15 to ciąg kreskowy od razu
               if (aBillData.getProductBarcode().length() <= 15) {
                  printFormBarcode(hd, aBillData.getProductBarcode());
               } else {
                  printFormLine(hd, 37, TTools.strMax(aBillData.getProductBarcode(), 35));
               }
            } else {
               // jesli ciąg nie dłuższy niż 30 to ciąg kreskowy od razu
               if (aBillData.getProductBarcode().length() <= 30) {
                  printFormBarcode(hd, aBillData.getProductBarcode());
               } else {
                  printFormLine(hd, 37, TTools.strMax(aBillData.getProductBarcode(), 35));
               }
            }
            // ============================== 
            printFormCommand(hd, 0);
            // ORYGINAŁ / KOPIA
            printFormLine(hd, (isCopy) ? 30 : 29);
            // ============================== 
            printFormCommand(hd, 0);
            printFormCommand(hd, 1);
            printInstructions(aBillData.getMarketingNotices());
            printFormCommand(hd, 0);
         } finally {
            printFormEnd(hd);
         }
      } catch (EFiscalPrinterException e) {
         throw new EPrepaidPrinterException(e.getMessage(), e);
      }
   }

   public void printPrepaid(IPrepaidPrintableData aPrepaidData, boolean aDup) throws EPrepaidPrinterException {
      final int hd = 22;
      try {
         printFormStart(hd, 2);
         try {
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            sb.append("$cPOTWIERDZENIE DOŁADOWANIA\n");
            sb.append(String.format("$c%s NR:\n", (aDup) ? "KOPIA" : "ORYGINAŁ"));
            sb.append("$c" + TTools.strMax(aPrepaidData.getHashCode(), 33) + "\n");
            sb.append(" \n");
            sb.append(String.format("Kasa:  %27d\n", aPrepaidData.getPOSNumber()));
            sb.append(String.format("Kasjer:%27s\n", TTools.strMax(convertPl(aPrepaidData.getCashierName()),
               27)));
            sb.append(String.format("Data trans.:   %1$tF %1$tT\n", aPrepaidData.getDateTimeCurrent()));
            if (aPrepaidData.getDateTimeExpiration() != null) {
               sb.append(String.format("Data ważności: %tF\n", aPrepaidData.getDateTimeExpiration()));
            }
            if (aPrepaidData.getTID().length() != 0) {
               sb.append(String.format("TID: %29s\n", TTools.strMax(aPrepaidData.getTID(), 29)));
            }
            if (aPrepaidData.getSerialNo().length() != 0) {
               sb.append(String.format("SN:  %29s\n", TTools.strMax(aPrepaidData.getSerialNo(), 29)));
            }
            sb.append(String.format("Wartość PLN: %21s\n", aPrepaidData.getValue().toStringFormatted("0.00")));
            if (aPrepaidData.getCode().length() != 0) {
               sb.append(String.format("\nTELEKOD: %25s", TTools.strPadRight(
                  TTools.strMax(aPrepaidData.getCode(), 25), 25, ' ')));
            }
            sb.append("$l");
            sb.append(aPrepaidData.getInstructions());
            printInstructions(sb.toString());
         } finally {
            printFormEnd(hd);
         }
      } catch (EFiscalPrinterException e) {
         throw new EPrepaidPrinterException(e.getMessage(), e);
      }
   }

   public void printCoupon(ICouponsPmtCoupon aCoupon, String aHeader) throws ECouponsException {
      final int hd = 25;
      try {
         printFormStart(hd, 0);
         // ------------------------------
         TParamOut pBc = new TParamOut("bc", aCoupon.getBarcode());
         sendAndReceive(new TPacketOut("ftrcfg", pBc));
         // ------------------------------
         printFormLine(hd, 0, "" , aHeader , "");
         printFormLine(hd, 4, aCoupon.getAmount().toStringFormatted("0.00") + " PLN");
         printFormLine(hd, 7,  "       od " +  aCoupon.getValidFrom().toStringFormatted("dd-MM-yyyy") + " do " + aCoupon.getValidTo().toStringFormatted("dd-MM-yyyy"));
         printFormEnd(hd);
      } catch (EFiscalPrinterException e) {
         throw new ECouponsException(e.getMessage(), e);
      }
   }

   // ########## WYDRUKI NIEFISKALNE PRINT FORM ###############
   protected void printFormStart(int aFormNr, int aFormHead) throws EFiscalPrinterException {
      // rozpoczecie wydruku formatki
      TParamOut fn = new TParamOut("fn", aFormNr);
      TParamOut fh = new TParamOut("fh", aFormHead);
      sendAndReceive(new TPacketOut("formstart", fn, fh));
   }

   /**
    * Wydruk linii formatki - kolejne pola linii rozdzielane znakiem nowej linii, puste pola zastepowane spacja.
    */
   protected void printFormLine(int aFormNr, int aFilLine, String... as) throws EFiscalPrinterException {
      StringBuilder sb = new StringBuilder();
      for (String s : as) {
         if (s.length() != 0) {
            sb.append(s);
         } else {
            sb.append(" ");
         }
         sb.append("\n");;
      }
      if (sb.toString().endsWith("\n")) sb.deleteCharAt(sb.length() - 1);
      TParamOut s1 = new TParamOut("s1", sb.toString());
      TParamOut fn = new TParamOut("fn", aFormNr);
      TParamOut fl = new TParamOut("fl", aFilLine);
      if (as.length == 0) {
         // linia bez pol tekstowych
         sendAndReceive(new TPacketOut("formline", fn, fl));
      } else {
         // normalna linia do wydruku
         sendAndReceive(new TPacketOut("formline", s1, fn, fl));
      }
   }

   /** Komenda formatki */
   protected void printFormCommand(int aFormNr, int aCmdNr) throws EFiscalPrinterException {
      TParamOut fn = new TParamOut("fn", aFormNr);
      TParamOut cm = new TParamOut("cm", aCmdNr);
      sendAndReceive(new TPacketOut("formcmd", fn, cm));
   }

   protected void printFormBarcode(int aFormNr, String aBC) throws EFiscalPrinterException {
      TParamOut fn = new TParamOut("fn", aFormNr);
      TParamOut bc = new TParamOut("bc", aBC);
      sendAndReceive(new TPacketOut("formbarcode", fn, bc));
   }

   protected void printFormEnd(int aFormNr) throws EFiscalPrinterException {
      // zakonczenie wydruku formatki
      TParamOut fn = new TParamOut("fn", aFormNr);
      sendAndReceive(new TPacketOut("formend", fn));
   }

   protected void printInstructions(String aS) throws EFiscalPrinterException {
      final int hd = 22;
      aS = convertPl(aS);
      String[] ls = TTools.wrapWordsToStrings(aS.replace("$l", "\n$l\n"), 35);
      if (ls.length == 0) return;
      for (String s : ls) {
         printFormLine(hd, 37, convertPrepaidInstrLine(s, 35));
      }
   }

   @Override
   public void displayMessage(String message, boolean centered) throws EFiscalPrinterException {
      // Nic nie wyświetlamy
   }

   @Override
   public void setParams(IFPParams aParams) throws EFiscalPrinterConfigException {
      cfgPortName = aParams.getParam("Port");
      try {
         port = TFiscalPrinterFactory.createSerialPort(aParams.getSerialPortLibPath());
      } catch (ESerialPortException e) {
         throw new EFiscalPrinterConfigException("Błąd utworzenia obiektu obsługi portu szeregowego", e);
      }

      try {
         cfgDodLinia1 = aParams.getParam("AddLine1");
      } catch (EFiscalPrinterConfigException e) {
      }
      try {
         cfgDodLinia2 = aParams.getParam("AddLine2");
      } catch (EFiscalPrinterConfigException e) {
      }
      try {
         cfgDodLinia3 = aParams.getParam("AddLine3");
      } catch (EFiscalPrinterConfigException e) {
      }
      try {
         String ustawienie = aParams.getParam("PrintLineDiscount");
         cfgPrintLineDiscount = (ustawienie.equalsIgnoreCase("Y") || ustawienie.equalsIgnoreCase("T"));
      } catch (EFiscalPrinterConfigException e) {
      }
   }

   // -----------------------------
   // FUNKCJE POMOCNICZE
   // -----------------------------

   private static final int MAX_LINE_LEN = 40;
   
   protected String convertPl(String aOldStr) {
      return TTools.convertPl(aOldStr, TTools.PlCharSet.UTF8, TTools.PlCharSet.WINDOWS);
   }

   protected void setPrinterRTC(GregorianCalendar newTime) throws EFiscalPrinterException {
      IDateTime idt = TDateTimeFactory.createDateTime(newTime);
      sendAndReceive(new TPacketOut("rtcset", new TParamOut("da", idt, false)));
   }

   protected void readVatRates() throws EFiscalPrinterException {
      TPacketIn pRx = sendAndReceive(new TPacketOut("vatget"));
      vatRates[0] = pRx.getParam("va").getValNumber("va");
      vatRates[1] = pRx.getParam("vb").getValNumber("vb");
      vatRates[2] = pRx.getParam("vc").getValNumber("vc");
      vatRates[3] = pRx.getParam("vd").getValNumber("vd");
      vatRates[4] = pRx.getParam("ve").getValNumber("ve");
      vatRates[5] = pRx.getParam("vf").getValNumber("vf");
      vatRates[6] = pRx.getParam("vg").getValNumber("vg");
   }

   protected INumber readReceiptTotalizer(IFPVatRate aVatRate) throws ArithmeticException,
         EFiscalPrinterException {
      INumber result;
      TPacketIn pRx = sendAndReceive(new TPacketOut("strns"));
      switch (vatIndex(aVatRate)) {
      case 0:
         result = pRx.getParam("pa").getValNumber("pa").divideStd(TNumbersFactory.HUNDRED, 2);
         break;
      case 1:
         result = pRx.getParam("pb").getValNumber("pb").divideStd(TNumbersFactory.HUNDRED, 2);
         break;
      case 2:
         result = pRx.getParam("pc").getValNumber("pc").divideStd(TNumbersFactory.HUNDRED, 2);
         break;
      case 3:
         result = pRx.getParam("pd").getValNumber("pd").divideStd(TNumbersFactory.HUNDRED, 2);
         break;
      case 4:
         result = pRx.getParam("pe").getValNumber("pe").divideStd(TNumbersFactory.HUNDRED, 2);
         break;
      case 5:
         result = pRx.getParam("pf").getValNumber("pf").divideStd(TNumbersFactory.HUNDRED, 2);
         break;
      case 6:
         result = pRx.getParam("pg").getValNumber("pg").divideStd(TNumbersFactory.HUNDRED, 2);
         break;
      default:
         throw new EFiscalPrinterException("Na drukarce nie ma zdefiniowanej odpowieniej stawki VAT");
      }
      return result;
   }

   protected char vatLetter(IFPVatRate aVatRate) throws EFiscalPrinterException {
      return (char) (vatIndex(aVatRate) + 'A');
   }

   protected int vatIndex(IFPVatRate aVatRate) throws EFiscalPrinterException {
      if (vatRates[0] == null) throw new EFiscalPrinterException(
            "Lista stawek VAT nie została ściągnięta z drukarki");
      for (int index = 0; index < vatRates.length; index++) {
         // stawka zwolniona jest zapisana na drukarce jako 100
         if (aVatRate.isTaxFree()) {
            if (vatRates[index].equals(TNumbersFactory.createNumber(100))) return index;
         } else {
            if (aVatRate.getValue().equals(vatRates[index])) return index;
         }
      }
      throw new EFiscalPrinterException("Niezdefiniowana stawka VAT");
   }

   /**
    * Wysłanie komendy i odebranie odpowiedzi.
    * 
    * @return Obiekt oczekiwanego wyniku.
    */
   protected TPacketIn sendAndReceive(TPacketOut aDataToPrinter) throws EFiscalPrinterException {
      return sendAndReceive(aDataToPrinter, 5000);
   }

   /**
    * Wysłanie komendy i odebranie odpowiedzi z możliwością modyfikacji standardowego timeout'a.
    * 
    * @return Obiekt oczekiwanego wyniku.
    */
   protected TPacketIn sendAndReceive(TPacketOut aDataToPrinter, int newTimeout)
         throws EFiscalPrinterException {
      openConnection();
      int oldTimeout = port.getTimeout();
      port.setTimeout(newTimeout);
      try {
         for (int retryNo = 1; retryNo <= 3; retryNo++) {
            try {
               debugIt("PC:", aDataToPrinter.toString(), 0);
               port.write(aDataToPrinter.toBytes(), true);
               StringBuilder sbResp = new StringBuilder();
               byte b;
               do {
                  b = port.get();
                  // sprawdzenie statusu drukarki - jak drukarka w trybie offline
                  // to funkcja checkStatus() czeka
                  if (port.bytesReceived() == 0) {                                      
                     if (!checkStatus()) {
                        debugIt("DF:", sbResp.toString(), 0);
                        debugIt("DF:", "<Drukarka nie odpowiada>", 0);
                        throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
                     }
                  }
                  if (b == 0x02) sbResp.setLength(0);
                  sbResp.append((char) b);
               } while (b != 0x03);
               byte[] b2 = TTools.strLSBBytes(sbResp.toString());
               return new TPacketIn(b2);
            } catch (ELowLevelError e) {
               if (retryNo >= 3) {
                  throw new EFiscalPrinterException("Błąd komunikacji z drukarką", e.getDescription(), e);
               }
            }
         }
         return null;
      } catch (ESerialPortException e) {
         throw new EFiscalPrinterException("Błąd komunikacji z drukarką", e);
      } catch (EHighLevelError e) {
         throw new EFiscalPrinterException("Błąd wykonania rozkazu na drukarce", e.getDescription(), e);
      } finally {
         port.setTimeout(oldTimeout);
      }
   }

   private TPacketIn sendAndReceiveStatus(String command) throws EFiscalPrinterException {
      StringBuilder sbResp = new StringBuilder();
      try {
         TPacketOut dataToPrinter = new TPacketOut("!" + command);
         debugIt("PC:", dataToPrinter.toString(), 0);
         port.write(dataToPrinter.toBytes(), true);
         byte b;
         do {
            b = port.get();
            if (port.bytesReceived() == 0) {
               debugIt("DF:", sbResp.toString(), 0);
               debugIt("DF:", "<Drukarka nie odpowiada>", 0);
               throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
            }
            if (b == 0x02) {
               sbResp.setLength(0);
            }
            sbResp.append((char) b);
         } while (b != 0x03);
         byte[] b2 = TTools.strLSBBytes(sbResp.toString());
         return new TPacketIn(b2);
      } catch (ELowLevelError e) {
         throw new EFiscalPrinterException("Błąd komunikacji z drukarką", e);
      } catch (ESerialPortException e) {
         throw new EFiscalPrinterException("Błąd komunikacji z drukarką", e);
      } catch (EHighLevelError e) {
         throw new EFiscalPrinterException("Błąd wykonania rozkazu na drukarce", e.getDescription(), e);
      }
   }
   
   private boolean checkStatus() throws EFiscalPrinterException{
      boolean printerStandby;
      boolean printerStandbyWaitingTimeExtended = false;
      do {
         TPacketIn pRx1 = sendAndReceiveStatus("sdev");
         TPacketIn pRx2 = sendAndReceiveStatus("sprn");
         if (pRx1.getParam("ds").getValNumber("ds").asInt() == 0 && pRx1.getParam("qe").getValBool("qe") == false) {
            debugIt("DF:", "<Drukarka nie odpowiada, wydluzono czas oczekiwania o 5 sekund>", 0);;
            printerStandby = false;
            printerStandbyWaitingTimeExtended = true;
            // po 5 sekundach oczekiwania ponawiamy pytanie o status drukarki
            try {
                Thread.sleep(5000); 
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
         } else {
            if (pRx1.getParam("ds").getValNumber("ds").asInt() == 3 
                  && pRx2.getParam("pr").getValNumber("pr").asInt() == 5) {
               throw new EFiscalPrinterException("Zabrakło papieru - oryginał - drukowanie anulowane\n \tTryb offline dla tego wydruku!"); 
            } else if (pRx1.getParam("ds").getValNumber("ds").asInt() == 3 
               && pRx2.getParam("pr").getValNumber("pr").asInt() == 4) {
            throw new EFiscalPrinterException("Zabrakło papieru - kopia - drukowanie anulowane \n \tTryb offline dla tego wydruku!"); 
            }
            printerStandby = true;
         }
      } while(!printerStandby);
      return printerStandbyWaitingTimeExtended;
   }

   public void freePrinter(boolean aClosePort, boolean aFlag, String aInfo) throws ECardPaymentPrinterException {
      if (aClosePort) {
         closeConnection();
      }
   }

   public IFPTransactionId vatInvoiceBegin(IFPOperator aOper, String aOptionString, String aSysTransactionId,
         IShopInfo aShopInfo, String aInvoiceNo, String aPaymentType, IDateTime aPaymentDate, String aCustomerName,
         String aCustomerAddress, String aCustomerCity, String aCustomerPostCode, String aCustomerNip,
         String aBuyerName) throws EFiscalPrinterException {
      String customer = formatVatCustomerName(aCustomerName, aCustomerAddress, aCustomerPostCode, aCustomerCity,
            MAX_LINE_LEN);
      TParamOut pNb = new TParamOut("nb", convertPl(TTools.strMax(aInvoiceNo, 15)));
      TParamOut pNi = new TParamOut("ni", convertPl(TTools.strMax(aCustomerNip, 15)));
      TParamOut pNa = new TParamOut("na", customer);
      TParamOut pPd = new TParamOut("pd", aPaymentDate, true);
      TParamOut pPt = new TParamOut("pt", convertPl(TTools.strMax(aPaymentType, 20)));
      TParamOut pSc = new TParamOut("sc", convertPl(TTools.strMax(aBuyerName, 26)));
      TParamOut pSs = new TParamOut("ss", convertPl(TTools.strMax(formatCashierName(aOper), 26)));
      TParamOut pPs = new TParamOut("ps", cfgIsVatInvoiceSignature);
      sendAndReceive(new TPacketOut("trfvinit", pNb, pNi, pNa, pPd, pPt, pSc, pSs, pPs));
      openedReceiptId = new TCombo101TransactionId("", 0);
      return openedReceiptId;
   }

   /**
    * Dane odbiorcy faktury: nazwa (do dwoch linii, jedna gdy adres zajmuje dwie) i adres (do dwoch linii).
    */
   private String formatVatCustomerName(String aName, String aAddress, String aPostCode, String aCity,
         int aMaxLen) {
      String address = "!";
      String name = "!";
      try {
         address = aAddress + ", " + aPostCode + " " + aCity;
         String[] addressLines = TTools.wrapWordsToStrings(address, aMaxLen);
         switch (addressLines.length) {
         case 0:
            address = "";
            break;
         case 1:
            address = addressLines[0];
            break;
         default:
            address = addressLines[0] + "\n" + addressLines[1];
            break;
         }
         name = aName;
         String[] nameLines = TTools.wrapWordsToStrings(name, aMaxLen);
         if (addressLines.length > 1) {
            name = nameLines[0];
         } else {
            switch (nameLines.length) {
            case 0:
               name = "";
               break;
            case 1:
               name = nameLines[0];
               break;
            default:
               name = nameLines[0] + "\n" + nameLines[1];
               break;
            }
         }
      } catch (Throwable e) {
         locEventJournal.logEvent(Level.SEVERE, "Błąd podczas formatowania danych odbiorcy \"" + aName + ", "
               + aAddress + ", " + aPostCode + ", " + aCity + "\"", e);
      }
      return convertPl(name + "\n" + address);
   }

   public void vatInvoicePrintItem(IFPTransactionId aRecId, String aDescription, String aUmName,
         IFPVatRate aVatRate, INumber aQty, INumber aPrice, IFPDiscount aDiscount) throws EFiscalPrinterException {
      INumber itemValue = calculateItemValue(aQty, aPrice, aDiscount, FPRecItemRoundupMethod.DISCOUNT_IN_PRICE);
      INumber itemPrice = itemValue.divideStd(aQty, 2);
      TCombo101TransactionId rec = (TCombo101TransactionId) aRecId;
      rec.totalFV = rec.totalFV.add(itemValue);
      printRecItem(aRecId, aDescription, aUmName, aVatRate, aQty, itemPrice, new TFPDiscount(TFPDiscount
            .discountType2Int(FPDiscountType.NONE), TNumbersFactory.ZERO.asBigDecimal()));
   }

   public void vatInvoiceEnd(IFPTransactionId aRecId, INumber aChanged, IFPDiscount aRecordDiscount,
         IFPPayment[] aPayment, IFPTransactionExtInfo[] aRecordInfo) throws EFiscalPrinterException {
      throwBadReceiptId(aRecId);
      try {
         TParamOut pTo = new TParamOut("to", TTools.num2Int(((TCombo101TransactionId) aRecId).totalFV, 2));
         TParamOut pFe = new TParamOut("fe", true);
         sendAndReceive(new TPacketOut("trend", pTo, pFe), 20000);
      } catch (EFiscalPrinterException e) {
         sendAndReceive(new TPacketOut("prncancel"));
         throw e;
      }
      debugIt("", "### Zakonczono poprawnie", 0);
      openedReceiptId = null;
   }

   public void printAddItemDiscount(IFPTransactionId aRecId, IFPItemDiscount[] aDiscounts,
         boolean aSubTotalBefore, boolean aSubTotalAfter) throws EFiscalPrinterException {
      if (aSubTotalBefore) {
         sendAndReceive(new TPacketOut("showsubtotal"));
      }
      for (IFPItemDiscount discount : aDiscounts) {
         if (discount.getValue().isZero()) continue;
         TParamOut pVt = new TParamOut("vt", vatIndex(discount.getVatRate()));
         TParamOut pRd = new TParamOut("rd", !discount.getValue().isNegative());
         TParamOut pRw = new TParamOut("rw", TTools.num2Int(discount.getValue().abs(), 2));
         TParamOut pNa = new TParamOut("na", convertPl(TTools.strMax(TTools.strJoinWords(discount
               .getDescription(), discount.getName()), 25)));
         sendAndReceive(new TPacketOut("trdiscntvat", pVt, pRd, pRw, pNa));
         TCombo101TransactionId rec = (TCombo101TransactionId) openedReceiptId;
         rec.total = rec.total.subtract(discount.getValue());
      }
      if (aSubTotalAfter) {
         sendAndReceive(new TPacketOut("showsubtotal"));
      }
   }
   
   // -----------------------------
   // WYJATKI DLA KLASY DRUKARKI FISKALNE
   // -----------------------------

   /**
    * Wyjątek wysoki poziom - komendy protokołu.
    * 
    * Reprezentuje błędy wykonania komend przekazywane przez drukarkę bezpośrednio do komputera.
    */
   protected class EHighLevelError extends Exception {

      private static final long serialVersionUID = 1L;

      private final TFPErrorDescription errorDescription;

      protected EHighLevelError(String aMsg) {
         int errCodeInt;
         try {
            errCodeInt = Integer.valueOf(aMsg);
         } catch (NumberFormatException e) {
            errCodeInt = -1;
         }
         errorDescription = new TFPErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errCodeInt,
               getHighErrorText(errCodeInt));
      }

      @Override
      public String getMessage() {
         return errorDescription.getMessage();
      }

      protected EFiscalPrinterException.IFPErrorDescription getDescription() {
         return errorDescription;
      }

      /**
       * Opis kodu błędu zwróconego przez drukarkę
       */
      private String getHighErrorText(int errorCode) {
         switch (errorCode) {
            case 10:
               return "Błąd nietypowy - rezygnacja, przerwanie funkcji";
            case 50:
               return "Błąd wykonywania operacji przez kasę.";
            case 51:
               return "Błąd wykonywania operacji przez kasę.";
            case 52:
               return "Błąd wykonywania operacji przez kasę.";
            case 53:
               return "Błąd wykonywania operacji przez kasę.";
            case 54:
               return "Błąd wykonywania operacji przez kasę.";
            case 55:
               return "Błąd wykonywania operacji przez kasę.";
            case 56:
               return "Błąd wykonywania operacji przez kasę.";
            case 323:
               return "Funkcja zablokowana w konfiguracji";
            case 360:
               return "znaleziono zworę serwisową";
            case 361:
               return "nie znaleziono zwory";
            case 362:
               return "błąd weryfikacji danych klucza";
            case 363:
               return "upłynął czas na odpowiedź od klucza";
            case 382:
               return "próba wykonania raportu zerowego";
            case 383:
               return "Brak raportu dobowego.";
            case 384:
               return "Brak rekordu w pamięci.";
            case 400:
               return "błędna wartość";
            case 460:
               return "błąd zegara w trybie fiskalnym";
            case 461:
               return "błąd zegara w trybie niefiskalnym";
            case 480:
               return "drukarka już autoryzowana, bezterminowo";
            case 481:
               return "nie rozpoczęto jeszcze autoryzacji";
            case 482:
               return "kod już wprowadzony";
            case 483:
               return "próba wprowadzenia błędnych wartości";
            case 484:
               return "minął czas pracy kasy, sprzedaż zablokowana";
            case 485:
               return "błędny kod autoryzacji";
            case 486:
               return "Blokada autoryzacji. Wprowadź kod z klawiatury.";
            case 500:
               return "przepełnienie statystyki minimalnej";
            case 501:
               return "przepełnienie statystyki maksymalnej";
            case 502:
               return "Przepełnienie stanu kasy";
            case 503:
               return "Wartość stanu kasy po wypłacie staje się ujemna (przyjmuje się stan zerowy kasy)";
            case 700:
               return "błędny adres IP";
            case 701:
               return "błąd numeru tonu";
            case 702:
               return "błąd długości impulsu szuflady";
            case 703:
               return "błąd stawki VAT";
            case 704:
               return "błąd czasu wylogowania";
            case 705:
               return "błąd czasu uśpienia";
            case 706:
               return "błąd czasu wyłączenia";
            case 713:
               return "Błędne parametry konfiguracji";
            case 714:
               return "błędna wartość kontrastu wyświetlacza";
            case 715:
               return "błędna wartość podświetlenia wyświetlacza";
            case 716:
               return "błędna wartość czasu zaniku podświetlenia";
            case 717:
               return "za długa linia nagłówka albo stopki";
            case 718:
               return "błędna konfiguracja komunikacji";
            case 719:
               return "błędna konfiguracja protokołu kom.";
            case 720:
               return "błędny identyfikator portu";
            case 721:
               return "błędny numer tekstu reklamowego";
            case 722:
               return "podany czas wychodzi poza wymagany zakres";
            case 723:
               return "podana data/czas niepoprawne";
            case 724:
               return "inna godzina w różnicach czasowych 0<=>23";
            case 726:
               return "błędna zawartość tekstu w linii wyświetlacza";
            case 727:
               return "błędna wartość dla przewijania na wyświetlaczu";
            case 728:
               return "błędna konfiguracja portu";
            case 738:
               return "Nieprawidłowa konfiguracja Ethernetu";
            case 739:
               return "Nieprawidłowy typ wyświetlacza";
            case 740:
               return "Dla tego typu wyświetlacza nie można ustawić czasu zaniku podświetlenia";
            case 820:
               return "negatywny wynik testu";
            case 821:
               return "Brak testowanej opcji w konfiguracji";
            case 857:
               return "brak pamięci na inicjalizację bazy drukarkowej";
            case 1000:
               return "błąd fatalny modułu fiskalnego.";
            case 1001:
               return "wypięta pamięć fiskalna";
            case 1002:
               return "błąd zapisu";
            case 1003:
               return "błąd nie ujęty w specyfikacji bios";
            case 1004:
               return "błędne sumy kontrolne";
            case 1005:
               return "błąd w pierwszym bloku kontrolnym";
            case 1006:
               return "błąd w drugim bloku kontrolnym";
            case 1007:
               return "błędny id rekordu";
            case 1008:
               return "błąd inicjalizacji adresu startowego";
            case 1009:
               return "adres startowy zainicjalizowany";
            case 1010:
               return "numer unikatowy już zapisany";
            case 1011:
               return "brak numeru w trybie fiskalnym";
            case 1012:
               return "błąd zapisu numeru unikatowego";
            case 1013:
               return "przepełnienie numerów unikatowych";
            case 1014:
               return "błędny język w numerze unikatowym";
            case 1015:
               return "więcej niż jeden NIP";
            case 1016:
               return "drukarka w trybie do odczytu bez rekordu fiskalizacji";
            case 1017:
               return "przekroczono liczbę zerowań RAM";
            case 1018:
               return "przekroczono liczbę raportów dobowych";
            case 1019:
               return "błąd weryfikacji numeru unikatowego";
            case 1020:
               return "błąd weryfikacji statystyk z RD.";
            case 1021:
               return "błąd odczytu danych z NVR do weryfikacji FM";
            case 1022:
               return "błąd zapisu danych z NVR do weryfikacji FM";
            case 1023:
               return "pamięć fiskalna jest mała 1Mb zamiast 2Mb";
            case 1024:
               return "nie zainicjalizowany obszar danych w pamięci fiskalnej";
            case 1025:
               return "błędny format numeru unikatowego";
            case 1026:
               return "za dużo błędnych bloków w FM";
            case 1027:
               return "błąd oznaczenia błędnego bloku";
            case 1028:
               return "rekord w pamięci fiskalnej nie istnieje - obszar pusty";
            case 1029:
               return "rekord w pamięci fiskalnej z datą późniejszą od poprzedniego";
            case 1950:
               return "przekroczony zakres totalizerów paragonu.";
            case 1951:
               return "wpłata formą płatności przekracza max. wpłatę.";
            case 1952:
               return "suma form płatności przekracza max. wpłatę.";
            case 1953:
               return "formy płatności pokrywają już do zapłaty.";
            case 1954:
               return "wpłata reszty przekracza max. wpłatę.";
            case 1955:
               return "suma form płatności przekracza max. wpłatę.";
            case 1956:
               return "przekroczony zakres total.";
            case 1957:
               return "przekroczony maksymalny zakres paragonu.";
            case 1958:
               return "przekroczony zakres wartości opakowań.";
            case 1959:
               return "przekroczony zakres wartości opakowań przy stornowaniu.";
            case 1961:
               return "wpłata reszty zbyt duża";
            case 1962:
               return "wpłata formą płatności wartości 0";
            case 1980:
               return "przekroczony zakres kwoty bazowej rabatu/narzutu";
            case 1981:
               return "przekroczony zakres kwoty po rabacie / narzucie";
            case 1982:
               return "błąd obliczania rabatu/narzutu";
            case 1983:
               return "wartość bazowa ujemna lub równa 0";
            case 1984:
               return "wartość rabatu/narzutu zerowa";
            case 1985:
               return "wartość po rabacie ujemna lub równa 0";
            case 1990:
               return "Niedozwolone stornowanie towaru. Błędny stan transakcji.";
            case 1991:
               return "Niedozwolony rabat/narzut. Błędny stan transakcji.";
            case 2000:
               return "błąd pola VAT.";
            case 2002:
               return "brak nagłówka";
            case 2003:
               return "zaprogramowany nagłówek";
            case 2004:
               return "brak aktywnych stawek VAT.";
            case 2005:
               return "brak trybu transakcji.";
            case 2006:
               return "błąd pola cena ( cena <= 0 )";
            case 2007:
               return "błąd pola ilość ( ilość <= 0 )";
            case 2008:
               return "błąd kwoty total";
            case 2009:
               return "błąd kwoty total, równa zero";
            case 2010:
               return "przekroczony zakres totalizerów dobowych.";
            case 2021:
               return "próba ponownego ustawienia zegara.";
            case 2022:
               return "zbyt duża różnica dat";
            case 2023:
               return "różnica większa niż godzina w trybie użytkownika w trybie fiskalnym.";
            case 2024:
               return "zły format daty (np. 13 miesiąc )";
            case 2025:
               return "data wcześniejsza od ostatniego zapisu do modułu";
            case 2026:
               return "błąd zegara.";
            case 2027:
               return "przekroczono maksymalną liczbę zmian stawek VAT";
            case 2028:
               return "próba zdefiniowana identycznych stawek VAT";
            case 2029:
               return "błędne wartości stawek VAT";
            case 2030:
               return "próba zdefiniowania stawek VAT wszystkich nieaktywnych";
            case 2031:
               return "błąd pola NIP.";
            case 2032:
               return "błąd numeru unikatowego pamięci fiskalnej.";
            case 2033:
               return "urządzenie w trybie fiskalnym.";
            case 2034:
               return "urządzenie w trybie niefiskalnym.";
            case 2035:
               return "niezerowe totalizery.";
            case 2036:
               return "urządzenie w stanie tylko do odczytu.";
            case 2037:
               return "urządzenie nie jest w stanie tylko do odczytu.";
            case 2038:
               return "urządzenie w trybie transakcji.";
            case 2039:
               return "zerowe totalizery.";
            case 2040:
               return "błąd obliczeń walut, przepełnienie przy mnożeniu lub dzieleniu.";
            case 2041:
               return "próba zakończenia pozytywnego paragonu z wartością 0";
            case 2042:
               return "błędy format daty początkowej";
            case 2043:
               return "błędy format daty końcowej";
            case 2044:
               return "próba wykonania raportu miesięcznego w danym miesiącu";
            case 2045:
               return "data początkowa późniejsza od bieżącej daty";
            case 2046:
               return "data końcowa wcześniejsza od daty fiskalizacji";
            case 2047:
               return "numer początkowy lub końcowy równy zero";
            case 2048:
               return "numer początkowy większy od numeru końcowego";
            case 2049:
               return "numer raportu zbyt duży";
            case 2050:
               return "data początkowa późniejsza od daty końcowej";
            case 2051:
               return "brak pamięci w buforze tekstów.";
            case 2052:
               return "brak pamięci w buforze transakcji";
            case 2054:
               return "formy płatności nie pokrywają kwoty do zapłaty lub reszty";
            case 2055:
               return "błędna linia";
            case 2056:
               return "tekst pusty";
            case 2057:
               return "przekroczony rozmiar";
            case 2058:
               return "błędna liczba linii.";
            case 2060:
               return "błędny stan transakcji";
            case 2062:
               return "jest wydrukowana część jakiegoś dokumentu";
            case 2063:
               return "błąd parametru";
            case 2064:
               return "brak rozpoczęcia wydruku lub transakcji";
            case 2067:
               return "błąd ustawień konfiguracyjnych wydruków / drukarki";
            case 2070:
               return "Data przeglądu wcześniejsza od systemowej";
            case 2101:
               return "Zapełnienie bazy";
            case 2102:
               return "Stawka nieaktywna";
            case 2103:
               return "Nieprawidłowa stawka VAT";
            case 2104:
               return "Błąd nazwy";
            case 2105:
               return "Błąd przypisania stawki";
            case 2106:
               return "Towar zablokowany przez drukarkę (nie można sprzedać tego towaru w takiej stawce VAT)";
            case 2107:
               return "Nie znaleziono w bazie drukarkowej";
            case 2108:
               return "baza nie jest zapełniona";
            case 2501:
               return "Błędny identyfikator raportu";
            case 2502:
               return "Błędny identyfikator linii raportu";
            case 2503:
               return "Błędny identyfikator nagłówka raportu";
            case 2504:
               return "Zbyt mało parametrów raportu";
            case 2505:
               return "Raport nie rozpoczęty";
            case 2506:
               return "Raport rozpoczęty";
            case 2507:
               return "Błędny identyfikator komendy";
            case 2521:
               return "Raport już rozpoczęty";
            case 2522:
               return "Raport nie rozpoczęty";
            case 2523:
               return "Błędna stawka VAT";
            case 2532:
               return "Błędna liczba kopii faktur";
            case 2600:
               return "Błędny typ rabatu/narzutu";
            case 2601:
               return "wartość rabatu/narzutu spoza zakresu";
            case 2701:
               return "Błąd identyfikatora stawki podatkowej.";
            case 2702:
               return "Błędny identyfikator dodatkowej stopki.";
            case 2703:
               return "Przekroczona liczba dodatkowych stopek.";
            case 2704:
               return "Zbyt słaby akumulator.";
            case 2705:
               return "Błędny identyfikator typu formy płatności.";
            case 2801:
               return "Błąd weryfikacji wartości rabatu/narzutu";
            case 2802:
               return "Błąd weryfikacji wartości linii sprzedaży";
            case 2803:
               return "Błąd weryfikacji wartości opakowania";
            case 2804:
               return "Błąd weryfikacji wartości formy płatności";
            case 2805:
               return "Błąd weryfikacji wartości fiskalnej";
            case 2806:
               return "Błąd weryfikacji wartości opakowań dodatnich";
            case 2807:
               return "Błąd weryfikacji wartości opakowań ujemnych";
            case 2808:
               return "Błąd weryfikacji wartości wpłaconych form płatności";
            case 2809:
               return "Błąd weryfikacji wartości reszt";
            case 2851:
               return "Błąd stornowania, błędna ilość";
            case 2852:
               return "Błąd stornowania, błędna wartość";
            default:
               return String.format("Drukarka przysłała nieznany kod błedu: %d", errorCode);
         }

      }
   }

   /**
    * Wyjątek niski poziom - ramka komunikacyjna.
    * 
    * Reprezentuje błędy protokołu przekazywane przez drukarkę.
    */
   protected class ELowLevelError extends Exception {

      private static final long serialVersionUID = 1L;

      private final ELowErrors error;

      private final TFPErrorDescription errorDescription;

      protected ELowLevelError(ELowErrors aError) {
         error = aError;
         errorDescription = new TFPErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, cnv(error),
               getLowErrorText(error));
      }

      protected ELowLevelError(String aMsg) {
         ELowErrors errCode;
         try {
            errCode = cnv(Integer.valueOf(aMsg));
         } catch (NumberFormatException e) {
            errCode = ELowErrors.PROTO_99_UNKNOWN;
         }
         error = errCode;
         errorDescription = new TFPErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, cnv(error),
               getLowErrorText(error));
      }

      protected ELowLevelError(int errorCode) {
         error = cnv(errorCode);
         errorDescription = new TFPErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, cnv(error),
               getLowErrorText(error));
      }

      @Override
      public String getMessage() {
         return error.toString();
      }

      protected EFiscalPrinterException.IFPErrorDescription getDescription() {
         return errorDescription;
      }

      private ELowErrors cnv(int errorCode) {
         switch (errorCode) {
            case 0:
               return ELowErrors.PROTO_00_ERR_OK;
            case 1:
               return ELowErrors.PROTO_01_ERR_CMD_UNKNOWN;
            case 2:
               return ELowErrors.PROTO_02_ERR_CMD_MANDATORY_FIELDS;
            case 3:
               return ELowErrors.PROTO_03_ERR_DATA_CONVERSION;
            case 4:
               return ELowErrors.PROTO_04_ERR_TOKEN_INVALID;
            case 5:
               return ELowErrors.PROTO_05_ERR_CRC_INVALID;
            case 6:
               return ELowErrors.PROTO_06_ERR_FLD_INVALID;
            case 7:
               return ELowErrors.PROTO_07_ERR_CMD_LENGTH;
            case 8:
               return ELowErrors.PROTO_08_ERR_TOKEN_LENGTH;
            case 9:
               return ELowErrors.PROTO_09_ERR_CRC_LENGTH;
            case 10:
               return ELowErrors.PROTO_10_ERR_DATA_LENGTH;
            case 11:
               return ELowErrors.PROTO_11_ERR_INPUT_BUFFER_OVERRUN;
            case 12:
               return ELowErrors.PROTO_12_ERR_CMD_IMMEDIATE_FORBIDDEN;
            case 13:
               return ELowErrors.PROTO_13_ERR_TOKEN_NOT_FOUND;
            case 14:
               return ELowErrors.PROTO_14_ERR_INPUT_QUEUE_FULL;
            case 15:
               return ELowErrors.PROTO_15_ERR_SYNTAX;
            default:
               return ELowErrors.PROTO_99_UNKNOWN;
         }
      }

      private int cnv(ELowErrors errorCode) {
         switch (errorCode) {
            case PROTO_00_ERR_OK:
               return 0;
            case PROTO_01_ERR_CMD_UNKNOWN:
               return 1;
            case PROTO_02_ERR_CMD_MANDATORY_FIELDS:
               return 2;
            case PROTO_03_ERR_DATA_CONVERSION:
               return 3;
            case PROTO_04_ERR_TOKEN_INVALID:
               return 4;
            case PROTO_05_ERR_CRC_INVALID:
               return 5;
            case PROTO_06_ERR_FLD_INVALID:
               return 6;
            case PROTO_07_ERR_CMD_LENGTH:
               return 7;
            case PROTO_08_ERR_TOKEN_LENGTH:
               return 8;
            case PROTO_09_ERR_CRC_LENGTH:
               return 9;
            case PROTO_10_ERR_DATA_LENGTH:
               return 10;
            case PROTO_11_ERR_INPUT_BUFFER_OVERRUN:
               return 11;
            case PROTO_12_ERR_CMD_IMMEDIATE_FORBIDDEN:
               return 12;
            case PROTO_13_ERR_TOKEN_NOT_FOUND:
               return 13;
            case PROTO_14_ERR_INPUT_QUEUE_FULL:
               return 14;
            case PROTO_15_ERR_SYNTAX:
               return 15;
            default:
            case PROTO_99_UNKNOWN:
               return 99;
         }
      }

      private String getLowErrorText(ELowErrors errorCode) {
         switch (errorCode) {
            case PROTO_00_ERR_OK:
               return "OK";
            case PROTO_01_ERR_CMD_UNKNOWN:
               return "Nierozpoznana komenda";
            case PROTO_02_ERR_CMD_MANDATORY_FIELDS:
               return "Brak obowiązkowego pola";
            case PROTO_03_ERR_DATA_CONVERSION:
               return "Błąd konwersji pola (np.: przesłana została wartość z przecinkiem w polu którego wartość przesyła się w częściach setnych np.: 12,34 zamiast 1234, lub przekroczony zakres danych)";
            case PROTO_04_ERR_TOKEN_INVALID:
               return "Błędny token";
            case PROTO_05_ERR_CRC_INVALID:
               return "Zła suma kontrolna";
            case PROTO_06_ERR_FLD_INVALID:
               return "Puste pole (kolejno dwa tabulatory)";
            case PROTO_07_ERR_CMD_LENGTH:
               return "Niewłaściwa długość nazwy rozkazu";
            case PROTO_08_ERR_TOKEN_LENGTH:
               return "Niewłaściwa długość tokena";
            case PROTO_09_ERR_CRC_LENGTH:
               return "Niewłaściwa długość sumy kontrolnej";
            case PROTO_10_ERR_DATA_LENGTH:
               return "Niewłaściwa długość pola danych";
            case PROTO_11_ERR_INPUT_BUFFER_OVERRUN:
               return "Zapełniony bufor odbiorczy";
            case PROTO_12_ERR_CMD_IMMEDIATE_FORBIDDEN:
               return "Nie można wykonać rozkazu w trybie natychmiastowym";
            case PROTO_13_ERR_TOKEN_NOT_FOUND:
               return "Nie znaleziono rozkazu o podanym tokenie";
            case PROTO_14_ERR_INPUT_QUEUE_FULL:
               return "Zapełniona kolejka wejściowa";
            case PROTO_15_ERR_SYNTAX:
               return "Błąd budowy ramki";
            case PROTO_99_UNKNOWN:
               return "PC-POS: Drukarka nie odpowiada lub odpowiada nieprawidłowo";
            default:
               return "Niezidentyfikowany kod błędu";
         }
      }
   }

   /**
    * Błędy protokołu przekazywane przez drukarkę.
    */
   protected enum ELowErrors {

      PROTO_00_ERR_OK, /**
       * Nierozpoznana komenda
       */
      PROTO_01_ERR_CMD_UNKNOWN, /**
       * Brak obowiązkowego pola
       */
      PROTO_02_ERR_CMD_MANDATORY_FIELDS, /**
       * Błąd konwersji
       */
      PROTO_03_ERR_DATA_CONVERSION, /**
       * Błędny token
       */
      PROTO_04_ERR_TOKEN_INVALID, /**
       * Zła suma kontrolna
       */
      PROTO_05_ERR_CRC_INVALID, /**
       * Puste pole (kolejno dwa tabulatory)
       */
      PROTO_06_ERR_FLD_INVALID, /**
       * Niewłaściwa długość nazwy rozkazu
       */
      PROTO_07_ERR_CMD_LENGTH, /**
       * Niewłaściwa długość tokena
       */
      PROTO_08_ERR_TOKEN_LENGTH, /**
       * Niewłaściwa długość sumy kontrolnej
       */
      PROTO_09_ERR_CRC_LENGTH, /**
       * Niewłaściwa długość pola danych
       */
      PROTO_10_ERR_DATA_LENGTH, /**
       * Zapełniony bufor odbiorczy
       */
      PROTO_11_ERR_INPUT_BUFFER_OVERRUN, /**
       * Nie można wykonać rozkazu w trybie natychmiastowym
       */
      PROTO_12_ERR_CMD_IMMEDIATE_FORBIDDEN, /**
       * Nie znaleziono rozkazu o podanym tokenie
       */
      PROTO_13_ERR_TOKEN_NOT_FOUND, /**
       * Zapełniona kolejka wejściowa
       */
      PROTO_14_ERR_INPUT_QUEUE_FULL, /**
       * Błąd budowy ramki
       */
      PROTO_15_ERR_SYNTAX, /**
       * Błąd nierozpoznany
       */
      PROTO_99_UNKNOWN;
   }

   // -----------------------------
   // POMOCNICZE KLASY WEWNETRZNE
   // -----------------------------

   /**
    * 
    * Obiekt reprezentujący pole danych ramki przychodzącej
    * 
    * 
    */
   protected class TParamIn {

      protected final String paramValue;

      protected TParamIn(String aParamValue) {
         paramValue = aParamValue;
      }

      protected String getValString(String aParamNo) {
         return paramValue.substring(aParamNo.length());
      }

      protected INumber getValNumber(String aParamNo) throws EFiscalPrinterException {
         try {
            return TNumbersFactory.createNumber(getValString(aParamNo));
         } catch (NumberFormatException e) {
            throw new EFiscalPrinterException(
                  "Nieprawidłowa wartość parametru odebranego z drukarki", e);
         }
      }

      protected IDateTime getValDateTime(String aParamNo) throws EFiscalPrinterException {
         try {
            SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd;HH:mm");
            return TDateTimeFactory.createDateTime(dateFmt.parse(getValString(aParamNo)));
         } catch (ParseException e) {
            throw new EFiscalPrinterException(
                  "Nieprawidłowa wartość parametru odebranego z drukarki", e);
         }

      }

      protected boolean getValBool(String aParamNo) {
         return getValString(aParamNo).equals("T");
      }

      @Override
      public String toString() {
         return paramValue;
      }

   }

   /**
    * Obiekt wysyłany do drukarki jako pojedyncze pole danych
    * 
    * 
    */
   protected class TParamOut {

      protected final String paramID;

      protected final String paramValue;

      protected TParamOut(String aParamID, INumber aValue, int aDecimal) {
         paramID = aParamID;
         paramValue = aValue.toStringFormattedNoTrailingZeros(aDecimal);
      }

      protected TParamOut(String aParamID, int aValue) {
         paramID = aParamID;
         paramValue = String.valueOf(aValue);
      }

      protected TParamOut(String aParamID, String aValue) {
         paramID = aParamID;
         paramValue = aValue;
      }

      protected TParamOut(String aParamID, IDateTime aValue, boolean date) {
         paramID = aParamID;
         if (date) {
            paramValue = aValue.toStringFormatted("yyyy-MM-dd");
         } else {
            paramValue = aValue.toStringFormatted("yyyy-MM-dd,HH:mm:ss");
         }
      }

      protected TParamOut(String aParamID, boolean aValue) {
         paramID = aParamID;
         paramValue = (aValue) ? "1" : "0";
      }

      @Override
      public String toString() {
         return paramID + "=" + paramValue;
      }
   }

   /**
    * Obiekt reprezentujący ramkę wysyłaną do drukarki.
    * 
    * 
    */
   protected class TPacketOut {

      protected final String commandID;

      protected final TParamOut[] params;

      protected TPacketOut(String aCommandID, TParamOut... aParams) {
         commandID = aCommandID;
         params = aParams;
      }

      protected byte[] toBytes() {
         StringBuilder sb = new StringBuilder();
         sb.append((char) 0x02);
         sb.append(commandID);
         sb.append((char) 0x09);
         for (TParamOut param : params) {
            sb.append(param.paramID);
            sb.append(param.paramValue);
            sb.append((char) 0x09);
         }
         int crc = TCrc16.calculate(sb.substring(1));
         sb.append(String.format("#%04X", crc));
         sb.append((char) 0x03);
         return TTools.strLSBBytes(sb.toString());
      }

      @Override
      public String toString() {
         return new String(toBytes(), 0).replaceAll("\u0002", "[STX]").replaceAll("\u0003", "[ETX]")
               .replaceAll("\t", "[TAB]").replaceAll("\n", "[LF]");
      }
   }

   /**
    * Obiekt reprezentująca ramkę przychadzącą z drukarki.
    * 
    * 
    */
   protected class TPacketIn {

      protected final byte[] bytesRecvd;

      protected final String commandID;

      protected final TParamIn[] params;

      /**
       * Bezpośrednie przekazanie odebranych bajtów.
       */
      protected TPacketIn(byte[] bytesRecvd) throws ELowLevelError, EHighLevelError {
         this.bytesRecvd = bytesRecvd;
         debugIt("DF:", toString(), 0);
         if (bytesRecvd.length < 7 || bytesRecvd[0] != 0x02
               || bytesRecvd[bytesRecvd.length - 1] != 0x03)
            throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
         byte[] bytesFields = TTools.subTable(bytesRecvd, 1, bytesRecvd.length - 2);
         String[] fields = TTools.strSplit(new String(bytesFields, 0), "\t");
         if (fields.length < 2) throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
         // zapamietaj nazwę komendy
         commandID = fields[0];
         // kod bledu - przedostatnie pole ramki
         String errorCode = fields[fields.length - 2];
         // reszta = parametry
         params = new TParamIn[fields.length - 2];
         for (int paramNo = 1; paramNo <= params.length; paramNo++) {
            params[paramNo - 1] = new TParamIn(fields[paramNo]);
         }
         if (commandID.equals("ERR")) {
            TParamIn perr = getParam("?");
            if (perr == null) {
               throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
            } else {
               throw new ELowLevelError(perr.getValString("?"));
            }
         }
         if (errorCode.startsWith("?")) {
            if (errorCode.length() < 5) {
               throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
            } else {
               throw new EHighLevelError(errorCode.substring(1, 5));
            }
         }
      }

      protected TParamIn getParam(String parmID) {
         for (TParamIn param : params) {
            if (param.paramValue.startsWith(parmID)) return param;
         }
         return null;
      }

      @Override
      public String toString() {
         return new String(bytesRecvd, 0).replaceAll("\u0002", "[STX]").replaceAll("\u0003", "[ETX]")
               .replaceAll("\t", "[TAB]").replaceAll("\n", "[LF]");
      }

   }

   /**
    * Identyfikator transakcji
    * 
    */
   protected class TCombo101TransactionId implements IFPTransactionId {

      protected final String systemNo;

      protected final int dfParNum;

      protected boolean simulateMode = false;

      // wartosc paragonu
      protected INumber total = TNumbersFactory.ZERO;

      protected INumber totalDiscount = TNumbersFactory.ZERO;

      // kwota faktury VAT
      protected INumber totalFV = TNumbersFactory.ZERO;

      // Opakowania
      protected TPackagesList packagesSold = TFiscalPrinterCombo101.this.new TPackagesList();

      protected TPackagesList packagesReturned = TFiscalPrinterCombo101.this.new TPackagesList();

      /**
       * Konstruktor - z numerem systemowym.
       */
      protected TCombo101TransactionId(String aSystemNo, int aDfParNum) {
         systemNo = new String(aSystemNo);
         dfParNum = aDfParNum;
      }
   }

}
