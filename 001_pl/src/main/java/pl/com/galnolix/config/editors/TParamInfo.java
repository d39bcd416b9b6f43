/*
 * Plain holder for a parameter's description, name, current value, and the parallel arrays of
 * allowed values and their display names. Only the value can be changed after construction, and it
 * starts as an empty string.
 */
package pl.com.galnolix.config.editors;

public class TParamInfo implements IParamInfo {

    private String description = "";
    private String name = "";
    private String value = "";
    private String[] values = null;
    private String[] valuesNames = null;

    public TParamInfo(String description, String name, String[] values, String[] valuesNames) {
        this.description = description;
        this.name = name;
        this.values = values;
        this.valuesNames = valuesNames;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String[] getValues() {
        return values;
    }

    @Override
    public String[] getValuesNames() {
        return valuesNames;
    }

    public void setValue(String val) {
        value = val;
    }

    public boolean isInteger() {
        // Always false here, so callers should treat the value as text.
        return false;
    }
}
