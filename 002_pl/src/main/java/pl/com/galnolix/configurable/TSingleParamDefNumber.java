/*
 * An integer parameter that also stores a decimal point count. The base class still range-checks
 * the default and each value that is set. The count is only stored and returned.
 */
package pl.com.galnolix.configurable;

class TSingleParamDefNumber extends TSingleParamDef implements ISingleParamDefNumber {

	private int			decimalPoint		=	0;
	
	TSingleParamDefNumber(String shortName, String description, String defaultValue, int minValue, int maxValue, int decimalPoint) {
		super(shortName, ParamValueType.vt_Integer, description, defaultValue, minValue, maxValue, true);
		this.decimalPoint = decimalPoint;
	}
	
	@Override
	public int getDecimalPoint() {
		return this.decimalPoint;
	}

	@Override
	public ISingleParamDefNumber duplicate() {
		// Like the file variant, this copy keeps the current value, as the base class copy does.
		TSingleParamDefNumber res = new TSingleParamDefNumber(new String(this.getShortName()),
						new String(this.getDescription()),
						new String(this.getDefaultValue()),
						this.getMinValue(),
						this.getMaxValue(),
						this.getDecimalPoint() );
		// Going through setValue checks the copied value again against the same bounds.
		res.setValue(this.getValue());
		return res;
	}
}
