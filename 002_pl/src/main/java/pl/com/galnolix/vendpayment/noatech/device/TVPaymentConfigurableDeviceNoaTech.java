/*
 * Supplies the configuration description for the payment device driver: its display and unique
 * names, the driver's fully qualified class name, and one string parameter for the device address
 * in IP:Port form.
 */
package pl.com.galnolix.vendpayment.noatech.device;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

/**
 * Obsługa konfiguracji sterownika do urządzenia NoaTech.
 */
class TVPaymentConfigurableDeviceNoaTech extends AConfigurableDevice
{

    TVPaymentConfigurableDeviceNoaTech(IConfigParamController cfg)
    {
        super(cfg);
    }

    @Override
    public String getCfgClassName()
    {
        // Fully qualified name of the driver class in this package, so this string has to follow
        // any rename or move of that class.
        return "pl.com.galnolix.vendpayment.noatech.device.TVPaymentDeviceNoaTech";
    }

    @Override
    public String getCfgDeviceDescription()
    {
        return "Opłatomat RetailBox firmy NoaTech.";
    }

    @Override
    public String getCfgDeviceName()
    {
        return "NoaTech";
    }

    @Override
    public String getCfgDeviceUniqueName()
    {
        return "NATVPaymentDevice";
    }

    @Override
    protected void createParams()
    {
        final ISingleParamDef param;
        
        // The key Host_Address and its default match what the driver reads in its constructor, so
        // changing one side means changing the other.
        param = SingleParamDefFactory.createSingleParamDef(
                "Host_Address",
                ISingleParamDef.ParamValueType.vt_String,
                "Adres urządzenia (IP:Port)",
                "192.168.0.12:3505",
                0, 0);
        // params is the list inherited from AConfigurableDevice, where createParams deposits the
        // definitions it builds.
        params.add(param);        
    }

}
