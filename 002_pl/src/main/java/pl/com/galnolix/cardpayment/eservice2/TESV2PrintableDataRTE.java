/*
 * Adapter that exposes a card payment editor as printable EFT receipt data for
 * ICardPaymentPrinter. It reads only the direction, the amount and the point-of-sale fields (POS
 * number, POS transaction number, cashier name, shop info) from the editor. Every other field
 * returns a fixed placeholder: an empty string, zero, TNumbersFactory.ZERO, UNKNOWN or the current
 * time. Each getter reads the editor afresh, so its values follow the editor's state at the time
 * of the call.
 */
package pl.com.galnolix.cardpayment.eservice2;

import java.util.GregorianCalendar;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TESV2PrintableDataRTE implements ICardPaymentPrinter.IEFTPrintableData {
    private final ICardPaymentEditor cpEditor;

    TESV2PrintableDataRTE(ICardPaymentEditor cpEditor) {
        this.cpEditor = cpEditor;
    }

   @Override
    public String getTransactionType() {
        // Sale maps to "S", refund to "R", and any other direction to "-".
        switch (cpEditor.getDirection()){
        case CPD_Sale:
            return "S";
        case CPD_Refund:
            return "R";
        default:
            return "-";
        }
    }

    @Override
    public GregorianCalendar getDateTimeTransaction() {
        // Builds a new current date and time on each call, so repeated calls during one print can
        // differ.
        return TDateTimeFactory.createDateTime().getCalendar();
    }

    @Override
    public String getCardAcceptorTerminalIdentification() {
        return "";
    }

    @Override
    public String getCardAcceptorIdentificationCodeMID() {
        return "";
    }

    @Override
    public int getTransactionNumber() {
        // Transaction, batch and STAN numbers are all zero because none of them is read from the
        // editor.
        return 0;
    }

    @Override
    public int getBatchNumber() {
        return 0;
    }

    @Override
    public int getSTAN() {
        return 0;
    }

    @Override
    public String getCardName() {
        return "";
    }

    @Override
    public String getCommercialCode() {
        return "";
    }

    @Override
    public String getCardDataInputModeIndicator() {
        return "";
    }

    @Override
    public String getPrimaryAccountNumber_Receipt() {
        return "";
    }

    @Override
    public GregorianCalendar getDateExpiration() {
        // The expiration date has no card data behind it and is likewise just the current date and
        // time.
        return TDateTimeFactory.createDateTime().getCalendar();
    }

    @Override
    public int getAmountTransaction() {
        // Scales the amount by 100 before converting to int, so an amount of 12.34 gives 1234.
        return cpEditor.getAmount().multiply(TNumbersFactory.HUNDRED).asInt();
    }

    @Override
    public String getCardHolderVerificationIndicator() {
        return "";
    }

    @Override
    public String getApprovalCode() {
        return "";
    }

    @Override
    public String getAuthorizationSourceCode() {
        return "";
    }

    @Override
    public String getMessageReceipt() {
        return "";
    }

    @Override
    public String getResponseCode() {
        return "";
    }

    @Override
    public int getPOSNumber() {
        return cpEditor.getPOSNumber();
    }

    @Override
    public int getPOSTransactionNumber() {
        return cpEditor.getPOSTransactionNumber();
    }

    @Override
    public String getPOSCashierName() {
        return cpEditor.getCashierName();
    }

    @Override
    public IShopInfo getPOSShopInfo() {
        return cpEditor.getShopInfo();
    }

    //NotImplemented
    @Override
    public INumber getCashbackAmountAuthorized() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getDCC_CurrencyAmount() {
      return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getDCC_ConversionRate() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public String getDCC_CurrencyShortcut() {
        return "";
    }

    @Override
    public INumber getDCC_ConversionCommision() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public String getDCC_Statement() {
        return "";
    }

    @Override
    public String getDCC_Service() {
        return "";
    }

    @Override
    public String getDCC_ConversionMarkUp() {
        // Unlike the other DCC getters, the mark-up comes back as the formatted text "0.00" rather
        // than an empty string or zero.
        return "0.00";
    }

    @Override
    public String getEMV_AID() {
        return "";
    }

    @Override
    public String getEMV_TC() {
        return "";
    }

    @Override
    public String getEMV_AAC() {
        return "";
    }

    @Override
    public String getEMV_ARQC() {
        return "";
    }

    @Override
    public AUTORIZATION_METHOD getAuthorizationMethod() {
        // Reports UNKNOWN for the authorization method because no terminal response is consulted.
        return AUTORIZATION_METHOD.UNKNOWN;
    }

    @Override
    public String getAuthorizationText() {
        return "";
    }

    @Override
    public String getEMV_ATC() {
        return "";
    }

    @Override
    public String getReferenceCode() {
        return "";
    }

    @Override
    public String getService() {
        // Fixed service label for the receipt, independent of the editor.
        return "eService";
    }
}
