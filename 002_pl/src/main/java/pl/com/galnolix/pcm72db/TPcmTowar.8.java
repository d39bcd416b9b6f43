package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Lookup helpers and UDR converters that turn SQL rows for products into UDR structures.
 */
public class TPcmTowar {

  /**
   * Ta metoda sprawdza czy podany kod towaru istnieje
   *
   * @param barCode String kod ktorego szukamy
   * @param dbRes ISqlDbResource
   * @param isChange boolean informuj¹y czy zwolniæ resourcea, jeœli tak to true
   * @return boolean informuj¹cy czy towar wystêpuje
   * @throws pl.com.galnolix.sqldb.ESqlDbException
   */
  public static boolean isUsedBarcode(String barCode, ISqlDbResource dbRes, boolean isChange) throws ESqlDbException {
    // The resource is released in finally only when isChange is true, so it is freed after either
    // return and also when a query throws. With false, the caller keeps ownership and must release
    // it.
    try {
      String sqlSelect;
      ArrayList paramList;

      // najpierw spradzamy glówny kod
      sqlSelect = "SELECT t.TowId AS TowId"
              + " FROM Towar t"
              + " WHERE t.Kod = :kod";

      paramList = TSqlDbNamedFactory.createEmptyParamList();
      paramList.add(TSqlDbNamedFactory.createParam("kod", barCode));
      // A null result means no row matched. Any match in the main code column settles the answer,
      // so the second query is skipped.
      if (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sqlSelect, paramList, null, false) != null) {
        return true;
      }

      // teraz sprawdzamy kody dodatkowe
      sqlSelect = "SELECT kd.TowId AS TowId"
              + " FROM KodDod kd"
              + " WHERE kd.Kod = :kod";

      // Additional codes are checked only when the main code is not in use. A barcode counts as
      // used if it appears in either table.
      paramList = TSqlDbNamedFactory.createEmptyParamList();
      paramList.add(TSqlDbNamedFactory.createParam("kod", barCode));
      if (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sqlSelect, paramList, null, false) != null) {
        return true;
      }
      // Reached only when neither table holds the code.
      return false;
    } finally {
      if (isChange) {
        dbRes.release();
      }
    }
  }

  /**
   * Folds several SQL rows of one product into a single UDR row. Scalar fields come from the first
   * row, while list fields collect values from every row.
   */
  private static class TNewTowarUdrVerticalConverter implements UdrVerticalConverter {

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap sqlColMap) {
      UdrRowConverter.UdrColumnMap udrColMap = UdrFactory.createColumnMap();
      // Each put takes the next number, so the order of these entries defines the output
      // positions. It must match the indices filled in convertRowList, where Towid is 0 and
      // SledzPartii is 28.
      int udrColNmb = 0;

      udrColMap.put("Towid", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("Asid", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("JMid", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      udrColMap.put("Nazwa", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Skrot", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Kod", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));

      udrColMap.put("TypTowaru", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("Indeks1", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Indeks2", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));

      udrColMap.put("CenaDet", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("CenaHurt", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("CenaNoc", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("CenaDod", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("CenaOtwarta", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("PoziomCen", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      udrColMap.put("PrefPlu", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("Stawka", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("Aktywny", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      udrColMap.put("Akcyzowy", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      udrColMap.put("Zmiana", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.DATE));

      udrColMap.put("KodyDod", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.TABLE));
      udrColMap.put("Dostawcy", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.TABLE));

      udrColMap.put("Opis1", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Opis2", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Opis3", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Opis4", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));

      udrColMap.put("Producent", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      udrColMap.put("CKU", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("SledzPartii", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      return udrColMap;
    }

    @Override
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap udrColMap,
            ArrayList<Object[]> sqlData) throws UdrException {
      // The size is 29 because positions 0 to 28 correspond one to one with the entries in the
      // column map above.
      Object[] udrData = new Object[29];
      IDateTime dateTime;

      //resolver id
      udrData[0] = UdrFactory.getKeyIdAsInt(sqlData.get(0)[udrColMap.get("Towid").getColumnNumber()]);
      udrData[1] = UdrFactory.getKeyIdAsInt(sqlData.get(0)[udrColMap.get("Asid").getColumnNumber()]);
      udrData[2] = UdrFactory.getKeyIdAsInt(sqlData.get(0)[udrColMap.get("JMid").getColumnNumber()]);

      //resolver pole zwykle
      udrData[3] = sqlData.get(0)[udrColMap.get("Nazwa").getColumnNumber()];
      udrData[4] = sqlData.get(0)[udrColMap.get("Skrot").getColumnNumber()];
      udrData[5] = sqlData.get(0)[udrColMap.get("Kod").getColumnNumber()];

      udrData[6] = sqlData.get(0)[udrColMap.get("TypTowaru").getColumnNumber()];
      udrData[7] = sqlData.get(0)[udrColMap.get("Indeks1").getColumnNumber()];
      udrData[8] = sqlData.get(0)[udrColMap.get("Indeks2").getColumnNumber()];

      //resolver pola liczbowe
      udrData[9] = sqlData.get(0)[udrColMap.get("CenaDet").getColumnNumber()];
      udrData[10] = sqlData.get(0)[udrColMap.get("CenaHurt").getColumnNumber()];
      udrData[11] = sqlData.get(0)[udrColMap.get("CenaNoc").getColumnNumber()];
      udrData[12] = sqlData.get(0)[udrColMap.get("CenaDod").getColumnNumber()];
      udrData[13] = sqlData.get(0)[udrColMap.get("CenaOtwarta").getColumnNumber()];
      udrData[14] = sqlData.get(0)[udrColMap.get("PoziomCen").getColumnNumber()];

      //resolver flagi
      udrData[15] = sqlData.get(0)[udrColMap.get("PrefPlu").getColumnNumber()];
      udrData[16] = sqlData.get(0)[udrColMap.get("Stawka").getColumnNumber()];
      udrData[17] = sqlData.get(0)[udrColMap.get("Aktywny").getColumnNumber()];
      udrData[18] = sqlData.get(0)[udrColMap.get("Akcyzowy").getColumnNumber()];
      //resolver pole data
      dateTime = TDateTimeFactory.createDateTime((Date) sqlData.get(0)[udrColMap.get("Zmiana").getColumnNumber()]);
      // bierzemy pozniejsza z dat zmiany towaru i zmiany w sklepie
      if (udrColMap.containsKey("SklepZmiana")) {
        // SklepZmiana is optional. When the column is absent or its value is null, the product's
        // own Zmiana is used unchanged.
        Object date = sqlData.get(0)[udrColMap.get("SklepZmiana").getColumnNumber()];
        if (date != null) {
          IDateTime dateTime2 = TDateTimeFactory.createDateTime((Date) date);
          // The later of the two timestamps wins, compared in milliseconds. For example, a product
          // change at 1000 and a shop change at 2000 yield 2000.
          if (dateTime2.getTime().getTime() > dateTime.getTime().getTime()) {
            dateTime = dateTime2;
          }
        }
      }

      udrData[19] = dateTime.getTime();

      //resolver pole tabele

      TBaseUdrTable tabele = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      // Every row of the group is scanned, and rows whose additional code is null add nothing. A
      // product with no additional codes therefore gets an empty table, not null.
      for (int i = 0; i < sqlData.size(); i++) {
        if (sqlData.get(i)[udrColMap.get("koddod").getColumnNumber()] != null) {
          TBasicUdrStruct row = new TBasicUdrStruct();
          row.addStringValue("kod", (String) sqlData.get(i)[udrColMap.get("koddod").getColumnNumber()]);
          tabele.addElement(row);
        }
      }
      udrData[20] = tabele;

      TBaseUdrTable tabeleDostawcy = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      for (int i = 0; i < sqlData.size(); i++) {
        // As above, rows without a supplier are skipped, so the supplier table may be empty.
        if (sqlData.get(i)[udrColMap.get("DostawcaID").getColumnNumber()] != null) {
          TBasicUdrStruct row = new TBasicUdrStruct();
          BigDecimal bd = (BigDecimal) sqlData.get(i)[udrColMap.get("DostawcaID").getColumnNumber()];
          // The supplier id arrives as a BigDecimal and is sent as a string of its integer part.
          // For example, 12 becomes "12"; any fraction is dropped by intValue.
          row.addStringValue("IDDost", "" + bd.intValue());
          tabeleDostawcy.addElement(row);
        }
      }
      udrData[21] = tabeleDostawcy;

      udrData[22] = sqlData.get(0)[udrColMap.get("Opis1").getColumnNumber()];
      udrData[23] = sqlData.get(0)[udrColMap.get("Opis2").getColumnNumber()];
      udrData[24] = sqlData.get(0)[udrColMap.get("Opis3").getColumnNumber()];
      udrData[25] = sqlData.get(0)[udrColMap.get("Opis4").getColumnNumber()];

      // When there is no producer, position 26 stays null instead of going through getKeyIdAsInt.
      if (sqlData.get(0)[udrColMap.get("Producent").getColumnNumber()] != null) {
        udrData[26] = UdrFactory.getKeyIdAsInt(sqlData.get(0)[udrColMap.get("Producent").getColumnNumber()]);
      }
      udrData[27] = sqlData.get(0)[udrColMap.get("CKU").getColumnNumber()];
      udrData[28] = sqlData.get(0)[udrColMap.get("SledzPartii").getColumnNumber()];

      return udrData;
    }

    /**
     * Starts a new output row whenever Towid differs from the previous row. Rows of one product
     * must therefore arrive next to each other; if they are interleaved, one product is split into
     * several UDR rows.
     */
    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap udrColMap,
            Object[] udrData1, Object[] udrData2) {
      UdrRowConverter.UdrColumnMapItem udrId;

      udrId = udrColMap.get("Towid");
      if (UdrFactory.getKeyIdAsInt(udrData1[udrId.getColumnNumber()])
              != UdrFactory.getKeyIdAsInt(udrData2[udrId.getColumnNumber()])) {
        return true;
      }

      return false;
    }
  }

  /**
   * Produces a single INTEGER field ObslugaPartii, which defaults to 0.
   */
  private static class TowarObslugPartiiUdrConverter implements UdrRowConverter {

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap sqlColMap) {
      UdrRowConverter.UdrColumnMap udrColMap = UdrFactory.createColumnMap();
      int udrColNmb = 0;

      udrColMap.put("ObslugaPartii", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      return udrColMap;
    }

    @Override
    public Object[] convertRow(UdrRowConverter.UdrColumnMap udrColMap, Object[] sqlData) throws UdrException {
      Object[] udrData = new Object[1];

      // 0 is kept when the column is not in the map or its value is null. Otherwise the value must
      // be an Integer, or the cast throws ClassCastException.
      udrData[0] = 0;
      if(udrColMap.containsKey("ObslugaPartii")) {
        if(sqlData[udrColMap.get("ObslugaPartii").getColumnNumber()]!=null) {
          udrData[0] = ((Integer)sqlData[udrColMap.get("ObslugaPartii").getColumnNumber()]).intValue();
        }
      }

      return udrData;
    }
  }

  /**
   * A converter for the full product record. Its settings are fixed at construction and used when
   * rows are converted.
   */
  private static class TTowarUdrVerticalConverter implements UdrVerticalConverter {

    private ISqlDbResource dbRes;
    private boolean emperiaSupport = false;
    private boolean locSprawdzPzydzial = false;
    private boolean locWysylacTylkoTowaryZCKU = false;
    private int magid = 0;
    private boolean checkPricePlan;

    /**
     * This only stores the arguments. dbRes is kept as given, and the converter does not release
     * it.
     */
    TTowarUdrVerticalConverter(ISqlDbResource dbRes, boolean checkPricePlan, int magid,
            boolean emperiaSupport, boolean locSprawdzPzydzial, boolean locWysylacTylkoTowaryZCKU) {
      this.dbRes = dbRes;
      this.checkPricePlan = checkPricePlan;

      this.magid = magid;

      this.emperiaSupport = emperiaSupport;
      this.locSprawdzPzydzial = locSprawdzPzydzial;
      this.locWysylacTylkoTowaryZCKU = locWysylacTylkoTowaryZCKU;
    }

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap sqlColMap) {
      UdrRowConverter.UdrColumnMap udrColMap = UdrFactory.createColumnMap();
      // As in the other converter, output positions follow the order of the puts. Inserting or
      // moving an entry shifts every later position, so code that fills the rows by index must
      // change with it.
      int udrColNmb = 0;

      udrColMap.put("Towid", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("Asid", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("JMid", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      udrColMap.put("Nazwa", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Skrot", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Kod", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));

      udrColMap.put("TypTowaru", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("Indeks1", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Indeks2", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));

      udrColMap.put("CenaDet", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("CenaHurt", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("CenaNoc", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("CenaDod", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("CenaOtwarta", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("PoziomCen", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      udrColMap.put("PrefPlu", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("Stawka", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("Aktywny", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      udrColMap.put("Akcyzowy", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      udrColMap.put("Zmiana", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.DATE));

      udrColMap.put("KodyDod", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.TABLE));

      udrColMap.put("WagaWymagana", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BOOLEAN));
      udrColMap.put("IloscWymagana", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BOOLEAN));
      udrColMap.put("WiekKlienta", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("nrDrukarki", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.TABLE));
      udrColMap.put("OpakowanieId", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("Kategorie", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.TABLE));

      udrColMap.put("Opis1", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Opis2", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Opis3", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Opis4", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));

      udrColMap.put("CKU", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Producent", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("CenaEw", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("DodRabatNaKasach", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("StanMag", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("CzyPaliwo", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BOOLEAN));

      udrColMap.put("Producent", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("IleWCalosci", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));

      udrColMap.put("PodTypTowaru", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("UtaKod", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Opis5", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));

      udrColMap.put("ObslugaPartii", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("SerialNumberRequired", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BOOLEAN));
      udrColMap.put("Tandem", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BOOLEAN));
      udrColMap.put("IleWOpak", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("WidelkiRabatu", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.TABLE));
      udrColMap.put("ZestawGastro", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.TABLE));
      udrColMap.put("GastroComments", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.TABLE));
      udrColMap.put("Przeznaczenie", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("SledzPartii", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("UkrycNaKasie", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("StanMagCentr", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("MinCenaSp", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));
      udrColMap.put("GastroSerwis", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("Przydzielony", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("DanieNaWage", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));
      udrColMap.put("KatId", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("ZestawJakoReceptura", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.STRING));

      udrColMap.put("UslugaGastronomiczna", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("UslugaCateringowa", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      udrColMap.put("KontrolaWizualna", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BOOLEAN));
      udrColMap.put("IleWZgrzewce", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.BIGDECIMAL));

      udrColMap.put("StatusZam", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));
      udrColMap.put("ArtId", new TUdrColumnMapItem(udrColNmb++, UdrStruct.FieldType.INTEGER));

      return udrColMap;
    }

  }
}
