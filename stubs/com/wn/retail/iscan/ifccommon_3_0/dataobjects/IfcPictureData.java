// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPictureData
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcPictureData {

    private String access;

    private String classId;

    private byte[] data;

    private int pictureSize;

    public String getAccess() {
        return access;
    }

    public String getClassId() {
        return classId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getPictureSize() {
        return pictureSize;
    }
}
