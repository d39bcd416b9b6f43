/*
 * Adapts the IFiscalPrinter interface to a fiscal printer reached over a remote connection. Each
 * operation builds a request with TRemoteFPWorker.createUdr, usually adds a Params struct, sends
 * it with IFPRemoteConnection.sendAndReceive and checks the reply with isResultOK, turning
 * failures into the exception type the interface method declares. Until setParams supplies a real
 * connection, a placeholder connection makes every request fail. Capability queries ask the device
 * once and cache the answer, or a default after a failure. A receipt holds the connection lock
 * from beginFiscalReceipt until endFiscalReceipt or cancelReceipt, and callers only ever see
 * opaque transaction ids that are mapped to the device's integer ids.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.concurrent.ConcurrentHashMap;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Each instance owns one connection and one transaction-id map, and starts with the placeholder
 * connection. setParams must be called before any command can reach a device, and the capability
 * getters should not be called before it either, because their first answer is cached.
 */
class TRemoteFiscalPrinter implements IFiscalPrinter {
  
  /**
   * Connection used by every command. The constructor installs TInvalidConnection, and setParams
   * and setFiscalPrinterErrorMessageListener work on whatever this field holds at the time of the
   * call.
   */
  private IFPRemoteConnection locFpConnection;
  /**
   * Maps the opaque ids handed to callers to the integer receipt ids returned by the remote side.
   * An entry is added only by a successful beginFiscalReceipt and removed only by an
   * endFiscalReceipt whose reply passed the check. ConcurrentHashMap rejects null keys and values,
   * so looking up a null id throws NullPointerException instead of returning null.
   */
  private ConcurrentHashMap<IFPTransactionId, Integer> locTransIdMap;
  /**
   * Cached answer of getMaxLinesCount. The value 0 covers both a device that refused the query and
   * one that could not be reached.
   */
  private int locMaxLinesCount;
  /**
   * Set once getMaxLinesCount has asked the device, whether or not the query succeeded, so the
   * device is queried at most once per instance. The capability fields below follow the same
   * pattern: a Set flag records that the query ran, and the paired value holds the answer, or
   * false after any failure.
   */
  private boolean locMaxLinesCountSet;
  private boolean locIsPackageFractionalQuantityAllowedSet;
  private boolean locIsPackageFractionalQuantityAllowed;
  private boolean locIsCashCalculatedSet;
  private boolean locIsCashCalculated;
  private boolean locIsDepositAsOnlyItemAllowedSet;
  private boolean locIsDepositAsOnlyItemAllowed;
  private boolean locIsDepositInFirstLineAllowedSet;
  private boolean locIsDepositInFirstLineAllowed;
  private boolean locIsDepositReturnedInFirstLineAllowedSet;
  private boolean locIsDepositReturnedInFirstLineAllowed;
  /**
   * Rounding-method cache. DISCOUNT_IN_PRICE is the value before the query and also the value
   * after any failed or unrecognised answer.
   */
  private boolean locFPRecItemRoundupMethodSet;
  private FPRecItemRoundupMethod locFPRecItemRoundupMethod;
  /**
   * Receiver for printer messages that TLocFPMessageListener forwards. The bridge reads this field
   * when each message arrives, so the receiver can be set or changed after the bridge is
   * registered. While it is null, messages are answered with a refusal text instead of being
   * shown.
   */
  private IFiscalPrinterErrorMessageListener locErrMsgListener;
  
  
  /**
   * Every cache starts out marked as not yet queried, and no error listener is set.
   */
  public TRemoteFiscalPrinter(IEventJournal aEventJournal, IFiscalPrintersConfig aFPConfig) {
    this.locFpConnection = null;
    this.locTransIdMap = new ConcurrentHashMap<>();
    this.locMaxLinesCount = 0;
    this.locMaxLinesCountSet = false;
    this.locIsPackageFractionalQuantityAllowedSet = false;
    this.locIsPackageFractionalQuantityAllowed = false;
    this.locIsCashCalculatedSet = false;
    this.locIsCashCalculated = false;
    this.locIsDepositAsOnlyItemAllowedSet = false;
    this.locIsDepositAsOnlyItemAllowed = false;
    this.locIsDepositInFirstLineAllowedSet = false;
    this.locIsDepositInFirstLineAllowed = false;
    this.locIsDepositReturnedInFirstLineAllowedSet = false;
    this.locIsDepositReturnedInFirstLineAllowed = false;
    this.locFPRecItemRoundupMethodSet = false;
    this.locFPRecItemRoundupMethod = FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
    this.locErrMsgListener = null;
    
    // Installs the placeholder, so commands issued before setParams fail with a wrapped
    // ERemoteConnectionException rather than a NullPointerException.
    this.locFpConnection = new TInvalidConnection();
  }


  /**
   * Replaces the connection and registers a fresh message bridge on it. Cached capability answers
   * are not cleared here, so a getter that ran earlier against the placeholder keeps its cached
   * default after this call.
   */
  @Override
  public void setParams(IFPParams aFPParams) throws EFiscalPrinterConfigException {
    this.locFpConnection = aFPParams.getRemoteConnection();
    
    this.locFpConnection.setMessageListener(new TLocFPMessageListener());
    
  }


