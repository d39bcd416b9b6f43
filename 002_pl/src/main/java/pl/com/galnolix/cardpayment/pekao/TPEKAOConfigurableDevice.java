/*
 * Describes the card-payment service to the configuration system: the fully qualified class to
 * instantiate, a display name and description, a unique key, and four connection parameters.
 * createParams fills the inherited params collection in a fixed order: connection type choice,
 * serial port, Ethernet IP, then Ethernet port.
 */
package pl.com.galnolix.cardpayment.pekao;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TPEKAOConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

    TPEKAOConfigurableDevice(IConfigParamController paramController) {
        super(paramController);
    }

    @Override
    public String getCfgClassName() {
        // A plain string, so the compiler does not catch a move or rename of TPEKAOService; this
        // value must be changed to match.
        return "pl.com.galnolix.cardpayment.pekao.TPEKAOService";
    }

    @Override
    public String getCfgDeviceDescription() {
        return "Serwis kart p\u0142atniczych PEKAO (terminal ...).";
    }

    @Override
    public String getCfgDeviceName() {
        return " Pekao S.A. (terminale Ingenico iCT220, VeriFone Vx520)";
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "CPPEKAOService";
    }

    @Override
    protected void createParams() {

    	// One holder is reused, and each definition is added right after it is built, so the order
    	// of the adds is the order of the list.
    	ISingleParamDef tmpDef;
    			
    	tmpDef = SingleParamDefFactory.createSingleParamDef(
    			"PEKAO_TypeConnection", 
    			ISingleParamDef.ParamValueType.vt_StringList,
    			"Rodzaj po\u0142\u0105czenia",
    			0,new String[] { "RS232", "Ethernet" });
    	params.add(tmpDef);    	
    	
    	// The serial parameter and both Ethernet parameters are registered whatever connection
    	// type is selected.
    	tmpDef = SingleParamDefFactory.createSingleParamDef(
    			"PEKAO_ConnectStringRS232", 
    			ISingleParamDef.ParamValueType.vt_StringPort,
    			"RS232 - port",
    			"",0,0);
    	params.add(tmpDef);

    	tmpDef = SingleParamDefFactory.createSingleParamDef(
    			"PEKAO_ConnectStringEthernetIP", 
    			ISingleParamDef.ParamValueType.vt_String,
    			"Ethernet - IP terminala",
    			"192.168.0.100",0,0);
    	params.add(tmpDef);

    	tmpDef = SingleParamDefFactory.createSingleParamDef(
    			"PEKAO_ConnectStringEthernetPort", 
    			ISingleParamDef.ParamValueType.vt_Integer,
    			"Ethernet - port terminala",
    			"8282",0,9999);
    	params.add(tmpDef);		
    }
}
