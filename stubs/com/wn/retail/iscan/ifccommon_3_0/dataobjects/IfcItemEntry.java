// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemEntry
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcItemEntry {

    private List<String> allowedParticularDiscounts;

    private List<IfcPictureData> availablePictures;

    private String classId;

    private String entryId;

    private boolean highRisk;

    private String itemAmount;

    private String itemCode;

    private String itemDescription;

    private List<IfcTranslation> itemDescriptionX;

    private String itemId;

    private long itemPrice;

    private int itemQuantity;

    private String layoutId;

    private List<String> marks;

    private int minimumCustomerAge;

    private String optionalAmountInfo;

    private String originatingItemId;

    private String parentEntryId;

    private boolean priceOverrideAllowed;

    private List<IfcPriceReduction> priceReductions;

    private String promotionText;

    private List<IfcTranslation> promotionTextX;

    private long referencePricePerUnit;

    private String referenceUnit;

    private String securityVolumeClass;

    private String securityWeightClass;

    private int seqNr;

    private String taxDescription;

    private List<IfcTranslation> taxDescriptionX;

    private boolean voidable;

    public List<String> getAllowedParticularDiscounts() {
        return allowedParticularDiscounts;
    }

    public void setAllowedParticularDiscounts(List<String> allowedParticularDiscounts) {
        this.allowedParticularDiscounts = allowedParticularDiscounts;
    }

    public List<IfcPictureData> getAvailablePictures() {
        return availablePictures;
    }

    public void setAvailablePictures(List<IfcPictureData> availablePictures) {
        this.availablePictures = availablePictures;
    }

    public String getClassId() {
        return classId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public boolean isHighRisk() {
        return highRisk;
    }

    public void setHighRisk(boolean highRisk) {
        this.highRisk = highRisk;
    }

    public String getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(String itemAmount) {
        this.itemAmount = itemAmount;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public List<IfcTranslation> getItemDescriptionX() {
        return itemDescriptionX;
    }

    public void setItemDescriptionX(List<IfcTranslation> itemDescriptionX) {
        this.itemDescriptionX = itemDescriptionX;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public long getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(long itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getItemQuantity() {
        return itemQuantity;
    }

    public void setItemQuantity(int itemQuantity) {
        this.itemQuantity = itemQuantity;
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

    public int getMinimumCustomerAge() {
        return minimumCustomerAge;
    }

    public void setMinimumCustomerAge(int minimumCustomerAge) {
        this.minimumCustomerAge = minimumCustomerAge;
    }

    public String getOptionalAmountInfo() {
        return optionalAmountInfo;
    }

    public void setOptionalAmountInfo(String optionalAmountInfo) {
        this.optionalAmountInfo = optionalAmountInfo;
    }

    public void setOriginatingItemId(String originatingItemId) {
        this.originatingItemId = originatingItemId;
    }

    public String getParentEntryId() {
        return parentEntryId;
    }

    public void setParentEntryId(String parentEntryId) {
        this.parentEntryId = parentEntryId;
    }

    public boolean isPriceOverrideAllowed() {
        return priceOverrideAllowed;
    }

    public void setPriceOverrideAllowed(boolean priceOverrideAllowed) {
        this.priceOverrideAllowed = priceOverrideAllowed;
    }

    public List<IfcPriceReduction> getPriceReductions() {
        return priceReductions;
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

    public long getReferencePricePerUnit() {
        return referencePricePerUnit;
    }

    public void setReferencePricePerUnit(long referencePricePerUnit) {
        this.referencePricePerUnit = referencePricePerUnit;
    }

    public String getReferenceUnit() {
        return referenceUnit;
    }

    public void setReferenceUnit(String referenceUnit) {
        this.referenceUnit = referenceUnit;
    }

    public String getSecurityVolumeClass() {
        return securityVolumeClass;
    }

    public void setSecurityVolumeClass(String securityVolumeClass) {
        this.securityVolumeClass = securityVolumeClass;
    }

    public String getSecurityWeightClass() {
        return securityWeightClass;
    }

    public void setSecurityWeightClass(String securityWeightClass) {
        this.securityWeightClass = securityWeightClass;
    }

    public int getSeqNr() {
        return seqNr;
    }

    public void setSeqNr(int seqNr) {
        this.seqNr = seqNr;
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

    public boolean isVoidable() {
        return voidable;
    }

    public void setVoidable(boolean voidable) {
        this.voidable = voidable;
    }
}
