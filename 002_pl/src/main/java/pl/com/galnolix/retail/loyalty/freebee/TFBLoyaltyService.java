/*
 * Runs the FreeBee loyalty service, building the device link from its configuration section at
 * construction time. The Medium setting chooses an RS-232 or a TCP/IP low-level protocol. A client
 * is layered on top of it with a server listener, and the link is connected only after the client
 * exists. Customer sessions come from pinpad verification data and send completed receipts through
 * commClient according to cfgSendFullReceipt. When the device reports a card asynchronously, the
 * listener stores the card id in the pinpad and asks the registered async listener to open a new
 * session.
 */
package pl.com.galnolix.retail.loyalty.freebee;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAsyncListener;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyNewCustomerAction;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.retail.loyalty.freebee.comm.EFBIOException;
import pl.com.galnolix.retail.loyalty.freebee.comm.EFBNativeError;
import pl.com.galnolix.retail.loyalty.freebee.comm.IFBLowProto;
import pl.com.galnolix.retail.loyalty.freebee.comm.IFBUppProtoClient;
import pl.com.galnolix.retail.loyalty.freebee.comm.IFBUppProtoServer;
import pl.com.galnolix.retail.loyalty.freebee.comm.TFactoryFreeBeeProtocol;
import pl.com.galnolix.udr.UdrIdentifier;

class TFBLoyaltyService implements ILoyaltyService {

    private final ISIngleSectionConfigParams cfgSection;
    private final IEventJournal log;
    private final String workingDir;
    /**
     * Passed only to the RS-232 low-level protocol factory.
     */
    private final String password = "password";    // TODO: Co to ma być i po co to w ogóle jest ?!
    /**
     * Read once in the constructor, so later configuration changes are not seen by sessions.
     */
    final boolean cfgSendFullReceipt;

    private final IFBLowProto commLowProto;
    /**
     * Used by TFBCustomerSession.receiptCompleted to send receipts.
     */
    final IFBUppProtoClient commClient;

    private final TFBPinpad pinpad = new TFBPinpad();
    /**
     * Stays null until setLoyaltyAsyncListener is called; the server listener checks for null
     * before using it.
     */
    private ILoyaltyAsyncListener asyncListener = null;

    //**************************************************************************

    /**
     * @param log dziennik zdarzeń
     * @param cfgSection sekcja konfiguracji niezbędna dla serwisu lojalnościowego
     * @param workingDir katalog roboczy
     * @param posID nazwa punktu sprzedaży
     */
    TFBLoyaltyService(final IEventJournal log, final ISIngleSectionConfigParams cfgSection, String workingDir, String posID, String rs232Port) throws ELoyaltyException {
        super();

        this.cfgSection = cfgSection;
        // Wraps the given journal so this service's entries are tagged "FBS".
        this.log = EventJournalFactory.createTypeDependentEventJournal("FBS", log);
        this.workingDir = workingDir;

        this.cfgSendFullReceipt = this.cfgSection.readParamAsBooleanWithDefault("SendFullReceipt", false);
        final String cfgTid = this.cfgSection.readParamAsStringWithDefault("TID", "");
        // Missing keys fall back to an empty TID and a 10-second read timeout.
        final int cfgReadTimeoutSec = this.cfgSection.readParamAsIntWithDefault("COM_ReadTimeoutSec", 10);

        try {
            // Only the exact value "RS232" picks the serial link; any other value, or a missing
            // key, uses TCP/IP.
            if ("RS232".equals(this.cfgSection.readParamAsStringWithDefault("Medium", "TCP/IP"))) {
                // connect to RS-232 port
                String cfgComPort = this.cfgSection.readParamAsStringWithDefault("RS232_ComPort", "COM1");
                int cfgTimeout = this.cfgSection.readParamAsIntWithDefault("RS232_Timeout", 500);
                // Both the rs232Port constructor argument and the configured port name are handed
                // to the factory.
                this.commLowProto = TFactoryFreeBeeProtocol.createLowProtoRS232(this.log, rs232Port, cfgComPort, this.password, cfgTimeout);
            } else {
                // use TCP/IP = default
                String cfgHost = this.cfgSection.readParamAsStringWithDefault("COM_Host", "");
                int cfgPort = this.cfgSection.readParamAsIntWithDefault("COM_Port", 0);
                // A missing host or port gives an empty host and port 0.
                this.commLowProto = TFactoryFreeBeeProtocol.createLowProtoTCPIPClient(cfgHost, cfgPort);
            }

            String PosName = "PC-POS";       // Nazwa handlowa sklepu
            String PosID = posID;              // Nazwa formatowa sklepu
            String TID = cfgTid;               // ID stanowiska
            String langID = "pl_PL";       // Identyfikator języka kasjera: 'pl_PL'
            // Converts seconds to milliseconds; the default of 10 seconds becomes 10000.
            int readAnswerTimeoutMsec = 1_000 * cfgReadTimeoutSec;

            // start communication client
            this.commClient = TFactoryFreeBeeProtocol.createClient(this.log, new TFBServerListener(), this.commLowProto, PosName, PosID, TID, langID, readAnswerTimeoutMsec);
            // Connects last, once the client is in place; an I/O failure in any of these steps
            // ends construction with an ELoyaltyException carrying the cause.
            this.commLowProto.connect();

        } catch (EFBIOException e) {
            throw new ELoyaltyException("Nie można uruchomić serwisu lojalnościowego FreeBee.", e);
        }
    }

