/*
 * Groups the hose totalizers of one dispenser and converts them to and from a UdrStruct made of a
 * dispenserNumber field and a "hoseTotalizer" table of hose structs. Reading keeps the table
 * order, and writing emits the hoses in list order.
 */
package pl.com.galnolix.petrol.common;

import java.util.ArrayList;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TDispenserTotalizer implements IDispenserTotalizer {

  private ArrayList<THoseTotalizer> hoseList = new ArrayList<THoseTotalizer>();
  private int dispenserNumber = 0;

  public TDispenserTotalizer(int number) {
    dispenserNumber = number;
  }

  /**
   * Stores the given list itself, so later changes to that list are seen here.
   */
  public TDispenserTotalizer(ArrayList<THoseTotalizer> lista, int number) {
    hoseList = lista;
    dispenserNumber = number;
  }

  public TDispenserTotalizer(UdrStruct udr) throws UdrException {
    // Table
    UdrTable table = udr.getFieldTableValue("hoseTotalizer");
    for (int idx = 0; idx < table.getCount(); idx++) {
      // Each table element must be a struct, otherwise the cast throws a ClassCastException.
      UdrStruct value = (UdrStruct) table.getValue(idx);
      addHoseTotalizer(new THoseTotalizer(value));
    }
    dispenserNumber = udr.getFieldIntegerValue("dispenserNumber");

  }

  public UdrStruct asUdr() throws UdrException {
   // wpisz liczniki wezy
    TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    for (THoseTotalizer totalizer : hoseList) {
      table.addElement(totalizer.asUdr());
    }
   // tworzenie UDR
    TBasicUdrStruct udr = new TBasicUdrStruct();
    udr.addIntegerValue("dispenserNumber", dispenserNumber);
    udr.addTableValue("hoseTotalizer", table);

    return udr;
  }

  public boolean addHoseTotalizer(THoseTotalizer hoseTotalizer) {
    return hoseList.add(hoseTotalizer);
  }

  /**
   * Returns the internal list, so callers can change it. getHoseTotalizers returns a separate
   * array instead.
   */
  public ArrayList<THoseTotalizer> getHoseList() {
    return hoseList;
  }

  public void setHoseList(ArrayList<THoseTotalizer> hoseList) {
    this.hoseList = hoseList;
  }

  public void setNumber(int number) {
    this.dispenserNumber = number;
  }

  @Override
  public int getDispenserNumber() {
    return dispenserNumber;
  }

  @Override
  public IHoseTotalizer[] getHoseTotalizers() {
    return hoseList.toArray(new THoseTotalizer[hoseList.size()]);
  }
}
