// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcGlobalProperties
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcGlobalProperties {

    private List<Integer> ageVerificationLimits;

    private String cashRegisterId;

    private String classId;

    private List<IfcDepartmentDescriptor> departmentDescriptors;

    private List<IfcCurrencyDescriptor> foreignCurrencies;

    private int grayHairAge;

    private IfcCurrencyDescriptor localCurrency;

    private String pictureAccessBase;

    private String storeId;

    private List<String> supportedLanguages;

    private String weighingUnit;

    public List<Integer> getAgeVerificationLimits() {
        return ageVerificationLimits;
    }

    public void setAgeVerificationLimits(List<Integer> ageVerificationLimits) {
        this.ageVerificationLimits = ageVerificationLimits;
    }

    public String getCashRegisterId() {
        return cashRegisterId;
    }

    public void setCashRegisterId(String cashRegisterId) {
        this.cashRegisterId = cashRegisterId;
    }

    public String getClassId() {
        return classId;
    }

    public List<IfcDepartmentDescriptor> getDepartmentDescriptors() {
        return departmentDescriptors;
    }

    public void setDepartmentDescriptors(List<IfcDepartmentDescriptor> departmentDescriptors) {
        this.departmentDescriptors = departmentDescriptors;
    }

    public List<IfcCurrencyDescriptor> getForeignCurrencies() {
        return foreignCurrencies;
    }

    public void setForeignCurrencies(List<IfcCurrencyDescriptor> foreignCurrencies) {
        this.foreignCurrencies = foreignCurrencies;
    }

    public int getGrayHairAge() {
        return grayHairAge;
    }

    public void setGrayHairAge(int grayHairAge) {
        this.grayHairAge = grayHairAge;
    }

    public IfcCurrencyDescriptor getLocalCurrency() {
        return localCurrency;
    }

    public void setLocalCurrency(IfcCurrencyDescriptor localCurrency) {
        this.localCurrency = localCurrency;
    }

    public String getPictureAccessBase() {
        return pictureAccessBase;
    }

    public void setPictureAccessBase(String pictureAccessBase) {
        this.pictureAccessBase = pictureAccessBase;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public List<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    public void setSupportedLanguages(List<String> supportedLanguages) {
        this.supportedLanguages = supportedLanguages;
    }

    public String getWeighingUnit() {
        return weighingUnit;
    }

    public void setWeighingUnit(String weighingUnit) {
        this.weighingUnit = weighingUnit;
    }
}
