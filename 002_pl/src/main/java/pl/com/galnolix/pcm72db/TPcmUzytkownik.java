/*
 * Reads and writes operator records in the Uzytkownik table together with their numeric rights in
 * Uprawnienie, and derives role codes or role labels from rights 57, 58 and 59. Reads go through
 * TSqlDbFactory or TSqlDbNamedFactory with either a row converter, which maps one result row to
 * one struct, or a vertical converter, whose isNewRow splits the joined rows into groups that
 * convertRowList folds into one struct per user. Most public methods take a czyZamknacDb flag and
 * either hand it to the factory call or pass false inward and release dbRes themselves when done.
 * writeOrUpdateUzytkownik writes the user row first and then passes the new or existing id to
 * writeUprawnienieForUzId, which replaces that user's rights.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**Klasa do obsługi tabeli "Uzytkownik" 
 *
 */
public class TPcmUzytkownik {

  /**
   * Returns an iterator of one struct per user built by TUzytkownikAllUdrVertConverter; the inner
   * JOIN drops users with no Uprawnienie row, and a user with n rights yields n rows that the
   * converter folds into one struct.
   */
  public static  UdrClosableIterator readUzytkownikAll( ISqlDbResource dbRes, boolean autoCloseDbRes ) throws ESqlDbException {
      String sql =
                 "SELECT uz.Uzid AS Uzid, " +
                " uz.Identyfikator AS Identyfikator, " +
                " uz.Haslo AS Haslo, " +
                " uz.Nazwisko AS Nazwisko, " +
                " uz.Aktywny AS Aktywny, " +
                " uz.NrKasjera AS NrKasjera, " +
                " uz.Rola AS Rola, " +     
                " uz.KodKasjera AS KodKasjera, " +
                " uz.NrSzuflady AS NrSzuflady, " +
                " up.Rodzaj AS Rodzaj " +
                " FROM Uzytkownik uz " +
                " JOIN Uprawnienie up ON (uz.Uzid = up.UzId)";

    // isNewRow compares each row only with the row before it, so all rows of one user must arrive
    // next to each other to end up in a single struct.
    return TSqlDbFactory.readIteratorWithVertConv(
            dbRes,
            sql,
            TSqlDbFactory.createEmptyParamList(),
            new TUzytkownikAllUdrVertConverter(),
            autoCloseDbRes);
  }

    /**Czyta operatorów
     *
     * @param nrSklepu
     * @param czyGeszen -czy ma zwrócić hasło otwarte
     * @param czyZamknacDb
     * @return
     * @throws ESqlDbException
     */
    public static UdrClosableIterator readOperatorWithRights( ISqlDbResource dbRes,
                                                              int nrSklepu,
                                                              boolean czyGeszen,
                                                              boolean czyZamknacDb ) throws ESqlDbException {
      String sql;
      // The correlated subquery gives 1 when the user holds right 265 and NULL otherwise; the
      // converter turns NULL into 0 in its Kierowca slot.
      String sqlCzyKierowca =
        "(select 1 from Uprawnienie u where u.UzId=uz.UzId and Rodzaj=" + Integer.toString(265) + ") as Kierowca";
      if( nrSklepu == -1 ) {    // czytaj wszystkich operatorów
        // The WHERE test on up.rodzaj keeps only users with at least one of rights 57–59, one row
        // per such right, which is why right 265 has to come from the subquery and not from the
        // joined rows.
        sql = "SELECT uz.*," + sqlCzyKierowca + ",up.rodzaj  FROM uzytkownik uz" +
              "  LEFT OUTER JOIN uprawnienie up ON (uz.uzid=up.uzid) WHERE up.rodzaj BETWEEN 57 AND 59";
      } else {
        // nrSklepu is put straight into the SQL text as an int; only users linked to SklepId =
        // nrSklepu through a PowiazanieSklep row with Aktywny<>0 are returned.
        sql = "SELECT uz.*," + sqlCzyKierowca + ",up.rodzaj  FROM uzytkownik uz" +
              "  LEFT OUTER JOIN uprawnienie up ON (uz.uzid=up.uzid) WHERE up.rodzaj BETWEEN 57 AND 59" +
              " and uz.uzid in (select Id from PowiazanieSklep where (Aktywny<>0 and SklepId=" + nrSklepu + ") )";
      }
      // czyGeszen reaches the converter as czyHasloOtwarte, which decides whether the HasloExt
      // slot gets the decoded password.
      return TSqlDbFactory.readIteratorWithVertConv(
              dbRes,
              sql,
              TSqlDbFactory.createEmptyParamList(),
              new TUzytkownikUdrVerticalConverter(dbRes, czyGeszen),
              czyZamknacDb);
    }
    
  /**Sprawdza, czy użytkownik o danym id ma uprawnienia kasjera lub nadzorcy kasjerów
   *
   * @param uzId
   * @param dbRes
   * @param czyZamknacDb
   * @return
   * @throws UdrException
   */
  public static  boolean isCashierOrSupervisor( int uzId, ISqlDbResource dbRes, boolean czyZamknacDb )
          throws UdrException {
    // The value stays -1 when the read throws ESqlDbException, and -1 is neither 0 nor 1, so the
    // method then returns false.
    int uprz =-1;
    try {
      uprz = readOperatorRights(uzId, dbRes, czyZamknacDb);
    } catch (ESqlDbException ex) {
      ex.printStackTrace();
    }
    // 0 is a single right and 1 is two rights, one of them 58, as computed in readOperatorRights.
    return ( ( uprz == 0 ) || ( uprz == 1 ) );
  }

  /**Czyta rodzaj uprawnienia operatora z zakresu 57 - 59
   *
   * @param uzId
   * @param dbRes
   * @param czyZamknacDb
   * @return
   * @throws ESqlDbException
   * @throws UdrException
   */
  public static  int readOperatorRights( int uzId, ISqlDbResource dbRes, boolean czyZamknacDb )
          throws ESqlDbException, UdrException {
    String sql;
    // Only rights 57–59 of this one user are read; the converter below turns their count and kinds
    // into a single code from 0 to 3.
    sql  = "SELECT Rodzaj FROM uprawnienie WHERE rodzaj BETWEEN 57 AND 59 and uzid = ?";
    ArrayList uzList = TSqlDbFactory.createEmptyParamList();
    // isNewRow always returns false, so every selected row lands in one group and convertRowList
    // sees them all at once.
    UdrVerticalConverter converter = new UdrVerticalConverter() {
      
      public UdrColumnMap convertColumnMap(UdrColumnMap rxColMap) {
        UdrColumnMap colMap = UdrFactory.createColumnMap();
        // The output struct has a single INTEGER field "typ" at index 0, which is what the method
        // reads back at its end.
        colMap.put("typ", new TUdrColumnMapItem(0, FieldType.INTEGER));
        return colMap;
      }

      public boolean isNewRow(UdrColumnMap rxColMap, Object[] rxRow, Object[] prevRxRow) {
        return false;
      }

      public Object[] convertRowList(UdrColumnMap rxColMap, ArrayList<Object[]> rxRowList) throws UdrException {
        Object[] locRow = new Object[1];
        int i;
        for (i = 0; i < rxRowList.size(); i++) {
          // A 58 row sets 1 and any other kind sets 2 unless 1 is already set, so with two rows
          // the result is 1 if either row is 58, otherwise 2, in any row order.
          int typ = Integer.parseInt(rxRowList.get(i)[rxColMap.get("Rodzaj").getColumnNumber()].toString());
          if (typ == 58) {
            locRow[0] = 1; //nadzorca
          } else if (locRow[0] == null) {
            locRow[0] = 2;
          }
        }
        // Here i equals the number of rows: one row gives 0 whatever its kind and three rows give
        // 3, overriding the loop's value. Example: rows 57 and 59 give 2 from the loop and i=2
        // keeps it; rows 57 and 58 give 1.
        if (i == 1) {
          locRow[0] = 0;
        }
        if (i == 3) {
          locRow[0] = 3; //wszystkie trzy uprawnienia
        }
        return locRow;
      }
    };
    // The single positional parameter at index 1 binds the ? in the query to uzId.
    uzList.add(TSqlDbFactory.createParam(1, uzId));
    UdrStruct uprz = TSqlDbFactory.readStructWithVertConv(
            dbRes,
            sql,
            uzList,
        converter,
            "TPcmUzytkownik -readOperatorRights()",
            czyZamknacDb);
      
      // The value of "typ" is the 0–3 code derived by the converter above.
      return ( uprz.getFieldIntegerValue("typ"));
  }

