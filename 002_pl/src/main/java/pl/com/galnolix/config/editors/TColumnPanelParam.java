/*
 * Edits a list of columns, and optionally a sort string, through a button that opens a
 * TVEColumnsEditor dialog. wybor holds the columns on offer, parsed once in the constructor.
 * wybrane holds the chosen columns, filled only by readFromManager. Columns are stored in the
 * managers as strings "name/size" or "name/size/title", which readFromManager parses and
 * writeToManager rebuilds. The sort string goes through mgrSort only when one is given, so
 * writeToManager and getValueDescription rely on readFromManager having run first.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JButton;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Edycja parametrow
 */
public class TColumnPanelParam implements IParam {

    private JButton locButton = null;
    private String locOpis;
    private ColumnList wybor;
    private ColumnList wybrane;
    private IParamManager mgr;
    private IParamManager mgrSort;
    private IUiToolkit locUiToolkit = null;
    /**
     * Mutable holder that the dialog receives, so a sort string set there can be read back by
     * writeToManager.
     */
    private SortBy sortBy = new SortBy("");
    private TVEColumnsEditor.IColumnsEditorBtnConfig locBtnCfg;
    private IEventJournal locLog = null;

    public TColumnPanelParam(final IUiToolkit locUiToolkit, String opis, String przycisk, final String tytul, String[] val, IParamManager mgr, IParamManager mgrSort, TVEColumnsEditor.IColumnsEditorBtnConfig btnCfg, IEventJournal log) {
        this.locUiToolkit = locUiToolkit;
        this.locBtnCfg = btnCfg;
        this.mgr = mgr;
        this.mgrSort = mgrSort;
        final String locTytul = tytul;
        // Without a sort manager the dialog gets a null sort holder.
        if (this.mgrSort == null) {
            this.sortBy = null;
        }
        this.wybor = new ColumnList();
        String[] tab;
        TVEColumnsEditor.Column kolumna;
        // Each entry is split on "/": "Nr/80/Numer" gives a column named Nr, size 80, title Numer,
        // while "Nr/80" gives one with no title. A size that is not a number makes parseInt throw
        // here, with nothing to catch it.
        for (int i = 0; i < val.length; i++) {
            tab = TTools.strSplit(val[i], "/");
            if (tab.length == 3) {
                kolumna = new TVEColumnsEditor.Column(tab[0], Integer.parseInt(tab[1]), tab[2]);
            } else {
                kolumna = new TVEColumnsEditor.Column(tab[0], Integer.parseInt(tab[1]));
            }

            this.wybor.addlColumn(kolumna);
        }

        this.locButton = new JButton(przycisk);
        this.locButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // A new dialog is built on every click around the current wybor, wybrane and
                // sortBy objects.
                TVEColumnsEditor panel = new TVEColumnsEditor(locUiToolkit, locTytul, wybor, wybrane, sortBy, locBtnCfg);
                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(panel, true);
            }
        });

        this.locOpis = opis;
        this.locLog = log;
        setDefault();
    }

    @Override
    public String getCaption() {
        return locOpis;
    }

    @Override
    public Component getEditor() {
        return this.locButton;
    }

    @Override
    public String getValueDescription() {
        String tekst = "";
        // Joins the chosen columns with "|", using the title and falling back to the name when the
        // title is null. For example, a column titled Numer and an untitled column Kwota give
        // "Numer|Kwota". The result is empty before readFromManager has run.
        if (this.wybrane != null && this.wybrane.lista != null) {
            for (int i = 0; i < this.wybrane.lista.size(); i++) {
                if (i != 0) {
                    tekst += "|";
                }
                String nazwa = this.wybrane.lista.get(i).getTitle();
                if (nazwa == null) {
                    nazwa = this.wybrane.lista.get(i).getName();
                }
                tekst += nazwa;
            }
        }
        return tekst;
    }

    @Override
    public boolean isEditing() {
        return true;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    /**
     * Parses the manager's string array into a fresh list and assigns wybrane only if every entry
     * parses, so a bad entry leaves the previous selection in place.
     */
    @Override
    public void readFromManager() {
        ColumnList odczyt = new ColumnList();

        String[] tablica = (String[]) mgr.readParam();

        String[] tab;
        TVEColumnsEditor.Column kolumna;

        try {
            for (int i = 0; i < tablica.length; i++) {
                tab = TTools.strSplit(tablica[i], "/");
                if (tab.length == 3) {
                    kolumna = new TVEColumnsEditor.Column(tab[0], Integer.parseInt(tab[1]), tab[2]);
                } else {
                    kolumna = new TVEColumnsEditor.Column(tab[0], Integer.parseInt(tab[1]));
                }
                odczyt.addlColumn(kolumna);
            }
            this.wybrane = odczyt;
            if (this.mgrSort != null) {
                sortBy.setString((String) this.mgrSort.readParam());
            }
        } catch (Exception e) {
            // On a parse failure all raw entries are logged, joined by commas ("a/1" and "b/x"
            // give "a/1,b/x"), and the exception is rethrown.
            if (this.locLog != null) {
                String value = "";
                for (String v : tablica) {
                    value = value + v + ",";
                }
                value = value.substring(0, value.length() - 1);
                this.locLog.logEvent(Level.SEVERE, "B\u0142ad odczytu konfiguracji. Parametr ma nieobslugiwana wartosc: " + value);
            }
            throw e;
        }
    }

    @Override
    public void setDefault() {
        // Clears the chosen columns only once readFromManager has created the list.
        if (this.wybrane != null) {
            this.wybrane.lista.clear();
        }
    }

    @Override
    public void wasChanged() {
        this.mgr.change();
        if (this.mgrSort != null) {
            this.mgrSort.change();
        }
    }

    @Override
    public void writeToManager() throws Exception {
        // Inverse of readFromManager: each chosen column becomes "name/size", with "/title" added
        // only when the title is not null.
        int i = this.wybrane.lista.size();
        String[] tab = new String[i]; // zamiana kolumn na Stringi "nazwa/rozmiar[/opis]"
        for (int j = 0; j < this.wybrane.lista.size(); j++) {
            String nazwa = this.wybrane.lista.get(j).getName();
            String rozmiar = Integer.toString(this.wybrane.lista.get(j).getRozmiar());
            tab[j] = nazwa + "/" + rozmiar;
            String Opis = this.wybrane.lista.get(j).getTitle();
            if (Opis != null) {
                tab[j] = tab[j] + "/" + Opis;
            }
        }

        this.mgr.writeParam(tab);
        if (this.mgrSort != null) {
            this.mgrSort.writeParam(sortBy.getString());
        }
    }

    private class ColumnList implements TVEColumnsEditor.IColumnList {

        ArrayList<TVEColumnsEditor.Column> lista = new ArrayList<>();

        public ColumnList() {
        }

        public void addlColumn(TVEColumnsEditor.Column kolumna) {
            this.lista.add(kolumna);
        }

        /**
         * Hands out the backing list itself, so edits made through the returned list show up
         * directly in this object.
         */
        @Override
        public ArrayList<TVEColumnsEditor.Column> getList() {
            return this.lista;
        }
    }

    private class SortBy implements TVEColumnsEditor.SortByColumn {

        private String sortBy;

        public SortBy(String sortBy) {
            this.sortBy = sortBy;
        }

        @Override
        public String getString() {
            return this.sortBy;
        }

        @Override
        public void setString(String sortBy) {
            this.sortBy = sortBy;
        }
    }
}
