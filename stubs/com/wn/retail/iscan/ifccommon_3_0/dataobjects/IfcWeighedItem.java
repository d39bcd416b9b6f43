// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcWeighedItem
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcWeighedItem {

    private String checkValue;

    private String classId;

    private String description;

    private long finalPrice;

    private String itemId;

    private long referencePricePerUnit;

    private int tareWeight;

    private int weight;

    public String getCheckValue() {
        return checkValue;
    }

    public void setCheckValue(String checkValue) {
        this.checkValue = checkValue;
    }

    public String getClassId() {
        return classId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(long finalPrice) {
        this.finalPrice = finalPrice;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public long getReferencePricePerUnit() {
        return referencePricePerUnit;
    }

    public void setReferencePricePerUnit(long referencePricePerUnit) {
        this.referencePricePerUnit = referencePricePerUnit;
    }

    public int getTareWeight() {
        return tareWeight;
    }

    public void setTareWeight(int tareWeight) {
        this.tareWeight = tareWeight;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
