/*
 * Offers the same typed read, write and remove operations as IConfigParamController but drops the
 * section argument, for code that works inside a single section. It has no mask removal,
 * auto-commit or commit. AppConfigFactory builds instances from an existing controller and a
 * section name.
 */
package pl.com.galnolix.appconfig;

public interface ISIngleSectionConfigParams {

	public void writeParamAsString(String key, String value) throws EAppConfigException;

	public String readParamAsString(String key) throws EAppConfigException;

	/**
	 * Like every WithDefault reader here, this declares no checked exception, unlike its plain
	 * counterpart.
	 */
	public String readParamAsStringWithDefault(String key, String defaultValue);

	public void writeParamAsStrings(String key, String[] val) throws EAppConfigException;

	public String[] readParamAsStrings(String key) throws EAppConfigException;

	public String[] readParamAsStringsWithDefault(String key, String[] defaultValue);

	public void writeParamAsBoolean(String key, boolean value) throws EAppConfigException;

	public boolean readParamAsBoolean(String key) throws EAppConfigException;

	public boolean readParamAsBooleanWithDefault(String key, boolean defaultValue);

	public void writeParamAsInt(String key, int value) throws EAppConfigException;

	public int readParamAsInt(String key) throws EAppConfigException;

	public int readParamAsIntWithDefault(String key, int defaultValue);

	public void writeParamAsByteTab(String key, byte[] val) throws EAppConfigException;

	public byte[] readParamAsByteTab(String key) throws EAppConfigException;

	public byte[] readParamAsByteTabWithDefault(String key, byte[] defaultValue);
	
	public void removeParam(String key) throws EAppConfigException;
}
