/*
 * Base for a device whose settings are a list of parameter definitions, stored through an
 * IConfigParamController under the device's unique name. The subclass fills params in
 * createParams, the constructor then loads each stored value into its definition, and updateParam
 * writes one definition back. Both directions pick the stored form by type: text for string kinds,
 * a number for integers, a list position for indexed lists.
 */
package pl.com.galnolix.configurable;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.stela.tools.TTools;

public abstract class AConfigurableDevice implements IConfigurableDevice  
{
	protected final ArrayList<ISingleParamDef>			params = new ArrayList<ISingleParamDef>();
	private final IConfigParamController				config;
	
	protected abstract void createParams();
	
	
	
	public AConfigurableDevice(IConfigParamController config) 
	{
		this.config = config;
		// These calls run before the subclass's field initializers and constructor body.
		// createParams must fill params before readParams walks through it.
		createParams();
		readParams();
	}

	@Override
	public ISingleParamDef[] getCfgParams() 
	{
		return params.toArray(new ISingleParamDef[params.size()]);
	}
	
	
	@Override
	public void updateParam(ISingleParamDef def) 
	{
		try
		{
			switch(def.getType())
			{
				case vt_String:
				case vt_StringList:
				case vt_StringPassword:
				case vt_StringPort:
					config.writeParamAsString(getCfgDeviceUniqueName(), def.getShortName(), def.getValue());
					break;
				case vt_Integer:
					// The parsed default goes to TTools.parseInt as its second argument. The
					// default must therefore be an integer string, or Integer.valueOf throws.
					int v = TTools.parseInt(def.getValue(), Integer.valueOf(def.getDefaultValue()));
					config.writeParamAsInt(getCfgDeviceUniqueName(), def.getShortName(), v);
					break;
				case vt_IndexedList:
					int idx = Integer.valueOf( def.getValueIndex() );
					config.writeParamAsInt(getCfgDeviceUniqueName(), def.getShortName(), idx);
					break;
				// Any other parameter type is rejected here, so updating such a
				// parameter throws.
				default: throw new RuntimeException("Taki typ parametru nie jest obsługiwany "+def.getType().toString());
			}
		}
		catch(EAppConfigException c)
		{
			throw new RuntimeException(c);
		}
	}
	
	private void readParams() 
	{
		for(ISingleParamDef param : params)
		{
			switch(param.getType())
			{
				case vt_String:
				case vt_StringList:
				case vt_StringPassword:
				case vt_StringPort:
					param.setValue(config.readParamAsStringWithDefault(getCfgDeviceUniqueName(), param.getShortName(), param.getDefaultValue()));
					break;
				case vt_Integer:
					int i = Integer.valueOf(param.getDefaultValue());
					param.setValue(String.valueOf( config.readParamAsIntWithDefault(getCfgDeviceUniqueName(), param.getShortName(), i) ));
					break;
				case vt_IndexedList:
					param.setValueIndex( config.readParamAsIntWithDefault(getCfgDeviceUniqueName(), param.getShortName(), getDefaultIndex(param)) );
					break;
					
				default: throw new RuntimeException("Taki typ parametru nie jest obsługiwany "+param.getType().toString());
			}
		}
	}
	
	private int getDefaultIndex(ISingleParamDef param)
	{
		String[] list = param.getValuesList();
		// Returns the first position whose entry equals the default, otherwise 0. For example, the
		// list {"A","B","C"} with the default "B" gives 1.
		for(int i=0;i<list.length;i++)
			if(list[i].equals(param.getDefaultValue()))
				return i;
		return 0;
	}
}
