// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcErrorDetails
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcErrorDetails {

    private IfcMessage attendantInfo;

    private String classId;

    private IfcMessage customerInfo;

    public IfcMessage getAttendantInfo() {
        return attendantInfo;
    }

    public void setAttendantInfo(IfcMessage attendantInfo) {
        this.attendantInfo = attendantInfo;
    }

    public String getClassId() {
        return classId;
    }

    public IfcMessage getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(IfcMessage customerInfo) {
        this.customerInfo = customerInfo;
    }
}
