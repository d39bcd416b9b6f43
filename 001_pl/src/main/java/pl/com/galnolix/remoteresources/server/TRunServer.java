/*
 * Runs the remote-resources server: it listens on a plain or SSL server socket, wraps each
 * accepted client in a TRunRemoteConnection and runs it on a cached thread pool. It also records
 * the client in watekList, which is shared with a daemon cleaner thread. Every 5 s the cleaner
 * closes connections whose state listener reported a loss and drops connections that are already
 * closed. closeServer is registered with the controller's closing actions. It closes every tracked
 * connection, shuts the pool down and closes the listening socket, which makes the blocked accept
 * throw and ends run.
 */
package pl.com.galnolix.remoteresources.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.Principal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.udrchannel.UdrChannelException;

class TRunServer implements Runnable {
	private IResourcesServerController locController = null;
	private ServerSocket server = null;
	private SSLServerSocket sslserver = null;
	private SSLContext locSslContext = null;
	/**
	 * Empty means any client whose certificate passes the trust store is accepted; otherwise the
	 * peer's X500 name must equal this string exactly.
	 */
	private String locEndCertName = "";
	private int locPort = 0;
	/**
	 * Besides running connections, its shutdown state is what stops the TRunClean loop.
	 */
	private ExecutorService watki = Executors.newCachedThreadPool();
	/**
	 * Read and changed only inside the synchronized methods closeServer, closeInActiveConnections
	 * and addNewThread, so the accept thread and the cleaner thread don't interleave on it.
	 */
	private ArrayList<TTmpRemoteConnection> watekList = new ArrayList<TTmpRemoteConnection>();
	private IUdrIdentifierConverter locUdrIdentifierConverter = null;
	/**
	 * Only the plain-socket constructor can set this; the SSL constructor forces it to false.
	 */
	private boolean locIsCompressed = false;
	/**
	 * Zero or negative means no connection limit.
	 */
	private int locMaxIloscPolaczen = 0;
	/**
	 * Set by closeServer before the sockets are closed, so run can tell a deliberate shutdown from
	 * a real accept failure.
	 */
	private boolean isClosing = false;
	private IAppVersion appversion = null;

	/**
	 * Binds the plain server socket at once, so a busy port fails here with IOException rather
	 * than in run.
	 */
	TRunServer(IResourcesServerController locController, int locPort, IAppVersion appversion, IUdrIdentifierConverter locUdrIdentifierConverter,
                boolean locIsCompressed, int locMaxIloscPolaczen) throws IOException {
        this.locMaxIloscPolaczen = locMaxIloscPolaczen;
        this.locController = locController;
        this.locPort = locPort;
        this.appversion = appversion;
        this.locIsCompressed = locIsCompressed;
        this.locUdrIdentifierConverter = locUdrIdentifierConverter;

        // Tworze serwer w oczekiwaniu na polaczenia klientow:
        this.locController.getLog().logEvent( Level.INFO, "Uruchamiam serwer na porcie: " + Integer.toString(locPort) );
        this.server = new ServerSocket(this.locPort);
        // From here on, the controller's closing sequence will call closeServer on this instance.
        locController.addActionOnClosing( new IResourcesServerController.IActionOnClosing() {
            public void close() { closeServer(); }
        });
    }
    /**
     * The SSL context is built before the server socket because the socket factory comes from it;
     * a missing keystore file or a wrong password makes the constructor throw.
     */
    TRunServer(String keyStorePath, String keyStorePassword, String trustStorePath,
               String trustStorePassword, String locEndCertName, IResourcesServerController locController, int locPort,
               IAppVersion appversion, IUdrIdentifierConverter locUdrIdentifierConverter, int locMaxIloscPolaczen) throws Exception {
        this.locMaxIloscPolaczen = locMaxIloscPolaczen;
        this.locController = locController;
        this.locPort = locPort;
        this.appversion = appversion;
        this.locEndCertName = locEndCertName;
        this.locIsCompressed = false;
        this.locUdrIdentifierConverter = locUdrIdentifierConverter;

        // Tworze serwer SSL w oczekiwaniu na polaczenia klientow:
        this.locController.getLog().logEvent( Level.INFO, "Uruchamiam serwer SSL na porcie: " + Integer.toString(locPort) +
                                              ", repozytoria certyfikatów: " + keyStorePath + ", " + trustStorePath +
                                              ", akceptowany certyfikat: " + locEndCertName );
        locSslContext = createSSLContext( keyStorePath, keyStorePassword, trustStorePath, trustStorePassword );
        sslserver = createSslServer(locSslContext, this.locPort);
        locController.addActionOnClosing( new IResourcesServerController.IActionOnClosing() {
            public void close() { closeServer(); }
        });
    }

