/*
 * Drives the byte-level exchange with a payment terminal over one of two media, chosen once by
 * cfgMedium: a serial port behind ISerialPort, or UDP datagrams. openPort must run first; on
 * Ethernet it broadcasts a 16-byte registration frame, learns the terminal's address from the
 * reply and binds the socket that later reads and writes use. Frames built by createPacket go out
 * through sendAndCheck, which waits for a one-byte ACK or KO answer. Incoming frames come from the
 * readAndConfirm methods, which check the XOR LRC and answer ACK or KO, and TPePPacket splits such
 * a frame into header, task, operation, data and tags.
 */
package pl.com.galnolix.cardpayment.pep;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Ta klasa obsługuje komunikację z terminalem
 * przez dolny poziom - port szeregowy (RS232), Ethernet...
 * Za port szeregowy musi odpowiadać externalna klasa serialPort,
 *
 * @param serialPort
 *          - komponent odpowiedzialny za obsługę portu szeregowego
 * @param log
 *          - zdarzenia
 * @param cfgMedium
 *          - typ medium:
 *              - 0: rs232
 *              - 1: Ethernet
 * @param cfgRs232ConnectString
 *          - parametry połączenia poprzez port szeregowy:
 *            COM,19200,8,o,1
 * @param cfgTimeoutSec
 *          - czas oczekiwania na informację o zakończeniu transakcji
 * @param cfgIP
 *          - adres IP do którego ma się podłączyć terminal
 *        cfgBroadcast
 *          - adres rozgłoszeniowy do komunikacji z terminalem
 **/
class TPePTerminal {
  
  // czas oczekiwania na potwierdzenie przyjecia zadania
  final private static int TIMEOUT_SHORT = 3 * 1000;

  // typ medium komunikacji
  final private static int CFG_MEDIUM_RS232    = 0;
  final private static int CFG_MEDIUM_ETHERNET = 1;

  /**
   * Selects the branch in every dispatching method. Any value other than 0 or 1 makes openPort,
   * sendAndCheck and portWrite throw, makes readAndConfirm return null, makes closePort only log a
   * warning and makes portSetTimeout do nothing.
   */
  private final int cfgMedium;
  // log
  final private IEventJournal log;
  // komunikacja rs232
  final private ISerialPort serialPort;
  final private String cfgRs232ConnectString;
  /**
   * Restored after every sendAndCheck and by resetTimeout. It goes unchanged to the same setters
   * that receive TIMEOUT_SHORT (3000), and DatagramSocket.setSoTimeout reads its argument as
   * milliseconds.
   */
  final private int cfgTimeoutSec;
  /**
   * Must have at least eight characters. The first eight are copied, one byte each, into bytes 8
   * to 15 of the Ethernet open and close frames, and a shorter value makes charAt throw.
   */
  final private String cfgTID;
  final private String cfgIP;
  final private String cfgBroadcast;

  // komunikacja ethernetowa
  private DatagramSocket comm_Socket;
  /**
   * Created in openEthernetPort and reused by closeEthernetPort to send the closing frame, so
   * closing relies on a prior open.
   */
  private DatagramSocket broadcast_Socket;
  /**
   * comm_port is the destination of every datagram portWrite sends. broadcast_port receives the
   * open and close frames. reciver_port is the local port comm_Socket binds to, and it is
   * advertised in bytes 5 and 6 of those frames high byte first: 5020 = 0x139C gives 0x13 then
   * 0x9C.
   */
  private int comm_port = 5010;
  private int broadcast_port = 5000;
  private int reciver_port = 5020;
  InetAddress ipAddressBroadcast;
  /**
   * Stays null until openEthernetPort gets a reply. While it is null, receiveBytesEthernet accepts
   * datagrams from any sender; once it is set, datagrams from other addresses are skipped.
   */
  InetAddress ipAddressTerminal;
  
  /**
   * Only stores the configuration; no port or socket is opened until openPort is called.
   */
  TPePTerminal(final ISerialPort serialPort,
               final IEventJournal log,
               final int cfgMedium,
               final String cfgTID,
               final String cfgRs232ConnectString,
               final int cfgTimeoutSec,
               final String cfgIP,
               final String cfgBroadcast) {
    
    this.serialPort = serialPort;
    this.log        = log;
    this.cfgMedium  = cfgMedium;
    this.cfgTID = cfgTID;
    this.cfgRs232ConnectString = cfgRs232ConnectString;
    this.cfgTimeoutSec = cfgTimeoutSec;
    this.cfgIP = cfgIP;
    this.cfgBroadcast = cfgBroadcast;
  }
  
  //****************************************************************************************
  //   //    //    //    //    //    //    //    //    //    //    //    //    //    //    //   
  //         O T W A R C I E   P O R T U
 
  /**
   * Otwarcie portu
   * @throws ECardPaymentException
   */
  void openPort() throws ECardPaymentException {
    switch(cfgMedium) {
    case CFG_MEDIUM_RS232:
      this.openRS232Port();
      break;
    case CFG_MEDIUM_ETHERNET:
      this.openEthernetPort();
      break;
    default:
      throw new ECardPaymentException("");
    }
  }
  
