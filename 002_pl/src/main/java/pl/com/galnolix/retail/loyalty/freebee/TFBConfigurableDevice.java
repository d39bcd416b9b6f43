/*
 * Defines the FreeBee loyalty settings and stores them through an IConfigParamController. The
 * constructor first builds the parameter definitions and then loads stored values into them, so
 * createParams must run before readParams. Reads and writes go to the section named by
 * sectionName(), keyed by each parameter's short name, and are converted according to the
 * parameter's value type. The short names match the keys TFBLoyaltyService reads from its own
 * configuration section.
 */
package pl.com.galnolix.retail.loyalty.freebee;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

class TFBConfigurableDevice implements IConfigurableDevice {

    /**
     * Parameter definitions in creation order; getCfgParams returns them in this order, and
     * subclasses can add more by overriding createParams.
     */
    protected final ArrayList<ISingleParamDef> params = new ArrayList<>();
    private final IConfigParamController config;

    //****************************************************************************************************

    TFBConfigurableDevice(String cfgDeviceSectionName, IConfigParamController config){
        this.config = config;

        // createParams is overridable and called from the constructor, so an override runs before
        // the subclass's own field initializers.
        createParams();
        // Needs the list filled by createParams; on an empty list it reads nothing.
        readParams();
    }

    //****************************************************************************************************

    protected void createParams(){
        {
            ISingleParamDef p = SingleParamDefFactory.createSingleParamDef("TID", ISingleParamDef.ParamValueType.vt_String, "TID tego stanowiska", "00000000", 0, 0);
            this.params.add(p);
        }
        {
            ISingleParamDef p = SingleParamDefFactory.createSingleParamDef("Medium", ISingleParamDef.ParamValueType.vt_StringList, "Medium komunikacyjne", "TCP/IP", new String[] {"TCP/IP", "RS232"});
            this.params.add(p);
        }
        {
            ISingleParamDef p = SingleParamDefFactory.createSingleParamDef("COM_Host", ISingleParamDef.ParamValueType.vt_String, "Adres IP tabletu (TCP/IP)", "192.168.0.12", 0, 0);
            this.params.add(p);
        }
        {
            // Integer port with range 1 to 65535 and default 4000; readParams parses the default
            // with Integer.valueOf, so integer defaults must be numeric strings.
            ISingleParamDef p = SingleParamDefFactory.createSingleParamDef("COM_Port", ISingleParamDef.ParamValueType.vt_Integer, "Port IP tabletu (TCP/IP)", "4000", 1, 65535);
            this.params.add(p);
        }
        {
            ISingleParamDef p = SingleParamDefFactory.createSingleParamDef("RS232_ComPort", ISingleParamDef.ParamValueType.vt_String, "Port (RS-232)", "COM1", 0, 0);
            this.params.add(p);
        }
        {
            // RS-232 timeout in milliseconds, range 1 to 200000, default 500.
            ISingleParamDef p = SingleParamDefFactory.createSingleParamDef("RS232_Timeout", ISingleParamDef.ParamValueType.vt_Integer, "Timeout dla portu (ms) (RS-232)", "500", 1, 200_000);
            this.params.add(p);
        }
        {
            ISingleParamDef p = SingleParamDefFactory.createSingleParamDef("COM_ReadTimeoutSec", ISingleParamDef.ParamValueType.vt_Integer, "Czas oczekiwania na przetworzenie transakcji przez tablet (sek.)", "10", 1, 600);
            this.params.add(p);
        }
        {
            // The allowed values are the names of java.util.logging levels from SEVERE down to
            // FINEST, with FINEST as the default.
            ISingleParamDef p = SingleParamDefFactory.createSingleParamDef("LogLevel", ISingleParamDef.ParamValueType.vt_StringList, "Poziom logowania w pliku \\log\\fbLoyalty_0.log", Level.FINEST.getName(), new String[] {Level.SEVERE.getName(), Level.WARNING.getName(), Level.INFO.getName(), Level.FINE.getName(), Level.FINER.getName(), Level.FINEST.getName()});
            this.params.add(p);
        }
        {
            // Yes/no flag, default false; TFBLoyaltyService reads it as a boolean and, when true,
            // receipts are sent with their product list.
            ISingleParamDef p = SingleParamDefFactory.createSingleParamDefYesNo("SendFullReceipt", "Wysyłaj szczegółowe informacje o paragonie", false);
            this.params.add(p);
        }
    }

