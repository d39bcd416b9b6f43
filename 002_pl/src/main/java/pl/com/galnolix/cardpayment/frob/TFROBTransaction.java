/*
 * Runs one card-terminal operation for a payment editor and reports the outcome back to it: a
 * sale, a refund, a last-transaction fetch or a day report. executePayment locks the visual
 * editor, logs the start and calls doOperation. doOperation opens communication, sends one request
 * packet, then reads terminal packets in a loop, answering the interactive ones, until a closing
 * packet arrives or the link drops. A normal return or an ECardPaymentException from doOperation
 * is turned into acceptance, a declined message and window behaviour on the editor. The
 * cashBackAmount field carries cashback from doOperation to executePayment, so the two must run in
 * that order on the same instance.
 */
package pl.com.galnolix.cardpayment.frob;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.WARNING;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.CPD_DayReport;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.CPD_LastTransaction;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.CPD_Refund;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.CPD_Sale;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.frob.packets.AFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD0;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataDD;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataI1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK7;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataP1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataS1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataS2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataSA;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataSB;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Realizacja transakcji na terminalu FROB
 *
 */
class TFROBTransaction implements ICardPaymentTransaction {

	/**
	 * UI side of the payment window: messages, editor and Cancel locking, and the user's cancel
	 * request that the packet loop polls.
	 */
	private final ICardPaymentVisualEditorListener visualEditor;
	/**
	 * Supplies the terminal link, the event log and the cashback and last-transaction flags used
	 * here.
	 */
	private final TFROBService service;
	/**
	 * Cashback for the current operation; null means none. It is set from
	 * TFROBTools.processCashback before the request, may be replaced by the amount the terminal
	 * reports in S2, and is copied to the editor only on success.
	 */
	private INumber cashBackAmount = null;

	TFROBTransaction( ICardPaymentVisualEditorListener visualEditor, TFROBService service ) {
		this.visualEditor = visualEditor;
		this.service = service;
	}

	/**
	 * Przetwarzanie rozliczenia płatności kartą
	 * 
	 * @param editor
	 */
	@Override
	public void executePayment( ICardPaymentEditor editor ) {
		// The editor stays locked for the whole exchange; the success and failure branches below
		// either unlock or close it.
		visualEditor.lockEditor();
		visualEditor.setMessage( "Komunikacja z terminalem..." );
		try {
			// Logowanie
			if ( editor.getDirection() == CPD_DayReport )
				service.eventLog.logEvent( FINE, "-> Rozpoczęcie operacji pobrania raportu zamknięcia dnia" );
			else if ( editor.getDirection() == CPD_LastTransaction )
				service.eventLog.logEvent( FINE, "-> Rozpoczęcie operacji pobrania ostatniej transakcji" );
			else if ( editor.getDirection() == CPD_Refund )
				service.eventLog.logEvent( FINE, String.format( "-> Rozpoczęcie transakcji zwrotu na kwotę %sz\u0142", editor.getAmount().toStringFormatted( "0.00" ) ) );
			else
				service.eventLog.logEvent( FINE, String.format( "-> Rozpoczęcie transakcji na kwotę %sz\u0142", editor.getAmount().toStringFormatted( "0.00" ) ) );
			// Transakcja płatnicza
			doOperation( editor );

			// Logowanie
			if ( editor.getDirection() == CPD_DayReport || editor.getDirection() == CPD_LastTransaction )
				service.eventLog.logEvent( FINE, String.format( "<- Zakończono operację" ) );
			else
				service.eventLog.logEvent( FINE, String.format( "<- Zakończono transakcję" ) );
			// On success the session is accepted and closed, and the declined message and account
			// number are cleared to empty strings.
			editor.setAcceptance( true );
			editor.setSessionFinished( true );
			editor.setDeclinedMessage( "" );
			editor.setAccountNumber( "" );
			if ( cashBackAmount != null )
				editor.setAmountCashback( cashBackAmount );

			// Report and last-transaction fetches leave the window open for the user; sales and
			// refunds show the acceptance for 1500 ms and then close it.
			if ( editor.getDirection() == CPD_DayReport || editor.getDirection() == CPD_LastTransaction ) {
				visualEditor.setMessage( "Transakcja zakończona." );
				visualEditor.unlockEditor();
			} else {
				visualEditor.setMessage( "Transakcja zaakceptowana." );
				TTools.sleep( 1500 );
				visualEditor.closeEditor();
			}

		} catch ( ECardPaymentException e ) {
			//Logowanie
			service.eventLog.logEvent( WARNING, "<- " + e.getMessage() );
			// Any ECardPaymentException, including the ones doOperation wraps, ends the session as
			// declined. The declined message is set only when the exception has a message, and the
			// window is unlocked to show it.
			editor.setAcceptance( false );
			editor.setSessionFinished( true );
			if ( e.getMessage() != null )
				editor.setDeclinedMessage( e.getMessage() );
			editor.setAccountNumber( "" );
			//Powrót do okna
			visualEditor.setMessage( e.getMessage() );
			visualEditor.unlockEditor();
		}
	}

