// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcBlanketDiscountInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcBlanketDiscountInfo {

    private String blanketDiscountId;

    private List<String> parameters;

    public String getBlanketDiscountId() {
        return blanketDiscountId;
    }

    public List<String> getParameters() {
        return parameters;
    }
}
