/*
 * Reads barcodes from one or more scanners over serial ports and passes them to registered
 * listeners. Data moves in packets made of a length byte, a command, a host address, a subcommand,
 * the data and a 16-bit checksum. connect starts one TListenersThread and then one TComThread per
 * parameter entry; each TComThread opens its port, configures the scanner, and then loops sending
 * pause, unpause or error-sound commands and reading packets. Decoded codes go through addBarcode
 * into a synchronized queue that all port threads share, and TListenersThread drains that queue
 * into callListeners. disconnect stops the port threads first and the listener thread last.
 */
package pl.com.galnolix.barcodereader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.soundsource.ISoundSource;
import pl.com.galnolix.stela.tools.TTools;

class TBarcodeReaderSSI implements IBarcodeReader {
      private final IEventJournal eventLog;
      
      /**
       * One entry per scanner; its length fixes the size of comThreads, so a null table already
       * fails in the constructor.
       */
      private IBarcodeReaderParams[] paramsTab = null;
      private ArrayList<BarcodeListener> listeners = new ArrayList<BarcodeListener>();
      /**
       * FIFO queue with the port threads as producers and the listener thread as the only
       * consumer; every access goes through a synchronized method of this object.
       */
      private LinkedList<String> barcodes = new LinkedList<String>();
      private TComThread[] comThreads = null;
      private TListenersThread listenersThread = null;
      /**
       * Repeat window in milliseconds used by addBarcode: 0 queues every repeat, a positive value
       * drops a repeat read within the window, and a negative value drops every immediate repeat
       * of the same code.
       */
      private int locMillis = 0;
      private long lastReadTime = 0;
      private String lastBarcodeReaded = "";
      /**
       * Written by caller threads and read without the lock by the worker loops, hence volatile;
       * playSoundError is one flag shared by all port threads.
       */
      private volatile boolean paused = false;
      private volatile boolean playSoundError = false;

      /**
       * Konstruktor klasy.
       * 
       * @param paramsTab
       * @param eventLog
       */
      TBarcodeReaderSSI(IBarcodeReaderParams[] paramsTab, IEventJournal eventLog) {
            this.eventLog = eventLog;
            this.paramsTab = paramsTab;
            // Only the array is sized here; the threads are created and started in connect.
            comThreads = new TComThread[paramsTab.length];
      }

      /**
       * Metoda otwiera połączenie ze skanerem(ami).
       */
      @Override
      public void connect() throws EBarcodeReaderException{
            // An empty table starts no threads at all, not even the listener thread.
            if ((paramsTab == null)||(paramsTab.length == 0)) return;
            eventLog.logEvent(Level.FINER, "Connect");
            // The listener thread starts from its own constructor, so it is already polling before
            // any port is opened.
            listenersThread = new TListenersThread();
            for (int i = 0; i < paramsTab.length; i++) {
                  try {
                        // Each TComThread opens and configures its port in its constructor and
                        // then starts itself; if one port fails, the exception ends the loop and
                        // the threads already started stay in comThreads, where disconnect can
                        // still stop them.
                        comThreads[i] = new TComThread(paramsTab[i], "TBarcodeReaderSSI.TComThread(" + i + ")");
                  } catch (ESerialPortException e) {
                        throw new EBarcodeReaderException("Błąd podczas otwierania połączenia RS-232 z czytnikiem kodów kreskowych", e);
                  }
            }
      }

      /**
       * Metoda zamyka połączenie ze skanerem(ami).
       */
      @Override
      public void disconnect() {
            eventLog.logEvent(Level.FINER, "Disconnect");
            // Port threads are stopped and joined before the listener thread, so any code they
            // queue last is still there for the listener thread's final drain.
            for (int i = 0; i < comThreads.length; i++) {
                  if (comThreads[i] != null) {
                        try {
                              // stopTh only sets a flag; the thread leaves its loop after its
                              // current read returns, sends a pause and closes its port, and join
                              // waits for all of that.
                              comThreads[i].stopTh();
                              comThreads[i].join();
                              comThreads[i] = null;
                        } catch (InterruptedException e) {

                        }
                  }
            }
            try {
                  if (listenersThread != null) {
                        // If the reader is not paused, the listener thread empties the queue
                        // before it exits; while paused, the remaining codes stay undelivered.
                        listenersThread.stopTh();
                        listenersThread.join();
                        listenersThread = null;
                  }
            } catch (InterruptedException e) {

            }

      }

