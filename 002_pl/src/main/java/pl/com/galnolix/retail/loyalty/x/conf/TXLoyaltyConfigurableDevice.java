/*
 * Exposes the loyalty service's settings as a configurable device. The constructor builds three
 * parameter definitions, fills each from the stored configuration and keeps them in params. Every
 * parameter lives under the section named by getCfgDeviceName and is keyed by its short name.
 * Callers read the definitions through getCfgParams and save edits through updateParam, which
 * writes back to the same controller.
 */
package pl.com.galnolix.retail.loyalty.x.conf;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDef.ParamValueType;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TXLoyaltyConfigurableDevice implements IConfigurableDevice {

	/**
	 * Filled once, in the constructor, in the order path, backup directory, log level;
	 * getCfgParams returns them in that order.
	 */
	protected final ArrayList<ISingleParamDef> params = new ArrayList<ISingleParamDef>();
	
	private IConfigParamController config;
	private String defaultDiscountXMlPath = "";
	private String defaultDiscountXMLBackup = "";
	
	TXLoyaltyConfigurableDevice(IConfigParamController aConfig, String aDefaultDiscountXMlPath, String aDefaultDiscountXMLBackup) {
		config = aConfig;
		defaultDiscountXMlPath = aDefaultDiscountXMlPath;
		defaultDiscountXMLBackup = aDefaultDiscountXMLBackup;
		// Must run after the assignments above, because the reads use these defaults, which would
		// otherwise still be the empty initial strings.
		createParams();
	}

	private void createParams() {
		ISingleParamDef p;

		// Ścieżka do pliku z regułami XML
		p = SingleParamDefFactory.createSingleParamDef(
				"DiscountFilePath", ParamValueType.vt_String, "Ścieżka do pliku z regułami XML:", "", 0, 0, true);
		// The path given to the constructor is passed as the default for the stored value.
		p.setValue(config.readParamAsStringWithDefault(getCfgDeviceName(), p.getShortName(), defaultDiscountXMlPath));
		params.add(p);
		
		// Ścieżka do katalogu (backup) z regułami XML
		p = SingleParamDefFactory.createSingleParamDef(
				"DiscountBackupDirectory", ParamValueType.vt_String, "Ścieżka do katalogu (backup):", "", 0, 0, true);
		p.setValue(config.readParamAsStringWithDefault(getCfgDeviceName(), p.getShortName(), defaultDiscountXMLBackup));
		params.add(p);
				
		// Logowanie zdarzeń
		p = SingleParamDefFactory.createSingleParamDef(
				"LogLevel", ParamValueType.vt_StringList, 
				"Poziom logowania w pliku \\log\\xLoyalty_0.log", "FINEST",
				new String[] { "SEVERE", "WARNING", "INFO", "FINE",
						"FINER", "FINEST", });
		// The read default matches the definition's own default, FINEST.
		p.setValue(config.readParamAsStringWithDefault(getCfgDeviceName(), p.getShortName(), "FINEST"));
		params.add(p);
		
	}


	@Override
	public String getCfgDeviceName() {
		return "XLoyaltyService";
	}
	
	@Override
	public String getCfgDeviceUniqueName() {
		return "Dedykowany system lojalnościowy - XML";
	}

	@Override
	public String getCfgClassName() {
		return "";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "";
	}

	@Override
	public ISingleParamDef[] getCfgParams() {
		// Returns a new array on each call, but its elements are the same definitions held in
		// params.
		return params.toArray(new ISingleParamDef[params.size()]);
	}

	@Override
	public void updateParam(ISingleParamDef aSingleParam) {
		try {
			switch (aSingleParam.getType()) {
				case vt_StringList:
				case vt_String:
					config.writeParamAsString(
							getCfgDeviceName(),
							aSingleParam.getShortName(),
							aSingleParam.getValue()
					);
					break;
				default:
					// Only string-valued types are saved; any other type fails here, and the
					// handler below does not catch this exception.
					throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + aSingleParam.getType().toString());
			}
		} catch (EAppConfigException e) {
			// Rethrows the configuration write failure as an unchecked exception, keeping the
			// original as its cause.
			throw new RuntimeException(e);
		}
	}
}
