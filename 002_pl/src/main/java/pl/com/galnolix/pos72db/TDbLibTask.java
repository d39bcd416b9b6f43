/*
 * Stores and reads point-of-sale tasks and their name/value parameters in the Task and TaskParam
 * tables through named-parameter SQL on a caller-supplied resource. Writes start a transaction,
 * run several statements and commit, rolling back on Udr or SQL failures. Reads join a task with
 * its parameter rows and fold them into one nine-field struct through the nested vertical
 * converter. Lookups by point of sale first read matching task ids, then load each task by id on
 * the same resource. The static id factory must be set through setIdFactory before any method that
 * converts ids with getIdFactory; each public method releases the resource only when its
 * releaseResource flag is true.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibTask {

    /**
     * Shared by every call that goes through getIdFactory; it stays null until setIdFactory is
     * called.
     */
    private static IUdrIdFactory locIdFactory = null;

    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    public static void setIdFactory(IUdrIdFactory _IdFactory) {
        locIdFactory = _IdFactory;
    }

    /**
     * Inserts the task row, then one TaskParam row per element of the struct's "Params" table, all
     * in one transaction; completed is always written as 0 and externalid as an empty string. The
     * returned identifier is built by the idFactory argument, not the static one.
     */
    public static UdrIdentifier insertTask(UdrStruct recNewTask, IUdrIdFactory idFactory, String currDatype, ISqlDbResource sqlDbResource, boolean releaseResource) throws ESqlDbException {
        try {
            startTransaction(sqlDbResource);
            int posId = idFactory.getIntFromId(recNewTask.getFieldIdentifierValue("posid"));
            ArrayList listParam = TSqlDbNamedFactory.createEmptyParamList();
            listParam.add(TSqlDbNamedFactory.createParam("posid", posId));
            listParam.add(TSqlDbNamedFactory.createParam("status", recNewTask.getFieldIntegerValue("status")));
            listParam.add(TSqlDbNamedFactory.createParam("tasktype", recNewTask.getFieldIntegerValue("tasktype")));
            listParam.add(TSqlDbNamedFactory.createParam("completed", 0));
            listParam.add(TSqlDbNamedFactory.createParam("externalid", ""));

            // The integer returned by write is used as the task id of every parameter row, so this
            // insert must run before the loop.
            int taskId = TSqlDbNamedFactory.write(sqlDbResource, insertTask(), listParam, currDatype, false);

            UdrTable Params = recNewTask.getFieldTableValue("Params");
            UdrStruct param;
            // Each element is read as a struct with paramName and paramValue string fields; an
            // empty Params table stores the task alone.
            for (int i = 0; i < Params.getCount(); i++) {
                param = (UdrStruct) Params.getValue(i);
                insertParam(posId, taskId, param.getFieldStringValue("paramName"), param.getFieldStringValue("paramValue"), sqlDbResource);
            }
            // The new id is returned only once the commit has succeeded.
            commitTransaction(sqlDbResource);
            return idFactory.createFromInt(taskId);
        } catch (UdrException ex) {
            ex.printStackTrace();
            rollbackTransaction(sqlDbResource);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            rollbackTransaction(sqlDbResource);
            throw ex;
        } catch (SqlDbNoneTransactionException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseResource) {
                sqlDbResource.release();
            }
        }
    }

    /**
     * Reads the task joined with its parameters by id and lets TaskUdrVerticalConverter fold the
     * rows into one struct; the id is converted by the static factory, and the release flag is
     * passed on to the read.
     */
    public static UdrStruct getTask(UdrIdentifier taskId, ISqlDbResource sqlDbResource, boolean releaseResource) throws ESqlDbException {
        try {
            return TSqlDbNamedFactory.readStructWithVertConv(sqlDbResource, selectTaskById(),
                    TSqlDbNamedFactory.createOneIntIdParamList("taskid", taskId, getIdFactory()),
                    new TaskUdrVerticalConverter(), "Odczy polecenia wydawanego kasie po identyfikatorze", releaseResource);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the point of sale's tasks that are not completed or whose lastupdate is after
     * lastUpdate. The list is fully loaded before the iterator is built, so the resource can be
     * released in finally before the caller iterates.
     */
    public static UdrClosableIterator getTaskByPos(UdrIdentifier posId, IDateTime lastUpdate, ISqlDbResource sqlDbResource, boolean releaseResource) throws ESqlDbException {
        try {
            return UdrFactory.udrStructArrayList2ClosableIterator(getTaskByPos(posId, lastUpdate, sqlDbResource));
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseResource) {
                sqlDbResource.release();
            }
        }
    }

    /**
     * Passes null as lastUpdate, so only tasks with completed = 0 are returned.
     */
    public static UdrClosableIterator getActiveTaskByPos(UdrIdentifier posId, ISqlDbResource sqlDbResource, boolean releaseResource) throws ESqlDbException {
        try {
            return UdrFactory.udrStructArrayList2ClosableIterator(getTaskByPos(posId, null, sqlDbResource));
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseResource) {
                sqlDbResource.release();
            }
        }
    }

    /**
     * Marks the task completed with status 2 instead of deleting rows, so its parameters stay.
     * posId goes through the static factory and taskId through the idFactory argument; no
     * transaction is started here.
     */
    public static void removeTask(UdrIdentifier taskId, UdrIdentifier posId, IUdrIdFactory idFactory, ISqlDbResource sqlDbResource, boolean releaseResource) throws ESqlDbException {
        TBasicUdrStruct updateTask = new TBasicUdrStruct();
        try {
            updateTask.addIntegerValue("posid", getIdFactory().getIntFromId(posId));
            updateTask.addIntegerValue("taskid", idFactory.getIntFromId(taskId));
            updateTask.addBooleanValue("Completed", true);
            updateTask.addIntegerValue("Status", 2);
            updateTask(updateTask, sqlDbResource, releaseResource);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Sets status and completed in one transaction and, when errorString is not empty, replaces
     * the task's "Error" parameter. errorString is dereferenced, so it must not be null; pass an
     * empty string to leave the Error parameter as it is.
     */
    public static void updateTask(UdrIdentifier taskId, UdrIdentifier posId, int status, boolean completed, String errorString, ISqlDbResource sqlDbResource, boolean releaseResource) throws ESqlDbException {
        try {
            startTransaction(sqlDbResource);
            TBasicUdrStruct updateTask = new TBasicUdrStruct();
            updateTask.addIntegerValue("posid", getIdFactory().getIntFromId(posId));
            updateTask.addIntegerValue("taskid", getIdFactory().getIntFromId(taskId));
            updateTask.addBooleanValue("Completed", completed);
            updateTask.addIntegerValue("Status", status);
            // false keeps the resource open mid-transaction; release happens only in finally.
            updateTask(updateTask, sqlDbResource, false);
            if (errorString.length() > 0) {
                // Deleting before inserting keeps repeated updates from adding another Error row
                // each time.
                deleteParam(getIdFactory().getIntFromId(posId), getIdFactory().getIntFromId(taskId), Error, sqlDbResource);
                insertParam(getIdFactory().getIntFromId(posId), getIdFactory().getIntFromId(taskId), Error, errorString, sqlDbResource);
            }
            commitTransaction(sqlDbResource);
        } catch (UdrException ex) {
            ex.printStackTrace();
            rollbackTransaction(sqlDbResource);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            rollbackTransaction(sqlDbResource);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbNoneTransactionException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseResource) {
                sqlDbResource.release();
            }
        }
    }

    /**
     * Builds the UPDATE text from whichever of Completed and Status the struct holds, storing
     * Completed as 1 or 0; lastupdate is always set to the database's Getdate().
     */
    private static void updateTask(UdrStruct updateTask, ISqlDbResource sqlDbResource, boolean releaseResource) throws ESqlDbException {
        ArrayList listParam = TSqlDbNamedFactory.createEmptyParamList();
        try {
            String sql = "UPDATE Task SET lastupdate = Getdate(), ";
            String fieldName = "Completed";
            if (updateTask.hasField(fieldName)) {
                sql += fieldName + " = :" + fieldName + ", ";
                listParam.add(TSqlDbNamedFactory.createParam(fieldName, (updateTask.getFieldBooleanValue(fieldName) ? 1 : 0)));
            }

            fieldName = "Status";
            if (updateTask.hasField(fieldName)) {
                sql += fieldName + " = :" + fieldName + ", ";
                listParam.add(TSqlDbNamedFactory.createParam(fieldName, updateTask.getFieldIntegerValue(fieldName)));
            }

            // Example: with both fields present the trimmed text ends "Status = :Status,"; the
            // last comma becomes a space before WHERE is appended. With neither field it ends
            // "Getdate()," and only lastupdate is set.
            sql = sql.trim();
            if (sql.endsWith(",")) {
                char[] array = sql.toCharArray();
                array[array.length - 1] = ' ';
                sql = new String(array);
            }

            sql += " WHERE TaskId = :TaskId and PosId = :PosId";

            // The key parameters are added after the SET parameters and bound by name.
            listParam.add(TSqlDbNamedFactory.createParam("TaskId", updateTask.getFieldIntegerValue("TaskId")));
            listParam.add(TSqlDbNamedFactory.createParam("PosId", updateTask.getFieldIntegerValue("PosId")));

            TSqlDbNamedFactory.write(sqlDbResource, sql, listParam, "", false);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseResource) {
                sqlDbResource.release();
            }
        }
    }

    /**
     * Two-step read: the ids of matching tasks in taskid order first, then one getTask query per
     * id, all on the same resource with release turned off. A null lastUpdate selects only tasks
     * with completed = 0; otherwise tasks updated after lastUpdate are included even when
     * completed.
     */
    private static ArrayList<UdrStruct> getTaskByPos(UdrIdentifier posId, IDateTime lastUpdate, ISqlDbResource sqlDbResource) throws ESqlDbException, UdrException {

        boolean getUpdateOrder = lastUpdate != null;

        ArrayList listParam = TSqlDbNamedFactory.createEmptyParamList();
        listParam.add(TSqlDbNamedFactory.createParam("posid", getIdFactory().getIntFromId(posId)));
        listParam.add(TSqlDbNamedFactory.createParam("completed", 0));
        if (getUpdateOrder) {
            listParam.add(TSqlDbNamedFactory.createParam("lastUpdate", lastUpdate));
        }

        UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource,
                (getUpdateOrder ? selectTaskByParam() : selectTaskByPosAndCompleted()), listParam, TSqlDbNamedFactory.createOneIntUdrRowConverter("taskid", "taskid"), false);

        ArrayList<UdrStruct> listStructTasks = new ArrayList<>();

        // The id iterator stays open during the per-task reads and is closed after the last one.
        while (iterator.next()) {
            listStructTasks.add(getTask(getIdFactory().createFromInt(iterator.getCurrentValue().getFieldIntegerValue("taskid")), sqlDbResource, false));
        }
        iterator.close();
        return listStructTasks;
    }

    /**
     * Writes one TaskParam row inside the caller's transaction; the resource is not released here.
     */
    private static void insertParam(int posId, int taskId, String paramName, String paramValue, ISqlDbResource sqlDbResource) throws ESqlDbException {
        ArrayList listParam = TSqlDbNamedFactory.createEmptyParamList();
        listParam.add(TSqlDbNamedFactory.createParam("posid", posId));
        listParam.add(TSqlDbNamedFactory.createParam("taskid", taskId));
        listParam.add(TSqlDbNamedFactory.createParam("paramName", paramName));
        listParam.add(TSqlDbNamedFactory.createParam("paramValue", paramValue));

        TSqlDbNamedFactory.write(sqlDbResource, insertTaskParam(), listParam, "", false);
    }

    /**
     * Removes every TaskParam row of the task with this name; when none match, the table is
     * unchanged.
     */
    private static void deleteParam(int posId, int taskId, String paramName, ISqlDbResource sqlDbResource) throws ESqlDbException {
        ArrayList listParam = TSqlDbNamedFactory.createEmptyParamList();
        listParam.add(TSqlDbNamedFactory.createParam("posid", posId));
        listParam.add(TSqlDbNamedFactory.createParam("taskid", taskId));
        listParam.add(TSqlDbNamedFactory.createParam("paramName", paramName));

        TSqlDbNamedFactory.write(sqlDbResource, deleteTaskParam(), listParam, "", false);
    }

    /**
     * Folds the joined rows of one task, one per parameter or a single row with null parameter
     * columns when the LEFT JOIN finds none, into a single nine-field struct.
     */
    private static class TaskUdrVerticalConverter implements UdrVerticalConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap tableColumnMap) {
            // Column numbers 0 to 8 here match the array slots that convertRowList fills.
            UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
            map.put("PosId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));   // Identyfikator POS.
            map.put("TaskId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
            map.put("TaskType", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            map.put("Status", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.INTEGER));  //status realizacji zadania.
            map.put("Completed", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));
            map.put("ExternalId", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
            map.put("Creation", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));   // data dodania.
            map.put("LastUpdate", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.DATE));   // Czas ostatniej operacji związanej z zadaniem
            map.put("Params", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.TABLE));
            return map;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap tableColumnMap, ArrayList<Object[]> rowList)
                throws UdrException
        {

            TBaseUdrTable params = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for (int row = 0; row < rowList.size(); row++) {

                String paramName = getAsString(rowList.get(row)[tableColumnMap.get("paramName").getColumnNumber()]);
                String paramValue = getAsString(rowList.get(row)[tableColumnMap.get("paramValue").getColumnNumber()]);
                // Rows with a null or empty name or value are skipped, so a task without
                // parameters gets an empty Params table and a parameter with an empty value is
                // dropped.
                if (paramName.length() > 0 && paramValue.length() > 0) {
                    TBasicUdrStruct param = new TBasicUdrStruct();
                    param.addStringValue("paramName", paramName);
                    param.addStringValue("paramValue", paramValue);
                    params.addElement(param);
                }
            }
            Object[] jednaTabela = new Object[9];
            jednaTabela[0] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(rowList.get(0)[tableColumnMap.get("PosId").getColumnNumber()]));
            jednaTabela[1] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(rowList.get(0)[tableColumnMap.get("TaskId").getColumnNumber()]));
            jednaTabela[2] = getAsInt(rowList.get(0)[tableColumnMap.get("TaskType").getColumnNumber()]);
            jednaTabela[3] = getAsInt(rowList.get(0)[tableColumnMap.get("Status").getColumnNumber()]);
            // Completed is true only when the stored number is exactly 1; a null column reads as 0
            // and gives false.
            jednaTabela[4] = getAsInt(rowList.get(0)[tableColumnMap.get("Completed").getColumnNumber()]) == 1;
            jednaTabela[5] = getAsString(rowList.get(0)[tableColumnMap.get("ExternalId").getColumnNumber()]);
            jednaTabela[6] = (Date) rowList.get(0)[tableColumnMap.get("Creation").getColumnNumber()];
            jednaTabela[7] = (Date) rowList.get(0)[tableColumnMap.get("LastUpdate").getColumnNumber()];
            jednaTabela[8] = params;
            return jednaTabela;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] row, Object[] NextRow) {
            UdrRowConverter.UdrColumnMapItem colTaskId = columnMap.get("TaskId");
            return (UdrFactory.getKeyIdAsInt(row[colTaskId.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(NextRow[colTaskId.getColumnNumber()]));
        }

        /**
         * null gives 0; otherwise the value's text is parsed, e.g. a column value 3 becomes "3"
         * and then 3.
         */
        private int getAsInt(Object num) {
            return (num != null ? TNumbersFactory.createNumber(num.toString()).asInt() : 0);
        }

        /**
         * null gives an empty string, so callers can test length without a null check.
         */
        private String getAsString(Object Str2) {
            return (Str2 != null ? Str2.toString() : "");
        }
    }

    /**
     * taskid is not in the column list; insertTask uses the integer that write returns as the new
     * id. creation and lastupdate both take the server's getdate().
     */
    private static String insertTask() {
        String select
                = "  INSERT INTO Task(posid,status,tasktype,completed,externalid,creation,lastupdate) "
                + "VALUES (:posid,:status,:tasktype,:completed,:externalid,getdate(),getdate())";
        return select;
    }

    private static String insertTaskParam() {
        String select
                = "  INSERT INTO TaskParam(posid,taskid,paramName,paramValue) "
                + "VALUES (:posid,:taskid,:paramName,:paramValue)";
        return select;
    }

    private static String deleteTaskParam() {
        String select
                = "DELETE FROM TaskParam "
                + "WHERE posid = :posid "
                + "AND taskid = :taskid "
                + "AND paramName = :paramName ";
        return select;
    }

    /**
     * Gives one row per parameter of the task, or one row with null parameter columns when it has
     * none.
     */
    private static String selectTaskById() {
        String select
                = mainSelectTask()
                + " WHERE T.taskid = :taskid ";
        return select;
    }

    private static String selectTaskByPosAndCompleted() {
        String select;
        select = "SELECT taskid "
                + "FROM Task "
                + " WHERE "
                + " posid = :posid "
                + "AND completed = :completed order by taskid";
        return select;
    }

    /**
     * A task qualifies when completed equals the bound value (always 0 from getTaskByPos) or it
     * was updated after lastUpdate; rows come in taskid order.
     */
    private static String selectTaskByParam() {
        String select;
        select = "SELECT taskid "
                + "FROM Task "
                + " WHERE "
                + " posid = :posid "
                + "AND (completed = :completed OR lastupdate > :lastUpdate) order by taskid";
        return select;
    }

    /**
     * The LEFT JOIN on both posid and taskid keeps tasks that have no parameters and attaches only
     * parameters of the same point of sale.
     */
    private static String mainSelectTask() {
        String select
                = " SELECT T.posid as posid , T.taskid as taskid , T.status as status,  T.TaskType as tasktype, T.Completed as completed, T.externalid as externalId,  T.creation as creation, T.lastupdate as lastupdate , "
                + " P.ParamName as paramName , P.paramValue as ParamValue "
                + " FROM Task T "
                + " LEFT JOIN TaskParam P ON (T.posid = P.posid and T.taskId = P.taskid)";
        return select;
    }

    /**
     * Parameter name under which updateTask stores the error text.
     */
    private static String Error = "Error";

    /**
     * An out-of-resources failure becomes SqlDbNoneTransactionException, which callers catch
     * without rolling back.
     */
    private static void startTransaction(ISqlDbResource conn) throws SqlDbNoneTransactionException {
        try {
            conn.startTransaction();
        } catch (SqlDbOutOfResourcesException ex) {
            throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
        }
    }

    /**
     * Failures are thrown, so callers roll back and report them.
     */
    private static void commitTransaction(ISqlDbResource conn) throws ESqlDbException {
        // Both SQL and out-of-resources failures are wrapped as ESqlDbException so callers handle
        // them in one catch.
        try {
            conn.commitTransaction();
        } catch (SQLException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Failures are only printed, so the exception the caller rethrows after rollback is not
     * replaced.
     */
    private static void rollbackTransaction(ISqlDbResource conn) {
        try {
            conn.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }
}
