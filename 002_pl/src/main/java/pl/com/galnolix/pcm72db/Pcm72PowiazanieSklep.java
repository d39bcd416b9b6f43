/*
 * Represents one PowiazanieSklep row keyed by SklepId, Id and Typ, with an Aktywny flag and a
 * Zmiana date-time. store only ever inserts: when the key already exists it writes nothing and
 * just clears the change flag. getIdAsHash returns a string derived from the three key columns
 * through SqlDbTable, and usun deletes by the full key.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72PowiazanieSklep extends SqlDbTable implements Cloneable {

	private static String[] idFlds = {"SklepId", "Id", "Typ"};
	/**
	 * Handed to the insert builder as its second argument, where other insert calls pass an empty
	 * array; Zmiana is also the only column registered with the extra true flag in
	 * updateStructure.
	 */
	private static String[] getdateFlds = {"Zmiana"};
	private static String tblName = "PowiazanieSklep";

	/**
	 * The where clause names all three key columns, so only rows matching the exact SklepId, Id
	 * and Typ values are removed.
	 */
	public static void usun(ISqlDbResource dbConn, int sklepId, int id, int typ, boolean releaseDbResource) throws Exception {
		try {
			String sql = "delete from PowiazanieSklep where SklepId=:dSklepId and Id=:dId and Typ=:dTyp";
			ArrayList namedParams = TSqlDbNamedFactory.createEmptyParamList();
			namedParams.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			namedParams.add(TSqlDbNamedFactory.createParam("dId", id));
			namedParams.add(TSqlDbNamedFactory.createParam("dTyp", typ));
			TSqlDbNamedFactory.write(dbConn, sql, namedParams, "", false);							
		}		
		catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {
			if (releaseDbResource)
				dbConn.release();
		}
	}	
	
	public String getIdAsHash() {
		return super.getIdAsHash(idFlds);
	}
	
	public Pcm72PowiazanieSklep() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72PowiazanieSklep(UdrStruct udrStruct) {
		updateStructure(udrStruct);
	}

	public void setSklepId(Integer sklepId) {
		super.setInteger("SklepId", sklepId);
	}

	public Integer getSklepId() {
		return super.getInteger("SklepId");
	}

	public void setId(Integer id) {
		super.setInteger("Id", id);
	}

	public Integer getId() {
		return super.getInteger("Id");
	}

	public void setTyp(Integer typ) {
		super.setInteger("Typ", typ);
	}

	public Integer getTyp() {
		return super.getInteger("Typ");
	}

	public void setAktywny(Integer aktywny) {
		super.setInteger("Aktywny", aktywny);
	}

	public Integer getAktywny() {
		return super.getInteger("Aktywny");
	}

	public void setZmiana(IDateTime zmiana) {
		super.setDateTime("Zmiana", zmiana);
	}

	public IDateTime getZmiana() {
		return super.getDateTime("Zmiana");
	}

	private void updateStructure(UdrStruct udrStruct) {
		elements = new HashMap<>();
		super.putInteger("SklepId", udrStruct);
		super.putInteger("Id", udrStruct);
		super.putInteger("Typ", udrStruct);
		super.putInteger("Aktywny", udrStruct);
		// Zmiana is registered as a date-time with an extra true argument, unlike the integer
		// columns above.
		super.putDateTime("Zmiana", udrStruct, true);
		setChangeFlag();
	}

	public void store(boolean doCheckExistance, ISqlDbResource dbConn, boolean releaseDbResource) throws ESqlDbException {
		try {
			UdrStruct udrStruct;
			if (doCheckExistance) {
				ArrayList namedParams = prepareParams(true);
				// The clause lists Typ before Id, unlike idFlds, but the parameters are named
				// :dTyp and :dId, so they bind by name.
				String sql = "select SklepId from " + tblName + " where SklepId = :dSklepId and Typ = :dTyp and Id = :dId";
				udrStruct = null;
				if (getSklepId() != null)
					udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbConn, sql, namedParams, null, false); 
				// Only a missing row triggers an insert. An existing one is left untouched, so
				// changed Aktywny or Zmiana values on a stored key are not written here.
				if (udrStruct == null)
					TSqlDbNamedFactory.write(dbConn, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			}
			else 
				TSqlDbNamedFactory.write(dbConn, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			// The flag is cleared whether or not an insert happened, as long as nothing threw.
			clearChangeFlag();
		} finally {
			if (releaseDbResource)
				dbConn.release();
		}
	}
	
	/**
	 * Creates a blank instance and fills its field map from this one via copyTo.
	 */
	public Object clone() {
		Pcm72PowiazanieSklep data = new Pcm72PowiazanieSklep();
		super.copyTo(data.elements);
		return data;
	}
		
}
