/*
 * Runs one card payment against the terminal: executePayment locks the editor UI, rejects refunds
 * and calls doTransaction, which opens the port, sends an authorization frame of type 0x9000 and
 * reads the reply. A 0x9006 state report is answered with 0x9016, after which a 0x9990 terminate
 * is awaited under the longer configured timeout, and the cashier is asked what to do at each
 * timeout; a 0x9990 that arrives first is handled at once. Frames are built by createPacketBytes
 * and read by receiveBytes, using DLE escaping and an XOR LRC. Any ECardPaymentException marks the
 * payment as declined with its message.
 */
package pl.com.galnolix.cardpayment.elavon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

class TElavonTransaction implements ICardPaymentTransaction {

	/**
	 * These values match the ones stored in TElavonService.cfgMedium.
	 */
	private static final int CFG_MEDIUM_RS232 = 0;
	private static final int CFG_MEDIUM_TCPIP = 1;

	private final ICardPaymentVisualEditorListener visualEditor;
	private final TElavonService service;

	TElavonTransaction(ICardPaymentVisualEditorListener aVisualEditor,
			TElavonService aService) {
		visualEditor = aVisualEditor;
		service = aService;
	}

	@Override
	public void executePayment(ICardPaymentEditor editor) {

		// From here, the success path closes the editor and the ECardPaymentException path unlocks
		// it.
		visualEditor.lockEditor();
		// od tego momentu dowolny moment wyjscia przez wyjatek musi odrobic zmiany

		visualEditor.setMessage("Komunikacja z terminalem...");
		try {
			service.eventLog.logEvent(Level.FINE, String.format("-> Rozpoczęcie transakcji na kwotę %sz\u0142",
					editor.getAmount().toStringFormatted("0.00")));
			
			// oczytaj kartę
			visualEditor.getMSRTrack2("");
			// Refunds are rejected before any frame is sent to the terminal.
			if (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund)
				throw new ECardPaymentException("Zwrot na kartę nie jest osługiwany przez terminal Elavon!");
			
			// Returns normally only when the terminate status is 0 or the cashier confirms success
			// after a timeout; every failure arrives as ECardPaymentException.
			doTransaction(editor.getAmount(), editor.getPOSNumber());
			
			service.eventLog
					.logEvent(Level.FINE, String.format(
							"<- Rozpoczęcie transakcji na kwotę %sz\u0142",
							editor.getAmount().toStringFormatted("0.00")));

			editor.setAcceptance(true);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage("");
			editor.setAccountNumber("");

			visualEditor.setMessage("Transakcja zaakceptowana.");
			// Keeps the acceptance message visible for 1.5 s before the editor is closed.
			sleepMs(1500);

			visualEditor.closeEditor();

		} catch (ECardPaymentException e) {
			// Only ECardPaymentException is handled here; the editor is unlocked rather than
			// closed, with the error text left on screen.
			service.eventLog.logEvent(Level.WARNING, "<- " + e.getMessage());

			editor.setAcceptance(false);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage(e.getMessage());
			editor.setAccountNumber("");

			visualEditor.setMessage(e.getMessage());
			visualEditor.unlockEditor();
		}
	}

