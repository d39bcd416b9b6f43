// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPriceChangeInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcPriceChangeInfo {

    private String classId;

    private String entryId;

    private long newPrice;

    private long newPricePercent;

    private long reducePrice;

    private long reductionPercent;

    private String typeOfPriceChange;

    public String getClassId() {
        return classId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public long getNewPrice() {
        return newPrice;
    }

    public long getNewPricePercent() {
        return newPricePercent;
    }

    public long getReducePrice() {
        return reducePrice;
    }

    public long getReductionPercent() {
        return reductionPercent;
    }

    public String getTypeOfPriceChange() {
        return typeOfPriceChange;
    }
}