    //**************************************************************************

    @Override
    public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {
        // No default session exists; the card-code overload below also returns null.
        return null;
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(String cardCode, boolean checkCard) {
        return null;
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) throws ELoyaltyException {
        throw new ELoyaltyException("Serwis FreeBee nie obsługuje wyboru kontrahenta z listy");
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo verifyInfo, boolean checkCard) throws ELoyaltyException {
        // Card verification is not supported, so a request that asks for it fails.
        if (checkCard) {
            throw new ELoyaltyException("Sprawdzenie karty nie jest obsługiwane");
        }
        // The card PAN from the pinpad becomes the session's card code, and the session shares the
        // service's tagged journal.
        return new TFBCustomerSession(verifyInfo.getCardPAN(), this, this.log);
    }

    @Override
    public ILoyaltyNewCustomerAction getActionForNewCustomer(UdrIdentifier customerCode, ILoyaltyDiscountSetter discountSetter) {
        return new TFBNewCustomerAction();
    }

    @Override
    public void setLoyaltyAsyncListener(ILoyaltyAsyncListener asyncListener) {
        this.asyncListener = asyncListener;
    }

    @Override
    public IPinpad getPinpad() {
        // The same pinpad instance into which authUserAsync writes card ids.
        return this.pinpad;
    }

    @Override
    public boolean isCardCodeSupported(String cardCode) {
        // Reports every card code as unsupported.
        return false;
    }

    @Override
    public String getNameUnique() {
        return "FreeBeeLoyalty";
    }

    @Override
    public String getNameTitle() {
        return "System lojalnościowy FreeBee";
    }

    @Override
    public void setCouponPrinter(ICouponsPmtPrinter couponsPmtPrinter) {
    }

    @Override
    public void printCoupon(ICouponsPmtCoupon[] couponsPmtCoupons, int address, int couponId) throws ECouponsException {
    }

    @Override
    public void dispose() {
        // Releases the low-level protocol created in the constructor.
        this.commLowProto.dispose();
    }

    @Override
    public void printCouponsAndVouchersOnline(ICouponsPmtCoupon[] couponsPmtCoupons, int couponId) throws ECouponsException {
    }

    //**************************************************************************

    private class TFBServerListener implements IFBUppProtoServer {

        @Override
        public void authUserAsync(String cardId) throws EFBNativeError, EFBIOException {
            // The card id is stored before the listener is notified, and it is stored even when no
            // async listener is set.
            TFBLoyaltyService.this.pinpad.setCustomerCardId(cardId);
            if (TFBLoyaltyService.this.asyncListener != null) {
                // Identifies this service to the listener by its unique name, "FreeBeeLoyalty".
                TFBLoyaltyService.this.asyncListener.onLoyaltyWantNewSession(TFBLoyaltyService.this.getNameUnique());
            }
        }
    }

    //**************************************************************************
}
