package pl.com.galnolix.config.editors;

/**
 * Describes one named parameter with a current value and, optionally, parallel arrays of allowed
 * values and their display names.
 */
public interface IParamInfo {   
    /**
     * 
     * @return description
     */
    public String getDescription();
    
    /**
     * 
     * @return name of this parameter
     */
    public String getName();
    /**
     * 
     * @return value of this parameter
     */
    public String getValue();
    
    
    /**
     * 
     * @return possible values of this parameter
     */
    public String[] getValues();

    /**
     *
     * @param val set value for this parameter
     */
    public void setValue(String val);
    
    /**
     * 
     * @return text description of possible values of this parameter
     */
    public String[] getValuesNames();
    
    /**
     * 
     * @return true if parameter value is an Integer number
     */
    public boolean isInteger();
}
