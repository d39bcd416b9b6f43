package pl.com.galnolix.cardpayment.celtoi3070;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.CommunicationConstants;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

final class TCeltoI3070Transaction implements ICardPaymentTransaction {
	private final IEventJournal eventLog;
	private final ICardPaymentVisualEditorListener veListener;
	private final ICardPaymentPrinter printer;
	//
	private final String cfgHostIP;
	private final int cfgPortIP;
	private final int cfgSocketTimeoutSec;
	private final int cfgWaitTimeoutSec;
	//
	private Socket socket = null;
	private OutputStream oStream = null;
	private InputStream iStream = null;
	private int lastErrorCode = -1;
	
	/***************************************************************************
	 * Konstruktor
	 * @param veListener	-- editor Visual Editor
	 * @param cfgParams		-- konfiguracja TCP/IP z czytnikiem terminala
	 * @param eventLog		-- journal
	 * @param printer		-- obiekt typu ICardPaymentPrinter
	 **************************************************************************/
	TCeltoI3070Transaction(ICardPaymentVisualEditorListener veListener, final ISIngleSectionConfigParams cfgParams, IEventJournal eventLog, ICardPaymentPrinter printer) {
		this.cfgHostIP = cfgParams.readParamAsStringWithDefault("CL2_HostIP", "127.0.0.1");
		this.cfgPortIP = cfgParams.readParamAsIntWithDefault   ("CL2_PortIP", 10025);
		this.cfgSocketTimeoutSec = 1;
		this.cfgWaitTimeoutSec = cfgParams.readParamAsIntWithDefault   ("CL2_WaitTimeoutSec", 300);
		this.veListener = veListener;
		this.eventLog = eventLog;
		this.printer = printer;
	}

	/***************************************************************************
	 * Wykonuje transakcję płatniczą przez połączenie TCP/IP z terminalem
	 * @param editor	-- reprezentuje edytor kasowy {@link ICardPaymentEditor},
	 * do którego wpisywana jest płatność przyjmowan przez terminal
	 **************************************************************************/
	@Override
	public void executePayment(ICardPaymentEditor editor) {
		try {
			veListener.lockEditor();
			veListener.setMessage("Transakcja Celto I3070");
			try {
				//	Otwarcie połączenia TCP/IP
				openConnection();
				//
				//	Test połączenia
				send(EPacketType.T1s);
				String[] strList = receive(2);
				if (strList.length >= 5) eventLog.logEvent(Level.FINE, strList[4]);
				if (strList.length >= 2) eventLog.logEvent(Level.FINE, "Prot. wer.: "+strList[1]);			
				//
				//	Sekwencja zasadnicza
				String direction = (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale ? "S" : "Z");
				String amount = String.valueOf(editor.getAmount().multiply(TNumbersFactory.HUNDRED).asInt());
				send(EPacketType.S1s, direction, amount);
				//
				recvLoop:
				while (true) {
					try {
						strList = receive(cfgWaitTimeoutSec);
					}
					catch (SocketTimeoutException e) {
						boolean confirm = veListener.getYesNo(String.format("Terminal nie odpowiada (>%dsek.)\n\nCzy czekać dalej?", cfgWaitTimeoutSec));
						veListener.setMessage("Czekaj...");
						if (confirm)
							continue;
						else
							throw new ECardPaymentException("Terminal nie odpowiada", e);
					}
					if (strList.length == 0) {
						throw new ECardPaymentException("Odebrano nieprawidłowy pakiet komunikacyjny");
					}
					if (strList[0].equals("D1")) {
						//	Żądanie wydruku
						freePrinter(strList);
					}
					else if (strList[0].equals("I1")) {
						//	Odebrano komunikat informacyjny
						if (strList.length == 2) {
							veListener.setMessage("Postęp transakcji na etapie "+strList[1]);
						}
						else if (strList.length > 2) {
							veListener.setMessage(convertPl(strList[2]));
						}
					}
					if (strList[0].equals("S2")) {
						//	Odebrano wynik działania
						if (strList.length < 2) {
							throw new ECardPaymentException("Odebrano nieprawidłowy pakiet komunikacyjny");
						}
						try {
							lastErrorCode = Integer.valueOf(strList[1]).intValue();
						}
						catch (NumberFormatException e) {
							throw new ECardPaymentException("Odebrano nieprawidłowy pakiet komunikacyjny");
						}
						//
						if (strList.length >= 3) {
							veListener.setMessage(convertPl(strList[2]));
						}
						else {
							if (lastErrorCode == 0) {
								veListener.setMessage("Zakończono poprawnie");
							}
							else {
								veListener.setMessage("Kod błędu: "+lastErrorCode);
							}
						}
						break recvLoop;
					}
				}
			}
			catch (ECardPaymentException e) {
				veListener.setMessage(e.getMessage());
				eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
			}
			catch (SocketTimeoutException e) {
				veListener.setMessage(e.getMessage());
				eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
			}
		}
		finally {
			//	Zamykanie połączenia TCP/IP
			closeConnection();
			//
			editor.setSessionFinished(true);
			editor.setAcceptance(lastErrorCode == 0);
			//
			if (lastErrorCode == 0) {
				TTools.sleep(1500);
				veListener.closeEditor();
			}
			else {
				veListener.unlockEditor();
			}
		}
	}

