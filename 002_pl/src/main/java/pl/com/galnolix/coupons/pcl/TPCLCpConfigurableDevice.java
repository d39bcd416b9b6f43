/*
 * Describes the PC-Loyalty coupon service to the configuration framework, reusing
 * TPCLService.serviceName as its unique name so both refer to one service.
 */
package pl.com.galnolix.coupons.pcl;

import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;

public class TPCLCpConfigurableDevice implements IConfigurableDevice {

    TPCLCpConfigurableDevice(){
    }

    @Override
    public String getCfgClassName() {
        return "pl.com.galnolix.coupons.pcl";
    }

    @Override
    public String getCfgDeviceDescription() {
        return "Serwis akceptacji płatności bonami przez system lojalnościowy PC-Loyalty.\n"
                + "Konfiguracja serwisu w zakładce 'Systemy lojalnościowe'";
    }

    @Override
    public String getCfgDeviceName() {
        return "PC-Loyalty";
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return TPCLService.serviceName;
    }

    /**
     * No parameters are defined here, so updateParam has nothing to apply and does nothing.
     */
    @Override
    public ISingleParamDef[] getCfgParams() {
        return new ISingleParamDef[0];
    }

    @Override
    public void updateParam(ISingleParamDef pdio) {

    }
}
