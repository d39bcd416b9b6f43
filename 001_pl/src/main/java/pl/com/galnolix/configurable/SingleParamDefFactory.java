/*
 * Static helpers that build parameter definitions by passing their arguments straight to the
 * TSingleParamDef, TSingleParamDefFile and TSingleParamDefNumber constructors. Callers see only
 * the interface types these helpers return.
 */
package pl.com.galnolix.configurable;

public class SingleParamDefFactory
{
    /**
     * Default given as an int, the same constructor form createSingleParamDefYesNo uses with 0 or
     * 1 and its two-item list.
     */
    public static ISingleParamDef createSingleParamDef( String szShortName, ISingleParamDef.ParamValueType valuetype, String szDescription, int intDefValue, String[] values )
    {
        return new TSingleParamDef( szShortName, valuetype, szDescription, intDefValue, values );
    }

    public static ISingleParamDef createSingleParamDef( String szShortName, ISingleParamDef.ParamValueType valuetype, String szDescription, String szDefaultValue, String[] values )
    {
        return new TSingleParamDef( szShortName, valuetype, szDescription, szDefaultValue, values );
    }

    /**
     * Builds an indexed list of two items, the Polish words for no and yes in that order. true
     * passes 1 and false passes 0, so the value lines up with the position of the matching word.
     */
    public static ISingleParamDef createSingleParamDefYesNo( String szShortName, String szDescription, boolean blChecked )
    {
        String[] szStrings = {"Nie", "Tak"};
        return new TSingleParamDef( szShortName, ISingleParamDef.ParamValueType.vt_IndexedList, szDescription, blChecked ? 1 : 0, szStrings );
    }

    /**
     * Text default with integer bounds instead of a values list.
     */
    public static ISingleParamDef createSingleParamDef( String szShortName, ISingleParamDef.ParamValueType valuetype, String szDescription, String szDefaultValue, int intMinVal, int intMaxVal )
    {
        return new TSingleParamDef( szShortName, valuetype, szDescription, szDefaultValue, intMinVal, intMaxVal );
    }


    /**
     * Directory form: takes no filter, unlike createSingleParamDefForFile, which also passes
     * dirFilter.
     */
    public static ISingleParamDefFile createSingleParamDefForDirectory( String szShortName, String szDescription, String szDefaultValue )
    {
        return new TSingleParamDefFile( szShortName, szDescription, szDefaultValue);
    }

    public static ISingleParamDefFile createSingleParamDefForFile( String szShortName, String szDescription, String szDefaultValue, String dirFilter )
    {
        return new TSingleParamDefFile( szShortName, szDescription, szDefaultValue, dirFilter );
    }

    /**
     * Only helper that returns the number subtype, adding the decimal point argument to the
     * bounds.
     */
    public static ISingleParamDefNumber createSingleParamDefNumber( String szShortName, String szDescription, String szDefaultValue, int intMinVal, int intMaxVal, int intDecimalPoint )
    {
        return new TSingleParamDefNumber( szShortName, szDescription, szDefaultValue, intMinVal, intMaxVal, intDecimalPoint );
    }


}
