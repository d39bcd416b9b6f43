/*
 * Defines the loyalty service's configuration parameters, loads their current values from one
 * configuration section when constructed, and writes single edited parameters back. The
 * constructor fills the params list with createParams and then sets each definition's value with
 * readParams. getCfgParams exposes those same definition objects, and updateParam stores a
 * definition's value under its short name in the section from sectionName. Reading and writing
 * both dispatch on the parameter type and throw RuntimeException for a type they do not handle.
 */
package pl.com.galnolix.retail.loyalty.pep;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Odczytuje i zapisuje parametry konfiguracji serwisu lojalnościowego
 * 
 */
class TPepLoyConfigurableDevice implements IConfigurableDevice {

    /**
     * Used for the initial read and for every later write.
     */
    final private IConfigParamController config;
    
    /**
     * lista parametrów
     */
    protected final ArrayList<ISingleParamDef> params =
            new ArrayList<>();
    
    /**
     * createParams has to run before readParams, because readParams only visits definitions
     * already in the list.
     */
    TPepLoyConfigurableDevice(String cfgDeviceName, IConfigParamController config) 
    {
        this.config = config;
        createParams();
        readParams();
    }
    
    /**
     * Tworzymy listę parametrów
     */
    protected void createParams() 
    {
        ISingleParamDef sp  = null;

        // TID
        sp  = SingleParamDefFactory.createSingleParamDef(
                    "TID",
                    ISingleParamDef.ParamValueType.vt_String, 
                    "TID tego stanowiska (8 cyfr)", "00000000", 0, 0);
        params.add(sp);
        
        // COM_Host
        sp  = SingleParamDefFactory.createSingleParamDef(
                    "COM_Host",
                    ISingleParamDef.ParamValueType.vt_String, 
                    "Adres serwera", "https://lojalnoscdev.dorlavio.pl/LoYWS1/", 0, 0);
        params.add(sp);
        
        // COM_SSLKeyStoragePassword
        sp  = SingleParamDefFactory.createSingleParamDef(
                    "COM_SSLKeyStoragePassword",
                    ISingleParamDef.ParamValueType.vt_String, 
                    "Hasło do pliku pepClient.jks z certyfikatem SSL", "", 0, 0);
        params.add(sp);
        
        // COM_ConnectTimeoutSec
        sp  = SingleParamDefFactory.createSingleParamDef(
                    "COM_ConnectTimeoutSec",
                    ISingleParamDef.ParamValueType.vt_Integer, 
                    "Czas oczekiwania na połączenie z serwerem (sek.)", "10", 1, 600);
        // Integer parameters keep their default as text, and readParams and updateParam parse it
        // with Integer.valueOf, so it must stay valid integer text.
        params.add(sp);
        
        // COM_ReadTimeoutSec
        sp  = SingleParamDefFactory.createSingleParamDef(
                    "COM_ReadTimeoutSec",
                    ISingleParamDef.ParamValueType.vt_Integer, 
                    "Czas oczekiwania na przetworzenie transakcji przez serwer (sek.)", "30", 1, 600);
        params.add(sp);

        // LogLevel
        String[] levelLista = {"SEVERE", "WARNING", "INFO", "FINE", "FINER", "FINEST"};
        // The allowed values are the java.util.logging level names, from most to least severe,
        // with FINEST as the default.
        sp  = SingleParamDefFactory.createSingleParamDef(
                    "LogLevel",
                    ISingleParamDef.ParamValueType.vt_StringList, 
                    "Poziom logowania w pliku \\log\\pepLoyalty_0.log", "FINEST", levelLista);
        params.add(sp);        
    }
    
    @Override
    public String getCfgClassName() 
    {
        return "";
    }

    @Override
    public String getCfgDeviceDescription() 
    {
        return "";
    }

    @Override
    public String getCfgDeviceName() 
    {
        return "PEPLoyaltyService";
    }

    @Override
    public String getCfgDeviceUniqueName() 
    {
        return "Serwis lojalnościowy Polskie ePłatności";
    }

    @Override
    public ISingleParamDef[] getCfgParams() 
    {
        // A new array is built on each call, but it holds the same definition objects stored in
        // params.
        return (ISingleParamDef[]) params.toArray(
                new ISingleParamDef[params.size()]);
    }
    
    /**
     * zwraca nazwę sekcji
     * @return 
     */
    protected String sectionName() 
    {
        // Same text as getCfgDeviceName. readParams and updateParam both use this section, so
        // overriding it moves reads and writes together.
        return "PEPLoyaltyService";
    }
    
    /**
     * Strings and string lists are read as text. Integers are read as int against the parsed
     * default and stored back as text, so a missing COM_ReadTimeoutSec yields "30". Indexed lists
     * store a position rather than text.
     */
    private void readParams() 
    {
        for (ISingleParamDef def : params) {
            switch (def.getType()) {
                case vt_String:
                case vt_StringList:
                    def.setValue(config.readParamAsStringWithDefault(sectionName(), 
                            def.getShortName(), def.getDefaultValue()));
                    break;
                case vt_Integer:
                    int defaultInt = Integer.valueOf(def.getDefaultValue());
                    String readValue = String.valueOf(
                        config.readParamAsIntWithDefault(sectionName(),
                            def.getShortName(), defaultInt));
                    def.setValue(readValue);
                    break;
                case vt_IndexedList:
                    // The default text is turned into a list position so the read can fall back to
                    // an index.
                    int defIndex = this.getDefaultIndex(def);
                    int index = config.readParamAsIntWithDefault(sectionName(), 
                            def.getShortName(), defIndex);
                    def.setValueIndex(index);
                    break;
                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: "+
                        def.getType().toString());
            }
        }
    }
    
    /**
     * Linear search for the default among the allowed values. Values {"A","B"} with default "B"
     * give 1, and a default not in the list gives 0.
     */
    private int getDefaultIndex(ISingleParamDef def) 
    {
        String[] valuesList = def.getValuesList();
        for (int i = 0; i < valuesList.length; i++) {
            if (valuesList[i].equals(def.getDefaultValue())) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Mirrors readParams type by type, writing under the definition's short name in sectionName().
     */
    @Override
    public void updateParam(ISingleParamDef def) 
    {
        try {
            switch (def.getType()) {
                case vt_String:
                case vt_StringList:
                    config.writeParamAsString(sectionName(), def.getShortName(),
                        def.getValue());
                    break;
                case vt_Integer:
                    // TTools.parseInt receives the parsed default as its fallback argument.
                    int parsedInt = TTools.parseInt(def.getValue(), 
                        Integer.valueOf(def.getDefaultValue()));
                    config.writeParamAsInt(sectionName(), 
                        def.getShortName(), parsedInt);
                    break;
                case vt_IndexedList:
                    int index =  Integer.valueOf(def.getValueIndex());
                    config.writeParamAsInt(sectionName(), 
                        def.getShortName(), index);
                    break;
                    
                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: "+
                            def.getType().toString());
            }
        } catch (EAppConfigException ex) {
            // The checked EAppConfigException is rethrown unchecked with itself as cause, since
            // this method declares no checked exception.
            throw new RuntimeException(ex);
        }
    }
}