	/***************************************************************************
	 * Konwersja polskich znaków z ISO-8859-2 do UTF-8
	 **************************************************************************/
	private String convertPl(String text) {
		return TTools.convertPl(text, TTools.PlCharSet.ISO_8859_2, TTools.PlCharSet.UTF8);
	}

	private void freePrinter(String strList[]) throws ECardPaymentException {
		int errorCode;
		if (strList.length >= 2) {
			try {
				errorCode = Integer.valueOf(strList[1]).intValue();
			}
			catch (NumberFormatException e) {
				eventLog.logEvent(Level.SEVERE, "Błąd parsowania kodu błedu w sekwencji D1", e);
				errorCode = 150;
			}
		}
		else {
			errorCode = 150;
		}
		//
		try {
			printer.freePrinter(true, (errorCode == 140), "");
			send(TCeltoI3070Transaction.EPacketType.D2s, "0");
		} catch (ECardPaymentPrinterException e) {
			send(TCeltoI3070Transaction.EPacketType.D2s, "1");
		}
	}

	/***************************************************************************
	 * Otwarcie połączenia TCP/IP z programem Celto I3070
	 * @throws ECardPaymentException
	 **************************************************************************/
	private void openConnection() throws ECardPaymentException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(cfgHostIP, cfgPortIP), cfgSocketTimeoutSec*1000);
			socket.setSoTimeout(cfgSocketTimeoutSec*1000);
			
			iStream = socket.getInputStream();
			oStream = socket.getOutputStream();
		} catch (IOException e) {
			eventLog.logEvent(Level.SEVERE, "openConnection() FAILED!");
			final String errMessage = String.format("Nie udało się połączenie TCP/IP z programem Celto I3070 (%s:%d)", cfgHostIP ,cfgPortIP);
			throw new ECardPaymentException(errMessage, e);
		}		
	}
	
	private void closeConnection() {
		//	Zamykanie połączenia TCP/IP
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				eventLog.logEvent(Level.SEVERE, "closeConnection() FAILED!");
			}
			socket = null;
		}
		iStream = null;
		oStream = null;
	}

	/**
	 * Wysłanie pakietu danego typu z parametrami
	 */
	private void send(EPacketType packetType, String... params) throws ECardPaymentException {
		byte[] packet = createPacket(packetType, params);
		if (oStream == null) openConnection();
		try {
			logData("-->", packet);
			oStream.write(packet);
		} catch (IOException e) {
			throw new ECardPaymentException("Błąd podczas wysyłania pakietu na port TCP/IP programu Celto I3070", e);
		}
	}

	/**
	 * Odbiór pakietu i podział na pola
	 * @param timeoutSec
	 * @return pola pakietu, pusta tablica dla nieprawidłowego pakietu
	 */
	private String[] receive(int timeoutSec) throws SocketTimeoutException, ECardPaymentException {
		return parsePacket(receiveBytes(timeoutSec));
	}

	/**
	 * Odbiór surowego pakietu od bajtu 0x02 do bajtu 0x03
	 * @param timeoutSec
	 * @return bajty pakietu
	 */
	private byte[] receiveBytes(int timeoutSec) throws ECardPaymentException, SocketTimeoutException {
		if (iStream == null) openConnection();
		//
		final long time0 = System.currentTimeMillis();
		ArrayList<Byte> data = new ArrayList<Byte>();
		ArrayList<Byte> raw = new ArrayList<Byte>();
		try {
			byte b = 0;
			do {
				//	Czytanie bajtu.
				try {
					int value = iStream.read();
					if (value < 0) {
						throw new IOException("Połączenie zostało zamknięte");
					}
					b = (byte)(value & 0xFF);
					raw.add(b);
				}
				catch (SocketTimeoutException e) {
					//	Obsluga timeoutu.
					if (data.size() == 0) {
						if (System.currentTimeMillis() > time0 + (timeoutSec * 1000))
							throw e;
					}
					else {
						//	Jeżeli coś już przyszło z pakietu komunikacyjnego, a później
						//	wystąpił timeout, to rzucamy błędem, ponieważ nie mamy dalej
						//	żadnej możliwości odczytu pakietu komunikacyjnego.
						throw e;
					}
				}
				//
				//	Zapamiętanie bajtu tylko wewnątrz ramki.
				if (b != 0x02 && data.size() == 0)
					continue;
				if (b == 0x02) {
					//	Wykrywanie początku pakietu komunikacyjnego.
					data.clear();
				}
				data.add(b);
			} while (b != 0x03);
		}
		catch (SocketTimeoutException e) {
			eventLog.logEvent(Level.SEVERE, "[timeout odbioru danych z Celto]");
			throw e;
		}
		catch (IOException e) {
			throw new ECardPaymentException("Błąd podczas odczytu danych z portu TCP", e);
		}
		finally {
			//	Logowanie statystyki odczytu informacji z portu TCP/IP.
			if (raw.size() != data.size()) {
				byte[] bX = new byte[raw.size()];
				for (int i=0; i<bX.length; i++) bX[i] = raw.get(i);
				logData("<-!", bX);
			}
			byte[] b1 = new byte[data.size()];
			for (int i=0; i<b1.length; i++) b1[i] = data.get(i);
			logData("<--", b1);
		}
		//	Odebrany pakiet komunikacyjny.
		byte[] b1 = new byte[data.size()];
		for (int i=0; i<b1.length; i++) b1[i] = data.get(i);
		return b1;
	}
	
	/**
	 * Budowa pakietu: 0x02, typ, 0x1C, parametry rozdzielone 0x1C, 0x03
	 * @param packetType
	 * @param params
	 * @return bajty pakietu
	 */
	private byte[] createPacket(EPacketType packetType, String... params) {
		ArrayList<Byte> packet = new ArrayList<Byte>();
		//	Parametr inicjujący pakiet.
		packet.add((byte)0x02);
		//	Parametr typu pakietu.
		switch (packetType) {
			case D2s:
				packet.add((byte)0x44);
				packet.add((byte)0x32);
				break;
			case P1s:
				packet.add((byte)0x50);
				packet.add((byte)0x31);
				break;
			case S1s:
				packet.add((byte)0x53);
				packet.add((byte)0x31);
				break;
			case T1s:
				packet.add((byte)0x54);
				packet.add((byte)0x31);
				break;
			default:
				throw new NoSuchElementException("Pakiety typu "+packetType.toString()+" nie są obsługiwane.");
		}
		//	Separator pakietu.
		packet.add((byte)0x1C);
		//	Parametry pakietu.
		for (String p : params) {
			byte[] b = TTools.strLSBBytes(p);
			for (byte value : b) packet.add(value);
			packet.add((byte)0x1C);
		}
		//	Parametr kończący pakiet.
		packet.add((byte)0x03);
		//
		byte[] result = new byte[packet.size()];
		for (int i=0; i<result.length; i++) result[i] = packet.get(i);
		return result;
	}

	/**
	 * Podział pakietu na pola rozdzielone znakiem 0x1C
	 * @param bytes
	 * @return pola pakietu, pusta tablica dla nieprawidłowego pakietu
	 */
	private String[] parsePacket(byte[] bytes) {
		if (bytes.length < 2 || bytes[0] != 0x02 || bytes[bytes.length-1] != 0x03) {
			return new String[0];
		}
		return TTools.strSplit(TTools.strLSBBytes(TTools.subTable(bytes, 1, bytes.length-2)), "\u001c");
	}

	private void logData(String prefix, byte[] b1) {
		String logText = TTools.strLSBBytes(b1);
		if (logText.contains("\u0002")) logText = logText.replaceAll("\u0002", CommunicationConstants.toString((byte)2));
		if (logText.contains("\u0003")) logText = logText.replaceAll("\u0003", CommunicationConstants.toString((byte)3));
		if (logText.contains("\u001c")) logText = logText.replaceAll("\u001c", CommunicationConstants.toString((byte)0x1C));
		if (logText.contains("\u001f")) logText = logText.replaceAll("\u001f", CommunicationConstants.toString((byte)0x1F));
		eventLog.logEvent(Level.FINEST, prefix+" "+logText);
	}

	private enum EPacketType {
		S1s,
		S2r,
		T1s,
		T2r,
		D1r,
		D2s,
		P1s,
		I1r
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return false;
	}
}