  /**
   * Zamknięcie portu
   */
  void closePort() {
    switch(cfgMedium) {
    case CFG_MEDIUM_RS232:
      this.closeRS232Port();
      break;
    case CFG_MEDIUM_ETHERNET:
      this.closeEthernetPort();
      break;
    default:
      log.logEvent(Level.WARNING, "");
    }
  }

  //****************************************************************************************
  //   //    //    //    //    //    //    //    //    //    //    //    //    //    //    //   
  //           P O D S T A W O W A    K O M U N I K A C J A 

  /**
   * Uniwersalna metoda do obsługi działań związanych
   * z wysłaniem danych do terminala
   * @param source
   *          - dane do wysłania
   * @throws ECardPaymentException
   */
  void sendAndCheck(final byte[] source) throws ECardPaymentException {
    switch(cfgMedium) {
    case CFG_MEDIUM_RS232:
      this.sendAndCheckRS232(source);
      break;
    case CFG_MEDIUM_ETHERNET:
      this.sendAndCheckEthernet(source);
      break;
    default:
      throw new ECardPaymentException("");
    }
  }

  /**
   * Wysłanie danych do terminala i potwierdzenie ich poprawności.
   * Wykonuje maksymalnie 3 próby. Jeśli żadna się nie powiedzie,
   * zgłaszany jest wyjątek.
   * @param source
   *          - dane do wysłania
   * @throws ECardPaymentException
   */
  final private void sendAndCheckRS232(final byte[] source) throws ECardPaymentException {
    try {
      byte[] response;
      byte b;
      // The short 3000 timeout applies only while waiting for the acknowledgement byte. The
      // finally block puts cfgTimeoutSec back even when an exception leaves the loop, so later
      // reads keep the long wait.
      this.portSetTimeout(TIMEOUT_SHORT);
      // Up to three writes, and only a KO byte causes a resend. ACK returns, any other byte throws
      // at once, and a timeout throws at once without retrying. After three KO answers, EOT is
      // sent and an exception follows.
      for(int i=0; i<3; ++i) {
        this.portWrite(source);
        try {
          response = new byte[1];
          // portGetRS232 raises TimeoutException when the serial port reports zero bytes received,
          // which is how a missing answer is told apart from data.
          b = portGetRS232();
          response[0] = b;
          log.logEvent(Level.INFO,
                       "<- " + TTools.bytes2LogString(response));
          switch (b) {
          case CW_ACK:
            return;
          case CW_KO:
            continue;
          default:
            throw new ECardPaymentException("Błąd danych otrzymanych z terminala. Sprawdź transakcje na terminalu przed ponowną próbą.");
          }
        }
        catch(final TimeoutException  e) {
          log.logEvent(Level.INFO, "<- (timeout)");
          throw new ECardPaymentException("Brak potwiedzenia z terminala. Sprawdź transakcje na terminalu przed ponowną próbą.");
        }
      }
      // EOT signals to the terminal that the exchange is abandoned before the caller is told of
      // the failure.
      this.portWrite(new byte[] {CW_EOT});
      throw new ECardPaymentException("");
    }
    finally {
      this.portSetTimeout(cfgTimeoutSec);
    } 
  }

  /**
   * Wysłanie danych do terminala i potwierdzenie ich poprawności.
   * Wykonuje maksymalnie 3 próby. Jeśli żadna się nie powiedzie,
   * zgłaszany jest wyjątek.
   * @param source
   *          - dane do wysłania
   * @throws ECardPaymentException
   */
  final private void sendAndCheckEthernet(final byte[] source) throws ECardPaymentException {
    try {
      byte[] response;
      byte b;
      this.portSetTimeout(TIMEOUT_SHORT);
      for(int i=0; i<3; ++i) {
        this.portWrite(source);
        try {
          // Only the first byte is examined. receiveBytesEthernet stops at ACK, KO or EOT, so a
          // lone control byte comes back as a one-byte array. An empty datagram yields an empty
          // array, whose indexing throws and ends up in the generic catch below.
          b = receiveBytesEthernet()[0];
          response = new byte[1];
          response[0] = b;
          log.logEvent(Level.INFO,
                       "<- " + TTools.bytes2LogString(response));
          switch (b) {
          case CW_ACK:
            return;
          case CW_KO:
            continue;
          default:
            throw new Exception("Błąd danych otrzymanych z terminala. Sprawdź transakcje na terminalu przed ponowną próbą.");
          }
        }
        catch(final ECardPaymentException  e) {
          // receiveBytesEthernet turns any IOException, a socket timeout among them, into
          // ECardPaymentException, so this branch logs every receive failure as a timeout.
          log.logEvent(Level.INFO, "<- (timeout)");
          throw new ECardPaymentException("Brak potwiedzenia z terminala. Sprawdź transakcje na terminalu przed ponowną próbą.");
        }
        catch(final Exception  e) {
          // Reached by other failures, including the exception thrown for an unexpected byte in
          // the switch above; its message is kept in the rethrown exception.
          log.logEvent(Level.INFO, "<- (error)");
          throw new ECardPaymentException(e.getLocalizedMessage());
        }
      }
      this.portWrite(new byte[] {CW_EOT});
      throw new ECardPaymentException("");
    }
    finally {
      this.portSetTimeout(cfgTimeoutSec);
    } 
  }

