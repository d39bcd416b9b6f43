// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcParticularDiscountInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcParticularDiscountInfo {

    private String entryId;

    private List<String> parameters;

    private String particularDiscountId;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public List<String> getParameters() {
        return parameters;
    }

    public String getParticularDiscountId() {
        return particularDiscountId;
    }
}
