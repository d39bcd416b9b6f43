/*
 * Edits a choice as an index into a combo box of the given labels. The manager stores and returns
 * the selected index as an Integer, not the label text.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;

import javax.swing.JComboBox;

public class TComboboxParam implements IParam {

	private IParamManager mgr;
	private JComboBox locCombo = null;
	private String locOpis;
	String[] locVal;
	Boolean locTak = false;
	String[] tab;
	/**
	 * Index selected by setDefault and by the constructor. It must lie between -1 and
	 * tab.length-1, or JComboBox.setSelectedIndex throws IllegalArgumentException.
	 */
	int def = 0;

	/**
	 * Konstruktor edytora parametru zawierajacego combo z dowolnymi wyborami
	 * 
	 * @param locOpis
	 *            opis parametru
	 * @param tab
	 *            tablica zawierajaca opisy parametrow
	 * @param def
	 *            indeks wartosci domyslnej
	 */
	public TComboboxParam(String locOpis, String[] tab, IParamManager mgr, int def) {
		this.tab = tab;
		locCombo = new JComboBox(this.tab);
		this.locOpis = locOpis;
		this.mgr = mgr;
		this.def = def;
		setDefault();
	}

	public String getCaption() {
		return locOpis;
	}

	public Component getEditor() {
		return locCombo;
	}

	public String getValueDescription() {
		return (String) locCombo.getSelectedItem();
	}

	public void setDefault() {
		setCombo(def);
	}

	public void setCombo(int i) {
		locCombo.setSelectedIndex(i);
	}

	public void readFromManager() {
		// Expects an Integer in the same index range; a null reading fails on unboxing.
		setCombo(((Integer) mgr.readParam()));
	}

	public void writeToManager() throws Exception {
		mgr.writeParam(locCombo.getSelectedIndex());
	}

	public boolean isEditing() {
		return true;
	}

	public void wasChanged() {
		mgr.change();

	}
}
