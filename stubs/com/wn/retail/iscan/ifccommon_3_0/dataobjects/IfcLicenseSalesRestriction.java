// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcLicenseSalesRestriction
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcLicenseSalesRestriction {

    private String classId;

    private String salesRestrictionType;

    public String getClassId() {
        return classId;
    }

    public String getSalesRestrictionType() {
        return salesRestrictionType;
    }
}
