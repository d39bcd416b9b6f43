/*
 * Lazily creates and caches one JavaPOS-backed cash drawer, MSR reader and line display, using
 * device names read from one config section. A single shared instance is kept in a static field.
 * The is…Enable methods report only whether the matching getter has already built its device.
 */
package pl.com.galnolix.unifiedpos;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.msrreader.IMsrReader;

class TJavaPOS implements IUnifiedPos {

    private static TJavaPOS instance = null;
    private IUnifiedCashDrawer cashDrawer = null;
    private IMsrReader msrReader = null;
    private ICustomerDisplay lineDisplay = null;

    private final ISIngleSectionConfigParams cfgSectionOposDevices;
    private final String cfgNameCashDrawer;
    private final String cfgNameMsrReader;
    private final String cfgNameLineDisplay;

    private final IEventJournal log;

    private TJavaPOS(ISIngleSectionConfigParams aConfig, IEventJournal aLog) {
        cfgSectionOposDevices = aConfig;
        log = aLog;

        // Defaults apply when a name is missing from the section; these names are passed to the
        // device constructors.
        cfgNameCashDrawer = cfgSectionOposDevices.readParamAsStringWithDefault("CashDrawerName", "CashDrawer 4840/4851-A");
        cfgNameMsrReader = cfgSectionOposDevices.readParamAsStringWithDefault("MSRReaderName", "MSR RS232 4820/4836/4838/4840 ISO");
        cfgNameLineDisplay = cfgSectionOposDevices.readParamAsStringWithDefault("LineDisplayName", "LineDisplay RS232 4810/4840/SureONE VFD");
    }

    static TJavaPOS getInstance(ISIngleSectionConfigParams cfgSectionOposDevices, IEventJournal log) {
        // The arguments are only used on the first call; later calls return the existing instance
        // and ignore any new config and log.
        if (instance == null) {
            instance = new TJavaPOS(cfgSectionOposDevices, log);
        }
        return instance;
    }

    @Override
    public IUnifiedCashDrawer getCashDrawer() throws EUnifiedPosException {
        // If construction throws, the field stays null, so a later call tries again and
        // isCashDrawerEnable stays false.
        if (cashDrawer == null) {
            cashDrawer = new TJavaPOSCashDrawer(cfgNameCashDrawer, log);
        }
        return cashDrawer;
    }

    @Override
    public IMsrReader getMsrReader() throws EUnifiedPosException {
        if (msrReader == null) {
            msrReader = new TJavaPOSMsrReader(cfgNameMsrReader, log);
        }
        return msrReader;
    }

    @Override
    public ICustomerDisplay getLineDisplay() throws EUnifiedPosException {
        if (lineDisplay == null) {
            lineDisplay = new TJavaPOSLineDisplay(cfgNameLineDisplay, log);
        }
        return lineDisplay;
    }

    @Override
    public boolean isCashDrawerEnable() {
        // True only after getCashDrawer has succeeded, not merely when a drawer is configured.
        return cashDrawer != null;
    }

    @Override
    public boolean isMsrReaderEnable() {
        return msrReader != null;
    }

    @Override
    public boolean isLineDisplayEnable() {
        return lineDisplay != null;
    }
}
