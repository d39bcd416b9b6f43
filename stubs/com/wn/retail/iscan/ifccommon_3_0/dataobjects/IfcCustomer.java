// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCustomer
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcCustomer {

    private List<IfcProperty> additionalProperties;

    private String birthDate;

    private String classId;

    private String customerNumber;

    private String firstName;

    private long frequentShopperPoints;

    private String genderType;

    private String homestore;

    private IfcMessage info1;

    private List<IfcTranslation> info1X;

    private IfcMessage info2;

    private List<IfcTranslation> info2X;

    private IfcMessage info3;

    private List<IfcTranslation> info3X;

    private IfcMessage info4;

    private List<IfcTranslation> info4X;

    private String language;

    private String lastName;

    private String layoutId;

    private boolean redeemable;

    private boolean staff;

    public List<IfcProperty> getAdditionalProperties() {
        return additionalProperties;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getClassId() {
        return classId;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public long getFrequentShopperPoints() {
        return frequentShopperPoints;
    }

    public void setFrequentShopperPoints(long frequentShopperPoints) {
        this.frequentShopperPoints = frequentShopperPoints;
    }

    public String getGenderType() {
        return genderType;
    }

    public void setGenderType(String genderType) {
        this.genderType = genderType;
    }

    public String getHomestore() {
        return homestore;
    }

    public void setHomestore(String homestore) {
        this.homestore = homestore;
    }

    public IfcMessage getInfo1() {
        return info1;
    }

    public List<IfcTranslation> getInfo1X() {
        return info1X;
    }

    public IfcMessage getInfo2() {
        return info2;
    }

    public List<IfcTranslation> getInfo2X() {
        return info2X;
    }

    public IfcMessage getInfo3() {
        return info3;
    }

    public List<IfcTranslation> getInfo3X() {
        return info3X;
    }

    public IfcMessage getInfo4() {
        return info4;
    }

    public List<IfcTranslation> getInfo4X() {
        return info4X;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public void setRedeemable(boolean redeemable) {
        this.redeemable = redeemable;
    }

    public void setStaff(boolean staff) {
        this.staff = staff;
    }
}
