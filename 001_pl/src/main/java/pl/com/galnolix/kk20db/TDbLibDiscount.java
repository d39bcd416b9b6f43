/*
 * Reads and writes discount levels in the DiscountLevel table through named-parameter SQL, turning
 * each row into a ten-field UdrStruct with the private row converter. A level is keyed by its
 * LevelNumber, and its identifier is built from that same integer, so identifier and level number
 * stand for each other throughout. Reads return one struct, a count or an iterator. Deletion is a
 * soft delete that clears isActive. discountLevelWrite runs inside one transaction and chooses
 * insert or update by write mode, calling the private lookups with releaseRes false so the
 * resource stays held until commit or rollback. Entry points release the resource in finally, some
 * always and some only when releaseRes is true.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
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
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibDiscount {

    /**
     * Column names of the three limit columns, appended to the INSERT column lists.
     */
    private static String newFieldsWithColonsString = "DayLimit,WeekLimit,MonthLimit";
    /**
     * Named placeholders for the same three limits, in the same order as the column list above;
     * the two must stay aligned or values land in the wrong columns.
     */
    private static String newFieldsWithColonsAndCommaString = ":DayLimit,:WeekLimit,:MonthLimit";
    /**
     * SET fragment for the UPDATE statements, binding each limit column to the placeholder of the
     * same name.
     */
    private static String newFieldsString = "DayLimit=:DayLimit,WeekLimit=:WeekLimit,MonthLimit=:MonthLimit";

    /**
     * Looks up one level by LevelNumber; it serves both reading by identifier and the existence
     * check, since the identifier is the level number.
     */
    private static String selectDiscountLevelQuery() {
        return "SELECT * FROM DiscountLevel WHERE LevelNumber= :LevelNumber ";
    }

    /**
     * Soft delete: the row stays, isActive drops to 0 and LastUpdate takes the database server
     * time, so readers filtering on isActive=1 stop seeing it while since-last-update readers
     * still pick the change up.
     */
    private static String deleteDiscountLevelQuery() {
        return "UPDATE DiscountLevel SET isActive=0, LastUpdate=getdate()  WHERE  LevelNumber= :LevelNumber";
    }

    /**
     * Both time stamps come from getdate(), so any Creation or LastUpdate in the caller's struct
     * is not written on a normal insert.
     */
    private static String insertDiscountLevelQuery() {
        return "INSERT INTO DiscountLevel (LevelNumber, DiscountRate, LastUpdate, Creation, isActive,"
                + newFieldsWithColonsString + ") "
                + " VALUES (:LevelNumber, :DiscountRate, getdate(), getdate(), :isActive,"
                + newFieldsWithColonsAndCommaString + " ) ";
    }

    /**
     * With isRegenerateDatabase true both time stamps are bound from the caller; otherwise
     * Creation is bound and LastUpdate is server time, so a LastUpdate parameter is needed only in
     * the first case.
     */
    private static String insertDiscountLevelWithoutTimeQuery(boolean isRegenerateDatabase) {
        if (isRegenerateDatabase) {
            return "INSERT INTO DiscountLevel (LevelNumber, DiscountRate, isActive, LastUpdate, Creation,"
                    + newFieldsWithColonsString + ") "
                    + " VALUES (:LevelNumber, :DiscountRate,:isActive,:LastUpdate,:Creation,"
                    + newFieldsWithColonsAndCommaString + ") ";

        } else {
            return "INSERT INTO DiscountLevel (LevelNumber, DiscountRate, isActive, LastUpdate, Creation,"
                    + newFieldsWithColonsString + ") "
                    + " VALUES (:LevelNumber, :DiscountRate,:isActive,getDate(),:Creation,"
                    + newFieldsWithColonsAndCommaString + ") ";
        }
    }

    /**
     * No filter, so soft-deleted levels are returned as well as active ones.
     */
    private static String selectDiscountLevelForBuffer() {
        return "SELECT * FROM DiscountLevel ";
    }

    /**
     * Adds isActive=1 to the buffer select so soft-deleted levels are left out.
     */
    private static String selectDiscountLevelForBufferOnlyActive() {
        return selectDiscountLevelForBuffer() + " WHERE isActive=1 ";
    }

    /**
     * Normal update: LastUpdate is set to server time and Creation keeps its stored value.
     */
    private static String updateDiscountLeverQuery() {
        return "UPDATE DiscountLevel SET DiscountRate = :DiscountRate ,LastUpdate=getdate(), isActive = :isActive,"
                + newFieldsString + " WHERE LevelNumber = :LevelNumber ";
    }

    /**
     * As with the insert variant, true keeps the caller's LastUpdate and false stamps server time;
     * in both cases Creation is overwritten from the bound parameter.
     */
    private static String updateDiscountLeverWithoutTimeQuery(boolean isRegenerateDatabase) {
        if (isRegenerateDatabase) {
            return "UPDATE DiscountLevel SET DiscountRate = :DiscountRate, Creation = :Creation ,isActive=:isActive,LastUpdate=:LastUpdate,"
                    + newFieldsString + " WHERE LevelNumber = :LevelNumber ";

        } else {
            return "UPDATE DiscountLevel SET DiscountRate = :DiscountRate, Creation = :Creation ,isActive=:isActive,LastUpdate=getDate(),"
                    + newFieldsString + " WHERE LevelNumber = :LevelNumber ";

        }
    }

    /**
     * Counts rows changed at or after the given moment; the count is aliased Ile, which the caller
     * maps to the field Count.
     */
    private static String getCountSelectSindLastUpdate() {
        return "Select Count(*) as Ile From DiscountLevel Where LastUpdate>=:LastUpdate";
    }

    /**
     * The bound is inclusive (>=), so a row stamped exactly at lastUpdate is returned again on the
     * next read with the same value.
     */
    private static String getSelectForReadingDiscountLevelSinceLastUpdate() {
        String queryStr = selectDiscountLevelForBuffer();
        queryStr += " WHERE LastUpdate>=:LastUpdate";
        return queryStr;
    }

    /**
     * Returns an iterator over levels changed since lastUpdate, soft-deleted ones included, with
     * each row shaped by TDiscountLevelRowConverter; the resource is released in finally only when
     * releaseRes is true.
     */
    public static UdrClosableIterator discountLevelReadListForBufferSinceLastUpdate(ISqlDbResource dbResource, IDateTime lastUpdate, boolean releaseRes, IUdrIdFactory idFactory) throws EDbControllerException {
        try {
            List<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
            params.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate));
            // wykonanie
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, getSelectForReadingDiscountLevelSinceLastUpdate(), params,
                    new TDiscountLevelRowConverter(idFactory), false);
            return iter;
        } catch (ESqlDbException e) {
            // SQL failures are rewrapped with the same message, so callers handle only
            // EDbControllerException.
            throw new EDbControllerException(e.getMessage(), e);
        } finally {
            if (releaseRes) {
                dbResource.release();
            }
        }
    }

    /**
     * Reads how many levels have LastUpdate at or after lastUpdateDate. The one-int row converter
     * maps column Ile to field Count, which is then read as an int; for example, three matching
     * rows give 3.
     */
    static int discountLevelCountSinceLastUpdate(ISqlDbResource dbResource, IDateTime lastUpdateDate, boolean releaseRes) throws EDbControllerException {
        // Read before the try so both error messages can include the description.
        String controllerDescription = dbResource.getDbControllerDescription();
        try {
            UdrStruct uStruct = TSqlDbNamedFactory.readStructWithRowConv(dbResource, getCountSelectSindLastUpdate(), TSqlDbNamedFactory.createOneDateTimeParamList("LastUpdate", lastUpdateDate),
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"), "", false);
            return uStruct.getFieldIntegerValue("Count");
        } catch (UdrException e) {
            // UDR and SQL failures both become the same controller error text, and the cause is
            // not attached.
            throw new EDbControllerException("[TDbLibDiscount:discountLevelCountSinceLastUpdate]" + controllerDescription + "Wystąpił błąd przy odczycie ilości poziomow rabatow w bazie");
        } catch (ESqlDbException e) {
            throw new EDbControllerException("[TDbLibDiscount:discountLevelCountSinceLastUpdate]" + controllerDescription + "Wystąpił błąd przy odczycie ilości poziomów rabatów w bazie");
        } finally {
            if (releaseRes) {
                dbResource.release();
            }
        }
    }

    /**
     * Reads one level by identifier. The identifier is turned back into an int LevelNumber for the
     * query, so an identifier built from 4 finds level 4. A null identifier and a missing row both
     * raise EDbControllerException, so a returned struct is never null.
     */
    public static UdrStruct discountLevelReadById(ISqlDbResource dbResource, UdrIdentifier id, boolean releaseRes, IUdrIdFactory idFactory) throws EDbControllerException {
        try {
            // Checked before any SQL runs; the finally block still releases the resource when
            // releaseRes is true.
            if (id.isNull()) {
                throw new EDbControllerException("Nieprawidłowa wartość identyfikatora: " + "null");
            }
            List<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createOneIntIdParamList("LevelNumber", id, idFactory);
            UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, selectDiscountLevelQuery(), params,
                    new TDiscountLevelRowConverter(idFactory), false);

            if (result == null) {
                throw new EDbControllerException("Poziom rabatu o id =" + id.toString() + " nie został znaleziony w bazie");
            }
            return result;
        } catch (ESqlDbException e) {
            throw new EDbControllerException(e.getMessage(), e);
        } finally {
            if (releaseRes) {
                dbResource.release();
            }
        }
    }

    /**
     * Existence check by raw level number. Unlike discountLevelReadById it does not throw on a
     * missing row: it returns the factory's null identifier, which callers test with isNull.
     */
    private static UdrIdentifier discountLevelIdReadByLevelNumber(ISqlDbResource dbResource, int levelNumber, boolean releaseRes, IUdrIdFactory idFactory) throws EDbControllerException {
        UdrIdentifier result;
        try {
            List<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
            params.add(TSqlDbNamedFactory.createParam("LevelNumber", levelNumber));
            UdrStruct discountLevel = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, selectDiscountLevelQuery(), params,
                    new TDiscountLevelRowConverter(idFactory), false);
            if (discountLevel == null) {
                result = idFactory.createNullIdentifier();
            } else {
                // The identifier comes from the row converter, which builds it from LevelNumber.
                result = discountLevel.getFieldIdentifierValue("DiscountLevelId");
            }
            return result;
        } catch (ESqlDbException e) {
            throw new EDbControllerException(e.getMessage(), e);
        } catch (UdrException ue) {
            throw new EDbControllerException(ue.getMessage(), ue);
        } finally {
            if (releaseRes) {
                dbResource.release();
            }
        }
    }

    /**
     * Soft-deletes a level by identifier and returns a small struct holding only the identifier
     * and IsDeleted true, not the full row.
     */
    public static UdrStruct discountLevelDeleteById(ISqlDbResource dbResource, UdrIdentifier id, IUdrIdFactory idFactory) throws EDbControllerException {
        try {
            if (id.isNull()) {
                throw new EDbControllerException("Usunięcie poziomu rabatu jest niemozliwe, identyfikator na wartość null");
            }
            List<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createOneIntIdParamList("LevelNumber", id, idFactory);
            TSqlDbNamedFactory.write(dbResource, deleteDiscountLevelQuery(), params, "", true);
            TBasicUdrStruct uStruct = new TBasicUdrStruct();
            uStruct.addIdentifierValue("DiscountLevelId", id);
            uStruct.addBooleanValue("IsDeleted", new Boolean(true));
            return uStruct;
        } catch (ESqlDbException e) {
            throw new EDbControllerException(e.getMessage(), e);
        } finally {
            // Released on every path; this method takes no releaseRes flag.
            dbResource.release();
        }
    }

    /**
     * Inserts or updates one level inside a transaction and returns a struct echoing the written
     * values, with the identifier built from LevelNumber. NORMAL validates and decides insert or
     * update itself; SYNCHRONIZATION always inserts with the caller's Creation;
     * SYNCHRONIZATION_WITH_CHECK and REGENERATEDATABASE look the level up first, and
     * REGENERATEDATABASE also keeps the caller's LastUpdate and skips rows whose stored LastUpdate
     * is newer.
     */
    public static UdrStruct discountLevelWrite(ISqlDbResource dbResource, UdrStruct discountLevel, TDbLib.WriteMode mode, boolean releaseRes, IUdrIdFactory idFactory) throws EDbControllerException {
        UdrStruct result = null;
        try {
            try {
                // Every helper below is called with releaseRes false, so one resource and one
                // transaction span all reads and writes until commit or rollback.
                dbResource.startTransaction();
                UdrIdentifier id = null;
                boolean isDeleted = false;
                // Starts as active; it is overwritten wherever the result of addParams is kept,
                // and it sets IsDeleted in the returned struct.
                int isActive = 1;
                switch (mode) {
                    case NORMAL:
                        id = discountLevel.getFieldIdentifierValue("DiscountLevelId");

                        int levelNumber = discountLevel.getFieldIntegerValue("LevelNumber");
                        // Only levels 0 through 9 are allowed; for example, 10 or -1 is rejected
                        // before any write.
                        if (!(levelNumber >= 0 && levelNumber <= 9)) {
                            throw new EDbControllerException("Numery poziomów rabatowych muszą być z przedziału: 0 - 9");
                        }

                        // The lookup uses the level number, not the identifier the caller sent.
                        UdrIdentifier idFound = discountLevelIdReadByLevelNumber(dbResource, discountLevel.getFieldIntegerValue("LevelNumber"), false, idFactory);
                        if (!idFound.isNull()) {
                            UdrStruct record = discountLevelReadById(dbResource, idFound, false, idFactory);
                            // The field name here is IsDeleted, matching what the row converter
                            // produces; the flag is only honoured when the record
                            // actually carries this exact name.
                            if (record.hasField("IsDeleted")) {
                                if (record.getFieldBooleanValue("IsDeleted").booleanValue() == true) {
                                    isDeleted = true;
                                }
                            }
                        }

                        // An insert needs both a null identifier from the caller and no
                        // soft-deleted row for that level; a soft-deleted row under the same
                        // number is revived through the update branch instead.
                        if (id.isNull() && !isDeleted) {
                            if (!idFound.isNull()) {
                                // A null identifier with an active existing row means the caller
                                // tried to create a duplicate level.
                                throw new EDbControllerException("Poziom rabatowy o tym numerze istnieje już w bazie");

                            }
                            List<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
                            isActive = addParams(discountLevel, params);
                            TSqlDbNamedFactory.write(dbResource, insertDiscountLevelQuery(), params, "", false);
                            // The new identifier is built from the level number itself, e.g. level
                            // 7 gives the identifier created from 7.
                            id = idFactory.createFromInt(discountLevel.getFieldIntegerValue("LevelNumber"));

                        } else {

                            if (!id.isNull()) {
                                int levelNumberActual = discountLevel.getFieldIntegerValue("LevelNumber");
                                // The identifier encodes the level number, so changing LevelNumber
                                // on an existing level is refused: an identifier built from 2 with
                                // LevelNumber 3 fails here.
                                if (idFactory.getIntFromId(discountLevel.getFieldIdentifierValue("DiscountLevelId")) != levelNumberActual) {
                                    throw new EDbControllerException("Nie można zmienić numeru poziomu rabatowego");
                                }
                            } else {
                                id = idFactory.createFromInt(discountLevel.getFieldIntegerValue("LevelNumber"));
                            }
                            List<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
                            addParams(discountLevel, params);
                            // Goes through the normal update text, so LastUpdate becomes server
                            // time and Creation keeps its stored value.
                            TSqlDbNamedFactory.write(dbResource, updateDiscountLeverQuery(), params, "", false);
                        }
                        break;
                    // Plain synchronization inserts without checking for an existing row; Creation
                    // comes from the incoming struct and LastUpdate from server time.
                    case SYNCHRONIZATION:
                        List<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
                        isActive = addParams(discountLevel, params);
                        params.add(TSqlDbNamedFactory.createParam("Creation", discountLevel.getFieldDateValue("Creation")));
                        TSqlDbNamedFactory.write(dbResource, insertDiscountLevelWithoutTimeQuery(false), params, "", false);
                        id = idFactory.createFromInt(discountLevel.getFieldIntegerValue("LevelNumber"));

                        break;
                    case SYNCHRONIZATION_WITH_CHECK:
                    case REGENERATEDATABASE:
                        // idFound and params are the variables declared in the NORMAL case, reused
                        // here because all cases of a switch share one scope.
                        idFound = discountLevelIdReadByLevelNumber(dbResource, discountLevel.getFieldIntegerValue("LevelNumber"), false, idFactory);
                        // A null identifier means no row with this level number exists yet, active
                        // or soft-deleted.
                        boolean isInsert = idFound.isNull();

                        if (isInsert) {
                            boolean isRegenerateDatabase = false;
                            if (mode == TDbLib.WriteMode.REGENERATEDATABASE) {
                                isRegenerateDatabase = true;
                            }
                            params = new ArrayList<ISqlDbStatementNamedParam>();
                            isActive = addParams(discountLevel, params);
                            if (isRegenerateDatabase) {
                                // Both time stamps are bound because the regenerate insert text
                                // uses both the :LastUpdate and :Creation placeholders.
                                params.add(TSqlDbNamedFactory.createParam("LastUpdate", discountLevel.getFieldDateValue("LastUpdate")));
                                params.add(TSqlDbNamedFactory.createParam("Creation", discountLevel.getFieldDateValue("Creation")));
                            } else {
                                params.add(TSqlDbNamedFactory.createParam("Creation", discountLevel.getFieldDateValue("Creation")));
                            }
                            TSqlDbNamedFactory.write(dbResource, insertDiscountLevelWithoutTimeQuery(isRegenerateDatabase), params, "", false);
                            id = idFactory.createFromInt(discountLevel.getFieldIntegerValue("LevelNumber"));

                        } else {

                            boolean isRegenrateDatabase = false;
                            if (mode == TDbLib.WriteMode.REGENERATEDATABASE) {
                                UdrStruct dbRecord = discountLevelReadById(dbResource, idFound, false, idFactory);

                                // Newer wins: if the stored LastUpdate is strictly later than the
                                // incoming one, nothing is written, the open transaction is
                                // committed and the incoming struct is returned as is instead of a
                                // built result. Equal stamps fall through and overwrite the row.
                                if (mode == TDbLib.WriteMode.REGENERATEDATABASE && (dbRecord.getFieldDateValue("LastUpdate").after(discountLevel.getFieldDateValue("LastUpdate")))) {
                                    dbResource.commitTransaction();
                                    return discountLevel;
                                }
                                isRegenrateDatabase = true;
                            }
                            params = new ArrayList<ISqlDbStatementNamedParam>();
                            params.add(TSqlDbNamedFactory.createParam("Creation", discountLevel.getFieldDateValue("Creation")));
                            if (isRegenrateDatabase) {
                                params.add(TSqlDbNamedFactory.createParam("LastUpdate", discountLevel.getFieldDateValue("LastUpdate")));
                            }

                            addParams(discountLevel, params);
                            TSqlDbNamedFactory.write(dbResource, updateDiscountLeverWithoutTimeQuery(isRegenrateDatabase), params, "", false);
                            id = idFactory.createFromInt(discountLevel.getFieldIntegerValue("LevelNumber"));

                        }
                    // SYNCHRONIZATION_WITH_CHECK and REGENERATEDATABASE fall through to this empty
                    // default, which ends the switch.
                    default:
                        break;
                }
                // Built from the caller's struct, not reread from the table, so values set by the
                // database, such as getdate() stamps, are not part of the result.
                TBasicUdrStruct r = new TBasicUdrStruct();
                result = r;
                r.addIdentifierValue("DiscountLevelId", id);
                // An isActive of 0 from addParams gives IsDeleted true; paths that do not keep the
                // result of addParams leave 1 and report false.
                r.addBooleanValue("IsDeleted", (isActive != 1));
                r.addBooleanValue("IsReadOnly", new Boolean(false));
                r.addIntegerValue("LevelNumber", discountLevel.getFieldIntegerValue("LevelNumber"));
                r.addBigDecimalValue("DiscountValue", discountLevel.getFieldBigDecimalValue("DiscountValue"));
                r.addBigDecimalValue("DayLimit", discountLevel.getFieldBigDecimalValue("DayLimit"));
                r.addBigDecimalValue("WeekLimit", discountLevel.getFieldBigDecimalValue("WeekLimit"));
                r.addBigDecimalValue("MonthLimit", discountLevel.getFieldBigDecimalValue("MonthLimit"));
                // Commit comes only after the result is fully built, so a field missing from the
                // input struct rolls the write back through the UdrException handler.
                dbResource.commitTransaction();
            } catch (UdrException e) {
                dbResource.rollbackTransaction();
                throw new EDbControllerException("[TDbLibDiscountLevel::discountLevelWrite]"
                        + " Błąd podczas zapisu poziomu rabatu", e);
            } catch (SQLException e) {
                dbResource.rollbackTransaction();
                throw new EDbControllerException("[TDbLibDiscountLevel::discountLevelWrite]"
                        + " Błąd podczas zapisu poziomu rabatu", e);
            } catch (ESqlDbException e) {
                e.printStackTrace();
                dbResource.rollbackTransaction();
                throw new EDbControllerException("[TDbLibDiscountLevel::discountLevelWrite]"
                        + " Błąd podczas zapisu poziomu rabatu", e);
            } catch (EDbControllerException e) {
                // Each inner handler rolls back before rethrowing; validation errors raised as
                // EDbControllerException are rethrown unchanged after the rollback.
                dbResource.rollbackTransaction();
                throw e;
            }
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
            // These outer handlers catch failures raised while starting, committing or rolling
            // back the transaction itself, which the inner handlers do not cover; no rollback is
            // attempted here.
            throw new EDbControllerException("[TDbLibDiscountLevel::discountLevelWrite]"
                    + " Błąd podczas zapisu poziomu rabatu", e);
        } catch (SqlDbNoneTransactionException e) {
            throw new EDbControllerException("[TDbLibDiscountLevel::discountLevelWrite]"
                    + " Błąd podczas zapisu poziomu rabatu", e);
        } catch (SQLException e) {
            throw new EDbControllerException("[TDbLibDiscountLevel::discountLevelWrite]"
                    + " Błąd podczas zapisu poziomu rabatu", e);
        } finally {
            if (releaseRes) {
                dbResource.release();
            }
        }

        return result;
    }

    /**
     * Appends the level number, the rate read from DiscountValue, the active flag and the three
     * limits as named parameters, and returns the active flag so the caller can report it.
     * IsDeleted true gives 0; false or a missing field gives 1.
     */
    private static int addParams(UdrStruct discountLevel, List<ISqlDbStatementNamedParam> params) throws UdrException {

        params.add(TSqlDbNamedFactory.createParam("LevelNumber", discountLevel.getFieldIntegerValue("LevelNumber")));
        params.add(TSqlDbNamedFactory.createParam("DiscountRate", discountLevel.getFieldBigDecimalValue("DiscountValue")));
        int isActive = 1;
        if (discountLevel.hasField("IsDeleted")) {
            isActive = discountLevel.getFieldBooleanValue("IsDeleted") ? 0 : 1;
        }
        params.add(TSqlDbNamedFactory.createParam("IsActive", isActive));

        params.add(TSqlDbNamedFactory.createParam("DayLimit", discountLevel.getFieldBigDecimalValue("DayLimit")));
        params.add(TSqlDbNamedFactory.createParam("MonthLimit", discountLevel.getFieldBigDecimalValue("MonthLimit")));
        params.add(TSqlDbNamedFactory.createParam("WeekLimit", discountLevel.getFieldBigDecimalValue("WeekLimit")));

        return isActive;
    }

    /**
     * Reads every level, active or soft-deleted, as an iterator of converted rows; the finally
     * block releases the resource on every path.
     */
    public static UdrClosableIterator discountLevelReadListForBuffer(ISqlDbResource dbResource, IUdrIdFactory idFactory) throws EDbControllerException {
        UdrClosableIterator iter = null;
        try {
            iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, selectDiscountLevelForBuffer(), TSqlDbNamedFactory.createEmptyParamList(),
                    new TDiscountLevelRowConverter(idFactory), true);
            return iter;
        } catch (ESqlDbException e) {
            dbResource.release();
            throw new EDbControllerException("[TDbLibDiscountLevel::discountLevelReadListForBuffer]"
                    + " Błąd podczas odczytu listy poziomów rabatu", e);
        } finally {
            dbResource.release();
        }
    }

    /**
     * Turns a raw DiscountLevel row into the ten-position row described by getArticleColumnMap, so
     * positions in convertRow and in the map must change together.
     */
    private static class TDiscountLevelRowConverter implements UdrRowConverter {

        /**
         * Used to build each row's identifier from its level number.
         */
        private IUdrIdFactory locIdFactory = null;

        public TDiscountLevelRowConverter(IUdrIdFactory idFactory) {
            super();
            locIdFactory = idFactory;
        }

        /**
         * Fixed output layout mapping each field name to its position and type, positions 0 to 9.
         */
        private UdrColumnMap getArticleColumnMap() {
            UdrColumnMap articleColumnMap = UdrFactory.createColumnMap();
            // pola podstawowe
            articleColumnMap.put("DiscountLevelId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            articleColumnMap.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
            articleColumnMap.put("IsReadOnly", new TUdrColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
            articleColumnMap.put("LevelNumber", new TUdrColumnMapItem(3, UdrStruct.FieldType.INTEGER));
            articleColumnMap.put("DiscountValue", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
            articleColumnMap.put("Creation", new TUdrColumnMapItem(5, UdrStruct.FieldType.DATE));
            articleColumnMap.put("LastUpdate", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));

            articleColumnMap.put("DayLimit", new TUdrColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
            articleColumnMap.put("WeekLimit", new TUdrColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
            articleColumnMap.put("MonthLimit", new TUdrColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));

            return articleColumnMap;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMapIn) {
            // The incoming map is not used; the output layout never depends on the columns the
            // query returned.
            return getArticleColumnMap();
        }

        /**
         * The map passed here is read with source column names such as IsActive and DiscountRate,
         * which the output map does not contain, so it describes the query result rather than the
         * output row.
         */
        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object rowData[]) throws UdrException {
            Object[] row = new Object[10];
            // The identifier is derived from LevelNumber, matching how discountLevelWrite builds
            // identifiers.
            row[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowData[columnMap.get("LevelNumber").getColumnNumber()]));

            // Only IsActive equal to 1 counts as not deleted; 0 or any other integer gives
            // IsDeleted true.
            row[1] = ((Integer) rowData[columnMap.get("IsActive").getColumnNumber()]).intValue() == 1 ? new Boolean(false) : new Boolean(true);

            // This converter never marks a level read-only.
            row[2] = new Boolean(false);

            INumber number = TNumbersFactory.ZERO;
            // Parsing the text form lets the numeric column arrive as any type whose toString is a
            // number; a LevelNumber read as 5 becomes Integer 5.
            row[3] = TNumbersFactory.createNumber(rowData[columnMap.get("LevelNumber").getColumnNumber()].toString()).asInteger();
            row[4] = TNumbersFactory.createNumber(rowData[columnMap.get("DiscountRate").getColumnNumber()].toString()).asBigDecimal();

            // Time stamps are cast to java.sql.Date, the Date type imported here.
            row[5] = (Date) rowData[columnMap.get("CREATION").getColumnNumber()];
            row[6] = (Date) rowData[columnMap.get("LASTUPDATE").getColumnNumber()];

            // Positions 7 to 9 are filled by DbFactory from the DayLimit, WeekLimit and MonthLimit
            // source columns, each treated as a NUMBER.
            DbFactory.fillDataWithDefaultIfNull(row, rowData, 7, "DayLimit", ISqlDbStatementBaseParam.ParamType.NUMBER, columnMap);
            DbFactory.fillDataWithDefaultIfNull(row, rowData, 8, "WeekLimit", ISqlDbStatementBaseParam.ParamType.NUMBER, columnMap);
            DbFactory.fillDataWithDefaultIfNull(row, rowData, 9, "MonthLimit", ISqlDbStatementBaseParam.ParamType.NUMBER, columnMap);
            return row;
        }
    }


}
