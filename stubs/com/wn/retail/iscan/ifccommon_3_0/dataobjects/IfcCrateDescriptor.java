// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCrateDescriptor
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcCrateDescriptor {

    private List<IfcPictureData> availablePictures;

    private String classId;

    private String codeType;

    private String crateDescription;

    private String itemCode;

    private String scanDataType;

    public List<IfcPictureData> getAvailablePictures() {
        return availablePictures;
    }

    public void setAvailablePictures(List<IfcPictureData> availablePictures) {
        this.availablePictures = availablePictures;
    }

    public String getClassId() {
        return classId;
    }

    public String getCodeType() {
        return codeType;
    }

    public String getCrateDescription() {
        return crateDescription;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getScanDataType() {
        return scanDataType;
    }
}
