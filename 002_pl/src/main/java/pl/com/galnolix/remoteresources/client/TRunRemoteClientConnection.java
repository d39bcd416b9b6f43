package pl.com.galnolix.remoteresources.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.SSLSocket;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.transmtypes.ERemoteConnectionException;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.remoteresources.transmtypes.IGetNextPacket;
import pl.com.galnolix.remoteresources.transmtypes.TResourceTransmTypes;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udrchannel.IAsynchUdrChannel;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.udrchannel.IUdrPacket;
import pl.com.galnolix.udrchannel.UdrChannelException;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

/**
 * Watek obslugi połączenia z serwerem zdalnymi zasobami.
 */
class TRunRemoteClientConnection implements Runnable {

    private long locLastBeforeSend = 0;
    private long locLastBeforeReceive = 0;

    int ilePakietow = 0;
    private boolean locIsWaitingForPacket = false;
    private long locPacketCount = 0;

    private IEventJournal locEventJournal;      // Dziennik
    boolean locSkipNoErrorMsg = false;          // czy pomijac komunikaty informacyjne w dzienniku
    private String clientAddress = "";          // Adres IP klienta 
    private Integer clientPort;
    // Zmienne opisujace stan watku
    private boolean FinishThread = false;      // True - prosba o zakończenie watku

    // Polaczenie sieciowe 
    private InputStream locInputStream = null;  // Strumień wejściowy z gniazda umozliwiajacego polaczenie
    private OutputStream locOutputStream = null;// Strumień wyjściowy do gniazda umozliwiajacego polaczenie
    private Socket locSocket = null;            // Gniazdo umozliwiajace polaczenie
    private boolean locIsCompressed = false;    // czy stosowac kompresj w polaczeniu
    private boolean locIsJson = false;          // czy serwer komunikuje sie formacie JSON ?
    private IAsynchUdrChannel channel = null;   // W kanale wysylamy dokumenty UDR.

    // Parametry polaczenia
    private long locTimeout = 60000;          // Timeout polaczenia  (domyslny 60 sekund )
    private long locLivenessTimeout = 60000;  // Jak czesto nalezy sprawdzac czy druga strona zyje w ms
    private boolean sleepedThread = true;       // czy watek uspiony?
    private int sleepTime = 10;                 // czas uspienia watku w ms

    //stale
    private int MAX_COUNT = 100;        // maksymalna liczba rekorda, przesysanych naraz

    // Sterowanie watkiem
    private long locTimeLastPacket = 0;         // Czas odbioru ostatniego pakietu (aby sprawdzic czy nastapil timeout polaczenia)
    private ArrayList<TTmpPacket> locDataToSendList = new ArrayList<TTmpPacket>();  // lista danych do wyslania opis-udr przed wys.
    private ArrayList<TTmpPacket> locDataSendedList = new ArrayList<TTmpPacket>();  // lista danych do wyslania oczekujacych na odpow.
    private ArrayList<IUdrPacket> locReceivedPacketList = new ArrayList<IUdrPacket>();// lista wyjsciowa danych - opis-udr
    private UdrChannelException locCommException = null;    // odebrany wyjatek komunikacyjny w watku
    private ArrayList<TResourceTransmTypes.IStructIterator> locUdrIteratorList = new ArrayList<TResourceTransmTypes.IStructIterator>();
    private IConnectionStateListener locConnectionListener = null;  // Obserwator zmiany stanu polaczenia
    private boolean locIsMsgToConsole = false;   // czy wysylac komunikaty do konsoli

    // Sprawdzenie podtrzymywania polaczenia
    private boolean locPingSent = false;                    // Czy wyslano pakiet Ping i oczekujemy odpowiedzi
    private boolean locConnectionLostSignaled = false;      // Czy polaczenie jest aktualnie uznane za nie istniejace
    private boolean locClosedAll = false;           // czy zamknieto juz wszystko

    // -----------------------------------------------------------------------------

    /**
     * Pomocnicza klasa reprezentujaca dane to wyslania
     */
    private class TTmpPacket {

        String locDesc = "";          // opis po konwersji  XML ==> UDR
        String locId = "";         // ID rozkazu
        UdrStruct locData = null; // dane XDR do wyslania
        boolean locSendOnly = false;    // czy pakiet wysylany bez oczekiwania na odpowiedz
        long locTimeSendData = 0; // czas wyslania do serwera

        TTmpPacket(String decs, UdrStruct data, boolean sendonly, String id) {
            locDesc = decs;
            locData = data;
            locSendOnly = sendonly;
            locId = id;
        }
    }

