/*
 * Connects a point-of-sale exchange process to a retail back-office SQL database. Read methods
 * turn tables into UdrClosableIterator streams for the POS. Send methods write POS documents back
 * as Dok rows with their positions, texts, currency rows and links: receipts, refunds, invoices,
 * payments, shift clearings, deliveries and formulas. Most writes follow one order: take a
 * resource from locDb, find an earlier copy with searchForDoc, start a transaction, write, add the
 * type 16 link from writeIdLink and the type 110 flag from ustawFlageWZapisie, then commit or roll
 * back and release the resource. dokumentWriteMode chooses between writing directly and handing
 * documents to a collector built on first use. The POS map, locKasaId, locMagId and the other
 * settings read once by loadLocalData are shared by every later call, so connect and loadLocalData
 * must run before documents are sent.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.premium.ICollectorPcmPremiumDataExchange;
import pl.com.galnolix.pcm72db.Pcm72KursWaluty;
import pl.com.galnolix.pcm72db.PCM72Wersja;
import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.TPcmAsort;
import pl.com.galnolix.pcm72db.TPcmDbLibKonfig;
import pl.com.galnolix.pcm72db.TPcmHarmonogramCen;
import pl.com.galnolix.pcm72db.TPcmKasPar;
import pl.com.galnolix.pcm72db.TPcmKategorie;
import pl.com.galnolix.pcm72db.TPcmKodWazony;
import pl.com.galnolix.pcm72db.TPcmKontrahent;
import pl.com.galnolix.pcm72db.TPcmLibShop;
import pl.com.galnolix.pcm72db.TPcmLotniska;
import pl.com.galnolix.pcm72db.TPcmLoyalty;
import pl.com.galnolix.pcm72db.TPcmNumDok;
import pl.com.galnolix.pcm72db.TPcmPaymentForm;
import pl.com.galnolix.pcm72db.TPcmProfil;
import pl.com.galnolix.pcm72db.TPcmRegRabatoweSysLojalnosc;
import pl.com.galnolix.pcm72db.TPcmServiceExchange;
import pl.com.galnolix.pcm72db.TPcmSklep;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.pcm72db.TPcmUzytkownik;
import pl.com.galnolix.pcm72db.TPcmWaluta;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TBitSet;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import java.util.logging.Level;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmDokKontr;
import pl.com.galnolix.pcm72db.TPcmJM;
import pl.com.galnolix.pcm72db.TPcmRozbicieDok;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
import pl.com.galnolix.pcm72db.TPcmVat;
import pl.com.galnolix.pcm72db.TPcmZasob;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.utilities.numbers.INumber;
import java.math.BigDecimal;
import java.util.List;
import pl.com.galnolix.pcm72db.TPcmPartia;
import pl.com.galnolix.pcm72db.TPcmPozDok;
import pl.com.galnolix.pos72db.TDbLibSSDocument;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.pcm72db.TLibParagon;
import java.util.Date;
import java.util.LinkedList;
import pl.com.galnolix.pcm72db.TPcmDokKasa;
import pl.com.galnolix.pcm72db.TPcmPowiazanieUz;
import pl.com.galnolix.pcm72db.TPcmZaleznosc;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.pcm72db.Pcm72MinimarketDocument;
import pl.com.galnolix.pcm72db.Pcm72PrtMag;
import pl.com.galnolix.pcm72db.Pcm72RozPrtMag;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import java.util.Collections;
import java.util.Comparator;
import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.pcm72db.EFormula;
import pl.com.galnolix.pcm72db.EHeadquartersModems;
import pl.com.galnolix.pcm72db.TPcmDocFormula;
import pl.com.galnolix.pcm72db.TPcmKasa;
import pl.com.galnolix.pcm72db.TPcmReceptury;
import pl.com.galnolix.pcm72db.Pcm72ProductType;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import pl.com.galnolix.pcm72db.EPcmCashierShift;
import pl.com.galnolix.pcm72db.Pcm72DokWaluta;
import pl.com.galnolix.pcm72db.TPcmDokWaluta;
import pl.com.galnolix.pcm72db.TPcmDokumentWedrujacy;
import pl.com.galnolix.pcm72dataexchange.premium.TDbLibServicePremiumDataExchange;
import pl.com.galnolix.pcm72dataexchange.premium.TPcmSalesAndDataFiscalImportFactory;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.TPcmZmiana;
import java.util.Map;
import pl.com.galnolix.pcm72db.DataExchangeConfigOperation;
import pl.com.galnolix.utilities.swing.dbconf.JdbcFacet;
import pl.com.galnolix.pos72db.TDbLibDocument;

/**
 * Exchange data implementation for PcmDbx database.
 */
public class TPcm72DbxDataSource {

    /**
     * Full text stored as text type 110 on every document this instance saves. It is the printer
     * number, a colon and the millisecond clock taken in initPrinterNumberAndDocumentWriteMode, so
     * printer 3 gives "3:" followed by the digits of currentTimeMillis. While it is empty,
     * ustawFlageWZapisie writes nothing. It is empty before initialisation and again after a
     * successful clearFlagiWZapisie.
     */
    private String locKluczWZapisie = "";
    /**
     * Prefix "printerNumber:" of locKluczWZapisie. clearFlagiWZapisie appends "%" and uses it as a
     * LIKE pattern, so it removes the type 110 texts of every session of this printer number, not
     * only those with the current millisecond part. An empty prefix means there is nothing to
     * clear.
     */
    private String locKluczWZapisieDel = "";
    /**
     * Database wrapper built in each constructor from the driver, user, connect string and serial
     * number. Every read and write takes an ISqlDbResource from it, and transactions are started,
     * committed and rolled back through it.
     */
    private TPcm72Db locDb = null;
    /**
     * Read from the database in readLocalData. When true, readProductGroups and the product reads
     * use only the groups assigned to locKasaId, and the value also goes into every document
     * aspect and into PosProductWriter.
     */
    private boolean locAllocateProductGroupOnPos = false;
    /**
     * True when readLocalData finds the configuration parameter KontrolaCentralna/ZarzTowK. It is
     * only passed on to the product read calls.
     */
    private boolean emperiaSupport = false;
    /**
     * Map from POS number (field "numer") to the POS record, filled by readPosMap in readLocalData
     * with the printers that match the write mode. Write methods look up the incoming PosId here
     * and throw getKasaSqlDbException when there is no entry. The map is null until loadLocalData
     * has run.
     */
    private HashMap<Integer, UdrStruct> locListaKas;
    /**
     * Record of the POS this instance serves. readLocalData takes it from locListaKas for
     * locPrinterNumber and throws when it is absent; getPremiumKasaInfo reads it by printer number
     * and caches it.
     */
    private UdrStruct locKasa = null;
    /**
     * Magazine id of locKasa, -1 until readLocalData. The reads, the stock quantity methods and
     * the Mm document aspects all use it.
     */
    private int locMagId = -1;
    /**
     * Field "kasaid" of locKasa, -1 until readLocalData. Config, product-group and product reads
     * use it, and sendShiftClearingDoc attaches its documents to it.
     */
    private int locKasaId = -1;
    /**
     * When true, readLocalData looks up locSklepId for locMagId, and product, ingredient and price
     * reads use shop-specific prices.
     */
    private boolean locIndependentPricesForShops = false;
    /**
     * When true, readOperators limits the operator list to the shop from getSklepId; otherwise it
     * passes -1.
     */
    private boolean locReadOperatorsForShop = false;
    /**
     * Shop of locMagId, set by readLocalData only when locIndependentPricesForShops is true. While
     * it stays -1, getSklepId queries the database again on each call.
     */
    private int locSklepId = -1;
    private IEventJournal locLog = null;
    /**
     * Set by readPriceRounding. setRetailAspect passes it to every aspect as 1 for true and 0 for
     * false.
     */
    private boolean locPriceRoundingInPcm = false;
    /**
     * When true, day sequence numbers come from TPcmDok.nowyKolejnyWDniu; when false, getNextInDay
     * returns 1. It is also passed to document writes, aspects and the shift-open provider.
     */
    private boolean locGetFromDbNextInDay = true;
    /**
     * Passed to stopCashierShift as closeAcompaniedDok for the final close of a shift.
     */
    private boolean locZostawDokWedrujacy = true;
    /**
     * When true, new receipts and refunds are also written through TLibParagon.writeDocument, and
     * that id, instead of -1, is passed on to the loyalty point write.
     */
    private boolean writeToParagon = false;
    /**
     * When true, the constructors create stockQuantityLogger, which setRetailAspect hands to every
     * document write as its stock logger. Otherwise that logger stays null.
     */
    private boolean printStockQuantity = false;
    /**
     * logger for print stock quantity see printStockQuantity
     */
    private IEventJournal stockQuantityLogger = null;
    /**
     * dokumentWriteMode sets writing to db mode. readPos() reads POS data
     * connected with POS module when it is set to Online.
     */
    private Pcm72DataSourceDokWriteType dokumentWriteMode = Pcm72DataSourceDokWriteType.Online;
    /**
     * Shift state created in the constructors and shared by every write. Receipts, bills,
     * payments, vignette documents, shift start and stop, shift clearing and rollbackDocument
     * update it when supportShiftState is true.
     */
    private TPosPremiumPcm72ShiftState locStanKasy = null;
    /**
     * Gate for every shift state update in this class; duplicate copies it to the new instance.
     */
    private boolean supportShiftState = true;
    /**
     * Set after loadLocalData has run readLocalData once with a live connection. It is never
     * reset, so readLocalData is not repeated even when initPrinterNumberAndDocumentWriteMode
     * later changes the printer number.
     */
    private boolean localDataRead = false;
    /**
     * Printer number of this POS. -1 means undefined; premium formula writes and
     * sendShiftClearingDoc then throw before touching the database.
     */
    private int locPrinterNumber = -1;
    /**
     * treat refund and invoice on POS like independent document.
     */
    private boolean posPremiumRefundIndependent = false;
    /**
     * In a non-Online write mode, when true, invoices and refund invoices are written directly
     * with getPremiumKasaInfo. When false they are skipped and an empty struct is returned.
     */
    private boolean posPremiumInvoiceIndependent = false;

    /**
     * The factory to build identifier objects.
     */
    private IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
    /**
     * Keys mapping.
     */
    private KeyMapping keym = new KeyMappingDirect();
	/**
	 * Connection settings kept from the constructor so duplicate can open an equivalent database
	 * wrapper.
	 */
	private String locDrivers;
	private String locUserName;
	private String locConnectString;
	private String locSerialNo;
	/**
	 * Collector for non-Online writes. getCollectorDocs creates it on first use with the write
	 * mode and printer number of that moment and then keeps it for the life of the instance.
	 */
	ICollectorPcmPremiumDataExchange collector;
	/**
	 * Set by setSessionAbortedByException and reset by initPrinterNumberAndDocumentWriteMode.
	 * While true, clearFlagiWZapisie leaves the type 110 flags in place and only logs.
	 */
	private boolean locIsSessionAbortedByException = false;

    // ---------------------
    //      Odczyty i zapisy z bazy danych
    // ---------------------

