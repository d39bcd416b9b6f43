/*
 * Connects the POS to an SCO through one TPosTPiSCANAdapter and lets callers send it status texts,
 * yes/no questions and input prompts. Building the engine starts two background loops: one keeps
 * rerunning the adapter's connection, and the other calls adapter.isRunning every 5 s. Each
 * question or input call runs the blocking adapter request on its own thread. The caller's thread
 * polls that request every 500 ms until an answer arrives, the break listener fires or 90 s pass.
 * restart is disable followed by enable, and every thread shares the same adapter.
 */
package pl.com.galnolix.postpiscan;

import com.wn.retail.iscan.ifccommon_3_0.internal2.CommunicationException;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

public class TPosTPiSCANEngine {
    
    // Czas oczekiwania na odpowiedź
    final int ANSWER_TIMEOUT=90000;
    
    private final IEventJournal eventLog;
    
    /**
     * One adapter is shared by request threads and both loops; terminating either loop calls stop
     * on it.
     */
    private final TPosTPiSCANAdapter protocol;

    public enum SCO_ACTION_DESTINATION {
        /**
         * Text / pytanie wyslane do Kasjera
         */
        CASHIER,
        /**
         * Text / pytanie wyslane do Klienta
         */
        CUSTOMER
    }

    /**
     * Passed to processInput to choose the kind of input; RequestRunnable treats a null value as a
     * yes/no confirmation request instead.
     */
    public enum SCO_ACTION_INPUT {
        /**
         * sekwencja cyfr
         */
        DIGIT_SEQUENCE,
        /**
         * kwota
         */
        AMOUNT_INPUT,
        /**
         * klawiatura alfanumeryczna
         */
        ALPHANUMERIC_INPUT,
        /**
         * hasło: klawiatura alfanumeryczna
         */
        ALPHANUMERIC_PASSWORD_INPUT,
        /**
         * hasło: klawiatura numeryczna
         */
        NUMERIC_PASSWORD_INPUT,
        /**
         * data
         */
        NUMERIC_DATE_INPUT
    }

    private ConnectionRunnable connectionRunnable=null;
    private ConnectionCheckRunnable connectionCheckRunnable=null;
    
    /**
     * The same IP is used for all four ports; enable runs here, so the loops start as soon as the
     * engine exists.
     */
    TPosTPiSCANEngine(IEventJournal iEventJournal, IPOSTPiSCANApplication iPOSTPiSCANApplication, String IP, int ACTION_PORT, int EVENT_PORT, int MEDIA_PORT, int WIZUALIZATION_PORT) {
        this.eventLog=iEventJournal;
        protocol=new TPosTPiSCANAdapter(iEventJournal, iPOSTPiSCANApplication, IP, ACTION_PORT, IP, EVENT_PORT, IP, MEDIA_PORT, IP, WIZUALIZATION_PORT);
        enable();
    }

    /**
     * Each call creates a new pair of runnables and threads; only the latest pair is kept in the
     * fields that disable uses.
     */
    public void enable() {
        connectionRunnable=new ConnectionRunnable(eventLog,protocol);
        new Thread(connectionRunnable, "TPosTPiSCANEngine - ConnectionRunnable").start();
        
        connectionCheckRunnable=new ConnectionCheckRunnable(protocol);
        new Thread(connectionCheckRunnable, "TPosTPiSCANEngine - ConnectionCheckRunnable").start();
    }

    /**
     * Each terminate calls adapter.stop before clearing its flag, so stop runs twice; the loops
     * end at their next flag check.
     */
    public void disable() {
        if(connectionRunnable!=null) connectionRunnable.terminate();
        connectionRunnable=null;

        if(connectionCheckRunnable!=null) connectionCheckRunnable.terminate();
        connectionCheckRunnable=null;
    }

    /**
     * Send status text to SCO
     * 
     * @param scoActionMediumID
     * @param message
     */
    public void processStatusText(final SCO_ACTION_DESTINATION scoActionMediumID, final String message) {
        protocol.processStatusText(scoActionMediumID,message);
    }

    /**
     * Send question to SCO and wait for answer
     * @param scoActionMediumID
     * @param qMessage
     * @param iVEShouldBreakListener
     * @return true if SCO answered YES, false on other answer, timeout or break
     */
    public boolean processQuestion(final SCO_ACTION_DESTINATION scoActionMediumID, final String qMessage,final ICardPaymentVisualEditorListener.IVEShouldBreakListener iVEShouldBreakListener){
        // The start time for the ANSWER_TIMEOUT check below.
        long startTime=System.currentTimeMillis();
        RequestRunnable runnableQ=new RequestRunnable(scoActionMediumID,null,qMessage);
        new Thread(runnableQ, "TPosTPiSCANEngine - RequestRunnable | Question").start();
        // With a null listener, only an answer or the timeout ends the wait.
        while(iVEShouldBreakListener==null || !iVEShouldBreakListener.shouldBreak()) {
            if(runnableQ.getAnswer()!=null) {
                // Only the exact string YES gives true; for example "yes" or "NO" gives false.
                return runnableQ.getAnswer().equals("YES");
            } else {
                TTools.sleep(500);
                // The timeout is checked after each 500 ms sleep, so about 180 polls happen before
                // giving up.
                if((System.currentTimeMillis()-startTime)>=ANSWER_TIMEOUT) break;
            }
        }
        // Reached on break or timeout; the request thread is left running, and its later answer is
        // not read.
        return false;
    }

