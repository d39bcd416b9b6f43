/*
 * Declares the configurable card payment device for the ECR-EFT protocol. It returns fixed names
 * and descriptions to the configuration layer. In createParams it fills the inherited params list
 * with four connection settings: the RS232 or Ethernet choice, the RS232 port, and the terminal's
 * Ethernet address and port.
 */
package pl.com.galnolix.cardpayment.frob;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TFROBConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

    TFROBConfigurableDevice(IConfigParamController ctrl) {
        super(ctrl);
    }

    @Override
    public String getCfgClassName() {
        // Written as a string rather than a class reference, so renaming or moving TFROBService is
        // not caught by the compiler and this value must change with it.
        return "pl.com.galnolix.cardpayment.frob.TFROBService";
    }

    @Override
    public String getCfgDeviceDescription() {
        return "Serwis kart płatniczych (protokół ECR-EFT).";
    }

    @Override
    public String getCfgDeviceName() {
        return "ECR-EFT v.1.6 (protokół uniwersalny)";
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "CPFROBService";
    }

    @Override
    protected void createParams() {
        
        // Each parameter is keyed by its FROB_ name; the Ethernet port passes 0 and 9999 after its
        // 5050 value, while the other text entries pass 0 and 0.
        ISingleParamDef param = SingleParamDefFactory.createSingleParamDef(
                "FROB_TypeConnection", ISingleParamDef.ParamValueType.vt_StringList, "Rodzaj połączenia",
                    0, new String[] {"RS232", "Ethernet"});
        params.add(param);
        param = SingleParamDefFactory.createSingleParamDef(
                "FROB_ConnectStringRS232", ISingleParamDef.ParamValueType.vt_StringPort, "RS232 - port",
                    "", 0, 0);
        params.add(param);
        param = SingleParamDefFactory.createSingleParamDef(
                "FROB_ConnectStringEthernetIP", ISingleParamDef.ParamValueType.vt_String, "Ethernet - IP terminala",
                    "192.168.0.100", 0, 0);
        params.add(param);
        param = SingleParamDefFactory.createSingleParamDef(
                "FROB_ConnectStringEthernetPort", ISingleParamDef.ParamValueType.vt_Integer, "Ethernet - port terminala",
                    "5050", 0, 9999);
        params.add(param);

    }
    
}
