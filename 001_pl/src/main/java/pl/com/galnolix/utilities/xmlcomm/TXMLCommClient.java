/*
 * Sends an XML element tree to a configured URL as an HTTP or HTTPS POST and parses the reply into
 * a new element tree. The constructor stores settings and, for an https URL with a key store path,
 * checks the certificates once. Each sendAndReceive call opens its own connection and may install
 * an SSL socket factory built from the key store. It then writes the request, requires status 200,
 * parses the body with TXMLHandler and logs both documents at FINEST.
 */
package pl.com.galnolix.utilities.xmlcomm;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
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
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLHandler;

public class TXMLCommClient {
    private final String cfgHost;
    private final int cfgConnectTimeoutMs;
    private final int cfgReadTimeoutMs;
    private final String cfgSSLKeyStorageFile;
    private final String cfgSSLKeyStoragePassword;
    private final IEventJournal eventLog;

    public TXMLCommClient(String cfgHost, int cfgConnectTimeoutMs, int cfgReadTimeoutMs,
                          String cfgSSLKeyStorageFile, String cfgSSLKeyStoragePassword,
                          String keyStoreType, IEventJournal eventLog) throws EXMLCommException {
        this.cfgHost = cfgHost;
        this.cfgConnectTimeoutMs = cfgConnectTimeoutMs;
        this.cfgReadTimeoutMs = cfgReadTimeoutMs;
        this.cfgSSLKeyStorageFile = cfgSSLKeyStorageFile;
        this.cfgSSLKeyStoragePassword = cfgSSLKeyStoragePassword;
        this.eventLog = eventLog;
        // cfgHost and cfgSSLKeyStorageFile must be non-null because their methods are called here;
        // an empty key store path skips the certificate check.
        if (this.cfgHost.toLowerCase().startsWith("https") && this.cfgSSLKeyStorageFile.length() != 0) {
            try {
                TTools.verifyX509CertificateValidity(cfgSSLKeyStorageFile, cfgSSLKeyStoragePassword, keyStoreType);
            } catch (Exception e) {
                // Any failure of the check, whatever its type, is wrapped so construction fails
                // with EXMLCommException.
                throw new EXMLCommException("Błąd weryfikacji kluczy/certyfikatów SSL", e);
            }
        }
    }

