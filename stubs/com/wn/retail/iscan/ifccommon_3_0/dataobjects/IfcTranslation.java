// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTranslation
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

public class IfcTranslation {

    private String classId;

    private String language;

    private String translatedText;

    public String getClassId() {
        return classId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTranslatedText() {
        return translatedText;
    }
}
