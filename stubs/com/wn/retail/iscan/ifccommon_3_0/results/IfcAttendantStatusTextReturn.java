// Stand-in for com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantStatusTextReturn
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// the reply of one interface call, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.results;

public class IfcAttendantStatusTextReturn {

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
