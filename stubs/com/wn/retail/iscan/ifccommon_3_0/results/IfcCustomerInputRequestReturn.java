// Stand-in for com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerInputRequestReturn
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// the reply of one interface call, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.results;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcAuthenticationData;

public class IfcCustomerInputRequestReturn {

    private IfcAuthenticationData authenticationData;

    private String response;

    private String result;

    public IfcAuthenticationData getAuthenticationData() {
        return authenticationData;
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
}
