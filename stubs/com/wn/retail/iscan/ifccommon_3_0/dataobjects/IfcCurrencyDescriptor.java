// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCurrencyDescriptor
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcCurrencyDescriptor {

    private String classId;

    private double conversionFactor;

    private String currencyCode;

    private int fractionDigits;

    public String getClassId() {
        return classId;
    }

    public double getConversionFactor() {
        return conversionFactor;
    }

    public void setConversionFactor(double conversionFactor) {
        this.conversionFactor = conversionFactor;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    public void setFractionDigits(int fractionDigits) {
        this.fractionDigits = fractionDigits;
    }
}
