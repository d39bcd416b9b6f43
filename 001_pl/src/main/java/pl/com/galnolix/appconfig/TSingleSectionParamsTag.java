package pl.com.galnolix.appconfig;

/**
 *
 * Klasa dostępu do parametrów konfiguracyjnych jednej sekcji
 * z możliwością skorzystania z tagu dla nazw parametrów
 *
 */
class TSingleSectionParamsTag implements ISIngleSectionConfigParams {
    
    /**
     * Every call is delegated to this controller with the fixed section name; the class keeps no
     * values of its own.
     */
    private IConfigParamController locParamCtrl = null;
    
    private String locSectionName = "";
    
    /**
     * Tag, który zostanie dodany do nazwy każdego parametru
     */
    private String locTag = "";
    
    /**
     * The tag is prepended to each parameter name, so with tag "Kasa1_" a read of "Port" looks up
     * "Kasa1_Port" in the section.
     */
    public TSingleSectionParamsTag(IConfigParamController aParamCtrl, String aSectionName, String aTag) {
        
        locParamCtrl = aParamCtrl;
        locSectionName = aSectionName;
        locTag = aTag;
        
    }
    
    /**
     * Odczyt wartości parametru do zmiennej typu boolean
     *
     * @param aParamName nazwa parametru
     * @return wartość parametru
     * @throws EAppConfigException
     */
    public boolean readParamAsBoolean(String aParamName) throws EAppConfigException {
        // The tag goes in front of the name with no separator, so any separator has to be part of
        // the tag itself.
        return locParamCtrl.readParamAsBoolean(locSectionName, locTag + aParamName);
    }
    
    /**
     * Odczyt wartości parametru do zmiennej typu boolean
     *
     * @param aParamName nazwa parametru
     * @param aDefaultValue wartość domyślna
     * @return wartość parametru
     */
    public boolean readParamAsBooleanWithDefault(String aParamName, boolean aDefaultValue) {
        // The default is passed to the controller unchanged, and only the tagged name is ever
        // looked up.
        return locParamCtrl.readParamAsBooleanWithDefault(locSectionName, locTag + aParamName, aDefaultValue);
    }
    
    /**
     * Odczyt parametru do tablicy elementów typu byte
     *
     * @param aParamName nazwa czytanego parametru
     * @return treść parametru
     * @throws EAppConfigException
     */
    public byte[] readParamAsByteTab(String aParamName) throws EAppConfigException {
        // Reads and writes build the tagged name the same way, so a value written through this
        // object is read back under the same key.
        return locParamCtrl.readParamAsByteTab(locSectionName, locTag + aParamName);
    }
    
    /**
     * Odczyt parametru do tablicy elementów typu byte
     *
     * @param aParamName nazwa czytanego parametru
     * @param aDefaultValue wartość domyślna
     * @return treść parametru
     */
    public byte[] readParamAsByteTabWithDefault(String aParamName, byte[] aDefaultValue) {
        return locParamCtrl.readParamAsByteTabWithDefault(locSectionName, locTag + aParamName, aDefaultValue);
    }
    
    /**
     * Odczyt wartości parametru do wartości liczbowej
     *
     * @param aParamName nazwa parametru
     * @return wartość parametru
     * @throws EAppConfigException
     */
    public int readParamAsInt(String aParamName) throws EAppConfigException {
        return locParamCtrl.readParamAsInt(locSectionName, locTag + aParamName);
    }
    
    /**
     * Odczyt wartości parametru do wartości liczbowej
     *
     * @param aParamName nazwa parametru
     * @param aDefaultValue wartość domyślna
     * @return wartość parametru
     */
    public int readParamAsIntWithDefault(String aParamName, int aDefaultValue) {
        return locParamCtrl.readParamAsIntWithDefault(locSectionName, locTag + aParamName, aDefaultValue);
    }
    
