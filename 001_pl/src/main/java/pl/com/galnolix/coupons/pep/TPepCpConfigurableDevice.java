/*
 * Describes the coupon service's settings to a configuration framework and keeps them in step with
 * the PEPCouponsPmtService section of an IConfigParamController. The constructor first defines
 * every parameter with its type and default, then loads stored values over them, so createParams
 * must run before readParams. updateParam writes one edited value back, choosing the storage call
 * by the parameter's type. getCfgClassName names TPepCpService as the class these settings
 * configure.
 */
package pl.com.galnolix.coupons.pep;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

class TPepCpConfigurableDevice implements IConfigurableDevice {
    
    /**
     * Ordered parameter definitions: getCfgParams returns them in this order, and readParams fills
     * in their current values.
     */
    protected final ArrayList<ISingleParamDef> params = new ArrayList<ISingleParamDef>();
    private final IConfigParamController cfg;   
    
    TPepCpConfigurableDevice(String uniqueName, IConfigParamController cfg) {
        
        super();
        
        this.cfg = cfg;

        createParams();
        readParams();
    }
    
    protected void createParams() {

        ISingleParamDef param;
        
        param = SingleParamDefFactory.createSingleParamDef("TID", ISingleParamDef.ParamValueType.vt_String, "TID tego stanowiska (8 cyfr)", "00000000", 0, 0);
        params.add(param);
        param = SingleParamDefFactory.createSingleParamDef("MID", ISingleParamDef.ParamValueType.vt_String, "MID tego stanowiska", "000000000000000", 0, 0);
        params.add(param);
        
        param = SingleParamDefFactory.createSingleParamDef("COM_Address", ISingleParamDef.ParamValueType.vt_String, "Adres serwera", "http://devcoupon.dorlavio.pl:85/WSCoupons/CouponsWS.asmx", 0, 0);
        params.add(param);
        param = SingleParamDefFactory.createSingleParamDef("COM_SSLKeyStoragePassword", ISingleParamDef.ParamValueType.vt_String, "Hasło do pliku pepClient.jks z certyfikatem SSL", "", 0, 0);
        params.add(param);
        param = SingleParamDefFactory.createSingleParamDef("COM_ConnectionTimeout", ISingleParamDef.ParamValueType.vt_Integer, "Czas oczekiwania na połączenie z serwerem (sek.)", "10", 1, 600);
        params.add(param);
        param = SingleParamDefFactory.createSingleParamDef("COM_ReadTimeoutSec", ISingleParamDef.ParamValueType.vt_Integer, "Czas oczekiwania na przetworzenie transakcji przez serwer (sek.)", "30", 1, 600);
        params.add(param);
       
        // The value stored for this list is one of the listed names, read and written as plain
        // text just like vt_String.
        param = SingleParamDefFactory.createSingleParamDef("LogLevel", ISingleParamDef.ParamValueType.vt_StringList, "Poziom logowania w pliku \\log\\pepLoyalty_0.log", "FINEST", new String[] {"SEVERE","WARNING","INFO", "FINE", "FINER", "FINEST"});
        params.add(param);
    }
    
    @Override
    public String getCfgClassName() {
        // Links these settings to TPepCpService by its fully qualified name, so renaming or moving
        // that class needs a change here.
        return "pl.com.galnolix.coupons.pep.TPepCpService";
    }
    
    @Override
    public String getCfgDeviceDescription() {
        return "Serwis akceptacji płatności bonami przez serwer Polskie ePłatności.\n"
               + "Szczegółowy opis działania i instrukcja konfiguracji znajdują się na stronie:\n"
               + "http://www.docs.example/Publik.nsf/f05db99913df1ceac1257140005ab0cc/dd41094f2f177b39c125790300205f5b";          
    }
    
    @Override
    public String getCfgDeviceName() {
        return "Bony Polskie ePłatności";        
    }
    @Override
    public String getCfgDeviceUniqueName() {
        return "PEPCouponsPmtService";
    }

    @Override
    public ISingleParamDef[] getCfgParams() {
        // Returns a new array holding the same definition objects, so a caller that edits a
        // definition edits this device's own copy.
        return params.toArray(new ISingleParamDef[params.size()]);
    }

    protected String sectionName() {
        // The same text as getCfgDeviceUniqueName, so the device's unique name and its storage
        // section match.
        return "PEPCouponsPmtService";
    }
    
    private void readParams() {
        for (ISingleParamDef parm : params) {
            switch (parm.getType()) {
                case vt_String:
                case vt_StringList:
                    // Both string kinds are read as text, with the definition's default given as
                    // the fallback.
                    parm.setValue(cfg.readParamAsStringWithDefault(sectionName(), parm.getShortName(), parm.getDefaultValue()));
                    break;
                case vt_Integer:
                    // The default is parsed into an integer fallback, so a non-numeric default
                    // throws NumberFormatException; the integer read is stored back as text, so 30
                    // becomes "30".
                    final int iVal = Integer.valueOf(parm.getDefaultValue());
                    parm.setValue(String.valueOf(cfg.readParamAsIntWithDefault(sectionName(), parm.getShortName(), iVal))); 
                    break;
                case vt_IndexedList: {
                    // Indexed lists are stored by position; the fallback is the position of the
                    // default in the values list.
                    final int idx = getDefaultIndex(parm);
                    parm.setValueIndex(cfg.readParamAsIntWithDefault(sectionName(), parm.getShortName(), idx));
                    break;
                }
                default:
                    // A type with no case stops reading with an unchecked exception, which escapes
                    // the constructor.
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + parm.getType().toString());
            }
        }
    }
    
    /**
     * Searches the values in order for the default; if nothing matches, or the list is empty,
     * index 0 is returned.
     */
    private int getDefaultIndex(ISingleParamDef parm) {
        final String defVal = parm.getDefaultValue();
        final String []list = parm.getValuesList();
        for (int idx = 0; idx < list.length; ++idx) {
            if(list[idx].equals(defVal)) return idx;
        }
        return 0;
    }
    
    @Override
    public void updateParam(ISingleParamDef parm) {
        try {
            switch (parm.getType()) {
                case vt_String:
                case vt_StringList:
                    cfg.writeParamAsString(sectionName(),parm.getShortName(), parm.getValue());
                    break;
                case vt_Integer:
                    // The default is parsed first, so a non-numeric default throws
                    // NumberFormatException even when the entered value is valid.
                    final int iVal = TTools.parseInt( parm.getValue(), Integer.valueOf(parm.getDefaultValue()));
                    cfg.writeParamAsInt(sectionName(),parm.getShortName(), iVal);
                    break;
                case vt_IndexedList: {
                    int val = Integer.valueOf(parm.getValueIndex());
                    cfg.writeParamAsInt(sectionName(),parm.getShortName(), val);
                    break;
                }
                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + parm.getType().toString());     
            }
        } catch (EAppConfigException ex) {
            // Storage failures become unchecked, so callers of updateParam receive a
            // RuntimeException that wraps the EAppConfigException.
            throw new RuntimeException(ex);
        }
    }   
}
