/*
 * Runs one card-terminal operation per executePayment call: a purchase, cashback purchase, refund,
 * last-transaction reprint or day-closing report, chosen by the editor's direction. executePayment
 * reports the outcome to the editor and the visual editor. doTransaction opens a fresh
 * TFirstDataTerminal and sends the initialisation request. It then either hands off to doDayReport
 * or doLastTransaction, or sends the payment request and reads terminal messages in a loop until a
 * result arrives. Approved results go through printApproval, which prints receipts and may call
 * doReversal when the cashier rejects a signature, while refusals go through printRefusal.
 * Customer questions from the terminal are answered by runCashierDialog, which runs a dialog on a
 * separate thread and stops it through the shared dialogTerminalResponse flag.
 */
package pl.com.galnolix.cardpayment.firstdata;

import static pl.com.galnolix.utilities.numbers.TNumbersFactory.HUNDRED;
import static pl.com.galnolix.utilities.numbers.TNumbersFactory.ZERO;
import static pl.com.galnolix.utilities.numbers.TNumbersFactory.createNumber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.PRINT_MODE;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.PRINT_TYPE;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.REPORT_MODE;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.ACTION_DESTINATION;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEAuthorityLevel;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogResult;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogType;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEInputMode;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEExtInfo;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEShouldBreakListener;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TDailyReportTransaction;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TEFTDailyReportPrintableData;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TransactionType;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.cardpayment.firstdata.TFirstDataTerminal.TFirstDataPacket;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementacja klasy reperzentującej zadania jakie musi wykonać terminal
 */
class TFirstDataTransaction implements ICardPaymentTransaction {

	/*
	 * Pole: visualEditor
	 * Opis: Interfejs z interakcją wizualną.
	 */
	private final ICardPaymentVisualEditorListener visualEditor;

	/*
	 * Pole: cashBackAmount
	 * Opis: kwota wypłaty gotówki bez prowizji (null - brak wypłaty).
	 */
	private INumber cashBackAmount = null;
	
	/*
	 * Pole: service
	 * Opis: wskazanie klasy zarządcy połączeniem z terminalem.
	 */
	private final TFirstDataService service;

	/*
	 * Pole: dialogTerminalResponse
	 * Opis: Flaga przerwania dialogu z klientem (odpowiedź terminala lub przekroczenie czasu).
	 */
	boolean dialogTerminalResponse;

	/**
	 * Konstruktor klasy
	 * @param visualEditor - interfejs do interakcji wizualnej z kasjerem
	 * @param service - wskazanie klasy zarządcy połączeniem z terminalem
	 */
	TFirstDataTransaction(ICardPaymentVisualEditorListener visualEditor, TFirstDataService service) {
		this.visualEditor = visualEditor;
		this.service = service;
	}

	/**
	 * Wykonanie płatności na terminalu First Data
	 * @param editor - definicja edytora
	 */
	@Override
	public void executePayment(ICardPaymentEditor editor){
		// The editor stays locked for the whole operation; both the success path and the
		// ECardPaymentException path below release it again, by unlocking or closing it.
		visualEditor.lockEditor();

		visualEditor.setMessage("Komunikacja z terminalem...");

		INumber amount = editor.getAmount();

		TFirstDataPrintableData data = null;// data to print

		try {
			// Only the log text depends on the direction here; the real branching on direction
			// happens inside doTransaction.
			if( editor.getDirection() == CP_Direction.CPD_DayReport )
				service.eventLog.logEvent(Level.FINE, String.format("-> Rozpoczęcie operacji pobrania raportu zamknięcia dnia"));
			else if( editor.getDirection() == CP_Direction.CPD_LastTransaction )
				service.eventLog.logEvent(Level.FINE, String.format("-> Rozpoczęcie operacji pobrania ostatniej transakcji"));
			else if( editor.getDirection() == CP_Direction.CPD_Refund ) 
				service.eventLog.logEvent(Level.FINE, String.format("-> Rozpoczęcie transakcji zwrotu na kwotę %szł", amount.toStringFormatted("0.00")));
			else
				service.eventLog.logEvent(Level.FINE, String.format("-> Rozpoczęcie transakcji na kwotę %szł", amount.toStringFormatted("0.00")));

			visualEditor.getMSRTrack2("");//oczyszczenie bufora kart MSR

			// The printable data is built from the editor first and is then given the terminal's
			// TLV tags inside doTransaction, so the receipts printed later carry both.
			data = new TFirstDataPrintableData(editor);

			// Returns normally for a finished report or reprint, whatever the reprinted result
			// was, and for an accepted payment; payment refusals, terminal errors and timeouts
			// arrive as ECardPaymentException and go to the catch below.
			doTransaction(amount, editor.getPOSNumber(), editor.getDirection(), editor.getPOSTransactionNumber(), editor.getCashierNumber(), data, editor);

			if( (editor.getDirection() == CP_Direction.CPD_DayReport) || (editor.getDirection() == CP_Direction.CPD_LastTransaction) )
				service.eventLog.logEvent(Level.FINE, String.format("<- Zakończono operację"));
			else 
				service.eventLog.logEvent(Level.FINE, String.format("<- Zakończono transakcję"));
			
			editor.setAcceptance(true);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage("");
			editor.setAccountNumber("");

			// doTransaction leaves this null unless cashback was requested and kept; after a
			// normal approval it holds the amount taken from the terminal's reply rather than the
			// cashier's entry.
			if(cashBackAmount != null)
				editor.setAmountCashback(cashBackAmount);

			// Reports and reprints leave the editor open for the cashier, while payments show the
			// acceptance for 1.5 s and then close the editor.
			if( (editor.getDirection() == CP_Direction.CPD_DayReport) || (editor.getDirection() == CP_Direction.CPD_LastTransaction) )
				visualEditor.unlockEditor();
			else {
				visualEditor.setMessage("Transakcja zaakceptowana.");

				TTools.sleep(1500);
				visualEditor.closeEditor();
			}
		} catch(ECardPaymentException e) {
			// The same message is logged, stored as the declined text and shown to the cashier, so
			// messages thrown in doTransaction are user-facing text.
			service.eventLog.logEvent(Level.WARNING, "<- "+e.getMessage());
			
			editor.setAcceptance(false);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage(e.getMessage());
			editor.setAccountNumber("");

			visualEditor.setMessage(e.getMessage());
			visualEditor.unlockEditor();
		}
	}


