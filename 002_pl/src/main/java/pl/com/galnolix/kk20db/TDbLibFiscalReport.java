/*
 * Reads and writes daily fiscal reports, each made of a FiscalReport header row and one
 * FiscalReportVat row per VAT rate, keyed by PosId and FiscalReportId. Read methods bind
 * parameters and pass SQL to the TSqlDbFactory or TSqlDbNamedFactory helpers, and nested
 * converters reshape the raw rows. Report identifiers are two-part ids built from PosId and
 * FiscalReportId by the id factory held in a static field, which setIdFactory must fill before any
 * read or converter runs. saveFiscalReport takes its own id factory and works inside one
 * transaction: it deletes a stored report's VAT rows, inserts or updates the header through
 * insertOrUpdateFiscalReport, then inserts each VAT row before committing. Every public read or
 * write method except readFiscalReportList takes a flag saying whether it releases the resource
 * itself.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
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
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Holds only static methods and nested converters; its only state is the id factory field below.
 */
public class TDbLibFiscalReport {

    /**
     * Read through getIdFactory by readFiscalReportDaily, getFiscalReportDaily,
     * getFiscalReportVats and getLastFiscalReportDate, and by all three nested converters;
     * saveFiscalReport and insertOrUpdateFiscalReport use the factory passed to them instead.
     */
    private static IUdrIdFactory locIdFactory = null;

    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    /**
     * Call this before the first read: until then getIdFactory returns null, and the read methods
     * and converters throw NullPointerException when they dereference it.
     */
    public static void setIdFactory(final IUdrIdFactory aIdFactory) {
        locIdFactory = aIdFactory;
    }

    /**
     * Positional parameters in order PosId, FiscalReportId, VatRateValue, Brutto, Vat;
     * saveFiscalReport binds them as 1 to 5 in exactly that order.
     */
    private static String insertFiscalReportVat() {
        final String vSql = "INSERT INTO FiscalReportVat(PosId,FiscalReportId,VatRateValue,Brutto,Vat) VALUES (?,?,?,?,?) ";
        return vSql;
    }

    /**
     * Returns one row per VAT rate of a single report, with the header columns repeated on every
     * row. The aliases posid, frid, number, vatrate, brutto, vatValue and operatorid are the names
     * TFiscalReportDailyUdrVerticalConverter looks up, so renaming one here means changing it
     * there too.
     */
    private static String selectFiscalReport() {
        String vSql = " SELECT "
                + "fiscalReport.posid as posid, "
                + "fiscalReport.fiscalreportid as frid , "
                + " fiscalReport.reportdate  , "
                + "fiscalReport.fiscalreportnumber as number , "
                + " fiscalReport.receiptCount , "
                + "fiscalreportvat.vatratevalue as vatrate  , "
                + " fiscalreportvat.brutto , "
                + "fiscalreportvat.vat  as vatValue  ";

        vSql = vSql + ", " + "fiscalReport.operatorid as operatorid ";
        
        vSql = vSql + " FROM "
                + "fiscalReport "
                + "join fiscalreportvat "
                + "on (fiscalreport.fiscalreportid = fiscalreportvat.fiscalreportid   "
                + "and fiscalreport.posid = fiscalreportvat.posid ) "
                + "WHERE  fiscalreport.posid = ? and "
                + " fiscalreport.fiscalreportid = ? ";

        return vSql;
    }

    /**
     * Lists one POS's reports whose reportdate lies in the inclusive range, highest FiscalReportId
     * first; posid, frid and reportDate are the columns TFiscalReportDailyList reads.
     */
    private static String getFiscalReportDailyOnTime() {

        String vSql = "SELECT "
                + "fiscalReport.posid as posid, "
                + "fiscalReport.fiscalreportid as frid , "
                + " fiscalReport.reportdate  as reportDate "
                + "FROM "
                + " fiscalReport "
                + "WHERE  fiscalreport.posid = ?  and "
                + " fiscalReport.reportdate >= ? and "
                + " fiscalReport.reportdate <= ? order by fiscalReport.fiscalreportid desc ";

        return vSql;
    }

    /**
     * Loads one report with all its VAT rows as a single struct. aIdentifier must be a two-part id
     * whose first int binds the POS and whose second binds the report. The join gives one row per
     * VAT rate and the vertical converter folds them into one struct whose VatInfo field is a
     * table, so a report with two rates yields two joined rows and one struct holding a
     * two-element table. Library errors are rewrapped with the method name, and the resource is
     * released in finally when aReleaseResource is set, on success or failure.
     */
    public static UdrStruct readFiscalReportDaily(final UdrIdentifier aIdentifier,
            final ISqlDbResource aResource, final boolean aReleaseResource)
            throws ESqlDbException {

            final IUdrIdFactory vIdFactory = getIdFactory();

            try {
                //pobranie PosId i FiscalReportId (w pierwszym polu POSID, w drugim FiscalReportId)
                int[] vIds = vIdFactory.getIntTabFromId(aIdentifier);

                ArrayList vParams = new ArrayList();
                vParams.add(TSqlDbFactory.createParam(1, vIds[0]));
                vParams.add(TSqlDbFactory.createParam(2, vIds[1]));

                return TSqlDbFactory.readStructWithVertConv(aResource, selectFiscalReport(),
                        vParams, new TFiscalReportDailyUdrVerticalConverter(), "", false);
            } catch (final ESqlDbException e) {
                throw new ESqlDbException("Błąd w metodzie readFiscalReportDaily(): " + e.getMessage(), e);
            } catch (final UdrException e) {
                throw new ESqlDbException("Błąd w metodzie readFiscalReportDaily(): " + e.getMessage(), e);
            } finally {
                if (aReleaseResource) {
                    aResource.release();
                }
            }
        }

