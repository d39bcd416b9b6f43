// Stand-in for com.wn.retail.iscan.ifccommon_3_0.results.IfcCheckErrorReturn
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// the reply of one interface call, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.results;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPOSStatus;

public class IfcCheckErrorReturn {

    private IfcPOSStatus posStatus;

    private String result;

    public IfcPOSStatus getPosStatus() {
        return posStatus;
    }

    public void setPosStatus(IfcPOSStatus posStatus) {
        this.posStatus = posStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