      @Override
      public void acceptRepeatedBarcodeAfter(int locMillis) {
            this.locMillis = locMillis;
      }

      @Override
      public synchronized void pauseScanner(boolean pause) {
            this.paused = pause;
      }

      @Override
      public synchronized void registerBarcodeListener(BarcodeListener listener) {
            listeners.add(listener);
      }

      @Override
      public synchronized void removeBarcodeListener(BarcodeListener listener) {
            listeners.remove(listener);
      }

      @Override
      public synchronized void removeAllBarcodeListeners() {
            listeners.clear();
      }

      /**
       * Metoda zwraca informację o tym, czy są zarejestrowane jakieś listenery.
       * @return
       */
      private synchronized boolean anyListeners() {
            return !listeners.isEmpty();
      }

      /**
       * Metoda wywołuje wszystkie zarejstrowane listenery, wysyłając im kod
       * kreskowy.
       * 
       * @param barcode
       */
      private synchronized void callListeners(String barcode) {
            // Iterating a copy lets a listener add or remove listeners from inside notifyBarcode
            // (the lock is reentrant) without breaking the loop; the lock stays held through all
            // callbacks, so addBarcode on the port threads waits while listeners run.
            for (BarcodeListener listener: new ArrayList<BarcodeListener>(listeners)){
                  listener.notifyBarcode(barcode);
            }
      }

      /**
       * Metoda dokłada kod kreskowy do kolejki.
       * 
       * @param barcode
       */
      private synchronized void addBarcode(String barcode) {
            // Example with locMillis 500: code A read at t=1000 is queued; A again at 1300 is
            // dropped because 1000+500 is not below 1300; A at 1900 is queued because lastReadTime
            // moved to 1300.
            if (barcode.compareTo(lastBarcodeReaded) == 0) {
                  if (locMillis == 0) {
                        barcodes.addLast(barcode);
                  }
                  else if (locMillis > 0) {
                        if (lastReadTime + locMillis < System.currentTimeMillis()) {
                              barcodes.addLast(barcode);
                        }
                  }
            } else {
                  barcodes.addLast(barcode);
            }
            // Updated even when the code was dropped, so the window counts from the latest read,
            // and a stream of repeats closer together than locMillis is never queued.
            lastReadTime = System.currentTimeMillis();
            lastBarcodeReaded = barcode;
      }
      
      /**
       * Metoda pobiera i usuwa pierwszy kod z kolejki. Zwraca pusty
       * łańcuch, gdy kolejka jest pusta.
       * 
       * @return
       */
      private synchronized String getBarcode() {
            String barcode;
            // Only the listener thread removes entries, so after its isAnyBarcodeWaiting check the
            // queue is still non-empty here and "" is not returned on that path.
            if (barcodes.size() != 0) {
                  barcode = barcodes.getFirst();
                  barcodes.removeFirst();
                  return barcode;
            }
            return "";
      }

      /**
       * Czy jakiś kod kreskowy jest oczekujący?
       */
      @Override
      public synchronized boolean isAnyBarcodeWaiting() {
            if (barcodes .size() != 0) return true;
            return false;
      }

      /**
       * Metoda wysyła komunikat do skanera w celu odtworzenia odpowiedniego
       * dzwięku w głośniku skanera.
       * 
       * @param soundType
       */
      @Override
      public void playSound(ISoundSource.SoundType soundType) {
            // dźwięk błędu odtwarza wątek komunikacji ze skanerem.
            if (soundType == ISoundSource.SoundType.st_Error)
                  playSoundError = true;

      }

      /**
       * Wątek wywołuje metody listenerów kiedy jest kod
       * w kolejce na odczyt.
       *
       */
      private class TListenersThread extends Thread {

            /**
             * Guarded by this thread object's lock through stopTh and isStopped.
             */
            private boolean stopped = false;

            TListenersThread() {
                  this.setName("TBarcodeReader.TListenersThread");
                  start();
            }

            public synchronized void stopTh() {
                  stopped = true;
            }

            private synchronized boolean isStopped() {
                  return stopped;
            }

