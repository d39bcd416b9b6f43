// Stand-in for com.wn.retail.iscan.ifccommon_3_0.methods.IIfcMainGroup (iScan self-checkout interface,
// vendor SDK not served by Maven Central): the calls that the self-checkout system makes on the POS.
package com.wn.retail.iscan.ifccommon_3_0.methods;

import java.util.List;

import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddBlanketDiscountReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddCouponReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddEtopupReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddItemByDepartmentReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddItemListReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddItemReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddParticularDiscountReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddRefundReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddSimpleCouponReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddSimpleRefundReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddSimpleVoucherReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddTenderReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAddVoucherReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcAuthenticationData;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcBalanceChangedReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcBlanketDiscountInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCardInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCashBalanceInfo;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCheckErrorReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcComputePriceInfo;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcComputePriceReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCouponInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCurrencyAmount;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCurrentBalanceReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcDepartmentInfo;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcDirectModeReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcGetCrateInfoReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcGetEtopupDetailsReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcGetGlobalPropertiesReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcGetItemDetailsReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcGetPictureReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcGetStatusReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcHandleAnomalyReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemDetailsInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemInfo;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcJournalDataReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcJournalInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcLine;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcLoanReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcParticularDiscountInfo;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPayWithCardReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPerformCustomerCardReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPerformPaymentReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPickupLoanInfo;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPickupReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPreparePaymentReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPriceChangeInfo;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPriceChangeReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPrintReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcProcessCustomerCardReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcRecallTransactionReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcRefundInfo;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcSignOffReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcSignOnReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcSpecialReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcStartTransactionReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcStoreTransactionReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTenderInfo;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcTillReportReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcTransactionFinishedReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTransactionInfo;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcUnpreparePaymentReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcUnregisterCustomerReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcVerifiedAge;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcVerifiedCustomerAgeReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcVoidEntryReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcVoidTransactionReturn;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcVoucherInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcWeighItemInfo;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcWeighItemReturn;

public interface IIfcMainGroup {

    IfcAddBlanketDiscountReturn addBlanketDiscount(IfcAuthenticationData conversationID, IfcBlanketDiscountInfo details);

    IfcAddCouponReturn addCoupon(IfcAuthenticationData conversationID, IfcCouponInfo couponInfo);

    IfcAddEtopupReturn addEtopup(IfcAuthenticationData conversationID, IfcCardInfo cardInfo, String mobileNumber);

    IfcAddItemReturn addItem(IfcAuthenticationData conversationID, IfcItemInfo item);

    IfcAddItemByDepartmentReturn addItemByDepartment(IfcAuthenticationData conversationID, IfcDepartmentInfo departmentInfo);

    IfcAddItemListReturn addItemList(IfcAuthenticationData conversationID, List<IfcItemInfo> itemList);

    IfcAddParticularDiscountReturn addParticularDiscount(IfcAuthenticationData conversationID, IfcParticularDiscountInfo details);

    IfcAddRefundReturn addRefund(IfcAuthenticationData conversationID, IfcRefundInfo refund);

    IfcAddSimpleCouponReturn addSimpleCoupon(IfcAuthenticationData conversationID, String uniqueID, int amount, String couponRelatedData);

    IfcAddSimpleRefundReturn addSimpleRefund(IfcAuthenticationData conversationID, String uniqueID, int amount, String customData);

    IfcAddSimpleVoucherReturn addSimpleVoucher(IfcAuthenticationData conversationID, String uniqueID, int amount, String customData);

    IfcAddTenderReturn addTender(IfcAuthenticationData conversationID, IfcTenderInfo tender);

    IfcAddVoucherReturn addVoucher(IfcAuthenticationData conversationID, IfcVoucherInfo voucher);

    IfcBalanceChangedReturn balanceChanged(IfcAuthenticationData conversationID, IfcCurrencyAmount stackBalance, List<IfcCurrencyAmount> boxBalance, List<IfcCashBalanceInfo> cashBalances);

    IfcCheckErrorReturn checkError(IfcAuthenticationData conversationID);

