/*
 * Serves one connected remote client on the thread that executes run. run first builds the
 * channel: SSL handshake with an optional certificate name check, detection of JSON or XML from
 * the first bytes, optional deflate on output and optional debug logging. It then loops. A daemon
 * worker receives one packet at a time and sends it to a handler by type. The loop itself drains a
 * synchronized outbound queue and sends pings when the link is idle. Handlers only queue answers
 * through setPacketToSend, so channel.send runs only on the run thread, while resource work runs
 * on TUdrDataForResource threads that poll their task and match client replies by packet id.
 */
package pl.com.galnolix.remoteresources.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.transmtypes.ERemoteConnectionException;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.remoteresources.transmtypes.IGetNextPacket;
import pl.com.galnolix.remoteresources.transmtypes.TResourceTransmTypes;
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
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Holds the state of one accepted socket. The constructor only records settings and logs, and all
 * stream setup and handshaking happen inside run, in the order initChannel requires.
 */
class TRunRemoteConnection implements IRunRemoteConnection {

    /**
     * Only registerResource reads this flag. Once it is set, the next registration is refused and
     * the refusal is queued with close-after-send, so the connection closes after the refusal goes
     * out.
     */
    private boolean locIsConnectionLimitExceeded = false;
    /**
     * True while a receive worker is running. The run loop starts a new worker only when this is
     * false, and the worker clears it in its finally block, so at most one receive is in flight at
     * a time.
     */
    private boolean locIsWaitingForPacket = false;
    /**
     * Set from the result of checkStopServer. The run loop checks it after each pass, and on true
     * it drains the queue and hands the shutdown to a separate thread.
     */
    private boolean locStopServer = false;
    /**
     * Counts consecutive failed receives. A successfully handled packet resets it to zero. When it
     * is above 3, which means four failures in a row, the run loop signals connectionLost and
     * exits.
     */
    private volatile int locErrorCount = 0;
    /**
     * Becomes true only at the very end of initChannel, after the channel and its converter are
     * set. It stays false if initChannel throws.
     */
    private volatile boolean locIsChannelInitialized = false;
    /**
     * Passed to the channel in initChannel before any packet is received.
     */
    private IUdrIdentifierConverter locIdConverter = null;
    /**
     * Maximum number of rows per iterator page. It is 100 unless the constructor gets a positive
     * aCount.
     */
    private int MAX_COUNT = 100;

    private IEventJournal locEventJournal;
    /**
     * Holds "host:port" once the constructor runs. Every log line of this connection is prefixed
     * with it.
     */
    private String clientAddress = "";
    private Integer clientPort;
    private InputStream locInputStream = null;
    private OutputStream locOutputStream = null;
    private Socket locSocket = null;
    /**
     * Compression and JSON are exclusive. Every place that sets JSON, in the constructor, in
     * negocjujPolaczenie and in format detection, also turns compression off.
     */
    private boolean locIsCompressed = false;
    private boolean locIsJson = false;

    private IResourceServerSide locResource = null;
    private IResourcesServerController locResourceSC = null;
    private IConnectionStateListener locConnectionListener = null;
    /**
     * Token returned by a successful lockResource. releaseResource clears it, closeConnection
     * releases it if still held, and each remote task is created with its current value.
     */
    private IResourceToken locToken = null;
    private IAsynchUdrChannel channel = null;
    /**
     * Defaults to 60000 ms and is replaced by the client's timeout on successful registration. It
     * serves as the SSL socket read timeout (so always the default, since the handshake comes
     * first), the send timeout, the idle time before a ping, and the wait limit for iterator
     * replies and task results.
     */
    private long locTimeout = 60000;
    private String locEndCertName = ""; //gdy ustalony to serwer akceptuje
                                        //tyko klientow z certyfikatem 
                                        //o nazwie podanej
    private boolean locTestFormat = true;
    /**
     * A non-empty value makes initChannel pick the debug variants of the channel factories.
     */
    private String locDebugFile = "";

    /**
     * Reads a 32-byte flag block from the client and writes back the agreed flags. Bit 1 of byte 1
     * means JSON and bit 2 means compressed, and JSON turns compression off. For example, byte 1
     * equal to 3 asks for both flags, but the reply carries only JSON, that is 1. A client that
     * starts with 'F' sends hex, and the reply is hex-encoded the same way.
     */
    private void negocjujPolaczenie() throws IOException
    {        
        boolean isHex = false;
        
        byte[] buf = new byte[32];
        for (int i=0; i<buf.length; i++)
            buf[i] = (byte)0;
        
        // A single read may fill fewer than 32 bytes. Missing bytes stay zero, so flags the client
        // did not send read as off.
        locInputStream.read(buf);

        if (buf[0] == 'F')
        {
            isHex = true;
            //dekoduj z heksa
            byte[] bufh = new byte[32];
            // Byte 0 holds the 'F' marker and is not decoded, so bufh[0] stays zero. Only bytes 1
            // to 31 pass through fromHex, one byte at a time.
            for (int i=1; i<bufh.length; i++)
                bufh[i] = TResourceTransmTypes.fromHex(buf[i]);
            buf = bufh;
        }

        if ((buf[1] & 1) > 0)
            locIsJson = true;
        else
            locIsJson = false;

        if ((buf[1] & 2) > 0)
            locIsCompressed = true;
        else
            locIsCompressed = false;

        if (locIsJson)
            locIsCompressed = false;


        // The same buffer is reused for the reply, so it is zeroed first to keep request bytes out
        // of the answer.
        for (int i=0; i<buf.length; i++)
            buf[i] = (byte)0;

        // The 0xff marker only exists in the binary form. In hex form, position 0 becomes 'F' and
        // the encoding loop starts at 1, so the marker is replaced rather than encoded.
        buf[0] = (byte)0xff;
        if (locIsJson)
            buf[1] |= 1;
        if (locIsCompressed)
            buf[1] |= 2;

        if (isHex)
        {
            //zakoduj w heksie
            byte[] bufh = new byte[32];
            bufh[0] = (byte)'F';
            for (int i=1; i<bufh.length; i++)
                bufh[i] = TResourceTransmTypes.toHex(buf[i]);
            buf = bufh;
        }

        // Flushing makes the reply reach the client before this side starts reading protocol
        // packets.
        locOutputStream.write(buf);
        locOutputStream.flush();
    }

    /**
     * Stores the collaborators and format settings and builds the "host:port" client label. It
     * does no stream I/O, so the handshake and any read from the client wait until run calls
     * initChannel.
     */
    TRunRemoteConnection( Socket aSocket, 
                          IEventJournal aEventJournal, 
                          IResourcesServerController aResourceSC, 
                          IUdrIdentifierConverter locIdConverter,
                          IAppVersion appversion,
                          boolean aIsCompressed,
                          int aCount,
                          boolean aIsJson,
                          String aEndCertName,
                          boolean aTestFormat,
                          String aDebugFile)
                            throws IOException, UdrChannelException
    {
        locResourceSC = aResourceSC;
        locIsCompressed = aIsCompressed;
        locIsJson = aIsJson;
        // Applies the same rule as initChannel: JSON never travels compressed.
        if (locIsJson)
            locIsCompressed = false;
        
        // Zero or a negative count keeps the default page size of 100.
        if (aCount > 0)
            MAX_COUNT = aCount;

        this.appversion = appversion;
        clientAddress = aSocket.getInetAddress().getHostAddress(); 
        clientPort = aSocket.getPort();
        // The port is appended after a colon, giving the "host:port" label used in every log line.
        clientAddress = clientAddress + ":" + clientPort.toString(); 
        locSocket = aSocket;
        this.locIdConverter = locIdConverter;
        locEventJournal = aEventJournal;
        locEndCertName = aEndCertName;
        
        // The SSL case is only logged here. The handshake itself happens later in initSsl.
        if (locSocket instanceof SSLSocket)
            locEventJournal.logEvent( Level.INFO, 
                    "[" + clientAddress + 
                    "][TRunRemoteConnection:<init>] Polaczyl sie klient zdalny SSL");
        else
            locEventJournal.logEvent( Level.INFO, 
                    "[" + clientAddress + 
                    "][TRunRemoteConnection:<init>] Polaczyl sie klient zdalny");

        locDebugFile = aDebugFile;
    }

