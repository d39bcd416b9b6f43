package pl.com.galnolix.cardpayment.frob;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.frob.packets.AFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataT1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataT2;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/*
 * Klasa, której obiekt reprezentuje połączenie się z terminalem płatniczym FROB
 */
public class TFROBTerminal{
    /**
     * Identification strings sent to the terminal in every T2 reply from sendDataT2.
     */
    private final String INFO_PRODUCER = "Przykladowy Producent";               // Napis identyfikujący producenta oprogramowania dziedzinowego
    private final String INFO_SOFTWARE = "PC-POS 7";                            // Napis identyfikujący oprogramowanie dziedzinowe
    private final String INFO_API_VERSION = "160";                              // Napis identyfikujący wersję protokołu komunikacyjnego
    /**
     * Idle time in SEPARATE mode after which a T1 is queued to check that the terminal still
     * answers. It is measured from lastDataRead.
     */
    private final int TERMINAL_TIMEOUT_IDLE_SEPARATE = 10 * 1000;               // Czas bezczynności, po którym wysłany zostanie pakiet T1 (tryb SEPARATE)
    /**
     * Idle time in CONTINOUS mode. It is longer than in SEPARATE mode, so a permanent connection
     * is polled less often.
     */
    private final int TERMINAL_TIMEOUT_IDLE_CONTINOUS = 30 * 1000;             // Czas bezczynności, po którym wysłany zostanie pakiet T1 (tryb CONTINOUS)
    /**
     * Set on the port before each packet is sent. It is the time allowed for the write and for the
     * ACK/NAK byte that follows.
     */
    private final int TERMINAL_TIMEOUT_WRITE = 3 * 1000;                        // Czas oczekiwania na przesłąnie danych do terminala (3 sekundy)
    /**
     * Short read timeout, so readPacket returns EMPTY within about 100 ms when the terminal is
     * silent. This lets the loop go on to writes and timeouts without blocking.
     */
    private final int TERMINAL_TIMEOUT_READ = 100;                              // Czas oczekiwania na przesłanie danych do programu z terminala (100 milisekund)
    
    private final IEventJournal log;                                      // Obiekt loga
    private ISerialPort serialPort;                                             // Port szeregowy, na którym pracuje sterownik
    private final String connectString;                                         // String z opisem portu szeregowego
    private boolean isEncrypted = false;                                        // Flaga: komunikaty szyfrowane
    private volatile boolean isPauseTerminalCheck = false;                      // Flaga: terminal nie wysyła pakietu T1
    private TERMINAL_MODE mode = TERMINAL_MODE.SEPARATE;                        // Tryb połączenia z terminalem
    private TTools.PlCharSet dataCharset = TTools.PlCharSet.ISO_8859_2;         // Znaki specjalne ISO-8859-2 (domyślnie)
    
    /**
     * Assigned on the caller's thread and cleared from either worker thread, hence volatile.
     */
    private volatile TFROBConnectionRunnable terminalConnection = null;         // Obiekt procesu nawiązującego połączenie
    private volatile TFROBCommunicationRunnable terminalCommunication = null;   // Obiekt prowadzący komunikacja z terminalem
    
    /**
     * Updated on every ACK and every received packet. terminalTimeouts compares it with the idle
     * limit to decide when to send T1.
     */
    private volatile long lastDataRead = 0;                                     // Czas ostatniego odebrania danych z terminala
    /**
     * Filled by the communication thread in terminalRead and drained by the caller through
     * readData.
     */
    private volatile LinkedList<AFROBData> readFIFO = new LinkedList<>();       // Kolejka danych wysłanych przez terminal
    /**
     * Filled by sendData, including T1/T2 from the communication thread, and drained one packet
     * per loop pass by terminalWrite.
     */
    private volatile LinkedList<AFROBData> writeFIFO = new LinkedList<>();      // Kolejka danych do wysłania na terminal
    
