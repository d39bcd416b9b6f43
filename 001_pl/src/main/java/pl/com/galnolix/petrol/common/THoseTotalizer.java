/*
 * Holds the counter readings of one hose on one dispenser: a quantity total and a sale total.
 * Three flags go with them: whether clearing was refused, and whether each total is valid. It
 * converts to and from a UdrStruct using the same seven field names in both directions, so a
 * struct written by asUdr can be read back by the UDR constructor. The hose code uses the same
 * format as in the dispenser status.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class THoseTotalizer implements IDispenserTotalizer.IHoseTotalizer {

  private int hoseNumber = 0;
  private int dispenserNumber = 0;
  /**
   * Both totals start as the shared ZERO constant until a constructor or setter replaces them.
   */
  private INumber quantityTotalizer = TNumbersFactory.ZERO;
  private INumber saleTotalizer = TNumbersFactory.ZERO;
  private boolean clearRefused = false;
  private boolean quantityOK = false;
  private boolean saleOK = false;

  /**
   * Leaves both totals at zero and all three flags false.
   */
  public THoseTotalizer(int hoseNumber, int dispenserNumber) {
    this.hoseNumber = hoseNumber;
    this.dispenserNumber = dispenserNumber;
  }

  public THoseTotalizer(int hoseNumber, int dispenserNumber, INumber quantityTotalizer,
          INumber saleTotalizer, boolean clearRefused, boolean quantityOK, boolean saleOK) {
    this.hoseNumber = hoseNumber;
    this.dispenserNumber = dispenserNumber;
    this.quantityTotalizer = quantityTotalizer;
    this.saleTotalizer = saleTotalizer;
    this.clearRefused = clearRefused;
    this.quantityOK = quantityOK;
    this.saleOK = saleOK;
  }

  /**
   * All seven fields are required here, so a missing field raises an UdrException from the struct
   * reader.
   */
  public THoseTotalizer(UdrStruct udr) throws UdrException {
    this.hoseNumber = udr.getFieldIntegerValue("hoseNumber");
    this.dispenserNumber = udr.getFieldIntegerValue("dispenserNumber");
    this.quantityTotalizer = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("quantityTotalizer"));
    this.saleTotalizer = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("saleTotalizer"));
    this.clearRefused = udr.getFieldBooleanValue("clearRefused");
    this.quantityOK = udr.getFieldBooleanValue("quantityOK");
    this.saleOK = udr.getFieldBooleanValue("saleOK");
  }
    public UdrStruct asUdr() {
      TBasicUdrStruct udr = new TBasicUdrStruct();
      udr.addIntegerValue("hoseNumber", hoseNumber);
      udr.addIntegerValue("dispenserNumber", dispenserNumber);
      udr.addBigDecimalValue("quantityTotalizer", quantityTotalizer.asBigDecimal());
      udr.addBigDecimalValue("saleTotalizer", saleTotalizer.asBigDecimal());
      udr.addBooleanValue("clearRefused", clearRefused);
      udr.addBooleanValue("quantityOK", quantityOK);
      udr.addBooleanValue("saleOK", saleOK);
      return udr;
    }

  public int getDispenserNumber() {
    return dispenserNumber;
  }

  @Override
  public String getHoseCode() {
    // Dispenser 7, hose 1 gives "07-1". Only the dispenser number is padded.
    return (dispenserNumber < 10 ? "0" : "") + dispenserNumber + "-" + hoseNumber;
  }

  public int getHoseNumber() {
    return hoseNumber;
  }

  @Override
  public INumber getQuantityTotalizer() {
    return quantityTotalizer;
  }

  @Override
  public INumber getSaleTotalizer() {
    return saleTotalizer;
  }

  @Override
  public boolean isClearRefused() {
    return clearRefused;
  }

  @Override
  public boolean isQuantityTotalizer() {
    return quantityOK;
  }

  @Override
  public boolean isSaleTotalizer() {
    return saleOK;
  }

  public void setClearRefused(boolean clearRefused) {
    this.clearRefused = clearRefused;
  }

  public void setDispenserNumber(int dispenserNumber) {
    this.dispenserNumber = dispenserNumber;
  }

  public void setHoseNumber(int hoseNumber) {
    this.hoseNumber = hoseNumber;
  }

  public void setQuantityOK(boolean quantityOK) {
    this.quantityOK = quantityOK;
  }

  public void setQuantityTotalizer(INumber quantityTotalizer) {
    this.quantityTotalizer = quantityTotalizer;
  }

  public void setSaleOK(boolean saleOK) {
    this.saleOK = saleOK;
  }

  public void setSaleTotalizer(INumber saleTotalizer) {
    this.saleTotalizer = saleTotalizer;
  }
}
