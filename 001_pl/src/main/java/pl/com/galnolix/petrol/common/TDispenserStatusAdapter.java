/*
 * Holds one dispenser's current state (fuel, quantity, price, payment, hose, tank, temperature,
 * status, work time and booking posid) and converts it to and from a UdrStruct using the same
 * field names in both directions. Instances come from three factories: an empty one, an error one
 * preset to ERROR_CONNECT with an empty fuel, and one read from a UDR. The package-private time
 * field holds the last timestamp that addProgressTime measured from, so repeated calls add elapsed
 * whole seconds to workTime while the dispenser is busy. asUdr, duplicate and isStateEqual
 * dereference fuel and status, so both must be set on an empty object before those calls.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDispenserStatusAdapter implements IDispenserStatus {

  public static TDispenserStatusAdapter createEmptyDispenserStatus() {
    return new TDispenserStatusAdapter();
  }

  public static TDispenserStatusAdapter createErrorDispenserStatus(int id) {
    TDispenserStatusAdapter dispenserStatus = createEmptyDispenserStatus();
    dispenserStatus.setDispenserNumber(id);
    dispenserStatus.setFuel(new TFuel());
    dispenserStatus.setStatus(DispenserStatus.ERROR_CONNECT);
    return dispenserStatus;
  }

  public static TDispenserStatusAdapter createFromUdr(UdrStruct udr) throws UdrException {
    return new TDispenserStatusAdapter(udr);
  }
  private TFuel fuel; // paliwo
  private INumber amount; // ilość paliwa
  private INumber fuelPrice; // cena
  private INumber payment; // kwota
  private int dispenserNumber;
  private int hoseNumber;
  private int fuelTankNumber;
  private boolean isTempCorrect;  // temperatura ok
  private INumber fuelTemp;  // temperatura paliwa
  private String errorMsg;
  private DispenserStatus status; // status stanowiska
  private int workTime; // czas pracy dystrybutora od chwili rozpoczecia tankowania
  private String posid;
  long time;
  /**
   * One instance shared by every object and reused by the constructor, free and lockAndClear to
   * reset the amount and payment.
   */
  private static INumber zero = TNumbersFactory.createNumber(0);

  private TDispenserStatusAdapter() {
    fuel = null;
    amount = zero;
    fuelPrice = zero;
    payment = zero;
    dispenserNumber = 0;
    errorMsg = "";
    hoseNumber = 0;
    fuelTankNumber = 0;
    fuelTemp = TNumbersFactory.createNumber(15);
    isTempCorrect = false;
    status = null;
    posid = "";
    // Set at construction, so the first addProgressTime call measures from the moment the object
    // was created.
    time = System.currentTimeMillis();
  }

  private TDispenserStatusAdapter(UdrStruct udr) throws UdrException {
    // Runs the default constructor first, so posid stays empty when the struct has no posid field
    // and time starts at the current moment.
    this();
    // This TFuel constructor sets the fuel id to 0, so the id is not read from the struct.
    fuel = new TFuel(0, udr.getFieldStructValue("fuel"));
    amount = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("amount"));
    fuelPrice = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("fuelPrice"));
    payment = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("payment"));
    fuelTemp = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("fuelTemp"));
    isTempCorrect = udr.getFieldBooleanValue("isTempCorrect");
    dispenserNumber = udr.getFieldIntegerValue("dispenserNumber");
    hoseNumber = udr.getFieldIntegerValue("hoseNumber");
    fuelTankNumber = udr.getFieldIntegerValue("fuelTankNumber");
    errorMsg = udr.getFieldStringValue("errorMsg");
    workTime = udr.getFieldIntegerValue("workTime");

    // Fallback kept when the status string matches no enum name.
    status = DispenserStatus.ERROR_CONNECT;
    // ustal status stanowiska
    for ( DispenserStatus dispenserstatus :  DispenserStatus.values() ) {
      // Case-insensitive match on the enum name, so "work" gives WORK.
      if ( dispenserstatus.name().equalsIgnoreCase(udr.getFieldStringValue("status")) ) {
        status = dispenserstatus;
        break;
      }
    }
    if ( udr.hasField("posid") ) {
      posid = udr.getFieldStringValue("posid");
    }
  }

  /**
   * Adds whole seconds since the last call to workTime while the status is LOCK, WORK or RESERVED,
   * and resets it to 0 for any other status, including null. For example, time 10000 and now 12500
   * gives 2500 ms, so 2 is added. The 500 ms left over are dropped because time is reset below.
   */
  public void addProgressTime() {
    long actualTime = System.currentTimeMillis();
    long lasttime = actualTime - time;

    if ( getStatus() != DispenserStatus.LOCK
         && getStatus() != DispenserStatus.WORK 
         && getStatus() != DispenserStatus.RESERVED) {
      workTime = 0;
    } else {
      workTime += lasttime / 1000;
    }
    // Moves the reference point forward, so the next call counts only the time after this one.
    time = System.currentTimeMillis();
  }

  /**
   * Always writes posid, so a struct produced here can be read back by the UDR constructor with
   * its optional posid.
   */
  public UdrStruct asUdr() {
    TBasicUdrStruct udr = new TBasicUdrStruct();
    udr.addStructValue("fuel", fuel.asUdr());
    udr.addBigDecimalValue("amount", amount.asBigDecimal());
    udr.addBigDecimalValue("fuelPrice", fuelPrice.asBigDecimal());
    udr.addBigDecimalValue("payment", payment.asBigDecimal());
    udr.addBigDecimalValue("fuelTemp", fuelTemp.asBigDecimal());
    udr.addBooleanValue("isTempCorrect", isTempCorrect);
    udr.addIntegerValue("dispenserNumber", dispenserNumber);
    udr.addIntegerValue("hoseNumber", hoseNumber);
    udr.addIntegerValue("fuelTankNumber", fuelTankNumber);
    udr.addStringValue("errorMsg", errorMsg);
    udr.addIntegerValue("workTime", workTime);
    udr.addStringValue("status", status.name());
    udr.addStringValue("posid", posid);
    return udr;
  }

  /**
   * Numbers and strings get new instances, but time is not copied: the copy's timestamp is the
   * moment duplicate ran.
   */
  public TDispenserStatusAdapter duplicate() {
    TDispenserStatusAdapter dispenserStatus = new TDispenserStatusAdapter();
    dispenserStatus.fuel = fuel.duplicate();
    dispenserStatus.amount = TNumbersFactory.createNumber(amount);
    dispenserStatus.fuelPrice = TNumbersFactory.createNumber(fuelPrice);
    dispenserStatus.payment = TNumbersFactory.createNumber(payment);
    dispenserStatus.fuelTemp = TNumbersFactory.createNumber(fuelTemp);
    dispenserStatus.dispenserNumber = dispenserNumber;
    dispenserStatus.hoseNumber = hoseNumber;
    dispenserStatus.fuelTankNumber = fuelTankNumber;
    dispenserStatus.isTempCorrect = isTempCorrect;
    dispenserStatus.errorMsg = new String(errorMsg);
    dispenserStatus.workTime = workTime;
    dispenserStatus.status = status;
    dispenserStatus.posid = new String(posid);
    return dispenserStatus;
  }

  /**
   * Clears the quantity, payment and work time and sets READY, leaving fuel, price, hose and posid
   * as they were.
   */
  public void free() {
    this.amount = zero;
    this.payment = zero;
    this.workTime = 0;
    this.status = DispenserStatus.READY;
  }

  /**
   * Always ends in LOCK. When clearValues is true, it also zeroes the counters and replaces the
   * fuel with an empty one.
   */
  public void lockAndClear(boolean clearValues) {
    if ( clearValues ) {
      this.amount = zero;
      this.payment = zero;
      this.workTime = 0;
      setFuel(new TFuel());
    }
    this.status = DispenserStatus.LOCK;
  }

  public INumber getAmount() {
    return amount;
  }

  @Override
  public int getDispenserNumber() {
    return dispenserNumber;
  }

  @Override
  public String getErrorMsg() {
    return errorMsg;
  }

  @Override
  public TFuel getFuel() {
    return fuel;
  }

  @Override
  public INumber getFuelAmount() {
    return amount;
  }

  @Override
  public INumber getFuelPrice() {
    return fuelPrice;
  }

  /**
   * Pads only numbers below 10 with one leading zero: 5 gives "05" and 12 gives "12".
   */
  @Override
  public String getFuelTankCode() {
    return (fuelTankNumber <10 ?"0":"")+fuelTankNumber;
  }

  public int getFuelTankNumber() {
    return fuelTankNumber;
  }

  public INumber getFuelTemp() {
    return fuelTemp;
  }

  @Override
  public INumber getFuelTemperature() {
    return fuelTemp;
  }

  /**
   * Pads the dispenser number like the tank code, but not the hose: dispenser 3, hose 2 gives
   * "03-2".
   */
  @Override
  public String getHoseCode() {
    return (dispenserNumber<10 ?"0":"") + dispenserNumber + "-" + hoseNumber;
  }

  public int getHoseNumber() {
    return hoseNumber;
  }

  @Override
  public INumber getPayment() {
    return payment;
  }

  @Override
  public DispenserStatus getStatus() {
    return status;
  }

  @Override
  public int getWorkTime() {
    return workTime;
  }

  @Override
  public boolean isFuelTempAvailable() {
    return isTempCorrect;
  }

  /**
   * Compares only status, workTime, fuel id and name, amounts, price, payment, posid and errorMsg.
   * Differences in hose, tank, dispenser number, temperature or time still count as equal.
   */
  public boolean isStateEqual(TDispenserStatusAdapter status) {
    if (this.status != status.status) {
      return false;
    }
    if (workTime != status.workTime) {
      return false;
    }
    if (fuel.getId() != status.fuel.getId()) {
      return false;
    }
    if (fuel.getName().compareTo(status.fuel.getName()) != 0) {
      return false;
    }
    if (amount.compareTo(status.amount) != 0) {
      return false;
    }
    if (fuelPrice.compareTo(status.fuelPrice) != 0) {
      return false;
    }
    if (payment.compareTo(status.payment) != 0) {
      return false;
    }
    if (posid.compareTo(status.posid) != 0) {
      return false;
    }
    if (errorMsg.compareTo(status.errorMsg) != 0) {
      return false;
    }
    return true;
  }

  public boolean isTempCorrect() {
    return isTempCorrect;
  }

  public void setAmount(INumber amount) {
    this.amount = amount;
  }

  /**
   * Stores a new String, so a null posid throws a NullPointerException here.
   */
  public void setBookingPosid(String posid) {
    this.posid = new String(posid);
  }

  public void setDispenserNumber(int dispenserNumber) {
    this.dispenserNumber = dispenserNumber;
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  public void setFuel(TFuel fuel) {
    this.fuel = fuel;
  }

  public void setFuelAmount(INumber amount) {
    this.amount = amount;
  }

  public void setFuelPrice(INumber fuelprice) {
    this.fuelPrice = fuelprice;
  }

  public void setFuelTankNumber(int fuelTankNumber) {
    this.fuelTankNumber = fuelTankNumber;
  }

  public void setFuelTemp(INumber fuelTemp) {
    this.fuelTemp = fuelTemp;
  }

  public void setHoseNumber(int hoseNumber) {
    this.hoseNumber = hoseNumber;
  }

  public void setPayment(INumber payment) {
    this.payment = payment;
  }

  public void setStatus(DispenserStatus status) {
    this.status = status;
  }

  public void setTempCorrect(boolean isCorrect) {
    this.isTempCorrect = isCorrect;
  }

  public void setWorkTime(int workTime) {
    this.workTime = workTime;
  }

  @Override
  public String getBookingPosid() {
    return posid;
  }

  /**
   * Sets the timestamp that the next addProgressTime measures from, together with the work time
   * already accumulated.
   */
  public void setTimeParam(long dbTime, int dbWorkTime) {
    this.time = dbTime;
    this.workTime = dbWorkTime;
  }

  public long getLongTime() {
    return time;
  }

  /**
   * Counts only WORK and LOCK. RESERVED is excluded here, although addProgressTime keeps the clock
   * running for it.
   */
  public boolean isWorking() {
      return (this.status == DispenserStatus.WORK || this.status == DispenserStatus.LOCK);
  }


}
