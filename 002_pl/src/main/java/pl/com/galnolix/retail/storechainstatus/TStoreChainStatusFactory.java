/*
 * Builds the store-chain status components from application configuration: the status UI editor,
 * the status panel settings, the application settings and the status client service. The two
 * client builders follow the same pattern. Each reads timing thresholds from the ScsStatusPanel
 * section, then reads and decrypts certificate settings from the Authorization section. It then
 * picks between a TStoreChainStatusClientService constructor that takes certificate arguments and
 * one that does not. Readers with defaults make absent keys fall back to literal values instead of
 * failing; DefaultView is the exception and is just left unset when reading it throws.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.encfile.TEncFileFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;
import pl.com.galnolix.retail.storechainstatus.configuration.TVEConfigurationStatus;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.TConfigScStatusPanel;
import pl.com.galnolix.retail.storechainstatus.ui.TVESelectColumnSort;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker;

/**
 * Holds only static factory methods; no state is kept between calls.
 */
public class TStoreChainStatusFactory {

    /**
     * The icons, font and callbacks pass through unchanged, and six fixed virtual keys from
     * TCommonVirtualKeys are added. In the constructor call czerwonyIcon is passed before
     * niebieskiIcon, the reverse of this method's parameter order, so keep that order in mind when
     * adding icons.
     */
    public static IVisualEditor createStatusInfoPanel(
            IUiToolkit uiToolkit,
            IVirtualIcon zieloneIcon,
            IVirtualIcon zoltyIcon,
            IVirtualIcon niebieskiIcon,
            IVirtualIcon czerwonyIcon,
            IVirtualIcon czarnyIcon,
            IVirtualIcon cyjanIcon,
            IVirtualIcon szaryIcon,
            java.awt.Font fontPanel,
            TUiBlockingListener uiBlockingListener,
            ActionListener actionShowConfigFiles,
            ICommunicationStatusDataSource.IStatusWindowsTitleListener title,
            ICommunicationStatusListener.ClientType clientType,
            ImageIcon pyramidIcon
    ) throws Exception {

        return new TVECommunicationStatus(
                uiToolkit,
                zieloneIcon,
                zoltyIcon,
                czerwonyIcon,
                niebieskiIcon,
                czarnyIcon,
                cyjanIcon,
                szaryIcon,
                TCommonVirtualKeys.Std_Cancel,
                TCommonVirtualKeys.Btn_PrintA4,
                TCommonVirtualKeys.Std_Ok,
                TCommonVirtualKeys.Pmt_06,
                TCommonVirtualKeys.Pmt_05,
                TCommonVirtualKeys.Btn_SaveAsDefault,
                fontPanel,
                uiBlockingListener,
                actionShowConfigFiles,
                title,
                clientType,
                pyramidIcon);
    }

