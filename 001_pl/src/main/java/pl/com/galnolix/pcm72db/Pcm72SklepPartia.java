/*
 * Maps one row of SklepPartia, keyed by SklepId, SklepDokId and Kolejnosc, onto the SqlDbTable
 * field map, with typed accessors for each column. Inserts use the fixed sqlInsert text rather
 * than prepareInsertSql, while updates are built by prepareUpdateSql from idFlds. A static helper
 * deletes one row by its full key.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepPartia extends SqlDbTable implements Cloneable {
			
    public Pcm72SklepPartia() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72SklepPartia(UdrStruct r) {
		updateStructure(r);
	}
	
    public void setSklepId(int v) {
        super.setInteger("SklepId", v);
    }

    public int getSklepId() {
        return super.getInteger("SklepId");
    }

    public void setSklepDokId(int v) {
        super.setInteger("SklepDokId", v);
    }

    public int getSklepDokId() {
        return super.getInteger("SklepDokId");
    }
    
    public void setKolejnosc(int v) {
        super.setInteger("Kolejnosc", v);
    }

    public int getKolejnosc() {
        return super.getInteger("Kolejnosc");
    }
    
    public void setTypPartii(int v) {
        super.setInteger("TypPartii", v);
    }

    public int getTypPartii() {
        return super.getInteger("TypPartii");
    }

    public void setSklepTowId(int v) {
        super.setInteger("SklepTowId", v);
    }

    public int getSklepTowId() {
        return super.getInteger("SklepTowId");
    }

    public void setPozostalo(INumber v) {
        super.setDecimal("Pozostalo", v);
    }

    public INumber getPozostalo() {
        return super.getDecimal("Pozostalo");
    }
	
    public void setCecha1(String v) {
        super.setString("Cecha1", v);
    }

    public String getCecha1() {
        return super.getString("Cecha1");
    }
    
    public void setCecha2(String v) {
        super.setString("Cecha2", v);
    }

    public String getCecha2() {
        return super.getString("Cecha2");
    }
    
    public void setDataWazn(IDateTime v) {
        super.setDate("DataWazn", v);
    }

    public IDateTime getDataWazn() {
        return super.getDate("DataWazn");
    }    
	
	/**
	 * Registers the nine columns with their types against r; DataWazn is a date here, not a
	 * date-time. These column names must match the named parameters written in sqlInsert.
	 */
	private void updateStructure(UdrStruct r) {
		elements = new HashMap<>();
	    putInteger("SklepId", r);   
	    putInteger("SklepDokId", r);
	    putInteger("Kolejnosc", r);
	    putInteger("TypPartii", r);
	    putInteger("SklepTowId", r);
	    putDecimal("Pozostalo", r);
	    putString("Cecha1", r);
	    putString("Cecha2", r);
	    putDate("DataWazn", r);
		// Sets the change flag, which store clears after a write that did not throw.
		setChangeFlag();			
	}
	
	/**
	 * Deletes by all three key columns. For example, sklepId 3, sklepDokId 40, kolejnosc 2 removes
	 * only the 3/40/2 row and leaves 3/40/1 in place.
	 */
	static public void usunPozycje(ISqlDbResource rdb,	int sklepId, int sklepDokId, int kolejnosc, boolean readOnly) throws ESqlDbException {
		String sql = 
    			"delete from SklepPartia"
    		+	" where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";

		ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
		p.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		p.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
		p.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
		
		TSqlDbNamedFactory.write(rdb, sql, p, "", readOnly);
	}
	
	/**
	 * Key columns for prepareUpdateSql; they must match the where clause of the existence select
	 * in store.
	 */
	private String[] idFlds = {"SklepId","SklepDokId","Kolejnosc"};	
	/**
	 * Lists every column registered in updateStructure, each with a parameter of the same name
	 * prefixed by d. A column added to updateStructure must also be added here, or this fixed
	 * statement will leave it out of inserts.
	 */
	private String sqlInsert = "insert into SklepPartia (SklepId, SklepDokId, Kolejnosc, TypPartii, SklepTowId, Pozostalo, Cecha1, Cecha2, DataWazn)"
	+ " values (:dSklepId, :dSklepDokId, :dKolejnosc, :dTypPartii, :dSklepTowId, :dPozostalo, :dCecha1, :dCecha2, :dDataWazn)"; 
	
	/**
	 * With update false, the method always runs sqlInsert with no lookup. With update true, it
	 * selects by the three key columns, then updates a found row or inserts a new one.
	 */
	public void store(boolean update, ISqlDbResource rdb,
			boolean checkReadOnly) throws ESqlDbException {
		try {
			if (update) {
				ArrayList p = prepareParams(true);
				String sql =
					"select SklepDokId from SklepPartia where" +
					" SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";				
				// Uses the same parameter list p as the update that may follow, so both statements
				// address the same key.
				UdrStruct r = TSqlDbNamedFactory.readStructOrNullWithRowConv(rdb, sql, p, null, false);
				boolean exists = (r != null);				
				if (exists) {		
					TSqlDbNamedFactory.write(rdb, prepareUpdateSql(true, "SklepPartia", idFlds, new String[]{}), p, "", false);
				}
				else {
					TSqlDbNamedFactory.write(rdb, sqlInsert, prepareParams(false), "", false);
				}
			}
			else {
				TSqlDbNamedFactory.write(rdb, sqlInsert, prepareParams(false), "", false);
			}
			// Reached only when the write did not throw, so a failed store keeps the change flag
			// set.
			clearChangeFlag();
		}
		finally {
			// Runs in finally, so when checkReadOnly is true the resource is released whether the
			// write succeeded or threw.
			if (checkReadOnly) rdb.release();
		}
	}

	public Object clone() {
		Pcm72SklepPartia obj = new Pcm72SklepPartia();
		super.copyTo(obj.elements);
		return obj;
	}

}
