package pl.com.galnolix.retail.loyalty.nmv;

import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.EventJournalFactory;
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
import pl.com.galnolix.unsent.AUnsentTransactionDatabase;
import pl.com.galnolix.unsent.IUnsentTransaction;
import pl.com.galnolix.unsent.TUnsentTransactionRunnable;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Usługa lojalnościowa NMV: paragony z kartą klienta są wysyłane do serwera NMV, a nieudane
 * wysyłki trafiają do bufora ponawianego w tle.
 */
class TNmvXLoyaltyService implements ILoyaltyService {

    // katalog dla bazy niewysłanych transakcji
    private static final String LOY_DIR = "NMV";

    final IEventJournal logNMV;
    final String cfgMpkNumber;
    final String cfgSellerId;
    final boolean cfgSendProducts;
    final TNmvCommClient commClient;
    final AUnsentTransactionDatabase unsentDb;
    private final TUnsentTransactionRunnable unsentRunnable;
    private final String title;
    private final IPinpad pinpad = TFactoryPinpad.createPinpadSpoof();

    TNmvXLoyaltyService(IUiToolkitBase ui, String title, ISIngleSectionConfigParams cfg, IEventJournal devLog) throws ELoyaltyException {
        this.title = title;
        logNMV = EventJournalFactory.createTypeDependentEventJournal("NMV", devLog);
        cfgMpkNumber = cfg.readParamAsStringWithDefault("MpkNumber", "0000");
        cfgSellerId = cfg.readParamAsStringWithDefault("SellerID", "00000");
        cfgSendProducts = cfg.readParamAsBooleanWithDefault("SendProducts", false);
        final int resendTimerSec = cfg.readParamAsIntWithDefault("ResendTimerSec", 60);
        final int resendRetries = cfg.readParamAsIntWithDefault("ResendRetries", 3);

        try {
            // limity czasu: 10 s na połączenie i 30 s na odczyt
            commClient = new TNmvCommClient(10000, 30000, "", "", "", logNMV, cfg.readParamAsStringWithDefault("ApiKey", ""));
        } catch (ENmvCommException ex) {
            throw new ELoyaltyException(ex.getMessage(), ex);
        }

        unsentDb = new AUnsentTransactionDatabase(".", LOY_DIR, logNMV) {
            @Override
            protected IUnsentTransaction createUnsentTransaction(String transactionId, IXMLElement elem) throws Exception {
                return new TNmvTransaction(transactionId, elem.getSubelement("JSON").getValue(),
                        Integer.parseInt(elem.getSubelement("TxErrorCounter").getValue()),
                        elem.getSubelementValueNoThrow("NMVTransactionId"));
            }
        };
        unsentRunnable = new TUnsentTransactionRunnable(resendTimerSec * 1000, resendRetries, unsentDb, commClient, logNMV);
        new Thread(unsentRunnable, "TUnsentTransactionRunnable - NMV").start();
    }

    @Override
    public IPinpad getPinpad() {
        return pinpad;
    }

    @Override
    public String getNameUnique() {
        return "NMVLoyaltyService";
    }

    @Override
    public String getNameTitle() {
        return title;
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(String cardCode, boolean updateOnline) {
        return new TNmvXCustomerSession(this, cardCode == null ? "" : cardCode);
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(ICustomer klient) throws ELoyaltyException {
        throw new ELoyaltyException("Wybór kontrahenta z listy nie jest obsługiwany");
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo verify, boolean updateOnline) throws ELoyaltyException {
        throw new ELoyaltyException("Pinpad nie jest obsługiwany");
    }

    @Override
    public void dispose() {
        unsentRunnable.stop();
    }

    @Override
    public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {
        return null;
    }

    @Override
    public void setCouponPrinter(ICouponsPmtPrinter printer) {
    }

    /**
     * Karta NMV ma kod złożony z samych cyfr.
     */
    @Override
    public boolean isCardCodeSupported(String cardCode) {
        return cardCode != null && !cardCode.isEmpty() && !TTools.containsAnyOtherChar(cardCode, TTools.DIGITS);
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