    /**
     * Konstruktor
     * 
     * @param log Obiekt loga
     * @param serialPort Obiekt portu szeregowego, na którym pracujr sterownik terminala
     * @param connectString Dane wykorzystywane do nawiązania połączenia z terminalem
     * @param mode Tryb połączenia z terminalem
     * @param dataCharset Zestaw daych wykorzystywany w komunikacji z terminalem
     */
    public TFROBTerminal(IEventJournal log, ISerialPort serialPort, String connectString, TERMINAL_MODE mode, TTools.PlCharSet dataCharset){
        this.log = log;
        this.serialPort = serialPort;
        this.connectString = connectString;
        this.mode = mode;
        this.dataCharset = dataCharset;
        
        // Dla trybu ciągłego uruchamiamy komunkiację od razu
        if(this.mode == TERMINAL_MODE.CONTINOUS){
            enableCommunication();
        } // if(this.mode == TERMINAL_MODE.CONTINOUS){
    }
    
    /**
     * Czy terminal jest podłączony?
     * 
     * @return Wartość true jeżeli terminal jest podłączony
     */
    public boolean isConnected(){
        // True only once the connection thread has opened the port and created the communication
        // object. Between enableCommunication and a successful open this is still false.
        return terminalCommunication != null;
    }
    
    /**
     * Uruchamia proces nawiązania połączenia z terminalem
     */
    public void enableCommunication(){
        // Prevents a second connection thread while a communication thread exists or a connection
        // thread is still retrying open.
        if(isConnected() || terminalConnection != null){
            return;
        } // if(isConnected()){
        
        this.terminalConnection = new TFROBConnectionRunnable();
        new Thread(terminalConnection).start();
        
        // Odblokuj sprawdzanie terminala pakietami T1
        isPauseTerminalCheck = false;
        
        // Gives the connection thread a short head start. open may still be failing or retrying
        // after this returns.
        TTools.sleep(200);
    }
    
    /**
     * Zakoczenie komunikacji z terminalem
     */
    public void disableCommunication(){
        // The threads are told to stop before the port is closed. Each loop ends at its next check
        // of its own stopped flag.
        
        // Jeśli proces komunikacji działa, zatrzymaj go
        if(terminalCommunication != null){
            terminalCommunication.stop();
            terminalCommunication = null;
        } // if(terminalCommunication != null){
        
        // Zatrzymaj uruchamianie komunkiacji z terminalem
        if(terminalConnection != null){
            terminalConnection.stop();
            terminalConnection = null;
        } // if(terminalConnection != null){
        
        close();
    }

    /**
     * Blokuje komunikację pakietów T1 z terminalem
     * 
     * Ustawia blokadę wysyłania domyślnego pakietu T1 do 
     * terminala, który służy do sprawdzania, czy komunikacja
     * z terminalem wciąż działa
     * 
     * @param isPauseTerminalCheck Czy zablokować wysyłanie pakietu T1
     */
    public void setTerminalPauseCheck(boolean isPauseTerminalCheck){
        this.isPauseTerminalCheck = isPauseTerminalCheck;
    }

    /**
     * Czyści bufor pakietów do wysłania na terminal
     */
    public void cleanBuffer(){
        synchronized(writeFIFO){
            writeFIFO.clear();
        }
    }
    
    /**
     * Kolejkuje daną do wysłania na terminal
     * 
     * @param data Kolejkowana dana
     */
    public void sendData(AFROBData data){
        // Only queues the packet. The actual write, with up to three attempts, happens later on
        // the communication thread.
        log.logEvent(Level.FINE, " -> " + data.getTypPakietu() + " [" + data.getTokenPakietu() + "]");

        // Dołącz pakiet do kolejki wysyłajacej
        synchronized(writeFIFO){
            writeFIFO.add(data);
        }
    }

