/*
 * Clears the imported sales data of one sales point (KasaId) for a half-open date range in the PCM
 * database, and each public method does this inside a single transaction. removeDetailReceipts
 * deletes receipts and their detail rows. removeSummaryDocs deletes the detail rows of matching
 * active summary documents, then zeroes their amounts and parameters and keeps the documents
 * themselves. Both build their parameters with createParams and use the private start, commit and
 * rollback helpers, which route SQL and resource failures into the callers' catch blocks. The
 * resource is released at the end only when autoCommit is true; otherwise the caller keeps it.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72RegulaPar;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozPar;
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
 * Rozne funkcje biblioteczne do wykorzystania w procesach wymiany danych z
 * przelicznikami dla wersji premium
 */
public class TDbLibServicePremiumDataExchange {

    /**
     * Usuwa szczegóły połączone z paragonami z listy Paragon dostającymi sie
     * do konkretneo punktu sprzedaży (przelicznika).
     * @param kasaId - identyfikator przelicznika.
     * @param dateFrom - data od.
     * @param dateTo - data do.
     * @param pcmDbxResource - źrodło DbX do PCM
     * @param autoCommit - true - zwolnienie zasobu po zakończeniu operacji.
     * @throws ESqlDbException
     */
    public static void removeDetailReceipts(int kasaId, IDateTime dateFrom, IDateTime dateTo,
            ISqlDbResource pcmDbxResource, boolean autoCommit) throws ESqlDbException {
        // Tables are listed child-first because every DELETE takes its ParId values from Paragon,
        // so Paragon must be emptied last or the later statements would match no rows. The two
        // rule tables are added only when they exist in the database.
        ArrayList<String> tableList = new ArrayList<>();
        if (Pcm72RegulaPozPar.isExistsTable()) {
            tableList.add("RegulaPozPar");
        }
        if (Pcm72RegulaPar.isExistsTable()) {
            tableList.add("RegulaPar");
        }
        tableList.add("PozParSzczeg");
        tableList.add("PozPar");
        tableList.add("ParBon");
        tableList.add("ParPunkty");
        tableList.add("ParWaluta");
        tableList.add("Paragon");

        try {

            startTransaction(pcmDbxResource);

            for (String tableName : tableList) {
                // dt1 is inclusive and dt2 exclusive, so consecutive ranges such as day D to D+1
                // and D+1 to D+2 never touch the same receipt twice.
                TSqlDbNamedFactory.write(pcmDbxResource, 
                        String.format(
                            "DELETE FROM %s WHERE ParId IN "
                            + "(SELECT ParId FROM Paragon "
                            + "WHERE KasaId = :kasaid AND DataCzas >= :dt1 AND Dataczas < :dt2)",
                            tableName),
                        createParams(kasaId, dateFrom, dateTo), "", false);
            }

            commitTransaction(pcmDbxResource);

        } catch (ESqlDbException e) {
            // The transaction is rolled back before rethrowing, so none of the deletions stay
            // applied and the exception keeps its own type.
            e.printStackTrace();
            rollbackTransaction(pcmDbxResource);
            throw e;
        } catch (Throwable e) {
            // Any other failure, including the unchecked error raised by commitTransaction, is
            // rolled back as well and wrapped into an ESqlDbException.
            rollbackTransaction(pcmDbxResource);
            throw new ESqlDbException("Kasowanie dokumentów z tablicy paragon", e);
        } finally {
            // This runs on success and on failure alike; with autoCommit false the caller must
            // release the resource itself.
            if (autoCommit) {
                pcmDbxResource.release();
            }
        }
    }

