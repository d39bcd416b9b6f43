/*
 * Runs one payment against a card that stores credit: it drives the native calls in order, deducts
 * the amount and reports the outcome to the payment editor and the visual editor. executePayment
 * locks the screen and delegates to doTransaction. That method opens a session with bounded
 * retries, polls for a card until the configured timeout, reads the card data, optionally checks
 * expiry, checks the credit and writes the negative amount. Reader failures are rethrown as
 * ECardPaymentException, which executePayment turns into a declined result.
 */
package pl.com.galnolix.cardpayment.vemat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TVematVpayTransaction implements ICardPaymentTransaction {

   private final ICardPaymentVisualEditorListener visualEditor;
   private final TVematVpayService service;
   /**
    * Reassigned on each doTransaction call; the finally block reads it to decide whether a session
    * has to be closed.
    */
   private TVeamtVpayNative vpayDll;
   /**
    * Serves both as the pause between attempts and as the step added to the card-wait counter, so
    * changing it changes how many polls fit into the timeout.
    */
   private int SPEEP_TIME = 500; // 500ms - czas oczekiwania pomiędzy próbami wykonania operacji


   /***
    * utworzenie transakcji
    * <ul>
    * <Li> executePayment - wykonanie operacji obciążenia
    * <Li> isLastTransactionAvailable - czy dostępna jest ostatnia transakcja
    * </ul>
    * 
    * @param visualEditor
    * @param service
    */
   TVematVpayTransaction( ICardPaymentVisualEditorListener visualEditor, TVematVpayService service) {
      this.visualEditor = visualEditor;
      this.service = service;
   }

   /***
    * wykonanie operacji
    */	
   public void executePayment( ICardPaymentEditor editor) {
      // The editor stays locked for the whole exchange. It is closed on success and unlocked again
      // only after a caught payment failure.
      visualEditor.lockEditor();
      visualEditor.setMessage( "Komunikacja z czytnikiem...");
      try {
         service.eventLog.logEvent( Level.INFO, String.format("-> Rozpoczęcie transakcji na kwotę %sz\u0142", editor.getAmount().toStringFormatted( "0.00")));
         visualEditor.getMSRTrack2("");
         doTransaction( editor.getAmount());
         service.eventLog.logEvent( Level.INFO, String.format("<- Zakończono transakcję"));

         editor.setAcceptance( true);
         editor.setSessionFinished( true);
         editor.setDeclinedMessage( "");
         editor.setAccountNumber( "");

         visualEditor.setMessage( "Transakcja zaakceptowana.");
         TTools.sleep( 1500);
         visualEditor.closeEditor();

      } catch( ECardPaymentException e) {
         // A declined result carries the exception text as the message shown on screen and stored
         // on the editor, so the Polish descriptions reach the user.
         service.eventLog.logEvent( Level.WARNING, "<- " + e.getMessage());
         editor.setAcceptance( false);
         editor.setSessionFinished( true);
         editor.setDeclinedMessage( e.getMessage());
         editor.setAccountNumber( "");
         visualEditor.setMessage( e.getMessage());
         visualEditor.unlockEditor();
      }
      
   }

   /***
    * wykonnae transakcji na kwote number
    */
   private void doTransaction( INumber number) throws ECardPaymentException{
	   try {
	      String kwota = number.toStringFormatted( "0.00");
	      visualEditor.setMessage( "Operacja na kwotę " + kwota + "zł w toku...");
	      // Loads the native library for this transaction; on a non-Windows system or a load
	      // failure this throws before any session is opened.
	      vpayDll = new TVeamtVpayNative( service.workingDir);
		
		   boolean waiting;
		
			//OpenSession
			waiting = true;
			int sessionRetries = 0;
			service.eventLog.logEvent(Level.FINE, String.format("-> OpenSession"));
			do{
				try{
					vpayDll.OpenSession(service.cfgComPort, service.cfgComSpeed);
					waiting = false;
				}catch (EVematVpayException e) {
					// Error code 2 is retried. Each failure waits 500 ms, and the fifth failed
					// attempt ends the transaction, so at most five opens are tried; any other
					// code aborts at once.
					if (vpayDll.GetErrorCode() == 2){
						sessionRetries++;
						service.eventLog.logEvent(Level.WARNING, String.format("    problem z połączeniem, ponowna próba"));
						TTools.sleep(SPEEP_TIME);
						if (sessionRetries >= 5){
							service.eventLog.logEvent(Level.SEVERE, String.format("Nie udało się nawiazać połączenia z urządzeniem"));
							// Rebuilding the exception from the message maps a bare numeric
							// message to its description; non-numeric text passes through
							// unchanged.
							throw new EVematVpayException(e.getMessage());
						}
					}else{
						service.eventLog.logEvent(Level.SEVERE, String.format("Nie udało się nawiazać połączenia z urządzeniem"));
						throw new EVematVpayException(e.getMessage());
					}
				}
			}while(waiting);
			service.eventLog.logEvent(Level.FINE, String.format("<- OpenSession"));

			//OpenReadUserCard
			visualEditor.setMessage("Oczekiwanie na odczyt karty...");
			waiting = true;
			int cardWaitedMs = 0;
			service.eventLog.logEvent(Level.FINE, String.format("-> OpenReadUserCard"));
			do{
				try{
					vpayDll.OpenReadUserCard(service.cfgCode1, service.cfgCode2, service.cfgCode3);
					waiting = false;
				}catch (EVematVpayException e){
					// Code 4 is polled: each miss adds 500 ms, so with the default 20000 ms
					// timeout the 40th miss throws without a further sleep. Any other code aborts
					// immediately.
					if (vpayDll.GetErrorCode() == 4){
						cardWaitedMs += SPEEP_TIME;
						if (cardWaitedMs >= service.cfgTimeout){
							service.eventLog.logEvent(Level.SEVERE, String.format("Przekroczono czas oczekiwania na odczyt karty"));
							throw new EVematVpayException(e.getMessage());
						}
					}else{
						service.eventLog.logEvent(Level.SEVERE, String.format("Błąd podczas odczytu karty"));
						throw new EVematVpayException(e.getMessage());
					}
					TTools.sleep(SPEEP_TIME);
					
				}
			}while(waiting);
			service.eventLog.logEvent(Level.FINE, String.format("<- OpenReadUserCard"));

			//ReadUserCardCredit
			service.eventLog.logEvent(Level.FINE, String.format("-> ReadUserCardCredit"));
			// These three read calls run before the getters below, which return the credit, number
			// and expiry values they read.
			vpayDll.ReadUserCardCredit();
			service.eventLog.logEvent(Level.FINE, String.format("<- ReadUserCardCredit"));
					
			//ReadUserCard
			service.eventLog.logEvent(Level.FINE, String.format("-> ReadUserCard"));
			vpayDll.ReadUserCard();
			service.eventLog.logEvent(Level.FINE, String.format("<- ReadUserCard"));
					
			//ReadUserCardExpDate
			service.eventLog.logEvent(Level.FINE, String.format("-> ReadUserCardExpDate"));
			vpayDll.ReadUserCardExpDate();
			service.eventLog.logEvent(Level.FINE, String.format("<- ReadUserCardExpDate"));
					
			service.eventLog.logEvent(Level.FINEST, String.format("    CardCredit: " + vpayDll.GetCardCredit()));
			service.eventLog.logEvent(Level.FINEST, String.format("    CardNumber: " + vpayDll.GetCardNumber()));
			service.eventLog.logEvent(Level.FINEST, String.format("    CardExpDate: " + vpayDll.GetCardExpDate()));
			
			//Sprawdzenie ważności karty
			if(service.cfgCheckExpDate){
				// The expiry text is parsed as day, month and four-digit year; an unparsable value
				// fails the payment.
				DateFormat dateFormat = new SimpleDateFormat( "ddMMyyyy");
				Date cardDate;
				try {
					cardDate = dateFormat.parse(vpayDll.GetCardExpDate());
					Date today = new Date();
					// The parsed date is midnight at the start of the printed day, so the card is
					// refused from that day on, not only after it.
					if(today.compareTo(cardDate) > 0){
						service.eventLog.logEvent(Level.SEVERE, String.format("Przekroczono ważność karty"));
						throw new EVematVpayException("Przekroczono ważność karty");
					}
				} catch (ParseException e) {
					service.eventLog.logEvent(Level.SEVERE, String.format("Błąd podczas sprawdzania daty ważności karty"));
					throw new EVematVpayException("Błąd podczas sprawdzania daty ważności karty", e);
				}
			}
			
			//Sprawdzenie czy wystarczająca ilość środków na karcie
			if(vpayDll.GetCardCredit() < number.multiply(TNumbersFactory.HUNDRED).asLong()){
				service.eventLog.logEvent(Level.SEVERE, String.format("Brak wystarczających środków na karcie"));
				throw new EVematVpayException("Brak wystarczających środków na karcie");
			}
			
			//UpdateCredit
			visualEditor.setMessage("Zmiana salda karty...");
			service.eventLog.logEvent(Level.FINE, String.format("-> UpdateCredit"));
			// The deduction is sent as a negative int, so 12.50 becomes -1250.
			vpayDll.UpdateCredit(number.multiply(TNumbersFactory.HUNDRED).negate().asInt());
			service.eventLog.logEvent(Level.FINE, String.format("<- UpdateCredit"));
			
			//ReadUserCard
			try{
			// Once the credit has been written, a failure to re-read the card is only logged, and
			// the payment still counts as accepted.
			service.eventLog.logEvent(Level.FINE, String.format("-> ReadUserCard"));
			vpayDll.ReadUserCard();
					service.eventLog.logEvent(Level.FINE, String.format("<- ReadUserCard"));
					
					service.eventLog.logEvent(Level.FINEST, String.format("    CardCredit: " + vpayDll.GetCardCredit()));
					service.eventLog.logEvent(Level.FINEST, String.format("    CardNumber: " + vpayDll.GetCardNumber()));
					service.eventLog.logEvent(Level.FINEST, String.format("    CardExpDate: " + vpayDll.GetCardExpDate()));
			}catch (EVematVpayException e){
				service.eventLog.logEvent(Level.SEVERE, String.format("Błąd po ściągnięciu pieniędzy z karty (płatność zatwierdzona):" + e.getMessage()));
			}
	      
            visualEditor.setMessage("Operacja zakończona");

      }catch(EVematVpayException e){
    	  throw new ECardPaymentException(e.getMessage());
      } finally {
    	//CloseSession (biblioteka mogła nie zostać załadowana)
          if (vpayDll != null) {
          try {
	          service.eventLog.logEvent(Level.FINE, String.format("-> CloseSession"));
	          vpayDll.CloseSession();
	          service.eventLog.logEvent(Level.FINE, String.format("<- CloseSession"));
          }catch (EVematVpayException e){
	    	  // A failure to close is only logged, so it cannot replace the payment outcome or an
	    	  // exception already on its way out.
	    	  service.eventLog.logEvent(Level.SEVERE, String.format("Błąd podczas zamykania połączenia."));
		  }
          }
      }
   }
   
   /***
    * Brak ddostępu
    */	
   public boolean isLastTransactionAvailable() {
      // Delegates to the service, which always answers false.
      return service.isLastTransactionAvailable();
   } 

}
