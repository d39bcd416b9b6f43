/*
 * Shows one labelled input per parameter of a TConfigEditor in a two-column SpringLayout grid and
 * writes the edited values back. create() asks the editor for its parameters, picks an input
 * component by parameter type, and keeps each input in list as well as adding it to the panel.
 * writeConfig() later collects the inputs' edited copies in that same order and passes them to
 * editor.writeConfig. readConfig() rebuilds every input from the editor's current parameters.
 */
package pl.com.galnolix.utilities.swing.configurable;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * WIzualna edycja obiektu IConfrigurable
 */
public class TVEConfigurableObject extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Edytor*/
    private TConfigEditor editor = null;
    /** Lista edycyjnych parametrów*/
    private ArrayList<IVisualSingleParamDef> list = new ArrayList<IVisualSingleParamDef>();

    /**
     * Konstruktor
     * @param editor
     */
    TVEConfigurableObject(TConfigEditor editor) {
        // SpringLayout is needed because create() arranges the children with
        // TSpringUtilities.makeCompactGrid.
        super(new SpringLayout());
        this.editor = editor;
        setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.black, 1, true),
                editor.getName()));
        create();
    }

    /**
     * Ponowny odczyty konstrukcji edytora
     */
    public void readConfig() {
        create();
    }

    /**
     * Zapis obiektu
     * @throws java.lang.Exception
     */
    public void writeConfig() throws Exception {
        // Filled in list order, which is the order create() met the parameters, so the editor gets
        // the edits positioned as in getParams().
        ISingleParamDef[] edit = new ISingleParamDef[list.size()];
        int i = 0;
        for (IVisualSingleParamDef d:list)
            edit[i++] = d.getEditParam();
        editor.writeConfig(edit);
    }

    /**
     * Tworzy pola edycyjne dla parametrów edytora
     */
    private void create() {
        //Inicjalizujemy
        removeAll();
        // Clearing list together with removeAll keeps a rebuild from leaving stale inputs that
        // writeConfig would still send.
        list.clear();
        int i = 0;//Licznik
        for (ISingleParamDef p:editor.getParams()) {
            add(new JLabel(p.getDescription()));
            switch (p.getType()) {
                case vt_IndexedList: {
                    TVEIndexedList ivel = new TVEIndexedList(p, false);
                    add(ivel);
                    list.add(ivel);
                    break;
                }
                case vt_StringList : {
                    TVEStringList sl = new TVEStringList(p);
                    add(sl);
                    list.add(sl);
                    break;
                }
                case vt_Integer  : {
                    TVEInteger ti = new TVEInteger(p);
                    add(ti);
                    list.add(ti);
                    break;
                }
                case vt_String : {
                    TVEString ts = new TVEString(p);
                    add(ts);
                    list.add(ts);
                    break;
                }
                default :
                    // Any other parameter type aborts the build here, after the label for that
                    // parameter was already added.
                    throw new IllegalArgumentException("Nieobsługiwany typ parametru "+p.getType().name());
            }
            i++;
        }
        //Upakowujemy
        TSpringUtilities.makeCompactGrid(this, i, 2, 5, 5, 5, 5);//Siatka etykieta - pole
        repaint();
        revalidate();
    }

}
