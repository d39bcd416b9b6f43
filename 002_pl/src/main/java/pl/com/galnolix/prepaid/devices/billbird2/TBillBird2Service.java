/*
 * Configures the prepaid service from one config section and acts as the shared context for its
 * sessions and items. The constructor reads the host, terminal ID and keystore settings and builds
 * a single communication client. logIn later hands the user credentials to that client and records
 * the cashier and POS number. Items copy shopInfo, posNo, cashierName and posTID from the
 * package-visible fields when they are built, so logIn must run first for those values to appear
 * on receipts.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

import java.awt.Image;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.devices.billbird2.client.ProductCatalogInfo;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

class TBillBird2Service
        implements IPrepaidService.IPrepaidServicePrepaid, IPrepaidService.IPrepaidServiceBill {

    final IPrepaidService.SERVICE_TYPE type;
    final IEventJournal eventJournal;
    final ISIngleSectionConfigParams cfgParams;
    private Image img = null;
    final IPrepaidPrinter printer;
    final IShopInfo shopInfo;

    /**
     * Empty or zero until logIn sets them.
     */
    String cashierName = "";
    String prepaidUser = "";
    String prepaidPassword = "";
    int posNo = 0;

    final TBillBird2CommunicationClient commClient;

    String posTID;
    String posRevision;

    String pathKeystore;
    String passKeystore;
    String pathTruststore;
    String passTruststore;

    /**
     * 0 prints the cashier's name; any other value prints the operator number instead.
     */
    int cashierPrintMode = 0;

    ProductCatalogInfo menuCatalog = null;

    TBillBird2Service(final IPrepaidService.SERVICE_TYPE type, final ISIngleSectionConfigParams cfgParams, final IPrepaidPrinter printer, final IShopInfo shopInfo, final IEventJournal eventJournal) throws Exception {
        this.type = type;
        this.eventJournal = eventJournal;
        this.cfgParams = cfgParams;
        this.printer = printer;
        this.shopInfo = shopInfo;

        // Missing keys fall back to defaults; empty PosTID and keystore values are passed on to
        // the client as empty strings.
        String host = this.cfgParams.readParamAsStringWithDefault("Host", "http://203.0.113.10:58080/ams-service-prepaid/PrepaidService");
        this.posTID = this.cfgParams.readParamAsStringWithDefault("PosTID", "");
        // The revision is fixed at "0" and not read from the config.
        this.posRevision = "0";
        this.pathKeystore = this.cfgParams.readParamAsStringWithDefault("PathKeystore", "");
        this.passKeystore = this.cfgParams.readParamAsStringWithDefault("PassKeystore", "");
        // The truststore reuses the keystore path and password; no separate keys are read for it.
        this.pathTruststore = this.pathKeystore;
        this.passTruststore = this.passKeystore;

        this.cashierPrintMode = cfgParams.readParamAsIntWithDefault("CashierPrintMode", 0);

        commClient = new TBillBird2CommunicationClient(
                this.eventJournal,
                host,
                posTID,
                posRevision,
                pathKeystore,
                passKeystore,
                pathTruststore,
                passTruststore);
    }

    @Override
    public String getNameUnique() {
        return "BillBird2";
    }

    @Override
    public synchronized void logIn(String cashier, int operator, String userName, String userPassword, int posNo) throws EPrepaidException {
        // For example, with CashierPrintMode 1 and operator 7, receipts show "7" as the cashier.
        if (cashierPrintMode == 0) {
            this.cashierName = cashier;
        } else {
            this.cashierName = Integer.toString(operator);
        }
        this.prepaidUser = userName;
        this.prepaidPassword = userPassword;
        this.posNo = posNo;

        // Credentials are handed to the one shared client, which every session of this service
        // uses.
        this.commClient.setCashier(this.prepaidUser, this.prepaidPassword);
    }

    @Override
    public synchronized void logOff() {
    }

    @Override
    public IPrepaidSession.IPrepaidSessionPrepaid createPrepaidSession() throws EPrepaidException {
        // Both session kinds are the same class built over this service, so they share its client
        // and login data.
        return new TBillBird2Session(this);
    }

    @Override
    public IPrepaidSession.IPrepaidSessionBill createBillSession() throws EPrepaidException {
        return new TBillBird2Session(this);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String[] exFuncGetNames() {
        return new String[]{};
    }

    @Override
    public String exFuncExecute(int functionIndex) throws EPrepaidException {
        return "";
    }

    @Override
    public boolean isReadProductsAllowed() {
        return true;
    }

    @Override
    public IPrepaidProducts readProducts() throws EPrepaidException {
        try {
            // Fetches the catalog on every call, with no caching. Transport failures and server
            // rejections are both logged as severe and rethrown as EPrepaidException; a rejection
            // also appends the server's message.
            return new TBillBird2ProductListPrepaid(commClient.getProductCatalog());
        } catch (EBillBird2CommunicationException ex) {
            eventJournal.logEvent(Level.SEVERE, "Błąd komunikacji.", ex);
            throw new EPrepaidException("Błąd komunikacji z serwerem. Rozwiąż problem (np. zły adres, problem z siecią Internet) i spróbuj ponownie.", ex);
        } catch (EBillBird2NativeException ex) {
            eventJournal.logEvent(Level.SEVERE, "Błąd przysłany przez serwer.", ex);
            throw new EPrepaidException("Serwer odrzucił prośbę o listę doładowań.\n" + ex.getMessage(), ex);
        }
    }

    @Override
    public Image getServiceIcon() {
        // Loaded on first use and then reused from img.
        if (this.img == null) {
            this.img = new ImageIcon(TBillBird2Service.class.getResource("/pl/com/galnolix/prepaid/devices/billbird2/billbird.png")).getImage();
        }
        return img;
    }
}
