// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcConfirmationOption
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcConfirmationOption {

    private String classId;

    private IfcPictureData decorator;

    private IfcMessage label;

    private List<IfcTranslation> labelX;

    private String option;

    public String getClassId() {
        return classId;
    }

    public IfcPictureData getDecorator() {
        return decorator;
    }

    public IfcMessage getLabel() {
        return label;
    }

    public void setLabel(IfcMessage label) {
        this.label = label;
    }

    public List<IfcTranslation> getLabelX() {
        return labelX;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
