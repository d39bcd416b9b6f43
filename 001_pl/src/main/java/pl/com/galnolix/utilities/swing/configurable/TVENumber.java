/*
 * Spinner input for a number parameter whose stored text is an integer: the spinner shows that
 * value with its decimal point moved by getDecimalPoint places. getEditParam moves it back by the
 * same number of places in the other direction and stores the integer text in a private copy of
 * the parameter.
 */
package pl.com.galnolix.utilities.swing.configurable;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDefNumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Element wizualny dla liczb double, uzywamy klasy abstrakcyjnej wartosci liczbowych
 */
class TVENumber extends JSpinner implements IVisualSingleParamDef {

    private static final long serialVersionUID = 1L;

    private ISingleParamDefNumber param;

    TVENumber(ISingleParamDefNumber param) {
        super(new SpinnerNumberModel(
                getNumber(param.getValue(), param),
                getNumber(param.getMinValue(), param),
                getNumber(param.getMaxValue(), param),
                getNumber(1, param)));
        this.param = (ISingleParamDefNumber) param.duplicate();
    }

    /**
     * Dostaje wartość liczbową przesuniętą o pozycję przecinka - do konwersji na double dla pola edycyjnego
     * @param strNumber
     * @return
     */
    private static Double getNumber(String strNumber, ISingleParamDefNumber param) {
        try {
            return TNumbersFactory.createNumber(strNumber).moveDecimalPoint(param.getDecimalPoint()).asDouble();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A value that fails to parse starts the spinner at 0.
            return new Double(0);
        }
    }

    private static Double getNumber(int number, ISingleParamDefNumber param) {
        return TNumbersFactory.createNumber(number).moveDecimalPoint(param.getDecimalPoint()).asDouble();
    }

    public ISingleParamDef getEditParam() {
        //- tu zmieniamy wartość z powrotem na asInt
        param.setValue(""+TNumbersFactory.createNumber(getModel().getValue().toString()).moveDecimalPoint(param.getDecimalPoint()*-1).asInt());
        return param;
    }

    public boolean isChange() {
        // Uses the same conversion as getEditParam, so this reports whether a write-back would
        // change the stored text.
        return param.getValue().compareTo(""+TNumbersFactory.createNumber(getModel().getValue().toString()).moveDecimalPoint(param.getDecimalPoint()*-1).asInt()) != 0;
    }

}
