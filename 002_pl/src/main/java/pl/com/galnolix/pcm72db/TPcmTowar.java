/*
 * Static data-access helpers for the Towar product table and the tables around it: KodDod, Istw,
 * TowWartosc, SklepFlagi, TowKraj, Powiazanie, Artykul, Dostawca and the gastro template tables.
 * Reads go through TSqlDbFactory, which uses positional ? parameters, or TSqlDbNamedFactory, which
 * uses :name parameters. Row converters reshape each SQL row, and vertical converters fold the
 * several joined rows of one TowId into a single record. Nearly every method takes an
 * ISqlDbResource and a flag that releases it once the call ends, either passed to the factory or
 * applied in a finally block. Nested calls pass false so that one resource serves a whole chain of
 * statements. Stock methods read the Istw row, write computed values back and then stamp
 * Towar.Zmiana.
 */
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
import java.math.BigDecimal;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import java.util.List;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import java.util.Date;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * All members are static, so the class is never instantiated; the only per-call state sits in the
 * converter instances created inside the read methods.
 */
public class TPcmTowar {

  /**
   * Name of the batch-tracking column in Towar; readUpdateProductForPos selects a column with this
   * name, while TTowarUdrVerticalConverter looks it up through its own local string of the same
   * value.
   */
  public static final String SLEDZ_PARTII = "SledzPartii";

  /**
   * Returns an iterator over the id of every row in Towar, with no filter and no parameters; each
   * row is reduced by TTowIdConverter to one integer field, and releaseResource is handed to the
   * factory, which applies it.
   */
  public static UdrClosableIterator readAllTowarId(final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {

    // The alias T only shortens the select list; the query reads a single column from the whole
    // table.
    final String fromPart = "SELECT T.TowId from Towar T";
    final ArrayList whereParams = TSqlDbNamedFactory.createEmptyParamList();
    return TSqlDbNamedFactory.readIteratorWithRowConv(resource, fromPart, whereParams, new TTowIdConverter(), releaseResource);

  }

  /**
   * Row converter that keeps only the product id: the output column map declares one INTEGER field
   * at position 0, and convertRow fills that position from the source row.
   */
  private static class TTowIdConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(final UdrColumnMap columnMap) {

      int newColNumber = 0;
      final UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
      // The post-increment stores 0 as the column number, so Towid is the first and only output
      // field.
      newColumnMap.put("Towid", new TUdrColumnMapItem(newColNumber++, UdrStruct.FieldType.INTEGER));

      return newColumnMap;

    }

    /**
     * Looks up the source column through the incoming map and normalises the key value to an int
     * with UdrFactory.getKeyIdAsInt.
     */
    @Override
    public Object[] convertRow(final UdrColumnMap columnMap, final Object[] values) throws UdrException {

      int valueNum = 0;
      // The array has six slots, but only slot 0 is written, matching the single field that
      // convertColumnMap declares.
      final Object[] outputTable = new Object[6];

      outputTable[valueNum++] = UdrFactory.getKeyIdAsInt(values[columnMap.get("Towid").getColumnNumber()]);

      return outputTable;

    }

  }

  /**
   * Returns Powiazanie rows whose product changed at or after zmiana, each extended with the
   * product's CKU and, through a correlated subquery, the CKU of the product whose id is in the
   * row's opakId; TPowiazanieUdrRowConverter turns each row into six fields.
   */
  public static UdrClosableIterator readPowiazanie(final IDateTime zmiana, final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {
    // The comma join with t.towid=p.towid keeps only Powiazanie rows that have a matching Towar
    // row; the change filter applies to the product row, not to the link row.
    String fromPart = "SELECT p.*,t.CKU," +
                         "(Select Cku from Towar t1 where t1.towid=p.opakId)as OpakCku " +
                          "FROM Powiazanie P,Towar T where t.towid=p.towid and t.zmiana>=:zmiana ";

    // The one named parameter :zmiana is bound to the IDateTime passed in.
    final ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("zmiana", zmiana));

    return TSqlDbNamedFactory.readIteratorWithRowConv(resource, fromPart, params,
            new TPowiazanieUdrRowConverter(), releaseResource);

  }

  /**
   * Returns the digits (at most five) that directly follow the "@UTA=" marker.
   */
  public static String getUtaCode(String str) {
    // An empty result means the marker is missing, nothing follows it, or the first character
    // after it is not a digit.
    String code="";
    String textAfterUTA="@UTA=";
    // Without the marker the method returns at once with the empty string.
    if (str.contains(textAfterUTA)) {
      // String.split drops trailing empty pieces, so "abc@UTA=" yields only ["abc"] and the length
      // check below returns ""; for "x@UTA=12y" tmp[1] is "12y", the text between the first and
      // any second marker.
      String[] tmp=str.split(textAfterUTA);
      if (tmp!=null && tmp.length>1) {
        String info=tmp[1];
        // Reads at most five characters: "@UTA=1234567" gives "12345", and "@UTA=12y" stops at 'y'
        // and gives "12".
        for (int i=0;i<5;i++) {
          if (info.length()<i+1) {
            break;
          }
          char znak=info.charAt(i);
          // Only the ASCII digits 0 to 9 are accepted; the first other character ends the scan.
          if (!"0123456789".contains(""+znak)) {
            break;
          } else {
            code+=znak;
          }
        }
      }
    }
    // The returned string holds zero to five digits and never the marker itself.
    return code;
  }

  /**
   * Decides the active flag that TTowarUdrVerticalConverter sends when emperiaSupport is on: it
   * reads the product's note of kind kolnotEmperia and returns 0 or 1. It passes false on both
   * reads, so the caller's resource stays open.
   */
  private static int getEmperiaStatus(int towId, int magId,ISqlDbResource resource) throws ESqlDbException {
    // The note text is trimmed before it is inspected, so leading spaces do not hide the first
    // character.
    final String tekst = TPcmNotatki.readText(towId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotEmperia.getWartosc(), resource, false).trim();
    if (tekst.length() > 0) {
      char znak = tekst.charAt(0);
      // Only a leading 'Z' leads to a stock check; every other first character returns 1, so the
      // product stays active.
      switch (znak) {
        case 'Z':
          // With 'Z', the product counts as active only when stock in magId is positive: stock 3
          // gives 1, while stock 0 or -2 gives 0.
          if (TPcmIstw.readProductStock(towId, magId, resource, false).isPositive()) {
            return 1;
          }
          return 0;
        default:
          return 1;
      }
    } else {
      // An empty or blank note also keeps the product active.
      return 1;
    }
  }

  /**
   * Reads one Towar row by id and returns it in the 27-field shape of TTowarUdrRowConverter, or
   * null when no row matches.
   */
  public static UdrStruct readTowarRecordByTowid(final int aTowId, final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {
    final String fromPart = "SELECT * FROM Towar WHERE Towid=? ";
    final ArrayList whereParams = TSqlDbFactory.createEmptyParamList();
    whereParams.add(TSqlDbFactory.createParam(1, aTowId));

    // The readStructOrNull variant returns null instead of failing when the id has no row, so
    // callers must test the result.
    return TSqlDbFactory.readStructOrNullWithRowConv(resource, fromPart, whereParams, new TTowarUdrRowConverter(), releaseResource);
  }

  /**
   * Batch form of the id lookup: it returns a map from TowId to the raw Towar row for every id in
   * the set that exists, and ids with no row are simply absent from the map.
   */
  public static HashMap<Integer, UdrStruct> readTowarRecordByTowid(final HashSet<Integer> towIdSet, final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException, UdrException {
    HashMap<Integer, UdrStruct> towarMap = new HashMap<>();
    try {
      // An empty set returns the empty map before any SQL is built; the return still passes
      // through the finally block, so the resource is released if requested.
      if (towIdSet.isEmpty()) {
        return towarMap;
      }
      // The ids are written straight into the SQL text as a literal IN list, for example {3,7}
      // becomes "(3,7)", because the factory call here gets an empty parameter list.
      String setAsString = convertSetToString(towIdSet);

      final String fromPart = "SELECT * FROM Towar WHERE Towid IN " + setAsString;
      final ArrayList whereParams = TSqlDbFactory.createEmptyParamList();

      // A null converter keeps the SQL column names as field names, and false leaves the release
      // to the finally block below.
      final UdrClosableIterator iterable = TSqlDbFactory.readIteratorWithRowConv(resource, fromPart, whereParams, null, false);

      while (iterable.next()) {
        UdrStruct struct = iterable.getCurrentValue();
        // Rows are keyed by their towid field; if two rows carried the same id, the later one
        // would replace the earlier one in the map.
        towarMap.put(struct.getFieldIntegerValue("towid"), struct);
      }
      iterable.close();
    } finally {
      // Runs on every exit, including the early return for an empty set and any exception raised
      // by the read.
      if (releaseResource) {
        resource.release();
      }
    }
    return towarMap;
  }

  /**
   * Reads only the Stawka column of one product; the struct has a single integer field named
   * Stawka, or the result is null when the id does not exist.
   */
  public static UdrStruct readTowarStawkaByTowid(final int aTowId, final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {
    final String fromPart = "SELECT Stawka FROM Towar WHERE Towid=? ";
    final ArrayList whereParams = TSqlDbFactory.createEmptyParamList();
    whereParams.add(TSqlDbFactory.createParam(1, aTowId));

    // createOneIntUdrRowConverter maps the SQL column Stawka onto an output field of the same
    // name.
    return TSqlDbFactory.readStructOrNullWithRowConv(resource, fromPart, whereParams, TSqlDbFactory.createOneIntUdrRowConverter("Stawka", "Stawka"), releaseResource);
  }

  /**
   * Looks a product up by its CKU value instead of its id, and returns the same 27-field shape as
   * readTowarRecordByTowid, or null.
   */
  public static UdrStruct readTowarRecordByCKU(final String aCKU, final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {
    final String fromPart = "SELECT * FROM Towar WHERE CKU=? ";
    final ArrayList whereParams = TSqlDbFactory.createEmptyParamList();
    whereParams.add(TSqlDbFactory.createParam(1, aCKU));

    return TSqlDbFactory.readStructOrNullWithRowConv(resource, fromPart, whereParams, new TTowarUdrRowConverter(), releaseResource);
  }

  /**
   * Resolves a barcode to an active product: it first checks the product's main Kod, then falls
   * back to the extra codes in KodDod, and returns null when neither finds an active product.
   */
  public static UdrStruct readTowarRecordByBarcode(final String aBarcode, final ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {

    // Only products with Aktywny=1 match, so a barcode that belongs to an inactive product gives
    // null.
    String fromPart = "SELECT Towar.* FROM Towar WHERE Towar.kod=?  AND Towar.Aktywny=1";
    final ArrayList whereParams = TSqlDbFactory.createEmptyParamList();
    whereParams.add(TSqlDbFactory.createParam(1, aBarcode));

    // The first lookup keeps the resource, because the fallback query below reuses it.
    UdrStruct towarStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, fromPart, whereParams, new TTowarUdrRowConverter(), false);
    if (towarStruct != null) {
      if (releaseResource) {
        resource.release();
      }
      return towarStruct;
    } else {
      // The fallback query also has exactly one positional parameter, the barcode, so the same
      // whereParams list is reused unchanged.
      fromPart = "SELECT Towar.* FROM Towar , KodDod WHERE Towar.TowId=KodDod.TowId AND KOdDod.Kod=? AND Towar.Aktywny=1";
      // This call receives the caller's flag directly, so on this path the factory performs the
      // release.
      towarStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, fromPart, whereParams, new TTowarUdrRowConverter(), releaseResource);
    }
    return towarStruct;

  }

  /**
   * Replaces the value a product holds for one parameter: it deletes every TowWartosc row for the
   * (TowId, ParId) pair and then inserts a single row with wartosc.
   */
  public static void writeProductCategory(int towId,int parId, int wartosc, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
    try {
      // The delete runs first so that the insert below leaves exactly one row for the pair,
      // whatever existed before.
      String sql="DELETE FROM TowWartosc WHERE TowId = :towid AND ParId = :parid";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("towid" , towId));
      params.add(TSqlDbNamedFactory.createParam("parid" , parId));
      TSqlDbNamedFactory.write(resource, sql, params, "", false);

      // A fresh parameter list is built because the insert binds a third name, :wartosc, that the
      // delete does not use.
      sql="INSERT TowWartosc(TowId,ParId,Wartosc) VALUES(:towid,:parid,:wartosc)";
      params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("towid" , towId));
      params.add(TSqlDbNamedFactory.createParam("parid" , parId));
      params.add(TSqlDbNamedFactory.createParam("wartosc" , wartosc));
      TSqlDbNamedFactory.write(resource, sql, params, "", false);
    } finally {
      // Both writes pass false, so the resource is released here once, after both statements, when
      // requested.
      if (releaseResource) {
        resource.release();
      }
    }
  }

  /**
   * Returns the product's category assignments as a table of structs with Towid, CategoryId and
   * CategoryValueId, ordered by parameter id. TTowarUdrVerticalConverter calls it once per
   * product.
   */
  public static UdrTable readCategoriesForProduct(int towId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException, UdrException {
    try {
      // The inner join with ParWartosc drops any TowWartosc row whose (parid, wartosc) pair is not
      // defined in ParWartosc.
      final String sql = "SELECT TowWartosc.Towid as towid, TowWartosc.parid as parid ,TowWartosc.wartosc as wartosc "
              + "FROM TowWartosc Join ParWartosc on (TowWartosc.parid = ParWartosc.parid AND TowWartosc.wartosc = ParWartosc.wartosc)"
              + "WHERE TowWartosc.Towid = :towid " + "order by TowWartosc.parid";
      final ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("towid", towId));

      // The result is built in memory, so the caller gets a complete table rather than an open
      // iterator.
      final TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

      // The anonymous converter renames parid to CategoryId and wartosc to CategoryValueId, which
      // fixes the field names the receiving side sees.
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
          // The lookups use the lowercase aliases given in the SELECT list (towid, parid,
          // wartosc).
          newRow[0] = UdrFactory.getKeyIdAsInt(srcMap[columnMap.get("towid").getColumnNumber()]);
          newRow[1] = UdrFactory.getKeyIdAsInt(srcMap[columnMap.get("parid").getColumnNumber()]);
          newRow[2] = UdrFactory.getKeyIdAsInt(srcMap[columnMap.get("wartosc").getColumnNumber()]);

          return newRow;
        }
      }, false);
      // Every row is copied into the table before the iterator is closed.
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

  /**
   * Returns true only when the Sprzedaz/DrukFiskPrzydzialAsortymentow setting is exactly the
   * string "1". A missing value, any other text, or a UdrException during the read all give false;
   * an ESqlDbException is rethrown.
   */
  public static boolean isDrukfiskPrzydzialAsortymentow(ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
    try {
      // The caller's release flag is passed on to the setting lookup, so this method has no
      // finally block of its own.
      String res = TPcmDbLibKonfig.readParam("Sprzedaz", "DrukFiskPrzydzialAsortymentow", resource, releaseResource);
      // The comparison is exact, so "1 " or "true" count as off.
      if (res == null || !res.equals("1")) {
        return false;
      }
      return true;
    } catch (ESqlDbException ex) {
      throw ex;
    } catch (UdrException ex) {
    }
    // Reached only when readParam raised a UdrException, which is dropped here.
    return false;
  }

  /**
   * Reads the Kasy/ZSKWysylacTylkoTowaryZCKU setting. When it is "1", the vertical converter marks
   * products with a blank CKU as inactive in the output.
   */
  public static boolean czyWysylacTylkoTowaryZCKU(ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
    try {
      // The setting is read with false, so the resource is released only in the finally block
      // below.
      if (Pcm72Konfig.wczytaj(resource, "Kasy", "ZSKWysylacTylkoTowaryZCKU", false).getParWartosc().equals("1")) {
        return true;
      }
      return false;
    } catch (Throwable ex) {
      throw new ESqlDbException(ex.getMessage(), ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  /**
   * Reads one page of products that changed since aDate for a POS feed. Rows are ordered by TowId
   * and start after aLastTowId, so a caller pages by passing the last id it received. The optional
   * shop price, country price, stock and assignment columns are switched on by the arguments, and
   * TTowarUdrVerticalConverter folds the joined rows into one record per product.
   */
  public static UdrClosableIterator readUpdateProductForPos(IDateTime aDate, int aLastTowId, int aKasaId, boolean aSklepPrices, boolean aFilterByKasa, boolean aFilterByAll, Integer aSklepId, int mainMagId, int storeMagazId, boolean useAsCheckSum, boolean useStanMagCentrAndStanProduction, int aKrajId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
    // The default text uses TOP 500; the limit counts joined SQL rows, so a page can hold fewer
    // than 500 products when products have several extra codes.
    String fromPart = "SELECT top 500 Towar.*,KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod, "
            + " KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa, Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem ";
    // MySQL and PostgreSQL do not accept TOP, so the select list is rebuilt without it and LIMIT
    // 500 is appended after ORDER BY.
    if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
      fromPart = "SELECT Towar.*,KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod, "
              + " KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa, Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem ";
    }
    // With aFilterByAll every product is kept, and this subquery returns 1 when the product's
    // asortyment is assigned to the register and null otherwise; the converter reads it only when
    // ustawPrzydzial is true.
    if (aFilterByAll) {
      fromPart += ", (select 1 from Przydzial p where Towar.AsId = p.AsId and p.KasaId=:dKasaId) as Przydzial ";
    }
    // IleWOpak comes from the Powiazanie join, while SledzPartii comes from Towar itself.
    fromPart += " , Powiazanie.IleWOpak AS IleWOpak, SledzPartii ";
    // Stock in the main warehouse comes from a correlated subquery, so a product with no Istw row
    // there gets a null StanMag, which the converter turns into zero.
    fromPart += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ";
    // The central-warehouse stock column exists only for a positive storeMagazId; the matching
    // :dMagIdCentr parameter is added under the same condition further down.
    if (storeMagazId > 0) {
      fromPart += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagIdCentr) as StanMagCentr ";
    }
    // Shop-specific prices need both the flag and a positive shop id; the same compound test
    // guards the join, the WHERE term and the parameters, so the four places stay consistent.
    if (aSklepPrices && aSklepId > 0) {
      fromPart += ", SklepFlagi.narzCenadet AS SklepCenaDet , SklepFlagi.NarzCenaHurt AS SklepCenaHurt ";
      fromPart += ", SklepFlagi.narzCenaNoc AS SklepCenaNoc , SklepFlagi.NarzCenaDod AS SklepCenaDod ";
      fromPart += ", SklepFlagi.narzCenaOtwarta AS SklepCenaOtwarta , SklepFlagi.zmiana AS SklepZmiana";
    }
    // With a positive country id, the TowKraj columns are selected under Kraj* aliases, and the
    // converter lets them override VAT rate, prices and change time.
    if (aKrajId > 0) {
      fromPart += ", tk.Stawka as KrajStawka, tk.CenaZak as KrajCenaZak, tk.cenaDet as KrajCenaDet, tk.CenaHurt as KrajCenaHurt, tk.CenaDod as KrajCenaDod, tk.CenaNoc as KrajCenaNoc, tk.Zmiana as KrajZmiana";
    }

    fromPart += " FROM Towar ";
    fromPart += " JOIN Asort ON (Towar.Asid=Asort.Asid) ";
    if (aKrajId > 0) {
      // This is an inner join, so when aKrajId is set, products without a TowKraj row for that
      // country are left out of the page; the id is written into the text as a number.
      fromPart += " Join TowKraj tk On (Towar.TowId = tk.TowId and tk.KrajId=" + Integer.toString(aKrajId) + ") ";
    }

    if (aSklepPrices && aSklepId > 0) {
      // The LEFT JOIN keeps products that have no SklepFlagi row; their Sklep* columns are null
      // and the converter then keeps the Towar prices.
      fromPart += " LEFT JOIN SklepFlagi ON (Towar.towid=sklepflagi.towid and sklepid = :dSklepId) ";

    }

    // Both outer joins can repeat a product row, once per KodDod row times each Powiazanie row,
    // and the vertical converter merges these rows back by TowId.
    fromPart += " LEFT OUTER JOIN KodDod ON (Towar.Towid=KodDod.towid) ";
    fromPart += " LEFT OUTER JOIN Powiazanie ON (Towar.Towid=Powiazanie.towid) ";
    // The product is included when its own Zmiana is at or after aDate, or, through the OR terms
    // below, when its shop or country data changed after aDate.
    fromPart += " WHERE ( Towar.Zmiana>=:dZmiana ";
    if (aSklepPrices && aSklepId > 0) {
      fromPart += " OR sklepFlagi.zmiana>:dZmiana1 ";
    }
    if (aKrajId > 0) {
      fromPart += " OR tk.Zmiana>:dZmiana2 ";
    }
    fromPart += " ) ";
    // The register assignment filter applies only when aFilterByKasa is set without aFilterByAll;
    // with both set, the Przydzial column takes its place and all products pass.
    if (aFilterByKasa == true) {
      if (aFilterByAll == false) {
        fromPart += " AND Towar.Asid in (Select asid from przydzial where kasaid = :dKasaId)";
      }
    }
    // Strictly greater than, so the product with id aLastTowId, already sent in the previous page,
    // is not repeated.
    fromPart += " and Towar.TowId>:dLastTowId ";

    fromPart += " ORDER BY Towar.Towid";

    if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
      fromPart += " limit 500";
    }

    // Named parameters are collected in two branches that differ only in the shop-related names;
    // the paging id is bound first in both.
    final ArrayList whereParams = TSqlDbNamedFactory.createEmptyParamList();
    whereParams.add(TSqlDbNamedFactory.createParam("dLastTowId", aLastTowId));
    // The shop branch adds :dSklepId and :dZmiana1 because the LEFT JOIN and the extra OR term
    // only exist when shop prices are on.
    if (aSklepPrices && aSklepId > 0) {
      whereParams.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
      whereParams.add(TSqlDbNamedFactory.createParam("dZmiana", aDate));
      whereParams.add(TSqlDbNamedFactory.createParam("dZmiana1", aDate));
      whereParams.add(TSqlDbNamedFactory.createParam("dZmiana2", aDate));
      whereParams.add(TSqlDbNamedFactory.createParam("dMagId", mainMagId));
      // :dKasaId is needed by the Przydzial column (aFilterByAll) or by the asortyment filter
      // (aFilterByKasa without aFilterByAll), so either flag adds it.
      if (aFilterByKasa == true || aFilterByAll == true) {
        whereParams.add(TSqlDbNamedFactory.createParam("dKasaId", aKasaId));
      }
    } else {
      // Without shop prices, the parameters are the change date, the country change date and the
      // main warehouse id, plus :dKasaId under the same rule as above.
      whereParams.add(TSqlDbNamedFactory.createParam("dZmiana", aDate));
      whereParams.add(TSqlDbNamedFactory.createParam("dZmiana2", aDate));
      whereParams.add(TSqlDbNamedFactory.createParam("dMagId", mainMagId));
      if (aFilterByKasa == true || aFilterByAll == true) {
        whereParams.add(TSqlDbNamedFactory.createParam("dKasaId", aKasaId));
      }
    }
    // Matches the condition that added the StanMagCentr subquery to the select list.
    if (storeMagazId > 0) {
      whereParams.add(TSqlDbNamedFactory.createParam("dMagIdCentr", storeMagazId));
    }

    // Read with false before the iterator opens, so the resource is still available to the factory
    // and to the converter.
    final boolean tylkoTowaryZCKU = czyWysylacTylkoTowaryZCKU(resource, false);

    // The converter fills the assignment flag from the Przydzial column only when both filters are
    // set, which is exactly when that column is combined with an unfiltered product list.
    final boolean ustawPrzydzial = aFilterByKasa && aFilterByAll;
    // The constructor arguments are positional: useAsCheckSum becomes checkPricePlan,
    // useStanMagCentrAndStanProduction becomes emperiaSupport, and ustawPrzydzial becomes the
    // assignment switch.
    TTowarUdrVerticalConverter converter = new TTowarUdrVerticalConverter(resource, useAsCheckSum, mainMagId, useStanMagCentrAndStanProduction, ustawPrzydzial, tylkoTowaryZCKU);
    // The converter runs more queries (notes, categories, gastro sets) on this same resource for
    // each product while the iterator reads; releaseResource is handled by the factory.
    UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(resource, fromPart, whereParams, converter, releaseResource);

    return iterator;
  }