	/**
	 * Wykonanie transakcji.
	 * @param amount - kwota
	 * @param posNumber - numer POS
	 * @param codeOperation - kod operacji
	 * @param transactionNumber - numer transackji nadawany przez POS
	 * @param cashierNumber - numer kasjera nadawany przez POS
	 * @param data - obiekt z logami
	 * @param editor - definicja edytora
	 * @throws ECardPaymentException (powód odrzucenia)
	 */
	private void doTransaction(INumber amount, int posNumber, CP_Direction codeOperation, int transactionNumber, int cashierNumber, TFirstDataPrintableData data, ICardPaymentEditor editor) throws ECardPaymentException {
		// Reset first so that a cashback amount from an earlier operation on this object is never
		// reported for this one.
		cashBackAmount = null;
		// A new terminal object is built for every operation from the service's connection
		// settings and closed in the finally block, so each operation uses its own connection.
		TFirstDataTerminal terminal = new TFirstDataTerminal(service.serialPort, service.eventLog, service.cfgMedium, service.cfgRs232ConnectString, service.cfgTimeoutSec, service.cfgIP, service.cftPort);
		try {
			terminal.openPort();

			//inicjalizacja transackji
			if("standard".equals(service.packetType.toLowerCase())){
				// packetType is compared after lower-casing, so any letter case of standard
				// selects this plain initialisation without TLV tags.
				terminal.sendMessage("2841011", "0", "", "", "", "");
			}
			else {
				//data preparing
				List<TFirstDataTag> tagList = new ArrayList<TFirstDataTag>();

				// Any other packet type sends the extended initialisation, which carries the
				// application's name, version and date as TLV tags 1C10, 1C11 and 1C12 and one
				// more trailing field.
				TFirstDataTag tag = new TFirstDataTag();
				tag.createTag("1C10", editor.getAppName());
				tagList.add(tag);

				tag = new TFirstDataTag();
				tag.createTag("1C11", editor.getAppVersion());
				tagList.add(tag);

				tag = new TFirstDataTag();
				tag.createTag("1C12", editor.getAppDate().toStringFormatted("yyyy/MM/dd hh:mm:ss"));
				tagList.add(tag);

				terminal.sendMessage(tagList, "2841111", "0", "", "", "", "", "0");
			}

			// Both initialisation variants are answered the same way: field 2 of the reply must
			// parse as 0, otherwise the operation ends here before any report, reprint or payment
			// request is sent.
			TFirstDataPacket msg = terminal.readMessage(true);
			try {
				if(Integer.parseInt(msg.getField(0, 2)) != 0)
					throw new ECardPaymentException("Terminal odrzuca inicjalizację transakcji");
			} catch (Exception e) {
				throw new ECardPaymentException("Błąd komunikacji z terminalem.");
			}

			//if day report
			if(codeOperation == CP_Direction.CPD_DayReport) { 
				// The report and reprint helpers run their own message loops on the already
				// initialised terminal and close it themselves; the finally block below calls
				// closePort again when they return.
				doDayReport(terminal);

				return;
			}
			//if duplicate last transaction
			else if(codeOperation == CP_Direction.CPD_LastTransaction) {
				doLastTransaction(data, terminal);

				return;
			}

			//if payment with cash back
			if(service.isCashBackAvailable && (codeOperation != CP_Direction.CPD_Refund) && !editor.getManualSale() && visualEditor.getYesNo("Czy zapłata z wypłatą gotówki (CashBack)?")){
				// Cashback is offered only when the service allows it, the operation is not a
				// refund, the sale is not manual and the cashier answers yes; the yes/no question
				// is evaluated last, so it is not shown unless the other three hold.
				IVEExtInfo answer = null;
				// The amount dialog repeats while it returns a result other than Ok, Cancel or
				// Yes, and a null answer also ends it; only Ok or Yes store the typed text, so
				// Cancel leaves a plain purchase.
				do {
					answer = visualEditor.getExtInfo(EVEDialogType.OkCancel, "Płatność kartą", "Podaj kwotę wypłaty CashBack", EVEInputMode.Amount, 7, 30, EVEAuthorityLevel.CUSTOMER, null);
				} while (!(answer == null || answer.getDialogResult() == EVEDialogResult.Ok || answer.getDialogResult() == EVEDialogResult.Cancel || answer.getDialogResult() == EVEDialogResult.Yes));
				if(answer != null && (answer.getDialogResult() == EVEDialogResult.Ok || answer.getDialogResult() == EVEDialogResult.Yes))
					cashBackAmount = createNumber(answer.getResultText());// amount for cashback
			}

			// Amounts go to the terminal in minor units, padded by the pattern to twelve digits,
			// e.g. 12.34 times 100 is 1234, sent as 000000001234.
			String strAmount = amount.multiply(HUNDRED).toStringFormatted("000000000000");
			String strCashBackAmount = "";
			
			String transactionType = "00"; //Purchase
			if(cashBackAmount != null){
				strCashBackAmount = cashBackAmount.multiply(HUNDRED).toStringFormatted("000000000000"); //We have proper structure of transaction amount (1234 transaction for me is 12.34) 
				// With cashback the amount field is purchase plus cashback: 12.34 with 50.00
				// cashback gives 1234 + 5000 = 6234, sent as 000000006234, while the cashback
				// field carries 000000005000.
				strAmount = amount.multiply(HUNDRED).add(cashBackAmount.multiply(HUNDRED)).toStringFormatted("000000000000");
				transactionType = "09"; //CashBack
			}
			// Refund takes precedence over the cashback type code, although the cashback prompt
			// above is never shown for refunds.
			if(codeOperation == CP_Direction.CPD_Refund)
				transactionType = "20"; //Refund
			
			// The trailing 0 marks a normal transaction; doReversal sends the same message with
			// the same type and amounts but a trailing 1.
			terminal.sendMessage("2811011", transactionType, strAmount, strCashBackAmount, "", "", "", "", "", "", "0");

			visualEditor.setMessage("Proszę czekać...");

			// 9999 means no result code has been parsed yet; the catch in the result case treats
			// an exception as a print problem of an approved payment only once this has become 0.
			int operationCode = 9999;
			int field4Value, msgID;
			// The loop ends only by return or by an exception: a final result, a terminal error,
			// or a failure while reading or parsing a message.
			while(true){ //execution of transaction
				TFirstDataPacket response = terminal.readMessage(true);
				msgID = response.getMessageID();

				switch(msgID){
				case 2810000: //POS transaction results
					boolean secondPrintError = false;
					try{
						// Field 4 is the result code; it is copied into operationCode before
						// anything else can throw, so the catch still sees an approval if printing
						// fails afterwards.
						field4Value = Integer.parseInt(response.getField(0, 4));
						operationCode = field4Value;

						//data from additional fields
						if(response.getTLVList() != null){
							// The result's TLV tags are passed to data before the code is
							// examined, so both approval and refusal slips are printed from the
							// same filled data.
							data.setData(response.getTLVList());
						}

						//field4Value analysis
						switch(field4Value){
						case 0: //transaction OK
							// printApproval returns false only when the cashier rejected the
							// signature and the reversal was confirmed; every other outcome, a
							// printer failure included, counts as approved here.
							if(printApproval(terminal, response, data, false, transactionType, strAmount, strCashBackAmount)) {
								//cashback amount (tag 0x9F03) missing or zero - card does not support cashback
								if(cashBackAmount != null && (response.getTLVNumberValue(0x9F03) == 0 || response.getTLVNumberValue(0x9F03) == -1)) {
									// Tag 9F03 carries the cashback the terminal processed; 0 or
									// -1 means the payment went through without cashback, so the
									// cashier's entry is dropped and the cashier is told.
									cashBackAmount = null;
									visualEditor.showErrorMessage("Płatność wykonana poprawnie jednak karta nie obsługuje funkcji CashBack. Transakcja bez wypłaty gotówki.");
								}
								if(cashBackAmount != null && response.getTLVNumberValue(0x9F03) != 0 && response.getTLVNumberValue(0x9F03) != -1)
									cashBackAmount = createNumber(response.getTLVNumberValue(0x9F03)).divideStd(HUNDRED, 2);
								return;
							}
							else{
								// Setting this before throwing makes the catch rethrow the
								// signature-mismatch refusal instead of treating it as an approved
								// payment with a print problem.
								secondPrintError = true;//do not execute second print of approval (declination of signature)
								throw new ECardPaymentException("Transakcja odrzucona. Niezgodność podpisu.");
							}
						case 1000: //declined
							String message = "Odmowa."; 
							// Each refusal code prints its decline slip before throwing, so the
							// slip is out before the message reaches the cashier.
							printRefusal(data);
							throw new ECardPaymentException(message);
						case 4400: //original transaction not found
							message = "Oryginalna transakcja nie znaleziona."; 
							printRefusal(data);
							throw new ECardPaymentException(message);
						case 4401: //original transaction already settled
							message = "Oryginalna transakcja rozliczona."; 
							printRefusal(data);
							throw new ECardPaymentException(message);
						case 4402: //original transaction not approved
							message = "Oryginalna transakcja nie zatwierdzona"; 
							printRefusal(data);
							throw new ECardPaymentException(message);
						case 4403: //original transaction type or amount mismatch
							message = "Typ lub kwota transakcji pierwotnej oraz zwrotu nie są zgodne."; 
							printRefusal(data);
							throw new ECardPaymentException(message);
						case 4407: //transaction suspended
							// Suspension (4407) is the only result code here that throws without
							// printing a refusal slip.
							throw new ECardPaymentException("Transakcja wstrzymana na urządzeniu.");
						default:
							message = "Transakcja przerwana. Kod błędu: " + field4Value; 
							printRefusal(data);
							throw new ECardPaymentException(message);
						}

					} catch (Throwable e){
						// Any exception after a parsed result of 0, other than the signature
						// mismatch, is logged and shown as a print problem and the payment returns
						// as accepted; refusals carry a nonzero code and are rethrown.
						if(operationCode == 0 && secondPrintError == false){//second print error
							service.eventLog.logEvent(Level.SEVERE, "Płatność wykonana poprawnie jednak wystąpił probem z wydrukiem potwierdzenia.", e);
							visualEditor.showErrorMessage("Płatność wykonana poprawnie jednak wystąpił probem z wydrukiem potwierdzenia.");
							return;
						}
						else
							throw e;
					}
				// Every path of the previous case ends in return or throw, so it never falls
				// through here. Field 5 equal to 1 marks a question for the customer that
				// runCashierDialog answers; otherwise field 3 is only shown as status text.
				case 2820010: //result message
					String strMsgResult = response.getField(0, 3);
					if(response.getField(0, 5).equals("1"))
						//if need to ask customer
						runCashierDialog(terminal, response);
					else
						visualEditor.setMessage(strMsgResult);
					break;
				case 2820110: //device wait
					visualEditor.setMessage("Proszę czekać...");
					break;
				case 2830010: //error
					throw new ECardPaymentException("Błąd na terminalu - transakcja wstrzymana.");
				case 2830110: //retry
					// The terminal asks for more time: field 2 is in seconds and becomes the read
					// timeout in milliseconds, e.g. 30 gives 30000.
					int sec = Integer.parseInt(response.getField(0, 2));
					terminal.setTimeout(sec*1000);
					break;
				default:
					// Unrecognised message IDs are logged and skipped, and reading continues.
					service.eventLog.logEvent(Level.WARNING, "Nierozpoznany typ wiadomości: "+msgID);
				}
			}
		} catch(ECardPaymentException e) {
			// Refusals already formed as ECardPaymentException pass through unchanged so their
			// message survives; anything else is logged and wrapped into a generic communication
			// error.
			throw e;
		} catch(Throwable e) {
			service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", e);
			throw new ECardPaymentException("Poważny błąd podczas komunikacji z terminalem.", e);
		} finally {
			// Runs on every exit, including the early returns after the day report and the
			// reprint.
			terminal.closePort();
		}
	}


