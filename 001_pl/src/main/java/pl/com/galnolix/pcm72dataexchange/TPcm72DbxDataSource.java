package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.premium.ICollectorPcmPremiumDataExchange;
import pl.com.galnolix.pcm72db.Pcm72KursWaluty;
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

/**
 * Exchange data implementation for PcmDbx database.
 */
public class TPcm72DbxDataSource {

    private String locKluczWZapisie = "";
    private String locKluczWZapisieDel = "";
    private TPcm72Db locDb = null;
    private boolean locAllocateProductGroupOnPos = false;
    private boolean emperiaSupport = false;
    private HashMap<Integer, UdrStruct> locListaKas;
    private UdrStruct locKasa = null;
    private int locMagId = -1;
    private int locKasaId = -1;
    private boolean locIndependentPricesForShops = false;
    private boolean locReadOperatorsForShop = false;
    private int locSklepId = -1;
    private IEventJournal locLog = null;
    private boolean locPriceRoundingInPcm = false;
    private boolean locGetFromDbNextInDay = true;
    private boolean locZostawDokWedrujacy = true;
    private boolean writeToParagon = false;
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
    private TPosPremiumPcm72ShiftState locStanKasy = null;
    private boolean supportShiftState = true;
    private boolean localDataRead = false;
    private int locPrinterNumber = -1;
    /**
     * treat refund and invoice on POS like independent document.
     */
    private boolean posPremiumRefundIndependent = false;
    private boolean posPremiumInvoiceIndependent = false;