    /**
     * Sets the read timeout, forces the TLS handshake and reads the peer principal. When
     * locEndCertName is not empty, the peer's X.500 name must equal it exactly, with
     * case-sensitive String.equals. Any failure is logged, closes the socket and is rethrown as
     * IOException: a failed handshake, a peer without a certificate (getPeerPrincipal throws in
     * that case) or a name mismatch.
     */
    private void initSsl() throws IOException {
        SSLSocket ssl = null;
        try
        {
            ssl = (SSLSocket)locSocket;
            // The int cast relies on locTimeout being small. At this point it still holds the
            // 60000 ms default, because registration happens only after the channel exists.
            ssl.setSoTimeout((int)this.locTimeout);
            ssl.startHandshake();
            Principal p = ssl.getSession().getPeerPrincipal();
            // A principal that is not an X500Principal skips the name check entirely.
            if (p instanceof X500Principal)
            {
                String certName = ((X500Principal)p).getName();
                String peerAddress =
                        ssl.getInetAddress().getHostAddress() + ":" +
                        Integer.toString( ssl.getPort() );
                locEventJournal.logEvent(
                        Level.INFO,
                        "[TRunRemoteConnection.initSsl] Połączył się klient: " +
                        peerAddress + ", Certyfikat: "
                        + certName );
                if (( locEndCertName.length() > 0 ) &&
                        (!certName.equals( locEndCertName )))
                {
                    locEventJournal.logEvent(
                        Level.INFO,
                        "[TRunRemoteConnection.initSsl] Klient o certyfikacie: " +
                            certName + " nie został zaakceptowany");
                    // Thrown so that control reaches the catch below, which closes the socket
                    // before rethrowing.
                    throw new Exception(
                        "[TRunRemoteConnection.initSsl] " +
                    "Klient o certyfikacie: " +
                    certName + " nie został zaakceptowany");
                }
            }
        }
        catch (Throwable tw)
        {
            locEventJournal.logEvent( Level.INFO, 
                    "[TRunRemoteConnection.initSsl] Błąd podczas oczekiwania na połączenie", tw);
            // ssl is null only if the cast itself failed, and then there is nothing to close here.
            if (ssl != null)
                ssl.close();
            throw new IOException(
            "[TRunRemoteConnection.initSsl] Błąd podczas oczekiwania na połączenie", tw);
        }

    }

    /**
     * Order matters. The SSL handshake must finish before the streams are taken, and format
     * detection must consume the first client bytes before the channel is built, because the
     * adapter replays them. The channel type is then picked from three inputs: debug file or not,
     * compressed or not, and JSON or XML.
     */
    private void initChannel( boolean aTestFormat, 
                              String aDebugFile ) throws Exception
    {
        if (locSocket instanceof SSLSocket)
            initSsl();

        locOutputStream = locSocket.getOutputStream();
        // Building the adapter blocks until the client sends its first bytes, because detection
        // reads them immediately.
        if (aTestFormat)
        {
            locInputStream = new TInputStreamAdapter(
                locSocket.getInputStream());

            // A null format means the first bytes matched neither prefix, so the constructor's
            // settings stay in force. XML detection clears JSON but keeps any configured
            // compression.
            StreamFormat sf = ((TInputStreamAdapter)locInputStream).getFormat();
            if (sf != null)
            {
                if (sf == StreamFormat.Json)
                {
                    locIsCompressed = false;
                    locIsJson = true;
                    locEventJournal.logEvent( Level.INFO, 
                        "[" + clientAddress + 
                        "][TRunRemoteConnection:<init>] Wykryty format JSON");
                }
                else if (sf == StreamFormat.Xml)
                {
                    locIsJson = false;
                    locEventJournal.logEvent( Level.INFO, 
                        "[" + clientAddress + 
                        "][TRunRemoteConnection:<init>] Wykryty format XML");
                }
            }
        }
        else
        {
            locInputStream = locSocket.getInputStream();
        }

        //dodaj debugger
        if (aDebugFile != null && aDebugFile.length() > 0)
        {
            if (locIsCompressed)
            {
                // The second argument enables sync flush, so each flush of the channel pushes out
                // all compressed data written so far instead of leaving it in the deflater.
                DeflaterOutputStream os = new DeflaterOutputStream(locOutputStream, true);
                if (locIsJson)
                {
                    channel = UdrChannelFactory.createJsonAsynchUdrChannelDebug(
                        locInputStream, os, aDebugFile);
                }
                else
                    channel = UdrChannelFactory.createAsynchUdrChannelCompressedDebug(
                        locInputStream, os, aDebugFile);
            }
            else
            {
                if (locIsJson)
                {
                    channel = UdrChannelFactory.createJsonAsynchUdrChannelDebug(
                        locInputStream, locOutputStream, aDebugFile);
                }
                else
                    channel = UdrChannelFactory.createAsynchUdrChannelDebug(
                        locInputStream, locOutputStream, aDebugFile);
            }
        }// od: if (aDebugFile != null && aDebugFile.length() > 0)
        else
        {
            if (locIsCompressed)
            {
                // The same sync-flushing wrapper as in the debug branch. Only the output side is
                // wrapped here, and the input stream is passed through unchanged.
                DeflaterOutputStream os = new DeflaterOutputStream(locOutputStream, true);
                if (locIsJson)
                    channel = UdrChannelFactory.createJsonAsynchUdrChannel(locInputStream, os, true);
                else
                    channel = UdrChannelFactory.createAsynchUdrChannelCompressed(locInputStream, os);
            }
            else
            {
                if (locIsJson)
                    channel = UdrChannelFactory.createJsonAsynchUdrChannel(locInputStream, locOutputStream, false);
                else
                    channel = UdrChannelFactory.createAsynchUdrChannel(locInputStream, locOutputStream);
            }
        }

        // The converter must be set before the first receive or send uses the channel.
        channel.setUdrIdentifierConverter(locIdConverter);

        // Both the idle clock for pings and the one-hour age in isPrzeterminowane start here.
        locTimeLastPacket = System.currentTimeMillis();
        locStartTime = locTimeLastPacket;
        // Set last, so isChannelInitialized reports true only once the channel is fully usable.
        locIsChannelInitialized = true;
    } //od: initChannel()

    /**
     * True once more than 3600000 ms, one hour, have passed since initChannel. For example, a
     * channel started at time t is expired at t+3600001. locStartTime stays 0 if the channel was
     * never initialized, so such a connection reports expired right away.
     */
    boolean isPrzeterminowane()
    {
        long now = System.currentTimeMillis();
        if (now - locStartTime > 3600000)
            return true;
        return false;
    }