	/**
	 * Drukowanie pokwitowań.
	 * @param terminal - wskazanie klasy terminala
	 * @param response - odpowiedź od terminala
	 * @param data - obiekt z logami
	 * @param isLastTransaction - true: ostatnia transakcja. false: normalana transakcja
	 * @param transactionType - typ transakcji
	 * @param strAmount - kwota
	 * @param strCashBackAmount - kwota cashBacka
	 */
	private boolean printApproval(TFirstDataTerminal terminal, TFirstDataPacket response, TFirstDataPrintableData data, boolean isLastTransaction, String transactionType, String strAmount, String strCashBackAmount) throws ECardPaymentException{
		// With PRINT_MODE.NONE nothing is examined and the result counts as approved, so no
		// signature question or reversal can happen in that mode.
		if(service.cfgPrintMode != PRINT_MODE.NONE)
			try {
				boolean signRequired = false;
				boolean pinNotVerified = false;
				// Tag 1B08 is read as a row of flag characters: position 3 or 4 set to 1 requires
				// a signature, and position 5 or 6 set to 1 marks the PIN as not verified, e.g.
				// 0001100 requires a signature. A missing tag leaves both flags false.
				String verificationResultsCode = response.getTLVStringValue(0x1B08);
				if(verificationResultsCode != null){
					if(verificationResultsCode.charAt(3) == '1' || verificationResultsCode.charAt(4) == '1')//if signature/PIN is required
						signRequired = true;
					if(verificationResultsCode.length() >= 6 && verificationResultsCode.charAt(5) == '1')//if PIN is NOT OK
						pinNotVerified = true;
					if(verificationResultsCode.length() >= 7 && verificationResultsCode.charAt(6) == '1')//if CVM list is bypassed
						pinNotVerified = true;
				}

				//print customer receipt
				if(!isLastTransaction){
					// Reprints skip the customer receipt; for live payments its text comes from
					// tag 5F34, and a null or one-character value is replaced by an empty string.
					visualEditor.setMessage("Trwa wydruk paragonu...");
					String customerReceipt = response.getTLVStringValue(0x5F34);
					if(customerReceipt == null || customerReceipt.length() == 1)
						customerReceipt = new String();
					// The second argument is true only when no signature is required.
					service.printer.freePrinter(false, signRequired != true, customerReceipt);
				}

				visualEditor.setMessage("Trwa wydruk pokwitowania...");

				// Field 3 equal to 9 or 0, or an unverified PIN, prints a non-approval slip and
				// returns true, so the caller still completes the operation without any signature
				// check or reversal.
				if((response.getField(0, 3).equals("9") || response.getField(0, 3).equals("0")) || pinNotVerified){//declined by card or payer?
					// A live transaction prints through the configured print mode and print
					// container, while a reprint goes straight to the printer with the data from
					// getObjectAsPrintableData(true).
					if(!isLastTransaction)
						TCardPaymentTools.print(service.cfgPrintMode, PRINT_TYPE.NON_APPROVAL, service.printer, service.printContainer, data, visualEditor);
					else
						TCardPaymentTools.print(PRINT_TYPE.NON_APPROVAL, service.printer, data.getObjectAsPrintableData(true), true);
					return true;
				}

				if(signRequired){
					// The first signature slip is built with getObjectAsPrintableData(false) and
					// goes to the print container in SCO mode and to the printer otherwise; a
					// second slip built with true follows once the signature question is settled.
					if(service.cfgPrintMode != PRINT_MODE.SCO)
						TCardPaymentTools.print(PRINT_TYPE.SIGNATURE, service.printer, data.getObjectAsPrintableData(false), false);	
					else
						TCardPaymentTools.print(PRINT_TYPE.SIGNATURE, service.printContainer, data.getObjectAsPrintableData(false), false);

					// Reprints never ask about the signature; for a live payment a no answer
					// starts a reversal with the same type and amounts that were sent for the
					// payment.
					if(!isLastTransaction && !visualEditor.getYesNo("Czy zgadza się podpis, płeć właściciela i numer karty?")) {
						service.eventLog.logEvent(Level.FINE,String.format("-> Rozpoczęcie transakcji unieważnienia"));
						
						// A confirmed reversal prints a decline slip and returns false, which
						// doTransaction turns into the signature-mismatch refusal; a failed
						// reversal leaves the payment accepted and prints the signature slip
						// instead.
						if(doReversal(terminal, transactionType, strAmount, strCashBackAmount)) {
							service.eventLog.logEvent(Level.FINE,String.format("<- Zakończono transakcję unieważnienia"));
							
							TCardPaymentTools.print(PRINT_TYPE.DECLINE, service.printer, data.getObjectAsPrintableData(true), true);
							return false; //signature mismatch - transaction reversed
						} else {// problem z unieważnieniem transakcji - transakcja pozostaje zaakceptowana
							service.eventLog.logEvent(Level.FINE,String.format("<- Zakończono transakcję unieważnienia niepowodzeniem"));
							
							TCardPaymentTools.print(PRINT_TYPE.SIGNATURE, service.printer, data.getObjectAsPrintableData(true), true);
							visualEditor.showErrorMessage("Transakcja zakończona pomyślnie! Nie udało się unieważnienie transakcji.");
							return true;
						}
					} else {
						//signature accepted
						TCardPaymentTools.print(PRINT_TYPE.SIGNATURE, service.printer, data.getObjectAsPrintableData(true), true);
						return true;
					}
				}
				else{
					if(!isLastTransaction)
						TCardPaymentTools.print(service.cfgPrintMode, PRINT_TYPE.PIN, service.printer, service.printContainer, data, visualEditor);
					else 
						TCardPaymentTools.print(PRINT_TYPE.PIN, service.printer, data.getObjectAsPrintableData(true), true);
					return true;
				}
			} catch (ECardPaymentPrinterException e) {
				// Printer failures never undo an approval: they are logged and shown to the
				// cashier and the method still returns true.
				service.eventLog.logEvent(Level.SEVERE, "Transakcja zakończona pomyślnie! Nie udało się tylko wydruk z powodu problemu z drukarką.", e);
				visualEditor.showErrorMessage("Transakcja zakończona pomyślnie! Nie udało się tylko wydruk z powodu problemu z drukarką.", e);
				return true;
			}
		else
			return true;
	}

	
	
