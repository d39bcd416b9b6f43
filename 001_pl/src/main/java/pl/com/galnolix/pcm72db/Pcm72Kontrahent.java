/*
 * Maps rows of the Kontrahent table onto an Entity, keeps the column values in the Entity field
 * store, and encodes the free-text Rezerwa1 and Rezerwa2 columns. Instances load through read,
 * which passes a fetched row to updateStructure, and save through write, which inserts or updates
 * depending on KontrId. Static lookup helpers take a caller-supplied connection, bind named
 * parameters, and return a KontrId or SklepKontrId, or null when nothing matches. Each helper
 * releases the connection in its finally block only when asked. The NIP, name and card-code
 * searches call checkByKontrIdSklepKontr on the same connection with release set to false, so that
 * connection stays open while their result iterator is still being read.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.Entity;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Every typed getter and setter below reads or writes the column of the same name through the
 * inherited helpers, so a column name must match the spelling used in updateStructure.
 */
public class Pcm72Kontrahent extends Entity {

	/**
	 * Builds the defaults used by the no-argument constructor: Aktywny 1, so a new record passes
	 * the Aktywny = 1 filter in the searches below, and MaxPoTermPlat -1. No other column gets a
	 * value here.
	 */
	private static UdrStruct	getStandartValue() {
		TBasicUdrStruct udrStruct = new TBasicUdrStruct();

		udrStruct.addIntegerValue("Aktywny", 1);
		udrStruct.addIntegerValue("MaxPoTermPlat", -1);

		return udrStruct;
	}

	
	/**
	 * Finds the local KontrId whose CentrKontrId equals the given id. It returns null when no row
	 * matches and also when the read throws, because both exceptions are swallowed, so callers
	 * cannot tell "not found" from "failed".
	 */
	public static Integer checkByCentrId(ISqlDbResource databaseConnection, Integer kontrId, boolean releaseConnection)
	{
		Integer retVal = null;
		try
		{
			UdrStruct udrData;
			String sql;
			ArrayList mapa;
			
			sql = "select CentrKontrId, KontrId from Kontrahent where CentrKontrId = :dCentrKontrId";
			mapa = TSqlDbNamedFactory.createEmptyParamList();
			mapa.add(TSqlDbNamedFactory.createParam("dCentrKontrId", kontrId));
			
			// The converter narrows the result to KontrId and CentrKontrId. The final false keeps
			// the helper from releasing the connection, which is left to the finally block and the
			// releaseConnection flag.
			udrData = TSqlDbNamedFactory.readStructOrNullWithRowConv(databaseConnection, sql, mapa, new TKontrIdUdrRowConverter(), false);
			if (udrData != null)
				retVal = udrData.getFieldIntegerValue("KontrId");
		}
		catch (ESqlDbException e) {
			// A database or structure error is reported as null, the same as a missing row. The
			// finally block still runs first.
			return null;
		} catch (UdrException e) {
			return null;
		} finally {
			// This runs on success and on every early return, so a caller that passes true must
			// not use the connection afterwards.
			if (releaseConnection)
				databaseConnection.release();
		}
		
		return retVal;
	}
	
	
	/**
	 * Checks that a Kontrahent row with this KontrId exists. It returns that same id, or null if
	 * there is no such row or an error occurs.
	 */
	public static Integer checkByKontrId(ISqlDbResource databaseConnection, Integer kontrId, boolean releaseConnection)
	{
		Integer retVal = null;
		try
		{
			UdrStruct udrData;
			String sql;
			ArrayList mapa;
			
			sql = "select CentrKontrId, KontrId from Kontrahent where KontrId = :dKontrId";
			mapa = TSqlDbNamedFactory.createEmptyParamList();
			mapa.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
			
			udrData = TSqlDbNamedFactory.readStructOrNullWithRowConv(databaseConnection, sql, mapa, new TKontrIdUdrRowConverter(), false);
			if (udrData != null)
				retVal = udrData.getFieldIntegerValue("KontrId");
		}
		catch (ESqlDbException e) {
			return null;
		} catch (UdrException e) {
			return null;
		} finally {
			if (releaseConnection)
				databaseConnection.release();
		}
		
		return retVal;
	}
	
	
	/**
	 * Turns a shop's own customer number into the local KontrId by reading the SklepKontr link row
	 * for the pair (sklepId, sklepKontrId). Errors are printed to stderr and turned into null.
	 */
	public static Integer checkBySklepKontrId(ISqlDbResource databaseConnection, Integer sklepId, Integer sklepKontrId, boolean releaseConnection)
	{
		Integer retVal = null;
		try
		{
			UdrStruct udrData;
			String sql;
			ArrayList mapa;
			
			sql = "select * from SklepKontr where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
			mapa = TSqlDbNamedFactory.createEmptyParamList();
			mapa.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			mapa.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));
			
