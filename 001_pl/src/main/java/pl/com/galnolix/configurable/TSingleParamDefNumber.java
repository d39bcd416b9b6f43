package pl.com.galnolix.configurable;

/**
 * An integer parameter with a range and a decimal point position.
 */
class TSingleParamDefNumber extends TSingleParamDef implements ISingleParamDefNumber {

	private int decimalPoint = 0;

	TSingleParamDefNumber(String aShortName, String aDescription,
			String aDefValue, int aMinValue, int aMaxValue, int aDecimalPoint) {
		super(aShortName, ParamValueType.vt_Integer, aDescription, aDefValue,
				aMinValue, aMaxValue);

		decimalPoint = aDecimalPoint;

	}

	public int getDecimalPoint() {
		return decimalPoint;
	}

	public ISingleParamDefNumber duplicate() {
		// Rebuilding the copy reruns the range check; the value set with setValue is then given
		// to the copy, as the base class copy keeps it.
		TSingleParamDefNumber result = new TSingleParamDefNumber(new String(getShortName()), new String(
				getDescription()), new String(getDefaultValue()), getMinValue(),
				getMaxValue(), this.getDecimalPoint());
		result.setValue(getValue());
		return result;

	}
}
