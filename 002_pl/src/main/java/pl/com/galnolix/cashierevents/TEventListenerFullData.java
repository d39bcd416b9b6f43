/*
 * Sends each message as UTF-8 bytes over one long-lived TCP connection to the configured host and
 * port; the constructor reads these settings with defaults. deliveryMessage opens the connection
 * on demand and writes the message. If the write fails, it closes and forgets the socket so that a
 * later call reconnects. The retry timeout limits how often connection attempts are made, and
 * closeConnection releases the socket and stream.
 */
package pl.com.galnolix.cashierevents;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TMessageThread;

public class TEventListenerFullData extends AEventListenerFullData implements ICashierEventListener, TMessageThread.IMessageThreadListener<String> {

    /**
     * Milliseconds, used both as the connect timeout and as the socket read timeout.
     */
    private static int TIMEOUT = 1000;

    private String cfgHostIp;
    private int cfgPortIp;
    private int cfgConnectionRetryTimeout;

    private Socket socket = null;
    private OutputStream oStream = null;
    /**
     * Time of the last connection attempt in milliseconds; starting at 0 lets the first attempt
     * run at once.
     */
    private long lastTry = 0;

    TEventListenerFullData(ISIngleSectionConfigParams config, String name, IEventJournal log) throws ECashierEventsException {
        super(config, name, log);

        cfgHostIp = config.readParamAsStringWithDefault("TCPIPHost", "127.0.0.1");
        cfgPortIp = config.readParamAsIntWithDefault("TCPIPPort", 1002);
        cfgConnectionRetryTimeout = config.readParamAsIntWithDefault("TCPIPRetryTimeoutMs", 60000); // 60s
    }

    /**
     * Does nothing while a socket exists. Otherwise it tries only when more than
     * cfgConnectionRetryTimeout ms have passed since the last attempt, whether that attempt
     * succeeded or failed. With the default 60000, a failure at t=1000000 blocks new tries until
     * after t=1060000, and meanwhile deliveryMessage finds no socket and reports failure.
     */
    private void openTCPIPConnection() {
        if (socket == null) {
            long t = System.currentTimeMillis();
            if (t > (lastTry + cfgConnectionRetryTimeout)) {
                lastTry = t;
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(cfgHostIp, cfgPortIp), TIMEOUT);
                    socket.setSoTimeout(TIMEOUT);
                    oStream = socket.getOutputStream();
                } catch (Exception ex) {
                    // Both fields are reset to null below so the next allowed attempt starts from
                    // a new Socket.
                    locLog.logEvent(Level.SEVERE, "Nie można nawiązać połączenia z serwerem " + cfgHostIp + ":" + cfgPortIp, ex);
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Throwable th1) {
                            // ignorujemy
                        }
                        socket = null;
                        oStream = null;
                    }
                }
            }
        }
    }

    /**
     * Each close is tried separately, so an error on the stream does not leave the socket open.
     * The finally block clears both fields even if an unchecked exception escapes.
     */
    protected void closeConnection() {
        if (socket != null) {
            try {

                if (oStream != null)
                    try {
                        oStream.close();
                    } catch (IOException ex) {
                        locLog.logEvent(Level.SEVERE, "Błąd podczas zamykania strumienia TCP/IP", ex);
                    }

                try {
                    socket.close();
                } catch (IOException ex) {
                    locLog.logEvent(Level.SEVERE, "Błąd podczas zamykania socketu TCP/IP", ex);
                }
            } finally {
                oStream = null;
                socket = null;
            }
        }
    }

    public boolean deliveryMessage(String message) {
        openTCPIPConnection();
        if ((socket != null) && (oStream != null)) {
            try {
                // The whole message is written in one call, with no framing or flush added here.
                byte[] buffer = message.getBytes("UTF-8");
                oStream.write(buffer);
            } catch (IOException ex) {
                locLog.logEvent(Level.SEVERE, "Błąd wysłania danych", ex);
                try {
                    try {
                        oStream.close();
                    } catch (IOException ex2) {
                        locLog.logEvent(Level.SEVERE, "Błąd podczas zamykania strumienia TCP/IP", ex);
                    }

                    try {
                        socket.close();
                    } catch (IOException ex2) {
                        locLog.logEvent(Level.SEVERE, "Błąd podczas zamykania socketu TCP/IP", ex);
                    }
                } finally {
                    oStream = null;
                    socket = null;
                }
            }
        }
        // False when nothing was sent or the write failed (the connection is then dropped), so
        // the message is queued again.
        return socket != null;
    }
    


}
