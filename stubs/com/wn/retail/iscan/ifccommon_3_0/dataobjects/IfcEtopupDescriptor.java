// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcEtopupDescriptor
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcEtopupDescriptor {

    private List<IfcPictureData> availablePictures;

    private String classId;

    private String etopupId;

    private long price;

    private String productDescription;

    public List<IfcPictureData> getAvailablePictures() {
        return availablePictures;
    }

    public void setAvailablePictures(List<IfcPictureData> availablePictures) {
        this.availablePictures = availablePictures;
    }

    public String getClassId() {
        return classId;
    }

    public String getEtopupId() {
        return etopupId;
    }

    public long getPrice() {
        return price;
    }

    public String getProductDescription() {
        return productDescription;
    }
}
