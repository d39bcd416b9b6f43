/*
 * Holds the extra settings for MM documents on top of the retail document settings, as plain
 * fields filled by setters and read through the interface getters.
 */
package pl.com.galnolix.pcm72dataexchange;

class PcmMmDocAspectsImpl extends PcmRetailDocAspectsImpl implements PcmMmDocAspects {

    private boolean fromEdi = false;
    /**
     * Stays -1 until a related warehouse number is set.
     */
    private int mmRelatedMagId = -1;
    /**
     * Stays null until set, so callers of getChangeStockDec must allow for null.
     */
    private IChangeStockInfo changeStockDec;

    /**
     * Package-visible and without an initializer, so it is false until setAddCentralaAsKlient is
     * called.
     */
    boolean isAddCentralaAsKlient;

    @Override
    public IChangeStockInfo getChangeStockDec() {
        return changeStockDec;
    }

    @Override
    public int getMmRelatedMagId() {
        return mmRelatedMagId;
    }

    @Override
    public boolean isAddCentralaAsKlient() {
        return isAddCentralaAsKlient;
    }

    @Override
    public boolean isFromEdi() {
        return fromEdi;
    }

    public void setAddCentralaAsKlient(boolean isAddCentralaAsKlient) {
        this.isAddCentralaAsKlient = isAddCentralaAsKlient;
    }

    public void setChangeStockDec(IChangeStockInfo changeStockDec) {
        this.changeStockDec = changeStockDec;
    }

    public void setFromEdi(boolean fromEdi) {
        this.fromEdi = fromEdi;
    }

    public void setMmRelatedMagId(int mmRelatedMagId) {
        this.mmRelatedMagId = mmRelatedMagId;
    }

}
