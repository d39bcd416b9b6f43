/*
 * Reads, writes and synchronizes a configuration table where each parameter, keyed by group and
 * name, is stored as one or more rows ordered by Ordinal, with the value split into chunks. Reads
 * join the chunks again: readParam and readParamGroup use a vertical converter that merges
 * consecutive rows with the same name, and readConfig appends ParamValue row by row. Writes delete
 * the parameter's rows and insert 255-character chunks with rising Ordinal. Synchronization copies
 * rows changed since a stored last-update time from a local Config table to a remote one, and
 * deletes remote rows that are absent locally. Groups whose first three characters are '___' are
 * left out of both. Most methods take a flag that, when true, releases the database resource in a
 * finally block.
 */
package pl.com.galnolix.kk20db;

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
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obsluga tabeli Config
 */
public class TDbLibConfigTable {

    /**
     * Used for incremental copying, this returns only rows whose LastUpdate is later than the
     * bound time. The SUBSTRING test compares the first three characters literally, so groups
     * beginning with '___' are never copied. The query is fixed to the Config table, unlike the
     * builders below that take a table name.
     */
    private static String selectConfigsWithLastUpdate
            = "SELECT * FROM Config WHERE LastUpdate > :LastUpdate AND SUBSTRING(ParamGroup,1,3)!='___' ";

    /**
     * Has no filter and no ORDER BY, so the rows come back in whatever order the database chooses.
     */
    private static String selectAllConfigs = "SELECT * FROM Config ";

    /**
     * The table name is concatenated into the SQL text, while group and name are bound as named
     * parameters. Ordering by Ordinal is what lets the vertical converter join the chunks in
     * sequence.
     */
    private static String selectParam(String configTableName) {
        return "SELECT * FROM " + configTableName
                + " WHERE ParamGroup = :ParamGroup "
                + " AND ParamName=:ParamName "
                + " ORDER BY Ordinal";
    }

    /**
     * Ordering by ParamName keeps all rows of one parameter next to each other. isNewRow depends
     * on this, because it only compares each row with the one before it.
     */
    private static String selectParamGroupQuery(String configTable) {
        return "SELECT * FROM " + configTable
                + " WHERE ParamGroup= :ParamGroup "
                + " ORDER BY ParamGroup,ParamName,Ordinal";
    }

    /**
     * LastUpdate comes from the database's getDate() at insert time, so rows written here are
     * later picked up by the LastUpdate filter of the incremental select.
     */
    private static String insertNewParamQuery(String configTableName) {
        return "INSERT INTO " + configTableName + "(ParamGroup, ParamName, Ordinal, ParamValue, LastUpdate)"
                + " VALUES(:ParamGroup,:ParamName,:Ordinal,:ParamValue,getDate())";
    }

    /**
     * Matches every Ordinal row of the parameter, so one call removes all of its chunks.
     */
    private static String deleteParamQuery(String configTableName) {
        return "DELETE FROM " + configTableName + " WHERE ParamGroup= :ParamGroup AND ParamName= :ParamName ";
    }

    /**
     * ParamName is compared with LIKE, and the bound value is used as a pattern.
     * paramValueDeleteByMask appends the wildcard before binding it.
     */
    private static String deleteParamByMaskQuery(String configTbleName) {
        return "DELETE FROM " + configTbleName + " WHERE ParamGroup= :ParamGroup AND ParamName like :ParamName ";
    }

    /**
     * Wlasny konwerter wiersza. Na wyjsciu udr z polami ParamGroup, ParamName,
     * Ordinal, ParamValue i LastUpdate
     */
    private static class TConfigListUdrRowConverter implements UdrRowConverter {

