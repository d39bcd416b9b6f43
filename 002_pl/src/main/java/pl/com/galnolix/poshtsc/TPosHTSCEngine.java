/*
 * Keeps a connection to the client on a port alive using two background threads and passes
 * incoming messages to TPosHTSCProtocol. enable starts ConnectionRunnable, which builds a
 * TPosHTSCCommunication and then starts a CommunicationRunnable for it. That thread polls for
 * requests, dispatches non-empty ones and restarts the whole link on any error or after 10 s
 * without data. The engine fields communication and the two runnables are shared between threads;
 * sendMessage and restart lock the engine, so a send cannot overlap a teardown.
 */
package pl.com.galnolix.poshtsc;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEShouldBreakListener;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.poshtsc.TPosHTSCData.DATA_TYPE;
import pl.com.galnolix.poshtsc.TPosHTSCData.ENUM_INPUTTYPE;
import pl.com.galnolix.poshtsc.TPosHTSCData.ENUM_RECIEVER;
import pl.com.galnolix.poshtsc.TPosHTSCData.ENUM_TYPE;
import pl.com.galnolix.stela.tools.TTools;

public class TPosHTSCEngine {
    
    /**
     * Milliseconds, so 10 s.
     */
    final int REQUEST_RECIVE_TIMEOUT = 10000;
    
    public static enum HTSCUILanguage { POLISH, ENGLISH };

    private ConnectionRunnable connectionRunnable = null;
    private CommunicationRunnable communicationRunnable = null;

    final private IEventJournal log;
    final private TPosHTSCProtocol protocol;
    private TPosHTSCCommunication communication;

    private HTSCUILanguage customerLanguage = HTSCUILanguage.POLISH;
    private HTSCUILanguage cashierLanguage = HTSCUILanguage.POLISH;
    final private int portNumber;
    final private boolean trace;
    
    /**
     * Time of the last non-empty request or of the communication thread's start; processTimeouts
     * measures silence against it.
     */
    private long lastData;

    TPosHTSCEngine(IEventJournal log, IPOSHTSCApplication  application, int port, boolean trace) {
        this.log = log;
        // The protocol receives this engine so it can call back into it.
        this.protocol = new TPosHTSCProtocol(this.log, application, this);
        this.portNumber = port;
        this.trace = trace;
    }

    public void enable() {
        connectionRunnable = new ConnectionRunnable();
        new Thread(connectionRunnable, "TPosHTSCEngine - ConnectionRunnable").start();
    }

    /**
     * Only sets stop flags and closes the connection; it does not wait for the threads. After the
     * fields are nulled, sendMessage does nothing until a new connection is made.
     */
    public void disable() {

        if(connectionRunnable != null) {
            connectionRunnable.terminate();
        }
        if(communicationRunnable != null) {
            communicationRunnable.terminate();
        }
        if(communication != null) {
            communication.terminate();
        }
        communicationRunnable = null;
        connectionRunnable = null;
        communication = null;
    }

    public HTSCUILanguage getCustomerLanguage() {
        return customerLanguage;
    }

    public void setCustomerLanguage(HTSCUILanguage customerLanguage) {
        this.customerLanguage = customerLanguage;
    }

    public HTSCUILanguage getCashierLanguage() {
        return cashierLanguage;
    }

    public void setCashierLanguage(HTSCUILanguage cashierLanguage) {
        this.cashierLanguage = cashierLanguage;
    }
    
    /**
     * A failed send tears the link down and reconnects; the lock is reentrant, so calling restart
     * while holding it is allowed.
     */
    public synchronized void sendMessage(TPosHTSCMessage message) {
        if(communication != null) {
            try {
                communication.sendResponse(message);
            } catch (Exception ex) {
                restart();
                ex.printStackTrace();
            }
        }
    }

    public Object sendMessageRequest(
            ENUM_TYPE type, ENUM_INPUTTYPE inputType, ENUM_RECIEVER reciever, 
            String message,
            boolean cancelable, 
            IVEShouldBreakListener breakListener) {
        return protocol.handelMessageRequest(type, inputType, reciever, message, null, cancelable, breakListener);
    }

    public Object sendMessageRequest(
            ENUM_TYPE type, ENUM_INPUTTYPE inputType, ENUM_RECIEVER reciever, 
            String message,
            boolean cancelable) {
        return protocol.handelMessageRequest(type, inputType, reciever, message, null, cancelable, null);
    }

