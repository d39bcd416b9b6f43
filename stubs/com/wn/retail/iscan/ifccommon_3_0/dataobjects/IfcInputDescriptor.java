// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcInputDescriptor
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcInputDescriptor {

    private boolean cancelAllowed;

    private String classId;

    private String defaultResponse;

    private int fractionDigits;

    private boolean keyedInInput;

    private String layoutId;

    private long lowerBound;

    private int maxLength;

    private IfcMessage message;

    private List<IfcTranslation> messageX;

    private int minLength;

    private String mode;

    private String statisticsRef;

    private long upperBound;

    private String validator;

    public void setCancelAllowed(boolean cancelAllowed) {
        this.cancelAllowed = cancelAllowed;
    }

    public String getClassId() {
        return classId;
    }

    public String getDefaultResponse() {
        return defaultResponse;
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    public void setFractionDigits(int fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    public void setKeyedInInput(boolean keyedInInput) {
        this.keyedInInput = keyedInInput;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public long getLowerBound() {
        return lowerBound;
    }

    public int getMaxLength() {
        return maxLength;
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

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getStatisticsRef() {
        return statisticsRef;
    }

    public long getUpperBound() {
        return upperBound;
    }

    public String getValidator() {
        return validator;
    }
}
