// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcProperty
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcProperty {

    private String classId;

    private String property;

    private String value;

    public String getClassId() {
        return classId;
    }

    public String getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }
}
