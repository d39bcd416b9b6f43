// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTenderEntry
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcTenderEntry {

    private long cashOutUponVoid;

    private String classId;

    private IfcCurrencyAmount currencyAmount;

    private String entryId;

    private String layoutId;

    private List<String> marks;

    private String promotionText;

    private List<IfcTranslation> promotionTextX;

    private int seqNr;

    private String tenderDescription;

    private List<IfcTranslation> tenderDescriptionX;

    private boolean voidable;

    public long getCashOutUponVoid() {
        return cashOutUponVoid;
    }

    public void setCashOutUponVoid(long cashOutUponVoid) {
        this.cashOutUponVoid = cashOutUponVoid;
    }

    public String getClassId() {
        return classId;
    }

    public IfcCurrencyAmount getCurrencyAmount() {
        return currencyAmount;
    }

    public void setCurrencyAmount(IfcCurrencyAmount currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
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

    public String getPromotionText() {
        return promotionText;
    }

    public void setPromotionText(String promotionText) {
        this.promotionText = promotionText;
    }

    public List<IfcTranslation> getPromotionTextX() {
        return promotionTextX;
    }

    public void setPromotionTextX(List<IfcTranslation> promotionTextX) {
        this.promotionTextX = promotionTextX;
    }

    public int getSeqNr() {
        return seqNr;
    }

    public void setSeqNr(int seqNr) {
        this.seqNr = seqNr;
    }

    public String getTenderDescription() {
        return tenderDescription;
    }

    public void setTenderDescription(String tenderDescription) {
        this.tenderDescription = tenderDescription;
    }

    public List<IfcTranslation> getTenderDescriptionX() {
        return tenderDescriptionX;
    }

    public void setTenderDescriptionX(List<IfcTranslation> tenderDescriptionX) {
        this.tenderDescriptionX = tenderDescriptionX;
    }

    public void setVoidable(boolean voidable) {
        this.voidable = voidable;
    }
}
