/*
 * Sends requests over HTTP or HTTPS to one configured base URL and turns the replies into either a
 * status code with body text or a parsed XML element tree. The constructor only stores
 * configuration and, for an https host with a keystore, checks the certificates before any request
 * is made. Each call opens a fresh connection and installs a socket factory built from the
 * keystore when one is configured. Each call also logs the request and the reply through the event
 * journal. The calls share no state except the immutable configuration fields, so there is no
 * required order between them.
 */
package pl.com.galnolix.utilities.comm.json;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.AXMLHandler;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

public class TJsonCommClient {
    private final String cfgHost;
    private final int cfgConnectTimeoutMs;
    private final int cfgReadTimeoutMs;
    /**
     * An empty string means no client keystore; it must not be null, because its length is read in
     * the constructor and on every request.
     */
    private final String cfgSSLKeyStorageFile;
    private final String cfgSSLKeyStoragePassword;
    private final IEventJournal eventLog;
    private final IXMLHandlerCreator handlerCreator;

    public TJsonCommClient(String host, int connectTimeoutMs,
        int readTimeoutMs, String SSLKeyStorageFile,
        String SSLKeyStoragePassword, String SSLCertAlias,
        IEventJournal eventLog, IXMLHandlerCreator handlerCreator)
        throws EJsonCommException {
        
        this.cfgHost = host;
        this.cfgConnectTimeoutMs = connectTimeoutMs;
        this.cfgReadTimeoutMs = readTimeoutMs;
        this.cfgSSLKeyStorageFile = SSLKeyStorageFile;
        this.cfgSSLKeyStoragePassword = SSLKeyStoragePassword;
		
        this.eventLog = eventLog;
		this.handlerCreator = handlerCreator;
		
        if (this.cfgHost.toLowerCase().startsWith("https") &&
            this.cfgSSLKeyStorageFile.length() != 0)
        {
	        try {
	        	TTools.verifyX509CertificateValidity(
	        		SSLKeyStorageFile, SSLKeyStoragePassword,
	        		new String[]{SSLCertAlias}
	        	);
	        } catch (Exception e) {
	        	throw new EJsonCommException(
            		"Błąd weryfikacji kluczy/certyfikatów SSL",
            		e
            	);
	        }
        }
    }