	/**
	 * Unieważnienie nieprawidłowej transakcji.
	 * @param terminal - wskazanie klasy terminala
	 * @param transactionType - typ transakcji
	 * @param strAmount - kwota
	 * @param strCashBackAmount - kwota cashBacka
	 */
	private boolean doReversal(TFirstDataTerminal terminal, String transactionType, String strAmount
			, String strCashBackAmount) {
		// Never throws: every failure, including an ECardPaymentException raised inside, ends in
		// false, so the caller only learns whether the reversal was confirmed.
		TFirstDataPacket msg = null;
		try{
			// ponowne otwarcie połączenia z terminalem
			terminal.closePort();
			// The connection is closed and reopened with a two-second pause between, and the plain
			// initialisation is sent again whatever the packetType setting is.
			TTools.sleep(2000);
			terminal.openPort();
			
			//inicjalizacja transackji
			terminal.sendMessage("2841011", "0", "", "", "", "");
			msg = terminal.readMessage(true);//msgInit
			try {
				if(Integer.parseInt(msg.getField(0, 2)) != 0)
					throw new ECardPaymentException("Terminal odrzuca inicjalizację transakcji");
			} catch (Exception e) {
				throw new ECardPaymentException("Błąd komunikacji z terminalem.");
			}
			
			// The reversal request repeats the payment's type and both amount strings; only its
			// trailing field differs from the original request.
			visualEditor.setMessage("Wykonywanie anulowania płatności...");
			// reversal
			terminal.sendMessage("2811011", transactionType, strAmount, strCashBackAmount, "", "", "", "", "", "", "1");

			visualEditor.setMessage("Proszę czekać...");

			int operationCode = 9999;
			int field4Value, msgID;
			// Only a transaction result ends the loop, with code 0 confirming the reversal and any
			// other code reporting failure. Customer questions are not answered here; their field
			// 3 text is only shown.
			while(true){ //execution of transaction
				TFirstDataPacket response = terminal.readMessage(true);
				msgID = response.getMessageID();

				switch(msgID){
				case 2810000: //POS transaction results
					field4Value = Integer.parseInt(response.getField(0, 4));

					//field4Value analysis
					switch(field4Value){
					case 0: //transaction OK
						return true;
					default:
						return false;
					}

				case 2820010: //result message
					String strMsgResult = response.getField(0, 3);
					visualEditor.setMessage(strMsgResult);
					break;
				case 2820110: //device wait
					visualEditor.setMessage("Proszę czekać...");
					break;
				case 2830010: //error
					throw new ECardPaymentException("Błąd na terminalu - transakcja wstrzymana.");
				case 2830110: //retry
					int sec = Integer.parseInt(response.getField(0, 2));
					terminal.setTimeout(sec*1000);
					break;
				default:
					service.eventLog.logEvent(Level.WARNING, "Nierozpoznany typ wiadomości: "+msgID);
				}
			}

		} catch(ECardPaymentException e) {
			return false;
		} catch(Throwable e) {
			service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", e);
			return false;
		} 
	}
	
	
	
