/*
 * Maps one row of the Bank table onto a SqlDbTable field map. It provides static lookups by
 * CentrBankId, by name plus address and by BankId, and a bulk update that deactivates rows without
 * CentrBankId. checkOptionalFields records in static flags whether the table and the CentrBankId
 * column exist. The column flag controls whether updateStructure registers CentrBankId and whether
 * its accessors touch the map, so it must run before objects are built. store inserts or updates
 * with Zmiana as the date field, prefixes MS SQL Server inserts, and then clears the change flag.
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
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72Bank extends SqlDbTable implements Cloneable {

	
	/**
	 * Both flags are static and shared by all instances; they stay false until checkOptionalFields
	 * sets them and are never reset.
	 */
	private static boolean locIsExistsTable = false;
	private static boolean locIsFieldCentrBankId = false;
	private String[] idFlds = new String[] { "BankId" };
	/**
	 * Date field list handed to the update and insert SQL builders in store.
	 */
	private String[] getDateFlds = new String[] { "Zmiana" };
	private String tblName = "Bank";
	
	
	/**
	 * Sprawdzenie przez CentrBankId
	 */
	public static Integer checkByCentrId(ISqlDbResource sqlCon, Integer centrBankId, boolean autoReleaseConnection) throws Exception {
		Integer retNo = null;
		try {		
			final String sql = "select * from Bank where CentrBankId = :dCentrBankId";
			ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
			p.add(TSqlDbNamedFactory.createParam("dCentrBankId", centrBankId));
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					sqlCon, 
					sql, 
					p, 
					null, 
					false);
			if (udr != null) {
				retNo = udr.getFieldIntegerValue("BankId");				
			}
		} catch (Throwable ex) {
			// Any failure, runtime errors included, is rethrown wrapped in a plain Exception with
			// the same message, while a missing row still gives null.
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if (autoReleaseConnection)
				sqlCon.release();
		}
		return retNo;
	}
	/**
	 * Sprawdzenie przez nazwe i adres
	 */
	public static Integer checkByNazwaAdres(
			ISqlDbResource sqlCon, 
			String nazwa, 
			String adres, 
			boolean autoReleaseConnection) {
		
		Integer ret = null;
		try {
			final String sql = "select * from Bank where Nazwa = :dNazwa and Adres = :dAdres";
			ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
			p.add(TSqlDbNamedFactory.createParam("dNazwa", nazwa));
			p.add(TSqlDbNamedFactory.createParam("dAdres", adres));
			// Both name and address must match exactly. Unlike checkByCentrId, read errors here
			// end in null rather than an exception.
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					sqlCon, 
					sql, 
					p, null, 
					false);
			if (udr != null) {
				ret = udr.getFieldIntegerValue("BankId");				
			}
		} catch (ESqlDbException ex) {
			
		} catch (UdrException ex) {
			
		} finally {
			if (autoReleaseConnection)
				sqlCon.release();
		}
		return ret;
		
	}
	/**
	 * Deaktywuje banki niecentralne
	 */
	public static void deaktywowacNiecentralne(ISqlDbResource sqlCon, boolean autoReleaseConnection) throws Exception {
		try {
			// Only active rows that lack CentrBankId change, and Zmiana is stamped with the server
			// time from the SQL Server function getdate().
			final String sql = "update Bank set Aktywny = 0, Zmiana = getdate() where Aktywny = 1 and CentrBankId is null";
			// The statement has no bind parameters, so it goes through writeStatic.
			TSqlDbNamedFactory.writeStatic(sqlCon, sql, "", false);
		} catch (Throwable ex) {
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if (autoReleaseConnection)
				sqlCon.release();
		}
		
	}
	/**
	 * Czy istnieje tabela Bank
	 */
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	/**
	 * Czy istnieje pole CentrBankId
	 */
	public static final boolean isExistsFieldCentrBankId() {
		return locIsFieldCentrBankId;
	}		
	/**
	 * Testowanie wystepowania opcjonalnych
	 */
	public static void checkOptionalFields(ISqlDbResource sqlCon, boolean autoReleaseConnectionWhenDone) {
		
		try {
			// If autoReleaseConnectionWhenDone is true, the connection is released only in
			// finally, after the column read below.
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("Bank", sqlCon, false);
			HashSet<String> columns = TSqlDbNamedFactory.readColumnListForTable(sqlCon, "Bank", false);
			// The flag is only ever set to true, so a missing column leaves its earlier value in
			// place.
			if ( columns.contains("centrbankid")  ) locIsFieldCentrBankId = true;
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			if (autoReleaseConnectionWhenDone) {
				sqlCon.release();
			}
		}
	}
	/**
	 * Wczytanie wg. BankId
	 */
	public static Pcm72Bank readByBankId(ISqlDbResource sqlCon, int bankId, boolean autoReleaseConnection) throws Exception {
		
		Pcm72Bank ret = null;
		try {
			final String sql = "select * from Bank where BankId = :dBankId";
			ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
			p.add(TSqlDbNamedFactory.createParam("dBankId", bankId));
			// The whole row is read without a converter. A missing BankId gives null, and any
			// failure becomes an Exception.
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlCon, sql, p, null, false);
			if (udr != null) {
				ret = new Pcm72Bank(udr);
			}
		} catch (Throwable ex) {
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if (autoReleaseConnection)
				sqlCon.release();
		}		
		return ret;
	}	
	
	/**
	 * Konstruktor : tworzy nowy obiekt
	 */
	public Pcm72Bank() {
		updateStructure(new TBasicUdrStruct());
	}
	/**
	 * Konstruktor : tworzy obiekt na podstawie obiektu UDR
	 */
	public Pcm72Bank(UdrStruct udr) {
		updateStructure(udr);
	}
	/**
	 * Setter dla BankId
	 */
	public void setBankId(Integer value) {
		setInteger("BankId", value);
	}	
	/**
	 * Getter dla BankId
	 */	
	public Integer getBankId()  {
		return getInteger("BankId");
	}
	/**
	 * Setter dla Nazwa
	 */
	public void setNazwa(String value) {
		setString("Nazwa", value);
	}	
	/**
	 * Getter dla Nazwa
	 */	
	public String getNazwa()  {
		return getString("Nazwa");
	}
	/**
	 * Setter dla Adres
	 */
	public void setAdres(String value) {
		setString("Adres", value);
	}	
	/**
	 * Getter dla Adres
	 */	
	public String getAdres()  {
		return getString("Adres");
	}
	/**
	 * Setter dla Aktywny
	 */
	public void setAktywny(Integer value) {
		setInteger("Aktywny", value);
	}	
	/**
	 * Getter dla Aktywny
	 */	
	public Integer getAktywny()  {
		return getInteger("Aktywny");
	}
	/**
	 * Setter dla Zmiana
	 */
	public void setZmiana(IDateTime value) {
		setDateTime("Zmiana", value);
	}	
	/**
	 * Getter dla Zmiana
	 */	
	public IDateTime getZmiana()  {
		return getDateTime("Zmiana");
	}
	/**
	 * Setter dla CentrBankId
	 */
	public void setCentrBankId(Integer value) {
		if ( !locIsFieldCentrBankId ) return;
		setInteger("CentrBankId", value);
	}	
	/**
	 * Getter dla CentrBankId
	 */	
	public Integer getCentrBankId()  {
		// Returns null when the column is absent, which callers cannot tell apart from an unset
		// id.
		if ( !locIsFieldCentrBankId ) return null;
		return getInteger("CentrBankId");
	}
	/**
	 * Aktualizowanie stuktury : lista pol obiektu na podstawie obiektu UDR
	 */
	private void updateStructure(UdrStruct udr) {
		
		elements = new HashMap<>();
		putInteger("BankId", udr);
		putString("Nazwa", udr);
		putString("Adres", udr);
		putInteger("Aktywny", udr, false);
		putDateTime("Zmiana", udr);
		// CentrBankId is registered only when the column was found, matching the guards in its
		// accessors.
		if ( locIsFieldCentrBankId ) putInteger("CentrBankId", udr);
		super.setChangeFlag();
	}	
	/**
	 * Zapis (insert lub update)
	 */
	public void store(boolean checkExisting, ISqlDbResource sqlCon, boolean autoReleaseConnection) throws ESqlDbException {
		try {
			if (checkExisting) {			
				// Built from the key fields and reused for both the existence query and the
				// update.
				ArrayList prm = prepareParams(true, idFlds);
				final String sql = "select BankId from Bank where BankId = :dBankId";
				boolean isExisting = false;
				if (getBankId() != null) {
					isExisting = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlCon, sql, prm, null, false) != null;
				}
				if (isExisting) {
					TSqlDbNamedFactory.write(
							sqlCon, 
							prepareUpdateSql(true, tblName, idFlds, getDateFlds), 
							prm, 
							"", 
							false);			
				} else {
					
					String sPrefix = "";
					// Only for MS SQL Server is the text from prepareIdentityInsert placed before
					// the insert; other engines get the bare insert statement.
					if (sqlCon.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
						sPrefix = prepareIdentityInsert(tblName, idFlds, true);
					}
					
					int newId = TSqlDbNamedFactory.write(
							sqlCon, 
							sPrefix + prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), 
							prepareParams(false), 
							sqlCon.getLastAddedIdSql(), 
							false);
					// An explicitly set BankId is kept; otherwise a returned id other than -1
					// becomes BankId.
					if (newId != -1 && getBankId() == null) {
						setBankId(newId);
					}
				}
			} else {
				
				// Same insert as in the branch above, done without any existence check.
				String sPrefix = "";
				if (sqlCon.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
					sPrefix = prepareIdentityInsert(tblName, idFlds, true);
				}				
				int newId = TSqlDbNamedFactory.write(
						sqlCon, 
						sPrefix + prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), 
						prepareParams(false), 
						sqlCon.getLastAddedIdSql(), 
						false);
				if (newId != -1 && getBankId() == null) {
					setBankId(newId);
				}			
			}
			// Skipped when a write throws, so the change flag stays set.
			super.clearChangeFlag();
		} finally {
			if (autoReleaseConnection)
				sqlCon.release();
		}
	}
	/**
	 * Clone function
	 */
	@Override
	public Object clone() {
		// The copy's field list is rebuilt from the current flags before this object's values are
		// copied into its map.
		Pcm72Bank copy = new Pcm72Bank();
		super.copyTo(copy.elements);
		return copy;
	}
}
