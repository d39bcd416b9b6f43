/*
 * Card-payment service for two terminal sub-types, eService and pep, fixed in the constructor. The
 * constructor reads settings from the config section under keys prefixed "ESV" or "PEP", wraps the
 * given journal with that prefix and stores the serial port. createTransaction then passes this
 * object to a TEserviceTransaction or TPePTransaction, which can read the package-private cfg
 * fields. The remaining methods report fixed capabilities and names, and dispose closes the port
 * if it is active.
 */
package pl.com.galnolix.cardpayment.eservice;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

class TEserviceService implements ICardPaymentService {

    /**
     * Used when the "<prefix>_RS232ConnectString" key is absent, for both sub-types.
     */
    static private String CFG_CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

    final ISIngleSectionConfigParams configParams;

    final IEventJournal eventLog;
    final boolean cfgUseContactless;
    final int cfgMedium;
    final String cfgRs232ConnectString;
    final String cfgTID;
    final int cfgTimeoutSec;
    /**
     * Not final because only the pep branch assigns them; for eService they stay empty strings.
     */
    String cfgIP = "";
    String cfgBroadcast = "";

    final ISerialPort serialPort;
    final EServiceSubType subType;
    final boolean isCashBackAvailable; //Dostępność usługi wypłaty gotówki w placówce handlowej

    enum EServiceSubType {
        eService,
        pep;
    };

    TEserviceService(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal eventLog, EServiceSubType subType, boolean isCashBackAvailable) {
        super();

        String subTypePrefix = "???";

        // A null subType throws NullPointerException at this switch; no current enum constant
        // reaches the default branch.
        switch (subType) {
            case eService:
                subTypePrefix = "ESV";
                cfgMedium = 0;
                cfgTID = "";
                break;
            case pep:
                subTypePrefix = "PEP";
                // Any value other than exactly "RS232" gives medium 1, e.g. "ETH" gives 1; a
                // missing key defaults to "RS232" and so gives 0.
                cfgMedium = configParams.readParamAsStringWithDefault(subTypePrefix + "_TypeConnection", "RS232").equals("RS232") ? 0 : 1;
                cfgTID = configParams.readParamAsStringWithDefault(subTypePrefix + "_TID", "00000001");
                cfgIP = configParams.readParamAsStringWithDefault(subTypePrefix + "_EthIP", "");
                cfgBroadcast = configParams.readParamAsStringWithDefault(subTypePrefix + "_EthBroadcast", "");
                break;
            default:
                cfgMedium = 0;
                cfgTID = "";
                
                break;
        }

        this.configParams = configParams;
        // Every log entry of this instance goes through a journal built from the prefix, e.g.
        // "PEP", and the journal passed in.
        this.eventLog = EventJournalFactory.createTypeDependentEventJournal(subTypePrefix, eventLog);
        this.cfgRs232ConnectString = configParams.readParamAsStringWithDefault(subTypePrefix + "_RS232ConnectString", CFG_CONNECTSTRING_DEFAULT);
        // A missing key gives a 60-second timeout for either sub-type.
        this.cfgTimeoutSec = configParams.readParamAsIntWithDefault(subTypePrefix + "_TimeoutSec", 60);
        if (subType == EServiceSubType.pep) {
            //parametr dostępny tylko dla terminali pep
            this.cfgUseContactless = configParams.readParamAsBooleanWithDefault(subTypePrefix + "_UseContactless", false);
        } else {
            //usługa eService nie obsługuje płatności zbliżeniowych
            this.cfgUseContactless = false;
        }

        this.serialPort = serialPort;
        this.subType = subType;
        this.isCashBackAvailable = isCashBackAvailable;
        
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualTransactionEditor) {
        switch (subType) {
            case eService:
                return new TEserviceTransaction(visualTransactionEditor, this);
            case pep:
                return new TPePTransaction(visualTransactionEditor, this);
        }

        // No current sub-type reaches this line; null would come back only for an enum constant
        // without a case above.
        return null;
    }

    @Override
    public void dispose() {
        // The checks let dispose run when no port was given or the port is not active.
        if (serialPort != null && serialPort.isActive()) {
            serialPort.close();
        }
    }

    @Override
    public boolean isActive() {
        // Always reports active, whatever the state of the serial port.
        return true;
    }

    @Override
    public boolean isFeatureWaitForCardSwipe() {
        return false;
    }

    @Override
    public String getDescription() {
        switch (subType) {
            case eService:
                return "Terminal eService";
            case pep:
                return "Terminal Polskie ePłatności";
        }

        // Like getName, this fallback is reached by no current sub-type.
        return subType.toString() + "?";
    }

    @Override
    public String getName() {
        switch (subType) {
            case eService:
                return "eService";
            case pep:
                return "pep";
        }

        return subType.toString() + "?";
    }

    @Override
    public boolean isDailyReportAvailable() {
        return false;
    }

    @Override
    public boolean isLastTransactionAvailable() {
        return false;
    }
}