    /**
     * Read barcode formats
     *
     * @return
     * @throws ESqlDbException
     */
    public UdrClosableIterator readBarcodeFormats() throws ESqlDbException {
        // The resource is handed to the library call with true and is not released here. Methods
        // that pass false keep the resource and release it themselves in a finally block; that
        // split holds across the whole class. ESqlDbException is only rethrown unchanged.
        try {
            return TPcmKodWazony.readKodWazonyAll(locDb.getResource(), true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    /**
     * Read categories with attributes
     *
     * @param servTime
     * @return
     * @throws ESqlDbException
     */
    public UdrClosableIterator readCategories(IDateTime servTime) throws ESqlDbException {
        // Returns categories only when the change time stored under
        // ZmianyKonfiguracji/KategorieIParametry is later than servTime. One sync struct is always
        // appended, so a caller that gets a single element got no categories. BrakCzas is true
        // when the parameter is absent and BladCzas when it cannot be parsed; both cases force the
        // categories to be read.
        ISqlDbResource lcr = null;
        boolean errTime = false;
        boolean blankTime = true;
        IDateTime locCzas = null;
        try {
            UdrClosableIterator koniec;
            boolean czytac = true;
            // Placeholder time built from 2L. It stays in OstatniaZmiana when the parameter is
            // absent or its parse throws, because a failed parse never assigns locCzas.
            locCzas = TDateTimeFactory.createDateTime(2L);
            lcr = locDb.getResource();
            // The false flag keeps the resource with this method, which is why the finally block
            // below releases it, for both the parameter read and the category read.
            String t = TPcmDbLibKonfig.readParam("ZmianyKonfiguracji", "KategorieIParametry", lcr, false);

            if (t == null) {
                czytac = true;
                errTime = false;
                blankTime = true;
            } else {
                blankTime = false;
                try {
                    // Expects 17 digits in the pattern yyyyMMddHHmmssSSS. Any Throwable from the
                    // parse is printed and treated as an error time, which still leads to a full
                    // category read.
                    locCzas = TDateTimeFactory.createDateTime("yyyyMMddHHmmssSSS", t);
                    errTime = false;
                    // Strictly later only. A stored time equal to servTime skips the read, so a
                    // client that passes back the OstatniaZmiana it last received gets no
                    // categories until the configuration changes again.
                    czytac = locCzas.compareTo(servTime) > 0;
                } catch (Throwable e) {
                    czytac = true;
                    errTime = true;
                    blankTime = false;
                    e.printStackTrace();
                }
            }
            ArrayList<UdrStruct> tabRet = new ArrayList<>();

            if (czytac) {
                // Every category is copied into memory and the iterator closed, because the sync
                // struct has to follow the categories in one list.
                koniec = TPcmKategorie.categoryListRead(lcr, false);
                while (koniec.next()) {
                    tabRet.add(koniec.getCurrentValue());
                }
                koniec.close();
            }

            // Always the last element: DaneSychronizujace true, OstatniaZmiana with the stored or
            // placeholder time, and the two error flags. For example, an absent parameter gives
            // BrakCzas true and BladCzas false.
            TBasicUdrStruct lastChangeTime = new TBasicUdrStruct();
            lastChangeTime.addBooleanValue("DaneSychronizujace", true);
            lastChangeTime.addDateValue("OstatniaZmiana", locCzas.getTime());
            lastChangeTime.addBooleanValue("BladCzas", errTime);
            lastChangeTime.addBooleanValue("BrakCzas", blankTime);
            tabRet.add(lastChangeTime);
            return UdrFactory.udrStructArrayList2ClosableIterator(tabRet);
        } catch (ESqlDbException e) {
            throw e;
        } catch (UdrException e) {
            throw new ESqlDbException("Nie można odczytać iteratora kategorii przy wymianie danych", e);
        } finally {
            if (lcr != null) {
                lcr.release();
            }
        }
    }

  /**
     * reads currencies and if none is marked as default inserts default PLN
     * currency
     *
     * @return
     * @throws ESqlDbException
     */
    public UdrClosableIterator readCurrencies() throws ESqlDbException {
        try {
            // Reads every currency and notes whether any has bit 0 of Znaczenie set. The rows are
            // buffered so the iterator can be closed before the decision below.
            UdrClosableIterator it = TPcmWaluta.readWalutaAll(locDb.getResource(), true);
            ArrayList<UdrStruct> struct = new ArrayList<>();
            boolean exists = false;
            while (it.next()) {
                UdrStruct udr = it.getCurrentValue();
                if (TBitSet.getBitFrom(udr.getFieldIntegerValue("Znaczenie"), 0)) {
                    exists = true;
                }
                struct.add(udr);
            }
            it.close();
            // With at least one flagged row the buffered rows are returned as they are, and
            // nothing is inserted.
            if (exists) {
                return UdrFactory.udrStructTab2ClosableIterator(struct.toArray(new UdrStruct[struct.size()]));
            } else {
                // No row has the bit, which includes an empty table. A PLN currency with rate 1,
                // marked default, active and allowing payouts, is inserted, and the table is read
                // again so the caller also gets the new row with its database id.
                TBasicUdrStruct udr = new TBasicUdrStruct();
                udr.addStringValue("code", "PLN");
                udr.addStringValue("name", "Złoty");
                udr.addBigDecimalValue("rate", TNumbersFactory.createNumber(1).asBigDecimal());
                udr.addBooleanValue("isDefaultCurrency", true);
                udr.addBooleanValue("isPayoutAllowed", true);
                udr.addBooleanValue("isActive", true);
                TPcmWaluta.insertCurrency(udr, locDb.getResource(), locDb.getLastAddedIdSql(), true);
                return TPcmWaluta.readWalutaAll(locDb.getResource(), true);
            }

        } catch (ESqlDbException e) {
            throw e;
        } catch (UdrException e) {
            throw new ESqlDbException("Nie można odczytać iteratora walut przy wymianie danych", e);
        }
    }

    /**
     * Read currency rates
     *
     * @param servTime
     * @return
     * @throws ESqlDbException
     */
    public UdrClosableIterator readCurrencyRates(IDateTime servTime) throws ESqlDbException {
        try {
            // Returns the rates that Pcm72KursWaluty.readByDate selects for servTime. Any
            // exception other than ESqlDbException is wrapped with a fixed message.
            return Pcm72KursWaluty.readByDate(locDb.getResource(), servTime, true);
        } catch (ESqlDbException e) {
            throw e;
        } catch (Exception e) {
            throw new ESqlDbException("Nie można odczytać iteratora kursów walut przy wymianie danych", e);
        }
    }

    /**
     * Dispatches on section: AIRLINE and AIRPORT read their tables changed since servTime, leaving
     * out deleted rows when noDeleted is set. Any other value returns an empty iterator instead of
     * failing.
     */
    public UdrClosableIterator readAirportDataByTime(AirportDataEnum section, IDateTime servTime, boolean noDeleted) throws ESqlDbException {
        try {
            UdrClosableIterator it = null;
            switch (section) {
                case AIRLINE:
                    it = TPcmLotniska.odczytLiniiLotniczych(servTime, noDeleted, locDb.getResource(), true);
                    break;

                case AIRPORT:
                    it = TPcmLotniska.odczytLotnisk(servTime, noDeleted, locDb.getResource(), true);
                    break;

                default:
                    it = UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
                    break;
            }
            return it;
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readCustomersByTime(IDateTime servTime, boolean noDeleted) throws ESqlDbException {
        try {
            ISqlDbResource lcr = locDb.getResource();
            // A quick check for customers changed since servTime comes first and keeps the
            // resource. Only when it finds changes is the resource passed on to the read with
            // true; otherwise it is released here and an empty iterator is returned.
            if (TPcmKontrahent.updateInKontrahent(servTime, -1, noDeleted, lcr, false)) {
                return TPcmKontrahent.readUpdateInKontrahent(servTime, -1, noDeleted, false, lcr, true);
            } else {
                lcr.release();
                return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
            }
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readCustomerCardFormats() throws ESqlDbException {
        try {
            // Copies the table of card formats into an array so it can be served through the same
            // closable iterator type as the other reads.
            UdrTable formaty = TPcmDbLibKonfig.customerCardFormatReadAll(locDb.getResource(), true);
            UdrStruct[] tab = new UdrStruct[formaty.getCount()];
            for (int i = 0; i < tab.length; i++)
                tab[i] = (UdrStruct) formaty.getValue(i);
            return UdrFactory.udrStructTab2ClosableIterator(tab);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readDiscountLevel() throws ESqlDbException {
        try {
            return TPcmDbLibKonfig.discountLevelReadAll(locDb.getResource(), true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readDocNumberFormats() throws ESqlDbException {
        try {
            // Document number formats for locMagId, so loadLocalData must have run or magazine -1
            // is used. Both exception kinds are printed before they are rethrown or wrapped.
            return TPcmNumDok.readFormatForImportData(locDb.getResource(), locMagId, true);
        } catch (ESqlDbException e) {
            e.printStackTrace();
            throw e;
        } catch (UdrException e) {
            e.printStackTrace();
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * read Formula Patterns from Pcm to POS
     *
     * @return
     * @throws ESqlDbException
     */
    public UdrClosableIterator readFormulaPatterns() throws ESqlDbException {
        try {
            // Builds ingredient records for locMagId, with prices of shop locSklepId when
            // locIndependentPricesForShops is set. UdrException is wrapped into ESqlDbException.
            UdrStruct[] tab = TPcmRecepturyToPosIngredient.readIngredient(locMagId, locIndependentPricesForShops, locSklepId, locLog, locDb.getResource(), true);
            return UdrFactory.udrStructTab2ClosableIterator(tab);
        } catch (ESqlDbException e) {
            throw e;
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Rebuilds every loyalty points rule for the POS. The RuleId identifier becomes the string
     * RuleExtId, the ProductMix and ProductGroup tables are rebuilt with quantity and a
     * ProductExtId string, and every other field is copied. The original RuleId field is dropped.
     */
    public UdrClosableIterator readPointsRuleLoyaltySystem() throws ESqlDbException {
        try {
            String RULE_ID = "RuleId";
            String QUANTITY = "quantity";
            String PRODUCT_ID = "productId";
            String PRODUCT_EXT_ID = "ProductExtId";
            UdrStruct[] tab = TPcmLoyalty.readLoyaltyPointsRules(locDb.getResource(), idFactory);
            for (int i = 0; i < tab.length; i++) {
                TBasicUdrStruct newUdrStruct = new TBasicUdrStruct();
                // RuleExtId is added first, so it comes first in the field order of the new
                // struct.
                newUdrStruct.addStringValue("RuleExtId", tab[i].getFieldIdentifierValue(RULE_ID).toString());
                for (Iterator it = tab[i].asIterator(); it.hasNext();) {
                    UdrStruct.UdrStructField field = (UdrStruct.UdrStructField) it.next();
                    if (field.getType() == UdrStruct.FieldType.TABLE) {
                        // The name match ignores case. Each row of those tables keeps only
                        // quantity and the productId identifier turned into a string, stored as
                        // ProductExtId.
                        if (field.getName().compareToIgnoreCase("ProductMix") == 0
                                ||field.getName().compareToIgnoreCase("ProductGroup") == 0) {
                            UdrTable tab2 = (UdrTable) field.getValue();
                            TBaseUdrTable newTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                            for (int j = 0; j < tab2.getCount(); j++) {
                                TBasicUdrStruct newStr = new TBasicUdrStruct();
                                UdrStruct s = (UdrStruct) tab2.getValue(j);
                                newStr.addBigDecimalValue(QUANTITY, s.getFieldBigDecimalValue(QUANTITY));
                                newStr.addStringValue(PRODUCT_EXT_ID, s.getFieldIdentifierValue(PRODUCT_ID).toString());
                                newTable.addElement(newStr);
                            }
                            newUdrStruct.addTableValue(field.getName(), newTable);
                            // continue skips the general copy below, so a rebuilt table is not
                            // added a second time.
                            continue;
                        }
                    }
                    // Other TABLE fields and every scalar field reach this point; only RuleId is
                    // left out.
                    if (field.getName().compareToIgnoreCase(RULE_ID) == 0) {
                        continue;
                    }
                    newUdrStruct.addUdrField(field);
                }
                // The array slot is replaced in place, so the returned iterator only sees rebuilt
                // structs.
                tab[i] = newUdrStruct;
            }
            return UdrFactory.udrStructTab2ClosableIterator(tab);
        } catch (ESqlDbException e) {
            throw e;
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * reads operators with rights for pos
     *
     * @return
     * @throws ESqlDbException
     */
    public UdrClosableIterator readOperators() throws ESqlDbException {
        try {
            // -1 reads operators without any shop limit.
            int shopId = -1;
            ISqlDbResource lcr = locDb.getResource();
            // getSklepId returns -1 when its shop lookup fails, and the read then also runs
            // without a shop limit.
            if (locReadOperatorsForShop) {
                shopId = getSklepId();
            }
            return TPcmUzytkownik.readOperatorWithRights(lcr, shopId, false, true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    /**
     * reads profiles
     *
     * @return
     * @throws ESqlDbException
     */
    public UdrClosableIterator readProfiles() throws ESqlDbException {
        UdrClosableIterator profile = null;
        try {
            // Profil may not exist in every database; without it an empty iterator is returned.
            // The existence check and the read each take their own resource.
            if (TPcmProfil.isTableExist(locDb.getResource(), "Profil", true)) { //check if table exists in PCM
                profile = TPcmProfil.readAllProfiles(locDb.getResource(), false, null, "", true);
            } else { //empty table
                profile = UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
            }
        } catch (ESqlDbException e) {
            throw e;
        }
        return profile;
    }

    /**
     * reads payment forms and if there are none inserts default Gotówka form
     *
     * @return
     * @throws ESqlDbException
     */
    public UdrClosableIterator readPaymentForms() throws ESqlDbException {
        try {
            // Buffers every payment form so the iterator can be closed before deciding whether a
            // default form must be inserted.
            UdrClosableIterator it = TPcmDbLibKonfig.readPaymentForm(locDb.getResource(), true);
            ArrayList<UdrStruct> struct = new ArrayList<>();
            while (it.next()) {
                struct.add(it.getCurrentValue());
            }
            it.close();
            // One or more stored forms are returned unchanged.
            if (struct.size() > 0) {
                return UdrFactory.udrStructTab2ClosableIterator(struct.toArray(new UdrStruct[struct.size()]));
            } else {
                // With no stored form at all, a type 0 form named Gotówka that allows change and
                // has an empty paymentServiceName is inserted. The table is then read again so the
                // caller gets the stored row with its id.
                TBasicUdrStruct udr = new TBasicUdrStruct();
                udr.addStringValue("paymentServiceName", "");
                udr.addStringValue("name", "Gotówka");
                udr.addBooleanValue("isChangeAllowed", true);
                udr.addIntegerValue("type", 0);
                TPcmPaymentForm.insertPaymentForm(udr, locDb.getResource(), true);
                return TPcmDbLibKonfig.readPaymentForm(locDb.getResource(), true);
            }

        } catch (ESqlDbException e) {
            throw e;
        } catch (UdrException e) {
            throw new ESqlDbException("Nie można odczytać iteratora form płatności przy wymianie danych", e);
        }
    }

    public UdrClosableIterator readPos() throws ESqlDbException {
        // Uses the current write mode: Online reads the online POS printers, every other mode the
        // premium POS records.
        return readPos(dokumentWriteMode == Pcm72DataSourceDokWriteType.Online);
    }

    public UdrClosableIterator readShops() throws ESqlDbException {
        return TPcmSklep.readAllSklep(locDb.getResource(), true);
    }

    /**
     * Read config parameters
     *
     * @param servTime
     * @return
     * @throws ESqlDbException
     */
    public UdrClosableIterator readConfigParamsByTime(IDateTime servTime) throws ESqlDbException {
        try {
            // servTime is not used. Parameters are selected by locKasaId turned into a string, so
            // loadLocalData must have run first.
            return TPcmDbLibKonfig.udrConfigRead(locDb.getResource(), Integer.toString(locKasaId), true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }
    
    /**
     * Reads pos config parameters by datetime.
     *
     * @param servTime
     * @return
     * @throws ESqlDbException
     */
    public UdrClosableIterator readConfigParamsForPos(IDateTime servTime) throws ESqlDbException {
        try {
            ISqlDbResource lcr = locDb.getResource();
            // Selects the parameters of POS locKasaId as of servTime; the resource goes to the
            // read with true.
            return TPcmKasPar.readParamsByKasaId(locKasaId, servTime, lcr, true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readPricePlanProducts(IDateTime servTime, boolean noDeleted) throws ESqlDbException {
        try {
            ISqlDbResource lcr = locDb.getResource();
            // Takes the HarmWpis table of the price plans of shop locSklepId changed since
            // servTime, and turns its rows into an array for the iterator.
            UdrTable plany = TPcmHarmonogramCen.getPricePlansByTime(-1, servTime, noDeleted, locSklepId, lcr, true).getFieldTableValue("HarmWpis");
            UdrStruct[] tab = new UdrStruct[plany.getCount()];
            for (int i = 0; i < tab.length; i++)
                tab[i] = (UdrStruct) plany.getValue(i);
            return UdrFactory.udrStructTab2ClosableIterator(tab);
        } catch (ESqlDbException e) {
            throw e;
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Reads TPcmAsort.readAsortAllForPrinter(locKasaId, lcr, true) when
     * locAllocateProductGroupOnPos = true otherwise
     * TPcmAsort.readAsortAll(lcr, true).
     *
     * @return
     * @throws ESqlDbException
     */
    public UdrClosableIterator readProductGroups() throws ESqlDbException {
        try {
            UdrClosableIterator asortIterator;
            ISqlDbResource lcr = locDb.getResource();
            // With product groups assigned per POS, only the groups of locKasaId are sent;
            // otherwise every group is sent.
            if (locAllocateProductGroupOnPos) {
                asortIterator = TPcmAsort.readAsortAllForPrinter(locKasaId, lcr, true);
            } else {
                asortIterator = TPcmAsort.readAsortAll(lcr, true);
            }
            return asortIterator;
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readProductsByTime(IDateTime servTime) throws ESqlDbException {
        try {
            ISqlDbResource lcr = locDb.getResource();
            // A quick check for changes since servTime comes first and keeps the resource (false).
            // Both branches below therefore release it: the paging branch in its finally, the
            // other one directly.
            if (TPcmTowar.updateInTowar(servTime, locKasaId, locIndependentPricesForShops, locAllocateProductGroupOnPos,
                    false, locSklepId, 0, lcr, false)) {
                // Products are read in pages keyed by the last TowId; an empty page ends the read.
                ArrayList<UdrStruct> towary = new ArrayList<UdrStruct>();
                try {
                    // Paging starts from TowId 0. pustaStrona is set to true before each page and
                    // cleared by any row, so the loop runs until a page brings no rows.
                    int ostTowId = 0;
                    boolean pustaStrona = false;
                    while (!pustaStrona) {
                        UdrClosableIterator strona = TPcmTowar.readUpdateProductForPos(servTime, ostTowId, locKasaId, locIndependentPricesForShops,
                                locAllocateProductGroupOnPos, false, locSklepId, locMagId, 0, false, emperiaSupport, 0, lcr, false);
                        pustaStrona = true;
                        while (strona.next()) {
                            UdrStruct towar = strona.getCurrentValue();
                            towary.add(towar);
                            // The next page is requested from the Towid of the last row seen. A
                            // page of three rows ending at Towid 120 makes the following call
                            // start from 120.
                            ostTowId = towar.getFieldIntegerValue("Towid");
                            pustaStrona = false;
                        }
                        strona.close();
                    }
                } catch (UdrException e) {
                    throw new ESqlDbException(e.getMessage(), e);
                } finally {
                    // Released in finally whether the paging ends normally or a page throws; every
                    // page call also received false, so none of them releases it.
                    lcr.release();
                }
                // All pages stay in memory and are served as one iterator, so a large change set
                // is fully loaded before the first row reaches the caller.
                return UdrFactory.udrStructTab2ClosableIterator(towary.toArray(new UdrStruct[towary.size()]));
            } else {
                lcr.release();
                return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
            }
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readProductsByAsort(int asortId) throws ESqlDbException {
        try {
            ISqlDbResource lcr = locDb.getResource();
            // Products of one product group for locMagId, with shop prices when
            // locIndependentPricesForShops is set and emperiaSupport passed on.
            return TPcmTowar.readUpdateProductForAsort(asortId, locMagId, locIndependentPricesForShops,
                    locSklepId, false, emperiaSupport, 0, lcr, true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readProductsToDeleteByAsort(int asortId) throws ESqlDbException {
        try {
            return TPcmTowar.readProductToDeleteByAsort(asortId, locDb.getResource(), true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readRulesDiscountLoyaltySystem() throws ESqlDbException {
        try {
            return TPcmRegRabatoweSysLojalnosc.odczytajRegRabatoweSysLojalnosc(locDb.getResource(), true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readWebRulesDiscountLoyaltySystem(IDateTime servTime) throws ESqlDbException {
        try {
            // Reads the rules changed since servTime with an empty filter list, an empty string
            // and the NO_SUPPORT version setting.
            return Pcm72Regula.readRegulaByTime(locDb.getResource(), servTime, new String[0], "", PCM72Wersja.PCM72Version_7_4_121.NO_SUPPORT, true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readServiceReceiptsOnMarketDb(IDateTime startTime, IDateTime endTime, Integer sklepId, int exchangeType) throws ESqlDbException {
        try {
            // The list read for the period, shop and exchangeType is wrapped into an iterator.
            return UdrFactory.udrStructArrayList2ClosableIterator(TPcmServiceExchange.readTextDokRecord(startTime, endTime, sklepId, exchangeType, locDb.getResource(), true));
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrStruct readShopInfo(Integer shopId) throws ESqlDbException {
        try {
            ISqlDbResource lcr = locDb.getResource();
            return TPcmLibShop.shopInfoRead(lcr, shopId, true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public boolean isAllDocsOneCommentList() throws ESqlDbException {
        ISqlDbResource lcr = null;
        try {
            // The resource is stored in lcr so the finally block releases it.
            lcr = locDb.getResource();
            return TPcmDbLibKonfig.isAllDocsOneCommentList(lcr, false);
        } finally {
            if (lcr != null) {
                lcr.release();
            }
        }
    }

    /**
     * Returns an empty struct instead of null when no comment is defined for the document kind and
     * type. Callers can therefore read fields without a null check.
     */
    public UdrStruct readCommentForDoc(int dokRodzaj, int dokTyp, boolean noDelete) throws ESqlDbException {
        ISqlDbResource lcr = null;
        UdrStruct ret = null;

        try {
            lcr = locDb.getResource();
            ret = TPcmDbLibKonfig.readCommentForDoc(lcr, locLog, dokRodzaj, dokTyp, noDelete);
            if (ret == null) {
                ret = new TBasicUdrStruct();
            }
            return ret;
        } finally {
            if (lcr != null) {
                lcr.release();
            }
        }
    }

    /**
     * Same pattern as readCommentForDoc: the constant text for pay-ins is read with a resource
     * released in finally, and null becomes an empty struct.
     */
    public UdrStruct readCommentsForPayIn() throws ESqlDbException {
        ISqlDbResource lcr = null;
        UdrStruct ret = null;

        try {
            lcr = locDb.getResource();
            ret = TPcmDbLibKonfig.readConstantsTextOnPayIn(lcr, false);
            if (ret == null) {
                ret = new TBasicUdrStruct();
            }
            return ret;
        } finally {
            if (lcr != null) {
                lcr.release();
            }
        }
    }

    /**
     * Payout variant of the same pattern; null also becomes an empty struct here.
     */
    public UdrStruct readCommentsForPayOut() throws ESqlDbException {
        ISqlDbResource lcr = null;
        UdrStruct ret = null;
        try {
            lcr = locDb.getResource();
            ret = TPcmDbLibKonfig.readConstantsTextOnPayOut(lcr, false);
            if (ret == null) {
                ret = new TBasicUdrStruct();
            }
            return ret;
        } finally {
            if (lcr != null) {
                lcr.release();
            }
        }
    }

    /**
     * Variant for the invoice-for-receipt text, with the same null handling and release.
     */
    public UdrStruct readCommentsForInvoiceForReceipt() throws ESqlDbException {
        ISqlDbResource lcr = null;
        UdrStruct ret = null;
        try {
            lcr = locDb.getResource();
            ret = TPcmDbLibKonfig.readConstantsTextOnInvoiceForReceipt(lcr, false);
            if (ret == null) {
                ret = new TBasicUdrStruct();
            }
            return ret;
        } finally {
            if (lcr != null) {
                lcr.release();
            }
        }
    }

    /**
     * Variant for the receipt refund text.
     */
    public UdrStruct readCommentsForReceiptRefund() throws ESqlDbException {
        ISqlDbResource lcr = null;
        UdrStruct ret = null;

        try {
            lcr = locDb.getResource();
            ret = TPcmDbLibKonfig.readConstantsTextOnReceiptRefund(lcr, false);
            if (ret == null) {
                ret = new TBasicUdrStruct();
            }
            return ret;
        } finally {
            if (lcr != null) {
                lcr.release();
            }
        }
    }

    /**
     * Variant for the internal delivery correction text.
     */
    public UdrStruct readCommentsForInternalDeliveryCorrection() throws ESqlDbException {
        ISqlDbResource lcr = null;
        UdrStruct ret = null;
        try {
            lcr = locDb.getResource();
            ret = TPcmDbLibKonfig.readConstantsTextOnInternaDeliveryCorrection(lcr, false);
            if (ret == null) {
                ret = new TBasicUdrStruct();
            }
            return ret;
        } finally {
            if (lcr != null) {
                lcr.release();
            }
        }
    }

    /**
     * Variant for the domestic release text.
     */
    public UdrStruct readCommentsForDomesticRelease() throws ESqlDbException {
        ISqlDbResource lcr = null;
        UdrStruct ret = null;
        try {
            lcr = locDb.getResource();
            ret = TPcmDbLibKonfig.readConstantsTextOnDomesticRelease(lcr, false);
            if (ret == null) {
                ret = new TBasicUdrStruct();
            }
            return ret;
        } finally {
            if (lcr != null) {
                lcr.release();
            }
        }
    }


    /**
     * Kinds of link stored as text type 16 on documents; toMarker turns each into the prefix of
     * that text. StanStacji has no case in toMarker and therefore maps to "Empty".
     */
    public enum LinkTypeDbToDb {
        Receipt,
        CashierClearing,
        CashierClearingUser,
        CashierClearingSystem,
        FiscalReport,
        ReceiptBill,
        Formula,
        MiniMarketDoc,
        StanStacji,
        CashierClearingOdbiory,
        CashierClearingWplaty,
        CashierClearingWyplaty,
        CashierClearingZwroty,
        CashierClearingBank;
    }

    public UdrClosableIterator readUnitNames() throws ESqlDbException {
        try {
            ISqlDbResource resource = locDb.getResource();
            return TPcmJM.readAllJM(resource, true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readVatRates() throws ESqlDbException {
        try {
            ISqlDbResource resource = locDb.getResource();
            return TPcmVat.readVatAll(resource, true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public void sendDailyFiscalReport(UdrStruct fiscalReportUdr) throws ESqlDbException {
        // Online mode writes the report directly after searchForFR decides between inserting a new
        // document and updating the stored one. Every other mode hands the struct to the
        // collector.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            sendDailyFiscalReportPremium(fiscalReportUdr);
        } else {
            IFiscalReportWriter writer = searchForFR(fiscalReportUdr);
            sendDailyFiscalReportOnline(writer);
        }
    }

    private void sendDailyFiscalReportPremium(UdrStruct udr) throws ESqlDbException {
        // The collector is created on first use by getCollectorDocs.
        getCollectorDocs().fiscalReportDailySend(udr);
    }

    private void sendDailyFiscalReportOnline(IFiscalReportWriter writer) throws ESqlDbException {
        // The resource is released in the finally block for every outcome, including the early
        // throw for an unknown POS.
        ISqlDbResource resource = locDb.getResource();
        try {
            // PosId of the report is the key into locListaKas, and keym maps the operator's
            // external id to a user id.
            Integer cashdeskId = writer.getUdr().getFieldIntegerValue("PosId");
            int userId = keym.getPcmUzId(writer.getUdr().getFieldStringValue("OperatorExtId"));
            // Document type used both for the header and for the number counter read in
            // getNrDokUpdateCounter.
            int docTypeId = 53;

            UdrStruct sourceAddressUdr = locListaKas.get(cashdeskId);
            if (sourceAddressUdr == null) {
                throw getKasaSqlDbException();
            }

            { // informacje dodatkowe
                // kasaid and magid of the POS record become the document's POS link and its
                // magazine.
                Integer ownId = sourceAddressUdr.getFieldIntegerValue("kasaid"); // id stanowiska
                int destinationCashdeskId = sourceAddressUdr.getFieldIntegerValue("magid"); // id magazynu
                // For a stored report the writer first loads the stored document. This and
                // readFiscalDataFromDb run before the transaction starts.
                if (writer.isDocUpdate()) {
                    writer.readUpdateFiscalDoc(resource);
                }
                int fiscalReportSystemNumber = writer.getUdr().getFieldIntegerValue("FRSystemNumber");
                UdrTable vatTable = writer.getUdr().getFieldTableValue("vatInfo");
                writer.readFiscalDataFromDb(ownId, locLog, resource, false);

                locDb.startTransaction(resource);
                try {
                    // Day sequence number taken inside the transaction; the writer computes it and
                    // receives locGetFromDbNextInDay.
                    int kolejnyWDniu = writer.getNextInDay(resource, locGetFromDbNextInDay);

                    // nagłówek dokumentu
                    TBasicUdrStruct udrInfo = new TBasicUdrStruct();
                    udrInfo.addIntegerValue("uzid", userId);
                    udrInfo.addIntegerValue("Magid", destinationCashdeskId);
                    udrInfo.addIntegerValue("typDok", docTypeId);
                    // data raportu fiskalnego
                    udrInfo.addDateValue("data", writer.getFrDate().getTime());
                    // datadod and datapom repeat the report date set just above.
                    udrInfo.addDateValue("datadod", writer.getFrDate().getTime());
                    udrInfo.addDateValue("datapom", writer.getFrDate().getTime());
                    udrInfo.addIntegerValue("kolejnywdniu", kolejnyWDniu);
                    // Param3 and Param6 both receive getParam3 of the writer.
                    udrInfo.addIntegerValue("Param3", writer.getParam3());
                    udrInfo.addIntegerValue("Param6", writer.getParam3());
                    int dokId = 0;
                    // A new report gets a fresh number from the type 53 counter of its magazine,
                    // built from the report time, POS number and report system number, and its
                    // payment info is merged into the header. An update keeps the stored number
                    // and only rewrites the header.
                    if (!writer.isDocUpdate()) {
                        String nrDok = getNrDokUpdateCounter(resource, docTypeId, destinationCashdeskId, writer.getFrTime(), cashdeskId, fiscalReportSystemNumber);
                        dokId = TPcmDok.writeDok(UdrFactory.combineUdrStruct(writer.getPaymentInfo(),udrInfo), nrDok, resource, locDb.getLastAddedIdSql(), false, locLog);
                    } else {
                        dokId = writer.updateDocument(udrInfo, resource, locLog);
                    }
                    // Attaches the document to the POS record id ownId.
                    writeToDokKasa(dokId, ownId, resource, false);
                    // rozbicie na stawki vat
                    INumber totalCalculatedTax = TNumbersFactory.ZERO;
                    INumber totalCalculatedNetto = TNumbersFactory.ZERO;
                    for (int i = 0; i < vatTable.getCount(); i++) {
                        UdrStruct vatInfoTable = (UdrStruct) vatTable.getValue(i);
                        TBasicUdrStruct udr = new TBasicUdrStruct();
                        udr.addIntegerValue("dokid", dokId); // id dokumentu
                        // stawka vat
                        String vatExtId = vatInfoTable.getFieldStringValue("vatExtId");
                        // vatExtId must parse as an integer. A non-numeric value throws
                        // NumberFormatException, which is rolled back and wrapped like any other
                        // failure.
                        int vatId = Integer.parseInt(vatExtId);
                        udr.addIntegerValue("stawka", vatId);
                        INumber value = TNumbersFactory.createNumber(vatInfoTable.getFieldBigDecimalValue("Brutto"));
                        INumber podatek = TNumbersFactory.createNumber(vatInfoTable.getFieldBigDecimalValue("vatValue"));
                        // Net is gross minus VAT: Brutto 123.00 with vatValue 23.00 gives netto
                        // 100.00.
                        INumber netto = value.subtract(podatek);
                        // Line -1 takes its net from getTotalNettoZw of the writer and has zero
                        // tax, whatever the POS sent for it.
                        if (vatId == -1) {
                            netto = writer.getTotalNettoZw();
                            podatek = TNumbersFactory.ZERO;
                        }
                        // netto and nettodet carry the same value, as do podatek and podatekdet.
                        udr.addBigDecimalValue("netto", netto.asBigDecimal());
                        udr.addBigDecimalValue("podatek", podatek.asBigDecimal());
                        udr.addBigDecimalValue("nettodet", netto.asBigDecimal());
                        udr.addBigDecimalValue("podatekdet", podatek.asBigDecimal());
                        // i zapisz...
                        TPcmRozbicieDok.writeRozbicieDok(udr, resource, false, locLog, true);

                        totalCalculatedTax = totalCalculatedTax.add(podatek);
                        totalCalculatedNetto = totalCalculatedNetto.add(netto);
                    }
                    // Only dokid, netto and podatek are set on this object before update, so the
                    // header totals become the sums of the lines just written.
                    Pcm72Dok dok = new Pcm72Dok();
                    dok.setDokid(dokId);
                    dok.setNetto(totalCalculatedNetto);
                    dok.setPodatek(totalCalculatedTax);
                    dok.update(resource, false, locLog);
                    // Links the document to PosId and FRSystemNumber at the report time.
                    // searchForFR looks up exactly this link when the same report is sent again.
                    writeIdLink(LinkTypeDbToDb.FiscalReport, dokId, cashdeskId, fiscalReportSystemNumber, writer.getFrTime(), resource);
                    // zapisz flagi dokumentu
                    TPcmTekstDok.writeTekstDok(dokId, 24, "0", resource, false);
                    ustawFlageWZapisie(resource, dokId, false);
                    locDb.commitTransaction(resource);
                } catch (Throwable t) {
                    locDb.rollbackTransaction(resource);
                    throw t;
                }
            }
        } catch (UdrException e) {
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu raportu fiskalnego");
            throw new ESqlDbException(e.getMessage(), e);
        } catch (ESqlDbException e) {
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu raportu fiskalnego");
            throw e;
        } catch (Throwable t) {
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu raportu fiskalnego");
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            resource.release();
        }
    }

    public UdrStruct sendCorrectionFormula(UdrStruct correctionFormulaUdr) throws ESqlDbException {
        UdrStruct result = new TBasicUdrStruct();
        // Online mode keeps the PosId of the document; the other modes replace it by the printer
        // number.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            result = sendCorrectionFormulaPremium(correctionFormulaUdr);
        } else {
            result = sendCorrectionFormulaOnline(correctionFormulaUdr);
        }
        return result;
    }

    private UdrStruct sendCorrectionFormulaPremium(UdrStruct correctionFormulaUdr) throws ESqlDbException {
        // Without a printer number nothing is written.
        if (locPrinterNumber == -1) {
            throw new ESqlDbException("Numer drukarki nie został zdefiniowany");
        }
        // The printer number becomes the POS used by pcmReceptura, overriding the PosId of the
        // document.
        return pcmReceptura(correctionFormulaUdr, new Integer(locPrinterNumber));
    }

    private UdrStruct sendCorrectionFormulaOnline(UdrStruct correctionFormulaUdr) throws ESqlDbException {
        return pcmReceptura(correctionFormulaUdr, null);
    }

    public UdrStruct sendCustomer(UdrStruct customerUdr) throws ESqlDbException {
        // Delegates to PosCustomerWriter, which receives the database wrapper and the log.
        PosCustomerWriter posCustomerWriter = new PosCustomerWriter(customerUdr, locDb, locLog);
        return posCustomerWriter.write();
    }

    public UdrStruct sendProduct(UdrStruct productUdr) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();

        // A failing transaction start releases the resource and rethrows before anything is
        // written.
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException e) {
            resource.release();
            throw e;
        }
        try {
            String lastAddedIdSql = locDb.getLastAddedIdSql();
            // PosProductWriter receives locAllocateProductGroupOnPos and writes with POS id
            // locKasaId. Its return data is read only after the commit.
            PosProductWriter posProductWriter = new PosProductWriter(locAllocateProductGroupOnPos);
            posProductWriter.write(resource, productUdr, locKasaId, lastAddedIdSql);
            locDb.commitTransaction(resource);
            return posProductWriter.getReturnData();
        } catch (Throwable t) {
            // Any failure rolls back, logs and is wrapped into ESqlDbException.
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać produktu");
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            resource.release();
        }
    }

    public UdrStruct sendOperator(UdrStruct operatorUdr) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();
        TBasicUdrStruct result = new TBasicUdrStruct();
        String identifier;
        try {
            // The OperatorId identifier is echoed back so the POS can pair the answer with its own
            // record.
            result.addIdentifierValue("OperatorId", operatorUdr.getFieldIdentifierValue("OperatorId"));
            identifier = operatorUdr.getFieldStringValue("Identifier");
            // An operator with the same Identifier already stored (uzid above 0) is returned as
            // is. No transaction is started and none of its fields is changed.
            int uzid = TPcmUzytkownik.readOperaotrByIdentifier(identifier, resource, false);
            if (uzid > 0) {
                result.addStringValue("OperatorExtId", String.valueOf(uzid));
                locLog.logEvent(Level.INFO, String.format("Zapis użytkownika, jest w bazie operator o identyfikatorze %s. Nie dodaje nowego, uzid = %d", identifier, uzid));
                // This early return releases the resource itself, because it comes before the try
                // with the finally block.
                resource.release();
                return result;
            }
        } catch (UdrException e) {
            resource.release();
            throw new ESqlDbException(e.getMessage(), e);
        }
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException e) {
            resource.release();
            throw e;
        }
        try {
            String guid = operatorUdr.getFieldStringValue("guid");
            // uprawnienia
            ArrayList<Integer> upr = new ArrayList<Integer>();
            String rightDesc = operatorUdr.getFieldStringValue("rolekey");
            // Role mapping, ignoring case: CASHIER gives right 57; SUPERVISOR 57 and 58; MANAGER
            // 57 and 59; SERVICE 57, 58 and 59. NONE and any unknown role give no rights.
            if (rightDesc.compareToIgnoreCase("NONE") != 0) {
                if (rightDesc.compareToIgnoreCase("CASHIER") == 0) {
                    upr.add(57);
                } else if (rightDesc.compareToIgnoreCase("SUPERVISOR") == 0) {
                    upr.add(57);
                    upr.add(58);
                } else if (rightDesc.compareToIgnoreCase("MANAGER") == 0) {
                    upr.add(57);
                    upr.add(59);
                } else if (rightDesc.compareToIgnoreCase("SERVICE") == 0) {
                    upr.add(57);
                    upr.add(58);
                    upr.add(59);
                }
            }
            // przenies dane
            TBasicUdrStruct udrInfo = new TBasicUdrStruct();
            udrInfo.addStringValue("identyfikator", identifier);
            udrInfo.addStringValue("haslo", operatorUdr.getFieldStringValue("EncodedPassword"));
            udrInfo.addStringValue("nazwisko", operatorUdr.getFieldStringValue("FamilyName"));
            udrInfo.addIntegerValue("nrkasjera", operatorUdr.getFieldIntegerValue("CashierNumber"));
            // aktywny is 0 for an operator marked IsDeleted and 1 otherwise.
            udrInfo.addIntegerValue("aktywny", operatorUdr.getFieldBooleanValue("IsDeleted")?0:1);
            udrInfo.addStringValue("nazwisko", operatorUdr.getFieldStringValue("FamilyName"));
            udrInfo.addStringValue("kodkasjera", operatorUdr.getFieldStringValue("IdCardCode"));
            // zapisz uzytkownika do bazy danych PCMa
            String lastAddedIdSql = locDb.getLastAddedIdSql();
            int uzid = TPcmUzytkownik.writeOrUpdateUzytkownik(udrInfo, upr, resource, lastAddedIdSql, false, false);
            // A non-empty guid is stored as resource 1061 of the new user; an empty one writes
            // nothing.
            if (guid.length() > 0) {
                TPcmZasob.writeZasob(guid, 1061, uzid, "GUID", resource, false);
            }
            locDb.commitTransaction(resource);
            // zwróć identyfikatory uzytkownika dla celów dokumentów
            result.addStringValue("OperatorExtId", String.valueOf(uzid));
            locLog.logEvent(Level.INFO, String.format("Zapis użytkownika, brak w bazie operatora o identyfikatorze %s. Dodaje nowego użytkownika, uzid = %d", identifier, uzid));
        } catch (Throwable t) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać użytkownika");
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            resource.release();
        }
        return result;
    }

    public UdrStruct sendDomesticRelease(UdrStruct internalReleaseUdr) throws ESqlDbException {
        UdrStruct result = new TBasicUdrStruct();
        // Both modes use the same writer. Non-Online modes pass getPremiumKasaInfo, which is null
        // for the OneToOne premium modes, so those modes fall back to the PosId lookup in
        // locListaKas.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            result = sendDomesticReleaseOnline(internalReleaseUdr, getPremiumKasaInfo());
        } else {
            result = sendDomesticReleaseOnline(internalReleaseUdr, null);
        }
        return result;
    }

    private UdrStruct sendDomesticReleaseOnline(UdrStruct internalReleaseUdr, UdrStruct kasaUdr) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();
        // searchForDoc runs before the transaction and records whether the POS document is already
        // stored (IsDokUpdate and DokId).
        UdrStruct receiptAspectsStruct = searchForDoc(internalReleaseUdr, resource);
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException e) {
            resource.release();
            throw e;
        }

        try {
            TBasicUdrStruct result = new TBasicUdrStruct();
            // odczytaj dane stanowiska kasowego ze zrodla danych
            Integer cashdeskId = receiptAspectsStruct.getFieldIntegerValue("PosId");
            { // dane dodatkowe
                Integer ownId;
                // With no POS record given, the document's PosId selects one from locListaKas.
                if (kasaUdr == null) {
                    kasaUdr = locListaKas.get(cashdeskId);
                    if (kasaUdr == null) {
                        throw getKasaSqlDbException();
                    }
                    ownId = kasaUdr.getFieldIntegerValue("kasaid"); // id stanowiska
                } else {
                    ownId = kasaUdr.getFieldIntegerValue("kasaid");
                }
                IDateTime rzeczywistyCzasPrzyjecia = TDateTimeFactory.createDateTime(receiptAspectsStruct.getFieldDateValue("DateTime"));
                // zapisz dokument w bazie danych
                UdrStruct paragonStruct = TPcmDbParagon.zapiszParagon(resource, receiptAspectsStruct, 10, getAspects(ownId, kasaUdr), locDb.isObslugaPartii(), null, false);
                int dokID = paragonStruct.getFieldIntegerValue("dokid");
                // powiązanie id z bazy danych PCM z id zwróconym przez zrodlo danych
                result.addStringValue("ExtDokId", Integer.toString(dokID));
                result.addTableValue("DocItems", paragonStruct.getFieldTableValue("PozDokTab"));
                String infoField = "textinfo";
                // textinfo is saved as text type 17 only when it is present as a String; any other
                // value is ignored.
                if (receiptAspectsStruct.hasField(infoField)) {
                    Object obj = receiptAspectsStruct.getFieldObjectValue(infoField);
                    if (obj != null) {
                        if (obj instanceof String) {
                            TPcmTekstDok.save(dokID, 17, obj.toString(), resource, false);
                        }
                    }
                }
                // The RT link uses the document's own PosId, SystemNumber and time, so a resend
                // finds the same document.
                writeIdLink(LinkTypeDbToDb.Receipt, dokID, cashdeskId, receiptAspectsStruct.getFieldIntegerValue("SystemNumber"), rzeczywistyCzasPrzyjecia, resource);
                // zapisz flagi dokumentu
                ustawFlageWZapisie(resource, dokID, false);
            }
            locDb.commitTransaction(resource);
            return result;
        } catch (ESqlDbException e) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu RW");
            throw e;
        } catch (UdrException e) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu RW");
            throw new ESqlDbException(e.getMessage(), e);
        } catch (Throwable t) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu RW");
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            resource.release();
        }
    }

    public TBasicUdrStruct sendExternalRelease(UdrStruct externalReleaseUdr) throws ESqlDbException {
        TBasicUdrStruct result = new TBasicUdrStruct();
        // Same split as sendDomesticRelease: non-Online modes pass getPremiumKasaInfo.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            result = sendExternalReleaseOnline(externalReleaseUdr, getPremiumKasaInfo());
        } else {
            result = sendExternalReleaseOnline(externalReleaseUdr, null);
        }
        return result;
    }

    private TBasicUdrStruct sendExternalReleaseOnline(UdrStruct externalReleaseUdr, UdrStruct kasaUdr) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();
        TBasicUdrStruct result = new TBasicUdrStruct();
        TBasicUdrStruct helpUdr = new TBasicUdrStruct();
        TBasicUdrStruct helpUdr1 = new TBasicUdrStruct();
        // The search runs before the transaction, as in the other send methods.
        UdrStruct receiptAspectsStruct = searchForDoc(externalReleaseUdr, resource);

        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException e) {
            resource.release();
            throw e;
        }

        try {
            // odczytaj dane stanowiska kasowego ze zrodla danych
            Integer cashdeskId = receiptAspectsStruct.getFieldIntegerValue("PosId");
            Integer ownId;
            if (kasaUdr == null) {
                kasaUdr = locListaKas.get(cashdeskId);
                if (kasaUdr == null) {
                    throw getKasaSqlDbException();
                }
                ownId = kasaUdr.getFieldIntegerValue("kasaid"); // id stanowiska
            } else {
                ownId = kasaUdr.getFieldIntegerValue("kasaid");
            }
            String lastAddedIdSql = locDb.getLastAddedIdSql();
            IDateTime rzeczywistyCzasPrzyjecia = TDateTimeFactory.createDateTime(receiptAspectsStruct.getFieldDateValue("DateTime"));
            int typDokumentu = 0;
            // Only Type 14, stored as document type 5, and Type 13, stored as 28, are accepted.
            // Any other Type throws, which rolls back the transaction started above.
            switch (receiptAspectsStruct.getFieldIntegerValue("Type")) {
                case 14:
                    typDokumentu = 5;
                    break;
                case 13:
                    typDokumentu = 28;
                    break;
                default:
                    throw new ESqlDbException("Dokument[" + receiptAspectsStruct.getFieldIntegerValue("Type") + "] nie jest WZ'tką");
            }
            // zapisz dokument w bazie danych
            UdrStruct paragonStruct = TPcmDbParagon.zapiszParagon(resource, receiptAspectsStruct, typDokumentu, getAspects(ownId, kasaUdr), locDb.isObslugaPartii(), null, false);
            int dokID = paragonStruct.getFieldIntegerValue("dokid");
            // powiązanie id z bazy danych PCM z id zwróconym przez zrodlo danych
            helpUdr1.addStringValue("ExtDokId", Integer.toString(dokID));
            helpUdr1.addTableValue("DocItems", paragonStruct.getFieldTableValue("PozDokTab"));
            result.addStructValue("ExtId", helpUdr1);

            String customerInfo = "CustomerInfo";
            // A CustomerInfo struct writes a new customer row each time, links it to the document
            // and records KontrId in the local copy, so the PetroDescription step below receives
            // it.
            if (receiptAspectsStruct.hasField(customerInfo)) {
                Object obj = receiptAspectsStruct.getFieldObjectValue(customerInfo);
                if (obj != null) {
                    if (obj instanceof UdrStruct) {
                        // dodaj kontrahenta
                        int kontrid = TPcmKontrahent.writeKontrahent(receiptAspectsStruct.getFieldStructValue(customerInfo), resource, lastAddedIdSql, false);
                        // zapisanie informacji o kontrahencie do struktury
                        helpUdr.addStringValue("CustomerExtId", String.valueOf(kontrid));

                        // powiąż dokument z kontrahentem
                        TPcmDokKontr.writeDokKontr(dokID, kontrid, resource, false);
                        TBasicUdrStruct helpUdrFieldStruct = UdrFactory.asBasicUdrStruct(paragonStruct);
                        helpUdrFieldStruct.addIntegerValue("KontrId", kontrid);
                        paragonStruct = helpUdrFieldStruct;
                    }
                }

            }
            // Customer is always in the result; it stays empty when no CustomerInfo struct came
            // in.
            result.addStructValue("Customer", helpUdr);

            String petroDescription = "PetroDescription";
            if (receiptAspectsStruct.hasField(petroDescription)) {
                Object obj = receiptAspectsStruct.getFieldObjectValue(petroDescription);
                if (obj != null) {
                    if (obj instanceof UdrStruct) {
                        // Petrol station details are saved with the KontrId from the stored
                        // document or from the customer just written.
                        TPcmDbParagon.addPetrolStationInfo(dokID, UdrGetter.getFieldAsInt(paragonStruct, "KontrId"), receiptAspectsStruct.getFieldStructValue(petroDescription), resource);
                    }
                }
            }

            // powiązanie id z bazy danych PCM z id zwróconym przez zrodlo danych
            writeIdLink(LinkTypeDbToDb.Receipt, dokID, cashdeskId, receiptAspectsStruct.getFieldIntegerValue("SystemNumber"), rzeczywistyCzasPrzyjecia, resource);
            // zapisz flagi dokumentu
            ustawFlageWZapisie(resource, dokID, false);

            locDb.commitTransaction(resource);
        } catch (ESqlDbException e) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw e;
        } catch (UdrException e) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw new ESqlDbException(e.getMessage(), e);
        } catch (Throwable t) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            resource.release();
        }
        return result;
    }

    public UdrStruct sendFormula(UdrStruct val) throws ESqlDbException {
        UdrStruct ret = new TBasicUdrStruct();

        // Online writes use the document's PosId; the other modes require the printer number.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            ret = sendFormulaPremium(val);
        } else {
            ret = sendFormulaOnline(val);
        }

        return ret;
    }

    private UdrStruct sendFormulaPremium(UdrStruct val) throws ESqlDbException {
        // Premium write
        if (locPrinterNumber == -1)
            throw new ESqlDbException("Numer drukarki nie został zdefiniowany");

        return pcmReceptura(val, locPrinterNumber);
    }

    private UdrStruct sendFormulaOnline(UdrStruct val) throws ESqlDbException {
        // Online write
        return pcmReceptura(val, null);
    }

    public UdrStruct sendInvoice(UdrStruct format) throws ESqlDbException {
        // In non-Online modes an invoice is written only when posPremiumInvoiceIndependent is set;
        // otherwise nothing is stored and an empty struct is returned.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            // Premium drukowanie
            UdrStruct kasaInfo;
            if (posPremiumInvoiceIndependent) {
                kasaInfo = getPremiumKasaInfo();
                return this.sendInvoiceOnline(format, kasaInfo);
            }
            return new TBasicUdrStruct();
        }

        return this.sendInvoiceOnline(format, null);
    }

    public UdrStruct sendStanStacji(UdrStruct format) throws ESqlDbException {
        // Both modes call the same writer.
        if (this.dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            return this.sendStanStacjiOnline(format);
        }
        return this.sendStanStacjiOnline(format);
    }

    private UdrStruct sendStanStacjiOnline(UdrStruct format) throws ESqlDbException {
        // Writes one document with a position and a lot record for each tank and each hose of the
        // struct.
        ISqlDbResource res = locDb.getResource();
        TBasicUdrStruct response = null;
        UdrStruct kasa;
        IDateTime d;
        IDateTime dt;
        int UzId;

        // The transaction start is inside the try, so a failed start also reaches the rollback and
        // log below.
        try {
            // Rozpocznij transakcję 
            locDb.startTransaction(res);
            response = new TBasicUdrStruct();

            // PosId is the key into locListaKas, and the record's kasaid and magid are used.
            kasa = locListaKas.get(format.getFieldIntegerValue("PosId"));
            if (kasa == null)
                throw getKasaSqlDbException();
            int kasaId = kasa.getFieldIntegerValue("kasaid");
            int magId = kasa.getFieldIntegerValue("magid");
            d = TDateTimeFactory.createDateTime(format.getFieldDateValue("DateTime"));
            // Param1 is the minute of the day: 14:35 gives 14 * 60 + 35 = 875.
            response.addIntegerValue("Param1", d.getHour() * 60 + d.getMinute());
            // Data holds only the date part of DateTime.
            dt = d.asDateOnly();

            response.addStringValue("DocNumber", format.getFieldStringValue("DocNumber"));
            response.addDateValue("Data", dt.getTime());
            response.addIntegerValue("PosId", format.getFieldIntegerValue("PosId"));
            // Document type 92, stored with the magazine of the POS.
            response.addIntegerValue("TypDok", 92);
            response.addIntegerValue("MagId", magId);
            // OperatorExtId must be numeric; it is parsed directly rather than mapped through
            // keym.
            UzId = Integer.parseInt(format.getFieldStringValue("OperatorExtId"));
            response.addIntegerValue("UzId", UzId);

            // The day sequence number always comes from the database here, whatever
            // locGetFromDbNextInDay holds.
            int num = TPcmDok.nowyKolejnyWDniu(dt, res, false);
            response.addIntegerValue("kolejnyWDniu", num);

            // Opcja4 is 1 when DataSource equals Auto, ignoring case, and 0 otherwise.
            if (format.getFieldStringValue("DataSource").equalsIgnoreCase("Auto"))
                response.addIntegerValue("Opcja4", 1);
            else
                response.addIntegerValue("Opcja4", 0);

            // Zapisz dokument do bazy
            int dokId = TPcmDok.writeDok(response, response.getFieldStringValue("DocNumber"),
                    res, res.getLastAddedIdSql(), false, locLog);
            // Tank records are written before hose records.
            UdrTable tank = format.getFieldTableValue("TankTotalizers");
            UdrTable hose = format.getFieldTableValue("HoseTotalizers");
            UdrStruct os;
            String topCode;
            String bottomCode;
            // Position counter shared by both loops. With 3 tanks and 2 hoses, the tanks take
            // positions 1 to 3 and the hoses 4 and 5.
            int l = 1;
            // Zapisz zbiorniki
            for (int i = 0; i < tank.getCount(); i++) {
                os = (UdrStruct) tank.getValue(i);
                // Decimal readings are rounded half up to whole numbers before encoding, so 1234.5
                // becomes 1235 and 1234.4 becomes 1234.
                topCode = TDbLibSSDocument.TStanStacjiForPcmDecoder.codeTank(os.getFieldBigDecimalValue("FuelQuantity").setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        os.getFieldBigDecimalValue("WaterQuantity").setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        os.getFieldIntegerValue("FuelLevelMm"), os.getFieldIntegerValue("WaterLevelMm"),
                        os.getFieldBigDecimalValue("Temperature").setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        os.getFieldBigDecimalValue("Density").setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        os.getFieldBigDecimalValue("FuelQuantity15").setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                // The tank number, with "0" in front, goes into the second code with kind 0.
                bottomCode = TDbLibSSDocument.TStanStacjiForPcmDecoder.codeIdent(0,
                        "0" + os.getFieldIntegerValue("TankNumber").toString(), os);

                // Pozycja
                TBasicUdrStruct udrStruct = new TBasicUdrStruct();
                udrStruct.addIntegerValue("DokId", dokId);
                udrStruct.addIntegerValue("Kolejnosc", l);
                udrStruct.addIntegerValue("nrpozycji", l);
                // The ProductId identifier must print as an integer, or parseInt throws and the
                // whole document is rolled back.
                udrStruct.addIntegerValue("towId",
                        Integer.parseInt(os.getFieldIdentifierValue("ProductId").toString()));
                udrStruct.addBigDecimalValue("cenaDet", os.getFieldBigDecimalValue("Price1"));
                TPcmPozDok.writePozDok(udrStruct, res, "", false, locLog);
                // Zapisz partię
                TBasicUdrStruct udrStruct2 = new TBasicUdrStruct();
                udrStruct2.addIntegerValue("DokId", dokId);
                udrStruct2.addIntegerValue("Kolejnosc", l);
                // Each position gets a lot record with TypPartii 2 and the same Kolejnosc, holding
                // the two codes in Cecha2 and Cecha1.
                udrStruct2.addIntegerValue("TypPartii", 2);
                udrStruct2.addIntegerValue("towId",
                        Integer.parseInt(os.getFieldIdentifierValue("ProductId").toString()));
                udrStruct2.addStringValue("Cecha2", topCode);
                udrStruct2.addStringValue("Cecha1", bottomCode);
                TPcmPartia.zapiszPartia(udrStruct2, res, false);
                l++;
            }

            // Zapisz pistolety
            for (int i = 0; i < hose.getCount(); i++) {
                os = (UdrStruct) hose.getValue(i);
                // Hose codes use the dispenser number with "0" in front, the hose code, and the
                // rounded totalizer and correction.
                topCode = TDbLibSSDocument.TStanStacjiForPcmDecoder.codeHose(
                        "0" + os.getFieldIntegerValue("DispenserNumber").toString(),
                        os.getFieldStringValue("HoseCode"),
                        os.getFieldBigDecimalValue("QuantityTotalizer").setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        os.getFieldBigDecimalValue("QuantityCorrection").setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                // Kind 1 in codeIdent distinguishes hose records from tank records.
                bottomCode = TDbLibSSDocument.TStanStacjiForPcmDecoder.codeIdent(1,
                        "0" + os.getFieldIntegerValue("DispenserNumber").toString(), os);

                // Pozycja
                TBasicUdrStruct udrStruct = new TBasicUdrStruct();
                udrStruct.addIntegerValue("DokId", dokId);
                udrStruct.addIntegerValue("Kolejnosc", l);
                udrStruct.addIntegerValue("nrpozycji", l);
                udrStruct.addIntegerValue("towId",
                        Integer.parseInt(os.getFieldIdentifierValue("ProductId").toString()));
                udrStruct.addBigDecimalValue("cenaDet", os.getFieldBigDecimalValue("Price1"));
                TPcmPozDok.writePozDok(udrStruct, res, "", false, locLog);
                // Zapisz partię
                TBasicUdrStruct udrStruct2 = new TBasicUdrStruct();
                udrStruct2.addIntegerValue("DokId", dokId);
                udrStruct2.addIntegerValue("Kolejnosc", l);
                udrStruct2.addIntegerValue("TypPartii", 2);
                udrStruct2.addIntegerValue("towId",
                        Integer.parseInt(os.getFieldIdentifierValue("ProductId").toString()));
                udrStruct2.addStringValue("Cecha2", topCode);
                udrStruct2.addStringValue("Cecha1", bottomCode);
                TPcmPartia.zapiszPartia(udrStruct2, res, false);
                l++;
            }

            // The flag is written inside the transaction, so on failure it is rolled back together
            // with the document.
            ustawFlageWZapisie(res, dokId, false);
            // Zatwierdź transakcję
            locDb.commitTransaction(res);
        } catch (ESqlDbException e) {
            // Wycofaj transakcję
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu Stan Stacji");
            // Przekaż wyjątek dalej
            throw e;
        } catch (Throwable e) {
            // Wycofaj transakcję
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu Stan Stacji");
            // Przekaż wyjątek dalej
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // zwolnij zasóby
            res.release();
        }

        // The response is the header struct written to the database, including the day number and
        // Opcja4.
        return response;
    }

    private UdrStruct sendInvoiceOnline(UdrStruct format, UdrStruct kasaInfo) throws ESqlDbException {
        ISqlDbResource res = locDb.getResource();
        // The invoice's own stored copy is searched before the transaction.
        UdrStruct receipt = searchForDoc(format, res);
        TBasicUdrStruct response = new TBasicUdrStruct();
        TBasicUdrStruct invoiceStruct;
        try {
            // Rozpocznij transakcję 
            locDb.startTransaction(res);
        } catch (ESqlDbException e) {
            res.release();
            // Przekaż wyjątek dalej
            throw e;
        }

        try {
            Integer kasaId;
            UdrStruct kasa;
            IDateTime dt;
            IDateTime when;
            IDateTime paragonWhen;
            List<Integer> listParagony;
            boolean paymentToDatePresent;
            int res2;
            Integer posId = receipt.getFieldIntegerValue("PosId");

            // A POS record from the premium path takes precedence over the PosId lookup.
            if (kasaInfo == null) {
                kasa = locListaKas.get(posId);
                if (kasa == null) {
                    throw getKasaSqlDbException();
                }
                kasaId = kasa.getFieldIntegerValue("kasaid");
            } else {
                kasa = kasaInfo;
                kasaId = kasaInfo.getFieldIntegerValue("kasaid");
            }

            // Pobierz informacje potrzebne do zapisu z bazy
            dt = TDateTimeFactory.createDateTime(receipt.getFieldDateValue("ReceiptDate"));
            when = TDateTimeFactory.createDateTime(receipt.getFieldDateValue("issuedate"));
            paragonWhen = TDateTimeFactory.createDateTime(receipt.getFieldDateValue("datetime"));
            // Receipts named in RelatedReceipts are found by their RT links with an exact time.
            // Entries not found are left out, so the list can be empty.
            listParagony = getRelatedReceipts(receipt, res); // Pobranie paragonów powiazanych
            paymentToDatePresent = true;

            invoiceStruct = new TBasicUdrStruct();
            invoiceStruct.addDateValue("DateTime", when.getTime());
            invoiceStruct.addDateValue("SellTime", dt.getTime());
            invoiceStruct.addDateValue("PaymentToDate", receipt.getFieldDateValue("PaymentToDate"));
            invoiceStruct.addStringValue("DocNumber", receipt.getFieldStringValue("DocNumber"));
            invoiceStruct.addStringValue("OperatorExtId", receipt.getFieldStringValue("OperatorExtId"));
            invoiceStruct.addStringValue("CustomerExtId", receipt.getFieldStringValue("CustomerExtId"));
            invoiceStruct.addBigDecimalValue("ValueDiscount", receipt.getFieldBigDecimalValue("ValueDiscount"));
            invoiceStruct.addBigDecimalValue("TotalDiscount", receipt.getFieldBigDecimalValue("TotalDiscount"));
            invoiceStruct.addBigDecimalValue("TotalBrutto", receipt.getFieldBigDecimalValue("TotalBrutto"));
            invoiceStruct.addBigDecimalValue("TotalNetto", receipt.getFieldBigDecimalValue("TotalNetto"));
            invoiceStruct.addBigDecimalValue("TotalVat", receipt.getFieldBigDecimalValue("TotalVat"));
            invoiceStruct.addBigDecimalValue("DepositSold", receipt.getFieldBigDecimalValue("DepositSold"));
            invoiceStruct.addBigDecimalValue("DepositReturned", receipt.getFieldBigDecimalValue("DepositReturned"));
            invoiceStruct.addBigDecimalValue("TotalToPay", receipt.getFieldBigDecimalValue("TotalToPay"));
            invoiceStruct.addIntegerValue("PaymentFormType", receipt.getFieldIntegerValue("PaymentFormType"));
            invoiceStruct.addTableValue("VatRateInfo", receipt.getFieldTableValue("VatRateInfo"));
            invoiceStruct.addTableValue("DocItems", receipt.getFieldTableValue("DocItems"));
            invoiceStruct.addStructValue("CustomerInfo", receipt.getFieldStructValue("CustomerInfo"));
            invoiceStruct.addBigDecimalValue("PaidInPos", receipt.getFieldBigDecimalValue("PaidInPos"));

            // For a resend the stored DokId is passed on, so the invoice is updated rather than
            // added.
            if (receipt.getFieldBooleanValue("IsDokUpdate")) {
                invoiceStruct.addIntegerValue("DokId", receipt.getFieldIntegerValue("DokId"));
            }

            String key = "PetroDescription";
            // PetroDescription is copied only when it is a struct and TextComment only when it is
            // a String; other values are ignored.
            if (receipt.hasField(key)) {
                Object elementPetro = receipt.getFieldObjectValue(key);
                if (elementPetro != null && elementPetro instanceof UdrStruct) {
                    invoiceStruct.addStructValue(key, receipt.getFieldStructValue(key));
                }
            }

            key = "TextComment";
            if (receipt.hasField(key)) {
                Object elementTextComment = receipt.getFieldObjectValue(key);
                if (elementTextComment != null && elementTextComment instanceof String) {
                    invoiceStruct.addStringValue(key, receipt.getFieldStringValue(key));
                }
            }

            // Zapisz fakturę do bazy danych
            UdrStruct structSavedInvoice = TPcmDbParagon.zapiszFakture(res, invoiceStruct,
                    listParagony, getAspects(kasaId, kasa), false
            );
            res2 = structSavedInvoice.getFieldIntegerValue("dokid");

            // Zapisz powiązanie faktury z paragonem
            writeIdLink(LinkTypeDbToDb.Receipt, res2, posId, receipt.getFieldIntegerValue("SystemNumber"), paragonWhen, res);

            // CustomerExtId is returned only when the save reports a written customer.
            if (structSavedInvoice.getFieldStructValue("WriteCustomerInfo") != null) {
                response.addStringValue("CustomerExtId", structSavedInvoice
                        .getFieldStructValue("WriteCustomerInfo").getFieldStringValue("CustomerExtId"));
            }
            // Rate log entries are saved against the new invoice id when present.
            if (receipt.hasField("ReceiptRateLogEntries")) {
                UdrTable tablekurs = receipt.getFieldTableValue("ReceiptRateLogEntries");
                TPcmDbParagon.zapiszDokKurs(res, locLog, tablekurs, res2);
            }

            ustawFlageWZapisie(res, res2, false);
            // Zatwierdź transakcję
            locDb.commitTransaction(res);

        } catch (ESqlDbException e) {
            // Wycofaj transakcję 
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu faktury do paragonu");
            // Przekaż wyjątek dalej
            throw e;
        } catch (UdrException e) {
            // Wycofaj transakcję 
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu faktury do paragonu");
            // Przekaż wyjątek dalej
            throw new ESqlDbException(e.getMessage(), e);
        } catch (Throwable e) {
            // Wycofaj transakcję 
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu faktury do paragonu");
            // Przekaż wyjątek dalej
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // zwolnij zZasoby
            res.release();
        }

        return response;
    }

    public void sendReceiptBill(UdrStruct format) throws ESqlDbException {
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            sendReceiptBillPremium(format);
        } else {
            sendReceiptBillOnline(format);
        }
    }

    /// <summary>
    /// Premium write
    /// </summary>
    private void sendReceiptBillPremium(UdrStruct format) throws ESqlDbException {
        // The collector receives the bill struct unchanged.
        getCollectorDocs().billSend(format);
    }

    private void sendReceiptBillOnline(UdrStruct format) throws ESqlDbException {
        ISqlDbResource res = locDb.getResource();
        UdrStruct receipt;
        Pcm72Dok dok;
        UdrStruct kasa;

        Integer kasaId;
        int pcmUzId;
        int paramSeconds;
        int magId;
        int kasaNumber;

        UdrTable tablecurr;
        UdrTable tablePay;

        // searchForDoc runs before the transaction. Its IsDokUpdate decides below whether a link
        // is written and the shift state updated.
        receipt = searchForDoc(format, res);
        try {
            // Rozpocznij transakcję 
            locDb.startTransaction(res);
        } catch (ESqlDbException e) {
            res.release();
            // Przekaż wyjątek dalej
            throw e;
        }

        try {
            Integer posId = receipt.getFieldIntegerValue("PosId");

            // keym maps the operator; kasaid, magid and numer come from the POS record.
            pcmUzId = keym.getPcmUzId(receipt.getFieldStringValue("OperatorExtId"));
            kasa = locListaKas.get(posId);
            if (kasa == null) {
                throw getKasaSqlDbException();
            }

            kasaId = kasa.getFieldIntegerValue("kasaid");
            magId = kasa.getFieldIntegerValue("magid");

            kasaNumber = kasa.getFieldIntegerValue("numer");

            tablecurr = receipt.getFieldTableValue("CurrencyInfo");
            tablePay = receipt.getFieldTableValue("BillInfo");
            // Uzupełnij strukturę z formami płatności na podstawie waluty 
            ArrayList<TBasicUdrStruct> paymentParams = new ArrayList<>();
            // Sums payment amounts by form type into the Kwota fields and collects one currency
            // row for each non-default currency into paymentParams.
            TBasicUdrStruct structPaymentForm = fillPaymentFormForBill(tablecurr, paymentParams);

            // Utwórz nagłówek dokumentu
            dok = new Pcm72Dok(locDb.getLastAddedIdSql());

            // Uzupełnij sumy wpłat dla pozostałych form płatności
            dok.setKwota4(structPaymentForm.getFieldBigDecimalValue("Kwota4"));
            // Each Kwota setter takes the amount fillPaymentFormForBill summed for that slot.
            dok.setKwota5(structPaymentForm.getFieldBigDecimalValue("Kwota5"));
            dok.setKwota6(structPaymentForm.getFieldBigDecimalValue("Kwota6"));
            dok.setKwota7(structPaymentForm.getFieldBigDecimalValue("Kwota7"));
            dok.setKwota8(structPaymentForm.getFieldBigDecimalValue("Kwota8"));
            dok.setKwota9(structPaymentForm.getFieldBigDecimalValue("Kwota9"));
            dok.setKwota10(structPaymentForm.getFieldBigDecimalValue("Kwota10"));
            dok.setKwota11(structPaymentForm.getFieldBigDecimalValue("Kwota11"));
            dok.setKwota12(structPaymentForm.getFieldBigDecimalValue("Kwota12"));

            // Uzupełnij paramy wedle wysłanej listy kurs waluta
            TBaseUdrTable pcmCurr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // The currency rows are copied into a table for aktualizacjaKasyWaluty.
            Iterator it = paymentParams.iterator();
            while (it.hasNext()) {
                pcmCurr.addElement((TBasicUdrStruct) it.next());
            }

            IDateTime when = TDateTimeFactory.createDateTime(receipt.getFieldDateValue("datetime"));
            // Seconds of the day: 14:35:20 gives 14 * 3600 + 35 * 60 + 20 = 52520, stored in both
            // Param3 and Param6.
            paramSeconds = new Integer(when.getHour() * 3600 + when.getMinute() * 60 + when.getSecond());

            boolean update = receipt.getFieldBooleanValue("IsDokUpdate");

            // A resend keeps the stored Dokid, so write updates that document instead of adding
            // one.
            if (update) {
                dok.setDokid(receipt.getFieldIntegerValue("Dokid"));
            }
            dok.setAllDate(when);
            dok.setNrDok(receipt.getFieldStringValue("docNumber"));
            dok.setMagid(magId);
            dok.setUzid(pcmUzId);
            dok.setRazem(receipt.getFieldBigDecimalValue("totalToPay"));

            dok.setParam3(paramSeconds);
            dok.setParam6(paramSeconds);
            // Document type 99, with totalToPay as Razem.
            dok.setTypDok(99);
            dok.write(locGetFromDbNextInDay, res, false, locLog);

            UdrStruct pcmStruct = dok.toUdr(true);
            TBasicUdrStruct struct = new TBasicUdrStruct();
            struct.addBigDecimalValue("TotalBill", receipt.getFieldBigDecimalValue("TotalBill"));
            struct.addIntegerValue("TotalBillCount", receipt.getFieldIntegerValue("TotalBillCount"));

            // TotalBill and TotalBillCount from the POS are merged into the written document's
            // struct for the payment and shift updates.
            UdrStruct udrCombined = UdrFactory.combineUdrStruct(pcmStruct, struct);

            // Zapisz płatności za rachunki
            TPcmDbParagon.zapiszPlatnosciZaRachunki(udrCombined,
                    tablePay, when, kasaNumber, res, getAspects(kasaId, kasa), update, TNumbersFactory.ZERO);

            // Modyfikuj aktuszy kasy
            if ((supportShiftState) && (update == false)) {
                try {
                    // Informacja o aktualizacji kwot podstawowych
                    locStanKasy.aktualizacjaKasy(TPosPremiumPcm72ShiftState.Pcm72ShiftStateType.values()[receipt.getFieldIntegerValue("type") - 1], pcmUzId, kasaId, udrCombined, new TParamToOpenShiftProvider(kasaId, magId, kasaNumber), res, locLog);
                    // Przekaz info o walutach wechodzących
                    locStanKasy.aktualizacjaKasyWaluty(pcmUzId, kasaId, pcmCurr, res, locLog);

                } catch (EInvalidDateTimeException e) {
                    throw new UdrException(e.getMessage(), e);
                }
            }

            // Only new documents get an RT link; a resend already has one.
            if (!update) {
                // Zapisz powiązanie dokumentu z paragonem
                writeIdLink(LinkTypeDbToDb.Receipt, dok.getDokid(),
                        receipt.getFieldIntegerValue("Posid"),
                        receipt.getFieldIntegerValue("SystemNumber"), when, res);
            }
            ustawFlageWZapisie(res, dok.getDokid(), false);
            // Zatwierdź transakcję
            locDb.commitTransaction(res);
        } catch (ESqlDbException e) {
            // Wycofaj transakcję 
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu płatności za rachunki");
            // Przekaż wyjątek dalej
            throw e;
        } catch (UdrException e) {
            // Wycofaj transakcję
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu płatności za rachunki");
            // Przekaż wyjątek dalej
            throw new ESqlDbException(e.getMessage(), e);
        } catch (Throwable e) {
            // Wycofaj transakcję 
            locDb.rollbackTransaction(res);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu płatności za rachunki");
            // Przekaż wyjątek dalej
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // zwolnij zasoby             
            res.release();
        }
    }
    
    /**
     * Pairs the document aspects with the refund struct for the collector's receiptRefundSend.
     */
    private class TRefundDesc implements ICollectorPcmPremiumDataExchange.IReceiptRefundDesc {
        private PcmRetailDocAspectsImpl locAsp = null;
        private UdrStruct locUdr = null;
        TRefundDesc(PcmRetailDocAspectsImpl aasp, UdrStruct audr) {
            locAsp = aasp;
            locUdr = audr;
        }
        @Override
        public PcmRetailDocAspectsImpl getAspects() {
            return locAsp;
        }
        @Override
        public UdrStruct getUdr() {
            return locUdr;
        }
    }
    
    /**
     * Metoda: SendReceiptRefund
     * Opis: Zapisuje dokument zwrotu.
     */
    public UdrStruct sendReceiptRefund(UdrStruct ziValStruct) throws ESqlDbException {
        UdrStruct zoVal = new TBasicUdrStruct();
        // Non-Online modes write a refund directly with getPremiumKasaInfo only when
        // posPremiumRefundIndependent is set. Otherwise the collector receives it and an empty
        // struct is returned.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            if (posPremiumRefundIndependent) zoVal = sendReceiptRefundOnline(ziValStruct, getPremiumKasaInfo());
            else sendReceiptRefundPremium(ziValStruct);
        } else zoVal = sendReceiptRefundOnline(ziValStruct, null);
        return zoVal;
    }

    /**
     * Metoda: SendReceiptRefundInvoice
     * Opis: Wystawia fakture korygujaca.
     */
    public UdrStruct sendReceiptRefundInvoice(UdrStruct ziValStruct) throws ESqlDbException {
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            // Non-Online modes write a refund invoice only when posPremiumInvoiceIndependent is
            // set; otherwise they return an empty struct without writing.
            if (posPremiumInvoiceIndependent) return sendReceiptRefundInvoiceOnline(ziValStruct, getPremiumKasaInfo());
            return new TBasicUdrStruct();
        }
        return sendReceiptRefundInvoiceOnline(ziValStruct, null);
    }
    
    private UdrStruct sendReceiptRefundInvoiceOnline(UdrStruct ziValStruct, UdrStruct foKasaInfo) throws ESqlDbException {
        List<Integer> refundsList = new ArrayList<>(), invoices = new ArrayList<>();
        UdrStruct ziDokUDR = null;
        UdrTable wiZwrotyOrInvoicesTab = null;
        UdrTable wiRelatedInvoicesTab = null;

        ISqlDbResource resource = locDb.getResource();
        ziDokUDR = searchForDoc(ziValStruct, resource);
        // RelatedRefunds are matched with an exact time, and RelatedInvoices with the weak time
        // comparison in getRelatedDocs.
        wiZwrotyOrInvoicesTab = UdrGetter.getFieldAsTab(ziDokUDR, "RelatedRefunds");
        wiRelatedInvoicesTab = UdrGetter.getFieldAsTab(ziDokUDR, "RelatedInvoices");
        try {
            refundsList = getRelatedDocs(wiZwrotyOrInvoicesTab, false, resource);
            invoices = getRelatedDocs(wiRelatedInvoicesTab, true, resource);
        } catch (ESqlDbException ex) {
            resource.release();
            throw ex;
        }
        // Both lists must be non-empty. Otherwise the reason is logged, the resource released and
        // an empty struct returned, with no transaction started.
        if (refundsList.size() == 0) {
            locLog.logEvent(Level.SEVERE, "Nie można zapisać dokumentu faktury korygującej, brak powiązania z zwrotem do paragonu.");
            resource.release();
            return new TBasicUdrStruct();
        } else {
            if (invoices.size() == 0) {
                locLog.logEvent(Level.SEVERE, "Nie można zapisać dokumentu faktury korygującej, brak powiązania z fakturą klienta.");
                resource.release();
                return new TBasicUdrStruct();
            }
        }
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException ex) {
            resource.release();
            throw ex;
        }
        try {
            IDateTime invoiceFiDT = UdrGetter.getFieldAsDateTime(ziDokUDR, "DateTime");
            Integer kasaId = ziDokUDR.getFieldIntegerValue("PosId");
            UdrStruct dpInfo = null;
            Integer kasaIdwIdx = null;
            if (foKasaInfo == null) {
                dpInfo = locListaKas.get(kasaId);
                if (dpInfo == null) throw getKasaSqlDbException();
                kasaIdwIdx = dpInfo.getFieldIntegerValue("kasaid");
            } else {
                dpInfo = foKasaInfo;
                kasaIdwIdx = foKasaInfo.getFieldIntegerValue("kasaid");
            }
            // Only the first refund and the first invoice found are used, whatever the lists hold.
            int dokId = TPcmDbParagon.zapiszFaktureKorygujaca(ziDokUDR, refundsList.get(0), invoices.get(0), getAspects(kasaIdwIdx, dpInfo), false, resource);
            writeIdLink(LinkTypeDbToDb.Receipt, dokId, kasaId, ziDokUDR.getFieldIntegerValue("SystemNumber"), invoiceFiDT, resource);
            ustawFlageWZapisie(resource, dokId, false);
            locDb.commitTransaction(resource);
            // An empty struct is returned even after a successful write.
            return new TBasicUdrStruct();
        } catch (ESqlDbException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu faktury do paragonu");
            throw ex;
        } catch (UdrException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu faktury do paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu faktury do paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            resource.release();
        }
    }

    private void sendReceiptRefundPremium(UdrStruct ziValStruct) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();
        try {
            // The search only adds DokId and IsDokUpdate to the struct for the collector; nothing
            // is written to the database here.
            UdrStruct ziDokUDR = searchForDoc(ziValStruct, resource);

            Integer vKasaId = ziDokUDR.getFieldIntegerValue("PosId");

            UdrStruct dpInfo = null;
            Integer kasaIdwIdx = null;
            dpInfo = locListaKas.get(vKasaId);
            if (dpInfo == null) {
                throw getKasaSqlDbException();
            }
            kasaIdwIdx = dpInfo.getFieldIntegerValue("kasaid");

            // Aspects built from the POS record travel with the refund, so the collector writes it
            // for the right POS.
            PcmRetailDocAspectsImpl aspects = getAspects(kasaIdwIdx, dpInfo);
            getCollectorDocs().receiptRefundSend(new TRefundDesc(aspects, ziDokUDR));
            return;
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            resource.release();
        }
    }

    private UdrStruct sendReceiptRefundOnline(UdrStruct ziValStruct, UdrStruct foKasaInfo) throws ESqlDbException {
        UdrStruct ziDokUDR = null;

        ISqlDbResource resource = locDb.getResource();
        ziDokUDR = searchForDoc(ziValStruct, resource);
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException ex) {
            resource.release();
            throw ex;
        }
        try{
            TBasicUdrStruct zoudrStruct = new TBasicUdrStruct();
            Integer kasaid = ziDokUDR.getFieldIntegerValue("PosId"); // uniqueid kasy pcm192
            UdrStruct dpInfo = null;
            Integer kasaIdwIdx = null;
            if (foKasaInfo == null) {
                dpInfo = locListaKas.get(kasaid);
                if (dpInfo == null) throw getKasaSqlDbException();
                kasaIdwIdx = dpInfo.getFieldIntegerValue("kasaid");
            } else {
                dpInfo = foKasaInfo;
                kasaIdwIdx = foKasaInfo.getFieldIntegerValue("kasaid");
            }
            IDateTime processDateTime = TDateTimeFactory.createDateTime(ziDokUDR.getFieldDateValue("datetime"));
            // Receipts named in RelatedReceipts become the list of originals for the refund.
            List<Integer> relatedDokIdList = getRelatedReceipts(ziDokUDR, resource);
            String sequenceGeneratorName = locDb.getLastAddedIdSql();
            UdrStruct vDokument = TPcmDbParagon.zapiszZwrotDoParagonu(resource, ziDokUDR, relatedDokIdList, getAspects(kasaIdwIdx, dpInfo), null, locDb.isObslugaPartii(), false, false, true);
            int dokId = vDokument.getFieldIntegerValue("dokid");
            // ExtDokId and the stored positions in DocItems are returned to the POS.
            zoudrStruct.addStringValue("ExtDokId", Integer.toString(dokId));
            zoudrStruct.addTableValue("DocItems", vDokument.getFieldTableValue("PozDokTab"));
            // Only for a new refund: with writeToParagon set it is also written with type code 11
            // to TLibParagon, and loyalty points are then written with that id, or with -1 when it
            // was not written.
            if (! ziDokUDR.getFieldBooleanValue("IsDokUpdate")) {
                int kodTypuDokumentu = 11; // zwrot
                int dokParagonId = -1; // -1 Nie był zapisany
                if (writeToParagon) dokParagonId = TLibParagon.writeDocument(ziDokUDR, kasaIdwIdx, kodTypuDokumentu, dokId, resource, sequenceGeneratorName);
                writePointsLoyaltySystem(dokId, dokParagonId, ziDokUDR, resource);
            }
            writeIdLink(LinkTypeDbToDb.Receipt, dokId, kasaid, ziDokUDR.getFieldIntegerValue("SystemNumber"), processDateTime, resource);
            // Rate log entries are stored against the refund id.
            if (ziDokUDR.hasField("ReceiptRateLogEntries")) {
                UdrTable rateLogEntries = ziDokUDR.getFieldTableValue("ReceiptRateLogEntries");
                TPcmDbParagon.zapiszDokKurs(resource, this.locLog, rateLogEntries, dokId);
            }
            ustawFlageWZapisie(resource, dokId, false);
            locDb.commitTransaction(resource);
            return zoudrStruct;
        } catch (ESqlDbException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu zwrotu do paragonu");
            throw ex;
        } catch (UdrException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu zwrotu do paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu zwrotu do paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            resource.release();
        }
    }
    
    /**
     * Metoda: sendReceipt
     * Opis: Zapisuje paragon lub inny dokument kasowy.
     */
    public UdrStruct sendReceipt(UdrStruct ziValStruct) throws ESqlDbException {
        UdrStruct zoVal = new TBasicUdrStruct();
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {          
            // Non-Online modes send both the receipt and its pay-in/payout part to the collector.
            // With posPremiumRefundIndependent they also write a refund payout directly when the
            // struct has Type 4 and LinkType 3.
            sendReceiptPremium(ziValStruct);
            if (posPremiumRefundIndependent && isPayoutForRefund(ziValStruct)) premiumWritePayoutForRefund(ziValStruct, getPremiumKasaInfo());
        } else zoVal = sendReceiptOnline(ziValStruct);
        return zoVal;     
    }

    private void sendReceiptPremium(UdrStruct ziValStruct) throws ESqlDbException {
        getCollectorDocs().receiptSend(ziValStruct);
        getCollectorDocs().payInOutSend(ziValStruct);
    }
    
    private UdrStruct sendReceiptOnline(UdrStruct ziValStruct) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();

        UdrStruct ziDokUDR = searchForDoc(ziValStruct, resource);
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException ex) {
            resource.release();
            throw ex;
        }
        try{
            TBasicUdrStruct zoudrStruct = new TBasicUdrStruct();
            Integer vKasaId = ziDokUDR.getFieldIntegerValue("PosId"); // uniqueid kasy pcm192
            UdrStruct dpInfo = null;
            // The operator id is mapped once and used by payments and shifts; the POS record must
            // exist in locListaKas.
            int vEmpId = keym.getPcmUzId(ziDokUDR.getFieldStringValue("OperatorExtId"));
            int printRelatedFiscalReport =1;
            int receiptCashPeriod =1;
            dpInfo = locListaKas.get(vKasaId);
            if (dpInfo == null) {
                throw getKasaSqlDbException();
            }
            Integer kasaIdwIdx = dpInfo.getFieldIntegerValue("kasaid");

            int magId = (int) dpInfo.getFieldIntegerValue("magid");
            int numerkasy = (int) dpInfo.getFieldIntegerValue("numer");
            IDateTime processDateTime = TDateTimeFactory.createDateTime(ziDokUDR.getFieldDateValue("DateTime"));
            int type = ziDokUDR.getFieldIntegerValue("Type");
            // One provider with the POS kasaid, magid and number serves every shift-opening step
            // below.
            TParamToOpenShiftProvider otwarcieKonfig = new TParamToOpenShiftProvider(kasaIdwIdx,magId,numerkasy);
           
            // Type decides the write. 1, 2, 17 and 18 are receipts stored as types 21, 59, 55 and
            // 77; 3, 21, 23 and 25 are payments with deleted true; 4, 22, 24, 26 and 27 payments
            // with deleted false; 5 starts and 6 stops a shift. Any other Type writes nothing and
            // commits an empty transaction.
            switch(type) {
                case 1:
                    // The fifth argument of writeReceipt receives the POS kasaid, which
                    // writeReceipt uses for the aspects, TLibParagon and the shift state.
                    zoudrStruct = writeReceipt(locStanKasy, resource, ziDokUDR, 21, kasaIdwIdx, dpInfo, otwarcieKonfig);
                    break;
                case 2:
                    zoudrStruct = writeReceipt(locStanKasy, resource, ziDokUDR, 59, kasaIdwIdx, dpInfo, otwarcieKonfig);
                    break;
                case 3:
                    UdrStruct dp = writePayment(locStanKasy,resource, ziDokUDR, true, kasaIdwIdx, vEmpId, dpInfo, otwarcieKonfig);
                    // The payment's DokId is returned as ExtDokId together with an empty DocItems
                    // table.
                    zoudrStruct.addStringValue("ExtDokId", dp.getFieldIntegerValue("DokId").toString());
                    zoudrStruct.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    break;
                case 4:
                    dp = writePayment(locStanKasy,resource, ziDokUDR, false, kasaIdwIdx, vEmpId, dpInfo, otwarcieKonfig);
                    zoudrStruct.addStringValue("ExtDokId", dp.getFieldIntegerValue("DokId").toString());
                    zoudrStruct.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    break;
                case 5:
                {
                    // A shift is started only when shift state is supported and the document is
                    // new. ExtDokId is added only when startCashierShift returns a non-null DokId.
                    if (supportShiftState && ! ziDokUDR.getFieldBooleanValue("IsDokUpdate")) {
                        UdrStruct zoUdr = startCashierShift(ziDokUDR, vEmpId, dpInfo,otwarcieKonfig, processDateTime, locStanKasy,locGetFromDbNextInDay, locDb.getLastAddedIdSql() ,resource);
                        if (zoUdr.hasField("DokId") && zoUdr.getFieldObjectValue("DokId") != null) zoudrStruct.addStringValue("ExtDokId", zoUdr.getFieldIntegerValue("DokId").toString());
                        zoudrStruct.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    }
                }
                break;
                case 6:
                {
                    // Stopping needs shift state support, a new document and a shift type other
                    // than service. It never produces ExtDokId, so no flag is written for it.
                    if (supportShiftState && ! ziDokUDR.getFieldBooleanValue("IsDokUpdate") && ! this.isCashierShiftServiceType(ziDokUDR)) {
                        stopCashierShift(ziDokUDR, vEmpId, dpInfo,otwarcieKonfig, processDateTime, locStanKasy,locGetFromDbNextInDay, locDb.getLastAddedIdSql(), resource, locZostawDokWedrujacy);   
                    }
                }
                break;
                case 17:
                    zoudrStruct = writeReceipt(locStanKasy, resource, ziDokUDR, 55, kasaIdwIdx, dpInfo, otwarcieKonfig);
                    break;
                case 18:
                    zoudrStruct = writeReceipt(locStanKasy, resource, ziDokUDR, 77, kasaIdwIdx, dpInfo, otwarcieKonfig);
                    break;
                case 21:
                case 23:
                case 25:
                    UdrStruct dpTips = writePayment(locStanKasy,resource, ziDokUDR, true, kasaIdwIdx, vEmpId, dpInfo, otwarcieKonfig);
                    zoudrStruct.addStringValue("ExtDokId", dpTips.getFieldIntegerValue("DokId").toString());
                    zoudrStruct.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    break;
                case 22:
                case 24:
                case 26:
                case 27:
                    dp = writePayment(locStanKasy,resource, ziDokUDR, false, kasaIdwIdx, vEmpId, dpInfo, otwarcieKonfig);
                    zoudrStruct.addStringValue("ExtDokId", dp.getFieldIntegerValue("DokId").toString());
                    zoudrStruct.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    break;
            }
            // The flag goes on the document whose id was returned; ExtDokId is always a number
            // built from a DokId.
            if (zoudrStruct.hasField("ExtDokId")) ustawFlageWZapisie(resource, Integer.parseInt(zoudrStruct.getFieldStringValue("ExtDokId")), false);
            locDb.commitTransaction(resource);
            return zoudrStruct;
        } catch (ESqlDbException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw ex;
        } catch (UdrException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (EInvalidDateTimeException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            resource.release();
        }
    }
    
    /**
     * Metoda: sendServiceReceiptWithSearch
     * Opis: Wyszukuje dokument i zapisuje go jako paragon w trybie serwisowym.
     */
    public void sendServiceReceiptWithSearch(UdrStruct ziDocUdr) throws ESqlDbException {
        // Only Online mode writes; other modes return at once. The enriched struct is searched
        // again inside sendServiceReceipt, so both lookups use the same fields.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) return;
        ISqlDbResource resource = locDb.getResource();
        UdrStruct ziDauctUpdate = searchForDoc(ziDocUdr, resource);
        // The resource is released before sendServiceReceipt takes its own.
        resource.release();
        sendServiceReceipt(ziDauctUpdate);
    }

    public void sendServiceReceipt(UdrStruct ziValStruct) throws ESqlDbException {
        // Non-Online modes do nothing.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) return;
        ISqlDbResource resource = locDb.getResource();
        UdrStruct ziDokUDR = searchForDoc(ziValStruct, resource);
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException ex) {
            resource.release();
            throw ex;
        }
        try{
            Integer vKasaId = ziDokUDR.getFieldIntegerValue("PosId"); // uniqueid kasy pcm192
            UdrStruct dpInfo = null;
            dpInfo = locListaKas.get(vKasaId);
            if (dpInfo == null) {
                throw getKasaSqlDbException();
            }
            Integer kasaIdwIdx = dpInfo.getFieldIntegerValue("kasaid");
            IDateTime processDateTime = TDateTimeFactory.createDateTime(ziDokUDR.getFieldDateValue("DateTime"));
            PcmRetailDocAspectsImpl aspects = getAspects(kasaIdwIdx, dpInfo);
            // Aspects are built as for a normal receipt, then generateNextInDay is turned off for
            // this save only.
            aspects.setGenerateNextInDay(false);
            // Stored as document type 21, followed by the RT link and the flag.
            UdrStruct dokument = TPcmDbParagon.zapiszParagon(resource, ziDokUDR, 21, aspects, locDb.isObslugaPartii(), null, false);
            writeIdLink(LinkTypeDbToDb.Receipt, (int) dokument.getFieldIntegerValue("dokid"), vKasaId, ziDokUDR.getFieldIntegerValue("SystemNumber"), processDateTime, resource);
            ustawFlageWZapisie(resource, (int)dokument.getFieldIntegerValue("dokid"), false);
            locDb.commitTransaction(resource);
        } catch (UdrException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie można zapisać paragonu w trybie serwisowym");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu w trybie serwisowym");
            throw ex;
        } catch (Throwable ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu w trybie serwisowym");
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (resource != null) resource.release();
        }
    }

	/**
	 * Selects which amount writeWplatyWyplatyToDokWaluta sums: PaymentIn, PaymentOut,
	 * PaymentOutToBank, PaymentOutOnRefund or PaymentInOnOpen.
	 */
	private static enum TypKwotyWplatyWyplaty {
		typKwotyWplata, typKwotyWyplata, typKwotyWyplataDoBanku, typKwotyWyplataZwroty, typKwotyOtwarcie
	}

	/**
	 * Writes one cashier clearing as eight linked documents of types 56, 57, 58, 94, 95, 96, 98
	 * and 97, all sharing one number, or rewrites them when searchForShiftClearing finds all
	 * eight. Payment amounts are summed by form type and currency, and the ids return to the POS
	 * as cashierClearingExtId.
	 */
	public TBasicUdrStruct sendShiftClearingDoc(UdrStruct fSHC) throws ESqlDbException {
		// The printer number must be defined; it becomes the POS number in every link of the
		// clearing.
		if (locPrinterNumber == -1) {
			throw new ESqlDbException("Numer drukarki nie został zdefiniowany");
		}
		ISqlDbResource locConn = locDb.getResource();
		try {
			UdrStruct paragonStart = null;
			int shiftId = -1;
			// ShiftExtId is optional. A non-empty value must be numeric and makes the shift state
			// mark that shift as cleared at the end.
			if (fSHC.hasField("ShiftExtId")) {
				String shiftExt = fSHC.getFieldStringValue("ShiftExtId");
				if (shiftExt.length() > 0) {
					shiftId = Integer.parseInt(shiftExt);
				}
			}
			// The identifier holds two ints: index 0 is the POS id and index 1 the system number
			// of the opening pay-in, which is then found by its RT link.
			if (!fSHC.getFieldIdentifierValue("PaymentOnOpenId").isNull()) {
				UdrIdentifier paidOpen = fSHC.getFieldIdentifierValue("PaymentOnOpenId");
				int open_paidID = idFactory.getIntTabFromId(paidOpen)[0];
				int open_number = idFactory.getIntTabFromId(paidOpen)[1];
				Date open_time = fSHC.getFieldDateValue("PaymentOnOpenTime");
				TBasicUdrStruct openXMLStruct = new TBasicUdrStruct();
				openXMLStruct.addIntegerValue("SystemNumber", open_number);
				openXMLStruct.addIntegerValue("PosId", open_paidID);
				openXMLStruct.addDateValue("DateTime", open_time);
				paragonStart = searchForDoc(openXMLStruct, LinkTypeDbToDb.Receipt, locConn);
			}
			boolean newDok = true;
			// Each document object uses the same last-added-id SQL so its write can read back the
			// new id.
			Pcm72Dok dokStart = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokEnd = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokObrot = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokOdbiory = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokWplaty = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokWyplaty = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokZwroty = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokBank = new Pcm72Dok(locDb.getLastAddedIdSql());
			PcmPartClearing partClearInfo = null;
			// Exactly eight ids mean an earlier clearing exists; any other size leads to writing
			// new documents.
			List<Integer> lista = searchForShiftClearing(fSHC, locConn);
			if (lista.size() == 8) {
				// sprawdzenie czy poprawnie zapisane sa id dokumentow
				dokStart.fill(lista.get(0), locConn, false);
				if (dokStart.getTypDok() != 56)
					throw new ESqlDbException("Externalid != tdZmianaKasjeraPoczatek" + " [" + lista.get(0) + "]");
				dokEnd.fill(lista.get(1), locConn, false);
				if (dokEnd.getTypDok() != 57)
					throw new ESqlDbException("Externalid != tdZmianaKasjeraKoniec" + " [" + lista.get(1) + "]");
				dokObrot.fill(lista.get(2), locConn, false);
				if (dokObrot.getTypDok() != 58)
					throw new ESqlDbException("Externalid != tdZmianaKasjeraObrot" + " [" + lista.get(2) + "]");

				// The five later ids are optional. 0 means the earlier clearing had no such
				// document, and a present one must have type 94 to 98 in this order.
				if (lista.get(3) > 0) {
					dokOdbiory.fill(lista.get(3), locConn, false);
					if (dokOdbiory.getTypDok() != 94)
						throw new ESqlDbException("Externalid != tdZmianaKasjeraPoczatekOdbiory" + " [" + lista.get(3) + "]");
				}
				if (lista.get(4) > 0) {
					dokWplaty.fill(lista.get(4), locConn, false);
					if (dokWplaty.getTypDok() != 95)
						throw new ESqlDbException("Externalid != tdZmianaKasjeraPoczatekWplaty" + " [" + lista.get(4) + "]");
				}
				if (lista.get(5) > 0) {
					dokWyplaty.fill(lista.get(5), locConn, false);
					if (dokWyplaty.getTypDok() != 96)
						throw new ESqlDbException("Externalid != tdZmianaKasjeraPoczatekWyplaty" + " [" + lista.get(5) + "]");
				}
				if (lista.get(6) > 0) {
					dokZwroty.fill(lista.get(6), locConn, false);
					if (dokZwroty.getTypDok() != 97)
						throw new ESqlDbException("Externalid != tdZmianaKasjeraPoczatekWyplatyZwroty" + " [" + lista.get(6) + "]");
				}
				if (lista.get(7) > 0) {
					dokBank.fill(lista.get(7), locConn, false);
					if (dokBank.getTypDok() != 98)
						throw new ESqlDbException("Externalid != tdZmianaKasjeraPoczatekWyplatyBank" + " [" + lista.get(7) + "]");
				}
				// update rozliczenias ... czyszcenie tekst_dok_poz powaizaines etc.
				locDb.startTransactionOrRelease(locConn);
				TPcmDbParagon.clearAroundDokTable(dokStart.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), true, false);
				TPcmDbParagon.clearAroundDokTable(dokEnd.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), true, false);
				TPcmDbParagon.clearAroundDokTable(dokObrot.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), true, false);

				TPcmZaleznosc.deleteZaleznosc(dokStart.getDokid(), locConn, false);
				TPcmZaleznosc.deleteZaleznosc(dokEnd.getDokid(), locConn, false);
				TPcmZaleznosc.deleteZaleznosc(dokObrot.getDokid(), locConn, false);
				if (dokOdbiory.getDokid() > 0) {
					TPcmDbParagon.clearAroundDokTable(dokOdbiory.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), true, false);
					TPcmZaleznosc.deleteZaleznosc(dokOdbiory.getDokid(), locConn, false);
				}
				if (dokWplaty.getDokid() > 0) {
					TPcmDbParagon.clearAroundDokTable(dokWplaty.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), true, false);
					TPcmZaleznosc.deleteZaleznosc(dokWplaty.getDokid(), locConn, false);
				}
				if (dokWyplaty.getDokid() > 0) {
					TPcmDbParagon.clearAroundDokTable(dokWyplaty.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), true, false);
					TPcmZaleznosc.deleteZaleznosc(dokWyplaty.getDokid(), locConn, false);
				}
				if (dokZwroty.getDokid() > 0) {
					TPcmDbParagon.clearAroundDokTable(dokZwroty.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), true, false);
					TPcmZaleznosc.deleteZaleznosc(dokZwroty.getDokid(), locConn, false);
				}
				if (dokBank.getDokid() > 0) {
					TPcmDbParagon.clearAroundDokTable(dokBank.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), true, false);
					TPcmZaleznosc.deleteZaleznosc(dokBank.getDokid(), locConn, false);
				}
				// With newDok false the filled objects keep their DokId, so their write updates
				// the stored rows.
				newDok = false;
			}
			// zapisanie rozliczen .. xmla do mojej obejkt xml w struktire
			TBasicUdrStruct xmlResp = new TBasicUdrStruct();

			// uzid is the operator and cashier_uzid the cashier; only dokStart is stored with the
			// operator.
			int uzid = keym.getPcmUzId(fSHC.getFieldStringValue("OperatorExtId"));
			int cashier_uzid = keym.getPcmUzId(fSHC.getFieldStringValue("CashierExtId"));
			// pozostale informacje ....
			int kasaid = locKasaId;
			int magid = locMagId;
			int forpc = locPrinterNumber;
			int ccsysid = fSHC.getFieldIntegerValue("CCSysId");
			// EURO currency id from the database, or -1 when the value does not parse.
			int euroid = TTools.parseInt(TPcmWaluta.readEUROid(locConn, false), -1);
			// For a new clearing the transaction starts here. Part clearing info is read only in
			// Online mode, so in other modes partClearInfo stays null.
			if (newDok) {
				if (this.dokumentWriteMode == Pcm72DataSourceDokWriteType.Online)
					partClearInfo = TPcmDbApi.readPartClearingInfo(cashier_uzid, euroid, locLog, locConn, false);
				locDb.startTransactionOrRelease(locConn);
			}
			IDateTime start = TDateTimeFactory.createDateTime(fSHC.getFieldDateValue("ShiftStart"));
			IDateTime finish = TDateTimeFactory.createDateTime(fSHC.getFieldDateValue("ShiftStop"));
			IDateTime creation = TDateTimeFactory.createDateTime((fSHC.getFieldDateValue("Creation")));
			IDateTime time;
			try {
				// time keeps only the date of the shift stop, for the document number.
				time = TDateTimeFactory.createDateTime(finish.getYear(), finish.getMonth(), finish.getDay());
			} catch (EInvalidDateTimeException e) {
				throw new UdrException(e.getMessage(), e);
			}
			String nrDok = null;
			// A new clearing takes one number from the type 56 counter and gives it to all eight
			// documents; a rewrite keeps the stored numbers.
			if (dokStart.getDokid() == 0) {
				nrDok = getNrDokUpdateCounter(locConn, 56, magid, time, forpc, ccsysid);
				dokStart.setNrDok(nrDok);
				dokEnd.setNrDok(nrDok);
				dokObrot.setNrDok(nrDok);
				dokOdbiory.setNrDok(nrDok);
				dokWplaty.setNrDok(nrDok);
				dokWyplaty.setNrDok(nrDok);
				dokBank.setNrDok(nrDok);
				dokZwroty.setNrDok(nrDok);
			}
			// Param6 of all eight documents comes from DeTools.getParam6 of the creation time.
			int dzienhydra = DeTools.getParam6(creation);
			// Minutes of the day of start and stop. A stop with seconds is rounded up, so 22:10:05
			// gives 1331 while 22:10:00 gives 1330.
			int param1 = start.getHour() * 60 + start.getMinute();
			int param2 = finish.getHour() * 60 + finish.getMinute();
			if (finish.getSecond() > 0) {
				param2 += 1;
			}
			UdrTable waluty = fSHC.getFieldTableValue("CurrencyInfo");
			INumber gotowka = TNumbersFactory.ZERO;
			INumber gotowkaU = TNumbersFactory.ZERO;
			INumber bony = TNumbersFactory.ZERO;
			INumber bonyU = TNumbersFactory.ZERO;
			INumber czeki = TNumbersFactory.ZERO;
			INumber czekiU = TNumbersFactory.ZERO;
			INumber karty = TNumbersFactory.ZERO;
			INumber kartyU = TNumbersFactory.ZERO;
			INumber przelewy = TNumbersFactory.ZERO;
			INumber przelewyU = TNumbersFactory.ZERO;
			INumber inne = TNumbersFactory.ZERO;
			INumber inneU = TNumbersFactory.ZERO;
			INumber bonPlus = TNumbersFactory.ZERO;
			INumber bonPlusU = TNumbersFactory.ZERO;
			INumber euro = TNumbersFactory.ZERO;
			INumber euroU = TNumbersFactory.ZERO;
			INumber domyslna = TNumbersFactory.ZERO;
			INumber domyslnaU = TNumbersFactory.ZERO;
			INumber openkasa = TNumbersFactory.ZERO;
			INumber openkasaU = TNumbersFactory.ZERO;
			INumber totalPayIn = TNumbersFactory.createNumber(fSHC.getFieldBigDecimalValue("TotalCashIn"));
			INumber totalPayOut = TNumbersFactory.ZERO;
			INumber payOut = TNumbersFactory.ZERO;
			INumber payOutReturnGetGotowka = TNumbersFactory.ZERO;
			INumber payOutReturnGetBony = TNumbersFactory.ZERO;
			INumber payOutReturnGetKarty = TNumbersFactory.ZERO;
			INumber payOutReturnGetInne = TNumbersFactory.ZERO;
			INumber payOutToBank = TNumbersFactory.ZERO;
			INumber payIn = TNumbersFactory.ZERO;
			INumber platnoscNaOtwarcie = TNumbersFactory.ZERO;
			INumber platnoscNaZamkniecie = TNumbersFactory.ZERO;
			int czekiLiczba = 0;
			int przelewyLiczba = 0;
			int inneLiczba = 0;
			int gotowkaLiczby = 0;
			LinkedList<String> tekstDok = new LinkedList<String>();
			LinkedList<String> tekstDokU = new LinkedList<String>();
			LinkedList<String> tekstDokS = new LinkedList<String>();
			ArrayList<String> tekstDokZwroty = new ArrayList<String>();
			// TotalBreakInSec is subtracted from the shift length in param1wartosc.
			int liczaPaHO = fSHC.getFieldIntegerValue("TotalBreakInSec");
			// Each currency's payment forms are summed into the totals below. Variables ending in
			// U hold the cashier-declared TotalCashier, the others Total.
			for (int i = 0; i < waluty.getCount(); i++) {
				UdrStruct waluta = (UdrStruct) waluty.getValue(i);
				boolean domyslnaPf = waluta.getFieldBooleanValue("IsDefault");
				INumber kurs = TNumbersFactory.createNumber(waluta.getFieldBigDecimalValue("Rate"));
				// itr po formachp
				UdrTable forms = waluta.getFieldTableValue("PaymentForms");
				int walID = keym.getPcmWalId(waluta.getFieldStringValue("CurrencyExtId"));
				for (int j = 0; j < forms.getCount(); j++) {
					UdrStruct platnosc = (UdrStruct) forms.getValue(j);
					String kod = platnosc.getFieldStringValue("name");
					int platid = keym.getPcmPlatId(platnosc.getFieldStringValue("paymentformextid"));
					int typ = platnosc.getFieldIntegerValue("type");
					INumber kursPlat = TNumbersFactory.createNumber(waluta.getFieldBigDecimalValue("Rate"));
					int iloscPlatnosci = 0;
					// Each optional count defaults to 0 when the field is absent or null.
					if (platnosc.hasField("Paymentcount") && platnosc.getFieldObjectValue("Paymentcount") != null) {
						iloscPlatnosci = platnosc.getFieldIntegerValue("Paymentcount");
					}
					int iloscWplat = 0;
					if (platnosc.hasField("PaymentInCount") && platnosc.getFieldObjectValue("PaymentInCount") != null) {
						iloscWplat = platnosc.getFieldIntegerValue("PaymentInCount");
					}
					int iloscWyplat = 0;
					if (platnosc.hasField("PaymentOutCount") && platnosc.getFieldObjectValue("PaymentOutCount") != null) {
						iloscWyplat = platnosc.getFieldIntegerValue("PaymentOutCount");
					}
					int iloscWyplatZwrotow = 0;
					if (platnosc.hasField("PaymentOutOnRefundCount") && platnosc.getFieldObjectValue("PaymentOutOnRefundCount") != null) {
						iloscWyplatZwrotow = platnosc.getFieldIntegerValue("PaymentOutOnRefundCount");
					}
					int iloscWyplatBankowyhc = 0;
					if (platnosc.hasField("PaymentOutToBankCount") && platnosc.getFieldObjectValue("PaymentOutToBankCount") != null) {
						iloscWyplatBankowyhc = platnosc.getFieldIntegerValue("PaymentOutToBankCount");
					}
					// Non-default currency: Total times Rate goes into domyslna, EURO amounts also
					// into euro, and payouts are converted with the rate and rounded to 2 places.
					// 10.00 paid out at rate 4.30 adds 43.00 to totalPayOut.
					if (domyslnaPf == false) {
						// waluty niedomyslne przeliczane kursem
						if (euroid == walID) {
							euro = euro.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total")));
							if (platnosc.hasField("TotalCashier"))
								euroU = euroU.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier")));
						}
						INumber bonPlusPlatnosciDomyslne = TNumbersFactory.ZERO;
						INumber bonPlusPlatnosciDomyslneU = TNumbersFactory.ZERO;
						bonPlusPlatnosciDomyslne = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total")).multiply(kurs);
						if (platnosc.hasField("TotalCashier"))
							bonPlusPlatnosciDomyslneU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier")).multiply(kurs);
						// zmiana na kursie waluty ....
						if (platnosc.hasField("Paymentout")) {
							totalPayOut = totalPayOut.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("paymentout")).multiply(kursPlat).round(2));
						}
						if (platnosc.hasField("PaymentOutToBank") && platnosc.getFieldObjectValue("PaymentOutToBank") != null) {
							totalPayOut = totalPayOut.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutToBank")).multiply(kursPlat).round(2));
						}
						if (platnosc.hasField("PaymentOutOnRefund") && platnosc.getFieldObjectValue("PaymentOutOnRefund") != null) {
							totalPayOut = totalPayOut.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnRefund")).multiply(kursPlat).round(2));
						}
						domyslna = domyslna.add(bonPlusPlatnosciDomyslne);
						domyslnaU = domyslnaU.add(bonPlusPlatnosciDomyslneU);
					}
					// Type 0 in the default currency feeds gotowka, payIn, the open and close
					// amounts and the default-currency payouts. Type 0 in any other currency only
					// adds its PaymentCount to gotowkaLiczby.
					if (typ == 0) {
						if (domyslnaPf) {
							gotowka = gotowka.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total")));
							if (platnosc.hasField("TotalCashier"))
								gotowkaU = gotowkaU.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier")));
							if (platnosc.hasField("PaymentIn"))
								payIn = payIn.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentIn")));
							if (platnosc.hasField("PaymentInOnOpen") && platnosc.getFieldObjectValue("PaymentInOnOpen") != null)
								platnoscNaOtwarcie = platnoscNaOtwarcie.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentInOnOpen")));
							if (platnosc.hasField("PaymentOutOnClose") && platnosc.getFieldObjectValue("PaymentOutOnClose") != null)
								platnoscNaZamkniecie = platnoscNaZamkniecie.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnClose")));
							if (platnosc.hasField("PaymentOut")) {
								totalPayOut = totalPayOut.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOut")));
								payOut = payOut.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOut")));
							}
							if (platnosc.hasField("PaymentOutToBank") && platnosc.getFieldObjectValue("PaymentOutToBank") != null) {
								totalPayOut = totalPayOut.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutToBank")));
								payOutToBank = payOutToBank.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutToBank")));
							}
							if (platnosc.hasField("PaymentOutOnRefund") && platnosc.getFieldObjectValue("PaymentOutOnRefund") != null) {
								INumber refund = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnRefund"));
								totalPayOut = totalPayOut.add(refund);
								payOutReturnGetGotowka = payOutReturnGetGotowka.add(refund);
							}
							// partie
							if (partClearInfo != null) {
								partClearInfo.getPaymentFormPartClearInfo(typ, String.valueOf(platid));
								partClearInfo.setCashExtId(String.valueOf(platid));
								partClearInfo.setDefaultCurrencyExtId(String.valueOf(walID));
							}
						} else {
							gotowkaLiczby = gotowkaLiczby + platnosc.getFieldIntegerValue("PaymentCount");
						}
					}
					// Types 1 and 2 both add into karty. Their refund payouts go into
					// payOutReturnGetKarty and a short text line for the refund document.
					if (typ == 1) {
						INumber suma = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
						INumber sumaU = TNumbersFactory.ZERO;
						INumber sumPCIEZ = pfPartClearInfo(partClearInfo, typ, String.valueOf(platid));
						karty = karty.add(suma);

						if (platnosc.hasField("TotalCashier")) {
							sumaU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier"));
							kartyU = kartyU.add(sumaU);
						}
						if (platnosc.hasField("PaymentOutOnRefund") && platnosc.getFieldObjectValue("PaymentOutOnRefund") != null) {
							INumber paymentOut = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnRefund"));
							// zwroty
							totalPayOut = totalPayOut.add(paymentOut);
							payOutReturnGetKarty = payOutReturnGetKarty.add(paymentOut);
							String text = createPFTekstDokShort(typ, platid, paymentOut, kod);
							tekstDokZwroty.add(text);
						}
						// The part clearing amount of the form is added only to the text line; the
						// totals get part clearing amounts after the loop.
						if (sumPCIEZ != null) {
							suma = suma.add(sumPCIEZ);
						}
						addTypePFtoTekstDok(tekstDok, tekstDokU, tekstDokS, typ, platid, suma, sumaU, kod, iloscPlatnosci, iloscWplat, iloscWyplat, iloscWyplatZwrotow, iloscWyplatBankowyhc);
					}
					if (typ == 2) {
						INumber suma = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
						INumber sumaU = TNumbersFactory.ZERO;
						INumber sumPCIEZ = pfPartClearInfo(partClearInfo, typ, String.valueOf(platid));
						karty = karty.add(suma);

						if (platnosc.hasField("TotalCashier")) {
							sumaU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier"));
							kartyU = kartyU.add(sumaU);
						}
						if (platnosc.hasField("PaymentOutOnRefund") && platnosc.getFieldObjectValue("PaymentOutOnRefund") != null) {
							INumber paymentOut = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnRefund"));
							// zwroty
							totalPayOut = totalPayOut.add(paymentOut);
							payOutReturnGetKarty = payOutReturnGetKarty.add(paymentOut);
							String text = createPFTekstDokShort(typ, platid, paymentOut, kod);
							tekstDokZwroty.add(text);
						}
						if (sumPCIEZ != null) {
							suma = suma.add(sumPCIEZ);
						}
						addTypePFtoTekstDok(tekstDok, tekstDokU, tekstDokS, typ, platid, suma, sumaU, kod, iloscPlatnosci, iloscWplat, iloscWyplat, iloscWyplatZwrotow, iloscWyplatBankowyhc);
					}
					// Type 3 has no refund payout branch, and its PaymentCount goes into
					// czekiLiczba for the summary text.
					if (typ == 3) {
						INumber suma = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
						INumber sumaU = TNumbersFactory.ZERO;
						INumber sumPCIEZ = pfPartClearInfo(partClearInfo, typ, String.valueOf(platid));
						czeki = czeki.add(suma);
						if (platnosc.hasField("TotalCashier")) {
							sumaU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier"));
							czekiU = czekiU.add(sumaU);
						}
						if (sumPCIEZ != null) {
							suma = suma.add(sumPCIEZ);
						}
						czekiLiczba += platnosc.getFieldIntegerValue("PaymentCount");
						addTypePFtoTekstDok(tekstDok, tekstDokU, tekstDokS, typ, platid, suma, sumaU, kod, iloscPlatnosci, iloscWplat, iloscWyplat, iloscWyplatZwrotow, iloscWyplatBankowyhc);
					}
					// Type 4 adds into bony, with its refund payouts into payOutReturnGetBony.
					if (typ == 4) {
						INumber suma = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
						INumber sumaU = TNumbersFactory.ZERO;
						INumber sumPCIEZ = pfPartClearInfo(partClearInfo, typ, String.valueOf(platid));
						bony = bony.add(suma);
						if (platnosc.hasField("TotalCashier")) {
							sumaU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier"));
							bonyU = bonyU.add(sumaU);
						}
						if (platnosc.hasField("PaymentOutOnRefund") && platnosc.getFieldObjectValue("PaymentOutOnRefund") != null) {
							INumber paymentOut = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnRefund"));
							// zwroty
							totalPayOut = totalPayOut.add(paymentOut);
							payOutReturnGetBony = payOutReturnGetBony.add(paymentOut);
							String text = createPFTekstDokShort(typ, platid, paymentOut, kod);
							tekstDokZwroty.add(text);
						}
						if (sumPCIEZ != null) {
							suma = suma.add(sumPCIEZ);
						}
						addTypePFtoTekstDok(tekstDok, tekstDokU, tekstDokS, typ, platid, suma, sumaU, kod, iloscPlatnosci, iloscWplat, iloscWyplat, iloscWyplatZwrotow, iloscWyplatBankowyhc);
					}
					// Type 5 adds into przelewy and counts its payments; it has no refund branch.
					if (typ == 5) {
						INumber suma = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
						INumber sumaU = TNumbersFactory.ZERO;
						INumber sumPCIEZ = pfPartClearInfo(partClearInfo, typ, String.valueOf(platid));
						przelewy = przelewy.add(suma);
						if (platnosc.hasField("TotalCashier")) {
							sumaU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier"));
							przelewyU = przelewyU.add(sumaU);
						}
						if (sumPCIEZ != null) {
							suma = suma.add(sumPCIEZ);
						}
						przelewyLiczba += platnosc.getFieldIntegerValue("PaymentCount");
						addTypePFtoTekstDok(tekstDok, tekstDokU, tekstDokS, typ, platid, suma, sumaU, kod, iloscPlatnosci, iloscWplat, iloscWyplat, iloscWyplatZwrotow, iloscWyplatBankowyhc);
					}
					// Type 6 adds into inne, with refund payouts and a payment count.
					if (typ == 6) {
						INumber suma = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
						INumber sumaU = TNumbersFactory.ZERO;
						INumber sumPCIEZ = pfPartClearInfo(partClearInfo, typ, String.valueOf(platid));
						inne = inne.add(suma);
						if (platnosc.hasField("TotalCashier")) {
							sumaU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier"));
							inneU = inneU.add(sumaU);
						}
						if (platnosc.hasField("PaymentOutOnRefund") && platnosc.getFieldObjectValue("PaymentOutOnRefund") != null) {
							INumber paymentOut = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnRefund"));
							// zwroty
							totalPayOut = totalPayOut.add(paymentOut);
							payOutReturnGetInne = payOutReturnGetInne.add(paymentOut);

							String text = createPFTekstDokShort(typ, platid, paymentOut, kod);
							tekstDokZwroty.add(text);
						}
						if (sumPCIEZ != null) {
							suma = suma.add(sumPCIEZ);
						}
						inneLiczba += platnosc.getFieldIntegerValue("PaymentCount");
						addTypePFtoTekstDok(tekstDok, tekstDokU, tekstDokS, typ, platid, suma, sumaU, kod, iloscPlatnosci, iloscWplat, iloscWyplat, iloscWyplatZwrotow, iloscWyplatBankowyhc);
					}
				}
			}
			// Part clearing totals are added per category after the loop. The cashier totals
			// ending in U are not changed by it.
			if (partClearInfo != null) {
				gotowka = gotowka.add(partClearInfo.getGotowka());
				bony = bony.add(partClearInfo.getBony());
				karty = karty.add(partClearInfo.getKarty());
				przelewy = przelewy.add(partClearInfo.getPrzelewy());
				czeki = czeki.add(partClearInfo.getCzeki());
				bonPlus = bonPlus.add(partClearInfo.getDodatkowe());
				inne = inne.add(partClearInfo.getInne());
				euro = euro.add(partClearInfo.getEuro());
				domyslna = domyslna.add(partClearInfo.getCurrDef());
			}
			// brutoU
			INumber bruto = openkasa.add(gotowka).add(karty).add(czeki).add(bony).add(przelewy).add(bonPlus).add(inne);
			INumber brutoU = openkasaU.add(gotowkaU).add(kartyU).add(czekiU).add(bonyU).add(przelewyU).add(bonPlusU).add(inneU);
			// Shift length in whole seconds from start to stop.
			int secTime = (int) ((finish.getTime().getTime() - start.getTime().getTime()) / 1000);
			String prac = "";
			// Four fields separated by ';': receipt count, 0, work seconds and break seconds. 120
			// receipts, a 28800-second shift and 1800 seconds of breaks give "120;0;27000;1800".
			String param1wartosc = "" + fSHC.getFieldIntegerValue("totalReceiptCount") + ";" + 0 + ";" + (secTime - liczaPaHO) + ";" + (liczaPaHO);
			// Eight counts in this order: totalReceiptCashCount, totalReceiptCouponCount,
			// czekiLiczba, totalReceiptCardCount, przelewyLiczba, 0, inneLiczba and gotowkaLiczby.
			String param2wartosc = "" + fSHC.getFieldIntegerValue("totalReceiptCashCount") + ";" + fSHC.getFieldIntegerValue("totalReceiptCouponCount") + ";" + czekiLiczba + ";"
					+ fSHC.getFieldIntegerValue("totalReceiptCardCount") + ";" + przelewyLiczba + ";" + "0" + ";" + inneLiczba + ";" + gotowkaLiczby;
			// extid
			String extid = "";
			// Fields common to all eight documents are set in one pass. The cashier is the user of
			// all of them until dokStart is switched to the operator below.
			for (Pcm72Dok dok : new Pcm72Dok[] { dokStart, dokEnd, dokObrot, dokOdbiory, dokWplaty, dokWyplaty, dokZwroty, dokBank }) {
				dok.setUzid(cashier_uzid);
				dok.setMagid(magid);
				dok.setData(start);
				dok.setDataDod(start);
				dok.setDataPom(finish);
				dok.setOpcja1(2);
				dok.setOpcja2(1);
				dok.setParam1(param1);
				dok.setParam2(param2);
				dok.setParam6(dzienhydra);
			}
			dokStart.setUzid(uzid);
			dokStart.setKwota1(platnoscNaOtwarcie);
			dokStart.setTypDok(56);
			// dokStart is written first, because its id anchors the extid offsets and every
			// dependency written after it.
			dokStart.write(locGetFromDbNextInDay, locConn, false, locLog);
			// extid starts with the absolute id of dokStart.
			extid += String.valueOf(dokStart.getDokid()) + ";";
			// tekst_dok_poz0
			writeToTextDokPF(dokStart.getDokid(), tekstDok, locConn);
			// kasapar
			writeIdLink(LinkTypeDbToDb.CashierClearing, dokStart.getDokid(), forpc, ccsysid, creation, locConn);
			// Opening amounts of the non-default currencies are stored for dokStart when they are
			// positive.
			writeWplatyWyplatyToDokWaluta(dokStart.getDokid(), TypKwotyWplatyWyplaty.typKwotyOtwarcie, waluty, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokStart.getDokid(), locConn, false);
			// wzajemne powiazanie z paragonem wplaty przy otwarciu
			if (paragonStart != null && paragonStart.hasField("DokId")) {
				writeTekstDok(locConn, dokStart.getDokid(), 104, paragonStart.getFieldIntegerValue("DokId").toString());
				writeTekstDok(locConn, paragonStart.getFieldIntegerValue("DokId"), 104, Integer.toString(dokStart.getDokid()));
			}
			dokEnd.setTypDok(57);
			// dokEnd holds the TotalCashier sums: gotowkaU in Kwota1, bonyU, czekiU, kartyU,
			// przelewyU, inneU, bonPlusU and euroU in Kwota2 to Kwota8, and domyslnaU in Kwota9,
			// with Razem rounded to 2 places.
			dokEnd.setKwota1(gotowkaU);
			dokEnd.setKwota2(bonyU);
			dokEnd.setKwota3(czekiU);
			dokEnd.setKwota4(kartyU);
			dokEnd.setKwota5(przelewyU);
			dokEnd.setKwota6(inneU);
			dokEnd.setKwota7(bonPlusU);
			dokEnd.setKwota8(euroU);
			dokEnd.setKwota9(domyslnaU);
			dokEnd.setRazem(brutoU.round(2));
			dokEnd.write(locGetFromDbNextInDay, locConn, false, locLog);
			// dokEnd and dokObrot are stored as offsets from dokStart. Ids 1000, 1001 and 1002
			// give extid "1000;1;2", and searchForShiftClearing adds the offsets back.
			extid += String.valueOf(dokEnd.getDokid() - dokStart.getDokid()) + ";";
			addCurrencyToDokWaluta(dokEnd.getDokid(), true, waluty, partClearInfo, locConn);
			TPcmZaleznosc.writeZaleznosc(dokEnd.getDokid(), dokStart.getDokid(), locConn, false);
			writeToTextDokPF(dokEnd.getDokid(), tekstDokU, locConn);
			writeIdLink(LinkTypeDbToDb.CashierClearingUser, dokEnd.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokEnd.getDokid(), locConn, false);
			// dokObrot holds the Total sums in the same Kwota layout. Its Netto, Podatek and other
			// value fields carry shift totals such as TotalCashIn and totalPayOut.
			dokObrot.setTypDok(58);
			dokObrot.setKwota1(gotowka);
			dokObrot.setKwota2(bony);
			dokObrot.setKwota3(czeki);
			dokObrot.setKwota4(karty);
			dokObrot.setKwota5(przelewy);
			dokObrot.setKwota6(inne);
			dokObrot.setKwota7(bonPlus);
			dokObrot.setKwota8(euro);
			dokObrot.setKwota9(domyslna);
			dokObrot.setRazem(bruto.round(2));
			dokObrot.setNetto(totalPayIn);
			dokObrot.setPodatek(totalPayOut);
			dokObrot.setNettoDet(fSHC.getFieldBigDecimalValue("totaldiscount"));
			dokObrot.setParam3(fSHC.getFieldIntegerValue("totalReceiptCount"));
			dokObrot.setParam4(fSHC.getFieldIntegerValue("TotalCanceledReceiptCount"));
			dokObrot.setNettoUslugi(fSHC.getFieldBigDecimalValue("TotalCanceledReceiptValue"));
			dokObrot.setParam5(fSHC.getFieldIntegerValue("TotalStornoCount"));
			dokObrot.setPodatekUslugi(fSHC.getFieldBigDecimalValue("TotalStornoValue"));
			dokObrot.setNettoMag(fSHC.getFieldBigDecimalValue("TotalDeposit"));
			dokObrot.setPodatekMag(fSHC.getFieldBigDecimalValue("TotalDepositReturned"));
			// Param6, first set from the creation time, is replaced here by TotalDrawerOpenCount
			// and then by TotalBillCount when that field is present.
			dokObrot.setParam6(fSHC.getFieldIntegerValue("TotalDrawerOpenCount"));
			
			// The four optional totals are set only when the POS sent them.
			String key = "TotalBillCount";
            if ( fSHC.hasField( key ) )
                dokObrot.setParam6( fSHC.getFieldIntegerValue( key ) );
            key = "TotalBillValue";
            if ( fSHC.hasField( key ) )
            	dokObrot.setNettoDetUslugi( fSHC.getFieldBigDecimalValue( key ) );
            key = "TotalPrepaidCount";
            if ( fSHC.hasField( key ) )
                dokObrot.setOpcja4( fSHC.getFieldIntegerValue( key ) );
            key = "TotalPrepaidValue";
            if ( fSHC.hasField( key ) )
                dokObrot.setPodatekDetUslugi( fSHC.getFieldBigDecimalValue( key ) );
            key = "TotalValueDiscount";
            if ( fSHC.hasField( key ) )
            	dokObrot.setNettoMagUslugi( fSHC.getFieldBigDecimalValue( key ) );
            
			dokObrot.write(locGetFromDbNextInDay, locConn, false, locLog);
			extid += String.valueOf(dokObrot.getDokid() - dokStart.getDokid());
			writeToTextDokPF(dokObrot.getDokid(), tekstDokS, locConn);
			// Texts 26 and 27 hold the two summary strings built above.
			writeTekstDok(locConn, dokObrot.getDokid(), 26, param1wartosc);
			writeTekstDok(locConn, dokObrot.getDokid(), 27, param2wartosc);
			addCurrencyToDokWaluta(dokObrot.getDokid(), false, waluty, partClearInfo, locConn);
			TPcmZaleznosc.writeZaleznosc(dokObrot.getDokid(), dokStart.getDokid(), locConn, false);
			writeIdLink(LinkTypeDbToDb.CashierClearingSystem, dokObrot.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokObrot.getDokid(), locConn, false);
			// The five detail documents follow. Each depends on dokStart, gets its own link marker
			// and is attached to the POS.
			dokOdbiory.setTypDok(94);
			dokOdbiory.write(locGetFromDbNextInDay, locConn, false, locLog);
			TPcmZaleznosc.writeZaleznosc(dokOdbiory.getDokid(), dokStart.getDokid(), locConn, false);
			writeIdLink(LinkTypeDbToDb.CashierClearingOdbiory, dokOdbiory.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokOdbiory.getDokid(), locConn, false);
			dokWplaty.setTypDok(95);
			// dokWplaty carries payIn and dokWyplaty payOut, both summed from the default currency
			// only.
			dokWplaty.setKwota1(payIn);
			dokWplaty.write(locGetFromDbNextInDay, locConn, false, locLog);
			writeWplatyWyplatyToDokWaluta(dokWplaty.getDokid(), TypKwotyWplatyWyplaty.typKwotyWplata, waluty, locConn);
			TPcmZaleznosc.writeZaleznosc(dokWplaty.getDokid(), dokStart.getDokid(), locConn, false);
			writeIdLink(LinkTypeDbToDb.CashierClearingWplaty, dokWplaty.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokWplaty.getDokid(), locConn, false);
			dokWyplaty.setTypDok(96);
			dokWyplaty.setKwota1(payOut);
			dokWyplaty.write(locGetFromDbNextInDay, locConn, false, locLog);
			writeWplatyWyplatyToDokWaluta(dokWyplaty.getDokid(), TypKwotyWplatyWyplaty.typKwotyWyplata, waluty, locConn);
			TPcmZaleznosc.writeZaleznosc(dokWyplaty.getDokid(), dokStart.getDokid(), locConn, false);
			writeIdLink(LinkTypeDbToDb.CashierClearingWyplaty, dokWyplaty.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokWyplaty.getDokid(), locConn, false);
			dokBank.setTypDok(98);
			// dokBank carries payOutToBank of the default currency.
			dokBank.setKwota1(payOutToBank);
			dokBank.write(locGetFromDbNextInDay, locConn, false, locLog);
			writeWplatyWyplatyToDokWaluta(dokBank.getDokid(), TypKwotyWplatyWyplaty.typKwotyWyplataDoBanku, waluty, locConn);
			TPcmZaleznosc.writeZaleznosc(dokBank.getDokid(), dokStart.getDokid(), locConn, false);
			writeIdLink(LinkTypeDbToDb.CashierClearingBank, dokBank.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokBank.getDokid(), locConn, false);
			dokZwroty.setTypDok(97);
			// dokZwroty carries the refund payouts payOutReturnGetGotowka, ...Bony, ...Karty and
			// ...Inne in Kwota1, 2, 4 and 6.
			dokZwroty.setKwota1(payOutReturnGetGotowka);
			dokZwroty.setKwota2(payOutReturnGetBony);
			dokZwroty.setKwota4(payOutReturnGetKarty);
			dokZwroty.setKwota6(payOutReturnGetInne);
			dokZwroty.write(locGetFromDbNextInDay, locConn, false, locLog);
			writeToTextDokPF(dokZwroty.getDokid(), tekstDokZwroty, locConn);
			writeWplatyWyplatyToDokWaluta(dokZwroty.getDokid(), TypKwotyWplatyWyplaty.typKwotyWyplataZwroty, waluty, locConn);
			TPcmZaleznosc.writeZaleznosc(dokZwroty.getDokid(), dokStart.getDokid(), locConn, false);
			writeIdLink(LinkTypeDbToDb.CashierClearingZwroty, dokZwroty.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokZwroty.getDokid(), locConn, false);

			// czysczenie powiaznia jesli caly dzien zrobiony
			if (newDok) {
				UdrStruct powiazanie = TPcmPowiazanieUz.readPowiazanieByUzid(cashier_uzid, locConn);
				if (powiazanie != null) {
					int id = powiazanie.getFieldIntegerValue("id");
					// jak close day update
					if (fSHC.getFieldBooleanValue("closeDay")) {
						TPcmPowiazanieUz.closeDay(cashier_uzid, id, locConn);
					}
					TPcmPowiazanieUz.markShiftCleared(id, cashier_uzid, locConn, false);
				}
			}
			xmlResp.addStringValue("cashierClearingExtId", extid);
			xmlResp.addBooleanValue("update", !newDok);
			if (partClearInfo != null) {
				xmlResp.addStructValue("PartClearingInfo", partClearInfo.asUdr());
			}
			// An empty extid throws, which rolls back every document written above.
			if (xmlResp.hasField("cashierClearingExtId") && xmlResp.getFieldStringValue("cashierClearingExtId").length() != 0) {
				// numer externalid wygenerowany poprawnie
			} else {
				String error = "Brak wygenerowanego numeru externalid";
				locLog.logEvent(Level.SEVERE, error);
				throw new ESqlDbException(error);
			}
			// rate
			if (fSHC.hasField("ReceiptRateLogEntries")) {
				UdrTable tablica = fSHC.getFieldTableValue("ReceiptRateLogEntries");
				TPcmDbParagon.zapiszDokKurs(locConn, locLog, tablica, dokStart.getDokid());
			}

			// All eight documents get the flag.
			for (Pcm72Dok dok : new Pcm72Dok[] { dokStart, dokEnd, dokObrot, dokOdbiory, dokWplaty, dokWyplaty, dokZwroty, dokBank }) {
				ustawFlageWZapisie(locConn, dok.getDokid(), false);
			}
			// With a ShiftExtId the shift state marks that shift of the cashier as cleared.
			if (shiftId != -1) {
				locStanKasy.zaznaczZmianeJakoRozliczona(locConn, cashier_uzid, shiftId, false, locLog);
			}
			locDb.commitTransaction(locConn);
			return xmlResp;
		} catch (UdrException e) {
			locDb.rollbackTransaction(locConn);
			locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu rozliczenie kasjera");
			throw new ESqlDbException(e.getMessage(), e);
		} catch (ESqlDbException e) {
			locDb.rollbackTransaction(locConn);
			locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu rozliczenie kasjera");
			// ESqlDbException is wrapped again here, keeping its message.
			throw new ESqlDbException(e.getMessage(), e);
		} catch (Throwable t) {
			locDb.rollbackTransaction(locConn);
			locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu rozliczenia kasjera");
			throw new ESqlDbException(t.getMessage(), t);
		} finally {
			locConn.release();
		}
	}
    
    /**
     * Odczytuje informacje o ostatnim zamknięciu zmiany (dokument typu 57) danego użytkownika
     * wraz z kwotami w poszczególnych walutach.
     */
    public UdrStruct readCashOutLatestShiftInfo(int uzId) throws Exception {
        // Reads the latest active type 57 document of the user, by DataPom and then Param2
        // descending, together with its currency rows. Result false means no such document exists.
        ISqlDbResource res = locDb.getResource();
        String query = 
                "select DokId, DataPom, Param2, Kwota1 from Dok where UzId = :dUzId and Aktywny =1 and TypDok = 57 order by DataPom desc, Param2 desc";

        try {
            TBasicUdrStruct result = new TBasicUdrStruct();
            int docId = -1;
            IDateTime shiftCloseTime = null;
            INumber cashValue = TNumbersFactory.ZERO;
            UdrStruct docValue = null;
            ArrayList params=TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dUzId", uzId));
            docValue =  TSqlDbNamedFactory.readStructOrNullWithRowConv(res, query,  params, null, false);
            UdrClosableIterator it = null;
            
            if(docValue != null){
                shiftCloseTime = TDateTimeFactory.createDateTime(docValue.getFieldDateValue("DataPom"));
                int minuty = docValue.getFieldIntegerValue("Param2");
                // The close time is DataPom plus Param2 minutes. With DataPom at midnight and
                // Param2 1331 the result is 22:11 that day.
                shiftCloseTime.addMinutes(minuty);
                docId = docValue.getFieldIntegerValue("DokId");
                cashValue = TNumbersFactory.createNumber(docValue.getFieldBigDecimalValue("Kwota1"));
            }//if(docValue != null){
            
            if (docId != -1){
                result.addBooleanValue("Result", true);
                result.addDateValue("ShiftCloseTime", shiftCloseTime.getTime());
                result.addBigDecimalValue("CashInDefaultCurrency", cashValue.asBigDecimal());
                TBaseUdrTable waluty = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                String queryWaluty = "select * from DokWaluta where DokId = :dDokId";
                ArrayList parWaluty=TSqlDbNamedFactory.createEmptyParamList();
                parWaluty.add(TSqlDbNamedFactory.createParam("dDokId", docId));
                it = TSqlDbNamedFactory.readIteratorWithRowConv(res, queryWaluty, parWaluty, null, false);
                
                while (it.next()) {
                    UdrStruct walutaValue = it.getCurrentValue();
                    TBasicUdrStruct wartoscKas = new TBasicUdrStruct();
                    wartoscKas.addStringValue("CurrencyExtId", Integer.toString(UdrFactory.getKeyIdAsInt(walutaValue.getFieldObjectValue("WalId"))));
                    wartoscKas.addBigDecimalValue("CurrencyRate", walutaValue.getFieldBigDecimalValue("Kurs"));
                    wartoscKas.addBigDecimalValue("Value", walutaValue.getFieldBigDecimalValue("DokKwota"));
                    wartoscKas.addBigDecimalValue("ValueInCurrency", walutaValue.getFieldBigDecimalValue("WalKwota"));
                    // Currency rows with a zero WalKwota are left out of CashOutValues.
                    if (!TNumbersFactory.createNumber(walutaValue.getFieldBigDecimalValue("WalKwota")).isZero()){
                        waluty.addElement(wartoscKas);
                    }
                }//while (it.next()) {
                it.close();
                result.addTableValue("CashOutValues", waluty);                    
            }else{
                result.addBooleanValue("Result", false);
            }//if (docId != -1){

            return result;
        } catch(Throwable t) {
            // Every failure is wrapped into a plain Exception; the finally block still releases
            // the resource.
            throw new Exception (t.getMessage(), t);
        } finally {
            res.release();
            res = null;
        }
    }
//public UdrStruct readCash
    
    /**
     * Pobiera informacje o rozliczeniu w danej formie płatności
     */
    private INumber pfPartClearInfo(PcmPartClearing clearing, int pfId, String value) {
        // Null when there is no part clearing info, which the callers treat as nothing to add.
        INumber result = null;
        if (clearing != null) {
            result = clearing.getPaymentFormPartClearInfo(pfId, value);
        }//if (clearing != null)
        return result;
    }
//private INumber pfPartClearInfo(PcmPartClearing clearing, int pfId, String value)
      
    
    public void sendVignetteDocument(UdrStruct document) throws ESqlDbException {
         // Both modes use the same writer; non-Online modes pass getPremiumKasaInfo.
         if (TPcm72DbxDataSource.this.dokumentWriteMode != Pcm72DataSourceDokWriteType.Online){
            //offline
            sendVignetteDocumentOnline(document, getPremiumKasaInfo());
        }else{
            //online
            sendVignetteDocumentOnline(document, null);
        }
    }
//public void sendVignetteDocument(UdrStruct document) throws ESqlDbException {
    
    private void sendVignetteDocumentOnline(UdrStruct document, UdrStruct kasa) throws ESqlDbException {
        

        ISqlDbResource psp = locDb.getResource();

        // The stored copy is searched before the transaction.
        UdrStruct ds = searchForDoc(document, psp);

        try {
            locDb.startTransaction(psp);
        } catch (ESqlDbException ex1) {
            psp.release();
            psp = null;
            throw ex1;
        }

        try {
            Integer posId = ds.getFieldIntegerValue("PosId");
            
            // A given POS record takes precedence; otherwise PosId selects one, and both paths
            // throw when none is found.
            if(kasa == null){
                kasa = locListaKas.get(posId);
            }//if(kasa == null){
            
            if (kasa == null) {
                throw getKasaSqlDbException();
            }
            
            int kasaId = kasa.getFieldIntegerValue("kasaid");
            int magId = kasa.getFieldIntegerValue("MagId");
            int num = kasa.getFieldIntegerValue("Numer");
                    
            IDateTime saleDt = TDateTimeFactory.createDateTime(ds.getFieldDateValue("DateTime"));

            // Aspects of this POS; the document is then stored as type 75.
            PcmRetailDocAspectsImpl aspekty = getAspects(kasaId, kasa);

            //pcm 72 write dokument
            UdrStruct docResult = TPcmDbParagon.zapiszParagon(
            psp, 
            ds, 
            75, 
            aspekty,
            locDb.isObslugaPartii(), null, false);

            int docId = docResult.getFieldIntegerValue("dokid");
            int uzId = docResult.getFieldIntegerValue("uzid");
        
            // The shift state is updated only for a new document and only when locStanKasy exists.
            // updateCounter false tells the provider not to advance the counter.
            if (supportShiftState){
                if(this.locStanKasy != null && ds.getFieldBooleanValue("IsDokUpdate") == false){
                    TParamToOpenShiftProvider provider = new TParamToOpenShiftProvider(kasaId, magId, num);
                    //bez aktualizacji licznika
                    provider.updateCounter = false;

                    //aktualizacja stanu bazodanowego grupy kas
                    locStanKasy.aktualizacjaKasy(TPosPremiumPcm72ShiftState.Pcm72ShiftStateType.sstNowyParagon, 
                                                                                 uzId, 
                                                                                 kasaId, 
                                                                                 docResult, 
                                                                                 provider, 
                                                                                 psp, 
                                                                                 locLog);

                    locStanKasy.aktualizacjaKasyWaluty(
                                                        uzId, 
                                                        kasaId, 
                                                        docResult.getFieldTableValue("waluty"),
                                                        psp, 
                                                        locLog);
                
                
                }//if(this.locStanKasy != null && ds.getFieldBooleanValue("IsDokUpdate") == false){
            } 
            
            //zapisanie numeru PoS-a dla tranzakcji
            int systemDocId = ds.getFieldIntegerValue("SystemNumber");
            
            // RT link from PosId, SystemNumber and the sale time.
            writeIdLink(LinkTypeDbToDb.Receipt, docId, posId, systemDocId, saleDt, psp);
        
            //ustawienie flagi zapisu na FALSE
            ustawFlageWZapisie(psp, docId, false);
        
            locDb.commitTransaction(psp);
        }catch (ESqlDbException ex){
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu RW");
            throw ex;
        
        } catch (UdrException ex) {
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu RW");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable t) {
                locDb.rollbackTransaction(psp);
                locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu RW");
                throw new ESqlDbException(t.getMessage(), t);
        } finally {
            psp.release();
            psp = null;
        }
        
    }
//private void sendVignetteDocumentOnline(UdrStruct document, UdrStruct kasa) throws ESqlDbException {
    
    private UdrStruct sendDelivery(UdrStruct document, 
                                                                 IChangeStockInfo info,
                                                                 boolean addCentraleAsClient) throws ESqlDbException
    {
        try{
            // Documents with DocumentSource 3 or 4 are not written: an answer with four empty
            // tables is returned. The only exception is source 4 with document type 3, which is
            // written. So source 3 is always skipped, and source 4 is written only as an internal
            // delivery.
            if(document.hasField("DocumentSource") == true && 
                          (document.getFieldIntegerValue("DocumentSource") == 3  
                              || document.getFieldIntegerValue("DocumentSource") == 4))
            {
                    if(info.getTypDok() != 3 ||
                           document.getFieldIntegerValue("DocumentSource") != 4){
                        TBasicUdrStruct result = new TBasicUdrStruct();
                        TBaseUdrTable table;
                        table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        result.addTableValue("UnitNameTable", table);
                        table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        result.addTableValue("ProductTable", table);
                        table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        result.addTableValue("VatRateTable", table);

                        table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        result.addTableValue("CustomerTable", table);
                        return result;
                    }
                }//if(document.hasField("DocumentSource") == true && ...
        }catch(UdrException ex){
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu PW");
            throw new ESqlDbException(ex.getMessage(), ex);            
        }
    
        UdrStruct result = null;
        ISqlDbResource psp = locDb.getResource();

        try {
            locDb.startTransaction(psp);
        } catch (ESqlDbException ex1) {
            psp.release();
            psp = null;
            throw ex1;
        }

        try {
            // Aspects use this instance's magazine as the related magazine and mark the document
            // as not coming from EDI.
            PcmMmDocAspectsImpl aspects = getMmAspects();
            aspects.setChangeStockDec(info);
            aspects.setMmRelatedMagId(locMagId);
            aspects.setFromEdi(false);
            aspects.setAddCentralaAsKlient(addCentraleAsClient);
            
            result = Pcm72MinimarketDocument.sendDeliveryDoc(psp, document,
                  aspects, locDb.isObslugaTekstPozDok());
            // The flag is written only when the document says it is the last part, so earlier
            // parts of a multi-part document stay unflagged.
            boolean lastPart = false;
            
            if (document.hasField("Lastpart") 
                    && document.getFieldBooleanValue("LastPart") == true) {
                lastPart = true;
            }//if(document.hasField("Lastpart") == true){
            
            //po ostatniej części dokumentu ustawienie flagi zapisu na FALSE
            if (lastPart){
                ustawFlageWZapisie(psp, Integer.parseInt(result.getFieldStringValue("docid")), false);
            }
            locDb.commitTransaction(psp);    
        } catch (ESqlDbException ex){
        
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu PW");
            throw ex;
        
        } catch (UdrException ex) {
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu PW");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable t) {
                locDb.rollbackTransaction(psp);
                locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu PW");
                throw new ESqlDbException(t.getMessage(), t);
        } finally {
            psp.release();
            psp = null;
        }
        return result;
    }
    
    public void blockDocumentToEdit(UdrStruct document) throws ESqlDbException {
        
        // Blocks editing of the stored document whose DocId string is given, in its own
        // transaction. A non-numeric DocId throws and rolls back.
        int docId = -1;

        ISqlDbResource psp = locDb.getResource();

        try {
            //start transaction
            locDb.startTransaction(psp);
            
            String docIdS = document.getFieldStringValue("DocId");
            docId = Integer.parseInt(docIdS);
                
            Pcm72MinimarketDocument.blockDocumentToEdit(psp, docId, false, false);
            
            locDb.commitTransaction(psp);
            
        } catch (ESqlDbException ex){
        
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Błąd w funkcji blockDocumentToEdit dla DokId=" + docId, ex);
            throw ex;
        
        } catch (UdrException ex) {
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Błąd w funkcji blockDocumentToEdit dla DokId=" + docId, ex);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable t) {
                locDb.rollbackTransaction(psp);
                locLog.logEvent(Level.SEVERE, "Błąd w funkcji blockDocumentToEdit dla DokId=" + docId, t);
                throw new ESqlDbException(t.getMessage(), t);
        } finally {
            psp.release();
            psp = null;
        }
    }
    
    /**
     * Writes the incoming side of an internal issue. The customer must be a central store, or the
     * headquarters customer, whose id is replaced by locSklepId. Any other customer writes nothing
     * and returns the input. A written document gets a dependency on receiptId.
     */
    private UdrStruct sendMP(UdrStruct document,
                                                            String receiptId, 
                                                            IChangeStockInfo info,
                                                            boolean addCentraleAsClient) throws ESqlDbException
    {
        UdrStruct result = null;
        ISqlDbResource psp = locDb.getResource();

        try {
            //start transaction
            locDb.startTransaction(psp);
        } catch (ESqlDbException ex1) {
            psp.release();
            psp = null;
            throw ex1;
        }

        try {
            //Odczytanie identyfikatora odbiorcy
            String customerId = document.getFieldStringValue("CustomerExternalId");

            //Pobranie centrali 
            UdrStruct centrala = Pcm72MinimarketDocument.getCentralaAsKlientUdr(psp, 1);
            String centralaId = "" + centrala.getFieldIntegerValue("kontrid");
            
            //Pobranie id magazynu sklepu centralnego
            int centralaMagId = Pcm72MinimarketDocument.getMagIdFromSklepTab(psp, new Integer(centralaId));
        
            boolean error = true;
        
            //Sprawdzenie czy odbiorca to magazyn centralny
            if (Pcm72MinimarketDocument.isCentralnyMagazyn(psp, new Integer(customerId), false) == true){
                error = false;
            }else if(customerId.compareToIgnoreCase(centralaId) == 0){
                customerId = "" + this.locSklepId;
                error = false;
            }//if (Pcm72MinimarketDocument.isCentralnyMagazyn(
       
            if (error == false){
                TBasicUdrStruct zm = new TBasicUdrStruct();
                zm.addStringValue("CustomerExternalId", "" + customerId);
                document = UdrFactory.combineUdrStruct(document, zm);
                PcmMmDocAspectsImpl aspects = getMmAspects();
                aspects.setChangeStockDec(info);
                aspects.setMmRelatedMagId(centralaMagId);
                aspects.setFromEdi(true);
                aspects.setAddCentralaAsKlient(addCentraleAsClient);
                // Written with the headquarters magazine as related magazine and marked as coming
                // from EDI.
                UdrStruct docResult =  Pcm72MinimarketDocument.sendDeliveryDoc(psp, 
                    document, 
                    aspects,
                    locDb.isObslugaTekstPozDok());
                result = docResult;
            
                String docIdS = docResult.getFieldStringValue("DocId");
                int docId = Integer.parseInt(docIdS);
                  
                //Zapisanie zależności 
                TPcmZaleznosc.writeZaleznosc(docId, Integer.parseInt(receiptId), psp, false);

                //ustawienie flagi zapisu na FALSE
                ustawFlageWZapisie(psp, docId, false);
            
            }else{
                // Any other customer is not saved and the input document is returned unchanged.
                // The empty transaction is rolled back here before the resource is released.
                result = document;
                locDb.rollbackTransaction(psp);
            }
        
            if (error == false){
                locDb.commitTransaction(psp);
            }
                
        } catch (ESqlDbException ex){
        
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu MP", ex);
            throw ex;
        
        } catch (UdrException ex) {
            locDb.rollbackTransaction(psp);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu MP", ex);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable t) {
                locDb.rollbackTransaction(psp);
                locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu MP", t);
                throw new ESqlDbException(t.getMessage(), t);
        } finally {
            psp.release();
            psp = null;
        }
        return result;
    }
    
    public UdrStruct sendInternalDelivery(UdrStruct document) throws ESqlDbException {
        // Internal delivery: document type 3, position type 1, adding to stock, with registry
        // price and the headquarters as customer.
        return this.sendDelivery(document, new IChangeStockInfo() {

            public int getTypPozy() {
                return 1;
            }

            public int getTypDok() {
                return 3;
            }

            public String getFieldName() {
                return "correcteddeliveryquantity";
            }

            public boolean addToStock() {
                return true;
            }

            public boolean changeQuantityInStock() {
                return true;
            }

            public boolean putCenaMagFormTowar() {
                return false;
            }

            public boolean putCenaEwidencyjna() {
                return true;
            }

        }, true);
    }
    
    public UdrStruct sendInternalDeliveryCorrection(UdrStruct document) throws ESqlDbException {
        // Internal delivery correction: type 26, with the headquarters as customer.
        return this.sendDelivery(document, new IChangeStockInfo() {

            public int getTypPozy() {
                return 1;
            }

            public int getTypDok() {
                return 26;
            }

            public String getFieldName() {
                return "correcteddeliveryquantity";
            }

            public boolean addToStock() {
                return true;
            }

            public boolean changeQuantityInStock() {
                return true;
            }

            public boolean putCenaMagFormTowar() {
                return false;
            }

            public boolean putCenaEwidencyjna() {
                return true;
            }

        }, true);
    }
    
    public UdrStruct sendExternalDeliveryCorrection(UdrStruct document) throws ESqlDbException {
        // External delivery correction: type 26, same settings but without the headquarters as
        // customer.
        return this.sendDelivery(document, new IChangeStockInfo() {

            public int getTypPozy() {
                return 1;
            }

            public int getTypDok() {
                return 26;
            }

            public String getFieldName() {
                return "correcteddeliveryquantity";
            }

            public boolean addToStock() {
                return true;
            }

            public boolean changeQuantityInStock() {
                return true;
            }

            public boolean putCenaMagFormTowar() {
                return false;
            }

            public boolean putCenaEwidencyjna() {
                return true;
            }

        }, false);
    }
    
    public UdrStruct sendExternalDelivery(UdrStruct document) throws ESqlDbException {
        // External delivery: type 2, adding to stock without registry price.
        return this.sendDelivery(document, new IChangeStockInfo() {

            public int getTypPozy() {
                return 1;
            }

            public int getTypDok() {
                return 2;
            }

            public String getFieldName() {
                return "correcteddeliveryquantity";
            }

            public boolean addToStock() {
                return true;
            }

            public boolean changeQuantityInStock() {
                return true;
            }

            public boolean putCenaMagFormTowar() {
                return false;
            }

            public boolean putCenaEwidencyjna() {
                return false;
            }
        }, false);
    }
    
    public UdrStruct sendWaste(UdrStruct document) throws ESqlDbException {
        // Waste: type 23, position type 4, removing from stock with the magazine price taken from
        // the product.
        return this.sendDelivery(document, new IChangeStockInfo() {

            public int getTypPozy() {
                return 4;
            }

            public int getTypDok() {
                return 23;
            }

             public String getFieldName() {
                return "correcteddeliveryquantity";
            }

            public boolean addToStock() {
                return false;
            }

            public boolean changeQuantityInStock() {
                return true;
            }

            public boolean putCenaMagFormTowar() {
                return true;
               
            }

            public boolean putCenaEwidencyjna() {
                return true;
            }
        }, true);
    }
    
    public UdrStruct sendInventory(UdrStruct document) throws ESqlDbException {
        
        ISqlDbResource psp = locDb.getResource();
        
        try {
            // Inventory is written with openTransaction false in the aspects, and this method owns
            // the transaction.
            PcmMmDocAspectsImpl aspects = getMmAspects();
            aspects.setMmRelatedMagId(locMagId);
            aspects.setFromEdi(false);
            aspects.setOpenTransaction(false);
            
            //start transaction
            locDb.startTransaction(psp);
            
            UdrStruct docIdStr = Pcm72MinimarketDocument.sendDeliveryInventoryDoc(
                    aspects, 
                    psp,
                    document,
                    false,
                    locDb.isObslugaTekstPozDok());
            
            // The DocId field comes back as a string and must parse as an integer, otherwise the
            // NumberFormatException rolls back the transaction.
            int docId = Integer.parseInt(docIdStr.getFieldStringValue("DocId"));
            
            //ustawienie flagi zapisu na FALSE
            ustawFlageWZapisie(psp, docId, false);

            locDb.commitTransaction(psp);
            
            return docIdStr;
            
        }catch (TPcmDbParagon.EDbNoneTransactionException ex) {
            locDb.rollbackTransaction(psp);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (UdrException ex) {
            locDb.rollbackTransaction(psp);
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            locDb.rollbackTransaction(psp);
            throw ex;
        } catch (Throwable t) {
            locDb.rollbackTransaction(psp);
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            psp.release();
            psp = null;
        }
        
    }
    
    public UdrStruct sendFifo(UdrStruct document) throws ESqlDbException {
        // Does nothing and returns an empty struct.
        return new TBasicUdrStruct();
    }
//public UdrStruct sendFifo(UdrStruct document) throws ESqlDbException {
    
   /**
    * Zapisuje rozpisanie partii towaru (gdy włączona jest obsługa partii).
    */
    public UdrStruct sendLot(UdrStruct document) throws Exception {
        
        // Stores one lot assignment only when lot handling is enabled; otherwise an empty struct
        // returns without any write.
        String strPrtMagId = "",
               strDocIdPrt = "",
               strKolejnosc = "";
        
        try{
            
            if (this.locDb.isObslugaPartii() == true){
                
                strPrtMagId   = document.getFieldStringValue("LotExternalId");
                
                strDocIdPrt   = document.getFieldStringValue("ReceiptExternalId");
                
                strKolejnosc  = document.getFieldStringValue("ItemExternalId");
                
                // LotExternalId must split on ':' into exactly two numbers, product id then lot
                // id. "125:7" gives TowId 125 and PMId 7, while "125" or "1:2:3" throws.
                String[] strIdPrtMagId = strPrtMagId.split("[:]");
                
                if(strIdPrtMagId.length != 2){
                    throw new Exception("Nieprawidłowy identyfikator partii: " + strPrtMagId);
                }//if(strIdPrtMagId.length != 2){
                

                int iTowId = Integer.parseInt(strIdPrtMagId[0]),
                    iPMId  = Integer.parseInt(strIdPrtMagId[1]),
                    iDokIdPrt= Integer.parseInt(strDocIdPrt),
                    iKolejnosc = Integer.parseInt(strKolejnosc);

                // DokId comes from ReceiptExternalId and Kolejnosc from ItemExternalId; Znaczenie
                // 0 and no day are stored.
                Pcm72RozPrtMag magPrt = new Pcm72RozPrtMag();
                magPrt.setTowId(iTowId);
                magPrt.setPMId(iPMId);
                magPrt.setDokId(iDokIdPrt);
                magPrt.setKolejnosc(iKolejnosc);
                magPrt.setZnaczenie(0);
                magPrt.setDzien(null);

                magPrt.setIloscPrt(TNumbersFactory.createNumber(document.getFieldBigDecimalValue("Quantity")));
    
                //zapisanie rozpisania partii
                magPrt.store(true, locDb.getResource(), true);
                
                // After the store, the remaining quantity of the lot is recalculated for the
                // product.
                Pcm72PrtMag.naprawPozostalo(locDb.getResource(), iPMId, iTowId, true);
                
            }//if (this.locDb.isObslugaPartii() == true){
            
            return new TBasicUdrStruct();
        } catch(Throwable t) {
            // Any failure is wrapped into a plain Exception; there is no transaction to roll back.
            throw new Exception (t.getMessage(), t);
        }
    }
  
  /**
   * Sets the printer number and creates the shift state and, when asked, the stock logger. No
   * connection is made until connect, and local data is read only by loadLocalData.
   */
  public TPcm72DbxDataSource(Pcm72DataSourceDokWriteType dokumentWriteMode,
      String drivers, String userName, String connectString,
      String serialNo, IEventJournal log,  int printerNumber, boolean independentPricesForShops, boolean getFromDbNextInDay, 
      boolean writeToParagon, boolean printStockQuantity, boolean readOperatorsForShop, boolean zostawDokWedrujacy){
    locLog = log;
    this.dokumentWriteMode = dokumentWriteMode;
    locDrivers = drivers;
    locUserName = userName;
    locConnectString = connectString;
    locSerialNo = serialNo;
    locDb = new TPcm72Db(locDrivers, locUserName, locConnectString, locSerialNo, locLog, "PcPos7 Wymiana danych");
    locIndependentPricesForShops = independentPricesForShops;
    locReadOperatorsForShop = readOperatorsForShop;
    locGetFromDbNextInDay = getFromDbNextInDay;
    locZostawDokWedrujacy = zostawDokWedrujacy;
    locPrinterNumber = printerNumber;
    locStanKasy = new TPosPremiumPcm72ShiftState(locLog);
    this.writeToParagon = writeToParagon;
    this.printStockQuantity = printStockQuantity;
    if(this.printStockQuantity)
      stockQuantityLogger = EventJournalFactory.createTypeDependentEventJournal("PSQ", log);
  }
  
  /**
   * Same as the other constructor without a printer number, so locPrinterNumber stays -1 until
   * initPrinterNumberAndDocumentWriteMode.
   */
  public TPcm72DbxDataSource(Pcm72DataSourceDokWriteType dokumentWriteMode,
              String drivers, String userName, String connectString,
              String serialNo, IEventJournal log, boolean independentPricesForShops, boolean getFromDbNextInDay, 
              boolean writeToParagon, boolean printStockQuantity, boolean readOperatorsForShop, boolean zostawDokWedrujacy){
    locLog = log;
    this.dokumentWriteMode = dokumentWriteMode;
    locDrivers = drivers;
    locUserName = userName;
    locConnectString = connectString;
    locSerialNo = serialNo;
    locDb = new TPcm72Db(locDrivers, locUserName, locConnectString, locSerialNo, locLog, "PcPos7 Wymiana danych");
    locIndependentPricesForShops = independentPricesForShops;
    locReadOperatorsForShop = readOperatorsForShop;
    locGetFromDbNextInDay = getFromDbNextInDay;
    locZostawDokWedrujacy = zostawDokWedrujacy;
    locStanKasy = new TPosPremiumPcm72ShiftState(locLog);
    this.writeToParagon = writeToParagon;
    this.printStockQuantity = printStockQuantity;
    if(this.printStockQuantity)
      stockQuantityLogger = EventJournalFactory.createTypeDependentEventJournal("PSQ", log);
  }

  public TPcm72DbxDataSource duplicate() {
    // Copies the constructor settings, shift support and key mapping into a new instance with its
    // own database wrapper. The printer number, the posPremium flags and local data are not
    // copied, so the copy needs initPrinterNumberAndDocumentWriteMode and loadLocalData.
    TPcm72DbxDataSource nds = new TPcm72DbxDataSource(dokumentWriteMode, locDrivers, locUserName, locConnectString, locSerialNo, locLog, locIndependentPricesForShops, locGetFromDbNextInDay, writeToParagon, printStockQuantity, locReadOperatorsForShop, locZostawDokWedrujacy);
    nds.setSupportShiftState(isSupportShiftState());
    nds.setKeyMapping(keym);
    return nds;
  }
  /**
   * Ustawia numer drukarki i tryb zapisu dokumentów oraz tworzy nowy klucz flag WZapisie.
   *
   * @param printerNumber
   *          numer drukarki
   * @param dokWriteMode
   *          tryb zapisu dokumentów
   * @param posPremiumInvoiceIndependent
   * @param posPremiumRefundIndependent
   */
  public void initPrinterNumberAndDocumentWriteMode(int printerNumber, Pcm72DataSourceDokWriteType dokWriteMode, boolean posPremiumInvoiceIndependent, boolean posPremiumRefundIndependent) {
    // Clears the aborted flag so the new session can clear its flags again.
    locIsSessionAbortedByException = false;
    locPrinterNumber = printerNumber;
    
    dokumentWriteMode = dokWriteMode;
    this.posPremiumInvoiceIndependent = posPremiumInvoiceIndependent;
    this.posPremiumRefundIndependent = posPremiumRefundIndependent;
    //flagiWZapisie - początki "trwałych flag używane podczas komunikacji PcMarket <=> PcPos7
    locKluczWZapisieDel = Integer.toString(locPrinterNumber) + ":";
    locKluczWZapisie = locKluczWZapisieDel + Long.toString(System.currentTimeMillis());
  }

  void ustawFlageWZapisie(ISqlDbResource rs, int dokId, boolean addComma) {
    // Writes the session key as text type 110 on dokId. A failing write is logged and retried with
    // save; a second failure is only logged, so this method never throws into the caller's
    // transaction.
    if(locKluczWZapisie.length() == 0)
      return;
    try{
      TPcmTekstDok.writeTekstDok(dokId, 110, locKluczWZapisie, rs,  addComma);
    }
    catch(Throwable e){
      locLog.logEvent(Level.SEVERE, "[ustawFlageWZapisie] \n" + e.getMessage(), e);
      try{
        TPcmTekstDok.save(dokId, 110, locKluczWZapisie, rs,  addComma);
      }
      catch(Throwable e2){
        locLog.logEvent(Level.SEVERE, "[ustawFlageWZapisie] \n" + e2.getMessage(), e2);
      }
    }
  }
  
  /**
   * czyści flagi informujące iż transakcja (paragony, rozliczenia poczatku i konca dnia) są zapisywane do PcMarket
   */
  public void clearFlagiWZapisie() throws ESqlDbException {
    // An aborted session keeps its flags and only logs.
    if(locIsSessionAbortedByException){
      locLog.logEvent(Level.SEVERE, "Sesja połączenia została przerwana, flagi WZapisie nie zostaną usunięte");
      return;
    }

    // Nothing to clear before initialisation or after an earlier successful clear.
    if(locKluczWZapisieDel.length() == 0)
      return;

    ISqlDbResource rsData = locDb.getResource();
    try{
      locDb.startTransaction(rsData);
      // Documents with a flag of this printer get Zmiana set to the server time first, while the
      // flags still exist to select them. The flags are deleted afterwards, in the same
      // transaction.
      String sqlStatementUpdate = "update Dok set Zmiana=getdate() where DokId in (select DokId from TekstDok where Znaczenie=:dZnaczenie and Tekst like :dTekst)";
      String sqlStatementDelete = "delete from TekstDok where Znaczenie=:dZnaczenie and Tekst like :dTekst";

      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dZnaczenie", 110));
      params.add(TSqlDbNamedFactory.createParam("dTekst", locKluczWZapisieDel + "%"));
      TSqlDbNamedFactory.write(rsData, sqlStatementUpdate, params, "", false);

      params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dZnaczenie", 110));
      params.add(TSqlDbNamedFactory.createParam("dTekst", locKluczWZapisieDel + "%"));
      TSqlDbNamedFactory.write(rsData, sqlStatementDelete, params, "", false);

      locDb.commitTransaction(rsData);

      // The keys are cleared only after the commit. A failure leaves them set, so a later call
      // tries again.
      locKluczWZapisie = "";
      locKluczWZapisieDel = "";
    }
    catch(Throwable e){
      locLog.logEvent(Level.SEVERE, "[clearFlagiWZapisie] \n" + e.getMessage(), e);
      locDb.rollbackTransaction(rsData);
    }
    finally{
      rsData.release();
    }
  }

  /**
   * Czyta wartości z bieżącego POS'a
   */
  private void readLocalData(int printerNumber) throws ESqlDbException {

    // Reads the settings every later call relies on; loadLocalData runs it only once.
    locAllocateProductGroupOnPos = TPcmTowar.isDrukfiskPrzydzialAsortymentow(locDb.getResource(), true);

    locPriceRoundingInPcm = readPriceRounding();

    emperiaSupport = emperiaSupport();

    // POS records matching the write mode are keyed by number, and this instance's own POS must be
    // among them.
    locListaKas = readPosMap(dokumentWriteMode == Pcm72DataSourceDokWriteType.Online);
    locKasa = locListaKas.get(printerNumber);
    // When the printer number is unknown, the error message lists every POS number found, sorted
    // ascending, for example "1, 2, 5", or says that none exist.
    if(locKasa == null){
      try{
        UdrClosableIterator ci = readPos();
        ArrayList<Integer> lista = new ArrayList<Integer>();

        while(ci.next()){
          UdrStruct kasa = ci.getCurrentValue();
          lista.add(kasa.getFieldIntegerValue("numer"));
        }

        ci.close();
        Collections.sort(lista, new Comparator<Integer>() {
          @Override
          public int compare(Integer o1, Integer o2) {
            if(o1 < o2){
              return -1;
            }
            if(o1 > o2)
              return 1;
            return 0; // Neither val is less than the other
          }
        });
        int iloscKas = 0;
        String numeryDrukarek = "";

        for(Integer numer : lista){
          ++iloscKas;
          if(iloscKas == 1){
            numeryDrukarek += numer + "";
          }
          else{
            numeryDrukarek += ", " + numer + "";
          }
        }
        String komunikat = "Brak w systemie Pcm drukarki o numerze: " + printerNumber;
        if(iloscKas == 0){
          komunikat += ("\n\rW systemie Pc Market brak drukarek typu PcPos7 online. Dodaj drukarkę po stronie PC Market");
        }
        else{
          komunikat += ("\n\rIlość drukarek typu PcPos7 online: " + iloscKas);
          komunikat += ("\n\rLista numerów drukarek: " + numeryDrukarek);
        }

        throw new ESqlDbException(komunikat);
      }

      catch(UdrException e){
        throw new ESqlDbException(e.getMessage(), e);
      }
    }
    try{
      // kasaid and magid of this POS become locKasaId and locMagId.
      locKasaId = locKasa.getFieldIntegerValue("kasaid");
      locMagId = locKasa.getFieldIntegerValue("magid");
    }
    catch(UdrException e){
      throw new ESqlDbException(e.getMessage(), e);
    }

    // The shop is looked up only with independent prices. Errors are logged and locSklepId stays
    // -1.
    if(locIndependentPricesForShops){
      ISqlDbResource rs = null;
      try{
        rs = locDb.getResource();
        locSklepId = TPcmTowar.findShopForStore(locMagId, rs, locLog, false).getFieldIntegerValue("SklepId");
      }
      catch(EHeadquartersModems e){
        locLog.logEvent(Level.SEVERE, "TDataExchangeFormatPcm72 : bład odczytu sklepu " + e.getMessage());
      }

      catch(ESqlDbException e){
        locLog.logEvent(Level.SEVERE, "TDataExchangeFormatPcm72 : bład odczytu sklepu " + e.getMessage());
      }
      catch(UdrException e){
        locLog.logEvent(Level.SEVERE, "TDataExchangeFormatPcm72 : bład odczytu sklepu " + e.getMessage());
      }
      finally{
        if(rs != null){
          rs.release();
        }
      }
    }
  }

  /**
   * A UdrException while reading is logged and the entries read so far are returned. A later
   * record with the same number replaces an earlier one.
   */
  private HashMap<Integer, UdrStruct> readPosMap(boolean onLine) throws ESqlDbException {

    HashMap<Integer, UdrStruct> listaKas = new HashMap<Integer, UdrStruct>();;
    UdrClosableIterator ci = null;

    try{
      ci = readPos(onLine);
      while(ci.next()){
        UdrStruct kasa = ci.getCurrentValue();
        listaKas.put(kasa.getFieldIntegerValue("numer"), kasa);
      }
    }
    catch(UdrException e){
      locLog.logEvent(Level.SEVERE, e.getMessage(), e);
    }
    finally{
      if(ci != null)
        ci.close();
    }
    return listaKas;
  }

  public UdrClosableIterator readPos(boolean onLine) throws ESqlDbException {
    // The resource goes to the read with true and is not released here.
    ISqlDbResource rs = locDb.getResource();
    UdrClosableIterator ci = null;
    try{
      if(onLine){
        ci = TPcmKasa.readPos7Printers(rs, true);
      }
      else{
       ci = TPcmKasa.readPCPosPremium(rs, true);
      }
    }
    catch(ESqlDbException ex){
      throw ex;
    }

    return ci;
  }

  private boolean emperiaSupport() throws ESqlDbException {
    try {
      // The mere presence of the parameter turns support on; a UdrException counts as absent.
      return TPcmDbLibKonfig.readParam("KontrolaCentralna", "ZarzTowK",  locDb.getResource(), true) != null;
    }
    catch (ESqlDbException e) {
     throw e;
    }
    catch (UdrException e) {
      return false;
    }
  }

  private boolean readPriceRounding() throws ESqlDbException {
    try {
      // Rounding is off only when the parameter holds an integer other than 1. An absent
      // parameter, " 1 " after trimming, a UdrException or a non-numeric value all mean on, while
      // "0" means off.
      String sParam = TPcmDbLibKonfig.readParam("Inne", "ZaokraglacCenyMagPrzySumowaniu",  locDb.getResource(), true);
      if (sParam != null) {
        sParam = sParam.trim();
        int zaokraglacCenyMagazynowe = Integer.parseInt(sParam);
        if(zaokraglacCenyMagazynowe != 1){
          return false;
        }
      }
      return true;
    }
    catch (ESqlDbException e) {
      throw e;
    }
    catch (UdrException e) {
      return true;
    }
    catch (NumberFormatException e) {
      //tu nie ma o co rzucać wyjątkiem, parametr nie musi istnieć
      return true;
    }
  }

  private int getNextInDay(IDateTime date, ISqlDbResource rs, boolean getFromDbNextInDay) throws ESqlDbException, UdrException {
    // With the flag off every document gets day number 1.
    if(getFromDbNextInDay){
      return TPcmDok.nowyKolejnyWDniu(date, rs, false);
    }
    else{
      return 1;
    }
  }
  
  private String getNrDokUpdateCounter(ISqlDbResource rs ,int dokType, int magId, IDateTime date, int posNr,  int recNr) throws ESqlDbException, UdrException {
    // Reads and advances the counter for the type and magazine, then formats the number from the
    // counters, date, POS number and receipt system number.
    UdrStruct numDokStruct = TPcmNumDok.readFormatAndCounter(rs, dokType, magId, true, false);
    IDocumentNumberFormatData numData = TDocumentNumberFormatter.createDocumentFormatData();
    numData.setDocumentCounter(numDokStruct.getFieldIntegerValue("counter"));
    numData.setDocumentCounterByMag(numDokStruct.getFieldIntegerValue("countermag"));
    numData.setDocumentDate(date);
    numData.setPosNumber(posNr);
    numData.setReceiptSystemNumber(recNr);
    return TDocumentNumberFormatter.createDocumentNumber(numDokStruct.getFieldStringValue("format"), numData);
  }

  private void writeToDokKasa(int kasaId, int dokId, ISqlDbResource rs, boolean cleanRs) throws UdrException, ESqlDbException  {
    try {
      TPcmDokKasa.writeDokKasa(dokId, kasaId, rs, false);
    }
    
    finally {
      // Releases rs only when cleanRs is true.
      if (cleanRs) rs.release();
    }
  }

  private void writeIdLink(TPcm72DbxDataSource.LinkTypeDbToDb linkTypeDbToDb, int dokId, int posIdOrCashierId, int systemNumber, IDateTime dt, ISqlDbResource rs) throws UdrException, ESqlDbException {
    // Overload without a sub-number: -1 leaves the last part off the link text.
    writeIdLink(linkTypeDbToDb, dokId, posIdOrCashierId, systemNumber, -1, dt, rs);
  }

  private void writeIdLink(TPcm72DbxDataSource.LinkTypeDbToDb linkTypeDbToDb, int dokId, int posIdOrCashierId, int systemNumber, int subSystemNumber, IDateTime dt, ISqlDbResource rs) throws UdrException, ESqlDbException {
    // Stores text type 16: marker, POS or cashier id, system number, time in milliseconds and,
    // when it is 0 or more, the sub-number. Receipt with POS 3 and number 120 gives "RT;3;120;"
    // plus the milliseconds. searchForDoc and the other lookups read this text.
    TPcmTekstDok.save(dokId, 16,
                      TPcm72DbxDataSource.generateRemoteKeyInfo(linkTypeDbToDb, posIdOrCashierId, systemNumber, subSystemNumber, dt), rs, false);
  }
  
  private UdrStruct pcmReceptura(UdrStruct dokHeaderFormula, Integer formulaOnlyForPosId) throws ESqlDbException {
    ISqlDbResource rs = locDb.getResource();
    // The formula is looked up by its FM link, not by the RT link.
    UdrStruct udrRs = searchForDoc(dokHeaderFormula, LinkTypeDbToDb.Formula, rs);
    try {
      locDb.startTransaction(rs);
    }
    catch (ESqlDbException e) {
      rs.release();
      throw e;
    }

    try {
      TBasicUdrStruct udrRes = new TBasicUdrStruct();
      // In premium mode the printer number replaces PosId.
      Integer rPosId = (formulaOnlyForPosId != null) ? formulaOnlyForPosId : udrRs.getFieldIntegerValue("PosId");
      Integer operatorId = null;
      String userId = udrRs.getFieldStringValue("OperatorExtId");
      operatorId = keym.getPcmUzId(userId);
      

      Integer magId = null;
      int retDokId = -1;
      int retDokVal = -1;
      // A stored copy makes this an update with its DokId; null means a new document.
      Integer dPcmDokId = udrRs.getFieldBooleanValue("IsDokUpdate") ? udrRs.getFieldIntegerValue("DokId") : null;  
    
      Integer kasaId;
      
      UdrStruct udrPos = locListaKas.get(rPosId);
      if(udrPos == null){
        throw getKasaSqlDbException();
      }
      kasaId = udrPos.getFieldIntegerValue("kasaid");
      magId = udrPos.getFieldIntegerValue("magid");
      Integer nrKasyWFormularze = udrPos.getFieldIntegerValue("numer");
      
      IDateTime dataDoc = TDateTimeFactory.createDateTime(udrRs.getFieldDateValue("datetime"));
      IDateTime dataDok = null;
      // The document date drops the time; an invalid date keeps the full time.
      try {
        dataDok = TDateTimeFactory.createDateTime(dataDoc.getYear(), dataDoc.getMonth(), dataDoc.getDay());
      }
      catch (EInvalidDateTimeException e) {
        dataDok = dataDoc;
      }
     
      // The third argument is the magazine id, which createPcmFormulaUdr hands to
      // TPcmTowar.towarMag.
      TPcmDocFormula docFormular = new TPcmDocFormula(createPcmFormulaUdr(udrRs, rs, magId)); 
      docFormular.setDokid(dPcmDokId);
      docFormular.setDate(dataDoc);
      

      // A receipt or refund this formula is linked to, or null.
      Integer userDokId = getFormulaLinkDbPcm(udrRs, rs);
      Integer posRecNumber = udrRs.getFieldIntegerValue("SystemNumber");
      
      retDokId = -1;
      
      // Number from the type 25 counter; an update passes its DokId.
      String nrDok = TPcmDbParagon.getNrDokUpdateCounter(udrRs, rs, 25, magId, dataDok, nrKasyWFormularze, dPcmDokId);
      
      int dzienNr = 0;
      // Only a new document gets a day number; an update keeps 0.
      boolean getNextInDayFromDbPcm = (dPcmDokId == null);   //dokId aktualizowany?
      if (getNextInDayFromDbPcm) dzienNr = getNextInDay(dataDok, rs, locGetFromDbNextInDay);
      // controlFormula is the negation of the POS flag saying that stock changes were already made
      // on the POS.
      boolean controlFormula = !TPcmDbParagon.sprawdzFlageZmianyStanowMagazynowychZkasyPcPos(udrRs);  
      UdrTable connectedDocumentTable = null; 
      if (udrRs.hasField("connecteddocument")) {
        connectedDocumentTable = udrRs.getFieldTableValue("connecteddocument");
      }
      
      UdrStruct status = TPcmReceptury.writeDocFormula(operatorId,
              magId,
              kasaId, 
              docFormular, 
              nrDok,
              dzienNr,
              locDb.getLastAddedIdSql(),
              rs,
              locLog,
              0, 0);        
      
      retDokId = status.getFieldIntegerValue("DokId");
      // The formula depends on the linked receipt or refund when one was found.
      if (userDokId != null) {
        TPcmZaleznosc.writeZaleznosc(retDokId, userDokId, rs, false);
      }
      // Stock changes only for a new document, the product line first, then each ingredient.
      if (dPcmDokId == null && controlFormula) {
        TPcmTowar.zmienStanMagazynowy(docFormular.getProductFormula().getTowid(), magId, docFormular.getProductFormula().getQuantity(), docFormular.getProductFormula().getPriceDet(), 1, rs);
        for (int i = 0; i < docFormular.getItemCount(); i++) {
          TPcmTowar.zmienStanMagazynowy(docFormular.getItem(i).getTowid(), magId, docFormular.getItem(i).getQuantity(), docFormular.getItem(i).getPriceDet(), 1, rs);
        }
      }
      // FM link with the POS chosen above.
      writeIdLink(LinkTypeDbToDb.Formula, retDokId, rPosId, posRecNumber, dataDoc, rs);

      // When the POS already changed stock, the library is told the document did not change stock.
      if (!controlFormula)
        TPcmDbParagon.printDocumentNotChangeStock(retDokId, magId, nrDok, true,  controlFormula, locLog);

      ustawFlageWZapisie(rs, retDokId, false);

      locDb.commitTransaction(rs);
      return status;
    }
    catch (ESqlDbException e) {
      locDb.rollbackTransaction(rs);
      locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu receptury");
      throw e;
    }
    catch (UdrException e) {
      locDb.rollbackTransaction(rs);
      locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu receptury");
      throw new ESqlDbException(e.getMessage(), e);
    }
    catch (EFormula e) {
      locDb.rollbackTransaction(rs);
      locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu receptury");
      throw new ESqlDbException(e.getMessage(), e);
    }
    catch (Throwable e) {
      locDb.rollbackTransaction(rs);
      locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu receptury");
      throw new ESqlDbException(e.getMessage(), e);
    }
    finally {
      rs.release();
    }
  }

    private UdrStruct createPcmFormulaUdr(UdrStruct formulaS, ISqlDbResource resource, int typDok) throws UdrException, ESqlDbException {
        // Converts the POS formula into the structure TPcmDocFormula expects: the first item, and
        // every other item as a position.
        TBasicUdrStruct pcmFormulaS = new TBasicUdrStruct();
        UdrStruct towarPrzychS = new TBasicUdrStruct();
        TBaseUdrTable pozTS = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        UdrTable docItems = formulaS.getFieldTableValue("DocItems");
        for (int i = 0; i < docItems.getCount(); i++) {
            UdrStruct pozS = null;

            UdrStruct tmpPozS = (UdrStruct) docItems.getValue(i);
            boolean vatRateTaxFree = tmpPozS.getFieldBooleanValue("VatRateTaxFree");
            INumber vatRateValue = TNumbersFactory.createNumber(tmpPozS.getFieldBigDecimalValue("VatRateValue"));

            // BasePrice and TotalBrutto are converted to net with the line's VAT rate; tax-free
            // lines keep their gross values.
            INumber cenaDet = TNumbersFactory.createNumber(computeNettoFromBrutto(vatRateTaxFree, vatRateValue.asBigDecimal(), tmpPozS.getFieldBigDecimalValue("BasePrice")));
            INumber calculatedNettoFromPos = TNumbersFactory.createNumber(computeNettoFromBrutto(vatRateTaxFree, vatRateValue.asBigDecimal(), tmpPozS.getFieldBigDecimalValue("TotalBrutto")));

            TBasicUdrStruct pozS2 = new TBasicUdrStruct();
            int towid = keym.getPcmTowId(tmpPozS.getFieldStringValue("productextid"));
            pozS2.addIntegerValue("towid", towid);
            // Stawka is the rate times 100, so 0.23 becomes 23.
            pozS2.addBigDecimalValue("Stawka", TNumbersFactory.createNumber(tmpPozS.getFieldBigDecimalValue("VatRateValue")).multiply(TNumbersFactory.HUNDRED).asBigDecimal());
            pozS2.addIntegerValue("TypTowaru", new Pcm72ProductType(tmpPozS.getFieldIntegerValue("ProductType")).getPcmType());
            pozS2.addBigDecimalValue("CenaDet", cenaDet.asBigDecimal());
            pozS2.addBigDecimalValue("CalculatedNettoFromPos", calculatedNettoFromPos.asBigDecimal());
            pozS2.addBigDecimalValue("quantity", tmpPozS.getFieldBigDecimalValue("quantity"));
            // Registry price is fixed at 1.
            pozS2.addBigDecimalValue("CenaEw", new BigDecimal(1));

            pozS2.addIntegerValue("ReceiptItemId", tmpPozS.getFieldIntegerValue("ReceiptItemId"));
            pozS2.addStringValue("ExternalId", tmpPozS.getFieldStringValue("ExternalId"));

            // When found, stock data of the product in the magazine is combined with the POS
            // values; otherwise only the POS values are used.
            UdrStruct towar = TPcmTowar.towarMag(towid, typDok, resource, false);
            if (towar != null) {
                pozS = UdrFactory.combineUdrStruct(towar, pozS2);
            } else {
                pozS = pozS2;
            }

            // the first item is the incoming product, the rest are the components
            if (i == 0) {
                towarPrzychS = pozS;
            } else {
                pozTS.addElement(pozS);
            }
        }

        pcmFormulaS.addStructValue("TowarPrzych", towarPrzychS);
        pcmFormulaS.addTableValue("pozycje", pozTS);
        // POS prices are gross; a non-empty connected-document table sets Opcja1 of the document.
        pcmFormulaS.addIntegerValue("CenySpBrutto", 1);
        if (formulaS.hasField("connecteddocument")) {
            pcmFormulaS.addTableValue("connecteddocument", formulaS.getFieldTableValue("connecteddocument"));
        }

        return pcmFormulaS;
    }

    private Integer getFormulaLinkDbPcm(UdrStruct link, ISqlDbResource resource) throws UdrException, ESqlDbException {
        Integer result = null;

        // Type 10 with LinkType 4 points to a type 21 document, and Type 11 with LinkType 5 to a
        // type 8 document, both found by RT link from PosId and linkToAnotherDoc without time. Any
        // other pair, a link not found or a wrong type gives null.
        if ((link.getFieldIntegerValue("Type") == 10) && (link.getFieldIntegerValue("LinkType") == 4)) {
            int dokid = TPcmTekstDok.getDokidFromParamWithoutTime("RT", link.getFieldIntegerValue("PosId"), link.getFieldIntegerValue("linkToAnotherDoc"), resource, false);
            if (dokid > 0) {
                UdrStruct dok = TPcmDok.readDokRecordByDokId(dokid, resource, false);
                if (dok != null && dok.getFieldIntegerValue("TypDok") == 21) {
                    result = dok.getFieldIntegerValue("Dokid");
                }
            }
        }

        if ((link.getFieldIntegerValue("Type") == 11) && (link.getFieldIntegerValue("LinkType") == 5)) {
            int dokid = TPcmTekstDok.getDokidFromParamWithoutTime("RT", link.getFieldIntegerValue("PosId"), link.getFieldIntegerValue("linkToAnotherDoc"), resource, false);
            if (dokid > 0) {
                UdrStruct dok = TPcmDok.readDokRecordByDokId(dokid, resource, false);
                if (dok != null && dok.getFieldIntegerValue("TypDok") == 8) {
                    result = dok.getFieldIntegerValue("Dokid");
                }
            }
        }
        return result;
    }

    private BigDecimal computeNettoFromBrutto(boolean vatRateTaxFree, BigDecimal vatRateValue, BigDecimal bruttoValue) {

        // Tax-free lines return the gross value unchanged.
        if (vatRateTaxFree) {
            return bruttoValue;
        } else {

            BigDecimal result = null;
            // Net comes from IVatRate with the numeric rate; an invalid rate is logged and null is
            // returned.
            IVatRate vatRate = TRetailVatRateFactory.createVatRate();
            try {
                vatRate.setNumericValue(TNumbersFactory.createNumber(vatRateValue));
                result = vatRate.computeNettoFrom(TNumbersFactory.createNumber(bruttoValue)).asBigDecimal();
            } catch (VatRateInvalidParameterException e) {
                locLog.logEvent(Level.SEVERE, e.getMessage(), e);
            }
            return result;
        }
    }

    private TBasicUdrStruct fillPaymentFormForBill(UdrTable paymentsInfoTab, ArrayList<TBasicUdrStruct> walutatab) throws UdrException, ESqlDbException {
        TBasicUdrStruct FormyPlatnosci = new TBasicUdrStruct();
        INumber kwota4 = TNumbersFactory.ZERO;
        INumber kwota5 = TNumbersFactory.ZERO;
        INumber kwota6 = TNumbersFactory.ZERO;
        INumber kwota7 = TNumbersFactory.ZERO;
        INumber kwota8 = TNumbersFactory.ZERO;
        INumber kwota9 = TNumbersFactory.ZERO;

        INumber kwota10 = TNumbersFactory.ZERO;

        INumber kwota11 = TNumbersFactory.ZERO;
        INumber kwota12 = TNumbersFactory.ZERO;

        for (int i = 0; i < paymentsInfoTab.getCount(); i++) {
            UdrStruct poz = (UdrStruct) paymentsInfoTab.getValue(i);
            boolean isEurPayment = false;

            int walid = keym.getPcmWalId(poz.getFieldStringValue("CurrencyExtId"));
            String currencyCode = poz.getFieldStringValue("CurrencyCode");
            // EUR or EURO, ignoring case, sets kwota8 to TotalInCurrency and kwota9 to the rate. A
            // later EUR row replaces these values rather than adding to them.
            if (currencyCode.equalsIgnoreCase("EUR") || currencyCode.equalsIgnoreCase("EURO")) {
                kwota8 = TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("TotalInCurrency"));
                kwota9 = TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("CurrencyRate"));
                isEurPayment = true;
            }

            // Every non-default currency adds a row: walkwota is TotalInCurrency minus
            // ChangeInCurrency, and dokkwota is Total minus Change.
            if (!poz.getFieldBooleanValue("IsDefault")) {
                TBasicUdrStruct pozWaluty = new TBasicUdrStruct();
                pozWaluty.addIntegerValue("walid", walid);
                INumber walwota = substractValueChange(poz, "Total", true);
                pozWaluty.addBigDecimalValue("walkwota", walwota.asBigDecimal());
                pozWaluty.addBigDecimalValue("kurs", poz.getFieldBigDecimalValue("CurrencyRate"));
                INumber dokwota = substractValueChange(poz, "Total", false);
                pozWaluty.addBigDecimalValue("dokkwota", dokwota.asBigDecimal());
                walutatab.add(pozWaluty);
            }
            UdrTable paymentFormsTab = poz.getFieldTableValue("PaymentForms");
            for (int j = 0; j < paymentFormsTab.getCount(); j++) {
                UdrStruct ps = (UdrStruct) paymentFormsTab.getValue(j);
                // Form types map to fields: type 0 only in EUR to kwota7, 1 and 2 to kwota5, 3 to
                // kwota4, 4 to kwota6, 5 to kwota11, 6 to kwota10. Type 0 in other currencies and
                // other types are not summed, and each value is Value minus Change.
                int paymentformtype = ps.getFieldIntegerValue("paymentformtype");
                INumber paymentValue = substractValueChange(ps, "Value", false);
                if (paymentformtype == 0 && isEurPayment) {
                    kwota7 = kwota7.add(paymentValue);
                } else if (paymentformtype == 1) {
                    kwota5 = kwota5.add(paymentValue);
                } else if (paymentformtype == 2) {
                    kwota5 = kwota5.add(paymentValue);
                } else if (paymentformtype == 3) {
                    kwota4 = kwota4.add(paymentValue);
                } else if (paymentformtype == 4) {
                    kwota6 = kwota6.add(paymentValue);
                } else if (paymentformtype == 5) {
                    kwota11 = kwota11.add(paymentValue);
                } else if (paymentformtype == 6) {
                    kwota10 = kwota10.add(paymentValue);
                }
            }
        }

        FormyPlatnosci.addBigDecimalValue("kwota4", kwota4.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota5", kwota5.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota6", kwota6.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota7", kwota7.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota8", kwota8.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota9", kwota9.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota10", kwota10.asBigDecimal());
        FormyPlatnosci.addBigDecimalValue("kwota11", kwota11.asBigDecimal());
        // kwota12 is always zero.
        FormyPlatnosci.addBigDecimalValue("kwota12", kwota12.asBigDecimal());

        return FormyPlatnosci;
    }

    private INumber substractValueChange(UdrStruct ps, String valueFieldPrefix, boolean isWaluta) throws UdrException {

        // Value minus change for the prefix. Prefix Total with isWaluta reads TotalInCurrency and
        // ChangeInCurrency, so 50.00 and 5.00 give 45.00; without isWaluta, Total and Change are
        // read.
        String waluta = "";
        if (isWaluta) {
            waluta = "InCurrency";
        }
        return TNumbersFactory.createNumber(ps.getFieldBigDecimalValue(valueFieldPrefix + waluta))
                .subtract(TNumbersFactory.createNumber(ps.getFieldBigDecimalValue("Change" + waluta)));

    }

    /**
     * Stores a receipt-like document of type typDok; uzid here is the POS kasaid. It writes
     * loyalty points for types 55 and 77 and, for new documents, the TLibParagon copy, rule points
     * and shift state. A resend stores only the payment history.
     */
    private TBasicUdrStruct writeReceipt(TPosPremiumPcm72ShiftState posPremiumShiftState, ISqlDbResource resource, UdrStruct receipt, int typDok, int uzid, UdrStruct operator, TParamToOpenShiftProvider pcm72ShiftStateParamProv) throws Exception {
        TBasicUdrStruct rd = new TBasicUdrStruct();

        int posid = receipt.getFieldIntegerValue("PosId");
        IDateTime dateTime = TDateTimeFactory.createDateTime(receipt.getFieldDateValue("DateTime"));

        UdrStruct paragon = TPcmDbParagon.zapiszParagon(resource, receipt, typDok, getAspects(uzid, operator), locDb.isObslugaPartii(), null, false);
        int dokid = paragon.getFieldIntegerValue("dokid");
        rd.addStringValue("ExtDokId", Integer.toString(dokid));
        rd.addTableValue("DocItems", paragon.getFieldTableValue("PozDokTab"));

        // Points are BasePrice times Quantity, summed over the items. Two items of 10.00 with
        // quantity 1 give 20, and type 55 turns the total into -20. They are written in one row
        // for the stored customer KontrId.
        if (typDok == 55 || typDok == 77) {//Obsluga punktow lojalnosciowych
            if (receipt.hasField("DocItems")) {
                TBaseUdrTable tabelaPoz = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                INumber sumaPkt = TNumbersFactory.ZERO;
                UdrTable docItems = receipt.getFieldTableValue("DocItems");
                for (int i = 0; i < docItems.getCount(); i++) {
                    INumber PointsToAdd = TNumbersFactory.ZERO.add(TNumbersFactory.createNumber(((UdrStruct) docItems.getValue(i)).getFieldBigDecimalValue("BasePrice")))
                            .multiply(TNumbersFactory.createNumber(((UdrStruct) docItems.getValue(i)).getFieldBigDecimalValue("Quantity")));
                    if (typDok == 55) {
                        PointsToAdd = PointsToAdd.negate();
                    }
                    sumaPkt = sumaPkt.add(PointsToAdd);
                }
                TBasicUdrStruct durstruct = new TBasicUdrStruct();
                durstruct.addBigDecimalValue("PointsNumber", sumaPkt.asBigDecimal());
                tabelaPoz.addElement(durstruct);

                TBasicUdrStruct paragonWithPoints = new TBasicUdrStruct();
                paragonWithPoints.addTableValue("PointsDetails", tabelaPoz);

                try {
                    TPcmLoyalty.writeLoyaltyPoints(resource, idFactory.createFromInt(paragon.getFieldIntegerValue("KontrId")), idFactory.createFromInt(dokid), -1,
                            paragonWithPoints, idFactory, false);
                } catch (Exception ex) {
                    // Any failure of the points write becomes ESqlDbException without the cause.
                    throw new ESqlDbException(ex.getMessage());
                }

            }
        }

        if (!receipt.getFieldBooleanValue("IsDokUpdate")) {
            int ptypdok = 10;
            int libid = -1;
            if (writeToParagon) {
                libid = TLibParagon.writeDocument(receipt, uzid, ptypdok, dokid, resource, locDb.getLastAddedIdSql());
            }

            writePointsLoyaltySystem(dokid, libid, receipt, resource);

            // TotalBill and TotalBillCount from the POS are merged in for the shift state.
            TBasicUdrStruct stornoStruct = new TBasicUdrStruct();
            stornoStruct.addBigDecimalValue("TotalBill", receipt.getFieldBigDecimalValue("TotalBill"));
            stornoStruct.addIntegerValue("TotalBillCount", receipt.getFieldIntegerValue("TotalBillCount"));
            UdrStruct paragon2 = UdrFactory.combineUdrStruct(paragon, stornoStruct);

            // Storno totals are added first. Then type 21 counts as a new receipt and every other
            // type as cancelled, and currencies are updated only for type 21.
            if (supportShiftState && posPremiumShiftState != null) {
                posPremiumShiftState.stornoAdd(paragon2.getFieldBigDecimalValue("StornoBrutto"),
                        paragon2.getFieldIntegerValue("StornoCount"));
                posPremiumShiftState.aktualizacjaKasy(typDok == 21 ? TPosPremiumPcm72ShiftState.Pcm72ShiftStateType.sstNowyParagon : TPosPremiumPcm72ShiftState.Pcm72ShiftStateType.sstParagonAnulowany, paragon2.getFieldIntegerValue("uzid"), uzid, paragon2, pcm72ShiftStateParamProv, resource, locLog);
                if (typDok == 21) {
                    posPremiumShiftState.aktualizacjaKasyWaluty(paragon2.getFieldIntegerValue("uzid"), uzid, paragon2.getFieldTableValue("waluty"), resource, locLog);
                }
            }
        } else { //IsDokUpdate = true

            // A resend only stores the payment history text.
            writePaymentsHistory(dokid, receipt, resource);
        }

        // Rate entries and the RT link are written for new and resent documents alike.
        if (receipt.hasField("ReceiptRateLogEntries")) {
            UdrTable o = receipt.getFieldTableValue("ReceiptRateLogEntries");
            TPcmDbParagon.zapiszDokKurs(resource, locLog, o, dokid);
        }

        writeIdLink(LinkTypeDbToDb.Receipt, dokid, posid, receipt.getFieldIntegerValue("SystemNumber"), dateTime, resource);

        return rd;
    }

    /**
     * Stores a payment document. deleted is passed to zapiszPlatnosc and chooses sstWplataNaKasie
     * (true) or sstWyplataZKasy (false) for the shift state. typDok here receives the POS kasaid.
     */
    private UdrStruct writePayment(TPosPremiumPcm72ShiftState posPremiumShiftState, ISqlDbResource resource, UdrStruct payS, boolean deleted, int typDok, int uzid, UdrStruct operator, TParamToOpenShiftProvider pcm72ShiftStateParamProv) throws Exception {
        IDateTime dateTime = TDateTimeFactory.createDateTime(payS.getFieldDateValue("DateTime"));
        int posid = payS.getFieldIntegerValue("PosId");
        // LinkType 3 marks a correction of an earlier document, whose system number is
        // linkToAnotherDoc.
        boolean isCorrection = (payS.getFieldIntegerValue("LinkType") == 3);
        int idFromCorrection = payS.getFieldIntegerValue("linkToAnotherDoc");
        int reasonStornoReceiptSyn = payS.getFieldIntegerValue("SystemNumber");

        String rr = "";
        // Descriptions are dropped for corrections; a correction with deleted false still keeps
        // ReasonDescription.
        if (payS.hasField("Description") && payS.getFieldStringValue("Description") != null && !isCorrection) {
            rr = payS.getFieldStringValue("Description");
        }
        String rr2;
        rr2 = "";

        if (payS.hasField("ReasonDescription") && payS.getFieldStringValue("ReasonDescription") != null && !isCorrection) {
            rr2 = payS.getFieldStringValue("ReasonDescription");
        }

        if (!deleted && isCorrection) {
            if (rr2.length() == 0) {
                if (payS.hasField("ReasonDescription")) {
                    if (payS.getFieldStringValue("ReasonDescription") != null) {
                        rr2 = payS.getFieldStringValue("ReasonDescription");
                    }
                }
            }
        }

        TBasicUdrStruct payment = new TBasicUdrStruct();
        if (payS.getFieldBooleanValue("IsDokUpdate")) {
            payment.addIntegerValue("DokId", payS.getFieldIntegerValue("DokId"));
        }
        payment.addDateValue("DateTime", dateTime.getTime());
        payment.addStringValue("OperatorExtId", payS.getFieldStringValue("OperatorExtId"));
        payment.addStringValue("OperatorName", this.stringOrNull(payS.getFieldStringValue("operatorname")));
        payment.addStringValue("Description", rr);
        payment.addStringValue("ReasonDescription", rr2);
        payment.addTableValue("PaymentInfo", payS.getFieldTableValue("CurrencyInfo"));
        payment.addStringValue("DocNumber", payS.getFieldStringValue("DocNumber"));
        if (payS.hasField("ExtType")) {
            payment.addIntegerValue("ExtType", payS.getFieldIntegerValue("ExtType"));
        }

        // Saved with the aspects of the POS record.
        UdrStruct payment2 = TPcmDbParagon.zapiszPlatnosc(resource, payment, getAspects(typDok, operator), deleted, false);
        int corrdokid = payment2.getFieldIntegerValue("Dokid");

        // A correction with deleted false and no reason gets the number of the linked type 8
        // document as texts 17 and 18.
        if (!deleted && isCorrection) { // Correction
            if (rr2.length() == 0) {
                int dokid = TPcmTekstDok.getDokidFromParamWithoutTime("RT", posid, idFromCorrection, resource, false);
                if (dokid > 0) {
                    UdrStruct dok = TPcmDok.readDokRecordByDokId(dokid, resource, false);
                    if (dok != null && dok.getFieldIntegerValue("TypDok") == 8) {
                        String nrdok = dok.getFieldStringValue("NrDok");
                        writeTekstDok(resource, corrdokid, 17, nrdok);
                        writeTekstDok(resource, corrdokid, 18, nrdok);
                    }
                }
            }
        }

        int paymentformtype = payS.getFieldIntegerValue("type");

        // Types 21 to 27 never touch the shift state; other types update it for new documents
        // only.
        if (paymentformtype != 23 && paymentformtype != 24 && paymentformtype != 25 && paymentformtype != 26 && paymentformtype != 27 && paymentformtype != 21 && paymentformtype != 22) {
            if (supportShiftState && posPremiumShiftState != null) {
                if (!payS.getFieldBooleanValue("IsDokUpdate")) {
                    posPremiumShiftState.aktualizacjaKasy(deleted ? TPosPremiumPcm72ShiftState.Pcm72ShiftStateType.sstWplataNaKasie : TPosPremiumPcm72ShiftState.Pcm72ShiftStateType.sstWyplataZKasy, uzid, typDok, payment2, pcm72ShiftStateParamProv, resource, locLog);
                    if (payment2.hasField("walutatab")) {
                        posPremiumShiftState.aktualizacjaKasyWaluty(uzid, typDok, payment2.getFieldTableValue("walutatab"), resource, locLog);
                    }
                }
            }
        }
        if (payS.hasField("ReceiptRateLogEntries")) {
            UdrTable o = payS.getFieldTableValue("ReceiptRateLogEntries");
            TPcmDbParagon.zapiszDokKurs(resource, locLog, o, corrdokid);
        }

        // RT link from the document's own SystemNumber.
        writeIdLink(LinkTypeDbToDb.Receipt, corrdokid, posid, reasonStornoReceiptSyn, dateTime, resource);

        return payment2;
    }

    private void writeTekstDok(ISqlDbResource resource, int dokid, int znaczenie, String tekst) throws UdrException, ESqlDbException {
        // Inserts one text row with Dokid, znaczenie and tekst.
        TBasicUdrStruct tds = new TBasicUdrStruct();
        tds.addIntegerValue("Dokid", dokid);
        tds.addIntegerValue("znaczenie", znaczenie);
        tds.addStringValue("tekst", tekst);
        TPcmTekstDok.writeTekstDok(tds, resource, "", false);
    }

    private String stringOrNull(String b) {
        // Turns null into an empty string.
        return b != null ? b : "";
    }

    /**
     * Otwarcie zmiany kasjerskiej
     *
     * @return struktura z identyfikatorem dokumentu zmiany (DokId)
     * @throws NumberFormatException
     * @throws UdrException
     * @throws ESqlDbException
     * @throws EInvalidDateTimeException
     */
    private UdrStruct startCashierShift(UdrStruct shiftStruct,
            int kasjerId,
            UdrStruct connectionContext,
            TParamToOpenShiftProvider paramToOpenShiftHandler,
            IDateTime curDateTime,
            TPosPremiumPcm72ShiftState shiftState,
            boolean useExtentedEventJournal,
            String productIdVersionBuild,
            ISqlDbResource sqlDB)
            throws
            Exception {

        // Closes a temporary shift of the previously logged-in operator and clears the POS
        // currencies. For a shift that is not a service shift, it opens the shift, writes the
        // opening pay-in with ExtType 1 and updates the state. useExtentedEventJournal receives
        // locGetFromDbNextInDay and productIdVersionBuild the last-added-id SQL, as
        // sendReceiptOnline passes them.
        TBasicUdrStruct result = new TBasicUdrStruct();

        Integer posSystemNumber = shiftStruct.getFieldIntegerValue("SystemNumber");

        int paramkId = connectionContext.getFieldIntegerValue("KasaId");
        int magId = connectionContext.getFieldIntegerValue("MagId");
        final int posNumber = connectionContext.getFieldIntegerValue("Numer");

        // Zamknij zmianę tymczasową aktualnie zalogowanego kasjera
        int prevKasjerId = -1;
        if (shiftStruct.hasField("prevLoginOperatorExtId")) {

            // An empty or null previous operator id leaves prevKasjerId at -1, which skips the
            // close.
            if (shiftStruct.getFieldStringValue("prevLoginOperatorExtId") != null
                    && shiftStruct.getFieldStringValue("prevLoginOperatorExtId").length() > 0) {
                prevKasjerId = keym.getPcmUzId(shiftStruct.getFieldStringValue("prevLoginOperatorExtId"));
            }
        }

        // Only cashiers or supervisors have a temporary shift closed. A shift error is logged and
        // the start continues.
        if ((prevKasjerId > -1)
                && TPcmUzytkownik.isCashierOrSupervisor(prevKasjerId, sqlDB, false)) {
            try {
                TPcmDokumentWedrujacy.zamknijZmianeTymczasowo(prevKasjerId,
                        posNumber,
                        magId,
                        curDateTime,
                        sqlDB,
                        false,
                        locLog
                );
            } catch (EPcmCashierShift e) {
                locLog.logEvent(Level.SEVERE, e.getMessage());
            }
        }

        // Wyczyść Waluty
        shiftState.aktualizacjaKasyUsunWaluty(paramkId, sqlDB);

        // Zmiana kasjerska inna niż serwisowa
        if (!isCashierShiftServiceType(shiftStruct)) {

            // Waluty
            shiftState.aktualizacjaKasyZmienWaluty(kasjerId, paramkId, sqlDB);

            final String uzDane = shiftStruct.getFieldStringValue("OperatorName");

            // shiftStart returns 0 when no shift was opened.
            final int dokDniaId = shiftStart(sqlDB,
                    kasjerId,
                    paramkId,
                    magId,
                    posNumber,
                    posSystemNumber,
                    curDateTime,
                    uzDane,
                    productIdVersionBuild,
                    useExtentedEventJournal);

            TBasicUdrStruct openShiftData = UdrFactory.asBasicUdrStruct(shiftStruct);
            // ExtType 1 marks the opening pay-in. It is written with deleted true and a null state
            // object, so writePayment itself does not update the state.
            openShiftData.addIntegerValue("ExtType", 1);
            UdrStruct openShiftResult = writePayment(null,
                    sqlDB,
                    openShiftData,
                    true,
                    paramkId,
                    kasjerId,
                    connectionContext,
                    paramToOpenShiftHandler);

            // Kwota otwarcia
            shiftState.aktualizacjaKasy(
                    TPosPremiumPcm72ShiftState.Pcm72ShiftStateType.sstOtwarcieZmiany,
                    kasjerId,
                    paramkId, openShiftResult, null,
                    sqlDB,
                    locLog);

            // Otwarcie kasy skutkuje zmianą kasjera, jeżeli ustawiłem nowe waluty, to powinienem je przekazać poniższą metodą do widoku
            if (openShiftResult.hasField("waluta")) {
                // A single currency returned by the pay-in is passed on as a one-row table.
                TBaseUdrTable tabWal = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                tabWal.addElement(openShiftResult.getFieldStructValue("waluta"));
                shiftState.aktualizacjaKasyWaluty(kasjerId, paramkId, tabWal, sqlDB, locLog);
            }

            // Kurs walut
            if (shiftStruct.hasField("ReceiptRateLogEntries")
                    && (dokDniaId > 0)) {
                // Rate entries are stored only when a shift document was opened.
                UdrTable tabKurs = shiftStruct.getFieldTableValue("ReceiptRateLogEntries");
                TPcmDbParagon.zapiszDokKurs(sqlDB, locLog, tabKurs, dokDniaId);
            }

            result.addIntegerValue("DokId", dokDniaId);
        } else {
            // A service shift only logs, and the result has no DokId.
            locLog.logEvent(Level.INFO, "Użytkownik nie jest kasjerem lub nie jest zmiana kasjerska serwisowa");
        }

        return result;
    }

    boolean isCashierShiftServiceType(UdrStruct shiftStruct) throws UdrException {

        // Defaults to type 1. Only an integer OperatorShiftType is read, and 4 means a service
        // shift; every call logs the type.
        int operatorShiftType = 1;
        if (shiftStruct.hasField("OperatorShiftType")
                && shiftStruct.getFieldType("OperatorShiftType") == UdrStruct.FieldType.INTEGER) {
            operatorShiftType = shiftStruct.getFieldIntegerValue("OperatorShiftType");
        }

        boolean isCashierServiceShift = (operatorShiftType == 4);

        locLog.logEvent(Level.INFO, "Typ zmiany kasjerskiej: " + operatorShiftType + ", czyli "
                + (isCashierServiceShift ? "serwisowa" : "zwykła"));
        return isCashierServiceShift;

    }

    /**
     * Ends a shift. For non-service shifts it writes the closing payout with ExtType 2 and updates
     * state and currencies, then closes the shift definitively and stores rate entries. Errors of
     * the close are logged and not thrown, and shiftStop runs afterwards.
     */
    private void stopCashierShift(UdrStruct shiftStruct,
            final int kasjerId,
            final UdrStruct ctx,
            TParamToOpenShiftProvider paramToOpenShiftHandler,
            IDateTime curDateTime,
            TPosPremiumPcm72ShiftState shiftState,
            boolean useExtentedEventJournal,
            String productIdVersionBuild,
            final ISqlDbResource sqlDB,
            boolean closeAcompaniedDok)
            throws ESqlDbException, UdrException {

        // Non-cashiers return without any change, including no shiftStop.
        if (!TPcmUzytkownik.isCashierOrSupervisor(kasjerId, sqlDB, false)) {
            return;
        }

        int closedDokId = 0;
        int paramkId = ctx.getFieldIntegerValue("KasaId");
        int magId = ctx.getFieldIntegerValue("MagId");
        final int posNumber = ctx.getFieldIntegerValue("Numer");

        try {
            // Zmiana kasjerska inna niż serwisowa
            if (!isCashierShiftServiceType(shiftStruct)) {

                // Kwota zamknięcia
                TBasicUdrStruct closeShiftData = UdrFactory.asBasicUdrStruct(shiftStruct);
                closeShiftData.addIntegerValue("ExtType", 2);
                UdrStruct closeShiftResult = writePayment(null, sqlDB, closeShiftData, false, paramkId,
                        kasjerId, ctx, paramToOpenShiftHandler);
                // The close result is passed with the same state type, sstOtwarcieZmiany, as the
                // opening pay-in.
                shiftState.aktualizacjaKasy(
                        TPosPremiumPcm72ShiftState.Pcm72ShiftStateType.sstOtwarcieZmiany,
                        kasjerId,
                        paramkId,
                        closeShiftResult,
                        null,
                        sqlDB,
                        locLog);

                // Przekazanie walut zamknięcia do widoku
                if (closeShiftResult.hasField("waluta")) {
                    TBaseUdrTable tabWal = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    tabWal.addElement(closeShiftResult.getFieldStructValue("waluta"));
                    shiftState.aktualizacjaKasyWaluty(kasjerId, paramkId, tabWal, sqlDB, locLog);
                }
            }

            // Zmiana zostaje zamknięta
            closedDokId = TPcmDokumentWedrujacy.zamknijZmianeDefinitywnie(kasjerId,
                    posNumber,
                    magId,
                    curDateTime,
                    BigDecimal.ZERO,
                    sqlDB,
                    false,
                    locLog,
                    closeAcompaniedDok
            );
            // Kurs walut

            if (shiftStruct.hasField("ReceiptRateLogEntries")
                    && (closedDokId > 0)) {
                // Rate entries go on the closing document when one was returned.
                UdrTable tabKurs = shiftStruct.getFieldTableValue("ReceiptRateLogEntries");
                TPcmDbParagon.zapiszDokKurs(sqlDB, locLog, tabKurs, closedDokId);
            }

        } catch (EPcmCashierShift e) {
            locLog.logEvent(Level.SEVERE, e.getMessage(), e);
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
        }

        // Runs after success and after the logged errors alike.
        shiftState.shiftStop(paramkId, sqlDB);
    }

    /**
     * Opens a shift from PowiazanieUz. No link opens a new shift. A link to a document whose
     * typDok is not 70 picks by opcja3: 2 reopens a temporarily closed shift, 0 and 3 open a new
     * one, other values only log. A typDok 70 document opens nothing. Each opened shift gets an RT
     * link with the POS number.
     */
    private int shiftStart(
            final ISqlDbResource sqlDB,
            final int kasjerId,
            final int paramkId,
            final int magId,
            final int posNumber,
            final int posSystemNumber,
            IDateTime curDateTime,
            final String uzDane,
            final String productIdVersionBuild,
            final boolean useExtentedEventJournal
    )
            throws ESqlDbException, UdrException {
        int dokDniaId = 0;

        // pobierz DOKID z tabeli POWIAZANIEUZ - sprawdzenie informacji czy ma zakladac
        // nowa zmiana czy wybrac otworzona przez Galnolix BO
        int opcja3;
        int DOKID;
        // DOKID above 0 means a link exists.
        DOKID = TPcmPowiazanieUz.readDokid(kasjerId, sqlDB, false);

        try {
            if (DOKID > 0) {
                UdrStruct offlineDokDniaStruct = TPcmDok.readDokRecordByDokId(DOKID, sqlDB, false);

                // jezeli dokument wedrujacy dokid z tabeli POWIAZANIEUZ nie jest dokumentem typu 70

                if (offlineDokDniaStruct.getFieldIntegerValue("typDok").intValue() != 70) {

                    opcja3 = offlineDokDniaStruct.getFieldIntegerValue("opcja3").intValue();
                    switch (opcja3) {

                        case 2:
                            dokDniaId = TPcmDokumentWedrujacy.otworzZmianeTymczasowoZamknieta(kasjerId,
                                    paramkId,
                                    curDateTime,
                                    sqlDB, productIdVersionBuild,
                                    useExtentedEventJournal,
                                    false,
                                    locLog);

                            locLog.logEvent(
                                    Level.INFO,
                                    "Znaleziono powiązanie w tabeli PowiazanieUz dokid = " + DOKID + " zmiana tymczasowo zamknięta opcja3=2 otwieram ponownie"
                            );
                            locLog.logEvent(
                                    Level.INFO,
                                    "Parametry uzid=" + kasjerId + ", kasaid=" + paramkId + ", posnumber=" + posNumber + ", operatorName=" + uzDane
                            );
                            writeIdLink(
                                    LinkTypeDbToDb.Receipt,
                                    dokDniaId,
                                    posNumber,
                                    posSystemNumber,
                                    curDateTime,
                                    sqlDB
                            );
                            break;

                        case 0:
                            dokDniaId = TPcmDokumentWedrujacy.otworzNowaZmiane(
                                    sqlDB,
                                    kasjerId,
                                    paramkId,
                                    magId,
                                    posNumber,
                                    curDateTime,
                                    uzDane,
                                    productIdVersionBuild,
                                    useExtentedEventJournal,
                                    false,
                                    locLog
                            );
                            locLog.logEvent(
                                    Level.INFO,
                                    "Znaleziono powiązanie w tabeli PowiazanieUz dokid = " + DOKID + " zmiana rozliczona opcja3=0"
                            );
                            locLog.logEvent(
                                    Level.INFO,
                                    "Parametry uzid=" + kasjerId + ", kasaid=" + paramkId + ", posnumber=" + posNumber + ", operatorName=" + uzDane
                            );
                            writeIdLink(
                                    LinkTypeDbToDb.Receipt,
                                    dokDniaId,
                                    posNumber,
                                    posSystemNumber,
                                    curDateTime,
                                    sqlDB
                            );
                            break;

                        case 3:
                            dokDniaId = TPcmDokumentWedrujacy.otworzNowaZmiane(
                                    sqlDB,
                                    kasjerId,
                                    paramkId,
                                    magId,
                                    posNumber,
                                    curDateTime,
                                    uzDane,
                                    productIdVersionBuild,
                                    useExtentedEventJournal,
                                    false,
                                    locLog
                            );
                            locLog.logEvent(
                                    Level.INFO,
                                    "Znaleziono powiązanie w tabeli PowiazanieUz dokid = " + DOKID + " zmiana rozliczona opcja3=3"
                            );
                            locLog.logEvent(
                                    Level.INFO,
                                    "Parametry uzid=" + kasjerId + ", kasaid=" + paramkId + ", posnumber=" + posNumber + ", operatorName=" + uzDane
                            );
                            writeIdLink(
                                    LinkTypeDbToDb.Receipt,
                                    dokDniaId,
                                    posNumber,
                                    posSystemNumber,
                                    curDateTime,
                                    sqlDB
                            );
                            break;

                        default:
                            locLog.logEvent(
                                    Level.INFO,
                                    "Znaleziono powiązanie w tabeli PowiazanieUz dokid = " + DOKID + " parametry w polu opcja3 są nierozpoznane"
                            );
                            break;
                    }

                }

                // This message is logged for every linked case, whichever branch ran.
                locLog.logEvent(
                        Level.INFO,
                        "Znaleziono powiązanie w tabeli PowiazanieUz dokid = " + DOKID + " wskazuje na dokument wędrujący"
                );
            } else {
                dokDniaId = TPcmDokumentWedrujacy.otworzNowaZmiane(
                        sqlDB,
                        kasjerId,
                        paramkId,
                        magId,
                        posNumber,
                        curDateTime,
                        uzDane,
                        productIdVersionBuild,
                        useExtentedEventJournal,
                        false,
                        locLog
                );
                locLog.logEvent(
                        Level.INFO,
                        "Nie znaleziono powiązania w tabeli PowiazanieUz  - Nowa zmiana"
                );
                locLog.logEvent(
                        Level.INFO,
                        "Parametry uzid=" + kasjerId + ", kasaid=" + paramkId + ", posnumber=" + posNumber + ", operatorName=" + uzDane
                );
                writeIdLink(
                        LinkTypeDbToDb.Receipt,
                        dokDniaId,
                        posNumber,
                        posSystemNumber,
                        curDateTime,
                        sqlDB
                );
            }
        } catch (EPcmCashierShift e) {
            // Shift errors are logged, and the id reached so far, often 0, is returned.
            locLog.logEvent(Level.SEVERE, e.getMessage());
        }

        return dokDniaId;
    }

    // Tworzenie wpisów w postaci: typ PF, numer PF, kwota, opis PF, itemid, 0, rabat, prowizja, koszt, upust
    private void addTypePFtoTekstDok(LinkedList<String> textDokZero,
            LinkedList<String> textDokTotalCashie,
            LinkedList<String> textDokTotal,
            int pfType, int pfNumber,
            INumber pfTotalValue,
            INumber pfTransactionValue,
            String pfDescription,
            int pfitemid, int rabat,
            int prowizja,
            int koszt,
            int upust) {
        // Three lines for one form: zero amount, cashier amount and system amount. The caller
        // passes its five payment counts into the last five parameters. Type 1, number 4, amount
        // 120.5 and text Karta give "01;4;120.50;Karta;0;0;0;0;0;0" as the cashier line.
        textDokZero.add("0" + pfType + ";" + pfNumber + ";" + TNumbersFactory.ZERO.toStringFormatted("0.00") + ";" + pfDescription + ";0;0;0;0;0;0");
        textDokTotalCashie.add("0" + pfType + ";" + pfNumber + ";" + pfTransactionValue.toStringFormatted("0.00") + ";" + pfDescription + ";0;0;0;0;0;0");
        textDokTotal.add("0" + pfType + ";" + pfNumber + ";" + pfTotalValue.toStringFormatted("0.00") + ";" + pfDescription + ";" + pfitemid + ";0;" + rabat + ";" + prowizja + ";" + koszt + ";" + upust);
    }

    private String createPFTekstDokShort(int pfType, int pfNumber, INumber pfTotalValue,
            String pfDescription) {
        // Refund line: type 4, number 2, amount 15 and text Bon give "04;2;15.00;Bon;0;0;0;0;0;0".
        String ret = "";
        ret += "" + "0" + pfType + ";";
        ret += Integer.toString(pfNumber) + ";";
        ret += pfTotalValue.toStringFormatted("0.00") + ";";
        ret += pfDescription + ";";
        ret += "0;0;0;0;0;0";

        return ret;
    }

    private void writeToTextDokPF(int dokId, LinkedList<String> textDok, final ISqlDbResource sqlDB) throws UdrException, ESqlDbException {

        // numery pól tekstu dokumentu dla form płatności zaczynają się od 2000
        int paramTekstDokField = 2000;

        // Each entry takes the next field number, so three entries are stored as 2000, 2001 and
        // 2002 in list order.
        ListIterator<String> iterator = textDok.listIterator();
        try {
            while (iterator.hasNext()) {
                String paramTekstDokValue = iterator.next();
                writeTekstDok(sqlDB, dokId, paramTekstDokField, paramTekstDokValue);
                paramTekstDokField++;
            }
        } catch (NoSuchElementException ex) {
        }
    }

    private void writeToTextDokPF(int dokId, ArrayList<String> opisDok, final ISqlDbResource sqlDB) throws UdrException, ESqlDbException {
        // Same numbering from 2000 for the list of refund lines.
        int paramTekstDokField = 2000;
        try {
            for (int i = 0; i < opisDok.size(); i++) {
                String paramTekstDokValue = opisDok.get(i);
                writeTekstDok(sqlDB, dokId, paramTekstDokField, paramTekstDokValue);
                paramTekstDokField++;
            }
        } catch (NoSuchElementException ex) {
        }
    }

    /**
     * Writes a currency row for every non-default currency, even with a zero amount. The amount is
     * the type 0 forms' totalCashier or total plus any part clearing amount of the currency, and
     * dokkwota is that amount times the rate, so 100 at 4.30 gives 430.
     */
    private void addCurrencyToDokWaluta(int index,
            boolean forCashier,
            UdrTable tabWal,
            PcmPartClearing pcmClearing,
            final ISqlDbResource sqlDB)
            throws UdrException, ESqlDbException {
        // Inms BO przekazuje rozbite na waluty dane - trzeba to posklejać....

        for (int i = 0; i < tabWal.getCount(); i++) {
            UdrStruct structWal = (UdrStruct) tabWal.getValue(i);
            int walId = keym.getPcmWalId(structWal.getFieldStringValue("CurrencyExtId"));
            final boolean isDefaultCurrency = structWal.getFieldBooleanValue("IsDefault");

            INumber rate = TNumbersFactory.createNumber(structWal.getFieldBigDecimalValue("Rate"));

            // W dokumentach wędrujących wartości obliczam SUMARYCZNIE!!!
            INumber wplWal = TNumbersFactory.ZERO;

            UdrTable tabFormyPlatnosci = structWal.getFieldTableValue("PaymentForms");
            for (int j = 0; j < tabFormyPlatnosci.getCount(); j++) {
                UdrStruct structFormaPlatnosci = (UdrStruct) tabFormyPlatnosci.getValue(j);

                if (!isDefaultCurrency && (structFormaPlatnosci.getFieldIntegerValue("type").intValue() == 0)) {
                    if (forCashier) {
                        wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("totalCashier")));
                    } else {
                        wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("total")));
                    }
                }
            }

            if (null != pcmClearing) {
                Pcm72DokWaluta pcm72DokWaluta = pcmClearing.getCurrency(walId);
                if (null != pcm72DokWaluta) {
                    wplWal = wplWal.add(pcm72DokWaluta.getWalKwota());
                }
            }

            // Zapis rekordu waluty dokumentu
            if (!isDefaultCurrency) {
                TBasicUdrStruct structRecord = new TBasicUdrStruct();
                structRecord.addIntegerValue("walid", walId);
                structRecord.addBigDecimalValue("walkwota", wplWal.asBigDecimal());
                structRecord.addBigDecimalValue("kurs", rate.asBigDecimal());
                structRecord.addBigDecimalValue("dokkwota", wplWal.multiply(rate).asBigDecimal());
                structRecord.addIntegerValue("dokid", index);
                TPcmDokWaluta.writeDokWaluta(structRecord, sqlDB, false, locLog);
            }
        }

    }

    /**
     * Like addCurrencyToDokWaluta, but sums the field chosen by typKwotyWplatyWyplaty, has no part
     * clearing amount and writes only positive sums.
     */
    private void writeWplatyWyplatyToDokWaluta(int index,
            TypKwotyWplatyWyplaty typKwotyWplatyWyplaty,
            UdrTable tabWal,
            final ISqlDbResource sqlDB)
            throws UdrException, ESqlDbException {
        // Inms BO przekazuje rozbite na waluty dane - trzeba to posklejać....

        for (int i = 0; i < tabWal.getCount(); i++) {
            UdrStruct structWal = (UdrStruct) tabWal.getValue(i);
            int walId = keym.getPcmWalId(structWal.getFieldStringValue("CurrencyExtId"));
            final boolean isDefaultCurrency = structWal.getFieldBooleanValue("IsDefault");

            INumber rate = TNumbersFactory.createNumber(structWal.getFieldBigDecimalValue("Rate"));

            // W dokumentach wędrujących wartości obliczam SUMARYCZNIE!!!
            INumber wplWal = TNumbersFactory.ZERO;
            UdrTable tabFormyPlatnosci = structWal.getFieldTableValue("PaymentForms");
            for (int j = 0; j < tabFormyPlatnosci.getCount(); j++) {
                UdrStruct structFormaPlatnosci = (UdrStruct) tabFormyPlatnosci.getValue(j);

                if (!isDefaultCurrency && (structFormaPlatnosci.getFieldIntegerValue("type").intValue() == 0)) {
                    switch (typKwotyWplatyWyplaty) {
                        case typKwotyWplata:
                            wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("PaymentIn")));
                            break;
                        case typKwotyWyplata:
                            wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("PaymentOut")));
                            break;
                        case typKwotyWyplataZwroty:
                            wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("PaymentOutOnRefund")));
                            break;
                        case typKwotyWyplataDoBanku:
                            wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("PaymentOutToBank")));
                            break;
                        case typKwotyOtwarcie:
                            wplWal = wplWal.add(TNumbersFactory.createNumber(structFormaPlatnosci.getFieldBigDecimalValue("PaymentInOnOpen")));
                            break;
                    }
                }
            }

            // Zapis rekordu waluty dokumentu
            if (wplWal.isPositive()) {
                TBasicUdrStruct structRecord = new TBasicUdrStruct();
                structRecord.addIntegerValue("walid", walId);
                structRecord.addBigDecimalValue("walkwota", wplWal.asBigDecimal());
                structRecord.addBigDecimalValue("kurs", rate.asBigDecimal());
                structRecord.addBigDecimalValue("dokkwota", wplWal.multiply(rate).asBigDecimal());
                structRecord.addIntegerValue("dokid", index);

                TPcmDokWaluta.writeDokWaluta(structRecord, sqlDB, false, locLog);
            }
        }

    }

    /**
     * Writes the loyalty points of a document; uzId receives the TLibParagon id or -1 from the
     * callers. It needs LoyaltyPointsTable and a customer known to keym; otherwise it logs a
     * warning and returns.
     */
    private void writePointsLoyaltySystem(Integer dokId,
            Integer uzId,
            UdrStruct dokStruct,
            ISqlDbResource sqlDB)
            throws UdrException {

        if (!dokStruct.hasField("LoyaltyPointsTable")) {
            return;
        }

        Integer kontrId = null;

        String custExtId = dokStruct.getFieldStringValue("CustomerExtId");
        if (custExtId != null) {

            try {
                kontrId = keym.getPcmKontrId(custExtId);
            } catch (ESqlDbException ex) {
                locLog.logEvent(Level.WARNING,
                        "Brak klienta, zapis punktów naliczonych przez system lojalnościowy nie będzie kontynuowany");
                return;
            }
        }

        if (kontrId == null) {
            locLog.logEvent(Level.WARNING,
                    "Brak klienta, zapis punktów naliczonych przez system lojalnościowy nie będzie kontynuowany");
            return;
        }

        TBaseUdrTable ruleDetails = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        UdrTable tabLoy = dokStruct.getFieldTableValue("LoyaltyPointsTable");

        UdrIdentifier ikmiKontrId = idFactory.createFromInt(kontrId);
        UdrIdentifier ikmiDokId = idFactory.createFromInt(dokId);

        for (int i = 0; i < tabLoy.getCount(); i++) {

            UdrStruct loyStruct = (UdrStruct) tabLoy.getValue(i);

            Integer ruleId = null;
            try {
                // A RuleExtId that is not a number is logged and that row is skipped.
                ruleId = Integer.parseInt(loyStruct.getFieldStringValue("RuleExtId"));
            } catch (RuntimeException ex) {
                locLog.logEvent(Level.SEVERE, "Zapis punktów lojalnosciowych", ex);
            }
            if (ruleId != null) {
                TBasicUdrStruct ruleDet = new TBasicUdrStruct();
                ruleDet.addIdentifierValue("RuleId", idFactory.createFromInt(ruleId));
                ruleDet.addBigDecimalValue("PointsNumber", loyStruct.getFieldBigDecimalValue("points"));
                ruleDetails.addElement(ruleDet);
            }
        }

        // Nothing is written when no row had a valid rule; write errors are logged, not thrown.
        if (ruleDetails.getCount() > 0) {
            try {
                TBasicUdrStruct newPointsRecord = new TBasicUdrStruct();
                newPointsRecord.addTableValue("PointsDetails", ruleDetails);

                TPcmLoyalty.writeLoyaltyPoints(
                        sqlDB,
                        ikmiKontrId,
                        ikmiDokId,
                        uzId,
                        newPointsRecord,
                        idFactory,
                        false);

            } catch (Exception ex) {

                locLog.logEvent(Level.SEVERE, "Zapis punktów lojalnosciowych", ex);
            }

        }
    }

    // zapis pełnej historii płatności paragonu w tekście dokumentu
    private void writePaymentsHistory(Integer dokId, UdrStruct dokStruct, ISqlDbResource sqlDB)
            throws UdrException, ESqlDbException {

        // Text type 106 holds PaymentsHistory. It is inserted when absent and updated otherwise,
        // and nothing happens without the field.
        if (!dokStruct.hasField("PaymentsHistory")) {
            return;
        }

        try {

            String paymentsHistory = dokStruct.getFieldStringValue("PaymentsHistory");
            UdrStruct dok_struct = TPcmTekstDok.readTextDok(dokId, 106, sqlDB, false);

            if (dok_struct == null) {
                TPcmTekstDok.writeTekstDok(dokId.intValue(), 106, paymentsHistory, sqlDB, false);
            } else {
                TPcmTekstDok.updateTekstDok(dokId, 106, paymentsHistory, sqlDB, false);
            }
        } catch (UdrException ex) {
            locLog.logEvent(Level.SEVERE, "Zapis historii płatności dla paragonu", ex);
            throw ex;
        } catch (ESqlDbException ex) {
            locLog.logEvent(Level.SEVERE, "Zapis historii płatności dla paragonu", ex);
            throw ex;
        }
    }

    /**
     * Sprawdzenie połączenia z bazą danych
     *
     * @return true jest połączenie
     */
    public boolean getConnectionStatus() {
        return locDb.getConnectionStatus();
    }

    /**
     * Sprawdzenie połączenia z bazą danych
     *
     * @return <b>true</b> - połączenie zostało sprawdzone lub nie wymaga
     * sprawdzenia
     */
    public boolean isConnectionValid() {
        return locDb.isConnectionValid();
    }
  
  
  public void loadLocalData() throws ESqlDbException{
    // Reads local data once and only while the connection is up; until then every POS lookup
    // fails.
    boolean active=locDb.getConnectionStatus();
    if(!localDataRead && active){
      readLocalData(locPrinterNumber);
      localDataRead=true;
    }
  }
  
  public IDateTime readServerTime() throws Exception {
    // The time comes from the database server's getdate(), not from this machine's clock.
    String sqlString="select getdate() as czas";
    UdrStruct data=null;
    ISqlDbResource res=null;
    try{
      res=locDb.getResource();
      data=TSqlDbNamedFactory.readStructOrNullWithRowConv(
              res,sqlString,
              TSqlDbNamedFactory.createEmptyParamList(),
              null,false);
      return TDateTimeFactory.createDateTime(data.getFieldDateValue("czas"));
    }finally{
      if(res!=null){
        res.release();
        res=null;
      }
    }
  }
  

  public void testAndReConnect(){
    locDb.testAndReConnect();
  }

  public void setMessageListener(IPcm72DbxStatusListener listener){
    locDb.setMessageListener(listener);
  }
  
  public void setStop(){
    locDb.setStop();
  }

  public void closeConnection() {
    try{
      // Flags are cleared first; an error there is only logged, so the connection is still closed.
      clearFlagiWZapisie();
    }catch(Throwable t){
      locLog.logEvent(Level.SEVERE,t.getMessage(),t);
    };
    locDb.closeConnection(false);
  }

  public void connect() {
    // After connecting, the optional product fields are checked; an error is only logged.
    locDb.connect();
    try {
      Pcm72Towar.checkOptionalFields(locDb.getResource(), true);
    } catch (ESqlDbException e) {
      if(locLog!=null){
        locLog.logEvent(Level.SEVERE,e.getMessage(),e);
      }
    }
  }

  /** domyślnie true*/
  public boolean isSupportShiftState() {
    return supportShiftState;
  }

  public void setSupportShiftState(boolean supportShiftState) {
    this.supportShiftState = supportShiftState;
  }
  
  private synchronized ICollectorPcmPremiumDataExchange getCollectorDocs(){
    // Synchronized so that parallel callers share one collector.
    if(collector==null){
      collector=TPcmSalesAndDataFiscalImportFactory.createCollectorPcmPremiumDataExchange(
          dokumentWriteMode,locPrinterNumber,locDb,locLog);
    };
    return collector;
  }
  public void signalPosPremiumExportCompleted(boolean vatUpdated) throws ESqlDbException{
    // Tells the collector the export finished, and whether VAT rates were updated.
    getCollectorDocs().exportCompleted(vatUpdated);
  }
  public boolean getInfoAllocateProductGroupOnPos(){
    return locAllocateProductGroupOnPos;
  }
  
  public IDePosPcm72Object processDataExchangeObject(
      UdrStruct struct) throws ESqlDbException {
    // Dispatches on the object type parsed from struct and puts any answer into posData; the
    // received data is cleaned before returning. An unknown type is only logged.
    try {
      TDePosPcm72Object result=new TDePosPcm72Object(struct);
      
      if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.UnsupportedOperation){
        locLog.logEvent(Level.INFO,"[processDataExchangeObject] Nierozpoznany typ obiektu");
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.IncorrectPaymentOnShiftOpen){
        IDateTime timeStart=
            TDateTimeFactory.createDateTime(
                result.getPcm72Data().getFieldDateValue("TimeStart"));
        IDateTime timeStop=
            TDateTimeFactory.createDateTime(
                result.getPcm72Data().getFieldDateValue("TimeStop"));
        int kasaId=result.getPcm72Data().getFieldIntegerValue("kasaid");
        TBasicUdrStruct resultStruct=new TBasicUdrStruct();
        // Reads the incorrect shift-open payments of a POS between the two times into table.
        resultStruct.addTableValue("table", readIncorrectPaymentOnShiftOpen(timeStart,timeStop,kasaId));
        result.setPosData(resultStruct);
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.UpdateShiftOpen){
        int dokumentId=result.getPcm72Data().getFieldIntegerValue("dokid");
        // The field uzid is compared with the document's user in
        // updateIncorrectPaymentOnShiftOpen.
        int dailyNo=result.getPcm72Data().getFieldIntegerValue("uzid");
        INumber  payIn=TNumbersFactory.createNumber(result.getPcm72Data().getFieldBigDecimalValue("payin"));
        TBasicUdrStruct resultStruct=new TBasicUdrStruct();
        resultStruct.addBooleanValue("update",
            updateIncorrectPaymentOnShiftOpen(
                dokumentId,dailyNo,payIn,
                result.getPcm72Data().getFieldStringValue("link"),
                result.getPcm72Data().getFieldStringValue("operatorname")));
        result.setPosData(resultStruct);
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.DeleteDocument){
        UdrStruct data=result.getPcm72Data();
        // Either one Dokid or a TableDokid table of numeric strings; each document is set inactive
        // on its own.
        if(data.hasField("Dokid")){
          int dokid=data.getFieldIntegerValue("dokid");
          deleteDok(dokid);
        }else if(data.hasField("TableDokid")){
          UdrTable table=data.getFieldTableValue("TableDokid");
          for(int i=0;i<table.getCount();i++){
            String dokid=table.getValue(i).toString();
            deleteDok(Integer.parseInt(dokid));
          }
        }
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.ReadZmiana){
        UdrStruct data=result.getPcm72Data();
        TBaseUdrTable table=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        UdrClosableIterator itu=TPcmZmiana.odczytZmiana(data, locDb.getResource(), true);
        while(itu.next()){
          UdrStruct dok=itu.getCurrentValue();
          table.addElement(dok);
        }
        itu.close();
        itu=null;
        TBasicUdrStruct tmpStruct=new TBasicUdrStruct();
        tmpStruct.addTableValue("table", table);
        result.setPosData(tmpStruct);
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.UpdateFiscalReport){
        TBasicUdrStruct tmpStruct=new TBasicUdrStruct();
        TFiscalReportUpdate u=new TFiscalReportUpdate(result.getPcm72Data());
        // A failed fiscal report update is printed and reported as updateOk false instead of being
        // thrown.
        try{
          sendDailyFiscalReportOnline(u);
          tmpStruct.addBooleanValue("updateOk", true);
        }catch(Throwable t){
          t.printStackTrace();
          tmpStruct.addBooleanValue("updateOk", false);
        }
        result.setPosData(tmpStruct);
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.RemoveErrorDocument){
        result.setPosData(rollbackDocument(result));
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.RemoveSummaryDocs){
        deleteSummaryDocs(result);
      }
      result.cleanPcm72Data();
      return result;
      
    } catch (UdrException e) {
      throw new ESqlDbException("Błąd struktury danych", e);
    }
  }

  private void deleteDok(int dokumentId) throws ESqlDbException{
    ISqlDbResource res=null;
    try{
      res=locDb.getResource();
      TBasicUdrStruct dokStruct=new TBasicUdrStruct();
      // Sets aktywny to 0; the row itself stays in the table.
      dokStruct.addIntegerValue("dokid", dokumentId);
      dokStruct.addIntegerValue("aktywny", 0);
      TPcmDok.updateDok(dokStruct, res, true, locLog);
    }finally{
      if(res!=null){
        res.release();
        res=null;
      };
    }        
  }
  
  private TBaseUdrTable readIncorrectPaymentOnShiftOpen(
      IDateTime timeStart,IDateTime timeStop,int kasaId
      ) throws ESqlDbException{
    ISqlDbResource res=null;
    try{
      res=locDb.getResource();
      TBaseUdrTable tmpTab=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      for(UdrStruct el:TPcmServiceExchange.serviceReadIncorrectPaymentOnShiftOpen(
              timeStart, timeStop, kasaId, res, false)){
        tmpTab.addElement(el);
      };
      return tmpTab;
    } catch (UdrException e) {
      throw new ESqlDbException("Błąd struktury danych", e);
    } finally{
      if(res!=null){
        res.release();
        res=null;
      }
    }
  }
  
  private boolean updateIncorrectPaymentOnShiftOpen(
      int dokumentId,int dailyNo,INumber  payIn,String link, String operator
      ) throws ESqlDbException {
    
    ISqlDbResource res=null;
    try {
      res=locDb.getResource();
      locDb.startTransaction(res);
      Pcm72Dok dok=Pcm72Dok.selectDok(dokumentId, res, false);
      boolean result=true;
      // Only a type 54 document of that user is changed: Razem becomes payIn, text 31 the operator
      // and text 16 the link. Otherwise false is returned and the unchanged transaction is still
      // committed.
      if(dok.getUzid()==dailyNo && dok.getTypDok()==54){
        dok.setRazem(payIn);
        dok.update(res,false,locLog);
        TPcmTekstDok.save(dokumentId, 31 ,operator, res, false);
        TPcmTekstDok.save(dokumentId, 16 ,link, res, false);
      }else{
        result=false;
      }
      locDb.commitTransaction(res);
      return result;
    } catch (ESqlDbException e) {
      locDb.rollbackTransaction(res);
      throw e;
    } finally{
      if(res!=null){
        res.release();
        res=null;
      }
    }
  }

  private void deleteSummaryDocs(TDePosPcm72Object result)  
      throws ESqlDbException {
    TBasicUdrStruct resultStruct=new TBasicUdrStruct();
    try{
      IDateTime start=TDateTimeFactory.createDateTime(
          result.getPcm72Data().getFieldDateValue("DateStart"));
      IDateTime stop=TDateTimeFactory.createDateTime(
          result.getPcm72Data().getFieldDateValue("DateStop"));
      int kasaId=result.getPcm72Data().getFieldIntegerValue("kasaid");
      // Summary documents of the POS in the period are removed, and detail receipts too when
      // RemoveDetailDocs is true.
      TDbLibServicePremiumDataExchange.removeSummaryDocs(kasaId, start,stop, locDb.getResource(), true, locLog);
      if(result.getPcm72Data().getFieldBooleanValue("RemoveDetailDocs")){
        TDbLibServicePremiumDataExchange.removeDetailReceipts(kasaId, start,stop, locDb.getResource(), true);
      }
      result.setPosData(resultStruct);
    }catch(ESqlDbException e){
      throw new ESqlDbException(e.getMessage(),e);
    }catch(Throwable t){
      throw new ESqlDbException(t.getMessage(),t);
    }
  }

  public UdrClosableIterator readPZFbyTime(IDateTime time, int magId, int kasaId) 
    throws ESqlDbException{
    // Document types 2 and 3 together.
    int syncTypes[]=new int[]{2,
                             3};     
    return readDocByTime(syncTypes, time, magId, kasaId);
  }

  public UdrClosableIterator readObrotOpakowaniamiByTime(
      IDateTime time, int magId, int kasaId) 
      throws ESqlDbException{
    // Single document type 1; the following readers use 24, 26, 100, 87, 16 and 23.
    return readDocByTime(1,time,magId,kasaId);
  }

  public UdrClosableIterator readReklamacjaByTime(
      IDateTime time, int magId, int kasaId) 
      throws ESqlDbException{
    return readDocByTime(24,time,magId,kasaId);
  }

  public UdrClosableIterator readPZCorrectionFbyTime(
      IDateTime time, int magId, int kasaId) 
      throws ESqlDbException{
    return readDocByTime(26,time,magId,kasaId);
  }
  
  public UdrClosableIterator readDokumentZmianyVatbyTime(
      IDateTime time, int magId, int kasaId) 
      throws ESqlDbException{
    
    return Pcm72MinimarketDocument.readDocByTimeDivideByItems(
        locDb.getResource(), 
        100,
        time, magId, kasaId, keym,
        new Pcm72MinimarketDocument.IUdrAdditionalInfoConverter(){
          
          @Override
          public UdrStruct convert(UdrStruct info) {
             TBasicUdrStruct result=new TBasicUdrStruct();
            try {
              // IsNewVatRate is false only for TypPoz 4. An absent TypPoz counts as true, and a
              // read error is printed and leaves the field out.
              if(info.hasField("TypPoz")){
                if(info.getFieldIntegerValue("TypPoz").intValue()==4){
                  result.addBooleanValue("IsNewVatRate", false);
                }else{
                  result.addBooleanValue("IsNewVatRate", true);
                }
              }else{
                result.addBooleanValue("IsNewVatRate", true);
              }
            } catch (UdrException e) {
              e.printStackTrace();
            }
            return result;
          }
        }
    );
  }
  
  public UdrClosableIterator readContractbyTime(
      IDateTime time, int magId, int kasaId)
      throws ESqlDbException {
    return readDocByTime(87,time,magId,kasaId);
  }
  
  public UdrClosableIterator readPartieTowaruByTime(IDateTime time,int magId,
      int kasaId)throws Exception{
    // Without lot handling an empty iterator is returned.
    if(locDb.isObslugaPartii()){
      return Pcm72PrtMag.wczytajListeWgCzasuDlaMag(locDb.getResource(), magId, time,true);
    }else{
      return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[]{});
    }
  }
  
  public UdrClosableIterator readDocByTime(int[] syncTypes,
          IDateTime time, int magIdOfPrinter, int csesId) 
          throws ESqlDbException{
          
    return Pcm72MinimarketDocument.readDocByTimeDivideByItems(
        locDb.getResource(), syncTypes, time, magIdOfPrinter, csesId, 
        keym,null  
    );
  }
  
  public UdrClosableIterator readDocByTime(int syncTypes,
      IDateTime time, int magIdOfPrinter, int kasaId) 
      throws ESqlDbException{
      
    return Pcm72MinimarketDocument.readDocByTimeDivideByItems(
        locDb.getResource(), syncTypes, time, magIdOfPrinter, kasaId, 
        keym,null  
      );
  }

  public UdrClosableIterator readInventoryByTime(
      IDateTime time, int magId, int kasaId)
      throws ESqlDbException {
    return Pcm72MinimarketDocument.readDocByTimeDivideByItems(
        locDb.getResource(), 16, time, magId, kasaId, keym, null);
  }

  public UdrClosableIterator readWasteByTime(
      IDateTime time, int magId, int kasaId)
      throws ESqlDbException {
    return Pcm72MinimarketDocument.readDocByTimeDivideByItems(
        locDb.getResource(), 23, time, magId, kasaId, keym, null);
  }

  public UdrStruct sendInternalIssue(UdrStruct delivery) throws ESqlDbException {
    // Outgoing part: type 6, position type 4, removing from stock.
    IChangeStockInfo infoOut=new IChangeStockInfo(){
      @Override public boolean putCenaEwidencyjna() {return true;}
      @Override public int getTypPozy() {return 4;}
      @Override public boolean addToStock() { return false;}//ubywamy ze stanu
      @Override public boolean putCenaMagFormTowar() {return true;}
      @Override public int getTypDok() { return 6;}
      @Override public boolean changeQuantityInStock() {return true;}

      @Override
      public String getFieldName() {
        return "correcteddeliveryquantity";
      }};
    // Incoming part: type 3, position type 1, adding to stock.
    IChangeStockInfo infoIn=new IChangeStockInfo(){
      @Override public boolean putCenaEwidencyjna() {return true;}
      @Override public int getTypPozy() {return 1;}
      @Override public boolean addToStock() { return true;}//przybywamy na stan
      @Override public boolean putCenaMagFormTowar() {return true;}
      @Override public int getTypDok() { return 3;}
      @Override public boolean changeQuantityInStock() {return true;}
      @Override
      public String getFieldName() {
        return "correcteddeliveryquantity";
      }};
    // The outgoing document is written first, and its DocId links the incoming document to it. A
    // failure writing the incoming part is printed and rethrown to the caller.
    UdrStruct result=sendDelivery(delivery,infoOut,false);
    try{
      // sendMP may return the input unchanged when the customer is not a central store; the
      // outgoing result is returned either way.
      sendMP(delivery,result.getFieldStringValue("DocId"),infoIn,false);
    }catch( ESqlDbException e){
      e.printStackTrace();
      throw e;
    }catch( UdrException e){
      e.printStackTrace();
      throw new ESqlDbException(e.getMessage(), e);
    }
    return result;
  }

  public UdrStruct sendExternalIssue(UdrStruct delivery) throws ESqlDbException {
    // External issue: type 5, position type 4, removing from stock.
    IChangeStockInfo info=new IChangeStockInfo(){
      @Override public boolean putCenaEwidencyjna() {return true;}
      @Override public int getTypPozy() {return 4;}
      @Override public boolean addToStock() { return false;}//ubywamy ze stanu
      @Override public boolean putCenaMagFormTowar() {return true;}
      @Override public int getTypDok() { return 5;}
      @Override public boolean changeQuantityInStock() {return true;}
      @Override
      public String getFieldName() {
        return "correcteddeliveryquantity";
      }};
    return sendDelivery(delivery,info,false);
  }

  public UdrStruct sendObrotOpakowaniami(UdrStruct delivery) throws ESqlDbException {
    // Type 1 with position type 2, removing from stock.
    IChangeStockInfo info=new IChangeStockInfo(){
      @Override public boolean putCenaEwidencyjna() {return true;}
      @Override public int getTypPozy() {return 2;}
      @Override public boolean addToStock() { return false;}//ubywamy ze stanu
      @Override public boolean putCenaMagFormTowar() {return true;}
      @Override public int getTypDok() { return 1;}
      @Override public boolean changeQuantityInStock() {return true;}
      @Override
      public String getFieldName() {
        return "correcteddeliveryquantity";
      }};
    return sendDelivery(delivery,info,false);
  }

  public UdrStruct sendReclamation(UdrStruct delivery) throws ESqlDbException {
    // Type 24 with position type 0, removing from stock.
    IChangeStockInfo info=new IChangeStockInfo(){
      @Override public boolean putCenaEwidencyjna() {return true;}
      @Override public int getTypPozy() {return 0;}
      @Override public boolean addToStock() { return false;}//ubywamy ze stanu
      @Override public boolean putCenaMagFormTowar() {return true;}
      @Override public int getTypDok() { return 24;}
      @Override public boolean changeQuantityInStock() {return true;}
      @Override
      public String getFieldName() {
        return "correcteddeliveryquantity";
      }};
    return sendDelivery(delivery,info,false);
  }
  
  private synchronized UdrStruct getPremiumKasaInfo() throws ESqlDbException{
    // Returns null for Online and the three OneToOne premium modes, so callers fall back to the
    // PosId lookup. The other premium modes get the POS of locPrinterNumber, cached in locKasa.
    boolean premiumOrOnline=dokumentWriteMode==Pcm72DataSourceDokWriteType.Premium_OneToOne_No_Write_Receipt;
    premiumOrOnline|=(dokumentWriteMode==Pcm72DataSourceDokWriteType.Premium_OneToOne_Write_Receipt);
    premiumOrOnline|=(dokumentWriteMode==Pcm72DataSourceDokWriteType.Premium_OneToOne_Write_Receipt_WithCustomer);
    premiumOrOnline|=(dokumentWriteMode==Pcm72DataSourceDokWriteType.Online);
    // w trybach Premium i Online informacja o kasie nie jest odczytywana
    if(premiumOrOnline){
      return null;
    }
    if(locKasa!=null){
      return locKasa;
    };
    ISqlDbResource res=null;
    try{
      res=locDb.getResource();
      locKasa=TPcmKasa.readPosPremiumByNumber(locPrinterNumber, res, false);
      // A premium POS that does not exist throws.
      if(locKasa==null){
        throw new ESqlDbException(
            "Brak informacji o kasie Premium nr ["+locPrinterNumber+"]");
      }
      return locKasa;
    }catch(UdrException e){
      locLog.logEvent(Level.SEVERE, 
          "Nie można pobrać z bazy informacji o kasie Premium nr [" +
          locPrinterNumber+"]");
      throw new ESqlDbException(e.getMessage(),e);
    }finally{
      if(res!=null){
        res.release();
        res=null;
      }
    }
  }

  public UdrStruct zwrotDoDostawcySend(UdrStruct delivery) throws ESqlDbException {
    // Type 4 with position type 4, removing from stock.
    IChangeStockInfo info=new IChangeStockInfo(){
      @Override public boolean putCenaEwidencyjna() {return true;}
      @Override public int getTypPozy() {return 4;}
      @Override public boolean addToStock() { return false;}
      @Override public boolean putCenaMagFormTowar() {return true;}
      @Override public int getTypDok() { return 4;}
      @Override public boolean changeQuantityInStock() {return true;}
      @Override
      public String getFieldName() {
        return "correcteddeliveryquantity";
      }};
    return sendDelivery(delivery,info,false);
  }
  
  public UdrStruct przesuniecieTowarowPrzecenionychSend(UdrStruct delivery) 
  throws ESqlDbException {
    ISqlDbResource res=locDb.getResource();
    try{
      // Written with sendDeliveryDocNew, openTransaction false in the aspects and this method's
      // own transaction.
      PcmMmDocAspectsImpl aspects=getMmAspects();
      aspects.setFromEdi(false);
      aspects.setMmRelatedMagId(locMagId);
      aspects.setOpenTransaction(false);
      locDb.startTransaction(res);
      UdrStruct result=Pcm72MinimarketDocument.sendDeliveryDocNew(
          aspects,res,delivery,false,locDb.isObslugaTekstPozDok());
      ustawFlageWZapisie(res, Integer.parseInt(result.getFieldStringValue("DocId")),false);
      locDb.commitTransaction(res);
      return result;
    }catch(TPcmDbParagon.EDbNoneTransactionException t){
      locDb.rollbackTransaction(res);
      throw new ESqlDbException(t.getMessage(),t);
    }catch(UdrException e){
      locDb.rollbackTransaction(res);
      throw new ESqlDbException(e.getMessage(),e);
    }finally{
      res.release();
      res=null;
    }
  }
    
  private static List<Integer> getRelatedReceipts(UdrStruct data, ISqlDbResource resource) throws UdrException, ESqlDbException {
	  ArrayList<Integer> ret=new ArrayList<>();
	  // Exact-time RT lookup for each RelatedReceipts entry; entries not found are skipped.
	  if (data.hasField("RelatedReceipts")){
		 UdrTable t=data.getFieldTableValue("RelatedReceipts");
		 for (int i=0;i<t.getCount();i++){
			UdrStruct r=(UdrStruct) t.getValue(i);
			IDateTime tim=TDateTimeFactory.createDateTime(r.getFieldDateValue("RelatedDateTime"));
			int id=TPcmTekstDok.getDokidFromParam("RT", r.getFieldIntegerValue("RelatedPosNumber"),tim, r.getFieldIntegerValue("RelatedSystemNumber"), resource,false); 
			if(id > 0) ret.add(id);
		 }
	  }
	return ret;  
  }

  private static List<Integer> getRelatedDocs(UdrTable t,boolean weakTime, ISqlDbResource resource) throws ESqlDbException {
	try{
	 ArrayList<Integer> ret=new ArrayList<>();
	 for (int i=0; i<t.getCount(); i++) {
		 UdrStruct r=(UdrStruct) t.getValue(i);
		 IDateTime time=TDateTimeFactory.createDateTime(r.getFieldDateValue("RelatedDateTime"));
		 int posId = r.getFieldIntegerValue("RelatedPosNumber");
		 int systemNumber =r.getFieldIntegerValue("RelatedSystemNumber"); 
		 int id = 0;
		 // weakTime selects the weak time match; a UdrException is wrapped with the method name.
		 if(weakTime) 
		 id=TPcmTekstDok.getDokidFromParamWeakTime("RT", posId, time, systemNumber, resource,false);
		 else 
		 id=TPcmTekstDok.getDokidFromParam("RT", posId, time, systemNumber, resource,false);	
		 if(id > 0) ret.add(id);
	 }
	 return ret;
	}catch (ESqlDbException e) {	
		throw e;
	} catch (UdrException e) {
		throw new ESqlDbException("TPcm72DbxDataSource.getRelatedDocs()", e);
	}
  }
  
  
/**
 * Finds a document by marker, POS number, system number and UTC milliseconds. If it is active,
 * reverses its stock, updates the shift state for types 21 and 75 and sets it inactive. Errors are
 * printed and reported only through Found and Remove.
 */
public TBasicUdrStruct rollbackDocument(TDePosPcm72Object data) {
	boolean found=false;
	boolean roolback=false;
	int dokid=0;
	ISqlDbResource res=null;
	UdrClosableIterator iter=null;
	try{ 	
		// LinkType must be an exact constant name; the numbers come in as strings.
		LinkTypeDbToDb ltype = LinkTypeDbToDb.valueOf(data.getPcm72Data().getFieldStringValue("LinkType"));
		int externalId= Integer.parseInt(data.getPcm72Data().getFieldStringValue("PosNumber"));
		int systemNumber= Integer.parseInt(data.getPcm72Data().getFieldStringValue("SystemNumber"));
		IDateTime ti= TDateTimeFactory.createDateTime(Long.parseLong(data.getPcm72Data().getFieldStringValue("TimeUtc")));
		int id = TPcmTekstDok.getDokidFromParam(toMarker(ltype), externalId, ti, systemNumber, locDb.getResource(), true);
		if(id > 0) {
			found=true;
			dokid =id;
			Pcm72Dok dok =new Pcm72Dok();
			dok.fill(id, locDb.getResource(), true);
			//jezeli dokument jest oznaczony aktywny to pomniejsz ilość
			if(dok.getAktywny() == 1) {
				// ilość i cena magazynowa towaru
				class Para {
					/**
					 * Quantity and magazine price of one product.
					 */
					INumber quantity;
					INumber priceMag;

					public Para(INumber quantity, INumber priceMag) {
						super();
						this.quantity = quantity;
						this.priceMag = priceMag;
					}
					public INumber getQuantity() {
						return quantity;
					}
					public void setQuantity(INumber quantity) {
						this.quantity = quantity;
					}
					public INumber getPriceMag() {
						return priceMag;
					}
					public void setPriceMag(INumber priceMag) {
						this.priceMag = priceMag;
					}
				}
				res=locDb.getResource();
				HashMap<Integer, Para> map = new HashMap<>();
			    iter = TPcmPozDok.readPozDok(dokid, res, false);
			    UdrStruct r;
				BigDecimal mnoznik;
			    while(iter.next()){
					r=iter.getCurrentValue();
					mnoznik= null;
					// TypPoz 1 gives IloscMinus minus IloscPlus and TypPoz 4 gives IloscPlus minus
					// IloscMinus; other positions count 0. A TypPoz 4 line with IloscPlus 0 and
					// IloscMinus 3 gives -3.
					if(r.getFieldIntegerValue("TypPoz") == 1){
						mnoznik = r.getFieldBigDecimalValue("IloscMinus").subtract(r.getFieldBigDecimalValue("IloscPlus"));
					}else if(r.getFieldIntegerValue("TypPoz") == 4) {
						mnoznik = r.getFieldBigDecimalValue("IloscPlus").subtract(r.getFieldBigDecimalValue("IloscMinus"));
					}else mnoznik = BigDecimal.ZERO;
					BigDecimal cena=r.getFieldBigDecimalValue("CenaMag");
					// Any non-zero multiplier, including a fraction between -1 and 1, changes
					// the stock.
					if(mnoznik.signum() != 0){
						int towid= r.getFieldIntegerValue("TowId");
						Para p = map.get(towid);
						INumber q = (p != null) ? p.getQuantity() : null;
						q = (q != null) ? q : TNumbersFactory.createNumber(0);
						// Quantities of one product are summed, while the price of the last line
						// wins; lines of -3 and -2 for one product give -5.
						map.put(towid, new Para(q.add(TNumbersFactory.createNumber(mnoznik)), TNumbersFactory.createNumber(cena)));
					}
			    }
			    iter.close();
			    iter = null;
			    dok.setAktywny(0);
			    // The transaction starts after all positions are read.
			    locDb.startTransaction(res);
			    for(Map.Entry<Integer, Para> entry : map.entrySet()) { 
					// Stock change per product, in the document's magazine.
					TPcmTowar.zmienStanMagazynowy(entry.getKey(), dok.getMagid(), entry.getValue().getQuantity(), entry.getValue().getPriceMag(), 1, res);
			    }
				if(supportShiftState && locStanKasy != null && (dok.getTypDok() == 21 || dok.getTypDok() == 75)) { 
					locStanKasy.aktualizacjaKasy(TPosPremiumPcm72ShiftState.Pcm72ShiftStateType.sstWycofanieParagonu, dok.getUzid(), locKasaId, dok.toUdr(true), null, res, locLog);
				}
				// Writes the document back with aktywny 0.
				dok.write(false, res, false, locLog);
			    locDb.commitTransaction(res);
				roolback=true;	
			}
		}
	}catch (Throwable t) {	
		// A failure rolls back when a resource was taken, and the result reports how far the
		// method got.
		if(res != null) {
			try {
				locDb.rollbackTransaction(res);
			} catch (Throwable t2) {
				t2.printStackTrace();
			}
		}
		t.printStackTrace();
	} finally {
		if(iter != null) {
			try {
				iter.close();
			} catch (Throwable t3) {
				t3.printStackTrace();
			}
		}
		if(res != null) {
			res.release();
		}
	}
	TBasicUdrStruct data2=new TBasicUdrStruct();
	data2.addBooleanValue("Found", found);
	data2.addBooleanValue("Remove", roolback);	
	data2.addStringValue("Documentid", String.valueOf(dokid));
	return data2;
}


 private static ESqlDbException getKasaSqlDbException() {
	// Error for a document whose POS is not in locListaKas.
	return new ESqlDbException("Nie można zapisać dokumentu do bazy Pc Market ponieważ to stanowisko nie jest zdefiniowane.");
 }
  
 public static String generateRemoteKeyInfo(LinkTypeDbToDb linkType, int dokId, int externalId, int systemNumber, IDateTime dateTime) {
		// marker;dokId;externalId;millis, plus ;systemNumber when it is 0 or more. Callers put the
		// POS id, system number and sub-number into these slots, so Receipt, 3, 120, -1 gives
		// "RT;3;120;" and the milliseconds.
		String ret=toMarker(linkType);
		if(systemNumber >= 0){
		 ret =ret+";"+dokId+";"+externalId+";"+dateTime.getTime().getTime()+";"+systemNumber;
		}else{
		 ret =ret+";"+dokId+";"+externalId+";"+dateTime.getTime().getTime();	
		}
		return ret;
  }
  
 /**
  * The same key for a link type named in TPcmWymianaPomocnicze.
  */
 public static String generateRemoteKeyInfo(TPcmWymianaPomocnicze.LinkTypeDbToDb linkType, int dokId, int externalId, int systemNumber, IDateTime dateTime) {
		// The link type is converted by name, so both enums must share constant names.
		return generateRemoteKeyInfo(LinkTypeDbToDb.valueOf(linkType.name()), dokId, externalId, systemNumber, dateTime);
  }

 /**
  * Prepares the link (text type 16) of a new POS document; the caller sets its DokId and stores it
  * with the document.
  */
 public static Pcm72TekstDok prepareIdLink(TPcmWymianaPomocnicze.LinkTypeDbToDb linkType, int posIdOrCashierId, int systemNumber, int subSystemNumber, IDateTime dt, ISqlDbResource rs) {
		// The text matches what writeIdLink produces; DokId is not set.
		Pcm72TekstDok idLink = new Pcm72TekstDok();
		idLink.setTekst(generateRemoteKeyInfo(linkType, posIdOrCashierId, systemNumber, subSystemNumber, dt));
		idLink.setZnaczenie(16);
		return idLink;
  }

 public static String toMarker(LinkTypeDbToDb linkType){
	// Any type without a case, such as StanStacji, gives "Empty".
	String ret="Empty";
	switch(linkType){
		case Receipt:   ret="RT";
						break;
		case CashierClearing:   ret="CC";
								break;
		case CashierClearingUser:   ret="CCU";
								break;
		case CashierClearingSystem:   ret="CCS";
								break;
		case CashierClearingBank:   ret="CCB";
								break;
		case CashierClearingOdbiory: ret="CCO";
		                        break;
		case CashierClearingWplaty: ret="CCWP";
		                        break;
		case CashierClearingWyplaty: ret="CCWY";
		                        break;
		case CashierClearingZwroty: ret="CCZ";
		                        break;
		case FiscalReport:   ret="FR";
							 break;
		case ReceiptBill:   ret="RB";
						 	break;
		case Formula:   ret="FM";
		 					break;
		case MiniMarketDoc:   ret="MM";
		  					break;
		default: break;
	}
	return ret;
}

 public int getSklepId() {
	 // The lookup result is returned but not stored, so each call queries again while locSklepId
	 // is -1; errors return -1.
	 if(locSklepId == -1) {
			ISqlDbResource res=null;
			try{
				res = locDb.getResource();
				return TPcmTowar.findShopForStore(locMagId, res, locLog, false).getFieldIntegerValue("SklepId");
			} catch (EHeadquartersModems e) {
				locLog.logEvent(Level.SEVERE, "TDataExchangeFormatPcm72 : bład odczytu sklepu "+e.getMessage());
				return -1;
			} catch (ESqlDbException e) {
				locLog.logEvent(Level.SEVERE, "TDataExchangeFormatPcm72 : bład odczytu sklepu "+e.getMessage());
				return -1;
			} catch (UdrException e) {
				locLog.logEvent(Level.SEVERE, "TDataExchangeFormatPcm72 : bład odczytu sklepu "+e.getMessage());
				return -1;
			}finally{
				if(res != null)
					res.release();
			}
	}
    return locSklepId;
 }
 
 /**
	@return the locPrinterNumber
  */
 public int getPrinterNumber() {
 	return locPrinterNumber;
 }
 
 /**
	@return the locMagId
  */
 public int getMagId() {
  return locMagId;
 }
 
 
 public Map<Integer, Integer> getShopMapForKK() throws ESqlDbException, UdrException{
	 // Integer mapping from the WymianaDanychSklep config group.
	 return DataExchangeConfigOperation.readIntegerMappingFromGroupedConfig("WymianaDanychSklep", locDb.getResource(), false, true);
 }
 
 /**
	@param keym the keym to set
  */
 public void setKeyMapping(KeyMapping keym) {
  this.keym = keym;
 }
 
 public TPcm72Db getDb(){
		return locDb;
 }

 public JdbcFacet getFacet() {
	return locDb.getFacet();
 }
 
 private boolean isPayoutForRefund(UdrStruct data) throws ESqlDbException{
	 int type=UdrGetter.getFieldAsInt(data, "Type");
	 int linkType=UdrGetter.getFieldAsInt(data, "LinkType");
	 // True only for Type 4 with LinkType 3.
	 return (type == 4) && (linkType == 3); 
 }

 /**
  * Writes a refund payout directly in premium mode: a payment with empty descriptions, texts 17
  * and 18 with the number of a type 8 document found through linkToAnotherDoc, and an RT link.
  */
 private void premiumWritePayoutForRefund(UdrStruct data, UdrStruct kasa) throws ESqlDbException {
	ISqlDbResource resource=locDb.getResource();
	UdrStruct foundDoc=searchForDoc(data, resource);
	try {
		IDateTime time=UdrGetter.getFieldAsDateTime(foundDoc, "DateTime");
		int external_id=foundDoc.getFieldIntegerValue("PosId");
		int linkDocument=foundDoc.getFieldIntegerValue("linkToAnotherDoc");
		int sysId=foundDoc.getFieldIntegerValue("SystemNumber");
		int dokid=UdrGetter.getFieldAsInt(foundDoc, "DokId", -1);
		
		TBasicUdrStruct paymentdata=new TBasicUdrStruct();   
		if(dokid > 0){
			paymentdata.addIntegerValue("DokId", dokid);
		}
		paymentdata.addDateValue("DateTime", time.getTime());
		paymentdata.addStringValue("OperatorExtId", foundDoc.getFieldStringValue("OperatorExtId"));
		paymentdata.addStringValue("OperatorName", stringOrNull(foundDoc.getFieldStringValue("operatorname")));
		paymentdata.addStringValue("Description", "");
		paymentdata.addStringValue("ReasonDescription", "");
		paymentdata.addTableValue("PaymentInfo", foundDoc.getFieldTableValue("CurrencyInfo"));
		paymentdata.addStringValue("DocNumber", foundDoc.getFieldStringValue("DocNumber"));
	
		UdrStruct currentKasa = null;
		if(kasa != null){
			currentKasa = kasa;
		}else { 
			// A given POS record takes precedence over PosId.
			currentKasa = locListaKas.get(external_id);
		}
		if (currentKasa == null) {	
			resource.release();
			throw getKasaSqlDbException();
		}	
		locDb.startTransaction(resource);
		UdrStruct doc=TPcmDbParagon.zapiszPlatnosc(resource, paymentdata, getAspects(UdrGetter.getFieldAsInt(currentKasa, "kasaid"), currentKasa), false, false);
		int newDocid=doc.getFieldIntegerValue("Dokid");
		int referencedDocid=TPcmTekstDok.getDokidFromParamWithoutTime("RT", external_id, linkDocument, resource, false); 	
		if(referencedDocid > 0){
			UdrStruct referencedDoc=TPcmDok.readDokRecordByDokId(referencedDocid, resource, false);
			if(referencedDoc != null && referencedDoc.getFieldIntegerValue("TypDok").intValue() == 8){
				String docNumber=referencedDoc.getFieldStringValue("NrDok");
				writeTekstDok(resource, newDocid, 17, docNumber);
				writeTekstDok(resource, newDocid, 18, docNumber);
			}
		}
		//zapis powiązania dokumentu wypłaty z paragonem z kasy
		writeIdLink(LinkTypeDbToDb.Receipt, newDocid, external_id, sysId, time, resource);
		locDb.commitTransaction(resource); 
	} catch (Throwable e) {
		locDb.rollbackTransaction(resource);
		locLog.logEvent(Level.SEVERE, "Nie można zapisać wypłaty powiązanej z zwrotem na wersji premium");
		if(e instanceof ESqlDbException)
		 throw (ESqlDbException) e;
		else    
		 throw new ESqlDbException(e.getMessage(), e);
	} finally{
		resource.release();
	}
}
 
 private UdrStruct searchForDoc(UdrStruct data, ISqlDbResource resource) throws ESqlDbException  {
	 // Uses the Receipt marker.
	 return searchForDoc(data, LinkTypeDbToDb.Receipt, resource);
 }
 
 /**
  * Returns a copy of data with IsDokUpdate and, when found, DokId; a document not found is not an
  * error. The search uses SystemNumber, Posid and DateTime.
  */
 private UdrStruct searchForDoc(UdrStruct data,  LinkTypeDbToDb type, ISqlDbResource resource) throws ESqlDbException  {
	 try{
		int systemNumber=data.getFieldIntegerValue("SystemNumber");
		int external_id=data.getFieldIntegerValue("Posid");
		IDateTime time=UdrGetter.getFieldAsDateTime(data, "DateTime");
		int id=TPcmTekstDok.getDokidFromParam(toMarker(type), external_id, time, systemNumber, resource, false);
		TBasicUdrStruct d=UdrFactory.asBasicUdrStruct(data);
		if(id > 0){
			d.addIntegerValue("DokId", id);  
			d.addBooleanValue("IsDokUpdate", true);
			locLog.logEvent(Level.INFO, String.format("W bazie pcm jest dokument z drukarki nr %s o numerze systemowym %s oraz dacie %s - > %s. "
		 			+ "Przygotowanie do wykonania updatu dokumentu..", String.valueOf(external_id), String.valueOf(systemNumber), time.toStringFormatted("yy.MM.dd HH:mm:ss.SSS"), String.valueOf(id)));
		}else{
			d.addBooleanValue("IsDokUpdate", false);
		}  
		return d;
	 } catch (UdrException e) {
		 throw new ESqlDbException(e.getMessage(), e);
	 } catch (ESqlDbException e) {
		 throw e;
	 } 
 }
 
 IFiscalReportWriter searchForFR(UdrStruct data) throws ESqlDbException {
	 ISqlDbResource resource=null;
	 try{
		resource=locDb.getResource();
		// FR lookup by PosId, reportTime and FRSystemNumber. A hit returns an update writer with
		// the stored id and TransferAsOtherPaymentForm; otherwise an insert writer.
		int id2=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.FiscalReport), data.getFieldIntegerValue("PosId"), UdrGetter.getFieldAsDateTime(data, "reportTime"), data.getFieldIntegerValue("FRSystemNumber"), resource, false); 
	    if(id2 > 0){
	    	TBasicUdrStruct u=new TBasicUdrStruct();
			u.addBooleanValue("TransferAsOtherPaymentForm", UdrGetter.getFieldAsBoolean(data, "TransferAsOtherPaymentForm"));
	    	u.addStructValue("report", data);
	    	u.addIntegerValue("pcmarketUpdateDokid", id2);
	   		return new TFiscalReportUpdate(u);
	    }else{
			return new TFiscalReportInsert(data);
	    }
	 }catch (Throwable t) {	
	   throw new ESqlDbException(t.getMessage(), t);	
	 } finally{
		 if(resource != null)
			resource.release(); 
	 }
 }
 
