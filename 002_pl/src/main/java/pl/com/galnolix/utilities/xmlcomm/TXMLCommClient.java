/*
 * Sends XML documents, URL-encoded forms and raw text bodies to one configured HTTP or HTTPS
 * server, and turns replies into IXMLElement trees or code-and-body pairs. Every public call runs
 * the same steps: build the URL from cfgHost, open a connection, add HTTPS settings, set headers,
 * write the body, check the status, then parse and log the reply. A fresh AXMLHandler from
 * handlerCreator does each write and each parse, and disableExternalEntities runs before every SAX
 * parse. The instance keeps only immutable configuration, so calls share no request state.
 */
package pl.com.galnolix.utilities.xmlcomm;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.AXMLHandler;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TXMLCommClient {

	private final String cfgHost;
	private final int cfgConnectTimeoutMs;
	private final int cfgReadTimeoutMs;
	/**
	 * Path to a JKS file that supplies both the client key and the trusted certificates. An empty
	 * string leaves the JVM's default SSL socket factory in place.
	 */
	private final String cfgSSLKeyStorageFile;
	private final String cfgSSLKeyStoragePassword;
	private final IEventJournal eventLog;
	/**
	 * Supplies a new handler for each serialization or parse, so no handler is reused across
	 * documents.
	 */
	private final IXMLHandlerCreator handlerCreator;

	public TXMLCommClient(String cfgHost, int cfgConnectTimeoutMs, int cfgReadTimeoutMs,
			String cfgSSLKeyStorageFile, String cfgSSLKeyStoragePassword, String cfgSSLReqKeyAlias,
			IEventJournal eventLog, IXMLHandlerCreator handlerCreator) throws EXMLCommException {
		// Wraps the single alias in a one-element array for the main constructor.
		this(cfgHost, cfgConnectTimeoutMs, cfgReadTimeoutMs, cfgSSLKeyStorageFile, cfgSSLKeyStoragePassword, new String[] { cfgSSLReqKeyAlias }, eventLog, handlerCreator);
	}

	public TXMLCommClient(String cfgHost, int cfgConnectTimeoutMs, int cfgReadTimeoutMs,
			String cfgSSLKeyStorageFile, String cfgSSLKeyStoragePassword, String[] cfgSSLReqKeyAliases,
			IEventJournal eventLog, IXMLHandlerCreator handlerCreator) throws EXMLCommException {

		this.cfgHost = cfgHost;
		this.cfgConnectTimeoutMs = cfgConnectTimeoutMs;
		this.cfgReadTimeoutMs = cfgReadTimeoutMs;
		this.cfgSSLKeyStorageFile = cfgSSLKeyStorageFile;
		this.cfgSSLKeyStoragePassword = cfgSSLKeyStoragePassword;

		this.eventLog = eventLog;
		this.handlerCreator = handlerCreator;

		if (!this.cfgHost.toLowerCase().startsWith("https") || this.cfgSSLKeyStorageFile.length() == 0)
			return;

		try {
			// Any failure here, such as a missing file, a wrong password or a missing or invalid
			// alias, becomes an EXMLCommException, so a bad keystore stops construction instead of
			// the first request.
			TTools.verifyX509CertificateValidity(cfgSSLKeyStorageFile, cfgSSLKeyStoragePassword, cfgSSLReqKeyAliases);
		} catch (Exception ex) {
			throw new EXMLCommException("Błąd weryfikacji kluczy/certyfikatów SSL", ex);
		}
	}

	public IXMLElement sendAndReceive(IXMLElement outDocument, TXMLCommProperty... properties) throws EXMLCommException, SocketTimeoutException {
		return sendAndReceive(outDocument, null, properties);
	}

	public IXMLElement sendAndReceive(IXMLElement outDocument, String path, TXMLCommProperty... properties) throws EXMLCommException, SocketTimeoutException {

		try {
			// przygotowywanie dokumentu wysłanego:
			AXMLHandler handler = handlerCreator.createHandler();
			// The document goes to memory first so it can be logged and its byte count used as
			// Content-Length. It is then written a second time, straight to the connection.
			ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
			handler.writeXMLDocument(outDocument, xmlBuffer, "UTF-8");

			eventLog.logEvent(Level.FINEST, "->");
			eventLog.logEvent(Level.FINEST, xmlBuffer.toString("UTF-8"));

			URL url = null;
			if(path != null)
				url = new URL(cfgHost + path);
			else
				 url = new URL(cfgHost);
			URLConnection con = url.openConnection();
			// Only HTTPS connections get the hostname verifier and the keystore-based socket
			// factory.
			if (con instanceof HttpsURLConnection) {
				HttpsURLConnection sslCon = (HttpsURLConnection) con;
				sslCon.setHostnameVerifier(new THostnameVerifier());
				if (cfgSSLKeyStorageFile.length() != 0)
					sslCon.setSSLSocketFactory(createSocketFactory(new File(cfgSSLKeyStorageFile), cfgSSLKeyStoragePassword));
			}

			// The cast expects an http or https host. Any other scheme throws ClassCastException,
			// which the generic catch wraps.
			HttpURLConnection conn = (HttpURLConnection) con;
			conn.setConnectTimeout(cfgConnectTimeoutMs);
			conn.setReadTimeout(cfgReadTimeoutMs);

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setAllowUserInteraction(false);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Pragma", "no-cache");
			conn.setRequestProperty("Accept", "text/xml");
			conn.setRequestProperty("From", "contact@mail.example");
			conn.setRequestProperty("User-Agent", "PCPOS7");
			conn.setRequestProperty("Content-Type", "text/xml");
			// This length holds only if the second write of the same document produces the same
			// bytes as the buffered one.
			conn.setRequestProperty("Content-Length", String.valueOf(xmlBuffer.size()));
			// Caller properties come after the defaults, so a property with the same name, such as
			// Content-Type, replaces the default value.
			for (TXMLCommProperty p : properties)
				conn.setRequestProperty(p.name, p.value);
			conn.connect();

			DataOutputStream oStream = new DataOutputStream(conn.getOutputStream());
			handler.writeXMLDocument(outDocument, oStream, "UTF-8");

			// Reading the response code completes the request. Only 200 counts as success; any
			// other code throws, with the status text when there is one.
			int resp = conn.getResponseCode();
			if (resp != 200) {
				String errMsg = conn.getResponseMessage();
				String msg = String.format("Serwer zwrócił błąd: \"%d %s\"", resp,
						(errMsg == null) ? "" : errMsg);
				throw new EXMLCommException(msg);
			}

			IXMLElement rootElement;
			// A multipart/related reply may carry several XML parts, which are gathered under one
			// element. Any other content type is parsed as a single XML document.
			if (conn.getHeaderField("Content-Type").contains("multipart/related"))
				rootElement = parseMultipartDoc(conn.getInputStream());
			else {
				AXMLHandler xmlHandler = handlerCreator.createHandler();

				XMLReader xr = XMLReaderFactory.createXMLReader();
				disableExternalEntities(xr);
				xr.setContentHandler(xmlHandler);
				xr.setErrorHandler(xmlHandler);

				xr.parse(new InputSource(conn.getInputStream()));
				rootElement = xmlHandler.getRootElement();
			}

			// The reply is serialized again only to log it at FINEST.
			handler = handlerCreator.createHandler();

			xmlBuffer.reset();
			handler.writeXMLDocument(rootElement, xmlBuffer, "UTF-8");

			eventLog.logEvent(Level.FINEST, "<-");
			eventLog.logEvent(Level.FINEST, xmlBuffer.toString("UTF-8"));

			oStream.close();
			conn.disconnect();

			return rootElement;
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (EXMLCommException e) {
			throw e;
		} catch (Exception e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
			throw new EXMLCommException("Błąd podczas odczytu danych z serwera.", e);
		}
	}

	// Value 'data' must be sequence of key=value pairs
	// Key and value must be URL encoded before
	public IXMLElement sendAndReceive(String[] data, TXMLCommProperty... properties) throws EXMLCommException, SocketTimeoutException {
		// The pairs are joined with "&". For example, {"a=1", "b=2"} gives "a=1&b=2", and an empty
		// array sends an empty body.
		String message = new String();
		for (String s : data)
			if (message.length() == 0)
				message += s;
			else
				message += "&" + s;

		try {
			eventLog.logEvent(Level.FINEST, "->");
			eventLog.logEvent(Level.FINEST, message);

			URL url = new URL(cfgHost);
			URLConnection con = url.openConnection();
			if (con instanceof HttpsURLConnection) {
				HttpsURLConnection sslCon = (HttpsURLConnection) con;
				sslCon.setHostnameVerifier(new THostnameVerifier());
				if (cfgSSLKeyStorageFile.length() != 0)
					sslCon.setSSLSocketFactory(createSocketFactory(new File(cfgSSLKeyStorageFile), cfgSSLKeyStoragePassword));
			}

			HttpURLConnection conn = (HttpURLConnection) con;
			conn.setConnectTimeout(cfgConnectTimeoutMs);
			conn.setReadTimeout(cfgReadTimeoutMs);

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setAllowUserInteraction(false);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Pragma", "no-cache");
			conn.setRequestProperty("User-Agent", "PCPOS7");
			// The length counts characters, and writeBytes writes the low byte of each character.
			// The two agree because URL-encoded input is plain ASCII, which is why the pairs must
			// be encoded beforehand.
			conn.setRequestProperty("Content-Length", Integer.toString(message.length()));
			for (TXMLCommProperty p : properties)
				conn.setRequestProperty(p.name, p.value);
			conn.connect();

			DataOutputStream oStream = new DataOutputStream(conn.getOutputStream());
			oStream.writeBytes(message);
			oStream.flush();

			int resp = conn.getResponseCode();
			if (resp != 200) {
				String errMsg = conn.getResponseMessage();
				String msg = String.format("Serwer zwrócił błąd: \"%d %s\"", resp,
						(errMsg == null) ? "" : errMsg);
				throw new EXMLCommException(msg);
			}

			// This reply is always parsed as one XML document, with no multipart handling.
			AXMLHandler xmlHandler = handlerCreator.createHandler();

			XMLReader xr = XMLReaderFactory.createXMLReader();
			disableExternalEntities(xr);
			xr.setContentHandler(xmlHandler);
			xr.setErrorHandler(xmlHandler);

			xr.parse(new InputSource(conn.getInputStream()));
			IXMLElement rootElement = xmlHandler.getRootElement();

			ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
			xmlHandler.writeXMLDocument(rootElement, xmlBuffer, "UTF-8");

			eventLog.logEvent(Level.FINEST, "<-");
			eventLog.logEvent(Level.FINEST, xmlBuffer.toString("UTF-8"));

			oStream.close();
			conn.disconnect();

			return rootElement;
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (EXMLCommException e) {
			throw e;
		} catch (Exception e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
			throw new EXMLCommException("Błąd podczas odczytu danych z serwera.", e);
		}
	}

	/**
	 * Sends a raw string with any HTTP method and returns the status code and body text instead of
	 * parsed XML. Codes in additionalCorrectRespCodes count as success along with 200, and path
	 * may be null to use cfgHost alone.
	 */
	public THTTPResponse sendAndReceivePlain(String path, String message, TXMLCommProperty[] properties, int[] additionalCorrectRespCodes, String requestMethod) throws EXMLCommException {
		try {
			URL url = null;
			if(path != null)
				url = new URL(cfgHost + path);
			else
				 url = new URL(cfgHost);

			eventLog.logEvent(Level.FINEST, "-> " + requestMethod + " " + url);
			if (!message.isEmpty())
				eventLog.logEvent(Level.FINEST, message);

			URLConnection con = url.openConnection();
			if (con instanceof HttpsURLConnection) {
				HttpsURLConnection sslCon = (HttpsURLConnection) con;
				sslCon.setHostnameVerifier(new THostnameVerifier());
				if (cfgSSLKeyStorageFile.length() != 0)
					sslCon.setSSLSocketFactory(createSocketFactory(new File(cfgSSLKeyStorageFile), cfgSSLKeyStoragePassword));
			}

			HttpURLConnection conn = (HttpURLConnection) con;
			conn.setConnectTimeout(cfgConnectTimeoutMs);
			conn.setReadTimeout(cfgReadTimeoutMs);

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setAllowUserInteraction(false);
			conn.setUseCaches(false);
			if(requestMethod.equals("PATCH"))
				setRequestMethod(conn, requestMethod); //requestMethod PATCH is not officially supported by Java
			else
				conn.setRequestMethod(requestMethod);
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Pragma", "no-cache");
			conn.setRequestProperty("User-Agent", "PCPOS7");
			conn.setRequestProperty("Content-Length", Integer.toString(message.length()));
			for (TXMLCommProperty p : properties)
				conn.setRequestProperty(p.name, p.value);
			conn.connect();

			DataOutputStream oStream = new DataOutputStream(conn.getOutputStream());
			// The body is sent as UTF-8 bytes.
			oStream.write(message.getBytes("UTF-8"));
			oStream.flush();

			int resp = conn.getResponseCode();
			// For example, with {201, 204} a 201 reply is accepted, while a 404 stays an error.
			boolean isCorrectResponse = (resp == 200);
			if(!isCorrectResponse)
				for (int correctRespCode : additionalCorrectRespCodes)
					if(resp == correctRespCode)
					{
						isCorrectResponse = true;
						break;
					}

			// Codes below 400 are read from the input stream, and higher codes from the error
			// stream. The body is read either way so the server's error text can go into the
			// exception message.
			InputStream i = null;
			if(resp < 400)
				i = conn.getInputStream();
			else
				i = conn.getErrorStream();

		    // Lines are joined without separators, so a reply of "a\nb" becomes "ab".
		    StringBuilder out = new StringBuilder();
		    BufferedReader br = new BufferedReader(new InputStreamReader(i, "UTF-8"));
		    String line = null;
		    while ((line = br.readLine()) != null) {
		        out.append(line);
		    }

			eventLog.logEvent(Level.FINEST, "<- " + resp + ", Body: " + out.toString());

			if (!isCorrectResponse) {
				String errMsg = conn.getResponseMessage();
				String msg = String.format("Serwer zwrócił błąd: \"%d %s\", Error message: \"%s\"", resp,
						(errMsg == null) ? "" : errMsg, out.toString());
				throw new EXMLCommException(msg);
			}

			oStream.close();
			conn.disconnect();

			return new THTTPResponse(resp, out.toString());
		} catch (SocketTimeoutException e) {
			eventLog.logEvent(Level.WARNING, "SocketTimeoutException");
			throw new EXMLCommException("Timeout oczekiwania na serwer.", e);
		} catch (EXMLCommException e) {
			throw e;
		} catch (UnknownHostException e) {
			eventLog.logEvent(Level.WARNING, "UnknownHostException");
			throw new EXMLCommException("Błąd podczas odczytu danych z serwera.", e);
		} catch (Exception e) {
			eventLog.logEvent(Level.WARNING, "Communication exception");
			throw new EXMLCommException("Błąd podczas odczytu danych z serwera.", e);
		}
	}

    /**
     * Java does not officially support request method different from
     * GET, POST, PUT, DELETE, OPTIONS, HEAD and TRACE.
     *
     * This method hacks a way to make it support PATCH by resetting
     * `method` field. For this to work both Java and SecurityManager
     * must allow setting this field.
     *
     * Both HttpURLConnection and HttpsURLConnection are supported.
     */
    private void setRequestMethod(HttpURLConnection connection, String methodName) {
        // Reflection failures become AssertionError, which is an Error and not an Exception. The
        // catch (Exception) in sendAndReceivePlain therefore does not wrap them, and they reach
        // the caller unchanged.
        try {
            Object target;
            if (connection instanceof HttpsURLConnection) {
                // For HTTPS the field named "delegate" holds the HttpURLConnection that actually
                // carries the request, so the method must be set on that object and not on the
                // outer one.
                Field delegate = connection.getClass().getDeclaredField("delegate");
                delegate.setAccessible(true);
                target = delegate.get(connection);
            } else {
                target = connection;
            }

            // The field is looked up on HttpURLConnection itself, where it is declared, so the
            // same Field works on any subclass instance.
            Field f = HttpURLConnection.class.getDeclaredField("method");
            f.setAccessible(true);
            f.set(target, methodName);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

	public IXMLElement receiveGet(String data) throws EXMLCommException, SocketTimeoutException {
		try {
			eventLog.logEvent(Level.FINEST, "-> [" + data + "]");

			URL url = new URL(cfgHost + data);
			URLConnection con = url.openConnection();
			if (con instanceof HttpsURLConnection) {
				HttpsURLConnection sslCon = (HttpsURLConnection) con;
				sslCon.setHostnameVerifier(new THostnameVerifier());
				if (cfgSSLKeyStorageFile.length() != 0)
					sslCon.setSSLSocketFactory(createSocketFactory(new File(cfgSSLKeyStorageFile), cfgSSLKeyStoragePassword));
			}

			HttpURLConnection conn = (HttpURLConnection) con;

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(cfgConnectTimeoutMs);
			conn.setReadTimeout(cfgReadTimeoutMs);

			conn.setAllowUserInteraction(false);

			conn.connect();

			int resp = conn.getResponseCode();
			if (resp != 200) {
				String errMsg = conn.getResponseMessage();
				String msg = String.format("Serwer zwrócił błąd: \"%d %s\"", resp,
						(errMsg == null) ? "" : errMsg);
				throw new EXMLCommException(msg);
			}

			AXMLHandler xmlHandler = handlerCreator.createHandler();

			XMLReader xr = XMLReaderFactory.createXMLReader();
			disableExternalEntities(xr);
			xr.setContentHandler(xmlHandler);
			xr.setErrorHandler(xmlHandler);

			xr.parse(new InputSource(conn.getInputStream()));
			IXMLElement rootElement = xmlHandler.getRootElement();

			ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
			xmlHandler.writeXMLDocument(rootElement, xmlBuffer, "UTF-8");

			eventLog.logEvent(Level.FINEST, "<-");
			eventLog.logEvent(Level.FINEST, xmlBuffer.toString("UTF-8"));

			conn.disconnect();

			return rootElement;
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (EXMLCommException e) {
			throw e;
		} catch (Exception e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
			throw new EXMLCommException("Błąd podczas odczytu danych z serwera.", e);
		}
	}

	/**
	 * Splits a multipart body into XML documents and returns them as children of a "Multipart"
	 * element. For example, the lines "--b1", "Content-Type: text/xml", "<a>", "</a>", "--b1--"
	 * set the boundary to "--b1" and skip the header. They then collect "<a>\r\n</a>\r\n" and
	 * parse it when "--b1--" arrives.
	 */
	private IXMLElement parseMultipartDoc(InputStream inStream) throws IOException, SAXException {
		TXMLElement mpElement = new TXMLElement("Multipart", "");

		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));

		String boundary = "";

		boolean docStart = false;

		StringBuilder xmlDoc = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Blank lines are dropped everywhere, including inside a part's XML.
			if (line.trim().isEmpty())
				continue;

			// The first non-blank line that starts with "--" is kept, untrimmed, as the boundary
			// for the rest of the body.
			if (boundary.isEmpty() && line.trim().startsWith("--"))
				boundary = line;
			else if (docStart || line.trim().startsWith("<")) {
				// Any boundary line, including the closing "--boundary--", ends the current part
				// and triggers its parse.
				if (line.trim().startsWith(boundary)) {
					docStart = false;

					AXMLHandler xmlHandler = handlerCreator.createHandler();

					XMLReader xr = XMLReaderFactory.createXMLReader();
					disableExternalEntities(xr);
					xr.setContentHandler(xmlHandler);
					xr.setErrorHandler(xmlHandler);

					InputSource inSrc = new InputSource(new StringReader(xmlDoc.toString()));
					xr.parse(inSrc);

					mpElement.addSubElement((TXMLElement) xmlHandler.getRootElement());

					// The buffer is cleared so the next part starts empty.
					xmlDoc.setLength(0);
				} else {
					docStart = true;

					xmlDoc.append(line);
					xmlDoc.append("\r\n");
				}
			}
		}

		return mpElement;
	}

	// Keeps the parser from resolving external entities in server responses
	private static void disableExternalEntities(XMLReader xr) {
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// parser does not support these features
		}
	}

	/**
	 * Loads the keystore file again on every call and uses it both as the key store for the client
	 * certificate and as the trust store for server certificates.
	 */
	private SSLSocketFactory createSocketFactory(File keyStoreFile, String keyStorePassword) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(new FileInputStream(keyStoreFile), keyStorePassword.toCharArray());

		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keyStore, keyStorePassword.toCharArray());

		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
		tmf.init(keyStore);

		// The "SSL" context receives the key and trust managers built from the same keystore, and
		// a null SecureRandom, which leaves the default source in place.
		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		return sslContext.getSocketFactory();
	}

	/**
	 * Result of sendAndReceivePlain, holding the status code and the body with its line breaks
	 * removed. The private constructor means only the enclosing client creates instances.
	 */
	public class THTTPResponse
	{
		public final int respCode;
		public final String body;

		private THTTPResponse(int respCode, String body)
		{
			this.respCode = respCode;
			this.body = body;
		}
	}

	/**
	 * Delegates every check to whichever default HostnameVerifier HttpsURLConnection holds when
	 * verify is called, so changing that default changes the check here too.
	 */
	private class THostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

}