	/**
	 * Puste pokwitowanie, ktore mowi tylko o tym że transakcja wykonalna nie zostala ze wzgledu na uwarunokowania uzytkownika
	 * @param data - obiekt z logami
	 */
	private void printRefusal(TFirstDataPrintableData data) throws ECardPaymentException {
		// Does nothing in PRINT_MODE.NONE. Otherwise the printer is released with an empty receipt
		// text and the decline slip is printed; a printer failure is only logged, so it never
		// replaces the refusal being reported.
		if(service.cfgPrintMode != PRINT_MODE.NONE)
			try {
				service.printer.freePrinter(false, false, "");
				TCardPaymentTools.print(PRINT_TYPE.DECLINE, service.printer, data.getObjectAsPrintableData(true), true);
			} catch (ECardPaymentPrinterException e) {
				service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd podczas wydruku potwierdzenia odmowy: "+e.toString());
			}
	}

	/**
	 * Pobranie wcześniejszej transakcji.
	 * @param data - obiekt z logami
	 * @param terminal - wskazanie klasy terminala
	 */
	private void doLastTransaction(TFirstDataPrintableData data, TFirstDataTerminal terminal) throws ECardPaymentException{
		TFirstDataPacket msg = null;
		try{
			visualEditor.setMessage("Pobieranie ostatniej transakcji...");

			// Runs on the terminal already opened and initialised by doTransaction; only the
			// last-transaction result ends the loop, and every other message ID is logged and
			// ignored.
			terminal.sendMessage("2811211");//LAST_TRANSACTION_REQUEST

			visualEditor.setMessage("Proszę czekać...");

			while(true){ //wykonanie transackji
				msg = terminal.readMessage(true);
				switch(msg.getMessageID()){
				case 2810200: //last transaction results
					int field4Value;
					field4Value = Integer.parseInt(msg.getField(0, 4));

					//data from additional fields
					if(msg.getTLVList() != null){
						data.setData(msg.getTLVList());
					}

					// Code 0 reprints through printApproval in reprint mode, where the empty type
					// and amount strings are never used because no signature question or reversal
					// happens; any other code prints a decline slip. Either way the method returns
					// normally.
					switch(field4Value){
					case 0: //transaction OK
						printApproval(terminal, msg, data, true, "", "", "");
						break;
					default:
						printRefusal(data);
						break;
					}
					visualEditor.setMessage("Pobieranie ostatniej transakcji zakończone.");
					return;
				default:
					service.eventLog.logEvent(Level.WARNING, "Nierozpoznany typ wiadomości: "+msg.getMessageID());
				}
			}
		} catch(ECardPaymentException e) {
			throw e;
		} catch(Throwable e) {
			service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", e);
			throw new ECardPaymentException("Poważny błąd podczas komunikacji z terminalem.", e);
		} finally {
			// Closes the terminal itself; doTransaction's finally block calls closePort again
			// afterwards.
			terminal.closePort();
		}

	}

