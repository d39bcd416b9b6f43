/*
 * Stores configuration parameters as rows keyed by ParamGroup, ParamName, Ordinal and an id
 * column, with the table and id-column names passed into each static method. Writes split a value
 * into 255-character chunks numbered by Ordinal. Reads join the chunks back through a vertical
 * converter that groups consecutive rows sharing a ParamName. Two sync methods work between a
 * controller resource and a local one: one copies rows changed since the local last-update marker
 * inside a transaction, the other deletes local rows the controller no longer has. Methods that
 * take bWThread release their resource in a finally block when it is true, and inner calls mostly
 * pass false so the outer method keeps the resource.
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
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Table and id-column names are concatenated into the SQL text, while every value goes through a
 * named parameter built with TSqlDbNamedFactory.createParam.
 */
public class TDbLibConfigTableId {

    /**
     * pobiera listę konfiguracji od daty
     */
    private static String getSelectConfigsWithLastUpdate(String tableName) {
        // Selects rows whose LastUpdate is later than the bound timestamp, leaving out every group
        // whose first three characters are '___'; the same prefix test guards
        // deleteConfigWithAreNotInList.
        String sql = "SELECT * FROM "+tableName+" "
                + "WHERE LastUpdate > :LastUpdate AND SUBSTRING(ParamGroup,1,3)!='___' ";
        return sql;
    }

    /**
     * pobiera wszystkie konfiguracje dla Database
     */
    private static String getSelectAllConfigs(String tableName) {
        // Sorting by group, then name, then ordinal keeps all chunks of one value adjacent and in
        // written order.
        String sql = "SELECT * FROM "+tableName+" ORDER BY ParamGroup,ParamName,Ordinal";
        return sql;
    }

    /**
     * Read all for the id
     */
    private static String getselectAllConfigsFromId(String tableName, String idField) {
        // idField serves as both column name and parameter name; for example idField "DbId" yields
        // "WHERE DbId=:DbId".
        String sql = "SELECT * FROM "+tableName+" "
                + "WHERE "+idField+"=:"+idField;
        return sql;
    }

    private static String selectParam(String tableName, String idField) {
        // ORDER BY Ordinal returns the chunks of one parameter in the order paramWrite numbered
        // them, so concatenating them rebuilds the value.
        String sql
                = "SELECT * FROM " + tableName + " "
                + "WHERE ParamGroup = :ParamGroup "
                + "AND ParamName=:ParamName AND "+idField+"=:"+idField+" ORDER BY Ordinal";
        return sql;
    }

    private static String selectParamGroupQuery(String tableName, String idField) {
        // Sorting by ParamName and then Ordinal keeps each parameter's chunks consecutive, which
        // TGroupParamsVerticalConverter.isNewRow needs in order to cut the rows into one group per
        // name.
        String sql
                = "SELECT * FROM " + tableName + " "
                + "WHERE ParamGroup= :ParamGroup AND "+idField+"=:"+idField+" ORDER BY ParamGroup,ParamName,Ordinal";
        return sql;
    }

    private static String insertNewParamQuery(String tableName, String idField) {
        // LastUpdate is not bound here; the server fills it from getDate() at insert time.
        String sql
                = "INSERT INTO " + tableName + "(" +idField+
                    ",ParamGroup, ParamName, Ordinal, ParamValue, LastUpdate) "
                + "VALUES(:" +idField+",:ParamGroup,:ParamName,:Ordinal,:ParamValue,getDate())";
        return sql;
    }

    private static String deleteParamQuery(String tableName, String idField) {
        String sql
                = "DELETE FROM " + tableName + " "
                + "WHERE ParamGroup= :ParamGroup "
                + "AND ParamName= :ParamName AND "+idField+"=:"+idField;
        return sql;
    }

    private static String deleteParamByMaskQuery(String tableName, String idField) {
        // ParamName is compared with LIKE, so the caller supplies the pattern;
        // paramValueDeleteByMask appends '%'.
        String sql
                = "DELETE FROM " + tableName + " "
                + "WHERE ParamGroup= :ParamGroup "
                + "AND ParamName like :ParamName AND "+idField+"=:"+idField;
        return sql;
    }


