// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcItemInfo {

    private String codeType;

    private String entryMethod;

    private long finalPrice;

    private boolean forceUseOfFinalPrice;

    private String itemCode;

    private String itemId;

    private IfcMsrData msrData;

    private Integer quantity;

    private long referencePricePerUnit;

    private List<IfcDataInputOrConfirmationResponse> responses;

    private IfcRFIDData rfidData;

    private boolean salesReturn;

    private String scanDataType;

    private Integer weight;

    public String getCodeType() {
        return codeType;
    }

    public String getEntryMethod() {
        return entryMethod;
    }

    public long getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(long finalPrice) {
        this.finalPrice = finalPrice;
    }

    public boolean isForceUseOfFinalPrice() {
        return forceUseOfFinalPrice;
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

    public Integer getQuantity() {
        return quantity;
    }

    public long getReferencePricePerUnit() {
        return referencePricePerUnit;
    }

    public void setReferencePricePerUnit(long referencePricePerUnit) {
        this.referencePricePerUnit = referencePricePerUnit;
    }

    public List<IfcDataInputOrConfirmationResponse> getResponses() {
        return responses;
    }

    public IfcRFIDData getRfidData() {
        return rfidData;
    }

    public boolean isSalesReturn() {
        return salesReturn;
    }

    public String getScanDataType() {
        return scanDataType;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }
}
