/*
 * Runs one CS-Ticket payment. It reads the card code from the magnetic stripe, converts the sale
 * into a receipt, asks the shared database wrapper to authorize it, and writes the outcome back to
 * the payment editor. The visual editor is locked for the whole call and closed in finally on
 * every path, including the early return after a technical error.
 */
package pl.com.galnolix.cardpayment.csticket;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;

public class TCSTicketTransaction implements ICardPaymentTransaction {

    private final ICardPaymentVisualEditorListener visualEditor;
    private final TCSTicketService service;

    TCSTicketTransaction(ICardPaymentVisualEditorListener visualEditor, TCSTicketService service) {
        this.visualEditor = visualEditor;
        this.service = service;
    }

    @Override
    public void executePayment(ICardPaymentEditor cardPaymentEditor) {
    	visualEditor.lockEditor();
    	
    	// The card number stays empty if the track cannot be read; an empty value then fails the
    	// integer parse below and is reported as a technical problem.
    	String cardNumber = "";
    	try {
    		try {
                // wczytanie kodu karty ze ścieżki 2 paska magnetycznego
        		cardNumber = visualEditor.getMSRTrack2("");
        	} catch (ECardPaymentException ex) {
                // nie udało się wczytać kodu - kod karty pozostaje pusty
        	}
        	service.eventLog.logEvent(Level.FINE, "Rozpoczęcie transakcji CS-Ticket, kod karty: " + cardNumber);
        	
        	int kasaParagonFK = -1;
        	int cardCode = 0;
            StringBuilder message = new StringBuilder();
            
        	boolean accepted = false;
            try {
                // The card code must be a plain decimal integer within int range; anything else,
                // e.g. a code longer than ten digits, throws and goes to the technical-error
                // branch.
                cardCode = Integer.parseInt(cardNumber);
                TReceiptAdapter receipt = new TReceiptAdapter(cardPaymentEditor.getSaleTransactionInfo());
                accepted = service.cstDb.acceptTransaction(cardCode, service.getNazwaMiejsca(), receipt, cardPaymentEditor, message);
            } catch (Exception e) {
                String errorMessage = "Problem techniczny z autoryzacją transakcji dla karty " + cardNumber;
                visualEditor.showErrorMessage(errorMessage + "\n" + e.getMessage());
                service.eventLog.logEvent(Level.SEVERE, errorMessage, e);
                cardPaymentEditor.setAcceptance(false);
                cardPaymentEditor.setSessionFinished(true);
                cardPaymentEditor.setDeclinedMessage(errorMessage);
    			return;
            }
            
        	if (accepted) {
        		service.eventLog.logEvent(Level.FINE, "Transakcja zaakceptowana");
	            visualEditor.setMessage("Transakcja została zaakceptowana");
	    		try {
	    			// Pauses so that the acceptance message stays visible before finally closes
	    			// the editor.
	    			Thread.sleep(1500);
	    		} catch (InterruptedException ignored) {}
        	} else {
	            service.eventLog.logEvent(Level.FINE, message.toString());
	            // On refusal, the message filled by the stored-procedure call, e.g. a limit text
	            // with its code, is shown and logged.
	            visualEditor.showErrorMessage(message.toString());
        	}
            cardPaymentEditor.setAcceptance(accepted);
            cardPaymentEditor.setSessionFinished(true);
            // The declined text is left empty for both authorized and refused outcomes; the reason
            // for a refusal was only shown on screen.
            cardPaymentEditor.setDeclinedMessage("");
            cardPaymentEditor.setAccountNumber(cardNumber);
    	} finally {
    		visualEditor.closeEditor();
    	}
   	}
  
}