    public Object sendMessageRequest(
            ENUM_TYPE type, ENUM_INPUTTYPE inputType, ENUM_RECIEVER reciever, 
            String message, String list,
            boolean cancelable) {
        return protocol.handelMessageRequest(type, inputType, reciever, message, list, cancelable, null);
    }
    
    /**
     * Reached from sendMessage and from the communication thread, both holding the engine lock.
     */
    private synchronized void restart() {
        disable();
        enable();
    }
    
    protected void lastRequestTime() {
        lastData = System.currentTimeMillis();
    }
    
    /**
     * Example: lastData 1000 and now 11000 give 10000, which is not below the limit, so it throws
     * and the caller restarts; otherwise the 50 ms sleep paces the polling loop.
     */
    private void processTimeouts() throws Exception {
        final long now = System.currentTimeMillis();
        // przekroczono czas oczekiwania
        if((now - lastData) >= REQUEST_RECIVE_TIMEOUT) {
             throw (new Exception("Timeout oczekiwania na dane."));    
        }
        TTools.sleep(50);
    }

    // wątek połączenia z clientem
    private class ConnectionRunnable implements Runnable {

        /**
         * volatile so terminate called from another thread is seen by the loop.
         */
        private volatile boolean execute = true;

        public void terminate() {
            execute = false;
        }

        public ConnectionRunnable() {
            super();
        }

        @Override
        public void run() {
            log.logEvent(Level.FINE, "Start wątku nawiązania komunikacji z SCO");

            // Retries the connection setup until it succeeds, then ends; an accept timeout with no
            // client listens again at once, other errors are logged and retried after a pause.
            while (execute) {
                try {
                    // Closes any connection left over from before so only one is open.
                    if(communication != null) {
                        communication.terminate();
                    }
                    TPosHTSCCommunication created = new TPosHTSCCommunication(log, portNumber, trace);
                    // A disable while waiting for the client must not start the connection.
                    if(!execute) {
                        created.terminate();
                        break;
                    }
                    communication = created;
                    // Stops the thread reading the old connection before a new one takes its
                    // place.
                    if(communicationRunnable != null) {
                        communicationRunnable.terminate();
                    }
                    communicationRunnable = new CommunicationRunnable(communication);
                    new Thread(communicationRunnable, "TPosHTSCEngine - CommunicationRunnable").start();
                    // Ends this thread after one successful setup; later reconnects go through
                    // restart, which creates a new ConnectionRunnable.
                    execute = false;
                } catch (java.net.SocketTimeoutException t) {
                } catch (Throwable t) {
                    log.logEvent(Level.FINE, "Błąd nawiązania komunikacji z SCO: "+t.getMessage());
                    TTools.sleep(2000);
                }               
            }
        }
    }
    
    // wątek komunikacji z clientem
    private class CommunicationRunnable implements Runnable {

        private volatile boolean execute = true;
        /**
         * Its own reference keeps this thread on the connection it was created for even after the
         * engine field is replaced.
         */
        private TPosHTSCCommunication communication;

        public void terminate() {
            execute = false;
        }
        
        public CommunicationRunnable(TPosHTSCCommunication comm) {
            super();
            communication = comm;
        }

        @Override
        public void run() {
            log.logEvent(Level.FINE, "Start wątku komunikacji z SCO");
            // Starts the timeout from connection time, not from an earlier link's last request.
            lastRequestTime();
            while (execute) {
                try {
                    processTimeouts();
                    TPosHTSCMessage message = communication.getRequest();
                    // EMPTY means nothing arrived; it does not reset the timer, so 10 s of only
                    // empty polls ends in a restart.
                    if(message.getType() != DATA_TYPE.EMPTY) {
                        lastRequestTime();
                        protocol.handelMessage(message);
                    }
                } catch (Throwable t) {
                    log.logEvent(Level.FINE, "Przerwano komunikację z SCO: "+t.getMessage());
                    // Waits 2 s before reconnecting.
                    TTools.sleep(2000);
                    // Rechecking under the lock skips a second restart when disable or another
                    // restart already stopped this thread; after restart this runnable's flag is
                    // false, so the loop ends.
                    synchronized (TPosHTSCEngine.this) {
                        if(execute) {
                            restart();
                        }
                    }
                }
            }
        }
    }
}
