// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcAuthenticationData
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcAuthenticationData {

    private String password;

    private String user;

    public String getPassword() {
        return password;
    }

    public String getUser() {
        return user;
    }
}
