/*
 * Maps rows of the Uzytkownik table onto an object whose values sit in the inherited element map,
 * keyed by column name. Ten optional columns are detected by checkOptionalFields, which sets
 * static flags. Those flags decide which elements updateStructure creates, whether the optional
 * setters write, what the optional getters return and whether store writes Zmiana.
 * checkOptionalFields therefore has to run before instances are built or read, or the optional
 * columns are left out. Each method that takes a release flag releases the resource in its finally
 * block when the flag is true.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Row object for one user. The optional-column flags below are shared by every instance and by the
 * static helpers.
 */
public class Pcm72Uzytkownik extends SqlDbTable implements Cloneable {
  
  // static part
  private static boolean locIsFieldProfilId = false;
  /**
   * Each optional-column flag starts false and is only ever set to true by checkOptionalFields,
   * never reset, so a later call against a table without the column keeps an earlier true.
   */
  private static boolean locIsFieldOpiekun = false;
  private static boolean locIsFieldJezyk = false;
  private static boolean locIsFieldIdentPrepaid = false;
  private static boolean locIsFieldHasloPrepaid = false;
  private static boolean locIsFieldCentrUzNSId = false;
  private static boolean locIsFieldZmiana = false;
  private static boolean locIsFieldOstZmianaHasla = false;
  private static boolean locIsFieldWymusZmianeHasla = false;
  private static boolean locIsFieldRolaKasjera = false;

  /**
   * idFlds names the key column for the update and identity-insert SQL, and dtFlds names the date
   * column passed to the SQL builders; store drops dtFlds when Zmiana is absent.
   */
  private String[] idFlds = { "UzId" };
  private String[] dtFlds = { "Zmiana" };
  private String tblName = "Uzytkownik";

  /**
   * Lets callers find out whether the Zmiana column was detected before they rely on getZmiana,
   * which returns null without it.
   */
  public static boolean isFieldZmiana() {
    return locIsFieldZmiana;
  }  
  
  /**
   * Reads the table's column set once and compares it with lower-case names, so a column counts
   * only if the returned set holds it in that form. On ESqlDbException the stack trace is printed
   * and the flags keep their previous values, which are all false if this is the first call.
   */
  public static void checkOptionalFields(ISqlDbResource resource, boolean release) {
    try {
      HashSet<String> colList = TSqlDbNamedFactory.readColumnListForTable(resource, "Uzytkownik", false);
      if (colList.contains("profilid")) {
        locIsFieldProfilId = true;
      }
      if (colList.contains("opiekun")) {
        locIsFieldOpiekun = true;
      }
      if (colList.contains("jezyk")) {
        locIsFieldJezyk = true;
      }
      if (colList.contains("identprepaid")) {
        locIsFieldIdentPrepaid = true;
      }
      if (colList.contains("hasloprepaid")) {
        locIsFieldHasloPrepaid = true;
      }
      if (colList.contains("centruznsid")) {
        locIsFieldCentrUzNSId = true;
      }
      if (colList.contains("zmiana")) {
        locIsFieldZmiana = true;
      }
      if (colList.contains("ostzmianahasla")) {
        locIsFieldOstZmianaHasla = true;
      }
      if (colList.contains("wymuszmianehasla")) {
        locIsFieldWymusZmianeHasla = true;
      }
      if (colList.contains("rolakasjera")) {
        locIsFieldRolaKasjera = true;
      }
    } catch (ESqlDbException e) {
      e.printStackTrace();
    } finally {
      if (release) {
        resource.release();
      }
    }
  }

  /**
   * Builds the element map from an empty TBasicUdrStruct; clone starts from an instance made this
   * way.
   */
  public Pcm72Uzytkownik() {
    UdrStruct struct = new TBasicUdrStruct();
    this.updateStructure(struct);
  }

  public Pcm72Uzytkownik(UdrStruct struct) {
    this.updateStructure(struct);
  }

  public void setUzId(Integer value) {
    this.setInteger("UzId", value);
  }