    /** Odczyt danych operatora (nazwisko, numer kasjera, rola wyliczona z uprawnień).
    *
    * @param uzId
    * @param czyAktywni
    * @param dbRes
    * @return  struktura: name, number, role
    * @throws ESqlDbException
    */
  public static  UdrStruct readOperatorNameNumberRole( int uzId, boolean czyAktywni, ISqlDbResource dbRes, boolean czyZamknacDb )
            throws ESqlDbException {
    // The LEFT OUTER JOIN keeps a user without rights: such a user yields one row with a NULL
    // rodzaj, which TUzytkownikUdrVerticalConverterForKasPar labels INNY.
    String sql = "SELECT uz.*,up.rodzaj " +
                 " FROM uzytkownik uz " +
                 " LEFT OUTER JOIN uprawnienie up ON (uz.uzid=up.uzid)" +
                 " WHERE uz.uzid=?";
    // With czyAktywni false only a row with aktywny=1 is read; with true the user is read whatever
    // its aktywny value.
    if (!czyAktywni) sql += " AND uz.aktywny=1";
    ArrayList uzList = TSqlDbFactory.createEmptyParamList();
    uzList.add( TSqlDbFactory.createParam(1, uzId ) );
    // The converter's isNewRow is always false, so all joined rows for this uzid form one struct
    // with the fields name, number and role.
    return TSqlDbFactory.readStructWithVertConv(dbRes,
                                                sql,
                                                uzList,
                                                new TUzytkownikUdrVerticalConverterForKasPar(),
                                                "TPcmUzytkownik.readOperatorNameAndNumber()",
                                                czyZamknacDb);
  }

    /**pobranie minimalnej wartości pola UzId dla aktywnego operatora
     *
     * @param dbRes
     * @param czyZamknacDb
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
  public static  int minUzid(ISqlDbResource dbRes, boolean czyZamknacDb)
          throws ESqlDbException,UdrException {
    try {
      // MIN over active users gives the smallest UzId among rows with aktywny = 1.
      String sql = "select min(uzid) as uzid from uzytkownik where aktywny = 1";
      // false keeps dbRes open here; the finally block releases it once when czyZamknacDb is set,
      // also when the read throws.
      UdrStruct uzid = TSqlDbFactory.readStructOrNullWithRowConv(dbRes,sql,TSqlDbFactory.createEmptyParamList(),
              new UdrRowConverter() {
                public UdrColumnMap convertColumnMap(UdrColumnMap rxColMap) {
                  UdrColumnMap colMap = UdrFactory.createColumnMap();
                  colMap.put("id", new TUdrColumnMapItem(0, FieldType.INTEGER));
                  return colMap;
                }
          
                public Object[] convertRow(UdrColumnMap rxColMap, Object[] rxRow) throws UdrException {
                  Object[] locRow = new Object[1];
                  // getKeyIdAsInt turns the key value read from the driver into the int stored in
                  // field "id".
                  locRow[0] = UdrFactory.getKeyIdAsInt(rxRow[rxColMap.get("Uzid").getColumnNumber()]);
                  return locRow;
                }
              }
              , false);
      // A null struct from the factory becomes a UdrException, so a caller gets either an int or
      // an exception.
      if (uzid == null ) throw new UdrException("TPcmUzytkownik.minUzid() -  Brak aktywnych u\u0139\u013dytkownik\u0102\u0142w w bazie" );
      return uzid.getFieldIntegerValue("id");
    } finally {
        if (czyZamknacDb) dbRes.release();
    }
  }

  /**Odczyt operatora o podanym id (null, gdy brak)
   *
   * @param uzId
   * @param dbRes
   * @param czyZamknacDb
   * @return
   * @throws ESqlDbException
   */
    public static  UdrStruct readOperator(int uzId, ISqlDbResource dbRes, boolean czyZamknacDb)
          throws ESqlDbException {

    try {
            String sql = "select * from uzytkownik where uzid = ?";
            ArrayList uzList = TSqlDbFactory.createEmptyParamList();
            uzList.add(TSqlDbFactory.createParam(1, uzId));
       // Returns null when no row matches uzId; false leaves the release to the finally block
       // below.
       return TSqlDbFactory.readStructOrNullWithRowConv(dbRes,sql,uzList,
               new TUzytkownikRowConverter(), false);
    } finally {
        if (czyZamknacDb) dbRes.release();
    }
  }

  /**
   * Builds one 16-slot struct per user from the rows of readOperatorWithRights: user columns come
   * from the group's first row, and the Rodzaj slot holds a role code computed from all of the
   * group's rights.
   */
  private static class TUzytkownikUdrVerticalConverter implements UdrVerticalConverter {

    /**
     * Kept so the GUID of each user can be read on the same resource while the iterator is still
     * open.
     */
    private ISqlDbResource dbRes = null;
    /**
     * When true, HasloExt receives the password decoded from Identyfikator and Haslo.
     */
    private boolean czyHasloOtwarte = false;

        private TUzytkownikUdrVerticalConverter(ISqlDbResource dbRes, boolean czyHasloOtwarte) {
            this.dbRes = dbRes;
            this.czyHasloOtwarte = czyHasloOtwarte;
        }

