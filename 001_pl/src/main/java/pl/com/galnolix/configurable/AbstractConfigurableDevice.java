/*
 * Base for a configurable device: holds the class name, description, name and unique name given at
 * construction, and keeps parameter definitions in a map keyed by short name. Subclasses fill that
 * map in setParams, and getCfgParams, getParam and updateParam read or replace its entries.
 */
package pl.com.galnolix.configurable;

import java.util.LinkedHashMap;

public abstract class AbstractConfigurableDevice implements IConfigurableDevice
{
    private String deviceDescription = null;
    private String deviceName = null;
    private String deviceUniqueName = null;
    private String cfgClass = null;
    /**
     * LinkedHashMap keeps first-insertion order, which is the order getCfgParams returns.
     */
    protected LinkedHashMap<String, ISingleParamDef> params = null;

    public AbstractConfigurableDevice( String cfgClass, String deviceDescription, String deviceName, String deviceUniqueName)
    {
        this.cfgClass = cfgClass;
        this.deviceDescription = deviceDescription;
        this.deviceName = deviceName;
        this.deviceUniqueName = deviceUniqueName;

        this.params = new LinkedHashMap<String, ISingleParamDef>();
    }

    public String getCfgDeviceDescription()
    {
        return this.deviceDescription;
    }

    public String getCfgDeviceName()
    {
        return this.deviceName;
    }

    public String getCfgDeviceUniqueName()
    {
        return this.deviceUniqueName;
    }

    public ISingleParamDef[] getCfgParams()
    {
        return params.values().toArray( new ISingleParamDef[params.values().size()]);
    }

    public abstract void setParams();

    public ISingleParamDef getParam(String ShortName)
    {
        return params.get(ShortName);
    }

    public String getCfgClassName()
    {
        return cfgClass;
    }

    /**
     * A definition with an existing short name replaces the old one in its original position; a
     * new short name goes to the end.
     */
    public void updateParam(ISingleParamDef def)
    {
        this.params.put(def.getShortName(), def);
    }
}