    /**
     * Builds a one-line status for diagnostics: client, resource name and description, timeout,
     * start time, finish and stop flags, last activity time and whether a receive is pending.
     * Flags are read through the synchronized getters and shown as Y or N.
     */
    String przygotujOpis()
    {
        String opis = "";

        opis = opis + "[" + clientAddress + "] ";
        opis = opis + " Zasob=" + locResName + " ";
        opis = opis + " Opis=" + locResDesc + " ";
        opis = opis + " Timeout=" + locTimeout + "ms. ";
        opis = opis + " StartTime=" + TDateTimeFactory.createDateTime( locStartTime).toStringUnified() + " ";
        String fin = (isFinishRequested())?"Y":"N";
        opis = opis + " FinishThread=" + fin + " ";
        fin = (getStopServer())?"Y":"N";
        opis = opis + " StopServer=" + fin + " ";
        opis = opis + " LastPacketTime=" + TDateTimeFactory.createDateTime( 
                locTimeLastPacket ).toStringUnified() + " ";
        fin = (getIsWaitingForPacket())?"Y":"N";
        opis = opis + " IsWaitingForPacket=" + fin + " ";

        return opis;
    }

    /**
     * Runs at most once. The finish flag is set first so the run loop stops. A lock still held is
     * released before the streams close. Output is flushed before input and output are closed, and
     * the resource is closed last. A failure in any step skips the steps after it, but the socket
     * is still closed and the connection is marked closed.
     */
    @Override
    public void closeConnection()
    {
        // Inside this class it is called from the receive worker on a CloseConnection packet and
        // from the run loop after a close-after-send packet. The finish flag it sets ends the run
        // loop at its next check.
        if (isClosed())
            return;

        setFinishRequest();

        try {
            // The lock is released only when both a token and a resource exist, so a connection
            // that never locked skips this step.
            if (( locToken != null ) &&
                    ( locResource != null ))
                locResource.releaseResource(locToken);

            if (locOutputStream != null)
                locOutputStream.flush();
            if (locInputStream != null)
                locInputStream.close();
            if (locOutputStream != null)
                locOutputStream.close();
            locSocket.close();

            if (locResource != null)
            {
                locResource.close();
                // Cleared after closing so that later handler calls answer that the resource is
                // not initialized.
                locResource = null;
            }
        }
        catch (IOException e)
        {
            // Stream and token failures are only printed. The finally block still closes the
            // socket, and the connection is marked closed after it.
            e.printStackTrace();
        }
        catch (ETokenException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                locSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        setClosed();
        locEventJournal.logEvent( Level.INFO,
            "[" + clientAddress + "][TRunRemoteConnection:closeConnection] Zamknieto polaczenie z klientem zdalnym");
    }

    /**
     * Sets the limit flag read by registerResource.
     */
    public void setConnectionLimitExceeded() {
        locIsConnectionLimitExceeded = true;
    }

    /**
     * The listener receives connectionLost and connectionRestored. It may stay null, and every
     * call site checks for that.
     */
    @Override
    public void setStateListener( IConnectionStateListener aStateListener ) {
        locConnectionListener = aStateListener;
    }

    //definicja uzywana w query, a ustawiana po zakonczeniu pracy
    private boolean locClosedAll = false;
    /**
     * Synchronized together with isClosed, so a close done on the receive worker is seen by other
     * threads.
     */
    private synchronized void setClosed()
    {
        locClosedAll = true;
    }
    @Override
    public synchronized boolean isClosed()
    {
        return locClosedAll;
    }

    /**
     * The receive worker and the run loop both touch this flag, so reads and writes go through the
     * object's monitor.
     */
    private synchronized boolean getIsWaitingForPacket() {
        return locIsWaitingForPacket;
    }
    private synchronized void setIsWaitingForPacket( boolean aValue ) {
        locIsWaitingForPacket = aValue;
    }

    /**
     * Written by the receive worker (StopServer packet) and read by the run loop, hence
     * synchronized.
     */
    private synchronized boolean getStopServer() {
        return locStopServer;
    }
    private synchronized void setStopServer( boolean aValue ) {
        locStopServer = aValue;
    }

    /**
     * Only the receive worker changes the count, and at most one worker runs at a time.
     */
    private void incErrorCount() {
        locErrorCount++;
    }
    private int getErrorCount() {
        return locErrorCount;
    }
    private void clearErrorCount() {
        locErrorCount = 0;
    }

    /**
     * Runs the whole life of the connection on the calling thread. If initChannel fails, the error
     * is only logged and channel stays null. Every worker then fails, and after the fourth failure
     * the loop exits. The loop also ends when the finish flag is set or a stop request is
     * accepted.
     */
    @Override
    public void run()
    {
        try {
            initChannel(locTestFormat, locDebugFile);
        }
        catch (Throwable e) {
            locEventJournal.logEvent( Level.INFO,

                "[TRunRemoteConnection:run] Wystapil blad przy inicjacji kanalu komunikacji ", e);
        }        

        // Starts the idle clock, so the first ping is due only after locTimeout without traffic.
        activityCheckReset();

        while (!isFinishRequested())
        {
            try
            { //cykl pracy po nawiazaniu polaczenia
                // While a worker is blocked in receive, the loop keeps sending queued packets and
                // checking for pings every pass of about 10 ms.
                if (!getIsWaitingForPacket())
                {
                    Runnable worker = new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Blocks until the next packet arrives. Its description text
                                // chooses the handler.
                                IUdrPacket pct = channel.receive();
                                TResourceTransmTypes.PacketType typ = 
                                    TResourceTransmTypes.typeFromString( pct.getDesc());
                                
                                if (locIsConsoleLog)
                                    System.out.println("Odebralem pakiet: " + pct.getDesc() + ", Id: " + pct.getId());

                                // Handlers run on the worker thread, so no new receive starts
                                // until the handler returns. UdrData and IteratorData therefore
                                // hand their work to separate threads and return at once.
                                switch(typ)
                                {
                                case RegisterResource:
                                    registerResource( pct.getData(), pct.getId() );
                                    break;

                                case PingRequest:
                                    doSendPingResponse(
                                            pct.getData() );
                                    break;

                                case LockResource:
                                    lockResource( pct.getId() );
                                    break;

                                case ReleaseResource:
                                    releaseResource( pct.getId() );
                                    break;

                                case UdrData:
                                    udrDataForResource( pct.getData(), pct.getId() );
                                    break;

                                case CloseConnection:
                                    // Closing from the worker sets the finish flag, so the run
                                    // loop leaves at its next check.
                                    closeConnection();
                                    break;
                                    
                                case Message:
                                    // A client's answer to a task's Message packet. The waiting
                                    // TUdrDataForResource finds it by packet id.
                                    setReceiveMessage(pct);
                                    break;
                                    
                                case IteratorData:
                                    // The client sends iterator data. The server wraps it in an
                                    // iterator that pulls further pages from the client.
                                    udrIteratorForResource(pct.getData(), pct.getId());
                                    break;
                                    
                                case NextIteratorData:
                                    // The client asks for the next page of a server-side iterator
                                    // created earlier by sendUdrIteratorData.
                                    nextIterator(pct.getData(), pct.getId());
                                    break;
                                    
                                case IteratorResponse:
                                    // A page the client sent in answer to the server's
                                    // NextIteratorData request. It waits in the list until getNext
                                    // picks it up by id.
                                    setIteratorResponse(pct);
                                    break;
                                    
                                case StopServer:
                                    // The flag becomes true only if checkStopServer accepts the
                                    // request.
                                    setStopServer(checkStopServer( pct.getId()));
                                    break;
                                default:
                                    // Unknown types are ignored, yet they still count as activity
                                    // below.
                                    break;
                                }

                                // Any handled packet, including a ping response, restarts the idle
                                // clock and may signal connectionRestored.
                                activityCheckReset();
                                clearErrorCount();
                            } //od: try
                            catch (UdrChannelException e)
                            {
                                if (e.getTag() == 1)
                                {
                                    //gdy wystapil blad choc to nie koniec
                                    //to poczekaj chwile zanim przejdziesz dalej
                                    try
                                    {
                                        Thread.sleep(250);
                                    }
                                    catch(Throwable tw) { }
                                }
                                // Both kinds of failure count toward the four-in-a-row limit
                                // checked by the run loop.
                                incErrorCount();
                            }
                            catch ( Throwable e)
                            {
                                e.printStackTrace();
                                incErrorCount();
                            }
                            finally
                            {
                                // Clearing the flag in finally lets the loop start the next worker
                                // even after a failure.
                                setIsWaitingForPacket(false);
                            }
                        }
                    }; //od: Runable worker =  new Runnable()

                    // Checked before starting a worker. Example: after counts 1, 2, 3 a fourth
                    // worker runs, and if it fails too the count is 4, so connectionLost is
                    // signalled once and the loop exits without calling closeConnection.
                    if (getErrorCount() > 3) {
                        if (( locConnectionListener != null ) &&
                                ( !locConnectionDownSignaled ))
                            locConnectionListener.connectionLost();
                        // Set even without a listener, so loss is signalled at most once until
                        // activityCheckReset reports a restore.
                        locConnectionDownSignaled = true;
                        break;
                    }

                    // Set before the thread starts, so the next pass cannot start a second worker
                    // while this one is still starting.
                    setIsWaitingForPacket(true);
                    Thread worketThread = new Thread( worker,
                            "PacketWaiting - RemoteResourcesServer");
                    // A daemon thread, so a receive that blocks forever does not keep the JVM
                    // alive.
                    worketThread.setDaemon( true );
                    worketThread.start();
                }

                //wysylamy dane znajdujace sie w kolejce
                TTmpPacket p = getPacketToSend();
                if ( p != null )
                {
                    try
                    {
                        channel.send(p.locData, p.locDesc, p.locId, locTimeout);
                        // Only packets queued with aSendOnly false are kept in locDataSendedList
                        // after sending.
                        if (!p.locSendOnly)
                        {
                            long now = System.currentTimeMillis();
                            locDataSendedList.add(p);
                        }
                    }
                    catch (UdrChannelException e)
                    {
                        // A failed send is only logged. The packet has already been removed from
                        // the queue and is not requeued.
                        setResponseException(e);
                    }
                }

                
                // Queues a ping request that the next pass sends. Errors while queuing are
                // ignored.
                if (isTimeForPing())
                {
                    try
                    {
                        doSendPingRequest();
                    }
                    catch (Exception e)
                    {
                    }
                }

                // Used for registration refusals: the refusal goes out first, then the connection
                // closes.
                if( (p != null) && ( p.closeAfterSend) ) {
                    closeConnection();
                }
            }
            catch (RuntimeException e)
            {
                // A runtime error in one pass is printed, and the loop continues with the next
                // pass.
                e.printStackTrace();
            }

