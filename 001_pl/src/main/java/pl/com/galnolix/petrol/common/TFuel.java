/*
 * Describes one fuel by its name, barcode, price, number, destiny and type, on top of the id kept
 * by TUdrXmlElement. It converts to and from a UdrStruct, orders fuels field by field and makes
 * deep copies. Destiny and type are optional when reading a UDR, so the field initialisers,
 * destiny 800 and FLUID, apply when they are absent or null.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TUdrXmlElement;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFuel extends TUdrXmlElement implements IFuel, Comparable<TFuel> {

  public static TFuel createEmpty() {
    return new TFuel();
  }

  public static TFuel createFromParam(String name_, String barcode_, INumber price_, int number_, INumber destiny_, FuelType fuelType_) {
    return new TFuel(name_, barcode_, price_, number_, destiny_, fuelType_);
  }
  
  public static TFuel createFromUdr(UdrStruct udr) throws UdrException {
    return new TFuel(udr);
  }

  private String barcode;
  private INumber price;
  private int number;
  private String name;
  private INumber destiny = TNumbersFactory.createNumber(800);

  private FuelType fueltype = FuelType.FLUID;

  protected TFuel(String name_, String barcode_, INumber price_, int number_, INumber destiny_, FuelType fuelType_) {
    name = name_;
    barcode = barcode_;
    price = price_;
    number = number_;
    destiny = destiny_;
    fueltype = fuelType_;
  }
  
  TFuel() {
    // Unlike the field initialiser, this sets destiny to 0.
    this("", "", TNumbersFactory.createNumber(0), 0, TNumbersFactory.createNumber(0), FuelType.FLUID);
  }
  
  TFuel(int id, UdrStruct udr) throws UdrException {
    super();
    // Whatever id is passed, the id ends as 0, and the base fields are not read from the struct.
    this.id = 0;
    name = udr.getFieldStringValue("name");
    barcode = udr.getFieldStringValue("barcode");
    price = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("price"));
    number = udr.getFieldIntegerValue("number");
    if ( udr.hasField("destiny") && udr.getFieldObjectValue("destiny") != null ) {
        destiny = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("destiny"));
    }
    if ( udr.hasField("fueltype") && udr.getFieldObjectValue("fueltype") != null ) {
        fueltype = FuelType.parseType(udr.getFieldStringValue("fueltype"));
    }
  }
 
  TFuel(UdrStruct udr) throws UdrException {
    // Lets the superclass read its own fields first, while the other constructor resets the id to
    // 0.
    super(udr);
    name = udr.getFieldStringValue("name");
    barcode = udr.getFieldStringValue("barcode");
    price = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("price"));
    number = udr.getFieldIntegerValue("number");
    if ( udr.hasField("destiny") && udr.getFieldObjectValue("destiny") != null ) {
        destiny = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("destiny"));
    }
    if ( udr.hasField("fueltype") && udr.getFieldObjectValue("fueltype") != null ) {
        fueltype = FuelType.parseType(udr.getFieldStringValue("fueltype"));
    }
  }
 
  @Override
  public TBasicUdrStruct asUdr() {
    TBasicUdrStruct udr;
    try {
      udr = super.asUdr();
    } catch (UdrException ex) {
      udr = new TBasicUdrStruct();
    }
    udr.addStringValue("name", name);
    udr.addStringValue("barcode", barcode);
    udr.addBigDecimalValue("price", price.asBigDecimal());
    udr.addIntegerValue("number", number);
    udr.addBigDecimalValue("destiny", destiny.asBigDecimal());
    udr.addStringValue("fueltype", fueltype.name());

    return udr;
  }

  @Override
  public int compareTo(TFuel e) {
    int res = TTools.compareTo(id, e.getId());
    if (res == 0) res = TTools.compareTo(number, e.getNumber());
    if (res == 0) res = name.compareTo(e.getName());
    if (res == 0) res = barcode.compareTo(e.getBarcode());
    if (res == 0) res = price.compareTo(e.getPrice());
    if (res == 0) res = destiny.compareTo(e.getDestiny());
    if (res == 0) res = fueltype.compareTo(e.getFuelType());
    return res;
  }

  public TFuel duplicate() {
    return duplicate(true);
  }

  /**
   * With withid false, the id is not copied from this object.
   */
  public TFuel duplicate(boolean withid) {
    TFuel obj = new TFuel();
    if (withid) {
      obj.id = id;
    }
    obj.name = new String(name);
    obj.barcode = new String(barcode);
    obj.price = TNumbersFactory.createNumber(price);
    obj.destiny = TNumbersFactory.createNumber(destiny);
    obj.fueltype = fueltype;
    obj.number = number;
    return obj;
  }

  @Override
  public String getBarcode() {
    return barcode;
  }

  @Override
  public INumber getDestiny() {
    return destiny;
  }

  public FuelType getFuelType() {
    return fueltype;
  }

  @Override
  public String getName() {
    return name;
  }

  public int getNumber() {
    return number;
  }

  @Override
  public INumber getPrice() {
    return price;
  }

  public void setDestiny(INumber destiny) {
    this.destiny = destiny;
  }

  public void setPrice(INumber price) {
    this.price = price;
  }

  @Override
  public String toString() {
    // Prints price and destiny with two decimal places.
    return String.format("id=%d, nr=%d, n=%s, kod=%s, c=%s, gęst=%s, typ=%s", 
           id, 
           number, 
           name, 
           barcode, 
           price.toStringFormatted("0.00"), 
           destiny.toStringFormatted("0.00"),
           fueltype.name());
  }
}
