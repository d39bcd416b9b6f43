/*
 * Keeps two tables in step: LastUpdate, which holds one timestamp per UpdateName, and
 * LastUpdateNotes, which holds name/value notes. The notes serve as offline shift and session
 * markers, shifts saved from a remote database, and a REGENERATE flag whose rows may be ON, OFF or
 * LOCK. Each note write deletes the same row first and then inserts it, inside a transaction
 * opened by locStartTransaction and closed by locCommitTransaction, and any failure rolls it back.
 * Reads go through TSqlDbFactory with private row converters. Operator and shift identifiers are
 * joined with ';' by combain and split back by the shift converter.
 */
package pl.com.galnolix.kk20db;

import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Every member is static, so the class keeps no state beyond its constant note names and values.
 */
public class TDbLibLastUpdate {

    /**
     * Values stored under the REGENERATE note name: isRegenerateOn and isRegenerateLock test ON
     * and LOCK, and only regenerateTurnOff writes OFF.
     */
    private static  String on = "ON";
    private static  String off = "OFF";
    private static  String lock = "LOCK";
    private static  String regenerate = "REGENERATE";

    /**
     * UpdateName keys in LastUpdateNotes; their values come from combain or combainSession.
     */
    private static final String SHIFT_OFFLINE = "ShiftOffline";
    private static final String SESSION_OFFLINE = "SessionOffline";
    private static final String SHIFT_FROM_REM = "ShiftFromRemoteDb";

