/*
 * Drives a UTA card terminal over a serial port to read a fleet card and verify its PIN, reporting
 * progress and the outcome through a pinpad visual editor. The constructor reads the connection
 * string and timeout from configuration and builds one TEserviceTerminal, which every verify call
 * reuses. verify locks the editor, runs doTransaction, and turns any throwable into an error
 * result. doTransaction opens the port and sends a start-application request for the fleet task.
 * It then reads packets until an end-of-transaction packet maps to a TEserviceUTAPinpadVerifyInfo,
 * and it closes the port on every exit path.
 */
package pl.com.galnolix.cardpayment.eservice;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.pinpad.IPinpadVisualEditorListener;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TEserviceUTAPinpad implements IPinpad {

	//config
	private final String cfgRs232ConnectString;
	/**
	 * Timeout in seconds, read from ESV_TimeoutSec with 60 as the default and passed unchanged to
	 * the terminal.
	 */
	private final int cfgTimeoutSec;
	/**
	 * Used when the config has no ESV_RS232ConnectString: pipe-separated key:value pairs handed to
	 * TEserviceTerminal as they are.
	 */
	private static String CFG_CONNECTSTRING_DEFAULT = 
		"Port:COM4|"
		+ "Speed:BR__9600|"
		+ "Parity:PARITY_NONE|"
		+ "StopBits:STOPBITS_1|"
		+ "DataBits:DATABITS_8"
	;

	//
	private final TEserviceTerminal terminal;
	private final IEventJournal log;

	// CONSTRUCTOR
	public TEserviceUTAPinpad(
		ISerialPort serialPort,
		ISIngleSectionConfigParams config,
		IEventJournal eventlog		
			
	) {
		this.cfgRs232ConnectString 
			= config.readParamAsStringWithDefault("ESV_RS232ConnectString", CFG_CONNECTSTRING_DEFAULT);
		this.cfgTimeoutSec 
			= config.readParamAsIntWithDefault("ESV_TimeoutSec", 60);

		this.log = eventlog;

		// The terminal is created once, so port and settings are fixed for the life of this
		// object; the port itself is opened and closed per transaction inside doTransaction.
		this.terminal = new TEserviceTerminal(
			serialPort,
			eventlog,		
			this.cfgRs232ConnectString,
			this.cfgTimeoutSec
		);
	}

	// IPINPAD
	@Override
	public boolean isCardReadingSupported() {
		return true;
	}

	@Override
	public boolean isSpoofDevice() {
		return false;
	}

	@Override
	public IPinpadVerifyInfo verify(final IPinpadVisualEditorListener visualEditor) {

		// The editor stays locked for the whole transaction. The success path closes it, while the
		// failure path unlocks it instead and leaves it open with the error message.
		visualEditor.lockEditor();

		visualEditor.setMessage("Nawiązywanie połączenia z terminalem UTA...");

		try {
			// wykonaj transakcję
			final TEserviceUTAPinpadVerifyInfo result = doTransaction(visualEditor);

			// wyniki z terminala
			visualEditor.setPinpadVerifyInfo(result);
			visualEditor.setMessage(result.getResultMessage());

			// zaczekaj na radość użytkownika i zakończ transakcję
			TTools.sleep(1500);
			visualEditor.closeEditor();

			return result;

		// obsłuż wyjątek
		} catch (final Throwable e) {
			// Catching Throwable means an ECardPaymentException from doTransaction or any runtime
			// error becomes a pr03_ErrorOther result instead of propagating, so the caller gets a
			// result object either way.
			log.logEvent(Level.WARNING, "<- " + e.getMessage());

			// wyniki z terminala
			final TEserviceUTAPinpadVerifyInfo result = new TEserviceUTAPinpadVerifyInfo(
				IPinpadVerifyInfo.EPinpadResult.pr03_ErrorOther,
				"Nie powiódł sie odczyt karty i weryfikacja PIN-u ("+ e.getMessage() +").");

			visualEditor.setPinpadVerifyInfo(result);
			visualEditor.setMessage(e.getMessage());

			visualEditor.unlockEditor();
			return result;
		}

	}

	/**
	 * Wywołuje odczyt karty i weryfikację PIN
	 * 
	 * @param visualEditor
	 * @return wynik z terminala
	 * @throws ECardPaymentException
	 */
	private TEserviceUTAPinpadVerifyInfo doTransaction(
		final IPinpadVisualEditorListener visualEditor
	) throws ECardPaymentException {

		// The try/finally makes closePort run whether the loop returns a result or an exception
		// escapes it.
		try {
			terminal.openPort();

			// Asks the fleet task (tt_02Fleet) to start its application, with "01" as the data
			// field and no tags.
			final byte[] toSend = terminal.createPacket(
					TEserviceTerminal.UPHeader.UP0_toTerminal,
					TEserviceTerminal.TaskType.tt_02Fleet,
					TEserviceTerminal.Operation.op_01StartApplication,
					"01"
			);

			terminal.sendAndCheck(toSend);

			// The loop has no exit other than a return on an end packet or an exception from
			// reading or parsing. Packets with another header or task, and operations other than
			// progress and end, are skipped.
			for(;;) {

				final byte[] bytesToPrint = terminal.readAndConfirm();
				final TEservicePacket packet = new TEservicePacket(bytesToPrint);

				//to nie ten terminal. ?!
				if(packet._01upHeader != TEserviceTerminal.UPHeader.UP1_toPC)
					continue;

				//to nie ta aplikacja. ?!
				if(packet._02taskType != TEserviceTerminal.TaskType.tt_02Fleet)
					continue;

				// wybierz operację
				switch(packet._03operation) {

				// postęp
				case op_52Progress:
					// komunikat
					int state = TTools.parseInt(packet._04data, 9999);
					// Progress states with no text (anything but 0, 1 or 2, including the 9999
					// passed as fallback for unparsable data) show an empty first line followed by
					// the cancel hint.
					String message = "";
					switch (state) {
					case 0: message = "Inicjacja terminala.";
						break;
					case 1: message = "Oczekiwanie na odczyt karty.";
						break;
					case 2: message = "Weryfikacja PIN.";
						break;
					}

					// wyświetl komunikat
					if(state < 14) {
						visualEditor.setMessage(
							message
							+ "\n\n" + "Jeśli chcesz przerwać - naciśnij (X).");
					}
					else {
						// States of 14 and above, e.g. the 9999 fallback, get the alternative
						// cancel hint.
						visualEditor.setMessage(
							message
							+ "\n\n" + "Znudzony(a)? Naciśnij (X).");
					}
					break;


				// koniec transakcji
				case op_51EndTransaction:

					// komunikat
					int resultCode = TTools.parseInt(packet._04data, 9999);

					// End code 0 is success with card data, and codes 1–5 and 99 map to their own
					// result codes. Any other value, e.g. 7, becomes pr03_ErrorOther with the code
					// in the message.
					switch (resultCode) {
					case 0:

						// odczytaj dane
						String cardPAN1 = "";
						String cardPAN2 = "";
						int carCounterValue = 0;
						// DF01 and DF02 hold the strings passed as the track1 and track2
						// arguments, which the result object parses. DF03 holds a counter value,
						// with 0 passed as the fallback. A missing tag leaves an empty string or
						// 0.
						for(TTag tag : packet._05tags) {
							switch(tag.getField()) {
							case 0xDF01:
								cardPAN1 = tag.getValueAsAN();
								break;
							case 0xDF02:
								cardPAN2 = tag.getValueAsAN();
								break;
							case 0xDF03:
								carCounterValue= TTools.parseInt(tag.getValueAsAN(), 0);
								break;
							}
						}
						// Utwórz obiekt rezultatu
						return new TEserviceUTAPinpadVerifyInfo(
							IPinpadVerifyInfo.EPinpadResult.pr00_Ok,
							"PIN zgodny",
							cardPAN1,
							cardPAN2,
							carCounterValue
						);

					case 1:
						// Komunikat o błędzie
						message = "Błąd odczytu danych z karty magnetycznej";
						// błąd odczytu
						return new TEserviceUTAPinpadVerifyInfo(
							IPinpadVerifyInfo.EPinpadResult.pr01_ErrorReadingCard,
							message
						);

					case 2:
						// Komunikat o błędzie
						message = "Błąd weryfikacji kodu PIN";
						// błąd weryfikacji PIN-u
						return new TEserviceUTAPinpadVerifyInfo(
							IPinpadVerifyInfo.EPinpadResult.pr02_ErrorVerifyPIN,
							message
						);

					case 3:
						// Błąd
						message = "Inny błąd";
						// błąd
						return new TEserviceUTAPinpadVerifyInfo(
							IPinpadVerifyInfo.EPinpadResult.pr03_ErrorOther,
							message
						);

					case 4:
						// Komunikat o błędzie
						message = "Operacja przerwana przez użytkownika";
						// błąd
						return new TEserviceUTAPinpadVerifyInfo(
							IPinpadVerifyInfo.EPinpadResult.pr04_TransactionCancelledByUser,
							message
						);

					case 5:
						// Komunikat o błędzie
						message = "Ta karta nie jest obsługiwana (spoza zakresu)";
						// błąd
						return new TEserviceUTAPinpadVerifyInfo(
							IPinpadVerifyInfo.EPinpadResult.pr05_CardUnsupported,
							message
						);

					case 99:
						// Komunikat o błędzie
						message = "Niepoprawny komunikat z systemu kasowego (błędy format, niepoprawne wartośći pól itp.). Spróbuj jeszcze chociaż raz.";
						// błąd
						return new TEserviceUTAPinpadVerifyInfo(
							IPinpadVerifyInfo.EPinpadResult.pr99_ErrorCommunication,
							message
						);

					default:
						// Przerwanie
						message = "Operacja przerwana. Kod błędu: "+String.valueOf(resultCode);
						// błąd
						return new TEserviceUTAPinpadVerifyInfo(
							IPinpadVerifyInfo.EPinpadResult.pr03_ErrorOther,
							message
						);
					}
				}

			}
		}
		finally {
			terminal.closePort();
		}
	}

}
