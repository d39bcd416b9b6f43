/*
 * Reads barcodes from one or more scanners on RS-232 ports, using a length-prefixed, checksummed
 * packet protocol, and passes each accepted code to registered listeners. connect starts one
 * delivery thread, then one port thread per parameter set. Each port thread configures its scanner
 * and then loops: it sends any sound request, pauses or unpauses the scanner, and reads packets.
 * Codes go through addBarcode, which filters repeats, into a shared queue, and the delivery thread
 * drains that queue into the listeners. The queue, the listener list and the repeat state are
 * guarded by the outer object's lock, while paused and the sound request are volatile flags.
 * disconnect stops the port threads before the delivery thread, so codes already queued can still
 * be delivered unless the reader is paused.
 */
package pl.com.galnolix.barcodereader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.soundsource.ISoundSource;
import pl.com.galnolix.stela.tools.TTools;

/*
 * Czytniki kodów kreskowych.
 * Klasa obsługująca czytniki przez port RS-232 przez protokół SSI
 */
// -----------------------------------------------------------------------------
// TBarcodeReaderSSI
// -----------------------------------------------------------------------------
class TBarcodeReaderSSI implements IBarcodeReader {
  private final IEventJournal eventLog;
  /**
   * One entry per scanner; its length fixes the size of comThreads.
   */
  private IBarcodeReaderParams[] paramsTab = null;
  private ArrayList<BarcodeListener> listeners = new ArrayList<>();

  /**
   * FIFO of accepted codes, filled by the port threads through addBarcode and emptied only by the
   * delivery thread.
   */
  private LinkedList<String> barcodes = new LinkedList<>();

  private TComThread[] comThreads = null;
  private TListenersThread listenersThread = null;

  /**
   * Repeat window in ms, set by acceptRepeatedBarcodeAfter: 0 keeps every repeat, a positive value
   * keeps a repeat only after that gap, and a negative value drops every repeat of the last code.
   */
  private int locMillis = 0;
  private long lastReadTime = 0;
  /**
   * Last code read on any port, whether it was kept or not; the repeat filter compares against it
   * and lastReadTime.
   */
  private String lastBarcodeReaded = "";

  /**
   * Read by both kinds of thread without the lock, hence volatile; while it is true, port threads
   * pause their scanners and the delivery thread holds back queued codes.
   */
  private volatile boolean paused = false;
  
  /**
   * Error-sound request set by playSound and cleared by the port thread that sends it, so the
   * request need not reach every reader.
   */
  private volatile boolean playSoundError = false;


  TBarcodeReaderSSI(IBarcodeReaderParams[] paramsTab, IEventJournal eventLog) {
    this.eventLog = eventLog;
    this.paramsTab = paramsTab; 
    this.comThreads = new TComThread[this.paramsTab.length];
  }

  @Override
  public void connect() throws EBarcodeReaderException {
    if (paramsTab == null || paramsTab.length == 0) {
      return;  // brak parametrów
    }

    eventLog.logEvent(Level.FINER, "Connect");

    // The delivery thread starts before any port thread, so a consumer exists before the first
    // code can be queued.
    listenersThread = new TListenersThread();

    for (int i = 0; i < paramsTab.length; i++) {
      try {
        // Each TComThread opens and configures its port and starts itself inside its constructor;
        // if one fails, the threads already created stay in comThreads, where disconnect stops
        // them.
        this.comThreads[i] = new TComThread(paramsTab[i], "TBarcodeReaderSSI.TComThread("+i+")");
      } catch (ESerialPortException e) {
        throw new EBarcodeReaderException("Błąd podczas otwierania połączenia RS-232 z czytnikiem kodów kreskowych", e);
      }
    }

  }

  @Override
  public void disconnect() {
    eventLog.logEvent(Level.FINER, "Disconnect");

    // Port threads are stopped and joined first, so each sends its final pause and closes its port
    // before the delivery thread is asked to stop; an interrupt while joining leaves that slot
    // set.
    for (int i = 0; i < comThreads.length; i++) {
      if (comThreads[i] != null) {
        try {
          comThreads[i].stopTh();
          comThreads[i].join();
          comThreads[i] = null;
        } catch (InterruptedException e) {
          // OK
        }
      }
    }

    try {
      if (listenersThread != null) {
        // The delivery thread drains the remaining codes to the listeners first, unless paused, so
        // join can wait on slow listeners plus about 300 ms.
        listenersThread.stopTh();
        listenersThread.join();
        listenersThread = null;
      }
    } catch (InterruptedException e) {
      // OK
    }
  }

