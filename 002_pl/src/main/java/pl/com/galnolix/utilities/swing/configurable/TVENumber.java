/*
 * Spinner for a numeric parameter stored as a string of whole units. The value, the bounds and the
 * step are each passed through moveDecimalPoint(getDecimalPoint()) into doubles for display. On
 * write-back, the spinner value is passed back through moveDecimalPoint with the negated amount
 * and taken with asInt.
 */
package pl.com.galnolix.utilities.swing.configurable;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDefNumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TVENumber extends JSpinner implements IVisualSingleParamDef {
	private static final long serialVersionUID = 1L;
	
	private ISingleParamDefNumber param;
	
	TVENumber(final ISingleParamDefNumber field) {
		super(new SpinnerNumberModel(
				TVENumber.getNumber(field.getValue(), field),
				TVENumber.getNumber(field.getMinValue(), field),
				TVENumber.getNumber(field.getMaxValue(), field),
				TVENumber.getNumber(1, field)));
		
		param = (ISingleParamDefNumber)field.duplicate();
	}
	
	
	
	/**
	 * Only a NumberFormatException is caught; the stack trace is printed and 0.0 is used instead.
	 */
	private static Double getNumber(final String value, final ISingleParamDefNumber p) {
		try {
			return TNumbersFactory.createNumber(value).
						moveDecimalPoint(p.getDecimalPoint()).
								asDouble();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return new Double(0.0);
	}
	
	private static Double getNumber(final int value, final ISingleParamDefNumber p)
	{
		return TNumbersFactory.createNumber(value).
					moveDecimalPoint(p.getDecimalPoint()).
							asDouble(); 
																		
	}

	public ISingleParamDef getEditParam() {
		// The shift by the negated decimal point reverses the one applied in the constructor
		// before the value is stored as a string.
		this.param.setValue(""+TNumbersFactory.createNumber(this.getModel().getValue().toString()).
														moveDecimalPoint(param.getDecimalPoint()*-1).
																asInt());

		return this.param;
	}

	/**
	 * Compares the stored string with the string the spinner would write, so a change is judged
	 * after the same conversion as getEditParam().
	 */
	public boolean isChange() {		
		return (this.param.getValue()
				.compareTo(""+TNumbersFactory.createNumber(this.getModel().getValue().toString()).
				moveDecimalPoint(param.getDecimalPoint()*-1).
				asInt()) != 0);
	}
	

	public ISingleParamDef getDuplicateEditParam() {
		ISingleParamDef dup = this.param.duplicate();

		dup.setValue(""+TNumbersFactory.createNumber(this.getModel().getValue().toString()).
								moveDecimalPoint(param.getDecimalPoint()*-1).
										asInt());
		
		return dup;
	}	
}
