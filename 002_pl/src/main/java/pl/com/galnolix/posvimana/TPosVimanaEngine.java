/*
 * Runs the POS side of the SCO link. enable starts a connect loop that retries every 5 s until a
 * TPosVimanaCommunication opens, then hands it to a CommunicationRunnable and stops. That thread
 * polls requests, passes real ones to the protocol, and checks socket state and heartbeat age. Any
 * failure there, or a failed send, calls restart, which tears down the loops and sockets under the
 * engine lock and starts a new connect loop.
 */
package pl.com.galnolix.posvimana;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPosVimanaEngine {

    private final IEventJournal log;

    private final TPosVimanaProtocol protocol;

    private TPosVimanaCommunication communication;

    private ConnectionRunnable connectionRunnable = null;
    private CommunicationRunnable communicationRunnable = null;

    private String cfgHost;
    private int cfgPortRead;
    private int cfgPortWrite;

    /**
     * In milliseconds; 0 turns off the heartbeat check in processTimeouts.
     */
    private int heartbeatTimeout = 0;
    /**
     * The time the last real request arrived, or when the communication thread started;
     * processTimeouts measures from it.
     */
    private long lastTimeTicks;

    TPosVimanaEngine(IEventJournal log, IPOSVimanaApplication iPOSVimanaApplication, String cfgHost, int cfgPortRead, int cfgPortWrite, int heartbeatTimeout) {
        this.log = log;

        this.cfgHost = cfgHost;
        this.cfgPortRead = cfgPortRead;
        this.cfgPortWrite = cfgPortWrite;
        this.heartbeatTimeout = heartbeatTimeout;

        protocol = new TPosVimanaProtocol(this.log, iPOSVimanaApplication, this);
        enable();
    }

    public synchronized void enable() {
        connectionRunnable = new ConnectionRunnable();
        new Thread(connectionRunnable, "TPosVimanaEngine - ConnectionRunnable").start();
    }

    /**
     * Stops both loops and closes the sockets before clearing the references, so later sendMessage
     * calls only log instead of writing.
     */
    public synchronized void disable() {
        if (connectionRunnable != null) {
            connectionRunnable.terminate();
        }

        if (communicationRunnable != null) {
            communicationRunnable.terminate();
        }

        if (communication != null) {
            communication.terminate();
        }

        communicationRunnable = null;
        connectionRunnable = null;
        communication = null;

    }

    /**
     * The Signalled field gets the current time, for example 2024.01.31T08:15:00.250 in the
     * pattern below.
     */
    protected void sendHeatbeat() {
        TPosVimanaTypes.TVimanaPosHeartbeat response = new TPosVimanaTypes.TVimanaPosHeartbeat();
        response.setSignalled(TDateTimeFactory.createDateTime().toStringFormatted("yyyy.MM.dd'T'HH:mm:ss.SSS"));
        sendMessage(response);
    }

    protected void sendNotSupported() {
        TPosVimanaTypes.TVimanaPosError response = new TPosVimanaTypes.TVimanaPosError();
        response.setDisplay2("Operacja niewspierana");
        sendMessage(response);
    }

    /**
     * Called by the protocol to reply; a null message or one of type Unknown is skipped without
     * logging.
     */
    public void sendMessage(final TPosVimanaTypes.IPosVimanaMessage msg) {
        if (communication != null) {
            try {
                if (msg != null) {
                    if (msg.getType() != TPosVimanaResponse.MessageOutgoing.Unknown) {
                        communication.sendResponse(msg.getData());
                    }
                }
            } catch (Exception e) {
                // A failed write is treated as a broken link and restarts the connection.
                log.logEvent(Level.SEVERE, "Błąd wysyłania pakietu: " + msg.getData().getDataAsString(), e);
                restart();
            }
        } else {
            log.logEvent(Level.SEVERE, "Błąd wysyłania pakietu (komunikacja wyłączona): " + msg.getData().getDataAsString());
        }
    }

    /**
     * Sends in array order; a failure partway restarts the link, and later items then go to the
     * new or null communication.
     */
    public void sendMessages(final TPosVimanaTypes.IPosVimanaMessage[] msg) {

        for (TPosVimanaTypes.IPosVimanaMessage i : msg) {
            sendMessage(i);
        }
    }

    protected synchronized void restart() {
        disable();
        enable();
    }

    private void processTimeouts() throws Exception {

        // When the timeout is 0, no exception is ever thrown for silence.
        if (heartbeatTimeout == 0) {
            return;
        }

        // For example, with a 30000 ms timeout and no request since the thread started or since
        // the last one, the 30th second of silence throws and forces a restart.
        if (System.currentTimeMillis() - lastTimeTicks >= heartbeatTimeout) {
            throw new Exception("Połączenie zerwane - przekroczono timeout.");
        }
    }

    /**
     * Polls one communication about every 5 ms until terminate or restart ends it.
     */
    private class CommunicationRunnable implements Runnable {

        private volatile boolean execute = true;

        private TPosVimanaCommunication communication = null;

        public CommunicationRunnable(TPosVimanaCommunication communication) {
            this.communication = communication;
        }

        public void terminate() {
            execute = false;
        }

        @Override
        public void run() {
            log.logEvent(Level.FINE, "Start wątku komunikacji z SCO");
            lastTimeTicks = System.currentTimeMillis();
            while (execute) {
                try {
                    TPosVimanaRequest request = communication.getRequest();
                    // Only non-Unknown requests count as traffic, so an empty poll does not
                    // refresh lastTimeTicks.
                    if (request.getType() != TPosVimanaRequest.MessageIncoming.Unknown) {
                        lastTimeTicks = System.currentTimeMillis();
                        protocol.handelMessage(request);
                    }

                    communication.isAlive();
                    processTimeouts();

                    TTools.sleep(5);
                } catch (Throwable e) {
                    log.logEvent(Level.FINE, "Przerwano komunikację z SCO: " + e.getMessage());
                    // restart's disable terminates the current communicationRunnable, which is
                    // normally this one, so this loop ends and the new connect loop takes over.
                    restart();
                }
            }
        }
    }

    /**
     * Makes one successful connection per enable: it retries every 5 s on failure and stops itself
     * after starting the communication thread.
     */
    private class ConnectionRunnable implements Runnable {

        private volatile boolean execute = true;

        public ConnectionRunnable() {
        }

        public void terminate() {
            execute = false;
        }

        @Override
        public void run() {
            log.logEvent(Level.FINE, "Start wątku nawiązania komunikacji z SCO");
            while (execute) {
                try {
                    // Checking execute under the engine lock lets a disable that ran meanwhile
                    // stop the loop before it reconnects.
                    synchronized (TPosVimanaEngine.this) {
                        if (!execute) {
                            break;
                        }
                        if (communication != null) {
                            communication.terminate();
                        }
                    }

                    // The connect is done outside the lock, so a slow connect does not block
                    // disable or restart.
                    TPosVimanaCommunication created = new TPosVimanaCommunication(log, cfgHost, cfgPortRead, cfgPortWrite);

                    synchronized (TPosVimanaEngine.this) {
                        // A disable during the connect leaves this attempt orphaned, so its new
                        // sockets are closed instead of published.
                        if (!execute) {
                            created.terminate();
                            break;
                        }
                        communication = created;

                        // Any earlier communication thread is stopped so that only one polls the
                        // sockets.
                        if (communicationRunnable != null) {
                            communicationRunnable.terminate();
                        }

                        communicationRunnable = new CommunicationRunnable(communication);
                        new Thread(communicationRunnable, "TPosVimanaEngine - CommunicationRunnable").start();

                        // Clearing the flag ends the loop after this single success; a later
                        // restart creates a new ConnectionRunnable.
                        execute = false;
                    }

                } catch (Throwable e) {
                    // Any failure, including refused connects, waits 5 s before the next attempt.
                    TTools.sleep(5000);
                }
            }
        }
    }
}
