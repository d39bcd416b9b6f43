/*
 * Represents one Powiazanie row keyed by TowId alone, with OpakId, the decimal IleWOpak and
 * Tandem. usun deletes by TowId, store updates or inserts, and clone transfers the fields into a
 * new instance. The fields live in the SqlDbTable map filled by updateStructure, and the change
 * flag set there is cleared only by a store that does not throw.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72Powiazanie extends SqlDbTable implements Cloneable {

	private static String[] idFlds = {"TowId"};
	private static String tblName = "Powiazanie";

	/**
	 * Removes all rows carrying the given TowId; the connection is released afterwards only if
	 * releaseDbResource is true.
	 */
	public static void usun(ISqlDbResource dbConn, int towId, boolean releaseDbResource) throws Exception {
		try {
			String sql = "delete from Powiazanie where TowId=:dTowId";
			ArrayList namedParams = TSqlDbNamedFactory.createEmptyParamList();
			namedParams.add(TSqlDbNamedFactory.createParam("dTowId", towId));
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

	public Pcm72Powiazanie() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72Powiazanie(UdrStruct udrStruct) {
		updateStructure(udrStruct);
	}

	public void setTowId(Integer towId) {
		super.setInteger("TowId", towId);
	}

	public Integer getTowId() {
		return super.getInteger("TowId");
	}

	public void setOpakId(Integer opakId) {
		super.setInteger("OpakId", opakId);
	}

	public Integer getOpakId() {
		return super.getInteger("OpakId");
	}

	/**
	 * IleWOpak is kept as a decimal INumber rather than an integer, so it can hold a fractional
	 * quantity.
	 */
	public void setIleWOpak(INumber ileWOpak) {
		super.setDecimal("IleWOpak", ileWOpak);
	}

	public INumber getIleWOpak() {
		return super.getDecimal("IleWOpak");
	}
	
	public void setTandem(int tandem) {
		super.setInteger("Tandem", tandem);
	}

	/**
	 * This unboxes the stored Integer, so Tandem must hold a value before it is read.
	 */
	public int getTandem() {
		return super.getInteger("Tandem");
	}

	private void updateStructure(UdrStruct udrStruct) {
		elements = new HashMap<>();
		super.putInteger("TowId", udrStruct);
		super.putInteger("OpakId", udrStruct);
		super.putDecimal("IleWOpak", udrStruct);
		super.putInteger("Tandem", udrStruct);
		setChangeFlag();
	}

	/**
	 * With doCheckExistance false, no lookup is made and an insert is issued directly. With it
	 * true and TowId set, a found row is updated instead. For example, if TowId 5 is already
	 * stored, the check on gives an update and the check off gives an insert attempt.
	 */
	public void store(boolean doCheckExistance, ISqlDbResource dbConn, boolean releaseDbResource) throws ESqlDbException {
		try {
			UdrStruct udrStruct;
			if (doCheckExistance) {
				ArrayList namedParams = prepareParams(true);
				String sql = "select TowId from " + tblName + " where TowId = :dTowId";
				udrStruct = null;
				if (getTowId() != null)
					udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbConn, sql, namedParams, null, false); 
				if (udrStruct != null)
					TSqlDbNamedFactory.write(dbConn, prepareUpdateSql(true, tblName, idFlds, new String[] {}), namedParams, "", false);
				else 
					TSqlDbNamedFactory.write(dbConn, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);
			}
			else 
				TSqlDbNamedFactory.write(dbConn, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);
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
		Pcm72Powiazanie powiazanie = new Pcm72Powiazanie();
		super.copyTo(powiazanie.elements);
		return powiazanie;
	}
		
}
