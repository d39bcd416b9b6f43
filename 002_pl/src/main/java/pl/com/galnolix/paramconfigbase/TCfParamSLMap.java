/*
 * Keeps a two-way translation between long and short names of configuration sections and
 * parameters, used as a single shared instance. addParLS fills two hash maps together, one keyed
 * by short name and one keyed by long name. Each lookup returns its input unchanged when no entry
 * matches. The constructor preloads a fixed set of pairs, and the reader adds more pairs from the
 * database and from names it hashes.
 */
package pl.com.galnolix.paramconfigbase;

import java.util.HashMap;

/**
 * Map of parameter names
 */
class TCfParamSLMap {

    /**
     * Short name to long name, used when parsing stored names back.
     */
    private final HashMap<String, String> parSLMap = new HashMap<>();
    /**
     * Long name to short name, used when building stored names.
     */
    private final HashMap<String, String> parLSMap = new HashMap<>();
    /**
     * Created on the first getInstance call.
     */
    private static TCfParamSLMap instance = null;

    /**
     * Constructor
     */
    private TCfParamSLMap() {
        // Preloaded pairs make common sections fit the 7-character section limit without any
        // database entry. For example, "SecondaryFiscalPrinterParams" becomes "FSecPar", exactly 7
        // characters.
        addParLS("Database", "Db");
        addParLS("LocalDatabase", "LocDb");
        addParLS("LocalResources", "LocRes");
        addParLS("Application", "Appl");
        addParLS("Product", "Prod");
        addParLS("UiNonFood", "UiN");
        addParLS("FiscalPrinter", "FPrn");
        addParLS("PrimaryFiscalPrinterParams", "FPrmPar");
        addParLS("SecondaryFiscalPrinterParams", "FSecPar");
        addParLS("UposEft", "Upos");
        addParLS("Privileges", "Priv");
        addParLS("UiNonFoodProdShcut", "Shcut");
        addParLS("KeyboardRemapper", "Rmpr");
        addParLS("ElectronicScales", "Sca");
        addParLS("ResourcesServer", "ResSvr");
        addParLS("Printers", "Prns");
        addParLS("DocumentPrinter", "Prn1");
        addParLS("DocumentPrinter2", "Prn2");
        addParLS("MatrixPrinter", "MPrn");
        addParLS("LabelPrinter", "LPrn");
        addParLS("ExchangeEngine", "ExEn");
        addParLS("StoreChainServer", "StChSvr");
        addParLS("MagneticStripeReader", "Msr");
        addParLS("SoundSource", "Snd");
        addParLS("CustomerDisplay", "CDsp");
        addParLS("ReceiptImporter", "RcpImp");
        addParLS("PosAdmin", "PosAdm");
        addParLS("CashierEvents", "Evts");
        addParLS("RemoteClientBizerbaBS800", "Biz800");
        addParLS("PrepaidService", "Prepd");
        addParLS("PetrolService", "Ptrl");
        addParLS("PriceChecker", "PrcChk");
        addParLS("StocktakingDevice", "StckDev");
        addParLS("OPOSDevices", "Opos");
        addParLS("DefaultLoyaltyService", "LoyDef");
        addParLS("DefaultFleetLoyaltyService", "LoyFle");
        addParLS("UTAFleetLoyaltyService", "LoyUta");
        addParLS("PEPLoyaltyService", "LoyPep");
        addParLS("ComarchLoyaltyService", "LoyCom");
        addParLS("GlobsoftLoyaltyService", "LoyGlb");
        addParLS("Inventory", "Invnt");
        addParLS("PEPCouponsPmtService", "CpnPep");
        addParLS("SoftwareUpdate", "SftUpd");
        addParLS("CardPanels", "CrdPnls");
        addParLS("ReceiptQuestions", "RcptQue");
        addParLS("ILCCouponsPmtService", "CpnIlc");
        addParLS("CustomerListTypeFilterAllowedForInternalIssue", "CstLstTpFltrAllwdForIntrnlIss");
        addParLS("ShowIncommingDoneFromKitchenInBlockedSessionMode", "ShowIncmmngDnFrmKitchenInBlckdSsn");
        addParLS("ShowIncommingDoneFromKitchenInSellModeOthers", "ShowIncmmngDnFrmKitchenInSellOth");
        addParLS("ShowIncommingDoneFromKitchenInSellModeMy", "ShowIncmmngDnFrmKitchenInSellMy");
    }

    /**
     * Adds a new entry to the map
     * @param longName full name
     * @param shortName short name
     */
    void addParLS(String longName, String shortName) {
        // Both maps are updated together. A repeated long name replaces its short form in
        // parLSMap, while the old short name stays in parSLMap and still maps back to the long
        // name.
        parSLMap.put(shortName, longName);
        parLSMap.put(longName, shortName);
    }

    /**
     * Returns an instance of the map
     * @return reference to {@code TCfParamSLMap}
     */
    static TCfParamSLMap getInstance() {
        // Later calls return the same preloaded instance, so every reader shares its entries.
        if (instance == null) {
            instance = new TCfParamSLMap();
        }
        return instance;
    }
    
    /**
     * Retrieve full parameter name
     * @param shortName short name of the parameter
     * @return full name
     */
    String getLongName(String shortName) {
        // For example, "Db" gives "Database", while an unknown "Foo" gives "Foo".
        String lName = parSLMap.get(shortName);
        if (lName != null) {
            return lName;
        }
        return shortName;
    }

    /**
     * Returns a short name of a parameter
     * @param longName full name of a parameter
     * @return short name
     */
    String getShortName(String longName) {
        // Falling back to the long name lets callers check its length against their own limit.
        String sName = parLSMap.get(longName);
        if (sName != null) {
            return sName;
        }
        return longName;
    }
}
