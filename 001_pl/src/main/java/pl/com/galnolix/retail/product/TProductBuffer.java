/*
 * Keeps an in-memory table of products, together with the VAT rates, unit names and product groups
 * they refer to, filled from database result sets by runnables submitted to the given executor.
 * Each update...ResultSet method hands its iterator to a runnable. The runnable adds or updates
 * rows by database id, flags deleted ones, closes the iterator and then notifies the matching
 * change listeners with the changed row numbers; product and stock notifications pack a change
 * mask into the upper 32 bits of each number. Product rows keep only positions into VatTab,
 * UnitTab and GroupTab, so those tables have to be loaded before products. Products are addressed
 * by their position in ProductTab, which the loader only appends to or replaces in, while a sorted
 * id index and a barcode map let callers find a position. Most product getters take the read lock
 * of rwlProd, while the barcode map and the unit, VAT and group accessors are synchronized on the
 * object.
 */
package pl.com.galnolix.retail.product;

import java.math.BigInteger;
import java.text.CollationKey;
import java.text.Collator;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.unitname.TRetailUnitNameFactory;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Bufor towarów wraz ze stawkami VAT, jednostkami miar i asortymentami.
 * Ceny przechowywane są jako brutto.
 */
class TProductBuffer implements IProductBuffer {

    /**
     * When true, the product load also prints the time to the first record and the time of the
     * index sort; the final load summary is printed either way.
     */
    private boolean komunikaty = false;

    /**
     * Runs every load runnable; when null, the update...ResultSet methods do nothing. The product
     * and stock runnables both clear and refill InxTab, so running them at the same time would mix
     * their change lists.
     */
    private ExecutorService locSingleThreadExecutor = null;
    /**
     * Guards ProductTab: the product load takes the write lock only around add and set, while most
     * getters and comparators take the read lock, so a reader never sees the list in the middle of
     * a change.
     */
    private final ReentrantReadWriteLock rwlProd = new ReentrantReadWriteLock();
    private final Lock readLockProd = rwlProd.readLock();
    private final Lock writeLockProd = rwlProd.writeLock();
    /**
     * Read by the product runnable for each record, so a change affects only the records it reads
     * afterwards.
     */
    private boolean readDeletedProducts = false;
    /**
     * Called on the executor thread for each product record that TProductRec accepts, before the
     * row is stored, and once more through firstUpdateEnd after the first load ends.
     */
    private List<IProductBuffer.RowUpdateListner> rowUpdateListners = new ArrayList<>();
    private String name = "";

    @Override
    public void setLogName(String name) {
        // A null name keeps the previous prefix instead of clearing it.
        if (name == null) {
            return;
        }
        this.name = name;
    }

    /**
     * Builds the prefix for log and console messages: the name followed by a space, or nothing
     * when the name is empty, so "shop" gives "shop Stock [...]".
     */
    private String getText() {
        return name == null || name.length() == 0 ? "" : name + " ";
    }

    /**
     * Ustawienie na true powoduje, że usunięte z bazy produkty są w buforze i
     * mogły by być widoczne. Domyślnie usunięte towary są usuwane z bufora.
     * Można zmieńić te zachowaniez pomocą tej metody.
     *
     * @param readDeletedProducts
     */
    @Override
    public void setDeletedProductReadedToBuffer(boolean readDeletedProducts) {
        this.readDeletedProducts = readDeletedProducts;
    }

    /**
     * Dodaje listner powiadamiany o aktualizacji wierszy bufora.
     *
     * @param listner
     */
    @Override
    public void addRowUpdateListner(IProductBuffer.RowUpdateListner listner) {
        // Listeners are called in registration order; this class has no method that removes one.
        rowUpdateListners.add(listner);
    }

    /**
     * Obiekty powiadamiające listnery o zmianach w poszczególnych buforach.
     */
    private TDataBuffer ProductListener = null;
    private TDataBuffer ProductGroupListener = null;
    private TDataBuffer UnitNameListener = null;
    private TDataBuffer VatRateListener = null;
    /**
     * Unit names in load order. A product stores its unit as a position in this list
     * (jednostka_ID), so the loader appends or replaces rows in place and only flags deleted ones.
     */
    private ArrayList<TUnitNameRec> UnitTab = null;
    /**
     * Netto and brutto prices of a product are converted through the rate found at its vat_ID in
     * this list.
     */
    private ArrayList<TVatRateRec> VatTab = null;
    /**
     * Default-locale collator with TERTIARY strength, set in the constructor; TProductRec's field
     * initializer uses it, so records can only be built after construction.
     */
    private Collator plCollator = null;
    /**
     * Product groups in load order; asortyment_ID in each product row is a position here.
     */
    private ArrayList<TProductGroupRec> GroupTab = null;
    /**
     * Tablica, która będzie informować o zmianach w buforze asortymentów
     * towarów.
     */
    private ArrayList<TInxRec> InxPGTab = null;
    // tabela indeksów dla kodów kreskowych
    private HashMap<String, UdrIdentifier[]> BarCodeIndex = new HashMap<>(5000, 0.75f);
    // Jeżeli kolekcja towar- barkody- kategorie nie została załadowona to jest a false
    private boolean isProductDataLoaded = false;
    /**
     * Set at the end of each VAT run; addVatRateDbProgressListener checks it to release a late
     * listener at once.
     */
    private boolean isVatRateDataLoaded = false;

    /**
     * One change entry: a row position plus a mask whose bit n is set when the field with
     * ProductMask ordinal n changed. The unit, VAT and group runnables send only rowNo.
     */
    private class TInxRec {

        public int rowNo;
        public int mask; //Maska zmian

        public TInxRec(int rowNo) {
            this.rowNo = rowNo;
            this.mask = 0;
        }

        public TInxRec(int rowNo, int mask) {
            this.rowNo = rowNo;
            this.mask = mask;
        }
    }
    Lock lock;

    /**
     * Rekord asortymentu towarów w buforze.
     */
    private class TProductGroupRec {

        public IProductGroup group;
        private boolean isDelete = false;
        public long change; //Czas wczytania rekordu do bufora w milisekundach.

        public TProductGroupRec(IProductGroup group, long change) {
            this.group = group;
            this.change = change;
            // The deleted flag is copied from the group when the record is built;
            // setProductGroupIsDelete later changes only this copy.
            this.isDelete = group.isDeleted();
        }
    }

    /**
     * Pairs a VAT rate with a deleted flag that starts as the rate's own and is set by the loader
     * when a deletion record arrives.
     */
    private class TVatRateRec {

        public IVatRate vr;
        private boolean isDelete = false;

        public TVatRateRec(IVatRate vr) {
            this.vr = vr;
            this.isDelete = this.vr.isDeleted();
        }
    }

    /**
     * Same pairing as TVatRateRec, for a unit name.
     */
    private class TUnitNameRec {

        public IUnitName un;
        private boolean isDelete = false;

        public TUnitNameRec(IUnitName un) {
            this.un = un;
            this.isDelete = this.un.isDeleted();
        }
    }

    /**
     * One barcode of a product, with the price level it selects and an optional alternative
     * product name; the row constructor passes level 1 and an empty name when the record lacks
     * them.
     */
    private class TLocBarcode {

        private IBarcode locBcd;
        private int locPriceLevel;
        private String locName = "";

        TLocBarcode(IBarcode bcd, int priceLevel, String barcodeName) {
            locBcd = bcd;
            locPriceLevel = priceLevel;
            locName = barcodeName;
        }

        IBarcode getBarcode() {
            return locBcd;
        }

        int getPriceLevel() {
            return locPriceLevel;
        }

        String getProductName() {
            return locName;
        }
    }

    /**
     * One product row. cena1 to cena4 and cenaMin are brutto amounts scaled by 10^4 (12.34 is held
     * as 123400), and purchasePriceNetto is netto on the same scale. Ilosc and locPackageWeight
     * are scaled by 10^3. asortyment_ID, vat_ID and jednostka_ID are positions in GroupTab, VatTab
     * and UnitTab, not database ids.
     */
    private class TProductRec {

        public UdrIdentifier prod_DbId = null;

        public UdrIdentifier opak_DbId = null;
        public String loc_prod_nazwa = "";
        public String loc_prod_nazwa_skr = "";
        public String loc_prod_pkwiu = "";  //PKWiU towaru
        public String loc_prod_indeks = "";  //Dodatkowy indeks towaru
        /**
         * Collation key of the name, refreshed by setProdNazwa, so compareProductName compares
         * prepared keys instead of collating the strings on every call.
         */
        public CollationKey collKey = null;
        public CollationKey collKeyNazwaSkr = plCollator.getCollationKey("");
        private long Ilosc = 0;

        public long cena1;

        /**
         * Cena zakupu netto.
         */
        public long purchasePriceNetto;

        public long cena2;
        public long cena3;
        public long cena4;
        public long cenaMin;
        /**
         * Flaga, true jeżeli produkt został usunięty
         */
        public boolean IsDeleted = false;

        public boolean IsPromotion = false;

        public IBarcode domyslny_kod;
        public int asortyment_ID;
        public int vat_ID;
        public int jednostka_ID;
        /**
         * Copied from PriceModifyLevel and returned unchanged by getPriceType.
         */
        public int statusCeny = 0;
        //Lista wszystkich kodów kreskowych danego towaru,
        public ArrayList<TLocBarcode> kody = new ArrayList<>();
        /**
         * Identyfikatory wartości kategorii przypisanych do towaru.
         */
        public ArrayList<UdrIdentifier> wartosci = new ArrayList<>();
        /**
         * Set from the Type field, then overridden to FUEL when IsFuel is true.
         */
        private IProduct.ProductType typ = IProduct.ProductType.ARTICLE;
        private boolean isAdditionalFiscalPrinter = false;
        private boolean isQuantityRequired = false;
        private boolean isWeightRequired = false;
        private boolean isLotControlRequired = false;
        private long locPackageWeight;
        public int customerAge;
        public int locKitchenPrinterNumber;
        /**
         * Additional discount scaled by 100, so 7.5 is kept as 750.
         */
        private int locAdditionalDiscount = 0;
        public boolean isSerialNumberRequired = false;

        /**
         * Set the name only through this method, so collKey stays in step with it.
         */
        public void setProdNazwa(String str) {
            this.loc_prod_nazwa = str;
            collKey = plCollator.getCollationKey(loc_prod_nazwa);
        }

        public String getProdNazwa() {
            return this.loc_prod_nazwa;
        }

        /**
         * Keeps collKeyNazwaSkr in step with the abbreviated name, as setProdNazwa does for the
         * full name.
         */
        public void setProdNazwaSkr(String str) {
            this.loc_prod_nazwa_skr = str;
            collKeyNazwaSkr = plCollator.getCollationKey(loc_prod_nazwa_skr);
        }

        public String getProdNazwaSkr() {
            return this.loc_prod_nazwa_skr;
        }

        /**
         * Undoes the 10^4 scaling, so 123400 becomes 12.3400. For netto the brutto amount goes
         * through the product's VAT rate, so vat_ID has to point to a row in VatTab.
         */
        private INumber getPriceMinAsNumber(boolean isBrutto) {
            INumber result = TNumbersFactory.createNumber(this.cenaMin).moveDecimalPoint(-4);
            if (isBrutto) {
                return result;
            }
            return VatTab.get(vat_ID).vr.computeNettoFrom(TNumbersFactory.createNumber(result));
        }

        /**
         * Price levels 1 to 4 use the same scaling and the same netto conversion; they differ only
         * in the field read.
         */
        private INumber getPrice1AsNumber(boolean isBrutto) {
            INumber result = TNumbersFactory.createNumber(this.cena1).moveDecimalPoint(-4);
            if (isBrutto) {
                return result;
            }
            return VatTab.get(vat_ID).vr.computeNettoFrom(TNumbersFactory.createNumber(result));
        }

