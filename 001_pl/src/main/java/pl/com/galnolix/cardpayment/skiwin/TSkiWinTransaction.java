/*
 * Runs one SkiWin points payment. It locks the visual editor, takes the card code from magnetic
 * track 2 and requires that code to parse as an int. It then fills the response editor with
 * acceptance, session end and the account number, and the editor is closed on every path.
 */
package pl.com.galnolix.cardpayment.skiwin;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;

/**
 * Transakcje punktami SkiWIN
 */
class TSkiWinTransaction implements ICardPaymentTransaction {

	// okno edytora transakcji
	private final ICardPaymentVisualEditorListener visualEditor;
	private final TSkiWinService service;
	

	TSkiWinTransaction( ICardPaymentVisualEditorListener visualEditor, TSkiWinService service) { 
		this.visualEditor = visualEditor;
		this.service = service;
	}


	public void executePayment(ICardPaymentEditor responseEditor) {
		
		String cardCode;
		visualEditor.lockEditor();
		try {
		
			cardCode = "";
		    // A failed track read is ignored and leaves the code as an empty string, which then
		    // fails the numeric check.
		    try {
		    	// byc moze jest czytana wlasnie na klawiaturze
		    	cardCode = visualEditor.getMSRTrack2("");
		    	
		    } catch ( ECardPaymentException e ) {}
			
			
			service.eventLog.logEvent( Level.FINE, "Rozpoczęcie transakcji CS-Ticket, kod karty: " + cardCode);

			// autoryzacja / płatność
			boolean isAuthorized = false;
			int amount = 0;
			StringBuilder authorizationResponseMessage = new StringBuilder();
			
			
			// kod karty musi byc liczba
			try {
				// Only validates; the parsed value is discarded. For example "12345" passes, while
				// "", "12A" or "3000000000" (beyond int range) throw and end as a decline.
				Integer.parseInt( cardCode);
			} catch ( Exception e) {
				String errorMessage = "Problem techniczny z autoryzacją transakcji dla karty " + cardCode;
				visualEditor.showErrorMessage( errorMessage + "\n" + e.getMessage());
				service.eventLog.logEvent( Level.SEVERE, errorMessage, e);
				
				// The early return below still runs the finally block, so the editor is closed on
				// this path too.
				responseEditor.setAcceptance( false );
				responseEditor.setSessionFinished( true );
				responseEditor.setDeclinedMessage( errorMessage );
				
			
				return;
			}
			
			
			if ( isAuthorized ) {
				service.eventLog.logEvent( Level.FINE, "Transakcja zaakceptowana" );
				visualEditor.setMessage( "Transakcja została zaakceptowana" );
				// Pauses 1.5 seconds so the acceptance message stays visible before the editor
				// closes.
				try { Thread.sleep( 1500 ); } catch ( InterruptedException ignore ) { }
				
				
			} else {
				service.eventLog.logEvent( Level.FINE,  authorizationResponseMessage.toString() );
				visualEditor.showErrorMessage( authorizationResponseMessage.toString() );
			}


			responseEditor.setAcceptance( isAuthorized );
			responseEditor.setSessionFinished( true );
			responseEditor.setDeclinedMessage( "" );
			responseEditor.setAccountNumber( cardCode);
			
			
		} finally {

			visualEditor.closeEditor();	
		}
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return service.isLastTransactionAvailable();
	}
}
