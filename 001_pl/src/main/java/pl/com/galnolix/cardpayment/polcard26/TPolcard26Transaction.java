/*
 * Carries out a card sale on a Polcard terminal over the service's serial port and writes the
 * outcome into the payment editor. executePayment rejects refunds, then doTransaction opens the
 * port and frames the amount with createPacket. It resends the packet until getACK sees an ACK,
 * then waits in getResponse for the terminal's result code. Outgoing packets are '|'-separated
 * fields between STX and ETX, plus an XOR check byte; receivePacket unframes incoming ones. All
 * byte I/O goes through portGet and portWrite, which switch on the service's medium and work only
 * for RS-232.
 */
package pl.com.galnolix.cardpayment.polcard26;

import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Przeprowadzenie transakcji płatności kartą na terminalu Polcard
 * wer. 2.6
 */
class TPolcard26Transaction implements ICardPaymentTransaction {
  /**
   * Compared with service.cfgMedium; TPolcard26Service fixes that field at 0, so the RS-232 branch
   * is taken.
   */
  private static final int CFG_MEDIUM_RS232 = 0;
  private static final int CFG_MEDIUM_TCPIP = 1;
  
  private final ICardPaymentVisualEditorListener visualEditor;
  private final TPolcard26Service service;

  /**
   * Inicjalizacja obiektu transakcji
   * @param visualEditor - referencja do {@link ICardPaymentVisualEditorListener}
   * @param service - referencja do {@link TPolcard26Service}
   */
  TPolcard26Transaction(
      ICardPaymentVisualEditorListener visualEditor,
      TPolcard26Service service){
    this.visualEditor = visualEditor;
    this.service = service;
  }