  //****************************************************************************************
  //   //    //    //    //    //    //    //    //    //    //    //    //    //    //    //   
  //     P R Z Y J M O W A N I E    I   P O T W I E R D Z A N I E       O D P O W I E D Z I 

  /**
   * Zwraca odczytaną wiadomość i potwierdza jej odbiór
   */
  byte[] readAndConfirm() throws ECardPaymentException {
     // An unknown medium yields null rather than an exception, so callers get no frame without any
     // error being raised.
     switch(cfgMedium) {
     case CFG_MEDIUM_RS232:
       return this.readAndConfirmRS232();
     case CFG_MEDIUM_ETHERNET:
       return this.readAndConfirmEthernet();
     default:
       return null;
     }
  }
  
  /**
   * Zwraca odczytaną wiadomość i potwierdza jej odbiór;
   * przekroczenie czasu oczekiwania nie jest ponawiane
   */
  byte[] readAndConfirmWithoutTimeOutException() throws ECardPaymentException {
     switch(cfgMedium) {
     case CFG_MEDIUM_RS232:
       return this.readAndConfirmWithoutTimeOutExceptionRS232();
     case CFG_MEDIUM_ETHERNET:
       return this.readAndConfirmWithoutTimeOutExceptionEthernet();
     default:
       return null;
     }
  }  

  /**
   * A frame is STX, body, ETX, LRC, and the LRC is the XOR of every byte from index 1 up to the
   * ETX. Receive failures, timeouts included since Exception is caught, are answered with KO and
   * retried; the third failure is rethrown. EOT as the first byte aborts at once. A bad LRC is
   * answered with KO and read again without counting, so the loop repeats for as long as the
   * checksums keep failing.
   */
  final private byte[] readAndConfirmRS232() throws ECardPaymentException {
    byte[] r;
    for (int cntFail=0; true; ) {
      r = new byte[0];
      try {
        r = receiveBytesRS232();
      }
      catch(final Exception e) {
        // za trzecim razem juz zglaszamy powyzszy wyjatek
        this.portWrite(new byte[] {CW_KO});
        // cntFail counts only receive exceptions, e.g. failures 1 and 2 continue and failure 3
        // throws.
        if (++cntFail < 3)
          continue;
        throw new ECardPaymentException(e.getMessage(),
                                        e);
      }
      // terminal przerwal dalsze komunikaty
      if (r.length >= 1 &&
          r[0] == CW_EOT) 
        throw new ECardPaymentException("");
      // Example: for 02 41 42 03 L, 0x41^0x42 = 0x03 and 0x03^0x03 = 0x00, so L must be 0x00 for
      // the frame to be acknowledged.
      if (calculateLRC(TTools.subTable(r,
                                       1,  // 0 - (STX) jest pomijany
                                       r.length - 2))  // ostatni bajt (LRC) jest pomijany
          ==
          r[ r.length-1 ]) {
        this.portWrite(new byte[] {CW_ACK});
        return r;
      }
      else {
        // KO asks the terminal to resend the frame; this path does not increase cntFail.
        this.portWrite(new byte[] {CW_KO});
        continue;
      }
    }
  }
  
  /**
   * Differs from readAndConfirmRS232 in one respect: a TimeoutException is neither answered with
   * KO nor retried but is wrapped and thrown straight away. Only ECardPaymentException failures
   * get up to three attempts.
   */
  byte[] readAndConfirmWithoutTimeOutExceptionRS232() throws ECardPaymentException {
    byte[] r;
    for (int cntFail=0; true; ) {
      r = new byte[0];
      try {
        r = receiveBytesRS232();
      }
      catch(final ECardPaymentException e) {
        // za trzecim razem juz zglaszamy powyzszy wyjatek
        this.portWrite(new byte[] {CW_KO});
        if (++cntFail < 3)
          continue;
        throw new ECardPaymentException(e.getMessage(),
                                        e);
      }
      catch(final TimeoutException e) {
        throw new ECardPaymentException(e.getMessage(), e);
      }
      // terminal przerwal dalsze komunikaty
      if (r.length >= 1 &&
          r[0] == CW_EOT) 
        throw new ECardPaymentException("");
      byte lrc = r[ r.length-1 ];
      if (calculateLRC(TTools.subTable(r,
                                       1,  // 0 - (STX) jest pomijany
                                       r.length - 2))  // ostatni bajt (LRC) jest pomijany
          ==
          lrc) {
        this.portWrite(new byte[] {CW_ACK});
        return r;
      }
      else {
        this.portWrite(new byte[] {CW_KO});
        continue;
      }
    }
  }  
  