    /**
     * Returns an iterator of report id and report date pairs for one POS, from aDateFrom to
     * aDateTo inclusive, highest FiscalReportId first. Here aIdentifier is a single-int POS id,
     * unlike the two-part id readFiscalReportDaily takes, and both dates are bound by their
     * getTime() value as parameters 2 and 3. Each row goes through TFiscalReportDailyList, which
     * merges posid and frid into one two-part identifier.
     */
    public static UdrClosableIterator getFiscalReportDaily(final UdrIdentifier aIdentifier,
            final IDateTime aDateFrom, final IDateTime aDateTo,
            final ISqlDbResource aResource, final boolean aReleaseResource)
            throws ESqlDbException {

            final IUdrIdFactory vIdFactory = getIdFactory();

            final ArrayList vParams = TSqlDbFactory
                    .createEmptyParamList();

            try {

                vParams.add(TSqlDbFactory.createParam(1, vIdFactory.getIntFromId(aIdentifier)));
                vParams.add(TSqlDbFactory.createParam(2, aDateFrom.getTime()));
                vParams.add(TSqlDbFactory.createParam(3, aDateTo.getTime()));
                return TSqlDbFactory.readIteratorWithRowConv(aResource,
                        getFiscalReportDailyOnTime(), vParams, new TFiscalReportDailyList(), false);
            } catch (final UdrException e) {
                throw new ESqlDbException(e.getMessage(), e);
            } catch (final ESqlDbException e) {
                throw new ESqlDbException(e.getMessage(), e);
            } finally {
                if (aReleaseResource) {
                    aResource.release();
                }
            }
        }


    /**
     * Saves a report header and its VAT rows in one transaction. A FiscalReportId above zero in
     * aFiscalReportDaily marks a stored report: its old VAT rows are deleted and its header
     * updated, while zero or below inserts a new header. aIdentifier gives the POS id through
     * aIdFactory, but a non-zero PosId field in the struct takes precedence when locating the
     * stored rows. aComment reaches the header write only on insert. Any failure after the
     * transaction starts is rolled back and rethrown as ESqlDbException, and the resource is
     * released at the end when aReleaseResource is set.
     */
    public static void saveFiscalReport(final UdrStruct aFiscalReportDaily,
            final UdrIdentifier aIdentifier,
            final ISqlDbResource aResource, final String aComment,
            final boolean aReleaseResource,
            final IUdrIdFactory aIdFactory)
            throws ESqlDbException {

        try {
            // The throw below leaves before the try whose finally releases the resource, so on
            // this path the release has to happen in the catch itself; nothing has been written
            // yet.
            locStartTransaction(aResource);
        } catch (EDbNoneTransactionException e1) {
            if (aReleaseResource) {
                aResource.release();
            }
            throw new ESqlDbException("Błąd podczas zapisu raportu dobowego. "
                    + "Nie można otworzyć transakcji", e1);
        }

        try {

            // POS id from the caller's identifier; it becomes the header's PosId and the PosId of
            // every VAT row written below.
            final int vPosid = aIdFactory.getIntFromId(aIdentifier);
            // Stays 0 when the struct has no PosId field, and 0 is then read as not given.
            int vLocPosid = 0;
            if (aFiscalReportDaily.hasField("PosId")) {
                vLocPosid = aFiscalReportDaily.getFieldIntegerValue("PosId");
            }
            final int vFiscalReportId = UdrGetter.getFieldAsInt(aFiscalReportDaily,
                    "FiscalReportId");

            // Trace: FiscalReportId 57, struct PosId 3 and identifier POS 5 delete the VAT rows of
            // posid 3 and report 57, update that header to posid 5, and write the new VAT rows
            // under posid 5 and report 57.
            if (vFiscalReportId > 0) {
                ArrayList vParams = TSqlDbNamedFactory
                        .createEmptyParamList();
                if (vLocPosid != 0) {
                    vParams.add(TSqlDbNamedFactory.createParam("posid", vLocPosid));
                } else {
                    vParams.add(TSqlDbNamedFactory.createParam("posid", vPosid));
                }
                vParams.add(TSqlDbNamedFactory.createParam("frid", vFiscalReportId));

                // Old VAT rows are removed up front and the report's current rows are all inserted
                // below; since both happen in the same transaction, a later failure brings the old
                // rows back.
                TSqlDbNamedFactory.write(aResource,
                        "DELETE FROM FiscalReportVat WHERE posid=:posid AND FiscalReportId=:frid",
                        vParams, "", false);
            }

            // Returns the report id the VAT rows are attached to: the id passed in on update, or
            // the id read back by the aComment query on insert.
            final int vFiscalreportid = insertOrUpdateFiscalReport(vPosid, vFiscalReportId, aFiscalReportDaily, aIdFactory, aComment, aResource);

            // Each element is cast to UdrStruct and must carry IsVatRateTaxFree, VatRateValue,
            // BruttoValue and VatValue; a failed cast or read ends in the rollback below.
            final UdrTable vTbValues = aFiscalReportDaily.getFieldTableValue("FiscalValues");
            for (int i = 0; i < vTbValues.getCount(); i++) {

                final UdrStruct vFiscalReportVat = (UdrStruct) vTbValues.getValue(i);

                // Unboxed by the if below, so a null Boolean throws NullPointerException, which
                // the catch turns into a rollback.
                final Boolean vTaxFree = vFiscalReportVat.getFieldBooleanValue("IsVatRateTaxFree");
                BigDecimal vVatRate = vFiscalReportVat.getFieldBigDecimalValue("VatRateValue");
                // Tax-free rows store -1 as their rate whatever VatRateValue holds, and that -1
                // comes back unchanged through readFiscalReportDaily's vatRateValue.
                if (vTaxFree) {
                    vVatRate = new BigDecimal(-1);
                }

                final ArrayList vParams = new ArrayList();
                // PosId comes from aIdentifier, not from the struct's PosId field, so after an
                // update the VAT rows follow the header's new posid.
                vParams.add(TSqlDbFactory.createParam(1, aIdFactory.getIntFromId(aIdentifier)));

                vParams.add(TSqlDbFactory.createParam(2, vFiscalreportid));
                vParams.add(TSqlDbFactory.createParam(3, vVatRate));
                vParams.add(TSqlDbFactory.createParam(4, vFiscalReportVat.getFieldBigDecimalValue("BruttoValue")));
                vParams.add(TSqlDbFactory.createParam(5, vFiscalReportVat.getFieldBigDecimalValue("VatValue")));

                // One INSERT per element; an empty FiscalValues table leaves the report with no
                // VAT rows, because the old ones were already deleted.
                TSqlDbFactory.write(aResource, insertFiscalReportVat(), vParams, "", false);
            }

            // Commit errors are rethrown unchecked, so a failed commit is rolled back and reported
            // below.
            locCommitTransaction(aResource);
        } catch (final Exception e) {
            // Rollback failures are only printed, so the ESqlDbException thrown here still carries
            // the failure that started the rollback.
            locRollbackTransaction(aResource);
            throw new ESqlDbException("Błąd podczas zapisu raportu dobowego", e);
        } catch (final Throwable e) {
            // Catches Errors and any other non-Exception throwable too, so they also roll back
            // before being wrapped.
            locRollbackTransaction(aResource);
            throw new ESqlDbException("Błąd podczas zapisu raportu dobowego", e);
        } finally {
            // Runs after the commit or the rollback, so the resource is released only once the
            // transaction has ended.
            if (aReleaseResource) {
                aResource.release();
            }
        }
    }

