/*
 * Carries out one phone payment or refund and reports the result through the payment editor and
 * the visual editor. executePayment locks the editor, creates an engine and dispatches on the
 * direction: doSale starts a payment and polls its status until success, cancel, timeout or a
 * server error, asking the operator whether to keep waiting; doRefund splits the POS transaction
 * number into bill and payment ids and starts a refund. On success a receipt is printed, the
 * editor is marked accepted and closed; any ECardPaymentException marks it declined and unlocks it
 * for the operator. Both paths set paymentID and billID, whose concatenation becomes the account
 * number and receipt id.
 */
package pl.com.galnolix.cardpayment.smoopay;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

class TSmoopayTransaction implements ICardPaymentTransaction {

	private final ICardPaymentVisualEditorListener visualEditor;
	private final TSmoopayService service;
	
    /**
     * billID followed by paymentID forms the reference; doRefund splits a reference back by taking
     * the first four characters as billID.
     */
    private String paymentID;
    private String billID;
	
    private JsonResponse response;
	
    /**
     * Created in executePayment and used by doSale; doRefund builds its own local engine.
     */
    private TSmoopayEngine engine;
	
	
    TSmoopayTransaction(ICardPaymentVisualEditorListener visualEditor, TSmoopayService service){
		
		this.visualEditor =  visualEditor;
		this.service = service;
	}
	


	
	@Override
	public void executePayment(ICardPaymentEditor cardPaymentEditor){

		
		// zablokuj edytor
		this.visualEditor.lockEditor();

		// poinformuj o tym co się dzieje
		this.visualEditor.setMessage("Łączenie z Smoopay...");

		try {
			
			//zapis do logu
			service.eventLog.logEvent(Level.FINE, 
					String.format("-> Rozpoczęcie transakcji na kwotę %sz\u0142", cardPaymentEditor.getAmount().toStringFormatted("0.00")));

			// Created per payment, so config changes take effect on the next transaction.
			engine =  new TSmoopayEngine(service.configParams, service.eventLog); 
			
			
			// Wykonanie zapłaty
			switch (cardPaymentEditor.getDirection()) {
				
				// płatność
				case CPD_Sale: 
						doSale(cardPaymentEditor.getAmount());
					break;
					
				case CPD_Refund:
						// The POS transaction number is used as the combined bill-and-payment
						// reference of the original sale.
						doRefund(cardPaymentEditor.getAmount(), String.valueOf(cardPaymentEditor.getPOSTransactionNumber()));
					break;
					
				default:
					assert false : "Nieznany kierunek transakcji";
					return;
			}
			

			// Wydruk pokwitowania
			this.visualEditor.setMessage("Wydruk pokwitowania...");
			try {
				
				// Receipt id is billID+paymentID, e.g. "1234" and "5678" give "12345678", which
				// the receipt builder parses as an int.
				this.service.printer.printRTAS(TSmoopayPrintableData.getObjectAsPrintableData(cardPaymentEditor, billID+paymentID), false);
				
			} catch (ECardPaymentPrinterException e) {
				
				// The payment stands even if printing fails, because the money has already been
				// taken.
				this.visualEditor.showErrorMessage( "Transakcja zakończona pomyślnie! Pieniądze z konta pobrane. Nie udało się tylko wydruk potwierdzenia z powodu problemu z drukarką." ,  e);
			} catch (NumberFormatException e) {
				
				// A non-numeric id only prevents the receipt; the transaction is still accepted
				// below.
				service.eventLog.logEvent(Level.WARNING, "Transakcja zakończona pomyślnie, ale nie udało się wydrukować potwierdzenia: nienumeryczny identyfikator " + billID + paymentID);
			}

			// poinformuj o tym co się stało
			cardPaymentEditor.setAcceptance(true);
			
			cardPaymentEditor.setSessionFinished(true);
			cardPaymentEditor.setDeclinedMessage("");
			// Account number carries the same combined reference used on the receipt.
			cardPaymentEditor.setAccountNumber(billID+paymentID);
			
			this.visualEditor.setMessage("Transakcja zaakceptowana.");
        	// Pause of 1.5 s so the operator can read the message before the editor closes.
        	TTools.sleep(1500);

			// wyjdź!
			this.visualEditor.closeEditor();
			
		} catch(ECardPaymentException exc){

			//zapis do logu
			service.eventLog.logEvent(Level.WARNING, "<- " +exc.getMessage());
				
			
			// poinformuj że transakcja zakończona niepowodzeniem
			cardPaymentEditor.setAcceptance(false);
			// Session is finished on failure too; acceptance false and the message tell the caller
			// why.
			cardPaymentEditor.setSessionFinished(true);
			cardPaymentEditor.setDeclinedMessage(exc.getMessage());
			cardPaymentEditor.setAccountNumber("");

			this.visualEditor.setMessage(exc.getMessage());

			// odblokuj edytor żeby dać operatorowi możliwość reakcji
			this.visualEditor.unlockEditor();
		}
	}