			// No row converter is given, so the whole SklepKontr row is read and KontrId is taken
			// by name.
			udrData = TSqlDbNamedFactory.readStructOrNullWithRowConv(databaseConnection, sql, mapa, null, false);
			if (udrData != null)
				retVal = udrData.getFieldIntegerValue("KontrId");
		}
		catch (ESqlDbException e) {
			e.printStackTrace();
			
			return null;
		} catch (UdrException e) {
			e.printStackTrace();
			
			return null;
		} finally {
			if (releaseConnection)
				databaseConnection.release();
		}
		
		return retVal;
	}
	
	
	/**
	 * Does the reverse of checkBySklepKontrId: given a shop and a local KontrId, it returns the
	 * shop's SklepKontrId, or null when the two are not linked. Unlike the first three lookups, it
	 * rethrows errors, so a non-null result always means a link row exists.
	 */
	public static Integer checkByKontrIdSklepKontr(ISqlDbResource databaseConnection, Integer sklepId, Integer kontrId, boolean releaseConnection) throws Exception
	{
		Integer retVal = null;
		try
		{
			UdrStruct udrData;
			String sql;
			ArrayList mapa;
			
			sql = "select * from SklepKontr where SklepId = :dSklepId and KontrId = :dKontrId";
			mapa = TSqlDbNamedFactory.createEmptyParamList();
			mapa.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			mapa.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
			
			udrData = TSqlDbNamedFactory.readStructOrNullWithRowConv(databaseConnection, sql, mapa, null, false);
			if (udrData != null)
				retVal = udrData.getFieldIntegerValue("SklepKontrId");
		}
		catch (ESqlDbException e) {
			// Both exceptions are rethrown unchanged, and the finally block still releases the
			// connection if requested.
			throw e;
		} catch (UdrException e) {
			throw e;
		} finally {
			if (releaseConnection)
				databaseConnection.release();
		}
		
		return retVal;
	}

	
	/**
	 * Keeps the older signature and searches active records only, the same as passing tylkoAktywny
	 * = true.
	 */
	public static Integer checkByNIP(ISqlDbResource databaseConnection, String nip, boolean releaseConnection, boolean centr, Integer sklepId) throws Exception
	{
		return checkByNIP(databaseConnection, nip, releaseConnection, centr, sklepId, true);
	}
	
	/**
	 * Searches by NIP and returns the first suitable KontrId, or null. With centr set, it accepts
	 * only rows whose CentrKontrId is null or not positive. Otherwise it accepts the first row
	 * that is not yet linked to sklepId. For example, if rows 10 and 11 share a NIP and shop 3
	 * already has a link to 10, then centr = false with sklepId = 3 returns 11.
	 */
	public static Integer checkByNIP(ISqlDbResource databaseConnection, String nip, boolean releaseConnection, boolean centr, Integer sklepId, boolean tylkoAktywny) throws Exception
	{
		Integer retVal = null;
		try
		{
			UdrClosableIterator udrIteratorData;
			String sql;
			ArrayList mapa;
			
			
			sql = "select CentrKontrId, KontrId from Kontrahent where Nip = :dNip";
			// With tylkoAktywny false, the filter is dropped and inactive records can match as
			// well.
			if (tylkoAktywny) sql += " and Aktywny = 1";
			mapa = TSqlDbNamedFactory.createEmptyParamList();
			mapa.add(TSqlDbNamedFactory.createParam("dNip", nip));
			
			
			udrIteratorData = TSqlDbNamedFactory.readIteratorWithRowConv(databaseConnection, sql, mapa, new TKontrIdUdrRowConverter(), false);
			// Rows come back in whatever order the database returns them, so when several rows
			// qualify, which one is picked depends on that order.
			while (udrIteratorData.next())
			{
				UdrStruct value = udrIteratorData.getCurrentValue();
				
				// In this branch, sklepId is not used.
				if (centr)
				{
					// kontrahent centrali - dodani ze sklepu maja CentrKontrId ustawione
					if ((value.getFieldObjectValue("CentrKontrId") == null) || (value.getFieldIntegerValue("CentrKontrId") <= 0))
					{
						retVal = value.getFieldIntegerValue("KontrId");
						break;
					}
				}
				else
				{
					retVal = value.getFieldIntegerValue("KontrId");
					
					// The nested query runs on the same connection with release set to false,
					// because the outer iterator is still open. When every row is skipped, retVal
					// ends up null.
					if (sklepId != null)
					{
						// pomijamy kontrahenta powiazanego juz ze sklepem
						if (checkByKontrIdSklepKontr(databaseConnection, sklepId, retVal, false) != null)
							retVal = null;
					}
					
					if (retVal != null)
						break;
				}
			}
			// The iterator is closed before the finally block can release the connection it reads
			// from.
			udrIteratorData.close();
		}
		catch (ESqlDbException e) {
			throw e;
		} catch (UdrException e) {
			throw e;
		} finally {
			if (releaseConnection)
				databaseConnection.release();
		}
		
		return retVal;
	}
	
	
	
	/**
	 * Follows the same selection rules as checkByNIP, but matches the exact Nazwa and always
	 * requires Aktywny = 1. Every exception is caught and rethrown as is, so the method can throw
	 * any Exception.
	 */
	public static Integer checkByNazwa(ISqlDbResource databaseConnection, String nazwa, boolean releaseConnection, boolean centr, Integer sklepId) throws Exception
	{
		Integer retVal = null;
		try
		{
			UdrClosableIterator udrIteratorData;
			String sql;
			ArrayList mapa;
			
			
			sql = "select CentrKontrId, KontrId from Kontrahent where Nazwa = :dNazwa and Aktywny = 1";
			mapa = TSqlDbNamedFactory.createEmptyParamList();
			mapa.add(TSqlDbNamedFactory.createParam("dNazwa", nazwa));
			
			
			udrIteratorData = TSqlDbNamedFactory.readIteratorWithRowConv(databaseConnection, sql, mapa, new TKontrIdUdrRowConverter(), false);
			while (udrIteratorData.next())
			{
				UdrStruct value = udrIteratorData.getCurrentValue();
				
				if (centr)
				{
					// kontrahent centrali - dodani ze sklepu maja CentrKontrId ustawione
					if ((value.getFieldObjectValue("CentrKontrId") == null) || (value.getFieldIntegerValue("CentrKontrId") <= 0))
					{
						retVal = value.getFieldIntegerValue("KontrId");
						break;
					}
				}
				else
				{
					retVal = value.getFieldIntegerValue("KontrId");
					
					if (sklepId != null)
					{
						// pomijamy kontrahenta powiazanego juz ze sklepem
						if (checkByKontrIdSklepKontr(databaseConnection, sklepId, retVal, false) != null)
							retVal = null;
					}
					
					if (retVal != null)
						break;
				}
			}
			udrIteratorData.close();
		}
		catch (Exception e) {
			throw e;
		} finally {
			if (releaseConnection)
				databaseConnection.release();
		}
		
		return retVal;
	}

	
	/**
	 * Follows the same selection rules as checkByNIP, but matches KodKarty exactly and searches
	 * active records only.
	 */
	public static Integer checkByKodKarty(ISqlDbResource databaseConnection, String kod, boolean releaseConnection, boolean centr, Integer sklepId) throws Exception
	{
		Integer retVal = null;
		try
		{
			UdrClosableIterator udrIteratorData;
			String sql;
			ArrayList mapa;
			
			
			sql = "select CentrKontrId, KontrId from Kontrahent where KodKarty = :dKod and Aktywny = 1";
			mapa = TSqlDbNamedFactory.createEmptyParamList();
			mapa.add(TSqlDbNamedFactory.createParam("dKod", kod));
			
			
			udrIteratorData = TSqlDbNamedFactory.readIteratorWithRowConv(databaseConnection, sql, mapa, new TKontrIdUdrRowConverter(), false);
			while (udrIteratorData.next())
			{
				UdrStruct value = udrIteratorData.getCurrentValue();
				
				if (centr)
				{
					// kontrahent centrali - dodani ze sklepu maja CentrKontrId ustawione
					if ((value.getFieldObjectValue("CentrKontrId") == null) || (value.getFieldIntegerValue("CentrKontrId") <= 0))
					{
						retVal = value.getFieldIntegerValue("KontrId");
						break;
					}
				}
				else
				{
					retVal = value.getFieldIntegerValue("KontrId");
					
					if (sklepId != null)
					{
						// pomijamy kontrahenta powiazanego juz ze sklepem
						if (checkByKontrIdSklepKontr(databaseConnection, sklepId, retVal, false) != null)
							retVal = null;
					}
					
					if (retVal != null)
						break;
				}
			}
			udrIteratorData.close();
		}
		catch (ESqlDbException e) {
			throw e;
		} catch (UdrException e) {
			throw e;
		} finally {
			if (releaseConnection)
				databaseConnection.release();
		}
		
		return retVal;
	}	

	/**
	 * Creates a new structure with default values
	 */
	public Pcm72Kontrahent() {
		// A new entity starts from getStandartValue, so before any setter runs it already carries
		// Aktywny 1 and MaxPoTermPlat -1.
		this(getStandartValue());
	}

	/**
	 * Saves the entity and returns its KontrId. A KontrId of 0 means a new record: it is inserted,
	 * and the value returned by dbxInsert becomes the KontrId. Any other KontrId updates the
	 * existing row.
	 */
	public int write(String dbName, ISqlDbResource connection, boolean closeConnection) throws ESqlDbException
	{
		List<String> skipColumns = new ArrayList<String>();

		// if KontrId is not set, the record will be inserted into DB and
		// KontrId will be read from there
		// if auto-inc field is 0 skip update of this field
		if (getAkwId() == 0)
		{
			// Leaving a zero AkwId out of the column list keeps 0 from being written to that
			// column.
			skipColumns.add("AkwId");
		}
		
		// The skip list is turned into an array because both dbxInsert and dbxUpdate take one, so
		// the AkwId rule applies to inserts and updates alike.
		String[] arrSeoaratedColumns = new String[skipColumns.size()];
		arrSeoaratedColumns = skipColumns.toArray(arrSeoaratedColumns);
		
		if (getKontrId() == 0)
			setKontrId(dbxInsert(dbName, connection, closeConnection, arrSeoaratedColumns));
		else
			dbxUpdate(true, connection, closeConnection, arrSeoaratedColumns);

		// After an insert, this is the newly assigned key. After an update, it is unchanged.
		return getKontrId();
	}

	/**
	 * Loads every column of the Kontrahent row with the given key into this entity. The given
	 * message is used when the read fails, and releaseDbConnection is passed through to the read
	 * helper.
	 */
	public void read(int key, ISqlDbResource databaseConnection, boolean releaseDbConnection)
			throws ESqlDbException
	{
		UdrStruct udrData;
		String sql;
		ArrayList mapa;
		
		
		sql = "select * from Kontrahent where KontrId = :dKontrId";
		mapa = TSqlDbNamedFactory.createOneIntParamList("dKontrId", key);
		
		// With a null converter, the full row is read, so every column that updateStructure
		// expects is present.
		udrData = TSqlDbNamedFactory.readStructWithRowConv(databaseConnection, sql, mapa, null, "Błąd odczytu kontrahenta", releaseDbConnection);

		// The false argument is passed on to each put helper; the constructors use the same value.
		updateStructure(udrData, false);
	}

	/**
	 * Builds an entity from an existing structure, such as a row fetched elsewhere or the
	 * defaults, through the same column mapping that read uses.
	 */
	public Pcm72Kontrahent(UdrStruct udrStruct)
	{
		updateStructure(udrStruct, false);
	}

	/**
	 * The three add methods use the inherited addINumber on a numeric column, unlike the plain
	 * setters, which replace the value through setINumber.
	 */
	public void addMaxKredyt(INumber value) {
		addINumber("MaxKredyt", value);
	}

	public void addRabatDost(INumber value) {
		addINumber("RabatDost", value);
	}

	public void addRabatOdb(INumber value) {
		addINumber("RabatOdb", value);
	}

	public Integer getAktywny() {
		return getInteger("Aktywny");
	}

	public Integer getAkwId() {
		return getInteger("AkwId");
	}

	public String getBank() {
		return getString("Bank");
	}

	public Integer getCentrKontrId() {
		return getInteger("CentrKontrId");
	}

	public Integer getCzasRealZam() {
		return getInteger("CzasRealZam");
	}

	public Integer getDostawca() {
		return getInteger("Dostawca");
	}

	public String getEMail() {
		return getString("EMail");
	}

	public String getFax() {
		return getString("Fax");
	}

	public Integer getFormaPlatDost() {
		return getInteger("FormaPlatDost");
	}

	public Integer getFormaPlatOdb() {
		return getInteger("FormaPlatOdb");
	}

	public String getIndeksCentr() {
		return getString("IndeksCentr");
	}

	public Integer getKartaAktywna() {
		return getInteger("KartaAktywna");
	}

	public String getKod() {
		return getString("Kod");
	}

	public String getKodKarty() {
		return getString("KodKarty");
	}

	public String getKodKontr() {
		return getString("KodKontr");
	}

	public String getKonto() {
		return getString("Konto");
	}

	public Integer getKontrId() {
		return getInteger("KontrId");
	}

	public INumber getMaxKredyt() {
		return getINumber("MaxKredyt");
	}

	public Integer getMaxPoTermPlat() {
		return getInteger("MaxPoTermPlat");
	}

	public String getMiasto() {
		return getString("Miasto");
	}

	public String getNaPrzelewie1() {
		return getString("NaPrzelewie1");
	}

	public String getNaPrzelewie2() {
		return getString("NaPrzelewie2");
	}

	public String getNazwa() {
		return getString("Nazwa");
	}

	public String getNip() {
		return getString("Nip");
	}

	public String getNrAnalityki() {
		return getString("NrAnalityki");
	}

	public Integer getOdbiorca() {
		return getInteger("Odbiorca");
	}

	public Integer getPoziomRabatu() {
		return getInteger("PoziomRabatu");
	}

	public Integer getProducent() {
		return getInteger("Producent");
	}

	public INumber getRabatDost() {
		return getINumber("RabatDost");
	}

	public INumber getRabatOdb() {
		return getINumber("RabatOdb");
	}

	public String getRezerwa1() {
		return getString("Rezerwa1");
	}

	public String getRezerwa2() {
		return getString("Rezerwa2");
	}

	public String getSkrot() {
		return getString("Skrot");
	}

	public Integer getStaly() {
		return getInteger("Staly");
	}

	public String getTelefon() {
		return getString("Telefon");
	}

	public Integer getTermPlatDost() {
		return getInteger("TermPlatDost");
	}

	public Integer getTermPlatOdb() {
		return getInteger("TermPlatOdb");
	}

	public IDateTime getTermWaznKarty() {
		return getIDateTime("TermWaznKarty");
	}

	public String getUlica() {
		return getString("Ulica");
	}

	public Integer getZakPracChron() {
		return getInteger("ZakPracChron");
	}

	public IDateTime getZmiana() {
		return getIDateTime("Zmiana");
	}

	public void setAktywny(Integer value) {
		setInteger("Aktywny", value);
	}

	public void setAkwId(Integer value) {
		setInteger("AkwId", value);
	}

	public void setBank(String value) {
		setString("Bank", value);
	}

	public void setCentrKontrId(Integer value) {
		setInteger("CentrKontrId", value);
	}

	public void setCzasRealZam(Integer value) {
		setInteger("CzasRealZam", value);
	}

	public void setDostawca(Integer value) {
		setInteger("Dostawca", value);
	}

	public void setEMail(String value) {
		setString("EMail", value);
	}

	public void setFax(String value) {
		setString("Fax", value);
	}

	public void setFormaPlatDost(Integer value) {
		setInteger("FormaPlatDost", value);
	}

	public void setFormaPlatOdb(Integer value) {
		setInteger("FormaPlatOdb", value);
	}

	public void setIndeksCentr(String value) {
		setString("IndeksCentr", value);
	}

	public void setKartaAktywna(Integer value) {
		setInteger("KartaAktywna", value);
	}

	public void setKod(String value) {
		setString("Kod", value);
	}

	public void setKodKarty(String value) {
		setString("KodKarty", value);
	}

	public void setKodKontr(String value) {
		setString("KodKontr", value);
	}

	public void setKonto(String value) {
		setString("Konto", value);
	}

	public void setKontrId(Integer value) {
		setInteger("KontrId", value);
	}

	public void setMaxKredyt(INumber value) {
		setINumber("MaxKredyt", value);
	}

	public void setMaxPoTermPlat(Integer value) {
		setInteger("MaxPoTermPlat", value);
	}

	public void setMiasto(String value) {
		setString("Miasto", value);
	}

	public void setNaPrzelewie1(String value) {
		setString("NaPrzelewie1", value);
	}

	public void setNaPrzelewie2(String value) {
		setString("NaPrzelewie2", value);
	}

	public void setNazwa(String value) {
		setString("Nazwa", value);
	}

	public void setNip(String value) {
		setString("Nip", value);
	}

	public void setNrAnalityki(String value) {
		setString("NrAnalityki", value);
	}

	public void setOdbiorca(Integer value) {
		setInteger("Odbiorca", value);
	}

	public void setPoziomRabatu(Integer value) {
		setInteger("PoziomRabatu", value);
	}

	public void setProducent(Integer value) {
		setInteger("Producent", value);
	}

	public void setRabatDost(INumber value) {
		setINumber("RabatDost", value);
	}

	public void setRabatOdb(INumber value) {
		setINumber("RabatOdb", value);
	}

	public void setRezerwa1(String value) {
		setString("Rezerwa1", value);
	}

	public void setRezerwa2(String value) {
		setString("Rezerwa2", value);
	}

	public void setSkrot(String value) {
		setString("Skrot", value);
	}

	public void setStaly(Integer value) {
		setInteger("Staly", value);
	}

	public void setTelefon(String value) {
		setString("Telefon", value);
	}

	public void setTermPlatDost(Integer value) {
		setInteger("TermPlatDost", value);
	}

	public void setTermPlatOdb(Integer value) {
		setInteger("TermPlatOdb", value);
	}

	public void setTermWaznKarty(IDateTime value) {
		setIDateTime("TermWaznKarty", value);
	}

	public void setUlica(String value) {
		setString("Ulica", value);
	}

	public void setZakPracChron(Integer value) {
		setInteger("ZakPracChron", value);
	}

	public void setZmiana(IDateTime value) {
		setIDateTime("Zmiana", value);
	}

	/**
	 * Passes false as the first argument of the inherited two-argument toUdr and forwards
	 * includeDefaults unchanged.
	 */
	public UdrStruct toUdr(boolean includeDefaults)
	{
		return toUdr(false, includeDefaults);
	}

	/**
	 * Returns table name for the structure
	 */
	@Override
	protected String getTableName() {
		// Gives the table name that the inherited insert and update helpers write to.
		return "Kontrahent";
	}

	/**
	 * Copies each Kontrahent column from the structure into the entity field store. KontrId goes
	 * through putIdInteger, which marks it as the key. A column that is added to the table must
	 * also be added here, or read and the constructors will not load it.
	 */
	private void updateStructure(UdrStruct udrStruct, boolean includeIgnoredField)
	{
		/* primary key */
		putIdInteger("KontrId", udrStruct, true, includeIgnoredField);

		putInteger("AkwId", udrStruct, includeIgnoredField);
		putString("Nazwa", udrStruct, includeIgnoredField);
		putString("NaPrzelewie1", udrStruct, includeIgnoredField);
		putString("NaPrzelewie2", udrStruct, includeIgnoredField);
		putString("Skrot", udrStruct, includeIgnoredField);
		putString("Ulica", udrStruct, includeIgnoredField);
		putString("Kod", udrStruct, includeIgnoredField);
		putString("Miasto", udrStruct, includeIgnoredField);
		putString("Telefon", udrStruct, includeIgnoredField);
		putString("Fax", udrStruct, includeIgnoredField);
		putString("EMail", udrStruct, includeIgnoredField);
		putString("Bank", udrStruct, includeIgnoredField);
		putString("Konto", udrStruct, includeIgnoredField);
		putString("Nip", udrStruct, includeIgnoredField);
		putInteger("Staly", udrStruct, includeIgnoredField);
		putInteger("Dostawca", udrStruct, includeIgnoredField);
		putINumber("RabatDost", udrStruct, includeIgnoredField);
		putInteger("FormaPlatDost", udrStruct, includeIgnoredField);
		putInteger("TermPlatDost", udrStruct, includeIgnoredField);
		putInteger("CzasRealZam", udrStruct, includeIgnoredField);
		putInteger("Producent", udrStruct, includeIgnoredField);
		putInteger("Odbiorca", udrStruct, includeIgnoredField);
		putINumber("RabatOdb", udrStruct, includeIgnoredField);
		putInteger("FormaPlatOdb", udrStruct, includeIgnoredField);
		putInteger("TermPlatOdb", udrStruct, includeIgnoredField);
		putINumber("MaxKredyt", udrStruct, includeIgnoredField);
		putInteger("MaxPoTermPlat", udrStruct, includeIgnoredField);
		putString("KodKarty", udrStruct, includeIgnoredField);
		putInteger("KartaAktywna", udrStruct, includeIgnoredField);
		// The two date columns receive different integer flags, 0 here and 1 for Zmiana, which are
		// passed through to putIDateTime.
		putIDateTime("TermWaznKarty", udrStruct, 0, includeIgnoredField);
		putInteger("PoziomRabatu", udrStruct, includeIgnoredField);
		putString("NrAnalityki", udrStruct, includeIgnoredField);
		putString("KodKontr", udrStruct, includeIgnoredField);
		putInteger("ZakPracChron", udrStruct, includeIgnoredField);
		putInteger("Aktywny", udrStruct, includeIgnoredField);
		putString("Rezerwa1", udrStruct, includeIgnoredField);
		putString("Rezerwa2", udrStruct, includeIgnoredField);
		putInteger("CentrKontrId", udrStruct, includeIgnoredField);
		putIDateTime("Zmiana", udrStruct, 1, includeIgnoredField);
		putString("IndeksCentr", udrStruct, includeIgnoredField);
	}
	
	
	
	/**
	 * Three-way setting stored in Rezerwa1: no is 0, yes is 1, and default is 2. ntdDomyslnie is
	 * what the decoder gives when a text has neither token of a pair.
	 */
	public enum TPCMNieTakDomyslnie
	{
		ntdNie(0),
		ntdTak(1),
		ntdDomyslnie(2);
		
		private int locVal = 0;
		TPCMNieTakDomyslnie(int val) {
			locVal = val;
		}
		public int getWartosc() {
			return locVal;
		}
	}
	

	/**
	 * Price levels with numeric codes 1 to 7. The Rezerwa1 text can only carry Hurt, Noc and Dod,
	 * and any other level is stored as no token.
	 */
	public enum TPCMPoziomCen
	{
		pozCenaDet(1), pozCenaHurt(2), pozCenaNoc(3), pozCenaDod(4), pozCenaEw(5), pozCenaMag(6), pozCenaFifo(7);
	
		private int locVal = 0;
		TPCMPoziomCen(int val) {locVal = val;}
		public int getWartosc() {return locVal;}
	}
	
	
	/**
	 * Decoded form of Rezerwa1. A fresh instance holds ntdNie for both purchase flags, pozCenaDet
	 * and zero loyalty points, and zakodujRezerwa1 turns it into "ZakNetto;ZakPoRb".
	 */
	public static class TPcmKontrahentRezerwa1 {
		private TPCMNieTakDomyslnie	locKwotyZakupuBrutto = TPCMNieTakDomyslnie.ntdNie;
		private TPCMNieTakDomyslnie	locKwotyZakupuPrzedRabatem = TPCMNieTakDomyslnie.ntdNie;
		private TPCMPoziomCen locPoziomCenSprzedazy = TPCMPoziomCen.pozCenaDet;
		private INumber locPunktyLojalnosciowe = TNumbersFactory.ZERO;
		public void setKwotyZakupuBrutto(TPCMNieTakDomyslnie locKwotyZakupuBrutto) {
			this.locKwotyZakupuBrutto = locKwotyZakupuBrutto;
		}
		public TPCMNieTakDomyslnie getKwotyZakupuBrutto() {
			return locKwotyZakupuBrutto;
		}
		public void setKwotyZakupuPrzedRabatem(TPCMNieTakDomyslnie locKwotyZakupuPrzedRabatem) {
			this.locKwotyZakupuPrzedRabatem = locKwotyZakupuPrzedRabatem;
		}
		public TPCMNieTakDomyslnie getKwotyZakupuPrzedRabatem() {
			return locKwotyZakupuPrzedRabatem;
		}
		public void setPoziomCenSprzedazy(TPCMPoziomCen locPoziomCenSprzedazy) {
			this.locPoziomCenSprzedazy = locPoziomCenSprzedazy;
		}
		public TPCMPoziomCen getPoziomCenSprzedazy() {
			return locPoziomCenSprzedazy;
		}
		
		public void setPunktyLojalnosciowe(INumber locPunktyLojalnosciowe) {
			this.locPunktyLojalnosciowe = locPunktyLojalnosciowe;
		}
		
		public INumber getPunktyLojalnosciowe() {
			return locPunktyLojalnosciowe;
		}
	}
	
	/**
	 * Decoded form of Rezerwa2: a supplier-block flag and an article counter. The counter has no
	 * setter, so only dekodujRezerwa2 fills it, through direct field access from the enclosing
	 * class.
	 */
	public static class TPcmKontrahentRezerwa2
	{
		private boolean locBlokadaDostawcy = false;
		private int locLicznikArtykulow = 0;
		
		public void setBlokadaDostawcy(boolean locBlokadaDostawcy) {
			this.locBlokadaDostawcy = locBlokadaDostawcy;
		}
		public boolean getBlokadaDostawcy() {
			return locBlokadaDostawcy;
		}
		public int getLicznikArtykulow() {
			return locLicznikArtykulow;
		}
	}	
	
	
	/**
	 * Parses Rezerwa1 case-insensitively by substring, so a token matches anywhere in the text.
	 * For example, "ZakBrutto;12.5" gives brutto ntdTak, przed-rabatem ntdDomyslnie because
	 * neither token is present, pozCenaDet because there is no level token, and points taken from
	 * the token "12.5". A null argument fails at toLowerCase.
	 */
	public static TPcmKontrahentRezerwa1 dekodujRezerwa1(String artRezerwa1)
	{
		String s = artRezerwa1.toLowerCase();		
		TPcmKontrahentRezerwa1 rez = new TPcmKontrahentRezerwa1();
		
		
		// Within each pair, the "yes" token is checked first, so a text holding both tokens
		// decodes as ntdTak.
		if (s.contains("zakbrutto"))
			rez.locKwotyZakupuBrutto = TPCMNieTakDomyslnie.ntdTak;
		else if (s.contains("zaknetto"))
			rez.locKwotyZakupuBrutto = TPCMNieTakDomyslnie.ntdNie;
		else
			rez.locKwotyZakupuBrutto = TPCMNieTakDomyslnie.ntdDomyslnie;
		
		
		if (s.contains("zakprzedrb"))
			rez.locKwotyZakupuPrzedRabatem = TPCMNieTakDomyslnie.ntdTak;
		else if (s.contains("zakporb"))
			rez.locKwotyZakupuPrzedRabatem = TPCMNieTakDomyslnie.ntdNie;
		else
			rez.locKwotyZakupuPrzedRabatem = TPCMNieTakDomyslnie.ntdDomyslnie;


		// The level tokens are checked in the order Dod, Noc, Hurt, and when none is present the
		// level falls back to pozCenaDet.
		if (s.contains("pozspdod"))
			rez.locPoziomCenSprzedazy = TPCMPoziomCen.pozCenaDod;
		else if (s.contains("pozspnoc"))
			rez.locPoziomCenSprzedazy = TPCMPoziomCen.pozCenaNoc;
		else if (s.contains("pozsphurt"))
			rez.locPoziomCenSprzedazy = TPCMPoziomCen.pozCenaHurt;
		else
			rez.locPoziomCenSprzedazy = TPCMPoziomCen.pozCenaDet;
		
		// Loyalty points come from the first non-empty semicolon-separated item that parses as a
		// number. Items whose parse throws NumberFormatException are skipped, and when none
		// parses, the default of zero is kept.
		String[] arrItems = s.split("[;]");
		for (int i = 0; i < arrItems.length; i++)
		{
			if (arrItems[i].length() > 0) {
				try {
					// The break makes only the first numeric item count, even if later items are
					// numbers too.
					rez.locPunktyLojalnosciowe = TNumbersFactory.createNumber(arrItems[i]);
					break;
				} catch (NumberFormatException e) {
				}
			}
		}
		
		return rez;
	}	
	
	/**
	 * Builds the Rezerwa1 text, joining tokens with ";" and placing each separator only after an
	 * earlier token. A setting of ntdDomyslnie writes no token. For example, ntdTak, ntdNie,
	 * pozCenaNoc and zero points give "ZakBrutto;ZakPoRb;PozSpNoc".
	 */
	public static String zakodujRezerwa1(TPcmKontrahentRezerwa1 artRezerwa1)
	{
		String retStr = "";
		
		if (artRezerwa1.getKwotyZakupuBrutto() == TPCMNieTakDomyslnie.ntdNie)
			retStr += "ZakNetto";
		else if (artRezerwa1.getKwotyZakupuBrutto() == TPCMNieTakDomyslnie.ntdTak)
			retStr += "ZakBrutto";
		
		if (artRezerwa1.getKwotyZakupuPrzedRabatem() == TPCMNieTakDomyslnie.ntdNie)
		{
			if (!retStr.isEmpty())
				retStr += ";";
			
			retStr += "ZakPoRb";
		}
		else if (artRezerwa1.getKwotyZakupuPrzedRabatem() == TPCMNieTakDomyslnie.ntdTak)
		{
			if (!retStr.isEmpty())
				retStr += ";";
			
			retStr += "ZakPrzedRb";
		}
		
		// Only Hurt, Noc and Dod write a token. Det, Ew, Mag and Fifo write nothing, and
		// dekodujRezerwa1 turns a missing token back into pozCenaDet.
		switch (artRezerwa1.getPoziomCenSprzedazy())
		{
			case pozCenaHurt:
				if (!retStr.isEmpty())
					retStr += ";";
				
				retStr += "PozSpHurt";
				break;
				
			case pozCenaNoc:
				if (!retStr.isEmpty())
					retStr += ";";
				
				retStr += "PozSpNoc";
				break;
				
			case pozCenaDod:
				if (!retStr.isEmpty())
					retStr += ";";
				
				retStr += "PozSpDod";
				break;
				
		}
		
		// Points are written only when they are non-zero, with the pattern "0.0000", so zero
		// points and missing points decode the same way.
		if (!artRezerwa1.getPunktyLojalnosciowe().isZero())
		{
			if (!retStr.isEmpty())
				retStr += ";";
			
			retStr += artRezerwa1.getPunktyLojalnosciowe().toStringFormatted("0.0000");
		}
		
		
		return retStr;
	}

	/**
	 * Builds the Rezerwa2 text. For example, (true, 5) gives "BlokDost;ArtCnt:5", and (false, 0)
	 * gives an empty string. A count of zero or less writes no ArtCnt item.
	 */
	public static String zakodujRezerwa2(boolean blokadaDostawcy, int licznikArtykulow)
	{
		String retStr = "";
		
		if (blokadaDostawcy)
		{
			if (!retStr.isEmpty())
				retStr += ";";
			
			retStr += "BlokDost";
		}
		
		if (licznikArtykulow > 0)
		{
			if (!retStr.isEmpty())
				retStr += ";";
			
			retStr += "ArtCnt:";
			retStr += licznikArtykulow;
		}
		
		
		return retStr;
	}
	
	/**
	 * Decodes Rezerwa2 item by item and matches case-insensitively. Unknown items are ignored, so
	 * "BlokDost;ArtCnt:5" gives blocked with count 5, and an empty string keeps false and 0.
	 */
	public static TPcmKontrahentRezerwa2 dekodujRezerwa2(String artRezerwa2)
	{
		TPcmKontrahentRezerwa2 retStr = new TPcmKontrahentRezerwa2();

		// Splitting on ";" keeps each item separate, so the count's colon form is checked within a
		// single item.
		String[] arrFields = artRezerwa2.split("[;]");
		for (int i = 0; i < arrFields.length; i++)
		{
			if (arrFields[i].length() > 0)
			{
				if (arrFields[i].toLowerCase().contains("blokdost"))
					retStr.locBlokadaDostawcy = true;
				else if (arrFields[i].toLowerCase().contains("artcnt:"))
				{
					// Only an item of the exact form name:number is accepted. "ArtCnt:5:1" has
					// three parts and leaves the count at 0, and an unparsable number is ignored
					// the same way.
					String[] arrSubFields = arrFields[i].split("[:]");
					if (arrSubFields.length == 2)
					{
						try
						{
							// arrSubFields[1] - liczba umieszczona jako tekst po znaku ':'
							retStr.locLicznikArtykulow = Integer.parseInt(arrSubFields[1]);
						}
						catch (NumberFormatException e) {}
					}
				}
			}
		}
		
		return retStr;
	}
	
	
	/**
	 * Row converter for the lookups that need only KontrId and CentrKontrId. It turns each result
	 * row into a two-field structure with both values as integers.
	 */
	private static class TKontrIdUdrRowConverter implements UdrRowConverter {
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			// The new column map places KontrId at position 0 and CentrKontrId at position 1,
			// matching the array that convertRow builds.
			UdrColumnMap retMap = UdrFactory.createColumnMap();
			retMap.put("KontrId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			retMap.put("CentrKontrId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			return retMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
			Object[] retRow;
			
			// tylko dwie kolumny
			retRow = new Object[2];
			// Columns are read from the incoming row by their positions in the given column map,
			// so the order of columns in the SQL select list does not matter.
			retRow[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("KontrId").getColumnNumber()]);
			retRow[1] = null;
			// A database null stays null instead of being converted, which is why the lookups test
			// getFieldObjectValue for null before comparing CentrKontrId with zero.
			if (row[columnMap.get("CentrKontrId").getColumnNumber()] != null)
				retRow[1] = UdrFactory.getKeyIdAsInt(row[columnMap.get("CentrKontrId").getColumnNumber()]);
			
			return retRow;
		}
	}
}
