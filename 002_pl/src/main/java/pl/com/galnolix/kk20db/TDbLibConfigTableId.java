/*
 * Reads and writes named configuration parameters in a table whose name the caller passes in. Rows
 * are keyed by ParamGroup, ParamName, Ordinal and an id column whose name the caller also passes.
 * Long values are stored as 255-character chunks numbered by Ordinal. On reading, the query orders
 * chunks by Ordinal, and TGroupParamsVerticalConverter joins consecutive rows with the same name
 * into one value, while TConfigListUdrRowConverter maps raw rows into a fixed six-field layout for
 * bulk list reads. Writes replace a parameter by deleting its rows before inserting new chunks,
 * optionally inside a transaction run through the loc* helpers. Many methods take a flag that
 * decides whether the shared ISqlDbResource is released when they finish.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa implementuje dostęp do tabeli przechowującej parametry
 *
 */
public class TDbLibConfigTableId {

    /**
     * Selects rows changed after the bound LastUpdate time and leaves out groups whose first three
     * characters are underscores. The table name is spliced into the SQL text, so it must be a
     * valid identifier; values are bound as named parameters.
     */
    private static String getSelectConfigsWithLastUpdate(String sSystemTabela) {
        String l_szQry = "SELECT * FROM " + sSystemTabela + " WHERE LastUpdate > :LastUpdate AND SUBSTRING(ParamGroup,1,3)!='___' ";
        return l_szQry;
    }

    /**
     * Ordering by group, name and Ordinal keeps each parameter's chunks next to each other and in
     * the order they were written.
     */
    private static String getSelectAllConfigs(String sSystemTabela) {
        String l_szQry = "SELECT * FROM " + sSystemTabela + " ORDER BY ParamGroup,ParamName,Ordinal";
        return l_szQry;

    }

    /**
     * The id column name serves both as the column and as the parameter name, so callers must bind
     * a parameter with exactly that name.
     */
    private static String getselectAllConfigsFromId(String sSystemTabela, String sTabelaIdName) {
        String l_szQry = "SELECT * FROM " + sSystemTabela + " WHERE " + sTabelaIdName + "=:" + sTabelaIdName;
        return l_szQry;
    }

    /**
     * ORDER BY Ordinal puts one parameter's 255-character chunks back in the order paramWrite
     * stored them, which the vertical converter relies on when it concatenates them.
     */
    private static String selectParam(String sSystemTabela, String sTabelaIdName) {
        String l_szQry = "SELECT * FROM " + sSystemTabela + " WHERE ParamGroup = :ParamGroup  AND ParamName=:ParamName AND " + sTabelaIdName + "=:" + sTabelaIdName + " ORDER BY Ordinal";
        return l_szQry;
    }

    /**
     * Orders by name, then Ordinal, so rows of one parameter arrive one after another; the
     * vertical converter starts a new output record whenever ParamName changes.
     */
    private static String selectParamGroupQuery(String sSystemTabela, String sTabelaIdName) {
        String l_szQry = "SELECT * FROM " + sSystemTabela + " WHERE ParamGroup= :ParamGroup AND " + sTabelaIdName + "=:" + sTabelaIdName + " ORDER BY ParamGroup,ParamName,Ordinal";
        return l_szQry;
    }

    /**
     * LastUpdate is not bound but set by the database's getDate() at insert time, so rows written
     * here are picked up later by the LastUpdate filter of getSelectConfigsWithLastUpdate.
     */
    private static String insertNewParamQuery(String sSystemTabela, String sTabelaIdName) {
        String l_szQry = "INSERT INTO " + sSystemTabela + "(" + sTabelaIdName + ",ParamGroup, ParamName, Ordinal, ParamValue, LastUpdate) VALUES(:" + sTabelaIdName + ",:ParamGroup,:ParamName,:Ordinal,:ParamValue,getDate())";
        return l_szQry;
    }

