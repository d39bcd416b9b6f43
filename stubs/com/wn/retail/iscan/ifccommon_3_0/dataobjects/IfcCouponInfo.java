// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCouponInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcCouponInfo {

    private int amountInPercent;

    private String couponNumber;

    private String couponType;

    private IfcCurrencyAmount currencyAmount;

    private String entryId;

    private String entryMethod;

    private String itemId;

    private String scanDataType;

    private String vendorId;

    public int getAmountInPercent() {
        return amountInPercent;
    }

    public String getCouponNumber() {
        return couponNumber;
    }

    public String getCouponType() {
        return couponType;
    }

    public IfcCurrencyAmount getCurrencyAmount() {
        return currencyAmount;
    }

    public void setCurrencyAmount(IfcCurrencyAmount currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getEntryMethod() {
        return entryMethod;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getScanDataType() {
        return scanDataType;
    }

    public String getVendorId() {
        return vendorId;
    }
}
