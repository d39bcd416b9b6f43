/*
 * Static builders that hide the package-private definition classes behind their interfaces. Each
 * overload picks one constructor: a default index or default text with a fixed list, a numeric
 * range with optional editability, a directory or file path, or a number with a decimal point
 * count.
 */
package pl.com.galnolix.configurable;

import pl.com.galnolix.configurable.ISingleParamDef.ParamValueType;

public class SingleParamDefFactory {

	/**
	 * The default index must lie inside valuesList, because the constructor reads that entry as
	 * the default value.
	 */
	public static ISingleParamDef createSingleParamDef(String shortName, ParamValueType type, String description,int defaultIndex, String[] valuesList) {
		
		return new TSingleParamDef(shortName,type,description,defaultIndex,valuesList);
	}
	
	public static ISingleParamDef createSingleParamDef(String shortName, ParamValueType type, String description,String defaultValue, String[] valuesList) {
		
		return new TSingleParamDef(shortName,type,description,defaultValue,valuesList);
	}
	
	public static ISingleParamDef createSingleParamDefYesNo(String shortName, String description, boolean defVal)
	{
		// Index 0 holds the text for false and index 1 the text for true, so defVal picks the
		// default entry by its position.
		final String valuesList[] = { Messages.getInstance().getString("SingleParamDefFactory.Nie"), Messages.getInstance().getString("SingleParamDefFactory.Tak") };
		return new TSingleParamDef(shortName,ParamValueType.vt_IndexedList,description,defVal?1:0,valuesList);
	}

	public static ISingleParamDef createSingleParamDef(String shortName,	ParamValueType type, String description, String defaultValue, int minValue, int maxValue) {

		// Works like the next overload with isEditable set to true.
		return new TSingleParamDef(shortName,type,description,defaultValue,minValue,maxValue,true);
	}

	public static ISingleParamDef createSingleParamDef(String shortName,
			ParamValueType type, String description, String defaultValue,
			int minValue, int maxValue, boolean isEditable) {
		
		return new TSingleParamDef(shortName,type,description,defaultValue,minValue,maxValue,isEditable);
	}

	public static ISingleParamDefFile createSingleParamDefForDirectory(String shortName, String description, String defaultValue) {
		
		// Stores an empty file name, so isFile on the result reports false.
		return new TSingleParamDefFile(shortName, description, defaultValue);
	}
	
	public static ISingleParamDefFile createSingleParamDefForFile(String shortName, String description, String defaultValue, String fileName) {
		
		return new TSingleParamDefFile(shortName, description, defaultValue, fileName);
	}

	public static ISingleParamDefNumber createSingleParamDefNumber(String shortName, String description, String defaultValue, int minValue, int maxValue, int decimalPoint) {
		return new TSingleParamDefNumber( shortName, description, defaultValue, minValue, maxValue, decimalPoint);
	}
}
