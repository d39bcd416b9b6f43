package pl.com.galnolix.configurable;

import java.util.NoSuchElementException;

public interface ISingleParamDef 
{
	/**
	 * The type decides both the editor widget and how AConfigurableDevice stores the value.
	 */
	public enum ParamValueType {
		vt_String,			//Edytowalny - ręcznie edytowalne pole tekstowe
		vt_Integer,			//numeryczny spinner
		vt_IndexedList,		//ComboBox z preinstalowanymi wartościami
		vt_StringList,		//Jak selekcja stringów z możliwością edycji użytkownika (combo)
		vt_StringPassword,	//Jw ale specjalne /bezpieczne/ pole tekstowe hasła
		vt_StringPort		//Jak vt_String z filtracją pola na cyfry 0-9
	};
	
	public String 			getShortName();
	public String 			getDescription();
	public String[]		 	getValuesList();
	public int 				getMinValue();
	public int 				getMaxValue();
	public ParamValueType	getType();
	public String 			getDefaultValue();
	
	public void 			setValue(String value);
	public String 			getValue();
	public void 			setValueIndex(int index) throws IndexOutOfBoundsException, UnsupportedOperationException;
	/**
	 * Throws UnsupportedOperationException for non-list types and NoSuchElementException when the
	 * value is not on the list.
	 */
	public int				getValueIndex() throws UnsupportedOperationException, NoSuchElementException;
	public boolean			isEditable();
	
	public ISingleParamDef	duplicate();
}