    // --------------------------------------------------------------------------
    /**
     * Negocjacja parametrów połączenia (JSON, kompresja) z drugą stroną.
     * Nagłówek ma 32 bajty; pierwszy bajt 'F' oznacza zapis szesnastkowy.
     */
    private void negocjujPolaczenie() throws IOException {
        // Hex mode is fixed on, so the header always leaves in the hexadecimal form: byte 0 is 'F'
        // (70) and bytes 1..31 are hex-encoded.
        boolean hexMode = true;
        byte[] header = new byte[32];
        Arrays.fill(header, (byte) 0);
        // In raw form byte 0 holds -1 and byte 1 carries the flags: bit 1 asks for JSON, bit 2
        // asks for compression. Both set gives 3.
        header[0] = -1;
        if (locIsJson) {
            header[1] |= 1;
        }
        if (locIsCompressed) {
            header[1] |= 2;
        }
        // Only bytes 1..31 are encoded, because byte 0 is replaced by the 'F' marker. The raw -1
        // marker is never sent in this mode.
        if (hexMode) {
            byte[] hexHeader = new byte[32];
            hexHeader[0] = 70;
            for (int i = 1; i < hexHeader.length; i++) {
                hexHeader[i] = TResourceTransmTypes.toHex(header[i]);
            }
            header = hexHeader;
        }
        locOutputStream.write(header);
        locOutputStream.flush();
        // The short pause gives the other side time to answer before the blocking read.
        // Interruption is ignored here.
        try {
            Thread.sleep(50);
        } catch (Throwable ex) {
        }
        // The reply reuses the same 32-byte buffer. If the reply does not start with 'F', its
        // bytes are taken as raw flags.
        locInputStream.read(header);
        // odpowiedz w postaci szesnastkowej
        if (header[0] == 70) {
            byte[] rawHeader = new byte[32];
            for (int i = 1; i < rawHeader.length; i++) {
                rawHeader[i] = TResourceTransmTypes.fromHex(header[i]);
            }
            header = rawHeader;
        }
        // The peer's answer decides the final mode. A flag requested here but cleared by the
        // server is switched off locally, and the reverse also holds.
        if ((header[1] & 1) > 0) {
            locIsJson = true;
        } else {
            locIsJson = false;
        }
        if ((header[1] & 2) > 0) {
            locIsCompressed = true;
        } else {
            locIsCompressed = false;
        }
    }

    // --------------------------------------------------------------------------
    /**
     * Konstruktor watku połączeniowego z serwerem zdalnych zasobów.
     *
     * @param nsocket gniezdo łączące się z serwerem zdalnych zasbów
     * @param neventJournal dziennik zdarzeń (moze byc null, gdy ma go nie być)
     * @param converter konwerter na folygę nazw pól struktur UDR, będacych
     * identyfikatorami w komunikacji zdalnej
     * @param timeout czas oczeiwania na rozkazy w milisekundach
     * @throws java.io.IOException
     * @throws UdrChannelException
     */
    TRunRemoteClientConnection(Socket nsocket,
            IEventJournal neventJournal,
            IUdrIdentifierConverter converter,
            boolean connectionLostSignaled,
            int timeout, boolean isCompressed, boolean isJson, boolean locSkipNoErrorMsg) throws IOException, UdrChannelException {
        this.locSkipNoErrorMsg = locSkipNoErrorMsg;
        doConstructor(nsocket, neventJournal, converter, connectionLostSignaled, timeout, isCompressed, isJson);

    }

    TRunRemoteClientConnection(Socket nsocket,
            IEventJournal neventJournal,
            IUdrIdentifierConverter converter,
            boolean connectionLostSignaled,
            int timeout, boolean isCompressed, boolean isJson) throws IOException, UdrChannelException {
        doConstructor(nsocket, neventJournal, converter, connectionLostSignaled, timeout, isCompressed, isJson);
    }

    /*
     * Metoda - konstruktor 
     */
    private void doConstructor(Socket nsocket,
            IEventJournal neventJournal,
            IUdrIdentifierConverter converter,
            boolean connectionLostSignaled,
            int timeout, boolean isCompressed, boolean isJson) throws IOException, UdrChannelException {

        locEventJournal = neventJournal;

        locSocket = nsocket;
        // Compression is only ever switched on for plain sockets. On an SSLSocket, locIsCompressed
        // keeps its default of false.
        if (!(locSocket instanceof SSLSocket)) {
            locIsCompressed = isCompressed;
        }
        locIsJson = isJson;
        // JSON takes priority: it always switches compression off. That makes the
        // JSON-plus-compression branch below unreachable from this path.
        if (locIsJson) {
            locIsCompressed = false;
        }
        setLocConnectionLostSignaled(connectionLostSignaled);

        // strumienie komunikacji        
        locOutputStream = locSocket.getOutputStream();
        locInputStream = locSocket.getInputStream();

        // The channel type must match what the server expects. Compressed and JSON streams cannot
        // be read by the plain binary channel, or the other way round.
        if (locIsCompressed) {
            // With syncFlush set to true, every flush pushes out the deflated bytes written so
            // far. Without it, small packets could sit in the deflater buffer and the other side
            // would never receive them.
            DeflaterOutputStream dos = new DeflaterOutputStream(locOutputStream, true);
            if (locIsJson) {
                channel = UdrChannelFactory.createJsonAsynchUdrChannel(locInputStream, dos, true);
            } else {
                channel = UdrChannelFactory.createAsynchUdrChannelCompressed(locInputStream, dos);
            }
        } else if (locIsJson) {
            channel = UdrChannelFactory.createJsonAsynchUdrChannel(locInputStream, locOutputStream, false);
        } else {
            channel = UdrChannelFactory.createAsynchUdrChannel(locInputStream, locOutputStream);
        }

        // The converter has to be set before the first send or receive, so that field identifiers
        // are translated the same way on both sides.
        channel.setUdrIdentifierConverter(converter);

        // Czekanie, aby ustabilizowalo sie polaczenie
        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {

            if (locEventJournal != null) {
                locEventJournal.logEvent(Level.INFO, "[TRunRemoteClientConnection:<init>] Wystąpił błąd przy wywołaniu funckji Thread.sleep ", ex);
            }

            // Jeśli błąd jest przy uśpieniu watku, to jedyna sensowna decyzja tego,
            // aby zamknac połączenie i watek
            // ale zeby akrywoac kod;kt√≥ry ma w takiej sytuacji nastapic
            // to leczy tylko logujemy.
        }

        clientAddress = nsocket.getInetAddress().getHostAddress();
        clientPort = nsocket.getPort();
        clientAddress = clientAddress + ":" + clientPort.toString();

        if (locSocket instanceof SSLSocket) {
            if (locEventJournal != null && !locSkipNoErrorMsg) {
                locEventJournal.logEvent(Level.INFO, "[TRunRemoteClientConnection:<init>] Połączenie SSL z serwerem o adresie IP " + clientAddress);
            }
        } else {
            if (locEventJournal != null && !locSkipNoErrorMsg) {
                locEventJournal.logEvent(Level.INFO, "[TRunRemoteClientConnection:<init>] Połączenie z serwerem o adresie IP " + clientAddress);
            }
        }

        // Starting the liveness clock here stops a ping from being sent straight after connecting.
        locTimeLastPacket = System.currentTimeMillis();
        // locTimeout is used in two places. It bounds each channel.send, and it sets how long a
        // sent packet may wait for its answer.
        locTimeout = timeout;
    }

