/*
 * Describes the ePay e-voucher service to the configuration framework. Four getters return fixed
 * identifying strings, and createParams builds the list of editable settings through
 * SingleParamDefFactory: server address, terminal id, login, password, product list file,
 * certificate file and password, and read timeout. The IConfigParamController is only passed on to
 * AConfigurableDevice, and the class keeps no state of its own besides the inherited params
 * collection it appends to.
 */
package pl.com.galnolix.prepaid.devices.epay;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TEPayConfigurableDevicePrepaid extends AConfigurableDevice implements IConfigurableDevice {
   
    
    TEPayConfigurableDevicePrepaid(IConfigParamController configParamController) {
        super(configParamController);
    }
    
    // --------------------------------------------------------------------------
    // Implementacja IConfigurableDevice
    // --------------------------------------------------------------------------

    @Override
    public String getCfgClassName() {
        // The service class is named as a plain string, so the compiler does not check it; moving
        // or renaming TEPayService within its package needs this literal changed by hand.
        return "pl.com.galnolix.prepaid.devices.epay.TEPayService";
    }

    @Override
    public String getCfgDeviceDescription() {
        // The \n sequences split the description into three lines of text.
        return "Serwis eVoucherów ePay.\nSzczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:\nhttp://www.vendor-docs.example/Publik.nsf/";
    }

    @Override
    public String getCfgDeviceName() {
        return "ePay";
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "PRPEPayService";
    }

    @Override
    protected void createParams() {
        // Each definition passes the name, the value type, the label, the default value as text
        // and two trailing integers; every string parameter passes 0 and 0 there.
        ISingleParamDef host = SingleParamDefFactory.createSingleParamDef("Host", 
                                            ISingleParamDef.ParamValueType.vt_String, 
                                            "Adres serwera", 
                                            "https://serv001.pl.epayworldwide.com:40125/", 
                                            0, 
                                            0);
        params.add(host);
        
        ISingleParamDef posTID = SingleParamDefFactory.createSingleParamDef("PosTID", 
                                            ISingleParamDef.ParamValueType.vt_String, 
                                            "Numer terminala (TID)", 
                                            "", 
                                            0, 
                                            0);
        params.add(posTID);
        
        ISingleParamDef userLogin = SingleParamDefFactory.createSingleParamDef("UserLogin", 
                                            ISingleParamDef.ParamValueType.vt_String, 
                                            "Login", 
                                            "", 
                                            0, 
                                            0);
        params.add(userLogin);
        
        // vt_StringPassword is used here and for CertificatePass, which sets the two secret values
        // apart from the plain vt_String entries.
        ISingleParamDef userPassword = SingleParamDefFactory.createSingleParamDef("UserPassword", 
                                            ISingleParamDef.ParamValueType.vt_StringPassword, 
                                            "Hasło", 
                                            "", 
                                            0, 
                                            0);
        params.add(userPassword);
        
        // The variable param is reused for this and the following three definitions; each one is
        // added before the variable is reassigned, so the reuse loses nothing.
        ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("ProductListPath", 
                                            ISingleParamDef.ParamValueType.vt_String, 
                                            "Ścieżka do pliku z listą produktów (.csv)", 
                                            "", 
                                            0, 
                                            0);
        params.add(param);
        
        // The default is a relative path written with an escaped backslash, so the actual text is
        // .\epay.jks with a Windows-style separator.
        param = SingleParamDefFactory.createSingleParamDef("CertificatePath", 
                                            ISingleParamDef.ParamValueType.vt_String, 
                                            "Ścieżka do certyfikatu (.jks)", 
                                            ".\\epay.jks", 
                                            0, 
                                            0);
        params.add(param);
        
        param = SingleParamDefFactory.createSingleParamDef("CertificatePass", 
                                            ISingleParamDef.ParamValueType.vt_StringPassword, 
                                            "Hasło do certyfikatu", 
                                            "changeit", 
                                            0, 
                                            0);
        params.add(param);
        
        // ReadTimeout is the only integer parameter and the only one whose trailing arguments are
        // not 0 and 0 (here 1 and 600); its default is still passed as the string 30.
        param = SingleParamDefFactory.createSingleParamDef("ReadTimeout", 
                                            ISingleParamDef.ParamValueType.vt_Integer, 
                                            "Czas oczekiwania na odpowiedź z serwera", 
                                            "30", 
                                            1,
                                            600);
        // Definitions are appended in the order written here, so this is the order in which they
        // sit in params.
        params.add(param);
    }
    
}
