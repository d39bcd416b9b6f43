// Stand-in for com.wn.retail.iscan.ifccommon_3_0.results.IfcAddEtopupReturn
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// the reply of one interface call, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.results;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcErrorDetails;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPOSStatus;

public class IfcAddEtopupReturn {

    private IfcErrorDetails errorDetails;

    private IfcPOSStatus posStatus;

    private String result;

    public IfcErrorDetails getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(IfcErrorDetails errorDetails) {
        this.errorDetails = errorDetails;
    }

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
