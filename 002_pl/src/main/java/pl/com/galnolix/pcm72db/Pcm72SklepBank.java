/*
 * Maps rows of the SklepBank table, keyed by SklepId and SklepBankId, onto the field map held by
 * the SqlDbTable base class, and reads or writes them through TSqlDbNamedFactory.
 * checkOptionalFields should run before instances are built, because its static flags decide
 * whether every instance loads, sets or returns BankId. readById builds an instance from one row
 * and store inserts or updates it; each releases the shared resource only when asked.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72SklepBank extends SqlDbTable implements Cloneable {

	private static boolean existsTable = false;
	/**
	 * Stays false until checkOptionalFields finds the column; once true it is never reset, so it
	 * holds for all later instances.
	 */
	private static boolean hasBankIdField = false;

	private String[] idFlds = {"SklepId","SklepBankId"};
	private String[] getDateFlds = {"Zmiana"};
	private String tblName = "SklepBank";
	
	public static boolean isExistsTable() {
		return existsTable;
	}

	public static void checkOptionalFields(ISqlDbResource res, boolean releaseRes){
		try {
			existsTable = TSqlDbNamedFactory.checkIfTableExists("SklepBank", res, false);
			
			HashSet<String> SklepBankColNms =  TSqlDbNamedFactory.readColumnListForTable(res, "SklepBank", false);
			// The column set is probed with the lower-case name bankid, while the field itself is
			// stored as BankId.
			if ( SklepBankColNms.contains("bankid")) {
				hasBankIdField = true;
			}
			
		} catch (Throwable e) {
			// Errors are printed and swallowed, so a failed check leaves hasBankIdField false and
			// BankId ignored.
			e.printStackTrace();
		} finally {
			if(releaseRes) res.release();
		}
	}	
		
	public static Pcm72SklepBank readById(ISqlDbResource res, int id1, int id2,
			boolean releaseRes) throws Exception {
		Pcm72SklepBank rv = null;
		try {
			String sqlStr ="select * from SklepBank where SklepId=:dSklepId and SklepBankId = :dSklepBankId";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", id1));
			params.add(TSqlDbNamedFactory.createParam("dSklepBankId", id2));
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sqlStr, params, null, false);
			// When no row matches, rv stays null and the caller gets null instead of an exception.
			if (udr!= null) rv = new Pcm72SklepBank(udr);
			
		} catch (Throwable e) {
			// Any Throwable, errors included, is rewrapped as a checked Exception keeping the
			// message and cause.
			throw new Exception(e.getMessage(), e);
		} finally {
			if(releaseRes) res.release();
		}
		return rv;
	}
	
	public Pcm72SklepBank() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72SklepBank(UdrStruct udr){
		updateStructure(udr);
	}

	public void setSklepId(Integer value) {
		setInteger("SklepId", value);
	}
	
	public Integer getSklepId() {
		return getInteger("SklepId");
	}
	
	public void setSklepBankId(Integer value) {
		setInteger("SklepBankId", value);
	}
	
	public Integer getSklepBankId() {
		return getInteger("SklepBankId");
	}
	
	public void setNazwa(String value) {
		setString("Nazwa", value);
	}
	
	public String getNazwa() {
		return getString("Nazwa");
	}	
	
	public void setAdres(String value) {
		setString("Adres", value);
	}
	
	public String getAdres() {
		return getString("Adres");
	}	
	
	public void setAktywny(Integer value) {
		setInteger("Aktywny", value);
	}
	
	public Integer getAktywny() {
		return getInteger("Aktywny");
	}	
	
	public void setZmiana(IDateTime value) {
		setDateTime("Zmiana", value);
	}
	
	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}	
		
	public void setBankId(Integer value) {
		if ( hasBankIdField ) setInteger("BankId", value);
	}
	
	public Integer getBankId() {
		if ( hasBankIdField ) return getInteger("BankId");
		return null; 
	}
	
	/**
	 * Rebuilds the map from scratch with only the known columns, so extra columns in udr are
	 * dropped, and BankId is kept only when the flag is already set.
	 */
	private void updateStructure(UdrStruct udr) {
		elements = new HashMap<>();
		
		putInteger("SklepId", udr, false);
		putInteger("SklepBankId", udr, false);

		putString("Nazwa",udr);
		putString("Adres",udr);
		putInteger("Aktywny", udr, false);
		putDateTime("Zmiana", udr);
		
		if (hasBankIdField) {
			putInteger("BankId", udr);
		}
		// A freshly built object counts as changed until store succeeds.
		setChangeFlag();
	}
	
	public void store(boolean checkQ, ISqlDbResource res, boolean releaseRes) throws ESqlDbException {
		try {
			boolean newRecord = false;

			String sqlstr;
			// A null SklepBankId means insert without querying; otherwise a select on both keys
			// decides between insert and update.
			if ( checkQ) {
				ArrayList params1 = prepareParams(true, idFlds);
				
				String sqlStr1 = "select SklepBankId from SklepBank where SklepId=:dSklepId and SklepBankId = :dSklepBankId";
				
				if (getSklepBankId() != null) {
					UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sqlStr1, params1, null, false);
					if (udr == null) newRecord = true;
				} else {
					newRecord = true;
				}
				
				if (newRecord) {
					// The insert skips the key fields and rebuilds the parameters, while the
					// update reuses params1 prepared with the key fields.
					sqlstr  = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
					params1 = prepareParams(false);
				}
				else {
					sqlstr = prepareUpdateSql(true, tblName, idFlds, getDateFlds);
				}
				TSqlDbNamedFactory.write(res, sqlstr, params1, "", false); 
			} else {
				// Without the check every call inserts, so storing an existing key goes straight
				// to the database as a new row.
				sqlstr = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
				ArrayList params1 = prepareParams(false);
				TSqlDbNamedFactory.write(res, sqlstr, params1, "", false); 
			}
			
			// Reached only after a successful write; an exception leaves the change flag set.
			clearChangeFlag();
		} finally {
			if(releaseRes) res.release();
		}
	}
	
	@Override
	public Object clone(){
		// Starts from an empty structure so the copied map replaces it wholesale.
		Pcm72SklepBank e = new Pcm72SklepBank();
		super.copyTo(e.elements);
		return e;
	}	
}