  public Integer getUzId() {
    return this.getInteger("UzId");
  }

  public void setIdentyfikator(String value) {
    this.setString("Identyfikator", value);
  }

  public String getIdentyfikator() {
    return this.getString("Identyfikator");
  }

  public void setHaslo(String value) {
    this.setString("Haslo", value);
  }

  public String getHaslo() {
    return this.getString("Haslo");
  }

  public void setNazwisko(String value) {
    this.setString("Nazwisko", value);
  }

  public String getNazwisko() {
    return this.getString("Nazwisko");
  }

  public void setAktywny(int value) {
    this.setInteger("Aktywny", value);
  }

  public int getAktywny() {
    return this.getInteger("Aktywny");
  }

  public void setNrKasjera(int value) {
    this.setInteger("NrKasjera", value);
  }

  public int getNrKasjera() {
    return this.getInteger("NrKasjera");
  }

  public void setRola(int value) {
    this.setInteger("Rola", value);
  }

  public int getRola() {
    return this.getInteger("Rola");
  }

  public void setKodKasjera(String value) {
    this.setString("KodKasjera", value);
  }

  public String getKodKasjera() {
    return this.getString("KodKasjera");
  }

  public void setNrSzuflady(int value) {
    this.setInteger("NrSzuflady", value);
  }

  public int getNrSzuflady() {
    return this.getInteger("NrSzuflady");
  }

  public void setCentrUzId(int value) {
    this.setInteger("CentrUzId", value);
  }

  public int getCentrUzId() {
    return this.getInteger("CentrUzId");
  }

  /**
   * Setters for optional columns do nothing when the column was not detected, so the value is
   * dropped without any error.
   */
  public void setProfilId(Integer value) {
    if (locIsFieldProfilId) {
      this.setInteger("ProfilId", value);
    }
  }

  /**
   * Getters for optional integer and date columns return null when the column is absent, so null
   * can mean either "no column" or "no value".
   */
  public Integer getProfilId() {
    if (!locIsFieldProfilId) {
      return null;
    }
    return this.getInteger("ProfilId");
  }

  public void setOpiekun(Integer value) {
    if (locIsFieldOpiekun) {
      this.setInteger("Opiekun", value);
    }
  }

  public Integer getOpiekun() {
    if (!locIsFieldOpiekun) {
      return null;
    }
    return this.getInteger("Opiekun");
  }

  public void setJezyk(String value) {
    if (locIsFieldJezyk) {
      this.setString("Jezyk", value);
    }
  }

  /**
   * Optional string getters return an empty string, not null, when the column is absent.
   */
  public String getJezyk() {
    if (!locIsFieldJezyk) {
      return "";
    }
    return this.getString("Jezyk");
  }

  public void setIdentPrepaid(String value) {
    if (locIsFieldIdentPrepaid) {
      this.setString("IdentPrepaid", value);
    }
  }

  public String getIdentPrepaid() {
    if (!locIsFieldIdentPrepaid) {
      return "";
    }
    return this.getString("IdentPrepaid");
  }

  public void setHasloPrepaid(String value) {
    if (locIsFieldHasloPrepaid) {
      this.setString("HasloPrepaid", value);
    }
  }

  public String getHasloPrepaid() {
    if (!locIsFieldHasloPrepaid) {
      return "";
    }
    return this.getString("HasloPrepaid");
  }

  public void setCentrUzNSId(Integer value) {
    if (locIsFieldCentrUzNSId) {
      this.setInteger("CentrUzNSId", value);
    }
  }

  public Integer getCentrUzNSId() {
    if (!locIsFieldCentrUzNSId) {
      return null;
    }
    return this.getInteger("CentrUzNSId");
  }

  public void setZmiana(IDateTime value) {
    if (locIsFieldZmiana) {
      this.setDateTime("Zmiana", value);
    }
  }

  public IDateTime getZmiana() {
    if (!locIsFieldZmiana) {
      return null;
    }
    return this.getDateTime("Zmiana");
  }

