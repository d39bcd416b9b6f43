// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMsrData
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcMsrData {

    private String accountNr;

    private String classId;

    private String expiryDate;

    private String track1;

    private String track2;

    private String track3;

    public String getAccountNr() {
        return accountNr;
    }

    public String getClassId() {
        return classId;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }
}
