/*
 * Picks and builds the premium data-exchange objects: a collector chosen by write mode, a fiscal
 * import document, and sales import documents that differ only in the IPcmSalesImportType they
 * pass on. Every method is static and returns a new instance on each call.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Fabryka obiektów do obsługi importu danych sprzedaży i danych fiskalnych
 */
public class TPcmSalesAndDataFiscalImportFactory {
    public static ICollectorPcmPremiumDataExchange createCollectorPcmPremiumDataExchange(
            TPcm72DbxDataSource.Pcm72DataSourceDokWriteType writeMode, int kasaId, TPcm72Db pcmDb, IEventJournal journal){
        // The three OneToOne modes share one collector type and the three other premium modes
        // share another; only the ManyToOne collector receives kasaId.
        switch (writeMode){
            case Premium_OneToOne_No_Write_Receipt:
            case Premium_OneToOne_Write_Receipt:
            case Premium_OneToOne_Write_Receipt_WithCustomer:
                return new TCollectorPcmPremiumDataExchangeOneToOne(writeMode, pcmDb, journal);
            case Premium_No_Write_Receipt:
            case Premium_Write_Receipt:
            case Premium_Write_Receipt_WithCustomer:
                return new TCollectorPcmPremiumDataExchangeManyToOne(writeMode, kasaId, pcmDb, journal);
            // Any other write mode gets the collector whose every call throws, so an unsupported
            // mode fails on first use and not here.
            default:
                return new TCollectorPcmPremiumDataExchangeSpoof();
        }
    }
    
    /**
     * The parameter order differs from the TPcmFiscalImport constructor, which takes the date
     * first and kasaId second.
     */
    public static IPcmFiscalImport createFiscalImportDoc(int kasaId, 
            IDateTime dateTimeFiscalImport, boolean transferOrder, IEventJournal journal, ISqlDbResource dbx, String description) throws EPcmFiscalImport{
        return new TPcmFiscalImport(dateTimeFiscalImport, kasaId, transferOrder, journal, dbx, description);
    }

    /**
     * The three sales factories differ only in the import type they pass (None, All or
     * WithCustomer); premium and the other arguments are passed through unchanged.
     */
    public static IPcmSalesImport createSalesImportDoc_NoReceipt(boolean premium, int kasaId, IDateTime dateTimeReceiptImport, 
            boolean transferOrder, IEventJournal journal, ISqlDbResource dbx, String description) throws EPcmSalesImport{
        return new TPcmSalesImport(IPcmSalesImport.IPcmSalesImportType.None, dateTimeReceiptImport, premium, kasaId, transferOrder, journal, dbx, description);
    }

    public static IPcmSalesImport createSalesImportDoc_ReceiptAll(boolean premium, int kasaId, IDateTime dateTimeReceiptImport, 
            boolean transferOrder, IEventJournal journal, ISqlDbResource dbx, String description) throws EPcmSalesImport{
        return new TPcmSalesImport(IPcmSalesImport.IPcmSalesImportType.All, dateTimeReceiptImport, premium, kasaId, transferOrder, journal, dbx, description);
    }

    public static IPcmSalesImport createSalesImportDoc_ReceiptWithCustomer(boolean premium, int kasaId, IDateTime dateTimeReceiptImport, 
            boolean transferOrder, IEventJournal journal, ISqlDbResource dbx, String description) throws EPcmSalesImport{
        return new TPcmSalesImport(IPcmSalesImport.IPcmSalesImportType.WithCustomer, dateTimeReceiptImport, premium, kasaId, transferOrder, journal, dbx, description);
    }
}
