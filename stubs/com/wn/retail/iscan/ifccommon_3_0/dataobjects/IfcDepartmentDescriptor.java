// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcDepartmentDescriptor
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcDepartmentDescriptor {

    private String classId;

    private String departmentDescription;

    private String departmentId;

    private boolean departmentInput;

    private String parentDepartmentId;

    public String getClassId() {
        return classId;
    }

    public String getDepartmentDescription() {
        return departmentDescription;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public boolean getDepartmentInput() {
        return departmentInput;
    }

    public String getParentDepartmentId() {
        return parentDepartmentId;
    }
}
