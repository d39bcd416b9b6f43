/*
 * Contract for reading, writing and removing configuration values, each addressed by a section
 * name and a key, with typed variants over a string form. The readers without a default declare
 * EAppConfigException for values that cannot be produced. The WithDefault readers declare no
 * exception and take the value to return instead.
 */
package pl.com.galnolix.appconfig;

public interface IConfigParamController {
	
	public void writeParamAsString(String section, String key, String value) throws EAppConfigException;

	public String readParamAsString(String section, String key) throws EAppConfigException;

	public String readParamAsStringWithDefault(String section, String key, String defaultValue);

	public void writeParamAsStrings(String section, String key, String[] val) throws EAppConfigException;

	public String[] readParamAsStrings(String section, String key) throws EAppConfigException;

	public String[] readParamAsStringsWithDefault(String section, String key, String[] defaultValue);

	public void writeParamAsBoolean(String section, String key, boolean value) throws EAppConfigException;

	public boolean readParamAsBoolean(String section, String key) throws EAppConfigException;

	public boolean readParamAsBooleanWithDefault(String section, String key, boolean defaultValue);

	public void writeParamAsInt(String section, String key, int value) throws EAppConfigException;

	public int readParamAsInt(String section, String key) throws EAppConfigException;

	public int readParamAsIntWithDefault(String section, String key, int defaultValue);
	
	public void writeParamAsByteTab(String section, String key, byte[] tab) throws EAppConfigException;
	
	public byte[] readParamAsByteTab(String section, String key) throws EAppConfigException;
	
	public byte[] readParamAsByteTabWithDefault(String section, String key, byte[] defaultValue);
	
	/**
	 * TConfigParamsSet rejects this call with EAppConfigException whatever the arguments.
	 */
	@Deprecated
	public String readUserParamAsString(String section, String key, String defaultValue) throws EAppConfigException;

	public void removeParam(String section, String key) throws EAppConfigException;
	
	/**
	 * In TConfigParamsSet the mask is a key prefix, and every key starting with it is removed.
	 */
	public void removeParamGroupByMask(String section, String keyMask) throws EAppConfigException;
	
	public void setAutoCommit(boolean value);
	
	public void commit() throws EAppConfigException;
	
	/**
	 * AbstractConfigParamController always throws here unless a subclass overrides it.
	 */
	public void backupToFile(String fileName) throws EAppConfigException;

}
