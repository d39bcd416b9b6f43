// Stand-in for com.wn.retail.iscan.ifccommon_3_0.results.IfcGetItemDetailsReturn
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// the reply of one interface call, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.results;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemDetails;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMessage;

public class IfcGetItemDetailsReturn {

    private IfcMessage failureReason;

    private IfcItemDetails itemDetails;

    private boolean posStatusChanged;

    private String result;

    public IfcMessage getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(IfcMessage failureReason) {
        this.failureReason = failureReason;
    }

    public IfcItemDetails getItemDetails() {
        return itemDetails;
    }

    public void setItemDetails(IfcItemDetails itemDetails) {
        this.itemDetails = itemDetails;
    }

    public void setPosStatusChanged(boolean posStatusChanged) {
        this.posStatusChanged = posStatusChanged;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
