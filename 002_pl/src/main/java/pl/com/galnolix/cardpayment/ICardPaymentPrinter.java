/*
 * Defines the printing contract for card payment receipts. Six printRT methods share one
 * IEFTPrintableData record and a copy flag, one per receipt outcome. The daily report is printed
 * from its own data interface at a chosen REPORT_MODE. A raw line printer is also offered. Per its
 * comment, freePrinter releases the printer that a printRT method has taken, so callers should end
 * each print sequence with it. All nested types are getters only, so an implementation reads
 * everything it prints through them.
 */
package pl.com.galnolix.cardpayment;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICardPaymentPrinter {
	/**
	 * Detail level passed to printCardPaymentDailyReport. UNKNOWN is a valid value, so an
	 * implementation can receive it.
	 */
	public static enum REPORT_MODE {
		SIMPLIFIED,
		NORMAL,
		EXTENDED,
		UNKNOWN,
	} 
	
	/**
	 * How many receipt copies to produce. ORIGINAL_AND_ASK_FOR_COPY means the user is asked about
	 * the copy.
	 */
	public static enum PRINT_MODE {
		ORIGINAL_AND_COPY,			///< drukować oryginał i kopię
		ORIGINAL_AND_ASK_FOR_COPY,	///< zapytać się użytkownika, czy drukować kopię
		ORGINAL_ONLY,				///< drukować tylko oryginał
		SCO,
		NONE,
	}

	/**
	 * Outcome categories for a receipt. No method in this interface takes one as a parameter.
	 */
	public static enum PRINT_TYPE {
		SIGNATURE,
		PIN,
		NON_APPROVAL,
		DECLINE,
		ERROR,
		CANCEL,
	}
	
	/**
	 * Read-only view of one card transaction as it appears on a receipt. It covers terminal and
	 * merchant identifiers, card data as printed, amounts, DCC currency conversion details, EMV
	 * values and the POS context that produced it.
	 */
	public static interface IEFTPrintableData {
		/**
		 * Returned by getAuthorizationMethod. It sits alongside getAuthorizationText, which gives
		 * the matching printable wording.
		 */
		public static enum AUTORIZATION_METHOD {
			SIGNATURE,
			PIN,
			BLIK,
			MOBILE,
			UNKNOWN,
		} 

		public String getTransactionType();
		public GregorianCalendar getDateTimeTransaction();
		public String getCardAcceptorTerminalIdentification();
		public String getCardAcceptorIdentificationCodeMID();
		public int getTransactionNumber();
		public int getBatchNumber();
		public int getSTAN();
		public String getCardName();
		public String getCommercialCode();
		public String getCardDataInputModeIndicator();
		public String getPrimaryAccountNumber_Receipt();
		public GregorianCalendar getDateExpiration();
		/**
		 * Returns a plain int, unlike the cashback and DCC amounts, which use INumber. The unit
		 * and scaling of this value must therefore be agreed with the implementation that supplies
		 * it.
		 */
		public int getAmountTransaction();
		public String getCardHolderVerificationIndicator();
		public String getApprovalCode();
		public String getAuthorizationSourceCode();
		public String getMessageReceipt();
		public String getResponseCode();
		public int getPOSNumber();
		public int getPOSTransactionNumber();
		public String getPOSCashierName();
		public IShopInfo getPOSShopInfo();
		/**
		 * The getDCC_ getters below group the dynamic currency conversion values: foreign amount,
		 * rate, currency code, commission and statement text.
		 */
		public INumber getCashbackAmountAuthorized();
		public INumber getDCC_CurrencyAmount();
		public INumber getDCC_ConversionRate();
		public String getDCC_CurrencyShortcut();
		public INumber getDCC_ConversionCommision();
		public String getDCC_Statement();
		
		public String getDCC_Service();
		public String getDCC_ConversionMarkUp();

		/**
		 * EMV chip values, all returned as strings. AID identifies the card application, while TC,
		 * ATC, AAC and ARQC are the standard EMV cryptogram and counter fields.
		 */
		public String getEMV_AID();
		public String getEMV_TC();
		public String getEMV_ATC();
		public String getEMV_AAC();
		public String getEMV_ARQC();
		public AUTORIZATION_METHOD getAuthorizationMethod();
		public String getAuthorizationText();

		public String getReferenceCode();
		public String getService();
		
	}

	/**
	 * Wszystko co dotyczy raportu dobowego
	 * 
	 * Wywoływane metody:
	 * getReceiptBegin
	 * getReceiptEnd
	 * getTID
	 * 
	 * getSaleAmount
	 * getSaleNumber
	 * getSaleCancelAmount
	 * getSaleCancelNumber
	 * 
	 * getRefundAmount
	 * getRefundNumber
	 * getRefundCancelAmount
	 * getRefundCancelNumber
	 * 
	 * getCashBackAmount
	 * getCashBackNumber
	 * 
	 * getTotalAmount
	 * getTotalNumber
	 * 
	 * getDate
	 * 
	 * getMID
	 * getTransactions - lista transakcji
	 */
	public static interface IEFTDailyReportPrintableData {
		public String getReceiptBegin();
		public String getReceiptEnd();
		
		public String getTID();
		public String getMID();
		
		/**
		 * Each category pairs an INumber amount with an int count. For example, getSaleAmount goes
		 * with getSaleNumber and getRefundCancelAmount with getRefundCancelNumber.
		 */
		public INumber getSaleAmount();
		public int getSaleNumber();
		public INumber getSaleCancelAmount();
		public int getSaleCancelNumber();
		public INumber getRefundAmount();
		public int getRefundNumber();
		public INumber getRefundCancelAmount();
		public int getRefundCancelNumber();
		public INumber getCashBackAmount();
		public int getCashBackNumber();
		/**
		 * The implementation supplies the totals as separate values; nothing here derives them
		 * from the category figures.
		 */
		public INumber getTotalAmount();
		public int getTotalNumber();

		public IDateTime getDate();  

		/**
		 * Individual transactions for the report, as
		 * TCardPaymentDailyReportData.TDailyReportTransaction entries.
		 */
		public ArrayList<TCardPaymentDailyReportData.TDailyReportTransaction> getTransactions();
	}
	
	/**
	 * Drukuje kwit transakcji zaakceptowanej podpisem
	 * @throws ECardPaymentPrinterException
	 */
	public void printRTAS(IEFTPrintableData aPrintable, boolean aIsCopy) throws ECardPaymentPrinterException;
	
	/**
	 * Drukuje kwit transakcji zaakceptowanej kodem PIN
	 * @throws ECardPaymentPrinterException
	 */
	public void printRTAP(IEFTPrintableData aPrintable, boolean aIsCopy) throws ECardPaymentPrinterException;
	
	/**
	 * Drukuje kwit transakcji niewymagającej akceptacji
	 * @throws ECardPaymentPrinterException
	 */
	public void printRTAN(IEFTPrintableData aPrintable, boolean aIsCopy) throws ECardPaymentPrinterException;
	
	/**
	 * Drukuje kwit transakcji odrzuconej
	 * @throws ECardPaymentPrinterException
	 */
	public void printRTD(IEFTPrintableData aPrintable, boolean aIsCopy) throws ECardPaymentPrinterException;
	
	/**
	 * Drukuje  kwit błędu
	 * @throws ECardPaymentPrinterException
	 */
	public void printRTE(IEFTPrintableData aPrintable, boolean aIsCopy) throws ECardPaymentPrinterException;
	
	/**
	 * Drukuje kwit anulowania
	 * @throws ECardPaymentPrinterException
	 */
	public void printRTC(IEFTPrintableData aPrintable, boolean aIsCopy) throws ECardPaymentPrinterException;

	
	/**
	 * Prints the daily report from aPrintable at the detail level aMode. Printer failures surface
	 * as ECardPaymentPrinterException.
	 */
	public void printCardPaymentDailyReport(IEFTDailyReportPrintableData aPrintable, REPORT_MODE aMode) throws ECardPaymentPrinterException;

	/**
	 * Prints lines that are already formatted, in array order. astrFileName is passed alongside
	 * them, and its use is up to the implementation.
	 */
	public void printCardPaymentDocument(String[] arrLines, String astrFileName) throws ECardPaymentPrinterException;
	
	/**
	 * Funkcja ma zwolnić drukarkę uaktywnioną metodą printRTxxxx(...)
	 * @throws ECardPaymentPrinterException
	 */
	public void freePrinter(boolean bAsItFinished, boolean bGoodResult, String astrDescription) throws ECardPaymentPrinterException;
}
