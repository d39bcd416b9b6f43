/*
 * Keeps an in-memory copy of products, VAT rates, unit names, product groups and category groups,
 * filled from result-set iterators by Runnable tasks that the update*WithResultSet methods hand to
 * the executor given at construction. Each task walks its iterator, adds or replaces records in
 * the matching list, closes the iterator, then passes the touched row numbers to that list's
 * change listeners; product notifications also carry a change mask in the upper 32 bits. Products
 * refer to rates, units, groups and categories by list position, so those lists have to be filled
 * before products, and a product whose VAT rate is not yet buffered is rejected. Product getters
 * take the read side of rwlProd and the product loader takes its write side to add or replace
 * rows, while the barcode index methods and the accessors of the other lists synchronize on this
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
import pl.com.galnolix.retail.product.IProduct.ProductType;
import pl.com.galnolix.retail.product.IProductTab.ProductMask;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.unitname.TRetailUnitNameFactory;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TProductBuffer implements IProductBuffer {

    /**
     * When true, the product loader prints extra timing lines to standard output; the field starts
     * false and no shown code assigns it.
     */
    private boolean komunikaty = false;
    /**
     * Runs every loading task; when it is null, each update*WithResultSet call returns without
     * doing anything.
     */
    private ExecutorService locSingleThreadExecutor = null;
    /**
     * Guards ProductTab: getters hold the read lock and the product loader holds the write lock
     * only while adding or replacing a row. The lock is reentrant, so a getter may call another
     * getter while already holding the read lock.
     */
    private final ReentrantReadWriteLock rwlProd = new ReentrantReadWriteLock();
    private final Lock readLockProd = rwlProd.readLock();
    private final Lock writeLockProd = rwlProd.writeLock();
    /**
     * When true, rows flagged IsDeleted are still built, stored and then marked deleted; when
     * false they are only marked deleted in place and their barcodes leave the index.
     */
    private boolean readDeletedProducts = false;
    /**
     * Each listener is told about every product row before it is stored, and once more when the
     * first product load ends.
     */
    private List<RowUpdateListner> rowUpdateListners = new ArrayList<>();
    private String name = "";
    /**
     * One listener list per kind of buffered data; each loading task notifies only its own list.
     */
    private TDataBuffer ProductListener = null;
    private TDataBuffer ProductGroupListener = null;
    private TDataBuffer CategoryGroupListener = null;
    private TDataBuffer UnitNameListener = null;
    private TDataBuffer VatRateListener = null;
    /**
     * Positions in these lists are what products keep in jednostka_ID and vat_ID, so the loaders
     * replace rows in place or mark them deleted and never remove them.
     */
    private ArrayList<TUnitNameRec> UnitTab = null;
    private ArrayList<TVatRateRec> VatTab = null;
    /**
     * Default-locale collator set to IDENTICAL strength; it builds product name sort keys and
     * compares VAT names, indexes, unit names and group names.
     */
    private Collator plCollator = null;
    /**
     * Positions in GroupTab and CatGroupTab are what products keep in asortyment_ID and
     * kategoria_ID.
     */
    private ArrayList<TProductGroupRec> GroupTab = null;
    /**
     * Positions of every product group appended so far, across all batches; the group task sends
     * the whole list to its listeners.
     */
    private ArrayList<TInxRec> InxPGTab = null;
    private ArrayList<TCategoryGroupRec> CatGroupTab = null;
    /**
     * Positions of every category group appended so far, across all batches; the category task
     * sends the whole list to its listeners.
     */
    private ArrayList<TInxRec> InxCGTab = null;
    /**
     * Maps a normalized barcode to the ids of every product carrying it. Arrays are replaced by
     * new ones rather than changed in place when ids are added or removed.
     */
    private HashMap<String, UdrIdentifier[]> BarCodeIndex = new HashMap<>(5000, 0.75f);
    /**
     * Set once the first product or VAT task ends, so later progress listeners are released at
     * once instead of waiting.
     */
    private boolean isProductDataLoaded = false;
    private boolean isVatRateDataLoaded = false;
    Lock lock;
    /**
     * Buffered products in load order; a product's position here is the productBufferIndex every
     * getter takes.
     */
    private ArrayList<TProductRec> ProductTab = null;
    /**
     * Rows changed by the current product or stock task, each with its change mask; cleared when
     * such a task starts and sent to product listeners when it ends.
     */
    private ArrayList<TInxRec> InxTab = null;
    /**
     * Product ids paired with their ProductTab positions, kept sorted by id for binary search. It
     * stays null until the first product load, and the loader reads that null as the sign of the
     * first load.
     */
    private ArrayList<TProductTabIndex> ProductTabIndex = null;
    private DecimalFormatSymbols locSymbols = null;
    /**
     * Progress listener for the product load; the product task updates it every 100 rows and
     * releases it at the end.
     */
    private ProgressListener progress = null;
    /**
     * Progress listener for the VAT load, set to zero at the start of the VAT task and released at
     * its end.
     */
    private ProgressListener vatRateProgress = null;
    private IBarcodeFormatDS locBcdFmtDs = null;
    private IEventJournal locLog = null;
    /**
     * Caches from an id's hash-code key to the list position of a product group or category group;
     * filled when a group is appended and when a scan finds one.
     */
    private HashMap<String, Integer> locGroupMap = new HashMap<>();
    private HashMap<String, Integer> locCatGroupMap = new HashMap<>();

    @Override
    public void setLogName(String name) {
        // A null name is ignored, so getText keeps using the last name that was set.
        if (name == null) {
            return;
        }
        this.name = name;
    }

    /**
     * Builds the prefix for log messages: the name followed by one space, or an empty string when
     * no name is set; for the name "A" the prefix is "A ".
     */
    private String getText() {
        if (name == null || name.length() == 0) {
            return "";
        }
        return name + " ";
    }

    @Override
    public void setDeletedProductReadedToBuffer(boolean readDeletedProducts) {
        this.readDeletedProducts = readDeletedProducts;
    }

    @Override
    public void addRowUpdateListner(RowUpdateListner listner) {
        rowUpdateListners.add(listner);
    }

    /**
     * Creates empty lists and listener buffers only; no data exists until loading tasks run on the
     * given executor. The barcode format source is passed on to barcode creation for every product
     * row.
     */
    public TProductBuffer(ExecutorService locSingleThreadExecutor, IBarcodeFormatDS locBcdFmtDs, IEventJournal locLog) {
        super();
        this.locLog = locLog;
        ProductListener = new TDataBuffer(this.locLog);
        ProductGroupListener = new TDataBuffer(this.locLog);
        CategoryGroupListener = new TDataBuffer(this.locLog);
        UnitNameListener = new TDataBuffer(this.locLog);
        VatRateListener = new TDataBuffer(this.locLog);
        plCollator = Collator.getInstance();
        // With IDENTICAL strength, strings that differ in any way, even only in case or accents,
        // get different collation keys and do not compare as equal.
        plCollator.setStrength(Collator.IDENTICAL);
        this.locSingleThreadExecutor = locSingleThreadExecutor;
        UnitTab = new ArrayList<>();
        VatTab = new ArrayList<>();
        GroupTab = new ArrayList<>();
        CatGroupTab = new ArrayList<>();
        InxPGTab = new ArrayList<>();
        InxCGTab = new ArrayList<>();
        ProductTab = new ArrayList<>();
        InxTab = new ArrayList<>();
        locSymbols = new DecimalFormatSymbols(Locale.getDefault());
        locSymbols.setDecimalSeparator('.');
        this.locBcdFmtDs = locBcdFmtDs;
    }

    @Override
    public String getProductPGName(int productBufferIndex) {
        readLockProd.lock();
        try {
            return GroupTab.get(ProductTab.get(productBufferIndex).asortyment_ID).group.getName();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductCGName(int productBufferIndex) {
        readLockProd.lock();
        try {
            if (ProductTab.get(productBufferIndex).kategoria_ID < 0) {
                return "";
            }
            return CatGroupTab.get(ProductTab.get(productBufferIndex).kategoria_ID).group.getName();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public IProductGroup getProductPGObject(int productBufferIndex) {
        readLockProd.lock();
        try {
            return GroupTab.get(ProductTab.get(productBufferIndex).asortyment_ID).group.duplicate(true);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public ICategoryGroup getProductCGObject(int productBufferIndex) {
        if (ProductTab.get(productBufferIndex).kategoria_ID < 0) {
            return null;
        }
        readLockProd.lock();
        try {
            return CatGroupTab.get(ProductTab.get(productBufferIndex).kategoria_ID).group;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public boolean getProductIsDeleted(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).IsDeleted;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public boolean getProductIsPromotion(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).IsPromotion;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductPrice1AsString(int productBufferIndex, boolean vat) {
        readLockProd.lock();
        try {
            INumber locPrice = ProductTab.get(productBufferIndex).
                    getPrice1AsNumber(vat).
                    round(2);
            return locPrice.toStringFormatted("0.00");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductPrice2AsString(int productBufferIndex, boolean vat) {
        readLockProd.lock();
        try {
            INumber locPrice = ProductTab.get(productBufferIndex).
                    getPrice2AsNumber(vat).
                    round(2);
            return locPrice.toStringFormatted("0.00");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductPrice3AsString(int productBufferIndex, boolean vat) {
        readLockProd.lock();
        try {
            INumber locPrice = ProductTab.get(productBufferIndex).
                    getPrice3AsNumber(vat).
                    round(2);
            return locPrice.toStringFormatted("0.00");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductPrice4AsString(int productBufferIndex, boolean vat) {
        readLockProd.lock();
        try {
            INumber locPrice = ProductTab.get(productBufferIndex).
                    getPrice4AsNumber(vat).
                    round(2);
            return locPrice.toStringFormatted("0.00");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductPrice1AsNumber(int productBufferIndex, boolean vat) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).
                    getPrice1AsNumber(vat);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductPricePurchaseAsNumber(int productBufferIndex, boolean vat) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).
                    getPricePurchaseAsNumber(vat);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductPrice2AsNumber(int productBufferIndex, boolean vat) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).
                    getPrice2AsNumber(vat);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductPrice3AsNumber(int productBufferIndex, boolean vat) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).
                    getPrice3AsNumber(vat);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductPrice4AsNumber(int productBufferIndex, boolean vat) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).
                    getPrice4AsNumber(vat);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductPriceMinAsString(int productBufferIndex, boolean vat) {
        readLockProd.lock();
        try {
            INumber locPrice = ProductTab.get(productBufferIndex).
                    getPriceMinAsNumber(vat).
                    round(2);
            return locPrice.toStringFormatted("0.00");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductPriceMinAsNumber(int productBufferIndex, boolean vat) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).
                    getPriceMinAsNumber(vat);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductPackageWeight(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).
                    getProductWeightAsNumber();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int getProductCustomerAge(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).customerAge;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int getProductKitchenPrinterNumber(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).locKitchenPrinterNumber;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductDefaultBarCode(int productBufferIndex) {
        readLockProd.lock();
        try {
            return new String(ProductTab.get(productBufferIndex).domyslny_kod.getNormalizedCode());
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductBarCode(int productBufferIndex, int barCodeIndex) {
        readLockProd.lock();
        try {
            return new String(ProductTab.get(productBufferIndex).kody.get(barCodeIndex).getBarcode().getNormalizedCode());
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int getProductBarCodePriceLevel(int productBufferIndex, int barCodeIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).kody.get(barCodeIndex).getPriceLevel();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductBarCodeName(int productBufferIndex, int barCodeIndex) {
        readLockProd.lock();
        try {
            String locStr = ProductTab.get(productBufferIndex).
                    kody.get(barCodeIndex).
                    getProductName();
            // A blank per-barcode name, including one of spaces only, falls back to the product
            // name.
            if (locStr.trim().length() == 0) {
                locStr = ProductTab.get(productBufferIndex).getProdNazwa();
            }
            return new String(locStr);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int getProductBarCodeCount(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).kody.size();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductUnitName(int productBufferIndex) {
        readLockProd.lock();
        try {
            int u = ProductTab.get(productBufferIndex).jednostka_ID;
            if ((u < 0) || (u >= UnitTab.size())) {
                return "";
            }
            return new String(UnitTab.get(u).un.getName());

        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductName(int productBufferIndex) {
        readLockProd.lock();
        try {
            return new String(ProductTab.get(productBufferIndex).getProdNazwa());
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductAbbrevName(int productBufferIndex) {
        readLockProd.lock();
        try {
            return new String(ProductTab.get(productBufferIndex).getProdNazwaSkr());
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductPkwiu(int productBufferIndex) {
        readLockProd.lock();
        try {
            return new String(ProductTab.get(productBufferIndex).loc_prod_pkwiu);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductIndeks(int productBufferIndex) {
        readLockProd.lock();
        try {
            return new String(ProductTab.get(productBufferIndex).loc_prod_indeks);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public UdrIdentifier getProductPackageId(int productBufferIndex) {
        readLockProd.lock();
        try {
            if (ProductTab.get(productBufferIndex).getPackageId() == null) {
                return null;
            }
            return ProductTab.get(productBufferIndex).getPackageId().duplicateUdr();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductVatRate(int productBufferIndex) {
        readLockProd.lock();
        try {
            int s = ProductTab.get(productBufferIndex).vat_ID;
            return new String(VatTab.get(s).vr.getName());
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public ProductType getProductTyp(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).typ;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductDescription1(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).locDescription1;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductDescription2(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).locDescription2;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductDescription3(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).locDescription3;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductDescription4(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).locDescription4;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int getProductStatusOrd(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).locStatusOrd;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductStatusOrdAsString(int productBufferIndex) {
        readLockProd.lock();
        try {
            return convertStatusOrdToString(ProductTab.get(productBufferIndex).locStatusOrd);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Maps a status code to a fixed Polish label: 0 gives an empty string, 1 to 3 give their
     * labels and any other value gives its digits, so 7 gives "7".
     */
    private String convertStatusOrdToString(int intStatus) {
        String retVal = "";

        switch (intStatus) {
            case 0:
                retVal = "";
                break;
            case 1:
                retVal = "Rekomendowany";
                break;
            case 2:
                retVal = "Obowiązkowy";
                break;
            case 3:
                retVal = "Wyprzedaż";
                break;
            default:
                retVal = String.valueOf(intStatus);
        }
        return retVal;

    }

    @Override
    public int getProductLotStoreAvailableCount(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).locLotStoreAvailableCount;
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Reads the barcodes from the record now at this position, so it has to run before that record
     * is replaced, or the old barcodes would stay in the index.
     */
    private synchronized void deleteFromBarCodeIndex(int productBufferIndex) {
        TProductRec rec = ProductTab.get(productBufferIndex);
        for (int i = 0; i < rec.kody.size(); i++) {
            removeBarcodeFromIndex(rec.kody.get(i).getBarcode().getNormalizedCode(), rec.prod_DbId);
        }
    }

    /**
     * Reads the barcodes of the record now at the position, so the loader calls it after replacing
     * the row; ids already listed under a barcode are not added twice.
     */
    private synchronized void updateBarCodeIndex(int productBufferIndex) {
        TProductRec rec = ProductTab.get(productBufferIndex);
        for (int i = 0; i < rec.kody.size(); i++) {
            putBarcodeToIndex(rec.kody.get(i).getBarcode().getNormalizedCode(), rec.prod_DbId.duplicateUdr());
        }
    }

    /**
     * Used for newly appended rows; a duplicate of the product id is added under each of its
     * barcodes.
     */
    private synchronized void insertIntoBarCodeIndex(int productBufferIndex) {
        TProductRec rec = ProductTab.get(productBufferIndex);
        for (int i = 0; i < rec.kody.size(); i++) {
            putBarcodeToIndex(rec.kody.get(i).getBarcode().getNormalizedCode(), rec.prod_DbId.duplicateUdr());
        }
    }

    @Override
    public synchronized UdrIdentifier[] getProductIdByArticleId(int acticleId) throws ProductPropertyNotFoundException {
        List<UdrIdentifier> tmpList = new ArrayList<>();
        for (TProductRec rec : ProductTab) {
            if (rec.locArticleId == null) {
                continue;
            }
            if (rec.IsDeleted) {
                continue;
            }
            if (rec.locArticleId.intValue() == acticleId) {
                tmpList.add(rec.prod_DbId);
            }
        }
        if (tmpList.size() == 0) {
            throw new ProductPropertyNotFoundException("ProductId nie został znaleziony: " + acticleId);
        }
        return tmpList.toArray(new UdrIdentifier[tmpList.size()]);
    }

    @Override
    public synchronized UdrIdentifier[] getProductIdByBarcode(String barcode) throws ProductPropertyNotFoundException {

        UdrIdentifier[] ret = BarCodeIndex.get(barcode);
        if (ret == null) {
            throw new ProductPropertyNotFoundException("Kod kreskowy nie został znaleziony: " + barcode);
        }
        UdrIdentifier[] ret2 = new UdrIdentifier[ret.length];
        for (int i = 0; i < ret.length; i++) {
            ret2[i] = ret[i].duplicateUdr();
        }
        return ret2;
    }

    /**
     * Adds productId under barcode unless an equal id is already listed. Example: with [p1]
     * stored, adding p2 stores a new array [p1, p2], while adding p1 again leaves [p1]. A
     * comparison that throws is printed and treated as not equal.
     */
    private void putBarcodeToIndex(String barcode, UdrIdentifier productId) {

        UdrIdentifier[] ret = BarCodeIndex.get(barcode);
        if (ret == null) {
            UdrIdentifier[] ret2 = new UdrIdentifier[1];
            ret2[0] = productId;
            BarCodeIndex.put(barcode, ret2);
        } else {
            UdrIdentifier[] ret2 = new UdrIdentifier[ret.length + 1];
            boolean isdoublo = false;
            for (int i = 0; i < ret.length; i++) {
                ret2[i] = ret[i];
                try {
                    if (ret[i].compareUdr(productId) == 0) {
                        isdoublo = true;
                    }
                } catch (UdrException ex) {
                    ex.printStackTrace();
                }
            }
            // The longer array is filled before the duplicate check is known and is dropped when
            // the id was already present.
            ret2[ret.length] = productId;
            if (!isdoublo) {
                BarCodeIndex.put(barcode, ret2);
            }
        }
    }

    /**
     * When a barcode has a single entry, the key is removed only if that entry holds the id. With
     * several entries, the array is replaced only if the id was found.
     */
    private void removeBarcodeFromIndex(String barcode, UdrIdentifier productId) {

        UdrIdentifier[] ret = BarCodeIndex.get(barcode);
        if (ret != null) {
            // The new array is one slot shorter, so the copy stops once the id is found and the
            // array is full.
            if (ret.length > 1) {
                UdrIdentifier[] ret2 = new UdrIdentifier[ret.length - 1];
                int idx = 0;
                boolean ok = false;
                // Example: removing p2 from [p1, p2, p3] copies p1 and p3 into a two-slot array
                // and stores it; removing an absent p4 fills the slots with p1 and p2, finds no
                // match and leaves the old entry.
                for (int i = 0; i < ret.length; i++) {
                    try {
                        if (ret[i].compareUdr(productId) != 0) {
                            if (idx < ret2.length) {
                                ret2[idx++] = ret[i];
                            }
                        } else {
                            ok = true;
                        }
                    } catch (UdrException ex) {
                        ex.printStackTrace();
                    }
                    if (ok && idx >= ret2.length) {
                        break;
                    }
                }
                if (ok) {
                    BarCodeIndex.put(barcode, ret2);
                }
            } else {
                try {
                    // A single-id entry is removed with its key, so the barcode no longer resolves
                    // at all.
                    if (ret[0].compareUdr(productId) == 0) {
                        BarCodeIndex.remove(barcode);
                    }
                } catch (UdrException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getProductBufferIndexById(UdrIdentifier productId) throws ProductPropertyNotFoundException {
        readLockProd.lock();
        try {
            int i = 0;
            while (i < getProductCount()) {
                try {
                    if (getProductDbId(i).compareUdr(productId) == 0) {
                        return i;
                    }
                } catch (UdrException ex) {
                    locLog.logEvent(Level.SEVERE, (getText() + "Błąd podczas odczytu produktu z bufora"), ex);
                    throw new ProductPropertyNotFoundException(getText() + "Błąd podczas odczytu bufora");
                }
                i++;
            }
            return -1;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public UdrIdentifier getProductDbId(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).prod_DbId.duplicateUdr();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public UdrIdentifier getProductCategoryValueDbId(int productBufferIndex,
            int categoryValueIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).
                    wartosci.get(categoryValueIndex).
                    duplicateUdr();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int getProductCategoryValueCount(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).
                    wartosci.size();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int getProductCount() {
        readLockProd.lock();
        try {
            return ProductTab.size();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getProductQuantity(int productBufferIndex) {
        readLockProd.lock();
        try {
            ProductType locType = ProductTab.get(productBufferIndex).typ;
            if ((locType == ProductType.SERVICE) || (locType == ProductType.PREPAID)) {
                return "";
            }
            return ProductTab.get(productBufferIndex).getIloscAsNumber().toStringFormatted("0.000");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductQuantityAsNumber(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).getIloscAsNumber();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public synchronized void setProductQuantity(int productBufferIndex, INumber quantity) {
        ProductTab.get(productBufferIndex).setIlosc(quantity);
    }

    @Override
    public String getProductQuantityCentral(int productBufferIndex) {
        readLockProd.lock();
        try {
            ProductType locType = ProductTab.get(productBufferIndex).typ;
            if ((locType == ProductType.SERVICE) || (locType == ProductType.PREPAID)) {
                return "";
            }
            return ProductTab.get(productBufferIndex).getIloscCentrAsNumber().toStringFormatted("0.000");
        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getProductQuantityCentralAsNumber(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).getIloscCentrAsNumber();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public synchronized void setProductQuantityCentral(int productBufferIndex, INumber quantityCentr) {
        ProductTab.get(productBufferIndex).setIloscCentr(quantityCentr);
    }

    @Override
    public synchronized void setProductIsDelete(int productBufferIndex, boolean isDelete) {
        ProductTab.get(productBufferIndex).IsDeleted = isDelete;
    }

    /**
     * Binary search of ProductTabIndex by id. Returns the ProductTab position when found,
     * otherwise the negative value from Collections.binarySearch, which the loader turns back into
     * an insertion point; returns -1 before the first product load, while the index is null.
     */
    private int getProductById(TProductTabIndex prodTabIdx) {
        if (ProductTabIndex == null) {
            return -1;
        }
        int idx = Collections.binarySearch(ProductTabIndex, prodTabIdx, new Comparator<TProductTabIndex>() {
            // A comparison error is logged and treated as less than, so the search goes on instead
            // of stopping.
            @Override
            public int compare(TProductTabIndex o1, TProductTabIndex o2) {
                try {
                    return o1.towid.compareUdr(o2.towid);
                } catch (UdrException ex) {
                    locLog.logEvent(Level.INFO, (getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania produktów"), ex);
                    return -1;
                }
            }
        });
        if (idx < 0) {
            return idx;
        } else {
            return ProductTabIndex.get(idx).poz;
        }
    }

    @Override
    public void updateProductStockWithResultSet(UdrClosableIterator data) {
        try {
            if (locSingleThreadExecutor != null) {
                locSingleThreadExecutor.submit(new TStockRunnable(data));
            }
        } catch (RuntimeException ex) {
        }
    }

    @Override
    public synchronized IUnitName getUnitName(int unitNameBufforIndex) {
        return UnitTab.get(unitNameBufforIndex).un.duplicate(true);
    }

    @Override
    public synchronized boolean getUnitNameIsDelete(int unitNameBufforIndex) {
        return UnitTab.get(unitNameBufforIndex).isDelete;
    }

    @Override
    public synchronized void setUnitNameIsDelete(int unitNameBufforIndex, boolean isDelete) {
        UnitTab.get(unitNameBufforIndex).isDelete = isDelete;
    }

    @Override
    public synchronized void deleteUnitName(int unitNameBufforIndex) {
        UnitTab.remove(unitNameBufforIndex);
    }

    @Override
    public synchronized void clearUnitName() {
        UnitTab.clear();
    }

    @Override
    public synchronized int getUnitNameCount() {
        return UnitTab.size();
    }

    @Override
    public void updateUnitNameWithResultSet(UdrClosableIterator data) {
        try {
            if (locSingleThreadExecutor != null) {
                locSingleThreadExecutor.submit(new TUnitNameRunnable(data));
            }
        } catch (RuntimeException ex) {
        }
    }

    @Override
    public synchronized IVatRate getVatRate(int vatRateBufforIndex) {
        return VatTab.get(vatRateBufforIndex).vr.duplicate(true);
    }

    @Override
    public synchronized boolean getVatRateIsDelete(int vatRateBufforIndex) {
        return VatTab.get(vatRateBufforIndex).isDelete;
    }

    @Override
    public synchronized void setVatRateIsDelete(int vatRateBufforIndex, boolean isDelete) {
        VatTab.get(vatRateBufforIndex).isDelete = isDelete;
    }

    @Override
    public synchronized int getVatRateCount() {
        return VatTab.size();
    }

    @Override
    public void updateVatRateWithResultSet(UdrClosableIterator data) {
        try {
            if (locSingleThreadExecutor != null) {
                locSingleThreadExecutor.submit(new TVatRateRunnable(data));
            }
        } catch (RuntimeException ex) {
        }
    }

    @Override
    public synchronized boolean getProductGroupIsDelete(int productGroupBufforIndex) {
        return GroupTab.get(productGroupBufforIndex).isDelete;
    }

    @Override
    public synchronized void setProductGroupIsDelete(int productGroupBufforIndex, boolean isDelete) {
        GroupTab.get(productGroupBufforIndex).isDelete = isDelete;
    }

    @Override
    public synchronized int getProductGroupCount() {
        return GroupTab.size();
    }

    @Override
    public synchronized IProductGroup getProductGroup(int productGroupBufforIndex) {
        // Returns duplicate(true) of the stored group rather than the buffered object.
        return GroupTab.get(productGroupBufforIndex).group.duplicate(true);
    }

    @Override
    public UdrIdentifier[] getChildrenForProductGroupId(UdrIdentifier productGroupId) throws Exception {
        UdrIdentifier[] ret = new UdrIdentifier[0];
        Integer idx = locGroupMap.get(productGroupId.getHashCode());
        if (idx != null) {
            ret = GroupTab.get(idx).treeChildren;
        }
        return ret;
    }

    @Override
    public UdrIdentifier getParentForProductGroupId(UdrIdentifier productGroupId) throws Exception {
        UdrIdentifier ret = null;
        Integer idx = locGroupMap.get(productGroupId.getHashCode());
        if (idx != null) {
            ret = GroupTab.get(idx).treeParent;
        }
        return ret;
    }

    @Override
    public List<IProductGroup> getProductGroupTree() {
        List<TProductGroupRec> rootTab = new ArrayList<>();
        for (TProductGroupRec pgr : GroupTab) {
            if (pgr.treeParent == null) {
                TProductGroupRec rr = pgr.duplicate();
                rootTab.add(rr);
            }
        }
        List<IProductGroup> groupTreeList = new ArrayList<>();
        for (TProductGroupRec rr : rootTab) {
            IProductGroup pg = createGroupTree(rr, 0);
            groupTreeList.add(pg);
        }
        for (IProductGroup pg : groupTreeList) {
            pg.debugTree(0);
        }
        return groupTreeList;
    }

    /**
     * Recursive: attaches duplicated children to rec.group and descends. Child ids missing from
     * locGroupMap are skipped.
     */
    public IProductGroup createGroupTree(TProductGroupRec rec, int level) {
        IProductGroup pg = rec.group;
        for (int i = 0; i < rec.treeChildren.length; i++) {
            Integer idx = locGroupMap.get(rec.treeChildren[i].getHashCode());
            if (idx == null) {
                continue;
            }
            TProductGroupRec ch = GroupTab.get(idx).duplicate();
            pg.getChildProductGroupList().add(ch.group);
            // level only grows by one per call and does not change the result.
            createGroupTree(ch, level + 1);
        }
        return pg;
    }

    /**
     * Tries the hash-code cache first, then scans GroupTab in order and caches a hit. Returns -1
     * when nothing matches or when an id comparison throws.
     */
    private int getProductGroupById(UdrIdentifier id) {
        Integer idx = locGroupMap.get(id.getHashCode());
        if (idx != null) {
            return idx.intValue();
        }
        try {
            for (int i = 0; i < GroupTab.size(); i++) {
                if (GroupTab.get(i).group.getId().compareUdr(id) == 0) {
                    locGroupMap.put(id.getHashCode(), new Integer(i));
                    return i;
                }
            }
        } catch (UdrException ex) {
            locLog.logEvent(Level.INFO, (getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania asortymentów"), ex);
            return -1;
        }
        return -1;
    }

    @Override
    public void updateProductGroupWithResultSet(UdrClosableIterator data) {
        try {
            if (locSingleThreadExecutor != null) {
                locSingleThreadExecutor.submit(new TProductGroupRunnable(data));
            }
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Linear scan by id with no cache; -1 when not found or when a comparison throws.
     */
    private int getUnitNameById(IUnitName un) {
        try {
            for (int i = 0; i < UnitTab.size(); i++) {
                if (UnitTab.get(i).un.getId().compareUdr(un.getId()) == 0) {
                    return i;
                }
            }
        } catch (UdrException ex) {
            locLog.logEvent(Level.INFO, (getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania jednostek miar"), ex);
            return -1;
        }
        return -1;
    }

    /**
     * Same scan as the IUnitName overload, taking the id directly.
     */
    private int getUnitNameById(UdrIdentifier id) {
        try {
            for (int i = 0; i < UnitTab.size(); i++) {
                if (UnitTab.get(i).un.getId().compareUdr(id) == 0) {
                    return i;
                }
            }
        } catch (UdrException ex) {
            locLog.logEvent(Level.INFO, (getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania jednostek miar"), ex);
            return -1;
        }
        return -1;
    }

    /**
     * Linear scan by the rate's id with no cache; -1 when not found or when a comparison throws.
     */
    private int getVatRateById(IVatRate vr) {
        try {
            for (int i = 0; i < VatTab.size(); i++) {
                if (VatTab.get(i).vr.getId().compareUdr(vr.getId()) == 0) {
                    return i;
                }
            }
        } catch (UdrException ex) {
            locLog.logEvent(Level.INFO, (getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania stawek VAT"), ex);
            return -1;
        }
        return -1;
    }

    /**
     * Linear scan by id; every miss, whether after the full scan or after a comparison error, is
     * logged once before -1 is returned.
     */
    private int getVatRateById(UdrIdentifier vatId) {
        try {
            for (int i = 0; i < VatTab.size(); i++) {
                if (VatTab.get(i).vr.getId().compareUdr(vatId) == 0) {
                    return i;
                }
            }
        } catch (UdrException ex) {
            locLog.logEvent(Level.INFO, (getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania stawek VAT[" + vatId.toString() + "]"), ex);
        }
        locLog.logEvent(Level.INFO, (getText() + "[TProductBuffer:getVatRateById1]Brak stawki vat: " + vatId.toString() + ".Stawkę pomnożyć przez 0,01"));
        return -1;
    }

    /**
     * Passes one product row to each row listener in registration order, with its position and
     * whether this is the first load.
     */
    private void ackAllRowUpdateLisnters(UdrStruct data, int productBufForIdx, boolean isFirst) {
        for (int i = 0; i < rowUpdateListners.size(); i++) {
            rowUpdateListners.get(i).rowUpdate(data, productBufForIdx, isFirst);
        }
    }

    /**
     * Tells each row listener that the first product load has ended.
     */
    private void ackAllRowUpdateLisntersIsActive() {
        for (int i = 0; i < rowUpdateListners.size(); i++) {
            rowUpdateListners.get(i).firstUpdateEnd();
        }
    }

    @Override
    public void addProductChangeListener(IBufferDataChangeListener listener) {
        ProductListener.addChangeListener(listener);
    }

    @Override
    public void removeProductChangeListener(IBufferDataChangeListener listener) {
        ProductListener.removeChangeListener(listener);
    }

    @Override
    public void addUnitNameChangeListener(IBufferDataChangeListener listener) {
        UnitNameListener.addChangeListener(listener);
    }

    @Override
    public void removeUnitNameChangeListener(IBufferDataChangeListener listener) {
        UnitNameListener.removeChangeListener(listener);
    }

    @Override
    public void addVatRateChangeListener(IBufferDataChangeListener listener) {
        VatRateListener.addChangeListener(listener);
    }

    @Override
    public void removeVatRateChangeListener(IBufferDataChangeListener listener) {
        VatRateListener.removeChangeListener(listener);
    }

    @Override
    public void addProductGroupChangeListener(IBufferDataChangeListener listener) {
        ProductGroupListener.addChangeListener(listener);
    }

    @Override
    public void removeProductGroupChangeListener(IBufferDataChangeListener listener) {
        ProductGroupListener.removeChangeListener(listener);
    }

    @Override
    public void addCategoryGroupChangeListener(IBufferDataChangeListener listener) {
        CategoryGroupListener.addChangeListener(listener);
    }

    @Override
    public void removeCategoryGroupChangeListener(IBufferDataChangeListener listener) {
        CategoryGroupListener.removeChangeListener(listener);
    }

    @Override
    public int compareProductName(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            int i = ProductTab.get(productBufForIdx1).collKey.compareTo(ProductTab.get(productBufForIdx2).collKey);
            if (i < 0) {
                return -1;
            }
            if (i > 0) {
                return 1;
            }
            return 0;
        } finally {
            readLockProd.unlock();

        }
    }

    @Override
    public int compareProductAbbrevName(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            int i = ProductTab.get(productBufForIdx1).collKeyNazwaSkr.compareTo(ProductTab.get(productBufForIdx2).collKeyNazwaSkr);
            if (i < 0) {
                return -1;
            }
            if (i > 0) {
                return 1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductPrice1(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            if (ProductTab.get(productBufForIdx1).cena1 > ProductTab.get(productBufForIdx2).cena1) {
                return 1;
            }
            if (ProductTab.get(productBufForIdx1).cena1 < ProductTab.get(productBufForIdx2).cena1) {
                return -1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductPrice2(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            if (ProductTab.get(productBufForIdx1).cena2 > ProductTab.get(productBufForIdx2).cena2) {
                return 1;
            }
            if (ProductTab.get(productBufForIdx1).cena2 < ProductTab.get(productBufForIdx2).cena2) {
                return -1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Compares the stored net purchase prices as longs.
     */
    public int compareProductPricePurchaseNetto(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            if (ProductTab.get(productBufForIdx1).purchasePriceNetto > ProductTab.get(productBufForIdx2).purchasePriceNetto) {
                return 1;
            }
            if (ProductTab.get(productBufForIdx1).purchasePriceNetto < ProductTab.get(productBufForIdx2).purchasePriceNetto) {
                return -1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductPrice3(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            if (ProductTab.get(productBufForIdx1).cena3 > ProductTab.get(productBufForIdx2).cena3) {
                return 1;
            }
            if (ProductTab.get(productBufForIdx1).cena3 < ProductTab.get(productBufForIdx2).cena3) {
                return -1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductPrice4(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            if (ProductTab.get(productBufForIdx1).cena4 > ProductTab.get(productBufForIdx2).cena4) {
                return 1;
            }
            if (ProductTab.get(productBufForIdx1).cena4 < ProductTab.get(productBufForIdx2).cena4) {
                return -1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductPriceMin(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            if (ProductTab.get(productBufForIdx1).cenaMin > ProductTab.get(productBufForIdx2).cenaMin) {
                return 1;
            }
            if (ProductTab.get(productBufForIdx1).cenaMin < ProductTab.get(productBufForIdx2).cenaMin) {
                return -1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductQuantity(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            if (ProductTab.get(productBufForIdx1).Ilosc > ProductTab.get(productBufForIdx2).Ilosc) {
                return 1;
            }
            if (ProductTab.get(productBufForIdx1).Ilosc < ProductTab.get(productBufForIdx2).Ilosc) {
                return -1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductVatRate(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            String v1 = VatTab.get(ProductTab.get(productBufForIdx1).vat_ID).vr.getName().toLowerCase();
            String v2 = VatTab.get(ProductTab.get(productBufForIdx2).vat_ID).vr.getName().toLowerCase();

            int r = plCollator.compare(v1, v2);
            if (r < 0) {
                return -1;
            } else if (r > 0) {
                return 1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }
    @Override
    public int compareProductVatRateByValue(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            return VatTab.get(ProductTab.get(productBufForIdx1).vat_ID).vr.getNumericValue().compareTo(
                 VatTab.get(ProductTab.get(productBufForIdx2).vat_ID).vr.getNumericValue());
        } finally {
            readLockProd.unlock();
        }
    }
    
    @Override
    public int compareProductIndeks(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            String v1 = ProductTab.get(productBufForIdx1).loc_prod_indeks.toLowerCase();
            String v2 = ProductTab.get(productBufForIdx2).loc_prod_indeks.toLowerCase();

            int r = plCollator.compare(v1, v2);
            if (r < 0) {
                return -1;
            } else if (r > 0) {
                return 1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductUnitName(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            String v1 = getProductUnitName(productBufForIdx1).toLowerCase();
            String v2 = getProductUnitName(productBufForIdx2).toLowerCase();

            int r = plCollator.compare(v1, v2);
            if (r < 0) {
                return -1;
            } else if (r > 0) {
                return 1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductPG(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            String v1 = GroupTab.get(ProductTab.get(productBufForIdx1).
                    asortyment_ID).group.getName().toLowerCase();
            String v2 = GroupTab.get(ProductTab.get(productBufForIdx2).
                    asortyment_ID).group.getName().toLowerCase();

            int r = plCollator.compare(v1, v2);
            if (r < 0) {
                return -1;
            } else if (r > 0) {
                return 1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Both products need a resolved category, since -1 is not a valid CatGroupTab position.
     */
    public int compareProductCG(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            String v1 = CatGroupTab.get(ProductTab.get(productBufForIdx1).
                    kategoria_ID).group.getName().toLowerCase();
            String v2 = CatGroupTab.get(ProductTab.get(productBufForIdx2).
                    kategoria_ID).group.getName().toLowerCase();

            int r = plCollator.compare(v1, v2);
            if (r < 0) {
                return -1;
            } else if (r > 0) {
                return 1;
            }
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductBarCode(int productBufForIdx1, int barcodeIdx1,
            int productBufForIdx2, int barcodeIdx2) {
        readLockProd.lock();
        try {
            if (ProductTab.get(productBufForIdx1).kody.get(barcodeIdx1).
                    getBarcode().getNormalizedCode().compareToIgnoreCase(
                            ProductTab.get(productBufForIdx2).kody.get(barcodeIdx2).
                            getBarcode().getNormalizedCode()) < 0) {
                return -1;
            }
            if (ProductTab.get(productBufForIdx1).kody.get(barcodeIdx1).
                    getBarcode().getNormalizedCode().compareToIgnoreCase(
                            ProductTab.get(productBufForIdx2).kody.get(barcodeIdx2).
                            getBarcode().getNormalizedCode()) <= 0) {
                return 0;
            }
            return 1;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductDescription1(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            String o1 = ProductTab.get(productBufForIdx1).locDescription1;
            String o2 = ProductTab.get(productBufForIdx2).locDescription1;
            Collator collator = Collator.getInstance();
            return collator.compare(o1, o2);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductDescription2(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            String o1 = ProductTab.get(productBufForIdx1).locDescription2;
            String o2 = ProductTab.get(productBufForIdx2).locDescription2;
            Collator collator = Collator.getInstance();
            return collator.compare(o1, o2);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductDescription3(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            String o1 = ProductTab.get(productBufForIdx1).locDescription3;
            String o2 = ProductTab.get(productBufForIdx2).locDescription3;
            Collator collator = Collator.getInstance();
            return collator.compare(o1, o2);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductDescription4(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            String o1 = ProductTab.get(productBufForIdx1).locDescription4;
            String o2 = ProductTab.get(productBufForIdx2).locDescription4;
            Collator collator = Collator.getInstance();
            return collator.compare(o1, o2);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareProductStatusOrdToString(int productBufForIdx1, int productBufForIdx2) {
        readLockProd.lock();
        try {
            String o1 = convertStatusOrdToString(ProductTab.get(productBufForIdx1).locStatusOrd);
            String o2 = convertStatusOrdToString(ProductTab.get(productBufForIdx2).locStatusOrd);
            Collator collator = Collator.getInstance();
            return collator.compare(o1, o2);
        } finally {
            readLockProd.unlock();
        }
    }
    
    @Override
    public  int compareLotStoreCount(int productBufForIdx1, int productBufForIdx2){
        readLockProd.lock();
        try {
            int o1 = ProductTab.get(productBufForIdx1).locLotStoreAvailableCount;
            int o2 = ProductTab.get(productBufForIdx2).locLotStoreAvailableCount;            
            if (o1 > o2) {
                return 1;
            }
            if (o1 == o2) {
                return 0;                
            } else {
                return -1;
            }
        } finally {
            readLockProd.unlock();
        }        
    }

    @Override
    public IVatRate getProductVatRateObject(int productBufferIndex) {
        readLockProd.lock();
        try {
            return VatTab.get(ProductTab.get(productBufferIndex).vat_ID).vr.duplicate(true);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public IUnitName getProductUnitNameObject(int productBufferIndex) {
        readLockProd.lock();
        try {
            int u = ProductTab.get(productBufferIndex).jednostka_ID;
            if ((u < 0) || (u >= UnitTab.size())) {
                return null;
            }
            return UnitTab.get(u).un.duplicate(true);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public boolean isProductAdditionalFiscalPrinter(int productBufferIndex) {
        return new Boolean(ProductTab.get(productBufferIndex).isAdditionalFiscalPrinter);
    }

    @Override
    public boolean isProductQuantityRequired(int productBufferIndex) {
        return new Boolean(ProductTab.get(productBufferIndex).isQuantityRequired);
    }

    @Override
    public boolean isProductWeightRequired(int productBufferIndex) {
        return new Boolean(ProductTab.get(productBufferIndex).isWeightRequired);
    }

    @Override
    public void updateProductsWithStocksResultSet(UdrClosableIterator data) {
        try {
            if (locSingleThreadExecutor != null) {
                locSingleThreadExecutor.submit(new TProductWithStockRunnable(data));
            }
        } catch (RuntimeException ex) {
        }
    }

    @Override
    public boolean addVatRateDbProgressListener(ProgressListener vatRateProgress) {
        if (isVatRateDataLoaded && vatRateProgress != null) {
            vatRateProgress.release();
        } else {
            this.vatRateProgress = vatRateProgress;
        }
        return !isVatRateDataLoaded;
    }

    @Override
    public synchronized boolean addDbProgressListener(ProgressListener dbProgress) {
        if (isProductDataLoaded && dbProgress != null) {
            dbProgress.release();
        } else {
            this.progress = dbProgress;
        }
        return !isProductDataLoaded;
    }

    @Override
    public IBarcode getProductBarCodeObject(int productBufferIndex, int barCodeIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).
                    kody.get(barCodeIndex).
                    getBarcode().duplicate(true);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int getPriceType(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).statusCeny;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public boolean isProductFuel(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).typ == ProductType.FUEL;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public boolean isProductHideOnPos(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).isHideOnPos;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public INumber getAdditionalDiscount(int productBufferIndex) {
        readLockProd.lock();
        try {
            return TNumbersFactory.
                    createNumber(ProductTab.get(productBufferIndex).locAdditionalDiscount).
                    moveDecimalPoint(-2);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public boolean isSerialNumberRequired(int productBufferIndex) {
        readLockProd.lock();
        try {
            return ProductTab.get(productBufferIndex).isSerialNumberRequired;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public synchronized boolean getCategoryGroupIsDelete(int categoryGroupBufforIndex) {
        return CatGroupTab.get(categoryGroupBufforIndex).isDelete;
    }

    @Override
    public synchronized void setCategoryGroupIsDelete(int categoryGroupBufforIndex, boolean isDelete) {
        CatGroupTab.get(categoryGroupBufforIndex).isDelete = isDelete;
    }

    @Override
    public synchronized int getCategoryGroupCount() {
        return CatGroupTab.size();
    }

    @Override
    public synchronized ICategoryGroup getCategoryGroup(int categoryGroupBufforIndex) {
        return CatGroupTab.get(categoryGroupBufforIndex).group.duplicate(true);
    }

    /**
     * A null or null-valued id gives -1 without any search; this is how products without a
     * category end up with kategoria_ID -1.
     */
    private int getCategoryGroupById(UdrIdentifier id) {
        if (id == null || id.isNull()) {
            return -1;
        }
        Integer idx = locCatGroupMap.get(id.getHashCode());
        if (idx != null) {
            return idx.intValue();
        }
        try {
            for (int i = 0; i < CatGroupTab.size(); i++) {
                if (CatGroupTab.get(i).group.getId().compareUdr(id) == 0) {
                    locCatGroupMap.put(id.getHashCode(), new Integer(i));
                    return i;
                }
            }
        } catch (UdrException ex) {
            locLog.logEvent(Level.INFO, (getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania kategorii"), ex);
        }
        return -1;
    }

    @Override
    public void updateCategoryGroupWithResultSet(UdrClosableIterator data) {
        try {
            if (locSingleThreadExecutor != null) {
                locSingleThreadExecutor.submit(new TCategoryGroupRunnable(data));
            }
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Pairs a product id with its ProductTab position for the sorted index; lookups build one with
     * position 0 just to carry the id.
     */
    private class TProductTabIndex {

        UdrIdentifier towid;
        Integer poz;

        TProductTabIndex(UdrIdentifier towid, Integer poz) {
            this.towid = towid;
            this.poz = poz;
        }

    }

    private class TCategoryGroupRec {

        public ICategoryGroup group;
        private boolean isDelete = false;
        /**
         * Time in milliseconds at which the category task started, shared by every row of one
         * batch.
         */
        public long change;

        public TCategoryGroupRec(ICategoryGroup group, long change) {
            this.group = group;
            this.change = change;
            this.isDelete = group.isDeleted();
        }
    }

    /**
     * Prices are longs in ten-thousandths (12.34 is 123400), quantities and package weight in
     * thousandths, and the additional discount in hundredths; the getters convert back. The *_ID
     * fields are list positions, -1 when unresolved, except vat_ID, which the constructor
     * requires.
     */
    private class TProductRec {

        public UdrIdentifier prod_DbId = null;
        public UdrIdentifier opak_DbId = null;
        public String loc_prod_nazwa = "";
        public String loc_prod_nazwa_skr = "";
        public String loc_prod_pkwiu = "";
        public String loc_prod_indeks = "";
        public CollationKey collKey = null;
        /**
         * Starts as the key of an empty string so abbreviated-name comparisons work for rows
         * without AbbrevName.
         */
        public CollationKey collKeyNazwaSkr = plCollator.getCollationKey("");
        private long Ilosc = 0L;
        private long IloscCentr = 0L;
        public long cena1;
        public long purchasePriceNetto;
        public long cena2;
        public long cena3;
        public long cena4;
        public long cenaMin;
        public boolean IsDeleted = false;
        public boolean IsPromotion = false; // Czy jest promocja
        public IBarcode domyslny_kod;
        public int asortyment_ID;
        public int kategoria_ID;
        public int vat_ID;
        public int jednostka_ID;
        public int statusCeny = 0;
        public ArrayList<TLocBarcode> kody = new ArrayList<>();
        public ArrayList<UdrIdentifier> wartosci = new ArrayList<>();
        private ProductType typ = ProductType.ARTICLE;
        private boolean isAdditionalFiscalPrinter = false;
        private boolean isQuantityRequired = false;
        private boolean isWeightRequired = false;
        private boolean isHideOnPos = false;
        private long locPackageWeight;
        public int customerAge;
        public int locKitchenPrinterNumber;
        private int locAdditionalDiscount = 0;
        public boolean isSerialNumberRequired = false;
        protected String locDescription1 = "";
        protected String locDescription2 = "";
        protected String locDescription3 = "";
        protected String locDescription4 = "";
        protected int locStatusOrd = 0;
        protected Integer locArticleId = null;
        protected int locLotStoreAvailableCount = 0;

        /**
         * Rebuilds collKey with every name change, so compareProductName stays in step with the
         * name.
         */
        public void setProdNazwa(String s) {
            loc_prod_nazwa = s;
            collKey = plCollator.getCollationKey(loc_prod_nazwa);
        }

        public String getProdNazwa() {
            return loc_prod_nazwa;
        }

        /**
         * Rebuilds collKeyNazwaSkr with every abbreviated name change.
         */
        public void setProdNazwaSkr(String s) {
            loc_prod_nazwa_skr = s;
            collKeyNazwaSkr = plCollator.getCollationKey(loc_prod_nazwa_skr);
        }

        public String getProdNazwaSkr() {
            return loc_prod_nazwa_skr;
        }

        /**
         * Stored prices include VAT; the net value is worked out with the product's VAT rate on
         * each call and never stored.
         */
        private INumber getPriceMinAsNumber(boolean withVat) {
            INumber locPrice = TNumbersFactory.
                    createNumber(cenaMin).
                    moveDecimalPoint(-4);
            if (withVat) {
                return locPrice;
            } else {
                return VatTab.get(vat_ID).vr.computeNettoFrom(
                        TNumbersFactory.createNumber(locPrice));

            }
        }

        private INumber getPrice1AsNumber(boolean withVat) {
            INumber locPrice = TNumbersFactory.
                    createNumber(cena1).
                    moveDecimalPoint(-4);
            if (withVat) {
                return locPrice;
            } else {
                return VatTab.get(vat_ID).vr.computeNettoFrom(
                        TNumbersFactory.createNumber(locPrice));
            }
        }

        private INumber getPrice2AsNumber(boolean withVat) {
            INumber locPrice = TNumbersFactory.
                    createNumber(cena2).
                    moveDecimalPoint(-4);
            if (withVat) {
                return locPrice;
            } else {
                return VatTab.get(vat_ID).vr.computeNettoFrom(
                        TNumbersFactory.createNumber(locPrice));
            }
        }

        private INumber getPricePurchaseAsNumber(boolean withVat) {
            INumber locPrice = TNumbersFactory.
                    createNumber(purchasePriceNetto).
                    moveDecimalPoint(-4);
            if (withVat) {
                return VatTab.get(vat_ID).vr.computeBruttoFrom(
                        TNumbersFactory.createNumber(locPrice));
            } else {
                return locPrice;
            }
        }

        private INumber getPrice3AsNumber(boolean withVat) {
            INumber locPrice = TNumbersFactory.
                    createNumber(cena3).
                    moveDecimalPoint(-4);
            if (withVat) {
                return locPrice;
            } else {
                return VatTab.get(vat_ID).vr.computeNettoFrom(
                        TNumbersFactory.createNumber(locPrice));
            }
        }

        private INumber getPrice4AsNumber(boolean withVat) {
            INumber locPrice = TNumbersFactory.
                    createNumber(cena4).
                    moveDecimalPoint(-4);
            if (withVat) {
                return locPrice;
            } else {
                return VatTab.get(vat_ID).vr.computeNettoFrom(
                        TNumbersFactory.createNumber(locPrice));
            }
        }

        /**
         * Converts the stored thousandths back, so 1250 gives 1.250.
         */
        private INumber getProductWeightAsNumber() {
            return TNumbersFactory.
                    createNumber(locPackageWeight).
                    moveDecimalPoint(-3);
        }

        /**
         * Builds a record from one product row. The VAT, unit, group and category lookups run
         * under the read lock. Any UdrException is logged and rethrown as
         * ProductPropertyNotFoundException, so the row is rejected.
         */
        TProductRec(UdrStruct it) throws ProductPropertyNotFoundException {
            readLockProd.lock();
            try {

                // ProductId becomes the key for ProductTabIndex and the barcode index.
                prod_DbId = it.getFieldIdentifierValue("ProductId");

                statusCeny = it.getFieldIntegerValue("PriceModifyLevel");

                IsDeleted = false;
                // Every row sets its name, so collKey is always built for a stored record.
                setProdNazwa(it.getFieldStringValue("Name"));
                if (it.hasField("AbbrevName")) {
                    setProdNazwaSkr(it.getFieldStringValue("AbbrevName"));
                }
                if (it.hasField("pkwiu")
                        && it.getFieldObjectValue("pkwiu") != null) {
                    loc_prod_pkwiu = new String(it.getFieldStringValue("pkwiu"));
                }
                if (it.hasField("indeks")
                        && it.getFieldObjectValue("indeks") != null) {
                    loc_prod_indeks = new String(it.getFieldStringValue("indeks"));
                }

                // The rate has to be resolved first, because the net-to-gross conversions below
                // read VatTab at this position.
                vat_ID = getVatRateById(it.getFieldIdentifierValue("VatRateId"));
                if (vat_ID == -1) {
                    throw new ProductPropertyNotFoundException(
                            "[TProductBuffer:TProductRec]Brak stawki vat dla produktu:"
                            + getProdNazwa());
                }

                // Unit, group and category lookups that fail leave -1 and do not reject the row.
                jednostka_ID = getUnitNameById(it.getFieldIdentifierValue("UnitNameId"));

                asortyment_ID = getProductGroupById(it.getFieldIdentifierValue("ProductGroupId"));

                kategoria_ID = getCategoryGroupById(it.getFieldIdentifierValue("CatGroupId"));

                // A Brutto field wins over a Netto one; a net value is converted with the row's
                // VAT rate before scaling. Without either field the minimum price is zero.
                INumber tempCenaMin = null;
                if (it.hasField("PriceMinBrutto")) {
                    tempCenaMin = TNumbersFactory.
                            createNumber(it.getFieldBigDecimalValue(
                                            "PriceMinBrutto")).
                            moveDecimalPoint(4);
                } else if (it.hasField("PriceMinNetto")) {
                    tempCenaMin
                            = VatTab.get(vat_ID).vr.computeBruttoFrom(
                                    TNumbersFactory.createNumber(
                                            it.getFieldBigDecimalValue("PriceMinNetto"))).
                            moveDecimalPoint(4);
                } else {
                    tempCenaMin = TNumbersFactory.ZERO;
                }
                cenaMin = tempCenaMin.asLong();

                // Price1 to Price4 have no zero fallback: without the Brutto field the Netto field
                // is read and converted. Example: Price1Brutto 12.34 is stored as 123400.
                INumber tempCena1 = null;
                if (it.hasField("Price1Brutto")) {
                    tempCena1 = TNumbersFactory.
                            createNumber(it.getFieldBigDecimalValue("Price1Brutto")).
                            moveDecimalPoint(4);
                } else {
                    tempCena1 = VatTab.get(vat_ID).vr.computeBruttoFrom(
                                    TNumbersFactory.createNumber(
                                            it.getFieldBigDecimalValue("Price1Netto"))).
                            moveDecimalPoint(4);
                }
                cena1 = tempCena1.asLong();

                // The purchase price stays net; a missing or null field gives zero.
                INumber tmpPricePurchaseNetto = TNumbersFactory.ZERO;
                if (it.hasField("pricepurchasenetto")
                        && it.getFieldObjectValue("pricepurchasenetto") != null) {
                    tmpPricePurchaseNetto = TNumbersFactory.
                            createNumber(it.getFieldBigDecimalValue("pricepurchasenetto")).
                            moveDecimalPoint(4);
                }
                purchasePriceNetto = tmpPricePurchaseNetto.asLong();

                INumber tempCena2 = null;
                if (it.hasField("Price2Brutto")) {
                    tempCena2 = TNumbersFactory.
                            createNumber(it.getFieldBigDecimalValue("Price2Brutto")).
                            moveDecimalPoint(4);
                } else {
                    tempCena2 = VatTab.get(vat_ID).vr.computeBruttoFrom(
                                    TNumbersFactory.createNumber(
                                            it.getFieldBigDecimalValue("Price2Netto"))).
                            moveDecimalPoint(4);
                }
                cena2 = tempCena2.asLong();
                
                INumber tempCena3 = null;
                if (it.hasField("Price3Brutto")) {
                    tempCena3 = TNumbersFactory.
                            createNumber(it.getFieldBigDecimalValue("Price3Brutto")).
                            moveDecimalPoint(4);
                } else {
                    tempCena3 = VatTab.get(vat_ID).vr.computeBruttoFrom(
                                    TNumbersFactory.createNumber(
                                            it.getFieldBigDecimalValue("Price3Netto"))).
                            moveDecimalPoint(4);
                }
                cena3 = tempCena3.asLong();

                INumber tempCena4 = null;
                if (it.hasField("Price4Brutto")) {
                    tempCena4 = TNumbersFactory.
                            createNumber(it.getFieldBigDecimalValue("Price4Brutto"))
                            .moveDecimalPoint(4);
                } else {
                    tempCena4 = VatTab.get(vat_ID).vr.computeBruttoFrom(
                                    TNumbersFactory.createNumber(
                                            it.getFieldBigDecimalValue("Price4Netto"))).
                            moveDecimalPoint(4);
                }
                cena4 = tempCena4.asLong();

                // The type is set here but may be replaced by FUEL further down when IsFuel is
                // true.
                typ = TRetailProductFactory.convertType(it.getFieldIntegerValue("Type").intValue());
                // Only the value 1 marks a separate fiscal printer.
                isAdditionalFiscalPrinter = it.getFieldIntegerValue("IsSeparateFiscalPrinter") == 1;

                if (it.hasField("IsQuantityRequired")) {
                    isQuantityRequired = it.getFieldBooleanValue("IsQuantityRequired");
                } else {
                    isQuantityRequired = false;
                }
                if (it.hasField("IsWeightRequired")) {
                    isWeightRequired = it.getFieldBooleanValue("IsWeightRequired");
                } else {
                    isWeightRequired = false;
                }
                if (it.hasField("KitchenPrinterNumber")) {
                    locKitchenPrinterNumber = it.getFieldIntegerValue("KitchenPrinterNumber");
                } else {
                    locKitchenPrinterNumber = 0;
                }

                // The package id is kept only when it is not null and PackageInTandem is true or
                // absent.
                UdrIdentifier tmp_DbId = it.getFieldIdentifierValue("PackageId");
                boolean isPackageInTandem = true;
                if (it.hasField("PackageInTandem")) {
                    isPackageInTandem = it.getFieldBooleanValue("PackageInTandem");
                }
                if (tmp_DbId.isNull() || !isPackageInTandem) {
                    opak_DbId = null;
                } else {
                    opak_DbId = tmp_DbId;
                }

                // Each barcode keeps its own price level, 1 by default, and an optional name used
                // by getProductBarCodeName.
                UdrTable barcodesTable
                        = it.getFieldTableValue("Barcodes");
                for (int i = 0; i < barcodesTable.getCount(); i++) {
                    UdrStruct barcodeStruct = (UdrStruct) barcodesTable.getValue(i);
                    IBarcode bcd
                            = TRetailProductFactory.createBarcode(barcodeStruct, locBcdFmtDs);
                    int locPriceLevel = 1;
                    String locProductName = "";
                    if (barcodeStruct.hasField("PriceLevel")) {
                        locPriceLevel
                                = barcodeStruct.getFieldIntegerValue("PriceLevel");
                    }
                    if (barcodeStruct.hasField("ProductName")) {
                        locProductName
                                = new String(barcodeStruct.getFieldStringValue("ProductName"));
                    }
                    kody.add(new TLocBarcode(bcd, locPriceLevel, locProductName));
                }
                // The default barcode is built from its string alone and is not looked up in kody;
                // a null result rejects the row.
                String defaultBarcode = it.getFieldStringValue("DefaultBarcode");
                domyslny_kod
                        = TRetailProductFactory.createBarcode(defaultBarcode, locBcdFmtDs);
                if (domyslny_kod == null) {
                    throw new ProductPropertyNotFoundException(
                            "Nie znaleziono domyślnego barkodu " + defaultBarcode + " na liście barkodów");
                }
             
                UdrTable categoriesTable = it.getFieldTableValue("Categories");
                for (int i = 0; i < categoriesTable.getCount(); i++) {
                    UdrStruct categoryStruct = (UdrStruct) categoriesTable.getValue(i);
                    wartosci.add(
                            categoryStruct.getFieldIdentifierValue("CatVal"));
                }

                // The quantity goes through double: times 100000, two places left, then rounded to
                // whole thousandths. Example: 2.5 becomes 250000, then 2500.00, then 2500, read
                // back as 2.500.
                double ilosc = it.getFieldBigDecimalValue("Quantity").doubleValue();
                Ilosc = TNumbersFactory.createNumber((long) (100000 * ilosc)).
                        moveDecimalPoint(-2).
                        round(0).asLong();

                // Central stock defaults to zero when the row has no StanMagCentr field, and uses
                // the same scaling as Quantity.
                INumber tempCentralQuantity = TNumbersFactory.ZERO;
                if (it.hasField("StanMagCentr")) {
                    double iloscMagCentr = it.getFieldBigDecimalValue("StanMagCentr").doubleValue();
                    tempCentralQuantity = TNumbersFactory.createNumber((long) (100000 * iloscMagCentr));
                }
                IloscCentr = tempCentralQuantity.
                        moveDecimalPoint(-2).
                        round(0).asLong();

                // Weight is kept in thousandths: 1.25 becomes 1250.
                INumber tempPackageWeight = TNumbersFactory.ZERO;
                if (it.hasField("PackageWeight")) {
                    tempPackageWeight
                            = TNumbersFactory.createNumber(
                                    it.getFieldBigDecimalValue("PackageWeight")).
                            moveDecimalPoint(3).
                            round(0);
                }
                locPackageWeight = tempPackageWeight.asLong();

                if (it.hasField("CustomerAge")) {
                    customerAge = it.getFieldIntegerValue("CustomerAge");
                } else {
                    customerAge = 0;
                }

                // Checked after Type is read, so IsFuel overrides whatever Type gave.
                if (it.hasField("IsFuel")
                        && it.getFieldBooleanValue("IsFuel")) {
                    typ = ProductType.FUEL;
                }
                // Discount is kept in hundredths: 12.5 becomes 1250.
                if (it.hasField("AdditionalDiscount")) {
                    locAdditionalDiscount = TNumbersFactory.
                            createNumber(it.getFieldBigDecimalValue(
                                            "AdditionalDiscount")).
                            moveDecimalPoint(2).
                            round(0).asInt();
                } else {
                    locAdditionalDiscount = 0;
                }

                if (it.hasField("IsSerialNumberRequired")) {
                    isSerialNumberRequired = it.getFieldBooleanValue("IsSerialNumberRequired");
                } else {
                    isSerialNumberRequired = false;
                }
                if (it.hasField("IsPromotion")) {

                    IsPromotion = it.getFieldBooleanValue("IsPromotion");
                } else {
                    IsPromotion = false;
                }

                // Only the value 1 hides the product; a missing or null field leaves it visible.
                if (it.hasField("HideOnPos")
                        && it.getFieldObjectValue("HideOnPos") != null) {
                    isHideOnPos = it.getFieldIntegerValue("HideOnPos") == 1;
                } else {
                    isHideOnPos = false;
                }

                // Each description is optional, and a null value keeps the empty default.
                String locDescr = "description1";
                if (it.hasField(locDescr) && (it.getFieldStringValue(locDescr) != null)) {
                    locDescription1 = it.getFieldStringValue(locDescr);
                }
                locDescr = "description2";
                if (it.hasField(locDescr) && (it.getFieldStringValue(locDescr) != null)) {
                    locDescription2 = it.getFieldStringValue(locDescr);
                }
                locDescr = "description3";
                if (it.hasField(locDescr) && (it.getFieldStringValue(locDescr) != null)) {
                    locDescription3 = it.getFieldStringValue(locDescr);
                }
                locDescr = "description4";
                if (it.hasField(locDescr) && (it.getFieldStringValue(locDescr) != null)) {
                    locDescription4 = it.getFieldStringValue(locDescr);
                }

                locDescr = "statusOrd";
                if (it.hasField(locDescr) && (it.getFieldIntegerValue(locDescr) != null)) {
                    locStatusOrd = it.getFieldIntegerValue(locDescr);
                }

                // The article id comes from a nested struct and stays null when the struct or its
                // ArticleId field is missing.
                locDescr = "article";
                if (it.hasField(locDescr) && (it.getFieldStructValue(locDescr) != null)) {
                    if (it.getFieldStructValue(locDescr).hasField("ArticleId")) {
                        locArticleId = it.getFieldStructValue(locDescr).getFieldIntegerValue("ArticleId");
                    }
                }

                locDescr = "LotStoreAvailableCount";
                if (it.hasField(locDescr) && (it.getFieldIntegerValue(locDescr) != null)) {
                    locLotStoreAvailableCount = it.getFieldIntegerValue(locDescr);
                }

            } catch (UdrException ex) {
                locLog.logEvent(Level.INFO, getText(), ex);
                throw new ProductPropertyNotFoundException(getText() + "Niekompletny rekord produktu: " + getProdNazwa());
            } finally {
                readLockProd.unlock();
            }
        }

        /**
         * Same scaling as the constructor: times 100000, two places left, rounded to whole
         * thousandths.
         */
        void setIlosc(INumber ilosc) {
            this.Ilosc = TNumbersFactory.createNumber((long) (100000
                    * ilosc.asDouble())).moveDecimalPoint(
                            -2).
                    round(0).asLong();
        }

        INumber getIloscAsNumber() {
            return TNumbersFactory.
                    createNumber(Ilosc).
                    moveDecimalPoint(-3);
        }

        INumber getIloscCentrAsNumber() {
            return TNumbersFactory.
                    createNumber(IloscCentr).
                    moveDecimalPoint(-3);
        }

        /**
         * Same thousandths scaling as setIlosc, for the central-store quantity.
         */
        void setIloscCentr(INumber ilosc) {
            this.IloscCentr = TNumbersFactory.createNumber((long) (100000
                    * ilosc.asDouble())).moveDecimalPoint(
                            -2).
                    round(0).asLong();
        }

        public UdrIdentifier getId() {
            return prod_DbId.duplicateUdr();
        }

        public UdrIdentifier getPackageId() {
            if (opak_DbId != null) {
                return opak_DbId.duplicateUdr();
            } else {
                return null;
            }
        }

        /**
         * Sets one bit per ProductMask flag whose value differs between this record and newRec, at
         * the flag's ordinal. Barcodes and category values are compared position by position, so
         * the same codes in another order count as changed.
         */
        int makeMask(TProductRec newRec) {

            BigInteger mask = new BigInteger("0");
            if (getProdNazwa().compareTo(newRec.getProdNazwa()) != 0) {
                mask = mask.setBit(ProductMask.NAME.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.NAME.ordinal());
            }

            if (loc_prod_indeks.compareTo(newRec.loc_prod_indeks) != 0) {
                mask = mask.setBit(ProductMask.INDEKS.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.INDEKS.ordinal());
            }

            if (Ilosc != newRec.Ilosc) {
                mask = mask.setBit(ProductMask.QUANTITY.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.QUANTITY.ordinal());
            }
            if (cena1 != newRec.cena1) {
                mask = mask.setBit(ProductMask.PRICE1.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.PRICE1.ordinal());
            }
            if (cena2 != newRec.cena2) {
                mask = mask.setBit(ProductMask.PRICE2.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.PRICE2.ordinal());
            }
            if (cena3 != newRec.cena3) {
                mask = mask.setBit(ProductMask.PRICE3.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.PRICE3.ordinal());
            }
            if (cena4 != newRec.cena4) {
                mask = mask.setBit(ProductMask.PRICE4.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.PRICE4.ordinal());
            }
            if (domyslny_kod.getNormalizedCode().
                    compareTo(newRec.domyslny_kod.getNormalizedCode()) != 0) {
                mask = mask.setBit(ProductMask.DEFBARCODE.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.DEFBARCODE.ordinal());
            }
            if (asortyment_ID != newRec.asortyment_ID) {
                mask = mask.setBit(ProductMask.PG.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.PG.ordinal());
            }
            if (kategoria_ID != newRec.kategoria_ID) {
                mask = mask.setBit(ProductMask.CG.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.CG.ordinal());
            }
            if (vat_ID != newRec.vat_ID) {
                mask = mask.setBit(ProductMask.VAT.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.VAT.ordinal());
            }
            if (jednostka_ID != newRec.jednostka_ID) {
                mask = mask.setBit(ProductMask.UN.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.UN.ordinal());
            }

            if (kody.size() != newRec.kody.size()) {
                mask = mask.setBit(ProductMask.BARCODES.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.BARCODES.ordinal());
                for (int i = 0; i < kody.size(); i++) {
                    if (kody.get(i).getBarcode().getNormalizedCode().
                            compareTo(newRec.kody.get(i).getBarcode().getNormalizedCode()) != 0) {
                        mask = mask.setBit(ProductMask.BARCODES.ordinal());
                        break;
                    }
                }
            }
            if (wartosci.size() != newRec.wartosci.size()) {
                mask = mask.setBit(ProductMask.CATEGORY.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.CATEGORY.ordinal());
                for (int i = 0; i < wartosci.size(); i++) {
                    try {
                        if (wartosci.get(i).compareUdr(newRec.wartosci.get(i)) != 0) {
                            mask = mask.setBit(ProductMask.CATEGORY.ordinal());
                            break;
                        }
                    } catch (UdrException ex) {
                        // A comparison error counts as a change.
                        mask = mask.setBit(ProductMask.CATEGORY.ordinal());
                    }
                }
            }

            if (typ != newRec.typ) {
                mask = mask.setBit(ProductMask.TYPE.ordinal());
            } else {
                mask = mask.clearBit(ProductMask.TYPE.ordinal());
            }
            return mask.intValue();
        }

        /**
         * Used for new and deleted rows, where every field counts as changed; sets each flag
         * makeMask compares except CG.
         */
        int makeMaskForAll() {
            BigInteger mask = new BigInteger("0");

            mask = mask.setBit(ProductMask.NAME.ordinal());
            mask = mask.setBit(ProductMask.QUANTITY.ordinal());
            mask = mask.setBit(ProductMask.PRICE1.ordinal());
            mask = mask.setBit(ProductMask.PRICE2.ordinal());
            mask = mask.setBit(ProductMask.PRICE3.ordinal());
            mask = mask.setBit(ProductMask.PRICE4.ordinal());

            mask = mask.setBit(ProductMask.DEFBARCODE.ordinal());

            mask = mask.setBit(ProductMask.PG.ordinal());

            mask = mask.setBit(ProductMask.VAT.ordinal());

            mask = mask.setBit(ProductMask.UN.ordinal());

            mask = mask.setBit(ProductMask.BARCODES.ordinal());

            mask = mask.setBit(ProductMask.CATEGORY.ordinal());

            mask = mask.setBit(ProductMask.TYPE.ordinal());

            mask = mask.setBit(ProductMask.INDEKS.ordinal());

            return mask.intValue();

        }
    }

    /**
     * One barcode of a product with the price level and product name the row gave for it.
     */
    private class TLocBarcode {

        private IBarcode locBcd;
        private int locPriceLevel;
        private String locName = "";

        TLocBarcode(IBarcode barcode, int priceLevel, String prodName) {
            this.locBcd = barcode;
            this.locPriceLevel = priceLevel;
            this.locName = prodName;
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
     * A changed row position and, for products, its change mask; the mask is 0 for the other
     * lists.
     */
    private class TInxRec {

        public int rowNo;
        public int mask;

        public TInxRec(int poz) {
            this.rowNo = poz;
            this.mask = 0;
        }

        public TInxRec(int poz, int mask) {
            this.rowNo = poz;
            this.mask = mask;
        }
    }

    /**
     * treeChildren comes from the row's ProductGroupTree table; treeParent is filled in later by
     * the group task's second pass.
     */
    private class TProductGroupRec {

        public IProductGroup group;
        public UdrIdentifier treeParent = null;
        public UdrIdentifier treeChildren[] = new UdrIdentifier[0];
        private boolean isDelete = false;

        public TProductGroupRec(IProductGroup group) {
            this.group = group;
            this.isDelete = group.isDeleted();
        }

        /**
         * The group is duplicated, but the children array is shared with the original record.
         */
        public TProductGroupRec duplicate() {
            TProductGroupRec ret = new TProductGroupRec(group.duplicate(true));
            ret.treeParent = this.treeParent;
            ret.treeChildren = this.treeChildren;
            ret.isDelete = this.isDelete;
            return ret;
        }
    }

    private class TUnitNameRec {

        public IUnitName un;
        private boolean isDelete = false;

        public TUnitNameRec(IUnitName un) {
            this.un = un;
            this.isDelete = this.un.isDeleted();
        }
    }

    private class TVatRateRec {

        public IVatRate vr;
        private boolean isDelete = false;

        public TVatRateRec(IVatRate vr) {
            this.vr = vr;
            this.isDelete = this.vr.isDeleted();
        }
    }

    /**
     * Loads VAT rates on the executor thread, then notifies VAT listeners and releases the VAT
     * progress listener.
     */
    private class TVatRateRunnable implements Runnable {

        private UdrClosableIterator resultSet;
        private final int SLEEPCOUNT = 100;

        public TVatRateRunnable(UdrClosableIterator res) {
            resultSet = res;
        }

        @Override
        public void run() {
            int cnt = -1;
            List<TInxRec> newInx = new ArrayList<>();
            int slc = 0;
            try {
                if (vatRateProgress != null) {
                    vatRateProgress.setOperationProgress(
                            ProgressListener.ProgressValueType.COUNT, 0);
                }
                while (resultSet.next()) {
                    // Sleeps 1 ms before every 101st row: slc reaches 100 after a hundred rows, so
                    // 1000 rows sleep nine times.
                    if (slc >= SLEEPCOUNT) {
                        slc = 0;
                        Thread.sleep(1);
                    }
                    slc++;
                    UdrStruct o1 = resultSet.getCurrentValue();
                    // A deleted rate is only flagged, so products keep a valid vat_ID pointing at
                    // it.
                    if (o1.getFieldBooleanValue("IsDeleted")) {
                        UdrIdentifier vatid = o1.getFieldIdentifierValue("VatRateId");
                        cnt = getVatRateById(vatid);
                        if (cnt >= 0) {
                            setVatRateIsDelete(cnt, true);
                        }
                    } else {
                        IVatRate vr = TRetailVatRateFactory.createVatRate(o1);
                        // A rate already in VatTab is replaced at its position; a new one is
                        // appended. Both are reported to listeners.
                        cnt = getVatRateById(vr);
                        if (cnt == -1) {
                            cnt = VatTab.size();
                            VatTab.add(cnt, new TVatRateRec(vr));
                            newInx.add(new TInxRec(cnt));
                        } else {
                            VatTab.set(cnt, new TVatRateRec(vr));
                            newInx.add(new TInxRec(cnt));
                        }
                    }
                }
            } catch (InterruptedException ex) {
                locLog.logEvent(Level.INFO, name, ex);
            } catch (UdrException ex) {
                locLog.logEvent(Level.INFO, (getText() + "Nieudana próba utworzenia obiektu TVatRate"), ex);
            } catch (Throwable ex) {
                locLog.logEvent(Level.INFO, (getText() + "Nieudana próba utworzenia obiektu TVatRate"), ex);
            } finally {
                resultSet.close();
            }

            // Runs after the iterator is closed, even when the loop ended with an error, and
            // reports the rows handled before it.
            for (int i = 0; i < VatRateListener.getListenerTab().size(); i++) {
                long[] ilmn = new long[newInx.size()];
                for (int j = 0; j < newInx.size(); j++) {
                    ilmn[j] = newInx.get(j).rowNo;
                }
                VatRateListener.getListenerTab().get(i).notifyChange(ilmn);
            }
            if (vatRateProgress != null) {
                vatRateProgress.release();
            }
            // Set only after listeners are notified and the progress listener released.
            isVatRateDataLoaded = true;

        }
    }

    /**
     * Same flow as the VAT task but with no progress listener and no loaded flag.
     */
    private class TUnitNameRunnable implements Runnable {

        private UdrClosableIterator resultSet;
        private final int SLEEPCOUNT = 100;

        public TUnitNameRunnable(UdrClosableIterator res) {
            resultSet = res;
        }

        @Override
        public void run() {
            int cnt = -1;
            List<TInxRec> newInx = new ArrayList<>();
            int slc = 0;
            try {
                while (resultSet.next()) {
                    if (slc >= SLEEPCOUNT) {
                        slc = 0;
                        Thread.sleep(1);
                    }
                    slc++;
                    UdrStruct o1 = resultSet.getCurrentValue();
                    UdrIdentifier uid = o1.getFieldIdentifierValue("UnitNameId");
                    if (o1.getFieldBooleanValue("IsDeleted")) {
                        cnt = getUnitNameById(uid);
                        if (cnt >= 0) {
                            setUnitNameIsDelete(cnt, true);
                        }
                    } else {
                        IUnitName un = TRetailUnitNameFactory.createUnitName(o1);
                        cnt = getUnitNameById(un);
                        if (cnt == -1) {
                            cnt = UnitTab.size();
                            UnitTab.add(cnt, new TUnitNameRec(un));
                            newInx.add(new TInxRec(cnt));
                        } else {
                            UnitTab.set(cnt, new TUnitNameRec(un));
                            newInx.add(new TInxRec(cnt));
                        }
                    }
                }
            } catch (InterruptedException ex) {
                locLog.logEvent(Level.INFO, name, ex);
            } catch (UdrException ex) {
                locLog.logEvent(Level.INFO, (getText() + "Nieudana próba utworzenia obiektu TUnitName"), ex);
            } catch (Throwable ex) {
                locLog.logEvent(Level.INFO, (getText() + "Nieudana próba utworzenia obiektu TUnitName"), ex);
            } finally {
                resultSet.close();
            }

            for (int i = 0; i < UnitNameListener.getListenerTab().size(); i++) {
                long[] ilmn = new long[newInx.size()];
                for (int j = 0; j < newInx.size(); j++) {
                    ilmn[j] = newInx.get(j).rowNo;
                }
                UnitNameListener.getListenerTab().get(i).notifyChange(ilmn);
            }

        }
    }

    /**
     * Loads product groups, then links each group to its parent and notifies group listeners.
     */
    private class TProductGroupRunnable implements Runnable {

        private UdrClosableIterator data;
        private final int SLEEPCOUNT = 100;

        public TProductGroupRunnable(UdrClosableIterator res) {
            data = res;
        }

        @Override
        public void run() {
            int cnt = -1;
            int slc = 0;
            boolean isok = false;
            try {
                while (data.next()) {
                    isok = true;
                    if (slc >= SLEEPCOUNT) {
                        slc = 0;
                        Thread.sleep(1);
                    }
                    slc++;
                    UdrStruct o1 = data.getCurrentValue();

                    if (o1.getFieldBooleanValue("IsDeleted")) {
                        UdrIdentifier pgid = o1.getFieldIdentifierValue("ProductGroupId");
                        cnt = getProductGroupById(pgid);
                        if (cnt >= 0) {
                            setProductGroupIsDelete(cnt, true);
                        }
                    } else {
                        IProductGroup pg = TRetailProductFactory.createProductGroup(o1);
                        cnt = getProductGroupById(pg.getId());
                        // Rows without a ProductGroupTree table get an empty one, so the group has
                        // no children.
                        UdrTable tt = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        if (o1.hasField("ProductGroupTree")) {
                            tt = o1.getFieldTableValue("ProductGroupTree");
                        }
                        TProductGroupRec rr = new TProductGroupRec(pg);
                        rr.treeChildren = new UdrIdentifier[tt.getCount()];
                        for (int i = 0; i < tt.getCount(); i++) {
                            UdrStruct xx = (UdrStruct) tt.getValue(i);
                            UdrIdentifier chggid = xx.
                                    getFieldIdentifierValue("ChildGroupId");
                            rr.treeChildren[i] = chggid;
                        }
                        // A replaced record starts with treeParent null, which the second pass
                        // sets again.
                        if (cnt == -1) {
                            cnt = GroupTab.size();
                            GroupTab.add(cnt, rr);
                            InxPGTab.add(new TInxRec(cnt));
                            locGroupMap.put(rr.group.getId().getHashCode(), new Integer(cnt));
                        } else {
                            GroupTab.set(cnt, rr);
                        }
                        continue;
                    }
                }
                // Runs after all rows so that a child read before its parent still gets the parent
                // id; each group writes its id into every child it lists that is in GroupTab.
                if (isok) {
                    for (int i = 0; i < GroupTab.size(); i++) {
                        TProductGroupRec rec = GroupTab.get(i);
                        for (int j = 0; j < rec.treeChildren.length; j++) {
                            int idx = getProductGroupById(rec.treeChildren[j]);
                            if (idx == -1) {
                                continue;
                            }
                            GroupTab.get(idx).treeParent = rec.group.getId();
                        }
                    }
                }
            } catch (ProductPropertyNotFoundException ex) {
                locLog.logEvent(Level.INFO, (getText() + "Nieudana próba utworzenia obiektu TProductGroup"), ex);
            } catch (InterruptedException ex) {
                locLog.logEvent(Level.INFO, name, ex);
            } catch (UdrException ex) {
                locLog.logEvent(Level.INFO, (getText() + "Nieoczekiwany brak asortymentu podczas przeglądania zbioru wynikowego"), ex);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ex) {
                locLog.logEvent(Level.INFO, (getText() + "Nieudany odczyt asortymentu"), ex);
            } finally {
                data.close();
            }

            // Listeners get every position in InxPGTab, which holds all groups ever appended, so
            // replaced rows are reported only through their earlier append.
            for (int i = 0; i < ProductGroupListener.getListenerTab().size(); i++) {
                long[] ilmn = new long[InxPGTab.size()];
                for (int j = 0; j < InxPGTab.size(); j++) {
                    ilmn[j] = InxPGTab.get(j).rowNo;
                }
                ProductGroupListener.getListenerTab().get(i).notifyChange(ilmn);
            }
        }
    }

    /**
     * Loads category groups into CatGroupTab and notifies category listeners with every position
     * appended so far.
     */
    private class TCategoryGroupRunnable implements Runnable {

        private UdrClosableIterator data;
        private final int SLEEPCOUNT = 100;

        public TCategoryGroupRunnable(UdrClosableIterator res) {
            data = res;
        }

        @Override
        public void run() {
            int cnt = -1;
            long ct = GregorianCalendar.getInstance().getTimeInMillis();
            int slc = 0;
            boolean isok = false;
            try {
                while (data.next()) {
                    isok = true;
                    if (slc >= SLEEPCOUNT) {
                        slc = 0;
                        Thread.sleep(1);
                    }
                    slc++;
                    UdrStruct o1 = data.getCurrentValue();
                    // A deleted category is only flagged, so products keep a valid kategoria_ID
                    // pointing at it.
                    if (o1.getFieldBooleanValue("IsDeleted")) {
                        UdrIdentifier kgid = o1.getFieldIdentifierValue("CatGroupId");
                        cnt = getCategoryGroupById(kgid);
                        if (cnt >= 0) {
                            setCategoryGroupIsDelete(cnt, true);
                        }
                    } else {
                        ICategoryGroup cg = TRetailProductFactory.createCategoryGroup(o1);
                        cnt = getCategoryGroupById(cg.getId());
                        TCategoryGroupRec rc = new TCategoryGroupRec(cg, ct);
                        if (cnt == -1) {
                            cnt = CatGroupTab.size();
                            CatGroupTab.add(cnt, rc);
                            InxCGTab.add(new TInxRec(cnt));
                            locCatGroupMap.put(rc.group.getId().getHashCode(), new Integer(cnt));
                        } else {
                            CatGroupTab.set(cnt, rc);
                        }
                        continue;
                    }
                }
                if (isok) {
                    for (int i = 0; i < CatGroupTab.size(); i++) {
                        TCategoryGroupRec rec = CatGroupTab.get(i);
                    }
                }
            } catch (ProductPropertyNotFoundException ex) {
                locLog.logEvent(Level.INFO, (getText() + "Nieudana próba utworzenia obiektu TCategoryGroup"), ex);
            } catch (InterruptedException ex) {
                locLog.logEvent(Level.INFO, name, ex);
            } catch (UdrException ex) {
                locLog.logEvent(Level.INFO, (getText() + "Nieoczekiwany brak kategorii podczas przeglądania zbioru wynikowego"), ex);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Throwable ex) {
                locLog.logEvent(Level.INFO, (getText() + "Nieudany odczyt kategorii"), ex);
            } finally {
                data.close();
            }
            for (int i = 0; i < CategoryGroupListener.getListenerTab().size(); i++) {
                long[] ilmn = new long[InxCGTab.size()];
                for (int j = 0; j < InxCGTab.size(); j++) {
                    ilmn[j] = InxCGTab.get(j).rowNo;
                }
                CategoryGroupListener.getListenerTab().get(i).notifyChange(ilmn);
            }
        }
    }

    /**
     * Updates only quantities of products already buffered, matched by ProdId through the sorted
     * id index; unknown ids, and every row before the first product load, are ignored.
     */
    private class TStockRunnable implements Runnable {

        private final int SLEEPCOUNT = 100;
        UdrClosableIterator udr;

        public TStockRunnable(UdrClosableIterator udrstock) {
            this.udr = udrstock;
        }

        @Override
        public void run() {
            UdrStruct uds = null;
            int cnt = -1;
            int slc = 0;
            int cntall = 0;

            // InxTab is shared with the product task and cleared here, so it holds only this
            // task's changes.
            InxTab.clear();
            ITimeMeasure meassureAll = TDateTimeFactory.createTimeMeasure();
            INumber QuantityDifference = TNumbersFactory.createNumber(0);
            meassureAll.start();
            try {
                while (udr.next()) {
                    uds = udr.getCurrentValue();
                    cntall++;
                    if (slc >= SLEEPCOUNT) {
                        slc = 0;
                        Thread.sleep(1);
                    }
                    slc++;
                    INumber locQuantity = TNumbersFactory.
                            createNumber(uds.getFieldBigDecimalValue("quantity"));
                    UdrIdentifier towid = uds.getFieldIdentifierValue("ProdId");
                    cnt = getProductById(new TProductTabIndex(towid, 0));
                    if (cnt >= 0) {
                        setProductQuantity(cnt, locQuantity);
                        BigInteger change = new BigInteger("0").
                                setBit(ProductMask.QUANTITY.ordinal());
                        // Only the QUANTITY bit is set for stock changes.
                        InxTab.add(new TInxRec(cnt, change.intValue()));
                    }
                }
            } catch (InterruptedException ex) {
                locLog.logEvent(Level.INFO, name, ex);
            } catch (UdrException ex) {
                locLog.logEvent(Level.INFO, (getText() + "Nieoczekiwany brak ilości produktu podczas przeglądania zbioru wynikowego"), ex);
            } catch (Throwable ex) {
                locLog.logEvent(Level.INFO, (getText() + "Nieudany odczyt ilości produktu"), ex);
            } finally {
                udr.close();
                meassureAll.stop();
                System.out.println(getText() + "Stock [" + cntall + "]: " + meassureAll.getMinutesCount() + " min. " + meassureAll.getSecondsCount() + " sec. " + meassureAll.getMilisecCount() + " ms.");
            }
            //Notify listeners
            for (int i = 0; i < ProductListener.getListenerTab().size(); i++) {
                // Each entry is the mask shifted into the upper 32 bits plus the row number; mask
                // 4 and row 7 give 17179869191. Listeners are not called when nothing changed.
                if (InxTab.size() > 0) {
                    long[] ilmn = new long[InxTab.size()];
                    for (int j = 0; j < InxTab.size(); j++) {
                        long iilx = InxTab.get(j).mask;
                        iilx = iilx << 32;
                        iilx += InxTab.get(j).rowNo;
                        ilmn[j] = iilx;
                    }
                    ProductListener.getListenerTab().get(i).notifyChange(ilmn);
                }
            }

        }
    }

    /**
     * Loads or merges products, keeps the barcode index and sorted id index in step, and notifies
     * product listeners.
     */
    private class TProductWithStockRunnable implements Runnable {

        private UdrClosableIterator data;
        private final int SLEEPCOUNT = 100;

        public TProductWithStockRunnable(UdrClosableIterator res) {
            data = res;
        }

        @Override
        public void run() {
            UdrStruct uds = null;
            int cnt = -1;
            int slc = 0;
            int cntall = 0;
            ITimeMeasure meassureAll = TDateTimeFactory.createTimeMeasure();
            ITimeMeasure meassureTempTime = TDateTimeFactory.createTimeMeasure();
            InxTab.clear();
            int index = 0;
            boolean first = false;
            // The first run creates the index; that is what later steps test through first.
            if (ProductTabIndex == null) {
                first = true;
                ProductTabIndex = new ArrayList<>();
            }
            TProductRec newPrdRec;
            try {
                meassureAll.start();
                meassureTempTime.start();
                while (data.next()) {
                    if (index == 0) {
                        meassureTempTime.stop();
                        if (komunikaty) {
                            System.out.println("Towary i stany first next :"
                                    + meassureTempTime.getMinutesCount() + " min. "
                                    + meassureTempTime.getSecondsCount() + " sec. "
                                    + meassureTempTime.getMilisecCount() + " ms.");
                        }
                    }
                    index++;
                    if (slc >= SLEEPCOUNT) {
                        slc = 0;
                        //chwilowe zatrzymanie wątku i ustawienie postępu progressBar'a
                        if (progress != null) {
                            progress.setOperationProgress(
                                    ProgressListener.ProgressValueType.COUNT, cntall);
                        }
                        Thread.sleep(1);
                    }
                    slc++;
                    cntall++;
                    UdrIdentifier pargid = null;
                    uds = data.getCurrentValue();
                    boolean isDelete = uds.getFieldBooleanValue("IsDeleted");
                    // Without readDeletedProducts, a deleted row only flags the buffered product
                    // and frees its barcodes; it is reported with every field marked changed.
                    if (isDelete && !readDeletedProducts) {
                        pargid = uds.getFieldIdentifierValue("ProductId");
                        cnt = getProductById(new TProductTabIndex(pargid, 0));
                        if (cnt >= 0) {
                            setProductIsDelete(cnt, true);
                            // Usuń wszystkie barkody aby zwolniły się indexy
                            deleteFromBarCodeIndex(cnt);
                            int mask = ProductTab.get(cnt).makeMaskForAll();
                            InxTab.add(new TInxRec(cnt, mask));
                        }
                    } else {
                        try {
                            // A rejected row is logged and skipped; the rest of the result set is
                            // still read.
                            newPrdRec = new TProductRec(uds);
                        } catch (ProductPropertyNotFoundException ex) {
                            locLog.logEvent(Level.INFO, ex.getMessage());
                            continue;
                        }

                        TProductRec oldPrdRec = null;
                        int cntX = -1;
                        // On the first load no lookup is made, so every row is treated as new and
                        // appended; the index is sorted once after the loop.
                        if (first) {
                            cntX = -1;
                        } else {
                            cntX = getProductById(new TProductTabIndex(newPrdRec.getId(), 0));
                        }
                        // Listeners are told before the row is stored, with -1 on the first load,
                        // a negative search result for a new row later, or the existing position.
                        ackAllRowUpdateLisnters(uds, cntX, first);
                        boolean isNew = false;
                        if (cntX < 0) {
                            isNew = true;
                            cnt = cntX;
                        } else {
                            oldPrdRec = ProductTab.get(cntX);
                            cnt = cntX;
                        }

                        if (isNew) {
                            // A new product hidden on POS is not stored; an existing product is
                            // replaced even when it is now hidden.
                            if (!newPrdRec.isHideOnPos) {
                                writeLockProd.lock();
                                try {
                                    // The size is read under the write lock so the position and
                                    // the append agree.
                                    cnt = ProductTab.size();
                                    ProductTab.add(cnt, newPrdRec);
                                } finally {
                                    writeLockProd.unlock();
                                }
                                int mask = newPrdRec.makeMaskForAll();
                                InxTab.add(new TInxRec(cnt, mask));
                                // On later loads, -cntX - 1 is the insertion point from the binary
                                // search, so inserting there keeps the index sorted; cntX of -3
                                // inserts at position 2.
                                if (first) {
                                    ProductTabIndex.
                                            add(new TProductTabIndex(newPrdRec.getId().duplicateUdr(), cnt));
                                } else {
                                    ProductTabIndex.
                                            add(-cntX - 1, new TProductTabIndex(newPrdRec.getId().duplicateUdr(), cnt));
                                }
                                insertIntoBarCodeIndex(cnt);
                            } else {
                                cnt = -1;
                            }
                        } else {
                            //Usuń wszystkie barkody aby zwolniły się indexy
                            deleteFromBarCodeIndex(cntX);
                            // The mask compares the old record with the new one, so it is taken
                            // before the old record is replaced.
                            int mask = oldPrdRec.makeMask(newPrdRec);
                            writeLockProd.lock();
                            try {
                                ProductTab.set(cntX, newPrdRec);
                            } finally {
                                writeLockProd.unlock();
                            }
                            InxTab.add(new TInxRec(cnt, mask));
                            updateBarCodeIndex(cntX);
                        }
                        // With readDeletedProducts, a deleted row is stored like any other and
                        // then flagged.
                        if (isDelete && readDeletedProducts && cnt >= 0) {
                            // produkt usunięty, ale wczytywany do bufora - oznacz jako usunięty
                            setProductIsDelete(cnt, isDelete);
                        }
                    }
                }
                // Sorting happens once after the first load, before any binary search depends on
                // the order.
                if (first) {
                    meassureTempTime.start();
                    Collections.sort(ProductTabIndex, new Comparator<TProductTabIndex>() {
                        @Override
                        public int compare(TProductTabIndex o1, TProductTabIndex o2) {
                            try {
                                return o1.towid.compareUdr(o2.towid);
                            } catch (UdrException ex) {
                                locLog.logEvent(Level.INFO, name, ex);
                                return 0;
                            }
                        }
                    });
                    meassureTempTime.stop();
                    if (komunikaty) {
                        System.out.println((getText() + "Towary i stany sort [" + cntall + "]: "
                                + meassureTempTime.getMinutesCount() + " min. "
                                + meassureTempTime.getSecondsCount() + " sec. "
                                + meassureTempTime.getMilisecCount() + " ms."));
                    }
                }
            } catch (InterruptedException ex) {
                locLog.logEvent(Level.INFO, name, ex);
            } catch (UdrException ex) {
                locLog.logEvent(Level.INFO, name, ex);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ex) {
                locLog.logEvent(Level.SEVERE, (getText() + ex.getMessage()), ex);
            } finally {
                data.close();
                // In finally, so row listeners hear the end of the first load even after an error.
                if (first) {
                    ackAllRowUpdateLisntersIsActive();
                }
                meassureAll.stop();
                // Timing is printed whenever at least one row was read, and logged only for the
                // first load.
                if (!(cntall == 0)) {
                    String pom = getText() + "Wczytanie Towarów i stanów [" + cntall + "]: " + meassureAll.getMinutesCount() + " min. "
                            + meassureAll.getSecondsCount() + " sec. "
                            + meassureAll.getMilisecCount() + " ms.";
                    if (first && locLog != null) {
                        locLog.logEvent(Level.INFO, pom);
                    }
                    System.out.println(pom);
                }
            }
            //Notify listeners
            for (int i = 0; i < ProductListener.getListenerTab().size(); i++) {
                if (InxTab.size() > 0) {
                    long[] ilmn = new long[InxTab.size()];
                    for (int j = 0; j < InxTab.size(); j++) {
                        long iilx = InxTab.get(j).mask;
                        iilx = iilx << 32;
                        iilx += InxTab.get(j).rowNo;
                        ilmn[j] = iilx;
                    }
                    ProductListener.getListenerTab().get(i).notifyChange(ilmn);
                }
            }
            // Held on the same monitor as addDbProgressListener, so a listener added now is
            // released either here or there.
            synchronized (TProductBuffer.this) {
                if (progress != null) {
                    progress.release();
                }
                isProductDataLoaded = true;
            }
        }
    }

    /**
     * Exposes ADataBuffer's listener list so the loading tasks can call notifyChange on each
     * listener directly.
     */
    private class TDataBuffer extends ADataBuffer {

        TDataBuffer(IEventJournal locLog) {
            super(locLog);
        }

        public ArrayList<IBufferDataChangeListener> getListenerTab() {
            return ListenerTab;
        }
    }
}
