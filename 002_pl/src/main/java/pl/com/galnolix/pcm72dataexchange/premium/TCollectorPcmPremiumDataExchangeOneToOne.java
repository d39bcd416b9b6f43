/*
 * Keeps one pair of sales and fiscal documents per POS terminal and day, keyed by the date and the
 * posno read from each incoming struct. Documents are created lazily and only for the
 * Premium_OneToOne_ write modes; any other mode gets spoof imports. New documents have auto-commit
 * switched off, so their writes wait for exportCompleted or, for fiscal reports, the daily report
 * transaction. Both getters are synchronized on the collector, so one key never gets two
 * documents.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.utilities.datetime.IDateTime;

class TCollectorPcmPremiumDataExchangeOneToOne extends ACollectorPcmPremiumDataExchange implements ICollectorPcmPremiumDataExchange {

	TCollectorPcmPremiumDataExchangeOneToOne(TPcm72DbxDataSource.Pcm72DataSourceDokWriteType dokWriteMode, TPcm72Db db, IEventJournal logger) {
		super(dokWriteMode, db, logger);
	}
	
	@Override
	synchronized IPcmFiscalImport getFiscalDoc(IDateTime dateTime, int posno) throws ESqlDbException {
		try {
			final int key = getKey(dateTime, posno);
			IPcmFiscalImport fiscalImp = fiscalImport.get(key);
			if (fiscalImp == null) {
				switch(workMode) {
				case Premium_OneToOne_No_Write_Receipt:
				case Premium_OneToOne_Write_Receipt_WithCustomer:
				case Premium_OneToOne_Write_Receipt:
					fiscalImp = TPcmSalesAndDataFiscalImportFactory.createFiscalImportDoc(posno, dateTime, false, logger, getResource(), db.getLastAddedIdSql());
					break;
				default:
					fiscalImp = new TSpoofPcmFiscalImport();
					break;
				}
				
				fiscalImp.setAutoCommit(false);
				fiscalImport.put(key, fiscalImp);
			}
			return fiscalImp;
		} catch (EPcmFiscalImport excFiscImp) {
			throw new ESqlDbException(excFiscImp.getMessage(), excFiscImp);
		}
	}

	@Override
	synchronized IPcmSalesImport getSalesDoc(IDateTime dateTime, int posno) throws ESqlDbException {
		try {
			final int key = getKey(dateTime, posno);
			IPcmSalesImport salesImp = salesImport.get(key);
			if (salesImp == null) {
				final boolean manyToOne = true;
				switch (workMode) {
				case Premium_OneToOne_No_Write_Receipt:
					salesImp = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_NoReceipt(manyToOne, posno, dateTime, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
					break;
				case Premium_OneToOne_Write_Receipt_WithCustomer:
					salesImp = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_ReceiptWithCustomer(manyToOne, posno, dateTime, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
					break;
				case Premium_OneToOne_Write_Receipt:
					salesImp = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_ReceiptAll(manyToOne, posno, dateTime, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
					break;
				default:
					salesImp = new TSpoofPcmSalesImport();
					break;
				}
				
				salesImp.setAutoCommit(false);
				
				salesImport.put(key, salesImp);
			}
			return salesImp;
		} catch (EPcmSalesImport excSalesImp) {
			throw new ESqlDbException(excSalesImp.getMessage(), excSalesImp);
		}
	}

	/**
	 * Two terminals on the same day get different keys, while two receipts of one terminal on the
	 * same day share one key.
	 */
	private int getKey(IDateTime dateTime, int posno) {
		return hashCode(dateTime, posno);
	}
}
