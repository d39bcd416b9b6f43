/*
 * Reads two boolean display switches for the store chain status application from one configuration
 * section, once at construction, and exposes them read-only.
 */
package pl.com.galnolix.retail.storechainstatus;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;

public class TConfigScStatusApplication {

    private boolean isShowJPCMReplShops = true;// czy pokazywać sklepy na wymianie JPCM
    private boolean isSkipCentralStock = true; // czy pomijać magazyn centralny

    /**
     * A key missing from the section falls back to true, the same as the field initialisers, so an
     * empty section keeps both switches on.
     */
    public TConfigScStatusApplication(final ISIngleSectionConfigParams params) {
        isShowJPCMReplShops = params.readParamAsBooleanWithDefault("ShowJPCMReplShops", true);

        isSkipCentralStock = params.readParamAsBooleanWithDefault("SkipCentralStock", true);
    }

    public boolean isShowJPCMReplShops() {
        return isShowJPCMReplShops;
    }

    public boolean isSkipCentralStock() {
        return isSkipCentralStock;
    }

}
