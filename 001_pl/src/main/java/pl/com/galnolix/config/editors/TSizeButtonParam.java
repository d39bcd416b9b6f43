/*
 * Edits a width and height pair in two spinners, width on the left and height on the right. The
 * pair is exchanged with the manager as a java.awt.Dimension. Defaults come from the constructor
 * arguments and are restored by setDefault.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpringLayout;

import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TSizeButtonParam implements IParam {

	private JPanel panel = null;
	private String locOpis;
	private Integer locWys;
	private Integer locSzer;
	private JSpinner wysSpiner = new JSpinner();
	private JSpinner szerSpiner = new JSpinner();
	private IParamManager mgr;

	public TSizeButtonParam(String locOpis, int wys, int szer, IParamManager mgr) {
		panel = new JPanel(new SpringLayout());
		this.locWys = wys;
		this.locSzer = szer;
		szerSpiner.setValue(szer);
		wysSpiner.setValue(wys);
		panel.add(szerSpiner);
		panel.add(wysSpiner);
		this.locOpis = locOpis;
		// One row, two columns and no gaps; the spinners appear in the order they were added.
		TSpringUtilities.makeCompactGrid(panel, 1, 2, 0, 0, 0, 0);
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
		// Shown as width/height, so Dimension(120, 40) reads as "120/40".
		return "" + szerSpiner.getValue() + "/" + wysSpiner.getValue();
	}

	public void setDefault() {
		setValue(locWys, locSzer);
	}

	/**
	 * Takes height first and width second, the reverse of Dimension and of the panel order, so
	 * callers must pass (height, width).
	 */
	private void setValue(int w, int s) {
		wysSpiner.setValue(w);
		szerSpiner.setValue(s);
	}

	public void readFromManager() {
		Dimension porfel=(Dimension)mgr.readParam();
		setValue(porfel.height, porfel.width);
	}

	public void writeToManager() throws Exception {
		// Dimension takes (width, height), so szerSpiner goes first; the casts rely on the default
		// spinner model holding Integer values.
		mgr.writeParam(new Dimension(((Integer)szerSpiner.getValue()).intValue(),((Integer)wysSpiner.getValue()).intValue()));
	}

	public boolean isEditing() {
		return true;
	}

	public void wasChanged() {
		mgr.change();

	}

}