    /**
     * Zwraca pakiet z kolejki danych odebranych od terminala
     * 
     * @return pakiet odebrany od terminala (lub EMPTY - jeśli kolejka jest pusta)
     */
    public AFROBData readData(){
        AFROBData data;
        
        // Never returns null. An EMPTY packet means nothing has arrived, so callers can poll in a
        // loop.
        synchronized(readFIFO){
        if(!readFIFO.isEmpty()){
            
            // Pobierz pierwszy pakiet z kolejki
            data = readFIFO.removeFirst();
            
            log.logEvent(Level.FINE, " <- " + data.getTypPakietu() + " [" + data.getTokenPakietu() + "]");
            
        } else {
            
            // Jeśli nie ma żadnego pakietu zwórć atrapę
            data = new TFROBData(TFROBPacket.PACKET_TYPE.EMPTY);
            
        } // if(!readFIFO.isEmpty()){
        } // synchronized(readFIFO){
        
        return data;
    }
    
    /*
     * Wykonuje operacje fizycznego nawiązania połączenia z terminalem
     */
    private void open() throws EFROBException{
        try {
            serialPort.open(connectString);
            // The read timeout must be set after open succeeds, because readPacket depends on the
            // short timeout to return promptly.
            serialPort.setTimeout(TERMINAL_TIMEOUT_READ);
            
        } catch (Exception open) {
            throw new EFROBException("Błąd otwarcia połączenia z terminalem", open);
        } //  try {
    }
    
    /*
     * Wykonuje operacje fizycznego zamknięcia połączenia z terminalem
     */
    private void close(){
        serialPort.close();
    }
    
    /*
     * Wysyła pakiet z danymi do terminala
     */
    private void sendPacket(AFROBData data) throws EFROBException {
        // Timeout transmisji: 3 sekundy
        serialPort.setTimeout(TERMINAL_TIMEOUT_WRITE);

        // The packet is built once. getPacket is called on each attempt, using the current
        // isEncrypted flag.
        TFROBPacket packet = new TFROBPacket(data, dataCharset);
        
        // Wysyłaj pakiet do terminalu. Jeśli we trzech próbach nie uda się
        // wysłać pakietu, zgłoś wyjątek
        int tries = 0;
        
        // Any failure, whether a write error, no reply, NAK or an unexpected byte, is caught below
        // and counts as one attempt. After three attempts the exception ends the communication
        // loop.
        while (tries < 3){
            
            try {
                
                log.logEvent(Level.FINE, TFROBTools.parsePacket(packet.getPacket(isEncrypted), false));

                // Wyślij pakiet do terminala
                portWrite(packet.getPacket(isEncrypted));

                // Sprawdź odpowiedź
                byte error = portGet();
                
                log.logEvent(Level.FINE, TFROBTools.parsePacket(error, true));
                
                switch(error){
                    case 6: // ACK
                        // An ACK counts as terminal activity, so a successful send also postpones
                        // the next T1.
                        lastDataRead = System.currentTimeMillis();
                        
                        return;
                    case 21: // NAK
                        throw new EFROBException("Terminal nie potwiedza otrzymanego pakietu (NAK)");
                    default:
                        throw new EFROBException("Terminal nie potwierdza otrzymanego pakietu.");
                }

            } catch (Exception write) {
                
                log.logEvent(Level.WARNING, "Błąd wysyłania danych do terminala: " + write.getMessage());
                    
                tries++;
                
            } // try {
                
        } // while (tries < 3){
            
        throw new EFROBException("Terminal nie potwierdził otrzymanego pakietu.");
    }
    
