// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTextEntry
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcTextEntry {

    private String classId;

    private String layoutId;

    private List<String> marks;

    private IfcMessage message;

    private List<IfcTranslation> messageX;

    private int position;

    private int seqNr;

    public String getClassId() {
        return classId;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public List<String> getMarks() {
        return marks;
    }

    public void setMarks(List<String> marks) {
        this.marks = marks;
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

    public int getPosition() {
        return position;
    }

    public int getSeqNr() {
        return seqNr;
    }

    public void setSeqNr(int seqNr) {
        this.seqNr = seqNr;
    }
}