	/**
	 * Realizacja transakcji na terminalu FROB
	 * 
	 * @param editor
	 * @throws ECardPaymentException
	 */
	private void doOperation( ICardPaymentEditor editor ) throws ECardPaymentException {
		// doOperation returns only through an SB or S2 packet; every other exit is an
		// ECardPaymentException.
		try {
			// Makes sure at most one P1 is sent per cancel request; an I1 progress packet resets
			// it, so a later cancel is sent again.
			boolean canceled = false;

			// The buffer is cleaned and communication enabled before anything is sent; the finally
			// block disables communication again on every exit.
			service.terminal.cleanBuffer();

			service.terminal.enableCommunication();

			// Token of the request packet; the closing SB or S2 reply is checked against it by
			// verifySB or verifyS2.
			String tokenPakietu;

			if ( editor.getDirection() == CPD_DayReport ) {
				// Raport
				TFROBDataSA pkt1 = new TFROBDataSA();
				// A day report is a single SA packet with operation type "R", and no cashback
				// handling applies.
				pkt1.setTypOperacji( "R" );
				tokenPakietu = pkt1.getTokenPakietu();
				service.terminal.sendData( pkt1 );
			} else {
				// Cashback
				cashBackAmount = TFROBTools.processCashback( visualEditor, editor, service.isCashBackAvailable );

				//Transakcja
				TFROBDataS1 pkt1 = new TFROBDataS1();
				// Cashback has already been decided above. Operation type follows the direction:
				// CPD_Sale sends "S" and CPD_Refund sends "Z", both with the POS transaction
				// number as the document id. CPD_LastTransaction sends "K" with an empty id.
				if ( editor.getDirection() == CPD_Sale ) {
					pkt1.setTypOperacji( "S" );
					pkt1.setIdentyfikatorDokumentuSprzedazy( Integer.toString( editor.getPOSTransactionNumber() ) );
				} else if ( editor.getDirection() == CPD_Refund ) {
					pkt1.setTypOperacji( "Z" );
					pkt1.setIdentyfikatorDokumentuSprzedazy( Integer.toString( editor.getPOSTransactionNumber() ) );
				} else if ( editor.getDirection() == CPD_LastTransaction ) {
					pkt1.setTypOperacji( "K" );
					pkt1.setIdentyfikatorDokumentuSprzedazy( "" );
				}
				// Common fields: the POS number as decimal text, the gross amount converted by
				// TFROBTools.parseNumber, empty net and VAT values, and currency fixed to PLN.
				pkt1.setIdentyfikatorECR( Integer.toString( editor.getPOSNumber() ) );
				pkt1.setKwotaSprzedazyBrutto( TFROBTools.parseNumber( editor.getAmount() ) );
				pkt1.setWartoscSprzedazyNetto( "" );
				pkt1.setWartoscVAT( "" );
				pkt1.setKodWaluty( "PLN" );
				pkt1.setKwotaCashback( TFROBTools.parseNumber( cashBackAmount ) );
				// Without cashback the maximum cashback is sent as "0"; otherwise the packet keeps
				// whatever value S1 itself holds for it.
				if ( cashBackAmount == null || cashBackAmount.isZero() )
					pkt1.setMaksymalnaKwotaCashback( "0" );
				tokenPakietu = pkt1.getTokenPakietu();
				service.terminal.sendData( pkt1 );
			}

			visualEditor.setMessage( "Przetwarzanie..." );
			// Reads until a closing packet returns or isConnected turns false; being a do-while,
			// it reads at least once even if the link is already down.
			do {
				AFROBData dataPacket = service.terminal.readData();
				switch ( dataPacket.getTypPakietu() ) {
					// Progress packet: shows its message and re-enables Cancel, the only case that
					// does so.
					case I1:
						// Informacja o postępie
						visualEditor.unlockCancel();
						canceled = false;
						TFROBDataI1 I1 = (TFROBDataI1) dataPacket;
						visualEditor.setMessage( I1.getProgressMessage() );
						break;
					// K3, K4 and K7 each need a reply that TFROBTools builds from user interaction
					// on the visual editor. setTerminalPauseCheck is on only while that reply is
					// prepared and sent, and Cancel stays locked throughout.
					case K3:
						visualEditor.lockCancel();
						service.terminal.setTerminalPauseCheck( true );
						TFROBDataK3 K3 = (TFROBDataK3) dataPacket;

						AFROBData K3resp = TFROBTools.processK3( visualEditor, K3 );
						service.terminal.sendData( K3resp );

						service.terminal.setTerminalPauseCheck( false );
						visualEditor.lockCancel();
						break;
					case K4:
						visualEditor.lockCancel();
						service.terminal.setTerminalPauseCheck( true );
						TFROBDataK4 K4 = (TFROBDataK4) dataPacket;

						AFROBData K4resp = TFROBTools.processK4( visualEditor, K4 );
						service.terminal.sendData( K4resp );

						service.terminal.setTerminalPauseCheck( false );
						visualEditor.lockCancel();
						break;
					case K7:
						visualEditor.lockCancel();
						service.terminal.setTerminalPauseCheck( true );
						TFROBDataK7 K7 = (TFROBDataK7) dataPacket;

						AFROBData K7resp = TFROBTools.processK7( visualEditor, K7 );
						service.terminal.sendData( K7resp );

						service.terminal.setTerminalPauseCheck( false );
						visualEditor.lockCancel();
						break;
					// DD is acknowledged at once with a D0 that reuses the DD token and carries
					// result "1".
					case DD:
						visualEditor.lockCancel();
						TFROBDataDD DD = (TFROBDataDD) dataPacket;
						TFROBDataD0 D0 = new TFROBDataD0( DD.getTokenPakietu() );
						D0.setWynik( "1" );
						service.terminal.sendData( D0 );
						break;
					// SB closes the operation; verifySB checks it against the request token before
					// the method returns.
					case SB:
						visualEditor.lockCancel();
						TFROBDataSB SB = (TFROBDataSB) dataPacket;
						TFROBTools.verifySB( SB, tokenPakietu );
						return;
					// S2 closes a transaction. After verifyS2, a non-empty cashback-to-pay field
					// replaces the declared cashback. For example, declared 50 and reported 20
					// shows the error message and leaves 20 in cashBackAmount. If no cashback was
					// declared, the field is ignored.
					case S2:
						// Zakończenie transakcji
						visualEditor.lockCancel();
						TFROBDataS2 S2 = (TFROBDataS2) dataPacket;
						TFROBTools.verifyS2( S2, tokenPakietu );
						if ( S2.getKwotaCashbackDoWyplaty().length() > 0 && cashBackAmount != null ) {
							INumber ca = TFROBTools.parseNumber( S2.getKwotaCashbackDoWyplaty() );
							if ( ca.compareTo( cashBackAmount ) != 0 )
								visualEditor.showErrorMessage( "Kwota CashBack inna niż zadeklarowana" );
							cashBackAmount = ca;
						}
						return;
					case EMPTY:
						// Pusty pakiet
						break;
					// Any other packet type is logged as unsupported, and the loop keeps reading.
					default:
						// Nieoczekiwany pakiet
						visualEditor.lockCancel();
						service.eventLog.logEvent( WARNING, "Nieobsługiwany: " + dataPacket.getTypPakietu() );
						break;
				}
				// Checked after every packet: a pending cancel request sends one P1, and the loop
				// then keeps waiting for a closing packet or a disconnect.
				if ( visualEditor.isCanceled() && !canceled ) {
					// Anulowanie operacji
					canceled = true;
					TFROBDataP1 P1 = new TFROBDataP1();
					service.terminal.sendData( P1 );
				}
			} while ( service.terminal.isConnected() );

			//Nie uzyskano połączenia z terminalem
			throw new ECardPaymentException( "Brak połączenia z terminalem" );
		} catch ( ECardPaymentException e ) {
			// ECardPaymentException passes through unchanged; any other exception is rewrapped
			// with only its message, so its type and stack do not reach the caller.
			throw e;
		} catch ( Exception e ) {
			throw new ECardPaymentException( e.getMessage() );
		} finally {
			// Runs on returns and throws alike: Cancel is locked and terminal communication
			// disabled.
			visualEditor.lockCancel();
			service.terminal.disableCommunication();
		}

	}

	/**
	 * Delegates to the service; the transaction adds no state of its own.
	 */
	@Override
	public boolean isLastTransactionAvailable() {
		return service.isLastTransactionAvailable();
	}

}
