// Stand-in for com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPOSStatus
// (iScan self-checkout interface, vendor SDK not served by Maven Central):
// a data object of the interface, with the properties that the POS link reads and writes.
package com.wn.retail.iscan.ifccommon_3_0.dataobjects;

import java.util.List;

public class IfcPOSStatus {

    private boolean addCouponAllowed;

    private boolean addEtopupAllowed;

    private boolean addItemAllowed;

    private boolean addItemByDepartmentAllowed;

    private boolean addRefundAllowed;

    private boolean addVoucherAllowed;

    private List<String> allowedBlanketDiscounts;

    private boolean balanceChangedAllowed;

    private String classId;

    private IfcCustomer customer;

    private boolean customerCardAllowed;

    private boolean directModeAllowed;

    private List<String> enabledSpecialFunctions;

    private IfcMessage errorStatusReason;

    private IfcMessage info1;

    private List<IfcTranslation> info1X;

    private IfcMessage info2;

    private List<IfcTranslation> info2X;

    private IfcMessage info3;

    private List<IfcTranslation> info3X;

    private IfcMessage info4;

    private List<IfcTranslation> info4X;

    private boolean loanAllowed;

    private boolean offline;

    private boolean pickupAllowed;

    private boolean preparePaymentAllowed;

    private List<String> printableDocumentIds;

    private String status;

    private boolean storeTransactionAllowed;

    private List<IfcTenderDescriptor> tenderDescriptors;

    private boolean tillReportAllowed;

    private boolean trainingMode;

    private IfcTransaction transaction;

    private boolean unpreparePaymentAllowed;

    private boolean voidTransactionAllowed;

    public void setAddCouponAllowed(boolean addCouponAllowed) {
        this.addCouponAllowed = addCouponAllowed;
    }

    public void setAddEtopupAllowed(boolean addEtopupAllowed) {
        this.addEtopupAllowed = addEtopupAllowed;
    }

    public void setAddItemAllowed(boolean addItemAllowed) {
        this.addItemAllowed = addItemAllowed;
    }

    public void setAddItemByDepartmentAllowed(boolean addItemByDepartmentAllowed) {
        this.addItemByDepartmentAllowed = addItemByDepartmentAllowed;
    }

    public void setAddRefundAllowed(boolean addRefundAllowed) {
        this.addRefundAllowed = addRefundAllowed;
    }

    public void setAddVoucherAllowed(boolean addVoucherAllowed) {
        this.addVoucherAllowed = addVoucherAllowed;
    }

    public List<String> getAllowedBlanketDiscounts() {
        return allowedBlanketDiscounts;
    }

    public void setAllowedBlanketDiscounts(List<String> allowedBlanketDiscounts) {
        this.allowedBlanketDiscounts = allowedBlanketDiscounts;
    }

    public void setBalanceChangedAllowed(boolean balanceChangedAllowed) {
        this.balanceChangedAllowed = balanceChangedAllowed;
    }

    public String getClassId() {
        return classId;
    }

    public IfcCustomer getCustomer() {
        return customer;
    }

    public void setCustomer(IfcCustomer customer) {
        this.customer = customer;
    }

    public void setCustomerCardAllowed(boolean customerCardAllowed) {
        this.customerCardAllowed = customerCardAllowed;
    }

    public void setDirectModeAllowed(boolean directModeAllowed) {
        this.directModeAllowed = directModeAllowed;
    }

    public List<String> getEnabledSpecialFunctions() {
        return enabledSpecialFunctions;
    }

    public void setEnabledSpecialFunctions(List<String> enabledSpecialFunctions) {
        this.enabledSpecialFunctions = enabledSpecialFunctions;
    }

    public IfcMessage getErrorStatusReason() {
        return errorStatusReason;
    }

    public void setErrorStatusReason(IfcMessage errorStatusReason) {
        this.errorStatusReason = errorStatusReason;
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

    public void setLoanAllowed(boolean loanAllowed) {
        this.loanAllowed = loanAllowed;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setPickupAllowed(boolean pickupAllowed) {
        this.pickupAllowed = pickupAllowed;
    }

    public void setPreparePaymentAllowed(boolean preparePaymentAllowed) {
        this.preparePaymentAllowed = preparePaymentAllowed;
    }

    public List<String> getPrintableDocumentIds() {
        return printableDocumentIds;
    }

    public void setPrintableDocumentIds(List<String> printableDocumentIds) {
        this.printableDocumentIds = printableDocumentIds;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStoreTransactionAllowed(boolean storeTransactionAllowed) {
        this.storeTransactionAllowed = storeTransactionAllowed;
    }

    public List<IfcTenderDescriptor> getTenderDescriptors() {
        return tenderDescriptors;
    }

    public void setTenderDescriptors(List<IfcTenderDescriptor> tenderDescriptors) {
        this.tenderDescriptors = tenderDescriptors;
    }

    public void setTillReportAllowed(boolean tillReportAllowed) {
        this.tillReportAllowed = tillReportAllowed;
    }

    public void setTrainingMode(boolean trainingMode) {
        this.trainingMode = trainingMode;
    }

    public IfcTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(IfcTransaction transaction) {
        this.transaction = transaction;
    }

    public void setUnpreparePaymentAllowed(boolean unpreparePaymentAllowed) {
        this.unpreparePaymentAllowed = unpreparePaymentAllowed;
    }

    public void setVoidTransactionAllowed(boolean voidTransactionAllowed) {
        this.voidTransactionAllowed = voidTransactionAllowed;
    }
}