        /**
         * Slot indexes here must match the locRow indexes in convertRowList, Uzid at 0 through
         * Kierowca at 15, with Rodzaj at 9 and HasloExt at 10 carrying derived values instead of
         * raw columns.
         */
        public UdrColumnMap convertColumnMap(UdrColumnMap rxColMap) {
      UdrColumnMap colMap = UdrFactory.createColumnMap();
      int col = 0;
      colMap.put("Uzid", new TUdrColumnMapItem(col++, FieldType.INTEGER));
      colMap.put("Identyfikator", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("Haslo", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("Nazwisko", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("Aktywny", new TUdrColumnMapItem(col++, FieldType.INTEGER));
      colMap.put("NrKasjera", new TUdrColumnMapItem(col++, FieldType.INTEGER));
      colMap.put("Rola", new TUdrColumnMapItem(col++, FieldType.INTEGER));
      colMap.put("KodKasjera", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("NrSzuflady", new TUdrColumnMapItem(col++, FieldType.INTEGER));
      colMap.put("Rodzaj", new TUdrColumnMapItem(col++, FieldType.INTEGER));
            colMap.put("HasloExt", new TUdrColumnMapItem(col++, FieldType.STRING));
            colMap.put("GUID", new TUdrColumnMapItem(col++, FieldType.STRING));
            colMap.put("Jezyk", new TUdrColumnMapItem(col++, FieldType.STRING));
            colMap.put("IdentPrepaid", new TUdrColumnMapItem(col++, FieldType.STRING));
            colMap.put("HasloPrepaid", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("Kierowca", new TUdrColumnMapItem(col++, FieldType.INTEGER));
      return colMap;
    }

    /**
     * Returns true only when the current row's Uzid differs from the previous row's; both go
     * through getKeyIdAsInt so they compare as ints.
     */
    public boolean isNewRow(UdrColumnMap rxColMap, Object[] rxRow, Object[] prevRxRow) {
      UdrColumnMapItem uzId = rxColMap.get("Uzid");
      int uzIdCol = uzId.getColumnNumber();
      if (UdrFactory.getKeyIdAsInt(rxRow[uzIdCol]) != UdrFactory.getKeyIdAsInt(prevRxRow[uzIdCol]) ) {
        return true;
      }
      return false;
    }

    public Object[] convertRowList(UdrColumnMap rxColMap, ArrayList<Object[]> rxRowList) throws UdrException {
      // Size 16 matches the column map; slots 0–8 copy the user columns of the group's first row.
      Object[] locRow = new Object[16];
      int uzId = UdrFactory.getKeyIdAsInt(rxRowList.get(0)[rxColMap.get("Uzid").getColumnNumber()]);
      String identyfikator = (String) rxRowList.get(0)[rxColMap.get("Identyfikator").getColumnNumber()];
      String haslo = (String) rxRowList.get(0)[rxColMap.get("Haslo").getColumnNumber()];
      locRow[0] = uzId;
      locRow[1] = identyfikator;
            locRow[2] = haslo;
            locRow[3] = rxRowList.get(0)[rxColMap.get("Nazwisko").getColumnNumber()];

            locRow[4] = rxRowList.get(0)[rxColMap.get("Aktywny").getColumnNumber()];
            locRow[5] = rxRowList.get(0)[rxColMap.get("NrKasjera").getColumnNumber()];
            locRow[6] = rxRowList.get(0)[rxColMap.get("Rola").getColumnNumber()];

            locRow[7] = rxRowList.get(0)[rxColMap.get("KodKasjera").getColumnNumber()];
            locRow[8] = rxRowList.get(0)[rxColMap.get("NrSzuflady").getColumnNumber()];
            // The role code defaults to 0 and is changed below only for a user with right 57, so a
            // user holding only 58 or 59 keeps 0.
            locRow[9] = 0;
            locRow[10] = null;
            // decodeUserPassword may throw anything; every Throwable is wrapped in a UdrException
            // so iteration fails with the converter's own exception type.
            if (czyHasloOtwarte) {
                try {
                    locRow[10] = TPcm72Connection.decodeUserPassword(identyfikator, haslo);
                } catch (Throwable ex) {
                    throw new UdrException(ex.getMessage(), ex);
                }
            }
      int i;
      boolean czyJestKierownik = false;
      boolean czyJestNadzorca = false;
      boolean czyJestMenadzer = false;
            // Each row of the group carries one right; the WHERE filter in readOperatorWithRights
            // means every Rodzaj here is 57, 58 or 59, so toString() is not called on a null from
            // that query.
            for (i = 0; i < rxRowList.size(); i++) {
                int typ = TTools.parseInt(rxRowList.get(i)[rxColMap.get("Rodzaj").getColumnNumber()].toString(), 0);
                switch (typ) {
                    case 57:
                        czyJestKierownik = true;
                        break;
                    case 58:
                        czyJestNadzorca = true;
                        break;
                    case 59:
                        czyJestMenadzer = true;
                        break;
                }
            }
      // The tests run from the largest set down, so 57+58+59 is not caught by a two-right case.
      // Example: rights 57 and 59 skip the first test and give 2; rights 57, 58 and 59 give 3.
      if (czyJestKierownik && czyJestNadzorca && czyJestMenadzer) {
        locRow[9] = 3; // serwis
      } else if (czyJestKierownik && czyJestMenadzer) {
        locRow[9] = 2; // menadżer
      } else if (czyJestKierownik && czyJestNadzorca) {
        locRow[9] = 1; // nadzorca
      } else if (czyJestKierownik) {
        locRow[9] = 0; // kasjer
      }
      // specyficzne role kasjera
      if (czyJestKierownik && (rxColMap.get("RolaKasjera") != null) && (rxRowList.get(0)[rxColMap.get("RolaKasjera").getColumnNumber()] != null)) {
        int rolaKasjera = TTools.parseInt(rxRowList.get(0)[rxColMap.get("RolaKasjera").getColumnNumber()].toString(), 0);
        // When the uz.* columns include RolaKasjera with a value, codes 5–8 override the role
        // derived from rights as 0–3, and any other value leaves it. Example: rights 57 and 58
        // give 1, but RolaKasjera 7 turns it into 2.
        switch (rolaKasjera) {
          case 5:
            locRow[9] = 0;
            break;
          case 6:
            locRow[9] = 1;
            break;
          case 7:
            locRow[9] = 2;
            break;
          case 8:
            locRow[9] = 3;
            break;
        }
      }
            try {
                // readSciezka runs on the same dbRes with release disabled, as the outer iterator
                // still needs the resource.
                locRow[11] = TPcmZasob.readSciezka(1061, uzId, "GUID", dbRes, false);
            } catch (ESqlDbException ex) {
                new UdrException(ex.getMessage(), ex);
            }
            // Jezyk, IdentPrepaid and HasloPrepaid are taken only when the columns exist in the
            // uz.* result and are non-null; otherwise they stay empty strings.
            locRow[12] = "";
            if (rxColMap.containsKey("Jezyk") && rxRowList.get(0)[rxColMap.get("Jezyk").getColumnNumber()] != null) {
                locRow[12] = (String) rxRowList.get(0)[rxColMap.get("Jezyk").getColumnNumber()];
            }
            locRow[13] = "";
            if (rxColMap.containsKey("IdentPrepaid") && rxRowList.get(0)[rxColMap.get("IdentPrepaid").getColumnNumber()] != null) {
                locRow[13] = (String) rxRowList.get(0)[rxColMap.get("IdentPrepaid").getColumnNumber()];
            }
            locRow[14] = "";
            if (rxColMap.containsKey("HasloPrepaid") && rxRowList.get(0)[rxColMap.get("HasloPrepaid").getColumnNumber()] != null) {
                locRow[14] = (String) rxRowList.get(0)[rxColMap.get("HasloPrepaid").getColumnNumber()];
            }
      // Kierowca is 1 from the subquery when right 265 exists, otherwise NULL, which leaves 0
      // here.
      locRow[15] = 0;
      if (rxColMap.containsKey("Kierowca") && rxRowList.get(0)[rxColMap.get("Kierowca").getColumnNumber()] != null) {
        locRow[15] = (Integer) rxRowList.get(0)[rxColMap.get("Kierowca").getColumnNumber()];
      }
      return locRow;
    }
  }

  // zapis uprawnień operatora: usunięcie dotychczasowych i wstawienie podanych
  public static void writeUprawnienieForUzId(UdrTable uzUprawnienie, int uzId,
                                             ISqlDbResource dbRes, boolean czyZamknacDb)
          throws ESqlDbException, UdrException {
    // Deletes every Uprawnienie row of uzId first and then inserts one row per struct in
    // uzUprawnienie, so the user ends up with the given rights only; an empty table clears them
    // all.
    ArrayList<ISqlDbStatementBaseParam> pBaseList;
    pBaseList = TSqlDbNamedFactory.createEmptyParamList();
    pBaseList.add(TSqlDbNamedFactory.createParam("UzId", uzId));
    TSqlDbNamedFactory.write(dbRes, getDeleteAllUprawnienie(), pBaseList, "", false);
    // Each element must be a UdrStruct with an integer Rodzaj field; a fresh parameter list is
    // built per row because each insert binds its own named values.
    for (int i = 0; i < uzUprawnienie.getCount(); i++) {
      UdrStruct uprawnienie = (UdrStruct) uzUprawnienie.getValue(i);
      pBaseList = TSqlDbNamedFactory.createEmptyParamList();
      pBaseList.add(TSqlDbNamedFactory.createParam("UzId", uzId));
      pBaseList.add(TSqlDbNamedFactory.createParam("Rodzaj", uprawnienie.getFieldIntegerValue("Rodzaj")));
      // Jest is always written as a typed NULL.
      pBaseList.add(TSqlDbNamedFactory.createNullParam("Jest", ISqlDbStatementBaseParam.ParamType.INTEGER));
      TSqlDbNamedFactory.write(dbRes, getInsertUprawnienie(), pBaseList, "", false);
    }
    if (czyZamknacDb) dbRes.release();
  }

  /**Zwraca tekst na zapytanie wstawające uprawnienie 
   *
   * @return
   */
  private static String getInsertUprawnienie() {
    StringBuilder sql = new StringBuilder();
    // The named placeholders :UzId, :Rodzaj and :Jest must match the parameter names bound in
    // writeUprawnienieForUzId.
    sql.append("INSERT INTO Uprawnienie(UzId,Rodzaj,Jest) Values(:UzId,:Rodzaj,:Jest)");
    return sql.toString();
  }

  /**Zwraca tekst na zapytanie usuwające uprawnienia operatora
   *
   * @return
   */
  private static String getDeleteAllUprawnienie() {
    StringBuilder sql = new StringBuilder();
    // Removes every right of one user; writeUprawnienieForUzId runs it before its inserts.
    sql.append("DELETE FROM Uprawnienie where UzId=:UzId");
    return sql.toString();
  }

  /**Enum uprawnień PCM
   *
   */
    public enum TPCMUprawnienie {

        /**
         * Each constant's ordinal equals the number that ends its name, from 0 for
         * pcmuprAdministracja0 to 73 for pcmuprRolaUzytkownika173, so inserting or reordering
         * constants would break that match.
         */
        pcmuprAdministracja0,
        pcmuprKonfiguracja1,
        pcmuprDataOkresuZamknietego2,
        pcmuprNumeracjaDokumentow3,
        pcmuprSprzetIEDI4,
        pcmuprOperacjeSerwisowe5,
        pcmuprTransmisjaZKasamiIWagami6,
        pcmuprAsortymentyIKategorie7,
        pcmuprZarzadzanieWCentrali8,
        pcmuprRaportyWCentrali9,
        pcmuprRaportySklepowe10,
        pcmuprZmianyTowarow11,
        pcmuprDodawanieTowarow12,
        pcmuprCenyZakupu13,
        pcmuprZmianyKontrahentow14,
        pcmuprDodawanieKontrahentow15,
        pcmuprZmianyDokumentow16,
        pcmuprPoprawianieWOkresieOtwartym17,
        pcmuprKasjerDrukFisk18,
        pcmuprZamowienia19,
        pcmuprDokumentyZakupu20,
        pcmuprDokumentySprzedazy21,
        pcmuprDokumentyWewnetrzne22,
        pcmuprDokumentyZaplaty23,
        pcmuprWzorceReceptur24,
        pcmuprBrakBlokadPrzyPoprawie25,
        pcmuprStanyMagazynowe26,
        pcmuprPrzegladanieDrukFisk27,
        pcmuprPrzegladanieZamowien28,
        pcmuprPrzegladanieDokZakupu29,
        pcmuprPrzegladanieDokSprzedazy30,
        pcmuprPrzegladanieDokWewn31,
        pcmuprPrzegladanieDokZaplaty32,
        pcmuprPoprawianieDrukFisk33,
        pcmuprPoprawianieZamowien34,
        pcmuprPoprawianieDokZakupu35,
        pcmuprPoprawianieDokSprzedazy36,
        pcmuprPoprawianieDokWewn37,
        pcmuprPoprawianieDokZaplaty38,
        pcmuprEdycjaDokImportu39,
        pcmuprPrzegladanieDokImportu40,
        pcmuprKorzystanieZPcmSQL41,
        pcmuprKursyWalut42,
        pcmuprMarzownik43,
        pcmuprDoladowanieKarty44,
        pcmuprRozladowanieKarty45,
        pcmuprZmianaCenyNaDokSprzedazy46,
        pcmuprArchiwizacja47,
        pcmuprHarmonogramIOnline48,
        pcmuprPrzegladaniePrezentow49,
        pcmuprWystawianiePrezentow50,
        pcmuprPoprawianiePrezentow51,
        pcmuprNaliczaniePunktow52,
        pcmuprRegulySystLoj53,
        pcmuprPodgladStanuKas54,
        pcmuprPrzydzialAsortymentowDoUrzadzen55,
        pcmuprRaportySystemuLojalnosciowego56,
        pcmuprKasjerNaKasach57,
        pcmuprRolaKasjera058,
        pcmuprRolaKasjera159,
        pcmuprLogowanieWMarkecie60,
        pcmuprPrzegladanieRozliczenKasjerow61,
        pcmuprRozliczanieKasjerow62,
        pcmuprPoprawianieRozliczenKasjerow63,
        pcmuprRabatZRekiNaParagonie64,
        pcmuprHarmonogramZmianCen65,
        pcmuprHarmonogramRaportow66,
        pcmuprZmianaCenyZakupu67,
        pcmuprZmianaCenSprzedazy68,
        pcmuprPrzegladanieDokCentralnych69,
        pcmuprWystawianieDokCentralnych70,
        pcmuprPoprawianieDokCentralnych71,
        pcmuprRolaUzytkownika072,
        pcmuprRolaUzytkownika173
    }

  /**Konwerter wiersza tabeli Uzytkownik
   *
   */
  private static class TUzytkownikRowConverter implements UdrRowConverter {

    /**
     * Maps the first nine Uzytkownik columns by name to fixed indexes 0–8; other columns from
     * select * are dropped.
     */
    public UdrColumnMap convertColumnMap(UdrColumnMap rxColMap) {
      UdrColumnMap colMap = UdrFactory.createColumnMap();
      colMap.put("Uzid", new TUdrColumnMapItem(0, FieldType.INTEGER));
      colMap.put("Identyfikator", new TUdrColumnMapItem(1, FieldType.STRING));
      colMap.put("Haslo", new TUdrColumnMapItem(2, FieldType.STRING));
      colMap.put("Nazwisko", new TUdrColumnMapItem(3, FieldType.STRING));
      colMap.put("Aktywny", new TUdrColumnMapItem(4, FieldType.INTEGER));
      colMap.put("NrKasjera", new TUdrColumnMapItem(5, FieldType.INTEGER));
      colMap.put("Rola", new TUdrColumnMapItem(6, FieldType.INTEGER));
      colMap.put("KodKasjera", new TUdrColumnMapItem(7, FieldType.STRING));
      colMap.put("NrSzuflady", new TUdrColumnMapItem(8, FieldType.INTEGER));
      return colMap;
    }

    public Object[] convertRow(UdrColumnMap rxColMap, Object[] rxRow) throws UdrException {
      Object[] locRow = new Object[9];
      locRow[0] = UdrFactory.getKeyIdAsInt(rxRow[rxColMap.get("Uzid").getColumnNumber()]);
      locRow[1] = rxRow[rxColMap.get("Identyfikator").getColumnNumber()];
      locRow[2] = rxRow[rxColMap.get("Haslo").getColumnNumber()];
      locRow[3] = rxRow[rxColMap.get("Nazwisko").getColumnNumber()];
      locRow[4] = rxRow[rxColMap.get("Aktywny").getColumnNumber()];
      locRow[5] = rxRow[rxColMap.get("NrKasjera").getColumnNumber()];
      // A null Rola or NrSzuflady becomes 0 and a null KodKasjera becomes an empty string; the
      // other fields are copied as read, nulls included.
      locRow[6] = rxRow[rxColMap.get("Rola").getColumnNumber()] != null ? rxRow[rxColMap.get("Rola").getColumnNumber()] : 0;
      locRow[7] = rxRow[rxColMap.get("KodKasjera").getColumnNumber()] != null ? rxRow[rxColMap.get("KodKasjera").getColumnNumber()] : "";
      locRow[8] = rxRow[rxColMap.get("NrSzuflady").getColumnNumber()] != null ? rxRow[rxColMap.get("NrSzuflady").getColumnNumber()] : 0;
      return locRow;
    }
  }

  /**Klasa do konwersji wartości operatora
   *
   */
  private static class TUzytkownikUdrVerticalConverterForKasPar implements UdrVerticalConverter {

    /**
     * The output struct has three fields: name from Nazwisko, number from the cashier-number
     * column, and role as a text label.
     */
    public UdrColumnMap convertColumnMap(UdrColumnMap rxColMap) {
      UdrColumnMap colMap = UdrFactory.createColumnMap();
      colMap.put("name", new TUdrColumnMapItem(0, FieldType.STRING));
      colMap.put("number", new TUdrColumnMapItem(1, FieldType.INTEGER));
      colMap.put("role", new TUdrColumnMapItem(2, FieldType.STRING));
      return colMap;
    }

    /**
     * Always false, so the whole result for the one uzid forms a single struct.
     */
    public boolean isNewRow(UdrColumnMap rxColMap, Object[] rxRow, Object[] prevRxRow) {
      return false;
    }

    public Object[] convertRowList(UdrColumnMap rxColMap, ArrayList<Object[]> rxRowList) throws UdrException {
      Object[] locRow = new Object[3];
      locRow[0] = rxRowList.get(0)[rxColMap.get("Nazwisko").getColumnNumber()];
      locRow[1] = rxRowList.get(0)[rxColMap.get("nrkasjera").getColumnNumber()];
      boolean czyKierownik =false;
      boolean czyNadzorca=false;
      boolean czyMenadzer=false;
      for (int i = 0; i < rxRowList.size(); i++) {
        // A null rodzaj from the outer join is read as non-numeric text, so parseInt gives the
        // default 0.
        int uprz=TTools.parseInt(String.valueOf(rxRowList.get(i)[rxColMap.get("Rodzaj").getColumnNumber()]), 0);
        switch ( uprz ){
          case 57:
              czyKierownik=true;
            break;
          case 58:
              czyNadzorca=true;
            break;
          case 59:
              czyMenadzer=true;
            break;
        }
      }
      // Same precedence as the numeric codes of TUzytkownikUdrVerticalConverter: all three rights
      // give SERWIS, 57 with 59 MENADŻER, 57 with 58 NADZÓR, 57 alone KASJER; anything without 57,
      // no rights included, gives INNY.
      if (czyKierownik && czyNadzorca && czyMenadzer) {
            locRow[2] = "SERWIS";
      } else if (czyKierownik && czyMenadzer){
          locRow[2] = "MENADŻER";
      } else if (czyKierownik && czyNadzorca){
          locRow[2] = "NADZÓR";
      } else {
          if (czyKierownik) locRow[2] = "KASJER"; else locRow[2] = "INNY";
      }
      return locRow;
    }
  }

  /**Zapis "Uzytkownik" jako insert lub update
   *
   * @param createNew
   * @return
   */
  private static String saveUzytkownik(boolean createNew) {
    StringBuilder sql = new StringBuilder();
    // Placeholders here must match the names writeUzytkownik puts into its parameter list; the
    // insert lists no UzId column, while the update is keyed by :UzId.
    if (createNew) {
      sql.append("INSERT INTO Uzytkownik");
      sql.append("(Identyfikator,Haslo,Nazwisko,Aktywny,NrKasjera,Rola,KodKasjera,NrSzuflady)");
    sql.append(" VALUES");
      sql.append("(:Identyfikator,:Haslo,:Nazwisko,:Aktywny,:NrKasjera,:Rola,:KodKasjera,:NrSzuflady)");
    } else {
      sql.append("UPDATE Uzytkownik SET");
      sql.append(" Identyfikator=:Identyfikator, Haslo=:Haslo, Nazwisko=:Nazwisko, Aktywny=:Aktywny,");
      sql.append(" NrKasjera=:NrKasjera, Rola=:Rola, KodKasjera=:KodKasjera, NrSzuflady=:NrSzuflady");
      sql.append(" WHERE UzId=:UzId");
    }
    return sql.toString();
  }

    /**Zapisuje użytkownika 
     *
     * @param operatorUdr
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static int writeUzytkownik(UdrStruct operatorUdr, ISqlDbResource dbRes,
            String providerInstanceId, boolean czyZamknacDb)
            throws UdrException, ESqlDbException {
        ArrayList<ISqlDbStatementBaseParam> pBaseList = TSqlDbNamedFactory.createEmptyParamList();

        // A UzId field in operatorUdr selects an UPDATE of that row; without it a new row is
        // inserted.
        boolean createNew = true;
        if (operatorUdr.hasField("UzId")) {
            createNew = false;
            pBaseList.add(TSqlDbNamedFactory.createParam("UzId", operatorUdr.getFieldIntegerValue("UzId")));
    }
        // Identyfikator, Haslo, Nazwisko, Aktywny and NrKasjera are read unconditionally, so
        // operatorUdr must carry them on both paths.
        pBaseList.add(TSqlDbNamedFactory.createParam("Identyfikator", operatorUdr.getFieldStringValue("Identyfikator")));
        pBaseList.add(TSqlDbNamedFactory.createParam("Haslo", operatorUdr.getFieldStringValue("Haslo")));
        pBaseList.add(TSqlDbNamedFactory.createParam("Nazwisko", operatorUdr.getFieldStringValue("Nazwisko")));
        pBaseList.add(TSqlDbNamedFactory.createParam("Aktywny", operatorUdr.getFieldIntegerValue("Aktywny")));
        pBaseList.add(TSqlDbNamedFactory.createParam("NrKasjera", operatorUdr.getFieldIntegerValue("NrKasjera")));
        // Rola, KodKasjera and NrSzuflady are optional: a missing field is bound as a typed NULL,
        // so every placeholder in either statement still has a value.
        if (operatorUdr.hasField("Rola")) {
            pBaseList.add(TSqlDbNamedFactory.createParam("Rola", operatorUdr.getFieldIntegerValue("Rola")));
        } else {
            pBaseList.add(TSqlDbNamedFactory.createNullParam("Rola", ParamType.INTEGER));
      }
        if (operatorUdr.hasField("KodKasjera")) {
            pBaseList.add(TSqlDbNamedFactory.createParam("KodKasjera", operatorUdr.getFieldStringValue("KodKasjera")));
        } else {
            pBaseList.add(TSqlDbNamedFactory.createNullParam("KodKasjera", ParamType.STRING));
      }
        if (operatorUdr.hasField("NrSzuflady")) {
            pBaseList.add(TSqlDbNamedFactory.createParam("NrSzuflady", operatorUdr.getFieldIntegerValue("NrSzuflady")));
        } else {
            pBaseList.add(TSqlDbNamedFactory.createNullParam("NrSzuflady", ParamType.INTEGER));
    }
        if (createNew) {
            // The insert passes providerInstanceId to write and returns write's result;
            // writeOrUpdateUzytkownik uses the same kind of result as the new user's id.
            return TSqlDbNamedFactory.write(dbRes, saveUzytkownik(true), pBaseList, providerInstanceId, czyZamknacDb);
        } else {
            // The update passes an empty providerInstanceId and returns the UzId it was given.
            TSqlDbNamedFactory.write(dbRes, saveUzytkownik(false), pBaseList, "", czyZamknacDb);
            return operatorUdr.getFieldIntegerValue("UzId");
        }
    }

    /** Pobiera największy nr kasjera wśród operatorów z uprawnieniem 57 (bez sprawdzenia czy jest aktywny)
     *
     * @param dbRes
     * @param czyZamknacDb
     * @return największy nr kasjera lub -1
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static int getMaxNrKasjera(ISqlDbResource dbRes, boolean czyZamknacDb)
            throws ESqlDbException, UdrException {
        // The condition up.Rodzaj = 57 drops users without right 57 even though the join is outer,
        // so only users holding right 57 count.
        String sql = "SELECT MAX(uz.NrKasjera) AS MaxKasjerNr FROM Uzytkownik uz LEFT OUTER JOIN Uprawnienie up ON (uz.UzId = up.UzId) WHERE up.Rodzaj = 57";
        ArrayList<ISqlDbStatementBaseParam> pBaseList = TSqlDbNamedFactory.createEmptyParamList();
        // The struct is read back by the column alias MaxKasjerNr.
        UdrStruct strMaxKas = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, pBaseList, null, czyZamknacDb);
        if ((strMaxKas != null) && strMaxKas.hasField("MaxKasjerNr")) {
            Integer maxKasjerNr = strMaxKas.getFieldIntegerValue("MaxKasjerNr");
            // MAX over no rows is NULL, so with no such user the result is -1, as it is when no
            // struct or field comes back.
            if (maxKasjerNr == null) {
                maxKasjerNr = -1;
            }
            return maxKasjerNr;
        }
        return -1;
    }

  /**Dezaktywuje użytkownika (Aktywny = 0)
   *
   * @param idUzytkownika
   */
  public static void deleteUzytkownik(ISqlDbResource dbRes, boolean czyZamknacDb,
                                      Integer idUzytkownika) throws ESqlDbException {
    try {
      // Deactivates instead of deleting: the row and its Uprawnienie rows stay and only Aktywny
      // becomes 0, which makes minUzid skip the user.
      String sql = "UPDATE Uzytkownik SET Aktywny = 0 WHERE UzId=:uzId";
      ArrayList<ISqlDbStatementBaseParam> pBaseList = TSqlDbNamedFactory.createEmptyParamList();
      pBaseList.add(TSqlDbNamedFactory.createParam("uzId", idUzytkownika));
      TSqlDbNamedFactory.write(dbRes, sql, pBaseList, "", false);
    } finally {
      if (czyZamknacDb) dbRes.release();
    }
  }

  /** Sprawdza czy dany uzytkownik posiada wcześniej wybrane uprawnienie.
   *
   * @param uzId
   * @param uprawnienie
   * @param dbRes
   * @param czyZamknacDb
   * @return
   * @throws ESqlDbException
   * @throws UdrException
   */
  public static boolean czyPosiadaUprawnienie(int uzId, int uprawnienie,
                                              ISqlDbResource dbRes, boolean czyZamknacDb)
                                              throws ESqlDbException, UdrException {
    try {
      // COUNT(*) returns one row, so the result is true only when at least one Uprawnienie row
      // matches both uzId and rodzaj; a missing or null Licznik still gives false.
      String sql = "SELECT COUNT(*) AS Licznik FROM Uprawnienie WHERE UzId = :uzId AND Rodzaj = :rodzaj";
      ArrayList<ISqlDbStatementBaseParam> pBaseList = TSqlDbNamedFactory.createEmptyParamList();
      pBaseList.add(TSqlDbNamedFactory.createParam("uzId", uzId));
      pBaseList.add(TSqlDbNamedFactory.createParam("rodzaj", uprawnienie));
      UdrStruct strUprawnienie = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, pBaseList, null, czyZamknacDb);
      if ((strUprawnienie != null) && strUprawnienie.hasField("Licznik") &&
          (strUprawnienie.getFieldIntegerValue("Licznik") != null)) {
        return (strUprawnienie.getFieldIntegerValue("Licznik") > 0);
      } else {
        return false;
      }
    } finally {
      if (czyZamknacDb) dbRes.release();
    }
  }

    /**Zapis nowego lub aktualizacja istniejącego użytkownika wraz z jego uprawnieniami
     *
     * @param operatorUdr
     * @param uprawnienieOperatora
     * @param dbRes
     * @param czyZamknacDb
     * @param czyRolaKasjera
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static int writeOrUpdateUzytkownik(UdrStruct operatorUdr, List<Integer> uprawnienieOperatora,
    ISqlDbResource dbRes, String providerInstanceId,
    boolean czyRolaKasjera, boolean czyZamknacDb)
            throws UdrException, ESqlDbException {
        try {
      int uzId = -1;
      String sql = "";
            ArrayList<ISqlDbStatementBaseParam> pBaseList = TSqlDbNamedFactory.createEmptyParamList();
      // On the update path only fields present in operatorUdr join the SET list, each followed by
      // a comma, so absent fields keep their stored values.
      if (operatorUdr.hasField("UzId")) {             // UPDATE
        sql = "UPDATE Uzytkownik SET";
        if (operatorUdr.hasField("Identyfikator")) {
          sql += " Identyfikator = :identyfikator,";
          pBaseList.add(TSqlDbNamedFactory.createParam("identyfikator", operatorUdr.getFieldStringValue("Identyfikator")));
        }
        if (operatorUdr.hasField("Haslo")) {
          sql += " Haslo = :haslo,";
          pBaseList.add(TSqlDbNamedFactory.createParam("haslo", operatorUdr.getFieldStringValue("Haslo")));
        }
        if (operatorUdr.hasField("Nazwisko")) {
          sql += " Nazwisko = :nazwisko,";
          pBaseList.add(TSqlDbNamedFactory.createParam("nazwisko", operatorUdr.getFieldStringValue("Nazwisko")));
        }
        if (operatorUdr.hasField("Aktywny")) {
          sql += " Aktywny = :aktywny,";
          pBaseList.add(TSqlDbNamedFactory.createParam("aktywny", operatorUdr.getFieldIntegerValue("Aktywny")));
        }
        if (operatorUdr.hasField("NrKasjera")) {
          sql += " NrKasjera = :nrKasjera,";
          pBaseList.add(TSqlDbNamedFactory.createParam("nrKasjera", operatorUdr.getFieldIntegerValue("NrKasjera")));
        }
        if (operatorUdr.hasField("Rola")) {
          sql += " Rola = :rola,";
          pBaseList.add(TSqlDbNamedFactory.createParam("rola", operatorUdr.getFieldIntegerValue("Rola")));
        }
        if (operatorUdr.hasField("KodKasjera")) {
          sql += " KodKasjera = :kodKasjera,";
          pBaseList.add(TSqlDbNamedFactory.createParam("kodKasjera", operatorUdr.getFieldStringValue("KodKasjera")));
        }
        if (operatorUdr.hasField("NrSzuflady")) {
          sql += " NrSzuflady = :nrSzuflady,";
          pBaseList.add(TSqlDbNamedFactory.createParam("nrSzuflady", operatorUdr.getFieldIntegerValue("NrSzuflady")));
        }
        // A trailing comma means at least one field was added; it is cut before the WHERE clause.
        // Example: with only Nazwisko and Aktywny the text becomes UPDATE Uzytkownik SET Nazwisko
        // = :nazwisko, Aktywny = :aktywny WHERE UzId = :uzId. With no field besides UzId the text
        // ends in SET and no update runs.
        if (sql.endsWith(",")) {
                    sql = sql.substring(0, sql.length() - 1);
                    sql = sql + " WHERE UzId = :uzId";
          pBaseList.add(TSqlDbNamedFactory.createParam("uzId", operatorUdr.getFieldIntegerValue("UzId")));
                    TSqlDbNamedFactory.write(dbRes, sql, pBaseList, "", false);
        }
        // uzId is set even when no update ran, so the rights below are still written for that
        // user.
        uzId = operatorUdr.getFieldIntegerValue("UzId");
      } else {                                      // INSERT
        // czyRolaKasjera picks the insert variant that also fills RolaKasjera; Identyfikator,
        // Haslo and Nazwisko are read unconditionally and must be present.
        sql = (!czyRolaKasjera ?
              "INSERT INTO Uzytkownik(Identyfikator, Haslo, Nazwisko, Aktywny, NrKasjera, Rola, KodKasjera, NrSzuflady) " +
              "VALUES (:identyfikator, :haslo, :nazwisko, :aktywny, :nrKasjera, :rola, :kodKasjera, :nrSzuflady)" :
              "INSERT INTO Uzytkownik(Identyfikator, Haslo, Nazwisko, Aktywny, NrKasjera, Rola, KodKasjera, NrSzuflady, RolaKasjera) " +
              "VALUES (:identyfikator, :haslo, :nazwisko, :aktywny, :nrKasjera, :rola, :kodKasjera, :nrSzuflady,:rolaKasjera)");
        pBaseList.add(TSqlDbNamedFactory.createParam("identyfikator", operatorUdr.getFieldStringValue("Identyfikator")));
        pBaseList.add(TSqlDbNamedFactory.createParam("haslo", operatorUdr.getFieldStringValue("Haslo")));
        pBaseList.add(TSqlDbNamedFactory.createParam("nazwisko", operatorUdr.getFieldStringValue("Nazwisko")));
        // Defaults for absent fields are Aktywny 1, NrKasjera 1 and KodKasjera an empty string,
        // with Rola and NrSzuflady NULL; writeUzytkownik instead binds a missing KodKasjera as
        // NULL.
        if (operatorUdr.hasField("Aktywny")) pBaseList.add(TSqlDbNamedFactory.createParam("aktywny", operatorUdr.getFieldIntegerValue("Aktywny")));
            else pBaseList.add(TSqlDbNamedFactory.createParam("aktywny", new Integer(1)));
        if (operatorUdr.hasField("NrKasjera")) pBaseList.add(TSqlDbNamedFactory.createParam("nrKasjera", operatorUdr.getFieldIntegerValue("NrKasjera")));
            else pBaseList.add(TSqlDbNamedFactory.createParam("nrKasjera", new Integer(1)));
        if (operatorUdr.hasField("Rola")) pBaseList.add(TSqlDbNamedFactory.createParam("rola", operatorUdr.getFieldIntegerValue("Rola")));
            else pBaseList.add(TSqlDbNamedFactory.createNullParam("rola", ISqlDbStatementBaseParam.ParamType.INTEGER));
        if (operatorUdr.hasField("KodKasjera")) pBaseList.add(TSqlDbNamedFactory.createParam("kodKasjera", operatorUdr.getFieldStringValue("KodKasjera")));
            else pBaseList.add(TSqlDbNamedFactory.createParam("kodKasjera", ""));
        if (operatorUdr.hasField("NrSzuflady")) pBaseList.add(TSqlDbNamedFactory.createParam("nrSzuflady", operatorUdr.getFieldIntegerValue("NrSzuflady")));
            else pBaseList.add(TSqlDbNamedFactory.createNullParam("nrSzuflady", ISqlDbStatementBaseParam.ParamType.INTEGER));
        // With czyRolaKasjera set, operatorUdr must also carry a RolaKasjera field.
        if (czyRolaKasjera) pBaseList.add(TSqlDbNamedFactory.createParam("RolaKasjera", operatorUdr.getFieldIntegerValue("RolaKasjera")));
                // The result of the insert, given providerInstanceId, becomes uzId for the rights
                // written below.
                uzId = TSqlDbNamedFactory.write(dbRes, sql, pBaseList, providerInstanceId, false);
            }
            // A null list leaves the user's rights untouched; an empty list still runs the delete
            // in writeUprawnienieForUzId and so removes them all. Each Integer becomes a struct
            // with one Rodzaj field, the shape that method reads.
            if (uprawnienieOperatora != null) {
                TBaseUdrTable uzUprawnienie = new TBaseUdrTable(FieldType.STRUCT);
                for (Integer rodzaj : uprawnienieOperatora) {
                    TBasicUdrStruct upr = new TBasicUdrStruct();
                    upr.addIntegerValue("Rodzaj", rodzaj);
                    uzUprawnienie.addElement(upr);
                }
        // false keeps dbRes open, leaving the release to this method's finally block.
        writeUprawnienieForUzId(uzUprawnienie, uzId, dbRes, false);
            }
      return uzId;
        } finally {
            if (czyZamknacDb) dbRes.release();
        }
    }

  public static int readOperaotrByIdentifier(String identifier, ISqlDbResource dbRes, boolean czyZamknacDb) throws ESqlDbException {
    try {
      int operatorId = -1;
      try {
        // MIN(UzId) picks the smallest id among users sharing this Identyfikator.
        String sql = "SELECT MIN(UzId) as uzid FROM Uzytkownik where Identyfikator = :id";
        UdrClosableIterator operatorUDRCI = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql,
                                              TSqlDbNamedFactory.createOneStringParamList("id", identifier),
                                              TSqlDbNamedFactory.createOneIntUdrRowConverter("uzid", "uzid"), false);
        // The loop stops once operatorId is no longer -1, so -1 comes back when no row is
        // returned.
        while (operatorUDRCI.next() && (operatorId == -1)) {
          operatorId = operatorUDRCI.getCurrentValue().getFieldIntegerValue("uzid");
        }
        operatorUDRCI.close();
      } catch (UdrException ex) {
        // A UdrException from reading is rethrown as ESqlDbException with a context message,
        // matching the method's declared exception.
        throw new ESqlDbException("Odczyt id użytkownika na podstawie tekstowego identyfikatora", ex);
      }
      return operatorId;
    } finally {
      if (czyZamknacDb) dbRes.release();
    }
  }

  /**
   * Builds one 17-field struct per user for readUzytkownikAll, with English field names and
   * several fields filled with fixed values instead of columns.
   */
  private static class TUzytkownikAllUdrVertConverter implements UdrVerticalConverter {

    /**
     * Turns integer Uzid values into OperatorId identifiers; one factory is created per converter
     * and serves every row of the iteration.
     */
    private IUdrIdFactory locIdFactory = null;

    public TUzytkownikAllUdrVertConverter() {
      locIdFactory = TUdrIdFactory.createIdFactory();
    }

    /**
     * Index order is the contract with convertRowList, OperatorId at 0 through RoleTypeTab at 16.
     */
    public UdrColumnMap convertColumnMap(UdrColumnMap rxColMap) {
      UdrColumnMap colMap = UdrFactory.createColumnMap();
      int col = 0;
      colMap.put("OperatorId", new TUdrColumnMapItem(col++, FieldType.IDENTIFIER));
      colMap.put("Identifier", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("Name", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("FamilyName", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("Description", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("EncodedPassword", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("RoleKey", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("IsDeleted", new TUdrColumnMapItem(col++, FieldType.BOOLEAN));
      colMap.put("IsReadOnly", new TUdrColumnMapItem(col++, FieldType.BOOLEAN));
      colMap.put("CashierNumber", new TUdrColumnMapItem(col++, FieldType.INTEGER));
      colMap.put("IdCardCode", new TUdrColumnMapItem(col++, FieldType.STRING));

      colMap.put("IsOffline", new TUdrColumnMapItem(col++, FieldType.BOOLEAN));
      colMap.put("PosId", new TUdrColumnMapItem(col++, FieldType.IDENTIFIER));
      colMap.put("PrepaidUser", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("PrepaidPassword", new TUdrColumnMapItem(col++, FieldType.STRING));

      colMap.put("RoleName", new TUdrColumnMapItem(col++, FieldType.STRING));
      colMap.put("RoleTypeTab", new TUdrColumnMapItem(col++, FieldType.TABLE));
      return colMap;
    }

    /**
     * As in TUzytkownikUdrVerticalConverter, true only when Uzid changes from the previous row.
     */
    public boolean isNewRow(UdrColumnMap rxColMap, Object[] rxRow, Object[] prevRxRow) {
      UdrColumnMapItem uzId = rxColMap.get("Uzid");
      int uzIdCol = uzId.getColumnNumber();
      if (UdrFactory.getKeyIdAsInt(rxRow[uzIdCol]) != UdrFactory.getKeyIdAsInt(prevRxRow[uzIdCol]) ) {
        return true;
      }
      return false;
    }

    public Object[] convertRowList(UdrColumnMap rxColMap, ArrayList<Object[]> rxRowList) throws UdrException {
      // User columns come from the group's first row; Name, Description and the prepaid fields are
      // set to empty strings, IsReadOnly and IsOffline to false, and PosId to a null identifier.
      Object[] locRow = new Object[17];
      Boolean roleOperator = false;
      locRow[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rxRowList.get(0)[rxColMap.get("Uzid").getColumnNumber()]));
      locRow[1] = rxRowList.get(0)[rxColMap.get("Identyfikator").getColumnNumber()];
      locRow[2] = new String("");
      locRow[3] = rxRowList.get(0)[rxColMap.get("Nazwisko").getColumnNumber()];
      locRow[4] = new String("");
      locRow[5] = rxRowList.get(0)[rxColMap.get("Haslo").getColumnNumber()];
      locRow[9] = (Integer) rxRowList.get(0)[rxColMap.get("NrKasjera").getColumnNumber()];
      // IsDeleted is the inverse of Aktywny: 0 gives true, any other value false.
      locRow[7] = ((Integer) rxRowList.get(0)[rxColMap.get("Aktywny").getColumnNumber()]).intValue() == 0 ? new Boolean(true) : new Boolean(false);
      locRow[8] = new Boolean(false);
      TBaseUdrTable uprawnienia = new TBaseUdrTable(FieldType.INTEGER);
      // Every Rodzaj of the group goes into RoleTypeTab in row order; a null Rodzaj is skipped by
      // the 60 test but still added. Example: rows with Rodzaj 57 and 60 give RoleTypeTab [57, 60]
      // and RoleKey OPERATOR.
      for (int i = 0; i < rxRowList.size(); i++) {
        if (rxRowList.get(i)[rxColMap.get("Rodzaj").getColumnNumber()] != null) {
          if (((Integer)rxRowList.get(i)[rxColMap.get("Rodzaj").getColumnNumber()]).intValue() == 60) {
            roleOperator = true;
          }
        }
        uprawnienia.addElement((Integer) rxRowList.get(i)[rxColMap.get("Rodzaj").getColumnNumber()]);
      }
      // Right 60 alone decides the role: with it the key is OPERATOR and the name Użytkownik,
      // without it NONE and Brak uprawnień.
      if (roleOperator) {
        locRow[6] = "OPERATOR";
        locRow[15] = "Użytkownik";
      } else {
        locRow[6] = "NONE";
        locRow[15] = "Brak uprawnień";
      }
      Object kodKasjera = rxRowList.get(0)[rxColMap.get("KodKasjera").getColumnNumber()];
      // A null KodKasjera becomes an empty IdCardCode.
      locRow[10] = (kodKasjera == null) ? new String("") : (String)kodKasjera;
      locRow[11] = new Boolean(false);
      locRow[12] = UdrFactory.createNullIdentifier();
      locRow[13] = "";
      locRow[14] = "";
      locRow[16] = uprawnienia;
      return locRow;
    }
  }

}
