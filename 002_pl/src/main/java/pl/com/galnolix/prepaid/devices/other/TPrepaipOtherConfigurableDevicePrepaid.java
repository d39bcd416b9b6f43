/*
 * Configuration descriptor for the no-backend prepaid service: it supplies a display name, a
 * unique key and the class to instantiate, and it defines no settings.
 */
package pl.com.galnolix.prepaid.devices.other;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;

class TPrepaipOtherConfigurableDevicePrepaid extends AConfigurableDevice implements IConfigurableDevice {
    TPrepaipOtherConfigurableDevicePrepaid(IConfigParamController configParams){
        super(configParams);
    }
    @Override
    public String getCfgDeviceName() {
        return "Sprzedaż bez autoryzacji";
    }
    @Override
    public String getCfgDeviceUniqueName() {
        return "PRPOtherService";
    }
    @Override
    public String getCfgClassName() {
        // The fully qualified class name is kept as a plain string, so renaming or moving the
        // service class needs a matching edit here; the compiler does not check it.
        return "pl.com.galnolix.prepaid.devices.other.TPrepaidServiceOther";
    }
    @Override
    public String getCfgDeviceDescription() {
        return   "Serwis prepaidów.\n"
                + "Szczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:\n"
                + "http://www.producent.example/docs/";
    }
    @Override
    protected void createParams() {
    }    
}
