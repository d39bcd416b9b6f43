/*
 * Runs a single prepaid voucher sale as a small state machine over one reused item. addNextPrepaid
 * checks the product barcode and pre-authorizes it through the service's communication client,
 * moving from ss_1Initialized to ss_2Active. acceptSession then authorizes with a payment type and
 * receipt number, decrypts and acknowledges the voucher code and moves to ss_3Accepted.
 * printReceipts prints a customer original and then a seller copy. Every remove or cancel call
 * ends the remote session, clears the item and returns to ss_1Initialized, and all bill operations
 * are refused.
 */
package pl.com.galnolix.prepaid.pep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IPrepaidInput;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.dorlavio.evoucher.TEvCliException;

class TPePEvSession implements IPrepaidSession.IPrepaidSessionPrepaid {
	private final TPePEvService service;
	/**
	 * Acts as the precondition for the other methods: isPrepaidAllowed is true only in
	 * ss_1Initialized, acceptSession needs ss_2Active, and printReceipts needs ss_3Accepted;
	 * ss_4Cancelled is set only when acceptSession catches a communication or native error.
	 */
	private IPrepaidSession.EPrepaidSessionState state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
		
	/**
	 * Filled step by step with the replies ans01, ans02 and ans03, which logging, printing and
	 * cancelling read later; it is cleared rather than replaced, so getPositions always hands out
	 * the same object.
	 */
	private final TPepEvPrepaidItem prepaidItem;
	
	TPePEvSession(TPePEvService _service){
		service = _service;
		prepaidItem = new TPepEvPrepaidItem();		
	}
	
	@Override
	public IPrepaidService getService() {
		return service;
	}

	@Override
	public boolean isPrepaidAllowed() {
		service.log.logEvent(Level.FINE, "-> isPrepaidAllowed()");
		try{
			switch (state) {
			case ss_1Initialized:
				return true;
			default:
				break;
			}
			return false;
		}finally{
			service.log.logEvent(Level.FINE, "<- isPrepaidAllowed()");
		}
	}

	/**
	 * Locks the editor and disables the scanner before the remote calls; on success it closes the
	 * editor with the single item and returns the same item; on any Throwable it logs, leaves only
	 * the close button active and returns null.
	 */
	@Override
	public IPrepaidItem.IPrepaidItemPrepaid [] addNextPrepaid(IPrepaidVisualEditorListener _visualEditor, IPrepaidInput _input) {
		service.log.logEvent(Level.FINE, "-> addNextPrepaid()");
		try{
			_visualEditor.lockEditor(true);
			_visualEditor.barcodeReaderEnable(false);
			_visualEditor.btnDisableAll();
			_visualEditor.setMessage("Czekaj...");

			// If this throws, the unlock and closeEditor below are skipped and
			// showErrrorAndDisable unlocks the editor instead.
			addNextPrepaidLogical(_visualEditor, _input);
			
			_visualEditor.lockEditor(false);
			_visualEditor.closeEditor(new IPrepaidItem.IPrepaidItemPrepaid[]{prepaidItem});
			
			return new IPrepaidItem.IPrepaidItemPrepaid[]{prepaidItem};
		}catch (Throwable e) {
			service.log.logEvent(Level.SEVERE, e.getMessage(), e);
			showErrrorAndDisable(_visualEditor, new EPrepaidException(e.getMessage(), e));
			return null;
		}finally{
			service.log.logEvent(Level.FINE, "<- addNextPrepaid()");
		}
	}
	
	
	
	/**
	 * fun01 returns the session key that fun02 needs, so the order is fixed; if fun02 throws,
	 * ans01 is already stored, so a later cancel still finishes the remote session, and state
	 * stays ss_1Initialized.
	 */
	private void addNextPrepaidLogical(IPrepaidVisualEditorListener visualEditor, IPrepaidInput input) throws EPepEvCommunicationException, EPepEvNativeException {
		prepaidItem.barcode = new String(input.getProductBarcode());
		prepaidItem.name = new String(input.getProductName());
		prepaidItem.id = input.getProductId();
		visualEditor.setMessage("Weryfikacja kodu do\u0142adowania. Czekaj...");
		
		prepaidItem.ans01 = service.commClient.fun01GetPrepaidProductEntries(service.posTID, String.valueOf(service.posNo), service.cashierName, input.getProductBarcode());
		
		visualEditor.setMessage("Kod zweryfikoany. Preautoryzacja. Czekaj...");
		
		prepaidItem.ans02 = service.commClient.fun02PreparePrepaidAuthorization(prepaidItem.ans01.session_key);
		
		state = IPrepaidSession.EPrepaidSessionState.ss_2Active;
	}
	
