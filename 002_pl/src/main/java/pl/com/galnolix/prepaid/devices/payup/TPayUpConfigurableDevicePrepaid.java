/*
 * Configuration descriptor for the remote prepaid service. It supplies a display name, a unique
 * key and the service class to instantiate. It also declares six settings: the server address, the
 * terminal ID, and the key store and trust store paths and passwords. These match the host, TID
 * and store arguments that the communication client's constructor takes.
 */
package pl.com.galnolix.prepaid.devices.payup;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TPayUpConfigurableDevicePrepaid extends AConfigurableDevice implements IConfigurableDevice {
    TPayUpConfigurableDevicePrepaid(IConfigParamController configParams){
        super(configParams);
    }
    @Override
    public String getCfgDeviceName() {
        return "PayUp";
    }
    @Override
    public String getCfgDeviceUniqueName() {
        return "PRPPayUpService";
    }
    @Override
    public String getCfgClassName() {
        // A plain string naming the service class; it must be edited by hand if that class is
        // renamed or moved.
        return "pl.com.galnolix.prepaid.devices.payup.TPayUpService";
    }
    @Override
    public String getCfgDeviceDescription() {
        return   "Serwis prepaid PayUp.\n"
                + "Szczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:\n"
                + "http://www.producent.example/docs/";
    }
    @Override
    protected void createParams() {
        // Each definition gives a key, a value type, a label and a default value. Only Host has a
        // non-empty default, so the other five settings start empty.
        ISingleParamDef spd;
        spd = SingleParamDefFactory.createSingleParamDef(
                "Host",
                ISingleParamDef.ParamValueType.vt_String,
                "Adres serwera", 
                "https://203.0.113.10:8644/ams-service-prepaid/PrepaidService",
                0, 0);
        params.add(spd);
        spd = SingleParamDefFactory.createSingleParamDef(
                "PosTID",
                ISingleParamDef.ParamValueType.vt_String,
                "Numer terminala (TID)", 
                "",
                0, 0);
        params.add(spd);        
        spd = SingleParamDefFactory.createSingleParamDef(
                "PathKeystore",
                ISingleParamDef.ParamValueType.vt_String,
                "Ściężka do klucza (.jks)", 
                "",
                0, 0);
        params.add(spd);
        // Both store passwords use the password value type, while the paths use the plain string
        // type.
        spd = SingleParamDefFactory.createSingleParamDef(
                "PassKeystore",
                ISingleParamDef.ParamValueType.vt_StringPassword,
                "Hasło do klucza",
                "",
                0, 0);
        params.add(spd);
        spd = SingleParamDefFactory.createSingleParamDef(
                "PathTruststore",
                ISingleParamDef.ParamValueType.vt_String,
                "Ściężka do ceryfikatu (.jks)", 
                "",
                0, 0);
        params.add(spd);
        spd = SingleParamDefFactory.createSingleParamDef(
                "PassTruststore",
                ISingleParamDef.ParamValueType.vt_StringPassword,
                "Hasło do certyfikatu",
                "",
                0, 0);
        params.add(spd);
    }    
}
