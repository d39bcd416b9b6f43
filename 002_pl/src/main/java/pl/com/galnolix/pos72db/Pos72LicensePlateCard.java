/*
 * Maps one row of the LicensePlateCard table, keyed by CustomerCardId, NumberFormat and
 * CustomerId, onto the column map inherited from SqlDbTable. Constructors load the three columns
 * from a UdrStruct through updateStructure. Typed getters and setters read and write that map, and
 * asUdr and clone turn it back into a struct or a copy. Static methods delete links by customer
 * and number format, and read a customer's links by joining LicensePlate. store inserts the
 * current row, optionally only after checking that the same key is not yet present, and every
 * database method releases the resource at the end only when closeConnect is true.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72LicensePlateCard extends SqlDbTable implements Cloneable {

    /**
     * Empty list passed as the second field list to the insert builder in store.
     */
    private String[] tsFlds = {};
    /**
     * The three key columns: store builds its existence check from idFlds[0], idFlds[1] and
     * idFlds[2], and also passes the whole array to the insert builder.
     */
    private String[] idFlds = {"CustomerCardId", "NumberFormat", "CustomerId"};
    private String tableName = "LicensePlateCard";

    /**
     * weryfikuje identyfikatory
     */
    public static boolean equalsPrimaryKey(Pos72LicensePlateCard lps1, Pos72LicensePlateCard lps2) {
        // Two cards match only when all three key fields are equal. equals is called on the first
        // card's NumberFormat, so it must be set, while a null on the second card just gives
        // false.
        if (lps1.getCustomerId() != lps2.getCustomerId()) {
            return false;
        }

        if (lps1.getCustomerCardId() != lps2.getCustomerCardId()) {
            return false;
        }

        if (!lps1.getNumberFormat().equals(lps2.getNumberFormat())) {
            return false;
        }

        return true;
    }

    public Pos72LicensePlateCard() {
        // Builds the map from an empty struct so the same three columns are registered as for a
        // row loaded from the database.
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72LicensePlateCard(UdrStruct udr) {
        updateStructure(udr);
    }

    public void setCustomerCardId(int CustomerCardId) {
        setInteger("CustomerCardId", CustomerCardId);
    }

    public int getCustomerCardId() {
        return getInteger("CustomerCardId");
    }

    public void setNumberFormat(String NumberFormat) {
        setString("NumberFormat", NumberFormat);
    }

    public String getNumberFormat() {
        return getString("NumberFormat");
    }

    public void setCustomerId(int CustomerId) {
        setInteger("CustomerId", CustomerId);
    }

    public int getCustomerId() {
        return getInteger("CustomerId");
    }

    public UdrStruct asUdr() {
        // Builds a fresh struct from the current getter values, with the columns added in the
        // order CustomerCardId, NumberFormat, CustomerId.
        TBasicUdrStruct udr = new TBasicUdrStruct();
        udr.addIntegerValue("CustomerCardId", getCustomerCardId());
        udr.addStringValue("NumberFormat", getNumberFormat());
        udr.addIntegerValue("CustomerId", getCustomerId());
        return udr;
    }

    private void updateStructure(UdrStruct udr) {
        // Replaces any previous map so a struct missing a column does not leave a stale value from
        // an earlier load.
        elements = new HashMap<>();
        putInteger("CustomerCardId", udr);
        putString("NumberFormat", udr);
        putInteger("CustomerId", udr);
        // Marks the object changed right after loading; store clears the flag only after its write
        // succeeds.
        setChangeFlag();
    }

    /**
     * Funkcja usuwa z bazy dane powiązanie między identyfikatorem w bonusie a
     * numerem rejestracyjnym.
     */
    public static void deleteLicensePlateCard(ISqlDbResource posQueryDb, int customerId, String numberFormat, int nipCardId, boolean closeConnect) throws ESqlDbException {
        // Removes the row for one exact key; the nipCardId argument is bound to CustomerCardId.
        String query = "DELETE FROM LicensePlateCard"
                + " WHERE CustomerId = :dCustomerId"
                + " AND CustomerCardId = :dCustomerCardId"
                + " AND NumberFormat = :dNumberFormat";

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dCustomerId", customerId));
        params.add(TSqlDbNamedFactory.createParam("dNumberFormat", numberFormat));
        params.add(TSqlDbNamedFactory.createParam("dCustomerCardId", nipCardId));

        TSqlDbNamedFactory.write(posQueryDb, query, params, "", closeConnect);
    }

    /**
     * Funkcja usuwa z bazy dane powiązanie między identyfikatorem w bonusie a
     * numerem rejestracyjnym.
     */
    public static void deleteLicensePlateCard(ISqlDbResource posQueryDb, int customerId, String numberFormat, boolean closeConnect) throws ESqlDbException {
        // Without the card id condition this overload removes every card linked to the given
        // customer and number format, e.g. cards 3 and 8 linked to the same plate are both
        // deleted.
        String query = "DELETE FROM LicensePlateCard"
                + " WHERE CustomerId = :dCustomerId"
                + " AND NumberFormat = :dNumberFormat";

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dCustomerId", customerId));
        params.add(TSqlDbNamedFactory.createParam("dNumberFormat", numberFormat));

        TSqlDbNamedFactory.write(posQueryDb, query, params, "", closeConnect);
    }

    /**
     * Funkcja zwraca listę powiązań numerów rejestracyjnych z identyfikatorami
     * dla podanego klienta.
     */
    public static ArrayList<Pos72LicensePlateCard> readLicencePlateCustomer(ISqlDbResource db, int customerId, boolean closeConnect)
            throws ESqlDbException, UdrException {

        // Joins on CustomerId and NumberFormat so only cards whose plate exists in LicensePlate
        // are returned. The select list takes only LicensePlateCard columns, so each row fits the
        // constructor.
        String query = "SELECT LicensePlateCard.* FROM LicensePlateCard JOIN LicensePlate "
                + " ON (LicensePlateCard.CustomerId = LicensePlate.CustomerId "
                + "AND LicensePlateCard.NumberFormat = LicensePlate.NumberFormat ) ";
        query += " WHERE LicensePlate.CustomerId = :dCustomerId"
                + " AND LicensePlate.PlateType = :dPlateType ";

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dCustomerId", customerId));
        // Plate type is fixed at 1, so the customer's plates of any other type are excluded.
        params.add(TSqlDbNamedFactory.createParam("dPlateType", 1));

        // The read is told not to release the connection so the iterator can still fetch rows;
        // release happens in the finally block after the iterator is closed.
        UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(db, query, params, null, false);
        ArrayList<Pos72LicensePlateCard> list = new ArrayList<Pos72LicensePlateCard>();
        try {
            while (result.next()) {
                // Each row becomes its own object; an empty result yields an empty list rather
                // than null.
                Pos72LicensePlateCard lic = new Pos72LicensePlateCard(result.getCurrentValue());
                list.add(lic);
            }
        } finally {
            if (result != null) {
                result.close();
            }
            if (closeConnect) {
                db.release();
            }
        }
        return list;
    }

    public void store(boolean withLps, ISqlDbResource db, boolean closeConnect) throws ESqlDbException {
        try {
            // With withLps the insert is skipped when a row with the same three key values already
            // exists, so storing one link twice adds no second row; without it the insert always
            // runs.
            if (withLps) {
                ArrayList params = prepareParams(true);
                // wstawiamy tylko gdy rekordu jeszcze nie ma
                String query2 = "select " + idFlds[0] + " from " + tableName
                        + " where " + idFlds[0] + " = :d" + idFlds[0]
                        + " and " + idFlds[1] + " = :d" + idFlds[1]
                        + " and " + idFlds[2] + " = :d" + idFlds[2];
                // Passing false keeps the connection open between the lookup and the insert.
                UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, query2, params, null, false);
                boolean rekordExist = udr != null;

                if (!rekordExist) {
                    String query3 = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
                    // Parameters are rebuilt with false for the insert, after the lookup used
                    // true.
                    params = prepareParams(false);
                    TSqlDbNamedFactory.write(db, query3, params, "", false);
                }
            } else {
                String query = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
                ArrayList params = prepareParams(false);
                TSqlDbNamedFactory.write(db, query, params, "", false);
            }

            // Reached only when no exception was thrown, so a failed write leaves the change flag
            // set.
            clearChangeFlag();
        } finally {
            if (closeConnect) {
                db.release();
            }
        }
    }

    @Override
    public Object clone() {
        // The no-argument constructor builds an empty map first, which copyTo then fills from this
        // object's elements.
        Pos72LicensePlateCard obj = new Pos72LicensePlateCard();
        super.copyTo(obj.elements);
        return obj;
    }
}
