package pl.com.galnolix.cardpayment.eservice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Klasa opakowująca komunikację z terminalem CUD.<br>
 *
 */
class TEserviceTerminal {

    // Limit czasu komunikacji z terminalem (dla krótkich operacji)<br>
    private final static int TIMEOUT_SHORT = 15000;
    private final static int CFG_MEDIUM_RS232 = 0;
    private final static int CFG_MEDIUM_TCPIP = 1;
    private final int cfgMedium;

    // Journal zdarzeń.<br>
    private final IEventJournal log;
    // Obiekt opakowujący obsługę portu szeregowego.<br>
    private final ISerialPort serialPort;
    private final String cfgRs232ConnectString;	// Connection string w stylu Win32.<br>
    private final int cfgTimeoutSec;		// Limit czasu komunikacji z terminalem<br>
    private final String cfgTID;
    private final String cfgIP;
    private final String cfgBroadcast;

    private DatagramSocket comm_Socket;
    private DatagramSocket broadcast_Socket;
    private int comm_port = 5010;
    private int broadcast_port = 5000;
    private int reciver_port = 5020;
    InetAddress ipAddressBroadcast;
    InetAddress ipAddressTerminal;

    TEserviceTerminal(ISerialPort serialPort, IEventJournal log, String cfgRs232ConnectString,
						int cfgTimeoutSec, int cfgMedium, String cfgTID, String cfgIP, String cfgBroadcast) {
		super();
		this.serialPort = serialPort;
		this.log = log;
		this.cfgRs232ConnectString = cfgRs232ConnectString;
		this.cfgTimeoutSec = cfgTimeoutSec;
		this.cfgMedium =  cfgMedium == CFG_MEDIUM_RS232 ? CFG_MEDIUM_RS232 : CFG_MEDIUM_TCPIP;
		this.cfgTID = cfgTID;
		this.cfgIP = cfgIP;
		this.cfgBroadcast = cfgBroadcast;	
    }

    // Procedury operacji wewnętrznych //
    //
    /**
     * Otwiera port komunikacyjny z terminalem<br>
     *
     * Operuje na porcie szeregowym o nazwie wskazanej w <code>cfgRs232ConnectString</code>
     * albo na połączeniu ethernetowym (UDP).<br>
     *
     * @throws ECardPaymentException
     */
    void openPort()
	    throws ECardPaymentException {

		switch(cfgMedium) {
		    case CFG_MEDIUM_RS232:
			openRS232Port();
			break;
		    case CFG_MEDIUM_TCPIP:
			openEthernetPort();
			break;
		    default:
				throw new ECardPaymentException("");
		}
	}

    /**
     * Zamyka port komunikacyjny z terminalem<br>
     *
     */
    void closePort() {

		switch(cfgMedium) {
		    case CFG_MEDIUM_RS232:
			closeRS232Port();
			break;

		    case CFG_MEDIUM_TCPIP:
			closeEthernetPort();
			break;

		    default:
			log.logEvent(Level.WARNING, "");
		}
	}

