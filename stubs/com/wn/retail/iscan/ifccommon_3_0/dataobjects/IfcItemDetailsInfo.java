// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemDetailsInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcItemDetailsInfo {

    private String classId;

    private String codeType;

    private String entryMethod;

    private String itemCode;

    private IfcMsrData msrData;

    private IfcRFIDData rfidData;

    private boolean salesReturn;

    private String scanDataType;

    public String getClassId() {
        return classId;
    }

    public String getCodeType() {
        return codeType;
    }

    public String getEntryMethod() {
        return entryMethod;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public IfcMsrData getMsrData() {
        return msrData;
    }

    public IfcRFIDData getRfidData() {
        return rfidData;
    }

    public boolean isSalesReturn() {
        return salesReturn;
    }

    public String getScanDataType() {
        return scanDataType;
    }
}
