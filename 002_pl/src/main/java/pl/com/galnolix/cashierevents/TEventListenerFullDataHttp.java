/*
 * Delivers each message as the UTF-8 text/plain body of a separate HTTP POST to the configured
 * URL, using connect and read timeouts from the constructor's config. No connection outlives a
 * call, so closeConnection has nothing to release. A 200 response counts as delivered; any other
 * status or any exception is logged and reported as a failure.
 */
package pl.com.galnolix.cashierevents;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TMessageThread;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

public class TEventListenerFullDataHttp extends AEventListenerFullData implements ICashierEventListener, TMessageThread.IMessageThreadListener<String> {
    
    private String cfgHostHttp;
    private int cfgReadTimeout;
    private int cfgConnectionTimeout;
    
    TEventListenerFullDataHttp(ISIngleSectionConfigParams config, String name, IEventJournal log) throws ECashierEventsException {
        super(config, name, log);

        // The default empty URL means nothing is posted until HttpHost is configured.
        cfgHostHttp = config.readParamAsStringWithDefault("HttpHost", "");
        cfgConnectionTimeout = config.readParamAsIntWithDefault("HttpConnectionTimeoutMs", 10000);
        cfgReadTimeout = config.readParamAsIntWithDefault("HttpReadTimeoutMs", 10000);
        
    }

    protected void closeConnection() {

    }

    public boolean deliveryMessage(String msg) {
        
        if (cfgHostHttp.length() > 0)
            try {
                // The body is encoded first so that Content-Length counts bytes, not characters:
                // "żółw" is 4 characters but 7 bytes.
                byte[] buffer = msg.getBytes("UTF-8");
                HttpURLConnection httpConn = (HttpURLConnection) new URL(cfgHostHttp).openConnection();
                httpConn.setConnectTimeout(cfgConnectionTimeout);
                httpConn.setReadTimeout(cfgReadTimeout);
                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);
                httpConn.setAllowUserInteraction(false);
                httpConn.setUseCaches(false);
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Cache-Control", "no-cache");
                httpConn.setRequestProperty("Pragma", "no-cache");
                httpConn.setRequestProperty("Accept", "text/plain");
                httpConn.setRequestProperty("From", "pos@vendor.example");
                httpConn.setRequestProperty("User-Agent", "PCPOS7");
                httpConn.setRequestProperty("Content-Type", "text/plain");
                httpConn.setRequestProperty("Content-Encoding", "identity");
                httpConn.setRequestProperty("Content-Length",
                                            String.valueOf(buffer.length));
                // Every request property must be set before connect, because the headers cannot be
                // changed once the connection is made.
                httpConn.connect();

                DataOutputStream oStream = new DataOutputStream(httpConn.getOutputStream());
                oStream.write(buffer);

                // getResponseCode waits for the server reply, bounded by cfgReadTimeout.
                int rc = httpConn.getResponseCode();

                // Any status other than 200 is turned into an exception, logged and reported as a
                // failure; the output stream and connection are then left open.
                if (rc == 200) {
                    
                    InputStream inputStream = httpConn.getInputStream();
                    
                    // Skips only the bytes already available; the response body is neither read
                    // nor used.
                    inputStream.skip(inputStream.available());
                    
                    oStream.close();
                    httpConn.disconnect();
                }else {
                    
                    String error = httpConn.getResponseMessage();
                    
                    throw new EXMLCommException(String.format("Serwer zwrócił błąd: \"%d %s\"", rc, error == null ? "" : error));
                }
            } catch (Throwable ex) {
                // Catching Throwable also covers malformed URLs and timeouts, so every failure is
                // logged and returns false.
                locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
                return false;
            }        
                    
        // True when the message was delivered or HttpHost is empty.
        return true;
    }
}
