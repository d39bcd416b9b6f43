/*
 * Turns iSCAN interface data objects and call results into brace-delimited text for logging. Each
 * logX method with a reference argument returns the shared "(NULL)" marker when that argument is
 * null. Otherwise an object renderer starts with writeName (the runtime simple class name), then
 * writes quoted "key":"value" pairs joined by ", " and closes with two braces. Nested objects and
 * lists are handed to the matching log method, so a result carrying a POS status expands
 * recursively through customer, transaction, entries, translations and pictures into one returned
 * String. All members are static and the only fields are constant format pieces, so calls share no
 * state; passwords, card account numbers and card tracks are masked, and byte arrays go through
 * TTools.bytes2LogString.
 */
package pl.com.galnolix.postpiscan;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcAuthenticationData;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcBlanketDiscountInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCardInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCashBalanceInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcComputePriceInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcConfirmationDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcConfirmationOption;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCouponInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCrateDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCurrencyAmount;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCurrencyDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCustomer;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcDataInputOrConfirmation;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcDataInputOrConfirmationResponse;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcDepartmentDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcDepartmentInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcErrorDetails;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcEtopupDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcForeignCurrencyTxAmounts;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcGlobalProperties;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcInputDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemDetails;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemDetailsInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemEntry;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcJournalInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcLicenseSalesRestriction;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcLine;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcLineFragment;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMessage;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMsrData;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMultipleSelectionDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPOSStatus;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcParticularDiscountInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPickupLoanInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPictureData;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPriceChangeInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPriceReduction;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPriceReductionEntry;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcProperty;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcRFIDData;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcRefundInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTaxEntry;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTenderDenomination;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTenderDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTenderEntry;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTenderInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTextEntry;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTotalOverride;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTransaction;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTransactionInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTranslation;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcVerifiedAge;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcVoucherInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcWeighItemInfo;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcWeighedItem;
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
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantConfirmationRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantInputRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantStatusTextReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcBalanceChangedReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCancelReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCheckErrorReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcComputePriceReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCurrentBalanceReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerConfirmationRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerInputRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerStatusTextReturn;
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
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPosStatusChangeReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPreparePaymentReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPriceChangeReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPrintReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPrinterOutOfPaperReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPrinterProblemReturn;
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

import java.util.List;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Holds only the constant format fragments below, so each call builds and returns its own String.
 * Every object renderer keeps one shape: an outer brace holding the quoted type name, and an inner
 * brace holding the fields, so a change to one renderer's shape breaks the pairing that callers
 * embedding it rely on.
 */
public class TPosTPiSCANLogger {

    /**
     * Opening brace padded with a space on each side; each renderer emits two of these, one from
     * writeName or its fixed label and one before its fields, and closes with two LOG_CL_BR, so
     * braces pair up as long as every nested call does the same.
     */
    private static final String LOG_OP_BR = " { ";
    private static final String LOG_CL_BR = " }";
    private static final String LOG_SEP = ", ";
    /**
     * The double quote placed around every key and every scalar value.
     */
    private static final String LOG_COM = "\"";
    private static final String LOG_COL = ":";
    /**
     * Marker returned for a null argument; it carries its own quotes so it can stand where a
     * quoted scalar or a nested brace group would. A null scalar field inside an object is not
     * routed here and shows as the word null inside quotes instead, so the two cases can be told
     * apart in the log.
     */
    private static final String LOG_NULL = "\"(NULL)\"";

    /**
     * Joins a key to a scalar value: closing quote of the key, colon, opening quote of the value,
     * as in "Amount":"100"; the caller appends the value and one more LOG_COM to close it.
     */
    private static final String LOG_COM_COL_COM = LOG_COM + LOG_COL + LOG_COM;
    /**
     * Joins a key to a nested rendering that brings its own braces or the (NULL) marker, so no
     * quote is opened for the value.
     */
    private static final String LOG_COM_COL = LOG_COM + LOG_COL;

    /**
     * Marks a log line as the request side of a call by prefixing "<- ", e.g. "addItem" becomes
     * "<- addItem"; responseName uses "-> " for the other side. A null name is concatenated as the
     * text null.
     */
    public static String requestName(String postPiScanMethodName) {
        return "<- " + postPiScanMethodName;
    }

    /**
     * Counterpart of requestName: "addItem" becomes "-> addItem", so the two lines of one call
     * share the method name and differ only in the arrow.
     */
    public static String responseName(String postPiScanMethodName) {
        return "-> " + postPiScanMethodName;
    }