    /**
     * Builds and runs either an INSERT or an UPDATE of one FiscalReport header, inserting when
     * aFiscalReportId is below 1. Each column is appended to the INSERT column list (vFields1),
     * its VALUES list (vValues1) and the UPDATE SET list (vSql), every entry ending in a comma,
     * and its named parameter goes into vParams. OperatorId and the fields from
     * CanceledReceiptCount to LastPrintoutNo are written only when the struct has them, so an
     * update leaves absent columns untouched, while ReportDate, FiscalReportNumber, ReceiptCount
     * and ExternalId are always written and IsActive and Type are always set to 1.
     */
    private static int insertOrUpdateFiscalReport(int aPosId,
            int aFiscalReportId, UdrStruct aFiscalReportDaily,
            IUdrIdFactory aIdFactory, String aComment, ISqlDbResource aResource)
            throws UdrException, ESqlDbException {

        String vSql2 = "";
        String vFields1 = "";
        String vValues1 = "";
        // aFiscalReportId 0 gives an insert; 57 gives an update of report 57.
        final boolean vInsert = aFiscalReportId < 1;
        int vLocPosid = 0;

        if (aFiscalReportDaily.hasField("PosId")) {
            vLocPosid = aFiscalReportDaily.getFieldIntegerValue("PosId");
        }

        final ArrayList vParams = TSqlDbNamedFactory
                .createEmptyParamList();

        String vSql = "UPDATE FiscalReport SET ";
        // Appended after the SET list on update only: it sets posid to :posidn, always aPosId,
        // while the WHERE clause matches :posid, which may hold the struct's PosId, so an update
        // can move a report to another POS.
        vSql2 = " posid = :posidn ";
        vFields1 = "INSERT INTO FiscalReport(PosId,";
        vValues1 = " VALUES(:posid,";

        // Same rule as in saveFiscalReport: a non-zero struct PosId wins for :posid, which is both
        // the inserted PosId and the stored row looked up on update.
        if (vLocPosid != 0) {
            vParams.add(TSqlDbNamedFactory.createParam("posid", vLocPosid));
        } else {
            vParams.add(TSqlDbNamedFactory.createParam("posid", aPosId));
        }
        vParams.add(TSqlDbNamedFactory.createParam("posidn", aPosId)); //alternatywny w przypadku UPDATE, zawsze aPosId !!
        // frid is bound on insert as well, though only the UPDATE text refers to it.
        vParams.add(TSqlDbNamedFactory.createParam("frid", aFiscalReportId));

        final String vOPERATOR_ID = "OperatorId";
        // The operator identifier is turned into its int through the same aIdFactory as the POS
        // id.
        if (aFiscalReportDaily.hasField(vOPERATOR_ID)) {
            final int vLocOperatorId = aIdFactory.getIntFromId(
                    aFiscalReportDaily.getFieldIdentifierValue(vOPERATOR_ID));
            vParams.add(TSqlDbNamedFactory.createParam(vOPERATOR_ID, vLocOperatorId));
            if (vInsert) {
                vFields1 += vOPERATOR_ID + ',';
                vValues1 += ':' + vOPERATOR_ID + ',';
            } else {
                vSql += String.format("%s=:%s,", vOPERATOR_ID, vOPERATOR_ID);
            }
        }

        final String vREPORT_DATE = "ReportDate";
        // A newly created IDateTime from TDateTimeFactory is passed as the fallback value for when
        // the struct lacks ReportDate.
        vParams.add(TSqlDbNamedFactory.createParam(vREPORT_DATE,
                UdrGetter.getFieldAsDateTime(aFiscalReportDaily, vREPORT_DATE, TDateTimeFactory.createDateTime())));
        if (vInsert) {
            vFields1 += vREPORT_DATE + ',';
            vValues1 += ':' + vREPORT_DATE + ',';
        } else {
            vSql += String.format("%s=:%s,", vREPORT_DATE, vREPORT_DATE);
        }

        final String vFISCAL_REPORT_NUMBER = "FiscalReportNumber";
        vParams.add(TSqlDbNamedFactory.createParam(vFISCAL_REPORT_NUMBER,
                UdrGetter.getFieldAsInt(aFiscalReportDaily, vFISCAL_REPORT_NUMBER)));
        if (vInsert) {
            vFields1 += vFISCAL_REPORT_NUMBER + ',';
            vValues1 += ':' + vFISCAL_REPORT_NUMBER + ',';
        } else {
            vSql += String.format("%s=:%s,", vFISCAL_REPORT_NUMBER, vFISCAL_REPORT_NUMBER);
        }

        final String vIS_ACTIVE = "IsActive";
        // getLastFiscalReportDate and readFiscalReportList select only isactive = 1, so every
        // report saved here, inserted or updated, is visible to them.
        vParams.add(TSqlDbNamedFactory.createParam(vIS_ACTIVE, 1));
        if (vInsert) {
            vFields1 += vIS_ACTIVE + ',';
            vValues1 += ':' + vIS_ACTIVE + ',';
        } else {
            vSql += String.format("%s=:%s,", vIS_ACTIVE, vIS_ACTIVE);
        }


        final String vTYPE = "Type";
        vParams.add(TSqlDbNamedFactory.createParam(vTYPE, 1));
        if (vInsert) {
            vFields1 += vTYPE + ',';
            vValues1 += ':' + vTYPE + ',';
        } else {
            vSql += String.format("%s=:%s,", vTYPE, vTYPE);
        }

        final String vRECEIPT_COUNT = "ReceiptCount";
        vParams.add(TSqlDbNamedFactory.createParam(vRECEIPT_COUNT,
                UdrGetter.getFieldAsInt(aFiscalReportDaily, vRECEIPT_COUNT)));
        if (vInsert) {
            vFields1 += vRECEIPT_COUNT + ',';
            vValues1 += ':' + vRECEIPT_COUNT + ',';
        } else {
            vSql += String.format("%s=:%s,", vRECEIPT_COUNT, vRECEIPT_COUNT);
        }

        final String vEXTERNAL_ID = "ExternalId";
        vParams.add(TSqlDbNamedFactory.createParam(vEXTERNAL_ID,
                UdrGetter.getFieldAsString(aFiscalReportDaily, vEXTERNAL_ID)));
        if (vInsert) {
            vFields1 += vEXTERNAL_ID + ',';
            vValues1 += ':' + vEXTERNAL_ID + ',';
        } else {
            vSql += String.format("%s=:%s,", vEXTERNAL_ID, vEXTERNAL_ID);
        }

        final String vCANCELED_RECEIPT_COUNT = "CanceledReceiptCount";
        if (aFiscalReportDaily.hasField(vCANCELED_RECEIPT_COUNT)) {
            vParams.add(TSqlDbNamedFactory.createParam(vCANCELED_RECEIPT_COUNT,
                    UdrGetter.getFieldAsInt(aFiscalReportDaily, vCANCELED_RECEIPT_COUNT)));
            if (vInsert) {
                vFields1 += vCANCELED_RECEIPT_COUNT + ',';
                vValues1 += ':' + vCANCELED_RECEIPT_COUNT + ',';
            } else {
                vSql += String.format("%s=:%s,", vCANCELED_RECEIPT_COUNT, vCANCELED_RECEIPT_COUNT);
            }
        }

        final String vCANCELED_RECEIPT_VALUE = "CanceledReceiptValue";
        if (aFiscalReportDaily.hasField(vCANCELED_RECEIPT_VALUE)) {
            vParams.add(TSqlDbNamedFactory.createParam(vCANCELED_RECEIPT_VALUE,
                    UdrGetter.getFieldAsBigDecimal(aFiscalReportDaily, vCANCELED_RECEIPT_VALUE)));
            if (vInsert) {
                vFields1 += vCANCELED_RECEIPT_VALUE + ',';
                vValues1 += ':' + vCANCELED_RECEIPT_VALUE + ',';
            } else {
                vSql += String.format("%s=:%s,", vCANCELED_RECEIPT_VALUE, vCANCELED_RECEIPT_VALUE);
            }
        }

        final String vUNIQUE_FISCAL_NUMBER = "UniqueFiscalNumber";
        if (aFiscalReportDaily.hasField(vUNIQUE_FISCAL_NUMBER)) {
            vParams.add(TSqlDbNamedFactory.createParam(vUNIQUE_FISCAL_NUMBER,
                    UdrGetter.getFieldAsString(aFiscalReportDaily, vUNIQUE_FISCAL_NUMBER)));
            if (vInsert) {
                vFields1 += vUNIQUE_FISCAL_NUMBER + ',';
                vValues1 += ':' + vUNIQUE_FISCAL_NUMBER + ',';
            } else {
                vSql += String.format("%s=:%s,", vUNIQUE_FISCAL_NUMBER, vUNIQUE_FISCAL_NUMBER);
            }
        }

        final String vDB_CHANGES_COUNT = "DbChangesCount";
        if (aFiscalReportDaily.hasField(vDB_CHANGES_COUNT)) {
            vParams.add(TSqlDbNamedFactory.createParam(vDB_CHANGES_COUNT,
                    UdrGetter.getFieldAsInt(aFiscalReportDaily, vDB_CHANGES_COUNT)));
            if (vInsert) {
                vFields1 += vDB_CHANGES_COUNT + ',';
                vValues1 += ':' + vDB_CHANGES_COUNT + ',';
            } else {
                vSql += String.format("%s=:%s,", vDB_CHANGES_COUNT, vDB_CHANGES_COUNT);
            }
        }

        final String vPRINTOUT_COUNT = "PrintoutCount";
        if (aFiscalReportDaily.hasField(vPRINTOUT_COUNT)) {
            vParams.add(TSqlDbNamedFactory.createParam(vPRINTOUT_COUNT,
                    UdrGetter.getFieldAsInt(aFiscalReportDaily, vPRINTOUT_COUNT)));
            if (vInsert) {
                vFields1 += vPRINTOUT_COUNT + ',';
                vValues1 += ':' + vPRINTOUT_COUNT + ',';
            } else {
                vSql += String.format("%s=:%s,", vPRINTOUT_COUNT, vPRINTOUT_COUNT);
            }
        }

        final String vMEMORY_RESET_COUNT = "MemoryResetCount";
        if (aFiscalReportDaily.hasField(vMEMORY_RESET_COUNT)) {
            vParams.add(TSqlDbNamedFactory.createParam(vMEMORY_RESET_COUNT,
                    UdrGetter.getFieldAsInt(aFiscalReportDaily, vMEMORY_RESET_COUNT)));
            if (vInsert) {
                vFields1 += vMEMORY_RESET_COUNT + ',';
                vValues1 += ':' + vMEMORY_RESET_COUNT + ',';
            } else {
                vSql += String.format("%s=:%s,", vMEMORY_RESET_COUNT, vMEMORY_RESET_COUNT);
            }
        }

        final String vLAST_RECEIPT_NO = "LastReceiptNo";
        if (aFiscalReportDaily.hasField(vLAST_RECEIPT_NO)) {
            vParams.add(TSqlDbNamedFactory.createParam(vLAST_RECEIPT_NO,
                    UdrGetter.getFieldAsInt(aFiscalReportDaily, vLAST_RECEIPT_NO)));
            if (vInsert) {
                vFields1 += vLAST_RECEIPT_NO + ',';
                vValues1 += ':' + vLAST_RECEIPT_NO + ',';
            } else {
                vSql += String.format("%s=:%s,", vLAST_RECEIPT_NO, vLAST_RECEIPT_NO);
            }
        }

        final String vLAST_PRINTOUT_NO = "LastPrintoutNo";
        if (aFiscalReportDaily.hasField(vLAST_PRINTOUT_NO)) {
            vParams.add(TSqlDbNamedFactory.createParam(vLAST_PRINTOUT_NO,
                    UdrGetter.getFieldAsInt(aFiscalReportDaily, vLAST_PRINTOUT_NO)));
            if (vInsert) {
                vFields1 += vLAST_PRINTOUT_NO + ',';
                vValues1 += ':' + vLAST_PRINTOUT_NO + ',';
            } else {
                vSql += String.format("%s=:%s,", vLAST_PRINTOUT_NO, vLAST_PRINTOUT_NO);
            }
        }

        // Creation is filled by the database's GETDATE() on insert only; an update never changes
        // it.
        final String vCREATION = "Creation";
        if (vInsert) {
            vFields1 += vCREATION + ',';
            vValues1 += "GETDATE(),";
        }
        final String vLAST_UPDATE = "LastUpdate";
        // LastUpdate closes both statements: on insert it adds the closing parenthesis, and on
        // update it is the last SET entry with no trailing comma, which is what makes the
        // comma-terminated entries above produce valid SQL.
        if (vInsert) {
            vFields1 += vLAST_UPDATE + ')';
            vValues1 += "GETDATE())";
        } else {
            vSql += vLAST_UPDATE + "=GETDATE()";
        }

        String vInsertSql = "";
        if (vInsert) {
            // With OperatorId present and no optional fields this gives INSERT INTO
            // FiscalReport(PosId,OperatorId,ReportDate,FiscalReportNumber,IsActive,Type,ReceiptCount,ExternalId,Creation,LastUpdate)
            // VALUES(:posid,:OperatorId,:ReportDate,:FiscalReportNumber,:IsActive,:Type,:ReceiptCount,:ExternalId,GETDATE(),GETDATE()).
            vInsertSql = vFields1 + vValues1;
        } else {
            // The same fields give UPDATE FiscalReport SET
            // OperatorId=:OperatorId,ReportDate=:ReportDate, and so on through
            // ExternalId=:ExternalId,LastUpdate=GETDATE(), then posid = :posidn WHERE posid=:posid
            // AND FiscalReportId=:frid.
            vInsertSql = vSql + ", " + vSql2 + " WHERE posid=:posid AND FiscalReportId=:frid";
        }

        // aComment goes to the writer only on insert; an update passes an empty string.
        final int vRowCount = TSqlDbNamedFactory.write(aResource, vInsertSql, vParams, (vInsert ? aComment : ""), false);

        // On insert this returns what the query passed as aComment reads back (the new
        // FiscalReportId), or -1 when none is passed; on update it returns the id passed in. The
        // caller uses this value as FiscalReportId for every FiscalReportVat row.
        return vInsert ? vRowCount : aFiscalReportId;
    }

