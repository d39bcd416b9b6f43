/*
 * Maps one row of the Uzytkownicy table onto the named fields of SqlDbTable, with a typed getter
 * and setter per column. readByLogin and readById run a parameterised select and return the row
 * wrapped in a new object, or null when none matches. store inserts or updates the row and writes
 * the generated UzId back. Each of these three releases the ISqlDbResource in a finally block when
 * closeResource is true, so passing false keeps it open for further calls.
 */
package pl.com.galnolix.cmarketdb;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Wiersze tabeli Uzytkownicy
 */
public class CmUzytkownicy extends SqlDbTable implements Cloneable {

    /**
     * Key column used by store for the existence check and the update, and passed as the identity
     * fields to skip on insert.
     */
    private String[] idFlds = {"UzId"};
    private String tblName = "Uzytkownicy";

    public CmUzytkownicy() {
        updateStructure(new TBasicUdrStruct());
    }

    public CmUzytkownicy(UdrStruct struct) {
        updateStructure(struct);
    }

    public void setUzId(Integer value) {
        setInteger("UzId", value);
    }

    public Integer getUzId() {
        return this.getInteger("UzId");
    }

    public void setNazwisko(String value) {
        setString("Nazwisko", value);
    }

    public String getNazwisko() {
        return this.getString("Nazwisko");
    }

    public void setLogin(String value) {
        setString("Login", value);
    }

    public String getLogin() {
        return this.getString("Login");
    }

    public void setHaslo(String value) {
        setString("Haslo", value);
    }

    public String getHaslo() {
        return this.getString("Haslo");
    }

    public void setEmail(String value) {
        setString("Email", value);
    }

    public String getEmail() {
        return this.getString("Email");
    }

    public void setAktywny(Integer value) {
        setInteger("Aktywny", value);
    }

    public Integer getAktywny() {
        return this.getInteger("Aktywny");
    }

    /**
     * Replaces the whole field map, then loads each column from struct. The row stays flagged as
     * changed until store clears the flag after a successful write.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();
        putInteger("UzId", struct);
        putString("Nazwisko", struct);
        putString("Login", struct);
        putString("Haslo", struct);
        putString("Email", struct);
        putInteger("Aktywny", struct);
        super.setChangeFlag();
    }

    /**
     * The login is bound as the named parameter :dLogin rather than joined into the SQL text. Any
     * failure, even an Error, is rethrown as a plain Exception with the original as its cause.
     */
    public static CmUzytkownicy readByLogin(ISqlDbResource dbRes, String login, boolean closeResource) throws Exception {
        CmUzytkownicy result = null;
        try {
            String sql = "select * from Uzytkownicy where Login = :dLogin";
            ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();

            String loginAlias = "dLogin";
            sqlParams.add(TSqlDbNamedFactory.createParam(loginAlias, login));
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, sqlParams, null, false);
            if (struct != null) {
                result = new CmUzytkownicy(struct);
            }
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (closeResource) {
                dbRes.release();
            }
        }
        return result;
    }

    /**
     * Same pattern as readByLogin, keyed on UzId through :dUzId.
     */
    public static CmUzytkownicy readById(ISqlDbResource dbRes, int uzId, boolean closeResource) throws Exception {
        CmUzytkownicy result = null;
        try {
            String sql = "select * from Uzytkownicy where UzId = :dUzId";
            ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();

            String uzIdAlias = "dUzId";
            sqlParams.add(TSqlDbNamedFactory.createParam(uzIdAlias, uzId));
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, sqlParams, null, false);
            if (struct != null) {
                result = new CmUzytkownicy(struct);
            }
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (closeResource) {
                dbRes.release();
            }
        }
        return result;
    }

    /**
     * With updateOnAccessId true, a row already stored under this UzId is updated and anything
     * else is inserted; with false it always inserts. Failures propagate unwrapped, and the change
     * flag is cleared only when the write got through without an exception.
     */
    public void store(boolean updateOnAccessId, ISqlDbResource dbRes, boolean closeResource) throws ESqlDbException {
        try {
            if (updateOnAccessId) {
                ArrayList sqlParams = prepareParams(true, idFlds);
                String sql = "select UzId from " + tblName + " where UzId = :dUzId";
                boolean theRowExist = false;

                // A null UzId skips the lookup, so the row is inserted.
                if (getUzId() != null) {
                    UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, sqlParams, null, false);
                    if (struct != null) {
                        theRowExist = true;
                    }
                }
                if (theRowExist) {
                    sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
                    TSqlDbNamedFactory.write(dbRes, sql, sqlParams, "", false);
                } else {
                    sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                    sqlParams = prepareParams(false);
                    int insertResult = TSqlDbNamedFactory.write(dbRes, sql, sqlParams, dbRes.getLastAddedIdSql(), false);
                    // The write returns the result of the resource's last-added-id query. For
                    // example, 12 sets UzId to 12, while -1 keeps the current UzId.
                    if (insertResult != -1) {
                        this.setUzId(insertResult);
                    }
                }
            } else {
                String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                ArrayList sqlParams = prepareParams(false);
                int insertResult = TSqlDbNamedFactory.write(dbRes, sql, sqlParams, dbRes.getLastAddedIdSql(), false);
                if (insertResult != -1) {
                    this.setUzId(insertResult);
                }
            }
            super.clearChangeFlag();
        } finally {
            if (closeResource) {
                dbRes.release();
            }
        }

    }

    /**
     * Starts from an empty instance and lets copyTo fill its field map from this row.
     */
    @Override
    public Object clone() {
        Object result = new CmUzytkownicy();
        super.copyTo(((CmUzytkownicy) result).elements);
        return result;
    }

}
