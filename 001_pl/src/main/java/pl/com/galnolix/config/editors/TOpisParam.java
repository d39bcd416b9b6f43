/*
 * Read-only caption row: it shows its text in a field, reports an empty value, is marked as not
 * editable and has no manager to read, write or notify.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;

import javax.swing.JTextField;

public class TOpisParam implements IParam {
	String Opis;
	private JTextField edit;

	public TOpisParam(String opis) {
		Opis = opis;
		edit = new JTextField(opis);

	}

	public String getCaption() {
		return Opis;
	}

	public Component getEditor() {
		return edit;
	}

	public String getValueDescription() {
		return "";
	}

	public void setDefault() {
	}

	public void readFromManager() {
	}

	public void writeToManager() throws Exception {
	}

	public boolean isEditing() {
		return false;
	}

	public void wasChanged() {

	}

}