  public void setOstZmianaHasla(IDateTime value) {
    if (locIsFieldOstZmianaHasla) {
      this.setDateTime("OstZmianaHasla", value);
    }
  }

  public IDateTime getOstZmianaHasla() {
    if (!locIsFieldOstZmianaHasla) {
      return null;
    }
    return this.getDateTime("OstZmianaHasla");
  }

  public void setWymusZmianeHasla(IDateTime value) {
    if (locIsFieldWymusZmianeHasla) {
      this.setDateTime("WymusZmianeHasla", value);
    }
  }

  public IDateTime getWymusZmianeHasla() {
    if (!locIsFieldWymusZmianeHasla) {
      return null;
    }
    return this.getDateTime("WymusZmianeHasla");
  }

  public void setRolaKasjera(Integer value) {
    if (locIsFieldRolaKasjera) {
      this.setInteger("RolaKasjera", value);
    }
  }

  public Integer getRolaKasjera() {
    if (!locIsFieldRolaKasjera) {
      return null;
    }
    return this.getInteger("RolaKasjera");
  }

  /**
   * Replaces the element map wholesale, so any earlier values are discarded. Required columns are
   * always added, and optional ones, with the extra true argument, only when their flag is set. It
   * ends with setChangeFlag, so a newly built object counts as changed until store clears the
   * flag.
   */
  private void updateStructure(UdrStruct struct) {

    this.elements = new HashMap<>();

    this.putInteger("UzId", struct);
    this.putString("Identyfikator", struct);
    this.putString("Haslo", struct);
    this.putString("Nazwisko", struct);
    this.putInteger("Aktywny", struct);
    this.putInteger("NrKasjera", struct);
    this.putInteger("Rola", struct);
    this.putString("KodKasjera", struct);
    this.putInteger("NrSzuflady", struct);
    this.putInteger("CentrUzId", struct);
    if (locIsFieldProfilId) {
      this.putInteger("ProfilId", struct, true);
    }
    if (locIsFieldOpiekun) {
      this.putInteger("Opiekun", struct, true);
    }
    if (locIsFieldJezyk) {
      this.putString("Jezyk", struct, true);
    }
    if (locIsFieldIdentPrepaid) {
      this.putString("IdentPrepaid", struct, true);
    }
    if (locIsFieldHasloPrepaid) {
      this.putString("HasloPrepaid", struct, true);
    }
    if (locIsFieldCentrUzNSId) {
      this.putInteger("CentrUzNSId", struct, true);
    }
    if (locIsFieldZmiana) {
      this.putDateTime("Zmiana", struct, true);
    }
    if (locIsFieldOstZmianaHasla) {
      this.putDateTime("OstZmianaHasla", struct, true);
    }
    if (locIsFieldWymusZmianeHasla) {
      this.putDateTime("WymusZmianeHasla", struct, true);
    }
    if (locIsFieldRolaKasjera) {
      this.putInteger("RolaKasjera", struct, true);
    }

    super.setChangeFlag();
  }
  