    IfcComputePriceReturn computePrice(IfcAuthenticationData conversationID, IfcComputePriceInfo computePriceInfo);

    IfcCurrentBalanceReturn currentBalance(IfcAuthenticationData conversationID, List<IfcCashBalanceInfo> cashBalances, String balanceCategory);

    IfcDirectModeReturn directMode(IfcAuthenticationData conversationID, String command);

    IfcGetCrateInfoReturn getCrateInfo(IfcAuthenticationData conversationID, String userID, String cardID, int deposit);

    IfcGetEtopupDetailsReturn getEtopupDetails(IfcAuthenticationData conversationID, IfcCardInfo cardInfo);

    IfcGetGlobalPropertiesReturn getGlobalProperties(IfcAuthenticationData conversationID);

    IfcGetItemDetailsReturn getItemDetails(IfcAuthenticationData conversationID, IfcItemDetailsInfo itemDetailsInfo, String currencyCode);

    IfcGetPictureReturn getPicture(IfcAuthenticationData conversationID, String pictureCode);

    IfcGetStatusReturn getStatus(IfcAuthenticationData conversationID);

    IfcHandleAnomalyReturn handleAnomaly(IfcAuthenticationData conversationID, String anomaly, String details);

    IfcJournalDataReturn journalData(IfcAuthenticationData conversationID, List<IfcJournalInfo> journalInfos);

    IfcLoanReturn loan(IfcAuthenticationData conversationID, List<IfcPickupLoanInfo> loanBalance, List<IfcPickupLoanInfo> loans);

    IfcPayWithCardReturn payWithCard(IfcAuthenticationData conversationID, IfcCardInfo cardInfo, String currencyCode, long amount);

    IfcPerformCustomerCardReturn performCustomerCard(IfcAuthenticationData conversationID, String requestType);

    IfcPerformPaymentReturn performPayment(IfcAuthenticationData conversationID, String tenderType, long amount);

    IfcPickupReturn pickup(IfcAuthenticationData conversationID, List<IfcPickupLoanInfo> pickupBalance, List<IfcPickupLoanInfo> pickups);

    IfcPreparePaymentReturn preparePayment(IfcAuthenticationData conversationID);

    IfcPriceChangeReturn priceChange(IfcAuthenticationData conversationID, IfcPriceChangeInfo priceChangeInfo);

    IfcPrintReturn print(IfcAuthenticationData conversationID, String printTarget, List<IfcLine> linesToPrint);

    IfcProcessCustomerCardReturn processCustomerCard(IfcAuthenticationData conversationID, IfcCardInfo cardInfo);

    IfcRecallTransactionReturn recallTransaction(IfcAuthenticationData conversationID, IfcTransactionInfo tid);

    IfcSignOffReturn signOff(IfcAuthenticationData conversationID);

    IfcSignOnReturn signOn(IfcAuthenticationData conversationID, String username, String password, boolean suspendTransaction);

    IfcSpecialReturn special(IfcAuthenticationData conversationID, String method, List<String> parameters, String uniqueID);

    IfcStartTransactionReturn startTransaction(IfcAuthenticationData conversationID, String tid, boolean blockCash);

    IfcStoreTransactionReturn storeTransaction(IfcAuthenticationData conversationID, IfcVerifiedAge verifiedAge);

    IfcTillReportReturn tillReport(IfcAuthenticationData conversationID);

    IfcTransactionFinishedReturn transactionFinished(IfcAuthenticationData conversationID);

    IfcUnpreparePaymentReturn unpreparePayment(IfcAuthenticationData conversationID);

    IfcUnregisterCustomerReturn unregisterCustomer(IfcAuthenticationData conversationID);

    IfcVerifiedCustomerAgeReturn verifiedCustomerAge(IfcAuthenticationData conversationID, IfcVerifiedAge verifiedAge);

    IfcVoidEntryReturn voidEntry(IfcAuthenticationData conversationID, String entryID);

    IfcVoidTransactionReturn voidTransaction(IfcAuthenticationData conversationID, String tid);

    IfcWeighItemReturn weighItem(IfcAuthenticationData conversationID, IfcWeighItemInfo itemWeightInfo);
}
