/*
 * Maps one row of the Towar table onto a SqlDbTable whose named elements are built by
 * updateStructure from a UdrStruct, and exposes them through typed getters and setters keyed by
 * column name. Optional columns are detected once by checkOptionalFields into static flags.
 * updateStructure and the optional accessors read those flags, so that check must run before
 * instances are built for the columns to appear. Static lookups query Towar, and KodDod for
 * additional codes, by central id, code, CKU, Indeks1 or name; each releases the resource in
 * finally when releaseConnection is true. generujKodWlasny derives the next free own code from the
 * numbers gathered by wczytajKodyWykorzystane, store and storeOnlyUpdate write the row back, and
 * the Rezerwa helpers convert two semicolon-separated text columns to and from small value
 * objects.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import pl.com.galnolix.utilities.tools.TTolsCollection;

public class Pcm72Towar extends SqlDbTable implements Cloneable
{
	/**
	 * Per-instance switch fixed at construction. It decides whether updateStructure registers the
	 * ZmianaTylkoCen element, whether its accessors do anything, and which column storeOnlyUpdate
	 * ignores.
	 */
	private boolean locIstniejeZmianaTylkoCen = false;
	
	/**
	 * Upper limit for sequential own codes. Its digit count (7) is also the longest code length
	 * generujKodWlasny scans in NumerKolejny mode, and larger numbers make it return an empty
	 * string.
	 */
	private static int PCMPAR_MAX_KOD_WLASNY_NR = 9999999;
	
	/**
	 * Key column list handed to prepareParams, prepareUpdateSql and the insert builders in store
	 * and storeOnlyUpdate; tblName names the table in that generated SQL.
	 */
	private String[] idFlds = new String[]{"TowId"};
	private String tblName = "Towar";

	public static final int tptTowar = 0;
	public static final int tptOpakowanie = 1;
	public static final int tptUsluga = 2;
	public static final int tptPrePaid = 3;
	

	/**
	 * Row converter used by the lookups that only need identity data. Whatever the query selects,
	 * each result struct holds just TowId, CKU, CentrTowId and Kod, at positions 0 to 3. Code
	 * reading such a struct can therefore only ask for those four fields.
	 */
	private static class TTowUdrRowConverter implements UdrRowConverter {

		/**
		 * The incoming map is ignored and a fixed four-entry map is returned, which keeps the
		 * output positions in step with convertRow.
		 */
		public UdrColumnMap convertColumnMap(UdrColumnMap fields)
		{
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("TowId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			result.put("CKU", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
			result.put("CentrTowId", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			result.put("Kod", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
			return result;
		}
		
		/**
		 * Each source value is located through the column number that params gives for its name,
		 * so the query must return all four columns. TowId and CentrTowId pass through
		 * getKeyIdAsInt, and a null CentrTowId stays null instead of being converted.
		 */
		public Object[] convertRow(UdrColumnMap params, Object[] row) throws UdrException {
			Object[] result = new Object[4];
			result[0] = UdrFactory.getKeyIdAsInt(row[params.get("TowId").getColumnNumber()]);
			result[1] = (String)row[params.get("CKU").getColumnNumber()] ;
			result[2] = null ;
			if (row[params.get("CentrTowId").getColumnNumber()] != null)
			{
				result[2] = UdrFactory.getKeyIdAsInt(row[params.get("CentrTowId").getColumnNumber()]);
			}
			result[3] = (String)row[params.get("Kod").getColumnNumber()] ;
			return result;
		}		
	}		
	
	// * OPCJONALNE POLA W BAZIE DANYCH
	private static boolean locIsFieldObslugaPartii = false;
	/**
	 * These flags are static, so every instance shares them. They start false and are only ever
	 * set to true by checkOptionalFields.
	 */
	private static boolean locIsFieldPrzeznaczenie = false;
	private static boolean locIsFieldUkrycNaKasie = false;	
	private static boolean locIsFieldMinCenaSp = false;
	private static boolean locIsFieldKodCN = false;
	private static boolean locIsFieldStatusZam = false;
	private static boolean locIsFieldSubsysKoduGlownego = false;
	private static boolean locIsFieldKodGlownyCentralny = false;
	private static boolean locIsFieldNowoscOd = false;
	private static boolean locIsFieldNowoscPrzez = false;
	private static boolean locIsFieldWysylacNaSklepInternetowy = false;
	

  /**
   * Reads the Towar column names and turns on the flag for each optional column that is present.
   * Names are matched in lowercase, so the returned set must hold lowercase names for a flag to be
   * set. Flags are never reset, so a later call against a schema without a column leaves an
   * earlier true in place. On ESqlDbException the trace is printed and every flag keeps its
   * current value.
   */
  public static void checkOptionalFields(ISqlDbResource resource, boolean releaseConnection)
  {		
		try
		{
			HashSet<String> locFields = TSqlDbNamedFactory.readColumnListForTable(resource, "Towar", false); 
			if (locFields.contains("obslugapartii"))
			{
				locIsFieldObslugaPartii = true;
			}
			if (locFields.contains("przeznaczenie"))
			{
				locIsFieldPrzeznaczenie = true;
			}
			if (locFields.contains("ukrycnakasie"))
			{
				locIsFieldUkrycNaKasie = true;
			}
			if (locFields.contains("mincenasp"))
			{
				locIsFieldMinCenaSp = true;
			}
			if (locFields.contains("kodcn"))
			{
				locIsFieldKodCN = true;
			}
			if (locFields.contains("statuszam"))
			{
				locIsFieldStatusZam = true;
			}
			if (locFields.contains("subsyskoduglownego"))
			{
				locIsFieldSubsysKoduGlownego = true;
			}			
			if (locFields.contains("kodglownycentralny"))
			{
				locIsFieldKodGlownyCentralny = true;
			}			
			if (locFields.contains("nowoscod"))
			{
				locIsFieldNowoscOd = true;
			}			
			if (locFields.contains("nowoscprzez"))
			{
				locIsFieldNowoscPrzez = true;
			}			
			if (locFields.contains("wysylacnasklepinternetowy"))
			{
				locIsFieldWysylacNaSklepInternetowy = true;
			}
		}
		catch (ESqlDbException e) 
		{ 
			e.printStackTrace();
			// Returning here still runs the finally block, so the resource is released when
			// requested even on failure.
			return; 
		}
    finally { if (releaseConnection) resource.release(); }
  }
	
	
	// * KONSTRUKTOR * //
	public Pcm72Towar(boolean istniejeZmianaTylkoCen) {
		// The flag has to be stored before updateStructure, because that method reads it to decide
		// whether ZmianaTylkoCen gets an element. An empty TBasicUdrStruct supplies the column set
		// with no row values.
		super();
		locIstniejeZmianaTylkoCen = istniejeZmianaTylkoCen;
		updateStructure(new TBasicUdrStruct()); 	
	}


	/**
	 * Used by the static loaders to wrap a row just read. The same ordering rule applies: the flag
	 * is assigned before the elements are built from struct.
	 */
	public Pcm72Towar(UdrStruct struct, boolean istniejeZmianaTylkoCen) {
		super();
		locIstniejeZmianaTylkoCen = istniejeZmianaTylkoCen;
		updateStructure(struct); 	
	}
	
	public void setTowId(Integer value) {
		setInteger("TowId", value);		
	}
		
	public Integer getTowId() {
		return getInteger("TowId");		
	}

	public void setTypTowaru(int value) {
		setInteger("TypTowaru", value);		
	}
		
	public int getTypTowaru() {
		return getInteger("TypTowaru");		
	}

	public void setNazwa(String value) {
		setString("Nazwa", value);		
	}	
	
	public String getNazwa() {
		return getString("Nazwa");		
	}
	
	public void setSkrot(String value) {
		setString("Skrot", value);
	}
	
	public String getSkrot() {
		return getString("Skrot");		
	}
	
	public void setKod(String value) {
		setString("Kod", value);
	}	
	
	public String getKod() {
		return getString("Kod");		
	}	
	
	public void setKodZgrzewki(String value) {
		setString("KodZgrzewki", value);
	}	
	
	public String getKodZgrzewki() {
		return getString("KodZgrzewki");		
	}
	
	public void setAktywny(int value) {
		setInteger("Aktywny", value);
	}	
	
	public int getAktywny() {
		return getInteger("Aktywny");		
	}
	
	public void setIndeks1(String value) {
		setString("Indeks1", value);
	}	
	
	public String getIndeks1() {
		return getString("Indeks1");		
	}
	
	public void setIndeks2(String value) {
		setString("Indeks2", value);
	}	
	
	public String getIndeks2() {
		return getString("Indeks2");		
	}
	
	public void setStawka(int value) {
		setInteger("Stawka", value);
	}
	
	public Integer getStawka() {
		return getInteger("Stawka");		
	}
	
	public void setCenaEw(INumber value) {
		setDecimal("CenaEw", value);
	}	
	
	public INumber getCenaEw() {
		return getDecimal("CenaEw");		
	}
	
	
	/**
	 * The CenaX and CenaEw flag pairs query and clear the per-column change marks kept by
	 * SqlDbTable. updateStructure ends with super.setChangeFlag() and both store methods end with
	 * clearChangeFlag(), so these calls see the state between those points.
	 */
	public boolean isFlagCenaDet() {
		return super.isChangeFlag("CenaDet");
	}
	public void clearFlagCenaDet() {
		super.clearChangeFlag("CenaDet");
	}

	public boolean isFlagCenaHurt() {
		return super.isChangeFlag("CenaHurt");
	}
	public void clearFlagCenaHurt() {
		super.clearChangeFlag("CenaHurt");
	}

	public boolean isFlagCenaNoc() {
		return super.isChangeFlag("CenaNoc");
	}
	public void clearFlagCenaNoc() {
		super.clearChangeFlag("CenaNoc");
	}

	public boolean isFlagCenaDod() {
		return super.isChangeFlag("CenaDod");
	}
	public void clearFlagCenaDod() {
		super.clearChangeFlag("CenaDod");
	}

	public boolean isFlagCenaEw() {
		return super.isChangeFlag("CenaEw");
	}
	public void clearFlagCenaEw() {
		super.clearChangeFlag("CenaEw");
	}	
	
	public void setCenaDet(INumber value) {
		setDecimal("CenaDet", value);
	}	
	
	public INumber getCenaDet() {
		return getDecimal("CenaDet");		
	}
	
	public void setCenaHurt(INumber value) {
		setDecimal("CenaHurt", value);
	}	
	
	public INumber getCenaHurt() {
		return getDecimal("CenaHurt");		
	}
	
	public void setCenaNoc(INumber value) {
		setDecimal("CenaNoc", value);
	}	
	
	public INumber getCenaNoc() {
		return getDecimal("CenaNoc");		
	}
	
	public void setCenaDod(INumber value) {
		setDecimal("CenaDod", value);
	}	
	
	public INumber getCenaDod() {
		return getDecimal("CenaDod");		
	}
	
	public void setCenaOtwarta(int value) {
		setInteger("CenaOtwarta", value);
	}
	
	public int getCenaOtwarta() {
		return getInteger("CenaOtwarta");		
	}
	
	public void setMarza(INumber value) {
		setDecimal("Marza", value);
	}	
	
	public INumber getMarza() {
		return getDecimal("Marza");		
	}

	public void setOpcjaMarzy(int value) {
		setInteger("OpcjaMarzy", value);
	}
	
	public int getOpcjaMarzy() {
		return getInteger("OpcjaMarzy");		
	}
	
	public void setHurtRabat(INumber value) {
		setDecimal("HurtRabat", value);
	}	
	
	public INumber getHurtRabat() {
		return getDecimal("HurtRabat");		
	}
	
	public void setOpcjaRabatu(int value) {
		setInteger("OpcjaRabatu", value);
	}
	
	public int getOpcjaRabatu() {
		return getInteger("OpcjaRabatu");		
	}
	
	public void setNocNarzut(INumber value) {
		setDecimal("NocNarzut", value);
	}	
	
	public INumber getNocNarzut() {
		return getDecimal("NocNarzut");		
	}
	
	public void setOpcjaNarzutu(int value) {
		setInteger("OpcjaNarzutu", value);
	}
	
	public int getOpcjaNarzutu() {
		return getInteger("OpcjaNarzutu");		
	}
	
	public void setOpis1(String value) {
		setString("Opis1", value);
	}	
	
	public String getOpis1() {
		return getString("Opis1");		
	}
	
	public void setOpis2(String value) {
		setString("Opis2", value);
	}	
	
	public String getOpis2() {
		return getString("Opis2");		
	}
	
	public void setOpis3(String value) {
		setString("Opis3", value);
	}	
	
	public String getOpis3() {
		return getString("Opis3");		
	}
	
	public void setOpis4(String value) {
		setString("Opis4", value);
	}	
	
	public String getOpis4() {
		return getString("Opis4");		
	}
	
	public void setIleWZgrzewce(INumber value) {
		setDecimal("IleWZgrzewce", value);
	}	
	
	public INumber getIleWZgrzewce() {
		return getDecimal("IleWZgrzewce");		
	}
	
	public void setIleWCalosci(INumber value) {
		setDecimal("IleWCalosci", value);
	}	
	
	public INumber getIleWCalosci() {
		return getDecimal("IleWCalosci");		
	}
	
  public void setTermWazn(int value) {
    setInteger("TermWazn", value);
  }
  
  public int getTermWazn() {
    return getInteger("TermWazn");    
  }
  
  public void setWaga(int value) {
    setInteger("Waga", value);
  }
  
  public int getWaga() {
    return getInteger("Waga");    
  }

  public void setWysokosc(int value) {
    setInteger("Wysokosc", value);
  }
  
  public int getWysokosc() {
    return getInteger("Wysokosc");    
  }      
  
  public void setSzerokosc(int value) {
    setInteger("Szerokosc", value);
  }
  
  public int getSzerokosc() {
    return getInteger("Szerokosc");    
  } 

  public void setGlebokosc(int value) {
    setInteger("Glebokosc", value);
  }
  
  public int getGlebokosc() {
    return getInteger("Glebokosc");    
  } 

	
	public void setAsId(Integer value) {
		setInteger("AsId", value);		
	}
		
	public Integer getAsId() {
		return getInteger("AsId");		
	}
	
	public void setJMId(Integer value) {
		setInteger("JMId", value);		
	}
		
	public Integer getJMId() {
		return getInteger("JMId");		
	}
	
	public void setKatId(Integer value) {
		setInteger("KatId", value);		
	}
		
	public Integer getKatId() {
		return getInteger("KatId");		
	}
	
	public void setCKU(String value) {
		setString("CKU", value);		
	}
		
	public String getCKU() {
		return getString("CKU");		
	}
	
	public void setProducent(Integer value) {
		setInteger("Producent", value);		
	}
		
	public Integer getProducent() {
		return getInteger("Producent");		
	}
	
	public void setRezerwa1(String value) {
		setString("Rezerwa1", value);		
	}
		
	public String getRezerwa1() {
		return getString("Rezerwa1");		
	}
	
	public void setRezerwa2(String value) {
		setString("Rezerwa2", value);		
	}
		
	public String getRezerwa2() {
		return getString("Rezerwa2");		
	}		
	
	public void setCentrTowId(Integer value)
	{
		setInteger("CentrTowId", value);		
	}
		
	public Integer getCentrTowId()
	{
		return getInteger("CentrTowId");		
	}	
	
	public void setZmiana(IDateTime value)
	{
		setDateTime("Zmiana", value);		
	}
		
	public IDateTime getZmiana()
	{
		return getDateTime("Zmiana");		
	}	
	
	public void setZmianaIstotna(IDateTime value)
	{
		setDateTime("ZmianaIstotna", value);		
	}
		
	public IDateTime getZmianaIstotna()
	{
		return getDateTime("ZmianaIstotna");		
	}		
	
	/**
	 * When the instance was built without ZmianaTylkoCen the value is dropped silently, because no
	 * element exists for that column.
	 */
	public void setZmianaTylkoCen(IDateTime value)
	{
		if (locIstniejeZmianaTylkoCen == false)
			return;
		
		setDateTime("ZmianaTylkoCen", value);		
	}
		
	public IDateTime getZmianaTylkoCen()
	{
		// Without the column a newly created date-time object is returned rather than null, so
		// callers can use the result without a null check.
		if (locIstniejeZmianaTylkoCen == false)
			return TDateTimeFactory.createDateTime();
		
		return getDateTime("ZmianaTylkoCen");		
	}		
	
	public void setArtId(Integer value)
	{
		setInteger("ArtId", value);		
	}
		
	public Integer getArtId()
	{
		return getInteger("ArtId");		
	}	

	public void setAkcyzowy(int value) {
		setInteger("Akcyzowy", value);
	}
	
	public int getAkcyzowy() {
		// A null stored value is reported as 0. This lets rows where the column is empty still
		// yield a primitive int.
		Integer intWartosc = getInteger("Akcyzowy");
		if (intWartosc == null) return 0;		
		return intWartosc;		
	}	
	
	public void setBlokDostawcow(int value) {
		setInteger("BlokDostawcow", value);
	}
	
	public int getBlokDostawcow() {
		return getInteger("BlokDostawcow");		
	}	
	
	public void setBlokCenyZak(int value) {
		setInteger("BlokCenyZak", value);
	}
	
	public int getBlokCenyZak() {
		return getInteger("BlokCenyZak");		
	}	
	
	public void setBlokCenSp(int value) {
		setInteger("BlokCenSp", value);
	}
	
	public int getBlokCenSp() {
		return getInteger("BlokCenSp");		
	}		
	
	public void setBlokZmian(int value) {
		setInteger("BlokZmian", value);
	}
	
	public int getBlokZmian() {
		return getInteger("BlokZmian");		
	}	
	
	public void setPoziomCen(int value) {
		setInteger("PoziomCen", value);
	}
	
	public int getPoziomCen() {
		return getInteger("PoziomCen");		
	}	
	
	public void setPrefPlu(int value) {
		setInteger("PrefPlu", value);
	}
	
	public int getPrefPlu() {
		return getInteger("PrefPlu");		
	}
	
	public void setSledzPartii(int value) {
		setInteger("SledzPartii", value);
	}
	
	public int getSledzPartii() {
		// As in getAkcyzowy, an empty column becomes 0 instead of being unboxed from null.
		Integer intWartosc = getInteger("SledzPartii");		
		if (intWartosc == null) return 0;
		
		return intWartosc;
	}	
	
	public void setMaxCenaZak(INumber value) {
		setDecimal("MaxCenaZak", value);
	}
	
	public INumber getMaxCenaZak() {
		// getMaxCenaZak, getPrzeliczJM, getNrDrukarki, getCena5, getCena6 and getProgPromocji all
		// check isNull first. They substitute ZERO, "" or 0, so an empty column never reaches the
		// caller as null.
		if (isNull("MaxCenaZak")) return TNumbersFactory.ZERO;
	
		return getDecimal("MaxCenaZak");		
	}
	
	public void setPrzeliczJM(String value) {
		setString("PrzeliczJM", value);
	}
	
	public String getPrzeliczJM() {
		if (isNull("PrzeliczJM")) return "";
		
		return getString("PrzeliczJM");		
	}
	
	public void setNrDrukarki(Integer value) {
		setInteger("NrDrukarki", value);
	}
	
	public Integer getNrDrukarki() {
		if (isNull("NrDrukarki")) return 0;
		
		return getInteger("NrDrukarki");
	}	
	public void setCena5(INumber value) {
		setDecimal("Cena5", value);
	}	
	
	public INumber getCena5() {
		if (isNull("Cena5")) return TNumbersFactory.ZERO;
		
		return getDecimal("Cena5");		
	}	
	
	
	public void setCena6(INumber value) {
		setDecimal("Cena6", value);
	}	
	
	public INumber getCena6() {
		if (isNull("Cena6")) return TNumbersFactory.ZERO;		
		
		return getDecimal("Cena6");		
	}
	
	public void setProgPromocji(INumber value) {
		setDecimal("ProgPromocji", value);
	}	
	
	public INumber getProgPromocji() {
		if (isNull("ProgPromocji")) return TNumbersFactory.ZERO;		
		
		return getDecimal("ProgPromocji");		
	}
	
	
	public void setPrzeznaczenie(Integer value) {
		// Each optional-column setter returns without effect when checkOptionalFields did not find
		// the column, because updateStructure created no element for it.
		if (locIsFieldPrzeznaczenie == false) return;
		setInteger("Przeznaczenie", value);		
	}
		
	public Integer getPrzeznaczenie() {
		// When the column is absent, the optional getters return a neutral value: 0 for the
		// Integer ones, "" for strings and ZERO for MinCenaSp. NowoscOd, NowoscPrzez and
		// WysylacNaSklepInternetowy return null instead.
		if (locIsFieldPrzeznaczenie == false) return 0;
		return getInteger("Przeznaczenie");		
	}
	
	public void setObslugaPartii(Integer value) {
		if (locIsFieldObslugaPartii == false) return;		
		setInteger("ObslugaPartii", value);		
	}
		
	public Integer getObslugaPartii() {
		if (locIsFieldObslugaPartii == false) return 0;		
		return getInteger("ObslugaPartii");		
	}	
	
	
	public void setUkrycNaKasie(Integer value) {
		if (locIsFieldUkrycNaKasie == false) return;		
		setInteger("UkrycNaKasie", value);		
	}
		
	public Integer getUkrycNaKasie() {
		if (locIsFieldUkrycNaKasie == false) return 0;
		return getInteger("UkrycNaKasie");		
	}
	
	
	public void setMinCenaSp(INumber value) {
		if (locIsFieldMinCenaSp == false) return;		
		setDecimal("MinCenaSp", value);		
	}
		
	public INumber getMinCenaSp() {
		if (locIsFieldMinCenaSp == false) return TNumbersFactory.ZERO;
		
		return getDecimal("MinCenaSp");		
	}	
	
	public void setKodCN(String value) {
		if (locIsFieldKodCN == false) return;				
		setString("KodCN", value);		
	}
		
	public String getKodCN() {
		if (locIsFieldKodCN == false) return "";				
		return getString("KodCN");		
	}

	public void setStatusZam(Integer value) {
		if (locIsFieldStatusZam == false) return;						
		setInteger("StatusZam", value);		
	}
		
	public Integer getStatusZam() {
		if (locIsFieldStatusZam == false) return 0;						
		return getInteger("StatusZam");		
	}	
	
	public void setSubsysKoduGlownego(String value) {
		if (locIsFieldSubsysKoduGlownego == false) return;				
		setString("SubsysKoduGlownego", value);		
	}
		
	public String getSubsysKoduGlownego() {
		if (locIsFieldSubsysKoduGlownego == false) return "";						
		return getString("SubsysKoduGlownego");		
	}		
	
	public void setKodGlownyCentralny(Integer value) {
		if (locIsFieldKodGlownyCentralny == false) return;				
		setInteger("KodGlownyCentralny", value);		
	}
		
	public Integer getKodGlownyCentralny() {
		if (locIsFieldKodGlownyCentralny == false) return 0;						
		return getInteger("KodGlownyCentralny");		
	}
	
	public void setNowoscOd(IDateTime value) {
		if (locIsFieldNowoscOd == false) return;				
		setDateTime("NowoscOd", value);		
	}
		
	public IDateTime getNowoscOd() {
		// Unlike the Integer getters above, this one and the two that follow return null for an
		// absent column, so callers must handle null here.
		if (locIsFieldNowoscOd == false) return null;						
		return getDateTime("NowoscOd");		
	}		
	
	public void setNowoscPrzez(Integer value) {
		if (locIsFieldNowoscPrzez == false) return;				
		setInteger("NowoscPrzez", value);		
	}
		
	public Integer getNowoscPrzez() {
		if (locIsFieldNowoscPrzez == false) return null;						
		return getInteger("NowoscPrzez");		
	}		
	
	public void setWysylacNaSklepInternetowy(Integer value) {
		if (locIsFieldWysylacNaSklepInternetowy == false) return;				
		setInteger("WysylacNaSklepInternetowy", value);		
	}
		
	public Integer getWysylacNaSklepInternetowy() {
		if (locIsFieldWysylacNaSklepInternetowy == false) return null;						
		return getInteger("WysylacNaSklepInternetowy");		
	}					

	/**
	 * Replaces the element map completely and registers every column with its value taken from
	 * struct, then marks the elements as changed. ZmianaTylkoCen and the optional columns are
	 * added only when their flags are set. The element set therefore follows the schema detected
	 * by checkOptionalFields and the constructor argument. Rebuilding the map also discards any
	 * values set earlier on this instance.
	 */
	private void updateStructure(UdrStruct struct) {
		
		elements = new HashMap<>();
		putInteger("TowId", struct);
		putInteger("AsId", struct);
		putInteger("JMId", struct);
		putInteger("KatId", struct);
		putInteger("Producent", struct);
		putInteger("ArtId", struct);
		
		putString("Nazwa", struct);
		putString("Skrot", struct);
		putString("Kod", struct);
		
		putInteger("TypTowaru", struct, false);  
		
		putString("Indeks1", struct);
		putString("Indeks2", struct);
		putString("Opis1", struct);
		putString("Opis2", struct);
		putString("Opis3", struct);
		putString("Opis4", struct);				
		putInteger("TermWazn", struct, true);
		putDecimal("Marza", struct);
		putDecimal("HurtRabat", struct);
		putDecimal("NocNarzut", struct);
		putInteger("OpcjaMarzy", struct, true);
		putInteger("OpcjaRabatu", struct, true);
		putInteger("OpcjaNarzutu", struct, true);
		putDecimal("CenaEw", struct);
		putDecimal("CenaDet", struct);
		putDecimal("CenaHurt", struct);
		putDecimal("CenaNoc", struct);
		putDecimal("CenaDod", struct);
		putInteger("CenaOtwarta", struct, true);
		putInteger("PoziomCen", struct, true);
		putInteger("PrefPlu", struct, true);
		putInteger("Stawka", struct, true);
		putDecimal("IleWZgrzewce", struct);
		putDecimal("IleWCalosci", struct);
		putString("KodZgrzewki", struct);
		putInteger("Aktywny", struct, true);
		putInteger("Waga", struct, true);
		putInteger("Wysokosc", struct, true);
		putInteger("Szerokosc", struct, true);
		putInteger("Glebokosc", struct, true);
		putString("CKU", struct);
		putInteger("BlokDostawcow", struct, true);
		putInteger("BlokCenyZak", struct, true);
		putInteger("BlokCenSp", struct, true);
		putInteger("BlokZmian", struct, true);
		putString("Rezerwa1", struct);
		putString("Rezerwa2", struct);
		putInteger("CentrTowId", struct);
		putDateTime("Zmiana", struct);
		putDateTime("ZmianaIstotna", struct);
		// The instance flag, not the static flags, governs this column, so two instances can
		// differ here depending on how they were constructed.
		if (locIstniejeZmianaTylkoCen == true)
		{
			putDateTime("ZmianaTylkoCen", struct);
		}
				
		putInteger("Akcyzowy", struct);
		putInteger("SledzPartii", struct);
		
		putDecimal("MaxCenaZak", struct);
		putString("PrzeliczJM", struct, true);
		putInteger("NrDrukarki", struct);	
		
		putDecimal("Cena5", struct);
		putDecimal("Cena6", struct);
		
		putDecimal("ProgPromocji", struct);
		if (locIsFieldObslugaPartii == true)
		{
		  putInteger("ObslugaPartii", struct);
		}
		if (locIsFieldPrzeznaczenie == true)
		{
		  putInteger("Przeznaczenie", struct);
		}
		
		if (locIsFieldUkrycNaKasie == true)
		{
		  putInteger("UkrycNaKasie", struct);
		}		
		if (locIsFieldMinCenaSp == true)
		{
		  putDecimal("MinCenaSp", struct);
		}
		if (locIsFieldKodCN == true)
		{
		  putString("KodCN", struct);
		}		
		if (locIsFieldStatusZam == true)
		{
		  putInteger("StatusZam", struct);
		}		
		if (locIsFieldSubsysKoduGlownego == true)
		{
		  putString("SubsysKoduGlownego", struct);
		}
		if (locIsFieldKodGlownyCentralny == true)
		{
		  putInteger("KodGlownyCentralny", struct);
		}
		if (locIsFieldNowoscOd == true)
		{
		  putDateTime("NowoscOd", struct);
		}
		if (locIsFieldNowoscPrzez == true)
		{
		  putInteger("NowoscPrzez", struct);
		}		
		if (locIsFieldWysylacNaSklepInternetowy == true)
		{
		  putInteger("WysylacNaSklepInternetowy", struct);
		}
		
		// Marks the elements as changed right after loading, before any setter runs. The clear*
		// flag methods and store depend on this starting state.
		super.setChangeFlag();
	}
	
	
	/**
	 * Convenience overload with no Aktywny filter.
	 */
	public static Integer checkByCentrId(ISqlDbResource resource, Integer centrId, boolean releaseConnection)
  {
		return checkByCentrId(resource, centrId, false, releaseConnection);
	}
	
	/**
	 * Returns the TowId of the row that readStructOrNullWithRowConv yields for the central id, or
	 * null when no row matches. It also returns null when an ESqlDbException or UdrException
	 * occurs; the trace is printed and not rethrown. With zAktywny true only rows with Aktywny = 1
	 * qualify.
	 */
	public static Integer checkByCentrId(ISqlDbResource resource, Integer centrId, boolean zAktywny, boolean releaseConnection)
  {
		Integer result = null;
		try
		{
			String sql = "select * from Towar where CentrTowId = :dCentrTowId";
			if (zAktywny == true)
			{
				sql += " and Aktywny = 1";
			}
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCentrTowId", centrId));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, new TTowUdrRowConverter(), false);
			if (struct != null)
			{
			  result = struct.getFieldIntegerValue("TowId");
			}
		}
		catch (ESqlDbException e) { e.printStackTrace(); }
		catch (UdrException e) { e.printStackTrace(); }
		finally { if (releaseConnection) resource.release(); }
		
		return result;
	}	
	
	/**
	 * Collects every TowId linked to the central id in ascending TowId order. On ESqlDbException
	 * or UdrException it returns whatever was gathered so far, without printing anything, so an
	 * empty list can mean either no match or a failed read.
	 */
	public static ArrayList<Integer> wczytajByCentrId(ISqlDbResource resource, Integer centrId, boolean releaseConnection)
  {
		ArrayList<Integer> result = new ArrayList<Integer>();
		try
		{
			String sql = "select * from Towar where CentrTowId = :dCentrTowId"
					+ " order by TowId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCentrTowId", centrId));
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TTowUdrRowConverter(), false);
			while (iterator.next())
			{
				UdrStruct struct = iterator.getCurrentValue();
				result.add(struct.getFieldIntegerValue("TowId"));
			}
			iterator.close();
		}
		catch (ESqlDbException e) {  }
		catch (UdrException e) {  }
		finally { if (releaseConnection) resource.release(); }
		
		return result;
	}		
	
	/**
	 * Like checkByCentrId, but the match counts only when the row carries a CKU that is non-null
	 * and not blank after trimming. Read errors propagate to the caller instead of being printed.
	 */
	public static Integer checkByCentrIdCKU(ISqlDbResource resource, Integer centrId, boolean releaseConnection) throws Exception
  {
		Integer result = null;
		try
		{
			String sql = "select * from Towar where CentrTowId = :dCentrTowId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCentrTowId", centrId));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, new TTowUdrRowConverter(), false);
			if (struct != null)
			{
				// The null test comes first so that trim is never called on a missing CKU.
				if (struct.getFieldObjectValue("CKU") != null && struct.getFieldStringValue("CKU").trim().length() > 0)
				{			
			    result = struct.getFieldIntegerValue("TowId");
				}
			}
		}
		catch (ESqlDbException e) { throw  e; }
		catch (UdrException e) { throw e; }
		finally { if (releaseConnection) resource.release(); }
		
		return result;
	}	
	
	public static boolean isObslugaPartii(ISqlDbResource resource, Integer towId, boolean releaseConnection)
  {
  	boolean result = false;
  	try
  	{
  		// Returns false at once when the column was not detected. Because this return sits inside
  		// try, the finally block still releases the resource.
  		if (locIsFieldObslugaPartii == false) return false;
  		
	  	String sql = "select ObslugaPartii from Towar where TowId = :dTowId";
	  	ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	  	params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
	  	// A null converter keeps the row's own columns, so ObslugaPartii can be read;
	  	// TTowUdrRowConverter would drop it.
	  	UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
	  	if (struct != null)
	  	{          	
	  		if (struct.getFieldObjectValue("ObslugaPartii") != null)
	  		{
	  			// Only a value above zero counts as enabled. Null, zero and negative values all
	  			// leave the result false.
	  			if (struct.getFieldIntegerValue("ObslugaPartii") > 0) result = true; 
	  		}
	  	}
    }
  	catch (ESqlDbException e) { e.printStackTrace(); }
    catch (UdrException e) { e.printStackTrace(); }
    finally { if (releaseConnection) resource.release(); }
    
    return result;
  }	
	
	/**
	 * Existence check by key that returns the given id, or null when there is no row or an
	 * exception was printed.
	 */
	public static Integer checkByTowId(ISqlDbResource resource, Integer towId, boolean releaseConnection)
  {
		Integer result = null;
		try
		{
			String sql = "select * from Towar where TowId = :dTowId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, new TTowUdrRowConverter(), false);
			if (struct != null)
			{
				result = struct.getFieldIntegerValue("TowId");
			}
		}
		catch (ESqlDbException e) { e.printStackTrace(); }
		catch (UdrException e) { e.printStackTrace(); }
		finally { if (releaseConnection) resource.release(); }
		
		return result;
	}
	
	/**
	 * Result of checkByKody, created only inside this class because the constructor and setters
	 * are private. Kod defaults to "" and CentrTowId stays null unless the matched row has one.
	 */
	public static class CheckByKodInfo
	{
		private Integer locTowId = null;
		private Integer locCentrTowId = null;
		private String locKod = "";
		
		private CheckByKodInfo()
		{
		}
		
		public Integer getTowId()
		{
			return locTowId;
		}
		
		public Integer getCentrTowId()
		{
			return locCentrTowId;
		}
		
		public String getKod()
		{
			return locKod;
		}
		
		private void setTowId(Integer value)
		{
			locTowId = value;
		}
		
		private void setCentrTowId(Integer value)
		{
			locCentrTowId = value;
		}
		
		private void setKod(String value)
		{
			locKod = value;
		}		
	}
	
	/**
	 * Single-code wrapper with no activity filter, no excluded id and no shop check. It returns
	 * only the TowId of the match, or null.
	 */
	public static Integer checkByKod(ISqlDbResource resource, String kod, boolean releaseConnection)
  {
		String[] kody = new String[1];
		kody[0] = kod;
		// The info object can be null when neither Towar.Kod nor KodDod.Kod matches, so it is
		// tested before use.
		CheckByKodInfo info = checkByKody(resource, kody, releaseConnection, false, -1, null);
		if (info == null) return null;
		return info.getTowId();		
	}
	
	public static CheckByKodInfo checkByKody(ISqlDbResource resource, String[] kody, boolean releaseConnection)
  {
		// Same defaults as checkByKod: inactive products are included, towIdNot -1 excludes
		// nothing, and there is no shop check.
		return checkByKody(resource, kody, releaseConnection, false, -1, null);
	}	
	
	/**
	 * Two-stage search for the first product carrying any of the codes. Towar main codes are
	 * searched first, and KodDod additional codes only when that finds nothing. Rows come in
	 * ascending TowId order. The first one whose product is not already in the given shop wins. An
	 * empty array returns null without touching the database. Exceptions are printed and the
	 * current info is returned.
	 */
	public static CheckByKodInfo checkByKody(ISqlDbResource resource, String[] kody, 
			                                     boolean releaseConnection, 
			                                     boolean onlyActive,
			                                     int towIdNot, 
			                                     Integer sklepId)
  {
		CheckByKodInfo info = null; 
		try
		{
			if (kody.length == 0)
			{
				return null;
			}
			String sql = "select * from Towar where ";
			if (onlyActive == true)
			{
				sql += "Aktywny = 1 and ";
			}
			// A negative towIdNot disables the exclusion. A non-negative one is written into the
			// SQL as a number, so the product being edited can be left out. For example, towIdNot
			// 5 adds "TowId <> 5 and ".
			if (towIdNot >= 0)
			{
				sql += "TowId <> " + towIdNot + " and ";
			}
			
			sql += "Kod in (";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			int i = 0;
			// Each code gets its own bind parameter named dKod0 to dKodN-1. For example, two codes
			// with onlyActive true give "select * from Towar where Aktywny = 1 and Kod in
			// (:dKod0,:dKod1) order by TowId".
			while (i < kody.length)
			{
				String paramName = "dKod" + i;
				if (i >= 1)
				{
					sql += ",";
				}
				sql += ":" + paramName; 
				params.add(TSqlDbNamedFactory.createParam(paramName, kody[i]));
				i++;
			}
			sql += ")";
			sql += " order by TowId";
			
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TTowUdrRowConverter(), false);
			while (iterator.next())
			{
				UdrStruct row = iterator.getCurrentValue();
				info = new CheckByKodInfo();
				info.setTowId(row.getFieldIntegerValue("TowId"));
				info.setKod(row.getFieldStringValue("Kod"));
				if (row.getFieldObjectValue("CentrTowId") != null)
				{
					info.setCentrTowId(row.getFieldIntegerValue("CentrTowId"));
				}
				
				boolean canInfoAddBeCorrect = true;
				
				// sprawdzenie, czy towar nie jest na polce w podanym sklepie
				if (sklepId != null)
				{
					// The shop lookup passes false so the shared resource stays open for the rest
					// of this search. A non-null result means the product is already stocked in
					// that shop, and the row is rejected.
					if (Pcm72SklepTowar.checkByTowIdSklepTow(resource, sklepId, info.getTowId(), false) != null)
					{
						canInfoAddBeCorrect = false;
					}
				}					
				
				// Breaking keeps the accepted info. Resetting it to null otherwise ensures a
				// rejected row is not returned if the loop runs out of rows.
				if (canInfoAddBeCorrect)
					break;
				else
					info = null;
					
			}
			// The first iterator is closed before the second query reuses the same resource.
			iterator.close();
			
			if (info != null)
			{
				return info;
			}
			
			// szukamy dodatkowych kodow
			sql = "select kd.*,CKU, CentrTowId from KodDod kd join Towar t on (kd.TowId = t.TowId) where ";
			
			if (onlyActive == true)
			{
				sql += "Aktywny = 1 and ";
			}
			if (towIdNot >= 0)
			{
				// Qualified with kd because both joined tables have a TowId column.
				sql += "kd.TowId <> " + towIdNot + " and ";
			}
			
			sql += " kd.Kod in (";
			params = TSqlDbNamedFactory.createEmptyParamList();
			i = 0;
			while (i < kody.length)
			{
				String paramName = "dKod" + i;
				if (i >= 1)
				{
					sql += ",";
				}
				sql += ":" + paramName; 
				params.add(TSqlDbNamedFactory.createParam(paramName, kody[i]));
				i++;
			}
			sql += ")";
			sql += " order by kd.TowId";			
			iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TTowUdrRowConverter(), false);
			while (iterator.next())
			{
				UdrStruct row = iterator.getCurrentValue();
				info = new CheckByKodInfo();
				info.setTowId(row.getFieldIntegerValue("TowId"));
				info.setKod(row.getFieldStringValue("Kod"));
				if (row.getFieldObjectValue("CentrTowId") != null)
				{
					info.setCentrTowId(row.getFieldIntegerValue("CentrTowId"));
				}
				
				boolean canInfoAddBeCorrect = true;
				
				// sprawdzenie, czy towar nie jest na polce w podanym sklepie
				if (sklepId != null)
				{
					if (Pcm72SklepTowar.checkByTowIdSklepTow(resource, sklepId, info.getTowId(), false) != null)
					{
						canInfoAddBeCorrect = false;
					}
				}					
				
				if (canInfoAddBeCorrect)
					break;
				else
					info = null;					
			}
			
			iterator.close();
			
			if (info != null)
			{
				return info;
			}
			
		} 
		catch (ESqlDbException e) { e.printStackTrace(); } 
		catch (Exception e) { e.printStackTrace(); }
		finally { if (releaseConnection) resource.release(); }		
		
		return info;
	}
	
	/**
	 * Adds the central-id exclusion while keeping all products and excluding no id.
	 */
	public static CheckByKodInfo checkByKody(ISqlDbResource resource, String[] kody, boolean releaseConnection, boolean excludeCentr, Integer sklepId)
  {
		return checkByKody(resource, kody, releaseConnection, excludeCentr, false, -1, sklepId);	
	}
	
	/**
	 * Runs the search first and then applies excludeCentr only to the single match it chose. A
	 * match with CentrTowId above zero yields null, even if a later candidate without a central id
	 * exists.
	 */
	public static CheckByKodInfo checkByKody(ISqlDbResource resource, String[] kody, 
			                                     boolean releaseConnection, 
			                                     boolean excludeCentr, 
			                                     boolean onlyActive,
			                                     int towIdNot, 
			                                     Integer sklepId)
  {		
		CheckByKodInfo info = checkByKody(resource, kody, releaseConnection, onlyActive, towIdNot, sklepId);	
		if (info == null)
		{
			return null; 
		}
		if (excludeCentr == true)
		{
			if ((info.getCentrTowId() == null) || (info.getCentrTowId() <= 0)) // ok, nie ma global.id
			{
				return info;				
			}
			else
			{
				return null;
			}
		}
		else // nie jest zaznaczony flaga do wykluczenia global.id, wiec przekazujemy info
		{
			return info;
		}	
	}
	
	/**
	 * Returns the input codes that belong to no active product, either as a main code or as a
	 * KodDod code. For example, with {A, B, C}, where A is an active main code and B an active
	 * additional code, the result is {C}. Codes are queried in groups built by divideCollection
	 * with size 25. Errors propagate, and the resource is released when requested.
	 */
	public static Set<String> checkByKod(ISqlDbResource resource, HashSet<String> kody, boolean releaseConnection)
      throws UdrException, ESqlDbException
  {		
		try
		{
		List<List<String>> dzialiGodna = TTolsCollection.divideCollection(kody, 25);
		HashSet<String> locObjIstniejaceKody = new HashSet<String>();
	
		for (List<String> gDzialu: dzialiGodna)
		{				
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT Kod FROM Towar WHERE Aktywny = 1 ");
			// The IN list is built as SQL text by getSqlInFromList, so params stays empty for this
			// query.
			sql.append(" AND Kod IN ").append(TTolsCollection.getSqlInFromList(gDzialu, true));
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql.toString(), params, null, false);
			while(iterator.next())
				locObjIstniejaceKody.add(iterator.getCurrentValue().getFieldStringValue("Kod"));
			iterator.close();
		}
		
		HashSet<String> locObjNieIstniejaceKody = new HashSet<String>();
		for (String kod: kody)
		{
			if (!locObjIstniejaceKody.contains(kod))
				locObjNieIstniejaceKody.add(kod);
		}
		// The second pass only asks about codes the first pass did not find, which keeps the
		// KodDod query as small as possible.
		if (locObjNieIstniejaceKody.size() > 0)
		{
			// teraz trzeba dodatkowo sprawdz, czy czasem nie istnieje w kod dodatkowy
			List<List<String>> dzialiNieIstniejaceGodna = TTolsCollection.divideCollection(locObjNieIstniejaceKody, 25);
			
			HashSet<String> locObjIstniejaceKodyDodatkowe = new HashSet<String>();
			for (List<String> gDzialuNieIstniejacego: dzialiNieIstniejaceGodna)
			{				
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT KodDod.Kod FROM KodDod  ");
				sql.append(" JOIN Towar ON (KodDod.TowId = Towar.TowId) ");
						
				sql.append(" WHERE Towar.Aktywny = 1 ");
				sql.append(" AND KodDod.Kod IN ").append(TTolsCollection.getSqlInFromList(gDzialuNieIstniejacego, true));
				ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
				UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql.toString(), params, null, false);
				while(iterator.next())
					locObjIstniejaceKodyDodatkowe.add(iterator.getCurrentValue().getFieldStringValue("Kod"));				
				iterator.close();
			}

			// Codes found as active additional codes are dropped from the missing set; whatever is
			// left is returned.
			for (String kodDod : locObjIstniejaceKodyDodatkowe)
			{
				if (locObjNieIstniejaceKody.contains(kodDod))
					locObjNieIstniejaceKody.remove(kodDod);
			}
		}
		return locObjNieIstniejaceKody;
		}
		finally { if (releaseConnection) resource.release(); }
	}	
	

	/**
	 * Returns the TowId of one active product with this CKU, or null. The SQL has no ORDER BY, so
	 * with several matches the first one the database returns is taken. With excludeCentr, rows
	 * whose CentrTowId is above zero are skipped and the next row is tried.
	 */
	public static Integer checkByCKU(ISqlDbResource resource, String cku, boolean releaseConnection, boolean excludeCentr)
  {
		Integer result = null;
		try
		{
			String sql = "select * from Towar where CKU = :dCKU and Aktywny = 1";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCKU", cku));
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TTowUdrRowConverter(), false);
			while (iterator.next())
			{
				UdrStruct row = iterator.getCurrentValue();				
				if (excludeCentr == true)
				{
					if ((row.getFieldObjectValue("CentrTowId") != null) && (row.getFieldIntegerValue("CentrTowId") > 0)) // zly, ma global.id
						continue;
					result = row.getFieldIntegerValue("TowId");
				}
				else
				{
					result = row.getFieldIntegerValue("TowId");
				}
				break;
			}
			iterator.close();
		}
		catch (ESqlDbException e) {  e.printStackTrace(); }
		catch (UdrException e) { e.printStackTrace(); }
		finally { if (releaseConnection) resource.release(); }
		
		return result;
	}
	
	/**
	 * Same filter as checkByCKU, but it collects every accepted TowId instead of stopping at the
	 * first. The result variable only carries each id into the list.
	 */
	public static ArrayList<Integer> wczytajByCKU(ISqlDbResource resource, String cku, boolean releaseConnection, boolean excludeCentr)
  {
		Integer result = null;
		ArrayList<Integer> results = new ArrayList<Integer>();
		try
		{
			String sql = "select * from Towar where CKU = :dCKU and Aktywny = 1";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCKU", cku));
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TTowUdrRowConverter(), false);
			while (iterator.next())
			{
				UdrStruct row = iterator.getCurrentValue();				
				if (excludeCentr == true)
				{
					if ((row.getFieldObjectValue("CentrTowId") != null) && (row.getFieldIntegerValue("CentrTowId") > 0)) // zly, ma global.id
						continue;
					result = row.getFieldIntegerValue("TowId");
				}
				else
				{
					result = row.getFieldIntegerValue("TowId");
				}				
				results.add(result);
			}
			iterator.close();
		}
		catch (ESqlDbException e) {  e.printStackTrace(); }
		catch (UdrException e) { e.printStackTrace(); }
		finally { if (releaseConnection) resource.release(); }
		
		return results;
	}	

	
	/**
	 * Returns the first accepted active product with this Indeks1. With excludeCentr, rows having
	 * a CentrTowId above zero are skipped. Without it, rows already stocked in sklepId are skipped
	 * instead, so the shop check applies only when excludeCentr is false. Errors are printed and
	 * rethrown.
	 */
	public static Integer checkByIndeks1(ISqlDbResource resource, String indeks1, boolean releaseConnection, boolean excludeCentr, Integer sklepId) throws Exception
  {
		Integer result = null;
		try
		{
			String sql = "select * from Towar where Indeks1 = :dIndeks1 and Aktywny = 1";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dIndeks1", indeks1));
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TTowUdrRowConverter(), false);
			while (iterator.next())
			{
				UdrStruct row = iterator.getCurrentValue();				
				if (excludeCentr == true)
				{
					if ((row.getFieldObjectValue("CentrTowId") != null) && (row.getFieldIntegerValue("CentrTowId") > 0)) // zly, ma global.id
						continue;
					result = row.getFieldIntegerValue("TowId");
				}
				else
				{
					result = row.getFieldIntegerValue("TowId");					
					if (sklepId != null)
					{
						if (Pcm72SklepTowar.checkByTowIdSklepTow(resource, sklepId, result, false) != null)
						{
							// The id is cleared before continuing, so running out of rows after a
							// rejection returns null rather than the rejected product.
							result = null;
							continue;
						}
					}					
				}
				break;
			}
			iterator.close();
		}
		catch (ESqlDbException e) {  e.printStackTrace();  throw e; }
		catch (UdrException e)   {  e.printStackTrace();  throw e; }
		finally { if (releaseConnection) resource.release(); }
		
		return result;
	}
	
	/**
	 * Same selection rules as checkByIndeks1, applied to Nazwa, except that exceptions are
	 * rethrown without being printed.
	 */
	public static Integer checkByNazwa(ISqlDbResource resource, String nazwa, boolean releaseConnection, boolean excludeCentr, Integer sklepId) throws Exception
  {
		Integer result = null;
		try
		{
			String sql = "select * from Towar where Nazwa = :dNazwa and Aktywny = 1";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dNazwa", nazwa));
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TTowUdrRowConverter(), false);
			while (iterator.next())
			{
				UdrStruct row = iterator.getCurrentValue();				
				if (excludeCentr == true)
				{
					if ((row.getFieldObjectValue("CentrTowId") != null) && (row.getFieldIntegerValue("CentrTowId") > 0)) // zly, ma global.id
						continue;
					result = row.getFieldIntegerValue("TowId");
				}
				else
				{
					result = row.getFieldIntegerValue("TowId");
					if (sklepId != null)
					{
						if (Pcm72SklepTowar.checkByTowIdSklepTow(resource, sklepId, result, false) != null)
						{
							result = null;
							continue;
						}
					}					
				}
				break;
			}
			iterator.close();
		}
		catch (Exception e) {  throw e; }
		finally { if (releaseConnection) resource.release(); }
		
		return result;
	}	
	
	/**
	 * Loads the whole row through a null converter so every column reaches updateStructure. It
	 * returns null when the id does not exist. Any Throwable is wrapped in an Exception carrying
	 * the same message and cause.
	 */
	public static Pcm72Towar wczytaj(ISqlDbResource resource, int idTow, boolean istniejeZmianaTylkoCen, boolean releaseConnection) throws Exception
  {		
		Pcm72Towar result = null;
		try
		{
			String sql = "select * from Towar where TowId = :dTowId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dTowId", idTow));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
			if (struct != null)
			{		
				result = new Pcm72Towar(struct, istniejeZmianaTylkoCen);
			}
		}
		catch (Throwable e) { throw new Exception(e.getMessage(), e); }
		finally { if (releaseConnection) resource.release(); }
		
		return result;
	}	
	
	/**
	 * Loads every row of Towar. Each object is built with the ZmianaTylkoCen flag false, so that
	 * column is never loaded or written by these objects.
	 */
	public static ArrayList<Pcm72Towar> wczytajWszystkieTowary(ISqlDbResource resource, boolean releaseConnection) throws Exception
  {		
		try
		{
			String sql = "select * from Towar";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			ArrayList<Pcm72Towar> result = new ArrayList<Pcm72Towar>();
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
			while (iterator.next())
	    {
	    	UdrStruct struct = iterator.getCurrentValue();
	    	Pcm72Towar towar = new Pcm72Towar(struct, false);
	    	result.add(towar);
	    }
	    iterator.close();
			return result;
		}
		catch (Throwable e) { throw new Exception(e.getMessage(), e);	}
		finally { if (releaseConnection) resource.release(); }		
	}	
	
	/**
	 * Builds one object from the row that readStructOrNullWithRowConv yields for an active product
	 * with this main code, or returns null.
	 */
	public static Pcm72Towar wczytajWgKoduGlownego(ISqlDbResource resource, 
																								 String kodGlowny, 
																								 boolean istniejeZmianaTylkoCen, 
																								 boolean releaseConnection) throws Exception
  {		
		Pcm72Towar result = null;
		try
		{
			String sql = "select * from Towar where Kod = :dKod and Aktywny = 1";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dKod", kodGlowny));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
			if (struct != null)
			{		
				result = new Pcm72Towar(struct, istniejeZmianaTylkoCen);
			}
		}
		catch (Throwable e) { throw new Exception(e.getMessage(), e); }
		finally { if (releaseConnection) resource.release(); }
		
		return result;		
	}
	
	
	/**
	 * Returns all active products with this main code, each built without ZmianaTylkoCen. This
	 * overload has no releaseConnection parameter, so it never releases the resource.
	 */
	public static List<Pcm72Towar> wczytajWgKoduGlownego(ISqlDbResource resource, 
			                                                 String kodGlowny) throws Exception
  {		
		try
		{
		  String sql = "select * from Towar where Kod = :dKod and Aktywny = 1";
		  ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		  params.add(TSqlDbNamedFactory.createParam("dKod", kodGlowny));
		
	    
	    UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
	    ArrayList<Pcm72Towar> results = new ArrayList<Pcm72Towar>();
	    while (iterator.next())
	    {		
	    	Pcm72Towar element = new Pcm72Towar(iterator.getCurrentValue(), false);
	    	results.add(element);
	    }
	    iterator.close();
	    return results;
		}
		catch (Throwable e) { throw new Exception(e.getMessage(), e); }
	}
	
	
	
	
	/**
	 * Appends to kodyWykorzystane the numbers of existing codes in Towar and KodDod that fit a
	 * prefix, a digit block, a block of literal '?' characters and trailing characters. The method
	 * returns how many numbers it appended. For example, prefix "20" with counts 5, 0 and 1 gives
	 * LIKE "20______". Code "20123457" is then trimmed to "123457", and 12345 is added; the final
	 * digit must be a digit but is not counted.
	 */
	public static int wczytajKodyWykorzystane(ISqlDbResource resource, 
			                                      ArrayList<Integer> kodyWykorzystane,
			                                      String prefiks,
			                                      int ileCyfrNaKod,
					                                  int ileCyfrUsunac,
					                                  int ileZnakowZakonczyc) throws Exception
	{
		int iloscPoczatkowa = kodyWykorzystane.size();
		
		String wzorzecSzukany = "";
		// '_' is the single-character LIKE wildcard, so the pattern length fixes the code length.
		// '?' has no LIKE meaning and must appear literally.
		for (int i = 0; i < ileCyfrNaKod; i++)
		{
			wzorzecSzukany += "_";			 
		}
		for (int i = 0; i < ileCyfrUsunac; i++)
		{
			wzorzecSzukany += "?";			 
		}
		for (int i = 0; i < ileZnakowZakonczyc; i++)
		{
			wzorzecSzukany += "_";			 
		}
		
		// Kody wlasne
		try
		{
			String sql;
			ArrayList params;
			UdrClosableIterator iteratorKody;
			
			sql = "where Kod like :dWzorzec\r\n";
			sql += "order by Kod";			
			sql = "select Kod from Towar " + sql;
			
	    params = TSqlDbNamedFactory.createEmptyParamList();
	    params.add(TSqlDbNamedFactory.createParam("dWzorzec", prefiks + wzorzecSzukany));
	    iteratorKody = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
	    while (iteratorKody.next())
	    {
	    	String kod = iteratorKody.getCurrentValue().getFieldStringValue("Kod");
	    	
	    	if (prefiks.isEmpty() == false)
	    	{
	    		// A LIKE match means the code begins with the prefix (when the prefix holds no
	    		// LIKE wildcards), so cutting prefiks.length() characters leaves just the pattern
	    		// part.
	    		kod = kod.substring(prefiks.length(), kod.length());
	    	}
	    	
	    	// Guards against values whose length differs from the pattern, so the index loop below
	    	// never reads past the end of kod.
	    	if (kod.length() != wzorzecSzukany.length()) continue;
	    	
	    	int numerKodu = 0;
	    	int idxKod = 0;
	    	while (idxKod < wzorzecSzukany.length())
	    	{
	    		char znakKod = kod.charAt(idxKod);
	    		char znakWzorzec = wzorzecSzukany.charAt(idxKod);
	    		// At a '?' pattern position the code must hold a literal '?', and that character
	    		// is skipped rather than added to the number.
	    		if (znakWzorzec == '?')
	    		{
	    			if (znakKod == '?')
	    			{
	    				idxKod++;
	    				continue;	    				
	    			}
	    			else break;
	    		}
	    		
	    		// Any non-digit stops the scan early. The length test after the loop then rejects
	    		// the code.
	    		if 	(!((znakKod >= '0') && (znakKod <= '9'))) break;
	    	
	    		// Only the first ileCyfrNaKod positions build the number; trailing positions, such
	    		// as an EAN check digit, are checked for being digits but not accumulated.
	    		if (idxKod < ileCyfrNaKod) 
	      {
	    			numerKodu = numerKodu * 10 + ((int)znakKod - '0');
	    		}
	      idxKod++;
	    	}
	    	
	    	if (idxKod < wzorzecSzukany.length()) 
		  	{
	    	  continue; // nie odpowiada
	      }
	    	else
	    	{
	    		kodyWykorzystane.add(new Integer(numerKodu));
	    	}
	    }
	    iteratorKody.close();
	    
	    
	    
			// The same scan is repeated on KodDod so that numbers used by additional codes are
			// also treated as taken. A number found in both tables is added twice, which changes
			// neither the maximum nor the contains test in generujKodWlasny.
			sql = "where Kod like :dWzorzec\r\n";
			sql += "order by Kod";			
			sql = "select Kod from KodDod " + sql;			
			
	    params = TSqlDbNamedFactory.createEmptyParamList();
	    params.add(TSqlDbNamedFactory.createParam("dWzorzec", prefiks + wzorzecSzukany));
	    iteratorKody = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
	    while (iteratorKody.next())
	    {
	    	String kod = iteratorKody.getCurrentValue().getFieldStringValue("Kod");
	    	
	    	if (prefiks.isEmpty() == false)
	    	{
	    		kod = kod.substring(prefiks.length(), kod.length());
	    	}
	    	
	    	if (kod.length() != wzorzecSzukany.length()) continue;
	    	
	    	int numerKodu = 0;
	    	int idxKod = 0;
	    	while (idxKod < wzorzecSzukany.length())
	    	{
	    		char znakKod = kod.charAt(idxKod);
	    		char znakWzorzec = wzorzecSzukany.charAt(idxKod);
	    		if (znakWzorzec == '?')
	    		{
	    			if (znakKod == '?')
	    			{
	    				idxKod++;
	    				continue;	    				
	    			}
	    			else break;
	    		}
	    		
	    		if 	(!((znakKod >= '0') && (znakKod <= '9'))) break;
	    	
	    		if (idxKod < ileCyfrNaKod) 
	      {
	    			numerKodu = numerKodu * 10 + ((int)znakKod - '0');
	    		}
	      idxKod++;
	    	}
	    	
	    	if (idxKod < wzorzecSzukany.length()) 
		  	{
	    	  continue; // nie odpowiada
	      }
	    	else
	    	{
	    		kodyWykorzystane.add(new Integer(numerKodu));
	    	}
	    }
	    iteratorKody.close();
		}
	  catch (Exception e) { throw e; }
		
		
		// The count covers both tables and excludes entries the caller had in the list before the
		// call.
		return kodyWykorzystane.size() - iloscPoczatkowa;
	}	
	
	
	/**
	 * Produces the next own code under the settings' mode. The method first gathers the used
	 * numbers, then picks either one past the highest or the lowest free number, and finally
	 * formats the result. It returns an empty string when the number no longer fits the EAN length
	 * or exceeds PCMPAR_MAX_KOD_WLASNY_NR.
	 */
	public static String generujKodWlasny(ISqlDbResource resource, Pcm72TowarKodyWlasne ustawienia) throws Exception
	{
		String locWynik = "";
		
		SposobTworzeniaKoduWlasnego locSposob = ustawienia.getSposobTworzeniaKoduWlasnego();
		String locPrefiks = ustawienia.getPrefixKoduWlasnegoEan();
		int locNrPoczatkowy = ustawienia.getPierwszyNumerKoduWlasnego();
		boolean locWykorzystywacZwolnioneKody = ustawienia.getWykorzystanieZwolnionychKodow();
			
		// wczytanie wykorzystanych w bazie kodow
		ArrayList<Integer> locKodyWykorzystane = new ArrayList<Integer>();
		
		locKodyWykorzystane.clear();
		int locDlugoscKoduEan8 = 0;
		int locDlugoscKoduEan13 = 0;
		int locNrPoczatkowyInt = locNrPoczatkowy;
		int i = 1;

				
		if (locSposob == SposobTworzeniaKoduWlasnego.Ean8)
		{
			String locEan8Prefix = locPrefiks;			
			// One position is reserved for the check digit. For example, prefix "20" leaves 8 - 3
			// = 5 number digits, scanned with one trailing character.
			locDlugoscKoduEan8 = 8 - (locEan8Prefix.length() + 1);			
			int iloscPrzed = locDlugoscKoduEan8;
			
			// In both EAN modes numbering starts from 0, and the configured first number is not
			// used.
			locNrPoczatkowyInt = 0;
			wczytajKodyWykorzystane(resource, locKodyWykorzystane, locEan8Prefix, iloscPrzed, 0, 1);
		}
		else if (locSposob == SposobTworzeniaKoduWlasnego.Ean13)
		{
			String locEan13Prefix = locPrefiks;						
			// The same reservation applies for 13 digits: prefix "590" leaves 13 - 4 = 9 number
			// digits.
			locDlugoscKoduEan13 = 13 - (locEan13Prefix.length() + 1); 
			int iloscPrzed = locDlugoscKoduEan13;
			locNrPoczatkowyInt = 0;
			wczytajKodyWykorzystane(resource, locKodyWykorzystane, locEan13Prefix, iloscPrzed, 0, 1);
		}
		else // SposobTworzeniaKoduWlasnego.NumerKolejny
		{
			String locPrefiksKoduWlasnego = "";
			// Sequential mode has no prefix and no check digit. It scans every length from the
			// digit count of the first number up to seven; for example, a first number of 100
			// scans lengths 3 to 7.
			int locDlugoscKoduWlasnego = Integer.toString(locNrPoczatkowy).length(); 			
	    for (i = locDlugoscKoduWlasnego; i <= Integer.toString(PCMPAR_MAX_KOD_WLASNY_NR).length(); i++)
	    {
	    	wczytajKodyWykorzystane(resource, locKodyWykorzystane, locPrefiksKoduWlasnego, i, 0, 0);
	    }
		}		
		
    
    // The ascending sort puts the largest used number last, which the no-reuse branch reads.
    Collections.sort(locKodyWykorzystane, new Comparator<Integer>()
    {
    	public int compare(Integer value1, Integer value2)
    	{
        if (value1.intValue() < value2.intValue()) return -1;
        if (value1.intValue() > value2.intValue()) return 1;
        return 0;
    	}
    });
		
		// wyznaczanie nowego kodu wlasnego
		int locNewKodWlasny = 0;
		if (locWykorzystywacZwolnioneKody == false)
		{
			int locLastKodWlasny = 0;
			if (locKodyWykorzystane.size() > 0)
			{
				locLastKodWlasny = locKodyWykorzystane.get(locKodyWykorzystane.size() - 1);
			}

			// Without reuse, the number goes past the highest used one, but never below the start.
			// For example, used {100, 101, 105} and start 100 give 106, while an empty list gives
			// the start itself.
			if (locLastKodWlasny < locNrPoczatkowyInt)
				locNewKodWlasny = locNrPoczatkowyInt;
			else
				locNewKodWlasny = locLastKodWlasny + 1;
		}
		else
		{
			// With reuse, the number climbs from the start to the first unused value. For example,
			// used {100, 101, 105} and start 100 give 102.
			locNewKodWlasny = locNrPoczatkowyInt; // domyslnie wstawiamy na pierwsze miejsce.
			
			while(true)
			{
				if (locKodyWykorzystane.contains(new Integer(locNewKodWlasny)))
				{
					locNewKodWlasny = locNewKodWlasny + 1;
				}
				else
				{
					// gotowe mamy juz czyste miejsce na nowy kod
					break;					
				}
			}
		}
		
		if	((locSposob == SposobTworzeniaKoduWlasnego.Ean8) || (locSposob == SposobTworzeniaKoduWlasnego.Ean13))
		{
			// The number is padded with '0' by strPadRight to the number-digit length. A "0" is
			// then appended in the check-digit position before the EAN checksum routine produces
			// the returned code.
			String locKodBezCyfry = locPrefiks + TTools.strPadRight(Integer.toString(locNewKodWlasny), (locSposob == SposobTworzeniaKoduWlasnego.Ean8) ? locDlugoscKoduEan8 : locDlugoscKoduEan13, '0');
			locKodBezCyfry = locKodBezCyfry + "0";
			
			if (locSposob == SposobTworzeniaKoduWlasnego.Ean8)
			{
				// A number wider than its slot makes the code too long. For example, 100000 in a
				// 5-digit EAN-8 slot gives 9 characters, and an empty string is returned.
				if (locKodBezCyfry.length() != 8) return "";
				locWynik = TTools.calculateEAN8Sum(locKodBezCyfry);
			}
			else
			{
				if (locKodBezCyfry.length() != 13) return "";
				locWynik = TTools.calculateEAN13Sum(locKodBezCyfry);
			}
		}
		else
		{
			if (locNewKodWlasny > PCMPAR_MAX_KOD_WLASNY_NR)
			{
				return "";
				// nic z tego nie bedzie, nie ma praktycznie zadnej mozliwosci wstawic kodu wlasnego. 
			}
			else
			{
				locWynik = Integer.toString(locNewKodWlasny);
			}
		}		
    
		return locWynik;
	}

	/**
	 * Writes the row either as an update or as an insert. Zmiana and ZmianaIstotna are passed to
	 * the SQL builders as fields to ignore. With checkRecordAlreadyExists the row is updated only
	 * when TowId is set and already present; otherwise it is inserted. Change flags are cleared
	 * only after a write returns without throwing, and the resource is released in finally when
	 * requested.
	 */
	public void store(boolean checkRecordAlreadyExists, ISqlDbResource resource, boolean releaseConnection) throws ESqlDbException
  {
  	try
  	{
  		String[] fldsToIgnore = new String[]{"Zmiana", "ZmianaIstotna"}; 
  		if (checkRecordAlreadyExists)
  		{	
  	  	ArrayList params =  prepareParams(true, idFlds);  	  	
  	  	String sql = "select TowId from " + tblName + " where TowId = :dTowId";
  	  	boolean exists = false;
  	  	
  	  	// A null TowId skips the lookup entirely and leads straight to an insert.
  	  	if ( (getTowId() != null)
  	  		   && (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false) != null) )
  	      exists = true;

  	    if (exists)
  	    {
  	    	sql = prepareUpdateSql(true, tblName, idFlds, fldsToIgnore);
  	    	TSqlDbNamedFactory.write(resource, sql, params, "", false);
  	    }
  	    else
  	    {
  	    	String sqlIdxInsertSpecial = "";
  	    	// On MS SQL Server the insert is prefixed with the identity-insert statement from
  	    	// prepareIdentityInsert. The key-column insert is built by
  	    	// prepareInsertSqlSkipIdentityFields.
  	    	if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
  	    	{
  	    		sqlIdxInsertSpecial = prepareIdentityInsert(tblName, idFlds, true);
  	    	}  	    	
  	    	sql = sqlIdxInsertSpecial + prepareInsertSqlSkipIdentityFields(tblName, fldsToIgnore, idFlds);
  	    	int addedId = TSqlDbNamedFactory.write(resource, sql, prepareParams(false), resource.getLastAddedIdSql(), false);
  	    	// The id reported by getLastAddedIdSql is adopted only when the object had no TowId,
  	    	// so a caller-assigned key is kept. A result of -1 means no id was reported.
  	    	if ((addedId != -1) && (getTowId() == null))
  	      {
  	    		setTowId(addedId);
  	    	}  	    	
  	    }
  	  }
  	  else
  	  {
      	// Without the existence check this always inserts, using the same identity handling and id
      	// adoption as the insert branch above.
      	String sqlIdxInsertSpecial = "";
      	if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
      	{
      		sqlIdxInsertSpecial = prepareIdentityInsert(tblName, idFlds, true);
      	}  	    	
      	String sql = sqlIdxInsertSpecial + prepareInsertSqlSkipIdentityFields(tblName, fldsToIgnore, idFlds);
      	int addedId = TSqlDbNamedFactory.write(resource, sql, prepareParams(false), resource.getLastAddedIdSql(), false);
      	if ((addedId != -1) && (getTowId() == null))
        {
      		setTowId(addedId);
      	}
  	  }  	  
  	  clearChangeFlag();
  	}
  	finally
  	{
  		if (releaseConnection)
  		{
  			resource.release();
  		}  		
  	}
  }
	
	/**
	 * Always issues an update keyed by TowId. When the ZmianaTylkoCen column exists, it replaces
	 * ZmianaIstotna in the ignore list. ZmianaIstotna is then no longer ignored, while
	 * ZmianaTylkoCen is.
	 */
	public void storeOnlyUpdate(ISqlDbResource resource, boolean releaseConnection) throws ESqlDbException
  {
  	try
  	{
  		String[] fldsToIgnore = new String[] {"Zmiana", "ZmianaIstotna"};
  		if (locIstniejeZmianaTylkoCen == true)
  		{
  			fldsToIgnore[1] = "ZmianaTylkoCen";
  		}
  		ArrayList params =  prepareParams(true);
  		
  		String sql;
  		sql = prepareUpdateSql(true, tblName, idFlds, fldsToIgnore);
  		TSqlDbNamedFactory.write(resource, sql, params, "", false);  
  		  	  
  	  clearChangeFlag();
  	}
  	finally
  	{
  		if (releaseConnection)
  		{
  			resource.release();
  		}  		
  	}
  }	
	
	/**
	 * The copy is built with the same ZmianaTylkoCen flag, so its element layout matches before
	 * copyTo fills its map from this object's elements.
	 */
	@Override
	public Object clone() 
  {
		Pcm72Towar c = new Pcm72Towar(locIstniejeZmianaTylkoCen);
	  super.copyTo(c.elements);
	  return c;
	}
	
	/**
	 * Loads the row through readStructWithRowConv, which receives an error message and the
	 * releaseConnection flag itself. updateStructure then replaces all current element values with
	 * the row's values.
	 */
	public void read(int towId, ISqlDbResource resource, boolean releaseConnection) throws ESqlDbException
  {    
  	String sql = "select * from Towar where TowId = :dTowId";
  	ArrayList params =  TSqlDbNamedFactory.createOneIntParamList("dTowId", towId);  	
  	UdrStruct struct = TSqlDbNamedFactory.readStructWithRowConv(resource, sql, params, null, "B\u0142\u0105d odczytu towaru", releaseConnection);
  	updateStructure(struct);    
  }
	
	/**
	 * Storage modes with the numeric values 0, 1 and 2 that zakodujRezerwa1 writes and
	 * dekodujRezerwa1ZTekstu maps back.
	 */
	public static enum TPCMSkladowanieTowaru
	{
		sktPalety(0),
		sktMix(1),
		sktWarstwy(2);
		
		private int locVal = 0;
		
		private TPCMSkladowanieTowaru(int val)
		{
			locVal = val;
		}
		
		public int getWartosc()
		{
			return locVal;
		}
	}
	
	/**
	 * Decoded form of the Rezerwa1 text. The defaults (sktPalety, ZERO, "") remain for any part
	 * that is missing or unparsable.
	 */
	public static class TPcmTowarRezerwa1
	{
		private TPCMSkladowanieTowaru locSkladowanie = TPCMSkladowanieTowaru.sktPalety;
		private INumber locIleNaPalecie = TNumbersFactory.ZERO;
		private String locKodDlaZamowien = "";
		
		public TPCMSkladowanieTowaru getSkladowanie()
		{
			return locSkladowanie;
		}
		
		public void setSkladowanie(TPCMSkladowanieTowaru value)
		{
			locSkladowanie = value;
		}
		
		public INumber getIleNaPalecie()
		{
			return locIleNaPalecie;
		}
		
		public void setIleNaPalecie(INumber value)
		{
			locIleNaPalecie = value;
		}
		
		public String getKodDlaZamowien()
		{
			return locKodDlaZamowien;
		}
		
		public void setKodDlaZamowien(String value)
		{
			locKodDlaZamowien = value;
		}
	}
	
  /**
   * Parses "storage;quantity;orderCode" leniently. For example, "1;12.5;ABC" gives sktMix, 12.5
   * and "ABC". Unknown storage numbers and parse failures keep the defaults, and a negative
   * quantity becomes ZERO. Java's split drops trailing empty parts, so "0;;" yields one part. An
   * empty string yields one empty part, which fails to parse and keeps every default.
   */
  public static TPcmTowarRezerwa1 dekodujRezerwa1ZTekstu(String value)
  {
  	TPcmTowarRezerwa1 result = new TPcmTowarRezerwa1();
  	
  	String stringValue = value.trim();
  	
  	// separator field
  	String[] values = stringValue.split("[;]");  	
  	if (values.length >= 1)
  	{
  		try
  		{
  			int skladowanieAsInt = Integer.parseInt(values[0]);
  			if (skladowanieAsInt == 0)
  				result.setSkladowanie(TPCMSkladowanieTowaru.sktPalety);
  			else if (skladowanieAsInt == 1) result.setSkladowanie(TPCMSkladowanieTowaru.sktMix);
  			else if (skladowanieAsInt == 2) result.setSkladowanie(TPCMSkladowanieTowaru.sktWarstwy);
  		}
    	catch (Throwable e) { };
  	}
  	  	
  	if (values.length >= 2)
  	{
  		try
  		{
  			result.setIleNaPalecie(TNumbersFactory.createNumber(values[1]));
  			if (result.getIleNaPalecie().isNegative())
  			{
  			  result.setIleNaPalecie(TNumbersFactory.ZERO);
  			}
  		}
  		catch (Throwable e) { }
  	}  
  	
  	if (values.length >= 3)
  	{
  		result.setKodDlaZamowien(values[2].trim());
  	}  	
  	
  	return result;
  }
  
  /**
   * Writes the three parts in the order dekodujRezerwa1ZTekstu reads them. The quantity uses the
   * pattern "0.0000" and the order code is written as is.
   */
  public static String zakodujRezerwa1(TPcmTowarRezerwa1 value)
  {
  	String result = "";
  	result += Integer.toString(value.getSkladowanie().getWartosc());
  	result += ";";  	
  	result += value.getIleNaPalecie().toStringFormatted("0.0000");
  	result += ";";
  	result += value.getKodDlaZamowien();
  	return result;
  }  
	
  
  /**
   * Decoded form of the Rezerwa2 text; each of the four numbers defaults to ZERO.
   */
  public static class TPcmTowarRezerwa2
	{
  	private INumber locUbytki = TNumbersFactory.ZERO;
  	private INumber locRabatKasowy = TNumbersFactory.ZERO;
  	private INumber locMinRabatZReki = TNumbersFactory.ZERO;
  	private INumber locMaxRabatZReki = TNumbersFactory.ZERO;
  	
  	public INumber getUbytki()
  	{
  		return locUbytki;
  	}
  	
  	public void setUbytki(INumber value)
  	{
  		locUbytki = value;
  	}
  	
  	public INumber getRabatKasowy()
  	{
  		return locRabatKasowy;
  	}
  	
  	public void setRabatKasowy(INumber value)
  	{
  		locRabatKasowy = value;
  	}
  	
  	public INumber getMinRabatZReki()
  	{
  		return locMinRabatZReki;
  	}
  	
  	public void setMinRabatZReki(INumber value)
  	{
  		locMinRabatZReki = value;
  	}
  	
  	public INumber getMaxRabatZReki()
  	{
  		return locMaxRabatZReki;
  	}
  	
  	public void setMaxRabatZReki(INumber value)
  	{
  		locMaxRabatZReki = value;
  	}
	}  
  
  
  /**
   * Reads up to four semicolon-separated numbers in the order losses, cash discount, minimum
   * manual discount and maximum manual discount. Each is parsed on its own, so one bad part keeps
   * only its own default.
   */
  public static TPcmTowarRezerwa2 dekodujRezerwa2ZTekstu(String value)
  {
  	TPcmTowarRezerwa2 result = new TPcmTowarRezerwa2();
  	
  	String stringValue = value.trim();
  	
  	// separator field
  	String[] values = stringValue.split("[;]");  	
  	if (values.length >= 1)
  	{
  		try { result.setUbytki(TNumbersFactory.createNumber(values[0])); }
  		catch (Throwable e) { }
  	}
  	  	
  	if (values.length >= 2)
  	{
  		try { result.setRabatKasowy(TNumbersFactory.createNumber(values[1])); }
  		catch (Throwable e) { }
  	}  
  	
  	if (values.length >= 3)
  	{
  		try { result.setMinRabatZReki(TNumbersFactory.createNumber(values[2])); }
    	catch (Throwable e) { }
  	}  
  	
  	if (values.length >= 4)
  	{
  		try { result.setMaxRabatZReki(TNumbersFactory.createNumber(values[3])); }
    	catch (Throwable e) { }
  	}  
  	  	
  	return result;
  }
  
  /**
   * Writes the four numbers in the order dekodujRezerwa2ZTekstu reads them, each formatted with
   * the pattern "0.0000".
   */
  public static String zakodujRezerwa2(TPcmTowarRezerwa2 value)
  {
  	String result = "";
  	result += value.getUbytki().toStringFormatted("0.0000");
  	result += ";";
  	result += value.getRabatKasowy().toStringFormatted("0.0000");  	
  	result += ";";
  	result += value.getMinRabatZReki().toStringFormatted("0.0000");  	
  	result += ";";
  	result += value.getMaxRabatZReki().toStringFormatted("0.0000");
  	return result;
  }
  
	
  public static class TPCMJakieZmianyCenTowaru
	{
  	public static final int cenaZamknieta = 0;
  	public static final int cenaOtwarta = 1;
  	public static final int cenaRabatTylkoZKarty = 2;
	}
  
  /**
   * Modes read by generujKodWlasny. Ean8 and Ean13 are tested explicitly, and any other value
   * takes the sequential-number path.
   */
  public static enum SposobTworzeniaKoduWlasnego 
  {
  	NumerKolejny,
  	Ean8,
  	Ean13
  } 
  
}
