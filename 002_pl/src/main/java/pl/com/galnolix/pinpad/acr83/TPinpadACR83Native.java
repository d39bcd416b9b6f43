/*
 * Drives an ACR83 pinpad through native smart-card calls, showing text on its display and reading
 * keyed input. The constructor creates the loader by reflection and loads its library. Each public
 * operation first calls connect, which runs initialize once to open a context and pick the first
 * reader whose name contains ACR83, then connects to that reader once. Handles, lengths and the
 * 300-byte buffers are instance fields shared by all calls on one instance. Any nonzero status
 * becomes an EPinpadACR83Exception, and dispose drops the connection so the next call reconnects.
 */
package pl.com.galnolix.pinpad.acr83;

import pl.com.galnolix.pinpad.EPinpadException;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Poziom komunikacji ze czytnikiem pinpada przez interfejs natywny
 * 
 * 
 */
class TPinpadACR83Native {

	/**
	 * Resolved by class name at run time, so a class JacspcscLoader implementing this interface
	 * must be on the classpath.
	 */
	private IPinpadACR83Loader jacs = null;

	private final String DEVICE_NAME = "ACR83";
	private String device;

	private int retCode;
	private boolean initActive = false;
	private boolean connActive = false;

	/**
	 * These one-element arrays act as out-parameters: hContext and hCard keep the handles from
	 * initialize and connect, and later calls read them back.
	 */
	private int[] hContext = new int[1], cchReaders = new int[1], hCard = new int[1], PrefProtocols = new int[1], RecvLen = new int[1];
	private int SendLen = 0;
	private byte[] SendBuff = new byte[300];
	private byte[] RecvBuff = new byte[300];
	private byte szReaders[] = new byte[1024];
	private int[] nBytesRet = new int[1];

	/**
	 * Catches Throwable, so class-loading and native linking errors are also reported as
	 * EPinpadException.
	 */
	TPinpadACR83Native(String dllPath) throws EPinpadException {
		try {
			jacs = (IPinpadACR83Loader)Class.forName("JacspcscLoader").newInstance();
			jacs.loadDLL(dllPath);
		} catch (Throwable ex) {
			throw new EPinpadException("Błąd ładowania biblioteki pinpada ACR83", ex);
		}
	}

	public void dispose() {
		if(connActive) {
			// Only the card connection is closed; the context and the found device name are kept,
			// so a later call reconnects without listing readers again.
			retCode = jacs.jSCardDisconnect(hCard, 2);
			connActive = false;
		}
	}

	/**
	 * Wyświetla tekst na wyświetlaczu pinpada
	 * 
	 * @param text
	 * @throws EPinpadACR83Exception
	 */
	public void displayLCD(String text) throws EPinpadACR83Exception {
		// Connects before the empty-text check, so even an empty string opens the connection.
		connect();

		String spare = "";
		byte[] text_buffer = new byte[32];

		if (text.equals("")) return;

		// Tekst konwertujemy i skracamy do max formatki
		text = TTools.convertPl(TTools.strMax(text, 32), TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII);

		RecvLen[0] = 32;

		//String w buffer
		for (int i = 0; i < text.length(); i++) text_buffer[i] = (byte) text.charAt(i);

		// Only text.length() bytes of the buffer are sent; the control code is passed on as it
		// stands.
		retCode = jacs.jSCardControl(hCard, 3219580, text_buffer, text.length(), RecvBuff, RecvLen, nBytesRet);

		EPinpadACR83Exception.throwException(retCode);
	}

	/**
	 * Wiadomość zwracana z pinpada
	 * 
	 */
	public static class PinpadResponse {

		public enum ANSWER_TYPE {
			ENTER,
			CANCEL,
			TIMEOUT
		}

		private final String answerText;
		private final ANSWER_TYPE answerType;

		public PinpadResponse(String answerText, ANSWER_TYPE answerType) {
			this.answerText = answerText;
			this.answerType = answerType;
		}

		/**
		 * @return the text
		 */
		public String getText() {
			return answerText;
		}

		/**
		 * @return the type
		 */
		public ANSWER_TYPE getType() {
			return answerType;
		}

	}

