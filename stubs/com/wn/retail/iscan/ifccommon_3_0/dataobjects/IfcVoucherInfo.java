// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcVoucherInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcVoucherInfo {

    private IfcCurrencyAmount currencyAmount;

    private String entryMethod;

    private String internalType;

    private String scanDataType;

    private String storeId;

    private String voucherNumber;

    private String voucherType;

    public IfcCurrencyAmount getCurrencyAmount() {
        return currencyAmount;
    }

    public void setCurrencyAmount(IfcCurrencyAmount currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public String getEntryMethod() {
        return entryMethod;
    }

    public String getInternalType() {
        return internalType;
    }

    public String getScanDataType() {
        return scanDataType;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getVoucherNumber() {
        return voucherNumber;
    }

    public String getVoucherType() {
        return voucherType;
    }
}
