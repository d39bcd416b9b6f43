// Stand-in for com.wn.retail.iscan.ifccommon_3_0.results.IfcGetCrateInfoReturn
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// the reply of one interface call, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.results;

import java.util.List;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCrateDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMessage;

public class IfcGetCrateInfoReturn {

    private List<IfcCrateDescriptor> crateDescriptors;

    private IfcMessage failureReason;

    private String result;

    public List<IfcCrateDescriptor> getCrateDescriptors() {
        return crateDescriptors;
    }

    public void setCrateDescriptors(List<IfcCrateDescriptor> crateDescriptors) {
        this.crateDescriptors = crateDescriptors;
    }

    public IfcMessage getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(IfcMessage failureReason) {
        this.failureReason = failureReason;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
