// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTaxEntry
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcTaxEntry {

    private long amountBeforeTax;

    private String classId;

    private String layoutId;

    private List<String> marks;

    private double percent;

    private int seqNr;

    private long tax;

    private String taxDescription;

    private List<IfcTranslation> taxDescriptionX;

    public long getAmountBeforeTax() {
        return amountBeforeTax;
    }

    public void setAmountBeforeTax(long amountBeforeTax) {
        this.amountBeforeTax = amountBeforeTax;
    }

    public String getClassId() {
        return classId;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public List<String> getMarks() {
        return marks;
    }

    public void setMarks(List<String> marks) {
        this.marks = marks;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public int getSeqNr() {
        return seqNr;
    }

    public void setSeqNr(int seqNr) {
        this.seqNr = seqNr;
    }

    public long getTax() {
        return tax;
    }

    public void setTax(long tax) {
        this.tax = tax;
    }

    public String getTaxDescription() {
        return taxDescription;
    }

    public void setTaxDescription(String taxDescription) {
        this.taxDescription = taxDescription;
    }

    public List<IfcTranslation> getTaxDescriptionX() {
        return taxDescriptionX;
    }

    public void setTaxDescriptionX(List<IfcTranslation> taxDescriptionX) {
        this.taxDescriptionX = taxDescriptionX;
    }
}