        /**
         * Ignores the incoming map and declares a fixed five-column output layout. The positions 0
         * to 4 must match the slots that convertRow fills.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("ParamGroup", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
            result.put("ParamName", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            result.put("Ordinal", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            result.put("ParamValue", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
            result.put("LastUpdate", new TUdrColumnMapItem(4, UdrStruct.FieldType.DATE));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap toUdrColumnMap, Object[] fromRow) {
            // Source positions in fromRow are looked up by column name through the map passed in,
            // so the column order of SELECT * does not matter.
            Object[] result = new Object[5];

            result[0] = fromRow[toUdrColumnMap.get("ParamGroup").getColumnNumber()];
            result[1] = fromRow[toUdrColumnMap.get("ParamName").getColumnNumber()];
            // Ordinal is converted through its text form to an integer, so the output does not
            // depend on the numeric type the driver returns. A null Ordinal throws
            // NullPointerException at toString.
            result[2] = TNumbersFactory.createNumber(fromRow[toUdrColumnMap.get("Ordinal").getColumnNumber()].toString()).asInteger();
            result[3] = fromRow[toUdrColumnMap.get("ParamValue").getColumnNumber()];
            // The cast requires the driver to return a java.sql.Date. Any other type fails with
            // ClassCastException.
            result[4] = (java.sql.Date) fromRow[toUdrColumnMap.get("LastUpdate").getColumnNumber()];
            return result;
        }
    }

    /**
     * Wlasny konwerter do odczytu parametrow danej grupy
     */
    private static class TGroupParamsVerticalConverter implements UdrVerticalConverter {