	/**
	 * An interrupt ends the pause early and is not reported.
	 */
	private void sleepMs(int milis) {
		try {
			Thread.sleep(milis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The finally block closes the port on every exit, including timeouts, cashier-declared
	 * failures and bad responses.
	 */
	private void doTransaction(INumber aAmount, int aPOSNumber) throws ECardPaymentException {

		try {
			// otwórz port zeby to zrobić
			openPort();
			
			// set default timeout
			portSetTimeout(5000);
			
			TTag paramPOS = TTag.createDC(String.valueOf(aPOSNumber));
			TTag param01   = TTag.createDF01((byte)1, (byte)0);
			// The amount is encoded as a 6-byte BCD value under tag 0x9F,0x02.
			TTag paramSUM 	= TTag.createBCDValue((byte)0x9F, (byte)0x02, aAmount, 6); // UIntegerBCD24
			TTag paramCCYN = TTag.createEmpty((byte)0xE3); // CurrencyCodeNumber
			
			portWrite(createPacketBytes(0x9000, paramPOS, param01, paramSUM, paramCCYN)); // authorization
			
			byte[] response;
			try{
				response = receiveBytes();
			}catch (TimeoutException e){
				throw new ECardPaymentException(e.getMessage(), e);
			}
			
			TElavonPacket packet = new TElavonPacket(response);
			switch (packet.messageType) {
			case 0x9006: // terminal raportuje o stanie transakcji
				// odpowiedz na StateReport (9006)
				on9006StateReport(packet, paramPOS);
				
				// dalej podejmij oczekiwanie na komunikat kończący (9990 TERMINATE), 
				// ale pamiętaj że jak nie dostaniesz przed końcem countera od
				// terminala sygnału terminate, należy odpytać kasjera czy transakcja zakończona ?
				
				// ustaw wieksze timeouty
				portSetTimeout(service.cfgWaitTimeoutMs);
				// oznajm tresc
				while(true){
					// Shown again each time the cashier answers that the transaction is still in
					// progress.
					visualEditor.setMessage("Postępuj zgodnie z instrukcjami na terminalu.\n\nJeśli chcesz przerwać - naciśnij CANCEL.");

					try{
						response = receiveBytes(); // spodziewaj sie TERMINATE
					}catch (TimeoutException e){
						// sprawdz z kasjerem czy transakcja się udała
						service.eventLog.logEvent(Level.WARNING, "Timeout oczekiwania na terminal");
						// Three outcomes: yes to the first question waits another full timeout; no
						// and then yes exits the loop as a success; no to both fails the payment.
						if (visualEditor.getYesNo("Terminal dość długo nie odpowiada...\n\n" +
								"Czy transakcja na terminalu jeszcze trwa?")){
							continue;
						}else if(visualEditor.getYesNo("Czy transakcja kartą udała się?\n\n" +
								"TAK - paragon zostanie zakończony")){
							service.eventLog.logEvent(Level.WARNING, "Kasjer ręcznie potwierdził, że transakcja się udała");
							break; // zatwierdzaj paragon
						}else{
							service.eventLog.logEvent(Level.WARNING, "Kasjer ręcznie stwierdził, że transakcja nie powiodła się");
							throw new ECardPaymentException("Transakcja nie powiodła się.");
						}
					}
					// Only a terminate is accepted here; any other message type, including a
					// second state report, fails the payment.
					packet = new TElavonPacket(response);
					if (packet.messageType == 0x9990){  // TERMINATE - sprawdz transaction status
						on9990Terminate(packet);
						break;
					}else{
						throw new ECardPaymentException("Nieprawidłowa odpowiedź terminala");
					}
				}
				break;
			case 0x9990: // klasyczny terminate -> spróbuj go obsłużyć
				// Throws when the status is non-zero, so the warning below is logged only when a
				// terminate carries status 0 without a preceding state report.
				on9990Terminate(packet);
				service.eventLog.logEvent(Level.WARNING, "Otrzymano niespodziewaną "
					+"odpowiedź Terminate z kodem błędu 0x0000");
				break;
			default:
				throw new ECardPaymentException("Nieprawidłowa odpowiedź terminala");
			}
			
		}finally{
			// close port
			closePort();
		}
	}

	/**
	 * A status of 0 in tag 0xDE means success; a missing 0xDE tag throws from findTag and so fails
	 * the payment. Any other status becomes an exception whose text comes from tDEErrorMessage,
	 * followed by the authorization number from tag 0x8A when that tag is present.
	 */
	private void on9990Terminate(TElavonPacket packet) throws ECardPaymentException {
		// wyciągnij error code
		TTag transactionStatus = packet.findTag(0xDE);
		if (transactionStatus.getValueAsB() == 0)
			return;

		final String text = tDEErrorMessage(transactionStatus.getValueAsB());

		String moreText = "";
		try{
			TTag authNumber = packet.findTag(0x8A);
			moreText = String.format("\nBłąd autoryzacji nr %s.", 
					authNumber.getValueAsAN());
		}catch(ECardPaymentException e){
			// authnumber nie był podany
		}
		
		final String message = 
			String.format("Transakcja nieudana!\n%s%s", text, moreText);
		
		throw new ECardPaymentException(message);
	}

	/**
	 * The report's own tags are not inspected; the reply echoes the POS tag sent earlier and adds
	 * a DE tag with bytes 0,0.
	 */
	private void on9006StateReport(TElavonPacket packet, TTag paramPOS) throws ECardPaymentException {
		final TTag paramStatus = TTag.createDE((byte)0, (byte)0);
		
		portWrite(createPacketBytes(0x9016, paramPOS, paramStatus));
		return;
	}

	/**
	 * Frame layout: STX 0x02, then a DLE-escaped core of 0xF4, a 2-byte size, a 2-byte type and
	 * the concatenated tags, then ETX 0x03 and the LRC.
	 */
	private byte[] createPacketBytes(int messageType, TTag... tTags){
		byte[] binHeaderType = new byte[]{
			(byte)((messageType >> 8) & 0xFF),
			(byte)(messageType & 0xFF)
		};
		
		byte[][] aTags = new byte[tTags.length][];
		for(int i=0; i<tTags.length; i++){
			aTags[i] = tTags[i].getBytes();
		}
		
		byte[] tlvData = TTools.splitTables(aTags);
		
		// The size counts the type bytes plus the tags; for example 10 tag bytes give 12, sent as
		// 0x00,0x0C.
		int messageSize = binHeaderType.length + tlvData.length;
		final byte[] binHeaderSize = new byte[]{ // length of message type + tags
			(byte)((messageSize >> 8) & 0xFF),
			(byte)(messageSize & 0xFF)
		};
		
		byte[] responseToSendCore1 = TTools.splitTables(
			new byte[]{(byte)0xF4},
			binHeaderSize,
			binHeaderType,
			tlvData
		);
		// The LRC is taken over the unescaped core, before DLE insertion, and is appended
		// unescaped; receiveBytes checks it against de-escaped bytes in the same way.
		final byte lrc = calculateLRC(responseToSendCore1);
		byte[] responseToSendCore = insertDLE(responseToSendCore1);
		
		byte[] responseToSend = TTools.splitTables(
			new byte[]{0x02},
			responseToSendCore,
			new byte[]{0x03, lrc}
		);
		
		return responseToSend;
	}

	/**
	 * XOR of all bytes, 0 for an empty array; for example 0xF4 ^ 0x00 ^ 0x0C = 0xF8.
	 */
	private byte calculateLRC(byte[] table) {
		byte res = 0;
		for(int i=0; i<table.length; i++){
			res ^= table[i];
		}
		return res;
	}

	/**
	 * Puts a 0x10 before every 0x03 or 0x10 byte, so a data byte cannot be read as ETX; for
	 * example F4 00 03 becomes F4 00 10 03.
	 */
	private byte[] insertDLE(byte[] table) {
		
		// convert to list
		List<Byte> bytes = new ArrayList<Byte>();
		for(byte b : table){
			bytes.add(b);
		}
		
		// insert dles, but from last to first not to shift indexes
		for(int i=bytes.size()-1; i>=0; i--){
			byte b = bytes.get(i);
			if (b == 0x03 || b == 0x10){
				bytes.add(i, (byte)0x10);
			}
		}
		
		// back to table
		byte[] res = new byte[bytes.size()];
		for(int i=0; i<res.length; i++){
			res[i] = bytes.get(i);
		}
		return res;
	}

	/**
	 * Reads up to the first unescaped 0x03 and then one more byte as the LRC. A 0x10 is dropped
	 * and the byte after it is stored as data, so an escaped 0x03 does not end the frame. The
	 * first byte is kept but not checked, so later indexes count it as STX. A TimeoutException
	 * from portGet passes straight to the caller.
	 */
	private byte[] receiveBytes() throws ECardPaymentException, TimeoutException {
		// czytaj bajt po bajcie
		// zdejmij DLEki
		// czytaj aż do ETX+LRC
		ArrayList<Byte> responseList = new ArrayList<Byte>();
		while(true){
			byte b = portGet();
			boolean escaped = false;
			if (b == 0x10){
				b = portGet();
				escaped = true;
			}
			responseList.add(b);
			if (b == 0x03 && !escaped)
				break;
		}
		
		// jeszcze doczytaj LRC
		responseList.add(portGet());
		
		final byte[] response = new byte[responseList.size()];
		for(int i=0; i<response.length; i++){
			response[i] = responseList.get(i);
		}

		service.eventLog.logEvent(Level.FINEST, "<- " + TTools.bytes2LogString(response));

		// oblicz LRC
		final byte calcLRC = calculateLRC(TTools.subTable(response, 1, 
				response.length - 3)); // wytnij STX i ETX+LRC[2]
		
		if (calcLRC != response[response.length - 1]) // ostatni znak to LRC
			throw new ECardPaymentException("Nie zgadza się LRC otrzymanego pakietu");
		
		return response;
	}

	/**
	 * With cfgMedium fixed at 0 only the RS-232 branch runs; the other branches throw.
	 */
	private void openPort() throws ECardPaymentException {
		switch(service.cfgMedium){
		case CFG_MEDIUM_TCPIP:
			throw new ECardPaymentException("Obsługa TCP/IP nie jest jeszcze " +
					"zaimplementowana.");
		case CFG_MEDIUM_RS232:
			openRS232Port();
			return;
		default:
			throw new ECardPaymentException("Nieznane medium komunikacyjne " +
					"(TCP/IP, czy RS-232).");
		}
	}

	/**
	 * Logs instead of throwing, so it can run inside doTransaction's finally without hiding the
	 * original exception.
	 */
	private void closePort() {
		switch(service.cfgMedium){
		case CFG_MEDIUM_RS232:
			closeRS232Port();
			return;
		case CFG_MEDIUM_TCPIP:
			service.eventLog.logEvent(Level.WARNING, "Obsługa TCP/IP nie jest jeszcze zaimplementowana.");
		default:
			service.eventLog.logEvent(Level.WARNING, "Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
		}
	}

	/**
	 * An already open port is reused, and its timeout is then set by doTransaction rather than
	 * here.
	 */
	private void openRS232Port() throws ECardPaymentException {
		
		try {
			if (!service.serialPort.isActive()){
				service.serialPort.open(service.cfgRs232ConnectString);
				service.serialPort.setTimeout(500); // defaultowo .5 sek
			}
		} catch (ESerialPortException e) {
			throw new ECardPaymentException("Błąd otwarcia portu szeregowego", e);
		}
	}
	
	private void closeRS232Port() {
		if (service.serialPort.isActive())
			service.serialPort.close();
	}

	/**
	 * Each read waits up to the timeout last set through portSetTimeout.
	 */
	private byte portGet() throws ECardPaymentException, TimeoutException {

		switch(service.cfgMedium){
		case CFG_MEDIUM_TCPIP:
			// TODO: odbierz bajt z tcp/ip
			throw new ECardPaymentException("Nieoprogramowane medium komunikacyjne TCP/IP.");
		case CFG_MEDIUM_RS232:
			try{
				if (!service.serialPort.isActive())
					throw new ECardPaymentException("Próba odczytu znaku z nieotwartego portu.");

				byte res = service.serialPort.get(); // timeout - patrz portSetTimeout()

				// A read that returns no bytes is treated as a timeout and reported as
				// TimeoutException, not as a value.
				if (service.serialPort.bytesReceived() == 0)
					throw new TimeoutException("Terminal nie odpowiada.");
				
				return res;
			} catch (ESerialPortException e) {
				throw new ECardPaymentException("Błąd komunikacji.", e);
			}
		default:
			throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
		}
	}

	private void portWrite(byte[] bytes) throws ECardPaymentException {
		
		// The frame is logged before the port state is checked, so it appears in the log even when
		// sending then fails.
		service.eventLog.logEvent(Level.FINEST, "-> " + TTools.bytes2LogString(bytes));

		switch(service.cfgMedium){
		case CFG_MEDIUM_TCPIP:
			// TODO: odeślij pakiet w tcp/ip
			throw new ECardPaymentException("Nieoprogramowane medium komunikacyjne TCP/IP.");
		case CFG_MEDIUM_RS232:
			if (service.serialPort.isActive()){
				try {
					service.serialPort.write(bytes, true);
					return;
				} catch (ESerialPortException e) {
					throw new ECardPaymentException("Błąd wysyłania danych do terminala.", e); 
				}
			}
			throw new ECardPaymentException("Próba wysłania znaków na nieotwarty port.");
		default:
			throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
		}
	}

	/**
	 * Media other than RS-232 ignore the timeout without error.
	 */
	private void portSetTimeout(int timeoutMs) {

		switch(service.cfgMedium){
		case CFG_MEDIUM_RS232:
			service.serialPort.setTimeout(timeoutMs);
			return;
		}
	}
	
	/**
	 * The high byte picks a category, and only category 0x10xx also looks at the low byte; for
	 * example 0x0203 gives the PIN-pad text and 0x1055 gives "Nieprawidłowy PIN (0x1055).".
	 */
	private String tDEErrorMessage(int i) {
		String result = "";
		
		switch(i & 0xFF00){
		case 0x0000:
			result = "Nie podano szczególnego powodu";
			break;
		case 0x0100:
			result = "Błąd protokołu komunikacyjnego";
			break;
		case 0x0200:
			result = "Błąd związany z PIN-padem";
			break;
		case 0x0300:
			result = "Błąd związany z obsługą terminala";
			break;
		case 0x0400:
			result = "Bład związany z drukarką";
			break;
		case 0x0500:
			result = "Błąd komunikacji terminal-centrum";
			break;
		case 0x1500:
			result = "Błąd konfiguracji terminala";
			break;
		case 0x1000:
			
			switch(i & 0x00FF){
			case 0x00:
				result = "";
				break;
			case 0x01:
			case 0x02:
				result = "Serwer: \"na konsultację!\"";
				break;
			case 0x43:
				result = "Karta zatrzymana";
				break;
			case 0x51:
				result = "Odmowa wykonania transakcji";
				break;
			case 0x54:
				result = "Karta przeterminowana";
				break;
			case 0x55:
				result = "Nieprawidłowy PIN";
				break;
			case 0x58:
				result = "Transakcja niedozwolona";
				break;
			case 0xA0:
			case 0xA1:
				result = "Brak danych karty";
				break;
			case 0xA2:
				result = "Nieprawidłowe dane karty";
				break;
			case 0xA3:
				result = "Karta nieobsługiwana";
				break;
			case 0xA4:
				result = "Błąd odczytu karty";
				break;
			case 0xA5:
				result = "Karta nieważna";
				break;
			case 0xA6:
				result = "Karta ICC - proszę włożyć";
				break;
			case 0xF0:
				result = "Transakcja nieobsługiwana";
				break;
			case 0xF1:
				result = "Kod karty nie może być wpisany ręcznie";
				break;
			case 0xF2:
				result = "Zbyt mała kwota";
				break;
			case 0xF3:
				result = "Zbyt duża kwota";
				break;
			case 0xF4:
				result = "Zbyt mała kwota zwrotu";
				break;
			case 0xF5:
				result = "Zbyt duża kwota zwrotu";
				break;
			case 0xF6:
				result = "Transakcja anulowana";
				break;
			case 0xF7:
				result = "Błąd biblioteki EMV";
				break;
			case 0xF8:
				result = "Błąd komunikacji EMV";
				break;
			case 0xF9:
				result = "Nieudane potwierdzenie kwoty";
				break;
			case 0xFA:
				result = "Nieobsługiwana aplikacja na karcie";
				break;
			case 0xFB:
				result = "Błąd karty ICC";
				break;
			case 0xFC:
				result = "Karta ICC zablokowana";
				break;
			case 0xFF:
				result = "Upłynął czas oczekiwania";
				break;
			default:
				// unknown
				break;
			}
			
			break;
		}
		
		// Empty results, such as 0x1000, an unlisted low byte or an unknown category like 0x0600,
		// become an unknown-code message with the 4-digit hex value.
		if (result.length() == 0)
			result = String.format("Nieznany kod błędu: 0x%04X", i);
		else
			result = String.format("%s (0x%04X).", result, i);

		return result;
	}

}
