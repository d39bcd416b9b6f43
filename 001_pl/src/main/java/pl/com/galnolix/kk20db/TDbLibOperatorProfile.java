/*
 * Reads and writes OperatorProfile rows through TSqlDbNamedFactory, using SQL built by small
 * static query builders, and turns rows into UdrStruct values with two nested converters. Deleting
 * and restoring a profile set IsActive to 0 or 1 and leave the row in place. Writes choose between
 * insert and update from whether the incoming ProfileId is null and from the TDbLib.WriteMode. The
 * delete, restore and write methods run their statements inside a transaction through the loc
 * helpers: start, then commit on success or roll back on a caught failure. Each public method
 * releases the ISqlDbResource in a finally block, either unconditionally or when its release flag
 * is set.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Holds only static members, so every call passes its own ISqlDbResource and no state is kept
 * between calls.
 */
public class TDbLibOperatorProfile {
    /**
     * Base select that every read builds on; callers append WHERE or ORDER BY clauses, so it ends
     * with a trailing space and no terminator.
     */
    private static String selectQuery() {
        return ""
                + "SELECT "
                + " OperatorProfile.* "
                + "FROM OperatorProfile ";
    }

    private static String readQuery() {
        return selectQuery()
                + " WHERE ProfileId=:ProfileId ";
    }

    private static String readAllQuery() {
        return selectQuery();
    }

    /**
     * Leaves the VALUES list unclosed after :Name so that the two variants below can append the
     * Creation and LastUpdate values and the closing parenthesis.
     */
    private static String insertQuery() {
        return ""
                + "INSERT INTO OperatorProfile("
                + "IsActive,Name"
                + ",Creation,LastUpdate) "
                + "VALUES("
                + ":IsActive,:Name";
    }

    /**
     * Used for NORMAL inserts, where the database clock sets both Creation and LastUpdate.
     */
    private static String insertNowDateQuery() {
        return insertQuery()
                + ",getdate(),getdate())";
    }

    /**
     * Used by the synchronization modes when the row has no id: Creation comes from the caller and
     * LastUpdate from the database clock.
     */
    private static String insertWithDateQuery() {
        return insertQuery()
                + ",:Creation,getDate())";
    }

    /**
     * Inserts with an explicit ProfileId. If writeLastDate is true, LastUpdate is bound from a
     * parameter; otherwise the database clock sets it. Callers must then add :LastUpdate to their
     * parameter list.
     */
    private static String insertWithIdAndDateQuery(boolean writeLastDate) {
        String query =
                "INSERT INTO OperatorProfile(IsActive,Name,"
                + "Creation,LastUpdate,ProfileId) "
                + "VALUES(:IsActive,:Name";

        if (writeLastDate) {
            query += ",:Creation,:LastUpdate,:ProfileId)";
        } else {
            query += ",:Creation,getDate(),:ProfileId)";
        }

        return query;
    }

    /**
     * Ends with a space and no WHERE, so each variant below appends its own date columns and the
     * ProfileId filter.
     */
    private static String updateQuery() {
        return "UPDATE OperatorProfile SET IsActive=:IsActive,Name=:Name ";
    }

    private static String updateNowDateQuery() {
        return updateQuery()
                + ",LastUpdate=getdate() WHERE ProfileId=:ProfileId";
    }

    /**
     * Mirrors insertWithIdAndDateQuery: writeLastDate true binds :LastUpdate, false stamps it with
     * getDate(), and Creation is always overwritten from :Creation.
     */
    private static String updateWithDateQuery(boolean writeLastDate) {
        if (writeLastDate) {
            return updateQuery()
                    + ",Creation=:Creation,LastUpdate=:LastUpdate WHERE ProfileId=:ProfileId";

        } else {
            return updateQuery()
                    + ",Creation=:Creation,LastUpdate=getDate() WHERE ProfileId=:ProfileId";
        }
    }

    /**
     * Deletion is soft: the row stays and only IsActive drops to 0, with LastUpdate refreshed so
     * that incremental readers see the change.
     */
    private static String deleteQuery() {
        return "UPDATE OperatorProfile SET "
                + " IsActive=0,LastUpdate=getDate()"
                + " WHERE ProfileId=:ProfileId";
    }

