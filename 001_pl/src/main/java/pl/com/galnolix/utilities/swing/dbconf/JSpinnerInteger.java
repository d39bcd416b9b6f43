/*
 * An integer spinner limited to values of 1 and above whose setValue accepts any object by parsing
 * its text form, so stored strings can be assigned directly.
 */
package pl.com.galnolix.utilities.swing.dbconf;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Spiner do pracy z Integerem.
 */
class JSpinnerInteger extends JSpinner {

	private static final long serialVersionUID = 1L;

	JSpinnerInteger(int newValue) {
		super(new SpinnerNumberModel(newValue, 1, Integer.MAX_VALUE, 1));
	}

	@Override
	public void setValue(Object newValue) {

		// Korygowanie wpisywanej wartości.
		int val = TTools.parseInt(String.valueOf(newValue), 50);
		// TTools.parseInt is given 50 as its default; a parsed zero or negative value is raised to
		// 1, so "0" shows as 1.
		if (val < 1)
			val = 1;
		if (val > Integer.MAX_VALUE)
			val = Integer.MAX_VALUE;

		super.setValue(val);
	}

	/**
	 * @return Wartość spinera.
	 */
	int getValueAsInt() {
		Object value = getModel().getValue();
		return (value instanceof Integer) ? ((Integer) value).intValue() : TTools.parseInt(String.valueOf(value), 50);
	}

}
