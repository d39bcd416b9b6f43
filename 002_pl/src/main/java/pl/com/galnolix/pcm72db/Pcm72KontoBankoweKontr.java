/*
 * Maps rows of the KontoBankoweKontr table to objects whose column values live in the inherited
 * elements map, which updateStructure fills and the typed getters and setters read and write.
 * Static helpers run named-parameter SQL through TSqlDbNamedFactory. They look up a row's KBKId by
 * Numer or CentrKBKId, load rows by id, by KontrId or by a minimum Zmiana, and clear the Domyslne
 * flag on other rows of the same KontrId. The store method persists an instance, choosing update
 * or insert, and writes a generated KBKId back. Most helpers release the resource in a finally
 * block when freeResource is true, so callers must not reuse it after such a call.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72KontoBankoweKontr extends SqlDbTable implements Cloneable {

    /**
     * The single key column; store builds its existence query from idFlds[0] and passes the whole
     * array to the update and insert SQL builders.
     */
    private String[] idFlds = new String[]{"KBKId"};
    /**
     * Passed as the date-field list to the update and insert SQL builders; it holds no entries.
     */
    private String[] getDateFlds = new String[]{};
    private String tblName = "KontoBankoweKontr";

    /**
     * Shared by all instances; stays false until checkOptionalFields assigns the table-check
     * result, and keeps its old value if that check throws.
     */
    private static boolean locIsExistsTable = false;

    /**
     * Returns the KBKId of the row whose CentrKBKId matches, or null when no row matches; any
     * Throwable is rethrown as an Exception carrying the same message and cause.
     */
    public static Integer checkByCentrId(ISqlDbResource resource, Integer kbkCentrId, boolean freeResource) throws Exception {
        Integer result = null;

        try {
            String sql = "select * from KontoBankoweKontr where CentrKBKId = :dCentrKBKId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dCentrKBKId", kbkCentrId));

            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);

            if (struct != null) {
                result = struct.getFieldIntegerValue("KBKId");
            }
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            // Runs on success and on failure alike, so a true flag always ends with the resource
            // released.
            if (freeResource) {
                resource.release();
            }
        }

        return result;
    }

    /**
     * Returns rows whose Zmiana is at or after typDateAfter, sorted by ascending KBKId; the list
     * is empty, not null, when nothing matches.
     */
    public static ArrayList<Pcm72KontoBankoweKontr> readAllKontoBankoweKontr(final IDateTime typDateAfter, ISqlDbResource resource, boolean freeResource) throws Exception {
        ArrayList<Pcm72KontoBankoweKontr> retList = new ArrayList<Pcm72KontoBankoweKontr>();

        try {
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            String sql = "select * from KontoBankoweKontr"
                    + " WHERE Zmiana>=:dZmiana";

            final String ORDER_BY = " order by KBKId";
            sql += ORDER_BY;

            params.add(TSqlDbNamedFactory.createParam("dZmiana", typDateAfter));
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
            while (iterator.next()) {
                retList.add(new Pcm72KontoBankoweKontr(iterator.getCurrentValue()));
            }
            // Reached only when the loop ends normally; an exception skips this close and goes
            // straight to the finally block.
            iterator.close();
        } finally {
            if (freeResource) {
                resource.release();
            }
        }

        return retList;
    }

    /**
     * Same lookup as checkByCentrId but keyed on the Numer column; null means no row has that
     * value.
     */
    public static Integer checkByNumer(ISqlDbResource resource, String value, boolean freeResource) throws Exception {
        Integer result = null;

        try {
            String sql = "select * from KontoBankoweKontr where Numer = :dNumer";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dNumer", value));

            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);

            if (struct != null) {
                result = struct.getFieldIntegerValue("KBKId");
            }
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (freeResource) {
                resource.release();
            }
        }

        return result;
    }

    /**
     * Clears Domyslne on every other row of the given KontrId and leaves kbkId untouched. For
     * example, KontrId 5 with rows 10 (Domyslne 1), 11 (1) and 12 (0), called with kbkId 11, sets
     * row 10 to 0, keeps 11 at 1 and leaves 12 alone.
     */
    public static void wylaczycDomyslnosc(ISqlDbResource resource, int kontrId, int kbkId, boolean freeResource) throws Exception {
        try {
            String sql = "update KontoBankoweKontr set Domyslne=0"
                    + " where KontrId=:dKontrId and KBKId<>:dKBKId and Domyslne=1";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
            params.add(TSqlDbNamedFactory.createParam("dKBKId", kbkId));
            // An empty string takes the place of the last-added-id query that store passes, since
            // this statement adds no row.
            TSqlDbNamedFactory.write(resource, sql, params, "", false);
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (freeResource) {
                resource.release();
            }
        }
    }

    /**
     * Returns the cached result of checkOptionalFields without touching the database; it is false
     * if that method was never called.
     */
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /**
     * Errors are not propagated: they are printed, and locIsExistsTable keeps its previous value.
     */
    public static void checkOptionalFields(ISqlDbResource resource, boolean freeResource) {

        try {
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("KontoBankoweKontr", resource, freeResource);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (freeResource) {
                resource.release();
            }
        }
    }

    /**
     * Builds an object from the row with the given KBKId, or returns null when there is none.
     */
    public static Pcm72KontoBankoweKontr readById(ISqlDbResource resource, int kbkId, boolean freeResource) throws Exception {
        Pcm72KontoBankoweKontr result = null;

        try {
            String sql = "select * from KontoBankoweKontr where KBKId = :dKBKId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dKBKId", kbkId));

            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);

            if (struct != null) {
                result = new Pcm72KontoBankoweKontr(struct);
            }
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (freeResource) {
                resource.release();
            }
        }

        return result;
    }


    /**
     * Exceptions here are not wrapped, so ESqlDbException and UdrException reach the caller
     * unchanged. The freeResource flag goes to the iterator read instead of a finally block in
     * this method.
     */
    public static ArrayList<Pcm72KontoBankoweKontr> readByKontrId(ISqlDbResource resource, int kontrId, boolean freeResource) throws ESqlDbException, UdrException {
        String sql = "select * from KontoBankoweKontr where KontrId = :dKontrId";

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));

        UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, freeResource);

        ArrayList<Pcm72KontoBankoweKontr> retList = new ArrayList<Pcm72KontoBankoweKontr>();
        try {
            while (iter.next()) {
                retList.add(new Pcm72KontoBankoweKontr(iter.getCurrentValue()));
            }
        } finally {
            // Closing in finally means the iterator is released even when converting a row throws.
            if (iter != null) {
                iter.close();
            }
        }

        return retList;

    }

    /**
     * Starts from an empty struct, so every column gets whatever value updateStructure gives a
     * missing field.
     */
    public Pcm72KontoBankoweKontr() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72KontoBankoweKontr(UdrStruct data) {
        updateStructure(data);
    }

    public void setKBKId(Integer value) {
        setInteger("KBKId", value);
    }

    public Integer getKBKId() {
        return getInteger("KBKId");
    }

    public void setNazwa(String value) {
        setString("Nazwa", value);
    }

    public String getNazwa() {
        return getString("Nazwa");
    }

    public void setNumer(String value) {
        setString("Numer", value);
    }

    public String getNumer() {
        return getString("Numer");
    }

    public void setDomyslne(Integer value) {
        setInteger("Domyslne", value);
    }

    public Integer getDomyslne() {
        return getInteger("Domyslne");
    }

    public void setTyp(Integer value) {
        setInteger("Typ", value);
    }

    public Integer getTyp() {
        return getInteger("Typ");
    }

    public void setKontrId(Integer value) {
        setInteger("KontrId", value);
    }

    public Integer getKontrId() {
        return getInteger("KontrId");
    }

    public void setBankId(Integer value) {
        setInteger("BankId", value);
    }

    public Integer getBankId() {
        return getInteger("BankId");
    }

    public void setWalId(Integer value) {
        setInteger("WalId", value);
    }

    public Integer getWalId() {
        return getInteger("WalId");
    }

    public void setPowKBKId(Integer value) {
        setInteger("PowKBKId", value);
    }

    public Integer getPowKBKId() {
        return getInteger("PowKBKId");
    }

    public void setWykazVat(Integer value) {
        setInteger("WykazVat", value);
    }

    public Integer getWykazVat() {
        return getInteger("WykazVat");
    }

    public void setAktywne(Integer value) {
        setInteger("Aktywne", value);
    }

    public Integer getAktywne() {
        return getInteger("Aktywne");
    }

    public void setCentrKBKId(Integer value) {
        setInteger("CentrKBKId", value);
    }

    public Integer getCentrKBKId() {
        return getInteger("CentrKBKId");
    }

    /**
     * Replaces the elements map instead of merging into it, so values set earlier are dropped.
     * Each column is then copied from data by name.
     */
    private void updateStructure(UdrStruct data) {
        elements = new HashMap<>();

        putInteger("KBKId", data);
        putString("Nazwa", data);
        putString("Numer", data);
        putInteger("Domyslne", data, false);
        putInteger("Typ", data, false);
        putInteger("KontrId", data);
        putInteger("BankId", data);
        putInteger("WalId", data, false);
        putInteger("PowKBKId", data);
        putInteger("WykazVat", data);
        putInteger("Aktywne", data, false);
        putInteger("CentrKBKId", data);

        // A freshly built object is marked as changed, whether it started empty or was loaded from
        // a row.
        super.setChangeFlag();
    }

    /**
     * Zapisuje aktualny stan obiektu do bazy danych. Gdy checkExisting jest
     * ustawione i rekord o danym KBKId już istnieje, wykonywana jest
     * instrukcja update; w pozostałych przypadkach insert (na MS SQL Server
     * poprzedzony włączeniem IDENTITY_INSERT).
     */
    public void store(boolean checkExisting, ISqlDbResource resource, boolean freeResource)
            throws ESqlDbException {
        try {
            // Looks up the row by KBKId first, so an object whose id already exists is updated
            // instead of inserted again.
            if (checkExisting == true) {
                ArrayList params = prepareParams(true, idFlds);
                String sql = "select " + idFlds[0] + " from " + tblName + " where "
                        + idFlds[0] + " = :d" + idFlds[0];
                boolean isInsert = false;
                // isInsert becomes true when the select finds the row, and that true value leads
                // to the update branch below.
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(
                        resource, sql, params, null, false) != null) {
                    isInsert = true;
                }

                if (isInsert == true) {
                    TSqlDbNamedFactory.write(
                            resource, prepareUpdateSql(true, tblName, idFlds, getDateFlds), params, "", false);
                } else {
                    String identityInsert = "";
                    // Other engines get an empty prefix, so only the plain insert runs.
                    if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                        identityInsert = this.prepareIdentityInsert(tblName, idFlds, true);
                    }
                    int id = TSqlDbNamedFactory.write(
                            resource,
                            identityInsert + prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds),
                            (ArrayList) prepareParams(false), resource.getLastAddedIdSql(), false);
                    // Example: if write returns 57 and KBKId is null, KBKId becomes 57. A
                    // caller-set KBKId of 12 stays 12. A return of -1 assigns nothing.
                    if (id != -1 && getKBKId() == null) {
                        setKBKId(id); // przypisz automatycznie nadane id.
                    }
                }
            } else {
                // No lookup is made on this path; the row is always inserted, with the same id
                // write-back as above.
                String identityInsert = "";
                if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                    identityInsert = this.prepareIdentityInsert(tblName, idFlds, true);
                }

                int id = TSqlDbNamedFactory.write(
                        resource,
                        identityInsert + prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds),
                        (ArrayList) prepareParams(false), resource.getLastAddedIdSql(), false);
                if (id != -1 && getKBKId() == null) {
                    setKBKId(id); // przypisz automatycznie nadane id.
                }
            }

            // Reached only if the write did not throw, so a failed store leaves the object marked
            // as changed.
            clearChangeFlag();
        } finally {
            if (freeResource) {
                resource.release();
            }
        }
    }

    /**
     * Makes an empty instance, then lets copyTo fill its elements map from this object's values.
     */
    @Override
    public Object clone() {
        Pcm72KontoBankoweKontr clone = new Pcm72KontoBankoweKontr();
        super.copyTo(clone.elements);
        return clone;
    }

    /**
     * Converts the object back to a UDR structure through toUdr with a false argument.
     */
    public Object asUdr() {
        return super.toUdr(false);
    }

}
