/*
 * Works like the plain section wrapper but also keeps a tag that is put in front of every
 * parameter name before the call goes to the IConfigParamController with the fixed section name.
 * Several groups of settings can thus share one section, each under its own prefix, while callers
 * keep using short names. Every read, write and remove method builds the key the same way. An
 * entry written here is found again by a wrapper with the same section and tag, or by its full
 * joined name.
 */
package pl.com.galnolix.appconfig;

import java.awt.Color;

class TSingleSectionParamsTag implements ISIngleSectionConfigParams {
	private IConfigParamController locParamCtrl = null;
	private String locSectionName = "";
	/**
	 * Prefix joined to names by plain concatenation with no separator: tag "Grid" and name "Color"
	 * give the key "GridColor", and so do tag "Gri" and name "dColor".
	 */
	private String locTag = "";
	
	public TSingleSectionParamsTag(IConfigParamController aParamCtrl, String aSectionName, String aTag) {
		locParamCtrl = aParamCtrl;
		locSectionName = aSectionName;
		locTag = aTag;
	}

	@Override
	public boolean readParamAsBoolean(String aName) throws EAppConfigException {
		// The key is built on each call from the tag fixed at construction, so all methods of one
		// instance address the same set of prefixed keys.
		return locParamCtrl.readParamAsBoolean(locSectionName, locTag + aName);
	}

	@Override
	public boolean readParamAsBooleanWithDefault(String aName, boolean aDefault){
		return locParamCtrl.readParamAsBooleanWithDefault(locSectionName, locTag + aName, aDefault);
	}

	@Override
	public byte[] readParamAsByteTab(String aName) throws EAppConfigException {
		return locParamCtrl.readParamAsByteTab(locSectionName, locTag + aName);
	}

	@Override
	public byte[] readParamAsByteTabWithDefault(String aName, byte[] aDefault) {
		return locParamCtrl.readParamAsByteTabWithDefault(locSectionName, locTag + aName, aDefault);
	}

	@Override
	public int readParamAsInt(String aName) throws EAppConfigException {
		return locParamCtrl.readParamAsInt(locSectionName, locTag + aName);
	}

	@Override
	public int readParamAsIntWithDefault(String aName, int aDefault) {
		return locParamCtrl.readParamAsIntWithDefault(locSectionName, locTag + aName, aDefault);
	}

	@Override
	public String readParamAsString(String aName) throws EAppConfigException {
		return locParamCtrl.readParamAsString(locSectionName, locTag + aName);
	}

	@Override
	public String readParamAsStringWithDefault(String aName, String aDefault) {
		return locParamCtrl.readParamAsStringWithDefault(locSectionName, locTag + aName, aDefault);
	}

	@Override
	public String[] readParamAsStrings(String aName) throws EAppConfigException {
		return locParamCtrl.readParamAsStrings(locSectionName, locTag + aName);
	}

	@Override
	public String[] readParamAsStringsWithDefault(String aName, String[] aDefault) {
		return locParamCtrl.readParamAsStringsWithDefault(locSectionName, locTag + aName, aDefault);
	}

	@Override
	public void writeParamAsBoolean(String aName, boolean aValue)
			throws EAppConfigException {
		locParamCtrl.writeParamAsBoolean(locSectionName, locTag + aName, aValue);
	}

	@Override
	public void writeParamAsByteTab(String aName, byte[] aValue) throws EAppConfigException {
		locParamCtrl.writeParamAsByteTab(locSectionName, locTag + aName, aValue);
	}

	@Override
	public void writeParamAsInt(String aName, int aValue) throws EAppConfigException {
		locParamCtrl.writeParamAsInt(locSectionName, locTag + aName, aValue);
	}

	@Override
	public void writeParamAsString(String aName, String aValue) throws EAppConfigException {
		locParamCtrl.writeParamAsString(locSectionName, locTag + aName, aValue);
	}

	@Override
	public void writeParamAsStrings(String aName, String[] aValue) throws EAppConfigException {
		locParamCtrl.writeParamAsStrings(locSectionName, locTag + aName, aValue);
	}

	@Override
	public void removeParam(String aName) throws EAppConfigException {
		// Removes only the prefixed entry; an entry named aName without the tag in the same
		// section is not addressed by this call.
		locParamCtrl.removeParam(locSectionName, locTag + aName);
	}

	@Override
	public Color readParamAsColor(String aName) throws EAppConfigException {
		return locParamCtrl.readParamAsColor(locSectionName, locTag + aName);
	}

	@Override
	public Color readParamAsColorWithDefault(String aName, Color aDefault) {
		return locParamCtrl.readParamAsColorWithDefault(locSectionName, locTag + aName, aDefault);
	}

	@Override
	public void writeParamAsColor(String aName, Color aValue)
			throws EAppConfigException {
		locParamCtrl.writeParamAsColor(locSectionName, locTag + aName, aValue);
	}

}