  /**
   * Any exception from receiveBytesEthernet, socket timeouts included, is answered with KO and
   * retried up to three times. The LRC check and the EOT abort are the same as in the serial
   * variant.
   */
  final private byte[] readAndConfirmEthernet() throws ECardPaymentException {
    byte[] r;
    for(int cntFail = 0; true; ) {
      r = new byte[0];
      try {
        r = receiveBytesEthernet();
      }
      catch(final Exception e) {
        // za trzecim razem juz zglaszamy powyzszy wyjatek
        this.portWrite(new byte[] {CW_KO});
        if (++cntFail < 3)
          continue;
        throw new ECardPaymentException(e.getMessage(),
                                        e);
      }
      // terminal przerwal dalsze komunikaty
      if (r.length >= 1 &&
          r[0] == CW_EOT) 
        throw new ECardPaymentException("");
      // Takes the same last byte as r[r.length-1], sliced out through subTable.
      byte lrc = TTools.subTable(r,r.length-1,1)[0];
      if (calculateLRC(TTools.subTable(r,
                                       1,  // 0 - (STX) jest pomijany
                                       r.length - 2))  // ostatni bajt (LRC) jest pomijany
          ==
          lrc) {
        this.portWrite(new byte[] {CW_ACK});
        return r;
      }
      else {
        this.portWrite(new byte[] {CW_KO});
        continue;
      }
    }
  }
  
  /**
   * Never retries a receive failure and wraps it at once. A checksum mismatch still gets a KO and
   * another read, with no limit on the number of reads.
   */
  final private byte[] readAndConfirmWithoutTimeOutExceptionEthernet() throws ECardPaymentException {
    byte[] r;
    while (true) {
      r = new byte[0];
      try {
        r = receiveBytesEthernet();
      }
      catch(final Exception e) {
        throw new ECardPaymentException(e.getMessage(),
                                        e);
      }
      // terminal przerwal dalsze komunikaty
      if (r.length >= 1 &&
          r[0] == CW_EOT) 
        throw new ECardPaymentException("");
      byte lrc = TTools.subTable(r,r.length-1,1)[0];
      if (calculateLRC(TTools.subTable(r,
                                       1,  // 0 - (STX) jest pomijany
                                       r.length - 2))  // ostatni bajt (LRC) jest pomijany
          ==
          lrc) {
        this.portWrite(new byte[] {CW_ACK});
        return r;
      }
      else {
        this.portWrite(new byte[] {CW_KO});
        continue;
      }
    }
  }
  
  /**
   * Oblicza sumę kontrolną
   * @param source
   * @return - suma
   */
  private byte calculateLRC(final byte[] source) {
    // Plain XOR over the array; an empty array gives 0.
    byte LRC = 0x0;
    for(int i=0; i<source.length; ++i) {
      LRC = (byte) (LRC ^ source[i]);
    }
    return LRC;
  }
  
  /**
   * Zwraca tablicę odebranych bajtów
   * rozpoczynając od znaku STX
   * --------------------------------------------------------------
   * UWAGA: Metoda nie wysyła żadnego potwierdzenia tego co odebrała
   * --------------------------------------------------------------
   */
  final private byte[] receiveBytesRS232() throws ECardPaymentException,
                                                  TimeoutException {
    // Reads byte by byte until EOT, or until ETX plus one more byte, the LRC. Each STX clears the
    // buffer, so bytes before the latest STX are dropped, e.g. 41 02 30 03 33 gives 02 30 03 33.
    // Timeouts from portGetRS232 propagate to the caller.
    final List<Byte> bytes = new ArrayList<>();
    Byte receivedByte;
    while (true) {
      // dodaj odczytaną wartość
      receivedByte = portGetRS232();
      if (receivedByte == CW_STX) 
        bytes.clear();
      bytes.add(receivedByte);
      switch(receivedByte) {
      case CW_EOT:
        // This break leaves only the switch; the break after it ends the loop.
        break;
      case CW_ETX:
        receivedByte = portGetRS232();
        bytes.add(receivedByte);
        break;
      default:
        // Any byte other than EOT or ETX keeps the read going.
        continue;
      }
      break;
    }
    
    byte[] r = new byte[ bytes.size() ];
    for(int i=0; i<r.length; ++i)
      r[i] = bytes.get(i);
    
    this.log.logEvent(Level.INFO,
                      "<- "+TTools.bytes2LogString(r));
    return r;
  }

  /**
   * Uses exactly one datagram of at most 1024 bytes, and DatagramPacket truncates anything longer.
   * Bytes are copied up to ETX plus the byte after it, or up to ACK, KO or EOT, whichever comes
   * first, and the rest is ignored. Unlike the serial reader, STX does not reset the buffer and a
   * frame is not joined across datagrams.
   */
  final private byte[] receiveBytesEthernet() throws ECardPaymentException {

    final List<Byte> bytes = new ArrayList<>();
    try{
       byte[] buf = new byte[1024];
       DatagramPacket pkt = new DatagramPacket(buf, buf.length);
       // Loops until a datagram comes from the terminal address learned at open. Each receive is
       // still bound by the socket timeout.
       do {
         // receive shrinks the packet length to the last datagram's size, so it is reset here;
         // otherwise a short datagram would cap the next one.
         pkt.setLength(buf.length);
         comm_Socket.receive(pkt);
       } while (ipAddressTerminal != null && !ipAddressTerminal.equals(pkt.getAddress()));
       byte[] wynik = pkt.getData();
       int len = pkt.getLength();

       for(int i=0;i<len;i++){
           bytes.add(wynik[i]);
           if(wynik[i] == CW_ETX){
               // An ETX in the last position has no LRC byte after it in this datagram, so none is
               // appended.
               if (i + 1 < len)
                 bytes.add(wynik[i+1]);
               break;
           }
           if(wynik[i] == CW_ACK || wynik[i] == CW_KO || wynik[i] == CW_EOT){
               break;
           }
       }    
         byte[] r = new byte[ bytes.size() ];
         for(int i=0; i<r.length; ++i)
           r[i] = bytes.get(i);

         this.log.logEvent(Level.INFO,
                           "<- "+TTools.bytes2LogString(r));
         return r;
       
    } catch(IOException e){
        // SocketTimeoutException is an IOException, so an expired setSoTimeout also ends here.
        throw new ECardPaymentException("Terminal nie odpowiada.",
                                            e);        
    }    
  }
   
