/*
 * Stores and reads daily fiscal reports and their per-VAT-rate totals in the FiscalReport and
 * FiscalReportVat tables. To save, saveFiscalReport opens a transaction and deletes the VAT rows
 * of an existing report. It then writes the header through insertOrUpdateFiscalReport, inserts one
 * VAT row per FiscalValues entry and commits, rolling back on any failure. readFiscalReportDaily
 * joins header and VAT rows and folds them into one struct through the vertical converter, while
 * getFiscalReportDaily lists report ids and dates in a date range through the row converter. The
 * readers and both converters take their id factory from a static field that setIdFactory must
 * fill first; the save path uses the factory passed to it.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.pos72db.TDbLibVersionControlBase;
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
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibFiscalReport {


    /**
     * Shared by both readers and both converters in this class; it stays null until setIdFactory
     * is called, so reading before that fails with a NullPointerException at the first
     * getIdFactory() use.
     */
    private static IUdrIdFactory locIdFactory = null;

    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    /**
     * Replaces the static factory for all later calls; being one static field, it is shared by
     * every caller of this class.
     */
    public static void setIdFactory(IUdrIdFactory locIdFactory) {
        TDbLibFiscalReport.locIdFactory = locIdFactory;
    }

    /**
     * Positional statement for one VAT line; the five ? marks are bound by index 1 to 5 in
     * saveFiscalReport in the column order given here, so reordering the columns means reordering
     * those params.
     */
    private static String insertFiscalReportVat() {
        String query;
        query = "INSERT INTO FiscalReportVat(PosId,FiscalReportId,VatRateValue,Brutto,Vat) VALUES ";
        query += "(?,?,?,?,?) ";
        return query;
    }

    /**
     * Joins the header with its VAT lines on both posid and fiscalreportid, so a report with three
     * VAT rates yields three rows that repeat the header columns. The aliases frid, number,
     * vatrate, vatValue and operatorid are the keys the vertical converter looks up. The operator
     * column is appended only when the flag is true, which callers set for database version 2 or
     * later.
     */
    private static String selectFiscalReport(boolean DatabaseVersione_2_and_more) {
        String query;
        query = " SELECT fiscalReport.posid as posid, fiscalReport.fiscalreportid as frid ,  fiscalReport.reportdate  , " +
                "fiscalReport.fiscalreportnumber as number ,  " +
                "fiscalReport.receiptCount , " +
                "fiscalreportvat.vatratevalue as vatrate  ,  " +
                "fiscalreportvat.brutto , fiscalreportvat.vat  as vatValue  ";
        if (DatabaseVersione_2_and_more) {
            query += ", fiscalReport.operatorid as operatorid ";
        }
        query += " FROM fiscalReport join fiscalreportvat on (fiscalreport.fiscalreportid = fiscalreportvat.fiscalreportid   and fiscalreport.posid = fiscalreportvat.posid ) " +
                "WHERE  fiscalreport.posid = ? and  fiscalreport.fiscalreportid = ? ";
        return query;
    }

    /**
     * Both date bounds are inclusive and the highest report id comes first; the posid, frid and
     * reportDate aliases are the keys read by TFiscalReportDailyList.
     */
    private static String getFiscalReportDailyOnTime() {
        String query;
        query = "SELECT fiscalReport.posid as posid, fiscalReport.fiscalreportid as frid ,  fiscalReport.reportdate  as reportDate " +
                "FROM  fiscalReport " +
                "WHERE  fiscalreport.posid = ?  and  fiscalReport.reportdate >= ? and  fiscalReport.reportdate <= ? order by fiscalReport.fiscalreportid desc ";
        return query;
    }


    /**
     * The identifier is split into two ints, with index 0 bound as posid and index 1 as
     * fiscalreportid, matching the two ? marks of selectFiscalReport. Both checked failures are
     * wrapped with the method name in the message, and the resource is released in finally only
     * when the caller asked for it, on success and on error alike.
     */
    public static UdrStruct readFiscalReportDaily(UdrIdentifier identifier, TDbLibVersionControlBase.VersionOfDatabase VersionDatabase, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
        try {
            int[] tiId = getIdFactory().getIntTabFromId(identifier);
            ArrayList ParamList = new ArrayList<>();
            ParamList.add(TSqlDbFactory.createParam(1, tiId[0]));
            ParamList.add(TSqlDbFactory.createParam(2, tiId[1]));
            // Version 2 or later adds the operatorid column; on older databases the converter
            // finds no such column and stores a null operator identifier.
            return TSqlDbFactory.readStructWithVertConv(resource, selectFiscalReport(VersionDatabase.getNumberVersion() >= 2), ParamList, new TFiscalReportDailyUdrVerticalConverter(), "", false);
        } catch (
                ESqlDbException e) {
            throw new ESqlDbException("Błąd w metodzie readFiscalReportDaily(): "
                    + e.getMessage(), e);
        } catch (UdrException e) {
            throw new ESqlDbException("Błąd w metodzie readFiscalReportDaily(): "
                    + e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Returns an iterator with one row per report of the pos whose date lies between datePosition
     * and todayDate inclusive, highest id first, each row mapped to frId and ReportDate by
     * TFiscalReportDailyList. Here the identifier is read as a single int, the pos id, unlike
     * readFiscalReportDaily where it holds pos and report ids.
     */
    public static UdrClosableIterator getFiscalReportDaily(UdrIdentifier identifier, IDateTime datePosition,
                                                           IDateTime todayDate, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
        IUdrIdFactory idFactory = getIdFactory();
        ArrayList ParamList = TSqlDbFactory.createEmptyParamList();
        try {
            int idPosId = idFactory.getIntFromId(identifier);
            ParamList.add(TSqlDbFactory.createParam(1, idPosId));
            // The IDateTime values are bound through getTime() as the lower and upper bounds of
            // reportdate.
            ParamList.add(TSqlDbFactory.createParam(2, datePosition.getTime()));
            ParamList.add(TSqlDbFactory.createParam(3, todayDate.getTime()));
            return TSqlDbFactory.readIteratorWithRowConv(resource, getFiscalReportDailyOnTime(), ParamList, new TFiscalReportDailyList(), false);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Runs the whole save in one transaction on the given resource. An existing report, one with
     * FiscalReportId above 0, first loses its VAT rows; then the header is inserted or updated and
     * VAT rows are written again from FiscalValues. Any exception or error rolls back and is
     * rethrown as ESqlDbException, and the resource is released at the end only when
     * releaseResource is true.
     */
    public static void saveFiscalReport(UdrStruct fiscalReport, UdrIdentifier identifierKey, TDbLibVersionControlBase.VersionOfDatabase VersionDatabase, ISqlDbResource resource, String stmtTag, boolean releaseResource, IUdrIdFactory fIdFactory) throws ESqlDbException {
        int fiscalReportId;
        try {
            // The transaction is opened before the main try, so a failure here never reaches the
            // rollback below; the resource is released in this catch instead, because the finally
            // block is not yet in effect.
            locStartTransaction(resource);
        } catch (EDbNoneTransactionException e) {
            if (releaseResource) {
                resource.release();
            }
            throw new ESqlDbException("Błąd podczas zapisu raportu dobowego. Nie można otworzyć transakcji", e);
        }
        try {
            // The key's pos id; a nonzero PosId in the struct takes priority when locating
            // existing rows, e.g. PosId 7 with key pos 3 deletes the VAT rows of pos 7.
            int posId = fIdFactory.getIntFromId(identifierKey);

            int posId1 = 0;
            if (fiscalReport.hasField("PosId")) {
                posId1 = fiscalReport.getFieldIntegerValue("PosId");
            }

            // A value of 0 or less marks a new report; above 0, the old VAT lines are deleted
            // before the header update.
            fiscalReportId = UdrGetter.getFieldAsInt(fiscalReport, "FiscalReportId");
            if (fiscalReportId > 0) {
                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                if (posId1 != 0) {
                    params.add(TSqlDbNamedFactory.createParam("posid", posId1));
                } else {
                    params.add(TSqlDbNamedFactory.createParam("posid", posId));
                }
                params.add(TSqlDbNamedFactory.createParam("frid", fiscalReportId));
                TSqlDbNamedFactory.write(resource, "DELETE FROM FiscalReportVat WHERE posid=:posid AND FiscalReportId=:frid", params, "", false);
            }


            // For a new report this returns the id obtained from the insert, which the VAT rows
            // below then reference.
            fiscalReportId = insertOrUpdateFiscalReport(posId, fiscalReportId, fiscalReport, fIdFactory, VersionDatabase, stmtTag, resource);

            UdrTable fiscalValues = fiscalReport.getFieldTableValue("FiscalValues");
            // Writes one FiscalReportVat row per FiscalValues element; an empty table leaves the
            // report with no VAT rows.
            for (int i = 0; i < fiscalValues.getCount(); i++) {
                UdrStruct fiscalValue = (UdrStruct) fiscalValues.getValue(i);
                Boolean defaulttaxfree = fiscalValue.getFieldBooleanValue("IsVatRateTaxFree");
                BigDecimal vatRateValue = fiscalValue.getFieldBigDecimalValue("VatRateValue");
                // Tax-free entries are stored with rate -1 instead of the struct's VatRateValue,
                // e.g. a tax-free entry with rate 0 is saved as -1, so it is stored differently
                // from a plain 0 rate.
                if (defaulttaxfree) {
                    vatRateValue = new BigDecimal(-1);
                }
                ArrayList params = new ArrayList<>();
                // The VAT rows take the pos id from the key, not from the struct's PosId.
                params.add(TSqlDbFactory.createParam(1, fIdFactory.getIntFromId(identifierKey)));
                params.add(TSqlDbFactory.createParam(2, fiscalReportId));
                params.add(TSqlDbFactory.createParam(3, vatRateValue));
                params.add(TSqlDbFactory.createParam(4, fiscalValue.getFieldBigDecimalValue("BruttoValue")));
                params.add(TSqlDbFactory.createParam(5, fiscalValue.getFieldBigDecimalValue("VatValue")));
                TSqlDbFactory.write(resource, insertFiscalReportVat(), params, "", false);
            }
            // Commit errors are rethrown unchecked, so a failed commit is rolled back and reported
            // below.
            locCommitTransaction(resource);
        } catch (Exception e) {
            // locRollbackTransaction only prints its own errors, so the exception thrown here
            // still carries the original cause.
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd podczas zapisu raportu dobowego", e);
        } catch (Throwable e) {
            // Throwables that are not Exceptions, such as an OutOfMemoryError, are rolled back and
            // wrapped the same way.
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd podczas zapisu raportu dobowego", e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }


    /**
     * Builds one named-parameter statement, an INSERT when fiscalReportId is below 1 and otherwise
     * an UPDATE, adding each column either to the column and value lists or to the SET list.
     * Example for version 1 with a new report: INSERT INTO
     * FiscalReport(PosId,ReportDate,FiscalReportNumber,IsActive,Type,ReceiptCount,Creation,LastUpdate)
     * VALUES(:posid,:ReportDate,:FiscalReportNumber,:IsActive,:Type,:ReceiptCount,GETDATE(),GETDATE()).
     * It returns the new id on insert and the given id on update.
     */
    private static int insertOrUpdateFiscalReport(int posId, int fiscalReportId, UdrStruct fiscalReport, IUdrIdFactory fIdFactory, TDbLibVersionControlBase.VersionOfDatabase VersionDatabase, String stmtTag, ISqlDbResource resource)
            throws UdrException, ESqlDbException {
        Boolean isInsert = false;
        if (fiscalReportId < 1)
            isInsert = true;

        int posId1 = 0;
        if (fiscalReport.hasField("PosId")) {
            posId1 = fiscalReport.getFieldIntegerValue("PosId");
        }
        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();

        String stmt = "";
        String update = "UPDATE FiscalReport SET ";
        String whereUpdate = " posid = :posidn ";
        // The column list and the value list grow in step, with each field appending to both in
        // the same order. insertNieza ends with ')' and insertTeza begins with ' VALUES(', so the
        // two are joined directly.
        String insertNieza = "INSERT INTO FiscalReport(PosId,";
        String insertTeza = " VALUES(:posid,";

        // posid locates the row (the WHERE of an update, the PosId of an insert) and comes from
        // the struct's nonzero PosId if present, else from the key; posidn always holds the key's
        // pos id and is written into the posid column on update.
        if (posId1 != 0) {
            paramList.add(TSqlDbNamedFactory.createParam("posid", posId1));
        } else {
            paramList.add(TSqlDbNamedFactory.createParam("posid", posId));
        }
        paramList.add(TSqlDbNamedFactory.createParam("posidn", posId));

        // frid is bound in both modes but referenced only by the update's WHERE clause.
        paramList.add(TSqlDbNamedFactory.createParam("frid", fiscalReportId));
        String fieldNameOperatorId = "OperatorId";
        // OperatorId needs database version 2 or later and the field in the struct; its identifier
        // is converted to an int with the passed factory.
        if ((VersionDatabase.getNumberVersion() >= 2) && fiscalReport.hasField(fieldNameOperatorId)) {
            paramList.add(TSqlDbNamedFactory.createParam(fieldNameOperatorId, fIdFactory.getIntFromId(fiscalReport.getFieldIdentifierValue(fieldNameOperatorId))));
            if (isInsert) {
                insertNieza += fieldNameOperatorId + ',';
                insertTeza += ':' + fieldNameOperatorId + ',';
            } else {
                update += String.format("%s=:%s,", fieldNameOperatorId, fieldNameOperatorId);
            }
        }

        String fieldNameReportDate = "ReportDate";
        // Unlike the version-dependent columns, ReportDate, FiscalReportNumber, IsActive, Type and
        // ReceiptCount are written in every version and in both modes.
        paramList.add(TSqlDbNamedFactory.createParam(fieldNameReportDate, UdrGetter.getFieldAsDateTime(fiscalReport, fieldNameReportDate, TDateTimeFactory.createDateTime())));
        if (isInsert) {
            insertNieza += fieldNameReportDate + ',';
            insertTeza += ':' + fieldNameReportDate + ',';
        } else {
            update += String.format("%s=:%s,", fieldNameReportDate, fieldNameReportDate);
        }

        String fieldNameFiscalReportNumber = "FiscalReportNumber";
        paramList.add(TSqlDbNamedFactory.createParam(fieldNameFiscalReportNumber, UdrGetter.getFieldAsInt(fiscalReport, fieldNameFiscalReportNumber)));
        if (isInsert) {
            insertNieza += fieldNameFiscalReportNumber + ',';
            insertTeza += ':' + fieldNameFiscalReportNumber + ',';
        } else {
            update += String.format("%s=:%s,", fieldNameFiscalReportNumber, fieldNameFiscalReportNumber);
        }

        String fieldNameIsActive = "IsActive";
        // IsActive and Type are always written as 1, on insert and on update alike.
        paramList.add(TSqlDbNamedFactory.createParam(fieldNameIsActive, 1));
        if (isInsert) {
            insertNieza += fieldNameIsActive + ',';
            insertTeza += ':' + fieldNameIsActive + ',';
        } else {
            update += String.format("%s=:%s,", fieldNameIsActive, fieldNameIsActive);
        }

        String fieldNameType = "Type";
        paramList.add(TSqlDbNamedFactory.createParam(fieldNameType, 1));
        if (isInsert) {
            insertNieza += fieldNameType + ',';
            insertTeza += ':' + fieldNameType + ',';
        } else {
            update += String.format("%s=:%s,", fieldNameType, fieldNameType);
        }

        String fieldNameReceiptCount = "ReceiptCount";
        paramList.add(TSqlDbNamedFactory.createParam(fieldNameReceiptCount, UdrGetter.getFieldAsInt(fiscalReport, fieldNameReceiptCount)));
        if (isInsert) {
            insertNieza += fieldNameReceiptCount + ',';
            insertTeza += ':' + fieldNameReceiptCount + ',';
        } else {
            update += String.format("%s=:%s,", fieldNameReceiptCount, fieldNameReceiptCount);
        }

        String fieldNameExternalId = "ExternalId";
        // ExternalId is bound from version 25 on whenever the version allows, regardless of
        // hasField, while the version-26 columns below need both the version and the field.
        if (VersionDatabase.getNumberVersion() >= 25) {
            paramList.add(TSqlDbNamedFactory.createParam(fieldNameExternalId, UdrGetter.getFieldAsString(fiscalReport, fieldNameExternalId)));
            if (isInsert) {
                insertNieza += fieldNameExternalId + ',';
                insertTeza += ':' + fieldNameExternalId + ',';
            } else {
                update += String.format("%s=:%s,", fieldNameExternalId, fieldNameExternalId);
            }
        }

        String fieldNameCanceledReceiptCount = "CanceledReceiptCount";
        // From version 26, each of these columns enters the statement only if the struct has the
        // field; e.g. with only PrintoutCount present, only that one is added, so an update leaves
        // the absent columns as they were.
        if ((VersionDatabase.getNumberVersion() >= 26) && fiscalReport.hasField(fieldNameCanceledReceiptCount)) {
            paramList.add(TSqlDbNamedFactory.createParam(fieldNameCanceledReceiptCount, UdrGetter.getFieldAsInt(fiscalReport, fieldNameCanceledReceiptCount)));
            if (isInsert) {
                insertNieza += fieldNameCanceledReceiptCount + ',';
                insertTeza += ':' + fieldNameCanceledReceiptCount + ',';
            } else {
                update += String.format("%s=:%s,", fieldNameCanceledReceiptCount, fieldNameCanceledReceiptCount);
            }
        }

        String fieldNameCanceledReceiptValue = "CanceledReceiptValue";
        if ((VersionDatabase.getNumberVersion() >= 26) && fiscalReport.hasField(fieldNameCanceledReceiptValue)) {
            paramList.add(TSqlDbNamedFactory.createParam(fieldNameCanceledReceiptValue, UdrGetter.getFieldAsBigDecimal(fiscalReport, fieldNameCanceledReceiptValue)));
            if (isInsert) {
                insertNieza += fieldNameCanceledReceiptValue + ',';
                insertTeza += ':' + fieldNameCanceledReceiptValue + ',';
            } else {
                update += String.format("%s=:%s,", fieldNameCanceledReceiptValue, fieldNameCanceledReceiptValue);
            }
        }

        String fieldNameUniqueFiscalNumber = "UniqueFiscalNumber";
        if ((VersionDatabase.getNumberVersion() >= 26) && fiscalReport.hasField(fieldNameUniqueFiscalNumber)) {
            paramList.add(TSqlDbNamedFactory.createParam(fieldNameUniqueFiscalNumber, UdrGetter.getFieldAsString(fiscalReport, fieldNameUniqueFiscalNumber)));
            if (isInsert) {
                insertNieza += fieldNameUniqueFiscalNumber + ',';
                insertTeza += ':' + fieldNameUniqueFiscalNumber + ',';
            } else {
                update += String.format("%s=:%s,", fieldNameUniqueFiscalNumber, fieldNameUniqueFiscalNumber);
            }
        }

        String fieldNameDbChangesCount = "DbChangesCount";
        if ((VersionDatabase.getNumberVersion() >= 26) && fiscalReport.hasField(fieldNameDbChangesCount)) {
            paramList.add(TSqlDbNamedFactory.createParam(fieldNameDbChangesCount, UdrGetter.getFieldAsInt(fiscalReport, fieldNameDbChangesCount)));
            if (isInsert) {
                insertNieza += fieldNameDbChangesCount + ',';
                insertTeza += ':' + fieldNameDbChangesCount + ',';
            } else {
                update += String.format("%s=:%s,", fieldNameDbChangesCount, fieldNameDbChangesCount);
            }
        }

        String fieldNamePrintoutCount = "PrintoutCount";
        if ((VersionDatabase.getNumberVersion() >= 26) && fiscalReport.hasField(fieldNamePrintoutCount)) {
            paramList.add(TSqlDbNamedFactory.createParam(fieldNamePrintoutCount, UdrGetter.getFieldAsInt(fiscalReport, fieldNamePrintoutCount)));
            if (isInsert) {
                insertNieza += fieldNamePrintoutCount + ',';
                insertTeza += ':' + fieldNamePrintoutCount + ',';
            } else {
                update += String.format("%s=:%s,", fieldNamePrintoutCount, fieldNamePrintoutCount);
            }
        }

        String fieldNameMemoryResetCount = "MemoryResetCount";
        if ((VersionDatabase.getNumberVersion() >= 26) && fiscalReport.hasField(fieldNameMemoryResetCount)) {
            paramList.add(TSqlDbNamedFactory.createParam(fieldNameMemoryResetCount, UdrGetter.getFieldAsInt(fiscalReport, fieldNameMemoryResetCount)));
            if (isInsert) {
                insertNieza += fieldNameMemoryResetCount + ',';
                insertTeza += ':' + fieldNameMemoryResetCount + ',';
            } else {
                update += String.format("%s=:%s,", fieldNameMemoryResetCount, fieldNameMemoryResetCount);
            }
        }

        String fieldNameLastReceiptNo = "LastReceiptNo";
        if ((VersionDatabase.getNumberVersion() >= 26) && fiscalReport.hasField(fieldNameLastReceiptNo)) {
            paramList.add(TSqlDbNamedFactory.createParam(fieldNameLastReceiptNo, UdrGetter.getFieldAsInt(fiscalReport, fieldNameLastReceiptNo)));
            if (isInsert) {
                insertNieza += fieldNameLastReceiptNo + ',';
                insertTeza += ':' + fieldNameLastReceiptNo + ',';
            } else {
                update += String.format("%s=:%s,", fieldNameLastReceiptNo, fieldNameLastReceiptNo);
            }
        }

        String fieldNameLastPrintoutNo = "LastPrintoutNo";
        if ((VersionDatabase.getNumberVersion() >= 26) && fiscalReport.hasField(fieldNameLastPrintoutNo)) {
            paramList.add(TSqlDbNamedFactory.createParam(fieldNameLastPrintoutNo, UdrGetter.getFieldAsInt(fiscalReport, fieldNameLastPrintoutNo)));
            if (isInsert) {
                insertNieza += fieldNameLastPrintoutNo + ',';
                insertTeza += ':' + fieldNameLastPrintoutNo + ',';
            } else {
                update += String.format("%s=:%s,", fieldNameLastPrintoutNo, fieldNameLastPrintoutNo);
            }
        }

        String fieldNameCreation = "Creation";
        // Creation is set from the database clock with GETDATE() on insert only, so an update
        // keeps the original creation time.
        if (isInsert) {
            insertNieza += fieldNameCreation + ',';
            insertTeza += "GETDATE()" + ',';
        }
        String fieldNameLastUpdate = "LastUpdate";
        // LastUpdate closes both insert lists with ')' and, on update, ends the SET list without a
        // trailing comma, since every earlier SET item ends with one.
        if (isInsert) {
            insertNieza += fieldNameLastUpdate + ')';
            insertTeza += "GETDATE()" + ')';
        } else {
            // dodanie wyliczonego pola
            update += fieldNameLastUpdate + "=GETDATE()";
        }
        String stmtTag1 = "";
        if (isInsert) {
            stmt = insertNieza + insertTeza;
            stmtTag1 = stmtTag;
        } else {
            // Update shape: UPDATE FiscalReport SET
            // ReportDate=:ReportDate,...,LastUpdate=GETDATE(),  posid = :posidn  WHERE
            // posid=:posid AND FiscalReportId=:frid; the statement tag is passed only for the
            // insert.
            stmt = update + ", " + whereUpdate + " WHERE posid=:posid AND FiscalReportId=:frid";
        }

        // For an insert the write result is taken as the new report id; for an update it is
        // discarded and the given id is returned.
        int result = TSqlDbNamedFactory.write(resource, stmt, paramList, stmtTag1, false);
        if (isInsert) {
            fiscalReportId = result;
        }
        return fiscalReportId;
    }

    /**
     * Both transaction failures become EDbNoneTransactionException, which saveFiscalReport catches
     * to report that no transaction could be opened.
     */
    private static void locStartTransaction(ISqlDbResource fDbResource)
            throws EDbNoneTransactionException {
        try {
            fDbResource.startTransaction();
        } catch (SqlDbNoneTransactionException e) {
            throw new EDbNoneTransactionException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new EDbNoneTransactionException(e.getMessage(), e);
        }

    }

    /**
     * Both SQLException and resource exhaustion keep the original exception as the cause of the
     * unchecked wrapper.
     */
    private static void locCommitTransaction(ISqlDbResource fDbResource) {
        try {
            fDbResource.commitTransaction();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    /**
     * Failures are only printed to standard error and not rethrown, so a rollback problem never
     * replaces the exception that triggered it.
     */
    private static void locRollbackTransaction(ISqlDbResource fDbResource) {
        try {
            fDbResource.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each row of getFiscalReportDailyOnTime to two columns: frId, an identifier built from
     * posid and frid, and ReportDate passed through unchanged. The positions declared in
     * convertColumnMap must match the array indexes that convertRow fills.
     */
    private static class TFiscalReportDailyList implements UdrRowConverter {
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
            UdrRowConverter.UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
            newColumnMap.put("frId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            newColumnMap.put("ReportDate", new TUdrColumnMapItem(1, UdrStruct.FieldType.DATE));
            return newColumnMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] newRow = new Object[2];
            // Pos id goes first and report id second, the same order in which
            // readFiscalReportDaily binds indexes 0 and 1 of getIntTabFromId.
            newRow[0] = getIdFactory().createFromTwoInt(UdrFactory.getKeyIdAsInt(row[columnMap.get("posid").getColumnNumber()]), UdrFactory.getKeyIdAsInt(row[columnMap.get("frid").getColumnNumber()]));
            newRow[1] = row[columnMap.get("reportDate").getColumnNumber()];
            return newRow;
        }
    }

    /**
     * Folds consecutive joined rows of one report into a single struct: header columns come from
     * the first row of each group, and every row of the group adds one VatInfo entry. isNewRow
     * decides where a group ends, and the six declared positions match the indexes of newRow.
     */
    private static class TFiscalReportDailyUdrVerticalConverter implements UdrVerticalConverter {

        TFiscalReportDailyUdrVerticalConverter() {
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
            UdrRowConverter.UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
            newColumnMap.put("frId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            newColumnMap.put("Number", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("ReportDate", new TUdrColumnMapItem(2, UdrStruct.FieldType.DATE));
            newColumnMap.put("receiptCount", new TUdrColumnMapItem(3, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("VatInfo", new TUdrColumnMapItem(4, UdrStruct.FieldType.TABLE));
            newColumnMap.put("OperatorId", new TUdrColumnMapItem(5, UdrStruct.FieldType.IDENTIFIER));
            return newColumnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap orgColumnMap, ArrayList<Object[]> list) throws UdrException {
            Object[] newRow = new Object[6];
            // Header values are taken only from list.get(0), since every row of a group repeats
            // them.
            newRow[0] = getIdFactory().createFromTwoInt(UdrFactory.getKeyIdAsInt(list.get(0)[orgColumnMap.get("posid").getColumnNumber()]), UdrFactory.getKeyIdAsInt(list.get(0)[orgColumnMap.get("frid").getColumnNumber()]));
            newRow[1] = list.get(0)[orgColumnMap.get("number").getColumnNumber()];
            newRow[2] = list.get(0)[orgColumnMap.get("ReportDate").getColumnNumber()];
            newRow[3] = list.get(0)[orgColumnMap.get("ReceiptCount").getColumnNumber()];
            // Without the operatorid column (databases before version 2), or with a null operator,
            // the field holds a null identifier rather than Java null.
            if (orgColumnMap.containsKey("operatorid") && list.get(0)[orgColumnMap.get("Operatorid").getColumnNumber()] != null) {
                newRow[5] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(list.get(0)[orgColumnMap.get("Operatorid").getColumnNumber()]));
            } else {
                newRow[5] = getIdFactory().createNullIdentifier();
            }
            TBaseUdrTable VatInfo = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // Example: a report with VAT rates 23 and 8 arrives as two rows, giving VatInfo two
            // structs, each with brutto, Vat and vatRateValue; the casts require the driver to
            // return these columns as BigDecimal.
            for (int i = 0; i < list.size(); i++) {
                TBasicUdrStruct VatInfoRec = new TBasicUdrStruct();
                VatInfoRec.addBigDecimalValue("brutto", (BigDecimal) list.get(i)[orgColumnMap.get("brutto").getColumnNumber()]);
                VatInfoRec.addBigDecimalValue("Vat", (BigDecimal) list.get(i)[orgColumnMap.get("vatValue").getColumnNumber()]);
                VatInfoRec.addBigDecimalValue("vatRateValue", (BigDecimal) list.get(i)[orgColumnMap.get("vatRate").getColumnNumber()]);
                VatInfo.addElement(VatInfoRec);
            }
            newRow[4] = VatInfo;
            return newRow;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] currentRow, Object[] newRow) {
            // A new group starts when frid differs between the current and the next row, so rows
            // of one report must be adjacent; selectFiscalReport guarantees this by returning a
            // single report.
            UdrRowConverter.UdrColumnMapItem item = columnMap.get("frid");
            if (UdrFactory.getKeyIdAsInt(currentRow[item.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(newRow[item.getColumnNumber()])) {
                return true;
            } else {
                return false;
            }
        }
    }
}
