/*
 * Result of an EFT sale or refund: the bank outcome, terminal and acceptor settings, card data
 * used for authorization, transaction identifiers and printable messages.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;

interface ISaleOutput {

	//Inf o autoryzacji bankowej
	public TUposEftEnums.EEFTClientAPI_ResultCode getResultCode();
	public String getResultCodeAsMessage();
	/**
	 * Together with getNonRealizedReason, tells whether the transaction was carried out and, if it
	 * was not, why.
	 */
	public boolean getRealized();
	public TUposEftEnums.EEFTClientAPI_NonRealizedReason getNonRealizedReason();
	
	//Ustawienia terminala
	public String getCardAcceptorIdentificationCodeUID();
	public String getCardAcceptorIdentificationCodeMID();
	public String getCardAcceptorBusinessCode();
	public String getCardAcceptorName();
	public String getCardAcceptorStreet();
	public String getCardAcceptorCity();
	public String getCardAcceptorPostalCode();
	public String getCardAcceptorCountryCode();
	public String getCardAcceptorStoreNumber();
	public String getCardAcceptorTerminalIdentification();
	public String getCardAcceptorTerminalNumber();
	
	//Dane wejściowe do autoryzacji
	public String getCardName();
	public String getPrimaryAccountNumber();
	/**
	 * Receipt variants sit beside the full values; the same pairing appears for getMessage and
	 * getMessage_Receipt below.
	 */
	public String getPrimaryAccountNumber_Receipt();
	public int getCardSequenceNumber();
	public String getDateExpiration();
	public String getDateEffective();
	public String getCardCountryCode();
	public TUposEftEnums.EEFTClientAPI_CardHolderVerification getCardHolderVerification();
	public String getCardHolderVerificationIndicator();
	
	//Dodatkowe dane
	public String getDateTimeTransaction();
	public int getTransactionNumber();
	public int getBatchNumber();
	/**
	 * STAN is the system trace audit number, as the print input in IUposEftCallback also labels
	 * it.
	 */
	public int getSTAN();
	/**
	 * Amounts are plain ints, matching ISaleInput.getAmountTransaction; the authorized amount is
	 * reported separately from the requested one.
	 */
	public int getAmountAuthorized();
	public String getDateTimeAuthorization();
	public TUposEftEnums.EEFTClientAPI_AuthorizationType getAuthorizationType();
	public TUposEftEnums.EEFTClientAPI_DeclineReason getDeclineReason();
	public TUposEftEnums.EEFTClientAPI_AuthorizationType getAcquirerResponseReason();
	public TUposEftEnums.EEFTClientAPI_AuthorizationSource getAuthorizationSourceCode();
	public String getApprovalCode();
	public String getRetrievalReferenceNumber();
	public String getCommercialCode();
	public String getCardDataInputModeIndicator();
	
	//Komunikaty (do wydruków)
	public String getMessage();
	/**
	 * Receipt-ready message text; the printable-data view that follows lets the same object be
	 * handed to the printer.
	 */
	public String getMessage_Receipt();	
	
	//to dynamic cast
	ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData();
}
