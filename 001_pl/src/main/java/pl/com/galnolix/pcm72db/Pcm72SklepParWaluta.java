/*
 * Maps one row of the SklepParWaluta table, keyed by SklepId, SklepParId and SklepWalId, onto the
 * SqlDbTable field map, with integer and decimal accessors for each column. store looks the key up
 * and updates a found row or inserts a new one. A static helper deletes all rows of one
 * SklepId/SklepParId pair.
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

public class Pcm72SklepParWaluta extends SqlDbTable implements Cloneable {
	
	public Pcm72SklepParWaluta() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72SklepParWaluta(UdrStruct r) {
		updateStructure(r);
	}
		
    public void setSklepId(int v) {
        super.setInteger("SklepId", v);
    }

    public int getSklepId() {
        return super.getInteger("SklepId");
    }

    public void setSklepParId(int v) {
        super.setInteger("SklepParId", v);
    }

    public int getSklepParId() {
        return super.getInteger("SklepParId");
    }

    public void setSklepWalId(int v) {
        super.setInteger("SklepWalId", v);
    }

    public int getSklepWalId() {
        return super.getInteger("SklepWalId");
    }           
    
    public void setWalKwota(INumber v) {
        super.setDecimal("WalKwota", v);
    }

    public INumber getWalKwota() {
        return super.getDecimal("WalKwota");
    }

    public void setKurs(INumber v) {
        super.setDecimal("Kurs", v);
    }

    public INumber getKurs() {
    	return super.getDecimal("Kurs");
    }

    public void setParKwota(INumber v) {
        super.setDecimal("ParKwota", v);
    }

    public INumber getParKwota() {
        return super.getDecimal("ParKwota");
    }   
	
	/**
	 * Rebuilds the field map with the three integer key columns and the decimals WalKwota, Kurs
	 * and ParKwota, then sets the change flag that store clears.
	 */
	private void updateStructure(UdrStruct r) {
		elements = new HashMap<>();
	    putInteger("SklepId", r);   
	    putInteger("SklepParId", r);
	    putInteger("SklepWalId", r);
	    putDecimal("WalKwota", r);
	    putDecimal("Kurs", r);
	    putDecimal("ParKwota", r);
		setChangeFlag();			
	}
	
	/**
	 * Removes the rows of the pair for every SklepWalId; for example, 3 and 17 clears all rows of
	 * 3/17.
	 */
	static public void usunWszystkoDlaParagonu(ISqlDbResource cdb, int sklepId, int sklepParId, boolean readOnly) throws ESqlDbException {
		String sql = 
    			"delete from SklepParWaluta"
    		+	" where SklepId = :dSklepId and SklepParId = :dSklepParId";

		ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
		p.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		p.add(TSqlDbNamedFactory.createParam("dSklepParId", sklepParId));
		
		TSqlDbNamedFactory.write(cdb, sql, p, "", readOnly);   
	}		
	
	/**
	 * Must list the same columns as the where clause of store's select, so the existence check and
	 * the update address the same row.
	 */
	private String[] idFlds = {"SklepId","SklepParId","SklepWalId"};
	private	String tableName ="SklepParWaluta";
	
	
	/**
	 * With update false, the method always inserts. With update true, it first selects by the
	 * three key columns and then updates or inserts depending on whether a row came back.
	 */
	public void store(boolean update, ISqlDbResource rdb,
			boolean checkReadOnly) throws ESqlDbException {
		try {
			if (update) {
				ArrayList p = prepareParams(true);
				String sql =
					"select SklepParId from " + tableName + 
					" where SklepId = :dSklepId and SklepParId = :dSklepParId and SklepWalId = :dSklepWalId";				
				UdrStruct r = TSqlDbNamedFactory.readStructOrNullWithRowConv(rdb, sql, p, null, false);
				boolean exists = (r != null);
				if (exists) {		
					TSqlDbNamedFactory.write(rdb, prepareUpdateSql(true, tableName, idFlds, new String[]{}), p, "", false);
				}
				else {
					TSqlDbNamedFactory.write(rdb, prepareInsertSql(tableName, new String[]{}), prepareParams(false), "", false);
				}
			}
			else {
				TSqlDbNamedFactory.write(rdb, prepareInsertSql(tableName, new String[]{}), prepareParams(false), "", false);
			}
			// Skipped when a write throws, which leaves the change flag set.
			clearChangeFlag();
		}
		finally {
			// Runs in finally, so when checkReadOnly is true the resource is released after a
			// failure as well.
			if (checkReadOnly) rdb.release();
		}
	}

	public Object clone() {
		Pcm72SklepParWaluta obj = new Pcm72SklepParWaluta();
		super.copyTo(obj.elements);
		return obj;
	}

}