	private void doSale(INumber amount) throws ECardPaymentException {
		
		
		// inicjalizacja płatności
		response = engine.initPayment(amount, "PLN");
		
		// pobieram z odpowiedzi ID transakcji
		paymentID = response.getPayment_id();
		// Both ids come from the initial reply and are used for every later status and cancel
		// call.
		billID = response.getBill_id();
		

		//zapis do logu
		service.eventLog.logEvent(Level.INFO, 
				"-> ID operacji: " + paymentID 
							        + " " + billID);
		
		String question = "";
		String msg =  String.format("Oczekiwanie na wykonanie operacji przez klienta...");
		
		// Each pass polls once with no delay of its own; the loop ends only by return on success
		// or by an exception, and a null status without errors simply polls again.
		while(true) {

			//powiadomienie operatora o oczekiwaniu
			visualEditor.setMessage(msg);
			
			// pobieram status operacji
			// W efekcie pole status przyjmie wartości:
			// - pending, 
			// - cancel, 
			// - timeout, 
			// - success,
			// - null - błąd transakcji
			response = engine.checkStatus(paymentID);
			
			
			if (response.getStatus() == TSmoopayEngine.status.success) {

				//zapis do logu
				service.eventLog.logEvent(Level.INFO, "Transakcja zakończona pomyślnie!");
				
				return;
				
				
			} else if (response.getStatus() == TSmoopayEngine.status.pending){
				
				//zapis do logu
				service.eventLog.logEvent(Level.WARNING, "Transakcja w stanie oczekiwania!");
				
				question = String.format("Nie otrzymano potwierdzenia\nCzy czekać dalej?");
				
				// Yes just loops back to poll again; no requests a cancel.
				boolean czyCzekac = this.visualEditor.getYesNo(question); 
				if (czyCzekac){
					
					// czekam dalej
				
					
				} else {
					
					// After the cancel request the loop keeps polling, so the outcome comes from
					// the next status: cancel throws, success returns.
					msg = "Próba anulowania transakcji...";
					visualEditor.setMessage(msg);
					service.eventLog.logEvent(Level.WARNING, msg);					
					
					// anulowanie transakcji
					response = engine.cancel(paymentID);
					// błedny kod odpowiedzi
					if (response.getReturnCode() == 400){
						
						// sprawdzam czy status jest success
						if (response.getStatus() == TSmoopayEngine.status.success) {
							
							// A 400 reply whose status is already success means the customer paid
							// first; the next poll then returns success.
							msg = "Transakcja przebiegła pomyślnie\nAnulowanie wstrzymane!";
							visualEditor.setMessage(msg);
							service.eventLog.logEvent(Level.WARNING, msg);	
							
							// czekam 3 sekundy żeby użytkownik miał możliwość przeczytać sobie komunikat
							sleepMs(3000);	
							
							
						}													
					}
								
				}
				
			} else if (response.getStatus() == TSmoopayEngine.status.cancel) {
				
				//zapis do logu
				service.eventLog.logEvent(Level.WARNING, "Transakcja anulowana!");
				throw new ECardPaymentException("Transakcja anulowana!");
				
				
			} else if (response.getStatus() == TSmoopayEngine.status.timeout){
				
				//zapis do logu
				service.eventLog.logEvent(Level.WARNING, "Transakcja z przekroczonym czasem oczekiwania!");
				throw new ECardPaymentException("Transakcja z przekroczonym czasem oczekiwania!");
				
				
			} else if (response.getErrors() != null) {  //błąd transakcji.
				
				question = "";
				
				// Server errors are joined with trailing spaces, e.g. ["a","b"] gives "a b ".
				for (int i = 0; i < response.getErrors().length; i++) {
					
					question = question + response.getErrors()[i] + " ";
				}
				
				msg =  String.format("Serwer Smoopay zwrócił błąd: %s", question);
				
				//zapis do logu
				service.eventLog.logEvent(Level.WARNING, msg);
				throw new ECardPaymentException(msg);
			}
		}		
	}

	
	
	private void doRefund(INumber amount, String paymentRef) throws ECardPaymentException {

		// This local engine shadows the field, so the one created in executePayment is not used
		// here.
		TSmoopayEngine engine =  new TSmoopayEngine(service.configParams, service.eventLog); 

		// At least five characters guarantees a four-character bill id and a non-empty payment id,
		// e.g. "12345678" gives bill "1234" and payment "5678".
		if (paymentRef.length() < 5) {
			
			throw new ECardPaymentException("Nieprawidłowa długość identyfikatora płatności!");
			
		} else {
		  
			this.paymentID = paymentRef.substring(4, paymentRef.length());
			this.billID = paymentRef.substring(0, 4);
		}
		
		// Only the errors field is checked; a reply without errors counts as a successful refund.
		JsonResponse response = engine.initRefunds(amount, "PLN", this.paymentID, this.billID);

		//sprawdzam czy wystąpiły jakieś błędy
		if (response.getErrors() != null) {
			
			String question = "";
			
			for (int i = 0; i < response.getErrors().length; i++) {
				
				question = question + response.getErrors()[i] + " ";
			}
			
			String msg =  String.format("Serwer Smoopay zwrócił błąd: %s", question);
			
			//zapis do logu
			service.eventLog.logEvent(Level.INFO, msg);
			throw new ECardPaymentException(msg);
		}
		
		//zapis do logu
		service.eventLog.logEvent(Level.INFO, "Zwrot zakończony pomyślnie!");
	}	
	
	
	
	/**
	 * 
	 * metoda usypia wątek na podaną liczbę milisekund
	 * 
	 * @param ms
	 */
	private void sleepMs(int ms){
		
		// An interrupt just ends the wait early; the exception is swallowed.
		try {
			
			Thread.sleep(ms);
			
		} catch (InterruptedException e) {
			
			
		}		
	}


	/**
	 * Delegates to the service, which reports it as unsupported.
	 */
	@Override
	public boolean isLastTransactionAvailable(){
		
		 return service.isLastTransactionAvailable();
	}

}
