/*
 * Static factory that hides the concrete classes. The parameterless form gives the in-memory
 * TConfigParamsSet, and the forms taking strings build TFileConfigParamController. The
 * single-section forms wrap an existing controller with a fixed section name, and one of them also
 * takes a tag.
 */
package pl.com.galnolix.appconfig;

public class AppConfigFactory {
	
	public static IConfigParamController createConfigParamController(String dialect, String xslFile, String datFile)
	{
		return new TFileConfigParamController(dialect, xslFile, datFile);
	}
	
	public static IConfigParamController createConfigParamController()
	{
		return new TConfigParamsSet();
	}
	
	public static ISIngleSectionConfigParams createSingleSectionParams(IConfigParamController paramController, String section)
	{
		return new TSingleSectionParams(paramController, section);
	}
	
	public static IConfigParamController createConfigParamController(String pref)
	{
		return new TFileConfigParamController(pref);
	}
	
	public static ISIngleSectionConfigParams createSingleSectionParamsTag(IConfigParamController paramController, String section, String tag)
	{
		return new TSingleSectionParamsTag(paramController, section, tag);
	}
}
