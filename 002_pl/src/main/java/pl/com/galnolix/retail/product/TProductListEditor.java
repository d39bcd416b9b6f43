package pl.com.galnolix.retail.product;

import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.labelprinting2.ILabelPrinter;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.unitname.IPropertyUnitNameDef;
import pl.com.galnolix.retail.vatrate.IPropertyVatRateDef;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Edytor listy towarów. Obsługuje listę towarów i umożliwia ich modyfikacje,
 * tworzenie, usuwanie, drukowanie etykietek i pozostałe operacje wymagające
 * wykonania na co najmniej jednym towarze ze zbioru towarów.
 */
class TProductListEditor implements IProductListEditor {

    private IPropertyProductDef.IPropertyProductDataSource prodMng = null;
    private IProductTableView locProdTable = null;
    private IProductTableView locPakageTable = null;
    private IBarcodeFormatDS locBcdFmtDs = null;
    private IProduct.IProductAdditionalDS locProdDs = null;
    private ILabelPrinter locLabelPrinter = null;
    private IEventJournal locLog = null;
    private ICategoryListEditor.ICategoryListEditorActions locCatListAct = null;
    private IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs = null;
    private IPropertyVatRateDef.IPropertyVatRateDataSource locVatRateDs = null;
    private IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs = null;

    /**
     * Konstruktor.
     *
     * @param prodMng wymagana instancja obiektu zarządającego danymi o
     * towarach.
     * @param locLabelPrinter instancja obiektu zarządającego drukarką etykietek.
     * @param locBcdFmtDs definicja dyspozytora do numerów towarów.
     * @param locProdDs definicja dyspozytora do odczytu i zapisu każdego
     * możliwego typu towaru.
     * @param locLog dziennik zdarzeń.
     * @param locCatListAct działania na edytorze drzewa kategorii.
     * @param locUnitNameDs dostarczyciel danych o nazwach jednostek miary.
     * @param locVatRateDs dostarczyciel danych o stawkach VAT.
     * @param locPgDs dostarczyciel danych o grupach towarów.
     *
     * @throws ProductEditingException problem ze zdefniowaniem dostarczyciela
     * danych o towarach.
     */
    TProductListEditor(IPropertyProductDef.IPropertyProductDataSource prodMng, ILabelPrinter locLabelPrinter, IBarcodeFormatDS locBcdFmtDs, IProduct.IProductAdditionalDS locProdDs, IEventJournal locLog, ICategoryListEditor.ICategoryListEditorActions locCatListAct, IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs, IPropertyVatRateDef.IPropertyVatRateDataSource locVatRateDs, IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs) throws ProductEditingException {
        super();
        if (prodMng == null) {
            throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.IPropertyProductDataSource_nie_moze_byc_null"));
        }
        this.prodMng = prodMng;
        // The one-argument-shorter constructor takes its list table from the data source, so the
        // list and later package lookups may share the same table object.
        this.locProdTable = this.prodMng.getProductTable();
        this.locLabelPrinter = locLabelPrinter;
        this.locBcdFmtDs = locBcdFmtDs;
        this.locProdDs = locProdDs;
        this.locLog = locLog;
        this.locCatListAct = locCatListAct;
        this.locUnitNameDs = locUnitNameDs;
        this.locVatRateDs = locVatRateDs;
        this.locPgDs = locPgDs;
    }

    /**
     * Konstruktor. Locjalna tablica ze sposobem odczytu i prezentacji danych
     * jest inna niż globalna.
     *
     * @param prodMng wymagana instancja obiektu zarządającego danymi o
     * towarach.
     * @param locProdTable tablic oraz wybór pozycji na liście.
     * @param locLabelPrinter instancja obiektu zarządającego drukarką etykietek.
     * @param locBcdFmtDs definicja dyspozytora do numerów towarów.
     * @param locProdDs definicja dyspozytora do odczytu i zapisu każdego
     * możliwego typu towaru.
     * @param locLog dziennik zdarzeń.
     * @param locCatListAct działania na edytorze drzewa kategorii.
     * @param locUnitNameDs dostarczyciel danych o nazwach jednostek miary.
     * @param locVatRateDs dostarczyciel danych o stawkach VAT.
     * @param locPgDs dostarczyciel danych o grupach towarów.
     *
     * @throws ProductEditingException problem ze zdefniowaniem dostarczyciela
     * danych o towarach.
     */
    TProductListEditor(IPropertyProductDef.IPropertyProductDataSource prodMng, IProductTableView locProdTable, ILabelPrinter locLabelPrinter, IBarcodeFormatDS locBcdFmtDs, IProduct.IProductAdditionalDS locProdDs, IEventJournal locLog, ICategoryListEditor.ICategoryListEditorActions locCatListAct, IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs, IPropertyVatRateDef.IPropertyVatRateDataSource locVatRateDs, IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs) throws ProductEditingException {
        super();
        if (prodMng == null) {
            throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.IPropertyProductDataSource_nie_moze_byc_null"));
        }
        this.prodMng = prodMng;
        // This table may differ from prodMng.getProductTable(); item indexes below always refer to
        // it, while set-item names and package tables are taken from the data source's table.
        this.locProdTable = locProdTable;
        this.locLabelPrinter = locLabelPrinter;
        this.locBcdFmtDs = locBcdFmtDs;
        this.locProdDs = locProdDs;
        this.locLog = locLog;
        this.locCatListAct = locCatListAct;
        this.locUnitNameDs = locUnitNameDs;
        this.locVatRateDs = locVatRateDs;
        this.locPgDs = locPgDs;
    }