  /**
   * Opens only when the port is inactive, so a call while it is already open leaves the port and
   * its timeout as they are. The 500 timeout set here is later replaced by sendAndCheck and
   * resetTimeout.
   */
  final private void openRS232Port() throws ECardPaymentException {
    try {
      if (! this.serialPort.isActive()) {
        this.serialPort.open(this.cfgRs232ConnectString);
        serialPort.setTimeout(500);
      }
    } 
    catch(final ESerialPortException e) {
      throw new ECardPaymentException("Błąd otwarcia portu szeregowego",
                                      e);
    }
  }

  final private void closeRS232Port() {
    if (this.serialPort.isActive())
      this.serialPort.close();
  }
  
  /**
   * Broadcasts a registration frame, waits for the first reply, records the sender as the terminal
   * and then binds comm_Socket. Every failure, including the busy-terminal case, is rewrapped by
   * the catch at the end, so callers see the generic message with the cause attached.
   */
  final private void openEthernetPort() throws ECardPaymentException {
    try {
      broadcast_Socket = new DatagramSocket();
      broadcast_Socket.setBroadcast(true);
      // Waits 5000 ms for the registration reply; the resulting SocketTimeoutException is wrapped
      // below.
      broadcast_Socket.setSoTimeout(5000);

      String ip = cfgIP.length() > 0 ? cfgIP : TTools.getIPAddress(true);
      // The address must be dotted IPv4 with four numeric parts; otherwise the indexing or
      // parseInt below throws.
      final String[] ipParts = ip.split("\\.");

      String broadcast = cfgBroadcast.length() > 0 ? cfgBroadcast : ipParts[0] + "." +
                                                                    ipParts[1] + "." +
                                                                    ipParts[2] + "." + 
                                                                    "255";

      // Frame layout: '?' marker, four IP octets, reciver_port high and low byte, byte 0x80, then
      // eight TID characters. closeEthernetPort builds the same layout with '.' and 0x00.
      byte[] dane_uz = new byte[16];
      dane_uz[0] = '?';
      // Casting to byte keeps the low eight bits, e.g. 192 becomes -64 with the same bit pattern
      // 0xC0.
      dane_uz[1] = (byte) Integer.parseInt(ipParts[0]);
      dane_uz[2] = (byte) Integer.parseInt(ipParts[1]);
      dane_uz[3] = (byte) Integer.parseInt(ipParts[2]);
      dane_uz[4] = (byte) Integer.parseInt(ipParts[3]);
      dane_uz[5] = (byte) (reciver_port >> 8);
      dane_uz[6] = (byte) reciver_port;
      dane_uz[7] = (byte) 0x80;
      dane_uz[8] = (byte) cfgTID.charAt(0);
      dane_uz[9] = (byte) cfgTID.charAt(1);
      dane_uz[10] = (byte) cfgTID.charAt(2);
      dane_uz[11] = (byte) cfgTID.charAt(3);
      dane_uz[12] = (byte) cfgTID.charAt(4);
      dane_uz[13] = (byte) cfgTID.charAt(5);
      dane_uz[14] = (byte) cfgTID.charAt(6);
      dane_uz[15] = (byte) cfgTID.charAt(7);
      log.logEvent(Level.INFO,
                   "-> COMM_PARAMS: IP["+ip+"], BROADCAST["+broadcast+"], PORTS["
                                        +"comm:"+comm_port
                                        +",broadcast:"+broadcast_port
                                        +",reciver:"+reciver_port+""
                                        + cfgTID);
      
      ipAddressBroadcast = InetAddress.getByName(broadcast);
      DatagramPacket wysylka_uz = new DatagramPacket(dane_uz, dane_uz.length, ipAddressBroadcast, broadcast_port);
      broadcast_Socket.send(wysylka_uz);

      byte[] buf_uz = new byte[16];
      DatagramPacket wynik1_uz = new DatagramPacket(buf_uz, buf_uz.length);
      // Takes the first datagram that reaches the broadcast socket within 5000 ms and does not
      // check its sender.
      broadcast_Socket.receive(wynik1_uz);
     
      // Only ':' as the first byte counts as acceptance; any other reply is reported as the
      // terminal being busy with another system.
      if(!TTools.bytes2String(TTools.subTable(wynik1_uz.getData(), 0, 1)).equals(":")){
        throw new ECardPaymentException("Terminal jest zajęty przez inny system kasowy");
      }

      // The reply's source address becomes the destination for portWrite and the filter in
      // receiveBytesEthernet.
      ipAddressTerminal = wynik1_uz.getAddress();
      log.logEvent(Level.INFO,
                   "-> COMM_PARAMS: IP_TERMINAL["+ipAddressTerminal.getHostAddress()+"]");
      
      // Binds the fixed reciver_port. If that port is already bound, the constructor throws and
      // the exception is wrapped below.
      comm_Socket = new DatagramSocket(this.reciver_port);
      
      comm_Socket.setSoTimeout(this.cfgTimeoutSec);
    } 
    catch(final Exception e) {
      throw new ECardPaymentException("Błąd otwarcia połączenia ethernetowego",
                                      e);
    }
  }
    