	/**
	 * Wczytuje klawisze z pinpada
	 * 
	 * @param minLength
	 * @param maxLength
	 * @param echoCode
	 * @param autoEnter
	 * @param timerValue
	 * @param displayAmount
	 * @return
	 * @throws EPinpadACR83Exception
	 */
	public PinpadResponse readKeys(int minLength, int maxLength, int echoCode, boolean autoEnter, int timerValue, boolean displayAmount) throws EPinpadACR83Exception {
		int i;
		connect();
		int timerReq = 0;
		int timerReqBit = 0;
		int summaryZone = 1;
		String result = "";
		
		// Only the upper bounds are clamped, the timer to 60 and the lengths and echo code to 31;
		// negative values reach the byte casts unchanged.
		if (timerValue > 60)
			timerValue = 60;
		if (minLength > 31)
			minLength = 31;
		if (maxLength > 31)
			maxLength = 31;
		if (echoCode > 31)
			echoCode = 31;

		if (timerValue > 0)
			timerReq = 0x04;
		// Clears both shared buffers so bytes from an earlier command cannot leak into this
		// request or its reply.
		for (i = 0; i < 300; i++) {
			SendBuff[i] = 0;
			RecvBuff[i] = 0;
		}

		SendBuff[0] = (byte) timerValue;
		SendBuff[1] = (byte) maxLength;
		SendBuff[2] = (byte) minLength;
		SendBuff[3] = 0x00;

		if (timerReqBit != 0) SendBuff[3] = (byte) (SendBuff[3] | 0x01);

		// summaryZone is always 1, so bit 0x02 is always set; for example, timerValue 30 with
		// displayAmount true gives byte 3 = 0x02 | 0x04 | 0x08 = 0x0E.
		if (summaryZone != 0) SendBuff[3] = (byte) (SendBuff[3] | 0x02);

		if (timerReq != 0) SendBuff[3] = (byte) (SendBuff[3] | 0x04);

		if (displayAmount) SendBuff[3] = (byte) (SendBuff[3] | 0x08);

		SendBuff[4] = (byte) echoCode;
		SendBuff[5] = 0x00;

		if (!autoEnter) SendBuff[5] = (byte) (SendBuff[5] | 0x00);

		if (autoEnter) SendBuff[5] = (byte) (SendBuff[5] | 0x01);

		SendLen = 0x06;
		// The expected reply is three header bytes plus up to maxLength keys, for example 11 bytes
		// for maxLength 8.
		RecvLen[0] = 3 + (SendBuff[1] & 0xff);

		retCode = jacs.jSCardControl(hCard, 3219584, SendBuff, SendLen, RecvBuff, RecvLen, nBytesRet);

		EPinpadACR83Exception.throwException(retCode);
		
		// A reply that starts with two zero bytes is accepted. Byte 2 then picks the answer: 50
		// gives ENTER, 51 gives TIMEOUT, and 52 or any other value gives CANCEL.
		if (RecvBuff[0] == 0x00 && RecvBuff[1] == 0x00) {
			PinpadResponse.ANSWER_TYPE answer = PinpadResponse.ANSWER_TYPE.CANCEL;
			Byte b = Byte.valueOf(RecvBuff[2]);
			int intVal = b.intValue();
			if (intVal == 50) answer = PinpadResponse.ANSWER_TYPE.ENTER;
			if (intVal == 51) answer = PinpadResponse.ANSWER_TYPE.TIMEOUT;
			if (intVal == 52) answer = PinpadResponse.ANSWER_TYPE.CANCEL;
			// Key bytes from index 3 up to the returned count are appended as characters, and zero
			// bytes are skipped.
			for (i = 3; i < nBytesRet[0]; i++) if (RecvBuff[i] != 0x00) result = result + (char) RecvBuff[i];
			return new PinpadResponse(result, answer);
		} else 
			throw new EPinpadACR83Exception("Złe parametry komunikacji");
	}

	/**
	 * Inicjuje połączenie
	 * 
	 * @throws EPinpadACR83Exception
	 */
	private void initialize() throws EPinpadACR83Exception {
		// initActive is set only after a device is found, so a failed attempt is repeated in full
		// on the next call.
		if(initActive) return;
		
		retCode = jacs.jSCardEstablishContext(0, 0, 0, hContext);
		EPinpadACR83Exception.throwException(retCode);

		retCode = jacs.jSCardListReaders(hContext, 0, szReaders, cchReaders);
		EPinpadACR83Exception.throwException(retCode);

		String name;
		int s = 0;
		// The reader list holds NUL-terminated names, and each NUL closes the name that starts at
		// s. For names "A" and "b acr83", the first NUL yields "A", which does not match, and s
		// moves past it. The second yields "b acr83", which matches once upper-cased. The final
		// terminator byte is not scanned.
		for (int i = 0; i < cchReaders[0]-1; i++) {
			if (szReaders[i] == 0) {
				name = new String(szReaders, s, i - s);
				if (name.toUpperCase().contains(DEVICE_NAME)) {
					device = name;
					break;
				}
				s = i + 1;
			}
		}
		if(device == null || device.length() == 0) throw new EPinpadACR83Exception("Brak podłączonego pinpada");

		initActive = true;
		return;
	}

	/**
	 * Zestawia połączenie
	 * 
	 * @throws EPinpadACR83Exception
	 */
	private void connect() throws EPinpadACR83Exception {
		if(connActive) return;
		
		initialize();

		// The active protocol is written into PrefProtocols, and connActive becomes true only if
		// the connect succeeds.
		retCode = jacs.jSCardConnect(hContext, device, 3, 0, hCard, PrefProtocols);
		EPinpadACR83Exception.throwException(retCode);

		connActive = true;
		
	}


}
