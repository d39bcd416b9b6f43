/*
 * Runs one card operation against the terminal: a sale, a refund, a last-transaction query or a
 * day-end report. executePayment locks the on-screen editor, logs the start, calls doOperation and
 * then writes the outcome into the payment editor, turning any ECardPaymentException into a
 * declined result. doOperation sends one request packet, then polls the terminal in a loop,
 * answering its questions and confirmations until a final S2 or SB packet arrives. The cashback
 * amount is decided in doOperation and handed back to executePayment through a field.
 */
package pl.com.galnolix.cardpayment.itcard2;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.frob.TFROBTools;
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

class TITCard2Transaction implements ICardPaymentTransaction {

	private final ICardPaymentVisualEditorListener visualEditor;
	private final TITCard2Service service;
	/**
	 * Stays null until doOperation calls processCashback; after an S2 reply it may be replaced by
	 * the amount the terminal reports, and executePayment copies it into the editor only when it
	 * is not null.
	 */
	private INumber cashBackAmount = null;

	TITCard2Transaction( ICardPaymentVisualEditorListener aVisualEditor, TITCard2Service aTransactionService ) {
		visualEditor = aVisualEditor;
		service = aTransactionService;
	}

	@Override
	public void executePayment( ICardPaymentEditor aEditor ) {

		// The editor stays locked for the whole exchange; it is unlocked again for reports,
		// last-transaction queries and failures, while accepted sales and refunds close it
		// instead.
		visualEditor.lockEditor();
		visualEditor.setMessage( "Komunikacja z terminalem..." );
		try {
			if ( aEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport ) {
				service.eventLog.logEvent( Level.FINE, "-> Rozpoczęcie operacji pobrania raportu zamknięcia dnia" );
			} else if ( aEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_LastTransaction ) {
				service.eventLog.logEvent( Level.FINE, "-> Rozpoczęcie operacji pobrania ostatniej transakcji" );
			} else if ( aEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund ) {
				service.eventLog.logEvent( Level.FINE, String.format( "-> Rozpoczęcie transakcji zwrotu na kwotę %szł", aEditor.getAmount().toStringFormatted( "0.00" ) ) );
			} else {
				service.eventLog.logEvent( Level.FINE, String.format( "-> Rozpoczęcie transakcji na kwotę %szł", aEditor.getAmount().toStringFormatted( "0.00" ) ) );
			}
			// Any failure in doOperation arrives as ECardPaymentException and skips everything
			// below straight to the catch block.
			doOperation( aEditor );
			if ( aEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport || aEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_LastTransaction ) {
				service.eventLog.logEvent( Level.FINE, String.format( "<- Zakończono operację" ) );
			} else {
				service.eventLog.logEvent( Level.FINE, String.format( "<- Zakończono transakcję" ) );
			}

			// Reaching this line means doOperation returned after a final S2 or SB reply, so the
			// result is recorded as accepted with empty decline text and account number.
			aEditor.setAcceptance( true );
			aEditor.setSessionFinished( true );
			aEditor.setDeclinedMessage( "" );
			aEditor.setAccountNumber( "" );
			// For a day report on a fresh transaction processCashback is never reached, so the
			// field is still null and the editor's cashback is left untouched.
			if ( cashBackAmount != null ) {
				aEditor.setAmountCashback( cashBackAmount );
			}
			if ( aEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport || aEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_LastTransaction ) {
				visualEditor.setMessage( "Transakcja zakończona." );
				visualEditor.unlockEditor();
			} else {
				visualEditor.setMessage( "Transakcja zaakceptowana." );
				// The acceptance message stays visible for 1.5 seconds before the editor is
				// closed.
				TTools.sleep( 1500 );
				visualEditor.closeEditor();
			}

		} catch ( ECardPaymentException e ) {
			service.eventLog.logEvent( Level.WARNING, "<- " + e.getMessage() );
			aEditor.setAcceptance( false );
			aEditor.setSessionFinished( true );
			// A null message leaves the editor's earlier decline text in place, while the visual
			// editor still receives the message as is.
			if ( e.getMessage() != null ) {
				aEditor.setDeclinedMessage( e.getMessage() );
			}
			aEditor.setAccountNumber( "" );
			visualEditor.setMessage( e.getMessage() );
			visualEditor.unlockEditor();
		}

	}

