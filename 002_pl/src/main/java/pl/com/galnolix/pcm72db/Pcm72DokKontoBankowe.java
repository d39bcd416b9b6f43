/*
 * Maps one row of the DokKontoBankowe table, which links a document (DokId) to a bank account
 * (KBId), onto a SqlDbTable record whose field map is built by updateStructure. Instance methods
 * store and compare a single record, while static methods read, copy and delete rows directly by
 * id through TSqlDbNamedFactory. Every database method takes an ISqlDbResource and, when its
 * release flag is true, releases it in a finally block, so the caller must not reuse it
 * afterwards. isTableExists reports only what the last checkOptionalFields call found; before any
 * call it returns false.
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
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72DokKontoBankowe extends SqlDbTable implements Cloneable {
    /**
     * Static, so it is shared by every instance; it is written only by checkOptionalFields and
     * stays false until that runs.
     */
    private static boolean locIsTableExists;

    /**
     * Checks if the table DokKontoBankowe exists in the database
     * @return true if the table DokKontoBankowe exists in the database
     */
    public static boolean isTableExists() {
        return locIsTableExists;
    }

    /**
     * Checks if the table DokKontoBankowe is part of the database schema
     * and should be manipulated by this component
     *
     * @param query currently open query
     * @param releaseQuery if this flag is true then the query will be
     *        released before return
     */
    public static void checkOptionalFields(final ISqlDbResource query,
            boolean releaseQuery) {
        try {
            // The false argument leaves the query open inside the check; if release is requested,
            // it happens once in the finally block, even when the check throws.
            locIsTableExists = TSqlDbNamedFactory.checkIfTableExists("DokKontoBankowe",
                    query, false);
        } finally {
            if (releaseQuery) query.release();
        }
    }

    /**
     * Both columns together form the record's key, and this array is handed to the insert SQL
     * builder of SqlDbTable.
     */
    private String[] idFlds = {"DokId", "KBId"};
    /**
     * Empty, so no column is named in this slot when the insert SQL is built.
     */
    private String[] getdatetab = {};
    private String tblName = "DokKontoBankowe";

    /**
     * Konstruktor tworzy i czyści zawartość rekordu.
     */
    public Pcm72DokKontoBankowe() {
        super();
        // An empty struct gives a record with DokId and KBId registered but unset, which clone
        // relies on before copying values in.
        this.updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor tworzy rekord i wypełnia jego zawartość
     * informacjami o rekordzie zawartymi w strukturze
     * @param struct struktura zawierająca informacje o rekordzie
     */
    public Pcm72DokKontoBankowe(UdrStruct struct){
        super();
        this.updateStructure(struct);
    }
    
    
    public void setDokId(Integer dokId) {
		this.setInteger("DokId", dokId);
	}
    
    public Integer getDokId() {
		return this.getInteger("DokId");
	}
    
    public void setKBId(Integer kbId) {
		this.setInteger("KBId", kbId);
	}
    
    public Integer getKBId() {
		return this.getInteger("KBId");
	}
    
    private void updateStructure(UdrStruct struct) {
        // Replacing the map drops any previously registered fields, so the record is rebuilt from
        // the given struct only.
        elements = new HashMap<String, TableElement>();
    	this.putInteger("DokId", struct, false); 
    	this.putInteger("KBId", struct, false); 
     }
        
    public void store(boolean getBeforeStore, ISqlDbResource resource,
            boolean releaseResource) throws ESqlDbException {
        try {
            if (getBeforeStore) {
                // sprawdzamy czy taki rekord juz nie istnieje
                ArrayList<ISqlDbStatementNamedParam> params = prepareParams(false);
                String sql = "select DokId from " + this.tblName
                        + " where DokId = :dDokId and KBId = :dKBId";
                // Set when a row with the same DokId and KBId is already in the table.
                boolean junOnkret = false;
                // With no DokId there is nothing to look up, so the record goes straight to
                // insert.
                if (this.getDokId() != null) {
                    UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                            resource, sql, params, null, false);
                    if (s != null) junOnkret = true;
                }
                if (!junOnkret) {
                    // insert
                    TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(this.tblName, this.getdatetab, this.idFlds),
                            prepareParams(false), "", false);
                } else {
                    // update
                    // nic do zrobienia przy dwóch polach klucza
                }
            } else {
                // insert
                TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(this.tblName, this.getdatetab, this.idFlds),
                        prepareParams(false), "", false);
            }
            // Reached only after a successful write or the no-op branch; if the write throws, the
            // change flag stays set while the resource is still released when requested.
            clearChangeFlag();
        } finally {
            if (releaseResource) resource.release();
        }
    }

    /**
     * Compares DokId first, then KBId; both records must have both ids set, since compareTo on a
     * null Integer throws NullPointerException.
     */
    public boolean equalsPrimaryKey(Pcm72DokKontoBankowe element) {
        if (!(element.getDokId().compareTo(this.getDokId())== 0)) return false;
        if (!(element.getKBId().compareTo(this.getKBId())== 0)) return false;
        return true;
    }

    /**
     * Metoda wykonuje klonowanie struktury
     */
    @Override
    public Object clone() {
        Pcm72DokKontoBankowe clonedElement =
                new Pcm72DokKontoBankowe();
        // Copies this record's field values into the fresh instance's element map, which the empty
        // constructor has already populated with unset fields.
        super.copyTo(clonedElement.elements);
        return clonedElement;
    }

    /**
     * Reads the single row with the given DokId and KBId and returns null when none is found.
     */
    public static Pcm72DokKontoBankowe wczytaj(ISqlDbResource zapytanie,
            int dokId, int kbId, boolean releaseResource) throws Exception {
        Pcm72DokKontoBankowe dane = null;
        try {
            String sql = "select * from DokKontoBankowe where DokId = :dDokId and " +
            		"KBId = :dKBId";
            ArrayList<ISqlDbStatementNamedParam> params =
                TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId",dokId));
            params.add(TSqlDbNamedFactory.createParam("dKBId",kbId));

            UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    zapytanie, sql, params, null, false);
            if (s != null) {
                dane = new Pcm72DokKontoBankowe(s);
            }
        } catch (Throwable t) {
            // Any failure, including ESqlDbException and Errors, reaches the caller as a plain
            // Exception with the same message and the original as its cause.
            throw new Exception(t.getMessage(), t);
        } finally {
            if (releaseResource) zapytanie.release();
        }
        return dane;
    }
    
    /**
     * Wczytuje dokumenty kont bankowych dla zadanego dokumentu
     * @param zapytanie
     * @param dokId
     * @param releaseResource
     * @return
     * @throws Exception
     */
    public static ArrayList<Pcm72DokKontoBankowe> wczytaj(ISqlDbResource zapytanie,
            int dokId, boolean releaseResource) throws Exception {
        // Starts empty, so a document with no linked accounts yields an empty list rather than
        // null.
        ArrayList<Pcm72DokKontoBankowe> dokKontaBankowe = new ArrayList<Pcm72DokKontoBankowe>();
        try {
            // Rows come back ordered by KBId, so the list order follows the account ids.
            String sql = "select * from DokKontoBankowe where DokId = :dDokId " +
            		"order by KBId";
            ArrayList<ISqlDbStatementNamedParam> params =
                TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId",dokId));

            UdrClosableIterator iter =
                    TSqlDbNamedFactory.readIteratorWithRowConv(zapytanie, sql, params, null, false);
            UdrStruct s = null;
            while (iter.next()) {
                s = iter.getCurrentValue();
                // wczytujemy wartosci do struktury
                Pcm72DokKontoBankowe dKonto = new Pcm72DokKontoBankowe(s); 

                // dodajemy do zbioru kolekcji
                dokKontaBankowe.add(dKonto);
            }
            iter.close();
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (releaseResource) zapytanie.release();
        }
        return dokKontaBankowe;
    }
    
    public static void copyFromSklepDok(ISqlDbResource resource, int sklepId,
    		int sklepDokId, int dokId, boolean releaseResource) throws Exception {
    	try {
    		// dokId is written into the SQL text as a literal select value, while the shop ids are
    		// bound as parameters; each SklepKontoBankowe row joined to the shop document becomes
    		// one new row, e.g. dokId 57 with two matched accounts inserts (57, KBa) and (57,
    		// KBb).
    		String sql = "insert into DokKontoBankowe (DokId, KBId) " +
    				"select " + Integer.toString(dokId) + ", KBId from SklepDok SD " +
    				"join SklepKontoBankowe SK on (SD.SklepId=SK.SklepId and " +
    				"SD.SklepKBId=SK.SklepKBId) " +
    				"where SD.SklepId = :dSklepId and SD.SklepDokId = :dSklepDokId";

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

    public static void copyFromDokKontoBankowe(ISqlDbResource resource, int dokId,
    		int newDokId, boolean releaseResource) throws Exception {
    	try {
    		// pobieramy liste kolumn do zmiennej
    		HashSet<String> colNames = TSqlDbNamedFactory.readColumnListForTable(
    				resource, "DokKontoBankowe", false);
    		// Names and values are appended in the same loop, so both lists follow the HashSet's
    		// iteration order and stay aligned position by position.
    		String colNamesS = "";
    		String colValuesS = "";
    		for (String o : colNames) {
    			String nazwaKolumny = o;
    			String wartoscKolumny = o;
    			// Only the DokId column is replaced by the literal new id; every other column
    			// selects itself and keeps its value.
    			if (nazwaKolumny.equalsIgnoreCase("DokId"))
    				wartoscKolumny = Integer.toString(newDokId);
    			// Skips a column whose name is empty, so no stray comma is produced.
    			if (nazwaKolumny.length() > 0 && wartoscKolumny.length() > 0) {
	    			if (colNamesS.length() > 0) colNamesS += ",";
	    			if (colValuesS.length() > 0) colValuesS += ",";
	    			colNamesS += nazwaKolumny;
	    			colValuesS += wartoscKolumny;
    			}
    		}    		
    		// With columns DokId and KBId and newDokId 57, this gives insert into DokKontoBankowe
    		// (DokId,KBId) select 57,KBId from DokKontoBankowe where DokId = :dDokId, duplicating
    		// every account link of dokId under 57.
    		String sql = "insert into DokKontoBankowe (" + colNamesS + ") " +
    				"select " + colValuesS + " from DokKontoBankowe where DokId = :dDokId";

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
    
    public static void usun(ISqlDbResource resource, int dokId, int kbId,
    		boolean releaseResource) throws Exception {
    	try {
    		// Removes only the rows matching both DokId and KBId; other accounts linked to the
    		// same document stay.
    		String sql = "delete from DokKontoBankowe " +
    			"where DokId = :dDokId and KBId = :dKBId";

            ArrayList<ISqlDbStatementNamedParam> params =
                TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId",dokId));
            params.add(TSqlDbNamedFactory.createParam("dKBId",kbId));
            TSqlDbNamedFactory.write(resource, sql, params, "", false);
    	} catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
    	} finally {
            if (releaseResource) resource.release();
    	}
    }    
}
