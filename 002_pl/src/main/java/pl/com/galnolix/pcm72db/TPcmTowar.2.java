package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reads and writes product data: gastro set templates, product lists for cash register sync,
 * change checks and shop prices. Every method that takes releaseResource releases the resource
 * itself when that flag is true.
 */
public class TPcmTowar {

   /**
    * Builds a struct with one table, SkladnikiWzorca, that holds one row per template component of
    * towId in Kolejnosc order. Each row carries its own TowarySkladnika table, which is empty when
    * the component has no products.
    */
   public static UdrStruct readDataForGastroSet(ISqlDbResource resource, boolean releaseResource, IEventJournal journal, int towId) throws UdrException, ESqlDbException {
      StringBuilder sql = new StringBuilder("");
      sql.append("SELECT *\n");
      sql.append("FROM SkladnikWzorca\n");
      sql.append("WHERE TowIdWzorca = :TowIdWzorca\n");
      sql.append("ORDER BY Kolejnosc\n");
      ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
      sqlParamList.add(TSqlDbNamedFactory.createParam("TowIdWzorca", towId));

      StringBuilder sql2 = new StringBuilder("");
      sql2.append("SELECT *\n");
      sql2.append("FROM TowarSkladnika\n");
      sql2.append("WHERE SkWzId = :SkWzId\n");
      sql2.append("ORDER BY Kolejnosc\n");
      // The second query runs once per component, so its text is built once and only its SkWzId
      // parameter changes between runs.
      String defaultTemplate = sql2.toString();
      ArrayList sqlParamList2 = TSqlDbNamedFactory.createEmptyParamList();

      UdrClosableIterator iterator = null;
      UdrClosableIterator iterator2 = null;
      TBaseUdrTable pcm72SkladnikWzorcaUdrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      try {
         // The component iterator is opened without releasing the resource, because the nested
         // product queries still need the same resource.
         iterator = TSqlDbNamedFactory.readIteratorWithVertConv(resource, sql.toString(), sqlParamList, null, false);
         if (iterator != null) {
            while (iterator.next()) {
               UdrStruct item = iterator.getCurrentValue();
               TBasicUdrStruct pcm72SkladnikWzorcaUdrStruct = new TBasicUdrStruct();
               int skWzId = item.getFieldIntegerValue("SkWzId");
               pcm72SkladnikWzorcaUdrStruct.addIntegerValue("SkWzId", skWzId);
               pcm72SkladnikWzorcaUdrStruct.addStringValue("Nazwa", item.getFieldStringValue("Nazwa"));
               pcm72SkladnikWzorcaUdrStruct.addIntegerValue("Kolejnosc", item.getFieldIntegerValue("Kolejnosc"));
               pcm72SkladnikWzorcaUdrStruct.addBigDecimalValue("Ilosc", item.getFieldBigDecimalValue("Ilosc"));
               pcm72SkladnikWzorcaUdrStruct.addBigDecimalValue("Cena", item.getFieldBigDecimalValue("Cena"));
               pcm72SkladnikWzorcaUdrStruct.addIntegerValue("Obowiazkowy", item.getFieldIntegerValue("Obowiazkowy"));
               pcm72SkladnikWzorcaUdrStruct.addIntegerValue("Aktywny", item.getFieldIntegerValue("Aktywny"));
               pcm72SkladnikWzorcaUdrStruct.addDateValue("Zmiana", item.getFieldDateValue("Zmiana"));
               // WyborWielu, CzyDodatek and RozneCeny may be missing from the result or may be
               // null. In either case the key is left out of the struct, and readers must check
               // hasField rather than expect a default.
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

               iterator2 = TSqlDbNamedFactory.readIteratorWithVertConv(resource, defaultTemplate, sqlParamList2, null, false);
               TBaseUdrTable pcm72TowarSkladnikaTowarUdrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
               if (iterator2 != null) {
                  while (iterator2.next()) {
                     UdrStruct item2 = iterator2.getCurrentValue();

                     TBasicUdrStruct pcm72TowarSkladnikaTowarUdrStruct = new TBasicUdrStruct();

                     pcm72TowarSkladnikaTowarUdrStruct.addIntegerValue("Kolejnosc", item2.getFieldIntegerValue("Kolejnosc"));
                     // TowId is stored under TowIdProduktu. writeGastroSet reads that same key
                     // back when it stores the product.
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

                     // Unlike the other optional fields, CenaZKartyTow is always present in the
                     // output. A missing or null column becomes 0.
                     Integer cenaZKArtyTov = 0;
                     if (item2.hasField("CenaZKartyTow")) {
                        if (item2.getFieldObjectValue("CenaZKartyTow") != null) {
                           cenaZKArtyTov = item2.getFieldIntegerValue("CenaZKartyTow");
                        }
                     }
                     pcm72TowarSkladnikaTowarUdrStruct.addIntegerValue("CenaZKartyTow", cenaZKArtyTov);

                     pcm72TowarSkladnikaTowarUdrTable.addElement(pcm72TowarSkladnikaTowarUdrStruct);
                  }
               }

               pcm72SkladnikWzorcaUdrStruct.addTableValue("TowarySkladnika", pcm72TowarSkladnikaTowarUdrTable);
               pcm72SkladnikWzorcaUdrTable.addElement(pcm72SkladnikWzorcaUdrStruct);
            }
         }
      } catch (UdrException ex) {
         journal.logEvent(Level.SEVERE, "Błąd w metodzie TPcmTowar -> readDataForGastroSet()", ex);
         throw ex;
      } catch (ESqlDbException ex) {
         journal.logEvent(Level.SEVERE, "Błąd w metodzie TPcmTowar -> readDataForGastroSet()", ex);
         throw ex;
      } finally {
         if (releaseResource) {
            resource.release();
         }
      }

      // The outer struct is built only after the try block succeeds, so a failed read never
      // returns a partial result.
      TBasicUdrStruct pcm72TowarUdrStruct = new TBasicUdrStruct();
      pcm72TowarUdrStruct.addTableValue("SkladnikiWzorca", pcm72SkladnikWzorcaUdrTable);
      return pcm72TowarUdrStruct;
   }

