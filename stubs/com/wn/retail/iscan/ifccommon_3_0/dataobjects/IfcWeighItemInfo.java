// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcWeighItemInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcWeighItemInfo {

    private String classId;

    private String codeType;

    private String entryMethod;

    private String itemCode;

    private String itemId;

    private IfcMsrData msrData;

    private long referencePricePerUnit;

    private IfcRFIDData rfidData;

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

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public IfcMsrData getMsrData() {
        return msrData;
    }

    public long getReferencePricePerUnit() {
        return referencePricePerUnit;
    }

    public void setReferencePricePerUnit(long referencePricePerUnit) {
        this.referencePricePerUnit = referencePricePerUnit;
    }

    public IfcRFIDData getRfidData() {
        return rfidData;
    }

    public String getScanDataType() {
        return scanDataType;
    }
}
