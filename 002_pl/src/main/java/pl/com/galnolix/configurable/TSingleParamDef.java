/*
 * The package's general parameter definition: metadata set once by a constructor, plus a current
 * value that falls back to the default until one is set. For vt_Integer, both the constructor and
 * setValue replace a number outside min..max with the minimum. For vt_IndexedList, the value is
 * read and written by its position in the values list.
 */
package pl.com.galnolix.configurable;

import java.util.NoSuchElementException;

import pl.com.galnolix.stela.tools.TTools;

 class TSingleParamDef implements ISingleParamDef{

	private String locShortName = "";
	private String locDescription = "";
	private String[] locValuesList = new String[0];
	private int locMinValue = 0;
	private int locMaxValue = 0;
	private ParamValueType locType = ISingleParamDef.ParamValueType.vt_String;
	private String locDefaultValue = "";
	private String locValue = null;
	private boolean locIsEditable = true;
	
	
	
	TSingleParamDef(String shortName, ParamValueType type, String description,int defaultIndexInList, String[] valuesList) {
		
		locShortName = shortName;
		locType = type;
		locDescription = description;
		// defaultIndexInList must be a valid position in valuesList, or the array access throws.
		locDefaultValue = valuesList[defaultIndexInList];
		locValuesList = valuesList;
		locMinValue = 0;
		locMaxValue = 0;
	}
	
	TSingleParamDef(String shortName, ParamValueType type, String description,	String defaultValue, String[] valuesList) {
		
		locShortName = shortName;
		locType = type;
		locDescription = description;
		locDefaultValue = defaultValue;
		locValuesList = valuesList;
		locMinValue = 0;
		locMaxValue = 0;
	}
	
	TSingleParamDef(String shortName, ParamValueType type, String description, String defaultValue, int minValue, int maxValue, boolean isEditable) {

		locShortName = shortName;
		locType = type;
		locDescription = description;
		locDefaultValue = defaultValue;
		locValuesList = new String[0];
		locMinValue = minValue;
		locMaxValue = maxValue;
		locIsEditable = isEditable;
		
		// Wartość domyślna spoza zakresu <min,max> zastępowana jest minimum
		if (type==ParamValueType.vt_Integer) {
			int v = TTools.parseInt(defaultValue, minValue);
			// For example, min 1, max 10 and default "20" print a warning and store "1" as the
			// default.
			if (v<minValue || v>maxValue)  {
				System.err.println( String.format("Wartość parametru %s typu %s -> %d jest z poza wymaganego zakresu <%d,%d>", "TSingleParamDef", ParamValueType.vt_Integer.name(), v, locMinValue, locMaxValue) );
				locDefaultValue = "" + minValue;
			}	
		}
		
	}
	
	/**
	 * Used only by duplicate, which sets every field itself.
	 */
	private TSingleParamDef() {
		
	}
	
	public ISingleParamDef duplicate() {
		
		TSingleParamDef res = new TSingleParamDef();
		res.locDefaultValue = locDefaultValue;
		res.locDescription = locDescription;
		res.locMaxValue = locMaxValue;
		res.locMinValue = locMinValue;
		res.locShortName = locShortName;
		res.locType = locType;
		res.locValue = locValue;
		// The values list array is shared, not copied, so changing its entries affects both
		// definitions.
		res.locValuesList = locValuesList;
		res.locIsEditable = locIsEditable;
		
		return res;		
	}

	@Override
	public String getShortName() {
		return locShortName;
	}

	@Override
	public String getDescription() {
		return locDescription;
	}

	@Override
	public String[] getValuesList() {
		return locValuesList;
	}

	@Override
	public int getMinValue() {
		return locMinValue;
	}

	@Override
	public int getMaxValue() {
		return locMaxValue;
	}

	@Override
	public ParamValueType getType() {
		return locType;
	}

	@Override
	public String getDefaultValue() {
		return locDefaultValue;
	}

	@Override
	public void setValue(String value) {
		
		// The value is stored first and may be replaced afterwards, so for types other than
		// vt_Integer the text is kept exactly as given.
		locValue = value;
		
		// Wartość spoza zakresu <min,max> zastępowana jest minimum
		if (locType==ParamValueType.vt_Integer) {
			
			int v = TTools.parseInt(value, locMinValue);
			// For example, with the range 0..100 the value "150" is stored as "0", while a value
			// inside the range is kept as its original text.
			if (v<locMinValue || v>locMaxValue)  {
				System.err.println( String.format("Wartość parametru %s typu %s -> %d jest z poza wymaganego zakresu <%d,%d>", "TSingleParamDef", ParamValueType.vt_Integer.name(), v, locMinValue, locMaxValue) );
				locValue = "" + locMinValue;
			}	
		}
		
		
	}

	@Override
	public String getValue() {
		// Until setValue or setValueIndex is called, the default value is returned.
		return locValue == null ? getDefaultValue() : locValue;
	}

	@Override
	public int getValueIndex() throws UnsupportedOperationException, NoSuchElementException {
		
		if(this.locType != ParamValueType.vt_IndexedList)
			throw new UnsupportedOperationException("Parametr nie jest indeksowalny");
		
		// An unset parameter looks up the default's position. When entries repeat, the first match
		// wins.
		String value = getValue();
		
		for(int i=0;i<locValuesList.length;i++)
			if(locValuesList[i].equals(value))
				return i;
		
		throw new NoSuchElementException("Nie znaleziono wartości parametru na liście: "+value);
	}
	

	@Override
	public void setValueIndex(int index) throws IndexOutOfBoundsException, UnsupportedOperationException {
				
		if(this.locType != ParamValueType.vt_IndexedList)
			throw new UnsupportedOperationException("Parametr nie jest indeksowalny");
		
		// A negative index fails at the array access below with ArrayIndexOutOfBoundsException,
		// which is itself an IndexOutOfBoundsException.
		if(index >= locValuesList.length)
			throw new IndexOutOfBoundsException();
		
		// The entry's text becomes the value, so getValueIndex finds this index again unless an
		// earlier entry is equal to it.
		locValue = locValuesList[index];		
	}
	
	@Override
	public boolean isEditable() {
		return this.locIsEditable;
	}
	
}
