/*
 * Detects the KK database schema version, which is stored in the StructureVersion table, and
 * upgrades the schema one step at a time up to version 4 on Sybase, PostgreSQL, MySQL and MS SQL
 * Server. updateBaseVersion is the entry point. It runs updateVersion either on the calling thread
 * or on a worker thread while the caller blocks on a progress listener. updateVersion reads the
 * stored version with getVersionNumber and then falls through a switch. Every step from that
 * version onward runs in its own transaction until one fails, calling an updateVersionToX method
 * that adds missing columns or tables and, on success, rewriting the single version row. In
 * check-only mode the steps change nothing; a step records its version only when the inspected
 * schema already holds every column and table it would add.
 */
package pl.com.galnolix.kk20db;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase.SqlEngineType;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Funkcjonalnosc sprawdzania i uaktualniania wersji bazy danych KK
 */
@Deprecated
class TDbLibVersionControl {

    /**
     * Reads every column of StructureVersion; getVersionNumber only looks at the first row
     * returned.
     */
    private static String readVersionQuery() {
        return "SELECT * FROM StructureVersion";
    }

    /**
     * Has no WHERE clause, so every stored version row is removed; writeVersionNumber relies on
     * this to keep exactly one row.
     */
    private static String deleteVersionQuery() {
        return "DELETE FROM StructureVersion";
    }

    /**
     * Version is bound as a string parameter, and Status is fixed at 0 in the SQL text itself. For
     * FOUR the bound value is the text 4.
     */
    private static String writeVersionQuery() {
        return "INSERT INTO StructureVersion(Version, Status) VALUES (?,0)";
    }

    /**
     * Returns the version stored in the first StructureVersion row. It returns UNVERSION when the
     * table is empty, when the read fails with ESqlDbException or UdrException, or when the
     * Version text is not an integer. A stored number outside -1 to 4 comes back as ZERO through
     * getVersionName, so a stored 7 gives ZERO. With release true the resource is released in the
     * finally block on every path, so a caller that keeps using the resource must pass false.
     */
    public static VersionOfDatabase getVersionNumber(ISqlDbResource resource, boolean release) {
        UdrClosableIterator iterator = null;
        // Default that stands when no row is read or an exception is caught before the assignment
        // below.
        VersionOfDatabase result = VersionOfDatabase.UNVERSION;
        try {
            // The row converter fixes the layout to Version at position 0 and Status at position
            // 1, so Version arrives as text whatever its column type is.
            iterator = TSqlDbFactory.readIteratorWithRowConv(resource,
                    readVersionQuery(),
                    TSqlDbFactory.createEmptyParamList(),
                    new versionNumberRowConverter(),
                    release);

            // Only the first row is read; any further rows are ignored.
            if (iterator.next()) {
                UdrStruct struct = iterator.getCurrentValue();
                try {
                    // new Integer(String) throws NumberFormatException, a subclass of
                    // IllegalArgumentException, on non-numeric text. The catch below turns that
                    // into UNVERSION, which makes updateVersion inspect columns.
                    result = VersionOfDatabase.getVersionName(new Integer(struct.getFieldStringValue("Version")));
                } catch (IllegalArgumentException ex) {
                    result = VersionOfDatabase.UNVERSION;
                }
            }

            // Closes the iterator before the finally block may release the resource it reads from.
            iterator.close();

        } catch (ESqlDbException e) {
            // Failures are only printed, and the method returns result as it stood when the
            // exception was thrown.
            e.printStackTrace();
        } catch (UdrException e) {
            e.printStackTrace();
        } finally {
            if (release) {
                resource.release();
            }
        }
        return result;
    }

