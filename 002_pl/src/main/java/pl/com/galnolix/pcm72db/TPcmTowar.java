package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TPcmTowar {

  public static final String SLEDZ_PARTII = "SledzPartii";

  public static UdrClosableIterator readAllTowarId(final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {

    final String fromPart = "SELECT T.TowId from Towar T";
    final ArrayList whereParams = TSqlDbNamedFactory.createEmptyParamList();
    return TSqlDbNamedFactory.readIteratorWithRowConv(resource, fromPart, whereParams, new TTowIdConverter(), releaseResource);

  }

  private static class TTowIdConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(final UdrColumnMap columnMap) {

      int newColNumber = 0;
      final UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
      newColumnMap.put("Towid", new TUdrColumnMapItem(newColNumber++, UdrStruct.FieldType.INTEGER));

      return newColumnMap;

    }

    @Override
    public Object[] convertRow(final UdrColumnMap columnMap, final Object[] values) throws UdrException {

      int valueNum = 0;
      // The array has six slots, but only slot 0 is filled, to match the single Towid column
      // declared in convertColumnMap.
      final Object[] outputTable = new Object[6];

      outputTable[valueNum++] = UdrFactory.getKeyIdAsInt(values[columnMap.get("Towid").getColumnNumber()]);

      return outputTable;

    }

  }

  public static UdrClosableIterator readPowiazanie(final IDateTime zmiana, final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {
    // Products are selected by their own Towar.zmiana, not by the Powiazanie row. OpakCku is null
    // when opakId has no matching product.
    String fromPart = "SELECT p.*,t.CKU," +
                         "(Select Cku from Towar t1 where t1.towid=p.opakId)as OpakCku " +
                          "FROM Powiazanie P,Towar T where t.towid=p.towid and t.zmiana>=:zmiana ";

    final ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("zmiana", zmiana));

    return TSqlDbNamedFactory.readIteratorWithRowConv(resource, fromPart, params,
            new TPowiazanieUdrRowConverter(), releaseResource);

  }

  /**
   * Returns the digits (at most five) that directly follow the "@UTA=" marker.
   */
  public static String getUtaCode(String str) {
    String code="";
    String textAfterUTA="@UTA=";
    if (str.contains(textAfterUTA)) {
      String[] tmp=str.split(textAfterUTA);
      if (tmp!=null && tmp.length>1) {
        String info=tmp[1];
        for (int i=0;i<5;i++) {
          if (info.length()<i+1) {
            break;
          }
          char znak=info.charAt(i);
          if (!"0123456789".contains(""+znak)) {
            break;
          } else {
            code+=znak;
          }
        }
      }
    }
    return code;
  }

  /**
   * Returns 0 only when the product's note text starts with 'Z' and stock in the given store is
   * not positive. An empty note, any other first letter, or positive stock gives 1.
   */
  private static int getEmperiaStatus(int towId, int magId,ISqlDbResource resource) throws ESqlDbException {
    final String tekst = TPcmNotatki.readText(towId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotEmperia.getWartosc(), resource, false).trim();
    if (tekst.length() > 0) {
      char znak = tekst.charAt(0);
      switch (znak) {
        case 'Z':
          if (TPcmIstw.readProductStock(towId, magId, resource, false).isPositive()) {
            return 1;
          }
          return 0;
        default:
          return 1;
      }
    } else {
      return 1;
    }
  }

  public static UdrStruct readTowarRecordByTowid(final int aTowId, final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {
    final String fromPart = "SELECT * FROM Towar WHERE Towid=? ";
    final ArrayList whereParams = TSqlDbFactory.createEmptyParamList();
    whereParams.add(TSqlDbFactory.createParam(1, aTowId));

    return TSqlDbFactory.readStructOrNullWithRowConv(resource, fromPart, whereParams, new TTowarUdrRowConverter(), releaseResource);
  }

  public static HashMap<Integer, UdrStruct> readTowarRecordByTowid(final HashSet<Integer> towIdSet, final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException, UdrException {
    HashMap<Integer, UdrStruct> towarMap = new HashMap<>();
    try {
      if (towIdSet.isEmpty()) {
        return towarMap;
      }
      String setAsString = convertSetToString(towIdSet);

      // The IN list is built by convertSetToString, not bound as parameters. The empty set is
      // handled above because "IN " followed by an empty list would not be valid SQL.
      final String fromPart = "SELECT * FROM Towar WHERE Towid IN " + setAsString;
      final ArrayList whereParams = TSqlDbFactory.createEmptyParamList();

      // Opened with release off; the resource is released once in the finally block, after all
      // rows are read.
      final UdrClosableIterator iterable = TSqlDbFactory.readIteratorWithRowConv(resource, fromPart, whereParams, null, false);

      while (iterable.next()) {
        UdrStruct struct = iterable.getCurrentValue();
        // Keyed by towid, so if two rows share the same towid, the later row replaces the earlier.
        towarMap.put(struct.getFieldIntegerValue("towid"), struct);
      }
      iterable.close();
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
    return towarMap;
  }

  public static UdrStruct readTowarStawkaByTowid(final int aTowId, final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {
    final String fromPart = "SELECT Stawka FROM Towar WHERE Towid=? ";
    final ArrayList whereParams = TSqlDbFactory.createEmptyParamList();
    whereParams.add(TSqlDbFactory.createParam(1, aTowId));

    return TSqlDbFactory.readStructOrNullWithRowConv(resource, fromPart, whereParams, TSqlDbFactory.createOneIntUdrRowConverter("Stawka", "Stawka"), releaseResource);
  }

  public static UdrStruct readTowarRecordByCKU(final String aCKU, final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {
    final String fromPart = "SELECT * FROM Towar WHERE CKU=? ";
    final ArrayList whereParams = TSqlDbFactory.createEmptyParamList();
    whereParams.add(TSqlDbFactory.createParam(1, aCKU));

    return TSqlDbFactory.readStructOrNullWithRowConv(resource, fromPart, whereParams, new TTowarUdrRowConverter(), releaseResource);
  }

  public static UdrStruct readTowarRecordByBarcode(final String aBarcode, final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {

    String fromPart = "SELECT Towar.* FROM Towar WHERE Towar.kod=?  AND Towar.Aktywny=1";
    final ArrayList whereParams = TSqlDbFactory.createEmptyParamList();
    whereParams.add(TSqlDbFactory.createParam(1, aBarcode));

    // If releaseResource is true, this first lookup already releases the resource that the
    // fallback query below reuses.
    UdrStruct towarStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, fromPart, whereParams, new TTowarUdrRowConverter(), releaseResource);
    if (towarStruct != null) {
      return towarStruct;
    } else {
      // Fallback: match the code against extra barcodes in KodDod, still only for active products.
      // The same parameter list is reused because both queries have a single "?".
      fromPart = "SELECT Towar.* FROM Towar , KodDod WHERE Towar.TowId=KodDod.TowId AND KOdDod.Kod=? AND Towar.Aktywny=1";
      towarStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, fromPart, whereParams, new TTowarUdrRowConverter(), releaseResource);
    }
    return towarStruct;

  }

  public static void writeProductCategory(int towId,int parId, int wartosc, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
    try {
      String sql="DELETE FROM TowWartosc WHERE TowId = :towid AND ParId = :parid";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("towid" , towId));
      params.add(TSqlDbNamedFactory.createParam("parid" , parId));
      // Delete then insert, so each (TowId, ParId) pair holds at most one value. Both writes share
      // one resource, which is released only after the second.
      TSqlDbNamedFactory.write(resource, sql, params, "", false);

      sql="INSERT TowWartosc(TowId,ParId,Wartosc) VALUES(:towid,:parid,:wartosc)";
      params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("towid" , towId));
      params.add(TSqlDbNamedFactory.createParam("parid" , parId));
      params.add(TSqlDbNamedFactory.createParam("wartosc" , wartosc));
      TSqlDbNamedFactory.write(resource, sql, params, "", false);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  public static UdrTable readCategoriesForProduct(int towId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {
    try {
      // The inner join with ParWartosc leaves out values that have no matching definition there.
      // Rows come sorted by category id.
      final String sql = "SELECT TowWartosc.Towid as towid, TowWartosc.parid as parid ,TowWartosc.wartosc as wartosc "
              + "FROM TowWartosc Join ParWartosc on (TowWartosc.parid = ParWartosc.parid AND TowWartosc.wartosc = ParWartosc.wartosc)"
              + "WHERE TowWartosc.Towid = :towid " + "order by TowWartosc.parid";
      final ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("towid", towId));

      final TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

      UdrClosableIterator iterable = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new UdrRowConverter() {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
          UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
          newColumnMap.put("Towid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
          newColumnMap.put("CategoryId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
          newColumnMap.put("CategoryValueId", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
          return newColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] srcMap) throws UdrException {
          Object[] newRow = new Object[3];
          newRow[0] = UdrFactory.getKeyIdAsInt(srcMap[columnMap.get("towid").getColumnNumber()]);
          newRow[1] = UdrFactory.getKeyIdAsInt(srcMap[columnMap.get("parid").getColumnNumber()]);
          newRow[2] = UdrFactory.getKeyIdAsInt(srcMap[columnMap.get("wartosc").getColumnNumber()]);

          return newRow;
        }
      }, false);
      while (iterable.next()) {
        table.addElement(iterable.getCurrentValue());
      }
      iterable.close();
      return table;
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  public static boolean isDrukfiskPrzydzialAsortymentow(ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
    try {
      // Only the exact text "1" means enabled; a null value or any other value gives false. A
      // UdrException is swallowed and also gives false, while a database error is rethrown.
      String res = TPcmDbLibKonfig.readParam("Sprzedaz", "DrukFiskPrzydzialAsortymentow", resource, releaseResource);
      if (res == null || !res.equals("1")) {
        return false;
      }
      return true;
    } catch (ESqlDbException ex) {
      throw ex;
    } catch (UdrException ex) {
    }
    return false;
  }

  public static boolean czyWysylacTylkoTowaryZCKU(ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
    try {
      if (Pcm72Konfig.wczytaj(resource, "Kasy", "ZSKWysylacTylkoTowaryZCKU", false).getParWartosc().equals("1")) {
        return true;
      }
      return false;
    } catch (Throwable ex) {
      // Every failure, including a missing parameter row and null values, surfaces as
      // ESqlDbException. The resource is still released in finally when requested.
      throw new ESqlDbException(ex.getMessage(), ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  /**
   * Builds one page of changed products for a till: at most 500 rows with TowId above aLastTowId,
   * ordered by TowId, so the caller pages by passing the last TowId it received. A row counts as
   * changed when Towar.Zmiana is at or after aDate, or when the shop or country override changed
   * strictly after it.
   */
  public static UdrClosableIterator readUpdateProductForPos(IDateTime aDate, int aLastTowId, int aKasaId, boolean aSklepPrices, boolean aFilterByKasa, boolean aFilterByAll, Integer aSklepId, int mainMagId, int storeMagazId, boolean useAsCheckSum, boolean useStanMagCentrAndStanProduction, int aKrajId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
    // SQL Server style "top 500" is the default; MySQL and PostgreSQL reject it, so for them the
    // select is rebuilt without it and "limit 500" is appended after ORDER BY.
    String fromPart = "SELECT top 500 Towar.*,KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod, "
            + " KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa, Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem ";
    if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
      fromPart = "SELECT Towar.*,KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod, "
              + " KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa, Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem ";
    }
    if (aFilterByAll) {
      fromPart += ", (select 1 from Przydzial p where Towar.AsId = p.AsId and p.KasaId=:dKasaId) as Przydzial ";
    }
    fromPart += " , Powiazanie.IleWOpak AS IleWOpak, SledzPartii ";
    fromPart += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ";
    if (storeMagazId > 0) {
      fromPart += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagIdCentr) as StanMagCentr ";
    }
    if (aSklepPrices && aSklepId > 0) {
      fromPart += ", SklepFlagi.narzCenadet AS SklepCenaDet , SklepFlagi.NarzCenaHurt AS SklepCenaHurt ";
      fromPart += ", SklepFlagi.narzCenaNoc AS SklepCenaNoc , SklepFlagi.NarzCenaDod AS SklepCenaDod ";
      fromPart += ", SklepFlagi.narzCenaOtwarta AS SklepCenaOtwarta , SklepFlagi.zmiana AS SklepZmiana";
    }
    if (aKrajId > 0) {
      fromPart += ", tk.Stawka as KrajStawka, tk.CenaZak as KrajCenaZak, tk.cenaDet as KrajCenaDet, tk.CenaHurt as KrajCenaHurt, tk.CenaDod as KrajCenaDod, tk.CenaNoc as KrajCenaNoc, tk.Zmiana as KrajZmiana";
    }

    fromPart += " FROM Towar ";
    fromPart += " JOIN Asort ON (Towar.Asid=Asort.Asid) ";
    if (aKrajId > 0) {
      // The country id is concatenated into the SQL text rather than bound; it is an int, so only
      // digits reach the query. Being an inner join, products without a TowKraj row for this
      // country are dropped.
      fromPart += " Join TowKraj tk On (Towar.TowId = tk.TowId and tk.KrajId=" + Integer.toString(aKrajId) + ") ";
    }

    if (aSklepPrices && aSklepId > 0) {
      fromPart += " LEFT JOIN SklepFlagi ON (Towar.towid=sklepflagi.towid and sklepid = :dSklepId) ";

    }

    // KodDod and Powiazanie are outer joins, so a product with several extra barcodes or links
    // comes back once per match. One TowId can therefore span several rows, and a 500-row page can
    // end partway through a product.
    fromPart += " LEFT OUTER JOIN KodDod ON (Towar.Towid=KodDod.towid) ";
    fromPart += " LEFT OUTER JOIN Powiazanie ON (Towar.Towid=Powiazanie.towid) ";
    fromPart += " WHERE ( Towar.Zmiana>=:dZmiana ";
    if (aSklepPrices && aSklepId > 0) {
      fromPart += " OR sklepFlagi.zmiana>:dZmiana1 ";
    }
    if (aKrajId > 0) {
      fromPart += " OR tk.Zmiana>:dZmiana2 ";
    }
    fromPart += " ) ";
    if (aFilterByKasa == true) {
      if (aFilterByAll == false) {
        fromPart += " AND Towar.Asid in (Select asid from przydzial where kasaid = :dKasaId)";
      }
    }
    // Paging key: each further call passes the highest TowId already read, so rows are neither
    // repeated nor skipped as long as ordering stays by TowId.
    fromPart += " and Towar.TowId>:dLastTowId ";

    fromPart += " ORDER BY Towar.Towid";

    if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
      fromPart += " limit 500";
    }

    final ArrayList whereParams = TSqlDbNamedFactory.createEmptyParamList();
    whereParams.add(TSqlDbNamedFactory.createParam("dLastTowId", aLastTowId));
    // Parameters are added by name, and each branch adds only some of the named placeholders the
    // SQL may use. Any new placeholder in the query text needs a matching entry in both branches.
    if (aSklepPrices && aSklepId > 0) {
      whereParams.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
      whereParams.add(TSqlDbNamedFactory.createParam("dZmiana", aDate));
      whereParams.add(TSqlDbNamedFactory.createParam("dZmiana1", aDate));
      whereParams.add(TSqlDbNamedFactory.createParam("dZmiana2", aDate));
      whereParams.add(TSqlDbNamedFactory.createParam("dMagId", mainMagId));
      if (aFilterByKasa == true || aFilterByAll == true) {
        whereParams.add(TSqlDbNamedFactory.createParam("dKasaId", aKasaId));
      }
    } else {
      whereParams.add(TSqlDbNamedFactory.createParam("dZmiana", aDate));
      whereParams.add(TSqlDbNamedFactory.createParam("dZmiana2", aDate));
      whereParams.add(TSqlDbNamedFactory.createParam("dMagId", mainMagId));
      if (aFilterByKasa == true || aFilterByAll == true) {
        whereParams.add(TSqlDbNamedFactory.createParam("dKasaId", aKasaId));
      }
    }
    if (storeMagazId > 0) {
      whereParams.add(TSqlDbNamedFactory.createParam("dMagIdCentr", storeMagazId));
    }

    // Read before the iterator is opened, with release off, so the resource is still held when
    // readIteratorWithVertConv runs.
    final boolean tylkoTowaryZCKU = czyWysylacTylkoTowaryZCKU(resource, false);

    // The Przydzial column is selected only when aFilterByAll is set, and the converter is told to
    // use it only when filtering by till is also requested.
    final boolean ustawPrzydzial = aFilterByKasa && aFilterByAll;
    TTowarUdrVerticalConverter converter = new TTowarUdrVerticalConverter(resource, useAsCheckSum, mainMagId, useStanMagCentrAndStanProduction, ustawPrzydzial, tylkoTowaryZCKU);
    UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(resource, fromPart, whereParams, converter, releaseResource);

    return iterator;
  }

}
