/*
 * Adapts an operator to the fiscal printer's operator interface by copying its name fields,
 * identifier text and external identifier once, at construction. Later changes to the operator are
 * not reflected, since the getters only return these stored values.
 */
package pl.com.galnolix.retail.operators;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter;

public class TOperatorFPAdapter implements IFiscalPrinter.IFPOperator {

    private final String locName;
    private final String locFirstName;
    private final String locFamilyName;
    private final String locId;
    private final String locExternalId;

    public TOperatorFPAdapter(IOperator operator) {
        this.locName = operator.getName();
        this.locFirstName = operator.getFirstName();
        this.locFamilyName = operator.getFamilyName();
        // The local identifier is passed on as the string form of the operator's identifier.
        this.locId = operator.getId().toString();
        this.locExternalId = operator.getExternalId();
    }

    @Override
    public String getName() {
        return locName;
    }

    @Override
    public String getFirstName() {
        return locFirstName;
    }

    @Override
    public String getFamilyName() {
        return locFamilyName;
    }

    @Override
    public String getDbExternalId() {
       return locExternalId;
    }

    @Override
    public String getDbLocalId() {
        return locId;
    }

}
