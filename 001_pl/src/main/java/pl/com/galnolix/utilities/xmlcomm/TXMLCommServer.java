/*
 * Serves XML over HTTP or HTTPS on one port. Each POST to any path is parsed with SAX into a
 * TXMLHandler tree and handed to the registered IXMLCommServerListener, and the element it returns
 * is written back as the response. Requests and responses are logged in full at FINEST. The server
 * is built, given a listener with setListener and then started. dispose stops it and clears the
 * executor, after which start refuses to run again.
 */
package pl.com.galnolix.utilities.xmlcomm;

import com.sun.net.httpserver.Headers;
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
import pl.com.galnolix.utilities.xml.TXMLHandler;

public class TXMLCommServer {
	
	private final int cfgPortIP;	
	private final IEventJournal eventLog;
	private final HttpServer server;
	private ExecutorService threadExecutor;
	private IXMLCommServerListener commListener = null;
	
	private class TLocHttpHandler implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			eventLog.logEvent(Level.FINE, "Zapytanie od klienta: "+exchange.getRemoteAddress().getHostName());
			// Only POST requests get headers and a body from this handler.
			if((exchange).getRequestMethod().equalsIgnoreCase("POST")) {
				Headers responseHeaders = (exchange).getResponseHeaders();
				responseHeaders.set("Content-Type", "text/xml");
				// Headers go out before parsing, and length 0 means a chunked body of unknown
				// size. A parse or write failure therefore still leaves the client with status 200
				// and whatever was written before the stream closed.
				exchange.sendResponseHeaders(200, 0);
				OutputStream os = exchange.getResponseBody();
				TXMLHandler xmlHandler = new TXMLHandler();			
				try {
					
					XMLReader parser;
					

					parser = XMLReaderFactory.createXMLReader();
					// the request body comes from the network: do not resolve external entities or DTDs
					parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
					parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					parser.setContentHandler(xmlHandler);
					parser.setErrorHandler(xmlHandler);
					parser.parse(new InputSource(exchange.getRequestBody()));
					// The tree is serialised into a buffer only for logging, so the log shows the
					// handler's re-serialisation rather than the raw request bytes.
					ByteArrayOutputStream ba = new ByteArrayOutputStream();
					xmlHandler.writeXMLDocument(xmlHandler.getRootElement(), ba, "UTF-8");
					eventLog.logEvent(Level.FINEST, "<-");
					eventLog.logEvent(Level.FINEST, ba.toString("UTF-8"));
				} catch (SAXException e) {
					eventLog.logEvent(Level.SEVERE, "Błąd podczas parsowania odebranego XML-a", e);
					os.close();
					return;
				}
				// Without a listener the client gets status 200 with an empty body.
				if(commListener != null) {
					IXMLElement response = commListener.onDataReceived(xmlHandler.getRootElement());
					try {
						// The response is serialised twice, once to the client and once into a
						// buffer for the log.
						xmlHandler.writeXMLDocument(response, os, "UTF-8");
						ByteArrayOutputStream ba = new ByteArrayOutputStream();
						xmlHandler.writeXMLDocument(response, ba, "UTF-8");
						eventLog.logEvent(Level.FINEST, "->");
						eventLog.logEvent(Level.FINEST, ba.toString("UTF-8"));
					} catch(SAXException e) {
						eventLog.logEvent(Level.SEVERE, "Błąd podczas wysyłania odpowiedzi XML", e);
						os.close();
						return;						
					}

				}
				os.close();
			}
		}
	}
	
    /**
     * Makes client authentication either required or off; there is no "requested but optional"
     * mode.
     */
    private class THttpsConfigurator extends HttpsConfigurator {
        private final boolean sslClientAuth;
  
        public THttpsConfigurator(SSLContext context, boolean sslClientAuth) {
            super(context);
            this.sslClientAuth = sslClientAuth;
        }
        
        @Override
        public void configure(HttpsParameters params) {
            // Starts from the context's default parameters, so protocols and cipher suites stay at
            // the TLS defaults and only the client-auth requirement changes.
            SSLParameters sslParams = getSSLContext().getDefaultSSLParameters();
            sslParams.setNeedClientAuth(this.sslClientAuth);
            params.setSSLParameters(sslParams);
        }        
    }

	public TXMLCommServer(final int cfgPortIP, final int backlog, final boolean singleThread, final boolean useSsl, final boolean sslClientAuth, final String keyStorePath, final String keyStorePassword, final IEventJournal eventLog) throws EXMLCommException {
		try {
			this.eventLog = eventLog;
			this.cfgPortIP = cfgPortIP;
	        // Binds on the wildcard address at the given port.
	        InetSocketAddress address = new InetSocketAddress(this.cfgPortIP);
	        if (useSsl) {
	        	server = HttpsServer.create(address, backlog);
	        	
	            // The same password opens the JKS store and its keys. No trust managers are given,
	            // so the platform default checks client certificates.
	            KeyStore keyStore = KeyStore.getInstance("JKS");
	            keyStore.load(new FileInputStream(keyStorePath), keyStorePassword.toCharArray());
	            
	        	KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
	        	keyManagerFactory.init(keyStore, keyStorePassword.toCharArray());
	        	SSLContext sslContext = SSLContext.getInstance("TLS");
	        	sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
	        	((HttpsServer)server).setHttpsConfigurator(new THttpsConfigurator(sslContext, sslClientAuth));
	        } else {
	        	server = HttpServer.create(address, backlog);
	        }
	        server.createContext("/", new TLocHttpHandler());
	        // A single thread handles requests one after another, while the cached pool starts
	        // threads as needed and reuses idle ones.
	        threadExecutor = singleThread ? Executors.newSingleThreadExecutor() : Executors.newCachedThreadPool();
	        server.setExecutor(threadExecutor);
		} catch(Exception e) {
			throw new EXMLCommException(e.getMessage(), e);
		}
	}
	
	public void setListener(IXMLCommServerListener listener) {
		this.commListener = listener;
	}
	
	public void start() throws EXMLCommException {
		if(threadExecutor == null)
			throw new EXMLCommException("Błąd programisty: Nie można zatrzymanego serwera uruchamiać ponownie");
		if(commListener == null)
			throw new EXMLCommException("Błąd programisty: Nie można uruchamiać serwera bez podpiętego słuchacza.");
		server.start();
		eventLog.logEvent(Level.INFO, "Serwer HTTP/XML uruchomiony na porcie "+cfgPortIP);
	}
	
	public void dispose() {
		
		// Stops at once without waiting for exchanges in progress. Clearing threadExecutor is what
		// makes start() and finalize() treat the server as disposed.
		server.stop(0);
		if(threadExecutor != null)
			threadExecutor.shutdown();
		threadExecutor = null;
		eventLog.logEvent(Level.INFO, "Serwer HTTP/XML zatrzymany");
	}
	
	/**
	 * A server collected without dispose() is disposed here and then reported by throwing.
	 */
	protected void finalize() throws Throwable {
		if(threadExecutor != null) {
			dispose();
			throw new Exception("Błąd programisty: Należy wywołać TXMLCommServer.dispose()");
		}
	}
}
