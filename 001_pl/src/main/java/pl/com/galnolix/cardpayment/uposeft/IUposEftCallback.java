/*
 * Callbacks an EFT server makes to the POS during a transaction: status updates, an info exchange
 * in which the POS answers the server's requests, approval-slip printing and a close notice. The
 * nested types carry the data of the info and print steps.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;

interface IUposEftCallback {

	void eftCallbackStatus(String message, int code);
	
	/**
	 * Each need flag in IInfoInput pairs with a field the POS fills in IInfoOutput: approval code,
	 * boss password and commercial code.
	 */
	IInfoOutput eftCallbackInfo(IInfoInput info);
	
	boolean eftCallbackPrintApproval(IPrintInput printData);
	
	boolean eftCallbackClose();
	
	interface IInfoInput {
		String getCardAcceptorIdentificationCodeUID();
		String getCardAcceptorIdentificationCodeMID();
		String getCardAcceptorBusinessCode();
		String getCardAcceptorName();
		String getCardAcceptorStreet();
		String getCardAcceptorCity();
		String getCardAcceptorPostalCode();
		String getCardAcceptorCountryCode();
		String getCardAcceptorStoreNumber();
		String getCardAcceptorTerminalIdentification();
		String getCardAcceptorTerminalNumber();

		String getCardName();
		String getPrimaryAccountNumber();
		String getDateExpiration();
		String getDateEffective();
		
		boolean isApprovalCodeNeeded();
		String getReferralPhoneNumber();
	
		boolean isBossPasswordNeeded();
		
		boolean isCommercialCodeNeeded();
		/**
		 * Type of commercial code expected when isCommercialCodeNeeded is true.
		 */
		TUposEftEnums.EEFTClientAPI_CommercialCodeType getCommercialCodeType();
	}
	
	interface IInfoOutput {
		
		/**
		 * Lets the POS ask for the transaction to be reversed, with the reason given by
		 * getReverseReason.
		 */
		boolean getReverse();
		TUposEftEnums.EEFTClientAPI_ReverseReason getReverseReason();
		String getApprovalCode();
		String getBossPassword();
		String getCommercialCode();
	}
	
	interface IPrintInput {
		
		TUposEftEnums.EEFTClientAPI_TransactionType getTransactionType();
		TUposEftEnums.EEFTClientAPI_CardHolderVerification getCardHolderVerification();

		String getDateTimeTransaction();
		String getCardAcceptorTerminalIdentification();
		String getCardAcceptorIdentificationCodeMID();
		int getTransactionNumber();
		int getBatchNumber();
		int getSTAN();		//SystemTraceAuditNumber
		int getPOSNumber();
		int getPOSTransactionNumber();

		String getCardName();
		String getCommercialCode();
		String getCardDataInputModeIndicator();
		/**
		 * Print data uses the receipt form of the account number, not the full one.
		 */
		String getPrimaryAccountNumber_Receipt();
		String getDateExpiration();

		int getAmountTransaction();
		String getCardHolderVerificationIndicator();
		String getApprovalCode();
		TUposEftEnums.EEFTClientAPI_AuthorizationSource getAuthorizationSourceCode();

		ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData();	//to jest dynamic cast
	}
}
