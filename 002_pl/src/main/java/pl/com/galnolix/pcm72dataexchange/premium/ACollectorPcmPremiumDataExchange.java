/*
 * Gathers point-of-sale documents (receipts, deleted receipts, cash pay-ins and pay-outs, bills
 * and daily fiscal reports) into per-key sales and fiscal import objects, and writes them to the
 * database later in one transaction. Each send method reads the date and POS number from the
 * incoming struct, asks the subclass for the matching sales and fiscal documents through
 * getSalesDoc and getFiscalDoc, and passes the data to both. Daily fiscal reports are the
 * exception: they are written and committed at once, in their own transaction. The two maps hold
 * the pending documents until exportCompleted flushes them, and they are emptied when that export
 * ends, whether it succeeds or fails.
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
import pl.com.galnolix.pcm72db.Pcm72ProductType;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Subclasses decide how date and POS map to a key and which import implementation to create; this
 * base class only routes data to the documents they return.
 */
abstract class ACollectorPcmPremiumDataExchange implements ICollectorPcmPremiumDataExchange {
	protected TPcm72Db db;
	protected IEventJournal logger;
	protected TPcm72DbxDataSource.Pcm72DataSourceDokWriteType workMode;
	
	/**
	 * Both maps use the same subclass key, so exportCompleted can pair a sales document with the
	 * fiscal document stored under the same key.
	 */
	protected Map<Integer, IPcmSalesImport> salesImport;
	protected Map<Integer, IPcmFiscalImport> fiscalImport;
	
	ACollectorPcmPremiumDataExchange(TPcm72DbxDataSource.Pcm72DataSourceDokWriteType dokWriteMode, TPcm72Db db, IEventJournal logger) {
		super();
		this.workMode = dokWriteMode;
		this.db = db;
		this.logger = logger;
		
		salesImport = new HashMap<>();
		fiscalImport = new HashMap<>();
	}

