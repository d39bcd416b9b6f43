// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMultipleSelectionDescriptor
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcMultipleSelectionDescriptor {

    private String classId;

    private List<String> defaultMultipleSelectionOptions;

    private String layoutId;

    private IfcMessage message;

    private List<IfcTranslation> messageX;

    private List<IfcConfirmationOption> multipleSelectionOptions;

    private String statisticsRef;

    public String getClassId() {
        return classId;
    }

    public List<String> getDefaultMultipleSelectionOptions() {
        return defaultMultipleSelectionOptions;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public IfcMessage getMessage() {
        return message;
    }

    public void setMessage(IfcMessage message) {
        this.message = message;
    }

    public List<IfcTranslation> getMessageX() {
        return messageX;
    }

    public List<IfcConfirmationOption> getMultipleSelectionOptions() {
        return multipleSelectionOptions;
    }

    public String getStatisticsRef() {
        return statisticsRef;
    }
}
