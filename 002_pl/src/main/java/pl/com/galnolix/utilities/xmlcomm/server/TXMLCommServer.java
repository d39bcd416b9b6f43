/*
 * Runs an HTTP or HTTPS server that accepts XML documents by POST on any path. Each document is
 * parsed with SAX into an element tree, the root is passed to the registered listener, and the
 * element the listener returns is written back as the XML reply. The constructor builds the
 * server, its TLS setup when asked for, and its executor. setListener must be called before start,
 * and after dispose a later start is refused. The listener and executor fields are read both by
 * the caller's thread and by the handler threads.
 */
package pl.com.galnolix.utilities.xmlcomm.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

public class TXMLCommServer {
	
	/*
	 * Numer portu, na którym nasłuchuje serwer
	 */
	private final int cfgPortIP;
	
	private final IEventJournal eventLog;

	/*
	 * Wykonawca wątków obsługi
	 */
	private ExecutorService threadExecutor;
	
	/*
	 * Obiekt nasłuchujący
	 */
	private IXMLCommServerListener commListener =  null;

	/*
	 * Server HTTP/HTTPS 
	 */
	private final HttpServer server;
	
	/**
	 * Applies the TLS context to each HTTPS connection and decides whether the client must present
	 * a certificate.
	 */
	private class THttpsConfigurator extends HttpsConfigurator {
		private final boolean sslClientAuth;
		public THttpsConfigurator(SSLContext context, boolean dwaSideAuth) {
			super(context);
			this.sslClientAuth = dwaSideAuth;
		}
		/*
		 * Konfiguruje połączenia HTTPS
		 * (non-Javadoc)
		 * @see com.sun.net.httpserver.HttpsConfigurator#configure(com.sun.net.httpserver.HttpsParameters)
		 */
		@Override
		public void configure(HttpsParameters params) {
			// Client certificates are either required or not requested at all, never optional.
			SSLParameters sslParams = getSSLContext().getDefaultSSLParameters();
			sslParams.setNeedClientAuth( sslClientAuth );
			params.setSSLParameters( sslParams );
		}
	}
	