    /**
     * Starts the cleaner first, then blocks in the accept loop; the loop has no normal exit and
     * ends only when one of the caught exceptions escapes it.
     */
    public void run() {
        // Uruchamiam w nowym watku sprawdzanie watkow nieaktywnych:
        Thread thread = new Thread( new TRunClean(), "TRunServer:RunClean");
        thread.setDaemon(true);
        thread.start();

        // W nieskonczonej petli oczekuje na polaczenia klientow, jesli jakis
        // sie podaczy, to uruchamiam dla niego watek i czekam na kolejnego
        // klienta:
        Socket clientSocket = null;
        try {
           while( true ) {
                clientSocket = null;

                // A non-null sslserver means the SSL constructor was used, and server stays null
                // in that case.
                if( this.sslserver != null )
                    clientSocket = sslAccept();
                else
                    clientSocket = server.accept();

                // sslAccept returns null for a rejected certificate or a failed handshake, so the
                // loop just waits for the next client.
                if( clientSocket != null) {
                    // Tworze nowy obiekt do obslugi polaczenia z klientem:
                    TRunRemoteConnection locNewConnection = new TRunRemoteConnection( clientSocket, this.locController.getLog(), this.locController, this.locUdrIdentifierConverter, this.appversion, this.locIsCompressed );
                    TTmpRemoteConnection locTmpConnection = new TTmpRemoteConnection(locNewConnection);
                    // The listener is attached before addNewThread submits the connection, so a
                    // loss reported while the connection runs always reaches its wrapper's
                    // locToClose flag.
                    locNewConnection.setStateListener( new TConnectionStateListener(locTmpConnection));
                    addNewThread(locTmpConnection);
                }
            }
        }
        catch( SocketException e ){
            // Closing the listening socket in closeServer makes accept throw SocketException; that
            // expected case is kept out of the log.
            if( !(this.isClosing) )
                this.locController.getLog().logEvent( Level.INFO, "[TRunServer:run] Błąd podczas oczekiwania na połączenie", e );
        }
        catch( IOException e ) {
            this.locController.getLog().logEvent( Level.INFO, "[TRunServer:run] Błąd podczas oczekiwania na połączenie", e );
        }
        catch( UdrChannelException e ) {
            this.locController.getLog().logEvent( Level.INFO, "[TRunServer:run] Błąd podczas oczekiwania na połączenie", e );
        }
    }

    /**
     * shutdown stops the pool from taking new tasks and lets the cleaner's loop end. isClosing is
     * set before the sockets are closed, so the SocketException that wakes run is treated as a
     * normal stop.
     */
    private synchronized void closeServer() {
        for( int i = 0; i < watekList.size(); i++ )
            watekList.get(i).locRemoteConnection.closeConnection();
        watekList.clear();
        watki.shutdown();
        this.isClosing = true;
        try {
            if( this.server != null )
                this.server.close();
            if( this.sslserver != null )
                this.sslserver.close();
        } catch (IOException e) {
            this.locController.getLog().logEvent( Level.INFO, "[TRunServer:closeServer] Błąd podczas zamykania połączenia serwera", e );
        }
        this.locController.getLog().logEvent( Level.INFO, "[TRunServer:closeServer] Zamknięcie połączenia serwera" );
    }

    /**
     * Connection loss is only flagged by the listener; the actual close and removal happen here,
     * at most about 5 s later. Interrupts are ignored, and the loop ends on the first check after
     * the pool is shut down.
     */
    private class TRunClean implements Runnable{
        public void run() {
            while( !watki.isShutdown() ) {
                try {
                  Thread.sleep( 5000 );
                }
                catch ( InterruptedException ex ) { }

                closeInActiveConnections();
            }
        }
    }

    /**
     * A flagged connection is closed first, so the isClosed check in the same pass can already
     * remove it. The i-- keeps the index on the element that moved down. For example, in [A,B,C]
     * with B closed at i=1, B is removed and i goes back to 0, then the loop's increment moves it
     * to 1, which is now C.
     */
    private synchronized void closeInActiveConnections() {
        for( int i = 0; i < watekList.size(); i++ ) {
            TTmpRemoteConnection conn = watekList.get(i);
            if( conn.locToClose )
                conn.locRemoteConnection.closeConnection();
            if( conn.locRemoteConnection.isClosed() ){
                watekList.remove(i);
                i--;
            }
        }
    }
    /**
     * The limit is checked before adding. With a limit of 3 and 3 tracked connections, the 4th is
     * still added and run, but it is first marked with setConnectionLimitExceeded, and it counts
     * toward the limit for later clients.
     */
    private synchronized void addNewThread( TTmpRemoteConnection con ){
        this.locController.getLog().logEvent(Level.INFO, "Ilosc watkow = "+watekList.size()+", limit = "+(this.locMaxIloscPolaczen));
        if( (this.locMaxIloscPolaczen > 0) && (watekList.size() >= this.locMaxIloscPolaczen) )
            con.locRemoteConnection.setConnectionLimitExceeded();
        watekList.add(con);
        watki.submit(con.locRemoteConnection);
    }
    /**
     * Pairs a connection with the locToClose flag; the listener sets the flag and the cleaner
     * reads it.
     */
    private class TTmpRemoteConnection {
        TRunRemoteConnection locRemoteConnection;
        boolean locToClose;
        TTmpRemoteConnection( TRunRemoteConnection c ){
            this.locRemoteConnection = c;
        }
    }
    /**
     * Only connectionLost has an effect. It flags the wrapper for the cleaner and does not close
     * anything itself, and connectionRestored does not clear the flag.
     */
    private class TConnectionStateListener implements IConnectionStateListener {
        private TTmpRemoteConnection locConn = null;
        public TConnectionStateListener( TTmpRemoteConnection locConn ){
            this.locConn = locConn;
        }
        public void connectionRestored() {
        }
        public void connectionLost() {
            this.locConn.locToClose = true;
            TRunServer.this.locController.getLog().logEvent( Level.INFO, "[TRunServer:connectionLost] Utrata połączenia z klientem zasobu zdalnego" );
        }
    }