  @Override
  public void acceptRepeatedBarcodeAfter(int locMillis) {
    this.locMillis = locMillis;
  }

  @Override
  synchronized public void pauseScanner(boolean pause) {
    this.paused = pause;
  }

  @Override
  synchronized public void registerBarcodeListener(BarcodeListener listener) {
    listeners.add(listener);
  }

  @Override
  synchronized public void removeBarcodeListener(BarcodeListener listener) {
    listeners.remove(listener);
  }

  @Override
  synchronized public void removeAllBarcodeListeners() {
    listeners.clear();
  }

  synchronized private boolean anyListeners() {
    return !listeners.isEmpty();
  }

  synchronized private void callListeners(String barcode) {
    // Iterates over a copy so a listener can register or remove listeners inside notifyBarcode;
    // the lock is held throughout, so other threads calling these methods wait until every
    // listener returns.
    Iterator<BarcodeListener> iter = new ArrayList<BarcodeListener>(listeners).iterator();
    while (iter.hasNext()) {
      BarcodeListener listener = iter.next();
      // One monitoring event is recorded per listener, just before that listener is called.
      TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.BarcodeReader,
    		  TBarcodeReaderFactory.TMonOperationTypes.NotifyBarcode, barcode);
      listener.notifyBarcode(barcode);
    }
  }

  synchronized private void addBarcode(String barcode) {
    // A new code is always queued; the same code as last time is filtered by locMillis.
    if (barcode.compareTo(lastBarcodeReaded) == 0) {
      if (locMillis == 0) {
        barcodes.addLast(barcode);
      } else if (locMillis > 0) {
        if (lastReadTime + locMillis < System.currentTimeMillis()) {
          barcodes.addLast(barcode);
        }
      }
    } else {
      barcodes.addLast(barcode);
    }

    // Updated even when the code is dropped. With locMillis 1000, A read at 0 ms is queued and A
    // at 600 ms is dropped; A at 1500 ms is also dropped, because 600 + 1000 is not below 1500.
    lastReadTime = System.currentTimeMillis();
    lastBarcodeReaded = barcode;
  }

  synchronized private String getBarcode() {
    if (barcodes.size() != 0) {
      String barcode = barcodes.getFirst();
      barcodes.removeFirst();
      return barcode;
    }
    // Empty string when nothing is queued.
    return "";
  }

  @Override
  synchronized public boolean isAnyBarcodeWaiting() {
    if (barcodes.size() != 0) {
      return true;
    }
    return false;
  }
  
  @Override
  public void playSound(ISoundSource.SoundType st) {
    // Only the error sound is forwarded; other sound types are ignored.
    if(st == ISoundSource.SoundType.st_Error) {
    	playSoundError = true;
    }
  }


  // ---------------------------------------------------------------------------
  // TListenersThread
  // ---------------------------------------------------------------------------
  private class TListenersThread extends Thread {
    private boolean stopped = false;


    TListenersThread() {
      setName("TBarcodeReader.TListenersThread");
      start();
    }

    synchronized public void stopTh() {
      stopped = true;
    }

    synchronized private boolean isStopped() {
      return stopped;
    }

    @Override
    public void run() {
      try {
        // Queued codes are delivered before the stop flag is read, so stopping drains the queue
        // first, unless paused. While paused it polls every 50 ms instead of delivering.
        while (true) {
          // zatrzymanie sprawdzane dopiero, gdy nie ma oczekujących kodów
          if (isAnyBarcodeWaiting() && !(paused && isStopped())) {
            if (!paused) {
              // Codes are taken off the queue even when no listener is registered, and are then
              // discarded.
              callListeners(getBarcode());
            } else {
              sleep(50);
            }
            continue;
          }
          // When nothing is waiting, or when paused after a stop request, it sleeps 300 ms before
          // reading the flag, so codes still queued while paused are left undelivered on stop.
          sleep(300);
          if (isStopped()) {
            return;
          }
        }
      } catch (InterruptedException e) {
        // An interrupt ends delivery for good; queued codes stay undelivered.
        e.printStackTrace();
      }
    }

  }


  // ---------------------------------------------------------------------------
  // TComThread
  // ---------------------------------------------------------------------------
  private class TComThread extends Thread {
    private final IBarcodeReaderParams locParams;
    private final ISerialPort port;

    private boolean stopped = false;
    /**
     * Scanner state last sent on this port; sendPause and sendUnPause send a packet only when this
     * changes, so the loop can call them on every pass.
     */
    private boolean lastPausedSent = false;


    TComThread(IBarcodeReaderParams locParams, String threadName) throws ESerialPortException {
      this.locParams = locParams;
      this.port = this.locParams.getSerialPortObject();
      this.port.open(this.locParams.getConnectString());
      // The port timeout bounds how long each read in run waits for a code, and so how quickly
      // stopTh takes effect.
      this.port.setTimeout(100);
      // RTS starts low and is raised only around this thread's own writes.
      this.port.setDTR(false);
      this.port.setRTS(false);
      // Configuration runs before start, so the loop begins with the scanner unpaused and
      // lastPausedSent false.
      setScannerParams();
      setName(threadName);
      start();
    }

    synchronized public void stopTh() {
      stopped = true;
    }

    synchronized private boolean isStopped() {
      return stopped;
    }

    @Override
    public void run() {
      try {
        do {
          if (playSoundError) {
            sendPlaySound();
            playSoundError = false;
          }

          // Scanning is enabled only while someone listens and the reader is not paused; otherwise
          // the scanner is paused so that codes do not pile up unread.
          if (anyListeners() && !paused) {
            sendUnPause();
          } else {
            sendPause();
          }

          // Empty on a timeout, on a partial packet, or for a packet that carries no code.
          String barcode = readBarcode();
          if (barcode.length() > 0) {
            eventLog.logEvent(Level.FINER, "Barcode: " + barcode);
            addBarcode(new String(barcode));
          }

        } while (!isStopped());

        // After a stop the scanner is left paused before its port closes.
        sendPause();

        port.close();

      } catch (ESerialPortException e) {
        // Any port error ends this thread after closing the port, so no further codes come from
        // this reader.
        port.close();
        eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
      }
    }

    private void sendPlaySound() throws ESerialPortException {
      eventLog.logEvent(Level.FINER, "PlaySound");
      sendAndReceive(createPacket((byte) 0xE6, (byte) 0x00, new byte[] {(byte) 0x14}));
    }

    private void sendPause() throws ESerialPortException {
      if (!lastPausedSent) {
        eventLog.logEvent(Level.FINER, "Pause");
        // pauseSequence
        if (locParams.getPauseSequence().length != 1 || (locParams.getPauseSequence().length == 1 && locParams.getPauseSequence()[0] != 0x00)) {
          sendAndReceive(createPacket((byte) 0xEA, (byte) 0x00, new byte[] {}));
        }
        lastPausedSent = true;
      }
    }

    private void sendUnPause() throws ESerialPortException {
      if (lastPausedSent) {
        eventLog.logEvent(Level.FINER, "UnPause");
        // unPauseSequence
        if (locParams.getUnPauseSequence().length != 1 || (locParams.getUnPauseSequence().length == 1 && locParams.getUnPauseSequence()[0] != 0x00)) {
          // Same rule as sendPause, applied to the unpause sequence.
          sendAndReceive(createPacket((byte) 0xE9, (byte) 0x00, new byte[] {}));
        }
        lastPausedSent = false;
      }
    }

    private void setScannerParams() throws ESerialPortException {
      eventLog.logEvent(Level.FINER, "SetScannerParams");
      // ustawienie parametrów pracy skanera
      sendAndReceive(createPacket((byte) 0xC6, (byte) 0x08, new byte[] {(byte) 0x17, (byte) 0xEE, (byte) 0x01}));
      int scanMode = 7;
      // A single 0x00 unpause sequence selects scan mode 4 instead of 7, sent as the third byte of
      // the parameter data.
      if (locParams.getUnPauseSequence().length == 1 && locParams.getUnPauseSequence()[0] == 0x00) {
        scanMode = 4;
      }
      sendAndReceive(createPacket((byte) 0xC6, (byte) 0x08, new byte[] {(byte) 0x17, (byte) 0x8A, (byte) scanMode}));
      // po ustawieniu parametrów wysyłane jest unPause
      sendAndReceive(createPacket((byte) 0xE9, (byte) 0x00, new byte[] {}));
      lastPausedSent = false;
    }

    private void sendAndReceive(byte[] buf) throws ESerialPortException {
      try {
        // Handshake: raise RTS and wait up to 1 s for CTS, write, drop RTS and wait up to 300 ms
        // for CTS to fall; a timeout only delays the send and never fails it.
        port.setRTS(true);
        waitForCTS(true, 1000);
        eventLog.logEvent(Level.FINEST, "Sent: " + TTools.bytes2LogString(buf));
        port.write(buf, true);

        port.setRTS(false);
        waitForCTS(false, 300);

        // The reply packet is read and discarded; if none arrives, receivePacket returns null and
        // the command still counts as sent.
        receivePacket();

      } finally {
        // RTS is forced low even when a write throws.
        port.setRTS(false);
      }
    }

    private String readBarcode() throws ESerialPortException {
      byte[] receivedBuf;
      if ((receivedBuf = receivePacket()) == null) {
        return "";
      }
      return parseBarcodeFromPacket(receivedBuf);
    }

    // odbieranie pakietu danych
    private byte[] receivePacket() throws ESerialPortException {
      try {
        ArrayList<Byte> buf = new ArrayList<>();
        // The first byte is the length, which counts every byte except the two checksum bytes;
        // bytesReceived of 0 after a get means the read timed out.
        byte received = port.get();
        if (port.bytesReceived() == 0) {
          return null;
        }
        // Reads length + 1 more bytes: a length byte of 4 means 5 more, 6 in all, which matches
        // createPacket's 6 + data size.
        buf.add(received);

        // received is a signed byte, so it is masked to its unsigned value for the length.
        for (int i = 0; i < (received & 0xFF) + 1; i++) {
          byte next = port.get();
          if (port.bytesReceived() == 0) {
            // A timeout mid-packet discards the bytes read so far.
            return null;
          }
          buf.add(next);
        }

        // Each complete packet is answered with a 0xD0 packet under the same RTS/CTS handshake
        // that sendAndReceive uses.
        port.setRTS(true);
        waitForCTS(true, 1000);

        byte[] sendBuf = createPacket((byte) 0xD0, (byte) 0x00, new byte[] {});
        port.write(sendBuf, true);

        port.setRTS(false);
        waitForCTS(false, 300);

        byte[] ret = new byte[buf.size()];
        for (int i = 0; i < ret.length; i++) {
          ret[i] = buf.get(i);
        }

        eventLog.logEvent(Level.FINEST, "Rcvd: " + TTools.bytes2LogString(ret));

        return ret;

      } finally {
        port.setRTS(false);
      }
    }

    private void waitForCTS(boolean waitForHigh, int waitMillis) throws ESerialPortException {
      // endTm holds the start time; the loop runs while CTS differs from the wanted level, polls
      // every 50 ms, and returns after waitMillis without an error.
      long endTm = System.currentTimeMillis();
      while (port.isCTSHigh() ^ waitForHigh) {
        if (System.currentTimeMillis() > endTm + waitMillis) {
          return; // i tak dalej będę działał
        }
        TTools.sleep(50);
      }
    }

    // wyciągnięcie kodu kreskowego z pakietu odebranego
    private String parseBarcodeFromPacket(byte[] data) {
      // Fewer than 7 bytes, or a second byte other than 0xF3, yields no code; run ignores the
      // empty string.
      if (data.length < 7) {
        return "";
      }

      if (data[1] != (byte) 0xF3) {
        return "";
      }
      // The text starts at index 5 and is decoded with the platform default charset.
      byte[] tmp = TTools.subTable(data, 5, data.length - 7);
      return new String(tmp);
    }

    // tworzenie ramki
    // <dlugoscRamki> <komenda> 0x04 <codeInd> <dane> <ChecksumMSB> <ChecksumLSB>
    private byte[] createPacket(byte command, byte aCodeInd, byte[] data) {
      byte[] ret = new byte[6 + data.length];
      // Counts the 4 header bytes plus the data but not the 2 checksum bytes: playSound's single
      // data byte gives 5 in a 7-byte packet.
      ret[0] = (byte) (4 + data.length); // dlugosc ramki
      ret[1] = command; // kod instrukcji
      ret[2] = 0x04;
      ret[3] = aCodeInd;

      // przepisanie danych
      for (int i = 0; i < data.length; i++) {
        ret[4 + i] = data[i];
      }

      // obliczenie i wpisanie sumy kontrolnej
      int checksum = calculateChecksum(TTools.subTable(ret, 0, ret.length - 2));
      ret[ret.length - 2] = (byte) ((checksum >> 8) & 0xFF); // msb
      ret[ret.length - 1] = (byte) (checksum & 0xFF); // lsb

      return ret;
    }

    private int calculateChecksum(byte[] data) {
      int sum = 0;

      for (byte b : data) {
        sum += (b & 0xFF);
      }
      // The negated sum is kept to 16 bits, so the packet bytes plus the checksum add up to 0 mod
      // 65536: for 04 EA 04 00 the sum is 242 and the checksum is 0xFF0E.
      sum *= (-1);

      return sum & 0xFFFF;
    }

  }


}
