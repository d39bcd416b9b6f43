/*
 * Edits a decimal INumber in a single text field wrapped in a one-cell SpringLayout panel. Values
 * are shown with toStringFormattedNoTrailingZeros(2) on construction, default and read.
 * writeToManager parses the typed text and passes the manager a number rebuilt from that two-digit
 * formatting.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TNumberParam implements IParam {

	private JPanel panel = null;
	private String locOpis;
	private INumber locWys;
	JTextField wysSpiner;
	private IParamManager mgr;

	public TNumberParam(String locOpis, INumber value, IParamManager mgr) {
		wysSpiner = new JTextField();
		panel = new JPanel(new SpringLayout());
		this.locWys = value;
		wysSpiner.setText(value.toStringFormattedNoTrailingZeros(2));
		panel.add(wysSpiner);
		this.locOpis = locOpis;
		// One row, one column and zero padding, so the field fills the panel.
		TSpringUtilities.makeCompactGrid(panel, 1, 1, 0, 0, 0, 0);
		this.mgr = mgr;
		setDefault();
	}

	public String getCaption() {
		return locOpis;
	}

	public Component getEditor() {
		return panel;
	}

	public String getValueDescription() {
		return wysSpiner.getText();
	}

	public void setDefault() {
		setValue(locWys);
	}

	private void setValue(INumber i) {
		wysSpiner.setText(i.toStringFormattedNoTrailingZeros(2));
	}

	public void readFromManager() {
		// Expects an INumber from the manager; any other type fails the cast.
		setValue((INumber) mgr.readParam());
	}

	public void writeToManager() throws Exception {
		// The text is parsed only here, so any exception thrown by TNumbersFactory on unreadable
		// input propagates out of writeToManager. The stored number is rebuilt from its two-digit
		// formatted string, not taken from the raw parse.
		INumber porfel = TNumbersFactory.createNumber(wysSpiner.getText());
		mgr.writeParam(TNumbersFactory.createNumber(porfel.toStringFormattedNoTrailingZeros(2)));
	}

	public boolean isEditing() {
		return true;
	}

	public void wasChanged() {
		mgr.change();

	}

}
