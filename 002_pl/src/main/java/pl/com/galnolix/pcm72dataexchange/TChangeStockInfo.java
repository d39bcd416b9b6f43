/*
 * Mutable holder of the options describing a stock change: whether stock is added or its quantity
 * changed, which prices are set, recalculated or updated, the field name, the document and
 * position types, and whether the document is unaccepted. Values are filled through setters, most
 * of them package-private, and read through the IChangeStockInfo getters.
 */
package pl.com.galnolix.pcm72dataexchange;

/**
 * <p>
 * Obiekt zawierający informacje o zmianie stanu magazynowego.
 * </p>
 */
class TChangeStockInfo implements IChangeStockInfo {

    private boolean locAddToStock;
    private boolean locChangeQuantityInStock;
    private boolean locCzyPrzeliczycCeneMag;
    private String locFieldName;
    private int locTypDok;
    private int locTypPozycji;
    private boolean locPutCenaEwidencyjna;
    private boolean locPutCenaMagFromTowar;
    private boolean locCzyNiezakceptowany;
    private boolean locUpdateCenaEwidencyjna;

    /**
     * Every flag starts false except czyPrzeliczycCeneMag, which starts true, so a new object asks
     * for a stock price recalculation unless told otherwise; the field name starts empty and both
     * types start at 0.
     */
    public TChangeStockInfo() {
        locAddToStock = false;
        locChangeQuantityInStock = false;
        locCzyPrzeliczycCeneMag = true;
        locFieldName = "";
        locTypDok = 0;
        locTypPozycji = 0;
        locPutCenaEwidencyjna = false;
        locPutCenaMagFromTowar = false;
        locCzyNiezakceptowany = false;
        locUpdateCenaEwidencyjna = false;
    }

    void setAddToStock(boolean addToStock) {
        this.locAddToStock = addToStock;
    }

    @Override
    public boolean addToStock() {
        return locAddToStock;
    }

    void setChangeQuantityInStock(boolean changeQuantityInStock) {
        this.locChangeQuantityInStock = changeQuantityInStock;
    }

    @Override
    public boolean changeQuantityInStock() {
        return locChangeQuantityInStock;
    }

    void setCzyPrzeliczycCeneMag(boolean aCzyPrzeliczycCeneMag) {
        this.locCzyPrzeliczycCeneMag = aCzyPrzeliczycCeneMag;
    }

    public boolean czyPrzeliczycCeneMag() {
        return locCzyPrzeliczycCeneMag;
    }

    void setFieldName(String fieldName) {
        this.locFieldName = fieldName;
    }

    @Override
    public String getFieldName() {
        return locFieldName;
    }

    void setTypDok(int aTypDok) {
        this.locTypDok = aTypDok;
    }

    @Override
    public int getTypDok() {
        return locTypDok;
    }

    void setTypPozycji(int aTypPozycji) {
        this.locTypPozycji = aTypPozycji;
    }

    /**
     * Returns the value given to setTypPozycji.
     */
    @Override
    public int getTypPozy() {
        return locTypPozycji;
    }

    void setPutCenaEwidencyjna(boolean aPutCenaEwidencyjna) {
        this.locPutCenaEwidencyjna = aPutCenaEwidencyjna;
    }

    @Override
    public boolean putCenaEwidencyjna() {
        return locPutCenaEwidencyjna;
    }

    void setPutCenaMagFromTowar(boolean aPutCenaMagFromTowar) {
        this.locPutCenaMagFromTowar = aPutCenaMagFromTowar;
    }

    @Override
    public boolean putCenaMagFormTowar() {
        return locPutCenaMagFromTowar;
    }

    public boolean czyDokNiezaakceptowany() {
        return locCzyNiezakceptowany;
    }

    public void setCzyDokNiezaakceptowany(boolean aCzyNiezakceptowany) {
        this.locCzyNiezakceptowany = aCzyNiezakceptowany;
    }

    /**
     * Stores the flag read back by czyAktualizowacCeneZakupu in locUpdateCenaEwidencyjna.
     */
    public void setCzyAktualizowacCeneZakupu(boolean aCzyAktualizowacCeneZakupu) {
        this.locUpdateCenaEwidencyjna = aCzyAktualizowacCeneZakupu;
    }

    public boolean czyAktualizowacCeneZakupu() {
        return this.locUpdateCenaEwidencyjna;
    }
}
