// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcRFIDData
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcRFIDData {

    private String classId;

    private byte[] id;

    private byte[] userData;

    public String getClassId() {
        return classId;
    }

    public byte[] getId() {
        return id;
    }

    public void setId(byte[] id) {
        this.id = id;
    }

    public byte[] getUserData() {
        return userData;
    }
}
