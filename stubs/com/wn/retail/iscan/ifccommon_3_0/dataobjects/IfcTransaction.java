// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTransaction
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcTransaction {

    private boolean cancelled;

    private long change;

    private String classId;

    private long extraTotal;

    private List<IfcForeignCurrencyTxAmounts> foreignCurrencyTxAmounts;

    private int itemCount;

    private List<IfcItemEntry> itemEntries;

    private int numberOfReceipts;

    private List<IfcPriceReductionEntry> priceReductionEntries;

    private long remainingAmount;

    private String selectedEntryId;

    private long tax;

    private List<IfcTaxEntry> taxEntries;

    private List<IfcTenderEntry> tenderEntries;

    private List<IfcTextEntry> textEntries;

    private List<IfcTotalOverride> totalOverrides;

    private long totalWithTax;

    private long totalWithoutTax;

    private String transactionId;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public long getChange() {
        return change;
    }

    public void setChange(long change) {
        this.change = change;
    }

    public String getClassId() {
        return classId;
    }

    public long getExtraTotal() {
        return extraTotal;
    }

    public void setExtraTotal(long extraTotal) {
        this.extraTotal = extraTotal;
    }

    public List<IfcForeignCurrencyTxAmounts> getForeignCurrencyTxAmounts() {
        return foreignCurrencyTxAmounts;
    }

    public void setForeignCurrencyTxAmounts(List<IfcForeignCurrencyTxAmounts> foreignCurrencyTxAmounts) {
        this.foreignCurrencyTxAmounts = foreignCurrencyTxAmounts;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<IfcItemEntry> getItemEntries() {
        return itemEntries;
    }

    public void setItemEntries(List<IfcItemEntry> itemEntries) {
        this.itemEntries = itemEntries;
    }

    public int getNumberOfReceipts() {
        return numberOfReceipts;
    }

    public void setNumberOfReceipts(int numberOfReceipts) {
        this.numberOfReceipts = numberOfReceipts;
    }

    public List<IfcPriceReductionEntry> getPriceReductionEntries() {
        return priceReductionEntries;
    }

    public void setPriceReductionEntries(List<IfcPriceReductionEntry> priceReductionEntries) {
        this.priceReductionEntries = priceReductionEntries;
    }

    public long getRemainingAmount() {
        return remainingAmount;
    }

    public void setRemainingAmount(long remainingAmount) {
        this.remainingAmount = remainingAmount;
    }

    public String getSelectedEntryId() {
        return selectedEntryId;
    }

    public void setSelectedEntryId(String selectedEntryId) {
        this.selectedEntryId = selectedEntryId;
    }

    public long getTax() {
        return tax;
    }

    public void setTax(long tax) {
        this.tax = tax;
    }

    public List<IfcTaxEntry> getTaxEntries() {
        return taxEntries;
    }

    public void setTaxEntries(List<IfcTaxEntry> taxEntries) {
        this.taxEntries = taxEntries;
    }

    public List<IfcTenderEntry> getTenderEntries() {
        return tenderEntries;
    }

    public void setTenderEntries(List<IfcTenderEntry> tenderEntries) {
        this.tenderEntries = tenderEntries;
    }

    public List<IfcTextEntry> getTextEntries() {
        return textEntries;
    }

    public void setTextEntries(List<IfcTextEntry> textEntries) {
        this.textEntries = textEntries;
    }

    public List<IfcTotalOverride> getTotalOverrides() {
        return totalOverrides;
    }

    public void setTotalOverrides(List<IfcTotalOverride> totalOverrides) {
        this.totalOverrides = totalOverrides;
    }

    public long getTotalWithTax() {
        return totalWithTax;
    }

    public void setTotalWithTax(long totalWithTax) {
        this.totalWithTax = totalWithTax;
    }

    public long getTotalWithoutTax() {
        return totalWithoutTax;
    }

    public void setTotalWithoutTax(long totalWithoutTax) {
        this.totalWithoutTax = totalWithoutTax;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