    /**
     * Reverse of deleteQuery: sets IsActive back to 1 and refreshes LastUpdate.
     */
    private static String restoreQuery() {
        return "UPDATE OperatorProfile SET "
                + " IsActive=1,LastUpdate=getDate()"
                + " WHERE ProfileId=:ProfileId";
    }

    /**
     * Existence probe for OperatorProfileWrite. It returns only LastUpdate so the
     * REGENERATEDATABASE path can compare timestamps.
     */
    private static String getIsOperatorProfile() {
        return ""
                + "Select LastUpdate "
                + "from OperatorProfile "
                + "WHERE ProfileId=:ProfileId";
    }

    /**
     * Yields a row only when an active Operator still points at the profile, which blocks deleting
     * that profile.
     */
    private static String isConntectedNonDeletedOperatorWithOperatorProfile() {
        return "SELECT 1 FROM Operator WHERE IsActive=1 AND ProfileId = :ProfileId ";
    }

    /**
     * Refuses to deactivate a profile that an active operator still uses, and otherwise
     * soft-deletes it in its own transaction. It returns a struct holding only ProfileId and
     * IsDeleted=true.
     */
    public static UdrStruct OperatorProfileDeleteById(UdrIdentifier id, ISqlDbResource dbResource, boolean releaseDbResourceAfterUse)
            throws EDbNoneTransactionException, ESqlDbException {
        try {

            // The probe relies on readStructWithRowConv throwing ESqlDbException when the query
            // returns no row. The flag therefore starts true and is cleared only in the catch.
            boolean isExistOpearator = true;
            try {
                TSqlDbNamedFactory.readStructWithRowConv(dbResource,
                        isConntectedNonDeletedOperatorWithOperatorProfile(),
                        TSqlDbNamedFactory.createOneIntIdParamList("ProfileId", id, JCentralDbControllerFactory.getUdrIdFactory()),
                        TSqlDbNamedFactory.createEmptyUdrRowConverter(),
                        "", false);
            } catch (ESqlDbException e) {
                isExistOpearator = false;
            }
            // This throw sits outside the inner transactional try, so no transaction has been
            // started yet and nothing needs rolling back; the outer finally still releases the
            // resource.
            if (isExistOpearator) {
                throw new ESqlDbException("Nie można usunąć grupy sklepów gdyż jest powiązany z nim sklep");
            }

            try {
                locStartTransaction(dbResource);
                TSqlDbNamedFactory.write(dbResource,
                        deleteQuery(),
                        TSqlDbNamedFactory.createOneIntIdParamList("ProfileId", id, JCentralDbControllerFactory.getUdrIdFactory()),
                        "",
                        false);

                // Built before the commit, so a commit failure skips the return and falls into the
                // Throwable catch.
                TBasicUdrStruct deletedStruct = new TBasicUdrStruct();
                deletedStruct.addIdentifierValue("ProfileId", id);
                deletedStruct.addBooleanValue("IsDeleted", true);

                locCommitTransaction(dbResource);

                return deletedStruct;
            } catch (Throwable e) {
                // Catching Throwable also covers the IllegalStateException from
                // locCommitTransaction, so a failed commit is rolled back and rewrapped as
                // ESqlDbException.
                locRollbackTransaction(dbResource);
                throw new ESqlDbException("Błąd w metodzie OperatorProfileDeleteById ", e);

            }

        } finally {
            // Runs on every exit path, including the early "operator still linked" exception.
            if (releaseDbResourceAfterUse) {
                dbResource.release();
            }

        }
    }

