/*
 * Edits a text configuration parameter in a single-line text field. readFromManager and
 * writeToManager copy the field's text from and to the IParamManager as a String.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;

import javax.swing.JTextField;

/**
 * Edycja parametrow String
 */
public class TEditParam implements IParam {

    private IParamManager mgr;
    private JTextField locEdit = null;
    private String locOpis;
    private String locNazwa;

    /**
     * tekst is both the field's initial text and the default that setDefault restores. For
     * example, a parameter built with "abc" resets to "abc".
     */
    public TEditParam(String opis, String tekst, IParamManager mgr) {
        this.locNazwa = tekst;
        this.locEdit = new JTextField(tekst);
        this.locOpis = opis;
        this.mgr = mgr;
        setDefault();
    }

    @Override
    public String getCaption() {
        return locOpis;
    }

    @Override
    public Component getEditor() {
        return this.locEdit;
    }

    @Override
    public String getValueDescription() {
        return this.locEdit.getText();
    }

    @Override
    public void setDefault() {
        setEdit(this.locNazwa);
    }

    private void setEdit(String tekst) {
        this.locEdit.setText(tekst);
    }

    @Override
    public void readFromManager() {
        setEdit((String) mgr.readParam());
    }

    @Override
    public void writeToManager() throws Exception {
        String wartosc = this.locEdit.getText();
        mgr.writeParam(wartosc);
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
