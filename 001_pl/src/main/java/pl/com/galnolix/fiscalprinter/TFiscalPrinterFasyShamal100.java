/*
 * Drives a fiscal receipt printer over a serial port using framed text packets: createPacket
 * builds each order with a rolling sequence number and an XOR checksum, sendOnly writes it, and
 * receiveResponse reads the reply and parses it into a TResponse. All traffic passes through the
 * sendAndReceive overloads, which wait for paper and retry transmission errors up to three times;
 * two of them also turn printer error codes into EFiscalPrinterException with text from
 * getErrorDescription. openConnection opens the port lazily, cancels any transaction left open and
 * runs initializeLocal, which caches the status packet in the status field; getVatNo, the receipt
 * counters and the totalizer report all read that cache. A receipt goes through
 * beginFiscalReceipt, then item and package lines, then endFiscalReceipt or cancelReceipt.
 * openedReceiptId tracks the current receipt, and its simulate mode suppresses a receipt the
 * printer has already counted.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorType;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.IFPErrorDescription;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TBitSet;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterFasyShamal100 extends AFiscalPrinter implements IFiscalPrinter {

  /**
   * Slots in the printer's rate table that hold this value are treated as unset: getPrinterStatus
   * leaves them out of both the rate count and the totalizer list.
   */
  private final static INumber VAT_UNDEFINED = TNumbersFactory.createNumber(100);
  /**
   * The value getVatNo searches the rate table for when an item's rate is tax-free; the totalizer
   * report turns a slot with this value into a 0% exempt entry.
   */
  private final static INumber VAT_ZW = TNumbersFactory.createNumber(101);

  /**
   * Sequence counter that createPacket writes as two hex digits and bumps for every packet it
   * builds, including packets never sent. Being a byte, it wraps after 127 to negative values,
   * which Formatter prints as their unsigned hex, so the field always stays two digits.
   */
  protected byte seqNo = 1;
  /**
   * Created in setParams and opened lazily by openConnection. Nearly every printer call reaches
   * openConnection through sendOnly, so setParams must run before any of them.
   */
  protected ISerialPort port = null;
  /**
   * The last parsed status packet, refreshed by readStatus. It is null until initializeLocal or
   * readStatus has run, and getVatNo refuses to work while it is null.
   */
  protected TStatusC status = null;
  /**
   * Millisecond time of the last initialization; beginFiscalReceipt initializes again when this is
   * more than ten minutes old.
   */
  protected long lastInitTime = 0;
  /**
   * Remembered by beginFiscalReceipt together with ecrNumber, so that sendCancelReceipt can put
   * the cashier name and register number into a cancel packet, including cancels started from
   * openConnection.
   */
  protected IFPOperator operator = null;
  protected String ecrNumber = "0";
  /**
   * Serial device name, overwritten from the "Port" parameter in setParams.
   */
  protected String cfgPortName = "COM1";
  protected String cfgDodLinia1 = "";
  protected String cfgDodLinia2 = "";
  protected String cfgDodLinia3 = "";
  /**
   * Chooses between the two item-line encodings in printRecItemLocal and the rounding method that
   * getRecItemRoundupMethod reports; setParams sets it from the "PrintLineDiscount" parameter.
   */
  protected boolean cfgPrintLineDiscount = true;

  protected TFiscalPrinterFasyShamal100(
          IEventJournal eventJournal,
          IFiscalPrintersConfig config) {
    super(eventJournal, config);
  }

  /**
   * Maps a rate to the letter of its slot in the cached table. A tax-free rate gives 'Z', a rate
   * equal to slot i gives 'A' + i (slot 2 gives 'C'), and a rate that matches none of the seven
   * slots falls back to 'A'. It reads status, so a status packet must have been read first.
   */
  @Override
  protected char vatLetter(IFPVatRate vat) throws EFiscalPrinterException {
    if (vat.isTaxFree()) {
      return 'Z';
    } else {
      for (char i = 0; i < 7; i++) {
        if (vat.getValue().compareTo(status.ptu[i]) == 0) {
          return (char) ('A' + i);
        }
      }
    }
    return 'A';
  }

  /**
   * Returns the zero-based slot index the printer uses for an item's rate by searching the cached
   * table, with a tax-free rate searched as VAT_ZW. It fails with OPERATION_NOT_POSSIBLE when no
   * status has been read or no slot holds the value, so an item is never sent with a guessed rate.
   */
  protected int getVatNo(IFPVatRate vat) throws EFiscalPrinterException {
    INumber v;
    if (status == null) {
      throw new EFiscalPrinterException("Nieodczytana tablica stawek VAT z drukarki",
              getErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0));
    }
    if (vat.isTaxFree()) {
      v = VAT_ZW;
    } else {
      v = vat.getValue();
    }
    for (int i = 0; i < status.ptu.length; i++) {
      if (status.ptu[i].compareTo(v) == 0) {
        return ((int) i);
      }
    }
    throw new EFiscalPrinterException("Nieustawiona stawka VAT towaru na drukarce",
            getErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0));
  }

  /**
   * Recodes Polish characters from UTF-8 to the Latin II character set before text goes into a
   * packet.
   */
  @Override
  protected String convertPl(String source) {
    return TTools.convertPl(source, TTools.PlCharSet.UTF8, TTools.PlCharSet.LATINII);
  }

  /**
   * Sends order "*c" with parameter "0" and replaces the cached status with the parsed reply; a
   * printer error code throws before the cache changes.
   */
  protected void readStatus() throws EFiscalPrinterException {
    String ramka = createPacket("*c", "0");
    TResponse resp = this.sendAndReceive(ramka, FPErrorType.OPERATION_NOT_POSSIBLE);
    status = new TStatusC(resp);
  }

  @Override
  public int getMaxLinesCount() {
    return 99;
  }

  /**
   * Fetches the "*k" status word from the printer on every call instead of using the cache, and
   * reports bit 1 of its first parameter.
   */
  @Override
  public boolean isInTransaction() throws EFiscalPrinterException {
    String ramka = createPacket("*k", "0");
    TResponse resp = this.sendAndReceive(ramka, FPErrorType.OPERATION_NOT_POSSIBLE);
    TStatusK statusK = new TStatusK(resp);
    return statusK.isInTransaction();
  }

  /**
   * Works like the two-argument overload, but sets the port read timeout to msWaitTime for this
   * one exchange; the report methods use it for long prints. openConnection runs first so the port
   * is open when its current timeout is read. The finally block restores the old timeout even when
   * the exchange throws.
   */
  protected TResponse sendAndReceive(String ramka, FPErrorType errType, int msWaitTime) throws EFiscalPrinterException {
    TResponse wynik;

    openConnection();
    int currentTimeout = port.getTimeout();
    port.setTimeout(msWaitTime);

    try {
      wynik = sendAndReceive(ramka);
    } finally {
      port.setTimeout(currentTimeout);
    }

    // Any nonzero error code left after the retries becomes an exception whose description carries
    // both the caller's error type and the printer's code.
    if (wynik.errorNo != 0) {
      throw new EFiscalPrinterException("Błąd wykonania rozkazu na drukarce",
              getErrorDescription(errType, wynik.errorNo));
    }
    return wynik;
  }

  /**
   * Wraps the retrying exchange and throws on any nonzero error code, tagged with errType. Callers
   * that must not fail on printer errors use the one-argument overload instead.
   */
  protected TResponse sendAndReceive(String ramka, FPErrorType errType) throws EFiscalPrinterException {
    TResponse wynik;

    wynik = sendAndReceive(ramka);
    if (wynik.errorNo != 0) {
      throw new EFiscalPrinterException("Błąd wykonania rozkazu na drukarce",
              getErrorDescription(errType, wynik.errorNo));
    }
    return wynik;
  }

  /**
   * Core exchange: waits for paper, then writes the same frame up to three times, so a retried
   * frame keeps its sequence number and checksum. A reply whose error code lies outside 74 to 77
   * is returned as it is, so this overload does not throw for ordinary printer errors. Only failed
   * receives and the retried codes lead to an exception after the third attempt.
   */
  protected TResponse sendAndReceive(String ramka) throws EFiscalPrinterException {
    TResponse rsp = null;
    EFiscalPrinterException exWysylki = null;
    // Runs once before the attempt loop, so the frame is never sent while the paper flag is set.
    checkPaper();
    for (int i = 0; i < 3; i++) {
      sendOnly(ramka);
      rsp = null;
      try {
        // A read failure is remembered and the frame is sent again; if all attempts end without a
        // reply, the last such failure becomes the cause.
        rsp = receiveResponse();
      } catch (EFiscalPrinterException ex) {
        exWysylki = ex;
        debugIt("", ex.getMessage(), 0);
        continue;
      }

      // Sends a "+a" packet after any error reply except one whose order id is "+A". The nested
      // call takes this same path, including its own paper check and retries.
      if (rsp.errorNo != 0 && !rsp.orderId.equals("+A")) {
        sendAndReceive(createPacket("+a"));
      }

      // transmission errors (checksum, length, unknown order, parameters) are retried
      switch (rsp.errorNo) {
        case 74:
        case 75:
        case 76:
        case 77:
          break;
        default:
          return rsp;
      }
    }

    // rsp is cleared at the start of each attempt, so it is null here only when the third attempt
    // got no parsable reply. Otherwise the third reply carried one of the retried codes, and that
    // code goes into the IO_ERROR description.
    if (rsp == null) {
      if (exWysylki != null) {
        throw new EFiscalPrinterException(exWysylki.getMessage(),
                getErrorDescription(FPErrorType.IO_ERROR, 0), exWysylki);
      } else {
        throw new EFiscalPrinterException("Błąd komunikacji z drukarką",
                getErrorDescription(FPErrorType.IO_ERROR, 0));
      }
    } else {
      IFPErrorDescription retError = getErrorDescription(FPErrorType.IO_ERROR, rsp.errorNo);
      throw new EFiscalPrinterException("Błąd komunikacji z drukarką", retError);
    }
  }

  /**
   * Polls the "*k" status until bit 9 is clear, showing a paper prompt on each pass. It talks
   * through sendOnly and receiveResponse directly, so it neither retries nor re-enters itself
   * through sendAndReceive. A receive failure goes straight to the caller.
   */
  protected void checkPaper() throws EFiscalPrinterException {
    TResponse rsp;
    TStatusK statusK;

    do {
      sendOnly(createPacket("*k", "0"));
      rsp = receiveResponse();
      statusK = new TStatusK(rsp);
      if (statusK.isPaperEmpty()) {
        errorMessageListener.showErrorMessage("SPRAWDŹ PAPIER!");
      }
    } while (statusK.isPaperEmpty());
  }

  /**
   * Makes sure the port is open, logs the frame and writes it; a port error is turned into an
   * IO_ERROR exception.
   */
  private void sendOnly(String ramka) throws EFiscalPrinterException {
    openConnection();

    debugIt("PC:", ramka, 0);
    try {
      port.write(ramka, true);
    } catch (ESerialPortException ex) {
      throw new EFiscalPrinterException("Błąd wysłania znaków na port",
              getErrorDescription(FPErrorType.IO_ERROR, 0));
    }
  }

  /**
   * Reads one character at a time until a backslash arrives. When the port reports a byte count
   * other than one after a read, the reply is abandoned as a serial error. TResponse then
   * validates the collected text, whose last two characters must be ESC and backslash, and splits
   * it.
   */
  private TResponse receiveResponse() throws EFiscalPrinterException {
    int etxIdx = 0;
    char c;
    StringBuilder bldRsp = new StringBuilder();

    openConnection();
    try {
      do {
        c = (char) port.get();
        if (port.bytesReceived() != 1) {
          throw new ESerialPortException("Drukarka nie odpowiada lub przerwany pakiet");
        }
        bldRsp.append(c);
      } while (c != '\\');
    } catch (ESerialPortException ex) {
      debugIt("DF:", "!<" + ex.getMessage() + ">", 0);
      throw new EFiscalPrinterException("Błąd odbioru odpowiedzi z drukarki",
              getErrorDescription(FPErrorType.IO_ERROR, 0), ex);
    }

    debugIt("DF:", bldRsp.toString(), 0);
    TResponse rsp;
    try {
      rsp = new TResponse(bldRsp.toString());
    } catch (EFiscalPrinterException e) {
      debugIt("DF:", "!<" + e.getMessage() + ">", 0);
      throw e;
    }

    return rsp;
  }

  /**
   * Builds a frame from ESC, 'P', the order id, the sequence number in two hex digits and CR,
   * followed by each parameter and a CR; calculateChecksum then adds the trailer. For example,
   * createPacket("*k", "0") with seqNo 1 gives ESC P *k 01 CR 0 CR, then the checksum and ESC
   * backslash, and leaves seqNo at 2.
   */
  protected String createPacket(String orderId, String... par) {
    StringBuilder bldPacket = new StringBuilder();

    bldPacket.append((char) 0x1B).append("P");
    bldPacket.
            append(orderId).
            append(String.format("%02X", seqNo++)).
            append("\r");
    
    for (String p : par) {
      bldPacket.append(p).append("\r");
    }
    
    return calculateChecksum(bldPacket.toString());
  }

  // XOR of all bytes after the leading "ESC P", appended as hex and followed by "ESC \"
  protected String calculateChecksum(String incompleteRamka) {
    // Starting from 0xFF means a frame whose bytes after "ESC P" XOR to zero still gets checksum
    // FF. Each byte is sign-extended before the XOR, and the final mask keeps only the low eight
    // bits, so the trailer is always two hex digits.
    int chkSum = 0xFF;
    byte[] b = TTools.strLSBBytes(incompleteRamka);
    for (int i = 2; i < b.length; i++) {
      chkSum ^= b[i];
    }
    return String.format("%s%02X%c\\", incompleteRamka, ((int) chkSum & 0xFF), 0x1B);
  }

  /**
   * Returns at once if the port is already active. Otherwise it opens the port at 19200 baud, 8
   * data bits, one stop bit, no parity and a 3000 ms timeout. It then logs the firmware version,
   * cancels any transaction left open on the printer and runs initializeLocal. Those nested calls
   * pass through openConnection again but return early once the port reports active.
   */
  protected void openConnection() throws EFiscalPrinterException {
    if (port != null && port.isActive()) {
      return;
    }

    try {
      port.open(cfgPortName, ISerialPort.ESpeed.BR_19200,
              ISerialPort.EDataBits.DATABITS_8, ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);
      port.setTimeout(3000);
    } catch (ESerialPortException ex) {
      throw new EFiscalPrinterException("Błąd otwarcia portu komunikacyjnego",
              getErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0));
    }

    debugIt("", "### Otwarto połączenie z drukarką: " + readFirmwareVer(), 1);

    if (this.isInTransaction()) {
      sendCancelReceipt();
    }

    this.initializeLocal();
  }

  /**
   * Either branch runs initializeLocal: through openConnection when the port is not active, or
   * directly when it already is.
   */
  @Override
  public void initialize() throws EFiscalPrinterException {
    if (port == null || !port.isActive()) {
      openConnection();
    } else {
      initializeLocal();
    }
  }

  /**
   * Records the init time, sends "+a" and then ",e" with "1", reloads the status cache and tries
   * to correct the printer clock. A clock failure is logged as a warning rather than aborting.
   * When the status reports a nonzero codepage, it also sends ",j" with "0", and errors there
   * throw as OPERATION_NOT_POSSIBLE.
   */
  private void initializeLocal() throws EFiscalPrinterException {
    lastInitTime = System.currentTimeMillis();
    sendAndReceive(createPacket("+a"));
    String dispLine = "1";
    sendAndReceive(createPacket(",e", dispLine));

    readStatus();

    try {
      correctPrinterClock(false);
    } catch (EFiscalPrinterException ex) {
      IFPErrorDescription errDesc = ex.getErrorDescription();
      locEventJournal.logEvent(Level.WARNING,
              errDesc != null ? ex.getErrorDescription().getMessage() : ex.getMessage(), ex);
    }

    if (status.codepage != 0) {
      String strOnline = "0";
      sendAndReceive(createPacket(",j", strOnline),
              EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
    }
  }

  private void testPrint() {
    try {
      sendAndReceive(createPacket("&h",
              "1", "kasjer", "12341234", "1111111111", "Wlasciciel telefonu", "600100200", "120.50"));

      sendAndReceive(createPacket("&k",
              "2008-08-01 12:50", "VISA ELECTRON", "123456890125544 (M)",
              "Transakcja karty", "12345565", "56546456"));

      sendAndReceive(createPacket("&l",
              "Nazwa pozycji", "szt.", "124"));

      sendAndReceive(createPacket("&m",
              "125.50", "Jan Kowalski",
              "Dane identyf.1", "Dane identyf.2",
              "Przebieg",
              "Kod kierowcy", "Nr rej. pojazdu"));

    } catch (EFiscalPrinterException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Closes the port only when it exists and is active, so a second call does nothing.
   */
  @Override
  public void closeConnection() {
    if (port != null && port.isActive()) {
      port.close();
    }
  }

  /**
   * Closes the port only when closeJavaObj is set; the other arguments are not used here.
   */
  @Override
  public void freePrinter(boolean closeJavaObj, boolean moreTimeForTask, String taskName) throws ECardPaymentPrinterException {
    if (closeJavaObj) {
      closeConnection();
    }
  }

  /**
   * Rereads the status packet and fills a TFPStatus according to bit flags in includeInfo: 1 adds
   * the receipt counter, 2 the cash total, 4 the per-rate totalizers, and 8 the firmware version,
   * unique number and work mode. For example, includeInfo 5 returns the receipt counter and the
   * totalizers only. The rate count passed to TFPStatus counts the slots not equal to
   * VAT_UNDEFINED.
   */
  @Override
  public IFPStatus getPrinterStatus(int includeInfo) throws EFiscalPrinterException {
    int count = 0;

    readStatus();

    for (INumber i : status.ptu) {
      if (i.compareTo(VAT_UNDEFINED) != 0) {
        count++;
      }
    }

    TFPStatus statusRet = new TFPStatus(count, "Fasy Shamal 1.00");

    if ((includeInfo & 1) > 0) {
      statusRet.receiptCount = status.counterReceipts;
      statusRet.isReceiptCount = true;
    }
    if ((includeInfo & 2) > 0) {
      statusRet.cash = status.totalCashPLN;
      statusRet.isCash = true;
    }
    if ((includeInfo & 4) > 0) {
      INumber vat = TNumbersFactory.ZERO;
      INumber value = TNumbersFactory.ZERO;
      INumber totMinus = TNumbersFactory.ZERO;
      // The totalizer index advances only for defined slots, so the returned entries have no gaps
      // even when an unset slot lies between set ones.
      int tIdx = 0;

      for (int i = 0; i < status.ptu.length; i++) {
        if (status.ptu[i].compareTo(VAT_UNDEFINED) == 0) {
          continue;
        }

        boolean zw = false;
        // Inside the totalizer report a slot value of 101 is treated as tax-exempt with 0% VAT,
        // the same value getVatNo looks up for a tax-free rate. Net value is the gross total
        // divided by 1 + rate/100, for example 123.00 at 23% gives 100.00.
        if (status.ptu[i].compareTo(VAT_ZW) == 0) {
          vat = TNumbersFactory.ZERO;
          zw = true;
        } else {
          vat = TNumbersFactory.createNumber(status.ptu[i]);
        }

        INumber divisor = vat.divideStd(TNumbersFactory.HUNDRED, 2);
        divisor = divisor.add(TNumbersFactory.ONE);

        // Slot totals are gross amounts; the gross total is passed as the last argument, next to
        // the computed net.
        value = status.tot[i].divideStd(divisor, 2);
        totMinus = status.tot[i];
        statusRet.setTotalizer(tIdx++, vat, zw, value, totMinus);

      }
      statusRet.isTotalizers = true;
    }

    // A failed firmware read only leaves isVersionInfo false; the unique number and work mode are
    // still filled from the cached status.
    if ((includeInfo & 8) > 0) {
      try {
        statusRet.firmwareVersion = this.readFirmwareVer();
        statusRet.isVersionInfo = true;
      } catch (EFiscalPrinterException ex) {
      }
      statusRet.uniqueNumber = status.uniqueNo;
      // Fiscal mode is reported when status field 23 is "1"; any other value is reported as
      // training.
      statusRet.workMode = (status.fiscalMode ? FPWorkMode.FISCAL : FPWorkMode.TRAINING);
      statusRet.isUniqueNumber = true;
      statusRet.isWorkMode = true;
    }

    return statusRet;
  }

  /**
   * Sends "*f" with "0" and joins the first three reply parameters with spaces. A reply with fewer
   * than three parameters makes ArrayList.get throw IndexOutOfBoundsException.
   */
  private String readFirmwareVer() throws EFiscalPrinterException {
    final int EOFIdx = 0;
    final int VALIdx = 1;

    String strEOF = "0";
    TResponse rsp = sendAndReceive(createPacket("*f", strEOF), FPErrorType.OPERATION_NOT_POSSIBLE);
    return String.format("%s %s %s", rsp.params.get(EOFIdx), rsp.params.get(VALIdx), rsp.params.get(VALIdx + 1));
  }

  /**
   * Reads the printer clock with "*d" and cuts the first parameter at fixed positions: year from
   * characters 0 to 3, month from 5 to 6, day from 8 to 9, hour from 11 to 12 and minute from 14
   * to 15. The separator characters between them are skipped and seconds are not read. Any text
   * that is too short or not numeric is rethrown as EFiscalPrinterException.
   */
  @Override
  public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
    String strEOF = "0";
    TResponse rsp = sendAndReceive(createPacket("*d", strEOF), FPErrorType.OPERATION_NOT_POSSIBLE);
    String strDate = rsp.params.get(0);
    try {
      int y = Integer.valueOf(strDate.substring(0, 4));
      int m = Integer.valueOf(strDate.substring(5, 7));
      int d = Integer.valueOf(strDate.substring(8, 10));
      int h = Integer.valueOf(strDate.substring(11, 13));
      int min = Integer.valueOf(strDate.substring(14, 16));

      return TDateTimeFactory.createDateTime(y, m, d, h, min);
    } catch (Exception ex) {
      throw new EFiscalPrinterException("Błąd odczytu daty/czasu z drukarki", ex);
    }
  }

  /**
   * Sends ")i" with the year minus 2000, then month, day, hour, minute and second as plain
   * decimals without zero padding, so minute 5 is sent as "5".
   */
  @Override
  protected void setPrinterRTC(GregorianCalendar now) throws EFiscalPrinterException {
    IDateTime dt = TDateTimeFactory.createDateTime(now);
    String yea = String.valueOf(dt.getYear() - 2000);
    String mon = String.valueOf(dt.getMonth());
    String day = String.valueOf(dt.getDay());
    String h = String.valueOf(dt.getHour());
    String min = String.valueOf(dt.getMinute());
    String sec = String.valueOf(dt.getSecond());

    sendAndReceive(createPacket(")i", yea, mon, day, h, min, sec), FPErrorType.OPERATION_NOT_POSSIBLE);
  }

  @Override
  public boolean isCashCalculated() {
    return true;
  }

  @Override
  public boolean isDepositInFirstLineAllowed() {
    return false;
  }

  @Override
  public boolean isDepositReturnedInFirstLineAllowed() {
    return false;
  }

  @Override
  public boolean isDiscountLinesCountLimited() {
    return true;
  }

  /**
   * Line-discount mode reports DISCOUNT_IN_VALUE_1. Otherwise the discount is folded into the
   * price, and this is the method printRecItemLocal passes to calculateItemValue.
   */
  @Override
  public FPRecItemRoundupMethod getRecItemRoundupMethod() {
    if (cfgPrintLineDiscount) {
      return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
    }
    return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
  }

  /**
   * Opens a receipt, reusing or discarding a TTransactionId left from an earlier call. It first
   * initializes again if needed and cancels any transaction still open on the printer. It then
   * compares the printer's receipt counter with the one stored when the earlier receipt began.
   * Same system number and unchanged counter: the old receipt was not printed, so a fresh one
   * starts. Changed counter: the old id switches to simulate mode, so the caller's item and end
   * calls print nothing. Different system number: the old id is discarded.
   */
  @Override
  public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String cashRegNo,
          String systemNo, boolean packageTrn, IFPAirlineTicketInfo atInf) throws EFiscalPrinterException {
    debugIt("", "############# Rozpoczecie transakcji nr sys. " + systemNo + " #################", 1);

    if (status == null) {
      initializeLocal();
    }

    long currTime = System.currentTimeMillis();
    // 10 * 60 * 1000 is ten minutes in milliseconds. lastInitTime is set before initialize, so it
    // is current even when initialize throws.
    if (currTime - (10 * 60 * 1000) > lastInitTime) {
      lastInitTime = currTime;
      initialize();
    }

    if (isInTransaction()) {
      sendCancelReceipt();
    }

    this.operator = operator;
    this.ecrNumber = cashRegNo;

    // The counter read here is stored in a new TTransactionId and compared again in cancelReceipt.
    readStatus();
    debugIt("", "### Numer ostatniego par. na drukarce: " + status.counterReceipts, 1);

    if (openedReceiptId != null) {
      debugIt("", "   ### Istnieje niezniszczony obiekt IFPTransactionId poprzedniego paragonu!!!",
              0);
      if (systemNo.compareTo(((TTransactionId) openedReceiptId).systemNo) == 0) {
        debugIt("", "   # - numer systemowy zgadza sie z biezacym", 0);
        if (status.counterReceipts == ((TTransactionId) openedReceiptId).dfParNum) {
          debugIt("",
                  "   # - brak zmiany numeru paragonu na drukarce. Czyli poprzednim razem paragon sie nie wydrukowal",
                  0);
          openedReceiptId = null;
        } else {
          debugIt("",
                  "   # - zmiana numeru paragonu na drukarce: " + ((TTransactionId) openedReceiptId).dfParNum +
                  " na " + status.counterReceipts, 0);
          debugIt("", "   # - praca w trybie symulacji drukowania. Tego paragonu nie nalezy drukowac", 0);
          ((TTransactionId) openedReceiptId).simulateMode = true;
        }
      } else {
        debugIt("", "   # - numer systemowy sie nie zgadza", 0);
        openedReceiptId = null;
      }
    }

    if (openedReceiptId == null) {

      // Order "%b" carries "2" for a package-only transaction and "0" otherwise, plus the system
      // number as "Nr: " followed by systemNo.
      sendAndReceive(createPacket("%b", packageTrn ? "2" : "0", "Nr: " + systemNo), FPErrorType.TRANSACTION_ERROR);

      // The id records the receipt counter read above. Package numbering restarts at 1 for every
      // id returned, including one kept in simulate mode.
      openedReceiptId =
              new TTransactionId(systemNo, this.status.counterReceipts, packageTrn);
    }

    ((TTransactionId) openedReceiptId).resetReceipt();
    return openedReceiptId;
  }

  /**
   * Maps a printer error code to a Polish description paired with the caller's error type. Code 0
   * and any code not listed fall through to the default text, which includes the number.
   */
  @Override
  protected IFPErrorDescription getErrorDescription(FPErrorType errType, int errCode) {
    String des;
    switch (errCode) {
      case 4:
        des = "BŁĄD PARAMETRU RS";
        break;
      case 5:
        des = "NIE POTWIERDZONO RTC";
        break;
      case 6:
        des = "BŁĄD PAMIĘCI FISKALNEJ";
        break;
      case 50:
        des = "Błąd przedpłaty";
        break;
      case 51:
        des = "Bilans pralni zero";
        break;
      case 52:
        des = "Cyfry niedozwolone";
        break;
      case 53:
        des = "Nie było linii liczników";
        break;
      case 54:
        des = "Upłynął termin przeglądu serwisowego";
        break;
      case 55:
        des = "Błąd spoolera drukarki";
        break;
      case 56:
        des = "Automatyczne wyłączenie trybu oszczędności papieru przy programowaniu nagłówka";
        break;
      case 57:
        des = "Błąd wewnętrznego RAM procesora";
        break;
      case 58:
        des = "Brak papieru";
        break;
      case 59:
        des = "Mechanizm drukujący odłączony";
        break;
      case 60:
        des = "Błąd obcinacza papieru";
        break;
      case 61:
        des = "Data przeglądu serwisowego już zaprogramowana";
        break;
      case 62:
        des = "W wyniku udzielenia rabatu kwota brutto ujemna lub za duża";
        break;
      case 63:
        des = "Przekroczono liczbę dodatkowych stopek paragonu";
        break;
      case 64:
        des = "Błąd nazwy rabatu (za długa)";
        break;
      case 65:
        des = "Zmiana nie rozpoczęta";
        break;
      case 66:
        des = "Zmiana nie zakończona";
        break;
      case 67:
        des = "Ustawiony dip switch";
        break;
      case 68:
        des = "Błąd testu obcinacza";
        break;
      case 69:
        des = "Błąd ROM";
        break;
      case 70:
        des = "Błąd szyny danych";
        break;
      case 71:
        des = "Błąd szyny adresowej";
        break;
      case 72:
        des = "Błąd zewnętrznego";
        break;
      case 73:
        des = "Błąd sumy kontrolnej ROM";
        break;
      case 74:
        des = "Błędna suma kontrolna";
        break;
      case 75:
        des = "Za długi rozkaz";
        break;
      case 76:
        des = "Nieznany rozkaz";
        break;
      case 77:
        des = "Zbyt wiele parametrów w rozkazie";
        break;
      case 78:
        des = "Nie było autoryzacji";
        break;
      case 79:
        des = "Spodziewany parametr numeryczny";
        break;
      case 81:
        des = "Blokada sprzedaży wynikająca z przekroczenia daty autoryzacji";
        break;
      case 84:
        des = "Błąd dzielenia przez 0";
        break;
      case 116:
        des = "Błąd formatu kodu kreskowego";
        break;
      case 117:
        des = "Baza transakcji w pralni została zapełniona";
        break;
      case 118:
        des = "Nie ustalono stawki PTU dla usług pralniczych";
        break;
      case 119:
        des = "Nie znaleziono takiego numeru z pralni";
        break;
      case 120:
        des = "BŁĄD WYŚWIETLACZA";
        break;
      case 121:
        des = "BŁĄD LEDÓW";
        break;
      case 122:
        des = "BŁĄD BUZZERA";
        break;
      case 123:
        des = "BŁĄD DRUKARKI";
        break;
      case 124:
        des = "BŁĄD CZUJNIKÓW";
        break;
      case 125:
        des = "BŁĄD DIPSWITCH";
        break;
      case 126:
        des = "BŁĄD ZEGARA";
        break;
      case 127:
        des = "BŁĄD ZASILANIA";
        break;
      case 128:
        des = "BŁĄD ZASILANIA URZ.";
        break;
      case 129:
        des = "DATA PRZEGL.NIEZAPR.";
        break;
      case 130:
        des = "WYKONAJ RAP.DOBOWY";
        break;
      case 131:
        des = "BŁĄD JEDNOSTKI MIARY";
        break;
      case 132:
        des = "BŁĄD PARAMETRU KWOTA";
        break;
      case 133:
        des = "BŁĄD DŁUGOŚCI TEKSTU";
        break;
      case 134:
        des = "BŁĄD WARTOŚCI LICZBY";
        break;
      case 135:
        des = "KWOTA FAKTURY ZERO";
        break;
      case 136:
        des = "TRYB TESTÓW DRUKARKI";
        break;
      case 137:
        des = "WYŚW. NUMERYCZNY";
        break;
      case 138:
        des = "WYŚW. ALFANUMERYCZNY";
        break;
      case 139:
        des = "BŁĄD TESTU FM";
        break;
      case 140:
        des = "BŁĄD TESTU SZUFLADY";
        break;
      case 141:
        des = "NIE MA TRYBU SERWIS.";
        break;
      case 142:
        des = "MSG_RS_Port_Init_Error";
        break;
      case 143:
        des = "Modyfikacja wyświetlacza niemożliwa";
        break;
      case 144:
        des = "Przekroczono liczbę dopuszczalnych zmian treści wyświetlacza";
        break;
      case 145:
        des = "Błąd autoryzacji";
        break;
      case 146:
        des = "Autoryzcja już dokonana";
        break;
      case 147:
        des = "Niezgodność kodu autoryzacji";
        break;
      case 150:
        des = "Błąd odczytu daty i czasu";
        break;
      case 151:
        des = "Błąd formatu daty i czasu";
        break;
      case 152:
        des = "BŁĄD PROGR. ZEGARA";
        break;
      case 153:
        des = "Brak zaprogramowanego nagłówka w trybie fiskalnym";
        break;
      case 154:
        des = "ZA DŁUGI KOMUNIKAT";
        break;
      case 155:
        des = "BŁĘDNY FORMAT DATY";
        break;
      case 156:
        des = "Błąd parametru w sekwencji daty (czasu)";
        break;
      case 157:
        des = "Niezerowe totalizery";
        break;
      case 158:
        des = "Niezainicjalizowany zegar systemowy";
        break;
      case 159:
        des = "Błąd parametru: numer stawki PTU";
        break;
      case 160:
        des = "Błąd parametru: data";
        break;
      case 161:
        des = "Szuflada jest już otwarta";
        break;
      case 162:
        des = "BŁĄD PARAMETRU";
        break;
      case 163:
        des = "BŁĄD KWOTY WYPŁATY";
        break;
      case 164:
        des = "BŁĄD SUMY KONTR.RAM";
        break;
      case 165:
        des = "Dwie jednakowe stawki PTU niedozwolone";
        break;
      case 167:
        des = "Zbyt duża zmiana czasu";
        break;
      case 168:
        des = "Operacja zaniechana";
        break;
      case 169:
        des = "Przekroczono liczbę zmian PTU";
        break;
      case 170:
        des = "Rozpoczęcie faktury niemożliwe (drukarka w trybie niefiskalnym)";
        break;
      case 171:
        des = "Konflikt programowania daty i czasu z zapisem do pamieci fiskalnej (nie można zmienić daty na wcześniejszą, niż ostatni raport fisk.)";
        break;
      case 172:
        des = "CZAS ZAPROGRAMOWANY";
        break;
      case 173:
        des = "BŁĄD ZAPISU DO FM";
        break;
      case 174:
        des = "BŁ. ZAPR. 1 OBSZ.FM";
        break;
      case 175:
        des = "BŁ. ZAPR. 2 OBSZ.FM";
        break;
      case 176:
        des = "BŁ. ZAP. NUMERU UN.";
        break;
      case 177:
        des = "BŁĄD ZAPISU NIP";
        break;
      case 178:
        des = "BRAK TRYBU SERWIS.";
        break;
      case 179:
        des = "Błędny format numeru NIP";
        break;
      case 180:
        des = "BŁĘDNY FORMAT NU";
        break;
      case 181:
        des = "ZA DUŻO ZEROWAŃ RAM";
        break;
      case 182:
        des = "Raport niefiskalny źle rozpoczęty (już rozpoczety lub jeszcze nie rozpoczęty";
        break;
      case 183:
        des = "Raport nierozpoczety";
        break;
      case 184:
        des = "SEKTOR POMP ZAKOŃCZ.";
        break;
      case 185:
        des = "NIE ZNALEZIONO REK.";
        break;
      case 186:
        des = "BŁĄD NUMERU RAPORTU";
        break;
      case 187:
        des = "BŁĄD PARAM. TRANS.";
        break;
      case 188:
        des = "Za długa linia nagówka";
        break;
      case 189:
        des = "Błąd parametru: nazwa zmiany";
        break;
      case 190:
        des = "Błąd parametru: nazwa kasjera";
        break;
      case 191:
        des = "Błąd parametru: numer kasy";
        break;
      case 192:
        des = "ZŁA SEKWENCJA DAT";
        break;
      case 193:
        des = "CENA LUB ILOŚĆ = 0";
        break;
      case 194:
        des = "PRZEKR. MAX KW. PAR.";
        break;
      case 195:
        des = "NIEAKTYWNA ST. PTU";
        break;
      case 196:
        des = "BŁĄD ILOŚCI OPAKOWAŃ";
        break;
      case 197:
        des = "BŁĄD CENY OPAKOWANIA";
        break;
      case 198:
        des = "ZA DŁUGI TEKST";
        break;
      case 199:
        des = "Błędny numer opakowania";
        break;
      case 200:
        des = "Transakcja już rozpoczeta";
        break;
      case 201:
        des = "BRAK NAGŁÓWKA";
        break;
      case 202:
        des = "Przekroczono max. liczbę pozycji paragonu";
        break;
      case 203:
        des = "Zbyt wiele opakowań";
        break;
      case 204:
        des = "Transakcja nierozpoczęta";
        break;
      case 205:
        des = "Błąd parametru brutto";
        break;
      case 206:
        des = "BŁĄD STAWKI PTU";
        break;
      case 207:
        des = "Błąd kwoty: WPŁATA";
        break;
      case 208:
        des = "BŁĄD KWOTY RESZTA";
        break;
      case 209:
        des = "Błąd kwoty TOTAL";
        break;
      case 210:
        des = "Nieaktywne stawki PTU";
        break;
      case 211:
        des = "ZA DUŻA WYPŁATA";
        break;
      case 212:
        des = "TRYB FISKALNY";
        break;
      case 213:
        des = "WYŚWIETLACZ ODŁ.";
        break;
      case 214:
        des = "FMEM ODŁĄCZONA";
        break;
      case 215:
        des = "MECH.DR. ODŁĄCZONY";
        break;
      case 216:
        des = "Zapełniona baza towarowa. Sprzedaż nowych towarów niemożliwa";
        break;
      case 217:
        des = "Towar zablokowany. Sprzedaż tego towaru niemożliwa";
        break;
      case 218:
        des = "Przekroczono dopuszczalną liczbę towarów zablokowanych = 50";
        break;
      case 219:
        des = "Operacja storno niemożliwa";
        break;
      case 220:
        des = "Wymagana sekwencja transakcji opakowań";
        break;
      case 221:
        des = "BRAK TRANSAKCJI";
        break;
      case 222:
        des = "BŁĘDNY NUM. REK. FM";
        break;
      case 223:
        des = "BŁĘDNA DATA RAPORTU";
        break;
      case 224:
        des = "Błąd numeru formy płatnosci";
        break;
      case 225:
        des = "Transakcja tylko z opakowaniami";
        break;
      case 226:
        des = "Faktura nierozpoczeta";
        break;
      case 227:
        des = "Faktura już rozpoczęta";
        break;
      case 228:
        des = "NIEZGODNOŚĆ PARAM.";
        break;
      case 229:
        des = "Błąd parametru";
        break;
      case 230:
        des = "Nieprawidłowa lub zbyt długa nazwa PLU";
        break;
      case 231:
        des = "Niewłaściwa wartość stawki PTU";
        break;
      case 232:
        des = "Błąd kwoty: BRUTTO";
        break;
      case 233:
        des = "Błąd parametru: typ rabatu (dopłaty)";
        break;
      case 234:
        des = "Błąd parametru: wartość rabatu (dopłaty)";
        break;
      case 235:
        des = "Błąd parametru: flaga storno";
        break;
      case 236:
        des = "Zbyt duża wartość liczbowa";
        break;
      case 237:
        des = "Błąd parametru";
        break;
      case 238:
        des = "Operacja niedozwolona";
        break;
      case 239:
        des = "ZMIANA PAM.FISK.";
        break;
      case 240:
        des = "ZA DŁUGI NUM.SYS.";
        break;
      case 241:
        des = "Niewłaściwa funkcja";
        break;
      case 242:
        des = "PONOWNA OPERACJA";
        break;
      case 243:
        des = "Niewłaściwa sekwencja";
        break;
      case 244:
        des = "BŁĄD NUMERU FAKTURY";
        break;
      case 245:
        des = "NUMER FAKTURY OK";
        break;
      case 246:
        des = "Drukarka w stanie tylko do odczytu";
        break;
      case 247:
        des = "CZAS TRANS. > 20 min";
        break;
      case 248:
        des = "BŁĄD RAP. ROZLICZ.";
        break;
      case 249:
        des = "Zbyt duża wartość kwoty";
        break;
      case 250:
        des = "Przekroczono liczbę zapisów";
        break;
      case 251:
        des = "DATA PRZED FISKALIZ.";
        break;
      case 252:
        des = "Błąd parametru: typ transakcji";
        break;
      case 253:
        des = "Storno opakowań niemożliwe";
        break;
      case 254:
        des = "ZA DUŻO KOPII FAKT.";
        break;
      default:
        des = "Nieznany kod błędu: " + errCode;
        break;
    }
    return new TFPErrorDescription(errType, errCode, des);
  }

  /**
   * In simulate mode the line is skipped without sending any packet. Otherwise it goes to
   * printRecItemLocal as a sale.
   */
  @Override
  public void printRecItem(IFPTransactionId id, String name, String att,
          IFPVatRate vat, INumber units, INumber price, IFPDiscount discount) throws EFiscalPrinterException {

    if (id != null && ((TTransactionId) id).simulateMode) {
      return;
    }
    debugIt("", "### SPRZEDAZ TOW.: " + units + "szt. x " + price + "zl. " +
            "= " + units.multiply(price), 1);
    printRecItemLocal(id, name, att, vat, units, price, discount, false);
  }

  /**
   * Takes the same path as printRecItem but sets the storno flag, so the printer gets "1" in the
   * storno field.
   */
  @Override
  public void stornoRecItem(IFPTransactionId id, String name, String att,
          IFPVatRate vat, INumber units, INumber price, IFPDiscount discount) throws EFiscalPrinterException {
    if (id != null && ((TTransactionId) id).simulateMode) {
      return;
    }
    debugIt("", "### STORNO TOW.: " + units + "szt. x " + price + "zl. " +
            "= " + units.multiply(price), 1);
    printRecItemLocal(id, name, att, vat, units, price, discount, true);
  }

  /**
   * Builds one "%c" item packet with eleven fields: name, quantity to three decimals, unit code,
   * rate slot, price, value, discount type, discount amount, an empty field, the storno flag and
   * another empty field. formatItemName fits the name to 25 characters before it is recoded.
   * Printer errors throw as LINE_ERROR.
   */
  protected void printRecItemLocal(IFPTransactionId id, String name, String att,
          IFPVatRate vat, INumber units, INumber price,
          IFPDiscount discount, boolean storn) throws EFiscalPrinterException {
    int lenPar;
    INumber wartosc, cena;
    int typJednostki;
    int typStawki;

    throwBadReceiptId(id);

    lenPar = 25;

    name = convertPl(formatItemName(name, vat, 1, lenPar, ' '));

    int rabatTyp;
    INumber rabatWart;

    // In line-discount mode the price is sent unchanged and the value is price times quantity
    // rounded to two places. The discount goes in its own fields: a rate as type 2, an amount as
    // type 1, and anything else as type 0 with zero. discount must therefore be non-null here.
    if (cfgPrintLineDiscount) {
      cena = price;
      wartosc = price.multiply(units).round(2);
      switch (discount.getType()) {
        case RATE:
          rabatTyp = 2;
          rabatWart = discount.getValue();
          break;
        case VALUE:
          rabatTyp = 1;
          rabatWart = discount.getValue();
          break;
        default:
          rabatTyp = 0;
          rabatWart = TNumbersFactory.ZERO;
          break;
      }
    } else {
      // Otherwise calculateItemValue has already put the discount into the value, and the price is
      // derived back from it, rounded to two places. A value of 10.00 for 3 units gives a price of
      // 3.33, and no discount fields are sent.
      wartosc = calculateItemValue(units, price, discount, getRecItemRoundupMethod());
      cena = wartosc.divideStd(units, 2);
      rabatTyp = 0;
      rabatWart = TNumbersFactory.ZERO;
    }


    typJednostki = getUnitNo(att);
    // Throws before anything is sent when the rate is not in the printer's table.
    typStawki = getVatNo(vat);

    String strRegal = "";
    String strNewLine = "";

    String strStorno = storn ? "1" : "0";

    sendAndReceive(createPacket("%c",
            name,
            units.toStringFormatted("0.000"),
            String.valueOf(typJednostki),
            String.valueOf(typStawki),
            cena.toStringFormatted("0.00"),
            wartosc.toStringFormatted("0.00"),
            String.valueOf(rabatTyp),
            rabatWart.toStringFormatted("0.00"),
            strRegal,
            strStorno,
            strNewLine), FPErrorType.LINE_ERROR);
  }

  /**
   * Normalizes a unit text by turning dots and commas into spaces, trimming and lowercasing it,
   * then folds spelled-out aliases to short forms. It maps szt, l, t, kg, g and m to codes 1 to 6,
   * and anything else to 0. For example, "Kg." becomes "kg" and gives 4, while "litry" becomes "l"
   * and gives 2. strUnit must not be null.
   */
  private int getUnitNo(String strUnit) {
    String unit = (new String(strUnit)).replace('.', ' ').replace(',', ' ').trim().toLowerCase();
    if (unit.equals("litr") || unit.equals("litry") || unit.equals("litrów") || unit.equals("ltr")) {
      unit = "l";
    } else if (unit.equals("kilo") || unit.equals("kilogram")) {
      unit = "kg";
    } else if (unit.equals("gram") || unit.equals("gr") || unit.equals("gramy")) {
      unit = "g";
    } else if (unit.equals("mtr") || unit.equals("metry")) {
      unit = "m";
    } else if (unit.equals("ton") || unit.equals("tony")) {
      unit = "t";
    }

    if (unit.equals("szt")) {
      return (int) 1;
    } else if (unit.equals("l")) {
      return (int) 2;
    } else if (unit.equals("t")) {
      return (int) 3;
    } else if (unit.equals("kg")) {
      return (int) 4;
    } else if (unit.equals("g")) {
      return (int) 5;
    } else if (unit.equals("m")) {
      return (int) 6;
    }
    return (int) 0;
  }

  /**
   * A negative quantity marks the package as incoming. The printer always gets the absolute
   * quantity; the sign only picks the direction flag.
   */
  @Override
  public void printRecPackage(IFPTransactionId id, String name, INumber units, INumber price, IFPDiscount discount) throws EFiscalPrinterException {
    if (id != null && ((TTransactionId) id).simulateMode) {
      return;
    }
    throwBadReceiptId(id);

    printRecPackageLocal(name, units.abs(), price, (units.signum() == -1));
  }

  /**
   * Storno sets incomingPackage to the opposite of what printRecPackage would: a negative quantity
   * is sent with direction "2", and a zero or positive one with "1".
   */
  @Override
  public void stornoRecPackage(IFPTransactionId id, String name, INumber units, INumber price) throws EFiscalPrinterException {
    if (id != null && ((TTransactionId) id).simulateMode) {
      return;
    }
    throwBadReceiptId(id);
    printRecPackageLocal(name, units.abs(), price, !(units.signum() == -1));
  }

  /**
   * Sends "%d" with a running package number, quantity and price to two decimals, and value as
   * quantity times price rounded to two places. It adds direction "1" when incomingPackage is set,
   * "2" otherwise, and a final "0". The package number comes from openedReceiptId, not from the
   * caller's id, and increments after each use, so a receipt's packages are numbered 1, 2, 3 in
   * call order.
   */
  protected void printRecPackageLocal(String name, INumber units, INumber price,
          boolean incomingPackage) throws EFiscalPrinterException {
    INumber wartosc;
    int nrOpak;

    wartosc = units.multiply(price).round(2);
    nrOpak = ((TTransactionId) openedReceiptId).packageNo++;

    String strCenaZaZwrot = "0";

    sendAndReceive(createPacket("%d",
            String.valueOf(nrOpak),
            units.toStringFormatted("0.00"),
            price.toStringFormatted("0.00"),
            wartosc.toStringFormatted("0.00"),
            (incomingPackage ? "1" : "2"),
            strCenaZaZwrot), FPErrorType.LINE_ERROR);
  }

  /**
   * Finishes a receipt. The id is checked first, and a simulate-mode receipt is then simply
   * forgotten without any packet. A package transaction ends with "%i" carrying only the cash
   * amount. Any other receipt sends its payment packets and then "%f" with the total, cash,
   * receipt discount and five empty fields. openedReceiptId is cleared only after the final packet
   * succeeds, so on failure it is left for beginFiscalReceipt to reconcile.
   */
  @Override
  public void endFiscalReceipt(IFPTransactionId id, INumber totalCashInCurrency,
          IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] exInfos) throws EFiscalPrinterException {
    INumber rabatWart;
    int rabatTyp;

    throwBadReceiptId(id);

    if (id != null && ((TTransactionId) id).simulateMode) {
      openedReceiptId = null;
      return;
    }

    INumber totalTrn = totalCashInCurrency;
    INumber cashValue = getCashPayment(payments);

    if (((TTransactionId) id).packTrn) {
      sendAndReceive(createPacket("%i", cashValue.toStringFormatted("0.00")), FPErrorType.TRANSACTION_ERROR);
      debugIt("", "### Zakonczono poprawnie", 0);
      openedReceiptId = null;
    } else {

      // Receipt-level discounts use type 1 for a rate and 3 for an amount, unlike the 2 and 1 used
      // on item lines.
      switch (discount.getType()) {
        case RATE:
          rabatTyp = 1;
          rabatWart = discount.getValue();
          break;
        case VALUE:
          rabatTyp = 3;
          rabatWart = discount.getValue();
          break;
        default:
          rabatTyp = 0;
          rabatWart = TNumbersFactory.ZERO;
          break;
      }

      String p5 = "";
      String p6 = "";
      String p7 = "";
      String p8 = "";
      String p9 = "";

      String p1 = totalTrn.toStringFormatted("0.00");
      String p2 = cashValue.toStringFormatted("0.00");
      String p3 = String.valueOf(rabatTyp);
      String p4 = rabatWart.toStringFormatted("0.00");

      // The "%f" frame is built before the payment frames, so it takes the earlier sequence number
      // even though it is sent last.
      String ramka = createPacket("%f", p1, p2, p3, p4, p5, p6, p7, p8, p9);

      sendPayments(payments);
      sendAdditionalLines(exInfos);

      sendAndReceive(ramka, FPErrorType.TRANSACTION_ERROR);
      debugIt("", "### Zakonczono poprawnie", 0);
      openedReceiptId = null;
    }
  }

  /**
   * For each payment in the default currency, sends card and credit both as form 1, check as 2,
   * coupon as 3, money transfer as 4 and residual as 7. Cash is not sent here; it goes in the
   * closing packet. Payments in other currencies produce no packets.
   */
  protected void sendPayments(IFPPayment[] payments) throws EFiscalPrinterException {

    for (IFPPayment payment : payments) {
      if (payment.isDefaultCurrency()) {
        sendPayment(1, payment.getCard());
        sendPayment(1, payment.getCredit());
        sendPayment(2, payment.getCheck());
        sendPayment(3, payment.getCoupon());
        sendPayment(4, payment.getMoneyTransfer());
        sendPayment(7, payment.getResidual());
      }
    }

    for (IFPPayment payment : payments) {
      if (payment.isDefaultCurrency()) {
      }
    }
  }

  /**
   * Skips zero amounts, so a cash-only payment sends nothing here. Otherwise it sends "%g" with
   * the form number and the amount to two decimals.
   */
  protected void sendPayment(int formaPlatnosci, INumber value) throws EFiscalPrinterException {
    if (value.isZero()) {
      return;
    }
    sendAndReceive(createPacket("%g",
            String.valueOf(formaPlatnosci), value.toStringFormatted("0.00")),
            FPErrorType.OPERATION_NOT_POSSIBLE);
  }

  /**
   * Sums the cash from every payment, whatever its currency flag; an empty array gives zero.
   */
  private INumber getCashPayment(IFPPayment[] payments) throws EFiscalPrinterException {
    INumber c = TNumbersFactory.ZERO;
    for (IFPPayment payment : payments) {
      c = c.add(payment.getCash());
    }
    return c;
  }

  /**
   * Returns without sending anything, so extra receipt information is not printed here.
   */
  protected void sendAdditionalLines(IFPTransactionExtInfo[] exInfos) {
    return;
  }

  /**
   * Refuses to cancel when the printer counter is exactly one past the number stored when the
   * receipt began: stored 41 with a current counter of 42 throws, while 41 and 41 goes ahead.
   * Otherwise it sends the cancel packet and forgets the receipt. With no receipt open, it cancels
   * without this check.
   */
  @Override
  public void cancelReceipt() throws EFiscalPrinterException {

    if (openedReceiptId != null) {
      readStatus();
      if (((TTransactionId) openedReceiptId).dfParNum == (status.counterReceipts - 1)) {
        debugIt("", "### próba anulacji na drukarce paragonu wczesniej wydrukowanego", 0);
        throw new EFiscalPrinterException("Tego paragonu nie można już anulować. Został już poprawnie wydrukowany na drukarce. Ten paragon należy ZAPISAĆ.",
                getErrorDescription(FPErrorType.TRANSACTION_ERROR, 0));
      }
    }
    sendCancelReceipt();
    openedReceiptId = null;
  }

  /**
   * Sends "%e" with the cashier name cut to 10 characters and recoded, or "." when no operator has
   * been remembered, plus the register number trimmed and cut to 3 characters.
   */
  private void sendCancelReceipt() throws EFiscalPrinterException {
    String sumaKontrolna;

    if (operator != null) {
      sumaKontrolna = convertPl(TTools.strMax(formatCashierName(operator), 10));
    } else {
      sumaKontrolna = ".";
    }

    String nrKasy = TTools.strMax(ecrNumber.trim(), 3);

    sendAndReceive(createPacket("%e", sumaKontrolna, nrKasy), FPErrorType.OPERATION_NOT_POSSIBLE);
  }

  /**
   * Sends ")c" with the amount to two decimals and a fixed "0.00"; the operator and descriptive
   * arguments are not used.
   */
  @Override
  public void cashIn(IFPOperator operator, String cashierIdentProp, INumber cashValue,
          String paymentDescriptionProp, String serviceNumberProp) throws EFiscalPrinterException {

    String p1 = cashValue.toStringFormatted("0.00");
    String p2 = "0.00";
    sendAndReceive(createPacket(")c", p1, p2), FPErrorType.OPERATION_NOT_POSSIBLE);
  }

  /**
   * Works like cashIn but uses order ")d".
   */
  @Override
  public void cashOut(IFPOperator operator, String cashierIdentProp, INumber cashValue,
          String paymentDescriptionProp, String serviceNumberProp) throws EFiscalPrinterException {

    String p1 = cashValue.toStringFormatted("0.00");
    String p2 = "0.00";
    sendAndReceive(createPacket(")d", p1, p2), FPErrorType.OPERATION_NOT_POSSIBLE);
  }

  /**
   * Uses only the value of the entry that getDefaultPayment picks.
   */
  @Override
  public void cashIn(IFPOperator operator, String cashierIdentProp,
          String paymentDescriptionProp, String serviceNumberProp,
          IFPCurrencyPayment[] cashValue) throws EFiscalPrinterException {
    cashIn(operator, cashierIdentProp, getDefaultPayment(cashValue).getValue(),
            paymentDescriptionProp, serviceNumberProp);
  }

  @Override
  public void cashOut(IFPOperator operator, String cashierIdentProp,
          String paymentDescriptionProp, String serviceNumberProp,
          IFPCurrencyPayment[] cashValue) throws EFiscalPrinterException {

    cashOut(operator, cashierIdentProp, getDefaultPayment(cashValue).getValue(),
            paymentDescriptionProp, serviceNumberProp);
  }

  /**
   * Does nothing on this printer.
   */
  @Override
  public void displayMessage(String message, boolean withControl) throws EFiscalPrinterException {
  }

  /**
   * Sends "+c" with "0" through the overload that does not raise ordinary printer error codes.
   * Anything it does throw is logged as a warning and never reaches the caller.
   */
  @Override
  public void openDrawer() {
    try {
      sendAndReceive(createPacket("+c", "0"));
    } catch (EFiscalPrinterException ex) {
      locEventJournal.logEvent(Level.WARNING, ex.getMessage(), ex);
    }
  }

  /**
   * Sends five "+f" packets per requested line, so 2 lines give 10 packets, and a count of zero or
   * less gives none. The first failure is logged and ends the loop, so the remaining packets are
   * not sent.
   */
  @Override
  public void paperFeed(int lineCount) throws EFiscalPrinterException {
    try {
      for (int i = 0; i < lineCount * 5; i++) {
        sendAndReceive(createPacket("+f"));
      }
    } catch (EFiscalPrinterException ex) {
      locEventJournal.logEvent(Level.WARNING, ex.getMessage(), ex);
    }
  }

  /**
   * Sends ")h" with "0" and throws on a printer error; the arguments are not used.
   */
  @Override
  public void operatorLogOff(IFPOperator operator, String cashRegNo) throws EFiscalPrinterException {

    String p1 = "0";
    sendAndReceive(createPacket(")h", p1), FPErrorType.OPERATION_NOT_POSSIBLE);

  }

  /**
   * First sends ")h" with "0" without checking its printer error code. It then sends ")f" with the
   * cashier name cut to 10 characters, the register number cut to 3, the fixed text "bez nazwy"
   * and "0".
   */
  @Override
  public void operatorLogOn(IFPOperator operator, String cashRegNo) throws EFiscalPrinterException {

    String p1 = "0";
    sendAndReceive(createPacket(")h", p1));

    String p2 = convertPl(formatCashierName(operator));
    p2 = TTools.strMax(p2, 10);

    String p3 = TTools.strMax(cashRegNo, 3);

    String p4 = "bez nazwy";

    String p5 = "0";
    sendAndReceive(createPacket(")f", p2, p3, p4, p5), FPErrorType.OPERATION_NOT_POSSIBLE);

  }

  /**
   * Sends ")b" with "1", "kasjera", the cashier name and the register number, each cut and
   * recoded, and allows 6000 ms for the reply.
   */
  @Override
  public void printCustomReport(IFPCustomShiftReportDef prm)
          throws EFiscalPrinterException {
    String p1 = "1";

    String p2 = "kasjera";

    String p3 = convertPl(TTools.strMax(formatCashierName(prm.getOperator()), 10));

    String p4 = convertPl(TTools.strMax(prm.getECRNumber(), 3));

    sendAndReceive(createPacket(")b", p1, p2, p3, p4), FPErrorType.OPERATION_NOT_POSSIBLE, 6000);
    return;
  }

  /**
   * Sends ")a" with "0", the year of now modulo 100 as two digits, and the month and day unpadded,
   * allowing 15000 ms. It then corrects the printer clock; a failure there is only logged, so the
   * report call still succeeds.
   */
  @Override
  public void printDailyReport() throws EFiscalPrinterException {
    IDateTime now = TDateTimeFactory.createDateTime();

    String p1 = "0";

    String p2 = String.format("%02d", now.getYear() % 100);

    String p3 = String.valueOf(now.getMonth());
    String p4 = String.valueOf(now.getDay());

    sendAndReceive(createPacket(")a", p1, p2, p3, p4), FPErrorType.OPERATION_NOT_POSSIBLE, 15000);

    try {
      correctPrinterClock(true);
    } catch (EFiscalPrinterException ex) {
      locEventJournal.logEvent(Level.WARNING, "Nie powiodła się korekta czasu na drukarce. " + ex.getMessage());
    }

  }

  /**
   * Dates are sent start first, then end, each as year modulo 100, month and day without zero
   * padding. A year ending in 05 goes as "5", unlike the padded year in printDailyReport. A FULL
   * report uses order "'d" and every other type uses "'g", allowing 60000 ms.
   */
  @Override
  public void printPeriodicReport(IDateTime start, IDateTime end, FPPeriodicReportType type) throws EFiscalPrinterException {
    String p1 = String.valueOf(start.getYear() % 100);
    String p2 = String.valueOf(start.getMonth());
    String p3 = String.valueOf(start.getDay());

    String p4 = String.valueOf(end.getYear() % 100);
    String p5 = String.valueOf(end.getMonth());
    String p6 = String.valueOf(end.getDay());

    String order;

    if (type == FPPeriodicReportType.FULL) {
      order = "'d";
    } else {
      order = "'g";
    }
    sendAndReceive(createPacket(order, p1, p2, p3, p4, p5, p6), FPErrorType.OPERATION_NOT_POSSIBLE, 60000);

  }

  @Override
  public void printSubTotal() throws EFiscalPrinterException {
  }

  /**
   * Sends "+b" with "1" and throws on a printer error.
   */
  @Override
  public void printTotalCash() throws EFiscalPrinterException {
    String p1 = "1";
    sendAndReceive(createPacket("+b", p1), FPErrorType.OPERATION_NOT_POSSIBLE);
  }

  /**
   * Card payment printouts are not supported; each of these RT methods always throws.
   */
  @Override
  public void printRTAP(ICardPaymentPrinter.IEFTPrintableData eftData) throws ECardPaymentPrinterException {
    throw new ECardPaymentPrinterException("Drukarka Shamal nie obsługuje wydruków kart płatniczych.");
  }

  @Override
  public void printRTAS(ICardPaymentPrinter.IEFTPrintableData eftData) throws ECardPaymentPrinterException {
    throw new ECardPaymentPrinterException("Drukarka Shamal nie obsługuje wydruków kart płatniczych.");
  }

  @Override
  public void printRTC(ICardPaymentPrinter.IEFTPrintableData eftData) throws ECardPaymentPrinterException {
    throw new ECardPaymentPrinterException("Drukarka Shamal nie obsługuje wydruków kart płatniczych.");
  }

  @Override
  public void printRTD(ICardPaymentPrinter.IEFTPrintableData eftData) throws ECardPaymentPrinterException {
    throw new ECardPaymentPrinterException("Drukarka Shamal nie obsługuje wydruków kart płatniczych.");
  }

  @Override
  public void printRTE(ICardPaymentPrinter.IEFTPrintableData eftData) throws ECardPaymentPrinterException {
    throw new ECardPaymentPrinterException("Drukarka Shamal nie obsługuje wydruków kart płatniczych.");
  }

  @Override
  public boolean isDepositAsOnlyItemAllowed() {
    return false;
  }

  @Override
  public boolean isAdditionalDiscountAllowed() {
    return false;
  }

  /**
   * Bill and prepaid printouts are also unsupported and always throw.
   */
  @Override
  public void printBill(IBillPrintableData data, boolean payment) throws EPrepaidPrinterException {
    throw new EPrepaidPrinterException("Drukarka Shamal nie obsługuje wydruków pokwitowań rachunków.");
  }

  @Override
  public void printPrepaid(IPrepaidPrintableData data, boolean terminal) throws EPrepaidPrinterException {
    throw new EPrepaidPrinterException("Drukarka Shamal nie obsługuje wydruków doładowań.");
  }

  /**
   * Reads the port name and creates the serial port object; if either fails, the whole
   * configuration fails. The AddLine parameters and PrintLineDiscount are optional, and a missing
   * one keeps its current value. PrintLineDiscount is true for "Y" or "T" in any case, and false
   * for any other value.
   */
  @Override
  public void setParams(IFPParams cparam) throws EFiscalPrinterConfigException {
    String strBuff;

    cfgPortName = cparam.getParam("Port");
    try {
      port = TFiscalPrinterFactory.createSerialPort(cparam.getSerialPortLibPath());
    } catch (ESerialPortException ex) {
      throw new EFiscalPrinterConfigException(
              "Błąd utworzenia obiektu obsługi portu szeregowego", ex);
    }

    try {
      cfgDodLinia1 = cparam.getParam("AddLine1");
    } catch (EFiscalPrinterConfigException ex) {
    }
    try {
      cfgDodLinia2 = cparam.getParam("AddLine2");
    } catch (EFiscalPrinterConfigException ex) {
    }
    try {
      cfgDodLinia3 = cparam.getParam("AddLine3");
    } catch (EFiscalPrinterConfigException ex) {
    }
    try {
      strBuff = cparam.getParam("PrintLineDiscount");
      cfgPrintLineDiscount = strBuff.equalsIgnoreCase("Y") || strBuff.equalsIgnoreCase("T");
    } catch (EFiscalPrinterConfigException ex) {
    }
  }

  @Override
  public boolean isPackageFractionalQuantityAllowed() {
    return true;
  }

  @Override
  public void printCashStatusReport(IFPCustomShiftReportDef prm)
          throws EFiscalPrinterException {
    printCustomReport(prm);
  }

  /**
   * Replaces ESC and CR characters with readable markers before logging, so a frame shows as text
   * such as <ESC>P*k01<CR>.
   */
  @Override
  protected void debugIt(String prefix, String msg, int level) {
    super.debugIt(prefix, new String(msg).replaceAll("\u001b", "<ESC>").replaceAll("\r", "<CR>"),
            level);
  }

  /**
   * Closes the port if the object is collected while still connected.
   */
  @Override
  protected void finalize() {
    closeConnection();
  }

  /**
   * Parsed reply frame. The constructor checks for a minimum length of 13, an ESC and 'P' start
   * and an ESC and backslash end, and throws IO_ERROR with the message of the last check that
   * failed. The order id comes from characters 2 and 3, the sequence number from characters 4 and
   * 5 read as hex, and the error number and parameters from CR-separated words.
   */
  private class TResponse {

    final int errorNo;
    final int seqNo;
    final String orderId;
    final ArrayList<String> params = new ArrayList<>();

    TResponse(String rsps) throws EFiscalPrinterException {
      String errVal = "";
      if (rsps.length() < 13) {
        errVal = "Zbyt któtki pakiet odpowiedzi odebrany z drukarki";
      }
      if (rsps.charAt(0) != (char) 0x1b) {
        errVal = "Nieprawidłowy pakiet ([0] != ESC)";
      }
      if (rsps.charAt(1) != 'P') {
        errVal = "Nieprawidłowy pakiet ([1] != 'P')";
      }

      if (rsps.charAt(rsps.length() - 2) != (char) 0x1b) {
        errVal = "Nieprawidłowy pakiet ([last-1] != ESC)";
      }
      if (rsps.charAt(rsps.length() - 1) != '\\') {
        errVal = "Nieprawidłowy pakiet ([last] != \\)";
      }

      if (errVal.length() != 0) {
        throw new EFiscalPrinterException(errVal, getErrorDescription(FPErrorType.IO_ERROR, 0));
      }

      try {
        orderId = rsps.substring(2, 4);
        seqNo = Integer.valueOf(rsps.substring(4, 6), 16);
        // The error number is parsed as decimal, while the sequence number above is read as hex.
        errorNo = Integer.valueOf(TTools.selectWord(rsps, 1, "\r"));
        
        // Three words of the count are not parameters. The first parameter is the word right after
        // the error number, and the loop stores the parameters in order.
        int nPar = TTools.countWords(rsps, "\r") - 3;
        if (nPar > 0) {
          for (int i = 0; i < nPar; i++) {
            params.add(TTools.selectWord(rsps, i + 2, "\r"));
          }
        }
      } catch (NumberFormatException e) {
        throw new EFiscalPrinterException("Nieprawidłowa wartość w pakiecie oderanym z drukarki",
                getErrorDescription(FPErrorType.IO_ERROR, 0), e);
      }
    }

    /**
     * Debug text listing the order, the sequence number in hex, the error code and the numbered
     * parameters from PAR01.
     */
    @Override
    public String toString() {
      String s = String.format("ORD=%s SEQ=%X ERR=%d\n", orderId, seqNo, errorNo);
      StringBuilder sb = new StringBuilder();
      sb.append(s);
      for (int i = 0; i < params.size(); i++) {
        sb.append(String.format("PAR%02d = %s\n", i + 1, params.get(i)));
      }

      return sb.toString();
    }
  }

  /**
   * Wraps a "*k" reply by parsing its first parameter as a decimal integer and viewing it as bits:
   * bit 1, named TRN, means an open transaction, and bit 9, named PE, means paper empty. A
   * non-numeric parameter throws EFiscalPrinterException.
   */
  private class TStatusK {

    private final TResponse status;
    private final TBitSet bitset21;

    TStatusK(TResponse respK) throws EFiscalPrinterException {
      status = respK;
      try {
        int bit21 = Integer.valueOf(status.params.get(0));
        bitset21 = new TBitSet(bit21);
        bitset21.setName(1, "TRN");
        bitset21.setName(9, "PE");
      } catch (NumberFormatException ex) {
        throw new EFiscalPrinterException("Błąd parametru numerycznego", ex);
      }
    }

    boolean isInTransaction() {
      return bitset21.get(1);
    }

    boolean isPaperEmpty() {
      return bitset21.get(9);
    }

    @Override
    public String toString() {
      return bitset21.toString();
    }
  }

  /**
   * Parsed "*c" reply, laid out by parameter index. 0 to 6 are tot, 7 to 13 totFV, 14 to 20 the
   * rate slots, 21 totalCashPLN, 22 totalCashEUR and 23 the fiscal flag. 24 is the receipt
   * counter, 25 counterFV, 26 the unique number, 27 the euro flag, 28 eurChangeFactor, 29
   * serviceRemains, 30 codepage and 31 productChangesCount. Flags are true only for the text "1".
   */
  private class TStatusC {

    final INumber[] tot;
    final INumber[] totFV;
    final INumber[] ptu;
    final INumber totalCashPLN;
    final INumber totalCashEUR;
    final boolean fiscalMode;
    final int counterReceipts;
    final int counterFV;
    final String uniqueNo;
    final boolean eurMode;
    final INumber eurChangeFactor;
    final int serviceRemains;
    final int codepage;
    final int productChangesCount;
    private final TResponse statusC;

    TStatusC(TResponse respC) throws EFiscalPrinterException {
      int numOfFields = 29;
      if (respC.params.size() < numOfFields) {
        throw new EFiscalPrinterException("Nieprawidłowy format pakietu *C");
      }
      statusC = respC;
      try {
        tot = new INumber[7];
        for (int i = 0; i < tot.length; i++) {
          tot[i] = TNumbersFactory.createNumber(statusC.params.get(i));
        }

        totFV = new INumber[7];
        for (int i = 0; i < totFV.length; i++) {
          totFV[i] = TNumbersFactory.createNumber(statusC.params.get(i + 7));
        }

        ptu = new INumber[7];
        for (int i = 0; i < ptu.length; i++) {
          ptu[i] = TNumbersFactory.createNumber(statusC.params.get(i + 14));
        }

        totalCashPLN = TNumbersFactory.createNumber(statusC.params.get(21));
        totalCashEUR = TNumbersFactory.createNumber(statusC.params.get(22));
        fiscalMode = statusC.params.get(23).equals("1");
        counterReceipts = Integer.valueOf(statusC.params.get(24));
        counterFV = Integer.valueOf(statusC.params.get(25));
        uniqueNo = statusC.params.get(26);
        eurMode = statusC.params.get(27).equals("1");
        eurChangeFactor = TNumbersFactory.createNumber(statusC.params.get(28));
        serviceRemains = Integer.valueOf(statusC.params.get(29));
        codepage = Integer.valueOf(statusC.params.get(30));
        productChangesCount = Integer.valueOf(statusC.params.get(31));
      } catch (NumberFormatException e) {
        throw new EFiscalPrinterException("Błąd parametru numerycznego", e);
      }
    }
  }

  /**
   * Receipt handle returned by beginFiscalReceipt. It holds the system number and the printer
   * receipt counter at the receipt's start, whether it is a package transaction, and the next
   * package number. It also holds simulate mode, in which item, package and end calls send
   * nothing.
   */
  protected class TTransactionId implements IFPTransactionId {

    final String systemNo;
    final int dfParNum;
    final boolean packTrn;
    int packageNo;
    boolean simulateMode = false;

    TTransactionId(String systemNo, int paragonNumber, boolean packageTransaction) {
      this.systemNo = new String(systemNo);
      this.dfParNum = paragonNumber;
      this.packageNo = 1;
      this.packTrn = packageTransaction;
    }

    void resetReceipt() {
      this.packageNo = 1;
    }
  }

  /**
   * Extra item discounts are not supported; this always throws.
   */
  @Override
  public void printAddItemDiscount(IFPTransactionId id,
          IFPItemDiscount[] addDisAm, boolean podreza, boolean podsumowanie) throws EFiscalPrinterException {
    throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku dodatkowego rabatu w liniach");
  }

}
