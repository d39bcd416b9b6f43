/*
 * Snapshot of a fiscal printer's current status, built once from a UdrStruct whose fields are read
 * by name in the constructor. Each reported item (receipt count, report count, totalizers, drawer
 * cash, work mode, RAM-clear count, unique number, version info) has a value field and a boolean
 * read from the matching Is field. Values are read even when their flag is false. The getters then
 * return the stored values; nothing changes after construction.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.FPWorkMode;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPStatus;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTotalizer;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa przechowująca informacje o statusie drukarki fiskalnej (sytuacja
 * bieżąca).
 *
 */
class TFPStatus implements IFPStatus {

  private INumber locCash = TNumbersFactory.ZERO;  // Wartość gotówki w szufladzie
  private String locDeviceType = "";  // Model drukarki fiskalnej
  private String locFirmwareVersion = "";  // Wersja firmware
  private int locRAMClearCount = 0;  // Licznik rozbrojeń
  private int locReceiptCount = 0;  // Liczba paragonów
  private int locReportCount = 0;  // Liczba raportów fiskalnych
  private IFPTotalizer[] locTotalizers = null;  // Totalizery fiskalne
  private String locUniqueNumber = "";  // Numer seryjny
  private FPWorkMode locWorkMode = FPWorkMode.TRAINING; // Tryb pracy drukarki

  private boolean locIsCash = false;
  private boolean locIsRAMClearCount = false;
  private boolean locIsReceiptCount = false;
  private boolean locIsReportCount = false;
  private boolean locIsTotalizers = false;
  private boolean locIsUniqueNumber = false;
  private boolean locIsVersionInfo = false;
  private boolean locIsWorkMode = false;

  /**
   * Any UdrException thrown while reading a field leaves construction unfinished and goes to the
   * caller, so no partly filled status object is returned.
   */
  TFPStatus(UdrStruct aStruct) throws UdrException {
    //Liczba paragonów
    locIsReceiptCount = aStruct.getFieldBooleanValue("IsReceiptCount");
    locReceiptCount = aStruct.getFieldIntegerValue("ReceiptCount");
    //Liczba raportów
    locIsReportCount = aStruct.getFieldBooleanValue("IsReportCount");
    locReportCount = aStruct.getFieldIntegerValue("ReportCount");
    //Tabela totalizerów
    locIsTotalizers = aStruct.getFieldBooleanValue("IsTotalizers");
    // Each table row is converted by TRemoteFPWorker.fpTotalizersFromUdrTab into one IFPTotalizer
    // at the same index; a table with zero rows gives an empty array, so locTotalizers is no
    // longer null after this step.
    UdrTable wTab = aStruct.getFieldTableValue("Totalizers");
    locTotalizers = new IFPTotalizer[wTab.getCount()];
    for (int i = 0; i < wTab.getCount(); i++) {
      // Rows are cast to UdrStruct, so a row of any other type throws ClassCastException.
      UdrStruct wStruct = (UdrStruct) wTab.getValue(i);
      IFPTotalizer wTotalizer = TRemoteFPWorker.fpTotalizersFromUdrTab(wStruct);
      locTotalizers[i] = wTotalizer;
    }
    //Gotówka w szufladzie
    locIsCash = aStruct.getFieldBooleanValue("IsCash");
    // The BigDecimal from the struct is wrapped into an INumber, like the other amounts in this
    // package.
    locCash = TNumbersFactory.createNumber(aStruct.getFieldBigDecimalValue("Cash"));
    //Tryb pracy
    locIsWorkMode = aStruct.getFieldBooleanValue("IsWorkMode");
    String wWorkMode = aStruct.getFieldStringValue("WorkMode");
    // Matching ignores case, so "fiscal" or "Fiscal" give FISCAL; any other text, including an
    // empty string, gives TRAINING.
    if (wWorkMode.compareToIgnoreCase("FISCAL") == 0) {
      locWorkMode = FPWorkMode.FISCAL;
    } else {
      locWorkMode = FPWorkMode.TRAINING;
    }
    //Liczba rozbrojeń
    locIsRAMClearCount = aStruct.getFieldBooleanValue("IsRAMClearCount");
    locRAMClearCount = aStruct.getFieldIntegerValue("RAMClearCount");
    //Numer unikalny
    locIsUniqueNumber = aStruct.getFieldBooleanValue("IsUniqueNumber");
    // The string from the struct is copied; a null value here throws NullPointerException and
    // stops construction.
    locUniqueNumber = new String(aStruct.getFieldStringValue("UniqueNumber"));
    //Informacja o wersji
    locIsVersionInfo = aStruct.getFieldBooleanValue("IsVersionInfo");
    locDeviceType = new String(aStruct.getFieldStringValue("DeviceType"));
    locFirmwareVersion = new String(aStruct.getFieldStringValue("FirmwareVersion"));

  }

  @Override
  public INumber getCash() {
    return locCash;
  }

  // Model drukarki
  @Override
  public String getDeviceType() {
    return locDeviceType;
  }

  // Wersja firmware
  @Override
  public String getFirmwareVersion() {
    return locFirmwareVersion;
  }

  // Liczba rozbrojeń
  @Override
  public int getRAMClearCount() {
    return locRAMClearCount;
  }

  // Licznik paragonów
  @Override
  public int getReceiptCount() {
    return locReceiptCount;
  }

  // Licznik raportów fiskalnych
  @Override
  public int getReportCount() {
    return locReportCount;
  }

  // totalizery fiskalne
  @Override
  public IFPTotalizer[] getTotalizers() {
    // Returns the internal array itself, so a caller that changes its entries changes this status
    // object as well.
    return locTotalizers;
  }

  // numer seryjny drukarki
  @Override
  public String getUniqueNumber() {
    return locUniqueNumber;
  }

  // Tryb pracy fiskalki
  @Override
  public FPWorkMode getWorkMode() {
    return locWorkMode;
  }

  // Wartość gotówki ...
  @Override
  public boolean isCash() {
    return locIsCash;
  }

  // Ilość rozbrojeń ...
  @Override
  public boolean isRAMClearCount() {
    return locIsRAMClearCount;
  }

  // Liczba paragonów ...
  @Override
  public boolean isReceiptCount() {
    return locIsReceiptCount;
  }

  // Liczba raportów ...
  @Override
  public boolean isReportCount() {
    return locIsReportCount;
  }

  // Totalizery ...
  @Override
  public boolean isTotalizers() {
    return locIsTotalizers;
  }

  // Numer seryjny ...
  @Override
  public boolean isUniqueNumber() {
    return locIsUniqueNumber;
  }

  // Wersja firmware ...
  @Override
  public boolean isVersionInfo() {
    return locIsVersionInfo;
  }

  // Tryb pracy fiskalki ...
  @Override
  public boolean isWorkMode() {
    return locIsWorkMode;
  }
}
