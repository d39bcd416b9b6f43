/*
 * Edits an integer with a unit suffix in a JSpinner using its default number model. The spinner
 * holds Integer values, which go to and from the manager unchanged. getValueDescription appends
 * the unit, so 12 with "px" gives "12px".
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpringLayout;

import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TResizeParam implements IParam {

	private JPanel panel = null;
	private String locOpis;
	private Integer locWys;
	JSpinner wysSpiner = new JSpinner();
	private IParamManager mgr;
	String locJednoska;

	public TResizeParam(String locOpis, int value, String locJednoska, IParamManager mgr) {
		panel = new JPanel(new SpringLayout());
		this.locWys = value;
		// setDefault below sets the same value again.
		wysSpiner.setValue(locWys);
		panel.add(wysSpiner);
		this.locOpis = locOpis;
		TSpringUtilities.makeCompactGrid(panel, 1, 1, 0, 0, 0, 0);
		this.mgr = mgr;
		this.locJednoska = locJednoska;
		setDefault();
	}

	public String getCaption() {
		return locOpis;
	}

	public Component getEditor() {
		return panel;
	}

	public String getValueDescription() {
		return "" + ((Integer) wysSpiner.getValue()).toString() + locJednoska;
	}

	public void setDefault() {
		setValue(locWys);
	}

	private void setValue(int i) {
		wysSpiner.setValue(i);
	}

	public void readFromManager() {
		// Expects an Integer; a null reading fails on unboxing.
		setValue((Integer) mgr.readParam());
	}

	public void writeToManager() throws Exception {
		try {
			// commitEdit moves text still being typed into the spinner's value. On a
			// ParseException the stack trace is printed, and the last committed value is written
			// instead.
			wysSpiner.commitEdit();
		} catch (ParseException e) {

			e.printStackTrace();
		}
		mgr.writeParam(wysSpiner.getValue());
	}

	public boolean isEditing() {
		return true;
	}

	@Override
	public boolean isHeader() {
		return false;
	}

	public void wasChanged() {
		mgr.change();

	}

}
