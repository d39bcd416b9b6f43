// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCardInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcCardInfo {

    private String entryMethod;

    private IfcMsrData msrData;

    private IfcRFIDData rfidData;

    private String scanCode;

    private String scanDataType;

    public String getEntryMethod() {
        return entryMethod;
    }

    public IfcMsrData getMsrData() {
        return msrData;
    }

    public IfcRFIDData getRfidData() {
        return rfidData;
    }

    public String getScanCode() {
        return scanCode;
    }

    public String getScanDataType() {
        return scanDataType;
    }
}
