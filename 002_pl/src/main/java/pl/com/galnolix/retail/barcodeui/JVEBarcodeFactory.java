/*
 * Defines the monitoring type definitions for barcode formats: value-change types, one table-name
 * type and operation types. Each kind lives in its own nested class and a static list. Each class
 * builds its definitions through TFactoryMonitoring and offers a getter that returns them as a new
 * array. An add method appends outside definitions of the matching kind only. Value-change and
 * operation definitions exist only once their class has been instantiated, while the table
 * definition is created when its class loads.
 */
package pl.com.galnolix.retail.barcodeui;

import java.util.ArrayList;

import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;

public class JVEBarcodeFactory {


  /**
   * The public static fields stay null until a first instance is constructed, so callers must
   * create one before reading them.
   */
  public static class TMonBarcodeFormatChangeTypes implements TMonConstants.IMonValChangeTypes {

    public static IMonTypeDef barcodeFormatName;
    public static IMonTypeDef barcodeFormaPrefix;
    public static IMonTypeDef barcodeFormatConstPartLength;
    public static IMonTypeDef barcodeFormatPLU;
    public static IMonTypeDef barcodeFormatPriceLevelVerifier;
    public static IMonTypeDef barcodeFormatVarPart;
    public static IMonTypeDef barcodeFormatVarPartPrecision;


    /**
     * Shared by every instance, and also filled by addValChangeTypes.
     */
    static ArrayList<IMonTypeDef> valChangeTypes = new ArrayList<>();


    /**
     * Every construction runs initialize again, which replaces the static fields with fresh
     * definitions and appends them to the shared list once more.
     */
    public TMonBarcodeFormatChangeTypes() {
      initialize();
    }