            //zwolnij watek
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                locEventJournal.logEvent( Level.INFO,
                        "[TRunRemoteConnection:run] Wystapil blad przy wywolaniu funkcji Thread.sleep ", e);
            }

            // The server shutdown runs on its own thread and after 50 ms. This loop first sends
            // the StopServer answer still queued, then exits before the controller closes
            // everything.
            if (getStopServer()) {

                TTmpPacket pending;
                // Every queued packet is sent here, not only the StopServer answer. A failed send
                // is logged and the drain continues.
                while ((pending = getPacketToSend()) != null)
                {
                    try
                    {
                        channel.send(pending.locData, pending.locDesc, pending.locId, locTimeout);
                    }
                    catch (UdrChannelException e)
                    {
                        setResponseException(e);
                    }
                }

                // The controller shutdown starts on its own thread and this loop breaks right
                // after, so the shutdown begins only once this connection thread has stopped
                // sending.
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(50);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Static resources are closed before the controller itself.
                        locResourceSC.closeStaticResources();
                        locResourceSC.close();
                    }
                }, "StopServer").start();
                
                break;
            }
              
        }
        
        // Runs on every exit path: finish flag, four receive failures or an accepted stop request.
        locEventJournal.logEvent( Level.INFO,
            "[" + clientAddress + "][TRunRemoteConnection:run] Koniec dzialania watku polaczeniowego z klientem zdalnym");
    }

    private boolean  checkStopServer(String aId)
    {
        locEventJournal.logEvent( Level.INFO,
        "[TRunRemoteConnection:stopServer] Dostalem zadanie zatrzymania serwera od klienta: [" + clientAddress + "]");

        if ( locResource != null )
        {
            locEventJournal.logEvent( Level.INFO,
                "[TRunRemoteConnection:stopServer] Zadanie zatrzymania serwera nie zostanie wykonane bo zasob jest juz zainicjowany");   
            return false;
        }
        
        boolean local = false;


        //sprawdzic czy polaczenie z lokalnego adresu
        try {
            String sadr = InetAddress.getLocalHost().getHostAddress();
            String sClientAdr = locSocket.getInetAddress().getHostAddress();
            // The addresses are compared as strings, ignoring case, not as resolved hosts.
            if (( sClientAdr.compareToIgnoreCase( sadr ) == 0 ) ||
                ( sClientAdr.equalsIgnoreCase("127.0.0.1")) )
                local = true;
        } catch (UnknownHostException e) {
            locEventJournal.logEvent( Level.INFO,
                "[TRunRemoteConnection:stopServer] Blad podczas odczytu lokalnego adresu", e);
            return false;
        }

        if (local == false)
            return false;

        //wyslij komunikat informujacy o stopie serwera
        try
        {
            // The answer is only queued here. The drain in run sends it before the shutdown thread
            // starts.
            doSendResult( TResourceTransmTypes.PacketType.StopServer, 
                    true, "", aId );
        } catch (UdrChannelException e) {

            locEventJournal.logEvent( Level.INFO,
                "[" + clientAddress + "][TRunRemoteConnection:stopServer] Błąd podczas wysyłania odpowiedzi", e);
        }

        // Returns true even if queuing the answer threw, since the stop decision has already been
        // made.
        return true;
    }

    /**
     * Reads name, description, type, client version and timeout from the request. It refuses when
     * the connection limit is exceeded, when the controller cannot find the resource, or when
     * initialize throws. Each refusal is queued with close-after-send, so the client gets the
     * reason and then the connection closes. On success locTimeout takes the client's value and a
     * success answer carries the server version.
     */
    private void registerResource( UdrStruct aData, String aId ) throws
        UdrException, UdrChannelException
    {
        locEventJournal.logEvent( Level.INFO,
        "[" + clientAddress + "][TRunRemoteConnection:registerResource] Dostalem zadanie rejestracji zasobu");

        String sResName = TResourceTransmTypes.packetRegisterResourceGetName(aData);
        // Stored before any check, so przygotujOpis shows the requested name even after a refusal.
        locResName = sResName;
        locResDesc = TResourceTransmTypes.packetRegisterResourceGetDescription(aData);
        String sResType = TResourceTransmTypes.packetRegisterResourceGetType(aData);
        IAppVersion cver = TResourceTransmTypes.packetRegisterResourceGetAppVersion(aData);

        if (cver != null)
        {
            locEventJournal.logEvent( Level.INFO,
            "[" + clientAddress + "][TRunRemoteConnection:registerResource] Wersja klienta: " + cver.toStringFormatted());
            locEventJournal.logEvent( Level.INFO,
            "[" + clientAddress + "][TRunRemoteConnection:registerResource] Wersja serwera: " + appversion.toStringFormatted());
            // A version mismatch is only logged, and registration goes on.
            if (appversion.compareTo(cver) != 0)
            {
                locEventJournal.logEvent( Level.INFO,
                "[" + clientAddress + "][TRunRemoteConnection:registerResource] Ostrzezenie: Wersja klienta i serwera sa rozne. Moze wystapic niezgodnosc formatow komunikacji");
            }
        }

        // Read up front but applied to locTimeout only after a successful registration.
        int timeout = TResourceTransmTypes.packetRegisterResourceGetTimeout(aData);

        if (locIsConnectionLimitExceeded)
        {
            // With the limit exceeded, the controller is never asked for the resource.
            locResource = null;
            String answ = "Nie udalo sie zarejestrowac zasobu. " +
                "Przekroczony limit jednoczesnych polaczen";
            doSendResultRegister( false, answ, new String( aId ));

            answ = "[" + clientAddress + "][TRunRemoteConnection:registerResource] " +
                "Wyslalem odmowe rejestracji zasobu, Przekroczony limit jednoczesnych polaczen";
            locEventJournal.logEvent( Level.INFO, answ );
        }
        else
            try
            {
                locResource = locResourceSC.findResource( sResName, sResType );
            }
            catch( EResourceServerSideException e)
            {
                locResource = null;
                String answ = "Nie udalo sie zarejestrowac zasobu. Brak zasobu: "
                    + sResName + " / " + sResType;
                doSendResultRegister(false, answ, new String(aId));
                answ = "[" + clientAddress + "][TRunRemoteConnection:registerResource] " +
                    "Wyslalem odmowe rejestracji zasobu, brak zasobu: " 
                    + sResName + " [" + clientAddress + "]";
                locEventJournal.logEvent( Level.INFO, answ );
            }


        try
        {
            // initialize runs only for a resource the controller actually returned.
            if (locResource != null)
                locResource.initialize( "[" + clientAddress + "]" );
        }
        catch (Exception e)
        {
            String answ = "Nie udalo sie zarejestrowac zasobu. "
                + "Blad inicjacji zasobu: " 
                + sResName 
                + " / " 
                + sResType
                + ", komunikat: " + e.getMessage();
            doSendResultRegister(false, answ, new String(aId));
            // The failed resource is closed and cleared, so the success block below is skipped.
            locResource.close();
            locResource = null;
            answ = "[" + clientAddress + "][TRunRemoteConnection:registerResource] "
                + "Wyslalem odmowe rejestracji zasobu, blad inicjacji zasobu: " 
                + sResName 
                + " [" + clientAddress + "], komunikat: " + e.getMessage();
            locEventJournal.logEvent( Level.SEVERE, answ);
        }

        if (locResource != null)
        {
            // Example: a client sending 30000 gets sends with a 30000 ms timeout, and a ping after
            // 30 s of idle time.
            locTimeout = timeout;
            doSendResultRegister(true, "", new String(aId));
            String msg = String.format(
                "%s Wyslalem potwierdzenie rejestracji zasobu [%s] timeout [%s] ms.",
                "[TRunRemoteConnection:registerResource]",
                clientAddress,
                String.valueOf( timeout ));
            locEventJournal.logEvent( Level.INFO,
            "[" + clientAddress + "] " + msg );
        }
    } //od: registerResource(...)

    /**
     * Answers LockResource with success or a reason. Without a registered resource, or when
     * isResourceLocked reports a holder, it answers false. Otherwise the returned token is kept in
     * locToken for tasks and release. An ETokenException's message becomes the failure text.
     */
    private void lockResource( String aId ) throws UdrChannelException
    {
        locEventJournal.logEvent( Level.INFO,
        "[" + clientAddress + "][TRunRemoteConnection:lockResource] " + "Rezerwacja zasobu");

        if (locResource == null)
        {
            doSendResult(TResourceTransmTypes.PacketType.LockResource, 
                         false, 
                         "Zasob po stronie serwera nie zostal jeszcze zainicjowany",
                         new String(aId));
            return;
        }

        boolean isOk = false;
        String errMsg = "";

        try
        {
            //czy zasob juz zablokowany 
            if (locResource.isResourceLocked())
            {
                isOk = false;
                errMsg = "Zasob jest juz zajety przez innego klienta. Nie mozna go teraz przydzielic biezacemu. Sprobuj pozniej";
            }
            else
            {
                locToken = locResource.lockResource();
                isOk = true;
            }
        }
        catch (ETokenException e)
        {
            errMsg = e.getMessage();
        }

        if (isOk)
            doSendResult(TResourceTransmTypes.PacketType.LockResource, true, "", new String(aId));
        else
            doSendResult(TResourceTransmTypes.PacketType.LockResource, false, errMsg,  new String(aId));
    }

    /**
     * A null token counts as success, so releasing twice answers true both times. The token is
     * cleared only after a successful release. On ETokenException it is kept and the message is
     * sent back.
     */
    private void releaseResource( String aId ) throws UdrChannelException
    {
        locEventJournal.logEvent( Level.INFO,
        "[" + clientAddress + "][TRunRemoteConnection:releaseResource] Zwolnienie zasobu");

        if (locResource == null)
        {
            doSendResult(
                TResourceTransmTypes.PacketType.ReleaseResource, 
                false, 
                "Zasob po stronie serwera nie zostal jeszcze zainicjowany",
                new String(aId));
            return;
        }

        boolean isOk = false;
        String errMsg = "";

        try
        {
            if (locToken != null) //null gdy byl juz zwolniony
                locResource.releaseResource(locToken);
            isOk = true;
            locToken = null;
        }
        catch (ETokenException e)
        {
            errMsg = e.getMessage();
        }

        if (isOk)
            doSendResult(TResourceTransmTypes.PacketType.ReleaseResource, true, "", new String(aId) );
        else
            doSendResult(TResourceTransmTypes.PacketType.ReleaseResource, false, errMsg, new String(aId));
    }

    /**
     * Without a registered resource it answers a failed Result. Otherwise the work runs on a new
     * thread, so the receive worker returns and further packets such as Message replies can still
     * arrive.
     */
    private void udrDataForResource(UdrStruct aData, String aId) throws UdrChannelException
    {
        if (locResource == null)
        {
            doSendResult(TResourceTransmTypes.PacketType.Result, 
                    false, 
            "Zasob po stronie serwera nie został jeszcze zainicjowany",
            new String(aId));
            return;
        }

        TUdrDataForResource task = new TUdrDataForResource(aData, aId);
        (new Thread(task, "UdrDataForResource")).start();
    }

    /**
     * Wraps the client's iterator data in a closable iterator. Its getNext asks the client for
     * more: it queues NextIteratorData under the original packet id, then polls for an
     * IteratorResponse with that id. getNext must not run on the receive worker, because the
     * awaited reply arrives through that worker. Here the iterator is handed to a task started on
     * its own thread.
     */
    private void udrIteratorForResource(UdrStruct aData, String aId) throws UdrChannelException
    {
        if (locResource == null)
        {
            doSendResult(TResourceTransmTypes.PacketType.Result, 
                    false, 
            "Zasob po stronie serwera nie został jeszcze zainicjowany",
            new String(aId));
            return;
        }

        UdrClosableIterator uci =
            TResourceTransmTypes.createTransmUdrClosableIterator(
            aData, 
            aId, 
            new IGetNextPacket() {
                @Override
                public UdrStruct getNext(Long aIteratorId, String aId) throws
                    ERemoteConnectionException, UdrChannelException
                {
                    UdrStruct req = TResourceTransmTypes.createPacketForNextIterator(aIteratorId);
                    // The request reuses the IteratorData packet id, and replies are matched to it
                    // ignoring case.
                    setPacketToSend(TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.NextIteratorData), req, true, aId);

                    long czas = System.currentTimeMillis();
                    do
                    {
                        try
                        {
                            Thread.sleep(1);
                        }
                        catch (InterruptedException e)
                        {
                            locEventJournal.logEvent( Level.INFO,
                            "[TRunRemoteConnection:getNext] Wystąpil blad przy wywolaniu funkcji Thread.sleep ",e);
                        }

                        // Checked after each sleep of at least 1 ms. With the default 60000 ms
                        // timeout, that is at most about 60000 checks before the timeout
                        // exception.
                        if (isIteratorResponse(aId))
                        {
                            UdrStruct result = getIteratorResponse(aId);
                            return result;
                        }
                    }
                    while ((System.currentTimeMillis() - czas) <= locTimeout);

                    throw new ERemoteConnectionException("Uplynal limit czasu oczekiwania na odpowiedz");
                }
            }
            );

        TUdrDataForResource task = new TUdrDataForResource(uci, aId);
        (new Thread(task, "UdrIteratorForResource")).start();
    }

    /**
     * Builds a result struct and queues it under the given type and id. It never touches the
     * channel, so it is usable from any thread.
     */
    private void doSendResult(
            TResourceTransmTypes.PacketType aType,
            boolean aResult,
            String aMessage,
            String aId)
    throws UdrChannelException
    {
        UdrStruct req = TResourceTransmTypes.createPacketResult(aResult, aMessage);
        setPacketToSend(TResourceTransmTypes.typeToString(aType), req, true, aId);
    }

    /**
     * The answer carries IsSuccess, Message and ServerAppVersion. A refusal is queued with
     * close-after-send, and a success with the normal variant.
     */
    private void doSendResultRegister( 
            boolean aResult,
            String aMessage,
            String aId )
    throws UdrChannelException
    {
        TBasicUdrStruct req = new TBasicUdrStruct();
        req.addBooleanValue("IsSuccess", new Boolean(aResult));
        req.addStringValue ("Message", aMessage);

        req.addStructValue("ServerAppVersion", appversion.asUdr());

        if (!aResult)
            setPacketToSend(
                TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.RegisterResource),
                req,
                true,
                aId,
                true);
        else
            setPacketToSend(
                TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.RegisterResource),
                req,
                true,
                aId);
    }

    /**
     * Marks a ping as outstanding and restarts the idle clock, so isTimeForPing waits another
     * locTimeout. Example with 60000 ms: after 60 s without packets a ping is queued, and if
     * nothing arrives in the next 60 s, connectionLost fires at about 120 s.
     */
    private void doSendPingRequest() throws UdrChannelException
    {
        UdrStruct req = TResourceTransmTypes.createPacketPingRequest();

        locPingSent = true;
        locTimeLastPacket = System.currentTimeMillis();

        setPacketToSend(
            TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.PingRequest),
            req,
            true,
            "");
    }

    /**
     * Echoes the client's Id field back in the response. A missing or unreadable Id is answered
     * with an empty string.
     */
    private void doSendPingResponse(UdrStruct aPingData)
    throws UdrChannelException
    {
        String id;
        try
        {
            id = aPingData.getFieldStringValue("Id");
        }
        catch(UdrException e)
        {
            id = "";
        }

        UdrStruct req = TResourceTransmTypes.createPacketPingResponse(id);

        setPacketToSend(
            TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.PingResponse),
            req,
            true,
            "");
    }

    /**
     * Called on start and after every handled packet. It clears the outstanding ping and, if a
     * loss was signalled, signals connectionRestored exactly once.
     */
    private void activityCheckReset()
    {
        locTimeLastPacket = System.currentTimeMillis();
        locPingSent = false;

        if (locConnectionDownSignaled)
        {
            if (locConnectionListener != null)
                locConnectionListener.connectionRestored();
            locConnectionDownSignaled = false;
        }
    }

    /**
     * Returns true when idle time exceeds locTimeout and no ping is outstanding. If a ping is
     * already outstanding, it signals connectionLost once and returns false. Since the clock and
     * flag stay as they are, later passes keep returning false until a packet arrives and
     * activityCheckReset runs.
     */
    private boolean isTimeForPing()
    {
        long now = System.currentTimeMillis();
        if (now - locTimeLastPacket > locTimeout)
        {
            if (locPingSent)
            {
                if (( locConnectionListener != null ) &&
                        ( !locConnectionDownSignaled ))
                    locConnectionListener.connectionLost();
                locConnectionDownSignaled = true;
                return false;
            }
            else
                return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Synchronized because closeConnection may set the flag on the receive worker while the run
     * loop reads it.
     */
    private synchronized void setFinishRequest() {
        locFinishThread = true;
    }

    private synchronized boolean isFinishRequested() {
        return locFinishThread;
    }

    private boolean locFinishThread = false;

    /**
     * Message replies from the client. TUdrDataForResource matches them by packet id and removes
     * them through clearReceivedMessage.
     */
    private ArrayList<IUdrPacket> locReceiveMessageList = new ArrayList<IUdrPacket>();
    /**
     * Server-side iterators kept for paging. Their ids come from addUdrIteratorToList and are sent
     * to the client with each page.
     */
    private ArrayList<TResourceTransmTypes.IStructIterator> locUdrIteratorList = new ArrayList<TResourceTransmTypes.IStructIterator>();
    /**
     * Client IteratorResponse packets waiting for a getNext call with the same id.
     */
    private ArrayList<IUdrPacket> locIteratorResponseList = new ArrayList<IUdrPacket>();
    /**
     * When true, received packets and sent task answers are also printed to standard output.
     */
    private boolean locIsConsoleLog = false;
    /**
     * Compared with the client's version and sent in every registration answer.
     */
    private IAppVersion appversion = null;
    /**
     * Outbound FIFO queue. All access is synchronized, and only the run loop removes entries.
     */
    private ArrayList<TTmpPacket> locDataToSendList = new ArrayList<TTmpPacket>();
    private ArrayList<TTmpPacket> locDataSendedList = new ArrayList<TTmpPacket>();
    /**
     * Last activity time, reset by activityCheckReset and doSendPingRequest and compared against
     * locTimeout.
     */
    private long locTimeLastPacket = 0;
    private long locStartTime = 0;
    private String locResName = "";
    private String locResDesc = "";
    private boolean locPingSent = false;
    private boolean locConnectionDownSignaled = false;

    /**
     * Stores the client's answer so the waiting task thread finds it in isReceivedMessage.
     */
    private void setReceiveMessage(IUdrPacket aData) {
        locReceiveMessageList.add(aData);
        System.out.println("Dostalem jakas informacje zwrotną");
    }
    
    /**
     * Searches newest first, then removes and returns the first entry whose id matches ignoring
     * case. Callers check isIteratorResponse first. With no match it throws.
     */
    private synchronized UdrStruct getIteratorResponse (String aId) throws ERemoteConnectionException {
        for (int i=(locIteratorResponseList.size()-1); i>=0; i--) {
            if (locIteratorResponseList.get(i).getId().compareToIgnoreCase(aId) == 0) {
                UdrStruct result = locIteratorResponseList.get(i).getData();
                locIteratorResponseList.remove(i);
                return result;
            }
        }
        
        throw new ERemoteConnectionException("Nie mozna bylo odczytac odpowiedzi otrzymanej od klienta");
    }
    
    private synchronized void setIteratorResponse (IUdrPacket aData) {
        locIteratorResponseList.add(aData);
    }
    
    /**
     * Reads the volatile flag without locking.
     */
    boolean isChannelInitialized () {
        return locIsChannelInitialized;
    }
    
    /**
     * Reads the iterator id from the request and answers with the next page under the incoming
     * packet id.
     */
    private void nextIterator (UdrStruct aRequest, String aId) throws UdrChannelException, UdrException {
      Long iteratorId = TResourceTransmTypes.packetResultGetIteratorId(aRequest);
      sendUdrIteratorPacket( aId, iteratorId);
    } //od: nextIterator(...)
    
    /**
     * Registers a new server-side iterator and sends its first page immediately under the
     * request's id.
     */
    private void sendUdrIteratorData (UdrClosableIterator aIterator, String aId) throws UdrChannelException {
      Long iteratorId = addUdrIterator(aIterator);
      sendUdrIteratorPacket( aId, iteratorId);
    }
    
    /**
     * Reads the next rows of the iterator, limited by MAX_COUNT, and queues them as an
     * IteratorResponse. If reading fails with UdrException, an error packet carrying the same
     * iterator id is queued instead, so the client still gets an answer for that page.
     */
    private void sendUdrIteratorPacket( String aId, long iteratorId) throws UdrChannelException {
      UdrTable udrTable = null;
      try
      {
        udrTable = this.getUdrTableById(iteratorId, MAX_COUNT);
      }
      catch (UdrException e)
      {
        UdrStruct errResponse =
            TResourceTransmTypes.createPacketUdrException(iteratorId, e);
        setPacketToSend(TResourceTransmTypes.typeToString( TResourceTransmTypes.PacketType.IteratorResponse ),
                        errResponse, true, new String(aId));
        return;
      }

      UdrStruct response = TResourceTransmTypes.createPacketForIterator(iteratorId, MAX_COUNT, udrTable);
      setPacketToSend(TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.IteratorResponse), response, true, new String(aId));
    } //od: sendUdrIteratorPacket(...)

    /**
     * Synchronized because task threads add iterators while the receive worker reads pages from
     * the same list.
     */
    private synchronized UdrTable getUdrTableById(Long aIteratorId, int aMaxCount)
    throws UdrException
    {
        return TResourceTransmTypes.getUdrTableFormStructIteratorListById(locUdrIteratorList, aIteratorId, aMaxCount, locEventJournal);
    }
    
    private synchronized Long addUdrIterator(UdrClosableIterator aIterator) {
        return TResourceTransmTypes.addUdrIteratorToList(locUdrIteratorList, aIterator);
    }
    
    /**
     * Matches ids ignoring case, like every lookup on these lists.
     */
    private synchronized boolean isReceivedMessage(String aId) {
        for (int i=(locReceiveMessageList.size()-1); i>= 0; i--) {
            if (locReceiveMessageList.get(i).getId().compareToIgnoreCase(aId) == 0)
                return true;
        }
        return false;
    }
    
    private synchronized boolean isIteratorResponse(String aId) {
        for (int i=(locIteratorResponseList.size()-1); i>= 0; i--) {
            if (locIteratorResponseList.get(i).getId().compareToIgnoreCase(aId) == 0)
                return true;
        }
        return false;
    }
    
    /**
     * Removes every match. Walking backwards keeps the indices not yet visited valid after a
     * removal.
     */
    private synchronized void clearReceivedMessage(String aId) {
        for (int i=(locReceiveMessageList.size()-1); i>= 0; i--) {
            if (locReceiveMessageList.get(i).getId().compareToIgnoreCase(aId) == 0)
                locReceiveMessageList.remove(i);
        }
    }
    
    /**
     * A failed send is only logged with the client label. No caller is notified.
     */
    private synchronized void setResponseException(UdrChannelException aException) {
        locEventJournal.logEvent(Level.SEVERE, "[" + clientAddress + "] " + aException.getMessage(), aException);
    }

    /**
     * Every answer in this class passes through one of these two enqueue methods.
     */
    private synchronized void setPacketToSend(String aDesc, UdrStruct aData, boolean aSendOnly, String aId) {
        locDataToSendList.add(new TTmpPacket(aDesc, aData, aSendOnly, aId));
    }

    private synchronized void setPacketToSend(String aDesc, UdrStruct aData, boolean aSendOnly, String aId, boolean acloseAfterSend) {
        locDataToSendList.add(new TTmpPacket(aDesc, aData, aSendOnly, aId, acloseAfterSend));
    }

    /**
     * Returns the oldest packet, or null when the queue is empty.
     */
    private synchronized TTmpPacket getPacketToSend() {
        if (locDataToSendList.size() == 0)
            return null;

        return locDataToSendList.remove(0);
    }

    /**
     * Reads the first chunk of the client stream to detect the format, then serves those bytes
     * again before delegating to the wrapped stream, so the channel sees the stream from its first
     * byte. Text starting with {" means JSON, text starting with <? means XML, and anything else
     * means null.
     */
    private class TInputStreamAdapter extends InputStream
    {
        private InputStream locIs;
        private byte[] locBuf = null;
        private int locBufLen = 0;
        private int locBufInx = 0;
        private StreamFormat locFormat = null;

        public TInputStreamAdapter( InputStream is )
            throws IOException
        {
            locIs = is;
            locFormat = testFormat();
        }

        public StreamFormat getFormat()
        {
            return locFormat;
        }

        private StreamFormat testFormat()
            throws IOException
        {
            locBuf = new byte[20];
            // One read call, which may return fewer than 20 bytes. Only what was read is replayed.
            // At end of stream the length is -1, so nothing is replayed.
            locBufLen = locIs.read(locBuf);
            locBufInx = 0;

            if (locBufLen > 0)
            {
                // The whole 20-byte buffer is decoded, and unread trailing zeros do not affect the
                // two-character prefix tests.
                String str = new String(locBuf, "UTF-8");
                if (str.startsWith("{\""))
                    return StreamFormat.Json;
                else if (str.startsWith("<?"))
                    return StreamFormat.Xml;
            }

            return null;
        }
            
        @Override
        public int read() throws IOException
        {
            // Masking with 0xff maps bytes to 0 to 255, so a byte of 0xff is not mistaken for end
            // of stream.
            if (locBufInx < locBufLen)
                return locBuf[locBufInx++] & 0xff;
            return locIs.read();
        }

        @Override
        public int read( byte[] b )
            throws IOException
        {
            // Copies buffered bytes first, then tries one read from the wrapped stream for the
            // rest. Example: 12 bytes buffered and b of length 8 returns 8 and leaves 4 buffered.
            // If the wrapped stream is at its end, only the buffered count is returned.
            if (locBufInx < locBufLen)
            {
                int n = 0;
                while ((locBufInx < locBufLen) &&
                        (n != b.length ))
                    b[n++] = locBuf[locBufInx++];
                if (n < b.length)
                {
                    int m = locIs.read( b, n, b.length - n);
                    if (m >= 0)
                        n += m;
                }
                return n;
            }
            return locIs.read(b);
        }

        /**
         * Same as read(byte[]) but fills b from off. The buffered part stops at len, and the
         * wrapped read asks for len minus what was copied.
         */
        @Override
        public int read( byte[] b, int off, int len )
            throws IOException
        {
            if (locBufInx < locBufLen)
            {
                int n = 0;
                while ((locBufInx < locBufLen) &&
                        (n != len ))
                    b[ off + n++] = locBuf[locBufInx++];
                if (n < b.length)
                {
                    int m = locIs.read( b, off + n, len - n);
                    if (m >= 0)
                        n += m;
                }
                return n;
            }
            return locIs.read(b, off, len);
        }

        /**
         * Skips buffered bytes first. Example: with 5 buffered, skipping 8 empties the buffer and
         * asks the wrapped stream to skip 3, returning 5 plus what it skipped.
         */
        @Override
        public long skip( long n )
            throws IOException
        {
            if (locBufInx < locBufLen)
            {
                long r = 0;
                if (n <= ((long)locBufLen - (long)locBufInx))
                {
                    locBufInx += (int)n;
                    r = n;
                }
                else
                {
                    long m = locBufLen - locBufInx;
                    locBufInx = locBufLen;
                    r = m + locIs.skip(n - m);
                }
                return r;
            }
            return locIs.skip(n);
        }

        /**
         * Adds the bytes still buffered to what the wrapped stream reports.
         */
        @Override
        public int available()
                throws IOException {
            if (locBufInx < locBufLen)
                return locIs.available() + (locBufLen - locBufInx);
            return locIs.available();
        }

        /**
         * Drops the buffer so no replayed bytes remain, then closes the wrapped stream.
         */
        @Override
        public void close()
            throws IOException
        {
            locBufInx = 0;
            locBufLen = 0;
            locBuf = null;
            locIs.close();
        }

        /**
         * mark, reset and markSupported go straight to the wrapped stream and do not involve the
         * replay buffer.
         */
        @Override
        public synchronized void mark( int n )
        {
            locIs.mark(n);
        }

        @Override
        public synchronized void reset()
            throws IOException
        {
            locIs.reset();
        }

        @Override
        public boolean markSupported()
        {
            return locIs.markSupported();
        }
    }

    /**
     * Carries out one client request against the resource on its own thread. It builds a
     * TRemoteTask with the current token, submits it, then polls every 1 ms. A struct result is
     * sent as Response, and an iterator result is registered with its first page sent. A message
     * from the task goes to the client, and a client reply marks it answered. Both restart the
     * timer.
     */
    private class TUdrDataForResource implements Runnable
    {
        private UdrStruct locData = null;
        private String locPacketId = "";
        private UdrClosableIterator locIteratorData = null;
        private IRemoteTask.RemoteTaskType locType = null;

        TUdrDataForResource(UdrStruct aData, String aPacketId ) {
            locData = aData;
            locPacketId = aPacketId;
            locType = IRemoteTask.RemoteTaskType.UdrStruct;
        }

        TUdrDataForResource(UdrClosableIterator aData, String aPacketId ) {
            locIteratorData = aData;
            locPacketId = aPacketId;
            locType = IRemoteTask.RemoteTaskType.UdrClosableIterator;
        }

        @Override
        public void run()
        {
            try
            {
                try
                {
                    UdrStruct result = null;

                    TRemoteTask task = null;
                    // The constructor chose the type: a single struct or an iterator received from
                    // the client.
                    if (locType == IRemoteTask.RemoteTaskType.UdrStruct)
                        task = TRemoteTask.createUdrStructRemoteTask(locData, locToken);
                    else
                        task = TRemoteTask.createUdrClosableIteratorRemoteTask(locIteratorData, locToken);
                    // The token is read when the task is built here, so a lock taken later does
                    // not reach this task.
                    locResource.executeRemoteTask(task);
                    long czas = System.currentTimeMillis();
                    do
                    {
                        Thread.sleep(1);
                        if (task.isUdrStructReady())
                        {
                            setPacketToSend(TResourceTransmTypes.typeToString(
                                TResourceTransmTypes.PacketType.Response),
                                task.getUdrStructResponse(),
                                true,
                                    new String( locPacketId ));
                            if (locIsConsoleLog)
                                System.out.println("Wyslalem odpowiedz [Struct] na pakiet o Id: " + locPacketId);
                            return;
                        }
                        else if (task.isUdrClosableIteratorReady())
                        {
                            sendUdrIteratorData(task.getUdrClosableIteratorResponse(), new String(locPacketId));
                            if (locIsConsoleLog)
                                System.out.println("Wyslalem odpowiedz [Iterator] na pakiet o Id: " + locPacketId);
                            return;
                        }
                        else if (task.isMessage()) {
                            System.out.println("!!!!! Wysylam wiadomosc do Klienta:" + task.getMessage());
                            setPacketToSend(TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.Message),  
                                            TResourceTransmTypes.createPacketMessage(task.getMessage(), task.isNeedAswer()), 
                                            true, 
                                            new String(locPacketId));
                            // Clearing the message stops it from being sent again on the next
                            // poll. The timer restarts so the client gets a full locTimeout to
                            // respond.
                            task.clearMessage();
                            czas = System.currentTimeMillis();
                        }
                        if (isReceivedMessage(locPacketId)) {
                            // The reply is matched by this task's packet id and then removed, so a
                            // reply counts only once.
                            task.setIsMessageAnswered( true);
                            clearReceivedMessage(locPacketId);
                            czas = System.currentTimeMillis();
                        }
                    }
                    while ((task.isNeedAswer()) || ((System.currentTimeMillis() - czas) <= locTimeout));
                        // Reached only when the task no longer needs an answer and more than
                        // locTimeout has passed since the start or the last message exchange. The
                        // client then gets a failed Result.
                        doSendResult(TResourceTransmTypes.PacketType.Result, false,
                        "Uplynal limit czasu oczekiwania na odpowiedz",
                            new String(locPacketId));
                }
                catch (ETokenException e)
                {
                        // Token errors from executeRemoteTask or the task go back to the client as
                        // a failed Result with their message.
                        doSendResult(TResourceTransmTypes.PacketType.Result, false,
                        e.getMessage(),
                            new String(locPacketId));
                }
                catch (InterruptedException e)
                {
                        doSendResult(TResourceTransmTypes.PacketType.Result, false,
                       e.getMessage(),
                            new String(locPacketId));
                }
            }
            catch (UdrChannelException e)
            {
                // If even queuing the failure fails, the error is only logged.
                locEventJournal.logEvent( Level.SEVERE, "[" + clientAddress + "] " + e.getMessage(), e );
            }
        } //od: public void run()

    }

    /**
     * One queued outbound packet. closeAfterSend stays false unless the five-argument constructor
     * sets it, and only registration refusals do.
     */
    private class TTmpPacket
    {
        String locDesc = "";
        String locId = "";
        UdrStruct locData = null;
        boolean locSendOnly = false;
        boolean closeAfterSend = false;

        TTmpPacket( String aDesc, UdrStruct aData, boolean aSendOnly, String aId )
        {
            locDesc = aDesc;
            locData = aData;
            locSendOnly = aSendOnly;
            locId = aId;
        }

        TTmpPacket( String aDesc, UdrStruct aData, boolean aSendOnly, String aId, boolean aCloseAfterSend )
        {
            locDesc = aDesc;
            locData = aData;
            locSendOnly = aSendOnly;
            locId = aId;
            closeAfterSend = aCloseAfterSend;
        }
    }

    /**
     * Result of sniffing the first client bytes. Null stands for a stream that matches neither
     * format.
     */
    private enum StreamFormat
    {
        Xml,
        Json
    }
}
