/*
 * Describes one named configuration parameter: value type, description, default, allowed values or
 * integer range, and current value. A value is set as text or as a list index; the file provider
 * uses the index form only for vt_IndexedList.
 */
package pl.com.galnolix.configurable;

import java.util.NoSuchElementException;

public interface ISingleParamDef
{

    public enum ParamValueType
    {
        vt_String,
        vt_Integer,
        vt_IndexedList,
        vt_StringList
    }

	public String getShortName();
	public String getDescription();
	public String[] getValuesList();
	public int getMinValue();
	public int getMaxValue();
	
	public ParamValueType getType();
	public String getDefaultValue();
	
	public void setValue( String value );
	public String getValue();
	
	public void setValueIndex( int index) throws IndexOutOfBoundsException, UnsupportedOperationException;
	public int getValueIndex() throws UnsupportedOperationException, NoSuchElementException;
	
    public ISingleParamDef    duplicate();
}