            @Override
            public void run() {

                  try {
                        do {
                              // The inner loop ends only when the queue is empty, or when the
                              // reader is both paused and stopped; while paused, codes stay queued
                              // and the thread rechecks every 50 ms; once stopped while not
                              // paused, it keeps delivering until the queue is empty.
                              while (isAnyBarcodeWaiting() && !(paused && isStopped())) {
                                    if (!paused) callListeners(getBarcode());
                                    else Thread.sleep(50);
                              }
                              // Between drains the queue is polled every 300 ms, so a queued code
                              // can wait up to that long before listeners see it.
                              Thread.sleep(300);
                        } while (!isStopped());
                  } catch (InterruptedException e) {
                        // An interrupt ends the thread after the stack trace is printed.
                        e.printStackTrace();
                  }
            }
      }

      /**
       * Wątek komunikuje się ze skanerem.
       * 
       *
       */
      private class TComThread extends Thread {

            private final IBarcodeReaderParams locParams;
            private final ISerialPort port;
            private boolean stopped = false;
            /**
             * Remembers the last pause state sent, so pause and unpause packets go out only when
             * the state changes; it starts false because setScannerParams ends with an unpause.
             */
            private boolean lastPausedSent = false;

            TComThread(IBarcodeReaderParams params, String threadName)
                        throws ESerialPortException {

                  super();
                  locParams = params;

                  // tworzymy obiekt portu szeregowego
                  port = locParams.getSerialPortObject();
                  // Opening and configuring happen in the constructor, so any ESerialPortException
                  // reaches connect before the thread is started.
                  port.open(locParams.getConnectString());

                  // ustawianie domyślnych parametrów
                  port.setTimeout(100);
                  // RTS low is the idle state; sendAndReceive and receivePacket raise it only
                  // around their own writes.
                  port.setDTR(false);
                  port.setRTS(false);

                  // Runs before start(), so the scanner is configured before the loop first reads
                  // from it.
                  setScannerParams();
                  setName(threadName);
                  start();
            }

            public synchronized void stopTh() {
                  stopped = true;
            }

            private synchronized boolean isStopped() {
                  return stopped;
            }

            @Override
            public void run() {

                  try {
                        do {
                              // odtworzenie dźwięku błędu, jeśli zażądano
                              if (playSoundError) {
                                    // The flag is cleared only after the sound packet has gone
                                    // out, and it is the same flag for every port thread.
                                    sendPlaySound();
                                    playSoundError = false;
                              }

                              // utrzymywanie statusu skanera
                              if (anyListeners() && !paused) {
                                    // The scanner runs only while someone listens and the reader
                                    // is not paused; sendPause and sendUnPause send nothing when
                                    // the state is unchanged, so this check can run on every pass.
                                    sendUnPause();
                              } else {
                                    sendPause();
                              }

                              // Returns "" when no packet arrived or the packet holds no barcode;
                              // either way the loop goes straight into the next pass.
                              String barcode = readBarcode();
                              if (barcode.length() > 0) {
                                    eventLog.logEvent(Level.FINER, "Barcode: " + barcode);
                                    addBarcode(new String(barcode));
                              }

                        } while (!isStopped());

                        // po zakończeniu blokujemy pracę skanera
                        sendPause();
                        
                        // zamykamy port
                        port.close();

                  } catch (ESerialPortException e) {
                        // zamykamy port i rejestrujemy błąd
                        port.close();
                        // After a serial error the thread closes the port, logs the error and
                        // ends; nothing restarts it, but stopTh and join in disconnect still
                        // complete.
                        eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
                  }
            }

            /**
             * Wysyła komunikat do skanera w celu odtworzenia odpowiedniego
             * dzwięku w głośniku skanera
             * 
             * @throws ESerialPortException
             */
            private void sendPlaySound() throws ESerialPortException {
                  eventLog.logEvent(Level.FINER, "PlaySound");
                  // As with every command, the scanner's reply is read and acknowledged inside
                  // sendAndReceive.
                  sendAndReceive(createPacket((byte) 0xE6, (byte) 0x00, new byte[] { 0x14 }));
            }

            /**
             * Wysyła komunikat pause jeśli nie wysłaliśmy go wcześniej.
             * 
             * @throws ESerialPortException
             */
            private void sendPause() throws ESerialPortException {
                  if (!lastPausedSent) {
                        eventLog.logEvent(Level.FINER, "Pause");
                        // A pause sequence set to the single byte 0x00 suppresses the pause
                        // packet, but lastPausedSent still changes, so the on/off tracking works
                        // the same either way.
                        if ((locParams.getPauseSequence().length != 1) || (locParams.getPauseSequence()[0] != 0x00))
                              sendAndReceive(createPacket((byte) 0xEA, (byte) 0x00, new byte[] {}));
                        lastPausedSent = true;
                  }
            }