   /**
    * Stores every component and then its products, reading the layout produced by
    * readDataForGastroSet. Any failure is logged and wrapped in a plain Exception, so callers
    * cannot catch UdrException or ESqlDbException by type.
    */
   public static void writeGastroSet(ISqlDbResource resource, boolean releaseResource, IEventJournal journal, UdrStruct pcm72TowarUdrStruct) throws Exception {
      try {

         UdrTable pcm72SkladnikWzorcaUdrTable = pcm72TowarUdrStruct.getFieldTableValue("SkladnikiWzorca");

         for (int i = 0; i < pcm72SkladnikWzorcaUdrTable.getCount(); i++) {

            UdrStruct pcm72SkladnikWzorcaUdrStruct = (UdrStruct) pcm72SkladnikWzorcaUdrTable.getValue(i);
            Pcm72SkladnikWzorca skladnikWzorca = new Pcm72SkladnikWzorca(pcm72SkladnikWzorcaUdrStruct);
            // The component is stored before its products, because the products take their SkWzId
            // from it after the store.
            skladnikWzorca.store(true, resource, false);

            UdrTable pcm72TowarSkladnikaTowarUdrTable = pcm72SkladnikWzorcaUdrStruct.getFieldTableValue("TowarySkladnika");

            for (int j = 0; j < pcm72TowarSkladnikaTowarUdrTable.getCount(); j++) {
               UdrStruct pcm72TowarSkladnikaTowarUdrStruct = (UdrStruct) pcm72TowarSkladnikaTowarUdrTable.getValue(j);

               Pcm72TowarSkladnika towarSkladnika = new Pcm72TowarSkladnika(pcm72TowarSkladnikaTowarUdrStruct);
               towarSkladnika.setTowId(pcm72TowarSkladnikaTowarUdrStruct.getFieldIntegerValue("TowIdProduktu"));
               // The component's SkWzId replaces whatever the product struct carried, so products
               // are always linked to the component just stored.
               towarSkladnika.setSkWzId(skladnikWzorca.getSkWzId());
               towarSkladnika.store(true, resource, false);
            }
         }
      } catch (Throwable ex) {
         journal.logEvent(Level.SEVERE, "Błąd w metodzie TPcmTowar.writeForGastroSet()", ex);
         throw new Exception(ex.getMessage(), ex);
      } finally {
         if (releaseResource) {
            resource.release();
         }
      }
   }