    /**
     * Runs the upgrade or the check. Without a listener the work runs on the calling thread. With
     * one, RunUpdateVersion does the work on a new thread, and this thread waits in
     * prgrListener.block() until the worker's finally calls prgrListener.release(). The method is
     * synchronized on the class, so a second call waits until the first returns, including the
     * time spent blocked. The release argument decides whether the connection's resource is
     * released after the steps.
     */
    static synchronized void updateBaseVersion(TDbConnection connection, BlockingProgressListener prgrListener,
            IEventJournal logger, boolean release, boolean onlyCheckNumberVersion) {
        if (prgrListener == null) {
            updateVersion(connection, null, logger, release, onlyCheckNumberVersion);
        } else {
            RunUpdateVersion run = new RunUpdateVersion(connection, prgrListener, logger, release, onlyCheckNumberVersion);
            // The thread is started before block() is entered, so the worker can reach release()
            // while this thread waits.
            new Thread(run).start();
            try {
                // An aborted wait is only printed, and the method then returns.
                prgrListener.block();
            } catch (EBlockingOperationAborted ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs the upgrade chain on one resource taken from connection. Cases have no break except in
     * the failure handlers. A database found at ZERO therefore runs steps 1, 2, 3 and 4 in order,
     * one found at TWO runs only steps 3 and 4, and FOUR matches no case and does nothing. A
     * failing step breaks out, so later steps are skipped and the stored version stays at the last
     * one written.
     */
    private static void updateVersion(TDbConnection connection, BlockingProgressListener prgrListener,
            IEventJournal logger, boolean release, boolean onlyCheckNumberVersion) {
        ISqlDbResource resource;
        boolean result;
        try {
            // May throw EDbControllerException, which the outer catch prints; in that case no step
            // runs.
            resource = connection.getResource();
            try {
                // True only when the chain starts at UNVERSION. For the other starting points
                // steps 1, 2 and 4 treat every column as missing; step 3 is always called with
                // true.
                boolean inspectColumns = false;
                // Reads with release false so the resource stays usable for the steps below; it is
                // released in the finally at the end of the chain instead.
                switch (TDbLibVersionControl.getVersionNumber(resource, false)) {
                    case UNVERSION:
                        // Falls through into the ZERO case, so an unversioned database runs the
                        // whole chain with column checks.
                        inspectColumns = true;
                    case ZERO:
                        //
                        // Aktualizacja do wersji 1
                        //
                        try {
                            // Each step sets its own description and resets the progress count to
                            // 0 before it starts.
                            if (prgrListener != null) {
                                prgrListener.setOperationMainDescription("Update bazy do wersji 1.0");
                                prgrListener.setOperationProgress(ProgressListener.ProgressValueType.COUNT, 0);
                            }
                            // Throws EDbNoneTransactionException when no transaction can be
                            // started; the handler below skips the rollback because none is open.
                            locStartTransaction(resource);
                            // In check mode the result is true only when every step-1 column and
                            // table already exists. Outside check mode it is always true.
                            result = updateVersionToOne(resource, connection, logger, inspectColumns, onlyCheckNumberVersion);
                            // Outside check mode the Operator password and id-card columns are
                            // rebuilt with new sizes. This happens between the start and the
                            // commit of this step, before the version is written.
                            if (!onlyCheckNumberVersion)
                            {
                                changeOperatorPasswordAndIdCardCodeSize(resource);
                            }
                            // A false result leaves the stored version unchanged. The commit still
                            // runs, and the switch still falls through to step 2.
                            if (result) {
                                TDbLibVersionControl.writeVersionNumber(resource, VersionOfDatabase.ONE, false);
                            }
                            if (logger != null) {
                                logger.logEvent(Level.INFO, "Update bazy do wersji 1 zakończone powodzeniem");
                            }
                            // Commit errors are printed inside locCommitTransaction and do not
                            // stop the fall-through to the next step.
                            locCommitTransaction(resource);
                        } catch (EDbNoneTransactionException ex) {
                            ex.printStackTrace();
                            if (logger != null) {
                                logger.logEvent(Level.WARNING, "Update bazy do wersji 1 zakończony niepowodzeniem", ex);
                            }
                            // Leaves the switch, so the stored version stays where it was and no
                            // later step runs.
                            break;
                        } catch (ESqlDbException ex) {
                            if (logger != null) {
                                logger.logEvent(Level.WARNING, "Update bazy do wersji 1 zakończony niepowodzeniem", ex);
                            }
                            locRollbackTransaction(resource);
                            ex.printStackTrace();
                            break;
                        } catch (EDbControllerException e) {
                            locRollbackTransaction(resource);
                            if (logger != null) {
                                logger.logEvent(Level.WARNING, "Update bazy do wersji 1 zakończony niepowodzeniem", e);
                            }
                            e.printStackTrace();
                            break;
                        }
                    // Entered directly for a stored ONE, or by fall-through after step 1.
                    case ONE:
                        //
                        // Aktualizacja do wersji 2
                        //
                        try {
                            if (prgrListener != null) {
                                prgrListener.setOperationMainDescription("Update bazy do wersji 2.0");
                                prgrListener.setOperationProgress(ProgressListener.ProgressValueType.COUNT, 0);
                            }
                            locStartTransaction(resource);
                            // inspectColumns is true here only when the chain began at UNVERSION.
                            result = updateVersionToTwo(resource, connection, logger, inspectColumns, onlyCheckNumberVersion);
                            if (result) {
                                // Written only when step 2 reports success; in check mode that
                                // requires every step-2 column to be present.
                                TDbLibVersionControl.writeVersionNumber(resource, VersionOfDatabase.TWO, false);
                            }
                            if (logger != null) {
                                logger.logEvent(Level.INFO, "Update bazy do wersji 2 zakończone powodzeniem");
                            }
                            locCommitTransaction(resource);
                        } catch (EDbNoneTransactionException ex) {
                            ex.printStackTrace();
                            if (logger != null) {
                                logger.logEvent(Level.WARNING, "Update bazy do wersji 2 zakończony niepowodzeniem", ex);
                            }
                            break;
                        } catch (ESqlDbException ex) {
                            if (logger != null) {
                                logger.logEvent(Level.WARNING, "Update bazy do wersji 2 zakończony niepowodzeniem", ex);
                            }
                            locRollbackTransaction(resource);
                            ex.printStackTrace();
                            break;
                        }
                    // Entered directly for a stored TWO, or by fall-through after step 2.
                    case TWO:
                        //
                        // Aktualizacja do wersji 3
                        //
                        try {
                            if (prgrListener != null) {
                                prgrListener.setOperationMainDescription("Update bazy do wersji 3.0");
                                prgrListener.setOperationProgress(ProgressListener.ProgressValueType.COUNT, 0);
                            }
                            locStartTransaction(resource);
                            // Unlike the other steps, column inspection is forced on here. Step 3
                            // therefore adds only the columns that are really missing, and in
                            // check mode it can succeed whatever version the chain started from.
                            result = updateVersionToThree(resource, connection, logger, true, onlyCheckNumberVersion);
                            if (result) {
                                TDbLibVersionControl.writeVersionNumber(resource, VersionOfDatabase.THREE, false);
                            }
                            if (logger != null) {
                                logger.logEvent(Level.INFO, "Update bazy do wersji 3 zakończone powodzeniem");
                            }
                            locCommitTransaction(resource);
                        } catch (EDbNoneTransactionException ex) {
                            ex.printStackTrace();
                            if (logger != null) {
                                logger.logEvent(Level.WARNING, "Update bazy do wersji 3 zakończony niepowodzeniem", ex);
                            }
                            break;
                        } catch (ESqlDbException ex) {
                            if (logger != null) {
                                logger.logEvent(Level.WARNING, "Update bazy do wersji 3 zakończony niepowodzeniem", ex);
                            }
                            locRollbackTransaction(resource);
                            ex.printStackTrace();
                            break;
                        }
                    // Last case. A stored FOUR matches no case, so an up-to-date database is left
                    // untouched.
                    case THREE:
                        //
                        // Aktualizacja do wersji 4
                        //
                        try {
                            if (prgrListener != null) {
                                prgrListener.setOperationMainDescription("Update bazy do wersji 4.0");
                                prgrListener.setOperationProgress(ProgressListener.ProgressValueType.COUNT, 0);
                            }
                            locStartTransaction(resource);
                            // In check mode with inspectColumns false this returns false, so the
                            // version is not moved to FOUR.
                            result = updateVersionToFour(resource, connection, logger, inspectColumns, onlyCheckNumberVersion);
                            if (result) {
                                TDbLibVersionControl.writeVersionNumber(resource, VersionOfDatabase.FOUR, false);
                            }
                            if (logger != null) {
                                logger.logEvent(Level.INFO, "Update bazy do wersji 4 zakończone powodzeniem");
                            }
                            locCommitTransaction(resource);
                        } catch (EDbNoneTransactionException ex) {
                            ex.printStackTrace();
                            if (logger != null) {
                                logger.logEvent(Level.WARNING, "Update bazy do wersji 4 zakończony niepowodzeniem", ex);
                            }
                            break;
                        } catch (ESqlDbException ex) {
                            if (logger != null) {
                                logger.logEvent(Level.WARNING, "Update bazy do wersji 4 zakończony niepowodzeniem", ex);
                            }
                            locRollbackTransaction(resource);
                            ex.printStackTrace();
                            break;
                        }
                }
            } finally {
                // Releases the resource once after the whole chain, whichever step ended it, when
                // the caller asked for release.
                if (release) {
                    resource.release();
                }
            }
        } catch (EDbControllerException e) {
            // Only printed, for example when connection.getResource fails; no step runs then.
            e.printStackTrace();
        }
    }

    /**
     * Removes every StructureVersion row. With release true the resource is released afterwards,
     * even if the delete throws.
     */
    private static void deleteVersionNumber(ISqlDbResource resource, boolean release) throws ESqlDbException {
        try {
            TSqlDbFactory.write(resource, deleteVersionQuery(), TSqlDbFactory.createEmptyParamList(), "", release);
        } finally {
            if (release) {
                resource.release();
            }
        }
    }

    /**
     * Replaces the stored version by deleting all rows and then inserting one row with the version
     * number and Status 0; for example TWO is written as Version 2. The delete runs with release
     * false so the insert can still use the same resource. Both statements run in the caller's
     * transaction, and an ESqlDbException from either one propagates to the caller.
     */
    private static void writeVersionNumber(ISqlDbResource resource, VersionOfDatabase version, boolean release)
            throws ESqlDbException {
        try {
            TDbLibVersionControl.deleteVersionNumber(resource, false);
            TSqlDbFactory.write(resource, writeVersionQuery(),
                    TSqlDbFactory.createOneStringParamList(new Integer(version.getNumberVersion()).toString()), "", release);
        } finally {
            if (release) {
                resource.release();
            }
        }
    }

    /**
     * Step 1 adds PriceLevel and ProductName to Barcode, Tara and CustomerAge to Product, and
     * ExternalId to CustomerCardFormat. It then makes sure the Store, Stock, ReceiptVat and
     * PaymentPlan tables exist. A column is added only when its need flag is true, and with
     * inspectColumns false every flag stays true, so every ALTER runs. In check mode nothing is
     * written. The result then says whether all five columns were seen and all four tables exist,
     * so without inspection it is false.
     */
    private static boolean updateVersionToOne(ISqlDbResource resource, TDbConnection connection, IEventJournal logger,
            boolean inspectColumns, boolean onlyOneColumnValidation) throws ESqlDbException {

        // Every column type here is the same on all engines except CustomerAge, which is adjusted
        // below.
        String addPriceLevel = "ALTER TABLE Barcode ADD PriceLevel smallint ";
        String setPriceLevel = " UPDATE BARCODE SET PriceLevel = -1 ";
        String addExternalId = "ALTER TABLE CustomerCardFormat ADD ExternalId char(40)";
        String addProductNameBarCode = "ALTER TABLE Barcode ADD  ProductName varchar(120) ";
        String sendProductNameBarcode = " UPDATE BARCODE SET  ProductName = null";
        String addTara = " ALTER TABLE Product ADD Tara decimal(15,4) ";
        String sendTara = " UPDATE Product SET  Tara = null";
        // numeric(9) is the default for the remaining engines; PostgreSQL and MySQL get their own
        // integer types below.
        String addCustomerAge = " ALTER TABLE Product ADD CustomerAge numeric(9) ";

        if (resource.getEngineType() == SqlEngineType.POSTGRESQL) {
            addCustomerAge = " ALTER TABLE Product ADD CustomerAge integer ";
        }

        if (resource.getEngineType() == SqlEngineType.MYSQL) {
            addCustomerAge = " ALTER TABLE Product ADD CustomerAge INT ";
        }

        String sendCustomerAge = " UPDATE Product SET  CustomerAge = 0";

        // Flags start true, so without inspection every column is added and none counts as present
        // in check mode.
        boolean needProductNameBarCode = true;
        boolean needPriceLevel = true;
        boolean needTara = true;
        boolean needCustomerAge = true;
        // Results of the four table helpers; each one stays false if its helper throws
        // EDbControllerException.
        boolean result1 = false, result2 = false, result3 = false, result4 = false;

        if (inspectColumns) {
            // getColumnList returns lowercased names, so each lookup lowercases its column name
            // too; for example PriceLevel is looked up as pricelevel.
            HashSet<String> columnList = getColumnList(resource, "Barcode", false);
            if (columnList.contains(new String("ProductName").toLowerCase())) {
                needProductNameBarCode = false;
            }
            if (columnList.contains(new String("PriceLevel").toLowerCase())) {
                needPriceLevel = false;
            }

            columnList = getColumnList(resource, "Product", false);
            if (columnList.contains(new String("Tara").toLowerCase())) {
                needTara = false;
            }

            if (columnList.contains(new String("CustomerAge").toLowerCase())) {
                needCustomerAge = false;
            }

        }

        if (!onlyOneColumnValidation) {
            if (needPriceLevel) {
                // Each new column is filled right after it is added: PriceLevel with -1,
                // ProductName and Tara with null, and CustomerAge with 0.
                TSqlDbFactory.write(resource, addPriceLevel, TSqlDbFactory.createEmptyParamList(), "", false);
                TSqlDbFactory.write(resource, setPriceLevel, TSqlDbFactory.createEmptyParamList(), "", false);
            }

            if (needProductNameBarCode) {
                TSqlDbFactory.write(resource, addProductNameBarCode, TSqlDbFactory.createEmptyParamList(), "", false);
                TSqlDbFactory.write(resource, sendProductNameBarcode, TSqlDbFactory.createEmptyParamList(), "", false);
            }
            if (needTara) {
                TSqlDbFactory.write(resource, addTara, TSqlDbFactory.createEmptyParamList(), "", false);
                TSqlDbFactory.write(resource, sendTara, TSqlDbFactory.createEmptyParamList(), "", false);
            }
            if (needCustomerAge) {
                TSqlDbFactory.write(resource, addCustomerAge, TSqlDbFactory.createEmptyParamList(), "", false);
                TSqlDbFactory.write(resource, sendCustomerAge, TSqlDbFactory.createEmptyParamList(), "", false);
            }
        }
        // ExternalId is checked separately, after the Barcode and Product columns have already
        // been written.
        boolean needExternalId = true;

        if (inspectColumns) {
            HashSet<String> columnList = getColumnList(resource, "CustomerCardFormat", false);
            if (columnList.contains(new String("ExternalId").toLowerCase())) {
                needExternalId = false;
            }
        }

        if (!onlyOneColumnValidation) {
            if (needExternalId) {
                // ExternalId gets no follow-up UPDATE, unlike the other new columns in this step.
                TSqlDbFactory.write(resource, addExternalId, TSqlDbFactory.createEmptyParamList(), "", false);
            }

            // On PostgreSQL the column changes are committed here, before the table helpers run.
            // locCommitTransaction in updateVersion commits again at the end of the step. Commit
            // errors are only printed.
            if (resource.getEngineType() == SqlEngineType.POSTGRESQL) {
                try {
                    resource.commitTransaction();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (SqlDbOutOfResourcesException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Each helper receives resource, used to create the table, and a second resource from
            // connection, used for the existence probe and released inside the helper.
            result1 = addStoreTable(resource, connection.getResource(), onlyOneColumnValidation);
        } catch (EDbControllerException ex) {
            ex.printStackTrace();
        }

        try {
            result2 = addStockTable(resource, connection.getResource(), onlyOneColumnValidation);
        } catch (EDbControllerException ex) {
            ex.printStackTrace();
        }

        try {
            result3 = addReceiptVat(resource, connection.getResource(), onlyOneColumnValidation);
        } catch (EDbControllerException ex) {
            ex.printStackTrace();
        }

        try {
            result4 = addPaymentPlan(resource, connection.getResource(), onlyOneColumnValidation);
        } catch (EDbControllerException ex) {
            ex.printStackTrace();
        }
        // Check mode succeeds only when all four tables exist and none of the five columns is
        // still needed.
        if (onlyOneColumnValidation) {
            if (result1 && result2 && result3 && result4 && !needProductNameBarCode && !needPriceLevel && !needTara && !needCustomerAge && !needExternalId) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    } 

    /**
     * Step 2 adds IsActive to CashierClearing; IsActive, Type, and OperatorId with a foreign key
     * to Operator on FiscalReport; and Type to Pos. New flag columns are filled at once: both
     * IsActive columns with 1 and both Type columns with 0. Check mode returns before any write
     * and is true only if all five columns were found. Outside check mode the method always
     * returns true, and on PostgreSQL it commits before returning.
     */
    private static boolean updateVersionToTwo(ISqlDbResource resource, TDbConnection connection, IEventJournal logger,
            boolean inspectColumns, boolean onlyOneColumnValidation) throws ESqlDbException {

        String cashierClearingIsActive = "ALTER TABLE CashierClearing ADD IsActive smallint ";
        String setCashierClearingIsActive = " UPDATE CashierClearing SET IsActive = 1 ";
        String fiscalReportIsActive = "ALTER TABLE FiscalReport ADD IsActive smallint ";
        String setFiscalReportIsActive = " UPDATE FiscalReport SET IsActive = 1 ";
        String fiscalReportType = "ALTER TABLE FiscalReport ADD Type smallint ";
        String setFiscalReportType = " UPDATE FiscalReport SET Type = 0 ";
        String fiscalReportOperator;
        String fiscalReportOperator1 = "ALTER TABLE FiscalReport ADD OperatorId ";
        // OperatorId is integer on PostgreSQL and numeric(9) on every other engine, MySQL
        // included.
        if (resource.getEngineType() == SqlEngineType.POSTGRESQL) {
            fiscalReportOperator = fiscalReportOperator1 + " integer ";
        } else {
            fiscalReportOperator = fiscalReportOperator1 + " numeric(9) ";
        }

        String fiscalReportOperatorFk = " alter table FiscalReport "
                + " add constraint FK_FISCALREPORT_REFERENCE_OPERATOR foreign key (OperatorId) "
                + "references Operator (OperatorId)";
        String Pos = "ALTER TABLE Pos ADD Type smallint ";
        String setPos = " UPDATE Pos SET Type = 0 ";

        boolean needCashierClearingIsActive = true;
        boolean needFiscalReportIsActive = true;
        boolean needFiscalReportType = true;
        boolean needFiscalReportOperator = true;
        boolean needPos = true;

        if (inspectColumns) {
            HashSet<String> columnList = getColumnList(resource, "CashierClearing", false);
            if (columnList.contains(new String("IsActive").toLowerCase())) {
                needCashierClearingIsActive = false;
            }
            columnList = getColumnList(resource, "FiscalReport", false);
            if (columnList.contains(new String("IsActive").toLowerCase())) {
                needFiscalReportIsActive = false;
            }
            // Type and OperatorId are checked against the same FiscalReport column set read just
            // above.
            if (columnList.contains(new String("Type").toLowerCase())) {
                needFiscalReportType = false;
            }
            if (columnList.contains(new String("OperatorId").toLowerCase())) {
                needFiscalReportOperator = false;
            }
            columnList = getColumnList(resource, "Pos", false);
            if (columnList.contains(new String("Type").toLowerCase())) {
                needPos = false;
            }
        }

        // Check mode stops here, before any ALTER runs.
        if (onlyOneColumnValidation) {
            if (!needCashierClearingIsActive && !needFiscalReportIsActive && !needFiscalReportType && !needFiscalReportOperator && !needPos) {
                return true;
            } else {
                return false;
            }
        }

        if (needCashierClearingIsActive) {
            TSqlDbFactory.write(resource, cashierClearingIsActive, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, setCashierClearingIsActive, TSqlDbFactory.createEmptyParamList(), "", false);
        }

        if (needFiscalReportIsActive) {
            TSqlDbFactory.write(resource, fiscalReportIsActive, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, setFiscalReportIsActive, TSqlDbFactory.createEmptyParamList(), "", false);
        }

        if (needFiscalReportType) {
            TSqlDbFactory.write(resource, fiscalReportType, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, setFiscalReportType, TSqlDbFactory.createEmptyParamList(), "", false);
        }

        if (needFiscalReportOperator) {
            TSqlDbFactory.write(resource, fiscalReportOperator, TSqlDbFactory.createEmptyParamList(), "", false);
            // Order matters: the constraint refers to the OperatorId column added by the previous
            // statement, so it must run second.
            TSqlDbFactory.write(resource, fiscalReportOperatorFk, TSqlDbFactory.createEmptyParamList(), "", false);
        }

        if (needPos) {
            TSqlDbFactory.write(resource, Pos, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, setPos, TSqlDbFactory.createEmptyParamList(), "", false);
        }

        // As in step 1, PostgreSQL gets an extra commit here, with errors only printed.
        if (resource.getEngineType() == SqlEngineType.POSTGRESQL) {
            try {
                resource.commitTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (SqlDbOutOfResourcesException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    
    /**
     * Step 3 adds DiscountRoundupMethod to Receipt, and QuantityRequired and WeightRequired to
     * Product, all as smallint. updateVersion always calls it with inspectColumns true, so only
     * missing columns are added. Check mode returns before any write and is true when all three
     * columns exist; otherwise the result is always true.
     */
    private static boolean updateVersionToThree(ISqlDbResource resource, TDbConnection connection, IEventJournal logger,
            boolean inspectColumns, boolean onlyOneColumnValidation) throws ESqlDbException {

        String discountRoundupMethod = "ALTER TABLE Receipt ADD DiscountRoundupMethod smallint ";
        String quantityRequiredInProduct = "ALTER TABLE Product ADD QuantityRequired smallint ";
        String weightRequiredInProduct = "ALTER TABLE Product ADD WeightRequired smallint ";
        
        boolean needDiscountRoundupMethod = true;
        boolean needQuantityRequiredInProduct = true;
        boolean needWeightRequiredInProduct = true;
        
        if (inspectColumns) {
            HashSet<String> columnList = getColumnList(resource, "Receipt", false);
            if (columnList.contains(new String("DiscountRoundupMethod").toLowerCase())) {
                needDiscountRoundupMethod = false;
            }
            columnList = getColumnList(resource, "Product", false);
            if (columnList.contains(new String("QuantityRequired").toLowerCase())) {
                needQuantityRequiredInProduct = false;
            }
            if (columnList.contains(new String("WeightRequired").toLowerCase())) {
                needWeightRequiredInProduct = false;
            }
        }
        
        if (onlyOneColumnValidation) {
            if (!needDiscountRoundupMethod && !needQuantityRequiredInProduct && !needWeightRequiredInProduct) {
                return true;
            } else {
                return false;
            }
        }

        // These columns are added without a follow-up UPDATE, unlike the step-1 and step-2
        // columns.
        if (needDiscountRoundupMethod) {
            TSqlDbFactory.write(resource, discountRoundupMethod, TSqlDbFactory.createEmptyParamList(), "", false);
        }
        
        if (needQuantityRequiredInProduct) {
            TSqlDbFactory.write(resource, quantityRequiredInProduct, TSqlDbFactory.createEmptyParamList(), "", false);
        }

        if (needWeightRequiredInProduct) {
            TSqlDbFactory.write(resource, weightRequiredInProduct, TSqlDbFactory.createEmptyParamList(), "", false);
        }

        // Extra PostgreSQL commit as in the other steps; errors are only printed.
        if (resource.getEngineType() == SqlEngineType.POSTGRESQL) {
            try {
                resource.commitTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (SqlDbOutOfResourcesException e) {
                e.printStackTrace();
            }
        }

        return true;

    } 
    
    /**
     * Step 4 adds CardPaymentService to PaymentForm, and QuantityRequired, WeightRequired and
     * CustomerAge to ProductGroup, with no initial values. CustomerAge follows the same engine
     * choice as Product.CustomerAge in step 1: numeric(9) by default, integer on PostgreSQL, INT
     * on MySQL. Check mode returns before any write and is true only if all four columns were
     * found.
     */
    private static boolean updateVersionToFour(ISqlDbResource resource, TDbConnection connection, IEventJournal logger,
            boolean inspectColumns, boolean onlyOneColumnValidation) throws ESqlDbException {

        String addPaymentFormServiceName = "ALTER TABLE PaymentForm ADD CardPaymentService char(40) ";
        String addProductGroupQuantityRequired = "ALTER TABLE ProductGroup ADD QuantityRequired smallint ";
        String addProductGroupWeightRequired = "ALTER TABLE ProductGroup ADD WeightRequired smallint ";
        String addProductGroupCustomerAge = " ALTER TABLE ProductGroup ADD CustomerAge numeric(9) ";
        
        if (resource.getEngineType() == SqlEngineType.POSTGRESQL) {
            addProductGroupCustomerAge = " ALTER TABLE ProductGroup ADD CustomerAge integer ";
        }

        if (resource.getEngineType() == SqlEngineType.MYSQL) {
            addProductGroupCustomerAge = " ALTER TABLE ProductGroup ADD CustomerAge INT ";
        }


        boolean needPaymentFormServiceName = true;
        boolean needProductGroupQuantity = true;
        boolean needProductGroupWeight = true;
        boolean needProductGroupCustomerAge = true;

        // With inspectColumns false, which holds unless the chain began at UNVERSION, every column
        // is treated as missing.
        if (inspectColumns) {
            HashSet<String> columnList = getColumnList(resource, "PaymentForm", false);
            if (columnList.contains(new String("CardPaymentService").toLowerCase())) {
                needPaymentFormServiceName = false;
            }
            
            columnList = getColumnList(resource, "ProductGroup", false);
            if (columnList.contains(new String("QuantityRequired").toLowerCase())) {
                needProductGroupQuantity = false;
            }
            if (columnList.contains(new String("WeightRequired").toLowerCase())) {
                needProductGroupWeight = false;
            }
            if (columnList.contains(new String("CustomerAge").toLowerCase())) {
                needProductGroupCustomerAge = false;
            }
        }

        if (onlyOneColumnValidation) {
            if (!needPaymentFormServiceName && !needProductGroupQuantity && !needProductGroupWeight && !needProductGroupCustomerAge) {
                return true;
            } else {
                return false;
            }
        }

        if (needPaymentFormServiceName) {
            TSqlDbFactory.write(resource, addPaymentFormServiceName, TSqlDbFactory.createEmptyParamList(), "", false);
        }

        if (needProductGroupQuantity) {
            TSqlDbFactory.write(resource, addProductGroupQuantityRequired, TSqlDbFactory.createEmptyParamList(), "", false);
        }

        if (needProductGroupWeight) {
            TSqlDbFactory.write(resource, addProductGroupWeightRequired, TSqlDbFactory.createEmptyParamList(), "", false);
        }

        if (needProductGroupCustomerAge) {
            TSqlDbFactory.write(resource, addProductGroupCustomerAge, TSqlDbFactory.createEmptyParamList(), "", false);
        }

        // Extra PostgreSQL commit before returning, as in steps 1 to 3.
        if (resource.getEngineType() == SqlEngineType.POSTGRESQL) {
            try {
                resource.commitTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (SqlDbOutOfResourcesException e) {
                e.printStackTrace();
            }
        }

        return true;

    } 

    /**
     * Starts a transaction on resource and wraps both failure types in
     * EDbNoneTransactionException, which updateVersion handles without a rollback.
     */
    private static void locStartTransaction(ISqlDbResource resource) throws EDbNoneTransactionException {
        try {
            resource.startTransaction();
        } catch (SqlDbNoneTransactionException e) {
            throw new EDbNoneTransactionException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new EDbNoneTransactionException(e.getMessage(), e);
        }
    }

    /**
     * Commits and only prints failures, so a failed commit does not stop updateVersion from moving
     * on to the next step.
     */
    private static void locCommitTransaction(ISqlDbResource resource) {
        try {
            resource.commitTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rolls back and only prints failures; updateVersion's failure handlers call it before leaving
     * the switch.
     */
    private static void locRollbackTransaction(ISqlDbResource resource) {
        try {
            resource.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds Operator.Password as char(60) and Operator.IdCardCode as char(100). It first reads
     * every operator into three parallel lists, where index i always refers to the same row. It
     * then drops both columns, adds them back with the new sizes, and writes the saved
     * EncodedPassword and IdCardCode values back by OperatorId. Rows must be read before the drop,
     * since the drop removes the data being saved.
     */
    private static void changeOperatorPasswordAndIdCardCodeSize
            (ISqlDbResource resource) throws EDbControllerException, ESqlDbException {
        ArrayList<UdrIdentifier> operatorIds = new ArrayList<UdrIdentifier>();
        ArrayList<String> passwords = new ArrayList<String>();
        ArrayList<String> idCodes = new ArrayList<String>();
        UdrClosableIterator it = TDbLibOperator.operatorReadListForBuffer(resource, true, false);
        try {
            while (it.next()) {

                UdrStruct row = it.getCurrentValue();

                // Each of the three lists gets one entry per row, which keeps them aligned for the
                // update loop below.
                operatorIds.add(row.getFieldIdentifierValue("OperatorId"));
                passwords.add(row.getFieldStringValue("EncodedPassword"));
                idCodes.add(row.getFieldStringValue("IdCardCode"));
            }
        } catch (UdrException ex) {
            // A read error is printed and ends the loop; the lists then hold only the rows read so
            // far.
            ex.printStackTrace();
        }

        it.close();

        String dropColumnPassword = "";
        // Sybase drops a column with ALTER TABLE ... DELETE, while the other engines use DROP
        // COLUMN. Both columns go in one write, as two statements separated by a semicolon.
        if (resource.getEngineType() == SqlEngineType.SYBASE) {
            dropColumnPassword = "ALTER TABLE Operator DELETE "
                    + " Password ;"
                    + " ALTER TABLE Operator DELETE "
                    + " IdCardCode";
        } else {
            dropColumnPassword = "ALTER TABLE Operator  DROP COLUMN "
                    + " Password ;"
                    + " ALTER TABLE Operator  DROP COLUMN "
                    + " IdCardCode";
        }

        TSqlDbFactory.write(resource, dropColumnPassword,
                TSqlDbFactory.createEmptyParamList(), "", false);

        // The columns come back with their new sizes and stay empty until the loop below fills
        // them.
        TSqlDbFactory.write(resource, "ALTER TABLE Operator ADD "
                + "Password char(60); ALTER TABLE Operator ADD IdCardCode char(100)",
                TSqlDbFactory.createEmptyParamList(), "", false);

        // One UPDATE per saved operator; parameters 1 to 3 match the three placeholders in order.
        for (int i = 0; i < operatorIds.size(); i++) {
            ArrayList paramList = new ArrayList();
            try {
                paramList.add(TSqlDbFactory.createParam(1, passwords.get(i)));
                paramList.add(TSqlDbFactory.createParam(2, idCodes.get(i)));
                // OperatorId is bound as the integer the id factory takes from the stored
                // identifier.
                paramList.add(TSqlDbFactory.createParam(3, TUdrIdFactory.createIdFactory().getIntFromId(operatorIds.get(i))));
                TSqlDbFactory.write(resource, "UPDATE Operator SET Password = ? , IdCardCode = ?  "
                        + "WHERE OperatorId = ? ", paramList, "", false);
            } catch (UdrException ex) {
                // A conversion failure skips only that operator's update; the loop carries on with
                // the next index.
                ex.printStackTrace();
            }
        }
        
        
    }
    
    /**
     * Returns the lowercased column names of tableName. Sybase and PostgreSQL go through
     * getColumnListForSybase, which reads result-set metadata. The other engines query
     * Information_Schema.Columns with the table name bound as a parameter. On that path an unknown
     * table gives an empty set, so every column counts as missing.
     */
    private static HashSet<String> getColumnList(ISqlDbResource resource, String tableName, boolean release)
            throws ESqlDbException {
        try {
            // Created before the engine check but only filled on the Information_Schema path.
            HashSet<String> columnList = new HashSet<String>();
            if (resource.getEngineType() == SqlEngineType.SYBASE || resource.getEngineType() == SqlEngineType.POSTGRESQL) {
                return getColumnListForSybase(resource, tableName, release);
            }
            UdrClosableIterator iterator = TSqlDbFactory.readIteratorWithRowConv(resource,
                    "SELECT column_name FROM Information_Schema.Columns WHERE table_name= ?",
                    TSqlDbFactory.createOneStringParamList(tableName), null, release);
            try {
                while (iterator.next()) {
                    // Names are lowercased so that lookups do not depend on how the engine reports
                    // their case.
                    columnList.add(iterator.getCurrentValue().getFieldStringValue("column_name").toLowerCase());
                }
            } catch (UdrException ex) {
                // A read error is printed, and the names collected so far are returned.
                ex.printStackTrace();
            }
            iterator.close();
            return columnList;
        } finally {
            if (release) {
                resource.release();
            }
        }
    }
    
    /**
     * Finds the columns of tableName from the metadata of a query that returns no rows. WHERE 1=2
     * is never true, yet the result set still describes every column. tableName is placed into the
     * SQL text as is, and each caller in this class passes a literal table name. A missing table
     * makes the query fail, which surfaces as ESqlDbException.
     */
    private static HashSet<String> getColumnListForSybase(ISqlDbResource resource, String tableName, boolean release)
            throws ESqlDbException {
        HashSet<String> columnList = new HashSet<String>();
        String select = "SELECT * FROM " + tableName + " WHERE 1=2";
        try {
            PreparedStatement prepStmt = resource.prepareStatement(select);
            ResultSetMetaData metaData = prepStmt.executeQuery().getMetaData();
            int columnCount = metaData.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                // JDBC column indexes start at 1, hence i + 1; for three columns the labels read
                // are those at 1, 2 and 3.
                columnList.add(metaData.getColumnLabel(i + 1).toLowerCase());
            }
        } catch (SQLException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (release) {
                resource.release();
            }
        }
        return columnList;
    }
    
    /**
     * Checks whether Store exists by selecting from it on resource2; the select fails if the table
     * is missing. In check mode a missing table gives false. Otherwise the table is created with
     * an engine-specific key: identity on Sybase, serial on PostgreSQL, AUTO_INCREMENT on MySQL,
     * and a plain numeric(9) key on MS SQL Server. Receipt.StoreId and its foreign key are added
     * after the table. resource is left to the caller.
     */
    private static boolean addStoreTable(ISqlDbResource resource, ISqlDbResource resource2, boolean chceckOnly)
            throws ESqlDbException {

        // Any ESqlDbException from this probe is taken to mean the table is missing, not only a
        // missing-table error.
        String read = "SELECT 1 FROM Store";
        try {
            TSqlDbFactory.readStructOrNullWithRowConv(resource2, read,
                    TSqlDbFactory.createEmptyParamList(), null, false);
            // On PostgreSQL the probe's transaction on resource2 is rolled back before release.
            // After a failed statement, PostgreSQL refuses further commands in that transaction
            // until a rollback.
            if (resource2.getEngineType() == SqlEngineType.POSTGRESQL) {
                try {
                    resource2.rollbackTransaction();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (SqlDbOutOfResourcesException e) {
                    e.printStackTrace();
                }
            }
            // resource2 is released on both paths, so each call needs a resource of its own from
            // the caller.
            resource2.release();
        } catch (ESqlDbException ex) {
            if (resource2.getEngineType() == SqlEngineType.POSTGRESQL) {
                try {
                    resource2.rollbackTransaction();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (SqlDbOutOfResourcesException e) {
                    e.printStackTrace();
                }
            }
            resource2.release();
            // Check mode reports the missing table without creating anything.
            if (chceckOnly) {
                return false;
            }

            String s = "";

            // The DDL is chosen by the engine of resource, the one the table is created on.
            switch (resource.getEngineType()) {
                case MS_SQL_SERVER:
                    s = "CREATE TABLE Store ("
                            + "  StoreId  numeric(9) not null,"
                            + "  Name char(60) not null,"
                            + "  Number int not null,"
                            + "  constraint PK_STORE primary key (StoreId) "
                            + ")";
                    break;
                case POSTGRESQL:
                    s = "  create table Store ( "
                            + " StoreId                serial unique, "
                            + " Name    char(60)    not null, "
                            + " Number           integer   null, "
                            + " constraint PK_STORE primary key (StoreId) "
                            + ")";
                    break;
                case SYBASE:
                    s = " create table Store ( "
                            + " StoreId    numeric(9)                     identity, "
                            + " Name       char(60)  not null, "
                            + " Number     integer    null, "
                            + " constraint PK_STORE primary key (StoreId) "
                            + ")";
                    break;
                // MySQL tables are created with ENGINE = InnoDB, the MySQL engine that enforces
                // foreign keys such as the one added below.
                case MYSQL:
                    s = "create table Store ( "
                            + " StoreId    INT NOT NULL AUTO_INCREMENT, "
                            + " Name      char(60)   not null, "
                            + " Number      INT       null, "
                            + " constraint PK_STORE primary key (StoreId) "
                            + " ) ENGINE = InnoDB ";
                    break;
            }

            TSqlDbFactory.write(resource, s, TSqlDbFactory.createEmptyParamList(), "", false);

            // Receipt.StoreId is integer on PostgreSQL and numeric(9) on every other engine.
            String storeId = "ALTER TABLE Receipt ADD StoreId numeric(9) ";
            if (resource.getEngineType() == SqlEngineType.POSTGRESQL) {
                storeId = "ALTER TABLE Receipt ADD StoreId integer ";
            }

            TSqlDbFactory.write(resource, storeId, TSqlDbFactory.createEmptyParamList(), "", false);

            String reference = "alter table Receipt "
                    + " add constraint FK_RECEIPT_REFERENCE_STORE foreign key (StoreId) "
                    + " references Store (StoreId)";

            // The foreign key needs both the Store table and Receipt.StoreId, so it is created
            // last.
            TSqlDbFactory.write(resource, reference, TSqlDbFactory.createEmptyParamList(), "", false);

            return true;
        }
        // Reached when the probe succeeded: the table exists and nothing is created.
        return true;
    }
    
    /**
     * Probes for Stock and creates it if missing, keyed by (ProductId, StoreId) with four
     * decimal(15,4) amounts. Unlike the Store, ReceiptVat and PaymentPlan helpers, no foreign key
     * is added. Returns false only in check mode when the probe fails; otherwise it returns true,
     * whether the table existed or was created. resource2 is always released here, while resource
     * is left to the caller.
     */
    private static boolean addStockTable(ISqlDbResource resource, ISqlDbResource resource2, boolean chceckOnly)
            throws ESqlDbException {
        String read = "SELECT 1 FROM Stock";
        try {
            TSqlDbFactory.readStructOrNullWithRowConv(resource2, read,
                    TSqlDbFactory.createEmptyParamList(), null, false);
            if (resource2.getEngineType() == SqlEngineType.POSTGRESQL) {
                try {
                    resource2.rollbackTransaction();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (SqlDbOutOfResourcesException e) {
                    e.printStackTrace();
                }
            }
            resource2.release();
        } catch (ESqlDbException ex) {
            if (resource2.getEngineType() == SqlEngineType.POSTGRESQL) {
                try {
                    resource2.rollbackTransaction();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (SqlDbOutOfResourcesException e) {
                    e.printStackTrace();
                }
            }
            resource2.release();
            if (chceckOnly) {
                return false;
            }

            String s = "";

            // Key columns are numeric(9) on MS SQL Server and Sybase, integer on PostgreSQL and
            // INT on MySQL.
            switch (resource.getEngineType()) {
                case MS_SQL_SERVER:
                    s = "create table Stock ("
                            + "  ProductId      numeric(9)              not null,"
                            + "  StoreId        numeric(9)              not null,"
                            + "  Quantity       decimal(15,4)           not null,"
                            + "  Blocked        decimal(15,4)           not null,"
                            + "  Reserved       decimal(15,4)           not null,"
                            + "  Price          decimal(15,4)           not null,"
                            + "  constraint PK_STOCK primary key (ProductId, StoreId))";
                    break;
                case POSTGRESQL:
                    s = "create table Stock ("
                            + "  ProductId      integer                 not null,"
                            + "  StoreId        integer                 not null,"
                            + "  Quantity       decimal(15,4)           not null,"
                            + "  Blocked        decimal(15,4)           not null,"
                            + "  Reserved       decimal(15,4)           not null,"
                            + "  Price          decimal(15,4)           not null,"
                            + "  constraint PK_STOCK primary key (ProductId, StoreId)) ";
                    break;
                case SYBASE:
                    s = " create table Stock ( "
                            + " ProductId       numeric(9)              not null, "
                            + " StoreId         numeric(9)              not null, "
                            + " Quantity        decimal(15,4)           not null, "
                            + " Blocked         decimal(15,4)           not null, "
                            + " Reserved        decimal(15,4)           not null, "
                            + " Price           decimal(15,4)           not null, "
                            + " constraint PK_STOCK primary key (ProductId, StoreId)) ";
                    break;
                case MYSQL:
                    s = " create table Stock ( "
                            + " ProductId        INT                not null, "
                            + " StoreId          INT                not null, "
                            + " Quantity         decimal(15,4)      not null, "
                            + " Blocked          decimal(15,4)      not null, "
                            + " Reserved         decimal(15,4)      not null, "
                            + " Price            decimal(15,4)      not null, "
                            + " constraint PK_STOCK primary key (ProductId, StoreId) "
                            + " ) ENGINE = InnoDB ";
                    break;
            }

            TSqlDbFactory.write(resource, s, TSqlDbFactory.createEmptyParamList(), "", false);

            return true;
        }
        return true;
    }
    
    /**
     * Same probe-and-create pattern for ReceiptVat, with a foreign key on (ReceiptId, PosId) to
     * Receipt. Like the Store and Stock helpers, this one does not release resource itself.
     */
    private static boolean addReceiptVat(ISqlDbResource resource, ISqlDbResource resource2, boolean chceckOnly)
            throws ESqlDbException {
        // A failing SELECT is read as a missing table, as in the Store helper.
        String read = "SELECT 1 FROM ReceiptVat";
        try {
            TSqlDbFactory.readStructOrNullWithRowConv(resource2, read,
                    TSqlDbFactory.createEmptyParamList(), null, false);
            if (resource2.getEngineType() == SqlEngineType.POSTGRESQL) {
                try {
                    resource2.rollbackTransaction();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (SqlDbOutOfResourcesException e) {
                    e.printStackTrace();
                }
            }
            resource2.release();
        } catch (ESqlDbException ex) {
            if (resource2.getEngineType() == SqlEngineType.POSTGRESQL) {
                try {
                    resource2.rollbackTransaction();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (SqlDbOutOfResourcesException e) {
                    e.printStackTrace();
                }
            }
            resource2.release();
            if (chceckOnly) {
                return false;
            }

            String s = "";

            // The key is (ReceiptId, PosId, VatRate, Type), so a receipt has one row per VAT rate
            // and type. Netto, Vat and Brutto may be null.
            switch (resource.getEngineType()) {
                case MS_SQL_SERVER:
                    s = " create table ReceiptVat ("
                            + "  ReceiptId       numeric(9)           not null,"
                            + "  PosId           numeric(9)           not null,"
                            + "  VatRate         decimal(6,2)         not null,"
                            + "  Type            integer              not null,"
                            + "  Netto           decimal(14,2)        null,"
                            + "  Vat             decimal(14,2)        null,"
                            + "  Brutto          decimal(14,2)        null,"
                            + "  constraint PK_RECEIPTVAT primary key (ReceiptId, PosId, VatRate, Type) "
                            + ") ";
                    break;
                case POSTGRESQL:
                    s = " create table ReceiptVat ("
                            + "  ReceiptId       integer               not null,"
                            + "  PosId           integer               not null,"
                            + "  VatRate         decimal(6,2)          not null,"
                            + "  Type            integer               not null,"
                            + "  Netto           decimal(14,2)         null,"
                            + "  Vat             decimal(14,2)         null,"
                            + "  Brutto          decimal(14,2)         null,"
                            + "  constraint PK_RECEIPTVAT primary key (ReceiptId, PosId, VatRate, Type) )";
                    break;
                case SYBASE:
                    s = " create table ReceiptVat ( "
                            + " ReceiptId       numeric(9)             not null, "
                            + " PosId           numeric(9)             not null, "
                            + " VatRate         decimal(6,2)           not null, "
                            + " Type            integer                not null, "
                            + " Netto           decimal(14,2)          null, "
                            + " Vat             decimal(14,2)          null, "
                            + " Brutto          decimal(14,2)          null, "
                            + " constraint PK_RECEIPTVAT primary key (ReceiptId, PosId, VatRate, Type) ) ";
                    break;
                case MYSQL:
                    s = " create table ReceiptVat ( "
                            + " ReceiptId       INT                   not null, "
                            + " PosId           INT                   not null, "
                            + " VatRate         decimal(6,2)          not null, "
                            + " Type            INT                   not null, "
                            + " Netto           decimal(14,2)         null, "
                            + " Vat             decimal(14,2)         null, "
                            + " Brutto          decimal(14,2)         null, "
                            + " constraint PK_RECEIPTVAT primary key (ReceiptId, PosId, VatRate, Type) ) ENGINE = InnoDB;";
                    break;
            }

            TSqlDbFactory.write(resource, s, TSqlDbFactory.createEmptyParamList(), "", false);

            // Added after the table; Receipt must have a key on (ReceiptId, PosId) for this
            // constraint to be created.
            String reference = "alter table ReceiptVat "
                    + " add constraint FK_RECEIPTV_REFERENCE_RECEIPT foreign key (ReceiptId, PosId) "
                    + " references Receipt (ReceiptId, PosId)";

            TSqlDbFactory.write(resource, reference, TSqlDbFactory.createEmptyParamList(), "", false);

            return true;
        }
        return true;
    } 
    
    /**
     * Probes for PaymentPlan and creates it if missing, keyed by (PosId, ReceiptId, Ordinal,
     * Type), then adds a foreign key on (ReceiptId, PosId) to Receipt. PaymentDate is timestamp on
     * PostgreSQL and datetime on the other engines. Return values and resource handling follow
     * addStockTable: false only for a missing table in check mode.
     */
    private static boolean addPaymentPlan(ISqlDbResource resource, ISqlDbResource resource2, boolean chceckOnly)
            throws ESqlDbException {
        // A failing SELECT is read as a missing table, as in the other helpers.
        String read = "SELECT 1 FROM PaymentPlan";
        try {
            TSqlDbFactory.readStructOrNullWithRowConv(resource2, read,
                    TSqlDbFactory.createEmptyParamList(), null, false);
            if (resource2.getEngineType() == SqlEngineType.POSTGRESQL) {
                try {
                    resource2.rollbackTransaction();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (SqlDbOutOfResourcesException e) {
                    e.printStackTrace();
                }
            }
            resource2.release();
        } catch (ESqlDbException ex) {
            if (resource2.getEngineType() == SqlEngineType.POSTGRESQL) {
                try {
                    resource2.rollbackTransaction();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (SqlDbOutOfResourcesException e) {
                    e.printStackTrace();
                }
            }
            resource2.release();
            if (chceckOnly) {
                return false;
            }

            String s = "";

            switch (resource.getEngineType()) {
                case MS_SQL_SERVER:
                    s = " create table PaymentPlan ("
                            + "  PosId           numeric(9)               not null,"
                            + "  ReceiptId       numeric(9)               not null,"
                            + "  Ordinal         int                      not null,"
                            + "  Type            int                      not null,"
                            + "  PaymentDate     datetime                 not null,"
                            + "  PaymentFormType int                      not null,"
                            + "  Completed       smallint                 not null,"
                            + "  constraint PK_PAYMENTPLAN primary key (PosId, ReceiptId, Ordinal, Type))";
                    break;
                case POSTGRESQL:
                    s = " create table PaymentPlan ("
                            + "  PosId            integer                 not null,"
                            + "  ReceiptId        integer                 not null,"
                            + "  Ordinal          integer                 not null,"
                            + "  Type             integer                 not null,"
                            + "  PaymentDate      timestamp               not null,"
                            + "  PaymentFormType  integer                 not null,"
                            + "  Completed        smallint                not null,"
                            + "  constraint PK_PAYMENTPLAN primary key (PosId, ReceiptId, Ordinal, Type))";
                    break;
                case SYBASE:
                    s = "create table PaymentPlan ("
                            + "  PosId             numeric(9)             not null,"
                            + "  ReceiptId         numeric(9)             not null,"
                            + "  Ordinal           int                    not null,"
                            + "  Type              int                    not null,"
                            + "  PaymentDate       datetime               not null,"
                            + "  PaymentFormType   int                    not null,"
                            + "  Completed         smallint               not null,"
                            + "  constraint PK_PAYMENTPLAN primary key (PosId, ReceiptId, Ordinal, Type))";
                    break;
                case MYSQL:
            s = " create table PaymentPlan ( "
                    + " PosId              INT                   not null, "
                    + " ReceiptId          INT                   not null, "
                    + " Ordinal            INT                   not null, "
                    + " Type               INT                   not null, "
                    + " PaymentDate        datetime              not null, "
                    + " PaymentFormType    INT                   not null, "
                    + " Completed          smallint              not null, "
                    + " constraint PK_PAYMENTPLAN primary key (PosId, ReceiptId, Ordinal, Type) "
                    + " ) ENGINE = InnoDB ";
                    break;
            }

            TSqlDbFactory.write(resource, s, TSqlDbFactory.createEmptyParamList(), "", false);

            String reference = "alter table PaymentPlan "
                    + " add constraint FK_PAYMENTP_REFERENCE_RECEIPT foreign key (ReceiptId, PosId) "
                    + " references Receipt (ReceiptId, PosId)";

            TSqlDbFactory.write(resource, reference, TSqlDbFactory.createEmptyParamList(), "", false);

            return true;
        }
        return true;
    }

    
    /**
     * Carries updateBaseVersion's arguments to the worker thread and runs updateVersion there with
     * the listener attached.
     */
    private static class RunUpdateVersion implements Runnable {

        private TDbConnection connection;
        /**
         * Passed on as updateVersion's release argument.
         */
        private boolean realase;
        private BlockingProgressListener prgrListener;
        private IEventJournal logger;
        private boolean onlyCheckNumberVersion;

        RunUpdateVersion(TDbConnection connection, BlockingProgressListener prgrListener,
                IEventJournal logger, boolean realase, boolean onlyCheckNumberVersion) {
            this.connection = connection;
            this.realase = realase;
            this.prgrListener = prgrListener;
            this.logger = logger;
            this.onlyCheckNumberVersion = onlyCheckNumberVersion;
        }

        @Override
        public void run() {
            // The finally runs even when updateVersion throws, so prgrListener.release() is called
            // on every exit and the thread waiting in updateBaseVersion is woken.
            try {
                updateVersion(connection, prgrListener, logger, realase, onlyCheckNumberVersion);
            } finally {
                prgrListener.release();
            }
        }
    }


    
    /**
     * Row converter for the StructureVersion read. It fixes the layout to Version as text at
     * position 0 and Status as an integer at position 1, whatever layout the query returned.
     */
    private static class versionNumberRowConverter implements UdrRowConverter {

        /**
         * Ignores the incoming map and builds a new one. convertRow then reads rowData through it,
         * so the raw row must have Version at index 0 and Status at index 1.
         */
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {

            UdrColumnMap result = UdrFactory.createColumnMap();

            result.put("Version", new TUdrColumnMapItem(0, FieldType.STRING));
            result.put("Status", new TUdrColumnMapItem(1, FieldType.INTEGER));

            return result;
        }

        public Object[] convertRow(UdrColumnMap columnMap, Object[] rowData) throws UdrException {

            Object[] objs = new Object[2];

            // toString lets a numeric Version column arrive as text, so a stored 3 becomes the
            // text 3; getVersionNumber then parses it back.
            objs[0] = (String) rowData[columnMap.get("Version").getColumnNumber()].toString();
            // The cast requires Status to be an Integer or null in the raw row; any other type
            // throws ClassCastException.
            objs[1] = (Integer) rowData[columnMap.get("Status").getColumnNumber()];

            return objs;

        }
    }

    /**
     * Schema versions known to the upgrader, each paired with the number stored in
     * StructureVersion.Version. UNVERSION, with -1, also stands for a database with no readable
     * version.
     */
    enum VersionOfDatabase {
        
        UNVERSION(-1),
        ZERO(0),
        ONE(1),
        TWO(2),
        THREE(3),
        FOUR(4);

        /**
         * Fixed per constant; writeVersionNumber stores it, and getVersionName maps it back.
         */
        private int numberValue;

        private VersionOfDatabase(int number) {
            this.numberValue = number;
        }

        public int getNumberVersion() {
            return this.numberValue;
        }

        /**
         * Maps a stored number to its constant. Any number outside -1 to 4 falls to ZERO; for
         * example 9 gives ZERO, so updateVersion runs the chain from step 1 without column
         * inspection.
         */
        public static VersionOfDatabase getVersionName(int numberVersion) {
            VersionOfDatabase actualVersion;
            switch (numberVersion) {
                case -1:
                    actualVersion = VersionOfDatabase.UNVERSION;
                    break;
                case 0:
                    actualVersion = VersionOfDatabase.ZERO;
                    break;
                case 1:
                    actualVersion = VersionOfDatabase.ONE;
                    break;
                case 2:
                    actualVersion = VersionOfDatabase.TWO;
                    break;
                case 3:
                    actualVersion = VersionOfDatabase.THREE;
                    break;    
                case 4:
                    actualVersion = VersionOfDatabase.FOUR;
                    break;
                default:
                    actualVersion = VersionOfDatabase.ZERO;
            }
            return actualVersion;
        }

    }
}
