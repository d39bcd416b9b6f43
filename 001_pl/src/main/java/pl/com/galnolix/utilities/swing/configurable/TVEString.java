/*
 * Text field input for a string parameter; it keeps a private copy of the parameter, and
 * getEditParam stores the field text into that copy and returns it.
 */
package pl.com.galnolix.utilities.swing.configurable;

import javax.swing.JTextField;

import pl.com.galnolix.configurable.ISingleParamDef;

/**
 * Element wizualny zawierajacy string
 */
class TVEString extends JTextField implements IVisualSingleParamDef {

    private static final long serialVersionUID = 1L;
    /** Przechowywanie*/
    private ISingleParamDef param;

    /**
     * Konstruktor pola tekstowego
     * @param param
     */
    TVEString(ISingleParamDef param) {
        super(param.getValue());
        this.param = param.duplicate();
    }

    /**
     * Dostarczanie wartości
     * @return
     */
    public ISingleParamDef getEditParam() {
        param.setValue(getText());
        return param;
    }

    /** Czy zmienił*/
    public boolean isChange() {
        // After getEditParam the copy holds the field text, so this then reports no change.
        return param.getValue().compareTo(getText()) !=0;
    }

}