        /**
         * The output has two columns: Value at position 0 holds the joined text, and Name at
         * position 1 holds the parameter name.
         */
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
            UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("Value", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
            result.put("Name", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            return result;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap toUdrColumnMap, ArrayList<Object[]> fromRowList) throws UdrException {
            // Receives the rows of one parameter, as split by isNewRow, and appends their
            // ParamValue chunks in list order. For example, chunks "abc" (Ordinal 0) and "de"
            // (Ordinal 1) give "abcde". The name is read from the first row, so the list must not
            // be empty.
            Object[] result = new Object[2];
            String value = new String();
            for (int i = 0; i < fromRowList.size(); i++) {
                value += (String) fromRowList.get(i)[toUdrColumnMap.get("ParamValue").getColumnNumber()];
            }
            result[0] = value;
            String name = "";
            result[1] = (String) fromRowList.get(0)[toUdrColumnMap.get("ParamName").getColumnNumber()];
            return result;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap toUdrColumnMap, Object[] currentRow,
                Object[] previousRow) {
            // Two rows belong to the same parameter when their ParamName values are equal,
            // ignoring case. The group is not compared, which works because both queries using
            // this converter filter on a single group. A null name in currentRow throws
            // NullPointerException.
            UdrRowConverter.UdrColumnMapItem paramName = toUdrColumnMap.get("ParamName");
            if (((String) currentRow[paramName.getColumnNumber()])
                    .equalsIgnoreCase((String) previousRow[paramName.getColumnNumber()])) {
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Odczytuje parametry tej grupy. W pole value ustawiana jest wartość
     * parametru, a name = nazwie parametru
     *
     * @param dbResource
     * @param configTable
     * @param paramGroup
     * @return
     * @throws ESqlDbException
     */
    static UdrClosableIterator readParamGroup(ISqlDbResource dbResource, String configTable,
            String paramGroup) throws ESqlDbException {

        // The final flag is fixed to true here, whereas readParam passes its caller's
        // freeResources in the same position. The iterator returns one struct per parameter of the
        // group.
        return TSqlDbNamedFactory.readIteratorWithVertConv(dbResource,
                selectParamGroupQuery(configTable),
                TSqlDbNamedFactory.createOneStringParamList("ParamGroup", paramGroup),
                new TGroupParamsVerticalConverter(), true);
    }

    /**
     * Odczytuje pojedynczy parametr
     *
     * @param dbResource
     * @param configTableName
     * @param paramGroup
     * @param paramName
     * @param freeResources
     * @return wartosc parametru
     * @throws pl.com.galnolix.sqldb.ESqlDbException gdy parametr nie istnieje
     * @throws UdrException
     */
    public static String readParam(ISqlDbResource dbResource, String configTableName,
            String paramGroup, String paramName, boolean freeResources)
            throws ESqlDbException, UdrException {
        // The try block ensures the resource is released when freeResources is set, even if the
        // read or the missing-parameter check throws.
        try {
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
            params.add(TSqlDbNamedFactory.createParam("ParamName", paramName));

            // selectParam orders rows by Ordinal, so chunks of a multi-row parameter are joined in
            // the order they were written.
            UdrClosableIterator readIterator = TSqlDbNamedFactory.readIteratorWithVertConv(dbResource,
                    selectParam(configTableName), params, new TGroupParamsVerticalConverter(),
                    freeResources);
            String value = null;
            // Only the first converted row is read. Because the converter merges every row with
            // the same name into one, that row already holds the whole value.
            if (readIterator.next()) {
                value = readIterator.getCurrentValue().getFieldStringValue("value");
            }
            readIterator.close();
            // A null value means no row matched. Unlike readConfig, this reports the absence with
            // an ESqlDbException naming group and name, instead of returning an empty string.
            if (value == null) {
                throw new ESqlDbException("W tabeli Config nie znaleziono parametru " + paramGroup + ":" + paramName);
            } else {
                return value;
            }
        } finally {
            if (freeResources) {
                dbResource.release();
            }
        }
    }

    /**
     * Zapisuje parametr. Parametr jest usuwany i wprowadzane są nowe wartosci z
     * uwzględnieniem ordinal
     *
     * @param resource
     * @param configTableName
     * @param paramGroup
     * @param paramName
     * @param paramValue
     * @throws ESqlDbException
     */
    @Deprecated
    static void paramWrite(ISqlDbResource resource, String configTableName, String paramGroup,
            String paramName, String paramValue) throws ESqlDbException {

        // The first chunk is stored with Ordinal 0, and each further chunk adds one, which is the
        // order the readers sort by.
        int ordinal = 0;

        // usuwamy istniejacy parametr
        deleteParam(resource, configTableName, paramGroup, paramName, false);
        // po kolej zapisujemy nowe wartosci parametrow
        while (paramValue.length() > 0) {
            // paczki sa po 255 zanakow.
            String part;
            // A 600-character value becomes three inserts: 255 characters at Ordinal 0, 255 at
            // Ordinal 1 and 90 at Ordinal 2. An empty value skips the loop, so the parameter is
            // only deleted.
            if (paramValue.length() > 255) {
                part = paramValue.substring(0, 255);
                paramValue = paramValue.substring(255);
            } else {
                part = paramValue.substring(0);
                paramValue = "";
            }
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
            params.add(TSqlDbNamedFactory.createParam("ParamName", paramName));
            params.add(TSqlDbNamedFactory.createParam("Ordinal", ordinal));
            params.add(TSqlDbNamedFactory.createParam("ParamValue", part));
            // The last argument is false, the position where deleteParam passes its freeResource,
            // so the resource stays held for the following chunks.
            TSqlDbNamedFactory.write(resource, insertNewParamQuery(configTableName),
                    params, "", false);
            ordinal++;
        }
    }

    /**
     * Uses the same delete-then-insert chunking as paramWrite, but inside a transaction started
     * here. On ESqlDbException or EDbNoneTransactionException the delete and any inserts already
     * made are rolled back together.
     */
    public static void paramWriteSaveMethod(ISqlDbResource resource, String configTableName, String paramGroup,
            String paramName, String paramValue, boolean freeDatabaseLogin) throws ESqlDbException,
            EDbNoneTransactionException {

        try {
            // The transaction starts before the delete, so a failure during the inserts cannot
            // leave the parameter removed with no new rows.
            locStartTransaction(resource);

            int ordinal = 0;

            // usuwamy istniejacy parametr
            deleteParam(resource, configTableName, paramGroup, paramName, false);
            // po kolej zapisujemy nowe wartosci parametrow
            while (paramValue.length() > 0) {
                // paczki sa po 255 zanakow.
                String part;
                if (paramValue.length() > 255) {
                    part = paramValue.substring(0, 255);
                    paramValue = paramValue.substring(255);
                } else {
                    part = paramValue.substring(0);
                    paramValue = "";
                }

                ArrayList params = new ArrayList<>();
                params.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
                params.add(TSqlDbNamedFactory.createParam("ParamName", paramName));
                params.add(TSqlDbNamedFactory.createParam("Ordinal", ordinal));
                params.add(TSqlDbNamedFactory.createParam("ParamValue", part));
                TSqlDbNamedFactory.write(resource, insertNewParamQuery(configTableName),
                        params, "", false);
                ordinal++;
            }
            // Commit errors are rethrown by locCommitTransaction as an unchecked exception, so
            // this method does not return normally when the commit fails.
            locCommitTransaction(resource);
        } catch (ESqlDbException ex) {
            // locRollbackTransaction only prints its own failures, so the exception rethrown here
            // is the one that caused the rollback.
            locRollbackTransaction(resource);
            throw ex;
        } catch (EDbNoneTransactionException ex) {
            locRollbackTransaction(resource);
            throw ex;
        } finally {
            // Release happens after the commit or rollback has run, because finally executes after
            // the try or catch body.
            if (freeDatabaseLogin) {
                resource.release();
            }
        }
    }

    /**
     * Usuwa parametr
     *
     * @param dbConnector
     * @param configTable
     * @param paramGroup
     * @param paramName
     * @param freeResource
     * @throws ESqlDbException
     */
    public static void deleteParam(ISqlDbResource dbConnector, String configTable, String paramGroup,
            String paramName, boolean freeResource) throws ESqlDbException {

        // Removes every Ordinal row of the group and name pair, which gives both write methods a
        // clean start before they insert chunks with Ordinal from 0.
        try {
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
            params.add(TSqlDbNamedFactory.createParam("ParamName", paramName));

            TSqlDbNamedFactory.write(dbConnector, deleteParamQuery(configTable),
                    params, "", freeResource);
        } finally {
            if (freeResource) {
                dbConnector.release();
            }
        }
    }

    /**
     * Usuwa wszystkie parametry których nazwa zaczyna się od wzorca
     *
     * @param dbConnector
     * @param configTable
     * @param paramGroup
     * @param paramName
     * @throws EDbControllerException
     */
    static void paramValueDeleteByMask(ISqlDbResource dbConnector, String configTable, String paramGroup,
            String paramName) throws EDbControllerException, EDbNoneTransactionException {

        // The name becomes a prefix pattern, so "abc" turns into "abc%" and matches "abc", "abc1"
        // and "abcX". Any % or _ inside the given prefix keeps its LIKE wildcard meaning.
        paramName = paramName + "%";
        ArrayList params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
        params.add(TSqlDbNamedFactory.createParam("ParamName", paramName));

        // Database failures are wrapped in EDbControllerException. The finally block releases the
        // resource on every path, because this method takes no flag.
        try {
            TSqlDbNamedFactory.write(dbConnector, deleteParamByMaskQuery(configTable),
                    params, "", true);
        } catch (ESqlDbException ex) {
            throw new EDbControllerException(ex.getMessage(), ex);
        } finally {
            dbConnector.release();
        }
    }

    /**
     * Returns the rows changed after lastUpdate, skipping '___' groups, each converted to a
     * five-field struct of group, name, ordinal, value and last update.
     */
    static UdrClosableIterator configReadListSinceLastUpdate(ISqlDbResource dbResource,
            IDateTime lastUpdate, boolean freeResource) throws EDbControllerException {

        try {
            return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource,
                    selectConfigsWithLastUpdate,
                    TSqlDbNamedFactory.createOneDateTimeParamList("LastUpdate", lastUpdate),
                    new TConfigListUdrRowConverter(), false);
        } catch (ESqlDbException ex) {
            throw new EDbControllerException(ex.getMessage(), ex);
        } finally {
            if (freeResource) {
                dbResource.release();
            }
        }
    }

    /**
     * Procedura która usuwa na bazie te dane które znajdują się w tabeli config
     * i w liscie
     *
     * @param configList
     * @param dbResource
     * @param freeResource
     * @throws EDbControllerException
     */
    static void deleteConfigList(UdrStruct[] configList, ISqlDbResource dbResource,
            boolean freeResource) throws EDbControllerException {
        // Builds a single DELETE with one parenthesized clause per entry, joined by OR. Each
        // clause matches group, name and ordinal exactly, and three parameters are added per entry
        // in the order their placeholders appear. Two entries give "(...) OR (...)" with six
        // parameters.
        try {
            String sqlQuery = "DELETE FROM Config WHERE ";
            ArrayList params = new ArrayList<>();

            for (int i = 0; i < configList.length; i++) {
                if (i > 0) {
                    sqlQuery += " OR ";
                }
                sqlQuery += " (ParamGroup = :ParamGroup "
                        + " AND ParamName = :ParamName AND Ordinal = :Ordinal) ";
                params.add(TSqlDbNamedFactory.createParam("ParamGroup",
                        configList[i].getFieldStringValue("ParamGroup")));
                params.add(TSqlDbNamedFactory.createParam("ParamName",
                        configList[i].getFieldStringValue("ParamName")));
                params.add(TSqlDbNamedFactory.createParam("Ordinal",
                        configList[i].getFieldIntegerValue("Ordinal")));
            }
            // An empty list would leave the WHERE with no condition, so no statement is sent in
            // that case.
            if (configList.length > 0) {
                TSqlDbNamedFactory.write(dbResource, sqlQuery, params, "", false);
            }
        } catch (UdrException ex) {
            throw new EDbControllerException("Błąd w metodzie deleteConfigList  " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new EDbControllerException("Błąd w metodzie deleteConfigList  " + ex.getMessage(), ex);

        } finally {
            if (freeResource) {
                dbResource.release();
            }
        }
    }

    /**
     * Deletes every row that matches none of the entries, with one AND clause per entry requiring
     * the row to differ from it in group, name or ordinal. With an empty list, every row outside
     * the '___' groups is deleted.
     */
    static void deleteConfigWithAreNotInList(UdrStruct[] configList, ISqlDbResource dbConnector,
            boolean freeResource) throws EDbControllerException {
        try {
            // Rows whose group begins with '___' are always kept, matching their exclusion from
            // the incremental select.
            String sqlQuery = "DELETE FROM Config WHERE SUBSTRING(ParamGroup,1,3)!='___' ";
            ArrayList params = new ArrayList<>();

            for (int i = 0; i < configList.length; i++) {
                sqlQuery += " AND ";
                sqlQuery += " (ParamGroup != :ParamGroup "
                        + " OR ParamName != :ParamName OR Ordinal != :Ordinal) ";
                params.add(TSqlDbNamedFactory.createParam("ParamGroup",
                        configList[i].getFieldStringValue("ParamGroup")));
                params.add(TSqlDbNamedFactory.createParam("ParamName",
                        configList[i].getFieldStringValue("ParamName")));
                params.add(TSqlDbNamedFactory.createParam("Ordinal",
                        configList[i].getFieldIntegerValue("Ordinal")));
            }

            TSqlDbNamedFactory.write(dbConnector, sqlQuery, params, "", false);

        } catch (UdrException ex) {
            throw new EDbControllerException("Błąd w metodzie deleteConfigList  " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new EDbControllerException("Błąd w metodzie deleteConfigList  " + ex.getMessage(), ex);

        } finally {
            if (freeResource) {
                dbConnector.release();
            }
        }
    }

    static void writeConfigList(UdrStruct[] configList, ISqlDbResource dbConnector,
            boolean freeResource) throws EDbControllerException {
        try {
            ArrayList params = new ArrayList<>();
            // Concatenates one INSERT per entry, separated by semicolons, into one statement text.
            // Five parameters are added per entry in placeholder order. LastUpdate is taken from
            // each entry rather than from getDate(), so copied rows keep their source timestamps.
            String sqlQuery = "";
            for (int i = 0; i < configList.length; i++) {
                sqlQuery += "INSERT INTO Config(ParamGroup,ParamName,Ordinal,ParamValue,LastUpdate) "
                        + " VALUES (:ParamGroup,:ParamName,:Ordinal,:ParamValue,:LastUpdate);";
                params.add(TSqlDbNamedFactory.createParam("ParamGroup",
                        configList[i].getFieldStringValue("ParamGroup")));
                params.add(TSqlDbNamedFactory.createParam("ParamName",
                        configList[i].getFieldStringValue("ParamName")));
                params.add(TSqlDbNamedFactory.createParam("Ordinal",
                        configList[i].getFieldIntegerValue("Ordinal")));
                params.add(TSqlDbNamedFactory.createParam("ParamValue",
                        configList[i].getFieldStringValue("ParamValue")));
                params.add(TSqlDbNamedFactory.createParam("LastUpdate",
                        configList[i].getFieldDateValue("LastUpdate")));

            }
            TSqlDbNamedFactory.write(dbConnector, sqlQuery, params, "", freeResource);

        } catch (UdrException ex) {
            throw new EDbControllerException("Błąd w metodzie deleteConfigList  " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new EDbControllerException("Błąd w metodzie deleteConfigList  " + ex.getMessage(), ex);

        } finally {
            if (freeResource) {
                dbConnector.release();
            }
        }
    }

    /**
     * Unlike the incremental select, this reads every row, including '___' groups.
     */
    static UdrClosableIterator configReadAll(ISqlDbResource dbResource,
            boolean freeResource) throws EDbControllerException {

        try {
            return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource,
                    selectAllConfigs,
                    TSqlDbNamedFactory.createEmptyParamList(),
                    new TConfigListUdrRowConverter(), freeResource);
        } catch (ESqlDbException ex) {
            throw new EDbControllerException(ex.getMessage(), ex);
        } finally {
            if (freeResource) {
                dbResource.release();
            }
        }
    }

    /**
     * Steps run in this order: open a remote transaction, read the remote last-update time for
     * "Config", read local rows newer than it, delete those keys on the remote and insert them
     * again, commit, then record the current time as the new last-update. Deleting before
     * inserting replaces existing keys instead of duplicating them.
     */
    static void copyConfigsFromRemoteDatabases(ISqlDbResource localConnector,
            ISqlDbResource remoteConnector, boolean freeLocalDatabaseLogin,
            boolean freeRemoteDatabaseLogin) throws EDbControllerException {

        try {

            locStartTransaction(remoteConnector);

            ArrayList<UdrStruct> configList = new ArrayList<>();
            // The timestamp comes from the remote connector, while the rows come from the local
            // one, so the remote side tracks how far it has been synchronized.
            UdrClosableIterator iterator = configReadListSinceLastUpdate(localConnector,
                    TDbLibLastUpdate.lastUpdateReadByName(remoteConnector, "Config", false),
                    freeLocalDatabaseLogin);
            // All rows are buffered before the iterator is closed, because the remote delete and
            // insert need the complete list.
            while (iterator.next()) {
                configList.add(iterator.getCurrentValue());
            }
            iterator.close();

            // toArray returns Object[], so the elements are cast one by one into a typed UdrStruct
            // array.
            Object[] tmpObjectArray = configList.toArray();
            UdrStruct[] configStructArray = new UdrStruct[tmpObjectArray.length];
            for (int i = 0; i < tmpObjectArray.length; i++) {
                configStructArray[i] = (UdrStruct) tmpObjectArray[i];
            }

            // When nothing has changed locally, the remote transaction only commits and the
            // timestamp is still advanced.
            if (configStructArray.length > 0) {
                deleteConfigList(configStructArray, remoteConnector, false);
                writeConfigList(configStructArray, remoteConnector, false);
            }
            locCommitTransaction(remoteConnector);

            // The new last-update is written after the commit, outside the transaction, with the
            // current time, so the next run reads only rows changed after this point.
            TDbLibLastUpdate.lastUpdateWrite(remoteConnector, "Config", TDateTimeFactory.createDateTime(),
                    false, freeRemoteDatabaseLogin);
        } catch (EDbControllerException ex) {
            // The catch blocks cover controller, transaction and Udr failures only. An
            // IllegalStateException from a failed commit is not caught here and passes through
            // without a rollback.
            locRollbackTransaction(remoteConnector);
            throw ex;
        } catch (EDbNoneTransactionException ex) {
            locRollbackTransaction(remoteConnector);
            throw new EDbControllerException("Blad przy otwieraniu tranzakcji copyConfigsFromRemoteDatabases", ex);
        } catch (UdrException ex) {
            locRollbackTransaction(remoteConnector);
            throw new EDbControllerException(ex.getMessage(), ex);
        } finally {
            if (freeRemoteDatabaseLogin) {
                remoteConnector.release();
            }
            if (freeLocalDatabaseLogin) {
                localConnector.release();
            }
        }

    }

    /**
     * Reads every local row, then deletes on the remote each row whose group, name and ordinal are
     * not in that list, except '___' groups. No transaction is opened here.
     */
    static void deleteConfigsFromLocalDatabases(ISqlDbResource localConnector,
            ISqlDbResource remoteConnector, boolean freeLocalDatabaseLogin,
            boolean freeRemoteDatabaseLogin) throws EDbControllerException {
        try {
            ArrayList<UdrStruct> configList = new ArrayList<>();
            UdrClosableIterator iterator = configReadAll(localConnector, freeLocalDatabaseLogin);
            while (iterator.next()) {
                configList.add(iterator.getCurrentValue());
            }
            iterator.close();

            Object[] tmpObjectArray = configList.toArray();
            UdrStruct[] configStructArray = new UdrStruct[tmpObjectArray.length];
            for (int i = 0; i < tmpObjectArray.length; i++) {
                configStructArray[i] = (UdrStruct) tmpObjectArray[i];
            }

            // An empty local table leads to an empty list, which deletes every remote row outside
            // the '___' groups.
            deleteConfigWithAreNotInList(configStructArray, remoteConnector, freeRemoteDatabaseLogin);
        } catch (UdrException ex) {
            throw new EDbControllerException(ex.getMessage(), ex);
        } finally {
            if (freeRemoteDatabaseLogin) {
                remoteConnector.release();
            }
            if (freeLocalDatabaseLogin) {
                localConnector.release();
            }
        }
    }

    /**
     * Appends the ParamValue of every matching row in Ordinal order. It returns an empty string
     * when no row matches, where readParam throws instead.
     */
    public static String readConfig(ISqlDbResource dbConnector, boolean freeResource,
            String paramGroup, String paramName) throws ESqlDbException, UdrException {
        try {
            String query = "SELECT ParamValue AS ParamValue "
                    + "FROM Config WHERE ParamGroup = :paramGroup AND ParamName = :paramName"
                    + " ORDER BY Ordinal";

            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("paramGroup", paramGroup));
            params.add(TSqlDbNamedFactory.createParam("paramName", paramName));

            UdrClosableIterator iterator =
                    TSqlDbNamedFactory.readIteratorWithRowConv(dbConnector, query, params, null, false);
            String result = "";
            // The inner finally closes the iterator even if reading a row fails. The outer finally
            // then handles releasing the resource.
            try {
                while (iterator.next()) {
                    UdrStruct currentValue = iterator.getCurrentValue();
                    result += currentValue.getFieldStringValue("ParamValue");
                }
            } finally {
                iterator.close();
            }
            return result;
        } finally {
            if (freeResource) {
                dbConnector.release();
            }
        }
    }


    /**
     * Both failure kinds from starting a transaction are mapped to EDbNoneTransactionException, so
     * callers handle a single type.
     */
    private static void locStartTransaction(ISqlDbResource resource) throws EDbNoneTransactionException {
        try {
            resource.startTransaction();
        } catch (SqlDbNoneTransactionException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        }
    }

    /**
     * Commit failures are rethrown as IllegalStateException; rollback failures are only printed
     * and never propagated.
     */
    private static void locCommitTransaction(ISqlDbResource resource) {
        try {
            resource.commitTransaction();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Called from catch blocks that rethrow afterwards. It swallows its own checked exceptions so
     * that they cannot replace the exception being propagated.
     */
    private static void locRollbackTransaction(ISqlDbResource resource) {
        try {
            resource.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }
}