    /**
     * Returns an open iterator of one struct per parameter in the group, each with its chunks
     * already joined; the caller closes it.
     */
    static UdrClosableIterator readParamGroup(ISqlDbResource resource, String tableName, String idField, String paramGroup, 
            UdrIdentifier groupId, IUdrIdFactory udrIdFactory) throws ESqlDbException, UdrException {
        ArrayList params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
        // The id column holds an integer key, so the UdrIdentifier is turned into an int through
        // udrIdFactory before binding.
        params.add(TSqlDbNamedFactory.createParam(idField, udrIdFactory.getIntFromId(groupId)));

        return TSqlDbNamedFactory.readIteratorWithVertConv(
                resource,
                selectParamGroupQuery(tableName, idField),
                params,
                new TGroupParamsVerticalConverter(),
                true
        );
    }


    /**
     * Odczyt pojedynczego parametru.
     */
    public static String readParam(ISqlDbResource resource, String tableName, String idField, String paramGroup, String paramName, 
            UdrIdentifier groupId, IUdrIdFactory udrIdFactory, boolean bWThread) throws ESqlDbException, UdrException {
        try {
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
            params.add(TSqlDbNamedFactory.createParam("ParamName", paramName));
            params.add(TSqlDbNamedFactory.createParam(idField, udrIdFactory.getIntFromId(groupId)));

            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(
                    resource, 
                    selectParam(tableName, idField), 
                    params, 
                    new TGroupParamsVerticalConverter(), 
                    bWThread
            );

            String sResult = null;
            // Only the first grouped struct is taken: group, name and id are all fixed by the
            // query, so its rows form a single group under isNewRow.
            if (iterator.next()) {
                sResult = iterator.getCurrentValue().getFieldStringValue("value");
            }
            // The iterator is closed before the null check, so the not-found exception below does
            // not leave it open.
            iterator.close();

            // A missing parameter is reported as ESqlDbException instead of returning null; a
            // value written as "" inserts no rows, so reading it back also ends here.
            if (sResult == null) {
                throw new ESqlDbException("W tabeli " + tableName + " nie znaleziono parametru " + paramGroup + ":" + paramName);
            } else {
                return sResult;
            }
        } finally {
            // With bWThread true the resource is released on every exit, including the not-found
            // throw.
            if (bWThread) {
                resource.release();
            }
        }
    }

    /**
     * Zapis pojedynczego parametru.
     */
    static void paramWrite(ISqlDbResource resource, String tableName, String idField, String paramGroup, String paramName, String paramValue, 
            UdrIdentifier groupId, IUdrIdFactory udrIdFactory) throws ESqlDbException, UdrException {
        // Ordinal numbers the chunks from 0 upward.
        int iOrdinal = 0;

        // Deleting first removes every old chunk, so a shorter new value leaves no stale trailing
        // Ordinals; false keeps the resource held for the inserts that follow.
        deleteParam(resource, tableName, idField, paramGroup, paramName, groupId, udrIdFactory, false);

        // Example: a 600-character value gives chunks of 255, 255 and 90 characters with Ordinals
        // 0, 1 and 2; an empty value skips the loop and only the delete takes effect.
        while (paramValue.length() > 0) {
            String sPart;
            if (paramValue.length() > 255) {
                sPart = paramValue.substring(0, 255);
                paramValue = paramValue.substring(255);
            } else {
                sPart = paramValue.substring(0);
                paramValue = "";
            }

            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
            params.add(TSqlDbNamedFactory.createParam("ParamName", paramName));
            params.add(TSqlDbNamedFactory.createParam("Ordinal", iOrdinal));
            params.add(TSqlDbNamedFactory.createParam("ParamValue", sPart));
            params.add(TSqlDbNamedFactory.createParam(idField, udrIdFactory.getIntFromId(groupId)));

            // The delete and inserts here run without a transaction opened by this method;
            // paramWriteSaveMethod is the variant that wraps them in one.
            TSqlDbNamedFactory.write(resource, insertNewParamQuery(tableName, idField), params, "", false);
            iOrdinal++;
        }
    }


    /**
     * Zapis pojedynczego parametru w trybie tranzakcji.
     */
    public static void paramWriteSaveMethod(ISqlDbResource resource, String tableName, String idField, String paramGroup, String paramName, String paramValue, 
            UdrIdentifier groupId, IUdrIdFactory udrIdFactory, boolean bWThread) throws ESqlDbException, UdrException, EDbNoneTransactionException {
        // Same as the full overload with isTransaction set to true.
        paramWriteSaveMethod(resource, tableName, idField, paramGroup, paramName, paramValue, groupId, udrIdFactory, bWThread, true);
    }


