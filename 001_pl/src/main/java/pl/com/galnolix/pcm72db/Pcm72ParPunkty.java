/*
 * Holds one ParPunkty row on top of the SqlDbTable field store: ParId and Typ as integers, Kiedy
 * as a date and Kwota as a decimal. The constructors register these fields from a UdrStruct. store
 * writes the row with fixed SQL keyed by the pair ParId and Typ, binding the values from
 * prepareParams, and clears the change flag once the write succeeds.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72ParPunkty extends SqlDbTable implements Cloneable {

    public Pcm72ParPunkty() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72ParPunkty(UdrStruct struct) {
        updateStructure(struct);
    }

// <editor-fold defaultstate="collapsed" desc="Settery i getery do wszystkich pól">
    public void setParId(int val) {
        setInteger("ParId", val);
    }

    public int getParId() {
        return getInteger("ParId");
    }

    public void setTyp(int val) {
        setInteger("Typ", val);
    }

    public int getTyp() {
        return getInteger("Typ");
    }

    public void setKiedy(IDateTime val) {
        setDate("Kiedy", val);
    }

    public IDateTime getKiedy() {
        return getDate("Kiedy");
    }

    public void setKwota(INumber val) {
        setDecimal("Kwota", val);
    }

    public INumber getKwota() {
        return getDecimal("Kwota");
    }

// </editor-fold>
    private void updateStructure(UdrStruct struct) {
        // Replaces the inherited map, so only these four fields exist after construction.
        elements = new HashMap<>();
        putInteger("ParId", struct);
        putInteger("Typ", struct);
        putDate("Kiedy", struct);
        putDecimal("Kwota", struct);
    }

    /**
     * Binds all four fields under the names the SQL in store uses; the existence check reads only
     * dParId and dTyp from the same list.
     */
    private ArrayList<ISqlDbStatementNamedParam> prepareParams() {
        ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dParId", getParId()));
        params.add(TSqlDbNamedFactory.createParam("dTyp", getTyp()));
        params.add(TSqlDbNamedFactory.createParam("dKiedy", getKiedy()));
        params.add(TSqlDbNamedFactory.createParam("dKwota", getKwota()));
        return params;
    }

    /**
     * With recordExist true it checks for a row with the same ParId and Typ, then updates Kiedy
     * and Kwota there or inserts a new row; false inserts straight away. ParId comes from the
     * caller, not from the insert.
     */
    public void store(boolean recordExist, ISqlDbResource resource, boolean autoRelease) throws ESqlDbException {
        // Runs before the try block, so for a ParId of 0 or below the exception leaves the
        // resource unreleased even when autoRelease is true.
        if (getParId() <= 0) {
            throw new ESqlDbException("Brak identyfikatora dokumentu");
        }
        try {
            if (recordExist) {
                boolean recordExists;
                ArrayList<ISqlDbStatementNamedParam> params = prepareParams();

                String sql = "select ParId from ParPunkty where ParId = :dParId and Typ = :dTyp";
                recordExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false) != null;
                if (recordExists) {
                    TSqlDbNamedFactory.write(resource,
                            "update ParPunkty set Kiedy = :dKiedy, Kwota = :dKwota where ParId = :dParId and Typ = :dTyp",
                            params, "", false);
                } else {
                    TSqlDbNamedFactory.write(resource,
                            "insert into ParPunkty (ParId, Typ, Kiedy, Kwota) values (:dParId, :dTyp, :dKiedy, :dKwota)",
                            params, "", false);
                }
            } else {
                TSqlDbNamedFactory.write(resource,
                        "insert into ParPunkty (ParId, Typ, Kiedy, Kwota) values (:dParId, :dTyp, :dKiedy, :dKwota)",
                        prepareParams(), "", false);
            }
            // Reached only after a successful write; an exception skips it and the record stays
            // flagged as changed.
            clearChangeFlag();
        } finally {
            if (autoRelease) {
                resource.release();
            }
        }
    }

    @Override
    public Object clone() {
        // A fresh instance whose map the superclass fills with this record's elements.
        Pcm72ParPunkty clonened = new Pcm72ParPunkty();
        super.copyTo(clonened.elements);
        return clonened;
    }
}