	/**
	 * Sends the final authorization, marks the session accepted, then tries to decrypt and
	 * acknowledge the voucher code; decrypt and acknowledgement failures are absorbed, while
	 * communication or rejection errors cancel the session and are rethrown.
	 */
	@Override
	public void acceptSession(IPrepaidVisualAcceptanceListener _visualAcceptance, int _receiptNo, IPrepaidSession.EPrepaidSessionPayment[] _payments) throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> acceptSession()");
		try{
			if(state != IPrepaidSession.EPrepaidSessionState.ss_2Active)throw new EPrepaidException("Operacja niedozwolona - brak pozycji prepaid");
			
			_visualAcceptance.showMessage("\"eVoucher PeP\" - akceptacja...");
			
			// Any card or credit entry switches the type to card, e.g. [cash, card] gives CARD;
			// cash only, or an empty array, stays CASH.
			TPepEvCommClient.EPaymentType payment_type = TPepEvCommClient.EPaymentType.CASH;
			
			for(IPrepaidSession.EPrepaidSessionPayment payment:_payments){
				if(payment == IPrepaidSession.EPrepaidSessionPayment.sp_Card || payment == IPrepaidSession.EPrepaidSessionPayment.sp_Credit){
					payment_type = TPepEvCommClient.EPaymentType.CARD;
					break;
				}
			}
			prepaidItem.ans03 = service.commClient.fun03PrepaidAuthorization(prepaidItem.ans01.session_key, payment_type, TDateTimeFactory.createDateTime(), String.valueOf(_receiptNo));
			prepaidItem.receiptNo = _receiptNo;
			// Set right after authorization so that printReceipts is still allowed when decryption
			// fails below.
			state = IPrepaidSession.EPrepaidSessionState.ss_3Accepted;
			
			boolean ack_possible = false;
			
			// Próba deszyfracji telekodu - niekoniecznie skończy się powodzeniem
			try{
				prepaidItem.decryptedTelecode = service.evclidll.decryptPrepaid(TTools.strLSBBytes(prepaidItem.ans03.voucher_telecode));
				ack_possible = true;
			}catch(TEvCliException e){
				service.log.logEvent(Level.SEVERE, "Nie uda\u0142o si\u0119 zdeszyfrowa\u0107 telekodu! Zaszyfrowany telekod: " + prepaidItem.ans03.voucher_telecode);
				_visualAcceptance.waitForOk("Nie uda\u0142o si\u0119 zdeszyfrowa\u0107 telekodu!\nTransakcja zosta\u0142a zaksi\u0119gowana na serwerze Polskich eP\u0142atno\u015bci.\nZg\u0142o\u015b problem do serwisu.\nZaszyfrowany telekod: " + prepaidItem.ans03.voucher_telecode);
				prepaidItem.decryptedTelecode = "B\u0142\u0105d! Zg\u0142o\u015b serwisowi!"; 
			}
			
			// The acknowledgement is sent only when decryption succeeded; its failure is only
			// logged and does not undo the acceptance.
			if(ack_possible){
				try{
					service.commClient.fun04PrepaidAck(prepaidItem.ans01.session_key);
				}catch(Exception e){
					service.log.logEvent(Level.SEVERE, e.getMessage(), e);
				}
			}
			
			logPrepaidSale();
			
		}catch(EPepEvCommunicationException e){
			// Marking the session cancelled makes later acceptSession and printReceipts calls fail
			// their state checks.
			state = IPrepaidSession.EPrepaidSessionState.ss_4Cancelled;
			service.log.logEvent(Level.SEVERE, e.getMessage(), e);
			
			throw new EPrepaidException("B\u0142\u0105d komunikacji z serwerem PeP", e);
		}catch(EPepEvNativeException e){
			state = IPrepaidSession.EPrepaidSessionState.ss_4Cancelled;
			service.log.logEvent(Level.SEVERE, e.getMessage(), e);
			
			throw new EPrepaidException("Serwer PeP odrzuci\u0142 transakcj\u0119", e);
		}finally{
			service.log.logEvent(Level.FINE, "<- acceptSession()");
		}
	}

	/**
	 * The header flag lives on the shared service, so the table header is logged once per service,
	 * not once per session.
	 */
	private void logPrepaidSale() {
		
		// Nagłówek
		if(!service.headerPrinted){
			service.headerPrinted = true;
			                    //1...5....10...5....20...5....30...5....40...5....50...5....60...5....70...5....80...5....90...5...100...5...110...5...120...5
		    //                     012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345		
			service.log.logEvent(Level.INFO, " ------------------------------------------------------------------------------------------------------ ");
			service.log.logEvent(Level.INFO, "|Nr sesji.|Nazwa               |Wartosc|  Nr tr.| Nr par.|Nr ser.     |Telekod                         |");
			service.log.logEvent(Level.INFO, "|---------|--------------------|-------|--------|--------|------------|--------------------------------|");
		}
		
		StringBuilder builder = new StringBuilder(prepaidItem.ans03.voucher_telecode);
		// Masks the first 16 characters of the encrypted code; replace clamps the end to the
		// length, so a 20-character code becomes 16 stars plus its last 4, and a shorter code
		// becomes 16 stars.
		builder.replace(0, 16, "****************");
		
		//                     "012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345"
		String line = String.format("|%9s|%-20s|%7s|%8d|%8d|%-12s|%-32s|",
				TTools.strMax(prepaidItem.ans01.session_key,8),
				TTools.strMax(prepaidItem.ans02.print_text,20),
				prepaidItem.ans02.amount.toStringFormatted("0.00"),
				prepaidItem.ans03.transaction_id,
				prepaidItem.receiptNo,
				prepaidItem.ans03.voucher_serial_number,				
				builder.toString()
				);
		// Column widths follow the header: the session key and name are cut to 8 and 20 characters
		// and the amount has two decimals; Polish letters are turned into ASCII before logging.
		line = TTools.convertPl(line, TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII);
		service.log.logEvent(Level.INFO, line);		
	}

	@Override
	public IPrepaidItem[] getPositions() {
		service.log.logEvent(Level.FINE, "-> getPositions()");
		try{
	        // The item counts as a position only once pre-authorization succeeded; in the other
	        // states an empty array is returned.
	        if(state == IPrepaidSession.EPrepaidSessionState.ss_2Active || state == IPrepaidSession.EPrepaidSessionState.ss_3Accepted){
	        	return new IPrepaidItem[]{ prepaidItem };
	        }else{
	        	return new IPrepaidItem[0];
	        }
		}finally{
			service.log.logEvent(Level.FINE, "<- getPositions()");
		}

	}

	@Override
	public IPrepaidSession.EPrepaidSessionState getState() {
		service.log.logEvent(Level.FINE, "-> getState()");
		try{
	        return state;
		}finally{
			service.log.logEvent(Level.FINE, "<- getState()");
		}

	}

	@Override
	public INumber getTotalValue() {
		service.log.logEvent(Level.FINE, "-> getTotalValue()");
		try{
			return prepaidItem.getValue();
		}finally{
			service.log.logEvent(Level.FINE, "<- getTotalValue()");
		}
	}

	@Override
	public IPrepaidSession.EPrepaidSessionType getType() throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> getType()");
		try{
	        return IPrepaidSession.EPrepaidSessionType.st_Prepaid;
		}finally{
			service.log.logEvent(Level.FINE, "<- getType()");
		}
	}
	
	@Override
	public void printReceipts(IPrepaidVisualAcceptanceListener _visualAcceptance) throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> printPrepaids()");
		try{
			// Receipts can be printed only after acceptSession succeeded.
			if(state != IPrepaidSession.EPrepaidSessionState.ss_3Accepted)throw new EPrepaidException("Operacja niedozwolona");
			
			_visualAcceptance.showMessage("\"eVoucher PeP\" - drukowanie pokwitowa\u0144...");
			
			// Wydruk oryginału
	        IPrepaidPrintableData prepaidPrintable  = new TPepEvPrepaidPrintable(prepaidItem, service, false);
	        try{
	        	printPrepaid(prepaidPrintable, _visualAcceptance, false);
	        }catch(EPrepaidPrinterException e){
	        	service.log.logEvent(Level.SEVERE, "B\u0142\u0105d przy pr\u00f3bie wydruku orygina\u0142u  pokwitowania.", e);
	        	        	
	        	_visualAcceptance.waitForOk("Uwaga!!! Nie uda\u0142o si\u0119 wydrukowa\u0107 TELEKODU!\n\nOdpisz TELEKOD: " + prepaidPrintable.getCode());
	        }	        	        			
			
			// Waits for the operator so the customer's print is torn off before the seller copy is
			// printed.
			_visualAcceptance.waitForOk("\"eVoucher PeP\": Oderwij wydruk dla klienta");
			
	        // Wydruk kopii dla sprzedawcy
	        prepaidPrintable  = new TPepEvPrepaidPrintable(prepaidItem, service, true);
	        try{
	        	printPrepaid(prepaidPrintable, _visualAcceptance, true);
	        }catch(EPrepaidPrinterException e){
	        	service.log.logEvent(Level.SEVERE, "B\u0142\u0105d przy pr\u00f3bie wydruku kopii pokwitowania.", e);
	        }	        	        			
	        
		}finally{
			service.log.logEvent(Level.FINE, "<- printPrepaids()");
		}
	}
	
	/**
	 * Retries until printing succeeds or the operator answers no, which throws
	 * EPrepaidPrinterException; any Throwable from the printer triggers the question.
	 */
	private void printPrepaid(IPrepaidPrintableData _prepaidPrintable, IPrepaidVisualAcceptanceListener _visualAcceptance, boolean _copy) throws EPrepaidPrinterException{
		while(true){
			_visualAcceptance.showMessage("Trwa wydruk pokwitowania...");
	        try{
	        	service.printer.printPrepaid(_prepaidPrintable, _copy);
	        	break;
	        }catch (Throwable e) {
	        	if(!_visualAcceptance.getYesNo("B\u0142\u0105d podczas wydruku.\n" + e.getMessage() + "\n\nCzy powt\u00f3rzy\u0107 pr\u00f3b\u0119?")){
	        		throw new EPrepaidPrinterException("B\u0142\u0105d podczas wydruku pokwitowania", e);
	        	}
	        	continue;
	        }			
		}        	
	}

	/**
	 * The barcode is ignored: with a single item, removing it is the same as cancelling the whole
	 * session.
	 */
	@Override
	public void removePrepaid(String _barcode) throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> removePrepaid()");
		try{
			cancelTransaction();
		}finally{
			service.log.logEvent(Level.FINE, "<- removePrepaid()");
		}
	}

	@Override
	public void removeAllPrepaids() throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> removeAllPrepaids()");
		try{
			cancelTransaction();
		}finally{
			service.log.logEvent(Level.FINE, "<- removeAllPrepaids()");
		}
	}

	@Override
	public void cancelSession() {
		service.log.logEvent(Level.FINE, "-> cancelSession()");
		try{
			cancelTransaction();
		}finally{
			service.log.logEvent(Level.FINE, "<- cancelSession()");
		}
	}
	
	/**
	 * Finishes the remote session only if fun01 had answered; its errors are logged and swallowed,
	 * and the item is cleared so a new addNextPrepaid is allowed.
	 */
	private void cancelTransaction(){
		if(prepaidItem.ans01 != null){
			try{
				service.commClient.funFinishPrepaidSession(prepaidItem.ans01.session_key);
			}catch(Exception e){
				service.log.logEvent(Level.SEVERE, e.getMessage(), e);
			}
		}
		prepaidItem.clear();
		state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
	}

	/**
	 * Bills are never allowed in this session type.
	 */
	public boolean isBillAllowed() {
		service.log.logEvent(Level.FINE, "-> isBillAllowed()");
		boolean allowed = false;
		service.log.logEvent(Level.FINE, "<- isBillAllowed()");
		return allowed;
	}

	public IPrepaidItem.IPrepaidItemBill[] addNextBill(IPrepaidVisualEditorListener _visualEditor) {
		service.log.logEvent(Level.FINE, "-> addNextBill()");
		try{
			// Shows the error view with only the close button instead of adding a bill.
			showErrrorAndDisable(_visualEditor, new EPrepaidException("Operacja niedozwolona"));
			return null;
		}finally{
			service.log.logEvent(Level.FINE, "<- addNextBill()");
		}
	}	

	public void removeBill(String _barcode) throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> removeBill()");
		service.log.logEvent(Level.FINE, "<- removeBill()");
	}

	public void removeAllBills() throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> removeAllBills()");
		service.log.logEvent(Level.FINE, "<- removeAllBills()");
	}

	/**
	 * Wyświetlenie komunikatu o błędzie (@link EPrepaidException).
	 * Możliwe jest jedynie zamknięcie okna po naciśnięciu przycisku zamknięcia.
	 */
	private void showErrrorAndDisable(final IPrepaidVisualEditorListener _visualEditor, final EPrepaidException _e){
		// Unlocks the editor that addNextPrepaid locked so the close button can be used; closing
		// passes the exception to closeEditor.
		_visualEditor.btnDisableAll();
		_visualEditor.barcodeReaderEnable(false);
		_visualEditor.setMessage("B\u0142\u0105d podczas transakcji!\n" + _e.getMessage());
		_visualEditor.lockEditor(false);
		_visualEditor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				_visualEditor.closeEditor(_e);
			}
		});
	}
}
