// Stand-in for com.wn.retail.iscan.ifccommon_3_0.results.IfcGetEtopupDetailsReturn
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// the reply of one interface call, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.results;

import java.util.List;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcErrorDetails;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcEtopupDescriptor;

public class IfcGetEtopupDetailsReturn {

    private IfcErrorDetails errorDetails;

    private List<IfcEtopupDescriptor> etopupDescriptors;

    private String providerDescription;

    private String result;

    public IfcErrorDetails getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(IfcErrorDetails errorDetails) {
        this.errorDetails = errorDetails;
    }

    public List<IfcEtopupDescriptor> getEtopupDescriptors() {
        return etopupDescriptors;
    }

    public String getProviderDescription() {
        return providerDescription;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
