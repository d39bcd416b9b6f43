/*
 * Maps one row of the KontoBankowe table onto a SqlDbTable record with typed getters and setters.
 * It also offers static helpers that look up a row by KBId, CentrKBId or Numer, and one that
 * deactivates non-central accounts. checkOptionalFields should run before records are built,
 * because the static flags it sets decide whether updateStructure copies CentrKBId and whether
 * that column's accessors do anything. store either updates an existing row or inserts a new one
 * and takes back the generated KBId. Every method that takes an adapter releases it in finally
 * when freeResource is true.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashSet;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72KontoBankowe extends SqlDbTable implements Cloneable {
	
	/**
	 * Shared by all instances and only changed by checkOptionalFields; it stays false until that
	 * call assigns it.
	 */
	private static boolean locIsExistsTable = false;
	/**
	 * Gates the CentrKBId column: while false, updateStructure skips it, the getter returns null
	 * and the setter does nothing.
	 */
	private static boolean locIsFieldCentrKBId = false;
	
	/**
	 * Key column that prepareParams uses for the existence probe and the update, and that is
	 * skipped by the identity-skipping insert builder.
	 */
	private String[] idFlds = new String[] {"KBId"};

	/**
	 * Passed as the date-field list to both the update and the insert SQL builders in store.
	 */
	private String[] getDateFlds = {"Zmiana"};

	
	private String tblName = "KontoBankowe";
	
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	/**
	 * Any failure is printed and swallowed. locIsExistsTable may already be assigned when a later
	 * step fails. locIsFieldCentrKBId is only ever set to true here, so a later call never clears
	 * it. The column is matched by its lowercase name "centrkbid".
	 */
	public static void checkOptionalFields(ISqlDbResource dbAdapter, boolean freeResource) {
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("KontoBankowe", dbAdapter, false);
			HashSet<String> flds = TSqlDbNamedFactory.readColumnListForTable(dbAdapter, "KontoBankowe", false);
			if(flds.contains("centrkbid")) locIsFieldCentrKBId = true;
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		finally {
			if(freeResource) dbAdapter.release();
		}
	}

	/**
	 * Returns null when no row matches. Any failure is rethrown as a plain Exception carrying the
	 * original message and cause.
	 */
	public static Pcm72KontoBankowe readById(ISqlDbResource dbAdapter, int id, boolean freeResource) throws Exception {
		
		Pcm72KontoBankowe result = null;
		
		try {
			String sql = "select * from KontoBankowe where KBId = :dKBId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dKBId", id));
			UdrStruct data = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbAdapter, sql, params, null, false);
			if(data != null) {
				result = new Pcm72KontoBankowe(data);
			}
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {
			if(freeResource) dbAdapter.release();
		}
		
		return result;
	}

	/**
	 * Gives the KBId of the row read for this central id, or null when nothing matches. The query
	 * names CentrKBId whatever locIsFieldCentrKBId holds.
	 */
	public static Integer checkByCentrId(ISqlDbResource dbAdapter, Integer centrId, boolean freeResource) throws Exception {
		
		Integer kbId = null;
		
		try {
			String sql = "select * from KontoBankowe where CentrKBId = :dCentrKBId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCentrKBId", centrId));
			UdrStruct data = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbAdapter, sql, params, null, false);
			if(data != null) {
				kbId = data.getFieldIntegerValue("KBId");
			}
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {
			if(freeResource) dbAdapter.release();
		}
		
		return kbId;
	}
	
	/**
	 * Same lookup as checkByCentrId, but matched on the account number Numer.
	 */
	public static Integer checkByNumer(ISqlDbResource dbAdapter, String numer, boolean freeResource) throws Exception {
		
		Integer kbId = null;
		
		try {
			String sql = "select * from KontoBankowe where Numer = :dNumer";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dNumer", numer));
			UdrStruct data = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbAdapter, sql, params, null, false);
			if(data != null) {
				kbId = data.getFieldIntegerValue("KBId");
			}
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {
			if(freeResource) dbAdapter.release();
		}
		
		return kbId;
	}
	
	/**
	 * Sets Aktywne to 0 on every active row that has no CentrKBId, and stamps Zmiana with the
	 * database's getdate() time.
	 */
	public static void deaktywowacNiecentralne(ISqlDbResource dbAdapter, boolean freeResource) throws Exception {
		
		try {
			String sql = "update KontoBankowe set Aktywne = 0, Zmiana = getdate() where Aktywne = 1 and CentrKBId is null";
			TSqlDbNamedFactory.writeStatic(dbAdapter, sql, "", false);
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {
			if(freeResource) dbAdapter.release();
		}
	}

	// konstruktor
	public Pcm72KontoBankowe() {
		super();
		// ustawiamy puste pola
		updateStructure(new TBasicUdrStruct());
	}
	
	/**
	 * All columns are taken from data through updateStructure; CentrKBId is read only when the
	 * column flag is set.
	 */
	public Pcm72KontoBankowe(UdrStruct data) {
		super();
		updateStructure(data);
	}

	public void setKBId(Integer value) {
		super.setInteger("KBId", value);
	}

	public Integer getKBId() {
		return super.getInteger("KBId");
	}

	public void setNazwa(String value) {
		super.setString("Nazwa", value);
	}

	public String getNazwa() {
		return super.getString("Nazwa");
	}

	public void setNumer(String value) {
		super.setString("Numer", value);
	}

	public String getNumer() {
		return super.getString("Numer");
	}

	public void setDomyslne(Integer value) {
		super.setInteger("Domyslne", value);
	}

	public Integer getDomyslne() {
		return super.getInteger("Domyslne");
	}

	public void setTyp(Integer value) {
		super.setInteger("Typ", value);
	}

	public Integer getTyp() {
		return super.getInteger("Typ");
	}

	public void setSufix(String value) {
		super.setString("Sufix", value);
	}

	public String getSufix() {
		return super.getString("Sufix");
	}

	public void setBankId(Integer value) {
		super.setInteger("BankId", value);
	}

	public Integer getBankId() {
		return super.getInteger("BankId");
	}

	public void setWalId(Integer value) {
		super.setInteger("WalId", value);
	}

	public Integer getWalId() {
		return super.getInteger("WalId");
	}

	public void setPowKBId(Integer value) {
		super.setInteger("PowKBId", value);
	}

	public Integer getPowKBId() {
		return super.getInteger("PowKBId");
	}

	public void setMagId(Integer value) {
		super.setInteger("MagId", value);
	}

	public Integer getMagId() {
		return super.getInteger("MagId");
	}

	public void setAktywne(Integer value) {
		super.setInteger("Aktywne", value);
	}

	public Integer getAktywne() {
		return super.getInteger("Aktywne");
	}

	public void setZmiana(IDateTime value) {
		super.setDateTime("Zmiana", value);
	}

	public IDateTime getZmiana() {
		return super.getDateTime("Zmiana");
	}

	/**
	 * Does nothing when checkOptionalFields found no CentrKBId column.
	 */
	public void setCentrKBId(Integer value) {
		// sprawdzamy czy jest kolumna
		if(!locIsFieldCentrKBId) return;
		super.setInteger("CentrKBId", value);
	}

	public Integer getCentrKBId() {
		// sprawdzamy czy jest kolumna
		if(!locIsFieldCentrKBId) return null;
		return super.getInteger("CentrKBId");
	}

	/**
	 * Replaces the whole elements map, so values set earlier are dropped. When data is an empty
	 * TBasicUdrStruct, the fields come out empty. It ends with setChangeFlag, so a freshly built
	 * record counts as changed until store clears the flag.
	 */
	private void updateStructure(UdrStruct data) {
		// tworzymy nowe elementy
		elements = new HashMap <> ();
		// przepisujemy dane
		putInteger("KBId", data);
		putString("Nazwa", data);
		putString("Numer", data);
		putInteger("Domyslne", data, false);
		putInteger("Typ", data, false);
		putString("Sufix", data);
		putInteger("BankId", data, false);
		putInteger("WalId", data, false);
		putInteger("PowKBId", data);
		putInteger("MagId", data);
		putInteger("Aktywne", data, false);
		putDateTime("Zmiana", data);
		if(locIsFieldCentrKBId) {
			putInteger("CentrKBId", data);
		}
		
		// ustawiamy nową strukturę
		super.setChangeFlag();
	}
	
	/**
	 * With locate, the method probes for the KBId and updates when the row exists, otherwise it
	 * inserts. Without locate, it always inserts.
	 */
	public void store(boolean locate, ISqlDbResource dbAdapterForWrite, boolean freeResource) throws ESqlDbException {
		try {
			if(locate) {
				ArrayList params = prepareParams(true, idFlds);
				String sql = "select KBId from KontoBankowe where KBId = :dKBId";
				boolean selectHasNext = false;
				// The existence probe runs only when KBId is set. With a null KBId the row is
				// treated as new and inserted.
				if(getKBId() != null) {
					selectHasNext = (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbAdapterForWrite, sql, params, null, false) != null);
				}
				// czy rekord istnieje
				if(selectHasNext) {
					// The update reuses params from prepareParams(true, idFlds), which carry the
					// key value for the WHERE clause.
					sql = prepareUpdateSql(true, tblName, idFlds, getDateFlds);
					TSqlDbNamedFactory.write(dbAdapterForWrite, sql, params, "", false);
				}
				else {
					// permitujemy wstawienie identyfikatora
					String identityInsertSql = "";
					// The identity-insert prefix is prepended only on SQL Server. Other engines
					// get an empty prefix.
					if(dbAdapterForWrite.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
						identityInsertSql = prepareIdentityInsert(tblName, idFlds, true);
					}
					sql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
					// getLastAddedIdSql lets write return the generated key, and -1 means none
					// came back. KBId is filled only when it was null, so an id the caller
					// supplied is kept.
					int newId = TSqlDbNamedFactory.write(dbAdapterForWrite, identityInsertSql + sql, prepareParams(false), dbAdapterForWrite.getLastAddedIdSql(), false);
					if(newId != -1) {
						if(getKBId() == null) setKBId(newId);
					}
				}
			}
			else {
				// permitujemy wstawienie identyfikatora
				String identityInsertSql = "";
				if(dbAdapterForWrite.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
					identityInsertSql = prepareIdentityInsert(tblName, idFlds, true);
				}
				String sql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
				int newId = TSqlDbNamedFactory.write(dbAdapterForWrite, identityInsertSql + sql, prepareParams(false), dbAdapterForWrite.getLastAddedIdSql(), false);
				if(newId != -1) {
					if(getKBId() == null) setKBId(newId);
				}
			}
			// Runs after either branch. It is not reached when a write throws, so the record then
			// stays marked as changed.
			clearChangeFlag();
		}	
		finally {
			if(freeResource) {
				dbAdapterForWrite.release();
			}	
		}	
	}
	
	@Override
	public Object clone() {

		Pcm72KontoBankowe result = new Pcm72KontoBankowe();
		// Starts from an empty record built under the current column flag, then copies this
		// record's values into its elements.
		super.copyTo(result.elements);
		return result;
	}
}