    //****************************************************************************************************

    @Override
    public String getCfgClassName() {
        return "";
    }

    @Override
    public String getCfgDeviceDescription() {
        return "";
    }

    @Override
    public String getCfgDeviceName() {
        return "FreeBeeLoyaltyService";
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "Serwis lojalnościowy FreeBee";
    }

    @Override
    public ISingleParamDef[] getCfgParams() {
        // Copies the list's references into a new array, so the caller gets the same
        // ISingleParamDef objects that readParams filled.
        return this.params.toArray(new ISingleParamDef[this.params.size()]);
    }

    //****************************************************************************************************

    protected String sectionName(){
        // Used by both readParams and updateParam, so reads and writes of one device always hit
        // the same section; a subclass can override it to redirect both.
        return "FreeBeeLoyaltyService";
    }

    /**
     * Loads each parameter's stored value, or its default when the key is absent, into the
     * definition itself.
     */
    private void readParams(){
        for(ISingleParamDef p : this.params){
            switch(p.getType()){
                case vt_String:
                case vt_StringList:
                    p.setValue(this.config.readParamAsStringWithDefault(sectionName(), p.getShortName(), p.getDefaultValue()));
                    break;
                case vt_Integer:
                    // Converts the string default to an int, for example "10" for
                    // COM_ReadTimeoutSec, so it can serve as the fallback of an integer read.
                    int defValue = Integer.valueOf(p.getDefaultValue());
                    p.setValue(String.valueOf(this.config.readParamAsIntWithDefault(sectionName(), p.getShortName(), defValue)));
                    break;
                // Indexed lists are stored as a position in the values list, not as text; the
                // fallback index is found by getDefaultIndex.
                case vt_IndexedList:
                    int defValueIndex = getDefaultIndex(p);
                    p.setValueIndex(this.config.readParamAsIntWithDefault(sectionName(), p.getShortName(), defValueIndex));
                    break;
                // A parameter of any type other than these four makes construction fail with this
                // exception.
                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + p.getType().toString());
            }
        }
    }

    /**
     * Linear search for the first entry equal to the default value; for values {"A","B"} and
     * default "B" it returns 1, and it returns 0 when nothing matches.
     */
    private int getDefaultIndex(ISingleParamDef p) {
        String[] values = p.getValuesList();
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(p.getDefaultValue())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Writes one parameter back to the same section, mirroring readParams type by type.
     */
    @Override
    public void updateParam(ISingleParamDef p) {
        try{
            switch(p.getType()){
                case vt_String:
                case vt_StringList:
                    this.config.writeParamAsString(sectionName(), p.getShortName(), p.getValue());
                    break;
                case vt_Integer:
                    // The parsed default is passed as the second argument of TTools.parseInt
                    // alongside the entered text.
                    int intValue = TTools.parseInt(p.getValue(), Integer.valueOf(p.getDefaultValue()));
                    this.config.writeParamAsInt(sectionName(), p.getShortName(), intValue);
                    break;
                case vt_IndexedList:
                    int indexValue = Integer.valueOf(p.getValueIndex());
                    this.config.writeParamAsInt(sectionName(), p.getShortName(), indexValue);
                    break;
                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + p.getType().toString());
            }
        } catch(EAppConfigException e){
            throw new RuntimeException(e);
        }
    }

    //****************************************************************************************************
}