    /**
     * Tworzy i czyta konfigurację do wyswietlania statusu
     *
     * @param keyConfigParamController
     * @param keyShopStatusPanel
     * @return
     */
    public static TConfigScStatusPanel createScStatusTConfifgVeComunication(
            IConfigParamController keyConfigParamController,
            ISIngleSectionConfigParams keyShopStatusPanel) {

        // Starts true, so a null controller means key info is shown on buttons. With a controller,
        // the UI/KeyInfoOnButton key decides and defaults to false when absent. keyShopStatusPanel
        // has no such null check and is dereferenced below.
        boolean keyInfoOnButton = true;
        if (keyConfigParamController != null) {
            keyInfoOnButton
                    = keyConfigParamController.readParamAsBooleanWithDefault("UI", "KeyInfoOnButton", false);
        }

        TConfigScStatusPanel result = new TConfigScStatusPanel();

        // InfoBtnSize is read as a list of strings, and the size is applied only when exactly two
        // entries come back. For example, "120","80" gives a 120 by 80 Dimension, while one or
        // three entries leave setBtnSize uncalled.
        String[] btnSize = keyShopStatusPanel.readParamAsStringsWithDefault("InfoBtnSize", new String[]{"100", "100"});
        if (btnSize.length == 2) {
            // Any parse failure, such as a non-numeric entry, is swallowed so that a bad size
            // cannot stop the rest of the panel settings from loading.
            try {
                int width = Integer.parseInt(btnSize[0]);
                int height = Integer.parseInt(btnSize[1]);

                result.setBtnSize(new Dimension(width, height));

            } catch (Throwable t) {
                // bledny rozmiar w konfiguracji - zostaje domyslny
            }
        }

        result.setIsKeyInfoOnButton(keyInfoOnButton);
        // Shop name, number and city each have a colour and a visibility flag. Colours default to
        // black, and all three are shown unless configured otherwise.
        result.setKolorNazwySklepu(keyShopStatusPanel.readParamAsColorWithDefault("ShopNameColor", Color.BLACK));
        result.setKolorNumeruSklepu(keyShopStatusPanel.readParamAsColorWithDefault("ShopNumberColor", Color.BLACK));
        result.setKolorMiastaSklepu(keyShopStatusPanel.readParamAsColorWithDefault("ShopCityColor", Color.BLACK));
        result.setIsNazwaSklepu(keyShopStatusPanel.readParamAsBooleanWithDefault("IsShopName", true));
        result.setIsNumerSklepu(keyShopStatusPanel.readParamAsBooleanWithDefault("IsShopNumber", true));
        result.setIsMiastoSklepu(keyShopStatusPanel.readParamAsBooleanWithDefault("IsShopCity", true));
        // Button colours for the message, normal, pressed, error and inactive states fall back to
        // the fixed RGB values written here when the section lacks the key.
        result.setBtnMsgColor(keyShopStatusPanel.readParamAsColorWithDefault("BtnMsgColor", Color.yellow));
        result.setBtnNormalStdColor(keyShopStatusPanel.readParamAsColorWithDefault("BtnNormalStdColor", new Color(0x20B714)));
        result.setBtnNormalPressedColor(keyShopStatusPanel.readParamAsColorWithDefault("BtnNormalPressedColor", new Color(0x2D8F26)));
        result.setBtnErrorStdColor(keyShopStatusPanel.readParamAsColorWithDefault("BtnErrorStdColor", new Color(0xF8AC08)));
        result.setBtnErrorPressedColor(keyShopStatusPanel.readParamAsColorWithDefault("BtnErrorPressedColor", new Color(0xD7A22F)));
        result.setBtnInactiveColor(keyShopStatusPanel.readParamAsColorWithDefault("BtnInactiveColor", new Color(0x6A5D40)));
        // The default is the POS_NUMBER field and the ASC direction joined by a pipe. The value is
        // split on the character class [|] because a bare | is regex alternation that matches the
        // empty string; "X|DESC" yields {"X", "DESC"}.
        String[] sortListParam = keyShopStatusPanel.readParamAsStringWithDefault("TilesDefaultPosSort",
                TVESelectColumnSort.SortFieldType.POS_NUMBER.toString()
                + "|" + TVESelectColumnSort.SortDirection.ASC.toString()).split("[|]");
        result.setTilesDefaultPosSort(sortListParam);
        // Misconfigured shops are shown by default and get their own button colour.
        result.setShowMisconfiguredShop(keyShopStatusPanel.readParamAsBooleanWithDefault("isShowMisconfiguredShop", true));
        result.setBtnColorMisconfiguredShop(keyShopStatusPanel.readParamAsColorWithDefault("BtnMisconfiguredShop", new Color(0x666666)));
        // DefaultView has no default. When reading it throws EAppConfigException, the exception is
        // dropped and setDefaultView is not called in that case.
        try {
            String defaultView = keyShopStatusPanel.readParamAsString("DefaultView");
            result.setDefaultView(defaultView);
        } catch (EAppConfigException ex) {
            // brak = ignoruj
        }

        return result;
    }

