package pl.com.galnolix.pcm72dataexchange;

public interface PcmMmDocAspects extends PcmRetailDocAspects {

    /**
     * Może być null.
     */
    public abstract IChangeStockInfo getChangeStockDec();

    /**
     * Numer magazynu powiązanego z dokumentem.
     */
    public abstract int getMmRelatedMagId();

    public abstract boolean isAddCentralaAsKlient();

    public abstract boolean isFromEdi();
    
}
