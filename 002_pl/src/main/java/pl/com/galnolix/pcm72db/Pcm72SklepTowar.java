/*
 * Maps rows of the SklepTowar table, keyed by the pair SklepId and SklepTowId, to objects whose
 * column values live in the inherited elements map and are read and written through typed get/set
 * pairs. Static helpers look up one row by key or by TowId, find the highest SklepTowId of a shop
 * and test whether a shop has any row, each releasing the database resource in a finally block
 * when closeDb is true. Static flags record which optional columns the table has, and
 * checkOptionalFields must run before objects are built, because updateStructure and the optional
 * accessors consult those flags. Writes go through store, which updates an existing row or inserts
 * a new one, and storeOnlyUpdate; both pass Zmiana as an excluded column and clear the change flag
 * after the write.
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
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

//-----------------------------------------------------------------------------
/*
 * Tabela towarów w poszczególnych sklepach
 */
public class Pcm72SklepTowar extends SqlDbTable
							 implements Cloneable {

	//pola opcjonalne - obecnosc kolumn ustalana w checkOptionalFields
	private static boolean	locIsFieldObslugaPartii;
	/**
	 * Together with locIsFieldObslugaPartii above, these flags start false and only
	 * checkOptionalFields sets them, and only to true; nothing here lowers them, so once a column
	 * has been seen it stays enabled for every later object.
	 */
	private static boolean	locIsFieldPrzeznaczenie;
	private static boolean	locIsFieldUkrycNaKasie;
	private static boolean	locIsFieldMinCenaSp;			// minimalna cena sklepowa
	private static boolean	locIsFieldKodCN;				// kombinowana nomenklatura
	private static boolean	locIsFieldStatusZam;
	private static boolean	locIsFieldNowoscOd;
	private static boolean	locIsFieldNowoscPrzez;
	private static boolean	locIsFieldWysylacNaSklepInternetowy;
	
	/**
	 * Key column names handed to prepareUpdateSql; they are the same two columns the existence
	 * check in store filters on.
	 */
	private static String[] idFlds = { "SklepId", "SklepTowId" };
	/**
	 * Table name used when store and storeOnlyUpdate build their SQL; the static queries spell the
	 * name out instead.
	 */
	private static String tblName = "SklepTowar";
	//-----------------------------------------------------------------------------

	public static void checkOptionalFields(ISqlDbResource sqlDb, boolean closeDb) {
		//sprawdzenie, ktore kolumny opcjonalne istnieja w tabeli
		try {
			// Reads the table's column names once and raises a flag for each optional column
			// found. The lookups use lower-case names, so the set returned by
			// readColumnListForTable must hold names in that form to match. On ESqlDbException the
			// trace is printed and the flags keep their earlier values, so optional columns count
			// as absent unless an earlier call enabled them.
			HashSet<String> columns = TSqlDbNamedFactory.readColumnListForTable(sqlDb, "SklepTowar", false);

			if (columns.contains("obslugapartii")) {
				locIsFieldObslugaPartii = true;
			}
			if (columns.contains("przeznaczenie")) {
				locIsFieldPrzeznaczenie = true;
			}
			if (columns.contains("ukrycnakasie")) {
				locIsFieldUkrycNaKasie = true;
			}
			if (columns.contains("mincenasp")) {
				locIsFieldMinCenaSp = true;
			}
			if (columns.contains("kodcn")) {
				locIsFieldKodCN = true;
			}
			if (columns.contains("statuszam")) {
				locIsFieldStatusZam = true;
			}
			if (columns.contains("nowoscod")) {
				locIsFieldNowoscOd = true;
			}
			if (columns.contains("nowoscprzez")) {
				locIsFieldNowoscPrzez = true;
			}
			if (columns.contains("wysylacnasklepinternetowy")) {
				locIsFieldWysylacNaSklepInternetowy = true;
			}
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (closeDb) {
				// Released in finally, so the resource is freed whether or not the read failed; a
				// caller passing false keeps ownership and must release it itself.
				sqlDb.release();
			}
		}
	}
	
	/**
	 * Finds the row for a shop whose TowId matches and returns its SklepTowId, or null when no row
	 * is read. Both catch blocks rethrow unchanged, so failures reach the caller with their own
	 * type while the finally block still releases the resource when closeDb is true.
	 */
	public static Integer checkByTowIdSklepTow(ISqlDbResource sqlDb, Integer sklepId, Integer towId, boolean closeDb) throws Exception {
		Integer result = null;
		try {
			String sql = "select * from SklepTowar where SklepId = :dSklepId and TowId = :dTowId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
			// No row converter is passed here, unlike checkBySklepTowId; a null struct means no
			// row was read and leaves result null.
			UdrStruct dataStr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, sql, params, null, false);
			if (dataStr != null) {
				result = dataStr.getFieldIntegerValue("SklepTowId");
			}
		} catch (ESqlDbException e) {
			throw e;
		} catch (UdrException e) {
			throw e;
		} finally {
			if (closeDb) {
				sqlDb.release();
			}
		}
		return result;
	}
	
	/**
	 * Loads the full row for the key pair into a new object, or returns null when no row matches.
	 * Any Throwable, including runtime errors, is wrapped in ESqlDbException with the original as
	 * its cause. The new object's optional fields follow the flags as they stand now, so
	 * checkOptionalFields must have run first.
	 */
	public static Pcm72SklepTowar wczytaj(ISqlDbResource sqlDb, Integer sklepId, Integer sklepTowId, boolean closeDb) throws Exception {
		Pcm72SklepTowar result = null;
		try {
			String sql = "select * from SklepTowar where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
			UdrStruct dataStr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, sql, params, null, false);
			if (dataStr != null) {
				result = new Pcm72SklepTowar(dataStr);
			}
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (closeDb) {
				sqlDb.release();
			}
		}
		return result;
	}
	
	/**
	 * Returns the TowId of the row with the given key pair, or null when there is no row or its
	 * TowId is null. Errors are only printed, so a failed query also yields null and the caller
	 * cannot tell it from a missing row.
	 */
	public static Integer checkBySklepTowId(ISqlDbResource sqlDb, Integer sklepId, Integer sklepTowId, boolean closeDb) {
		Integer result = null;
		try {
			String sql = "select * from SklepTowar where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
			// TTowUdrRowConverter narrows the struct to TowId, CKU and CentrTowId, with TowId
			// already converted by getKeyIdAsInt, so only those three names can be read from
			// dataStr.
			UdrStruct dataStr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, sql, params, new TTowUdrRowConverter(), false);
			if (dataStr != null) {
				// A null TowId leaves result null instead of being read as an integer.
				if (dataStr.getFieldObjectValue("TowId") != null) {
					result = dataStr.getFieldIntegerValue("TowId");
				}
			}
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} catch (UdrException e) {
			e.printStackTrace();
		} finally {
			if (closeDb) {
				sqlDb.release();
			}
		}
		return result;
	}
	
	/**
	 * Returns the highest SklepTowId of one shop, or null when the shop has no rows, because SQL
	 * max over an empty set gives NULL, or when the query fails, since errors are only printed.
	 * Example: rows with SklepTowId 3, 7 and 12 for shop 1 give 12.
	 */
	public static Integer wczytajMaxSklepTowId(ISqlDbResource sqlDb, Integer sklepId, boolean closeDb) {
		Integer result = null;
		try {
			String sql = "select max(SklepTowId) as maxid from SklepTowar where SklepId = :dSklepId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			UdrStruct dataStr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, sql, params, null, false);
			if (dataStr != null) {
				if (dataStr.getFieldObjectValue("maxid") != null) {
					// getKeyIdAsInt converts the raw maxid object into the Integer returned, the
					// same conversion the row converter applies to TowId.
					result = UdrFactory.getKeyIdAsInt(dataStr.getFieldObjectValue("maxid"));
				}
			}
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} catch (UdrException e) {
			e.printStackTrace();
		} finally {
			if (closeDb) {
				sqlDb.release();
			}
		}
		return result;
	}
	
	/**
	 * True only when a row with the key pair is read; a printed ESqlDbException leaves the answer
	 * false, exactly as a missing row would.
	 */
	public static boolean isRecordSklepTowId(ISqlDbResource sqlDb, Integer sklepId, Integer sklepTowId, boolean closeDb) {
		boolean result = false;
		try {
			String sql = "select * from SklepTowar where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
			UdrStruct dataStr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, sql, params, null, false);
			if (dataStr != null) {
				result = true;
			}
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (closeDb) {
				sqlDb.release();
			}
		}
		return result;
	}
	
	/**
	 * Tells whether a shop has at least one row, reading at most one SklepTowId. Every Throwable
	 * is rewrapped in a plain Exception, so callers see Exception even for database errors.
	 */
	public static boolean isAnyRecordSklepTowar(ISqlDbResource sqlDb, Integer sklepId, boolean closeDb) throws Exception {
		boolean result = false;
		try {
			// The default text uses TOP 1; for MySQL and PostgreSQL, which take LIMIT instead, it
			// is replaced, and any other engine type keeps the TOP form.
			String sql = "select top 1 SklepTowId from SklepTowar where SklepId = :dSklepId";
			if ((sqlDb.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) || (sqlDb.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL)) {
				sql = "select SklepTowId from SklepTowar where SklepId = :dSklepId limit 1";
			}
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			UdrStruct dataStr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, sql, params, null, false);
			if (dataStr != null) {
				result = true;
			}
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (closeDb) {
				sqlDb.release();
			}
		}
		return result;
	}
	//-----------------------------------------------------------------------------

	//=========================================
	public UdrStruct asUdr() {
		// The false flag is passed through to toUdr unchanged, and the struct returned is built by
		// the inherited toUdr.
		return super.toUdr(false);
	}
	//=========================================

	//=========================================
	public Pcm72SklepTowar() {
		// Builds a blank object from an empty struct; updateStructure puts every mandatory field
		// and each currently enabled optional field, then marks the object as changed.
		super();
		updateStructure(new TBasicUdrStruct());
	}
	//=========================================
	
	//=========================================
	public Pcm72SklepTowar(UdrStruct struktura) {
		// Copies a read row into a fresh element map; only the columns named in updateStructure
		// are put, and optional ones only while their flag is set.
		super();
		updateStructure(struktura);
	}
	//=========================================

	//=========================================
	public void setSklepId(int value) {
		// Takes an int, so a key cannot be set to null through this setter, while TowId and the
		// other Integer setters accept null.
		setInteger("SklepId", value);
	}

	public Integer getSklepId() {
		return getInteger("SklepId");
	}
	//=========================================

	//=========================================
	public void setSklepTowId(int value) {
		setInteger("SklepTowId", value);
	}

	public Integer getSklepTowId() {
		return getInteger("SklepTowId");
	}
	//=========================================

	//=========================================
	public void setTowId(Integer towId) {
		setInteger("TowId", towId);
	}
	public Integer getTowId() {
		return getInteger("TowId");
	}
	//=========================================

	//=========================================
	public void setTypTowaru(int value) {
		setInteger("TypTowaru", value);
	}

	public int getTypTowaru() {
		// The int return unboxes the stored Integer, so reading TypTowaru while it is null throws
		// NullPointerException; the same holds for every other getter declared to return int.
		return getInteger("TypTowaru");
	}
	//=========================================

	//=========================================
	public void setNazwa(String value) {
		setString("Nazwa", value);
	}

	public String getNazwa() {
		return getString("Nazwa");
	}
	//=========================================

	//=========================================
	public void setAktywny(int value) {
		setInteger("Aktywny", value);
	}

	public int getAktywny() {
		return getInteger("Aktywny");
	}
	//=========================================

	//=========================================
	public void setIndeks1(String value) {
		setString("Indeks1", value);
	}

	public String getIndeks1() {
		return getString("Indeks1");
	}
	//=========================================

	//=========================================
	public void setIndeks2(String value) {
		setString("Indeks2", value);
	}

	public String getIndeks2() {
		return getString("Indeks2");
	}
	//=========================================

	//=========================================
	public void setStawka(int value) {
		setInteger("Stawka", value);
	}

	public int getStawka() {
		return getInteger("Stawka");
	}
	//=========================================

	//=========================================
	public void setCenaEw(INumber value) {
		setDecimal("CenaEw", value);
	}

	public INumber getCenaEw() {
		return getDecimal("CenaEw");
	}
	//=========================================

	//=========================================
	public void setCenaDet(INumber value) {
		setDecimal("CenaDet", value);
	}

	public INumber getCenaDet() {
		return getDecimal("CenaDet");
	}
	//=========================================

	//=========================================
	public void setCenaHurt(INumber value) {
		setDecimal("CenaHurt", value);
	}

	public INumber getCenaHurt() {
		return getDecimal("CenaHurt");
	}
	//=========================================

	//=========================================
	public void setCenaNoc(INumber value) {
		setDecimal("CenaNoc", value);
	}

	public INumber getCenaNoc() {
		return getDecimal("CenaNoc");
	}
	//=========================================

	//=========================================
	public void setCenaDod(INumber value) {
		setDecimal("CenaDod", value);
	}

	public INumber getCenaDod() {
		return getDecimal("CenaDod");
	}
	//=========================================

	//=========================================
	public void setCenaOtwarta(int value) {
		setInteger("CenaOtwarta", value);
	}

	public int getCenaOtwarta() {
		return getInteger("CenaOtwarta");
	}
	//=========================================

	//=========================================
	public void setMarza(INumber value) {
		setDecimal("Marza", value);
	}

	public INumber getMarza() {
		return getDecimal("Marza");
	}
	//=========================================

	//=========================================
	public void setOpcjaMarzy(int value) {
		setInteger("OpcjaMarzy", value);
	}

	public int getOpcjaMarzy() {
		return getInteger("OpcjaMarzy");
	}
	//=========================================

	//=========================================
	public void setHurtRabat(INumber value) {
		setDecimal("HurtRabat", value);
	}

	public INumber getHurtRabat() {
		return getDecimal("HurtRabat");
	}
	//=========================================

	//=========================================
	public void setOpcjaRabatu(int value) {
		setInteger("OpcjaRabatu", value);
	}

	public int getOpcjaRabatu() {
		return getInteger("OpcjaRabatu");
	}
	//=========================================

	//=========================================
	public void setNocNarzut(INumber value) {
		setDecimal("NocNarzut", value);
	}

	public INumber getNocNarzut() {
		return getDecimal("NocNarzut");
	}
	//=========================================

	//=========================================
	public void setOpcjaNarzutu(int value) {
		setInteger("OpcjaNarzutu", value);
	}

	public int getOpcjaNarzutu() {
		return getInteger("OpcjaNarzutu");
	}
	//=========================================

	//=========================================
	public void setOpis1(String value) {
		setString("Opis1", value);
	}

	public String getOpis1() {
		return getString("Opis1");
	}
	//=========================================

	//=========================================
	public void setOpis2(String value) {
		setString("Opis2", value);
	}

	public String getOpis2() {
		return getString("Opis2");
	}
	//=========================================

	//=========================================
	public void setOpis3(String value) {
		setString("Opis3", value);
	}

	public String getOpis3() {
		return getString("Opis3");
	}
	//=========================================

	//=========================================
	public void setOpis4(String value) {
		setString("Opis4", value);
	}

	public String getOpis4() {
		return getString("Opis4");
	}
	//=========================================

	//=========================================
	public void setIleWZgrzewce(INumber value) {
		setDecimal("IleWZgrzewce", value);
	}

	public INumber getIleWZgrzewce() {
		return getDecimal("IleWZgrzewce");
	}
	//=========================================

	//=========================================
	public void setIleWCalosci(INumber value) {
		setDecimal("IleWCalosci", value);
	}

	public INumber getIleWCalosci() {
		return getDecimal("IleWCalosci");
	}
	//=========================================

	//=========================================
	public void setTermWazn(int value) {
		setInteger("TermWazn", value);
	}

	public int getTermWazn() {
		return getInteger("TermWazn");
	}
	//=========================================

	//=========================================
	public void setWaga(int value) {
		setInteger("Waga", value);
	}

	public int getWaga() {
		return getInteger("Waga");
	}
	//=========================================

	//=========================================
	public void setWysokosc(int value) {
		setInteger("Wysokosc", value);
	}

	public int getWysokosc() {
		return getInteger("Wysokosc");
	}
	//=========================================

	//=========================================
	public void setSzerokosc(int value) {
		setInteger("Szerokosc", value);
	}

	public int getSzerokosc() {
		return getInteger("Szerokosc");
	}
	//=========================================

	//=========================================
	public void setGlebokosc(int value) {
		setInteger("Glebokosc", value);
	}

	public int getGlebokosc() {
		return getInteger("Glebokosc");
	}
	//=========================================

	//=========================================
	public void setSklepOpakId(Integer value) {
		setInteger("SklepOpakId", value);
	}

	public Integer getSklepOpakId() {
		return getInteger("SklepOpakId");
	}
	//=========================================

	//=========================================
	public INumber getIleWOpak() {
		return getDecimal("IleWOpak");
	}

	public void setIleWOpak(INumber value) {
		setDecimal("IleWOpak", value);
	}
	//=========================================

	//=========================================
	public void setTandem(int  value) {
		setInteger("Tandem", value);
	}

	public int getTandem() {
		return getInteger("Tandem");
	}
	//=========================================

	//=========================================
	public void setAsortyment(String value) {
		setString("Asortyment", value);
	}

	public String getAsortyment() {
		return getString("Asortyment");
	}
	//=========================================

	//=========================================
	public void setJM(String value) {
		setString("JM", value);
	}

	public String getJM() {
		return getString("JM");
	}
	//=========================================

	//=========================================
	public void setPrecyzja(int value) {
		setInteger("Precyzja", value);
	}

	public int getPrecyzja() {
		return getInteger("Precyzja");
	}
	//=========================================

	//=========================================
	public void setKategoria(String value) {
		setString("Kategoria", value);
	}

	public String getKategoria() {
		return getString("Kategoria");
	}
	//=========================================
	
	//=========================================
	public void setCKU(String value) {
		setString("CKU", value);
	}

	public String getCKU() {
		return getString("CKU");
	}
	//=========================================

	//=========================================
	public void setSklepProducent(Integer value) {
		setInteger("SklepProducent", value);
	}

	public Integer getSklepProducent() {
		return getInteger("SklepProducent");
	}
	//=========================================

	//=========================================
	public void setRezerwa1(String value) {
		setString("Rezerwa1", value);
	}

	public String getRezerwa1() {
		return getString("Rezerwa1");
	}
	//=========================================

	//=========================================
	public void setRezerwa2(String value) {
		setString("Rezerwa2", value);
	}

	public String getRezerwa2() {
		return getString("Rezerwa2");
	}
	//=========================================

	//=========================================
	public void setCentrTowId(Integer centrTowId) {
		setInteger("CentrTowId", centrTowId);
	}

	public Integer getCentrTowId() {
		return getInteger("CentrTowId");
	}
	//=========================================

	//=========================================
	public void setZmiana(IDateTime dateTime) {
		setDateTime("Zmiana", dateTime);
	}

	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}
	//=========================================

	//=========================================
	public void setSklepArtId(Integer sklepArtId) {
		setInteger("SklepArtId", sklepArtId);
	}

	public Integer getSklepArtId() {
		return getInteger("SklepArtId");
	}
	//=========================================

	//=========================================
	public void setAkcyzowy(int value) {
		setInteger("Akcyzowy", value);
	}

	public int getAkcyzowy() {
		return getInteger("Akcyzowy");
	}
	//=========================================
	
	//=========================================
	public void setSledzPartii(int value) {
		setInteger("SledzPartii", value);
	}

	public int getSledzPartii() {
		return getInteger("SledzPartii");
	}
	//=========================================
	
	//=========================================
	public void setMaxCenaZak(INumber value) {
		setDecimal("MaxCenaZak", value);
	}

	public INumber getMaxCenaZak() {
		return getDecimal("MaxCenaZak");
	}
	//=========================================
	
	//=========================================
	public void setPrzeliczJM(String value) {
		setString("PrzeliczJM", value);
	}

	public String getPrzeliczJM() {
		return getString("PrzeliczJM");
	}
	//=========================================
	
	//=========================================
	public void setNrDrukarki(int value) {
		setInteger("NrDrukarki", value);
	}

	public int getNrDrukarki() {
		return getInteger("NrDrukarki");
	}
	//=========================================
	
	//=========================================
	public void setCena5(INumber value) {
		setDecimal("Cena5", value);
	}

	public INumber getCena5() {
		return getDecimal("Cena5");
	}
	//=========================================

	//=========================================
	public void setCena6(INumber value) {
		setDecimal("Cena6", value);
	}

	public INumber getCena6() {
		return getDecimal("Cena6");
	}
	//=========================================

	//=========================================
	public void setProgPromocji(INumber value) {
		setDecimal("ProgPromocji", value);
	}

	public INumber getProgPromocji() {
		return getDecimal("ProgPromocji");
	}
	//=========================================
	
	//pola opcjonalne - dostepne tylko, gdy kolumna istnieje w tabeli-----------------------------
	//=========================================
	public void setPrzeznaczenie(Integer value) {
		// When the column is absent the value is dropped silently, so the element map never gains
		// this field and it is never written.
		if (!locIsFieldPrzeznaczenie) {
			return;
		}
		setInteger("Przeznaczenie", value);
	}

	public Integer getPrzeznaczenie() {
		if (!locIsFieldPrzeznaczenie) {
			// Defaults when a column is absent: 0 here and for ObslugaPartii, UkrycNaKasie and
			// StatusZam, TNumbersFactory.ZERO for MinCenaSp, an empty string for KodCN, and null
			// for NowoscOd, NowoscPrzez and WysylacNaSklepInternetowy, so callers must handle both
			// kinds of default.
			return 0;
		}
		return getInteger("Przeznaczenie");
	}
	//=========================================
	
	//=========================================
	public void setObslugaPartii(Integer value) {
		if (!locIsFieldObslugaPartii) {
			return;
		}
		setInteger("ObslugaPartii", value);
	}

	public Integer getObslugaPartii() {
		if (!locIsFieldObslugaPartii) {
			return 0;
		}
		return getInteger("ObslugaPartii");
	}
	//=========================================
	
	//=========================================
	public void setUkrycNaKasie(Integer value) {
		if (!locIsFieldUkrycNaKasie) {
			return;
		}
		setInteger("UkrycNaKasie", value);
	}

	public Integer getUkrycNaKasie() {
		if (!locIsFieldUkrycNaKasie) {
			return 0;
		}
		return getInteger("UkrycNaKasie");
	}
	//=========================================

	//=========================================
	public void setMinCenaSp(INumber value) {
		if (!locIsFieldMinCenaSp) {
			return;
		}
		setDecimal("MinCenaSp", value);
	}

	public INumber getMinCenaSp() {
		if (!locIsFieldMinCenaSp) {
			return TNumbersFactory.ZERO;
		}
		return getDecimal("MinCenaSp");
	}
	//=========================================

	//=========================================
	public void setKodCN(String value) {
		if (!locIsFieldKodCN) {
			return;
		}
		setString("KodCN", value);
	}

	public String getKodCN() {
		if (!locIsFieldKodCN) {
			return "";
		}
		return getString("KodCN");
	}
	//=========================================

	//=========================================
	public void setStatusZam(Integer value) {
		if (!locIsFieldStatusZam) {
			return;
		}
		setInteger("StatusZam", value);
	}

	public Integer getStatusZam() {
		if (!locIsFieldStatusZam) {
			return 0;
		}
		return getInteger("StatusZam");
	}
	//=========================================

	//=========================================
	public void setNowoscOd(IDateTime dateTime) {
		if (!locIsFieldNowoscOd) {
			return;
		}
		setDateTime("NowoscOd", dateTime);
	}

	public IDateTime getNowoscOd() {
		if (!locIsFieldNowoscOd) {
			// Returns null rather than a default date, so callers must check for null before using
			// the result.
			return null;
		}
		return getDateTime("NowoscOd");
	}
	//=========================================

	//=========================================
	public void setNowoscPrzez(Integer value) {
		if (!locIsFieldNowoscPrzez) {
			return;
		}
		setInteger("NowoscPrzez", value);
	}

	public Integer getNowoscPrzez() {
		if (!locIsFieldNowoscPrzez) {
			return null;
		}
		return getInteger("NowoscPrzez");
	}
	//=========================================
	
	//=========================================
	public void setWysylacNaSklepInternetowy(Integer value) {
		if (!locIsFieldWysylacNaSklepInternetowy) {
			return;
		}
		setInteger("WysylacNaSklepInternetowy", value);
	}

	public Integer getWysylacNaSklepInternetowy() {
		if (!locIsFieldWysylacNaSklepInternetowy) {
			return null;
		}
		return getInteger("WysylacNaSklepInternetowy");
	}
	//=========================================
	//--------------------------------------------------------------
	
	//---------------------------------------------------------
	private void updateStructure(UdrStruct struktura) {
		

		// Replaces the whole element map, so any earlier values are dropped and the object then
		// holds exactly the fields put below.
		elements = new HashMap<>();
		
		//Klucz
		putInteger("SklepId", struktura);
		putInteger("SklepTowId", struktura);
		
		//Reszta wspolna
		putInteger("TowId", struktura);
		putInteger("TypTowaru", struktura);
		putInteger("Aktywny", struktura);
		putString("Nazwa", struktura);
		putString("Indeks1", struktura);
		putString("Indeks2", struktura);
		putInteger("Stawka", struktura);
		putDecimal("CenaEw", struktura);
		putDecimal("CenaDet", struktura);
		putDecimal("CenaHurt", struktura);
		putDecimal("CenaNoc", struktura);
		putDecimal("CenaDod", struktura);
		putInteger("CenaOtwarta", struktura);
		putDecimal("Marza", struktura);
		putInteger("OpcjaMarzy", struktura);
		putDecimal("HurtRabat", struktura);
		putInteger("OpcjaRabatu", struktura);
		putDecimal("NocNarzut", struktura);
		putInteger("OpcjaNarzutu", struktura);

		putString("Opis1", struktura);
		putString("Opis2", struktura);
		putString("Opis3", struktura);
		putString("Opis4", struktura);
		putDecimal("IleWZgrzewce", struktura);
		putDecimal("IleWCalosci", struktura);
		putInteger("TermWazn", struktura);

		putInteger("Waga", struktura);
		putInteger("Wysokosc", struktura);
		putInteger("Szerokosc", struktura);
		putInteger("Glebokosc", struktura);

		putInteger("SklepOpakId", struktura);
		putDecimal("IleWOpak", struktura);

		putInteger("Tandem", struktura);
		putString("Asortyment", struktura);

		putString("JM", struktura);
		putInteger("Precyzja", struktura);
		putString("Kategoria", struktura);
		putString("CKU", struktura);
		putInteger("SklepProducent", struktura);
		putString("Rezerwa1", struktura);
		putString("Rezerwa2", struktura);
		
		putInteger("CentrTowId", struktura);
		putDateTime("Zmiana", struktura);
		
		putInteger("SklepArtId", struktura);
		
		putInteger("Akcyzowy", struktura);
		putInteger("SledzPartii", struktura);
		putDecimal("MaxCenaZak", struktura);
		putString("PrzeliczJM", struktura);
		putInteger("NrDrukarki", struktura);
		putDecimal("Cena5", struktura);
		putDecimal("Cena6", struktura);
		putDecimal("ProgPromocji", struktura);
		
		//pola opcjonalne
		if (locIsFieldObslugaPartii) putInteger("ObslugaPartii", struktura);
		// Optional columns, ObslugaPartii above included, are put only when checkOptionalFields
		// found them, so an object built before that call lacks them even after the flags are
		// raised.
		if (locIsFieldPrzeznaczenie) putInteger("Przeznaczenie", struktura);
		if (locIsFieldUkrycNaKasie) putInteger("UkrycNaKasie", struktura);	
		if (locIsFieldMinCenaSp) putDecimal("MinCenaSp", struktura);	
		if (locIsFieldKodCN) putString("KodCN", struktura);
		if (locIsFieldStatusZam) putInteger("StatusZam", struktura);
		if (locIsFieldNowoscOd) putDateTime("NowoscOd", struktura);
		if (locIsFieldNowoscPrzez) putInteger("NowoscPrzez", struktura);
		if (locIsFieldWysylacNaSklepInternetowy) putInteger("WysylacNaSklepInternetowy", struktura);

		// A newly built or loaded object therefore counts as changed until store or
		// storeOnlyUpdate clears the flag.
		super.setChangeFlag();
	}
	//---------------------------------------------------------
	
	//---------------------------------------------------------
	public boolean store(boolean czyWykonacInsertUpdate,
						 ISqlDbResource sqlDb, boolean closeDb) throws ESqlDbException {
		// With czyWykonacInsertUpdate true it first looks the key pair up, runs an UPDATE when the
		// row exists and an INSERT otherwise; with false it inserts straight away. The result is
		// true only when an existing row was found and updated, so an insert on either path gives
		// false.
		boolean result = false;

		try {
			// Zmiana is the one column passed as excluded to both prepareInsertSql and
			// prepareUpdateSql on every path.
			String[] excludedColumns = new String[] { "Zmiana" };
			
			if (czyWykonacInsertUpdate) {

				// prepareParams(true) builds the list for the key lookup and the same list is
				// reused for the UPDATE, while the INSERT paths build their own list with
				// prepareParams(false).
				ArrayList params = prepareParams(true);
				UdrStruct dataStr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, "select SklepTowId from "+tblName+" where SklepId = :dSklepId and SklepTowId = :dSklepTowId", params, null, false);
				if (dataStr != null) {
					result = true;
				}

				if (result == true) {//UPDATE
					TSqlDbNamedFactory.write(sqlDb, prepareUpdateSql(true, tblName, idFlds, excludedColumns), params, "", false);
				} else {//INSERT
					String sql = prepareInsertSql(tblName, excludedColumns);
					TSqlDbNamedFactory.write(sqlDb, sql, prepareParams(false), "", false);
				}
			} else {
				//Insert
				String sql = prepareInsertSql(tblName, excludedColumns);
				TSqlDbNamedFactory.write(sqlDb, sql, prepareParams(false), "", false);
			}

			// Reached only when the write returned without an exception, so a failed store
			// propagates the error and keeps the object marked as changed.
			clearChangeFlag();
		} finally {
			if (closeDb) {
				sqlDb.release();
			}
		}
		return result;
	}
	
	
	/**
	 * Runs the UPDATE for the key pair without first checking that the row exists. result is never
	 * assigned, so the method returns false whenever it completes normally.
	 */
	public boolean storeOnlyUpdate(ISqlDbResource sqlDb, boolean closeDb) throws ESqlDbException {
		boolean result = false;

		try {
			String[] excludedColumns = new String[] { "Zmiana" };
			ArrayList params = prepareParams(true);
			TSqlDbNamedFactory.write(sqlDb, prepareUpdateSql(true, tblName, idFlds, excludedColumns), params, "", false);

			clearChangeFlag();
		} finally {
			if (closeDb) {
				sqlDb.release();
			}
		}
		return result;
	}
	//---------------------------------------------------------
	
	@Override
	public Object clone() {
        // The fresh object is built with the current optional-column flags before copyTo writes
        // this object's elements into its map.
        Pcm72SklepTowar newObj = new Pcm72SklepTowar();
        super.copyTo(newObj.elements);
        return newObj;
    }
	
	
	/**
	 * Issues an update for one row through a blank object that carries only the two key values.
	 * The change flag raised by the constructor is cleared before the keys are assigned, and
	 * Zmiana is passed as the excluded column by storeOnlyUpdate; closeDb is forwarded so that
	 * call releases the resource when asked.
	 */
	public static void updateZmiana(ISqlDbResource sqlDb, int sklepId, int sklepTowId, boolean closeDb) throws Exception {
		Pcm72SklepTowar newObj = new Pcm72SklepTowar();
		newObj.clearChangeFlag();
		newObj.setSklepId(sklepId);
		newObj.setSklepTowId(sklepTowId);
		newObj.storeOnlyUpdate(sqlDb, closeDb);
	}
	
	/**
	 * Row converter used by checkBySklepTowId: it reduces a row that has TowId, CKU and CentrTowId
	 * columns to a three-slot row holding just those values.
	 */
	private static class TTowUdrRowConverter implements UdrRowConverter {
		
		/**
		 * Ignores the incoming map and declares the output layout, TowId at slot 0, CKU at 1 and
		 * CentrTowId at 2, matching the array built by convertRow.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("TowId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			result.put("CKU", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
			result.put("CentrTowId", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			return result;
		}

		/**
		 * Looks the three names up in the incoming map, so the query must return TowId, CKU and
		 * CentrTowId for these lookups to work; select * in checkBySklepTowId meets this.
		 */
		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
			Object[] result = new Object[3];
			
			result[0] = null;
			// Example: a TowId of 42 arriving as some numeric object becomes Integer 42 through
			// getKeyIdAsInt, while a null skips conversion and stays null; CentrTowId below
			// follows the same rule.
			if (row[columnMap.get("TowId").getColumnNumber()] != null) {
				result[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("TowId").getColumnNumber()]);
			}
			
			// CKU is cast directly, so the column must arrive as a String or null; a null passes
			// the cast and stays null.
			result[1] = (String)row[columnMap.get("CKU").getColumnNumber()];
			
			result[2] = null;
			if (row[columnMap.get("CentrTowId").getColumnNumber()] != null) {
				result[2] = UdrFactory.getKeyIdAsInt(row[columnMap.get("CentrTowId").getColumnNumber()]);
			}
			
			return result;
		}
	}
};
//-----------------------------------------------------------------------------
