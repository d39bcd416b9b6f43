/*
 * Edits a yes/no configuration parameter through a two-item combo box, where index 0 means true
 * and index 1 means false. readFromManager and writeToManager convert between that index and the
 * Boolean held by the IParamManager. wasChanged passes change notices on to the same manager.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Edycja parametrow Combobox
 */
public class TBooleanComboParam implements IParam {

    private IParamManager mgr;
    private JComboBox locCombo = null;
    private String locOpis;
    private String locTooltipText = "";
    String[] locVal;
    Boolean locTak = false;
    /**
     * Item order matters: setcombo, writeToManager and TLocItemListener all take index 0 as
     * Tak/true and index 1 as Nie/false.
     */
    String[] tab = {Messages.getInstance().getString("TBooleanComboParam.Tak"), Messages.getInstance().getString("TBooleanComboParam.Nie")};

    public TBooleanComboParam(String opis, Boolean tak, IParamManager mgr) {
        this.init(opis, tak, mgr, "");
    }

    public TBooleanComboParam(String opis, Boolean tak, IParamManager mgr, String tooltipText) {
        this.init(opis, tak, mgr, tooltipText);
    }

    private void init(String opis, Boolean tak, IParamManager mgr, String tooltipText) {
        this.locCombo = new JComboBox(tab);
        // An empty tooltip text leaves the combo without a tooltip.
        if (tooltipText.length() > 0) {
            this.locCombo.setToolTipText(tooltipText);
        }
        this.locTooltipText = tooltipText;
        this.locOpis = opis;
        this.mgr = mgr;
        setDefault();
        this.locTak = tak;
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
        setcombo(locTak);
    }

    private void setcombo(boolean tak) {
        if (tak) {
            locCombo.setSelectedIndex(0);
        } else {
            locCombo.setSelectedIndex(1);
        }
    }

    @Override
    public void readFromManager() {
        // The manager's value is cast to Boolean and selects Tak when true, Nie when false.
        setcombo((Boolean) mgr.readParam());
    }

    @Override
    public void writeToManager() throws Exception {
        if (locCombo.getSelectedIndex() == 0) {
            mgr.writeParam(new Boolean(true));
        } else {
            mgr.writeParam(new Boolean(false));
        }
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

    /**
     * Callback that receives the combo's selection as a boolean.
     */
    public interface BooleanComboListener {

        public void selectedValueChanged(boolean value);
    }

    private BooleanComboListener locListener = null;

    private class TLocItemListener implements ItemListener {

        /**
         * Maps index 0 to true and index 1 to false. With no listener, or any other index such as
         * -1 when nothing is selected, no call is made.
         */
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (locListener != null) {
                int n = locCombo.getSelectedIndex();
                if (n == 0) {
                    locListener.selectedValueChanged(true);
                } else if (n == 1) {
                    locListener.selectedValueChanged(false);
                }
            }
        }
    }
}
