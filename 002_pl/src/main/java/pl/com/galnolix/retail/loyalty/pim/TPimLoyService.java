/*
 * Wires the PIM loyalty integration together from configuration. It opens the transaction store,
 * reads connection and display settings, creates the communication client and starts the offline
 * thread that handles stored transactions. The package-private fields let the customer and points
 * sessions and the offline thread reach the log, client, store, UI and display flags through this
 * object. Customer sessions can be opened only from a card code; list selection and the pinpad are
 * refused with ELoyaltyException. dispose stops the offline thread started in the constructor.
 */
package pl.com.galnolix.retail.loyalty.pim;

import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.pinpad.TFactoryPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAsyncListener;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyNewCustomerAction;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;

class TPimLoyService implements ILoyaltyService {

    /**
     * Package-private so that sessions and the offline thread can use the same log, client, store
     * and UI.
     */
    final IEventJournal logMain;
    final IPimLoyCommClient commClient;
    final int posNumber;
    final IUiToolkitBase ui;
    final IPimLoyDb pimDb;

    final TPimOfflineThread pimOffLineThread;

    private final IPinpad pinpad = TFactoryPinpad.createPinpadSpoof();
    private String[] cardPrefixes;

    /**
     * Both default to true but become false if reading the setting throws, as in the constructor
     * below.
     */
    boolean readCardShowDialogs = true;
    boolean transactionShowDialogs = true;

    TPimLoyService(IEventJournal logMain, ISIngleSectionConfigParams cfg, String manufacturer, int posNumber,
            IUiToolkitBase ui, IPimLoyDb pimDb) throws ELoyaltyException {

        this.logMain = logMain;
        this.posNumber = posNumber;
        this.ui = ui;

        this.pimDb = pimDb;
        // The store is initialized before the client and thread exist; an unreadable stored file
        // throws here and stops construction.
        this.pimDb.initialize();

        String host = cfg.readParamAsStringWithDefault("COM_Host", "0.0.0.0");
        String port = cfg.readParamAsStringWithDefault("Port", "8080");
        String shopId = cfg.readParamAsStringWithDefault("Shop_ID", "000000000");

        int readCardTimeout;
        try {
            // A non-numeric "ReadCardTimeout" falls back to 10, the same as the default.
            readCardTimeout = Integer.parseInt(cfg.readParamAsStringWithDefault("ReadCardTimeout", "10"));
        } catch (Exception ex) {
            readCardTimeout = 10;
        }

        try {
            // A setting that cannot be read turns the dialogs off, not on as the default would.
            this.readCardShowDialogs = cfg.readParamAsBooleanWithDefault("ReadCardShowDialogs", true);
        } catch (Exception ex) {
            this.readCardShowDialogs = false;
        }

        try {
            this.transactionShowDialogs = cfg.readParamAsBooleanWithDefault("TransactionShowDialogs", true);
        } catch (Exception ex) {
            this.transactionShowDialogs = false;
        }

        // Default prefixes "290" to "299", used when "Card_Prefixes" is not configured.
        String[] defCardPrefixes = {"290", "291", "292", "293", "294", "295", "296", "297", "298", "299"};
        this.cardPrefixes = cfg.readParamAsStringsWithDefault("Card_Prefixes", defCardPrefixes);

        // The client gets the same store, so it can save and update transactions.
        this.commClient = new TPimLoyCommClient(this.pimDb, this.logMain, host, port, shopId, readCardTimeout);

        this.pimOffLineThread = new TPimOfflineThread(this);
        this.pimOffLineThread.start(false);
    }

    @Override
    public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {
        // No default customer session exists; callers get null, not an exception.
        return null;
    }

    @Override
    public void setCouponPrinter(ICouponsPmtPrinter aCouponPrinter) {
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(String customerCode, boolean allowInteraction) {
        return new TPimLoyCustomerSession(this, customerCode, allowInteraction);
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) throws ELoyaltyException {
        throw new ELoyaltyException("Wybór kontrahenta z listy nie jest obsługiwany");
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo pinInfo,
            boolean allowInteraction) throws ELoyaltyException {
        throw new ELoyaltyException("Pinpad nie jest obsługiwany");
    }

    @Override
    public ILoyaltyNewCustomerAction getActionForNewCustomer(UdrIdentifier udrIdentifier, ILoyaltyDiscountSetter discountSetter) {
        return new TPimLoyNewCustomerAction();
    }

    @Override
    public IPinpad getPinpad() {
        return this.pinpad;
    }

    /**
     * Zwraca czy dana forma karty jest wspierana pzez usługę.
     *
     * @param code Kod
     * @return Czy kod jest kodem karty wspieranym przez usługę
     */
    @Override
    public boolean isCardCodeSupported(String code) {
        // Rejects null, codes with any non-digit character, and any length other than 10.
        if (code == null || TTools.containsAnyOtherChar(code, TTools.DIGITS) || code.length() != 10) {
            return false;
        }

        for (String prefix : this.cardPrefixes) {
            // Only prefixes of exactly 3 characters count, e.g. "2951234567" matches "295" under
            // the defaults, while "3001234567" matches none.
            if (prefix != null && prefix.length() == 3 && code.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getNameUnique() {
        return "PimLoyalty";
    }

    @Override
    public String getNameTitle() {
        return "System lojalnościowy PIM";
    }

    @Override
    public void dispose() {
        // Zatrzymanie wątku off-line uruchomionego w konstruktorze
        this.pimOffLineThread.dispose();
    }

    @Override
    public void printCoupon(ICouponsPmtCoupon[] aCouponsToPrint, int aReceiptNumber, int aPrintFormat) throws ECouponsException {
    }

    @Override
    public void setLoyaltyAsyncListener(ILoyaltyAsyncListener asyncListener) {
    }

    @Override
    public void printCouponsAndVouchersOnline(ICouponsPmtCoupon[] aCouponsToPrint, int aPrintFormat) throws ECouponsException {

    }
}