  // --------------------------------------------------------------------------
    /**
     * Konstruktor watku połączeniowego z serwerem zdalnych zasobów.
     * WERSJA DEBUG pozwala na logowanie udr chennel do pliku wskazanego w
     * debugName
     *
     * @param nsocket gniezdo łączące się z serwerem zdalnych zasbów
     * @param neventJournal dziennik zdarzeń (moze byc null, gdy ma go nie być)
     * @param converter konwerter na folygę nazw pól struktur UDR, będacych
     * identyfikatorami w komunikacji zdalnej
     * @param timeout nieuzywany
     * @param debugName plik do zapisania akcji w rękawie komunikacyjnym
     * @throws java.io.IOException
     * @throws UdrChannelException
     */
    TRunRemoteClientConnection(Socket nsocket,
            IEventJournal neventJournal,
            IUdrIdentifierConverter converter,
            boolean connectionLostSignaled,
            int timeout, String debugName, boolean isCompressed, boolean isJson) throws IOException, UdrChannelException {
        locSocket = nsocket;
        setLocConnectionLostSignaled(connectionLostSignaled);

        // strumienie komunikacji        
        locOutputStream = locSocket.getOutputStream();
        locInputStream = locSocket.getInputStream();
        // This constructor always uses the plain uncompressed, non-JSON channel, whatever
        // isCompressed and isJson say. The timeout argument is not stored, so the 60000 ms default
        // stays in force.
        locIsCompressed = false;
        locIsJson = false;

        if (locIsCompressed) {
            DeflaterOutputStream dos = new DeflaterOutputStream(locOutputStream, true);
            if (locIsJson) {
                channel = UdrChannelFactory.createJsonAsynchUdrChannelDebug(locInputStream, dos, debugName);
            } else {
                channel = UdrChannelFactory.createAsynchUdrChannelCompressedDebug(locInputStream, dos, debugName);
            }
        } else if (locIsJson) {
            channel = UdrChannelFactory.createJsonAsynchUdrChannelDebug(locInputStream, locOutputStream, debugName);
        } else {
            channel = UdrChannelFactory.createAsynchUdrChannelDebug(locInputStream, locOutputStream, debugName);
        }

        channel = UdrChannelFactory.createAsynchUdrChannelDebug(locInputStream, locOutputStream, debugName);
        channel.setUdrIdentifierConverter(converter);

        // Czekanie, aby ustabilizowalo sie polaczenie
        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {

            if (locEventJournal != null) {
                locEventJournal.logEvent(Level.INFO, "[TRunRemoteClientConnection:<init>] Wystąpił błąd przy wywołaniu funckji Thread.sleep ", ex);
            }

            // Jeśli błąd jest przy uśpieniu watku, to jedyna sensowna decyzja tego,
            // aby zamknac połączenie i watek
            // ale zeby akrywoac kod;kt√≥ry ma w takiej sytuacji nastapic
            // to leczy tylko logujemy.
        }

        // Pobranie adesu IP klienta
        clientAddress = nsocket.getInetAddress().getHostAddress();
        clientPort = nsocket.getPort();
        clientAddress = clientAddress + ":" + clientPort.toString();

        // locEventJournal is only assigned at this point, so the sleep-interrupt logging above
        // always sees null in this constructor.
        locEventJournal = neventJournal;

        if (locEventJournal != null) {
            locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:<init>] Połączenie z serwerem o adresie IP " + clientAddress);
        }

