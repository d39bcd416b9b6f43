// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTotalOverride
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcTotalOverride {

    private String classId;

    private long extraTotal;

    private long remainingAmount;

    private String tenderType;

    private long totalWithTax;

    public String getClassId() {
        return classId;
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

    public String getTenderType() {
        return tenderType;
    }

    public void setTenderType(String tenderType) {
        this.tenderType = tenderType;
    }

    public long getTotalWithTax() {
        return totalWithTax;
    }

    public void setTotalWithTax(long totalWithTax) {
        this.totalWithTax = totalWithTax;
    }
}