 /** 
  * Tworzy liste zawierającą id dokumentów rozliczenia kasjera na podstawie danych rozliczenia   
  * @param data dane rozliczenia kasjera
  * @param resource
  * @return lista id dokumentów 
  */
 List<Integer> searchForShiftClearing(UdrStruct data, ISqlDbResource resource) throws ESqlDbException {
   	 ArrayList<Integer> records=new ArrayList<>();
   	 // ExternalId "1000;1;2" gives 1000, 1001 and 1002, the last two being offsets. Fewer than
   	 // three entries or a non-number throws, and only a list of eight makes sendShiftClearingDoc
   	 // update.
   	 String extId=UdrGetter.getFieldAsString(data, "ExternalId").trim();
   	 if(extId.length() > 0){
   		 try {
			String [] temp=extId.split(";");
			for(String s: temp) {
				records.add(Integer.parseInt(s));
			}
			if(records.size() < 3) {
				throw new ESqlDbException("Nierozpoznany format externalid [" + extId + "]");
			}
			records.set(1, records.get(0) + records.get(1));
			records.set(2, records.get(0) + records.get(2));
			return records;
		 } catch (NumberFormatException e) {
			throw new ESqlDbException("Błąd przy dekodowaniu externalid [" + extId + "]",e);
		 }
   	 }else{
   		try{
   	   		int docid=0;
   	   		int forUserDokid=0;
   	   		int forSystemDokid=0;
   	   		int forOdbioryDokid=0;
   	   		int forWplatyDokid=0;
   	   		int forWyplatyDokid=0;
   	   		int forZwrotyDokid=0;
   	   		int forBankDokid=0;
   	   		// Without ExternalId the links are searched with the printer number, CCSysId and
   	   		// Creation.
   	   		int externalId=locPrinterNumber;
   	   		int systemNumber=data.getFieldIntegerValue("CCSysId");
   	   		IDateTime ti= TDateTimeFactory.createDateTime(data.getFieldDateValue("Creation"));
   	   		docid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearing), externalId, ti, systemNumber, resource, false);
   	   		if(docid > 0){
   	   			forUserDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingUser), externalId, ti, systemNumber, resource, false);
   	   		}
   	   		if(forUserDokid > 0){
	   	   		forSystemDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingSystem), externalId, ti, systemNumber, resource, false);
	   	   	}
   	   		// The first three ids are added only when all three were found; the five others are
   	   		// always added, 0 when not found. The list therefore has 8 or 5 entries.
   	   		if(forSystemDokid > 0){
   	   			records.add(docid);
   	   			records.add(forUserDokid);
   	   			records.add(forSystemDokid);
   	   		}
   	   		if(docid > 0){
   	   			forOdbioryDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingOdbiory), externalId, ti, systemNumber, resource, false); 
   	   		}
   	   		if(docid > 0){
   	   			forWplatyDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingWplaty), externalId, ti, systemNumber, resource, false); 
   	   		}
   	   		if(docid > 0){
   	   			forWyplatyDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingWyplaty), externalId, ti, systemNumber, resource, false); 
   	   		}
   	   		if(docid > 0){
   	   			forZwrotyDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingZwroty), externalId, ti, systemNumber, resource, false); 
   	   		}
   	   		if(docid > 0){
   	   			forBankDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingBank), externalId, ti, systemNumber, resource, false); 
   	   		}
   	   		records.add(forOdbioryDokid);
   	   		records.add(forWplatyDokid);
   	   		records.add(forWyplatyDokid);
   	   		records.add(forZwrotyDokid);
   	   		records.add(forBankDokid);
   		}catch (Throwable t) {	
		 	 throw new ESqlDbException(t.getMessage(), t);
	    }
	 }   
   	 return records;
 }
	
	
	private PcmRetailDocAspectsImpl getAspects(int kasaId, UdrStruct posConf)
	{

		// Fresh aspects per call, with the given POS id and record.
		PcmRetailDocAspectsImpl ret = new PcmRetailDocAspectsImpl();
		setRetailAspect(ret, kasaId, posConf);
		return ret;
		
	}

	private PcmRetailDocAspectsImpl setRetailAspect(PcmRetailDocAspectsImpl ret, int kasaId, UdrStruct posConf) {
		
		// Every aspect field comes from this instance's settings, with openTransaction false
		// because the callers own the transaction.
		ret.setAllocateProdGroupOnPos(locAllocateProductGroupOnPos);
		ret.setGenerateNextInDay(locGetFromDbNextInDay);
		ret.setKasaId(kasaId);
		
		ret.setKasaInfo(posConf);
		
		ret.setKeyMapping(keym);
		
		ret.setLastAddedIdSql(locDb.getLastAddedIdSql());
		ret.setLogger(locLog);
		
		ret.setOpenTransaction(false);
		
		ret.setPriceRounding((locPriceRoundingInPcm) ? (1) : (0));
		
		ret.setStockLogger(stockQuantityLogger);
		
		return ret;
	}

	private PcmMmDocAspectsImpl getMmAspects() {
		
		PcmMmDocAspectsImpl ret = new PcmMmDocAspectsImpl();
		// Mm aspects use locKasaId and no POS record.
		setRetailAspect(ret, locKasaId, null);
		return ret;
		
	}
	
	/**
	 * Shift-open parameters for TPcmPowiazanieUz; openTime is the current time and updateCounter
	 * starts as true.
	 */
	private class TParamToOpenShiftProvider extends TPcmPowiazanieUz.TParamToOpenShiftProvider implements TPcmPowiazanieUz.IParamToOpenShiftProvider {

		int kasaid = -1, magid = -1, pn = -1;
		boolean updateCounter = true;
		
		TParamToOpenShiftProvider(int kasaid, int magid, int pn)
		{
			super(kasaid, magid, pn);
			this.kasaid = kasaid;
			this.magid = magid;
			this.pn = pn;
		}
		
		
		@Override
		public IEventJournal getEventJournal() {
			return locLog;
		}

		@Override
		public boolean getFromDbNextInDay() {
			return locGetFromDbNextInDay;
		}

		@Override
		public int getkasaid() {
			return kasaid;
		}

		@Override
		public int getmagid() {
			return magid;
		}

		@Override
		public String lastAddedSql() {
			return locDb.getLastAddedIdSql();
		}

		@Override
		public IDateTime openTime() {
			return TDateTimeFactory.createDateTime();
		}

		@Override
		public int posNumber() {
			return pn;
		}

		@Override
		public boolean updateCounter() {
			return updateCounter;
		}
		
	}
	
	public static enum Pcm72DataSourceDokWriteType {
		/**
		 * Write modes with their stored integer: Online -1, premium modes 0 to 5.
		 */
		Online(-1),
		Premium_No_Write_Receipt(0),
		Premium_Write_Receipt_WithCustomer(1),
		Premium_Write_Receipt(2),
		Premium_OneToOne_No_Write_Receipt(3),
		Premium_OneToOne_Write_Receipt_WithCustomer(4),
		Premium_OneToOne_Write_Receipt(5),
		;
		
		private int intValue;
		
		Pcm72DataSourceDokWriteType(int v) {
			intValue = v;
		}
		
		public static Pcm72DataSourceDokWriteType valueOfIgnoreCase(String name) {
			// Unknown names fall back to Online.
			for (Pcm72DataSourceDokWriteType w : Pcm72DataSourceDokWriteType.values()) {
				if (w.name().equalsIgnoreCase(name))
					return w;
			}
			return Online;
		}
		
		public static Pcm72DataSourceDokWriteType fromInteger(int i) {
			// Unknown integers fall back to Online.
			for (Pcm72DataSourceDokWriteType w : Pcm72DataSourceDokWriteType.values()) {
				if (w.asInteger() == i)
					return w;
			}
			return Online;
		}
		
		public int asInteger() {
			return intValue; 
		}
		
		public boolean isManyToOneExport() {
			// True for 0, 1 and 2, the three premium modes without OneToOne.
			return asInteger() < 3 && asInteger() > -1;  
		}
		
	}
	
	public UdrStruct sendZamowienieZewnetrzne(UdrStruct zamowienie) throws ESqlDbException
	{
		
		// Type 50 without any stock change.
		return sendDelivery(zamowienie, new IChangeStockInfo() {
		
		@Override
		public boolean addToStock() {
			return false;
		}
		
		@Override
		public String getFieldName() {
			return "correcteddeliveryquantity";
		}
		
		@Override
		public boolean putCenaEwidencyjna() {
			return false;
		}

		@Override
		public int getTypPozy() {
			return 0;
		}

		@Override
		public boolean putCenaMagFormTowar() {
			return true;
		}
		
		@Override
		public int getTypDok() {
			return 50;
		}
		
		@Override
		public boolean changeQuantityInStock() {
			return false;
		}
	}, false);
		
	}

	public boolean quantityIsAvailable(int prid, INumber qua) throws ESqlDbException
	{
		
		try {
			
			// Stock of the product in locMagId; a product not found gives false.
			UdrStruct s = TPcmTowar.towarMag(prid, locMagId, locDb.getResource(), true);
		
			if (s == null)
				return false;
			
			
			// Available when the stock is at least qua: stock 5 with qua 5 gives true, qua 5.5
			// gives false.
			return TNumbersFactory.createNumber(s.getFieldBigDecimalValue("stanmag")).compareTo(qua) >=  0;
			
		} catch (UdrException e) {
			e.printStackTrace();
			throw new ESqlDbException(e.getLocalizedMessage(), e);
		}
	}
	
	public INumber quantityRead(int prid) throws ESqlDbException
	{
		
		try {
			
			UdrStruct s = TPcmTowar.towarMag(prid, locMagId, locDb.getResource(), true);
		
			return TNumbersFactory.createNumber(s.getFieldBigDecimalValue("stanmag"));
			
		
		} catch (UdrException e) {
			e.printStackTrace();
			throw new ESqlDbException(e.getLocalizedMessage(), e);
		}
	}
	
	public boolean quantityLock(int prid, INumber quantity, boolean lockModInUDR) throws ESqlDbException {

		ISqlDbResource sdbRes = locDb.getResource();
		
		try {
			// Locks the quantity in locMagId.
			return TPcmTowar.zablokujStanMagazynowy(prid, locMagId, quantity, lockModInUDR, sdbRes);
		} catch (UdrException e) {e.printStackTrace(); throw new ESqlDbException(e.getLocalizedMessage(), e);}
		finally
		{
			sdbRes.release();
		}
	
	}
	
	public void quantityUnlock(int prid, INumber quantity) throws ESqlDbException {

		ISqlDbResource sdbRes = locDb.getResource();
		
		try {
			TPcmTowar.odblokujStanMagazynowy(prid, locMagId, quantity, sdbRes);
		} catch (UdrException e) {e.printStackTrace(); throw new ESqlDbException(e.getLocalizedMessage(), e);}
		finally
		{
			sdbRes.release();
		}
	
	}
	
	public void quantityRemoveLocked(int prid, INumber quantity) throws ESqlDbException {

		ISqlDbResource sdbRes = locDb.getResource();
		
		try {
			TPcmTowar.zdejmijBlokadeZmniejszStanMagazynowy(prid, locMagId, quantity, sdbRes);
		} catch (UdrException e) {e.printStackTrace(); throw new ESqlDbException(e.getLocalizedMessage(), e);}
		finally
		{
			sdbRes.release();
		}
	
	}
	
	public int documentCounterRead(TDbLibDocument.DocType doctype) throws ESqlDbException
	{
		
		ISqlDbResource res = locDb.getResource();
		
		try {
			
			// Reads the counter without advancing it.
			UdrStruct pt = TPcmNumDok.readFormatAndCounter(res, convertPos72DocTypeToPcmTypDok(doctype), locMagId, false, true);
			return pt.getFieldIntegerValue("counter");
			
		} catch (UdrException e) {e.printStackTrace(); throw new ESqlDbException(e.getLocalizedMessage(), e);}
		finally
		{
			res.release();
		}
		
	}
	public int documentCounterIncAndRead(TDbLibDocument.DocType doctype) throws ESqlDbException
	{
		
		ISqlDbResource res = locDb.getResource();
		
		try {
			
			// Advances the counter, then returns it.
			UdrStruct pt = TPcmNumDok.readFormatAndCounter(res, convertPos72DocTypeToPcmTypDok(doctype), locMagId, true, true);
			return pt.getFieldIntegerValue("counter");
			
		} catch (UdrException e) {e.printStackTrace(); throw new ESqlDbException(e.getLocalizedMessage(), e);}
		finally
		{
			res.release();
		}
		
	}

	
	public void quantityRemove(int prid, INumber quantity) throws ESqlDbException
	{
		ISqlDbResource res = locDb.getResource();
		
		try {
			
			// Changes the stock of locMagId with price zero and 0 as the last argument.
			TPcmTowar.zmienStanMagazynowy(prid, locMagId, quantity, TNumbersFactory.ZERO, 0, res);
			
		} catch (UdrException e) {e.printStackTrace(); throw new ESqlDbException(e.getLocalizedMessage(), e);}
		finally
		{
			res.release();
		}
	}

	
	// Maps a POS document type to the PCM document type code
	public static int convertPos72DocTypeToPcmTypDok(TDbLibDocument.DocType doctype) {
		
		// Maps POS types: CANCEL_RECEIPT 59, both releases 5, refunds 8, formulas 25, both shift
		// documents 56, NON_CANCEL_RECEIPT and any other type 21. PAY_IN and PAY_OUT give -1 and
		// -2.
		switch(doctype)
		{
		case CANCEL_RECEIPT: return 59;
		case DOMESTIC_RELEASE: return 10;
		case EXTERNALRELEASE: return 5;
		case INVOICEFORRECEIPT: return 36;
		case PAY_IN: return -1;
		case PAY_OUT: return -2;
		case RECEIPTEXTERNALRELEASE: return 5;
		case RECEIPTREFUND: return 8;
		case RECEIPTREFUNDINVOICE: return 37;
		case FORMULA: return 25;
		case FORMULA_CORRECTION: return 25;		
		case PRZESUNIECIE_TOWARU: return 78;
		case PRZYJECIE_ZUZYTYCH_OPAKOWAN: return 77;
		case DOCUMENT_ON_OPEN: return 56;
		case DOCUMENT_ON_CLOSE: return 56;
		case WYDANIE_PREZENTU: return 55;
		case NON_CANCEL_RECEIPT: return 21;
		default: return 21;
		}
		
	}

	public void setSessionAbortedByException() {
		
		// Makes clearFlagiWZapisie keep the flags until the next
		// initPrinterNumberAndDocumentWriteMode.
		locIsSessionAbortedByException = true;
		
	}
}