  /**
   * Sends the closing frame, waits up to 5000 ms for any reply and ignores its content, then
   * disconnects and closes both sockets. Any exception, a reply timeout included, ends the method
   * silently and skips the remaining steps.
   */
  private void closeEthernetPort() {
    try {
       String ip = cfgIP.length() > 0 ? cfgIP : TTools.getIPAddress(true);
       final String[] ipParts = ip.split("\\.");
       
       String broadcast = cfgBroadcast.length() > 0 ? cfgBroadcast : ipParts[0] + "." +
                                                                    ipParts[1] + "." +
                                                                    ipParts[2] + "." + 
                                                                    "255";

      
      byte[] dane_uz = new byte[16];
      dane_uz[0] = '.';
      dane_uz[1] = (byte) Integer.parseInt(ipParts[0]);
      dane_uz[2] = (byte) Integer.parseInt(ipParts[1]);
      dane_uz[3] = (byte) Integer.parseInt(ipParts[2]);
      dane_uz[4] = (byte) Integer.parseInt(ipParts[3]);
      dane_uz[5] = (byte) (reciver_port >> 8);
      dane_uz[6] = (byte) reciver_port;
      dane_uz[7] = (byte) 0x00;
      dane_uz[8] = (byte) cfgTID.charAt(0);
      dane_uz[9] = (byte) cfgTID.charAt(1);
      dane_uz[10] = (byte) cfgTID.charAt(2);
      dane_uz[11] = (byte) cfgTID.charAt(3);
      dane_uz[12] = (byte) cfgTID.charAt(4);
      dane_uz[13] = (byte) cfgTID.charAt(5);
      dane_uz[14] = (byte) cfgTID.charAt(6);
      dane_uz[15] = (byte) cfgTID.charAt(7);
      
      ipAddressBroadcast = InetAddress.getByName(broadcast);
      DatagramPacket wysylka_uz = new DatagramPacket(dane_uz, dane_uz.length, ipAddressBroadcast, broadcast_port);
      broadcast_Socket.send(wysylka_uz);

      byte[] buf_uz = new byte[16];
      DatagramPacket wynik1_uz = new DatagramPacket(buf_uz, buf_uz.length);
      broadcast_Socket.receive(wynik1_uz);
      
      broadcast_Socket.disconnect();
      comm_Socket.disconnect();
      
      broadcast_Socket.close();
      comm_Socket.close();

    } catch(final Exception e) {
    }
  }


  /**
   * Odczyt jednego znaku z portu szeregowego
   * @return - receivedByte
   * @throws ECardPaymentException
   * @throws TimeoutException
   */

  final private byte portGetRS232() throws ECardPaymentException, TimeoutException {
    // The byte from serialPort.get counts only if bytesReceived is non-zero; zero means nothing
    // arrived within the port timeout.
    final byte receivedByte;
    try {
      if (! serialPort.isActive()) {
        throw new ECardPaymentException("Próba odczytu znaku z nieotwartego portu.");
      }
      receivedByte = serialPort.get();
      if (serialPort.bytesReceived() == 0) {
        throw new TimeoutException("Terminal nie odpowiada.");
      }
    }
    catch(final ESerialPortException  e) {
      throw new ECardPaymentException("",e);
    }
    return receivedByte;
  }

  /**
   * Wysłanie danych do terminala
   * @param source
   * @throws ECardPaymentException
   */
  private void portWrite(final byte[] source) throws ECardPaymentException {
    // The outgoing bytes are logged before the medium is checked, so a write that then fails still
    // appears in the log.
    log.logEvent(Level.INFO,
                 "-> "+TTools.bytes2LogString(source));
    if (cfgMedium == CFG_MEDIUM_RS232) { 
      if ( !serialPort.isActive()) {
        throw new ECardPaymentException("Próba wysłania znaków na nieotwarty port.");
      }
      try {
        this.serialPort.write(source, false);
      }
      catch(final ESerialPortException e) {
        throw new ECardPaymentException("Błąd wysyłania danych do terminala.",
                                        e);
      }
    }
    else if (cfgMedium == CFG_MEDIUM_ETHERNET){        
      try {
        // Every datagram goes from comm_Socket to the terminal address learned at open, on
        // comm_port. Both exist only after openEthernetPort has succeeded.
        DatagramPacket wysylka_uz = new DatagramPacket(source, source.length, ipAddressTerminal, comm_port);
        comm_Socket.send(wysylka_uz);
      }
      catch(IOException e) {
        throw new ECardPaymentException("Błąd wysyłania danych do terminala.",
                                            e);        
      }
    }
    else
      throw new ECardPaymentException("");
  }


