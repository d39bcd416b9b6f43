/*
 * Maps rows of SklepNotatki, where SklepId, SklepTowId and Kolejnosc together identify one note
 * line carrying Tekst and KoniecLinii. Two static helpers work without an instance. One returns an
 * iterator over the Kolejnosc values of one item's notes; the other deletes a single note line by
 * its full key. store writes the instance's values as an INSERT. With avoidErrOnDups it first
 * probes by the three key columns and updates a matching row instead.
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

public class Pcm72SklepNotatki extends SqlDbTable implements Cloneable {

    /**
     * All three columns form the key, so two lines of the same item differ only in Kolejnosc.
     */
    private String[] idFlds = {"SklepId", "SklepTowId", "Kolejnosc"};
    private String tblName = "SklepNotatki";

    public Pcm72SklepNotatki() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepNotatki(UdrStruct container) {
        super();
        updateStructure(container);
    }

    public void setSklepId(int sklepId) {
        setInteger("SklepId", sklepId);
    }

    /**
     * These int getters unbox, so a key or KoniecLinii column left null throws
     * NullPointerException.
     */
    public int getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepTowId(int sklepTowId) {
        setInteger("SklepTowId", sklepTowId);
    }

    public int getSklepTowId() {
        return getInteger("SklepTowId");
    }

    public void setKolejnosc(int kolejnosc) {
        setInteger("Kolejnosc", kolejnosc);
    }

    public int getKolejnosc() {
        return getInteger("Kolejnosc");
    }

    public void setKoniecLinii(int koniecLinii) {
        setInteger("KoniecLinii", koniecLinii);
    }

    public int getKoniecLinii(){
        return getInteger("KoniecLinii");
    }

    public void setTekst(String value) {
        setString("Tekst", value);
    }

    public String getTekst() {
        return getString("Tekst");
    }
    
    private void updateStructure(UdrStruct container) {
        elements = new HashMap();
        putInteger("SklepId", container);
        putInteger("SklepTowId", container);
        putInteger("Kolejnosc", container);
        putString("Tekst", container);
        putInteger("KoniecLinii", container);
        super.setChangeFlag();
    }

    /**
     * Only Kolejnosc is selected, and the query has no ORDER BY, so the order of the returned
     * values is up to the database. close is forwarded to readIteratorWithRowConv rather than
     * handled here.
     */
    public static UdrClosableIterator wczytajNotatkiTowaru(ISqlDbResource resource, int sklepId, int sklepTowId, boolean close) throws ESqlDbException {
        String query = "select Kolejnosc from SklepNotatki where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, params, null, close);        
    }

    /**
     * Removes at most the one row matching all three key values; each placeholder name must match
     * a name given to createParam.
     */
    public static void usunNotatke(ISqlDbResource resource, int sklepId, int sklepTowId, int kolejnosc, boolean close) throws ESqlDbException {
        String query = "delete from SklepNotatki where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
        params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
        TSqlDbNamedFactory.write(resource, query, params, "", close);
    }

    public void store(boolean avoidErrOnDups, ISqlDbResource resource, boolean close) throws ESqlDbException {
        try {
            // An empty exception list, so every declared column, Tekst and KoniecLinii included,
            // goes into the INSERT or UPDATE.
            String excludes[] = new String[0];
            if (avoidErrOnDups) {
                boolean found = false;
                ArrayList params = this.prepareParams(true);
                String query = "select SklepTowId from " + tblName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, params, null, false) != null) {
                    found = true;
                }
                if (found) {
                    TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, excludes), params, "", false);
                } else {
                    TSqlDbNamedFactory.write(resource, prepareInsertSql(tblName, excludes), prepareParams(false), "", false);
                }
            } else {
                TSqlDbNamedFactory.write(resource, prepareInsertSql(tblName, excludes), prepareParams(false), "", false);
            }
            // Skipped when a write throws, leaving the change flag set.
            super.clearChangeFlag();
        } finally {
            // Inner calls pass false, so this finally block is the single place where store
            // releases the resource.
            if (close) {
                resource.release();
            }
        }
    }

   

    /**
     * Builds a default instance and fills its map through copyTo instead of calling Object.clone.
     */
    public Object clone() {
        Pcm72SklepNotatki o = new Pcm72SklepNotatki();
        super.copyTo(o.elements);
        return o;
    }

}