        /**
         * Level 2, computed as for level 1.
         */
        private INumber getPrice2AsNumber(boolean isBrutto) {
            INumber result = TNumbersFactory.createNumber(this.cena2).moveDecimalPoint(-4);
            if (isBrutto) {
                return result;
            }
            return VatTab.get(vat_ID).vr.computeNettoFrom(TNumbersFactory.createNumber(result));
        }

        /**
         * The reverse of the sale prices: the purchase price is stored netto, so a netto request
         * returns it directly and only brutto goes through computeBruttoFrom.
         */
        private INumber getPricePurchaseAsNumber(boolean isBrutto) {
            INumber result = TNumbersFactory.createNumber(this.purchasePriceNetto).moveDecimalPoint(-4);
            if (!isBrutto) {
                return result;
            }
            return VatTab.get(vat_ID).vr.computeBruttoFrom(TNumbersFactory.createNumber(result));
        }

        private INumber getPrice3AsNumber(boolean isBrutto) {
            INumber result = TNumbersFactory.createNumber(this.cena3).moveDecimalPoint(-4);
            if (isBrutto) {
                return result;
            }
            return VatTab.get(vat_ID).vr.computeNettoFrom(TNumbersFactory.createNumber(result));
        }

        private INumber getPrice4AsNumber(boolean isBrutto) {
            INumber result = TNumbersFactory.createNumber(this.cena4).moveDecimalPoint(-4);
            if (isBrutto) {
                return result;
            }
            return VatTab.get(vat_ID).vr.computeNettoFrom(TNumbersFactory.createNumber(result));
        }

        /**
         * The weight is held in thousandths, so 46 returns 0.046.
         */
        private INumber getProductWeightAsNumber() {
            INumber result = TNumbersFactory.createNumber(this.locPackageWeight).moveDecimalPoint(-3);
            return result;
        }

        /**
         * Builds one buffer row from a database record. Unit names, product groups and VAT rates
         * must already be in their tables, because the row keeps only their positions. A missing
         * VAT rate throws, since netto prices could not be converted to brutto and later price
         * getters would index VatTab with -1. A missing unit or group leaves -1 in the row without
         * an error. A UdrException is logged and rethrown as ProductPropertyNotFoundException, so
         * the row is rejected.
         */
        TProductRec(final UdrStruct struct) throws ProductPropertyNotFoundException {

            UdrIdentifier VatRateId = null;
            UdrIdentifier UnitNameId = null;
            UdrIdentifier ProductGroupId = null;
            UdrIdentifier PackageId = null;
            // The read lock is released in finally before the caller takes the write lock, because
            // a thread holding the read lock of a ReentrantReadWriteLock cannot acquire its write
            // lock.
            readLockProd.lock();
            try {
                this.prod_DbId = struct.getFieldIdentifierValue("ProductId");
                statusCeny = struct.getFieldIntegerValue("PriceModifyLevel");
                // A new row always starts as not deleted; the product runnable sets the flag
                // afterwards when the record is a deletion.
                this.IsDeleted = false;
                this.setProdNazwa(struct.getFieldStringValue("Name"));
                // AbbrevName is optional; without it the abbreviated name stays empty.
                if (struct.hasField("AbbrevName")) {
                    this.setProdNazwaSkr(struct.getFieldStringValue("AbbrevName"));
                }
                // pkwiu and indeks replace their empty defaults only when the field exists and is
                // not null.
                if (struct.hasField("pkwiu") && struct.getFieldObjectValue("pkwiu") != null) {
                    loc_prod_pkwiu = new String(struct.getFieldStringValue("pkwiu"));
                }
                if (struct.hasField("indeks") && struct.getFieldObjectValue("indeks") != null) {
                    loc_prod_indeks = new String(struct.getFieldStringValue("indeks"));
                }

                VatRateId = struct.getFieldIdentifierValue("VatRateId");
                this.vat_ID = getVatRateById(VatRateId);
                if (vat_ID == -1) {
                    throw new ProductPropertyNotFoundException("[TProductBuffer:TProductRec]Brak stawki vat dla produktu:" + getProdNazwa());
                }

                // A unit or group that is not found leaves -1 in the row, and any later getter or
                // comparator that indexes UnitTab or GroupTab with it throws
                // IndexOutOfBoundsException.
                UnitNameId = struct.getFieldIdentifierValue("UnitNameId");
                jednostka_ID = getUnitNameById(UnitNameId);

                ProductGroupId = struct.getFieldIdentifierValue("ProductGroupId");
                asortyment_ID = getProductGroupById(ProductGroupId);

                // The minimum price takes PriceMinBrutto first, otherwise converts PriceMinNetto
                // through the product's rate, otherwise stays zero; moveDecimalPoint(4) scales it,
                // so 9.99 becomes 99900.
                INumber lcPriceMin = TNumbersFactory.ZERO;
                if (struct.hasField("PriceMinBrutto")) {
                    lcPriceMin = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("PriceMinBrutto")).moveDecimalPoint(4);
                } else if (struct.hasField("PriceMinNetto")) {
                    lcPriceMin = VatTab.get(vat_ID).vr.computeBruttoFrom(TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("PriceMinNetto"))).moveDecimalPoint(4);
                }
                this.cenaMin = lcPriceMin.asLong();

                // Price 1 has no zero fallback: when Price1Brutto is absent, Price1Netto is read
                // unconditionally and converted to brutto.
                INumber lcCena1 = null;
                if (struct.hasField("Price1Brutto")) {
                    lcCena1 = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Price1Brutto")).moveDecimalPoint(4);
                } else {
                    lcCena1 = VatTab.get(vat_ID).vr.computeBruttoFrom(TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Price1Netto"))).moveDecimalPoint(4);
                }
                this.cena1 = lcCena1.asLong();

                // The purchase price stays netto; a missing or null field gives zero.
                INumber lcCenaZakupu = TNumbersFactory.ZERO;
                if (struct.hasField("pricepurchasenetto") && struct.getFieldObjectValue("pricepurchasenetto") != null) {
                    lcCenaZakupu = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("pricepurchasenetto")).moveDecimalPoint(4);
                }
                this.purchasePriceNetto = lcCenaZakupu.asLong();

                // Price levels 2 to 4 follow the same brutto-first rule as price 1.
                INumber lcCena2 = null;
                if (struct.hasField("Price2Brutto")) {
                    lcCena2 = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Price2Brutto")).moveDecimalPoint(4);
                } else {
                    lcCena2 = VatTab.get(vat_ID).vr.computeBruttoFrom(TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Price2Netto"))).moveDecimalPoint(4);
                }
                this.cena2 = lcCena2.asLong();

                INumber lcCena3 = null;
                if (struct.hasField("Price3Brutto")) {
                    lcCena3 = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Price3Brutto")).moveDecimalPoint(4);
                } else {
                    lcCena3 = VatTab.get(vat_ID).vr.computeBruttoFrom(TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Price3Netto"))).moveDecimalPoint(4);
                }
                this.cena3 = lcCena3.asLong();

                INumber lcCena4 = null;
                if (struct.hasField("Price4Brutto")) {
                    lcCena4 = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Price4Brutto")).moveDecimalPoint(4);
                } else {
                    lcCena4 = VatTab.get(vat_ID).vr.computeBruttoFrom(TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Price4Netto"))).moveDecimalPoint(4);
                }
                this.cena4 = lcCena4.asLong();

                this.typ = TRetailProductFactory.convertType(struct.getFieldIntegerValue("Type"));

                // Only the value 1 marks a separate fiscal printer; any other integer gives false.
                this.isAdditionalFiscalPrinter = (struct.getFieldIntegerValue("IsSeparateFiscalPrinter") == 1);
                if (struct.hasField("IsQuantityRequired")) {
                    this.isQuantityRequired = struct.getFieldBooleanValue("IsQuantityRequired");
                } else {
                    this.isQuantityRequired = false;
                }
                if (struct.hasField("IsWeightRequired")) {
                    this.isWeightRequired = struct.getFieldBooleanValue("IsWeightRequired");
                } else {
                    this.isWeightRequired = false;
                }

                if (struct.hasField("KitchenPrinterNumber")) {
                    locKitchenPrinterNumber = struct.getFieldIntegerValue("KitchenPrinterNumber");
                } else {
                    locKitchenPrinterNumber = 0;
                }

                // A package id is kept only when it is non-null and PackageInTandem is true or
                // absent; otherwise opak_DbId is null and getPackageId returns null.
                PackageId = struct.getFieldIdentifierValue("PackageId");
                boolean packageInTandem = true;
                if (struct.hasField("PackageInTandem")) {
                    packageInTandem = struct.getFieldBooleanValue("PackageInTandem");
                }

                if (!PackageId.isNull() && packageInTandem) {
                    this.opak_DbId = PackageId;
                } else {
                    this.opak_DbId = null;
                }

                // Barcodes are kept in record order. makeMask compares them position by position,
                // so codes that only changed order still count as a change.
                UdrTable Barcodes = struct.getFieldTableValue("Barcodes");
                for (int i = 0; i < Barcodes.getCount(); i++) {
                    UdrStruct s1 = (UdrStruct) Barcodes.getValue(i);
                    IBarcode barcode = TRetailProductFactory.createBarcode(s1, locBcdFmtDs);
                    int priceLevel = 1;
                    String barcodeName = "";
                    if (s1.hasField("PriceLevel")) {
                        priceLevel = s1.getFieldIntegerValue("PriceLevel");
                    }
                    if (s1.hasField("ProductName")) {
                        barcodeName = new String(s1.getFieldStringValue("ProductName"));
                    }
                    this.kody.add(new TLocBarcode(barcode, priceLevel, barcodeName));
                }

                // The default barcode is built from its own string field; if the barcode factory
                // returns null the whole row is rejected.
                String DefaultBarcode = struct.getFieldStringValue("DefaultBarcode");
                this.domyslny_kod = TRetailProductFactory.createBarcode(DefaultBarcode, locBcdFmtDs);
                if (this.domyslny_kod == null) {
                    throw new ProductPropertyNotFoundException("Nie znaleziono domyślnego barkodu " + DefaultBarcode + " na liście barkodów");
                }
                // Wartości kategorii przypisane do towaru
                UdrTable Categories = struct.getFieldTableValue("Categories");
                // Category value ids are kept in record order, which makeMask also compares pair
                // by pair.
                for (int i = 0; i < Categories.getCount(); i++) {
                    UdrStruct s1 = (UdrStruct) Categories.getValue(i);
                    this.wartosci.add(s1.getFieldIdentifierValue("CatVal"));
                }
                // The quantity is multiplied by 10^5 and cut to a long, then shifted back two
                // places and rounded, which leaves it scaled by 10^3: 2.5 gives 250000, then
                // 2500.00, then 2500.
                INumber dbQuantity = TNumbersFactory.createNumber((long) (1e5 * struct.getFieldBigDecimalValue("Quantity").doubleValue())).moveDecimalPoint(-2).round(0);
                Ilosc = dbQuantity.asLong();

                // The package weight is rounded to thousandths, so 0.0456 becomes 46.
                INumber packageWeight = TNumbersFactory.ZERO;
                if (struct.hasField("PackageWeight")) {
                    packageWeight = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("PackageWeight")).moveDecimalPoint(3).round(0);
                }
                this.locPackageWeight = packageWeight.asLong();
                if (struct.hasField("CustomerAge")) {
                    customerAge = struct.getFieldIntegerValue("CustomerAge");
                } else {
                    customerAge = 0;
                }
                // IsFuel overrides the converted Type, so the fuel flag wins over any type code.
                if (struct.hasField("IsFuel") && struct.getFieldBooleanValue("IsFuel")) {
                    this.typ = IProduct.ProductType.FUEL;
                }
                if (struct.hasField("IsLotControl")) {
                    this.isLotControlRequired = struct.getFieldBooleanValue("IsLotControl");
                } else {
                    this.isLotControlRequired = false;
                }
                // AdditionalDiscount is rounded to hundredths and kept as an int, so 7.5 becomes
                // 750.
                if (struct.hasField("AdditionalDiscount")) {
                    locAdditionalDiscount = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("AdditionalDiscount")).moveDecimalPoint(2).round(0).asInt();
                } else {
                    locAdditionalDiscount = 0;
                }
                if (struct.hasField("IsSerialNumberRequired")) {
                    this.isSerialNumberRequired = struct.getFieldBooleanValue("IsSerialNumberRequired");
                } else {
                    this.isSerialNumberRequired = false;
                }
                if (struct.hasField("IsPromotion")) {
                    this.IsPromotion = struct.getFieldBooleanValue("IsPromotion");
                } else {
                    this.IsPromotion = false;
                }
            } catch (UdrException ex) {
                locLog.logEvent(java.util.logging.Level.INFO, getText(), ex);
                // The product name in this message is empty when the failure came before the Name
                // field was read.
                throw new ProductPropertyNotFoundException(getText() + "Niekompletny rekord produktu: " + getProdNazwa());
            } finally {
                readLockProd.unlock();
            }
        }

