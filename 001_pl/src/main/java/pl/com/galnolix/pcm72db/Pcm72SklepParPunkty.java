/*
 * Maps one row of the SklepParPunkty table onto the field map of the SqlDbTable base, with typed
 * getters and setters for each column. A row is keyed by four columns: SklepId, SklepParId, Typ
 * and Gdzie. store looks that key up and then updates the row or inserts a new one. Static helpers
 * read the Typ and Gdzie pairs of one SklepId/SklepParId, and delete either one keyed row or every
 * row of that pair.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepParPunkty extends SqlDbTable implements Cloneable {

	public Pcm72SklepParPunkty() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72SklepParPunkty(UdrStruct r) {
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

    public void setTyp(int v) {
        super.setInteger("Typ", v);
    }

    public int getTyp() {
        return super.getInteger("Typ");
    }
    
    public void setGdzie(int v) {
        super.setInteger("Gdzie", v);
    }

    public int getGdzie() {
        return super.getInteger("Gdzie");
    }
   
    public void setKiedy(IDateTime v) {
        super.setDate("Kiedy", v);
    }

    public IDateTime getKiedy() {
        return super.getDate("Kiedy");
    }          
    
    public void setKwota(INumber v) {
        super.setDecimal("Kwota", v);
    }

    public INumber getKwota() {
        return super.getDecimal("Kwota");
    }         
	
	/**
	 * Replaces the field map and registers the six columns, with their types, against r. The
	 * no-argument constructor passes an empty TBasicUdrStruct. A column added here also needs
	 * accessors, and a key column must also go into idFlds.
	 */
	private void updateStructure(UdrStruct r) {
		elements = new HashMap<>();
	    putInteger("SklepId", r);   
	    putInteger("SklepParId", r);
	    putInteger("Typ", r);
	    putInteger("Gdzie", r);
	    putDate("Kiedy", r);
	    putDecimal("Kwota", r);
		// Marks the object as changed; store clears this flag after a write that did not throw.
		setChangeFlag();			
	}
	
	/**
	 * Returns a closable iterator over Typ and Gdzie for every row of the given SklepId and
	 * SklepParId, so the caller is responsible for closing it.
	 */
	static public UdrClosableIterator wczytajPunkty(ISqlDbResource rdb, int sklepId, int sklepParId, boolean readOnly) throws ESqlDbException {
		String sql = 
    			"select Typ, Gdzie from SklepParPunkty"
    		+	" where SklepId = :dSklepId and SklepParId = :dSklepParId";

		ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
		p.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		p.add(TSqlDbNamedFactory.createParam("dSklepParId", sklepParId));
		
    	return TSqlDbNamedFactory.readIteratorWithRowConv(rdb, sql, p, null, readOnly);	
    }
	
	/**
	 * Deletes by the full four-column key. For example, sklepId 3, sklepParId 17, typ 1, gdzie 2
	 * removes only that row and leaves the other Typ/Gdzie rows of 3/17 in place.
	 */
	static public void usunPunkty(ISqlDbResource cdb, int sklepId, int sklepParId, int typ, int gdzie, boolean readOnly) throws ESqlDbException {
		String sql = 
    			"delete from SklepParPunkty"
    		+	" where SklepId = :dSklepId and SklepParId = :dSklepParId"
    		+	" and Typ = :dTyp and Gdzie = :dGdzie";

		ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
		p.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		p.add(TSqlDbNamedFactory.createParam("dSklepParId", sklepParId));
		p.add(TSqlDbNamedFactory.createParam("dTyp", typ));
		p.add(TSqlDbNamedFactory.createParam("dGdzie", gdzie));
		
		TSqlDbNamedFactory.write(cdb, sql, p, "", readOnly);   		
	}
	
	/**
	 * Deletes every row of the SklepId/SklepParId pair, whatever its Typ and Gdzie; with 3 and 17,
	 * all rows of 3/17 go at once.
	 */
	static public void usunWszystkoDlaParagonu(ISqlDbResource cdb, int sklepId, int sklepParId, boolean readOnly) throws ESqlDbException {
		String sql = 
    			"delete from SklepParPunkty"
    		+	" where SklepId = :dSklepId and SklepParId = :dSklepParId";

		ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
		p.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		p.add(TSqlDbNamedFactory.createParam("dSklepParId", sklepParId));
		
		TSqlDbNamedFactory.write(cdb, sql, p, "", readOnly);   
	}		
	
	/**
	 * Key columns given to prepareUpdateSql. They must match the where clause of the select in
	 * store, so that the existence check and the update address the same row.
	 */
	private String[] idFlds = {"SklepId","SklepParId","Typ","Gdzie"};
	private	String tableName ="SklepParPunkty";
	
	
	/**
	 * With update false, an insert is always issued and no lookup is made first. With update true,
	 * the same parameter list p serves both the select and the update.
	 */
	public void store(boolean update, ISqlDbResource rdb,
			boolean checkReadOnly) throws ESqlDbException {
		try {
			if (update) {
				ArrayList p = prepareParams(true);
				String sql =
					"select SklepParId from " + tableName + 
					" where SklepId = :dSklepId and SklepParId = :dSklepParId and Typ = :dTyp and Gdzie = :dGdzie";				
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
			// Reached only when the write did not throw, so a failed store leaves the change flag
			// set.
			clearChangeFlag();
		}
		finally {
			// Runs in finally, so with checkReadOnly true the resource is released on success and
			// on failure alike.
			if (checkReadOnly) rdb.release();
		}
	}

	/**
	 * Creates a fresh object and copies this object's field map into its elements with copyTo.
	 */
	public Object clone() {
		Pcm72SklepParPunkty obj = new Pcm72SklepParPunkty();
		super.copyTo(obj.elements);
		return obj;
	}

}
