// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTenderDescriptor
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcTenderDescriptor {

    private String classId;

    private long maxAmount;

    private long minAmount;

    private boolean overpayAllowed;

    private String tenderType;

    private boolean underpayAllowed;

    public String getClassId() {
        return classId;
    }

    public long getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(long maxAmount) {
        this.maxAmount = maxAmount;
    }

    public long getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    public void setOverpayAllowed(boolean overpayAllowed) {
        this.overpayAllowed = overpayAllowed;
    }

    public String getTenderType() {
        return tenderType;
    }

    public void setTenderType(String tenderType) {
        this.tenderType = tenderType;
    }

    public void setUnderpayAllowed(boolean underpayAllowed) {
        this.underpayAllowed = underpayAllowed;
    }
}