        /**
         * Applies the same 10^5 cut and rounding as the constructor, so a stock update and a full
         * load store the same value for the same quantity.
         */
        void setIlosc(INumber quantity) {
            INumber dbQuantity = TNumbersFactory.createNumber((long) (1e5 * quantity.asDouble())).moveDecimalPoint(-2).round(0);
            Ilosc = dbQuantity.asLong();

        }

        /**
         * Divides by 10^3, so 2500 reads as 2.500.
         */
        INumber getIloscAsNumber() {
            return TNumbersFactory.createNumber(Ilosc).moveDecimalPoint(-3);
        }

        public UdrIdentifier getId() {
            return this.prod_DbId.duplicateUdr();
        }

        public UdrIdentifier getPackageId() {
            return this.opak_DbId != null
                    ? this.opak_DbId.duplicateUdr()
                    : null;
        }

        /**
         * @param src
         * @return maskaBitowa zawiera informację o tym, które wartości w
         * obiekcie TProductRec uległy zmianie.
         */
        int makeMask(final TProductRec src) {
            // Bits start clear, and each step below sets the bit of one ProductMask ordinal when
            // this stored row and the new record src differ. Minimum and purchase prices, the
            // abbreviated name, PKWiU and the boolean flags are not compared, so a change to them
            // alone gives mask 0.
            BigInteger maskaBitowa = new BigInteger("0");

            // The name and the index use exact String comparison, so a change of case alone sets
            // the bit.
            BigInteger pole1 = getProdNazwa().compareTo(src.getProdNazwa()) != 0
                    ? maskaBitowa.setBit(IProductTab.ProductMask.NAME.ordinal())
                    : maskaBitowa.clearBit(IProductTab.ProductMask.NAME.ordinal());

            BigInteger pole2 = this.loc_prod_indeks.compareTo(src.loc_prod_indeks) != 0
                    ? pole1.setBit(IProductTab.ProductMask.INDEKS.ordinal())
                    : pole1.clearBit(IProductTab.ProductMask.INDEKS.ordinal());

            BigInteger pole3 = this.Ilosc != src.Ilosc
                    ? pole2.setBit(IProductTab.ProductMask.QUANTITY.ordinal())
                    : pole2.clearBit(IProductTab.ProductMask.QUANTITY.ordinal());

            BigInteger pole4 = this.cena1 != src.cena1
                    ? pole3.setBit(IProductTab.ProductMask.PRICE1.ordinal())
                    : pole3.clearBit(IProductTab.ProductMask.PRICE1.ordinal());

            BigInteger pole5 = this.cena2 != src.cena2
                    ? pole4.setBit(IProductTab.ProductMask.PRICE2.ordinal())
                    : pole4.clearBit(IProductTab.ProductMask.PRICE2.ordinal());

            BigInteger pole6 = this.cena3 != src.cena3
                    ? pole5.setBit(IProductTab.ProductMask.PRICE3.ordinal())
                    : pole5.clearBit(IProductTab.ProductMask.PRICE3.ordinal());

            BigInteger pole7 = this.cena4 != src.cena4
                    ? pole6.setBit(IProductTab.ProductMask.PRICE4.ordinal())
                    : pole6.clearBit(IProductTab.ProductMask.PRICE4.ordinal());

            BigInteger pole8 = this.domyslny_kod.getNormalizedCode().compareTo(src.domyslny_kod.getNormalizedCode()) != 0
                    ? pole7.setBit(IProductTab.ProductMask.DEFBARCODE.ordinal())
                    : pole7.clearBit(IProductTab.ProductMask.DEFBARCODE.ordinal());

            BigInteger pole9 = this.asortyment_ID != src.asortyment_ID
                    ? pole8.setBit(IProductTab.ProductMask.PG.ordinal())
                    : pole8.clearBit(IProductTab.ProductMask.PG.ordinal());

            BigInteger pole10 = this.vat_ID != src.vat_ID
                    ? pole9.setBit(IProductTab.ProductMask.VAT.ordinal())
                    : pole9.clearBit(IProductTab.ProductMask.VAT.ordinal());

            BigInteger pole11 = this.jednostka_ID != src.jednostka_ID
                    ? pole10.setBit(IProductTab.ProductMask.UN.ordinal())
                    : pole10.clearBit(IProductTab.ProductMask.UN.ordinal());

            BigInteger pole12;
            // A different number of barcodes sets the bit at once; with equal counts the first
            // pair that differs in normalized code sets it.
            if (this.kody.size() != src.kody.size()) {
                pole12 = pole11.setBit(IProductTab.ProductMask.BARCODES.ordinal());
            } else {
                pole12 = pole11.clearBit(IProductTab.ProductMask.BARCODES.ordinal());

                for (int x = 0; x < this.kody.size(); ++x) {
                    if (this.kody.get(x).getBarcode().getNormalizedCode().compareTo(src.kody.get(x).getBarcode().getNormalizedCode()) != 0) {
                        pole12 = pole12.setBit(IProductTab.ProductMask.BARCODES.ordinal());
                        break;
                    }
                }
            }

            BigInteger pole13;
            if (this.wartosci.size() != src.wartosci.size()) {
                pole13 = pole12.setBit(IProductTab.ProductMask.CATEGORY.ordinal());
            } else {
                pole13 = pole12.clearBit(IProductTab.ProductMask.CATEGORY.ordinal());

                // A comparison that throws counts as a difference for the category bit.
                for (int x = 0; x < this.wartosci.size(); ++x) {
                    try {
                        if (this.wartosci.get(x).compareUdr(src.wartosci.get(x)) != 0) {
                            pole13 = pole13.setBit(IProductTab.ProductMask.CATEGORY.ordinal());
                            break;
                        }
                    } catch (UdrException ex) {
                        pole13 = pole13.setBit(IProductTab.ProductMask.CATEGORY.ordinal());
                    }
                }
            }

            BigInteger pole14 = this.typ != src.typ
                    ? pole13.setBit(IProductTab.ProductMask.TYPE.ordinal())
                    : pole13.clearBit(IProductTab.ProductMask.TYPE.ordinal());

            // intValue keeps only the low 32 bits, so a ProductMask ordinal above 31 would not
            // survive in the mask.
            return pole14.intValue();
        }