    /**
     * Składa podane informacje w pakiet komunikacyjny do przesłania do terminala i konczy go bajtem kontrolnym.<br>
     *
     */
    byte[] createPacket(
	    UPHeader header,	// Nagłówek pakietu w postaci numeru wersji protokolu.<br>
	    TaskType typeTask,		// Rodzaj zadania.<br>
	    Operation typeOperation,	// Rodzaj operacji.<br>
	    String jsonBlock,		// Blok danych formatu JSON.<br>
	    TTag... tlvList		// Lista bloków TLV<br>
	    ) {
	// Nagłówek<br>
	String sHeader = header == UPHeader.UP0_toTerminal ? "" : "";

	// Rodzaj zadania<br>
	String sTaskType = "";
	switch (typeTask) {
	    case tt_01CardPayment:
		sTaskType = "01";
		break;

	    case tt_02Fleet:
		sTaskType = "02";
		break;

	    case tt_03TopUp:
		sTaskType = "03";
		break;

	    case tt_04EVoucher:
		sTaskType = "04";
		break;

	    default:
		assert false : "Nieznana wartość enuma TaskType";
		break;
	}

	// Rodzaj operacji<br>
	String sOperation = "";
	switch (typeOperation) {
	    case op_01StartApplication:
		sOperation = "01";
		break;

	    case op_51EndTransaction:
		sOperation = "51";
		break;

	    case op_52Progress:
		sOperation = "52";
		break;

	    case op_53BatchInfo:
		sOperation = "53";
		break;

	    case op_71CashierDialogResult:
		sOperation = "71";
		break;

	    default:
		assert false : "Nieznana wartość enuma Operation";
		break;
	}

	// Listy TLV<br>
	StringBuilder sbTLV = new StringBuilder();
	for (TTag tlv : tlvList) {
	    sbTLV.append(TTools.bytes2HexString(tlv.getBytes()));
	}

	// Budowa pakietu<br>
	byte[] packet = TTools
		.strLSBBytes(String.format("", 
				sHeader, sTaskType, sOperation, jsonBlock, sbTLV.toString()));

	// Bajt końca pakietu<br>
	packet[packet.length - 1] = calculateLRC(TTools.subTable(packet, 1, packet.length - 2));

	return packet;
    }

    /**
     * Wysyła pakiet bajtów do terminala i sprawdza udzielona odpowiedź.<br>
     *
     */
    void sendAndCheck(
	    byte[] packet)// Pakiet do wysłania do terminala.<br>
	    throws ECardPaymentException {

		switch(cfgMedium) {
		    case CFG_MEDIUM_RS232:
			sendAndCheckRS232(packet);
			break;

		    case CFG_MEDIUM_TCPIP:
			sendAndCheckEthernet(packet);
			break;

		    default:
				throw new ECardPaymentException("");
		}
	}

    private void sendAndCheckRS232(
	    byte[] packet)// Pakiet do wysłania do terminala.<br>
	    throws ECardPaymentException {

	try {
	    byte reply = 0;

	    // Czeka limit czasu odpowiedzi terminala<br>
	    portSetTimeout(TIMEOUT_SHORT);		// Limit czasu dla transmisji

	    // Maksymalnie 3 razy powtarza wysyłanie pakietu<br>
	    int protecti;
	    for (protecti = 0; protecti < 3; protecti++) {
		portWrite(packet);

		try {
		    // Odbiera bajt odpowiedzi terminala<br>
		    reply = portGetRS232();

		    log.logEvent(Level.INFO, "<- " + TTools.bytes2LogString(new byte[]{reply}));

		    if (reply == 0x06) // Operacja została zaakceptowana.<br>
		    {
			return;
		    }
		} catch (TimeoutException ex) {
		    log.logEvent(Level.INFO, "<- (timeout)");
		    // nic do roboty
		}

	    }

	    // Wysyła bajt porzucenia transmisji<br>
	    portWrite(new byte[]{0x04});

	    // Informuje o powodzie porzucenia operacji<br>
	    if (reply == 0x15) // Operacja została zarejestrowana przez terminal, ale odrzucona przez operatora. Przesłany pakiet jest uszkodzony.<br>
	    {
		throw new ECardPaymentException("");
	    }
	    // Informuje o problemie komunikacyjnym.<br>
	    throw new ECardPaymentException("Terminal nie odpowiada");
	} finally {
	    // Odtwarza limit czasu przeznaczony na żądania.<br>
	    portSetTimeout(cfgTimeoutSec * 1000);
	}
    }

    private void sendAndCheckEthernet(
	    byte[] packet)// Pakiet do wysłania do terminala.<br>
	    throws ECardPaymentException {

		byte reply = 0;

		int proba;
		for (proba = 0; proba < 3; proba++) {
		    portWrite(packet);

		    try {
			reply = receiveBytesEthernet()[0];
			if (reply == 0x06) // Operacja została zaakceptowana.<br>
			{
			    return;
			}
		    } catch (SocketTimeoutException ex) {
			log.logEvent(Level.INFO, "<- (timeout)");
			// nic do roboty
		    }
		}

		// Wysyła bajt porzucenia transmisji<br>
		portWrite(new byte[]{0x04});

		// Informuje o powodzie porzucenia operacji<br>
		if (reply == 0x15) // Operacja została zarejestrowana przez terminal, ale odrzucona przez operatora. Przesłany pakiet jest uszkodzony.<br>
		{
		    throw new ECardPaymentException("");
		}
		// Informuje o problemie komunikacyjnym.<br>
		throw new ECardPaymentException("Terminal nie odpowiada");
	}

