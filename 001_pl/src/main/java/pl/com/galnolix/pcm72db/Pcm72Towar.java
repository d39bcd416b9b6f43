/*
 * Reads and writes one row of the Towar table through the named-field map kept by SqlDbTable, with
 * one typed getter and setter per column. Two optional columns are tracked by static flags that
 * checkOptionalFields sets, and one by a per-instance constructor flag. updateStructure decides
 * from these flags which fields exist, and the accessors for those columns then either touch the
 * map or fall back to a default. Static helpers look up TowId by central id, shop id, codes, CKU
 * or Indeks1, and build the next free own code from codes already stored in Towar and KodDod.
 * Nested types pack and unpack the semicolon-separated Rezerwa1 and Rezerwa2 texts.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72Towar extends SqlDbTable implements Cloneable {

  /**
   * Shared by every instance and set only by checkOptionalFields. When false, updateStructure
   * leaves ObslugaPartii out, its setter is a no-op and its getter returns 0.
   */
  private static boolean locIsFieldObslugaPartii = false;
  /**
   * Same rule as the flag above, for the Przeznaczenie column.
   */
  private static boolean locIsFieldPrzeznaczenie = false;
  /**
   * Per-instance switch for the ZmianaTylkoCen column. It controls whether updateStructure adds
   * the field, whether its accessors use it, and which time fields storeOnlyUpdate passes on.
   */
  private boolean locIstniejeZmianaTylkoCen = false;
  /**
   * Upper bound for codes made by NumerKolejny. Its decimal length (7) is also the longest digit
   * count that generujKodWlasny scans for existing codes.
   */
  private static int PCMPAR_MAX_KOD_WLASNY_NR = 9999999;
  /**
   * Key column list handed to the base-class SQL builders in store and storeOnlyUpdate.
   */
  private String[] idFlds = {"TowId"};
  private String tblName = "Towar";

  /**
   * Selects how generujKodWlasny builds a code: a plain sequence number, or an EAN-8 or EAN-13
   * code with a check digit.
   */
  public enum SposobTworzeniaKoduWlasnego 
  {
    NumerKolejny,
    Ean8,
    Ean13
  }
  
  /**
   * Call this before any instance is built. updateStructure reads the flags at construction, so
   * objects created earlier never get the optional fields. The flags only ever change from false
   * to true, so they stay set for the life of the class. A read error is printed and leaves them
   * unchanged.
   */
  public static void checkOptionalFields(ISqlDbResource resource, boolean disconnect)
  {
    try
    {
      // The column names are compared in lower case below.
      HashSet<String> cols = TSqlDbNamedFactory.readColumnListForTable(resource, "Towar", false);
      if(cols.contains("obslugapartii"))
        locIsFieldObslugaPartii = true;
      if(cols.contains("przeznaczenie"))
        locIsFieldPrzeznaczenie = true;
    }
    catch (ESqlDbException ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      // Runs on success and on error, so the caller must not use the resource after passing
      // disconnect = true.
      if (disconnect)
        resource.release();
    }
  }
  
  /**
   * Creates a new instance of Towar 
   */
  public Pcm72Towar(boolean aIstniejeZmianaTylkoCen)
  {
    // Must be set before updateStructure, because that method reads the flag to decide whether
    // ZmianaTylkoCen is added.
    locIstniejeZmianaTylkoCen = aIstniejeZmianaTylkoCen;
    updateStructure(new TBasicUdrStruct());
  }

  /**
   * Builds the field map from an existing row structure, for example a row just read, instead of
   * an empty one.
   */
  public Pcm72Towar(UdrStruct initStruct, boolean aIstniejeZmianaTylkoCen)
  {
    locIstniejeZmianaTylkoCen = aIstniejeZmianaTylkoCen;
    updateStructure(initStruct);
  }

  public void setTowId(Integer val) {
	  setInteger("TowId", val);
  }

  public Integer getTowId() {
      return getInteger("TowId");
  }

  /**
   * Like the other int getters that unbox directly, the getter below expects a non-null column
   * value; a null would throw NullPointerException on unboxing.
   */
  public void setTypTowaru(int val) {
  	setInteger("TypTowaru", val);
  }

  public int getTypTowaru() {
      return getInteger("TypTowaru");
  }

  public void setNazwa(String val) {
  	setString("Nazwa", val);
  }

  public String getNazwa() {
      return getString("Nazwa");
  }

  public void setSkrot(String val) {
  	setString("Skrot", val);
  }

  public String getSkrot() {
      return getString("Skrot");
  }

  public void setKod(String val) {
  	setString("Kod", val);
  }

  public String getKod() {
      return getString("Kod");
  }

  public void setKodZgrzewki(String val) {
  	setString("KodZgrzewki", val);
  }

  public String getKodZgrzewki() {
      return getString("KodZgrzewki");
  }

  public void setAktywny(int val) {
  	setInteger("Aktywny", val);
  }

  public int getAktywny() {
      return getInteger("Aktywny");
  }

  public void setIndeks1(String val) {
  	setString("Indeks1", val);
  }

  public String getIndeks1() {
      return getString("Indeks1");
  }

  public void setIndeks2(String val) {
  	setString("Indeks2", val);
  }

  public String getIndeks2() {
      return getString("Indeks2");
  }

  public void setStawka(int val) {
  	setInteger("Stawka", val);
  }

  public int getStawka() {
      return getInteger("Stawka");
  }

  public void setCenaEw(INumber val) {
  	setDecimal("CenaEw", val);
  }

  public INumber getCenaEw() {
      return getDecimal("CenaEw");
  }

  /**
   * These clearFlag methods clear the base-class change flag of one price column, so it no longer
   * counts as changed while the other fields keep their flags.
   */
  public void clearFlagCenaDet() {
  	super.clearChangeFlag("CenaDet");
  }

  public void clearFlagCenaHurt() {
  	super.clearChangeFlag("CenaHurt");
  }

  public void clearFlagCenaNoc() {
  	super.clearChangeFlag("CenaNoc");
  }

  public void clearFlagCenaDod() {
  	super.clearChangeFlag("CenaDod");
  }

  public void clearFlagCenaEw() {
    super.clearChangeFlag("CenaEw");
  }

  public void setCenaDet(INumber val) {
  	setDecimal("CenaDet", val);
  }

  public INumber getCenaDet() {
      return getDecimal("CenaDet");
  }

  public void setCenaHurt(INumber val) {
  	setDecimal("CenaHurt", val);
  }

  public INumber getCenaHurt() {
      return getDecimal("CenaHurt");
  }

  public void setCenaNoc(INumber val) {
  	setDecimal("CenaNoc", val);
  }

  public INumber getCenaNoc() {
      return getDecimal("CenaNoc");
  }

  public void setCenaDod(INumber val) {
  	setDecimal("CenaDod", val);
  }

  public INumber getCenaDod() {
      return getDecimal("CenaDod");
  }

  public void setCenaOtwarta(int val) {
  	setInteger("CenaOtwarta", val);
  }

  public int getCenaOtwarta() {
      return getInteger("CenaOtwarta");
  }

  public void setMarza(INumber val) {
  	setDecimal("Marza", val);
  }

  public INumber getMarza() {
      return getDecimal("Marza");
  }

  public void setOpcjaMarzy(int val) {
  	setInteger("OpcjaMarzy", val);
  }

  public int getOpcjaMarzy() {
      return getInteger("OpcjaMarzy");
  }

  public void setHurtRabat(INumber val) {
  	setDecimal("HurtRabat", val);
  }

  public INumber getHurtRabat() {
      return getDecimal("HurtRabat");
  }

  public void setOpcjaRabatu(int val) {
  	setInteger("OpcjaRabatu", val);
  }

  public int getOpcjaRabatu() {
      return getInteger("OpcjaRabatu");
  }

  public void setNocNarzut(INumber val) {
  	setDecimal("NocNarzut", val);
  }

  public INumber getNocNarzut() {
      return getDecimal("NocNarzut");
  }

  public void setOpcjaNarzutu(int val) {
  	setInteger("OpcjaNarzutu", val);
  }

  public int getOpcjaNarzutu() {
      return getInteger("OpcjaNarzutu");
  }

  public void setOpis1(String val) {
  	setString("Opis1", val);
  }

  public String getOpis1() {
      return getString("Opis1");
  }

  public void setOpis2(String val) {
  	setString("Opis2", val);
  }

  public String getOpis2() {
      return getString("Opis2");
  }

  public void setOpis3(String val) {
  	setString("Opis3", val);
  }

  public String getOpis3() {
      return getString("Opis3");
  }

  public void setOpis4(String val) {
  	setString("Opis4", val);
  }

  public String getOpis4() {
      return getString("Opis4");
  }

  public void setIleWZgrzewce(INumber val) {
  	setDecimal("IleWZgrzewce", val);
  }

  public INumber getIleWZgrzewce() {
      return getDecimal("IleWZgrzewce");
  }

  public void setIleWCalosci(INumber val) {
  	setDecimal("IleWCalosci", val);
  }

  public INumber getIleWCalosci() {
      return getDecimal("IleWCalosci");
  }

  public void setTermWazn(int val) {
  	setInteger("TermWazn", val);
  }

  public int getTermWazn() {
      return getInteger("TermWazn");
  }

  public void setWaga(int val) {
  	setInteger("Waga", val);
  }

  public int getWaga() {
      return getInteger("Waga");
  }

  public void setWysokosc(int val) {
  	setInteger("Wysokosc", val);
  }

  public int getWysokosc() {
      return getInteger("Wysokosc");
  }

  public void setSzerokosc(int val) {
  	setInteger("Szerokosc", val);
  }

  public int getSzerokosc() {
      return getInteger("Szerokosc");
  }

  public void setGlebokosc(int val) {
  	setInteger("Glebokosc", val);
  }

  public int getGlebokosc() {
      return getInteger("Glebokosc");
  }

  public void setAsId(Integer val) {
  	setInteger("AsId", val);
  }

  public Integer getAsId() {
      return getInteger("AsId");
  }

  public void setJMId(Integer val) {
  	setInteger("JMId", val);
  }

  public Integer getJMId() {
      return getInteger("JMId");
  }

  public void setKatId(Integer val) {
  	setInteger("KatId", val);
  }

  public Integer getKatId() {
      return getInteger("KatId");
  }

  public void setCKU(String val) {
  	setString("CKU", val);
  }

  public String getCKU() {
      return getString("CKU");
  }

  public void setProducent(Integer val) {
  	setInteger("Producent", val);
  }

  public Integer getProducent() {
      return getInteger("Producent");
  }


  public void setRezerwa1(String val) {
  	setString("Rezerwa1", val);
  }

  public String getRezerwa1() {
      return getString("Rezerwa1");
  }

  public void setRezerwa2(String val) {
  	setString("Rezerwa2", val);
  }

  public String getRezerwa2() {
      return getString("Rezerwa2");
  }

  public void setCentrTowId(Integer val) {
  	setInteger("CentrTowId", val);
  }

  public Integer getCentrTowId() {
      return getInteger("CentrTowId");
  }

  public void setZmiana(IDateTime val) {
  	setDateTime("Zmiana", val);
  }

  public IDateTime getZmiana() {
      return getDateTime("Zmiana");
  }

  public void setZmianaIstotna(IDateTime val) {
  	setDateTime("ZmianaIstotna", val);
  }

  public IDateTime getZmianaIstotna() {
      return getDateTime("ZmianaIstotna");
  }

  /**
   * Silently ignored when the instance was built without the ZmianaTylkoCen column.
   */
  public void setZmianaTylkoCen(IDateTime val) {
    if (!locIstniejeZmianaTylkoCen)
      return;
  	setDateTime("ZmianaTylkoCen", val);
  }

  /**
   * Without the column there is no stored value, so a fresh value from
   * TDateTimeFactory.createDateTime() is returned instead of reading the map.
   */
  public IDateTime getZmianaTylkoCen() {
    if (!locIstniejeZmianaTylkoCen)
      return TDateTimeFactory.createDateTime();
    else
      return getDateTime("ZmianaTylkoCen");
  }

  public void setArtId(Integer val) {
  	setInteger("ArtId", val);
  }

  public Integer getArtId() {
      return getInteger("ArtId");
  }

  public void setAkcyzowy(int val) {
  	setInteger("Akcyzowy", val);
  }

  public int getAkcyzowy() {
      // Unlike most int getters, null is mapped to 0 here, so a row where Akcyzowy is empty reads
      // as 0.
      Integer val = getInteger("Akcyzowy");
      return val == null ? 0 : val;
  }

  public void setBlokDostawcow(int val) {
  	setInteger("BlokDostawcow", val);
  }

  public int getBlokDostawcow() {
      return getInteger("BlokDostawcow");
  }

  public void setBlokCenyZak(int val) {
  	setInteger("BlokCenyZak", val);
  }

  public int getBlokCenyZak() {
      return getInteger("BlokCenyZak");
  }

  public void setBlokCenSp(int val) {
  	setInteger("BlokCenSp", val);
  }

  public int getBlokCenSp() {
      return getInteger("BlokCenSp");
  }

  public void setBlokZmian(int val) {
      setInteger("BlokZmian", val);
  }

  public int getBlokZmian() {
      return getInteger("BlokZmian");
  }

  public void setPoziomCen(int val) {
      setInteger("PoziomCen", val);
  }

  public int getPoziomCen() {
      return getInteger("PoziomCen");
  }

  public void setPrefPlu(int val) {
      setInteger("PrefPlu", val);
  }

  public int getPrefPlu() {
      return getInteger("PrefPlu");
  }

  public void setSledzPartii(int val) {
  	setInteger("SledzPartii", val);
  }

  public int getSledzPartii() {
      Integer val = getInteger("SledzPartii");
      return val == null ? 0 : val;
  }

  public void setMaxCenaZak(INumber val) {
  	setDecimal("MaxCenaZak", val);
  }

  public INumber getMaxCenaZak() {
      // Nullable decimal columns read through isNull and return TNumbersFactory.ZERO, so callers
      // never get null. Cena5, Cena6 and ProgPromocji follow the same pattern.
      if(isNull("MaxCenaZak"))
        return TNumbersFactory.ZERO;
      else 
        return getDecimal("MaxCenaZak");
  }

  public void setPrzeliczJM(String val) {
    setString("PrzeliczJM", val);
  }

  public String getPrzeliczJM() {
    // An empty column reads as "" rather than null.
    if(isNull("PrzeliczJM"))
      return "";
    else 
      return getString("PrzeliczJM");
  }


  public void setNrDrukarki(int val) {
    setInteger("NrDrukarki", val);
  }

  public int getNrDrukarki() {
    if(isNull("NrDrukarki"))
      return 0;
    else 
      return getInteger("NrDrukarki");
  }

  public void setCena5(INumber val) {
    setDecimal("Cena5", val);
  }

  public INumber getCena5() {
      if(isNull("Cena5"))
        return TNumbersFactory.ZERO;
      else 
        return getDecimal("Cena5");
  }

  public void setCena6(INumber val) {
    setDecimal("Cena6", val);
  }

  public INumber getCena6() {
    if(isNull("Cena6"))
      return TNumbersFactory.ZERO;
    else 
      return getDecimal("Cena6");
  }

  public void setProgPromocji(INumber val) {
    setDecimal("ProgPromocji", val);
  }

  public INumber getProgPromocji() {
    if(isNull("ProgPromocji"))
      return TNumbersFactory.ZERO;
    else 
      return getDecimal("ProgPromocji");
  }

  /**
   * Ignored unless checkOptionalFields found the Przeznaczenie column.
   */
  public void setPrzeznaczenie(Integer val) {
  	if (!locIsFieldPrzeznaczenie) return;
  	setInteger("Przeznaczenie", val);
  }

  public Integer getPrzeznaczenie() {
  	// Returns 0 when the column is absent, so callers cannot tell "no column" from a stored 0.
  	if (!locIsFieldPrzeznaczenie) return 0;
      return getInteger("Przeznaczenie");
  }
  public void setObslugaPartii(Integer val) {
  	if (!locIsFieldObslugaPartii) return;
  	setInteger("ObslugaPartii", val);
  }

  public Integer getObslugaPartii() {
  	// Returns 0 when the column is absent; isObslugaPartii treats only values > 0 as true.
  	if (!locIsFieldObslugaPartii) return 0;
      return getInteger("ObslugaPartii");
  }

  /**
   * Replaces the whole field map, so any values set earlier on this object are dropped. Fields are
   * copied from aStruct by name and type, and the three optional columns are added only when their
   * flags are set. The base-class change flag is set at the end, after both construction and read.
   */
  private void updateStructure(UdrStruct aStruct) {
    elements = new HashMap();
    putInteger ("TowId", aStruct);
    putInteger ("AsId", aStruct);
    putInteger ("JMId", aStruct);
    putInteger ("KatId", aStruct);
    putInteger ("Producent", aStruct);
    putInteger ("ArtId", aStruct);
    putString ("Nazwa", aStruct);
    putString ("Skrot", aStruct);
    putString ("Kod", aStruct);
    putInteger ("TypTowaru", aStruct, true);
    putString ("Indeks1", aStruct);
    putString ("Indeks2", aStruct);
    putString ("Opis1", aStruct);
    putString ("Opis2", aStruct);
    putString ("Opis3", aStruct);
    putString ("Opis4", aStruct);
    putInteger ("TermWazn", aStruct, true);
    putDecimal ("Marza", aStruct);
    putDecimal ("HurtRabat", aStruct);
    putDecimal ("NocNarzut", aStruct);
    putInteger ("OpcjaMarzy", aStruct, true);
    putInteger ("OpcjaRabatu", aStruct, true);
    putInteger ("OpcjaNarzutu", aStruct, true);
    putDecimal ("CenaEw", aStruct);
    putDecimal ("CenaDet", aStruct);
    putDecimal ("CenaHurt", aStruct);
    putDecimal ("CenaNoc", aStruct);
    putDecimal ("CenaDod", aStruct);
    putInteger ("CenaOtwarta", aStruct, true);
    putInteger ("PoziomCen", aStruct, true);
    putInteger ("PrefPlu", aStruct, true);
    putInteger ("Stawka", aStruct, true);
    putDecimal ("IleWZgrzewce", aStruct);
    putDecimal ("IleWCalosci", aStruct);
    putString ("KodZgrzewki", aStruct);
    putInteger ("Aktywny", aStruct, true);
    putInteger ("Waga", aStruct, true);
    putInteger ("Wysokosc", aStruct, true);
    putInteger ("Szerokosc", aStruct, true);
    putInteger ("Glebokosc", aStruct, true);
    putString ("CKU", aStruct);
    putInteger ("BlokDostawcow", aStruct, true);
    putInteger ("BlokCenyZak", aStruct, true);
    putInteger ("BlokCenSp", aStruct, true);
    putInteger ("BlokZmian", aStruct, true);
    putString ("Rezerwa1", aStruct);
    putString ("Rezerwa2", aStruct);
    putInteger ("CentrTowId", aStruct);

    putDateTime ("Zmiana", aStruct);
    putDateTime ("ZmianaIstotna", aStruct);
    // Must match the constructor flag, because getZmianaTylkoCen reads this field only when the
    // flag is true.
    if (locIstniejeZmianaTylkoCen)
      putDateTime ("ZmianaTylkoCen", aStruct);

    putInteger ("Akcyzowy", aStruct);

    putInteger("SledzPartii", aStruct); 
    
    putDecimal("MaxCenaZak", aStruct);
    
    putString("PrzeliczJM", aStruct);
    
    putInteger("NrDrukarki", aStruct);

    putDecimal ("Cena5", aStruct);
    putDecimal ("Cena6", aStruct);

    putDecimal("ProgPromocji", aStruct);
    // The static flags decide this, so every instance built after checkOptionalFields gets the
    // same optional fields.
    if (locIsFieldObslugaPartii)
      putInteger ("ObslugaPartii", aStruct);
   if (locIsFieldPrzeznaczenie)
      putInteger ("Przeznaczenie", aStruct);

    super.setChangeFlag();
    
  }

  /**
   * Looks up a Towar row by its central id and returns its TowId, or null when no row matches.
   * Database and row errors are printed and also give null, so null does not prove the row is
   * absent. With release true the resource is freed in every case.
   */
  public static Integer checkByCentrId (ISqlDbResource resource, Integer aCentrTowId, boolean release) {
    Integer towId = null;
    try {

      String sql = "select * from Towar where CentrTowId = :dCentrTowId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dCentrTowId", aCentrTowId));
      // The converter keeps only TowId, CKU and CentrTowId, so the query must return those
      // columns.
      UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, new TTowUdrRowConverter(), false);
      if (udrStruct != null)
        towId = udrStruct.getFieldIntegerValue("TowId");

    } catch (ESqlDbException ex) {
      ex.printStackTrace();
    } catch (UdrException ex) {
      ex.printStackTrace();
    } finally {
      if (release) {
        resource.release();
      }
    }
    return towId;
  }

  /**
   * Unlike checkByCentrId, this method rethrows database errors. It returns a TowId only when the
   * row's CKU is non-blank, so a null CKU also yields null.
   */
  public static Integer checkByCentrIdCKU(ISqlDbResource resAdm, Integer centrTowId, boolean disconnect) 
  throws Exception 
  {
	  Integer towId = null;
	    try {
	      String sql = "select * from Towar where CentrTowId = :dCentrTowId";
	      
	      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	      params.add(TSqlDbNamedFactory.createParam("dCentrTowId", centrTowId));
	      UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(resAdm, sql, params, new TTowUdrRowConverter(), false);
	      if (row != null && row.getFieldObjectValue("CKU") != null && row.getFieldStringValue("CKU").trim().length() > 0)
	        towId = row.getFieldIntegerValue("TowId");
	    } catch (ESqlDbException e) {
	      throw e;
	    } catch (UdrException ex) {
	      throw ex;
	    } finally {
	      if (disconnect) resAdm.release();
	    }
	    return towId;
	}
  
  /**
   * Maps a shop's own product id to the local TowId through SklepTowar. Errors are printed and
   * give null, like checkByCentrId.
   */
  public static Integer checkBySklepTowId (ISqlDbResource resource,
         Integer aSklepId, Integer aSklepTowId, boolean release) {
    Integer towId = null;
    try {

      // TTowUdrRowConverter also looks up CKU and CentrTowId in the result, so they are joined
      // from Towar.
      String sql = "select st.TowId, t.CKU, t.CentrTowId from SklepTowar st left join Towar t on (t.TowId = st.TowId) where st.SklepId = :dSklepId and st.SklepTowId = :dSklepTowId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
      params.add(TSqlDbNamedFactory.createParam("dSklepTowId", aSklepTowId));
      UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, new TTowUdrRowConverter(), false);
      if (udrStruct != null)
        towId = udrStruct.getFieldIntegerValue("TowId");

    } catch (ESqlDbException ex) {
      ex.printStackTrace();
    } catch (UdrException ex) {
      ex.printStackTrace();
    } finally {
      if (release) {
        resource.release();
      }
    }
    return towId;
  }

  /**
   * Returns true only when the optional column exists and the row holds a value greater than 0. A
   * missing row, a null value, or an error gives false.
   */
  public static boolean isObslugaPartii(ISqlDbResource res, Integer towId, 
      boolean disconnect) {
    boolean obsluga = false;
    try {
      // This early return still runs the finally block, so the resource is released when
      // disconnect is true.
      if (!locIsFieldObslugaPartii)
      	return obsluga;
      String sql = "select ObslugaPartii from Towar where TowId = :dTowId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
      // A null converter is passed, so the row keeps the selected ObslugaPartii column as read.
      UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql,
          params, null, false);
      if (row != null && row.getFieldObjectValue("ObslugaPartii") != null)
        if (row.getFieldIntegerValue("ObslugaPartii") > 0)
          obsluga = true;
    } catch (ESqlDbException e) {
      e.printStackTrace();
    } catch (UdrException e) {
      e.printStackTrace();
    } finally {
      if (disconnect)
        res.release();
    }
    return obsluga;
  }

  /**
   * Existence check: returns aTowId itself when the row exists, otherwise null. Errors are printed
   * and also give null.
   */
  public static Integer checkByTowId (ISqlDbResource resAdm, Integer aTowId, boolean disconnect)
  {
    Integer result = null;
    try 
    {
      String sql = "select * from Towar where TowId = :dTowId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dTowId", aTowId));
      UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(resAdm, sql, params, new TTowUdrRowConverter(), false);
      if (row != null)
        result = row.getFieldIntegerValue("TowId");
    } 
    catch (ESqlDbException e)
    {
      e.printStackTrace();
    } 
    catch (UdrException e) 
    {
      e.printStackTrace();
    } 
    finally 
    {
      if (disconnect)
        resAdm.release();
    }
    return result;
  }
  /**
   * Sprawdza czy towar istnieje na podstawie kodu.
   * @param resAdm - zasób Adm.
   * @param kody - szukane wartości pola Kod
   * @param disconnect - czy rozłączyć na koniec resAdm.
   * @return Integer[] - TowId i CentrTowId lub null.
   */
  public static Integer[] checkByKody(ISqlDbResource resAdm, String[] kody, boolean disconnect) 
  {
    // Plain variant: searches inactive products too and excludes no TowId.
    return checkByKody(resAdm, kody, disconnect, false, -1);
  }

  /**
   * Searches Towar.Kod first and, only if nothing matches, the KodDod extra codes joined to Towar.
   * Each search takes the row with the lowest TowId. It returns {TowId, CentrTowId}, with the
   * second item null when the product has no central id. Errors are printed and give null. For
   * example, codes {"A","B"} matching TowId 7 and 4 in Towar give {4, ...} and KodDod is never
   * read.
   */
  public static Integer[] checkByKody(ISqlDbResource resAdm, String[] kody, boolean disconnect,
      boolean onlyAktywne, int byPassTowId) {
    Integer[] result = null;
    try {
      // Returning here still runs the finally block, so disconnect is honoured even for an empty
      // code array.
      if (kody.length == 0)
        return null;
      String sql = "select * from Towar where ";
      if (onlyAktywne)
        sql += "Aktywny = 1 and ";
      // A negative byPassTowId, such as the -1 used by the shorter overloads, turns the exclusion
      // off. Otherwise that product is skipped, for example when checking whether its own code is
      // already taken.
      if (byPassTowId >= 0)
        sql += "TowId <> " + byPassTowId + " and ";
      sql += "Kod in (";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      String paramName;
      // One named parameter per code, dKod0, dKod1, and so on, joined by commas inside the IN
      // list. For two codes the text ends "Kod in (:dKod0,:dKod1".
      for (int i = 0; i < kody.length; i++) {
        paramName = "dKod" + i;
        if (i >= 1)
          sql += ",";
        sql += ":" + paramName;
        params.add(TSqlDbNamedFactory.createParam(paramName, kody[i]));
      }

      // The closing parenthesis is added here, together with the ordering that makes the first row
      // the lowest TowId.
      UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resAdm, sql + ") order by TowId", params, new TTowUdrRowConverter(), false);
      if (it.next())
      {
        UdrStruct row = it.getCurrentValue();
        result = new Integer[2];
        result[0] = row.getFieldIntegerValue("TowId");
        result[1] = null;
        if (row.getFieldObjectValue("CentrTowId") != null)
          result[1] = row.getFieldIntegerValue("CentrTowId");
      }
      it.close();
      // Only a miss on the main Kod column falls through to the extra codes.
      if (result != null)
        return result;

      // Aktywny and CKU are not prefixed, so they come from Towar; TowId in the filter and order
      // is qualified or comes via kd.*.
      sql = "select kd.*,CKU, CentrTowId from KodDod kd join Towar t on (kd.TowId = t.TowId) where ";

      if (onlyAktywne)
        sql += "Aktywny = 1 and ";
      if (byPassTowId >= 0)
        sql += "kd.TowId <> " + byPassTowId + " and ";
      sql += " kd.Kod in (";
      params = TSqlDbNamedFactory.createEmptyParamList();
      for (int i = 0; i < kody.length; i++) {
        paramName = "dKod" + i;
        if (i >= 1)
          sql += ",";
        sql += ":" + paramName;
        params.add(TSqlDbNamedFactory.createParam(paramName, kody[i]));
      }
      it = TSqlDbNamedFactory.readIteratorWithRowConv(resAdm, sql + ") order by TowId", params, new TTowUdrRowConverter(), false);

      if (it.next()) {
        UdrStruct row = it.getCurrentValue();
        result = new Integer[2];
        result[0] = row.getFieldIntegerValue("TowId");
        result[1] = null;
        if (row.getFieldObjectValue("CentrTowId") != null)
          result[1] = row.getFieldIntegerValue("CentrTowId");
      }
      it.close();

    } catch (ESqlDbException e) {
      e.printStackTrace();

    } catch (UdrException e) {
      e.printStackTrace();
    } finally {
      if (disconnect)
        resAdm.release();
    }
    return result;
  }
  
  /** Sprawdza czy towar istnieje na podstawie pola Kod.
   * 
   * @param resAdm - zasób Adm.
   * @param kody - szukane wartości pola Kod
   * @param disconnect - czy rozłączyć na koniec resAdm.
   * @param bezCentrali - czy wyszukać towar bez centrali.
   * @return Integer - TowId lub null.
   */
  public static Integer checkByKody(ISqlDbResource resAdm, String[] kody, boolean disconnect,
      boolean bezCentrali) 
  {
    // This overload searches active products only, unlike the three-argument one that returns an
    // array.
    return checkByKody(resAdm, kody, disconnect, bezCentrali, true, -1);
  }

  /**
   * Returns just the TowId. With bezCentrali true it does so only when the matched product has no
   * central id (null or <= 0). Only the first match, the lowest TowId, is tested. So if that
   * product has a central id the answer is null, even when another matching product has none.
   */
  public static Integer checkByKody(ISqlDbResource resAdm, String[] kody, boolean disconnect,
      boolean bezCentrali, boolean onlyAktywne, int byPassTowId) {
    Integer[] result = checkByKody(resAdm, kody, disconnect, onlyAktywne, byPassTowId);
    if (result == null)
      return null;
    if (bezCentrali)
    {
      if (result[1] == null || result[1] <= 0) // centrali nie mają
        return result[0];
    } else
      return result[0];

    return null;
  }
  
  /**
   * Scans active products with the given CKU in database order. Without bezCentrali the first row
   * wins; with it, the first row whose CentrTowId is null or <= 0 wins. When no row qualifies the
   * result is null.
   */
  public static Integer checkByCKU(ISqlDbResource resAdm, String aCKU, 
      boolean disconnect, boolean bezCentrali) {
    Integer result = null;
    try {

      String sql = "select * from Towar where CKU = :dCKU and Aktywny = 1";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dCKU", aCKU));
      UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resAdm, sql, params, new TTowUdrRowConverter(), false);
      while (it.next()) {
        UdrStruct row = it.getCurrentValue();
        if (!bezCentrali) {
          result = row.getFieldIntegerValue("TowId");
          break;
        } else {
          if (row.getFieldObjectValue("CentrTowId") == null
              || row.getFieldIntegerValue("CentrTowId") <= 0) {
            result = row.getFieldIntegerValue("TowId");
            break;
          }
        }
      }
      it.close();

    } catch (ESqlDbException e) {
      e.printStackTrace();
    } catch (UdrException e) {
      e.printStackTrace();
    } finally {
      if (disconnect)
        resAdm.release();
    }
    return result;
  }

  /**
   * Same scan as checkByCKU, keyed on Indeks1 instead of CKU.
   */
  public static Integer checkByIndeks1(ISqlDbResource resAdm, String aIndeks1, 
      boolean disconnect, boolean bezCentrali) {
    Integer result = null;
    try {

      String sql = "select * from Towar where Indeks1 = :dIndeks1 and Aktywny = 1";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dIndeks1", aIndeks1));
      UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resAdm, sql, params, new TTowUdrRowConverter(), false);
      while (it.next()) {
        UdrStruct row = it.getCurrentValue();
        if (!bezCentrali) {

          result = row.getFieldIntegerValue("TowId");
          break;

        } else {
          if (row.getFieldObjectValue("CentrTowId") == null
              || row.getFieldIntegerValue("CentrTowId") <= 0) {
            result = row.getFieldIntegerValue("TowId");
            break;
          }
        }
      }
      it.close();

    } catch (ESqlDbException e) {
      e.printStackTrace();
    } catch (UdrException e) {
      e.printStackTrace();
    } finally {
      if (disconnect)
        resAdm.release();
    }
    return result;
  }
  
  /**
   * Appends to aKodySet the numbers found in existing codes from Towar and KodDod that have the
   * form prefix + aIleDigits digits + aMaskaNrKolejnegoIle literal '?' + aIleCol digits. It
   * returns how many numbers were added. A code present in both tables is added twice, and entries
   * already in the list are kept.
   */
  public static int wczytajKodyWykorzystane(ISqlDbResource resAdm, ArrayList<Integer> aKodySet, 
      String aPrefix, int aIleDigits,
      int aMaskaNrKolejnegoIle, int aIleCol) throws Exception
  {
    // The list size before reading, so the return value counts only this call's additions.
    int kIleKodowWczytano = aKodySet.size();

    String normMaska = "";
    // In the LIKE pattern '_' stands for any single character, so the database pre-filters by
    // length and prefix. The loop below then enforces digits. For aIleDigits = 5, mask 0 and
    // aIleCol = 1, the mask is "______".
    for(int i=0; i<aIleDigits; i++) normMaska += "_";
    for(int i=0; i<aMaskaNrKolejnegoIle; i++) normMaska += "?";
    for(int i=0; i<aIleCol; i++) normMaska += "_";
    try
    {
      String where = "where Kod like :dKodWzorzec\r\n";
      where += "order by Kod";
      
      String kod;
      UdrClosableIterator kody;
      ArrayList params;
      
      // towary
      params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dKodWzorzec", aPrefix + normMaska));
      kody = TSqlDbNamedFactory.readIteratorWithRowConv(resAdm, "select Kod from Towar "+where, 
          params, null, false);

      int kNr;
      int kCyfraPos;
      while(kody.next())
      {
        kod = kody.getCurrentValue().getFieldStringValue("Kod");
        // The LIKE pattern guarantees the code begins with the prefix, so cutting prefix length
        // characters leaves the part the mask describes.
        if(!aPrefix.isEmpty())
          kod = kod.substring(aPrefix.length(), kod.length());

        // Rows whose text is longer than the mask are dropped here.
        if(kod.length()!=normMaska.length())
          continue;

        kNr = 0;
        boolean zle = false;
        for(kCyfraPos=0; kCyfraPos<normMaska.length(); kCyfraPos++)
        {
            char c = kod.charAt(kCyfraPos);
            // Mask positions marked '?' must hold a literal '?' and add nothing to the number.
            if(normMaska.charAt(kCyfraPos)=='?')
            {
              if(c=='?') // uzupełniony ?
                continue;
              zle = true;
              break;
            }
          if(c<'0'||c>'9')
          {
            zle = true;
            break;
          }
          // Only the leading aIleDigits characters form the number; trailing aIleCol digits, such
          // as an EAN check digit, must be digits but are not counted. With prefix "20", code
          // "20001236" leaves "001236" and gives 123.
          if(kCyfraPos<aIleDigits)
            kNr = kNr * 10 + ((int)c - (int)('0'));
        } // for cyfry

        if(zle||kCyfraPos<normMaska.length())
          continue;

        aKodySet.add(new Integer(kNr));
      }
      kody.close();
      
      //kody dodatkowe
      params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dKodWzorzec", aPrefix + normMaska));
      // Same pattern and parsing as above, applied to the extra codes, so numbers used there also
      // count as taken.
      kody = TSqlDbNamedFactory.readIteratorWithRowConv(resAdm, "select Kod from KodDod "+where, 
          params, null, false);
      while(kody.next())
      {
        kod = kody.getCurrentValue().getFieldStringValue("Kod");
        if(!aPrefix.isEmpty())
          kod = kod.substring(aPrefix.length(), kod.length());

        if(kod.length()!=normMaska.length())
          continue;

        kNr = 0;
        boolean zle = false;
        for(kCyfraPos=0; kCyfraPos<normMaska.length(); kCyfraPos++)
        {
            char c = kod.charAt(kCyfraPos);
            if(normMaska.charAt(kCyfraPos)=='?')
            {
              if(c=='?') // uzupełniony ?
                continue;
              zle = true;
              break;
            }
          if(c<'0'||c>'9')
          {
            zle = true;
            break;
          }
          if(kCyfraPos<aIleDigits)
            kNr = kNr * 10 + ((int)c - (int)('0'));
        } // for cyfry

        if(zle||kCyfraPos<normMaska.length())
          continue;

        aKodySet.add(new Integer(kNr));
      }
      kody.close();
      
    }catch(Exception e)
    {
      throw e;
    }
    return aKodySet.size()-kIleKodowWczytano;
  }
  
  /** Tworzy kod według podanego sposobu, wg zajętości kodów we wszystkich
   *  towarach.
   *  @param resAdm - połączenie do bazy
   *  @param aSposob - sposób tworzenia kodu 
   *  @param aKodFix - jeśli ma byc tworzony nowy kod jako pochodny istniejącego
   *                   to ta zmienna ma zawierac ten istniejący fixed part tego kodu.
   *                   Jeśli ma być tworzone przypisanie do istniejącego towaru - kod
   *                   pusty ("") oraz 
   *                   SposobTworzeniaKoduWlasnego == SposobTworzeniaKoduWlasnego.Ean8 
   *                   lub SposobTworzeniaKoduWlasnego.Ean13 
   *  @param aNrStartowy - nie używany, jeśli aSposob jest innny niż NumerKolejny 
   *  @param aZnajdzWolny - jeśli true to znajdzie wolny, nie następny w kolejności
   *  @return wygenerowany kod lub pusty tekst, gdy kodu nie da się utworzyć
   */
  public static String generujKodWlasny(ISqlDbResource resAdm, 
      SposobTworzeniaKoduWlasnego aSposob, String aKodFix, int aNrStartowy, boolean aZnajdzWolny) throws Exception
  {
    // Collects every number already used in codes of the chosen shape.
    ArrayList<Integer> kody = new ArrayList<Integer>();
    int ostNrWlasny = 0;
    kody.clear();
    
    String locPrefix;
    int locIleDigits;
    int locNrStartowy;
    
    if(aSposob==SposobTworzeniaKoduWlasnego.Ean8)
    {
      locPrefix = aKodFix;
      // Digits left for the number after the prefix and one check digit. With prefix "20", EAN-8
      // leaves 8 - 3 = 5.
      locIleDigits = 8-(locPrefix.length()+1);
      locNrStartowy = 0;
      wczytajKodyWykorzystane(resAdm, kody, locPrefix, locIleDigits, 0, 1);
    } else if(aSposob==SposobTworzeniaKoduWlasnego.Ean13)
    {
      locPrefix = aKodFix;
      locIleDigits = 13-(locPrefix.length()+1);
      locNrStartowy = 0;
      wczytajKodyWykorzystane(resAdm, kody, locPrefix, locIleDigits, 0, 1);
    } else
    {
      // Numbered codes have no prefix and start at aNrStartowy; in the EAN branches the starting
      // number is always 0.
      locPrefix = "";
      locIleDigits = 0;
      locNrStartowy = aNrStartowy;
      // Reads pure-digit codes of every length from the starting number's length up to 7. For
      // aNrStartowy = 100 that is lengths 3 to 7.
      for(int iIleDigits = Integer.toString(aNrStartowy).length(); 
          iIleDigits<=Integer.toString(PCMPAR_MAX_KOD_WLASNY_NR).length(); 
          iIleDigits++)
      {
        wczytajKodyWykorzystane(resAdm, kody, locPrefix, iIleDigits, 0, 0);
      }
    }
    
    // The explicit comparisons sort ascending without the overflow that o1 - o2 could cause for
    // large values.
    Collections.sort(kody, new Comparator<Integer>() {
      @Override
      public int compare(Integer o1, Integer o2)
      {
        if(o1<o2)
          return -1;
        if(o1>o2)
          return 1;
        return 0;
      }
    });
    
    // Sequential mode continues after the highest used number, or starts at the starting number if
    // all used ones are lower. For used {5, 6, 9} and start 1 this gives 10.
    if(!aZnajdzWolny)
    {
      // znajdż następny po ostatnio używanym
      if (kody.size() > 0)
        ostNrWlasny = kody.get(kody.size()-1);
 
      if (ostNrWlasny < locNrStartowy)
        ostNrWlasny = locNrStartowy;
      else 
        ostNrWlasny = ostNrWlasny + 1;
    }else
    {
      // znajdź pierwszy wolny od numeru startowego
      ostNrWlasny = locNrStartowy;
      // Free mode takes the lowest unused number from the start. For used {5, 6, 9} and start 5
      // this gives 7.
      while(kody.contains(new Integer(ostNrWlasny)))
        ostNrWlasny++;
    }
    // sufix, który dopełni kod razem z fixed part do wymaganej długości
    String result = "";
    if(aSposob==SposobTworzeniaKoduWlasnego.Ean8||aSposob==SposobTworzeniaKoduWlasnego.Ean13)
    {
      // strPadRight with '0' inserts the padding at the front, so a short number such as 7 over 5
      // digits becomes "00007".
      result = locPrefix+TTools.strPadRight(Integer.toString(ostNrWlasny), locIleDigits, '0');
      // The trailing "0" holds the check-digit position, so the text has the full EAN length
      // before TTools computes the checksum on it.
      result += "0"; // miejsce na cyfrę kontrolną
      if(aSposob==SposobTworzeniaKoduWlasnego.Ean8)
      {
        // A number wider than the available digits makes the text too long. For example, 100000
        // over 5 digits gives 9 characters, and the empty string then tells the caller no code is
        // possible.
        if(result.length()!=8)
          return "";
        result = TTools.calculateEAN8Sum(result);
      }
      else if(aSposob==SposobTworzeniaKoduWlasnego.Ean13)
      {
        if(result.length()!=13)
          return "";
        result = TTools.calculateEAN13Sum(result);
      }
    } else
    {
      // Numbered codes above 9999999 are refused with "".
      if(ostNrWlasny>PCMPAR_MAX_KOD_WLASNY_NR)
        return "";
      result = Integer.toString(ostNrWlasny);
    }
    
    return result;
  }
  
  /**
   * With checkExists true, a row whose TowId already exists is updated and any other case is
   * inserted; with false it always inserts. After an insert the generated id is stored back into
   * TowId. Change flags are cleared only after a successful write, and the resource is released in
   * all cases when disconnect is true.
   */
  public void store(boolean checkExists, ISqlDbResource res,
          boolean disconnect) throws ESqlDbException {
    try {
      // Passed to the base-class SQL builders; storeOnlyUpdate changes the second entry.
      String[] timeFields = {"Zmiana", "ZmianaIstotna"};

      if (checkExists) {
        ArrayList paramList = prepareParams(true);
        String sql = "select TowId from " + tblName + " where TowId = :dTowId";

        boolean update = false;
        // A null TowId skips the lookup and goes straight to insert.
        if (getTowId() != null
            && TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, paramList, null, false) != null) {
          update = true;
        }
        if (update) {
          sql = prepareUpdateSql(true, tblName, idFlds, timeFields);
          TSqlDbNamedFactory.write(res, sql, paramList, "", false);
        } else {
          String sqlBegin = "";

          // On SQL Server only, the text produced by prepareIdentityInsert is put in front of the
          // insert.
          if (res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            sqlBegin = prepareIdentityInsert(tblName, idFlds, true);
          }
          sql = sqlBegin + prepareInsertSqlSkipIdentityFields(tblName, timeFields, idFlds);
          int newId = TSqlDbNamedFactory.write(res, sql, prepareParams(false),
                  res.getLastAddedIdSql(), false);
          // A result of -1 is not stored, and TowId keeps its previous value.
          if (newId != -1) {
            setTowId(newId);
          }
        }

      } else {
        String sqlBegin = "";

        if (res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
          sqlBegin = prepareIdentityInsert(tblName, idFlds, true);
        }
        String sql = sqlBegin + prepareInsertSqlSkipIdentityFields(tblName, timeFields, idFlds);
        int newId = TSqlDbNamedFactory.write(res, sql, prepareParams(false), res.getLastAddedIdSql(),
                false);
        if (newId != -1) {
          setTowId(newId);
        }
      }
      clearChangeFlag();
    } finally {
      if (disconnect) {
        res.release();
      }
    }
  }

  /**
   * Zapisuje jako update!!!
   * @param res
   * @param disconnect
   * @throws ESqlDbException
   */
  public void storeOnlyUpdate (ISqlDbResource res, boolean disconnect) throws ESqlDbException
  {
    try
    {
      String[] timeFields = {"Zmiana", "ZmianaIstotna"};
      // With the column present the time fields become Zmiana and ZmianaTylkoCen, so ZmianaIstotna
      // is no longer in the list.
      if (locIstniejeZmianaTylkoCen)
        timeFields[1] = "ZmianaTylkoCen";

      ArrayList paramList = prepareParams(true);
      String sql = prepareUpdateSql(true, tblName, idFlds, timeFields);
      TSqlDbNamedFactory.write(res, sql, paramList, "", false);
      clearChangeFlag();
    }
    finally
    {
      if (disconnect)
        res.release();
    }
  }

  
  @Override
  public Object clone() {
    // The copy gets the same ZmianaTylkoCen setting. Its empty map from the constructor is then
    // filled by copyTo.
    Pcm72Towar kopia = new Pcm72Towar(locIstniejeZmianaTylkoCen);
    super.copyTo(kopia.elements);
    return kopia;
  }

  /**
   * Reads the row by id and rebuilds every field from it, replacing any unsaved values on this
   * object. Error handling and the disconnect flag are passed to readStructWithRowConv together
   * with the error text.
   */
  public void read(int aId, ISqlDbResource res,
          boolean disconnect) throws ESqlDbException {
    String sql = "select * from Towar where TowId = :dTowId";
    ArrayList paramList = TSqlDbNamedFactory.createOneIntParamList("dTowId", aId);
    UdrStruct row = TSqlDbNamedFactory.readStructWithRowConv(res, sql, paramList, null,
            "Błąd odczytu towaru", disconnect);
    updateStructure(row);
  }
  
  /**
   * Reduces each result row to three columns in a fixed order (TowId, CKU, CentrTowId), so the
   * lookup helpers can read them by name whatever else the query selected.
   */
  private static class TTowUdrRowConverter implements UdrRowConverter
  {

    public TTowUdrRowConverter()
    {}

    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap)
    {
      UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();

      int i = 0;
      result.put("TowId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
      result.put("CKU", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
      result.put("CentrTowId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));

      return result;
    }

    public Object[] convertRow(UdrColumnMap anOldColumnMap, Object[] anOldRow) throws UdrException
    {
      Object[] newRow = new Object[3];

      // The key column is normalised to an int through getKeyIdAsInt.
      newRow[0] = UdrFactory.getKeyIdAsInt(anOldRow[anOldColumnMap.get("TowId").getColumnNumber()]);
      newRow[1] = (String) anOldRow[anOldColumnMap.get("CKU").getColumnNumber()];
      newRow[2] = null;
      // A missing central id stays null, which is why callers check getFieldObjectValue before
      // reading it as an int.
      if (anOldRow[anOldColumnMap.get("CentrTowId").getColumnNumber()] != null)
        newRow[2] = UdrFactory.getKeyIdAsInt(anOldRow[anOldColumnMap.get("CentrTowId").getColumnNumber()]);

      return newRow;
    }
  }
  
  /** Kod rezerwy1 Towaru zawiera informacje o rodzaju skladowania, ...
   * 
   *
   */
  public static class TPcmTowarRezerwa1
  {
    /**
     * Defaults used when Rezerwa1 text is empty or a part cannot be parsed: pallet storage, zero
     * per pallet, no order code.
     */
    private TPCMSkladowanieTowaru locSkladowanie = TPCMSkladowanieTowaru.sktPalety;
    private INumber locIleNaPalecie = TNumbersFactory.ZERO;
    private String locKodDlaZamowien = "";

    public TPCMSkladowanieTowaru getSkladowanie()
    {
      return locSkladowanie;
    }

    @SuppressWarnings("NonPublicExported")
    public void setSkladowanie(TPCMSkladowanieTowaru aSkladowanie)
    {
      locSkladowanie = aSkladowanie;
    }

    public INumber getIleNaPalecie()
    {
      return locIleNaPalecie;
    }

    @SuppressWarnings("NonPublicExported")
    public void setIleNaPalecie(INumber aIleNaPalecie)
    {
      locIleNaPalecie = aIleNaPalecie;
    }

    public String getKodDlaZamowien()
    {
      return locKodDlaZamowien;
    }

    @SuppressWarnings({"NonPublicExported", "unchecked", "rawtypes"})
    public void setKodDlaZamowien(String aKodDlaZamowien)
    {
      locKodDlaZamowien = aKodDlaZamowien;
    }
  }
  
  /** Zawiera informacje o rodzaju skladowania towaru.
   * 
   */
  public enum TPCMSkladowanieTowaru
  {
    sktPalety(0),
    sktMix(1),
    sktWarstwy(2);

    private int locVal = 0;

    /**
     * Each constant carries the number written as the first Rezerwa1 field, from 0 to 2.
     */
    TPCMSkladowanieTowaru(int aVal)
    {
      locVal = aVal;
    }

    public int getWartosc()
    {
      return locVal;
    }

  }
  
  /** Kod rezerwy2 Towaru zawiera informacje o ubytkach i wielosci rabatu kasowego.
   * 
   *
   */
  public static class TPcmTowarRezerwa2
  {
    /**
     * Both values default to zero, which is also what a missing or unparsable part of Rezerwa2
     * leaves.
     */
    @SuppressWarnings("NonPublicExported")
    private INumber locUbytki = TNumbersFactory.ZERO;
    @SuppressWarnings("NonPublicExported")
    private INumber locRabatKasowy = TNumbersFactory.ZERO;
    
    public INumber getUbytki()
    {
      return locUbytki;
    }

    public void setUbytki(INumber aUbytki)
    {
      locUbytki = aUbytki;
    }

    public INumber getRabatKasowy()
    {
      return locRabatKasowy;
    }

    public void setRabatKasowy(INumber aRabatKasowy)
    {
      locRabatKasowy = aRabatKasowy;
    }
  }
  
  /**
   * Splits the trimmed text on ';' and fills the fields in order. A bad or unknown part keeps its
   * default. "1;12.5;ABC" gives sktMix, 12.5 and "ABC"; "" or "x" give all defaults.
   */
  public static TPcmTowarRezerwa1 dekodujRezerwa1ZTekstu(String aKodRezerwa1)
  {
    TPcmTowarRezerwa1 result = new TPcmTowarRezerwa1();
    String[] s;
    // Java's split drops trailing empty parts, so "0;5;" yields two parts and the order code stays
    // "".
    s = aKodRezerwa1.trim().split("[;]");
    if(s.length>=1)
    {
      try{
        int i = Integer.parseInt(s[0]);
        // Values other than 0, 1 or 2 leave the default pallet storage.
        if(i==0)
          result.setSkladowanie(TPCMSkladowanieTowaru.sktPalety);
        else if(i==1)
          result.setSkladowanie(TPCMSkladowanieTowaru.sktMix);
        else if(i==2)
          result.setSkladowanie(TPCMSkladowanieTowaru.sktWarstwy);
      }catch(Throwable t){}
    }
    if(s.length>=2)
    {
      try{
        result.setIleNaPalecie(TNumbersFactory.createNumber(s[1]));
        // Negative amounts are replaced by zero, so "0;-3" decodes to zero per pallet.
        if(result.getIleNaPalecie().isNegative())
          result.setIleNaPalecie(TNumbersFactory.ZERO);
      }catch(Throwable t){}
    }
    if(s.length>=3)
      result.setKodDlaZamowien(s[2].trim());
    
    return result;
  }
  
  /**
   * Writes the three fields in the order dekodujRezerwa1ZTekstu reads them, with the amount
   * formatted by the pattern "0.0000".
   */
  public static String zakodujRezerwa1(TPcmTowarRezerwa1 aRezerwa1)
  {
    String result = "";
    result += Integer.toString(aRezerwa1.getSkladowanie().getWartosc());
    result += ";";
    result += aRezerwa1.getIleNaPalecie().toStringFormatted("0.0000");
    result += ";";
    result += aRezerwa1.getKodDlaZamowien();
    
    return result;
  }
  
  /**
   * Same splitting as Rezerwa1, but negative values are kept. A part that fails to parse leaves
   * that value at zero.
   */
  public static TPcmTowarRezerwa2 dekodujRezerwa2ZTekstu(String aKodRezerwa2)
  {
    TPcmTowarRezerwa2 result = new TPcmTowarRezerwa2();
    String[] s;
    s = aKodRezerwa2.trim().split("[;]");
    if(s.length>=1)
    {
      try{
        result.setUbytki(TNumbersFactory.createNumber(s[0]));
      }catch(Throwable t){}
    }
    if(s.length>=2)
    {
      try{
        result.setRabatKasowy(TNumbersFactory.createNumber(s[1]));
      }catch(Throwable t){}
    }
    
    return result;
  }
  
  /**
   * Writes losses then cash discount, in the order dekodujRezerwa2ZTekstu reads them.
   */
  public static String zakodujRezerwa2(TPcmTowarRezerwa2 aRezerwa2)
  {
    String result = "";
    result += aRezerwa2.getUbytki().toStringFormatted("0.0000");
    result += ";";
    result += aRezerwa2.getRabatKasowy().toStringFormatted("0.0000");
    
    return result;
  }
}