        /**
         * Sets the same fourteen bits that makeMask can set, so new and deleted rows tell
         * listeners that every tracked field changed.
         */
        int makeMaskForAll() {
            return new BigInteger("0")
                    .setBit(IProductTab.ProductMask.NAME.ordinal())
                    .setBit(IProductTab.ProductMask.QUANTITY.ordinal())
                    .setBit(IProductTab.ProductMask.PRICE1.ordinal())
                    .setBit(IProductTab.ProductMask.PRICE2.ordinal())
                    .setBit(IProductTab.ProductMask.PRICE3.ordinal())
                    .setBit(IProductTab.ProductMask.PRICE4.ordinal())
                    .setBit(IProductTab.ProductMask.DEFBARCODE.ordinal())
                    .setBit(IProductTab.ProductMask.PG.ordinal())
                    .setBit(IProductTab.ProductMask.VAT.ordinal())
                    .setBit(IProductTab.ProductMask.UN.ordinal())
                    .setBit(IProductTab.ProductMask.BARCODES.ordinal())
                    .setBit(IProductTab.ProductMask.CATEGORY.ordinal())
                    .setBit(IProductTab.ProductMask.TYPE.ordinal())
                    .setBit(IProductTab.ProductMask.INDEKS.ordinal())
                    .intValue();
        }
    }

    /**
     * Product rows addressed by position. The loader only appends or replaces, so a position given
     * to a listener keeps naming the same product.
     */
    private ArrayList<TProductRec> ProductTab = null;
    /**
     * Change entries of the current product or stock run; each run clears it at the start and
     * sends it to the ProductListener listeners at the end.
     */
    private ArrayList<TInxRec> InxTab = null;

    /**
     * Symbole formatowania liczb.
     */
    private DecimalFormatSymbols locSymbols = null;
    /**
     * Obiekt wysyłający komunikaty o postępie odczytu danych z bazy.
     */
    private ProgressListener progress = null;
    /**
     * Progress listener for the VAT load, set by addVatRateDbProgressListener and released when a
     * VAT run finishes.
     */
    private ProgressListener vatRateProgress = null;
    /**
     * Barcode format source passed to TRetailProductFactory for each barcode of a product.
     */
    private IBarcodeFormatDS locBcdFmtDs = null;
    /**
     * Indeks towarów posortowany wg identyfikatora, przeszukiwany binarnie.
     */
    private ArrayList<TProductTabIndex> ProductTabIndex = null;

    /**
     * Entry of ProductTabIndex that pairs a product id with its ProductTab position; lookups build
     * a probe with position 0 because only towid takes part in the comparison.
     */
    private class TProductTabIndex {

        UdrIdentifier towid;
        Integer poz;

        TProductTabIndex(UdrIdentifier towid, Integer poz) {
            this.towid = towid;
            this.poz = poz;
        }
    }

    private IEventJournal locLog = null;

    /**
     * Creates the four notifier buffers and the empty tables; nothing is loaded until the
     * update...ResultSet methods are called. ProductTabIndex stays null until the first product
     * run, and that null is how the run knows it is the first load.
     */
    public TProductBuffer(ExecutorService locSingleThreadExecutor,
            IBarcodeFormatDS locFmt, IEventJournal locLog) {
        this.locLog = locLog;
        this.ProductListener = new TDataBuffer(this.locLog);
        this.ProductGroupListener = new TDataBuffer(this.locLog);
        this.UnitNameListener = new TDataBuffer(this.locLog);
        this.VatRateListener = new TDataBuffer(this.locLog);
        plCollator = Collator.getInstance();
        plCollator.setStrength(Collator.TERTIARY);
        this.locSingleThreadExecutor = locSingleThreadExecutor;
        this.UnitTab = new ArrayList<>();
        this.VatTab = new ArrayList<>();
        this.GroupTab = new ArrayList<>();
        this.InxPGTab = new ArrayList<>();
        this.ProductTab = new ArrayList<>();
        this.InxTab = new ArrayList<>();
        this.locSymbols = new DecimalFormatSymbols(Locale.getDefault());
        // The decimal separator is set to a dot whatever the default locale uses.
        this.locSymbols.setDecimalSeparator('.');
        this.locBcdFmtDs=locFmt;
    }

    /**
     * Goes through two tables: the row's asortyment_ID selects the GroupTab entry whose name is
     * copied.
     */
    @Override
    public String getProductPGName(int index) {
        readLockProd.lock();
        try {
            return new String(this.GroupTab.get(this.ProductTab.get(index)
                    .asortyment_ID).group.getName());
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public IProductGroup getProductPGObject(int index) {
        readLockProd.lock();
        try {
            //Tworzenie kopi obiektu IProductGroup
            return GroupTab.get(ProductTab.get(index)
                    .asortyment_ID).group.duplicate(true);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * True both for rows flagged by a deletion record and for rows set through setProductIsDelete.
     */
    @Override
    public boolean getProductIsDeleted(int index) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).IsDeleted;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public boolean getProductIsPromotion(int index) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).IsPromotion;
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Funkcja zwraca cenę produktu zapisaną w postaci String
     *
     * @param index index towaru w buforze
     * @param isBrutto fladba czy cena ma być cena netto czy brutto
     * @return cena
     */
    @Override
    public String getProductPrice1AsString(int index, boolean isBrutto) {
        readLockProd.lock();
        try {
            // Rounds to two places and formats with "0.00", so 123400 gives "12.34". Any
            // exception, such as an index outside ProductTab, is caught and its message is
            // returned in place of the price.
            return this.ProductTab.get(index).getPrice1AsNumber(isBrutto).round(2).toStringFormatted("0.00");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Levels 2 to 4 share the rounding, the formatting and the exception-to-message handling of
     * price 1.
     */
    @Override
    public String getProductPrice2AsString(int productIndex, boolean isBrutto) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(productIndex).getPrice2AsNumber(isBrutto).round(2).toStringFormatted("0.00");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductPrice3AsString(int productIndex, boolean isBrutto) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(productIndex).getPrice3AsNumber(isBrutto).round(2).toStringFormatted("0.00");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductPrice4AsString(int productIndex, boolean isBrutto) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(productIndex).getPrice4AsNumber(isBrutto).round(2).toStringFormatted("0.00");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Unlike the string variant, exceptions propagate and the value keeps four decimal places.
     */
    @Override
    public INumber getProductPrice1AsNumber(int index, boolean isBrutto) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).getPrice1AsNumber(isBrutto);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Zwraca cenę zakupu towaru, netto lub brutto.
     */
    @Override
    public INumber getProductPricePurchaseAsNumber(int index, boolean isBrutto) {
        readLockProd.lock();
        try {
            return ProductTab.get(index).getPricePurchaseAsNumber(isBrutto);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductPrice2AsNumber(int index, boolean isBrutto) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).getPrice2AsNumber(isBrutto);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductPrice3AsNumber(int index, boolean isBrutto) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).getPrice3AsNumber(isBrutto);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductPrice4AsNumber(int index, boolean isBrutto) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).getPrice4AsNumber(isBrutto);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Same formatting and exception-to-message handling as the level prices.
     */
    @Override
    public String getProductPriceMinAsString(int index, boolean isBrutto) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).getPriceMinAsNumber(isBrutto).round(2).toStringFormatted("0.00");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductPriceMinAsNumber(int index, boolean isBrutto) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).getPriceMinAsNumber(isBrutto);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Procedury getProductPackageWeight - zwraca masę pojemnika
     *
     * @param index index towaru
     * @return masa pojemnika z dokładnością do trzech miejsc po przecinku.
     */
    @Override
    public INumber getProductPackageWeight(int index) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).getProductWeightAsNumber();
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Procedury getProductCustomerAge zwraca ograniczenie wieku dla produktu
     *
     * @param index index towaru
     * @return 0 przy braku ograniczen lub liczba ograniczenia
     */
    @Override
    public int getProductCustomerAge(int index) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).customerAge;
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Procedura getProductKitchenPrinterNumber to numer drukarki kuchennej
     * przypisanej do danego towaru
     *
     * @param index index towaru
     * @return Numer drukarki kuchennej
     */
    @Override
    public int getProductKitchenPrinterNumber(int index) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).locKitchenPrinterNumber;
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Procedury getProductDefaultBarCode zwraca domyślny barcode towaru.
     *
     * @param productIndex
     * @return
     */
    @Override
    public String getProductDefaultBarCode(int productIndex) {
        readLockProd.lock();
        try {
            // Returns the normalized form, the same form used as key in BarCodeIndex.
            return new String(this.ProductTab.get(productIndex).domyslny_kod
                    .getNormalizedCode());
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Zwraca określony barcode towaru
     *
     * @param productIndex index towaru
     * @param barcodeIndex index barcode'u
     * @return
     */
    @Override
    public String getProductBarCode(int productIndex, int barcodeIndex) {
        readLockProd.lock();
        try {
            return new String(ProductTab.get(productIndex).kody.get(barcodeIndex).getBarcode().getNormalizedCode());
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Zwraca poziom ceny przyporządkowany do określonego kodu kreskowego
     *
     * @param productIndex index towaru
     * @param barcodeIndex index barcode'u
     * @return
     */
    @Override
    public int getProductBarCodePriceLevel(int productIndex, int barcodeIndex) {
        readLockProd.lock();
        try {
            // The level comes from the barcode's PriceLevel field, and is 1 when the field was
            // absent.
            return ProductTab.get(productIndex).kody.get(barcodeIndex).getPriceLevel();
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Zwraca alternatywną nazwę towaru przypisaną do podanego kodu kreskowego
     * jeśli taka nie jest zdefiniowana zwracana jest podstawowa nazwa danego
     * towaru.
     *
     * @param productIndex index towaru
     * @param barcodeIndex index barcode'u
     * @return
     */
    @Override
    public String getProductBarCodeName(int productIndex, int barcodeIndex) {
        readLockProd.lock();
        try {
            // A name made only of whitespace counts as missing, so the product's main name is
            // used.
            String dangeNazwa = ProductTab.get(productIndex).kody.get(barcodeIndex).getProductName();
            if (dangeNazwa.trim().length() == 0) {
                dangeNazwa = ProductTab.get(productIndex).getProdNazwa();
            }
            return new String(dangeNazwa);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Zwraca ilość kodów kreskowych przypisanych do danego produktu
     *
     * @param productIndex index towaru
     * @return
     */
    @Override
    public int getProductBarCodeCount(int productIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productIndex).kody.size();
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Resolved through jednostka_ID, so a product whose unit was not found at load time (-1) makes
     * UnitTab.get throw.
     */
    @Override
    public String getProductUnitName(int index) {
        readLockProd.lock();
        try {
            return new String(
                    this.UnitTab.get(
                            this.ProductTab.get(index).jednostka_ID
                    ).un.getName()
            );
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     *
     * @param index indeks towaru
     * @return nazwa towaru
     */
    @Override
    public String getProductName(int index) {
        readLockProd.lock();
        try {
            return new String(this.ProductTab.get(index).getProdNazwa());
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductAbbrevName(int index) {
        readLockProd.lock();
        try {
            return new String(this.ProductTab.get(index).getProdNazwaSkr());
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Zwraca nuner PKWiU towaru
     *
     * @param index index towaru
     * @return Numer PKWiU
     */
    @Override
    public String getProductPkwiu(int index) {
        readLockProd.lock();
        try {
            return new String(this.ProductTab.get(index).loc_prod_pkwiu);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Zwraca dodatkowa informację przypisaną do towaru
     *
     * @param index indeks towaru
     * @return Żądana informacja
     */
    @Override
    public String getProductIndeks(int index) {
        readLockProd.lock();
        try {
            return new String(this.ProductTab.get(index).loc_prod_indeks);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Zwraca id opakowania
     *
     * @param index index towaru
     * @return
     */
    @Override
    public UdrIdentifier getProductPackageId(int index) {
        // getPackageId already duplicates the id; the result is duplicated once more before it is
        // returned.
        readLockProd.lock();
        try {
            if (this.ProductTab.get(index).getPackageId() == null) {
                return null;
            }
            return this.ProductTab.get(index).getPackageId().duplicateUdr();
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * vat_ID is never -1 for a stored row, because the row constructor rejects a record whose rate
     * was not found.
     */
    @Override
    public String getProductVatRate(int index) {
        readLockProd.lock();
        try {
            return new String(
                    this.VatTab
                    .get(this.ProductTab.get(index).vat_ID).vr
                    .getName()
            );
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public IProduct.ProductType getProductTyp(int index) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).typ;
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Removes this row's product id from the entry of each of its barcodes. It has to run before
     * the row is replaced, while ProductTab still holds the old codes, or the id would stay under
     * codes the product no longer has.
     */
    private synchronized void deleteFromBarCodeIndex(int index) {
        TProductRec tempRec = ProductTab.get(index);

        for (int i = 0; i < tempRec.kody.size(); i++) {
            removeBarcodeFromIndex(tempRec.kody.get(i).getBarcode().getNormalizedCode(), tempRec.prod_DbId);
        }
    }

    /**
     * Called after ProductTab.set, so it indexes the new codes; putBarcodeToIndex skips an id that
     * is already listed under a code.
     */
    private synchronized void updateBarCodeIndex(int index) {
        TProductRec tempRec = ProductTab.get(index);

        for (int i = 0; i < tempRec.kody.size(); i++) {
            putBarcodeToIndex(tempRec.kody.get(i).getBarcode().getNormalizedCode(), tempRec.prod_DbId.duplicateUdr());
        }
    }

    /**
     * Same registration as updateBarCodeIndex, used for rows that were just appended.
     */
    private synchronized void insertIntoBarCodeIndex(int index) {
        TProductRec tempRec = ProductTab.get(index);
        for (int i = 0; i < tempRec.kody.size(); i++) {
            putBarcodeToIndex(tempRec.kody.get(i).getBarcode().getNormalizedCode(), tempRec.prod_DbId.duplicateUdr());
        }
    }

    /**
     * Looks up the exact string given, and the keys are normalized codes, so callers have to pass
     * the normalized form. Several products may share a code, hence the array; duplicates of the
     * ids are returned, not the index's own array.
     */
    @Override
    public synchronized UdrIdentifier[] getProductIdByBarcode(String scanBarCode)
            throws ProductPropertyNotFoundException {
        UdrIdentifier[] result = BarCodeIndex.get(scanBarCode);
        if (result == null) {
            throw new ProductPropertyNotFoundException("Kod kreskowy nie został znaleziony: " + scanBarCode);
        }
        UdrIdentifier[] newResult = new UdrIdentifier[result.length];
        for (int i = 0; i < result.length; i++) {
            newResult[i] = result[i].duplicateUdr();
        }
        return newResult;
    }

    /**
     * Builds an array one longer than the current one and stores it only when PRODid is not
     * already present, so a duplicate leaves the map unchanged. Example: [A, B] plus C gives [A,
     * B, C], while [A, B] plus B keeps [A, B]. Every caller is synchronized on the object.
     */
    private void putBarcodeToIndex(String barcode, UdrIdentifier PRODid) {
        UdrIdentifier[] result = BarCodeIndex.get(barcode);
        if (result == null) {
            result = new UdrIdentifier[1];
            result[0] = PRODid;
            BarCodeIndex.put(barcode, result);
        } else {
            UdrIdentifier[] disposedResult = new UdrIdentifier[result.length + 1];
            boolean isDoubled = false;
            for (int i = 0; i < result.length; i++) {
                disposedResult[i] = result[i];
                try {
                    // A failed comparison is printed, and the id counts as different.
                    if (result[i].compareUdr(PRODid) == 0) {
                        isDoubled = true;
                    }
                } catch (UdrException ex) {
                    ex.printStackTrace();
                }
            }
            disposedResult[result.length] = PRODid;
            if (!isDoubled) {
                BarCodeIndex.put(barcode, disposedResult);
            }
        }
    }

    /**
     * Copies every id except PRODid into an array one shorter and stores it only when PRODid was
     * found: [A, B, C] minus B gives [A, C]. When a single entry is left, the key is removed from
     * the map.
     */
    private void removeBarcodeFromIndex(String barcode, UdrIdentifier PRODid) {
        UdrIdentifier[] result = BarCodeIndex.get(barcode);
        // An unknown code needs no change.
        if (result == null) {
        } else if (result.length > 1) {
            UdrIdentifier[] disposedResult = new UdrIdentifier[result.length - 1];
            int i2 = 0;
            boolean isRemoved = false;
            for (UdrIdentifier result1 : result) {
                try {
                    if (result1.compareUdr(PRODid) == 0) {
                        isRemoved = true;
                    } else if (i2 < disposedResult.length) {
                        disposedResult[i2++] = result1;
                    }
                } catch (UdrException ex) {
                    ex.printStackTrace();
                }
                // Stops once the id is removed and the shorter array is full. Writes beyond its
                // end are skipped when the id to remove is not found.
                if (isRemoved && i2 >= disposedResult.length) {
                    break;
                }
            }
            if (isRemoved) {
                BarCodeIndex.put(barcode, disposedResult);
            }
        } else {
            BarCodeIndex.remove(barcode);
        }
    }

    /**
     * Metooda pobiera Indeks towar w buforze towaru
     *
     * @param productId identyfikator towaru w bazie danych.
     * @return Funkcja zwraca aktualny Indeks towaru w buforze towaru
     * @throws ProductPropertyNotFoundException
     */
    @Override
    public int getProductBufferIndexById(UdrIdentifier productId) throws ProductPropertyNotFoundException {
        readLockProd.lock();
        try {

            // Linear scan through getProductDbId, whose nested read lock is allowed because the
            // read lock is reentrant; getProductById uses the sorted index instead. Rows flagged
            // deleted still match, since they stay in ProductTab.
            for (int i = 0; i < getProductCount(); i++) {
                try {
                    if (getProductDbId(i).compareUdr(productId) == 0) {
                        return i;
                    }
                } catch (UdrException ex) {
                    locLog.logEvent(java.util.logging.Level.SEVERE, getText() + "Błąd podczas odczytu produktu z bufora", ex);
                    throw new ProductPropertyNotFoundException(getText() + "Błąd podczas odczytu bufora");
                }
            }
            return -1;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public UdrIdentifier getProductDbId(int index) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).prod_DbId.duplicateUdr();
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Category positions follow the order of the Categories table in the product record.
     */
    @Override
    public UdrIdentifier getProductCategoryValueDbId(int productIndex, int categoryIndex) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(productIndex).wartosci.get(categoryIndex).duplicateUdr();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int getProductCategoryValueCount(int productIndex) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(productIndex).wartosci.size();
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Ilość towarów w buforze.
     *
     * @return
     */
    @Override
    public int getProductCount() {
        readLockProd.lock();
        try {
            return ProductTab.size();
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     *
     * @param index indeks towaru
     * @return ilość towaru
     */
    @Override
    public String getProductQuantity(int index) {
        // SERVICE and PREPAID products show an empty string; the others show three decimals, so
        // 2500 gives "2.500". Exceptions return their message.
        readLockProd.lock();
        try {
            IProduct.ProductType ProductType = this.ProductTab.get(index).typ;
            if (ProductType == IProduct.ProductType.SERVICE || ProductType == IProduct.ProductType.PREPAID) {
                return "";
            } else {
                return this.ProductTab.get(index).getIloscAsNumber().toStringFormatted("0.000");
            }
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductQuantityAsNumber(int index) {
        readLockProd.lock();
        try {
            return this.ProductTab.get(index).getIloscAsNumber();
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Takes the object monitor, not rwlProd. TStockRunnable records the QUANTITY change itself,
     * while a direct call here notifies no listener.
     */
    @Override
    public synchronized void setProductQuantity(int index, INumber quantity) {
        this.ProductTab.get(index).setIlosc(quantity);
    }

    /**
     * Only changes the flag: the barcodes stay indexed and no listener is notified.
     */
    @Override
    public synchronized void setProductIsDelete(int index, boolean isDelete) {
        this.ProductTab.get(index).IsDeleted = isDelete;
    }

    /**
     * Binary search of ProductTabIndex by id. It returns the stored ProductTab position when
     * found, otherwise the negative value from Collections.binarySearch, -(insertion point) - 1,
     * and -1 before the first product load creates the index. Example: ids [10, 20, 30] and probe
     * 25 give -3.
     */
    private int getProductById(TProductTabIndex index) {
        if (ProductTabIndex == null) {
            return -1;
        }
        int retVal = Collections.binarySearch(ProductTabIndex, index, new Comparator<TProductTabIndex>() {
            @Override
            public int compare(TProductTabIndex t, TProductTabIndex t1) {
                try {
                    return t.towid.compareUdr(t1.towid);
                } catch (UdrException ex) {
                    locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania produktów", ex);
                }
                // When compareUdr throws, the comparator answers -1, so the search goes on instead
                // of stopping.
                return -1;
            }
        });
        if (retVal < 0) {
            return retVal;
        }
        return ProductTabIndex.get(retVal).poz;
    }

    /**
     * Full product load. For each record it either flags a deleted product, or builds a
     * TProductRec and appends or replaces its row, keeping ProductTabIndex, BarCodeIndex and
     * InxTab in step. Then it closes the iterator, notifies the ProductListener listeners and
     * releases the progress listener.
     */
    private class TProductWithStockRunnable implements Runnable {

        private UdrClosableIterator data;
        private final int SLEEPCOUNT = 100;

        public TProductWithStockRunnable(UdrClosableIterator data) {
            this.data = data;
        }

        @Override
        public void run() {
            TProductRec rec = null;
            int ind = -1;
            int count1 = 0;
            int towCount = 0;
            ITimeMeasure timeMeasFull = TDateTimeFactory.createTimeMeasure();
            ITimeMeasure timeMeasSort = TDateTimeFactory.createTimeMeasure();
            InxTab.clear();
            int recCount = 0;
            int sleepCount = 1;
            // During the first run index entries are appended unsorted and sorted once after the
            // loop: one sort instead of a binary-search insert for each record.
            boolean firstLoad = false;
            if (ProductTabIndex == null) {
                firstLoad = true;
                ProductTabIndex = new ArrayList<>();
            }
            try {
                timeMeasFull.start();
                timeMeasSort.start();
                while (data.next()) {
                    if (recCount == 0) {
                        timeMeasSort.stop();
                        if (komunikaty) {
                            System.out.println("Towary i stany first next :" + timeMeasSort.getMinutesCount() + " min. "
                                    + timeMeasSort.getSecondsCount() + " sec. " + timeMeasSort.getMilisecCount() + " ms.");
                        }
                    }

                    ++recCount;
                    int mask;
                    // Every 100 records it reports the count so far to the progress listener and
                    // sleeps briefly; the first report comes at the 101st record, with a count of
                    // 100.
                    if (count1 >= 100) {
                        count1 = 0;
                        if (progress != null) {
                            progress.setOperationProgress(ProgressListener.ProgressValueType.COUNT, towCount);
                        }
                        Thread.sleep(sleepCount);
                    }
                    ++count1;
                    ++towCount;

                    UdrStruct struct = data.getCurrentValue();

                    // An exception from reading IsDeleted ends the whole loop, unlike a
                    // TProductRec failure, which skips only that record.
                    boolean IsDeleted = struct.getFieldBooleanValue("IsDeleted");
                    // With readDeletedProducts off, a deleted product is flagged, removed from
                    // BarCodeIndex and reported with the full mask, but its row stays so positions
                    // don't shift; a deleted id that is not in the buffer is ignored.
                    if (IsDeleted && !readDeletedProducts) {//Czy to usunięty produkt
                        UdrIdentifier TOWID = (UdrIdentifier) struct.getFieldIdentifierValue("ProductId");
                        int productId = getProductById(new TProductTabIndex(TOWID, 0));

                        if (productId >= 0) {
                            setProductIsDelete(productId, true);
                            //usuń barkody z indeksów
                            deleteFromBarCodeIndex(productId);
                            //zmień produkt w buforze
                            mask = ProductTab.get(productId).makeMaskForAll();
                            //dodaj do tablicy zmian
                            InxTab.add(new TInxRec(productId, mask));
                        }
                    } else {
                        // A record that can't be built is logged and skipped; listeners are not
                        // called for it, and its old row, if any, stays unchanged.
                        try {
                            rec = new TProductRec(struct);
                        } catch (ProductPropertyNotFoundException ppnfe) {
                            locLog.logEvent(java.util.logging.Level.INFO, ppnfe.getMessage());
                            continue;
                        }

                        // On the first load the id lookup is skipped and every record is taken as
                        // new, since the index is not sorted yet.
                        if (firstLoad) {
                            ind = -1;
                        } else {
                            ind = getProductById(new TProductTabIndex(rec.getId(), 0));
                        }
                        // Listeners get the raw record and ind before the row changes: -1 on the
                        // first load, a position for an existing product, or a negative insertion
                        // point for a new one.
                        ackAllRowUpdateLisnters(struct, ind, firstLoad);
                        // Kept because ind is overwritten with the new row's position, while the
                        // insertion point is still needed for ProductTabIndex.
                        int saveId = ind;
                        if (ind < 0) {
                            //Nowy rekord
                            writeLockProd.lock();
                            try {
                                // New rows go to the end, so existing positions stay valid.
                                ind = ProductTab.size();
                                ProductTab.add(ind, rec);
                            } finally {
                                writeLockProd.unlock();
                            }
                            //Dodaj pozycję do zestawu zmienionych wskazań
                            mask = rec.makeMaskForAll();
                            InxTab.add(new TInxRec(ind, mask));
                            // Later loads insert at -saveId - 1, the position binarySearch pointed
                            // to: saveId -3 gives index 2, so ids [10, 20, 30] become [10, 20, 25,
                            // 30].
                            if (firstLoad) {
                                // Appended unsorted; the sort after the loop restores the order.
                                ProductTabIndex.add(new TProductTabIndex(rec.getId().duplicateUdr(), ind));
                            } else {
                                // punkt wstawienia wynikający z wyszukiwania binarnego
                                ProductTabIndex.add(-saveId - 1, new TProductTabIndex(rec.getId().duplicateUdr(), ind));
                            }

                            // Indexed after the row is in ProductTab, because
                            // insertIntoBarCodeIndex reads the codes from there.
                            insertIntoBarCodeIndex(ind);
                        } else {
                            //usuń barkody z indeksów
                            deleteFromBarCodeIndex(ind);

                            // The mask compares the stored row with the new record before set
                            // replaces it; after that the old values are gone.
                            mask = ProductTab.get(ind).makeMask(rec);
                            writeLockProd.lock();
                            try {
                                ProductTab.set(ind, rec);
                            } finally {
                                writeLockProd.unlock();
                            }
                            InxTab.add(new TInxRec(ind, mask));

                            //zmień barkody na indeksach
                            updateBarCodeIndex(ind);
                        }
                        // With readDeletedProducts on, a deleted product is loaded like any other
                        // and only flagged afterwards, so its barcodes stay in BarCodeIndex.
                        if (IsDeleted && readDeletedProducts && ind >= 0) {
                            setProductIsDelete(ind, IsDeleted);
                        }
                    }
                }
                // Sorting by id here is what makes later binary searches and insertion points
                // valid; this comparator treats a failed comparison as equal.
                if (firstLoad) {
                    timeMeasSort.start();
                    Collections.sort(ProductTabIndex, new Comparator<TProductTabIndex>() {
                        @Override
                        public int compare(TProductTabIndex t, TProductTabIndex t1) {
                            try {
                                return t.towid.compareUdr(t1.towid);
                            } catch (UdrException ex) {
                                locLog.logEvent(java.util.logging.Level.INFO, name, ex);
                            }
                            return 0;
                        }
                    });
                    timeMeasSort.stop();
                    if (komunikaty) {
                        System.out.println(getText() + "Towary i stany sort [" + towCount + "]: " + timeMeasSort.getMinutesCount() + " min. "
                                + timeMeasSort.getSecondsCount() + " sec. " + timeMeasSort.getMilisecCount() + " ms.");
                    }
                }
            } catch (InterruptedException ie) {
                locLog.logEvent(java.util.logging.Level.INFO, name, ie);
            } catch (UdrException ue) {
                locLog.logEvent(java.util.logging.Level.INFO, name, ue);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ex) {
                locLog.logEvent(java.util.logging.Level.SEVERE, getText() + ex.getMessage(), ex);
            } finally {
                // The iterator is closed here in every case, since the runnable owns it once
                // submitted.
                this.data.close();
                // firstUpdateEnd is sent only after the first run, even when that run stopped
                // early; rows processed before a failure stay and are still reported below.
                if (firstLoad) {
                    ackAllRowUpdateLisntersIsActive();
                }
                timeMeasFull.stop();
                if (towCount > 0) {
                    String komunikat = getText() + "Wczytanie Towarów i stanów [" + towCount + "]: " + timeMeasFull.getMinutesCount() + " min. "
                            + timeMeasFull.getSecondsCount() + " sec. " + timeMeasFull.getMilisecCount() + " ms.";
                    if (firstLoad && locLog != null) {
                        locLog.logEvent(java.util.logging.Level.INFO, komunikat);
                    }
                    System.out.println(komunikat);
                }
            }

            // Each listener gets a fresh array of packed entries, with the mask in the upper 32
            // bits and the row in the lower: mask 5 and row 7 give 5 * 2^32 + 7 = 21474836487.
            // Nothing is sent when InxTab is empty.
            for (int i = 0; i < ProductListener.getListenerTab().size(); i++) {
                if (InxTab.size() > 0) {
                    long[] rowNo = new long[InxTab.size()];
                    for (int j = 0; j < InxTab.size(); j++) {
                        rowNo[j] = (long) InxTab.get(j).mask << 32;
                        rowNo[j] += (long) InxTab.get(j).rowNo;
                    }
                    ProductListener.getListenerTab().get(i).notifyChange(rowNo);
                }
            }

            // The progress listener is released only after the change listeners were notified.
            if (progress != null) {
                progress.release();
            }
            // Set after every run, so addDbProgressListener releases a listener added later at
            // once.
            isProductDataLoaded = true;
        }
    }

    /**
     * Queues a quantity update. With a null executor, or when submit throws a RuntimeException,
     * the call returns quietly and no runnable takes over resultSet.
     */
    @Override
    public void updateProductStockWithResultSet(UdrClosableIterator resultSet) {
        try {
            if (this.locSingleThreadExecutor != null) {
                this.locSingleThreadExecutor
                        .submit(new TStockRunnable(resultSet));

            }
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Reads quantity and ProdId from each record and updates the quantity of known products,
     * recording only the QUANTITY bit in InxTab. Products not found through ProductTabIndex are
     * skipped, and so is every record read before the first product load.
     */
    private class TStockRunnable implements Runnable {

        UdrClosableIterator udr;
        private final int SLEEPCOUNT = 100;

        public TStockRunnable(UdrClosableIterator udr) {
            this.udr = udr;
        }

        @Override
        public void run() {
            UdrIdentifier ProdId = null;
            int ind = -1;
            INumber dbQuantity;
            int count1 = 0;
            int towCount = 0;
            BigInteger maskBit;
            InxTab.clear();
            ITimeMeasure timeMeasFull = TDateTimeFactory.createTimeMeasure();
            dbQuantity = TNumbersFactory.createNumber(0);
            timeMeasFull.start();
            // Any exception ends the loop; quantities already set stay, and their rows are still
            // reported below.
            try {
                while (this.udr.next()) {
                    UdrStruct struct = udr.getCurrentValue();
                    ++towCount;
                    // Sleeps 1 ms every 100 records, like the product load, but reports no
                    // progress.
                    if (count1 >= 100) {
                        count1 = 0;
                        Thread.sleep(1);
                    }
                    ++count1;
                    dbQuantity = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("quantity"));
                    ProdId = (UdrIdentifier) struct.getFieldIdentifierValue("ProdId");
                    ind = getProductById(new TProductTabIndex(ProdId, 0));
                    if (ind >= 0) {
                        setProductQuantity(ind, dbQuantity);
                        //Dodaj pozycję do zestawu zmienionych wskazań
                        maskBit = new BigInteger("0");
                        maskBit = maskBit.setBit(IProductTab.ProductMask.QUANTITY.ordinal());
                        InxTab.add(new TInxRec(ind, maskBit.intValue()));
                    }
                }
            } catch (InterruptedException ex) {
                locLog.logEvent(java.util.logging.Level.INFO, name, ex);
            } catch (UdrException ex) {
                locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieoczekiwany brak ilości produktu podczas przeglądania zbioru wynikowego", ex);
            } catch (Throwable ex) {
                locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieudany odczyt ilości produktu", ex);
            } finally {
                this.udr.close();
                timeMeasFull.stop();
                System.out.println(getText() + "Stock [" + towCount + "]: " + timeMeasFull.getMinutesCount() + " min. "
                        + timeMeasFull.getSecondsCount() + " sec. " + timeMeasFull.getMilisecCount() + " ms.");
            }

            // Packing matches the product load, with only the QUANTITY bit in the upper half.
            for (int i = 0; i < ProductListener.getListenerTab().size(); i++) {
                if (InxTab.size() > 0) {
                    long[] rowNo = new long[InxTab.size()];
                    for (int j = 0; j < InxTab.size(); j++) {
                        rowNo[j] = (long) InxTab.get(j).mask << 32;
                        rowNo[j] += (long) InxTab.get(j).rowNo;
                    }
                    ProductListener.getListenerTab().get(i).notifyChange(rowNo);
                }
            }
        }
    }

    @Override
    public synchronized IUnitName getUnitName(int index) {
        return UnitTab.get(index).un.duplicate(true);
    }

    @Override
    public synchronized boolean getUnitNameIsDelete(int index) {
        return UnitTab.get(index).isDelete;
    }

    @Override
    public synchronized void setUnitNameIsDelete(int index, boolean isDelete) {
        UnitTab.get(index).isDelete = isDelete;
    }

    /**
     * Removing shifts the positions of later units, which products hold in jednostka_ID; the
     * loader itself only flags deleted units.
     */
    @Override
    public synchronized void deleteUnitName(int index) {
        UnitTab.remove(index);
    }

    /**
     * Products keep their jednostka_ID values after the list is cleared.
     */
    @Override
    public synchronized void clearUnitName() {
        UnitTab.clear();
    }

    @Override
    public synchronized int getUnitNameCount() {
        return UnitTab.size();
    }

    /**
     * Queues TUnitNameRunnable; nothing happens with a null executor or a rejected submit.
     */
    @Override
    public void updateUnitNameWithResultSet(UdrClosableIterator resultSet) {
        try {
            if (this.locSingleThreadExecutor != null) {
                this.locSingleThreadExecutor
                        .submit(new TUnitNameRunnable(resultSet));
            }
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Updates unit names by id: a deletion flags the existing row, and any other record replaces
     * the row with the same id or appends a new one. Each new or replaced position goes into a
     * local change list, which every UnitNameListener listener receives as plain row numbers
     * without a mask, even when the list is empty.
     */
    private class TUnitNameRunnable implements Runnable {

        private UdrClosableIterator resultSet;
        private final int SLEEPCOUNT = 100;

        public TUnitNameRunnable(UdrClosableIterator resultSet) {
            this.resultSet = resultSet;
        }

        @Override
        public void run() {
            int xx = -1;
            UdrIdentifier zDbId = null;
            ArrayList<TInxRec> zmiany = new ArrayList<>();
            int count = 0;
            // Any exception leaves the loop early; changes made before it stay and are still
            // reported.
            try {
                while (this.resultSet.next()) {
                    if (count >= SLEEPCOUNT) {
                        count = 0;
                        Thread.sleep(1);
                    }
                    ++count;
                    UdrStruct struct = this.resultSet.getCurrentValue();

                    zDbId = (UdrIdentifier) struct.getFieldIdentifierValue("UnitNameId");
                    IUnitName un;
                    boolean IsDeleted = struct.getFieldBooleanValue("IsDeleted");
                    if (IsDeleted) {
                        xx = getUnitNameById(zDbId);
                        if (xx >= 0) {
                            setUnitNameIsDelete(xx, true);
                        }
                    } else {
                        un = TRetailUnitNameFactory.createUnitName(struct);
                        // Matched by the id of the newly built unit name, through a linear scan of
                        // UnitTab.
                        xx = getUnitNameById(un);
                        if (xx == -1) {
                            xx = UnitTab.size();
                            UnitTab.add(xx, new TUnitNameRec(un));
                            zmiany.add(new TInxRec(xx));
                        } else {
                            UnitTab.set(xx, new TUnitNameRec(un));
                            zmiany.add(new TInxRec(xx));
                        }
                    }
                }
            } catch (InterruptedException ex) {
                locLog.logEvent(java.util.logging.Level.INFO, name, ex);
            } catch (UdrException ex) {
                locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieudana próba utworzenia obiektu TUnitName", ex);
            } catch (Throwable ex) {
                locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieudana próba utworzenia obiektu TUnitName", ex);
            } finally {
                this.resultSet.close();
            }

            for (int i = 0; i < UnitNameListener.getListenerTab().size(); i++) {
                long[] rowNo = new long[zmiany.size()];
                for (int j = 0; j < zmiany.size(); j++) {
                    rowNo[j] = zmiany.get(j).rowNo;
                }
                UnitNameListener.getListenerTab().get(i).notifyChange(rowNo);
            }
        }
    }

    @Override
    public synchronized IVatRate getVatRate(int index) {
        return VatTab.get(index).vr.duplicate(true);
    }

    @Override
    public synchronized boolean getVatRateIsDelete(int index) {
        return VatTab.get(index).isDelete;
    }

    @Override
    public synchronized void setVatRateIsDelete(int index, boolean isDelete) {
        VatTab.get(index).isDelete = isDelete;
    }

    @Override
    public synchronized int getVatRateCount() {
        return VatTab.size();
    }

    @Override
    public void updateVatRateWithResultSet(UdrClosableIterator resultSet) {
        try {
            if (this.locSingleThreadExecutor != null) {
                this.locSingleThreadExecutor
                        .submit(new TVatRateRunnable(resultSet));
            }
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Same update and flagging scheme as the unit name load, applied to VatTab, with progress
     * reported as 0 at the start and the VAT progress listener released at the end. Products find
     * their rate by position here, so this run has to finish before the product load.
     */
    private class TVatRateRunnable implements Runnable {

        private UdrClosableIterator resultSet;
        private final int SLEEPCOUNT = 100;

        
        public TVatRateRunnable(UdrClosableIterator resultSet) {
            this.resultSet = resultSet;
        }

        @Override
        public void run() {
            int xx = -1;
            UdrIdentifier zDbId = null;
            IVatRate vat;
            ArrayList<TInxRec> zmiany = new ArrayList<>();
            int count = 0;
            try {
                if (vatRateProgress != null) {
                    vatRateProgress.setOperationProgress(ProgressListener.ProgressValueType.COUNT, 0);
                }
                while (this.resultSet.next()) {
                    if (count >= SLEEPCOUNT) {
                        count = 0;
                        Thread.sleep(1);
                    }
                    ++count;
                    UdrStruct struct = this.resultSet.getCurrentValue();
                    boolean IsDeleted = struct.getFieldBooleanValue("IsDeleted");
                    if (IsDeleted) {
                        zDbId = struct.getFieldIdentifierValue("VatRateId");
                        xx = getVatRateById(zDbId);
                        if (xx >= 0) {
                            setVatRateIsDelete(xx, true);
                        }
                    } else {
                        vat = TRetailVatRateFactory.createVatRate(struct);
                        xx = getVatRateById(vat);
                        if (xx == -1) {
                            xx = VatTab.size();
                            VatTab.add(xx, new TVatRateRec(vat));
                            zmiany.add(new TInxRec(xx));
                        } else {
                            VatTab.set(xx, new TVatRateRec(vat));
                            zmiany.add(new TInxRec(xx));
                        }
                    }
                }
            } catch (InterruptedException ex) {
                locLog.logEvent(java.util.logging.Level.INFO, name, ex);
            } catch (UdrException ex) {
                locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieudana próba utworzenia obiektu TVatRate", ex);
            } catch (Throwable ex) {
                locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieudana próba utworzenia obiektu TVatRate", ex);
            } finally {
                this.resultSet.close();
            }

            for (int i = 0; i < VatRateListener.getListenerTab().size(); i++) {
                long[] rowNo = new long[zmiany.size()];
                for (int j = 0; j < zmiany.size(); j++) {
                    rowNo[j] = zmiany.get(j).rowNo;
                }
                VatRateListener.getListenerTab().get(i).notifyChange(rowNo);
            }
            if (vatRateProgress != null) {
                vatRateProgress.release();
            }
            // Set only after the listeners were notified; see addVatRateDbProgressListener.
            isVatRateDataLoaded = true;
        }
    }

    @Override
    public synchronized boolean getProductGroupIsDelete(int index) {
        return GroupTab.get(index).isDelete;
    }

    @Override
    public synchronized void setProductGroupIsDelete(int index, boolean isDelete) {
        GroupTab.get(index).isDelete = isDelete;
    }

    @Override
    public synchronized int getProductGroupCount() {
        return GroupTab.size();
    }

    @Override
    public synchronized IProductGroup getProductGroup(int index) {
        return GroupTab.get(index).group.duplicate(true);
    }

    /**
     * Linear scan by id. It returns -1 when no group matches, and also when a comparison throws,
     * which is logged.
     */
    private int getProductGroupById(UdrIdentifier ZDbId) {
        try {
            for (int i = 0; i < GroupTab.size(); i++) {
                if (GroupTab.get(i).group.getId().compareUdr(ZDbId) == 0) {
                    return i;
                }
            }
        } catch (UdrException ex) {
            locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania asortymentów", ex);
        }
        return -1;
    }

    /**
     * Updates product groups like the unit and VAT loads, but new rows go into the field InxPGTab,
     * which is never cleared here. Each notification therefore lists every group row appended
     * since construction, and replaced rows are not listed.
     */
    private class TProductGroupRunnable implements Runnable {

        private UdrClosableIterator data;
        private final int SLEEPCOUNT = 100;

        public TProductGroupRunnable(UdrClosableIterator data) {
            this.data = data;
        }

        @Override
        public void run() {
            int xx = -1;
            IProductGroup group = null;

            // One timestamp for the whole run, stored in every group it reads.
            long currentMiliseconds = GregorianCalendar.getInstance().getTimeInMillis();
            int count = 0;
            UdrIdentifier zDbId = null;
            try {
                while (this.data.next()) {
                    if (count >= SLEEPCOUNT) {
                        count = 0;
                        Thread.sleep(1);
                    }
                    ++count;
                    UdrStruct struct = this.data.getCurrentValue();
                    boolean IsDeleted = struct.getFieldBooleanValue("IsDeleted");
                    if (IsDeleted) {
                        zDbId = struct.getFieldIdentifierValue("ProductGroupId");
                        xx = getProductGroupById(zDbId);
                        if (xx >= 0) {
                            setProductGroupIsDelete(xx, true);
                        }
                    } else {
                        // The ProductPropertyNotFoundException caught below ends the whole run,
                        // not just this record.
                        group = TRetailProductFactory.createProductGroup(struct);

                        xx = getProductGroupById(group.getId());
                        if (xx == -1) {
                            xx = GroupTab.size();
                            GroupTab.add(xx, new TProductGroupRec(group, currentMiliseconds));
                            InxPGTab.add(new TInxRec(xx));
                        } else {
                            GroupTab.set(xx, new TProductGroupRec(group, currentMiliseconds));
                        }
                    }
                }
            } catch (ProductPropertyNotFoundException ex) {
                locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieudana próba utworzenia obiektu TProductGroup", ex);
            } catch (InterruptedException ex) {
                locLog.logEvent(java.util.logging.Level.INFO, name, ex);
            } catch (UdrException ex) {
                locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieoczekiwany brak asortymentu podczas przeglądania zbioru wynikowego", ex);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ex) {
                locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieudany odczyt asortymentu", ex);
            } finally {
                this.data.close();
            }

            for (int i = 0; i < ProductGroupListener.getListenerTab().size(); i++) {
                long[] rowNo = new long[InxPGTab.size()];
                for (int j = 0; j < InxPGTab.size(); j++) {
                    rowNo[j] = InxPGTab.get(j).rowNo;
                }
                ProductGroupListener.getListenerTab().get(i).notifyChange(rowNo);
            }
        }
    }

    @Override
    public void updateProductGroupWithResultSet(UdrClosableIterator resultSet) {
        try {
            if (this.locSingleThreadExecutor != null) {
                this.locSingleThreadExecutor.submit(new TProductGroupRunnable(resultSet));

            }
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Two overloads: this one matches by an object's id when updating units, the other by a raw id
     * for TProductRec and deletions; both return the first matching position or -1.
     */
    private int getUnitNameById(IUnitName unitName) {
        try {
            for (int i = 0; i < UnitTab.size(); i++) {
                if (UnitTab.get(i).un.getId().compareUdr(unitName.getId()) == 0) {
                    return i;
                }
            }
        } catch (UdrException ex) {
            locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania jednostek miar", ex);
        }
        return -1;
    }

    private int getUnitNameById(UdrIdentifier zDbId) {
        try {
            for (int i = 0; i < UnitTab.size(); i++) {
                if (UnitTab.get(i).un.getId().compareUdr(zDbId) == 0) {
                    return i;
                }
            }
        } catch (UdrException ex) {
            locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania jednostek miar", ex);
        }
        return -1;
    }

    private int getVatRateById(IVatRate vatRate) {
        try {
            for (int i = 0; i < VatTab.size(); i++) {
                if (VatTab.get(i).vr.getId().compareUdr(vatRate.getId()) == 0) {
                    return i;
                }
            }
        } catch (UdrException ex) {
            locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania stawek VAT", ex);
        }
        return -1;
    }

    /**
     * Returns the first matching position. When none matches, or a comparison throws, it logs an
     * INFO entry with the id and returns -1, which TProductRec turns into a rejected product.
     */
    private int getVatRateById(final UdrIdentifier vatRateId) {
        try {
            for (int i = 0; i < VatTab.size(); i++) {
                if (VatTab.get(i).vr.getId().compareUdr(vatRateId) == 0) {
                    return i;
                }
            }
        } catch (UdrException ex) {
            locLog.logEvent(java.util.logging.Level.INFO, getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania stawek VAT["
                    + vatRateId.toString() + "]", ex);
        }
        locLog.logEvent(java.util.logging.Level.INFO, getText() + "[TProductBuffer:getVatRateById1]Brak stawki vat: " + vatRateId.toString() + ".Stawkę pomnożyć przez 0,01");
        return -1;
    }

    /**
     * Funkcja aktywuje listnery
     *
     * @param s
     * @param index
     * @param firstLoad
     */
    private void ackAllRowUpdateLisnters(UdrStruct s, int index, boolean firstLoad) {
        // Runs on the executor thread in registration order; an exception from a listener leaves
        // the product loop and ends the run.
        for (int i = 0; i < rowUpdateListners.size(); i++) {
            rowUpdateListners.get(i).rowUpdate(s, index, firstLoad);
        }
    }

    /**
     * Powiadamia listnery o zakończeniu pierwszego ładowania towarów.
     */
    private void ackAllRowUpdateLisntersIsActive() {
        for (int i = 0; i < rowUpdateListners.size(); i++) {
            rowUpdateListners.get(i).firstUpdateEnd();
        }
    }

    /**
     * Bufor danych udostępniający listę zarejestrowanych listnerów zmian.
     */
    private class TDataBuffer extends ADataBuffer {

        TDataBuffer(IEventJournal locLog) {
            super(locLog);
        }

        /**
         * Exposes the inherited ListenerTab so the runnables can call each listener's notifyChange
         * directly.
         */
        public ArrayList<IBufferDataChangeListener> getListenerTab() {
            return this.ListenerTab;
        }
    }

    /**
     * Dodaje listner zdarzeń w buforze towarów.
     *
     * @param listner
     */
    @Override
    public void addProductChangeListener(final IBufferDataChangeListener listner) {
        ProductListener.addChangeListener(listner);
    }

    /**
     * Usuwa listner z usprawnienia ogłoszeniowego zdarzeń w buforze towarów.
     *
     * @param listner
     */
    @Override
    public void removeProductChangeListener(final IBufferDataChangeListener listner) {
        ProductListener.removeChangeListener(listner);
    }

    /**
     * Dodaje listner z usprawnienia ogłoszeniowego zdarzeń w buforze jednostek
     * miar.
     *
     * @param listner
     */
    @Override
    public void addUnitNameChangeListener(final IBufferDataChangeListener listner) {
        UnitNameListener.addChangeListener(listner);
    }

    /**
     * Usuwa listner z usprawnienia ogłoszeniowego zdarzeń w buforze jednostek
     * miar.
     *
     * @param listner
     */
    @Override
    public void removeUnitNameChangeListener(final IBufferDataChangeListener listner) {
        UnitNameListener.removeChangeListener(listner);
    }

    /**
     * Dodaje listner z usprawnienia ogłoszeniowego zdarzeń w buforze stawek
     * podatku VAT.
     *
     * @param listner
     */
    @Override
    public void addVatRateChangeListener(final IBufferDataChangeListener listner) {
        VatRateListener.addChangeListener(listner);
    }

    /**
     * Usuwa listner z usprawnienia ogłoszeniowego zdarzeń w buforze stawek
     * podatku VAT.
     *
     * @param listner
     */
    @Override
    public void removeVatRateChangeListener(final IBufferDataChangeListener listner) {
        VatRateListener.removeChangeListener(listner);
    }

    /**
     * Dodaje listner z usprawnienia ogłoszeniowego zdarzeń w buforze
     * asortymentów towarów.
     *
     * @param listner
     */
    @Override
    public void addProductGroupChangeListener(final IBufferDataChangeListener listner) {
        ProductGroupListener.addChangeListener(listner);
    }

    /**
     * Usuwa listner z usprawnienia ogłoszeniowego zdarzeń w buforze
     * asortymentów towarów.
     *
     * @param listner
     */
    @Override
    public void removeProductGroupChangeListener(final IBufferDataChangeListener listner) {
        ProductGroupListener.removeChangeListener(listner);
    }

    /**
     * Funkcja porównuje dwigóch towarów wg. nazw. Parametrami są indeksy dwóch
     * towarów w buforze towarów
     *
     * @param ind1 pierwszy towar
     * @param ind2 drugi towar
     *
     * @return: -1 (=0,>0) jeżeli nazwa produktu o indeksie ind1 jest (mniejsza
     * równa, większa) od nazwy o indeksie ind2.
     */
    @Override
    public int compareProductName(int ind1, int ind2) {
        readLockProd.lock();
        try {
            // Compares the precomputed collation keys of the default-locale TERTIARY collator,
            // then clamps the result to -1, 0 or 1.
            int ret = ProductTab.get(ind1).collKey.compareTo(ProductTab.get(ind2).collKey);
            if (ret < 0) {
                return -1;
            }
            return ret > 0 ? 1 : 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductAbbrevName(int ind1, int ind2) {
        readLockProd.lock();
        try {
            // A product whose record had no AbbrevName field keeps the key of an empty name.
            int ret = ProductTab.get(ind1).collKeyNazwaSkr.compareTo(ProductTab.get(ind2).collKeyNazwaSkr);
            if (ret < 0) {
                return -1;
            }
            return ret > 0 ? 1 : 0;
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     *
     * @param ind1 indeks towaru1 w buforze towarów.
     * @param ind2 indeks towaru2 w buforze towarów.
     * @return -1 (=0,>0) jeżeli cena 1 produktu o indeksie ind1 jest (mniejsza
     * równa, większa) od ceny1 produktu o indeksie ind2.
     */
    @Override
    public int compareProductPrice1(int ind1, int ind2) {
        readLockProd.lock();
        try {
            // Compares the scaled longs directly, so ordering by brutto price needs no conversion.
            return (ProductTab.get(ind1).cena1 > ProductTab.get(ind2).cena1) ? 1
                    : ((ProductTab.get(ind1).cena1 < ProductTab.get(ind2).cena1) ? -1
                    : 0);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductPrice2(int ind1, int ind2) {
        readLockProd.lock();
        try {
            return (ProductTab.get(ind1).cena2 > ProductTab.get(ind2).cena2) ? 1
                    : ((ProductTab.get(ind1).cena2 < ProductTab.get(ind2).cena2) ? -1
                    : 0);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Compares the netto purchase prices, the only prices kept netto.
     */
    public int compareProductPricePurchaseNetto(int ind1, int ind2) {
        readLockProd.lock();
        try {
            return (ProductTab.get(ind1).purchasePriceNetto > ProductTab.get(ind2).purchasePriceNetto) ? 1
                    : ((ProductTab.get(ind1).purchasePriceNetto < ProductTab.get(ind2).purchasePriceNetto) ? -1
                    : 0);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductPrice3(int ind1, int ind2) {
        readLockProd.lock();
        try {
            return (ProductTab.get(ind1).cena3 > ProductTab.get(ind2).cena3) ? 1
                    : ((ProductTab.get(ind1).cena3 < ProductTab.get(ind2).cena3) ? -1
                    : 0);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductPrice4(int ind1, int ind2) {
        readLockProd.lock();
        try {
            return (ProductTab.get(ind1).cena4 > ProductTab.get(ind2).cena4) ? 1
                    : ((ProductTab.get(ind1).cena4 < ProductTab.get(ind2).cena4) ? -1
                    : 0);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductPriceMin(int ind1, int ind2) {
        readLockProd.lock();
        try {
            return (ProductTab.get(ind1).cenaMin > ProductTab.get(ind2).cenaMin) ? 1
                    : ((ProductTab.get(ind1).cenaMin < ProductTab.get(ind2).cenaMin) ? -1
                    : 0);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Compares Ilosc, the quantities scaled by 10^3.
     */
    @Override
    public int compareProductQuantity(int ind1, int ind2) {
        readLockProd.lock();
        try {
            return (ProductTab.get(ind1).Ilosc > ProductTab.get(ind2).Ilosc) ? 1
                    : ((ProductTab.get(ind1).Ilosc < ProductTab.get(ind2).Ilosc) ? -1
                    : 0);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductVatRate(int ind1, int ind2) {
        readLockProd.lock();
        try {
            // Names are lowercased before collation, so case differences don't change the order.
            String x = this.VatTab.get(this.ProductTab.get(ind1).vat_ID).vr.getName().toLowerCase();
            String y = this.VatTab.get(this.ProductTab.get(ind2).vat_ID).vr.getName().toLowerCase();
            int ret = plCollator.compare(x, y);
            if (ret < 0) {
                return -1;
            }
            return ret > 0 ? 1 : 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductVatRateByValue(int ind1, int ind2) {
        readLockProd.lock();
        try {
            // Returns the numeric values' compareTo result as it is, not clamped to -1, 0 or 1
            // like the other comparators.
            return VatTab.get(ProductTab.get(ind1).vat_ID).vr.getNumericValue()
                    .compareTo(VatTab.get(ProductTab.get(ind2).vat_ID).vr.getNumericValue());
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductIndeks(int ind1, int ind2) {
        readLockProd.lock();
        try {
            // Index texts are lowercased and collated like the VAT names.
            String x = this.ProductTab.get(ind1).loc_prod_indeks.toLowerCase();
            String y = this.ProductTab.get(ind2).loc_prod_indeks.toLowerCase();
            int ret = plCollator.compare(x, y);
            if (ret < 0) {
                return -1;
            }
            return ret > 0 ? 1 : 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductUnitName(int ind1, int ind2) {
        readLockProd.lock();
        try {
            String x = this.UnitTab.get(this.ProductTab.get(ind1).jednostka_ID).un.getName().toLowerCase();
            String y = this.UnitTab.get(this.ProductTab.get(ind2).jednostka_ID).un.getName().toLowerCase();
            int ret = plCollator.compare(x, y);
            if (ret < 0) {
                return -1;
            }
            return ret > 0 ? 1 : 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductPG(int ind1, int ind2) {
        readLockProd.lock();
        try {
            String str1 = this.GroupTab.get(this.ProductTab.get(ind1).asortyment_ID).group.getName().toLowerCase();
            String str2 = this.GroupTab.get(this.ProductTab.get(ind2).asortyment_ID).group.getName().toLowerCase();
            int ret = plCollator.compare(str1, str2);
            if (ret < 0) {
                return -1;
            }
            return ret > 0 ? 1 : 0;
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Case-insensitive comparison of the normalized codes, clamped: below zero gives -1, zero
     * gives 0, above zero gives 1.
     */
    @Override
    public int compareProductBarCode(int indProd1, int indBcd1, int indProd2, int indBcd2) {
        readLockProd.lock();
        try {

            String barcode = ProductTab.get(indProd1).kody.get(indBcd1)
                    .getBarcode().getNormalizedCode();

            return (barcode.compareToIgnoreCase(
                    ProductTab.get(indProd2).kody.get(indBcd2).getBarcode().getNormalizedCode()) < 0)
                    ? -1
                    : ((barcode.compareToIgnoreCase(
                            ProductTab.get(indProd2).kody.get(indBcd2).getBarcode().getNormalizedCode()) <= 0)
                    ? 0
                    : 1);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     *
     * @param index indeks towaru w buforze towarów.
     * @return Zwraca kopię stawki VAT towaru.
     */
    @Override
    public IVatRate getProductVatRateObject(int index) {
        readLockProd.lock();
        try {
            return VatTab
                    .get(this.ProductTab.get(index).vat_ID).vr.duplicate(true);
        } finally {
            readLockProd.unlock();
        }

    }

    @Override
    public IUnitName getProductUnitNameObject(int index) {
        readLockProd.lock();
        try {
            return UnitTab
                    .get(this.ProductTab.get(index).jednostka_ID).un.duplicate(true);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public boolean isProductAdditionalFiscalPrinter(int index) {
        return new Boolean(ProductTab.get(index).isAdditionalFiscalPrinter);
    }

    @Override
    public boolean isProductQuantityRequired(int index) {
        return new Boolean(ProductTab.get(index).isQuantityRequired);
    }

    @Override
    public boolean isProductWeightRequired(int index) {
        return new Boolean(ProductTab.get(index).isWeightRequired);
    }

    
    /**
     * Queues the full product load. Call it after the VAT rates, unit names and product groups
     * have been queued, with an executor that runs tasks in submission order, because TProductRec
     * looks those tables up.
     */
    @Override
    public void updateProductsWithStocksResultSet(UdrClosableIterator resultSet) {
        try {
            if (this.locSingleThreadExecutor != null) {
                this.locSingleThreadExecutor
                        .submit(new TProductWithStockRunnable(resultSet));
            }
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Metoda podpina listner postępu odczytu stawek VAT z bazy danych. Jeżeli
     * stawki zostały już odczytane, podany listner jest od razu zwalniany.
     *
     * @param progress listner.
     * @return false jeżeli odczyt stawek VAT został już wykonany, true
     * jeżeli się jeszcze nie wykonał.
     *
     */
    @Override
    public boolean addVatRateDbProgressListener(ProgressListener progress) {
        // A null listener on a loaded buffer falls into the else branch and clears the stored
        // listener.
        if (isVatRateDataLoaded
                && progress != null) {
            progress.release();
        } else {
            this.vatRateProgress = progress;
        }
        return !isVatRateDataLoaded;
    }

    /**
     * Metoda podpina listner do indykatora postępu działania podczas operacji
     * odczytu danych z bazy danych. Metoda zwraca pozytywny wynik, jeżeli
     * odczyt bufora towarów nie został jeszce wykonany i false, jeżeli bufor
     * towarów został już odczytany. Metoda realizuje jeszcze uwolnienie
     * indykatora postępua odczytu danych towarów w sytuacji, gdy odczyt danych
     * ze stołów bazy danych został już wykonany i została podpięta, jako
     * listner (metoda <code> addDBProgressListener</code>).
     *
     * @param progress listner.
     * @return false jeżeli odczyt bufora towarów został już wykonany, true
     * jeżeli się jestesze nie wykonał.
     */
    @Override
    public boolean addDbProgressListener(ProgressListener progress) {
        // A null listener on a loaded buffer falls into the else branch and clears the stored
        // listener.
        if (isProductDataLoaded
                && progress != null) {
            progress.release();
        } else {
            this.progress = progress;
        }
        return !isProductDataLoaded;
    }

    /**
     * Metoda pobiera barcode dnego produktu
     *
     * @param indProd
     * @param indBcd
     * @return
     */
    @Override
    public IBarcode getProductBarCodeObject(int indProd, int indBcd) {
        readLockProd.lock();
        try {
            return ProductTab.get(indProd).kody.get(indBcd).getBarcode().duplicate(true);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Procedury getPriceType zwraca poziom modyfikacji ceny towaru
     *
     * @param index index produktu
     * @return poziom modyfikacji ceny
     */
    @Override
    public int getPriceType(int index) {
        readLockProd.lock();
        try {
            return ProductTab.get(index).statusCeny;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public boolean isProductFuel(int index) {
        readLockProd.lock();
        try {
            return ProductTab.get(index).typ == IProduct.ProductType.FUEL;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public boolean isProductLotControl(int index) {
        readLockProd.lock();
        try {
            return ProductTab.get(index).isLotControlRequired;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getAdditionalDiscount(int index) {
        readLockProd.lock();
        try {
            // Divides the stored hundredths back, so 750 returns 7.50.
            return TNumbersFactory.createNumber(
                    ProductTab.get(index).locAdditionalDiscount).moveDecimalPoint(-2);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public boolean isSerialNumberRequired(int index) {
        readLockProd.lock();
        try {
            return ProductTab.get(index).isSerialNumberRequired;
        } finally {
            readLockProd.unlock();
        }
    }

}
