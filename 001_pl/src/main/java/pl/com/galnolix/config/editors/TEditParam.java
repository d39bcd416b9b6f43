/*
 * Edits free text in a text field. locNazwa is both the initial text and the default that
 * setDefault restores, and the text goes to and from the manager unchanged as a String.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;

import javax.swing.JTextField;

public class TEditParam implements IParam {

	private IParamManager mgr;
	private JTextField locEdit = null;
	private String locOpis;
	private String locNazwa;
	String[] locVal;
	Boolean locTak = false;

	public TEditParam(String locOpis, String locNazwa, IParamManager mgr) {
		this.locNazwa = locNazwa;
		locEdit = new JTextField(locNazwa);
		this.locOpis = locOpis;
		this.mgr = mgr;
		setDefault();
	}

	public String getCaption() {
		return locOpis;
	}

	public Component getEditor() {
		return locEdit;
	}

	public String getValueDescription() {
		return "" + locEdit.getText();
	}

	public void setDefault() {
		setEdit(locNazwa);
	}

	private void setEdit(String i) {
		locEdit.setText(i);
	}

	public void readFromManager() {
		// Expects a String from the manager. A null reading empties the field, because
		// JTextField.setText treats null as empty.
		setEdit((String) mgr.readParam());
	}

	public void writeToManager() throws Exception {
		String porfel = locEdit.getText();
		mgr.writeParam(porfel);
	}

	public boolean isEditing() {
		return true;
	}

	public void wasChanged() {
		mgr.change();

	}

}