	/*
	 * Lokalny HttpHandler, obsługuje zapytania do serwera HTTP/HTTPS
	 */
	private class TLocHttpHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			eventLog.logEvent(Level.FINE, "Zapytanie od klienta: "+ exchange.getRemoteAddress().getHostName()  );		
			if( exchange.getRequestMethod().equalsIgnoreCase("POST") ){
				exchange.getResponseHeaders().set("Content-Type", "text/xml");
				// Status 200 with length 0 means a chunked body of unknown size. Because the
				// headers go out before parsing, a request that fails to parse still gets 200,
				// with an empty body.
				exchange.sendResponseHeaders(200, 0);
				OutputStream outStream = exchange.getResponseBody();
				// A new reader and handler are made for each request, so concurrent requests share
				// no parse state.
				TXMLHandler handler = new TXMLHandler();
				try {
					XMLReader reader = XMLReaderFactory.createXMLReader();
					// Nie rozwiązujemy zewnętrznych encji ani DTD z odebranego XML-a
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					reader.setContentHandler(handler);
					reader.setErrorHandler(handler);
					reader.parse(new InputSource( exchange.getRequestBody() ));
					// Wydrukuj co przyszło do log-a
					ByteArrayOutputStream rawXML = new ByteArrayOutputStream();
					// The parsed tree is serialized a second time into memory only to log it as
					// UTF-8 text at FINEST level.
					handler.writeXMLDocument(handler.getRootElement(), rawXML, "UTF-8");
					eventLog.logEvent(Level.FINEST, "<-");
					eventLog.logEvent(Level.FINEST, rawXML.toString("UTF-8") );
				} catch (SAXException ex) {
					eventLog.logEvent(Level.SEVERE, "B\u0142\u0105d podczas parsowania odebranego XML-a", ex );
					outStream.close();
					return;
				}
				// Without a listener the request is parsed and logged but answered with an empty
				// body. start() refuses to run without a listener, so this happens only if
				// setListener(null) is called later.
				if( commListener != null ){
					// Przekazujemy odebrany dokument do obiektu nasłuchującego
					IXMLElement request = handler.getRootElement();
					IXMLElement response = commListener.onDataReceived( request ); 
					try {
						// The listener's element is serialized once to the client and once more to
						// memory for the log.
						handler.writeXMLDocument(response, outStream, "UTF-8");
						// Wydrukuj co odpowiadamy do log-a
						ByteArrayOutputStream rawXML = new ByteArrayOutputStream();
						handler.writeXMLDocument(response, rawXML, "UTF-8");
						eventLog.logEvent(Level.FINEST, "->");
						eventLog.logEvent(Level.FINEST, rawXML.toString("UTF-8") );
					} catch (SAXException ex) {
						eventLog.logEvent(Level.SEVERE, "B\u0142\u0105d podczas wysy\u0142ania odpowiedzi XML", ex);						
						outStream.close();
						return;
					}
				}
				outStream.close();
			} else {
				exchange.getResponseHeaders().set("Allow", "POST");
				// Any other method gets 405 with Allow: POST. A length of -1 means no response
				// body is sent.
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
			}
		}
	}
	
	/*
	 * Konstruktor
	 */
	public TXMLCommServer(
			final int cfgPortIP, final int backLog, boolean singleThread,
			boolean useSSL, boolean sslClientAuth, final String sslFileName, final String sslPassword,
			final IEventJournal aLog ) throws EXMLCommException 
	{
		// Any failure while binding the port, reading the key store or setting up TLS is rethrown
		// as EXMLCommException with the original cause.
		try {
			eventLog = aLog;
			this.cfgPortIP = cfgPortIP;

			// Tworzymy obiekt serwera HTTP lub HTTPS
			InetSocketAddress serverAddr = new InetSocketAddress( this.cfgPortIP );
			if( useSSL ){
				server = HttpsServer.create(serverAddr, backLog );
				/*
				 * Wczytajmy plik KeyStore (JKS) chroniony hasłem
				 */
				KeyStore ks = KeyStore.getInstance("JKS");
				// The same password opens the JKS file and, in kmf.init, unlocks the private keys
				// inside it.
				ks.load( new FileInputStream(sslFileName), sslPassword.toCharArray() );
				// Menadżer kluczy - wykorzystywany przez SSL
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
				kmf.init(ks, sslPassword.toCharArray() );
				// Utwórzmy obiekt SSLContext
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// Null trust managers and a null random source make the JDK defaults apply. The
				// default trust store is what checks client certificates when sslClientAuth is
				// set.
				sslContext.init( kmf.getKeyManagers(), null, null);
				((HttpsServer) server).setHttpsConfigurator(new THttpsConfigurator(sslContext, sslClientAuth) );
			}else{
				// Tworzymy pozbawione zabezpieczeń
				server = HttpServer.create( serverAddr, backLog );
			}
			
			// Tworzymy handler requestów.
			server.createContext("/", new TLocHttpHandler() );
		
			// A single-thread executor handles requests one at a time in arrival order. The cached
			// pool makes threads as needed, so the listener may be called in parallel.
			threadExecutor = singleThread ? 
					Executors.newSingleThreadExecutor() : Executors.newCachedThreadPool(); 
			server.setExecutor( threadExecutor );
		} catch (Exception e) {
			throw new EXMLCommException( e.getMessage(), e);
		}	
	}
	
	
	/*
	 * Ustawia obiekt nasłuchujący komunikacji.
	 */
	public void setListener( final IXMLCommServerListener aListener ){
		commListener = aListener;
	}

	
	/*
	 * Uruchamia nasłuch portu i obsługę komunikacji.
	 */
	public void start() throws EXMLCommException {
		// Sprawdźmy czy nie został przedtem zatrzymany (błąd programisty)
		if( threadExecutor == null ){
			// threadExecutor is null only after dispose(), so this rejects a start on a disposed
			// server.
			throw new EXMLCommException("B\u0142\u0105d programisty: Nie mo\u017cna zatrzymanego serwera uruchamia\u0107 ponownie");
		}
		if( commListener == null ){
			throw new EXMLCommException("B\u0142\u0105d programisty: Nie mo\u017cna uruchamia\u0107 serwera bez podpi\u0119tego s\u0142uchacza.");
		}
		server.start();
		eventLog.logEvent(Level.INFO, "Serwer HTTP/XML uruchomiony na porcie "+ cfgPortIP);
	}
	
	
	/*
	 * Zatrzymuje serwer
	 */
	public void dispose(){
		// stop(0) closes the listener without waiting for exchanges in progress. shutdown then
		// lets running tasks finish but takes no new ones.
		server.stop(0);
		if( threadExecutor != null ){
			threadExecutor.shutdown();
		}
		threadExecutor = null;
		eventLog.logEvent(Level.INFO, "Serwer HTTP/XML zatrzymany");
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		/*
		 * Trzeba pamiętać o dispose() ...
		 */
		if( threadExecutor != null ){
			// If the object is collected without dispose(), the server is stopped here. The
			// exception names the missing call, though the runtime ignores exceptions thrown from
			// finalize.
			dispose();
			throw new Exception("B\u0142\u0105d programisty: Nale\u017cy wywo\u0142a\u0107 TXMLCommServer.dispose()");
		}
	}



}
