/*
 * Spinner input for an integer parameter: it starts at the parsed value within the parameter's min
 * and max, steps by 1, and writes the spinner value back as text into a private copy of the
 * parameter.
 */
package pl.com.galnolix.utilities.swing.configurable;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import pl.com.galnolix.configurable.ISingleParamDef;

/**
 * Element wizualny dla Integer
 */
class TVEInteger extends JSpinner implements IVisualSingleParamDef {

    private static final long serialVersionUID = 1L;

    private ISingleParamDef param;

    TVEInteger(ISingleParamDef param) {
        // SpinnerNumberModel throws IllegalArgumentException if the start value, including the 0
        // fallback, lies outside min..max.
        super(new SpinnerNumberModel(getNumber(param.getValue()), param.getMinValue(), param.getMaxValue(), 1));
        this.param = param.duplicate();
    }

    /**
     * Dostaje wartość liczbową, przy błędnym formacie zwraca 0
     * @param strNumber
     * @return
     */
    private static int getNumber(String strNumber) {
        try {
            return Integer.parseInt(strNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public ISingleParamDef getEditParam() {
        param.setValue(String.valueOf(getModel().getValue()));
        return param;
    }

    public boolean isChange() {
        // Compares text, so the copy counts as unchanged once getEditParam has stored the spinner
        // value in it.
        return param.getValue().compareTo(String.valueOf(getModel().getValue())) != 0;
    }

}