	@Override
	public void receiptSend(UdrStruct udr) throws ESqlDbException {
		try {
			// Looking up the sales document also creates it if it is absent, so its warehouse id
			// is known before the packaging values are priced.
			final IDateTime dateTime = getDate(udr, "DateTime");
			final int pos = getPosNo(udr);
			final int magId = getSalesDoc(dateTime, pos).getMagId();
			boolean isDocUpdated = false;
			{
				// obliczWartosciMag releases the resource it is given, so a fresh one is fetched
				// for each call.
				UdrStruct magValues = obliczWartosciMag(udr, magId, getResource());
				isDocUpdated = getSalesDoc(dateTime, pos).checkIsDocUpdated(udr, getResource(), true);

				// The struct is rebuilt as a basic struct carrying the two packaging totals and an
				// IsDocUpdated flag (1 or 0), so the imports below see them as ordinary fields.
				TBasicUdrStruct tmpUdr = UdrFactory.asBasicUdrStruct(udr);
				tmpUdr.addBigDecimalValue("SprzedazOpakCenaMag", magValues.getFieldBigDecimalValue("SprzedazOpakCenaMag"));
				tmpUdr.addBigDecimalValue("ZwrotOpakCenaMag", magValues.getFieldBigDecimalValue("ZwrotOpakCenaMag"));
				tmpUdr.addIntegerValue("IsDocUpdated", isDocUpdated ? 1 : 0);
				udr = tmpUdr;
			}
			
			// Type 1 is imported as a receipt and type 2 as a deleted receipt; any other type is
			// ignored.
			if (udr.getFieldIntegerValue("Type") == 1) {
				getSalesDoc(dateTime, pos).importReceipt(udr, getResource(), true);
				getFiscalDoc(dateTime, pos).importReceipt(udr);
			} else if (udr.getFieldIntegerValue("Type") == 2) {
				// When the sales document was already updated, the sales-side deletion is skipped,
				// but the fiscal document still records the deletion.
				if (!isDocUpdated)
					getSalesDoc(dateTime, pos).importDeleteReceipt(udr, getResource(), true);
				getFiscalDoc(dateTime, pos).importDeletedReceipt(udr);
			}

		} catch (Exception e) {
			// Every failure, checked or not, reaches the caller as an ESqlDbException.
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Sums warehouse price times quantity for items whose PCM type is 1, keeping returns apart
	 * from sales; items of other types add nothing, and an empty item table gives two zeros. For
	 * example, CenaMag 0.35 and quantity 12 give 4.2000, added to ZwrotOpakCenaMag if IsReturn is
	 * set. The resource is released in finally, so the caller must not use it afterwards.
	 */
	private UdrStruct obliczWartosciMag(UdrStruct udr, int magId, ISqlDbResource res) throws Exception {
		try {
			TBasicUdrStruct result = new TBasicUdrStruct();
			INumber sprzedazOpakCenaMag = TNumbersFactory.ZERO;
			INumber zwrotOpakCenaMag = TNumbersFactory.ZERO;

			UdrTable receiptItems = udr.getFieldTableValue("DocItems");
			for (int i = 0; i < receiptItems.getCount(); i++) {
				UdrStruct udrItem = (UdrStruct) receiptItems.getValue(i);
				// The product id arrives as a string and is parsed into an int before the
				// warehouse lookup.
				int productExtId = TNumbersFactory.createNumber(udrItem.getFieldStringValue("ProductExtId")).asInt();
				int productType = new Pcm72ProductType(udrItem.getFieldIntegerValue("ProductType")).getPcmType();
				boolean isReturn = udrItem.getFieldBooleanValue("IsReturn");
				INumber qty = TNumbersFactory.createNumber(udrItem.getFieldBigDecimalValue("Quantity"));

				switch (productType) {
				case 1: {
					INumber cenaMag = TNumbersFactory
							.createNumber(TPcmTowar.towarMag(productExtId, magId, res, false).getFieldBigDecimalValue("CenaMag"));
					// Each line is rounded to four decimal places before it is added, so the
					// totals are sums of rounded line values.
					INumber cena = cenaMag.multiply(qty).round(4);
					if (isReturn)
						zwrotOpakCenaMag = zwrotOpakCenaMag.add(cena);
					else
						sprzedazOpakCenaMag = sprzedazOpakCenaMag.add(cena);
					break;
				}
				}
			}
			result.addBigDecimalValue("SprzedazOpakCenaMag", sprzedazOpakCenaMag.asBigDecimal());
			result.addBigDecimalValue("ZwrotOpakCenaMag", zwrotOpakCenaMag.asBigDecimal());
			return result;
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			res.release();
		}
	}

	@Override
	public void payInOutSend(UdrStruct udr) throws ESqlDbException {
		try {
			final IDateTime dateTime = getDate(udr, "DateTime");
			final int pos = getPosNo(udr);
			
			// Types 3 and 5 count as pay-ins and types 4 and 6 as pay-outs; the fiscal document is
			// updated before the sales document, and other types change nothing.
			if (udr.getFieldIntegerValue("Type") == 3 || udr.getFieldIntegerValue("Type") == 5) {
				getFiscalDoc(dateTime, pos).importPayIn(udr);
				getSalesDoc(dateTime, pos).importPayIn(udr, getResource(), true);
			}

			if (udr.getFieldIntegerValue("Type") == 4 || udr.getFieldIntegerValue("Type") == 6) {
				getFiscalDoc(dateTime, pos).importPayOut(udr);
				getSalesDoc(dateTime, pos).importPayOut(udr, getResource(), true);
			}
						
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	@Override
	public UdrStruct fiscalReportDailySend(UdrStruct udr) throws ESqlDbException {
		// Unlike the other send methods, the report is written at once: it is imported, flushed in
		// its own transaction, committed to the database, and only then committed in the fiscal
		// document.
		ISqlDbResource res = null;
		IPcmFiscalImport fiscalDoc = null;
		try {
			res = getResource();
			res.startTransaction();

			final IDateTime dateTime = getDate(udr, "reportTime");
			final int pos = getPosNo(udr);
			// The document is kept in a local so that the catch block can roll it back even if a
			// later step fails.
			fiscalDoc = getFiscalDoc(dateTime, pos);
			
			getFiscalDoc(dateTime, pos).importFiscalReportDaily(udr);
			getFiscalDoc(dateTime, pos).acceptChanges(res);

			res.commitTransaction();
			getFiscalDoc(dateTime, pos).commit();
			
			TBasicUdrStruct fiscalReportDailyResultUdr = new TBasicUdrStruct();
			int idDoc = getFiscalDoc(dateTime, pos).getDokId();
			// A positive document id means the report was stored; the caller then gets
			// FiscalReportComplete and the id as text, and otherwise null.
			if(idDoc > 0) {
				fiscalReportDailyResultUdr.addBooleanValue("FiscalReportComplete", true);
				fiscalReportDailyResultUdr.addStringValue("ExtDokId", String.valueOf(idDoc));
				
				return fiscalReportDailyResultUdr;
			} else {
				return null;
			}
			
		} catch (Exception e) {
			if (res != null)
				db.rollbackTransaction(res);
			if (fiscalDoc != null)
				fiscalDoc.rollback();
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (res != null)
				res.release();
		}
	}

	@Override
	public void receiptRefundSend(IReceiptRefundDesc refund) throws ESqlDbException {
	}

	@Override
	public void billSend(UdrStruct udr) throws ESqlDbException {
		try {
			// This struct names its date field in lower case, unlike the DateTime field of
			// receipts and pay-ins.
			final IDateTime dateTime = getDate(udr, "datetime");
			final int pos = getPosNo(udr);

			getFiscalDoc(dateTime, pos).importBill(udr);
			getSalesDoc(dateTime, pos).importBill(udr, getResource(), true);

		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Flushes every pending document inside one database transaction. Each sales document is
	 * written first; its warehouse net and tax totals are then passed to the fiscal document under
	 * the same key before that one is written. A fiscal document with no sales document under its
	 * key is not flushed by the loop. In-memory commits happen only after the database commit, and
	 * a sales or fiscal import exception rolls back the database and every document.
	 */
	@Override
	public void exportCompleted(boolean removeAll) throws ESqlDbException {
		ISqlDbResource res = db.getResource();

		try {
			db.startTransaction(res);
		} catch (ESqlDbException sql) {
			res.release();
			throw sql;
		}

		try {
			for (Integer key : salesImport.keySet()) {
				IPcmSalesImport salesImp = salesImport.get(key);
				IPcmFiscalImport fiscalImp = fiscalImport.get(key);

				salesImp.acceptChanges(res, false);
				if (fiscalImp != null) {
					fiscalImp.importExtTotal(salesImp.getNettoMag(), salesImp.getPodatekMag());
					fiscalImp.acceptChanges(res);
				}
			}
			
			db.commitTransaction(res);

			for (IPcmSalesImport imp : salesImport.values()) {
				imp.commit();
			}

			for (IPcmFiscalImport imp : fiscalImport.values()) {
				imp.commit();
			}
			
			removeDoc(removeAll);
		} catch (EPcmSalesImport sqlImp) {
			db.rollbackTransaction(res);
			for (IPcmSalesImport imp : salesImport.values()) {
				imp.rollback();
			}
			for (IPcmFiscalImport imp : fiscalImport.values()) {
				imp.rollback();
			}
						
			throw new ESqlDbException(sqlImp.getMessage(), sqlImp);
		} catch (EPcmFiscalImport fiscImp) {
			db.rollbackTransaction(res);

			for (IPcmSalesImport imp : salesImport.values()) {
				imp.rollback();
			}
			for (IPcmFiscalImport imp : fiscalImport.values()) {
				imp.rollback();
			}
			
			throw new ESqlDbException(fiscImp.getMessage(), fiscImp);
		} finally {
			res.release();
			salesImport.clear();
			fiscalImport.clear();
		}
	}
	
	/**
	 * With removeAll both maps are emptied; otherwise, for each kasa id, only the document with
	 * the latest date is kept. A strictly later date replaces the current one, so among equal
	 * dates the first one met survives. For example, two sales documents for kasa 3 dated on two
	 * days leave only the later one. Matching is by object identity, not equals.
	 */
	private void removeDoc(boolean removeAll) {
		if(removeAll) {
			fiscalImport.clear();
			salesImport.clear();
			return;
		}
		
		ArrayList<Integer> removeList = new ArrayList<Integer>();
		Map<Integer,IPcmSalesImport> kasaId_salesImport_Map = new HashMap<Integer, IPcmSalesImport>();
		for(IPcmSalesImport value : salesImport.values()) {
			IPcmSalesImport importDoc = kasaId_salesImport_Map.get(value.getKasaId());
			if(importDoc == null) {
				kasaId_salesImport_Map.put(value.getKasaId(), value);
			} else if(value.getDate().compareTo(importDoc.getDate()) > 0){
				kasaId_salesImport_Map.put(value.getKasaId(), value);
			} 
		}
		
		for (Map.Entry<Integer, IPcmSalesImport> nextEntry : salesImport.entrySet()) {
			boolean findEntry = false;
			for(IPcmSalesImport value : kasaId_salesImport_Map.values()) {
				if(nextEntry.getValue() == value) {
					findEntry = true;
					break;
				}
			}
			
			if(!findEntry) {
				removeList.add(nextEntry.getKey());
			}
		}
				
		for(Integer key : removeList) {
			salesImport.remove(key);
		}
		removeList.clear();
		
		Map<Integer,IPcmFiscalImport> kasaId_fiscalImport_Map = new HashMap<Integer, IPcmFiscalImport>();
		for(IPcmFiscalImport value : fiscalImport.values()) {
			IPcmFiscalImport importDoc = kasaId_fiscalImport_Map.get(value.getKasaId());
			if(importDoc == null) {
				kasaId_fiscalImport_Map.put(value.getKasaId(), value);
			} else if(value.getDate().compareTo(importDoc.getDate()) > 0){
				kasaId_fiscalImport_Map.put(value.getKasaId(), value);
			} 
		}
		
		for (Map.Entry<Integer, IPcmFiscalImport> nextEntry : fiscalImport.entrySet()) {
			boolean findEntry = false;
			for(IPcmFiscalImport value : kasaId_fiscalImport_Map.values()) {
				if(nextEntry.getValue() == value) {
					findEntry = true;
					break;
				}
			}
			
			if(!findEntry) {
				removeList.add(nextEntry.getKey());
			}
		}
		
		for(Integer key : removeList) {
			fiscalImport.remove(key);
		}
	}

	abstract IPcmFiscalImport getFiscalDoc(IDateTime dateTime, int posno) throws ESqlDbException;
	abstract IPcmSalesImport getSalesDoc(IDateTime dateTime, int posno) throws ESqlDbException;
	
	/**
	 * Only the calendar day and the POS number form the key, so every document of the same day and
	 * POS, whatever its time, shares one key.
	 */
	protected int hashCode(IDateTime dateTime, int posno) {
		return String.format("[dt:%s][pn:%d]", dateTime.toStringFormatted("dd.MM.yyyy"), posno).hashCode();
	}
	
	protected IDateTime getDate(UdrStruct udr, String fieldName) throws UdrException {
		return TDateTimeFactory.createDateTime(udr.getFieldDateValue(fieldName));
	}
	
	protected int getPosNo(UdrStruct udr) throws UdrException {
		return udr.getFieldIntegerValue("Posid");
	}
	
	/**
	 * Each call takes a new resource from the database object.
	 */
	protected ISqlDbResource getResource() throws ESqlDbException {
		return db.getResource();
	}

}
