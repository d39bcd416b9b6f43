// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcDataInputOrConfirmationResponse
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcDataInputOrConfirmationResponse {

    private String classId;

    private String entryMethod;

    private IfcMsrData msrData;

    private List<String> multipleSelectionResponse;

    private String response;

    private String responseId;

    private IfcRFIDData rfidData;

    private String scanDataType;

    public String getClassId() {
        return classId;
    }

    public String getEntryMethod() {
        return entryMethod;
    }

    public IfcMsrData getMsrData() {
        return msrData;
    }

    public List<String> getMultipleSelectionResponse() {
        return multipleSelectionResponse;
    }

    public String getResponse() {
        return response;
    }

    public String getResponseId() {
        return responseId;
    }

    public IfcRFIDData getRfidData() {
        return rfidData;
    }

    public String getScanDataType() {
        return scanDataType;
    }
}
