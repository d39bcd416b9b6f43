/*
 * Runs a demo card sale without user interaction: start reads the UposEft configuration section,
 * creates the demo service with this object as its receipt printer, opens a transaction with a
 * console editor listener and executes a sale payment. Editor callbacks log to the console and
 * return fixed answers, and printer callbacks log or do nothing. Because of this, the payment flow
 * can be followed from the printed trace alone.
 */
package test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentAcceptanceListener;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.cardpayment.uposeft.TUposEftFactory;
import pl.com.galnolix.fiscalprinter.TFPPrintLine;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Acts as the printer the service calls back into; no method here produces output other than
 * console lines.
 */
public class TTestUposEft implements ICardPaymentPrinter {

	public static void main(String a[])
	{
		TTestUposEft test = new TTestUposEft();
		test.start();
	}
	
	private void start()
	{
		ISIngleSectionConfigParams params = AppConfigFactory
				.createSingleSectionParams(AppConfigFactory.createConfigParamController(
						"c:\\Projects\\Java\\PcPos7\\baza\\pcpos7.conf",
						"UposEft", ""),
						"UposEft");
 	 
		try {

			// Service, transaction and payment are chained in one expression, so any failure at
			// any stage reaches the single catch; the editor arguments are fixed test values for a
			// sale.
			TUposEftFactory.createServiceUposEftDemo(params, this, null)
					.createTransaction(new TCardPaymentVE()).executePayment(
					TCardPaymentFactory.createCardPaymentEditor(
			ICardPaymentEditor.CP_Direction.CPD_Sale,
			 false,
			 TNumbersFactory.TEN,
			 TNumbersFactory.ZERO,
			 1,
			 123,
			 1,
			 "Jan Testowy",
			 null,
			 "",
			 null,
			 "",
			 "",
			 null) 

			);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Answers each editor prompt immediately, so the payment never waits for input.
	 */
	private class TCardPaymentVE implements ICardPaymentVisualEditorListener
	{

		@Override
		public void closeEditor() {
		 System.out.println("EDITOR: closeEditor()");			
		}

		@Override
		public IVEAdvInfo getInfo(String prompt) {
	 
			 System.out.println("EDITOR: getInfo()");			
			 return null;
		}

		@Override
		public String getMSRTrack2(String prompt) throws ECardPaymentException {
	
			 System.out.println("EDITOR: getMSRTrack2()");			
			 return "4000000000000002";
		}

		@Override
		public boolean getYesNo(String message) {
	 
			 System.out.println("EDITOR: getYesNo(\""+message+"\")");			
			 
			return true;
		}

		@Override
		public void lockEditor() {
	 
			System.out.println("EDITOR: lockEditor()");
		}

		@Override
		public void setMessage(String message) {
			System.out.println("EDITOR: setMessage(\""+message+"\")");
			
		}

		@Override
		public void showErrorMessage(String message) {
			System.out.println("EDITOR: showErrorMessage()");
			
		}

		@Override
		public void unlockEditor() {
		 
			System.out.println("EDITOR: unlockEditor()");
		}

		/**
		 * This overload ignores the message and the exception, unlike the single-argument version,
		 * which logs.
		 */
		@Override
		public void showErrorMessage(String message, Exception e) {
			
		}

		@Override
		public void unlockCancel() {
			
		}

		/**
		 * Extended input is always null, and the break-listener getYesNo below answers false, the
		 * opposite of the simple getYesNo.
		 */
		@Override
		public IVEExtInfo getExtInfo(EVEDialogType dialogType, String message,
				String caption, EVEInputMode inputMode, int minLength,
				int maxLenght, EVEAuthorityLevel authorityLevel,
				IVEShouldBreakListener breakListener) {
	 		return null;
		}

		@Override
		public boolean getYesNo(String prompt,
				IVEShouldBreakListener breakListener,
				ACTION_DESTINATION destintion) {
		 	return false;
		}

		/**
		 * The editor never reports cancellation, so the flow is never interrupted from this side.
		 */
		@Override
		public boolean isCanceled() {
			return false;
		}

		@Override
		public void lockCancel() {
			
		}
		
	}
	
	/**
	 * Logs acceptance requests, printing the prompt as the account, and logs cancellations.
	 */
	private class TCardPaymentAccListener implements ICardPaymentAcceptanceListener
	{

		@Override
		public void onAcceptance(String prompt, boolean canCancel) {
 			System.out.println("ACC_LISTENER: onAcceptance(), account: "+prompt);
		}

		@Override
		public void onCancellance() {
 			System.out.println("ACC_LISTENER: onCancellance()");
		}
		
	}

	public void printCardPaymentDailyReport(
			IEFTDailyReportPrintableData reportData)
			throws ECardPaymentPrinterException {
 		
	}

	@Override
	public void printCardPaymentDailyReport(
			IEFTDailyReportPrintableData reportData, REPORT_MODE mode)
			throws ECardPaymentPrinterException {
 	}

	@Override
	public void printCardPaymentDocument(String[] docPrintLines,
			String cutterSymbol) throws ECardPaymentPrinterException {
	}

	public void printCardPaymentDocument(TFPPrintLine[] printLines)
			throws ECardPaymentPrinterException {
 	}

	/**
	 * Both line-length queries return 0.
	 */
	public int getCardPaymentDocumentNormalLineLenght() {
 		return 0;
	}

	public int getCardPaymentDocumentBoldLineLenght() {
  		return 0;
	}

	/**
	 * Each printRT callback only logs its name, so the console shows which printouts the flow
	 * requested.
	 */
	@Override
	public void printRTAP(IEFTPrintableData printable, boolean isServerLink)
			throws ECardPaymentPrinterException {
		System.out.println("PRINTER: printRTAP()");
	}

	@Override
	public void printRTAN(IEFTPrintableData printable, boolean isServerLink)
			throws ECardPaymentPrinterException {

		System.out.println("PRINTER: printRTAN()");
	}

	@Override
	public void printRTAS(IEFTPrintableData printable, boolean isServerLink)
			throws ECardPaymentPrinterException {

		System.out.println("PRINTER: printRTAS()");
	}

	@Override
	public void printRTC(IEFTPrintableData printable, boolean isServerLink)
			throws ECardPaymentPrinterException {
	System.out.println("PRINTER: printRTC()");
	}

	@Override
	public void printRTD(IEFTPrintableData printable, boolean isServerLink)
			throws ECardPaymentPrinterException {

		System.out.println("PRINTER: printRTD()");
	}

	@Override
	public void printRTE(IEFTPrintableData printable, boolean isServerLink)
			throws ECardPaymentPrinterException {

		System.out.println("PRINTER: printRTE()");
	}

	/**
	 * Releasing or aborting the printer has no effect here.
	 */
	@Override
	public void freePrinter(boolean abort, boolean isServerLink,
			String abortMessageCaption) throws ECardPaymentPrinterException {
		
	}
}
