/*
 * Ties one section name to an IConfigParamController so callers can read, write and remove
 * parameters by name alone. Each method passes the call to the controller with the stored section
 * name as the first argument and adds no logic, so exceptions, default handling and saving all
 * behave as the controller defines them.
 */
package pl.com.galnolix.appconfig;

class TSingleSectionParams implements ISIngleSectionConfigParams {
	
	/**
	 * Only the reference is stored, so changes made through this wrapper act on the same state
	 * that other holders of that controller see.
	 */
	private IConfigParamController locParamCtrl = null;
	/**
	 * Set once in the constructor and never changed, so each wrapper serves one section for its
	 * whole lifetime.
	 */
	private String locSectionName = "";
	
	/**
	 * Neither argument is checked here; a null controller surfaces as a NullPointerException on
	 * the first forwarded call.
	 */
	public TSingleSectionParams(IConfigParamController paramController, String sectionName){
		locParamCtrl = paramController;
		locSectionName = sectionName;
	}

	@Override
	public boolean readParamAsBoolean(String param) throws EAppConfigException {
		return locParamCtrl.readParamAsBoolean(locSectionName, param);
	}

	@Override
	public boolean readParamAsBooleanWithDefault(String param, boolean defaultValue) {
		// Unlike the plain readers, the WithDefault variants declare no EAppConfigException, so
		// the controller alone decides when defaultValue is returned.
		return locParamCtrl.readParamAsBooleanWithDefault(locSectionName, param, defaultValue);
	}

	@Override
	public byte[] readParamAsByteTab(String param) throws EAppConfigException {
		return locParamCtrl.readParamAsByteTab(locSectionName, param);
	}

	@Override
	public byte[] readParamAsByteTabWithDefault(String param, byte[] defaultValue) {
		return locParamCtrl.readParamAsByteTabWithDefault(locSectionName, param, defaultValue);
	}

	@Override
	public int readParamAsInt(String param) throws EAppConfigException {
		return locParamCtrl.readParamAsInt(locSectionName, param);
	}

	@Override
	public int readParamAsIntWithDefault(String param, int defaultValue) {
		return locParamCtrl.readParamAsIntWithDefault(locSectionName, param, defaultValue);
	}

	@Override
	public String readParamAsString(String param) throws EAppConfigException {
		return locParamCtrl.readParamAsString(locSectionName, param);
	}

	@Override
	public String readParamAsStringWithDefault(String param, String defaultValue) {
		return locParamCtrl.readParamAsStringWithDefault(locSectionName, param, defaultValue);
	}

	@Override
	public String[] readParamAsStrings(String param) throws EAppConfigException {
		return locParamCtrl.readParamAsStrings(locSectionName, param);
	}

	@Override
	public String[] readParamAsStringsWithDefault(String param, String[] defaultValue) {
		return locParamCtrl.readParamAsStringsWithDefault(locSectionName, param, defaultValue);
	}

	@Override
	public void writeParamAsBoolean(String param, boolean value) throws EAppConfigException {
		locParamCtrl.writeParamAsBoolean(locSectionName, param, value);
	}

	@Override
	public void writeParamAsByteTab(String param, byte[] value) throws EAppConfigException {
		locParamCtrl.writeParamAsByteTab(locSectionName, param, value);
	}

	@Override
	public void writeParamAsInt(String param, int value) throws EAppConfigException {
		locParamCtrl.writeParamAsInt(locSectionName, param, value);
	}

	@Override
	public void writeParamAsString(String param, String value) throws EAppConfigException {
		// Whether this write reaches the file at once depends on the controller's commit mode.
		locParamCtrl.writeParamAsString(locSectionName, param, value);
	}

	@Override
	public void writeParamAsStrings(String param, String[] value) throws EAppConfigException {
		locParamCtrl.writeParamAsStrings(locSectionName, param, value);
	}

	@Override
	public void removeParam(String param) throws EAppConfigException {
		locParamCtrl.removeParam(locSectionName, param);
	}

}
