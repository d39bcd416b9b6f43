// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcVerifiedAge
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcVerifiedAge {

    private int age;

    private IfcAuthenticationData authenticationData;

    private String birthDate;

    private String classId;

    public int getAge() {
        return age;
    }

    public IfcAuthenticationData getAuthenticationData() {
        return authenticationData;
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
}
