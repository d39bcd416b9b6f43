/*
 * Stores commands for point-of-sale terminals in the Task table, with name/value rows in
 * TaskParam, and reads them back as structs carrying a Params table. Writes that touch both tables
 * run in one transaction on the resource: start, statements with release disabled, commit, and
 * rollback on failure. Reads first select matching task ids, then load each task by id through a
 * join; the vertical converter folds that join into one struct per task. getTask, getTaskByPos,
 * getActiveTaskByPos and the identifier overload of updateTask use the static factory from
 * setIdFactory, so it must be set before any of them is called.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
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
     * Static and initially null; set through setIdFactory and read by every id conversion that
     * receives no factory argument.
     */
    private static IUdrIdFactory locIdFactory = null;
    /**
     * Parameter name under which updateTask stores a task's error message.
     */
    private static String Error = "Error";

    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }


    public static void setIdFactory(IUdrIdFactory locIdFactory) {
        TDbLibTask.locIdFactory = locIdFactory;
    }

    /**
     * Inserts the task row with completed 0 and an empty external id, then one TaskParam row per
     * element of Params, all in one transaction. The int returned by write is used as the new
     * task's id, both for the parameter rows and for the result. Example: posid 3 with two params
     * writes one Task row and two TaskParam rows keyed by posid 3 and the new id.
     */
    public static UdrIdentifier insertTask(UdrStruct inData, IUdrIdFactory idFactory, String errorMess, ISqlDbResource resource, boolean releaseConnection) throws ESqlDbException {
        try {

            startTransaction(resource);
            int posId = idFactory.getIntFromId(inData.getFieldIdentifierValue("posid"));

            ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("posid", posId));
            params.add(TSqlDbNamedFactory.createParam("status", inData.getFieldIntegerValue("status")));
            params.add(TSqlDbNamedFactory.createParam("tasktype", inData.getFieldIntegerValue("tasktype")));
            params.add(TSqlDbNamedFactory.createParam("completed", 0));
            params.add(TSqlDbNamedFactory.createParam("externalid", ""));

            int taskId = TSqlDbNamedFactory.write(resource, insertTask(), params, errorMess, false);

            UdrTable inParams = inData.getFieldTableValue("Params");
            for (int i = 0; i < inParams.getCount(); i++) {
                // Each element is cast to UdrStruct, so Params must hold structs with paramName
                // and paramValue fields.
                UdrStruct inParam = (UdrStruct) inParams.getValue(i);

                insertParam(posId, taskId, inParam.getFieldStringValue("paramName"),
                        inParam.getFieldStringValue("paramValue"), resource);
            }

            // The new id is returned only once the commit has succeeded.
            commitOrThrow(resource);

            return idFactory.createFromInt(taskId);
        } catch (UdrException ex) {
            ex.printStackTrace();
            rollbackTransaction(resource);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            rollbackTransaction(resource);
            throw ex;
        } catch (SqlDbNoneTransactionException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseConnection) {
                resource.release();
            }
        }
    }

    /**
     * Reads every joined row for the task id; TaskUdrVerticalConverter merges them into one struct
     * with fields PosId through Params.
     */
    public static UdrStruct getTask(UdrIdentifier taskId, ISqlDbResource resource, boolean releaseConnection) throws ESqlDbException {
        try {

            return TSqlDbNamedFactory.readStructWithVertConv(resource, selectTaskById(),
                    TSqlDbNamedFactory.createOneIntIdParamList("taskid", taskId, getIdFactory()),
                    new TaskUdrVerticalConverter(),
                    "Odczy polecenia wydawanego kasie po identyfikatorze", releaseConnection);


        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }

    }


    /**
     * The task list is fully built, and its query iterator closed, before it is wrapped, so the
     * finally block releases the connection only after all rows are in memory.
     */
    public static UdrClosableIterator getTaskByPos(UdrIdentifier posId, IDateTime lastUpdate, ISqlDbResource resource, boolean releaseConnection) throws ESqlDbException {
        try {
            return UdrFactory.udrStructArrayList2ClosableIterator(getTaskByPos(posId, lastUpdate, resource));
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseConnection) {
                resource.release();
            }
        }
    }


    /**
     * Same as getTaskByPos with a null lastUpdate, which limits the result to tasks with completed
     * 0.
     */
    public static UdrClosableIterator getActiveTaskByPos(UdrIdentifier posId, ISqlDbResource resource, boolean releaseConnection) throws ESqlDbException {
        try {
            return UdrFactory.udrStructArrayList2ClosableIterator(getTaskByPos(posId, null, resource));
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseConnection) {
                resource.release();
            }
        }
    }

    /**
     * Marks the task completed with status 2 rather than deleting any row. No transaction is
     * started, and the release flag goes straight to the private updateTask.
     */
    public static void removeTask(UdrIdentifier taskId, IUdrIdFactory idFactory, ISqlDbResource resource, boolean releaseConnection) throws ESqlDbException {

        TBasicUdrStruct data = new TBasicUdrStruct();

        try {
            data.addIntegerValue("taskid", idFactory.getIntFromId(taskId));
            data.addBooleanValue("Completed", true);
            data.addIntegerValue("Status", 2);

            updateTask(data, resource, releaseConnection);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }


    /**
     * Sets Completed and Status and, for a non-empty errorMessage, replaces the Error parameter,
     * all in one transaction. The inner calls get false for release, so the connection stays open
     * until the commit.
     */
    public static void updateTask(UdrIdentifier taskId, UdrIdentifier posId, int status, boolean completed, String errorMessage, ISqlDbResource resource, boolean releaseConnection) throws ESqlDbException {

        try {
            startTransaction(resource);

            TBasicUdrStruct data = new TBasicUdrStruct();

            data.addIntegerValue("posid", getIdFactory().getIntFromId(posId));
            data.addIntegerValue("taskid", getIdFactory().getIntFromId(taskId));
            data.addBooleanValue("Completed", completed);
            data.addIntegerValue("Status", status);

            updateTask(data, resource, false);

            // Deleting before inserting keeps at most one Error row per task, whether or not one
            // existed before.
            if (errorMessage.length() > 0) {
                deleteParam(getIdFactory().getIntFromId(posId), getIdFactory().getIntFromId(taskId), Error, resource);
                insertParam(getIdFactory().getIntFromId(posId), getIdFactory().getIntFromId(taskId), Error, errorMessage, resource);
            }

            commitOrThrow(resource);
        } catch (UdrException ex) {
            ex.printStackTrace();
            rollbackTransaction(resource);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            rollbackTransaction(resource);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbNoneTransactionException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseConnection) {
                resource.release();
            }
        }
    }

    /**
     * Builds the UPDATE from whichever of Completed and Status are present; lastupdate is always
     * set, so the SET list is never empty. Example: only Status 2 gives "UPDATE Task SET
     * lastupdate = Getdate(), Status = :Status" once the trailing comma is removed, followed by
     * the WHERE clause.
     */
    private static void updateTask(UdrStruct data, ISqlDbResource resource, boolean releaseConnection) throws ESqlDbException {
        ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
        try {
            String sql = "UPDATE Task SET lastupdate = Getdate(), ";

            String fName = "Completed";
            if (data.hasField(fName)) {
                sql = sql + fName + " = :" + fName + ", ";
                // The boolean is written as 1 or 0.
                params.add(TSqlDbNamedFactory.createParam(fName, data.getFieldBooleanValue(fName) ? 1 : 0));
            }

            fName = "Status";
            if (data.hasField(fName)) {
                sql = sql + fName + " = :" + fName + ", ";
                params.add(TSqlDbNamedFactory.createParam(fName, data.getFieldIntegerValue(fName)));
            }

            // drop the trailing comma left by the last SET item
            sql = sql.trim();
            // After trim, the string ends with the comma of the last added item; that comma is
            // overwritten with a space rather than cut off.
            if (sql.endsWith(",")) {
                char[] temp = sql.toCharArray();
                temp[temp.length - 1] = ' ';
                sql = new String(temp);
            }

            sql = sql + " WHERE TaskId = :TaskId";
            params.add(TSqlDbNamedFactory.createParam("TaskId", data.getFieldIntegerValue("TaskId")));
            // PosId narrows the match only when the struct carries it.
            if (data.hasField("PosId")) {
                sql = sql + " and PosId = :PosId";
                params.add(TSqlDbNamedFactory.createParam("PosId", data.getFieldIntegerValue("PosId")));
            }

            TSqlDbNamedFactory.write(resource, sql, params, "", false);

        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseConnection) {
                resource.release();
            }
        }

    }


    /**
     * With lastUpdate null, selects tasks still open (completed 0); otherwise also tasks changed
     * after lastUpdate. Ids come back in ascending order, and each one is loaded by a separate
     * getTask call on the same resource with release disabled.
     */
    private static ArrayList<UdrStruct> getTaskByPos(UdrIdentifier posId, IDateTime lastUpdate, ISqlDbResource resource) throws ESqlDbException, UdrException {

        UdrClosableIterator iterator;
        boolean lastUpdated = lastUpdate != null;
        ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("posid", getIdFactory().getIntFromId(posId)));
        params.add(TSqlDbNamedFactory.createParam("completed", 0));
        if (lastUpdated) {
            params.add(TSqlDbNamedFactory.createParam("lastUpdate", lastUpdate));
            iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectTaskByParam(),
                    params,
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("taskid", "taskid"),
                    false);
        } else {
            iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectTaskByPosAndCompleted(),
                    params,
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("taskid", "taskid"),
                    false);
        }

        ArrayList<UdrStruct> task = new ArrayList<>();

        while (iterator.next()) {
            task.add(getTask(getIdFactory().createFromInt(iterator.getCurrentValue().getFieldIntegerValue("taskid").intValue()), resource, false));
        }
        iterator.close();

        return task;
    }

    /**
     * Runs inside the caller's transaction; releasing the connection is left to the caller.
     */
    private static void insertParam(int posId, int taskId, String paramName, String paramValue, ISqlDbResource resource) throws ESqlDbException {
        ArrayList<ISqlDbStatementNamedParam> params;
        params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("posid", posId));
        params.add(TSqlDbNamedFactory.createParam("taskid", taskId));
        params.add(TSqlDbNamedFactory.createParam("paramName", paramName));
        params.add(TSqlDbNamedFactory.createParam("paramValue", paramValue));
        TSqlDbNamedFactory.write(resource, insertTaskParam(), params, "", false);
    }


    /**
     * Removes only rows matching all three keys, so the task's other parameters stay.
     */
    private static void deleteParam(int posId, int taskId, String paramName, ISqlDbResource resource) throws ESqlDbException {
        ArrayList<ISqlDbStatementNamedParam> params;
        params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("posid", posId));
        params.add(TSqlDbNamedFactory.createParam("taskid", taskId));
        params.add(TSqlDbNamedFactory.createParam("paramName", paramName));
        TSqlDbNamedFactory.write(resource, deleteTaskParam(), params, "", false);
    }

    private static String insertTask() {
        return "  INSERT INTO Task(posid,status,tasktype,completed,externalid,creation,lastupdate) VALUES " +
                "(:posid,:status,:tasktype,:completed,:externalid,getdate(),getdate())";
    }


    private static String insertTaskParam() {
        return "  INSERT INTO TaskParam(posid,taskid,paramName,paramValue) VALUES " +
                "(:posid,:taskid,:paramName,:paramValue)";
    }

    private static String deleteTaskParam() {
        return "DELETE FROM TaskParam WHERE " +
                "posid = :posid" +
                " AND taskid = :taskid" +
                " AND paramName = :paramName ";
    }

    /**
     * The left join yields one row per parameter, or a single row with null parameter columns when
     * the task has none.
     */
    private static String selectTaskById() {
        return mainSelectTask() + " WHERE T.taskid = :taskid ";
    }


    private static String selectTaskByPosAndCompleted() {
        return "SELECT taskid FROM Task " +
                " WHERE  posid = :posid" +
                " AND completed = :completed" +
                " order by taskid";
    }


    /**
     * The OR returns tasks completed after lastUpdate alongside all open ones.
     */
    private static String selectTaskByParam() {
        return "SELECT taskid FROM Task " +
                " WHERE  posid = :posid" +
                " AND (completed = :completed" +
                " OR lastupdate > :lastUpdate)" +
                " order by taskid";

    }


    /**
     * The converter finds these columns by name through the incoming column map; the indexes in
     * its convertColumnMap describe its output array, not this column order.
     */
    private static String mainSelectTask() {
        return " SELECT T.posid as posid" +
                " , T.taskid as taskid" +
                " , T.status as status, " +
                " T.TaskType as tasktype" +
                ", T.Completed as completed" +
                ", T.externalid as externalId, " +
                " T.creation as creation" +
                ", T.lastupdate as lastupdate" +
                " , " +
                " P.ParamName as paramName" +
                " , P.paramValue as ParamValue" +
                " " +
                " FROM Task T " +
                " LEFT JOIN TaskParam P ON (T.posid = P.posid" +
                " and T.taskId = P.taskid)";
    }


    /**
     * Turns an out-of-resources failure into SqlDbNoneTransactionException, which callers treat as
     * having no transaction to roll back.
     */
    private static void startTransaction(ISqlDbResource resource) throws SqlDbNoneTransactionException {
        try {
            resource.startTransaction();
        } catch (SqlDbOutOfResourcesException ex) {
            throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
        }
    }


    private static void commitTransaction(ISqlDbResource resource) {
        try {
            resource.commitTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Propagates commit failures as ESqlDbException; in insertTask and updateTask that exception
     * reaches their ESqlDbException handler, which rolls back.
     */
    private static void commitOrThrow(ISqlDbResource resource) throws ESqlDbException {
        try {
            resource.commitTransaction();
        } catch (SQLException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }


    /**
     * Errors are only printed, so a failed rollback never replaces the exception that caused it.
     */
    private static void rollbackTransaction(ISqlDbResource resource) {
        try {
            resource.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Folds all joined rows of one task into a nine-element array laid out as in convertColumnMap:
     * two identifiers, two integers, a boolean, a string, two dates and the Params table.
     */
    private static class TaskUdrVerticalConverter implements UdrVerticalConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap cols) {
            UdrRowConverter.UdrColumnMap m = UdrFactory.createColumnMap();
            m.put("PosId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            m.put("TaskId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
            m.put("TaskType", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            m.put("Status", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
            m.put("Completed", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));
            m.put("ExternalId", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
            m.put("Creation", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
            m.put("LastUpdate", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.DATE));
            m.put("Params", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.TABLE));

            return m;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap cols, ArrayList<Object[]> rows) throws UdrException {

            TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for (int i = 0; i < rows.size(); i++) {
                // Rows with an empty or null name or value are skipped, so the single
                // null-parameter row of a task without parameters leaves an empty table.
                String paramName = getAsString(rows.get(i)[cols.get("paramName").getColumnNumber()]);
                String paramValue = getAsString(rows.get(i)[cols.get("paramValue").getColumnNumber()]);
                if (paramName.length() > 0 && paramValue.length() > 0) {
                    TBasicUdrStruct struct = new TBasicUdrStruct();
                    struct.addStringValue("paramName", paramName);
                    struct.addStringValue("paramValue", paramValue);
                    table.addElement(struct);
                }
            }

            // Task columns repeat on every joined row, so they are taken from the first row; rows
            // must hold at least one row.
            Object[] ret = new Object[9];
            ret[0] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(rows.get(0)[cols.get("PosId").getColumnNumber()]));
            ret[1] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(rows.get(0)[cols.get("TaskId").getColumnNumber()]));
            ret[2] = getAsInt(rows.get(0)[cols.get("TaskType").getColumnNumber()]);
            ret[3] =  getAsInt(rows.get(0)[cols.get("Status").getColumnNumber()]);
            // Completed is true only when the stored value is exactly 1; null reads as 0 and so
            // gives false.
            ret[4] =  getAsInt(rows.get(0)[cols.get("Completed").getColumnNumber()])==1;
            ret[5] =  getAsString(rows.get(0)[cols.get("ExternalId").getColumnNumber()]);
            // A null date stays null.
            ret[6] =  (Date) rows.get(0)[cols.get("Creation").getColumnNumber()];
            ret[7] =  (Date) rows.get(0)[cols.get("LastUpdate").getColumnNumber()];
            ret[8] =  table;
            return ret;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap cols, Object[] row, Object[] previousRow) {
            UdrRowConverter.UdrColumnMapItem cmi = cols.get("TaskId");
            if (UdrFactory.getKeyIdAsInt(row[cmi.getColumnNumber()]) !=
                    UdrFactory.getKeyIdAsInt(previousRow[cmi.getColumnNumber()])) {
                return true;
            }
            return false;
        }

        /**
         * Null maps to 0; other values are parsed from their text form.
         */
        private int getAsInt(Object o){
            if (o != null) {
                return TNumbersFactory.createNumber(o.toString()).asInt();
            }else{
                return 0;
            }
        }

        /**
         * Null maps to the empty string, which the parameter filter in convertRowList then
         * rejects.
         */
        private String getAsString(Object o){
            if (o != null) {
                return o.toString();
            }else{
                return "";
            }
        }



    }

}