  /**
   * Ustawienie timeout-ów portów
   * @param timeout
   */
  void portSetTimeout(int timeout) {
    // An unknown medium changes nothing, and a SocketException on the Ethernet side is ignored,
    // leaving the previous timeout in place.
    switch(cfgMedium) {
    case CFG_MEDIUM_RS232:
      this.serialPort.setTimeout(timeout);
      break;
    case CFG_MEDIUM_ETHERNET:
      try {
        comm_Socket.setSoTimeout(timeout);
      }
      catch (SocketException e) {
      }
      break;
    }
  }
  
  //****************************************************************************************
  //   //    //    //    //    //    //    //    //    //    //    //    //    //    //    //   
  //         S T A N D A R D Y    U P 1 

  public void resetTimeout() {
    // Puts back the long transaction timeout, the same value sendAndCheck restores in its finally
    // block.
    this.portSetTimeout(this.cfgTimeoutSec);
  }
  
  /**
   * Framing bytes: STX starts a frame, ETX ends the body and is followed by the LRC, EOT aborts,
   * and ACK and KO are the one-byte answers to a frame.
   */
  final private static byte CW_STX = 0x02;
  final private static byte CW_ETX = 0x03;
  final private static byte CW_EOT = 0x04;
  final private static byte CW_ACK = 0x06;
  final private static byte CW_KO  = 0x15;
  
  /**
   * createPacket maps every constant to its two-digit code except op_70CashierDialog, which only
   * TPePPacket produces when parsing.
   */
  enum Operation {
    op_01StartApplication,
    op_52Progress,
    op_53BatchInfo,
    op_54AdditionalData,
    op_55RaportHeadline,
    op_56RaportData,
    op_51EndTransaction,
    op_70CashierDialog,
    op_71CashierDialogResult
  }
  
  enum UPHeader {
    UP0_toTerminal,
    UP1_toPC
  } 
  
  /**
   * Codes run 01, 02, then 04 to 10; no constant maps to 03, so TPePPacket rejects that code.
   */
  enum TaskType {
    tt_01CardPayment,   // platnosc karta
    tt_02Fleet,         // funkcja Fleetcard
    tt_04EVoucher,      // elektroniczne vouchery
    tt_05TransKasa,     // Transkasa
    tt_06Server,
    tt_07Loyalty,       
    tt_08Bill,
    tt_09Coupon,        
    tt_10GiftCard   // Gift Card
  }
  
  /**
   * Konstruuje pakiet protokołu wysyłany do terminala,
   * zakończony sumą kontrolną LRC.
   *
   * @param header
   * @param task
   * @param op
   * @param cmdValue 
   * @param tags 
   * @return
   */
  byte[] createPacket(final UPHeader header,
                      final TaskType task,
                      final Operation op,
                      final String cmdValue, 
                      final TTag ... tags) {
                    
    final String uph = header == UPHeader.UP0_toTerminal ? "" : "";

    final String msgType;
    // The default case cannot be reached with the listed constants. With assertions disabled it
    // would leave msgType empty instead of failing.
    switch (task) {
    case tt_01CardPayment:
      msgType = "01";
      break;
    case tt_02Fleet:
      msgType = "02";
      break;
    case tt_04EVoucher:
      msgType = "04";
      break;
    case tt_05TransKasa:    // Transkasa
      msgType = "05";
      break;
    case tt_06Server:
      msgType = "06";
      break;
    case tt_07Loyalty:
      msgType = "07";
      break;
    case tt_08Bill:
      msgType = "08";
      break;
    case tt_09Coupon:
      msgType = "09";
      break;
    case tt_10GiftCard:
      msgType = "10";
      break;
    default:
      assert false : "Nieznana wartość enuma TaskType";
      msgType = "";
    }
    
    final String ltCmd;
    switch (op) {
    case op_01StartApplication:
      ltCmd = "01";
      break;
    case op_51EndTransaction:
      ltCmd = "51";
      break;
    case op_52Progress:
      ltCmd = "52";
      break;
    case op_53BatchInfo:
      ltCmd = "53";
      break;
    case op_54AdditionalData:
      ltCmd = "54";
      break;
    case op_55RaportHeadline:
      ltCmd = "55";
      break;
    case op_56RaportData:
      ltCmd = "56";
      break;
    case op_71CashierDialogResult:
      ltCmd = "71";
      break;
    default:
      assert false : "Nieznana wartość enuma Operation";
      ltCmd = "";
    }

    // Each tag is appended as hexadecimal text, so tags travel as ASCII hex digits that TPePPacket
    // decodes back.
    StringBuilder strTags = new StringBuilder();
    for(final TTag tag : tags) {
       strTags.append(TTools.bytes2HexString(tag.getBytes()));
      }
    final byte[] msg = TTools.strLSBBytes(String.format("",
                                                        uph,msgType,ltCmd,cmdValue,strTags.toString() )) ;
    // The last byte is overwritten with the XOR of bytes 1 through length-2, the same span the
    // readAndConfirm methods check, so byte 0 stays out of the sum and the last position holds the
    // LRC.
    msg[msg.length-1] = this.calculateLRC(TTools.subTable(msg,
                                                          1, 
                                                         msg.length-2));
    return msg;
  }
  
  
  /**
   * Layout: byte 0 skipped, bytes 1 to 3 header, 4 and 5 task code, 6 and 7 operation code, byte 8
   * the 0x1c separator, data up to the next 0x1c, then hex tag text. The last two bytes are left
   * out of the tag text. Fewer than 12 bytes is rejected.
   */
  public class TPePPacket {
    final UPHeader _01upHeader;
    final TaskType _02taskType;
    final Operation _03operation;
    final String   _04data;
    final TTag[]   _05tags;
    