    /**
     * Zapis pojedynczego parametru w trybie tranzakcji.
     */
    public static void paramWriteSaveMethod(ISqlDbResource resource, String tableName, String idField, String paramGroup, String paramName, String paramValue, 
            UdrIdentifier groupId, IUdrIdFactory udrIdFactory, boolean bWThread, boolean isTransaction) throws ESqlDbException, UdrException, EDbNoneTransactionException {
        try {
            int iOrdinal = 0;

            // When isTransaction is false, no transaction is started, committed or rolled back
            // here, and the statements run on the resource as it stands.
            if (isTransaction) {
                locStartTransaction(resource);
            }

            // The inner delete gets false so the resource is released only once, in this method's
            // finally block.
            deleteParam(resource, tableName, idField, paramGroup, paramName, groupId, udrIdFactory, false);

            while (paramValue.length() > 0) {
                String sPart;
                if (paramValue.length() > 255) {
                    sPart = paramValue.substring(0, 255);
                    paramValue = paramValue.substring(255);
                } else {
                    sPart = paramValue.substring(0);
                    paramValue = "";
                }

                ArrayList params = new ArrayList<>();
                params.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
                params.add(TSqlDbNamedFactory.createParam("ParamName", paramName));
                params.add(TSqlDbNamedFactory.createParam("Ordinal", iOrdinal));
                params.add(TSqlDbNamedFactory.createParam("ParamValue", sPart));
                params.add(TSqlDbNamedFactory.createParam(idField, udrIdFactory.getIntFromId(groupId)));

                TSqlDbNamedFactory.write(resource, insertNewParamQuery(tableName, idField), params, "", false);
                iOrdinal++;
            }

            if (isTransaction) {
                // A commit failure is raised by locCommitTransaction as an unchecked exception, so
                // this method does not return normally if the commit did not happen.
                locCommitTransaction(resource);
            }
        } catch (ESqlDbException e) {
            // Each checked failure rolls back only if this method opened the transaction, then
            // rethrows the original exception unchanged.
            if (isTransaction) {
                locRollbackTransaction(resource);
            }
            throw e;
        } catch (UdrException e) {
            if (isTransaction) {
                locRollbackTransaction(resource);
            }
            throw e;
        } catch (EDbNoneTransactionException e) {
            if (isTransaction) {
                locRollbackTransaction(resource);
            }
            throw e;
        } finally {
            // The finally block runs after any rollback in the catch blocks, so release comes
            // last.
            if (bWThread) {
                resource.release();
            }
        }
    }

    /**
     * Kasowanie pojedynczego parametru
     */
    public static void deleteParam(ISqlDbResource resource, String tableName, String idField, String paramGroup, String paramName, 
            UdrIdentifier groupId, IUdrIdFactory udrIdFactory, boolean bWThread) throws ESqlDbException, UdrException {
        try {
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
            params.add(TSqlDbNamedFactory.createParam("ParamName", paramName));
            params.add(TSqlDbNamedFactory.createParam(idField, udrIdFactory.getIntFromId(groupId)));

            // Removes every Ordinal chunk of the named parameter for this id in one statement.
            TSqlDbNamedFactory.write(resource, deleteParamQuery(tableName, idField), params, "", bWThread);
        } finally {
            if (bWThread) {
                resource.release();
            }
        }
    }

    /**
     * Kasowanie parametrów na podstawie maski nazwy parametru
     */
    public static void paramValueDeleteByMask(ISqlDbResource resource, String tableName, String idField, String paramGroup, String paramName) 
            throws EDbControllerException, EDbNoneTransactionException {
        // Example: paramName "Port" becomes the pattern "Port%", matching "Port", "Port2" and
        // "PortMax" within the group; any '_' or '%' already in paramName also acts as a LIKE
        // wildcard.
        String sQueryName = paramName + "%";

        ArrayList params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("ParamGroup", paramGroup));
        params.add(TSqlDbNamedFactory.createParam("ParamName", sQueryName));

