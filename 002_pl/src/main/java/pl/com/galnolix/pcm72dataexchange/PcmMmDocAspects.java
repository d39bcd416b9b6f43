package pl.com.galnolix.pcm72dataexchange;

/**
 * Extends the retail document aspects with data specific to MM (inter-warehouse) documents.
 */
public interface PcmMmDocAspects extends PcmRetailDocAspects {

	/**
	 * May return null when no stock-change settings were set.
	 */
	IChangeStockInfo getChangeStockDec();

	public int getMmRelatedMagId();
	
	/**
	 * @return true - gdy dokument zostal zaimportowany za pomocą EDI 
	 */
	public boolean isFromEdi();
	
	public boolean isAddCentralaAsKlient();
	
	/**
	 * @return rola sklepu
	 */
	public int getRolaSklepu();
	
	/**
	 * @return identyfikator sklepu
	 */
	public int getSklepId();
}
