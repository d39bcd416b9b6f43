// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTenderDenomination
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcTenderDenomination {

    private String classId;

    private IfcCurrencyAmount currencyDenomination;

    private Integer quantity;

    public String getClassId() {
        return classId;
    }

    public IfcCurrencyAmount getCurrencyDenomination() {
        return currencyDenomination;
    }

    public Integer getQuantity() {
        return quantity;
    }
}
