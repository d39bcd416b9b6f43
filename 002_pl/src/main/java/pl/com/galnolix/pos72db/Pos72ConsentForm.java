/*
 * Maps one row of the ConsentForm table, keyed by person type and consent, onto the SqlDbTable
 * element map, with integer Ordinal and Required fields. An instance is built empty or from a
 * UdrStruct read from the database. updateStructure rebuilds the element map and marks the object
 * changed, and insert or update write it through TSqlDbNamedFactory and then clear that flag.
 * Static methods delete a row by its key and load lists of rows, either for a set of person types
 * or for the person types linked to one customer through CustomerPersonType.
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

public class Pos72ConsentForm extends SqlDbTable implements Cloneable {

    // Tablica pól kluczy
    private static String[] idFlds = new String[] {
        "PersonTypeId",
        "ConsentID"
    };

    /**
     * Passed to prepareInsertSqlSkipIdentityFields by insert; it is empty here, while the status
     * table lists LastUpdate in the same place.
     */
    private static String[] getdatetab = new String[] {
    };

    // Nazwa tabeli
    private static String tblName = "ConsentForm";

    /**
     * Compares only the two key values; two objects with the same person type and consent match
     * even when Ordinal or Required differ.
     */
    public static boolean equalsPrimaryKey( Pos72ConsentForm o1, Pos72ConsentForm o2) {
        if (o1.getPersonTypeId() != o2.getPersonTypeId())
            return false;
        if (o1.getConsentId() != o2.getConsentId())
            return false;
        return true;
    }

    /**
     * Compares only the non-key values Ordinal and Required, so it is usually paired with
     * equalsPrimaryKey to tell a changed row from an unchanged one.
     */
    public static boolean equalsOthersField( Pos72ConsentForm o1, Pos72ConsentForm o2) {
        if (o1.getOrdinal() != o2.getOrdinal())
            return false;
        if (o1.getRequired() != o2.getRequired())
            return false;
        return true;
    }

    /**
     * Tworzy pusta zmienna typu <a>Pos72ConsentForm</a><br>
     */
    public Pos72ConsentForm() {
        super();
        // An empty struct is used so that updateStructure can run the same way as for a struct
        // read from the database.
        UdrStruct udrStruct = new TBasicUdrStruct();
        this.updateStructure(udrStruct);
    }

    /**
     * Tworzy zmienna <a>Pos72ConsentForm</a>
     * na podstawie wskazanej struktury
     * @param udrStruct
     */
    public Pos72ConsentForm(UdrStruct udrStruct) {
        super();
        this.updateStructure(udrStruct);
    }

    public void setPersonTypeId(Integer value) {
        setInteger("PersonTypeId", value);
    }
    public int getPersonTypeId() {
        return getInteger("PersonTypeId");
    }

    public void setConsentId(Integer value) {
        setInteger("ConsentId", value);
    }
    public int getConsentId() {
        return getInteger("ConsentId");
    }

    public void setOrdinal(Integer value) {
        setInteger("Ordinal", value);
    }
    public int getOrdinal() {
        return getInteger("Ordinal");
    }

    public void setRequired(Integer value) {
        setInteger("Required", value);
    }
    public int getRequired() {
        return getInteger("Required");
    }


    /**
     * Replaces the whole element map before copying, so no field from an earlier structure
     * survives; setChangeFlag then marks the fresh object as changed until insert or update clears
     * it.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();

        super.putInteger("PersonTypeId", struct, false);
        super.putInteger("ConsentId", struct, false);
        super.putInteger("ordinal", struct, false);
        super.putInteger("Required", struct);

        super.setChangeFlag();
    }

    /**
     * Zwraca obiekt w formacie Udr.
     */
    public UdrStruct asUdr() {
        return super.toUdr(false);
    }

    /**
     * Deletes at most the single row matching both key columns; the values go in as named
     * parameters, not as text in the SQL.
     */
    public static void remove(ISqlDbResource sr, int PersonTypeId, int ConsentID) throws ESqlDbException {
        String sql = "DELETE from "+ tblName +" " +
                     "where PersonTypeId = :dPersonTypeId AND "+
                     "ConsentId = :dConsentId ";
        ArrayList<Object> pList =  TSqlDbNamedFactory.createEmptyParamList();
        pList.add(TSqlDbNamedFactory.createParam("dPersonTypeId",PersonTypeId));
        pList.add(TSqlDbNamedFactory.createParam("dConsentId",ConsentID));
        TSqlDbNamedFactory.write(sr, sql, pList, "", false);
    }
    
    /**
     * Loads the rows whose PersonTypeId is in the given array, each wrapped as a new object, in
     * the order the query returns them.
     */
    public static ArrayList<Pos72ConsentForm> wczytaj(ISqlDbResource sr,int[] PersonTypeId) throws ESqlDbException,UdrException {
        ArrayList<Pos72ConsentForm> result = new ArrayList<Pos72ConsentForm>();
        String warunki = "";
        // An empty array adds no WHERE clause, so the whole table is read.
        if (PersonTypeId.length>0) {
            for (int pt : PersonTypeId) {
                warunki = warunki + String.valueOf(pt) + ",";
            }
            // The substring drops the trailing comma; for {3, 7} the clause becomes " WHERE
            // PersonTypeId IN (3,7) ".
            warunki = " WHERE PersonTypeId IN (" + warunki.substring(0,warunki.length()-1) + ") ";
        }
        String sql = "select * from "+ tblName +warunki;
        UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(sr, sql, 
                TSqlDbNamedFactory.createEmptyParamList(), null,false);
        while (iter.next()) {
            UdrStruct udr = iter.getCurrentValue();
            result.add(new Pos72ConsentForm(udr));
        }
        iter.close();
        return result;
    }

    /**
     * Returns the form rows of one consent for every person type linked to the customer, one
     * object per matching join row; the status row converter counts how many of them are required.
     */
    public static ArrayList<Pos72ConsentForm> wczytaj(ISqlDbResource sr,int dCustomerId,int dConsentID) throws ESqlDbException,UdrException {
        ArrayList<Pos72ConsentForm> result = new ArrayList<Pos72ConsentForm>();
        String sql =
              "SELECT ConsentForm.* " +
              "    FROM ConsentForm " +
              "    JOIN CustomerPersonType ON (CustomerPersonType.PersonTypeId = ConsentForm.PersonTypeId) " +
              "    WHERE CustomerPersonType.CustomerId =:dCustomerId AND ConsentForm.ConsentId =:dConsentId";
        ArrayList<Object> pList = TSqlDbNamedFactory.createEmptyParamList();
        pList.add(TSqlDbNamedFactory.createParam("dCustomerId",dCustomerId));
        pList.add(TSqlDbNamedFactory.createParam("dConsentId",dConsentID));
        UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(sr, sql, pList, null,false);
        while (iter.next()) {
            UdrStruct udr = iter.getCurrentValue();
            result.add(new Pos72ConsentForm(udr));
        }
        iter.close();
        return result;
    }

    /**
     * Builds parameters and an UPDATE keyed on idFlds, writes it, then clears the change flag; if
     * the write throws, the flag stays set.
     */
    public void update(ISqlDbResource sr) throws ESqlDbException {
        ArrayList<Object> par = this.prepareParams(true);
        String sql = this.prepareUpdateSql(true, tblName, idFlds, new String[0]);
        TSqlDbNamedFactory.write(sr, sql, par, "",false);
        clearChangeFlag();
    }

    /**
     * Builds the INSERT from the current elements and writes it; the change flag is cleared only
     * after a successful write.
     */
    public void insert(ISqlDbResource sr) throws ESqlDbException {
        String sql = this.prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
        ArrayList<Object> par = this.prepareParams(false);
        TSqlDbNamedFactory.write(sr, sql, par, "",false);
        clearChangeFlag();
    }

    /**
     * Starts from an empty instance and lets copyTo fill its element map from this object's
     * elements.
     */
    public Object clone() {
        Pos72ConsentForm cloned = new Pos72ConsentForm();
        super.copyTo(cloned.elements);
        return cloned;
    }
}