    /**
     * Odbiera informację od terminala, potwierdza jej otrzymanie i odbiera bajt weryfikujący
     * otrzymane dane.<br>
     *
     * Metoda maksymalnie 3 razy próbuje odebrać prawidłową informację od terminala.<br>
     *
     */
    byte[] readAndConfirm()
	    // Ostrzeżenie:<br>

	    // 	Funkcja pomija wszystkie znaki STX oprócz pierwszego poprawnie nadanego.<br>
	    throws ECardPaymentException {
		switch(cfgMedium) {
		    case CFG_MEDIUM_RS232:
			return readAndConfirmRS232();

		    case CFG_MEDIUM_TCPIP:
			return readAndConfirmEthernet();

		    default:
			return null;
		}
	}

    /**
     * Odbiera informację od terminala, potwierdza jej otrzymanie i odbiera bajt weryfikujący
     * otrzymane dane.<br>
     *
     * ta metoda która nie throws TimeOutException
     *
     */
    byte[] readAndConfirmWithoutTimeOutException()
    // Ostrzeżenie:<br>

    // 	Funkcja pomija wszystkie znaki STX oprócz pierwszego poprawnie nadanego.<br>
    throws ECardPaymentException {
		switch(cfgMedium) {
			case CFG_MEDIUM_RS232:
				return readAndConfirmWithoutTimeOutExceptionRS232();

			case CFG_MEDIUM_TCPIP:
				return readAndConfirmWithoutTimeOutExceptionEthernet();

			default:
				return null;
		}
	}

    private byte[] readAndConfirmRS232()
	    throws ECardPaymentException {
	// Maksymalnie 3 razy próbuje odebrać prawidłową informację<br>
	int proba;

	for (proba = 0;;) {
	    byte[] packet = new byte[0];
	    int lrc;

	    try {
		// Odbiera informację wysłaną przez terminal<br>
		packet = receiveBytesRS232();
	    } catch (Exception ex) {
		// Zgłoszony został problem przy odbiorze danych, żąda powtórzenia<br>
		portWrite(new byte[]{0x15});

		if (++proba >= 3) {
		    throw new ECardPaymentException(ex.getMessage(), ex);
		}

		continue;
	    }

	    if (packet.length >= 1 && packet[0] == 0x04) {
		throw new ECardPaymentException("");
	    }

	    // Sprawdza rozpoznaną sumę kontrolną<br>
	    try {
		lrc = portGetRS232();

		log.logEvent(Level.INFO, "<- " + TTools.bytes2LogString(new byte[]{(byte) lrc}));
	    } catch (TimeoutException ex) {
		// Pakiet był zbyt krótki<br>
		portWrite(new byte[]{0x15});	// Żąda powtórzenia<br>

		continue;
	    }

	    // Sprawdza prawidłowość odebranego pakietu<br>
	    if (calculateLRC(TTools.subTable(packet, 1, packet.length - 1)) != lrc
		    || packet[0] != 0x02) {
		// Zgłoszony został problem przy odbiorze danych, żąda powtórzenia<br>
		portWrite(new byte[]{0x15});

		continue;
	    }
	    // Potwierdza pozytywny odbiór pakietu<br>
	    portWrite(new byte[]{0x06});
	    return packet;
	}
    }

