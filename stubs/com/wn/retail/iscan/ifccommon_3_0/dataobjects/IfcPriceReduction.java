// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPriceReduction
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcPriceReduction {

    private long amount;

    private String classId;

    private String id;

    private List<IfcTranslation> idX;

    private String layoutId;

    private List<String> marks;

    private int pointsEarned;

    private String promotionText;

    private List<IfcTranslation> promotionTextX;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getClassId() {
        return classId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<IfcTranslation> getIdX() {
        return idX;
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

    public int getPointsEarned() {
        return pointsEarned;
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
}
