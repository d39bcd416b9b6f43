package pl.com.galnolix.retail.loyalty.pep;

import java.io.File;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.EEventLogException;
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

/**
 * Serwis lojalnościowy Polskie ePłatności. Dziennik serwisu: log\pepLoyalty_N.log, z poziomem
 * z parametru LogLevel.
 */
class TPepLoyaltyService implements ILoyaltyService {

    final IEventJournal logMain;
    final TPepLoyCommClient commClient;
    final String cfgTID;
    private final String name;
    private final IPinpad pinpad = TFactoryPinpad.createPinpadSpoof();

    TPepLoyaltyService(String name, IEventJournal journal, ISIngleSectionConfigParams config, String sectionName) throws ELoyaltyException {
        this.name = name;
        try {
            Level level = Level.parse(config.readParamAsStringWithDefault("LogLevel", "FINEST"));
            logMain = EventJournalFactory.createEventJournal(sectionName,
                    new File("log", "pepLoyalty_").getPath(), 5 * 1024 * 1024, 10, level);
        } catch (EEventLogException | IllegalArgumentException ex) {
            throw new ELoyaltyException("Nie można utworzyć dziennika serwisu Polskie ePłatności", ex);
        }
        cfgTID = config.readParamAsStringWithDefault("TID", "00000000");
        String host = config.readParamAsStringWithDefault("COM_Host", "https://lojalnoscdev.dorlavio.pl/LoYWS1/");
        String keyStoragePassword = config.readParamAsStringWithDefault("COM_SSLKeyStoragePassword", "");
        // limity czasu w konfiguracji są w sekundach
        int connectTimeoutMs = config.readParamAsIntWithDefault("COM_ConnectTimeoutSec", 10) * 1000;
        int readTimeoutMs = config.readParamAsIntWithDefault("COM_ReadTimeoutSec", 30) * 1000;
        try {
            commClient = new TPepLoyCommClient(host, connectTimeoutMs, readTimeoutMs,
                    "pepClient.jks", keyStoragePassword, keyStoragePassword, logMain);
        } catch (EPepLoyCommException ex) {
            throw new ELoyaltyException(ex.getMessage(), ex);
        }
    }

    @Override
    public IPinpad getPinpad() {
        return pinpad;
    }

    @Override
    public String getNameUnique() {
        return "PEPLoyaltyService";
    }

    @Override
    public String getNameTitle() {
        return name;
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(String cardCode, boolean updateOnline) {
        return new TPepLoyCustomerSession(this, cardCode, false);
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
    }

    @Override
    public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {
        return null;
    }

    @Override
    public void setCouponPrinter(ICouponsPmtPrinter printer) {
    }

    /**
     * Karta ma numer 9616000014 + 8 cyfr; sesja przyjmuje też same 8 końcowych cyfr.
     */
    @Override
    public boolean isCardCodeSupported(String cardCode) {
        if (cardCode == null || TTools.containsAnyOtherChar(cardCode, TTools.DIGITS)) {
            return false;
        }
        return cardCode.length() == 8 || (cardCode.length() == 18 && cardCode.startsWith("9616000014"));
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