   /**
    * Returns an iterator over products for one register. With synch_kk20 set, it returns only rows
    * changed since the last sync or never synced. With useAsort set, it returns only the
    * assortments assigned to kasaId. Rows are ordered by TypTowaru descending, then by TowId.
    */
   public static UdrClosableIterator readUpdateProductForSynch(final int kasaId, boolean useZFL, boolean useAsort, final Integer sklepId, final int magId, boolean checkUpdateFlag,
           boolean synch_kk20, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
      String sql = "SELECT Towar.*,"
              + "KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod, "
              + " KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa, "
              + "Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem "
              + " , Powiazanie.IleWOpak AS IleWOpak ";
      // The StanMag subquery is always part of the query, so dMagId is added in every branch
      // below.
      sql += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ";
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

      if (synch_kk20 == true) {
         // A NULL ZmianaKk20Synch counts as unsynced. Without the IS NULL test, such rows would
         // never match the not-equal comparison.
         sql += " WHERE ( Towar.Zmiana<>Towar.ZmianaKk20Synch OR Towar.ZmianaKk20Synch IS NULL";
         if (useZFL) {
            // With useZFL set, a shop flag changed after the last sync also selects the product,
            // even when Towar.Zmiana itself did not change.
            sql += " OR sklepFlagi.zmiana>Towar.ZmianaKk20Synch ";
         }
         sql += " ) ";
         if (useAsort) {
            sql += " AND Towar.Asid in (Select asid from przydzial where kasaid = :dKasaId)";
         }
      } else if (synch_kk20 == false && useAsort) {
         sql += " WHERE Towar.Asid in (Select asid from przydzial where kasaid = :dKasaId)";
      }

      sql += " ORDER BY Towar.TypTowaru DESC, Towar.Towid";

      // Parameters are named, so their order in the list does not matter. Each name must appear
      // once for every placeholder that the chosen flags put into the SQL.
      ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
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
      // The converter is given false for synch_kk20, whatever value the caller passed. This
      // differs from readUpdateProductForAsort.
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
   * Counts products whose Zmiana lies in the closed range from dateTimeFrom to dateTimeTo, both
   * ends included. When useAktywny is set, only rows with Aktywny = 1 are counted.
   */
  public static int readProductsModifiedByTimeCount(IDateTime dateTimeFrom, IDateTime dateTimeTo, ISqlDbResource resource, boolean useAktywny, boolean releaseResource) throws ESqlDbException, UdrException {
     String sqlstatement = 
             " SELECT Count(*) AS TowarCount "
             + "FROM Towar "
             + "WHERE ( Towar.Zmiana >= :zmianaOd  AND Towar.Zmiana <= :zmianaDo)";

     if(useAktywny == true){
        sqlstatement += " AND Towar.Aktywny = 1";
     }

     ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
     sqlParamList.add(TSqlDbNamedFactory.createParam("zmianaOd", dateTimeFrom));
     sqlParamList.add(TSqlDbNamedFactory.createParam("zmianaDo", dateTimeTo));

     UdrStruct udrStruct = TSqlDbNamedFactory.readStructWithRowConv(resource, sqlstatement, sqlParamList, null, "", releaseResource);

     return udrStruct.getFieldIntegerValue("TowarCount");
  }


   /**
    * Returns every product of one assortment, with no change filter in SQL. When krajId is greater
    * than 0, an inner join to TowKraj drops any product that has no row for that country.
    */
   public static UdrClosableIterator readUpdateProductForAsort(final int asId, final int magId, boolean useZFL, final Integer sklepId, boolean checkUpdateFlag,
           boolean synch_kk20, final int krajId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
      String sql = "SELECT Towar.*,"
              + "KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod, "
              + " KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa "
              + ",Powiazanie.opakid as opakid, "
              + "Powiazanie.Tandem as Tandem ";

      sql += " , Powiazanie.IleWOpak AS IleWOpak ";

      sql += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ";
      if (useZFL) {
         sql += " ,SklepFlagi.narzCenadet AS SklepCenaDet , SklepFlagi.zmiana AS SklepZmiana";
      }
      if (krajId > 0) {
         sql += ", tk.Stawka as KrajStawka, tk.CenaZak as KrajCenaZak, tk.cenaDet as KrajCenaDet, "
                 + "tk.CenaHurt as KrajCenaHurt, tk.CenaDod as KrajCenaDod, tk.CenaNoc as KrajCenaNoc, tk.Zmiana as KrajZmiana";
      }
      sql += " FROM Towar ";
      sql += " JOIN Asort ON (Towar.Asid=Asort.Asid) ";
      if (krajId > 0) {
         sql += " Join TowKraj tk On (Towar.TowId = tk.TowId and tk.KrajId=" + Integer.toString(krajId) + ") ";
      }
      if (useZFL) {
         sql += " LEFT JOIN SklepFlagi ON (Towar.towid = Sklepflagi.towid and SklepFlagi.Sklepid = :dSklepId) ";
      }
      sql += " LEFT OUTER JOIN Powiazanie ON (Towar.Towid=Powiazanie.towid) ";
      sql += " LEFT OUTER JOIN KodDod ON (Towar.Towid=KodDod.towid) "
              + " WHERE Towar.Asid  = :dAsId";

      sql += " ORDER BY Towar.TypTowaru DESC, Towar.Towid";

      ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
      if (useZFL) {
         sqlParamList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
         sqlParamList.add(TSqlDbNamedFactory.createParam("dAsId", asId));
         sqlParamList.add(TSqlDbNamedFactory.createParam("dMagId", magId));
      } else {
         sqlParamList.add(TSqlDbNamedFactory.createParam("dAsId", asId));
         sqlParamList.add(TSqlDbNamedFactory.createParam("dMagId", magId));
      }

      // The flag is read on the same resource before the iterator opens, with release disabled, so
      // the resource is still there for the iterator.
      boolean czyWysylacTylkoTowaryZCKU = czyWysylacTylkoTowaryZCKU(resource, false);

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
 * Returns the shop-specific retail price from SklepFlagi. It returns cenaDefault when there is no
 * row for the product and shop, or when the price is null.
 */
public static INumber readIndependentPriceForShop(int sklepId, int towId, INumber cenaDefault, ISqlDbResource resource,
  boolean releaseResource) throws ESqlDbException, UdrException {
  try {
    String sql = "SELECT narzCenadet AS SklepCenaDet FROM SklepFlagi where towid = ? and sklepid = ?";
    ArrayList sqlParamList = TSqlDbFactory.createEmptyParamList();
    sqlParamList.add(TSqlDbFactory.createParam(1, towId));
    sqlParamList.add(TSqlDbFactory.createParam(2, sklepId));
    UdrStruct udrStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, sql, sqlParamList, null, false);
    if (udrStruct != null) {
      if (udrStruct.hasField("SklepCenaDet") && (udrStruct.getFieldBigDecimalValue("SklepCenaDet") != null)) {
        return TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("SklepCenaDet"));
      } else {
        return cenaDefault;
      }
    } else {
      return cenaDefault;
    }
  } finally {
    if (releaseResource) {
      resource.release();
    }
  }
}    

