/*
 * Keeps an operator's name, first and family names and two database ids in final fields set once
 * by the constructor and read back by plain getters.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;

/**
 * Opisuje osobę operatora kasy.
 */
class TFPOperator implements IFPOperator{

    private final String  locName;
    private final String  locFirstName;
    private final String  locFamilyName;
    private final String locDbId;
    private final String locDbExternalId;
    
    
    /**
     * aLocalDbId feeds getDbLocalId and aExternalDbId feeds getDbExternalId; the two ids follow
     * the three names in the argument list.
     */
    TFPOperator(String aName, String aFirstName, String aFamilyName, 
	    String aLocalDbId, String aExternalDbId) {
	locName = aName;
	locFirstName = aFirstName;
	locFamilyName = aFamilyName;
	locDbId = aLocalDbId;
	locDbExternalId = aExternalDbId;
    }
    

    @Override
    public String getFamilyName() {
	return locFamilyName;
    }

    @Override
    public String getFirstName() {
	return locFirstName;
    }

    @Override
    public String getName() {
	return locName;
    }

    @Override
    public String getDbExternalId() {
	return locDbExternalId;
    }

    @Override
    public String getDbLocalId() {
	return locDbId;
    }

}
