// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMessage
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcMessage {

    private String classId;

    private String translatableTextKey;

    private List<String> translatableTextParams;

    private String untranslatableText;

    public String getClassId() {
        return classId;
    }

    public String getTranslatableTextKey() {
        return translatableTextKey;
    }

    public void setTranslatableTextKey(String translatableTextKey) {
        this.translatableTextKey = translatableTextKey;
    }

    public List<String> getTranslatableTextParams() {
        return translatableTextParams;
    }

    public void setTranslatableTextParams(List<String> translatableTextParams) {
        this.translatableTextParams = translatableTextParams;
    }

    public String getUntranslatableText() {
        return untranslatableText;
    }

    public void setUntranslatableText(String untranslatableText) {
        this.untranslatableText = untranslatableText;
    }
}