    /**
     * Folds both failure kinds of startTransaction into the checked EDbNoneTransactionException,
     * which saveFiscalReport handles apart from write errors.
     */
    private static void locStartTransaction(final ISqlDbResource aResourece)
            throws EDbNoneTransactionException {
        try {
            aResourece.startTransaction();
        } catch (final SqlDbNoneTransactionException e) {
            throw new EDbNoneTransactionException(e.getMessage(), e);
        } catch (final SqlDbOutOfResourcesException e) {
            throw new EDbNoneTransactionException(e.getMessage(), e);
        }
    }

    /**
     * Keeps the original exception as the cause, so saveFiscalReport's catch can wrap it along
     * with the commit's own message.
     */
    private static void locCommitTransaction(final ISqlDbResource aResourece) {
        try {
            aResourece.commitTransaction();
        } catch (final SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final SqlDbOutOfResourcesException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Prints rollback failures and swallows them, so a failed rollback never replaces the error
     * that caused it.
     */
    private static void locRollbackTransaction(final ISqlDbResource aResourece) {
        try {
            aResourece.rollbackTransaction();
        } catch (final SQLException e) {
            e.printStackTrace();
        } catch (final SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an iterator over VAT lines of one POS's receipts, limited to receipts with type 1
     * and IsActive 1 and to ReceiptVat rows of Type 0. aDposId is a single-int POS id. With aStart
     * null every such receipt qualifies; otherwise only those with OperationDate strictly after
     * aStart. No row converter is passed, unlike the other readers here.
     */
    public static UdrClosableIterator getFiscalReportVats(final ISqlDbResource aResource,
            UdrIdentifier aDposId, IDateTime aStart, boolean aReleaseResource) throws ESqlDbException {

            final IUdrIdFactory vIdFactory = getIdFactory();

            String vSql = " select receipt.OperationDate,receipt.Creation,ReceiptVat.Vat,ReceiptVat.VatRate,Brutto,Receiptvat.Netto from receipt join "
                    + "ReceiptVat on (Receipt.ReceiptId=ReceiptVat.ReceiptId "
                    + "AND Receipt.PosId=ReceiptVat.PosId) "
                    + "  where receipt.type=1 AND IsActive=1 AND ReceiptVat.Type=0 "
                    + " AND receipt.posid=:dPosid ";

            // The condition and the start parameter are added under the same null test, so the SQL
            // never names :start without a bound value.
            if (aStart != null) {
                vSql += "and OperationDate > :start ";
            }

            try {
                final ArrayList vParams = TSqlDbNamedFactory
                        .createEmptyParamList();

                vParams.add(TSqlDbNamedFactory.createParam("dPosid", vIdFactory.getIntFromId(aDposId)));
                if (aStart != null) {
                    vParams.add(TSqlDbNamedFactory.createParam("start", aStart));
                }

                // The reader is given aReleaseResource and releases the resource when the
                // returned iterator is closed or the query fails.
                return TSqlDbNamedFactory.readIteratorWithRowConv(aResource, vSql, vParams, null, aReleaseResource);

            } catch (final UdrException e) {
                if (aReleaseResource) {
                    aResource.release();
                }
                throw new ESqlDbException(e.getMessage(), e);
            } catch (final ESqlDbException e) {
                throw new ESqlDbException(e.getMessage(), e);
            }
        }

    /**
     * Returns the ReportDate of one POS's active report with the highest FiscalReportId, or null
     * when the reader finds no row. Because getLastReportDate sorts by id rather than by date, a
     * report with id 9 wins over report 8 even if its date is earlier.
     */
    public static IDateTime getLastFiscalReportDate(final UdrIdentifier aDposId,
            final ISqlDbResource aResource, final boolean aReleaseResource)
            throws ESqlDbException {

            final IUdrIdFactory vIdFactory = getIdFactory();

            final ArrayList vParams = TSqlDbNamedFactory
                    .createEmptyParamList();

            try {
                vParams.add(TSqlDbNamedFactory.createParam("dPosid", vIdFactory.getIntFromId(aDposId)));

                final UdrStruct vUdrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource,
                        getLastReportDate(), vParams, null, aReleaseResource);

                IDateTime vIDateTime = null;
                if (vUdrStruct != null) {
                    // The date is read through getFieldDateValue and wrapped in a new IDateTime
                    // from TDateTimeFactory.
                    vIDateTime = TDateTimeFactory.createDateTime(vUdrStruct.getFieldDateValue("reportdate"));
                }
                return vIDateTime;
            } catch (final UdrException e) {
                throw new ESqlDbException(e.getMessage(), e);
            } catch (final ESqlDbException e) {
                throw new ESqlDbException(e.getMessage(), e);
            } finally {
                if (aReleaseResource) {
                    aResource.release();
                }
            }
        }

    private static String getLastReportDate() {
        String vSql = "SELECT "
                + "fiscalReport.ReportDate as reportDate "
                + "  FROM "
                + " fiscalReport "
                + "WHERE  fiscalreport.posid = :dPosid  and  fiscalReport.isactive = 1  "
                + "order by FiscalReport.FiscalReportId desc";
        return vSql;
    }

    /**
     * Lists active reports of every POS with reportdate from aDateFrom to aDateTo inclusive,
     * adding per-report VAT and gross totals and the POS name. There is no release flag, so the
     * caller keeps ownership of the resource. Unlike getFiscalReportDaily, the dates are bound as
     * IDateTime objects rather than getTime() values.
     */
    public static UdrClosableIterator readFiscalReportList(final ISqlDbResource aResource,
            final IDateTime aDateFrom, final IDateTime aDateTo)
            throws ESqlDbException {
        String vSql = " SELECT "
                + "FiscalReport.FiscalReportId,"
                + " FiscalReport.PosId,"
                + " FiscalReport.ReportDate as FiscalReportDate,"
                + " FiscalReport.FiscalReportNumber,"
                + " FiscalReport.ReceiptCount ";

        // Correlated subquery matching on both FiscalReportId and PosId; a report with no VAT rows
        // gets NULL here rather than 0, as SQL SUM does over no rows.
        vSql = vSql + ", "
                + "(SELECT "
                + "SUM(FiscalReportVat.Vat)"
                + " FROM "
                + "FiscalReportVat"
                + " WHERE "
                + "FiscalReportVat.FiscalReportId = FiscalReport.FiscalReportId "
                + "AND FiscalReportVat.PosId = FiscalReport.PosId)"
                + " as FiscalReportTotalVat";

        vSql = vSql + ", "
                //VAT - brutto
                + "(SELECT SUM(FiscalReportVat.Brutto) "
                + "FROM "
                + "FiscalReportVat "
                + "WHERE FiscalReportVat.FiscalReportId = FiscalReport.FiscalReportId "
                + " AND FiscalReportVat.PosId = FiscalReport.PosId)"
                + " as TotalBrutto";

        vSql = vSql + ", " + "Pos.Name ";

        vSql = vSql + " FROM " + "FiscalReport";

        // Inner join, so reports whose PosId has no Pos row are left out of the list.
        vSql = vSql + " JOIN " + "Pos ON (FiscalReport.PosId = Pos.PosId) ";

        vSql = vSql + " WHERE "
                + "fiscalReport.isActive = 1 AND fiscalReport.reportdate >= :dFrom AND  fiscalReport.reportdate <= :dTo  ";

        final ArrayList vParams = TSqlDbNamedFactory.createEmptyParamList();
        vParams.add(TSqlDbNamedFactory.createParam("dFrom", aDateFrom));
        vParams.add(TSqlDbNamedFactory.createParam("dTo", aDateTo));

        return TSqlDbNamedFactory.readIteratorWithRowConv(aResource, vSql, vParams,
                new TUdrFiscalReportLIstConverter(), false);
    }

    /**
     * Reshapes a readFiscalReportList row into seven output columns, merging PosId and
     * FiscalReportId into one identifier and exposing Pos.Name as PosName.
     */
    static class TUdrFiscalReportLIstConverter implements UdrRowConverter {

        /**
         * Declares the output layout; the indexes here must match the array slots convertRow
         * fills, and the incoming map is not used.
         */
        @Override
        public UdrColumnMap convertColumnMap(final UdrColumnMap aUdrColumnMap) {
            final UdrColumnMap vColumnMap = UdrFactory.createColumnMap();
            vColumnMap.put("FiscalReportId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            vColumnMap.put("FiscalReportDate", new TUdrColumnMapItem(1, UdrStruct.FieldType.DATE));
            vColumnMap.put("FiscalReportNumber", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            vColumnMap.put("ReceiptCount", new TUdrColumnMapItem(3, UdrStruct.FieldType.INTEGER));
            vColumnMap.put("FiscalReportTotalVat", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
            vColumnMap.put("TotalBrutto", new TUdrColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
            vColumnMap.put("PosName", new TUdrColumnMapItem(6, UdrStruct.FieldType.STRING));

            return vColumnMap;
        }

        /**
         * Looks each input column up by its selected name or alias, so the SELECT order does not
         * matter, but renaming an alias in readFiscalReportList needs the same change here.
         */
        @Override
        public Object[] convertRow(final UdrColumnMap aUdrColumnMap, final Object[] aRowData)
                throws UdrException {
            final Object[] vRowData = new Object[7];

            // Uses the static id factory, so setIdFactory must have run before the iterator is
            // read.
            vRowData[0] = getIdFactory().createFromTwoInt(
                    UdrFactory.getKeyIdAsInt(aRowData[aUdrColumnMap.get("PosId").getColumnNumber()]),
                    UdrFactory.getKeyIdAsInt(aRowData[aUdrColumnMap.get("FiscalReportId").getColumnNumber()]));
            vRowData[1] = aRowData[aUdrColumnMap.get("FiscalReportDate").getColumnNumber()];
            vRowData[2] = aRowData[aUdrColumnMap.get("FiscalReportNumber").getColumnNumber()];
            vRowData[3] = aRowData[aUdrColumnMap.get("ReceiptCount").getColumnNumber()];
            vRowData[4] = aRowData[aUdrColumnMap.get("FiscalReportTotalVat").getColumnNumber()];
            vRowData[5] = aRowData[aUdrColumnMap.get("TotalBrutto").getColumnNumber()];
            vRowData[6] = aRowData[aUdrColumnMap.get("Name").getColumnNumber()];

            return vRowData;
        }
    }

    /**
     * Converts getFiscalReportDaily rows: slot 0 gets the two-part report id built from posid and
     * frid, and slot 1 the report date.
     */
    private static class TFiscalReportDailyList implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(final UdrColumnMap aUdrColumnMap) {
            final UdrColumnMap vColumnMap = UdrFactory.createColumnMap();
            vColumnMap.put("frId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            vColumnMap.put("ReportDate", new TUdrColumnMapItem(1, UdrStruct.FieldType.DATE));

            return vColumnMap;
        }

        @Override
        public Object[] convertRow(final UdrColumnMap aUdrColumnMap, final Object[] aRowData)
                throws UdrException {
            final Object[] vRowData = new Object[2];

            vRowData[0] = getIdFactory().createFromTwoInt(
                    UdrFactory.getKeyIdAsInt(aRowData[aUdrColumnMap.get("posid").getColumnNumber()]),
                    UdrFactory.getKeyIdAsInt(aRowData[aUdrColumnMap.get("frid").getColumnNumber()]));
            vRowData[1] = aRowData[aUdrColumnMap.get("reportDate").getColumnNumber()];

            return vRowData;
        }
    }

    /**
     * Groups the joined rows of readFiscalReportDaily: isNewRow starts a group whenever frid
     * changes, and convertRowList turns each group into one struct with six slots. The query
     * filters on a single report, so one group covers all its rows.
     */
    private static class TFiscalReportDailyUdrVerticalConverter implements UdrVerticalConverter {

        TFiscalReportDailyUdrVerticalConverter() {
        }

        @Override
        public UdrColumnMap convertColumnMap(final UdrColumnMap aUdrColumnMap) {
            final UdrColumnMap vColumnMap = UdrFactory.createColumnMap();
            vColumnMap.put("frId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            vColumnMap.put("Number", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            vColumnMap.put("ReportDate", new TUdrColumnMapItem(2, UdrStruct.FieldType.DATE));
            vColumnMap.put("receiptCount", new TUdrColumnMapItem(3, UdrStruct.FieldType.INTEGER));
            vColumnMap.put("VatInfo", new TUdrColumnMapItem(4, UdrStruct.FieldType.TABLE));
            vColumnMap.put("OperatorId", new TUdrColumnMapItem(5, UdrStruct.FieldType.IDENTIFIER));

            return vColumnMap;
        }

        /**
         * Expects at least one row. Header values (id, number, date, receipt count, operator) come
         * from the first row because they repeat on every joined row, while the VAT table is built
         * from all the rows.
         */
        @Override
        public Object[] convertRowList(final UdrColumnMap aUdrColumnMap,
                final ArrayList<Object[]> aRowDataList) throws UdrException {
            final Object[] vRowData = new Object[6];

            vRowData[0] = getIdFactory().createFromTwoInt(
                    UdrFactory.getKeyIdAsInt(aRowDataList.get(0)[aUdrColumnMap.get("posid").getColumnNumber()]),
                    UdrFactory.getKeyIdAsInt(aRowDataList.get(0)[aUdrColumnMap.get("frid").getColumnNumber()]));

            vRowData[1] = aRowDataList.get(0)[aUdrColumnMap.get("number").getColumnNumber()];
            vRowData[2] = aRowDataList.get(0)[aUdrColumnMap.get("ReportDate").getColumnNumber()];
            vRowData[3] = aRowDataList.get(0)[aUdrColumnMap.get("ReceiptCount").getColumnNumber()];

            // When the operator column is missing from the map or null in the row, slot 5 gets a
            // null identifier rather than Java null, so OperatorId always holds an identifier.
            if (aUdrColumnMap.containsKey("operatorid")
                    && aRowDataList.get(0)[aUdrColumnMap.get("Operatorid").getColumnNumber()] != null) {
                vRowData[5] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(
					aRowDataList.get(0)[aUdrColumnMap.get("Operatorid").getColumnNumber()]));
            } else {
                vRowData[5] = getIdFactory().createNullIdentifier();
            }
            // One struct per joined row with brutto, Vat and vatRateValue fields, named
            // differently from the FiscalValues fields saveFiscalReport reads.
            final TBaseUdrTable vTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            for (int i = 0; i < aRowDataList.size(); i++) {
                final TBasicUdrStruct vStruct = new TBasicUdrStruct();

                vStruct.addBigDecimalValue("brutto", (BigDecimal) aRowDataList.get(i)[aUdrColumnMap.get("brutto").getColumnNumber()]);
                vStruct.addBigDecimalValue("Vat", (BigDecimal) aRowDataList.get(i)[aUdrColumnMap.get("vatValue").getColumnNumber()]);
                vStruct.addBigDecimalValue("vatRateValue", (BigDecimal) aRowDataList.get(i)[aUdrColumnMap.get("vatRate").getColumnNumber()]);

                vTable.addElement(vStruct);
            }

            vRowData[4] = vTable;

            return vRowData;
        }

        /**
         * Compares only frid between consecutive rows, so rows of one report must arrive next to
         * each other; frid values 57, 57, 58 give the groups {57, 57} and {58}.
         */
        @Override
        public boolean isNewRow(final UdrColumnMap aUdrColumnMap, final Object[] aPreviousRowData,
                final Object[] aCurrentRowData) {
            final UdrColumnMapItem vColumnMapItem = aUdrColumnMap.get("frid");

            final int vPrevFISCALREPORTID = UdrFactory.getKeyIdAsInt(aPreviousRowData[vColumnMapItem.getColumnNumber()]);
            final int vCurrFISCALREPORTID = UdrFactory.getKeyIdAsInt(aCurrentRowData[vColumnMapItem.getColumnNumber()]);
            if (vPrevFISCALREPORTID != vCurrFISCALREPORTID) {
                return true;
            }

            return false;
        }
    }
}
