package pl.com.galnolix.retail.loyalty.fleet;

import java.util.HashMap;

import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fleetinterface.EFleetInterfaceException;
import pl.com.galnolix.fleetinterface.IFleetDb;
import pl.com.galnolix.fleetinterface.IFleetReceiptInfo;
import pl.com.galnolix.fleetinterface.IFleetServerListener;
import pl.com.galnolix.fleetinterface.TFleetCardFormatParser;
import pl.com.galnolix.fleetinterface.TFleetServiceClient;
import pl.com.galnolix.fleetinterface.TFleetServiceClientSpoof;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAsyncListener;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyNewCustomerAction;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Usługa systemu flotowego (PC-Flota: karty z kodem, UTA: karty chipowe przez pinpad).
 * Komunikacja z serwerem floty przez klienta XML (lub klienta testowego przy UseSpoofCommClient),
 * dane offline (restrykcje, lista kart zablokowanych, ceny SPOT, transakcje niewysłane) w bazie
 * floty, odświeżane przez wątek offline.
 */
class TFleetLoyaltyService implements ILoyaltyService {

    enum FleetType {
        PCFlota,
        UTA
    }

    final FleetType fleetType;
    final IEventJournal log;
    final ISIngleSectionConfigParams cfgSection;
    final IUiToolkitBase ui;
    final ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDataSource;
    final ICustomerListEditor.ICustomerDataSource customerDataSource;
    final IFleetServiceDataProvider itemDataSource;
    final IFleetDb fleetDb;
    final IFleetServerListener fleetServiceClient;
    final TFleetOfflineThread fleetOffLineThread;
    /** Kod stacji w systemie flotowym i kod stanowiska wysyłane w każdym zapytaniu do serwera. */
    final String shopNo;
    final String posNo;
    final boolean cfgOfflineTransactionAllowed;
    final int cfgOfflineLimit;
    final int cfgOfflineRestrictionsValidDays;
    final boolean cfgOnline2OAS;
    final boolean isReadDriverIdEnabled;
    /** Serwis PC-Loyalty nie współpracuje z systemem flotowym. */
    final boolean locIsPcLoyaltyAvailable = false;
    /** Transakcje UTA wysłane w tej sesji programu, wg numeru paragonu. */
    final HashMap<String, IFleetReceiptInfo> sentUTATransactions = new HashMap<String, IFleetReceiptInfo>();

    private final String nameUnique;
    private final String nameTitle;
    private final IPinpad pinpad;

    TFleetLoyaltyService(FleetType fleetType, String nameUnique, String nameTitle, String serviceCode,
            ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDataSource,
            ICustomerListEditor.ICustomerDataSource customerDataSource,
            IUiToolkitBase ui, IPinpad pinpad, IEventJournal journal, ISIngleSectionConfigParams cfgSection,
            IFleetDb fleetDb, IFleetServiceDataProvider itemDataSource, String fleetPardStpCode,
            boolean isReadDriverIdEnabled) throws ELoyaltyException {
        this.fleetType = fleetType;
        this.nameUnique = nameUnique;
        this.nameTitle = nameTitle;
        this.cardFormatDataSource = cardFormatDataSource;
        this.customerDataSource = customerDataSource;
        this.ui = ui;
        this.pinpad = pinpad;
        this.log = EventJournalFactory.createTypeDependentEventJournal("FLT", journal);
        this.cfgSection = cfgSection;
        this.fleetDb = fleetDb;
        this.itemDataSource = itemDataSource;
        this.isReadDriverIdEnabled = isReadDriverIdEnabled;

        this.shopNo = fleetPardStpCode;
        this.posNo = serviceCode;
        this.cfgOfflineTransactionAllowed = cfgSection.readParamAsBooleanWithDefault("OfflineTransactionAllowed", false);
        this.cfgOfflineLimit = cfgSection.readParamAsIntWithDefault("OfflineLimit", 1000);
        this.cfgOfflineRestrictionsValidDays = cfgSection.readParamAsIntWithDefault("OfflineRestrictionsValidDays", 7);
        this.cfgOnline2OAS = fleetType == FleetType.UTA && cfgSection.readParamAsBooleanWithDefault("Online2OAS", true);

        if (cfgSection.readParamAsBooleanWithDefault("UseSpoofCommClient", false)) {
            this.fleetServiceClient = new TFleetServiceClientSpoof();
        } else {
            try {
                this.fleetServiceClient = new TFleetServiceClient(cfgSection, this.log);
            } catch (EFleetInterfaceException ex) {
                throw new ELoyaltyException(ex.getMessage(), ex);
            }
        }

        this.fleetOffLineThread = new TFleetOfflineThread(this);
        this.fleetOffLineThread.start(false);
    }

    /**
     * Karta należy do tego systemu flotowego, gdy pasuje do jednego z formatów kart pobranych
     * z serwera floty.
     */
    boolean verifyCardCode(String cardCode) {
        try {
            return cardCode != null && TFleetCardFormatParser.getCardInfo(cardCode, fleetDb.fmGetCardFormats()) != null;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public IPinpad getPinpad() {
        return pinpad;
    }

    @Override
    public String getNameUnique() {
        return nameUnique;
    }

    @Override
    public String getNameTitle() {
        return nameTitle;
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(String cardCode, boolean updateOnline) {
        return new TFleetLoyaltyCustomerSession(this, cardCode, true);
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(ICustomer klient) throws ELoyaltyException {
        throw new ELoyaltyException("Wybór kontrahenta z listy nie jest obsługiwany przez system flotowy");
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo verify, boolean updateOnline) throws ELoyaltyException {
        return new TFleetLoyaltyCustomerSession(this, verify, true);
    }

    @Override
    public void dispose() {
        fleetOffLineThread.dispose();
    }

    @Override
    public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {
        return null;
    }

    @Override
    public void setCouponPrinter(ICouponsPmtPrinter printer) {
    }

    @Override
    public boolean isCardCodeSupported(String cardCode) {
        // karty UTA są odczytywane przez pinpad
        return fleetType == FleetType.PCFlota && verifyCardCode(cardCode);
    }

    @Override
    public ILoyaltyNewCustomerAction getActionForNewCustomer(UdrIdentifier customerUdrId, ILoyaltyDiscountSetter notifyInfo) {
        return null;
    }

    @Override
    public void printCoupon(ICouponsPmtCoupon[] coupons, int logicPageNumber, int posPmtCouponPrintingMode) throws ECouponsException {
    }

    @Override
    public void setLoyaltyAsyncListener(ILoyaltyAsyncListener obj) {
    }

    @Override
    public void printCouponsAndVouchersOnline(ICouponsPmtCoupon[] couponOnlineTab, int logicPageNum) throws ECouponsException {
    }
}