        try {
            // This method has no bWThread flag; the finally block releases the resource on every
            // exit.
            TSqlDbNamedFactory.write(resource, deleteParamByMaskQuery(tableName, idField), params, "", true);
        } catch (ESqlDbException e) {
            // The SQL failure is wrapped in EDbControllerException, keeping its message and cause.
            throw new EDbControllerException(e.getMessage(), e);
        } finally {
            resource.release();
        }
    }


    /**
     * pobiera listę konfiguracji od daty
     */
    public static UdrClosableIterator configReadListSinceLastUpdate(ISqlDbResource resource, IDateTime lastUpdate, boolean bWThread, String tableName, String idField, IUdrIdFactory udrIdFactory) throws EDbControllerException {
        try {
            // Rows are mapped by TConfigListUdrRowConverter into six-field structs, the last field
            // being the id converted back into a UdrIdentifier.
            return TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    getSelectConfigsWithLastUpdate(tableName),
                    TSqlDbNamedFactory.createOneDateTimeParamList("LastUpdate", lastUpdate),
                    new TConfigListUdrRowConverter(udrIdFactory, idField),
                    false
            );
        } catch (ESqlDbException e) {
            throw new EDbControllerException(e.getMessage(), e);
        } finally {
            if (bWThread) {
                resource.release();
            }
        }
    }

    static void deleteConfigList(UdrStruct[] structs, ISqlDbResource resource, boolean bWThread, String tableName, String idField, IUdrIdFactory udrIdFactory) throws EDbControllerException {
        try {
            // Builds one DELETE whose WHERE clause has an OR term for each struct, matching the
            // group, name, ordinal and id of that struct.
            final String strCWG = "DELETE FROM "+tableName+" WHERE ";
            String strQuery = strCWG;
            ArrayList params = new ArrayList<>();

            // Example: two structs give "DELETE FROM T WHERE (…) OR (…)" with eight parameters
            // appended in struct order, four per struct.
            for (int i = 0; i < structs.length; i++) {
                if (i > 0) {
                    strQuery += " OR ";
                }

                strQuery += " (ParamGroup = :ParamGroup  AND ParamName = :ParamName AND Ordinal = :Ordinal AND "+idField+"=:"+idField+")";

                params.add(TSqlDbNamedFactory.createParam("ParamGroup", structs[i].getFieldStringValue("ParamGroup")));
                params.add(TSqlDbNamedFactory.createParam("ParamName", structs[i].getFieldStringValue("ParamName")));
                params.add(TSqlDbNamedFactory.createParam("Ordinal", structs[i].getFieldIntegerValue("Ordinal")));
                params.add(TSqlDbNamedFactory.createParam(idField, udrIdFactory.getIntFromId(structs[i].getFieldIdentifierValue(idField))));
            }

            // With an empty array the text would end in a bare "WHERE ", so no statement is sent.
            if (structs.length > 0) {
                TSqlDbNamedFactory.write(resource, strQuery, params, "", false);
            }
        } catch (UdrException e) {
            throw new EDbControllerException("Błąd w metodzie deleteConfigList  " + e.getMessage(), e);
        } catch (ESqlDbException e) {
            throw new EDbControllerException("Błąd w metodzie deleteConfigList  " + e.getMessage(), e);
        } finally {
            if (bWThread) {
                resource.release();
            }
        }
    }

    static void deleteConfigWithAreNotInList(UdrStruct[] structs, ISqlDbResource resource, boolean bWThread, String tableName) throws EDbControllerException {
        try {
            // Deletes local rows outside '___' groups that match none of the given structs, since
            // each struct adds an AND term requiring the row to differ in group, name or ordinal.
            String strQuery = "DELETE FROM "+tableName+" WHERE SUBSTRING(ParamGroup,1,3)!='___' ";
            ArrayList params = new ArrayList<>();
            // Example: with no structs only the prefix test remains, so every row outside '___'
            // groups is deleted.
            for (int i = 0; i < structs.length; i++) {
                strQuery += " AND ";
                strQuery += " (ParamGroup != :ParamGroup  OR ParamName != :ParamName OR Ordinal != :Ordinal) ";
                params.add(TSqlDbNamedFactory.createParam("ParamGroup", structs[i].getFieldStringValue("ParamGroup")));
                params.add(TSqlDbNamedFactory.createParam("ParamName", structs[i].getFieldStringValue("ParamName")));
                params.add(TSqlDbNamedFactory.createParam("Ordinal", structs[i].getFieldIntegerValue("Ordinal")));
            }

            TSqlDbNamedFactory.write(resource, strQuery, params, "", false);
        } catch (UdrException e) {
            throw new EDbControllerException("Błąd w metodzie deleteConfigList  " + e.getMessage(), e);
        } catch (ESqlDbException e) {
            throw new EDbControllerException("Błąd w metodzie deleteConfigList  " + e.getMessage(), e);
        } finally {
            if (bWThread) {
                resource.release();
            }
        }
    }


    static void writeConfigList(UdrStruct[] structs, ISqlDbResource resource, boolean bWThread, String tableName, String idField, IUdrIdFactory udrIdFactory) throws EDbControllerException {
        try {
            ArrayList params = new ArrayList<>();

            String strQuery = "";
            for (int i = 0; i < structs.length; i++) {
                // One INSERT per struct is joined with semicolons into a single batch sent by one
                // write call; copyConfigsFromRemoteDatabases calls this only with a non-empty
                // array.
                strQuery += "INSERT INTO " + tableName + "(ParamGroup,ParamName,Ordinal,ParamValue,LastUpdate,"+idField+") "
                        + " VALUES (:ParamGroup,:ParamName,:Ordinal,:ParamValue,:LastUpdate,:"+idField+");";

                params.add(TSqlDbNamedFactory.createParam("ParamGroup", structs[i].getFieldStringValue("ParamGroup")));
                params.add(TSqlDbNamedFactory.createParam("ParamName", structs[i].getFieldStringValue("ParamName")));
                params.add(TSqlDbNamedFactory.createParam("Ordinal", structs[i].getFieldIntegerValue("Ordinal")));
                params.add(TSqlDbNamedFactory.createParam("ParamValue", structs[i].getFieldStringValue("ParamValue")));
                // LastUpdate is copied from the source struct instead of coming from getDate(), so
                // the copied row keeps the controller's timestamp.
                params.add(TSqlDbNamedFactory.createParam("LastUpdate", structs[i].getFieldDateValue("LastUpdate")));
                params.add(TSqlDbNamedFactory.createParam(idField, udrIdFactory.getIntFromId(structs[i].getFieldIdentifierValue(idField))));
            }

            TSqlDbNamedFactory.write(resource, strQuery, params, "", bWThread);
        } catch (UdrException e) {
            throw new EDbControllerException("Błąd w metodzie deleteConfigList  " + e.getMessage(), e);
        } catch (ESqlDbException e) {
            throw new EDbControllerException("Błąd w metodzie deleteConfigList  " + e.getMessage(), e);
        } finally {
            if (bWThread) {
                resource.release();
            }
        }
    }

    /**
     * Read all
     */
    static UdrClosableIterator configReadAll(ISqlDbResource resource, boolean bWThread, IUdrIdFactory udrIdFactory, String tableName, String idField) throws EDbControllerException {
        try {
            // Reads every row of the table ordered by group, name and ordinal;
            // deleteConfigsFromLocalDatabases uses it to read the full controller list.
            return TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    getSelectAllConfigs(tableName),
                    TSqlDbNamedFactory.createEmptyParamList(),
                    new TConfigListUdrRowConverter(udrIdFactory, idField),
                    bWThread
            );
        } catch (ESqlDbException e) {
            throw new EDbControllerException(e.getMessage(), e);
        } finally {
            if (bWThread) {
                resource.release();
            }
        }
    }

    /**
     * Read all for the database id
     */
    static UdrClosableIterator configReadAllForId(ISqlDbResource resource, boolean bWThread, String tableName, String idField, UdrIdentifier databaseId, IUdrIdFactory udrIdFactory) throws EDbControllerException {
        try {
            ArrayList params = new ArrayList<>();
            // Converting the id through udrIdFactory can throw UdrException, which is wrapped
            // below like the SQL failure.
            params.add(TSqlDbNamedFactory.createParam(idField, udrIdFactory.getIntFromId(databaseId)));

            return TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    getselectAllConfigsFromId(tableName, idField),
                    params,
                    new TConfigListUdrRowConverter(udrIdFactory, idField),
                    bWThread
            );
        } catch (ESqlDbException e) {
            throw new EDbControllerException(e.getMessage(), e);
        } catch (UdrException e) {
            throw new EDbControllerException(e.getMessage(), e);
        } finally {
            if (bWThread) {
                resource.release();
            }
        }
    }

    /**
     *
     * Uaktualnienie listy konfiguracji w bazach lokalnych
     */
    static void copyConfigsFromRemoteDatabases(ISqlDbResource controllerResource, ISqlDbResource resource, boolean bWThreadSource, boolean bWThread, String tableName, String idField, IUdrIdFactory udrIdFactory) throws EDbControllerException {
        try {
            try {
                // Steps: open a transaction on the local resource, read the local last-update
                // marker, pull newer rows from the controller, replace the matching local rows,
                // commit, then record a new marker.
                locStartTransaction(resource);

                ArrayList structs = new ArrayList<>();
                UdrClosableIterator iterator = configReadListSinceLastUpdate(
                        controllerResource,
                        TDbLibLastUpdate.lastUpdateReadByName(resource, tableName, false),
                        false,
                        tableName, idField, udrIdFactory
                );
                // The controller iterator is drained into a list and closed before any local write
                // starts.
                while (iterator.next()) {
                    structs.add(iterator.getCurrentValue());
                }
                iterator.close();
                Object[] objArr = structs.toArray();
                UdrStruct[] str = new UdrStruct[objArr.length];
                // Copies the list into a typed UdrStruct array, as the delete and write helpers
                // take an array.
                for (int i = 0; i < objArr.length; i++) {
                    str[i] = (UdrStruct) objArr[i];
                }

                if (str.length > 0) {
                    // Deleting the matching rows before inserting means a row changed on the
                    // controller replaces the local one instead of being added a second time.
                    deleteConfigList(str, resource, false, tableName, idField, udrIdFactory);
                    writeConfigList(str, resource, false, tableName, idField, udrIdFactory);
                }

                // The commit comes before the marker write, so the new marker is written outside
                // this transaction.
                locCommitTransaction(resource);
                TDbLibLastUpdate.lastUpdateWrite(
                        resource,
                        tableName,
                        TDateTimeFactory.createDateTime(),
                        false,
                        bWThread
                );
            } catch (EDbControllerException e) {
                locRollbackTransaction(resource);
                throw e;
            } catch (EDbNoneTransactionException e) {
                locRollbackTransaction(resource);
                // A failure to open the transaction is wrapped in EDbControllerException with its
                // own message.
                throw new EDbControllerException("Blad przy otwieraniu tranzakcji copyConfigsFromRemoteDatabases", e);
            }
        } catch (UdrException e) {
            // UdrException from reading the controller rows lands in this outer catch, which rolls
            // back as the inner catches do.
            locRollbackTransaction(resource);
            throw new EDbControllerException(e.getMessage(), e);
        } finally {
            // Each resource is released independently, according to its own flag.
            if (bWThread) {
                resource.release();
            }

            if (bWThreadSource) {
                controllerResource.release();
            }

        }
    }

    /*
     * Skasowanie konfiguracji, ktorych nie ma w bazie zrodlowej
     */
    static void deleteConfigsFromLocalDatabases(ISqlDbResource controllerResource, ISqlDbResource resource, boolean bWThreadSource, boolean bWThread, String tableName, String idField, IUdrIdFactory udrIdFactory) throws EDbControllerException {
        try {
            ArrayList structs = new ArrayList<>();
            // Reads the full configuration list from the controller, then deletes from the local
            // table every row outside '___' groups that the list lacks.
            UdrClosableIterator iterator = configReadAll(controllerResource, false, udrIdFactory, tableName, idField);
            while (iterator.next()) {
                structs.add(iterator.getCurrentValue());
            }
            iterator.close();

            Object[] objArr = structs.toArray();
            UdrStruct[] str = new UdrStruct[objArr.length];
            for (int i = 0; i < objArr.length; i++) {
                str[i] = (UdrStruct) objArr[i];
            }

            deleteConfigWithAreNotInList(str, resource, bWThread, tableName);

        } catch (UdrException e) {
            throw new EDbControllerException(e.getMessage(), e);
        } finally {
            if (bWThread) {
                resource.release();
            }

            if (bWThreadSource) {
                controllerResource.release();
            }
        }
    }


    /**
     * Otwarcie tranzakcji.
     */
    private static void locStartTransaction(ISqlDbResource resource) throws EDbNoneTransactionException {
        try {
            // Both lower-level failures become EDbNoneTransactionException, so callers handle a
            // single type.
            resource.startTransaction();
        } catch (SqlDbNoneTransactionException e) {
            throw new EDbNoneTransactionException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new EDbNoneTransactionException(e.getMessage(), e);
        }
    }


    /**
     * Zakończenie tranzakcji.
     */
    private static void locCommitTransaction(ISqlDbResource resource) {
        try {
            // Both failures become IllegalStateException with the original kept as cause.
            resource.commitTransaction();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }


    /**
     * Wycofanie tranzakcji.
     */
    private static void locRollbackTransaction(ISqlDbResource resource) {
        try {
            // Rollback failures are printed and not rethrown, so callers still see the exception
            // that triggered the rollback.
            resource.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    private static class TConfigListUdrRowConverter implements UdrRowConverter {

        /**
         * Converts the id column's integer key back into a UdrIdentifier in convertRow.
         */
        IUdrIdFactory udrIdFactory;
        /**
         * Name of the id column, used both to find the source column and as the output field name.
         */
        String idField = "";

        TConfigListUdrRowConverter(IUdrIdFactory udrIdFactory, String idField) {
            this.udrIdFactory = udrIdFactory;
            this.idField = idField;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap map) {
            // The incoming map is not used; the output layout is fixed at positions 0 to 5, with
            // the id field last.
            UdrColumnMap columnMap = UdrFactory.createColumnMap();
            
            columnMap.put("ParamGroup", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
            columnMap.put("ParamName", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            columnMap.put("Ordinal", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            columnMap.put("ParamValue", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
            columnMap.put("LastUpdate", new TUdrColumnMapItem(4, UdrStruct.FieldType.DATE));
            columnMap.put(idField, new TUdrColumnMapItem(5, UdrStruct.FieldType.IDENTIFIER));
            
            return columnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap map, Object[] row) {
            Object[] result = new Object[6];

            // Source columns are looked up by name in the result-set map, so the column order of
            // SELECT * does not matter.
            result[0] = row[map.get("ParamGroup").getColumnNumber()];
            result[1] = row[map.get("ParamName").getColumnNumber()];
            // Ordinal goes through its string form and TNumbersFactory, so whatever numeric type
            // the driver returns ends up as an integer; for example "3" becomes 3.
            result[2] = TNumbersFactory.createNumber(row[map.get("Ordinal").getColumnNumber()].toString()).asInteger();
            result[3] = row[map.get("ParamValue").getColumnNumber()];
            result[4] = (Date) row[map.get("LastUpdate").getColumnNumber()];
            // The raw key is read as an int with UdrFactory.getKeyIdAsInt and then wrapped as an
            // identifier by udrIdFactory.
            result[5] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[map.get(idField).getColumnNumber()]));

            return result;
        }
    }

    /**
     * Konwersja pionowa pobierająca wiele wartości parametrów.
     */
    private static class TGroupParamsVerticalConverter implements UdrVerticalConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
            // Each output struct holds the joined value at position 0 and the parameter name at
            // position 1.
            UdrRowConverter.UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
            newColumnMap.put("Value", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
            newColumnMap.put("Name", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            return newColumnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> rows) throws UdrException {
            Object[] result = new Object[2];
            String paramValues = new String();
            // The group's ParamValue chunks are concatenated in arrival order, which the ORDER BY
            // Ordinal in the queries keeps correct; for example chunks "abc" and "def" give
            // "abcdef".
            for (int i = 0; i < rows.size(); i++) {
                paramValues += ((String) (rows.get(i)[columnMap.get("ParamValue").getColumnNumber()]));
            }
            result[0] = paramValues;

            String paramName = "";
            // The name is taken from the first row, so the group must hold at least one row.
            result[1] = (String) (rows.get(0)[columnMap.get("ParamName").getColumnNumber()]);
            return result;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] row, Object[] previousRow) {
            UdrRowConverter.UdrColumnMapItem item = columnMap.get("ParamName");
            String currentParamName = (String) row[item.getColumnNumber()];
            String previousParamName = (String) previousRow[item.getColumnNumber()];

            // A new group starts only when ParamName changes ignoring case, so "Port" followed by
            // "PORT" stays in one group.
            if (currentParamName.equalsIgnoreCase(previousParamName)) {
                return false;
            } else {
                return true;
            }
        }
    }


}
