/*
 * Edits a decimal INumber in a text field that reformats itself when it loses focus. Set, default
 * and read all show the value through toStringFormattedNoTrailingZeros(2). writeToManager parses
 * the current text and passes the manager a number rebuilt from that formatting, so the manager
 * gets the same two-digit form the field displays after focus loss.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TNumberWithSpinnerParam implements IParam {

	private JPanel panel = null;
	private String locOpis;
	private INumber locWys;
	JTextField wysSpiner;
	private IParamManager mgr;

	public TNumberWithSpinnerParam(String locOpis, INumber value, IParamManager mgr) {
		wysSpiner = new JTextField();
		panel = new JPanel(new SpringLayout());
		this.locWys = value;
		wysSpiner.setText(value.toStringFormattedNoTrailingZeros(2));
		// On focus loss the text is parsed and rewritten in two-digit form. Text that makes
		// TNumbersFactory throw NumberFormatException is replaced by "0.00" instead of being kept,
		// so writeToManager normally sees parseable text once the user has left the field.
		wysSpiner.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent evt) {
				try {
					INumber porfel = TNumbersFactory.createNumber(wysSpiner.getText());
					wysSpiner.setText(porfel.toStringFormattedNoTrailingZeros(2));
				} catch (NumberFormatException ex) {
					wysSpiner.setText("0.00");
				}

			}

			@Override
			public void focusGained(FocusEvent evt) {

			}
		});
		panel.add(wysSpiner);
		this.locOpis = locOpis;
		// One row, one column and no padding, so the field fills the panel.
		TSpringUtilities.makeCompactGrid(panel, 1, 1, 0, 0, 0, 0);
		this.mgr = mgr;
		setDefault();
	}

	@Override
	public String getCaption() {
		return locOpis;
	}

	@Override
	public Component getEditor() {
		return panel;
	}

	@Override
	public String getValueDescription() {
		return wysSpiner.getText();
	}

	@Override
	public void setDefault() {
		setValue(locWys);
	}

	private void setValue(INumber i) {
		wysSpiner.setText(i.toStringFormattedNoTrailingZeros(2));
	}

	@Override
	public void readFromManager() {
		setValue((INumber) mgr.readParam());
	}

	@Override
	public void writeToManager() throws Exception {
		// Parsing here is not guarded, so text typed without a focus change can still throw out of
		// writeToManager.
		INumber porfel = TNumbersFactory.createNumber(wysSpiner.getText());
		mgr.writeParam(TNumbersFactory.createNumber(porfel.toStringFormattedNoTrailingZeros(2)));

	}

	@Override
	public boolean isEditing() {
		return true;
	}

	@Override
	public boolean isHeader() {
		return false;
	}

	@Override
	public void wasChanged() {
		mgr.change();

	}

}