  /**
   * Sends the initialize command with no parameters. TRemoteFPWorker.generateException handles a
   * refused reply, and configuration or connection errors are rewrapped with the method name as a
   * message prefix. Most commands below follow this same send, check and wrap pattern.
   */
  @Override
  public void initialize() throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.initialize);
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::initialize(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::initialize(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Reads the DateTime field from the reply's Return struct. The value passes through
   * TDateTimeFactory.createDateTime twice: first built from the raw date, then wrapped into the
   * returned IDateTime.
   */
  @Override
  public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.getDeviceDateTime);
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
        
        // Reached only if generateException returns without throwing. It gives the method a throw
        // on this branch, so every path either returns a value or throws.
        throw new EFiscalPrinterException(
                "TRemoteFiscalPrinter::getDeviceDateTime(): " + 
                "Nie otrzymano daty i czasu drukarki " +
                "pomimo braku zgłoszonego błędu");
      }
      else {
        return TDateTimeFactory.createDateTime(
                TDateTimeFactory.createDateTime(
                LFPResponse
                        .getFieldStructValue("Return")
                        .getFieldDateValue("DateTime")));
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::getDeviceDateTime(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::getDeviceDateTime(): " + 
              e.getMessage(),
              e);
    }
    catch (UdrException e) {
      // UdrException comes from reading the Return struct and its DateTime field out of the reply.
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::getDeviceDateTime(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Asks the device only on the first call. A good reply stores MaxLinesCount from the Return
   * struct; a refused reply or a configuration, connection or field-reading error stores 0 instead
   * of throwing. Later calls return the cached number without contacting the device.
   */
  @Override
  public int getMaxLinesCount() {
    if (!this.locMaxLinesCountSet) {
      Object LLock = null;

      try{
        TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.getMaxLinesCount);
        
        UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
        
        if (TRemoteFPWorker.isResultOK(LFPResponse)) {
          this.locMaxLinesCount = 
                  LFPResponse.getFieldStructValue("Return").getFieldIntegerValue("MaxLinesCount").intValue();
        }
        else {
          this.locMaxLinesCount = 0;
        }
      }
      catch (EFiscalPrinterConfigException e) {
        this.locMaxLinesCount = 0;
      }
      catch (ERemoteConnectionException e) {
        this.locMaxLinesCount = 0;
      }
      catch (UdrException e) {
        this.locMaxLinesCount = 0;
      }
      
      // Marked as queried on every path, so a failure is never retried. For example, a call made
      // before setParams hits the placeholder, caches 0, and keeps returning 0 for the life of the
      // instance.
      this.locMaxLinesCountSet = true;
    }
    
    return this.locMaxLinesCount;
  }


  /**
   * Sends the caller's count unchanged as the integer LineCount inside Params; no range check is
   * made here.
   */
  @Override
  public void paperFeed(int aLinesCount) throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.paperFeed);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addIntegerValue("LineCount", new Integer(aLinesCount));
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::paperFeed(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::paperFeed(): " + 
              e.getMessage(),
              e);
    }
  }


  @Override
  public void freePrinter(boolean aFirstFlag, boolean aSecondFlag, String aText) {
    
  }
  

  /**
   * Maps the RoundupMethod text from the reply case-insensitively: InPrice gives
   * DISCOUNT_IN_PRICE, InValue1 gives DISCOUNT_IN_VALUE_1 and InValue2 gives DISCOUNT_IN_VALUE_2.
   * The result is cached after the first call, like the other capability getters.
   */
  @Override
  public FPRecItemRoundupMethod getRecItemRoundupMethod() {
    if (!this.locFPRecItemRoundupMethodSet) {
      Object LLock = null;

      try{
        TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.getRecItemRoundupMethod);
        
        UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
        
        if (TRemoteFPWorker.isResultOK(LFPResponse)) {
          String LMethodName = 
                  LFPResponse.getFieldStructValue("Return").getFieldStringValue("RoundupMethod");
    
    
          // compareToIgnoreCase returns 0 only for the same text ignoring case. So "invalue2"
          // matches the InValue2 branch, while " InValue2" with a leading space matches nothing
          // and falls through to the default.
          if (LMethodName.compareToIgnoreCase("InPrice") == 0) {
            this.locFPRecItemRoundupMethod = 
                    FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
          }
          else if (LMethodName.compareToIgnoreCase("InValue1") == 0) {
            this.locFPRecItemRoundupMethod = 
                    FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
          }
          else if (LMethodName.compareToIgnoreCase("InValue2") == 0) {
            this.locFPRecItemRoundupMethod = 
                    FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
          }
          else {
            // An unrecognised name, for example "InValue3", gets the same default as a failed
            // query.
            this.locFPRecItemRoundupMethod = 
                    FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
          }
        }
        else {
          // A refused reply also ends in DISCOUNT_IN_PRICE, so a caller cannot tell a real InPrice
          // answer from a failure.
          this.locFPRecItemRoundupMethod =
                  FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
        }
      }
      catch (EFiscalPrinterConfigException e){
        this.locFPRecItemRoundupMethod =
                FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
      }
      catch (ERemoteConnectionException e) {
        this.locFPRecItemRoundupMethod =
                FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
      }
      catch (UdrException e) {
        this.locFPRecItemRoundupMethod =
                FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
      }
      
      // Set on every path, so the device is asked about rounding at most once per instance.
      this.locFPRecItemRoundupMethodSet = true;
    }
    
    return this.locFPRecItemRoundupMethod;
  }


  /**
   * Cached query of the IsCashCalculated field of the Return struct. A refused reply, or any of
   * the three caught errors, caches false.
   */
  @Override
  public boolean isCashCalculated() {
    if (!this.locIsCashCalculatedSet) {
      Object LLock = null;

      try{
        TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.isCashCalculated);
        
        UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
        
        if (TRemoteFPWorker.isResultOK(LFPResponse)) {
          this.locIsCashCalculated =
                  LFPResponse.getFieldStructValue("Return").getFieldBooleanValue("IsCashCalculated").booleanValue();
        }
        else {
          this.locIsCashCalculated = false;
        }
      }
      catch (EFiscalPrinterConfigException e) {
        this.locIsCashCalculated = false;
      }
      catch (ERemoteConnectionException e) {
        this.locIsCashCalculated = false;
      }
      catch (UdrException e) {
        this.locIsCashCalculated = false;
      }
      
      this.locIsCashCalculatedSet = true;
    }
    
    return this.locIsCashCalculated;
  }


  /**
   * Cached query of IsPackageFractionalQuantityAllowed. Any failure caches false, which is the
   * restrictive answer.
   */
  @Override
  public boolean isPackageFractionalQuantityAllowed() {
    if (!this.locIsPackageFractionalQuantityAllowedSet) {
      Object LLock = null;

      try{
        TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.isPackageFractionalQuantityAllowed);
        
        UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
        
        if (TRemoteFPWorker.isResultOK(LFPResponse)) {
          this.locIsPackageFractionalQuantityAllowed =
                  LFPResponse.getFieldStructValue("Return").getFieldBooleanValue("IsPackageFractionalQuantityAllowed").booleanValue();
        }
        else {
          this.locIsPackageFractionalQuantityAllowed = false;
        }
      }
      catch (EFiscalPrinterConfigException e) {
        this.locIsPackageFractionalQuantityAllowed = false;
      }
      catch (ERemoteConnectionException e) {
        this.locIsPackageFractionalQuantityAllowed = false;
      }
      catch (UdrException e) {
        this.locIsPackageFractionalQuantityAllowed = false;
      }
      
      this.locIsPackageFractionalQuantityAllowedSet = true;
    }
    
    return this.locIsPackageFractionalQuantityAllowed;
  }


  /**
   * Cached query of IsDepositInFirstLineAllowed, following the same once-only pattern with false
   * as the default after a failure.
   */
  @Override
  public boolean isDepositInFirstLineAllowed() {
    if (!this.locIsDepositInFirstLineAllowedSet) {
      Object LLock = null;

      try{
        TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.isDepositInFirstLineAllowed);
        
        UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
        
        if (TRemoteFPWorker.isResultOK(LFPResponse)) {
          this.locIsDepositInFirstLineAllowed =
                  LFPResponse.getFieldStructValue("Return").getFieldBooleanValue("IsDepositInFirstLineAllowed").booleanValue();
        }
        else {
          this.locIsDepositInFirstLineAllowed = false;
        }
      }
      catch (EFiscalPrinterConfigException e) {
        this.locIsDepositInFirstLineAllowed = false;
      }
      catch (ERemoteConnectionException e) {
        this.locIsDepositInFirstLineAllowed = false;
      }
      catch (UdrException e) {
        this.locIsDepositInFirstLineAllowed = false;
      }
      
      this.locIsDepositInFirstLineAllowedSet = true;
    }
    
    return this.locIsDepositInFirstLineAllowed;
  }


  /**
   * Cached query of IsDepositAsOnlyItemAllowed. A failure caches false and is not retried.
   */
  @Override
  public boolean isDepositAsOnlyItemAllowed() {
    if (!this.locIsDepositAsOnlyItemAllowedSet) {
      Object LLock = null;

      try{
        TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.isDepositAsOnlyItemAllowed);
        
        UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
        
        if (TRemoteFPWorker.isResultOK(LFPResponse)) {
          this.locIsDepositAsOnlyItemAllowed =
                  LFPResponse.getFieldStructValue("Return").getFieldBooleanValue("IsDepositAsOnlyItemAllowed").booleanValue();
        }
        else {
          this.locIsDepositAsOnlyItemAllowed = false;
        }
      }
      catch (EFiscalPrinterConfigException e) {
        this.locIsDepositAsOnlyItemAllowed = false;
      }
      catch (ERemoteConnectionException e) {
        this.locIsDepositAsOnlyItemAllowed = false;
      }
      catch (UdrException e) {
        this.locIsDepositAsOnlyItemAllowed = false;
      }
      
      this.locIsDepositAsOnlyItemAllowedSet = true;
    }
    
    return this.locIsDepositAsOnlyItemAllowed;
  }


  /**
   * Cached query of IsDepositReturnedInFirstLineAllowed. A failure caches false and is not
   * retried.
   */
  @Override
  public boolean isDepositReturnedInFirstLineAllowed() {
    if (!this.locIsDepositReturnedInFirstLineAllowedSet) {
      Object LLock = null;

      try{
        TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.isDepositReturnedInFirstLineAllowed);
        
        UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
        
        if (TRemoteFPWorker.isResultOK(LFPResponse)) {
          this.locIsDepositReturnedInFirstLineAllowed =
                  LFPResponse.getFieldStructValue("Return").getFieldBooleanValue("IsDepositReturnedInFirstLineAllowed").booleanValue();
        }
        else {
          this.locIsDepositReturnedInFirstLineAllowed = false;
        }
      }
      catch (EFiscalPrinterConfigException e) {
        this.locIsDepositReturnedInFirstLineAllowed = false;
      }
      catch (ERemoteConnectionException e) {
        this.locIsDepositReturnedInFirstLineAllowed = false;
      }
      catch (UdrException e) {
        this.locIsDepositReturnedInFirstLineAllowed = false;
      }
      
      this.locIsDepositReturnedInFirstLineAllowedSet = true;
    }
    
    return this.locIsDepositReturnedInFirstLineAllowed;
  }


  /**
   * Passes the caller's status request code as StatusRequest and converts the Return struct with
   * TRemoteFPWorker.fpStatusFromUdr. Unlike the capability getters, nothing is cached and every
   * failure is thrown to the caller.
   */
  @Override
  public IFPStatus getPrinterStatus(int aStatusRequest) throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.getPrinterStatus);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addIntegerValue("StatusRequest", new Integer(aStatusRequest));
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
        
        // Reached only if generateException returns normally after a refused reply, so a refusal
        // never yields a status object.
        throw new EFiscalPrinterException(
                "TRemoteFiscalPrinter::getPrinterStatus(): " + 
                "Nie otrzymano statusu drukarki " +
                "pomimo braku zgłoszonego błędu");
      }
      else {
        return TRemoteFPWorker.fpStatusFromUdr(
                LFPResponse.getFieldStructValue("Return"));
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::getPrinterStatus(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::getPrinterStatus(): " + 
              e.getMessage(),
              e);
    }
    catch (UdrException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::getPrinterStatus(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Asked live on every call and never cached. The answer is the IsInTransaction boolean of the
   * Return struct.
   */
  @Override
  public boolean isInTransaction() throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.isInTransaction);
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
        
        // Fallback for a refused reply after which generateException did not throw.
        throw new EFiscalPrinterException(
                "TRemoteFiscalPrinter::isInTransaction(): " + 
                "Nie otrzymano informacji od drukarki " +
                "pomimo braku zgłoszonego błędu");
      }
      else {
        return LFPResponse
                .getFieldStructValue("Return")
                .getFieldBooleanValue("IsInTransaction").booleanValue();
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::isInTransaction(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::isInTransaction(): " + 
              e.getMessage(),
              e);
    }
    catch (UdrException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::isInTransaction(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Delegates to the current connection, which on the placeholder does nothing. Entries in
   * locTransIdMap are left in place.
   */
  @Override
  public void closeConnection() {
    this.locFpConnection.close();
  }


  /**
   * Sends the operator's three names, EcrNumber and UniqueSaleId (as SystemNo). On success it
   * returns a new opaque id bound to the device's TransactionId.
   */
  @Override
  public IFPTransactionId beginFiscalReceipt(IFPOperator OperatorId, 
          String OperatorEKOD, String UniqueSaleId, boolean aFlag, IFPAirlineTicketInfo aAirlineTicketInfo) throws EFiscalPrinterException {
    Object LLock = null;
    
    boolean LReleaseLock = false;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.beginFiscalReceipt);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      // new String throws NullPointerException for a null argument. Because Params is built before
      // lock(), null operator data fails without ever taking the lock.
      LParams.addStringValue("OperatorName", new String(OperatorId.getName()) );
      LParams.addStringValue("OperatorFirstName", new String(OperatorId.getFirstName()) );
      LParams.addStringValue("OperatorFamilyName", new String(OperatorId.getFamilyName()) );
      LParams.addStringValue("EcrNumber", new String(OperatorEKOD) );
      LParams.addStringValue("SystemNo", new String(UniqueSaleId) );
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      
      // The connection is locked before the begin request is sent. A failed begin releases it
      // here. After a successful begin it is released only by cancelReceipt and endFiscalReceipt,
      // so those calls must follow it to free it.
      this.locFpConnection.lock();
      // Set immediately after lock(), so the finally block releases the lock on every exception or
      // refusal from this point on.
      LReleaseLock = true;
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
        
        // Fallback for a refused reply when generateException returns. The finally block still
        // releases the lock because LReleaseLock is true.
        throw new EFiscalPrinterException(
                "TRemoteFiscalPrinter::beginFiscalReceipt(): " + 
                "Nie otrzymano identyfikatora transakcji " +
                "pomimo braku zgłoszonego błędu");
      }
      else {
        // The remote integer stays inside this class. Callers must pass this exact object back,
        // because the anonymous id type compares by identity.
        IFPTransactionId LTransId = createLocalTransId(
                LFPResponse
                        .getFieldStructValue("Return")
                        .getFieldIntegerValue("TransactionId"));
        
        // Cleared only after the id is registered. If reading TransactionId or registering the id
        // throws, finally still releases the lock and no id reaches the caller.
        LReleaseLock = false;
        
        return LTransId;
      }
      
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::beginFiscalReceipt(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::beginFiscalReceipt(): " + 
              e.getMessage(),
              e);
    }
    catch (UdrException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::beginFiscalReceipt(): " + 
              e.getMessage(),
              e);
    }
    finally {
      // Releases only on the failure paths; after a successful begin the lock stays held for the
      // receipt.
      if (LReleaseLock) {
        this.locFpConnection.release();
      }
    }
  }


  /**
   * Rejects an unknown id before any request is built: for example, one already ended or one
   * issued by another instance, since the map is per instance. The item is sent with Amount taken
   * from the quantity and Price from the charge, while TRemoteFPWorker converts the VAT rate and
   * the discount.
   */
  @Override
  public void printRecItem(IFPTransactionId aTransId, String aItemName, String aUnitName,
          IFPVatRate aVatRate, INumber aQuantity, INumber aCharge, IFPDiscount aDiscount) throws EFiscalPrinterException {
    Object LLock = null;
    // Looked up on every call, so an id becomes invalid at once when endFiscalReceipt removes it.
    Integer LRemoteTransId = getRemoteTransId(aTransId);
    
    if (LRemoteTransId == null) {
      throw new EFiscalPrinterException("Nieprawidłowy identyfikator transakcji");
    }
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.printRecItem);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addIntegerValue("ReceiptId", LRemoteTransId);
      LParams.addStringValue("Name", new String(aItemName));
      LParams.addStringValue("UnitName", new String(aUnitName));
      LParams.addStructValue("VatRate", TRemoteFPWorker.fpVatRate2Udr(aVatRate));
      LParams.addBigDecimalValue("Amount", aQuantity.asBigDecimal());
      LParams.addBigDecimalValue("Price", aCharge.asBigDecimal());
      LParams.addStructValue("Discount", TRemoteFPWorker.fpDiscount2Udr(aDiscount));
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printRecItem(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printRecItem(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Sends the same seven fields as printRecItem under the stornoRecItem command. The reversed line
   * is therefore described by name, unit, rate, quantity, price and discount, against the same
   * receipt id.
   */
  @Override
  public void stornoRecItem(IFPTransactionId idPtr, String name, String unitName,
          IFPVatRate rate, INumber quantity, INumber charge, IFPDiscount discount) throws EFiscalPrinterException {
    Object LLock = null;
    Integer LRemoteTransId = getRemoteTransId(idPtr);
    
    if (LRemoteTransId == null) {
      throw new EFiscalPrinterException("Nieprawidłowy identyfikator transakcji");
    }
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.stornoRecItem);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addIntegerValue("ReceiptId", LRemoteTransId);
      LParams.addStringValue("Name", new String(name));
      LParams.addStringValue("UnitName", new String(unitName));
      LParams.addStructValue("VatRate", TRemoteFPWorker.fpVatRate2Udr(rate));
      LParams.addBigDecimalValue("Amount", quantity.asBigDecimal());
      LParams.addBigDecimalValue("Price", charge.asBigDecimal());
      LParams.addStructValue("Discount", TRemoteFPWorker.fpDiscount2Udr(discount));
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::stornoRecItem(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::stornoRecItem(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Takes no transaction id and sends no parameters; the device decides which receipt the subtotal
   * belongs to.
   */
  @Override
  public void printSubTotal() throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.printSubTotal);
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printSubTotal(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printSubTotal(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * The Async argument is sent under the OperatorOnly key, boxed as a Boolean, next to the message
   * text.
   */
  @Override
  public void displayMessage(String aText, boolean Async) throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.displayMessage);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addStringValue("Message", new String(aText));
      LParams.addBooleanValue("OperatorOnly", new Boolean(Async));
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::displayMessage(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::displayMessage(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Needs no transaction id and leaves locTransIdMap untouched, so the id handed out by
   * beginFiscalReceipt stays mapped. It sends cancelReceipt and then releases the lock that
   * beginFiscalReceipt took.
   */
  @Override
  public void cancelReceipt() throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.cancelReceipt);
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
      
      // Comes after the result check, so it runs only when both the send and the check return
      // normally. An exception leaves the method before this line.
      this.locFpConnection.release();
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::cancelReceipt(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::cancelReceipt(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Checks the id first and then sends the receipt total, the overall discount, the payments and
   * the extra transaction info. TRemoteFPWorker converts the last two into tables.
   */
  @Override
  public void endFiscalReceipt(IFPTransactionId idPtr, INumber receiptRealAmount, 
          IFPDiscount discount, IFPPayment[] paymentTab, IFPTransactionExtInfo[] extTransInfoTab) throws EFiscalPrinterException {
    Object LLock = null;
    Integer LRemoteTransId = getRemoteTransId(idPtr);
    
    if (LRemoteTransId == null) {
      throw new EFiscalPrinterException("Nieprawidłowy identyfikator transakcji");
    }
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.endFiscalReceipt);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addIntegerValue("ReceiptId", LRemoteTransId);
      LParams.addBigDecimalValue("Total", receiptRealAmount.asBigDecimal());
      LParams.addStructValue("Discount", TRemoteFPWorker.fpDiscount2Udr(discount));
      LParams.addTableValue("PaymentInfo", TRemoteFPWorker.fpPayment2UdrTab(paymentTab));
      LParams.addTableValue("ExtTransInfo", TRemoteFPWorker.fpTransactionExtInfo2UdrTab(extTransInfoTab));
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
      
      // Release and removal happen only after a reply that passed the check. On any exception the
      // id stays in the map and can be used in another endFiscalReceipt attempt.
      this.locFpConnection.release();
      
      // Once the id is removed, every method that looks it up rejects it with the
      // invalid-transaction exception.
      removeLocalTransId(idPtr);
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::endFiscalReceipt(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::endFiscalReceipt(): " + 
              e.getMessage(),
              e);
    }
    catch (UdrException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::endFiscalReceipt(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Sends both bounds as dates taken from IDateTime.getTime, and the report type as an integer:
   * FULL becomes 0 and SUMMARY becomes 1.
   */
  @Override
  public void printPeriodicReport(IDateTime startTime, IDateTime endTime, FPPeriodicReportType aReportType) throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.printPeriodicReport);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addDateValue("StartDate", startTime.getTime());
      LParams.addDateValue("EndDate", endTime.getTime());
      
      // Any other constant adds no Type field. A null report type makes the switch throw
      // NullPointerException, which the catch blocks do not wrap.
      switch(aReportType) {
        case FULL:
          LParams.addIntegerValue("Type", new Integer(0));
          break;
        case SUMMARY:
          LParams.addIntegerValue("Type", new Integer(1));
          break;
      }
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printPeriodicReport(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printPeriodicReport(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * A parameterless command following the usual send, check and wrap pattern.
   */
  @Override
  public void printTotalCash() throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.printTotalCash);
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printTotalCash(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printTotalCash(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Sends the same operator fields as beginFiscalReceipt but without SystemNo, and it does not
   * take the connection lock.
   */
  @Override
  public void operatorLogOn(IFPOperator OperatorId, String OperatorEKOD) throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.operatorLogOn);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addStringValue("OperatorName", new String(OperatorId.getName()) );
      LParams.addStringValue("OperatorFirstName", new String(OperatorId.getFirstName()) );
      LParams.addStringValue("OperatorFamilyName", new String(OperatorId.getFamilyName()) );
      LParams.addStringValue("EcrNumber", new String(OperatorEKOD) );
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::operatorLogOn(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::operatorLogOn(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Mirrors operatorLogOn field for field under the operatorLogOff command.
   */
  @Override
  public void operatorLogOff(IFPOperator OperatorId, String OperatorEKOD) throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.operatorLogOff);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addStringValue("OperatorName", new String(OperatorId.getName()) );
      LParams.addStringValue("OperatorFirstName", new String(OperatorId.getFirstName()) );
      LParams.addStringValue("OperatorFamilyName", new String(OperatorId.getFamilyName()) );
      LParams.addStringValue("EcrNumber", new String(OperatorEKOD) );
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::operatorLogOff(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::operatorLogOff(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Like printRecItem but without a unit name or VAT rate: the package is sent as name, Amount,
   * Price and a converted discount against the receipt id.
   */
  @Override
  public void printRecPackage(IFPTransactionId id, String name, INumber quantity, 
          INumber charge, IFPDiscount discount) throws EFiscalPrinterException {
    Object LLock = null;
    Integer LRemoteTransId = getRemoteTransId(id);
    
    if (LRemoteTransId == null) {
      throw new EFiscalPrinterException("Nieprawidłowy identyfikator transakcji");
    }
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.printRecPackage);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addIntegerValue("ReceiptId", LRemoteTransId);
      LParams.addStringValue("Name", new String(name));
      LParams.addBigDecimalValue("Amount", quantity.asBigDecimal());
      LParams.addBigDecimalValue("Price", charge.asBigDecimal());
      LParams.addStructValue("Discount", TRemoteFPWorker.fpDiscount2Udr(discount));
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printRecPackage(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printRecPackage(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Sends no discount field, unlike printRecPackage, so a reversal carries only name, Amount and
   * Price.
   */
  @Override
  public void stornoRecPackage(IFPTransactionId id, String name, INumber quantity, INumber charge) throws EFiscalPrinterException {
    Object LLock = null;
    Integer LRemoteTransId = getRemoteTransId(id);
    
    if (LRemoteTransId == null) {
      throw new EFiscalPrinterException("Nieprawidłowy identyfikator transakcji");
    }
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.stornoRecPackage);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addIntegerValue("ReceiptId", LRemoteTransId);
      LParams.addStringValue("Name", new String(name));
      LParams.addBigDecimalValue("Amount", quantity.asBigDecimal());
      LParams.addBigDecimalValue("Price", charge.asBigDecimal());
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::stornoRecPackage(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::stornoRecPackage(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Refuses every call before contacting the device. vatInvoicePrintItem and vatInvoiceEnd do the
   * same, so no invoice transaction id is ever issued here.
   */
  @Override
  public IFPTransactionId vatInvoiceBegin(IFPOperator operator, 
          String customerInvoiceNo, 
          String vatInvoiceNo, 
          IShopInfo shopInfo, 
          String customerAddress, 
          String customerNip, 
          IDateTime invoiceDateTime, 
          String notes, 
          String vatInvoiceNIPInfo, 
          String extraInfo1, 
          String extraInfo2, 
          String extraInfo3, 
          String extraInfo4) throws EFiscalPrinterException {
    throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku faktury VAT");
  }


  @Override
  public void vatInvoicePrintItem(IFPTransactionId idPtr, String aItemName, String unitName,
          IFPVatRate vatRate, INumber quantity, INumber charge, IFPDiscount discount)throws EFiscalPrinterException {
    throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku faktury VAT");
  }


  @Override
  public void vatInvoiceEnd(IFPTransactionId idPtr, INumber aInvoiceAmount, 
          IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] extTransInfoTab) throws EFiscalPrinterException {
    throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku faktury VAT");
  }


  /**
   * Params is built entirely by TRemoteFPWorker.fpShiftReport2Udr from the report definition,
   * instead of field by field.
   */
  @Override
  public void printCustomReport(IFPCustomShiftReportDef aShiftReportDef) throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.printCustomReport);
      
      TBasicUdrStruct LParams = TRemoteFPWorker.fpShiftReport2Udr(aShiftReportDef);
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printCustomReport(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printCustomReport(): " + 
              e.getMessage(),
              e);
    }
    catch (UdrException e) {
      // UdrException is wrapped here as well, with the same method-name prefix as the other
      // errors.
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printCustomReport(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Refuses the cash status report on every call without sending anything.
   */
  @Override
  public void printCashStatusReport(IFPCustomShiftReportDef aShiftReportDef) throws EFiscalPrinterException {
    throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku stanu gotówki");
  }


  /**
   * A parameterless daily report command, following the same pattern as printTotalCash.
   */
  @Override
  public void printDailyReport() throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.printDailyReport);
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printDailyReport(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::printDailyReport(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Sends the command and ignores the reply. A refused result is not checked, and configuration or
   * connection errors are swallowed, so the caller gets no sign that the drawer stayed shut.
   */
  @Override
  public void openDrawer() {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.openDrawer);
      
      this.locFpConnection.sendAndReceive(LFPRequest);
      
    }
    catch (EFiscalPrinterConfigException e) {
      // opening the drawer is best-effort, errors are ignored
    }
    catch (ERemoteConnectionException e) {
      // opening the drawer is best-effort, errors are ignored
    }
  }


  /**
   * Converts the EFT data into Params with eftPrintableData2Udr. Every failure, including the
   * EFiscalPrinterException from generateException, is rethrown as ECardPaymentPrinterException
   * with the method name as prefix.
   */
  @Override
  public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.printRTAP);
      
      LFPRequest.addStructValue("Params", TRemoteFPWorker.eftPrintableData2Udr(data));
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTAP(): " + 
              e.getMessage(),
              e);
    }
    catch (EFiscalPrinterConfigException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTAP(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTAP(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Same flow as printRTAP, sent with the printRTAS command type.
   */
  @Override
  public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.printRTAS);
      
      LFPRequest.addStructValue("Params", TRemoteFPWorker.eftPrintableData2Udr(data));
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTAS(): " + 
              e.getMessage(),
              e);
    }
    catch (EFiscalPrinterConfigException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTAS(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTAS(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Same flow as printRTAP, sent with the printRTC command type.
   */
  @Override
  public void printRTC(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.printRTC);
      
      LFPRequest.addStructValue("Params", TRemoteFPWorker.eftPrintableData2Udr(data));
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTC(): " + 
              e.getMessage(),
              e);
    }
    catch (EFiscalPrinterConfigException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTC(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTC(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Same flow as printRTAP, sent with the printRTD command type.
   */
  @Override
  public void printRTD(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.printRTD);
      
      LFPRequest.addStructValue("Params", TRemoteFPWorker.eftPrintableData2Udr(data));
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTD(): " + 
              e.getMessage(),
              e);
    }
    catch (EFiscalPrinterConfigException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTD(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTD(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Same flow as printRTAP, sent with the printRTE command type.
   */
  @Override
  public void printRTE(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.printRTE);
      
      LFPRequest.addStructValue("Params", TRemoteFPWorker.eftPrintableData2Udr(data));
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTE(): " + 
              e.getMessage(),
              e);
    }
    catch (EFiscalPrinterConfigException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTE(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new ECardPaymentPrinterException(
              "TRemoteFiscalPrinter::printRTE(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Refuses item information printouts on every call without contacting the device.
   */
  @Override
  public void infoPrintItems(IShopInfo aShopInfo, IItemInfoPrinter.IItemPrintInfo[] aItems) throws EFiscalPrinterException {
    throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku dodatkowych informacji o towarach");
  }


  /**
   * Refuses with EPrepaidPrinterException, the type the prepaid interface declares; printBill
   * below does the same.
   */
  @Override
  public void printPrepaid(IPrepaidPrintableData aData, boolean isBufordoretour) throws EPrepaidPrinterException {
    throw new EPrepaidPrinterException("Ta drukarka nie obsługuje wydruków doładowań pre-paid");
  }


  @Override
  public void printBill(IBillPrintableData aData, boolean isBufordoretour) throws EPrepaidPrinterException {
    throw new EPrepaidPrinterException("Ta drukarka nie obsługuje wydruków zapłaty za rachunek");
  }


  /**
   * Each call creates a distinct anonymous IFPTransactionId that keeps Object's identity equals
   * and hashCode. Two receipts that get the same remote number therefore still have separate keys.
   * A null remote id makes put throw NullPointerException.
   */
  private IFPTransactionId createLocalTransId(Integer aRemoteId) {
    IFPTransactionId LIdPtr = new IFPTransactionId() {};
    
    locTransIdMap.put(LIdPtr, aRemoteId);
    
    return LIdPtr;
  }


  /**
   * Returns null for any id not currently in the map; the callers turn that into the
   * invalid-transaction exception.
   */
  private Integer getRemoteTransId(IFPTransactionId aIdPtr) {
    return locTransIdMap.get(aIdPtr);
  }


  /**
   * Removing an id that is not in the map leaves the map unchanged.
   */
  private void removeLocalTransId(IFPTransactionId aIdPtr) {
    locTransIdMap.remove(aIdPtr);
  }


  /**
   * Bridges messages pushed by the connection to the error-message listener, and answers the
   * connection on both branches: "OK" after showing the message, or a refusal text when no
   * listener is set.
   */
  private class TLocFPMessageListener implements IFPMessageListener {
    
    @Override
    public void notifyMessage(String aMessage, IFPMessageListener.IFPMessageListenerAnswer aFPMsgListenerAnswer) {
      String LMessage = aMessage;
      String LMsgAnswer;
      
      // Reads the outer field at notification time, so a listener set after registration is still
      // used.
      if(locErrMsgListener!=null) {
        locErrMsgListener.showErrorMessage(LMessage);
        LMsgAnswer = "OK";
      }
      else {
        LMsgAnswer = "Brak litenera do pokazania okienka z komunikatem";
      }
      
      aFPMsgListenerAnswer.notifyMessageAnswer(LMsgAnswer);
    } 
  }
  
  
  /**
   * Placeholder connection. sendAndReceive always throws, while lock, release, close and listener
   * registration do nothing, so commands and lock handling behave predictably before setParams.
   */
  private class TInvalidConnection implements IFPRemoteConnection {
    
    @Override
    public void setMessageListener(IFPMessageListener aMessageListener) {}


    @Override
    public void lock() {}


    @Override
    public UdrStruct sendAndReceive(UdrStruct aMessage) throws ERemoteConnectionException {
      // Every command run through this connection fails here. The commands wrap the error, and the
      // capability getters cache their default.
      throw new ERemoteConnectionException("Zdalne połączenie nie zostało zainicjowane");
    }


    @Override
    public void release() {}


    @Override
    public void close() {}
  }


  /**
   * Stores the listener and registers a new bridge on the current connection. Because the bridge
   * reads locErrMsgListener on each message, calling this before or after setParams gives the same
   * result, and setParams registers its own bridge on the new connection.
   */
  @Override
  public void setFiscalPrinterErrorMessageListener(IFiscalPrinterErrorMessageListener aErrMsgListener) {
    locErrMsgListener = aErrMsgListener;
    locFpConnection.setMessageListener(new TLocFPMessageListener());
  }


  /**
   * Returns false, which matches printAddItemDiscount refusing every call.
   */
  @Override
  public boolean isAdditionalDiscountAllowed() {
    return false;
  }
  
  @Override
  public void printAddItemDiscount(IFPTransactionId idPtr, IFPItemDiscount[] itemDiscountTab,
      boolean isPrintDiscountLine, boolean isDescription) throws EFiscalPrinterException {
    throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku dodatkowego rabatu w liniach");
  }


  /**
   * Fixed answer; the device is never asked.
   */
  @Override
  public boolean isDiscountLinesCountLimited() {
    return true;
  }
  
  @Override
  public void printCoupon(ICouponsPmtCoupon aCoupon, String aText) throws ECouponsException {}


  /**
   * Records a cash deposit with the operator fields, EcrNumber, Value taken from aValue,
   * CustomerName and Comment. Every string passes through new String, so none of them may be null.
   */
  @Override
  public void cashIn(IFPOperator OperatorId, String OperatorEKOD, INumber aValue, 
          String customerName, String comment) throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.cashIn);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addStringValue("OperatorName", new String(OperatorId.getName()) );
      LParams.addStringValue("OperatorFirstName", new String(OperatorId.getFirstName()) );
      LParams.addStringValue("OperatorFamilyName", new String(OperatorId.getFamilyName()) );
      LParams.addStringValue("EcrNumber", new String(OperatorEKOD) );
      LParams.addBigDecimalValue("Value", aValue.asBigDecimal());
      LParams.addStringValue("CustomerName", new String(customerName) );
      LParams.addStringValue("Comment", new String(comment) );
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::cashIn(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::cashIn(): " + 
              e.getMessage(),
              e);
    }
  }


  /**
   * Sends the same fields as cashIn under the cashOut command, with the same non-null requirement
   * on every string.
   */
  @Override
  public void cashOut(IFPOperator OperatorId, String OperatorEKOD, INumber aValue, 
          String customerName, String comment) throws EFiscalPrinterException {
    Object LLock = null;
    
    try {
      TBasicUdrStruct LFPRequest = TRemoteFPWorker.createUdr(TRemoteFPWorker.FPCommandType.cashOut);
      
      TBasicUdrStruct LParams = new TBasicUdrStruct();
      
      LParams.addStringValue("OperatorName", new String(OperatorId.getName()) );
      LParams.addStringValue("OperatorFirstName", new String(OperatorId.getFirstName()) );
      LParams.addStringValue("OperatorFamilyName", new String(OperatorId.getFamilyName()) );
      LParams.addStringValue("EcrNumber", new String(OperatorEKOD) );
      LParams.addBigDecimalValue("Value", aValue.asBigDecimal());
      LParams.addStringValue("CustomerName", new String(customerName) );
      LParams.addStringValue("Comment", new String(comment) );
      
      LFPRequest.addStructValue("Params", LParams);
      
      
      UdrStruct LFPResponse = this.locFpConnection.sendAndReceive(LFPRequest);
      
      if (!TRemoteFPWorker.isResultOK(LFPResponse)) {
        TRemoteFPWorker.generateException(LFPResponse);
      }
    }
    catch (EFiscalPrinterConfigException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::cashOut(): " + 
              e.getMessage(),
              e);
    }
    catch (ERemoteConnectionException e) {
      throw new EFiscalPrinterException(
              "TRemoteFiscalPrinter::cashOut(): " + 
              e.getMessage(),
              e);
    }
  }


  @Override
  public void cashIn(IFPOperator operator, 
      String ecrNumber, 
      String customerName, 
      String comment, 
      IFPCurrencyPayment[] payments) throws EFiscalPrinterException {}


  @Override
  public void cashOut(IFPOperator operator, 
            String ecrNumber, 
            String customerName, 
            String comment, 
            IFPCurrencyPayment[] payments) throws EFiscalPrinterException {}  
}