  /**
   * Przeprowadza płatność na kwotę z edytora. W zależności od wyniku
   * generuje właściwe komunikaty oraz ustawia wynik transakcji w parametrze
   * editor
   * @param editor edytor z zawartością informacji o płatności
   */
  @Override
  public void executePayment(ICardPaymentEditor editor) {
    // The editor stays locked until closeEditor on success or unlockEditor on failure. Any
    // ECardPaymentException, including the refund rejection, becomes the declined message.
    visualEditor.lockEditor();
    visualEditor.setMessage("Komunikacja z terminalem...");
    try{
      service.eventLog.logEvent(Level.FINE, String.format("-> Rozpoczęcie transakcji na kwotę %sz" +
          "ł", editor.getAmount().toStringFormatted("0.00")));
      visualEditor.getMSRTrack2("");
      if(editor.getDirection()==ICardPaymentEditor.CP_Direction.CPD_Refund){
        throw new ECardPaymentException("Zwrot na kartę nie jest osługiwany przez terminal Polcard!");
      }else{
        doTransaction(editor.getAmount());
      }
      service.eventLog.logEvent(Level.FINE, String.format("<- Zakończono transakcję"));
      editor.setAcceptance(true);
      editor.setSessionFinished(true);
      editor.setDeclinedMessage("");
      editor.setAccountNumber("");
      visualEditor.setMessage("Transakcja zaakceptowana.");
      TTools.sleep(1500);
      visualEditor.closeEditor();
    }catch(ECardPaymentException e){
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
   * Returns normally only when the terminal's result code is 0. Every other outcome throws, and
   * the finally block closes the port either way.
   */
  private void doTransaction(INumber number)
      throws ECardPaymentException {
    try{
      openPort();
      // Replaces the 500 ms timeout set when the port is first opened, so each byte read may wait
      // up to 16 s.
      portSetTimeout(16000);
      // Amount in hundredths padded to twelve digits, e.g. 12.34 becomes 1234 and then
      // "000000001234".
      String s = number.multiply(TNumbersFactory.HUNDRED).toStringFormatted("000000000000");
      byte[] tab = createPacket("1864200", "00", s);  //"00" oznacza sprzedaż
      // Sends the packet up to four times (i = 0..3). A missing or non-ACK reply retries, and the
      // fourth failure throws.
      for(int i=0; i<=3; i++){
        portWrite(tab);
        if(getACK()){
          break;
        }else if(i==3)
          throw new ECardPaymentException("Błąd komunikacji z terminalem.");
      }
      visualEditor.setMessage("Postępuj zgodnie z instrukcjami na terminalu.\n" +
                              "\n" +
                              "Naciśnij [x], aby przerwać transakcję.");
      int resp = getResponse();
      // odczyt pozostałych znaków i zakończenie sesji (DLE, EOT)
      try{
        // Reads two trailing bytes and sends DLE EOT (16, 4) to end the session. Any failure here
        // is ignored, so it cannot change the result already held in resp.
        portGet();
        portGet();
        portWrite(new byte[]{16, 4});
      }catch(Exception e){}
      if(resp==0)
        return;
      throw new ECardPaymentException("Transakcja odrzucona lub anulowana.");
    }finally{
      closePort();
    }
  }

  /**
   * A read timeout counts as no ACK, so the caller retries; port errors still propagate.
   */
  private boolean getACK()
      throws ECardPaymentException {
    try {
      return (portGet()==6); // ACK
    } catch (TimeoutException e) {
      return false;
    }
  }

  /**
   * Makes up to three attempts. An attempt ends after a timeout, or after a short packet,
   * malformed number or unknown code, each answered with NAK. Code 1111300 is ACKed and the next
   * packet is read in the same attempt, without using one up. Codes 1111100 and 1111200 are ACKed
   * and return the number in field 2. Code 1871200 is ACKed and thrown as a busy terminal.
   */
  private int getResponse()
      throws ECardPaymentException {
    for(int i=0; i<3; i++){
      try{
        while(true){
          String[] s =  receivePacket();
          if(s.length<3){
            portWrite(new byte[]{21}); // NAK
            break;
          }
          int iCode;
          try{
            iCode = Integer.valueOf(s[1]);
          }
          catch(NumberFormatException e){
            service.eventLog.logEvent(Level.WARNING, "Błędny parametr w odebranym pakiecie.");
            portWrite(new byte[]{21});
            break;
          }
          switch(iCode){
            case 1111100:
            case 1111200:
              int resp;
              try{
                resp = Integer.valueOf(s[2]);
              }
              catch(NumberFormatException e){
                service.eventLog.logEvent(Level.WARNING, "Błędny parametr w odebranym pakiecie.");
                portWrite(new byte[]{21});
                // This break leaves only the switch; the break after the switch then ends the
                // attempt.
                break;
              }
              portWrite(new byte[]{6}); // ACK
              return resp;
            case 1871200: // status terminala
              portWrite(new byte[]{6});
              throw new ECardPaymentException("Terminal jest zajęty.");
            case 1111300:
              // potwierdzenie i oczekiwanie na kolejny pakiet
              portWrite(new byte[]{6});
              continue;
            default:
              portWrite(new byte[]{21});
              break;
          }
          break; // wyjście z pętli odbioru, kolejna próba
        }
      }catch(TimeoutException e){
        service.eventLog.logEvent(Level.SEVERE, "Błąd komunikacji.");
      }
    }
    throw new ECardPaymentException("Utracono komunikację z terminalem.");
  }

  /**
   * Collects bytes until ETX. An STX clears what was gathered, so bytes before the frame start are
   * dropped. The check byte after ETX is read but not verified, and "[|]" splits on a literal '|'.
   */
  private String[] receivePacket()
      throws ECardPaymentException, TimeoutException {
    StringBuffer sb = new StringBuffer();
    while(true){
      byte b = portGet();
      if(b==2){ // STX
        sb.setLength(0);
        continue;
      }else if(b==3){ // ETX
        portGet();    // LRC, ignorowane
        break;
      }
      sb.append((char)b);
    }
    return TTools.strSplit(sb.toString(), "[|]");
  }

  /**
   * Builds STX, '|', each field followed by '|', "FFF|", ETX and a placeholder byte. The
   * placeholder, last in the array, is overwritten with the LRC of the slice subTable returns for
   * positions 1 to length-2, which begins after STX.
   */
  private byte[] createPacket(String ... s){
    StringBuilder sb = new StringBuilder();
    sb.append((char)2).append('|'); // STX
    for(String x: s)
      sb.append(x).append('|');
    sb.append("FFF|").append((char)3).append((char)0); // ETX, miejsce na LRC
    byte[] tab = TTools.strLSBBytes(sb.toString());
    byte lrc = calculateLRC(TTools.subTable(tab, 1, tab.length-2));
    tab[tab.length-1] = lrc;
    return tab;
  }

  /**
   * XOR of all bytes, 0 for an empty array; e.g. 0x31 and 0x30 give 0x01.
   */
  private byte calculateLRC(byte[] buff){
    byte res = 0;
    for(int i=0; i<buff.length; i++){
      res ^= buff[i];
    }
    return res;
  }

  // obsługa fizycznego portu szeregowego / IP

  private void openPort()
      throws ECardPaymentException {
    // Only RS-232 opens; TCP/IP and any other value throw before any I/O.
    switch(service.cfgMedium){
      case CFG_MEDIUM_RS232:
        openRS232Port();
        break;
      case CFG_MEDIUM_TCPIP:
        throw new ECardPaymentException("Obsługa TCP/IP nie jest jeszcze" + " zaimplementowana.");
      default:
        throw new ECardPaymentException("Nieznane medium komunikacyjne " + "(TCP/IP, czy RS-232).");
    }
  }

  private void closePort(){
    switch(service.cfgMedium){
      case CFG_MEDIUM_RS232:
        closeRS232Port();
        break;
      case CFG_MEDIUM_TCPIP:
        service.eventLog.logEvent(Level.WARNING, "Obsługa TCP/IP nie jest jeszcze" + " zaimplementowana.");
      default:
        service.eventLog.logEvent(Level.WARNING, "Nieznane medium komunikacyjne " + "(TCP/IP, czy RS-232).");
        break;
    }
  }

  private void openRS232Port()
      throws ECardPaymentException {
    try {
      // An already open port is reused as it is, without reapplying the connect string or the 500
      // ms timeout.
      if(!service.serialPort.isActive()){
        service.serialPort.open(service.cfgRs232ConnectString);
        service.serialPort.setTimeout(500);
      }
    } catch (ESerialPortException ex) {
      throw new ECardPaymentException("Błąd otwarcia portu szeregowego.", ex);
    }
  }

  private void closeRS232Port(){
    if(service.serialPort.isActive()){
      service.serialPort.close();
    }
  }

  private byte portGet()
      throws ECardPaymentException, TimeoutException {
    switch(service.cfgMedium){
      case CFG_MEDIUM_RS232:
        try {
          if(!service.serialPort.isActive())
            throw new ECardPaymentException("Próba odczytu znaku z nieotwartego" + " portu.");
          // A timeout shows up as bytesReceived() returning 0 after get. The byte from get is then
          // discarded and TimeoutException is thrown, while serial errors become
          // ECardPaymentException.
          byte res = service.serialPort.get();
          if(service.serialPort.bytesReceived()==0)
            throw new TimeoutException("Terminal nie odpowiada.");
          return res;
        } catch (ESerialPortException ex) {
          throw new ECardPaymentException("Błąd komunikacji.", ex);
        }
      case CFG_MEDIUM_TCPIP:
        throw new ECardPaymentException("Nieoprogramowane medium komunikacyjne TCP/IP.");
      default:
        throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
    }
  }

  private void portWrite(byte[] data)
      throws ECardPaymentException {
    switch(service.cfgMedium){
      case CFG_MEDIUM_RS232:
        // Writing to a closed port throws rather than opening it, which is why doTransaction calls
        // openPort first.
        if(service.serialPort.isActive()){
          try {
            service.serialPort.write(data, true);
            return;
          } catch (ESerialPortException ex) {
            throw new ECardPaymentException("Błąd wysyłania danych do terminala.", ex);
          }
        }else
            throw new ECardPaymentException("Próba wysłania znaków na nieotwarty" + " port.");
      case CFG_MEDIUM_TCPIP:
        throw new ECardPaymentException("Nieoprogramowane medium komunikacyjne TCP/IP.");
      default:
        throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
    }
  }

  /**
   * Only RS-232 gets a timeout; for any other medium the call does nothing.
   */
  private void portSetTimeout(int ms){
    switch(service.cfgMedium){
      case CFG_MEDIUM_RS232:
        service.serialPort.setTimeout(ms);
        break;
    }
  }

    @Override
    public boolean isLastTransactionAvailable() {
        return service.isLastTransactionAvailable();
    }
}
