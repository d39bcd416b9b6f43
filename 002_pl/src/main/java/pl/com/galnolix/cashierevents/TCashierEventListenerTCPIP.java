/*
 * Forwards cashier event texts to a TCP server named by the TCPIPHost and TCPIPPort parameters.
 * sendText queues each text on a message thread, and that thread's callback deliveryMessage opens
 * the connection on demand, recodes the text and writes its bytes. The socket and stream are
 * shared state: both are set on a successful connect and both are reset to null after a failure,
 * so a later delivery reconnects, at most once per retry timeout. dispose stops the thread and
 * then closes the connection.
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
import pl.com.galnolix.stela.tools.TTools;

class TCashierEventListenerTCPIP extends ACashierEventListener implements ICashierEventListener, TMessageThread.IMessageThreadListener<String> {

    /**
     * Milliseconds, used both as the connect timeout and as the socket read timeout.
     */
    private static final int TIMEOUT = 1000;
    private final String cfgHostIp;
    private final int cfgPortIp;
    private final int cfgConnectionRetryTimeout;
    private Socket socket = null;
    private OutputStream oStream = null;
    /**
     * Time of the last connection attempt; because it starts at 0, the first delivery connects at
     * once.
     */
    private long lastTry = 0;
    private final TMessageThread<String> mthrd = new TMessageThread<>(300);

    TCashierEventListenerTCPIP(ISIngleSectionConfigParams cfgParamsReceiptVideovision, IEventJournal eventLog) throws ECashierEventsException {
        super(cfgParamsReceiptVideovision, eventLog);
        cfgHostIp = cfgParamsReceiptVideovision.readParamAsStringWithDefault("TCPIPHost", "127.0.0.1");
        cfgPortIp = cfgParamsReceiptVideovision.readParamAsIntWithDefault("TCPIPPort", 1002);
        cfgConnectionRetryTimeout = cfgParamsReceiptVideovision.readParamAsIntWithDefault("TCPIPRetryTimeoutMs", 60000);
        this.mthrd.addListener(this);
    }

    private void openTCPIPConnection() {
        if (socket == null) {
            long now = System.currentTimeMillis();
            // lastTry is also updated when the connect succeeds. With the 60000 ms default:
            // connected at t=0, a write fails at t=10 s; no attempt is made until t passes 60 s,
            // and texts delivered in between are dropped.
            if (now > lastTry + cfgConnectionRetryTimeout) {
                lastTry = now;
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(cfgHostIp, cfgPortIp), TIMEOUT);
                    socket.setSoTimeout(TIMEOUT);
                    oStream = socket.getOutputStream();
                } catch (Exception ex) {
                    // After a failed connect, both fields are cleared, so the next delivery waits
                    // for the retry timeout before trying again.
                    eventLog.logEvent(Level.SEVERE, "Nie mo\u017cna nawi\u0105za\u0107 po\u0142\u0105czenia z serwerem " + cfgHostIp + ':' + cfgPortIp, ex);
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Throwable ex1) {
                            // Zbyteczne
                        }
                        socket = null;
                        oStream = null;
                    }
                }
            }
        }
    }

    @Override
    public void dispose() {
        mthrd.dispose();
        if (socket != null) {
            try {
                if (oStream != null) {
                    try {
                        oStream.close();
                    } catch (IOException ex) {
                        eventLog.logEvent(Level.SEVERE, "B\u0142\u0105d podczas zamykania strumienia TCP/IP", ex);
                    }
                }
                try {
                    socket.close();
                } catch (IOException ex) {
                    eventLog.logEvent(Level.SEVERE, "B\u0142\u0105d podczas zamykania socketu TCP/IP", ex);
                }
            } finally {
                // Fields are cleared even if closing throws, which returns the object to its state
                // before the first connect.
                oStream = null;
                socket = null;
            }
        }
    }

    @Override
    protected void sendText(String str) {
        try {
            this.mthrd.addMessage(str);
        } catch (Exception ex) {
            eventLog.logEvent(Level.SEVERE, ex.getMessage());
        }
    }

    @Override
    public boolean deliveryMessage(String txt) {
        openTCPIPConnection();
        // With no connection nothing is written, and the text is lost because the method still
        // returns true.
        if (socket != null && oStream != null) {
            txt = TTools.convertPl(txt, TTools.PlCharSet.UTF8, cfgCharSet);
            byte B[] = TTools.strLSBBytes(txt);
            try {
                oStream.write(B);
            } catch (IOException ex) {
                eventLog.logEvent(Level.SEVERE, "B\u0142\u0105d wys\u0142ania danych", ex);
                // A failed write closes the stream and the socket and clears both fields, so a
                // delivery after the retry timeout reconnects.
                try {
                    try {
                        oStream.close();
                    } catch (IOException ex1) {
                        eventLog.logEvent(Level.SEVERE, "B\u0142\u0105d podczas zamykania strumienia TCP/IP", ex1);
                    }
                    try {
                        socket.close();
                    } catch (IOException ex1) {
                        eventLog.logEvent(Level.SEVERE, "B\u0142\u0105d podczas zamykania socketu TCP/IP", ex1);
                    }
                } finally {
                    oStream = null;
                    socket = null;
                }
            }
        }
        return true;
    }
}
