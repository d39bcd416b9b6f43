// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemDetails
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcItemDetails {

    private boolean allowSkipBagging;

    private List<IfcPictureData> availablePictures;

    private String classId;

    private List<IfcCrateDescriptor> crateDescriptors;

    private List<IfcDataInputOrConfirmation> dataInputs;

    private boolean dimensionsInputRequired;

    private boolean highRisk;

    private String itemAmount;

    private String itemDescription;

    private List<IfcTranslation> itemDescriptionX;

    private String itemId;

    private long itemPrice;

    private String layoutId;

    private List<IfcLicenseSalesRestriction> licenseSalesRestrictions;

    private long maxReferencePricePerUnit;

    private long minReferencePricePerUnit;

    private int minimumCustomerAge;

    private int minimumEmployeeAge;

    private boolean notForSale;

    private boolean notForScoSale;

    private String optionalAmountInfo;

    private boolean pharmacyItem;

    private boolean priceEntryRequired;

    private boolean priceOverrideAllowed;

    private boolean priceVerifyRequired;

    private String promotionText;

    private List<IfcTranslation> promotionTextX;

    private boolean quantityDisallowed;

    private boolean quantityEntryRequired;

    private long referencePricePerUnit;

    private String referenceUnit;

    private String securityVolumeClass;

    private int securityVolumeTolerancePermille;

    private int securityWeight;

    private String securityWeightClass;

    private int securityWeightTolerancePermille;

    private int tareWeight;

    private String taxDescription;

    private List<IfcTranslation> taxDescriptionX;

    private boolean weighingRequired;

    public boolean isAllowSkipBagging() {
        return allowSkipBagging;
    }

    public void setAllowSkipBagging(boolean allowSkipBagging) {
        this.allowSkipBagging = allowSkipBagging;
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

    public List<IfcCrateDescriptor> getCrateDescriptors() {
        return crateDescriptors;
    }

    public void setCrateDescriptors(List<IfcCrateDescriptor> crateDescriptors) {
        this.crateDescriptors = crateDescriptors;
    }

    public List<IfcDataInputOrConfirmation> getDataInputs() {
        return dataInputs;
    }

    public void setDataInputs(List<IfcDataInputOrConfirmation> dataInputs) {
        this.dataInputs = dataInputs;
    }

    public boolean isDimensionsInputRequired() {
        return dimensionsInputRequired;
    }

    public void setDimensionsInputRequired(boolean dimensionsInputRequired) {
        this.dimensionsInputRequired = dimensionsInputRequired;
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

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public List<IfcLicenseSalesRestriction> getLicenseSalesRestrictions() {
        return licenseSalesRestrictions;
    }

    public void setLicenseSalesRestrictions(List<IfcLicenseSalesRestriction> licenseSalesRestrictions) {
        this.licenseSalesRestrictions = licenseSalesRestrictions;
    }

    public long getMaxReferencePricePerUnit() {
        return maxReferencePricePerUnit;
    }

    public void setMaxReferencePricePerUnit(long maxReferencePricePerUnit) {
        this.maxReferencePricePerUnit = maxReferencePricePerUnit;
    }

    public long getMinReferencePricePerUnit() {
        return minReferencePricePerUnit;
    }

    public void setMinReferencePricePerUnit(long minReferencePricePerUnit) {
        this.minReferencePricePerUnit = minReferencePricePerUnit;
    }

    public int getMinimumCustomerAge() {
        return minimumCustomerAge;
    }

    public void setMinimumCustomerAge(int minimumCustomerAge) {
        this.minimumCustomerAge = minimumCustomerAge;
    }

    public int getMinimumEmployeeAge() {
        return minimumEmployeeAge;
    }

    public void setMinimumEmployeeAge(int minimumEmployeeAge) {
        this.minimumEmployeeAge = minimumEmployeeAge;
    }

    public boolean isNotForSale() {
        return notForSale;
    }

    public void setNotForSale(boolean notForSale) {
        this.notForSale = notForSale;
    }

    public boolean isNotForScoSale() {
        return notForScoSale;
    }

    public void setNotForScoSale(boolean notForScoSale) {
        this.notForScoSale = notForScoSale;
    }

    public String getOptionalAmountInfo() {
        return optionalAmountInfo;
    }

    public void setOptionalAmountInfo(String optionalAmountInfo) {
        this.optionalAmountInfo = optionalAmountInfo;
    }

    public boolean isPharmacyItem() {
        return pharmacyItem;
    }

    public void setPharmacyItem(boolean pharmacyItem) {
        this.pharmacyItem = pharmacyItem;
    }

    public boolean isPriceEntryRequired() {
        return priceEntryRequired;
    }

    public void setPriceEntryRequired(boolean priceEntryRequired) {
        this.priceEntryRequired = priceEntryRequired;
    }

    public boolean isPriceOverrideAllowed() {
        return priceOverrideAllowed;
    }

    public void setPriceOverrideAllowed(boolean priceOverrideAllowed) {
        this.priceOverrideAllowed = priceOverrideAllowed;
    }

    public boolean isPriceVerifyRequired() {
        return priceVerifyRequired;
    }

    public void setPriceVerifyRequired(boolean priceVerifyRequired) {
        this.priceVerifyRequired = priceVerifyRequired;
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

    public boolean isQuantityDisallowed() {
        return quantityDisallowed;
    }

    public void setQuantityDisallowed(boolean quantityDisallowed) {
        this.quantityDisallowed = quantityDisallowed;
    }

    public boolean isQuantityEntryRequired() {
        return quantityEntryRequired;
    }

    public void setQuantityEntryRequired(boolean quantityEntryRequired) {
        this.quantityEntryRequired = quantityEntryRequired;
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

    public int getSecurityVolumeTolerancePermille() {
        return securityVolumeTolerancePermille;
    }

    public void setSecurityVolumeTolerancePermille(int securityVolumeTolerancePermille) {
        this.securityVolumeTolerancePermille = securityVolumeTolerancePermille;
    }

    public int getSecurityWeight() {
        return securityWeight;
    }

    public void setSecurityWeight(int securityWeight) {
        this.securityWeight = securityWeight;
    }

    public String getSecurityWeightClass() {
        return securityWeightClass;
    }

    public void setSecurityWeightClass(String securityWeightClass) {
        this.securityWeightClass = securityWeightClass;
    }

    public int getSecurityWeightTolerancePermille() {
        return securityWeightTolerancePermille;
    }

    public void setSecurityWeightTolerancePermille(int securityWeightTolerancePermille) {
        this.securityWeightTolerancePermille = securityWeightTolerancePermille;
    }

    public int getTareWeight() {
        return tareWeight;
    }

    public void setTareWeight(int tareWeight) {
        this.tareWeight = tareWeight;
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

    public boolean isWeighingRequired() {
        return weighingRequired;
    }

    public void setWeighingRequired(boolean weighingRequired) {
        this.weighingRequired = weighingRequired;
    }
}