    /**
     * No keys are read here; the section object is handed to the TConfigScStatusApplication
     * constructor as is.
     */
    public static TConfigScStatusApplication createScStatusTConfigApplication(ISIngleSectionConfigParams keyStoreScStatus) {
        return new TConfigScStatusApplication(keyStoreScStatus);
    }

    /**
     * Tworzy klienta TStoreChainStatusClientService dla podanego adresu
     * serwera.
     *
     * @param appConfig
     * @param defaultAddress
     * @param transmissionCompressed -- czy kompresować transmisję
     * @param keyTokensWithIn
     * @param eventLog
     * @return
     */
    public static TStoreChainStatusClientService createStatusClient(
            IConfigParamController appConfig,
            TBaseClientService.ISrvAdress defaultAddress,
            boolean transmissionCompressed,
            boolean keyTokensWithIn,
            IEventJournal eventLog) throws Exception {

        // Timing thresholds come from ScsStatusPanel: a 0 ms status timeout by default, a
        // disconnected threshold of 24 * 60 = 1440 minutes, and an allowed client-server clock
        // difference of 15 minutes.
        int statusTimeoutMsec = appConfig.readParamAsIntWithDefault("ScsStatusPanel", "StatusTimeoutMsec", 0);
        int statusThresholdDisconnectedMin = appConfig.readParamAsIntWithDefault("ScsStatusPanel", "StatusThresholdDisconnectedMin", 24 * 60);
        int clientServerTimeDiffAllowedMinutes = appConfig.readParamAsIntWithDefault("ScsStatusPanel", "ClientServerTimeDiffAllowedMinutes", 15);

        //
        // Tworzy połączenia
        //
        TBaseClientService.ISrvAdress[] targetAdressList = new TBaseClientService.ISrvAdress[]{defaultAddress};

        // Only the caller's defaultAddress is targeted. The resource name is taken from
        // TStoreChainStatusWorker, not from configuration.
        String StatusResourceName = TStoreChainStatusWorker.getScsStatusResourceName();
        // The lost-connection threshold defaults to 10 minutes, far below the 1440-minute
        // disconnected threshold.
        int lostConnectionMinutes = appConfig.readParamAsIntWithDefault("ScsStatusPanel", "StatusThresholdLostConnectionMin", 10);

        // The empty-string defaults mean that, when nothing is configured, the length checks below
        // select the constructor without certificates.
        String clientCertificate = "";
        String clientCertificatePassword = "";
        String trustedRepository = "";
        String trustedRepositoryPassword = "";
        // Each password is read and then decrypted with the ENCRYPT_PASSWD constant of
        // TStoreChainCommWorker. An exception anywhere in this block is logged as SEVERE and not
        // rethrown, and each variable keeps the value it held when the exception was thrown.
        try {
            clientCertificate = appConfig.readParamAsStringWithDefault("Authorization", "ClientCertificate", "");
            clientCertificatePassword = appConfig.readParamAsStringWithDefault("Authorization", "ClientCertificatePassword", "");
            clientCertificatePassword = TEncFileFactory.decryptPasswd(clientCertificatePassword, TStoreChainCommWorker.ENCRYPT_PASSWD);

            trustedRepository = appConfig.readParamAsStringWithDefault("Authorization", "TrustedRepository", "");
            trustedRepositoryPassword = appConfig.readParamAsStringWithDefault("Authorization", "TrustedRepositoryPassword", "");
            trustedRepositoryPassword = TEncFileFactory.decryptPasswd(trustedRepositoryPassword, TStoreChainCommWorker.ENCRYPT_PASSWD);

        } catch (Throwable ex) {
            eventLog.logEvent(Level.SEVERE, "Blad podczas odczytu kluczy SSL: " + ex.getMessage(), ex);
        }

        TStoreChainStatusClientService result = null;
        // These two flags come from the status application configuration returned by
        // getConfStatusApplication, not from appConfig, and that result is dereferenced directly.
        boolean SkipCentralStock = TStoreChainStatusApplicationConfig.getConfStatusApplication().isSkipCentralStock();
        boolean ShowJPCMReplShops = TStoreChainStatusApplicationConfig.getConfStatusApplication().isShowJPCMReplShops();
        // The certificate constructor is chosen only when all four settings are non-empty. One
        // empty value, such as a missing TrustedRepositoryPassword, selects the constructor
        // without certificate arguments.
        if (clientCertificate.length() > 0
                && clientCertificatePassword.length() > 0
                && trustedRepository.length() > 0
                && trustedRepositoryPassword.length() > 0) {
            result
                    = new TStoreChainStatusClientService(
                            targetAdressList,
                            eventLog,
                            StatusResourceName,
                            statusTimeoutMsec,
                            transmissionCompressed,
                            lostConnectionMinutes,
                            statusThresholdDisconnectedMin,
                            clientServerTimeDiffAllowedMinutes,
                            SkipCentralStock,
                            ShowJPCMReplShops,
                            keyTokensWithIn,
                            clientCertificate,
                            clientCertificatePassword,
                            trustedRepository,
                            trustedRepositoryPassword);
        } else {
            result
                    = new TStoreChainStatusClientService(
                            targetAdressList,
                            eventLog,
                            StatusResourceName,
                            statusTimeoutMsec,
                            transmissionCompressed,
                            lostConnectionMinutes,
                            statusThresholdDisconnectedMin,
                            clientServerTimeDiffAllowedMinutes,
                            SkipCentralStock,
                            ShowJPCMReplShops,
                            keyTokensWithIn);
        }

        return result;
    }

