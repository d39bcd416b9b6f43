/*
 * Connects the point-of-sale prepaid framework to the PayUp server. The constructor reads the
 * host, terminal id and keystore/truststore settings from one config section and builds the
 * TPayUpCommunicationClient that every session of this service shares. logIn only keeps the
 * cashier name and POS number; logOff and dispose do nothing. createPrepaidSession hands this
 * service to a new TPayUpSession, which then reaches the journal, printer and client through this
 * object's package-visible fields.
 */
package pl.com.galnolix.prepaid.devices.payup;

import java.awt.Image;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

/**
 *
 * Obsługa systemu prepaid PayUp. System działa w oparciu o architekmurę
 * klient-serwer. Wymiana danych odbywa się za pomocą web service'u.
 *
 */
class TPayUpService implements IPrepaidService.IPrepaidServicePrepaid {

    final IEventJournal eventJournal;
    final ISIngleSectionConfigParams cfgParams;
    /**
     * Icon is loaded on the first getServiceIcon call and cached here for later calls.
     */
    private Image img = null;

    /**
     * Nazwa unikalna konfiguracji wariantu rachunków (jak "BILBillBird2Service").
     */
    static final String serviceNameBill = "BILPayUpService";

    /**
     * Drukarka pokwitowań prepaid
     */
    final IPrepaidPrinter printer;
    final IShopInfo shopInfo;
    /**
     * Set by logIn; until then the name is empty and the POS number is zero.
     */
    String cashierName = "";
    int posNo = 0;
    final TPayUpCommunicationClient commClient;

    /**
     * Each of these falls back to an empty string when its key is missing, and all are handed
     * unchanged to the communication client below.
     */
    String posTID;
    String pathKeystore;
    String passKeystore;
    String pathTruststore;
    String passTruststore;

    TPayUpService(ISIngleSectionConfigParams cfgParams, IPrepaidPrinter printer, IShopInfo shopInfo, IEventJournal eventJournal) throws Exception {
        this.eventJournal = eventJournal;
        this.cfgParams = cfgParams;
        this.printer = printer;
        this.shopInfo = shopInfo;

        // The built-in default is used only when the section has no "Host" key.
        String host = this.cfgParams.readParamAsStringWithDefault("Host", "http://203.0.113.10:58080/ams-service-prepaid/PrepaidService");
        this.posTID = this.cfgParams.readParamAsStringWithDefault("PosTID", "");
        this.pathKeystore = this.cfgParams.readParamAsStringWithDefault("PathKeystore", "");
        this.passKeystore = this.cfgParams.readParamAsStringWithDefault("PassKeystore", "");
        this.pathTruststore = this.cfgParams.readParamAsStringWithDefault("PathTruststore", "");
        this.passTruststore = this.cfgParams.readParamAsStringWithDefault("PassTruststore", "");

        //--- Stworzenie klienta transmisyjnego z serwerem prepaidów
        commClient = new TPayUpCommunicationClient(this.eventJournal, host, this.posTID,
                this.pathKeystore, this.passKeystore, this.pathTruststore, this.passTruststore);
    }

    @Override
    public String getNameUnique() {
        return "PayUp";
    }

    @Override
    public synchronized void logIn(
            String cashierName,
            int cashierNo,
            String cashierPin,
            String cashierToken,
            int posNo) throws EPrepaidException {
        // The cashier number, PIN and token are not checked or stored, so this login never throws.
        this.cashierName = cashierName;
        this.posNo = posNo;
    }

    @Override
    public synchronized void logOff() {
    }

    @Override
    public IPrepaidSession.IPrepaidSessionPrepaid createPrepaidSession() throws EPrepaidException {
        return new TPayUpSession(this);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isActive() {
        // Reports active whether or not logIn was called or the server is reachable.
        return true;
    }

    @Override
    public String[] exFuncGetNames() {
        return new String[]{};
    }

    @Override
    public String exFuncExecute(int i) throws EPrepaidException {
        return "";
    }

    @Override
    public boolean isReadProductsAllowed() {
        return true;
    }

    @Override
    public IPrepaidProducts readProducts() throws EPrepaidException {
        // Transport failures and errors reported by the server get different user messages. For
        // server errors, the server's own text is appended after a newline.
        try {
            return new TPayUpPrepaidProductList(commClient.getProductList());
        } catch (EPayUpCommunicationException e) {
            eventJournal.logEvent(Level.SEVERE, "Błąd komunikacji.", e);
            throw new EPrepaidException("Błąd komunikacji z serwerem. Rozwiąż problem (np. zły adres, problem z siecią Internet) i spróbuj ponownie.", e);
        } catch (EPayUpNativeException e) {
            eventJournal.logEvent(Level.SEVERE, "Błąd przysłany przez serwer.", e);
            throw new EPrepaidException("Serwer odrzucił prośbę o listę doładowań.\n" + e.getMessage(), e);
        }
    }

    @Override
    public Image getServiceIcon() {
        if (img == null) {
            // The image is looked up on the classpath next to this package.
            URL url = TPayUpService.class.getResource(
                    "/pl/com/galnolix/prepaid/devices/payup/payup.png");
            img = new ImageIcon(url).getImage();
        }
        return img;
    }
}
