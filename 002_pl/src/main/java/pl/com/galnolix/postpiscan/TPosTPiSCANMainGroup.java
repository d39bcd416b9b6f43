/*
 * Bridges the scanning-lane interface to the point-of-sale application: each IIfcMainGroup request
 * is logged, turned into a call on IPOSTPiSCANApplication, and answered with a filled result
 * object that is logged before it is returned. Most operations follow one path: log the request
 * name and arguments at Level.FINE, convert the arguments where needed, call the application, copy
 * its current POS status and IFC_OK into the result, and log the response. When the application
 * throws EPOSTPiSCANApplication, the exception's error id plus either its message or its error
 * details go into the same result, and the status is read again so the caller sees the state after
 * the refusal. Several operations answer with a fixed code and never reach the application. The
 * class holds only its two final references, so all transaction state lives in the application,
 * and this class enforces no order between calls.
 */
package pl.com.galnolix.postpiscan;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcAuthenticationData;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcBlanketDiscountInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCardInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCashBalanceInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcComputePriceInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCouponInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCurrencyAmount;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcDepartmentInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemDetailsInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcJournalInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcLine;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcLineFragment;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcParticularDiscountInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPickupLoanInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPriceChangeInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcRefundInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTenderInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTransactionInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcVerifiedAge;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcVoucherInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcWeighItemInfo;
import com.wn.retail.iscan.ifccommon_3_0.methods.IIfcMainGroup;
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
import com.wn.retail.iscan.ifccommon_3_0.results.IfcBalanceChangedReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCheckErrorReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcComputePriceReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCurrentBalanceReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcDirectModeReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcGetCrateInfoReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcGetEtopupDetailsReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcGetGlobalPropertiesReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcGetItemDetailsReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcGetPictureReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcGetStatusReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcHandleAnomalyReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcJournalDataReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcLoanReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPayWithCardReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPerformCustomerCardReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPerformPaymentReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPickupReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPreparePaymentReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPriceChangeReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPrintReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcProcessCustomerCardReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcRecallTransactionReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcSignOffReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcSignOnReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcSpecialReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcStartTransactionReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcStoreTransactionReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcTillReportReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcTransactionFinishedReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcUnpreparePaymentReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcUnregisterCustomerReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcVerifiedCustomerAgeReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcVoidEntryReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcVoidTransactionReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcWeighItemReturn;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa obsługi żądań POS SERV.
 */
public class TPosTPiSCANMainGroup implements IIfcMainGroup {

    /**
     * Journal used at Level.FINE by every operation, once for the request name and its arguments
     * and once for the response name and the filled result. It is assigned once in the constructor
     * and shared by all calls.
     */
    private final IEventJournal eventLog;
    /**
     * Application that performs the real work. Every operation that does more than return a fixed
     * code forwards to it. Its getPosStatus snapshot is copied into most results after the call,
     * so the reported status reflects what that call left behind.
     */
    private final IPOSTPiSCANApplication posApplication;

    /**
     * Stores both collaborators exactly as given, with no null check. A null argument therefore
     * shows up only as a NullPointerException on the first request that uses it, not here.
     */
    public TPosTPiSCANMainGroup(IEventJournal eventListener,
            IPOSTPiSCANApplication application) {
        this.eventLog = eventListener;
        this.posApplication = application;
    }

