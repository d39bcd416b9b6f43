/*
 * Holds the configuration a retail-document exchange reads through the PcmRetailDocAspects
 * interface, as plain fields. Setup code fills it through the setters, and consumers read the same
 * values back unchanged through the interface getters. Nothing is computed or checked here, so
 * each getter returns its field's default until the matching setter runs.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrStruct;

public class PcmRetailDocAspectsImpl implements PcmRetailDocAspects {

	private boolean allocateProdGroupOnPos;
	/**
	 * Two flags start true, unlike the boolean fields left at false.
	 */
	private boolean generateNextInDay = true;
	private int kasaId;
	/**
	 * kasaInfo, keyMapping and lastAddedIdSql have no initializer, so their getters return null
	 * until set.
	 */
	private UdrStruct kasaInfo;
	private KeyMapping keyMapping;
	private String lastAddedIdSql;
	/**
	 * getLogger returns this console journal until setLogger replaces it; stockLogger below has no
	 * such default and stays null until setStockLogger.
	 */
	private IEventJournal logger = EventJournalFactory.createEventJournalConsole();
	private boolean openTransaction = true;
	/**
	 * Stays 0 unless setPriceRounding supplies another value.
	 */
	private int priceRounding = 0;
	private IEventJournal stockLogger;

	private boolean locCzyObslugaKont = false;
	private boolean locCzyModulBankowy = false;
	/**
	 * getRozrachunekKontrId returns -1 until setRozrachunekKontrId is called.
	 */
	private int locRozrachunekKontrId = -1;

	@Override
	public int getKasaId() {
		return kasaId;
	}

	@Override
	public UdrStruct getKasaInfo() {
		return kasaInfo;
	}

	@Override
	public KeyMapping getKeyMapping() {
		return keyMapping;
	}

	@Override
	public String getLastAddedIdSql() {
		return lastAddedIdSql;
	}

	@Override
	public IEventJournal getLogger() {
		return logger;
	}

	@Override
	public int getPriceRounding() {
		return priceRounding;
	}

	@Override
	public IEventJournal getStockLogger() {
		return stockLogger;
	}

	@Override
	public boolean isAllocateProdGroupOnPos() {
		return allocateProdGroupOnPos;
	}

	@Override
	public boolean isGenerateNextInDay() {
		return generateNextInDay;
	}

	@Override
	public boolean isOpenTransaction() {
		return openTransaction;
	}

	/**
	 * Setters store their argument as given, with no range check and no synchronization.
	 */
	public void setAllocateProdGroupOnPos(boolean allocateProdGroupOnPos) {
		this.allocateProdGroupOnPos = allocateProdGroupOnPos;
	}

	public void setGenerateNextInDay(boolean generateNextInDay) {
		this.generateNextInDay = generateNextInDay;
	}

	public void setKasaId(int kasaId) {
		this.kasaId = kasaId;
	}

	public void setKasaInfo(UdrStruct kasaInfo) {
		this.kasaInfo = kasaInfo;
	}

	public void setKeyMapping(KeyMapping keyMapping) {
		this.keyMapping = keyMapping;
	}

	public void setLastAddedIdSql(String lastAddedIdSql) {
		this.lastAddedIdSql = lastAddedIdSql;
	}

	public void setLogger(IEventJournal logger) {
		this.logger = logger;
	}

	public void setOpenTransaction(boolean openTransaction) {
		this.openTransaction = openTransaction;
	}

	public void setPriceRounding(int priceRounding) {
		this.priceRounding = priceRounding;
	}

	public void setStockLogger(IEventJournal stockLogger) {
		this.stockLogger = stockLogger;
	}

	/**
	 * Each of these setters is read back by the accessor without the loc prefix, for example
	 * czyObslugaKont.
	 */
	public void setCzyObslugaKont(boolean locCzyObslugaKont) {
		this.locCzyObslugaKont = locCzyObslugaKont;
	}

	@Override
	public boolean czyObslugaKont() {
		return locCzyObslugaKont;
	}

	public void setCzyModulBankowy(boolean locCzyModulBankowy) {
		this.locCzyModulBankowy = locCzyModulBankowy;
	}

	@Override
	public boolean czyModulBankowy() {
		return locCzyModulBankowy;
	}
	
	public void setRozrachunekKontrId(int locRozrachunekKontrId) {
		this.locRozrachunekKontrId = locRozrachunekKontrId;
	}

	@Override
	public int getRozrachunekKontrId() {
		return locRozrachunekKontrId;
	}

}
