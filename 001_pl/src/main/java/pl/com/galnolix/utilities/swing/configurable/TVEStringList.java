package pl.com.galnolix.utilities.swing.configurable;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.utilities.swing.fields.TOpenComboBox;

/**
 * Element wizualny zawierajacy listę
 */
class TVEStringList extends TOpenComboBox implements IVisualSingleParamDef {

    private static final long serialVersionUID = 1L;

    /** Przechowywanie*/
    private ISingleParamDef param;

    /**
     * Konstruktor listy tekstowej z możliwością wpisania własnej wartości
     * @param param
     */
    TVEStringList(ISingleParamDef param) {
        // The combo box is editable, so values not on the list are kept.
        super(param.getValuesList());
        this.param = param.duplicate();
        // Shows the stored value even if it is not one of the list entries.
        setSelectedOrTypedItem(param.getValue());
    }

    /**
     * Dostarczanie wartości
     * @return
     */
    public ISingleParamDef getEditParam() {
        param.setValue(this.getSelectedOrTypedItem());
        return param;
    }

    /** Czy zmienił*/
    public boolean isChange() {
        // Compares the selected or typed text against the value when the field was built.
        return param.getValue().compareTo(this.getSelectedOrTypedItem()) != 0;
    }

}