   /**
    * Returns an iterator of single-column rows holding only Towid, for every product in the
    * assortment.
    */
   public static UdrClosableIterator readProductToDeleteByAsort(final int asId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {

      String sql = "SELECT towid From Towar WHERE Towar.Asid  = ?";

      ArrayList sqlParamList = TSqlDbFactory.createEmptyParamList();
      sqlParamList.add(TSqlDbFactory.createParam(1, asId));

      return TSqlDbFactory.readIteratorWithRowConv(resource, sql, sqlParamList,
              new UdrRowConverter() {

                 @Override
                 public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
                    final String TOWID = "Towid";
                    UdrColumnMap newColumnMap = UdrFactory.createColumnMap();

                    // Column 0 of the new row holds the key, and convertRow fills exactly that one
                    // slot.
                    newColumnMap.put(TOWID, new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));

                    return newColumnMap;
                 }

                 @Override
                 public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
                    Object[] newRow = new Object[1];

                    //klucz towid
                    newRow[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Towid").getColumnNumber()]);

                    return newRow;
                 }
              },
              releaseResource);
   }

/**
 * Sets CenaEw for a single product. If no row has that TowId, nothing is updated.
 */
static void updateCenaEw(ISqlDbResource resource, int towId, BigDecimal cenaEw, boolean releaseResource) throws ESqlDbException {
    String sqlStatement = "UPDATE Towar SET CenaEw=:CenaEw WHERE TowId=:TowId";
    ArrayList sqlParams = new ArrayList<>();
    sqlParams.add(TSqlDbNamedFactory.createParam("CenaEw", cenaEw));
    sqlParams.add(TSqlDbNamedFactory.createParam("TowId",towId));
    TSqlDbNamedFactory.write(resource, sqlStatement, sqlParams,"",releaseResource);
}

