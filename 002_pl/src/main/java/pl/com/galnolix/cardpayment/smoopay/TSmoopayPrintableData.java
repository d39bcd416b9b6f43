/*
 * Fills the receipt record the printer expects from the payment editor and the combined
 * bill-and-payment id. Card-terminal fields that a phone payment does not have are set to empty
 * strings, zeros or the current date, and the card name marks the payment type.
 */
package pl.com.galnolix.cardpayment.smoopay;

import java.util.Date;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TSmoopayPrintableData {

	static ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData(ICardPaymentEditor cardPaymentEditor, String pIdentyfikatorPlatnosci){

		TEFTPrintableData pData = new TEFTPrintableData();

		// Amount becomes an integer in minor units, e.g. 25.50 gives "2550" and then 2550;
		// parseInt throws NumberFormatException if the value is outside int range.
		pData.setAmountTransaction(Integer.parseInt(cardPaymentEditor.getAmount().multiply(TNumbersFactory.HUNDRED).toStringFormattedNoTrailingZeros(0)));
		pData.setApprovalCode("");
		pData.setAuthorizationSourceCode("");
		pData.setBatchNumber(0);
		pData.setCardAcceptorIdentificationCodeMID("");
		pData.setCardAcceptorTerminalIdentification("");
		pData.setCardDataInputModeIndicator("");
		pData.setCardHolderVerificationIndicator("Smoopay");
		pData.setCardName("Smoopay");
		pData.setCashbackAmountAuthorized(TNumbersFactory.ZERO);
		pData.setCommercialCode("");
		// No card is involved, so the expiry date is simply the current time.
		pData.setDateExpiration(new Date());
		pData.setDateTimeTransaction(new Date());
		pData.setEMV_AAC("");
		pData.setEMV_AID("");
		pData.setEMV_ARQC("");
		pData.setEMV_TC("");
		pData.setMessageReceipt("");
		// Cashier number is stored as its decimal text.
		pData.setPOSCashierName(Integer.toString(cardPaymentEditor.getCashierNumber()));
		pData.setPOSNumber(cardPaymentEditor.getPOSNumber());
		pData.setPOSShopInfo(cardPaymentEditor.getShopInfo());
		pData.setPOSTransactionNumber(cardPaymentEditor.getPOSTransactionNumber());
		pData.setPrimaryAccountNumber_Receipt("");
		pData.setResponseCode("");
		pData.setSTAN(0);
		// The id must be all digits and fit in an int, otherwise NumberFormatException reaches the
		// caller, which logs it and skips the receipt.
		pData.setTransactionNumber(Integer.parseInt(pIdentyfikatorPlatnosci));
		// Sale maps to "S"; every other direction maps to "R".
		pData.setTransactionType(cardPaymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale ? "S" : "R");
		
		return pData;		
	}
}
