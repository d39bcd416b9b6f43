/*
 * Integer spinner bounded by the parameter's min and max, with step 1, whose value is written back
 * to the parameter as its decimal string.
 */
package pl.com.galnolix.utilities.swing.configurable;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import pl.com.galnolix.configurable.ISingleParamDef;

class TVEInteger extends JSpinner implements IVisualSingleParamDef {
	private static final long serialVersionUID = 1L;

	private ISingleParamDef param;

	TVEInteger(final ISingleParamDef param) {
		// SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max, so the
		// parsed value must lie within the bounds.
		super(new SpinnerNumberModel(TVEInteger.getNumber(param.getValue()),
				param.getMinValue(), param.getMaxValue(), 1));

		this.param = param.duplicate();
	}

	/**
	 * An unparsable value such as "12a" prints the stack trace and falls back to 0.
	 */
	private static int getNumber(final String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public ISingleParamDef getEditParam() {
		this.param.setValue(String.valueOf(this.getModel().getValue()));

		return this.param;
	}

	/**
	 * Compares text, so a stored "007" and a spinner value of 7 count as a change.
	 */
	public boolean isChange() {		
		return (this.param.getValue()
				.compareTo(String.valueOf(this.getModel().getValue())) != 0);
	}
	

	public ISingleParamDef getDuplicateEditParam() {
		ISingleParamDef dup = this.param.duplicate();

		dup.setValue(String.valueOf(this.getModel().getValue()));
		
		return dup;
	}

}