    /**
     * Sends the JSON text of obiekt with method metoda and returns the status and body. obiekt,
     * wlasnosci and akceptowaneKody must be non-null, while a null path means the host URL is used
     * alone. Status 200 is always accepted, and any other status only if it appears in
     * akceptowaneKody.
     */
    public THTTPResponse sendAndReceive(String path, JSONObject obiekt, TJsonCommProperty[] wlasnosci,
        int[] akceptowaneKody, String metoda, boolean logBody)
        throws EJsonCommException {
        
        InputStream is = null;
        DataOutputStream os = null;
        URLConnection urlConnection = null;
        HttpURLConnection httpUrlConnection = null;

        try {
           String bodyStr = obiekt.toString();
            URL url;
            if (path != null) url = new URL(this.cfgHost + path);
            else url = new URL(this.cfgHost);
        	
            eventLog.logEvent(Level.FINEST,"-> " + metoda + " " + url);
            if( bodyStr.length() > 0)
            	eventLog.logEvent(Level.FINEST, bodyStr);

            urlConnection = url.openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                // The keystore file is read again and a new socket factory is built for every
                // request, so a replaced keystore file takes effect on the next call.
                if (this.cfgSSLKeyStorageFile.length() != 0) {
                	SSLSocketFactory sf = createSocketFactory(
                        new File(this.cfgSSLKeyStorageFile),
                        this.cfgSSLKeyStoragePassword
                    );
                	httpsURLConnection.setSSLSocketFactory(sf);
                }
            }
            // The cast requires an http or https URL; a connection for any other scheme fails
            // here, and the catch-all below wraps that failure.
            httpUrlConnection = (HttpURLConnection) urlConnection;
            httpUrlConnection.setConnectTimeout(this.cfgConnectTimeoutMs);
            httpUrlConnection.setReadTimeout(this.cfgReadTimeoutMs);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setAllowUserInteraction(false);
            httpUrlConnection.setUseCaches(false);

            // PATCH goes through the reflective helper, while every other method name goes through
            // the standard setter.
            if( metoda.equals("PATCH")) {
            	setRequestMethod(httpUrlConnection, metoda);
            } else{
            	httpUrlConnection.setRequestMethod(metoda);
            }
            httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
            httpUrlConnection.setRequestProperty("Pragma", "no-cache");
            httpUrlConnection.setRequestProperty("User-Agent", "PCPOS7");
            // Content-Length counts UTF-8 bytes, not characters: the body {"a":"ł"} is 9
            // characters but 10 bytes, because ł encodes as two bytes.
            httpUrlConnection.setRequestProperty("Content-Length", Integer.toString(bodyStr.getBytes("UTF-8").length));
        
            // Caller properties are applied after the defaults, and setRequestProperty replaces an
            // existing value, so a caller entry named User-Agent overrides the default one.
            for( TJsonCommProperty wlasnosc : wlasnosci) {
            	httpUrlConnection.setRequestProperty(wlasnosc.name, wlasnosc.value);
            }
            
            httpUrlConnection.connect();
            
            os = new DataOutputStream(httpUrlConnection.getOutputStream());
            os.write(bodyStr.getBytes("UTF-8"));
            os.flush();
        
            // Example: status 204 passes only if akceptowaneKody contains 204, while 404 with an
            // empty array fails and throws.
            int httpCode = httpUrlConnection.getResponseCode();
            boolean acceptedCode = false;
            if (httpCode != HttpURLConnection.HTTP_OK) {
                for (int kod : akceptowaneKody) {
                	if( httpCode == kod) {
                		acceptedCode = true;
                		break;
                	}
                }
            } else acceptedCode = true;
            if (!acceptedCode) {
                String message = httpUrlConnection.getResponseMessage();
                // This throw is inside the try, so the catch-all below wraps it again with the
                // generic read-error message and keeps it as the cause.
                throw new EJsonCommException(
                    String.format(
                        "Serwer zwrócił błąd: \"%d %s\"",
                        httpCode, (message != null) ? message : ""
                    )
                );
            }
            
            // An accepted status of 400 or above, such as 409 when it is listed, is read from the
            // error stream, because getInputStream throws for such codes.
            if (httpCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                is = httpUrlConnection.getInputStream();
            } else {
                is = httpUrlConnection.getErrorStream();
            }
            StringBuilder sb = new StringBuilder();
            String line = null;
	        BufferedReader reader = new BufferedReader(
	            new InputStreamReader(is, "UTF-8")
	        );
            // readLine drops line terminators, so a body of "a\nb" comes back as "ab"; multi-line
            // JSON still parses, but the exact text is not kept.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            // The status code is always logged, while the body is logged only when logBody is set.
            if( logBody )
            	eventLog.logEvent(Level.FINEST,"<- "+httpCode+ ", Body: "+sb.toString());
            else eventLog.logEvent(Level.FINEST,"<- "+httpCode);
            
            if (!acceptedCode) {
                String message = httpUrlConnection.getResponseMessage();
                throw new EJsonCommException(
                    String.format(
                        "Serwer zwrócił błąd: \"%d %s\", Error message: \"%s\"",
                        httpCode, (message != null) ? message : "", sb.toString()
                    )
                );
            }
            os.close();
            httpUrlConnection.disconnect();
            return new THTTPResponse(httpCode, sb.toString());
            
        } catch (SocketTimeoutException e) {
        	eventLog.logEvent(Level.WARNING, "SocketTimeoutException", e);
            throw new EJsonCommException("Timeout oczekiwania na serwer.", e);
        } catch (Throwable e) {
        	eventLog.logEvent(Level.WARNING, e.getMessage(), e);
            throw new EJsonCommException("Błąd podczas odczytu danych z serwera.", e);
        }
	}

    // HttpURLConnection rejects PATCH in setRequestMethod, so the method field is set via reflection
    private void setRequestMethod(HttpURLConnection httpUrlConnection, String metoda) {
		// For HTTPS, the object held in a field named "delegate" is read and its HttpURLConnection
		// "method" field is set. getDeclaredField on getClass() finds only fields declared on that
		// exact class. A missing field raises AssertionError, which the catch-all in
		// sendAndReceive turns into EJsonCommException.
		try {
			Object target = httpUrlConnection;
			if (target instanceof HttpsURLConnection) {
				Field delegate = target.getClass().getDeclaredField("delegate");
				delegate.setAccessible(true);
				target = delegate.get(httpUrlConnection);
			}
			Field field = HttpURLConnection.class.getDeclaredField("method");
			field.setAccessible(true);
			field.set(target, metoda);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
		
	}

    /**
     * Fetches the path with GET, accepts only status 200 and parses the reply as XML. Unlike
     * sendAndReceive, it lets timeouts and its own status exceptions pass through unwrapped. Other
     * failures are logged at SEVERE and wrapped.
     */
    public IXMLElement receiveGet(String path)
        throws EJsonCommException, SocketTimeoutException {
        
        URLConnection urlConnection = null;
        HttpURLConnection httpUrlConnection = null;

        try {
            eventLog.logEvent(Level.FINEST, "-> [" + path + "]");

            URL url = new URL(this.cfgHost + path);
            urlConnection = url.openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                if (this.cfgSSLKeyStorageFile.length() != 0) {
                	SSLSocketFactory sf = createSocketFactory(
                        new File(this.cfgSSLKeyStorageFile),
                        this.cfgSSLKeyStoragePassword
                    );
                	httpsURLConnection.setSSLSocketFactory(sf);
                }
            }
            httpUrlConnection = (HttpURLConnection) urlConnection;
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setConnectTimeout(this.cfgConnectTimeoutMs);
            httpUrlConnection.setReadTimeout(this.cfgReadTimeoutMs);
            httpUrlConnection.setAllowUserInteraction(false);
            
            httpUrlConnection.connect();
            
            int httpCode = httpUrlConnection.getResponseCode();
            boolean acceptedCode = (httpCode == HttpURLConnection.HTTP_OK);
            if (!acceptedCode) {
                String message = httpUrlConnection.getResponseMessage();
                throw new EJsonCommException(
                    String.format(
                        "Serwer zwrócił błąd: \"%d %s\"",
                        httpCode,
                        (message != null)?message:""
                    )
                );
            }

            AXMLHandler xmlHandler = null;

            // A new handler is obtained for each call, so a parse never builds on the tree left by
            // an earlier one.
            xmlHandler = handlerCreator.createHandler();

            XMLReader xr = XMLReaderFactory.createXMLReader();
            // do not resolve external entities from the server's XML
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler( xmlHandler);
            xr.setErrorHandler( xmlHandler);
            xr.parse( new InputSource(httpUrlConnection.getInputStream()));
            
            IXMLElement xmlRoot = xmlHandler.getRootElement();
            
		    // The tree is written back to UTF-8 bytes only to produce the log lines that follow.
		    ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
		    xmlHandler.writeXMLDocument( xmlRoot, byteOS,"UTF-8");
		    
	        eventLog.logEvent(Level.FINEST, "<-");
	        eventLog.logEvent(Level.FINEST, byteOS.toString("UTF-8"));
		    
		    httpUrlConnection.disconnect();
            
		    return xmlRoot; 
            
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (EJsonCommException e) {
            throw e;
        } catch (Exception e) {
            eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
            throw new EJsonCommException("Błąd podczas odczytu danych z serwera.", e);
        }
	}
   


    /**
     * One JKS file supplies both the client key material and the trust anchors, and one password
     * opens the store and its keys. A key with a different password makes kmf.init fail, and both
     * callers report that failure as EJsonCommException.
     */
    private SSLSocketFactory createSocketFactory(File keyStore,
        String keyStorePassword) throws Exception {

    	KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(new FileInputStream(keyStore), keyStorePassword.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, keyStorePassword.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
        tmf.init(ks);
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return sc.getSocketFactory();
    }
    

    /**
     * This is an inner, non-static class with a private constructor, so instances come only from
     * sendAndReceive and are bound to a client instance. body holds the response lines joined
     * without terminators.
     */
    public class THTTPResponse {
    	public final int respCode;
    	public final String body;
    	
    	private THTTPResponse(int respCode, String body) {
    		this.respCode = respCode;
    		this.body = body;
    	}
    }
 }
