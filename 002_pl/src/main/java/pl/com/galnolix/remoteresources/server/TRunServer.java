/*
 * Runs a resource server that listens on one port, either plain TCP or TLS with required client
 * certificates, and hands each accepted socket to a TRunRemoteConnection task on a cached thread
 * pool. Either constructor stores the settings, registers closeServer as a closing action with the
 * controller and starts a TServerRunImpl accept thread. When run() is executed, it starts a daemon
 * cleanup thread and then polls every 5 seconds, restarting the listening socket when no accept
 * has happened for locTimeoutRestartuSec. The connection list and pool are shared with the accept
 * and cleanup threads, and the synchronized methods that change the list lock this object. The
 * volatile isClosing flag tells the threads whether a socket error means an ordered shutdown.
 */
package pl.com.galnolix.remoteresources.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import pl.com.galnolix.appconfig.TMemoryReporter;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TRunServer implements Runnable {
	
	private IEventJournal locLog = null;
	private IResourcesServerController locController = null;
	private ServerSocket server = null;
	/**
	 * Non-null only in SSL mode. The accept loop checks it to choose sslAccept over plain accept,
	 * and restartServer checks it to decide which start method to call again.
	 */
	private SSLServerSocket sslserver = null;
	/**
	 * Replaced with a new instance, and a new thread, on every start or restart; run() reads it
	 * for the last accept time and for whether the accept thread is still alive.
	 */
	private TServerRunImpl locServerRun = null;
	private Thread locServerRunThread = null;
	/**
	 * Kept after construction so a restart can open a new SSL server socket without reading the
	 * key stores again.
	 */
	private SSLContext locSslContext = null;
	private String locEndCertName = "";
	private boolean locTestFormat = false;
	private String locDebugFile = "";
	private int locPort = 0;
	/**
	 * One pooled thread per submitted connection; its shutdown state is also the loop condition of
	 * TRunClean, so closeServer ends the cleanup thread as well.
	 */
	private ExecutorService watki = Executors.newCachedThreadPool();
	/**
	 * Bookkeeping for every submitted connection. It is read and changed in the synchronized
	 * methods closeServer, closeInActiveConnections, addNewThread and getIloscWatkow, so these
	 * take turns on this object's lock.
	 */
	private ArrayList<TTmpRemoteConnection> watekList = new ArrayList<TTmpRemoteConnection>();
	private IUdrIdentifierConverter locUdrIdentifierConverter = null;
	private boolean locIsCompressed = false;
	private boolean locIsJson = false;
	private int locMaxCount = 0;
	private int locMaxIloscPolaczen = 0; //ilosc maksymalna polaczen (==0 oznacza brak limitu)
	/**
	 * Volatile because restartServer and closeServer write it on other threads than the accept
	 * thread and run(), which read it.
	 */
	private volatile boolean isClosing;
	private TMemoryReporter locMemReporter = null;
	/**
	 * Compared in milliseconds in run(): 1800 * 1000 = 1,800,000 ms, so 30 minutes without a new
	 * connection trigger a restart.
	 */
	private long locTimeoutRestartuSec = 1800L; //po tylu sekundach zrestartuj oczekiwanie na połączenie
	private boolean locServerRestart = true; //czy restartować serwer po przekroczeniu locTimeoutRestartuSec
	private IAppVersion appversion = null;
	private long locLastMsgPrint = 0;
	/**
	 * Time of the last dump of the connection list; 0 means no dump yet, which lets the first one
	 * through at once.
	 */
	private long locOstWypis = 0;

	TRunServer(IResourcesServerController locController, IEventJournal locLog, int locPort, IAppVersion appversion,
			IUdrIdentifierConverter locUdrIdentifierConverter, boolean locIsCompressed, int locMaxIloscPolaczen,
			boolean locServerRestart, int locMaxCount, boolean locIsJson,
			boolean locTestFormat, String locDebugFile) throws IOException {
		this.locMaxIloscPolaczen = locMaxIloscPolaczen;
		this.locController = locController;
		this.locLog = locLog;
		this.locPort = locPort;
		this.appversion = appversion;
		this.locIsCompressed = locIsCompressed;
		this.locIsJson = locIsJson;
		this.locTestFormat = locTestFormat;
		this.locDebugFile = locDebugFile;		
		this.locMaxCount = locMaxCount;
		this.locServerRestart = locServerRestart;
		this.locUdrIdentifierConverter = locUdrIdentifierConverter;
		
        locController.getLog().logEvent(Level.INFO, "Uruchamiam serwer na porcie: " + Integer.toString(locPort));
		//uruchom serwer
        
		locController.addActionOnClosing(new IResourcesServerController.IActionOnClosing() {
				public void close() {
					closeServer();
				}
			});
		// The closing action is registered before the port is bound, so if ServerSocket cannot
		// bind, the IOException leaves the constructor with that action already registered.
		startServerImpl();
    }

	TRunServer(String keyStore, String keyStorePass, String trustStore, String trustStorePass, String locEndCertName, IResourcesServerController locController, int locPort, IAppVersion appversion,
			IUdrIdentifierConverter locUdrIdentifierConverter, int locMaxIloscPolaczen,
			boolean locServerRestart, int locMaxCount, boolean locIsJson,
			boolean locTestFormat, String locDebugFile) throws Exception {
		this.locMaxIloscPolaczen = locMaxIloscPolaczen;
		this.locController = locController;
		this.locLog = locController.getLog();
		this.locPort = locPort;
		this.appversion = appversion;
		this.locEndCertName = locEndCertName;
		// Compression is always off for SSL connections, whatever the plain-mode setting would be.
		this.locIsCompressed = false;
		this.locIsJson = locIsJson;
		this.locTestFormat = locTestFormat;
		this.locDebugFile = locDebugFile;
		this.locMaxCount = locMaxCount;
		this.locServerRestart = locServerRestart;
		this.locUdrIdentifierConverter = locUdrIdentifierConverter;

		locController.getLog().logEvent(Level.INFO,
				"Uruchamiam serwer SSL na porcie: " + Integer.toString(locPort)
				+ ", repozytoria certyfikatów: " + keyStore + ", " + trustStore
				+ ", akceptowany certyfikat: " + locEndCertName);

		// A failure to load either key store, such as a missing file or a wrong password, is
		// rethrown as a plain Exception. This happens before the closing action is registered or
		// any socket is opened.
		try {
			this.locSslContext = createSSLContext(keyStore, keyStorePass
					, trustStore, trustStorePass);
		}
		catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		}

		locController.addActionOnClosing(new IResourcesServerController.IActionOnClosing() {
				public void close() {
					closeServer();
				}
			});
		startServerImplSSL();
    }

	
	private void startServerImpl() throws IOException {
		locController.getLog().logEvent(Level.INFO, "[TRunServer.startServerImpl] - wejscie");
		// Reset to false because restartServer sets it to true before calling this method. Without
		// the reset, the new accept thread would report its later errors as shutdown, and run()
		// could exit early.
		this.isClosing = false;
        this.server = new ServerSocket(locPort);
    	// A fresh TServerRunImpl starts its last-accept time at creation, so after a restart the
    	// 30-minute timer in run() begins again from now.
    	locServerRun = new TServerRunImpl();
    	locServerRunThread = new Thread(locServerRun);
    	locServerRunThread.setName("ServerRunImpl");
        //uruchom serwer
        locServerRunThread.start();
	}

	private void startServerImplSSL() throws IOException {
		locController.getLog().logEvent(Level.INFO, "[TRunServer.startServerImplSSL] - wejscie");
		this.isClosing = false;

        // Uses the context built in the constructor. Binding errors surface here as IOException,
        // both at first start and on restart.
        this.sslserver = createSslServer(locSslContext, locPort);
		
    	locServerRun = new TServerRunImpl();
    	locServerRunThread = new Thread(locServerRun);
    	locServerRunThread.setName("SslServerRunImpl");
        //uruchom serwer
        locServerRunThread.start();
	}

	//przestartuj serwer (metoda wykonywana wewnątrz wątku TRunServer)
	private void restartServer () throws IOException {
		// The mode is captured before closeServerSocket, because that call sets both socket fields
		// to null and the choice of which start method to call would otherwise be lost.
		boolean locWasServer = this.server != null;
		boolean locWasSslServer = this.sslserver != null;
		
		// Set before the socket is closed, so the SocketException raised in the blocked accept is
		// logged as a shutdown and not as an error.
		this.isClosing = true; //zabezpieczenie informujace ze serwer ma zostac zamkniety
        closeServerSocket();
        
        //maks po 10 sekundach powinien zostać zamknięty wątek serwer oczekujący na połączenie
        int licznik = 0;
        // Polls up to 21 times with 500 ms sleeps (licznik 0 through 20), about 10.5 s in total.
        // If the old thread is still alive after that, a new accept thread is started anyway.
        if (locServerRunThread != null) {
        	do {
        		if (!locServerRunThread.isAlive()) {
        			break;
        		}
        	    //odczekaj chwile
        		try {
        			Thread.sleep(500);
        		}
        		catch(Throwable e) { }
        	}
        	while(++licznik <= 20);
        }
        
        //uruchom serwer jeszcze raz
        if (locWasServer) 
        	startServerImpl();
        else if (locWasSslServer)
        	startServerImplSSL();
	}
	
	/**
	 * The reporter made here is closed and cleared by closeServer; until this method is called,
	 * locMemReporter stays null and nothing is closed.
	 */
	void initializeMemoryReporter() {
		locMemReporter = new TMemoryReporter(600, 3600, locController.getLog(), "", "");
	}
	
	public void run() {
		
		// Daemon, so the cleanup loop never keeps the JVM running; it ends when the pool is shut
		// down.
		Thread th = new Thread(new TRunClean(), "TRunServer:RunClean");
		th.setDaemon(true);
		th.start();

		locController.getLog().logEvent(Level.INFO, "[TRunServer:run] wejscie");
		locLastMsgPrint = System.currentTimeMillis();
        while (true) {
        	//odczekaj chwile
    		try {
    			// An interrupt only cuts one sleep short and is logged; the loop itself keeps
    			// going.
    			Thread.sleep(5000);
    		}
    		catch(InterruptedException e) {
    			locLog.logEvent(Level.SEVERE, "[TRunServer.run] - InterruptedException", e);
    		}
    		
    		// Heartbeat log at most every 15 minutes (1000 * 60 * 15 = 900,000 ms).
    		if (System.currentTimeMillis()-locLastMsgPrint > 1000*60*15) {
    			locController.getLog().logEvent(Level.INFO, "[TRunServer:run] loop");
    			locLastMsgPrint = System.currentTimeMillis();
    		}
    		
        	//zakończ, jeżeli serwer jest zamykany i wątek oczekujący na połączenie już się zakończył
    		if (this.isClosing && !locServerRunThread.isAlive()) {
    			break; //wyjdź z pętli
    		}

    		IDateTime locLastAccept = locServerRun.getLastAcceptTime();
    		// Age of the last accept in milliseconds. Example: last accept 31 minutes ago gives
    		// 1,860,000 > 1,800,000, so the server restarts when locServerRestart is true.
    		long locDiff = TDateTimeFactory.createDateTime().getTime().getTime()-locLastAccept.getTime().getTime();
    		
    		//restartuj serwer jeżeli restart jest włączony i czas od ostatniego accept
    		//jest większy niż locTimeoutRestartuSec
    		if (this.locServerRestart
    		   && locDiff > locTimeoutRestartuSec*1000) {
    			//wykonaj restart serwera
    			int iloscWatkow = getIloscWatkow();
    			locController.getLog().logEvent(Level.INFO, "[TRunServer:run] LastAcceptTime: " + 
    			     locLastAccept.toStringFormatted("yyyy.MM.dd HH:mm:ss:SSS") + 
    			     ", Ilosc watkow: " + Integer.toString(iloscWatkow));
    			
        			try {
        				locController.getLog().logEvent(Level.INFO, "[TRunServer:run] - restartServer");
        				restartServer();
            			locController.getLog().logEvent(Level.INFO, "[TRunServer:run] - restartServer done");
        			}
        			catch(Throwable e) {
        				locLog.logEvent(Level.SEVERE, "[TRunServer.run] - restartServer exception", e);
        				// A failed restart, such as the port not binding again, ends supervision,
        				// and the server is left without a listening socket.
        				break;
        			}
    		}
        }

        locController.getLog().logEvent(Level.INFO, "[TRunServer:run] wyjscie");
        
   	}
	
    //---------------------------------------------------------------------------------------------------------------------
    //Zakończenie działania serwera zasobów
    //---------------------------------------------------------------------------------------------------------------------

    private synchronized void closeServer() {
    	
		// Errors at any step are logged at INFO, and the remaining steps in the try block are
		// skipped; the final log line is always written.
		try {
			//zatrzymaj wszystkie wątki w watekList
			for (int i=0; i<watekList.size(); i++) {
				TTmpRemoteConnection k = watekList.get(i);
				k.locRemoteConnection.closeConnection();    			
			}
			watekList.clear();
			
			// Stops new submissions and ends the TRunClean loop on its next check; tasks already
			// running are not interrupted here.
			watki.shutdown();
			
			//zamknij gniazdo server
			this.isClosing = true; //zabezpieczenie aby serwer nie byl restartowany
	        closeServerSocket();
	        
	        //wyłącz mReporter
	        if (locMemReporter != null) {
	        	locMemReporter.close();
	        	locMemReporter = null;
	        }
		}
		catch (Throwable t) {
			locController.getLog().logEvent(Level.INFO, "[TRunServer:closeServer] Błąd podczas zamykania połączenia serwera", t);
		}
        
		locController.getLog().logEvent(Level.INFO, "[TRunServer:closeServer] Zamknięcie połączenia serwera");
        
    }

    /**
     * Closing the listening socket is what unblocks a pending accept, which then throws. Both
     * fields are set to null, so the accept loop and restartServer see that no socket is open.
     */
    private synchronized void closeServerSocket() {

        try
        {
            if (server != null) {
	        	server.close();
	        	server = null;
            }
            if (sslserver != null) {
            	sslserver.close();
            	sslserver = null;
            }
        }
        catch(Throwable t)
        {
			locController.getLog().logEvent(Level.INFO, "[TRunServer:closeServerSocket] Błąd podczas zamykania połączenia serwera", t);
        }

		locController.getLog().logEvent(Level.INFO, "[TRunServer:closeServerSocket] Zamknięcie połączenia serwera");

	}
   
    
    //---------------------------------------------------------------------------------------------------------------------
    //Informacja o ostatnim rozłączeniu
    //---------------------------------------------------------------------------------------------------------------------
    
    private class TConnectionStateListener implements IConnectionStateListener{
    	
    	/**
    	 * The bookkeeping entry whose close flag this listener sets.
    	 */
    	private TTmpRemoteConnection locConn = null;

    	public TConnectionStateListener(TTmpRemoteConnection locConn) {
    		this.locConn = locConn;
        }

		//informacja o tym ze aplikacja kliencka ma problem z połączeniem do aplikacji zdalnej
		@Override
		public void connectionLost() {
			// Only marks the entry; the connection is actually closed and dropped by the cleanup
			// pass, at most about 5 seconds later.
			locConn.locToClose = true;
			locController.getLog().logEvent(Level.INFO, "[TRunServer:connectionLost] Utrata połączenia z klientem zasobu zdalnego");
			return;
		}

		//aplikacja kliencka odzyskała połączenie do aplikacji zdalnej
		@Override
		public void connectionRestored() {
		}
    }
    
    //---------------------------------------------------------------------------------------------------------------------
    //Czyszczenie
    //---------------------------------------------------------------------------------------------------------------------
    
    private class TRunClean implements Runnable {
		public void run() {
	        // Interrupts of the sleep are ignored, so only shutting down the pool stops this loop.
	        while (!watki.isShutdown()) {
	        	//odczekaj chwile 5sek
        		try {
        			Thread.sleep(5000);
        		}
        		catch(InterruptedException e) { }

        		//wyczyść połączenia ktorych wątek jest zamknięty
        		closeInActiveConnections();
	        }
		}
    }

    /**
     * Called every 5 seconds by TRunClean, so 10 consecutive passes without an initialized channel
     * is about 50 seconds before the connection is forced closed.
     */
    private synchronized void closeInActiveConnections() {
		for (int i=0; i<watekList.size(); i++) {
			TTmpRemoteConnection k = watekList.get(i);
			
			//sprawdź czy połączenie jest w odpowiednim stanie (to jeżeli wystąpi coś takiego oznacza, że otwarto połączenie
			// ale kanał końcowy nie jest przypisany, normalnie powinien, więc ewentualnie powinno to być traktowane jako
			// błąd połączenia)
			if (!k.locRemoteConnection.isChannelInitialized()) {
				k.locNotInitializedErrorCount++;
			}
			else {
				// Any pass with an initialized channel resets the count, so only consecutive
				// failures lead to a close.
				k.locNotInitializedErrorCount = 0;
			}
			//jeżeli kanał 10 razy z rzędu nie był zainicjowany to należy zamknąć połączenie
			if (k.locNotInitializedErrorCount >= 10) {
				k.locToClose = true;
			}

			//zamknij połączenie
			if (k.locToClose) {
				k.locRemoteConnection.closeConnection();
			}

			//usuń z listy
    		if (k.locRemoteConnection.isClosed()) {
				// Decrementing i keeps the next entry from being skipped. Example: with [a, b, c],
				// removing b at i = 1 sets i to 0, the loop raises it to 1, and c is checked.
				watekList.remove(i--);
    		}
		}
	}

    /**
     * Runs only inside addNewThread, under the same lock, and only when at least 16 connections
     * are listed.
     */
    private void wypiszMartweWatki() {
    	if (watekList.size() < 16)
    		return;
    	
    	try {
    		long now = System.currentTimeMillis();
    		
    		//wypisuj co godzinę jeżeli ilość watków wynosi co najmniej 16
        	if (locOstWypis == 0 || now > locOstWypis + 1000L*60*60 ) {
        		locOstWypis = now;
    			locLog.logEvent(Level.INFO, "Lista watkow - poczatek");
    			for (int i=0; i<watekList.size(); i++) {
    				TTmpRemoteConnection k = watekList.get(i);
    				String opis = k.locRemoteConnection.przygotujOpis();
    				locLog.logEvent(Level.INFO, opis);
    			}
    			locLog.logEvent(Level.INFO, "Lista watkow - koniec");
        	}
    	}
    	catch(Throwable t) {
    		// Errors while listing go to standard error, not to the event journal.
    		t.printStackTrace();
    	}
    }
    
    //---------------------------------------------------------------------------------------------------------------------
    //Obsługa wątków
    //---------------------------------------------------------------------------------------------------------------------
    
    //Serwer oczekuje na nowe połączenie
    private class TServerRunImpl implements Runnable {

        /**
         * Set when the object is created, so a new accept thread counts as a fresh accept for the
         * restart check in run().
         */
        private IDateTime locLastAccept = TDateTimeFactory.createDateTime();

        //zwróc czas kiedy ostatni raz wykonano accept
        public synchronized IDateTime getLastAcceptTime() {
        	// Synchronized with setLastAcceptTime, because run() reads this value from another
        	// thread. It returns the result of duplicate(), not the field itself.
        	return this.locLastAccept.duplicate();
        }

        //ustaw czas kiedy ostatni raz wykonano accept
        public synchronized void setLastAcceptTime() {
        	this.locLastAccept = TDateTimeFactory.createDateTime();
        }

    	/**
    	 * The loop has no normal exit. It ends only when accept or connection setup throws, which
    	 * is how closing the listening socket stops it.
    	 */
    	public void run() {

    		//oczekuj na połączenie
    		locController.getLog().logEvent(Level.INFO, "[TServerRunImpl:run] wejscie");
    		
            try
            {

		    	while (true) {
		            TRunRemoteConnection locKlient = null;
		            TTmpRemoteConnection locKlientElem = null;
		    		Socket s = null;
		    		
                    locController.getLog().logEvent(Level.INFO, "[TServerRunImpl:run] waiting for accept");
                    
                    // Reads the socket fields on every pass, so after a restart the new thread
                    // uses the new socket.
                    if (sslserver != null) {
                    	s = sslAccept();
                    }
                    else {
                    	s = server.accept();
                    }
                    
                    //accept wykonano
                    setLastAcceptTime();                   
                    
                    //połączenie się przyjęło
                    if (s != null) {
                		// Each connection gets the same shared settings. locEndCertName is passed
                		// in both modes and is empty in plain mode.
                		locKlient = new TRunRemoteConnection(s, locController.getLog(), locController, locUdrIdentifierConverter
                				, appversion, locIsCompressed, locMaxCount, locIsJson, locEndCertName, locTestFormat, locDebugFile);
                		locKlientElem = new TTmpRemoteConnection(locKlient);
                    	
                    	//ustawienie obsługi zdarzeń zamknięcia połączenia
	                    locKlient.setStateListener(new TConnectionStateListener(locKlientElem));
	                    //dodaj to do listy połączeń
	                    addNewThread(locKlientElem);
                    	locController.getLog().logEvent(Level.INFO, "[TServerRunImpl:run] new connection thread added");
                    }
                }//while(true)                	
            }
            catch (SocketException e)
            {
            	// isClosing tells an ordered close or restart apart from an unexpected socket
            	// failure; both are logged at INFO.
            	if (!isClosing) {
    				locController.getLog().logEvent(Level.INFO, "[TServerRunImpl:run] Błąd podczas oczekiwania na połączenie", e);
            	}
            	else {
    				locController.getLog().logEvent(Level.INFO, "[TServerRunImpl:run] zamykanie, isClosing=true");
            	}
            }
            catch (Throwable e)
            {
				locController.getLog().logEvent(Level.INFO, "[TServerRunImpl:run] Błąd podczas oczekiwania na połączenie", e);
            }

			locController.getLog().logEvent(Level.INFO, "[TServerRunImpl:run] wyjscie");
            
        }//run()
    	
    }

    /**
     * Synchronized with the cleanup and close methods, so the size check, the add and the submit
     * happen as one step.
     */
    private synchronized void addNewThread(TTmpRemoteConnection locKlientElem) {
    	locController.getLog().logEvent(Level.INFO, "Ilosc watkow = "
    			+ watekList.size() + ", limit = " + locMaxIloscPolaczen);
    	
    	//jezeli ilosc polaczen osiagnela maksymalna to ustaw flage do zwrocenia bledu do klienta
    	if (locMaxIloscPolaczen > 0 && watekList.size() >= locMaxIloscPolaczen) {
    		locKlientElem.locRemoteConnection.setConnectionLimitExceeded();
    	}

        watekList.add(locKlientElem);
        watki.submit(locKlientElem.locRemoteConnection);
        
        //wypisz listę wątków
        wypiszMartweWatki();
    }

    private synchronized int getIloscWatkow() {
    	return watekList.size();
    }
    
    /**
     * Per-connection state. locToClose is set by the state listener or after 10 uninitialized
     * cleanup passes, and locNotInitializedErrorCount is updated on each pass.
     */
    private class TTmpRemoteConnection {
        TRunRemoteConnection locRemoteConnection;
    	boolean locToClose;
    	int     locNotInitializedErrorCount;

    	TTmpRemoteConnection(TRunRemoteConnection locRemoteConnection) {
    		this.locRemoteConnection = locRemoteConnection;
    		this.locNotInitializedErrorCount = 0;
    	}
    }

    //---------------------------------------------------------------------------------------------------------------------
    // Metoda akceptująca połączenia z serwerem SSL
    //---------------------------------------------------------------------------------------------------------------------

	private SSLSocket sslAccept() throws IOException {
		
		SSLSocket s = null;
		
		//uruchom accept dla SSL
		try {
		    // Any failure, including the socket being closed, is rethrown as IOException. A close
		    // during shutdown therefore reaches the accept loop's generic Throwable branch, not
		    // its SocketException branch.
		    s = (SSLSocket)sslserver.accept();
		    return s;
		}
		catch(Throwable t) {
			if (s != null)
		        s.close();
			throw new IOException(t.getMessage(), t);
		}
	}

	//---------------------------------------------------------------------------------------------------------------------
    // Metoda tworząca kontekst SSL
    //---------------------------------------------------------------------------------------------------------------------

	private SSLContext createSSLContext(String keyStoreName,
			String keyStorePass, String trustStoreName, String trustStorePass)
			throws Exception {
		
		// The JKS key store holds this server's own key and certificate, and its password is used
		// both to load the store and to unlock the key.
		KeyManagerFactory kmf = KeyManagerFactory
				.getInstance("SunX509");
		KeyStore ks = KeyStore.getInstance("JKS");

		ks.load(new FileInputStream(keyStoreName), keyStorePass
				.toCharArray());
		kmf.init(ks, keyStorePass.toCharArray());

		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance("SunX509");
		// The JKS trust store holds the certificates against which client certificates are
		// checked.
		KeyStore tks = KeyStore.getInstance("JKS");
		tks.load(new FileInputStream(trustStoreName), trustStorePass
				.toCharArray());
		tmf.init(tks);

		SSLContext sslContext = SSLContext.getInstance("TLS");
		// A null SecureRandom makes the context use the platform's default source of randomness.
		sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(),
				null);
		return sslContext;
	}

	//---------------------------------------------------------------------------------------------------------------------
    // Tworzenie serwera SSL dla podanego kontekstu SSL
    //---------------------------------------------------------------------------------------------------------------------

	private SSLServerSocket createSslServer(SSLContext sslContext, int port)
			throws IOException {
		SSLServerSocketFactory serverSocketFactory = sslContext
				.getServerSocketFactory();
		SSLServerSocket sslserver = null;
        sslserver = (SSLServerSocket)serverSocketFactory.createServerSocket(port);
		// Clients must present a certificate that the trust store accepts; otherwise the handshake
		// fails.
		sslserver.setNeedClientAuth(true);
		return sslserver;
	}

}