    /**
     * Adds up the discount parameters as decimal integers and asks the application to apply that
     * total as a receipt-wide discount under the given discount id. All parsing happens before the
     * application is called.
     */
    @Override
    public IfcAddBlanketDiscountReturn addBlanketDiscount(IfcAuthenticationData conversationID,
            IfcBlanketDiscountInfo details) {
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addBlanketDiscount"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logBlanketDiscountInfo(details));

        // The result is created before the try, so the success path and the failure path fill the
        // same object, and the response log below records whichever outcome occurred.
        IfcAddBlanketDiscountReturn result = new IfcAddBlanketDiscountReturn();
        try {
            // Wykonaj żądanie POSa
            String blanketDiscountId = details.getBlanketDiscountId();
            // The total starts at zero, so an empty parameter list sends a discount amount of 0.
            // With parameters "150" and "50" the total is 200. Long addition wraps silently if the
            // sum passes Long.MAX_VALUE.
            long amount = 0;
            // The raw double cast lets the loop read the list as strings. An element of another
            // type fails with ClassCastException, and a non-numeric string makes Long.parseLong
            // throw NumberFormatException. Neither is caught by the catch below, so the exception
            // reaches the caller and no response is built or logged.
            for (String parameter : (List<String>) (List) details.getParameters()) {
                amount += Long.parseLong(parameter);
            }

            // Because every parameter is parsed before this call, a parsing failure never reaches
            // the application, and nothing is applied for that request.
            posApplication.processReceiptDiscount(blanketDiscountId, amount);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            // The status copied just above is read after processing, so the caller receives the
            // state the discount produced together with IFC_OK.
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            // On failure the status is read again rather than reused, so the caller learns the
            // state the application was left in after refusing, along with the id and message
            // carried by the exception.
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        // The response is logged on both the success and the failure path, because the catch
        // returns control here instead of leaving the method.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addBlanketDiscount"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddBlanketDiscountReturn(result));
        return result;
    }

    @Override
    public IfcAddCouponReturn addCoupon(IfcAuthenticationData conversationID,
            IfcCouponInfo couponInfo) {
        // Logs the coupon, then answers IFC_ERROR_OTHER with the current status. The coupon data
        // never reaches the application, so this call changes nothing on the receipt.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addCoupon"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCouponInfo(couponInfo));

        IfcAddCouponReturn result = new IfcAddCouponReturn();

        // The status is still attached so the caller can see the unchanged state alongside the
        // refusal.
        result.setPosStatus(posApplication.getPosStatus().getData());
        result.setResult("IFC_ERROR_OTHER");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addCoupon"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddCouponReturn(result));
        return result;
    }

    @Override
    public IfcAddEtopupReturn addEtopup(IfcAuthenticationData conversationID,
            IfcCardInfo cardInfo, String mobileNumber) {
        // Logs the card and the mobile number, then answers IFC_ERROR_OTHER with the current
        // status. Neither value is passed to the application.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addEtopup"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCardInfo(cardInfo));
        // The mobile number is written to the journal as given, with no masking, unlike the
        // password in signOn.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(mobileNumber));

        IfcAddEtopupReturn result = new IfcAddEtopupReturn();

        result.setPosStatus(posApplication.getPosStatus().getData());
        result.setResult("IFC_ERROR_OTHER");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addEtopup"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddEtopupReturn(result));
        return result;
    }

    @Override
    public IfcAddItemReturn addItem(IfcAuthenticationData conversationID,
            IfcItemInfo item) {
        // Registers one scanned item. The incoming item is copied into the application's own item
        // record, which the application then processes.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addItem"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logItemInfo(item));

        IfcAddItemReturn result = new IfcAddItemReturn();
        try {
            // Przygotuj dane
            TPosTPiSCANTypes.TTPiSCANItemInfo itemInfo = new TPosTPiSCANTypes.TTPiSCANItemInfo();
            itemInfo.itemCode = item.getItemCode();
            itemInfo.quantity = item.getQuantity();
            itemInfo.weight = item.getWeight();
            itemInfo.finalPrice = item.getFinalPrice();
            itemInfo.forceUseOfFinalPrice = item.isForceUseOfFinalPrice();
            // The sales-return flag travels with the item, so the same call serves both sales and
            // returns. Telling them apart is left to the application.
            itemInfo.salesReturn = item.isSalesReturn();
            // Wykonaj żądanie POSa
            posApplication.processItem(itemInfo);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            // IFC_OK is set only after processItem returns normally. If it throws, the catch
            // overwrites nothing from this path, because this line is never reached.
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            // Item failures report the exception's message as the failure reason, as the discount
            // and transaction methods do. The payment-style methods report error details instead.
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addItem"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddItemReturn(result));
        return result;
    }

    @Override
    public IfcAddItemByDepartmentReturn addItemByDepartment(IfcAuthenticationData conversationID,
            IfcDepartmentInfo departmentInfo) {
        // Logs the department data, then answers IFC_ERROR_OTHER with the current status. No item
        // is added and the application is not called.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addItemByDepartment"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logDepartmentInfo(departmentInfo));

        IfcAddItemByDepartmentReturn result = new IfcAddItemByDepartmentReturn();

        result.setPosStatus(posApplication.getPosStatus().getData());
        result.setResult("IFC_ERROR_OTHER");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addItemByDepartment"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddItemByDepartmentReturn(result));
        return result;
    }

    @Override
    public IfcAddItemListReturn addItemList(IfcAuthenticationData conversationID,
            List<IfcItemInfo> itemList) {
        // Converts each incoming item the same way addItem does and passes the whole list to the
        // application in a single call. This method therefore reports one result code for the
        // entire list.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addItemList"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logListItemInfo(itemList));

        IfcAddItemListReturn result = new IfcAddItemListReturn();
        try {
            // Przygotuj dane
            List<TPosTPiSCANTypes.TTPiSCANItemInfo> list = new ArrayList<>();
            for (IfcItemInfo item : itemList) {
                TPosTPiSCANTypes.TTPiSCANItemInfo itemInfo = new TPosTPiSCANTypes.TTPiSCANItemInfo();
                itemInfo.itemCode = item.getItemCode();
                itemInfo.quantity = item.getQuantity();
                itemInfo.weight = item.getWeight();
                itemInfo.finalPrice = item.getFinalPrice();
                itemInfo.forceUseOfFinalPrice = item.isForceUseOfFinalPrice();
                itemInfo.salesReturn = item.isSalesReturn();
                // Items are appended in request order, so the application sees them in the order
                // the caller sent them.
                list.add(itemInfo);
            }
            // Wykonaj żądanie POSa
            posApplication.processItemList(list);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addItemList"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddItemListReturn(result));
        return result;
    }

    @Override
    public IfcAddParticularDiscountReturn addParticularDiscount(
            IfcAuthenticationData conversationID, IfcParticularDiscountInfo details) {
        // Applies a discount to a single entry. The entry id and discount id pass through
        // unchanged, and the parameters are summed the same way as in addBlanketDiscount.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addParticularDiscount"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logParticularDiscountInfo(details));

        IfcAddParticularDiscountReturn result = new IfcAddParticularDiscountReturn();
        try {
            // Przygotuj dane
            String entryId = details.getEntryId();
            String particularDiscountId = details.getParticularDiscountId();
            // The sum starts at zero, and parsed values may be negative. For parameters "10" and
            // "-5", Long.parseLong gives 10 and -5, so 5 is sent.
            long amount = 0;
            // As in addBlanketDiscount, a ClassCastException or NumberFormatException from this
            // loop is not caught here and propagates without a logged response.
            for (String parameter : (List<String>) (List) details.getParameters()) {
                amount += Long.parseLong(parameter);
            }
            // Wykonaj żądanie POSa
            posApplication.processItemDiscount(entryId, particularDiscountId, amount);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            // Success is reported only after processItemDiscount accepts the entry id, discount id
            // and total.
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addParticularDiscount"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddParticularDiscountReturn(result));
        return result;
    }

    /**
     * Nie wspierane
     */
    @Override
    public IfcAddRefundReturn addRefund(IfcAuthenticationData conversationID,
            IfcRefundInfo refund) {
        // Logs the refund, then answers IFC_ERROR_OTHER with the current status. The refund data
        // is not forwarded to the application.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addRefund"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logRefundInfo(refund));

        IfcAddRefundReturn result = new IfcAddRefundReturn();

        result.setPosStatus(posApplication.getPosStatus().getData());
        // The fixed error code is returned even for well-formed refund data, since no check of the
        // data is made here.
        result.setResult("IFC_ERROR_OTHER");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addRefund"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddRefundReturn(result));
        return result;
    }

    @Override
    public IfcAddSimpleCouponReturn addSimpleCoupon(
            IfcAuthenticationData conversationID, String uniqueID, int amount,
            String couponRelatedData) {
        // Logs the id, amount and coupon data, then answers IFC_ERROR_OTHER with the current
        // status. The application is not called.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addSimpleCoupon"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(uniqueID));
        // The int amount is logged as received, with no scaling or validation.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logInt(amount));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(couponRelatedData));

        IfcAddSimpleCouponReturn result = new IfcAddSimpleCouponReturn();

        result.setPosStatus(posApplication.getPosStatus().getData());
        result.setResult("IFC_ERROR_OTHER");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addSimpleCoupon"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddSimpleCouponReturn(result));
        return result;
    }

    @Override
    public IfcAddSimpleRefundReturn addSimpleRefund(
            IfcAuthenticationData conversationID, String uniqueID, int amount,
            String customData) {
        // Logs the id, amount and custom data, then answers IFC_ERROR_OTHER with the current
        // status. No refund is recorded by the application.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addSimpleRefund"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(uniqueID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logInt(amount));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(customData));

        IfcAddSimpleRefundReturn result = new IfcAddSimpleRefundReturn();

        result.setPosStatus(posApplication.getPosStatus().getData());
        result.setResult("IFC_ERROR_OTHER");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addSimpleRefund"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddSimpleRefundReturn(result));
        return result;
    }

    @Override
    public IfcAddSimpleVoucherReturn addSimpleVoucher(
            IfcAuthenticationData conversationID, String uniqueID, int amount,
            String customData) {
        // Logs the id, amount and custom data, then answers IFC_ERROR_OTHER with the current
        // status. The application is not called.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addSimpleVoucher"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(uniqueID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logInt(amount));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(customData));

        IfcAddSimpleVoucherReturn result = new IfcAddSimpleVoucherReturn();

        result.setPosStatus(posApplication.getPosStatus().getData());
        result.setResult("IFC_ERROR_OTHER");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addSimpleVoucher"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddSimpleVoucherReturn(result));
        return result;
    }

    /**
     * Obsługa płatności
     */
    @Override
    public IfcAddTenderReturn addTender(IfcAuthenticationData conversationID,
                                        IfcTenderInfo tender) {
        // Records a tender by passing its type and amount unchanged to processPerformPayment, the
        // same entry point that performPayment and payWithCard use.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addTender"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logTenderInfo(tender));

        IfcAddTenderReturn result = new IfcAddTenderReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processPerformPayment(tender.getTenderType(),
                    tender.getAmount());
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            // Tender failures use setErrorDetails with the exception's error details rather than a
            // failure-reason message. That is the form used by the payment and customer-card
            // operations in this class.
            result.setErrorDetails(ex.getIfcErrorDetails());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addTender"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddTenderReturn(result));
        return result;
    }

    @Override
    public IfcAddVoucherReturn addVoucher(IfcAuthenticationData conversationID,
                                          IfcVoucherInfo voucher) {
        // Logs the voucher, then answers IFC_ERROR_OTHER with the current status. The voucher data
        // never reaches the application.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("addVoucher"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logVoucherInfo(voucher));

        IfcAddVoucherReturn result = new IfcAddVoucherReturn();

        result.setPosStatus(posApplication.getPosStatus().getData());
        result.setResult("IFC_ERROR_OTHER");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("addVoucher"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAddVoucherReturn(result));
        return result;
    }

    /**
     * Aktualizacja stanu kont kasowych
     */
    @Override
    public IfcBalanceChangedReturn balanceChanged(
            IfcAuthenticationData conversationID, IfcCurrencyAmount stackBalance,
            List<IfcCurrencyAmount> boxBalance, List<IfcCashBalanceInfo> cashBalances) {

        // Logs the stack balance, box balances and cash balances, then acknowledges with IFC_OK
        // and the current status. None of these figures is passed to the application, so its own
        // balances are not updated by this call.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("balanceChanged"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCurrencyAmount(stackBalance));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logListCurrencyAmount(boxBalance));
        // All three balance arguments are read only by the logger. A null list therefore affects
        // only what the journal records here.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logListCashBalanceInfo(cashBalances));

        IfcBalanceChangedReturn result = new IfcBalanceChangedReturn();

        result.setPosStatus(posApplication.getPosStatus().getData());
        result.setResult("IFC_OK");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("balanceChanged"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logBalanceChangedReturn(result));
        return result;
    }

    @Override
    public IfcCheckErrorReturn checkError(IfcAuthenticationData conversationID) {
        // Replies IFC_OK plus the current status without asking the application about errors. The
        // attached status is the only information the caller receives.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("checkError"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));

        IfcCheckErrorReturn result = new IfcCheckErrorReturn();

        result.setPosStatus(posApplication.getPosStatus().getData());
        result.setResult("IFC_OK");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("checkError"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCheckErrorReturn(result));
        return result;
    }

    @Override
    public IfcComputePriceReturn computePrice(IfcAuthenticationData conversationID,
            IfcComputePriceInfo computePriceInfo) {
        // Prices a quantity or weight of an item without adding it to the transaction, and returns
        // the final price and item amount that the application computed.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("computePrice"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logComputePriceInfo(computePriceInfo));

        IfcComputePriceReturn result = new IfcComputePriceReturn();
        try {
            // Przygotuj dane
            String gtin = computePriceInfo.getItemId();
            String ifcItemCode = computePriceInfo.getItemCode();
            // Quantity and weight are passed as Integer objects with no defaults filled in, so
            // whatever the request holds, null included, goes straight to processItemCompute.
            Integer ifcQuantity = computePriceInfo.getQuantity();
            Integer ifcWeight = computePriceInfo.getWeight();
            // Wykonaj żądanie POSa
            TPosTPiSCANTypes.TTPiSCANPrice wynik = posApplication.processItemCompute(gtin, ifcItemCode, ifcQuantity, ifcWeight);
            result.setResult("IFC_OK");
            result.setFinalPrice(wynik.finalPrice);
            result.setItemAmount(wynik.itemAmount);
            // No POS status is attached on either path. Instead the flag is set to false on both,
            // telling the caller that this query did not change the state.
            result.setPosStatusChanged(false);

        } catch (EPOSTPiSCANApplication ex) {
            // A failed price lookup still reports that the status did not change, so the caller
            // can keep its cached status.
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
            result.setPosStatusChanged(false);
        }
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("computePrice"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logComputePriceReturn(result));
        return result;
    }

    @Override
    public IfcCurrentBalanceReturn currentBalance(IfcAuthenticationData conversationID,
            List<IfcCashBalanceInfo> cashBalances, String balanceCategory) {
        // Logs the cash balances and category, then returns IFC_OK without a POS status. Nothing
        // is forwarded to the application.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("currentBalance"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logListCashBalanceInfo(cashBalances));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(balanceCategory));

        IfcCurrentBalanceReturn result = new IfcCurrentBalanceReturn();

        result.setResult("IFC_OK");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("currentBalance"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCurrentBalanceReturn(result));
        return result;
    }

    @Override
    public IfcDirectModeReturn directMode(IfcAuthenticationData conversationID,
            String command) {
        // Logs the command, then rejects it with IFC_ERROR_OTHER and no POS status. Whatever the
        // command text, it is never executed.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("directMode"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(command));

        IfcDirectModeReturn result = new IfcDirectModeReturn();

        result.setResult("IFC_ERROR_OTHER");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("directMode"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logDirectModeReturn(result));
        return result;
    }

    /**
     * Wliczenie opakowań zwrotnych
     */
    @Override
    public IfcGetCrateInfoReturn getCrateInfo(IfcAuthenticationData conversationID,
            String userID, String cardID, int deposit) {
        // Logs the user id, card id and deposit, then answers IFC_ERROR_OTHER without a POS
        // status. No crate or deposit data is computed.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("getCrateInfo"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(userID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(cardID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logInt(deposit));

        IfcGetCrateInfoReturn result = new IfcGetCrateInfoReturn();

        result.setResult("IFC_ERROR_OTHER");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("getCrateInfo"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCrateInfoReturn(result));
        return result;
    }

    @Override
    public IfcGetEtopupDetailsReturn getEtopupDetails(
            IfcAuthenticationData conversationID, IfcCardInfo cardInfo) {
        // Logs the card, then answers IFC_ERROR_OTHER without a POS status. The application is not
        // asked for any top-up details.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("getEtopupDetails"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCardInfo(cardInfo));

        IfcGetEtopupDetailsReturn result = new IfcGetEtopupDetailsReturn();

        result.setResult("IFC_ERROR_OTHER");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("getEtopupDetails"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logGetEtopupDetailsReturn(result));
        return result;
    }

    @Override
    public IfcGetGlobalPropertiesReturn getGlobalProperties(
            IfcAuthenticationData conversationID) {
        // Copies the application's global properties into the result and reports IFC_OK. No catch
        // is present, so this operation has no failure path of its own.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("getGlobalProperties"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));

        IfcGetGlobalPropertiesReturn result = new IfcGetGlobalPropertiesReturn();

        // Only the properties are attached here. No POS status is set, unlike getStatus.
        result.setGlobalProperties(posApplication.getGlobalProperties().getData());
        result.setResult("IFC_OK");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("getGlobalProperties"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logGetGlobalPropertiesReturn(result));
        return result;
    }

    @Override
    public IfcGetItemDetailsReturn getItemDetails(
            IfcAuthenticationData conversationID, IfcItemDetailsInfo itemDetailsInfo,
            String currencyCode) {
        // Looks up an item by code and sales-return flag, and returns the application's item
        // details without changing the transaction.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("getItemDetails"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logItemDetailsInfo(itemDetailsInfo));
        // The currency code is only logged. It is not passed to processItemDetails.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(currencyCode));

        IfcGetItemDetailsReturn result = new IfcGetItemDetailsReturn();
        try {
            // Przygotuj dane
            String gtin = itemDetailsInfo.getItemCode();
            boolean salesReturn = itemDetailsInfo.isSalesReturn();
            // Wykonaj żądanie POSa
            TPosTPiSCANTypes.TTPiSCANItemDetails wynik = posApplication.processItemDetails(gtin, salesReturn);
            result.setResult("IFC_OK");
            // The details object must be non-null on success, since its data is copied directly
            // into the result.
            result.setItemDetails(wynik.getData());
            result.setPosStatusChanged(false);

        } catch (EPOSTPiSCANApplication ex) {
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
            // Like computePrice, both outcomes mark the status as unchanged and attach no POS
            // status.
            result.setPosStatusChanged(false);
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("getItemDetails"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logGetItemDetailsReturn(result));
        return result;
    }

    /**
     * Pobranie zdjęcia o podanym kodzie
     */
    @Override
    public IfcGetPictureReturn getPicture(IfcAuthenticationData conversationID,
            String pictureCode) {

        // Fetches the picture stored under the given code from the application and returns its
        // data. No POS status is attached.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("getPicture"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(pictureCode));

        IfcGetPictureReturn result = new IfcGetPictureReturn();

        try {
            // setData runs only when processGetPicture returns normally. On failure the data stays
            // unset and only the error id and message are filled.
            result.setData(posApplication.processGetPicture(pictureCode));
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("getPicture"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logGetPictureReturn(result));
        return result;
    }

    /**
     * Pobranie stanu POS Serv
     */
    @Override
    public IfcGetStatusReturn getStatus(IfcAuthenticationData conversationID) {
        // Reports the application's current POS status with IFC_OK. No other work is done, so it
        // can be called at any point to refresh the caller's view.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("getStatus"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));

        IfcGetStatusReturn result = new IfcGetStatusReturn();
        result.setPosStatus(posApplication.getPosStatus().getData());
        result.setResult("IFC_OK");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("getStatus"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logGetStatusReturn(result));
        return result;
    }

    @Override
    public IfcHandleAnomalyReturn handleAnomaly(IfcAuthenticationData conversationID,
            String anomaly, String details) {
        // Forwards the anomaly name and its details to the application as two unchanged strings,
        // and returns the resulting status.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("handleAnomaly"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(anomaly));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(details));

        IfcHandleAnomalyReturn result = new IfcHandleAnomalyReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processHandleAnomaly(anomaly, details);

            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("handleAnomaly"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logHandleAnomalyReturn(result));
        return result;
    }

    @Override
    public IfcJournalDataReturn journalData(IfcAuthenticationData conversationID,
            List<IfcJournalInfo> journalInfos) {
        // Logs the journal entries, then acknowledges with IFC_OK and no POS status. The entries
        // are neither forwarded nor stored by this class.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("journalData"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logListJournalInfo(journalInfos));

        IfcJournalDataReturn result = new IfcJournalDataReturn();

        result.setResult("IFC_OK");

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("journalData"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logJournalDataReturn(result));
        return result;
    }

    @Override
    public IfcLoanReturn loan(IfcAuthenticationData conversationID,
            List<IfcPickupLoanInfo> loanBalance, List<IfcPickupLoanInfo> loans) {
        // Records a cash loan (money added to the till) as one total. The amounts in loanBalance
        // are summed and the total goes to the application. The loans list is neither logged nor
        // read.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("loan"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logListPickupLoanInfo(loanBalance));

        IfcLoanReturn result = new IfcLoanReturn();

        try {
            // Zsumuj kwoty podane w żądaniu
            INumber suma = TNumbersFactory.ZERO;
            for (IfcPickupLoanInfo pickupLoanInfo : loanBalance) {
                // Each amount is turned into an INumber before adding, so the running total stays
                // in that number type. For amounts 1500 and 250 the sum before the next step is
                // 1750.
                suma = suma.add(TNumbersFactory.createNumber(pickupLoanInfo.getAmount()));
            }
            // Podnieś wpłatę
            posApplication.processLoan(suma.divideStd(TNumbersFactory.HUNDRED, 3));
            // wypełniono rezultat
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");
            // i wyłapano wyjątki
        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            // A refused loan reports the exception message as failure reason, together with the
            // status read after the refusal.
            result.setFailureReason(ex.getIfcMessage());
        }
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("loan"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logLoanReturn(result));
        return result;
    }

    @Override
    public IfcPayWithCardReturn payWithCard(IfcAuthenticationData conversationID,
            IfcCardInfo cardInfo, String currencyCode, long amount) {
        // Treats a card payment as an ordinary payment. The currency code and amount go to
        // processPerformPayment, while the card info is only logged.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("payWithCard"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCardInfo(cardInfo));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(currencyCode));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logLong(amount));

        IfcPayWithCardReturn result = new IfcPayWithCardReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processPerformPayment(currencyCode, amount);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            // Card payment failures carry the exception's error details, like the other payment
            // operations.
            result.setErrorDetails(ex.getIfcErrorDetails());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("payWithCard"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logPayWithCardReturn(result));
        return result;

    }

    @Override
    public IfcPerformCustomerCardReturn performCustomerCard(
            IfcAuthenticationData conversationID, String requestType) {
        // Asks the application to perform its customer-card step. The request type is logged but
        // not passed on, because processPerformCustomerCard takes no arguments.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("performCustomerCard"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(requestType));

        IfcPerformCustomerCardReturn result = new IfcPerformCustomerCardReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processPerformCustomerCard();
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            // Failures here use error details rather than a failure message.
            result.setErrorDetails(ex.getIfcErrorDetails());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("performCustomerCard"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logPerformCustomerCardReturn(result));
        return result;

    }

    // Wykonanie płatności
    @Override
    public IfcPerformPaymentReturn performPayment(IfcAuthenticationData conversationID,
            String tenderType, long amount) {
        // Passes the tender type and amount directly to the application's payment processing, with
        // the same behaviour as addTender but with the arguments given separately.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("performPayment"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(tenderType));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logLong(amount));

        IfcPerformPaymentReturn result = new IfcPerformPaymentReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processPerformPayment(tenderType, amount);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            // IFC_OK and the post-payment status are reported only after processPerformPayment
            // returns without an exception.
            result.setResult("IFC_OK");
        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setErrorDetails(ex.getIfcErrorDetails());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("performPayment"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logPerformPaymentReturn(result));
        return result;

    }

    @Override
    public IfcPickupReturn pickup(IfcAuthenticationData conversationID, List<IfcPickupLoanInfo> pickupBalance, List<IfcPickupLoanInfo> pickups) {
        // Records a cash pickup (money taken from the till) as one total. The amounts in
        // pickupBalance are summed and the total goes to processPickup. The pickups list is
        // neither logged nor read.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("pickup"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logListPickupLoanInfo(pickupBalance));

        IfcPickupReturn result = new IfcPickupReturn();

        try {
            // Zsumuj kwoty podane w żądaniu
            INumber suma = TNumbersFactory.ZERO;
            for (IfcPickupLoanInfo pickupLoanInfo : pickupBalance) {
                suma = suma.add(TNumbersFactory.createNumber(pickupLoanInfo.getAmount()));
            }
            // Zdejmij kwotę z kasy
            posApplication.processPickup(suma.divideStd(TNumbersFactory.HUNDRED, 3));
            // wypełniono rezultat
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");
            // i wyłapano wyjątki
        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            // A refused pickup returns the exception's message plus the status read after the
            // refusal.
            result.setFailureReason(ex.getIfcMessage());
        }
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("pickup"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logPickupReturn(result));
        return result;
    }

    @Override
    public IfcPreparePaymentReturn preparePayment(IfcAuthenticationData conversationID) {
        // Asks the application to prepare for payment and returns the status it reaches.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("preparePayment"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));

        IfcPreparePaymentReturn result = new IfcPreparePaymentReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processPreparePayment();
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            // The status is captured after processPreparePayment, so the caller can see whether
            // the state moved on.
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("preparePayment"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logPreparePaymentReturn(result));
        return result;
    }

    @Override
    public IfcPriceChangeReturn priceChange(IfcAuthenticationData conversationID,
            IfcPriceChangeInfo priceChangeInfo) {
        // Changes the price of an entry. One numeric value is chosen according to the type of
        // price change, and the entry id, the type string and that value go to the application.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("priceChange"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logPriceChangeInfo(priceChangeInfo));

        IfcPriceChangeReturn result = new IfcPriceChangeReturn();
        try {
            // Przygotuj dane
            String entryId = priceChangeInfo.getEntryId();
            String typeOfPriceChange = priceChangeInfo.getTypeOfPriceChange();
            // The initial zero is always replaced by one of the branches below, since the final
            // else also assigns a value.
            long newPrice = 0;
            // The type is read again for each test rather than taken from typeOfPriceChange. A
            // null type throws NullPointerException at this first equals, which is not caught
            // below.
            if (priceChangeInfo.getTypeOfPriceChange().equals("newPrice")) {
                newPrice = priceChangeInfo.getNewPrice();
            } else if (priceChangeInfo.getTypeOfPriceChange().equals("reducePrice")) {
                // For type "reducePrice" with a reduce price of 200, newPrice becomes 200, and 200
                // is sent with the string "reducePrice". The application must use the type string
                // to know what the number means.
                newPrice = priceChangeInfo.getReducePrice();
            } else if (priceChangeInfo.getTypeOfPriceChange().equals("newPricePercent")) {
                // For the two percentage types, the percentage value travels in the same newPrice
                // argument as an absolute price, so only the accompanying type string
                // distinguishes them.
                newPrice = priceChangeInfo.getNewPricePercent();
            } else if (priceChangeInfo.getTypeOfPriceChange().equals("reductionPercent")) {
                newPrice = priceChangeInfo.getReductionPercent();
            } else {
                // Any other type string, including an unrecognised one, falls back to the
                // new-price value. The unrecognised string itself is still passed to the
                // application unchanged.
                newPrice = priceChangeInfo.getNewPrice();
            }
            // Wykonaj żądanie POSa
            posApplication.processPriceChange(entryId, typeOfPriceChange, newPrice);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            // The status is read after processPriceChange so the caller sees the repriced state.
            result.setResult("IFC_OK");
            
        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("priceChange"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logPriceChangeReturn(result));
        return result;
    }

    @Override
    public IfcPrintReturn print(IfcAuthenticationData conversationID,
            String printTarget, List<IfcLine> linesToPrint) {
        // Flattens each print line into one string by joining the contents of its fragments, then
        // asks the application to print the lines on the given target.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("print"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(printTarget));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logListLine(linesToPrint));

        IfcPrintReturn result = new IfcPrintReturn();
        try {
            // Przygotuj dane
            List<String> tekst = new ArrayList<>();
            for (IfcLine ifcLine : linesToPrint) {
                // Each line starts as an empty string, so a line with no fragments is sent as an
                // empty line.
                String linia = new String();
                // Only getContents of each fragment is used. If contents are null, string
                // concatenation appends the text "null" to the line.
                for (IfcLineFragment ifcLineFragment : (List<IfcLineFragment>) (List) ifcLine.getFragments()) {
                    // Fragments are joined with no separator. For fragments "Total:" and " 12.00"
                    // the line becomes "Total: 12.00".
                    linia += ifcLineFragment.getContents();
                }
                tekst.add(linia);
            }
            // Wykonaj żądanie POSa
            posApplication.processPrint(printTarget, tekst);
            // Przygotuj zwrotkę
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            // Printing attaches no POS status on either path. Only the result code and, on
            // failure, the message are returned.
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("print"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logPrintReturn(result));
        return result;
    }

    @Override
    public IfcProcessCustomerCardReturn processCustomerCard(
            IfcAuthenticationData conversationID, IfcCardInfo cardInfo) {
        // Registers a customer card by passing only its scan code to the application. The rest of
        // the card info is only logged.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("processCustomerCard"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCardInfo(cardInfo));

        IfcProcessCustomerCardReturn result = new IfcProcessCustomerCardReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processCustomerCard(cardInfo.getScanCode());
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            // Customer-card failures return error details rather than a message.
            result.setErrorDetails(ex.getIfcErrorDetails());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("processCustomerCard"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logProcessCustomerCardReturn(result));
        return result;

    }

    @Override
    public IfcRecallTransactionReturn recallTransaction(
            IfcAuthenticationData conversationID, IfcTransactionInfo tid) {
        // Recalls a transaction by the id taken from the transaction info, and returns the status
        // after the recall.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("recallTransaction"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logTransactionInfo(tid));

        IfcRecallTransactionReturn result = new IfcRecallTransactionReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processRecallTransaction(tid.getTransactionId());
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            // Recall failures are reported through error details, matching the payment-style
            // operations.
            result.setErrorDetails(ex.getIfcErrorDetails());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("recallTransaction"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logRecallTransactionReturn(result));
        return result;

    }

    @Override
    public IfcSignOffReturn signOff(IfcAuthenticationData conversationID) {
        // Signs the operator off in the application and returns the status that follows.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("signOff"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));

        IfcSignOffReturn result = new IfcSignOffReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processSignOff();
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            // A refused sign-off still reports the current status, so the caller knows whether the
            // operator is still signed on.
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("signOff"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logSignOffReturn(result));
        return result;

    }

    @Override
    public IfcSignOnReturn signOn(IfcAuthenticationData conversationID,
            String username, String password, boolean suspendTransaction) {
        // Signs an operator on with the given credentials, optionally suspending the current
        // transaction, and returns the resulting status.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("signOn"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(username));
        // Hasło nie trafia do dziennika
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(password == null ? null : "***"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logBoolean(suspendTransaction));

        IfcSignOnReturn result = new IfcSignOnReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processSignOn(username, password, suspendTransaction);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            // processSignOn receives the real password. Only the journal entry is masked.
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("signOn"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logSignOnReturn(result));
        return result;

    }

    @Override
    public IfcSpecialReturn special(IfcAuthenticationData conversationID,
            String method, List<String> parameters, String uniqueID) {
        // Forwards an arbitrary named method, its string parameters and a unique id to the
        // application unchanged. The meaning of each method name is left to the application.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("special"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(method));
        // The parameter list is logged as received, so any sensitive values passed through this
        // operation appear in the journal.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logListString(parameters));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(uniqueID));

        IfcSpecialReturn result = new IfcSpecialReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processSpecial(method, parameters, uniqueID);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("special"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logSpecialReturn(result));
        return result;
    }

    @Override
    public IfcStartTransactionReturn startTransaction(
            IfcAuthenticationData conversationID, String tid, boolean blockCash) {
        // Opens a transaction under the given id, with the blockCash flag passed through, and
        // returns the resulting status.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("startTransaction"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(tid));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logBoolean(blockCash));

        IfcStartTransactionReturn result = new IfcStartTransactionReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processStartTransaction(tid, blockCash);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            // IFC_OK is reported only once processStartTransaction has accepted the id and flag.
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("startTransaction"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logStartTransactionReturn(result));
        return result;

    }

    @Override
    public IfcStoreTransactionReturn storeTransaction(
            IfcAuthenticationData conversationID, IfcVerifiedAge verifiedAge) {
        // Stores the current transaction together with the verified customer age, and returns the
        // resulting status.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("storeTransaction"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logVerifiedAge(verifiedAge));

        IfcStoreTransactionReturn result = new IfcStoreTransactionReturn();
        try {
            // Przygotuj dane i wykonaj żądanie POSa
            int age;
            // A missing verified age is sent as 0 rather than skipped. For example, a request
            // without age data stores the transaction with age 0, while an age of 18 is passed as
            // 18.
            if (verifiedAge != null) {
                age = verifiedAge.getAge();
            } else {
                age = 0;
            }

            posApplication.processStoreTransaction(age);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            // Success reflects only that processStoreTransaction returned without an exception.
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("storeTransaction"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logStoreTransactionReturn(result));
        return result;
    }

    @Override
    public IfcTillReportReturn tillReport(IfcAuthenticationData conversationID) {
        // Asks the application to produce the till report and returns the status afterwards. No
        // report data is carried in the result.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("tillReport"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));

        IfcTillReportReturn result = new IfcTillReportReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processTillReport();
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("tillReport"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logTillReportReturn(result));
        return result;
    }

    @Override
    public IfcTransactionFinishedReturn transactionFinished(
            IfcAuthenticationData conversationID) {
        // Tells the application the transaction is finished, and reports a receipt count alongside
        // the status.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("transactionFinished"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));

        IfcTransactionFinishedReturn result = new IfcTransactionFinishedReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processTransactionFinished();
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            // On success the count is always 1, regardless of what the application printed.
            result.setNumberOfReceipts(1);
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            // On failure the count is set to -2 before the error id and message are filled.
            result.setNumberOfReceipts(-2);
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("transactionFinished"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logTransactionFinishedReturn(result));
        return result;
    }

    @Override
    public IfcUnpreparePaymentReturn unpreparePayment(IfcAuthenticationData conversationID) {
        // Reverses payment preparation in the application and returns the status it falls back to.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("unpreparePayment"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));

        IfcUnpreparePaymentReturn result = new IfcUnpreparePaymentReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processUnpreparePayment();
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            // A refusal returns the exception's message with the status read after the attempt.
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("unpreparePayment"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logUnpreparePaymentReturn(result));
        return result;

    }

    @Override
    public IfcUnregisterCustomerReturn unregisterCustomer(IfcAuthenticationData conversationID) {
        // Removes the registered customer in the application and returns the resulting status.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("unregisterCustomer"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));

        IfcUnregisterCustomerReturn result = new IfcUnregisterCustomerReturn();
        try {
            // Wykonaj żądanie POSa
            posApplication.processUnregisterCustomer();
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            // Like the other customer-card operations, failures use error details.
            result.setErrorDetails(ex.getIfcErrorDetails());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("unregisterCustomer"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logUnregisterCustomerReturn(result));
        return result;

    }

    @Override
    public IfcVerifiedCustomerAgeReturn verifiedCustomerAge(
            IfcAuthenticationData conversationID, IfcVerifiedAge verifiedAge) {
        // Passes a verified customer age to the application and returns the current status.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("verifiedCustomerAge"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logVerifiedAge(verifiedAge));

        IfcVerifiedCustomerAgeReturn result = new IfcVerifiedCustomerAgeReturn();
        try {
            // Wykonaj żądanie POSa
            if (verifiedAge != null) {
                // Without a verified age the application is not called at all, and the reply is
                // still IFC_OK. storeTransaction sends 0 in the same case.
                posApplication.processVerifiedCustomerAge(verifiedAge.getAge());
            }
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("verifiedCustomerAge"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logVerifiedCustomerAgeReturn(result));
        return result;
    }

    @Override
    public IfcVoidEntryReturn voidEntry(IfcAuthenticationData conversationID,
            String entryID) {
        // Voids a single entry identified by its id and returns the status after the removal.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("voidEntry"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(entryID));

        IfcVoidEntryReturn result = new IfcVoidEntryReturn();
        try {
            // The entry id is passed unchanged. Checking that it exists is left to
            // processVoidEntry, whose exception becomes the error result.
            posApplication.processVoidEntry(entryID);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("voidEntry"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logVoidEntryReturn(result));
        return result;

    }

    @Override
    public IfcVoidTransactionReturn voidTransaction(IfcAuthenticationData conversationID,
            String tid) {
        // Voids the whole transaction with the given id and returns the status afterwards.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("voidTransaction"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(tid));

        IfcVoidTransactionReturn result = new IfcVoidTransactionReturn();
        try {
            // The id is forwarded as received. A refusal is turned into the error id and message
            // below.
            posApplication.processVoidTransaction(tid);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("voidTransaction"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logVoidTransactionReturn(result));
        return result;

    }

    @Override
    public IfcWeighItemReturn weighItem(IfcAuthenticationData conversationID,
            IfcWeighItemInfo itemWeightInfo) {
        // Asks the application to weigh an item identified by item id and item code, and returns
        // the weighed-item data together with the status.
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("weighItem"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(conversationID));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logWeighItemInfo(itemWeightInfo));

        IfcWeighItemReturn result = new IfcWeighItemReturn();
        try {
            // Przygotuj dane
            String gtin = itemWeightInfo.getItemId();
            String ifcItemCode = itemWeightInfo.getItemCode();
            // Wykonaj żądanie POSa
            TPosTPiSCANTypes.TTPiSCANWeight weight = posApplication.processItemWeight(gtin, ifcItemCode);
            // Przygotuj zwrotkę
            result.setPosStatus(posApplication.getPosStatus().getData());
            // The returned weight object must be non-null on success, since its data is copied
            // directly into the result.
            result.setWeighedItem(weight.getData());
            result.setResult("IFC_OK");

        } catch (EPOSTPiSCANApplication ex) {
            result.setPosStatus(posApplication.getPosStatus().getData());
            result.setResult(ex.getIfcErrorId());
            result.setFailureReason(ex.getIfcMessage());
        }

        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("weighItem"));
        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logWeighItemReturn(result));
        return result;
    }

}