    /**
     * Turns the checked none-transaction failure into EDbNoneTransactionException, which the write
     * methods catch in order to roll back. An out-of-resources failure is only printed and the
     * method returns normally, so the caller goes on to run its statements anyway.
     */
    private static void locStartTransaction(ISqlDbResource aDbRes)
            throws EDbNoneTransactionException {
        try {
            aDbRes.startTransaction();
        }
        catch (SqlDbNoneTransactionException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        }
        catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A commit failure is printed, the transaction is rolled back and an unchecked exception is
     * thrown. Rollback failures are printed and swallowed.
     */
    private static void locCommitTransaction(ISqlDbResource aDbRes) {
        try {
            aDbRes.commitTransaction();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            locRollbackTransaction(aDbRes);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
            locRollbackTransaction(aDbRes);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Runs on every failure path. Its own errors are printed rather than thrown, so the caller
     * sees the exception that caused the rollback.
     */
    private static void locRollbackTransaction(ISqlDbResource aDbRes) {
        try {
            aDbRes.rollbackTransaction();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
        catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    private static String getSelectByName() {
        String ret = "Select UpdateTime From LastUpdate Where UpdateName=?";
        return ret;
    }

    private static String getSelectMaxLastUpdateName() {
        // The table name is appended by the caller, since it cannot be a statement parameter.
        String ret = "SELECT MAX(LastUpdate) as UpdateTime FROM ";
        return ret;
    }

    /**
     * Adds a value test to the notes select, so parameter 1 is the name and parameter 2 the value,
     * the order getInsertNotesParam builds.
     */
    private static String isRegenerateValueQuery(){
        String ret = getSelectNotesByName() + " AND UpdateValue= ?";
        return ret;
    }

    private static String getSelectNotesByName() {
        String ret = "Select UpdateValue From LastUpdateNotes Where UpdateName=?";
        return ret;
    }

    private static String getInsert() {
        String ret = "Insert InTo LastUpdate " +
                "(UpdateName,UpdateTime) " +
                "Values (?,?)";
        return ret;
    }

    private static String getInsertNotes() {
        String ret = "Insert InTo LastUpdateNotes " +
                "(UpdateName,UpdateValue) " +
                "Values (?,?)";
        return ret;
    }

    /**
     * Depends on the trailing space in getAllDeleteQuery to keep the table name apart from Where.
     */
    private static String getDeleteByName() {
        String ret = getAllDeleteQuery() +
                "Where UpdateName=?";
        return ret;
    }

    private static String getAllDeleteQuery() {
        String ret = "Delete From LastUpdate ";
        return ret;
    }

    /**
     * Matches name and value together, so one name can keep several value rows and only the
     * matching pair is removed. The write methods run this before their insert, so repeating a
     * write leaves one row for that pair instead of two.
     */
    private static String getDeleteNotesByName() {
        String ret = "Delete From LastUpdateNotes " +
                "Where UpdateName=? And UpdateValue=?";
        return ret;
    }

    /**
     * Positions 1 and 2 match the column order in getInsert.
     */
    private static ArrayList<ISqlDbStatementParam> getInsertParam(
            String aUpdateName, IDateTime aUpdateTime){
        ArrayList<ISqlDbStatementParam> ret =
                new ArrayList<ISqlDbStatementParam>();
        ret.add(TSqlDbFactory.createParam(1, aUpdateName));
        ret.add(TSqlDbFactory.createParam(2, aUpdateTime));
        return ret;
    }

    /**
     * Also serves as the parameter list for getDeleteNotesByName and isRegenerateValueQuery, whose
     * placeholders take the name and then the value in the same order.
     */
    private static ArrayList<ISqlDbStatementParam> getInsertNotesParam(
            String aUpdateName, String aUpdateValue){
        ArrayList<ISqlDbStatementParam> ret =
                new ArrayList<ISqlDbStatementParam>();
        ret.add(TSqlDbFactory.createParam(1, aUpdateName));
        ret.add(TSqlDbFactory.createParam(2, aUpdateValue));
        return ret;
    }

    /**
     * Turns a notes row whose value is an operator;shift pair into two identifiers. The incoming
     * column map is ignored and the output layout is fixed.
     */
    private static class TLocLastUpdateOperatorShiftRowConverter
            implements UdrRowConverter {
        @Override
        public UdrColumnMap convertColumnMap(
                UdrColumnMap aColumnMap
        ) {

            // Declares the output layout, with OperatorId at index 0 and ShiftId at 1, which is
            // the array convertRow fills.
            UdrColumnMap ret = UdrFactory.createColumnMap();
            ret.put("OperatorId",
                    new TUdrColumnMapItem(0,
                            UdrStruct.FieldType.IDENTIFIER));
            ret.put("ShiftId",
                    new TUdrColumnMapItem(1,
                            UdrStruct.FieldType.IDENTIFIER));
            return ret;
        }

        @Override
        public Object[] convertRow(
                UdrColumnMap aColumnMap,
                Object[] aRow) throws UdrException {

            Object[] ret = new Object[2];

            Object buf =
                    aRow[aColumnMap.get(
                            "UpdateValue").getColumnNumber()];
            // A NULL value gives two null identifiers instead of a parse.
            if( buf == null ) {
                ret[0] = JCentralDbControllerFactory.getUdrIdFactory().createNullIdentifier();
                ret[1] = JCentralDbControllerFactory.getUdrIdFactory().createNullIdentifier();
            } else {
                // The value is split on ';', the separator combain joins with, so "12;34"
                // yields the two elements "12" and "34".
                String str = (String)buf;
                String[] split = str.split(";");
                // Only the first two parts are read, so a three-part value such as "12;34;5" from
                // combainSession yields 12 and 34 and drops the last part.
                ret[0] = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(new Integer(split[0]));
                ret[1] = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(new Integer(split[1]));
            }
            return ret;
        }
    }

    /**
     * Maps each note value to one Id identifier. The value has to be integer text, because it is
     * parsed with the Integer constructor.
     */
    private static class TLocLastUpdateNotesRowConverter
            implements UdrRowConverter {
        @Override
        public UdrColumnMap convertColumnMap(
                UdrColumnMap aColumnMap
        ) {

            UdrColumnMap ret = UdrFactory.createColumnMap();
            ret.put("Id",
                    new TUdrColumnMapItem(0,
                            UdrStruct.FieldType.IDENTIFIER));
            return ret;
        }

        @Override
        public Object[] convertRow(
                UdrColumnMap aColumnMap,
                Object[] aRow) throws UdrException {

            Object[] ret = new Object[1];

            Object buf =
                    aRow[aColumnMap.get(
                            "UpdateValue").getColumnNumber()];
            ret[0] =
                    JCentralDbControllerFactory.
                            getUdrIdFactory().
                            createFromInt(new Integer(new String((String)buf)));

            return ret;
        }
    }

    /**
     * Both date reads share this converter. It looks up the UpdateTime column, which is why the
     * MAX query names its result UpdateTime.
     */
    private static class TLocLastUpdateRowConverter
            implements UdrRowConverter {
        @Override
        public UdrColumnMap convertColumnMap(
                UdrColumnMap aColumnMap
        ) {

            UdrColumnMap ret = UdrFactory.createColumnMap();
            ret.put("UpdateTime",
                    new TUdrColumnMapItem(0,
                            UdrStruct.FieldType.DATE));
            return ret;
        }

        @Override
        public Object[] convertRow(
                UdrColumnMap aColumnMap,
                Object[] aRow) throws UdrException {

            Object[] ret = new Object[1];

            Object buf =
                    aRow[aColumnMap.get("UpdateTime").getColumnNumber()];
            // MAX over an empty table gives a NULL time. That case is replaced by the time of a
            // date-time built from 0L, the same zero the read methods fall back to on errors.
            if( buf == null ) {
                ret[0] = TDateTimeFactory.createDateTime(0L).getTime();
            }
            else {
                ret[0] = (java.sql.Date)buf;
            }

            return ret;
        }
    }

    /**
     * Returns an iterator of Id identifiers, one for each value stored under aName. When the flag
     * is set, the resource is released in finally before the iterator is returned.
     */
    static UdrClosableIterator lastUpdateNotesReadByNameList(
            ISqlDbResource aDbRes, String aName, boolean aTransactionFlag)
            throws EDbControllerException {

        UdrClosableIterator ret = null;
        try {
            ret =
                    TSqlDbFactory.readIteratorWithRowConv(aDbRes,
                            getSelectNotesByName(),
                            TSqlDbFactory.createOneStringParamList(aName),
                            new TLocLastUpdateNotesRowConverter(),
                            aTransactionFlag);
        }
        catch (ESqlDbException ex) {
            throw new EDbControllerException(ex.getMessage(),ex);
        }
        finally {
            if(aTransactionFlag) aDbRes.release();
        }
        return ret;
    }

    /**
     * Reads the UpdateTime stored for aName. Any ESqlDbException or UdrException yields the
     * date-time of 0L instead of an exception, so callers see a failure and a zero time alike.
     */
    public static IDateTime lastUpdateReadByName(
            ISqlDbResource aDbRes, String aName, boolean aTransactionFlag) {

        IDateTime ret;
        try {
            UdrStruct dbStruct =
                    TSqlDbFactory.readStructWithRowConv(
                            aDbRes,
                            getSelectByName(),
                            TSqlDbFactory.createOneStringParamList(aName),
                            new TLocLastUpdateRowConverter(), "",
                            aTransactionFlag);

            ret =
                    TDateTimeFactory.createDateTime(
                            dbStruct.getFieldDateValue("UpdateTime"));
        }
        catch (ESqlDbException aEx) {
            ret = TDateTimeFactory.createDateTime((long)0);
        }
        catch (UdrException aEx) {
            ret = TDateTimeFactory.createDateTime((long)0);
        }
        finally {
            if(aTransactionFlag) aDbRes.release();
        }

        return ret;
    }

    /**
     * Returns the newest value of the LastUpdate column in the named table. The name is
     * concatenated into the SQL, so it must be a bare table name: Customers gives "SELECT
     * MAX(LastUpdate) as UpdateTime FROM Customers". An empty table reaches the zero time through
     * the converter, and errors reach it through the catch blocks.
     */
    static IDateTime lastUpdateFromTableReadByTableName(
            ISqlDbResource aDbRes,
            String customerTableName,
            boolean aTransactionFlag) {

        IDateTime ret;
        try {
            UdrStruct dbStruct =
                    TSqlDbFactory.readStructWithRowConv(
                            aDbRes,
                            getSelectMaxLastUpdateName() + customerTableName,
                            TSqlDbFactory.createEmptyParamList(),
                            new TLocLastUpdateRowConverter(), "",
                            aTransactionFlag);

            ret =
                    TDateTimeFactory.createDateTime(
                            dbStruct.getFieldDateValue("UpdateTime"));
        }
        catch (ESqlDbException aEx) {
            ret = TDateTimeFactory.createDateTime((long)0);
        }
        catch (UdrException aEx) {
            ret = TDateTimeFactory.createDateTime((long)0);
        }
        finally {
            if(aTransactionFlag) aDbRes.release();
        }

        return ret;
    }

    /**
     * Deletes one name/value note in its own transaction. The transaction is started whatever
     * aTransactionFlag is, and the flag only decides whether the resource is released.
     */
    static void lastUpdateNotesDelete(
            ISqlDbResource aDbRes,
            String aName,
            String aValue,
            boolean aTransactionFlag)
            throws EDbControllerException {
        try {
            locStartTransaction(aDbRes);

            TSqlDbFactory.write(aDbRes,
                    getDeleteNotesByName(),
                    getInsertNotesParam(aName, aValue),
                    "", false);

            locCommitTransaction(aDbRes);
        }
        catch (ESqlDbException ex) {
            locRollbackTransaction(aDbRes);
            throw new EDbControllerException(ex.getMessage(),ex);
        }
        catch (EDbNoneTransactionException ex) {
            // Only the method tag and the controller description are passed on, not the caught
            // exception.
            locRollbackTransaction(aDbRes);
            throw new EDbControllerException(
                    "[TDbLicLastUpdate:lastUpdateNotesDelete]"+
                            aDbRes.getDbControllerDescription());
        }
        finally {
            if(aTransactionFlag) aDbRes.release();
        }
    }

    /**
     * Joins two identifiers by their toString with ';'. If they print as 12 and 34 the value is
     * "12;34", the form TLocLastUpdateOperatorShiftRowConverter splits.
     */
    private static String combain(UdrIdentifier aOperatorId, UdrIdentifier aSId) {
        return aOperatorId.toString()+";"+aSId.toString();
    }

    /**
     * Adds a third ';' part, so values print as "12;34;5".
     */
    private static String combainSession(UdrIdentifier aOperatorId, UdrIdentifier aSId, UdrIdentifier aPos) {
        return combain(aOperatorId, aSId)+";"+aPos.toString();
    }

    /**
     * Records an offline session marker under SessionOffline. Deleting the identical pair first
     * means a repeated call leaves one row. There is no flag, and finally always releases the
     * resource.
     */
    static void lastUpdateOpenSessionOffline(ISqlDbResource aDbRes,
                                         UdrIdentifier aOperatorId,
                                         UdrIdentifier aSId,
                                         UdrIdentifier aPos)
            throws EDbControllerException {

        try {
            locStartTransaction(aDbRes);

            TSqlDbFactory.write(aDbRes,
                    getDeleteNotesByName(),
                    getInsertNotesParam(SESSION_OFFLINE, combainSession(aOperatorId, aSId, aPos)),
                    "", false);

            TSqlDbFactory.write(aDbRes,
                    getInsertNotes(),
                    getInsertNotesParam(SESSION_OFFLINE, combainSession(aOperatorId, aSId, aPos)),
                    "", false);

            locCommitTransaction(aDbRes);
        }
        catch (ESqlDbException ex) {
            locRollbackTransaction(aDbRes);
            throw new EDbControllerException(ex.getMessage(),ex);
        }
        catch (EDbNoneTransactionException ex) {
            locRollbackTransaction(aDbRes);
            throw new EDbControllerException(
                    "[TDbLicLastUpdate:lastUpdateWrite]"+
                            aDbRes.getDbControllerDescription());
        }
        finally {
            aDbRes.release();
        }
    }

    /**
     * Same delete-then-insert pattern as lastUpdateOpenSessionOffline, with a two-part value under
     * ShiftOffline, and the resource is always released.
     */
    static void lastUpdateOpenShiftOffline(ISqlDbResource aDbRes,
                                         UdrIdentifier aOperatorId,
                                         UdrIdentifier aShiftId)
            throws EDbControllerException {

        try {
            locStartTransaction(aDbRes);

            TSqlDbFactory.write(aDbRes,
                    getDeleteNotesByName(),
                    getInsertNotesParam(SHIFT_OFFLINE, combain(aOperatorId, aShiftId)),
                    "", false);

            TSqlDbFactory.write(aDbRes,
                    getInsertNotes(),
                    getInsertNotesParam(SHIFT_OFFLINE, combain(aOperatorId, aShiftId)),
                    "", false);

            locCommitTransaction(aDbRes);
        }
        catch (ESqlDbException ex) {
            locRollbackTransaction(aDbRes);
            throw new EDbControllerException(ex.getMessage(),ex);
        }
        catch (EDbNoneTransactionException ex) {
            locRollbackTransaction(aDbRes);
            throw new EDbControllerException(
                    "[TDbLicLastUpdate:lastUpdateWrite]"+
                            aDbRes.getDbControllerDescription());
        }
        finally {
            aDbRes.release();
        }
    }

    /**
     * Lists every ShiftOffline note as an OperatorId/ShiftId pair through the shift converter.
     */
    static UdrClosableIterator lastUpdateOpenShiftOfflineReadList(
            ISqlDbResource aDbRes,
            boolean aTransactionFlag)
            throws EDbControllerException {
        UdrClosableIterator ret = null;
        try {
            ret =
                    TSqlDbFactory.readIteratorWithRowConv(aDbRes,
                            getSelectNotesByName(),
                            TSqlDbFactory.createOneStringParamList(SHIFT_OFFLINE),
                            new TLocLastUpdateOperatorShiftRowConverter(),
                            aTransactionFlag);
        }
        catch (ESqlDbException ex) {
            throw new EDbControllerException(ex.getMessage(),ex);
        }
        finally {
            if(aTransactionFlag) aDbRes.release();
        }
        return ret;
    }

    /**
     * Upserts one name/value note. The delete of the identical pair and the insert share a
     * transaction, so a failed insert is rolled back together with the delete. Other values under
     * the same name are left alone.
     */
    public static void lastUpdateNotesWrite(
            ISqlDbResource aDbRes,
            String aName,
            String aValue,
            boolean aTransactionFlag)
            throws EDbControllerException {

        try {
            locStartTransaction(aDbRes);

            TSqlDbFactory.write(aDbRes,
                    getDeleteNotesByName(),
                    getInsertNotesParam(aName, aValue),
                    "", false);
            TSqlDbFactory.write(aDbRes,
                    getInsertNotes(),
                    getInsertNotesParam(aName, aValue),
                    "", false);

            locCommitTransaction(aDbRes);
        }
        catch (ESqlDbException ex) {
            locRollbackTransaction(aDbRes);
            throw new EDbControllerException(ex.getMessage(),ex);
        }
        catch (EDbNoneTransactionException ex) {
            locRollbackTransaction(aDbRes);
            throw new EDbControllerException(
                    "[TDbLicLastUpdate:lastUpdateWrite]"+
                            aDbRes.getDbControllerDescription());
        }
        finally {
            if(aTransactionFlag) aDbRes.release();
        }
    }

    /**
     * Replaces the timestamp for aName. The delete removes every row for that name, so afterwards
     * one row holds aUpdateTime. With aTransactionFlag false nothing is started, committed or
     * rolled back here, which lets the caller group this write with others. Release depends on
     * aFinnalyRelease instead.
     */
    public static void lastUpdateWrite(
            ISqlDbResource aDbRes, String aName,
            IDateTime aUpdateTime,
            boolean aTransactionFlag, boolean aFinnalyRelease)
            throws EDbControllerException {
        try {
            if(aTransactionFlag) locStartTransaction(aDbRes);

            TSqlDbFactory.write(aDbRes,
                    getDeleteByName(),
                    TSqlDbFactory.createOneStringParamList(aName),
                    "", false);
            TSqlDbFactory.write(aDbRes,
                    getInsert(),
                    getInsertParam(aName, aUpdateTime),
                    "", false);
            if(aTransactionFlag) locCommitTransaction(aDbRes);
        }
        catch (ESqlDbException ex) {
            if(aTransactionFlag) locRollbackTransaction(aDbRes);
            throw new EDbControllerException(ex.getMessage(),ex);
        }
        catch (EDbNoneTransactionException ex) {
            if(aTransactionFlag) locRollbackTransaction(aDbRes);
            throw new EDbControllerException(
                    "[TDbLicLastUpdate:lastUpdateWrite]"+
                            aDbRes.getDbControllerDescription());
        }
        finally {
            if(aFinnalyRelease) aDbRes.release();
        }
    }

    /**
     * Empties LastUpdate but leaves LastUpdateNotes untouched. No transaction is started here, and
     * the flag only controls release.
     */
    static void deleteAllLastUpdate(
            ISqlDbResource aDbRes,
            boolean aTransactionFlag)
            throws EDbControllerException {
        try {
            TSqlDbFactory.write(aDbRes,
                    getAllDeleteQuery(),
                    TSqlDbFactory.createEmptyParamList(),
                    "", false);
        }
        catch (ESqlDbException ex) {
            throw new EDbControllerException(ex.getMessage(),ex);
        }
        finally {
            if(aTransactionFlag) aDbRes.release();
        }
    }

    /**
     * Stores operator, shift and position as one three-part SHIFT_FROM_REM note. When the flag is
     * set, release runs both inside lastUpdateNotesWrite and in this finally.
     */
    static void operatorShiftSave(ISqlDbResource aDbRes,
                                  UdrIdentifier aOperatorId,
                                  UdrIdentifier aShiftId,
                                  UdrIdentifier aPos,
                                  boolean aTransactionFlag)
            throws EDbControllerException {

        try {
            lastUpdateNotesWrite(aDbRes,
                    SHIFT_FROM_REM,
                    combainSession(aOperatorId, aShiftId, aPos),
                    aTransactionFlag);
        }
        finally {
            if(aTransactionFlag) aDbRes.release();
        }
    }

    /**
     * Rebuilds the value with combain, so it removes exactly the ShiftOffline note that
     * lastUpdateOpenShiftOffline wrote for the same pair.
     */
    static void operatorShiftOfflineDelete(ISqlDbResource aDbRes,
                                           UdrIdentifier aOperatorId,
                                           UdrIdentifier aShiftId,
                                           boolean aTransactionFlag)
            throws EDbControllerException {

        try {
            lastUpdateNotesDelete(aDbRes,
                    SHIFT_OFFLINE,
                    combain(aOperatorId, aShiftId),
                    aTransactionFlag);
        }
        finally {
            if(aTransactionFlag) aDbRes.release();
        }
    }

        /**
         * Checks for a REGENERATE row with the given value by running the name-and-value select
         * with no row converter. The answer depends only on whether that read throws
         * ESqlDbException: true when it does not, false when it does.
         */
        private static boolean isRegenerateValue(ISqlDbResource aDbRes, String value, boolean aTransactionFlag) {
        try {
            TSqlDbFactory.readStructWithRowConv(
                            aDbRes,
                            isRegenerateValueQuery(),
                            getInsertNotesParam(regenerate,value),null, "",
                            aTransactionFlag);
        }
        catch (ESqlDbException aEx) {
            return false;
        }
        finally {
            if(aTransactionFlag) aDbRes.release();
        }

        return true;
    }

    /**
     * ON and LOCK rows can exist side by side, because each write deletes only its own pair, so
     * this check and isRegenerateLock are independent.
     */
    static boolean isRegenerateOn(ISqlDbResource aDbRes, boolean aTransactionFlag) {
        return isRegenerateValue(aDbRes, on, aTransactionFlag);
    }

    static boolean isRegenerateLock(ISqlDbResource aDbRes, boolean aTransactionFlag) {
        return isRegenerateValue(aDbRes, lock, aTransactionFlag);
    }

    static void regenerateTurnOn(ISqlDbResource aDbRes, boolean aTransactionFlag) throws EDbControllerException {
        // Adds an ON row without removing an existing OFF row.
        lastUpdateNotesWrite(aDbRes, regenerate, on, aTransactionFlag);
    }

    /**
     * Turning off removes any ON row and adds an OFF row.
     */
    static void regenerateTurnOff(ISqlDbResource aDbRes, boolean aTransactionFlag) throws EDbControllerException {
        try {
            // Both calls pass false, so neither releases the resource, and release happens once
            // below when the flag is set. Each call runs its own transaction, so the ON row can
            // already be gone if writing OFF then fails.
            lastUpdateNotesDelete(aDbRes, regenerate, on, false);
            lastUpdateNotesWrite(aDbRes, regenerate, off, false);
        }
        finally {
            if(aTransactionFlag) aDbRes.release();
        }
    }

    static void regenerateLock(ISqlDbResource aDbRes, boolean aTransactionFlag) throws EDbControllerException {
        // Adds LOCK alongside any ON or OFF row.
        lastUpdateNotesWrite(aDbRes, regenerate, lock, aTransactionFlag);
    }

    static void regenerateUnlock(ISqlDbResource aDbRes, boolean aTransactionFlag) throws EDbControllerException {
        // Removes only the LOCK row and leaves ON or OFF in place.
        lastUpdateNotesDelete(aDbRes, regenerate, lock, aTransactionFlag);
    }

}