    /**
     * Usuwa pozycje dokumentów zbiorczych punktu sprzedaży (przelicznika)
     * z podanego zakresu dat i zeruje kwoty tych dokumentów.
     * @param kasaId - identyfikator punktu sprzedaży.
     * @param dateFrom - data od.
     * @param dateTo - data do.
     * @param pcmDbxResource - źrodło DbX do PCM
     * @param autoCommit - true - zwolnienie zasobu po zakończeniu operacji.
     * @param journal - dziennik zdarzeń
     * @throws ESqlDbException
     */
    public static void removeSummaryDocs(int kasaId, IDateTime dateFrom, IDateTime dateTo,
            ISqlDbResource pcmDbxResource, boolean autoCommit, IEventJournal journal) throws ESqlDbException {
        // Child tables of the summary documents; the Dok rows themselves are kept, so the select
        // below still finds the same documents after these deletions.
        String[] tableArray = {"DokKontr", "DokPunkty", "Partia", "DokWaluta", "RozbicieDok", "PozDok", "TekstDok", "Zaleznosc"};
        // Matches active documents linked to the sales point through DokKasa, dated within [dt1,
        // dt2), with either of the two document types passed as typ1 and typ2.
        String selectStr = "SELECT D.DokId FROM Dok D JOIN DokKasa DK ON ( D.DokId = DK.DokId ) WHERE D.Aktywny = 1 AND "
                    + "DK.KasaId = :kasaid AND D.Data >= :dt1 AND D.Data < :dt2 AND ( D.TypDok = :typ1 OR D.TypDok = :typ2)";
        try {

            startTransaction(pcmDbxResource);

            for (String tableName : tableArray) {
                String sqlStr = String.format("DELETE FROM %s WHERE DokId IN (%s)", tableName, selectStr);
                TSqlDbNamedFactory.write(pcmDbxResource, sqlStr,
                        createParams(kasaId, dateFrom, dateTo), "", false);
            }

            // Runs the same select again to get each DokId; the delete loop above removed only
            // child rows, so the list of documents is unchanged.
            UdrClosableIterator udrIt = TSqlDbNamedFactory.readIteratorWithRowConv(pcmDbxResource, selectStr, 
                    createParams(kasaId, dateFrom, dateTo),
                    TSqlDbNamedFactory.createOneIntUdrRowConverter("DokId", "DokId"), false);
            while (udrIt.next()) {
                int dokId = udrIt.getCurrentValue().getFieldIntegerValue("DokId");
                // Each document is loaded, every amount field is set to ZERO and the six params to
                // 0, then it is written back in the same transaction and logged, so it keeps its
                // identity but carries no totals.
                Pcm72Dok dok = Pcm72Dok.selectDok(dokId, pcmDbxResource, false);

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
                dok.setParam5(0);
                dok.setParam6(0);

                dok.update(pcmDbxResource, false, journal);
                
                journal.logEvent(Level.INFO, String.format("Zerowanie dokumentu zbiorczego dokid = %d", dok.getDokid()));
            }

            commitTransaction(pcmDbxResource);

        } catch (ESqlDbException e) {
            rollbackTransaction(pcmDbxResource);
            throw e;
        } catch (Throwable e) {
            rollbackTransaction(pcmDbxResource);
            throw new ESqlDbException("Kasowanie dokumentów z tablicy paragon", e);
        } finally {
            if (autoCommit) {
                pcmDbxResource.release();
            }
        }
    }

    /**
     * SQL and resource errors raised on commit are rethrown unchecked, so the calling method rolls
     * back and reports them.
     */
    private static void commitTransaction(ISqlDbResource dbResourceManyToOne) {
        try {
            dbResourceManyToOne.commitTransaction();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * kasaid, dt1 and dt2 feed the queries of both methods; typ1 and typ2, fixed to 20 and 52, are
     * the two document types that the summary-document select matches.
     */
    private static ArrayList<ISqlDbStatementNamedParam> createParams(int kasaId, IDateTime dateFrom, IDateTime dateTo) {
        ArrayList<ISqlDbStatementNamedParam> ar = TSqlDbNamedFactory.createEmptyParamList();
        ar.add(TSqlDbNamedFactory.createParam("kasaid", kasaId));
        ar.add(TSqlDbNamedFactory.createParam("dt1", dateFrom));
        ar.add(TSqlDbNamedFactory.createParam("dt2", dateTo));
        ar.add(TSqlDbNamedFactory.createParam("typ1", 20));
        ar.add(TSqlDbNamedFactory.createParam("typ2", 52));

        return ar;
    }

    /**
     * Errors here are only printed, so a failed rollback never replaces the exception the caller
     * is about to throw.
     */
    private static void rollbackTransaction(ISqlDbResource dbResourceManyToOne) {
        try {
            dbResourceManyToOne.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing transaction capability comes out as ESqlDbException, which the callers' try blocks
     * catch, roll back and rethrow.
     */
    private static void startTransaction(ISqlDbResource dbResourceManyToOne) throws ESqlDbException {
        try {
            dbResourceManyToOne.startTransaction();
        } catch (SqlDbNoneTransactionException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

}
