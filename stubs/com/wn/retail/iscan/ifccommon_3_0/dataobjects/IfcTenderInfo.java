// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTenderInfo
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcTenderInfo {

    private long amount;

    private List<IfcTenderDenomination> denominations;

    private List<IfcCurrencyAmount> foreignCurrencyAmounts;

    private String tenderType;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public List<IfcTenderDenomination> getDenominations() {
        return denominations;
    }

    public List<IfcCurrencyAmount> getForeignCurrencyAmounts() {
        return foreignCurrencyAmounts;
    }

    public String getTenderType() {
        return tenderType;
    }

    public void setTenderType(String tenderType) {
        this.tenderType = tenderType;
    }
}
