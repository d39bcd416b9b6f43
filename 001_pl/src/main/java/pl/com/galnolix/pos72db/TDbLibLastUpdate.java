/*
 * Keeps two kinds of bookkeeping rows through static calls on a caller-supplied ISqlDbResource: a
 * time per name in LastUpdate, and name/value text pairs in LastUpdateNotes. Note writes delete
 * the exact name/value pair and then insert it in one transaction, so repeating a write adds no
 * duplicate row while one name can still hold several values; offline shift and session markers
 * and the REGENERATE ON/OFF/LOCK values are kept this way. Time writes check for an existing row
 * and choose UPDATE or INSERT. Reads go through the nested row converters, and the identifier
 * converters use the factory given to setIdFactory, so that call must come before reading shift or
 * notes lists.
 */
package pl.com.galnolix.pos72db;

import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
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
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibLastUpdate {

    /**
     * Names stored in UpdateName of LastUpdateNotes; the shift marker holds "operator;shift" as
     * UpdateValue, while the session marker and SHIFT_FROM_REM hold the three-part
     * "operator;shift;session" form.
     */
    private static final String SHIFT_OFFLINE = "ShiftOffline";
    private static final String SESSION_OFFLINE = "SessionOffline";
    private static final String SHIFT_FROM_REM = "ShiftFromRemoteDb";

    /**
     * A missing-transaction error is rethrown as the paragon exception, which callers turn into
     * ESqlDbException; an out-of-resources error is only printed, so the caller carries on as if
     * the start had succeeded.
     */
    private static void locStartTransaction(ISqlDbResource aValue) throws TPcmDbParagon.EDbNoneTransactionException {
        try {
            aValue.startTransaction();
        } catch (SqlDbNoneTransactionException ex) {
            throw new TPcmDbParagon.EDbNoneTransactionException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Commit failures are printed and swallowed, so the calling method returns normally even when
     * the commit failed.
     */
    private static void locCommitTransaction(ISqlDbResource aValue) {
        try {
            aValue.commitTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called only from catch blocks just before they rethrow, so a rollback failure is printed and
     * the original error still reaches the caller.
     */
    private static void locRollbackTransaction(ISqlDbResource aValue) {
        try {
            aValue.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    private static String getSelectByName() {
        String f_Result = "";

        f_Result = "Select UpdateTime From LastUpdate Where UpdateName=?";
        return f_Result;
    }

    private static String getSelectMaxLastUpdateName() {
        String f_Result = "";

        // Aliases the result as UpdateTime so TLocLastUpdateRowConverter, which looks up that
        // column name, can read it.
        f_Result = "SELECT MAX(LastUpdate) as UpdateTime FROM ? ";
        return f_Result;
    }

    /**
     * Narrows the notes select to one name and one value; it is bound with getInsertNotesParam,
     * whose order (name at 1, value at 2) matches the two placeholders.
     */
    private static String isRegenerateValueQuery() {
        return getSelectNotesByName() + " AND UpdateValue= ?";
    }

    private static String getSelectNotesByName() {
        String f_Result = "";

        f_Result = "Select UpdateValue From LastUpdateNotes Where UpdateName=?";
        return f_Result;
    }

    private static String getInsert() {
        String f_Result = "";

        f_Result = "Insert InTo LastUpdate (UpdateName,UpdateTime) Values (?,?)";
        return f_Result;
    }

    private static String getUpdate() {
        String f_Result = "";
        // Placeholder order is time then name, which is why getUpdateParam binds the date at 1 and
        // the name at 2, the reverse of getInsertParam.
        f_Result = "UPDATE LastUpdate SET  UpdateTime=? WHERE  UpdateName = ? ";
        return f_Result;
    }

    private static String getInsertNotes() {
        String f_Result = "";

        f_Result = "Insert InTo LastUpdateNotes (UpdateName,UpdateValue) Values (?,?)";
        return f_Result;
    }

    private static String getAllDeleteQuery() {
        String f_Result = "";

        // No WHERE clause, so every LastUpdate row is removed; LastUpdateNotes is not touched.
        f_Result = "Delete From LastUpdate ";
        return f_Result;
    }

    private static String getDeleteNotesByName() {
        String f_Result = "";

        // Removes one exact name/value pair, leaving other values under the same name; callers
        // bind it with getInsertNotesParam because that puts the name at 1 and the value at 2.
        f_Result = "Delete From LastUpdateNotes Where UpdateName=? And UpdateValue=?";
        return f_Result;
    }

    private static ArrayList<ISqlDbStatementParam> getInsertParam(String aString, IDateTime aDateTime) {
        ArrayList<ISqlDbStatementParam> f_ParamList = new ArrayList<ISqlDbStatementParam>();
        f_ParamList.add(TSqlDbFactory.createParam(1, aString));
        f_ParamList.add(TSqlDbFactory.createParam(2, aDateTime));
        return f_ParamList;
    }

    private static ArrayList<ISqlDbStatementParam> getUpdateParam(String aString, IDateTime aDateTime) {
        ArrayList<ISqlDbStatementParam> f_ParamList = new ArrayList<ISqlDbStatementParam>();
        f_ParamList.add(TSqlDbFactory.createParam(1, aDateTime));
        f_ParamList.add(TSqlDbFactory.createParam(2, aString));
        return f_ParamList;
    }

    private static ArrayList<ISqlDbStatementParam> getInsertNotesParam(String aString, String aValue) {
        ArrayList<ISqlDbStatementParam> f_ParamList = new ArrayList<ISqlDbStatementParam>();
        f_ParamList.add(TSqlDbFactory.createParam(1, aString));
        f_ParamList.add(TSqlDbFactory.createParam(2, aValue));
        return f_ParamList;
    }

    /**
     * Returns one Id identifier per note value under the name; each value is parsed as an integer
     * by TLocLastUpdateNotesRowConverter. The catch rewraps the error with the same message.
     */
    public static UdrClosableIterator lastUpdateNotesReadByNameList(ISqlDbResource aValue, String aString, boolean aRelease) throws ESqlDbException {
        try {
            return TSqlDbFactory.readIteratorWithRowConv(aValue,
                    getSelectNotesByName(), TSqlDbFactory.createOneStringParamList(aString), new TLocLastUpdateNotesRowConverter(), aRelease);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Any ESqlDbException or UdrException from the read or the field lookup yields the time built
     * from 0L instead of an error, the same value a null UpdateTime gives, so callers cannot tell
     * a failure from a stored zero time.
     */
    public static IDateTime lastUpdateReadByName(ISqlDbResource aValue, String aString, boolean aRelease) {
        try {
            UdrStruct f_Struct = TSqlDbFactory.readStructWithRowConv(aValue,
                    getSelectByName(), TSqlDbFactory.createOneStringParamList(aString), new TLocLastUpdateRowConverter(), "", aRelease);
            return TDateTimeFactory.createDateTime(f_Struct.getFieldDateValue("UpdateTime"));
        } catch (ESqlDbException ex) {
            return TDateTimeFactory.createDateTime(0L);
        } catch (UdrException ex) {
            return TDateTimeFactory.createDateTime(0L);
        }
    }

    /**
     * Passes the table name as the single string parameter of the MAX query and falls back to the
     * 0L time on the same errors as lastUpdateReadByName.
     */
    public static IDateTime lastUpdateFromTableReadByTableName(ISqlDbResource aValue, String aString, boolean aRelease) {
        try {
            UdrStruct f_Struct = TSqlDbFactory.readStructWithRowConv(aValue,
                    getSelectMaxLastUpdateName(), TSqlDbFactory.createOneStringParamList(aString), new TLocLastUpdateRowConverter(), "", aRelease);
            return TDateTimeFactory.createDateTime(f_Struct.getFieldDateValue("UpdateTime"));
        } catch (ESqlDbException ex) {
            return TDateTimeFactory.createDateTime(0L);
        } catch (UdrException ex) {
            return TDateTimeFactory.createDateTime(0L);
        }
    }

    /**
     * Runs the delete in its own transaction. A missing-transaction error becomes an
     * ESqlDbException whose message holds a method tag and the controller description, without the
     * original cause attached. When aRelease is true the resource is released on success and
     * failure alike.
     */
    public static void lastUpdateNotesDelete(ISqlDbResource aValue, String aName, String aData, boolean aRelease) throws ESqlDbException {
        try {

            locStartTransaction(aValue);
            TSqlDbFactory.write(aValue, getDeleteNotesByName(), getInsertNotesParam(aName, aData), "", false);
            locCommitTransaction(aValue);

        } catch (ESqlDbException ex) {
            locRollbackTransaction(aValue);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (TPcmDbParagon.EDbNoneTransactionException ex) {
            locRollbackTransaction(aValue);
            throw new ESqlDbException("[TDbLicLastUpdate:lastUpdateNotesDelete]" + aValue.getDbControllerDescription());
        } finally {
            if (aRelease) {
                aValue.release();
            }
        }
    }

    /**
     * Joins the toString forms with a semicolon, e.g. identifiers printing as 12 and 7 give
     * "12;7"; TLocLastUpdateOperatorShiftRowConverter splits this form back.
     */
    private static String combain(UdrIdentifier aOperatorId, UdrIdentifier aShiftId) {
        return aOperatorId.toString() + ";" + aShiftId.toString();
    }

    /**
     * Appends the session to the pair, e.g. 12, 7 and 3 give "12;7;3".
     */
    private static String combainSession(UdrIdentifier aOperatorId, UdrIdentifier aShiftId, UdrIdentifier aSessionId) {
        return combain(aOperatorId, aShiftId) + ";" + aSessionId.toString();
    }

    /**
     * Records an open offline session under SessionOffline, deleting an identical pair first so
     * repeated calls keep one row. It takes no release flag and releases the resource in finally
     * on every path.
     */
    public static void lastUpdateOpenSessionOffline(ISqlDbResource aValue, UdrIdentifier aOperator, UdrIdentifier aShift,
            UdrIdentifier aSessionId) throws ESqlDbException {
        try {

            locStartTransaction(aValue);

            TSqlDbFactory.write(aValue, getDeleteNotesByName(),
                    getInsertNotesParam(SESSION_OFFLINE, combainSession(aOperator, aShift, aSessionId)), "", false);
            TSqlDbFactory.write(aValue, getInsertNotes(),
                    getInsertNotesParam(SESSION_OFFLINE, combainSession(aOperator, aShift, aSessionId)), "", false);
            locCommitTransaction(aValue);

        } catch (ESqlDbException ex) {
            locRollbackTransaction(aValue);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (TPcmDbParagon.EDbNoneTransactionException ex) {
            locRollbackTransaction(aValue);
            throw new ESqlDbException("[TDbLicLastUpdate:lastUpdateWrite]" + aValue.getDbControllerDescription());
        } finally {
            aValue.release();
        }
    }
    
    /**
     * Same delete-then-insert under ShiftOffline with the two-part value;
     * operatorShiftOfflineDelete removes the pair this writes.
     */
    public static void lastUpdateOpenShiftOffline(ISqlDbResource aValue, UdrIdentifier aOperator, UdrIdentifier aShift) throws ESqlDbException {
        try {

            locStartTransaction(aValue);
            TSqlDbFactory.write(aValue, getDeleteNotesByName(), getInsertNotesParam(SHIFT_OFFLINE, combain(aOperator, aShift)), "", false);
            TSqlDbFactory.write(aValue, getInsertNotes(), getInsertNotesParam(SHIFT_OFFLINE, combain(aOperator, aShift)), "", false);
            locCommitTransaction(aValue);

        } catch (ESqlDbException ex) {
            locRollbackTransaction(aValue);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (TPcmDbParagon.EDbNoneTransactionException ex) {
            locRollbackTransaction(aValue);
            throw new ESqlDbException("[TDbLicLastUpdate:lastUpdateWrite]" + aValue.getDbControllerDescription());
        } finally {
            aValue.release();
        }
    }
    
    /**
     * Reads every ShiftOffline note as an OperatorId/ShiftId pair; realise is both handed to the
     * read and checked in finally.
     */
    public static UdrClosableIterator lastUpdateOpenShiftOfflineReadList(ISqlDbResource aSqlDbResource, boolean realise) throws ESqlDbException {
        UdrClosableIterator aoLogIterator = null;
        try {
            aoLogIterator = TSqlDbFactory.readIteratorWithRowConv(aSqlDbResource,
                    getSelectNotesByName(), TSqlDbFactory.createOneStringParamList(SHIFT_OFFLINE),
                    new TLocLastUpdateOperatorShiftRowConverter(), realise);
            return aoLogIterator;
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (realise) {
                aSqlDbResource.release();
            }
        }
    }

    /**
     * Delete then insert in one transaction, so after success the pair exists once, and a delete
     * that matches nothing is harmless. Both statements pass false so the resource stays held
     * until finally decides from aRelease.
     */
    public static void lastUpdateNotesWrite(ISqlDbResource aValue, String aName, String aData, boolean aRelease) throws ESqlDbException {
        try {
            locStartTransaction(aValue);
            TSqlDbFactory.write(aValue, getDeleteNotesByName(), getInsertNotesParam(aName, aData), "", false);
            TSqlDbFactory.write(aValue, getInsertNotes(), getInsertNotesParam(aName, aData), "", false);
            locCommitTransaction(aValue);
        } catch (ESqlDbException ex) {
            locRollbackTransaction(aValue);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (TPcmDbParagon.EDbNoneTransactionException ex) {
            locRollbackTransaction(aValue);
            throw new ESqlDbException("[TDbLicLastUpdate:lastUpdateWrite]" + aValue.getDbControllerDescription());
        } finally {
            if (aRelease) {
                aValue.release();
            }

        }
    }

    /**
     * True when readStructOrNull finds a row for the name, false when it returns null; errors are
     * printed and rethrown unchanged.
     */
    private static boolean isDateInLastUpdate(ISqlDbResource aValue, String aString, boolean aRelease) throws ESqlDbException {
        UdrStruct f_Struct;
        try {
            f_Struct = TSqlDbFactory.readStructOrNullWithRowConv(aValue,
                    getSelectByName(), TSqlDbFactory.createOneStringParamList(aString), new TLocLastUpdateRowConverter(), aRelease);
            if (f_Struct != null) {
                return true;
            } else {
                return false;
            }
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw ex;
        }

    }

    /**
     * When aUseTransaction is false no transaction calls are made, leaving the caller to group
     * this write with others in its own transaction.
     */
    public static void lastUpdateWrite(ISqlDbResource aValue, String aString, IDateTime aDateTime,
            boolean aUseTransaction, boolean aRelease) throws ESqlDbException {
        try {
            if (aUseTransaction) {
                locStartTransaction(aValue);
            }

            // The check passes false so the resource is not released between the check and the
            // write. Example: the first call for a name inserts its row, later calls only update
            // that row's time.
            if (isDateInLastUpdate(aValue, aString, false)) {
                TSqlDbFactory.write(aValue, getUpdate(), getUpdateParam(aString, aDateTime), "", false);
            } else {
                TSqlDbFactory.write(aValue, getInsert(), getInsertParam(aString, aDateTime), "", false);
            }
            if (aUseTransaction) {
                locCommitTransaction(aValue);
            }
        } catch (ESqlDbException ex) {
            if (aUseTransaction) {
                locRollbackTransaction(aValue);
            }
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (TPcmDbParagon.EDbNoneTransactionException ex) {
            if (aUseTransaction) {
                locRollbackTransaction(aValue);
            }
            throw new ESqlDbException("[TDbLicLastUpdate:lastUpdateWrite]" + aValue.getDbControllerDescription());
        } finally {
            if (aRelease) {
                aValue.release();
            }

        }
    }

    /**
     * Starts no transaction itself, so the delete runs in whatever transaction state the caller
     * left on the resource.
     */
    public static void deleteAllLastUpdate(ISqlDbResource aValue, boolean aRelease) throws ESqlDbException {
        try {
            TSqlDbFactory.write(aValue, getAllDeleteQuery(), TSqlDbFactory.createEmptyParamList(), "", false);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (aRelease) {
                aValue.release();
            }
        }
    }

    //---------------------------------------------------
    // zapis i usuwanie zmian operatora w LastUpdateNotes
    //---------------------------------------------------
    public static void operatorShiftSave(ISqlDbResource aSqlDbResource,
            UdrIdentifier aOldOperatorId,
            UdrIdentifier aOldShiftId,
            UdrIdentifier aOldSessionId,
            boolean realise) throws ESqlDbException {

        // Stores the previous operator, shift and session under ShiftFromRemoteDb as
        // "operator;shift;session"; an identical pair is deleted first, so it is not duplicated.
        lastUpdateNotesWrite(aSqlDbResource, SHIFT_FROM_REM,
                combainSession(aOldOperatorId, aOldShiftId, aOldSessionId), realise);
    }
    
    public static void operatorShiftOfflineDelete(ISqlDbResource aSqlDbResource,
            UdrIdentifier aOldOperatorId,
            UdrIdentifier aOldShiftId,
            boolean realise) throws ESqlDbException {
        // Removes only the "operator;shift" pair written by lastUpdateOpenShiftOffline for these
        // identifiers; other ShiftOffline pairs remain.
        lastUpdateNotesDelete(aSqlDbResource, SHIFT_OFFLINE,
                combain(aOldOperatorId, aOldShiftId), realise);
    }

    //---------------------------------------------------
    // funkcje jako definiowanie/ustawianie REGENERACJI
    //---------------------------------------------------
    private static String on = "ON";
    /**
     * With ON, these are UpdateValue texts under the name REGENERATE; ON, OFF and LOCK can coexist
     * as separate rows because each write or delete touches only its own pair.
     */
    private static String off = "OFF";
    private static String lock = "LOCK";
    private static String regenerate = "REGENERATE";

    /**
     * Selects a REGENERATE note with the given value, with no row converter; true when the read
     * returns without ESqlDbException, false when it throws one.
     */
    private static boolean isRegenerateValue(ISqlDbResource aValue, String aData, boolean aRelease) {
        try {
            TSqlDbFactory.readStructWithRowConv(aValue,
                    isRegenerateValueQuery(), getInsertNotesParam(regenerate, aData), null, "", aRelease);
            return true;
        } catch (ESqlDbException ex) {
            return false;
        }
    }

    /**
     * Checks the ON value only; OFF or LOCK rows do not change the answer.
     */
    public static boolean isRegenerateOn(ISqlDbResource aValue, boolean aRelease) {
        return isRegenerateValue(aValue, on, aRelease);
    }

    public static boolean isRegenerateLock(ISqlDbResource aValue, boolean aRelease) {
        return isRegenerateValue(aValue, lock, aRelease);
    }

    /**
     * Adds ON without removing an OFF row that regenerateTurnOff may have written.
     */
    public static void regenerateTurnOn(ISqlDbResource aValue, boolean aRelease) throws ESqlDbException {
        lastUpdateNotesWrite(aValue, regenerate, on, aRelease);
    }

    /**
     * The ON row is deleted and OFF is written as another row, so isRegenerateOn reports false
     * after this call.
     */
    public static void regenerateTurnOff(ISqlDbResource aValue, boolean aRelease) throws ESqlDbException {
        try {
            // Passes false so the resource stays held for the following write; it is released
            // once, either by that write or by the catch when the delete fails.
            lastUpdateNotesDelete(aValue, regenerate, on, false);
        } catch (ESqlDbException ex) {
            if (aRelease) {
                aValue.release();
            }
            throw ex;
        }
        lastUpdateNotesWrite(aValue, regenerate, off, aRelease);
    }

    public static void regenerateLock(ISqlDbResource aValue, boolean aRelease) throws ESqlDbException {
        lastUpdateNotesWrite(aValue, regenerate, lock, aRelease);
    }

    /**
     * Deletes only the LOCK pair, so ON or OFF rows stay.
     */
    public static void regenerateUnlock(ISqlDbResource aValue, boolean aRelease) throws ESqlDbException {
        lastUpdateNotesDelete(aValue, regenerate, lock, aRelease);
    }

    /**
     * Null until setIdFactory is called; the identifier converters dereference it for each row, so
     * reading shift or notes lists before setting it throws NullPointerException.
     */
    private static IUdrIdFactory locIdFactory = null;

    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    public static void setIdFactory(IUdrIdFactory aValue) {
        locIdFactory = aValue;
    }
    
    
     /**
      * Maps UpdateValue to two identifier fields. OperatorId uses column 0 and ShiftId column 1 in the new map.
      */
     private static class TLocLastUpdateOperatorShiftRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {

            // Ignores the incoming map and builds OperatorId at 0 and ShiftId at 1, matching the
            // order convertRow fills its result.
            UdrColumnMap f_Result = UdrFactory.createColumnMap();

            f_Result.put("OperatorId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            f_Result.put("ShiftId", new TUdrColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));

            return f_Result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap aColumnMap, Object aRowData[]) throws UdrException {
            Object[] f_Result = new Object[2];

            // The UpdateValue index comes from the incoming column map of the query, not from the
            // new map.
            Object f_Temp = aRowData[aColumnMap.get("UpdateValue").getColumnNumber()];

            if (f_Temp == null) {
                // A null value gives two null identifiers instead of an error.
                f_Result[0] = TDbLibLastUpdate.getIdFactory().createNullIdentifier();
                f_Result[1] = TDbLibLastUpdate.getIdFactory().createNullIdentifier();
            } else {
                // Splits on the semicolon. The text must hold at least two integer parts, or
                // indexing or parsing throws.
                String s[] = ((String) f_Temp).split(";");
                // Example: "12;7" gives identifiers 12 and 7; a three-part value such as "12;7;3"
                // also parses, with the session part ignored.
                f_Result[0] = TDbLibLastUpdate.getIdFactory().createFromInt(new Integer(s[0]));
                f_Result[1] = TDbLibLastUpdate.getIdFactory().createFromInt(new Integer(s[1]));
            }

            return f_Result;
        }
    }

    private static class TLocLastUpdateNotesRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {

            // A single Id field at column 0 replaces the query's columns.
            UdrColumnMap f_Result = UdrFactory.createColumnMap();

            f_Result.put("Id", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));

            return f_Result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap aColumnMap, Object aRowData[]) throws UdrException {
            Object[] f_Result = new Object[1];

            Object f_Temp = aRowData[aColumnMap.get("UpdateValue").getColumnNumber()];

            // The value must be non-null integer text; for example "42" yields identifier 42.
            f_Result[0] = TDbLibLastUpdate.getIdFactory().createFromInt(new Integer(new String((String) f_Temp)));

            return f_Result;
        }
    }

    private static class TLocLastUpdateRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {

            UdrColumnMap f_Result = UdrFactory.createColumnMap();

            // One DATE field UpdateTime at column 0; the read methods fetch it by that name.
            f_Result.put("UpdateTime", new TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));

            return f_Result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRowData) throws UdrException {
            Object[] f_Result = new Object[1];

            // The column is found by name in the incoming map, which works for both the LastUpdate
            // select and the MAX query since both name it UpdateTime.
            Object f_Temp = aRowData[aColumnMap.get("UpdateTime").getColumnNumber()];

            if (f_Temp == null) {
                // A null time, such as MAX over no rows, becomes the time of createDateTime(0L),
                // the same zero time the read methods return on error.
                f_Result[0] = TDateTimeFactory.createDateTime(0L).getTime();
            } else {
                f_Result[0] = (java.sql.Date) f_Temp;
            }

            return f_Result;
        }
    }
}
