/*
 * Collects the data of all POS terminals into one pair of documents per day, keyed by the date and
 * the register number fixed at construction. The posno passed by the base class is ignored when
 * building the key, so receipts from different terminals on the same day merge into one document.
 * Documents are created lazily for the three Premium_ write modes; any other mode gets spoof
 * imports. Auto-commit is switched off on every new document, so nothing is committed before
 * exportCompleted or the daily report path does it.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.utilities.datetime.IDateTime;

class TCollectorPcmPremiumDataExchangeManyToOne extends ACollectorPcmPremiumDataExchange implements ICollectorPcmPremiumDataExchange {
	/**
	 * Register number under which every document of this collector is created and keyed.
	 */
	private int pn;
	
	TCollectorPcmPremiumDataExchangeManyToOne(TPcm72DbxDataSource.Pcm72DataSourceDokWriteType dokWriteMode, int pn, TPcm72Db db, IEventJournal logger) {
		super(dokWriteMode, db, logger);
		this.pn = pn;
	}
	
	@Override
	synchronized IPcmFiscalImport getFiscalDoc(IDateTime dateTime, int posno) throws ESqlDbException {
		try {
			final int key = getKey(dateTime);
			IPcmFiscalImport fiscalImp = fiscalImport.get(key);
			if (fiscalImp == null) {
				switch(workMode) {
				case Premium_No_Write_Receipt:
				case Premium_Write_Receipt_WithCustomer:
				case Premium_Write_Receipt:
					// True here marks the fiscal document as many-to-one; the one-to-one collector
					// passes false in the same place.
					fiscalImp = TPcmSalesAndDataFiscalImportFactory.createFiscalImportDoc(pn, dateTime, true, logger, getResource(), db.getLastAddedIdSql());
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
			final int key = getKey(dateTime);
			IPcmSalesImport salesImp = salesImport.get(key);
			if (salesImp == null) {
				final boolean manyToOne = true;
				switch (workMode) {
				case Premium_No_Write_Receipt:
					salesImp = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_NoReceipt(manyToOne, pn, dateTime, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
					break;
				case Premium_Write_Receipt_WithCustomer:
					salesImp = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_ReceiptWithCustomer(manyToOne, pn, dateTime, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
					break;
				case Premium_Write_Receipt:
					salesImp = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_ReceiptAll(manyToOne, pn, dateTime, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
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

	private int getKey(IDateTime dateTime) {
		return hashCode(dateTime, pn);
	}
}