	/**
	 * Pobranie raportu dnia.
	 * @param terminal - wskazanie klasy terminala
	 */
	private void doDayReport(TFirstDataTerminal terminal) throws ECardPaymentException{
		TFirstDataPacket msg = null;
		try{
			visualEditor.setMessage("Pobieranie raportu zamknięcia dnia...");

			// The report header goes to the terminal log with the current date and time; the
			// per-transaction lines follow from addTransactionToLogFile.
			service.terminalLog.logEvent(Level.INFO, String.format("RAPORT ZAMKNIECIA DNIA Z: {%s}", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm:ss")));
			
			terminal.sendMessage("2881111");//DAY_REPORT_REQUEST

			visualEditor.setMessage("Proszę czekać...");

			// One report object gathers every transaction of the transaction-file message; it is
			// saved and printed only when that message arrives.
			TCardPaymentDailyReportData dailyReport = new TCardPaymentDailyReportData();
			while(true){ //wykonanie transackji
				msg = terminal.readMessage(true);
				switch(msg.getMessageID()){
				case 2820010: //result message
					String strMsgResult = msg.getField(0, 3);
					visualEditor.setMessage(strMsgResult);
					break;
				case 2820110: //device wait
					visualEditor.setMessage("Proszę czekać...");
					break;
				case 2830010: //error
					throw new ECardPaymentException("Błąd na terminalu - transakcja wstrzymana.");
				case 2830110: //retry
					int sec = Integer.parseInt(msg.getField(0, 2));
					terminal.setTimeout(sec*1000);
					break;
				// This message finishes the report: fields 3 and 4 give the file number and the
				// transaction count, and each tag array in its TLV list is handed in turn to
				// addTransactionToLogFile.
				case 2880300: //transaction file data
					visualEditor.setMessage("Pobieranie bazy transakcji z terminala...");

					service.terminalLog.logEvent(Level.INFO, "Number of transaction file: "+msg.getField(0, 3));
					service.terminalLog.logEvent(Level.INFO, "Number of transaction in transaction file: "+msg.getField(0, 4));
					service.terminalLog.logEvent(Level.INFO, "---------------------------------------------------");

					//data from additional fields
					TFirstDataTag[] tlvPacket;

					// The report date is the moment the file arrived, taken from the local clock,
					// not a date sent by the terminal.
					dailyReport.setDate(TDateTimeFactory.createDateTime());
					Iterator<TFirstDataTag[]> iterator = msg.getTLVList().iterator();
					while(iterator.hasNext()){
						tlvPacket = iterator.next();
						addTransactionToLogFile(tlvPacket, dailyReport);
					}
					
					service.terminalLog.logEvent(Level.INFO, "---------------------------------------------------");

					// A failed XML save is only logged, so the report is still printed.
					try {
						dailyReport.saveXML(service.pathDailyReport);
					} catch (Exception e) {
						service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd podczas zapisu raportu zakmnięcia dnia: "+e.toString());
					}

					printDailyReport(dailyReport.getAsPrintableData());

					visualEditor.setMessage("Pobieranie raportu zamknięcia dnia zakończone.");
					
					return;
				default:
					service.eventLog.logEvent(Level.WARNING, "Nierozpoznany typ wiadomości: "+msg.getMessageID());
				}
			}
		} catch(ECardPaymentException e) {
			throw e;
		} catch(Throwable e) {
			service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", e);
			throw new ECardPaymentException("Poważny błąd podczas komunikacji z terminalem.", e);
		} finally {
			terminal.closePort();
		}
	}

	/** 
	 * Dodanie transakcji do logu.
	 * @param tlvPacket - pakiet TLV
	 * @param dailyReport - obiekt, do którego zapisujemy
	 */
	private void addTransactionToLogFile(TFirstDataTag[] tlvPacket, TCardPaymentDailyReportData dailyReport) {
		TFirstDataTag tag;
		TDailyReportTransaction transaction = null;
		// date and time carry over between transactions until a later 9A or 9F21 tag overwrites
		// them; they are combined only when tag 1B01 arrives.
		String date = "000101";
		String time = "000000";
		// dccAmount and noOfDecimalPlace belong to the current transaction and are reset to zero
		// and 2 whenever tag 9F21 starts a new one.
		INumber dccAmount = ZERO;
		int noOfDecimalPlace = 2;

		// Tags are handled in the order received: tag 9F21 starts a new transaction and the tags
		// after it fill that transaction; the previous one is added when the next 9F21 arrives,
		// and the last one after the loop.
		for(int i=0; i<tlvPacket.length; i++) {
			//Notice! Every transaction can contain fewer or more fields
			tag = tlvPacket[i];

			switch(tag.getTag()){
			case 0x4F: //AID
				service.terminalLog.logEvent(Level.INFO, "AID: "+tag.getValuesAsHexString());
				break;
			case 0x84: //DF name
				service.terminalLog.logEvent(Level.INFO, "Df name (AID): "+tag.getValuesAsHexString());
				break;
			case 0x8A: //authorization response code
				service.terminalLog.logEvent(Level.INFO, "Authorization Response Code: "+tag.getValueAsNumber());
				break;
			case 0x9A: //transaction date
				service.terminalLog.logEvent(Level.INFO, "Transaction date in YYMMDD format: "+tag.getValueAsNumber());
				date = Integer.toString(tag.getValueAsNumber());
				break;
			case 0x9C: //transaction type
				service.terminalLog.logEvent(Level.INFO, "Transaction Type: "+tag.getValueAsNumber());
				// Type codes 0 and 9 both count as SALE and 20 as REFUND; any other code does not
				// call setType.
				if(tag.getValueAsNumber() == 0)		transaction.setType(TransactionType.SALE);
				else if(tag.getValueAsNumber() == 9) transaction.setType(TransactionType.SALE);//cashback
				else if(tag.getValueAsNumber() == 20)transaction.setType(TransactionType.REFUND);
				break;
			case 0x1A04: //card's name
				service.terminalLog.logEvent(Level.INFO, "Card's name (VISA, MC, etc.): "+tag.getValueAsString());
				transaction.setCardName(tag.getValueAsString());
				break;
			case 0x1A05: //masked PAN
				service.terminalLog.logEvent(Level.INFO, "Masked card number (in according to rules defined in terminal): "+tag.getValueAsString());
				transaction.setCardNumber(tag.getValueAsString());
				break;
			case 0x1A06: //way of read card
				service.terminalLog.logEvent(Level.INFO, "Way of read card: "+tag.getValueAsString());
				break;
			case 0x1A07: //authorization code source
				service.terminalLog.logEvent(Level.INFO, "Authorization code source: "+tag.getValueAsString());
				break;
			case 0x1A08: //authorization code
				service.terminalLog.logEvent(Level.INFO, "Authorization code: "+tag.getValueAsString());
				break;
			case 0x1A0A: //DCC exchange rate
				service.terminalLog.logEvent(Level.INFO, "DCC exchange rate: "+tag.getValueAsString());
				break;
			case 0x1A0B: //DCC currency code
				service.terminalLog.logEvent(Level.INFO, "DCC currency code (alpha): "+tag.getValueAsString());
				// Both the DCC currency code and the transaction currency code set the currency
				// name, so whichever of the two arrives later is kept.
				transaction.setCurrencyName(tag.getValueAsString());
				break;
			case 0x1A0C: //DCC amount
				service.terminalLog.logEvent(Level.INFO, "DCC amount: "+tag.getValueAsString());
				try {
					// A DCC amount that cannot be parsed is ignored, keeping the previous value.
					dccAmount = TNumbersFactory.createNumber(tag.getValueAsString());
				} catch(Exception e){}
				break;
			case 0x1A0D: //card expiry date
				service.terminalLog.logEvent(Level.INFO, "Masked expiry date of a card: "+tag.getValueAsString());
				break;
			case 0x1A10: //tip amount
				service.terminalLog.logEvent(Level.INFO, "TIP amount: "+tag.getValueAsNumber());
				break;
			case 0x1A11: //surcharge fee
				service.terminalLog.logEvent(Level.INFO, "Surcharge Fee: "+tag.getValueAsNumber());
				break;
			case 0x1A13: //DCC tip amount
				service.terminalLog.logEvent(Level.INFO, "DCC tip amount: "+tag.getValueAsNumber());
				break;
			case 0x1A14: //DCC surcharge fee
				service.terminalLog.logEvent(Level.INFO, "DCC surcharge fee: "+tag.getValueAsNumber());
				break;
			case 0x1A1A: //cashier id
				service.terminalLog.logEvent(Level.INFO, "Cashier ID from POS: "+tag.getValueAsString());
				break;
			case 0x1A1B: //transaction currency code
				service.terminalLog.logEvent(Level.INFO, "Transaction currency code (alpha): "+tag.getValueAsString());
				transaction.setCurrencyName(tag.getValueAsString());
				break;
			case 0x1A1C: //card acceptor name
				service.terminalLog.logEvent(Level.INFO, "Card Acceptor Name: "+tag.getValueAsString());
				break;
			case 0x1A1D: //card acceptor address
				service.terminalLog.logEvent(Level.INFO, "Card Acceptor Street Address: "+tag.getValueAsString());
				break;
			case 0x1A1E: //card acceptor city and country
				service.terminalLog.logEvent(Level.INFO, "Card Acceptor Postal Code, City and Country: "+tag.getValueAsString());
				break;
			case 0x1A1F: //MID
				service.terminalLog.logEvent(Level.INFO, "MID: "+tag.getValueAsString());
				dailyReport.setMID(tag.getValueAsString());
				break;
			case 0x1A20: //TID
				service.terminalLog.logEvent(Level.INFO, "TID: "+tag.getValueAsString());
				dailyReport.setTID(tag.getValueAsString());
				break;
			case 0x1B01: //transaction identifier (invoice number)
				service.terminalLog.logEvent(Level.INFO, "Acceptor Transaction identifier (invoice number): "+tag.getValueAsString());
				transaction.setTransactionNumber(tag.getValueAsString());
				try {
					// Uses whichever 9A date and 9F21 time were seen last, joined as yyMMddHHmmss;
					// a parse failure is only logged and setDate is not called.
					transaction.setDate(TDateTimeFactory.createDateTime("yyMMddHHmmss", date+time));
				} catch (Exception e) {
					service.terminalLog.logEvent(Level.SEVERE, "Error parsing date (yyMMddHHmmss): "+date+" "+time);
				}
				// Both receipt bounds are set from every invoice number in turn; what the report
				// keeps from these repeated calls is decided by TCardPaymentDailyReportData.
				dailyReport.setReceiptBegin(tag.getValueAsString());
				dailyReport.setReceiptEnd(tag.getValueAsString());
				break;
			case 0x1B07: //commercial code
				service.terminalLog.logEvent(Level.INFO, "Commercial Code: "+tag.getValueAsString());
				break;
			case 0x1B09: //transaction reference number
				service.terminalLog.logEvent(Level.INFO, "Transaction reference number : "+tag.getValueAsString());
				break;
			case 0x1B10: //OTC value
				service.terminalLog.logEvent(Level.INFO, "OTC value : "+tag.getValueAsString());
				transaction.setCardNumber(tag.getValueAsString());
				break;
			case 0x1B11: //OTC entry mode
				service.terminalLog.logEvent(Level.INFO, "OTC entry mode (2-digit value) : "+tag.getValueAsString());
				break;
			case 0x1C07://Number of decimal place
				// Decimal places of the DCC amount for the current transaction, applied only when
				// the transaction is finished at the next 9F21.
				noOfDecimalPlace = TTools.parseInt(tag.getValueAsString(), 1);
				break;
			case 0x5F34: //PAN sequence number
				service.terminalLog.logEvent(Level.INFO, "PAN sequence number: "+tag.getValueAsNumber());
				break;
			case 0x9F02: //transaction amount
				service.terminalLog.logEvent(Level.INFO, "Transaction amount: "+tag.getValueAsNumber());
				// Amounts arrive in minor units and are divided by 100 to two places, e.g. 1234
				// becomes 12.34.
				transaction.setAmount(TNumbersFactory.createNumber(tag.getValueAsNumber()).divideStd(HUNDRED, 2));
				break;
			case 0x9F03: //other amount (cashback)
				service.terminalLog.logEvent(Level.INFO, "Other amount - Cashback amount: "+tag.getValueAsNumber());
				transaction.setCashback(TNumbersFactory.createNumber(tag.getValueAsNumber()).divideStd(HUNDRED, 2));
				break;
			case 0x9F21: //transaction time - begins a new transaction
				if(transaction != null){
					//summarize transaction and create new one
					if(!dccAmount.isZero()){
						try {
							transaction.setCurrencyAmount(dccAmount.divideStd(TNumbersFactory.createNumber(Math.pow(10, noOfDecimalPlace)), 2));
						} catch(Exception e){}
					}
					dailyReport.addTransaction(transaction);
				}
				transaction = new TDailyReportTransaction();
				dccAmount = ZERO;
				noOfDecimalPlace = 2;
				service.terminalLog.logEvent(Level.INFO, "-------------------TRANSACTION---------------------");
				service.terminalLog.logEvent(Level.INFO, "Transaction time in HHMMSS format: "+tag.getValueAsNumber());
				// The time is padded to six digits, so 93015 becomes 093015 and keeps its hour
				// position in the combined date string.
				time = String.format("%06d", tag.getValueAsNumber());
				break;
			}
		}
		// Adds the transaction still open when the tags run out; a group with no 9F21 tag adds
		// nothing.
		if(transaction != null)
			dailyReport.addTransaction(transaction);
	}

	/**
	 * Wydruk raportu zakończenia dnia.
	 * @param data - obiekt z logami
	 */
	private void printDailyReport(TEFTDailyReportPrintableData data) throws ECardPaymentException{
		// Printed regardless of PRINT_MODE; a printer failure is only logged, so the report
		// operation still completes.
		try {
			service.printer.freePrinter(false, false, "");
			service.printer.printCardPaymentDailyReport(data, REPORT_MODE.UNKNOWN);
		} catch (ECardPaymentPrinterException e) {
			service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd podczas wydruku raportu zakmnięcia dnia: "+e.toString());
		}
	}

	/**
	 * Shows the terminal's question from field 3 on a separate thread and polls the terminal every
	 * 500 ms until the customer answers, the terminal moves on, or the configured timeout passes.
	 */
	private synchronized void runCashierDialog(TFirstDataTerminal terminal, TFirstDataPacket msg) throws ECardPaymentException {
		TShouldBreakListener listener = new TShouldBreakListener(this);
		TDialogTread tDialogTread = new TDialogTread(msg.getField(0, 3), listener);
		new Thread(tDialogTread, "TFirstDataTransactionDialogTread").start();

		// Cleared for this dialog; setting it to true later makes the listener tell the visual
		// editor to break the dialog.
		dialogTerminalResponse = false;
		int timeout_ms;
		java.util.Date currentTime = TDateTimeFactory.createDateTime().getTime();
		java.util.Date startDate = TDateTimeFactory.createDateTime().getTime();
		TFirstDataPacket msgRsp;
		
		// A short timeout turns readMessage into a poll; a read that gets nothing ends in the
		// catch below, which checks the dialog and the elapsed time.
		terminal.setTimeout(500);
		while(true){
			try{
				msgRsp = terminal.readMessage(false);
			} catch(Exception e){
				// A customer answer is sent back as 0 for yes and 1 for no, after the normal
				// timeout is restored; the loop then ends and control returns to doTransaction's
				// message loop.
				if(tDialogTread.getDialogUse()){
					terminal.setTimeout(service.cfgTimeoutSec);
					if(tDialogTread.getAnswer())
						terminal.sendMessage("2821000", "01", "001", "0");
					else
						terminal.sendMessage("2821000", "01", "001", "1");
					break;
				}
				else{
					currentTime = TDateTimeFactory.createDateTime().getTime();
					timeout_ms = (int)(currentTime.getTime() - startDate.getTime());

					// The elapsed time is in milliseconds, and so is cfgTimeoutSec (the service
					// scales the configured seconds), so both are compared and set as they are.
					if(timeout_ms > service.cfgTimeoutSec){
						dialogTerminalResponse = true;//stop dialog by timeout
						int i = 0;
						throw new ECardPaymentException("Przekroczono czas obsługi pytania do użytkownika", e);
					}
				}

				continue;//try read terminal response again
			}

			//check response from terminal
			switch(msgRsp.getMessageID()){
			// A device-wait message means the terminal no longer waits for the answer: the timeout
			// is restored and the flag closes the dialog. Any other message ends the transaction
			// with an exception.
			case 2820110: //device wait
				visualEditor.setMessage("Proszę czekać...");
				terminal.setTimeout(service.cfgTimeoutSec);
				dialogTerminalResponse = true;//stop dialog
				return;
			case 2830010: //error
				throw new ECardPaymentException("Błąd na terminalu - transakcja wstrzymana.");
			default:
				throw new ECardPaymentException("Niepoprawna odpowiedź: "+msgRsp.getMessageID());
			}
		}
	}


	/**
	 * Sprawdzenie czy jest dostępna ostatnia transakcja.
	 */
	@Override
	public boolean isLastTransactionAvailable(){
		return service.isLastTransactionAvailable();
	}

	
	/**
	 * Holds the outcome of one customer yes/no dialog; runCashierDialog starts it on its own
	 * thread and reads getDialogUse and getAnswer while polling the terminal.
	 */
	private class TDialogTread implements Runnable {
		private String message;
		private TShouldBreakListener listener;

		private boolean dialogUse = false;
		private boolean dialogAnswer = false;

		public TDialogTread(String message, TShouldBreakListener listener) {
			this.message = message;
			this.listener = listener;
		}

		@Override
		public void run() {
			// Blocks until the customer answers or the listener asks to break; the answer is
			// recorded only when no break was requested, so a dialog closed by a timeout or a
			// terminal response never counts as an answer.
			boolean yesNo = visualEditor.getYesNo(message, listener, ACTION_DESTINATION.CUSTOMER);
			if(!this.listener.shouldBreak()){
				this.dialogUse = true;
				this.dialogAnswer = yesNo;
			}
		}

		public boolean getDialogUse(){
			return this.dialogUse;
		}

		public boolean getAnswer(){
			return this.dialogAnswer;
		}
	}
	
	/**
	 * Lets the visual editor poll whether the dialog should close, by reading the owning
	 * transaction's dialogTerminalResponse flag.
	 */
	private class TShouldBreakListener implements IVEShouldBreakListener {

		private TFirstDataTransaction transaction;
		
		private TShouldBreakListener(TFirstDataTransaction transaction) {
			this.transaction= transaction; 
		}
		
		@Override
		public boolean shouldBreak() {
			return transaction.dialogTerminalResponse;
		}
		
	}
}
