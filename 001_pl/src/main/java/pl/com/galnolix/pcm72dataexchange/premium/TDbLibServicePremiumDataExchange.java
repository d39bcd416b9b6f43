/*
 * Static helpers that delete data imported from a register for one kasaId and the half-open date
 * range [dataFrom, dataTo). Each call runs inside one transaction on the given resource. On any
 * failure the transaction is rolled back and the error is rethrown as ESqlDbException. The
 * resource is released afterwards only when releaseResource is true. removeDetailReceipts deletes
 * receipts with their child rows. removeSummaryDocs deletes the child rows of matching summary
 * documents and then zeroes the amounts on the documents themselves.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Wersja DbLibService.
 * <p>
 * Narzędzia do obsługi importu danych POS do dokumentów sprzedaży.
 * </p>
 */
public class TDbLibServicePremiumDataExchange {

    /**
     * Each child table is filtered through a subquery on Paragon, so Paragon must come last in the
     * array. Deleting it earlier would empty the subquery, and the remaining child rows would
     * survive.
     */
    public static void removeDetailReceipts(int kasaId, IDateTime dataFrom, IDateTime dataTo,
            ISqlDbResource resource, boolean releaseResource)
            throws ESqlDbException {
        String[] deletedTables = {"PozParSzczeg", "PozPar", "ParBon", "ParPunkty", "ParWaluta", "Paragon"};
        String sql;
        try {
            startTransaction(resource);
            for (String deletedTable : deletedTables) {
                // Only names from the fixed array are formatted into the SQL; kasaId and the dates
                // go in as named parameters. For example, dt1 = day D 00:00 and dt2 = day D+1
                // 00:00 covers exactly day D.
                sql = String.format("DELETE FROM %s WHERE ParId IN (SELECT ParId FROM Paragon WHERE KasaId = :kasaid AND DataCzas >= :dt1 AND Dataczas < :dt2)", deletedTable);
                // createParams also supplies typ1 and typ2, which this statement never references.
                TSqlDbNamedFactory.write(resource, sql, createParams(kasaId, dataFrom, dataTo), "", false);
            }
            commitTransaction(resource);
        } catch (ESqlDbException ex) {
            // ESqlDbException is rethrown unchanged after rollback. Any other Throwable, including
            // the IllegalStateException from commitTransaction, is wrapped instead.
            ex.printStackTrace();
            rollbackTransaction(resource);
            throw ex;
        } catch (Throwable ex) {
            rollbackTransaction(resource);
            throw new ESqlDbException("Kasowanie dokumentów z tablicy paragon", ex);
        } finally {
            // Runs on both success and failure, so a caller passing true must not use the resource
            // afterwards.
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Usuwanie dokumentów zbiorczych ze wskazanego okresu.
     *
     * @param kasaId ID sprzedawcy
     * @param dataFrom data od
     * @param dataTo data do
     * @param resource resource
     * @param releaseResource zwolnić?
     * @param logger logger
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static void removeSummaryDocs(int kasaId, IDateTime dataFrom, IDateTime dataTo,
            ISqlDbResource resource, boolean releaseResource, IEventJournal logger)
            throws ESqlDbException {
        // Child tables of matching documents are emptied first. Dok rows are not deleted but
        // zeroed below, so their ids stay valid.
        String[] deletedTables = {"DokKontr", "DokPunkty", "Partia", "DokWaluta", "RozbicieDok", "PozDok", "TekstDok", "Zaleznosc"};
        // Matches active documents (Aktywny = 1) linked through DokKasa to kasaId, with Data in
        // the range and TypDok equal to one of the two parameter values.
        String sql = "SELECT D.DokId"
                + " FROM Dok D"
                + " JOIN DokKasa DK ON ( D.DokId = DK.DokId )"
                + " WHERE D.Aktywny = 1"
                + " AND DK.KasaId = :kasaid"
                + " AND D.Data >= :dt1"
                + " AND D.Data < :dt2"
                + " AND ( D.TypDok = :typ1 OR D.TypDok = :typ2)";
        Pcm72Dok dok;
        UdrClosableIterator udrIter;
        try {
            startTransaction(resource);
            for (String deletedTable : deletedTables) {
                // The same SELECT is reused as the IN subquery for every table. Since Dok itself
                // is untouched, each delete sees the same set of ids.
                TSqlDbNamedFactory.write(resource, String.format("DELETE FROM %s WHERE DokId IN (%s)", deletedTable, sql), createParams(kasaId, dataFrom, dataTo), "", false);
            }
            // zeruj dokument zbiorczy
            udrIter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, createParams(kasaId, dataFrom, dataTo),
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("DokId", "DokId"), false);
            while (udrIter.next()) {
                // A fresh object carrying only the id and zeroed amount and parameter fields is
                // written back per document, within the open transaction.
                dok = new Pcm72Dok();
                dok.setDokid(udrIter.getCurrentValue().getFieldIntegerValue("DokId"));
                dok.setNetto(TNumbersFactory.ZERO);
                dok.setPodatek(TNumbersFactory.ZERO);
                dok.setNettoUslugi(TNumbersFactory.ZERO);
                dok.setPodatekUslugi(TNumbersFactory.ZERO);
                dok.setNettoDet(TNumbersFactory.ZERO);
                dok.setPodatekDet(TNumbersFactory.ZERO);
                dok.setNettoDetUslugi(TNumbersFactory.ZERO);
                dok.setPodatekDetUslugi(TNumbersFactory.ZERO);
                dok.setNettoMag(TNumbersFactory.ZERO);
                dok.setPodatekMag(TNumbersFactory.ZERO);
                dok.setNettoMagUslugi(TNumbersFactory.ZERO);
                dok.setPodatekMagUslugi(TNumbersFactory.ZERO);
                dok.setRazem(TNumbersFactory.ZERO);
                dok.setDoZaplaty(TNumbersFactory.ZERO);
                dok.setZaplacono(TNumbersFactory.ZERO);
                dok.setKwota1(TNumbersFactory.ZERO);
                dok.setKwota2(TNumbersFactory.ZERO);
                dok.setKwota3(TNumbersFactory.ZERO);
                dok.setKwota4(TNumbersFactory.ZERO);
                dok.setKwota5(TNumbersFactory.ZERO);
                dok.setKwota6(TNumbersFactory.ZERO);
                dok.setKwota7(TNumbersFactory.ZERO);
                dok.setKwota8(TNumbersFactory.ZERO);
                dok.setKwota9(TNumbersFactory.ZERO);
                dok.setKwota10(TNumbersFactory.ZERO);
                dok.setKwota11(TNumbersFactory.ZERO);
                dok.setKwota12(TNumbersFactory.ZERO);
                dok.setParam1(0);
                dok.setParam2(0);
                dok.setParam3(0);
                dok.setParam4(0);
                dok.update(resource, false, logger);
                logger.logEvent(Level.INFO, String.format("Zerowanie dokumentu zbiorczego dokid = %d", dok.getDokid()));
            }
            // Committed only after every delete and every zeroing update has succeeded, so a
            // failure part way leaves the period as it was.
            commitTransaction(resource);
        } catch (ESqlDbException ex) {
            rollbackTransaction(resource);
            throw ex;
        } catch (Throwable ex) {
            rollbackTransaction(resource);
            throw new ESqlDbException("Kasowanie dokumentów z tablicy paragon", ex);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Commit failures are printed and passed on to the caller as an unchecked exception.
     */
    private static void commitTransaction(ISqlDbResource resource) {
        // Checked commit errors become an unchecked IllegalStateException. The callers' Throwable
        // branch catches it, rolls back and wraps it in ESqlDbException.
        try {
            resource.commitTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new IllegalStateException(ex);
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
            throw new IllegalStateException(ex);
        }
    }

    /**
     * One parameter list serves all the queries. typ1 and typ2 are used only by the summary
     * document SELECT in removeSummaryDocs.
     */
    private static ArrayList<ISqlDbStatementNamedParam> createParams(int kasaId, IDateTime dataFrom, IDateTime dataTo) {
        ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("kasaid", kasaId));
        params.add(TSqlDbNamedFactory.createParam("dt1", dataFrom));
        params.add(TSqlDbNamedFactory.createParam("dt2", dataTo));
        params.add(TSqlDbNamedFactory.createParam("typ1", 20));
        params.add(TSqlDbNamedFactory.createParam("typ2", 52));
        return params;
    }

    private static void rollbackTransaction(ISqlDbResource resource) {
        // Errors are only printed, so the exception that triggered the rollback is the one that
        // reaches the caller.
        try {
            resource.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @throws ESqlDbException
     */
    private static void startTransaction(ISqlDbResource resource)
            throws ESqlDbException {
        // Called inside the callers' try blocks, so a failure to start also leads to a rollback
        // attempt and, if requested, a release.
        try {
            resource.startTransaction();
        } catch (SqlDbNoneTransactionException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }
}
