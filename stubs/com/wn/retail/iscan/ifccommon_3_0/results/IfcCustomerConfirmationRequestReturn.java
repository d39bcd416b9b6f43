// Stand-in for com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerConfirmationRequestReturn
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// the reply of one interface call, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.results;

public class IfcCustomerConfirmationRequestReturn {

    private String response;

    private String result;

    public String getResponse() {
        return response;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