    /**
     * Writes the user as given and reduces the password to whether one is present: a non-null
     * password becomes ***, a null one is concatenated as the text null, giving "Password":"***"
     * versus "Password":"null". Also reached through logVerifiedAge and the attendant and customer
     * input and confirmation returns, so each nested authentication block gets the same masking.
     */
    public static String logAuthenticationData(IfcAuthenticationData icl) {
        if (icl == null) {
            return LOG_NULL;
        }
        String l = writeName(icl);
        l += LOG_OP_BR;
        l += LOG_COM + "User" + LOG_COM_COL_COM + icl.getUser() + LOG_COM;
        l += LOG_SEP;
        // the password itself is never written to the log
        l += LOG_COM + "Password" + LOG_COM_COL_COM + (icl.getPassword() == null ? null : "***") + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * The discount id is a scalar and the parameters go through logListString, whose value is the
     * list's own toString form; for parameters ["10", "A"] the tail reads "Parameters": {
     * "List<String>": { "Value":"[10, A]" } }. A null parameter list gives the (NULL) marker in
     * place of that brace group.
     */
    public static String logBlanketDiscountInfo(IfcBlanketDiscountInfo ibdi) {
        if (ibdi == null) {
            return LOG_NULL;
        }
        String l = writeName(ibdi);
        l += LOG_OP_BR;
        l += LOG_COM + "BlanketDiscountId" + LOG_COM_COL_COM + ibdi.getBlanketDiscountId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Parameters" + LOG_COM_COL + logListString(ibdi.getParameters());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Result is rendered with toString(), so this expects a non-null result. FailureReason and
     * PosStatus go through logMessage and logPOSStatus; the latter expands the customer, tender
     * descriptors and the whole transaction, so a single call here can produce a very long line.
     */
    public static String logAddBlanketDiscountReturn(IfcAddBlanketDiscountReturn iabdr) {
        if (iabdr == null) {
            return LOG_NULL;
        }
        String l = writeName(iabdr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iabdr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(iabdr.getFailureReason());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iabdr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Eight scalar fields are concatenated straight into quotes, so a null one shows as "null";
     * only CurrencyAmount is nested, through logCurrencyAmount, and shows the (NULL) marker when
     * absent. The order of the statements fixes the order of keys in the log line.
     */
    public static String logCouponInfo(IfcCouponInfo ici) {
        if (ici == null) {
            return LOG_NULL;
        }
        String l = writeName(ici);
        l += LOG_OP_BR;
        l += LOG_COM + "AmountInPercent" + LOG_COM_COL_COM + ici.getAmountInPercent() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CouponNumber" + LOG_COM_COL_COM + ici.getCouponNumber() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CouponType" + LOG_COM_COL_COM + ici.getCouponType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryId" + LOG_COM_COL_COM + ici.getEntryId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryMethod" + LOG_COM_COL_COM + ici.getEntryMethod() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemId" + LOG_COM_COL_COM + ici.getItemId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ScanDataType" + LOG_COM_COL_COM + ici.getScanDataType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "VendorId" + LOG_COM_COL_COM + ici.getVendorId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CurrencyAmount" + LOG_COM_COL + logCurrencyAmount(ici.getCurrencyAmount());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * SuggestedHandling is written as a scalar between Result and ErrorDetails; logErrorDetails
     * expands the latter into its ClassId and the attendant and customer messages. The result is
     * read with toString() and must be non-null.
     */
    public static String logAddCouponReturn(IfcAddCouponReturn iacr) {
        if (iacr == null) {
            return LOG_NULL;
        }
        String l = writeName(iacr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iacr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SuggestedHandling" + LOG_COM_COL_COM + iacr.getSuggestedHandling() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(iacr.getErrorDetails());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iacr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Card data passes through two nested renderers: logMsrData masks the account number and the
     * three tracks, and logRfidData hands the RFID id and user data bytes to
     * TTools.bytes2LogString. EntryMethod, ScanCode and ScanDataType are concatenated as they are.
     */
    public static String logCardInfo(IfcCardInfo ici) {
        if (ici == null) {
            return LOG_NULL;
        }
        String l = writeName(ici);
        l += LOG_OP_BR;
        l += LOG_COM + "EntryMethod" + LOG_COM_COL_COM + ici.getEntryMethod() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ScanCode" + LOG_COM_COL_COM + ici.getScanCode() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ScanDataType" + LOG_COM_COL_COM + ici.getScanDataType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MsrData" + LOG_COM_COL + logMsrData(ici.getMsrData());
        l += LOG_SEP;
        l += LOG_COM + "RfidData" + LOG_COM_COL + logRfidData(ici.getRfidData());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Layout of an add return without a suggested handling field: Result via toString() (a
     * non-null result is required), then ErrorDetails and PosStatus, each rendered by its own
     * method.
     */
    public static String logAddEtopupReturn(IfcAddEtopupReturn iaer) {
        if (iaer == null) {
            return LOG_NULL;
        }
        String l = writeName(iaer);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iaer.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(iaer.getErrorDetails());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iaer.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Nine scalars are followed by three nested groups whose keys keep the getter spelling
     * ("getMsrData", "getResponses", "getRfidData"), so log searches must use those keys.
     * Responses are expanded element by element, and each response renders its own MSR and RFID
     * data again through logMsrData and logRfidData.
     */
    public static String logItemInfo(IfcItemInfo ici) {
        if (ici == null) {
            return LOG_NULL;
        }
        String l = writeName(ici);
        l += LOG_OP_BR;
        l += LOG_COM + "CodeType" + LOG_COM_COL_COM + ici.getCodeType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryMethod" + LOG_COM_COL_COM + ici.getEntryMethod() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "FinalPrice" + LOG_COM_COL_COM + ici.getFinalPrice() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemCode" + LOG_COM_COL_COM + ici.getItemCode() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemId" + LOG_COM_COL_COM + ici.getItemId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Quantity" + LOG_COM_COL_COM + ici.getQuantity() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ReferencePricePerUnit" + LOG_COM_COL_COM + ici.getReferencePricePerUnit() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ScanDataType" + LOG_COM_COL_COM + ici.getScanDataType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Weight" + LOG_COM_COL_COM + ici.getWeight() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getMsrData" + LOG_COM_COL + logMsrData(ici.getMsrData());
        l += LOG_SEP;
        l += LOG_COM + "getResponses" + LOG_COM_COL + logListDataInputOrConfirmationResponse(ici.getResponses());
        l += LOG_SEP;
        l += LOG_COM + "getRfidData" + LOG_COM_COL + logRfidData(ici.getRfidData());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * The result key is written as "getResult" in this method; its value comes from toString() and
     * needs a non-null result. Failure reason and POS status follow as nested groups.
     */
    public static String logAddItemReturn(IfcAddItemReturn iair) {
        if (iair == null) {
            return LOG_NULL;
        }
        String l = writeName(iair);
        l += LOG_OP_BR;
        l += LOG_COM + "getResult" + LOG_COM_COL_COM + iair.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(iair.getFailureReason());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iair.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * All four keys carry the getter prefix, for example "getPrice", and all four values are plain
     * concatenations, so a null department id or price prints as "null" rather than the (NULL)
     * marker.
     */
    public static String logDepartmentInfo(IfcDepartmentInfo idi) {
        if (idi == null) {
            return LOG_NULL;
        }
        String l = writeName(idi);
        l += LOG_OP_BR;
        l += LOG_COM + "getDepartmentId" + LOG_COM_COL_COM + idi.getDepartmentId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getEntryMethod" + LOG_COM_COL_COM + idi.getEntryMethod() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getPrice" + LOG_COM_COL_COM + idi.getPrice() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getQuantity" + LOG_COM_COL_COM + idi.getQuantity() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Department-based add result: Result through toString(), so a non-null result is required,
     * then the failure reason under the key "getFailureReason" and the POS status tree.
     */
    public static String logAddItemByDepartmentReturn(IfcAddItemByDepartmentReturn iaibdr) {
        if (iaibdr == null) {
            return LOG_NULL;
        }
        String l = writeName(iaibdr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iaibdr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getFailureReason" + LOG_COM_COL + logMessage(iaibdr.getFailureReason());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iaibdr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Rendered as Result, "getFailureReason" and PosStatus, with the result read through
     * toString() and therefore expected to be non-null.
     */
    public static String logAddItemListReturn(IfcAddItemListReturn iailr) {
        if (iailr == null) {
            return LOG_NULL;
        }
        String l = writeName(iailr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iailr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getFailureReason" + LOG_COM_COL + logMessage(iailr.getFailureReason());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iailr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Entry id and discount id are scalars; the parameter list goes through logListString, so an
     * empty list appears as "Value":"[]" and a null list as the (NULL) marker.
     */
    public static String logParticularDiscountInfo(IfcParticularDiscountInfo ipdi) {
        if (ipdi == null) {
            return LOG_NULL;
        }
        String l = writeName(ipdi);
        l += LOG_OP_BR;
        l += LOG_COM + "getEntryId" + LOG_COM_COL_COM + ipdi.getEntryId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getParticularDiscountId" + LOG_COM_COL_COM + ipdi.getParticularDiscountId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getParameters" + LOG_COM_COL + logListString(ipdi.getParameters());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Same parts as the blanket discount return, with the failure key spelled "getFailureReason";
     * a null result fails at toString() before anything is returned.
     */
    public static String logAddParticularDiscountReturn(IfcAddParticularDiscountReturn iapdr) {
        if (iapdr == null) {
            return LOG_NULL;
        }
        String l = writeName(iapdr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iapdr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getFailureReason" + LOG_COM_COL + logMessage(iapdr.getFailureReason());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iapdr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Three scalars, then the refunded amount through logCurrencyAmount; keys keep the getter
     * prefix, such as "getRefundNumber".
     */
    public static String logRefundInfo(IfcRefundInfo iri) {
        if (iri == null) {
            return LOG_NULL;
        }
        String l = writeName(iri);
        l += LOG_OP_BR;
        l += LOG_COM + "getEntryMethod" + LOG_COM_COL_COM + iri.getEntryMethod() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getRefundNumber" + LOG_COM_COL_COM + iri.getRefundNumber() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getScanDataType" + LOG_COM_COL_COM + iri.getScanDataType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getCurrencyAmount" + LOG_COM_COL + logCurrencyAmount(iri.getCurrencyAmount());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Refund result with the suggested handling between Result and ErrorDetails; the suggested
     * handling is concatenated, so a null one reads "null", while null error details give the
     * (NULL) marker.
     */
    public static String logAddRefundReturn(IfcAddRefundReturn iarr) {
        if (iarr == null) {
            return LOG_NULL;
        }
        String l = writeName(iarr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iarr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getSuggestedHandling" + LOG_COM_COL_COM + iarr.getSuggestedHandling() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(iarr.getErrorDetails());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iarr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Simple coupon result in the Result, suggested handling, ErrorDetails, PosStatus layout
     * shared with the simple refund and simple voucher returns below; only the parameter type
     * differs between the three.
     */
    public static String logAddSimpleCouponReturn(IfcAddSimpleCouponReturn iascr) {
        if (iascr == null) {
            return LOG_NULL;
        }
        String l = writeName(iascr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iascr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getSuggestedHandling" + LOG_COM_COL_COM + iascr.getSuggestedHandling() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(iascr.getErrorDetails());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iascr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Built statement for statement like the simple coupon variant, so a key added to one of the
     * three simple-return renderers has to be added to the other two for their lines to stay
     * comparable.
     */
    public static String logAddSimpleRefundReturn(IfcAddSimpleRefundReturn iasrr) {
        if (iasrr == null) {
            return LOG_NULL;
        }
        String l = writeName(iasrr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iasrr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getSuggestedHandling" + LOG_COM_COL_COM + iasrr.getSuggestedHandling() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(iasrr.getErrorDetails());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iasrr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Third of the simple-return renderers; its ErrorDetails group expands through logErrorDetails
     * to the ClassId and the attendant and customer messages, and toString() on the result
     * requires it to be non-null.
     */
    public static String logAddSimpleVoucherReturn(IfcAddSimpleVoucherReturn iasvr) {
        if (iasvr == null) {
            return LOG_NULL;
        }
        String l = writeName(iasvr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iasvr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getSuggestedHandling" + LOG_COM_COL_COM + iasvr.getSuggestedHandling() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(iasvr.getErrorDetails());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iasvr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Amount and TenderType are scalars; denominations are expanded by logListTenderDenomination,
     * each element giving a quantity plus a nested currency amount, and foreign currency amounts
     * by logListCurrencyAmount. With an empty foreign list the last group reads
     * "getForeignCurrencyAmounts": { "List<CurrencyAmount>": {  } }.
     */
    public static String logTenderInfo(IfcTenderInfo iti) {
        if (iti == null) {
            return LOG_NULL;
        }
        String l = writeName(iti);
        l += LOG_OP_BR;
        l += LOG_COM + "getAmount" + LOG_COM_COL_COM + iti.getAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getTenderType" + LOG_COM_COL_COM + iti.getTenderType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getDenominations" + LOG_COM_COL + logListTenderDenomination(iti.getDenominations());
        l += LOG_SEP;
        l += LOG_COM + "getForeignCurrencyAmounts" + LOG_COM_COL + logListCurrencyAmount(iti.getForeignCurrencyAmounts());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Tender result: Result via toString() (non-null required), the error details, then the POS
     * status tree, whose transaction part includes the tender entries.
     */
    public static String logAddTenderReturn(IfcAddTenderReturn iatr) {
        if (iatr == null) {
            return LOG_NULL;
        }
        String l = writeName(iatr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iatr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(iatr.getErrorDetails());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iatr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Writes the voucher's entry method, internal type, scan data type, store id, number and type
     * as scalars, then its currency amount through logCurrencyAmount; the values appear in exactly
     * that order.
     */
    public static String logVoucherInfo(IfcVoucherInfo ivi) {
        if (ivi == null) {
            return LOG_NULL;
        }
        String l = writeName(ivi);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ivi.getEntryMethod() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getSuggestedHandling" + LOG_COM_COL_COM + ivi.getInternalType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL_COM + ivi.getScanDataType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL_COM + ivi.getStoreId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL_COM + ivi.getVoucherNumber() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL_COM + ivi.getVoucherType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logCurrencyAmount(ivi.getCurrencyAmount());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Voucher add result with the same four parts as the simple voucher return: Result, suggested
     * handling, ErrorDetails and PosStatus.
     */
    public static String logAddVoucherReturn(IfcAddVoucherReturn iavr) {
        if (iavr == null) {
            return LOG_NULL;
        }
        String l = writeName(iavr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iavr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getSuggestedHandling" + LOG_COM_COL_COM + iavr.getSuggestedHandling() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(iavr.getErrorDetails());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iavr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Worked output for ClassId c, Amount 100 and CurrencyCode PLN, with the type name coming from
     * writeName: { "<simple class name>": { "ClassId":"c", "Amount":"100", "CurrencyCode":"PLN" }
     * } preceded by a space. Reused for coupons, refunds, vouchers, tender entries, denominations
     * and currency lists, so a change here alters all of them.
     */
    public static String logCurrencyAmount(IfcCurrencyAmount ica) {
        if (ica == null) {
            return LOG_NULL;
        }
        String l = writeName(ica);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ica.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Amount" + LOG_COM_COL_COM + ica.getAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CurrencyCode" + LOG_COM_COL_COM + ica.getCurrencyCode() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Six scalars, then two translation lists (IdX and PromotionTextX) and the Marks string list;
     * each translation expands through logTranslation to ClassId, Language and TranslatedText.
     * Reached from item entries and from price reduction entries, so a transaction with many
     * reductions repeats this block for each one.
     */
    public static String logPriceReduction(IfcPriceReduction ipr) {
        if (ipr == null) {
            return LOG_NULL;
        }
        String l = writeName(ipr);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ipr.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Amount" + LOG_COM_COL_COM + ipr.getAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Id" + LOG_COM_COL_COM + ipr.getId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "LayoutId" + LOG_COM_COL_COM + ipr.getLayoutId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PointsEarned" + LOG_COM_COL_COM + ipr.getPointsEarned() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PromotionText" + LOG_COM_COL_COM + ipr.getPromotionText() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "IdX" + LOG_COM_COL + logListTranslation(ipr.getIdX());
        l += LOG_SEP;
        l += LOG_COM + "Marks" + LOG_COM_COL + logListString(ipr.getMarks());
        l += LOG_SEP;
        l += LOG_COM + "PromotionTextX" + LOG_COM_COL + logListTranslation(ipr.getPromotionTextX());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Writes the balance amount and the currency code as two quoted scalars, in that order; used
     * per element by logListCashBalanceInfo.
     */
    public static String logCashBalanceInfo(IfcCashBalanceInfo icbi) {
        if (icbi == null) {
            return LOG_NULL;
        }
        String l = writeName(icbi);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + icbi.getAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getSuggestedHandling" + LOG_COM_COL_COM + icbi.getCurrencyCode() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Balance change result: Result via toString(), then the failure reason and the POS status
     * groups.
     */
    public static String logBalanceChangedReturn(IfcBalanceChangedReturn ibcr) {
        if (ibcr == null) {
            return LOG_NULL;
        }
        String l = writeName(ibcr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ibcr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getFailureReason" + LOG_COM_COL + logMessage(ibcr.getFailureReason());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(ibcr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Only Result and PosStatus are written; there is no failure or error group for this return.
     * Result must be non-null because toString() is called on it.
     */
    public static String logCheckErrorReturn(IfcCheckErrorReturn icer) {
        if (icer == null) {
            return LOG_NULL;
        }
        String l = writeName(icer);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + icer.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(icer.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Same scalars as logItemInfo minus FinalPrice and plus ClassId, with plain keys; MsrData is
     * masked by logMsrData, and each response in the list is rendered with its own MSR and RFID
     * data.
     */
    public static String logComputePriceInfo(IfcComputePriceInfo icpi) {
        if (icpi == null) {
            return LOG_NULL;
        }
        String l = writeName(icpi);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + icpi.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CodeType" + LOG_COM_COL_COM + icpi.getCodeType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryMethod" + LOG_COM_COL_COM + icpi.getEntryMethod() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemCode" + LOG_COM_COL_COM + icpi.getItemCode() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemId" + LOG_COM_COL_COM + icpi.getItemId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Quantity" + LOG_COM_COL_COM + icpi.getQuantity() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ReferencePricePerUnit" + LOG_COM_COL_COM + icpi.getReferencePricePerUnit() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ScanDataType" + LOG_COM_COL_COM + icpi.getScanDataType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Weight" + LOG_COM_COL_COM + icpi.getWeight() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MsrData" + LOG_COM_COL + logMsrData(icpi.getMsrData());
        l += LOG_SEP;
        l += LOG_COM + "Responses" + LOG_COM_COL + logListDataInputOrConfirmationResponse(icpi.getResponses());
        l += LOG_SEP;
        l += LOG_COM + "RfidData" + LOG_COM_COL + logRfidData(icpi.getRfidData());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Carries FinalPrice and ItemAmount as scalars and the failure reason, but no POS status.
     * Result is rendered via toString() and must not be null.
     */
    public static String logComputePriceReturn(IfcComputePriceReturn icpr) {
        if (icpr == null) {
            return LOG_NULL;
        }
        String l = writeName(icpr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + icpr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "FinalPrice" + LOG_COM_COL_COM + icpr.getFinalPrice() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemAmount" + LOG_COM_COL_COM + icpr.getItemAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getFailureReason" + LOG_COM_COL + logMessage(icpr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Current balance result in the Result, failure reason, POS status layout; the result is read
     * with toString().
     */
    public static String logCurrentBalanceReturn(IfcCurrentBalanceReturn icbr) {
        if (icbr == null) {
            return LOG_NULL;
        }
        String l = writeName(icbr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + icbr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getFailureReason" + LOG_COM_COL + logMessage(icbr.getFailureReason());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(icbr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Direct mode result in the shared Result, failure reason and PosStatus layout, with a
     * non-null result expected by toString().
     */
    public static String logDirectModeReturn(IfcDirectModeReturn idmr) {
        if (idmr == null) {
            return LOG_NULL;
        }
        String l = writeName(idmr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + idmr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "getFailureReason" + LOG_COM_COL + logMessage(idmr.getFailureReason());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(idmr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Each crate descriptor in the list carries its pictures, whose data is passed to
     * TTools.bytes2LogString, so the line grows with the picture data. No POS status is written,
     * and the result must be non-null.
     */
    public static String logCrateInfoReturn(IfcGetCrateInfoReturn igcir) {
        if (igcir == null) {
            return LOG_NULL;
        }
        String l = writeName(igcir);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + igcir.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CrateDescriptors" + LOG_COM_COL + logListCrateDescriptor(igcir.getCrateDescriptors());
        l += LOG_SEP;
        l += LOG_COM + "getFailureReason" + LOG_COM_COL + logMessage(igcir.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * The provider description is a scalar; each Etopup descriptor is expanded with its id, price,
     * product description and pictures, and the error details come last, with no POS status.
     */
    public static String logGetEtopupDetailsReturn(IfcGetEtopupDetailsReturn igedr) {
        if (igedr == null) {
            return LOG_NULL;
        }
        String l = writeName(igedr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + igedr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ProviderDescription" + LOG_COM_COL_COM + igedr.getProviderDescription() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EtopupDescriptors" + LOG_COM_COL + logListEtopupDescriptor(igedr.getEtopupDescriptors());
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(igedr.getErrorDetails());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * The properties are expanded through logGlobalProperties, which in turn renders the local and
     * foreign currency descriptors and the department descriptors; a null properties object shows
     * the (NULL) marker while Result and FailureReason are still written.
     */
    public static String logGetGlobalPropertiesReturn(IfcGetGlobalPropertiesReturn iggpr) {
        if (iggpr == null) {
            return LOG_NULL;
        }
        String l = writeName(iggpr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iggpr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "GlobalProperties" + LOG_COM_COL + logGlobalProperties(iggpr.getGlobalProperties());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(iggpr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Item lookup input: five scalars including ClassId, then masked MSR data and RFID data; it
     * has no quantity, weight or price fields.
     */
    public static String logItemDetailsInfo(IfcItemDetailsInfo igdi) {
        if (igdi == null) {
            return LOG_NULL;
        }
        String l = writeName(igdi);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + igdi.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CodeType" + LOG_COM_COL_COM + igdi.getCodeType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryMethod" + LOG_COM_COL_COM + igdi.getEntryMethod() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemCode" + LOG_COM_COL_COM + igdi.getItemCode() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ScanDataType" + LOG_COM_COL_COM + igdi.getScanDataType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MsrData" + LOG_COM_COL + logMsrData(igdi.getMsrData());
        l += LOG_SEP;
        l += LOG_COM + "RfidData" + LOG_COM_COL + logRfidData(igdi.getRfidData());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * The item details are expanded by logItemDetails, the largest renderer here, covering flags,
     * prices, security weights and several nested lists; the failure reason follows.
     */
    public static String logGetItemDetailsReturn(IfcGetItemDetailsReturn igidr) {
        if (igidr == null) {
            return LOG_NULL;
        }
        String l = writeName(igidr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + igidr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemDetails" + LOG_COM_COL + logItemDetails(igidr.getItemDetails());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(igidr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * The picture bytes are converted by TTools.bytes2LogString and wrapped in quotes, so the text
     * shown for Data depends on that helper; a null result fails at toString().
     */
    public static String logGetPictureReturn(IfcGetPictureReturn igpr) {
        if (igpr == null) {
            return LOG_NULL;
        }
        String l = writeName(igpr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + igpr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Data" + LOG_COM_COL_COM + TTools.bytes2LogString(igpr.getData()) + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(igpr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Status query result: Result via toString() and the full POS status tree, which is where the
     * current transaction appears.
     */
    public static String logGetStatusReturn(IfcGetStatusReturn igsr) {
        if (igsr == null) {
            return LOG_NULL;
        }
        String l = writeName(igsr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + igsr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(igsr.getPosStatus());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * PosStatus is written before FailureReason here, the reverse of the add returns; this matters
     * to anyone reading these lines by position rather than by key.
     */
    public static String logHandleAnomalyReturn(IfcHandleAnomalyReturn ihar) {
        if (ihar == null) {
            return LOG_NULL;
        }
        String l = writeName(ihar);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ihar.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(ihar.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(ihar.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Seven scalars; Parameters is concatenated as a single value rather than passed through a
     * list helper, so its text is whatever its own string form produces.
     */
    public static String logJournalInfo(IfcJournalInfo iji) {
        if (iji == null) {
            return LOG_NULL;
        }
        String l = writeName(iji);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + iji.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryId" + LOG_COM_COL_COM + iji.getEntryId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryType" + LOG_COM_COL_COM + iji.getEntryType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryVersionId" + LOG_COM_COL_COM + iji.getEntryVersionId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "JournalVersionId" + LOG_COM_COL_COM + iji.getJournalVersionId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Timestamp" + LOG_COM_COL_COM + iji.getTimestamp() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Parameters" + LOG_COM_COL_COM + iji.getParameters() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Writes only Result, read with toString(), so a null result throws instead of producing the
     * marker.
     */
    public static String logJournalDataReturn(IfcJournalDataReturn ijdr) {
        if (ijdr == null) {
            return LOG_NULL;
        }
        String l = writeName(ijdr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ijdr.getResult().toString() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Five scalar fields: amount, ClassId, currency code, denomination and pickup or loan tender
     * type, each concatenated into quotes.
     */
    public static String logPickupLoanInfo(IfcPickupLoanInfo ipli) {
        if (ipli == null) {
            return LOG_NULL;
        }
        String l = writeName(ipli);
        l += LOG_OP_BR;
        l += LOG_COM + "Amount" + LOG_COM_COL_COM + ipli.getAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ipli.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CurrencyCode" + LOG_COM_COL_COM + ipli.getCurrencyCode() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Denomination" + LOG_COM_COL_COM + ipli.getDenomination() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PickupLoanTenderType" + LOG_COM_COL_COM + ipli.getPickupLoanTenderType() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Loan result written as Result, PosStatus, then FailureReason.
     */
    public static String logLoanReturn(IfcLoanReturn ilr) {
        if (ilr == null) {
            return LOG_NULL;
        }
        String l = writeName(ilr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ilr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(ilr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(ilr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Card payment result: Result, PosStatus and ErrorDetails; the error details expand to the
     * attendant and customer messages.
     */
    public static String logPayWithCardReturn(IfcPayWithCardReturn ipwcr) {
        if (ipwcr == null) {
            return LOG_NULL;
        }
        String l = writeName(ipwcr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ipwcr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(ipwcr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(ipwcr.getErrorDetails());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Customer card result in the Result, PosStatus, ErrorDetails order, with the POS status
     * carrying the customer block from logCustomer.
     */
    public static String logPerformCustomerCardReturn(IfcPerformCustomerCardReturn ipccr) {
        if (ipccr == null) {
            return LOG_NULL;
        }
        String l = writeName(ipccr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ipccr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(ipccr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(ipccr.getErrorDetails());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Payment result in the Result, PosStatus, ErrorDetails order; the transaction inside the POS
     * status lists the tender entries.
     */
    public static String logPerformPaymentReturn(IfcPerformPaymentReturn ippr) {
        if (ippr == null) {
            return LOG_NULL;
        }
        String l = writeName(ippr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ippr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(ippr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(ippr.getErrorDetails());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Pickup result written as Result, PosStatus and FailureReason, the same layout as the loan
     * return.
     */
    public static String logPickupReturn(IfcPickupReturn ipr) {
        if (ipr == null) {
            return LOG_NULL;
        }
        String l = writeName(ipr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ipr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(ipr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(ipr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Foreign currency descriptors are listed between Result and PosStatus; each descriptor shows
     * its conversion factor, currency code and fraction digits.
     */
    public static String logPreparePaymentReturn(IfcPreparePaymentReturn ippr) {
        if (ippr == null) {
            return LOG_NULL;
        }
        String l = writeName(ippr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ippr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ForeignCurrencies" + LOG_COM_COL + logListCurrencyDescriptor(ippr.getForeignCurrencies());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(ippr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(ippr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Seven scalar fields covering the new price, new price percent, reduce price, reduction
     * percent and the type of change; none is nested, so null values read as "null".
     */
    public static String logPriceChangeInfo(IfcPriceChangeInfo icpi) {
        if (icpi == null) {
            return LOG_NULL;
        }
        String l = writeName(icpi);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + icpi.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryId" + LOG_COM_COL_COM + icpi.getEntryId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "NewPrice" + LOG_COM_COL_COM + icpi.getNewPrice() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "NewPricePercent" + LOG_COM_COL_COM + icpi.getNewPricePercent() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ReducePrice" + LOG_COM_COL_COM + icpi.getReducePrice() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ReductionPercent" + LOG_COM_COL_COM + icpi.getReductionPercent() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TypeOfPriceChange" + LOG_COM_COL_COM + icpi.getTypeOfPriceChange() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Price change result: Result via toString(), POS status, then failure reason.
     */
    public static String logPriceChangeReturn(IfcPriceChangeReturn ipcr) {
        if (ipcr == null) {
            return LOG_NULL;
        }
        String l = writeName(ipcr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ipcr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(ipcr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(ipcr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * A line is rendered as its fragment list only; each fragment shows its ClassId, Contents and
     * FormatId through logLineFragment.
     */
    public static String logLine(IfcLine il) {
        if (il == null) {
            return LOG_NULL;
        }
        String l = writeName(il);
        l += LOG_OP_BR;
        l += LOG_COM + "Fragments" + LOG_COM_COL + logListLineFragment(il.getFragments());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Print result with Result and FailureReason and no POS status.
     */
    public static String logPrintReturn(IfcPrintReturn ipr) {
        if (ipr == null) {
            return LOG_NULL;
        }
        String l = writeName(ipr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ipr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(ipr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Customer card processing result: Result, PosStatus, which includes the customer block, and
     * ErrorDetails.
     */
    public static String logProcessCustomerCardReturn(IfcProcessCustomerCardReturn ipccr) {
        if (ipccr == null) {
            return LOG_NULL;
        }
        String l = writeName(ipccr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ipccr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(ipccr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(ipccr.getErrorDetails());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Six scalars identifying the register, store, transaction and how it was entered, then masked
     * MSR data and RFID data.
     */
    public static String logTransactionInfo(IfcTransactionInfo iti) {
        if (iti == null) {
            return LOG_NULL;
        }
        String l = writeName(iti);
        l += LOG_OP_BR;
        l += LOG_COM + "CashRegisterId" + LOG_COM_COL_COM + iti.getCashRegisterId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + iti.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryMethod" + LOG_COM_COL_COM + iti.getEntryMethod() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ScanDataType" + LOG_COM_COL_COM + iti.getScanDataType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "StoreId" + LOG_COM_COL_COM + iti.getStoreId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TransactionId" + LOG_COM_COL_COM + iti.getTransactionId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MsrData" + LOG_COM_COL + logMsrData(iti.getMsrData());
        l += LOG_SEP;
        l += LOG_COM + "RfidData" + LOG_COM_COL + logRfidData(iti.getRfidData());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Recall result in the Result, PosStatus, ErrorDetails order; the recalled transaction, if the
     * status holds one, appears inside the POS status tree.
     */
    public static String logRecallTransactionReturn(IfcRecallTransactionReturn irtr) {
        if (irtr == null) {
            return LOG_NULL;
        }
        String l = writeName(irtr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + irtr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(irtr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(irtr.getErrorDetails());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Sign-off result written as Result, PosStatus and FailureReason.
     */
    public static String logSignOffReturn(IfcSignOffReturn isor) {
        if (isor == null) {
            return LOG_NULL;
        }
        String l = writeName(isor);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + isor.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(isor.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(isor.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Sign-on result in the same three parts as the sign-off result, with a non-null result
     * required by toString().
     */
    public static String logSignOnReturn(IfcSignOnReturn isor) {
        if (isor == null) {
            return LOG_NULL;
        }
        String l = writeName(isor);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + isor.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(isor.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(isor.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Special function result: Result, PosStatus and FailureReason; the POS status lists the
     * enabled special functions as a string list.
     */
    public static String logSpecialReturn(IfcSpecialReturn isr) {
        if (isr == null) {
            return LOG_NULL;
        }
        String l = writeName(isr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + isr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(isr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(isr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Start transaction result in the Result, PosStatus, FailureReason layout.
     */
    public static String logStartTransactionReturn(IfcStartTransactionReturn istr) {
        if (istr == null) {
            return LOG_NULL;
        }
        String l = writeName(istr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + istr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(istr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(istr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Age and birth date are scalars; the nested authentication data is rendered by
     * logAuthenticationData, so the password inside it stays masked.
     */
    public static String logVerifiedAge(IfcVerifiedAge iva) {
        if (iva == null) {
            return LOG_NULL;
        }
        String l = writeName(iva);
        l += LOG_OP_BR;
        l += LOG_COM + "Age" + LOG_COM_COL_COM + iva.getAge() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "BirthDate" + LOG_COM_COL_COM + iva.getBirthDate() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + iva.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AuthenticationData" + LOG_COM_COL + logAuthenticationData(iva.getAuthenticationData());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Store transaction result in the Result, PosStatus, FailureReason layout.
     */
    public static String logStoreTransactionReturn(IfcStoreTransactionReturn istr) {
        if (istr == null) {
            return LOG_NULL;
        }
        String l = writeName(istr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + istr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(istr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(istr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Till report result in the Result, PosStatus, FailureReason layout.
     */
    public static String logTillReportReturn(IfcTillReportReturn itrr) {
        if (itrr == null) {
            return LOG_NULL;
        }
        String l = writeName(itrr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + itrr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(itrr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(itrr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Adds NumberOfReceipts as a scalar between Result and the POS status, followed by the failure
     * reason.
     */
    public static String logTransactionFinishedReturn(IfcTransactionFinishedReturn itfr) {
        if (itfr == null) {
            return LOG_NULL;
        }
        String l = writeName(itfr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + itfr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "NumberOfReceipts" + LOG_COM_COL_COM + itfr.getNumberOfReceipts() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(itfr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(itfr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Unprepare payment result in the Result, PosStatus, FailureReason layout.
     */
    public static String logUnpreparePaymentReturn(IfcUnpreparePaymentReturn iupr) {
        if (iupr == null) {
            return LOG_NULL;
        }
        String l = writeName(iupr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iupr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iupr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(iupr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Unregister customer result with ErrorDetails rather than a failure reason, after Result and
     * PosStatus.
     */
    public static String logUnregisterCustomerReturn(IfcUnregisterCustomerReturn iucr) {
        if (iucr == null) {
            return LOG_NULL;
        }
        String l = writeName(iucr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iucr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iucr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "ErrorDetails" + LOG_COM_COL + logErrorDetails(iucr.getErrorDetails());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Age verification result in the Result, PosStatus, FailureReason layout.
     */
    public static String logVerifiedCustomerAgeReturn(IfcVerifiedCustomerAgeReturn ivcar) {
        if (ivcar == null) {
            return LOG_NULL;
        }
        String l = writeName(ivcar);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ivcar.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(ivcar.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(ivcar.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Void entry result in the Result, PosStatus, FailureReason layout; the voided entry is
     * visible only through the transaction in the POS status.
     */
    public static String logVoidEntryReturn(IfcVoidEntryReturn iver) {
        if (iver == null) {
            return LOG_NULL;
        }
        String l = writeName(iver);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iver.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iver.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(iver.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Void transaction result in the Result, PosStatus, FailureReason layout, with the result read
     * through toString().
     */
    public static String logVoidTransactionReturn(IfcVoidTransactionReturn ivtr) {
        if (ivtr == null) {
            return LOG_NULL;
        }
        String l = writeName(ivtr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ivtr.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(ivtr.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(ivtr.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Seven scalars including the reference price per unit, then masked MSR data and RFID data;
     * there is no weight field on this input.
     */
    public static String logWeighItemInfo(IfcWeighItemInfo iwii) {
        if (iwii == null) {
            return LOG_NULL;
        }
        String l = writeName(iwii);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + iwii.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CodeType" + LOG_COM_COL_COM + iwii.getCodeType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryMethod" + LOG_COM_COL_COM + iwii.getEntryMethod() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemCode" + LOG_COM_COL_COM + iwii.getItemCode() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemId" + LOG_COM_COL_COM + iwii.getItemId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ReferencePricePerUnit" + LOG_COM_COL_COM + iwii.getReferencePricePerUnit() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ScanDataType" + LOG_COM_COL_COM + iwii.getScanDataType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MsrData" + LOG_COM_COL + logMsrData(iwii.getMsrData());
        l += LOG_SEP;
        l += LOG_COM + "RfidData" + LOG_COM_COL + logRfidData(iwii.getRfidData());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Result, the weighed item through logWeighedItem, PosStatus and FailureReason, in that order.
     */
    public static String logWeighItemReturn(IfcWeighItemReturn iwir) {
        if (iwir == null) {
            return LOG_NULL;
        }
        String l = writeName(iwir);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iwir.getResult().toString() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "WeighedItem" + LOG_COM_COL + logWeighedItem(iwir.getWeighedItem());
        l += LOG_SEP;
        l += LOG_COM + "PosStatus" + LOG_COM_COL + logPOSStatus(iwir.getPosStatus());
        l += LOG_SEP;
        l += LOG_COM + "FailureReason" + LOG_COM_COL + logMessage(iwir.getFailureReason());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Eight scalar fields including CheckValue, TareWeight and Weight; nothing is nested, so every
     * null field reads "null".
     */
    public static String logWeighedItem(IfcWeighedItem iwi) {
        if (iwi == null) {
            return LOG_NULL;
        }
        String l = writeName(iwi);
        l += LOG_OP_BR;
        l += LOG_COM + "CheckValue" + LOG_COM_COL_COM + iwi.getCheckValue() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + iwi.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Description" + LOG_COM_COL_COM + iwi.getDescription() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "FinalPrice" + LOG_COM_COL_COM + iwi.getFinalPrice() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemId" + LOG_COM_COL_COM + iwi.getItemId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ReferencePricePerUnit" + LOG_COM_COL_COM + iwi.getReferencePricePerUnit() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TareWeight" + LOG_COM_COL_COM + iwi.getTareWeight() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Weight" + LOG_COM_COL_COM + iwi.getWeight() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Writes only Result; toString() requires it to be non-null.
     */
    public static String logCancelReturn(IfcCancelReturn icr) {
        if (icr == null) {
            return LOG_NULL;
        }
        String l = writeName(icr);
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + icr.getResult().toString() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Builds the opening half of an object rendering: outer brace, quoted runtime simple class
     * name and a colon, e.g. " { "IfcLine":" for an object of a class named IfcLine. It
     * dereferences its argument, so each caller checks for null and returns LOG_NULL before
     * reaching it.
     */
    private static String writeName(Object o) {
        return LOG_OP_BR + LOG_COM + o.getClass().getSimpleName() + LOG_COM + LOG_COL;
    }

    /**
     * Uses a bare type label instead of writeName; for "abc" the result is " { String {
     * "Value":"abc" } }", and a null value returns the (NULL) marker.
     */
    public static String logString(String value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "String" + LOG_OP_BR;
        l += LOG_COM + "Value" + LOG_COM_COL_COM + value + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * No null case exists for a primitive; -5 gives " { Int { "Value":"-5" } }" through
     * Integer.toString.
     */
    public static String logInt(int value) {
        String l = LOG_OP_BR + "Int" + LOG_OP_BR;
        l += LOG_COM + "Value" + LOG_COM_COL_COM + Integer.toString(value) + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Long counterpart of logInt: 42 gives " { Long { "Value":"42" } }".
     */
    public static String logLong(long value) {
        String l = LOG_OP_BR + "Long" + LOG_OP_BR;
        l += LOG_COM + "Value" + LOG_COM_COL_COM + Long.toString(value) + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * The boolean is concatenated as true or false, giving " { Boolean { "Value":"true" } }".
     */
    public static String logBoolean(boolean value) {
        String l = LOG_OP_BR + "Boolean" + LOG_OP_BR;
        l += LOG_COM + "Value" + LOG_COM_COL_COM + value + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Unlike the element-wise list renderers, the whole list is written as one value using
     * List.toString, so ["a", null] becomes "Value":"[a, null]" and an empty list "Value":"[]".
     */
    public static String logListString(List<String> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<String>\"" + LOG_COL + LOG_OP_BR;
        l += LOG_COM + "Value" + LOG_COM_COL_COM + value.toString() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Same single-value form as logListString; [18, 21] becomes " { "List<Integer>": {
     * "Value":"[18, 21]" } }". Used for the age verification limits in logGlobalProperties.
     */
    public static String logListInteger(List<Integer> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<Integer>\"" + LOG_COL + LOG_OP_BR;
        l += LOG_COM + "Value" + LOG_COM_COL_COM + value.toString() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Element-wise list renderer: the header label is a fixed literal, while each element is
     * written as "Value": followed by logItemInfo and a ", " separator, the last element included.
     * An empty list gives " { "List<ItemInfo>": {  } }", and a null element gives
     * "Value":"(NULL)".
     */
    public static String logListItemInfo(List<IfcItemInfo> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<ItemInfo>\"" + LOG_COL + LOG_OP_BR;
        for (IfcItemInfo ii : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logItemInfo(ii);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logCurrencyAmount; used for the foreign currency amounts of a tender
     * info.
     */
    public static String logListCurrencyAmount(List<IfcCurrencyAmount> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<CurrencyAmount>\"" + LOG_COL + LOG_OP_BR;
        for (IfcCurrencyAmount ca : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logCurrencyAmount(ca);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logJournalInfo, one "Value" group per journal entry.
     */
    public static String logListJournalInfo(List<IfcJournalInfo> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<JournalInfo>\"" + LOG_COL + LOG_OP_BR;
        for (IfcJournalInfo ji : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logJournalInfo(ji);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logCashBalanceInfo, so each element contributes an amount and a currency
     * code.
     */
    public static String logListCashBalanceInfo(List<IfcCashBalanceInfo> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<CashBalanceInfo>\"" + LOG_COL + LOG_OP_BR;
        for (IfcCashBalanceInfo cbi : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logCashBalanceInfo(cbi);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logPickupLoanInfo, each with its five scalar fields.
     */
    public static String logListPickupLoanInfo(List<IfcPickupLoanInfo> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<PickupLoanInfo>\"" + LOG_COL + LOG_OP_BR;
        for (IfcPickupLoanInfo pli : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logPickupLoanInfo(pli);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logCurrencyDescriptor; used by the prepare payment return and by the
     * global properties for foreign currencies.
     */
    public static String logListCurrencyDescriptor(List<IfcCurrencyDescriptor> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<CurrencyDescriptor>\"" + LOG_COL + LOG_OP_BR;
        for (IfcCurrencyDescriptor cd : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logCurrencyDescriptor(cd);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logLine, so each line expands further into its fragment list.
     */
    public static String logListLine(List<IfcLine> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<Line>\"" + LOG_COL + LOG_OP_BR;
        for (IfcLine li : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logLine(li);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logLineFragment; reached from logLine.
     */
    public static String logListLineFragment(List<IfcLineFragment> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<LineFragment>\"" + LOG_COL + LOG_OP_BR;
        for (IfcLineFragment lf : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logLineFragment(lf);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logTenderDescriptor; reached from logPOSStatus, so it appears in every
     * rendered POS status that has tender descriptors.
     */
    public static String logListTenderDescriptor(List<IfcTenderDescriptor> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<TenderDescriptor>\"" + LOG_COL + LOG_OP_BR;
        for (IfcTenderDescriptor td : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logTenderDescriptor(td);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logTenderDenomination, each with a quantity and a nested currency
     * amount; reached from logTenderInfo.
     */
    public static String logListTenderDenomination(List<IfcTenderDenomination> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<TenderDenomination>\"" + LOG_COL + LOG_OP_BR;
        for (IfcTenderDenomination td : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logTenderDenomination(td);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logDataInputOrConfirmationResponse, which masks MSR data in each
     * response; reached from item info and compute price info.
     */
    public static String logListDataInputOrConfirmationResponse(List<IfcDataInputOrConfirmationResponse> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<DataInputOrConfirmationResponse>\"" + LOG_COL + LOG_OP_BR;
        for (IfcDataInputOrConfirmationResponse dicr : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logDataInputOrConfirmationResponse(dicr);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logCrateDescriptor, each with its own picture list; reached from the
     * crate info return and from item details.
     */
    public static String logListCrateDescriptor(List<IfcCrateDescriptor> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<CrateDescriptor>\"" + LOG_COL + LOG_OP_BR;
        for (IfcCrateDescriptor cd : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logCrateDescriptor(cd);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logEtopupDescriptor; reached from the Etopup details return.
     */
    public static String logListEtopupDescriptor(List<IfcEtopupDescriptor> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<EtopupDescriptor>\"" + LOG_COL + LOG_OP_BR;
        for (IfcEtopupDescriptor ed : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logEtopupDescriptor(ed);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logPictureData, whose Data field calls TTools.bytes2LogString; reached
     * from item entries, item details and crate and Etopup descriptors.
     */
    public static String logListPictureData(List<IfcPictureData> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<PictureData>\"" + LOG_COL + LOG_OP_BR;
        for (IfcPictureData pd : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logPictureData(pd);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logDataInputOrConfirmation, which expands up to five nested descriptors
     * each; reached from item details.
     */
    public static String logListDataInputOrConfirmation(List<IfcDataInputOrConfirmation> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<DataInputOrConfirmation>\"" + LOG_COL + LOG_OP_BR;
        for (IfcDataInputOrConfirmation dic : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logDataInputOrConfirmation(dic);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logDepartmentDescriptor; reached from logGlobalProperties.
     */
    public static String logListDepartmentDescriptor(List<IfcDepartmentDescriptor> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<DepartmentDescriptor>\"" + LOG_COL + LOG_OP_BR;
        for (IfcDepartmentDescriptor dd : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logDepartmentDescriptor(dd);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logLicenseSalesRestriction, two scalars each; reached from item details.
     */
    public static String logListLicenseSalesRestriction(List<IfcLicenseSalesRestriction> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<LicenseSalesRestriction>\"" + LOG_COL + LOG_OP_BR;
        for (IfcLicenseSalesRestriction lsr : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logLicenseSalesRestriction(lsr);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logTranslation; this is the most widely used list renderer here, called
     * for every "X" field such as MessageX, Info1X or PromotionTextX.
     */
    public static String logListTranslation(List<IfcTranslation> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<Translation>\"" + LOG_COL + LOG_OP_BR;
        for (IfcTranslation t : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logTranslation(t);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logPriceReduction, each with its own translation and mark lists; reached
     * from logItemEntry.
     */
    public static String logListPriceReduction(List<IfcPriceReduction> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<PriceReduction>\"" + LOG_COL + LOG_OP_BR;
        for (IfcPriceReduction pr : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logPriceReduction(pr);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logTotalOverride; reached from logTransaction.
     */
    public static String logListTotalOverride(List<IfcTotalOverride> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<TotalOverride>\"" + LOG_COL + LOG_OP_BR;
        for (IfcTotalOverride to : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logTotalOverride(to);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logTextEntry, each with its message and translations; reached from
     * logTransaction.
     */
    public static String logListTextEntry(List<IfcTextEntry> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<TextEntry>\"" + LOG_COL + LOG_OP_BR;
        for (IfcTextEntry te : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logTextEntry(te);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logTenderEntry, each with a nested currency amount and translations;
     * reached from logTransaction.
     */
    public static String logListTenderEntry(List<IfcTenderEntry> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<TenderEntry>\"" + LOG_COL + LOG_OP_BR;
        for (IfcTenderEntry te : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logTenderEntry(te);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logTaxEntry; reached from logTransaction.
     */
    public static String logListTaxEntry(List<IfcTaxEntry> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<TaxEntry>\"" + LOG_COL + LOG_OP_BR;
        for (IfcTaxEntry te : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logTaxEntry(te);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logPriceReductionEntry, which wraps a full price reduction; reached from
     * logTransaction.
     */
    public static String logListPriceReductionEntry(List<IfcPriceReductionEntry> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<PriceReductionEntry>\"" + LOG_COL + LOG_OP_BR;
        for (IfcPriceReductionEntry pre : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logPriceReductionEntry(pre);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logForeignCurrencyTxAmounts; reached from logTransaction.
     */
    public static String logListForeignCurrencyTxAmounts(List<IfcForeignCurrencyTxAmounts> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<ForeignCurrencyTxAmounts>\"" + LOG_COL + LOG_OP_BR;
        for (IfcForeignCurrencyTxAmounts fcta : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logForeignCurrencyTxAmounts(fcta);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logItemEntry, the heaviest per-element renderer in a transaction;
     * reached from logTransaction, so line length grows with the number of items.
     */
    public static String logListItemEntry(List<IfcItemEntry> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<ItemEntry>\"" + LOG_COL + LOG_OP_BR;
        for (IfcItemEntry ie : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logItemEntry(ie);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logProperty, three scalars each; reached from logCustomer for its
     * additional properties.
     */
    public static String logListProperty(List<IfcProperty> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<Property>\"" + LOG_COL + LOG_OP_BR;
        for (IfcProperty p : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logProperty(p);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Elements go through logConfirmationOption, each with a picture decorator and a label;
     * reached from confirmation and multiple selection descriptors.
     */
    public static String logListConfirmationOption(List<IfcConfirmationOption> value) {
        if (value == null) {
            return LOG_NULL;
        }
        String l = LOG_OP_BR + "\"List<ConfirmationOption>\"" + LOG_COL + LOG_OP_BR;
        for (IfcConfirmationOption co : value) {
            l += LOG_COM + "Value" + LOG_COM_COL + logConfirmationOption(co);
            l += LOG_SEP;
        }
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    //// Obrabiane obiekty
    public static String logTranslation(IfcTranslation icl) {
        // Leaf renderer for one translation: ClassId, Language and TranslatedText as scalars; used
        // by every translation list in this class.
        if (icl == null) {
            return LOG_NULL;
        }
        String l = writeName(icl);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + icl.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Language" + LOG_COM_COL_COM + icl.getLanguage() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TranslatedText" + LOG_COM_COL_COM + icl.getTranslatedText() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Five scalars: ClassId, extra total, remaining amount, tender type and total with tax.
     */
    public static String logTotalOverride(IfcTotalOverride ito) {
        if (ito == null) {
            return LOG_NULL;
        }
        String l = writeName(ito);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ito.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ExtraTotal" + LOG_COM_COL_COM + ito.getExtraTotal() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "RemainingAmount" + LOG_COM_COL_COM + ito.getRemainingAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TenderType" + LOG_COM_COL_COM + ito.getTenderType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TotalWithTax" + LOG_COM_COL_COM + ito.getTotalWithTax() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Four scalars, then the Marks string list, the Message through logMessage and its MessageX
     * translations.
     */
    public static String logTextEntry(IfcTextEntry ite) {
        if (ite == null) {
            return LOG_NULL;
        }
        String l = writeName(ite);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ite.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "LayoutId" + LOG_COM_COL_COM + ite.getLayoutId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Position" + LOG_COM_COL_COM + ite.getPosition() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SeqNr" + LOG_COM_COL_COM + ite.getSeqNr() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Marks" + LOG_COM_COL + logListString(ite.getMarks());
        l += LOG_SEP;
        l += LOG_COM + "Message" + LOG_COM_COL + logMessage(ite.getMessage());
        l += LOG_SEP;
        l += LOG_COM + "MessageX" + LOG_COM_COL + logListTranslation(ite.getMessageX());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Seven scalars including CashOutUponVoid and the tender description, then the currency
     * amount, marks and two translation lists.
     */
    public static String logTenderEntry(IfcTenderEntry ite) {
        if (ite == null) {
            return LOG_NULL;
        }
        String l = writeName(ite);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ite.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CashOutUponVoid" + LOG_COM_COL_COM + ite.getCashOutUponVoid() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryId" + LOG_COM_COL_COM + ite.getEntryId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "LayoutId" + LOG_COM_COL_COM + ite.getLayoutId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PromotionText" + LOG_COM_COL_COM + ite.getPromotionText() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SeqNr" + LOG_COM_COL_COM + ite.getSeqNr() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TenderDescription" + LOG_COM_COL_COM + ite.getTenderDescription() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CurrencyAmount" + LOG_COM_COL + logCurrencyAmount(ite.getCurrencyAmount());
        l += LOG_SEP;
        l += LOG_COM + "Marks" + LOG_COM_COL + logListString(ite.getMarks());
        l += LOG_SEP;
        l += LOG_COM + "PromotionTextX" + LOG_COM_COL + logListTranslation(ite.getPromotionTextX());
        l += LOG_SEP;
        l += LOG_COM + "TenderDescriptionX" + LOG_COM_COL + logListTranslation(ite.getTenderDescriptionX());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Seven scalars covering the amount before tax, percent, tax and description, then marks and
     * the TaxDescriptionX translations.
     */
    public static String logTaxEntry(IfcTaxEntry ite) {
        if (ite == null) {
            return LOG_NULL;
        }
        String l = writeName(ite);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ite.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AmountBeforeTax" + LOG_COM_COL_COM + ite.getAmountBeforeTax() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "LayoutId" + LOG_COM_COL_COM + ite.getLayoutId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Percent" + LOG_COM_COL_COM + ite.getPercent() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SeqNr" + LOG_COM_COL_COM + ite.getSeqNr() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Tax" + LOG_COM_COL_COM + ite.getTax() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TaxDescription" + LOG_COM_COL_COM + ite.getTaxDescription() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Marks" + LOG_COM_COL + logListString(ite.getMarks());
        l += LOG_SEP;
        l += LOG_COM + "TaxDescriptionX" + LOG_COM_COL + logListTranslation(ite.getTaxDescriptionX());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Three scalars and the wrapped price reduction, which logPriceReduction expands with its own
     * lists.
     */
    public static String logPriceReductionEntry(IfcPriceReductionEntry ite) {
        if (ite == null) {
            return LOG_NULL;
        }
        String l = writeName(ite);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ite.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryId" + LOG_COM_COL_COM + ite.getEntryId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SeqNr" + LOG_COM_COL_COM + ite.getSeqNr() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PriceReduction" + LOG_COM_COL + logPriceReduction(ite.getPriceReduction());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Six scalar totals and amounts for one foreign currency, none nested.
     */
    public static String logForeignCurrencyTxAmounts(IfcForeignCurrencyTxAmounts icl) {
        if (icl == null) {
            return LOG_NULL;
        }
        String l = writeName(icl);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + icl.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CurrencyCode" + LOG_COM_COL_COM + icl.getCurrencyCode() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ExtraTotal" + LOG_COM_COL_COM + icl.getExtraTotal() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "RemainingAmount" + LOG_COM_COL_COM + icl.getRemainingAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TotalWithoutTax" + LOG_COM_COL_COM + icl.getTotalWithoutTax() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TotalWithTax" + LOG_COM_COL_COM + icl.getTotalWithTax() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Twenty-two scalars, three of them boolean flags written as true or false, followed by seven
     * nested lists: allowed discounts and marks as strings, pictures, price reductions and three
     * translation lists.
     */
    public static String logItemEntry(IfcItemEntry ie) {
        if (ie == null) {
            return LOG_NULL;
        }
        String l = writeName(ie);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ie.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EntryId" + LOG_COM_COL_COM + ie.getEntryId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isVoidable" + LOG_COM_COL_COM + ie.isVoidable() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isHighRisk" + LOG_COM_COL_COM + ie.isHighRisk() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isPriceOverrideAllowed" + LOG_COM_COL_COM + ie.isPriceOverrideAllowed() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemAmount" + LOG_COM_COL_COM + ie.getItemAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemCode" + LOG_COM_COL_COM + ie.getItemCode() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemDescription" + LOG_COM_COL_COM + ie.getItemDescription() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemId" + LOG_COM_COL_COM + ie.getItemId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemPrice" + LOG_COM_COL_COM + ie.getItemPrice() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemQuantity" + LOG_COM_COL_COM + ie.getItemQuantity() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "LayoutId" + LOG_COM_COL_COM + ie.getLayoutId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MinimumCustomerAge" + LOG_COM_COL_COM + ie.getMinimumCustomerAge() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "OptionalAmountInfo" + LOG_COM_COL_COM + ie.getOptionalAmountInfo() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ParentEntryId" + LOG_COM_COL_COM + ie.getParentEntryId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PromotionText" + LOG_COM_COL_COM + ie.getPromotionText() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ReferencePricePerUnit" + LOG_COM_COL_COM + ie.getReferencePricePerUnit() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ReferenceUnit" + LOG_COM_COL_COM + ie.getReferenceUnit() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SecurityVolumeClass" + LOG_COM_COL_COM + ie.getSecurityVolumeClass() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SecurityWeightClass" + LOG_COM_COL_COM + ie.getSecurityWeightClass() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SeqNr" + LOG_COM_COL_COM + ie.getSeqNr() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TaxDescription" + LOG_COM_COL_COM + ie.getTaxDescription() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AllowedParticularDiscounts" + LOG_COM_COL + logListString(ie.getAllowedParticularDiscounts());
        l += LOG_SEP;
        l += LOG_COM + "AvailablePictures" + LOG_COM_COL + logListPictureData(ie.getAvailablePictures());
        l += LOG_SEP;
        l += LOG_COM + "ItemDescriptionX" + LOG_COM_COL + logListTranslation(ie.getItemDescriptionX());
        l += LOG_SEP;
        l += LOG_COM + "Marks" + LOG_COM_COL + logListString(ie.getMarks());
        l += LOG_SEP;
        l += LOG_COM + "PriceReductions" + LOG_COM_COL + logListPriceReduction(ie.getPriceReductions());
        l += LOG_SEP;
        l += LOG_COM + "PromotionTextX" + LOG_COM_COL + logListTranslation(ie.getPromotionTextX());
        l += LOG_SEP;
        l += LOG_COM + "TaxDescriptionX" + LOG_COM_COL + logListTranslation(ie.getTaxDescriptionX());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Two scalars, then the Decorator picture through logPictureData, the Label through logMessage
     * and its LabelX translations.
     */
    public static String logConfirmationOption(IfcConfirmationOption ico) {
        if (ico == null) {
            return LOG_NULL;
        }
        String l = writeName(ico);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ico.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Option" + LOG_COM_COL_COM + ico.getOption() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Decorator" + LOG_COM_COL + logPictureData(ico.getDecorator());
        l += LOG_SEP;
        l += LOG_COM + "Label" + LOG_COM_COL + logMessage(ico.getLabel());
        l += LOG_SEP;
        l += LOG_COM + "LabelX" + LOG_COM_COL + logListTranslation(ico.getLabelX());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

    /**
     * Name and value pair plus ClassId, all three as scalars.
     */
    public static String logProperty(IfcProperty ip) {
        if (ip == null) {
            return LOG_NULL;
        }
        String l = writeName(ip);
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ip.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Property" + LOG_COM_COL_COM + ip.getProperty() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Value" + LOG_COM_COL_COM + ip.getValue() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Five scalars and the available pictures; each picture's data is passed to
     * TTools.bytes2LogString.
     */
    public static String logCrateDescriptor(IfcCrateDescriptor icd)
    {
        if( icd == null ) {
            return LOG_NULL;
        }
        String l = writeName( icd );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + icd.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CodeType" + LOG_COM_COL_COM + icd.getCodeType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CrateDescription" + LOG_COM_COL_COM + icd.getCrateDescription() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemCode" + LOG_COM_COL_COM + icd.getItemCode() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ScanDataType" + LOG_COM_COL_COM + icd.getScanDataType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AvailablePictures" + LOG_COM_COL + logListPictureData(icd.getAvailablePictures());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Id, price and product description as scalars, then the pictures through logListPictureData.
     */
    public static String logEtopupDescriptor(IfcEtopupDescriptor ied)
    {
        if( ied == null ) {
            return LOG_NULL;
        }
        String l = writeName( ied );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ied.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "EtopupId" + LOG_COM_COL_COM + ied.getEtopupId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Price" + LOG_COM_COL_COM + ied.getPrice() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ProductDescription" + LOG_COM_COL_COM + ied.getProductDescription() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AvailablePictures" + LOG_COM_COL + logListPictureData(ied.getAvailablePictures());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Access, ClassId and PictureSize are scalars; the byte data is converted by
     * TTools.bytes2LogString and wrapped in quotes, so this is where picture content enters the
     * log.
     */
    public static String logPictureData(IfcPictureData ipd)
    {
        if( ipd == null ) {
            return LOG_NULL;
        }
        String l = writeName( ipd );
        l += LOG_OP_BR;
        l += LOG_COM + "Access" + LOG_COM_COL_COM + ipd.getAccess() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ipd.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PictureSize" + LOG_COM_COL_COM + ipd.getPictureSize() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Data" + LOG_COM_COL_COM + TTools.bytes2LogString( ipd.getData() ) + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Writes ClassId and the sales restriction type as two scalars.
     */
    public static String logLicenseSalesRestriction(IfcLicenseSalesRestriction ilsr)
    {
        if( ilsr == null ) {
            return LOG_NULL;
        }
        String l = writeName( ilsr );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ilsr.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SalesRestrictionType" + LOG_COM_COL_COM + ilsr.getSalesRestrictionType() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Three scalars, then five nested descriptors in a fixed order: attendant confirmation,
     * attendant input, customer confirmation, customer input and customer multiple selection; any
     * that is null shows the (NULL) marker, so the key set stays the same.
     */
    public static String logDataInputOrConfirmation(IfcDataInputOrConfirmation idic)
    {
        if( idic == null ) {
            return LOG_NULL;
        }
        String l = writeName( idic );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + idic.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ResponseId" + LOG_COM_COL_COM + idic.getResponseId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SeqNr" + LOG_COM_COL_COM + idic.getSeqNr() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AttendantConfirmation" + LOG_COM_COL + logConfirmationDescriptor( idic.getAttendantConfirmation() );
        l += LOG_SEP;
        l += LOG_COM + "AttendantInput" + LOG_COM_COL + logInputDescriptor( idic.getAttendantInput() );
        l += LOG_SEP;
        l += LOG_COM + "CustomerConfirmation" + LOG_COM_COL + logConfirmationDescriptor( idic.getCustomerConfirmation() );
        l += LOG_SEP;
        l += LOG_COM + "CustomerInput" + LOG_COM_COL + logInputDescriptor( idic.getCustomerInput() );
        l += LOG_SEP;
        l += LOG_COM + "CustomerMultipleSelection" + LOG_COM_COL + logMultipleSelectionDescriptor( idic.getCustomerMultipleSelection() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Four scalars, then the confirmation options list, the message and its translations.
     */
    public static String logConfirmationDescriptor(IfcConfirmationDescriptor icd)
    {
        if( icd == null ) {
            return LOG_NULL;
        }
        String l = writeName( icd );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + icd.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "DefaultConfirmationOption" + LOG_COM_COL_COM + icd.getDefaultConfirmationOption() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "LayoutId" + LOG_COM_COL_COM + icd.getLayoutId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "StatisticsRef" + LOG_COM_COL_COM + icd.getStatisticsRef() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ConfirmationOptions" + LOG_COM_COL + logListConfirmationOption( icd.getConfirmationOptions() );
        l += LOG_SEP;
        l += LOG_COM + "Message" + LOG_COM_COL + logMessage( icd.getMessage() );
        l += LOG_SEP;
        l += LOG_COM + "MessageX" + LOG_COM_COL + logListTranslation( icd.getMessageX() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Eleven scalars describing the expected input, including bounds, lengths, mode and validator,
     * then the message and its translations.
     */
    public static String logInputDescriptor(IfcInputDescriptor iid)
    {
        if( iid == null ) {
            return LOG_NULL;
        }
        String l = writeName( iid );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + iid.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "DefaultResponse" + LOG_COM_COL_COM + iid.getDefaultResponse() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "FractionDigits" + LOG_COM_COL_COM + iid.getFractionDigits() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "LayoutId" + LOG_COM_COL_COM + iid.getLayoutId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "LowerBound" + LOG_COM_COL_COM + iid.getLowerBound() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MaxLength" + LOG_COM_COL_COM + iid.getMaxLength() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MinLength" + LOG_COM_COL_COM + iid.getMinLength() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Mode" + LOG_COM_COL_COM + iid.getMode() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "StatisticsRef" + LOG_COM_COL_COM + iid.getStatisticsRef() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "UpperBound" + LOG_COM_COL_COM + iid.getUpperBound() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Validator" + LOG_COM_COL_COM + iid.getValidator() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Message" + LOG_COM_COL + logMessage(iid.getMessage());
        l += LOG_SEP;
        l += LOG_COM + "MessageX" + LOG_COM_COL + logListTranslation(iid.getMessageX());
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Three scalars, then the default options as a single string value through logListString, the
     * message, its translations and the selectable options through logListConfirmationOption.
     */
    public static String logMultipleSelectionDescriptor(IfcMultipleSelectionDescriptor imsd)
    {
        if( imsd == null ) {
            return LOG_NULL;
        }
        String l = writeName( imsd );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + imsd.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "LayoutId" + LOG_COM_COL_COM + imsd.getLayoutId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "StatisticsRef" + LOG_COM_COL_COM + imsd.getStatisticsRef() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "DefaultMultipleSelectionOptions" + LOG_COM_COL + logListString( imsd.getDefaultMultipleSelectionOptions() );
        l += LOG_SEP;
        l += LOG_COM + "Message" + LOG_COM_COL + logMessage( imsd.getMessage() );
        l += LOG_SEP;
        l += LOG_COM + "MessageX" + LOG_COM_COL + logListTranslation( imsd.getMessageX() );
        l += LOG_SEP;
        l += LOG_COM + "MultipleSelectionOptions" + LOG_COM_COL + logListConfirmationOption( imsd.getMultipleSelectionOptions() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * ClassId, maximum and minimum amount and tender type, all as scalars.
     */
    public static String logTenderDescriptor(IfcTenderDescriptor itd)
    {
        if( itd == null ) {
            return LOG_NULL;
        }
        String l = writeName( itd );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + itd.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MaxAmount" + LOG_COM_COL_COM + itd.getMaxAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MinAmount" + LOG_COM_COL_COM + itd.getMinAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TenderType" + LOG_COM_COL_COM + itd.getTenderType() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * ClassId, conversion factor, currency code and fraction digits, all as scalars.
     */
    public static String logCurrencyDescriptor(IfcCurrencyDescriptor icd)
    {
        if( icd == null ) {
            return LOG_NULL;
        }
        String l = writeName( icd );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + icd.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ConversionFactor" + LOG_COM_COL_COM + icd.getConversionFactor() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CurrencyCode" + LOG_COM_COL_COM + icd.getCurrencyCode() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "FractionDigits" + LOG_COM_COL_COM + icd.getFractionDigits() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Six scalars such as store and register ids, then the age limits, department descriptors,
     * foreign and local currencies and the supported languages; the local currency uses the
     * single-object renderer, the rest go through list renderers.
     */
    public static String logGlobalProperties(IfcGlobalProperties igp)
    {
        if( igp == null ) {
            return LOG_NULL;
        }
        String l = writeName( igp );
        l += LOG_OP_BR;
        l += LOG_COM + "CashRegisterId" + LOG_COM_COL_COM + igp.getCashRegisterId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + igp.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "GrayHairAge" + LOG_COM_COL_COM + igp.getGrayHairAge() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PictureAccessBase" + LOG_COM_COL_COM + igp.getPictureAccessBase() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "StoreId" + LOG_COM_COL_COM + igp.getStoreId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "WeighingUnit" + LOG_COM_COL_COM + igp.getWeighingUnit() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AgeVerificationLimits" + LOG_COM_COL + logListInteger( igp.getAgeVerificationLimits() );
        l += LOG_SEP;
        l += LOG_COM + "DepartmentDescriptors" + LOG_COM_COL + logListDepartmentDescriptor( igp.getDepartmentDescriptors() );
        l += LOG_SEP;
        l += LOG_COM + "ForeignCurrencies" + LOG_COM_COL + logListCurrencyDescriptor( igp.getForeignCurrencies() );
        l += LOG_SEP;
        l += LOG_COM + "LocalCurrency" + LOG_COM_COL + logCurrencyDescriptor( igp.getLocalCurrency() );
        l += LOG_SEP;
        l += LOG_COM + "SupportedLanguages" + LOG_COM_COL + logListString( igp.getSupportedLanguages() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Five scalars, including the parent department id, with nothing nested.
     */
    public static String logDepartmentDescriptor(IfcDepartmentDescriptor idd)
    {
        if( idd == null ) {
            return LOG_NULL;
        }
        String l = writeName( idd );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + idd.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "DepartmentDescription" + LOG_COM_COL_COM + idd.getDepartmentDescription() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "DepartmentId" + LOG_COM_COL_COM + idd.getDepartmentId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "DepartmentInput" + LOG_COM_COL_COM + idd.getDepartmentInput() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ParentDepartmentId" + LOG_COM_COL_COM + idd.getParentDepartmentId() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Writes the item's boolean flags, prices, age limits, security weights and volumes and
     * tolerances as scalars, then seven nested lists: pictures, crates, data inputs, item
     * description translations, license restrictions, promotion translations and tax translations.
     */
    public static String logItemDetails(IfcItemDetails iid)
    {
        if( iid == null ) {
            return LOG_NULL;
        }
        String l = writeName( iid );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + iid.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isAllowSkipBagging" + LOG_COM_COL_COM + iid.isAllowSkipBagging() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isDimensionsInputRequired" + LOG_COM_COL_COM + iid.isDimensionsInputRequired() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isHighRisk" + LOG_COM_COL_COM + iid.isHighRisk() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isNotForSale" + LOG_COM_COL_COM + iid.isNotForSale() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isNotForScoSale" + LOG_COM_COL_COM + iid.isNotForScoSale() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isPharmacyItem" + LOG_COM_COL_COM + iid.isPharmacyItem() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isPharmacyItem" + LOG_COM_COL_COM + iid.isPriceEntryRequired() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isPriceOverrideAllowed" + LOG_COM_COL_COM + iid.isPriceOverrideAllowed() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isPriceVerifyRequired" + LOG_COM_COL_COM + iid.isPriceVerifyRequired() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isQuantityDisallowed" + LOG_COM_COL_COM + iid.isQuantityDisallowed() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isQuantityEntryRequired" + LOG_COM_COL_COM + iid.isQuantityEntryRequired() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isWeighingRequired" + LOG_COM_COL_COM + iid.isWeighingRequired() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemAmount" + LOG_COM_COL_COM + iid.getItemAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemDescription" + LOG_COM_COL_COM + iid.getItemDescription() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemId" + LOG_COM_COL_COM + iid.getItemId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemPrice" + LOG_COM_COL_COM + iid.getItemPrice() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "LayoutId" + LOG_COM_COL_COM + iid.getLayoutId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MaxReferencePricePerUnit" + LOG_COM_COL_COM + iid.getMaxReferencePricePerUnit() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MinimumCustomerAge" + LOG_COM_COL_COM + iid.getMinimumCustomerAge() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MinimumEmployeeAge" + LOG_COM_COL_COM + iid.getMinimumEmployeeAge() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MinReferencePricePerUnit" + LOG_COM_COL_COM + iid.getMinReferencePricePerUnit() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "OptionalAmountInfo" + LOG_COM_COL_COM + iid.getOptionalAmountInfo() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "PromotionText" + LOG_COM_COL_COM + iid.getPromotionText() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ReferencePricePerUnit" + LOG_COM_COL_COM + iid.getReferencePricePerUnit() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ReferenceUnit" + LOG_COM_COL_COM + iid.getReferenceUnit() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ReferenceUnit" + LOG_COM_COL_COM + iid.getReferenceUnit() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SecurityVolumeClass" + LOG_COM_COL_COM + iid.getSecurityVolumeClass() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SecurityVolumeTolerancePermille" + LOG_COM_COL_COM + iid.getSecurityVolumeTolerancePermille() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SecurityWeight" + LOG_COM_COL_COM + iid.getSecurityWeight() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SecurityWeightClass" + LOG_COM_COL_COM + iid.getSecurityWeightClass() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SecurityWeightTolerancePermille" + LOG_COM_COL_COM + iid.getSecurityWeightTolerancePermille() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TareWeight" + LOG_COM_COL_COM + iid.getTareWeight() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TaxDescription" + LOG_COM_COL_COM + iid.getTaxDescription() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AvailablePictures" + LOG_COM_COL + logListPictureData( iid.getAvailablePictures() );
        l += LOG_SEP;
        l += LOG_COM + "CrateDescriptors" + LOG_COM_COL + logListCrateDescriptor( iid.getCrateDescriptors() );
        l += LOG_SEP;
        l += LOG_COM + "DataInputs" + LOG_COM_COL + logListDataInputOrConfirmation( iid.getDataInputs() );
        l += LOG_SEP;
        l += LOG_COM + "ItemDescriptionX" + LOG_COM_COL + logListTranslation( iid.getItemDescriptionX() );
        l += LOG_SEP;
        l += LOG_COM + "LicenseSalesRestrictions" + LOG_COM_COL + logListLicenseSalesRestriction( iid.getLicenseSalesRestrictions() );
        l += LOG_SEP;
        l += LOG_COM + "PromotionTextX" + LOG_COM_COL + logListTranslation( iid.getPromotionTextX() );
        l += LOG_SEP;
        l += LOG_COM + "TaxDescriptionX" + LOG_COM_COL + logListTranslation( iid.getTaxDescriptionX() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Quantity is a scalar and the denomination is a currency amount rendered by
     * logCurrencyAmount.
     */
    public static String logTenderDenomination(IfcTenderDenomination itd)
    {
        if( itd == null ) {
            return LOG_NULL;
        }
        String l = writeName( itd );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + itd.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Quantity" + LOG_COM_COL_COM + itd.getQuantity() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CurrencyDenomination" + LOG_COM_COL + logCurrencyAmount( itd.getCurrencyDenomination() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * ClassId, Contents and FormatId as scalars; Contents is the fragment's text as given.
     */
    public static String logLineFragment(IfcLineFragment ilf)
    {
        if( ilf == null ) {
            return LOG_NULL;
        }
        String l = writeName( ilf );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ilf.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Contents" + LOG_COM_COL_COM + ilf.getContents() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "FormatId" + LOG_COM_COL_COM + ilf.getFormatId() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Fourteen scalars, then additional properties and the four Info translation lists; reached
     * through logPOSStatus whenever a customer is attached.
     */
    public static String logCustomer(IfcCustomer ic)
    {
        if( ic == null ) {
            return LOG_NULL;
        }
        String l = writeName( ic );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ic.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "BirthDate" + LOG_COM_COL_COM + ic.getBirthDate() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "CustomerNumber" + LOG_COM_COL_COM + ic.getCustomerNumber() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "FirstName" + LOG_COM_COL_COM + ic.getFirstName() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "FrequentShopperPoints" + LOG_COM_COL_COM + ic.getFrequentShopperPoints() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "GenderType" + LOG_COM_COL_COM + ic.getGenderType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Homestore" + LOG_COM_COL_COM + ic.getHomestore() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Info1" + LOG_COM_COL_COM + ic.getInfo1() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Info2" + LOG_COM_COL_COM + ic.getInfo2() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Info3" + LOG_COM_COL_COM + ic.getInfo3() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Info4" + LOG_COM_COL_COM + ic.getInfo4() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Language" + LOG_COM_COL_COM + ic.getLanguage() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "LastName" + LOG_COM_COL_COM + ic.getLastName() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "LayoutId" + LOG_COM_COL_COM + ic.getLayoutId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AdditionalProperties" + LOG_COM_COL + logListProperty( ic.getAdditionalProperties() );
        l += LOG_SEP;
        l += LOG_COM + "Info1X" + LOG_COM_COL + logListTranslation( ic.getInfo1X() );
        l += LOG_SEP;
        l += LOG_COM + "Info2X" + LOG_COM_COL + logListTranslation( ic.getInfo2X() );
        l += LOG_SEP;
        l += LOG_COM + "Info3X" + LOG_COM_COL + logListTranslation( ic.getInfo3X() );
        l += LOG_SEP;
        l += LOG_COM + "Info4X" + LOG_COM_COL + logListTranslation( ic.getInfo4X() );
        l += LOG_SEP;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Twelve scalars, the cancelled flag included, then seven entry lists; a null list gives the
     * (NULL) marker and an empty one an empty brace group, so both can be told apart in the log.
     */
    public static String logTransaction(IfcTransaction it)
    {
        if( it == null ) {
            return LOG_NULL;
        }
        String l = writeName( it );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + it.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "isCancelled" + LOG_COM_COL_COM + it.isCancelled() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Change" + LOG_COM_COL_COM + it.getChange() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ExtraTotal" + LOG_COM_COL_COM + it.getExtraTotal() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ItemCount" + LOG_COM_COL_COM + it.getItemCount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "NumberOfReceipts" + LOG_COM_COL_COM + it.getNumberOfReceipts() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "RemainingAmount" + LOG_COM_COL_COM + it.getRemainingAmount() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "SelectedEntryId" + LOG_COM_COL_COM + it.getSelectedEntryId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Tax" + LOG_COM_COL_COM + it.getTax() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TotalWithoutTax" + LOG_COM_COL_COM + it.getTotalWithoutTax() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TotalWithTax" + LOG_COM_COL_COM + it.getTotalWithTax() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TransactionId" + LOG_COM_COL_COM + it.getTransactionId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ForeignCurrencyTxAmounts" + LOG_COM_COL + logListForeignCurrencyTxAmounts( it.getForeignCurrencyTxAmounts() );
        l += LOG_SEP;
        l += LOG_COM + "ItemEntries" + LOG_COM_COL + logListItemEntry( it.getItemEntries() );
        l += LOG_SEP;
        l += LOG_COM + "PriceReductionEntries" + LOG_COM_COL + logListPriceReductionEntry( it.getPriceReductionEntries() );
        l += LOG_SEP;
        l += LOG_COM + "TaxEntries" + LOG_COM_COL + logListTaxEntry( it.getTaxEntries() );
        l += LOG_SEP;
        l += LOG_COM + "TenderEntries" + LOG_COM_COL + logListTenderEntry( it.getTenderEntries() );
        l += LOG_SEP;
        l += LOG_COM + "TextEntries" + LOG_COM_COL + logListTextEntry( it.getTextEntries() );
        l += LOG_SEP;
        l += LOG_COM + "TotalOverrides" + LOG_COM_COL + logListTotalOverride( it.getTotalOverrides() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    public static String logMsrData(IfcMsrData imd)
    {
        // A null MSR object gives the (NULL) marker; for a present one, a null account number or
        // track is shown as "null" and a present one as "***", while ClassId and ExpiryDate are
        // concatenated as they are.
        if( imd == null ) {
            return LOG_NULL;
        }
        String l = writeName( imd );
        l += LOG_OP_BR;
        // the card account number and track contents are never written to the log
        l += LOG_COM + "AccountNr" + LOG_COM_COL_COM + (imd.getAccountNr() == null ? null : "***") + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + imd.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ExpiryDate" + LOG_COM_COL_COM + imd.getExpiryDate() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Track1" + LOG_COM_COL_COM + ( imd.getTrack1() == null ? null : "***" ) + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Track2" + LOG_COM_COL_COM + ( imd.getTrack2() == null ? null : "***" ) + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Track3" + LOG_COM_COL_COM + ( imd.getTrack3() == null ? null : "***" ) + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    public static String logRfidData(IfcRFIDData ird)
    {
        // ClassId is a scalar; both byte arrays, Id and UserData, go through
        // TTools.bytes2LogString and are wrapped in quotes.
        if( ird == null ) {
            return LOG_NULL;
        }
        String l = writeName( ird );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ird.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Id" + LOG_COM_COL_COM + TTools.bytes2LogString( ird.getId() ) + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "UserData" + LOG_COM_COL_COM + TTools.bytes2LogString( ird.getUserData() ) + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    /**
     * Six scalars, the entry method under the key "Method" and the multiple selection response
     * concatenated as one value, then masked MSR data and RFID data.
     */
    public static String logDataInputOrConfirmationResponse(IfcDataInputOrConfirmationResponse idicr)
    {
        if( idicr == null ) {
            return LOG_NULL;
        }
        String l = writeName( idicr );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + idicr.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Method" + LOG_COM_COL_COM + idicr.getEntryMethod() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Response" + LOG_COM_COL_COM + idicr.getResponse() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ResponseId" + LOG_COM_COL_COM + idicr.getResponseId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ScanDataType" + LOG_COM_COL_COM + idicr.getScanDataType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MultipleSelectionResponse" + LOG_COM_COL_COM + idicr.getMultipleSelectionResponse() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "MsrData" + LOG_COM_COL + logMsrData( idicr.getMsrData() );
        l += LOG_SEP;
        l += LOG_COM + "RfidData" + LOG_COM_COL + logRfidData( idicr.getRfidData() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    //// callbacki
    public static String logAttendantConfirmationRequestReturn(IfcAttendantConfirmationRequestReturn iacrr)
    {
        // Response and Result are concatenated directly, without toString(), so a null result
        // shows as "null" rather than throwing; the authentication data follows with its password
        // masked.
        if( iacrr == null ) {
            return LOG_NULL;
        }
        String l = writeName( iacrr );
        l += LOG_OP_BR;
        l += LOG_COM + "Response" + LOG_COM_COL_COM + iacrr.getResponse() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iacrr.getResult() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AuthenticationData" + LOG_COM_COL + logAuthenticationData( iacrr.getAuthenticationData() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    public static String logAttendantInputRequestReturn(IfcAttendantInputRequestReturn iairr)
    {
        // Four scalars, then three nested groups: authentication data with masked password, masked
        // MSR data and RFID data.
        if( iairr == null ) {
            return LOG_NULL;
        }
        String l = writeName( iairr );
        l += LOG_OP_BR;
        l += LOG_COM + "EntryMethod" + LOG_COM_COL_COM + iairr.getEntryMethod() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Response" + LOG_COM_COL_COM + iairr.getResponse() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iairr.getResult() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "ScanDataType" + LOG_COM_COL_COM + iairr.getScanDataType() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AuthenticationData" + LOG_COM_COL + logAuthenticationData( iairr.getAuthenticationData() );
        l += LOG_SEP;
        l += LOG_COM + "MsrData" + LOG_COM_COL + logMsrData( iairr.getMsrData() );
        l += LOG_SEP;
        l += LOG_COM + "RfidData" + LOG_COM_COL + logRfidData( iairr.getRfidData() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    public static String logAttendantStatusTextReturn(IfcAttendantStatusTextReturn iastr)
    {
        // Writes only the result, concatenated directly so that a null result reads "null".
        if( iastr == null ) {
            return LOG_NULL;
        }
        String l = writeName( iastr );
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + iastr.getResult() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    public static String logCustomerConfirmationRequestReturn(IfcCustomerConfirmationRequestReturn iccrr)
    {
        // Writes the response and the result of the customer confirmation as two scalars; a null
        // argument returns the (NULL) marker.
        if( iccrr == null ) {
            return LOG_NULL;
        }
        String l = writeName( iccrr );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + iccrr.getResponse() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Id" + LOG_COM_COL_COM + iccrr.getResult() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    public static String logCustomerInputRequestReturn(IfcCustomerInputRequestReturn icirr)
    {
        // Response and Result are concatenated directly, then the authentication data is rendered
        // with its password masked.
        if( icirr == null ) {
            return LOG_NULL;
        }
        String l = writeName( icirr );
        l += LOG_OP_BR;
        l += LOG_COM + "Response" + LOG_COM_COL_COM + icirr.getResponse() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + icirr.getResult() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AuthenticationData" + LOG_COM_COL + logAuthenticationData( icirr.getAuthenticationData() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    public static String logCustomerStatusTextReturn(IfcCustomerStatusTextReturn icstr)
    {
        // Writes only the result, concatenated directly so that a null result reads "null".
        if( icstr == null ) {
            return LOG_NULL;
        }
        String l = writeName( icstr );
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + icstr.getResult() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
        
    public static String logPosStatusChangeReturn(IfcPosStatusChangeReturn ipscr)
    {
        // Writes only the result of the POS status change callback, concatenated directly.
        if( ipscr == null ) {
            return LOG_NULL;
        }
        String l = writeName( ipscr );
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ipscr.getResult() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    public static String logPrinterOutOfPaperReturn(IfcPrinterOutOfPaperReturn ipoopr)
    {
        // Writes only the result of the out-of-paper callback, concatenated directly.
        if( ipoopr == null ) {
            return LOG_NULL;
        }
        String l = writeName( ipoopr );
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ipoopr.getResult() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    public static String logPrinterProblemReturn(IfcPrinterProblemReturn ippr)
    {
        // Writes only the result of the printer problem callback, concatenated directly.
        if( ippr == null ) {
            return LOG_NULL;
        }
        String l = writeName( ippr );
        l += LOG_OP_BR;
        l += LOG_COM + "Result" + LOG_COM_COL_COM + ippr.getResult() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    //// argumenty
    public static String logMessage(IfcMessage im)
    {
        // ClassId, text key, untranslatable text and text parameters as scalars; the parameters
        // are concatenated as one value in their own string form. Used for every failure reason,
        // label and info message in this class.
        if( im == null ) {
            return LOG_NULL;
        }
        String l = writeName( im );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + im.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TranslatableTextKey" + LOG_COM_COL_COM + im.getTranslatableTextKey() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "UntranslatableText" + LOG_COM_COL_COM + im.getUntranslatableText() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "TranslatableTextParams" + LOG_COM_COL_COM + im.getTranslatableTextParams() + LOG_COM;
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    public static String logPOSStatus(IfcPOSStatus ps)
    {
        // Central nested renderer: three scalars, then the customer, special functions, error
        // reason, four info messages with their translations, printable document ids, tender
        // descriptors and the transaction. No shown call leads back here, so recursion ends at the
        // transaction's leaf entries.
        if( ps == null ) {
            return LOG_NULL;
        }
        String l = writeName( ps );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ps.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Status" + LOG_COM_COL_COM + ps.getStatus() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AllowedBlanketDiscounts" + LOG_COM_COL_COM + ps.getAllowedBlanketDiscounts() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "Customer" + LOG_COM_COL + logCustomer( ps.getCustomer() );
        l += LOG_SEP;
        l += LOG_COM + "EnabledSpecialFunctions" + LOG_COM_COL + logListString( ps.getEnabledSpecialFunctions() );
        l += LOG_SEP;
        l += LOG_COM + "ErrorStatusReason" + LOG_COM_COL + logMessage( ps.getErrorStatusReason() );
        l += LOG_SEP;
        l += LOG_COM + "Info1" + LOG_COM_COL + logMessage( ps.getInfo1() );
        l += LOG_SEP;
        l += LOG_COM + "Info1X" + LOG_COM_COL + logListTranslation( ps.getInfo1X() );
        l += LOG_SEP;
        l += LOG_COM + "Info2" + LOG_COM_COL + logMessage( ps.getInfo2() );
        l += LOG_SEP;
        l += LOG_COM + "Info2X" + LOG_COM_COL + logListTranslation( ps.getInfo2X() );
        l += LOG_SEP;
        l += LOG_COM + "Info3" + LOG_COM_COL + logMessage( ps.getInfo3() );
        l += LOG_SEP;
        l += LOG_COM + "Info3X" + LOG_COM_COL + logListTranslation( ps.getInfo3X() );
        l += LOG_SEP;
        l += LOG_COM + "Info4" + LOG_COM_COL + logMessage( ps.getInfo4() );
        l += LOG_SEP;
        l += LOG_COM + "Info4X" + LOG_COM_COL + logListTranslation( ps.getInfo4X() );
        l += LOG_SEP;
        l += LOG_COM + "PrintableDocumentIds" + LOG_COM_COL + logListString( ps.getPrintableDocumentIds() );
        l += LOG_SEP;
        l += LOG_COM + "TenderDescriptors" + LOG_COM_COL + logListTenderDescriptor( ps.getTenderDescriptors() );
        l += LOG_SEP;
        l += LOG_COM + "Transaction" + LOG_COM_COL + logTransaction( ps.getTransaction() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }
    
    public static String logErrorDetails(IfcErrorDetails ied)
    {
        // ClassId, then the attendant and customer messages through logMessage; a null message
        // shows the (NULL) marker.
        if( ied == null ) {
            return LOG_NULL;
        }
        String l = writeName( ied );
        l += LOG_OP_BR;
        l += LOG_COM + "ClassId" + LOG_COM_COL_COM + ied.getClassId() + LOG_COM;
        l += LOG_SEP;
        l += LOG_COM + "AttendantInfo" + LOG_COM_COL + logMessage( ied.getAttendantInfo() );
        l += LOG_SEP;
        l += LOG_COM + "CustomerInfo" + LOG_COM_COL + logMessage( ied.getCustomerInfo() );
        l += LOG_CL_BR;
        l += LOG_CL_BR;
        return l;
    }

}
