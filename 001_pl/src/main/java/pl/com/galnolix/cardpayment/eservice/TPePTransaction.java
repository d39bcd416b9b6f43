/*
 * Runs a card payment on an eService terminal. The amount, the external transaction number and a
 * contactless flag go out as tags in a start-application request for the card-payment task, and
 * the method then waits for progress and end-of-transaction packets. Progress packets update the
 * visual editor's message. An end packet either returns normally for code 0 or throws
 * ECardPaymentException. A new TEserviceTerminal is built from the service's settings on each
 * call, and its port is closed in a finally block.
 */
package pl.com.galnolix.cardpayment.eservice;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

class TPePTransaction 
	extends TEserviceTransaction
	implements ICardPaymentTransaction
{

	// KONSTRUKTOR
	TPePTransaction(
		ICardPaymentVisualEditorListener visualEditor, 
		TEserviceService service
	){
		super(visualEditor, service);
	}

	// Obsługa transakcji płatności kartą
	@Override
	protected void doTransaction(
		INumber aAmoutToPay,
		int aOriginalExternalTransactionNo,
		int externalTransactionNo
	) throws ECardPaymentException {

		// skonfiguruj połączenie z terminalem
		final TEserviceTerminal terminal 
			= new TEserviceTerminal(
				service.serialPort, 
				service.eventLog,
				service.cfgRs232ConnectString, 
				service.cfgTimeoutSec);

		try {

			// otwórz port RS232
			terminal.openPort();

			// Tag DF01
			TTag tag1 = TTag.createDF01((byte)0, (byte)1);

			// Kwota
			TTag tag2 = TTag.createBCDValue((byte)0xDF, (byte)2, aAmoutToPay, 4, true);

			// Numer transakcji zewnętrznej
			TTag tag3 = TTag.createStringANS((byte)0xDF, (byte)10, String.valueOf(externalTransactionNo), TTools.PlCharSet.ASCII);

			// Paywave
			TTag tag4 = TTag.createBCDIValue((byte)0xDF, (byte)11, service.cfgUseContactless?1:0, 2);

			// Wyślij żadanie transakcji
			final byte[] toSend = terminal.createPacket(
				TEserviceTerminal.UPHeader.UP0_toTerminal, 
				TEserviceTerminal.TaskType.tt_01CardPayment,
				TEserviceTerminal.Operation.op_01StartApplication,
				"",
				tag1, tag2, tag3, tag4
			);

			// wyślij żądanie transakcji do terminala
			terminal.sendAndCheck(toSend);

			// Only a return on end code 0 or an exception leaves this loop. Packets with another
			// header or task, and other operations, are skipped.
			for(;;) {

				final byte[] received = terminal.readAndConfirm();
				final TEservicePacket packet = new TEservicePacket(received);

				//to nie ten terminal. ?!
				if(packet._01upHeader != TEserviceTerminal.UPHeader.UP1_toPC)
					continue;

				//to nie ta aplikacja. ?!
				if(packet._02taskType != TEserviceTerminal.TaskType.tt_01CardPayment)
					continue;

				// wybierz operację
				switch(packet._03operation) {

				// postęp
				case op_52Progress: {
					// komunikat
					System.out.println("op_52Progress: "+packet._04data);
					int state = 9999;
					// Non-numeric progress data keeps 9999, which gets no text and the alternative
					// cancel hint.
					try { state = Integer.valueOf(packet._04data); } catch (NumberFormatException e) {}
					//komunikat
					String message = ""; 
					switch (state) {
					case 0: message = "Inicjacja terminala."; break;
					case 1: message = "Oczekiwanie na odczyt karty."; break;
					case 2: message = "Weryfikacja PIN, podpisu, dowodu, itp..."; break;
					case 3: message = "Trwa drukowanie."; break;
					case 4: message = "Głosowa autoryzacja transakcji."; break;
					default: 
						// States 10 to 19 are connection attempts; e.g. state 12 passes 2 to
						// getNumber.
						if ((state >= 10) && (state <= 19)) 
							message = "Łączenie. "+getNumber(state-10)+" próba."; 
						break;
					}

					// States below 14 (0–4 and connection states 10–13) show the plain cancel
					// hint. Later connection states and unknown states show the alternative one.
					if(state<14) {
						visualEditor.setMessage(
							message
							+ "\n\n"
							+ "Jeśli chcesz przerwać - naciśnij CANCEL.");
					}
					else {
						visualEditor.setMessage(
							message
							+ "\n\n"
							+ "Znudzony(a)? Naciśnij CANCEL."
						);
					}

					break;
				}

				// koniec transakcji
				case op_51EndTransaction: {
					// komunikat
					int resultCode = 9999;
					try { resultCode = Integer.valueOf(packet._04data); } catch (NumberFormatException e) {}

					// Code 0 returns normally, which callers treat as a completed payment. Codes 1
					// and 2 are rejections with distinct messages. Anything else, including the
					// 9999 fallback for unparsable data, throws with the code in the text.
					switch (resultCode) {
					case 0:
						return;
					case 1:
						throw new ECardPaymentException("Transakcja odrzucona. Przez centrum autoryzacyjne.");
					case 2:
						throw new ECardPaymentException("Transakcja odrzucona.");
					default:
						throw new ECardPaymentException("Transakcja przerwana. Kod błędu: "+resultCode);
					}

				}
				}//switch(packet._03operation)
			}
		}

		finally {
			// zamknij port
			terminal.closePort();
		}

	}

}