    byte[] readAndConfirmWithoutTimeOutExceptionRS232()
		throws ECardPaymentException {
		// Maksymalnie 3 razy próbuje odebrać prawidłową informację<br>
		int proba;

		for (proba = 0;;) {
			byte[] packet = new byte[0];
			int lrc;

			try {
				// Odbiera informację wysłaną przez terminal<br>
				packet = receiveBytesRS232();
			} catch (ECardPaymentException ex) {
			// Zgłoszony został problem przy odbiorze danych, żąda powtórzenia<br>
			portWrite(new byte[]{0x15});

			if (++proba >= 3) {
				throw new ECardPaymentException(ex.getMessage(), ex);
			}

			continue;
		} catch (TimeoutException ex) {
			throw new ECardPaymentException(ex.getMessage(), ex);
		}

			if (packet.length >= 1 && packet[0] == 0x04) {
				throw new ECardPaymentException("");
			}

			// Sprawdza rozpoznaną sumę kontrolną<br>
			try {
				lrc = portGetRS232();

				log.logEvent(Level.INFO, "<- " + TTools.bytes2LogString(new byte[]{(byte) lrc}));
			} catch (TimeoutException ex) {
				// Pakiet był zbyt krótki<br>
				portWrite(new byte[]{0x15});	// Żąda powtórzenia<br>

				continue;
			}

			// Sprawdza prawidłowość odebranego pakietu<br>
			if (calculateLRC(TTools.subTable(packet, 1, packet.length - 1)) != lrc) {
			// Zgłoszony został problem przy odbiorze danych, żąda powtórzenia<br>
			portWrite(new byte[]{0x15});

			continue;
			}

			// Potwierdza pozytywny odbiór pakietu<br>
			portWrite(new byte[]{0x06});
			return packet;
		}
	}

    private byte[] readAndConfirmEthernet()
	    throws ECardPaymentException {

	// Maksymalnie 3 razy próbuje odebrać prawidłową informację<br>
	byte[] packet;
	int lrc;
	for (int proba = 0;;) {
	    packet = new byte[0];

	    try {
		// Odbiera informację wysłaną przez terminal<br>
		packet = receiveBytesEthernet();
	    } catch (Exception ex) {
		// Zgłoszony został problem przy odbiorze danych, żąda powtórzenia<br>
		portWrite(new byte[]{0x15});

		if (++proba >= 3) {
		    throw new ECardPaymentException(ex.getMessage(), ex);
		}

		continue;
	    }

	    if (packet.length >= 1 && packet[0] == 0x04) {
		throw new ECardPaymentException("");
	    }

	    // Sprawdza rozpoznaną sumę kontrolną<br>
	    lrc = (int) TTools.subTable(packet, packet.length - 1, 1)[0];

	    // Sprawdza prawidłowość odebranego pakietu<br>
	    if (calculateLRC(TTools.subTable(packet, 1, packet.length - 2)) == lrc) {
		break;	// Uzyskała poprawny odbiór pakietu<br>
	    }

	    // Zgłoszony został problem przy odbiorze danych, żąda powtórzenia<br>
	    portWrite(new byte[]{0x15});
	}

	// Potwierdza pozytywny odbiór pakietu<br>
	portWrite(new byte[]{0x06});

	if (packet.length == 1) {
	    return packet;
	} else {
	    return TTools.subTable(packet, 0, packet.length - 1); // Obcina bajt LRC<br>
	}
    }

    private byte[] readAndConfirmWithoutTimeOutExceptionEthernet()
    throws ECardPaymentException {

		byte[] packet;
		int lrc;
		while (true) {
			packet = new byte[0];

			try {
				// Odbiera informację wysłaną przez terminal<br>
				packet = receiveBytesEthernet();
			} catch (Exception ex) {
				throw new ECardPaymentException(ex.getMessage(), ex);
			}

			if (packet.length >= 1 && packet[0] == 0x04) {
				throw new ECardPaymentException("");
			}

			// Sprawdza rozpoznaną sumę kontrolną<br>
			lrc = (int) TTools.subTable(packet, packet.length - 1, 1)[0];

			// Sprawdza prawidłowość odebranego pakietu<br>
			if (calculateLRC(TTools.subTable(packet, 1, packet.length - 2)) == lrc) {
				break;	// Uzyskała poprawny odbiór pakietu<br>
			}

			// Zgłoszony został problem przy odbiorze danych, żąda powtórzenia<br>
			portWrite(new byte[]{0x15});
		}

		// Potwierdza pozytywny odbiór pakietu<br>
		portWrite(new byte[]{0x06});

		return packet;
	}
    // Procedury operacji zewnętrznych //
    //
    private byte calculateLRC(
	    byte[] packet)
	    //
	    // Bieżący pakiet i jego wynikowa suma kontrolna<br>

