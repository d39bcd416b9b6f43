/*
 * Maps one row of the SklepMagazyn table, keyed by SklepId and SklepMagId, with Numer and Nazwa as
 * data columns held in the base class's column map. store inserts the row. With avoidErrOnDups it
 * first probes by key and updates an existing row instead, releasing the resource afterwards when
 * close is true.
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

public class Pcm72SklepMagazyn extends SqlDbTable implements Cloneable {

    private String[] idFlds = {"SklepId", "SklepMagId"};
    private String tblName = "SklepMagazyn";

    public Pcm72SklepMagazyn() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepMagazyn(UdrStruct container) {
        super();
        updateStructure(container);
    }

    public void setSklepId(int sklepId) {
        setInteger("SklepId", sklepId);
    }

    /**
     * Unboxes the stored Integer, so a null SklepId throws NullPointerException; the same holds
     * for getSklepMagId.
     */
    public int getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepMagId(int sklepMagId) {
        setInteger("SklepMagId", sklepMagId);
    }

    public int getSklepMagId() {
        return getInteger("SklepMagId");
    }

    public void setNumer(int numer) {
        setInteger("Numer", numer);
    }

    /**
     * updateStructure sets Numer to 0 when it comes out null, so this unboxing does not meet a
     * null after construction.
     */
    public int getNumer(){
        return getInteger("Numer");
    }

    public void setNazwa(String value) {
        setString("Nazwa", value);
    }

    public String getNazwa() {
        return getString("Nazwa");
    }
    
    private void updateStructure(UdrStruct container) {
        elements = new HashMap();
        putInteger("SklepId", container);
        putInteger("SklepMagId", container);
        putInteger("Numer", container);
        // A Numer that comes out null, e.g. from an empty TBasicUdrStruct, is replaced by 0 before
        // the change flag is set.
        if (getInteger("Numer") == null) {
            setInteger("Numer", 0); //wartość domyślna
        }
        putString("Nazwa", container);
        super.setChangeFlag();
    }

    public void store(boolean avoidErrOnDups, ISqlDbResource resource, boolean close) throws ESqlDbException {
        try {
            if (avoidErrOnDups) {
                boolean flaga = false;
                ArrayList params = this.prepareParams(true);
                String query = (new StringBuilder()).append("select SklepMagId from ").append(tblName).append(" where SklepId = :dSklepId and SklepMagId = :dSklepMagId").toString();
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, params, null, false) != null)
                    flaga = true;
                // An existing key pair leads to an UPDATE keyed on idFlds, otherwise an INSERT.
                // Both pass an empty exception list, so every declared column is written.
                if (flaga)
                    TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), params, "", false);
                else
                    TSqlDbNamedFactory.write(resource, prepareInsertSql(tblName, new String[0]), prepareParams(false), "", false);
            } else {
                TSqlDbNamedFactory.write(resource, prepareInsertSql(tblName, new String[0]), prepareParams(false), "", false);
            }
            // Skipped when a write throws, leaving the change flag set.
            super.clearChangeFlag();
        } finally {
            if (close) {
                resource.release();
            }
        }
    }

   

    /**
     * Copies through a fresh default instance rather than Object.clone, so Numer is first
     * defaulted to 0 and then filled by copyTo.
     */
    public Object clone() {
        Pcm72SklepMagazyn o = new Pcm72SklepMagazyn();
        super.copyTo(o.elements);
        return o;
    }

}