    /*
     * Odczytuje pakiet z danymi wysłany przez terminal
     */
    private AFROBData readPacket() {
        // Collects bytes up to and including ETX (3), then one LRC byte. This method never throws:
        // every failure turns into an EMPTY packet.
        List<Byte> data = new ArrayList<>();
        
        try {
            serialPort.setTimeout(TERMINAL_TIMEOUT_READ);

            // Odczytuj dane z portu szeregowego do znaku ETX
            byte key;
            do{
                // Odczytaj znak
                key = portGet();

                // Każdy znak przechowuj w buforze lokalnym
                data.add(key);

                // Jeśli STX (2) nie jest pierwszym znakiem, zgłoś błąd
                if((key == 2) && (data.size() != 1)){
                    throw new EFROBException("Nieprawidłowe dane. Pakiet poprzedzony danymi");
                }
                
                // Jeśli pakiet nadal jest odbierany i odebraliśmy już 
                // 3000 bajtów, skategoryzuj dane jako błędne
                if(data.size() >= 3000){
                    throw new EFROBException("Nieprawidłowe dane. Przekroczono długość wiadomości");
                }
            } while (key != 3); // ETX
            
            // The LRC byte comes right after ETX and is not part of the loop above.
            byte lrc = portGet();
            
            // Dodaj do pakietu bajt LRC
            data.add(lrc);

            // The packet is built before the ACK. If building fails with an EFROBException, the
            // terminal gets a NAK instead.
            TFROBPacket packet = new TFROBPacket(data, dataCharset);

            log.logEvent(Level.FINE, TFROBTools.parsePacket(data, true));
            
            log.logEvent(Level.FINE, TFROBTools.parsePacket((byte)6, false));
            
            // Ok, otrzymaliśmy pakiet do kompletu - potwierdź (ACK)
            portPut((byte)6);

            // The ACK is sent only after the whole frame has been read and built.
            return packet.getData();
            
        } catch(EFROBException ex){
            
            // Jesli cokolwie było w buforze, zgłoś, że to coś nas nie satysfakcjonuje
            if(data.size() > 0){
                log.logEvent(Level.WARNING, "Błąd odczytu danych z terminala: " + ex.getMessage());
                log.logEvent(Level.WARNING, TFROBTools.parsePacket(data, true));
            } // if(data.size() > 0){
            
            // Odrzuć pakiet (NAK)
            log.logEvent(Level.FINE, TFROBTools.parsePacket((byte)21, false));
            try {
                portPut((byte)21);
                
            } catch (Exception write) {
                
                log.logEvent(Level.WARNING, "Błąd wysyłania danych do terminala: " + write.getMessage());
                    
            } // try {
              
            return new TFROBData(TFROBPacket.PACKET_TYPE.EMPTY);
            
        } catch(Exception ex){
            
            // Jesli cokolwie było w buforze, zgłoś, że to coś nas nie satysfakcjonuje
            if(data.size() > 0){
                log.logEvent(Level.WARNING, "Błąd odczytu danych z terminala: " + ex.getMessage());
                log.logEvent(Level.WARNING, TFROBTools.parsePacket(data, true));
            } // if(data.size() > 0){
            
            // Jeśli w buforze komunikacji pojawiły się nieparwidłowe dane poprostu je zignorujemy
            return new TFROBData(TFROBPacket.PACKET_TYPE.EMPTY);
            
        } // try {
    }

    /*
     * Odczytuje bajt z portu szeregowego
     */
    private byte portGet() throws Exception {
        // Every byte read first checks that the port exists and is active.
        portCheck();

        try {
            byte data = serialPort.get();

            // get returns a byte even on timeout. A zero byte count is what separates a real byte
            // from "nothing arrived".
            if(serialPort.bytesReceived() == 0){
                throw new Exception("Terminal nie odpowiada.");
            } // if (serialPort.bytesReceived() == 0){

            return data;

        } catch (ESerialPortException ex) {
            throw new Exception("Błąd podczas odczytu danych", ex);
        } // try {
    }
    
    /*
     * Wysyła bajt do terminala
     */
    private void portPut(byte data) throws Exception {
        portCheck();

        try {
            serialPort.put(data, true);

        } catch (ESerialPortException ex) {
            throw new Exception("Błąd podczas wysyłania danych", ex);
        } // try {
    }
    
    /*
     * Wysyła dane do terminala
     */
    private void portWrite(byte[] data) throws EFROBException {
        portCheck();

        try {
            serialPort.write(data, true);

        } catch (ESerialPortException ex) {
            throw new EFROBException("Błąd podczas wysyłania danych", ex);
        } // try {
    }