    /**
     * Each definition pairs a numeric id from the 82001–82007 run with a fixed name and a text
     * looked up through Messages, and is appended in id order.
     */
    static void initialize() {
      barcodeFormatName = TFactoryMonitoring.createValueChangeType(
              82001,
              "Zmiana nazwy formatu karty",
              Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_nazwy_formatu_karty"));
      valChangeTypes.add(barcodeFormatName);
      
      barcodeFormaPrefix = TFactoryMonitoring.createValueChangeType(
              82002,
              "Zmiana prefixu formatu karty",
              Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_prefixu_formatu_karty"));
      valChangeTypes.add(barcodeFormaPrefix);
      
      barcodeFormatConstPartLength = TFactoryMonitoring.createValueChangeType(
              82003,
              "Zmiana długości części stałej",
              Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_dlugosci_czesci_salej"));
      valChangeTypes.add(barcodeFormatConstPartLength);
      
      barcodeFormatPLU = TFactoryMonitoring.createValueChangeType(
              82004,
              "Zmiana identyfikatora podgrupy PLU",
              Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_identyfikatora_podgrupy_PLU"));
      valChangeTypes.add(barcodeFormatPLU);
      
      barcodeFormatPriceLevelVerifier = TFactoryMonitoring.createValueChangeType(
              82005,
              "Zmiana czy dodatkowa cyfra kontrolna w środku kodu",
              Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_czy_dodatkowa_cyfra_kontrolna_w_srodku_kodu"));
      valChangeTypes.add(barcodeFormatPriceLevelVerifier);
      
      barcodeFormatVarPart = TFactoryMonitoring.createValueChangeType(
              82006,
              "Zmiana części zmiennej",
              Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_czesci_zmiennej"));
      valChangeTypes.add(barcodeFormatVarPart);
      
      barcodeFormatVarPartPrecision = TFactoryMonitoring.createValueChangeType(
              82007,
              "Zmiana precyzji części zmiennej",
              Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_precyzji_czesci_zmiennej"));
      valChangeTypes.add(barcodeFormatVarPartPrecision);
    }


    @Override
    public IMonTypeDef[] getValChangeTypes() {
      // Returns a new array sized to the list, so later changes to the list leave an already
      // returned array as it was, though the elements are shared.
      return valChangeTypes.toArray(new IMonTypeDef[valChangeTypes.size()]);
    }


    @Override
    public void addValChangeTypes(IMonTypeDef[] validateTypeDefArr) {
      // A null array fails here with a NullPointerException, and a null element fails at getType.
      for (IMonTypeDef typeDef : validateTypeDefArr) {
        // Entries of any other EType are silently skipped, and nothing prevents an entry that is
        // already present from being added again.
        if (typeDef.getType() == IMonTypeDef.EType.ValChangeType) {
          valChangeTypes.add(typeDef);
        }
      }
    }
  }

  public static class TMonBarcodeFormatTableTypes implements TMonConstants.IMonTableNameTypes {

    /**
     * Built during class initialization, unlike the other two classes, so it is available without
     * constructing an instance.
     */
    public static final IMonTypeDef BarcodeFormat = TFactoryMonitoring.createTableName(
            81001,
            "BarcodeFormat",
            "KodWazony",
            new String[]{"BarcodeFormatId"}, new String[]{"KWId"}, new String[]{"ExternalId"});

    static ArrayList<IMonTypeDef> tableTypes = new ArrayList<>();

    static {
      // Registers the table definition once per class load, however many instances are created.
      tableTypes.add(BarcodeFormat);
    }


    @Override
    public IMonTypeDef[] getTableNameTypes() {
      return tableTypes.toArray(new IMonTypeDef[tableTypes.size()]);
    }


    @Override
    public void addTableNameTypes(IMonTypeDef[] tableNameTypeDefArr) {
      // Only TableName entries are kept; a null array or element throws.
      for (IMonTypeDef typeDef : tableNameTypeDefArr) {
        if (typeDef.getType() == IMonTypeDef.EType.TableName) {
          tableTypes.add(typeDef);
        }
      }
    }

  }

  public static class TMonBarcodeFormatOperationTypes implements TMonConstants.IMonOperationTypes {

    /**
     * Assigned only by initialize, so these stay null until an instance exists.
     */
    public static IMonTypeDef BarcodeFormatAdd;
    public static IMonTypeDef BarcodeFormatDelete;
    public static IMonTypeDef BarcodeFormatChange;

    /**
     * Holds every operation created by initialize plus any that are accepted by addOperationTypes.
     */
    static ArrayList<IMonTypeDef> operTypes = new ArrayList<>();


    public TMonBarcodeFormatOperationTypes() {
      initialize();
    }


    static void initialize() {
      // A fresh categories object is created only to read LNG_LISTS, which all three operations
      // share.
      TMonConstants.TMonCategories categories = new TMonConstants.TMonCategories();

      // Uses ids 80001–80003, with the same category text and a null final argument for all three
      // operations.
      BarcodeFormatAdd = TFactoryMonitoring.createOperation(
              80001,
              "Dodanie formatu kodu",
              "Wykazy",
              Messages.getInstance().getString("JVEBarcodeFactory.Dodanie_formatu_kodu"),
              categories.LNG_LISTS,
              null);
      operTypes.add(BarcodeFormatAdd);

      BarcodeFormatDelete = TFactoryMonitoring.createOperation(
              80002,
              "Usunięcie formatu kodu",
              "Wykazy",
              Messages.getInstance().getString("JVEBarcodeFactory.Usuniecie_formatu_kodu"),
              categories.LNG_LISTS,
              null);
      operTypes.add(BarcodeFormatDelete);

      BarcodeFormatChange = TFactoryMonitoring.createOperation(
              80003,
              "Edycja formatu kodu",
              "Wykazy",
              Messages.getInstance().getString("JVEBarcodeFactory.Edycja_formatu_kodu"),
              categories.LNG_LISTS,
              null);
      operTypes.add(BarcodeFormatChange);
    }


    @Override
    public IMonTypeDef[] getOperationTypes() {
      // Like the other getters, this copies the current list into a new array.
      return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
    }


    @Override
    public void addOperationTypes(IMonTypeDef[] operationTypeDefArr) {
      for (IMonTypeDef typeDef : operationTypeDefArr) {
        // Keeps only OperationType entries and appends them after the built-in ones.
        if (typeDef.getType() == IMonTypeDef.EType.OperationType) {
          operTypes.add(typeDef);
        }
      }
    }
  }

}