    /**
     * Definicja tablicy dla listy towarów.
     *
     * @return implementacja interfejsu.
     */
    @Override
    public IProductTableView getListDefinition() {
        return locProdTable;
    }

    /**
     * Tworzenie edytora obiektu właściwego dla wskazanego elementu.
     *
     * @param index indeks wybranego elementu,
     * @param forEdit ustawione na true - obiekt musi być modyfikowalny.
     *
     * @return edytor obiektu na poziomie listy.
     *
     * @throws ProductEditingException jak coś poszło nie tak.
     */
    @Override
    public IProductEditor getItemEditor(int index, boolean forEdit) throws ProductEditingException {

        // Edit checks run before the range check, so an edit request on an out-of-range index
        // reaches isObjectReadOnly with that index first.
        if (forEdit) {
            if (isListReadOnly()) {
                throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Lista_produktow_nie_moze_byc_modyfikowana"));
            } else if (isObjectReadOnly(index)) {
                throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Ten_produkt_nie_moze_byc_modyfikowany"));
            }
        }
        // Negative or too large indexes, such as -1 when nothing is selected, end in the "no
        // product selected" exception instead of a table lookup.
        if ((index >= 0) && (index < locProdTable.getCount())) {
            try {
                IProduct product = TRetailProductFactory.createProduct(
                        locProdDs.readProduct(
                        locProdTable.getProductId(index)), locBcdFmtDs, locProdDs, locLog);

                //ustawiamy nazwy skladnikow
                if (product.getZestawEditor() != null) {

                    // The id is looked up in a fresh table from the data source, not locProdTable,
                    // so a filtered list view still resolves names of products outside it. The
                    // table is fetched once and disposed after use.
                    IProductTableView tabelaNazw = prodMng.getProductTable();
                    try {
                        List listaSkladnikow = product.getZestawEditor().getListaSkladnikow();
                        for (int skladnik = 0; skladnik < listaSkladnikow.size(); skladnik++) {
                            List listaTowarow = ((ISkladnikZestawuEditor) listaSkladnikow.get(skladnik)).getListaTowarow();
                            for (int towar = 0; towar < listaTowarow.size(); towar++) {
                                int indeksTowaru = tabelaNazw.getIndexById(((IProduktSkladnikaZestawuEditor) listaTowarow.get(towar)).getTowarId());
                                ((IProduktSkladnikaZestawuEditor) listaTowarow.get(towar)).setNazwa(tabelaNazw.getProductName(indeksTowaru));
                                ((IProduktSkladnikaZestawuEditor) listaTowarow.get(towar)).acceptChanges();
                            }
                            ((ISkladnikZestawuEditor) listaSkladnikow.get(skladnik)).acceptChanges();
                        }
                    } finally {
                        tabelaNazw.dispose();
                    }
                    product.getZestawEditor().acceptChanges();
                }

                // The package table is created lazily once and reused by every editor made
                // afterwards; dispose releases it only if it was created.
                if (locPakageTable == null) {
                    locPakageTable = prodMng.getProductTable();
                }
                // The table is wrapped in a non-disposable adapter so a product editor closing it
                // cannot dispose the table this list editor still holds.
                return TRetailProductFactory.createProductEditor(product, prodMng,
                        TRetailProductFactory.createNonDisposableProductTableAdapter(locPakageTable), locBcdFmtDs, locProdDs, locCatListAct, locUnitNameDs, locVatRateDs, locPgDs, locLog, locLabelPrinter);
            } catch (Exception e) {
                locLog.logEvent(Level.SEVERE, "", e);
                throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Blad_podczas_odczytu_produktu"), "", e);
            }
        } else {
            throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Zaden_produkt_nie_zostal_wybrany"));
        }
    }

    /**
     * Usunięcie wskazanego elementu
     *
     * @param index indeks wybranego elementu.
     *
     * @throws ProductEditingException jak coś poszło nie tak.
     */
    @Override
    public void deleteItem(int index) throws ProductEditingException {

        // Both read-only checks come before the range check, as in getItemEditor.
        if (isListReadOnly()) {
            throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Lista_produktow_nie_moze_byc_modyfikowana"));
        } else if (isObjectReadOnly(index)) {
            throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Ten_produkt_nie_moze_byc_modyfikowany"));
        }
        if ((index >= 0) && (index < locProdTable.getCount())) {
            try {
                prodMng.deleteProduct(locProdTable.getProductId(index));
            } catch (Exception e) {
                // Delete failures are logged at INFO, unlike read failures in getItemEditor.
                locLog.logEvent(Level.INFO, "", e);
                throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Blad_podczas_usuwania_produktu"), "", e);
            }
        } else {
            throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Zaden_produkt_nie_zostal_wybrany"));
        }
    }