    // przyjmuje polaczenie z klientem i sprawdza certyfikat
    // jesli go zaakceptuje to zwraca socket
    // socket jest zawsze SSL socketem!
    private SSLSocket sslAccept() throws IOException {
    	// Oczekuje na polaczenie:
        SSLSocket socket = (SSLSocket) sslserver.accept();

        // accept stays outside this block, so its IOException propagates and ends run. Handshake
        // or check failures inside are caught, the socket is closed, and null is returned.
        try {
            // Przechodze proces uzgadniania:
            socket.startHandshake();
            // Sprawdzam ktry klient sie podłaczył:
            Principal principal = socket.getSession().getPeerPrincipal();
            // A peer principal that is not an X500Principal is returned without logging and
            // without the locEndCertName check.
            if( !(principal instanceof X500Principal) )
                return socket;
            X500Principal prCert = (X500Principal)principal;
            // X500Principal.getName() gives the RFC 2253 form (for example "CN=client,O=org"), so
            // locEndCertName must be written in that exact form to match.
            String clientCert = prCert.getName();
            String clientIP = socket.getInetAddress().getHostAddress();
            String clientHost = clientIP+":"+Integer.toString(socket.getPort());

            this.locController.getLog().logEvent( Level.INFO, "[TRunServer:run] Połączył się klient: "+clientHost+", Certyfikat: "+clientCert );

            // Sprawdzam czy mam akceptowac tylko jeden podany certyfikat konczony:
            if( this.locEndCertName.length() > 0 ){
                if( !clientCert.equals(this.locEndCertName) ){
                    this.locController.getLog().logEvent(Level.INFO, "[TRunServer:run] Klient o certyfikacie: "+clientCert+" nie został zaakceptowany");
                    // The rejected socket is closed and dropped here.
                    socket.close();
                    socket = null;
                }
            }
        }
        catch (Throwable e) {
            // Throwable is caught here, so even runtime errors from a single client cost only that
            // socket, not the accept loop.
            this.locController.getLog().logEvent(Level.INFO, "[TRunServer:run] Błąd podczas oczekiwania na połączenie", e);
            socket.close();
            socket = null;
        }
        return socket;
    }
    // uruchamia SSL socket na podanym porcie
    private SSLServerSocket createSslServer( SSLContext locSslContext, int port) throws IOException {
    	SSLServerSocket locSslServer = (SSLServerSocket)locSslContext.getServerSocketFactory().createServerSocket(port);
    	// Requiring client authentication makes the handshake fail for any client that presents no
    	// certificate trusted by the trust store, before the name check in sslAccept.
    	locSslServer.setNeedClientAuth(true);
        return locSslServer;
    }
    // tworzy kontekst autoryzacji SSL
    private SSLContext createSSLContext( String keyStorePath, String keyStorePassword, String trustStorePath,
                                        String trustStorePassword ) throws Exception {
        // Key manager:
        KeyManagerFactory locKeyManagerFactory = KeyManagerFactory.getInstance( "SunX509" );
        // Both stores are JKS, and keyStorePassword unlocks the keystore file and its private keys
        // alike.
        KeyStore locKeyStore = KeyStore.getInstance( "JKS" );
        locKeyStore.load( new FileInputStream( keyStorePath ), keyStorePassword.toCharArray() );
        locKeyManagerFactory.init( locKeyStore, keyStorePassword.toCharArray() );

        // Trust Manager:
        TrustManagerFactory locTrustManagerFactory = TrustManagerFactory.getInstance( "SunX509" );
        KeyStore locTrustStore = KeyStore.getInstance( "JKS" );
        locTrustStore.load( new FileInputStream( trustStorePath ), trustStorePassword.toCharArray() );
        // The trust store needs its password only to load; the trust manager factory is
        // initialised without one.
        locTrustManagerFactory.init( locTrustStore );

        // Utworzenie kontekstu SSL:
        SSLContext locSslContext = SSLContext.getInstance( "TLS" );
        // A null SecureRandom makes the context use the platform default source of randomness.
        locSslContext.init( locKeyManagerFactory.getKeyManagers(), locTrustManagerFactory.getTrustManagers(), null );
        return locSslContext;
    }
}
