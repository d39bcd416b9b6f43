/*
 * Holds the settings for importing retail documents in mutable form: each value is set through a
 * setter and read back through the interface getter, with no checks or derived values.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrStruct;

public class PcmRetailDocAspectsImpl implements PcmRetailDocAspects {

    /**
     * False by default, so sale items carry no product group unless set.
     */
    private boolean allocateProdGroupOnPos;
    /**
     * Generating the next number in the day and opening a transaction both default to true; price
     * rounding defaults to 0.
     */
    private boolean generateNextInDay = true;
    private int kasaId;
    private UdrStruct kasaInfo;
    /**
     * Null until set. platnoscPos calls getKeyMapping() on the aspects it receives, so this must
     * be set before payments are encoded.
     */
    private KeyMapping keyMapping;
    private String lastAddedIdSql;
    /**
     * Defaults to a console event journal, unlike stockLogger, which stays null until
     * setStockLogger is called; kasaInfo and lastAddedIdSql likewise start null.
     */
    private IEventJournal logger = EventJournalFactory.createEventJournalConsole();
    private boolean openTransaction = true;
    private int priceRounding = 0;
    private IEventJournal stockLogger;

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

}