    /**
     * Nazwa wybranego elementu. Argument funkcji powienien ograniczać
     * ewentualne błędy programistyczne związane z przekazywaniem parametru,
     * który nie wskazuje na żaden element na liście
     *
     * @param index indeks wybranego elementu.
     *
     * @return nazwa produktu.
     *
     * @throws ProductEditingException jak coś poszło nie tak.
     */
    @Override
    public String getItemName(int index) throws ProductEditingException {

        // No range check here: an invalid index goes straight to the table and any resulting
        // exception becomes a name-read error.
        IProduct p;
        try {
            p = TRetailProductFactory.createProduct(
                    locProdDs.readProduct(
                    locProdTable.getProductId(index)), locBcdFmtDs, locProdDs, locLog);

        } catch (Exception e) {
            locLog.logEvent(Level.INFO, "", e);
            throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Blad_odczytu_nazwy_produktu"), "", e);
        }
        return new String(p.getName());
    }

    /**
     * Wydruk etykietki.
     *
     * @param index indeks elementu,
     * @param numOfCopies liczba kopii etykietki, zależna od obiektu.
     * @param cenaKontraktowa numer cenowy z kontraktu który ma być uwzględniony .
     * @param printOnScreen czy wydruk ma być na ekranie
     *
     * @throws ProductEditingException jak coś poszło nie tak.
     */
    @Override
    public void printLabel(int index, int numOfCopies, INumber cenaKontraktowa, boolean printOnScreen) throws ProductEditingException {

        // The missing-printer exception is thrown inside the try, so it is caught below and
        // rewrapped as a general print error, with the specific message kept only as the cause.
        try {
            IProduct produkt = TRetailProductFactory.createProduct(
                    locProdDs.readProduct(
                    locProdTable.getProductId(index)), locBcdFmtDs, locProdDs, locLog);

            if (locLabelPrinter != null) {
                // Only the contract price is passed to the label adapter; the two remaining
                // arguments are always null here.
                locLabelPrinter.printLabel(new TLabelPrinterDataAdapter(produkt, cenaKontraktowa, null, null), numOfCopies, printOnScreen);
            } else {
                throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Blad_wydruku_etykietki_brak_zdefiniowanej_drukarki"));
            }
        } catch (Exception e) {
            locLog.logEvent(Level.INFO, "", e);
            throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Blad_wydruku_etykietki"), "", e);
        }
    }

    /**
     * Na podstawie indeksu konkretnego towaru ogarnie towar z bazy i zwaca dane
     * o nim zawarte w klasie IProductInfo.java
     *
     * @param index indeks elementu,
     *
     * @return dane o towarze
     *
     * @throws ProductEditingException jak coś poszło nie tak.
     */
    @Override
    public IProductInfo getProductInfo(int index) throws ProductEditingException {

        try {
            return prodMng.readProductInfoById(locProdTable.getProductId(index));
        } catch (Exception e) {
            locLog.logEvent(Level.INFO, "", e);
            throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Blad_odczytu_danych_o_towarze"), "", e);
        }
    }

    /**
     * Tworzenie edytora nowego obiektu.
     *
     * @return utworzony edytor.
     *
     * @throws ProductEditingException jak coś poszło nie tak.
     */
    @Override
    public IProductEditor createNewItemEditor() throws ProductEditingException {

        // No index is involved, so only the list-level read-only flag is checked before creating
        // an empty product.
        if (isListReadOnly()) {
            throw new ProductEditingException(Messages.getInstance().getString("TProductListEditor.Lista_produktow_nie_moze_byc_modyfikowana"));
        }

        IProduct product = TRetailProductFactory.createProduct(
                locBcdFmtDs,
                locProdDs,
                locLog);

        if (locPakageTable == null) {
            locPakageTable = prodMng.getProductTable();
        }
        return TRetailProductFactory.createProductEditor(product, prodMng,
                TRetailProductFactory.createNonDisposableProductTableAdapter(locPakageTable), locBcdFmtDs, locProdDs, locCatListAct, locUnitNameDs, locVatRateDs, locPgDs, locLog, locLabelPrinter);
    }

    @Override
    public void dispose() {
        // The change listener is cleared before dispose so no callback reaches this editor while
        // the table is torn down.
        locProdTable.setTableDataChangeListener(null);
        locProdTable.dispose();

        // Zwolnij zależności także.
        locPgDs.dispose();
        locCatListAct.dispose();

        // The package table exists only if an item editor was created, hence the null check.
        if (locPakageTable != null) {
            locPakageTable.setTableDataChangeListener(null);
            locPakageTable.dispose();
        }
    }

    /**
     * Czy zbiór towarów jest ogólnie dostępny do edycji.
     */
    @Override
    public boolean isListReadOnly() {
        return prodMng.isListReadOnly();
    }

    /**
     * Czy towar o danym indeksie nie jest modyfikowalny.
     *
     * @param index indeks elementu,
     *
     * @return true jak jest zablokowany do edycji
     */
    @Override
    public boolean isObjectReadOnly(int index) {
        return locProdTable.isObjectReadOnly(index);
    }
}
