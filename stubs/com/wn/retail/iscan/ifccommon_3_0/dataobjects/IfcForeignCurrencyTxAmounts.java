// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcForeignCurrencyTxAmounts
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcForeignCurrencyTxAmounts {

    private String classId;

    private String currencyCode;

    private long extraTotal;

    private long remainingAmount;

    private long totalWithTax;

    private long totalWithoutTax;

    public String getClassId() {
        return classId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public long getExtraTotal() {
        return extraTotal;
    }

    public void setExtraTotal(long extraTotal) {
        this.extraTotal = extraTotal;
    }

    public long getRemainingAmount() {
        return remainingAmount;
    }

    public void setRemainingAmount(long remainingAmount) {
        this.remainingAmount = remainingAmount;
    }

    public long getTotalWithTax() {
        return totalWithTax;
    }

    public void setTotalWithTax(long totalWithTax) {
        this.totalWithTax = totalWithTax;
    }

    public long getTotalWithoutTax() {
        return totalWithoutTax;
    }

    public void setTotalWithoutTax(long totalWithoutTax) {
        this.totalWithoutTax = totalWithoutTax;
    }
}
