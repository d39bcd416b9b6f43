// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcLine
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcLine {

    private List<IfcLineFragment> fragments;

    public List<IfcLineFragment> getFragments() {
        return fragments;
    }
}