    /**
     * Removes every chunk of one parameter regardless of Ordinal, so a rewrite with fewer chunks
     * leaves no leftover rows from the longer old value.
     */
    private static String deleteParamQuery(String sSystemTabela, String sTabelaIdName) {
        String l_szQry = "DELETE FROM " + sSystemTabela + " WHERE ParamGroup= :ParamGroup AND ParamName= :ParamName AND " + sTabelaIdName + "=:" + sTabelaIdName;
        return l_szQry;
    }

    /**
     * Uses LIKE on ParamName so a caller-supplied pattern, such as a prefix followed by %, can
     * match several names at once.
     */
    private static String deleteParamByMaskQuery(String sSystemTabela, String sTabelaIdName) {
        String l_szQry = "DELETE FROM " + sSystemTabela + " WHERE ParamGroup= :ParamGroup AND ParamName like :ParamName AND " + sTabelaIdName + "=:" + sTabelaIdName;
        return l_szQry;
    }

    /**
     * Returns an iterator with one record per parameter name in the group, each holding the joined
     * value. The true flag is handed to readIteratorWithVertConv, and the caller must close the
     * iterator.
     */
    static UdrClosableIterator readParamGroup(
            ISqlDbResource rsc,
            String sSystemTabela, String sTabelaIdName, String paramGroup, UdrIdentifier idName, IUdrIdFactory iUdrIdFactory)
            throws
            ESqlDbException,
            UdrException {

        ArrayList sqlDbParamList_ = new ArrayList<>();
        sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
        // getIntFromId turns the identifier into the integer stored in the id column; every method
        // here that filters on that column binds it this way.
        sqlDbParamList_.add(TSqlDbNamedFactory.createParam(sTabelaIdName, iUdrIdFactory.getIntFromId(idName)));
        return TSqlDbNamedFactory.readIteratorWithVertConv(rsc, selectParamGroupQuery(sSystemTabela, sTabelaIdName), sqlDbParamList_, new TGroupParamsVerticalConverter(), true);
    }

    /**
     * metoda sczytuje ze slownika parametr o wybranej nazwie i grupie;
     * rzuca ESqlDbException gdy parametru nie ma w tabeli
     *
     */
    public static String readParam(
            ISqlDbResource rsc,
            String sSystemTabela, String sTabelaIdName, String paramGroup, String paramName, UdrIdentifier idName, IUdrIdFactory iUdrIdFactory, boolean bConnectionRelease)
            throws
            ESqlDbException,
            UdrException {

        try {
            ArrayList sqlDbParamList_ = new ArrayList<>();
            sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
            sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamName", paramName));
            sqlDbParamList_.add(TSqlDbNamedFactory.createParam(sTabelaIdName, iUdrIdFactory.getIntFromId(idName)));
            // The vertical converter merges all chunks of the parameter into a single record, so
            // one next() is enough to get the whole value.
            UdrClosableIterator rowIter_ = TSqlDbNamedFactory.readIteratorWithVertConv(rsc, selectParam(sSystemTabela, sTabelaIdName), sqlDbParamList_, new TGroupParamsVerticalConverter(), bConnectionRelease);

            String result = null;
            if (rowIter_.next()) {
                UdrStruct struct_ = rowIter_.getCurrentValue();
                result = struct_.getFieldStringValue("value");
            }
            // The iterator is closed before the missing-value check, so the exception path below
            // does not leave it open.
            rowIter_.close();
            // A missing row leaves result null, and this turns into an ESqlDbException naming the
            // table, group and name, so callers never receive null.
            if (result == null) {
                throw new ESqlDbException("W tabeli " + sSystemTabela + " nie znaleziono parametru " + paramGroup + ":" + paramName);
            }
            return result;
        } finally {
            // When the flag is set, the resource is released here on success and failure alike;
            // the same flag is also passed to readIteratorWithVertConv.
            if (bConnectionRelease) {
                rsc.release();
            }
        }
    }

