/*
 * Stores and reads product description text in the ProductDescription table, where each ProductId
 * and DescType pair holds its text as rows of at most 255 characters numbered by Ordinal. write
 * deletes the old rows and inserts the new pieces, optionally inside its own transaction. read and
 * readTab join the pieces back in Ordinal order; readTab handles several DescType values in one
 * query. readProductFleetCode looks up one key=value pair in the DescType 1 text, and the
 * discount-range helpers encode and decode a "prefix:low-high" string with two decimals.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibProductDescription {

    /**
     * Joins every Description row for the product and type in Ordinal order, and returns an empty
     * string when no rows exist. releaseResource is handed unchanged to the iterator factory.
     */
    public static String read( ISqlDbResource resource,  int productId,  int descType, boolean releaseResource)
            throws ESqlDbException,UdrException  {

        ArrayList namedParams = new ArrayList<>();
        namedParams.add(TSqlDbNamedFactory.createParam("dProductId",   productId));
        namedParams.add(TSqlDbNamedFactory.createParam("dDescType",   descType));
        String parTab = "";

        UdrClosableIterator it =
                TSqlDbNamedFactory.readIteratorWithRowConv(resource, readSql(), namedParams,null,releaseResource);
        while (it.next()) {
            parTab = parTab + it.getCurrentValue().getFieldStringValue("Description" );
        }
        it.close();

        return parTab;
    }

    /**
     * Returns one map entry per DescType that has rows, keyed by the type as a decimal string;
     * requested types with no rows get no key. Rows arrive ordered by DescType then Ordinal, so a
     * change of DescType closes the previous group. For types 1 and 3, where type 1 has pieces
     * "ab" and "cd" and type 3 has "x", the result is {"1"="abcd", "3"="x"}.
     */
    static public HashMap<String,String> readTab(ISqlDbResource resource,  int idProduct,  int[] typyOpisu, boolean releaseResource)
        throws ESqlDbException,UdrException {

        HashMap<String,String> mapa = new HashMap<>();

        ArrayList namedParams = new ArrayList<>();

        namedParams.add(TSqlDbNamedFactory.createParam("dProductId", idProduct));
        // The names dDescType0 to dDescType(n-1) must match the placeholders that readSqlTab
        // builds for the same count.
        for (int i=0; i<typyOpisu.length; i++)
            namedParams.add(TSqlDbNamedFactory.createParam("dDescType" + i, typyOpisu[i]));

        String opis = "";
        // -1 marks that no group has started yet, so the first row opens a group without storing
        // anything.
        int typOpisu = -1;
        UdrClosableIterator it =
                TSqlDbNamedFactory.readIteratorWithRowConv(resource, readSqlTab(typyOpisu.length), namedParams,null,releaseResource);
        while (it.next()) {
            if(typOpisu != it.getCurrentValue().getFieldIntegerValue("DescType")){
                if(typOpisu != -1)
                    mapa.put(Integer.toString(typOpisu), opis);
                typOpisu = it.getCurrentValue().getFieldIntegerValue("DescType");
                opis = "";
            }
            opis = opis + it.getCurrentValue().getFieldStringValue("Description" );
        }
        it.close();
        // The last group is never closed inside the loop, so it is stored here; with no rows
        // nothing is stored.
        if(typOpisu != -1)
            mapa.put(Integer.toString(typOpisu), opis);

        return mapa;
    }

    /**
     * Replaces the description by deleting all its rows and inserting text in 255-character pieces
     * with Ordinal 0, 1, 2 and so on; a 600-character text becomes pieces of 255, 255 and 90. An
     * empty text leaves no rows, so read then returns "". When podTransakcja is false the method
     * starts, commits and, on failure, rolls back its own transaction; when it is true the caller
     * owns the transaction. text must not be null.
     */
    public static void write( ISqlDbResource resource,  int productId,  int descType, String text, boolean podTransakcja, boolean releaseResource)
            throws ESqlDbException {


        int ordinal=0;

        try {

            if (!podTransakcja)
                locStartTransaction(resource);

            // The delete and the inserts pass false, so the resource stays held for the whole
            // sequence and is released only in the finally block.
            deleteParam(resource, productId, descType, false);

            while (text.length() > 0) {
                String line;
                if (text.length() > 255) {
                    line = text.substring(0, 255);
                    text = text.substring(255);
                } else {
                    line = text.substring(0);
                    text = "";
                }

                ArrayList namedParams = new ArrayList<>();
                namedParams.add(TSqlDbNamedFactory.createParam("dProductId",   productId));
                namedParams.add(TSqlDbNamedFactory.createParam("dDescType",   descType));
                namedParams.add(TSqlDbNamedFactory.createParam("dOrdinal",   ordinal));
                namedParams.add(TSqlDbNamedFactory.createParam("dDescription",   line));
                TSqlDbNamedFactory.write(resource, insertSql(), namedParams, "", false);
                ordinal++;

            }

            // Commit failures are passed on as SqlDbNoneTransactionException, so they reach the
            // caller after a rollback.
            if (!podTransakcja) {
                try {
                    resource.commitTransaction();
                } catch (SQLException exc) {
                    throw new SqlDbNoneTransactionException(exc.getMessage(), exc);
                } catch (SqlDbOutOfResourcesException exc) {
                    throw new SqlDbNoneTransactionException(exc.getMessage(), exc);
                }
            }
        } catch (SqlDbNoneTransactionException e) {
            // Only a transaction this method started is rolled back; both failure kinds are then
            // wrapped with the same message.
            if (!podTransakcja)
                locRollbackTransaction(resource);
            throw new ESqlDbException("Zapis parametru do tabeli konfiguracji", e);
        } catch (ESqlDbException e) {
            if (!podTransakcja)
                locRollbackTransaction(resource);
            throw new ESqlDbException("Zapis parametru do tabeli konfiguracji", e);
        } finally {

            // Runs after success or after any rollback, so the resource is released last.
            if(releaseResource)
                resource.release();
        }

    }

    private static void deleteParam(ISqlDbResource resource, int productId, int descType, boolean releaseResource) throws ESqlDbException {


        ArrayList namedParams = new ArrayList<>();
        namedParams.add(TSqlDbNamedFactory.createParam("dProductId",   productId));
        namedParams.add(TSqlDbNamedFactory.createParam("dDescType",   descType));
        TSqlDbNamedFactory.write(resource, deleteSql(), namedParams, "", releaseResource);


    }



    private static String deleteSql() {

        return "delete from ProductDescription where ProductId = :dProductId and DescType = :dDescType";

    }



    private static String insertSql() {

        return "insert into ProductDescription (ProductId, DescType, Ordinal, Description) values (:dProductId, :dDescType, :dOrdinal, :dDescription)";


    }

    private static String readSql() {

        return "select Description from ProductDescription " +
                "where ProductId = :dProductId and DescType = :dDescType " +
                "order by Ordinal";

    }

    private static String readSqlTab(int count){

        String select = "select DescType, Description from ProductDescription " +
                        "where ProductId = :dProductId and DescType in (";

        for( int i=0; i<count; i++)
        {
            if(i > 0)
                select = select + ",";
            select = select + ":dDescType" + i;
        }

        select = select + ") order by DescType, Ordinal";

        return select;
    }

    /**
     * Turns an out-of-resources failure on start into SqlDbNoneTransactionException, which write
     * catches in order to roll back.
     */
    private static void locStartTransaction(ISqlDbResource resource)
            throws SqlDbNoneTransactionException {
        try {
            resource.startTransaction();
        } catch (SqlDbOutOfResourcesException e) {
            throw new SqlDbNoneTransactionException(e.getMessage(),e);
        }
    }

    private static void locCommitTransaction(ISqlDbResource resource) {
        try {
            resource.commitTransaction();
        } catch (SQLException exc) {
            exc.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rollback failures are printed, not thrown, so the exception that caused the rollback is the
     * one passed on.
     */
    private static void locRollbackTransaction(ISqlDbResource resource) {
        try {
            resource.rollbackTransaction();
        } catch (SQLException exc) {
            exc.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the DescType 1 text, passing true for releaseResource. It splits the text into pairs
     * on ";" and each pair on "=" with TTools.strSplit, then returns the trimmed value of the
     * first pair whose trimmed key equals sPlytkowy, ignoring case. It returns "" when the text is
     * empty, when no key matches, or when the matching pair has no value part. With text "A=10; b
     * = 20" and sPlytkowy "B", the result is "20".
     */
    public static String readProductFleetCode(ISqlDbResource resource,  int productId, String sPlytkowy, boolean podTransakcja)
            throws ESqlDbException,UdrException  {

        String result;
        String opis = read(resource, productId, 1, true);

        if  (opis.length()== 0)
            return "";

        String[] parTab = TTools.strSplit(opis,";");

        for( String sPar : parTab){

            String sLiczba, sWysokosc;
            String[] parFasetki = TTools.strSplit(sPar,"=");

            if(parFasetki.length > 0 )
                sLiczba = parFasetki[0].trim();
            else
                sLiczba = "";

            if(     sLiczba.compareToIgnoreCase(sPlytkowy) == 0 && parFasetki.length > 1){

                sWysokosc = parFasetki[1].trim();
                result = sWysokosc;
                return result;
            }

        }

        return "";
    }

    /**
     * Decodes only the part before the first "|". That part must split on ":" into exactly two
     * parts, and the second part must split on "-" into exactly two numbers. "1:5-10|x" gives [5,
     * 10]. Anything else gives an empty array, including an empty string or "1:-5-10", which
     * splits into three parts. The part before ":" is not read.
     */
    static public BigDecimal[] odkodujWidelkiRabatowe(String parametr){

        BigDecimal[] widelki = new BigDecimal[0];
        String[] tmp1 = parametr.split("[|]");
        if(tmp1.length > 0){
            String[] tmp2 = tmp1[0].split("[:]");
            if(tmp2.length == 2){
                String[] tmp3 = tmp2[1].split("[-]");
                if(tmp3.length == 2){
                    widelki = new BigDecimal[2];
                    widelki[0] = TNumbersFactory.createNumber(tmp3[0]).asBigDecimal();
                    widelki[1] = TNumbersFactory.createNumber(tmp3[1]).asBigDecimal();
                }
            }
        }

        return widelki;
    }

    /**
     * Writes the range with the fixed prefix 1, giving for example "1:5.00-10.00", the shape
     * odkodujWidelkiRabatowe reads back. widelki needs at least two elements.
     */
    static public String zakodujWidelkiRabatowe( INumber[] widelki ) {

        return String.format("%s:%s-%s",
                "1",
                widelki[0].toStringFormatted("0.00"),
                widelki[1].toStringFormatted("0.00"));
    }

    /**
     * Works like the other overload but uses sposob as the prefix, which odkodujWidelkiRabatowe
     * ignores when decoding.
     */
    static public String zakodujWidelkiRabatowe( int sposob, INumber[] widelki ) {

        return String.format("%d:%s-%s",
                      sposob,
                      widelki[0].toStringFormatted("0.00"),
                      widelki[1].toStringFormatted("0.00"));
    }
}
