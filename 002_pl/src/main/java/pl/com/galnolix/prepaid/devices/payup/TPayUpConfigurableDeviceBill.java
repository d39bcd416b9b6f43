/*
 * Describes an eVoucher prepaid service as a configurable device. It reports the service class to
 * load, a display name, a Polish description and a unique name. createParams appends six parameter
 * definitions to the inherited params list: the server host, terminal ID, and the keystore and
 * truststore paths with their passwords.
 */
package pl.com.galnolix.prepaid.devices.payup;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TPayUpConfigurableDeviceBill extends AConfigurableDevice implements  IConfigurableDevice {

    TPayUpConfigurableDeviceBill(IConfigParamController configParamController) {
        super(configParamController);
    }

    @Override
    public String getCfgClassName() {
        // The service class is given as a string, so renaming or moving TPayUpService also
        // requires changing this text.
        return "pl.com.galnolix.prepaid.devices.payup.TPayUpService";
    }

    @Override
    public String getCfgDeviceDescription() {
        return "Serwis eVoucherów PayUp.\nSzczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:\nhttp://www.vendor-crm.example/Publik.nsf/";
    }

    @Override
    public String getCfgDeviceName() {
        return "PayUp";
    }

    @Override
    protected void createParams() {
        // Parameters are added in this order, so the params list keeps it; Host is the only one
        // with a non-empty default.
        ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("Host", ISingleParamDef.ParamValueType.vt_String, "Adres serwera", "https://203.0.113.10:8644/ams-service-prepaid/PrepaidService", 0, 0);
        params.add(param);
        
        param = SingleParamDefFactory.createSingleParamDef("PosTID", ISingleParamDef.ParamValueType.vt_String, "Numer terminala (TID)", "", 0, 0);
        params.add(param);
        
        param = SingleParamDefFactory.createSingleParamDef("PathKeystore", ISingleParamDef.ParamValueType.vt_String, "Ścieżka do klucza (.jks)", "", 0, 0);
        params.add(param);
        
        // The password value type marks both password entries apart from plain strings, unlike the
        // path entries.
        param = SingleParamDefFactory.createSingleParamDef("PassKeystore", ISingleParamDef.ParamValueType.vt_StringPassword, "Hasło do klucza", "", 0, 0);
        params.add(param);
        
        param = SingleParamDefFactory.createSingleParamDef("PathTruststore", ISingleParamDef.ParamValueType.vt_String, "Ścieżka do ceryfikatu (.jks)", "", 0, 0);
        params.add(param);
        
        param = SingleParamDefFactory.createSingleParamDef("PassTruststore", ISingleParamDef.ParamValueType.vt_StringPassword, "Hasło do certyfikatu", "", 0, 0);
        params.add(param);
    }

    @Override
    public String getCfgDeviceUniqueName() {
        // Reusing the service's constant keeps the device and service on one identifier.
        return TPayUpService.serviceNameBill;
    }
}
