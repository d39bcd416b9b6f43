package pl.com.galnolix.config.editors;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Yes/No combo editor; index 0 means true, index 1 means false, and the manager stores a Boolean.
 */
public class TBooleanComboParam implements IParam {

	private IParamManager mgr;
	private JComboBox locCombo = null;
	private String locOpis;
	String[] locVal;
	Boolean locTak = false;
	String[] tab = { "Tak", "Nie" };

	public static interface BooleanComboListener {
		public void selectedValueChanged(boolean isSelected);
	}

	private BooleanComboListener locListener = null;

	/**
	 * Konstruktor edytora parametru zawierajacy combo z wyborem Tak/Nie
	 * 
	 * @param locOpis opis parametru
	 * @param locTak wartosc domyslna
	 */
	public TBooleanComboParam(String locOpis, Boolean locTak, IParamManager mgr) {
		locCombo = new JComboBox(tab);
		this.locOpis = locOpis;
		this.mgr = mgr;
		// setDefault runs before locTak is assigned, so the combo starts at the field's initial
		// false ("Nie"), not at the passed default.
		setDefault();
		// Later setDefault calls use this value; a null here makes setDefault throw on unboxing.
		this.locTak = locTak;
	}

	/**
	 * Method allows to set listener for the combo to be able to enable/disable
	 * another dependent edytors if state of the combo changed.
	 * 
	 * @param listener - listener for the value of combo box
	 */
	public void addComboListener(BooleanComboListener listener) {
		this.locListener = listener;

		// Each call adds another item listener, while only the latest listener is kept, so
		// repeated calls fire it several times per change.
		this.locCombo.addItemListener(new TLocItemListener());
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
		setcombo(locTak);
	}

	private void setcombo(boolean i) {
		if (i)
			locCombo.setSelectedIndex(0);
		else
			locCombo.setSelectedIndex(1);

	}

	public void readFromManager() {
		// The manager must return a non-null Boolean, otherwise unboxing throws.
		setcombo(((Boolean) mgr.readParam()));
	}

	public void writeToManager() throws Exception {
		if (locCombo.getSelectedIndex() == 0)
			mgr.writeParam(new Boolean(true));
		else
			mgr.writeParam(new Boolean(false));
	}

	public boolean isEditing() {
		return true;
	}

	public void wasChanged() {
		mgr.change();

	}

	/**
	 * Selecting an item fires events for both the deselected and the selected item, so the
	 * listener can be called twice with the same value.
	 */
	private class TLocItemListener implements ItemListener {

		public void itemStateChanged(ItemEvent e) {

			if (locListener != null) {

				int index = locCombo.getSelectedIndex();

				if (index == 0) {
					locListener.selectedValueChanged(true);
				} else if (index == 1) {
					locListener.selectedValueChanged(false);
				}
			}
		}

	}

}