    /*
     * Sprawdza poprawność portu szeregowego
     */
    private void portCheck() throws EFROBException {
        // Rejects I/O on a port that is null or no longer active, for example after close() in
        // disableCommunication.
        if (serialPort == null || !serialPort.isActive()) {
            throw new EFROBException("Próba komunikacji na nieaktywnym porcie.");
        } // if (serialPort == null || !serialPort.isActive()){
    }
    
    /**
     * Obiekt wątku komunikacji z terminalem
     */
    private class TFROBCommunicationRunnable implements Runnable {
        private volatile boolean stopped = false;
        
        @Override
        public void run(){
            // Any exception from the loop, such as a send failing three times, ends this thread
            // and tears down the connection.
            try {
                /*
                 * Po nawiązaniu komunikacji z terminalem w pętli obsługujemy:
                 * 
                 * 1.Odbieranie danych z terminala
                 * 2.Wysyłanie danych do terminala 
                 * 3.Obsługę wymaganych timautów z terminala
                 */

                // Czas ostatniego odczytu z terminala
                lastDataRead = System.currentTimeMillis();

                // Najprwdopodobniej jesteśmy połączeni -- wyślijmy pakiet T1
                sendDataT1();
                
                // Pętla operacji
                while(!stopped){
                    
                    // Sprawdzamy odbieranie danych z terminala i go obsługujemy
                    terminalRead();
                    
                    // Obsługa wysyłania danych do terminala
                    terminalWrite();

                    // Sprawdzamy timeouty
                    terminalTimeouts();
                    
                } // while(!stopped){
                
            } catch (Exception e){
            
                // Unless stop() was called, clears both thread references so isConnected becomes
                // false. Only CONTINOUS mode reconnects by itself, after 10 seconds. In SEPARATE
                // mode the caller must call enableCommunication again.
                if(stopped){
                    return;
                }
                disableCommunication();
                
                // Jeśli prcesujemy w trybie ciągłym, spróbuj ponownie
                // skomunkować się z terminalem
                if(mode == TERMINAL_MODE.CONTINOUS){
                
                    // Spróbuj ponownie za 10 sekund
                    TTools.sleep(10 * 1000);
                    
                    enableCommunication();
                    
                } // if(mode == TERMINAL_MODE.CONTINOUS){
                
            } // try {
        }
        
        // Zatrzymuje proces odbierani i nadawania komunikatów
        public void stop(){
            stopped = true;
        }
        
        /**
         * Sends at most one queued packet per loop pass, so reading from the terminal is never
         * starved by a long queue.
         */
        private void terminalWrite() throws EFROBException{
            
            // Jeśli coś jest w kolejce, wysyłamy to do terminala
            // Pobierz dane z kolejki danych do wysłąnia
            AFROBData data;
            synchronized(writeFIFO){
                data = writeFIFO.pollFirst();
            }
            if(data != null){
                
                // Wysyłamy dane do terminala
                sendPacket(data);
                
            } // if(!writeFIFO.isEmpty()){
            
        }
        
        /**
         * T1 and T2 are handled here and never reach readFIFO. A T1 from the terminal is answered
         * with T2. Other known types go to the caller, and EMPTY/UNKNOWN are dropped.
         */
        private void terminalRead() throws EFROBException{
            
            // Odbierz dane z terminala
            AFROBData data = readPacket();
            
            // Obsłuż dane 
            switch(data.getTypPakietu()){
                case EMPTY:
                case UNKNOWN:
                    break;
                case T1:
                    // Zapamiętaj czas ostatniego odczytu
                    lastDataRead = System.currentTimeMillis();

                    // Wyślij pakiet T2
                    sendDataT2();
                    
                    break;
                case T2:
                    // Zapamiętaj czas ostatniego odczytu
                    lastDataRead = System.currentTimeMillis();
                    
                    break;
                default:
                    // Czas ostatniego odczytu
                    lastDataRead = System.currentTimeMillis();

                    // Dołącz pakiet do kolejki danych odebranych
                    synchronized(readFIFO){
                        readFIFO.add(data);
                    }
                    
                    break;
            };
            
        }
        