  /**
   * Returns the UzId of the row whose CentrUzId matches, or null. ESqlDbException and UdrException
   * are swallowed, so null also results when the query fails. The row converter cuts each row down
   * to UzId, so only that value is read.
   */
  public static Integer checkByCentrId(ISqlDbResource resource, Integer centrId, boolean release) {
    Integer retVal = null;
    try {
      String sql = "select * from Uzytkownik where CentrUzId = :dCentrUzId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dCentrUzId", centrId));
      UdrStruct uzStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, 
              sql, params, new TUzUdrRowConverter(), false); 
      if(uzStruct != null) {
          retVal = uzStruct.getFieldIntegerValue("UzId");
      }
    } catch (ESqlDbException sqlEx) {
      // noop
    } catch (UdrException udrEx) {
      // noop
    } finally {
      if (release) {
        resource.release();
      }
    }
    return retVal;
  }

  /**
   * Same lookup by CentrUzNSId, still bound under the parameter name dCentrUzId. Unlike the
   * accessors, it does not consult locIsFieldCentrUzNSId.
   */
  public static Integer checkByCentrUzNSId(ISqlDbResource resource, Integer centrId, boolean release) {
    Integer retVal = null;
    try {
      String sql = "select * from Uzytkownik where CentrUzNSId = :dCentrUzId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dCentrUzId", centrId));
      UdrStruct uzStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, 
              sql, params, new TUzUdrRowConverter(), false); 
      if(uzStruct != null) {
          retVal = uzStruct.getFieldIntegerValue("UzId");
      }
    } catch (ESqlDbException sqlEx) {
      // noop
    } catch (UdrException udrEx) {
      // noop
    } finally {
      if (release) {
        resource.release();
      }
    }
    return retVal;
  }
  
  /**
   * Finds a user by exact Identyfikator and returns its UzId, or null when no row matches or an
   * error is swallowed.
   */
  public static Integer checkByIdentyfikator(ISqlDbResource resource, String identyfikator, boolean release) {
    Integer retVal = null;
    try {
      String sql = "select * from Uzytkownik where Identyfikator = :dIdentyfikator";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dIdentyfikator", identyfikator));
      UdrStruct uzStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, 
              sql, params, new TUzUdrRowConverter(), false); 
      if(uzStruct != null) {
          retVal = uzStruct.getFieldIntegerValue("UzId");
      }
    } catch (ESqlDbException sqlEx) {
      // noop
    } catch (UdrException udrEx) {
      // noop
    } finally {
      if (release) {
        resource.release();
      }
    }
    return retVal;
  }

  /**
   * Reads the full row with no converter and wraps it in a new instance, or returns null when no
   * row matches. Any Throwable is rethrown as an Exception with the same message and the original
   * as its cause.
   */
  public static Pcm72Uzytkownik readByUzId(ISqlDbResource resource, int uzId, boolean release) throws Exception {
    Pcm72Uzytkownik retVal = null;
    try {
      String sql = "select * from Uzytkownik where UzId = :dUzId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dUzId", uzId));
      // The whole struct goes to the constructor, and updateStructure takes from it only the
      // columns whose flags are set.
      UdrStruct uzStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
      if (uzStruct != null) {
        retVal = new Pcm72Uzytkownik(uzStruct);
      }
    } catch (Throwable genEx) {
      throw new Exception(genEx.getMessage(), genEx);
    } finally {
      if (release) {
        resource.release();
      }
    }
    return retVal;
  }

  /**
   * Runs only when the CentrUzNSId column exists; otherwise it returns without touching the
   * database. It sets Aktywny to 0 and Zmiana to the server time for every active user whose
   * CentrUzNSId is null.
   */
  public static void deaktywujNiecentralnych(ISqlDbResource resource, boolean release) throws Exception {
    try {
      if (locIsFieldCentrUzNSId) {
        String sql = "update Uzytkownik set Aktywny=0, Zmiana=getdate() where CentrUzNSId is null and Aktywny = 1";
        TSqlDbNamedFactory.write(resource, sql, TSqlDbNamedFactory.createEmptyParamList(), "", false);
      }
    } catch (Throwable genEx) {
      throw new Exception(genEx.getMessage(), genEx);
    } finally {
      if (release) {
        resource.release();
      }
    }
  }  
  
  /**
   * Returns the smallest UzId among active users through the MinId alias, or null when no struct
   * comes back or an error is swallowed.
   */
  public static Integer szukajMinUzId(ISqlDbResource srs, boolean release) { 
    Integer minId = null;    
    try {
      UdrStruct minIdStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(srs, "select min(UzId) as MinId from Uzytkownik where Aktywny=1", 
              TSqlDbNamedFactory.createEmptyParamList(), null, false);
      if(minIdStruct != null) {
      minId = UdrFactory.getValueAsInteger(minIdStruct.getFieldObjectValue("MinId"));
      }
    } catch (ESqlDbException thrown) {
      // noop
    } catch (UdrException thrown) {
      // noop
    } finally {
      if (release) {
          srs.release();
      }
    }
    return minId;
  }
  
  /**
   * Writes this object either as an update or as an insert. With checkExist false it always
   * inserts. With checkExist true it inserts unless a row with the current UzId already exists.
   * The change flag is cleared only after the write succeeds, so a thrown ESqlDbException leaves
   * the object marked changed, though the resource is still released.
   */
  public void store(boolean checkExist, ISqlDbResource srs, boolean release) throws ESqlDbException {
    try {
      // Dropping the date field list when Zmiana is absent keeps the generated SQL from naming a
      // missing column.
      String[] dateFlds = dtFlds;
      if (!locIsFieldZmiana) {
        dateFlds = new String[0];
      }
      if (checkExist) {
        boolean exists = false;
        ArrayList params = prepareParams(true);
        String sql = "select UzId from " + tblName + " where UzId = :dUzId";
        // With a null UzId the existence query is skipped, so the object goes straight to the
        // insert branch.
        if (getUzId() != null) {
          exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(srs, sql, params, null, false) != null;
        }
        if (exists) {
          // The update reuses the key-based params built for the existence query.
          sql = prepareUpdateSql(true, tblName, idFlds, dateFlds);
          TSqlDbNamedFactory.write(srs, sql, params, "", false);
        } else {
          String preSql7 = "";
          // On SQL Server the insert is prefixed with the identity-insert statement from
          // prepareIdentityInsert, so the generated insert and that statement are sent in one
          // write call.
          if(srs.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            preSql7 = prepareIdentityInsert(tblName, idFlds, true);
          } 
          sql = prepareInsertSqlSkipIdentityFields(tblName, dateFlds, idFlds); 
          params = prepareParams(false);
          int newId = TSqlDbNamedFactory.write(srs, preSql7 + sql, params, srs.getLastAddedIdSql(), false);
          // The id returned by getLastAddedIdSql is applied only when it is not -1 and UzId was
          // null, so an id the caller set is kept. For example, a null UzId and a returned 57 give
          // setUzId(57).
          if(newId != -1 && getUzId() == null) {
            setUzId(newId);
          }
        }
      } else {
        String preSql7 = "";
        if(srs.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
          preSql7 = prepareIdentityInsert(tblName, idFlds, true);
        }
        String sql = prepareInsertSqlSkipIdentityFields(tblName, dateFlds, idFlds);
        ArrayList params = prepareParams(false);
        int newId = TSqlDbNamedFactory.write(srs, preSql7 + sql, params, srs.getLastAddedIdSql(), false);
        if(newId != -1 && getUzId() == null) {
          setUzId(newId);
        }        
      }
      clearChangeFlag();
    } finally {
      if (release) {
        srs.release();
      }
    }
  }

  @Override
  public Object clone() {
    // The fresh instance already has its structure from the default constructor, and copyTo then
    // fills its elements from this object.
    Pcm72Uzytkownik retVal = new Pcm72Uzytkownik();
    super.copyTo(retVal.elements);
    return retVal;
  }  


  /**
   * Row converter for the check* lookups that turns each source row into a one-element row holding
   * UzId as an INTEGER.
   */
  private static class TUzUdrRowConverter implements UdrRowConverter {
    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
      UdrRowConverter.UdrColumnMap retVal = UdrFactory.createColumnMap();
      // The output map ignores the incoming one and exposes only UzId, at index 0.
      retVal.put("UzId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
      return retVal;
    }

    @Override
    public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] srcRow) throws UdrException {
      Object[] retVal = new Object[1];
      // The source position of UzId comes from the incoming column map, and its value is
      // normalised by getKeyIdAsInt.
      retVal[0] = UdrFactory.getKeyIdAsInt(srcRow[columnMap.get("UzId").getColumnNumber()]);
      return retVal;
    }
  }
}
