/*
 * Edits a configuration parameter as a choice among the fixed strings in tab, shown in a combo
 * box. The manager stores the zero-based index of the selected item, not its text. def is the
 * index that setDefault selects.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;

import javax.swing.JComboBox;

/**
 * Edycja parametrow Combobox
 */
public class TComboboxParam implements IParam {

    private IParamManager mgr;
    private JComboBox locCombo = null;
    private String locOpis;
    String[] locVal;
    Boolean locTak = false;
    String[] tab;
    int def = 0;

    /**
     * def must be a valid index into tab, because the constructor selects it at once and JComboBox
     * rejects indexes outside -1 to size-1.
     */
    public TComboboxParam(String opis, String[] tab, IParamManager mgr, int def) {
        this.tab = tab;
        this.locCombo = new JComboBox(this.tab);
        this.locOpis = opis;
        this.mgr = mgr;
        this.def = def;
        setDefault();
    }

    @Override
    public String getCaption() {
        return locOpis;
    }

    @Override
    public Component getEditor() {
        return this.locCombo;
    }

    @Override
    public String getValueDescription() {
        return (String) locCombo.getSelectedItem();
    }

    @Override
    public void setDefault() {
        setCombo(def);
    }

    public void setCombo(int wybor) {
        locCombo.setSelectedIndex(wybor);
    }

    @Override
    public void readFromManager() {
        // The manager's value is cast to Integer and used directly as the combo index.
        setCombo((Integer) mgr.readParam());
    }

    @Override
    public void writeToManager() throws Exception {
        Integer wybor = locCombo.getSelectedIndex();
        mgr.writeParam(wybor);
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