/**
 * Returns true when at least one row changed at or after dateTime. It checks Towar first, then
 * SklepFlagi when useZfl is set, then TowKraj when krajId is greater than 0, and stops at the
 * first match.
 */
public static boolean updateInTowar(IDateTime dateTime, final int kasaId, boolean useZfl, boolean useAsort, boolean withEdiIlk, final Integer sklepId, final int krajId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
      // With withEdiIlk set, the assortment filter is switched off, so every product is checked.
      if(withEdiIlk == true){
         useAsort = false;
      }

      String sql = "select top 1 * from Towar where Zmiana>=? ";
      String sqlZFL = "select top 1 * from SklepFlagi where Zmiana>=? and SklepId = ? ";
      String sqlKraj = "select top 1 * from TowKraj where Zmiana>=? and KrajId = ? ";

      if(useAsort){
         sql += " and AsId in (select AsId from przydzial where KasaId = ?)";
         sqlZFL += " and TowId in (select TowId from Towar where AsId in (select AsId from Przydzial where KasaId = ? ))";
         sqlKraj += " and towid IN (SELECT towid FROM towar WHERE asid IN  (SELECT asid FROM przydzial WHERE kasaid = ? ))";
      }

      // MySQL and PostgreSQL have no TOP, so the queries are rebuilt here with LIMIT 1. Any
      // condition added above must be repeated in this branch as well.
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

      ArrayList sqlParamList = TSqlDbFactory.createEmptyParamList();
      sqlParamList.add(TSqlDbFactory.createParam(1, dateTime));
      // Positional parameters must follow the order of the placeholders: dateTime first, then the
      // key for each table, then kasaId last.
      if(useAsort){
         sqlParamList.add(TSqlDbFactory.createParam(2, kasaId));
      }

      try {
         UdrStruct udrStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, sql, sqlParamList, null, releaseResource);

         boolean ret = false;
         if(udrStruct != null){
            ret = true;
         }

         if(useZfl && ret == false){

            // The list is rebuilt for each query because the second placeholder changes meaning:
            // sklepId here, and krajId in the TowKraj query.
            sqlParamList.clear();
            sqlParamList.add(TSqlDbFactory.createParam(1, dateTime));
            sqlParamList.add(TSqlDbFactory.createParam(2, sklepId));
            if(useAsort){
               sqlParamList.add(TSqlDbFactory.createParam(3, kasaId));
            }

            udrStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, sqlZFL, sqlParamList, null, releaseResource);
            if(udrStruct != null){
               ret = true;
            }
         }

         if(krajId > 0 && ret == false){

            sqlParamList.clear();
            sqlParamList.add(TSqlDbFactory.createParam(1, dateTime));
            sqlParamList.add(TSqlDbFactory.createParam(2, krajId));
            if(useAsort){
               sqlParamList.add(TSqlDbFactory.createParam(3, kasaId));
            }
            udrStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, sqlKraj, sqlParamList, null, releaseResource);
            if(udrStruct != null){
               ret = true;
            }
         }

         return ret;
      } catch (Throwable e) {
         throw new ESqlDbException(e.getMessage(),e);
      } finally {
         if (releaseResource) {
            resource.release();
         }
      }
   }
}
