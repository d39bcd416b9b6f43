/*
 * Serves one remote client over a socket: it wraps the socket streams in an asynchronous UDR
 * channel, receives request packets, dispatches them to a server-side resource obtained from the
 * controller, and queues replies. The run loop is the only place that writes to the channel. It
 * keeps at most one short-lived receiver thread alive, which reads one packet, calls the matching
 * handler and then lets the loop start the next receiver. Handlers and the worker threads that run
 * resource tasks only append to a first-in-first-out queue guarded by this object's monitor, and
 * the loop sends one queued packet per pass. Client answers to messages and iterator batches are
 * matched back to waiting workers by packet id through two more synchronized lists. An idle timer
 * with a single ping decides when the connection listener hears that the link is lost or restored.
 */
package pl.com.galnolix.remoteresources.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.clps.data.ERemoteConnectionException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.remoteresources.transmtypes.IGetNextPacket;
import pl.com.galnolix.remoteresources.transmtypes.TResourceTransmTypes;
import pl.com.galnolix.remoteresources.transmtypes.TResourceTransmTypes.PacketType;
import pl.com.galnolix.udr.TBasicUdrStruct;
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
 * One instance serves one accepted socket, and run loops until closeConnection or an accepted stop
 * request ends it, so it occupies whichever thread calls it.
 */
class TRunRemoteConnection implements IRunRemoteConnection {

    /**
     * Set through setConnectionLimitExceeded. While true, every RegisterResource request is
     * refused, and the connection closes once that refusal has been sent.
     */
    private boolean locIsConnectionLimitExceeded  = false;
    /**
     * True while a receiver thread is pending in channel.receive. It is only touched through the
     * synchronized accessors, so the loop never starts a second receiver.
     */
    private boolean                 locIsWaitingForPacket  = false;
    /**
     * Set by the receiver thread when checkStopServer accepts a stop; the run loop checks it after
     * each pass.
     */
    private boolean                 locStopServer          = false;

    /**
     * Row limit passed for every iterator batch and sent to the client together with the table.
     */
    private final int MAX_COUNT = 100;

    private IEventJournal locEventJournal = null;
    /**
     * Holds the host address and port joined by a colon after construction; used only in log
     * lines.
     */
    private String        clientAddress   = "";
    private Integer       clientPort; 

    private InputStream   locInputStream  = null;
    private OutputStream  locOutputStream = null;
    private Socket        locSocket       = null;

    private boolean                   locIsCompressed    = false;
    private IResourceServerSide       locResource        = null;
    private IResourcesServerController locResourceSC     = null;
    private IConnectionStateListener  locConnectionListener = null;
    private IResourceToken            locToken           = null;
    /**
     * The run loop sends on it while the receiver thread receives on it, so two threads use the
     * channel at the same time.
     */
    private IAsynchUdrChannel         channel            = null;
    /**
     * Milliseconds. It starts at one minute and is replaced by the timeout the client asks for
     * when registration succeeds. It bounds each channel send, the idle time before a ping, the
     * wait for an iterator reply and a task's wait between message exchanges.
     */
    private long                      locTimeout         = 60000;
    /**
     * Set by closeConnection through setFinishRequest; the run loop stops at the top of its next
     * pass.
     */
    private boolean                   locFinishThread    = false;
    /**
     * Client answers to Message packets. The task worker matches them by id, ignoring case, and
     * then removes them.
     */
    private ArrayList<IUdrPacket>     locReceiveMessageList = new ArrayList();
    /**
     * Open iterators returned by resource tasks, each registered under a GUID so that later
     * NextIteratorData requests can fetch further batches.
     */
    private ArrayList<TResourceTransmTypes.IStructIterator> locUdrIteratorList = new ArrayList();

    /**
     * IteratorResponse packets from the client, waited for by the getNext callback built in
     * udrIteratorForResource.
     */
    private ArrayList<IUdrPacket>     locIteratorResponseList = new ArrayList();
    /**
     * Controls console prints of received and answered packet ids.
     */
    private boolean                   locIsConsoleLog    = false;

    /**
     * Server version. It is sent in every registration reply and compared with the version the
     * client reports.
     */
    private IAppVersion appversion = null;

    // Kolejka pakietów do wysłania do klienta, dostęp zabezpieczony synchronizacją
    private ArrayList<TTmpPacket> locDataToSendList  = new ArrayList();
    /**
     * The run loop adds a packet here after sending it, but only when the packet's send-only flag
     * is false.
     */
    private ArrayList<TTmpPacket> locDataSendedList  = new ArrayList();

    /**
     * Time of the last handled packet or of the last ping sent; isTimeForPing measures idleness
     * from this value.
     */
    private long                      locTimeLastPacket   = 0;
    /**
     * True once a ping has gone out and no packet has been handled since; a second idle period
     * then counts as a lost connection.
     */
    private boolean                   locPingSent         = false;
    /**
     * Makes connectionLost fire once per outage, and makes connectionRestored fire only after it.
     */
    private boolean                   locConnectionDownSignaled = false;
    /**
     * Set at the end of closeConnection; any later call to closeConnection returns at once.
     */
    private boolean                   locClosedAll = false;

