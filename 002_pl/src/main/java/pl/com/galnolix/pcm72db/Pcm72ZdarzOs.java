/*
 * Maps rows of the ZdarzOs table, keyed by KontrId and Kiedy, onto the field map inherited from
 * SqlDbTable, with typed getters and setters over that map. sprawdzWersjeBazy probes the schema
 * and sets two static flags shared by every instance. Whether the optional DodPar field exists
 * depends on the second flag at the moment an object is built, so the probe must run before
 * objects are constructed or loaded. wczytaj reads one row by its key, and store either updates an
 * existing row or inserts a new one.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashSet;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72ZdarzOs extends SqlDbTable implements Cloneable
{
  public final static int zdosaDodanieOsobyFizycznej = 81;
  public final static int zdosaZmianaZFirmyNaOsobeFizyczna = 82;
  public final static int zdosaZmianaZOsobyFizycznejNaFirme = 83;
  public final static int zdosaPowiazanieZTypemOsobyFizycznej = 84;
  public final static int zdosaOdwiazanieOdTypuOsobyFizycznej = 85;

  public final static int zdosaDecyzjaOZgodzie = 101;
  public final static int zdosaAutoWycofZgodyNieaktualnej = 102;

  public final static int zdosaCzyszczenie = 111;
  public final static int zdosaAutoWycofZgodyPrzyZapominaniu = 112;
  public final static int zdosaZapominanieOsobyFizycznej = 113;

  /**
   * Both flags start false and stay false until sprawdzWersjeBazy succeeds; they are process-wide,
   * not per object.
   */
  private static boolean locIsExistsTable = false;
  private static boolean locIsFieldDodPar = false;
  
  public static boolean isExistsTable() { return locIsExistsTable; }

  /**
   * Key columns: they form the WHERE part of the generated update and are handed to the insert
   * builder.
   */
  private static String[] idFlds = {"KontrId", "Kiedy"};
  private static String[] getdatetab = {"Zmiana"};
  private static String tblName = "ZdarzOs";

  public static void sprawdzWersjeBazy(ISqlDbResource aResource, boolean aRelease)
  {
    try
    {
      locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, aResource, false);
      // The lookup below is a case-sensitive HashSet match on "dodpar", so it only succeeds if the
      // returned names are lowercase.
      HashSet<String> lc = TSqlDbNamedFactory.readColumnListForTable(aResource, tblName, false);
      String dodPar = "dodpar";
      if (lc.contains(dodPar))
      {
        // The flag is only ever raised here, never cleared, so a later probe cannot turn DodPar
        // support off again.
        locIsFieldDodPar = true;
      }
    }
    catch (ESqlDbException ex)
    {
      // Schema errors are printed and swallowed; the flags keep whatever values they had, so
      // callers get no exception.
      ex.printStackTrace();
    }
    finally
    {
      if (aRelease)
      {
        aResource.release();
      }
    }
  }

  /** Tworzy now¹ pust¹ strukturê danych. Po utworzeniu obiektu nale¿y przypisaæ do niego pola i
   * utrwaliæ strukturê w bazie danych poprzez metodê insert.
   */
  public Pcm72ZdarzOs()
  {
    updateStructure(new TBasicUdrStruct());
  }

  /** Tworzy nowy obiekt struktury danych na podstawie modelu
   * @param aStruct dane dla nowego sk³adnika listy
   */
  public Pcm72ZdarzOs(UdrStruct aStruct)
  {
    updateStructure(aStruct);
  }

  public void setKontrId(Integer KontrId) {
    setInteger("KontrId", KontrId);
  }

  public Integer getKontrId() {
    return getInteger("KontrId");
  }

  public void setKiedy(String Kiedy) {
    setString("Kiedy", Kiedy);
  }

  public String getKiedy() {
    return getString("Kiedy");
  }

  public void setAkcja(Integer Akcja) {
    setInteger("Akcja", Akcja);
  }

  public Integer getAkcja() {
    return getInteger("Akcja");
  }

  public void setTypOsId(Integer TypOsId) {
    setInteger("TypOsId", TypOsId);
  }

  public Integer getTypOsId() {
    return getInteger("TypOsId");
  }

  public void setZgId(Integer ZgId) {
    setInteger("ZgId", ZgId);
  }

  public Integer getZgId() {
    return getInteger("ZgId");
  }

  public void setNowyStatus(Integer NowyStatus) {
    setInteger("NowyStatus", NowyStatus);
  }

  public Integer getNowyStatus() {
    return getInteger("NowyStatus");
  }

  public void setWersja(String Wersja) {
    setString("Wersja", Wersja);
  }

  public String getWersja() {
    return getString("Wersja");
  }

  public IDateTime getZmiana() {
    return getDateTime("Zmiana");
  }

  public void setZmiana(IDateTime Zmiana) {
    setDateTime("Zmiana", Zmiana);
  }

  public String getDodPar(){
    // Without the column this returns null even if the map was filled some other way, and
    // setDodPar silently does nothing.
    if (!locIsFieldDodPar){
      return null;
    }else{
      return getString("DodPar");
    }
  }

  public void setDodPar(String DodPar) {
    if (!locIsFieldDodPar)
      return;

    setString("DodPar", DodPar);
  }

  /** Inicjuje struktur
   * @param aStruct - dane do pól nowego obiektu
   */
  private void updateStructure(UdrStruct aStruct)
  {
    // Rebuilds the map from scratch, so fields not listed below are dropped from the source
    // struct.
    elements = new HashMap();

    putInteger("KontrId", aStruct);
    putString("Kiedy", aStruct);
    putInteger("Akcja", aStruct);
    putInteger("TypOsId", aStruct);
    putInteger("ZgId", aStruct);
    putInteger("NowyStatus", aStruct);
    putString("Wersja", aStruct);
    putDateTime("Zmiana", aStruct);
    // Objects built before sprawdzWersjeBazy has found the column never get a DodPar entry.
    if (locIsFieldDodPar)
      putString("DodPar", aStruct, true);
    
    // Even a freshly loaded row is marked as changed.
    super.setChangeFlag();
  }

  public UdrStruct asUdr(){
    return super.toUdr(false);
  }

  public static Pcm72ZdarzOs wczytaj(ISqlDbResource aResource, int aKontrId, String aKiedy, boolean aRelease) throws ESqlDbException
  {
    Pcm72ZdarzOs wynik = null;
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    String sql = "SELECT * FROM "+tblName+" WHERE KontrId = :dKontrId AND Kiedy=:dKiedy";
    params.add(TSqlDbNamedFactory.createParam("dKontrId", aKontrId));
    params.add(TSqlDbNamedFactory.createParam("dKiedy", aKiedy));

    // aRelease is passed to the read itself, so the resource may already be released before the
    // struct is wrapped; a missing row yields null.
    UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource, sql, params, null, aRelease);
    if (struct != null) {
      wynik = new Pcm72ZdarzOs(struct);
    }
    return wynik;
  }

  /** Dodaje lub zmienia rekord do bazy danych
   * @param aCheckExisting true - uaktualnia rekord istniej¹cy w bazie danych
   * @param aResource - kontekst po³¹czenia bazy danych, na którym nale¿y wykonaæ polecenie
   * @param aRelease true - po wykonaniu polecenia, zw¹lnij zasób
   * @throws ESqlDbException b³¹d wykonywania polecenia SQL
   */
  public void store(boolean aCheckExisting, ISqlDbResource aResource, boolean aRelease)
    throws ESqlDbException
  {
    try
    {
      if (aCheckExisting)
      {
        String sql;
        ArrayList params;

        // Built with true and reused for both the existence select and the update, so the
        // :dKontrId and :dKiedy parameters must come from this list.
        params = prepareParams(true);
        sql = "select KontrId from "+tblName+" where KontrId = :dKontrId and Kiedy=:dKiedy";
        // A non-null result means a row with this key exists, so the row is updated; otherwise the
        // record is inserted.
        if (TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource, sql, params, null, false) != null)
        {
          TSqlDbNamedFactory.write(aResource, prepareUpdateSql(true, tblName, idFlds, new String[] {}), params, "", false);
        }
        else
        {
          TSqlDbNamedFactory.write(aResource, prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds),
                                   prepareParams(false), "", false);
        }
      }
      else
      {
        TSqlDbNamedFactory.write(aResource, prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds),
                                 prepareParams(false), "", false);
      }
      // Only reached when the write succeeds; on an exception the change flag stays set, while the
      // finally block still releases the resource when asked.
      clearChangeFlag();
    }
    finally
    {
      if (aRelease)
      {
        aResource.release();
      }
    }
  }

  @Override
  public Object clone()
  {
    // The fresh object gets its field set from the current DodPar flag before the values are
    // copied in.
    Pcm72ZdarzOs elem = new Pcm72ZdarzOs();
    super.copyTo(elem.elements);
    return elem;
  }

}
