/*
 * Maps a RegulaSklep row linking a rule to a store by RegulaId and SklepId, with an Aktywny flag
 * and a Zmiana date-time. Two static readers return active links, either all of them or the single
 * row of one rule and store. store inserts or updates by the two-column key. update rewrites an
 * existing row without any existence check.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72RegulaSklep extends SqlDbTable  implements Cloneable {
    /**
     * Shared across instances and false until sprawdzWersjeBazy has checked the table through a
     * resource.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    public static void sprawdzWersjeBazy(ISqlDbResource cmpDbResource,
                                         boolean commit_release) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(
            "RegulaSklep", cmpDbResource, commit_release);
    }

    /**
     * Two-column key used as the WHERE clause of the generated update and matched by the existence
     * select in store.
     */
    private String idFlds[] = new String[] {
    "RegulaId", "SklepId"};
    /**
     * Passed as the getdate field list to both the update and insert SQL builders, so Zmiana is
     * handled apart from the ordinary value columns.
     */
    private String getdateFlds[] = new String[] {
    "Zmiana"};
    private String tblName = "RegulaSklep";

    public Pcm72RegulaSklep() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72RegulaSklep(UdrStruct anotherUdrStruct) {
        updateStructure(anotherUdrStruct);
    }

    public void setSklepId(Integer SklepId) {
    	setInteger("SklepId", SklepId);
    }

    public Integer getSklepId() {
        return this.getInteger("SklepId");
    }

    public void setRegulaId(Integer RegulaId) {
    	setInteger("RegulaId", RegulaId);
    }

    public Integer getRegulaId() {
    	return this.getInteger("RegulaId");
    }

    public void setAktywny(int aktywny) {
    	setInteger("Aktywny", aktywny);
    }

    public int getAktywny() {
    	return this.getInteger("Aktywny");
    }
    
    public void setZmiana(IDateTime iDateTime) {
    	setDateTime("Zmiana", iDateTime);
    }

    public IDateTime getZmiana() {
    	return this.getDateTime("Zmiana");
    }

    private void updateStructure(UdrStruct anotherUdrStruct) {
        elements = new HashMap<>();
		putInteger("SklepId", anotherUdrStruct);
		putInteger("RegulaId", anotherUdrStruct);
		putInteger("Aktywny", anotherUdrStruct);
		putDateTime("Zmiana", anotherUdrStruct);
        super.setChangeFlag();
    }
    
    /**
     * Reads every row whose Aktywny equals 1, across all rules and stores, copying each row into a
     * new instance; an empty table gives an empty list. commit_release goes to the read call that
     * opens the iterator, before the rows are walked.
     */
    public static List<Pcm72RegulaSklep> readRegulaSklepAktywna(ISqlDbResource dbResource, boolean commit_release
    ) throws ESqlDbException, UdrException {
    	String query = "SELECT * FROM RegulaSklep WHERE Aktywny = 1";
		UdrClosableIterator rows = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, query, TSqlDbNamedFactory.createEmptyParamList(), null, commit_release);
		List<Pcm72RegulaSklep> result = new ArrayList<Pcm72RegulaSklep>();
		while (rows.next()){
			UdrStruct tmp = rows.getCurrentValue();
			result.add(new Pcm72RegulaSklep(tmp));
		}
		rows.close();
		return result;
    }
    
    /**
     * Looks up a single link of one rule and one store, and only when it is active; when no such
     * row exists it returns null rather than throwing.
     */
    public static Pcm72RegulaSklep readRegulaSklepAktywna(int regId, int kontrId, ISqlDbResource dbResource, boolean release) 
    		throws ESqlDbException, UdrException {
    	String query = "SELECT * FROM RegulaSklep WHERE RegulaId=:dRegulaId AND SklepId=:dkontrId AND Aktywny = 1";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dRegulaId", regId));
		params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
		UdrStruct rs = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, query, params, null, release);
		if (rs != null)
			return new Pcm72RegulaSklep(rs);
		return null;
    }
    
    /**
     * With checkIfAlreadyInserted true, selects by SklepId and RegulaId and updates the row when
     * it exists, otherwise inserts it; with false it always inserts. The change flag is cleared
     * only after the writes succeed, and the resource is released in finally when release is true.
     */
    public void store(boolean checkIfAlreadyInserted, ISqlDbResource resource, boolean release) throws ESqlDbException {
    	try {
			if (checkIfAlreadyInserted) {
				ArrayList params = this.prepareParams(false);
				String query = "select RegulaId from " + this.tblName + " where SklepId = :dSklepId and RegulaId = :dRegulaId";
				boolean existsRecord = (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, params, null, false) != null);
				if (existsRecord) {
					String u_query = this.prepareUpdateSql(true, this.tblName, this.idFlds, this.getdateFlds);
					TSqlDbNamedFactory.write(resource, u_query, params, "", false);
				}	
				else {
					String i_query = this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds);
					params = this.prepareParams(false);
					TSqlDbNamedFactory.write(resource, i_query, params, "", false);
				}
			}
			else {
				String i_query = this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds);
				ArrayList params = this.prepareParams(false);			
				TSqlDbNamedFactory.write(resource, i_query, params, "", false);
			}
			this.clearChangeFlag();
    	}
    	finally {
    		if (release)
    			resource.release();
    	}
    }
    
    /**
     * Writes the current values over the row with the same RegulaId and SklepId. Unlike store, it
     * never releases the resource, leaves the change flag set and does nothing to insert a missing
     * row.
     */
    public void update(ISqlDbResource resource) throws ESqlDbException {
    	ArrayList params = this.prepareParams(false);
    	TSqlDbNamedFactory.write(resource, 
    			prepareUpdateSql(true, this.tblName, this.idFlds, this.getdateFlds),
    			params, "", false);
    }
    
	@Override
	public Object clone() {
		// The copy gets all four column values through copyTo, replacing the empty values its
		// constructor created.
		Pcm72RegulaSklep c = new Pcm72RegulaSklep();
		super.copyTo(c.elements);
		return c;
	}

}
