/*
 * Reads card numbers from a CSTicket reader on a serial port in a background thread and passes
 * them to the registered listeners. connect starts TComThread. The thread opens the port with the
 * configured connect string, or the default one, then reads bytes one at a time, collects digits
 * and calls callListeners at each carriage return. disconnect sets the thread's stop flag and
 * waits for it to finish; the thread closes the port on the way out. Listener registration and
 * notification all lock the reader instance, so the list cannot change from another thread while
 * notification is iterating over it.
 */
package pl.com.galnolix.msrreader;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Obsługuje czytniki kart elektronicznych CSTicket, które wysyłają dane z kart
 * w postaci tekstowej oddzielane znakiem końca linii (#13). Obsługiwane jest
 * tylko drugie pole. Znak '*' rozpoczyna pakiet (czyści bufor), a do numeru
 * karty trafiają tylko znaki z przedziału '0' - '9'; numer dłuższy niż
 * MAXNRKARTYLEN cyfr jest odrzucany.
 *
 */
class TMsrReaderCSTicket implements IMsrReader {

  private final IEventJournal eventJournal;
  private final ISIngleSectionConfigParams configParams;
  private final ISerialPort serialPort;
  private static final String CFG_CONNECTSTRING_NAME = "CSTicket_ConnectString";
  private static final String CFG_CONNECTSTRING_DEFAULT = "Port:COM1|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";
  private static final int MAXNRKARTYLEN = 16;
  private ArrayList<IMsrListener> locListeners = new ArrayList<IMsrListener>();
  private TComThread locComThread = null;

  public TMsrReaderCSTicket(ISerialPort serialPort, ISIngleSectionConfigParams configParams,
          IEventJournal eventJournal) {
    this.serialPort = serialPort;
    // Log entries from this reader go through a journal typed "MSR" that wraps the one the caller
    // passed in.
    this.eventJournal = EventJournalFactory.createTypeDependentEventJournal("MSR", eventJournal);
    this.configParams = configParams;
  }

  @Override
  public void connect() throws EMsrReaderException {

    // The thread starts itself in its constructor, so connect returns at once. A failure to open
    // the port is logged by the thread and is not thrown to the caller.
    locComThread = new TComThread();
  }

  @Override
  public void disconnect() {
    try {
      if (locComThread != null) {
        locComThread.tryStop();
        // Blocks until the run loop next checks the flag, which happens after the current read or
        // 250 ms pause. If the wait is interrupted, the exception is swallowed and locComThread
        // keeps its value.
        locComThread.join();
        locComThread = null;
      }
    } catch (InterruptedException e) {
    }
  }

  @Override
  synchronized public void registerMsrListener(IMsrListener listener) {

    locListeners.add(listener);
  }

  @Override
  synchronized public void removeMsrListener(IMsrListener listener) {

    locListeners.remove(listener);
  }

  @Override
  synchronized public void removeAllMsrListeners() {

    locListeners.clear();
  }

  private synchronized void callListeners(String card) {

    // Dane ścieżki trafiają do monitoringu zamaskowane XOR-em i zapisane szesnastkowo
    String portOpiekiStr = "Track2: " + card;
    int portOpieki = 0x33;
    StringBuilder portOpiekiSbuf = new StringBuilder("");
    char inval, outval;
    for (int i = 0; i < portOpiekiStr.length(); i++) {
      inval = portOpiekiStr.charAt(i);
      // Each character is XORed with 0x33; for example '1' (0x31) becomes 0x02.
      outval = (char) (inval ^ portOpieki);
      portOpiekiSbuf.append(outval);
    }
    String szyfrogram = pl.com.galnolix.stela.tools.TTools.
            bytes2HexString(pl.com.galnolix.stela.tools.TTools.
            strLSBBytes(portOpiekiSbuf.toString()));
    TFactoryMonitoring.sharedMonitoring.putEvent(
            TMonConstants.TMonModuleTypes.MagneticStripeReader,
            TMsrReaderFactory.TMonMsrOperationTypes.NotifyTrackRead,
            szyfrogram);
    
    for (IMsrListener el : locListeners) {
      // The reader supplies only one field, so it is passed as track 2 and the other tracks are
      // empty strings.
      el.notifyTrackRead("", card, "", "");
    }
  }

  private class TComThread extends Thread {

    /**
     * The flag is read and written only through synchronized methods, so run sees the value that
     * disconnect sets from another thread.
     */
    private boolean stop = false;

    TComThread() {
      setName("TMsrCSTicket.TComThread");
      start();
    }

    synchronized public void tryStop() {
      stop = true;
    }

    private synchronized boolean stopping() {
      return stop;
    }

    @Override
    public void run() {

      String connectString = configParams.readParamAsStringWithDefault(
              CFG_CONNECTSTRING_NAME, CFG_CONNECTSTRING_DEFAULT);
      eventJournal.logEvent(Level.FINER,
              "MSR: Otwieranie portu szeregowego czytnika kart wg: " + connectString);
      try {
        serialPort.open(connectString);
      } catch (ESerialPortException ex) {
        eventJournal.logEvent(Level.SEVERE,
                "B\u0142\u0105d otwarcia portu szeregowego czytnika kart elektronicznych: "
                + ex.getMessage());
        // If the port cannot be opened, the thread ends here without entering the read loop, so no
        // card is ever reported until connect is called again.
        return;
      }
      serialPort.setTimeout(250);

      StringBuilder locBuf = new StringBuilder();
      boolean zaDlugi = false;
      do {
        try {
          byte odczyt = serialPort.get();
          // When the port reports no bytes received, the value returned by get is ignored and the
          // thread pauses 250 ms before polling again.
          if (serialPort.bytesReceived() > 0) {
            switch (odczyt) {
              case 0x2a:
                // * z przodu
                locBuf.setLength(0);
                zaDlugi = false;
                break;
              case 13:
                // Pakiet odebrany
                if (zaDlugi) {
                  eventJournal.logEvent(Level.FINER,
                          "MSR: Odrzucono zbyt d\u0142ugi numer karty");
                  locBuf.setLength(0);
                  zaDlugi = false;
                  break;
                }
                String locPkt = locBuf.toString();
                eventJournal.logEvent(Level.FINER,
                        "MSR: Odebrano pakiet, d\u0142ugo\u015b\u0107: " + locPkt.length());
                callListeners(locPkt);
                break;
              case 10:
                break;
              default:
                if (odczyt >= 0x30 && odczyt <= 0x39) {
                  // Once 16 digits are stored, the next digit only sets the flag. For example, a
                  // 17-digit number keeps 16 digits, the 17th marks it too long, and the carriage
                  // return then discards it instead of notifying anyone.
                  if (locBuf.length() >= MAXNRKARTYLEN) {
                    // Zapobieganie zbyt długiemu numerowi
                    zaDlugi = true;
                  } else {
                    // Appends the int value of the digit, which gives the same character: byte
                    // 0x37 ('7') becomes 7 and is appended as "7". Any byte that is not a digit,
                    // '*', CR or LF is dropped.
                    locBuf.append(odczyt - 0x30);
                  }
                }
                break;
            }
          } else {
            sleepMs(250);
          }
        } catch (ESerialPortException e) {
          eventJournal.logEvent(Level.SEVERE, "MSR IOException: " + e.getMessage());
          // After a port error, any partly read number is dropped and the loop goes on reading.
          locBuf.setLength(0);
        }
      } while (!stopping());
      // Reached only after a stop request, so the port is closed once when the thread ends.
      serialPort.close();
    }

    private void sleepMs(long ms) {

      try {
        Thread.sleep(ms);
      } catch (InterruptedException e) {
      }
    }
  }
}
