// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcConfirmationDescriptor
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcConfirmationDescriptor {

    private boolean cancelAllowed;

    private String classId;

    private List<IfcConfirmationOption> confirmationOptions;

    private String defaultConfirmationOption;

    private String layoutId;

    private IfcMessage message;

    private List<IfcTranslation> messageX;

    private String statisticsRef;

    public void setCancelAllowed(boolean cancelAllowed) {
        this.cancelAllowed = cancelAllowed;
    }

    public String getClassId() {
        return classId;
    }

    public List<IfcConfirmationOption> getConfirmationOptions() {
        return confirmationOptions;
    }

    public void setConfirmationOptions(List<IfcConfirmationOption> confirmationOptions) {
        this.confirmationOptions = confirmationOptions;
    }

    public String getDefaultConfirmationOption() {
        return defaultConfirmationOption;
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

    public String getStatisticsRef() {
        return statisticsRef;
    }
}
