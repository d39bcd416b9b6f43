package pl.com.galnolix.pcm72dataexchange;

/**
 * Implementacja aspektów dokumentu PCM-72.
 *
 */
class PcmMmDocAspectsImpl extends PcmRetailDocAspectsImpl implements PcmMmDocAspects {

	/**
	 * Defaults stay in place until a setter runs: no stock info, not from EDI, related warehouse
	 * -1 and shop role and id 0.
	 */
	private IChangeStockInfo changeStockDec = null;
	private boolean fromEdi = false;
	private boolean addCentralaAsKlient = false;
	/**
	 * -1 means no related warehouse has been set.
	 */
	private int mmRelatedMagId = -1;
	private int rolaSklepu = 0;
	private int sklepId = 0;

	@Override
	public IChangeStockInfo getChangeStockDec() {
		return changeStockDec;
	}

	@Override
	public int getMmRelatedMagId() {
		return mmRelatedMagId;
	}

	@Override
	public boolean isFromEdi() {
		return fromEdi;
	}

	/**
	 * @param changeStockDec the changeStockDec to set
	 */
	public void setChangeStockDec(IChangeStockInfo changeStockDec) {
		this.changeStockDec = changeStockDec;
	}

	/**
	 * @param fromEdi the fromEdi to set
	 */
	public void setFromEdi(boolean fromEdi) {
		this.fromEdi = fromEdi;
	}

	@Override
	public boolean isAddCentralaAsKlient() {
		return addCentralaAsKlient;
	}

	public void setAddCentralaAsKlient(boolean addCentralaAsKlient) {
		this.addCentralaAsKlient = addCentralaAsKlient;
	}

	/**
	 * @param mmRelatedMagId the mmRelatedMagId to set
	 */
	public void setMmRelatedMagId(int mmRelatedMagId) {
		this.mmRelatedMagId = mmRelatedMagId;
	}
	/**
	 * @param rolaSklepu the rolaSklepu to set
	 */
	public void setRolaSklepu(int rolaSklepu) {
		this.rolaSklepu = rolaSklepu;
	}

	@Override
	public int getRolaSklepu() {
		return rolaSklepu;
	}

	/**
	 * @param sklepId the sklepId to set
	 */
	public void setSklepId(int sklepId) {
		this.sklepId = sklepId;
	}
	
	@Override
	public int getSklepId() {
		return sklepId;
	}


}