	/**
	 * Operacja komunikacji z terminalem
	 */
	private void doOperation( ICardPaymentEditor aEditor ) throws ECardPaymentException {
		// Every exit, the S2 and SB returns as well as each exception, passes through the finally
		// block, which locks cancel and disables communication.
		try {
			// True once a P1 cancel packet has been sent, so later loop passes do not send it
			// again; an I1 progress packet clears it so the user can cancel anew.
			boolean cancelSent = false;

			// The buffer is cleared before communication is enabled, so leftover input is not read
			// as part of this exchange.
			service.terminal.cleanBuffer();
			service.terminal.enableCommunication();

			// Wysyłamy zapytanie do terminala
			String tokenPakietu;
			if ( aEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport ) {
				TFROBDataSA dayReport = new TFROBDataSA();
				dayReport.setTypOperacji( "R" );
				// The request token is kept so the final reply can be checked against it by
				// verifySB or verifyS2.
				tokenPakietu = dayReport.getTokenPakietu();
				service.terminal.sendData( dayReport );
			} else {
				// operacja sprzedaż, zwrot lub pobranie last transaction

				// Przed rozpoczęciem obsługi CashBack należy sprawdzić stan właściwości
				cashBackAmount = TFROBTools.processCashback( visualEditor, aEditor, service.isCashBackAvailable );

				// budujemy obiekt dla transakcji sprzedaży
				TFROBDataS1 sale = new TFROBDataS1();
				// Sale and refund carry the POS transaction number as the sale document id; the
				// last-transaction query sends an empty id.
				if ( aEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale ) {
					sale.setTypOperacji( "S" );
					sale.setIdentyfikatorDokumentuSprzedazy( Integer.toString( aEditor.getPOSTransactionNumber() ) );
				} else if ( aEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund ) {
					sale.setTypOperacji( "Z" );
					sale.setIdentyfikatorDokumentuSprzedazy( Integer.toString( aEditor.getPOSTransactionNumber() ) );
				} else if ( aEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_LastTransaction ) {
					sale.setTypOperacji( "K" );
					sale.setIdentyfikatorDokumentuSprzedazy( "" );
				}
				sale.setIdentyfikatorECR( Integer.toString( aEditor.getPOSNumber() ) );
				// The gross amount goes in through parseNumber; net value and VAT are sent empty
				// and the currency is fixed to PLN.
				sale.setKwotaSprzedazyBrutto( TFROBTools.parseNumber( aEditor.getAmount() ) );
				sale.setWartoscSprzedazyNetto( "" );
				sale.setWartoscVAT( "" );
				sale.setKodWaluty( "PLN" );
				sale.setKwotaCashback( TFROBTools.parseNumber( cashBackAmount ) );
				// When no cashback was chosen (null or zero) the maximum cashback field is set to
				// 0; otherwise it keeps the packet's own default.
				if ( cashBackAmount == null || cashBackAmount.isZero() ) {
					sale.setMaksymalnaKwotaCashback( "0" );
				}

				tokenPakietu = sale.getTokenPakietu();
				service.terminal.sendData( sale );
			}

			// w pętli odczytujemy odpowiedzi z terminala
			visualEditor.setMessage( "Przetwarzanie..." );
			// Ends only when an S2 or SB packet returns or an exception is thrown; an EMPTY read
			// still runs the cancel and connection checks below.
			while ( true ) {
				AFROBData data = service.terminal.readData();

				switch ( data.getTypPakietu() ) {
					case EMPTY:
						// brak danych z terminala, sprawdzamy jedynie anulowanie i połączenie
						break;
					case I1:
						// pakiet postępu - odblokowujemy anulowanie i pokazujemy komunikat terminala
						visualEditor.unlockCancel();
						cancelSent = false;
						TFROBDataI1 progressPacket = (TFROBDataI1) data;
						visualEditor.setMessage( progressPacket.getProgressMessage() );
						break;
					case K3:
						// TODO do zweryfikowania
						visualEditor.lockCancel();
						// Pause checking is on while the operator answers the terminal's question
						// and off again once the answer has been sent; K4 and K7 follow the same
						// steps.
						service.terminal.setTerminalPauseCheck( true );
						TFROBDataK3 k3 = (TFROBDataK3) data;
						AFROBData answer = TFROBTools.processK3( visualEditor, k3 );
						service.terminal.sendData( answer );
						service.terminal.setTerminalPauseCheck( false );
						visualEditor.lockCancel();
						break;
					case K4:
						// K4 termina wymaga obsługi pytania wysłanego przez terminal
						visualEditor.lockCancel();
						service.terminal.setTerminalPauseCheck( true );
						TFROBDataK4 k4 = (TFROBDataK4) data;
						answer = TFROBTools.processK4( visualEditor, k4 );
						service.terminal.sendData( answer );
						service.terminal.setTerminalPauseCheck( false );
						visualEditor.lockCancel();
						break;
					case K7:
						// TODO do zweryfikowania
						visualEditor.lockCancel();
						service.terminal.setTerminalPauseCheck( true );
						TFROBDataK7 k7 = (TFROBDataK7) data;
						answer = TFROBTools.processK7( visualEditor, k7 );
						service.terminal.sendData( answer );
						service.terminal.setTerminalPauseCheck( false );
						visualEditor.lockCancel();
						break;
					case DD:
						// na pakiet DD odpowiadamy potwierdzeniem D0
						visualEditor.lockCancel();
						TFROBDataDD ddPacket = (TFROBDataDD) data;
						// The D0 confirmation reuses the DD packet's token and reports result 1.
						TFROBDataD0 d0Packet = new TFROBDataD0( ddPacket.getTokenPakietu() );
						d0Packet.setWynik( "1" );
						service.terminal.sendData( d0Packet );
						break;
					case S2:
						// Zakończona operacja, pobieramy odpowiedź i analizujemy wynik operacji
						visualEditor.lockCancel();
						TFROBDataS2 response = (TFROBDataS2) data;
						// The reply is checked together with the token captured when the request
						// was sent.
						TFROBTools.verifyS2( response, tokenPakietu );

						// nie musimy rozpatrywać już zgody lub odmowy, bo w przypadku odmowy zostanie zgłoszony wyjątek - generując tym błąd
						// pozostał jeszcze CashBack
						if ( response.getKwotaCashbackDoWyplaty().length() > 0 && cashBackAmount != null ) {
							// klient zatwierdził CB, mamy więc kwotę cashback
							INumber cashback = TFROBTools.parseNumber( response.getKwotaCashbackDoWyplaty() );
							// Example: 50.00 declared but 40.00 reported by the terminal shows the
							// error message, yet 40.00 is still kept and later set on the editor.
							if ( cashback.compareTo( cashBackAmount ) != 0 ) {
								// kwota Cashback z terminala jest inna niż zadeklarowana poprzednio
								visualEditor.showErrorMessage( "Kwota CashBack inna niż zadeklarowana" );
							}
							cashBackAmount = cashback;
						}

						return;
					case SB:
						// Zakończona operacja, pobieramy odpowiedź i analizujemy wynik operacji
						visualEditor.lockCancel();
						TFROBDataSB responseSB = (TFROBDataSB) data;
						TFROBTools.verifySB( responseSB, tokenPakietu );

						// nie musimy rozpatrywać już zgody lub odmowy, bo w przypadku odmowy zostanie zgłoszony wyjątek

						return;
					default:
						visualEditor.lockCancel();
						// Unknown packet types are logged and otherwise ignored, and the loop
						// keeps waiting.
						service.eventLog.logEvent( Level.WARNING, "Nieobsługiwany: " + data.getTypPakietu() );
						break;
				}

				// sprawdzamy czy operacja nie została anulowana
				if ( visualEditor.isCanceled() && !cancelSent ) {
					// Example: the user cancels and one P1 goes out; later EMPTY reads send
					// nothing more; once an I1 arrives cancelSent is false again, and if
					// isCanceled is still true a second P1 is sent.
					cancelSent = true;
					TFROBDataP1 cancelPacket = new TFROBDataP1();
					service.terminal.sendData( cancelPacket );
				}

				// jeśli utracono połączenie z terminalem, to nie mamy szansy kontynuować operacji
				if ( !service.terminal.isConnected() ) {
					// Thrown inside the try, so it passes unchanged through the rethrow branch
					// while the finally block still disables communication.
					throw new ECardPaymentException( "Brak połączenia z terminalem" );
				}
			}
		} catch ( ECardPaymentException e ) {
			throw e;
		} catch ( Exception e ) {
			// Other exceptions, such as a failed cast of an unexpected packet, are wrapped keeping
			// only their message; a null message leaves the decline text unset in executePayment.
			throw new ECardPaymentException( e.getMessage() );
		} finally {
			visualEditor.lockCancel();
			service.terminal.disableCommunication();
		}
	}

	@Override
	public boolean isLastTransactionAvailable() {
		// Delegates to the service, which answers true.
		return service.isLastTransactionAvailable();
	}

}
