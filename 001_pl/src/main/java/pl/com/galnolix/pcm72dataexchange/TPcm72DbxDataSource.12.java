package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.premium.ICollectorPcmPremiumDataExchange;
import pl.com.galnolix.pcm72db.TPcmNumDok;
import pl.com.galnolix.pcm72db.TPcmPowiazanieUz;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.pos72db.TDbLibDocument;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcm72DbxDataSource {

	public static enum LinkTypeDbToDb {Receipt, CashierClearing, CashierClearingUser, CashierClearingSystem,
		FiscalReport,
		ReceiptBill,
		Formula,
		MiniMarketDoc, 
		StanStacji,
		CashierClearingOdbiory,
		CashierClearingWplaty,
		CashierClearingWyplaty,
		CashierClearingZwroty,
		CashierClearingBank,
		};
	
	/**
	 * Pairs the aspects used for a refund with its record, so both can be handed on as one refund
	 * description.
	 */
	private class TRefundDesc implements ICollectorPcmPremiumDataExchange.IReceiptRefundDesc{

		private PcmRetailDocAspectsImpl locAsp = null;
		private UdrStruct locUdr = null;
		
		TRefundDesc(PcmRetailDocAspectsImpl asp, UdrStruct udr) {
			locAsp = asp;
			locUdr = udr;
		}
		
		@Override
		public PcmRetailDocAspectsImpl getAspects() {
			return locAsp;
		}

		@Override
		public UdrStruct getUdr() {
			return locUdr;
		}
		
		
	}

	private TPcm72Db locDb = null;

	private boolean locAllocateProductGroupOnPos = false;

	private int locMagId = -1;
	private int locKasaId = -1; 
	private IEventJournal locLog = null;
	private boolean locPriceRoundingInPcm = false;
	private boolean locGetFromDbNextInDay = true;

	private IEventJournal stockQuantityLogger = null;

	private KeyMapping keym = new KeyMappingDirect();

	private boolean locIsSessionAbortedByException = false;
	
	
	private PcmRetailDocAspectsImpl getAspects(int kasaId, UdrStruct posConf)
	{

		PcmRetailDocAspectsImpl ret = new PcmRetailDocAspectsImpl();
		setRetailAspect(ret, kasaId, posConf);
		return ret;
		
	}

	/**
	 * The aspects always start with no open transaction; every caller gets the same shared key
	 * mapping, logger and rounding settings.
	 */
	private PcmRetailDocAspectsImpl setRetailAspect(PcmRetailDocAspectsImpl ret, int kasaId, UdrStruct posConf) {
		
		ret.setAllocateProdGroupOnPos(locAllocateProductGroupOnPos);
		ret.setGenerateNextInDay(locGetFromDbNextInDay);
		ret.setKasaId(kasaId);
		
		ret.setKasaInfo(posConf);
		
		ret.setKeyMapping(keym);
		
		ret.setLastAddedIdSql(locDb.getLastAddedIdSql());
		ret.setLogger(locLog);
		
		ret.setOpenTransaction(false);
		
		// Rounding in PCM is passed on as 1 when enabled and 0 otherwise.
		ret.setPriceRounding((locPriceRoundingInPcm) ? (1) : (0));
		
		ret.setStockLogger(stockQuantityLogger);
		
		return ret;
	}

	private PcmMmDocAspectsImpl getMmAspects() {
		
		PcmMmDocAspectsImpl ret = new PcmMmDocAspectsImpl();
		// Document aspects for the mini-market use this data source's own till id and no POS
		// configuration.
		setRetailAspect(ret, locKasaId, null);
		return ret;
		
	}

	private enum TypKwotyWplatyWyplaty {
		typKwotyWplata,
		typKwotyWyplata,
		typKwotyWyplataDoBanku,
		typKwotyWyplataZwroty,
		typKwotyOtwarcie
	}
	
	private class TParamToOpenShiftProvider implements TPcmPowiazanieUz.IParamToOpenShiftProvider {

		int kasaid = -1, magid = -1, pn = -1;
		boolean updateCounter = true;
		
		TParamToOpenShiftProvider(int kasaid, int magid, int pn)
		{
			this.kasaid = kasaid;
			this.magid = magid;
			this.pn = pn;
		}
		
		
		@Override
		public IEventJournal getEventJournal() {
			return locLog;
		}

		@Override
		public boolean getFromDbNextInDay() {
			return locGetFromDbNextInDay;
		}

		@Override
		public int getkasaid() {
			return kasaid;
		}

		@Override
		public int getmagid() {
			return magid;
		}

		@Override
		public String lastAddedSql() {
			return locDb.getLastAddedIdSql();
		}

		@Override
		public IDateTime openTime() {
			// Each call returns the current time, so the opening time is taken when the provider
			// is asked, not when it was built.
			return TDateTimeFactory.createDateTime();
		}

		@Override
		public int posNumber() {
			return pn;
		}

		@Override
		public boolean updateCounter() {
			return updateCounter;
		}
		
	}
	
	public static enum Pcm72DataSourceDokWriteType {
		Online(-1),
		Premium_No_Write_Receipt(0),
		Premium_Write_Receipt_WithCustomer(1),
		Premium_Write_Receipt(2),
		Premium_OneToOne_No_Write_Receipt(3),
		Premium_OneToOne_Write_Receipt_WithCustomer(4),
		Premium_OneToOne_Write_Receipt(5),
		;
		
		private int intValue;
		
		Pcm72DataSourceDokWriteType(int v) {
			intValue = v;
		}
		
		/**
		 * Any unmatched or null name falls back to Online rather than failing, so a misspelt
		 * setting quietly selects online writing.
		 */
		public static Pcm72DataSourceDokWriteType valueOfIgnoreCase(String name) {
			for (Pcm72DataSourceDokWriteType w : Pcm72DataSourceDokWriteType.values()) {
				if (w.name().equalsIgnoreCase(name))
					return w;
			}
			return Online;
		}
		
		/**
		 * An unknown integer, for example 7, likewise falls back to Online.
		 */
		public static Pcm72DataSourceDokWriteType fromInteger(int i) {
			for (Pcm72DataSourceDokWriteType w : Pcm72DataSourceDokWriteType.values()) {
				if (w.asInteger() == i)
					return w;
			}
			return Online;
		}
		
		public int asInteger() {
			return intValue; 
		}
		
		/**
		 * True only for the codes 0, 1 and 2; Online (-1) and the OneToOne types (3 to 5) are not
		 * many-to-one exports.
		 */
		public boolean isManyToOneExport() {
			return asInteger() < 3 && asInteger() > -1;  
		}
		
	}
	
	public UdrStruct sendZamowienieZewnetrzne(UdrStruct zamowienie) throws ESqlDbException
	{
		
		// An external order is sent through the delivery path with document type 50 and no stock
		// change, so stock quantities stay as they are.
		return sendDelivery(zamowienie, new IChangeStockInfo() {
		
		@Override
		public boolean addToStock() {
			return false;
		}
		
		@Override
		public String getFieldName() {
			return "correcteddeliveryquantity";
		}
		
		@Override
		public boolean putCenaEwidencyjna() {
			return false;
		}

		@Override
		public int getTypPozy() {
			return 0;
		}

		@Override
		public boolean putCenaMagFormTowar() {
			return true;
		}
		
		@Override
		public int getTypDok() {
			return 50;
		}
		
		@Override
		public boolean changeQuantityInStock() {
			return false;
		}
	}, false);
		
	}

	public boolean quantityIsAvailable(int prid, INumber qua) throws ESqlDbException
	{
		
		try {
			
			UdrStruct s = TPcmTowar.towarMag(prid, locMagId, locDb.getResource(), true);
		
			// A product with no stock row for this store is treated as unavailable rather than as
			// an error.
			if (s == null)
				return false;
			
			
			// Availability holds when the stock equals the requested quantity too; stock 5 with a
			// request of 5 returns true.
			return TNumbersFactory.createNumber(s.getFieldBigDecimalValue("stanmag")).compareTo(qua) >=  0;
			
		} catch (UdrException e) {
			e.printStackTrace();
			throw new ESqlDbException(e.getLocalizedMessage(), e);
		}
	}
	
	public INumber quantityRead(int prid) throws ESqlDbException
	{
		
		try {
			
			UdrStruct s = TPcmTowar.towarMag(prid, locMagId, locDb.getResource(), true);
		
			// Unlike quantityIsAvailable, there is no null check here, so a missing stock row ends
			// in a NullPointerException instead of an ESqlDbException.
			return TNumbersFactory.createNumber(s.getFieldBigDecimalValue("stanmag"));
			
		
		} catch (UdrException e) {
			e.printStackTrace();
			throw new ESqlDbException(e.getLocalizedMessage(), e);
		}
	}
	
	public boolean quantityLock(int prid, INumber quantity, boolean lockModInUDR) throws ESqlDbException {

		ISqlDbResource sdbRes = locDb.getResource();
		
		try {
			// The resource is released in finally on every path, including when the lock call
			// throws.
			return TPcmTowar.zablokujStanMagazynowy(prid, locMagId, quantity, lockModInUDR, sdbRes);
		} catch (UdrException e) {e.printStackTrace(); throw new ESqlDbException(e.getLocalizedMessage(), e);}
		finally
		{
			sdbRes.release();
		}
	
	}
	
	public void quantityUnlock(int prid, INumber quantity) throws ESqlDbException {

		ISqlDbResource sdbRes = locDb.getResource();
		
		try {
			TPcmTowar.odblokujStanMagazynowy(prid, locMagId, quantity, sdbRes);
		} catch (UdrException e) {e.printStackTrace(); throw new ESqlDbException(e.getLocalizedMessage(), e);}
		finally
		{
			sdbRes.release();
		}
	
	}
	
	public void quantityRemoveLocked(int prid, INumber quantity) throws ESqlDbException {

		ISqlDbResource sdbRes = locDb.getResource();
		
		try {
			TPcmTowar.zdejmijBlokadeZmniejszStanMagazynowy(prid, locMagId, quantity, sdbRes);
		} catch (UdrException e) {e.printStackTrace(); throw new ESqlDbException(e.getLocalizedMessage(), e);}
		finally
		{
			sdbRes.release();
		}
	
	}
	
	public int documentCounterRead(TDbLibDocument.DocType doctype) throws ESqlDbException
	{
		
		ISqlDbResource res = locDb.getResource();
		
		try {
			
			// Several POS types share one code: FORMULA and FORMULA_CORRECTION both give 25,
			// DOCUMENT_ON_OPEN and DOCUMENT_ON_CLOSE both give 56, and both external release types
			// give 5. NON_CANCEL_RECEIPT and any unlisted type give 21, so adding a new DocType
			// silently yields 21 unless a case is added.
			UdrStruct pt = TPcmNumDok.readFormatAndCounter(res, convertPos72DocTypeToPcmTypDok(doctype), locMagId, false, true);
			return pt.getFieldIntegerValue("counter");
			
		} catch (UdrException e) {e.printStackTrace(); throw new ESqlDbException(e.getLocalizedMessage(), e);}
		finally
		{
			res.release();
		}
		
	}
	public int documentCounterIncAndRead(TDbLibDocument.DocType doctype) throws ESqlDbException
	{
		
		ISqlDbResource res = locDb.getResource();
		
		try {
			
			UdrStruct pt = TPcmNumDok.readFormatAndCounter(res, convertPos72DocTypeToPcmTypDok(doctype), locMagId, true, true);
			return pt.getFieldIntegerValue("counter");
			
		} catch (UdrException e) {e.printStackTrace(); throw new ESqlDbException(e.getLocalizedMessage(), e);}
		finally
		{
			res.release();
		}
		
	}

	
	public void quantityRemove(int prid, INumber quantity) throws ESqlDbException
	{
		ISqlDbResource res = locDb.getResource();
		
		try {
			
			// The quantity is passed as the change with zero as the second amount, so the stock is
			// reduced without touching any price value.
			TPcmTowar.zmienStanMagazynowy(prid, locMagId, quantity, TNumbersFactory.ZERO, 0, res);
			
		} catch (UdrException e) {e.printStackTrace(); throw new ESqlDbException(e.getLocalizedMessage(), e);}
		finally
		{
			res.release();
		}
	}

	
	// Maps a POS document type to the PCM document type code
	public static int convertPos72DocTypeToPcmTypDok(TDbLibDocument.DocType doctype) {
		
		switch(doctype)
		{
		case CANCEL_RECEIPT: return 59;
		case DOMESTIC_RELEASE: return 10;
		case EXTERNALRELEASE: return 5;
		case INVOICEFORRECEIPT: return 36;
		// PAY_IN and PAY_OUT map to negative codes, so callers reading counters for them pass -1
		// or -2 to the numbering lookup.
		case PAY_IN: return -1;
		case PAY_OUT: return -2;
		case RECEIPTEXTERNALRELEASE: return 5;
		case RECEIPTREFUND: return 8;
		case RECEIPTREFUNDINVOICE: return 37;
		case FORMULA: return 25;
		case FORMULA_CORRECTION: return 25;		
		case PRZESUNIECIE_TOWARU: return 78;
		case PRZYJECIE_ZUZYTYCH_OPAKOWAN: return 77;
		case DOCUMENT_ON_OPEN: return 56;
		case DOCUMENT_ON_CLOSE: return 56;
		case WYDANIE_PREZENTU: return 55;
		case NON_CANCEL_RECEIPT: return 21;
		default: return 21;
		}
		
	}

	/**
	 * The flag only ever goes from false to true here; nothing shown resets it.
	 */
	public void setSessionAbortedByException() {
		
		locIsSessionAbortedByException = true;
		
	}
	
}
