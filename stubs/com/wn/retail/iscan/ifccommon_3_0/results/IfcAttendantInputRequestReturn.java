// Stand-in for com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantInputRequestReturn
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// the reply of one interface call, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.results;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcAuthenticationData;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMsrData;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcRFIDData;

public class IfcAttendantInputRequestReturn {

    private IfcAuthenticationData authenticationData;

    private String entryMethod;

    private IfcMsrData msrData;

    private String response;

    private String result;

    private IfcRFIDData rfidData;

    private String scanDataType;

    public IfcAuthenticationData getAuthenticationData() {
        return authenticationData;
    }

    public String getEntryMethod() {
        return entryMethod;
    }

    public IfcMsrData getMsrData() {
        return msrData;
    }

    public String getResponse() {
        return response;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public IfcRFIDData getRfidData() {
        return rfidData;
    }

    public String getScanDataType() {
        return scanDataType;
    }
}
