// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTransactionInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcTransactionInfo {

    private String cashRegisterId;

    private String classId;

    private String entryMethod;

    private IfcMsrData msrData;

    private IfcRFIDData rfidData;

    private String scanDataType;

    private String storeId;

    private String transactionId;

    public String getCashRegisterId() {
        return cashRegisterId;
    }

    public void setCashRegisterId(String cashRegisterId) {
        this.cashRegisterId = cashRegisterId;
    }

    public String getClassId() {
        return classId;
    }

    public String getEntryMethod() {
        return entryMethod;
    }

    public IfcMsrData getMsrData() {
        return msrData;
    }

    public IfcRFIDData getRfidData() {
        return rfidData;
    }

    public String getScanDataType() {
        return scanDataType;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
