/*
 * Edits a host name as plain text. The constructor puts the initial text straight into the field
 * without calling setDefault, and the manager receives the field's text as a String.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;

import javax.swing.JTextField;

public class THostNameParam implements IParam {

	private JTextField tx = null;
	private String locHost;
	private String locOpis;
	private IParamManager mgr;

	public THostNameParam(String locOpis, String locHost, IParamManager mgr2) {
		this.tx = new JTextField(locHost);
		this.locHost = locHost;
		this.locOpis = locOpis;
		this.mgr = mgr2;
	}

	public String getCaption() {
		return locOpis;
	}

	public Component getEditor() {
		return tx;
	}

	public String getValueDescription() {
		return tx.getText();
	}

	public void setDefault() {
		tx.setText(locHost);
	}

	public void readFromManager() {

		// Any object is accepted and shown through its toString, so a non-String value still
		// displays; a null reading throws NullPointerException.
		String locString = new String(mgr.readParam().toString());
		tx.setText(locString);
	}

	public void writeToManager() throws Exception {

		mgr.writeParam(tx.getText());

	}

	public boolean isEditing() {
		return true;
	}

	public void wasChanged() {
		mgr.change();

	}
}