    TPePPacket(final byte[] pepPaket) throws ECardPaymentException {
      if (pepPaket.length < 12)
        throw new ECardPaymentException("Nieprawidłowa długość odebranego pakietu");
      // Bytes 1 to 3 are compared as text; anything matching neither header value throws with the
      // text shown.
      String s = TTools.bytes2String(TTools.subTable(pepPaket, 1, 3));
      if (s.equals("")) 
        this._01upHeader = UPHeader.UP0_toTerminal;
      else if (s.equals(""))
        this._01upHeader = UPHeader.UP1_toPC;
      else
        throw new ECardPaymentException("Nieprawidłowy nagłówek (UP0/UP1): "+s);
      
      s = TTools.bytes2String(TTools.subTable(pepPaket, 4, 2));
      if (s.equals("01")) 
        this._02taskType = TaskType.tt_01CardPayment;
      else if (s.equals("02")) 
        this._02taskType = TaskType.tt_02Fleet;
      else if (s.equals("04")) 
        this._02taskType = TaskType.tt_04EVoucher;
      else if (s.equals("05")) 
        this._02taskType = TaskType.tt_05TransKasa;
      else if (s.equals("06")) 
        this._02taskType = TaskType.tt_06Server;
      else if (s.equals("07")) 
        this._02taskType = TaskType.tt_07Loyalty;
      else if (s.equals("08")) 
        this._02taskType = TaskType.tt_08Bill;
      else if (s.equals("09")) 
        this._02taskType = TaskType.tt_09Coupon;
      else if (s.equals("10")) 
        this._02taskType = TaskType.tt_10GiftCard;
      else
        throw new ECardPaymentException("Nieprawidłowy identyfikator zadania w pakiecie: "+s);
            
      s = TTools.bytes2String(TTools.subTable(pepPaket, 6, 2));
      if (s.equals("01")) 
        this._03operation = Operation.op_01StartApplication;
      else if (s.equals("51")) 
        this._03operation = Operation.op_51EndTransaction;
      else if (s.equals("52")) 
        this._03operation = Operation.op_52Progress;
      else if (s.equals("53")) 
        this._03operation = Operation.op_53BatchInfo;
      else if (s.equals("54")) 
        this._03operation = Operation.op_54AdditionalData;
      else if (s.equals("55")) 
        this._03operation = Operation.op_55RaportHeadline;
      else if (s.equals("56")) 
        this._03operation = Operation.op_56RaportData;
      else if (s.equals("70")) 
        this._03operation = Operation.op_70CashierDialog;
      else if (s.equals("71")) 
        this._03operation = Operation.op_71CashierDialogResult;
      else
        throw new ECardPaymentException("Nieprawidłowy typ operacji w pakiecie: "+s);
      
      // A 0x1c separator is required right after the operation code.
      if (pepPaket[8] != 0x1c)
        throw new ECardPaymentException("");
      
      StringBuilder data = new StringBuilder();
      for (int i= 9;
           i < pepPaket.length && pepPaket[i] != 0x1c;
           ++i)
        data.append((char)pepPaket[i]);
      _04data = data.toString();
         
      List<TTag> tags = new ArrayList<>();
      // Tags start after byte 9, the data and one separator. Example: 5 data bytes occupy 9 to 13,
      // the separator is at 14 and tags start at 15, with l = length - 17. If the data runs to the
      // end, l is not positive and no tags are read.
      int i = 10 + data.length();
      int l = pepPaket.length - i - 2;
      if (l>0) {
        // The hex text is decoded back to raw bytes. j then advances by each parsed tag's encoded
        // length, so tags are read one after another.
        byte[] b = TTools.hexString2Bytes(TTools.strLSBBytes(TTools.subTable(pepPaket, i, l)));
        for (int j=0; j < b.length; ) {
           TTag tag = TTag.createReceived(b, j);
           tags.add(tag);
           j += tag.getBytes().length;
        }
      }
      _05tags = tags.toArray(new TTag[tags.size()]);
    }
  }
}