    /**
     * Tworzy klienta <seealso cref="TStoreChainStatusClientService"/> dla
     * serwera wskazanego w sekcji ScsStatusPanel.
     *
     * @param appConfig
     * @param eventLog
     * @return
     * @throws java.lang.Exception
     */
    public static TStoreChainStatusClientService createStatusClientService(
            IConfigParamController appConfig,
            IEventJournal eventLog) throws Exception {

        // Unlike createStatusClient, this method builds the target address from StatusHostIp and
        // StatusHostPort in ScsStatusPanel. Absent keys give an empty host and port 0.
        String host = appConfig.readParamAsStringWithDefault("ScsStatusPanel", "StatusHostIp", "");
        int port = appConfig.readParamAsIntWithDefault("ScsStatusPanel", "StatusHostPort", 0);
        String StatusResourceName = TStoreChainStatusWorker.getScsStatusResourceName();
        int statusTimeoutMsec = appConfig.readParamAsIntWithDefault("ScsStatusPanel", "StatusTimeoutMsec", (0));
        int lostConnectionMinutes = appConfig.readParamAsIntWithDefault("ScsStatusPanel", "StatusThresholdLostConnectionMin", (10));
        int statusThresholdDisconnectedMin = appConfig.readParamAsIntWithDefault("ScsStatusPanel", "StatusThresholdDisconnectedMin", 24 * 60);
        int clientServerTimeDiffAllowedMinutes = appConfig.readParamAsIntWithDefault("ScsStatusPanel", "ClientServerTimeDiffAllowedMinutes", 15);
        // Compression reads the new key and falls back to the old one. The key-token flag is read
        // from UseJsonFormat and defaults to false.
        boolean TransmissionCompressed = readParamTransmissionCompressed(appConfig);
        boolean keyTokensWithIn
                = appConfig.readParamAsBooleanWithDefault("ScsStatusPanel", "UseJsonFormat", false);
        //
        // Tworzy połączenia
        //
        List<TBaseClientService.ISrvAdress> targetAdress = new ArrayList<>();
        // The list holds a single address and is copied into the array form that the client
        // constructors take.
        targetAdress.add(
                TRemoteClientFactory.createSrvAdress(
                        host, port));
        // Przepisanie listy adresow do tablicy
        TBaseClientService.ISrvAdress[] targetAdressList = new TBaseClientService.ISrvAdress[targetAdress.size()];
        for (int i = 0; i < targetAdress.size(); i++) {
            targetAdressList[i] = targetAdress.get(i);
        }
        String clientCertificate = "";
        String clientCertificatePassword = "";
        String trustedRepository = "";
        String trustedRepositoryPassword = "";
        // Certificate reading and decryption work as in createStatusClient, with the same SEVERE
        // logging and the same kept values on failure.
        try {
            clientCertificate = appConfig.readParamAsStringWithDefault("Authorization", "ClientCertificate", "");
            clientCertificatePassword = appConfig.readParamAsStringWithDefault("Authorization", "ClientCertificatePassword", "");
            clientCertificatePassword = TEncFileFactory.decryptPasswd(clientCertificatePassword, TStoreChainCommWorker.ENCRYPT_PASSWD);

            trustedRepository = appConfig.readParamAsStringWithDefault("Authorization", "TrustedRepository", "");
            trustedRepositoryPassword = appConfig.readParamAsStringWithDefault("Authorization", "TrustedRepositoryPassword", "");
            trustedRepositoryPassword = TEncFileFactory.decryptPasswd(trustedRepositoryPassword, TStoreChainCommWorker.ENCRYPT_PASSWD);

        } catch (Throwable ex) {
            eventLog.logEvent(Level.SEVERE, "Blad podczas odczytu kluczy SSL: " + ex.getMessage(), ex);
        }

        TStoreChainStatusClientService result = null;
        // Both constructors get literal true for the two flags that createStatusClient reads from
        // the status application configuration, so this client never takes them from settings.
        if (clientCertificate.length() > 0
                && clientCertificatePassword.length() > 0
                && trustedRepository.length() > 0
                && trustedRepositoryPassword.length() > 0) {
            result = new TStoreChainStatusClientService(
                    targetAdressList, eventLog, StatusResourceName, statusTimeoutMsec, TransmissionCompressed,
                    lostConnectionMinutes, statusThresholdDisconnectedMin, clientServerTimeDiffAllowedMinutes, true,
                    true, keyTokensWithIn, clientCertificate, clientCertificatePassword, trustedRepository, trustedRepositoryPassword);
        } else {
            result = new TStoreChainStatusClientService(
                    targetAdressList, eventLog, StatusResourceName, statusTimeoutMsec, TransmissionCompressed,
                    lostConnectionMinutes, statusThresholdDisconnectedMin, clientServerTimeDiffAllowedMinutes, true,
                    true, keyTokensWithIn);
        }
        return result;

    }

    /**
     * Odczytuje parametr StatusTransmissionCompressed; domyślnie przyjmuje
     * wartość starego parametru TransmissionCompressed.
     *
     * @param appConfig
     * @return
     */
    private static boolean readParamTransmissionCompressed(IConfigParamController appConfig) {
        // The old TransmissionCompressed key is always read first and supplies the default, so
        // StatusTransmissionCompressed wins when present. With only TransmissionCompressed=true
        // set the result is true; with neither key set it is false.
        return appConfig.readParamAsBooleanWithDefault("ScsStatusPanel", "StatusTransmissionCompressed", readParamTransmissionCompressedOld(appConfig));
    }

    /**
     * Odczytanie starego parametru TransmissionCompressed.
     */
    private static boolean readParamTransmissionCompressedOld(IConfigParamController appConfig) {
        return appConfig.readParamAsBooleanWithDefault("ScsStatusPanel", "TransmissionCompressed", false);
    }

    /**
     * Returns a new TVEConfigurationStatus from its no-argument constructor on every call.
     */
    public static TVEConfigurationStatus createConfigurationComunicationStatus(IConfigParamController keyConfigParamController) {
        return new TVEConfigurationStatus();
    }
}