   /**
    * Builds the gastro set description of template product towId: a struct with a SkladnikiWzorca
    * table, where each entry is a SkladnikWzorca row with its own TowarySkladnika table. This is
    * the shape that writeGastroSet reads back.
    */
   public static UdrStruct readDataForGastroSet(ISqlDbResource resource, boolean releaseResource, IEventJournal journal, int towId) throws UdrException, ESqlDbException {
      // Components are read in Kolejnosc order, so their order in the output table follows that
      // column.
      StringBuilder sql = new StringBuilder("");
      sql.append("SELECT *\n");
      sql.append("FROM SkladnikWzorca\n");
      sql.append("WHERE TowIdWzorca = :TowIdWzorca\n");
      sql.append("ORDER BY Kolejnosc\n");
      ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
      sqlParamList.add(TSqlDbNamedFactory.createParam("TowIdWzorca", towId));

      // The product query for one component, also ordered by Kolejnosc; its text is built once and
      // reused for every component.
      StringBuilder sql2 = new StringBuilder("");
      sql2.append("SELECT *\n");
      sql2.append("FROM TowarSkladnika\n");
      sql2.append("WHERE SkWzId = :SkWzId\n");
      sql2.append("ORDER BY Kolejnosc\n");
      // The query text is fixed; only the :SkWzId value in sqlParamList2 changes between
      // components.
      String defaultTemplate = sql2.toString();
      // One parameter list object is reused; it is cleared before each component so that only that
      // component's SkWzId is bound.
      ArrayList sqlParamList2 = TSqlDbNamedFactory.createEmptyParamList();

      // Both iterators start as null so that the finally block can tell whether the outer read
      // ever opened.
      UdrClosableIterator iterator = null;
      UdrClosableIterator iterator2 = null;
      // Filled while iterating and added to the result only after the finally block, so a template
      // with no components yields an empty SkladnikiWzorca table, not null.
      TBaseUdrTable pcm72SkladnikWzorcaUdrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      try {
         // A null vertical converter leaves the SQL column names as field names, which the
         // getField calls below rely on.
         iterator = TSqlDbNamedFactory.readIteratorWithVertConv(resource, sql.toString(), sqlParamList, null, false);
         if (iterator != null) {
            while (iterator.next()) {
               UdrStruct item = iterator.getCurrentValue();
               // Required columns are copied unconditionally, and the source field names are kept
               // unchanged.
               TBasicUdrStruct pcm72SkladnikWzorcaUdrStruct = new TBasicUdrStruct();
               // SkWzId is kept in a local variable because it both goes into the output and keys
               // the inner product query.
               int skWzId = item.getFieldIntegerValue("SkWzId");
               pcm72SkladnikWzorcaUdrStruct.addIntegerValue("SkWzId", skWzId);
               pcm72SkladnikWzorcaUdrStruct.addStringValue("Nazwa", item.getFieldStringValue("Nazwa"));
               pcm72SkladnikWzorcaUdrStruct.addIntegerValue("Kolejnosc", item.getFieldIntegerValue("Kolejnosc"));
               pcm72SkladnikWzorcaUdrStruct.addBigDecimalValue("Ilosc", item.getFieldBigDecimalValue("Ilosc"));
               pcm72SkladnikWzorcaUdrStruct.addBigDecimalValue("Cena", item.getFieldBigDecimalValue("Cena"));
               pcm72SkladnikWzorcaUdrStruct.addIntegerValue("Obowiazkowy", item.getFieldIntegerValue("Obowiazkowy"));
               pcm72SkladnikWzorcaUdrStruct.addIntegerValue("Aktywny", item.getFieldIntegerValue("Aktywny"));
               pcm72SkladnikWzorcaUdrStruct.addDateValue("Zmiana", item.getFieldDateValue("Zmiana"));
               // These three columns are copied only when they exist and are non-null, so the
               // method works whether or not the schema has them, and the output simply lacks the
               // fields otherwise.
               if (item.hasField("WyborWielu")) {
                  if (item.getFieldObjectValue("WyborWielu") != null) {
                     pcm72SkladnikWzorcaUdrStruct.addIntegerValue("WyborWielu", item.getFieldIntegerValue("WyborWielu"));
                  }
               }
               if (item.hasField("CzyDodatek")) {
                  if (item.getFieldObjectValue("CzyDodatek") != null) {
                     pcm72SkladnikWzorcaUdrStruct.addIntegerValue("CzyDodatek", item.getFieldIntegerValue("CzyDodatek"));
                  }
               }
               if (item.hasField("RozneCeny")) {
                  if (item.getFieldObjectValue("RozneCeny") != null) {
                     pcm72SkladnikWzorcaUdrStruct.addIntegerValue("RozneCeny", item.getFieldIntegerValue("RozneCeny"));
                  }
               }

               //towary skłąadnika

               sqlParamList2.clear();
               sqlParamList2.add(TSqlDbNamedFactory.createParam("SkWzId", skWzId));

               // Runs the product query for the current component on the same resource, with
               // false, so the outer iterator and the resource stay open.
               iterator2 = TSqlDbNamedFactory.readIteratorWithVertConv(resource, defaultTemplate, sqlParamList2, null, false);
               // A new table for each component, so products never leak from one component into
               // the next.
               TBaseUdrTable pcm72TowarSkladnikaTowarUdrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
               if (iterator2 != null) {
                  while (iterator2.next()) {
                     UdrStruct item2 = iterator2.getCurrentValue();

                     TBasicUdrStruct pcm72TowarSkladnikaTowarUdrStruct = new TBasicUdrStruct();

                     pcm72TowarSkladnikaTowarUdrStruct.addIntegerValue("Kolejnosc", item2.getFieldIntegerValue("Kolejnosc"));
                     // The product id is stored as TowIdProduktu; writeGastroSet reads this name
                     // and sets it as TowId before storing.
                     pcm72TowarSkladnikaTowarUdrStruct.addIntegerValue("TowIdProduktu", item2.getFieldIntegerValue("TowId"));

                     if (item2.hasField("Domyslny")) {
                        if (item2.getFieldObjectValue("Domyslny") != null) {
                           pcm72TowarSkladnikaTowarUdrStruct.addIntegerValue("Domyslny", item2.getFieldIntegerValue("Domyslny"));
                        }
                     }

                     if (item2.hasField("Cena")) {
                        if (item2.getFieldObjectValue("Cena") != null) {
                           pcm72TowarSkladnikaTowarUdrStruct.addBigDecimalValue("Cena", item2.getFieldBigDecimalValue("Cena"));
                        }
                     }

                     if (item2.hasField("Ilosc")) {
                        if (item2.getFieldObjectValue("Ilosc") != null) {
                           pcm72TowarSkladnikaTowarUdrStruct.addBigDecimalValue("Ilosc", item2.getFieldBigDecimalValue("Ilosc"));
                        }
                     }

                     // CenaZKartyTow is always present in the output and defaults to 0 when the
                     // column is missing or null.
                     Integer cenaZKArtyTov = 0;
                     if (item2.hasField("CenaZKartyTow")) {
                        if (item2.getFieldObjectValue("CenaZKartyTow") != null) {
                           cenaZKArtyTov = item2.getFieldIntegerValue("CenaZKartyTow");
                        }
                     }
                     pcm72TowarSkladnikaTowarUdrStruct.addIntegerValue("CenaZKartyTow", cenaZKArtyTov);

                     pcm72TowarSkladnikaTowarUdrTable.addElement(pcm72TowarSkladnikaTowarUdrStruct);
                  }
                  // The inner iterator is closed after each component, before the outer loop moves
                  // on.
                  iterator2.close();
               }

               // The component's product table is attached under TowarySkladnika before the
               // component enters the outer table.
               pcm72SkladnikWzorcaUdrStruct.addTableValue("TowarySkladnika", pcm72TowarSkladnikaTowarUdrTable);
               pcm72SkladnikWzorcaUdrTable.addElement(pcm72SkladnikWzorcaUdrStruct);
            }
         }
      } catch (UdrException ex) {
         // Both failure types are logged as SEVERE and rethrown unchanged, so callers still see
         // the original exception class.
         journal.logEvent(Level.SEVERE, "Błąd w metodzie TPcmTowar -> readDataForGastroSet()", ex);
         throw ex;
      } catch (ESqlDbException ex) {
         journal.logEvent(Level.SEVERE, "Błąd w metodzie TPcmTowar -> readDataForGastroSet()", ex);
         throw ex;
      } finally {
         // The outer iterator is closed on every exit, before the resource is released, which
         // keeps that order when the flag is set.
         if (iterator != null) {
            iterator.close();
         }
         // The release happens here, before the result struct is assembled from data that is
         // already in memory.
         if (releaseResource) {
            resource.release();
         }
      }

      // The wrapper struct holds only the SkladnikiWzorca field.
      TBasicUdrStruct pcm72TowarUdrStruct = new TBasicUdrStruct();
      pcm72TowarUdrStruct.addTableValue("SkladnikiWzorca", pcm72SkladnikWzorcaUdrTable);
      return pcm72TowarUdrStruct;
   }

   /**
    * Stores a gastro set in the format that readDataForGastroSet produces: each component is saved
    * through Pcm72SkladnikWzorca, then each of its products through Pcm72TowarSkladnika, all on
    * the same resource.
    */
   public static void writeGastroSet(ISqlDbResource resource, boolean releaseResource, IEventJournal journal, UdrStruct pcm72TowarUdrStruct) throws Exception {
      try {

         // The struct must carry a SkladnikiWzorca table; each element is expected to be a
         // UdrStruct, as the cast below shows.
         UdrTable pcm72SkladnikWzorcaUdrTable = pcm72TowarUdrStruct.getFieldTableValue("SkladnikiWzorca");

         // Components are saved in table order, each followed at once by its own products.
         for (int i = 0; i < pcm72SkladnikWzorcaUdrTable.getCount(); i++) {

            UdrStruct pcm72SkladnikWzorcaUdrStruct = (UdrStruct) pcm72SkladnikWzorcaUdrTable.getValue(i);
            // Each Pcm72SkladnikWzorca is built from one component struct; how store interprets
            // its flag is defined in that class.
            Pcm72SkladnikWzorca skladnikWzorca = new Pcm72SkladnikWzorca(pcm72SkladnikWzorcaUdrStruct);
            // The component is stored before its products so that getSkWzId below returns the
            // value the products must reference.
            skladnikWzorca.store(true, resource, false);

            UdrTable pcm72TowarSkladnikaTowarUdrTable = pcm72SkladnikWzorcaUdrStruct.getFieldTableValue("TowarySkladnika");

            for (int j = 0; j < pcm72TowarSkladnikaTowarUdrTable.getCount(); j++) {
               UdrStruct pcm72TowarSkladnikaTowarUdrStruct = (UdrStruct) pcm72TowarSkladnikaTowarUdrTable.getValue(j);

               // Each Pcm72TowarSkladnika starts from its struct, but the two ids are then set
               // explicitly.
               Pcm72TowarSkladnika towarSkladnika = new Pcm72TowarSkladnika(pcm72TowarSkladnikaTowarUdrStruct);
               // TowIdProduktu, the name used by readDataForGastroSet, is copied into TowId
               // because the struct does not carry it under that name.
               towarSkladnika.setTowId(pcm72TowarSkladnikaTowarUdrStruct.getFieldIntegerValue("TowIdProduktu"));
               // The link to the parent is taken from the component object after its store call,
               // not from the incoming struct.
               towarSkladnika.setSkWzId(skladnikWzorca.getSkWzId());
               towarSkladnika.store(true, resource, false);
            }
         }
      } catch (Throwable ex) {
         // Any Throwable is logged and rethrown as a plain Exception with the same message; the
         // resource is still released by the finally block.
         journal.logEvent(Level.SEVERE, "Błąd w metodzie TPcmTowar.writeForGastroSet()", ex);
         throw new Exception(ex.getMessage(), ex);
      } finally {
         if (releaseResource) {
            resource.release();
         }
      }
   }



   /**
    * Reads products for a register synchronisation without paging. With synch_kk20, only products
    * that changed since their last synchronisation stamp are returned; otherwise the whole table
    * is returned, optionally limited to asortyments assigned to the register. The converter folds
    * the joined rows per TowId.
    */
   public static UdrClosableIterator readUpdateProductForSynch(final int kasaId, boolean useZFL, boolean useAsort, final Integer sklepId, final int magId, boolean checkUpdateFlag,
           boolean synch_kk20, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
      // The select list always includes extra codes, the asortyment name and packaging link
      // fields, because the vertical converter reads all of them.
      String sql = "SELECT Towar.*,"
              + "KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod, "
              + " KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa, "
              + "Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem "
              + " , Powiazanie.IleWOpak AS IleWOpak ";
      // Stock for the given warehouse is always selected, so :dMagId is bound in both parameter
      // branches below.
      sql += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ";
      // useZFL adds only the shop retail price and the shop change time, not the other shop prices
      // used by the POS read.
      if (useZFL) {
         sql += " ,SklepFlagi.narzCenadet AS SklepCenaDet , SklepFlagi.zmiana AS SklepZmiana";
      }
      sql += " FROM Towar ";
      sql += " JOIN Asort ON (Towar.Asid=Asort.Asid) ";
      if (useZFL) {
         sql += " LEFT JOIN SklepFlagi ON (Towar.towid=sklepflagi.towid and sklepid = :dSklepId) ";
      }
      sql += " LEFT OUTER JOIN KodDod ON (Towar.Towid=KodDod.towid) ";
      sql += " LEFT OUTER JOIN Powiazanie ON (Towar.Towid=Powiazanie.towid) ";

      // Both the stamp comparison and the asortyment filter go inside one WHERE clause.
      if (synch_kk20 == true) {
         // writeTowarForSynch sets Zmiana and ZmianaKk20Synch to the same value, so a product
         // saved that way is skipped here until its Zmiana changes again or its stamp is cleared.
         sql += " WHERE ( Towar.Zmiana<>Towar.ZmianaKk20Synch OR Towar.ZmianaKk20Synch IS NULL";
         if (useZFL) {
            sql += " OR sklepFlagi.zmiana>Towar.ZmianaKk20Synch ";
         }
         sql += " ) ";
         // The asortyment filter is added as a further AND term after the closing parenthesis of
         // the change test.
         if (useAsort) {
            sql += " AND Towar.Asid in (Select asid from przydzial where kasaid = :dKasaId)";
         }
      } else if (synch_kk20 == false && useAsort) {
         // Without synch_kk20 the asortyment filter starts the WHERE clause itself; with neither
         // flag there is no WHERE clause and every product is read.
         sql += " WHERE Towar.Asid in (Select asid from przydzial where kasaid = :dKasaId)";
      }

      // Ordering by TypTowaru first and then by TowId still keeps all joined rows of one product
      // next to each other, since TypTowaru is a single value per product; the converter's
      // isNewRow depends on that adjacency.
      sql += " ORDER BY Towar.TypTowaru DESC, Towar.Towid";

      // The parameters mirror the optional parts of the SQL: :dSklepId only with useZFL and
      // :dKasaId only with useAsort.
      ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
      // Shop rows are joined with :dSklepId, so the sklepId argument matters only when useZFL is
      // true.
      if (useZFL) {
         sqlParamList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
         sqlParamList.add(TSqlDbNamedFactory.createParam("dMagId", magId));
         if (useAsort) {
            sqlParamList.add(TSqlDbNamedFactory.createParam("dKasaId", kasaId));
         }
      } else {
         sqlParamList.add(TSqlDbNamedFactory.createParam("dMagId", magId));
         if (useAsort) {
            sqlParamList.add(TSqlDbNamedFactory.createParam("dKasaId", kasaId));
         }
      }
      // checkUpdateFlag drives the promotion-free price lookup; emperia status, assignment flag
      // and the CKU-only rule are all switched off for this feed.
      return TSqlDbNamedFactory.readIteratorWithVertConv(resource, sql, sqlParamList,
              new TTowarUdrVerticalConverter(resource, 
                      checkUpdateFlag, 
                      magId, 
                      false, 
                      false, 
                      false), 
              releaseResource);
   }

  /**
   * Counts products whose Zmiana lies in the closed range from dateTimeFrom to dateTimeTo, with
   * both ends included, optionally only active ones.
   */
  public static int readProductsModifiedByTimeCount(IDateTime dateTimeFrom, IDateTime dateTimeTo, ISqlDbResource resource, boolean useAktywny, boolean releaseResource) throws ESqlDbException, UdrException {
     // Both bounds use >= and <=, so a product changed exactly at dateTimeTo is still counted.
     String sqlstatement = 
             " SELECT Count(*) AS TowarCount "
             + "FROM Towar "
             + "WHERE ( Towar.Zmiana >= :zmianaOd  AND Towar.Zmiana <= :zmianaDo)";

     // With useAktywny, the Aktywny=1 term is appended after the closing parenthesis of the date
     // range.
     if(useAktywny == true){
        sqlstatement += " AND Towar.Aktywny = 1";
     }

     ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
     sqlParamList.add(TSqlDbNamedFactory.createParam("zmianaOd", dateTimeFrom));
     sqlParamList.add(TSqlDbNamedFactory.createParam("zmianaDo", dateTimeTo));

     // The non-null read variant is used because COUNT(*) always returns one row, with 0 when
     // nothing matches.
     UdrStruct udrStruct = TSqlDbNamedFactory.readStructWithRowConv(resource, sqlstatement, sqlParamList, null, "", releaseResource);

     // The value is read from the TowarCount alias given in the SQL.
     return udrStruct.getFieldIntegerValue("TowarCount");
  }


   /**
    * Reads every product of one asortyment in the full POS record shape, optionally with the shop
    * retail price and country columns; each product becomes one record through
    * TTowarUdrVerticalConverter.
    */
   public static UdrClosableIterator readUpdateProductForAsort(final int asId, final int magId, boolean useZFL, final Integer sklepId, boolean checkUpdateFlag,
           boolean synch_kk20, final int krajId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
      // The select list matches readUpdateProductForSynch, so the same converter field set is
      // available.
      String sql = "SELECT Towar.*,"
              + "KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod, "
              + " KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa "
              + ",Powiazanie.opakid as opakid, "
              + "Powiazanie.Tandem as Tandem ";

      sql += " , Powiazanie.IleWOpak AS IleWOpak ";

      // Stock comes from the warehouse magId, which is also passed to the converter for the
      // emperia stock check.
      sql += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ";
      if (useZFL) {
         sql += " ,SklepFlagi.narzCenadet AS SklepCenaDet , SklepFlagi.zmiana AS SklepZmiana";
      }
      // The country columns use the same Kraj* aliases as the POS read, so the converter overrides
      // the VAT rate, prices and change time in the same way.
      if (krajId > 0) {
         sql += ", tk.Stawka as KrajStawka, tk.CenaZak as KrajCenaZak, tk.cenaDet as KrajCenaDet, "
                 + "tk.CenaHurt as KrajCenaHurt, tk.CenaDod as KrajCenaDod, tk.CenaNoc as KrajCenaNoc, tk.Zmiana as KrajZmiana";
      }
      sql += " FROM Towar ";
      sql += " JOIN Asort ON (Towar.Asid=Asort.Asid) ";
      if (krajId > 0) {
         // An inner join, so with a positive krajId the products that lack a TowKraj row for it
         // are left out of the result.
         sql += " Join TowKraj tk On (Towar.TowId = tk.TowId and tk.KrajId=" + Integer.toString(krajId) + ") ";
      }
      // The shop join limits SklepFlagi to :dSklepId; products with no shop row keep null shop
      // columns.
      if (useZFL) {
         sql += " LEFT JOIN SklepFlagi ON (Towar.towid = Sklepflagi.towid and SklepFlagi.Sklepid = :dSklepId) ";
      }
      // These outer joins can repeat a product row, once for each extra code and packaging link.
      sql += " LEFT OUTER JOIN Powiazanie ON (Towar.Towid=Powiazanie.towid) ";
      sql += " LEFT OUTER JOIN KodDod ON (Towar.Towid=KodDod.towid) "
              + " WHERE Towar.Asid  = :dAsId";

      // Same ordering as the synchronisation read, which keeps a product's rows adjacent for the
      // converter.
      sql += " ORDER BY Towar.TypTowaru DESC, Towar.Towid";

      // Both branches bind :dAsId and :dMagId; only the shop branch adds :dSklepId.
      ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
      if (useZFL) {
         sqlParamList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
         sqlParamList.add(TSqlDbNamedFactory.createParam("dAsId", asId));
         sqlParamList.add(TSqlDbNamedFactory.createParam("dMagId", magId));
      } else {
         sqlParamList.add(TSqlDbNamedFactory.createParam("dAsId", asId));
         sqlParamList.add(TSqlDbNamedFactory.createParam("dMagId", magId));
      }

      // Read with false so the resource remains usable for the iterator and the converter.
      boolean czyWysylacTylkoTowaryZCKU = czyWysylacTylkoTowaryZCKU(resource, false);

      // Unlike the synchronisation read, this converter gets synch_kk20 as its emperiaSupport
      // switch and applies the CKU-only setting that was just read.
      return TSqlDbNamedFactory.readIteratorWithVertConv(resource, sql, sqlParamList,
              new TTowarUdrVerticalConverter(
                      resource,
                      checkUpdateFlag,
                      magId,
                      synch_kk20,
                      false,
                      czyWysylacTylkoTowaryZCKU),
              releaseResource);
   }

/**
 * Returns the shop-specific retail price of a product from SklepFlagi, or cenaDefault when there
 * is no row for (towId, sklepId) or its price is null.
 */
public static INumber readIndependentPriceForShop(int sklepId, int towId, INumber cenaDefault, ISqlDbResource resource,
  boolean releaseResource) throws ESqlDbException, UdrException {
  try {
    // The positional order is towid first, then sklepid, and the parameter list below is built in
    // that same order.
    String sql = "SELECT narzCenadet AS SklepCenaDet FROM SklepFlagi where towid = ? and sklepid = ?";
    ArrayList sqlParamList = TSqlDbFactory.createEmptyParamList();
    sqlParamList.add(TSqlDbFactory.createParam(1, towId));
    sqlParamList.add(TSqlDbFactory.createParam(2, sklepId));
    // Read with false; the finally block handles the release on every return path.
    UdrStruct udrStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, sql, sqlParamList, null, false);
    // A missing SklepFlagi row returns cenaDefault itself, with no copy made.
    if (udrStruct != null) {
      // The field is checked for presence and for null; for example, a row with a null price still
      // returns cenaDefault.
      if (udrStruct.hasField("SklepCenaDet") && (udrStruct.getFieldBigDecimalValue("SklepCenaDet") != null)) {
        return TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("SklepCenaDet"));
      } else {
        // Also covers a row without the SklepCenaDet field, which returns the caller's default.
        return cenaDefault;
      }
    } else {
      // Same result as the null-price case: the product has no shop row, so the default price
      // applies.
      return cenaDefault;
    }
  } finally {
    // Runs after any of the three returns and after any exception from the read.
    if (releaseResource) {
      resource.release();
    }
  }
}
    

   /**
    * Returns an iterator over the ids of all products in asortyment asId, each as a one-field
    * struct named Towid.
    */
   public static UdrClosableIterator readProductToDeleteByAsort(final int asId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {

      // Selects products regardless of Aktywny, so inactive products of the asortyment are
      // included.
      String sql = "SELECT towid From Towar WHERE Towar.Asid  = ?";

      ArrayList sqlParamList = TSqlDbFactory.createEmptyParamList();
      sqlParamList.add(TSqlDbFactory.createParam(1, asId));

      // The anonymous converter declares one INTEGER field at position 0 and fills it from the
      // matching source column.
      return TSqlDbFactory.readIteratorWithRowConv(resource, sql, sqlParamList,
              new UdrRowConverter() {

                 @Override
                 public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
                    final String TOWID = "Towid";
                    UdrColumnMap newColumnMap = UdrFactory.createColumnMap();

                    newColumnMap.put(TOWID, new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));

                    return newColumnMap;
                 }

                 @Override
                 public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
                    // The one-slot output array matches the single field declared in
                    // convertColumnMap.
                    Object[] newRow = new Object[1];

                    //klucz towid
                    newRow[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Towid").getColumnNumber()]);

                    return newRow;
                 }
              },
              releaseResource);
   }

/**
 * Package-private setter for Towar.CenaEw. Unlike the stock methods it does not stamp Zmiana, so
 * change-driven reads do not pick up this update by itself.
 */
static void updateCenaEw(ISqlDbResource resource, int towId, BigDecimal cenaEw, boolean releaseResource) throws ESqlDbException {
    String sqlStatement = "UPDATE Towar SET CenaEw=:CenaEw WHERE TowId=:TowId";
    // A plain list is built here instead of createEmptyParamList; it holds the same named
    // parameter objects.
    ArrayList sqlParams = new ArrayList<>();
    sqlParams.add(TSqlDbNamedFactory.createParam("CenaEw", cenaEw));
    sqlParams.add(TSqlDbNamedFactory.createParam("TowId",towId));
    // The release flag goes straight to the write, which performs the release itself.
    TSqlDbNamedFactory.write(resource, sqlStatement, sqlParams,"",releaseResource);
}

/**
 * Tells whether anything relevant changed since dateTime: Towar first, then SklepFlagi for the
 * shop when useZfl is set, then TowKraj when krajId is positive. The first query that finds a row
 * ends the search with true.
 */
