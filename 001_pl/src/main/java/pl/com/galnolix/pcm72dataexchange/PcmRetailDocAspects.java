package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Aspekty włączania dokumentu sprzedaży do bazy.
 */
public interface PcmRetailDocAspects {

    int getKasaId();

    UdrStruct getKasaInfo();

    KeyMapping getKeyMapping();

    /**
     * SQL text used to read the id of the last inserted row.
     */
    String getLastAddedIdSql();

    IEventJournal getLogger();

    int getPriceRounding();

    IEventJournal getStockLogger();

    /**
     * false - pozycje sprzedaży bez grupy produktowej, true - pozycje sprzedaży
     * z przypisaniem do domyślnej grupy produktowej
     */
    boolean isAllocateProdGroupOnPos();

    /**
     * Returns true unless it has been set otherwise.
     */
    boolean isGenerateNextInDay();    

    boolean isOpenTransaction();

}
