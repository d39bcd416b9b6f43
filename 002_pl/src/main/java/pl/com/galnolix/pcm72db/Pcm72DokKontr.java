/*
 * Maps a row of the DokKontr table, which pairs a document (DokId) with a KontrId, onto a
 * SqlDbTable record whose fields are registered by updateStructure. Instance methods write one
 * record through insert, update, or store, which chooses between the two; store and update look up
 * and target rows by DokId alone. Static methods read the first row for a document, copy rows from
 * a shop document or from another document, and delete all rows of a document. Each database
 * method releases its ISqlDbResource in a finally block when its release flag is set.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72DokKontr extends SqlDbTable implements Cloneable {

    /**
     * DokId alone is the key given to the insert and update SQL builders, so KontrId is not part
     * of the key.
     */
    private String[] idFlds = {"DokId"};
    private String[] getdatetab = {};
    private String tblName = "DokKontr";

    /**
     * Konstruktor tworzy i czyści zawartość rekordu.
     */
    public Pcm72DokKontr() {
        super();
        this.updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor tworzy rekord i wypełnia jego zawartość
     * informacjami o rekordzie zawartymi w strukturze
     * @param struct struktura zawierająca informacje o rekordzie
     */
    public Pcm72DokKontr(UdrStruct struct){
        super();
        this.updateStructure(struct);
    }
    
    
    public void setDokId(Integer dokId) {
		this.setInteger("DokId", dokId);
	}
    
    public Integer getDokId() {
		return this.getInteger("DokId");
	}
    
    public void setKontrId(int kontrId) {
		this.setInteger("KontrId", kontrId);
	}
    
    /**
     * Unboxes the stored Integer, so calling this before KontrId is set throws
     * NullPointerException.
     */
    public int getKontrId() {
		return this.getInteger("KontrId");
	}
    
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<String, TableElement>();
    	this.putInteger("DokId", struct); 
    	this.putInteger("KontrId", struct); 
     }

    /**
     * Metoda uruchamia sql insert dla tej pozycji
     * Uwaga: Należy wcześniej zweryfikować czy rekord nie istnieje w bazie
     * @param resource
     * @throws ESqlDbException
     */
    public void insert(ISqlDbResource resource)
    		throws ESqlDbException  {
    	// No existence check is made here; the caller chooses between this and update, or uses
    	// store instead.
    	TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(this.tblName, this.getdatetab, this.idFlds),
    	        prepareParams(false), "", false);
    	clearChangeFlag();
    }    
    
    /**
     * Metoda uruchamia sql update dla tej pozycji
     */
    public void update(ISqlDbResource resource)
    		throws ESqlDbException  {
    	// Parameters come from the record's current values, so setters must run before this.
    	ArrayList<ISqlDbStatementNamedParam> params = prepareParams(false);    			
    	TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, this.tblName, this.idFlds, this.getdatetab),
    	        params, "", false);
    	clearChangeFlag();
    }

    public void store(boolean getBeforeStore, ISqlDbResource resource, boolean releaseResource)
            throws ESqlDbException {
        try {
            if (getBeforeStore) {
                // sprawdzamy czy taki rekord juz nie istnieje
                ArrayList<ISqlDbStatementNamedParam> params = prepareParams(false);
                // Looks for any row with this DokId, regardless of its KontrId.
                String sql = "select DokId from " + this.tblName
                        + " where DokId = :dDokId";
                boolean junOnkret = false;
                if (this.getDokId() != null) {
                    UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                            resource, sql, params, null, false);
                    if (s != null) junOnkret = true;
                }
                // With no existing row, or a null DokId, a new row is inserted; otherwise the
                // existing row for that DokId is written by the update SQL using the parameters
                // already prepared.
                if (!junOnkret) {
                    // insert
                    TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(this.tblName, this.getdatetab, this.idFlds),
                            prepareParams(false), "", false);
                } else {
                    // update
                    TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, this.tblName, this.idFlds, this.getdatetab),
                                params, "", false);
                }
            } else {
                // insert
                TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(this.tblName, this.getdatetab, this.idFlds),
                        prepareParams(false), "", false);
            }
            // Skipped when a write throws, which leaves the record marked as changed.
            clearChangeFlag();
        } finally {
            if (releaseResource) resource.release();
        }
    }

    public boolean equalsPrimaryKey(Pcm72DokKontr element) {
        // Only DokId is compared; both records need a non-null DokId, or compareTo throws
        // NullPointerException.
        if (!(element.getDokId().compareTo(this.getDokId())== 0)) return false;
        return true;
    }

    /**
     * Metoda wykonuje klonowanie struktury
     */
    @Override
    public Object clone() {
        Pcm72DokKontr clonedElement =
                new Pcm72DokKontr();
        super.copyTo(clonedElement.elements);
        return clonedElement;
    }

    public static Pcm72DokKontr wczytaj(ISqlDbResource zapytanie,
            int dokId, boolean releaseResource) throws Exception {
        Pcm72DokKontr dane = null;
        try {
            // Sorting by KontrId and passing the SQL through limitSql with a count of 1 makes the
            // row with the smallest KontrId the one returned when a document has several.
            String sql = "select * from DokKontr where DokId = :dDokId " +
                    "order by KontrId";
            sql = TSqlDbNamedFactory.limitSql(zapytanie, 1,sql);
            ArrayList<ISqlDbStatementNamedParam> params =
                TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId",dokId));

            UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    zapytanie, sql, params, null, false);
            if (s != null) {
                dane = new Pcm72DokKontr(s);
            }
        } catch (Throwable t) {
            // Every failure reaches the caller as a plain Exception with the original as its
            // cause.
            throw new Exception(t.getMessage(), t);
        } finally {
            if (releaseResource) zapytanie.release();
        }
        return dane;
    }
    
    public static void copyFromSklepDok(ISqlDbResource resource, int sklepId,
    		int sklepDokId, int dokId, boolean releaseResource) throws Exception {
    	try {
    		// dokId goes into the SQL text as a literal, while the shop ids are bound; rows whose
    		// joined KontrId is null are left out, so a shop document without a linked KontrId
    		// inserts nothing.
    		String sql = "insert into DokKontr (DokId, KontrId) " +
    				"select " + Integer.toString(dokId) + ", KontrId from SklepDok SD " +
    				"join SklepKontr SK on (SD.SklepId=SK.SklepId and " +
    				"SD.SklepKontrId=SK.SklepKontrId) " +
    				"where SD.SklepId = :dSklepId and SD.SklepDokId = :dSklepDokId " +
    				"and SK.KontrId is not null";

            ArrayList<ISqlDbStatementNamedParam> params =
                TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId",sklepId));
            params.add(TSqlDbNamedFactory.createParam("dSklepDokId",sklepDokId));
            TSqlDbNamedFactory.write(resource, sql, params, "", false);
    	} catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
    	} finally {
            if (releaseResource) resource.release();
    	}
    }

    public static void copyFromDokKontr(ISqlDbResource resource,
    		int dokId, int newDokId, boolean releaseResource) throws Exception {
    	try {
    		// pobieramy liste kolumn do zmiennej
    		HashSet<String> colNames = TSqlDbNamedFactory.readColumnListForTable(
    				resource, "DokKontr", false);
    		String colNamesS = "";
    		String colValuesS = "";
    		// Names and values are built in the same pass over the HashSet, which keeps them
    		// aligned in any order; only DokId is swapped for the literal newDokId, e.g. newDokId
    		// 90 gives select 90,KontrId.
    		for (String o : colNames) {
    			String nazwaKolumny = o;
    			String wartoscKolumny = o;
    			if (nazwaKolumny.equalsIgnoreCase("DokId"))
    				wartoscKolumny = Integer.toString(newDokId);
    			if (nazwaKolumny.length() > 0 && wartoscKolumny.length() > 0) {
	    			if (colNamesS.length() > 0) colNamesS += ",";
	    			if (colValuesS.length() > 0) colValuesS += ",";
	    			colNamesS += nazwaKolumny;
	    			colValuesS += wartoscKolumny;
    			}
    		}    		
    		// Copies every DokKontr row of dokId to newDokId in a single insert ... select
    		// statement.
    		String sql = "insert into DokKontr (" + colNamesS + ") " +
    				"select " + colValuesS + " from DokKontr where DokId = :dDokId";

            ArrayList<ISqlDbStatementNamedParam> params =
                TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId",dokId));
            TSqlDbNamedFactory.write(resource, sql, params, "", false);
    	} catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
    	} finally {
  			if (releaseResource) resource.release();
    	}
    }
 
    public static void usun(ISqlDbResource resource, int dokId,
    		boolean releaseResource) throws Exception {
		try {
			// Deletes every DokKontr row of the document, whatever its KontrId.
			String sql = "delete from DokKontr " +
	    			"where DokId = :dDokId";

	        ArrayList<ISqlDbStatementNamedParam> params =
	            TSqlDbNamedFactory.createEmptyParamList();
	        params.add(TSqlDbNamedFactory.createParam("dDokId",dokId));
	        
	        TSqlDbNamedFactory.write(resource, sql, params, "", false);
		} catch (Throwable t) {
	        throw new Exception(t.getMessage(), t);
		} finally {
	    	if (releaseResource) resource.release();
		}
    }
}