    {
	byte lrc = 0;
	int i;

	for (i = 0; i < packet.length; i++) // Kalkuluje LRC pakietu
	{
	    lrc = (byte) (lrc ^ packet[i]);
	}

	return lrc;
    }

    private byte[] receiveBytesRS232()
	    // Ostrzeżenie:<br>

	    // 	Funkcja pomija wszystkie znaki STX oprócz pierwszego poprawnie nadanego.<br>

	    // Pakiet dowolnej wielkości przesyłany od terminala.<br>
	    throws ECardPaymentException, TimeoutException {

	byte ch;
	
	// Pakiet dowolnej wielkości przesyłany od terminala.<br>
	ArrayList<Byte> packet = new ArrayList<Byte>();	

	do {
	    ch = portGetRS232();	// Odbiera następny bajt pakietu<br>

	    // Pomija poprzednią część pakietu w przypadku wykrycia nowego prefiksu<br>
	    if (ch == 0x02) {
		packet.clear();
	    }

	    packet.add(ch);
	} while (ch != 0x04 && ch != 0x03);	// Bajty EOT i ETX oznaczają koniec pakietu<br>
		
	byte[] pt = new byte[packet.size()];
	for(int i=0;i<pt.length;i++) {
	    pt[i] = packet.get(i);
	}
	
	log.logEvent(Level.INFO, "<- " + TTools.bytes2LogString(pt));

	return pt;
    }

    private byte[] receiveBytesEthernet()
	    // Pakiet dowolnej wielkości przesyłany od terminala.<br>
	    throws ECardPaymentException, SocketTimeoutException {

	// Pakiet dowolnej wielkości przesyłany od terminala.<br>
	ArrayList<Byte> packet = new ArrayList<Byte>();
	try {
	    byte[] buffer = new byte[1024];
	    DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
	    comm_Socket.receive(datagram); // Odbiera dane.<br>
	    byte[] msg = datagram.getData();
	    byte ntf;
	    for (int i = 0; i < msg.length; i++) {
		ntf = msg[i];
		packet.add(ntf);
		if (msg[i] == (byte) 0x03) // ETX znak, po nim bajt LRC
		{
		    ntf = msg[i + 1];
		    packet.add(ntf);
		    break;
		}
		if (msg[i] == (byte) 0x06 || msg[i] == (byte) 0x15 || msg[i] == (byte) 0x04) {
		    break;
		}
	    }
	    byte[] pt = new byte[packet.size()];
	    for (int i = 0; i < pt.length; i++) {
		pt[i] = packet.get(i);
	    }
	    log.logEvent(Level.INFO, "<- " + TTools.bytes2LogString(pt));
	    return pt;
	} catch (SocketTimeoutException e) {
	    throw e;
	} catch (IOException e) {
	    throw new ECardPaymentException("Terminal nie odpowiada.", e);
	}
    }

    private void openRS232Port() throws ECardPaymentException {
		try {
			if (!serialPort.isActive()) {
				serialPort.open(cfgRs232ConnectString);
				serialPort.setTimeout(500);
			}
		} catch (ESerialPortException ex) {
			throw new ECardPaymentException("Błąd otwarcia portu szeregowego", ex);
    	} 
	}