    /**
     * Odczyt wartości parametru do zmiennej
     *
     * @param aParamName nazwa parametru
     * @return wartość parametru
     * @throws EAppConfigException
     */
    public String readParamAsString(String aParamName) throws EAppConfigException {
        return locParamCtrl.readParamAsString(locSectionName, locTag + aParamName);
    }
    
    /**
     * Odczyt wartości parametru do zmiennej
     *
     * @param aParamName nazwa parametru
     * @param aDefaultValue wartość domyślna
     * @return wartość parametru
     */
    public String readParamAsStringWithDefault(String aParamName, String aDefaultValue) {
        // Lookup uses only the tagged name, so a value stored without the tag is not found here
        // and the default is returned.
        return locParamCtrl.readParamAsStringWithDefault(locSectionName, locTag + aParamName, aDefaultValue);
    }
    
    /**
     * Odczyt wartości parametru do zmiennej
     *
     * @param aParamName nazwa parametru
     * @return wartość parametru
     * @throws EAppConfigException
     */
    public String[] readParamAsStrings(String aParamName) throws EAppConfigException {
        return locParamCtrl.readParamAsStrings(locSectionName, locTag + aParamName);
    }
    
    /**
     * Odczyt wartości parametru do zmiennej
     *
     * @param aParamName nazwa parametru
     * @param aDefaultValue wartość domyślna
     * @return wartość parametru
     */
    public String[] readParamAsStringsWithDefault(String aParamName, String[] aDefaultValue) {
        return locParamCtrl.readParamAsStringsWithDefault(locSectionName, locTag + aParamName, aDefaultValue);
    }
    
    /**
     * Zapisuje parametr typu boolean
     *
     * @param aParamName nazwa zapisywanego parametru
     * @param aValue wartość zapisywanego parametru
     * @throws EAppConfigException
     */
    public void writeParamAsBoolean(String aParamName, boolean aValue) throws EAppConfigException {
        locParamCtrl.writeParamAsBoolean(locSectionName, locTag + aParamName, aValue);
    }
    
    /**
     * Zapisuje parametr typu byte[]
     *
     * @param aParamName nazwa zapisywanego parametru
     * @param aValue wartość zapisywanego parametru
     * @throws EAppConfigException
     */
    public void writeParamAsByteTab(String aParamName, byte[] aValue) throws EAppConfigException {
        locParamCtrl.writeParamAsByteTab(locSectionName, locTag + aParamName, aValue);
    }
    
    /**
     * Zapisuje parametr typu int
     *
     * @param aParamName nazwa zapisywanego parametru
     * @param aValue wartość zapisywanego parametru
     * @throws EAppConfigException
     */
    public void writeParamAsInt(String aParamName, int aValue) throws EAppConfigException {
        locParamCtrl.writeParamAsInt(locSectionName, locTag + aParamName, aValue);
    }
    
    /**
     * Zapisuje parametr typu String
     *
     * @param aParamName nazwa zapisywanego parametru
     * @param aValue wartość zapisywanego parametru
     * @throws EAppConfigException
     */
    public void writeParamAsString(String aParamName, String aValue) throws EAppConfigException {
        locParamCtrl.writeParamAsString(locSectionName, locTag + aParamName, aValue);
    }
    
    /**
     * Zapisuje tablicę parametrów typu String
     *
     * @param aParamName nazwa zapisywanego parametru
     * @param aValue wartość zapisywanego parametru
     * @throws EAppConfigException
     */
    public void writeParamAsStrings(String aParamName, String[] aValue) throws EAppConfigException {
        locParamCtrl.writeParamAsStrings(locSectionName, locTag + aParamName, aValue);
    }
    
    /**
     * Usuwa z obiektu parametr i jego wartość
     *
     * @param aParamName nazwa parametru
     * @throws EAppConfigException
     */
    public void removeParam(String aParamName) throws EAppConfigException {
        // Removal also applies the tag, so only the tagged entry is removed and an untagged
        // parameter of the same base name stays.
        locParamCtrl.removeParam(locSectionName, locTag + aParamName);
    }
}