            /**
             * Wysyła komunikat unpause jeśli nie wysłaliśmy go wcześniej.
             * 
             * @throws ESerialPortException
             */
            private void sendUnPause() throws ESerialPortException {
                  if (lastPausedSent) {
                        eventLog.logEvent(Level.FINER, "UnPause");
                        // The same rule as in sendPause: a single 0x00 unpause sequence suppresses
                        // the packet while the tracked state still changes.
                        if ((locParams.getUnPauseSequence().length != 1) || (locParams.getUnPauseSequence()[0] != 0x00))
                              sendAndReceive(createPacket((byte) 0xE9, (byte) 0x00, new byte[] {}));
                        lastPausedSent = false;
                  }
            }

            /**
             * Ustawia parametry skanera.
             * 
             * @throws ESerialPortException
             */
            private void setScannerParams() throws ESerialPortException {
                  eventLog.logEvent(Level.FINER, "SetScannerParams");
                  // ustawienie parametru 0xEE
                  sendAndReceive(createPacket((byte) 0xC6, (byte) 0x08,
                              new byte[] { 0x17, (byte) 0xEE, 0x01 }));

                  /*
                   * wartość parametru 0x8A zależy od tego, czy skonfigurowano
                   * sekwencję wznowienia
                   */
                  int size = 0x07;
                  // The single-byte 0x00 unpause sequence, which also suppresses unpause packets,
                  // selects 0x04 instead of 0x07 as the value of parameter 0x8A.
                  if ((locParams.getUnPauseSequence().length == 1)
                              && (locParams.getUnPauseSequence()[0] == 0x00))
                        size = 0x04;
                  sendAndReceive(createPacket((byte) 0xC6, (byte) 0x08,
                              new byte[] { 0x17, (byte) 0x8A, (byte) size }));

                  // wznowienie skanowania
                  sendAndReceive(createPacket((byte) 0xE9, (byte) 0x00, new byte[] {}));

                  // skaner nie jest wstrzymany
                  lastPausedSent = false;
            }

            /**
             * Wysyła pakiet i odbiera odpowiedź.
             * 
             * @param packet
             * @throws ESerialPortException
             */
            private void sendAndReceive(byte[] packet) throws ESerialPortException {
                  try {

                        // Handshake: raise RTS and wait up to 1000 ms for CTS high, write, drop
                        // RTS and wait up to 300 ms for CTS low; waitForCTS gives up without
                        // error, so a timeout never stops the send.
                        port.setRTS(true);
                        waitForCTS(true, 1000);

                        eventLog.logEvent(Level.FINEST,
                                    "Sent: " + TTools.bytes2LogString(packet));
                        port.write(packet, true);
                        // czekamy aż się wyśle
                        port.setRTS(false);
                        waitForCTS(false, 300);

                        // The reply is read and acknowledged here, but its content is discarded;
                        // if no reply arrives, receivePacket returns null and the command counts
                        // as done.
                        receivePacket();

                  } finally {
                        // Leaves RTS low even when a write or read throws.
                        port.setRTS(false);
                  }
            }

            /**
             * Metoda odczytuje pakiet z portu i przekształca w łańcuch znaków.
             * 
             * @return
             * @throws ESerialPortException
             */
            private String readBarcode() throws ESerialPortException {
                  byte[] packet;

                  // null means no complete packet arrived, which is reported as no barcode.
                  if ((packet = receivePacket()) == null) return "";

                  return parseBarcodeFromPacket(packet);
            }