    private void openEthernetPort() throws ECardPaymentException {
		try {
			broadcast_Socket = new DatagramSocket();
			broadcast_Socket.setBroadcast(true);
			broadcast_Socket.setSoTimeout(5000);

			String _IP = cfgIP.length()>0 ? cfgIP : TTools.getIPAddress(true);
			String[] IP_Split = _IP.split("\\.");
			String _Broadcast = cfgBroadcast.length()>0 ? cfgBroadcast : IP_Split[0]+"."+IP_Split[1]+"."+IP_Split[2]+".255";
			
			byte[] commParams = new byte[16];
			commParams[0] = (byte) 0x3F; // "?" // COMM_PARAMS
			commParams[1] = (byte) Integer.parseInt(IP_Split[0]);
			commParams[2] = (byte) Integer.parseInt(IP_Split[1]);
			commParams[3] = (byte) Integer.parseInt(IP_Split[2]);
			commParams[4] = (byte) Integer.parseInt(IP_Split[3]);
			commParams[5] = (byte) (reciver_port >> 8);
			commParams[6] = (byte) (reciver_port);
			commParams[7] = (byte) 0x80;	// Mode			
			commParams[8] = (byte) cfgTID.charAt(0);	// TID
			commParams[9] = (byte) cfgTID.charAt(1);
			commParams[10] = (byte) cfgTID.charAt(2);
			commParams[11] = (byte) cfgTID.charAt(3);
			commParams[12] = (byte) cfgTID.charAt(4);
			commParams[13] = (byte) cfgTID.charAt(5);
			commParams[14] = (byte) cfgTID.charAt(6);
			commParams[15] = (byte) cfgTID.charAt(7);			
						
			log.logEvent(Level.INFO, "-> COMM_PARAMS: IP["+_IP+"], BROADCAST["+_Broadcast+"], PORTS[comm:"+comm_port+",broadcast:"+broadcast_port+",reciver:"+reciver_port+""+cfgTID);
			
			ipAddressBroadcast = InetAddress.getByName(_Broadcast);
			DatagramPacket broadcast_packet = new DatagramPacket(commParams, commParams.length, ipAddressBroadcast, broadcast_port);
			broadcast_Socket.send(broadcast_packet);
			
			byte[] broadcast_reply = new byte[16];
			DatagramPacket odebranyPakiet = new DatagramPacket(broadcast_reply, broadcast_reply.length);
			broadcast_Socket.receive(odebranyPakiet);
			if(!TTools.bytes2String(TTools.subTable(odebranyPakiet.getData(),0,1)).equals(":")) {
				throw new ECardPaymentException("Terminal jest zajęty przez inny system kasowy");
			}
			
			ipAddressTerminal = odebranyPakiet.getAddress();
			log.logEvent(Level.INFO, "-> COMM_PARAMS: IP_TERMINAL["+ipAddressTerminal.getHostAddress()+"]");
		
			comm_Socket = new DatagramSocket(reciver_port);
			comm_Socket.setSoTimeout((cfgTimeoutSec*1000)/3);	//Nast. 3 razy powinno być ok
			
		} catch (Exception ex) {
			throw new ECardPaymentException("Błąd otwarcia połączenia ethernetowego", ex);
    	} 
	}
	
    private void closeRS232Port() {
	if (serialPort.isActive()) {
	    serialPort.close();
	}
    }
	
    private void closeEthernetPort() {
		try {
			String _IP = cfgIP.length()>0 ? cfgIP : TTools.getIPAddress(true);
			String[] IP_Split = _IP.split("\\.");
			String _Broadcast = cfgBroadcast.length()>0 ? cfgBroadcast : IP_Split[0]+"."+IP_Split[1]+"."+IP_Split[2]+".255";
			
			byte[] commParams = new byte[16];
			commParams[0] = (byte) 0x2E; // "." // COMM_PARAMS
			commParams[1] = (byte) Integer.parseInt(IP_Split[0]);
			commParams[2] = (byte) Integer.parseInt(IP_Split[1]);
			commParams[3] = (byte) Integer.parseInt(IP_Split[2]);
			commParams[4] = (byte) Integer.parseInt(IP_Split[3]);
			commParams[5] = (byte) (reciver_port >> 8);
			commParams[6] = (byte) (reciver_port);
			commParams[7] = 0;	// Mode			
			commParams[8] = (byte) cfgTID.charAt(0);	// TID
			commParams[9] = (byte) cfgTID.charAt(1);
			commParams[10] = (byte) cfgTID.charAt(2);
			commParams[11] = (byte) cfgTID.charAt(3);
			commParams[12] = (byte) cfgTID.charAt(4);
			commParams[13] = (byte) cfgTID.charAt(5);
			commParams[14] = (byte) cfgTID.charAt(6);
			commParams[15] = (byte) cfgTID.charAt(7);			
			
			ipAddressBroadcast = InetAddress.getByName(_Broadcast);
			DatagramPacket broadcast_packet = new DatagramPacket(commParams, commParams.length, ipAddressBroadcast, broadcast_port);
			broadcast_Socket.send(broadcast_packet);
			
			byte[] broadcast_reply = new byte[16];
			DatagramPacket odebranyPakiet = new DatagramPacket(broadcast_reply, broadcast_reply.length);
			broadcast_Socket.receive(odebranyPakiet);
				
			broadcast_Socket.disconnect();
			comm_Socket.disconnect();
			broadcast_Socket.close();
			comm_Socket.close();
		} catch (Exception ex) {
    	} 
    }
	