    /**
     * Metoda zapisuje parametr, dzielac wartosc na czesci po 255 znakow
     *
     * @throws ESqlDbException
     * @throws UdrException
     */
    static void paramWrite(ISqlDbResource rsc, String sSystemTabela, String sTabelaIdName, String paramGroup, String paramName, String paramValue, UdrIdentifier lId, IUdrIdFactory iUdrIdFactory)
            throws
            ESqlDbException,
            UdrException {

        // Ordinal numbers the chunks from 0. For a 600-character value, the loop writes characters
        // 0–254 at ordinal 0, 255–509 at ordinal 1 and the last 90 at ordinal 2.
        int ordinal = 0;
        // Old rows are deleted first with release false, so the resource stays usable for the
        // inserts. No transaction is started here, so the caller decides whether delete and
        // inserts are atomic.
        deleteParam(rsc, sSystemTabela, sTabelaIdName, paramGroup, paramName, lId, iUdrIdFactory, false);

        // An empty value inserts nothing and leaves the parameter with no rows after the delete,
        // so readParam would then throw. A null value throws NullPointerException on length().
        while (paramValue.length() > 0) {

            String p_str;

            if (paramValue.length() > 255) {
                p_str = paramValue.substring(0, 255);
                paramValue = paramValue.substring(255);
            } else {
                p_str = paramValue.substring(0);
                paramValue = "";
            }

            ArrayList sqlDbParamList_ = new ArrayList<>();
            sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
            sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamName", paramName));
            sqlDbParamList_.add(TSqlDbNamedFactory.createParam("Ordinal", ordinal));
            sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamValue", p_str));
            sqlDbParamList_.add(TSqlDbNamedFactory.createParam(sTabelaIdName, iUdrIdFactory.getIntFromId(lId)));
            // release false keeps the resource open for the next chunk; this method never releases
            // it.
            TSqlDbNamedFactory.write(rsc, insertNewParamQuery(sSystemTabela, sTabelaIdName), sqlDbParamList_, "", false);
            ordinal++;
        }
    }

    /**
     * Delegates with startTrans true, so the delete and all inserts run in one transaction that is
     * started and ended inside the call.
     */
    static public void paramWriteSaveMethod(ISqlDbResource rsc, String sSystemTabela, String sTabelaIdNAme, String paramGroup, String paramName, String paramValue, UdrIdentifier lId, IUdrIdFactory iUdrIdFactory, boolean bConnectionRelease)
            throws
            ESqlDbException,
            UdrException,
            EDbNoneTransactionException {

        paramWriteSaveMethod(rsc, sSystemTabela, sTabelaIdNAme, paramGroup, paramName, paramValue, lId, iUdrIdFactory, bConnectionRelease, true);
    }