public static boolean updateInTowar(IDateTime dateTime, final int kasaId, boolean useZfl, boolean useAsort, boolean withEdiIlk, final Integer sklepId, final int krajId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
      // withEdiIlk switches off the asortyment restriction for all three queries.
      if(withEdiIlk == true){
         useAsort = false;
      }

      // TOP 1 is used because only the existence of one matching row matters, not its content.
      String sql = "select top 1 * from Towar where Zmiana>=? ";
      String sqlZFL = "select top 1 * from SklepFlagi where Zmiana>=? and SklepId = ? ";
      String sqlKraj = "select top 1 * from TowKraj where Zmiana>=? and KrajId = ? ";

      // The assignment filter adds one more positional parameter, kasaId, which is always the last
      // one bound in each query.
      if(useAsort){
         sql += " and AsId in (select AsId from przydzial where KasaId = ?)";
         sqlZFL += " and TowId in (select TowId from Towar where AsId in (select AsId from Przydzial where KasaId = ? ))";
         sqlKraj += " and towid IN (SELECT towid FROM towar WHERE asid IN  (SELECT asid FROM przydzial WHERE kasaid = ? ))";
      }

      // MySQL and PostgreSQL get the same three queries without TOP; LIMIT 1 is appended after any
      // asortyment filter so it stays at the end.
      if((resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) || (resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL)) {
         sql = "select * from Towar where Zmiana>=? ";
         sqlZFL = "select * from SklepFlagi where Zmiana>=? and SklepId = ? ";
         sqlKraj = "select * from TowKraj where Zmiana>=? and KrajId = ? ";
         if(useAsort){
            sql += " and AsId in (select AsId from przydzial where KasaId = ?)";
            sqlZFL += " and TowId in (select TowId from Towar where AsId in (select AsId from Przydzial where KasaId = ? ))";
            sqlKraj += " and towid IN (SELECT towid FROM towar WHERE asid IN  (SELECT asid FROM przydzial WHERE kasaid = ? ))";
         }
         sql += " limit 1";
         sqlZFL += " limit 1";
         sqlKraj += " limit 1";
      }

      // The first query binds the date as parameter 1 and, when filtered, kasaId as parameter 2.
      ArrayList sqlParamList = TSqlDbFactory.createEmptyParamList();
      sqlParamList.add(TSqlDbFactory.createParam(1, dateTime));
      // The index of kasaId must follow the placeholder order: 2 here, and 3 in the two later
      // queries, which bind an id in between.
      if(useAsort){
         sqlParamList.add(TSqlDbFactory.createParam(2, kasaId));
      }

      try {
         // Read with false so the same resource serves up to three queries before the finally
         // block.
         UdrStruct udrStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, sql, sqlParamList, null, false);

         boolean ret = false;
         if(udrStruct != null){
            ret = true;
         }

         // The shop query runs only when useZfl is set and the product table showed no change.
         if(useZfl && ret == false){

            // The list is cleared and rebuilt because the shop query binds sklepId at position 2
            // and moves kasaId to position 3.
            sqlParamList.clear();
            sqlParamList.add(TSqlDbFactory.createParam(1, dateTime));
            sqlParamList.add(TSqlDbFactory.createParam(2, sklepId));
            if(useAsort){
               sqlParamList.add(TSqlDbFactory.createParam(3, kasaId));
            }

            udrStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, sqlZFL, sqlParamList, null, false);
            if(udrStruct != null){
               ret = true;
            }
         }

         // The country query runs last and only when neither earlier query found a row.
         if(krajId > 0 && ret == false){

            sqlParamList.clear();
            sqlParamList.add(TSqlDbFactory.createParam(1, dateTime));
            sqlParamList.add(TSqlDbFactory.createParam(2, krajId));
            if(useAsort){
               sqlParamList.add(TSqlDbFactory.createParam(3, kasaId));
            }
            udrStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, sqlKraj, sqlParamList, null, false);
            if(udrStruct != null){
               ret = true;
            }
         }

         // True means at least one of the queries that were run found a row changed at or after
         // dateTime.
         return ret;
      } catch (Throwable e) {
         // Any Throwable, including a UdrException, reaches callers as ESqlDbException.
         throw new ESqlDbException(e.getMessage(),e);
      } finally {
         if (releaseResource) {
            resource.release();
         }
      }
   }

    /** Zmiana stanu magazynowego o ilość quantity w magazynie o Id w towarze o Id.
     * Aktualizuje pole zmiana w tabeli towar
     * @param towId Id towaru w bazie towar
     * @param magId Id magazynu
     * @param quantity Ilość o która należy zmienić stan magazynowy
     * @param SubQuantity 0 - pomniejszyć stan, inna wartość - zwiększyć stan (1 - również przeliczyć cenę magazynową)
     * @throws ESqlDbException Błąd jdbc
     */
    static public void zmienStanMagazynowy(int towId, int magId, INumber quantity, INumber PO_pb_cena, int SubQuantity, ISqlDbResource oResource)
            throws UdrException, ESqlDbException {
        // The method never releases oResource; the caller keeps ownership. When there is no Istw
        // row for the pair, nothing is written at all: neither stock nor the Towar change stamp.
        String query2read = "SELECT stanmag, CenaMag FROM istw WHERE towid=:towId AND magid=:magId";
        // getdate() is the database server's clock, so the change stamp does not depend on this
        // machine's time.
        String query2writeTowar = "UPDATE towar SET zmiana=getdate() WHERE towid=:towId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("towId", towId));
        params.add(TSqlDbNamedFactory.createParam("magId", magId));
        // Named parameters are used in this method, so the same list can bind :towId and :magId
        // regardless of their order in the text.
        UdrStruct tmp = TSqlDbNamedFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
        // Only an existing Istw row is changed; this method never creates one.
        if (tmp != null) {
            INumber currentQuantity = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("stanmag"));
            // oldQuantity keeps the stock value read from the row; currentQuantity is reassigned
            // to the result below, and the price recomputation uses the old value.
            INumber oldQuantity = currentQuantity;
            // For example, stock 10 and quantity 3 give 7 when SubQuantity is 0, and 13 for any
            // other value.
            if (SubQuantity == 0) {
                currentQuantity = currentQuantity.subtract(quantity);
            } else {
                currentQuantity = currentQuantity.add(quantity);
            }
            // The UPDATE text is chosen below, depending on whether the warehouse price has to be
            // recomputed as well.
            String query2write = "";
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("stanMag", currentQuantity.asBigDecimal()));
            params.add(TSqlDbNamedFactory.createParam("magId", magId));
            params.add(TSqlDbNamedFactory.createParam("towId", towId));
            // Only the value 1 recomputes CenaMag; a value such as 2 increases stock but leaves
            // the price as it was.
            if (SubQuantity == 1) {
                // The new price comes from TPcmIstw.przeliczCenaMag with the current warehouse
                // price, the stock before the change, the incoming unit price PO_pb_cena and the
                // quantity.
                INumber OPT_CenaMagazynowa = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("CenaMag"));
                INumber OPT_StanMag = oldQuantity;
                INumber PO_ilosc = quantity;
                // The argument order is old price, old stock, incoming price, incoming quantity;
                // the formula itself lives in TPcmIstw.
                params.add(TSqlDbNamedFactory.createParam("cenaMag", TPcmIstw.przeliczCenaMag(OPT_CenaMagazynowa, OPT_StanMag, PO_pb_cena, PO_ilosc).asBigDecimal()));
                query2write = "UPDATE istw SET stanmag=:stanMag, CenaMag = :cenaMag WHERE towid=:towId AND magid=:magId";
            } else {
                query2write = "UPDATE istw SET stanmag=:stanMag WHERE towid=:towId AND magid=:magId";
            }
            // The stock row is written first, and the product change stamp follows.
            TSqlDbNamedFactory.write(oResource, query2write, params, "", false);
            //Aktualizacja znacznika zmiany towaru
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("towId", towId));
            // Stamping Towar.Zmiana makes change-driven reads such as readUpdateProductForPos pick
            // the product up again.
            TSqlDbNamedFactory.write(oResource, query2writeTowar, params, "", false);
        }
    }

    /**
     * Releases part of a product's reservation: the stored blokadamag is reduced by quantity and
     * the product change stamp is set. Nothing happens when there is no Istw row. oResource is not
     * released.
     */
    static public void odblokujStanMagazynowy(int towId, int magId, INumber quantity, ISqlDbResource oResource) throws UdrException, ESqlDbException {
        // stanmag is selected but not used; only blokadamag takes part in the calculation.
        String query2read = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String query2write = "update istw set blokadamag =?  WHERE towid=? and  magid=?";
        String query2writeTowar = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, towId));
        params.add(TSqlDbFactory.createParam(2, magId));
        // Positional parameters: towid is bound as 1 and magid as 2, in the order of the
        // placeholders.
        UdrStruct tmp = TSqlDbFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
        if (tmp != null) {
            // No lower bound is applied, so blokadamag 5 with quantity 7 stores -2.
            INumber qBlokada = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("blokadamag"));
            // The result replaces the local value before it is bound as the new blokadamag.
            qBlokada = qBlokada.subtract(quantity);
            params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, qBlokada.asBigDecimal()));
            params.add(TSqlDbFactory.createParam(2, towId));
            params.add(TSqlDbFactory.createParam(3, magId));
            // The write binds the new blokada as 1, then towid and magid as 2 and 3, matching the
            // placeholder order.
            TSqlDbFactory.write(oResource, query2write, params, "", false);
            //Aktualizacja znacznika zmiany towaru
            params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, towId));
            TSqlDbFactory.write(oResource, query2writeTowar, params, "", false);
        }
    }

    /**
     * Tries to reserve quantity in a warehouse: it returns true after writing the larger
     * blokadamag, and false without writing when the row is missing or the stock cannot cover the
     * reservation, unless forceBlockade is set.
     */
    static public boolean zablokujStanMagazynowy(int towId, int magId, INumber quantity, boolean forceBlockade, ISqlDbResource oResource) throws UdrException, ESqlDbException {
        String query2read = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String query2write = "update istw set stanmag=? ,blokadamag =?  WHERE towid=? and  magid=?";
        String query2writeTowar = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, towId));
        params.add(TSqlDbFactory.createParam(2, magId));
        // The row is read with false; oResource stays with the caller in every case.
        UdrStruct tmp = TSqlDbFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
        if (tmp != null) {
            INumber qMag = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("stanmag"));
            INumber qBlokada = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("blokadamag"));
            // The candidate reservation is the stored blokadamag plus the requested quantity.
            qBlokada = qBlokada.add(quantity);
            // Without force, stock must be positive and the new total must not exceed it: stock
            // 10, reserved 8 and quantity 2 gives 10 <= 10, so the write happens; quantity 3 gives
            // 11 and returns false.
            if (forceBlockade || (qMag.isPositive() && qBlokada.compareTo(qMag) <= 0)) {
                params = TSqlDbFactory.createEmptyParamList();
                // stanmag is written back with the value just read, so only blokadamag effectively
                // changes.
                params.add(TSqlDbFactory.createParam(1, qMag.asBigDecimal()));
                params.add(TSqlDbFactory.createParam(2, qBlokada.asBigDecimal()));
                params.add(TSqlDbFactory.createParam(3, towId));
                params.add(TSqlDbFactory.createParam(4, magId));
                TSqlDbFactory.write(oResource, query2write, params, "", false);
                //Aktualizacja znacznika zmiany towaru
                params = TSqlDbFactory.createEmptyParamList();
                params.add(TSqlDbFactory.createParam(1, towId));
                TSqlDbFactory.write(oResource, query2writeTowar, params, "", false);
                // True is returned only after both the Istw update and the product change stamp
                // have been written.
                return true;
            }
        }
        // Reached when the row is missing or the check failed without force; nothing was written
        // in either case.
        return false;
    }

    /**
     * Ends a reservation by using it up: quantity is subtracted from both blokadamag and stanmag
     * of the Istw row, and the product change stamp is set; a missing row means nothing happens.
     */
    static public void zdejmijBlokadeZmniejszStanMagazynowy(int towId, int magId, INumber quantity, ISqlDbResource oResource) throws UdrException, ESqlDbException {
        String query2read = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String query2write = "update istw set blokadamag =?, stanmag=?  WHERE towid=? and  magid=?";
        String query2writeTowar = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, towId));
        params.add(TSqlDbFactory.createParam(2, magId));
        // Both values come from one read, so both new values are derived from the same state of
        // the row.
        UdrStruct tmp = TSqlDbFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
        if (tmp != null) {
            INumber qBlokada = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("blokadamag"));
            INumber qMag = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("stanmag"));
            // For example, blokadamag 4, stanmag 10 and quantity 3 store blokadamag 1 and stanmag
            // 7.
            qBlokada = qBlokada.subtract(quantity);
            // No floor is applied to stock either; the subtraction result is written as it is.
            qMag = qMag.subtract(quantity);
            params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, qBlokada.asBigDecimal()));
            params.add(TSqlDbFactory.createParam(2, qMag.asBigDecimal()));
            params.add(TSqlDbFactory.createParam(3, towId));
            params.add(TSqlDbFactory.createParam(4, magId));
            TSqlDbFactory.write(oResource, query2write, params, "", false);
            //Aktualizacja znacznika zmiany towaru
            params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, towId));
            TSqlDbFactory.write(oResource, query2writeTowar, params, "", false);
        }
    }

    /** Zmiana stanu magazynowego (ustawienie) towaru towid w magazynie magid
     @param towId Id towaru kolumna Towid w tabeli towar
     @param magId Id Magazynu kolumna Magid w towarze
     @param quantity Ilość na która zostanie ustawiony stan magazynowy
     @throws ESqlDbException Błąd jdbc
     */
    static public void ustawStanMagazynowy(int towId, int magId, INumber quantity, INumber price, ISqlDbResource oResource) throws UdrException, ESqlDbException {
        // Named parameters throughout; the SELECT only decides whether the product already has an
        // Istw row in this warehouse.
        String query2read = "SELECT stanmag, CenaMag FROM istw WHERE towid=:towId and  magid=:magId";
        String query2write = "update istw set stanmag=:stanMag WHERE towid=:towId and  magid=:magId";
        String query2writeTowar = "update towar set zmiana=getdate() WHERE towid=:towId";
        // A new row starts with the given stock and price, zero reservation, and zero minimum and
        // maximum.
        String query2insert = "insert into Istw(StanMag,TowId,MagId,blokadaMag,CenaMag,StanMin,stanmax) values (:stanMag,:towId,:magId,0,:cenaMag,0,0)";
        // Set to false below when the read finds no row, which selects the insert path.
        boolean istwDefined = true;
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("towId", towId));
        params.add(TSqlDbNamedFactory.createParam("magId", magId));
        // Read with false; this method has no release flag, so the resource always stays with the
        // caller.
        UdrStruct tmp = TSqlDbNamedFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
        if (tmp == null) {
            istwDefined = false;
        }
        params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("stanMag", quantity.asBigDecimal()));
        params.add(TSqlDbNamedFactory.createParam("towId", towId));
        params.add(TSqlDbNamedFactory.createParam("magId", magId));
        // A missing row is created with the price passed in as CenaMag.
        if (!istwDefined) {
            params.add(TSqlDbNamedFactory.createParam("cenaMag", price));
            //Jeżeli nie ma tawaru w danym magazynie nalezy wstawic taki rekord
            TSqlDbNamedFactory.write(oResource, query2insert, params, "", false);
        } else {
            params.add(
                    TSqlDbNamedFactory.createParam("cenaMag",
                            TPcmIstw.przeliczCenaMag(
                                    TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("CenaMag")),
                                    TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("stanmag")),
                                    price,
                                    quantity
                            )
                    )
            );
            TSqlDbNamedFactory.write(oResource, query2write, params, "", false);
        }
        //Aktualizacja znacznika zmiany towaru
        params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("towId", towId));
        // The product change stamp is written on both paths, after the insert or the update.
        TSqlDbNamedFactory.write(oResource, query2writeTowar, params, "", false);
    }

    /**
     * Returns the warehouse price of a product in magId, or ZERO when there is no Istw row. When
     * changeStock is set it also subtracts quantity from stock (subtract) or adds it (otherwise),
     * logs the change and stamps the product.
     */
    static public INumber zmienIloscCzytajCene(int towId, int magId, INumber quantity,
            boolean subtract, boolean changeStock, ISqlDbResource oResource, boolean release, IEventJournal eventLog) throws UdrException, ESqlDbException {
        try {
            // ZERO is the result whenever the Istw row is missing, and in that case no stock
            // change happens either.
            INumber res = TNumbersFactory.ZERO;
            String query2read = "SELECT stanmag,cenamag FROM istw WHERE towid=? and  magid=?";
            String query2write = "update istw set stanmag=? WHERE towid=? and  magid=?";
            String query2writeTowar = "update towar set zmiana=getdate() WHERE towid=?";
            ArrayList params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, towId));
            params.add(TSqlDbFactory.createParam(2, magId));
            // One read supplies both the stock used for the change and the price returned at the
            // end.
            UdrStruct tmp = TSqlDbFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
            if (tmp != null) {
                // Despite its name, qBlokada holds the stanmag value here; blokadamag is not read
                // by this method.
                INumber qBlokada = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("stanmag"));
                // With changeStock false, the method only reads the price and writes nothing.
                if (changeStock) {
                    INumber qMagStanPrzed = qBlokada;
                    if (subtract) {
                        qBlokada = qBlokada.subtract(quantity);
                    } else {
                        qBlokada = qBlokada.add(quantity);
                    }
                    INumber qMagStanPo = qBlokada;
                    // The journal is optional; with a null eventLog the stock still changes but
                    // nothing is logged.
                    if (eventLog != null) {
                        // The message lists both ids and the quantity, the stock before and the
                        // stock after, each formatted with the pattern 0.000.
                        eventLog.logEvent(Level.INFO, String.format("TowId=%d, MagId=%d, Zmiana=%s, StanPrzed=%s, StanPo=%s",
                                towId,
                                magId,
                                quantity.toStringFormatted("0.000"),
                                qMagStanPrzed.toStringFormatted("0.000"),
                                qMagStanPo.toStringFormatted("0.000")));
                    }
                    params = TSqlDbFactory.createEmptyParamList();
                    params.add(TSqlDbFactory.createParam(1, qBlokada.asBigDecimal()));
                    params.add(TSqlDbFactory.createParam(2, towId));
                    params.add(TSqlDbFactory.createParam(3, magId));
                    TSqlDbFactory.write(oResource, query2write, params, "", false);
                    //Aktualizacja znacznika zmiany towaru
                    params = TSqlDbFactory.createEmptyParamList();
                    params.add(TSqlDbFactory.createParam(1, towId));
                    TSqlDbFactory.write(oResource, query2writeTowar, params, "", false);
                }


                // The price comes from the row read at the start; this method never changes
                // CenaMag.
                res = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("cenamag"));
            }

            return res;

        } finally {
            // Applies to both paths, with or without a stock change, and also when the read or
            // write fails.
            if (release) {
                oResource.release();
            }
        }
    }

    /**
     * Zwraca strukture UDR z rekordem towar w konkretnym magazynie
     * @param towId Id towaru kolumna Towid w tabeli towar
     * @param magId Id Magazynu kolumna Magid w towarze
     * @param oResource
     * @param release
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    static public UdrStruct towarMag(int towId, int magId, ISqlDbResource oResource, boolean release) throws UdrException, ESqlDbException {
        // The row holds stanmag, blokadamag and cenamag, or null when the product has no Istw row
        // in this warehouse; addProductToIstw uses the null case to decide whether to insert.
        try {
            String query2read = "SELECT stanmag,blokadamag,cenamag FROM istw WHERE towid=? and  magid=?";
            ArrayList params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, towId));
            params.add(TSqlDbFactory.createParam(2, magId));
            UdrStruct tmp = TSqlDbFactory.readStructOrNullWithRowConv(oResource, query2read, params, null, false);
            // Returned inside try, so the finally block still releases the resource when release
            // is set.
            return tmp;
        } finally {
            if (release) {
                oResource.release();
            }
        }
    }

    /**
     * Zwraca mapę struktur UDR z rekordami towarów w magazynie, wg Id towaru
     * @param towIds
     * @param magId Id Magazynu kolumna Magid w tabeli istw
     * @param oResource
     * @param release
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    static public HashMap<Integer, UdrStruct> towarMag(HashSet<Integer> towIds, int magId, ISqlDbResource oResource, boolean release) throws UdrException, ESqlDbException {
        // Collected in a map keyed by product id; ids without an Istw row in magId are simply
        // absent.
        HashMap<Integer, UdrStruct> retValue = new HashMap<Integer, UdrStruct>();
        try {
            String query2read = "SELECT stanmag,blokadamag,cenamag,towId FROM istw WHERE  magid=? AND towid IN ";
            // An empty set returns the empty map before any SQL runs; the finally block still
            // performs the release.
            if (towIds.isEmpty()) {
                return retValue;
            }
            // The ids become a literal list such as "(3,7)", appended after the IN keyword that is
            // already in the text.
            String towIdsFormatted = convertSetToString(towIds);
            query2read += towIdsFormatted;
            ArrayList params = TSqlDbFactory.createEmptyParamList();
            // Only magid is a bound parameter; it is placeholder 1 because it comes before the
            // literal list.
            params.add(TSqlDbFactory.createParam(1, magId));
            // A null converter keeps the SQL column names, including towId, as field names.
            UdrClosableIterator iterator = TSqlDbFactory.readIteratorWithRowConv(oResource, query2read, params, null, false);
            while (iterator.next()) {
                UdrStruct billRecord = iterator.getCurrentValue();
                // Each row is keyed by its towid field.
                retValue.put(billRecord.getFieldIntegerValue("towid"), billRecord);
            }
            iterator.close();
        } finally {
            if (release) {
                oResource.release();
            }
        }
        return retValue;
    }

    /**
     * Turns the ids into a parenthesised, comma-separated SQL list; {3,7} gives "(3,7)". An empty
     * set would give "()", which both callers avoid by returning before calling this.
     */
    private static String convertSetToString(HashSet<Integer> ids) {
        String retValue = "(";
        boolean first = true;
        // HashSet order is unspecified, so the order inside the list can vary, which does not
        // change the meaning of IN.
        for (int id : ids) {
            if (!first) {
                retValue += ",";
            }
            retValue += String.valueOf(id);
            first = false;
        }
        // The closing parenthesis is added once, after the loop, also for a single id such as
        // "(5)".
        retValue += ")";
        return retValue;
    }

    /**
     * Finds the shop of a warehouse among shops whose contractor is active, and returns null when
     * there is none. When several shops match, the one with the smallest SklepId is returned and
     * the conflict is logged as SEVERE.
     */
    public static UdrStruct findShopForStore(int storeId, ISqlDbResource oResource, IEventJournal eventLog, boolean release) throws ESqlDbException, UdrException, EHeadquartersModems {
        try {
            // Descending SklepId order plus keeping the last row read means that shops 9 and 4 are
            // read as 9 then 4, and shop 4 is returned.
            String sql = "SELECT * FROM "
                    + "Sklep S JOIN Kontrahent K ON (S.SklepId=K.KontrId) "
                    + "WHERE S.MagId = ? AND K.Aktywny>0 "
                    + "ORDER BY S.SklepId DESC";
            UdrStruct retValue = null;
            ArrayList params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, storeId));
            // The converter reduces each row to three integers: SklepId, NrSklepu and KrajId.
            UdrRowConverter rowConv = new UdrRowConverter() {

                @Override
                public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap colMapInput) {
                    UdrRowConverter.UdrColumnMap retValue;
                    retValue = UdrFactory.createColumnMap();
                    retValue.put("SklepId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
                    retValue.put("NrSklepu", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
                    retValue.put("KrajId", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
                    return retValue;
                }

                @Override
                public Object[] convertRow(UdrRowConverter.UdrColumnMap colMap, Object[] data) throws UdrException {
                    Object[] retValue = new Object[3];
                    // Source columns are looked up by lowercase names such as "sklepid" in the
                    // incoming map.
                    retValue[0] = UdrFactory.getKeyIdAsInt(data[colMap.get("sklepid").getColumnNumber()]);
                    // NrSklepu is copied without conversion, so its Java type is whatever the
                    // driver delivers.
                    retValue[1] = data[colMap.get("nrsklepu").getColumnNumber()];
                    // KrajId defaults to -1 when the column is absent from the result or null in
                    // the row.
                    retValue[2] = -1;
                    // The column check allows SELECT * results that do not contain a krajid
                    // column.
                    if (colMap.containsKey("krajid")) {
                        if (data[colMap.get("krajid").getColumnNumber()] != null) {
                            retValue[2] = UdrFactory.getKeyIdAsInt(data[colMap.get("krajid").getColumnNumber()]);
                        }
                    }
                    return retValue;
                }
            };
            // The resource is kept open during iteration; the finally block handles the release.
            UdrClosableIterator shopsIt = TSqlDbFactory.readIteratorWithRowConv(oResource, sql, params, rowConv, false);
            int counter = 0;
            int retShopId = -1;
            String bStr = "";
            // Every matching shop is read; the id list is collected for the warning, for example
            // "9 4 ".
            while (shopsIt.next()) {
                retValue = shopsIt.getCurrentValue();
                retShopId = shopsIt.getCurrentValue().getFieldIntegerValue("sklepid");
                bStr += retShopId + " ";
                counter++;
            }
            shopsIt.close();
            // Two or more shops for one warehouse are logged when a journal is given, but the
            // method still returns a result.
            if (counter > 1) {
                if (eventLog != null) {
                    eventLog.logEvent(Level.SEVERE, " Błąd konfiguracji PC Marketa Dla magazynu o id = "
                            + storeId + " jest więcej niż jeden sklep o id : " + bStr);
                }
            }
            // Null when no active shop uses this warehouse.
            return retValue;
        } finally {
            if (release) {
                oResource.release();
            }

        }
    }

    /**
     * Zwraca ilość towarów przypisanych do konkretnego typu jednostki miar.
     *
     * @param jmId - id jednostki miar
     * @param oRes - resource jdbc
     * @param release - uwalniać resource po zapytaniu
     * @return - ilość towarów przypisanych do jednostki miar
     */
    public static int readProductsCountForJMId(int jmId, ISqlDbResource oRes, boolean release) throws UdrException, ESqlDbException {
        // Zero is returned when no struct comes back or it lacks the Count field; with COUNT(*)
        // the usual zero case is an actual count of 0.
        int retValue = 0;
        String sql = "SELECT COUNT(*) AS Count FROM Towar WHERE JMId=:JMId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("JMId", jmId));
        UdrStruct countTuple = TSqlDbNamedFactory.readStructOrNullWithRowConv(oRes, sql, params, null, release);
        // Both checks guard the field read, so a missing result gives 0 instead of an exception.
        if (countTuple != null && countTuple.hasField("Count")) {
            retValue = countTuple.getFieldIntegerValue("Count");
        }
        return retValue;
    }

    /**
     * Zwraca ilość towarów przypisanych do konkretnego podasortymentu.
     * @param asId
     * @param oRes
     * @param release
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static int readProductsCountForAsortId(int asId, ISqlDbResource oRes, boolean release) throws UdrException, ESqlDbException {
        // Same pattern as the unit-of-measure count, filtering on AsId; inactive products are
        // counted too.
        int retValue = 0;
        String sql = "SELECT COUNT(*) AS Count FROM Towar WHERE AsId=:asId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("asId", asId));
        UdrStruct countTuple = TSqlDbNamedFactory.readStructOrNullWithRowConv(oRes, sql, params, null, release);
        if (countTuple != null && countTuple.hasField("Count")) {
            retValue = countTuple.getFieldIntegerValue("Count");
        }
        return retValue;
    }

    /**
     * Zwraca ilość towarów przypisanych do konkretnej kategorii.
     * @param katId
     * @param oRes
     * @param release
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static int readProductsCountForKategoriaId(int katId, ISqlDbResource oRes, boolean release) throws UdrException, ESqlDbException {
        // Same pattern again, with KatId as the filter column.
        int retValue = 0;
        String sql = "SELECT COUNT(*) AS Count FROM Towar WHERE KatId=:katId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("katId", katId));
        UdrStruct countTuple = TSqlDbNamedFactory.readStructOrNullWithRowConv(oRes, sql, params, null, release);
        if (countTuple != null && countTuple.hasField("Count")) {
            retValue = countTuple.getFieldIntegerValue("Count");
        }
        return retValue;
    }

    /**
     * Zwraca iterator zapytania dopasowującego idotyfikatory towarów do
     * identyfikatorów CKU oraz ich (CKU) stawki VAT'u.
     *
     * @param oRes
     * @param release
     * @return UdrClosableIterator (TowId, Kod (CKU), Stawka)
     * @throws ESqlDbException
     */
    public static UdrClosableIterator towarReadIdToSimpleDataMapping(ISqlDbResource oRes, boolean release)
            throws ESqlDbException {
        // Unfiltered iterator over every product; the second column is Towar.Kod, and the null
        // converter keeps the names TowId, Kod and Stawka as field names.
        String sql = "SELECT TowId, Kod, Stawka FROM Towar";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        UdrRowConverter rowConv = null;
        return TSqlDbFactory.readIteratorWithRowConv(oRes, sql, params, rowConv, release);
    }

    /**
     * Zwraca liczbę towarów dla danego typu towaru.
     * @param oRes
     * @return
     * @throws ESqlDbException
     */
    public static int readProductsCountForTypTowaru(Integer typTowaru, boolean aktywne, ISqlDbResource oRes,
            boolean release)
            throws UdrException, ESqlDbException {
        // Count with an optional type filter and an optional active filter; the three if blocks
        // below are mutually exclusive, so at most one WHERE clause is appended.
        int retValue = 0;
        String sql = "SELECT COUNT(*) AS TowarCount FROM Towar";
        // For example, typTowaru 2 with aktywne true appends " WHERE TypTowaru=2 AND Aktywny=1";
        // the number is written into the text.
        if (typTowaru != null && aktywne) {
            sql += " WHERE TypTowaru=" + typTowaru + " AND Aktywny=1";
        }
        if (typTowaru != null && !aktywne) {
            sql += " WHERE TypTowaru=" + typTowaru;
        }
        // With a null type and aktywne false, none of the branches applies and every product is
        // counted.
        if (typTowaru == null && aktywne) {
            sql += " WHERE Aktywny=1";
        }
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        // The parameter list stays empty because all values are already in the SQL text.
        UdrStruct countTuple = TSqlDbNamedFactory.readStructOrNullWithRowConv(oRes, sql, params, null, release);
        if (countTuple != null && countTuple.hasField("TowarCount")) {
            retValue = countTuple.getFieldIntegerValue("TowarCount");
        }
        return retValue;

    }

    /**
     * Funkcja oparta o towarReadIdToSimpleDataMapping(), jednakże zwraca
     * kolumny bez stawki VAT'u należy ją wykorzystać, kiedy konieczne
     * jest dopasowanie tylko Id do CKU.
     *
     * @param oRes
     * @param release
     * @return UdrClosableIterator (TowId, CKU, Kod)
     * @throws ESqlDbException
     */
    public static UdrClosableIterator towarReadIdAndCKU(ISqlDbResource oRes, boolean release) throws ESqlDbException {
        // Unfiltered iterator with three columns: TowId, CKU and Kod.
        String sql = "SELECT TowId, CKU, Kod FROM Towar";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        UdrRowConverter rowConv = null;
        return TSqlDbFactory.readIteratorWithRowConv(oRes, sql, params, rowConv, release);
    }

    /**
     * Odpowiednik towarReadIdAndCKU(), w którym jako CKU zwracane jest
     * pole Opis4.
     *
     * @param oRes
     * @param release
     * @return UdrClosableIterator (TowId, CKU (Opis4), Kod)
     * @throws ESqlDbException
     */
    public static UdrClosableIterator towarReadIdAndOpis4(ISqlDbResource oRes, boolean release) throws ESqlDbException {
        // Opis4 is aliased to CKU, so consumers that read a CKU field get Opis4 from this
        // iterator.
        String sql = "SELECT TowId, Opis4 AS CKU, Kod FROM Towar";
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        UdrRowConverter rowConv = null;
        return TSqlDbFactory.readIteratorWithRowConv(oRes, sql, params, rowConv, release);
    }

    /**
     * Zwraca identyfikatory towarów o podanej wartości pola Opis4.
     *
     * @param opis4
     * @param oRes
     * @param releaseConn
     * @return UdrClosableIterator (TowId)
     * @throws ESqlDbException
     */
    public static UdrClosableIterator readTowIdsByOpis4(Integer opis4, ISqlDbResource oRes, boolean releaseConn)
            throws ESqlDbException {

        // Opis4 is compared as text, so the Integer argument is converted to a string first.
        String sql = "SELECT TowId FROM Towar WHERE Opis4=:Opis4";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        // opis4 + "" turns 42 into "42"; a null argument becomes the four-letter string "null".
        params.add(TSqlDbNamedFactory.createParam("Opis4", opis4 + ""));
        UdrRowConverter rowConv = TSqlDbNamedFactory.createOneIntUdrRowConverter("TowId", "TowId");
        return TSqlDbNamedFactory.readIteratorWithRowConv(oRes, sql, params, rowConv, releaseConn);
    }

    /**
     * Zwraca identyfikatory towarów z pustym polem Opis4.
     *
     * @param oRes
     * @param releaseConn
     * @return UdrClosableIterator (TowId)
     * @throws ESqlDbException
     */
    public static UdrClosableIterator readTowIdsWithoutOpis4(ISqlDbResource oRes, boolean releaseConn)
            throws ESqlDbException {
        // Both NULL and the empty string count as no Opis4.
        String sql = "SELECT TowId FROM Towar WHERE Opis4 is NULL OR Opis4=''";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        UdrRowConverter rowConv = TSqlDbNamedFactory.createOneIntUdrRowConverter("TowId", "TowId");
        return TSqlDbNamedFactory.readIteratorWithRowConv(oRes, sql, params, rowConv, releaseConn);
    }

    /**
     * The last argument of readIteratorWithRowConv, which other methods here use as the release
     * flag, receives pLogInFile.
     */
    public static UdrClosableIterator towarReadIdAndIndeks1(ISqlDbResource pResource, boolean pLogInFile) throws ESqlDbException {
        String lSql = "SELECT TowId,Indeks1 FROM Towar";
        return TSqlDbFactory.readIteratorWithRowConv(pResource, lSql,
            TSqlDbFactory.createEmptyParamList(), null, pLogInFile);
    }

    /**
     * Unfiltered two-column iterator, and pLogInFile again sits in the release position of the
     * factory call.
     */
    public static UdrClosableIterator towarReadIndeks1AndIndeks2(ISqlDbResource pResource, boolean pLogInFile) throws ESqlDbException {
        String lSql = "SELECT Indeks1, Indeks2 FROM Towar";
        return TSqlDbFactory.readIteratorWithRowConv(pResource, lSql,
            TSqlDbFactory.createEmptyParamList(), null, pLogInFile);
    }

    /**
     * Unfiltered TowId and Stawka pairs for every product, with column names as field names.
     */
    public static UdrClosableIterator towarReadIdAndStawka(ISqlDbResource pResource, boolean pLogInFile) throws ESqlDbException {
        String lSql = "SELECT TowId, Stawka FROM Towar";
        return TSqlDbFactory.readIteratorWithRowConv(pResource, lSql,
            TSqlDbFactory.createEmptyParamList(), null, pLogInFile);
    }

    /**
     * Changes only the CKU column; Zmiana is not stamped, so change-driven reads do not see this
     * update by itself.
     */
    public static void updateCKU(Integer pTowId, String pCKU, ISqlDbResource pRes,         boolean pLogInFile) throws UdrException,
                                                                                                              ESqlDbException {
        String lSql = "UPDATE Towar SET CKU=:CKU WHERE TowId=:TowId";
        ArrayList<ISqlDbStatementBaseParam> lSqlParam = TSqlDbNamedFactory.createEmptyParamList();
        lSqlParam.add(TSqlDbNamedFactory.createParam("TowId", pTowId));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CKU", pCKU));
        TSqlDbNamedFactory.write(pRes, lSql, lSqlParam, "", pLogInFile);
    }

    /**
     * Same as updateCKU, but for Opis4, the column that towarReadIdAndOpis4 exposes as CKU.
     */
    public static void updateOpis4(Integer pTowId, String pOpis4, ISqlDbResource pRes,         boolean pLogInFile) throws UdrException,
                                                                                                              ESqlDbException {
        String lSql = "UPDATE Towar SET Opis4=:Opis4 WHERE TowId=:TowId";
        ArrayList<ISqlDbStatementBaseParam> lSqlParam = TSqlDbNamedFactory.createEmptyParamList();
        lSqlParam.add(TSqlDbNamedFactory.createParam("TowId", pTowId));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Opis4", pOpis4));
        TSqlDbNamedFactory.write(pRes, lSql, lSqlParam, "", pLogInFile);
    }

    /**
     * Returns the full-column UPDATE when pUpdate is true and the INSERT otherwise; both use the
     * same parameter names, so writeTowar can bind one list for either, plus :TowId for the
     * update.
     */
    private static String saveTowar(boolean pUpdate) {
        // The UPDATE sets every column it lists, so fields absent from the struct are written as
        // the typed nulls that writeTowar supplies.
        return pUpdate ? ("UPDATE Towar SET AsId=:AsId, JMId=:JMId"
                + ", KatId=:KatId, Producent=:Producent, ArtId=:ArtId"
                + ", Nazwa=:Nazwa, Skrot=:Skrot, Kod=:Kod"
                + ", TypTowaru=:TypTowaru, Indeks1=:Indeks1"
                + ", Indeks2=:Indeks2, Opis1=:Opis1, Opis2=:Opis2, Opis3=:Opis3, Opis4=:Opis4"
                + ", TermWazn=:TermWazn, Marza=:Marza, HurtRabat=:HurtRabat"
                + ", NocNarzut=:NocNarzut, OpcjaMarzy=:OpcjaMarzy, OpcjaRabatu=:OpcjaRabatu"
                + ", OpcjaNarzutu=:OpcjaNarzutu, CenaEw=:CenaEw, CenaDet=:CenaDet"
                + ", CenaHurt=:CenaHurt, CenaNoc=:CenaNoc, CenaDod=:CenaDod"
                + ", CenaOtwarta=:CenaOtwarta, PoziomCen=:PoziomCen, PrefPLU=:PrefPLU"
                + ", Stawka=:Stawka, IleWZgrzewce=:IleWZgrzewce"
                + ", IleWCalosci=:IleWCalosci, KodZgrzewki=:KodZgrzewki, Aktywny=:Aktywny"
                + ", Waga=:Waga, Szerokosc=:Szerokosc, Wysokosc=:Wysokosc, Glebokosc=:Glebokosc, CKU=:CKU"
                + ", BlokDostawcow=:BlokDostawcow, BlokCenyZak=:BlokCenyZak"
                + ", BlokCenSp=:BlokCenSp, BlokZmian=:BlokZmian, Rezerwa1=:Rezerwa1, Rezerwa2=:Rezerwa2"
                + ", CentrTowId=:CentrTowId, Zmiana=:Zmiana, Akcyzowy=:Akcyzowy, SledzPartii=:SledzPartii"
                + ", MaxCenaZak=:MaxCenaZak, PrzeliczJM=:PrzeliczJM, NrDrukarki=:NrDrukarki, Cena5=:Cena5"
                + ", Cena6=:Cena6, ProgPromocji=:ProgPromocji, ZmianaIstotna=:ZmianaIstotna "
                + "WHERE TowId=:TowId")
            : ("INSERT INTO Towar(AsId,JMId,KatId,Producent,ArtId,Nazwa,Skrot,Kod"
                + ",TypTowaru,Indeks1,Indeks2,Opis1,Opis2,Opis3,Opis4"
                + ",TermWazn,Marza,HurtRabat,NocNarzut,OpcjaMarzy,OpcjaRabatu"
                + ",OpcjaNarzutu,CenaEw,CenaDet,CenaHurt,CenaNoc,CenaDod"
                + ",CenaOtwarta,PoziomCen,PrefPLU,Stawka,IleWZgrzewce,IleWCalosci"
                + ",KodZgrzewki,Aktywny,Waga,Szerokosc,Wysokosc,Glebokosc,CKU,BlokDostawcow"
                + ",BlokCenyZak,BlokCenSp,BlokZmian,Rezerwa1,Rezerwa2,CentrTowId,Zmiana,Akcyzowy"
                + ",SledzPartii,MaxCenaZak,PrzeliczJM,NrDrukarki,Cena5,Cena6,ProgPromocji,ZmianaIstotna) VALUES"
                + "(:AsId,:JMId,:KatId,:Producent,:ArtId"
                + ",:Nazwa,:Skrot,:Kod,:TypTowaru"
                + ",:Indeks1,:Indeks2,:Opis1,:Opis2,:Opis3,:Opis4,:TermWazn,:Marza"
                + ",:HurtRabat,:NocNarzut,:OpcjaMarzy,:OpcjaRabatu"
                + ",:OpcjaNarzutu,:CenaEw,:CenaDet,:CenaHurt,:CenaNoc,:CenaDod"
                + ",:CenaOtwarta,:PoziomCen,:PrefPLU,:Stawka,:IleWZgrzewce,:IleWCalosci"
                + ",:KodZgrzewki,:Aktywny,:Waga,:Szerokosc,:Wysokosc,:Glebokosc,:CKU"
                + ",:BlokDostawcow,:BlokCenyZak,:BlokCenSp,:BlokZmian,:Rezerwa1"
                + ",:Rezerwa2,:CentrTowId,:Zmiana,:Akcyzowy,:SledzPartii"
                + ",:MaxCenaZak,:PrzeliczJM,:NrDrukarki,:Cena5,:Cena6,:ProgPromocji,:ZmianaIstotna)");
    }

    /**
     * Same statements as saveTowar plus the ZmianaKk20Synch column, which
     * readUpdateProductForSynch compares against Zmiana.
     */
    private static String saveTowarForSynch(boolean pUpdate) {
        // The WHERE clause follows ZmianaKk20Synch, so :TowId is still needed only in the update
        // form.
        return pUpdate ? ("UPDATE Towar SET AsId=:AsId, JMId=:JMId"
                + ", KatId=:KatId, Producent=:Producent, ArtId=:ArtId"
                + ", Nazwa=:Nazwa, Skrot=:Skrot, Kod=:Kod"
                + ", TypTowaru=:TypTowaru, Indeks1=:Indeks1"
                + ", Indeks2=:Indeks2, Opis1=:Opis1, Opis2=:Opis2, Opis3=:Opis3, Opis4=:Opis4"
                + ", TermWazn=:TermWazn, Marza=:Marza, HurtRabat=:HurtRabat"
                + ", NocNarzut=:NocNarzut, OpcjaMarzy=:OpcjaMarzy, OpcjaRabatu=:OpcjaRabatu"
                + ", OpcjaNarzutu=:OpcjaNarzutu, CenaEw=:CenaEw, CenaDet=:CenaDet"
                + ", CenaHurt=:CenaHurt, CenaNoc=:CenaNoc, CenaDod=:CenaDod"
                + ", CenaOtwarta=:CenaOtwarta, PoziomCen=:PoziomCen, PrefPLU=:PrefPLU"
                + ", Stawka=:Stawka, IleWZgrzewce=:IleWZgrzewce"
                + ", IleWCalosci=:IleWCalosci, KodZgrzewki=:KodZgrzewki, Aktywny=:Aktywny"
                + ", Waga=:Waga, Szerokosc=:Szerokosc, Wysokosc=:Wysokosc, Glebokosc=:Glebokosc, CKU=:CKU"
                + ", BlokDostawcow=:BlokDostawcow, BlokCenyZak=:BlokCenyZak"
                + ", BlokCenSp=:BlokCenSp, BlokZmian=:BlokZmian, Rezerwa1=:Rezerwa1, Rezerwa2=:Rezerwa2"
                + ", CentrTowId=:CentrTowId, Zmiana=:Zmiana, Akcyzowy=:Akcyzowy, SledzPartii=:SledzPartii"
                + ", MaxCenaZak=:MaxCenaZak, PrzeliczJM=:PrzeliczJM, NrDrukarki=:NrDrukarki, Cena5=:Cena5"
                + ", Cena6=:Cena6, ProgPromocji=:ProgPromocji, ZmianaIstotna=:ZmianaIstotna"
                + ",ZmianaKk20Synch=:ZmianaKk20Synch WHERE TowId=:TowId")
            : ("INSERT INTO Towar(AsId,JMId,KatId,Producent,ArtId,Nazwa,Skrot,Kod"
                + ",TypTowaru,Indeks1,Indeks2,Opis1,Opis2,Opis3,Opis4"
                + ",TermWazn,Marza,HurtRabat,NocNarzut,OpcjaMarzy,OpcjaRabatu"
                + ",OpcjaNarzutu,CenaEw,CenaDet,CenaHurt,CenaNoc,CenaDod"
                + ",CenaOtwarta,PoziomCen,PrefPLU,Stawka,IleWZgrzewce,IleWCalosci"
                + ",KodZgrzewki,Aktywny,Waga,Szerokosc,Wysokosc,Glebokosc,CKU,BlokDostawcow"
                + ",BlokCenyZak,BlokCenSp,BlokZmian,Rezerwa1,Rezerwa2,CentrTowId,Zmiana,Akcyzowy"
                + ",SledzPartii,MaxCenaZak,PrzeliczJM,NrDrukarki,Cena5,Cena6,ProgPromocji,"
                + "ZmianaIstotna,ZmianaKk20Synch) VALUES"
                + "(:AsId,:JMId,:KatId,:Producent,:ArtId"
                + ",:Nazwa,:Skrot,:Kod,:TypTowaru"
                + ",:Indeks1,:Indeks2,:Opis1,:Opis2,:Opis3,:Opis4,:TermWazn,:Marza"
                + ",:HurtRabat,:NocNarzut,:OpcjaMarzy,:OpcjaRabatu"
                + ",:OpcjaNarzutu,:CenaEw,:CenaDet,:CenaHurt,:CenaNoc,:CenaDod"
                + ",:CenaOtwarta,:PoziomCen,:PrefPLU,:Stawka,:IleWZgrzewce,:IleWCalosci"
                + ",:KodZgrzewki,:Aktywny,:Waga,:Szerokosc,:Wysokosc,:Glebokosc,:CKU"
                + ",:BlokDostawcow,:BlokCenyZak,:BlokCenSp,:BlokZmian,:Rezerwa1"
                + ",:Rezerwa2,:CentrTowId,:Zmiana,:Akcyzowy,:SledzPartii"
                + ",:MaxCenaZak,:PrzeliczJM,:NrDrukarki,:Cena5,:Cena6,:ProgPromocji,"
                + ":ZmianaIstotna,:ZmianaKk20Synch)");
    }

    /**
     * Writes a complete Towar row: the presence of a TowId field selects an update of that row,
     * otherwise a row is inserted. Every column of saveTowar is bound, either from the struct or
     * as a typed null.
     */
    public static int writeTowar(UdrStruct pStruct, 
                                 ISqlDbResource pRes, 
                                 String pSeqName, 
                                 boolean pLogInFile) throws UdrException,
                                                            ESqlDbException {
        // Named parameters are used, so the order in which they are added does not matter to the
        // SQL text.
        ArrayList<ISqlDbStatementBaseParam> lSqlParam = TSqlDbNamedFactory.createEmptyParamList();
        boolean lUpdate = false;

        // The field only has to be present to select the update path; its value becomes the :TowId
        // key.
        if (pStruct.hasField("TowId")) {
            lUpdate = true;
            lSqlParam.add(TSqlDbNamedFactory.createParam("TowId", pStruct.getFieldIntegerValue("TowId")));
        }
        // These fields are read unconditionally, so the struct has to carry them for both insert
        // and update.
        lSqlParam.add(TSqlDbNamedFactory.createParam("AsId", pStruct.getFieldIntegerValue("AsId")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("JMId", pStruct.getFieldIntegerValue("JMId")));

        lSqlParam.add(TSqlDbNamedFactory.createParam("Nazwa", pStruct.getFieldStringValue("Nazwa")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Skrot", pStruct.getFieldStringValue("Skrot")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Kod", pStruct.getFieldStringValue("Kod")));
        
        lSqlParam.add(TSqlDbNamedFactory.createParam("TypTowaru", pStruct.getFieldIntegerValue("TypTowaru")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Indeks1", pStruct.getFieldStringValue("Indeks1")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Indeks2", pStruct.getFieldStringValue("Indeks2")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Opis1", pStruct.getFieldStringValue("Opis1")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Opis2", pStruct.getFieldStringValue("Opis2")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Opis3", pStruct.getFieldStringValue("Opis3")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Opis4", pStruct.getFieldStringValue("Opis4")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("TermWazn", pStruct.getFieldIntegerValue("TermWazn")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Marza", pStruct.getFieldBigDecimalValue("Marza")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("HurtRabat", pStruct.getFieldBigDecimalValue("HurtRabat")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("NocNarzut", pStruct.getFieldBigDecimalValue("NocNarzut")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("OpcjaMarzy", pStruct.getFieldIntegerValue("OpcjaMarzy")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("OpcjaRabatu", pStruct.getFieldIntegerValue("OpcjaRabatu")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("OpcjaNarzutu", pStruct.getFieldIntegerValue("OpcjaNarzutu")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CenaEw", pStruct.getFieldBigDecimalValue("CenaEw")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CenaDet", pStruct.getFieldBigDecimalValue("CenaDet")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CenaHurt", pStruct.getFieldBigDecimalValue("CenaHurt")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CenaNoc", pStruct.getFieldBigDecimalValue("CenaNoc")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CenaDod", pStruct.getFieldBigDecimalValue("CenaDod")));
        // The struct field StatusCeny supplies the CenaOtwarta column.
        lSqlParam.add(TSqlDbNamedFactory.createParam("CenaOtwarta", pStruct.getFieldIntegerValue("StatusCeny")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("PoziomCen", pStruct.getFieldIntegerValue("PoziomCen")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("PrefPLU", pStruct.getFieldIntegerValue("PrefPLU")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Stawka", pStruct.getFieldIntegerValue("Stawka")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("IleWZgrzewce", pStruct.getFieldBigDecimalValue("IleWZgrzewce")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("IleWCalosci", pStruct.getFieldBigDecimalValue("IleWCalosci")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("KodZgrzewki", pStruct.getFieldStringValue("KodZgrzewki")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Aktywny", pStruct.getFieldIntegerValue("Aktywny")));

        lSqlParam.add(TSqlDbNamedFactory.createParam("Waga", pStruct.getFieldIntegerValue("Waga")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Szerokosc", pStruct.getFieldIntegerValue("Szerokosc")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Wysokosc", pStruct.getFieldIntegerValue("Wysokosc")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Glebokosc", pStruct.getFieldIntegerValue("Glebokosc")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("CKU", pStruct.getFieldStringValue("CKU")));
        
        lSqlParam.add(TSqlDbNamedFactory.createParam("BlokDostawcow", pStruct.getFieldIntegerValue("BlokDostawcow")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("BlokCenyZak", pStruct.getFieldIntegerValue("BlokCenyZak")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("BlokCenSp", pStruct.getFieldIntegerValue("BlokCenSp")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("BlokZmian", pStruct.getFieldIntegerValue("BlokZmian")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Rezerwa1", pStruct.getFieldStringValue("Rezerwa1")));
        lSqlParam.add(TSqlDbNamedFactory.createParam("Rezerwa2", pStruct.getFieldStringValue("Rezerwa2")));
        
        // Zmiana comes from the struct rather than the server clock, so the caller decides the
        // change stamp.
        lSqlParam.add(TSqlDbNamedFactory.createParam("Zmiana", pStruct.getFieldDateValue("Zmiana")));

        // Each optional field below is bound as SQL NULL of its column type when absent, so every
        // placeholder in saveTowar has a value.
        if(pStruct.hasField("KatId") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("KatId", pStruct.getFieldIntegerValue("KatId")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("KatId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }

        if(pStruct.hasField("Producent") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("Producent", pStruct.getFieldIntegerValue("Producent")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("Producent", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        
        if(pStruct.hasField("ArtId") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("ArtId", pStruct.getFieldIntegerValue("ArtId")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("ArtId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        
        if(pStruct.hasField("CentrTowId") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("CentrTowId", pStruct.getFieldIntegerValue("CentrTowId")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("CentrTowId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }

        if(pStruct.hasField("Akcyzowy") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("Akcyzowy", pStruct.getFieldIntegerValue("Akcyzowy")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("Akcyzowy", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }

        if(pStruct.hasField("SledzPartii") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("SledzPartii", pStruct.getFieldIntegerValue("SledzPartii")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("SledzPartii", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        
        // Price-like optional columns use the NUMBER null type; a missing MaxCenaZak is stored as
        // NULL, not as zero.
        if(pStruct.hasField("MaxCenaZak") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("MaxCenaZak", pStruct.getFieldBigDecimalValue("MaxCenaZak")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("MaxCenaZak", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }

        if(pStruct.hasField("PrzeliczJM") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("PrzeliczJM", pStruct.getFieldStringValue("PrzeliczJM")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("PrzeliczJM", ISqlDbStatementBaseParam.ParamType.STRING));
        } 

        if(pStruct.hasField("NrDrukarki") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("NrDrukarki", pStruct.getFieldIntegerValue("NrDrukarki")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("NrDrukarki", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }        
        
        if(pStruct.hasField("Cena5") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("Cena5", pStruct.getFieldBigDecimalValue("Cena5")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("Cena5", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if(pStruct.hasField("Cena6") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("Cena6", pStruct.getFieldBigDecimalValue("Cena6")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("Cena6", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if(pStruct.hasField("ProgPromocji") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("ProgPromocji", pStruct.getFieldBigDecimalValue("ProgPromocji")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("ProgPromocji", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        // ZmianaIstotna is optional here, unlike writeOrUpdateTowar, which always sets it to
        // GETDATE().
        if(pStruct.hasField("ZmianaIstotna") ) {
            lSqlParam.add(TSqlDbNamedFactory.createParam("ZmianaIstotna", pStruct.getFieldDateValue("ZmianaIstotna")));
        } else {
            lSqlParam.add(TSqlDbNamedFactory.createNullParam("ZmianaIstotna", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
        }
        
        // The update returns the TowId that came in; the result of the write is not used.
        if (lUpdate) {
            TSqlDbNamedFactory.write(pRes, saveTowar(lUpdate), lSqlParam, "", pLogInFile);
            return pStruct.getFieldIntegerValue("TowId");
        } else {
            // Only the insert passes pSeqName to the write, and its result is returned as the new
            // product's id.
            return TSqlDbNamedFactory.write(pRes, saveTowar(lUpdate), lSqlParam, pSeqName, pLogInFile);
        }
    }

    /**
     * Variant of writeTowar for register synchronisation: the same column binding, but Zmiana and
     * ZmianaKk20Synch both come from the database server clock, which marks the product as
     * synchronised for readUpdateProductForSynch.
     */
    public static int writeTowarForSynch(UdrStruct towar, ISqlDbResource userResource, String skipQuery, boolean closeResouce) throws Exception {
        // The binding rules match writeTowar, so the struct needs the same mandatory fields.
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        boolean foundTowId = false;

        // A present TowId selects the update statement from saveTowarForSynch, exactly as in
        // writeTowar.
        if (towar.hasField("TowId")) {
            params.add(TSqlDbNamedFactory.createParam("TowId", towar.getFieldIntegerValue("TowId")));
            foundTowId = true;
        }
        params.add(TSqlDbNamedFactory.createParam("AsId", towar.getFieldIntegerValue("AsId")));
        params.add(TSqlDbNamedFactory.createParam("JMId", towar.getFieldIntegerValue("JMId")));
        params.add(TSqlDbNamedFactory.createParam("Nazwa", towar.getFieldStringValue("Nazwa")));
        params.add(TSqlDbNamedFactory.createParam("Skrot", towar.getFieldStringValue("Skrot")));
        params.add(TSqlDbNamedFactory.createParam("Kod", towar.getFieldStringValue("Kod")));
        params.add(TSqlDbNamedFactory.createParam("TypTowaru", towar.getFieldIntegerValue("TypTowaru")));
        params.add(TSqlDbNamedFactory.createParam("Indeks1", towar.getFieldStringValue("Indeks1")));
        params.add(TSqlDbNamedFactory.createParam("Indeks2", towar.getFieldStringValue("Indeks2")));
        params.add(TSqlDbNamedFactory.createParam("Opis1", towar.getFieldStringValue("Opis1")));
        params.add(TSqlDbNamedFactory.createParam("Opis2", towar.getFieldStringValue("Opis2")));
        params.add(TSqlDbNamedFactory.createParam("Opis3", towar.getFieldStringValue("Opis3")));
        params.add(TSqlDbNamedFactory.createParam("Opis4", towar.getFieldStringValue("Opis4")));
        params.add(TSqlDbNamedFactory.createParam("TermWazn", towar.getFieldIntegerValue("TermWazn")));
        params.add(TSqlDbNamedFactory.createParam("Marza", towar.getFieldBigDecimalValue("Marza")));
        params.add(TSqlDbNamedFactory.createParam("HurtRabat", towar.getFieldBigDecimalValue("HurtRabat")));
        params.add(TSqlDbNamedFactory.createParam("NocNarzut", towar.getFieldBigDecimalValue("NocNarzut")));
        params.add(TSqlDbNamedFactory.createParam("OpcjaMarzy", towar.getFieldIntegerValue("OpcjaMarzy")));
        params.add(TSqlDbNamedFactory.createParam("OpcjaRabatu", towar.getFieldIntegerValue("OpcjaRabatu")));
        params.add(TSqlDbNamedFactory.createParam("OpcjaNarzutu", towar.getFieldIntegerValue("OpcjaNarzutu")));
        params.add(TSqlDbNamedFactory.createParam("CenaEw", towar.getFieldBigDecimalValue("CenaEw")));
        params.add(TSqlDbNamedFactory.createParam("CenaDet", towar.getFieldBigDecimalValue("CenaDet")));
        params.add(TSqlDbNamedFactory.createParam("CenaHurt", towar.getFieldBigDecimalValue("CenaHurt")));
        params.add(TSqlDbNamedFactory.createParam("CenaNoc", towar.getFieldBigDecimalValue("CenaNoc")));
        params.add(TSqlDbNamedFactory.createParam("CenaDod", towar.getFieldBigDecimalValue("CenaDod")));
        //Pole StatusCeny zapisywane jest w kolumnie CenaOtwarta
        params.add(TSqlDbNamedFactory.createParam("CenaOtwarta", towar.getFieldIntegerValue("StatusCeny")));
        params.add(TSqlDbNamedFactory.createParam("PoziomCen", towar.getFieldIntegerValue("PoziomCen")));
        params.add(TSqlDbNamedFactory.createParam("PrefPLU", towar.getFieldIntegerValue("PrefPLU")));
        params.add(TSqlDbNamedFactory.createParam("Stawka", towar.getFieldIntegerValue("Stawka")));
        params.add(TSqlDbNamedFactory.createParam("IleWZgrzewce", towar.getFieldBigDecimalValue("IleWZgrzewce")));
        params.add(TSqlDbNamedFactory.createParam("IleWCalosci", towar.getFieldBigDecimalValue("IleWCalosci")));
        params.add(TSqlDbNamedFactory.createParam("KodZgrzewki", towar.getFieldStringValue("KodZgrzewki")));
        params.add(TSqlDbNamedFactory.createParam("Aktywny", towar.getFieldIntegerValue("Aktywny")));
        params.add(TSqlDbNamedFactory.createParam("Waga", towar.getFieldIntegerValue("Waga")));
        params.add(TSqlDbNamedFactory.createParam("Szerokosc", towar.getFieldIntegerValue("Szerokosc")));
        params.add(TSqlDbNamedFactory.createParam("Wysokosc", towar.getFieldIntegerValue("Wysokosc")));
        params.add(TSqlDbNamedFactory.createParam("Glebokosc", towar.getFieldIntegerValue("Glebokosc")));
        params.add(TSqlDbNamedFactory.createParam("CKU", towar.getFieldStringValue("CKU")));
        params.add(TSqlDbNamedFactory.createParam("BlokDostawcow", towar.getFieldIntegerValue("BlokDostawcow")));
        params.add(TSqlDbNamedFactory.createParam("BlokCenyZak", towar.getFieldIntegerValue("BlokCenyZak")));
        params.add(TSqlDbNamedFactory.createParam("BlokCenSp", towar.getFieldIntegerValue("BlokCenSp")));
        params.add(TSqlDbNamedFactory.createParam("BlokZmian", towar.getFieldIntegerValue("BlokZmian")));
        params.add(TSqlDbNamedFactory.createParam("Rezerwa1", towar.getFieldStringValue("Rezerwa1")));
        params.add(TSqlDbNamedFactory.createParam("Rezerwa2", towar.getFieldStringValue("Rezerwa2")));
        // Each absent optional field becomes a typed NULL, the same as in writeTowar.
        if (towar.hasField("KatId")) {
            params.add(TSqlDbNamedFactory.createParam("KatId", towar.getFieldIntegerValue("KatId")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("KatId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("Producent")) {
            params.add(TSqlDbNamedFactory.createParam("Producent", towar.getFieldIntegerValue("Producent")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("Producent", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("ArtId")) {
            params.add(TSqlDbNamedFactory.createParam("ArtId", towar.getFieldIntegerValue("ArtId")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("ArtId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("CentrTowId")) {
            params.add(TSqlDbNamedFactory.createParam("CentrTowId", towar.getFieldIntegerValue("CentrTowId")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("CentrTowId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("Akcyzowy")) {
            params.add(TSqlDbNamedFactory.createParam("Akcyzowy", towar.getFieldIntegerValue("Akcyzowy")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("Akcyzowy", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("SledzPartii")) {
            params.add(TSqlDbNamedFactory.createParam("SledzPartii", towar.getFieldIntegerValue("SledzPartii")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("SledzPartii", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("MaxCenaZak")) {
            params.add(TSqlDbNamedFactory.createParam("MaxCenaZak", towar.getFieldBigDecimalValue("MaxCenaZak")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("MaxCenaZak", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if (towar.hasField("PrzeliczJM")) {
            params.add(TSqlDbNamedFactory.createParam("PrzeliczJM", towar.getFieldStringValue("PrzeliczJM")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("PrzeliczJM", ISqlDbStatementBaseParam.ParamType.STRING));
        }
        if (towar.hasField("NrDrukarki")) {
            params.add(TSqlDbNamedFactory.createParam("NrDrukarki", towar.getFieldIntegerValue("NrDrukarki")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("NrDrukarki", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("Cena5")) {
            params.add(TSqlDbNamedFactory.createParam("Cena5", towar.getFieldBigDecimalValue("Cena5")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("Cena5", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if (towar.hasField("Cena6")) {
            params.add(TSqlDbNamedFactory.createParam("Cena6", towar.getFieldBigDecimalValue("Cena6")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("Cena6", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if (towar.hasField("ProgPromocji")) {
            params.add(TSqlDbNamedFactory.createParam("ProgPromocji", towar.getFieldBigDecimalValue("ProgPromocji")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("ProgPromocji", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if (towar.hasField("ZmianaIstotna")) {
            params.add(TSqlDbNamedFactory.createParam("ZmianaIstotna", towar.getFieldDateValue("ZmianaIstotna")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("ZmianaIstotna", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
        }
        // The server time is read with false so the resource stays open for the write below.
        IDateTime dateTime = TSqlDbNamedFactory.readServerTime(userResource, false);
        // Without a server time the write cannot go ahead, so a null result ends the method with
        // an exception.
        if (dateTime == null) {
            throw new ESqlDbException("Błąd przy odczycie daty z serwera");
        }
        //Czas serwera przesunięty o 150 ms
        dateTime.addMiliseconds(150);
        // Both columns receive the same shifted value; a server time T is stored as T plus 150 ms
        // in Zmiana and in ZmianaKk20Synch.
        params.add(TSqlDbNamedFactory.createParam("Zmiana", dateTime));
        params.add(TSqlDbNamedFactory.createParam("ZmianaKk20Synch", dateTime));

        // The update path returns the TowId from the struct and ignores the write's result.
        if (foundTowId) {
            TSqlDbNamedFactory.write(userResource, saveTowarForSynch(foundTowId), params, "", closeResouce);
            return towar.getFieldIntegerValue("TowId");
        } else {
            // The insert passes skipQuery to the write in the place where writeTowar passes
            // pSeqName, and returns the write's result.
            return TSqlDbNamedFactory.write(userResource, saveTowarForSynch(foundTowId), params, skipQuery, closeResouce);
        }
    }

    /**
     * Marks the product inactive by setting Aktywny to 0; the row, its codes and its stock rows
     * stay in place, and Zmiana is not stamped.
     */
    public static void deleteTowar(Integer towId, ISqlDbResource userResource, boolean closeResource) throws ESqlDbException {
        final String sql = "UPDATE Towar SET Aktywny=0 WHERE TowId=:TowId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("TowId", towId));
        TSqlDbNamedFactory.write(userResource, sql, params, "", closeResource);
    }

    /**
     * Builds the discount-range table from the fields of Rezerwa2 split on ';': with at least four
     * fields, it adds one row with PoziomCen 1 and Min and Max from fields 2 and 3, each shifted
     * by two decimal places.
     */
    public static UdrTable dodajWidelkiRabatu(String data[]) throws UdrException {
        TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        // Fewer than four fields give an empty table; the insert default "0.0;0.0" has two fields,
        // so it produces none.
        if (data.length > 3) {
            try {
                // Parsing failures inside this block are caught below and rethrown as
                // UdrException.
                INumber min = TNumbersFactory.createNumber(data[2]).moveDecimalPoint(2);
                INumber max = TNumbersFactory.createNumber(data[3]).moveDecimalPoint(2);
                //Tworzenie nowego wiersza
                TBasicUdrStruct wiersz = new TBasicUdrStruct();
                // The price level of the single row is always 1.
                wiersz.addIntegerValue("PoziomCen", 1);
                wiersz.addBigDecimalValue("Min", min.asBigDecimal());
                wiersz.addBigDecimalValue("Max", max.asBigDecimal());
                result.addElement(wiersz);
            } catch (Throwable e) {
                // Any Throwable, for example text that is not a number, becomes a UdrException
                // with the same message.
                throw new UdrException(e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Ensures the product has a row in every warehouse listed in Magazyn: missing Istw rows are
     * inserted with zero stock, zero reservation and the given price, and existing rows are left
     * unchanged.
     */
    public static void addProductToIstw(int towId, BigDecimal price, ISqlDbResource userResource, boolean closeResource) throws ESqlDbException {
        try {
            UdrClosableIterator it;
            try {
                // The warehouse list is read with false, so the same resource is used for the
                // checks and inserts that follow.
                it = TSqlDbNamedFactory.readIteratorWithRowConv(userResource, "SELECT MagId FROM Magazyn", TSqlDbNamedFactory.createEmptyParamList(), null, false);
            } catch (ESqlDbException e) {
                throw new ESqlDbException("Błąd podczas pobierania identyfikatorów magazynów przy dodawaniu towaru do tabeli istw: " + e.getMessage(), e);
            }
            //Utworzenie listy magazynów
            List<Integer> magazynList = new ArrayList<>();
            // All warehouse ids are collected first, and then each one is checked.
            try {
                while (it.next()) {
                    UdrStruct wiersz = it.getCurrentValue();
                    magazynList.add(wiersz.getFieldIntegerValue("MagId"));
                }
            } catch (UdrException e) {
                throw new ESqlDbException("Błąd podczas tworzenia listy identyfikatorów magazynów przy dodawaniu towaru do tabeli istw: " + e.getMessage(), e);
            }
            //Zapis wiersza w IstW
            final String sqlIstw = "INSERT INTO Istw(TowId,MagId,StanMag,BlokadaMag,CenaMag,StanMin,StanMax) "
                    + " VALUES (:towId,:magId,0,0,:cenaMag,0,0)";
            try {
                // The warehouses are processed in the order the query returned them.
                for(Integer magId: magazynList) {
                    // An existence check for each warehouse, done through the single-row towarMag
                    // with false.
                    UdrStruct towarMag = towarMag(towId, magId, userResource, false);
                    // Only a null result leads to an insert, so calling this again does not
                    // duplicate rows.
                    if (towarMag == null) {
                        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                        params.add(TSqlDbNamedFactory.createParam("towId", towId));
                        params.add(TSqlDbNamedFactory.createParam("magId", magId));
                        params.add(TSqlDbNamedFactory.createParam("cenaMag", price));
                        TSqlDbNamedFactory.write(userResource, sqlIstw, params, "", false);
                    }
                }
            } catch (UdrException e) {
                throw new ESqlDbException("Błąd podczas zapisu towaru do tabeli istw: " + e.getMessage(), e);
            }
        } finally {
            if (closeResource) {
                userResource.release();
            }
        }
    }

    /**
     * Insert text for one extra code; all eight columns are always bound.
     */
    private static String saveKodDod() {
        return "INSERT INTO KodDod(TowId,Kolejnosc,Skrot,Kod,PoziomCen,PrefPLU,IleWKodzie,TypKodu)"
                + " VALUES(:TowId,:Kolejnosc,:Skrot,:Kod,:PoziomCen,:PrefPLU,:IleWKodzie,:TypKodu)";
    }

    /**
     * Inserts one extra code for a product; IleWKodzie and TypKodu become NULL when absent, and
     * the write's result is returned.
     */
    public static int writeKodDod(UdrStruct kodDod, ISqlDbResource userResource, boolean closeResource) throws UdrException, ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

        params.add(TSqlDbNamedFactory.createParam("TowId", kodDod.getFieldIntegerValue("TowId")));
        params.add(TSqlDbNamedFactory.createParam("Kolejnosc", kodDod.getFieldIntegerValue("Kolejnosc")));
        params.add(TSqlDbNamedFactory.createParam("Skrot", kodDod.getFieldStringValue("Skrot")));
        params.add(TSqlDbNamedFactory.createParam("Kod", kodDod.getFieldStringValue("Kod")));
        params.add(TSqlDbNamedFactory.createParam("PoziomCen", kodDod.getFieldIntegerValue("PoziomCen")));
        params.add(TSqlDbNamedFactory.createParam("PrefPLU", kodDod.getFieldIntegerValue("PrefPLU")));
        // IleWKodzie is optional and is stored as a NUMBER null when the struct lacks it.
        if (kodDod.hasField("IleWKodzie")) {
            params.add(TSqlDbNamedFactory.createParam("IleWKodzie", kodDod.getFieldBigDecimalValue("IleWKodzie")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("IleWKodzie", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if (kodDod.hasField("TypKodu")) {
            params.add(TSqlDbNamedFactory.createParam("TypKodu", kodDod.getFieldIntegerValue("TypKodu")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("TypKodu", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        // The empty sequence name is passed through; the caller receives whatever the write
        // returns.
        return TSqlDbNamedFactory.write(userResource, saveKodDod(), params, "", closeResource);
    }

    /**
     * Delete text keyed only by TowId, so it removes every extra code of the product.
     */
    private static String deleteKodDod() {
        return "DELETE FROM KodDod WHERE TowId=:TowId";
    }

    /**
     * Removes every extra code of the product, whatever its TypKodu.
     */
    public static void deleteKodDodForTowar(int towId, ISqlDbResource userResource, boolean closeResource) throws UdrException, ESqlDbException {
        final ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("TowId", towId));
        TSqlDbNamedFactory.write(userResource, deleteKodDod(), params, "", closeResource);
    }
    
    /**
     * Usuwa kody dodatkowe towaru o podanym {@code TowId}
     * 
     * @param towId identyfikator towaru dla którego ma nastąpić usunięcie kodów dodatkowych
     * @param byTypKodu {@code true}, jeśli usuwanie ma być wykonane tylko dla kodów o typie -1 (z przenumerowaniem pozostałych), {@code false} - w przeciwnym wypadku
     * @param zpfResource zasób, za pomocą którego będzie wykonane usuwanie
     * @param close Zamknięcie przekazanego zasobu, po wykonaniu operacji
     * @throws UdrException
     * @throws ESqlDbException 
     */
    public static void deleteKodDodForTowar(final int towId, final boolean byTypKodu, final ISqlDbResource zpfResource, final boolean close) throws UdrException, ESqlDbException {
        // With byTypKodu, only codes of type -1 are deleted and the remaining codes are renumbered
        // 1 to n in their old order; without it, all codes of the product go.
        try {
            // The named parameter :towId is lowercase here; the TypKodu filter is appended below
            // when requested.
            String sql = "DELETE FROM KodDod WHERE TowId=:towId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();

            //Dodanie parametru
            parametry.add(TSqlDbNamedFactory.createParam("towId", towId));

            //Dodanie konkretnego typu kodu
            if(byTypKodu){
                // Type -1 is bound as a parameter, not written into the text.
                sql += " AND TypKodu=:typKodu";
                parametry.add(TSqlDbNamedFactory.createParam("typKodu", -1));
            }

            //Wykonanie
            TSqlDbNamedFactory.write(zpfResource, sql, parametry, "", false);

            //Dodatkowe wykonanie przy wybranym typie
            if(byTypKodu){
                //Wykonanie update dla pola Kolejnosc, aby nie pojawiła się przerwa w numeracji dla pozostałych kodów dodatkowych
                String sqlKolejnosc = "SELECT Kolejnosc FROM KodDod WHERE TowId = :towId ORDER BY Kolejnosc";
                ArrayList parametryKolejnosc = TSqlDbNamedFactory.createEmptyParamList();

                //Dodanie parametrów
                parametryKolejnosc.add(TSqlDbNamedFactory.createParam("towId", towId));

                //Iterator
                UdrClosableIterator uci = TSqlDbNamedFactory.readIteratorWithRowConv(zpfResource, sqlKolejnosc, parametryKolejnosc, null, false);

                //Updatowanie pola Kolejnosc
                String sqlUpdate = "UPDATE KodDod SET Kolejnosc = :kolejnoscNew WHERE TowId = :towId AND Kolejnosc = :kolejnoscOld";
                // Counter for the new sequence; the first remaining code gets 1.
                int i = 0;
                
                // Rows arrive in ascending Kolejnosc, so remaining values 2, 5 and 7 become 1, 2
                // and 3; with distinct positive values the k-th value is at least k, so a new
                // number never matches a row still waiting to be renumbered.
                while(uci.next()){
                    //Inkrementowanie
                    i++;
                    UdrStruct us = uci.getCurrentValue();
                    Integer kolejnosc = us.getFieldIntegerValue("Kolejnosc");
                    ArrayList parametryUpdate = TSqlDbNamedFactory.createEmptyParamList();

                    //Dodanie parametrów
                    parametryUpdate.add(TSqlDbNamedFactory.createParam("towId", towId));
                    parametryUpdate.add(TSqlDbNamedFactory.createParam("kolejnoscOld", kolejnosc));
                    // Each update addresses its row by the old Kolejnosc together with TowId.
                    parametryUpdate.add(TSqlDbNamedFactory.createParam("kolejnoscNew", i));
                    
                    // Each renumbering write passes false; the resource is released only once, in
                    // the finally block.
                    TSqlDbNamedFactory.write(zpfResource, sqlUpdate, parametryUpdate, "", false);
                }
            }
        } finally {
            // Runs on every exit, including the path without renumbering.
            if (close) {
                zpfResource.release();
            }
        }
    }

    /**
     * Pobiera ilość kodów dodatkowych towaru o określonym identyfikatorze
     *
     * @param userResource
     * @param closeResource
     * @param towId
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static int getKodDodCountForTowar(ISqlDbResource userResource, boolean closeResource, final int towId) throws ESqlDbException, UdrException {
        // Returns the number of extra codes of the product, or 0 when the count query gives no
        // struct.
        try {
            final String sql = "SELECT COUNT(*) AS KodDodCount FROM KodDod WHERE TowId=:towId";
            final ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("towId", towId));
            //Wykonanie
            UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(userResource, sql, params, null, false);
            // COUNT(*) normally returns a row; this guard only covers a missing result.
            if (udrStruct == null) {
                return 0;
            }
            return udrStruct.getFieldIntegerValue("KodDodCount");
        } finally {
            if (closeResource) {
                userResource.release();
            }
        }
    }

    /**
     * Insert text for one supplier link of a product.
     */
    private static String saveDostawca() {
        return "INSERT INTO Dostawca(KontrId,TowId,CenaZak,RabatOdWart,Narzucany) VALUES(:KontrId,:TowId,:CenaZak,:RabatOdWart,:Narzucany)";
    }

    /**
     * Inserts a supplier link; Narzucany becomes an INTEGER null when absent, and the remaining
     * four fields are required.
     */
    public static int writeDostawca(UdrStruct dostawca, ISqlDbResource userResource, boolean closeResource) throws UdrException, ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

        params.add(TSqlDbNamedFactory.createParam("KontrId", dostawca.getFieldIntegerValue("KontrId")));
        params.add(TSqlDbNamedFactory.createParam("TowId", dostawca.getFieldIntegerValue("TowId")));
        params.add(TSqlDbNamedFactory.createParam("CenaZak", dostawca.getFieldBigDecimalValue("CenaZak")));
        params.add(TSqlDbNamedFactory.createParam("RabatOdWart", dostawca.getFieldBigDecimalValue("RabatOdWart")));
        // An absent Narzucany field is stored as NULL, not as 0.
        if (dostawca.hasField("Narzucany")) {
            params.add(TSqlDbNamedFactory.createParam("Narzucany", dostawca.getFieldIntegerValue("Narzucany")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("Narzucany", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        return TSqlDbNamedFactory.write(userResource, saveDostawca(), params, "", closeResource);
    }

    /**
     * Delete text keyed only by TowId, so it removes all supplier links of the product.
     */
    private static String deleteDostawca() {
        return "DELETE FROM Dostawca WHERE TowId=:TowId";
    }

	/**
	 * Converter used by czyProfilPartiiTowaruWOkresieOtwartym: it outputs a single ObslugaPartii
	 * integer that is 0 when the column is missing or null.
	 */
	private static class TowarObslugPartiiUdrConverter implements UdrRowConverter {

		/**
		 * The output map declares only ObslugaPartii, at position 0.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap factory) {
			UdrColumnMap newMap = UdrFactory.createColumnMap();
			newMap.put("ObslugaPartii", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return newMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] values) throws UdrException {
			Object[] c = new Object[1];
			// The default of 0 means a null column gives profile A00 in the caller, not the
			// null-value early return.
			c[0] = 0;
			// The source value is cast directly to Integer, so the driver must deliver that type
			// for this column.
			if (columnMap.containsKey("ObslugaPartii") && values[columnMap.get("ObslugaPartii").getColumnNumber()] != null)
				c[0] = (Integer) values[columnMap.get("ObslugaPartii").getColumnNumber()];
			return c;
		}

	}
	
	/**
	 * Removes all supplier links of a product, and revokeAfter is passed to the write as its
	 * release flag.
	 */
	public static void deleteDostawcaForTowar(int towId, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws UdrException, ESqlDbException {
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
		whereClauseParams.add(TSqlDbNamedFactory.createParam("TowId", towId));		
		TSqlDbNamedFactory.write(
				connectionResource, 
				deleteDostawca(), 
				whereClauseParams, 
				"", 
				revokeAfter);
	}
	
	/**
	 * Returns the product's CenaEw as an INumber, or ZERO when there is no row, no field or a null
	 * value.
	 */
	public static INumber czytajCeneZakupu(Integer towId, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws ESqlDbException {
		
		String sql = "SELECT CenaEw FROM Towar WHERE TowId=:TowId";
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
		whereClauseParams.add(TSqlDbNamedFactory.createParam("TowId", towId));
		
		try {
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					connectionResource, sql, whereClauseParams, null, revokeAfter);
			
			// ZERO is the fallback when the read gives nothing usable.
			INumber icenaZakupu = TNumbersFactory.ZERO;
			try {
				// All three conditions must hold before the value is converted.
				if (udr != null && udr.hasField("CenaEw") && udr.getFieldBigDecimalValue("CenaEw") != null) 
					icenaZakupu = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("CenaEw"));
					
			} catch (UdrException e) {
				// A UdrException while reading the field is printed and the method returns ZERO.
				e.printStackTrace();
			}							
			
			return icenaZakupu;
			
		} finally {
			// The read was also given revokeAfter, so with this flag set the resource is handed to
			// release both inside the read and here.
			if (revokeAfter)
				connectionResource.release();
		}
	}
	
	/*
	 * Czy dla towaru z ProfilPartii dla danego okresu jest włączona opcja partie w okresie otwartym
	 */
	public static boolean czyProfilPartiiTowaruWOkresieOtwartym(Integer towId, ISqlDbResource connectionResource,
			boolean revokeAfter) throws ESqlDbException {
		
		// Reads the product's ObslugaPartii number, which selects a batch profile in the
		// configuration.
		String sql = "SELECT ObslugaPartii FROM Towar WHERE TowId=:TowId";
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
		whereClauseParams.add(TSqlDbNamedFactory.createParam("TowId", towId));
		
		// The profile number is read with false, so the resource is still open for the profile
		// lookup.
		UdrStruct udr = TSqlDbNamedFactory
				.readStructOrNullWithRowConv(connectionResource, sql, whereClauseParams, new TowarObslugPartiiUdrConverter(), false);
		
		// Null means no usable row or value, and ends the check with false below.
		Integer profilPartiiDlaTowaru = null;
		try {
			if (udr != null && udr.hasField("ObslugaPartii") && udr.getFieldIntegerValue("ObslugaPartii") != null)
				profilPartiiDlaTowaru = udr.getFieldIntegerValue("ObslugaPartii");
				
		} catch (UdrException e) {		
			e.printStackTrace();
		}
		
		// Numbers above 100 have no profile and give false; 100 itself is still looked up.
		if (profilPartiiDlaTowaru == null || profilPartiiDlaTowaru>100)
			return false;
	
		String zbiorcyProfilPartii;
		// Single-digit numbers are padded: 7 gives "A07", 42 gives "A42" and 100 gives "A100";
		// since only < 10 is tested, -3 would give "A0-3".
		if (profilPartiiDlaTowaru < 10)
			zbiorcyProfilPartii = "A0" + profilPartiiDlaTowaru;
		else
			zbiorcyProfilPartii = "A" + profilPartiiDlaTowaru;
		
		// Reads every configuration entry of that profile; the loop below looks for one setting
		// among them.
		UdrClosableIterator profilPartiiIterator = Pcm72Konfig.wczytajProfilParti(connectionResource, zbiorcyProfilPartii, false);		
		
		boolean towarWOkresieOtwartym = false;
		try {
			// Every entry is examined, so when several names match, the last one read decides the
			// result.
			while(profilPartiiIterator.next()){
				Pcm72Konfig profilPartiiZbiorczy = new Pcm72Konfig(profilPartiiIterator.getCurrentValue());
				
				// indexOf returns -1 when there is no underscore, and substring(0) below then
				// keeps the whole name.
				int pozUnderscore = profilPartiiZbiorczy.getParNazwa().indexOf("_");
				if (pozUnderscore >= -1) {
					// For example, "A07_PartieWOkresieOtwartym" yields the text after the first
					// underscore.
					String nazwaKonfiguracjiWProfilu = profilPartiiZbiorczy.getParNazwa().substring(pozUnderscore + 1);
					// The setting name must match exactly, including case.
					if (nazwaKonfiguracjiWProfilu.equals("PartieWOkresieOtwartym")) {
						// Only the exact value "1" switches the option on; any other value
						// switches it off.
						towarWOkresieOtwartym = profilPartiiZbiorczy.getParWartosc().equals("1");
					}
				}
			}
		} catch (UdrException e) {
			e.printStackTrace();
		} finally {
			// The iterator is closed before any release, on every exit from the loop.
			profilPartiiIterator.close();
			if (revokeAfter)
				connectionResource.release();
		}
				
		// False when the profile has no matching entry.
		return towarWOkresieOtwartym;
	}
		
	/**
	 * Returns active products that have a non-null CKU and whose Zmiana falls on the same calendar
	 * day as dateTime, from midnight up to, but not including, the next midnight.
	 */
	public static UdrClosableIterator readTowaryZmienioneWDniu(IDateTime dateTime, ISqlDbResource connectionResource, boolean revokeAfter) throws ESqlDbException {
		// duplicate gives a copy, so the caller's dateTime is not changed by the time reset below.
		IDateTime czasOd = dateTime.duplicate();
		try {
			// If setting the time fails, the exception is printed and czasOd keeps the original
			// time of day.
			czasOd.setTime(0, 0, 0);
		} catch (EInvalidDateTimeException e) {
			// The error is only printed, and the query still runs with whatever bounds were
			// produced.
			e.printStackTrace();
		}
		
		// The end bound is the next midnight; the query's < makes it exclusive.
		IDateTime czasDo = dateTime.duplicate();
		// The day is advanced before the time is reset, so any time on day D gives D+1 at
		// 00:00:00.
		czasDo.addDays(1);
		try {
			czasDo.setTime(0, 0, 0);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}
		
		// A half-open range, so a product changed exactly at the next midnight belongs to the next
		// day.
		String sql = "SELECT * FROM Towar WHERE Aktywny = 1 AND CKU IS NOT NULL AND Zmiana >= :czasOd AND Zmiana < :czasDo";
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();		
		whereClauseParams.add(TSqlDbNamedFactory.createParam("czasOd", czasOd));
		whereClauseParams.add(TSqlDbNamedFactory.createParam("czasDo", czasDo));
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(
				connectionResource,
				sql,
				whereClauseParams,
				new TTowarUdrRowConverter(), 
				revokeAfter);
	}
	
	/**
	 * Returns products with the given VAT rate that have an Istw row in magId, each with prices,
	 * stock, margin settings, Indeks1 and the texts of notes number 10 and 11.
	 */
	public static UdrClosableIterator readTowaryWStawceWMagazynie(Integer stawka, Integer magId, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws ESqlDbException {
		// The comma join with I.MagId = :magId drops products without a stock row in that
		// warehouse; each note subquery gives null when the note is missing.
		String sql = "SELECT T.TowId, T.CenaDet, T.TypTowaru, I.CenaMag, I.StanMag, T.Marza, T.OpcjaMarzy, T.CenaEw, T.Indeks1, "
				+ "(SELECT Tekst FROM Notatki WHERE TowId = T.TowId AND Kolejnosc = 10) as Notatka10, "
				+ " (SELECT Tekst FROM Notatki WHERE TowId = T.TowId AND Kolejnosc = 11) as Notatka11  "
				+ "FROM Towar T, Istw I WHERE T.Stawka = :stawka AND I.TowId = T.TowId AND I.MagId = :magId";
		
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();		
		whereClauseParams.add(TSqlDbNamedFactory.createParam("stawka", stawka));
		whereClauseParams.add(TSqlDbNamedFactory.createParam("magId", magId));
		
		// The anonymous converter fixes eleven output fields in the order of the select list.
		return TSqlDbNamedFactory.readIteratorWithRowConv(
				connectionResource,
				sql,
				whereClauseParams,
				new UdrRowConverter() {
					
					@Override
					public UdrColumnMap convertColumnMap(UdrColumnMap factory) {
						UdrColumnMap newMap = UdrFactory.createColumnMap();
						newMap.put("Towid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
						newMap.put("CenaDet", new TUdrColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
						newMap.put("TypTowaru", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
						newMap.put("CenaMag", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
						newMap.put("StanMag", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
						newMap.put("Marza", new TUdrColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
						newMap.put("OpcjaMarzy", new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
						newMap.put("CenaEw", new TUdrColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
						newMap.put("Indeks1", new TUdrColumnMapItem(8, UdrStruct.FieldType.STRING));
						newMap.put("Notatka10", new TUdrColumnMapItem(9, UdrStruct.FieldType.STRING));
						newMap.put("Notatka11", new TUdrColumnMapItem(10, UdrStruct.FieldType.STRING));
						
						return newMap;
					}
					
					@Override
					public Object[] convertRow(UdrColumnMap columnMap, Object[] values) throws UdrException {
						// The array size matches the eleven fields declared in convertColumnMap.
						Object[] c = new Object[11];
						// Only the id is normalised; the other values keep the types the driver
						// delivers, and source lookups use lowercase names.
						c[0] = UdrFactory.getKeyIdAsInt(values[columnMap.get("towid").getColumnNumber()]);
						c[1] = values[columnMap.get("cenadet").getColumnNumber()];
						c[2] = values[columnMap.get("typtowaru").getColumnNumber()];
						c[3] = values[columnMap.get("cenamag").getColumnNumber()];
						c[4] = values[columnMap.get("stanmag").getColumnNumber()];
						c[5] = values[columnMap.get("marza").getColumnNumber()];
						c[6] = values[columnMap.get("opcjamarzy").getColumnNumber()];
						c[7] = values[columnMap.get("cenaew").getColumnNumber()];
						c[8] = values[columnMap.get("indeks1").getColumnNumber()];
						
						// The note texts come from the Notatka10 and Notatka11 aliases and are
						// null when the note does not exist.
						c[9] = values[columnMap.get("notatka10").getColumnNumber()];
						c[10] = values[columnMap.get("notatka11").getColumnNumber()];
						
						return c;
					}
					
				}, revokeAfter);		
	}
	
	/**
	 * Same day window as the other readTowaryZmienioneWDniu, but based on ZmianaIstotna and the
	 * options of readTowaryZmienionePomiedzyDatami, to which it delegates.
	 */
	public static UdrClosableIterator readTowaryZmienioneWDniu(IDateTime dateTime, boolean celWybranePozycjeDokumentu, IDateTime libellaZmianaCen, List<Integer> wybranePozycjeDokumentu,ISqlDbResource connectionResource, boolean revokeAfter) throws ESqlDbException {
		IDateTime czasOd = dateTime.duplicate();
		try {
			czasOd.setTime(0, 0, 0);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}
		
		IDateTime czasDo = dateTime.duplicate();
		czasDo.addDays(1);
		try {
			czasDo.setTime(0, 0, 0);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}

		// The computed day bounds are passed as the last two arguments of the range method.
		return readTowaryZmienionePomiedzyDatami(celWybranePozycjeDokumentu, libellaZmianaCen, wybranePozycjeDokumentu, connectionResource, revokeAfter,czasOd, czasDo);
	}

	/**
	 * Returns products whose ZmianaIstotna is in the half-open range from czasOd to czasDo, with
	 * optional narrowing, plus any explicitly listed ids. Extra codes and suppliers are joined and
	 * folded per product by TNewTowarUdrVerticalConverter.
	 */
	public static UdrClosableIterator readTowaryZmienionePomiedzyDatami(boolean celWybranePozycjeDokumentu, IDateTime libellaZmianaCen, List<Integer> wybranePozycjeDokumentu,ISqlDbResource connectionResource, boolean revokeAfter, IDateTime czasOd, IDateTime czasDo) throws ESqlDbException {
		
		// Both outer joins can repeat a product row, once per extra code and supplier pair.
		String sql = "SELECT Towar.*, KodDod.kod AS KodDod, Dostawca.KontrId AS DostawcaID " + 
				" FROM Towar LEFT OUTER JOIN KodDod ON (Towar.Towid=KodDod.towid)"
				+"             LEFT OUTER JOIN Dostawca ON (Towar.Towid=Dostawca.TowId) "
				+" WHERE (Towar.ZmianaIstotna >= :czasOd AND Towar.ZmianaIstotna < :czasDo ";
		
		// With a libellaZmianaCen value, products whose ZmianaIstotna equals exactly that
		// timestamp are left out.
		if (libellaZmianaCen != null)
			sql+= "AND Towar.ZmianaIstotna <> :excludeDate ";
		
		// The CKU filter sits inside the parenthesis, so it narrows only the date-based part of
		// the condition.
		if(celWybranePozycjeDokumentu)
			sql += "AND CKU = '') ";
		else
			sql+=") ";
		
		// The listed ids are added with OR outside the parenthesis, so they are returned
		// regardless of their dates.
		if(wybranePozycjeDokumentu != null && wybranePozycjeDokumentu.size() > 0){
			// The leading -1 lets the loop prefix every id with a comma: ids 5 and 8 give
			// "IN(-1,5,8)".
			sql+=" OR Towar.TowId IN(-1";
			for(Integer tow : wybranePozycjeDokumentu){
				sql += "," + tow;
			}
			sql+= ")";
		}		
		// The range bounds are always bound; :excludeDate is bound below whether or not the text
		// uses it.
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();		
		whereClauseParams.add(TSqlDbNamedFactory.createParam("czasOd", czasOd));
		whereClauseParams.add(TSqlDbNamedFactory.createParam("czasDo", czasDo));
		sql += " ORDER BY Towar.Towid";
		// When no exclusion date is given, :excludeDate is bound as a typed TIMESTAMP null.
		if (libellaZmianaCen != null)
			whereClauseParams.add(TSqlDbNamedFactory.createParam("excludeDate", libellaZmianaCen));
		else
			whereClauseParams.add(TSqlDbNamedFactory.createNullParam("excludeDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
		
		// The vertical converter needs a product's rows to be adjacent, which the ORDER BY
		// Towar.Towid added above ensures.
		return TSqlDbNamedFactory.readIteratorWithVertConv(
				connectionResource,
				sql,
				whereClauseParams,
				new TNewTowarUdrVerticalConverter(),
				revokeAfter);			
		
	}
	
		
	/**
	 * Returns the product id for a barcode, or -1 for an empty barcode, one starting with '2', or
	 * one matching no active product.
	 */
	public static int getTowIdByBarcodeWithoutShortCode(String barcode, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws ESqlDbException, UdrException {
		// A null or empty barcode returns -1 before any database access.
		if (barcode == null || barcode.length()==0)
			return -1;
			
		// barcodes starting with '2' are not looked up
		char[] barcodeAsTab = barcode.toCharArray();
		if (barcodeAsTab[0] == '2')
			return -1;
		
		// Goes through the same main-code-then-extra-code search, so only active products are
		// found.
		UdrStruct udr = readTowarRecordByBarcode(barcode, connectionResource, revokeAfter);
				
		// -1 is the not-found marker for callers, matching the other early returns.
		if (udr == null)
			return -1;
		
		return udr.getFieldIntegerValue("Towid");		
	}
		
	
	/**
	 * Returns the ArtId of the article with this exact name, creating it first when missing; a new
	 * article gets the largest existing ArtId plus 1.
	 */
	public static int writeArtykul(String artykul, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws ESqlDbException{
		
		try{

			// The name is matched exactly, so the same name is never inserted twice through this
			// method.
			String sprawdz = "SELECT ArtId FROM Artykul WHERE ArtNazwa=:nazwa";
			ArrayList<ISqlDbStatementBaseParam> sprawdz_whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
			sprawdz_whereClauseParams.add(TSqlDbNamedFactory.createParam("nazwa", artykul));		
			UdrStruct sprawdz_udr = 
					TSqlDbNamedFactory.readStructOrNullWithRowConv(connectionResource, sprawdz, sprawdz_whereClauseParams, null, false);
			
			// An existing article is returned at once; the finally block still releases the
			// resource.
			if(sprawdz_udr != null){
				return sprawdz_udr.getFieldIntegerValue("ArtId");
			}
			
			// New ids come from MAX(ArtId), not from a sequence.
			String sql = "SELECT MAX(ArtId) AS MaxId FROM Artykul";
			ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
			
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(connectionResource, sql, whereClauseParams, null, false);			
			
			// 1 is the id for an empty table, where MAX returns null.
			int artId = 1;
			// For example, a highest existing id of 14 gives the new article id 15.
			if(udr != null && udr.getFieldIntegerValue("MaxId") != null){
				artId = udr.getFieldIntegerValue("MaxId") + 1;
			}			
			
			// The insert supplies the computed id explicitly, together with the name.
			sql = "INSERT INTO Artykul(ArtId, ArtNazwa) VALUES (:artId, :nazwa)";
			whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
			whereClauseParams.add(TSqlDbNamedFactory.createParam("artId", artId));
			whereClauseParams.add(TSqlDbNamedFactory.createParam("nazwa", artykul));
								
			TSqlDbNamedFactory.write(connectionResource, sql, whereClauseParams, "", false);		
			
			return artId;
			
		} catch (UdrException e) {
			// A UdrException from reading the lookup results is rethrown as ESqlDbException.
			throw new ESqlDbException("Błąd podczas dodawania artykułu do bazy danych.", e);
		} finally{	
			if (revokeAfter)
				connectionResource.release();
		}
	}
	
    /**
     * Renames an article by id; the release happens in the finally block.
     */
    public static void updateArtykul(int id, String nazwa, ISqlDbResource connectionResource, boolean revokeAfter)
            throws ESqlDbException {
        try {
            String sql = "UPDATE Artykul SET ArtNazwa=:nazwa WHERE ArtId=:artId";
            ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
            whereClauseParams.add(TSqlDbNamedFactory.createParam("nazwa", nazwa));
            whereClauseParams.add(TSqlDbNamedFactory.createParam("artId", id));
            TSqlDbNamedFactory.write(connectionResource, sql, whereClauseParams, "", false);
        } finally {
            if (revokeAfter)
                connectionResource.release();
        }
    }
	
    
    /**
     * Deletes an article by id; Towar rows that refer to it are not changed here, and
     * readProductsCountForArtId can count them beforehand.
     */
    public static void deleteArtykul(int id, ISqlDbResource connectionResource, boolean revokeAfter)
            throws ESqlDbException {
        try {
            String sql = "DELETE FROM Artykul WHERE ArtId=:artId";
            ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
            whereClauseParams.add(TSqlDbNamedFactory.createParam("artId", id));
            TSqlDbNamedFactory.write(connectionResource, sql, whereClauseParams, "", false);
        } finally {
            if (revokeAfter)
                connectionResource.release();
        }
    }
	    
    
    /**
     * Iterator over all article ids, with revokeAfter handed to the factory.
     */
    public static UdrClosableIterator artykulReadAllId(ISqlDbResource connectionResource, boolean revokeAfter) 
			throws ESqlDbException {
		return TSqlDbNamedFactory
				.readIteratorWithRowConv(connectionResource,"SELECT ArtId FROM Artykul", TSqlDbNamedFactory.createEmptyParamList(),
						null, revokeAfter);
	}
    
	/**
	 * Counts products of every activity state that refer to artId, and returns 0 when the struct
	 * or field is missing.
	 */
	public static int readProductsCountForArtId(int artId, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws UdrException, ESqlDbException {	

		String sql = "SELECT COUNT(*) AS Count FROM Towar WHERE ArtId=:artId";
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
		whereClauseParams.add(TSqlDbNamedFactory.createParam("artId", artId));
		
		UdrStruct udr = TSqlDbNamedFactory
				.readStructOrNullWithRowConv(connectionResource, sql, whereClauseParams, null, revokeAfter);
		
		int count = 0;
		// Both checks guard against a missing struct or field.
		if(udr != null && udr.hasField("Count")){
			count = udr.getFieldIntegerValue("Count");
		}
		
		return count;
	}
	
	/**
	 * Removes all parameter values of a product from TowWartosc.
	 */
	public static void deleteTowWartoscForTowar(int towId, ISqlDbResource connectionResource, boolean revokeAfter) 
			throws UdrException, ESqlDbException{
		
		String sql = "DELETE FROM TowWartosc WHERE TowId=:towId";
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
		whereClauseParams.add(TSqlDbNamedFactory.createParam("towId", towId));		
		TSqlDbNamedFactory.write(connectionResource, sql, whereClauseParams, "", revokeAfter);
	}
	
	/**
	 * Adds a TowWartosc row for the product using the value id whose ParWartosc text equals tekst;
	 * when no such value exists, nothing is written and no error is raised.
	 */
	public static void writeTowWartosc(int towId, int parId, String tekst, ISqlDbResource connectionResource, boolean revokeAfter)
	throws ESqlDbException{		
		try{
			// The text is matched exactly against ParWartosc.Tekst for this ParId.
			String sql = "SELECT Wartosc FROM ParWartosc WHERE ParId=:parId AND Tekst=:tekst";
			ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
			whereClauseParams.add(TSqlDbNamedFactory.createParam("parId", parId));
			whereClauseParams.add(TSqlDbNamedFactory.createParam("tekst", tekst));
			UdrStruct udr = TSqlDbNamedFactory
					.readStructOrNullWithRowConv(connectionResource, sql, whereClauseParams, null, false);
			
			// Unlike writeProductCategory, no existing row for the pair is deleted first; this
			// only inserts.
			if(udr != null){
				sql = "INSERT INTO TowWartosc(TowId, ParId, Wartosc) VALUES(:towId,:parId,:wartosc)";
				whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
				whereClauseParams.add(TSqlDbNamedFactory.createParam("towId", towId));
				whereClauseParams.add(TSqlDbNamedFactory.createParam("parId", parId));
				// The stored value is the id found in ParWartosc, not the text itself.
				whereClauseParams.add(TSqlDbNamedFactory.createParam("wartosc", udr.getFieldIntegerValue("Wartosc")));
				
				TSqlDbNamedFactory.write(connectionResource, sql, whereClauseParams, "", false);
			}
						
		} catch (UdrException e) {
			throw new ESqlDbException("Błąd podczas dodawania wartości towaru do bazy danych.", e);
		} finally{	
			if (revokeAfter)
				connectionResource.release();
		}
	}
	
	/**
	 * Clears the CKU of every product to the empty string; there is no WHERE clause.
	 */
	public static void deleteAllCKU(ISqlDbResource connectionResource, boolean revokeAfter) throws ESqlDbException {
		String sql = "UPDATE Towar SET CKU=''";
		ArrayList<ISqlDbStatementBaseParam> whereClauseParams = TSqlDbNamedFactory.createEmptyParamList();
		TSqlDbNamedFactory.write(connectionResource, sql, whereClauseParams, "", revokeAfter);
	}

    /**
     * Saves a product record to the database: updates the existing row when
     * the record carries an identifier, otherwise inserts a new row and then
     * writes any attached gastro set components.
     */
    public static int writeOrUpdateTowar(UdrStruct t, ISqlDbResource db, String module, boolean p1Transaction)
            throws UdrException, ESqlDbException {
        // Update or insert in one method: with a TowId field only the fields present are written,
        // and Zmiana and ZmianaIstotna always take GETDATE(); without one, a full row is inserted
        // with defaults for missing fields and gastro set components are then saved.
        try {

            /* Przygotuj zmienne dla tekstu zapytania i parametrów */
            String sql = "";
            ArrayList<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();

            /*
             * Dokonaj ewentualnej aktualizacji
             */
            if (t.hasField("TowId")) {
                // The SET list is built from the fields the struct carries, so absent fields keep
                // their stored values.
                sql = "UPDATE Towar SET";

                if (t.hasField("AsId")) {
                    sql += " AsId = :asId,";
                    params.add(TSqlDbNamedFactory.createParam("asId", t.getFieldIntegerValue("AsId")));
                }

                if (t.hasField("JMId")) {
                    sql += " JMId = :jmId,";
                    params.add(TSqlDbNamedFactory.createParam("jmId", t.getFieldIntegerValue("JMId")));
                }

                if (t.hasField("KatId")) {
                    sql += " KatId = :katId,";
                    params.add(TSqlDbNamedFactory.createParam("katId", t.getFieldIntegerValue("KatId")));
                }

                if (t.hasField("Producent")) {
                    sql += " Producent = :producent,";
                    // Producent may be present with a null value, which is written as an INTEGER
                    // null.
                    if (t.getFieldIntegerValue("Producent") != null) {
                        params.add(TSqlDbNamedFactory.createParam("producent", t.getFieldIntegerValue("Producent")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("producent", ISqlDbStatementBaseParam.ParamType.INTEGER));
                    }
                }

                if (t.hasField("ArtId")) {
                    sql += " ArtId = :artId,";
                    params.add(TSqlDbNamedFactory.createParam("artId", t.getFieldIntegerValue("ArtId")));
                }

                if (t.hasField("Nazwa")) {
                    sql += " Nazwa = :nazwa,";
                    params.add(TSqlDbNamedFactory.createParam("nazwa", t.getFieldStringValue("Nazwa")));
                }

                if (t.hasField("Skrot")) {
                    sql += " Skrot = :skrot,";
                    params.add(TSqlDbNamedFactory.createParam("skrot", t.getFieldStringValue("Skrot")));
                }

                if (t.hasField("Kod")) {
                    sql += " Kod = :kod,";
                    params.add(TSqlDbNamedFactory.createParam("kod", t.getFieldStringValue("Kod")));
                }

                if (t.hasField("TypTowaru")) {
                    sql += " TypTowaru = :typTowaru,";
                    params.add(TSqlDbNamedFactory.createParam("typTowaru", t.getFieldIntegerValue("TypTowaru")));
                }

                if (t.hasField("Indeks1")) {
                    sql += " Indeks1 = :indeks1,";
                    params.add(TSqlDbNamedFactory.createParam("indeks1", t.getFieldStringValue("Indeks1")));
                }

                if (t.hasField("Indeks2")) {
                    sql += " Indeks2 = :indeks2,";
                    params.add(TSqlDbNamedFactory.createParam("indeks2", t.getFieldStringValue("Indeks2")));
                }

                if (t.hasField("Opis1")) {
                    sql += " Opis1 = :opis1,";
                    params.add(TSqlDbNamedFactory.createParam("opis1", t.getFieldStringValue("Opis1")));
                }

                if (t.hasField("Opis2")) {
                    sql += " Opis2 = :opis2,";
                    params.add(TSqlDbNamedFactory.createParam("opis2", t.getFieldStringValue("Opis2")));
                }

                if (t.hasField("Opis3")) {
                    sql += " Opis3 = :opis3,";
                    params.add(TSqlDbNamedFactory.createParam("opis3", t.getFieldStringValue("Opis3")));
                }

                if (t.hasField("Opis4")) {
                    sql += " Opis4 = :opis4,";
                    params.add(TSqlDbNamedFactory.createParam("opis4", t.getFieldStringValue("Opis4")));
                }

                if (t.hasField("TermWazn")) {
                    sql += " TermWazn = :termWazn,";
                    params.add(TSqlDbNamedFactory.createParam("termWazn", t.getFieldIntegerValue("TermWazn")));
                }

                if (t.hasField("Marza")) {
                    sql += " Marza = :marza,";
                    params.add(TSqlDbNamedFactory.createParam("marza", t.getFieldBigDecimalValue("Marza")));
                }

                if (t.hasField("HurtRabat")) {
                    sql += " HurtRabat = :hurtRabat,";
                    params.add(TSqlDbNamedFactory.createParam("hurtRabat", t.getFieldBigDecimalValue("HurtRabat")));
                }

                if (t.hasField("NocNarzut")) {
                    sql += " NocNarzut = :nocNarzut,";
                    params.add(TSqlDbNamedFactory.createParam("nocNarzut", t.getFieldBigDecimalValue("NocNarzut")));
                }

                if (t.hasField("OpcjaMarzy")) {
                    sql += " OpcjaMarzy = :opcjaMarzy,";
                    params.add(TSqlDbNamedFactory.createParam("opcjaMarzy", t.getFieldIntegerValue("OpcjaMarzy")));
                }

                if (t.hasField("OpcjaRabatu")) {
                    sql += " OpcjaRabatu = :opcjaRabatu,";
                    params.add(TSqlDbNamedFactory.createParam("opcjaRabatu", t.getFieldIntegerValue("OpcjaRabatu")));
                }

                if (t.hasField("OpcjaNarzutu")) {
                    sql += " OpcjaNarzutu = :opcjaNarzutu,";
                    params.add(TSqlDbNamedFactory.createParam("opcjaNarzutu", t.getFieldIntegerValue("OpcjaNarzutu")));
                }

                if (t.hasField("CenaEw")) {
                    sql += " CenaEw = :cenaEw,";
                    params.add(TSqlDbNamedFactory.createParam("cenaEw", t.getFieldBigDecimalValue("CenaEw")));
                }

                if (t.hasField("CenaDet")) {
                    sql += " CenaDet = :cenaDet,";
                    params.add(TSqlDbNamedFactory.createParam("cenaDet", t.getFieldBigDecimalValue("CenaDet")));
                }

                if (t.hasField("CenaHurt")) {
                    sql += " CenaHurt = :cenaHurt,";
                    params.add(TSqlDbNamedFactory.createParam("cenaHurt", t.getFieldBigDecimalValue("CenaHurt")));
                }

                if (t.hasField("CenaNoc")) {
                    sql += " CenaNoc = :cenaNoc,";
                    params.add(TSqlDbNamedFactory.createParam("cenaNoc", t.getFieldBigDecimalValue("CenaNoc")));
                }

                if (t.hasField("CenaDod")) {
                    sql += " CenaDod = :cenaDod,";
                    params.add(TSqlDbNamedFactory.createParam("cenaDod", t.getFieldBigDecimalValue("CenaDod")));
                }

                if (t.hasField("CenaOtwarta")) {
                    sql += " CenaOtwarta = :cenaOtwarta,";
                    params.add(TSqlDbNamedFactory.createParam("cenaOtwarta", t.getFieldIntegerValue("CenaOtwarta")));
                }

                if (t.hasField("PoziomCen")) {
                    sql += " PoziomCen = :poziomCen,";
                    params.add(TSqlDbNamedFactory.createParam("poziomCen", t.getFieldIntegerValue("PoziomCen")));
                }

                if (t.hasField("PrefPLU")) {
                    sql += " PrefPLU = :prefPLU,";
                    params.add(TSqlDbNamedFactory.createParam("prefPLU", t.getFieldIntegerValue("PrefPLU")));
                }

                if (t.hasField("Stawka")) {
                    sql += " Stawka = :stawka,";
                    params.add(TSqlDbNamedFactory.createParam("stawka", t.getFieldIntegerValue("Stawka")));
                }

                if (t.hasField("IleWZgrzewce")) {
                    sql += " IleWZgrzewce = :ileWZgrzewce,";
                    params.add(TSqlDbNamedFactory.createParam("ileWZgrzewce", t.getFieldBigDecimalValue("IleWZgrzewce")));
                }

                if (t.hasField("IleWCalosci")) {
                    sql += " IleWCalosci = :ileWCalosci,";
                    params.add(TSqlDbNamedFactory.createParam("ileWCalosci", t.getFieldBigDecimalValue("IleWCalosci")));
                }

                if (t.hasField("KodZgrzewki")) {
                    sql += " KodZgrzewki = :kodZgrzewki,";
                    params.add(TSqlDbNamedFactory.createParam("kodZgrzewki", t.getFieldStringValue("KodZgrzewki")));
                }

                if (t.hasField("Aktywny")) {
                    sql += " Aktywny = :aktywny,";
                    params.add(TSqlDbNamedFactory.createParam("aktywny", t.getFieldIntegerValue("Aktywny")));
                }

                if (t.hasField("Waga")) {
                    sql += " Waga = :waga,";
                    params.add(TSqlDbNamedFactory.createParam("waga", t.getFieldIntegerValue("Waga")));
                }

                if (t.hasField("Szerokosc")) {
                    sql += " Szerokosc = :szerokosc,";
                    params.add(TSqlDbNamedFactory.createParam("szerokosc", t.getFieldIntegerValue("Szerokosc")));
                }

                if (t.hasField("Wysokosc")) {
                    sql += " Wysokosc = :wysokosc,";
                    params.add(TSqlDbNamedFactory.createParam("wysokosc", t.getFieldIntegerValue("Wysokosc")));
                }

                if (t.hasField("Glebokosc")) {
                    sql += " Glebokosc = :glebokosc,";
                    params.add(TSqlDbNamedFactory.createParam("glebokosc", t.getFieldIntegerValue("Glebokosc")));
                }

                if (t.hasField("CKU")) {
                    sql += " CKU = :cku,";
                    params.add(TSqlDbNamedFactory.createParam("cku", t.getFieldStringValue("CKU")));
                }

                if (t.hasField("BlokDostawcow")) {
                    sql += " BlokDostawcow = :blokDostawcow,";
                    params.add(TSqlDbNamedFactory.createParam("blokDostawcow", t.getFieldIntegerValue("BlokDostawcow")));
                }

                if (t.hasField("BlokCenyZak")) {
                    sql += " BlokCenyZak = :blokCenyZak,";
                    params.add(TSqlDbNamedFactory.createParam("blokCenyZak", t.getFieldIntegerValue("BlokCenyZak")));
                }

                if (t.hasField("BlokCenSp")) {
                    sql += " BlokCenSp = :blokCenSp,";
                    params.add(TSqlDbNamedFactory.createParam("blokCenSp", t.getFieldIntegerValue("BlokCenSp")));
                }

                if (t.hasField("BlokZmian")) {
                    sql += " BlokZmian = :blokZmian,";
                    params.add(TSqlDbNamedFactory.createParam("blokZmian", t.getFieldIntegerValue("BlokZmian")));
                }

                if (t.hasField("Rezerwa1")) {
                    sql += " Rezerwa1 = :rezerwa1,";
                    params.add(TSqlDbNamedFactory.createParam("rezerwa1", t.getFieldStringValue("Rezerwa1")));
                }

                if (t.hasField("Rezerwa2")) {
                    sql += " Rezerwa2 = :rezerwa2,";
                    params.add(TSqlDbNamedFactory.createParam("rezerwa2", t.getFieldStringValue("Rezerwa2")));
                }

                if (t.hasField("CentrTowId")) {
                    sql += " CentrTowId = :centrTowId,";
                    params.add(TSqlDbNamedFactory.createParam("centrTowId", t.getFieldIntegerValue("CentrTowId")));
                }
                // Zmiana is always set from the server clock on update; a Zmiana field in the
                // struct is ignored.
                sql += " Zmiana = GETDATE(),";

                if (t.hasField("Akcyzowy")) {
                    sql += " Akcyzowy = :akcyzowy,";
                    params.add(TSqlDbNamedFactory.createParam("akcyzowy", t.getFieldIntegerValue("Akcyzowy")));
                }

                if (t.hasField("SledzPartii")) {
                    sql += " SledzPartii = :sledzPartii,";
                    params.add(TSqlDbNamedFactory.createParam("sledzPartii", t.getFieldIntegerValue("SledzPartii")));
                }

                if (t.hasField("MaxCenaZak")) {
                    sql += " MaxCenaZak = :maxCenaZak,";
                    params.add(TSqlDbNamedFactory.createParam("maxCenaZak", t.getFieldBigDecimalValue("MaxCenaZak")));
                }

                if (t.hasField("PrzeliczJM")) {
                    sql += " PrzeliczJM = :przeliczJM,";
                    params.add(TSqlDbNamedFactory.createParam("przeliczJM", t.getFieldStringValue("PrzeliczJM")));
                }

                if (t.hasField("NrDrukarki")) {
                    sql += " NrDrukarki = :nrDrukarki,";
                    params.add(TSqlDbNamedFactory.createParam("nrDrukarki", t.getFieldIntegerValue("NrDrukarki")));
                }

                if (t.hasField("Cena5")) {
                    sql += " Cena5 = :cena5,";
                    params.add(TSqlDbNamedFactory.createParam("cena5", t.getFieldBigDecimalValue("Cena5")));
                }

                if (t.hasField("Cena6")) {
                    sql += " Cena6 = :cena6,";
                    params.add(TSqlDbNamedFactory.createParam("cena6", t.getFieldBigDecimalValue("Cena6")));
                }

                if (t.hasField("ProgPromocji")) {
                    sql += " ProgPromocji = :progPromocji,";
                    params.add(TSqlDbNamedFactory.createParam("progPromocji", t.getFieldBigDecimalValue("ProgPromocji")));
                }
                // Because this clause is always appended, the text always ends with a comma here,
                // and the trimming below always runs.
                sql += " ZmianaIstotna = GETDATE(),";

                /* Czy uda³o siê co¶ zbudowaæ */
                if (sql.endsWith(",")) {
                    /* Usuñ ostatni przecinek */
                    sql = sql.substring(0, sql.length() - 1);
                    /* Zuzupe³nij klauzulê WHERE */
                    sql += " WHERE TowId = :towId";
                    // The key parameter is added last; with named parameters its position does not
                    // matter.
                    params.add(TSqlDbNamedFactory.createParam("towId", t.getFieldIntegerValue("TowId")));
                    /* Przeka¿ polecenie do zapisu */
                    TSqlDbNamedFactory.write(db, sql, params, "", false);

                    /* Uaktualnij zestaw gastro */
                    if (t.hasField("GastroSet") && Pcm72ZestawGastro.checkIfExists(db, false)) {
                        // The gastro set is cleared and rewritten only when the struct has a
                        // GastroSet field and Pcm72ZestawGastro.checkIfExists reports true.
                        Pcm72ZestawGastro.clearZestawGastro(t, db, false);
                        // Writes the new gastro data from the same struct on the same resource,
                        // without release.
                        Pcm72ZestawGastro.writeZestawGastro(t, db, true, false);
                    }
                }
                // The update returns the TowId it was given.
                return t.getFieldIntegerValue("TowId");
            } /*
             * Nowy rekord. Przygotuj wszystko do jego dodania
             */ else {


                /* Przygotuj tekst zapytania */
                sql = "INSERT INTO Towar"
                        + "(AsId, JMId, KatId, Producent, ArtId, Nazwa, Skrot, Kod, TypTowaru, Indeks1, Indeks2, "
                        + "Opis1, Opis2, Opis3, Opis4, TermWazn, Marza, HurtRabat, NocNarzut, "
                        + "OpcjaMarzy, OpcjaRabatu, OpcjaNarzutu, CenaEw, CenaDet, CenaHurt, CenaNoc, "
                        + "CenaDod, CenaOtwarta, PoziomCen, PrefPLU, Stawka, IleWZgrzewce, IleWCalosci, "
                        + "KodZgrzewki, Aktywny, Waga, Szerokosc, Wysokosc, Glebokosc, CKU, BlokDostawcow, "
                        + "BlokCenyZak, BlokCenSp, BlokZmian, Rezerwa1, Rezerwa2, CentrTowId, Zmiana, "
                        + "Akcyzowy, SledzPartii, MaxCenaZak, PrzeliczJM, NrDrukarki, Cena5, Cena6, "
                        + "ProgPromocji, ZmianaIstotna) "
                        + "VALUES(:asId, :jMId, :katId, :producent, :artId, :nazwa, :skrot, :kod, :typTowaru, "
                        + ":indeks1, :indeks2, :opis1, :opis2, :opis3, :opis4, :termWazn, :marza, :hurtRabat, "
                        + ":nocNarzut, :opcjaMarzy, :opcjaRabatu, :opcjaNarzutu, :cenaEw, :cenaDet, :cenaHurt, "
                        + ":cenaNoc, :cenaDod, :cenaOtwarta, :poziomCen, :prefPLU, :stawka, :ileWZgrzewce, "
                        + ":ileWCalosci, :kodZgrzewki, :aktywny, :waga, :szerokosc, :wysokosc, :glebokosc, "
                        + ":cku, :blokDostawcow, :blokCenyZak, :blokCenSp, :blokZmian, :rezerwa1, "
                        + ":rezerwa2, :centrTowId, "
                        + "GETDATE(), :akcyzowy, :sledzPartii, :maxCenaZak, :przeliczJM, :nrDrukarki, "
                        + ":cena5, :cena6, :progPromocji, " + /*
                         * Zmiana istotna
                         */ "GETDATE())";

                /* Azsortyment, Jednostka miary, Producent itd. */
                params.add(TSqlDbNamedFactory.createParam("asId", t.getFieldIntegerValue("AsId")));
                // AsId and JMId are read unconditionally, so the insert needs them; KatId,
                // Producent and ArtId below become nulls when absent.
                params.add(TSqlDbNamedFactory.createParam("jMId", t.getFieldIntegerValue("JMId")));

                if (t.hasField("KatId")) {
                    params.add(TSqlDbNamedFactory.createParam("katId", t.getFieldIntegerValue("KatId")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("katId", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                // On insert, Producent is stored as NULL both when it is absent and when it is
                // present with a null value.
                if (t.hasField("Producent") && t.getFieldIntegerValue("Producent") != null) {
                    params.add(TSqlDbNamedFactory.createParam("producent", t.getFieldIntegerValue("Producent")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("producent", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                if (t.hasField("ArtId")) {
                    params.add(TSqlDbNamedFactory.createParam("artId", t.getFieldIntegerValue("ArtId")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("artId", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                /* Nazwa, skrot i kod */
                params.add(TSqlDbNamedFactory.createParam("nazwa", t.getFieldStringValue("Nazwa")));
                params.add(TSqlDbNamedFactory.createParam("skrot", t.getFieldStringValue("Skrot")));
                params.add(TSqlDbNamedFactory.createParam("kod", t.getFieldStringValue("Kod")));

                /* Typ towaru */
                if (t.hasField("TypTowaru")) {
                    params.add(TSqlDbNamedFactory.createParam("typTowaru", t.getFieldIntegerValue("TypTowaru")));
                } else {
                    // A missing TypTowaru defaults to 0.
                    params.add(TSqlDbNamedFactory.createParam("typTowaru", new Integer(0)));
                }

                /* Indeksy */
                if (t.hasField("Indeks1")) {
                    params.add(TSqlDbNamedFactory.createParam("indeks1", t.getFieldStringValue("Indeks1")));
                } else {
                    // Missing text fields default to the empty string instead of NULL.
                    params.add(TSqlDbNamedFactory.createParam("indeks1", ""));
                }
                if (t.hasField("Indeks2")) {
                    params.add(TSqlDbNamedFactory.createParam("indeks2", t.getFieldStringValue("Indeks2")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("indeks2", ""));
                }

                /* Opisy */
                if (t.hasField("Opis1")) {
                    params.add(TSqlDbNamedFactory.createParam("opis1", t.getFieldStringValue("Opis1")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("opis1", ""));
                }
                if (t.hasField("Opis2")) {
                    params.add(TSqlDbNamedFactory.createParam("opis2", t.getFieldStringValue("Opis2")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("opis2", ""));
                }
                if (t.hasField("Opis3")) {
                    params.add(TSqlDbNamedFactory.createParam("opis3", t.getFieldStringValue("Opis3")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("opis3", ""));
                }
                if (t.hasField("Opis4")) {
                    params.add(TSqlDbNamedFactory.createParam("opis4", t.getFieldStringValue("Opis4")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("opis4", ""));
                }

                if (t.hasField("TermWazn")) {
                    params.add(TSqlDbNamedFactory.createParam("termWazn", t.getFieldIntegerValue("TermWazn")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("termWazn", new Integer(0)));
                }

                /* Marza */
                if (t.hasField("Marza")) {
                    params.add(TSqlDbNamedFactory.createParam("marza", t.getFieldBigDecimalValue("Marza")));
                } else {
                    // Missing margin, discount, surcharge and price values default to zero.
                    params.add(TSqlDbNamedFactory.createParam("marza", new BigDecimal(0.0)));
                }

                if (t.hasField("HurtRabat")) {
                    params.add(TSqlDbNamedFactory.createParam("hurtRabat", t.getFieldBigDecimalValue("HurtRabat")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("hurtRabat", new BigDecimal(0.0)));
                }

                if (t.hasField("NocNarzut")) {
                    params.add(TSqlDbNamedFactory.createParam("nocNarzut", t.getFieldBigDecimalValue("NocNarzut")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("nocNarzut", new BigDecimal(0.0)));
                }

                if (t.hasField("OpcjaMarzy")) {
                    params.add(TSqlDbNamedFactory.createParam("opcjaMarzy", t.getFieldIntegerValue("OpcjaMarzy")));
                } else {
                    // OpcjaMarzy defaults to 1, while the other option fields default to 0.
                    params.add(TSqlDbNamedFactory.createParam("opcjaMarzy", new Integer(1)));
                }

                if (t.hasField("OpcjaRabatu")) {
                    params.add(TSqlDbNamedFactory.createParam("opcjaRabatu", t.getFieldIntegerValue("OpcjaRabatu")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("opcjaRabatu", new Integer(0)));
                }

                if (t.hasField("OpcjaNarzutu")) {
                    params.add(TSqlDbNamedFactory.createParam("opcjaNarzutu", t.getFieldIntegerValue("OpcjaNarzutu")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("opcjaNarzutu", new Integer(0)));
                }

                /* Ceny */
                if (t.hasField("CenaEw")) {
                    params.add(TSqlDbNamedFactory.createParam("cenaEw", t.getFieldBigDecimalValue("CenaEw")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cenaEw", new BigDecimal(0.0)));
                }

                if (t.hasField("CenaDet")) {
                    params.add(TSqlDbNamedFactory.createParam("cenaDet", t.getFieldBigDecimalValue("CenaDet")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cenaDet", new BigDecimal(0.0)));
                }

                if (t.hasField("CenaHurt")) {
                    params.add(TSqlDbNamedFactory.createParam("cenaHurt", t.getFieldBigDecimalValue("CenaHurt")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cenaHurt", new BigDecimal(0.0)));
                }

                if (t.hasField("CenaNoc")) {
                    params.add(TSqlDbNamedFactory.createParam("cenaNoc", t.getFieldBigDecimalValue("CenaNoc")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cenaNoc", new BigDecimal(0.0)));
                }

                if (t.hasField("CenaDod")) {
                    params.add(TSqlDbNamedFactory.createParam("cenaDod", t.getFieldBigDecimalValue("CenaDod")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cenaDod", new BigDecimal(0.0)));
                }

                if (t.hasField("CenaOtwarta")) {
                    params.add(TSqlDbNamedFactory.createParam("cenaOtwarta", t.getFieldIntegerValue("CenaOtwarta")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cenaOtwarta", new Integer(0)));
                }

                if (t.hasField("PoziomCen")) {
                    params.add(TSqlDbNamedFactory.createParam("poziomCen", t.getFieldIntegerValue("PoziomCen")));
                } else {
                    // A missing PoziomCen defaults to 1.
                    params.add(TSqlDbNamedFactory.createParam("poziomCen", new Integer(1)));
                }

                if (t.hasField("PrefPLU")) {
                    params.add(TSqlDbNamedFactory.createParam("prefPLU", t.getFieldIntegerValue("PrefPLU")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("prefPLU", new Integer(0)));
                }

                /* Stawka */
                params.add(TSqlDbNamedFactory.createParam("stawka", t.getFieldIntegerValue("Stawka")));

                /* Dodatkowe informacje, na przyklad o zgrzewkach */
                if (t.hasField("IleWZgrzewce")) {
                    params.add(TSqlDbNamedFactory.createParam("ileWZgrzewce", t.getFieldBigDecimalValue("IleWZgrzewce")));
                } else {
                    // Pack and whole-unit quantities default to 1, never 0.
                    params.add(TSqlDbNamedFactory.createParam("ileWZgrzewce", new BigDecimal(1.0)));
                }

                if (t.hasField("IleWCalosci")) {
                    params.add(TSqlDbNamedFactory.createParam("ileWCalosci", t.getFieldBigDecimalValue("IleWCalosci")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("ileWCalosci", new BigDecimal(1.0)));
                }

                if (t.hasField("KodZgrzewki")) {
                    params.add(TSqlDbNamedFactory.createParam("kodZgrzewki", t.getFieldStringValue("KodZgrzewki")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("kodZgrzewki", ""));
                }

                if (t.hasField("Aktywny")) {
                    params.add(TSqlDbNamedFactory.createParam("aktywny", t.getFieldIntegerValue("Aktywny")));
                } else {
                    // New products are active unless the struct says otherwise.
                    params.add(TSqlDbNamedFactory.createParam("aktywny", new Integer(1)));
                }

                /* Wymiary towaru */
                if (t.hasField("Waga")) {
                    params.add(TSqlDbNamedFactory.createParam("waga", t.getFieldIntegerValue("Waga")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("waga", new Integer(0)));
                }

                if (t.hasField("Szerokosc")) {
                    params.add(TSqlDbNamedFactory.createParam("szerokosc", t.getFieldIntegerValue("Szerokosc")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("szerokosc", new Integer(0)));
                }

                if (t.hasField("Wysokosc")) {
                    params.add(TSqlDbNamedFactory.createParam("wysokosc", t.getFieldIntegerValue("Wysokosc")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("wysokosc", new Integer(0)));
                }

                if (t.hasField("Glebokosc")) {
                    params.add(TSqlDbNamedFactory.createParam("glebokosc", t.getFieldIntegerValue("Glebokosc")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("glebokosc", new Integer(0)));
                }

                /* CKU */
                if (t.hasField("CKU")) {
                    params.add(TSqlDbNamedFactory.createParam("cku", t.getFieldStringValue("CKU")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("cku", ""));
                }

                /* Blokady */
                if (t.hasField("BlokDostawcow")) {
                    params.add(TSqlDbNamedFactory.createParam("blokDostawcow", t.getFieldIntegerValue("BlokDostawcow")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("blokDostawcow", new Integer(0)));
                }
                if (t.hasField("BlokCenyZak")) {
                    params.add(TSqlDbNamedFactory.createParam("blokCenyZak", t.getFieldIntegerValue("BlokCenyZak")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("blokCenyZak", new Integer(0)));
                }

                if (t.hasField("BlokCenSp")) {
                    params.add(TSqlDbNamedFactory.createParam("blokCenSp", t.getFieldIntegerValue("BlokCenSp")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("blokCenSp", new Integer(0)));
                }

                if (t.hasField("BlokZmian")) {
                    params.add(TSqlDbNamedFactory.createParam("blokZmian", t.getFieldIntegerValue("BlokZmian")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("blokZmian", new Integer(0)));
                }

                /* Dodatkowe pola liczbowe i tekstowe towaru */
                if (t.hasField("Rezerwa1")) {
                    params.add(TSqlDbNamedFactory.createParam("rezerwa1", t.getFieldStringValue("Rezerwa1")));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("rezerwa1", ""));
                }

                if (t.hasField("Rezerwa2")) {
                    params.add(TSqlDbNamedFactory.createParam("rezerwa2", t.getFieldStringValue("Rezerwa2")));
                } else {
                    // The default Rezerwa2 has two ';'-separated fields; the vertical converter
                    // reads the second as DodRabatNaKasach, and dodajWidelkiRabatu, which needs
                    // four fields, gets none.
                    params.add(TSqlDbNamedFactory.createParam("rezerwa2", "0.0;0.0"));
                }

                /* Id indeksu z centrali */
                if (t.hasField("CentrTowId")) {
                    params.add(TSqlDbNamedFactory.createParam("centrTowId", t.getFieldIntegerValue("CentrTowId")));
                } else {
                    // From here on, missing fields become typed NULLs instead of defaults.
                    params.add(TSqlDbNamedFactory.createNullParam("centrTowId", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                /* Czy towar akcyzowy */
                if (t.hasField("Akcyzowy")) {
                    params.add(TSqlDbNamedFactory.createParam("akcyzowy", t.getFieldIntegerValue("Akcyzowy")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("akcyzowy", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                /* czy sledzic partie */
                if (t.hasField("SledzPartii")) {
                    params.add(TSqlDbNamedFactory.createParam("sledzPartii", t.getFieldIntegerValue("SledzPartii")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("sledzPartii", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                /* maksymalna cena zakupu */
                if (t.hasField("MaxCenaZak")) {
                    params.add(TSqlDbNamedFactory.createParam("maxCenaZak", t.getFieldBigDecimalValue("MaxCenaZak")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("maxCenaZak", ISqlDbStatementBaseParam.ParamType.NUMBER));
                }

                /* przeliczniki jednostek */
                if (t.hasField("PrzeliczJM")) {
                    params.add(TSqlDbNamedFactory.createParam("przeliczJM", t.getFieldStringValue("PrzeliczJM")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("przeliczJM", ISqlDbStatementBaseParam.ParamType.STRING));
                }

                /* numer drukarki kojarzony z towarem */
                if (t.hasField("NrDrukarki")) {
                    params.add(TSqlDbNamedFactory.createParam("nrDrukarki", t.getFieldIntegerValue("NrDrukarki")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("nrDrukarki", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }

                /* cena 5 */
                if (t.hasField("Cena5")) {
                    params.add(TSqlDbNamedFactory.createParam("cena5", t.getFieldBigDecimalValue("Cena5")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("cena5", ISqlDbStatementBaseParam.ParamType.NUMBER));
                }

                /* Cena 6 */
                if (t.hasField("Cena6")) {
                    params.add(TSqlDbNamedFactory.createParam("cena6", t.getFieldBigDecimalValue("Cena6")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("cena6", ISqlDbStatementBaseParam.ParamType.NUMBER));
                }

                /* Próg promocji */
                if (t.hasField("ProgPromocji")) {
                    params.add(TSqlDbNamedFactory.createParam("progPromocji", t.getFieldBigDecimalValue("ProgPromocji")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("progPromocji", ISqlDbStatementBaseParam.ParamType.NUMBER));
                }

                /* Wykonaj zapytanie */
                int towarID = TSqlDbNamedFactory.write(db, sql, params, module, false);

                /*
                 * Teraz obs³u¿ zestaw gastro, jesli istnieje
                 */
                UdrTable skladniki = null;
                // The insert path reads gastro components from a Skladniki field; the update path
                // above uses GastroSet.
                if (t.hasField("Skladniki")) {
                    skladniki = t.getFieldTableValue("Skladniki");
                }
                // Each component is copied into a new struct that also carries the new product id.
                if (skladniki != null) {
                    for (int i = 0; i < skladniki.getCount(); i++) {
                        UdrStruct us = (UdrStruct) skladniki.getValue(i);
                        TBasicUdrStruct skladnik = new TBasicUdrStruct();
                        // Field names are copied one to one, and Produkty is passed on as the
                        // nested table.
                        skladnik.addIntegerValue("Ordinal", us.getFieldIntegerValue("Ordinal"));
                        skladnik.addStringValue("Name", us.getFieldStringValue("Name"));
                        skladnik.addIntegerValue("Type", us.getFieldIntegerValue("Type"));
                        skladnik.addBigDecimalValue("Quantity", us.getFieldBigDecimalValue("Quantity"));
                        skladnik.addBigDecimalValue("Price", us.getFieldBigDecimalValue("Price"));
                        skladnik.addTableValue("Produkty", us.getFieldTableValue("Produkty"));
                        // The new product's id is attached as a BigDecimal named
                        // GastroSetProductId.
                        skladnik.addBigDecimalValue("GastroSetProductId", TNumbersFactory.createNumber(towarID).asBigDecimal());
                        // The existence check runs for each component; when it reports false,
                        // nothing from the gastro set is written.
                        if (Pcm72ZestawGastro.checkIfExists(db, false)) {
                            Pcm72ZestawGastro.writeZestawGastro(skladnik, db, true, false);
                        }
                    }
                }

                /* Zwróæ id wprowadzonego towaru */
                return towarID;
            }

        } finally {

            /* Zwolnij zasób bazy danych */
            if (p1Transaction) {
                // Release happens after both paths when p1Transaction is true; the insert's module
                // argument is passed to the write as its sequence name.
                db.release();
            }
        }
    }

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
    // A barcode counts as used when it appears as any product's main Kod, active or not, or as any
    // extra code in KodDod.
    try {
      String sqlSelect;
      ArrayList paramList;

      // najpierw spradzamy glówny kod
      sqlSelect = "SELECT t.TowId AS TowId"
              + " FROM Towar t"
              + " WHERE t.Kod = :kod";

      paramList = TSqlDbNamedFactory.createEmptyParamList();
      paramList.add(TSqlDbNamedFactory.createParam("kod", barCode));
      // The main code is checked first, and the method returns at once on a hit.
      if (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sqlSelect, paramList, null, false) != null) {
        return true;
      }

      // teraz sprawdzamy kody dodatkowe
      sqlSelect = "SELECT kd.TowId AS TowId"
              + " FROM KodDod kd"
              + " WHERE kd.Kod = :kod";

      paramList = TSqlDbNamedFactory.createEmptyParamList();
      paramList.add(TSqlDbNamedFactory.createParam("kod", barCode));
      // Extra codes are checked only when no main code matched.
      if (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sqlSelect, paramList, null, false) != null) {
        return true;
      }
      return false;
    } finally {
      // Runs after every return; isChange decides whether the resource is released.
      if (isChange) {
        dbRes.release();
      }
    }
  }

  /**
   * Vertical converter for readTowaryZmienionePomiedzyDatami: it folds all joined rows of one
   * TowId into a 29-field record, taking scalars from the first row and building tables of extra
   * codes and supplier ids from every row.
   */
  private static class TNewTowarUdrVerticalConverter implements UdrVerticalConverter {

    /**
     * Declares 29 output positions, 0 to 28, matching the indices filled in convertRowList.
     */
    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap sqlColMap) {
      UdrRowConverter.UdrColumnMap udrColMap = UdrFactory.createColumnMap();
      int udrColNmb = 0;

      // Each name's column number is the slot that convertRowList writes.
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
      Object[] udrData = new Object[29];
      IDateTime dateTime;

      //resolver id
      udrData[0] = UdrFactory.getKeyIdAsInt(sqlData.get(0)[udrColMap.get("Towid").getColumnNumber()]);
      // Ids are normalised with getKeyIdAsInt, while the other scalars keep the driver's types.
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
        // SklepZmiana is used only when the result carries such a column and it is non-null; the
        // later of the two times wins.
        Object date = sqlData.get(0)[udrColMap.get("SklepZmiana").getColumnNumber()];
        if (date != null) {
          IDateTime dateTime2 = TDateTimeFactory.createDateTime((Date) date);
          // Compares epoch milliseconds; an equal shop time leaves the product time in place.
          if (dateTime2.getTime().getTime() > dateTime.getTime().getTime()) {
            dateTime = dateTime2;
          }
        }
      }

      // The chosen time is stored as the value returned by getTime.
      udrData[19] = dateTime.getTime();

      //resolver pole tabele

      TBaseUdrTable tabele = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      // Every joined row with a non-null code contributes one entry; for example, 2 codes and 3
      // suppliers give 6 rows, so 6 code entries.
      for (int i = 0; i < sqlData.size(); i++) {
        // Values are looked up by their SQL alias koddod.
        if (sqlData.get(i)[udrColMap.get("koddod").getColumnNumber()] != null) {
          TBasicUdrStruct row = new TBasicUdrStruct();
          row.addStringValue("kod", (String) sqlData.get(i)[udrColMap.get("koddod").getColumnNumber()]);
          tabele.addElement(row);
        }
      }
      udrData[20] = tabele;

      TBaseUdrTable tabeleDostawcy = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      // The supplier table is built the same way, one entry for each joined row whose DostawcaID
      // is non-null.
      for (int i = 0; i < sqlData.size(); i++) {
        if (sqlData.get(i)[udrColMap.get("DostawcaID").getColumnNumber()] != null) {
          TBasicUdrStruct row = new TBasicUdrStruct();
          // The supplier id is cast to BigDecimal and stored as the decimal string of its int
          // value, for example "17".
          BigDecimal bd = (BigDecimal) sqlData.get(i)[udrColMap.get("DostawcaID").getColumnNumber()];
          row.addStringValue("IDDost", "" + bd.intValue());
          tabeleDostawcy.addElement(row);
        }
      }
      udrData[21] = tabeleDostawcy;

      // The description fields come from the first row only.
      udrData[22] = sqlData.get(0)[udrColMap.get("Opis1").getColumnNumber()];
      udrData[23] = sqlData.get(0)[udrColMap.get("Opis2").getColumnNumber()];
      udrData[24] = sqlData.get(0)[udrColMap.get("Opis3").getColumnNumber()];
      udrData[25] = sqlData.get(0)[udrColMap.get("Opis4").getColumnNumber()];

      // Producent stays null in the output when the column is null.
      if (sqlData.get(0)[udrColMap.get("Producent").getColumnNumber()] != null) {
        udrData[26] = UdrFactory.getKeyIdAsInt(sqlData.get(0)[udrColMap.get("Producent").getColumnNumber()]);
      }
      udrData[27] = sqlData.get(0)[udrColMap.get("CKU").getColumnNumber()];
      udrData[28] = sqlData.get(0)[udrColMap.get("SledzPartii").getColumnNumber()];

      return udrData;
    }

    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap udrColMap,
            Object[] udrData1, Object[] udrData2) {
      UdrRowConverter.UdrColumnMapItem udrId;

      // Rows belong to the same record while their Towid values are equal; the ORDER BY
      // Towar.Towid in the query keeps them adjacent.
      udrId = udrColMap.get("Towid");
      // Both values are normalised to int before the comparison.
      if (UdrFactory.getKeyIdAsInt(udrData1[udrId.getColumnNumber()])
              != UdrFactory.getKeyIdAsInt(udrData2[udrId.getColumnNumber()])) {
        return true;
      }

      return false;
    }
  }

  /**
   * Vertical converter that builds the 65-slot product record sent to registers. Besides folding
   * the joined rows, it queries the same resource per product for notes, categories, gastro sets
   * and, when enabled, promotion-free prices and emperia status.
   */
  private static class TTowarUdrVerticalConverter implements UdrVerticalConverter {

    /**
     * Resource for the per-product queries; it is always used with false, so the converter never
     * releases it.
     */
    private ISqlDbResource dbRes;
    /**
     * When true, active products get their Aktywny slot from getEmperiaStatus.
     */
    private boolean emperiaSupport = false;
    /**
     * When true, slot 55 comes from the Przydzial column instead of the default 1.
     */
    private boolean locSprawdzPzydzial = false;
    /**
     * When true, a product with a null or blank CKU is sent with Aktywny 0.
     */
    private boolean locWysylacTylkoTowaryZCKU = false;
    /**
     * Warehouse used by the emperia stock check.
     */
    private int magid = 0;
    /**
     * When true, the promotion-free prices stored in notes replace the Towar prices.
     */
    private boolean checkPricePlan;

    /**
     * The arguments are stored as they are; callers map their own flags onto these positions.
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

    /**
     * Declares the output field names and types at positions 0 to 64, matching the 65-slot array
     * that convertRowList fills.
     */
    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap sqlColMap) {
      UdrRowConverter.UdrColumnMap udrColMap = UdrFactory.createColumnMap();
      int udrColNmb = 0;

      // Each name's index is the slot that convertRowList writes; for example, WagaWymagana 21
      // holds the @WR flag.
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

      // WagaWymagana, IloscWymagana and WiekKlienta take the @WR, @QR and @AR markers read from
      // Opis4 and the asortyment name.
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

		/**
		 * Scalar fields come from the first joined row; the extra codes come from all rows. The
		 * price, VAT rate and change time are layered in a fixed order: Towar values, then
		 * promotion-free prices, then shop values, then country values.
		 */
		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap,ArrayList<Object[]> rows) throws UdrException {
			// tworzenie pustej listy wyjścia
			Object[] outRecord=new Object[65];
			// The id and the active flag are normalised to int first because later steps test and
			// pass them on as ints.
			int nTowId= UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("Towid").getColumnNumber()]);
			// Aktywny may be overridden by the CKU-only rule and by the emperia status below.
			int nActive = UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("Aktywny").getColumnNumber()]);

			//Jeśli opcja jest wybrana, to jak nie ma CKU to daj aktywny=0
			if ( locWysylacTylkoTowaryZCKU )
			{
				// A null CKU is treated like the empty string.
				String cku="";
				if ( rows.get(0)[columnMap.get("CKU").getColumnNumber()] != null )
				{
					cku = (String) rows.get(0)[columnMap.get("CKU").getColumnNumber()];
				}	
				// Trimming means "  " counts as blank and gives Aktywny 0.
				if ( cku.trim().length() == 0)
				{
					nActive=0;
				}
			}

						
			// Slot 17 is set here from nActive and may be replaced by the emperia status.
			outRecord[0]= nTowId;  //ID towaru
			outRecord[17]=nActive;	//Cecha Aktywny			
			outRecord[1]= UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("Asid").getColumnNumber()]);  //ID asortymentu
			outRecord[2]=UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("JMid").getColumnNumber()]);  //id jednostki miary w bazie
			outRecord[3]=rows.get(0)[columnMap.get("Nazwa").getColumnNumber()];  //nazwa towaru
			outRecord[4]=rows.get(0)[columnMap.get("Skrot").getColumnNumber()];  //skrót nazwy
			outRecord[5]=rows.get(0)[columnMap.get("Kod").getColumnNumber()];  //kod towaru
			outRecord[6]=rows.get(0)[columnMap.get("TypTowaru").getColumnNumber()];  //typ towaru
			outRecord[7]=rows.get(0)[columnMap.get("Indeks1").getColumnNumber()];  //indeks1
			outRecord[8]=rows.get(0)[columnMap.get("Indeks2").getColumnNumber()];  //indeks2
			
			outRecord[10]=rows.get(0)[columnMap.get("CenaHurt").getColumnNumber()];  //cena hurtowa
			outRecord[11]=rows.get(0)[columnMap.get("CenaNoc").getColumnNumber()];  //cena nocna
			outRecord[12]=rows.get(0)[columnMap.get("CenaDod").getColumnNumber()];  //cena dodatkowa
			outRecord[13]=rows.get(0)[columnMap.get("CenaOtwarta").getColumnNumber()];  //cena otwarta
			outRecord[14]=rows.get(0)[columnMap.get("PoziomCen").getColumnNumber()];  //poziom cen
			outRecord[15]=rows.get(0)[columnMap.get("PrefPlu").getColumnNumber()];  //prefiks PLU
			outRecord[16]=rows.get(0)[columnMap.get("Stawka").getColumnNumber()];  //stawka VAT
			// A non-null country VAT rate replaces the Towar rate in slot 16.
			if ((columnMap.containsKey("KrajStawka"))) {
				if (rows.get(0)[columnMap.get("KrajStawka").getColumnNumber()]!=null){
					outRecord[16]=rows.get(0)[columnMap.get("KrajStawka").getColumnNumber()];
				}
			}
			outRecord[18]=rows.get(0)[columnMap.get("Akcyzowy").getColumnNumber()];  //towar akcyzowy
			// Emperia status is checked only for products that are still active, so the CKU rule's
			// 0 is never turned back to 1.
			if (nActive == 1) {
				// getEmperiaStatus gives 1 or 0, and an SQL failure is rethrown as UdrException.
				if (emperiaSupport) {
					try {
						outRecord[17]=getEmperiaStatus(nTowId, magid, dbRes);    //Aktywność Emperia
					} 
					catch (ESqlDbException e) {
						throw new UdrException(e.getMessage(), e);		// w razie błędu sql wyrzuca wyjątek udr
					}
				}
			}
			IDateTime fchDateTime;
			fchDateTime=TDateTimeFactory.createDateTime((Date)rows.get(0)[columnMap.get("Zmiana").getColumnNumber()]);  // data zmiany
			// Start of the retail price chain, which later steps may replace before slot 9 is
			// written.
			INumber priceDet = TNumbersFactory.createNumber((java.math.BigDecimal)rows.get(0)[columnMap.get("CenaDet").getColumnNumber()]);  //cena detaliczna
			// Promotion-free prices are read from notes for each product.
			if (checkPricePlan) {  //Sprawdzaj ceny bez promocji
				try {
					INumber[] awPriceT ;
					awPriceT = TPcmNotatki.odczytCenBezPromocji_Sprzedaz(nTowId,dbRes, false);
					// Only a result with exactly four values replaces retail, wholesale, night and
					// extra prices; any other length keeps the Towar prices.
					if (awPriceT.length == 4) {
						priceDet = awPriceT[0];	
						outRecord[10]=awPriceT[1].asBigDecimal();  //cena hurtowa
						outRecord[11]=awPriceT[2].asBigDecimal();  //cena nocna
						outRecord[12]=awPriceT[3].asBigDecimal();  // cena dodatkowa
					}
				} 
				catch (ESqlDbException e) {
					throw new UdrException(e.getMessage(), e);		// w razie błędu sql wyrzuca wyjątek udr
				}		
			}
			// The shop change time replaces the product time when it is later.
			if ( columnMap.containsKey("SklepZmiana") ) {
				Object ochDateTime=rows.get(0)[columnMap.get("SklepZmiana").getColumnNumber()];				
				if ( ochDateTime != null ) {
					IDateTime sklDateTime =TDateTimeFactory.createDateTime((Date)ochDateTime);
					if ( sklDateTime.getTime().getTime() > fchDateTime.getTime().getTime() ) {
						fchDateTime = sklDateTime;
					}
				}
			}
			// The country change time is compared last, so slot 19 holds the latest of up to three
			// times.
			if ( columnMap.containsKey("KrajZmiana") ) {
				Object ochDateTime=rows.get(0)[columnMap.get("KrajZmiana").getColumnNumber()];				
				if ( ochDateTime != null ) {
					IDateTime sklDateTime =TDateTimeFactory.createDateTime((Date)ochDateTime);
					if ( sklDateTime.getTime().getTime() > fchDateTime.getTime().getTime() ) {
						fchDateTime = sklDateTime;
					}
				}
			}
			// Slot 19 stores the chosen time.
			outRecord[19]=fchDateTime.getTime();

			// A non-null shop retail price replaces both the Towar and the promotion-free retail
			// price.
			if ( columnMap.containsKey("SklepCenaDet") ) {
				Object ochCena=rows.get(0)[columnMap.get("SklepCenaDet").getColumnNumber()];				
				if ( ochCena != null ) {
					priceDet = TNumbersFactory.createNumber((java.math.BigDecimal)ochCena);
				}
			}
			// Slot 9 is written here, but a country price column overrides it below.
			outRecord[9]=priceDet.asBigDecimal();
			if ( columnMap.containsKey("SklepCenaHurt") ) {
				Object ochCena=rows.get(0)[columnMap.get("SklepCenaHurt").getColumnNumber()];				
				if ( ochCena != null ) {
					outRecord[10]=TNumbersFactory.createNumber((java.math.BigDecimal)ochCena).asBigDecimal();
				}
			}
			if ( columnMap.containsKey("SklepCenaNoc") ) {
				Object ochCena=rows.get(0)[columnMap.get("SklepCenaNoc").getColumnNumber()];				
				if ( ochCena != null ) {
					outRecord[11]=TNumbersFactory.createNumber((java.math.BigDecimal)ochCena).asBigDecimal();
				}
			}
			if ( columnMap.containsKey("SklepCenaDod") ) {
				Object ochCena=rows.get(0)[columnMap.get("SklepCenaDod").getColumnNumber()];				
				if ( ochCena != null ) {
					outRecord[12]=TNumbersFactory.createNumber((java.math.BigDecimal)ochCena).asBigDecimal();
				}
			}
			// The shop open-price flag is cast to Integer before it replaces slot 13.
			if ( columnMap.containsKey("SklepCenaOtwarta") ) {
				Object ochCena=rows.get(0)[columnMap.get("SklepCenaOtwarta").getColumnNumber()];				
				if ( ochCena != null ) {
					outRecord[13]=(Integer)ochCena;
				}
			}
			// When the country columns exist, a null country price becomes zero instead of falling
			// back; for example, CenaDet 10 with a null KrajCenaDet is sent as 0.
			if ( columnMap.containsKey("KrajCenaDet") ) {
				if ( rows.get(0)[columnMap.get("KrajCenaDet").getColumnNumber()]!=null) {
					outRecord[9]=rows.get(0)[columnMap.get("KrajCenaDet").getColumnNumber()];
				}else{
					outRecord[9]=BigDecimal.ZERO;
				}
			}
			if ( columnMap.containsKey("KrajCenaHurt") ) {
				if ( rows.get(0)[columnMap.get("KrajCenaHurt").getColumnNumber()]!=null) {
					outRecord[10]=rows.get(0)[columnMap.get("KrajCenaHurt").getColumnNumber()];
				}else{
					outRecord[10]=BigDecimal.ZERO;
				}
			}
			if ( columnMap.containsKey("KrajCenaNoc") ) {
				if ( rows.get(0)[columnMap.get("KrajCenaNoc").getColumnNumber()]!=null) {
					outRecord[11]=rows.get(0)[columnMap.get("KrajCenaNoc").getColumnNumber()];
				}else{
					outRecord[11]=BigDecimal.ZERO;
				}
			}
			if ( columnMap.containsKey("KrajCenaDod") ) {
				if ( rows.get(0)[columnMap.get("KrajCenaDod").getColumnNumber()]!=null) {
					outRecord[12]=rows.get(0)[columnMap.get("KrajCenaDod").getColumnNumber()];
				}else{
					outRecord[12]=BigDecimal.ZERO;
				}
			}
			
			// The extra-code table takes one entry for each joined row whose four code columns are
			// all non-null.
			TBaseUdrTable dodatkiTable=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);			
			// Every row is scanned, not only the first, because each extra code arrives on its own
			// joined row.
			for (int idx=0;idx<rows.size();idx++) {
				if (rows.get(idx)[columnMap.get("koddod").getColumnNumber()]==null) {
					continue;
				}
				if (rows.get(idx)[columnMap.get("skrotdod").getColumnNumber()]==null) {
					continue;
				}
				if (rows.get(idx)[columnMap.get("poziomcendod").getColumnNumber()]==null) {
					continue;
				}
				if (rows.get(idx)[columnMap.get("ilewkodziedod").getColumnNumber()]==null) {
					continue;
				}
				// Each entry holds kod, skrot, poziomcen and IleWKodzie.
				TBasicUdrStruct dodatek=new TBasicUdrStruct();			
				dodatek.addStringValue("kod", (String)rows.get(idx)[columnMap.get("koddod").getColumnNumber()]);
				dodatek.addStringValue("skrot", (String)rows.get(idx)[columnMap.get("skrotdod").getColumnNumber()]);
				dodatek.addIntegerValue("poziomcen", (Integer)rows.get(idx)[columnMap.get("poziomcendod").getColumnNumber()]);
				dodatek.addBigDecimalValue("IleWKodzie", (BigDecimal)rows.get(idx)[columnMap.get("ilewkodziedod").getColumnNumber()]);
				dodatkiTable.addElement(dodatek);
			}					
			// Slot 20 takes the extra-code table, which is empty when no row passed the null
			// checks.
			outRecord[20]=dodatkiTable;  //kody dodatkowe
			
			/* Odczyt znaczników z Opisu 4:
			 @WR, @QR, @VVR
			 @AR - dwie cyfry po AR to numer automatu
			 kod UTA
			 @SNR
			 */
			boolean brWr = false;
			boolean brQr = false;
			boolean brVvr = false;
			int inAr = 0;			
			String szUta = "";
			boolean brSnr = false;			
			// Opis4 markers are read only when the text is non-empty.
			String itemValue = (String)rows.get(0)[columnMap.get("Opis4").getColumnNumber()];
			// Each flag is a plain substring test, so "@WR" anywhere in Opis4 sets it.
			if(itemValue != null && itemValue.length() > 0) {
				brWr = itemValue.contains("@WR"); 
				brQr = itemValue.contains("@QR");
				brVvr = itemValue.contains("@VVR");
				// @AR must be followed by two characters that parse as a number.
				if(itemValue.contains("@AR")) {
					// words[1] is the text between the first @AR and any second one.
					String[] words = itemValue.split("@AR");
					if(words != null && words.length > 1) {
						// "x@AR07y" gives "07", so 7; "@AR7" has a single character and keeps 0.
						if(words[1].length() >= 2) {
							String atrival = words[1].substring(0, 2);
							try {
								// "@ARab" fails to parse and leaves the value at 0.
								inAr = Integer.parseInt(atrival);
							} catch(NumberFormatException e) {
								inAr = 0;
							}
						}
					}
				}
				// The UTA code from Opis4, up to five digits after @UTA=.
				szUta = TPcmTowar.getUtaCode(itemValue);
				// @SNR in Opis4 requires a serial number.
				brSnr = itemValue.contains("@SNR");
			}
			/* Odczyt tych samych znaczników z nazwy asortymentu */
			boolean brWr1 = false;
			boolean brQr1 = false;
			boolean brVvr1 = false;
			int inAr1 = 0;			
			String szUta1 = "";
			// The asortyment name is scanned for the same markers.
			String asType = (String)rows.get(0)[columnMap.get("AsortNazwa").getColumnNumber()];
			if(asType != null && asType.length() > 0) {
				brWr1 = asType.contains("@WR"); 
				brQr1 = asType.contains("@QR");
				brVvr1 = asType.contains("@VVR");
				if(asType.contains("@AR")) {
					String[] words = asType.split("@AR");
					if(words != null && words.length > 1) {
						if(words[1].length() >= 2) {
							String atrival = words[1].substring(0, 2);
							try {
								inAr1 = Integer.parseInt(atrival);
							} catch(NumberFormatException e) {
								inAr1 = 0;
							}
						}
					}
				}
				szUta1 = TPcmTowar.getUtaCode(asType);
				// @SNR in either text sets the flag, and the asortyment can only add it.
				brSnr = asType.contains("@SNR") ? true : brSnr;
			}
			// The boolean markers combine with OR: either source can set them, and neither can
			// clear them.
			if(brWr == false && brWr1 == true) {
				brWr = brWr1;
			}
			if(brQr == false && brQr1 == true) {
				brQr = brQr1;
			}
			// The larger @AR value wins: Opis4 @AR05 with asortyment @AR18 gives 18.
			if(inAr < inAr1) {
				inAr = inAr1;
			}
			if(brVvr == false && brVvr1 == true) {
				brVvr = brVvr1;
			}			
			// Slots 21, 22, 23 and 61 take the combined @WR, @QR, @AR and @VVR results.
			outRecord[21]=brWr;  //symbol wagi
			outRecord[22]=brQr;  //symbol wagi
			outRecord[23]=inAr;
			outRecord[61]=brVvr;
			
			//numery drukarek
			Integer waga=(Integer)rows.get(0)[columnMap.get("nrDrukarki").getColumnNumber()];
			// Slot 24 starts as a table holding the Towar nrDrukarki when it is positive; the
			// printer-number note can replace it later.
			TBaseUdrTable wagiTable=new TBaseUdrTable(UdrStruct.FieldType.INTEGER);			
			int idx;
			// A null or non-positive printer number leaves the table empty.
			if (waga!=null) {
				if (waga.intValue()>0) {
					wagiTable.addElement(waga.intValue());
				}
			}
			outRecord[24]=wagiTable;

			//nr opakowania podstawowego
			boolean isTandem=false;
			// A non-zero Tandem means the packaging link is active.
			if (rows.get(0)[columnMap.get("tandem").getColumnNumber()]!=null) {
				isTandem=(((Integer)rows.get(0)[columnMap.get("tandem").getColumnNumber()])!=0)?true:false;
			}
			// Slot 44 holds the Tandem flag as a Boolean.
			outRecord[44]=new Boolean(isTandem);

			// The packaging id stays 0 unless Tandem is set and opakid is non-null.
			int idopasort_opakowanie=0;
			// Without Tandem, an existing packaging link is not sent in slot 25.
			if ((isTandem)&&(rows.get(0)[columnMap.get("opakid").getColumnNumber()]!=null)) { //jest opakowanie
				idopasort_opakowanie=UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("opakid").getColumnNumber()]);
			}
			outRecord[25]=idopasort_opakowanie; //  nr opakowania podstawowego
			 
			//kategorie w systemie
			try {
				// Category assignments are read for each product on the shared resource, and an
				// SQL error becomes a UdrException.
				outRecord[26]=readCategoriesForProduct(nTowId,dbRes, false);
			} 
			catch (ESqlDbException e) {
				throw new UdrException(e.getMessage(), e);		// w razie błędu sql wyrzuca wyjątek udr
			}
			
			outRecord[27]=rows.get(0)[columnMap.get("Opis1").getColumnNumber()];
			outRecord[28]=rows.get(0)[columnMap.get("Opis2").getColumnNumber()];
			outRecord[29]=rows.get(0)[columnMap.get("Opis3").getColumnNumber()];
			outRecord[30]=rows.get(0)[columnMap.get("Opis4").getColumnNumber()];
			outRecord[31]=rows.get(0)[columnMap.get("CKU").getColumnNumber()];
			// Producent fills slot 32 here and slot 37 below from the same column.
			if (rows.get(0)[columnMap.get("Producent").getColumnNumber()]!=null) {
				outRecord[32]=UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("Producent").getColumnNumber()]);
			}
			
			// The purchase price in slot 33 is passed through as it is.
			outRecord[33]=rows.get(0)[columnMap.get("CenaEw").getColumnNumber()];
			
			// Rezerwa2 holds ';'-separated fields; the second one becomes the extra register
			// discount in slot 34.
			String	szTmp=(String)rows.get(0)[columnMap.get("Rezerwa2").getColumnNumber()];
			// The same split result is passed later to dodajWidelkiRabatu.
			String	szWork[]=szTmp.split("[;]");	// pola rozdzielone średnikiem
			// Zero is the default when Rezerwa2 has fewer than two fields.
			outRecord[34]=BigDecimal.ZERO;
			// For "0.0;0.0" the second field is "0.0", which gives zero after the two-place shift.
			if(szWork.length > 1) {
				try {
					outRecord[34]=TNumbersFactory.createNumber(szWork[1]).moveDecimalPoint(2).asBigDecimal();
				} catch(NumberFormatException e) {
					outRecord[34]=BigDecimal.ZERO;
				}
			} 
			//saldo magazynowe
			outRecord[35]=BigDecimal.ZERO;
			// A null or missing StanMag is sent as zero, not null.
			if (columnMap.containsKey("StanMag")) {
				if (rows.get(0)[columnMap.get("StanMag").getColumnNumber()]!=null) {
					outRecord[35]=(BigDecimal)rows.get(0)[columnMap.get("StanMag").getColumnNumber()];
				}
			}
			
			//czy sledzenie partii
			String sledzPartii="SledzPartii";
			// Batch-tracking status defaults to 0 when the column is missing or null.
			int sledzPartiiStatus=0;
			if (columnMap.containsKey(sledzPartii)) {
				if (rows.get(0)[columnMap.get(sledzPartii).getColumnNumber()]!=null) {
					sledzPartiiStatus=UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get(sledzPartii).getColumnNumber()]);
				}
			}			
			// Only status 2 sets the Boolean in slot 36; status 1 gives false.
			outRecord[36]=(sledzPartiiStatus==2)?new Boolean(true):new Boolean(false);  //czy sledzenie partii
			// Slot 39 keeps the raw status for the receiving side.
			outRecord[39]=new Integer(sledzPartiiStatus);//  stan sledzenie partii

			// Slot 37 repeats the producer id, set only when the column is present and non-null.
			if (columnMap.containsKey("Producent")) {
				Object producent=rows.get(0)[columnMap.get("Producent").getColumnNumber()];
				if (producent!=null) {
					outRecord[37]=UdrFactory.getKeyIdAsInt(producent);  // producent
				}
			}
			
			//IleWCalosci
			outRecord[38]=TNumbersFactory.createNumber(rows.get(0)[columnMap.get("IleWCalosci").getColumnNumber()].toString()).asBigDecimal();
			// The UTA code from Opis4 wins and the asortyment code is used only when it is empty;
			// for example, Opis4 without a code and asortyment "@UTA=42" give "42".
			szTmp=szUta.length() > 0 ? szUta : szUta1;
			outRecord[40]=szTmp;  //kod UTA z Opisu 4, a gdy pusty - z asortymentu
			// Defaults for the two service flags, which the note read below overwrites.
			outRecord[59]=0;
			outRecord[60]=0;
									
			try {
				// Holds the gastro comment lines for slot 48.
				TBaseUdrTable noteTable = new TBaseUdrTable(UdrStruct.FieldType.STRING);
				outRecord[41]="";  //notatki
				
				//skladniki
				outRecord[48]=new TBaseUdrTable(UdrStruct.FieldType.STRING);  //skladniki
			
				// przygotowanie tablicy numerów notatek
				int[] kolnotIds = new int[17];
				// Note kinds read in one batch: general notes, ten gastro attribute parts, and
				// service, printer, scale dish, recipe and two service-type notes.
				kolnotIds[0]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNotatki.getWartosc();
				kolnotIds[1]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro0.getWartosc();
				kolnotIds[2]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro1.getWartosc();
				kolnotIds[3]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro2.getWartosc();
				kolnotIds[4]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro3.getWartosc();
				kolnotIds[5]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro4.getWartosc();
				kolnotIds[6]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro5.getWartosc();
				kolnotIds[7]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro6.getWartosc();
				kolnotIds[8]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro7.getWartosc();
				kolnotIds[9]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro8.getWartosc();
				kolnotIds[10]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro9.getWartosc();
				kolnotIds[11]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotGastroSerwis.getWartosc();
				kolnotIds[12]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNrDrukarek.getWartosc();
				kolnotIds[13]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotDanieNaWage.getWartosc();
				kolnotIds[14]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotZestawJakoReceptura.getWartosc(); 
				kolnotIds[15]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotUslugaGastronomiczna.getWartosc();
				kolnotIds[16]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotUslugaCateringowa.getWartosc();
				//odczyt notatek z bazy
				HashMap<String, String> notesMap = Pcm72Notatki.readTab(dbRes, nTowId, kolnotIds, false);
				// The notes map is keyed by the decimal string of each note kind's number.
				String key=null;
				// The general note text goes into slot 41, which otherwise stays "".
				String notatki= notesMap.get(Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNotatki.getWartosc()));
				if (notatki!=null) {
					outRecord[41]=notatki;
				};
				key=Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotGastroSerwis.getWartosc());
				String serwisGastro= notesMap.get(key);
				if (serwisGastro!=null) {
					outRecord[54]=serwisGastro;
				};
				key=Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotDanieNaWage.getWartosc());
				String daneNaWage= notesMap.get(key);
				if (daneNaWage!=null) {
					outRecord[56]=daneNaWage;
				};
				key=Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotZestawJakoReceptura.getWartosc());
				String zestawStr= notesMap.get(key);
				if (zestawStr!=null) {
					outRecord[58]=zestawStr; 
				};
				// The flags in slots 59 and 60 are 1 whenever the note exists, whatever its text.
				outRecord[59]=(notesMap.get(Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotUslugaGastronomiczna.getWartosc()))!=null)?1:0;
				outRecord[60]=(notesMap.get(Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotUslugaCateringowa.getWartosc()))!=null)?1:0;
				
				// A printer-number note replaces the slot 24 table built from nrDrukarki.
				key=Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNrDrukarek.getWartosc());
				szTmp= notesMap.get(key);
				// An empty note keeps the table from nrDrukarki.
				if (szTmp!=null && !szTmp.isEmpty()){
					// Comma-separated numbers: "3,5" gives the table [3, 5].
					String[] szOddzialy = szTmp.split("[,]");
					TBaseUdrTable oddzialyCentralaTable = new TBaseUdrTable(UdrStruct.FieldType.INTEGER);
					for (idx=0; idx < szOddzialy.length; idx++) {
						// Integer.parseInt is outside the ESqlDbException catch, so text such as
						// "3,x" ends the conversion with NumberFormatException.
						int oddz = Integer.parseInt(szOddzialy[idx]);
						oddzialyCentralaTable.addElement(oddz);
					}
					outRecord[24]=oddzialyCentralaTable;
				}
			
				
				//składniki
				szTmp = "";
				// Attribute notes 1 to 10 are joined in order until the first missing one; with
				// parts 1 and 3 present, only part 1 is used.
				for (idx=1; idx <= 10; idx++) {
					// kolnotIds positions 1 to 10 hold the ten gastro attribute note kinds.
					String	szNotatka=notesMap.get(Integer.toString(kolnotIds[idx]));
					if (szNotatka==null) break; //nie ma więcej notatek		

					 // Parts are joined with no separator, so "a" and "b" become "ab"; line breaks
					 // inside the parts separate entries.
					 szTmp = szTmp + szNotatka;
				}
				String[] notatka=new String[0];
				// The joined text is split on newline, so "a\nb" gives two entries.
				if (szTmp.length() > 0) notatka = szTmp.split("\n");
				for (idx=0; idx < notatka.length; idx++) noteTable.addElement(notatka[idx].trim());
				
				// Slot 48 takes the trimmed lines, which form the GastroComments table.
				outRecord[48]=noteTable;  //skladniki

			} 
			catch (ESqlDbException e) {
				throw new UdrException(e.getMessage(), e);		// w razie błędu sql wyrzuca wyjątek udr
			}
	
			// ObslugaPartii defaults to 0 when the column is missing or null.
			outRecord[42]=0;  //obsługa partii, domyślnie 0
			if ((columnMap.containsKey("ObslugaPartii"))&&(rows.get(0)[columnMap.get("ObslugaPartii").getColumnNumber()]!=null)){
				outRecord[42]=(Integer)rows.get(0)[columnMap.get("ObslugaPartii").getColumnNumber()];  //obsługa partii 
			}
			outRecord[43]=new Boolean(brSnr);
			// The pack quantity defaults to 1, unlike TPowiazanieUdrRowConverter, which uses zero.
			BigDecimal ileWOpak=TNumbersFactory.ONE.asBigDecimal();
			if (rows.get(0)[columnMap.get("IleWOpak").getColumnNumber()]!=null) {
				//IleWOpak
				ileWOpak=TNumbersFactory.createNumber(rows.get(0)[columnMap.get("IleWOpak").getColumnNumber()].toString()).asBigDecimal();
			}
			outRecord[45]=ileWOpak;
			
			// Discount ranges come from the same Rezerwa2 fields, and fewer than four fields give
			// an empty table.
			outRecord[46] = TPcmTowar.dodajWidelkiRabatu(szWork);
			
			//dodaj skladniki zestawu
			TBaseUdrTable skladnikiTable=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			// Gastro set components are read for each product; an SQL error leaves whatever rows
			// were read so far.
			try {
				UdrClosableIterator rset=Pcm72ZestawGastro.readZestawGastroById(nTowId, dbRes, false);
				while (rset.next()) {  //przepisywanie danych z jednego wiersza
					skladnikiTable.addElement(rset.getCurrentValue());
				}
				rset.close();
								
			} catch (ESqlDbException e) {
				//						jesli nie ma skladnikow to nic
			}
			// Slot 47 is always a table, empty when there are no components.
			outRecord[47]=skladnikiTable;  //dodajemy zestaw skladnikow
			/*
			Przeznaczenie towaru, domyślnie 3
			*/
			Integer przezn = new Integer(3);
			// Przeznaczenie defaults to 3.
			if ((columnMap.containsKey("Przeznaczenie"))&&(rows.get(0)[columnMap.get("Przeznaczenie").getColumnNumber()]!=null)){
				przezn=(Integer)rows.get(0)[columnMap.get("Przeznaczenie").getColumnNumber()];
			}
			outRecord[49]=przezn;
			
			// Slot 50 holds the raw SledzPartii value, including null.
			outRecord[50]=rows.get(0)[columnMap.get("SledzPartii").getColumnNumber()];
			/*Ukryj na kasie, domyślnie 0*/
			if(columnMap.get("UkrycNaKasie") != null && rows.get(0)[columnMap.get("UkrycNaKasie").getColumnNumber()]!=null) {
				outRecord[51]=rows.get(0)[columnMap.get("UkrycNaKasie").getColumnNumber()];
			} else {
				outRecord[51]=new Integer(0);
			}
			/*Stan magazynu centralnego*/
			if(columnMap.get("StanMagCentr") != null && rows.get(0)[columnMap.get("StanMagCentr").getColumnNumber()]!=null) {
				// StanMagCentr is null unless the POS read selected it for a positive store
				// warehouse id.
				outRecord[52]=rows.get(0)[columnMap.get("StanMagCentr").getColumnNumber()];
			} else {
				outRecord[52]=null;
			}
			/*Minimalna cena sprzedaży*/
			if(columnMap.get("MinCenaSp") != null && rows.get(0)[columnMap.get("MinCenaSp").getColumnNumber()]!=null) {
				outRecord[53]=rows.get(0)[columnMap.get("MinCenaSp").getColumnNumber()];
			} else {
				outRecord[53]=null;
			}
			// Products count as assigned by default; only the assignment check can change slot 55.
			outRecord[55]=1;
			//Przydzial
			if (locSprawdzPzydzial)
			{
				// With the check on, a non-null Przydzial value, 1 from the subquery, gives 1, and
				// null gives 0.
				if(columnMap.get("Przydzial") != null && rows.get(0)[columnMap.get("Przydzial").getColumnNumber()]!=null) {
					outRecord[55]=UdrFactory.getValueAsInteger(rows.get(0)[columnMap.get("Przydzial").getColumnNumber()]);
				} else {
					outRecord[55]=0;
				}
			}
			// A null KatId stays null instead of becoming 0.
			if ( rows.get(0)[columnMap.get("KatId").getColumnNumber()] != null )
				outRecord[57]= UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("KatId").getColumnNumber()]);
			else
				outRecord[57]=null;
			
			//IleWZgrzewce
			outRecord[62]=TNumbersFactory.createNumber(rows.get(0)[columnMap.get("IleWZgrzewce").getColumnNumber()].toString()).asBigDecimal();
			// StatusZam and ArtId are parsed from their string form and stay null when the columns
			// are null.
			outRecord[63]=null;
			if ( rows.get(0)[columnMap.get("StatusZam").getColumnNumber()] != null ) {
				outRecord[63]=Integer.valueOf(rows.get(0)[columnMap.get("StatusZam").getColumnNumber()].toString());
			}
			outRecord[64]=null;
			if ( rows.get(0)[columnMap.get("ArtId").getColumnNumber()] != null ) {
				outRecord[64]=Integer.valueOf(rows.get(0)[columnMap.get("ArtId").getColumnNumber()].toString());
			}
			return outRecord;
		}

        /**
         * Starts a new record when the product id changes between adjacent rows.
         */
        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] oldRow, Object[] newRow) {
            // Compares the Towid column after normalising both values to int.
            UdrRowConverter.UdrColumnMapItem item = columnMap.get("Towid");
            if (UdrFactory.getKeyIdAsInt(oldRow[item.getColumnNumber()])
                    != UdrFactory.getKeyIdAsInt(newRow[item.getColumnNumber()])) {
                return true;
            }
            return false;
        }

  }

    /**
     * Maps a Towar row to 27 fields in a fixed order; the read-by-id, read-by-CKU, barcode and
     * day-change reads all return this shape.
     */
    private static class TTowarUdrRowConverter implements UdrRowConverter {

        /**
         * Each field's position is its index in the output array built by convertRow.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap newMap = UdrFactory.createColumnMap();
            int index = 0;
            newMap.put("Towid", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Asid", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("JMid", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Nazwa", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("Skrot", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("Kod", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("TypTowaru", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Indeks1", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("Indeks2", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("CenaEw", new TUdrColumnMapItem(index++, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("CenaDet",new  TUdrColumnMapItem(index++, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("CenaHurt",new  TUdrColumnMapItem(index++, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("CenaNoc", new TUdrColumnMapItem(index++, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("CenaDod", new TUdrColumnMapItem(index++, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("CenaOtwarta", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("PoziomCen", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("PrefPlu", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Stawka", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Aktywny", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Akcyzowy", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Zmiana", new TUdrColumnMapItem(index++, UdrStruct.FieldType.DATE));
            newMap.put("nrDrukarki", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("Opis1", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("Opis2", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("Opis3", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("Opis4", new TUdrColumnMapItem(index++, UdrStruct.FieldType.STRING));
            newMap.put("CKU", new TUdrColumnMapItem(index++,UdrStruct.FieldType.STRING));            
            return newMap;
        }

        /**
         * Values are copied in the declared order, and only the three id columns are normalised.
         */
        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            // Sized for the 27 declared fields.
            Object[] result = new Object[27];
            int index = 0;
            // index++ advances through the same order as convertColumnMap.
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Towid").getColumnNumber()]);
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Asid").getColumnNumber()]);
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("JMid").getColumnNumber()]);
            result[index++] = row[columnMap.get("Nazwa").getColumnNumber()];
            result[index++] = row[columnMap.get("Skrot").getColumnNumber()];
            result[index++] = row[columnMap.get("Kod").getColumnNumber()];
            result[index++] = row[columnMap.get("TypTowaru").getColumnNumber()];
            result[index++] = row[columnMap.get("Indeks1").getColumnNumber()];
            result[index++] = row[columnMap.get("Indeks2").getColumnNumber()];
            result[index++] = row[columnMap.get("CenaEw").getColumnNumber()];
            result[index++] = row[columnMap.get("CenaDet").getColumnNumber()];
            result[index++] = row[columnMap.get("CenaHurt").getColumnNumber()];
            result[index++] = row[columnMap.get("CenaNoc").getColumnNumber()];
            result[index++] = row[columnMap.get("CenaDod").getColumnNumber()];
            result[index++] = row[columnMap.get("CenaOtwarta").getColumnNumber()];
            result[index++] = row[columnMap.get("PoziomCen").getColumnNumber()];
            result[index++] = row[columnMap.get("PrefPlu").getColumnNumber()];
            result[index++] = row[columnMap.get("Stawka").getColumnNumber()];
            result[index++] = row[columnMap.get("Aktywny").getColumnNumber()];
            result[index++] = row[columnMap.get("Akcyzowy").getColumnNumber()];
            result[index++] = row[columnMap.get("Zmiana").getColumnNumber()];
            // brak numeru drukarki zapisywany jest jako 0
            Integer integer = (Integer) row[columnMap.get("nrDrukarki").getColumnNumber()];
            result[index++] = integer != null ? integer : 0;
            result[index++] = row[columnMap.get("Opis1").getColumnNumber()];
            result[index++] = row[columnMap.get("Opis2").getColumnNumber()];
            result[index++] = row[columnMap.get("Opis3").getColumnNumber()];
            result[index++] = row[columnMap.get("Opis4").getColumnNumber()];
            // CKU is the last field, at position 26.
            result[index++] = row[columnMap.get("CKU").getColumnNumber()];
            return result;
        }
    }

    /**
     * Konwerter wierszy powiązania towaru z opakowaniem.
     *
     */
    private static class TPowiazanieUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            // Declares six fields; CKU and OpakCKU come from the query's join and subquery.
            UdrColumnMap newMap = UdrFactory.createColumnMap();
            int index = 0;
            newMap.put("Towid", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("OpakId", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("IleWOpak", new TUdrColumnMapItem(index++, UdrStruct.FieldType.BIGDECIMAL));
            newMap.put("Tandem", new TUdrColumnMapItem(index++, UdrStruct.FieldType.INTEGER));
            newMap.put("CKU", new TUdrColumnMapItem(index++,UdrStruct.FieldType.STRING));            
            newMap.put("OpakCKU", new TUdrColumnMapItem(index++,UdrStruct.FieldType.STRING));            
            return newMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] result = new Object[6];
            int index = 0;
            // Both ids are normalised with getKeyIdAsInt.
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Towid").getColumnNumber()]);
            // OpakId is read unconditionally, so the query must supply it.
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("OpakId").getColumnNumber()]);
            // A missing or null IleWOpak becomes zero here.
            if (columnMap.containsKey("IleWOpak") && row[columnMap.get("IleWOpak").getColumnNumber()] != null) {
                result[index++] = (BigDecimal) row[columnMap.get("IleWOpak").getColumnNumber()];
            } else {
                result[index++] = BigDecimal.ZERO;
            }
            // Tandem is normalised to an int, while the two CKU values are copied as they are.
            result[index++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Tandem").getColumnNumber()]);
            result[index++] = row[columnMap.get("CKU").getColumnNumber()];
            result[index++] = row[columnMap.get("OpakCKU").getColumnNumber()];
            return result;
        }
    }
}
