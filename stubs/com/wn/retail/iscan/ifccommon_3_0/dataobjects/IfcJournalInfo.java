// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcJournalInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcJournalInfo {

    private String classId;

    private String entryId;

    private String entryType;

    private String entryVersionId;

    private String journalVersionId;

    private List<String> parameters;

    private String timestamp;

    public String getClassId() {
        return classId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getEntryType() {
        return entryType;
    }

    public String getEntryVersionId() {
        return entryVersionId;
    }

    public String getJournalVersionId() {
        return journalVersionId;
    }

    public List<String> getParameters() {
        return parameters;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
