// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcDepartmentInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcDepartmentInfo {

    private String departmentId;

    private String entryMethod;

    private long price;

    private Integer quantity;

    public String getDepartmentId() {
        return departmentId;
    }

    public String getEntryMethod() {
        return entryMethod;
    }

    public long getPrice() {
        return price;
    }

    public Integer getQuantity() {
        return quantity;
    }
}
