package pl.com.galnolix.utilities.swing.configurable;

import javax.swing.JComboBox;

import pl.com.galnolix.configurable.ISingleParamDef;

/**
 * Element wizualny zawierajacy listę
 */
class TVEIndexedList extends JComboBox implements IVisualSingleParamDef {

    private static final long serialVersionUID = 1L;
    /** Przechowywanie*/
    private ISingleParamDef param;
    /** Czy wartość zapisywana jest jako indeks pozycji na liście*/
    boolean setIndex = true;

    /**
     * Konstruktor listy indeksowanej
     * @param param
     * @param setIndex - czy zapisywać indeks wybranej pozycji (liczony od 0) zamiast jej tekstu
     */
    TVEIndexedList(ISingleParamDef param, boolean setIndex) {
        super(param.getValuesList());
        this.setIndex = setIndex;
        // Works on a copy, so the caller's parameter is only changed by the value written later.
        this.param = param.duplicate();
        // Selects by item text, so a value that is not on the list leaves the selection unchanged.
        setSelectedItem(param.getValue());
    }

    /**
     * Dostarczanie wartości
     * @return
     */
    public ISingleParamDef getEditParam() {
        if (setIndex) {
            param.setValueIndex(getSelectedIndex());
        } else {
            // Throws NullPointerException when nothing is selected.
            param.setValue(getSelectedItem().toString());
        }
        return param;
    }

    /** Czy zmienił*/
    public boolean isChange() {
        // Compares indexes even when the value is stored as text.
        return param.getValueIndex() != getSelectedIndex();
    }

}