    public IXMLElement sendAndReceive(IXMLElement request, TXMLCommProperty... properties) throws EXMLCommException, SocketTimeoutException {
        try {

            TXMLHandler writer = new TXMLHandler();
            ByteArrayOutputStream bosout = new ByteArrayOutputStream();
            // The request is serialised here only to log it and to count its bytes for
            // Content-Length; it is serialised again onto the connection below.
            writer.writeXMLDocument(request, bosout, "UTF-8");
            eventLog.logEvent(Level.FINEST, "->"); //NON-NLS
            eventLog.logEvent(Level.FINEST, bosout.toString("UTF-8"));  //NON-NLS

            URL url = new URL(cfgHost);
            URLConnection urlConnection = url.openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
                // With an empty key store path, an HTTPS connection keeps the platform's default
                // socket factory and hostname verifier.
                if (cfgSSLKeyStorageFile.length() != 0) {
                    httpsConnection.setHostnameVerifier(new THostnameVerifier());
                    httpsConnection.setSSLSocketFactory(createSocketFactory(new File(cfgSSLKeyStorageFile), cfgSSLKeyStoragePassword));
                }
            }
            // cfgHost must use http or https; any other URL type fails this cast, and the
            // resulting exception is wrapped below.
            HttpURLConnection connection = (HttpURLConnection) urlConnection;
            // A value of 0 means no timeout for that phase.
            connection.setConnectTimeout(cfgConnectTimeoutMs);
            connection.setReadTimeout(cfgReadTimeoutMs);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setAllowUserInteraction(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST"); //NON-NLS
            connection.setRequestProperty("Cache-Control", "no-cache"); //NON-NLS
            connection.setRequestProperty("Pragma", "no-cache"); //NON-NLS
            connection.setRequestProperty("Accept", "text/xml"); //NON-NLS
            connection.setRequestProperty("From", "pos.client@mailhost.example"); //NON-NLS
            connection.setRequestProperty("User-Agent", "PCPOS7"); //NON-NLS
            connection.setRequestProperty("Content-Type", "text/xml"); //NON-NLS
            connection.setRequestProperty("Content-Encoding", "identity"); //NON-NLS
            connection.setRequestProperty("Content-Length", String.valueOf(bosout.size()));   //NON-NLS
            // These are set after the defaults, so a property with the same header name replaces
            // the default value.
            for (TXMLCommProperty property : properties)
                connection.setRequestProperty(property.name, property.value);
            connection.connect();

            DataOutputStream printout = new DataOutputStream(connection.getOutputStream());
            writer.writeXMLDocument(request, printout, "UTF-8");

            // Reading the code completes the request. Any status other than 200, including other
            // 2xx codes, becomes an EXMLCommException with the code and message.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                String responseMessage = connection.getResponseMessage();
                throw new EXMLCommException(String.format("Serwer zwrócił błąd: \"%d %s\"", responseCode, responseMessage == null ? "" : responseMessage));
            }
            TXMLHandler reader = new TXMLHandler();
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            // do not resolve external entities from the server response
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(reader);
            // DefaultHandler ignores recoverable errors and warnings and rethrows fatal ones, so
            // only malformed XML aborts the parse.
            xmlReader.setErrorHandler(reader);
            xmlReader.parse(new InputSource(connection.getInputStream()));
            IXMLElement response = reader.getRootElement();

            ByteArrayOutputStream bosin = new ByteArrayOutputStream();
            // The parsed tree is serialised once more just for the log, so the logged text is the
            // re-serialised form rather than the raw body.
            reader.writeXMLDocument(response, bosin, "UTF-8");
            eventLog.logEvent(Level.FINEST, "<-"); //NON-NLS
            eventLog.logEvent(Level.FINEST, bosin.toString("UTF-8"));  //NON-NLS


            printout.close();
            connection.disconnect();

            return response;
        }
        catch (SocketTimeoutException e) {
            // Timeouts and this class's own exceptions pass through unchanged so callers can tell
            // them apart; everything else is logged at SEVERE and wrapped.
            throw e;
        }
        catch (EXMLCommException e) {
            throw e;
        } catch (Exception e) {
            eventLog.logEvent(Level.SEVERE, e.getMessage(), e);  //NON-NLS
            throw new EXMLCommException("Błąd podczas odczytu danych z serwera.", e); //NON-NLS
        }
    }

    /**
     * Tworzy fabrykę gniazd
     */
    private SSLSocketFactory createSocketFactory(File keyStoreFile, String keyStorePassword) throws Exception { //NON-NLS
        // Always loads the file as JKS, independently of the keyStoreType given to the constructor
        // for the certificate check.
        KeyStore ks = KeyStore.getInstance("JKS"); //NON-NLS
        ks.load(new FileInputStream(keyStoreFile), keyStorePassword.toCharArray());

        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509"); //NON-NLS
        kmf.init(ks, keyStorePassword.toCharArray());

        // The same key store serves as both key material and trust store, so the server
        // certificate must chain to an entry in it.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509"); //NON-NLS
        tmf.init(ks);

        SSLContext sc = SSLContext.getInstance("SSL"); //NON-NLS
        sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return sc.getSocketFactory();
    }


    /**
     * Delegates to the platform's default hostname check, and is installed only when a key store
     * path is configured.
     */
    private class THostnameVerifier implements HostnameVerifier {

        public THostnameVerifier() {
        }

        public boolean verify(String string, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(string, sslSession);
        }
    }

}