        /**
         * Limit is 10 s in SEPARATE mode and 30 s in CONTINOUS mode. While the pause flag is set,
         * no T1 is generated however long the silence lasts.
         */
        private void terminalTimeouts() throws EFROBException{
            
            // Maksymalny czas bezczynności terminala
            final int timeout;
            
            if(mode == TERMINAL_MODE.CONTINOUS){
                timeout = TERMINAL_TIMEOUT_IDLE_CONTINOUS;
            } else {
                timeout = TERMINAL_TIMEOUT_IDLE_SEPARATE;
            } 
            
            // Bezczynność terminala?
            if((System.currentTimeMillis() - lastDataRead >= timeout) && !isPauseTerminalCheck){
                
                // Wyślij pakiet T1
                sendDataT1();
                
            } // if(System.currentTimeMillis() - lastDataRead >= timeout){
            
        }

        // Wysyła danę typu T1
        private void sendDataT1() throws EFROBException{
            
            // The loop runs about every 100 ms. Without this check, a T1 would be queued on every
            // pass until the pending one was sent and ACKed.
            boolean isT1 = false;
            
            // Sprawdzamy, czy pakiet T1 nie czeka już w kolejce do wysłania
            synchronized(writeFIFO){
            for(AFROBData queueData: writeFIFO){
                if(queueData.getTypPakietu() == TFROBPacket.PACKET_TYPE.T1){
                    isT1 = true;
                    break;
                } // if(queueData.getTypPakietu() == TFROBPacket.PACKET_TYPE.T1){
            } // for(AFROBData queueData: writeFIFO){
            } // synchronized(writeFIFO){
                        
            if(!isT1){
                TFROBDataT1 data = new TFROBDataT1();
                sendData(data);
            } // if(!isT1){
            
        }
        
        // Dane podtypu T2
        private void sendDataT2() throws EFROBException{
            
            // Reply to a T1 from the terminal, carrying the protocol version, producer and
            // software strings.
            TFROBDataT2 data = new TFROBDataT2();
            data.setWersjaProtokolu(INFO_API_VERSION);
            data.setProducent(INFO_PRODUCER);
            data.setTyp(INFO_SOFTWARE);
            sendData(data);
            
        }
        
    }
    
    /**
     * Obiekt wątku autonomicznego nawiązania komunikacji
     *  z terminalem bankowym
     */
    private class TFROBConnectionRunnable implements Runnable {
        private volatile boolean stopped = false;
        
        @Override
        public void run(){
            // Retries open every 10 seconds until it succeeds or stop() is called.
            while(!stopped){
                try {
                    log.logEvent(Level.INFO, "Próba nawiązania połączenia z terminalem");

                    // Otwórz połączenie z terminalem
                    open();
                    
                    // Uruchomienie komunikacji z terminalem
                    terminalCommunication = new TFROBCommunicationRunnable();
                    new Thread(terminalCommunication).start();
                    
                    // After the communication thread is started, this loop ends. From then on the
                    // communication thread owns the port.
                    stopped = true;

                } catch (Throwable ex){
                
                    // Throwable is caught so that no error from open or thread start ends the
                    // retry loop.
                    log.logEvent(Level.WARNING, "Błąd nawiązania połączenia z terminalem", ex);

                    // Spróbuj ponownie za 10 sekund
                    TTools.sleep(10 * 1000);

                } // try {
            } // while(!stopped){
        }
        
        // Zatrzymuje proces nawiązywanie komunikacji z terminalem
        public void stop(){
            stopped = true;
        }
    }

    /**
     * Typy połączenia komunikacji z terminalem
     */
    public enum TERMINAL_MODE {
        /**
         * SEPARATE: started on demand and not resumed after an error.
         */
        SEPARATE,       // Komunikacja z terminalem uruchamiana na żądanie
        /**
         * CONTINOUS: started in the constructor and reconnected 10 s after any failure of the
         * communication loop.
         */
        CONTINOUS       // Komunikacja z terminalem uruchamiana od razu i wznawiana
                        // po błędzie
    }
    
}
