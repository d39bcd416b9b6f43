// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcLineFragment
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcLineFragment {

    private String classId;

    private String contents;

    private String formatId;

    public String getClassId() {
        return classId;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatId() {
        return formatId;
    }
}
