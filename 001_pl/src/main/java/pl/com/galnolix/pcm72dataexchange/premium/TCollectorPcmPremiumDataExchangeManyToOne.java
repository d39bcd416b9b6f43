/*
 * Collector that folds documents from any number of POS terminals into one target POS number given
 * at construction. Keys and newly created import objects use that fixed pn and ignore the posNo
 * argument. As a result, all documents of one calendar day end up in a single fiscal import and a
 * single sales import. workMode selects which factory method builds the import objects. Unknown
 * modes get spoof objects instead.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.utilities.datetime.IDateTime;

class TCollectorPcmPremiumDataExchangeManyToOne extends ACollectorPcmPremiumDataExchange 
	implements ICollectorPcmPremiumDataExchange {
	
	/**
	 * The single POS number under which all terminals' documents are stored and keyed.
	 */
	private int pn;
	
	TCollectorPcmPremiumDataExchangeManyToOne(TPcm72DbxDataSource.Pcm72DataSourceDokWriteType workMode, int pn, TPcm72Db db, IEventJournal  logger){
		super(workMode, db, logger);
		this.pn = pn;
	}
	
	/**
	 * Synchronized so that concurrent sends for the same day cannot create two import objects for
	 * one key. Auto-commit is switched off because exportCompleted commits or rolls back all
	 * objects together.
	 */
	@Override
	synchronized IPcmFiscalImport getFiscalDoc(IDateTime dateTime, int posNo) throws ESqlDbException {
		try {
			int hashcode = getKey(dateTime);
			IPcmFiscalImport doc = fiscalImport.get(hashcode);
			if ( doc == null ) {
				switch( workMode) {
				case Premium_No_Write_Receipt : 
					doc = TPcmSalesAndDataFiscalImportFactory.createFiscalImportDoc(pn, dateTime, logger, getResource(), db.getLastAddedIdSql());	
					break;
				case Premium_Write_Receipt_WithCustomer :
					doc = TPcmSalesAndDataFiscalImportFactory.createFiscalImportDoc(pn, dateTime, logger, getResource(), db.getLastAddedIdSql());
					break;
				case Premium_Write_Receipt :
					doc = TPcmSalesAndDataFiscalImportFactory.createFiscalImportDoc(pn, dateTime, logger, getResource(), db.getLastAddedIdSql());
					break;
				default : 
					doc = new TSpoofPcmFiscalImport();
				}	
				doc.setAutoCommit( false );
				fiscalImport.put( hashcode, doc );
			}
			return doc;
		} catch (EPcmFiscalImport e) { 
			throw new ESqlDbException(e.getMessage(), e);
		}	
	}

	@Override
	synchronized IPcmSalesImport getSalesDoc(IDateTime dateTime, int posNo) throws ESqlDbException {
		try {
			int hashcode = getKey(dateTime);
			IPcmSalesImport doc = salesImport.get(hashcode);
			if ( doc == null ) {
				// kreds is always true for the sales imports created here.
				boolean kreds = true;
				switch( workMode) {
				case Premium_No_Write_Receipt : 
					doc = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_NoReceipt(kreds, pn, dateTime, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
					break;
				case Premium_Write_Receipt_WithCustomer :
					doc = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_ReceiptWithCustomer(kreds, pn, dateTime, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
					break;
				case Premium_Write_Receipt :
					doc = TPcmSalesAndDataFiscalImportFactory.createSalesImportDoc_ReceiptAll(kreds, pn, dateTime, db.isObslugaWieluKontKlienta(), logger, getResource(), db.getLastAddedIdSql());
					break;
				default : 
					doc = new TSpoofPcmSalesImport();
				}
			
				doc.setAutoCommit( false );
				salesImport.put( hashcode, doc );
			}
			return doc;
		} catch (EPcmSalesImport e) { 
			throw new ESqlDbException(e.getMessage(), e);
		}		
	}
	
	/**
	 * The key ignores the sending terminal and uses only the day plus the fixed pn.
	 */
	private int getKey( IDateTime dt) {
		return hashCode(dt, pn);
	}
}
