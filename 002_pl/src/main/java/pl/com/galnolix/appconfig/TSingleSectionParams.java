/*
 * Gives access to the parameters of one configuration section through ISIngleSectionConfigParams.
 * It holds an IConfigParamController and a section name. Every read, write and remove call is
 * forwarded to the controller with that section name added as the first argument, so callers pass
 * parameter names alone. Values, defaults, conversions and exceptions all come from the
 * controller, and nothing is cached or checked here.
 */
package pl.com.galnolix.appconfig;

import java.awt.Color;

class TSingleSectionParams implements ISIngleSectionConfigParams {
	/**
	 * Set once by the constructor and never replaced; a null controller is not checked here and
	 * would only fail on the first forwarded call.
	 */
	private IConfigParamController locParamCtrl = null;
	/**
	 * Section passed unchanged to every forwarded call; the constructor always overwrites this
	 * initial value.
	 */
	private String locSectionName = "";
	
	public TSingleSectionParams(IConfigParamController aParamCtrl, String aSectionName) {
		locParamCtrl = aParamCtrl;
		locSectionName = aSectionName;
	}

	@Override
	public boolean readParamAsBoolean(String aName) throws EAppConfigException {
		// Variants without a default declare EAppConfigException and pass on whatever the
		// controller throws; nothing is caught or logged here.
		return locParamCtrl.readParamAsBoolean(locSectionName, aName);
	}

	@Override
	public boolean readParamAsBooleanWithDefault(String aName, boolean aDefault){
		// WithDefault variants declare no checked exception; the controller decides what they
		// return for a missing or unreadable entry, and aDefault is handed to it untouched.
		return locParamCtrl.readParamAsBooleanWithDefault(locSectionName, aName, aDefault);
	}

	@Override
	public byte[] readParamAsByteTab(String aName) throws EAppConfigException {
		return locParamCtrl.readParamAsByteTab(locSectionName, aName);
	}

	@Override
	public byte[] readParamAsByteTabWithDefault(String aName, byte[] aDefault) {
		return locParamCtrl.readParamAsByteTabWithDefault(locSectionName, aName, aDefault);
	}

	@Override
	public int readParamAsInt(String aName) throws EAppConfigException {
		return locParamCtrl.readParamAsInt(locSectionName, aName);
	}

	@Override
	public int readParamAsIntWithDefault(String aName, int aDefault) {
		return locParamCtrl.readParamAsIntWithDefault(locSectionName, aName, aDefault);
	}

	@Override
	public String readParamAsString(String aName) throws EAppConfigException {
		return locParamCtrl.readParamAsString(locSectionName, aName);
	}

	@Override
	public String readParamAsStringWithDefault(String aName, String aDefault) {
		return locParamCtrl.readParamAsStringWithDefault(locSectionName, aName, aDefault);
	}

	@Override
	public String[] readParamAsStrings(String aName) throws EAppConfigException {
		return locParamCtrl.readParamAsStrings(locSectionName, aName);
	}

	@Override
	public String[] readParamAsStringsWithDefault(String aName, String[] aDefault) {
		return locParamCtrl.readParamAsStringsWithDefault(locSectionName, aName, aDefault);
	}

	@Override
	public void writeParamAsBoolean(String aName, boolean aValue)
			throws EAppConfigException {
		locParamCtrl.writeParamAsBoolean(locSectionName, aName, aValue);
	}

	@Override
	public void writeParamAsByteTab(String aName, byte[] aValue) throws EAppConfigException {
		locParamCtrl.writeParamAsByteTab(locSectionName, aName, aValue);
	}

	@Override
	public void writeParamAsInt(String aName, int aValue) throws EAppConfigException {
		locParamCtrl.writeParamAsInt(locSectionName, aName, aValue);
	}

	@Override
	public void writeParamAsString(String aName, String aValue) throws EAppConfigException {
		locParamCtrl.writeParamAsString(locSectionName, aName, aValue);
	}

	@Override
	public void writeParamAsStrings(String aName, String[] aValue) throws EAppConfigException {
		locParamCtrl.writeParamAsStrings(locSectionName, aName, aValue);
	}

	@Override
	public void removeParam(String aName) throws EAppConfigException {
		// Removal is delegated the same way and addresses only the named entry in this wrapper's
		// section.
		locParamCtrl.removeParam(locSectionName, aName);
	}

	@Override
	public Color readParamAsColor(String aName) throws EAppConfigException {
		return locParamCtrl.readParamAsColor(locSectionName, aName);
	}

	@Override
	public Color readParamAsColorWithDefault(String aName, Color aDefault) {
		return locParamCtrl.readParamAsColorWithDefault(locSectionName, aName, aDefault);
	}

	@Override
	public void writeParamAsColor(String aName, Color aValue)
			throws EAppConfigException {
		locParamCtrl.writeParamAsColor(locSectionName, aName, aValue);
	}

}