    /**
     * Odbiera bajt z portu szeregowego. Oczekuje skończonego czasu na odczyt bajtu.<br>
     *
     */
    private byte portGetRS232()
	    throws ECardPaymentException, TimeoutException {
	try {
	    if (!serialPort.isActive()) {
		throw new ECardPaymentException("Próba odczytu znaku z nieotwartego portu.");
	    }

	    // Odbiera bajty i ewentualnie sygnalizuje przekroczenie limitu czasu odczytu.<br>
	    byte received = serialPort.get();

	    if (serialPort.bytesReceived() == 0) {
		throw new TimeoutException("Terminal nie odpowiada.");
	    }
	    return received;
	} catch (ESerialPortException ex) {
	    throw new ECardPaymentException("", ex);
	}
    }

    //
    /**
     * Wysyła bajt(y) do terminala (port szeregowy lub UDP)<br>
     *
     */
    private void portWrite(
	    byte[] data)// Bajt(y) do wysłania do terminala<br>
	    throws ECardPaymentException {

		log.logEvent(Level.INFO, "-> " + TTools.bytes2LogString(data));

		if (cfgMedium == CFG_MEDIUM_RS232) {

			if (!serialPort.isActive()) {
			throw new ECardPaymentException("Próba wysłania znaków na nieotwarty port.");
			}

			try {
			serialPort.write(data, true);
			} catch (ESerialPortException ex) {
			throw new ECardPaymentException("Błąd wysyłania danych do terminala.", ex);
			}

		} else if (cfgMedium == CFG_MEDIUM_TCPIP) {

			try {
			DatagramPacket datagram = new DatagramPacket(data, data.length, ipAddressTerminal, comm_port);
			comm_Socket.send(datagram);
			} catch (IOException ex) {
			throw new ECardPaymentException("Błąd wysyłania danych do terminala.", ex);
			}
		} else {
			throw new ECardPaymentException("");
		}
	}

    /**
     * Ustawia czas oczekiwania na odebranie kolejnego znaku z portu.<br>
     *
     */
    //
    public void portSetTimeout(
	    // czas oczekiwania na następny znak w ms<br>
	    int timeout) {

	switch (cfgMedium) {
	    case CFG_MEDIUM_RS232:
		serialPort.setTimeout(timeout);
		break;

	    case CFG_MEDIUM_TCPIP:
		try {
		    comm_Socket.setSoTimeout(timeout);
		} catch (SocketException ex) {
		    // Ignoruje ten wyjątek.<br>
		}

		break;

	    default:
		break;
	}

    }

    public void resetTimeout() {
	portSetTimeout(cfgTimeoutSec * 1000);
    }

    enum UPHeader {

	UP0_toTerminal, UP1_toPC
    }

    enum TaskType {

	tt_01CardPayment, tt_02Fleet, tt_03TopUp, tt_04EVoucher
    }

    enum Operation {

	op_01StartApplication, op_52Progress, op_53BatchInfo, op_51EndTransaction, op_70CashierDialog, op_71CashierDialogResult
    }
}
