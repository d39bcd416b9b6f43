/*
 * Runs one card payment on the terminal and reports the outcome into the payment editor.
 * executePayment locks the visual editor, rejects refunds and calls doTransaction, which opens a
 * fresh TEserviceTerminal on the service's port, sends the start-application frame with the amount
 * and loops over the terminal's frames. Progress frames update the on-screen message, and the
 * end-of-transaction code decides between success and the exception text. Success marks the editor
 * accepted and closes it after a pause, while any ECardPaymentException marks it declined with the
 * exception message and unlocks it.
 */
package pl.com.galnolix.cardpayment.eservice;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

class TEserviceTransaction implements ICardPaymentTransaction {

	protected final ICardPaymentVisualEditorListener visualEditor;
	protected final TEserviceService service;

	TEserviceTransaction(ICardPaymentVisualEditorListener visualEditor, TEserviceService service) {
		this.visualEditor = visualEditor;
		this.service = service;
	}

	@Override
	public void executePayment(ICardPaymentEditor editor) {
		// The editor stays locked for the whole exchange; it is unlocked only on failure, while on
		// success closeEditor ends it.
		visualEditor.lockEditor();
		visualEditor.setMessage("");

		try {
			this.service.eventLog.logEvent(Level.FINE, String.format("",
					editor.getAmount().toStringFormatted("0.00")));

			// odczyt ścieżki 2 karty
			visualEditor.getMSRTrack2("");

			// przy zwrotach terminal nie działa
			if (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund) {
				throw new ECardPaymentException("");
			}

			// transakcja
			doTransaction(editor.getAmount(), editor.getPOSNumber(), editor.getPOSTransactionNumber());

			// OK
			this.service.eventLog.logEvent(Level.FINE, String.format("",
					editor.getAmount().toStringFormatted("0.00")));

			editor.setAcceptance(true);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage("");
			editor.setAccountNumber("");

			visualEditor.setMessage("Transakcja zaakceptowana.");
			// Pauses so the acceptance message stays visible before the editor closes.
			TTools.sleep(1500);
			visualEditor.closeEditor();

		} catch (ECardPaymentException e) {
			// anulowanie
			this.service.eventLog.logEvent(Level.WARNING, "<- " + e.getMessage());

			editor.setAcceptance(false);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage(e.getMessage());
			editor.setAccountNumber("");

			visualEditor.setMessage(e.getMessage());
			visualEditor.unlockEditor();
		}
	}

	protected void doTransaction(INumber amount, int posNumber, int posTransactionNumber) throws ECardPaymentException {
		// A new terminal object is built for every transaction from the service's settings, and
		// the finally block closes the port whatever the outcome.
		TEserviceTerminal terminal = new TEserviceTerminal(this.service.serialPort, this.service.eventLog, this.service.cfgRs232ConnectString, this.service.cfgTimeoutSec);
		try {
			terminal.openPort();

			// 1. Uruchomienie aplikacji
			TTag tag01 = TTag.createDF01((byte) 0, (byte) 1);
			TTag tagDF02 = TTag.createBCDValue((byte) 0xDF, (byte) 0x02, amount, 4, true);
			byte[] aPacket = terminal.createPacket(TEserviceTerminal.UPHeader.UP0_toTerminal, TEserviceTerminal.TaskType.tt_01CardPayment, TEserviceTerminal.Operation.op_01StartApplication, "", tag01, tagDF02);
			terminal.sendAndCheck(aPacket);

			// 2. Oczekiwanie na kolejne komunikaty od terminala
			while (true) {
				byte[] readBytes = terminal.readAndConfirm();
				TEservicePacket terminalPacket = new TEservicePacket(readBytes);
				// Frames addressed to the terminal or for another task type have already been
				// acknowledged by readAndConfirm and are otherwise skipped.
				if ((terminalPacket._01upHeader != TEserviceTerminal.UPHeader.UP1_toPC) || (terminalPacket._02taskType != TEserviceTerminal.TaskType.tt_01CardPayment)) {
					// nie nas ;) idziemy dalej.
					continue;
				}

				switch (terminalPacket._03operation) {
				case op_01StartApplication:
					break;

				case op_51EndTransaction:
					// koniec transakcji, wynik w danych pakietu
					int endCode = 9999;
					try {
						endCode = Integer.valueOf(terminalPacket._04data);
					}
					catch (NumberFormatException e) {
					}

					switch (endCode) {
					case 0:
						return; // transakcja pomyślna.
					case 1:
						throw new ECardPaymentException("Transakcja odrzucona. Przez centrum autoryzacyjne.");
					case 2:
						throw new ECardPaymentException("");
					default:
						throw new ECardPaymentException("Transakcja przerwana. Kod błędu: " + endCode);
					}

				case op_52Progress:
					System.out.println("op_52Progress: " + terminalPacket._04data);

					// The same 9999 default means a non-numeric progress code leaves msg empty
					// and, being 14 or more, shows no cancel hint.
					int n = 9999;
					try {
						n = Integer.valueOf(terminalPacket._04data);
					} catch (NumberFormatException e) {

					}

					String msg = "";
					switch (n) {
					case 0:
						msg = "";
						break;
					case 1:
						msg = "";
						break;
					case 2:
						msg = "";
						break;
					case 3:
						msg = "Trwa drukowanie.";
						break;
					case 4:
						msg = "Głosowa autoryzacja transakcji.";
						break;
					default:
						// Codes 10 to 19 report a connection attempt numbered n - 10; for example,
						// 12 gives getNumber(2), "Druga", so the message reads "Łączenie. Druga
						// próba.".
						if (n >= 10 && n <= 19) {
							msg = "Łączenie. " + getNumber(n - 10) + " próba.";
						}
					}

					// The cancel hint is added only below 14, so from code 14 (the fourth
					// connection attempt) onward the operator is not offered CANCEL.
					if (n < 14) {
						visualEditor.setMessage(msg + "\n\n" + "Jeśli chcesz przerwać - naciśnij CANCEL.");
					} else {
						visualEditor.setMessage(msg + "");
					}
					break;

				case op_53BatchInfo:
					// ignoruj
					break;
				}
			}
		} catch (ECardPaymentException e) {
			throw e;
		} catch (Throwable e) {
			this.service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", e);
			throw new ECardPaymentException("Poważny błąd podczas komunikacji z terminalem.", e);
		} finally {
			terminal.closePort();
		}
	}

	/**
	 * Returns the ordinal word for a connection attempt number; any value outside the listed cases
	 * gives an empty string.
	 */
	protected String getNumber(int i) {
		switch (i) {
		case 1:
			return "";
		case 2:
			return "Druga";
		case 3:
			return "Trzecia";
		case 4:
			return "Czwarta";
		case 5:
			return "Piąta";
		case 6:
			return "Szósta";
		case 7:
			return "Siódma";
		case 8:
			return "";
		case 9:
			return "Dziewiąta";
		default:
			return "";
		}
	}
}