            /**
             * Metoda odczytuje pakiet z portu.
             * 
             * @return
             *       null gdy nie otrzymano pakietu w ustalonym
             *       czasie, w przeciwnym wypadku pakiet bajtów.
             */
            private byte[] receivePacket() throws ESerialPortException {
                  try {
                        ArrayList<Byte> packet = new ArrayList<Byte>();

                        // The first byte is the length field L, and the packet has L+2 bytes in
                        // all, matching createPacket; for example L=4 makes the loop read 5 more
                        // bytes, 6 in total.
                        byte value = port.get();
                        // A zero count after get is taken to mean no byte arrived; a partial
                        // packet is then dropped with null and is not acknowledged.
                        if (port.bytesReceived() == 0) return null;
                        packet.add(value);
                        // The length byte is signed, so a length field of 0x80 or more gives a
                        // negative bound and no further bytes are read.
                        for (int i = 0; i < value + 1; i++) {
                              byte next = port.get();
                              if (port.bytesReceived() == 0) return null;
                              packet.add(next);
                        }

                        // Every complete packet, whether a barcode or a command reply, is
                        // acknowledged with command 0xD0, using the same RTS/CTS handshake as
                        // sendAndReceive.
                        port.setRTS(true);
                        waitForCTS(true, 1000);

                        // przesyłamy potwierdzenie
                        byte[] ack = createPacket((byte) 0xD0, (byte) 0x00, new byte[] {});
                        port.write(ack, true);

                        // oczekujemy na wypchnięcie pakietu z portu
                        port.setRTS(false);
                        waitForCTS(false, 300);

                        byte[] resultPacket = new byte[packet.size()];
                        for (int i = 0; i < resultPacket.length; i++)
                              resultPacket[i] = packet.get(i);

                        eventLog.logEvent(Level.FINEST,
                                    "Rcvd: " + TTools.bytes2LogString(resultPacket));
                        return resultPacket;

                  } finally {
                        port.setRTS(false);
                  }
            }

            /**
             * Metoda wykonuje pętlę i oczekuje na uzyskanie
             * zadanego stanu linii CTS. Jest to wykorzystywane
             * podczas oczekiwania na koniec transmisji.
             * 
             * @param state
             *        true jeśli chcemy oczekiwać na CTS w stanie wysokim 
             *        false jeśli chcemy oczekiwać na CTS w stanie niskim 
             * @param timeout
             * @throws ESerialPortException 
             */
            private void waitForCTS(boolean state, int timeout) throws ESerialPortException {
                  long start = System.currentTimeMillis();
                  // tu mamy xor
                  while (port.isCTSHigh() ^ state) {
                        if (System.currentTimeMillis() > start + timeout) return;
                        TTools.sleep(50);
                  }

            }

            /**
             * Metoda pobiera kod kreskowy z pakietu.
             * 
             * @param packet
             * @return
             */
            private String parseBarcodeFromPacket(byte[] packet) {

                  // czy pakiet ma wystarczającą długość
                  if (packet.length < 7) return "";

                  // czy pakiet zawiera odczytany kod
                  if (packet[1] != (byte) 0xf3) return "";

                  // Reached only for packets of at least 7 bytes whose command byte is 0xF3; the
                  // selected bytes become a String in the platform default charset.
                  byte[] locData = TTools.subTable(packet, 5, packet.length - 7);
                  return new String(locData);

            }

            /**
             * Metoda tworzy pakiet na podstawie podanej komendy, podkomendy i danych.
             * 
             * @param command
             * @param subCommand
             * @param data
             * @return
             */
            private byte[] createPacket(byte command, byte subCommand, byte[] data) {

                  // Layout: length, command, host address 0x04, subcommand, data, then the
                  // checksum high and low bytes; the length byte counts every byte except the two
                  // checksum bytes.
                  byte[] packet = new byte[6 + data.length];
                  packet[0] = (byte) (data.length + 4); // długość
                  packet[1] = command; // command
                  packet[2] = (byte) 0x04; // host address
                  packet[3] = subCommand; // subCommand
                  for (int i = 0; i < data.length; i++)
                        packet[4 + i] = data[i];

                  // The checksum covers every byte except its own two; for example an unpause
                  // packet (0xE9, 0x00, no data) starts 04 E9 04 00, whose sum is 0xF1, giving
                  // checksum 0xFF0F sent as FF 0F.
                  int checkSum = calculateChecksum(TTools.subTable(packet, 0, packet.length - 2));
                  packet[packet.length - 2] = (byte) ((checkSum >> 8) & 0xff);
                  packet[packet.length - 1] = (byte) (checkSum & 0xff);
                  return packet;
            }

            /**
             * Metoda wyznacza wartość checkSum dla pakietu SSI.
             * 
             * @param packet
             * @return
             */
            private int calculateChecksum(byte[] packet) {
                  int sum = 0;
                  for (byte b: packet)
                        sum += ((int) b) & 0xff;
                  // The 16-bit two's complement of the unsigned byte sum, so the sum plus the
                  // checksum is 0 modulo 65536.
                  return ((sum * -1) & 0xffff);
            }

      }


}
