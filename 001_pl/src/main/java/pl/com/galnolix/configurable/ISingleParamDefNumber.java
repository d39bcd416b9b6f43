/*
 * Parameter definition that also reports a decimal point setting.
 */
package pl.com.galnolix.configurable;

public interface ISingleParamDefNumber extends ISingleParamDef
{
    public int getDecimalPoint();
}
