/*
 * Lazily creates and caches one fiscal import document and one sales import document per (time,
 * kasaId) key, picking the kind of document from the work mode held by the base class. Both
 * getters are synchronized and share the inherited fiscalImport and salesImport maps. On a miss
 * they build a document through TPcmSalesAndDataFiscalImportFactory, turn off auto-commit and
 * store it, so later calls with the same key get the same instance. Import-layer exceptions are
 * rewrapped as ESqlDbException.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Zbierak dokumentów typu "PcmPremiumOneToOne" - One To One.
 */
class TCollectorPcmPremiumDataExchangeOneToOne extends ACollectorPcmPremiumDataExchange implements ICollectorPcmPremiumDataExchange {
    /**
     * Konstruktor
     *
     * @param workMode
     * @param db
     * @param logger
     */
    TCollectorPcmPremiumDataExchangeOneToOne(TPcm72DbxDataSource.Pcm72DataSourceDokWriteType workMode, TPcm72Db db, IEventJournal logger) {
        // Work mode, database and logger are handed to the base class; the cache maps read below
        // are inherited, not created here.
        super(workMode, db, logger);
    }

    /**
     * Synchronized so two threads missing on the same key cannot each build a document, where the
     * second put would replace the first and orphan whatever was already imported into it.
     */
    @Override
    synchronized IPcmFiscalImport getFiscalDoc(IDateTime time, int kasaId) throws ESqlDbException {
        try {
            // The key is only the int from the inherited hashCode(time, kasaId), so any two pairs
            // with equal hash values share one cached document.
            int idx = getKey(time, kasaId);
            IPcmFiscalImport rv = fiscalImport.get(idx);
            if (rv == null) {
                // All three OneToOne modes build the same fiscal document from the same arguments.
                // Any other mode gets a TSpoofPcmFiscalImport whose methods do nothing, so fiscal
                // data for such a mode is silently discarded.
                switch (super.workMode) {
                    case Premium_OneToOne_No_Write_Receipt:
                        rv = TPcmSalesAndDataFiscalImportFactory.createFiscalImportDoc(kasaId, time, logger, getResource(), db.getLastAddedIdSql());
                        break;
                    case Premium_OneToOne_Write_Receipt_WithCustomer:
                        rv = TPcmSalesAndDataFiscalImportFactory.createFiscalImportDoc(kasaId, time, logger, getResource(), db.getLastAddedIdSql());
                        break;
                    case Premium_OneToOne_Write_Receipt:
                        rv = TPcmSalesAndDataFiscalImportFactory.createFiscalImportDoc(kasaId, time, logger, getResource(), db.getLastAddedIdSql());
                        break;
                    default:
                        rv = new TSpoofPcmFiscalImport();
                        break;
                }
                // With auto-commit off, imports pile up in the document until the collector calls
                // commit or rollback. On the spoof document this call is a no-op.
                rv.setAutoCommit(false);
                fiscalImport.put(idx, rv);
            }
            return rv;
        } catch (EPcmFiscalImport ex) {
            // Keeps the original exception as the cause, so callers only have to handle
            // ESqlDbException.
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    @Override
    synchronized IPcmSalesImport getSalesDoc(IDateTime time, int kasaId) throws ESqlDbException {
        try {
            int idx = getKey(time, kasaId);
            IPcmSalesImport rv = salesImport.get(idx);
            if (rv == null) {
                // Always true here; the same value goes to every sales document factory call.
                boolean releseDocIdId = true;
                // The mode chooses the sales document type: No_Write_Receipt gives None,
                // Write_Receipt_WithCustomer gives WithCustomer, Write_Receipt gives All.
                // db.isObslugaWieluKontKlienta() is passed through unchanged, and unknown modes
                // get a do-nothing TSpoofPcmSalesImport.
                switch (super.workMode) {
                    case Premium_OneToOne_No_Write_Receipt:
                        rv = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_NoReceipt(releseDocIdId, kasaId, time, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
                        break;
                    case Premium_OneToOne_Write_Receipt_WithCustomer:
                        rv = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_ReceiptWithCustomer(releseDocIdId, kasaId, time, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
                        break;
                    case Premium_OneToOne_Write_Receipt:
                        rv = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_ReceiptAll(releseDocIdId, kasaId, time, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
                        break;
                    default:
                        rv = new TSpoofPcmSalesImport();
                        break;
                }
                // As for fiscal documents, changes are held until an explicit commit or rollback.
                rv.setAutoCommit(false);
                salesImport.put(idx, rv);
            }
            return rv;
        } catch (EPcmSalesImport ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Both caches use this key, so a fiscal and a sales document for the same pair sit at the same
     * index in their separate maps.
     */
    private int getKey(IDateTime time, int kasaId) {
        return hashCode(time, kasaId);
    }
}
