// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcDataInputOrConfirmation
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcDataInputOrConfirmation {

    private IfcConfirmationDescriptor attendantConfirmation;

    private IfcInputDescriptor attendantInput;

    private String classId;

    private IfcConfirmationDescriptor customerConfirmation;

    private IfcInputDescriptor customerInput;

    private IfcMultipleSelectionDescriptor customerMultipleSelection;

    private String responseId;

    private int seqNr;

    public IfcConfirmationDescriptor getAttendantConfirmation() {
        return attendantConfirmation;
    }

    public IfcInputDescriptor getAttendantInput() {
        return attendantInput;
    }

    public String getClassId() {
        return classId;
    }

    public IfcConfirmationDescriptor getCustomerConfirmation() {
        return customerConfirmation;
    }

    public IfcInputDescriptor getCustomerInput() {
        return customerInput;
    }

    public IfcMultipleSelectionDescriptor getCustomerMultipleSelection() {
        return customerMultipleSelection;
    }

    public String getResponseId() {
        return responseId;
    }

    public int getSeqNr() {
        return seqNr;
    }

    public void setSeqNr(int seqNr) {
        this.seqNr = seqNr;
    }
}
