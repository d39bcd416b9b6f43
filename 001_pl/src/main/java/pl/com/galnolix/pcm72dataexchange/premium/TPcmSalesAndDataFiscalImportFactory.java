/*
 * Static factory that maps a work mode to a collector and builds the fiscal and sales import
 * documents that collectors cache. The three many-to-one modes get
 * TCollectorPcmPremiumDataExchangeManyToOne, and the three OneToOne modes get
 * TCollectorPcmPremiumDataExchangeOneToOne. Any other mode gets the spoof collector, whose every
 * call throws. The document creators are thin wrappers that reorder their arguments for the
 * TPcmFiscalImport and TPcmSalesImport constructors.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TPcmSalesAndDataFiscalImportFactory {

    /**
     * sprzedawca is used only by the many-to-one collector; the OneToOne and spoof collectors
     * ignore it.
     */
    public static ICollectorPcmPremiumDataExchange createCollectorPcmPremiumDataExchange(
            TPcm72DbxDataSource.Pcm72DataSourceDokWriteType workMode,
            int sprzedawca,
            TPcm72Db db,
            IEventJournal logger) {
        ICollectorPcmPremiumDataExchange rv;
        switch (workMode) {
            case Premium_No_Write_Receipt:
            case Premium_Write_Receipt:
            case Premium_Write_Receipt_WithCustomer:
                rv = new TCollectorPcmPremiumDataExchangeManyToOne(workMode, sprzedawca, db, logger);
                break;
            case Premium_OneToOne_No_Write_Receipt:
            case Premium_OneToOne_Write_Receipt:
            case Premium_OneToOne_Write_Receipt_WithCustomer:
                rv = new TCollectorPcmPremiumDataExchangeOneToOne(workMode, db, logger);
                break;
            default:
                // Unlisted modes produce no error here; the failure shows up on the first call to
                // the returned collector.
                rv = new TCollectorPcmPremiumDataExchangeSpoof();
        }
        return rv;
    }

    /**
     * The date moves to the first constructor argument and the user id to the second.
     */
    public static IPcmFiscalImport createFiscalImportDoc(int pcmUserId, IDateTime defaultTerminDataOd, IEventJournal logger, ISqlDbResource resource, String lastAddedIdSql) throws EPcmFiscalImport {
        return new TPcmFiscalImport(defaultTerminDataOd, pcmUserId, logger, resource, lastAddedIdSql);
    }

    public static IPcmFiscalImport createFiscalImportDoc(int pcmUserId, IEventJournal logger, ISqlDbResource resource, String lastAddedIdSql) throws EPcmFiscalImport {
        // Same as the overload above, but the constructor gets a null date.
        return new TPcmFiscalImport(null, pcmUserId, logger, resource, lastAddedIdSql);
    }

    /**
     * The three sales creators differ only in the IPcmSalesImportType they pass: None here, All
     * and WithCustomer below.
     */
    public static IPcmSalesImport createSalesImportDoc_NoReceipt(boolean releseDocIdId, int pcmUserId, IDateTime defaultTerminDataOd, boolean isSupportCustomerAccount, IEventJournal logger, ISqlDbResource ds, String lastAddedIdSql) throws EPcmSalesImport {
        return new TPcmSalesImport(IPcmSalesImport.IPcmSalesImportType.None, defaultTerminDataOd, releseDocIdId, pcmUserId, isSupportCustomerAccount, logger, ds, lastAddedIdSql);
    }

    public static IPcmSalesImport createSalesImportDoc_ReceiptAll(boolean releseDocIdId, int pcmUserId, IDateTime defaultTerminDataOd, boolean isSupportCustomerAccount, IEventJournal logger, ISqlDbResource ds, String lastAddedIdSql) throws EPcmSalesImport {
        return new TPcmSalesImport(IPcmSalesImport.IPcmSalesImportType.All, defaultTerminDataOd, releseDocIdId, pcmUserId, isSupportCustomerAccount, logger, ds, lastAddedIdSql);
    }

    public static IPcmSalesImport createSalesImportDoc_ReceiptWithCustomer(boolean releseDocIdId, int pcmUserId, IDateTime defaultTerminDataOd, boolean isSupportCustomerAccount, IEventJournal logger, ISqlDbResource ds, String lastAddedIdSql) throws EPcmSalesImport {
        return new TPcmSalesImport(IPcmSalesImport.IPcmSalesImportType.WithCustomer, defaultTerminDataOd, releseDocIdId, pcmUserId, isSupportCustomerAccount, logger, ds, lastAddedIdSql);
    }
}