    /**
     * Send input request to SCO and wait for answer
     * scoActionMediumID
     * @return answer string or null if SCO don't answer in time or waiting was broken
     */
    public String processInput(final SCO_ACTION_DESTINATION scoActionMediumID, final SCO_ACTION_INPUT scoActionInput, final String message, final ICardPaymentVisualEditorListener.IVEShouldBreakListener iVEShouldBreakListener){
        long startTime=System.currentTimeMillis();
        // A null scoActionInput here would make the runnable send a confirmation request instead
        // of an input request.
        RequestRunnable runnableQ=new RequestRunnable(scoActionMediumID,scoActionInput,message);
        new Thread(runnableQ, "TPosTPiSCANEngine - RequestRunnable | Input").start();
        while(iVEShouldBreakListener==null || !iVEShouldBreakListener.shouldBreak()) {
            if(runnableQ.getAnswer()!=null) {
                return runnableQ.getAnswer();
            } else {
                TTools.sleep(500);
                if((System.currentTimeMillis()-startTime)>=ANSWER_TIMEOUT) break;
            }
        }
        // Null here means break or timeout, the same as an answer that never arrived.
        return null;
    }
    
    protected void restart(){
        disable();
        enable();
    }
    
    /**
     * Runs one blocking adapter request off the caller's thread, so the caller can keep checking
     * its break listener.
     */
    private class RequestRunnable implements Runnable{
        
        private SCO_ACTION_DESTINATION scoActionDestination;
        private SCO_ACTION_INPUT scoActionInput=null;
        private String message;
        
        /**
         * Written by the request thread and read by the polling thread; null means "no answer
         * yet", so a null result from the adapter looks the same as waiting.
         */
        private volatile String answer=null;

        RequestRunnable(SCO_ACTION_DESTINATION scoActionDestination, SCO_ACTION_INPUT scoActionInput, String message) {
            this.scoActionDestination = scoActionDestination;
            this.scoActionInput = scoActionInput;
            this.message = message;
        }

        @Override
        public void run() {
            if(scoActionInput!=null) answer=protocol.processInputRequest(scoActionDestination, scoActionInput, message);
            else answer= protocol.processConfirmationRequest(scoActionDestination, message);
        }
        
        
        public String getAnswer(){
            return answer;
        }
        
    }
    
    /**
     * Loops on adapter.runWithWait; when a session returns, it connects again at once, and after a
     * CommunicationException it waits 5 s first.
     */
    private class ConnectionRunnable implements Runnable{

        private volatile boolean execute=true;
        
        private TPosTPiSCANAdapter adapter=null;
        
        private IEventJournal log=null;
        
        public ConnectionRunnable(IEventJournal log,TPosTPiSCANAdapter adapter) {
            this.log=log;
            this.adapter=adapter;
        }
        
        public void terminate(){
            adapter.stop();
            execute=false;
        }
        
        @Override
        public void run() {
            log.logEvent(Level.FINE, "Start wątku komunikacji z SCO");
            while (execute) {
                try{
                    try{
                        log.logEvent(Level.FINE, "Próba nawiązania połączenia z SCO");
                        System.out.println("Próba nawiązania połączenia z SCO");
                        adapter.runWithWait();
                        log.logEvent(Level.FINE, "Połączenia z SCO zakończone");
                        System.out.println("Połączenia z SCO zakończone");
                    } catch(CommunicationException e){
                        TTools.sleep(5000);
                        System.out.println("Błąd podczas uruchamiania komunikacji z SCO: "+e.getLocalizedMessage());
                        log.logEvent(Level.SEVERE,"Błąd podczas uruchamiania komunikacji z SCO: "+e.getLocalizedMessage());
                    }
                } catch(Throwable e){}
            }
        }
    }
    
    /**
     * While enabled, calls adapter.isRunning about every 5 s.
     */
    private class ConnectionCheckRunnable implements Runnable{

        private volatile boolean execute=true;
        
        private TPosTPiSCANAdapter adapter=null;
        
        public ConnectionCheckRunnable(TPosTPiSCANAdapter adapter) {
            this.adapter=adapter;
        }
        
        public void terminate(){
            adapter.stop();
            execute=false;
        }
        
        @Override
        public void run() {
            while (execute) {
                try{
                    if(adapter!=null){
                        adapter.isRunning();
                        
                        TTools.sleep(5000);
                    }
                } catch(Throwable e){}
            }
        }
    }
}
