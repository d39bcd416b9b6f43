// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcRefundInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcRefundInfo {

    private IfcCurrencyAmount currencyAmount;

    private String entryMethod;

    private String refundNumber;

    private String scanDataType;

    public IfcCurrencyAmount getCurrencyAmount() {
        return currencyAmount;
    }

    public void setCurrencyAmount(IfcCurrencyAmount currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public String getEntryMethod() {
        return entryMethod;
    }

    public String getRefundNumber() {
        return refundNumber;
    }

    public String getScanDataType() {
        return scanDataType;
    }
}
