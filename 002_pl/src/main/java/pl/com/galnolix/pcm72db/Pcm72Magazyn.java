/*
 * Maps rows of the Magazyn table onto the field map inherited from SqlDbTable, holding MagId,
 * Nazwa and Numer. The static readers fetch the smallest MagId, or a whole row by id that they
 * wrap in a new instance. Both constructors build the field map through updateStructure, which
 * also sets the change flag. store writes the fields back as an update or an insert and then
 * clears that flag. Each method that takes freeResource releases db in a finally block when it is
 * true, so callers that still need the connection must pass false.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72Magazyn extends SqlDbTable implements Cloneable {
	
	/**
	 * Key columns handed to the update and identity-insert SQL builders in store.
	 */
	private String[] idFlds = new String[] { "MagId" };
	private String tblName = "Magazyn";
		
	
	/**
	 * Returns 0 when readStructOrNullWithRowConv yields null; otherwise the minid column is turned
	 * into an int by UdrFactory.getKeyIdAsInt.
	 */
	public static int wczytajMinMagId(ISqlDbResource db, boolean freeResource) throws Exception {
		int result = 0;
		try {
			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, "select min(MagId) as minid from Magazyn", 
					TSqlDbNamedFactory.createEmptyParamList(), null, false);
			if (st != null) {
				result = UdrFactory.getKeyIdAsInt(st.getFieldObjectValue("minid"));
			}
		} finally {
			if (freeResource) 
				db.release();
		}
		return result;
	}
	
	public static Pcm72Magazyn wczytajWgId(ISqlDbResource db, int magId, boolean freeResource) throws Exception {
		Pcm72Magazyn result = null;
		try {
			// magId is written into the SQL text instead of being bound, which is why an empty
			// parameter list is enough; the method returns null when no row matches.
			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, "select * from Magazyn where MagId = " + Integer.toString(magId), 
					TSqlDbNamedFactory.createEmptyParamList(), null, false);
			if (st != null) {
				result = new Pcm72Magazyn(st);
			}
		} finally {
			if (freeResource) 
				db.release();
		}		
		return result;
	}
	
	public Pcm72Magazyn() {
		// Starting from an empty TBasicUdrStruct gives a new object the same three fields that a
		// loaded row has.
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72Magazyn(UdrStruct struct) {
		updateStructure(struct);
	}
	
	public void setMagId(Integer magId) {
		setInteger("MagId", magId);
	}
	
	public Integer getMagId() {
		return getInteger("MagId");
	}
	
	public void setNazwa(String nazwa) {
		setString("Nazwa", nazwa);
	}
	
	public String getNazwa() {
		return getString("Nazwa");
	}
	
	public void setNumer(int numer) {
		setInteger("Numer", numer);
	}
	
	public int getNumer() {
		return getInteger("Numer");
	}
		
	private void updateStructure(UdrStruct struct) {
		// A fresh map replaces any earlier elements, so the object holds only the fields put
		// below.
		elements = new HashMap<>();		
		
		putInteger("MagId", struct);
		putString("Nazwa", struct);
		putInteger("Numer", struct);
		
		// Even a just-loaded object starts out marked as changed; only a successful store clears
		// the mark.
		super.setChangeFlag();
	}
	
	
	public void store(boolean checkExisting, ISqlDbResource db, boolean freeResource)
			throws ESqlDbException {
		
		try {		
			if (checkExisting) {
				// prepareParams(true) supplies dMagId for the existence check and the values for
				// the update, so one list serves both statements.
				ArrayList paramList = prepareParams(true);
				String sql = "select MagId from " + tblName + " where MagId = :dMagId";
				boolean existing = false;
				
				// With a null MagId the lookup is skipped and the row is treated as new.
				if (getMagId() != null) {
					if (TSqlDbNamedFactory.readStructOrNullWithRowConv(db, sql, paramList, null, false) != null)
						existing = true;
				}
					
				if (existing) {				
					TSqlDbNamedFactory.write(db, prepareUpdateSql(true, tblName, idFlds, new String[] {}), paramList, "", false);
						
				} else {
					
					String identityOn = "";
					// On SQL Server the insert is prefixed with the text from
					// prepareIdentityInsert for the key fields; other engines get no prefix.
					if (db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) 
						identityOn = prepareIdentityInsert(tblName, idFlds, true);
					
					// write runs db.getLastAddedIdSql to return the new id, and -1 means none came
					// back. The id is copied in only when MagId was null, so an explicit MagId is
					// kept; for example, a null MagId with a returned 7 becomes MagId 7.
					int newId = TSqlDbNamedFactory.write(db, identityOn + prepareInsertSqlSkipIdentityFields(tblName, new String[]{} , idFlds), prepareParams(false), db.getLastAddedIdSql(), false);			
					if (newId != -1 && getMagId() == null)
						setMagId(newId);
										
				}
			} else {
				String identityOn = "";
				if (db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) 
					identityOn = prepareIdentityInsert(tblName, idFlds, true);
				
				int newId = TSqlDbNamedFactory.write(db, identityOn + prepareInsertSqlSkipIdentityFields(tblName, new String[]{} , idFlds), prepareParams(false), db.getLastAddedIdSql(), false);	
				if (newId != -1 && getMagId() == null)
					setMagId(newId);
			}
			
			// Reached only when the write did not throw, so a failed store leaves the object
			// marked as changed.
			super.clearChangeFlag();
		} finally {
			if (freeResource) {
				db.release();
			}
		}
	}

	@Override
	public Object clone() {
		// The new instance is built with the empty-struct constructor, and then copyTo fills its
		// elements from this object.
		Pcm72Magazyn obj = new Pcm72Magazyn();
		super.copyTo(obj.elements);
		return obj;
	}
}
