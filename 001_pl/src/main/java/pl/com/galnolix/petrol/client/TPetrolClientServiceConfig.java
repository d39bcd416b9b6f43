/*
 * Reads the petrol client's server address and port from one config section, falling back to
 * defaults kept in the PCSPar enum, and builds parameter definitions for all three settings.
 * PCSPar carries each setting's key, default value and allowed values, and createParams derives
 * the type, default text and choice list from them. The getters query configParams on every call
 * rather than caching values.
 */
package pl.com.galnolix.petrol.client;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TPetrolClientServiceConfig {

	private final ISIngleSectionConfigParams configParams;
	
	TPetrolClientServiceConfig(ISIngleSectionConfigParams configParams) {
		
		this.configParams = configParams;

		// wstępny odczyt parametrów z wartościami domyślnymi
		this.configParams.readParamAsStringWithDefault(PCSPar.HostIP.parName(), PCSPar.HostIP.defaultAsString());
		this.configParams.readParamAsIntWithDefault(PCSPar.HostPort.parName(), PCSPar.HostPort.defaultAsInteger());
	}

	// parametry
	
	String getHostIP() {

		return configParams.readParamAsStringWithDefault(PCSPar.HostIP.parName(), PCSPar.HostIP.defaultAsString());
	}

	int getHostPort() {

		return configParams.readParamAsIntWithDefault(PCSPar.HostPort.parName(), PCSPar.HostPort.defaultAsInteger());
	}
	
	ISingleParamDef[] createParams() {
	
		// The array is sized by the enum count but filled by fixed indices in declaration order,
		// so a new PCSPar constant needs its slot filled here or that entry stays null.
		ISingleParamDef[] rv = new ISingleParamDef[PCSPar.values().length];
		
		rv[0] = SingleParamDefFactory.createSingleParamDef(
				PCSPar.ClientWorkMode.parName(), 
				PCSPar.ClientWorkMode.getType(), 
				"Wybrany tryb pracy", 
				PCSPar.ClientWorkMode.defaultAsString(), 
				PCSPar.ClientWorkMode.valuesString());

		rv[1] = SingleParamDefFactory.createSingleParamDef(
				PCSPar.HostIP.parName(), 
				PCSPar.HostIP.getType(), 
				"Adres sieciowy serwera", 
				PCSPar.HostIP.defaultAsString(), 
				0, 
				0);
		
		rv[2] = SingleParamDefFactory.createSingleParamDef(
				PCSPar.HostPort.parName(), 
				PCSPar.HostPort.getType(), 
				"Port nasłuchu serwera", 
				PCSPar.HostPort.defaultAsString(), 
				1024, 
				65536);

		return rv;
	}


	
	// typy
	
	enum PCSPar {
		/**
		 * Only ClientWorkMode gets a values list; its default is the INACTIVE name as a String, so
		 * getType reports it as vt_String.
		 */
		ClientWorkMode("WorkMode", IPetrolClientService.PetrolClientServiceType.INACTIVE.name(), new String[] { IPetrolClientService.PetrolClientServiceType.ACTIVE.name(), IPetrolClientService.PetrolClientServiceType.DEMO.name(), IPetrolClientService.PetrolClientServiceType.INACTIVE.name() }),
		HostIP("ServerIP", "127.0.0.1"),
		HostPort("ServerPortNumber", Integer.valueOf(7575));
		
		private final String paramName;
		private final Object defaultValue;
		private final Object[] values;
		
		PCSPar(String paramName, Object defaultValue) {
			this.paramName = paramName;
			this.defaultValue = defaultValue; 
			// Single-value constants get an empty array, so valuesString returns an empty array
			// for them.
			this.values = new Object[]{};
		}
		
		PCSPar(String paramName, Object defaultValue, Object[] values) {
			this.paramName = paramName;
			this.defaultValue = defaultValue;
			this.values = values;
		}
		
		String parName() { return paramName; }
		String defaultAsString() { return defaultValue.toString(); };
		
		String[] valuesString() {
			String[] rv = new String[values.length];
			for (int i = 0; i < values.length; i++)
				rv[i] = new String(values[i].toString());
			return rv;
		}

		/**
		 * Valid only for a constant whose default is an Integer, i.e. HostPort; the other
		 * constants throw ClassCastException here.
		 */
		int defaultAsInteger() { return ((Integer)defaultValue).intValue(); };
		
		ISingleParamDef.ParamValueType getType() {
			// The type follows the runtime class of the default: HostPort maps to vt_Integer,
			// HostIP and ClientWorkMode to vt_String, and any other class also falls back to
			// vt_String.
			if (defaultValue instanceof Integer)
				return ISingleParamDef.ParamValueType.vt_Integer;
			if (defaultValue instanceof String)
				return ISingleParamDef.ParamValueType.vt_String;
			if (defaultValue instanceof String[])
				return ISingleParamDef.ParamValueType.vt_IndexedList;
				
			return ISingleParamDef.ParamValueType.vt_String;
		}
	};
}
