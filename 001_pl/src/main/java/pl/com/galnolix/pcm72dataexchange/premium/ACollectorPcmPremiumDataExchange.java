/*
 * Collects POS documents into per-key fiscal and sales import objects and writes them all in one
 * database transaction. The document kinds are bills, receipts, deleted receipts, refunds,
 * pay-ins, pay-outs and daily fiscal reports. Each *Send method reads the document date and
 * "Posid", gets or creates the matching import objects through the subclass's
 * getFiscalDoc/getSalesDoc, and forwards the structure; UdrException is rethrown as
 * ESqlDbException. Callers make any number of send calls and then exportCompleted. That call
 * accepts the changes of every collected object under one transaction, commits or rolls back both
 * the database and the objects, and leaves both maps empty.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

abstract class ACollectorPcmPremiumDataExchange implements ICollectorPcmPremiumDataExchange {
	/**
	 * Both maps are keyed by the int a subclass derives from date and POS number, and they are
	 * filled lazily by getFiscalDoc/getSalesDoc.
	 */
	protected Map<Integer, IPcmFiscalImport> fiscalImport;
	protected Map<Integer, IPcmSalesImport> salesImport;
	protected IEventJournal logger;
	protected TPcm72DbxDataSource.Pcm72DataSourceDokWriteType workMode;
	protected TPcm72Db db;
	
	ACollectorPcmPremiumDataExchange(TPcm72DbxDataSource.Pcm72DataSourceDokWriteType workMode, TPcm72Db db, IEventJournal logger) {
		this.workMode = workMode;
		this.db = db;
		this.logger = logger;
		
		salesImport = new HashMap<Integer, IPcmSalesImport>();
		fiscalImport = new HashMap<Integer, IPcmFiscalImport>();
	}
	
	/**
	 * Must return the same object for the same key within one collection round, so that all
	 * documents of that key accumulate in it.
	 */
	abstract IPcmFiscalImport getFiscalDoc(IDateTime dateTime, int posNo) throws ESqlDbException;
	abstract IPcmSalesImport getSalesDoc(IDateTime dateTime, int posNo) throws ESqlDbException;
	
	/**
	 * A bill goes to the fiscal import first and then to the sales import. The sales import gets a
	 * fresh resource with releaseRes=true.
	 */
	@Override
	public void billSend(UdrStruct bill)
			throws ESqlDbException 
	{
		try {
			IDateTime billDateTime = TDateTimeFactory.createDateTime(bill.getFieldDateValue("datetime"));
			int pn = getPosNo(bill);
			IPcmFiscalImport fi = getFiscalDoc( billDateTime, pn );
			fi.importBill(bill);
			
			IPcmSalesImport si = getSalesDoc( billDateTime, pn );
			si.importBill( bill, getResource(), true );
			
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	@Override
	public void exportCompleted(boolean secondWave) throws ESqlDbException {
		// open resource
		ISqlDbResource res = db.getResource();
		// If the transaction cannot start, the resource is released here because the finally below
		// is never reached.
		try {
			db.startTransaction( res );
		} catch ( ESqlDbException e ) {
			res.release();
			throw e;
		}
		
		try {
			// import changes
			for ( IPcmSalesImport importItem : salesImport.values() ) {
				importItem.acceptChanges( res, false );
			}
			for ( IPcmFiscalImport importItem : fiscalImport.values() ) {
				importItem.acceptChanges( res, false );
			}
			// transaction close
			db.commitTransaction( res );
			for ( IPcmSalesImport importItem : salesImport.values() ) {
				importItem.commit();
			}
			for ( IPcmFiscalImport importItem : fiscalImport.values() ) {
				importItem.commit();
			}
			removeDoc(secondWave);
		} catch ( EPcmSalesImport e ) {
			// On any import failure, both the database transaction and every collected import
			// object are rolled back before the error is rethrown as ESqlDbException.
			db.rollbackTransaction( res );
			for ( IPcmSalesImport importItem : salesImport.values() ) {
				importItem.rollback();
			}
			for ( IPcmFiscalImport importItem : fiscalImport.values() ) {
				importItem.rollback();
			}
			throw new ESqlDbException(e.getMessage(), e);
		} catch ( EPcmFiscalImport e ) {
			db.rollbackTransaction( res );
			for ( IPcmSalesImport importItem : salesImport.values() ) {
				importItem.rollback();
			}
			for ( IPcmFiscalImport importItem : fiscalImport.values() ) {
				importItem.rollback();
			}
			throw new ESqlDbException(e.getMessage(), e);
		} catch ( RuntimeException e ) {
			db.rollbackTransaction( res );
			for ( IPcmSalesImport importItem : salesImport.values() ) {
				importItem.rollback();
			}
			for ( IPcmFiscalImport importItem : fiscalImport.values() ) {
				importItem.rollback();
			}
			throw e;
		} finally {
			// Whatever the outcome, the resource is freed and both maps are emptied.
			res.release();
			salesImport.clear();
			fiscalImport.clear();
		}

	}
	
	/**
	 * On the second wave, all docs are dropped. Otherwise, for each kasa id, only the sales doc
	 * and the fiscal doc with the latest date are kept. For example, kasa 1 with docs for two
	 * consecutive days keeps only the later one. On equal dates the first one met wins, because
	 * the comparison is strict.
	 */
	private void removeDoc(boolean secondWave) {
		
		if (secondWave) {
			fiscalImport.clear();
			salesImport.clear();
			return;
		}
		
		// leave the last sales docs
		ArrayList<Integer> toDelete = new ArrayList<Integer>();
		
		// find the last sales
		HashMap<Integer, IPcmSalesImport> salesDoc = new HashMap<Integer, IPcmSalesImport>();
		for (IPcmSalesImport doc : salesImport.values()) {
			IPcmSalesImport lastSales = salesDoc.get(doc.getKasaId());
			if (lastSales == null) {
				salesDoc.put(doc.getKasaId(), doc);
			} else { // compare date
				if (doc.getDate().compareTo(lastSales.getDate()) > 0) {
					salesDoc.put(doc.getKasaId(), doc);
				}
			}
		}
		
		// delete all pcm sales import but last (from each kasa_id)
		for (Map.Entry<Integer, IPcmSalesImport> doc : salesImport.entrySet()) {
			boolean keep = false;
			for (IPcmSalesImport lastDoc: salesDoc.values()) {
				// Identity comparison is enough because the kept docs are the same objects taken
				// from the map.
				if( doc.getValue() == lastDoc) {
					keep = true;
					break;
				}
			}
			
			if (!keep)
				toDelete.add(doc.getKey());
		}
		
		for (Integer i: toDelete) {
			salesImport.remove(i);
		}
		
		// leave the last fiscal docs
		toDelete.clear();
		
		// find the last fiscal
		HashMap<Integer, IPcmFiscalImport> fiscalDoc = new HashMap<Integer, IPcmFiscalImport>();
		for (IPcmFiscalImport doc : fiscalImport.values()) {
			IPcmFiscalImport lastFiscal = fiscalDoc.get(doc.getKasaId());
			if (lastFiscal == null) {
				fiscalDoc.put(doc.getKasaId(), doc);
			} else { // compare date
				if (doc.getDate().compareTo(lastFiscal.getDate()) > 0) {
					fiscalDoc.put(doc.getKasaId(), doc);
				}
			}
		}
		
		// delete all pcm fiscal import but last (from each kasa_id)
		for (Map.Entry<Integer, IPcmFiscalImport> doc : fiscalImport.entrySet()) {
			boolean keep = false;
			for (IPcmFiscalImport lastDoc: fiscalDoc.values()) {
				if( doc.getValue() == lastDoc) {
					keep = true;
					break;
				}
			}
			
			if (!keep)
				toDelete.add(doc.getKey());
		}
		
		for (Integer i: toDelete) {
			fiscalImport.remove(i);
		}
		
		
	}

	@Override
	public void fiscalReportDailySend(UdrStruct report)
			throws ESqlDbException {
		try {
			// A daily report is read from "reportTime" and touches only the fiscal import.
			IDateTime dateTime = TDateTimeFactory.createDateTime(report.getFieldDateValue("reportTime"));
			IPcmFiscalImport fi = getFiscalDoc( dateTime, 
					getPosNo( report ) );
			fi.importFiscalReportDaily(report);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	@Override
	public void payInOutSend(UdrStruct storno)
			throws ESqlDbException {
		try {
			IDateTime bonDateTime = TDateTimeFactory.createDateTime( storno.getFieldDateValue( "DateTime" ) );
			int pn = getPosNo( storno );
			// Type 3 is forwarded as a pay-in and Type 4 as a pay-out, each to both the fiscal and
			// the sales import. Any other Type is ignored.
			if( storno.getFieldIntegerValue( "Type" ) == 3) {
				IPcmFiscalImport fi = getFiscalDoc( bonDateTime, pn );
				fi.importPayIn(storno);
				IPcmSalesImport si = getSalesDoc( bonDateTime, pn );
				si.importPayIn( storno, getResource(), true );
			}

			if( storno.getFieldIntegerValue( "Type" ) == 4 ) {
				IPcmFiscalImport fi = getFiscalDoc( bonDateTime, pn );
				fi.importPayOut(storno);
				IPcmSalesImport si = getSalesDoc( bonDateTime, pn );
				si.importPayOut( storno, getResource(), true );
			}
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	@Override
	public void receiptRefundSend(IReceiptRefundDesc refundDesc)
			throws ESqlDbException {
		try {
			UdrStruct refund = refundDesc.getUdr();
			// Only Type 8 is handled, and only the sales import gets it. EPcmSalesImport is
			// rethrown as ESqlDbException.
			if( refund.getFieldIntegerValue( "Type" ) == 8 ) {
				IPcmSalesImport si = getSalesDoc( TDateTimeFactory.createDateTime(refund.getFieldDateValue("DateTime")), getPosNo( refund ) );
				si.importRefund( refundDesc, getResource(), true );
			}
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (EPcmSalesImport e) {
			throw new ESqlDbException(e.getMessage(), e);
		}		
	}

	@Override
	public void receiptSend(UdrStruct bon) throws ESqlDbException {
		try {
			IDateTime bonDateTime = TDateTimeFactory.createDateTime( bon.getFieldDateValue( "DateTime" ) );
			int pn = getPosNo( bon );
			// Type 1 imports a receipt and Type 2 a deleted receipt, in each case sales first and
			// then fiscal. Other types are ignored.
			if( bon.getFieldIntegerValue( "Type" ) == 1) {
				IPcmSalesImport si = getSalesDoc( bonDateTime, pn );
				si.importReceipt( bon, getResource(), true );
				IPcmFiscalImport fi = getFiscalDoc( bonDateTime, pn);
				fi.importReceipt(bon);				
			}
			
			if( bon.getFieldIntegerValue( "Type" ) == 2) {
				IPcmSalesImport si = getSalesDoc( bonDateTime, pn );
				si.importDeleteReceipt( bon, getResource(), true );
				IPcmFiscalImport fi = getFiscalDoc( bonDateTime, pn);
				fi.importDeletedReceipt(bon);
			}
		
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch( EPcmSalesImport e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * The key uses only the day part of the date plus the POS number, so all documents of one
	 * calendar day and one POS share a key whatever their time.
	 */
	protected int hashCode( IDateTime dt, int pn ) {
		String s = String.format( "[dt:%s][pn:%d]", dt.toStringFormatted( "dd.MM.yyyy" ), pn );
		return s.hashCode();
	}
	
	protected IDateTime getDate( UdrStruct udr, String fldName ) throws UdrException {
		IDateTime date = TDateTimeFactory.createDateTime(udr.getFieldDateValue( fldName ));
		return date;
	}
	
	protected int getPosNo( UdrStruct udr ) throws UdrException {
		return udr.getFieldIntegerValue( "Posid" );
	}
	
	/**
	 * Each call asks db for a new resource, so every caller that receives one must see that it is
	 * released.
	 */
	protected ISqlDbResource getResource() throws ESqlDbException {
		return db.getResource();
	}
}