    /**
     * Reactivates a soft-deleted profile inside its own transaction. Any failure, including a
     * failed commit, is rolled back and rethrown as ESqlDbException.
     */
    public static UdrStruct OperatorProfileRestoreById(
            UdrIdentifier id,
            ISqlDbResource dbResource,
            boolean releaseDbResourceAfterUse) throws EDbNoneTransactionException, ESqlDbException {

        try {
            locStartTransaction(dbResource);
            TSqlDbNamedFactory.write(dbResource,
                    restoreQuery(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ProfileId", id, JCentralDbControllerFactory.getUdrIdFactory()),
                    "",
                    false);

            TBasicUdrStruct deletedStruct = new TBasicUdrStruct();
            deletedStruct.addIdentifierValue("ProfileId", id);
            deletedStruct.addBooleanValue("IsDeleted", true);

            locCommitTransaction(dbResource);

            return deletedStruct;

        } catch (Throwable e) {
            locRollbackTransaction(dbResource);
            throw new ESqlDbException("Błąd przy przywracaniu profilu operatora", e);
        } finally {
            if (releaseDbResourceAfterUse) {
                dbResource.release();
            }

        }
    }

    /**
     * Reads one profile by id and maps it with TOperatorProfileUdrVerticalConverter, so the result
     * has the fields ProfileId, IsDeleted, Name, Creation and LastUpdate. The release flag is
     * passed on to the factory call and is also checked in the finally block here.
     */
    public static UdrStruct OperatorProfileReadById(
            IUdrIdFactory idFactory,
            UdrIdentifier id,
            ISqlDbResource dbResource,
            boolean releaseDbResourceAfterUse) throws ESqlDbException {
        try {
            return TSqlDbNamedFactory.readStructWithVertConv(dbResource,
                    readQuery(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ProfileId", id, idFactory),
                    new TOperatorProfileUdrVerticalConverter(idFactory),
                    "blad OperatorReadById",
                    releaseDbResourceAfterUse);

        } finally {
            if (releaseDbResourceAfterUse) {
                dbResource.release();
            }
        }
    }

    /**
     * Returns an iterator over every profile, active or not, because readAllQuery has no WHERE
     * clause. There are no named parameters, hence the empty list.
     */
    public static UdrClosableIterator OperatorProfileReadListForBuffer(
            IUdrIdFactory idFactory,
            ISqlDbResource dbResource) throws ESqlDbException {
        try {
            ArrayList<ISqlDbStatementNamedParam> emptyParamList = new ArrayList<ISqlDbStatementNamedParam>();
            return TSqlDbNamedFactory.readIteratorWithVertConv(dbResource,
                    readAllQuery(),
                    emptyParamList,
                    new TOperatorProfileUdrVerticalConverter(idFactory),
                    true);
        } finally {
            // Releases the resource on every exit regardless of any flag, unlike the single-row
            // read.
            dbResource.release();
        }
    }

    /**
     * Builds the two parameters shared by every insert and update. Example: a struct with
     * IsDeleted=true gives IsActive=0 and a struct with IsDeleted=false gives IsActive=1. Name is
     * passed on as read from the struct.
     */
    private static ArrayList<ISqlDbStatementNamedParam> addParams(UdrStruct struct) throws UdrException {

        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();

        try {
            int isActive = 1;
            if (struct.getFieldBooleanValue("IsDeleted")) {
                isActive = 0;
            }

            params.add(TSqlDbNamedFactory.createParam("IsActive",
                    isActive));
            params.add(TSqlDbNamedFactory.createParam("Name",
                    struct.getFieldStringValue("Name")));

        } catch (UdrException ex) {
            throw ex;
        }

        return params;
    }

    /**
     * Inserts or updates one profile in a single transaction and returns the struct with its
     * ProfileId filled in. A null ProfileId means insert with a database-generated key. A non-null
     * ProfileId is handled by writeMode: SYNCHRONIZATION inserts with the given key,
     * SYNCHRONIZATION_WITH_CHECK and REGENERATEDATABASE insert or update depending on whether the
     * row exists, and NORMAL updates.
     */
    public static UdrStruct OperatorProfileWrite(UdrStruct structToWrite,
            ISqlDbResource dbResource,
            String sequenceName,
            TDbLib.WriteMode writeMode,
            boolean identity,
            boolean releaseDbResourceAfterUse) throws EDbControllerException, EDbNoneTransactionException {
        // Runs before the try, so an EDbNoneTransactionException here propagates without the
        // rollback catches and without the release in finally.
        locStartTransaction(dbResource);
        ArrayList<ISqlDbStatementNamedParam> emptyParamList = new ArrayList<ISqlDbStatementNamedParam>();

        try {
            // Both branches start from the IsActive and Name parameters built by addParams; each
            // branch then appends the date and key parameters its query names.
            UdrIdentifier id = structToWrite.getFieldIdentifierValue("ProfileId");
            int keyId = -1;

            ArrayList<ISqlDbStatementNamedParam> paramList = addParams(structToWrite);

            // New row: the key comes back from the write, keyId stays -1 only if writeMode matches
            // neither of the two conditions below.
            if (id.isNull()) {
                // The synchronization modes keep the caller's Creation date, while LastUpdate is
                // always stamped by the database here.
                if ((writeMode == TDbLib.WriteMode.SYNCHRONIZATION)
                        || (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK)
                        || (writeMode == TDbLib.WriteMode.REGENERATEDATABASE)) {
                    paramList.add(TSqlDbNamedFactory.createParam("Creation", structToWrite.getFieldDateValue("Creation")));
                    keyId = TSqlDbNamedFactory.write(dbResource,
                            insertWithDateQuery(),
                            paramList,
                            sequenceName,
                            false);
                }
                if (writeMode == TDbLib.WriteMode.NORMAL) {
                    keyId = TSqlDbNamedFactory.write(dbResource,
                            insertNowDateQuery(),
                            paramList,
                            sequenceName,
                            false);
                }

                // Merges the generated key back into the caller's struct so the returned value
                // carries the database id. Example: keyId 42 becomes a ProfileId identifier built
                // by createFromInt(42).
                TBasicUdrStruct updateStruct = new TBasicUdrStruct();
                updateStruct.addIdentifierValue("ProfileId",
                        JCentralDbControllerFactory.getUdrIdFactory().createFromInt(keyId));
                structToWrite = UdrFactory.combineUdrStruct(structToWrite, updateStruct);

                id = updateStruct.getFieldIdentifierValue("ProfileId");
            } else {
                // Plain SYNCHRONIZATION inserts with the caller's key without checking whether the
                // row exists.
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {

                    paramList.add(TSqlDbNamedFactory.createParam("Creation",
                            structToWrite.getFieldDateValue("Creation")));

                    paramList.add(TSqlDbNamedFactory.createParam("ProfileId",
                            JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(structToWrite.getFieldIdentifierValue("ProfileId"))));

                    String insertToOperatorProfileWithKeysAndDate;

                    // When identity is true, the column is assumed to be an identity column, and
                    // the insert is wrapped in SET IDENTITY_INSERT ON/OFF within the same batch so
                    // that an explicit ProfileId is accepted.
                    if (identity) {
                        insertToOperatorProfileWithKeysAndDate = " SET IDENTITY_INSERT OperatorProfile ON; "
                                + insertWithIdAndDateQuery(false)
                                + "; SET IDENTITY_INSERT OperatorProfile OFF; ";
                    } else {
                        insertToOperatorProfileWithKeysAndDate = insertWithIdAndDateQuery(false);
                    }

                    TSqlDbNamedFactory.write(dbResource,
                            insertToOperatorProfileWithKeysAndDate,
                            paramList,
                            "",
                            false);
                }
                // These two modes probe for the row first and then choose between insert and
                // update, so re-sending the same profile updates it instead of inserting a second
                // copy.
                if ((writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK)
                        || (writeMode == TDbLib.WriteMode.REGENERATEDATABASE)) {
                    boolean elementExistsInDb = false;
                    // An ESqlDbException from the probe is treated as "row absent", which is how
                    // readStructWithRowConv is used for existence checks elsewhere in this class.
                    try {
                        UdrStruct dataFromDb = TSqlDbNamedFactory.readStructWithRowConv(dbResource,
                                getIsOperatorProfile(),
                                TSqlDbNamedFactory.createOneIntIdParamList("ProfileId", structToWrite.getFieldIdentifierValue("ProfileId"), JCentralDbControllerFactory.getUdrIdFactory()),
                                new TLastUpdateConverter(),
                                "",
                                false);
                        elementExistsInDb = true;
                        // In REGENERATEDATABASE a newer database copy wins. Example: a database
                        // LastUpdate of 10:05 against an incoming 10:00 commits without writing
                        // and returns the struct unchanged. With equal timestamps after() is
                        // false, so the write goes ahead.
                        if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                            if (dataFromDb.getFieldDateValue("LastUpdate").
                                    after(structToWrite.getFieldDateValue("LastUpdate"))) {
                                locCommitTransaction(dbResource);
                                return structToWrite;
                            }
                        }
                    } catch (ESqlDbException ex) {
                        // no such row in the database yet - it is inserted below
                    }

                    paramList.add(TSqlDbNamedFactory.createParam("Creation",
                            structToWrite.getFieldDateValue("Creation")));

                    // True only in REGENERATEDATABASE, where the incoming LastUpdate is preserved.
                    // SYNCHRONIZATION_WITH_CHECK lets getDate() stamp it instead.
                    boolean writeLastDate = false;

                    if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                        paramList.add(TSqlDbNamedFactory.createParam("LastUpdate",
                                structToWrite.getFieldDateValue("LastUpdate")));

                        paramList.add(TSqlDbNamedFactory.createParam("ProfileId",
                                JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(structToWrite.getFieldIdentifierValue("ProfileId"))));
                        writeLastDate = true;
                    } else {
                        paramList.add(TSqlDbNamedFactory.createParam("ProfileId",
                                JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(structToWrite.getFieldIdentifierValue("ProfileId"))));
                    }

                    // The key parameter is bound from the struct in both cases; on insert, the
                    // value returned by write is still merged back into the struct the same way as
                    // for a new row.
                    if (!elementExistsInDb) {
                        String insertToOperatorProfileWithKeysAndDate;
                        if (identity) {
                            insertToOperatorProfileWithKeysAndDate = " SET IDENTITY_INSERT OperatorProfile ON; "
                                    + insertWithIdAndDateQuery(writeLastDate)
                                    + "; SET IDENTITY_INSERT OperatorProfile OFF; ";

                        } else {
                            insertToOperatorProfileWithKeysAndDate = insertWithIdAndDateQuery(writeLastDate);
                        }
                        keyId = TSqlDbNamedFactory.write(dbResource,
                                insertToOperatorProfileWithKeysAndDate,
                                paramList,
                                "",
                                false);

                        TBasicUdrStruct updateStruct = new TBasicUdrStruct();
                        updateStruct.addIdentifierValue("ProfileId",
                                JCentralDbControllerFactory.getUdrIdFactory().createFromInt(keyId));
                        structToWrite = UdrFactory.combineUdrStruct(structToWrite, updateStruct);
                    } else {
                        // The updating query's WHERE ProfileId uses the same :ProfileId parameter
                        // that was added above for the insert case.
                        TSqlDbNamedFactory.write(dbResource,
                                updateWithDateQuery(writeLastDate),
                                paramList,
                                "",
                                false);
                    }
                }
                // NORMAL with an existing id is an ordinary update: Creation is left untouched and
                // LastUpdate is set by the database clock.
                if (writeMode == TDbLib.WriteMode.NORMAL) {
                    paramList.add(TSqlDbNamedFactory.createParam("ProfileId",
                            JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(structToWrite.getFieldIdentifierValue("ProfileId"))));

                    TSqlDbNamedFactory.write(dbResource,
                            updateNowDateQuery(),
                            paramList,
                            "",
                            false);
                }
            }

            // Commit failures are raised by locCommitTransaction as an unchecked exception, so this
            // method does not return normally when the commit did not succeed.
            locCommitTransaction(dbResource);

            //zwracamy ID z bazy
            return structToWrite;

        } catch (UdrException ex) {
            // Both checked failure types get the same treatment: roll back, then wrap in
            // EDbControllerException with the original message appended.
            locRollbackTransaction(dbResource);
            throw new EDbControllerException("Błąd w funkcji TDbLibOperatorProfile.OperatorProfileWrite " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            locRollbackTransaction(dbResource);
            throw new EDbControllerException("Błąd w funkcji TDbLibOperatorProfile.OperatorProfileWrite " + ex.getMessage(), ex);
        } finally {
            if (releaseDbResourceAfterUse) {
                dbResource.release();
            }
        }
    }

    /**
     * Incremental read for a buffer. It returns profiles changed at or after datetime, in
     * LastUpdate order, and only active ones when activeOnly is set. The resource is always
     * released in finally.
     */
    public static UdrClosableIterator OperatorProfileReadListForBufferSinceLastUpdate(
            IUdrIdFactory idFactory,
            ISqlDbResource dbResource,
            boolean activeOnly,
            IDateTime datetime)
            throws EDbControllerException {
        try {
            return TSqlDbNamedFactory.readIteratorWithVertConv(dbResource,
                    getSelectForReadingOperatorProfileSinceLastUpdate(activeOnly),
                    getSelectSinceLastUpdateParam(datetime),
                    new TOperatorProfileUdrVerticalConverter(idFactory),
                    true);
        } catch (ESqlDbException ex) {
            throw new EDbControllerException(ex.getMessage(), ex);
        } finally {
            dbResource.release();
        }
    }

    /**
     * Example: activeOnly=true builds the base select plus " WHERE
     * OperatorProfile.LASTUPDATE>=:LASTUPDATE AND OperatorProfile.IsActive=1 ORDER BY
     * OperatorProfile.LASTUPDATE". With false, the IsActive filter is left out.
     */
    private static String getSelectForReadingOperatorProfileSinceLastUpdate(boolean activeOnly) {
        String query = "";
        query += selectQuery();
        query += " WHERE OperatorProfile.LASTUPDATE>=:LASTUPDATE";

        if (activeOnly) {
            query += " AND OperatorProfile.IsActive=1";
        }
        return query + " ORDER BY OperatorProfile.LASTUPDATE";
    }

    /**
     * Returns a one-element list that binds datetime for the since-last-update filter.
     */
    private static ArrayList<ISqlDbStatementNamedParam> getSelectSinceLastUpdateParam(IDateTime datetime) {
        ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();
        paramList.add(TSqlDbNamedFactory.createParam("LastUpdate", datetime));
        return paramList;
    }

    /**
     * Counts every profile, active or not, with LastUpdate at or after the bound time, under the
     * column alias Ile.
     */
    private static String getCountSelectSindLastUpdate() {
        return "Select Count(*) as Ile From OperatorProfile Where LastUpdate>=:LastUpdate";
    }

    /**
     * Counts changed profiles, mapping the Ile column into an integer field named Count through
     * createOneIntUdrRowConverter. Both failure types are rethrown as EDbControllerException
     * prefixed with the resource's controller description, and the resource is always released.
     */
    static int OperatorProfileCountSinceLastUpdate(
            ISqlDbResource dbResource,
            IDateTime since) throws EDbControllerException {
        String errMsg = dbResource.getDbControllerDescription();
        try {
            return TSqlDbNamedFactory.readStructWithRowConv(dbResource,
                    getCountSelectSindLastUpdate(),
                    TSqlDbNamedFactory.createOneDateTimeParamList("LastUpdate", since),
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"),
                    "",
                    true).getFieldIntegerValue("Count");
        } catch (UdrException e) {
            throw new EDbControllerException("[TDbLibOperatorProfile:OperatorProfileCountSinceLastUpdate]"
                    + errMsg + "Wystąpił błąd przy odczycie grup sklepów bazie");
        } catch (ESqlDbException e) {
            throw new EDbControllerException("[TDbLibOperatorProfile:OperatorProfileCountSinceLastUpdate]"
                    + errMsg + "Wystąpił błąd przy odczycie grup sklepów bazie");
        } finally {
            dbResource.release();
        }

    }

    /*___________________________________USTAWIAMY ISACTVIE = 0 ____________________*/
    private static String deleteAllWithExtIdQuery() {
        return "UPDATE OperatorProfile SET "
                + "IsActive=0,LastUpdate=getDate()  ";
    }

    /**
     * Soft-deletes every profile in one statement without a local transaction, and wraps failures
     * as EDataExchangeException.
     */
    static void dataExchangeOperatorProfileDeleteAll(
            ISqlDbResource dbResource,
            boolean releaseDbResourceAfterUse) throws EDataExchangeException {
        try {
            TSqlDbNamedFactory.write(dbResource,
                    deleteAllWithExtIdQuery(),
                    TSqlDbNamedFactory.createEmptyParamList(),
                    "",
                    releaseDbResourceAfterUse);
        } catch (ESqlDbException e) {
            throw new EDataExchangeException("DataExchange - usuwanie wszystkich grup sklepów " + e.getMessage(), e);
        } finally {
            if (releaseDbResourceAfterUse) {
                dbResource.release();
            }
        }
    }

    /**
     * Groups the result rows by ProfileId and turns each group into one five-slot record, whose
     * layout is fixed by convertColumnMap.
     */
    private static class TOperatorProfileUdrVerticalConverter implements UdrVerticalConverter {

        private IUdrIdFactory locIdFactory = null;

        TOperatorProfileUdrVerticalConverter(IUdrIdFactory anIdFactory) {
            this.locIdFactory = anIdFactory;
        }

        /**
         * Ignores the incoming map and always returns the same layout; the slot numbers here must
         * match the array indexes filled in convertRowList.
         */
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap newUdrColumnMap) {
            UdrRowConverter.UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();

            udrColumnMap.put("ProfileId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            udrColumnMap.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
            udrColumnMap.put("Name", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
            udrColumnMap.put("Creation", new TUdrColumnMapItem(3, UdrStruct.FieldType.DATE));
            udrColumnMap.put("LastUpdate", new TUdrColumnMapItem(4, UdrStruct.FieldType.DATE));

            return udrColumnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap newUdrColumnMap, ArrayList<Object[]> rowList) throws UdrException {
            Object[] udrObjectArray = new Object[5];

            // Only the first row of each group is read, so any further rows with the same
            // ProfileId add nothing to the record.
            udrObjectArray[0] = locIdFactory.createFromInt(
                    UdrFactory.getKeyIdAsInt(rowList.get(0)[newUdrColumnMap.get("ProfileId").getColumnNumber()]));
            // Inverts the database flag into IsDeleted. Example: IsActive 1 gives false and
            // IsActive 0 gives true. The column value must arrive as an Integer, or the cast
            // fails.
            udrObjectArray[1] = (((Integer) rowList.get(0)[newUdrColumnMap.get("IsActive").getColumnNumber()]).intValue() == 1) ? new Boolean(false) : new Boolean(true);
            // A NULL Name column becomes an empty string, so slot 2 is never null.
            String name = "";
            if (rowList.get(0)[newUdrColumnMap.get("Name").getColumnNumber()] != null) {
                name = rowList.get(0)[newUdrColumnMap.get("Name").getColumnNumber()].toString();
            }
            udrObjectArray[2] = name;
            udrObjectArray[3] = (Date) rowList.get(0)[newUdrColumnMap.get("CREATION").getColumnNumber()];
            udrObjectArray[4] = (Date) rowList.get(0)[newUdrColumnMap.get("LASTUPDATE").getColumnNumber()];

            return udrObjectArray;
        }

        /**
         * Starts a new group whenever consecutive rows differ in ProfileId. This groups correctly
         * only if rows with the same id arrive next to each other.
         */
        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap newUdrColumnMap, Object[] currentRow, Object[] nextRow) {
            UdrRowConverter.UdrColumnMapItem idItem = newUdrColumnMap.get("ProfileId");

            if (UdrFactory.getKeyIdAsInt(currentRow[idItem.getColumnNumber()])
                    != UdrFactory.getKeyIdAsInt(nextRow[idItem.getColumnNumber()])) {
                return true;
            }
            return false;
        }
    }

    /**
     * Single-column row converter for the existence probe in OperatorProfileWrite, exposing only
     * LastUpdate at slot 0.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {

        public TLastUpdateConverter() {
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap newUdrColumnMap) {
            UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();
            udrColumnMap.put("LastUpdate", new TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));
            return udrColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap newUdrColumnMap, Object[] rowList) throws UdrException {

            Object[] udrObjectArray = new Object[1];
            udrObjectArray[0] = (Date) rowList[newUdrColumnMap.get("LastUpdate").getColumnNumber()];

            return udrObjectArray;
        }
    }

    /**
     * Converts both startup failure types into the checked EDbNoneTransactionException, which the
     * public methods declare.
     */
    private static void locStartTransaction(ISqlDbResource dbResource) throws EDbNoneTransactionException {
        try {
            dbResource.startTransaction();
        } catch (SqlDbNoneTransactionException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        }
    }

    /**
     * Commit errors are printed and rethrown as an unchecked exception so callers see a failed commit.
     */
    private static void locCommitTransaction(ISqlDbResource dbResource) {
        try {
            dbResource.commitTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new IllegalStateException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Rollback failures are only printed and not rethrown, so the exception the caller is about to
     * throw is never replaced by a rollback error.
     */
    private static void locRollbackTransaction(ISqlDbResource dbResource) {
        try {
            dbResource.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

}