        locTimeLastPacket = System.currentTimeMillis();
    }

    // --------------------------------------------------------------------------
    /**
     * Zamyka połączenie z modułem (o ile nie zamknięto go już wcześniej)
     */
    public void closeConnection() {

        // Closing is idempotent. The receiver thread can call it on CloseConnection at the same
        // time as an external caller does.
        if (locClosedAll) {
            return;
        }

        // Zaznaczamy prośbę o zakończenie
        setFinishRequest();

        // Zamykamy strumienie
        try {
            // Pending output is flushed first, so a final packet still in the buffer (or in the
            // deflater) is not lost when the socket closes.
            locOutputStream.flush();
            locInputStream.close();
            locOutputStream.close();

            // Zamykamy połączenie
            locSocket.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        locClosedAll = true;
        if (locEventJournal != null && !locSkipNoErrorMsg) {
            locEventJournal.logEvent(Level.INFO, "[TRunRemoteClientConnection:closeConnection] Zamknięto połączenie z serwerem " + clientAddress + "]");
        }

    }

    private synchronized void setLastBeforeSend(long l) {
        locLastBeforeSend = l;
    }

    private synchronized void setLastBeforeReceive(long l) {
        locLastBeforeReceive = l;
    }

    /**
     * A value of 0 means no send or receive is in progress. A call counts as hung once it has run
     * longer than locTimeout plus 60 s; with the default 60000 that is 120000 ms.
     */
    public synchronized boolean isSendReceiveTimeout() {

        if (locLastBeforeReceive != 0) {
            if (System.currentTimeMillis() - locLastBeforeReceive > locTimeout + 60000) {
                return true;
            }
        }
        if (locLastBeforeSend != 0) {
            if (System.currentTimeMillis() - locLastBeforeSend > locTimeout + 60000) {
                return true;
            }
        }

        return false;
    }

    private synchronized boolean getIsWaitingForPacket() {
        return locIsWaitingForPacket;
    }

    private synchronized void setIsWaitingForPacket(boolean n) {
        locIsWaitingForPacket = n;
    }

    @Override
    public void run() {

        while (!isFinishRequested()) {
            try {
                // Only one receiver thread exists at any time. A new one is started only after the
                // previous one clears the waiting flag in its finally block.
                if (!getIsWaitingForPacket()) {
                    Runnable receiver = new Runnable() {
                        @Override
                        public void run() {
                            boolean error = false;
                            try {
                                // The receive timestamp brackets the blocking receive, so
                                // isSendReceiveTimeout can detect a receive that never returns. It
                                // is reset to 0 as soon as a packet arrives.
                                setLastBeforeReceive(System.currentTimeMillis());
                                IUdrPacket packet;
                                packet = channel.receive();
                                setLastBeforeReceive(0);
                                ilePakietow++;

                                TResourceTransmTypes.PacketType packetType = TResourceTransmTypes.typeFromString(packet.getDesc());

                                if (locIsMsgToConsole) {
                                    System.out.println("Przyszlo: " + packetType + ", Id:" + packet.getId());
                                }

                                // Obsluga typu pakietu
                                switch (packetType) {

                                    case NextIteratorData:
                                        // The server asks for the next chunk of a local iterator.
                                        // The reply goes out under the same packet id.
                                        setNextIteratorPacket(packet);
                                        break;

                                    case Result:
                                    case IteratorResponse:
                                        setResponsePacket(packet, true);
                                        break;

                                    case Message:
                                        setMessagePacket(packet);
                                        break;
                                    // z tej bierzemy potwierdzenie rejestracji
                                    case RegisterResource:
                                        setResponsePacket(packet, true);
                                        break;

                                    // z tego bierzemy potwierdzenie blokady
                                    case LockResource:
                                        setResponsePacket(packet, true);
                                        break;

                                    case Response:
                                        setResponsePacket(packet, true);
                                        break;

                                    case PingRequest:
                                        // The ping is answered straight away, echoing the ping's
                                        // Id field, so the server does not declare this connection
                                        // dead.
                                        doSendPingResponse(packet.getData());
                                        break;

                                    case PingResponse:
                                        if (locIsMsgToConsole) {
                                            System.out.println("Przyszlo: PingResponse");
                                        }
                                        break;

                                    case UdrData:
                                        if (locIsMsgToConsole) {
                                            System.out.println("Przyszlo: UdrData");
                                        }
                                        break;

                                    case CloseConnection:
                                        // closeConnection sets the finish flag, so the main loop
                                        // exits after this iteration.
                                        closeConnection();
                                        break;

                                    default:
                                        // Unknown packet types are still queued as responses, so a
                                        // caller waiting on that id gets released.
                                        setResponsePacket(packet, true);
                                        break;

                                }

                                // Any received packet, including a ping, counts as proof of life.
                                // It resets the ping state and may signal that the connection has
                                // been restored.
                                activityCheckReset();

                            } catch (UdrChannelException packetException) {
                                // Błąd otrzymania/wysłania pakietu
                                error = true;
                                // The stored exception is thrown to whoever is currently waiting
                                // in receiveStruct.
                                setResponseException(packetException);
                            } catch (Exception ex) {
                                error = true;
                            } finally {
                                // After a failure, the 5 s pause limits how fast receiver threads
                                // are recreated. Without it, a dead socket would make the loop
                                // spawn threads with no delay.
                                if (error) {
                                    // To tylko obejście. W bardzo złej sytuacji (gdy serwer 
                                    // przestał odpowiadać), to działanie powoduje tight loop
                                    // Dlatego próbujemy ograniczać aktywność.
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                    }
                                }

                                // The flag is cleared in finally, so the main loop can start the
                                // next receiver even after an exception.
                                setIsWaitingForPacket(false);
                            }
                        }
                    };
                    setIsWaitingForPacket(true);
                    // The thread is a daemon so that a receive blocked on a silent socket does not
                    // keep the JVM alive.
                    Thread th = new Thread(receiver, "PacketWaiting - RemoteResourcesClient");
                    th.setDaemon(true);
                    th.start();
                }

                // wysyłanie pakwiwt
                TTmpPacket tmpPacket = getPacketToSend();

                // Czas na wysłanie pakietu ?
                if (tmpPacket != null) {
                    // Wysyłamy dane ze strumienia do serwera
                    try {
                        // Fire-and-forget packets are never tracked. Every other packet is timed
                        // from the moment it is sent, and tracked before the answer can arrive.
                        if (!tmpPacket.locSendOnly) {
                            synchronized (this) {
                                tmpPacket.locTimeSendData = System.currentTimeMillis();
                                locDataSendedList.add(tmpPacket);
                            }
                        }

                        // The send timestamp brackets the send, so a send that hangs past
                        // locTimeout plus 60 s shows up in isSendReceiveTimeout.
                        setLastBeforeSend(System.currentTimeMillis());
                        channel.send(tmpPacket.locData, tmpPacket.locDesc, tmpPacket.locId, locTimeout);
                        setLastBeforeSend(0);

                        if (locIsMsgToConsole) {
                            System.out.println("Wyslane [channel.send]: " + tmpPacket.locDesc + ", Id:" + tmpPacket.locId);
                        }
                    } catch (UdrChannelException er) {
                        synchronized (this) {
                            locDataSendedList.remove(tmpPacket);
                        }
                        // A send failure is passed to the waiting caller instead of ending the
                        // loop.
                        setResponseException(er);
                    }
                }

                //sprawdzenie polaczenia
                if (isTimeForPing()) {
                    try {
                        doSendPingRequest();
                    } catch (Exception ex) {
                    }
                }

                // Expired requests are turned into exceptions on every pass, so a waiting
                // receiveStruct does not spin forever.
                setTimeOutException();

            } catch (RuntimeException ex) {
                ex.printStackTrace();

            }
            if (sleepedThread) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ex) {
                    if (locEventJournal != null) {
                        locEventJournal.logEvent(Level.INFO, "[TRunRemoteClientConnection:run] Wystąpił błąd przy wywołaniu funckji Thread.sleep ", ex);
                    }
                    // Jeśli błąd jest przy uśpieniu watku, to jedyna sensowna decyzja tego,
                    // aby zamknac połączenie i watek
                    setFinishRequest();

                }
            }

        }
        if (locEventJournal != null && !locSkipNoErrorMsg) {
            locEventJournal.logEvent(Level.INFO, "[TRunRemoteClientConnection:run] Koniec działania wątku połączeniowego z serwerem zdalnym [" + clientAddress + "]");
        }
    }

    //----------------------------------------------------------------------------------------
    /**
     * Oczekuje na pakiet o podanym id *
     *
     * @param id id oczekiwanego pakietu
     * @return udr struktura danych z odpowiedzi
     * @throws UdrChannelException gdy nastąpi bład komunikacji z
     * serwerem(module)
     */
    IUdrPacket receiveStruct(String id) throws UdrChannelException {

        // This polls the shared response queue. The answer is delivered by the receiver thread,
        // not read from the socket here.
        while (true) {
            IUdrPacket packet = getResponsePacket(id);
            if (packet != null) {
                // Packets with an empty id and a stale exception are discarded, so they do not
                // leak into the next call.
                clearResponseData();
                return packet;
            }

            // The exception is checked only after the queue has been checked. An answer that
            // arrived before a later error is still returned.
            UdrChannelException uce = getResponseException();
            if (uce != null) {
                clearResponseData();
                throw uce;
            }

            // Czy polaczenie zeszlo
            if (getLocConnectionLostSignaled()) {
                throw UdrChannelFactory.createUdrChannelException(
                        "[TRunRemoteClientConnection:receiveStruct] Brak połączenia z zasobem zdalnym [" + "locConnectionLostSignaled is TRUE" + "]");
            }

            if (isFinishRequested()) {
                throw UdrChannelFactory.createUdrChannelException(
                        "[TRunRemoteClientConnection:receiveStruct] Połączenie z zasobem zdalnym zostało zamknięte");
            }

            // w naszym wypadu nie czeme przy blokujacym soketem blokujacej metodzie receive zwyklym czekaniu na dane
            if (sleepedThread) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ex) {

                    if (locEventJournal != null) {
                        locEventJournal.logEvent(Level.INFO, "[TRunRemoteClientConnection:receiveStruct] Wystąpił błąd przy wywołaniu funkcji Thread.sleep ", ex);
                    }

                    throw UdrChannelFactory.createUdrChannelException(
                            "[TRunRemoteClientConnection:receiveStruct] Przerwanie w trakcie funkcji Thread.sleep" + "]");
                }
            }

        }

    }

    /**
     * Wysyła strukturę do modułu w asynchronicznym trybie bez oczekiwania na
     * odpowiedź.
     *
     * @param packetDesc opis pakietu udr
     * @param struct dane wejściowe procedury
     * @return id wysłanego pakietu
     */
    String sendStruct(String packetDesc, UdrStruct struct) {
        String packetId = generatePacketId();
        if (locIsMsgToConsole) {
            System.out.println("[sendStruct]: " + packetDesc + ", Id: " + packetId);
        }

        sendStructWithPacketId(packetDesc, struct, packetId);

        // The id is returned so the caller can match the answer with receiveStruct.
        return new String(packetId);
    }

    private synchronized String generatePacketId() {
        // Ids are sequential decimal strings starting at "0" ("0", "1", "2", ...). They are
        // synchronized so that concurrent senders never share an id.
        String id = new Long(locPacketCount++).toString();
        return id;
    }

    String sendIterator(String packetDesc, UdrClosableIterator it) {
        String id = generatePacketId();
        // The iterator is registered locally under itId. The server pulls further chunks through
        // NextIteratorData packets that carry that id.
        Long itId = TResourceTransmTypes.addUdrIteratorToList(locUdrIteratorList, it);
        sendIteratorStruct(packetDesc, id, itId);
        return id;

    }

    /**
     * At most MAX_COUNT records (100) go into one packet. Later chunks are sent only when the
     * server asks for them.
     */
    private void sendIteratorStruct(String packetDesc, String idPack, Long itId) {
        UdrTable table;
        try {

            table = TResourceTransmTypes.getUdrTableFormStructIteratorListById(
                    locUdrIteratorList, itId, MAX_COUNT, locEventJournal);

        } catch (UdrException ex) {
            // A failure while reading the iterator is still sent under the same packet id, so the
            // server's wait for that id ends with an error instead of a timeout.
            UdrStruct sendStruct = TResourceTransmTypes.createPacketUdrException(itId, ex);

            // Wysyłamy strukturę do dodania
            setPacketToSend(packetDesc, sendStruct, false, idPack);

            return;
        }
        UdrStruct sendStruct = TResourceTransmTypes.createPacketForIterator(
                itId, MAX_COUNT, table);

        // Wysyłamy strukturę do uruchomienia. Na odpowiedź nie czekamy, tylko idziemy dalej
        setPacketToSend(packetDesc, sendStruct, false, idPack);
    }

    /*
     * Wysyła strukturę z podanym id pakietu
     */
    void sendStructWithPacketId(String packetDesc, UdrStruct struct, String packetId) {
        // Leftover unsolicited packets and any old exception are cleared before a new request is
        // queued.
        clearResponseData();
        setPacketToSend(packetDesc, struct, false, packetId);
    }


    /**
     * Wysyła strukturę do modułu i oczekuje na odpowiedź (Sync mode)
     *
     * @param packetDesc opis pakietu udr
     * @param struct dane wejściowe procedury
     * @return pakiet z odpowiedzią
     */
    IUdrPacket sendStructAndReceiveStruct(String packetDesc, UdrStruct struct) throws UdrChannelException {
        if (locIsMsgToConsole) {
            System.out.println("Wysyłam i czekam [sendAndReceive]: " + packetDesc);
        }

        // tu uzyskujemy id pakietu
        String packetId = sendStruct(packetDesc, struct);

        // Oczekujemy na pakiet z odpowiedzią
        return receiveStruct(packetId);

    }

    /**
     * Wysyła strukturę do modułu w asynchronicznym trybie bez czekania na
     * odpowiedź *
     *
     * @param packetDesc opis pakietu udr
     * @param struct dane wejściowe procedury
     */
    void sendStructOnly(String packetDesc, UdrStruct struct) throws UdrChannelException {
        if (locIsMsgToConsole) {
            System.out.println("Tylko wysyłam: " + packetDesc);
        }

        // Wysyłamy strukturę do uruchomienia. Na odpowiedź nie czekamy.
        setPacketToSend(packetDesc, struct, true, "");

        // Czekamy chwilę
        try {
            // The sleep gives the connection thread a chance to send the packet before the caller
            // continues.
            Thread.sleep(250);
        } catch (InterruptedException ex) {
            if (locEventJournal != null) {
                locEventJournal.logEvent(Level.INFO, "[TRunRemoteClientConnection:sendStructOnly] Wystąpił błąd przy wywołaniu funckji Thread.sleep ", ex);
            }

            // Jeśli błąd jest przy uśpieniu watku, to jedyna sensowna decyzja tego,
            // aby zamknac połączenie i watek
            // ale zeby akrywoac kod;kt√≥ry ma w takiej sytuacji nastapic
            // to leczy tylko logujemy.
        }

    }

    // ----------------------------------------------------------------------------------
    void setConnectionListener(IConnectionStateListener conl) {
        locConnectionListener = conl;
    }

    // ****************************  Sekcja synchronizowana ***********************
    synchronized private void setFinishRequest() {
        FinishThread = true;
    }

    synchronized private boolean isFinishRequested() {
        return FinishThread;
    }

    synchronized private void setPacketToSend(String packetDesc, UdrStruct packetData, boolean sendOnly, String id) {
        locDataToSendList.add(new TTmpPacket(packetDesc, packetData, sendOnly, id));
    }

    synchronized private TTmpPacket getPacketToSend() {
        if (locDataToSendList.size() == 0) {
            return null;
        } else //kolejnosci utworzenia
        {
            // Removing from the head keeps packets in first-in, first-out order.
            return locDataToSendList.remove(0);
        }

    }

    synchronized private void removeFromSendedList(String id) {
        // The loop walks backwards so that removing an element does not skip the next one. Ids are
        // compared without regard to case.
        for (int j = locDataSendedList.size() - 1; j >= 0; j--) {
            if (locDataSendedList.get(j).locId.compareToIgnoreCase(id) == 0) {
                locDataSendedList.remove(j);
            }
        }
    }

    synchronized private void changeSendTimeInSendedList(String id, Long time) {
        for (int j = locDataSendedList.size() - 1; j >= 0; j--) {
            if (locDataSendedList.get(j).locId.compareToIgnoreCase(id) == 0) {
                locDataSendedList.get(j).locTimeSendData = time;
            }
        }

    }

    synchronized private void setResponsePacket(IUdrPacket packet, boolean removeFromSended) {
        if (locIsMsgToConsole) {
            System.out.println("Jestem w funkcji setResponsePacket. Type: " + packet.getDesc() + ", removeFromSended:" + removeFromSended);
        }
        // A response is queued even when no caller is waiting for its id. It stays in the queue
        // until it is matched by id or, when its id is empty, cleared.
        locReceivedPacketList.add(packet);

        if (removeFromSended) {
            removeFromSendedList(packet.getId());
        }
    }

    synchronized private void setResponseException(UdrChannelException ex) {
        locCommException = ex;
    }

    synchronized private IUdrPacket getResponsePacket(String id) {
        try {
            //sprawdzamy czy jest więcej niz jeden pakiet w kolejce
            if (locReceivedPacketList.size() > 1) {
                if (locIsMsgToConsole) {
                    System.out.println("Mam więcej niż 1 odpowiedź w kolejce: " + locReceivedPacketList.size());
                }

                for (int i = 0; i < locReceivedPacketList.size(); i++) {
                    IUdrPacket packet = locReceivedPacketList.get(i);
                    if (locIsMsgToConsole) {
                        System.out.print(packet.getDesc() + ":" + packet.getId() + "|");
                    }

                }

                if (locIsMsgToConsole) {
                    System.out.println();
                }
            }
            for (int i = 0; i < locReceivedPacketList.size(); i++) {
                IUdrPacket packet = locReceivedPacketList.get(i);
                if (locIsMsgToConsole) {
                    System.out.println("Mam jakąś odpowiedz w kolejce. Typ: " + packet.getDesc() + ", id:" + packet.getId() + ". Szukam ID=" + id);
                }

                if (packet.getId().compareToIgnoreCase(id) == 0) {
                    if (locIsMsgToConsole) {
                        System.out.println("Zwrocilem odpowiedz");
                    }

                    // Only the first packet with a matching id is taken. Any later duplicates stay
                    // in the queue.
                    return locReceivedPacketList.remove(i);

                }
            }
        } finally {
            if (locReceivedPacketList.size() > 1) {
                if (locIsMsgToConsole) {
                    System.out.println("Po wszystkim nadal mam  więcej niż 1 odpowiedź w kolejce:" + locReceivedPacketList.size());
                }

                for (int i = 0; i < locReceivedPacketList.size(); i++) {
                    IUdrPacket packet = locReceivedPacketList.get(i);
                    if (locIsMsgToConsole) {
                        System.out.print(packet.getDesc() + ":" + packet.getId() + "|");
                    }
                }

                if (locIsMsgToConsole) {
                    System.out.println();
                }
            }
        }

        return null;
    }

    synchronized private UdrChannelException getResponseException() {
        return locCommException;
    }

    synchronized private void clearResponseData() {
        for (int i = locReceivedPacketList.size() - 1; i >= 0; i--) {
            // Only packets with an empty id are dropped. Answers waiting for other callers are
            // kept.
            if (locReceivedPacketList.get(i).getId().length() == 0) {
                locReceivedPacketList.remove(i);
            }
        }

        locCommException = null;

    }
    // *********************** Sprawdzenie utrzymania połączenia z serwerem

    private void doSendPingRequest() throws UdrChannelException {
        // tworzenie pakietu pingowego
        UdrStruct pack = TResourceTransmTypes.createPacketPingRequest();
        // oznaczenie ze czekamy na odpowiedz
        locPingSent = true;
        // Sending a ping restarts the liveness interval. If no packet arrives within the next
        // interval, the connection is treated as lost.
        locTimeLastPacket = System.currentTimeMillis();

        // wysyłanie pakietu pingowego
        channel.send(pack, TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.PingRequest), "", locTimeout);
    }

    private void doSendPingResponse(UdrStruct pack) throws UdrChannelException {

        String idPing = "";
        try {
            // If the ping has no Id field, the response echoes an empty id.
            idPing = pack.getFieldStringValue("Id");
        } catch (UdrException ex) {
        }

        pack = TResourceTransmTypes.createPacketPingResponse(idPing);
        channel.send(pack, TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.PingResponse), "", locTimeout);
    }

    private void activityCheckReset() {
        // Druga strona odpowiada - nie czekamy juz na odpowiedz na ping
        locTimeLastPacket = System.currentTimeMillis();
        locPingSent = false;

        // Połączenie powróciło
        if (getLocConnectionLostSignaled()) {
            // Powiadamiamy obserwatora przywrócenia połączenia
            if (locConnectionListener != null) {
                // The listener is told about the restore only once, on the change from lost to
                // live.
                locConnectionListener.connectionRestored();
            }

            setLocConnectionLostSignaled(false);
        }

    }

    private boolean isTimeForPing() {
        // After the first silent interval (60 s by default) a ping is requested. If a second
        // interval passes with that ping still unanswered, the connection is marked lost.
        if (System.currentTimeMillis() - locTimeLastPacket > locLivenessTimeout) {
            if (locPingSent) {
                // connectionLost fires only on the change from live to lost, not on every later
                // check.
                if (locConnectionListener != null && !getLocConnectionLostSignaled()) {
                    locConnectionListener.connectionLost();
                }
                setLocConnectionLostSignaled(true);
            } else {
                return true;
            }
        }
        return false;
    }

    private synchronized void setTimeOutException() {

        for (int i = locDataSendedList.size() - 1; i >= 0; i--) {
            TTmpPacket pack = locDataSendedList.get(i);

            // A request expires 100 ms before locTimeout; with 60000 that is after 59900 ms. The
            // expired request is removed from the list, so it raises only one exception.
            if (System.currentTimeMillis() - pack.locTimeSendData > (locTimeout - 100)) {
                // podniesc wyjatek na informacje klienta
                setResponseException(UdrChannelFactory.createUdrChannelException(
                        "Upłynął czas oczekiwania na dane [packetDesc:" + pack.locDesc + " i packetId: " + pack.locId + "]: " + locTimeout + " ms."));
                locDataSendedList.remove(i);

            }
        }

    }

    /**
     * Obsługa pakietu Message, zależnie od flagi oczekiwania na odpowiedź
     */
    private void setMessagePacket(IUdrPacket packet) throws UdrException {

        // A message that needs an answer completes the request. Any other message only shows that
        // the server is still working.
        if (TResourceTransmTypes.packetMessageIsAswerNeeded(packet.getData())) {
            // usuwamy pakiet z listy czekajacych na odpowiedz
            setResponsePacket(packet, true);
        } else {
            setResponsePacket(packet, false);
            // Refreshing the send time restarts the timeout for the running request, so
            // long-running operations that report progress do not expire.
            changeSendTimeInSendedList(packet.getId(), System.currentTimeMillis());
        }
    }

    private void setNextIteratorPacket(IUdrPacket packet) throws UdrException {
        // The request's timer is refreshed, because the server asking for more data shows the
        // request is still alive.
        changeSendTimeInSendedList(packet.getId(), System.currentTimeMillis());
        Long itId = TResourceTransmTypes.packetResultGetIteratorId(packet.getData());
        // The next chunk is sent as an IteratorResponse under the server's packet id, so the
        // server can match it to its request.
        sendIteratorStruct(TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.IteratorResponse), packet.getId(), itId);
    }

    private synchronized boolean getLocConnectionLostSignaled() {
        return locConnectionLostSignaled;
    }

    private synchronized void setLocConnectionLostSignaled(boolean locConnectionLostSignaled) {
        this.locConnectionLostSignaled = locConnectionLostSignaled;
    }

    IGetNextPacket getNextPacket() {

        return new IGetNextPacket() {
            @Override
            public UdrStruct getNext(Long itId, String packId) throws ERemoteConnectionException, UdrChannelException {
                sleepTime = 10;
                try {
                    // prośba o nastepne dane o id
                    UdrStruct sendStruct = TResourceTransmTypes.createPacketForNextIterator(itId);

                    // Sending and waiting under the caller's packId lets the answer be matched to
                    // this request.
                    sendStructWithPacketId(TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.NextIteratorData), sendStruct, packId);

                    // odpowiedź
                    IUdrPacket resp = receiveStruct(packId);

                    try {
                        // sprawdzamy typ odpowiedzi
                        if (TResourceTransmTypes.typeFromString(resp.getDesc())
                                != TResourceTransmTypes.PacketType.IteratorResponse) {
                            throw UdrChannelFactory.createUdrChannelException("[TRunREmoteClientConnection:getNextPacket] Nieprawidłowa "
                                    + "odpowiedź serwera, opis pakietu:" + resp.getDesc()
                                    + "[zamiast: " + TResourceTransmTypes.PacketType.IteratorResponse + "]");
                        }

                        return resp.getData();

                    } catch (UdrException ex) {
                        throw UdrChannelFactory.createUdrChannelException("[TRunREmoteClientConnection:getNextPacket] Wystąpił błąd podczas przetwarzania danych otrzymanych z serwera", ex);
                    } catch (Exception ex) {
                        throw UdrChannelFactory.createUdrChannelException("[TRunREmoteClientConnection:getNextPacket] Wystąpił błąd podczas przetwarzania danych otrzymanych z serwera", ex);

                    }

                } finally {
                    sleepTime = 10;
                }
            }
        };
    }

}
