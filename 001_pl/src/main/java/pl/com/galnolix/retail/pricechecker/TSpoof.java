/*
 * Test price checker that createDevice returns for the SPOOF name. It fills the device parameter
 * map with one sample of each of four parameter value types, and it does nothing on start or
 * dispose.
 */
package pl.com.galnolix.retail.pricechecker;

import java.util.HashMap;

import pl.com.galnolix.configurable.IConfigurableDeviceBase;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TSpoof extends AbstractPriceChecker {

    /**
     * Tworzy urządzenie wzorcowe i prezentuje jego cechy.
     */
    TSpoof() {
        // The list items a to d in this HTML description carry the same letters as the four
        // parameter blocks in setParams.
        super(AbstractPriceChecker.PriceCheckerDevice.SPOOF.getDeviceClassName(), "<b>Description</b>" + "<br>"
                + "<ul>" + "<li>a</li>" + "<li>b</li>" + "<li>c</li>" + "<li>d</li>" + "</ul>", "deviceName",
                "UniqueName");
    }

    @Override
    public void dispose() {
    }

    /**
     * Each entry is keyed by its short name, so a second call overwrites the four entries instead
     * of adding copies; each value is first set to its default, for example the indexed list
     * starts at "a1" out of a0 to a3.
     */
    @Override
    void setParams(HashMap<String, ISingleParamDef> devParams) {

        ISingleParamDef paramDef;

        // a) lista indeksowana
        // itemName, paramId, elementName, defaultValue, items
        paramDef = SingleParamDefFactory.createSingleParamDef("VTIndexedList",
                ISingleParamDef.ParamValueType.vt_IndexedList, "Combo", "a1", new String[] { "a0", "a1", "a2", "a3" });
        paramDef.setValue(paramDef.getDefaultValue());
        devParams.put(paramDef.getShortName(), paramDef);

        // b) liczba calkowita
        // itemName, paramId, elementName, defaultValue, minValue, maxValue
        paramDef = SingleParamDefFactory.createSingleParamDef("VTInteger", ISingleParamDef.ParamValueType.vt_Integer,
                "Integer", "5", -5, 999);
        // The default "5" lies inside the declared range of -5 to 999.
        paramDef.setValue(paramDef.getDefaultValue());
        devParams.put(paramDef.getShortName(), paramDef);

        // c) lista ogolna
        // itemName, paramId, elementName, defaultValue, items
        paramDef = SingleParamDefFactory.createSingleParamDef("VTStringList",
                ISingleParamDef.ParamValueType.vt_StringList, "Open Combo", "PLN", new String[] { "o1", "o2", "o3" });
        // The default "PLN" is not one of the items o1 to o3.
        paramDef.setValue(paramDef.getDefaultValue());
        devParams.put(paramDef.getShortName(), paramDef);

        // d) lancuch
        // itemName, paramId, elementName, defaultValue, minValue, maxValue
        paramDef = SingleParamDefFactory.createSingleParamDef("VTString", ISingleParamDef.ParamValueType.vt_String,
                "String", "xxxxxxxx", 0, 0);
        paramDef.setValue(paramDef.getDefaultValue());
        devParams.put(paramDef.getShortName(), paramDef);

    }

    @Override
    public void start() throws IConfigurableDeviceBase.EDeviceBase {
    }

}
