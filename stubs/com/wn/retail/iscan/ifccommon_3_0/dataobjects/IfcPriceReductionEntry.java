// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPriceReductionEntry
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcPriceReductionEntry {

    private String classId;

    private String entryId;

    private IfcPriceReduction priceReduction;

    private int seqNr;

    private boolean voidable;

    public String getClassId() {
        return classId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public IfcPriceReduction getPriceReduction() {
        return priceReduction;
    }

    public void setPriceReduction(IfcPriceReduction priceReduction) {
        this.priceReduction = priceReduction;
    }

    public int getSeqNr() {
        return seqNr;
    }

    public void setSeqNr(int seqNr) {
        this.seqNr = seqNr;
    }

    public void setVoidable(boolean voidable) {
        this.voidable = voidable;
    }
}