    /**
     * The factory to build identifier objects.
     */
    private IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
    /**
     * Keys mapping.
     */
    private KeyMapping keym = new KeyMappingDirect();
	private String locDrivers;
	private String locUserName;
	private String locConnectString;
	private String locSerialNo;
	ICollectorPcmPremiumDataExchange collector;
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
        ISqlDbResource lcr = null;
        boolean errTime = false;
        boolean blankTime = true;
        IDateTime locCzas = null;
        try {
            UdrClosableIterator koniec;
            boolean czytac = true;
            // Placeholder time used when the change marker is absent or unparsable; it is still
            // written into the sync record, so the caller sees BrakCzas or BladCzas set instead of
            // relying on this value.
            locCzas = TDateTimeFactory.createDateTime(2L);
            lcr = locDb.getResource();
            // The last-change marker is read with a resource the method releases itself in the
            // finally block, so the category read below reuses the same resource and must not be
            // asked to release it.
            String t = TPcmDbLibKonfig.readParam("ZmianyKonfiguracji", "KategorieIParametry", lcr, false);

            if (t == null) {
                czytac = true;
                errTime = false;
                blankTime = true;
            } else {
                blankTime = false;
                try {
                    // Marker format is seventeen digits, year down to milliseconds, e.g.
                    // "20240131235959123"; any other text drops into the catch and forces a full
                    // read with BladCzas set.
                    locCzas = TDateTimeFactory.createDateTime("yyyyMMddHHmmssSSS", t);
                    errTime = false;
                    // Categories are sent only when the stored change is strictly newer than the
                    // caller's last sync time; an equal time means nothing changed and only the
                    // sync record is returned.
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
                koniec = TPcmKategorie.categoryListRead(lcr, false);
                while (koniec.next()) {
                    tabRet.add(koniec.getCurrentValue());
                }
                // Closed explicitly because the iterator was opened on a resource still owned by
                // this method.
                koniec.close();
            }

            // The sync record is always appended last, even when no categories are read, so the
            // caller can store OstatniaZmiana as its next servTime; the returned list is therefore
            // never empty.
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
            UdrClosableIterator it = TPcmWaluta.readWalutaAll(locDb.getResource(), true);
            ArrayList<UdrStruct> struct = new ArrayList<>();
            boolean exists = false;
            while (it.next()) {
                UdrStruct udr = it.getCurrentValue();
                // Bit 0 of Znaczenie marks the default currency; the whole list is buffered first
                // so the check can see every row before deciding.
                if (TBitSet.getBitFrom(udr.getFieldIntegerValue("Znaczenie"), 0)) {
                    exists = true;
                }
                struct.add(udr);
            }
            it.close();
            // The default PLN row is inserted only when no row has bit 0 set, including when the
            // table is empty, so calling this again after the insert does not add a second
            // default.
            if (exists) {
                return UdrFactory.udrStructTab2ClosableIterator(struct.toArray(new UdrStruct[struct.size()]));
            } else {
                TBasicUdrStruct udr = new TBasicUdrStruct();
                udr.addStringValue("code", "PLN");
                udr.addStringValue("name", "Złoty");
                udr.addBigDecimalValue("rate", TNumbersFactory.createNumber(1).asBigDecimal());
                udr.addBooleanValue("isDefaultCurrency", true);
                udr.addBooleanValue("isPayoutAllowed", true);
                udr.addBooleanValue("isActive", true);
                // After inserting, the table is read again so the returned rows carry the
                // identifiers assigned by the database rather than the local struct.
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
            return Pcm72KursWaluty.readByDate(locDb.getResource(), servTime, true);
        } catch (ESqlDbException e) {
            throw e;
        } catch (Exception e) {
            throw new ESqlDbException("Nie można odczytać iteratora kursów walut przy wymianie danych", e);
        }
    }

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
                    // Sections other than AIRLINE and AIRPORT yield an empty iterator instead of
                    // failing.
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
            // A cheap existence check runs first with a resource it does not release; only when
            // changes exist does the full read take over that resource and release it when the
            // iterator is closed.
            if (TPcmKontrahent.updateInKontrahent(servTime, noDeleted, lcr, false)) {
                return TPcmKontrahent.readUpdateInKontrahent(servTime, noDeleted, lcr, true);
            } else {
                // Released here because no iterator takes ownership of the resource on this path.
                lcr.release();
                return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
            }
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readCustomerCardFormats() throws ESqlDbException {
        try {
            return TPcmDbLibKonfig.CustomerFormatCardReadAll(locDb.getResource(), true);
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
            // Number formats are filtered by the warehouse set at configuration; with the initial
            // -1 no shop-specific formats are expected.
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
            UdrStruct[] tab = TPcmRecepturyToPosIngredient.readIngredient(locMagId, locIndependentPricesForShops, locSklepId, locDb.getResource(), true);
            return UdrFactory.udrStructTab2ClosableIterator(tab);
        } catch (ESqlDbException e) {
            throw e;
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator readPointsRuleLoyaltySystem() throws ESqlDbException {
        try {
            // Field names shared between the source rules and the structs rebuilt for the POS.
            String RULE_ID = "RuleId";
            String QUANTITY = "quantity";
            String PRODUCT_ID = "productId";
            String PRODUCT_EXT_ID = "ProductExtId";
            UdrStruct[] tab = TPcmLoyalty.readLoyaltyPointsRules(locDb.getResource(), idFactory);
            // Each rule is rebuilt in place: the internal RuleId becomes the text field RuleExtId,
            // and product identifiers in ProductMix and ProductGroup tables become text
            // ProductExtId entries keeping their quantity.
            for (int i = 0; i < tab.length; i++) {
                TBasicUdrStruct newUdrStruct = new TBasicUdrStruct();
                newUdrStruct.addStringValue("RuleExtId", tab[i].getFieldIdentifierValue(RULE_ID).toString());
                for (Iterator it = tab[i].asIterator(); it.hasNext();) {
                    UdrStruct.UdrStructField field = (UdrStruct.UdrStructField) it.next();
                    if (field.getType() == UdrStruct.FieldType.TABLE) {
                        // Only these two table fields are converted; any other table is copied
                        // unchanged by addUdrField below.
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
                            // The converted table replaces the original, so the source table must
                            // not be copied as well.
                            continue;
                        }
                    }
                    // RuleId is already exported as RuleExtId and is left out so the POS receives
                    // one rule key only.
                    if (field.getName().compareToIgnoreCase(RULE_ID) == 0) {
                        continue;
                    }
                    newUdrStruct.addUdrField(field);
                }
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
            int shopId = -1;
            ISqlDbResource lcr = locDb.getResource();
            // Without the per-shop option, -1 is passed as the shop, so operators are read without
            // a shop restriction.
            if (locReadOperatorsForShop) {
                shopId = getSklepId();
            }
            return TPcmUzytkownik.readOperatorWithRights(lcr, shopId, true);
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
            // The profile table may be absent from older databases; an empty iterator is returned
            // so the exchange can continue.
            if (TPcmProfil.isProfileTableExist(locDb.getResource(), true)) { //check if table exists in PCM
                profile = TPcmProfil.readAllProfiles(locDb.getResource(), true);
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
            UdrClosableIterator it = TPcmDbLibKonfig.readPaymentForm(locDb.getResource(), true);
            ArrayList<UdrStruct> struct = new ArrayList<>();
            while (it.next()) {
                struct.add(it.getCurrentValue());
            }
            it.close();
            // Like the currencies, the default cash form is inserted only when the table is
            // completely empty, and the table is re-read so the returned row carries its database
            // identifier.
            if (struct.size() > 0) {
                return UdrFactory.udrStructTab2ClosableIterator(struct.toArray(new UdrStruct[struct.size()]));
            } else {
                TBasicUdrStruct udr = new TBasicUdrStruct();
                udr.addStringValue("paymentServiceName", "");
                udr.addStringValue("name", "Gotówka");
                udr.addBooleanValue("isChangeAllowed", true);
                // Type 0 with change allowed is the cash form the POS can fall back on when no
                // payment form is configured.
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
        // POS module data is read only in Online write mode; other modes pass false to the
        // overload.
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
            // servTime is not used here; the whole configuration for this POS id is returned every
            // time.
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
            // The POS id from configuration selects the parameter rows; the initial -1 matches no
            // POS.
            return TPcmKasPar.readParamsByKasaId(locKasaId, servTime, lcr, true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readPricePlanProducts(IDateTime servTime, boolean noDeleted) throws ESqlDbException {
        try {
            ISqlDbResource lcr = locDb.getResource();
            // Price plans are limited to the configured shop, so locSklepId must be set before the
            // first exchange.
            return TPcmHarmonogramCen.getPricePlansByTime(servTime, noDeleted, locSklepId, lcr, true);
        } catch (ESqlDbException e) {
            throw e;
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
            // With groups allocated on the POS, only the groups assigned to this POS's printer are
            // sent; otherwise every group is sent.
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
            // The update check runs on the same resource without releasing it; the product read
            // that follows takes ownership and releases it with the iterator.
            if (TPcmTowar.updateInTowar(servTime, locKasaId, locIndependentPricesForShops, locAllocateProductGroupOnPos,
                    locSklepId, lcr, false)) {
                return TPcmTowar.readUpdateProductForPos(servTime, locKasaId, locIndependentPricesForShops,
                        locAllocateProductGroupOnPos, locSklepId, locMagId, false, emperiaSupport, lcr, true);
            } else {
                // No changed products: the resource is released here and an empty iterator is
                // returned, so the caller need not tell the two paths apart.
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
            // Prices follow the shop only when independent shop prices are enabled; otherwise the
            // shop id does not affect the result.
            return TPcmTowar.readUpdateProductForAsort(asortId, locMagId, locIndependentPricesForShops,
                    locSklepId, false, emperiaSupport, lcr, true);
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
            return Pcm72Regula.readRegulaByTime(locDb.getResource(), servTime, true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readServiceReceiptsOnMarketDb(IDateTime startTime, IDateTime endTime, Integer sklepId, int exchangeType) throws ESqlDbException {
        try {
            // The record list is fully loaded before being wrapped, so the returned iterator holds
            // no database cursor.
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
            // The resource is obtained inline and never stored in lcr, so the finally block does
            // not release it.
            return TPcmDbLibKonfig.isAllDocsOneCommentList(locDb.getResource());
        } finally {
            if (lcr != null) {
                lcr.release();
            }
        }
    }

    public UdrStruct readCommentForDoc(int dokRodzaj, int dokTyp, boolean noDelete) throws ESqlDbException {
        ISqlDbResource lcr = null;
        UdrStruct ret = null;

        try {
            lcr = locDb.getResource();
            ret = TPcmDbLibKonfig.readCommentForDoc(lcr, locLog, dokRodzaj, dokTyp, noDelete);
            // A missing comment definition is returned as an empty struct, so callers never
            // receive null.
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

    public UdrStruct readCommentsForPayIn() throws ESqlDbException {
        ISqlDbResource lcr = null;
        UdrStruct ret = null;

        try {
            lcr = locDb.getResource();
            // The comment readers below all pass false so the resource is not released inside the
            // call; this method releases it in finally, and an empty struct stands in for a
            // missing text.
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
}
