/*
 * Runs one CSTicket point payment. It locks the editor, reads the card's track 2, then parses the
 * number and authorizes it against the configured place through the service's shared database
 * wrapper. The outcome goes into the ICardPaymentEditor as acceptance, finished session, declined
 * message and account number. The finally block closes the visual editor on every path, including
 * the early return on a technical error.
 */
package pl.com.galnolix.cardpayment.csticket;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cashierevents.TReceiptAdapter;

public class TCSTicketTransaction implements ICardPaymentTransaction {

	private final ICardPaymentVisualEditorListener visualEditor;
	private final TCSTicketService service;

	TCSTicketTransaction(final ICardPaymentVisualEditorListener visualEditor, final TCSTicketService service) {
		this.visualEditor = visualEditor;
		this.service = service;
	}

	public void executePayment(final ICardPaymentEditor valueEditor) {

		this.visualEditor.lockEditor();

		int cardNumberInt = 0;
		String cardNumber = "";

		try {
			// oczekiwanie na odczyt karty
			try {
				// If this read throws, cardNumber stays empty, so parseInt below fails and the
				// payment ends in the technical-problem branch.
				cardNumber = this.visualEditor.getMSRTrack2("");
			} catch (ECardPaymentException e) {
			}

			// rozpoczecie transakcji
			this.service.eventLog.logEvent(Level.FINE, "Rozpocz\u0119cie transakcji CS-Ticket, kod karty: " + cardNumber);

			int errCode = 0;
			int approvalCode = 0;
			StringBuilder description = new StringBuilder();
			// okreslenie akceptacji lub odmowy transakcji
			final boolean transactionAccepted;

			try {
				// A non-numeric or out-of-int-range number, such as "12A4" or "9999999999", throws
				// NumberFormatException here and is reported as a technical problem, not as a
				// decline.
				cardNumberInt = Integer.parseInt(cardNumber);
				final TReceiptAdapter rcp = new TReceiptAdapter(valueEditor.getSaleTransactionInfo());

				// description goes in empty, and the text it holds afterwards is what gets logged
				// and shown as the refusal reason when the result is false.
				transactionAccepted = this.service.cstDb.acceptTransaction(cardNumberInt, this.service.getNazwaMiejsca(), rcp, valueEditor, description);

			} catch (final Exception e) {
				final String message = "Problem techniczny z autoryzacją transakcji dla karty " + cardNumber;
				this.visualEditor.showErrorMessage(message + "\n" + e.getMessage());
				this.service.eventLog.logEvent(Level.SEVERE, message, e);

				// Marks the session finished and declined so the caller does not wait for a
				// result; the exception message is shown to the cashier but is not stored in the
				// editor.
				valueEditor.setAcceptance(false);
				valueEditor.setSessionFinished(true);
				valueEditor.setDeclinedMessage(message);

				return;
			}

			if (transactionAccepted) {
				// akceptacja transakcji
				this.service.eventLog.logEvent(Level.FINE, "Transakcja zaakceptowana");
				this.visualEditor.setMessage("Transakcja zosta\u0142a zaakceptowana");
				try {
					// Keeps the acceptance message on screen for 1.5 s before the finally block
					// closes the editor.
					Thread.sleep(1500);
				} catch (final InterruptedException e) {
				}
			} else {
				// odmowa transakji
				this.service.eventLog.logEvent(Level.FINE, description.toString());
				this.visualEditor.showErrorMessage(description.toString());
			}

			// zapamietanie wyniku transakcji
			valueEditor.setAcceptance(transactionAccepted);
			valueEditor.setSessionFinished(true);
			// Cleared even on a decline, because the refusal text has already been shown to the
			// cashier.
			valueEditor.setDeclinedMessage("");
			// zapamietanie nr karty jako numeru konta
			valueEditor.setAccountNumber(cardNumber);

		} finally {
			// wyjscie z visual editora
			this.visualEditor.closeEditor();
		}
	}

	public boolean isLastTransactionAvailable() {
		return this.service.isLastTransactionAvailable();
	}
}
