/*
 * Maps one row of the PozAkcyza table, keyed by DokId, Kolejnosc and GrAkcId and carrying a
 * decimal Wartosc. Static methods check that the table exists and delete either one row or all
 * rows of a document. Others read a single row by its full key, or every row of a document as a
 * list. An instance's store updates the row found under its key or inserts a new one. getHashKey
 * gives that same key as a string.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72PozAkcyza extends SqlDbTable implements Cloneable {
	/**
	 * Set by sprawdzWersjeBazy and read through isExistsTable; it stays false until the check has
	 * run.
	 */
	private static boolean locIsExistsTable = false;
	private static String tblName = "PozAkcyza";
	
	/**
	 * Key columns handed to both the update builder and the insert builder in store.
	 */
	private String[] idFlds = new String[] {"DokId",
            "Kolejnosc",
            "GrAkcId"};
    private String[] getdateFlds = new String[0];

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    public static void sprawdzWersjeBazy(ISqlDbResource rsrc, boolean releaseConn) {
        // The releaseConn flag is passed straight to the existence check, so releasing the
        // resource is left to checkIfTableExists.
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, rsrc, releaseConn);
    }

    public static void usunPozycje(ISqlDbResource rsrc, int DokId, int kolejnosc, int grAkcId, boolean releaseConn) throws ESqlDbException {
        String qryStr = "delete from PozAkcyza where DokId = :dDokId and Kolejnosc = :dKolejnosc and GrAkcId = :dGrAkcId";
        ArrayList pars = TSqlDbNamedFactory.createEmptyParamList();
        pars.add(TSqlDbNamedFactory.createParam("dDokId", DokId));
        pars.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
        pars.add(TSqlDbNamedFactory.createParam("dGrAkcId", grAkcId));

        // Unlike usunDlaDokumentu, release is delegated to write by passing releaseConn on, with
        // no finally block here.
        TSqlDbNamedFactory.write(rsrc, qryStr, pars, "", releaseConn);
    }

    public static void usunDlaDokumentu (ISqlDbResource rsrc, int DokId, boolean releaseConn) throws ESqlDbException {
        try {
            String qryStr = "delete from PozAkcyza where DokId = :dDokId";
            ArrayList pars = TSqlDbNamedFactory.createEmptyParamList();
            pars.add(TSqlDbNamedFactory.createParam("dDokId", DokId));
            // Passes false so the resource is released only once, in the finally block, whether
            // the delete succeeded or failed.
            TSqlDbNamedFactory.write(rsrc, qryStr, pars, "", false);
        } catch (ESqlDbException ex) {
            throw ex;
        } finally {
            if (releaseConn)
                rsrc.release();
        }
    }
    public Pcm72PozAkcyza() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72PozAkcyza(UdrStruct s) {
        updateStructure(s);
    }

    public int getDokId() {
        return getInteger("DokId");
    }

    public void setDokId(int DokId) {
        setInteger("DokId", DokId);
    }

    public int getKolejnosc() {
        return getInteger("Kolejnosc");
    }

    public void setKolejnosc(int kolejnosc) {
        setInteger("Kolejnosc", kolejnosc);
    }

    public int getGrAkcId() {
        return getInteger("GrAkcId");
    }

    public void setGrAkcId(int grAkcId) {
        setInteger("GrAkcId", grAkcId);
    }

    public INumber getWartosc() {
        return getDecimal("Wartosc");
    }

    public void setWartosc(INumber wartosc) {
        setDecimal("Wartosc", wartosc);
    }
	
    /**
     * Rebuilds the element map with the three integer key columns and the decimal Wartosc, all
     * taken from s, and flags the row as changed.
     */
    private void updateStructure(UdrStruct s) {
        elements = new HashMap<String, TableElement>();

        putInteger("DokId", s);
        putInteger("Kolejnosc", s);
        putInteger("GrAkcId", s);
        putDecimal("Wartosc", s);

        super.setChangeFlag();
    }

    static public Pcm72PozAkcyza readByDokIdAndKolejnoscAndGrAkcId(int docId, int kolejnosc, int tgAkcId, ISqlDbResource rsrc, boolean releaseConn) throws ESqlDbException {
        String qryStrRdPoz = "Select * from " + tblName + " where DokId = :DokId and Kolejnosc = :Kolejnosc and GrAkcId = :GrAkcId";
        // These parameter names match the query's placeholders, without the d prefix used by the
        // other queries in this class.
        ArrayList para = new ArrayList();
        para.add(TSqlDbNamedFactory.createParam("DokId", docId));
        para.add(TSqlDbNamedFactory.createParam("GrAkcId", tgAkcId));
        para.add(TSqlDbNamedFactory.createParam("Kolejnosc", kolejnosc));
        UdrStruct r = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, qryStrRdPoz, para, null, releaseConn);

        // No matching row gives null rather than an exception.
        return (r != null) ? new Pcm72PozAkcyza(r) : null;
    }

    public static ArrayList<Pcm72PozAkcyza> wczytajDlaDok(int dokDocId, ISqlDbResource rsrc, boolean releaseConn) throws ESqlDbException {
        UdrStruct rec;
        ArrayList<Pcm72PozAkcyza> pozycje = new ArrayList<Pcm72PozAkcyza>();
        try {
            // Rows come back ordered by Kolejnosc, then GrAkcId. For a document holding the pairs
            // (2,5), (1,9) and (1,3), the list is therefore (1,3), (1,9), (2,5).
            String qrStr = "Select * from " + tblName + " where dokId = :dDokId order by Kolejnosc, GrAkcId";
            ArrayList pars = new ArrayList();
            pars.add(TSqlDbNamedFactory.createParam("dDokId", dokDocId));
            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, qrStr, pars, null, false);
            while (it.next()) {
                rec = it.getCurrentValue();
                pozycje.add(new Pcm72PozAkcyza(rec));
            }
            it.close();
        } catch (Throwable ex) {
            // Any failure while reading, checked or not, is rethrown as ESqlDbException with the
            // original message and cause.
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseConn)
                rsrc.release();
        }
        // A document with no rows yields an empty list, never null.
        return pozycje;
    }

    public String getHashKey() {
        // Joins the three key values with colons, so DokId 12, Kolejnosc 3 and GrAkcId 7 give
        // 12:3:7.
        return Integer.toString(getDokId()) + ":" + Integer.toString(getKolejnosc()) + ":" + Integer.toString(getGrAkcId());
    }

    public void store(boolean locate, ISqlDbResource rsrc, boolean releaseConn) throws ESqlDbException {
        String quryStr;
        boolean ex;
        try {
            if (locate) {
                // The same parameter list serves both the lookup and the update that may follow
                // it.
                ArrayList par = prepareParams(false);
                quryStr = "select DokId from "+tblName+" where DokId = :dDokId and Kolejnosc = :dKolejnosc and GrAkcId = :dGrAkcId";
                ex = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, quryStr, par, null, false) != null;
                if (ex)
                    TSqlDbNamedFactory.write(rsrc, prepareUpdateSql(true, tblName, idFlds, getdateFlds), par, "", false);
                else
                    TSqlDbNamedFactory.write(rsrc, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false),"", false);
            }
            else
                TSqlDbNamedFactory.write(rsrc, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
            // Runs only after the write returned normally, whichever branch was taken.
            clearChangeFlag();
        }
        finally {
            if (releaseConn)
                rsrc.release();
        }
    }

}