    /**
     * One outgoing packet waiting in the send queue. It holds the description string naming the
     * packet type, the payload, the id the client uses to pair replies with requests, and two
     * flags read by the run loop.
     */
    private class TTmpPacket {

        String locDesc = "";
        String locId = "";
        UdrStruct locData = null;
        /**
         * When false, the run loop keeps the packet in locDataSendedList after sending it.
         */
        boolean locSendOnly = false;
        /**
         * When true, the run loop closes the connection right after sending this packet; refused
         * registrations set it.
         */
        boolean closeAfterSend = false;

        TTmpPacket(String pDesc, UdrStruct pData, boolean pSendOnly, String pId) {
            locDesc = pDesc;
            locData = pData;
            locSendOnly = pSendOnly;
            locId = pId;
        }
        TTmpPacket(String pDesc, UdrStruct pData, boolean pSendOnly, String pId, boolean pcloseAfterSend) {
            locDesc = pDesc;
            locData = pData;
            locSendOnly = pSendOnly;
            locId = pId;
            closeAfterSend = pcloseAfterSend;
        }
    }

    /**
     * Records the client address and logs whether the client came in over SSL. It then builds the
     * channel on the socket streams and starts the idle clock. If a stream cannot be obtained or
     * the channel cannot be built, the constructor throws and no connection object is created.
     */
    TRunRemoteConnection(Socket pSocket, IEventJournal pEventJournal, IResourcesServerController pResourceSC, IUdrIdentifierConverter pConv, IAppVersion pAppversion, boolean pIsCompressed) throws IOException, UdrChannelException {

        locResourceSC = pResourceSC;
        locIsCompressed = pIsCompressed;
        appversion = pAppversion;

        clientAddress = pSocket.getInetAddress().getHostAddress();
        clientPort=pSocket.getPort();
        clientAddress += ":"+clientPort.toString();
        locSocket = pSocket;
        locEventJournal = pEventJournal;
        if (locSocket instanceof SSLSocket) {
            locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:<init>] Połączył się klient zdalny SSL z IP " + clientAddress);
        } else {
            locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:<init>] Połączył się klient zdalny z IP " + clientAddress);
        }
        locOutputStream = locSocket.getOutputStream();
        locInputStream = locSocket.getInputStream();
        // The flag picks the compressed or the plain channel from the factory; the rest of the
        // class uses either one the same way.
        if (locIsCompressed) {
            channel = UdrChannelFactory.createAsynchUdrChannelCompressed(locInputStream, locOutputStream);
        } else {
            channel = UdrChannelFactory.createAsynchUdrChannel(locInputStream, locOutputStream);
        }
        channel.setUdrIdentifierConverter(pConv);
        // Starting the clock here means the first ping is not due until locTimeout after the
        // client connects.
        locTimeLastPacket = System.currentTimeMillis();
    }

    /**
     * Ends the session: it stops the run loop, gives back a held lock token, closes the streams,
     * the socket and the resource, and then marks the object closed. It can be reached from the
     * receiver thread on a CloseConnection packet and from the run loop after a close-after-send
     * packet. Once a first call has finished, the isClosed check makes any later call return
     * early.
     */
    @Override
    public void closeConnection() {
        if (isClosed()) {
            return;
        }
        // The finish flag is raised first, so the run loop stops even if a close step below
        // throws.
        setFinishRequest();
        try {
            // A token exists only after a successful LockResource, so the lock is released before
            // the resource is closed.
            if (locToken != null && locResource != null) {
                locResource.releaseResource(locToken);
            }
            // Flushing before the streams close pushes out any bytes the channel has already
            // written.
            locOutputStream.flush();
            locInputStream.close();
            locOutputStream.close();
            locSocket.close();
            if (locResource != null) {
                locResource.close();
                locResource = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ETokenException e) {
            e.printStackTrace();
        } finally {
            // Closes the socket again whatever failed above, so an exception while closing a
            // stream still frees the socket; closing a socket that is already closed has no
            // effect.
            try {
                locSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The object is marked closed only after the close steps, so isClosed turns true once the
        // resources are gone.
        setClosed();
        locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:closeConnection] Zamknięto połączenie z klientem zdalnym [" + clientAddress + "]");
    }

    /**
     * Affects RegisterResource requests handled after this call; a resource that is already
     * registered is left alone.
     */
    public void setConnectionLimitExceeded(){
        this.locIsConnectionLimitExceeded=true;
    }
    
    @Override
    public void setStateListener(IConnectionStateListener pConnectionListener) {
        this.locConnectionListener = pConnectionListener;
    }

    /**
     * These small synchronized accessors share this object's monitor with the queue methods. That
     * makes flag changes made on the receiver thread visible to the run loop.
     */
    synchronized private void setClosed() {
        locClosedAll = true;
    }

    @Override
    synchronized public boolean isClosed() {
        return locClosedAll;
    }

    synchronized private boolean getIsWaitingForPacket() {
        return locIsWaitingForPacket;
    }

    synchronized private void setIsWaitingForPacket(boolean pValue) {
        locIsWaitingForPacket = pValue;
    }

    synchronized private boolean getStopServer() {
        return locStopServer;
    }

    synchronized private void setStopServer(boolean pValue) {
        locStopServer = pValue;
    }

    /**
     * Main loop, running one pass about every 10 ms. Each pass starts a receiver thread if none is
     * active, sends at most one queued packet, checks the idle timer, closes the connection if the
     * sent packet asked for it, and then sleeps. It exits when a finish request is seen at the top
     * of a pass, or right after it hands off a server stop.
     */
    @Override
    public void run() {
        activityCheckReset();
        while (!isFinishRequested()) {
            try {
                // Sprawdza, czy można rozpocząć oczekiwanie
                // na pakiety
                if (!getIsWaitingForPacket()) {
                    // The receiver reads exactly one packet and runs its handler on this thread.
                    // It clears the waiting flag in finally, so the next pass of the loop starts a
                    // new receiver.
                    Runnable oRun = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                IUdrPacket oPacket = channel.receive();
                                // The packet's description string selects the handler; replies are
                                // queued under the same kind of description.
                                PacketType type = TResourceTransmTypes.typeFromString(oPacket.getDesc());
                                if (locIsConsoleLog) {
                                    System.out.println("Odebrałem pakiet: " + oPacket.getDesc() + ", Id: " + oPacket.getId());
                                }
                                // Most handlers only store the packet, queue a reply or start a
                                // worker thread; a queued reply reaches the client when the run
                                // loop next takes it from the queue.
                                switch (type) {
                                    case Message:
                                        setReceiveMessage(oPacket);
                                        break;
                                    case IteratorData:
                                        udrIteratorForResource(oPacket.getData(),oPacket.getId());
                                        break;
                                    case IteratorResponse:
                                        setIteratorResponse(oPacket);
                                        break;
                                    case PingRequest:
                                        doSendPingResponse(oPacket.getData());
                                        break;
                                    case CloseConnection:
                                        // Closing from the receiver thread also sets the finish
                                        // flag, so the run loop ends on its next pass.
                                        closeConnection();
                                        break;
                                    case ReleaseResource:
                                        releaseResource(oPacket.getId());
                                        break;
                                    case LockResource:
                                        lockResource(oPacket.getId());
                                        break;
                                    case RegisterResource:
                                        registerResource(oPacket.getData(), oPacket.getId());
                                        break;
                                    case UdrData:
                                        udrDataForResource(oPacket.getData(), oPacket.getId());
                                        break;
                                    case NextIteratorData:
                                        nextIterator(oPacket.getData(),oPacket.getId());
                                        break;
                                    case StopServer:
                                        // The stop flag turns true only if checkStopServer
                                        // accepted the request, and in that case the StopServer
                                        // reply is already queued.
                                        setStopServer(checkStopServer(oPacket.getId()));
                                        break;
                                }
                                // Only a packet whose handler returned normally counts as
                                // activity. It clears a pending ping and may signal
                                // connectionRestored.
                                activityCheckReset();
                            } catch (UdrChannelException e) {
                                // On tag 1 the receiver pauses for 250 ms before ending, and the
                                // waiting flag stays set meanwhile, so the next receive is delayed
                                // that long. Other channel failures end the receiver at once.
                                if (e.getTag() == 1) {
                                    try {
                                        Thread.sleep(250);
                                    } catch (Throwable ee) {
                                    }
                                }
                            } catch (Exception e) {
                            } finally {
                                setIsWaitingForPacket(false);
                            }
                        }
                    };
                    // The flag is set before the thread starts, so the next pass cannot start a
                    // second receiver before this one has run.
                    setIsWaitingForPacket(true);
                    Thread oThread = new Thread(oRun, "PacketWaiting - RemoteResourcesServer");
                    // The thread is a daemon, so a receiver still blocked in receive does not keep
                    // the JVM alive.
                    oThread.setDaemon(true);
                    oThread.start();
                }

                // Wysyła pakiety z kolejki
                TTmpPacket packetToSend = getPacketToSend();
                // At most one packet leaves per pass, taken from the head of the queue, so replies
                // go out in the order they were queued.
                if (packetToSend != null) {
                    try {
                        // locTimeout bounds the send. A failed send is only logged, and that
                        // packet is not retried.
                        channel.send(packetToSend.locData, packetToSend.locDesc, packetToSend.locId, locTimeout);
                        if (packetToSend.locSendOnly == false) {
                            long currentSendTime = System.currentTimeMillis();
                            locDataSendedList.add(packetToSend);
                        }
                    } catch (UdrChannelException e) {
                        setResponseException(e);
                    }
                }

                // Wysyłanie pinga do klienta i sprawdzanie, czy aktywne jest połączenie
                if (isTimeForPing()) {
                    // The ping is queued rather than sent directly, so it goes out on a later
                    // pass.
                    try {
                        doSendPingRequest();
                    } catch (Exception e) {
                    }
                }

                // The close comes after the send, so the client receives the refusal before the
                // socket closes.
                if (packetToSend != null && packetToSend.closeAfterSend) {
                    closeConnection();
                }
            } catch (RuntimeException e) {
                // A runtime failure in one pass is printed and the loop continues.
                e.printStackTrace();
            }
            // Czas czekania
            try {
                // The short sleep keeps the loop from spinning while the queue is empty.
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:run] Wystąpił błąd przy wywołaniu funkcji Thread.sleep ", ex);
            }
            // The stop is handed to a separate thread with a 50 ms delay so that the StopServer
            // reply queued by checkStopServer can be sent first; this loop first sends whatever is
            // still queued and then ends.
            if (getStopServer()) {
                TTmpPacket pendingPacket;
                while ((pendingPacket = getPacketToSend()) != null) {
                    try {
                        channel.send(pendingPacket.locData, pendingPacket.locDesc, pendingPacket.locId, locTimeout);
                    } catch (UdrChannelException e) {
                        setResponseException(e);
                    }
                }
                Thread stopServerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        locResourceSC.close();
                    }
                }, "StopServer");
                stopServerThread.start();
                break;
            }
        }
        locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:run] Koniec działania wątku połączeniowego z klientem zdalnym [" + clientAddress + "]");
    }

    /**
     * Accepts a stop only from a client that has not registered a resource and whose address
     * equals the local host address or 127.0.0.1. A refused request gets no reply. An accepted one
     * queues a successful StopServer result before returning true.
     */
    private boolean checkStopServer(String pId) {
        locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:stopServer] Dostałem żądanie zatrzymania serwera od klienta: [" + clientAddress + "]");
        if (locResource != null) {
            locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:stopServer] Żądanie zatrzymania serwera nie zostanie wykonane bo zasób jest już zainicjowany");
            // jezeli zasob istnieje nie zatrzymuje serwera
            return false;
        }
        String hostAddressLocal;
        String hostAddressRemote;
        boolean isLocal = false;
        try {
            // The two addresses are compared only as text, ignoring case, so any other address is
            // refused, even one of this machine's other interfaces.
            hostAddressLocal = InetAddress.getLocalHost().getHostAddress();
            hostAddressRemote = locSocket.getInetAddress().getHostAddress();
            if (hostAddressRemote.compareToIgnoreCase(hostAddressLocal) == 0) {
                isLocal = true;
            } else {
                if (hostAddressRemote.equalsIgnoreCase("127.0.0.1")) {
                    isLocal = true;
                }
            }
        } catch (UnknownHostException ex) {
            locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:stopServer] Błąd podczas odczytu lokalnego adresu", ex);
            return false;
        }

        if (isLocal == false) {
            return false;
        }
        try {
            // A failure to queue the reply is logged, but the stop still goes ahead.
            doSendResult(PacketType.StopServer, true, "", pId);
        } catch (UdrChannelException ex) {
            locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:stopServer] Błąd podczas wysyłania odpowiedzi", ex);
        }
        return true;
    }

    /**
     * Handles RegisterResource. It reads the name, type, client version and requested timeout from
     * the request, finds the resource through the controller, and initializes it with the client
     * address. Every failure path leaves locResource null and queues a refusal marked
     * close-after-send. Success adopts the client's timeout and queues an accepted reply, and the
     * connection stays open.
     */
    private void registerResource(UdrStruct pData, String pId) throws UdrException, UdrChannelException {
        locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:registerResource] Dostałem żadanie rejestracji zasobu [" + clientAddress + "]");
        String resourceName = TResourceTransmTypes.packetRegisterResourceGetName(pData);
        String resourceType = TResourceTransmTypes.packetRegisterResourceGetType(pData);
        IAppVersion version = TResourceTransmTypes.packetRegisterResourceGetAppVersion(pData);
        if (version != null) {
            locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:registerResource] Wersja klienta: " + version.toStringFormatted());
            locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:registerResource] Wersja serwera: " + appversion.toStringFormatted());
            // A version mismatch is only logged; registration continues.
            if (appversion.compareTo(version) != 0) {
                locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:registerResource] Wersja klienta i serwera są różne. Może wystąpić niezgodność formatów komunikacji");
            }
        }
        // The timeout is read before any check. A malformed timeout field throws UdrException out
        // of this method, and the receiver drops it without a reply.
        int reqTimeout = TResourceTransmTypes.packetRegisterResourceGetTimeout(pData);
        // On the limit path locResource stays null, so the initialize step below is skipped as
        // well.
        if(locIsConnectionLimitExceeded == true){
            locResource=null;
            doSendResultRegister(false, "Nie udało się zarejestrować zasobu. Przekroczony limit jednoczesnych połączeń", new String(pId));
            locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:registerResource] Wysłałem odmowę rejestracji zasobu, Przekroczony limit jednoczesnych połączeń");
        } else {
            try {
                locResource = locResourceSC.findResource(resourceName, resourceType);
            } catch (EResourceServerSideException e) {
                locResource = null;
                doSendResultRegister(false, "Nie udało się zarejestrować zasobu. Brak zasobu: " + resourceName + " / " + resourceType, new String(pId));
                locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:registerResource] Wysłałem odmowę rejestracji zasobu, brak zasobu: " + resourceName + " [" + clientAddress + "]");
            }
        }
        // Runs only for a resource that was found. Any exception here queues a refusal, closes the
        // resource and clears it, so the success block below is skipped.
        try {
            if (locResource != null) {
                locResource.initialize("[" + clientAddress + "]");
            }
        } catch (Exception ex) {
            doSendResultRegister(false, "Nie udało się zarejestrować zasobu. Błąd inicjacji zasobu: " + resourceName + " / " + resourceType + ", komunikat: " + ex.getMessage(), new String(pId));
            locResource.close();
            locResource = null;
            locEventJournal.logEvent(Level.SEVERE, "[TRunRemoteConnection:registerResource] Wysłałem odmowę rejestracji zasobu, błąd inicjacji zasobu: " + resourceName + " [" + clientAddress + "], komunikat: " + ex.getMessage());
        }
        if (locResource != null) {
            // From here on every wait and send uses the client's timeout. For example, with a
            // requested 30000, a ping is queued after 30 s without a handled packet.
            locTimeout = reqTimeout;
            doSendResultRegister(true, "", new String(pId));
            locEventJournal.logEvent(Level.INFO, String.format("%s Wysłałem potwierdzenie rejestracji zasobu [%s] timeout [%s] ms.", "[TRunRemoteConnection:registerResource]", clientAddress, String.valueOf(reqTimeout))); 
        }
    }

    /**
     * Grants the resource's lock to this client and keeps the returned token for later tasks and
     * for release on close. It replies false when no resource is registered, when isResourceLocked
     * reports the resource as taken, or when locking throws, and the reply carries the reason
     * text.
     */
    private void lockResource(String pId) throws UdrChannelException {
        locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:lockResource] Rezerwacja zasobu przez [" + clientAddress + "]");
        if (locResource == null) {
            doSendResult(PacketType.LockResource, false, "Zasób po stronie serwera nie został jeszcze zainicjowany", new String(pId));
            return;
        }
        String errorMes = "";
        boolean isLocked = false;
        try {
            if (locResource.isResourceLocked()) {
                isLocked = false;
                errorMes = "Zasób jest już zajęty przez innego klienta. Nie można go teraz przydzielić bieżącemu. Spróbuj poźniej";
            } else {
                // The check and the lock are two separate calls; an ETokenException from the lock
                // itself is caught below and reported with its message.
                locToken = locResource.lockResource();
                isLocked = true;
            }
        } catch (ETokenException e) {
            errorMes = e.getMessage();
        }
        if (isLocked) {
            doSendResult(PacketType.LockResource, true, "", new String(pId));
        } else {
            doSendResult(PacketType.LockResource, false, errorMes, new String(pId));
        }
    }

    /**
     * Releases the held token and replies true, including when no token was held. Only an
     * ETokenException from the resource produces a false reply, which carries the exception
     * message.
     */
    private void releaseResource(String pId) throws UdrChannelException {
        locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:releaseResource] Zwolnienie zasobu [" + clientAddress + "]");
        if (locResource == null) {
            doSendResult(PacketType.ReleaseResource, false, "Zasób po stronie serwera nie został jeszcze zainicjowany", new String(pId));
            return;
        }
        String errorMes = "";
        boolean isLocked = false;
        try {
            if (locToken != null) {
                locResource.releaseResource(locToken);
            }
            isLocked = true;
            // The token is cleared only after a successful release, so after a failed release it
            // is still held for the release in closeConnection.
            locToken = null;
        } catch (ETokenException e) {
            errorMes = e.getMessage();
        }
        if (isLocked) {
            doSendResult(PacketType.ReleaseResource, true, "", new String(pId));
        } else {
            doSendResult(PacketType.ReleaseResource, false, errorMes, new String(pId));
        }
    }

    /**
     * The request runs on its own thread so the receiver can keep reading the client answers the
     * task may wait for; the worker queues the reply.
     */
    private void udrDataForResource(UdrStruct pData, String pId) throws UdrChannelException {
        if (locResource == null) {
            doSendResult(PacketType.Result, false, "Zasób po stronie serwera nie został jeszcze zainicjowany", new String(pId));
            return;
        }
        TUdrDataForResource udrDataTask = new TUdrDataForResource(pData, pId);
        Thread udrDataThread = new Thread(udrDataTask, "UdrDataForResource");
        udrDataThread.start();
    }

    /**
     * Works like udrDataForResource, except that the request carries rows the client still holds.
     * The rows are wrapped in an iterator whose getNext fetches each further batch from the client
     * over this same connection.
     */
    private void udrIteratorForResource(UdrStruct pData, String pId) throws UdrChannelException {
        if (locResource == null) {
            doSendResult(PacketType.Result, false, "Zasób po stronie serwera nie został jeszcze zainicjowany", new String(pId));
            return;
        }
        UdrClosableIterator udrIterator = TResourceTransmTypes.createTransmUdrClosableIterator(pData, pId, 
            new IGetNextPacket(){
                @Override
                public UdrStruct getNext(Long pGUID, String pId) throws ERemoteConnectionException, UdrChannelException {
                    UdrStruct s = TResourceTransmTypes.createPacketForNextIterator(pGUID);
                    setPacketToSend(TResourceTransmTypes.typeToString(PacketType.NextIteratorData), s, true, pId);
                    long currentTime = System.currentTimeMillis();
                    do {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ex) {
                            locEventJournal.logEvent(Level.INFO, "[TRunRemoteConnection:getNext] Wystąpił błąd przy wywołaniu funckji Thread.sleep ", ex);
                        }
                        // Responses are matched only by request id, ignoring case, so while a
                        // request is outstanding its id must not be used by another iterator
                        // request.
                        if(isIteratorResponse(pId)==true){
                            return getIteratorResponse(pId);
                        }
                    } while ((System.currentTimeMillis() - currentTime) <= locTimeout);
                    throw new ERemoteConnectionException("Upłynął limit czasu oczekiwania na odpowiedź");
                }
            }
        );
        TUdrDataForResource udrIteratorTask = new TUdrDataForResource(udrIterator, pId);
        Thread udrIteratorThread = new Thread(udrIteratorTask, "UdrIteratorForResource");
        udrIteratorThread.start();
    }
    
    /**
     * Queues a send-only result packet whose description is the given type; the caller's id lets
     * the client pair it with its request.
     */
    private void doSendResult(PacketType pType, boolean pResult, String pMessage, String pId) throws UdrChannelException {
        UdrStruct s = TResourceTransmTypes.createPacketResult(pResult, pMessage);
        setPacketToSend(TResourceTransmTypes.typeToString(pType), s, true, pId);
    }

    /**
     * Registration replies carry the server version on both success and failure. A refusal is
     * queued with close-after-send, so the run loop closes the connection once it is sent.
     */
    private void doSendResultRegister(boolean pResult, String pMessage, String pId) throws UdrChannelException {
        TBasicUdrStruct s = new TBasicUdrStruct();
        s.addBooleanValue("IsSuccess",new Boolean(pResult));
        s.addStringValue("Message", pMessage);
        s.addStructValue("ServerAppVersion", appversion.asUdr());
        if(pResult == false){
            setPacketToSend(TResourceTransmTypes.typeToString(PacketType.RegisterResource), s, true, pId,true);
        } else {
            setPacketToSend(TResourceTransmTypes.typeToString(PacketType.RegisterResource), s, true, pId);
        }
    }

    /**
     * Marks the ping as sent and restarts the idle clock. With locTimeout at 60000 and the last
     * packet at time 0, the ping is queued at about 60001 ms and the link counts as lost at about
     * 120002 ms, unless a packet is handled in between.
     */
    private void doSendPingRequest() throws UdrChannelException {
        UdrStruct oPing = TResourceTransmTypes.createPacketPingRequest();
        locPingSent = true;
        locTimeLastPacket = System.currentTimeMillis();
        setPacketToSend(TResourceTransmTypes.typeToString(PacketType.PingRequest), oPing, true, "");
    }

    /**
     * Echoes the request's Id field back in the response; a request without that field gets an
     * empty id.
     */
    private void doSendPingResponse(UdrStruct pData) throws UdrChannelException {
        String PingId = "";
        try {
            PingId = pData.getFieldStringValue("Id");
        } catch (UdrException E) {
        }
        UdrStruct oPing = TResourceTransmTypes.createPacketPingResponse(PingId);
        setPacketToSend(TResourceTransmTypes.typeToString(PacketType.PingResponse), oPing, true, "");
    }

    /**
     * Called at loop start and after each handled packet. It clears the ping state, and if an
     * outage was signalled it tells the listener the connection is back, once.
     */
    private void activityCheckReset() {
        locTimeLastPacket = System.currentTimeMillis();
        locPingSent = false;
        if (locConnectionDownSignaled) {
            if (locConnectionListener != null) {
                locConnectionListener.connectionRestored();
            }
            locConnectionDownSignaled = false;
        }
    }

    /**
     * Takes locTimeout as 60000 for an example. After more than 60000 ms idle with no ping out, it
     * returns true. If the link stays idle again after the ping, it marks the link down, tells the
     * listener once, and returns false on every later call, so no further ping is sent until a
     * handled packet resets the state.
     */
    private boolean isTimeForPing() {
        if (System.currentTimeMillis() - locTimeLastPacket > locTimeout) {
            if (locPingSent) {
                if (locConnectionListener != null && !locConnectionDownSignaled) {
                    locConnectionListener.connectionLost();
                }
                locConnectionDownSignaled = true;
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Written by closeConnection and read at the top of each pass of run, both under this object's
     * monitor.
     */
    synchronized private void setFinishRequest() {
        locFinishThread = true;
    }

    synchronized private boolean isFinishRequested() {
        return locFinishThread;
    }

    // Przetrzymywanie pakietu z informacja zwrotna od klienta
    // Jezeli nadejdzie pakiet informacji zwrotnej to umiesc go w tej kolejce
    synchronized private void setReceiveMessage(IUdrPacket pPacket) {
        locReceiveMessageList.add(pPacket);
        System.out.println("Dostałem jakąś informację zwrotną");
    }

    /**
     * Takes the newest response whose id matches pId, ignoring case, and removes it. The only
     * caller checks isIteratorResponse first; the exception covers the case where no match is
     * found.
     */
    synchronized private UdrStruct getIteratorResponse(String pId) throws ERemoteConnectionException {
        for (int i = locIteratorResponseList.size() - 1; i >= 0; i--) {
            if (locIteratorResponseList.get(i).getId().compareToIgnoreCase(pId) == 0) {
                UdrStruct data = locIteratorResponseList.get(i).getData();
                locIteratorResponseList.remove(i);
                return data;
            }
        }
        throw new ERemoteConnectionException("Nie można było odczytac odpowiedzi otrzymanej od klienta");
    }

    /**
     * Called from the receiver thread; the matching getNext poll picks the packet up.
     */
    synchronized private void setIteratorResponse(IUdrPacket pPacket) {
        locIteratorResponseList.add(pPacket);
    }

    /**
     * A client request for the next batch of a server-side iterator; the GUID read from the packet
     * selects the iterator in locUdrIteratorList.
     */
    private void nextIterator(UdrStruct pData, String pId) throws UdrChannelException, UdrException{
        Long guid = TResourceTransmTypes.packetResultGetIteratorId(pData);
        sendUdrIteratorPacket(pId,guid);
    }

    /**
     * Registers the task's result iterator and sends its first batch. The reply carries the GUID,
     * which the client sends back with NextIteratorData to get later batches.
     */
    private void sendUdrIteratorData(UdrClosableIterator pIterator, String pId) throws UdrChannelException {
        long guid = addUdrIterator(pIterator);
        sendUdrIteratorPacket(pId,guid);
    }

    /**
     * Builds an IteratorResponse from the iterator registered under pGUID, with MAX_COUNT as the
     * row limit. If reading fails, the UdrException is sent to the client under the same
     * description instead, so a read failure still produces a reply.
     */
    private void sendUdrIteratorPacket(String pId,long pGUID) throws UdrChannelException{
        UdrTable table;
        try {
          table = getUdrTableById((Long)pGUID, MAX_COUNT);
        } catch (UdrException e) {
            setPacketToSend(TResourceTransmTypes.typeToString(PacketType.IteratorResponse),
                    TResourceTransmTypes.createPacketUdrException((Long)pGUID, e), true, new String(pId));
            return;
        }
        setPacketToSend(TResourceTransmTypes.typeToString(PacketType.IteratorResponse),
                TResourceTransmTypes.createPacketForIterator((Long)pGUID, (Integer) MAX_COUNT, table), true, new String(pId));
    }

    /**
     * Synchronized so that batch reads and new registrations on the shared iterator list do not
     * interleave.
     */
    synchronized private UdrTable getUdrTableById(Long pId, int pMax) throws UdrException {
        return TResourceTransmTypes.getUdrTableFormStructIteratorListById(locUdrIteratorList, pId, pMax, locEventJournal);
    }

    /**
     * Returns the GUID that the list helper assigns to the new iterator.
     */
    synchronized private Long addUdrIterator(UdrClosableIterator pIterator) {
        return TResourceTransmTypes.addUdrIteratorToList(locUdrIteratorList, pIterator);

    }

    /**
     * Matches the id case-insensitively, newest first. It only reports presence; the entry stays
     * until clearReceivedMessage removes it.
     */
    synchronized private boolean isReceivedMessage(String pId) {
        boolean isMessage = false;
        for (int i = locReceiveMessageList.size() - 1; i >= 0; i--) {
            if (locReceiveMessageList.get(i).getId().compareToIgnoreCase(pId) == 0) {
                isMessage = true;
                break;
            }
        }
        return isMessage;
    }

    synchronized private boolean isIteratorResponse(String pId) {
        for (int i = locIteratorResponseList.size() - 1; i >= 0; i--) {
            if (locIteratorResponseList.get(i).getId().compareToIgnoreCase(pId) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every entry with that id, so several answers to one message count as one.
     */
    synchronized private void clearReceivedMessage(String pId) {
        for (int i = locReceiveMessageList.size() - 1; i >= 0; i--) {
            if (locReceiveMessageList.get(i).getId().compareToIgnoreCase(pId) == 0) {
                locReceiveMessageList.remove(i);
            }
        }
    }

    /**
     * Logs a failed send at SEVERE level; nothing else happens to the packet.
     */
    synchronized private void setResponseException(UdrChannelException pException) {
        locEventJournal.logEvent(Level.SEVERE, pException.getMessage(), pException);
    }

    /**
     * Appends under the monitor, while getPacketToSend takes from the other end, so the queue is
     * first in, first out.
     */
    synchronized private void setPacketToSend(String pDesc, UdrStruct pData, boolean pSendOnly, String pId) {
        locDataToSendList.add(new TTmpPacket(pDesc, pData, pSendOnly, pId));
    }

    synchronized private void setPacketToSend(String pDesc, UdrStruct pData, boolean pSendOnly, String pId, boolean pcloseAfterSend) {
        locDataToSendList.add(new TTmpPacket(pDesc, pData, pSendOnly, pId, pcloseAfterSend));
    }


    /**
     * Returns null when the queue is empty, which the run loop treats as nothing to send.
     */
    synchronized private TTmpPacket getPacketToSend() {
        if (locDataToSendList.size() == 0) {
            return null;
        }
        return locDataToSendList.remove(0);
    }

    /**
     * Runs one client request as a remote task on the resource and turns the outcome into the
     * reply. A struct result becomes a Response, an iterator result becomes an iterator batch, and
     * a timeout or error becomes a failed Result. While the task runs, the worker relays the
     * task's messages to the client and passes the client's answers back.
     */
    private class TUdrDataForResource implements Runnable {

        private UdrStruct locData = null;
        private String locPacketId = "";
        private UdrClosableIterator locIteratorData = null;
        private IRemoteTask.RemoteTaskType locType = null;

        TUdrDataForResource(UdrStruct pData, String pPacketId) {
            locData = pData;
            locPacketId = pPacketId;
            locType = IRemoteTask.RemoteTaskType.UdrStruct;
        }

        TUdrDataForResource(UdrClosableIterator pData, String pPacketId) {
            locIteratorData = pData;
            locPacketId = pPacketId;
            locType = IRemoteTask.RemoteTaskType.UdrClosableIterator;
        }

        /**
         * The token is whatever LockResource stored, or null if the client never locked the
         * resource; the task receives it as it is.
         */
        @Override
        public void run() {
            try {
                TRemoteTask oTask = null;
                try {
                    if (locType == IRemoteTask.RemoteTaskType.UdrStruct) {
                        oTask = TRemoteTask.createUdrStructRemoteTask(locData, locToken);
                    } else {
                        oTask = TRemoteTask.createUdrClosableIteratorRemoteTask(locIteratorData, locToken);
                    }
                    // After executeRemoteTask returns, the loop below polls the task every 1 ms
                    // for a result.
                    locResource.executeRemoteTask(oTask);
                    long lastPacketTime = System.currentTimeMillis();
                    // Czeka na wynik zadania, dopóki zasób oczekuje odpowiedzi klienta
                    // albo nie minął limit czasu od ostatniej wymiany wiadomości
                    do {
                        // With locTimeout at 60000 and no answer pending, the loop gives up 60 s
                        // after the last message exchange. While the task needs an answer, the
                        // loop keeps waiting without a limit.
                        Thread.sleep(1);
                        if (oTask.isUdrStructReady()) {
                            setPacketToSend(TResourceTransmTypes.typeToString(PacketType.Response), oTask.getUdrStructResponse(), true, new String(locPacketId));
                            if(locIsConsoleLog==true){
                                System.out.println("Wysłałem odpowiedź [Struct] na pakiet o Id: "+locPacketId);
                            }
                            return;
                        } else if (oTask.isUdrClosableIteratorReady()) {
                            sendUdrIteratorData(oTask.getUdrClosableIteratorResponse(), new String(locPacketId));
                            if(locIsConsoleLog==true){
                                System.out.println("Wysłałem odpowiedź [Iterator] na pakiet o Id: "+locPacketId);
                            }
                            return;
                        } else {
                            // A task message goes out under this request's id, and the client must
                            // answer with a Message packet carrying the same id. Sending a message
                            // and receiving an answer both restart the timeout.
                            if (oTask.isMessage()) {
                                System.out.println("!!!!! Wysyłam wiadomosc do Klienta:"+oTask.getMessage());
                                setPacketToSend(TResourceTransmTypes.typeToString(PacketType.Message), TResourceTransmTypes.createPacketMessage(oTask.getMessage(),oTask.isNeedAswer()), true, new String(locPacketId));
                                oTask.clearMessage();
                                lastPacketTime = System.currentTimeMillis();
                            }
                            if (isReceivedMessage(locPacketId)) {
                                oTask.setIsMessageAnswered(true);
                                clearReceivedMessage(locPacketId);
                                lastPacketTime = System.currentTimeMillis();
                            }
                        }

                    } while (oTask.isNeedAswer() == true || (System.currentTimeMillis() - lastPacketTime) <= locTimeout);
                } catch (ETokenException e) {
                    // Token failures and interrupts are reported to the client as a failed Result
                    // carrying the exception message.
                    doSendResult(PacketType.Result, false, e.getMessage(), new String(locPacketId));
                    return;
                } catch (InterruptedException e) {
                    doSendResult(PacketType.Result, false, e.getMessage(), new String(locPacketId));
                    return;
                }
                // Reached only when the loop ends without a result.
                doSendResult(PacketType.Result, false, "Upłynął limit czasu oczekiwania na odpowiedź", new String(locPacketId));
            } catch (UdrChannelException e) {
                // A failure while queueing a reply is only logged, and the client gets no answer
                // for this id.
                locEventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
            }
        }
    }
}
