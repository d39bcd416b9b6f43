/*
 * Maps rows of SklepParBon, keyed by SklepId, SklepParId and Kolejnosc, each row holding Typ,
 * Numer and a decimal Kwota. A static helper deletes every row for one SklepId and SklepParId pair
 * at once, whatever their Kolejnosc. store inserts the instance's values. With avoidErrOnDups it
 * first probes by the three key columns and updates the matching row instead.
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

public class Pcm72SklepParBon extends SqlDbTable implements Cloneable {

    /**
     * Kolejnosc completes the key, so several rows can share one SklepId and SklepParId pair.
     */
    private String[] idFlds = {"SklepId", "SklepParId", "Kolejnosc"};
    private String tableName = "SklepParBon";

    public Pcm72SklepParBon() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepParBon(UdrStruct container) {
        super();
        updateStructure(container);
    }

    public void setSklepId(int SklepId) {
        setInteger("SklepId", SklepId);
    }

    /**
     * Unboxes the stored Integer, so a null column throws NullPointerException; this holds for
     * every int getter here.
     */
    public int getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepParId(int SklepParId) {
        setInteger("SklepParId", SklepParId);
    }

    public int getSklepParId() {
        return getInteger("SklepParId");
    }

    public void setKolejnosc(int Kolejnosc) {
        setInteger("Kolejnosc", Kolejnosc);
    }

    public int getKolejnosc() {
        return getInteger("Kolejnosc");
    }

    public void setTyp(int Typ) {
        setInteger("Typ", Typ);
    }

    public int getTyp() {
        return getInteger("Typ");
    }

    public void setNumer(String Numer) {
        setString("Numer", Numer);
    }

    public String getNumer() {
        return getString("Numer");
    }

    /**
     * Kwota is the only decimal column, declared with putDecimal and handled as INumber.
     */
    public void setKwota(INumber Kwota) {
        setDecimal("Kwota", Kwota);
    }

    public INumber getKwota() {
        return getDecimal("Kwota");
    }
    
    private void updateStructure(UdrStruct container) {
        elements = new HashMap();
        putInteger("SklepId", container);
        putInteger("SklepParId", container);
        putInteger("Kolejnosc", container);
        putInteger("Typ", container);
        putString("Numer", container);
        putDecimal("Kwota", container);
        super.setChangeFlag();
    }

    /**
     * clientDokId is bound to SklepId and sklepDokId to SklepParId. With no Kolejnosc condition,
     * every row for that pair is removed, so calling this before storing a new set leaves no rows
     * from an earlier set behind.
     */
    public static void usunWszystkoDlaParagonu(ISqlDbResource resource, int clientDokId, int sklepDokId, boolean close) throws ESqlDbException {
        String query = "delete from SklepParBon where SklepId = :dSklepId and SklepParId = :dSklepParId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", clientDokId));
        params.add(TSqlDbNamedFactory.createParam("dSklepParId", sklepDokId));
        TSqlDbNamedFactory.write(resource, query, params, "", close);
    }

    public void store(boolean avoidErrOnDups, ISqlDbResource resource, boolean close) throws ESqlDbException {
        try {
            // An empty exception list, so Typ, Numer and Kwota are all written along with the key.
            String excludes[] = new String[0];
            if (avoidErrOnDups) {
                boolean wExist = false;
                ArrayList params = this.prepareParams(true);
                // For example, SklepId 2, SklepParId 900, Kolejnosc 1 already present leads to an
                // UPDATE of that row; any other Kolejnosc for the same pair leads to an INSERT.
                String query = "select SklepParId from " + tableName + " where SklepId = :dSklepId and SklepParId = :dSklepParId and Kolejnosc = :dKolejnosc";
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, params, null, false) != null) {
                    wExist = true;
                }
                if (wExist) {
                    TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tableName, idFlds, excludes), params, "", false);
                } else {
                    TSqlDbNamedFactory.write(resource, prepareInsertSql(tableName, excludes), prepareParams(false), "", false);
                }
            } else {
                TSqlDbNamedFactory.write(resource, prepareInsertSql(tableName, excludes), prepareParams(false), "", false);
            }
            // Resolves to the inherited method, since this class declares no clearChangeFlag; it
            // is skipped when a write throws.
            clearChangeFlag();
        } finally {
            // Runs even after a failed write, so with close true the resource is always released
            // here.
            if (close) {
                resource.release();
            }
        }
    }

    
    
    /**
     * Builds a default instance and fills its map through copyTo instead of calling Object.clone.
     */
    public Object clone() {
        Pcm72SklepParBon o = new Pcm72SklepParBon();
        super.copyTo(o.elements);
        return o;
    }
}
