/*
 * Holds one configuration parameter: its name, description, value type, default, an optional list
 * of allowed values or an integer range, and a current value. The current value stays null until
 * set, so getValue falls back to the default. Integer parameters are range-checked in the range
 * constructor and in setValue, and an out-of-range value is replaced by the minimum. Indexed-list
 * parameters convert between a value string and its position in the list.
 */
package pl.com.galnolix.configurable;

import java.util.NoSuchElementException;

import pl.com.galnolix.stela.tools.TTools;

class TSingleParamDef implements ISingleParamDef {
	private String locShortName = "";
	private String locDescription = "";
	private String[] locValuesList = new String[0];
	private int locMinValue = 0;
	private int locMaxValue = 0;
	private ParamValueType locType = ParamValueType.vt_String;
	private String locDefaultValue = "";
	/**
	 * Null means "not set yet"; getValue then returns locDefaultValue instead.
	 */
	private String locValue = null;

	/**
	 * The default is the list entry at aDefaultValueIndex, so that index must lie inside
	 * aValueList. The range stays 0..0 because list parameters are not range-checked.
	 */
	TSingleParamDef(String aShortName, ParamValueType aType, String aDescription, int aDefaultValueIndex,
			String[] aValueList) {
		locShortName = aShortName;
		locType = aType;
		locDescription = aDescription;
		locDefaultValue = aValueList[aDefaultValueIndex];
		locValuesList = aValueList;
		locMinValue = 0;
		locMaxValue = 0;

	}

	TSingleParamDef(String aShortName, ParamValueType aType,
					String aDescription, String aDefaultValue, String[] aValueList) {
		locShortName = aShortName;
		locType = aType;
		locDescription = aDescription;
		locDefaultValue = aDefaultValue;
		locValuesList = aValueList;

		locMinValue = 0;
		locMaxValue = 0;

	}

	/**
	 * Only vt_Integer triggers the check: with min 1, max 10 and a default parsing to 15, a
	 * warning goes to stderr and the default becomes "1".
	 */
	TSingleParamDef(String aShortName, ParamValueType aType, String aDescription, String aDefaultValue, int aMinValue,
			int aMaxValue) {
		locShortName = aShortName;
		locType = aType;
		locDescription = aDescription;
		locDefaultValue = aDefaultValue;
		locValuesList = new String[0];
		locMinValue = aMinValue;
		locMaxValue = aMaxValue;
		if (aType == ParamValueType.vt_Integer) {
			int value = TTools.parseInt(aDefaultValue, aMinValue);
			if (value < aMinValue || value > aMaxValue) {
				System.err.println(String.format(
								"Wartość parametru %s typu %s -> %d jest z poza wymaganego zakresu <%d,%d>",
								"TSingleParamDef", ParamValueType.vt_Integer.name(),
								value, locMinValue,	locMaxValue));
				locDefaultValue = locMinValue + "";
			}
		}
	}

	private TSingleParamDef() {
		// KONSTRUKTOR PRYWATNY
	}

	/**
	 * Every field is copied by assignment, so the copy shares the same locValuesList array object
	 * with this instance.
	 */
	@Override
	public ISingleParamDef duplicate() {
		TSingleParamDef result = new TSingleParamDef();

		result.locDefaultValue = locDefaultValue;
		result.locDescription = locDescription;
		result.locMaxValue = locMaxValue;
		result.locMinValue = locMinValue;
		result.locShortName = locShortName;
		result.locType = locType;
		result.locValue = locValue;
		result.locValuesList = locValuesList;

		return result;
	}

	public String getShortName() {
		return locShortName;
	}

	public String getDescription() {
		return locDescription;
	}

	public String[] getValuesList() {
		return locValuesList;
	}

	public int getMinValue() {
		return locMinValue;
	}

	public int getMaxValue() {
		return locMaxValue;
	}

	public ParamValueType getType() {
		return locType;
	}

	public String getDefaultValue() {
		return locDefaultValue;
	}

	/**
	 * The value is stored as given for any type; only vt_Integer values outside <min,max> are
	 * reported on stderr and replaced by the minimum as text.
	 */
	public void setValue(String aValue) {
		locValue = aValue;
		if (locType == ParamValueType.vt_Integer) {
			int value = TTools.parseInt(aValue, locMinValue);
			if (value < locMinValue || value > locMaxValue) {
				System.err.println(String.format(
						"Wartość parametru %s typu %s -> %d jest z poza wymaganego zakresu <%d,%d>",
						"TSingleParamDef", ParamValueType.vt_Integer.name(),
						value, locMinValue, locMaxValue));
				locValue = locMinValue + "";
			}
		}
	}

	public String getValue() {
		if (locValue == null) {
			return getDefaultValue();
		}
		return locValue;
	}

	/**
	 * Matches the current value, or the default when unset, against the list with equals and
	 * returns the first matching position.
	 */
	public int getValueIndex() throws UnsupportedOperationException,
			NoSuchElementException {
		if (locType != ParamValueType.vt_IndexedList) {
			throw new UnsupportedOperationException(
					"Parametr nie jest indeksowalny");
		}
		String value = getValue();
		for (int i = 0; i < locValuesList.length; i++) {
			if (locValuesList[i].equals(value)) {
				return i;
			}
		}
		throw new NoSuchElementException(
				"Nie znaleziono wartości parametru na liście: " + value);
	}

	/**
	 * An index at or beyond the list length throws; otherwise the value becomes that list entry,
	 * so getValueIndex finds it again.
	 */
	public void setValueIndex(int aIndex) throws IndexOutOfBoundsException,
			UnsupportedOperationException {
		if (locType != ParamValueType.vt_IndexedList) {
			throw new UnsupportedOperationException(
					"Parametr nie jest indeksowalny");
		}
		if (aIndex >= locValuesList.length) {
			throw new IndexOutOfBoundsException();
		}
		locValue = locValuesList[aIndex];

	}
}