    /**
     * Metoda zapisuje parametr, dzielac wartosc na czesci po 255 znakow;
     * opcjonalnie w osobnej transakcji
     *
     * @param startTrans
     * @throws ESqlDbException
     * @throws UdrException
     */
    static public void paramWriteSaveMethod(ISqlDbResource rsc, String sSystemTabela, String sTabelaIdName, String paramGroup, String paramName, String paramValue, UdrIdentifier lId, IUdrIdFactory iUdrIdFactory, boolean release, boolean startTrans)
            throws
            ESqlDbException,
            UdrException,
            EDbNoneTransactionException {

        try {

            int ordinal = 0;

            // When startTrans is false, the caller owns any transaction, and nothing is committed
            // or rolled back here.
            if (startTrans) {
                locStartTransaction(rsc);
            }

            // Deleting inside the same transaction means a failure during the inserts rolls back
            // to the old value instead of leaving the parameter half written.
            deleteParam(rsc, sSystemTabela, sTabelaIdName, paramGroup, paramName, lId, iUdrIdFactory, false);

            // Uses the same 255-character chunking as paramWrite. Readers only concatenate in
            // Ordinal order, so both loops must split the same way.
            while (paramValue.length() > 0) {

                String p_str;

                if (paramValue.length() > 255) {

                    p_str = paramValue.substring(0, 255);
                    paramValue = paramValue.substring(255);

                } else {

                    p_str = paramValue.substring(0);
                    paramValue = "";

                }
                ArrayList sqlDbParamList_ = new ArrayList<>();
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamName", paramName));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("Ordinal", ordinal));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamValue", p_str));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam(sTabelaIdName, iUdrIdFactory.getIntFromId(lId)));
                TSqlDbNamedFactory.write(rsc, insertNewParamQuery(sSystemTabela, sTabelaIdName), sqlDbParamList_, "", false);
                ordinal++;
            }

            // Commit failures are rethrown by locCommitTransaction as an unchecked exception.
            if (startTrans) {
                locCommitTransaction(rsc);
            }

        } catch (ESqlDbException e) {

            // Each checked failure rolls back only if this method started the transaction, then
            // rethrows the original exception. Rollback errors are printed by
            // locRollbackTransaction and do not replace it.
            if (startTrans) {
                locRollbackTransaction(rsc);
            }

            throw e;

        } catch (UdrException e) {

            if (startTrans) {
                locRollbackTransaction(rsc);
            }

            throw e;

        } catch (EDbNoneTransactionException e) {

            if (startTrans) {
                locRollbackTransaction(rsc);
            }

            throw e;

        } finally {

            // Release runs last, after the commit or rollback has been attempted.
            if (release) {
                rsc.release();
            }

        }
    }

    /**
     * Deletes every Ordinal row of one parameter for the given id; szSlownik is bound to
     * ParamGroup and szParametr to ParamName.
     */
    public static void deleteParam(ISqlDbResource rsc, String sSystemTabela, String sTabelaIdName, String szSlownik, String szParametr, UdrIdentifier idName, IUdrIdFactory iUdrIdFactory, boolean release)
            throws
            ESqlDbException,
            UdrException {

        try {

            ArrayList sqlDbParamList_ = new ArrayList<>();
            sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamGroup", szSlownik));
            sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamName", szParametr));
            sqlDbParamList_.add(TSqlDbNamedFactory.createParam(sTabelaIdName, iUdrIdFactory.getIntFromId(idName)));

            // With release false, paramWrite and paramWriteSaveMethod keep using the resource for
            // the inserts that follow within their work.
            TSqlDbNamedFactory.write(rsc, deleteParamQuery(sSystemTabela, sTabelaIdName), sqlDbParamList_, "", release);
        } finally {
            if (release) {
                rsc.release();
            }
        }
    }

    /**
     * metoda usuwa z tabeli parametry o podanej grupie, ktorych nazwa zaczyna sie od podanej nazwy
     *
     * @throws EDbControllerExceptionKK20
     */
    public static void paramValueDeleteByMask(ISqlDbResource rsc, String sSystemTabela, String sTabelaIdName, String paramGroup, String paramName)
            throws
            EDbControllerExceptionKK20,
            EDbNoneTransactionException {
        // Appending % turns the name into a prefix pattern: 'mail' becomes 'mail%', which matches
        // 'mail', 'mailHost' and similar names. Any % or _ already in the name also acts as a LIKE
        // wildcard.
        paramName += "%";
        ArrayList sqlDbParamList_ = new ArrayList<>();
        sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));

        sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamName", paramName));
        // The resource is released in the finally block whatever happens, so callers must not use
        // it after this call. An ESqlDbException is wrapped in EDbControllerExceptionKK20.
        try {
            TSqlDbNamedFactory.write(rsc, deleteParamByMaskQuery(sSystemTabela, sTabelaIdName), sqlDbParamList_, "", true);
        } catch (ESqlDbException e) {
            throw new EDbControllerExceptionKK20(e.getMessage(), e);
        } finally {
            rsc.release();
        }
    }

    /**
     * Returns rows changed after the given time, each converted to the six-field layout of
     * TConfigListUdrRowConverter; the query excludes groups starting with three underscores.
     */
    public static UdrClosableIterator configReadListSinceLastUpdate(ISqlDbResource rsc, IDateTime configTableLastUpdateKK20, boolean release, String sSystemTabela, String sTabelaIdName, IUdrIdFactory iUdrIdFactory)
            throws
            EDbControllerExceptionKK20 {
        try {
            // release false is passed to the reader so it does not release the resource itself;
            // when the flag is set, the finally block below releases it.
            return TSqlDbNamedFactory.readIteratorWithRowConv(rsc, getSelectConfigsWithLastUpdate(sSystemTabela), TSqlDbNamedFactory.createOneDateTimeParamList("LastUpdate", configTableLastUpdateKK20), new TConfigListUdrRowConverter(iUdrIdFactory, sTabelaIdName), false);
        } catch (ESqlDbException e) {
            throw new EDbControllerExceptionKK20(e.getMessage(), e);
        } finally {
            if (release) {
                rsc.release();
            }
        }
    }

    /**
     * Builds one DELETE with an OR clause per struct, each matching group, name, Ordinal and id.
     * For two structs the WHERE reads (…) OR (…).
     */
    static void deleteConfigList(UdrStruct[] udrStructList, ISqlDbResource rsc, boolean release, String sSystemTabela, String sTabelaIdName, IUdrIdFactory iUdrIdFactory)
            throws
            EDbControllerExceptionKK20 {
        try {
            String szQry = "DELETE FROM " + sSystemTabela + " WHERE ";
            ArrayList sqlDbParamList_ = new ArrayList<>();

            for (int i = 0; i < udrStructList.length; i++) {
                // The i > 0 check puts OR only between clauses, never before the first one.
                if (i > 0) {
                    szQry += " OR ";
                }

                szQry += " (ParamGroup = :ParamGroup  AND ParamName = :ParamName AND Ordinal = :Ordinal "
                        + "AND " + sTabelaIdName + "=:" + sTabelaIdName + ")";

                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamGroup", udrStructList[i].getFieldStringValue("ParamGroup")));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamName", udrStructList[i].getFieldStringValue("ParamName")));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("Ordinal", udrStructList[i].getFieldIntegerValue("Ordinal")));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam(sTabelaIdName, iUdrIdFactory.getIntFromId(udrStructList[i].getFieldIdentifierValue(sTabelaIdName))));

            }
            // An empty array would leave a bare WHERE, so the statement is sent only when there is
            // at least one struct.
            if (udrStructList.length > 0) {
                TSqlDbNamedFactory.write(rsc, szQry, sqlDbParamList_, "", false);
            }
        } catch (UdrException ex) {
            // Both failure kinds are wrapped in EDbControllerExceptionKK20, with a fixed prefix
            // and the method name added to the original message.
            throw new EDbControllerExceptionKK20("B\u0142\u0105d w metodzie deleteConfigList  " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new EDbControllerExceptionKK20("B\u0142\u0105d w metodzie deleteConfigList  " + ex.getMessage(), ex);
        } finally {
            if (release) {
                rsc.release();
            }
        }
    }

    /**
     * usuwa wszystkie rekordy w konfiguracji, ktore nie zostaly wyslane w <code>udrStructList</code>
     *
     * @throws EDbControllerExceptionKK20
     */
    static void deleteConfigWithAreNotInList(UdrStruct[] udrStructList, ISqlDbResource rsc, boolean release, String sSystemTabela)
            throws
            EDbControllerExceptionKK20 {
        try {
            // The base clause protects groups starting with three underscores. Each struct adds
            // AND (group differs OR name differs OR Ordinal differs), which excludes exactly that
            // row. With an empty array, every other row in the table is deleted, and the id column
            // is never part of the match.
            String szQry = "DELETE FROM " + sSystemTabela + " WHERE SUBSTRING(ParamGroup,1,3)!='___' ";
            ArrayList sqlDbParamList_ = new ArrayList<>();

            for (int i = 0; i < udrStructList.length; i++) {

                szQry += " AND ";

                szQry += " (ParamGroup != :ParamGroup  OR ParamName != :ParamName OR Ordinal != :Ordinal) ";

                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamGroup", udrStructList[i].getFieldStringValue("ParamGroup")));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamName", udrStructList[i].getFieldStringValue("ParamName")));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("Ordinal", udrStructList[i].getFieldIntegerValue("Ordinal")));

            }

            // Unlike deleteConfigList, the statement is sent even for an empty array, because the
            // base WHERE clause is always complete.
            TSqlDbNamedFactory.write(rsc, szQry, sqlDbParamList_, "", false);

        } catch (UdrException ex) {
            throw new EDbControllerExceptionKK20("B\u0142\u0105d w metodzie deleteConfigList  " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new EDbControllerExceptionKK20("B\u0142\u0105d w metodzie deleteConfigList  " + ex.getMessage(), ex);
        } finally {
            if (release) {
                rsc.release();
            }
        }
    }

    /**
     * Concatenates one INSERT per struct, separated by semicolons, and sends them in a single
     * write. LastUpdate and the id come from the structs rather than getDate(), so the stored
     * times match the source rows.
     */
    static void writeConfigList(UdrStruct[] udrStructList, ISqlDbResource rsc, boolean release, String sSystemTabela, String sTabelaIdName, IUdrIdFactory iUdrIdFactory)
            throws
            EDbControllerExceptionKK20 {
        try {
            ArrayList sqlDbParamList_ = new ArrayList<>();
            String szQry = "";

            for (int i = 0; i < udrStructList.length; i++) {

                szQry += "INSERT INTO " + sSystemTabela + "(ParamGroup,ParamName,Ordinal,ParamValue,LastUpdate," + sTabelaIdName + ")  VALUES "
                        + "(:ParamGroup,:ParamName,:Ordinal,:ParamValue,:LastUpdate,:" + sTabelaIdName + ");";

                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamGroup", udrStructList[i].getFieldStringValue("ParamGroup")));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamName", udrStructList[i].getFieldStringValue("ParamName")));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("Ordinal", udrStructList[i].getFieldIntegerValue("Ordinal")));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("ParamValue", udrStructList[i].getFieldStringValue("ParamValue")));
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam("LastUpdate", udrStructList[i].getFieldDateValue("LastUpdate")));
                // The id field is read as an identifier and turned back into the stored integer
                // with getIntFromId, the reverse of createFromInt in the row converter.
                sqlDbParamList_.add(TSqlDbNamedFactory.createParam(sTabelaIdName, iUdrIdFactory.getIntFromId(udrStructList[i].getFieldIdentifierValue(sTabelaIdName))));

            }
            TSqlDbNamedFactory.write(rsc, szQry, sqlDbParamList_, "", release);

        } catch (UdrException ex) {
            throw new EDbControllerExceptionKK20("B\u0142\u0105d w metodzie deleteConfigList  " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new EDbControllerExceptionKK20("B\u0142\u0105d w metodzie deleteConfigList  " + ex.getMessage(), ex);
        } finally {
            if (release) {
                rsc.release();
            }
        }
    }

    /**
     * Reads the whole table with no parameters, ordered by group, name and Ordinal, with each row
     * mapped by TConfigListUdrRowConverter; release is passed on to the reader.
     */
    static UdrClosableIterator configReadAll(
            ISqlDbResource rsc,
            boolean release,
            IUdrIdFactory iUdrIdFactory,
            String sSystemTabela,
            String sTabelaIdName)
            throws
            EDbControllerExceptionKK20 {
        try {
            return TSqlDbNamedFactory.readIteratorWithRowConv(rsc, getSelectAllConfigs(sSystemTabela), TSqlDbNamedFactory.createEmptyParamList(), new TConfigListUdrRowConverter(iUdrIdFactory, sTabelaIdName), release);
        } catch (ESqlDbException e) {
            throw new EDbControllerExceptionKK20(e.getMessage(), e);
        }
    }

    /**
     * Works like configReadAll but returns only rows whose id column equals the given identifier.
     */
    static UdrClosableIterator configReadAllForId(
            ISqlDbResource rsc,
            boolean release, String sSystemTabela, String sTabelaIdName, UdrIdentifier udrIdentifier, IUdrIdFactory iUdrIdFactory)
            throws
            EDbControllerExceptionKK20 {
        try {
            ArrayList sqlDbParamList_ = new ArrayList<>();
            sqlDbParamList_.add(TSqlDbNamedFactory.createParam(sTabelaIdName, iUdrIdFactory.getIntFromId(udrIdentifier)));
            return TSqlDbNamedFactory.readIteratorWithRowConv(rsc, getselectAllConfigsFromId(sSystemTabela, sTabelaIdName), sqlDbParamList_, new TConfigListUdrRowConverter(iUdrIdFactory, sTabelaIdName), release);
        } catch (ESqlDbException e) {
            throw new EDbControllerExceptionKK20(e.getMessage(), e);
        } catch (UdrException e) {
            if (release) {
                rsc.release();
            }
            throw new EDbControllerExceptionKK20(e.getMessage(), e);
        }
    }

    /**
     * Both kinds of start failure become EDbNoneTransactionException, the checked type
     * paramWriteSaveMethod declares.
     */
    private static void locStartTransaction(ISqlDbResource rsc)
            throws
            EDbNoneTransactionException {
        try {
            rsc.startTransaction();
        } catch (SqlDbNoneTransactionException e) {
            throw new EDbNoneTransactionException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new EDbNoneTransactionException(e.getMessage(), e);
        }
    }

    /**
     * Commit failures are rethrown as IllegalStateException, so the caller cannot take a failed
     * commit for a successful one.
     */
    private static void locCommitTransaction(ISqlDbResource rsc) {
        try {
            rsc.commitTransaction();
        } catch (SQLException e) {

            throw new IllegalStateException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Rollback failures are printed and swallowed, so the exception that caused the rollback is
     * the one the caller sees.
     */
    private static void locRollbackTransaction(ISqlDbResource rsc) {
        try {
            rsc.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps raw result rows into a fixed six-field record at positions 0 to 5: group, name,
     * Ordinal, value, LastUpdate and the id, the id stored under the column name given at
     * construction.
     */
    private static class TConfigListUdrRowConverter implements UdrRowConverter {

        IUdrIdFactory udrIdFactory;
        /**
         * The caller's id column name, used both as the key in the output map and to find the
         * source column in each raw row.
         */
        String idField = "";

        TConfigListUdrRowConverter(IUdrIdFactory factory, String idField) {
            this.udrIdFactory = factory;
            this.idField = idField;
        }

        /**
         * Metoda tworzy nowa mape kolumn
         *
         * @param baseColumnMapItem
         * @return
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap baseColumnMapItem) {
            // These positions must match the array indexes filled in convertRow, because records
            // read fields by map position.
            UdrColumnMap resultColumnMap_ = UdrFactory.createColumnMap();
            resultColumnMap_.put("ParamGroup", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
            resultColumnMap_.put("ParamName", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            resultColumnMap_.put("Ordinal", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            resultColumnMap_.put("ParamValue", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
            resultColumnMap_.put("LastUpdate", new TUdrColumnMapItem(4, UdrStruct.FieldType.DATE));
            resultColumnMap_.put(idField, new TUdrColumnMapItem(5, UdrStruct.FieldType.IDENTIFIER));
            return resultColumnMap_;
        }

        /**
         * Metoda konwertuje rekord
         *
         * @param baseColMap
         * @param baseColArray
         * @return
         */
        @Override
        public Object[] convertRow(UdrColumnMap baseColMap, Object[] baseColArray) {
            Object[] convertRowArray_ = new Object[6];
            convertRowArray_[0] = baseColArray[baseColMap.get("ParamGroup").getColumnNumber()];
            convertRowArray_[1] = baseColArray[baseColMap.get("ParamName").getColumnNumber()];
            // Ordinal goes through toString and TNumbersFactory so any numeric column type becomes
            // an Integer; a null Ordinal would throw NullPointerException at toString.
            convertRowArray_[2] = TNumbersFactory.createNumber(baseColArray[baseColMap.get("Ordinal").getColumnNumber()].toString()).asInteger();
            convertRowArray_[3] = baseColArray[baseColMap.get("ParamValue").getColumnNumber()];
            // The cast is to java.sql.Date, so the driver must return that type for LastUpdate, or
            // a ClassCastException follows.
            convertRowArray_[4] = (Date) baseColArray[baseColMap.get("LastUpdate").getColumnNumber()];
            // getKeyIdAsInt turns the raw key into an int, and createFromInt wraps it, which
            // reverses the getIntFromId conversion used when binding.
            convertRowArray_[5] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(baseColArray[baseColMap.get(idField).getColumnNumber()]));
            return convertRowArray_;
        }

    }

    /**
     * Klasa konwertuje wszystkie rekordy danego parametru do struktury z nazwa i zlaczona wartoscia
     *
     */
    private static class TGroupParamsVerticalConverter implements UdrVerticalConverter {

        /**
         * Metoda tworzy nowa mape kolumn
         *
         * @param baseColumnMap
         * @return
         */
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap baseColumnMap) {
            // Output records hold only the joined value at index 0 and the parameter name at index
            // 1.
            UdrRowConverter.UdrColumnMap resultColumnMap_ = UdrFactory.createColumnMap();
            resultColumnMap_.put("Value", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
            resultColumnMap_.put("Name", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            return resultColumnMap_;
        }

        /**
         * Metoda skleja wartosci z listy rekordow i zwraca nowo utworzony rekord
         *
         * @param baseColMap
         * @param listOfRowToConvert
         * @return
         * @throws UdrException
         */
        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap baseColMap, ArrayList<Object[]> listOfRowToConvert) throws UdrException {
            Object[] convertRowArray_ = new Object[2];
            String buf = new String();
            // Concatenates ParamValue of every row in list order. For chunks 'abc' at ordinal 0
            // and 'de' at ordinal 1, the value is 'abcde'; correct joining relies on the query's
            // ORDER BY Ordinal.
            for (int n = 0; n < listOfRowToConvert.size(); n++) {
                Object[] currRow = listOfRowToConvert.get(n);
                buf += (String) currRow[baseColMap.get("ParamValue").getColumnNumber()];
            }
            convertRowArray_[0] = buf;
            String name = "";
            // The name comes from the first row, so the list must hold at least one row; get(0) on
            // an empty list throws IndexOutOfBoundsException.
            convertRowArray_[1] = (String) listOfRowToConvert.get(0)[baseColMap.get("ParamName").getColumnNumber()];
            return convertRowArray_;
        }

        /**
         * Metoda zwraca prawde gdy znaleziona zostala nowa grupa rekordow
         *
         * @param baseColMap
         * @param currRow
         * @param nextRow
         * @return
         */
        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap baseColMap, Object[] currRow, Object[] nextRow) {
            // Rows stay in the same output record while ParamName matches, ignoring case. The
            // group is not compared, so the queries feeding this converter both filter on a single
            // ParamGroup.
            UdrRowConverter.UdrColumnMapItem UdrMapItem_ = baseColMap.get("ParamName");
            if (((String) currRow[UdrMapItem_.getColumnNumber()]).equalsIgnoreCase(((String) nextRow[UdrMapItem_.getColumnNumber()]))) {
                return false;
            }
            return true;
        }
    }
}
